/*
 * Runs one live-view session for a window. startPlaying marks the window PLAYING and launches a
 * background task. That task checks login and the surface, fetches stream ability once per
 * channel, and makes up to two attempts to open the stream. It then polls the player until it
 * reports completion and updates labels, markers and window counts on the UI thread. stopPlaying
 * raises a volatile stop flag and launches a stop task, which waits for mIsFinishStart before
 * stopping playback. updateStopUI then trims the window's queue of pending actions and either
 * launches the one that remains or resets the window to idle.
 */
package com.Ixmetia.i7_MVSHD.playmanager;

import android.os.AsyncTask;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.codeconfigure.StreamConfigureAbilityObtain;
import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceManager;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.manager.ChannelIndexControl;
import com.Ixmetia.i7_MVSHD.manager.InfoManager;
import com.Ixmetia.i7_MVSHD.manager.ScreenStatusControl;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;
import com.Ixmetia.i7_MVSHD.mode.UpdateWindowCountListener;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;

import java.util.ArrayList;
import java.util.Vector;

public class RealPlayActionThread extends BaseActionThread
{
    /**
     * Set only in the start task's onPostExecute; the stop task polls it, so a stream whose start
     * is still in progress is not stopped from under it.
     */
    private volatile boolean mIsFinishStart = false;
    /**
     * Raised by stopPlaying and read twice by the start task: before any network work, and again
     * when the result is delivered, so a close requested mid-start suppresses the success or
     * failure UI.
     */
    private volatile boolean mIsShouldFinishedAction = false;
    private ChannelInfo mChannelInfo;
    private HCNetSDK mNetSDK = null;
    private static String TAG = "RealPlayActionThread";
    
    public RealPlayActionThread(WindowStruct windowStruct, ChannelInfo channelInfo, PlayControl playControl, UpdateWindowCountListener listener)
    {
        // Registered as a LIVE action, which is how updateStopUI tells it apart from login and
        // playback actions in the window's queue.
        super(windowStruct,PlayThreadsTypeEnum.LIVE,playControl,listener);
        mChannelInfo = channelInfo;
        mNetSDK = AppManager.getInstance().getNetSDKInstance();
    }
    
    public void deviceLogin()
    {
        
    }
    
    public void stopPlaying()
    {
        // The guard makes repeated stopPlaying calls harmless: only the first one sets
        // REQUEST_STOPING and launches a stop task.
        if(false == isShouldFinishedAction())
        {
            setShouldFinishedAction(true);
            mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_STOPING);
            // The three null arguments are ignored; doInBackground reads everything from the outer
            // instance's fields.
            new RealPlayStopTask().execute(null,null,null);
        }
    }
    
    public void startPlaying()
    {
        // The status is set before any background work, so the window already counts as busy while
        // the stream is still being opened.
        mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAYING);
        new RealPlayStartTask().execute(null,null,null);
    }

    /**
     * Raw AsyncTask: doInBackground builds a RealPlayStruct off the UI thread, and onPostExecute
     * casts it back and applies it to the views.
     */
    private class RealPlayStartTask extends AsyncTask
    {
        protected Object doInBackground(Object... parObjs)
        {
            DeviceInfo deviceInfo = AppManager.getInstance().getDeviceInfoById(mChannelInfo.getDeviceID());
            int iUserID = deviceInfo.getUserID();
            
            RealPlayStruct returnStruct = null;
            
            // A negative user ID is treated as "not logged in"; the result is marked as returning
            // before any network action and nothing is played.
            if(iUserID < 0)
            {
                mWindowStruct.setLastInfoCode(InfoManager.ERROR_DEVICE_NOT_LOGIN);
                returnStruct = new RealPlayStruct(true,false,false,mChannelInfo);
            }
            else
            {
                Surface surface = mWindowStruct.getSurfaceView().getHolder().getSurface();
                
                // Checked after login but before any device access, so a stop issued in the
                // meantime ends the task with ERROR_CLOSE_BEFORE_OPEN without touching the
                // network.
                if(true == isShouldFinishedAction())
                {
                    mWindowStruct.setLastInfoCode(InfoManager.ERROR_CLOSE_BEFORE_OPEN);
                    returnStruct = new RealPlayStruct(true,false,false,mChannelInfo);
                }
                else
                {
                    // The shared channel record from DeviceManager is used from here on, not
                    // mChannelInfo. The quality, code type and playing flag written below are
                    // therefore seen by other code that looks up the same channel.
                    ChannelInfo channelInfo = DeviceManager.getChannelByDeviceIDAndChannelID(mChannelInfo.getDeviceID(), mChannelInfo.getChannelNo());
                    boolean isSuccess = false;
                    
                    // An invalid surface gets one grace period of 650 ms and a second check; if it
                    // is still invalid, the task returns at once with ERROR_SURFACE_INVALID.
                    if(false == surface.isValid())
                    {
                        try
                        {
                            Thread.sleep(650);
                        }
                        catch (InterruptedException e)
                        {
                        }
                        
                        // 再次检测 如果还是不可用
                        if(false == surface.isValid())
                        {
                            mWindowStruct.setLastInfoCode(InfoManager.ERROR_SURFACE_INVALID);
                            returnStruct = new RealPlayStruct(false,false,false,mChannelInfo);
                            return returnStruct;
                        }
                    }
                    
                    // Copies the requested open type onto the shared record. The open type decides
                    // whether compression config is re-read and whether the sub-stream retry below
                    // is allowed.
                    channelInfo.setRealPlayOpenType(mChannelInfo.getRealPlayOpenType());
                    boolean isGetAbilitySuccess = false;
                    
                    // Video ability is requested from the device only while the channel has no
                    // cached ability; afterwards the request is skipped and counted as success.
                    if(false == channelInfo.isAlreadyGetCodeAbility())
                    {
                        ArrayList<ChannelInfo> channelList = new ArrayList<ChannelInfo>();
                        channelList.add(channelInfo);
                        StreamConfigureAbilityObtain videoObtain = new StreamConfigureAbilityObtain(StreamConfigureAbilityObtain.StreamAbilityEnum.VIDEO,channelList);
                        isGetAbilitySuccess = videoObtain.requestAction();
                    }
                    else
                    {
                        isGetAbilitySuccess = true;
                    }
                    
                    Log.i(TAG, "isGetAbilitySuccess: " + isGetAbilitySuccess);
                    
                    // At most two attempts. The loop leaves on success or on any failure that does
                    // not qualify for a retry; a second pass happens only after sub-stream support
                    // has been switched off.
                    for(int i = 0; i < 2; i++)
                    {
                        // For a NORMAL open with known ability, every attempt re-reads the device
                        // compression config and recomputes quality and code type from the initial
                        // settings. The retry therefore recomputes them after the sub-stream flag
                        // has been cleared.
                        if(true == isGetAbilitySuccess)
                        {
                            ChannelInfo.REALPLAY_OPEN_TYPE_ENUM openType = channelInfo.getRealPlayOpenType();
                            
                            if(openType == ChannelInfo.REALPLAY_OPEN_TYPE_ENUM.NORMAL)
                            {
                                NET_DVR_COMPRESSIONCFG_V30 compressCFGV30 = channelInfo.getCompressCFG();
                                // Fills compressCFGV30 in place with this channel's compression
                                // configuration, addressed by the device's user ID and the channel
                                // number.
                                mNetSDK.NET_DVR_GetDVRConfig(deviceInfo.getUserID(), HCNetSDK.NET_DVR_GET_COMPRESSCFG_V30, channelInfo.getChannelNo(), compressCFGV30);
                                channelInfo.setQualityType(channelInfo.getInitQualityType());
                                channelInfo.setCodeType(channelInfo.getInitStreamType(channelInfo.getQualityType()));
                                // The attempted quality is recorded so onPostExecute can decide
                                // whether a follow-up stream configuration is needed.
                                channelInfo.setTryQualityType(channelInfo.getQualityType());
                            }
                        }
                        
                        // isSuccess reflects only the start call itself. Whether the player
                        // actually ends up playing is read later through isRealPlayActionFinish
                        // and isPlaying.
                        isSuccess = mWindowStruct.getRealPlay().startPlay(iUserID, channelInfo.getChannelNo(), channelInfo.getCodeType(), surface, mWindowStruct.getSurfaceView());
                        Log.i(TAG,TAG + " IS SUCCESS : " + isSuccess);
                        if(isSuccess == true)
                        {
                            break;
                        }
                        else
                        {
                            boolean isSupportSubStream = channelInfo.getChannelCodeAbilityInfo().isSupportSubStream();
                            boolean isStreamFullError = false;

                            // The SDK's last error is compared against a fixed list of codes; any
                            // match sets isStreamFullError, one of the three conditions for a
                            // retry.
                            if( AppManager.getInstance().getNetSDKInstance().NET_DVR_GetLastError() == 23 ||
                                   AppManager.getInstance().getNetSDKInstance().NET_DVR_GetLastError() == 414 ||
                                   AppManager.getInstance().getNetSDKInstance().NET_DVR_GetLastError() == 424 ||
                                   AppManager.getInstance().getNetSDKInstance().NET_DVR_GetLastError() == 29 ||
                                   AppManager.getInstance().getNetSDKInstance().NET_DVR_GetLastError() == 404 ||
                                   AppManager.getInstance().getNetSDKInstance().NET_DVR_GetLastError() == 410 ||
                                   AppManager.getInstance().getNetSDKInstance().NET_DVR_GetLastError() == 416 ||
                                   AppManager.getInstance().getNetSDKInstance().NET_DVR_GetLastError() == 91)
                            {
                                isStreamFullError = true;
                            }
                            
                            boolean isLive = (channelInfo.getRealPlayOpenType() == ChannelInfo.REALPLAY_OPEN_TYPE_ENUM.NORMAL);
                            // A retry needs all three at once: sub-stream support, an error from
                            // the list, and a NORMAL open. Example: a NORMAL channel with
                            // sub-stream support fails with a listed code, so the flag is cleared
                            // and a second attempt runs. A non-NORMAL open, or an unlisted error,
                            // breaks out immediately.
                            if(!(isSupportSubStream == true && isStreamFullError == true && isLive == true))
                            {
                                Log.i(TAG,TAG + " break");
                                break;
                            }
                            else
                            {
                                // Clearing the flag on the shared ability info makes the retry
                                // condition false on the second pass, so there is never a third
                                // attempt. The cleared flag also stays set for later opens of this
                                // channel.
                                channelInfo.getChannelCodeAbilityInfo().setIsSupportSubStream(false);
                                Log.i(TAG,TAG + " continue");
                            }
                        }
                    }
                    
                    //等待start结果
                    for(int i = 0; i < 600; i++)
                    {
                        if(false == mWindowStruct.getRealPlay().isRealPlayActionFinish())
                        {
                            try
                            {
                                Thread.sleep(50);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            if(true == isSuccess && false == mWindowStruct.getRealPlay().isPlaying())
                            {
                                mWindowStruct.getRealPlay().stopPlay();
                            }
                            break;
                        }
                    }
                    
                    // On timeout the play is stopped and the finish flag is forced true, so a
                    // later start on this window does not keep waiting on the stale action.
                    if(false == mWindowStruct.getRealPlay().isRealPlayActionFinish())
                    {
                        mWindowStruct.getRealPlay().stopPlay();
                        mWindowStruct.getRealPlay().setRealPlayActionFinish(true);
                    }
                    
                    // On a failed start call, the SDK's last error becomes the window's info code,
                    // which onPostExecute shows as the channel label text.
                    if(false == isSuccess)
                    {
                        mWindowStruct.setLastInfoCode(AppManager.getInstance().getNetSDKInstance().NET_DVR_GetLastError());
                        returnStruct = new RealPlayStruct(false,false,false,channelInfo);
                    }
                    else
                    {
                        // The start call succeeded but the player is not playing: the info code
                        // becomes ERROR_PLAYSDK_START_LIVE_FAIL. Either way, the shared channel's
                        // playing flag mirrors the player's actual state.
                        boolean isPlaySuccess = mWindowStruct.getRealPlay().isPlaying();
                        if(false == isPlaySuccess)
                        {
                            mWindowStruct.setLastInfoCode(InfoManager.ERROR_PLAYSDK_START_LIVE_FAIL);
                        }
                        
                        if(null != channelInfo)
                        {
                            channelInfo.setPlaying(isPlaySuccess);
                        }
                        
                        returnStruct = new RealPlayStruct(false,true,isPlaySuccess,channelInfo);
                    }
                }
            }

            return returnStruct;
        }

        protected void onPostExecute(Object result)
        {
            // Set before any other check, so a waiting stop task can proceed even when the rest of
            // this result is ignored.
            setFinishedStart(true);

            RealPlayStruct realPlayStruct = (RealPlayStruct)result;
            AppManager.getInstance().getMainActivity().updateLiveViewDiscControlQuality();
            
            boolean isPlaySuccess = realPlayStruct.getIsPlaySuccess();
            ChannelInfo channelInfo = null;
            
            // If a stop was requested during the start, label, marker and count updates are
            // skipped here; the stop task's updateStopUI takes over the window.
            if(false == isShouldFinishedAction())
            {
                if(true == isPlaySuccess)
                {
                    mWindowStruct.getNetChannelTextView().setText("");
                    // Audio is opened only for the window currently selected in the window
                    // control.
                    if(mWindowStruct == AppManager.getInstance().getWindowControl().getSelectedWindow())
                    {
                        AppManager.getInstance().getWindowControl().requestOpenSelectedWindowVoice();
                    }
                    
                    // Label is the device name, a space and the channel name, followed by the
                    // localized quality name in parentheses for fluent, balance or clear; any
                    // other quality type adds no suffix.
                    final StringBuffer channelName = new StringBuffer();
                    channelName.append(AppManager.getInstance().getDeviceInfoById(mChannelInfo.getDeviceID()).getName());
                    channelName.append(" ");
                    channelName.append(mChannelInfo.getChannelName());
                    
                    // Re-read from DeviceManager because doInBackground changed the quality type
                    // on the shared record, not on mChannelInfo.
                    channelInfo = DeviceManager.getChannelByDeviceIDAndChannelID(mChannelInfo.getDeviceID(), mChannelInfo.getChannelNo());
                    
                    switch(channelInfo.getQualityType())
                    {
                        case FinalInfo.QUALITY_TYPE_FLUENT:
                            channelName.append(" (");
                            channelName.append(AppManager.getInstance().getMainActivity().getString(R.string.live_fluent));
                            channelName.append(")");
                            break;
                        case FinalInfo.QUALITY_TYPE_BALANCE:
                            channelName.append(" (");
                            channelName.append(AppManager.getInstance().getMainActivity().getString(R.string.live_balance));
                            channelName.append(")");
                            break;
                        case FinalInfo.QUALITY_TYPE_CLEAR:
                            channelName.append(" (");
                            channelName.append(AppManager.getInstance().getMainActivity().getString(R.string.live_clear));
                            channelName.append(")");
                            break;
                    }
                    
                    mWindowStruct.getNetChannelTextView().setText(channelName.toString());
                }
                else
                {
                    // On failure the window goes idle with a start-idle timestamp, shows the text
                    // for the last info code and hides its surface. A queue holding a single entry
                    // is emptied.
                    mWindowStruct.setStartIdleTime(System.currentTimeMillis());
                    mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE_ING);
                    mWindowStruct.getNetChannelTextView().setText(mWindowStruct.getLastInfoString());
                    if(mWindowStruct.getActionThreadVector().size() == 1)
                    {
                        mWindowStruct.getActionThreadVector().clear();
                    }
                    mWindowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
                    Log.i(TAG, "CODE 23 0: " + mWindowStruct.getLastInfoCode());
                }

                ChannelIndexControl.updateMarkImage(isPlaySuccess,mChannelInfo);
                ChannelIndexControl.updateSelectedChannel();
                mWindowStruct.hideProgressBar();
                
                // The window count is refreshed unless bookmark mode is on and play succeeded.
                // Even then, it is refreshed only when the live top screen is not a tip window or
                // the current frame is not the live frame.
                if(false == FinalInfo.isBookmark() || false == isPlaySuccess)
                {
                    ScreenStatusControl.OneScreenStatus status = AppManager.getInstance().getScreenStatusControl().getLiveViewTopScreenStatus();
                    int frame = MainActivity.getCurrentFrame();
                    if(!status.isTipWindow() || frame != FinalInfo.FRAME_LIVE)
                    {
                        mUpDateWindowCountListener.upDateWindowCount();
                    }
                }
            }

            // channelInfo is assigned only on the un-cancelled success path, so this follow-up
            // runs only for successful NORMAL opens. configStream is called only when the
            // attempted quality was not clear.
            if(isPlaySuccess == true
            && channelInfo != null
            && channelInfo.getRealPlayOpenType() == ChannelInfo.REALPLAY_OPEN_TYPE_ENUM.NORMAL)
            {
                Log.i(TAG,"QUALITY TYPE TEST" + channelInfo.getTryQualityType());
            	if(channelInfo.getTryQualityType() != FinalInfo.QUALITY_TYPE_CLEAR)
                {
                    AppManager.getInstance().getMainActivity().configStream(false, mChannelInfo, mWindowStruct);
                }
            }
        }
    }
    
    private class RealPlayStopTask extends AsyncTask
    {
        /**
         * Polls isFinishedStart up to 500 times at 50 ms, about 25 seconds. Once the start is
         * done, a playing stream is stopped and the shared channel's playing flag is cleared. If
         * the start never finishes in that time, only an error is logged and the player is left as
         * it is.
         */
        protected Object doInBackground(Object... parObjs)
        {
            for(int i = 0; i < 500; i++)
            {
                if(false == isFinishedStart())
                {
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    if (mWindowStruct.getRealPlay().isPlaying())
                    {
                        mWindowStruct.getRealPlay().stopPlay();
                        
                        ChannelInfo channelInfo = DeviceManager.getChannelByDeviceIDAndChannelID(mChannelInfo.getDeviceID(), mChannelInfo.getChannelNo());
                        if(null != channelInfo)
                        {
                            channelInfo.setPlaying(false);
                        }
                    }
                    break;
                }
            }
            
            if(false == isFinishedStart())
            {
                Log.e(TAG, "Close RealPlay error");
            }
            
            return null;
        }

        protected void onPostExecute(Object result)
        {
            // updateStopUI runs on the UI thread whether or not the wait in doInBackground ended
            // with the start finished.
            updateStopUI();
        }
    }
    
    /**
     * Trims the window's action queue to its last entry and drops that entry when it does not fit
     * the current frame. It then refreshes channel markers and either launches the surviving
     * action or resets the window to idle.
     */
    private void updateStopUI()
    {
        Vector<BaseActionThread> actionThreadVector = mWindowStruct.getActionThreadVector();
        /*
         *   实况在排队队列等待时，有多个Action，只需要处理最后等待的Action。
         */
        Vector<BaseActionThread> removeThreadVector = new Vector<BaseActionThread>();
        // Example: a queue [A, B, C] collects A and B and removes them, leaving [C]. A queue of
        // exactly one entry is cleared, so nothing is relaunched.
        if(actionThreadVector.size() > 1)
        {
            for (int i = 0; i < actionThreadVector.size()-1; i++)
            {    
                removeThreadVector.add(actionThreadVector.get(i));
            }
            // The entries are gathered first and removed in one removeAll call, so indexes do not
            // shift while the loop walks the queue.
            actionThreadVector.removeAll(removeThreadVector);
        }
        else if(actionThreadVector.size() == 1)
        {
            actionThreadVector.clear();
        }     
        
        // In the live frame a queued playback action is dropped; in the playback frame a queued
        // live action is dropped. In either frame a queued login is dropped when its login frame
        // differs from the current one. Any other frame empties the queue.
        if(actionThreadVector.size() > 0)
        {
            if(AppManager.getInstance().getMainActivity().getCurrentFrame() == FinalInfo.FRAME_LIVE)
            {
                BaseActionThread actionThread = actionThreadVector.get(0);
                if(actionThread instanceof PlayBackActionThread)  //排队状态，回放不需要处理
                {
                    actionThreadVector.clear();
                }
                if(actionThread instanceof LoginActionThread)
                {
                    LoginActionThread loginActionThread = (LoginActionThread)actionThread;
                    int frameID = loginActionThread.getLoginFrame();
                    if(frameID != AppManager.getInstance().getMainActivity().getCurrentFrame())
                    {
                        actionThreadVector.clear();
                    }
                }             
            }
            else if(AppManager.getInstance().getMainActivity().getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
            {
                BaseActionThread actionThread = actionThreadVector.get(0);
                if(actionThread instanceof RealPlayActionThread)  //排队状态，实况不需要处理
                {
                    actionThreadVector.clear();
                }
                if(actionThread instanceof LoginActionThread)
                {
                    LoginActionThread loginActionThread = (LoginActionThread)actionThread;
                    int frameID = loginActionThread.getLoginFrame();
                    if(frameID != AppManager.getInstance().getMainActivity().getCurrentFrame())
                    {
                        actionThreadVector.clear();
                    }
                }   
            }
            else
            {
                actionThreadVector.clear();
            }
               
        }
        
        
        // The channel marker is always set to not playing here, regardless of which action is
        // relaunched next.
        ChannelIndexControl.updateMarkImage(false,mChannelInfo);
        ChannelIndexControl.updateSelectedChannel();
        
        // Only when this is the selected window and the frame is playback are the pause states of
        // both playback toolbars reset to not paused.
        if(mWindowStruct == AppManager.getInstance().getWindowControl().getSelectedWindow() 
                && AppManager.getInstance().getMainActivity().getCurrentFrame() != FinalInfo.FRAME_LIVE)
        {
        	if(AppManager.getInstance().getMainActivity().getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
        	{
        		AppManager.getInstance().getMainActivity().getPlayBackButtonsControl().setPauseStatus(false);
        		AppManager.getInstance().getMainActivity().getPlayBackFullScreenToolbarControl().setPauseStatus(false);
        	}
    	}
        
        Log.i(TAG,"RealPlayActionThread updateStopUI vector.size() : " + mWindowStruct.getActionThreadVector().size());
        if(mWindowStruct.getActionThreadVector().size() > 0)
        {
            // The queue is cleared before the surviving action is launched, so the launch starts
            // from an empty queue with an idle window and a blank label.
            final BaseActionThread fActionThread = mWindowStruct.getActionThreadVector().get(0);
            mWindowStruct.getActionThreadVector().clear();

            mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
            mWindowStruct.getNetChannelTextView().setText("");

            switch(fActionThread.getThreadType())
            {
                case LOGIN:
                    LoginActionThread actionThread = (LoginActionThread)fActionThread;
                    mPlayControl.loginDevice(actionThread.getWindowStruct(), actionThread.getDevice(), actionThread.getPlayChannelIndex(), actionThread.getLoginFrame());
                    break;
                case LIVE:
                    // A queued live action found outside the live frame is not started; the window
                    // is hidden, its progress bar removed and the window count refreshed instead.
                    if(AppManager.getInstance().getMainActivity().getCurrentFrame() != FinalInfo.FRAME_LIVE)
                    {
                        mWindowStruct.getActionThreadVector().clear();
                        mWindowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
                        mWindowStruct.hideProgressBar();
                        mUpDateWindowCountListener.upDateWindowCount();
                    }
                    else
                    {
                	    RealPlayActionThread realPlayActionThread = (RealPlayActionThread)fActionThread;
                        realPlayActionThread.getWindowStruct().setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
                        realPlayActionThread.getWindowStruct().getNetChannelTextView().setText("");
                        realPlayActionThread.getChannelInfo().setRealPlayOpenType(realPlayActionThread.getChannelInfo().getRealPlayOpenType());
                        mPlayControl.startRealPlay(realPlayActionThread.getWindowStruct(), realPlayActionThread.getChannelInfo());
                    }
                    break;
                case PLAYBACK:
                    PlayBackActionThread playBackActionThread = (PlayBackActionThread)fActionThread;
                    // Playback is relaunched with the queued action's own search-file flag and
                    // false as the last argument.
                    mPlayControl.startPlayBack(playBackActionThread.getWindowStruct(), playBackActionThread.getChannelInfo(), playBackActionThread.IsNeedSearchFile(), false);
                    break;
            }
        }
        else
        {
            // With nothing queued, the window returns to idle with its surface and progress bar
            // hidden, and the activity is told no window is playing. The count is refreshed unless
            // bookmark mode is on.
            mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
            mWindowStruct.getNetChannelTextView().setText("");
            mWindowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
            mWindowStruct.hideProgressBar();
            AppManager.getInstance().getMainActivity().noWindowPlayGoToNotFull();
            
            if(false == FinalInfo.isBookmark())
            {
                mUpDateWindowCountListener.upDateWindowCount();
            }
        }
    }
    
    /**
     * Result of the start task: whether it returned before any network action, whether the start
     * call succeeded, whether the player ended up playing, and which channel record was used.
     * onPostExecute reads only the play-success flag.
     */
    private class RealPlayStruct
    {
        private boolean mIsReturnBeforeNetAction;
        private boolean mIsNetSuccess;
        private boolean mIsPlaySuccess;
        private ChannelInfo mChannelInfo = null;
        
        public RealPlayStruct(boolean isReturnBeforeNetAction,boolean isNetSuccess, boolean isPlaySuccess,ChannelInfo channelInfo)
        {
            this.mIsReturnBeforeNetAction = isReturnBeforeNetAction;
            this.mIsNetSuccess = isNetSuccess;
            this.mIsPlaySuccess = isPlaySuccess;
            this.mChannelInfo = channelInfo;
        }
        
        public boolean getIsReturnBeforeNetAction()
        {
            return mIsReturnBeforeNetAction;
        }
        
        public boolean getIsNetSuccess()
        {
            return mIsNetSuccess;
        }

        public boolean getIsPlaySuccess()
        {
            return mIsPlaySuccess;
        }
        
        public void setChannelInfo(ChannelInfo channelInfo)
        {
            this.mChannelInfo = channelInfo;
        }
        
        public ChannelInfo getChannel()
        {
            return mChannelInfo;
        }
    }
    
    public ChannelInfo getChannelInfo()
    {
        return this.mChannelInfo;
    }

    /**
     * Written by stopPlaying and read by both tasks on different threads; the field is volatile so
     * the background start task sees the change.
     */
    public void setShouldFinishedAction(boolean isShouldFinishedAction)
    {
        this.mIsShouldFinishedAction = isShouldFinishedAction;
    }
    
    public boolean isShouldFinishedAction()
    {
        return mIsShouldFinishedAction;
    }
    
    /**
     * Written only by the start task's onPostExecute; the stop task's poll loop depends on it
     * turning true.
     */
    public void setFinishedStart(boolean isFinishedStart)
    {
        this.mIsFinishStart = isFinishedStart;
    }
    
    public boolean isFinishedStart()
    {
        return mIsFinishStart;
    }
}
