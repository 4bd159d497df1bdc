/*
 * Renders a layered watch face onto a Canvas, with hour, minute and second rings drawn as
 * MaskedImage layers rotated by the time, a centred digital time string, and a date card that
 * slides over the face. The host passes times to update and second values to updateSeconds, then
 * calls draw. draw reads the mode string set by the four mode setters to pick layers, grayscale
 * filtering and parallax. In interactive mode an OrientationController supplies tilt angles that
 * shift the layers by different amounts, and it calls onShake, which can start the date card
 * animation.
 */
package wearable.android.breel.com.medicom.watchface;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.io.IOException;
import java.io.InputStream;

import wearable.android.breel.com.medicom.R;

/**
 * Implements OnShakeListener so the OrientationController built in the constructor can start the
 * date card from its sensor handler.
 */
public class Medicom implements OnShakeListener {

    private static final String TAG = "Medicom";

    private Bitmap hoursDark = null;
    private Bitmap hoursColor = null;
    private Bitmap hoursOneBit = null;
    private Bitmap minutesDark = null;
    private Bitmap minutesColor = null;
    private Bitmap minutesOneBit = null;
    private Bitmap secondsDark = null;
    private Bitmap secondsColor = null;
    private Bitmap designedBy = null;
    private Bitmap atSign = null;
    private Bitmap popUpBearBitmap;

    private Context context = null;
    private ColorMatrix cm = new ColorMatrix();
    private int centerOffsetX = 0;
    private int centerOffsetY = 0;



    private double parallaxX = 0.1;
    private double parallaxY = 0.1;

    private Rect canvasBounds;
    private Rect insetsBounds;

    private int width;
    private int height;
    private Rect designedByBounds;

    private Paint bitmapPaint;
    /**
     * Holds "interactive", "ambient", "lowbit" or "1bit", set only by the mode setters; draw
     * compares it by string equality on every frame.
     */
    private String mode = "interactive";

    private int prevHours = -1;
    private int prevMinutes = -1;

    private TimeTypeface timeTypeface;
    private OrientationController mOrientationController;

    private Time time;
    private PopUpBear popUpBear;
    private ValueAnimator popUpBearAnimator;
    /**
     * Vertical offset of the date card in pixels: 0 shows it fully, height puts it just below the
     * visible canvas.
     */
    private int popUpY;


    /**
     * The two flags follow the two legs of the card animation: this one becomes true when the
     * slide-in ends, the next when the slide-out ends. Both true means the card is idle and may be
     * started again.
     */
    private boolean popUpAnimationFinished = true;
    private boolean totalPopUpAnimationFinished = true;


    private boolean mShakeEnabled = false;

    public Medicom(Context context, Rect canvasBounds, Rect insetsBounds) {
        this.context = context;
        this.canvasBounds = canvasBounds;
        this.insetsBounds = insetsBounds;

        time = new Time();
        time.setToNow();

        width = canvasBounds.width();
        height = canvasBounds.height();

        secondsDark = getImageFromAsset("seconds_dark.png");
        // Dark rings are scaled to the full canvas and drawn whole, while the color rings go
        // through MaskedImage so only a rotated part of them shows.
        secondsDark = Bitmap.createScaledBitmap(secondsDark, width, height, true);
        secondsColor = getImageFromAsset("seconds_color.png");
        if(secondsColor != null) {
            // The seconds ring has no 1-bit image, so null is passed as its second bitmap.
            seconds = new MaskedImage(secondsColor, null, canvasBounds.width(), canvasBounds.height(), insetsBounds);
        } else {
            Log.d(TAG, "IMAGE NULL....seconds_color.png");
        }


        minutesDark = getImageFromAsset("minutes_dark.png");
        minutesDark = Bitmap.createScaledBitmap(minutesDark, width, height, true);
        minutesColor = getImageFromAsset("minutes_color.png");
        minutesOneBit = getImageFromAsset("minutes_1bit.png");
        if(minutesColor != null && minutesOneBit != null) {
            minutes = new MaskedImage(minutesColor, minutesOneBit, canvasBounds.width(), canvasBounds.height(), insetsBounds);
        } else {
            Log.d(TAG, "IMAGE NULL....minutes_color.png");
        }

        hoursDark = getImageFromAsset("hours_dark.png");
        hoursDark = Bitmap.createScaledBitmap(hoursDark, width, height, true);
        hoursColor = getImageFromAsset("hours_color.png");
        hoursOneBit = getImageFromAsset("hours_1bit.png");
        if(hoursColor != null && hoursOneBit != null) {
            hours = new MaskedImage(hoursColor, hoursOneBit, canvasBounds.width(), canvasBounds.height(), insetsBounds);
        } else {
            Log.d(TAG, "IMAGE NULL....hours_color.png");
        }



        designedBy = getImageFromAsset("designedby.png");
        // The credit image is sized and placed relative to a 320-pixel design. On a 400 by 400
        // canvas: w = 83, h = 21, top = 43, and the rect is shifted to x = 200 - 41 = 159 so it is
        // centred horizontally.
        int w = (width * 67 / 320);
        int h = (height * 17 / 320);
        int top = height*35/320;
        designedByBounds = new Rect();
        designedByBounds.set(0, 0, w, h);
        designedByBounds.offset(width/2-w/2, top);

        atSign = getImageFromAsset("at_sign.png");
        atSign = Bitmap.createScaledBitmap(atSign, width, height, true);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setColor(Color.WHITE);
        bitmapPaint.setStyle(Paint.Style.FILL);

        timeTypeface = new TimeTypeface(this.context);
        // A placeholder string is measured so the text can be centred before any real time is set.
        timeTypeface.setText("00:00");
        timeTypeface.setPosition(
                canvasBounds.centerX()- timeTypeface.getBounds().width()/2+centerOffsetX - insetsBounds.left,
                canvasBounds.centerY()+ centerOffsetY + timeTypeface.getBounds().height()/2 - insetsBounds.top
        );

        mOrientationController = new OrientationController(this.context, this);

        popUpY = 0;
        popUpBearBackground = new Paint();
        popUpBearBackground.setColor(Color.BLACK);


        // The card is built for the current month and date and drawn once here; update redraws it
        // only when the date changes.
        popUpBear = new PopUpBear(this.context, width, height);
        popUpBear.setBear(time.month);
        popUpBear.setDate(time);
        popUpBear.draw();

        // The slide-in leg runs popUpY from height down to 0 over 300 ms; the end listener then
        // reuses this same animator for the slide-out.
        popUpBearAnimator = ValueAnimator.ofInt(height, 0);
        popUpBearAnimator.setDuration(300);
        popUpBearAnimator.setStartDelay(0);
        popUpBearAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        popUpBearAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                popUpY = value;

                // The background alpha follows the card position. Sliding in, value 320 of 320
                // gives alpha 0, and value 160 gives 90. Sliding out runs the reverse mapping, so
                // alpha goes from 180 back to 0.
                if (!popUpAnimationFinished) {
                    popUpBearBackground.setAlpha((int) map(value, height, 0, 0, 180));
                } else {
                    popUpBearBackground.setAlpha((int) map(value, 0, height, 180, 0));
                }
            }
        });

        popUpBearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "ANIMATION ENDED");
                // The end of the slide-in flips the flag and restarts the animator from 0 to
                // height after a 1600 ms hold. The end of the slide-out only marks the whole cycle
                // done.
                if (!popUpAnimationFinished) {
                    popUpAnimationFinished = true;
                    popUpBearAnimator.setIntValues(0, height);
                    popUpBearAnimator.setStartDelay(1600);
                    popUpBearAnimator.start();
                } else {
                    Log.d(TAG, "TOTAL IN & OUT FINISHED!");
                    totalPopUpAnimationFinished = true;
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "ANIMATION STARTED");
            }
        });

        // Must run after hours, minutes, seconds, timeTypeface and popUpBear exist, because
        // setInteractiveMode and the update inside set24hMode use all of them.
        setInteractiveMode();
        set24hMode(true);
    }

    public void startAnimator() {
        // A shake while the card is moving or held on screen is ignored. Only a fully finished
        // in-and-out cycle lets a new one start.
        if(totalPopUpAnimationFinished && popUpAnimationFinished) {
            popUpAnimationFinished = false;
            totalPopUpAnimationFinished = false;
            popUpBearAnimator.setStartDelay(0);
            popUpBearAnimator.setIntValues(height, 0);

            popUpBearAnimator.start();
        }
    }

    private boolean is24hMode;
    public void set24hMode(boolean is24h) {
        is24hMode = is24h;
        time.setToNow();
        update(time);
    }

    public boolean get24hMode() {
        return is24hMode;
    }

    public void setDesignedByBounds(int left, int top,
                                    int right,int bottom) {
        designedByBounds.set(left, top, right, bottom);
    }

    /**
     * Masks are recomputed only when the hour or minute changes; prevHours and prevMinutes start
     * at -1, so the first update draws both.
     */
    public void update(Time newTime) {
        time = newTime;

        Log.d(TAG, popUpBear.getMonthNumber() + " "+time.month + " " + popUpBear.getDayOfTheMonth() + " " + time.monthDay   );
        // Redraws the card when the day or month differs from what it shows, for example on the
        // first update after midnight.
        if(time.monthDay != popUpBear.getDayOfTheMonth() || time.month != popUpBear.getMonthNumber()) {
            popUpBear.setBear(time.month);
            popUpBear.setDate(time);
            popUpBear.draw();
        }

        if(prevHours != time.hour) {
            hours.updateMask(timeToRotation( time.hour, 12 ));
            prevHours = time.hour;
        }

        if(prevMinutes != time.minute) {
            float minutesMapped = map(time.minute, 0, 60, 0, 100);
            // The hour ring also moves with the minutes. At 14:30, minutesMapped is 50, so the
            // rotation is (360 * 14.5 / 12) % 360 = 75 degrees.
            hours.updateMask( timeToRotation( time.hour+ minutesMapped/100f, 12 ));
            minutes.updateMask( timeToRotation(time.minute, 60 ));
            prevMinutes = time.minute;
        }

        int hourTmp = time.hour;

        // Check if it's in 12 format
        if (!is24hMode) {
            // Converts to a 12-hour clock: 13 becomes 1, and 0 becomes 12 instead of 0.
            hourTmp = hourTmp%12;
            if (hourTmp == 0) {
                hourTmp = 12;
            }
        }

            // Pads to two digits, so 9:05 shows as "09:05".
            String hour = hourTmp < 10 ? "0"+Integer.toString(hourTmp) : Integer.toString(hourTmp);
        String minute = time.minute < 10 ?  "0"+Integer.toString(time.minute) : Integer.toString(time.minute);
        timeTypeface.setText(hour+":"+minute);
        timeTypeface.setPosition(
                canvasBounds.centerX()- timeTypeface.getBounds().width()/2 + centerOffsetX - 2 - insetsBounds.left,
                canvasBounds.centerY()+ centerOffsetY + timeTypeface.getBounds().height()/2 - insetsBounds.top
        );
        Log.d(TAG, "TYPEFACE BOUNDS:"+timeTypeface.getBounds().width()+" "+timeTypeface.getBounds().height()+" ");
    }

    public void updateSeconds(int second) {
        seconds.updateMask(timeToRotation(second, 60));
    }

    private float timeToRotation(float value, int divisions) {
        // Converts a count on a dial of the given divisions to degrees, wrapped to under 360. Hour
        // 15 of 12 gives 450 % 360 = 90; minute 45 of 60 gives 270.
        return (( 360f * value ) / divisions) % 360f;
    }

    private float map(float value, float start1, float stop1, float start2, float stop2) {
        // Maps a value linearly from one range to another, with no clamping. For example, map(30,
        // 0, 60, 0, 100) returns 50. A reversed target range inverts the result.
        return (( value - start1 ) * ( stop2 - start2 )) / ( stop1 - start1 ) + start2;
    }

    private float lerp(float start, float end, float percentage) {
        // Linear interpolation: percentage 0 returns start and 1 returns end.
        return start + (end - start) * percentage;
    }
    private float actualParallaxX = 0;
    private float actualParallaxY = 0;

    private float prevParallaxX = 0;
    private float prevParallaxY = 0;

    public void draw(Canvas canvas) {
        if(mode.equals("interactive")) {
            updateParallax();

            // Tilt in -25..25 degrees becomes -1..1, with Y inverted. The new value is then
            // blended 90% over the previous frame to smooth jitter. The smoothed value is stored
            // before scaling, so the blend always works in the -1..1 range.
            actualParallaxX = map((float) parallaxX, -25, 25, -1f, 1f);
            actualParallaxY = map((float) parallaxY, -25, 25, 1, -1f);
            actualParallaxX = lerp(prevParallaxX, actualParallaxX, 0.9f);
            actualParallaxY = lerp(prevParallaxY, actualParallaxY, 0.9f);

            prevParallaxX = actualParallaxX;
            prevParallaxY = actualParallaxY;

            // Scales to pixels; width * 40 / 320 is integer math, giving 40 px at width 320. A
            // roll of 12.5 yields parallaxX -12.5, then -0.5, then -0.45 after blending from 0, so
            // about -18 px.
            actualParallaxX *= width * 40 / 320;
            actualParallaxY *= width * 40 / 320;
        } else if(mode.equals("ambient") || mode.equals("lowbit") || mode.equals("1bit")) {
            actualParallaxX = 0;
            actualParallaxY = 0;
        }

        // The text is recentred every frame because its position carries the parallax shift.
        timeTypeface.setPosition(
                canvasBounds.centerX()- timeTypeface.getBounds().width()/2 + centerOffsetX - 2 + actualParallaxX + insetsBounds.left/2,
                canvasBounds.centerY()+ centerOffsetY + timeTypeface.getBounds().height()/2 + actualParallaxY + insetsBounds.top/2
        );
        canvas.drawColor(context.getResources().getColor(R.color.backgroundColor));

        // Layers are drawn back to front. The minute ring moves by 0.3 of the shift and the hour
        // ring by 0.65, so the rings appear at different depths.
        if(mode.equals("interactive") || mode.equals("ambient")) {
            canvas.drawBitmap(atSign, 0, 0, bitmapPaint);
        }

        if(mode.equals("interactive")) {
            canvas.drawBitmap(secondsDark, 0, 0, bitmapPaint);
            canvas.drawBitmap(seconds.getBitmap(), 0, 0, bitmapPaint);
        }

        // In low-bit and 1-bit modes the dark rings, the at sign, the credit image and the seconds
        // are all left out, leaving only the masked rings and the text.
        if( !mode.equals("lowbit") && !mode.equals("1bit") ) {
            canvas.drawBitmap(minutesDark, actualParallaxX * 0.3f, actualParallaxY * 0.3f, bitmapPaint);
        }
        canvas.drawBitmap(minutes.getBitmap(), actualParallaxX*0.3f, actualParallaxY*0.3f, bitmapPaint);

        if( !mode.equals("lowbit") && !mode.equals("1bit") ) {
            canvas.drawBitmap(hoursDark, actualParallaxX * 0.65f, actualParallaxY * 0.65f, bitmapPaint);
        }
        canvas.drawBitmap(hours.getBitmap(), actualParallaxX*0.65f, actualParallaxY*0.65f, bitmapPaint);

        if(mode.equals("interactive") || mode.equals("ambient")) {
            canvas.drawBitmap(designedBy, null, designedByBounds, bitmapPaint);
        }

        timeTypeface.draw(canvas);

        if(mode.equals("interactive")) {
            // drawPaint fills the whole canvas with black at the animated alpha, dimming the face
            // behind the sliding card.
            canvas.drawPaint(popUpBearBackground);
            canvas.drawBitmap(popUpBear.getBitmap(), 0, popUpY, bitmapPaint);
        }
    }

    /**
     * Hides the bear and clears both flags so the next shake can start the animation. The first
     * flag is set before cancelling, so the end callback doesn't start the slide-out.
     */
    public void setPopUpDown() {
        popUpAnimationFinished = true;
        popUpBearAnimator.cancel();
        popUpY = height;
        popUpBearBackground.setAlpha(0);
        totalPopUpAnimationFinished = true;
    }

    public void setPopUpUp() {
        popUpY = 0;
        popUpBearBackground.setAlpha(1);
        popUpAnimationFinished = true;
    }


    private MaskedImage hours = null;
    private MaskedImage minutes = null;
    private MaskedImage seconds = null;
    public void setAmbientMode() {
        mode = "ambient";
        // Saturation 0 turns the color matrix into a grayscale filter for every bitmap drawn with
        // bitmapPaint.
        cm.setSaturation(0);
        bitmapPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        hours.setAmbientMode();
        minutes.setAmbientMode();
        seconds.setAmbientMode();
        timeTypeface.setAmbientMode();
        // Each non-interactive mode stops the sensor and hides the card, so no parallax or pop-up
        // runs outside interactive mode.
        stopOrientationController();
        setPopUpDown();
    }

    public void startOrientationController() {
        mOrientationController.start();
    }

    public void stopOrientationController() {
        mOrientationController.stop();
    }

    public void setLowBitMode()
    {
        mode = "lowbit";
        cm.setSaturation(0);
        bitmapPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        hours.setLowBitMode();
        minutes.setLowBitMode();
        seconds.setLowBitMode();
        timeTypeface.setLowBitMode();
        stopOrientationController();
        setPopUpDown();
    }

    public void setOneBitMode() {
        mode = "1bit";
        cm.setSaturation(0);
        bitmapPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        hours.set1BitMode();
        minutes.set1BitMode();
        seconds.set1BitMode();
        timeTypeface.set1BitMode();
        stopOrientationController();
        setPopUpDown();
    }

    public void setInteractiveMode() {
        mode = "interactive";
        // Removing the filter restores full color, and restarting the sensor brings back parallax
        // and shake detection.
        bitmapPaint.setColorFilter(null);
        hours.setInteractiveMode();
        minutes.setInteractiveMode();
        seconds.setInteractiveMode();
        timeTypeface.setInteractiveMode();
        startOrientationController();
        setPopUpDown();
    }

    private Paint popUpBearBackground;

    private void updateParallax() {
        // The controller returns a zero array while it is stopped, so parallax falls back to
        // centre. The angles are negated so that the layers shift against the tilt.
        double [] diffValues = mOrientationController.getDiffValues();
        parallaxX = -diffValues[0];
        parallaxY = -diffValues[1];
    }


    /**
     * Loads an image from the assets "images" folder. It returns null when opening fails or the
     * stream cannot be read.
     */
    private Bitmap getImageFromAsset(String fileName)
    {
        InputStream istr;

        try {
            istr = context.getAssets().open("images/"+fileName);

            if (istr == null)
            {
                return null;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        catch (Throwable t) {
            return null;
        }

        try {
            // decodeStream itself returns null for data it cannot decode, so callers see null in
            // that case too.
            Bitmap bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
            return bitmap;
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    public boolean isShakeEnabled() {
        return mShakeEnabled;
    }

    public void setShakeEnabled(boolean shakeEnabled) {
        mShakeEnabled = shakeEnabled;
    }

    @Override
    public void onShake() {
        // Shake handling is off until setShakeEnabled(true) is called.
        if(isShakeEnabled()) {
            Log.d( TAG, "SHAKE! START ANIMATOR" );
            startAnimator();
        }
    }
}
