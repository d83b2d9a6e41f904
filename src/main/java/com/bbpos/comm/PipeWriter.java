/*
 * Logs each outgoing array through HexUtil.log, then writes it into a PipedOutputStream, from
 * which the connected PipedInputStream reads it. An IOException is printed, not rethrown.
 */
package com.bbpos.comm;

import java.io.IOException;
import java.io.PipedOutputStream;

final class PipeWriter extends OutputWriter
{
	private PipedOutputStream pipe;

	@Override
	protected final void send(byte[] toSend)
	{
		try
		{
			HexUtil.log(toSend);
			this.pipe.write(toSend);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected final void reset() {
	}

	protected PipeWriter(CommLink server, PipedOutputStream pipe)
	{
		this.pipe = pipe;
	}
}
