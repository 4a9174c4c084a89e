/*
 * Draws mColumn vertical lines side by side, each centered on the horizontal midline and painted
 * with a blue-white-blue vertical gradient, like a level meter. onSizeChanged sets the gradient,
 * the line width and a first set of random values; onDraw turns each value into a line inset by
 * that value at top and bottom. startAnimator runs a repeating 500 ms animator whose repeat
 * callback fills a fresh random array and hands it to setValueArray, which redraws; stopAnimator
 * cancels it and leaves the last values shown.
 */
package com.valnera.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.valnera.carradioremote.R;

import java.util.Random;

public class RateView extends View{
    private ValueAnimator mValueAnimator;
    private boolean isAnimator = false;

    //每列的值
    private int[] mValueArray;
    //宽高
    private float mWidth;
    private int mHeight;
    //画笔
    private Paint mPaint;
    private int mColumn;

    public RateView(Context context) {
        this(context, null);
    }

    public RateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CustomView,
                defStyleAttr, 0);
        try {

            //获取自定义属性
            mColumn = a.getInteger(R.styleable.CustomView_column,200);
        } finally {
            a.recycle();
        }

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mValueArray = new int[mColumn];


        setLayerType(View.LAYER_TYPE_SOFTWARE,null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // White at the middle and the blue at both edges; MIRROR only matters outside 0 to
        // mHeight.
        mPaint.setShader(new LinearGradient(0, 0, 0, mHeight,
                new int[]{Color.rgb(19,65,156),Color.WHITE,Color.rgb(19,65,156)},
                new float[]{0, 0.5f, 1}, Shader.TileMode.MIRROR));
        // Lines touch: e.g. 400 px wide and 200 columns give 2 px strokes.
        mPaint.setStrokeWidth(mWidth/mColumn);
        for(int i=0 ; i<mColumn ; i++){
            // Values fall in [0, mHeight / 2), so each line stays around the midline;
            // Random.nextInt throws when mHeight / 2 is 0, i.e. for a height under 2 px.
            int value = new Random().nextInt(mHeight/2);
            mValueArray[i] = value;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthMeasureSpec=MeasureSpec.getSize(widthMeasureSpec);
        heightMeasureSpec=MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        //根据列的长度绘制当前像素高度
        float intervalWidth = (mWidth/mColumn);
        // Half a column in, so each line sits at its column's center: 1, 3, 5 and so on for 2 px
        // columns.
        float startX = mWidth/mColumn/2;
        int value;
        float x;
        for(int i=0 ; i<mColumn ; i++){
            x = startX + i*intervalWidth;
            value = mValueArray[i];
            // e.g. height 100, value 30: from y 30 to y 70, a 40 px line.
            canvas.drawLine(x,value,x,mHeight-value,mPaint);
        }
    }

    public void setValueArray(int[] valueArray) {
        // onDraw reads mColumn entries, so the array must hold at least that many; the reference
        // is kept, not copied.
        this.mValueArray = valueArray;
        invalidate();
    }

    public void startAnimator() {
        if(isAnimator){
            return;
        }
        // A 0 to 1 linear animator used only as a 500 ms timer; its values are never read.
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
                int value;
                // A fresh array per repeat, so an array a caller passed earlier is not
                // overwritten.
                int[] valueArray = new int[mColumn];
                for(int i=0 ; i<mColumn ; i++){
                    value = new Random().nextInt(mHeight/2);
                    valueArray[i] = value;
                }
                setValueArray(valueArray);
            }
        });
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);

        isAnimator = true;
        mValueAnimator.start();
    }

    public void stopAnimator() {
        if(!isAnimator){
            return;
        }
        mValueAnimator.cancel();
        isAnimator = false;
    }
}
