package app.audio;

abstract class Trace {
    protected static final byte[] marker = new byte[]{0, 0, 0, 0};
    protected static void log(String msg) {
    }

    protected static void reset() {
    }

    protected static void flush() {
    }
}
