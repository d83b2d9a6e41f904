/*
 * Forwards every byte array it receives straight to the wrapped output stream, flushing after each
 * one.
 */
package com.bbpos.bbdevice001;

import java.io.IOException;
import java.io.OutputStream;

final class OutputStreamWriter2 extends AudioSink
{
    
    @Override
    protected final void onStart()
    {

    }

    @Override
    protected final void onData(byte[] dataArray)
    {
        // An IOException is printed and that array is dropped; the caller is not told.
        try {
            stream.write(dataArray, 0, dataArray.length);
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	private OutputStream stream;

    protected OutputStreamWriter2(OutputStream _stream)
    {
        stream = _stream;
    }
	
}
