/*
 * Passes each received byte array into a piped output stream, so a reader on the connected input
 * pipe receives the data.
 */
package com.bbpos.bbdevice001;

import java.io.IOException;
import java.io.PipedOutputStream;

final class PipeWriter extends AudioSink
{
	
	@Override
	protected final void onStart()
	{

	}

	@Override
	protected final void onData(byte[] dataArray)
	{
		try
		{
			HexUtil.toHex(dataArray);
			pipe.write(dataArray);
		}
		catch(IOException e)
		{
			// Write failures, such as a closed or broken pipe, are only printed.
			e.printStackTrace();
		}
	}
	
	private PipedOutputStream pipe;
	
	protected PipeWriter(CommLink link, PipedOutputStream _pipe)
	{
		pipe = _pipe;
	}
	
}
