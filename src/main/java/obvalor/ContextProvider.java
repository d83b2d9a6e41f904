/*
 * Lets the credit presenter obtain an application context from its dialog.
 */
package obvalor;

import android.content.Context;

public interface ContextProvider {
    Context getAppContext();
}
