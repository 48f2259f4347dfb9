/*
 * Keeps the playback time bar and the playing streams in step using two polling threads that the
 * constructor starts. One thread checks the time bar's scroll offset every 300 ms and, once a drag
 * has settled on a new offset, posts a playback restart for the selected window. The other thread
 * reads each window's on-screen time every 100 ms, stops playback at the end positions, and moves
 * the selected window's bar to the current time unless a touch is in progress. Touch events set
 * the shared volatile down and move locks that gate this second thread, and stopTimeThread ends
 * both loops.
 */
package com.Ixmetia.i7_MVSHD.playback;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.component.ProgressContainerImageView;
import com.Ixmetia.i7_MVSHD.component.TimeBarHorizontalScrollView;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.manager.WindowControl;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;
import com.Ixmetia.i7_MVSHD.mode.OnUpdateTimeBarListener;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;
import com.Ixmetia.i7_MVSHD.playmanager.PlayBackActionThread;
import com.Ixmetia.i7_MVSHD.playmanager.PlayControl;

import java.util.Calendar;

public class TimeBarControl {
	private static final String TAG = "TimeBarControl";
	private MainActivity mMainActivity;
	private PlayControl mPlayBackControl;
	private WindowControl mWindowControl;
	private Handler mHandler;
	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
	private TimeBarHorizontalScrollView mFullTimeBarHorizontalScrollView;
	private ProgressContainerImageView mFullScreenProgressContainerImageView;
	private ProgressContainerImageView mProgressContainerImageView;
	private View.OnTouchListener mHorizontalScrollViewOnTouchListener;
	private TimeBarActionThread mTimeBarThread;
	private UpdateTimeAndScrollTimeBarThread mUpdateTimeAndScrollTimeBarThread;
	private boolean mIsScrollWhenCallBack = true;
	private OnUpdateTimeBarListener mTimeBarListener;
	/**
	 * Set on ACTION_DOWN and cleared on UP or CANCEL; while it is set, the update thread leaves
	 * the selected window's bar alone so the finger position is not overwritten.
	 */
	private volatile boolean mDownLock = false;
	/**
	 * Set on ACTION_MOVE by the touch listener but cleared only by TimeBarActionThread, so the
	 * update thread keeps waiting after the finger lifts until the scroll has settled and been
	 * handled.
	 */
	private volatile boolean mMoveLock = false;

	public TimeBarControl(MainActivity activity, PlayControl control,
			WindowControl windowControl) {
		super();
		this.mMainActivity = activity;
		this.mPlayBackControl = control;
		this.mWindowControl = windowControl;
		mHandler = new Handler(mMainActivity.getMainLooper());
		findView();
		if (mTimeBarThread != null && mTimeBarThread.isRunning()) {
			mTimeBarThread.stopThread();
		}
		// Both threads start here, after findView, because they read the views it looks up; they
		// run until stopTimeThread.
		mTimeBarThread = new TimeBarActionThread();
		mTimeBarThread.start();
		
		if (mUpdateTimeAndScrollTimeBarThread != null && mUpdateTimeAndScrollTimeBarThread.isRunning()) {
			mUpdateTimeAndScrollTimeBarThread.stopThread();
		}
		mUpdateTimeAndScrollTimeBarThread = new UpdateTimeAndScrollTimeBarThread();
		mUpdateTimeAndScrollTimeBarThread.start();
	}

	private void findView() {
		mTimeBarHorizontalScrollView = (TimeBarHorizontalScrollView) mMainActivity
				.findViewById(R.id.timebar_horizontalscrollview);
		mFullTimeBarHorizontalScrollView = (TimeBarHorizontalScrollView) mMainActivity
				.findViewById(R.id.timebar_fullscreen_horizontalscrollview);

		mProgressContainerImageView = (ProgressContainerImageView) mMainActivity
				.findViewById(R.id.progress_currenttime_show_imageview);
		mFullScreenProgressContainerImageView = (ProgressContainerImageView) mMainActivity
				.findViewById(R.id.timebar_fullscreen_currenttime_show_imageview);

		mHorizontalScrollViewOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs for every action, including each of the repeated MOVE events during a drag.
				mWindowControl.setAllWindowNeedStartPlayBack();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lockDownLock();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					releaseDownLock();
					break;
				case MotionEvent.ACTION_MOVE:
					lockMoveLock();
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the scroll view still scrolls
				// and flings normally.
				return false;
			}
		};
		mTimeBarHorizontalScrollView
				.setOnTouchListener(mHorizontalScrollViewOnTouchListener);
		// One listener serves both bars, so the normal and full-screen views share the same locks.
		mFullTimeBarHorizontalScrollView
				.setOnTouchListener(mHorizontalScrollViewOnTouchListener);
	}

	/**
	 * DOWN锁定
	 */
	private void lockDownLock() {
		mDownLock = true;
	}

	/**
	 * DOWN解锁
	 */
	private void releaseDownLock() {
		mDownLock = false;
	}

	/**
	 * 判断DOWN是否锁定
	 * 
	 * @return
	 */
	private boolean isDownLockLocked() {
		return mDownLock;
	}

	/**
	 * MOVE锁定
	 */
	private void lockMoveLock() {
		mMoveLock = true;
	}

	/**
	 * MOVE解锁
	 */
	private void releaseMoveLock() {
		mMoveLock = false;
	}

	/**
	 * 判断MOVE是否锁定
	 * 
	 * @return
	 */
	private boolean isMoveLockLocked() {
		return mMoveLock;
	}

	/**
	 * @功能：通道回放逻辑处理
	 */
	private class TimeBarActionThread extends Thread {
		private volatile boolean mIsRunning = true;
		private int mNotFullLastX = 0;
		private int mFullLastX = 0;
		private int mLastActionX = 0;
		private int mFullLastActionX = 0;

		public TimeBarActionThread() {
		}
		@Override
		public void run() {
			while (mIsRunning) {
				try {// 通用休眠
					// Polls every 300 ms; an offset that reads the same on two polls in a row is
					// taken as the end of a drag or fling.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The tab bar state picks which bar is on screen, normal when shown and full
				// screen otherwise, and each bar has its own last-offset fields.
				if (AppManager.getInstance().getScreenStatusControl()
						.getPlayBackTopScreen().isShowTabBar()) {
					/********************** show/not full screen **********************/
					WindowStruct mCurrentWindowStruct = mWindowControl.getSelectedWindow();
					// With no selected window nothing can be restarted, so the move lock is
					// cleared to let the update thread resume.
					if (mCurrentWindowStruct == null) {
						releaseMoveLock();
						continue;
					}
					int currentX = mTimeBarHorizontalScrollView.getScrollX();
					// Example: polls read 500, 620, 620. The second 620 equals mNotFullLastX while
					// mLastActionX still holds an older value, so 620 is recorded as handled and
					// the restart checks run once; later polls at 620 only clear the move lock.
					if (currentX == mNotFullLastX) {
						if(mLastActionX == mNotFullLastX)
						{
							releaseMoveLock();
							continue;
						}else{
							mLastActionX = mNotFullLastX;
							if(!mCurrentWindowStruct.isScrollNeedReStartPlayBack())
							{
								releaseMoveLock();
								continue;
							}
						}
						// 如果上次是滚动回放，现在恢复到单个通道回放
						if (mCurrentWindowStruct.getActionThreadVector()
								.size() != 1) {
							releaseMoveLock();
							continue;
						}
						if (mCurrentWindowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
							PlayBackActionThread thread = (PlayBackActionThread) mCurrentWindowStruct
									.getActionThreadVector().get(0);
							AppManager.getInstance().getHandler()
									.post(new PlayBackRunnable(mPlayBackControl, thread));
							// If the window is not PLAYING, the move lock stays set for this poll
							// and is cleared on the next, because the offset then matches the
							// handled value.
							releaseMoveLock();
						}
					}
					// Updated on every poll, so a changing offset keeps postponing the restart
					// until scrolling stops.
					mNotFullLastX = currentX;
				} else {
					/********************** full screen **********************/
					WindowStruct mCurrentFullWindowStruct = mWindowControl.getSelectedWindow();
					// Same steps as the branch above, against the full-screen bar and its own
					// last-offset fields.
					if (mCurrentFullWindowStruct == null) {
						releaseMoveLock();
						continue;
					}
					int currentX = mFullTimeBarHorizontalScrollView
							.getScrollX();
					if (currentX == mFullLastX) {
						if(mFullLastActionX == mFullLastX)
						{
							releaseMoveLock();
							continue;
						}else{
							mFullLastActionX = mFullLastX;
							if(!mCurrentFullWindowStruct.isScrollNeedReStartPlayBack())
							{
								releaseMoveLock();
								continue;
							}
						}
						// 如果上次是滚动回放，现在恢复到单个通道回放
						if (mCurrentFullWindowStruct.getActionThreadVector()
								.size() != 1) {
							releaseMoveLock();
							continue;
						}
						if (mCurrentFullWindowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
							PlayBackActionThread thread = (PlayBackActionThread) mCurrentFullWindowStruct
									.getActionThreadVector().get(0);
							AppManager.getInstance().getHandler()
									.post(new PlayBackRunnable(mPlayBackControl, thread));
							releaseMoveLock();
						}
					}
					mFullLastX = currentX;
				}
			}
		}

		/**
		 * Only clears the flag; the loop exits after its current sleep and pass, without an
		 * interrupt or join.
		 */
		public void stopThread() {
			mIsRunning = false;
		}

		public boolean isRunning() {
			return mIsRunning;
		}
	}

	/**
	 * @功能：更新时间条
	 */
	private class UpdateTimeAndScrollTimeBarThread extends Thread {
		private volatile boolean mIsRunning = true;
		private final int SLEEP_TIME = 100;
		private Calendar calendar;
		private UpdateTimeAndScrollTimeBarThread() {
		}

		@Override
		public void run() {
			while (mIsRunning) {
				// Each pass visits every window, selected or not, so the stored scroll time of
				// unselected windows stays current.
				for (final WindowStruct mWindowStruct:mWindowControl.getWindowStructs()) {
					// Each window with play port -1 adds its own 100 ms sleep, so a pass over four
					// such windows takes about 500 ms with the final sleep.
					if (mWindowStruct.getPlayBack().getPlayPort() == -1) {
						try {
							Thread.sleep(SLEEP_TIME);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					calendar = mWindowStruct.getPlayBack().getOSDTime();
					if (calendar != null) {
						// 文件播放结束时停止回放
						if (mWindowStruct.getPlayBack().getPlaybackPos() == 100
								|| mWindowStruct.getPlayBack().getPlaybackPos() == 200) {
							AppManager.getInstance().getHandler().post(new FinishPlayBackRunnable(mWindowStruct));
						}
					} else {
						try {
							Thread.sleep(SLEEP_TIME);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}

					if (mWindowStruct.getCustomRelativeLayout().isWindowSelected()) {//当前选择窗口
						// 如果DOWN和MOVE事件被锁住则不更新
						if (!isDownLockLocked() && !isMoveLockLocked()) {
							if (!mWindowStruct.isAcceptCallBackTime()) {
								// This continue moves on to the next window without sleeping.
								continue;
							}else{
								TimeBarShowInfo timeBarInfo = mWindowStruct
										.getTimeBarShowInfo();
								// 设置播放中回调的时间
								timeBarInfo
										.setScrolllCalendarByCallBack(calendar);
								// 如果已经到播放中的最大时间，就不动
								if (calendar.getTimeInMillis() <= timeBarInfo
										.getSearchFileStopTime()
										.getTimeInMillis()) {
									AppManager.getInstance().getHandler().post(new Runnable(){

										@Override
										public void run() {
											// The refresh runs only while the playback frame is
											// shown; the tab bar state picks which progress view
											// is refreshed.
											if(MainActivity.getCurrentFrame()==FinalInfo.FRAME_PLAYBACK){
											if (AppManager.getInstance()
													.getScreenStatusControl()
													.getPlayBackTopScreen()
													.isShowTabBar()) {
												Log.i(TAG,"ProgressContainerImageView invilidate() ");
												mProgressContainerImageView
														.requestLayout();
												mWindowStruct.setScrollNeedReStartPlayBack(false);
												// The listener is called directly, so
												// setOnUpdateTimeBarListener must run before a
												// selected window reports a time.
												mTimeBarListener
														.onUpdateTimeBar(
																mWindowStruct,
																true);
											} else{
												mFullScreenProgressContainerImageView
														.invalidate();
												mWindowStruct.setScrollNeedReStartPlayBack(false);

												mTimeBarListener.onUpdateTimeBar(
																		mWindowStruct,
																		true);
											}
											}
											
										}});
								}
							}
						}
					} else {// 没有选择

						// Unselected windows only record the time, so their position is already
						// current when they become selected.
						TimeBarShowInfo timeBarInfo = mWindowStruct
								.getTimeBarShowInfo();
						timeBarInfo.setScrolllCalendarByCallBack(calendar);
					}
				}
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void stopThread() {
			mIsRunning = false;
		}

		public boolean isRunning() {
			return mIsRunning;
		}
	}

	public void setOnUpdateTimeBarListener(
			OnUpdateTimeBarListener onUpdateTimeBar) {
		mTimeBarListener = onUpdateTimeBar;
	}

	/**
	 * Ends both polling loops; runnables already posted to the handler still run.
	 */
	public void stopTimeThread() {
		mTimeBarThread.stopThread();
		mUpdateTimeAndScrollTimeBarThread.stopThread();
	}

	private class PlayBackRunnable implements Runnable {
		PlayControl mControl;
		PlayBackActionThread mThread;

		public PlayBackRunnable(PlayControl mControl,
				PlayBackActionThread mThread) {
			this.mControl = mControl;
			this.mThread = mThread;
		}

		@Override
		public void run() {
			// Records the action time on the device manager before restarting playback from the
			// thread's window and channel.
			AppManager.getInstance().getDeviceManager()
					.setLastDeviceActionTime(System.currentTimeMillis());
			mControl.startPlayBack(mThread.getWindowStruct(),
					mThread.getChannelInfo(), false, true);
		}
	}

	private class FinishPlayBackRunnable implements Runnable {
		private WindowStruct mWindowStruct;

		public FinishPlayBackRunnable(WindowStruct windowStruct) {
			mWindowStruct = windowStruct;
		}

		@Override
		public void run() {
			// Runs on the application handler, posted by the update thread when the window's
			// playback position reaches 100 or 200.
			mPlayBackControl.stopPlayBack(mWindowStruct);
		}
	}

}
