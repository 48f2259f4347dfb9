package com.Ixmetia.i7_MVSHD.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.Ixmetia.i7_MVSHD.mode.FinalInfo;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;
import com.Ixmetia.i7_MVSHD.playback.TimeBarShowInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The fixed overlay of the time bar: a line at its centre and the time there, the selected
 * window's scroll time, or with no window selected the time the bar was scrolled to. It takes no
 * touches, so the scroll view below gets them.
 */
public class ProgressContainerImageView extends ImageView {

	private WindowStruct mWindowStruct;
	private long mNoWindowSelectedTime = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public ProgressContainerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(FinalInfo.SELECTED_COLOR);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setWindowStruct(WindowStruct windowStruct) {
		mWindowStruct = windowStruct;
		invalidate();
	}

	public void setNoWindowSelectedCalendar(long millis) {
		mNoWindowSelectedTime = millis;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final long time;
		if (mWindowStruct != null) {
			time = mWindowStruct.getTimeBarShowInfo().getScrollTime();
		} else if (mNoWindowSelectedTime != 0) {
			time = mNoWindowSelectedTime;
		} else { // not scrolled yet: the bar's centre is the default start
			time = TimeBarShowInfo.getDefaultStartSearchCalendar().getTimeInMillis();
		}
		final float x = getWidth() / 2f;
		canvas.drawLine(x, 0, x, getHeight(), mPaint);
		canvas.drawText(mFormat.format(new Date(time)), x + mPaint.getStrokeWidth() * 2, mPaint.getTextSize(), mPaint);
	}
}
