/*
 * Draws a round color swatch: an optional white selection ring, a dark gray disc and an inner disc
 * in the chosen color, with an optional auto icon on top. All radii are taken from half the view
 * width around the view center. setmSelect and setViewColor redraw at once, while setAuto only
 * sets the flag read by the next onDraw.
 */
package com.valnera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valnera.bt.Convert;

import zddz.carradioremote.R;

/**
 * 色相圈
 */
public class RGBColorView extends View {
    private Paint paint;
    private Paint mChoosePaint;
    private Paint mGrayPaint;
    private int radius;

    private Bitmap mBitmap;

    private boolean mSelect = false;
    private boolean isAuto = false;

    public void setAuto(boolean auto) {
        isAuto = auto;
    }

    public void setmSelect(boolean mSelect) {
        this.mSelect = mSelect;
        invalidate();
    }

    public RGBColorView(Context context) {
        super(context);
        init();
    }

    public RGBColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        radius = 50;
        mChoosePaint = new Paint();
        mChoosePaint.setColor(Color.WHITE);
        mGrayPaint = new Paint();
        mGrayPaint.setColor(Color.parseColor("#33343B"));

        // decodeResource returns null when decoding fails; onDraw checks before using it.
        mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_rgb_auto);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        if(mSelect){
            // Selected: a white disc of the full half-width, which the gray disc then covers
            // except for a 5 dp ring.
            canvas.drawCircle(cx, cy, getWidth() / 2, mChoosePaint);
        }
        canvas.drawCircle(cx, cy, mSelect?getWidth() / 2-Convert.dpToPx(5f, getContext()):getWidth() / 2, mGrayPaint);
        // The colored disc is always inset 12 dp from the edge, so the gray shows as a 7 dp ring
        // when selected and 12 dp otherwise.
        canvas.drawCircle(cx, cy, getWidth() / 2- Convert.dpToPx(12f,getContext()), paint);
        if(mBitmap!=null&&isAuto){
            // Scaled to 92% of the view on each draw and centered: a 100 by 100 view gives a 92 by
            // 92 icon at (4, 4).
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(mBitmap,(int)(getWidth()*0.92),(int)(getHeight()*0.92),true);
            int orignalWidth = getWidth();
            int orignalHeight = getHeight();
            int bmpWidth = scaledBitmap.getWidth();
            int bmpHeight = scaledBitmap.getHeight();
            int left = (orignalWidth - bmpWidth) / 2;
            int top = (orignalHeight - bmpHeight) / 2;
            canvas.drawBitmap(scaledBitmap, left, top, null);
        }
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setViewColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
