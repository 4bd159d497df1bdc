/*
 * Draws a pie-slice reveal of a bitmap into an offscreen bitmap. The image, and an optional
 * one-bit version, are scaled to the target size and used as shaders on one paint. draw() clears
 * resultBitmap and fills a wedge from 12 o'clock sweeping rotationAmount degrees. Each mode setter
 * changes the paint's shader, antialiasing or colour filter, then redraws. getBitmap returns that
 * same bitmap each time.
 */
package wearable.android.breel.com.medicom.watchface;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class MaskedImage {

    private Bitmap maskedImage;
    private Bitmap oneBitImage;
    private Bitmap resultImage;
    private Bitmap resultBitmap;
    private Canvas resultCanvas;
    private Paint maskPaint;
    private int width,height;
    /**
     * drawArc measures angles clockwise from 3 o'clock, so -90 starts the wedge at 12 o'clock.
     */
    private float startAngle;
    private float rotationAmount;
    private RectF oval;
    private BitmapShader bms, bms1Bit;
    Path path = new Path();

    /**
     * Reused by setAmbientMode each time it runs.
     */
    ColorMatrix cm = new ColorMatrix();

    private Rect insetsBounds;

    public MaskedImage(Bitmap _image,
                       Bitmap _oneBitImage,
                       int _width, int _height,
                       Rect _insetsBounds)
    {
        maskedImage = _image;
        oneBitImage = _oneBitImage;

        insetsBounds = _insetsBounds;

        width = _width;
        height = _height;

        resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        resultCanvas = new Canvas(resultBitmap);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(0xFFFFFFFF);
        maskPaint.setStyle(Paint.Style.FILL);

        startAngle = -90;

        rotationAmount = -90;

        oval = new RectF();
        // Shifts the oval's left and top edges out by the insets. For a 320x320 size with a left
        // inset of 10, it spans -10 to 320 horizontally, centred at 155.
        oval.set(-insetsBounds.left,
                 -insetsBounds.top,
                 width,
                 height);

        if (oneBitImage != null) {
            oneBitImage = Bitmap.createScaledBitmap(oneBitImage, width, height, true);
            bms1Bit = new BitmapShader(oneBitImage, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT);
        }

        maskedImage = Bitmap.createScaledBitmap(maskedImage, width, height, true);
        bms = new BitmapShader(maskedImage, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT);

        maskPaint.setShader(bms);
        // The first draw happens here, so getBitmap has content right after construction.
        setInteractiveMode();
    }

    public void setAmbientMode()
    {
        maskPaint.setAntiAlias(true);
        // Zero saturation turns the image grey; the shader is kept, so after set1BitMode the
        // one-bit image stays in use.
        cm.setSaturation(0);
        maskPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        draw();
    }

    public void setInteractiveMode()
    {
        maskPaint.setShader(bms);
        maskPaint.setAntiAlias(true);
        maskPaint.setColorFilter(null);
        draw();
    }

    public void setLowBitMode()
    {
        maskPaint.setAntiAlias(false);
        // SRC_ATOP with white keeps each pixel's alpha but paints it white, giving a solid white
        // wedge.
        maskPaint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
        draw();
    }

    public void set1BitMode()
    {
        // Without a one-bit image the call does nothing and the previous mode stays.
        if (oneBitImage != null) {
            maskPaint.setShader(bms1Bit);
            maskPaint.setAntiAlias(false);
            maskPaint.setColorFilter(null);
            draw();
        }
    }


    public void updateMask(float _rotationAmount)
    {
        // Sweep in degrees, where a negative value runs counter-clockwise: -90 covers the quarter
        // from 12 to 9 o'clock.
        rotationAmount = _rotationAmount;
        draw();
    }

    public Bitmap getBitmap()
    {
        return resultBitmap;
    }

    public void draw()
    {
        // Clears to transparent so that no part of the previous wedge remains.
        resultCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // useCenter true closes the arc through the centre, making a filled wedge.
        resultCanvas.drawArc(oval, startAngle, rotationAmount, true, maskPaint);
    }

}
