/*
 * Draws a vertical equaliser slider whose integer progress runs from 0 at the bottom to mMax at
 * the top, with the track below the thumb filled in the progress colour. The thumb centre
 * mThumbPointF.y is derived from progress, so it snaps to discrete steps. Touches go through
 * trackTouch, which turns y into a progress and only then into a thumb position. Positions are
 * only meaningful after onSizeChanged, because mBarTrack, the thumb's travel, is set there.
 * Changes notify an OnChangedListener whose byUser flag tells touch from setter calls, and
 * setSelect switches between two colour schemes.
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
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.valnera.carradioremote.R;

public class EQVerticalSeekBar extends View {
    private int mProgress, mMax, mBackgroundColor, mProgressColor, mThumbColor, mThumbLineColor;
    private float mThumbWidth, mThumbHeight, mBarWidth, mBarTrack;
    /**
     * mProgress 进度
     * mMax 最大进度
     * mBackgroundColor 背景默认颜色
     * mProgressColor 进度颜色
     * mThumbColor 滑块颜色
     * mThumbLineColor 滑块线颜色
     * mBarWidth 背景线宽
     * mThumbWidth 滑块线宽
     * mThumbHeight 滑块高度
     * mBarTrack 底部轨迹
     */
    private final PointF mThumbPointF = new PointF();

    public EQVerticalSeekBar(Context context) {
        this(context, null);
    }

    public EQVerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EQVerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources.Theme theme = context.getTheme();
        // Defaults when the layout leaves an attribute out: max 24, progress 20, a 20dp × 13dp
        // thumb and a 6dp bar.
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.CustomView, defStyleAttr, 0);
        try {
            mMax = typedArray.getInt(R.styleable.CustomView_max, 24);
            mProgress = typedArray.getInt(R.styleable.CustomView_progress, 20);
            mBackgroundColor = typedArray.getColor(R.styleable.CustomView_trackBackgroundColor, 0xFF375069);
            mProgressColor = typedArray.getColor(R.styleable.CustomView_trackProgressColor, 0xFF375069);
            mThumbColor = typedArray.getColor(R.styleable.CustomView_thumbColor, 0xFF233855);
            mThumbWidth = typedArray.getDimensionPixelSize(R.styleable.CustomView_thumbWidth, dpToPx(getContext(), 20));
            mThumbHeight = typedArray.getDimensionPixelSize(R.styleable.CustomView_thumbHeight, dpToPx(getContext(), 13));
            mBarWidth = typedArray.getDimensionPixelSize(R.styleable.CustomView_barWidth, dpToPx(getContext(), 6));
            //默认未选中
            mThumbLineColor = Color.YELLOW;
        } finally {
            typedArray.recycle();
        }
        // mPaint and mThumbPaint already exist here: field initializers run before the constructor
        // body even though they are declared below it.
        mPaint.setColor(mBackgroundColor);
        mThumbPaint.setColor(mThumbColor);
        mLinepaint = new Paint();
        mLinepaint.setColor(mThumbLineColor);
        mLinepaint.setStrokeWidth(dpToPx(getContext(), 2));
        mLinepaint.setStyle(Paint.Style.FILL);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //计算控件高宽
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes as they are, so wrap_content ends up as large as the parent allows.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //初始化底部轨迹，进度条所在位置
        mBarTrack = getHeight() - mThumbHeight;
        // The thumb centre travels from thumbHeight/2 at the top to height − thumbHeight/2 at the
        // bottom; height 400 and a 39 px thumb give a travel of 361, and progress 20 of 24 puts
        // the centre at 361 × 4 / 24 + 19.5 ≈ 79.7.
        mThumbPointF.y = (mBarTrack * (mMax - mProgress) / mMax) + (mThumbHeight / 2);
    }

    /**
     * 画笔，线,滑块画笔
     */
    private final Paint mPaint = new Paint(), mThumbPaint = new Paint();
    private final Paint mLinepaint;


    @Override
    protected void onDraw(Canvas canvas) {
        //画进度前
        mPaint.setColor(mBackgroundColor);
        // Draws the top round cap and the full track in the background colour, then a bottom cap
        // in the progress colour 10 px above the bottom edge.
        canvas.drawCircle(getWidth() / 2f, mBarWidth / 2, mBarWidth / 2,
                mPaint);
        canvas.drawRect((getWidth() - mBarWidth) / 2f, mBarWidth / 2,
                (getWidth() + mBarWidth) / 2f, getHeight() - 10, mPaint);
        mPaint.setColor(mProgressColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() - 10,
                mBarWidth / 2, mPaint);
        //画进度
        mPaint.setColor(mProgressColor);
        // The clip keeps only the part below the thumb centre, so repainting the whole track in
        // the progress colour fills from the bottom up to the thumb; restore removes the clip
        // before the thumb line is drawn.
        canvas.save();
        canvas.clipRect(new RectF(0, mThumbPointF.y, getWidth(), getHeight()));
        canvas.drawRect((getWidth() - mBarWidth) / 2f, 0, (getWidth() + mBarWidth) / 2f,
                getHeight() - 10, mPaint);
        canvas.restore();
        /**
         * 画滑块线
         */
        mLinepaint.setColor(mThumbLineColor);
        // The half-height terms cancel, so the thumb is one line of thumb width across its centre;
        // mThumbHeight only shapes the travel.
        canvas.drawLine((getWidth() - mThumbWidth) / 2f, mThumbPointF.y - mThumbHeight / 2 + mThumbHeight / 2,
                (getWidth() + mThumbWidth) / 2f, mThumbPointF.y - mThumbHeight / 2 + mThumbHeight / 2,
                mLinepaint);
    }


    /**
     * True between a down (or the first move) and the up or cancel; getDown exposes it.
     */
    private boolean mDown = false;

    /**
     * No-op default so touch and setter paths can notify without a null check.
     */
    private OnChangedListener mListener = new OnChangedListener() {
        @Override
        public void onStartTrackingTouch(EQVerticalSeekBar self) {
        }

        @Override
        public void onStopTrackingTouch(EQVerticalSeekBar self) {
        }

        @Override
        public void onProgressChanged(EQVerticalSeekBar self, boolean byUser) {

        }
    };

    public interface OnChangedListener {

        /**
         * 用户开始调节进度(此时会触发onStartTrackingTouch回调)
         */
        void onStartTrackingTouch(EQVerticalSeekBar self);

        /**
         * 用户结束调节进度(此时会触发onStopTrackingTouch回调)
         */
        void onStopTrackingTouch(EQVerticalSeekBar self);

        /**
         * 进度发生改变
         *
         * @param byUser 是否是用户触发
         */
        void onProgressChanged(EQVerticalSeekBar self, boolean byUser);


    }

    public void setOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    public boolean getDown() {
        return this.mDown;
    }

    /**
     * Within half a thumb of either end the progress snaps to mMax or 0; otherwise it is the
     * rounded share of the full height above y, so height 400, max 24 and y = 200 give 12. The
     * thumb is then placed from that progress, at 361 × 12 / 24 + 19.5 = 200 with a 39 px thumb,
     * and only real changes redraw and notify.
     */
    private void trackTouch(float y) {
        int progress;
        if (y < mThumbHeight / 2f) {
            progress = mMax;
        } else if (y > getHeight() - mThumbHeight / 2f) {
            progress = 0;
        } else {
            float h = getHeight() * 1f;
            progress = Math.round((h - y) * mMax / h);
        }
        if (progress != mProgress) {
            mProgress = progress;
            mThumbPointF.y = (mBarTrack * (mMax - mProgress) / mMax) + (mThumbHeight / 2);
            invalidate();
            mListener.onProgressChanged(this, true);
        }
    }

    //是否处于选中状态
    private boolean isSelect = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled bars fall back to the default View handling instead of tracking.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDown = true;
                mListener.onStartTrackingTouch(this);
                trackTouch(y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives without a down opens the tracking session so the start and
                // stop callbacks stay balanced.
                if (!mDown) {
                    mDown = true;
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(y);
                break;
            case MotionEvent.ACTION_UP:
                // Up applies the final position before stopping; cancel only stops.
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
    }

    /**
     * Out-of-range input is clamped to 0 or mMax with the thumb at the matching end; the listener
     * gets byUser false whenever p differs from the stored progress, even when clamping leaves the
     * progress unchanged.
     */
    public void setProgress(int p) {
        if (mProgress != p) {
            if (p < 0) {
                mProgress = 0;
                mThumbPointF.y = getHeight() - mThumbHeight / 2;
            } else if (p > mMax) {
                mProgress = mMax;
                mThumbPointF.y = mThumbHeight / 2;
            } else {
                mProgress = p;
                mThumbPointF.y = (mBarTrack * (mMax - mProgress) / mMax) + (mThumbHeight / 2);
            }
            invalidate();
            mListener.onProgressChanged(this, false);
        }
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * A new maximum below the current progress pulls the progress down to it. The thumb is
     * recomputed either way, since the same progress sits higher under a smaller maximum: 12 of 24
     * is mid-track, 12 of 12 is the top.
     */
    public void setMax(int max) {
        if (mMax == max) {
            return;
        }
        mMax = max;
        if (mProgress > mMax) {
            mProgress = max;
        }
        mThumbPointF.y = (mBarTrack * (mMax - mProgress) / mMax) + (mThumbHeight / 2);
        invalidate();
        mListener.onProgressChanged(this, false);
    }

    /**
     * 设置是否选中
     */
    public void setSelect(Boolean isSelect) {
        // When selected, the fill and the thumb line share one highlight colour; unselecting sets
        // the fill to the constructor's fallback colour and the line to yellow, replacing any
        // trackProgressColor from the layout.
        this.isSelect = isSelect;
        if (isSelect) {
            mProgressColor = Color.parseColor("#3CC8F6");
            mThumbLineColor = Color.parseColor("#3CC8F6");
        } else {
            mProgressColor = Color.parseColor("#375069");
            mThumbLineColor = Color.YELLOW;
        }
        invalidate();
    }

    /**
     * Scales by densityDpi / 160 and rounds; 20dp at 480 dpi gives 60 px.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
}
