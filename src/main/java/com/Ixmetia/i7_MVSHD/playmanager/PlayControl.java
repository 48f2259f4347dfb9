/*
 * Drives each video window through device login, live play and playback by queueing action threads
 * on the window's own action-thread vector and moving the window's status between idle, logining,
 * request-playing, playing and request-stopping. A login or start request that passes its guards
 * appends a new thread and then trims the vector. A busy window keeps only the running head thread
 * and the newest request, and the head is asked to stop. An idle window keeps only the newest
 * thread and starts it at once. Stop calls drop every request queued behind the head and stop it,
 * first closing two-way talk on a background task when the window is talking.
 */
package com.Ixmetia.i7_MVSHD.playmanager;

import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceManager;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.mode.OnUpdateTimeBarListener;
import com.Ixmetia.i7_MVSHD.mode.UpdateWindowCountListener;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct.WindowStatusEnum;

import java.util.Vector;

public class PlayControl {
    public static final String TAG = "PlayControl";
    
    /**
     * Handed to every action thread this class creates; this class never calls it itself.
     */
    private UpdateWindowCountListener mUpdateWindowListener;
    /**
     * Passed only to playback threads and stays null until setUpdateTimeBarListener is called;
     * each thread receives the value current when it is built.
     */
    private OnUpdateTimeBarListener mUpdateTimeBarListener;
    /**
     * Read by loginDevice, startRealPlay and startPlayBack without a null check, so it must be set
     * through setDeviceManager before them; the stop methods do not use it.
     */
    private DeviceManager mDeviceManager;
    public static long TestTime = 0L;
    
    private enum DistributeActionEnum{
        LOGIN,//登录
        LIVE_PLAY,//实时播放
        LIVE_STOP,//停止实时播放
        PLAYBACK_PLAY,//回放
        PLAYBACK_STOP//停止回放
    }
    
    /**
     * Only the window listener is taken here; the device manager and time-bar listener arrive
     * through setters.
     */
    public PlayControl(UpdateWindowCountListener windowListener){
        this.mUpdateWindowListener = windowListener;
    }

    /**
     * Queues a LoginActionThread for the window. A request for a frame other than the one
     * MainActivity currently shows returns before the action time is stamped, as does one made
     * after the device manager reports logout. A repeat while the window is already logining is
     * dropped after the stamp.
     */
    public void loginDevice(WindowStruct windowStruct,DeviceInfo deviceInfo,int channelIndex,int frameID){
    	MainActivity mainActivity = AppManager.getInstance().getMainActivity();
    	if (frameID != mainActivity.getCurrentFrame()) {
			return;
		}
    	if (mDeviceManager.isLogoutDevice()) {
            return ;
        }
        setDeviceActionTime();
       
        if(windowStruct.getWindowStatus() == WindowStatusEnum.LOGINING)
            return;
        
        windowStruct.showProgressBar();
        windowStruct.getSurfaceView().setVisibility(View.VISIBLE);
        
        // Only an idle window is switched to LOGINING and labelled with the device name and the
        // login text; a playing or stopping window keeps its status and label here.
        if(windowStruct.getWindowStatus() == WindowStatusEnum.IDLE
                || windowStruct.getWindowStatus() == WindowStatusEnum.IDLE_ING){
            windowStruct.setWindowStatus(WindowStatusEnum.LOGINING);
            StringBuilder builder = new StringBuilder();
            builder.append(deviceInfo.getName()).append(" ").
                    append(AppManager.getInstance().getMainActivity().getResources().getString(R.string.request_login_device));
            windowStruct.getNetChannelTextView().setText(builder.toString());
            windowStruct.getNetChannelTextView().requestLayout();
        }

        Vector<BaseActionThread> vector  = windowStruct.getActionThreadVector();
        BaseActionThread thread =  new LoginActionThread(windowStruct,deviceInfo,this,
                mUpdateWindowListener,channelIndex,frameID);
        vector.add(thread);
        
        // An idle window was just set to LOGINING above, so this branch is reached only by a
        // window that was already playing, requesting play or stopping.
        if(windowStruct.getWindowStatus() ==WindowStatusEnum.PLAYING
                || windowStruct.getWindowStatus() ==WindowStatusEnum.REQUEST_PLAYING
                        || windowStruct.getWindowStatus() ==WindowStatusEnum.REQUEST_STOPING){
            
            // Keeps the head thread at index 0 and the new thread at the end, dropping every
            // request queued between them. Example: [A, B, C] plus new D gives [A, B, C, D];
            // indices 1 and 2 are collected and removed, leaving [A, D].
            if(vector.size()>2){
                Vector<BaseActionThread> tempVector = new Vector<BaseActionThread>();
                for(int i=1;i<vector.size() -1;i++){
                    tempVector.add(vector.get(i));
                }
                vector.removeAll(tempVector);
            }
            if(windowStruct.getWindowStatus() ==WindowStatusEnum.PLAYING || 
                    windowStruct.getWindowStatus() ==WindowStatusEnum.REQUEST_PLAYING){
                // In REQUEST_STOPING the head is not asked again; in the other two states the head
                // is told to stop while the new login waits at index 1.
                vector.get(0).stopPlaying();
            }
        }
        else{
            // Any other status, including one just set to LOGINING, keeps only the newest thread:
            // [A, B] becomes [B], which is then told to log in directly.
            if(vector.size()>1){
                Vector<BaseActionThread> tempVector = new Vector<BaseActionThread>();
                for(int i=0;i<vector.size() -1;i++){
                    tempVector.add(vector.get(i));
                }
                vector.removeAll(tempVector);
                
            }
            
            vector.get(0).deviceLogin();
            
        }
    }
    
    /**
     * Queues a RealPlayActionThread for the channel. The action time is stamped before the logout
     * check here, so even a dropped request counts as activity; a window still logining ignores
     * the request.
     */
    public void startRealPlay(WindowStruct windowStruct,ChannelInfo channelInfo){
        setDeviceActionTime();
        if(mDeviceManager.isLogoutDevice())
            return;
        if(windowStruct.getWindowStatus() == WindowStatusEnum.LOGINING)
            return;
        // An idle window moves to REQUEST_PLAYING and shows the request text, which sends it into
        // the REQUEST_PLAYING branch below.
        if(windowStruct.getWindowStatus() == WindowStatusEnum.IDLE || 
                windowStruct.getWindowStatus() == WindowStatusEnum.IDLE_ING){
            windowStruct.setWindowStatus(WindowStatusEnum.REQUEST_PLAYING);
            showPlayInfo(windowStruct, channelInfo,R.string.request_start_realplay);
        }
        
        windowStruct.getSurfaceView().setVisibility(View.VISIBLE);
        windowStruct.getSurfaceView().requestLayout();
        windowStruct.getSurfaceView().invalidate();
        windowStruct.showProgressBar();
        
        windowStruct.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSLUCENT);
     
        Log.i(TAG, "startRealPlay windowSerial "+windowStruct.getWindowSerial()
                +" surface "+ windowStruct.getSurfaceView().getHolder().getSurface());
        Vector<BaseActionThread> vector  = windowStruct.getActionThreadVector();

        BaseActionThread thread =  new RealPlayActionThread(windowStruct,channelInfo,this,mUpdateWindowListener);
        vector.add(thread);
       
        // A playing or stopping window is trimmed to the head plus the newest thread, and only a
        // PLAYING head is told to stop.
        if(windowStruct.getWindowStatus() ==WindowStatusEnum.PLAYING
                || windowStruct.getWindowStatus() ==WindowStatusEnum.REQUEST_STOPING){
            
            if(vector.size()>2){
                Vector<BaseActionThread> tempVector = new Vector<BaseActionThread>();
                for(int i=1;i<vector.size() -1;i++){
                    tempVector.add(vector.get(i));
                }
                vector.removeAll(tempVector);
            }
            if(windowStruct.getWindowStatus() ==WindowStatusEnum.PLAYING){
                vector.get(0).stopPlaying();
            }
        }else if(windowStruct.getWindowStatus() ==WindowStatusEnum.REQUEST_PLAYING){
            if(vector.size()>2){
                Vector<BaseActionThread> tempVector = new Vector<BaseActionThread>();
                for(int i=1;i<vector.size() -1;i++){
                    tempVector.add(vector.get(i));
                }
                vector.removeAll(tempVector);
            }
            if(vector.size() == 2){
                vector.get(0).stopPlaying();
            }
            else if(vector.size() == 1){
                vector.get(0).startPlaying();
            }
        }else {
            vector.clear();
            windowStruct.hideProgressBar();
            windowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Stops live play on the window. It does nothing while logining, already stopping or idle. The
     * stop label is written only when playing, built from the channel of the head thread, which is
     * read as a RealPlayActionThread.
     */
    public void stopRealPlay(WindowStruct windowStruct){
        if(windowStruct.getWindowStatus() == WindowStatusEnum.LOGINING)
            return;
        if(windowStruct.getWindowStatus() == WindowStatusEnum.REQUEST_STOPING ||
                windowStruct.getWindowStatus() == WindowStatusEnum.IDLE || 
                windowStruct.getWindowStatus() == WindowStatusEnum.IDLE_ING )
            return;
        
        if(windowStruct.getWindowStatus() == WindowStatusEnum.PLAYING){
            RealPlayActionThread temp =  (RealPlayActionThread) windowStruct.getActionThreadVector().get(0);
            ChannelInfo realplayInfo = temp.getChannelInfo();
            showPlayInfo(windowStruct, realplayInfo,R.string.stop_play);
        }
        
        windowStruct.showProgressBar();
       //如果正在对讲，先结束对讲再停止实时播放
        if(windowStruct.isVoiceTalking()){
            new CloseTwoWayTalkAndStopLivePlayTask(windowStruct).execute(null,null,null);
        }
        else{
            Vector<BaseActionThread> vector  = windowStruct.getActionThreadVector();
            // Unlike the start paths, this keeps only index 0: [A, B, C] becomes [A], discarding
            // every request queued behind the head.
            if(vector.size() >1){
                Vector<BaseActionThread> tempVector = new Vector<BaseActionThread>();
                for(int i =1;i<vector.size();i++){
                    tempVector.add(vector.get(i));
                    
                }
                vector.removeAll(tempVector);
            }
           
            if(windowStruct.getWindowStatus() ==WindowStatusEnum.PLAYING 
                   || windowStruct.getWindowStatus() ==WindowStatusEnum.REQUEST_PLAYING){
                vector.get(0).stopPlaying();
            }
        }
    }
    
    /**
     * Same queueing and trimming as startRealPlay, with the same rules for busy, requesting and
     * idle windows. The PlayBackActionThread also gets the time-bar listener and both flags.
     * Before the thread is queued, the image view is hidden and the window stops accepting
     * callback times.
     */
    public void startPlayBack(WindowStruct windowStruct,ChannelInfo channelInfo,
            boolean isNeedSearchFile,boolean isNeedShowGrayImageViewWhenStartFail){
        setDeviceActionTime();
        if(mDeviceManager.isLogoutDevice())
            return;
        if(windowStruct.getWindowStatus() == WindowStatusEnum.LOGINING)
            return;
        
        if(windowStruct.getWindowStatus() == WindowStatusEnum.IDLE || 
                windowStruct.getWindowStatus() == WindowStatusEnum.IDLE_ING){
            windowStruct.setWindowStatus(WindowStatusEnum.REQUEST_PLAYING);
            showPlayInfo(windowStruct, channelInfo,R.string.playback_request_start);
        }
        
        windowStruct.getSurfaceView().setVisibility(View.VISIBLE);
        
        windowStruct.showProgressBar();
        windowStruct.getImageView().setVisibility(View.INVISIBLE);
        windowStruct.setIsAcceptCallBackTime(false);
        

        Vector<BaseActionThread> vector  = windowStruct.getActionThreadVector();
        BaseActionThread thread =  new PlayBackActionThread(windowStruct,channelInfo,this,
                 mUpdateWindowListener,mUpdateTimeBarListener,isNeedSearchFile,isNeedShowGrayImageViewWhenStartFail);
        vector.add(thread);
        if(windowStruct.getWindowStatus() ==WindowStatusEnum.PLAYING
                || windowStruct.getWindowStatus() ==WindowStatusEnum.REQUEST_STOPING){

            if(vector.size()>2){
                Vector<BaseActionThread> tempVector = new Vector<BaseActionThread>();
                for(int i=1;i<vector.size() -1;i++){
                    tempVector.add(vector.get(i));
                }
                vector.removeAll(tempVector);
            }
            if(windowStruct.getWindowStatus() ==WindowStatusEnum.PLAYING){
                vector.get(0).stopPlaying();
            }
        }
        else if(windowStruct.getWindowStatus() ==WindowStatusEnum.REQUEST_PLAYING){
            if(vector.size()>2){
                Vector<BaseActionThread> tempVector = new Vector<BaseActionThread>();
                for(int i=1;i<vector.size() -1;i++){
                    tempVector.add(vector.get(i));
                }
                vector.removeAll(tempVector);
            }
            if(vector.size() == 2){
                vector.get(0).stopPlaying();
            }
            else if(vector.size() == 1){
                vector.get(0).startPlaying();
            }
        }else {
            vector.clear();
            windowStruct.hideProgressBar();
            windowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
        }
    }
    
    
    /**
     * Stops playback like stopRealPlay, but without the two-way talk step. An empty thread vector
     * also returns early, and the image view is set to GONE.
     */
    public void stopPlayBack(WindowStruct windowStruct){
        if(windowStruct.getWindowStatus() == WindowStatusEnum.LOGINING)
            return;
        if(windowStruct.getWindowStatus() == WindowStatusEnum.REQUEST_STOPING ||
                windowStruct.getWindowStatus() == WindowStatusEnum.IDLE || 
                windowStruct.getWindowStatus() == WindowStatusEnum.IDLE_ING )
            return;
        if(windowStruct.getActionThreadVector().size() <=0)
            return ;
        if(windowStruct.getWindowStatus() == WindowStatusEnum.PLAYING){
            // The head is read as a PlayBackActionThread to label the window with its channel.
            PlayBackActionThread temp =  (PlayBackActionThread) windowStruct.getActionThreadVector().get(0);
            ChannelInfo realplayInfo = temp.getChannelInfo();
            showPlayInfo(windowStruct, realplayInfo,R.string.stop_play);
        }
        windowStruct.showProgressBar();
        windowStruct.setIsAcceptCallBackTime(false);
        windowStruct.getImageView().setVisibility(View.GONE);

            Vector<BaseActionThread> vector  = windowStruct.getActionThreadVector();
            if(vector.size() >1){
                Vector<BaseActionThread> tempVector = new Vector<BaseActionThread>();
                for(int i =1;i<vector.size();i++){
                    tempVector.add(vector.get(i));
                    
                }
                vector.removeAll(tempVector);
            }
           
            if(windowStruct.getWindowStatus() ==WindowStatusEnum.PLAYING 
                   || windowStruct.getWindowStatus() ==WindowStatusEnum.REQUEST_PLAYING){
                vector.get(0).stopPlaying();
            }
    }
    
    /**
     * Closes two-way talk on a background thread, then finishes the live stop on the UI thread in
     * onPostExecute.
     */
    private class CloseTwoWayTalkAndStopLivePlayTask extends AsyncTask{

        private WindowStruct mWindowStruct;
        
        public CloseTwoWayTalkAndStopLivePlayTask(WindowStruct windowStruct){
            this.mWindowStruct = windowStruct;
        }
        
        @Override
        protected Object doInBackground(Object... params) {
            AppManager.getInstance().getVoiceTalkManager().stopVoiceTalk();
            return null;
        }
        
        @Override
        protected void onPostExecute(Object result){
            AppManager.getInstance().getMainActivity().getLiveButtonsControl().setTwoWayVoiceOpen(false);
            AppManager.getInstance().getMainActivity().getLiveDiscControl().setTwoVoiceStatus(false);
            
            // Talk is cleared on every window held by the window control, not only the one being
            // stopped, after both talk button states are reset.
            for(WindowStruct window :AppManager.getInstance().getWindowControl().getWindowStructs()){
                window.setIsVoiceTalking(false);
            }
            
            Vector<BaseActionThread> vector  = mWindowStruct.getActionThreadVector();
            if(vector.size() >1){
                Vector<BaseActionThread> tempVector = new Vector<BaseActionThread>();
                for(int i =1;i<vector.size();i++){
                    tempVector.add(vector.get(i));
                    
                }
                vector.removeAll(tempVector);
            }
           
            // The status is read when the task completes, not when stopRealPlay was called, so a
            // change in between decides whether the head is stopped.
            if(mWindowStruct.getWindowStatus() ==WindowStatusEnum.PLAYING 
                   || mWindowStruct.getWindowStatus() ==WindowStatusEnum.REQUEST_PLAYING){
                vector.get(0).stopPlaying();
            }
            
        }
    }
    
    
    
    /**
     * Writes the device name, channel name and resource text, space-separated, into the window's
     * label, finding the device by the channel's device ID through AppManager.
     */
    private void showPlayInfo(WindowStruct windowStruct,ChannelInfo channelInfo,int id){
        StringBuffer sb = new StringBuffer();
        DeviceInfo deviceInfo = AppManager.getInstance().getDeviceInfoById(channelInfo.getDeviceID());
        sb.append(deviceInfo.getName()).append(" ").append(channelInfo.getChannelName()).append(" ")
            .append(AppManager.getInstance().getMainActivity().getResources().getString(id));
        windowStruct.getNetChannelTextView().setText(sb.toString());
    }
    
    /**
     * Affects only playback threads created after this call.
     */
    public void setUpdateTimeBarListener(OnUpdateTimeBarListener listener){
        this.mUpdateTimeBarListener = listener;
    }
    
    public void setDeviceManager(DeviceManager deviceManager){
        this.mDeviceManager = deviceManager;
    }
    
    /**
     * Stamps wall-clock milliseconds as the last device action; called by loginDevice and both
     * start methods.
     */
    private void setDeviceActionTime(){
        this.mDeviceManager.setLastDeviceActionTime(System.currentTimeMillis());
    }
}
