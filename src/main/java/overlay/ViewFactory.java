/*
 * Callback OverlayLayout uses to build an item's view; returning null adds nothing.
 */
package overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface ViewFactory {

    View createView(Context context, ViewGroup parent);

}
