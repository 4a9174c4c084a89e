/*
 * Draws a circular seek bar: a 288-degree ring open at the bottom, a colored sweep showing
 * progress out of mMax, and 31 notches that split the ring into 32 segments. onMeasure forces the
 * view square. onSizeChanged derives the band width and the sweep from mSide and mCenterRadius,
 * and onDraw strokes the band over radii mCenterRadius to mCenterRadius+2*mBarWidth. Touches go
 * through checkXY, which accepts only points in that band and turns calculateAngle's result into
 * sweep and progress. Its return value tells onTouchEvent whether to keep tracking. The setters
 * change progress or max directly and notify with fromUser false.
 */
package com.valnera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnera.carradioremote.R;

public class ArcSeekBar extends View {
    private final Paint mBarPaint, mProgressPaint, mScalePaint;
    private float mCenterRadius;
    private float mWidth, mHeight, mSide, mBarWidth;
    /**
     * mMax and mProgress default to 64 and 0. The sweep is progress*288/max.
     */
    private int mMax;
    private int mProgress;
    /**
     * The drawn sweep in degrees. After a drag it holds the finger's exact angle, while mProgress
     * is truncated to an int.
     */
    private float mSweepAngle = 0;
    private boolean mDown = false;

    private OnChangeListener mListener = new OnChangeListener() {
        @Override
        public void onChanged(ArcSeekBar seekBar, boolean fromUser) {}

        @Override
        public void onStartTrackingTouch(ArcSeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(ArcSeekBar seekBar) {}
    };

    public ArcSeekBar(Context context) {
        this(context, null);
    }

    public ArcSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int color;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
        try {
            mMax = array.getInt(R.styleable.CustomView_max, 64);
            mProgress = array.getInt(R.styleable.CustomView_progress, 0);
            mCenterRadius = array.getDimensionPixelSize(R.styleable.CustomView_centerRadius, 100);
            color = array.getColor(R.styleable.CustomView_progressColor, 0xFF3A5EAE);
        } finally {
            array.recycle();
        }

        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setStyle(android.graphics.Paint.Style.STROKE);
        mBarPaint.setColor(0xFFFFFFFF);

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(android.graphics.Paint.Style.STROKE);
        mProgressPaint.setColor(color);

        mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN with a source alpha of 0 clears the destination wherever this paint strokes, so
        // the notches erase pixels from the ring.
        mScalePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mScalePaint.setDither(true);
        mScalePaint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
        mScalePaint.setAlpha(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // For example, a 400x600 spec yields a 400x400 view.
        mSide = Math.min(widthSize, heightSize);
        setMeasuredDimension((int) mSide, (int) mSide);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = w;
        mHeight = h;
        // Four bar widths fill the space between the center radius and the edge. For example, side
        // 400 and radius 100 give a bar width of 25.
        mBarWidth = (mSide / 2 - mCenterRadius) / 4;
        mSweepAngle = mProgress * 288f / mMax;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBarPaint.setStrokeWidth(2 * mBarWidth);
        // The oval is inset 3 bar widths and the stroke is 2 bar widths wide, so the stroke spans
        // radii side/2-4*bw = mCenterRadius to mCenterRadius+2*bw. That is the same band checkXY
        // accepts. With the numbers above, the oval radius is 125 and the stroke covers radii 100
        // to 150.
        RectF ovalRect = new RectF((mWidth - mSide) / 2 + 3 * mBarWidth, (mHeight - mSide) / 2 + 3 * mBarWidth,
                (mWidth + mSide) / 2 - 3 * mBarWidth, (mHeight + mSide) / 2 - 3 * mBarWidth);
        // Canvas angles run clockwise from 3 o'clock. 126 lies 36 degrees past straight down and
        // the end lies at 54, which leaves a 72-degree opening at the bottom.
        canvas.drawArc(ovalRect, 126, 288, false, mBarPaint);

        mProgressPaint.setStrokeWidth(2 * mBarWidth);
        canvas.drawArc(ovalRect, 126, mSweepAngle, false, mProgressPaint);

        // cut thin gaps into the arc every 9 degrees
        int scaleCount = 32;
        for (int i = 1; i < scaleCount; i++) {
            mScalePaint.setStrokeWidth(2 * mBarWidth);
            // Each notch is 0.5 degrees wide and centered on 126+9i for i from 1 to 31, marking
            // the borders of the 9-degree segments.
            canvas.drawArc(ovalRect, 126f + 9 * i - 0.5f + 0.25f, 0.5f, false, mScalePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        boolean res;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A down in the bottom opening still sets progress to 0 or mMax through checkXY,
                // but here it gives no callback, redraw or tracking.
                res = checkXY(x, y);
                if(res) {
                    mDown = true;
                    mListener.onStartTrackingTouch(this);
                    mListener.onChanged(this, true);
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                res = checkXY(x, y);
                if (res) {
                    if(mDown) {
                        mListener.onChanged(this, true);
                    } else {
                        mDown = true;
                        mListener.onStartTrackingTouch(this);
                        mListener.onChanged(this, true);
                    }
                    invalidate();
                } else if (mDown) {
                    // Leaving the band, or the valid angles, during a move ends tracking once; a
                    // clamp into the opening is drawn and reported first.
                    mDown = false;
                    invalidate();
                    mListener.onChanged(this, true);
                    mListener.onStopTrackingTouch(this);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Reports a stop only while tracking, so each start gets one stop.
                if(mDown){
                    mDown = false;
                    mListener.onStopTrackingTouch(this);
                }
                break;
            }
        }
        return true;
    }

    private boolean checkXY(float x, float y) {
        float dx = x - mWidth / 2;
        float dy = y - mHeight / 2;
        float r = dx * dx + dy * dy;
        // Compares squared distances, so no square root is needed. With radius 100 and bar width
        // 25, distances from 100 to 150 pass.
        if (r < mCenterRadius * mCenterRadius || r > (mCenterRadius + 2 * mBarWidth) * (mCenterRadius + 2 * mBarWidth)) {
            return false;
        }
        float angle = calculateAngle(x, y);
        // Angles in the opening pin progress to 0 below 36 or to mMax above 324, and return false
        // so the caller stops tracking. Inside the arc, a touch straight above the center gives
        // 180, a sweep of 144 and progress 144*64/288 = 32.
        if (angle < 36) {
            mSweepAngle = 0;
            mProgress = 0;
        } else if (angle > 324) {
            mSweepAngle = 288;
            mProgress = mMax;
        } else {
            mSweepAngle = angle - 36;
            mProgress = (int) (mSweepAngle * mMax / 288);
            return true;
        }
        return false;
    }

    /**
     * Returns degrees clockwise on screen from straight down: left of center is about 90, above
     * about 180 and right about 270. The arc starts at 36.
     */
    private float calculateAngle(float x, float y) {
        float dx = x - mWidth / 2;
        float dy = y - mHeight / 2;
        double angle;
        // atan2(dx, dy) measures from the downward y axis. Negating it on the left and subtracting
        // it from 360 on the right makes the result run from 0 to 360.
        if (dx < 0) {
            angle = -Math.atan2(dx, dy) / Math.PI * 180;
        } else if (dx > 0) {
            angle = 360 - Math.atan2(dx, dy) / Math.PI * 180;
        } else if (dy < 0) {
            angle = 180;
        } else {
            angle = 0;
        }
        return (float) angle;
    }

    /**
     * Uses mSide from the last measure. The sweep is left unchanged.
     */
    public void setCenterRadius(float radius) {
        mCenterRadius = radius;
        mBarWidth = (mSide / 2 - mCenterRadius) / 4;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Progress is not clamped to 0..mMax here. The sweep is rederived and the listener is told
     * fromUser false.
     */
    public void setProgress(int progress) {
        if(mProgress == progress) {
            return;
        }
        mProgress = progress;
        mSweepAngle = mProgress * 288f / mMax;
        invalidate();
        mListener.onChanged(this, false);
    }

    public void setMax(int max){
        if(mMax == max) {
            return;
        }
        mMax = max;
        // Keeps the sweep at or below 288 when the maximum shrinks. For example, progress 50 with
        // a new max of 40 becomes 40, which draws the full arc.
        if (mProgress > mMax) {
            mProgress = mMax;
        }
        mSweepAngle = mProgress * 288f / mMax;
        invalidate();
        mListener.onChanged(this, false);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    public interface OnChangeListener {
        void onChanged(ArcSeekBar seekBar, boolean fromUser);
        void onStartTrackingTouch(ArcSeekBar seekBar);
        void onStopTrackingTouch(ArcSeekBar seekBar);
    }
}
