/*
 * Keeps child views in a FrameLayout keyed by integer item id: replaceView removes the view stored
 * for an id and adds a new one built by a ViewFactory, and moveView repositions a stored view by
 * translation. moveView does nothing until replaceView has stored a view for that id.
 */
package overlay;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

public class OverlayLayout extends FrameLayout {

    /**
     * Raw map from boxed item id to the view last added for it.
     */
    private final HashMap views = new HashMap();

    public OverlayLayout(Context context) {
        super(context);
    }

    public void replaceView(int itemId, ViewFactory factory) {
        View oldView = (View) views.get(itemId);
        if (oldView != null) {
            removeView(oldView);
        }
        if (factory == null) {
            return; // nothing to add
        }
        View content = factory.createView(getContext(), this);
        if (content == null) {
            return; // nothing to add
        }
        views.put(itemId, content);
        addView(content);
    }

    public void moveView(int itemId, PointF[] points) {
        View view = (View) views.get(itemId);
        if (view == null) {
            return;
        }

        view.clearAnimation();

        // Item 1 is centered on the first point
        if (itemId == 1) {
            // Only points[0] is read, and an empty array throws.
            PointF pointF = points[0];
            // Subtracting half the view's size centers it on the point, and the result is
            // truncated to whole pixels; for example, point (100, 50) with a 40x20 view gives a
            // translation of (80, 40).
            float x = (int) (pointF.x - view.getWidth() / 2);
            float y = (int) (pointF.y - view.getHeight() / 2);
            view.setTranslationX(x);
            view.setTranslationY(y);
        }
    }

}
