package com.Ixmetia.i7_MVSHD.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.Ixmetia.i7_MVSHD.mode.FinalInfo;

/**
 * Transparent layer over one window: draws the selection frame, the drop-target mark while a
 * channel is dragged over the window, and the frame of the bookmark animation's copy. It takes no
 * touches; the window container handles them. isWindowSelected is read from the time bar thread.
 */
public class CustomRelativeLayout extends RelativeLayout {
	private static final int IN_SPACE_COLOR = 0x60ffffff;
	private static final int BOOKMARK_COLOR = 0xffffffff;

	private volatile boolean mIsWindowSelected = false;
	private volatile boolean mIsWindowInSpace = false;
	private volatile boolean mIsSavedBookmark = false;
	private final Paint mPaint = new Paint();

	public CustomRelativeLayout(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setWindowSelected(boolean isSelected) {
		mIsWindowSelected = isSelected;
		postInvalidate();
	}

	public boolean isWindowSelected() {
		return mIsWindowSelected;
	}

	public void setWindowInSpace(boolean isInSpace) {
		mIsWindowInSpace = isInSpace;
		postInvalidate();
	}

	public boolean isWindowInSpace() {
		return mIsWindowInSpace;
	}

	public void setWindowIsSavedBookmark(boolean isSaved) {
		mIsSavedBookmark = isSaved;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final float stroke = 2 * getResources().getDisplayMetrics().density;
		mPaint.setStrokeWidth(stroke);
		if (mIsWindowInSpace) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(IN_SPACE_COLOR);
			canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		}
		if (mIsWindowSelected || mIsSavedBookmark) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(mIsWindowSelected ? FinalInfo.SELECTED_COLOR : BOOKMARK_COLOR);
			canvas.drawRect(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2, mPaint);
		}
	}
}
