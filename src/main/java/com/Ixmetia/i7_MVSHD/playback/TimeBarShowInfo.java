/*
 * Converts between playback times and pixel offsets on the time bar, for one window's file search
 * range or a shared default range. Static state holds the pixel width of a minute and of a second,
 * set by setTimeBarUnitWidth, and the default start and stop calendars, set by
 * setDefaultSearchCalendar; both must be set before any conversion. Per instance, the FileSearch
 * range overrides the default whenever both of its calendars are set. mScrollCalendar holds the
 * time the bar points at, written from scroll offsets or from playback callbacks. The bar content
 * adds one screen of time as padding, half before the start and half after the stop.
 */
package com.Ixmetia.i7_MVSHD.playback;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class TimeBarShowInfo {

	/**
	 * Time the bar currently points at; it is set from a scroll offset, a playback callback or the
	 * default start, and it is read to find the file to play.
	 */
	private Calendar mScrollCalendar = Calendar.getInstance();

	public static final long ONE_MINUTE_TIME = 1 * 60 * 1000;// 一分钟, ms为单位

	public static final int PLAYBACK_START_STOP_DAY_SPACE = 3;
	/**
	 * 3 days in ms, 259,200,000; the update methods keep the default range within this span.
	 */
	public static final long START_STOP_TIME_SPACE = PLAYBACK_START_STOP_DAY_SPACE * 1 * 24 * 60 * 60 * 1000;// 3 days

	// 默认的起始、结束时间
	private static Calendar[] mDefaultCalendarArray = new GregorianCalendar[2];
	
	/**
	 * Pixels per minute and per second on the bar; both stay 0 until setTimeBarUnitWidth, and
	 * several conversions below divide by these widths.
	 */
	private static float mOneMinuteWidth = 0;
	private static float mOneSecondWidth = 0;
	
	/**
	 * Number of hours shown across one screen width of the bar.
	 */
	public static int mOneScreenShowCount = 6;
	private static final String TAG = "TimeBarShowInfo";
	
	private final FileSearch mFileSearch = new FileSearch();

	public TimeBarShowInfo() {
	}
	
	/**
	 * 功能：把滑动时间重置为默认的起始时间
	 */
	public void updateDefaultScrollCalendar(){
		mScrollCalendar.setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis());
	}

	public static void initDefaultCalendarArray() {
	}

	private static Calendar[] getDefaultCalendarArray() {
		return mDefaultCalendarArray;
	}
	
	/**
	 * @param timerBarWidth the value on scrollView center line width(px), not include Paddings.
	 */
	public static void setTimeBarUnitWidth(float timerBarWidth, final int oneScreenShowCount){
		mOneScreenShowCount = oneScreenShowCount;
		// Example: a width of 1080 px and a count of 6 give 1080/6/60 = 3 px per minute and 0.05
		// px per second.
		mOneMinuteWidth = (float)(timerBarWidth * 1.0/ mOneScreenShowCount / 60);
		mOneSecondWidth = (float)(mOneMinuteWidth * 1.0 / 60);
	}
	
	public static float getOneMinuteWidth(){
		return mOneMinuteWidth;
	}
	
	/**
	 * 功能：获取timebar contentview 的宽度
	 * @return
	 */
	public float getTimeBarContentWidth(){
		float newTimeBarWidth;
		// The FileSearch range is used only when both its start and stop are set; otherwise the
		// default range applies.
		if(mFileSearch.getStartCalendar() != null && mFileSearch.getStopCalendar() != null){
			float searchMinute = 0;
			final float searchSpace = mFileSearch.getStopCalendar().getTimeInMillis() - mFileSearch.getStartCalendar().getTimeInMillis();
			if(searchSpace > 0){
				searchMinute = (float) (searchSpace * 1.0 / 1000 / 60);
			}
			// Example at 3 px per minute: a 24-hour search is 1440 minutes, plus 6×60 = 360
			// minutes of padding, giving 5400 px. A stop before the start counts as 0 minutes,
			// leaving only the padding.
			newTimeBarWidth = (searchMinute + mOneScreenShowCount*60)*mOneMinuteWidth;
		}
		else{
			newTimeBarWidth = getDefaultTimeBarContentWidth();
		}

		return newTimeBarWidth;
	}
	
	public static float getDefaultTimeBarContentWidth(){
		float searchMinute = 0;
		final float searchSpace = getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis();
		if(searchSpace > 0){
			searchMinute = (float) (searchSpace * 1.0 / 1000 / 60);
		}
		return (searchMinute + mOneScreenShowCount*60)*mOneMinuteWidth;
	}
	
	public static long getDefualtDrawStartTime(){
		// Half a screen before the default start: with 6 hours per screen that is 3 hours,
		// 10,800,000 ms.
		return getDefaultCalendarArray()[0].getTimeInMillis() -  mOneScreenShowCount * 60 * 60 * 1000 / 2;
	}
	
	/** 默认中点时间 */
	public static Calendar getDefaultDrawMiddleTime(){
		return getDefaultCalendarArray()[0];
	}
	
	/** 绘图时的中点时间 */
	public Calendar getDrawMiddleTime(){
		final Calendar middleDrawTime;
		if(mFileSearch.getStartCalendar() != null && mFileSearch.getStopCalendar() != null){
			middleDrawTime = mFileSearch.getStartCalendar();
		}
		else{
			middleDrawTime = getDefaultCalendarArray()[0];
		}
		return middleDrawTime;
	}
	
	public long getDrawStartTime(){
		final long startDrawTime;
		if(mFileSearch.getStartCalendar() != null && mFileSearch.getStopCalendar() != null){
			startDrawTime = mFileSearch.getStartCalendar().getTimeInMillis() -  mOneScreenShowCount * 60 * 60 * 1000 / 2;
		}
		else{
			startDrawTime = getDefaultCalendarArray()[0].getTimeInMillis() -  mOneScreenShowCount * 60 * 60 * 1000 / 2;
		}
		return startDrawTime;
	}

    public Calendar getSearchFileStartTime(){
    	return (mFileSearch.getStartCalendar() != null && mFileSearch.getStopCalendar() != null)?mFileSearch.getStartCalendar():getDefaultCalendarArray()[0];
    }
    
    public Calendar getSearchFileStopTime(){
    	return (mFileSearch.getStartCalendar() != null && mFileSearch.getStopCalendar() != null)?mFileSearch.getStopCalendar():getDefaultCalendarArray()[1];
    }
    
    public static long getDefaultLongTimeByPostion(int position){
		// Default start plus the offset converted at the minute width: 30 px at 3 px per minute is
		// 10 minutes later.
		return getDefaultCalendarArray()[0].getTimeInMillis() + (long)(position * 60 * 1000 / mOneMinuteWidth);
    }

	/**
	 * 功能：滑动到哪个位置播放，找到其对应的file文件信息
	 * @return
	 */
	public FileInfo getInPositionFileInfo(){
		if(mFileSearch.getFileCount() > 0){
			long time  = mScrollCalendar.getTimeInMillis();
			final List<FileInfo> list = mFileSearch.getFileList();
			// Returns the first file in list order whose half-open range [start, stop) contains
			// the scroll time, and null when there are no files or none match; a time exactly at
			// one file's stop can only match the next file.
			for(int i = 0;i < list.size(); i++){
				boolean isInFile = isTimeInFile(time, list.get(i));
				if(isInFile)
					return list.get(i);
			}
		}
		return null;
	}
	
	private boolean isTimeInFile(long time, FileInfo info){
		return time >= info.getStartTimeNum() && time < info.getStopTimeNum();
	}

	/**
	 * 获取滑动到播放那个位置
	 * @return
	 */
	public float getScrollPosition()
	{
		long scrollTime = mScrollCalendar.getTimeInMillis();
		long searchStartTime = getSearchFileStartTime().getTimeInMillis();
		// Measured from the search start, not the draw start, so the padding is excluded. Example:
		// 10 minutes after the start is 600,000 ms × 0.05 / 1000 = 30 px, plus 0.01.
		return (float) (((scrollTime - searchStartTime) * mOneSecondWidth/1000f) + 0.01);
	}

	/**
	 * 通过滑动条位置设置下一次播放的时间
	 */
	public void setScrollCalendarByScrollPostion(int scrollTo_X_Position)
	{
		// Inverse of getScrollPosition: 30 px / 0.05 × 1000 = 600,000 ms, so the scroll time
		// becomes the start plus 10 minutes.
		long scrollTime = (long) (((float)scrollTo_X_Position / mOneSecondWidth *1000f));
		long startTime = getSearchFileStartTime().getTimeInMillis();
		long time = startTime + scrollTime;
		mScrollCalendar.setTimeInMillis(time);
	}
	
    public FileSearch getFileSearch(){
    	return mFileSearch;
    }
    
    public boolean isHaveFile(){
    	return mFileSearch.getFileCount() > 0;
    }

	/**
	 * playBack 有返回才需要矫正update bar
	 * @param calendar
	 */
	public void setScrolllCalendarByCallBack(Calendar calendar){
		// A null callback time leaves the scroll time unchanged.
		if(calendar != null)
			mScrollCalendar.setTimeInMillis(calendar.getTimeInMillis());
	}

	public long getScrollTime(){
		return mScrollCalendar.getTimeInMillis();
	}
	
	/**
	 * 功能：返回当前时间
	 * @return
	 */
	public Calendar getCurrentFileStopCalendar(){
		// Builds a new calendar for the current instant on each call.
		return Calendar.getInstance();
	}
	
	/**
	 * 功能：通过时间计算出他的坐标
	 * @param calendar
	 * @return
	 */
	public float getDrawPosition(Calendar calendar){
		// Measured from the draw start, so the padding is included: with 6 hours per screen and 3
		// px per minute, the search start itself lands at 180 × 3 = 540 px.
		final long timeSpace = calendar.getTimeInMillis() - getDrawStartTime();
		return ((timeSpace * mOneMinuteWidth)/1000)/60;
	}
	
	public int getSpaceByTime(){
		return -1;
	}

	/**
	 * 功能：以当前时间为默认结束时间，往前推PLAYBACK_START_STOP_DAY_SPACE天为默认起始时间
	 */
	public static void setDefaultSearchCalendar(){
		// The stop is now; the start is the same minute 3 days earlier, keeping the seconds and
		// milliseconds of the current instant, which Calendar.set does not touch. A day below 1
		// rolls back into the previous month because Calendar is lenient by default.
		getDefaultCalendarArray()[1] = Calendar.getInstance();
		final int year = getDefaultCalendarArray()[1].get(Calendar.YEAR);
		final int month = getDefaultCalendarArray()[1].get(Calendar.MONTH);
		final int day = getDefaultCalendarArray()[1].get(Calendar.DAY_OF_MONTH);
		final int hour = getDefaultCalendarArray()[1].get(Calendar.HOUR_OF_DAY);
		final int min = getDefaultCalendarArray()[1].get(Calendar.MINUTE);
		getDefaultCalendarArray()[1].set(Calendar.MONTH, month);
				
		getDefaultCalendarArray()[0] = Calendar.getInstance();
		getDefaultCalendarArray()[0].set(year, month, day - PLAYBACK_START_STOP_DAY_SPACE, hour, min);
	}
	
	/**
	 * timeArray holds year, month, day, hour and minute; the month goes straight into
	 * Calendar.MONTH, which counts from 0, while getDefualtSearchTime reports months from 1. The
	 * stop is then moved to keep the span between one minute and 3 days: a start 5 days before the
	 * stop pulls the stop to the start plus 3 days, and a start after the stop pushes it to the
	 * start plus one minute.
	 */
	public static void upDateDefaultSearchStartCalendar(int[] timeArray){
		getDefaultCalendarArray()[0].set(Calendar.YEAR,timeArray[0]);
		getDefaultCalendarArray()[0].set(Calendar.MONTH,timeArray[1]);
		getDefaultCalendarArray()[0].set(Calendar.DAY_OF_MONTH,timeArray[2]);
		getDefaultCalendarArray()[0].set(Calendar.HOUR_OF_DAY,timeArray[3]);
		getDefaultCalendarArray()[0].set(Calendar.MINUTE,timeArray[4]);
		getDefaultCalendarArray()[0].set(Calendar.SECOND,0);
		getDefaultCalendarArray()[0].set(Calendar.MILLISECOND,0);
		if((getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis()) > START_STOP_TIME_SPACE){
			getDefaultCalendarArray()[1].setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis() + START_STOP_TIME_SPACE);
		}
		else if((getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis()) < ONE_MINUTE_TIME){
			getDefaultCalendarArray()[1].setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis() + ONE_MINUTE_TIME);
		}
	}
	
	/**
	 * Mirror of the start update: here the start is moved so the span stays between one minute and
	 * 3 days.
	 */
	public static void upDateDefaultSearchStopCalendar(int[] timeArray){
		getDefaultCalendarArray()[1].set(Calendar.YEAR,timeArray[0]);
		getDefaultCalendarArray()[1].set(Calendar.MONTH,timeArray[1]);
		getDefaultCalendarArray()[1].set(Calendar.DAY_OF_MONTH,timeArray[2]);
		getDefaultCalendarArray()[1].set(Calendar.HOUR_OF_DAY,timeArray[3]);
		getDefaultCalendarArray()[1].set(Calendar.MINUTE,timeArray[4]);
		getDefaultCalendarArray()[1].set(Calendar.SECOND,0);
		getDefaultCalendarArray()[1].set(Calendar.MILLISECOND,0);
		if((getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis()) > START_STOP_TIME_SPACE){
			getDefaultCalendarArray()[0].setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis() - START_STOP_TIME_SPACE);
		}
		else if((getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis()) < ONE_MINUTE_TIME){
			getDefaultCalendarArray()[0].setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis() - ONE_MINUTE_TIME);
		}
	}

	public static Calendar getDefaultStartSearchCalendar(){
		return getDefaultCalendarArray()[0];
	}

	/**
	 * 功能：通过滑动位置计算默认时间轴上的时间
	 * @param calendar
	 * @param scrollTime
	 */
	public static void calDefualtScrollCalendarByScrollPosition(Calendar calendar, float scrollTime){
			// Offset converted at the second width: 30 px at 0.05 px per second is 600,000 ms
			// after the default start.
			calendar.setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis() + (long)((1000f * scrollTime)/ mOneSecondWidth));
	}

	public static void initDefualtCalendar(Calendar startCalendar, Calendar endCalendar){
		// Copies the default times into the caller's calendars, leaving the shared defaults as
		// they are.
		startCalendar.setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis());
		endCalendar.setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis());
	}
	
	/**
	 * 功能：获取搜索的起始、结束时间
	 * @return
	 */
	public static int[][] getDefualtSearchTime(){
		final int[] dimensions = {2, 5};
		// Builds a 2×5 array: row 0 holds the default start and row 1 the stop, each as year,
		// month counted from 1, day, hour and minute.
		final int[][] timeArray = (int[][]) Array.newInstance(int.class, dimensions);
		for(int i = 0;i < timeArray.length;i++){
			timeArray[i][0] = getDefaultCalendarArray()[i].get(Calendar.YEAR);
			timeArray[i][1] = getDefaultCalendarArray()[i].get(Calendar.MONTH) + 1;
			timeArray[i][2] = getDefaultCalendarArray()[i].get(Calendar.DAY_OF_MONTH);
			timeArray[i][3] = getDefaultCalendarArray()[i].get(Calendar.HOUR_OF_DAY);
			timeArray[i][4] = getDefaultCalendarArray()[i].get(Calendar.MINUTE);
		}
		return timeArray;
	}
}
