/*
 * Opens a SerialPort on /dev/ttyMT1, hands its input and output streams to the owning
 * ReaderController, and ends that session on disconnect. connect and disconnect are synchronized
 * on the instance and share the port and state fields. state is 3 after a successful connect and 0
 * otherwise. toHex is a static helper that renders bytes as uppercase hex.
 */
package com.bbpos.comm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class SerialConnection {
	private static final int STATE_CONN = 3;
	private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	private OutputStream output;
	private SerialPort port;
	private int state;
	private ReaderController owner;

	private synchronized void setState(int state) {
		this.state = state;
	}

	protected final synchronized void connect() {
		if (this.port == null) {
			try {
				this.port = new SerialPort(new File("/dev/ttyMT1"), 115200, 0);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the SerialPort constructor threw, port is still null, so connect returns with
			// state and streams unchanged and a later call can retry.
			if (this.port == null)
				return;
			this.output = this.port.getOutputStream();
			this.input = this.port.getInputStream();
			setState(STATE_CONN);
			this.owner.startSession(this.input, this.output);
		}

	}

	private InputStream input;

	protected final synchronized void disconnect() {
		// State 0 means no connect has succeeded since the last disconnect. A repeated disconnect
		// therefore returns early, and stopSession is not called twice.
		if (this.state == 0)
			return;
		if (this.port != null) {
			this.port.close();
			// Clearing port lets a later connect reopen the device, because connect acts only
			// while port is null.
			this.port = null;
		}
		setState(0);
		this.owner.stopSession();
	}

	protected SerialConnection(ReaderController owner) {
		this.owner = owner;
	}

	public static String toHex(byte[] bytes)
	{
		// Each byte yields two characters. For example, 0xAF masks to 175; 175 >>> 4 = 10 picks
		// 'A' and 175 & 0xF = 15 picks 'F'. The 0xFF mask turns -1 into 255, giving "FF", and an
		// array of length zero yields a string of length zero.
		char[] chars = new char[bytes.length << 1];
		for (int i = 0; ; i++)
		{
			if (i >= bytes.length)
				return new String(chars);
			int value = 0xFF & bytes[i];
			chars[(i << 1)] = HEX_DIGITS[(value >>> 4)];
			chars[(1 + (i << 1))] = HEX_DIGITS[(value & 0xF)];
		}
	}
}
