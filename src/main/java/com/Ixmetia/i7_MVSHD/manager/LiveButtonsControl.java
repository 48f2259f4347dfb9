/*
 * Connects the live-view toolbar's image buttons to actions on MainActivity and WindowControl, and
 * keeps the buttons' look in step with the screen state. The constructor looks up every button
 * inside the toolbar container and attaches its click listener at once. The capture, full-screen,
 * stop-all and two-way-talk listeners all use mWindowControl, so setWindowControl must be called
 * before any of those buttons is tapped. The PTZ and two-way-talk buttons use their selected state
 * to show whether that feature is open, and the fold button swaps its background to match the
 * channel bar.
 */
package com.Ixmetia.i7_MVSHD.manager;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;

public class LiveButtonsControl {
	
	private static final String TAG = "LiveButtonsControl";

	private ImageView mFoldFrame;
	private ImageView mCaptureFrame;
	private ImageView mPTZFrame;
	private ImageView mFavoriteFrame;
	private ImageView mFullScreenFrame;
	private ImageView mStopAllFrame;
	private ImageView mQualityFrame;
	private ImageView mTwoWayTalkFrame;
	
	private RelativeLayout mLiveToolbarContainer;
	
	private MainActivity mMainActivity = null;
	
	private WindowControl mWindowControl = null;
	
	int mLoginedId,mChannel = 0;
	
	public LiveButtonsControl(MainActivity activity){
		mMainActivity = activity;
		// findView goes through the activity's view tree, so the activity layout must already be
		// set when this object is built, or the toolbar lookup fails.
		findView();
	}
	
	private void findView(){
		// Each button is found inside the toolbar container rather than the whole activity, so
		// these ids only need to be unique within that toolbar.
		mLiveToolbarContainer = (RelativeLayout)mMainActivity.findViewById(R.id.live_under_toolbar);
		mFoldFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_fold_imageview);
		mCaptureFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_camera_imageview);
		mPTZFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_ptz_imageview);
		mFavoriteFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_bookmark_imageview);
		mFullScreenFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_fullscreen_imageview);
		mStopAllFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_stop_imageview);
		mQualityFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_quality_imageview);
		mTwoWayTalkFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_twowaytalk_imageview);
		
		// Listeners are attached only after every button field has been assigned.
		setViewListener();
	}
	
	public void setWindowControl(WindowControl windowControl){
		mWindowControl = windowControl;
	}
	
	/**
	 * This only changes the button's selected state; it does not open or close voice talk.
	 */
	public void setTwoWayVoiceOpen(boolean isOpen){
		mTwoWayTalkFrame.setSelected(isOpen);
	}
	
	public void setPTZStatus(boolean isOpen){
		mPTZFrame.setSelected(isOpen);
	}
	
	/**
	 * true shows the fold icon (channel bar visible), false shows the unfold icon.
	 */
	public void setChannelShow(boolean isShow){
		if (isShow){
			mFoldFrame.setBackgroundResource(R.drawable.liveview_fold_list_selector);
		}else{
            mFoldFrame.setBackgroundResource(R.drawable.liveview_unfold_list_selector);
		}
	}
	
	private void setViewListener(){
		/**
		 * 折叠或者展开左边的窗口
		 */
		mFoldFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isShow = mMainActivity.isLiveViewChannelIndexShow();
				
				//control channel bar show or hide
				mMainActivity.showChannelBar(!isShow);
				// The visibility is read again after showChannelBar, so the icon follows the
				// actual result rather than the requested !isShow.
				if (mMainActivity.isLiveViewChannelIndexShow()){
					mFoldFrame.setBackgroundResource(R.drawable.liveview_fold_list_selector);
				}else{
					mFoldFrame.setBackgroundResource(R.drawable.liveview_unfold_list_selector);
				}
			}
		});
		
		/**
		 * open favorite
		 */
		mFavoriteFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMainActivity.startFavoriteActivity(v);
			}
		});
		
		/**
		 * show or hide ptz
		 */
		mPTZFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A selected PTZ button means the PTZ panel is open. Closing it restores the
				// channel bar visibility that was saved when PTZ was opened.
				if (mPTZFrame.isSelected()){
					ScreenStatusControl.OneScreenStatus oss = mMainActivity.getScreenStatusControl().getLiveViewTopScreenStatus();
					mMainActivity.setLiveScreenIsShowChannelBarStatus(oss.isNeedShowChannelIfHidePTZ());
					
					setChannelShow(oss.isShowChannelBar());
					
					mMainActivity.setLiveScreenIsShowPTZ(false);
					mMainActivity.hidePTZ();
					setPTZStatus(false);
				}else{
					ScreenStatusControl.OneScreenStatus oss = mMainActivity.getScreenStatusControl().getLiveViewTopScreenStatus();
					// The current channel bar visibility is saved first, because the next call
					// hides the bar while PTZ is shown. For example, a visible bar is saved as
					// true and comes back when PTZ closes.
					mMainActivity.setLiveScreenNeedShowChannelBarWhenHidePTZ(oss.isShowChannelBar());
					mMainActivity.setLiveScreenIsShowChannelBarStatus(false);
					mMainActivity.setLiveScreenIsShowPTZ(true);
					mMainActivity.showPTZ();
					
					setChannelShow(oss.isShowChannelBar());
					setPTZStatus(true);
				}
			}
		});
		
		/**
		 * live shot picture
		 */
		mCaptureFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WindowStruct ws = mWindowControl.getSelectedWindow();
				// A capture is requested only when a window is selected and its status is PLAYING.
				// Otherwise the tap does nothing.
				if (ws != null && ws.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING){
					mWindowControl.requestLiveShotPic();
				}
			}
		});
		
		/**
		 * full screen, only when a window is playing
		 */
		mFullScreenFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With zero playing windows the tap is ignored.
				if (mWindowControl.getPlayingWindowCount() > 0)
					mMainActivity.clickScreenButton();
			}
		});
		
		/**
		 * close all live windows
		 */
		mStopAllFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWindowControl.closeAllLive();
			}
		});
		
		/**
		 * open quality settings
		 */
		mQualityFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMainActivity.startQualityActivity(v);
			}
		});
		
		/**
		 * two way voice talking
		 */
		mTwoWayTalkFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the selected window is already talking, the tap closes the talk. Otherwise it
				// opens one only when a window is selected, it has channel info and its real play
				// is playing. A window with no channel info is ignored.
				if (mWindowControl.getSelectedWindow() != null && mWindowControl.getSelectedWindow().isVoiceTalking()){
					mWindowControl.requestCloseTwoWayTalk();
				}else{
					WindowStruct ws = mWindowControl.getSelectedWindow();
					if (null != ws){
						ChannelInfo selectedChannel = ws.getCurrentChannelInfo();
						if (selectedChannel != null && ws.getRealPlay().isPlaying()){
							// The talk is opened with the selected channel's device id, bound to
							// the currently selected window.
							mWindowControl.requestOpenTwoWayTalk(selectedChannel.getDeviceID(), mWindowControl.getSelectedWindow());
						}
					}
				}
			}
		});
		
	}
}
