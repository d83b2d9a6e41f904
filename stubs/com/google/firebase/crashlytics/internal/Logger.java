// Stand-in for the internal Logger of Firebase Crashlytics (not served as a package): writes debug
// messages to the Android log under the Crashlytics tag.
package com.google.firebase.crashlytics.internal;

import android.util.Log;

public class Logger {

    private static final Logger DEFAULT_LOGGER = new Logger("FirebaseCrashlytics");

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger() {
        return DEFAULT_LOGGER;
    }

    public void d(String text) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, text);
        }
    }
}
