/*
 * A radio button that can tint itself with a four-state color list built from the theme's surface,
 * on-surface and activated colors. The constructor wraps the context with the material theme
 * overlay, applies any buttonTint attribute and stores the useMaterialThemeColors flag. The
 * computed tint is applied by setUseMaterialThemeColors(true), or on attach when the flag is set
 * and no tint exists yet. The color list is built on first use and cached in materialTintList for
 * later calls.
 */
package ui.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import app.colors.ColorUtils;

/**
 * A radio button that can take its button tint from the colors of the current theme.
 */
public class MaterialRadioButton extends AppCompatRadioButton {
  /**
   * Used both for the theme overlay and as the default style when reading attributes.
   */
  private static final int DEFAULT_STYLE = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

  private ColorStateList materialTintList;
  private boolean useMaterialThemeColors;

  /**
   * Each state set pairs with the color at the same index in getMaterialThemeColorsTintList; a
   * negative attribute means the state is absent, and a ColorStateList takes the first matching
   * set, so the order decides which color wins.
   */
  private static final int[][] CHECKED_STATE_SETS =
      new int[][] {
        new int[] { android.R.attr.state_enabled, android.R.attr.state_checked },
        new int[] { android.R.attr.state_enabled, -android.R.attr.state_checked },
        new int[] { -android.R.attr.state_enabled, android.R.attr.state_checked },
        new int[] { -android.R.attr.state_enabled, -android.R.attr.state_checked },
      };

  public MaterialRadioButton(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.radioButtonStyle);
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    // Built only on the first call; later calls return the same list.
    if (materialTintList == null) {
      // Create tint list dynamically
      int colorControlActivated =
          ColorUtils.getColorFromView(this, R.attr.colorControlActivated);

      int colorOnSurface =
          ColorUtils.getColorFromView(this, R.attr.colorOnSurface);

      int colorSurface = ColorUtils.getColorFromView(this, R.attr.colorSurface);

      int[][] states = CHECKED_STATE_SETS;
      int[] colors =
          new int[states.length];
      int i = 0;
      // The third argument is the ratio given to ColorUtils.blend against colorSurface: 1 with the
      // activated color for enabled checked, 0.54 with on-surface for enabled unchecked, and 0.38
      // for both disabled states.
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
    // Applies the theme tint only when no tint is set yet, so a buttonTint from XML is kept.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    // Passing false sets the button tint to null, removing any tint already applied, including one
    // from XML.
    ColorStateList buttonTintList = useMaterialThemeColors ? getMaterialThemeColorsTintList() : null;
    CompoundButtonCompat.setButtonTintList(this, buttonTintList);
  }

  public MaterialRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEFAULT_STYLE), attrs, defStyleAttr);
    // Re-reads the context so attributes are resolved against the overlay-wrapped context rather
    // than the one passed in.
    context = getContext();
    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            context,
            attrs,
            R.styleable.MaterialRadioButton,
            defStyleAttr,
            DEFAULT_STYLE);

    // An XML buttonTint is applied at once; the flag read next is only stored here and acted on
    // when the view is attached.
    if (a.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
      CompoundButtonCompat.setButtonTintList(
          this, MaterialResources.getColorStateList(context, a, R.styleable.MaterialRadioButton_buttonTint));
    }
    useMaterialThemeColors = a.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
    // The TypedArray is returned to the system here and must not be read afterwards.
    a.recycle();
  }

}
