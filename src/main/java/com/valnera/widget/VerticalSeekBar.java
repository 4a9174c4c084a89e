package com.valnera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar turned upright: progress 0 at the bottom and max at the top. The bar is laid out and drawn by
 * SeekBar with width and height swapped; touches are handled here, so the listener gets
 * onStartTrackingTouch on touch down, onProgressChanged while dragging, and onStopTrackingTouch on
 * release and on cancel.
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener mListener;
    private boolean mTracking;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // SeekBar's x axis runs from the bottom to the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // SeekBar places the thumb by its own width; lay it out again along the height.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = true;
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent (the EQ list scrolls sideways) from taking the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    trackTouch(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        trackTouch(event);
                    }
                    mTracking = false;
                    setPressed(false);
                    if (mListener != null) {
                        mListener.onStopTrackingTouch(this);
                    }
                }
                break;
        }
        return true;
    }

    /** Bottom inset is SeekBar's left padding, top inset its right padding, as drawn. */
    private void trackTouch(MotionEvent event) {
        int available = getHeight() - getPaddingLeft() - getPaddingRight();
        if (available <= 0) {
            return;
        }
        float scale = (getHeight() - getPaddingLeft() - event.getY()) / available;
        scale = Math.max(0f, Math.min(1f, scale));
        setProgress(Math.round(scale * getMax()));
    }
}
