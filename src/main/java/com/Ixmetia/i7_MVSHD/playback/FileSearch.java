/*
 * Queries a device for recorded files in a time range through HCNetSDK and keeps the results as
 * FileInfo entries until the next search or clearCalendar. searchFile first records the range and
 * empties the list. It then fills a search condition from the two Calendars, opens a find handle,
 * polls it for results and closes it. getFileList and getFileCount report on that same list, so
 * they reflect the last search only.
 */
package com.Ixmetia.i7_MVSHD.playback;

import android.util.Log;

import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.util.Utility;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_FILECOND;
import com.hikvision.netsdk.NET_DVR_FINDDATA_V30;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class FileSearch {

    private static final String TAG = "FileSearch";
    private Calendar mStartCalendar;
    private Calendar mStopCalendar;
    /**
     * Live list returned by getFileList; a new search clears it in place, so a list reference kept
     * by a caller empties too.
     */
    private List<FileInfo> mFileList = new LinkedList<FileInfo>();

    public Calendar getStartCalendar() {
        return mStartCalendar;
    }

    public Calendar getStopCalendar() {
        return mStopCalendar;
    }

    public void clearCalendar() {
        Log.i(TAG, "clearCalendar");
        mStartCalendar = null;
        mStopCalendar = null;
        mFileList.clear();
    }

    public boolean searchFile(int iUserID, int iChannel, Calendar startTime,
                              Calendar stopTime) {
        mStartCalendar = startTime;
        mStopCalendar = stopTime;
        // The range is stored and the list cleared before the SDK call, so even a failed search
        // drops the old results and records the new range.
        mFileList.clear();
        HCNetSDK netSDK = AppManager.getInstance().getNetSDKInstance();
        NET_DVR_FILECOND lpSearchInfo = new NET_DVR_FILECOND();
        lpSearchInfo.lChannel = iChannel;
        lpSearchInfo.dwFileType = 0xff;
        lpSearchInfo.dwIsLocked = 0xff;
        lpSearchInfo.dwUseCardNo = 0;
        lpSearchInfo.struStartTime.dwYear = startTime.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added; March, held as 2, goes out as 3.
        lpSearchInfo.struStartTime.dwMonth = startTime.get(Calendar.MONTH) + 1;
        lpSearchInfo.struStartTime.dwDay = startTime.get(Calendar.DAY_OF_MONTH);
        lpSearchInfo.struStartTime.dwHour = startTime.get(Calendar.HOUR_OF_DAY);
        lpSearchInfo.struStartTime.dwMinute = startTime.get(Calendar.MINUTE);
        lpSearchInfo.struStartTime.dwSecond = startTime.get(Calendar.SECOND);
        lpSearchInfo.struStopTime.dwYear = stopTime.get(Calendar.YEAR);
        lpSearchInfo.struStopTime.dwMonth = stopTime.get(Calendar.MONTH) + 1;
        lpSearchInfo.struStopTime.dwDay = stopTime.get(Calendar.DAY_OF_MONTH);
        lpSearchInfo.struStopTime.dwHour = stopTime.get(Calendar.HOUR_OF_DAY);
        lpSearchInfo.struStopTime.dwMinute = stopTime.get(Calendar.MINUTE);
        lpSearchInfo.struStopTime.dwSecond = stopTime.get(Calendar.SECOND);

        Log.i(TAG, "FiStart Year: " + lpSearchInfo.struStartTime.dwYear + " Start Month: " + lpSearchInfo.struStartTime.dwMonth + " Start Day: " + lpSearchInfo.struStartTime.dwDay + " Start Hour: " + lpSearchInfo.struStartTime.dwHour + " Start Minute: " + lpSearchInfo.struStartTime.dwMinute);
        Log.i(TAG, "End" + " Year: " + lpSearchInfo.struStopTime.dwYear + " End Month: " + lpSearchInfo.struStopTime.dwMonth + " Start Day:" + lpSearchInfo.struStopTime.dwDay + " End Hour: " + lpSearchInfo.struStopTime.dwHour + " End Minute: " + lpSearchInfo.struStopTime.dwMinute);
        // One result struct is reused for every FindNextFile call, its fields overwritten each
        // time.
        NET_DVR_FINDDATA_V30 fileData = new NET_DVR_FINDDATA_V30();

        int iListHandle = netSDK.NET_DVR_FindFile_V30(iUserID, lpSearchInfo);
        // -1 means the search could not be opened; the method then returns false with an empty
        // list.
        if (-1 != iListHandle) {
            // 1000 yields a file, 1002 keeps polling, anything else ends the search
            while (true) {
                int ret = netSDK.NET_DVR_FindNextFile_V30(iListHandle, fileData);
                if (1000 == ret) {
                    Calendar fileStartTime = Utility.netSDKTimeToCalendar(fileData.struStartTime);
                    Calendar fileStopTime = Utility.netSDKTimeToCalendar(fileData.struStopTime);
                    FileInfo fileInfo = new FileInfo(fileData.byFileType, fileStartTime, fileStopTime);
                    mFileList.add(fileInfo);
                } else if (1002 != ret) {
                    break;
                }
            }
            // The handle is closed once the loop ends. True is returned even if no file was found
            // or the loop stopped on a status other than a file, so callers tell results apart by
            // getFileCount.
            netSDK.NET_DVR_FindClose_V30(iListHandle);
            return true;
        }
        return false;
    }

    public int getFileCount() {
        return mFileList.size();
    }

    public List<FileInfo> getFileList() {
        return mFileList;
    }


}
