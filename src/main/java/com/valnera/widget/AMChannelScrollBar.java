/*
 * Draws a horizontal tuning scale for values 522 to 1620 with a bitmap pointer that can be
 * dragged, and reports changes to an OnChangeListener. onSizeChanged works out the pixel limits of
 * the scale and the pointer position from the view width. Touches pass through checkX, which
 * clamps x, converts it to a channel, notifies the listener and redraws. setChannel converts in
 * the other direction. Channel and pointer stay in step through the linear map channel =
 * x*1540/width + 302.
 */
package com.valnera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnera.carradioremote.R;

public class AMChannelScrollBar extends View {
    private final Paint mPaint, mTextPaint;
    private int mHeight;
    private Bitmap mFmIndicator;
    /**
     * mPointer is the pixel x of the indicator's center. mScaleMin and mScaleMax are the pixel
     * limits for dragging, and onSizeChanged sets them.
     */
    private float mPointer = 0, mScaleMin = 0, mScaleMax = 0;
    private final float mMin = 522;
    private final float mMax = 1620;
    /**
     * Starts at 742. After that, only checkX and setChannel change it, and both keep it within
     * mMin..mMax.
     */
    private float mChannel = 742;
    private final float mBaseLine;
    /**
     * Labels for the six major ticks, from left to right. setChannelRange rewrites them.
     */
    private final String[] mScaleText = {"522","741","961","1180","1400","1620"};
    /**
     * Records whether a gesture is being tracked, so that a move without a preceding down still
     * starts tracking.
     */
    private boolean mDown = false;

    /**
     * A do-nothing default, so callbacks can fire before any listener is set.
     */
    private OnChangeListener mListener = new OnChangeListener() {
        @Override
        public void onChanged(AMChannelScrollBar seekBar, boolean fromUser) {}

        @Override
        public void onStartTrackingTouch(AMChannelScrollBar seekBar) {}

        @Override
        public void onStopTrackingTouch(AMChannelScrollBar seekBar) {}
    };

    public AMChannelScrollBar(Context context) {
        this(context, null);
    }

    public AMChannelScrollBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AMChannelScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
        try {
            // Falls back to the bundled thumb image. The decoded bitmap fixes the view height at
            // 1.5 times the bitmap's height.
            int fmIndicator = array.getResourceId(R.styleable.CustomView_rotate_bitmap,R.mipmap.icon_fm_bar_thum);
            this.mFmIndicator = BitmapFactory.decodeResource(getResources(), fmIndicator);
            mHeight = (int) (mFmIndicator.getHeight() * 1.5);
        } finally {
            array.recycle();
        }

        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#8F8F8F"));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(35);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(0xffffffff);

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        mBaseLine = fontMetrics.bottom - fontMetrics.top + fontMetrics.leading
                - Math.abs((fontMetrics.descent + fontMetrics.ascent) / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The height comes from the measure spec only when no bitmap was decoded.
        if(mFmIndicator == null){
            mHeight =  MeasureSpec.getSize(heightMeasureSpec);
        }

        setMeasuredDimension(w, mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Alpha runs from transparent at both edges to opaque at the center, with evenly spaced
        // stops. mPaint draws the ticks, so they fade toward both ends.
        int[] colors = new int[]{0x00FFFFFF, 0x80FFFFFF, 0xFFFFFFFF, 0x80FFFFFF, 0x00FFFFFF};
        LinearGradient shader = new LinearGradient(
                0, 0, getWidth(), 0,
                colors, null, Shader.TileMode.MIRROR);

        mPaint.setShader(shader);

        // Uses integer division. For example, width 700 gives limits 100 and 600, the first and
        // last major ticks. The pointer is recomputed just below because the width is 0 before
        // layout. For channel 522 it lands at 220*700/1540 = 100.
        mScaleMin = getWidth()/7;
        mScaleMax = getWidth()*6/7;
        // map the channel onto the horizontal pointer position
        mPointer = (mChannel-302)*getWidth()/1540f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        // Divides the width into 70 slots of width/70. Only slots 10 to 60 are drawn, which gives
        // 51 ticks from width/7 to 6*width/7. Every tenth tick is a major tick with label
        // mScaleText[i/10-1], using indices 0 to 5.
        int scaleCount = 70;
        float space = getWidth() * 10f / 700f;
        for (int i = 0; i < scaleCount; i++) {
            if (i < 10 || i > 60) {
                continue;
            }
            if (i % 10 == 0) {
                if (i != 0) {
                    // Each label is centered on its tick, with its baseline at the bottom of the
                    // view.
                    canvas.drawText(mScaleText[i / 10 - 1], i * space, height, mTextPaint);
                }
                // mHeight/2 uses integer division. Major ticks hang from the top to 0.34 of half
                // the height, and minor ticks fill only the lower half of that span.
                canvas.drawLine(i * space, 0, i * space, mHeight / 2 * 0.34f, mPaint);
            } else {
                canvas.drawLine(i * space, mHeight / 2 * 0.34f / 2, i * space, mHeight / 2 * 0.34f, mPaint);
            }
        }

        if (mFmIndicator != null) {
            android.graphics.Rect src = new android.graphics.Rect(0, 0, mFmIndicator.getWidth(), mFmIndicator.getHeight());
            // Centers the bitmap horizontally on mPointer, with its top edge at 0.
            RectF dst = new RectF(mPointer - mFmIndicator.getWidth() / 2, 0, mPointer + mFmIndicator.getWidth() / 2, mFmIndicator.getHeight());
            canvas.drawBitmap(mFmIndicator, src, dst, mPaint);
        }
    }

    /**
     * Clamps x to the scale and pins the channel to mMin or mMax at either end. Otherwise it
     * inverts the map: with width 700, x 350 gives 350*1540/700+302 = 1072. Every call reports
     * fromUser true, even when the value is unchanged, and then redraws.
     */
    private void checkX(float x) {
        if (x >= mScaleMax) {
            mPointer = mScaleMax;
            mChannel = mMax;
            mListener.onChanged(this, true);
        } else if (x <= mScaleMin) {
            mPointer = mScaleMin;
            mChannel = mMin;
            mListener.onChanged(this, true);
        } else if (x > mScaleMin && x < mScaleMax) {
            mPointer = x;
            mChannel = x*1540/getWidth()+302;
            mListener.onChanged(this, true);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true whether or not the view is enabled, so the view keeps receiving the
        // gesture. When disabled, touches are consumed without moving the pointer.
        super.onTouchEvent(event);
        if (isEnabled()) {
            float x = event.getX();
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    mDown = true;
                    mListener.onStartTrackingTouch(this);
                    checkX(x);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // A move with no preceding down starts tracking here.
                    if(!mDown) {
                        mListener.onStartTrackingTouch(this);
                        checkX(x);
                        mDown = true;
                    } else {
                        checkX(x);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Reports a stop on every up or cancel, even if no tracking had started.
                    mDown = false;
                    mListener.onStopTrackingTouch(this);
                    break;
                }
            }
        }
        return true;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    public float getChannel() {
        return mChannel;
    }

    public void setChannel(float channel) {
        // Silently ignores values that are out of range or unchanged. Accepted values notify the
        // listener with fromUser false.
        if (!(channel >= mMin && channel <= mMax) || mChannel == channel) {
            return;
        }
        mChannel = channel;
        // Before layout the width is 0, so the pointer sits at 0 until onSizeChanged recomputes it
        // from mChannel.
        mPointer = (channel-302)*getWidth()/1540f;
        mListener.onChanged(this, false);
        invalidate();
    }

    /**
     * Only relabels the scale: the mapping and limits stay at 522..1620, and nothing is redrawn
     * here. The step uses integer division: (1620-522)/5 = 219 gives 522, 741, 960, 1179, 1398,
     * 1620.
     */
    public void setChannelRange(int max,int min){
        int space =(max-min)/5;
        mScaleText[0] = String.valueOf(min);
        mScaleText[1] = String.valueOf(min+space);
        mScaleText[2] = String.valueOf(min+2*space);
        mScaleText[3] = String.valueOf(min+3*space);
        mScaleText[4] = String.valueOf(min+4*space);
        mScaleText[5] = String.valueOf(max);
    }

    public interface OnChangeListener {
        void onChanged(AMChannelScrollBar seekBar, boolean fromUser);

        void onStartTrackingTouch(AMChannelScrollBar seekBar);

        void onStopTrackingTouch(AMChannelScrollBar seekBar);
    }
}
