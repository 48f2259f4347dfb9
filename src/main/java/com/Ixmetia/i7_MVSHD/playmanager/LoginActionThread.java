/*
 * Logs a device in on a background task, then on the main thread applies the login result to the
 * window's status, text, progress bar and surface view. On success it may rebuild the device's
 * stored channels and channel index. It starts live or playback play only if the app is still on
 * the frame where login was requested; otherwise the window-count listener is told to update. On
 * failure the window goes to IDLE_ING, and the error text is shown beside the device name.
 */
package com.Ixmetia.i7_MVSHD.playmanager;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.device.LoginDeviceUpdateStruct;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.manager.ChannelIndexControl;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;
import com.Ixmetia.i7_MVSHD.mode.UpdateWindowCountListener;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;

public class LoginActionThread extends BaseActionThread {

	private static String TAG = "LoginActionThread";

	private DeviceInfo mDeviceInfo;
	private int mChannelIndex;
	/**
	 * Frame that was current when login was requested; play starts only if the current frame still
	 * equals it.
	 */
	private int mLoginFrame = 0;


	public LoginActionThread(	WindowStruct windowStruct, 
									DeviceInfo device,
									PlayControl playControl, 
									UpdateWindowCountListener updateWindowCountListener,
									int channelindex, int logFrame) {
		super(windowStruct,  PlayThreadsTypeEnum.LOGIN,playControl,updateWindowCountListener);
			
		mDeviceInfo = device;
		mChannelIndex = channelindex;
		
		mLoginFrame = logFrame;
	}

	
	@Override
	public void deviceLogin() {

		// The login runs in doInBackground, and its result is handled in onPostExecute on the main
		// thread.
		new LoginAsyncTask().execute(null, null, null);
		
	}

	/**
	 * Both play methods are empty; play for this action starts from onPostExecute through
	 * PlayControl.
	 */
	@Override
	public void startPlaying() {
		
	}

	@Override
	public void stopPlaying() {
		
	}
	
	private class LoginAsyncTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {

			// onPostExecute casts this result to LoginDeviceUpdateStruct.
			return mDeviceInfo.login(true);
		}

		@Override
		protected void onPostExecute(Object result) {
			
			ChannelIndexControl.updateOnLineDeviceMark();
			LoginDeviceUpdateStruct loginInfo = (LoginDeviceUpdateStruct) result;
			
			// Must come before getLastInfoString on the failure path, which reads the text for
			// this code.
			mWindowStruct.setLastInfoCode(loginInfo.getLastNetErrorCode());
			mWindowStruct.getActionThreadVector().clear();
			mWindowStruct.hideProgressBar();
			mWindowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
			
			if (loginInfo.isLoginSuccess()) {
				
				mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
				mWindowStruct.getNetChannelTextView().setText("");
				
				if (loginInfo.isNeedUpdateChannelList()) {
					AppManager.getInstance().getDbEngine().reCreateDeviceChannels(mDeviceInfo);
					ChannelIndexControl.createChannelIndexData();
					AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
				}
				
				// With an empty channel list, nothing is started and the listener is not called.
				if (mDeviceInfo.getChannelList().size() > 0) {
					
					if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE && MainActivity.getCurrentFrame() == mLoginFrame)
					{
						// An index of 1000 or more holds a channel number offset by 1000
						if (mChannelIndex >= 1000) {

							// For example, an index of 1003 gives channel number 3, and the list
							// is searched for the channel with that number; if none matches, no
							// play starts and the listener is not called.
							int channelNo = mChannelIndex - 1000;
							for(ChannelInfo tempChannel : mDeviceInfo.getChannelList()) {
								if (channelNo == tempChannel.getChannelNo()) {
									mPlayControl.startRealPlay(mWindowStruct, tempChannel);
									break;
								}
							}
						
						} else {
							
							// An index below 1000 is a list position and must be less than the
							// list size, or get throws IndexOutOfBoundsException.
							ChannelInfo channelInfo = mDeviceInfo.getChannelList().get(mChannelIndex);
							channelInfo.setRealPlayOpenType(ChannelInfo.REALPLAY_OPEN_TYPE_ENUM.NORMAL);
							ChannelInfo tempChannel = mDeviceInfo.getChannelList().get(mChannelIndex);
							mPlayControl.startRealPlay(mWindowStruct, tempChannel);
						}

						
					} else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK && MainActivity.getCurrentFrame() == mLoginFrame) {
						
						// The channel index is used directly as a list position here.
						mPlayControl.startPlayBack(mWindowStruct, mDeviceInfo.getChannelList().get(mChannelIndex), true, false);
						
					} else {
							
							mUpDateWindowCountListener.upDateWindowCount();
							Log.i(TAG, "LoginActionThread finish but not start paly ! ");
					}
				}
		
			} else {
				
				// Records when the window became idle, alongside the IDLE_ING status.
				mWindowStruct.setStartIdleTime(System.currentTimeMillis());
				mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE_ING);
				String errorStr = mWindowStruct.getLastInfoString();
				mWindowStruct.getNetChannelTextView().setText(mDeviceInfo.getName() + " " + errorStr);
				mUpDateWindowCountListener.upDateWindowCount();
				
				if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
					
					// In the playback frame, the search calendar is cleared and the time bar is
					// refreshed with false.
					mWindowStruct.getTimeBarShowInfo().getFileSearch().clearCalendar();
					AppManager.getInstance().getMainActivity().getTimeBarListener().onUpdateTimeBar(mWindowStruct, false);
				}
			}
		}
	}
	
	public DeviceInfo getDevice() {
		return mDeviceInfo;
	}
	
	public int getPlayChannelIndex() {
		return mChannelIndex;
	}
	
	public int getLoginFrame() {
		return mLoginFrame;
	}
}
