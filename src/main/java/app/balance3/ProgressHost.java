/*
 * Same three host duties as AlertHost, except that the context comes from getContext.
 */
package app.balance3;

import android.content.Context;

public interface ProgressHost {
    Context getContext();
    void dismissProgress();
    void showMessage(String message);
}
