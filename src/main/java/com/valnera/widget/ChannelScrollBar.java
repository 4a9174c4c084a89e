/*
 * Draws a horizontal FM tuning scale from 87.5 to 108.0 with a draggable indicator bitmap and
 * keeps the chosen frequency in mChannel. The width is split into seven equal spans of 4.1 (28.7
 * in total), so pixel x maps to 83.4 + 28.7·x/width and the scale ends fall at one seventh and six
 * sevenths of the width. onSizeChanged sets those ends and places the pointer from the current
 * channel. Touches pass through checkX, which clamps, converts and notifies the listener, while
 * setChannel maps a frequency to a pixel position and reports a non-user change.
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

public class ChannelScrollBar extends View {

    /**
     * 调节的最小值
     */
    private final float mMin = 87.5f;
    /**
     * Indicator centre x in pixels, kept in step with mChannel by checkX, setChannel and
     * onSizeChanged.
     */
    private float mPointer = 0;
    private final float mBaseLine;
    private final Paint mPaint;
    private final Paint mTextPaint;
    private final float mMax = 108;
    private float mScaleMin = 0, mScaleMax = 0;
    private float mChannel = 97.75f;
    private final String[] mScaleText = {"87.5", "91.6", "95.7", "99.8", "103.9", "108.0"};
    /**
     * 自定义滑块
     * {@link #mHeight} 控件高度，为滑块图片高度的1.5倍
     * {@link #mFmIndicator}  滑块图片
     */
    private Bitmap mFmIndicator;
    private int mHeight;
    /**
     * True while a drag is in progress, so a move that arrives without a down still starts
     * tracking.
     */
    private boolean mDown = false;

    public ChannelScrollBar(Context context) {
        this(context, null);
    }

    public ChannelScrollBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ChannelScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomView);
        try {
            // Falls back to the built-in thumb image when the layout gives no rotate_bitmap
            // attribute.
            int resourceId = typedArray.getResourceId(R.styleable.CustomView_rotate_bitmap, zddz.carradioremote.R.mipmap.icon_fm_bar_thum);
            mFmIndicator = BitmapFactory.decodeResource(getResources(), resourceId);
            mHeight = (int) (mFmIndicator.getHeight() * 1.5);
        } finally {
            typedArray.recycle();
        }
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#8F8F8F"));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(35);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        mBaseLine = metrics.bottom - metrics.top + metrics.leading - Math.abs(metrics.descent + metrics.ascent) / 2;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width follows the parent's spec; height is the fixed thumb-based value and ignores the
        // spec unless no bitmap was loaded.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (mFmIndicator == null) {
            mHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, mHeight);
    }


    /**
     * 当view发生改变时，调用此函数
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        /**
         * 左右各空出一格 刻度最小值 初始指针位置 刻度最大值
         */
        int colors[] = {0x00FFFFFF, 0x80FFFFFF, 0xFFFFFFFF, 0x80FFFFFF, 0x00FFFFFF};
        Shader shader = new LinearGradient(0, 0, getWidth(), 0, colors,
                null, Shader.TileMode.MIRROR);// 建立扫描器
        // Scale ends sit one span in from each side; width 700 gives 100 and 600. Recomputing
        // mPointer here positions a channel set before layout, when getWidth() was still 0.
        mScaleMin = getWidth() / 7;
        mScaleMax = (getWidth() * 6) / 7;
        // Width 700 and the default 97.75 give (14.35 × 700) / 28.7 = 350, the centre.
        mPointer = ((mChannel - 83.4f) * getWidth()) / 28.7f;
    }


    /**
     * view重绘函数
     */

    @Override
    protected void onDraw(Canvas canvas) {
        Paint maxminPaint = new Paint();
        maxminPaint.setColor(0xFF000000);
        // m is one tenth of a span (width / 70); ticks are drawn only for i from 10 to 60, giving
        // 50 minor steps of 0.41 each between the two ends and a labelled major tick every 10
        // steps.
        float m = 10 * getWidth() / 700f;
        for (int i = 0; i < 70; i++) {
            if (i >= 10 && i <= 60) {
                // 左右空一格
                if (i % 10 == 0) {
                    // i / 10 - 1 maps i = 10..60 onto the six labels, drawn centred on the tick
                    // with their baseline on the bottom edge.
                    if (i != 0)
                        canvas.drawText(mScaleText[i / 10 - 1], i * m, getHeight(),
                                mTextPaint);
                    // Major ticks run from the top to about 17% of the view height (integer half
                    // height times 0.34); minor ticks start halfway down that length.
                    canvas.drawLine(i * m, 0, i * m, mHeight / 2 * 0.34f, mPaint);
                } else {
                    canvas.drawLine(i * m, mHeight / 2 * 0.34f / 2, i * m,
                            mHeight / 2 * 0.34f, mPaint);
                }
            }
        }

        if (mFmIndicator != null) {
            Rect src = new Rect(0, 0, mFmIndicator.getWidth(),
                    mFmIndicator.getHeight());
            // The indicator keeps its natural size, centred on mPointer and aligned to the top.
            RectF dst = new RectF(mPointer - mFmIndicator.getWidth() / 2, 0,
                    mPointer + mFmIndicator.getWidth() / 2,
                    mFmIndicator.getHeight());
            canvas.drawBitmap(mFmIndicator, src, dst, mPaint);
        }
    }

    /**
     * Touches at or past an end snap to exactly 87.5 or 108; inside, x = 350 on width 700 gives
     * 83.4 + 10045 / 700 = 97.75. The listener hears of a user change without any comparison to
     * the previous value.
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
            mChannel = 83.4f + ((x * 28.7f) / getWidth());
            mListener.onChanged(this, true);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // A disabled bar still consumes touches but ignores them.
        if (!isEnabled()) {
            return true;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDown = true;
                mListener.onStartTrackingTouch(this);
                checkX(x);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no preceding down starts tracking first, so start and stop callbacks
                // stay paired.
                if (!mDown) {
                    mListener.onStartTrackingTouch(this);
                    checkX(x);
                    mDown = true;
                } else {
                    checkX(x);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // Lifting does not apply the up position; the last move already set it.
            case MotionEvent.ACTION_UP:
                mDown = false;
                mListener.onStopTrackingTouch(this);
                break;
        }

        return true;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    /**
     * No-op default so the touch and setter paths can call the listener without a null check.
     */
    private OnChangeListener mListener = new OnChangeListener() {
        @Override
        public void onStartTrackingTouch(ChannelScrollBar self) {

        }

        @Override
        public void onStopTrackingTouch(ChannelScrollBar self) {

        }

        @Override
        public void onChanged(ChannelScrollBar self, boolean byUser) {

        }
    };

    public interface OnChangeListener {

        /**
         * 用户开始调节进度(此时会触发onStartTrackingTouch回调)
         */
        void onStartTrackingTouch(ChannelScrollBar self);

        /**
         * 用户结束调节进度(此时会触发onStopTrackingTouch回调)
         */
        void onStopTrackingTouch(ChannelScrollBar self);

        /**
         * 当前频道
         *
         * @param byUser 是否是用户触发
         */
        void onChanged(ChannelScrollBar self, boolean byUser);


    }


    public float getChannel() {
        return mChannel;
    }

    public void setChannel(float chanel) {
        // Values outside 87.5–108 or equal to the current one are ignored, with no redraw or
        // callback; accepted values notify with byUser false.
        if (chanel >= mMin && chanel <= mMax && mChannel != chanel) {
            mChannel = chanel;
            mPointer = ((mChannel - 83.4f) * getWidth()) / 28.7f;
            mListener.onChanged(this, false);
            invalidate();
        }
    }

}
