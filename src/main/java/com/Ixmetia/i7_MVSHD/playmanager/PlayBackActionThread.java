/*
 * Runs one playback session for a single window. startPlaying starts a background task that checks
 * the device's user ID, optionally searches recorded files, asks the window's PlayBack to start
 * and waits for that request to settle, then applies the result to the window and controls on the
 * UI thread. stopPlaying starts a stop task that waits until the start result has been posted,
 * stops playback if it is running, and then updateStopUI either resumes the action queued in the
 * window's action vector or returns the window to idle. The two volatile flags link the tasks:
 * mIsShouldFinishedAction lets the start task return early and skip its UI work, and
 * mIsFinishStart tells the stop task that the start result has been delivered.
 */
package com.Ixmetia.i7_MVSHD.playmanager;

import android.os.AsyncTask;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceManager;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.manager.ChannelIndexControl;
import com.Ixmetia.i7_MVSHD.manager.InfoManager;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;
import com.Ixmetia.i7_MVSHD.mode.OnUpdateTimeBarListener;
import com.Ixmetia.i7_MVSHD.mode.UpdateWindowCountListener;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;
import com.Ixmetia.i7_MVSHD.playback.PlayBack;
import com.Ixmetia.i7_MVSHD.playback.TimeBarShowInfo;

import java.util.Calendar;
import java.util.Vector;

public class PlayBackActionThread extends BaseActionThread {

    public static String TAG = "PlayBackActionThread";

    private ChannelInfo mChannelInfo;

    private OnUpdateTimeBarListener mUpdateTimeBarListener;

    /**
     * When true, the start task searches files over the time bar's default range; when false, it
     * plays from the time bar's scroll time up to the file search stop time. updateStopUI passes
     * this value on when it restarts a queued playback.
     */
    private boolean mIsNeedSearchFile;

    private boolean mIsNeedShowGrayImageWhenStartFail;

    /**
     * Written by stopPlaying on the UI thread and read on the start task's background thread, so
     * it is volatile to make a stop request visible there between steps.
     */
    private volatile boolean mIsShouldFinishedAction;

    /**
     * Set in the start task's onPostExecute on the UI thread and polled by the stop task's
     * background thread; it stays false until a start result has been posted.
     */
    private volatile boolean mIsFinishStart;

    private boolean isStopOrStartFailShowHideWindow;

    public PlayBackActionThread(WindowStruct windowStruct, ChannelInfo channelInfo,
            PlayControl playControl, UpdateWindowCountListener updateWindowCountListener,
            OnUpdateTimeBarListener updateTimeBarListener, boolean isNeedSearchFile,
            boolean isNeedShowGrayImageWhenStartFail) {
        // PLAYBACK is the thread type that updateStopUI switches on when this instance is found
        // queued in another window action vector.
        super(windowStruct, PlayThreadsTypeEnum.PLAYBACK, playControl, updateWindowCountListener);
        this.mChannelInfo = channelInfo;
        this.mUpdateTimeBarListener = updateTimeBarListener;
        this.mIsNeedSearchFile = isNeedSearchFile;
        this.mIsNeedShowGrayImageWhenStartFail = isNeedShowGrayImageWhenStartFail;
    }

    /**
     * Left empty because playback uses the device's existing login: the start task reports
     * ERROR_DEVICE_NOT_LOGIN when the device's user ID is negative.
     */
    @Override
    public void deviceLogin() {
    }

    @Override
    public void startPlaying() {
        // The window is marked PLAYING before the asynchronous start runs, so it already reads as
        // busy while the task is pending.
        this.mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAYING);
        new PlayBackStartTask().execute();
    }

    @Override
    public void stopPlaying() {
        // While the flag stays set, repeated calls start no second stop task; setting it also
        // makes a still-running start task return early and skip its onPostExecute UI work.
        if (!this.isShouldFinishedAction()) {
            this.setShouldFinishedAction(true);
            this.mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_STOPING);
            new PlayBackStopTask().execute();
        }
    }

    /**
     * doInBackground does the SDK and network work off the UI thread and returns a PlayBackStruct;
     * onPostExecute runs on the UI thread and applies only its play-success flag.
     */
    private class PlayBackStartTask extends AsyncTask<Object, Integer, Object> {

        public PlayBackStartTask() {
        }

        protected Object doInBackground(Object... objects) {
            int userID;
            PlayBackStruct playBackStruct;
            userID = AppManager.getInstance().getDeviceInfoById(
                    PlayBackActionThread.this.mChannelInfo.getDeviceID()).getUserID();
            // A negative user ID is treated as no login on that device, so no search or play
            // request is made.
            if (userID < 0) {
                PlayBackActionThread.this.mWindowStruct.setLastInfoCode(InfoManager.ERROR_DEVICE_NOT_LOGIN);
                playBackStruct = new PlayBackStruct(true, false, false, false);
            } else {
                int channelNo = PlayBackActionThread.this.mChannelInfo.getChannelNo();
                // The surface is fetched here but its validity is checked only just before
                // startPlay, after the possibly slow file search.
                Surface surface = PlayBackActionThread.this.mWindowStruct.getSurfaceView().getHolder().getSurface();
                Calendar startTimeCalendar = Calendar.getInstance();
                Calendar endTimeCalendar = Calendar.getInstance();
                // First stop check: if stopPlaying ran while this task was queued, it returns
                // before any network call and records ERROR_CLOSE_BEFORE_OPEN.
                if (PlayBackActionThread.this.isShouldFinishedAction()) {
                    PlayBackActionThread.this.mWindowStruct.setLastInfoCode(InfoManager.ERROR_CLOSE_BEFORE_OPEN);
                    playBackStruct = new PlayBackStruct(true, false, false, false);
                } else {
                    TimeBarShowInfo timeBarShowInfo = PlayBackActionThread.this.mWindowStruct.getTimeBarShowInfo();
                    boolean isSuccess = false;
                    if (PlayBackActionThread.this.mIsNeedSearchFile) {
                        // The search range comes from initDefualtCalendar; if the search fails,
                        // the task returns at once with the SDK's last error and an all-false
                        // result.
                        TimeBarShowInfo.initDefualtCalendar(startTimeCalendar, endTimeCalendar);
                        isSuccess = PlayBackActionThread.this.mWindowStruct.getTimeBarShowInfo().getFileSearch()
                                .searchFile(userID, channelNo, startTimeCalendar, endTimeCalendar);
                        if (!isSuccess) {
                            PlayBackActionThread.this.mWindowStruct.setLastInfoCode(AppManager.getInstance().getNetSDKInstance().NET_DVR_GetLastError());
                            playBackStruct = new PlayBackStruct(false, false, false, false);
                            return playBackStruct;
                        }
                    } else {
                        // Without a search, playback starts at the time bar's scroll position and
                        // ends at the stop time of the earlier file search.
                        startTimeCalendar.setTimeInMillis(timeBarShowInfo.getScrollTime());
                        endTimeCalendar.setTimeInMillis(timeBarShowInfo.getSearchFileStopTime()
                                .getTimeInMillis());
                    }
                    // Second stop check, because the file search can take long enough for a stop
                    // request to arrive in between.
                    if (PlayBackActionThread.this.isShouldFinishedAction()) {
                        PlayBackActionThread.this.mWindowStruct.setLastInfoCode(InfoManager.ERROR_CLOSE_BEFORE_OPEN);
                        playBackStruct = new PlayBackStruct(true, false, false, false);
                    } else {
                        // One retry after 10 ms in case the surface is still being created; if it
                        // is still invalid, startPlay is never called and ERROR_SURFACE_INVALID is
                        // recorded.
                        if (!surface.isValid()) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                            }
                            if (!surface.isValid()) {
                                PlayBackActionThread.this.mWindowStruct
                                        .setLastInfoCode(InfoManager.ERROR_SURFACE_INVALID);
                                playBackStruct = new PlayBackStruct(false,
                                        false, false, false);
                                return playBackStruct;
                            }
                        }
                        // The return value only tells whether the request was accepted; whether
                        // video is actually playing is read from isPlaying once PlayBack reports
                        // the action finished.
                        isSuccess = PlayBackActionThread.this.mWindowStruct.getPlayBack().startPlay(
                                userID, channelNo, startTimeCalendar, endTimeCalendar, surface,
                                PlayBackActionThread.this.mWindowStruct.getSurfaceView());
                        // Polls every 50 ms for at most 600 rounds, about 30 seconds, until
                        // PlayBack reports that the start action has finished.
                        int loopTimes = 0;
                        while (loopTimes < 600) {
                            if (!PlayBackActionThread.this.mWindowStruct.getPlayBack().isPlayBackActionFinish()) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                loopTimes++;
                            } else {
                                // Request succeeded but nothing is playing: stop it
                                if (isSuccess
                                        && !PlayBackActionThread.this.mWindowStruct.getPlayBack().isPlaying()) {
                                    PlayBackActionThread.this.mWindowStruct.getPlayBack().stopPlay();
                                }
                                break;
                            }
                        }
                        if (!PlayBackActionThread.this.mWindowStruct.getPlayBack().isPlayBackActionFinish()) {
                            // Request did not finish in time: stop it and mark it finished
                            PlayBackActionThread.this.mWindowStruct.getPlayBack().stopPlay();
                            PlayBackActionThread.this.mWindowStruct.getPlayBack().setPlayBackActionFinish(
                                    true);
                        }
                        // On failure the SDK's last error becomes the window's info code; the
                        // second flag marks that the search step was passed or skipped before
                        // startPlay failed.
                        if (!isSuccess) {
                            PlayBackActionThread.this.mWindowStruct.setLastInfoCode(AppManager.getInstance().getNetSDKInstance().NET_DVR_GetLastError());
                            playBackStruct = new PlayBackStruct(false, true, false, false);
                        } else {
                            boolean isPlaying = PlayBackActionThread.this.mWindowStruct.getPlayBack()
                                    .isPlaying();
                            // The playing flag is written to the channel that DeviceManager holds
                            // for this device and channel number, looked up afresh rather than
                            // taken from mChannelInfo; a null lookup is skipped.
                            ChannelInfo channelInfo = DeviceManager.getChannelByDeviceIDAndChannelID(
                                    PlayBackActionThread.this.mChannelInfo.getDeviceID(),
                                    PlayBackActionThread.this.mChannelInfo.getChannelNo());
                            if (channelInfo != null) {
                                channelInfo.setPlaying(isPlaying);
                            }
                            if (!isPlaying) {
                                PlayBackActionThread.this.mWindowStruct.setLastInfoCode(InfoManager.ERROR_PLAYBACK_PLAYSDK_START_FAIL);
                            }
                            // An accepted request that is not playing still fails in
                            // onPostExecute: for example (false, false, true, false) takes the
                            // failure branch with ERROR_PLAYBACK_PLAYSDK_START_FAIL shown.
                            playBackStruct = new PlayBackStruct(false, false, true, isPlaying);
                        }
                    }
                }
            }
            return playBackStruct;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Set first, so a waiting stop task can go on; the mark image and selected channel are
            // refreshed even when a stop was requested.
            PlayBackActionThread.this.setFinishedStart(true);
            PlayBackStruct playBackStruct = (PlayBackStruct) result;
            boolean isPlaySuccess = playBackStruct.getIsPlaySuccess();
            ChannelIndexControl.updateMarkImage(isPlaySuccess,
                    PlayBackActionThread.this.mChannelInfo);
            ChannelIndexControl.updateSelectedChannel();
            Log.i(TAG, "PlayBackStartTask  windowSerial"
                    + PlayBackActionThread.this.mWindowStruct.getWindowSerial()
                    + "  onPostExecute isPlaySuccess: " + isPlaySuccess + " isSouldFinishedAction: "
                    + PlayBackActionThread.this.isShouldFinishedAction());
            // When a stop was requested, the remaining window updates are skipped and the stop
            // task's updateStopUI sets the window's final state instead.
            if (!PlayBackActionThread.this.isShouldFinishedAction()) {
                if (isPlaySuccess) {
                    // The label is blanked first and filled with the device name and channel name
                    // once the controls are updated.
                    PlayBackActionThread.this.mWindowStruct.getNetChannelTextView().setText(
                            "");
                    PlayBackActionThread.this.mWindowStruct.setIsAcceptCallBackTime(true);
                    if (PlayBackActionThread.this.mIsNeedSearchFile) {
                        PlayBackActionThread.this.mWindowStruct.getTimeBarShowInfo().updateDefaultScrollCalendar();
                    }
                    // Only the selected window switches playback audio, and it redraws the time
                    // bar only after a fresh file search.
                    if (PlayBackActionThread.this.mWindowStruct == AppManager.getInstance()
                            .getWindowControl().getSelectedWindow()) {
                        AppManager.getInstance().getWindowControl().requestSwitchPlayBackVoice();
                        if (PlayBackActionThread.this.mIsNeedSearchFile) {
                            PlayBackActionThread.this.mUpdateTimeBarListener.onUpdateTimeBar(
                                    PlayBackActionThread.this.mWindowStruct, false);
                        }
                    }
                    // Both the normal and the full-screen pause controls are reset to the
                    // not-paused state after a successful start.
                    AppManager.getInstance().getMainActivity().getPlayBackButtonsControl()
                            .setPauseStatus(false);
                    AppManager.getInstance().getMainActivity().getPlayBackFullScreenToolbarControl()
                            .setPauseStatus(false);
                    String deviceName = AppManager.getInstance().getDeviceInfoById(
                            PlayBackActionThread.this.mChannelInfo.getDeviceID()).getName();
                    String netChannelName = deviceName
                            + " "
                            + PlayBackActionThread.this.mChannelInfo.getChannelName();
                    PlayBackActionThread.this.mWindowStruct.getNetChannelTextView().setText(
                            netChannelName);
                } else {
                    // An action vector with exactly one entry is cleared; with more entries it is
                    // left in place.
                    if (PlayBackActionThread.this.mWindowStruct.getActionThreadVector().size() == 1) {
                        PlayBackActionThread.this.mWindowStruct.getActionThreadVector().clear();
                    }
                    PlayBackActionThread.this.mWindowStruct.getSurfaceView().setVisibility(
                            View.INVISIBLE);
                    // A failed window goes to IDLE_ING with its idle start time set to now, and
                    // its label shows the text for the last info code.
                    PlayBackActionThread.this.mWindowStruct.setStartIdleTime(System
                            .currentTimeMillis());
                    PlayBackActionThread.this.mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE_ING);
                    PlayBackActionThread.this.mWindowStruct.getNetChannelTextView().setText(
                            PlayBackActionThread.this.mWindowStruct.getLastInfoString());
                    PlayBackActionThread.this.mUpDateWindowCountListener.upDateWindowCount();
                    // The file search results and default scroll position are reset, and the
                    // selected window's time bar is redrawn with true so the old results are no
                    // longer shown.
                    PlayBackActionThread.this.mWindowStruct.getTimeBarShowInfo().getFileSearch()
                            .clearCalendar();
                    PlayBackActionThread.this.mWindowStruct.getTimeBarShowInfo().updateDefaultScrollCalendar();
                    if (PlayBackActionThread.this.mWindowStruct == AppManager.getInstance()
                            .getWindowControl().getSelectedWindow()) {
                        PlayBackActionThread.this.mUpdateTimeBarListener.onUpdateTimeBar(
                                PlayBackActionThread.this.mWindowStruct, true);
                    }
                }
                // In both outcomes a selected window drops its pending restart-on-scroll request
                // before the progress bar is hidden and the window count refreshed.
                if (PlayBackActionThread.this.mWindowStruct.getCustomRelativeLayout()
                        .isWindowSelected()) {
                    PlayBackActionThread.this.mWindowStruct.setScrollNeedReStartPlayBack(false);
                }
                PlayBackActionThread.this.mWindowStruct.hideProgressBar();
                PlayBackActionThread.this.mUpDateWindowCountListener.upDateWindowCount();
            }
        }
    }

    /**
     * Result of the start task: (true, false, false, false) means it returned before any network
     * call; (false, false, false, false) a failed search or invalid surface; (false, true, false,
     * false) a failed startPlay; (false, false, true, isPlaying) an accepted request.
     */
    private class PlayBackStruct {

        private boolean mIsReturnBeforeNetAction;

        private boolean mIsSearchFileSuccess;

        private boolean mIsNetSuccess;

        private boolean mIsPlaySuccess;

        public PlayBackStruct(boolean isReturnBeforeNetAction, boolean isSearchFileSuccess,
                boolean isNetSuccess, boolean isPlaySuccess) {
            this.mIsReturnBeforeNetAction = isReturnBeforeNetAction;
            this.mIsSearchFileSuccess = isSearchFileSuccess;
            this.mIsNetSuccess = isNetSuccess;
            this.mIsPlaySuccess = isPlaySuccess;
        }

        public boolean getIsReturnBeforeNetAction() {
            return this.mIsReturnBeforeNetAction;
        }

        public boolean isSearchFileSuccess() {
            return this.mIsSearchFileSuccess;
        }

        public boolean getIsNetSuccess() {
            return this.mIsNetSuccess;
        }

        public boolean getIsPlaySuccess() {
            return this.mIsPlaySuccess;
        }
    }

    private class PlayBackStopTask extends AsyncTask<Object, Integer, Object> {

        public PlayBackStopTask() {
        }

        protected Object doInBackground(Object... params) {
            // Polls every 50 ms for at most 2000 rounds, about 100 seconds, for the start result
            // to be posted; after that it stops PlayBack once, and only if it reports playing.
            int loopTime = 0;
            while (loopTime < 2000) {
                if (!PlayBackActionThread.this.isFinishedStart()) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loopTime++;
                } else {
                    if (PlayBackActionThread.this.mWindowStruct.getPlayBack().isPlaying()) {
                        PlayBackActionThread.this.mWindowStruct.getPlayBack().stopPlay();
                        // As in the start task, the playing flag is cleared on the channel
                        // DeviceManager holds, and a null lookup is skipped.
                        ChannelInfo channelInfo = DeviceManager.getChannelByDeviceIDAndChannelID(
                                PlayBackActionThread.this.mChannelInfo.getDeviceID(),
                                PlayBackActionThread.this.mChannelInfo.getChannelNo());
                        if (channelInfo != null) {
                            channelInfo.setPlaying(false);
                        }
                    }
                    break;
                }
            }
            // If the wait ran out, only an error is logged; onPostExecute still runs updateStopUI,
            // so the window UI is reset either way.
            if (!PlayBackActionThread.this.isFinishedStart()) {
                Log.e(TAG, "stop playback error!");
            }
            return null;
        }

        /**
         * Runs on the UI thread, so updateStopUI can change views and start the next queued
         * action.
         */
        protected void onPostExecute(Object result) {
            PlayBackActionThread.this.updateStopUI();
        }

    }

    public ChannelInfo getChannelInfo() {
        return this.mChannelInfo;
    }

    public void setShouldFinishedAction(boolean isFinishedAction) {
        this.mIsShouldFinishedAction = isFinishedAction;
    }

    public boolean isShouldFinishedAction() {
        return this.mIsShouldFinishedAction;
    }

    public void setFinishedStart(boolean isFinishStart) {
        this.mIsFinishStart = isFinishStart;
    }

    public boolean isFinishedStart() {
        return this.mIsFinishStart;
    }

    public boolean isNeedShowGrayWhenStop() {
        return isStopOrStartFailShowHideWindow;
    }

    public void setIsNeedShowGrayWhenStop(boolean isStopShowGray) {
        this.isStopOrStartFailShowHideWindow = isStopShowGray;
    }

    private void updateStopUI() {
        // The window's action vector is cut down to its last entry: for [A, B, C] the first two
        // are collected and removed, leaving [C]; a single entry is cleared, so nothing is
        // resumed.
        Vector<BaseActionThread> actionVector = this.mWindowStruct.getActionThreadVector();
        if (actionVector.size() > 1) {
            Vector<BaseActionThread> removeVector = new Vector<BaseActionThread>();
            for (int i = 0; i < actionVector.size() - 1; i++) {
                removeVector.add(actionVector.get(i));
            }
            actionVector.removeAll(removeVector);
        } else if (actionVector.size() == 1) {
            actionVector.clear();
        }
        // The kept entry is dropped when it does not suit the current frame: a playback entry on
        // the live frame, a live entry on the playback frame, a login entry queued for another
        // frame, or any entry on any other frame.
        if (actionVector.size() > 0) {
            if (AppManager.getInstance().getMainActivity().getCurrentFrame() == FinalInfo.FRAME_LIVE) {
                BaseActionThread actionThread = actionVector.get(0);
                if (actionThread instanceof PlayBackActionThread) {
                    actionVector.clear();
                } else if (actionThread instanceof LoginActionThread) {
                    LoginActionThread loginActionThread = (LoginActionThread) actionThread;
                    if (loginActionThread.getLoginFrame() != AppManager.getInstance().getMainActivity()
                            .getCurrentFrame()) {
                        actionVector.clear();
                    }
                }
            } else if (AppManager.getInstance().getMainActivity().getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
                BaseActionThread actionThread = actionVector.get(0);
                if (actionThread instanceof RealPlayActionThread) {
                    actionVector.clear();
                } else if (actionThread instanceof LoginActionThread) {
                    LoginActionThread loginActionThread = (LoginActionThread) actionThread;
                    if (loginActionThread.getLoginFrame() != AppManager.getInstance().getMainActivity()
                            .getCurrentFrame()) {
                        actionVector.clear();
                    }
                }
            } else {
                actionVector.clear();
            }
        }
        // The channel mark is cleared whether or not a queued action follows.
        ChannelIndexControl.updateMarkImage(false, this.mChannelInfo);
        ChannelIndexControl.updateSelectedChannel();
        // The surviving entry is taken out and the vector cleared, and the window is reset to IDLE
        // with a blank label before that action is started.
        if (this.mWindowStruct.getActionThreadVector().size() > 0) {
            BaseActionThread actionThread = this.mWindowStruct.getActionThreadVector().get(0);
            this.mWindowStruct.getActionThreadVector().clear();
            this.mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
            this.mWindowStruct.getNetChannelTextView().setText("");
            switch (actionThread.getThreadType()) {
                // The login is started again with the channel index and the frame it was queued for.
                case LOGIN:
                    LoginActionThread loginActionThread = (LoginActionThread) actionThread;
                    this.mPlayControl.loginDevice(loginActionThread.getWindowStruct(),
                            loginActionThread.getDevice(), loginActionThread.getPlayChannelIndex(), loginActionThread.getLoginFrame());
                    //清除时间条
                    this.clearTimeBar();
                    break;
                // A queued live view starts only if the live frame is still shown, with its open
                // type reset to NORMAL; otherwise the window is just hidden.
                case LIVE:
                    if (AppManager.getInstance().getMainActivity().getCurrentFrame() != FinalInfo.FRAME_LIVE) {
                        this.mWindowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
                        this.mWindowStruct.hideProgressBar();
                        this.mUpDateWindowCountListener.upDateWindowCount();
                    } else {
                        RealPlayActionThread realPlayActionThread = (RealPlayActionThread) actionThread;
                        realPlayActionThread.getWindowStruct().setWindowStatus(
                                WindowStruct.WindowStatusEnum.IDLE);
                        realPlayActionThread.getWindowStruct().getNetChannelTextView().setText("");
                        realPlayActionThread.getChannelInfo().setRealPlayOpenType(
                                ChannelInfo.REALPLAY_OPEN_TYPE_ENUM.NORMAL);
                        this.mPlayControl.startRealPlay(realPlayActionThread.getWindowStruct(),
                                realPlayActionThread.getChannelInfo());
                    }
                    //清除时间条
                    this.clearTimeBar();
                    break;
                // A queued playback restarts with its own search flag and false for the last
                // argument; the time bar is cleared only when it is not restarted.
                case PLAYBACK:
                    if (AppManager.getInstance().getMainActivity().getCurrentFrame() != FinalInfo.FRAME_PLAYBACK) {
                        this.mWindowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
                        this.mWindowStruct.hideProgressBar();
                        this.mUpDateWindowCountListener.upDateWindowCount();
                        //清除时间条
                        this.clearTimeBar();
                    } else {
                        PlayBackActionThread playBackActionThread = (PlayBackActionThread) actionThread;
                        this.mPlayControl.startPlayBack(playBackActionThread.getWindowStruct(),
                                playBackActionThread.getChannelInfo(),
                                playBackActionThread.IsNeedSearchFile(), false);
                    }
                    break;
            }
        } else {
            // With nothing queued the window goes idle and hidden, the activity leaves full screen
            // through noWindowPlayGoToNotFull, and the pause buttons follow the selected window.
            this.mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
            this.mWindowStruct.getNetChannelTextView().setText("");
            this.mWindowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
            this.mWindowStruct.hideProgressBar();
            AppManager.getInstance().getMainActivity()
                    .noWindowPlayGoToNotFull();
            //清除时间条
            this.clearTimeBar();
            this.updatePlayBackButtonStatus();
            this.mUpDateWindowCountListener.upDateWindowCount();
        }
    }

    /**
     * This window's search results are cleared, but the time bar is redrawn for the selected
     * window, which may be a different window.
     */
    private void clearTimeBar() {
        this.mWindowStruct.getTimeBarShowInfo().getFileSearch().clearCalendar();
        this.mWindowStruct.setScrollNeedReStartPlayBack(false);
        this.mUpdateTimeBarListener.onUpdateTimeBar(AppManager.getInstance()
                .getWindowControl().getSelectedWindow(), false);
        
    }

	/**
	 * Copies the selected window's pause state onto both pause controls: STAT_PAUSE sets them
	 * paused and any other status sets them playing; with no selected window nothing changes.
	 */
	private void updatePlayBackButtonStatus() {
		WindowStruct windowStruct = AppManager.getInstance().getWindowControl().getSelectedWindow();
		if(windowStruct!=null){
			if (windowStruct.getPlayBack().getPlayBackStatus() == PlayBack.STAT_PAUSE) {
                // 更新播放暂停按钮
				AppManager.getInstance().getMainActivity().getPlayBackButtonsControl().setPauseStatus(true);
				AppManager.getInstance().getMainActivity().getPlayBackFullScreenToolbarControl().setPauseStatus(true);
			} else {
				AppManager.getInstance().getMainActivity().getPlayBackButtonsControl().setPauseStatus(false);
				AppManager.getInstance().getMainActivity().getPlayBackFullScreenToolbarControl().setPauseStatus(false);
			}
		}
	}

    /**
     * Read by updateStopUI so a queued playback restarts with the same search choice it was
     * created with.
     */
    public boolean IsNeedSearchFile() {
        return this.mIsNeedSearchFile;
    }

}
