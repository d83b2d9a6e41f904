package app.reader.adapter;

public abstract class DebugLog {
	protected static final byte[] KEY = new byte[] { -73, -101, -99, 73 };

	protected static void clear() {
	}

	public static void init() {
	}

	public static void debug(String message) {
	}

	public static void log(String message) {
	}

	protected static void flush() {
	}
}
