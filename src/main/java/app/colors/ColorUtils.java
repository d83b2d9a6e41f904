package app.colors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import attributes.ThemeAttributes;

/**
 * Utilidades para resolver y combinar colores.
 */
public abstract class ColorUtils {

    /**
     * Aplica alpha a un color.
     *
     * @param color Color base (ARGB)
     * @param alpha Nivel de alpha (0-255)
     * @return Color con alpha aplicado
     */

    public static int withAlpha(int color, int alpha) {
        // Scale the color's existing alpha by the given factor
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alpha) / 255);
    }

    /**
     * Obtiene un color del tema actual.
     *
     * <p>Para temas, preferir {@code ?attr/nombre} directamente en XML.
     *
     * @param context Contexto de Android.
     * @param attrId ID del recurso de atributo (R.attr.nombre)
     * @param fallbackColor Valor por defecto si el atributo no existe
     * @return Color del tema o {@code fallbackColor}
     */
    public static int getThemeColor(Context context, int attrId, int fallbackColor) {
        // A null resolution means fallbackColor is returned.
        TypedValue typedValue = ThemeAttributes.resolve(context, attrId);
        if (typedValue != null) {
            return resolveColor(context, typedValue);
        }
        return fallbackColor;
    }

    /**
     * There is no null check or fallback here, unlike getThemeColor. The resolved value goes
     * straight into resolveColor.
     */
    public static int getColorFromAttr(Context context, int attrId, String prefAttr) {
        TypedValue typedValue = ThemeAttributes.resolveRequired(context, attrId, prefAttr);
        return resolveColor(context, typedValue);
    }

    public static int getColorFromView(View view, int attr) {
        TypedValue typedValue = ThemeAttributes.resolveRequiredForView(view, attr);
        return resolveColor(view.getContext(), typedValue);
    }

    /**
     * Same as getThemeColor, using the view's context.
     */
    public static int getViewThemeColor(View view, int attributeResourceId, int defaultValue) {
        return getThemeColor(view.getContext(), attributeResourceId, defaultValue);
    }

    public static ColorStateList getThemeColorStateList(Context context, int attrId, ColorStateList fallback) {
        TypedValue typedValue = ThemeAttributes.resolve(context, attrId);
        // fallback is returned both when the attribute does not resolve and when the resource
        // gives no ColorStateList.
        ColorStateList value = typedValue != null ? resolveColorStateList(context, typedValue) : null;
        if (value != null) {
            return value;
        }
        return fallback;
    }

    private static int resolveColor(Context context, TypedValue typedValue) {
        // A non-zero resourceId refers to a color resource, which is loaded through the context.
        // Otherwise data holds the literal ARGB value.
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        } else {
            return typedValue.data;
        }
    }

    private static ColorStateList resolveColorStateList(Context context, TypedValue typedValue) {
        // Same split as resolveColor. A literal color becomes a single-state list.
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColorStateList(context, typedValue.resourceId);
        } else {
            return ColorStateList.valueOf(typedValue.data);
        }
    }

    public static boolean isLight(int color) {
        // Luminance above 0.5 counts as light. 0, which is transparent black, always counts as not
        // light.
        return (color != 0) && (androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5);
    }

    /**
     * compositeColors takes the overlay first, so the arguments are swapped here.
     */
    public static int compositeColor(int background, int overlay){
        return androidx.core.graphics.ColorUtils.compositeColors(overlay, background);
    }

    /**
     * Mezcla dos colores usando composición alpha.
     *
     * @param color1 Color base (fondo)
     * @param color2 Color superpuesto
     * @param percentageOfColor2 Qué tan opaco color2 debe ser (0.0 - 1.0)
     */
    public static int blend(int color1, int color2, float percentageOfColor2) {
        // Scale color2's own alpha by the given fraction
        int layer2 = androidx.core.graphics.ColorUtils.setAlphaComponent(color2, Math.round(Color.alpha(color2) * percentageOfColor2));

        // For example, an opaque color2 at 0.25 gets alpha round(255 * 0.25) = 64 before being
        // drawn over color1.
        return compositeColor(color1, layer2);
    }

    /**
     * Both attributes are resolved from the view's theme before blending.
     */
    public static int blendViewColors(View view, int color1Attr, int color2Attr, float percentageOfColor2) {
        int color1 = getColorFromView(view, color1Attr);
        int color2 = getColorFromView(view, color2Attr);
        return blend(color1, color2, percentageOfColor2);
    }

}
