/*
 * Reads a class name from the typed array's style attribute, instantiates it reflectively and
 * passes the instance to b_2.a; getDefault returns null.
 */
package overlay;

import android.content.res.TypedArray;

import res.StyleAttributes;

public class StyleLoader {

    public StyleLoader(TypedArray typedArray) {
        String className = typedArray.getString(StyleAttributes
                .camerakit_styleCameraKitStyle);

        if (className != null) {
            // Any failure to load or construct the class is swallowed, so construction never
            // throws.
            try {
                android.support.v4.media.session.b_2.a(Class.forName(className).newInstance());
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public Style getDefault() {
        return null;
    }
}
