package attributes;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.resources.MaterialAttributes;

/**
 * Resolves a theme attribute to the TypedValue the theme gives it.
 */
public final class ThemeAttributes {

    private ThemeAttributes() {
    }

    /**
     * The attribute's value in the context's theme, or null when the theme does not set it.
     */
    public static TypedValue resolve(Context context, int attrId) {
        return MaterialAttributes.resolve(context, attrId);
    }

    /**
     * Like resolve, but a theme that does not set the attribute is an error; the message names
     * the component that needs it.
     */
    public static TypedValue resolveRequired(Context context, int attrId, String component) {
        TypedValue typedValue = resolve(context, attrId);
        if (typedValue == null) {
            throw new IllegalArgumentException(component + " needs the theme attribute "
                    + context.getResources().getResourceName(attrId) + " to be set in the app theme");
        }
        return typedValue;
    }

    /**
     * resolveRequired against the view's context, naming the view's class.
     */
    public static TypedValue resolveRequiredForView(View view, int attrId) {
        return resolveRequired(view.getContext(), attrId, view.getClass().getCanonicalName());
    }
}
