/*
 * Static helpers for a multi-window playback screen. The layout methods place each WindowStruct's
 * FrameLayout container inside an AbsoluteLayout, either as a square grid of 1, 4, 9 or 16 cells
 * or as a six-window layout with one double-size cell, and every position is shifted down by
 * barHeight. After a drag, calculateMovePosition works out which window the drop landed on. It
 * then swaps the two windows' serials through changeWindowSerial and re-places the target through
 * arrageOneWinddow, using calculateOverLaySpace for the overlap tests. The remaining helpers
 * convert between Calendar and NET_DVR_TIME, build zero-padded time and image-name strings, and
 * read the status bar height by reflection.
 */
package com.Ixmetia.i7_MVSHD.util;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.Ixmetia.i7_MVSHD.component.CustomSurfaceView;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;
import com.hikvision.netsdk.NET_DVR_TIME;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Utility {
    public static final String TAG = "Utility";

    /**
     * 计算两个view之间的公共区域
     *
     * @param src  第一个view
     * @param dest 另外一个对比的view
     * @return 公共部分的面积, 存在返回真实面积,不存在返回0
     */
    public static int calculateOverLaySpace(View src, View dest) {
        int sourceLeft = src.getLeft();
        int sourceRight = src.getRight();
        int sourceTop = src.getTop();
        int sourceBottom = src.getBottom();

        int destLeft = dest.getLeft();
        int destRight = dest.getRight();
        int destTop = dest.getTop();
        int destBottom = dest.getBottom();

        // The rectangles overlap only if each one starts before the other ends on both axes. Edges
        // that merely touch fail the strict comparisons and give 0.
        if (sourceLeft < destRight && destLeft < sourceRight &&
                sourceBottom > destTop && destBottom > sourceTop) {
            // width is the larger left minus the smaller right, which the test above makes
            // negative. height is negative the same way, so their product is the positive overlap
            // area. Example: src 0..100 by 0..50 and dest 60..200 by 20..80 give width 60-100=-40
            // and height 20-50=-30, for an area of 1200.
            int width = (sourceLeft >= destLeft ? sourceLeft : destLeft)
                    - (sourceRight <= destRight ? sourceRight : destRight);

            int height = (sourceTop >= destTop ? sourceTop : destTop)
                    - (sourceBottom <= destBottom ? sourceBottom : destBottom);

            return width * height;
        } else {
            return 0;
        }
    }

    /**
     * 计算两个矩形区域之间的公共区域
     *
     * @return 公共部分的面积, 存在返回真实面积,不存在返回0
     */
    public static int calculateOverLaySpace(int sourceLeft, int sourceRight, int sourceTop, int sourceBottom,
                                            int destLeft, int destRight, int destTop, int destBottom) {

        // This does the same overlap test and negative-width times negative-height product as the
        // View overload, but on raw edge coordinates instead of a view's current left, top, right
        // and bottom.
        if (sourceLeft < destRight && destLeft < sourceRight &&
                sourceBottom > destTop && destBottom > sourceTop) {

            int width = (sourceLeft >= destLeft ? sourceLeft : destLeft)
                    - (sourceRight <= destRight ? sourceRight : destRight);

            int height = (sourceTop >= destTop ? sourceTop : destTop)
                    - (sourceBottom <= destBottom ? sourceBottom : destBottom);

            return width * height;
        } else {
            return 0;
        }
    }

    /**
     * 交换两个窗口序号
     */
    public static void changeWindowSerial(WindowStruct src, WindowStruct dest, int windowCount) {
        // The swap happens only when both serials are below windowCount; otherwise neither window
        // is changed. The first serial is saved in swap before src is overwritten, so dest still
        // receives src's old value.
        if (windowCount > src.getWindowSerial() && windowCount > dest.getWindowSerial()) {
            int swap = src.getWindowSerial();
            src.changeWindowSerial(dest.getWindowSerial(), windowCount);
            dest.changeWindowSerial(swap, windowCount);
        }
    }

    /**
     * 设置不同窗口布局的大小和位置
     */
    public static void arrageWindow(int currentSelectRowCol,
                                    int currentWindowCount,
                                    int minWindowWidth,
                                    int minWindowHeight,
                                    int windowFullWidth,
                                    int windowFullHeight,
                                    WindowStruct[] windows,
                                    int barHeight) {
        // Window counts other than 1, 4, 9, 16 and 6 match no case and leave every container
        // untouched.
        switch (currentWindowCount) {
            case 1:
            case 4:
            case 9:
            case 16:
                for (int i = 0; i < windows.length; i++) {
                    FrameLayout container = windows[i].getWindowContainer();
                    CustomSurfaceView v = windows[i].getSurfaceView();
                    // Only serials below the current count are shown. Each one fills one
                    // minWindowWidth by minWindowHeight cell at its column and row; for example,
                    // row 1 column 2 with 200x150 cells and a 40 px bar lands at x=400, y=190.
                    if (windows[i].getWindowSerial() < currentWindowCount) {
                        int rowIndex = windows[i].getRow();
                        int colIndex = windows[i].getColumn();

                        container.setVisibility(View.VISIBLE);
                        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) container.getLayoutParams();
                        params.x = minWindowWidth * colIndex;
                        params.y = minWindowHeight * rowIndex + barHeight;
                        params.width = minWindowWidth;
                        params.height = minWindowHeight;
                        container.setLayoutParams(params);
                        // IDLE windows keep their surface view's visibility as it was. IDLE_ING
                        // hides the surface while the container stays visible, and any other
                        // status shows it.
                        if (windows[i].getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
                            container.setVisibility(View.VISIBLE);
                            if (windows[i].getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE_ING) {
                                v.setVisibility(View.INVISIBLE);
                            } else {
                                v.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Surplus windows are hidden by shrinking them to zero size rather than by
                        // changing visibility. calculateMovePosition relies on this and skips
                        // windows whose width or height is 0.
                        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) container.getLayoutParams();
                        params.width = 0;
                        params.height = 0;
                        container.setLayoutParams(params);
                        container.requestLayout();
                    }
                }
                break;
            case 6:
                for (int i = 0; i < windows.length; i++) {
                    FrameLayout container = windows[i].getWindowContainer();
                    CustomSurfaceView v = windows[i].getSurfaceView();
                    int rowIndex = windows[i].getRow();
                    int colIndex = windows[i].getColumn();
                    // In the six-window layout, serials 0 to 5 are shown and all higher serials
                    // are collapsed to zero size.
                    if (windows[i].getWindowSerial() >= 6) {
                        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) container.getLayoutParams();
                        params.width = 0;
                        params.height = 0;
                        container.setLayoutParams(params);
                        container.requestLayout();
                    } else {
                        container.setVisibility(View.VISIBLE);
                        // The surface is made visible only while its stream is playing; otherwise
                        // its visibility is left as it was.
                        if (windows[i].getRealPlay().isPlaying()) {
                            v.setVisibility(View.VISIBLE);
                        }
                        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) container.getLayoutParams();
                        // Row 0 column 0 is the large window covering a 2x2 block of cells at the
                        // top left.
                        if (rowIndex == 0 && colIndex == 0) {
                            params.x = 0;
                            params.y = 0 + barHeight;
                            params.width = minWindowWidth * 2;
                            params.height = minWindowHeight * 2;
                        } else if (rowIndex == 2 || colIndex == 2) {
                            params.x = minWindowWidth * colIndex;
                            params.y = minWindowHeight * rowIndex + barHeight;
                            params.width = minWindowWidth;
                            params.height = minWindowHeight;
                        } else {
                            params.x = (colIndex + 1) * minWindowWidth;
                            params.y = (rowIndex + 1) * minWindowHeight + barHeight;
                            params.width = minWindowWidth;
                            params.height = minWindowHeight;
                        }
                        container.setLayoutParams(params);
                    }
                }
                break;
        }
    }

    /**
     * 设置单个窗口,不影响父窗口大小
     */
    public static void arrageOneWinddow(WindowStruct window,
                                        int currentWindowCount,
                                        int minWindowWidth,
                                        int minWindowHeight,
                                        int barHeight
    ) {
        // A null window is ignored. For counts outside the listed cases, the params are still
        // reapplied unchanged and a layout is requested.
        if (null != window) {
            int rowIndex = window.getRow();
            int colIndex = window.getColumn();
            FrameLayout container = window.getWindowContainer();
            window.getSurfaceView();
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) container.getLayoutParams();
            switch (currentWindowCount) {
                case 1:
                case 4:
                case 9:
                case 16:
                    params.x = minWindowWidth * colIndex;
                    params.y = minWindowHeight * rowIndex + barHeight;
                    params.width = minWindowWidth;
                    params.height = minWindowHeight;
                    break;
                // For six windows, row 0 column 0 again gets the 2x2 block. Every other window is
                // placed directly at its own row and column cell, without the one-cell shift that
                // arrageWindow applies.
                case 6:
                    if (rowIndex == 0 && colIndex == 0) {
                        params.x = 0;
                        params.y = 0 + barHeight;
                        params.width = minWindowWidth * 2;
                        params.height = minWindowHeight * 2;
                    } else {
                        params.x = colIndex * minWindowWidth;
                        params.y = rowIndex * minWindowHeight + barHeight;
                        params.width = minWindowWidth;
                        params.height = minWindowHeight;
                    }
                    break;
            }
            container.setLayoutParams(params);
            container.requestLayout();
        }

    }

    /*计算移动窗口操作后窗口位置并进行改变*/
    public static boolean calculateMovePosition(View view, int currentWindowCount,
                                                int oneWindowWidth,
                                                int oneWindowHeight,
                                                int barHeight,
                                                WindowStruct[] windows) {
        // The result tells the caller whether any serial swap happened during this drop.
        boolean changeWindow = false;

        FrameLayout centerView = null;
        WindowStruct currWindow = null;
        // The dragged window is found by matching its container id against view. view must
        // therefore be one of the window containers, because centerView is dereferenced right
        // after the loop.
        for (int i = 0; i < windows.length; i++) {
            if (windows[i].getWindowContainer().getId() == view.getId()) {
                currWindow = windows[i];
                centerView = windows[i].getWindowContainer();
                break;
            }
        }

        AbsoluteLayout.LayoutParams centerViewParams = (AbsoluteLayout.LayoutParams) centerView.getLayoutParams();
        // The drop point is the centre of the dragged container's current layout params. For
        // example, x=100 and width=200 give centerX=200.
        int centerX = centerViewParams.x + centerViewParams.width / 2;
        int centerY = centerViewParams.y + centerViewParams.height / 2;

        WindowStruct changeWindowStruct = null;

        switch (currentWindowCount) {
            // With a single window there is nothing to swap with, so the method returns false.
            case 1:
                break;
            case 4:
            case 9:
            case 16: {
                for (int i = 0; i < windows.length; i++) {

                    changeWindowStruct = windows[i];

                    AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) changeWindowStruct.getWindowContainer().getLayoutParams();
                    // Windows collapsed to zero size by arrageWindow are not candidates. Each
                    // remaining window's home cell is rebuilt from its row and column, not from
                    // its current params.
                    if (params.width != 0 && params.height != 0) {
                        int left = changeWindowStruct.getColumn() * oneWindowWidth;
                        int top = changeWindowStruct.getRow() * oneWindowHeight + barHeight;
                        int right = left + oneWindowWidth;
                        int bottom = top + oneWindowHeight;
                        if (left < centerX && top < centerY &&
                                centerX < right && centerY < bottom) {
                            // The first other window whose home cell contains the drop centre
                            // swaps serials with the dragged window and is re-placed. The break
                            // stops further swaps on the same drop.
                            if (view.getId() != changeWindowStruct.getWindowContainer().getId()) {
                                changeWindowSerial(changeWindowStruct,
                                        currWindow,
                                        currentWindowCount);
                                Utility.arrageOneWinddow(changeWindowStruct,
                                        currentWindowCount,
                                        oneWindowWidth,
                                        oneWindowHeight,
                                        barHeight);
                                changeWindow = true;
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 6: {
                changeWindowStruct = null;
                // 大窗口拖到小窗口上时, 记录重叠面积足够的小窗口
                WindowStruct overlapWindow = null;
                for (int i = 0; i < windows.length; i++) {
                    changeWindowStruct = windows[i];
                    AbsoluteLayout.LayoutParams changedParams = (AbsoluteLayout.LayoutParams) changeWindowStruct.getWindowContainer().getLayoutParams();
                    // Windows collapsed to zero size are skipped here just as in the grid case.
                    if (0 == changedParams.width || 0 == changedParams.height) {
                        continue;
                    }
                    int left;
                    int top;
                    int right;
                    int bottom;
                    // These bounds repeat arrageWindow's six-window geometry. They are used only
                    // in the branch for a dragged window narrower than two cells.
                    if (changeWindowStruct.getRow() == 0 && changeWindowStruct.getColumn() == 0) {
                        left = 0;
                        top = 0 + barHeight;
                        right = left + oneWindowWidth * 2;
                        bottom = top + oneWindowHeight * 2;
                    } else if (changeWindowStruct.getRow() == 2 || changeWindowStruct.getColumn() == 2) {
                        left = changeWindowStruct.getColumn() * oneWindowWidth;
                        top = changeWindowStruct.getRow() * oneWindowHeight + barHeight;
                        right = left + oneWindowWidth;
                        bottom = top + oneWindowHeight;
                    } else {
                        left = (changeWindowStruct.getColumn() + 1) * oneWindowWidth;
                        top = (changeWindowStruct.getRow() + 1) * oneWindowHeight + barHeight;
                        right = left + oneWindowWidth;
                        bottom = top + oneWindowHeight;
                    }

                    // The real on-screen width decides the branch. At two cells wide or more, the
                    // dragged window is the large one, and the choice is made by overlap area
                    // instead of by the centre point.
                    if (currWindow.getWindowContainer().getWidth() >= oneWindowWidth * 2) {
                        if (changeWindowStruct.getRow() == 0 && changeWindowStruct.getColumn() == 0 &&
                                changeWindowStruct.getWindowContainer().getId() != currWindow.getWindowContainer().getId()) {
                            int overLaySpace = calculateOverLaySpace(currWindow.getWindowContainer(),
                                    changeWindowStruct.getWindowContainer());
                            // A different window at row 0 column 0 is swapped only if the overlap
                            // covers at least three cells. With 100x80 cells that threshold is
                            // 24000 pixels.
                            if (overLaySpace >= oneWindowWidth * 3 * oneWindowHeight) {
                                changeWindowSerial(changeWindowStruct,
                                        currWindow,
                                        currentWindowCount);
                                Utility.arrageOneWinddow(changeWindowStruct,
                                        currentWindowCount,
                                        oneWindowWidth,
                                        oneWindowHeight,
                                        barHeight);
                                changeWindow = true;
                                break;
                            }
                        } else {
                            if (changeWindowStruct.getWindowContainer().getId() != currWindow.getWindowContainer().getId()) {
                                int overLaySpace = calculateOverLaySpace(currWindow.getWindowContainer(),
                                        changeWindowStruct.getWindowContainer());
                                // Any other window overlapping by at least one cell's area (8000
                                // with 100x80 cells) is remembered instead of swapped at once. If
                                // several qualify, the last one in array order is kept.
                                if (overLaySpace >= oneWindowWidth * oneWindowHeight) {
                                    overlapWindow = changeWindowStruct;
                                }
                            }
                        }
                    } else {
                        // A small dragged window uses the same centre-in-cell rule as the grid
                        // layouts.
                        if (left < centerX && top < centerY &&
                                centerX < right && centerY < bottom) {
                            if (view.getId() != changeWindowStruct.getWindowContainer().getId()) {
                                changeWindowSerial(changeWindowStruct,
                                        currWindow,
                                        currentWindowCount);
                                Utility.arrageOneWinddow(changeWindowStruct,
                                        currentWindowCount,
                                        oneWindowWidth,
                                        oneWindowHeight,
                                        barHeight);
                                changeWindow = true;
                                break;
                            }
                        }
                    }
                }
                // The remembered overlap window is swapped with the dragged window after the loop,
                // with the count fixed at 6, and only the overlap window is re-placed here.
                if (null != overlapWindow) {
                    changeWindowSerial(currWindow, overlapWindow, 6);
                    Utility.arrageOneWinddow(overlapWindow,
                            currentWindowCount,
                            oneWindowWidth,
                            oneWindowHeight,
                            barHeight);
                    changeWindow = true;
                }
            }
            break;
        }
        return changeWindow;
    }

    /**
     * calendar转SDK的时间
     */
    public static NET_DVR_TIME calendarToNetSDKTime(Calendar calendarAtEnd) {
        NET_DVR_TIME netSdkTime = new NET_DVR_TIME();
        netSdkTime.dwYear = calendarAtEnd.get(Calendar.YEAR);
        // Calendar months count from 0 while the SDK's count from 1, so January's 0 is stored as
        // 1. netSDKTimeToCalendar subtracts the 1 again.
        netSdkTime.dwMonth = calendarAtEnd.get(Calendar.MONTH) + 1;
        netSdkTime.dwDay = calendarAtEnd.get(Calendar.DATE);
        netSdkTime.dwHour = calendarAtEnd.get(Calendar.HOUR_OF_DAY);
        netSdkTime.dwMinute = calendarAtEnd.get(Calendar.MINUTE);
        netSdkTime.dwSecond = calendarAtEnd.get(Calendar.SECOND);
        return netSdkTime;
    }

    /**
     * SDK的时间转calendar
     */
    public static Calendar netSDKTimeToCalendar(NET_DVR_TIME time) {
        return new GregorianCalendar(
                time.dwYear, time.dwMonth - 1, time.dwDay,
                time.dwHour, time.dwMinute, time.dwSecond);
    }

    public static String createTimeString(int wTime[]) {
        // The array must hold at least five values: year, month, day, hour and minute. Two spaces
        // separate the date from the time, and the year is not padded.
        return wTime[0] + "-" + pad(wTime[1]) + "-" + pad(wTime[2]) + "  " + pad(wTime[3]) + ":" + pad(wTime[4]);
    }

    public static String pad(int c) {
        // Any value below 10, including a negative one, gets a leading zero; for example, 7
        // becomes "07" and -5 becomes "0-5".
        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }

    public static int minuteSpace(Calendar startTime, Calendar endTime) {
        long start = startTime.getTimeInMillis();
        long end = endTime.getTimeInMillis();
        // An end at or before the start counts as no time. Otherwise partial minutes are dropped,
        // so a 90-second span gives 1.
        if (end <= start) {
            return 0;
        }
        return (int) ((end - start) / 1000 / 60);
    }

    /**
     * 保存时候的图像名字 拼写
     */
    public static String getImageName(String sChannelName, String sDeviceName) {
        Calendar c = Calendar.getInstance();
        int iYear = c.get(Calendar.YEAR);
        int iMonth = c.get(Calendar.MONTH);
        int iDay = c.get(Calendar.DAY_OF_MONTH);
        int iHour = c.get(Calendar.HOUR_OF_DAY);
        int iMinute = c.get(Calendar.MINUTE);
        int iSeconds = c.get(Calendar.SECOND);
        // The milliseconds go through format, which pads only to two digits. So 5 becomes "05" and
        // 123 stays "123", and the length of the timestamp can vary.
        int millissecond = c.get(Calendar.MILLISECOND);
        // All seven parts are joined with no separators into one digit string, with the month
        // converted from Calendar's 0-based value.
        String sImageTime = String.format("%1$d%2$s%3$s%4$s%5$s%6$s%7$s",
                iYear, format(iMonth + 1), format(iDay),
                format(iHour), format(iMinute), format(iSeconds), format(millissecond));
        return "MCU_" + sChannelName + "_"
                + sDeviceName + "_" + sImageTime;
    }

    // 将1 -> 01
    public static String format(int iNum) {
        String sNum = "" + iNum;
        // Padding depends on the string's length, so only single-character results gain a zero.
        // For example, 5 gives "05", while -5 is already two characters and stays "-5".
        if (sNum.length() == 1) {
            sNum = "0" + sNum;
        }
        return sNum;
    }


    /**
     * 获取状态栏高度
     */
    public static int getStatusbarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // The status bar height's resource id is read from the platform's internal dimen class
            // by reflection, and then converted to pixels for this context.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

}
