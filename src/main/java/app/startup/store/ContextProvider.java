/*
 * Supplies the Android Context that StartUpFacadeImpl and its store are built on.
 */
package app.startup.store;

import android.content.Context;

public interface ContextProvider {

    Context getContext();

}
