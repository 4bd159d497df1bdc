/*
 * Draws one text string at a stored position with a single Paint whose look switches between
 * interactive, ambient, low-bit and 1-bit display modes. setText must run before draw, because
 * draw uses mText directly and setText also measures the bounds that getBounds returns.
 */
package wearable.android.breel.com.medicom.watchface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import wearable.android.breel.com.medicom.R;

public class TimeTypeface {

    private Context context;
    private Typeface tf;
    private Paint tfPaint;

    private String mText;
    private Rect tfBounds;

    private float dx = 0.0f;
    private float dy = 0.0f;

    /**
     * Reused by setAmbientMode; a saturation of 0 turns the paint greyscale.
     */
    ColorMatrix cm = new ColorMatrix();

    public TimeTypeface(Context context) {
        this.context = context;
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/DINPro-Regular.otf");
        tfPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tfPaint.setTypeface(tf);
        // A fixed size that is not scaled to the screen.
        tfPaint.setTextSize(40.0f);
        tfPaint.setStyle(Paint.Style.FILL);

        // Starts in interactive mode so the paint has its colour and shadow before the first draw.
        setInteractiveMode();

        tfBounds = new Rect();
    }

    public void draw(Canvas canvas) {
        canvas.drawText(mText, dx, dy, tfPaint);
    }

    public void setPosition(float x, float y) {
        dx = x;
        dy = y;
    }

    public void setAmbientMode() {
        tfPaint.setAntiAlias(true);
        tfPaint.setStyle(Paint.Style.FILL);
        tfPaint.setColor(context.getResources().getColor(R.color.typefaceColorAmbient));
        // A white glow with a radius of 10 and no offset.
        tfPaint.setShadowLayer(10.0f, 0.0f, 0.0f, Color.WHITE);

        cm.setSaturation(0);
        tfPaint.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    public void setInteractiveMode() {
        tfPaint.setAntiAlias(true);
        tfPaint.setStyle(Paint.Style.FILL);
        tfPaint.setColor(context.getResources().getColor(R.color.typefaceColor));
        tfPaint.setShadowLayer(5.0f, 0.0f, 0.0f, context.getResources().getColor(R.color.typefaceShadowColor));
        // Removes the greyscale filter that setAmbientMode adds.
        tfPaint.setColorFilter(null);
    }

    public void setLowBitMode() {
        // Anti-aliasing is turned off so only full white pixels are drawn.
        tfPaint.setAntiAlias(false);
        tfPaint.setStyle(Paint.Style.FILL);
        tfPaint.setColor(Color.WHITE);
        tfPaint.clearShadowLayer();
    }

    public void set1BitMode() {
        // STROKE draws only the glyph outlines.
        tfPaint.setStyle(Paint.Style.STROKE);
        tfPaint.setAntiAlias(false);
        tfPaint.setColor(Color.WHITE);
        tfPaint.clearShadowLayer();
    }

    public String getText() { return mText; }

    public void setText(String text) {
        mText = text;
        // Fills the shared tfBounds rectangle, so a Rect from getBounds changes on every later
        // call.
        tfPaint.getTextBounds(mText, 0, mText.length(), tfBounds);
    }

    public Rect getBounds() {
        return tfBounds;
    }

}
