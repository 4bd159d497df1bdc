/*
 * A vertical ScrollView that pages through full-screen items. onMeasure finds the LinearLayout of
 * pages, sizes every page to this view, and then measures again. The touch listener snaps to the
 * nearest page on release, and the gesture detector moves one page per fling. Both use
 * mActiveFeature as the current page and a stride of the view's height plus the top and bottom
 * window insets. Insets kept in mInsets also set the arrow padding, and each scroll reports top
 * and bottom edge flags to the listener.
 */
package wearable.android.breel.com.medicom.config;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class ScrollViewExt extends ScrollView {

	/**
	 * Minimum vertical travel in pixels between a fling's down and up events; the velocity limit
	 * below is in pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 30;

    private ScrollViewListener scrollViewListener = null;
    /**
     * Starts empty, so the arrow padding and page stride work before any insets arrive.
     */
    private Rect mInsets = new Rect(0, 0, 0, 0);

	private GestureDetector mGestureDetector;

	/**
	 * Index of the page last snapped or flung to; a fling steps from this index, not from the
	 * scroll position.
	 */
	private int mActiveFeature;
	/**
	 * Assigned on every measure and null before the first one, which onApplyWindowInsets checks
	 * for.
	 */
	private LinearLayout mItems;

	public ScrollViewExt(Context context)
	{
		super(context);
		init(context);
	}

	public ScrollViewExt(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ScrollViewExt(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Needs at least one child, the last being a LinearLayout whose children are all
		// RelativeLayouts, or these casts fail.
		mItems = (LinearLayout)this.getChildAt(this.getChildCount() - 1);

        for(int i = 0; i < mItems.getChildCount(); i++)
		{
			RelativeLayout rl = (RelativeLayout)mItems.getChildAt(i);

			// Each page gets the full size from the spec, so one page fills the viewport.
			rl.setLayoutParams(new LinearLayout.LayoutParams(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)));
			rl.measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Measures again in this pass, so the LinearLayout takes the pages' new size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Pads the arrows again in case they were set before the insets.
        setInsetsToArrows();
	}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets)
    {
        int l=0,t=0, r=0, b=0;

        l = insets.getSystemWindowInsetLeft();
        t = insets.getSystemWindowInsetTop();
        r = insets.getSystemWindowInsetRight();
        b = insets.getSystemWindowInsetBottom();

        mInsets = new Rect(l,t,r,b);

        // Insets can arrive before the first measure, when there are no pages to resize yet.
        if(mItems!=null) {
            for (int i=0; i< mItems.getChildCount(); i++) {
                int w = getMeasuredWidth();
                int h = getMeasuredHeight();
                RelativeLayout rl = (RelativeLayout) mItems.getChildAt(i);

                rl.setLayoutParams(new LinearLayout.LayoutParams(w, h));
                // Measures the pages at once at the current size in EXACTLY mode, without waiting
                // for the next measure pass.
                rl.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
        }
        setInsetsToArrows();

        return super.onApplyWindowInsets(insets);
    }

    private void setInsetsToArrows()
    {
        // Padding is the inset minus 5 px, clamped at 0: a top inset of 30 gives 25 px, and an
        // inset of 3 gives 0.
        if(mArrowTop != null) mArrowTop.setPadding(0,Math.max(mInsets.top-5,0),0,0);
        if(mArrowBottom != null) mArrowBottom.setPadding(0,0,0,Math.max(mInsets.bottom-5,0));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            View view = getChildAt(getChildCount()-1);
            // Gap between the visible bottom and the content bottom, less the bottom inset. For
            // example, a bottom of 1000, an inset of 20, a height of 300 and scrollY 680 give 1000
            // - 20 - 980 = 0, so bottomEdge is true.
            int diff = (view.getBottom()-mInsets.bottom - (getHeight() + getScrollY()));
            boolean bottomEdge = (diff <= 0);
            boolean topEdge = (getScrollY() == 0);
            scrollViewListener.onScrollChanged(topEdge, bottomEdge);
        }
    }

	private void init(Context context)
	{
		mGestureDetector = new GestureDetector(context, new MyGestureDetector());
		this.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // A handled fling consumes the event, so snapping below does not also run.
                if (mGestureDetector.onTouchEvent(event))
                {
                    return true;
                }
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    // snap to the nearest feature
                    int scrollY = getScrollY();
                    int featureHeight = (v.getMeasuredHeight()+mInsets.top+mInsets.bottom);
                    // Rounds to the nearest page. With a stride of 320, scrollY 500 gives (500 +
                    // 160) / 320 = 2, so the view scrolls to 640; scrollY 450 gives 1, so it
                    // scrolls to 320.
                    mActiveFeature = ((scrollY + (featureHeight/2))/featureHeight);
                    int scrollTo = mActiveFeature*featureHeight;

                    smoothScrollTo(0, scrollTo);
                    return true;
                }
                else {
                    // Returning false leaves moves to ScrollView's own scrolling.
                    return false;
                }
            }
        });
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try
			{
				// GestureDetector may pass a null first event.
				if(e1 == null || e2 == null) return false;

				// swipe up: next feature
				if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
				{
					int featureHeight = (getMeasuredHeight()+mInsets.top+mInsets.bottom);
					// Steps to the next page and stops at the last index.
					mActiveFeature = (mActiveFeature < (mItems.getChildCount() - 1)) ? mActiveFeature + 1:mItems.getChildCount() -1;
					smoothScrollTo(0, mActiveFeature*featureHeight);
					return true;
				}
				// swipe down: previous feature
				else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
				{
					int featureHeight = (getMeasuredHeight()+mInsets.top+mInsets.bottom);
					// Steps to the previous page and stops at 0.
					mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
					smoothScrollTo(0, mActiveFeature*featureHeight);
					return true;
				}
			}
			catch (Exception e)
			{
				// The error is logged and the fling reported as unhandled, so on release the touch
				// listener snaps instead.
				Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
			}
			return false;
		}
	}

	private ImageView mArrowTop;
	private ImageView mArrowBottom;

	/**
	 * The current insets are applied at once, since insets may already have arrived.
	 */
	public void setArrowTop(ImageView arrowTop)
	{
		mArrowTop = arrowTop;
		setInsetsToArrows();
	}

	public void setArrowBottom(ImageView arrowBottom)
	{
		mArrowBottom = arrowBottom;
		setInsetsToArrows();
	}
}
