/*
 * Draws a grid of colored blocks like an equalizer display, with mColumn columns and mRow rows
 * whose sizes are worked out in onSizeChanged from the view size and the gaps. The constructor
 * reads counts, color and gaps from the CustomView style attributes, and onDraw uses the block
 * sizes set in onSizeChanged, so drawing relies on a size pass having run first. start() sets
 * isAnimator and runs a repeating animator whose repeat callback asks for a delayed redraw; in
 * that mode each column gets a random height on every draw. stop() cancels the animator and clears
 * the flag, so later draws show full columns again.
 */
package com.valnera.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valnera.carradioremote.R;

import java.util.Random;

/**
 * 频率显示
 */
public class FrequencyView extends View {

    //行
    private int mRow;
    //列
    private int mColumn;
    //块的颜色
    private int mBlockColor;
    //块的大小
    private float mBlockHeight,mBlockWidth;
    //块和块之间间隔
    private float mIntervalWidth;
    private float mIntervalHeight;
    //宽高
    private int mWidth,mHeight;
    //画笔
    private Paint mBlockPaint;

    /**
     * Created anew by each start() that passes the isAnimator check; stop() cancels it.
     */
    private ValueAnimator mValueAnimator;

    /**
     * True between start() and stop(); onDraw reads it to choose random or full columns, and both
     * methods use it to ignore repeated calls.
     */
    private boolean isAnimator = false;

    public FrequencyView(Context context) {
        this(context, null);
    }

    public FrequencyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrequencyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CustomView,
                defStyleAttr, 0);
        try {

            //获取自定义属性
            mRow = a.getInteger(R.styleable.CustomView_row,10);
            // Defaults when the attributes are absent: 10 rows, 15 columns, an opaque blue, and
            // gaps of 8 and 4 px.
            mColumn = a.getInteger(R.styleable.CustomView_column,15);
            mBlockColor = a.getColor(R.styleable.CustomView_blockColor,0xff1fb0ff);
            mIntervalWidth = a.getDimension(R.styleable.CustomView_intervalWidth,8);
            mIntervalHeight = a.getDimension(R.styleable.CustomView_intervalHeight,4);

        } finally {
            a.recycle();
        }

        mBlockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBlockPaint.setColor(mBlockColor);
        mBlockPaint.setStyle(Paint.Style.FILL);

        setLayerType(View.LAYER_TYPE_SOFTWARE,null);


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
        mWidth = w;
        mHeight = h;
        // Each block gets its share after one gap per column is taken out; e.g. width 600, 15
        // columns, gap 8: (600 - 120) / 15 = 32 px. Likewise height 300, 10 rows, gap 4 gives (300
        // - 40) / 10 = 26 px blocks.
        mBlockWidth = (mWidth - mIntervalWidth*mColumn) / mColumn;
        mBlockHeight = (mHeight - mIntervalHeight*mRow) / mRow;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are used whatever their mode, so the view takes all the space its parent
        // offers.
        widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
        heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);
    }

    private void drawRectangle(float left, float top, float right, float bottom, Paint paint){
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        for(int i=0 ; i<mColumn ; i++){
            // Half a gap on each side of each column: with 32 px blocks and 8 px gaps, column 0
            // spans 4 to 36 and column 1 spans 44 to 76.
            float left = (mIntervalWidth+mBlockWidth)*i+mIntervalWidth/2;
            float right = left + mBlockWidth;
            if(isAnimator){
                // Random top index in 2..9, so 3 to 10 blocks are stacked from the bottom; the
                // value is drawn per column on every frame, so heights change on each redraw.
                int row = new Random().nextInt(8)+2;
                for(int j=row ; j>=0 ; j--){
                    // j = 0 is the bottom block, whose bottom edge is at mHeight; each step up
                    // moves one block plus one gap.
                    float bottom = mHeight-(mBlockHeight+mIntervalHeight)*j;
                    float top = bottom - mBlockHeight;
                    canvas.drawRect(left,top,right,bottom,mBlockPaint);
                }
            }else{
                // The loop runs mRow + 1 times; for j = mRow the sizes from onSizeChanged give a
                // bottom edge of mHeight - (mBlockHeight + mIntervalHeight) * mRow = 0, so mRow
                // blocks fall inside the view.
                for(int j=mRow ; j>=0 ; j--){
                    float bottom = mHeight-(mBlockHeight+mIntervalHeight)*j;
                    float top = bottom - mBlockHeight;
                    canvas.drawRect(left,top,right,bottom,mBlockPaint);
                }
            }
        }
    }

    public int getRow() {
        return mRow;
    }

    public void setRow(int mRow) {
        this.mRow = mRow;
        invalidate();
    }

    public int getColumn() {
        return mColumn;
    }

    public void setColumn(int mColumn) {
        this.mColumn = mColumn;
        invalidate();
    }

    public void start() {
        if(isAnimator){
            return;
        }
        // A 0 to 1 animator of 500 ms with a linear interpolator that repeats forever; its values
        // are never read, it serves only as a timer.
        mValueAnimator = ObjectAnimator.ofInt(0,1);
        mValueAnimator.setDuration(500);
        mValueAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Runs once per 500 ms cycle; the redraw comes 400 ms later and draws new random
                // heights. No update listener is set, so repeats are the only redraw requests from
                // the animator.
                postInvalidateDelayed(400);

            }
        });
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);

        isAnimator = true;
        mValueAnimator.start();
    }

    public void stop() {
        if(!isAnimator){
            return;
        }
        // Cancelling ends the repeat callbacks; no redraw is requested here, so full columns show
        // at the next draw.
        mValueAnimator.cancel();
        isAnimator = false;
    }
}
