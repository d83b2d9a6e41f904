/*
 * Declares what a host screen supplies: an app context, progress dismissal and a message display.
 */
package app.balance3;

import android.content.Context;

public interface AlertHost {
    Context getAppContext();
    void dismissProgress();
    void showMessage(String message);
}
