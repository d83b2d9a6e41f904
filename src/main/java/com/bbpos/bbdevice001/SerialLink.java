/*
 * Opens a SerialPort on a device node that depends on the model, and hands its input and output
 * streams to BBDeviceController. It records an open state of 3 or a closed state of 0, and
 * notifies the controller when the link closes. open and close are synchronized on the instance,
 * so they never interleave. toHex is a standalone static helper.
 */
package com.bbpos.bbdevice001;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class SerialLink {

	private synchronized void setState(int state) {
		this.state = state;

	}
    private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private SerialPort port = null;
    private OutputStream output = null;
    private InputStream input = null;
    private int state;

    /**
     * Does nothing while a port exists. On SecurityException or IOException it prints the trace
     * and returns with port still null and state unchanged, so onSerialStreamsOpened is not called
     * and a later open retries.
     */
    protected final synchronized void open() {
        if (port == null) {
            try {
                if (BBDeviceController.getModel() == BBDeviceController.Model.WisePOS2) {
                    port = new SerialPort(new File("/dev/ttyMT0"), 115200, 0);

                } else
                    port = new SerialPort(new File("/dev/ttyMT1"), 115200, 0);
            } catch (SecurityException | IOException e) {
                e.printStackTrace();
                return;
            }
            output = port.getOutputStream();
            input = port.getInputStream();
            setState(3); // link open

            device.onSerialStreamsOpened(input, output);
        }
    }

    protected final synchronized void close() {
    	// state starts at 0 as the int default, so close before a successful open, or a second
    	// close, returns without calling onSerialClosed.
    	if (state == 0) return;

        if (port != null) {
            port.close();
            port = null;
        }
        setState(0); // link closed
        device.onSerialClosed();
    }

    protected SerialLink(BBDeviceController instance) {
        device = instance;
    }

    private BBDeviceController device;

    /**
     * Each byte becomes two uppercase digits, high nibble first. The & 0xFF treats a negative byte
     * as unsigned: {0x1F, (byte) 0xA0} gives "1FA0". An empty array gives an empty string, and a
     * null array throws NullPointerException.
     */
    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length << 1];
        int v;

        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            int hexpos = j << 1;
            hexChars[hexpos] = HEX_DIGITS[v >>> 4];
            hexChars[hexpos + 1] = HEX_DIGITS[v & 0x0F];
        }

        return new String(hexChars);
    }
}
