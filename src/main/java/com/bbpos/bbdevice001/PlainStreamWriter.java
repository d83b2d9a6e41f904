/*
 * Writes each received byte array unchanged to the wrapped output stream, without flushing.
 */
package com.bbpos.bbdevice001;

import java.io.IOException;
import java.io.OutputStream;

class PlainStreamWriter extends AudioSink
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
			SerialLink.toHex(dataArray);
			stream.write(dataArray);
		} catch(IOException e)
		{
			// An IOException is printed and the array is discarded.
			e.printStackTrace();
		}
	}
	
	private OutputStream stream;
	
	protected PlainStreamWriter(CommLink link, OutputStream _stream)
	{
		stream = _stream;
	}
	
}
