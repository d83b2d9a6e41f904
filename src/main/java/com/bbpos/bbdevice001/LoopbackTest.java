package com.bbpos.bbdevice001;

/**
 * The link echo test: running while the reader's echo is awaited, finished with its outcome.
 */
abstract class LoopbackTest {
    protected static volatile boolean running = false;
    protected static volatile Boolean passed = null;

    protected static void start() {
        passed = null;
        running = true;
    }

    protected static void finish(boolean success) {
        passed = success;
        running = false;
    }
}
