/*
 * Common shape for byte readers: start6 begins delivery, stop ends it.
 */
package com.bbpos.bbdevice001;

abstract class StreamReader {
    protected abstract void start6();

    protected abstract void stop();
}
