/*
 * Draws a spinner of mCount rounded bars around the center of a 2 * mRadius square, with fading
 * alpha, and turns it one bar per frame. onDraw draws the current frame, advances tCount and,
 * while run is set, posts the next redraw 100 ms later; start() and stop() only flip run and, when
 * needed, post the first frame, so the chain of redraws is driven by onDraw itself.
 */
package com.valnera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valnera.carradioremote.R;

/**
 * 加载等待视图
 */
public class ProgressView extends View {

    //半径
    private int mRadius;
    //块数
    private int mCount;
    //当前执行块数
    private int tCount = 0;
    //每块度数
    private float mDegrees;
    //画笔
    private Paint paint;

    private RectF rectF;

    private boolean run = false;
    // A redraw is posted and not drawn yet.
    private boolean posted = false;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressView);
        try{
            // Defaults: 60 px radius and 8 bars.
            mRadius = typedArray.getDimensionPixelOffset(R.styleable.ProgressView_pv_radius, 60);
            mCount = typedArray.getInteger(R.styleable.ProgressView_pv_count, 8);
        }finally {
            typedArray.recycle();
        }

        // e.g. 8 bars give 45 degrees each.
        mDegrees = 360/mCount;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        // One bar pointing from near the top edge toward the center; with radius 60 it spans x 51
        // to 69 and y 5 to 45.
        rectF = new RectF(mRadius-9,5,mRadius+9,mRadius-15);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Always a 2 * mRadius square, whatever the measure specs.
        setMeasuredDimension(mRadius*2, mRadius*2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rotating the whole fan by tCount steps moves the brightest bar one slot per frame.
        float rotate = tCount*mDegrees;
        canvas.rotate(rotate,mRadius,mRadius);

        for(int i=0 ; i<mCount ; i++){
            // Alpha falls by 20 per bar: 255 for the first, 115 for the eighth with the default
            // count.
            paint.setAlpha(255-i*20);
            canvas.drawRoundRect(rectF,10,10,paint);
            canvas.rotate(mDegrees,mRadius,mRadius);
        }
        tCount++;
        if(tCount==mCount){
            tCount = 0;
        }
        // After stop(), this draw posts nothing and posted becomes false, letting a later start()
        // post again.
        posted = run;
        if(run){
            postInvalidateDelayed(100);
        }

    }

    public void start(){
        // The checks keep a second start(), or one before the pending frame, from beginning a
        // parallel redraw chain.
        if(!run){
            if(!posted){
                postInvalidateDelayed(100);
                posted = true;
            }
            run = true;
        }
    }

    public void stop(){
        // A frame already posted still draws once, then the chain ends.
        run = false;
    }

    public void setColor(int color){
        // Takes effect at the next frame; onDraw sets alpha per bar, so only the RGB part of color
        // matters.
        paint.setColor(color);
    }
}
