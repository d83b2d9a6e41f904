/*
 * Writes each command array in full to the wrapped OutputStream and flushes immediately, so
 * nothing stays buffered. An IOException is printed and swallowed, not rethrown.
 */
package com.bbpos.comm;

import java.io.IOException;
import java.io.OutputStream;

final class StreamWriter extends OutputWriter
{
	private OutputStream stream;

	@Override
	protected final void send(byte[] command)
	{
		try
		{
			this.stream.write(command, 0, command.length);
			this.stream.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	protected StreamWriter(OutputStream stream)
	{
		this.stream = stream;
	}

	@Override
	protected final void reset() {
	}
}
