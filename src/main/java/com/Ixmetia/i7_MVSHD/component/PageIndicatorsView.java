/*
 * Draws four dots in a centred row, sized to the view's height, and colours the dot at the index
 * given to setSelectIndex with the selection colour; an index outside 0 to 3 leaves every dot
 * grey.
 */
package com.Ixmetia.i7_MVSHD.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.Ixmetia.i7_MVSHD.mode.FinalInfo;

/**
 * The guide's page dots: one dot per guide page, the selected page's dot in the selection colour.
 */
public class PageIndicatorsView extends View {
	private static final int PAGE_COUNT = 4; // GuideActivity's page count
	private static final int DOT_COLOR = 0xff999999;

	private int mSelectIndex = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicatorsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectIndex(int index) {
		mSelectIndex = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final float radius = Math.min(getHeight() / 2f, 5 * getResources().getDisplayMetrics().density);
		final float space = radius * 4;
		// Centres the row: with width 200 and radius 10, space is 40 and firstX = 100 - 40 * 3 / 2
		// = 40, so the dots fall at 40, 80, 120 and 160.
		final float firstX = getWidth() / 2f - space * (PAGE_COUNT - 1) / 2;
		for (int i = 0; i < PAGE_COUNT; i++) {
			mPaint.setColor(i == mSelectIndex ? FinalInfo.SELECTED_COLOR : DOT_COLOR);
			canvas.drawCircle(firstX + i * space, getHeight() / 2f, radius, mPaint);
		}
	}
}
