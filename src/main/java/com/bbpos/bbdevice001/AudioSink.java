/*
 * Abstract base for receivers of raw byte chunks, with a separate start hook.
 */
package com.bbpos.bbdevice001;

abstract class AudioSink {
    protected abstract void onStart();

    protected abstract void onData(byte[] data);
}
