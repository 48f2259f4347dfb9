/*
 * Sends PTZ actions from the non-full-screen button panel through a PTZFirstControlListener.
 * Pressing a narrow, amplification, focus, aperture or arrow button sends that view's action code
 * with flag 0, and releasing or cancelling sends the same code with flag 1. Both carry the speed
 * from the seek bar, and they are sent only while the selected window is playing. The auto button
 * switches between flag 0 and flag 1 on each click. PTZRunnable packages one PTZControl call on a
 * window's real play so it can be run as a Runnable.
 */
package com.Ixmetia.i7_MVSHD.manager;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.mode.PTZFirstControlListener;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;
import com.hikvision.netsdk.HCNetSDK;

public class PTZNotFullControl {
	private String TAG = "PTZNotFullControl";

	private HCNetSDK mNetSDK = null;

	private MainActivity mMainActivity = null;
	private ImageView mNarrowImageView = null;
	private ImageView mAmplificationImageView = null;

	private ImageView mFocusFrontImageView = null;// 焦点前移
	private ImageView mFocusBehindImageView = null;// 焦点后移

	private ImageView mAperTureBigImageView = null;// 光圈大
	private ImageView mAperTureSmallImageView = null;// 光圈小

	private ImageView mRightArrowImageView = null;
	private ImageView mLeftArrowImageView = null;
	private ImageView mUpArrowImageView = null;
	private ImageView mDownArrowImageView = null;

	private ImageView mRightUpArrowImageView = null;
	private ImageView mRightDownArrowImageView = null;
	private ImageView mLeftUpArrowImageView = null;
	private ImageView mLeftDownArrowImageView = null;

	private ImageView mAutoImageView = null;// 自动
	private SeekBar mSeekBar = null;// 拖动条

	private View.OnClickListener mAutoClickListener = null;
	private View.OnTouchListener mOnTouchListener = null;
	private View.OnClickListener mOnClickListener = null;

	/**
	 * Speed sent with every action. The seek bar stores progress + 1, so progress 0 gives 1.
	 */
	private int mSeekValues = 1;// 当前的强度值

	/**
	 * Mirrored in the auto view's selected state by setIsAutoOpen, and cleared by a press on any
	 * other panel button.
	 */
	private boolean mIsAutoOpen = false;// 是否自动打开状态，默认不自动

	private PTZFirstControlListener mArrowListener = null;

	public PTZNotFullControl(MainActivity activity) {
		this.mMainActivity = activity;
		mNetSDK = AppManager.getInstance().getNetSDKInstance();
		// Order matters here. createListeners attaches the seek bar listener to the mSeekBar found
		// in findViews, and setListeners installs listener fields that stay null until
		// createListeners has run.
		findViews(mMainActivity);
		createListeners();
		setListeners();
	}

	public void setArrowControl(PTZFirstControlListener listener) {
		mArrowListener = listener;
	}

	/**
	 * 查找控件
	 */
	private void findViews(Activity activity) {
		mNarrowImageView = (ImageView) activity.findViewById(R.id.ptz_not_fullscreen_narrow);

		mAmplificationImageView = (ImageView) activity
				.findViewById(R.id.ptz_not_fullscreen_amplification);

		mFocusFrontImageView = (ImageView) activity
				.findViewById(R.id.ptz_not_fullscreen_focus_front);
		mFocusBehindImageView = (ImageView) activity
				.findViewById(R.id.ptz_not_fullscreen_focus_behind);

		mAperTureBigImageView = (ImageView) activity
				.findViewById(R.id.ptz_not_fullscreen_aperture_big);
		mAperTureSmallImageView = (ImageView) activity
				.findViewById(R.id.ptz_not_fullscreen_aperture_small);

		mRightArrowImageView = (ImageView) activity.findViewById(R.id.ptz_right_arrow_imageview);
		mLeftArrowImageView = (ImageView) activity.findViewById(R.id.ptz_left_arrow_imageview);
		mUpArrowImageView = (ImageView) activity.findViewById(R.id.ptz_up_arrow_imageview);
		mDownArrowImageView = (ImageView) activity.findViewById(R.id.ptz_down_arrow_imageview);

		mRightUpArrowImageView = (ImageView) activity
				.findViewById(R.id.ptz_right_up_arrow_imageview);
		mRightDownArrowImageView = (ImageView) activity
				.findViewById(R.id.ptz_right_down_arrow_imageview);
		mLeftUpArrowImageView = (ImageView) activity.findViewById(R.id.ptz_left_up_arrow_imageview);
		mLeftDownArrowImageView = (ImageView) activity
				.findViewById(R.id.ptz_left_down_arrow_imageview);

		mAutoImageView = (ImageView) activity.findViewById(R.id.ptz_auto_imageview);

		mSeekBar = (SeekBar) activity.findViewById(R.id.ptz_seekbar);

	}

	private void createListeners() {
		// 自动打开监听器
		mAutoClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click flips the state. With auto on, action 29 is sent with flag 1 and auto
				// turns off; with auto off, flag 0 is sent and auto turns on.
				if (isAutoOpen()) {
					mArrowListener.onNotFullPTZAction(getActionIDByViewID(v.getId()), 1,
							getSeekValue());
					setIsAutoOpen(false);
				} else {
					mArrowListener.onNotFullPTZAction(getActionIDByViewID(v.getId()), 0,
							getSeekValue());
					setIsAutoOpen(true);
				}
			}
		};

		// A click listener makes each button clickable, so View's own touch handling claims
		// ACTION_DOWN. The view then keeps receiving the UP and CANCEL events that send the stop
		// flag, and the touch listener returns false to let that handling run.
		mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 空实现，使控件可点击
			}
		};

		mOnTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When the selected window is not playing, no action is sent for any phase of the
				// touch, including the release.
				if (!mMainActivity.getWindowControl().getSelectedWindow().getRealPlay()
						.isPlaying()) {
					return false;
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setIsAutoOpen(false);

					mArrowListener.onNotFullPTZAction(getActionIDByViewID(v.getId()), 0,
							getSeekValue());

				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					// The release sends the same action ID as the press, with flag 1, so each
					// start is paired with a stop for that view. CANCEL covers touches the system
					// takes away.
					mArrowListener.onNotFullPTZAction(getActionIDByViewID(v.getId()), 1,
							getSeekValue());
				}
				return false;
			}
		};

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The level is read each time an action is sent, so a press and its release can
				// carry different speeds if the bar moves in between.
				setSeekValues(progress + 1);
			}
		});

	}

	private void setListeners() {
		// 窄变倍
		mNarrowImageView.setOnTouchListener(mOnTouchListener);
		mAmplificationImageView.setOnTouchListener(mOnTouchListener);
		// 焦点
		mFocusFrontImageView.setOnTouchListener(mOnTouchListener);
		mFocusBehindImageView.setOnTouchListener(mOnTouchListener);
		// 光圈
		mAperTureBigImageView.setOnTouchListener(mOnTouchListener);
		mAperTureSmallImageView.setOnTouchListener(mOnTouchListener);

		// 方向
		mRightArrowImageView.setOnTouchListener(mOnTouchListener);
		mLeftArrowImageView.setOnTouchListener(mOnTouchListener);
		mUpArrowImageView.setOnTouchListener(mOnTouchListener);
		mDownArrowImageView.setOnTouchListener(mOnTouchListener);

		mRightUpArrowImageView.setOnTouchListener(mOnTouchListener);
		mRightDownArrowImageView.setOnTouchListener(mOnTouchListener);
		mLeftUpArrowImageView.setOnTouchListener(mOnTouchListener);
		mLeftDownArrowImageView.setOnTouchListener(mOnTouchListener);

		// 点击监听
		mNarrowImageView.setOnClickListener(mOnClickListener);
		mAmplificationImageView.setOnClickListener(mOnClickListener);

		mFocusFrontImageView.setOnClickListener(mOnClickListener);
		mFocusBehindImageView.setOnClickListener(mOnClickListener);

		mAperTureBigImageView.setOnClickListener(mOnClickListener);
		mAperTureSmallImageView.setOnClickListener(mOnClickListener);

		mRightArrowImageView.setOnClickListener(mOnClickListener);
		mLeftArrowImageView.setOnClickListener(mOnClickListener);
		mUpArrowImageView.setOnClickListener(mOnClickListener);
		mDownArrowImageView.setOnClickListener(mOnClickListener);

		mRightUpArrowImageView.setOnClickListener(mOnClickListener);
		mRightDownArrowImageView.setOnClickListener(mOnClickListener);
		mLeftUpArrowImageView.setOnClickListener(mOnClickListener);
		mLeftDownArrowImageView.setOnClickListener(mOnClickListener);

		mAutoImageView.setOnClickListener(mAutoClickListener);

	}

	private void setSeekValues(int seekValues) {
		mSeekValues = seekValues;
	}

	private int getSeekValue() {
		return mSeekValues;
	}

	/** ============================= PTZ的控制动作区 ============================= */
	private int getActionIDByViewID(int id) {
		// Any view not listed keeps -1. Up, down, left and right map to 21–24, left-up, right-up,
		// left-down and right-down to 25–28, the six lens-row views to 11–16, and auto to 29.
		int iActionID = -1;
		// 这里采取比较 View的ID映射
		switch (id) {
		case R.id.ptz_not_fullscreen_narrow:
			iActionID = 11;
			break;
		case R.id.ptz_not_fullscreen_amplification:
			iActionID = 12;
			break;
		case R.id.ptz_not_fullscreen_focus_front:// 焦点前移
			iActionID = 13;
			break;
		case R.id.ptz_not_fullscreen_focus_behind:// 焦点后移
			iActionID = 14;
			break;
		case R.id.ptz_not_fullscreen_aperture_big:// 光圈大
			iActionID = 15;
			break;
		case R.id.ptz_not_fullscreen_aperture_small:// 光圈小
			iActionID = 16;
			break;

		case R.id.ptz_right_arrow_imageview:
			iActionID = 24;
			break;
		case R.id.ptz_up_arrow_imageview:
			iActionID = 21;
			break;
		case R.id.ptz_left_arrow_imageview:
			iActionID = 23;
			break;
		case R.id.ptz_down_arrow_imageview:
			iActionID = 22;
			break;
		case R.id.ptz_left_up_arrow_imageview:
			iActionID = 25;
			break;
		case R.id.ptz_right_up_arrow_imageview:
			iActionID = 26;
			break;
		case R.id.ptz_left_down_arrow_imageview:
			iActionID = 27;
			break;
		case R.id.ptz_right_down_arrow_imageview:
			iActionID = 28;
			break;
		case R.id.ptz_auto_imageview:
			iActionID = 29;
			break;
		default:
			break;
		}
		return iActionID;
	}

	/**
	 * 设置状态
	 */
	public void setIsAutoOpen(boolean open) {
		this.mIsAutoOpen = open;
		// The selected state lets the auto view's drawable follow the flag. mIsAutoOpen is
		// assigned only here, so the two stay in step.
		if (open) {
			this.mAutoImageView.setSelected(true);
		} else {
			this.mAutoImageView.setSelected(false);
		}
	}

	public boolean isAutoOpen() {
		return this.mIsAutoOpen;
	}

	/**
	 * PTZ控制的线程
	 */
	public static class PTZRunnable implements Runnable {
		private int mCommandID;
		private int mStopFlag;
		private int mSpeed;
		private WindowStruct mStruct;

		/**
		 * Captures the command, flag, speed and window when it is created. run sends to this
		 * window's real play, not to whichever window is selected later, and a static class keeps
		 * no reference to the panel.
		 */
		public PTZRunnable(int iCommandID, int iStopFlag, int iSpeed, WindowStruct struct) {
			mCommandID = iCommandID;
			mStopFlag = iStopFlag;
			mSpeed = iSpeed;
			mStruct = struct;

		}

		@Override
		public void run() {
			mStruct.getRealPlay().PTZControl(mCommandID, mStopFlag, mSpeed);
		}
	}

}
