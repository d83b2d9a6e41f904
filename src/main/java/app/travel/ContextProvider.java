/*
 * Supplies an Android Context on demand, so StartUpLoader can obtain one through whoever creates
 * it.
 */
package app.travel;

import android.content.Context;

public interface ContextProvider {
    Context getContext();

}
