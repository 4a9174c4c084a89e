/*
 * Draws a bordered pad with a dashed crosshair and a draggable icon, and turns the icon's position
 * into left/right and up/down step values centred on 0, nominally from -7 to 7. Drag moves write
 * the icon's top-left corner into startX and startY and clamp it inside the view. calcValue then
 * converts that corner to steps and reports them to the MoveListen callback before a redraw. The
 * setters run the same mapping in reverse and place the icon from given steps without calling the
 * listener. Both directions divide by the pixel size of one step, so they depend on the laid-out
 * width and height.
 */
package com.valnera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnera.bt.Convert;

import zddz.carradioremote.R;

public class CarEqFangWeiView extends View {

    private Context mContext;
    private Matrix matrix = new Matrix();

    public CarEqFangWeiView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CarEqFangWeiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CarEqFangWeiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public CarEqFangWeiView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    private Bitmap mBitmap;
    private Paint mLinePaint;
    private Paint mXuLinePaint;

    /**
     * Renders the drawable once into a 24dp square bitmap so onDraw can blit it at any position;
     * the solid paint strokes the border and the dashed paint (10 px on, 10 px off) strokes the
     * crosshair.
     */
    private void init() {
        Drawable d = mContext.getResources().getDrawable(R.mipmap.icon_positon_move);

        iconWidth = (int) Convert.dpToPx(24f, mContext);
        iconHeight = (int) Convert.dpToPx(24f, mContext);

        mBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);

        mLinePaint = new Paint();
        mLinePaint.setColor(Color.parseColor("#E4E4E4"));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(5);

        mXuLinePaint = new Paint();
        mXuLinePaint.setColor(Color.parseColor("#E4E4E4"));
        mXuLinePaint.setStyle(Paint.Style.STROKE);
        mXuLinePaint.setStrokeWidth(3);
        mXuLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
    }

    /**
     * Top-left corner of the icon in view pixels; -1 means not yet placed, and onDraw then centres
     * the icon because the view size is only known at draw time.
     */
    private float startX = -1;
    private float startY = -1;
    private RectF bounds = new RectF();
    private int iconWidth, iconHeight;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startX < 0 || startY < 0) {
            startX = getWidth() / 2 - (iconWidth / 2);
            startY = getHeight() / 2 - (iconWidth / 2);
        }
        canvas.drawLine(0, 0, getWidth(), 0, mLinePaint);
        canvas.drawLine(0, 0, 0, getHeight(), mLinePaint);
        canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), mLinePaint);
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), mLinePaint);

        // The crosshair passes through the icon's centre, half an icon size from its corner, so it
        // follows the icon as it is dragged.
        canvas.drawLine(startX + iconWidth / 2, 0, startX + iconWidth / 2, getHeight(), mXuLinePaint);
        canvas.drawLine(0, startY + iconWidth / 2, getWidth(), startY + iconWidth / 2, mXuLinePaint);

        canvas.drawBitmap(mBitmap, startX, startY, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps the following move and up events coming to this
        // view. On ACTION_DOWN the corner jumps to the raw touch point without clamping, value
        // update or redraw; the next move applies all three.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                isUserClick = true;
                break;
            case MotionEvent.ACTION_MOVE:
                startX = event.getX();
                startY = event.getY();

                // Clamp so the whole icon stays inside: on a 300 px wide view with a 72 px icon, a
                // touch at x = 290 leaves startX at 228.
                if (startX < 0) {
                    startX = 0;
                } else if (startX + iconWidth > getWidth()) {
                    startX = (getWidth() - iconWidth);
                }

                if (startY < 0) {
                    startY = 0;
                } else if (startY + iconHeight > getHeight()) {
                    startY = (getHeight() - iconHeight);
                }

                calcValue();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isUserClick = false;
                break;
        }
        return true;
    }

    private int mLeftRightValue = 0;
    private int mUpDownValue = 0;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    public boolean isUserClick = false;

    /**
     * One step is a fourteenth of the icon's travel, truncated to whole pixels; width 724 with a
     * 24 px icon gives w = 50, so startX 0 gives -7, 350 gives 0 and 700 gives 7. The vertical
     * value is inverted so the top is +7 and the bottom -7.
     */
    private void calcValue() {
        int w = (getWidth() - iconWidth) / 14;
        mLeftRightValue = (int) (startX / w) - 7;
        int h = (getHeight() - iconWidth) / 14;
        mUpDownValue = 7 - (int) (startY / h);
        if (mListen != null) {
            mListen.cuLrAndUdValue(mLeftRightValue, mUpDownValue);
        }
    }

    //LeftRight,UpDown范围-7——7,初始为0
    public void setLeftRightAndUpDown(int LeftRight, int UpDown) {
        // Inverse of calcValue without clamping or listener call; with w = 50, LeftRight 2 gives
        // startX 450. Before layout the width is 0, so the step is negative and most inputs give a
        // negative corner, which onDraw replaces with the centred position.
        mLeftRightValue = LeftRight;
        mUpDownValue = UpDown;

        int w = (getWidth() - iconWidth) / 14;
        int h = (getHeight() - iconWidth) / 14;
        startX = w * (LeftRight + 7);
        startY = h * (7 - UpDown);
        invalidate();
    }

    /**
     * Moves only the horizontal position; the up/down value and startY keep their current values.
     */
    public void setLeftRight(int LeftRight) {
        mLeftRightValue = LeftRight;
        int w = (getWidth() - iconWidth) / 14;
        startX = w * (LeftRight + 7);
        invalidate();
    }

    public void setUpDown(int UpDown) {
        mUpDownValue = UpDown;
        int h = (getHeight() - iconWidth) / 14;
        startY = h * (7 - UpDown);
        invalidate();
    }

    private MoveListen mListen;

    /**
     * Receives both step values after each drag movement; the setters do not call it.
     */
    public interface MoveListen {
        void cuLrAndUdValue(int lrValue, int udValue);
    }

    public void setMoveListen(MoveListen listen) {
        mListen = listen;
    }
}
