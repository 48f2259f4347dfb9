/*
 * Holds the state of one video window in a multi-window grid: its serial number, grid row and
 * column, play status, the Android views it draws into, and its own RealPlay and PlayBack
 * instances with a playback time bar. Windows are ordered by serial through compareTo.
 * createRowColumn turns a serial plus the current window count into a grid position, so a serial
 * change goes through changeWindowSerial to keep the two in step. The head of the action thread
 * queue decides which channel the window is reported as showing. The last info code is turned into
 * text through the main activity's toast manager.
 */
package com.Ixmetia.i7_MVSHD.mode;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.component.CustomRelativeLayout;
import com.Ixmetia.i7_MVSHD.component.CustomSurfaceView;
import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceManager;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.playback.PlayBack;
import com.Ixmetia.i7_MVSHD.playback.TimeBarShowInfo;
import com.Ixmetia.i7_MVSHD.playmanager.BaseActionThread;
import com.Ixmetia.i7_MVSHD.playmanager.PlayBackActionThread;
import com.Ixmetia.i7_MVSHD.playmanager.RealPlayActionThread;
import com.Ixmetia.i7_MVSHD.realplay.RealPlay;

import java.util.Vector;

public class WindowStruct implements IEqual<WindowStruct> {
    public static final String TAG = "WindowStruct";
    /**
     * 真正负责播放的类实例
     */
    private final RealPlay mRealPlay = new RealPlay();
    private final PlayBack mPlayBack = new PlayBack();
    /**
     * 回放时文件时间条
     */
    private TimeBarShowInfo mTimeBarShowInfo = new TimeBarShowInfo();
    /**
     * 是否接受时间回调，播放回访界面的滚动条拖动时为false，此时不处理回调给的时间
     */
    private boolean mIsAcceptCallBackTime = true;
    /**
     * 当前窗口序列
     */
    private int mWindowSerial = -1;
    /**
     * 窗口开始空闲的时间
     */
    private long mStartIdleTime = 0;
    private WindowStatusEnum mWindowStatus = WindowStatusEnum.IDLE;
    /**
     * Row and column stay 0 until createRowColumn runs; the private setters are called only from
     * there.
     */
    private int mRow;
    private int mColumn;
    private boolean mIsVoiceTalking;
    private CustomSurfaceView mSurfaceView;
    private FrameLayout mWindowContainer;
    private TextView mNetChannelTextView;
    /**
     * 回访播放是否需要停止之前的回放动作
     */
    private boolean mIsScrollNeedReStartPlayBack = true;
    /**
     * Queue of pending play actions; the element at index 0 is the one getCurrentChannelInfo reads
     * as the window's current channel. The Vector itself is handed out by getActionThreadVector,
     * so callers add and remove entries directly.
     */
    private Vector<BaseActionThread> mActionTaskQueue = new Vector<BaseActionThread>();
    /**
     * Stays -1 until setLastInfoCode is called; getLastInfoString passes whatever code is stored,
     * including -1, to the error string lookup.
     */
    private int mLastInfoCode = -1;
    private ProgressBar mProgressBar;
    private CustomRelativeLayout mCustomRelativeLayout;
    private ImageView mBackGroundImage;
    private ImageView mFlashImage;

    public WindowStruct(int windowSerial) {
        mWindowSerial = windowSerial;
    }

    /**
     * Orders windows by serial alone, so two windows with the same serial compare as equal
     * whatever their views or status.
     */
    @Override
    public int compareTo(WindowStruct windowStruct) {
        if (this.mWindowSerial > windowStruct.mWindowSerial) {
            return 1;
        } else if (this.mWindowSerial < windowStruct.mWindowSerial) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * 获取动作任务队列
     */
    public Vector<BaseActionThread> getActionThreadVector() {
        return this.mActionTaskQueue;
    }


    public synchronized void setWindowStatus(WindowStatusEnum status) {
        this.mWindowStatus = status;
    }

    /**
     * 获取窗口当前状态
     */
    public WindowStatusEnum getWindowStatus() {
        return this.mWindowStatus;
    }

    /**
     * 获取窗口所在row
     */
    public int getRow() {
        return this.mRow;
    }

    private void setRow(int row) {
        this.mRow = row;
    }

    /**
     * 获取窗口所在column
     */
    public int getColumn() {
        return this.mColumn;
    }

    private void setColumn(int column) {
        this.mColumn = column;
    }

    /**
     * 计算当前row和column
     *
     * @param windowCount 窗口数量
     */
    public void createRowColumn(int windowCount) {
        // A serial outside the layout returns early and leaves the previous row and column
        // untouched rather than resetting them.
        if (this.mWindowSerial >= windowCount) {
            return;
        }
        // The floor of the square root gives the columns per row for the square layouts: 9 windows
        // gives 3, so serial 5 lands at row 5/3 = 1, column 5%3 = 2. For 6 windows the stride
        // would be 2, which is why that layout uses its own table instead.
        int strideCount = (int) Math.sqrt(windowCount);
        int row = 0;
        int column = 0;
        switch (windowCount) {
            case 1:
                row = this.getWindowSerial() / strideCount;
                column = (this.getWindowSerial()) % strideCount;
                break;
            case 4:
                row = this.getWindowSerial() / strideCount;
                column = (this.getWindowSerial()) % strideCount;

                break;
            // Six windows use fixed cells on a 3x3 grid: serial 0 at the top-left, serials 1 and 2
            // down the right column, serials 3 to 5 along the bottom row.
            case 6:
                if (this.getWindowSerial() == 0) {
                    row = 0;
                    column = 0;
                } else if (this.getWindowSerial() == 1) {
                    row = 0;
                    column = 2;
                } else if (this.getWindowSerial() == 2) {
                    row = 1;
                    column = 2;
                } else if (this.getWindowSerial() == 3) {
                    row = 2;
                    column = 0;
                } else if (this.getWindowSerial() == 4) {
                    row = 2;
                    column = 1;
                } else if (this.getWindowSerial() == 5) {
                    row = 2;
                    column = 2;
                }
                break;
            case 9:
                row = this.getWindowSerial() / strideCount;
                column = (this.getWindowSerial()) % strideCount;
                break;
            case 16:
                row = this.getWindowSerial() / strideCount;
                column = (this.getWindowSerial()) % strideCount;
                break;
            // Any other window count falls through with row and column both set to 0.
            default:
                break;
        }
        setRow(row);
        setColumn(column);
    }

    /**
     * 更改窗口序列号
     *
     * @param windowSerial 窗口序列
     * @param windowCount  窗口数量
     */
    public void changeWindowSerial(int windowSerial, int windowCount) {
        // An out-of-range serial is ignored, so the stored serial and grid position stay as they
        // were.
        if (windowSerial >= windowCount) {
            return;
        }
        this.mWindowSerial = windowSerial;
        createRowColumn(windowCount);
    }

    /**
     * 获取窗口序列号
     *
     * @return 返回窗口序列号
     */
    public int getWindowSerial() {
        return this.mWindowSerial;
    }

    public RealPlay getRealPlay() {
        return this.mRealPlay;
    }

    public PlayBack getPlayBack() {
        return this.mPlayBack;
    }

    public TimeBarShowInfo getTimeBarShowInfo() {
        return this.mTimeBarShowInfo;
    }

    /**
     * 设置窗口对应的显示view
     *
     * @param surfaceView
     */
    public void setSurfaceView(CustomSurfaceView surfaceView) {
        this.mSurfaceView = surfaceView;
    }

    public CustomSurfaceView getSurfaceView() {
        return this.mSurfaceView;
    }

    public void setWindowContainer(FrameLayout mContainer) {
        this.mWindowContainer = mContainer;
    }

    public FrameLayout getWindowContainer() {
        return this.mWindowContainer;
    }

    public void setNetChannelTextView(TextView mNetChannelTextView) {
        this.mNetChannelTextView = mNetChannelTextView;

    }

    public TextView getNetChannelTextView() {
        return this.mNetChannelTextView;
    }

    public void setProgressBar(ProgressBar mWaitingBar) {
        this.mProgressBar = mWaitingBar;
    }

    /**
     * Both show and hide assume setProgressBar was called first; hiding uses INVISIBLE, which
     * keeps the bar's layout space instead of collapsing it.
     */
    public void showProgressBar() {
        this.mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        this.mProgressBar.setVisibility(View.INVISIBLE);
    }

    public void setCustomRelativeLayout(
            CustomRelativeLayout mCustomRelativeLayout) {
        this.mCustomRelativeLayout = mCustomRelativeLayout;

    }

    public CustomRelativeLayout getCustomRelativeLayout() {
        return this.mCustomRelativeLayout;
    }

    public void setBackGroundImageView(ImageView mBackGroundImage) {
        this.mBackGroundImage = mBackGroundImage;

    }

    /**
     * Returns the view set through setBackGroundImageView.
     */
    public ImageView getImageView() {
        return this.mBackGroundImage;
    }

    public void setFlashImageView(ImageView mFlashImage) {
        this.mFlashImage = mFlashImage;
    }

    public ImageView getFlashImageView() {
        return this.mFlashImage;
    }

    /**
     * 获取当前channelInof
     *
     * @return 当前窗口通道信息，获取失败返回null
     */
    public ChannelInfo getCurrentChannelInfo() {
        ChannelInfo currentChannelInfo = null;
        // Only the first queued action is examined; null is returned when the queue is empty or
        // that action is neither a LIVE nor a PLAYBACK thread.
        if (this.mActionTaskQueue.size() > 0) {
            BaseActionThread actionThread = this.mActionTaskQueue.get(0);
            if (actionThread.getThreadType() == BaseActionThread.PlayThreadsTypeEnum.LIVE) {
                RealPlayActionThread liveThread = (RealPlayActionThread) actionThread;
                // The channel is looked up again in DeviceManager by device ID and channel number,
                // so the caller gets DeviceManager's entry rather than the object held by the
                // action thread.
                currentChannelInfo = DeviceManager
                        .getChannelByDeviceIDAndChannelID(
                                liveThread.getChannelInfo().getDeviceID(),
                                liveThread.getChannelInfo().getChannelNo());
            } else if (actionThread.getThreadType() == BaseActionThread.PlayThreadsTypeEnum.PLAYBACK) {
                PlayBackActionThread backThread = (PlayBackActionThread) actionThread;
                currentChannelInfo = DeviceManager
                        .getChannelByDeviceIDAndChannelID(
                                backThread.getChannelInfo().getDeviceID(),
                                backThread.getChannelInfo().getChannelNo());
            }
        }
        return currentChannelInfo;
    }

    public void setScrollNeedReStartPlayBack(boolean bScroolNeedReStartPlayBack) {
        this.mIsScrollNeedReStartPlayBack = bScroolNeedReStartPlayBack;
    }

    public boolean isScrollNeedReStartPlayBack() {
        return this.mIsScrollNeedReStartPlayBack;
    }

    public void setIsAcceptCallBackTime(boolean isAccept) {
        this.mIsAcceptCallBackTime = isAccept;
    }

    public boolean isAcceptCallBackTime() {
        return this.mIsAcceptCallBackTime;
    }


    public void setIsVoiceTalking(boolean isVoiceTalking) {
        this.mIsVoiceTalking = isVoiceTalking;
    }

    public boolean isVoiceTalking() {
        return this.mIsVoiceTalking;
    }

    public void setStartIdleTime(long startTime) {
        this.mStartIdleTime = startTime;
    }

    public long getStartIdleTime() {
        return this.mStartIdleTime;
    }

    /**
     * 设置最后一次错误码
     *
     * @param code
     */
    public void setLastInfoCode(int code) {
        this.mLastInfoCode = code;
    }


    /**
     * 獲取最近发生錯誤
     */
    public int getLastInfoCode() {
        return this.mLastInfoCode;
    }

    /**
     * 获取最近错误码对应的String
     */
    public String getLastInfoString() {
        // Depends on AppManager already holding the main activity; the code-to-text mapping lives
        // in its toast info manager.
        return AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(mLastInfoCode);
    }

    /**
     * 窗口状态
     */
    public enum WindowStatusEnum {
        /**
         * 登录中
         */
        LOGINING,

        /**
         * 等待返回
         */
        REQUEST_PLAYING,
        /**
         * 播放中
         */
        PLAYING,

        /**
         * 请求停止
         */
        REQUEST_STOPING,

        /**
         * 正在空闲
         */
        IDLE_ING,
        /**
         * 空闲
         */
        IDLE
    }
}
