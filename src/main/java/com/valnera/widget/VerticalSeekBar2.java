/*
 * Vertical slider whose value runs from 0 at the bottom to mMax at the top, drawn as a rounded
 * track with a thumb. Progress and the thumb centre mThumbPointF.y are kept in step:
 * onSizeChanged, setProgress and setMax derive y from progress, while touches turn y into progress
 * through trackTouch, which then recomputes y so the thumb snaps to whole steps. Every change
 * notifies mListener, with fromUser true only for touches, and onTouchEvent brackets a drag with
 * start and stop callbacks. setSelect swaps the progress and thumb-line colours for a highlighted
 * look.
 */
package com.valnera.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnera.carradioremote.R;

public class VerticalSeekBar2 extends View {

    /**
     * Uses scaledDensity, so the result also follows the user's font size setting; for example, 20
     * dp at 2.625 gives 52.5 + 0.5, truncated to 53 px.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (dp * density + 0.5f);
    }

    public interface OnChangedListener {
        public void onProgressChanged(VerticalSeekBar2 bar, boolean fromUser);

        public void onStartTrackingTouch(VerticalSeekBar2 bar);

        public void onStopTrackingTouch(VerticalSeekBar2 bar);
    }

    /**
     * A no-op default, so callbacks can be invoked without null checks before a listener is set.
     */
    private OnChangedListener mListener = new OnChangedListener() {
        @Override
        public void onProgressChanged(VerticalSeekBar2 bar, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(VerticalSeekBar2 bar) {
        }

        @Override
        public void onStopTrackingTouch(VerticalSeekBar2 bar) {
        }
    };

    private int mMax;
    private int mProgress;
    private float mBarWidth;
    private float mThumbWidth;
    private float mThumbHeight;
    private int mBackgroundColor;
    private int mProgressColor;
    private int mThumbColor;
    private int mThumbLineColor;
    /**
     * Travel length of the thumb centre, the view height minus the thumb height; it stays zero
     * until onSizeChanged runs.
     */
    private float mBarTrack;
    private boolean mDown = false;
    private boolean isSelect = false;
    private final Paint mPaint = new Paint();
    private final Paint mThumbPaint = new Paint();
    private final Paint mLinepaint;
    /**
     * Only y is used, because the thumb is always centred horizontally.
     */
    private final PointF mThumbPointF = new PointF();
    private int mDefaultProgressColor;

    public VerticalSeekBar2(Context context) {
        this(context, null);
    }

    public VerticalSeekBar2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources.Theme theme = context.getTheme();
        TypedArray arr = theme.obtainStyledAttributes(attrs, R.styleable.CustomView, defStyleAttr, 0);
        try {
            // Defaults are max 24, progress 20, a 20 x 13 thumb and a bar 6 wide, all scaled by
            // dpToPx.
            mMax = arr.getInt(R.styleable.CustomView_max, 24);
            mProgress = arr.getInt(R.styleable.CustomView_progress, 20);
            mBackgroundColor = arr.getColor(R.styleable.CustomView_trackBackgroundColor, 0xFF375069);
            mProgressColor = arr.getColor(R.styleable.CustomView_trackProgressColor, 0xFF375069);
            mThumbColor = arr.getColor(R.styleable.CustomView_thumbColor, 0xFF233855);
            mThumbWidth = arr.getDimensionPixelSize(R.styleable.CustomView_thumbWidth, dpToPx(getContext(), 20));
            mThumbHeight = arr.getDimensionPixelSize(R.styleable.CustomView_thumbHeight, dpToPx(getContext(), 13));
            mBarWidth = arr.getDimensionPixelSize(R.styleable.CustomView_barWidth, dpToPx(getContext(), 6));
            mThumbLineColor=Color.YELLOW;
        } finally {
            arr.recycle();
        }

        mPaint.setColor(mBackgroundColor);
        mThumbPaint.setColor(mThumbColor);

        mLinepaint=new Paint();
        mLinepaint.setColor(mThumbLineColor);
        mLinepaint.setStrokeWidth(dpToPx(getContext(),2));
        mLinepaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the full size offered by each spec whatever its mode, so the view has no intrinsic
        // size of its own.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The thumb centre travels from mThumbHeight / 2 to height - mThumbHeight / 2. Example:
        // height 200, thumb 26, max 24 and progress 20 give track 174 and y = 13 + 174 * 4 / 24 =
        // 42.
        mBarTrack = getHeight() - mThumbHeight;
        mThumbPointF.y = mThumbHeight / 2f + mBarTrack * (mMax - mProgress) / mMax;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //上半部分
        mPaint.setColor(mBackgroundColor);
        // The top cap of the track is a circle of diameter mBarWidth. The track body ends 10 px
        // above the bottom, a fixed pixel offset that is not scaled by density.
        canvas.drawCircle(getWidth()/2f,mBarWidth/2f,mBarWidth/2f,mPaint);
        canvas.drawRect((getWidth()-mBarWidth)/2f,mBarWidth/2f,(getWidth()+mBarWidth)/2f,getHeight()-10,mPaint);
        //下半部分
        mPaint.setColor(mProgressColor);
        // The bottom cap always uses the progress colour because the low end of the track is
        // always filled.
        canvas.drawCircle(getWidth()/2f,getHeight()-10,mBarWidth/2f,mPaint);

        //过度中间
        //有动效
        mPaint.setColor(mProgressColor);
        canvas.save();
        // Clipping to the area below the thumb centre paints only the filled part of the track in
        // the progress colour, over the background.
        canvas.clipRect(new RectF(0, mThumbPointF.y, getWidth(), getHeight()));
        canvas.drawRect((getWidth()-mBarWidth)/2f,0,(getWidth()+mBarWidth)/2f,getHeight()-10,mPaint);
        canvas.restore();

        canvas.drawRoundRect((getWidth() - mThumbWidth) / 2f, mThumbPointF.y - mThumbHeight / 2f, (getWidth() + mThumbWidth) / 2f, mThumbPointF.y + mThumbHeight / 2f, dpToPx(getContext(), 1), dpToPx(getContext(), 1), mThumbPaint);

        //划条上划线
        mLinepaint.setColor(mThumbLineColor);
        // The y expression reduces to mThumbPointF.y, so the line crosses the middle of the thumb.
        canvas.drawLine((getWidth() - mThumbWidth) / 2f, mThumbPointF.y - mThumbHeight / 2f +mThumbHeight/2f,
                (getWidth() + mThumbWidth) / 2f, mThumbPointF.y - mThumbHeight / 2f +mThumbHeight/2f, mLinepaint);

    }

    public void setOnChangedListener(OnChangedListener l) {
        mListener = l;
    }

    /**
     * True from the first DOWN or MOVE until ACTION_UP or ACTION_CANCEL.
     */
    public boolean getDown() {
        return mDown;
    }

    /**
     * Maps a touch y to a step using the full height and fires the listener only on a real change.
     * Example: height 200, max 24 and y 100 give round(100 * 24 / 200) = 12, and with a 26 px
     * thumb the new y is 13 + 174 * 12 / 24 = 100.
     */
    private void trackTouch(float y) {
        int progress;
        // Touches above the thumb's highest centre pin progress to mMax, and touches below its
        // lowest centre pin it to 0.
        if (y < mThumbHeight / 2f) {
            progress = mMax;
        } else if (y > getHeight() - mThumbHeight / 2f) {
            progress = 0;
        } else {
            float len = getHeight() * 1.0f;
            progress = Math.round((len - y) * mMax / len);
        }
        if (progress != mProgress) {
            mProgress = progress;
            mThumbPointF.y = mThumbHeight / 2f + mBarTrack * (mMax - progress) / mMax;
            invalidate();
            mListener.onProgressChanged(this, true);
        }
    }

    public boolean onTouchEvent(MotionEvent motionevent) {
        if (isEnabled()) {
            float y = motionevent.getY();
            switch (motionevent.getAction()) {
                default:
                    break;
                case MotionEvent.ACTION_DOWN:
                    mDown = true;
                    mListener.onStartTrackingTouch(this);
                    trackTouch(y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Tracking also starts on MOVE when no DOWN was seen, so start and stop
                    // callbacks still come in pairs.
                    if (!mDown) {
                        mDown = true;
                        mListener.onStartTrackingTouch(this);
                    }
                    trackTouch(y);
                    getParent().requestDisallowInterceptTouchEvent(true); //防止父类的左右滑动，影响上下滑动
                    return true;
                case MotionEvent.ACTION_UP:
                    // UP records the final position before ending the drag, while CANCEL ends it
                    // without moving the thumb.
                    trackTouch(y);
                    mDown = false;
                    mListener.onStopTrackingTouch(this);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mDown = false;
                    mListener.onStopTrackingTouch(this);
                    break;
            }
            return true;
        } else {
            // When disabled, the view consumes nothing, so the event can go to other views.
            return false;
        }
    }

    public void setProgress(int p) {
        // Out-of-range values are clamped. Because the guard compares against the raw value, a
        // negative p while already at 0 still redraws and notifies. Before layout, getHeight() and
        // mBarTrack are 0, and onSizeChanged later recomputes y from mProgress.
        if (mProgress != p) {
            if (p < 0) {
                mProgress = 0;
                mThumbPointF.y = getHeight() - mThumbHeight / 2f;
            } else if (p > mMax) {
                mProgress = mMax;
                mThumbPointF.y = mThumbHeight / 2f;
            } else {
                mProgress = p;
                mThumbPointF.y = mThumbHeight / 2f + mBarTrack * (mMax - p) / mMax;
            }
            invalidate();
            mListener.onProgressChanged(this, false);
        }
    }

    public int getProgress() {
        return mProgress;
    }

    public void setMax(int m) {
        if (mMax == m) {
            return;
        }
        mMax = m;
        // Progress is only lowered to fit; a value already in range keeps its number, and its
        // thumb moves to the new proportion.
        if (mProgress > m) {
            mProgress = m;
        }
        mThumbPointF.y = mThumbHeight / 2f + mBarTrack * (mMax - mProgress) / mMax;
        invalidate();
        mListener.onProgressChanged(this, false);
    }

    public void setSelect(Boolean  bl) {
        isSelect = bl;
        // Changes only the progress and thumb-line colours, which onDraw reads on the redraw that
        // follows; the background and thumb keep their colours.
        if (bl) {
            mProgressColor = Color.parseColor("#3CC8F6");
            mThumbLineColor= Color.parseColor("#3CC8F6");
        } else {
            mProgressColor = Color.parseColor("#375069");
            mThumbLineColor=Color.YELLOW;
        }
        invalidate();
    }
}
