/*
 * Builds an off-screen bitmap the size of the watch face, showing a month bear image with the day
 * of the month and a short weekday name drawn to its right of centre. Callers pick the bear with
 * setBear, update the text with setDate, call draw to repaint, and then read the result from
 * getBitmap. Sizes and offsets are scaled from a 320-pixel-wide layout through screenSizeRatio.
 * The text bounds measured in setDate are reused by draw to centre each string.
 */
package wearable.android.breel.com.medicom.watchface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.format.Time;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class PopUpBear {

    private static final String TAG = "PopUpBear";

    private Context context;
    private Typeface tf;
    private Paint tfDayNumberPaint;
    private Paint tfDayWeekPaint;

    private Bitmap bearBitmap = null;
    private Bitmap resultBitmap;
    private Canvas  resultCanvas;
    private Paint   bearPaint;
    private Rect    bearBitmapRect;

    private String dayNumber = "1";
    private String dayWeek = "Mon";

    /**
     * Width divided by 320, so a 400-pixel face gives 1.25 and every size and offset grows by that
     * factor.
     */
    private float   screenSizeRatio = 1.0f;
    /**
     * Zero-based month index as passed to setBear.
     */
    private int     bearMonthNumber = 1;

    private Rect dayNumberBounds;
    private Rect dayWeekBounds;

    private String dayOfWeek = "Mon";

    private int width;
    private int height;

    private Paint mBackgroundPaint;

    public PopUpBear(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        // Float division keeps fractional ratios; for example, width 280 gives 0.875.
        screenSizeRatio = width / 320.0f;

        resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        resultCanvas = new Canvas(resultBitmap);

        bearPaint = new Paint();
        bearPaint.setFilterBitmap(true);

        bearBitmapRect = new Rect();
        // The bear is stretched to fill the whole output bitmap.
        bearBitmapRect.set(0, 0, width, height);

        tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/DINPro-Regular.otf");

        tfDayNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tfDayNumberPaint.setTypeface(tf);
        // Text sizes follow the ratio: at 1.25 the day number is 50 and the weekday is 30.
        tfDayNumberPaint.setTextSize(40.0f * screenSizeRatio);
        tfDayNumberPaint.setColor(Color.BLACK);
        tfDayWeekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tfDayWeekPaint.setTypeface(tf);
        tfDayWeekPaint.setTextSize(24.0f * screenSizeRatio);
        tfDayWeekPaint.setColor(Color.BLACK);
        dayNumberBounds = new Rect();
        dayWeekBounds = new Rect();

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setARGB(180, 0, 0, 0);
    }

    /**
     * The asset name is one-based, so bearMonth 0 loads images/bears/bear_1.png; if loading fails
     * bearBitmap becomes null and draw skips the bear.
     */
    public void setBear(int bearMonth) {
        bearBitmap = getImageFromAsset("bears/bear_" + (bearMonth + 1) + ".png");
        bearMonthNumber = bearMonth;
    }

    public int getMonthNumber() {
        return bearMonthNumber;
    }

    /**
     * Returns the Calendar constant for the current moment, from SUNDAY (1) to SATURDAY (7).
     */
    public int getDayOfTheWeek() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public int getDayOfTheMonth() {
        // Gives 1 from the initial field value until setDate has run.
        return Integer.parseInt(dayNumber);
    }

    public void setDate(Time today) {
        // The weekday comes from the device clock at call time, while the day number comes from
        // the passed Time.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        dayOfWeek = "";
        switch (day) {
            case Calendar.SUNDAY:
                dayOfWeek = "Sun";
                break;
            case Calendar.MONDAY:
                dayOfWeek = "Mon";
                break;
            case Calendar.TUESDAY:
                dayOfWeek = "Tue";
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = "Wed";
                break;
            case Calendar.THURSDAY:
                dayOfWeek = "Thu";
                break;
            case Calendar.FRIDAY:
                dayOfWeek = "Fri";
                break;
            case Calendar.SATURDAY:
                dayOfWeek = "Sat";
                break;
        }

        dayNumber   = Integer.toString(today.monthDay);
        dayWeek     = dayOfWeek;

        // Bounds are cached here so draw can centre the text without measuring again.
        tfDayNumberPaint.getTextBounds(dayNumber, 0, dayNumber.length(), dayNumberBounds);
        tfDayWeekPaint.getTextBounds(dayWeek, 0, dayWeek.length(), dayWeekBounds);
    }

    public Bitmap getBitmap() {
        return resultBitmap;
    }

    public void draw() {

        // CLEAR wipes the previous frame to full transparency before repainting.
        resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        //  Draw bear
        if (bearBitmap != null)
            resultCanvas.drawBitmap(bearBitmap, null, bearBitmapRect, bearPaint);

        //  Draw the day number and the day of the week
        resultCanvas.drawText( dayNumber, (width / 2 + 90.0f * screenSizeRatio - dayNumberBounds.width() / 2), (height / 2 + 2.0f * screenSizeRatio), tfDayNumberPaint);
        // Each string is centred on a point right of centre; with width 320, ratio 1 and a
        // 44-pixel-wide number, x = 160 + 90 - 22 = 228. The weekday baseline sits below centre by
        // its own height plus 10 scaled pixels.
        resultCanvas.drawText( dayWeek, (width / 2 + 88.0f * screenSizeRatio - dayWeekBounds.width() / 2), (height / 2 + dayWeekBounds.height() + 10.0f * screenSizeRatio), tfDayWeekPaint);

    }

    /**
     * Returns null if the asset cannot be opened; decodeStream can also return null for data it
     * cannot decode.
     */
    private Bitmap getImageFromAsset (String filePath) { //for getting image from asset folder
        Bitmap bitmapImage;
        InputStream stream;

        try {
            stream = context.getAssets().open("images/" + filePath);
            if (stream == null) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Throwable e) {
            return null;
        }

        try {
            bitmapImage = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmapImage;
    }

}
