/*
 * Writes each byte array straight to the wrapped OutputStream, first passing it to
 * SerialConnection.toHex. An IOException is printed and swallowed, so send never throws it.
 */
package com.bbpos.comm;

import java.io.IOException;
import java.io.OutputStream;

class LoggingStreamWriter extends OutputWriter
{
	private OutputStream stream;

	@Override
	protected final void send(byte[] toSend)
	{
		try
		{
			SerialConnection.toHex(toSend);

			this.stream.write(toSend);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected final void reset() {
	}

	protected LoggingStreamWriter(CommLink server, OutputStream stream)
	{
		this.stream = stream;
	}
}
