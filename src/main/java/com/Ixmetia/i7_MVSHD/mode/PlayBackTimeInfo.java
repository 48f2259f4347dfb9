/*
 * Holds a playback start and end time at minute resolution, set field by field through plain
 * setters. getStartCalendar and getEndCalendar turn these fields into Calendar objects with
 * seconds set to zero. All fields start at 0 until set.
 */
package com.Ixmetia.i7_MVSHD.mode;

import java.util.Calendar;

/**
 * 回放时间记录类，包括回放开始时间，结束时间
 * 
 * 
 */
public class PlayBackTimeInfo {

	private int mStartYear = 0;
	private int mStartMonth = 0;
	private int mStartDay = 0;
	private int mStartHour = 0;
	private int mStartMinute = 0;

	private int mEndYear = 0;
	private int mEndMonth = 0;
	private int mEndDay = 0;
	private int mEndHour = 0;
	private int mEndMinute = 0;

	public void setStartYear(int year) {
		mStartYear = year;
	}

	public void setStartMonth(int month) {
		mStartMonth = month;
	}

	public void setStartDay(int day) {
		mStartDay = day;
	}

	public void setStartHour(int hour) {
		mStartHour = hour;
	}

	public void setStartMinute(int minute) {
		mStartMinute = minute;
	}

	public int getStartYear() {
		return mStartYear;
	}

	public int getStartMonth() {
		return mStartMonth;
	}

	public int getStartDay() {
		return mStartDay;
	}

	public int getStartHour() {
		return mStartHour;
	}

	public int getStartMinute() {
		return mStartMinute;
	}

	public void setEndYear(int year) {
		mEndYear = year;
	}

	public void setEndMonth(int month) {
		mEndMonth = month;
	}

	public void setEndDay(int day) {
		mEndDay = day;
	}

	public void setEndHour(int hour) {
		mEndHour = hour;
	}

	public void setEndMinute(int minute) {
		mEndMinute = minute;
	}

	public int getEndYear() {
		return mEndYear;
	}

	public int getEndMonth() {
		return mEndMonth;
	}

	public int getEndDay() {
		return mEndDay;
	}

	public int getEndHour() {
		return mEndHour;
	}

	public int getEndMinute() {
		return mEndMinute;
	}

	/**
	 * Calendar.set counts months from zero, so mStartMonth must be 0 to 11 (for example 2 gives
	 * March). The milliseconds keep whatever value Calendar.getInstance took from the current
	 * time.
	 */
	public Calendar getStartCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(mStartYear, mStartMonth, mStartDay, mStartHour,
				mStartMinute, 0);
		return calendar;
	}

	/**
	 * Same month rule as the start; nothing checks that the end falls after the start.
	 */
	public Calendar getEndCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(mEndYear, mEndMonth, mEndDay, mEndHour, mEndMinute,
				0);
		return calendar;
	}

}
