/*
 * Holds one color resource identifier as a static integer constant.
 */
package app.colorres;

public abstract class ColorResIds {
    public static final int colorId = 2131100506;
}
