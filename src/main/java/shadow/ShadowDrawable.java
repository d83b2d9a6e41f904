/*
 * Paints soft shadows onto a Canvas: rounded corners with a radial gradient and straight edges
 * with a linear gradient, both fading between three alpha levels of one shadow color.
 * setShadowColor derives those levels, and the constructor calls it so they are set before any
 * drawing. The gradient color and stop arrays are static and rewritten on each draw call, so every
 * instance shares and overwrites them. Each draw method saves the canvas, applies the caller's
 * matrix and restores afterward, leaving the canvas state unchanged.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowDrawable {

    /**
     * Entries 1 and 2 are overwritten on each corner draw from the anchor width and radius.
     */
    private static final float[] cornerStops = new float[]{0f, 0f, 0.5f, 1f};
    private static final int[] cornerColors = new int[4];
    private static final float[] edgeStops = new float[]{0f, 0.5f, 1f};
    private static final int[] edgeColors = new int[3];
    private final Paint cornerPaint;
    private final Paint edgePaint;
    private final Path cornerPath = new Path();
    private int startColor;
    private int midColor;
    private int endColor;
    private final Paint shadowPaint = new Paint();
    /**
     * Color 0 makes this paint fully transparent; it is used to draw the inner slice path.
     */
    private Paint clipPaint = new Paint();

    public ShadowDrawable() {
        this(Color.BLACK);
    }

    public ShadowDrawable(int color) {
        setShadowColor(color);
        clipPaint.setColor(0);
        cornerPaint = new Paint(Paint.DITHER_FLAG);
        cornerPaint.setStyle(Paint.Style.FILL);
        edgePaint = new Paint(cornerPaint);
    }

    public Paint getShadowPaint() {
        return this.shadowPaint;
    }

    public void setShadowColor(int color) {
        // Alphas 68, 20 and 0 out of 255 give the strongest, middle and fully faded shadow colors;
        // the flat shadowPaint uses the strongest.
        endColor = ColorUtils.setAlphaComponent(color, 68);
        midColor = ColorUtils.setAlphaComponent(color, 20);
        startColor = ColorUtils.setAlphaComponent(color, 0);
        this.shadowPaint.setColor(endColor);
    }

    /**
     * Draws a radial-gradient shadow along an arc of the given oval. A negative sweep angle
     * draws the shadow inside the oval; otherwise the oval is grown by {@code anchor} and the
     * arc's own area is clipped out.
     */
    public void drawCorner(Canvas canvas, Matrix transform, RectF rectF, int anchor, float angleAdjustment, float angle) {
        // For a negative sweep the gradient darkens toward the rim, reaching endColor at the
        // radius; otherwise it is reversed, strongest at the inner stop and fading to transparent
        // at the rim.
        boolean outside = angle < 0;
        Path path = cornerPath;
        if (outside) {
            cornerColors[0] = 0x00000000;
            cornerColors[1] = startColor;
            cornerColors[2] = midColor;
            cornerColors[3] = endColor;
        } else {
            // The slice path is built from the oval before it is grown, so the later clip removes
            // exactly the shape's own area.
            path.rewind();
            path.moveTo(rectF.centerX(), rectF.centerY());
            path.arcTo(rectF, angleAdjustment, angle);
            path.close();
            // A negative inset grows the rect by anchor on every side; the caller's RectF is
            // changed in place.
            float u = -anchor;
            rectF.inset(u, u);

            cornerColors[0] = 0x00000000;
            cornerColors[1] = endColor;
            cornerColors[2] = midColor;
            cornerColors[3] = startColor;
        }

        float radius = rectF.width() / 2f;
        // A zero or negative width would make the stop division meaningless, so nothing is drawn.
        if (radius <= 0f) {
            return;
        }
        // For example, anchor 10 with radius 40 gives stop 0.75 and a middle stop of 0.875, so the
        // gradient spans only the outer ring that is anchor wide.
        float stop = 1f - (anchor / radius);
        cornerStops[1] = stop;
        cornerStops[2] = stop + (1f - stop) / 2f;

        RadialGradient gradient = new RadialGradient(rectF.centerX(), rectF.centerY(), radius, cornerColors, cornerStops, Shader.TileMode.CLAMP);

        cornerPaint.setShader(gradient);
        canvas.save();
        canvas.concat(transform);
        // Scaling the y axis by height over width turns the circular gradient, whose radius is
        // half the width, into an ellipse.
        canvas.scale(1f, rectF.height() / rectF.width());
        if (!outside) {
            // Clipping out the inner slice keeps the shadow from painting beneath the shape
            // itself.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, clipPaint);
        }
        canvas.drawArc(rectF, angleAdjustment, angle, true, cornerPaint);
        canvas.restore();
    }

    public void drawEdge(Canvas canvas, Matrix transform, RectF rectF, int anchor) {
        // The rect is extended down by anchor and then shifted up by anchor, so its bottom stays
        // in place and its top rises by anchor; for example, top 0 and bottom 10 with anchor 4
        // become top -4 and bottom 10.
        rectF.bottom = rectF.bottom + anchor;
        rectF.offset(0f, -anchor);

        edgeColors[0] = startColor;
        edgeColors[1] = midColor;
        edgeColors[2] = endColor;

        // The vertical gradient runs from transparent at the top through midColor halfway to
        // endColor at the bottom.
        LinearGradient gradient = new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, edgeColors, edgeStops, Shader.TileMode.CLAMP);
        edgePaint.setShader(gradient);

        canvas.save();
        canvas.concat(transform);
        canvas.drawRect(rectF, edgePaint);
        canvas.restore();
    }
}
