/*
 * Lets the credit repository obtain an application context from its presenter.
 */
package obvalor;

import android.content.Context;

public interface ContextHolder {
    Context getAppContext();
}
