package com.Ixmetia.i7_MVSHD.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.Ixmetia.i7_MVSHD.mode.WindowStruct;
import com.Ixmetia.i7_MVSHD.playback.FileInfo;
import com.Ixmetia.i7_MVSHD.playback.TimeBarShowInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The scrolled content of the playback time bar: 10-minute and hour ticks with the hour (the date
 * at midnight), the searched span and the recordings found for the selected window, coloured by
 * record type. With no window selected it shows the default search span. Its width is the whole
 * span, so only the slice on screen, from the scroll position over the bar's width, is drawn.
 */
public class ProgressContentImageView extends ImageView {
	private static final int BACKGROUND_COLOR = 0xff222222;
	private static final int SEARCH_SPAN_COLOR = 0xff555555;
	private static final int TICK_COLOR = 0xffdddddd;
	private static final int SCHEDULE_RECORD_COLOR = 0xff3cb371; // file type 0: timed recording
	private static final int EVENT_RECORD_COLOR = 0xffffa500; // other types: motion, alarm...

	private WindowStruct mWindowStruct;
	private int mTimeBarWidth = 0;
	private int mStartDrawX = 0;
	private final TimeBarShowInfo mDefaultInfo = new TimeBarShowInfo(); // no search: the default span
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat mHourFormat = new SimpleDateFormat("HH:mm");
	private final SimpleDateFormat mDayFormat = new SimpleDateFormat("MM-dd");

	public ProgressContentImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setWindowStruct(WindowStruct windowStruct) {
		mWindowStruct = windowStruct;
		invalidate();
	}

	public void setTimeBarWidth(int width) {
		mTimeBarWidth = width;
		invalidate();
	}

	public void setStartDrawX(int x) {
		mStartDrawX = x;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final float minuteWidth = TimeBarShowInfo.getOneMinuteWidth();
		if (minuteWidth <= 0) {
			return;
		}
		final TimeBarShowInfo info = mWindowStruct != null ? mWindowStruct.getTimeBarShowInfo() : mDefaultInfo;
		final float left = mStartDrawX - mTimeBarWidth / 2;
		final float right = mStartDrawX + mTimeBarWidth * 3 / 2;
		final float bandTop = getHeight() / 2f;
		final float searchStartX = info.getDrawPosition(info.getSearchFileStartTime());
		final float searchStopX = info.getDrawPosition(info.getSearchFileStopTime());

		mPaint.setColor(BACKGROUND_COLOR);
		canvas.drawRect(left, 0, right, getHeight(), mPaint);
		mPaint.setColor(SEARCH_SPAN_COLOR);
		canvas.drawRect(Math.max(left, searchStartX), bandTop, Math.min(right, searchStopX), getHeight(), mPaint);

		// recordings, clipped to the searched span and to the slice
		for (FileInfo file : info.getFileSearch().getFileList()) {
			final float startX = Math.max(Math.max(left, searchStartX), info.getDrawPosition(file.getStartTime()));
			final float stopX = Math.min(Math.min(right, searchStopX), info.getDrawPosition(file.getStopTime()));
			if (startX < stopX) {
				mPaint.setColor(file.getFileType() == 0 ? SCHEDULE_RECORD_COLOR : EVENT_RECORD_COLOR);
				canvas.drawRect(startX, bandTop, stopX, getHeight(), mPaint);
			}
		}

		// ticks every 10 minutes from the first one in the slice, longer ones with a label each hour
		mPaint.setColor(TICK_COLOR);
		final Calendar tick = Calendar.getInstance();
		tick.setTimeInMillis(info.getDrawStartTime() + (long) (left / minuteWidth * TimeBarShowInfo.ONE_MINUTE_TIME));
		tick.set(Calendar.MINUTE, tick.get(Calendar.MINUTE) / 10 * 10);
		tick.set(Calendar.SECOND, 0);
		tick.set(Calendar.MILLISECOND, 0);
		float x = info.getDrawPosition(tick);
		while (x <= right) {
			final boolean isHour = tick.get(Calendar.MINUTE) == 0;
			canvas.drawLine(x, 0, x, bandTop / (isHour ? 2 : 4), mPaint);
			if (isHour) {
				final boolean isDay = tick.get(Calendar.HOUR_OF_DAY) == 0;
				canvas.drawText((isDay ? mDayFormat : mHourFormat).format(tick.getTime()), x + 2, bandTop - 2, mPaint);
			}
			tick.add(Calendar.MINUTE, 10);
			x = info.getDrawPosition(tick);
		}
	}
}
