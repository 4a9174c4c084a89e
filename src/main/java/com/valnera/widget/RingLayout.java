/*
 * Arranges child views evenly around a ring and draws the ring behind them as arc segments
 * separated by transparent gaps. onMeasure makes the view a square of side min(width, height) and
 * takes the ring thickness from the first child's measured height. onSizeChanged applies that
 * thickness to the ring paint, onLayout centres each child in its slot, and dispatchDraw paints
 * the ring and then the children. Touches never reach the children: dispatchTouchEvent maps a
 * point inside the ring to a slot index, shows that child pressed, clicks it on DOWN, and keeps
 * the pressed index in mPressChild.
 */
package com.valnera.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valnera.carradioremote.R;

public class RingLayout extends ViewGroup {
	private Paint mBackGroundPaint;
	private Paint mNullPaint;
	private int mBackGroundColor;

	private float mStrokeWidth;
	private float mAngleOffset;
	private float mAngleRange;
	private float mSpace;

	private int mWidth;
	private int mHeight;
	private int mSide;
	/**
	 * Index of the child currently shown pressed, or -1 when none is.
	 */
	private int mPressChild = -1;

	public RingLayout(Context context) {
		this(context, null);
	}

	public RingLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Resources.Theme theme = context.getTheme();
		TypedArray arr = theme.obtainStyledAttributes(attrs, R.styleable.RingLayout, defStyleAttr, 0);
		try {
			mBackGroundColor = arr.getColor(R.styleable.RingLayout_backgroundColor, Color.WHITE);
			mAngleOffset = arr.getFloat(R.styleable.RingLayout_angleOffset, 90.f);
			mAngleRange = arr.getFloat(R.styleable.RingLayout_angleRange, 360.f);
			// Width of the cleared gap drawn between segments, 10 px by default.
			mSpace = arr.getDimensionPixelSize(R.styleable.RingLayout_space, 10);
		} finally {
			arr.recycle();
		}

		mBackGroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackGroundPaint.setColor(mBackGroundColor);
		mBackGroundPaint.setStyle(Paint.Style.STROKE);

		mNullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLEAR mode makes each stroke drawn with this paint erase pixels to transparent instead
		// of painting them, which is how dispatchDraw cuts the gaps.
		mNullPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mNullPaint.setColor(Color.TRANSPARENT);
		mNullPaint.setStyle(Paint.Style.STROKE);
		mNullPaint.setStrokeWidth(mSpace);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Requires at least one child, and every segment gets the thickness of child 0 whatever
		// the other children measure.
		mStrokeWidth = getChildAt(0).getMeasuredHeight();
		mSide = Math.min(width, height);
		mWidth = mSide;
		mHeight = mSide;
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// onMeasure runs before this, so mStrokeWidth already holds the first child's height here.
		mBackGroundPaint.setStrokeWidth(mStrokeWidth);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		// Each child owns an equal slice; for example, range 360 with 4 children gives 90 degrees
		// each.
		float angle = mAngleRange / count;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Slot midpoint: with offset 90 and 90-degree slices, child 0 sits at 135 degrees
				// and child 1 at 225. The radius (mSide - mStrokeWidth) / 2 is the middle of the
				// ring band, so the child is centred in it. GONE children still keep their slot.
				double slotAngle = Math.toRadians(mAngleOffset + (i + 0.5f) * angle);
				int x = (int) (mWidth / 2 + (mSide - mStrokeWidth) / 2 * Math.cos(slotAngle)
						- child.getMeasuredWidth() / 2);
				int y = (int) (mHeight / 2 + (mSide - mStrokeWidth) / 2 * Math.sin(slotAngle)
						- child.getMeasuredHeight() / 2);
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing into a private bitmap lets the CLEAR lines erase only ring pixels, so the gaps
		// show whatever lies beneath the view.
		Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		Canvas bitmapCanvas = new Canvas(bitmap);

		int count = getChildCount();
		float angle = mAngleRange / count;

		// Inset by half the stroke on each side so the outer edge of the stroked arc touches the
		// edge of the square.
		RectF rect = new RectF((mWidth-mSide+mStrokeWidth)/2, (mHeight-mSide+mStrokeWidth)/2, (mWidth+mSide-mStrokeWidth)/2, (mHeight+mSide-mStrokeWidth)/2);
		bitmapCanvas.drawArc(rect, mAngleOffset, mAngleRange, false, mBackGroundPaint);
		bitmapCanvas.save();
		double lineAngle;
		for (int i = 0; i < count; i++) {
			lineAngle = Math.toRadians(mAngleOffset + i * angle);
			// Each line runs radially from the outer edge inward by mStrokeWidth at the start
			// angle of slot i, cutting one gap across the band.
			bitmapCanvas.drawLine((float) (mWidth / 2 + mSide / 2 * Math.cos(lineAngle)),
					(float) (mHeight / 2 + mSide / 2 * Math.sin(lineAngle)),
					(float) (mWidth / 2 + (mSide / 2 - mStrokeWidth) * Math.cos(lineAngle)),
					(float) (mHeight / 2 + (mSide / 2 - mStrokeWidth) * Math.sin(lineAngle)), mNullPaint);
		}
		bitmapCanvas.restore();
		canvas.drawBitmap(bitmap, 0, 0, null);
		// Children are drawn after the bitmap, so they sit on top of the ring.
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claiming every event keeps children from handling touches themselves.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (checkXY(x, y)) {
			// Example: a touch angle of 100 with 4 children and range 360 gives floor(100 * 4 /
			// 360) = 1.
			int position = (int)Math.floor((double) calculateAngle(x, y) * getChildCount() / mAngleRange);
			View child = getChildAt(position);
			switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// There is no break here: DOWN falls through into the MOVE branch, which
					// applies the same press state again.
					child.setPressed(true);
					child.callOnClick();
					mPressChild = position;
				case MotionEvent.ACTION_MOVE:
					// Sliding onto another segment releases the previous one, so only one child
					// appears pressed.
					if (mPressChild != -1 && mPressChild != position){
						getChildAt(mPressChild).setPressed(false);
					}
					child.setPressed(true);
					mPressChild = position;
					break;
				case MotionEvent.ACTION_UP:
					child.setPressed(false);
					mPressChild = -1;
					break;
				case MotionEvent.ACTION_CANCEL:
					child.setPressed(false);
					mPressChild = -1;
					break;
			}
		} else {
			// A touch outside the band, in the centre hole or the corners, drops any current press
			// whatever the action.
			if (mPressChild != -1) {
				getChildAt(mPressChild).setPressed(false);
				mPressChild = -1;
			}
		}
		return true;
	}

	/**
	 * Returns degrees measured from straight below the centre: 0 below, 90 left, 180 above, 270
	 * right. It uses mSide / 2 as the centre, which equals mWidth / 2 because the view is square.
	 * Example: dx -50 and dy 0 give 90.
	 */
	private float calculateAngle(float x, float y) {
		float dx = x - mSide / 2;
		float dy = y - mSide / 2;
		float d;
		if (dy < 0) {
			d = (float) (270 + Math.atan2(dy, dx) / Math.PI * 180);
		} else if (dy > 0) {
			if (dx > 0) {
				d = (float) (270 + Math.atan2(dy, dx) / Math.PI * 180);
			} else {
				d = (float) (-90 + Math.atan2(dy, dx) / Math.PI * 180);
			}
		} else {
			if (dx < 0) {
				d = 90;
			} else {
				d = 270;
			}
		}
		return d;
	}

	/**
	 * True when the point lies in the annulus between radius mSide / 2 and mSide / 2 -
	 * mStrokeWidth, compared by squared distance so no square root is needed.
	 */
	private boolean checkXY(float x, float y) {
		x = x - mWidth / 2;
		y = y - mHeight / 2;
		return (x * x + y * y) <= mSide * mSide / 4 &&
				(x * x + y * y) >= (mSide / 2 - mStrokeWidth) * (mSide / 2 - mStrokeWidth);
	}

}
