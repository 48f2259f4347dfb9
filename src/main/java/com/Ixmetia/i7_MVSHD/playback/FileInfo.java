/*
 * Holds one recorded file's type code with its start and stop Calendars, as collected by
 * FileSearch.
 */
package com.Ixmetia.i7_MVSHD.playback;

import java.util.Calendar;

public class FileInfo {
    private int mType = 0;
    private Calendar mStartTime = null;
    private Calendar mStopTime = null;

    public FileInfo(int type, Calendar startTime, Calendar stopTime) {
        mType = type;
        mStartTime = startTime;
        mStopTime = stopTime;
    }

    public int getFileType() {
        return mType;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public Calendar getStopTime() {
        return mStopTime;
    }

    public long getStartTimeNum() {
        // The millisecond getters read the stored Calendars directly, which are the same objects
        // the constructor received.
        return mStartTime.getTimeInMillis();
    }

    public long getStopTimeNum() {
        return mStopTime.getTimeInMillis();
    }
}
