/*
 * Reads a saved sign-in account from a private preferences file through one process-wide instance.
 * Finding the default account takes two lookups: first a stored id under a fixed key, then the
 * account's JSON under a key built from that id, which is parsed into an account object.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import h3.n_2;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/** Cache for a single sign-in */
public class GoogleSignInCache {

  private static final Lock sLock = new ReentrantLock();

  private static GoogleSignInCache sInstance;

  private final Lock lock = new ReentrantLock();
  private final SharedPreferences preferences;

  private GoogleSignInCache(Context context) {
    // Mode 0 is MODE_PRIVATE, so only this app can read the file.
    preferences = context.getSharedPreferences("com.google.android.gms.signin", 0);
  }

  public static GoogleSignInCache getInstance(Context context) {
    n_2.j(context);
    sLock.lock();
    try {
      if (sInstance == null) {
        // The application context is kept so that the singleton does not hold on to the caller's
        // own context.
        sInstance = new GoogleSignInCache(context.getApplicationContext());
      }
      return sInstance;
    } finally {
      sLock.unlock();
    }
  }

  private final GoogleSignInAccount readAccount(String key) {
    if (TextUtils.isEmpty(key)) {
      return null;
    }
    String storedString = getStoredString(buildPrefKey("googleSignInAccount", key));
    if (storedString != null) {
      try {
        return GoogleSignInAccount.F0(storedString);
      } catch (JSONException ignored) {
      }
    }
    // A missing key and JSON that fails to parse both end here with null.
    return null;
  }

  private static String buildPrefKey(String str, String str2) {
    // Sizes the builder exactly. For example, "googleSignInAccount" and id "42" give 19 + 1 + 2 =
    // 22 chars for "googleSignInAccount:42".
    StringBuilder sb = new StringBuilder(String.valueOf(str).length() + 1 + String.valueOf(str2).length());
    sb.append(str);
    sb.append(":");
    sb.append(str2);
    return sb.toString();
  }

  private final String getStoredString(String key) {
    lock.lock();
    try {
      return preferences.getString(key, null);
    } finally {
      lock.unlock();
    }
  }

  public GoogleSignInAccount getDefaultAccount() {
    return readAccount(getStoredString("defaultGoogleSignInAccount"));
  }
}
