/*
 * Draws a single line of text as a vertically flipped reflection, centered horizontally in the
 * view. The constructor reads the text and size from the CustomView attributes and fixes the view
 * height mHeight from the font metrics; onMeasure reports that height, and every onDraw rebuilds
 * the text bitmap through getBitMap and draws it. setText and setmBold change what getBitMap
 * renders and request a redraw.
 */
package com.valnera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.valnera.carradioremote.R;

public class InvertedTextView extends View {
    private String mChannelText;
    /**
     * Chooses the bold or normal sans-serif face in getBitMap.
     */
    private boolean mBold = true;
    private int mChannelTextSize;
    private Paint.FontMetrics mFontMetrics;

    /**
     * Height of the view and of the text bitmap; setmHeight stores a new value without requesting
     * layout or redraw.
     */
    private int mHeight;

    public void setmBold(boolean mBold) {
        this.mBold = mBold;
        invalidate();
    }

    public int getmHeight() {
        return mHeight;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public InvertedTextView(Context context) {
        this(context, null);
    }

    public InvertedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InvertedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CustomView,
                defStyleAttr, 0);
        try {
            mChannelText = a.getString(R.styleable.CustomView_channelText);
            if (mChannelText == null) {
                mChannelText = "";
            }
            // Default 50 px when the attribute is absent.
            mChannelTextSize = a.getDimensionPixelOffset(R.styleable.CustomView_channelTextSize,50);
        } finally {
            a.recycle();
        }
        Paint textPaint = new Paint();
        // 字体大小
        textPaint.setTextSize(mChannelTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(false);
        // 字体度量
        mFontMetrics = textPaint.getFontMetrics();

        // The cast covers the whole sum before the integer halving; e.g. size 50 and a descent of
        // 10 give (50 - 10 + 20) / 2 = 30 px.
        mHeight = (int) (textPaint.getTextSize() - mFontMetrics.descent + 20)/2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        widthMeasureSpec=MeasureSpec.getSize(widthMeasureSpec);
        // Width comes from the spec; height is always mHeight, whatever the parent asks.
        setMeasuredDimension(widthMeasureSpec,mHeight);
    }

    private Bitmap getBitMap(){
        Paint grayPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        grayPaint.setTextSize(mChannelTextSize);
        grayPaint.setTextAlign(Paint.Align.CENTER);
        grayPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,mBold?Typeface.BOLD:Typeface.NORMAL));

        // The two middle stops share position 0.5, so the color changes sharply at y = mHeight;
        // the gradient spans 0 to 2 * mHeight, so only the part up to 0.5 lands in the
        // mHeight-tall bitmap.
        int[] colors = { 0xc2c2c2, 0xff949494, 0xffb9b9b9, 0xfff2f2f2};
        float[] positions = { 0, 0.5f,0.5f, 1};
        Shader shader = new LinearGradient(0, 0, 0, mHeight*2, colors, positions, Shader.TileMode.CLAMP);
        grayPaint.setShader(shader);

        // Without the attribute mChannelText stays empty until setText.
        float textWidth = grayPaint.measureText(mChannelText);
        // 10 px of margin; Bitmap.createBitmap throws if mHeight is not positive.
        int textWidthAddMargin = (int)textWidth+10;
        Bitmap textBitmap=Bitmap.createBitmap(textWidthAddMargin, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        // Baseline 10 px above the bitmap bottom; centered alignment draws the text around x =
        // textWidthAddMargin / 2.
        canvas.drawText(mChannelText,textWidthAddMargin/2,mHeight-10,grayPaint);
        // 垂直翻转得到倒影
        Matrix matrix=new Matrix();
        matrix.preScale(1f, -1f);
        // Copies the bitmap through the -1 vertical scale, turning it upside down at the same
        // size.
        return Bitmap.createBitmap(textBitmap,0,0,textWidthAddMargin, mHeight,matrix,false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new bitmap pair is built on every draw, so text, size and weight changes show with no
        // cache to reset.
        Bitmap flippedBitmap = getBitMap();
        // Centered horizontally, top-aligned.
        canvas.drawBitmap(flippedBitmap,(getWidth()-flippedBitmap.getWidth())/2,0,new Paint());
    }

    public void setText(String text) {
        mChannelText = text;
        invalidate();
    }
}
