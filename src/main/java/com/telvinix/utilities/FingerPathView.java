/*
 * Captures a finger-drawn signature: touch events build a smoothed Path, taps with no movement are
 * kept as separate points, and onDraw paints both over the view. Each ACTION_UP also commits the
 * path to a fixed 480 by 800 offscreen bitmap. Callers use isEmpty and clear to manage the input,
 * applyWatermark to render encoded text into a view's background, and getSignatureHash to turn the
 * view's drawing cache into a PNG, then Base64, then a hex string.
 */
package com.telvinix.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import crypto.Cipher2;

public class FingerPathView extends View {

    private Path path;

    private Paint paint;

    private float lastX;
    private float lastY;
    private boolean hasMoved = false;
    private TextView hintView;

    private List points;
    private Canvas canvas;
    private Bitmap canvasBitmap;
    private String watermark = "MIT * SIGN * VIEW * MIT ";
    private boolean isEmpty = true;
    private Cipher2 encoder;

    /**
     * Movements under 4 pixels on both axes are dropped without moving the anchor. From (10,10), a
     * move to (12,13) is ignored, while a move to (18,10) adds a curve with control point (10,10)
     * ending at the midpoint (14,10), which smooths the stroke. hasMoved is set even for dropped
     * moves.
     */
    private void touchMove(float x, float y) {
        isEmpty = false;
        hasMoved = true;
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 4 || dy >= 4) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    private void touchDown(float x, float y)
    {
        isEmpty = false;
        hasMoved = false;
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
        if(this.hintView != null){
            this.hintView.setVisibility(VISIBLE);
        }

        if (this.isDrawingCacheEnabled()) {
            this.setDrawingCacheEnabled(false);
        }
    }

    private void touchUp()
    {
        isEmpty = false;
        path.lineTo(lastX, lastY);
        // commit the path to our offscreen
        canvas.drawPath(path, paint);
        // A gesture with no ACTION_MOVE leaves no visible path segment, so the tap is stored and
        // drawn as a point.
        if(!hasMoved)
        {
            PointF point = new PointF(lastX, lastY);
            points.add(point);
        }
    }

    private Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect; Base64.DEFAULT breaks the output into
     * lines.
     */
    public String toBase64(Bitmap image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT) ;
    }

    public boolean isEmpty(){
        return isEmpty;
    }

    /**
     * Only the on-screen path and points are reset; isEmpty returns true until the next touch.
     */
    public void clear() {
        isEmpty = true;
        path = new Path();
        points.clear();
        invalidate();
        if(this.hintView != null){
            this.hintView.setVisibility(VISIBLE);
        }
    }

    public Bitmap applyWatermark(String text, FingerPathView fingerPathView)
    {
        Bitmap sign = null;
        String key;


        if(text != null && !text.equalsIgnoreCase("")) {
			encoder = new Cipher2();
            key = encoder.encode(text, watermark);
            String result;
            // A key starting with "MIT" loses its first and last three characters; for
            // "MITabcXYZ", substring(3, 6) gives "abc".
            if(key.startsWith("MIT"))
                result = key.substring(3, key.length()-3);
            else
                result = key;

            Bitmap signNew = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			signNew =  drawTextLines(signNew, result);

			BitmapDrawable bd = new BitmapDrawable(this.getResources(), signNew);
			// The drawn text is returned and also set as the view background.
			sign = signNew;
			fingerPathView.setBackground(bd);
        }

        return sign;
    }


    /**
     * The result is created h wide and w tall, so a 480 by 800 input becomes 800 by 480, with the
     * input drawn at the top-left. Comma-separated pieces are drawn at x 100 on baseline w -
     * cordY: with w 480 the lines fall at 230, 264, 298 and so on, 34 pixels apart to match the
     * text size.
     */
    public Bitmap drawTextLines(Bitmap bmp, String text){
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        Paint tagBkg = new Paint();
        tagBkg.setColor(Color.TRANSPARENT);

        Bitmap bmpResult = Bitmap.createBitmap(h, w, bmp.getConfig());

        Canvas c = new Canvas(bmpResult);
        c.drawBitmap(bmp, 0.0f, 0.0f, null);

        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setTextSize(34);
        paint.setAntiAlias(true);
        paint.setUnderlineText(false);

        //Aqui mover el rectángulo y el texto
        c.drawRect(0, (int)(w-((w)*0.25)), h, w, tagBkg);
        int cordY = 250;

        String[] arrayText = text.split(",");
        for (int i = 0; i<arrayText.length; i++)
        {
            c.drawText(arrayText[i], 100, w-cordY, paint);
            cordY = cordY-34;
        }

        return bmpResult;
    }

    public String getSignatureHash(View view)
    {
        Bitmap test = Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888);
        Bitmap bts = captureView(view);
        return toHexString(toBase64(bts));
    }

    /**
     * The string's bytes are read as one big-endian number and printed in hex, zero-padded to at
     * least 40 digits; "AB" gives 4142 preceded by 36 zeros.
     */
    public String toHexString(String str) {

        return String.format("%040x", new BigInteger(str.getBytes()));
    }

    public FingerPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(0xFF0000EE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2f);

        canvasBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);

        path = new Path();
        points = new ArrayList();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The constant has a zero alpha byte, so drawColor leaves the canvas unchanged and any
        // background set by applyWatermark stays visible.
        int backgroundColor = 0xAAAAAA;
        canvas.drawColor(backgroundColor);
        canvas.drawPath(path, paint);
        if(points.size() > 0)
        {
            for (Object p : points)
            {
                PointF point = (PointF) p;
                canvas.drawPoint(point.x, point.y, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        isEmpty = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                break;
            default:
                // other actions are consumed without a redraw
                return true;
        }
        invalidate();
        // Returning true claims the gesture, so the following move and up events are delivered
        // here.
        return true;
    }

    public void setHintTxt(TextView hint)
    {
        this.hintView = hint;
    }
}
