package app.reader.adapter;

import android.content.Context;

import java.util.Hashtable;

/**
 * 控制类实现
 */
public final class EmvSwipeController3 extends EmvSwipeController2 {
	private static EmvSwipeController3 swipeInstance = null;

	public static abstract interface SwipeListener extends EmvSwipeControllerListener {
		public abstract void onUpdateResult(boolean result, Hashtable<String,String> param);
		public abstract void onEncryptResult(boolean result, Hashtable<String,String> param);
		public abstract void onStatus(boolean status);
	}

	private EmvSwipeController3(Context context, SwipeListener listener) {
		super(context, listener);
	}

	public static EmvSwipeController3 getSwipeInstance(Context context, SwipeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("AcmeEmvSwipeControllerListener cannot be null");
		}
		if (swipeInstance == null) {
			if (context == null) {
				throw new IllegalArgumentException("Context cannot be null");
			}
			swipeInstance = new EmvSwipeController3(context, listener);
		} else {
			EmvSwipeController.listener = listener;
		}
		instance = swipeInstance;
		return swipeInstance;
	}
}
