/*
 * Runs a control disc that floats over full-screen live view. The user can drag it around, and it
 * carries buttons for full screen, snapshot, two-way talk, stop play and stream quality. The
 * constructor looks up every view through the MainActivity and wires the listeners.
 * setWindowControl must be called before show() or any button press, because those read the
 * selected window through mWindowControl. Touch listeners rotate one shared selector image toward
 * the pressed button and return false, so the matching click listener still runs. The quality
 * panel swaps the main buttons for a cancel button and three level buttons, and its open state is
 * remembered so show() can restore it.
 */
package com.Ixmetia.i7_MVSHD.manager;

import android.app.Activity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.app.CustomApplication;
import com.Ixmetia.i7_MVSHD.component.CustomPTZComponent2;
import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;

import java.util.Locale;

public class LiveViewDiscControl {
	private final static String TAG = "LiveViewDiscControl";
	
	/**
	 * Pixels the disc may travel past each screen edge while dragged; at 0 the disc's bounds are
	 * kept fully inside the screen.
	 */
	private int mOffSpace = 0;
	/**
	 * Screen size taken from CustomApplication, used only as the drag bounds.
	 */
	private int mScreenWidth,mScreenHeight;

	private RelativeLayout mFullscreenDiscFrame;

	private CustomPTZComponent2 mLiveViewDisc;
	private LiveViewDiscOnTouchListener mDiscTouchListener;
	private MainActivity mMainActivity;

	private ImageView mFullScreenImage;
	private ImageView mCameraImage;
	private ImageView mTwoWayTalkImage;
	private ImageView mStopPlayImage;
	private ImageView mSelectorImage;
	private ImageView mQualityImage;
	private ImageView mCancleQualityImageView;
	private Button mQualityClearImageView;
	private Button mQualityBalanceImageView;
	private Button mQualityFluentImageView;

	/**
	 * Raw pointer position from the previous DOWN or MOVE, so each MOVE applies only the distance
	 * moved since the last event.
	 */
	private int mLastX;
	private int mLastY;

	/**
	 * Whether the quality panel was last left open, read by show() to reopen it.
	 */
	private boolean mIsQualityButtonShow = false;
	private WindowControl mWindowControl;

	public LiveViewDiscControl(MainActivity mainActivity) {
		mMainActivity = mainActivity;
		CustomApplication app = (CustomApplication) mMainActivity.getApplicationContext();
		mScreenWidth = app.getScreenWidth();
		mScreenHeight = app.getScreenHeight();
		
		mFullscreenDiscFrame = (RelativeLayout) mMainActivity.findViewById(R.id.liveview_fullscreen_disc_frame);
		mDiscTouchListener = new LiveViewDiscOnTouchListener();
		
		mLiveViewDisc = (CustomPTZComponent2) mMainActivity.findViewById(R.id.liveview_fullscreen_disc);
		// The disc itself gets the drag listener; the buttons inside it get their own listeners in
		// findViewAndSetListener.
		mLiveViewDisc.setOnTouchListener(mDiscTouchListener);
		
		findViewAndSetListener(mainActivity);
	}

	public void hide() {
		mFullscreenDiscFrame.setVisibility(View.GONE);
	}

	public void show() {
		mFullscreenDiscFrame.setVisibility(View.VISIBLE);
		
		// Reopens the quality panel only if it was open before, the selected window is still
		// playing, and its channel's code ability has been fetched; in any other case the main
		// buttons are shown.
		if ( mWindowControl.getSelectedWindow().getRealPlay().isPlaying() 
				&& isQualityButtonShow() 
				&& mWindowControl.getSelectedWindow().getCurrentChannelInfo().isAlreadyGetCodeAbility()) {
			showQualityButtons(true);
		}
		else {
			showQualityButtons(false);
		}
	}
	
	public void setWindowControl(WindowControl windowControl) {
		mWindowControl = windowControl;
	}

	/**
	 * Pressing grows the inner content from 208 to 248 pixels as feedback, releasing shrinks it
	 * back, and moving drags the whole disc by changing its margins.
	 */
	private class LiveViewDiscOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int action = event.getAction();
			
			RelativeLayout compomentContent = (RelativeLayout) view
					.findViewById(R.id.full_live_disc);
			FrameLayout.LayoutParams tempParams = (FrameLayout.LayoutParams)compomentContent
					.getLayoutParams();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastX = (int) event.getRawX();
				mLastY = (int) event.getRawY();

				// Sizes are raw pixels, not dp, so the press feedback looks different on screens
				// of different density.
				tempParams.width = 248;
				tempParams.height = 248;
				compomentContent.setLayoutParams(tempParams);
				compomentContent.requestLayout();
				break;

			case MotionEvent.ACTION_UP:
				tempParams.width = 208;
				tempParams.height = 208;
				compomentContent.setLayoutParams(tempParams);
				compomentContent.requestLayout();
				break;

			case MotionEvent.ACTION_MOVE:
				// For example, with mLastX 300 and a new raw X of 310, dx is 10 and a view whose
				// left edge is at 50 moves to 60.
				int dx = (int) event.getRawX() - mLastX;
				int dy = (int) event.getRawY() - mLastY;

				int mTouchLeft = view.getLeft() + dx;
				int mTouchTop = view.getTop() + dy;
				int mTouchRight = view.getRight() + dx;
				int mTouchBottom = view.getBottom() + dy;
				// Each edge is clamped and the opposite edge recomputed from the view size. For
				// example, with width 208 on a 1080-wide screen and mOffSpace 0, a right edge
				// dragged to 1100 is pulled back to 1080, giving left 872.
				if (mTouchLeft < -mOffSpace) {
					mTouchLeft = -mOffSpace;
					mTouchRight = mTouchLeft + view.getWidth();
				}
				if (mTouchRight > (mScreenWidth + mOffSpace)) {
					mTouchRight = mScreenWidth + mOffSpace;
					mTouchLeft = mTouchRight - view.getWidth();
				}

				if (mTouchTop < -mOffSpace) {
					mTouchTop = -mOffSpace;
					mTouchBottom = mTouchTop + view.getHeight();
				}
				if (mTouchBottom > (mScreenHeight + mOffSpace)) {
					mTouchBottom = mScreenHeight + mOffSpace;
					mTouchTop = mTouchBottom - view.getHeight();
				}

				// Move the disc to the clamped position
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				// Only left and top become margins; right and bottom are computed just so the
				// clamping can test them.
				params.leftMargin = mTouchLeft;
				params.topMargin = mTouchTop;
				view.setLayoutParams(params);
				view.requestLayout();

				// Resetting the reference point after each move keeps the next delta relative to
				// this event, not to the first touch.
				mLastX = (int) event.getRawX();
				mLastY = (int) event.getRawY();
				break;
			}
			// Consuming every event keeps the disc receiving the MOVE and UP events of the
			// gesture.
			return true;
		}

	}
	
	/**
	 * The talk button's selected state mirrors whether two-way talk is active.
	 */
	public void setTwoVoiceStatus( boolean isTwoWayTalking ) {
		mTwoWayTalkImage.setSelected(isTwoWayTalking);
	}
	
	private void findViewAndSetListener(Activity parent) {
		mFullScreenImage = (ImageView) parent.findViewById(R.id.id_disc_fullscreen);
		mCameraImage = (ImageView) parent.findViewById(R.id.id_disc_camera);
		
		mQualityImage = (ImageView) parent.findViewById(R.id.live_quality_imageview);
		mTwoWayTalkImage = (ImageView) parent.findViewById(R.id.id_disc_twowaytalk);
		mStopPlayImage = (ImageView) parent.findViewById(R.id.stop_play_imageview);
		
		mSelectorImage = (ImageView) parent.findViewById(R.id.id_disc_selected);
		mCancleQualityImageView = (ImageView) parent.findViewById(R.id.cancle_quality_disc);
		mQualityClearImageView = (Button) parent.findViewById(R.id.quality_clear_disc_imageview);
		mQualityBalanceImageView = (Button) parent.findViewById(R.id.quality_balance_disc_imageview);
		mQualityFluentImageView = (Button) parent.findViewById(R.id.quality_fluent_disc_imageview);
		
		// A Chinese locale gets 18 dip labels on the quality buttons; every other language gets 12
		// dip.
		String language = Locale.getDefault().getLanguage();
		
		if ("zh".equals(language)) {
			mQualityClearImageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			mQualityBalanceImageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			mQualityFluentImageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		}
		else {
			mQualityClearImageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			mQualityBalanceImageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			mQualityFluentImageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
				
		// Each main button turns the selector to its own angle on press: talk 0, camera -90, stop
		// 180, quality 90. Releasing clears the selection but keeps the angle.
		mTwoWayTalkImage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					mSelectorImage.setRotation(0);
					mSelectorImage.setSelected(true);
					mSelectorImage.requestLayout();
					break;
					
				case MotionEvent.ACTION_UP:
					mSelectorImage.setSelected(false);
					mSelectorImage.requestLayout();
					break;
					
				default:
					break;
				}
				return false;
			}
		});
		
		mTwoWayTalkImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles talk: if the window is already talking it is closed, otherwise talk
				// opens only when there is a window with a channel that is playing.
				if (mWindowControl.getSelectedWindow().isVoiceTalking()) {
					mWindowControl.requestCloseTwoWayTalk();
				}
				else {
					WindowStruct tmpWindowStruct = mWindowControl.getSelectedWindow();
					if (tmpWindowStruct != null) {
						ChannelInfo channelInfo = tmpWindowStruct.getCurrentChannelInfo();
						if (channelInfo != null && tmpWindowStruct.getRealPlay().isPlaying() ) {
							mWindowControl.requestOpenTwoWayTalk(channelInfo.getDeviceID(), mWindowControl.getSelectedWindow());
						}
					}
				}
			}
		});
		
		mCameraImage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					mSelectorImage.setRotation(-90);
					mSelectorImage.setSelected(true);
					mSelectorImage.requestLayout();
					break;
					
				case MotionEvent.ACTION_UP:
					mSelectorImage.setSelected(false);
					mSelectorImage.requestLayout();
					break;
					
				default:
					break;
				}
				return false;
			}
		});
				
		mCameraImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowStruct tmpWindowStruct = mWindowControl.getSelectedWindow();
				// A snapshot is requested only while the selected window is playing.
				if (tmpWindowStruct != null && tmpWindowStruct.getRealPlay().isPlaying() ) {
					mWindowControl.requestLiveShotPic();
				}
			}
		});

		mFullScreenImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.clickScreenButton();
			}
		});

		
		mStopPlayImage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					mSelectorImage.setRotation(180);
					mSelectorImage.setSelected(true);
					mSelectorImage.requestLayout();
					break;
					
				case MotionEvent.ACTION_UP:
					mSelectorImage.setSelected(false);
					mSelectorImage.requestLayout();
					break;
				}
				return false;
			}
		});
		
		mStopPlayImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves full screen through the same path as the full-screen button, then stops
				// every live window.
				mMainActivity.clickScreenButton();
				mWindowControl.closeAllLive();
			}
		});
		
		mQualityImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The panel opens only while playing and once the channel's code ability is known,
				// because enabledQualityButton reads that ability.
				if(mWindowControl.getSelectedWindow().getRealPlay().isPlaying() && 
						mWindowControl.getSelectedWindow().getCurrentChannelInfo().isAlreadyGetCodeAbility()){
					showQualityButtons(true);
				}
			}
		});
		
		mQualityImage.setOnTouchListener(new OnTouchListener() {	
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					mSelectorImage.setRotation(90);
					mSelectorImage.setSelected(true);
					mSelectorImage.requestLayout();
					break;
					
				case MotionEvent.ACTION_UP:
					mSelectorImage.setSelected(false);
					mSelectorImage.requestLayout();
					break;
				}
				return false;
			}
		});
		
		// Hiding the panel restores the main buttons and drops the selector highlight.
		mCancleQualityImageView.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				showQualityButtons(false);
				mSelectorImage.setSelected(false);
			}
		});
		
		// Each quality button works in its touch listener: DOWN points the selector at its level
		// (0 clear, 1 balance, 2 fluent) and UP asks MainActivity to switch to that level. Android
		// skips the touch listener of a disabled view, so a level turned off in
		// enabledQualityButton does neither.
		mQualityClearImageView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
			
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					showSelectedImage(0);
					break;
					
				case MotionEvent.ACTION_UP:
					mMainActivity.changeQuality(0);
					break;
				}
				return false;
			}
		});
		
		mQualityClearImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		mQualityBalanceImageView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
			
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					showSelectedImage(1);
					break;
					
				case MotionEvent.ACTION_UP:
					mMainActivity.changeQuality(1);
					break;
				}
				return false;
			}
		});
		
		mQualityBalanceImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		mQualityFluentImageView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
			
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					showSelectedImage(2);
					break;
					
				case MotionEvent.ACTION_UP:
					mMainActivity.changeQuality(2);
					break;
				}
				return false;
			}
		});
		mQualityFluentImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * The open state is recorded before the views change. Opening also points the selector at the
	 * current level and enables only the levels the channel supports.
	 */
	private void showQualityButtons(boolean isShow) {
		setQualityButtonShow(isShow);
		if (isShow) {
			mFullScreenImage.setVisibility(View.GONE);
			mCameraImage.setVisibility(View.GONE);
			mTwoWayTalkImage.setVisibility(View.GONE);
			mStopPlayImage.setVisibility(View.GONE);
			mQualityImage.setVisibility(View.GONE);
			mCancleQualityImageView.setVisibility(View.VISIBLE);
			mQualityClearImageView.setVisibility(View.VISIBLE);
			mQualityBalanceImageView.setVisibility(View.VISIBLE);
			mQualityFluentImageView.setVisibility(View.VISIBLE);
			
			showInitialSelectedImage();
			enabledQualityButton();
		}
		else {
			mFullScreenImage.setVisibility(View.VISIBLE);
			mCameraImage.setVisibility(View.VISIBLE);
			mTwoWayTalkImage.setVisibility(View.VISIBLE);
			mStopPlayImage.setVisibility(View.VISIBLE);
			mQualityImage.setVisibility(View.VISIBLE);
			mCancleQualityImageView.setVisibility(View.GONE);
			mQualityClearImageView.setVisibility(View.GONE);
			mQualityBalanceImageView.setVisibility(View.GONE);
			mQualityFluentImageView.setVisibility(View.GONE);
			mSelectorImage.setSelected(false);
		}
	}
	
	/**
	 * All three buttons are re-enabled first, because the same buttons serve every channel. Then
	 * balance and fluent are turned off if the channel's code ability lacks level 1 or 2. Clear
	 * (level 0) is never disabled here.
	 */
	private void enabledQualityButton(){
		ChannelInfo channel = mWindowControl.getSelectedWindow().getCurrentChannelInfo();
		mQualityClearImageView.setEnabled(true);
		mQualityBalanceImageView.setEnabled(true);
		mQualityFluentImageView.setEnabled(true);
		
		if(!channel.getChannelCodeAbilityInfo().isSupportQuality(1)){
			mQualityBalanceImageView.setEnabled(false);
		}
		
		if(!channel.getChannelCodeAbilityInfo().isSupportQuality(2)){
			mQualityFluentImageView.setEnabled(false);
		}
	}
	
	/**
	 * Points the selector at the channel's current quality level when the panel opens. An empty
	 * window has no channel and leaves the selector as it was.
	 */
	public void showInitialSelectedImage() {
		ChannelInfo channel = mWindowControl.getSelectedWindow().getCurrentChannelInfo();
		if (channel != null) {
			showSelectedImage( channel.getQualityType() );
		}
	}
	
	/**
	 * Maps a level to a selector angle: 0 to -100, 1 to 0, and 2 to 100. Any other value leaves
	 * the selector unchanged.
	 */
	private void showSelectedImage(int level) {
		switch (level) {
		case 0:
			mSelectorImage.setRotation(-100);
			mSelectorImage.setSelected(true);
			mSelectorImage.requestLayout();
			break;
			
		case 1:
			mSelectorImage.setRotation(0);
			mSelectorImage.setSelected(true);
			mSelectorImage.requestLayout();
			break;
			
		case 2:
			mSelectorImage.setRotation(100);
			mSelectorImage.setSelected(true);
			mSelectorImage.requestLayout();
			break;
		}
	}
	
	private void setQualityButtonShow(boolean isShow){
		mIsQualityButtonShow = isShow;
	}
	
	private boolean isQualityButtonShow(){
		return mIsQualityButtonShow;
	}
	
}
