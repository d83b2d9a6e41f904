package ui.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import app.colors.ColorUtils;
import app.res.ResourceIds;
import app.res.StyleResources;
import app.res.ThemeAttrs;
import resources.TintUtils;
import theme.ThemeContextWrapper;

/**
 * A radio button that can take its button tint from the colors of the current theme.
 */
public class MaterialRadioButton extends AppCompatRadioButton {
  private static final int DEFAULT_STYLE = StyleResources.defaultRadioButton;

  private ColorStateList materialTintList;
  private boolean useMaterialThemeColors;

  /**
   * Order matters: the colors built in getMaterialThemeColorsTintList are assigned by index to
   * these rows, so reordering one without the other mismatches the states.
   */
  private static final int[][] CHECKED_STATE_SETS =
      new int[][] {
        new int[] { android.R.attr.state_enabled, android.R.attr.state_checked },
        new int[] { android.R.attr.state_enabled, -android.R.attr.state_checked },
        new int[] { -android.R.attr.state_enabled, android.R.attr.state_checked },
        new int[] { -android.R.attr.state_enabled, -android.R.attr.state_checked },
      };

  public MaterialRadioButton(Context context, AttributeSet attrs) {
    this(context, attrs, ThemeAttrs.radioButtonStyle);
  }

  /**
   * Built on first use and reused after, so later theme changes do not reach this list.
   */
  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialTintList == null) {
      // Create tint list dynamically
      int colorControlActivated =
          ColorUtils.getColorFromView(this, ThemeAttrs.colorControlActivated);

      int colorOnSurface =
          ColorUtils.getColorFromView(this, ThemeAttrs.colorOnSurface);

      int colorSurface = ColorUtils.getColorFromView(this, ThemeAttrs.colorSurface);

      int[][] states = CHECKED_STATE_SETS;
      int[] colors =
          new int[states.length];
      int i = 0;
      // Checked and enabled uses the activated color at full strength. Unchecked enabled uses 54%
      // onSurface over surface, and both disabled rows use 38%.
      colors[i++] = ColorUtils.blend(colorSurface, colorControlActivated, 1);
      colors[i++] = ColorUtils.blend(colorSurface, colorOnSurface, 0.54f);
      colors[i++] = ColorUtils.blend(colorSurface, colorOnSurface, 0.38f);
      colors[i] = ColorUtils.blend(colorSurface, colorOnSurface, 0.38f);
      materialTintList = new ColorStateList(states, colors);
    }

    return materialTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Only fills in the theme tint when nothing else set one, so an explicit buttonTint from XML
    // or code wins.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * Passing false clears the button tint entirely instead of restoring an earlier one.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    ColorStateList buttonTintList = useMaterialThemeColors ? getMaterialThemeColorsTintList() : null;
    CompoundButtonCompat.setButtonTintList(this, buttonTintList);
  }

  public MaterialRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
    // Attributes are resolved against the wrapped context, so context is reassigned from
    // getContext() before reading them.
    super(ThemeContextWrapper.wrap(context, attrs, defStyleAttr, DEFAULT_STYLE), attrs, defStyleAttr);
    context = getContext();
    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            context,
            attrs,
            ResourceIds.MaterialRadioButton,
            defStyleAttr,
            DEFAULT_STYLE);

    // Only an explicit attribute sets a tint here. Otherwise the tint stays null until
    // onAttachedToWindow applies theme colors.
    if (a.hasValue(ResourceIds.MaterialRadioButton_buttonTint)) {
      CompoundButtonCompat.setButtonTintList(
          this, TintUtils.getColorStateList(context, a, ResourceIds.MaterialRadioButton_buttonTint));
    }
    // Stores the flag without applying it; the tint is applied when the view is attached.
    useMaterialThemeColors = a.getBoolean(ResourceIds.MaterialRadioButton_useMaterialThemeColors, false);
    a.recycle();
  }

}
