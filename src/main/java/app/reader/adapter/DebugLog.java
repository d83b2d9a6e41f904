package app.reader.adapter;

abstract class DebugLog {
	protected static final byte[] KEY = new byte[] { -73, -101, -99, 73 };

	protected static void clear() {
	}

	protected static void init() {
	}

	protected static void debug(String message) {
	}

	protected static void log(String message) {
	}

	protected static void flush() {
	}
}
