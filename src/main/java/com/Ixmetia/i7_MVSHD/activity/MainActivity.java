/*
 * Runs the main screen of a client for live video and recorded playback from networked devices.
 * The screen has three tabs: live view, playback and settings. onCreate builds the controller
 * objects, links them to each other and publishes them through the AppManager singleton, where
 * other classes look them up. Each tab keeps a stack of OneScreenStatus entries in
 * ScreenStatusControl. Full-screen and single-window ("tip") modes push onto that stack, and
 * reLayoutMainComponent plus WindowControl.reSizeAllWindow turn the top entry into view visibility
 * and window sizes. Live playback is closed on onStop or screen-off and restored on onStart or
 * screen-on; the first start after a guide or loading screen re-logs in every device first.
 */
package com.Ixmetia.i7_MVSHD.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.app.CustomApplication;
import com.Ixmetia.i7_MVSHD.component.CustomRelativeLayout;
import com.Ixmetia.i7_MVSHD.component.ProgressContainerFrameLayout;
import com.Ixmetia.i7_MVSHD.component.ProgressContainerImageView;
import com.Ixmetia.i7_MVSHD.component.ProgressContentImageView;
import com.Ixmetia.i7_MVSHD.component.TimeBarHorizontalScrollView;
import com.Ixmetia.i7_MVSHD.database.SaveLivePlayManager;
import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceManager;
import com.Ixmetia.i7_MVSHD.device.LoginDeviceUpdateStruct;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkGroup;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkItemInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookmarkManager;
import com.Ixmetia.i7_MVSHD.fragment.BaseFragment;
import com.Ixmetia.i7_MVSHD.fragment.SettingsDeviceFragment;
import com.Ixmetia.i7_MVSHD.fragment.SettingsFavoriteFragment;
import com.Ixmetia.i7_MVSHD.fragment.SettingsHelpFragment;
import com.Ixmetia.i7_MVSHD.fragment.SettingsIndexFragment;
import com.Ixmetia.i7_MVSHD.fragment.SettingsLocalFragment;
import com.Ixmetia.i7_MVSHD.local.LocalConfigureManager;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.manager.ArrowControl;
import com.Ixmetia.i7_MVSHD.manager.ChannelIndexControl;
import com.Ixmetia.i7_MVSHD.manager.InfoManager;
import com.Ixmetia.i7_MVSHD.manager.LiveButtonsControl;
import com.Ixmetia.i7_MVSHD.manager.LiveViewDiscControl;
import com.Ixmetia.i7_MVSHD.manager.PTZFullScreenControl;
import com.Ixmetia.i7_MVSHD.manager.PTZNotFullControl;
import com.Ixmetia.i7_MVSHD.manager.PlayBackButtonsControl;
import com.Ixmetia.i7_MVSHD.manager.PlayBackFullScreenToolBarControl;
import com.Ixmetia.i7_MVSHD.manager.ScreenStatusControl;
import com.Ixmetia.i7_MVSHD.manager.ScreenStatusControl.OneScreenOneWindowStatusItem;
import com.Ixmetia.i7_MVSHD.manager.ScreenStatusControl.OneScreenStatus;
import com.Ixmetia.i7_MVSHD.manager.VoiceTalkManager;
import com.Ixmetia.i7_MVSHD.manager.WindowControl;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;
import com.Ixmetia.i7_MVSHD.mode.OnCurrentChannel;
import com.Ixmetia.i7_MVSHD.mode.OnUpdateTimeBarListener;
import com.Ixmetia.i7_MVSHD.mode.TimeScrollBarScrollListener;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;
import com.Ixmetia.i7_MVSHD.playback.TimeBarShowInfo;
import com.Ixmetia.i7_MVSHD.realplay.RealPlay;
import com.Ixmetia.i7_MVSHD.util.Utility;
import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;

import java.util.Vector;

public class MainActivity extends Activity implements OnClickListener,SettingsIndexFragment.OnSelectedIndexListener,OnCurrentChannel {
	
	/**
	 * Log tag shared by every Log call in this class, including the inner tasks and the receiver.
	 */
	public static final String TAG = "MainActivity";
	/**
	 * Selection argument passed to the content query in getAndroidId.
	 */
	private static final String ID_KEY = "android_id";
	/**
	 * Boolean intent extra. When it is true, onCreate arms mIsOnCreateInit so that the next
	 * onStart runs the device re-login task instead of restoring live play at once. The extra is
	 * then reset to false on the held intent.
	 */
	public static final String INTENT_FROM_GUIDE_OR_LOADING = "from_guide_or_loading";
	
	/**
	 * Pixels added to the end X of the bookmark animation, so the shrinking shadow lands slightly
	 * left of the target list item's centre.
	 */
	private static final int FAVORITE_LEFT_SPACE = -8;// 收藏动画偏移量
	
	/**
	 * Hours visible across the non-full-screen time bar while the playback channel list is hidden.
	 * The bar then gets the wider window area, so it shows more hours.
	 */
	private static int NOT_FULL_NO_CHANNEL_TIMEBAR_HOUR_COUNT = 8;
	/**
	 * Hours visible across the non-full-screen time bar while the channel list is shown. This is
	 * also the divisor used to scale the full-screen bar width from the non-full width.
	 */
	private static int NOT_FULL_TIMEBAR_HOUR_COUNT = 6;
	/**
	 * Hours visible across the full-screen time bar. For example, a 1000 px non-full width gives a
	 * full-screen container of 1000*4/6 = 666 px after the int cast.
	 */
	private static int FULL_TIMEBAR_HOUR_COUNT = 4;
	
	/**
	 * Holds the screen width and height and the current navigation bar height, which
	 * initScreenSize and the navigation bar show/hide methods write and other layout code reads.
	 */
	private CustomApplication mApplication;

	/** 导航条 */
	private LinearLayout mNavigationbar;

	private ArrowControl mArrowControl; // 箭头控制
	private ChannelIndexControl mChannelIndexControl; // 通道控制
	private PTZFullScreenControl mPTZFullScreenControl;// PTZ全屏控制
	private VoiceTalkManager mVoiceTalkManager; // 对讲
	private LiveViewDiscControl mLiveViewDiscControl; // LiveView圆盘
	private WindowControl mWindowControl; // 窗口控制
	private LiveButtonsControl mLiveButtonsControl; // Live工具栏
	private PTZNotFullControl mPTZNotFullControl; // PTZ半屏
	private PlayBackButtonsControl mPlayBackButtonsControl; // PlayBack工具栏
	private ScreenStatusControl mScreenStatusControl; // 屏幕状态
	private InfoManager mToastInfoManager;// 信息显示管理
	private PlayBackFullScreenToolBarControl mPlayBackFullScreenToolBarControl; // PlayBack全屏工具栏控制
	
	private BookmarkManager mBookmarkManager; // 收藏管理
	private SaveLivePlayManager mSaveLivePlayManager;//保存live信息管理
	private LocalConfigureManager mLocalConfigureManager;// 本地配置管理
	private ConnectivityManager mConnectivityManager;//网络连接管理
	/**
	 * Copied in findViews from the values initScreenSize stored in the application, so it is only
	 * valid after findViews.
	 */
	private int mScreenWidth;// 屏幕宽
	/**
	 * Below API 13 this height already excludes the status bar (see initScreenSize).
	 */
	private int mScreenHeight;// 屏幕高
	/**
	 * Root layout frame, held in a static field, so it is shared by every instance of the
	 * activity.
	 */
	private static FrameLayout mParentLayout;

	/**
	 * Current tab, static, so any class can read it through getCurrentFrame. It starts on Live,
	 * which matches the tab that setIndexBG selects in findViews.
	 */
	private static int mCurrentFrame = FinalInfo.FRAME_LIVE;	//当前frame
	/**
	 * Tab shown before the last switch. setIndexBG writes it before changing mCurrentFrame and
	 * then reads it to decide what to save or close.
	 */
	private static int mLastFrame = FinalInfo.FRAME_PLAYBACK; // 上一个Frame
	/**
	 * Cleared after the first entry into Playback, so the default search calendar is set once and
	 * later entries keep the user's range.
	 */
	private boolean mIsFirstTimeOpenPlayBackFrame = true; // 当前是否是第一次打开playback目录
	/**
	 * Mirrors the last value passed to setLiveDiscVisible; nothing else writes it.
	 */
	private boolean mIsLiveDiscVisible = false; // live圆盘状态是否显示
	/**
	 * Mirrors the last value passed to setPlayBackFullToolbarVisible.
	 */
	private boolean mIsPlayBackVisible = false; // playback toolbar 状态是否显示

	/** 收藏动画 */
	private RelativeLayout mBookmarkAnimationFrame;

	private TextView mNavigationbarModleTitle; // 标题

	private FrameLayout mProgressbar; // timebar
	private LinearLayout mChannelContainer;
	private LinearLayout mStartTimeFrame; // 开始时间
	private LinearLayout mStopTimeFrame; // 停止时间
	private TextView mStartTimeTextView;
	private TextView mStartTimeTitleTextView;
	private TextView mStopTimeTextView;
	private TextView mStopTimeTitleTextView;
	private RelativeLayout mLiveToolbarContainer; // live底下toolbar
	private RelativeLayout mPlayBackToolbarScrllView; // playback底下的toolbar
	private RelativeLayout mFullScreenToolbar; // playback全屏状态底下toolbar
	private ProgressContentImageView mPlayBackTimeContent; // timebar内容
	private ProgressContentImageView mFullScreenPlayBackTimeContent; // 全屏timebar内容
	/**
	 * Looked up from the same view id as mProgressbar (playback_progressbar), but typed as the
	 * custom container class.
	 */
	private ProgressContainerFrameLayout mPorgressContainerFrameLayout;
	private LinearLayout mPlayBackTimeEditContainer; // playback顶部放开始和结束时间的容器

	/** playback全屏下的timebar容器 */
	private FrameLayout mFullScreenTimeBarContainerFrame;
	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
	/**
	 * Scroll listener for the non-full-screen time bar. It writes the scroll position back into
	 * the selected window's TimeBarShowInfo.
	 */
	private NotFullScreenTimeScrollBarScrollClass mTimeScrollBarScrollListener;
	private TimeBarHorizontalScrollView mFullTimeBarHorizontalScrollView;
	/**
	 * Scroll listener for the full-screen time bar; it works like the non-full one but updates the
	 * full-screen views.
	 */
	private FullScreenTimeScrollBarScrollClass mFullTimeScrollBarScrollListener;
	
	private ProgressContainerImageView mProgressContainerImageView; // 显示的时间图片
	private ProgressContainerImageView mFullProgressContainerImageView; // 全屏显示的时间图片

	private OnClickListener mPlayBackTimeButtonClickListener;

	private FrameLayout mLiveFrameLayout;
	private FrameLayout mPlayBackFrameLayout;
	private FrameLayout mSetFrameLayout;

	private AlertDialog mAlertDialog;
	private AlertDialog mUpdateAlertDialog;
	private FragmentManager mFragmentManager;
	private LinearLayout mMainIndex;
	/** 设置 */
	private LinearLayout mMainSettingParent;

	private LinearLayout mToolbar;

	/**
	 * Taken from the minimum width of the menu drawable, not from a measured view, because nothing
	 * is measured yet when findViews runs in onCreate.
	 */
	private int mLeftMenuWidth;
	private int mChannelWidth;
	/**
	 * Width given to the playback windows and the time bar. It is recomputed each time the channel
	 * list is shown or hidden: screen width minus menu width, minus channel width when the list is
	 * visible.
	 */
	private int mNotFullScreenAllWindowWidth;
	private LinearLayout mPTZContainer;
	/** 包含通道列表和通道播放窗口 */
	private LinearLayout mChannelPlayPTZ;

	/**
	 * Set from the store query callback in UpdateAsyncTask; it stays false if that query fails or
	 * finds no entry.
	 */
	private boolean mIsHaveNewVersion = false;
	
	/**
	 * Handler on the main looper, also published through AppManager, so other classes and the
	 * background callbacks post UI work to it.
	 */
	private Handler mHandler = null;

	/**
	 * Window whose playback time bar is shown, set by mUpdateTimeBarListener. While it is null,
	 * the content-width setters use the default width and the scroll listeners move the no-window
	 * calendar instead.
	 */
	private WindowStruct mCurrentSelectedPlayBackStruct;

	private int mNavigationbarHeight;

	/** 选项 */
	private int mSettingIndex = 0;
	
	/** 收藏界面 */
	private SettingsFavoriteFragment mFavoriteFragment;
	
	/**
	 * Created and registered in onCreate and unregistered in onDestroy, so it lives exactly as
	 * long as the activity.
	 */
	private ScreenOnOrOffBroadcastReceiver mBroadcastReceiver;
	
	/**
	 * Volatile because LoginThread instances write it while LoginAsyncTask's background loop polls
	 * it from another thread.
	 */
	private volatile boolean mIsFinishLogin = false;
	
	/**
	 * True only between an onCreate that came from the guide or loading screen and the onStart
	 * that follows it. onStart clears it, so later starts only restore live play.
	 */
	private boolean mIsOnCreateInit = false;
	
	/**
	 * Lock used by LoginThread around the decrement of mRunningLoginCount.
	 */
	private Object mLock = new Object();
	
	/**
	 * Number of LoginThread instances that have not finished yet. It is set to the device count
	 * before any thread starts.
	 */
	private int mRunningLoginCount = 0;
	
	/**
	 * True between onStop and the next onStart. The screen receiver ignores events while it is
	 * set, because onStop has already closed playback and onStart will restore it.
	 */
	private boolean mIsStop = false;
	
	/**
	 * Re-logs in every known device on parallel LoginThread instances and polls until the last one
	 * reports done. Then, on the UI thread, it rebuilds the channel list and restores the saved
	 * live windows. It is started from onStart only on the first start after the guide or loading
	 * screen.
	 */
	private class LoginAsyncTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			//所有设备重新登陆
			if(AppManager.getInstance().getDeviceList().size() <= 0){
				mIsFinishLogin = true;
			}else{
				// The count is set before any thread starts, so a thread that finishes early
				// cannot bring it to zero while others are still waiting to start.
				mRunningLoginCount = AppManager.getInstance().getDeviceList().size();
				for (DeviceInfo device : AppManager.getInstance().getDeviceList()) {
					LoginThread thread = new LoginThread(device);
					thread.start();
				}
			}
			// Polls every 200 ms with no timeout. It only returns once each LoginThread has
			// finished its login and logout.
			while (true) {
				if(mIsFinishLogin){
					break;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			 // Channel data is rebuilt after login because LoginThread may have rewritten device
			 // channels in the database.
			 ChannelIndexControl.createChannelIndexData();	
			 AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
			// 更新live播放窗口状态
			AppManager.getInstance().getMainActivity().getSaveLivePlayManager().getLivePlayInfo(mWindowControl.getSaveLiveInfo());
			boolean isHaveWindowAction = false;
			boolean isHaveRevertPlay = false;
			// A window that is not IDLE means the user already started something while login ran,
			// so restoring would override that action.
			for (WindowStruct window : mWindowControl.getWindowStructs()) {
				if(window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE){
					isHaveWindowAction = true;
				}
			}
			if(mWindowControl.getSaveLiveInfo().getBookMarkItemVector().size() > 0){
				isHaveRevertPlay = true;
			}
			//如果恢复live界面播放或者恢复通道状态
			if(!isHaveWindowAction && isHaveRevertPlay){
				applicationVisibleAction();
			}
		}
	}

	/**
	 * Logs in one device and, when the device reports a changed channel list, stores the device
	 * and rewrites its channels in the database. It then logs out and counts itself finished; the
	 * thread that brings the count to zero sets mIsFinishLogin.
	 */
	private class LoginThread extends Thread{
		
		private DeviceInfo mDevice;
		
		public LoginThread(DeviceInfo device) {
			mDevice = device;
		}

		@Override
		public void run() {
			LoginDeviceUpdateStruct struct = mDevice.login(true);
			if(struct.isLoginSuccess()){
				if(struct.isNeedUpdateChannelList()){
					// The device record and its channel rows are rewritten only after a successful
					// login that reports a changed channel list.
					AppManager.getInstance().getDeviceManager().modifyDevice(mDevice);
					// 更新所有通道到数据库中
					AppManager.getInstance().getDbEngine().reCreateDeviceChannels(mDevice);
				}
			}
			// Logout runs whether login succeeded or not; this session is used only to refresh
			// channel data.
			mDevice.logout();
			// All threads share the counter, so the decrement happens under mLock.
			synchronized (mLock) {
				mRunningLoginCount--;
			}
			if(mRunningLoginCount <= 0){
				mIsFinishLogin = true;
			}
		}
	}
	
	/** 更新timebar */
	private OnUpdateTimeBarListener mUpdateTimeBarListener = new OnUpdateTimeBarListener() {
		// Called by WindowControl and its time bar control when the selected playback window or
		// its time changes. It points all four time bar views at that window and resizes the
		// visible bar, either the non-full or the full-screen one depending on the top playback
		// status. It scrolls only when isNeedScroll is true, so a user's manual scroll position is
		// otherwise kept.
		@Override
		public void onUpdateTimeBar(WindowStruct info,boolean isNeedScroll) {
			// Remembered here so that the scroll listeners and the content-width setters use this
			// window's TimeBarShowInfo.
			mCurrentSelectedPlayBackStruct = info;
		
			// 更新信息
			mPlayBackTimeContent.setWindowStruct(mCurrentSelectedPlayBackStruct);
			mFullScreenPlayBackTimeContent.setWindowStruct(mCurrentSelectedPlayBackStruct);
			mProgressContainerImageView.setWindowStruct(mCurrentSelectedPlayBackStruct);
			mFullProgressContainerImageView.setWindowStruct(mCurrentSelectedPlayBackStruct);

			// A shown tab bar means the playback screen is not full-screen, so the non-full bar is
			// the one to resize and scroll.
			OneScreenStatus oneScreenStatus = mScreenStatusControl
					.getPlayBackTopScreen();
			if (oneScreenStatus.isShowTabBar()) {
				if (oneScreenStatus.isShowChannelBar()) {
					// For example, screen 1280, menu 80 and channel list 200 give a window width
					// of 1000 px, which is passed with the 6-hour count to setTimeBarUnitWidth.
					mNotFullScreenAllWindowWidth = mScreenWidth - mLeftMenuWidth
							- mChannelWidth;
					TimeBarShowInfo.setTimeBarUnitWidth(
							mNotFullScreenAllWindowWidth,
							NOT_FULL_TIMEBAR_HOUR_COUNT);
				} else {
					mNotFullScreenAllWindowWidth = mScreenWidth - mLeftMenuWidth;
					TimeBarShowInfo.setTimeBarUnitWidth(
							mNotFullScreenAllWindowWidth,
							NOT_FULL_NO_CHANNEL_TIMEBAR_HOUR_COUNT);
				}
				setNotFullScreenTimeBarContentWidth();
				// Jumps to the scroll position stored in the window's TimeBarShowInfo, cast from
				// its stored value to int pixels.
				if(isNeedScroll){
					mTimeBarHorizontalScrollView
					.scrollTo((int) mCurrentSelectedPlayBackStruct
							.getTimeBarShowInfo().getScrollPosition(), 0);
				}
			} else {
				setFullScreenTimeBarContentWidth();
				if(isNeedScroll){
					mFullTimeBarHorizontalScrollView.scrollTo(
							(int) mCurrentSelectedPlayBackStruct
									.getTimeBarShowInfo().getScrollPosition(), 0);
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup order matters here: initScreenSize stores sizes that findViews reads, and
		// mWindowControl must exist before findViews attaches time bar listeners to it.
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mFragmentManager = getFragmentManager();
		setContentView(R.layout.main_activity);

		mApplication = (CustomApplication) getApplicationContext();
		
		// Read before initScreenSize, which copies it into the application.
		mNavigationbarHeight =  (int) getResources().getDimension(R.dimen.navigationbar_height);
		initScreenSize();
		// Created before anything is posted, including the delayed login task in onStart.
		mHandler = new Handler(getMainLooper());
		AppManager.getInstance().setHandler(mHandler);
		AppManager.getInstance().setMainActivity(this);
		mBookmarkManager = new BookmarkManager();
		mSaveLivePlayManager = new SaveLivePlayManager();
		mLocalConfigureManager = new LocalConfigureManager();
		mToastInfoManager = new InfoManager(this);
		mApplication = (CustomApplication) getApplicationContext();
		mArrowControl = new ArrowControl(this);
		mVoiceTalkManager = new VoiceTalkManager(this);
		mChannelIndexControl = new ChannelIndexControl(this);
		mPlayBackFullScreenToolBarControl = new PlayBackFullScreenToolBarControl(
				this);
		mLiveViewDiscControl = new LiveViewDiscControl(this);
		mPTZFullScreenControl = new PTZFullScreenControl(this);
		mLiveButtonsControl = new LiveButtonsControl(this);
		mPTZNotFullControl = new PTZNotFullControl(this);
		mPlayBackButtonsControl = new PlayBackButtonsControl(this);
		mScreenStatusControl = new ScreenStatusControl();

		// 创建live默认状态
		OneScreenStatus bottomLiveScreen = new OneScreenStatus();
		bottomLiveScreen.setIsShowTabBar(true);
		bottomLiveScreen.setIsShowChannelBar(true);
		bottomLiveScreen.setIsShowPTZ(false);
		bottomLiveScreen.setIsTipWindow(false);
		mScreenStatusControl.addOneLiveViewScreenStatus(bottomLiveScreen);

		OneScreenStatus bottomPlayBackScreen = new OneScreenStatus();
		bottomPlayBackScreen.setIsShowTabBar(true);
		bottomPlayBackScreen.setIsShowChannelBar(true);
		bottomPlayBackScreen.setIsShowPTZ(false);
		bottomPlayBackScreen.setIsTipWindow(false);
		mScreenStatusControl.addOnePlayBackScreenStatus(bottomPlayBackScreen);
		
		// Registered before the first resize below, which reads the live status back through
		// AppManager.
		AppManager.getInstance().setScreenStatusControl(mScreenStatusControl);
		
		// WindowControl is the hub for all windows. The toolbar, disc and channel controls are
		// given to it, and it is given to them, so that either side can reach the other.
		mWindowControl = new WindowControl(this);
		mWindowControl.getPlayControl().setDeviceManager(AppManager.getInstance().getDeviceManager());
		mChannelIndexControl.setChannelDragListener(mWindowControl);

		// 设置窗口控制
		mLiveButtonsControl.setWindowControl(mWindowControl);
		mPlayBackButtonsControl.setWindowControl(mWindowControl);
		mWindowControl.setVoiceTalkManager(mVoiceTalkManager);
		AppManager.getInstance().setVoiceTalkManager(mVoiceTalkManager);
		mWindowControl.setChannelIndexControl(mChannelIndexControl);
		mWindowControl.setLiveButtonsControls(mLiveButtonsControl);
		mWindowControl.setLiveViewDiscControl(mLiveViewDiscControl);
		mWindowControl.setPlayBackButtonsControls(mPlayBackButtonsControl);
		mWindowControl
				.setPlayBackFullScreenToolBarControl(mPlayBackFullScreenToolBarControl);
		// 设置默认选中窗口
		mWindowControl.initSelectedWindow();
		mWindowControl.reSizeAllWindow(FinalInfo.FRAME_LIVE, AppManager.getInstance().getScreenStatusControl().getLiveViewTopScreenStatus(),1);

		AppManager.getInstance().setWindowControl(mWindowControl);
		mPTZFullScreenControl.setArrowControl(mArrowControl);
		mPTZNotFullControl.setArrowControl(mArrowControl);
		mLiveViewDiscControl.setWindowControl(mWindowControl);
		mPlayBackFullScreenToolBarControl.setWindowControl(mWindowControl);
		// Used by isNetWork and onStart to read the Wi-Fi and mobile network states.
		mConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		AppManager.getInstance().setLocalBroadcastManager(LocalBroadcastManager.getInstance(this));
		
		// The listener must exist before findViews attaches it to the start and stop time frames.
		createListener();
		findViews();
		createExitDialog();
		createUpdateAlertDialog();
		registerScreenBroadcastReceiver();
		// The version check runs once per onCreate, in the background. Its result only shows a
		// dialog in onPostExecute.
		new UpdateAsyncTask().execute(null,null,null);
		Intent intent = getIntent();
		// The flag is reset to false on the held intent after it is read, so later reads of
		// getIntent see false.
		if(intent != null){
			boolean isFrom = intent.getBooleanExtra(INTENT_FROM_GUIDE_OR_LOADING,false);
			if(isFrom){
				setIsOnCreateInit(true);
			}else{
				setIsOnCreateInit(false);
			}
			intent.putExtra(INTENT_FROM_GUIDE_OR_LOADING, false);
		}
	}
	
	@Override
	protected void onStop() {
		Log.i(TAG,"activity onStop ");
		setActivityStop(true);
		
		applicationInvisibleAction();
		
		super.onStop();
	}
	
	@Override
	protected void onPause(){
		Log.i(TAG,"onPause");
		super.onPause();
	}
	
	/**
	 * Returns true when Wi-Fi or mobile data is connected. A null NetworkInfo, meaning the device
	 * has no such network type, counts as not connected.
	 */
	public boolean isNetWork(){
		NetworkInfo wifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) || (mobileNetworkInfo != null && mobileNetworkInfo.isConnected());
	}

	@Override
	protected void onStart(){
		Log.i(TAG,"onStart" + isOnCreateInit());
		super.onStart();
		setActivityStop(false);
		NetworkInfo wifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifiNetworkInfo != null){
			AppManager.getInstance().setWifiState(wifiNetworkInfo.getState());
		}
		NetworkInfo mobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(mobileNetworkInfo != null){
			AppManager.getInstance().setMobileStatus(mobileNetworkInfo.getState());
		}
		
		if(isOnCreateInit()){
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					new LoginAsyncTask().execute(null,null,null);
				}
			}, 10);
		}else{
			applicationVisibleAction();
		}
		setIsOnCreateInit(false);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the screen receiver that onCreate registered and stops WindowControl's
		// failure-check thread.
		super.onDestroy();
		unRegisterScreenBroadcastReceiver();
		mWindowControl.stopActionFailUICheckThread();
	}
	
	/**
	 * 获取屏幕尺寸
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initScreenSize(){
		final int currentApiVersion = Build.VERSION.SDK_INT;
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Log.e(TAG, "API Level: " + currentApiVersion + " display width: " + display.getWidth() + " height: " + display.getHeight());
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		//SDK < Android 3.2
		if(currentApiVersion < 13){
			int statusBarHeight = Utility.getStatusbarHeight(this);
			// 状态栏
			screenHeight = display.getHeight() - statusBarHeight;
		}
		mApplication.setScreenWidth(screenWidth);
		mApplication.setScreenHeight(screenHeight);
		mApplication.setNavigationBarHeight(mNavigationbarHeight);
	}

	/**
	 * 设置回放开始/结束时间按钮点击监听
	 */
	private void createListener() {
		mPlayBackTimeButtonClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				int[] locationArray = new int[2];
				v.getLocationOnScreen(locationArray);
				int width = v.getMeasuredWidth();
				int height = v.getMeasuredHeight();
				
				int[] positionArray = new int[4];
				positionArray[0] = locationArray[0];
				positionArray[1] = locationArray[1];
				positionArray[2] = width;
				positionArray[3] = height;
				intent.setClass(MainActivity.this, PickerActivity.class);
				intent.putExtra(PickerActivity.LOCATION_POSTION, positionArray);
				// The view's identity decides between start and stop; any other view sends neither
				// the IS_START_TIME nor the PLAYBACK_TIME extra.
				if (v == mStopTimeFrame) {
					intent.putExtra(PickerActivity.IS_START_TIME, false);
					intent.putExtra(PickerActivity.PLAYBACK_TIME,
							TimeBarShowInfo.getDefualtSearchTime()[1]);
				} else if (v == mStartTimeFrame) {
					intent.putExtra(PickerActivity.IS_START_TIME, true);
					intent.putExtra(PickerActivity.PLAYBACK_TIME,
							TimeBarShowInfo.getDefualtSearchTime()[0]);
				}
				// 先主动关闭上一次的
				finishActivity(FinalInfo.PICKER_ACTIVITY);
				intent.putExtra(FinalInfo.FROM_MAIN_ACTIVITY_KEY, true);
				startActivityForResult(intent, FinalInfo.PICKER_ACTIVITY);
			}
		};
	}

	/**
	 * 查找需要的视图
	 */
	private void findViews() {
		// These values come from the application, so initScreenSize must have run first.
		mScreenWidth = mApplication.getScreenWidth();
		mScreenHeight = mApplication.getScreenHeight();
		mParentLayout = (FrameLayout) findViewById(R.id.main_frame_layout);
		mNavigationbarModleTitle = (TextView) findViewById(R.id.navigationbar_module_title);
		mBookmarkAnimationFrame = (RelativeLayout) findViewById(R.id.bookmark_shadow_container);
		mNavigationbar = (LinearLayout) findViewById(R.id.ivms_activity_navigationbar);
		mLeftMenuWidth = getResources().getDrawable(R.drawable.menu_preview)
				.getMinimumWidth();
		mChannelWidth = (int) getResources().getDimension(
				R.dimen.main_channel_width);
		// Initial window width assumes the channel list is shown, which matches the base playback
		// status built in onCreate.
		mNotFullScreenAllWindowWidth = mScreenWidth - mLeftMenuWidth
				- mChannelWidth;
		mMainIndex = (LinearLayout) findViewById(R.id.id_main_index);
		mChannelContainer = (LinearLayout) findViewById(R.id.id_live_channel_index);
		mPlayBackTimeEditContainer = (LinearLayout) findViewById(R.id.playback_time);
		mPTZContainer = (LinearLayout) findViewById(R.id.id_live_ptz);
		mToolbar = (LinearLayout) findViewById(R.id.id_live_toolbar_container);
		mProgressbar = (FrameLayout) findViewById(R.id.playback_progressbar);
		mLiveToolbarContainer = (RelativeLayout) findViewById(R.id.live_under_toolbar);
		mPlayBackToolbarScrllView = (RelativeLayout) findViewById(R.id.playback_under_toolbar);
		mPlayBackTimeContent = (ProgressContentImageView) findViewById(R.id.playback_progress_content);
		mFullScreenPlayBackTimeContent = (ProgressContentImageView) findViewById(R.id.playback_fullscreen_progress_content);
		mFullScreenToolbar = (RelativeLayout) findViewById(R.id.playback_fullscreen_toolbar_container);
		// Same id as mProgressbar; this is the same view, typed as the custom container.
		mPorgressContainerFrameLayout = (ProgressContainerFrameLayout) findViewById(R.id.playback_progressbar);
		mTimeBarHorizontalScrollView = (TimeBarHorizontalScrollView) findViewById(R.id.timebar_horizontalscrollview);
		mTimeScrollBarScrollListener = new NotFullScreenTimeScrollBarScrollClass();
		mTimeBarHorizontalScrollView
				.setTimeScrollBarScrollListener(mTimeScrollBarScrollListener);
		mFullTimeBarHorizontalScrollView = (TimeBarHorizontalScrollView) findViewById(R.id.timebar_fullscreen_horizontalscrollview);
		mFullTimeScrollBarScrollListener = new FullScreenTimeScrollBarScrollClass();
		mFullTimeBarHorizontalScrollView
				.setTimeScrollBarScrollListener(mFullTimeScrollBarScrollListener);
		
		mProgressContainerImageView = (ProgressContainerImageView) findViewById(R.id.progress_currenttime_show_imageview);
		mFullProgressContainerImageView = (ProgressContainerImageView) findViewById(R.id.timebar_fullscreen_currenttime_show_imageview);
		mFullScreenTimeBarContainerFrame = (FrameLayout) findViewById(R.id.playback_fullscreen_progressbar);
		LinearLayout.LayoutParams params = (
				LinearLayout.LayoutParams) mFullScreenTimeBarContainerFrame
				.getLayoutParams();
		// The full-screen container is the non-full width scaled by 4/6, with the fraction
		// truncated by the int cast; for example, 1000 becomes 666.
		params.width = (int) (mNotFullScreenAllWindowWidth * 1.0
				* FULL_TIMEBAR_HOUR_COUNT / NOT_FULL_TIMEBAR_HOUR_COUNT);
		mFullScreenTimeBarContainerFrame.setLayoutParams(params);
		mFullScreenTimeBarContainerFrame.requestLayout();
		//设置窗口时间条监听器
		mWindowControl.setPlayBackTimebarListener(mUpdateTimeBarListener);
		mWindowControl.getTimeBarControl().setOnUpdateTimeBarListener(mUpdateTimeBarListener);
		
		mStartTimeFrame = (LinearLayout) findViewById(R.id.playback_time_start_frame);
		mStartTimeTextView = (TextView) mStartTimeFrame
				.findViewById(R.id.playback_time_search_textview);
		mStartTimeTitleTextView = (TextView) mStartTimeFrame
				.findViewById(R.id.playback_time_title_textview);
		mStartTimeTitleTextView.setText(R.string.playback_start_searchtime);
		mStopTimeFrame = (LinearLayout) findViewById(R.id.playback_time_stop_frame);
		mStopTimeTextView = (TextView) mStopTimeFrame
				.findViewById(R.id.playback_time_search_textview);
		mStopTimeTitleTextView = (TextView) mStopTimeFrame
				.findViewById(R.id.playback_time_title_textview);
		mStopTimeTitleTextView.setText(R.string.playback_stop_searchtime);
		// Both frames share one listener, which tells them apart by view identity.
		mStartTimeFrame.setOnClickListener(mPlayBackTimeButtonClickListener);
		mStopTimeFrame.setOnClickListener(mPlayBackTimeButtonClickListener);
		mLiveFrameLayout = (FrameLayout) findViewById(R.id.id_main_index_live);
		mPlayBackFrameLayout = (FrameLayout) findViewById(R.id.id_main_index_playback);
		mSetFrameLayout = (FrameLayout) findViewById(R.id.id_main_index_set);
		mLiveFrameLayout.setOnClickListener(this);
		mPlayBackFrameLayout.setOnClickListener(this);
		mSetFrameLayout.setOnClickListener(this);
		mMainSettingParent = (LinearLayout) findViewById(R.id.id_main_setting);
		
		mChannelPlayPTZ = (LinearLayout) findViewById(R.id.id_channel_play_ptz);
		ViewGroup.LayoutParams params1 = mChannelPlayPTZ.getLayoutParams();
		params1.width = mScreenWidth - mLeftMenuWidth + mChannelWidth;
		// Height is the screen height minus whatever navigation bar height the application
		// currently holds; showtNavigationBar and hideNavigationBar repeat this calculation.
		params1.height = mScreenHeight - mApplication.getNavigationBarHeight();
		mChannelPlayPTZ.setLayoutParams(params1);
		// Selects the Live tab with isInit true, so saved live play is not restored here; onStart
		// handles that.
		setIndexBG(R.id.id_main_index_live, true);
		mPlayBackTimeContent.setTimeBarWidth(mNotFullScreenAllWindowWidth);
		// The full-screen content gets the same 4/6-scaled width plus 40 px.
		mFullScreenPlayBackTimeContent
				.setTimeBarWidth((int) (mNotFullScreenAllWindowWidth * 1.0
						* FULL_TIMEBAR_HOUR_COUNT
						/ NOT_FULL_TIMEBAR_HOUR_COUNT) + 40);
	}

	@Override
	public void onClick(View v) {
		if(v != null){
			if(v.getId() == R.id.id_main_index_live || v.getId() == R.id.id_main_index_playback || v.getId() == R.id.id_main_index_set){
				if(v.getId() == R.id.id_main_index_live && getCurrentFrame() == FinalInfo.FRAME_LIVE){
					return;
				}
				if(v.getId() == R.id.id_main_index_playback && getCurrentFrame() == FinalInfo.FRAME_PLAYBACK){
					return;
				}
				if(v.getId() == R.id.id_main_index_set && getCurrentFrame() == FinalInfo.FRAME_SETTING){
					return;
				}
				if(!FinalInfo.isLivePlayBackButtonEnable()){
					return;
				}
				setIndexBG(v.getId(),false);
			}
		}
	}

	/**
	 * Static, so other classes can change the current tab without holding an instance. setIndexBG
	 * is the only caller shown here.
	 */
	public static void setCurrentFrame(int frame){
		mCurrentFrame = frame;
	}
	
	public static int getCurrentFrame(){
		return mCurrentFrame;
	}
	
 
	public static void setLastFrame(int frame){
		mLastFrame = frame;
	}
	
	public static int getLastFrame(){
		return mLastFrame;
	}
	
	
	/**
	 * Switches tabs. It clears the selection of all three tab buttons, leaves tip mode, resets
	 * each tab's status stack through keepOne..., records the last and current frame, and shows
	 * that tab's containers. isInit true is used only during setup and skips restoring live play.
	 */
	public void setIndexBG(int indexId,boolean isInit) {
		hideSoftInputWindow();
		mLiveFrameLayout.setSelected(false);
		mPlayBackFrameLayout.setSelected(false);
		mSetFrameLayout.setSelected(false);
		switch (indexId) {
		case R.id.id_main_index_live: // 实况视频
			mWindowControl.popTipWindowScreen();
			mScreenStatusControl.keepOnePlayBackScreenStatus();
			OneScreenStatus livescreen = mScreenStatusControl.keepOneLiveViewScreenStatus();
			
			// The last frame is written before the current one changes; the playback and settings
			// branches read it to decide what to save or close.
			setLastFrame(getCurrentFrame());
			setCurrentFrame(FinalInfo.FRAME_LIVE);
			
			// 创建一次数据
			ChannelIndexControl.createChannelIndexData();
			AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
			mLiveFrameLayout.setSelected(true);
			mChannelPlayPTZ.setVisibility(View.VISIBLE);
			mMainSettingParent.setVisibility(View.INVISIBLE);
			// 工具栏设置
			mProgressbar.setVisibility(View.GONE);
			mPlayBackTimeEditContainer.setVisibility(View.GONE);
			mLiveToolbarContainer.setVisibility(View.VISIBLE);
			mPlayBackToolbarScrllView.setVisibility(View.GONE);
			if(livescreen.isShowChannelBar()){
				mChannelContainer.setVisibility(View.VISIBLE);
			}else{
				mChannelContainer.setVisibility(View.GONE);
			}
			
			// The windows are resized after the channel container visibility is set, so they fill
			// whatever space the list leaves.
			mWindowControl.reSizeAllWindow(FinalInfo.FRAME_LIVE,livescreen,1);
			mChannelPlayPTZ.requestLayout();
			if(livescreen.isShowPTZ()){
				showPTZ();
			}else{
				hidePTZ();
			}
			mNavigationbarModleTitle.setText(R.string.live_monitor);
			// On a user switch back to Live, this reopens the windows that were saved when Live
			// was left.
			if(!isInit){
				mWindowControl.revertLiveScreenPlay();
			}
			break;
		case R.id.id_main_index_playback: // 本地录像
			mWindowControl.popTipWindowScreen();
			mScreenStatusControl.keepOneLiveViewScreenStatus();
			OneScreenStatus playbackScreen = mScreenStatusControl.keepOnePlayBackScreenStatus();
			/* 如果是第一次打开playback时间设置默认时间 */
			if (isFirstTimeOpenPlayBackFrame()) {
				TimeBarShowInfo.setDefaultSearchCalendar();
				setIsFirstTimeOpenPlayBackFrame(false);
			}
			// 更新重新打开前的滚动时间
			for (WindowStruct window : mWindowControl.getWindowStructs()) {
				window.getTimeBarShowInfo().updateDefaultScrollCalendar();
			}
			setLastFrame(getCurrentFrame());
			setCurrentFrame(FinalInfo.FRAME_PLAYBACK);
			// 创建一次数据
			ChannelIndexControl.createChannelIndexData();
			AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
			/* 从live转过来的 */
			if (getLastFrame() == FinalInfo.FRAME_LIVE) {
				mWindowControl.saveLiveScreenStatus();
			}
			mWindowControl.closeAllLive();
			mChannelPlayPTZ.setVisibility(View.VISIBLE);
			// The channel list is forced on for every playback entry, so the visibility check
			// below always takes the VISIBLE branch.
			playbackScreen.setIsShowChannelBar(true);
			mPlayBackButtonsControl.upDateFoldFrameBG(true);
			if(playbackScreen.isShowChannelBar()){
				mChannelContainer.setVisibility(View.VISIBLE);
			}else{
				mChannelContainer.setVisibility(View.GONE);
			}
			mPlayBackFrameLayout.setSelected(true);
			// 工具栏设置
			mProgressbar.setVisibility(View.VISIBLE);
			mPlayBackTimeEditContainer.setVisibility(View.VISIBLE);
			mLiveToolbarContainer.setVisibility(View.GONE);
			mPlayBackToolbarScrllView.setVisibility(View.VISIBLE);

			mMainSettingParent.setVisibility(View.INVISIBLE);
			
			mWindowControl.reSizeAllWindow(FinalInfo.FRAME_PLAYBACK,playbackScreen,1);
			mChannelPlayPTZ.requestLayout();
			hidePTZ();
			// 更新时间搜索条
			if (playbackScreen.isShowChannelBar()) {
				mNotFullScreenAllWindowWidth = mScreenWidth - mLeftMenuWidth
						- mChannelWidth;
				TimeBarShowInfo.setTimeBarUnitWidth(
						mNotFullScreenAllWindowWidth,
						NOT_FULL_TIMEBAR_HOUR_COUNT);
			} else {
				mNotFullScreenAllWindowWidth = mScreenWidth - mLeftMenuWidth;
				TimeBarShowInfo.setTimeBarUnitWidth(
						mNotFullScreenAllWindowWidth,
						NOT_FULL_NO_CHANNEL_TIMEBAR_HOUR_COUNT);
			}
			setNotFullScreenTimeBarContentWidth();
			// The labels show the default search range, which the picker flow updates.
			mStartTimeTextView.setText(Utility
					.createTimeString(TimeBarShowInfo.getDefualtSearchTime()[0]));
			mStopTimeTextView.setText(Utility
					.createTimeString(TimeBarShowInfo.getDefualtSearchTime()[1]));

			mNavigationbarModleTitle.setText(R.string.playback);
			break;
		case R.id.id_main_index_set: // 配置
			mWindowControl.popTipWindowScreen();//弹出提示窗口
			setLastFrame(getCurrentFrame());
			setCurrentFrame(FinalInfo.FRAME_SETTING);
			// Leaving Live saves and closes live play; leaving Playback closes playback without
			// saving it.
			if (getLastFrame() == FinalInfo.FRAME_LIVE) {
				mWindowControl.saveLiveScreenStatus();
				mWindowControl.closeAllLive();
			} else if (getLastFrame() == FinalInfo.FRAME_PLAYBACK) {
				mWindowControl.closeAllPlayBack();
			}
			mChannelPlayPTZ.setVisibility(View.INVISIBLE);
			mPlayBackTimeEditContainer.setVisibility(View.GONE);
			mMainSettingParent.setVisibility(View.VISIBLE);
			mMainSettingParent.requestLayout();
			mSetFrameLayout.setSelected(true);
			// Reopens the last settings page. onSelected replaces the fragment only when the page
			// shown differs.
			onSelected(getSettingsIndex());
			// The favorite page exists only if it was ever opened, hence the null check.
			if(AppManager.getInstance().getMainActivity().getFavoriteFragment() != null){
				AppManager.getInstance().getMainActivity().getFavoriteFragment().notifyChannelAdapterDataChanged();
			}
			mNavigationbarModleTitle.setText(R.string.configure);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "keyCode: " + keyCode);
		/* 退出 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getInstance().getHandler().post(new Runnable() {

				@Override
				public void run() {
					mAlertDialog.show();
				}
			});

		} else {
			/* 最小化程序 */
			if (keyCode == KeyEvent.KEYCODE_HOME) {
				if (getCurrentFrame() == FinalInfo.FRAME_LIVE) {
					mWindowControl.closeAllLive();
				} else if (getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
					mWindowControl.closeAllPlayBack();
				}
			}
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}
	
	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
	}
	
	@Override
	public void onDetachedFromWindow(){
		Log.i(TAG,"onDetackedFromWindow ");
		super.onDetachedFromWindow();
	}

	/**
	 * Builds the exit confirmation dialog. Confirming saves and persists the live state and closes
	 * playback. Then, in the background, it closes the database, waits for windows to stop, and
	 * cleans up the device SDK, and finally finishes the activity and kills the process.
	 */
	private void createExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.hint);
		builder.setMessage(R.string.logout_app);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mWindowControl.popTipWindowScreen();
				// 保存Live播放状态
				if (getCurrentFrame() == FinalInfo.FRAME_LIVE) {
					mWindowControl.saveLiveScreenStatus();
				}
				// Persists whatever was last saved into getSaveLiveInfo; LoginAsyncTask reads this
				// back on the next start.
				AppManager.getInstance().getMainActivity().getSaveLivePlayManager().saveLivePlayInfo(mWindowControl.getSaveLiveInfo());
				if (getCurrentFrame() == FinalInfo.FRAME_LIVE) {
					mWindowControl.closeAllLive();
				} else if (getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
					mWindowControl.closeAllPlayBack();
				}
				
				AsyncTask task = new AsyncTask() {
					
					@Override
					protected Object doInBackground(Object... params) {
						// Any exception in this block skips the remaining steps without a log; the
						// task still returns and onPostExecute still finishes and kills the
						// process.
						try {
							// 关闭数据库
							AppManager.getInstance().getDbEngine().closeDb();
							int maxCount = 20;
							int runCount = 0;
							boolean isAnyPlaying = true;
							// isAnyPlaying is true while some window is still
							// playing. The loop waits 500 ms per pass for at most 20 passes, so
							// about 10 s, then proceeds anyway.
							while (isAnyPlaying
									&& runCount < maxCount) {
								runCount++;
								isAnyPlaying = false;
								for (WindowStruct window : mWindowControl
										.getWindowStructs()) {
									boolean isRealPlay = window.getRealPlay()
											.isPlaying();
									boolean isPlayBack = window.getPlayBack()
											.isPlaying();
									if (isRealPlay || isPlayBack) {
										isAnyPlaying = true;
										break;
									}
								}
								if (isAnyPlaying) {
									Thread.sleep(500);
								} else {
									isAnyPlaying = false;
								}
							}
							// 停止SDK通讯
							AppManager.getInstance().getNetSDKInstance().NET_DVR_Cleanup();
						} catch (Exception e) {
						}
						return null;
					}
					
					@Override
				    protected void onPostExecute(Object result) {
						// finish runs first, which through the override also stops the time bar
						// thread; the process is then killed from a new thread.
						finish();
						Thread KillPID_Thread = new Thread(null,
								new Runnable() {
									@Override
									public void run() {
										android.os.Process
												.killProcess(android.os.Process
														.myPid());
									}
								});
						if (KillPID_Thread != null) {
							KillPID_Thread.start();
						}
					}
			    };
			    
			    task.execute(null, null, null);
			}
		});
		// Cancel adds nothing beyond the dialog's own dismissal.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		mAlertDialog = builder.create();
	}
	
	/**
	 * Builds the update prompt. Both buttons write update=false to preferences, so the prompt
	 * stays hidden while the newer version remains. UpdateAsyncTask sets the flag back to true
	 * once no newer version is found.
	 */
	private void createUpdateAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.hint);
		builder.setMessage(R.string.application_update);
		builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences preference  = getSharedPreferences("ivms_preference", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				editor.putBoolean("update",false);
				editor.commit();
				
				// Opens the store page after the preference is saved, so the flag is stored even
				// if the user returns without updating.
				gotoAndroidMarket();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences preference  = getSharedPreferences("ivms_preference", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				editor.putBoolean("update",false);
				editor.commit();
			}
		});
		mUpdateAlertDialog = builder.create();
	}

	@Override
	public void onSelected(int newIndexId) {
		Fragment fragment = mFragmentManager.findFragmentById(R.id.id_seting_content);
		// Fragments in this container must carry an arguments bundle, since getArguments is read
		// without a null check.
		if (fragment == null || fragment.getArguments().getInt(FinalInfo.FRAGMENT_TAG_KEY) != newIndexId) {
			setSettingsIndex(newIndexId);
			BaseFragment newFragment = null;
			switch (newIndexId) {
			case 0:
				newFragment = SettingsDeviceFragment.newInstance();
				break;
			case 1:
				newFragment = SettingsFavoriteFragment.newInstance();
				// Kept so favorite changes elsewhere can refresh this page through
				// getFavoriteFragment.
				mFavoriteFragment = (SettingsFavoriteFragment)newFragment;
				break;
			case 2:
				newFragment = SettingsLocalFragment.newInstance();
				break;
			case 3:
				newFragment = SettingsHelpFragment.newInstance();
				break;
			default:
				setSettingsIndex(0);
				newFragment = SettingsDeviceFragment.newInstance();
				break;
			}
			// Each page gets a back-reference to this activity before the transaction commits.
			newFragment.setMainActivity(this);
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			transaction.replace(R.id.id_seting_content, newFragment);
			transaction.commit();
		}
	}
	
	/**
	 * Takes a snapshot of every window paired with its current serial. Screen statuses store this
	 * snapshot so that revertScreenWindowInfo can later put each window back at that serial.
	 */
	private Vector<OneScreenOneWindowStatusItem> getScreenWindowInfo(){
		Vector<OneScreenOneWindowStatusItem> windowVector = new Vector<OneScreenOneWindowStatusItem>();
		for (WindowStruct struct : mWindowControl.getWindowStructs()) {
			OneScreenOneWindowStatusItem item = new OneScreenOneWindowStatusItem(struct,struct.getWindowSerial());
			windowVector.add(item);
		}
		return windowVector;
	}
	
	/**
	 * Matches saved items to live windows by object identity and moves each match back to its
	 * saved serial, passing the status's window count to changeWindowSerial. Items with no
	 * matching window are skipped.
	 */
	private void revertScreenWindowInfo(OneScreenStatus screen){
		for (int i = 0; i < screen.getOneScreenWindowsStatus().size(); i++) {
			OneScreenOneWindowStatusItem item = screen.getOneScreenWindowsStatus().get(i);
			for (WindowStruct windowStruct : mWindowControl.getWindowStructs()) {
				if(windowStruct == item.getWindowStruct()){
					windowStruct.changeWindowSerial(item.getSerial(),screen.getWindowCount());
				}
			}
		}
	}
	
	/**
	 * Leaves full screen when the current tab is full-screen (tab bar hidden), not in tip mode,
	 * and has no window playing. For example, with 4 live windows all stopped and the tab bar
	 * hidden, this calls clickScreenButton, which restores the normal layout.
	 */
	public void noWindowPlayGoToNotFull(){
		if(getCurrentFrame() == FinalInfo.FRAME_LIVE){
			boolean isHaveWindowPlay = false;
			for (WindowStruct window : mWindowControl.getWindowStructs()) {
				if(window.getRealPlay().isPlaying()){
					isHaveWindowPlay = true;
					break;
				}
			}
			OneScreenStatus status = mScreenStatusControl.getLiveViewTopScreenStatus();
			if(!isHaveWindowPlay && !status.isShowTabBar() && !status.isTipWindow()){
				clickScreenButton();
			}
		}else if(getCurrentFrame() == FinalInfo.FRAME_PLAYBACK){
			boolean isHaveWindowPlay = false;
			for (WindowStruct window : mWindowControl.getWindowStructs()) {
				if(window.getPlayBack().isPlaying()){
					isHaveWindowPlay = true;
					break;
				}
			}
			OneScreenStatus status = mScreenStatusControl.getPlayBackTopScreen();
			if(!isHaveWindowPlay && !status.isShowTabBar() && !status.isTipWindow()){
				clickScreenButton();
			}
		}
	}
	
	/**
	 * Toggles full screen for the current tab. Going back from full screen in tip mode pops
	 * statuses until one with saved window info is found, restores those serials, and reuses that
	 * status's window count. Otherwise the base status takes the current count. Going into full
	 * screen saves the window snapshot on the base status and pushes a status with every bar
	 * hidden. Finally the layout and the window sizes follow the chosen status.
	 */
	public void clickScreenButton(){
		OneScreenStatus actionStatus = null;
		int topWindowCount = 0;
		if(getCurrentFrame() == FinalInfo.FRAME_LIVE){
			OneScreenStatus status = mScreenStatusControl.getLiveViewTopScreenStatus();
			//全屏状态
			if(!status.isShowTabBar()){
				if(status.isTipWindow()){
					// -1 is the count left when no popped status carries saved window info.
					topWindowCount = -1;
					while (mScreenStatusControl.getLiveScreenStatusVector().size() > 1) {
						OneScreenStatus screen = mScreenStatusControl.popOneLiveViewScreenStatus();
						if(screen.getOneScreenWindowsStatus().size() > 0){
							revertScreenWindowInfo(screen);
							topWindowCount = screen.getWindowCount();
							break;
						}
					}
					actionStatus = mScreenStatusControl.keepOneLiveViewScreenStatus();
					actionStatus.setWindowCount(topWindowCount);
				}else{
					actionStatus = mScreenStatusControl.keepOneLiveViewScreenStatus();
					actionStatus.setWindowCount(mWindowControl.getWindowCount());
				}
			}else{
				OneScreenStatus topScreen = null;
				if(status.isTipWindow()){
					topScreen = mScreenStatusControl.keepOneLiveViewScreenStatus();
					revertScreenWindowInfo(topScreen);
				}else{
					topScreen = mScreenStatusControl.keepOneLiveViewScreenStatus();
					// Window serials and count are stored on the base status before going
					// full-screen.
					topScreen.setOneScreenWindowsStatus(getScreenWindowInfo());
					topScreen.setWindowCount(mWindowControl.getWindowCount());
				}
				OneScreenStatus newStatus = new OneScreenStatus();
				newStatus.setIsShowTabBar(false);
				newStatus.setIsShowChannelBar(false);
				newStatus.setIsShowPTZ(false);
				newStatus.setIsTipWindow(false);
				// From tip mode, full screen keeps the count stored on the base status; otherwise
				// it uses the current window count.
				if(status.isTipWindow()){
					newStatus.setWindowCount(topScreen.getWindowCount());
				}else{
					newStatus.setWindowCount(mWindowControl.getWindowCount());
				}
				mScreenStatusControl.addOneLiveViewScreenStatus(newStatus);
				actionStatus = newStatus;
			}
		}else if(getCurrentFrame() == FinalInfo.FRAME_PLAYBACK){
			OneScreenStatus status = mScreenStatusControl.getPlayBackTopScreen();
			if(!status.isShowTabBar()){
				if(status.isTipWindow()){
					topWindowCount = -1;
					//如果有其他页面没有提示窗口
					while (mScreenStatusControl.getPlayBackScreenVector().size() > 1) {
						OneScreenStatus screen = mScreenStatusControl.popOnePlayBackScreenStatus();
						if(screen.getOneScreenWindowsStatus().size() > 0){
							revertScreenWindowInfo(screen);
							topWindowCount = screen.getWindowCount();
							break;
						}
					}
					actionStatus = mScreenStatusControl.keepOnePlayBackScreenStatus();
					actionStatus.setWindowCount(topWindowCount);
				}else{
					actionStatus = mScreenStatusControl.keepOnePlayBackScreenStatus();
					actionStatus.setWindowCount(mWindowControl.getWindowCount());
				}
			}else{
				OneScreenStatus topScreen = null;
				if(status.isTipWindow()){
					topScreen = mScreenStatusControl.keepOnePlayBackScreenStatus();
					revertScreenWindowInfo(topScreen);
				}else{
					topScreen = mScreenStatusControl.keepOnePlayBackScreenStatus();
					topScreen.setOneScreenWindowsStatus(getScreenWindowInfo());
					topScreen.setWindowCount(mWindowControl.getWindowCount());
				}
				OneScreenStatus newStatus = new OneScreenStatus();
				newStatus.setIsShowTabBar(false);
				newStatus.setIsShowChannelBar(false);
				newStatus.setIsShowPTZ(false);
				newStatus.setIsTipWindow(false);
				if(status.isTipWindow()){
					newStatus.setWindowCount(topScreen.getWindowCount());
				}else{
					newStatus.setWindowCount(mWindowControl.getWindowCount());
				}
				mScreenStatusControl.addOnePlayBackScreenStatus(newStatus);
				actionStatus = newStatus;
			}
		}
		// Components are laid out first so that the resize fills the space they leave.
		reLayoutMainComponent(getCurrentFrame(), actionStatus);
		mWindowControl.reSizeAllWindow(getCurrentFrame(), actionStatus,actionStatus.getWindowCount());
	}
	
	/**
	 * Toggles single-window ("tip") mode for the given window. Entering saves all serials and the
	 * count on the top status and pushes a copy with the tip flag and a count of 1. It then moves
	 * the window at serial 0 to 15 out of 16, puts the chosen window at serial 0, and lays out one
	 * window. Leaving pops the top status and passes what the pop returns to
	 * revertScreenWindowInfo and the resize.
	 */
	public void tipWindow(WindowStruct struct){
		if(getCurrentFrame() == FinalInfo.FRAME_LIVE){
			OneScreenStatus screen = mScreenStatusControl.getLiveViewTopScreenStatus();
			if(!screen.isTipWindow()){
				screen.setOneScreenWindowsStatus(getScreenWindowInfo());
				screen.setWindowCount(mWindowControl.getWindowCount());
				OneScreenStatus newStatus = new OneScreenStatus();
				newStatus.setIsShowTabBar(screen.isShowTabBar());
				newStatus.setIsShowChannelBar(screen.isShowChannelBar());
				newStatus.setIsShowPTZ(screen.isShowPTZ());
				newStatus.setIsTipWindow(true);
				newStatus.setWindowCount(1);
				mScreenStatusControl.addOneLiveViewScreenStatus(newStatus);
				//重排序
				for (WindowStruct tempstruct : mWindowControl.getWindowStructs()) {
					// Frees slot 0: only the first window found at serial 0 moves to 15. For
					// example, if the chosen window sits at serial 5, the window at 0 goes to 15
					// and the chosen one goes to 0.
					if(tempstruct.getWindowSerial() == 0){
						tempstruct.changeWindowSerial(15, 16);
						break;
					}
				}
				struct.changeWindowSerial(0, 1);
				reLayoutMainComponent(getCurrentFrame(), newStatus);
				mWindowControl.reSizeAllWindow(getCurrentFrame(), newStatus,1);
			}else{
				OneScreenStatus topScreen = mScreenStatusControl.popOneLiveViewScreenStatus();
				revertScreenWindowInfo(topScreen);
				reLayoutMainComponent(getCurrentFrame(), topScreen);
				mWindowControl.reSizeAllWindow(getCurrentFrame(), topScreen,topScreen.getWindowCount());
			}
		}else if(getCurrentFrame() == FinalInfo.FRAME_PLAYBACK){
			OneScreenStatus screen = mScreenStatusControl.getPlayBackTopScreen();
			if(!screen.isTipWindow()){
				screen.setOneScreenWindowsStatus(getScreenWindowInfo());
				screen.setWindowCount(mWindowControl.getWindowCount());
				OneScreenStatus newStatus = new OneScreenStatus();
				newStatus.setIsShowTabBar(screen.isShowTabBar());
				newStatus.setIsShowChannelBar(screen.isShowChannelBar());
				newStatus.setIsShowPTZ(screen.isShowPTZ());
				newStatus.setIsTipWindow(true);
				newStatus.setWindowCount(1);
				mScreenStatusControl.addOnePlayBackScreenStatus(newStatus);
				//重排序
				for (WindowStruct tempstruct : mWindowControl.getWindowStructs()) {
					if(tempstruct.getWindowSerial() == 0){
						tempstruct.changeWindowSerial(15, 16);
						break;
					}
				}
				struct.changeWindowSerial(0, 1);
				reLayoutMainComponent(getCurrentFrame(), newStatus);
				mWindowControl.reSizeAllWindow(getCurrentFrame(), newStatus,1);
			}else{
				OneScreenStatus topScreen = mScreenStatusControl.popOnePlayBackScreenStatus();
				revertScreenWindowInfo(topScreen);
				reLayoutMainComponent(getCurrentFrame(), topScreen);
				mWindowControl.reSizeAllWindow(getCurrentFrame(), topScreen,topScreen.getWindowCount());
			}
		}
	}

	/**
	 * Puts the stored navigation bar height back into the application and shrinks the play area by
	 * that height. For example, 775 - 48 = 727 px. hideNavigationBar stores 0 instead, so the area
	 * gets the full 775.
	 */
	public void showtNavigationBar() {
		if (mNavigationbar != null) {
			mApplication.setNavigationBarHeight(mNavigationbarHeight);
			mNavigationbar.setVisibility(View.VISIBLE);
		}
		ViewGroup.LayoutParams params = mChannelPlayPTZ.getLayoutParams();
		params.height = mScreenHeight - mApplication.getNavigationBarHeight();
		mChannelPlayPTZ.setLayoutParams(params);
	}
	
	public int getNavigationBarHeight(){
		return mNavigationbarHeight;
	}

	public void hideNavigationBar() {
		if (mNavigationbar != null) {
			mApplication.setNavigationBarHeight(0);
			mNavigationbar.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams params = mChannelPlayPTZ.getLayoutParams();
		params.height = mScreenHeight - mApplication.getNavigationBarHeight();
		mChannelPlayPTZ.setLayoutParams(params);
	}

	/**
	 * Shows or hides the live disc and the full-screen PTZ together; they are used only in
	 * full-screen live view.
	 */
	public void setLiveDiscVisible(boolean isVisible) {
		mIsLiveDiscVisible = isVisible;
		if (isVisible) {
			mPTZFullScreenControl.show();
			mLiveViewDiscControl.show();
		} else {
			mPTZFullScreenControl.hide();
			mLiveViewDiscControl.hide();
		}
	}

	public boolean isLiveDiscVisible() {
		return mIsLiveDiscVisible;
	}

	/**
	 * Shows or hides the full-screen playback toolbar and records the state for
	 * isPlayBackFullToolbarVisible.
	 */
	public void setPlayBackFullToolbarVisible(boolean isVisible) {
		mIsPlayBackVisible = isVisible;
		if (isVisible) {
			mFullScreenToolbar.setVisibility(View.VISIBLE);
		} else {
			mFullScreenToolbar.setVisibility(View.GONE);
		}
	}

	public boolean isPlayBackFullToolbarVisible() {
		return mIsPlayBackVisible;
	}

	/**
	 * 重排布主组件
	 * 
	 * @param frame
	 */
	private void reLayoutMainComponent(int frame, OneScreenStatus screenStatus) {
		// Turns a status into view visibility. For Live, a shown tab bar brings back the
		// navigation bar, the channel list and PTZ panel per their flags, and the toolbar; hiding
		// it hides all of these and shows the disc. Playback works the same way but also
		// recomputes the time bar unit width and switches to the full-screen toolbar. Any other
		// frame is ignored.
		if (frame == FinalInfo.FRAME_LIVE) { // live
			if (screenStatus.isShowTabBar()) {
				// 显示界面组件
				showtNavigationBar();
				setLiveDiscVisible(false);
				if (screenStatus.isShowChannelBar()) {
					mChannelContainer.setVisibility(View.VISIBLE);
				} else {
					mChannelContainer.setVisibility(View.GONE);
				}
				if (screenStatus.isShowPTZ()) {
					mLiveButtonsControl.setPTZStatus(true);
					mPTZContainer.setVisibility(View.VISIBLE);
				} else {
					mLiveButtonsControl.setPTZStatus(false);
					mPTZContainer.setVisibility(View.GONE);
				}
				mToolbar.setVisibility(View.VISIBLE);
				mMainIndex.setVisibility(View.VISIBLE);
			} else {
				// 不显示界面组件
				hideNavigationBar();
				mChannelContainer.setVisibility(View.GONE);
				mPTZContainer.setVisibility(View.GONE);
				mToolbar.setVisibility(View.GONE);
				mMainIndex.setVisibility(View.GONE);
				setLiveDiscVisible(true);
			}
		} else if (frame == FinalInfo.FRAME_PLAYBACK) { // playback
			// 工具栏设置
			if (screenStatus.isShowTabBar()) {
				// 显示界面组件
				showtNavigationBar();
				if (screenStatus.isShowChannelBar()) {
					mChannelContainer.setVisibility(View.VISIBLE);
					mNotFullScreenAllWindowWidth = mScreenWidth - mLeftMenuWidth
							- mChannelWidth;
					TimeBarShowInfo.setTimeBarUnitWidth(
							mNotFullScreenAllWindowWidth,
							NOT_FULL_TIMEBAR_HOUR_COUNT);
				} else {
					mChannelContainer.setVisibility(View.GONE);
					mNotFullScreenAllWindowWidth = mScreenWidth - mLeftMenuWidth;
					TimeBarShowInfo.setTimeBarUnitWidth(
							mNotFullScreenAllWindowWidth,
							NOT_FULL_NO_CHANNEL_TIMEBAR_HOUR_COUNT);
				}
				mPTZContainer.setVisibility(View.GONE);
				mMainIndex.setVisibility(View.VISIBLE);
				mToolbar.setVisibility(View.VISIBLE);
				mProgressbar.setVisibility(View.VISIBLE);
				setPlayBackFullToolbarVisible(false);
			} else {
				// 不显示界面组件
				hideNavigationBar();
				// The full-screen unit width always starts from the width beside the channel list,
				// scaled by 4/6 over 4 hours. For example, 1000 gives 666 px for 4 hours.
				mNotFullScreenAllWindowWidth = mScreenWidth - mLeftMenuWidth
						- mChannelWidth;
				TimeBarShowInfo
						.setTimeBarUnitWidth(
								(int) (mNotFullScreenAllWindowWidth * 1.0
										* FULL_TIMEBAR_HOUR_COUNT / NOT_FULL_TIMEBAR_HOUR_COUNT),
								FULL_TIMEBAR_HOUR_COUNT);
				setFullScreenTimeBarContentWidth();
				mChannelContainer.setVisibility(View.GONE);
				mMainIndex.setVisibility(View.GONE);
				mToolbar.setVisibility(View.GONE);
				mProgressbar.setVisibility(View.GONE);
				setPlayBackFullToolbarVisible(true);
			}
		}
	}

	/**
	 * Re-lays out the current tab from its top status, resizes the windows, and turns the live
	 * toolbar's PTZ state on. Whether the panel actually shows depends on the status's isShowPTZ
	 * flag, which callers set beforehand.
	 */
	public void showPTZ() {
		if(getCurrentFrame() == FinalInfo.FRAME_LIVE){
			reLayoutMainComponent(getCurrentFrame(),mScreenStatusControl.getLiveViewTopScreenStatus());
		}else{
			reLayoutMainComponent(getCurrentFrame(),mScreenStatusControl.getPlayBackTopScreen());
		}
		mWindowControl.reSizeAllWindow(getCurrentFrame(),mScreenStatusControl.getLiveViewTopScreenStatus());
		mLiveButtonsControl.setPTZStatus(true);
		
	}

	/**
	 * Re-lays out and resizes from the current tab's top status; only on Live does it also turn
	 * the toolbar's PTZ state off.
	 */
	public void hidePTZ() {
		if(getCurrentFrame() == FinalInfo.FRAME_LIVE){
			reLayoutMainComponent(getCurrentFrame(),mScreenStatusControl.getLiveViewTopScreenStatus());
			mWindowControl.reSizeAllWindow(getCurrentFrame(),mScreenStatusControl.getLiveViewTopScreenStatus());
			mLiveButtonsControl.setPTZStatus(false);
		}else{
			reLayoutMainComponent(getCurrentFrame(),mScreenStatusControl.getPlayBackTopScreen());
			mWindowControl.reSizeAllWindow(getCurrentFrame(),mScreenStatusControl.getPlayBackTopScreen());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are ignored. The picker result re-reads the default search times
		// into the labels. The favorite result goes to doFavorite. The quality branch is chosen by
		// resultCode equal to QUALITY_ACTIVITY.
		if (data != null) {
			if (requestCode == FinalInfo.PICKER_ACTIVITY) {
				finishActivity(FinalInfo.PICKER_ACTIVITY);
				mStartTimeTextView.setText(Utility
						.createTimeString(TimeBarShowInfo.getDefualtSearchTime()[0]));
				mStopTimeTextView.setText(Utility
						.createTimeString(TimeBarShowInfo.getDefualtSearchTime()[1]));
			}else if(requestCode == FinalInfo.FAVORITE_ACTIVITY){
				int type = data.getIntExtra(FinalInfo.IS_FAVORITE_SAVED_INTENT_KEY, -1);
				String myViewName = data.getStringExtra(FinalInfo.MY_VIEW_NAME);
				doFavorite(type,myViewName);
			}else if(resultCode == FinalInfo.QUALITY_ACTIVITY){
				int type = data.getIntExtra(QualityActivity.BROADCAST_QUALITY_TYPE, -1);
				changeQuality(type);
			}
		}
	}
	
	/**
	 * A type of -1 (the extra is missing) is ignored. Type 0 bookmarks the selected window's
	 * channel and type 1 saves every playing window as a named view. Both leave tip mode, show the
	 * channel list, open the right list group, and post the fly-in animation so that it runs after
	 * the list has laid out.
	 */
	private void doFavorite(int type,String myViewName){
		if (type != -1) {
			revertNotTipWindow();
			showChannelBar(true);
			if (type == 0) {
				//获得被收藏通道的当前选中的偏移量
				int childPosition = 0;
				for (int i = 0; i < AppManager.getInstance().getMyFavorite().get(0).getChannelList().size(); i++) {
					if(AppManager.getInstance().getMyFavorite().get(0).getChannelList().get(i) == mWindowControl.getSelectedWindow().getCurrentChannelInfo()){
						childPosition = i;
						break;
					}
				}
				
				finishActivity(FinalInfo.FAVORITE_ACTIVITY);
				mBookmarkAnimationFrame.setVisibility(View.VISIBLE);
				mBookmarkAnimationFrame.removeAllViews();
				// 收藏回调，动画显示
				if (AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector().size() > 0) {
					mChannelIndexControl.getChannelExpandableListview().collapseGroup(0);
					mChannelIndexControl.getChannelExpandableListview().expandGroup(1);
					mChannelIndexControl.getChannelExpandableListview().setSelectedChild(1, childPosition, true);
				} else {
					mChannelIndexControl.getChannelExpandableListview().expandGroup(0);
					mChannelIndexControl.getChannelExpandableListview().setSelectedChild(0, childPosition, true);
				}
				// Posted so that the expanded list's child views are laid out before their
				// positions are read.
				AppManager.getInstance().getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						View myChannelView = mWindowControl.getSelectedWindow().getCurrentChannelInfo().getFavoriteBindItemView();
						// An offset of 0 makes the shadow start exactly the size of the window.
						int offSetSpace = 0;
						int navigationbarHeight = getResources().getDrawable(R.drawable.liveview_top_bar).getIntrinsicHeight();
						if (myChannelView != null) {
							int[] myChannelPosition = new int[2];
							myChannelView.getLocationInWindow(myChannelPosition);
							// 我的通道移动到终点的X坐标
							int endPositionX = (int) (myChannelPosition[0] + getResources()
									.getDimension(R.dimen.main_channel_width) / 2)
									+ FAVORITE_LEFT_SPACE;
							// 我的通道移动到终点的Y坐标
							int endPositionY = (int) (myChannelPosition[1] + getResources()
									.getDimension(R.dimen.main_channel_item_height) / 2);
							
							WindowStruct window = mWindowControl.getSelectedWindow();
							favoriteAnimationAction(myChannelView.getMeasuredWidth(),
									myChannelView.getMeasuredHeight(),
									window.getCustomRelativeLayout(),
									endPositionX, endPositionY, offSetSpace,navigationbarHeight);
						} else {
							Log.i(TAG, "myChannelView == null");
						}
					}
				});
				
			} else if (type == 1) { // 收藏MyView
				// Unnamed views are not saved.
				if (myViewName == null || myViewName.equals("")) { // 未命名收藏
					return;
				}
				BookMarkInfo bookMarkInfo = new BookMarkInfo();
				bookMarkInfo.setName(myViewName);
				bookMarkInfo.getBookMarkItemVector().clear();
				// Only windows playing live are saved. Each item records channel, device, stream
				// type and window serial; a playing window without channel info is saved with just
				// its name and serial.
				for (WindowStruct struct : mWindowControl.getWindowStructs()) {
					if (struct.getRealPlay().isPlaying()) {
						BookMarkItemInfo item = new BookMarkItemInfo();
						item.setBookMarkName(bookMarkInfo.getName());
						if(struct.getCurrentChannelInfo() != null){
							item.setChannelNo(struct.getCurrentChannelInfo().getChannelNo());
							item.setDeviceID(struct.getCurrentChannelInfo().getDeviceID());
							item.setSteamType(struct.getCurrentChannelInfo().getCodeType());
						}
						item.setWindowSerail(struct.getWindowSerial());
						bookMarkInfo.addBookMarkItem(item);
					}
				}

				// After adding, the channel list data is rebuilt and both the favorite page and
				// the channel list are refreshed, so the new view is visible.
				mBookmarkManager.addBookmark(bookMarkInfo);
				// 重建通道列表数据
				ChannelIndexControl.createChannelIndexData();
				// 更新收藏夹
				if(AppManager.getInstance().getMainActivity().getFavoriteFragment() != null){
					AppManager.getInstance().getMainActivity().getFavoriteFragment().notifyBookmarkAdatperDataChanged();
				}
				AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();

				finishActivity(FinalInfo.FAVORITE_ACTIVITY);

				mBookmarkAnimationFrame.setVisibility(View.VISIBLE);
				mBookmarkAnimationFrame.removeAllViews();

				// 收藏回调，动画显示
				if (AppManager.getInstance().getMyFavorite().get(0).getChannelList().size() > 0){
					mChannelIndexControl.getChannelExpandableListview().collapseGroup(1);
				}
				mChannelIndexControl.getChannelExpandableListview().expandGroup(0);
				mChannelIndexControl.getChannelExpandableListview().setSelectedGroup(0);
				mChannelIndexControl.getChannelExpandableListview().requestLayout();
				mChannelIndexControl.getChannelExpandableListview().invalidate();
				AppManager.getInstance().getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						int offSetSpace = 0;
						int navigationbarHeight = getResources().getDrawable(R.drawable.liveview_top_bar).getIntrinsicHeight();
						try{
							// Uses the first entry of the first bookmark group as the animation
							// target; an empty vector throws the ArrayIndexOutOfBoundsException
							// caught below.
							View bookmarkView = AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector().get(0).getFavoriteView();
							if (bookmarkView != null) {
								int[] bookmarkViewPosition = new int[2];
								bookmarkView.getLocationInWindow(bookmarkViewPosition);
								// 我的MyVIEW移动到终点的X坐标
								int endPositionX = (int) (bookmarkViewPosition[0] + getResources()
										.getDimension(R.dimen.main_channel_width) / 2)
										+ FAVORITE_LEFT_SPACE;
								// 我的MyView移动到终点的Y坐标
								int endPositionY = (int) (bookmarkViewPosition[1] + getResources()
										.getDimension(R.dimen.main_channel_item_height) / 2);
								// 动画显示
								favoriteAnimationAction(bookmarkView.getMeasuredWidth(),
										bookmarkView.getMeasuredHeight(),
										mWindowControl.getAllWindowContainer(),
										endPositionX, endPositionY, offSetSpace,navigationbarHeight);
							}
						}catch(ArrayIndexOutOfBoundsException exception){
							Log.i(TAG,exception.toString());
						}
					}
				});
			}
		}
	}
	
	/**
	 * Leaves tip mode on the live stack only, restoring the serials and window count from the
	 * popped status.
	 */
	private void revertNotTipWindow(){
		OneScreenStatus status = mScreenStatusControl.getLiveViewTopScreenStatus();
		if(status.isTipWindow()){
			OneScreenStatus topScreen = mScreenStatusControl.popOneLiveViewScreenStatus();
			revertScreenWindowInfo(topScreen);
			mWindowControl.reSizeAllWindow(getCurrentFrame(), topScreen,topScreen.getWindowCount());
		}
	}
	
	/**
	 * 转码
	 * @param type
	 */
	public void changeQuality(int type){
		ChannelInfo channel = mWindowControl.getSelectedWindow().getCurrentChannelInfo();
		if(channel != null && channel.getQualityType() != type){
			channel.setTryQualityType(type);
			switch (type) {
			case FinalInfo.QUALITY_TYPE_CLEAR:
				if(channel.getCodeType() != FinalInfo.MAINSTREAM){
					configStream(true,channel);
				}else{
					configStream(false,channel);
				}
				break;
			case FinalInfo.QUALITY_TYPE_BALANCE:
			case FinalInfo.QUALITY_TYPE_FLUENT:
				if(channel.getCodeType() == FinalInfo.MAINSTREAM){
					if(channel.getChannelCodeAbilityInfo().isSupportSubStream()){
						configStream(true,channel);
					}else{
						configStream(false,channel);
					}
				}else{
					configStream(false,channel);
				}
				break;
			default:
				break;
			}
		}else{
			Log.i(TAG,"do not need do action");
		}
	}
	
	/**
	 * Runs RealPlay.codeConfigFun off the UI thread, then applies the result on the UI thread only
	 * if the window still shows the same channel object.
	 */
	private class ConfigTask extends AsyncTask{

		private ChannelInfo mChannel;
		private WindowStruct mWindow;
		private boolean mNeedReStart;
		
		public ConfigTask(ChannelInfo channel,WindowStruct window,boolean needReStart){
			mChannel = channel;
			mWindow = window;
			mNeedReStart = needReStart;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return RealPlay.codeConfigFun(mChannel, false);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			boolean isSuccess = (Boolean) result;
			//该窗口当前通道仍是配置的通道
			if(mWindow.getCurrentChannelInfo() != null && mWindow.getCurrentChannelInfo() == mChannel){
				if(isSuccess){
					mChannel.setStreamConfigFail(false);
					// On success with a restart, playback reopens with the CODE_COMPRESS open
					// type; without a restart, only the label's quality text changes.
					if(mNeedReStart){
						mChannel.setRealPlayOpenType(ChannelInfo.REALPLAY_OPEN_TYPE_ENUM.CODE_COMPRESS);
						mWindowControl.getPlayControl().startRealPlay(mWindow,mChannel);
					}else{
						mWindow.getNetChannelTextView().setText(updateQualityText(mChannel));
					}
				}else{
					mChannel.setStreamConfigFail(true);
					mWindow.getNetChannelTextView().setText(updateWindowTextStreamConfigFail(mChannel));
					// The failure time is stored alongside the flag and label so that other code
					// can time the failure state.
					mChannel.setStreamConfigFailStartTime(System.currentTimeMillis());
				}
				AppManager.getInstance().getMainActivity().updateLiveViewDiscControlQuality();
				// QualityActivity is told about the change only for the currently selected window.
				if(mWindow.getWindowSerial() == mWindowControl.getSelectedWindow().getWindowSerial()){
					Intent intent = new Intent(QualityActivity.BROADCAST_QUALITY_CHANGE);
					intent.putExtra(QualityActivity.BROADCAST_WINDOW_SERIAL, mWindow.getWindowSerial());
					intent.putExtra(QualityActivity.BROADCAST_QUALITY_TYPE, mChannel.getQualityType());
					AppManager.getInstance().getLocalBroadcastManager().sendBroadcast(intent);
				}
			}else{
				mChannel.setStreamConfigFail(false);
			}
		}
	}
	
	/**
	 * Shows the "configuring" label on the selected window straight away, then starts the task
	 * bound to that window.
	 */
	private void configStream(boolean isNeedReStart,ChannelInfo channel){
		String strStreamConfig = updateWindowTextStreamConfig(channel);
		mWindowControl.getSelectedWindow().getNetChannelTextView().setText(strStreamConfig);
		mWindowControl.getSelectedWindow().getNetChannelTextView().requestLayout();
		
		new ConfigTask(channel,mWindowControl.getSelectedWindow(),isNeedReStart).execute(null,null,null);
	}
	
	/**
	 * Overload for a given window; unlike the private one, it does not change the window's label
	 * first.
	 */
	public void configStream(boolean isNeedReStart,ChannelInfo channel,WindowStruct window){
		new ConfigTask(channel,window,isNeedReStart).execute(null,null,null);
	}
	
	/**
	 * Builds "<device name> <channel name> <configuring text>". The device must be found by its ID
	 * or the lookup fails.
	 */
	public String updateWindowTextStreamConfig(ChannelInfo channel){
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(AppManager.getInstance().getDeviceInfoById(channel.getDeviceID()).getName());
		strBuffer.append(" ");
		strBuffer.append(channel.getChannelName());
		strBuffer.append(" ");
		strBuffer.append(AppManager.getInstance().getAppContext().getString(R.string.configure_stream));
		return strBuffer.toString();
	}
	
	/**
	 * Same form as the configuring label, with the failure text instead.
	 */
	public String updateWindowTextStreamConfigFail(ChannelInfo channel){
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(AppManager.getInstance().getDeviceInfoById(channel.getDeviceID()).getName());
		strBuffer.append(" ");
		strBuffer.append(channel.getChannelName());
		strBuffer.append(" ");
		strBuffer.append(AppManager.getInstance().getAppContext().getString(R.string.configure_stream_fail));
		return strBuffer.toString();
	}
	
	/**
	 * Builds "<device name> <channel name> (<quality>)". The quality comes from the channel
	 * registered in DeviceManager for this device and channel number, not from the passed object.
	 * An unknown quality type adds no suffix.
	 */
	public String updateQualityText(ChannelInfo channel){
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(AppManager
				.getInstance()
				.getDeviceInfoById(channel.getDeviceID())
				.getName());
		strBuffer.append(" ");
		strBuffer.append(channel.getChannelName());
		// 显示码数
		ChannelInfo currentChannel = DeviceManager.getChannelByDeviceIDAndChannelID(channel.getDeviceID(),channel.getChannelNo());
		switch (currentChannel.getQualityType()) {
		case FinalInfo.QUALITY_TYPE_CLEAR:
			strBuffer.append(" (");
			strBuffer.append(AppManager.getInstance().getMainActivity().getString(R.string.live_clear));
			strBuffer.append(")");
			break;
		case FinalInfo.QUALITY_TYPE_BALANCE:
			strBuffer.append(" (");
			strBuffer.append(AppManager.getInstance().getMainActivity().getString(R.string.live_balance));
			strBuffer.append(")");
			break;
		case FinalInfo.QUALITY_TYPE_FLUENT:
			strBuffer.append(" (");
			strBuffer.append(AppManager.getInstance().getMainActivity().getString(R.string.live_fluent));
			strBuffer.append(")");
			break;
		default:
			break;
		}
		return strBuffer.toString();
	}

	/**
	 * @param endWidth
	 *            移动到终点时的宽度
	 * @param endHeight
	 *            移动到终点时的高度
	 * @param iEndPositionX
	 *            终点在屏幕中X的坐标
	 * @param iEndPositionY
	 *            终点在屏幕中Y的坐标
	 * 
	 * @param iOffSetSpace
	 *            偏移量
	 */
	private void favoriteAnimationAction(int endWidth, int endHeight,
			View windowContainerLayout, int iEndPositionX, int iEndPositionY,int iOffSetSpace,int iNavigationbarHeight) {
		// 获得窗口在Window中的坐标 {x,y}
		int[] locationArray = new int[2];
		// Adds a translucent overlay the size of the source view at its window position and moves
		// it towards the target centre over 500 ms, shrinking it to the target size. The
		// translation ends at end - start - size/2; for example, x0 = 300, width 400 and endX = 92
		// give -408. The left edge then ends at -108, which puts the centre at 92 once the view
		// scales about its centre.
		windowContainerLayout.getLocationInWindow(locationArray);

		CustomRelativeLayout animationImageView = new CustomRelativeLayout(
				MainActivity.this);
		animationImageView.setWindowIsSavedBookmark(true);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				windowContainerLayout.getMeasuredWidth() - iOffSetSpace,
				windowContainerLayout.getMeasuredHeight() - iOffSetSpace);
		params.leftMargin = locationArray[0] + iOffSetSpace / 2;
		// The top margin is shifted up by the passed navigation bar height.
		params.topMargin = locationArray[1] + iOffSetSpace / 2 - iNavigationbarHeight;
		// ARGB colour: alpha 0x60 over black gives a semi-transparent dark shadow.
		animationImageView.setBackgroundColor(0x60000000);
		mBookmarkAnimationFrame.addView(animationImageView, params);
		mBookmarkAnimationFrame.requestLayout();
		BookmarkAnimation bookmarkAnimation = new BookmarkAnimation(0f,
				-((locationArray[0] - iEndPositionX) + windowContainerLayout
						.getMeasuredWidth() / 2), 0f,
				-((locationArray[1] - iEndPositionY) +  windowContainerLayout
						.getMeasuredHeight() / 2),
		endWidth, endHeight, animationImageView,
				windowContainerLayout.getMeasuredWidth() - iOffSetSpace,
				windowContainerLayout.getMeasuredHeight() - iOffSetSpace);
		bookmarkAnimation.setDuration(500);
		bookmarkAnimation.setStartOffset(0);
		animationImageView.startAnimation(bookmarkAnimation);
	}

	/**
	 * 获得我的view 布局
	 */
	@SuppressWarnings("unused")
	private View getMyScreenView() {
		for (View view : AppManager.getInstance().getGroupViewArrayList()) {
			if (view.getTag(R.id.channel_type_key) instanceof BookMarkGroup && view.isShown()) {
				return view;
			}
		}
		return null;
	}

	@Override
	public void finish() {
		super.finish();
		mWindowControl.stopTimeBarThread();
	}

	/**
	 * 设置非全屏时间条内容宽度
	 */
	private void setNotFullScreenTimeBarContentWidth() {
		// 更新时间条信息
		LinearLayout.LayoutParams params = (
				LinearLayout.LayoutParams) mPlayBackTimeContent.getLayoutParams();
		// Uses the selected window's content width, or the default width when no window has been
		// selected yet.
		if (mCurrentSelectedPlayBackStruct != null) {
			params.width = (int) mCurrentSelectedPlayBackStruct
					.getTimeBarShowInfo().getTimeBarContentWidth();
			mPlayBackTimeContent.setLayoutParams(params);
			mPlayBackTimeContent.requestLayout();
		} else {
			params.width = (int) TimeBarShowInfo.getDefaultTimeBarContentWidth();
			mPlayBackTimeContent.setLayoutParams(params);
			mPlayBackTimeContent.requestLayout();
		}
	}

	/**
	 * 设置全屏时间条内容宽度
	 */
	private void setFullScreenTimeBarContentWidth() {
		LinearLayout.LayoutParams params = (
				LinearLayout.LayoutParams) mFullScreenPlayBackTimeContent
				.getLayoutParams();
		// Same rule as the non-full setter, applied to the full-screen content view.
		if (mCurrentSelectedPlayBackStruct != null) {
			params.width = (int) mCurrentSelectedPlayBackStruct
					.getTimeBarShowInfo().getTimeBarContentWidth();
			mFullScreenPlayBackTimeContent.setLayoutParams(params);
			mFullScreenPlayBackTimeContent.requestLayout();
		} else {
			params.width = (int) TimeBarShowInfo.getDefaultTimeBarContentWidth();
			mFullScreenPlayBackTimeContent.setLayoutParams(params);
			mFullScreenPlayBackTimeContent.requestLayout();
		}
	}

	/**
	 * 全屏时间条滚动监听器
	 * 
	 */
	public class FullScreenTimeScrollBarScrollClass implements
			TimeScrollBarScrollListener {
		/**
		 * Converts a scroll X into a time. With a selected window it moves that window's scroll
		 * calendar; otherwise it sets the no-window time on the full-screen image. In both cases
		 * the content view then redraws from newX.
		 */
		@Override
		public void onScrollChange(int newX, int newY, int oldX, int oldY) {
			if (mCurrentSelectedPlayBackStruct != null) { // 窗口被选中
				mCurrentSelectedPlayBackStruct.getTimeBarShowInfo()
						.setScrollCalendarByScrollPostion(newX);
			}else{
				mFullProgressContainerImageView.setNoWindowSelectedCalendar(TimeBarShowInfo.getDefaultLongTimeByPostion(newX));
			}
			mFullScreenPlayBackTimeContent.setStartDrawX(newX);
		}
	}

	/**
	 * 非全屏时间条滚动监听器
	 * 
	 */
	public class NotFullScreenTimeScrollBarScrollClass implements
			TimeScrollBarScrollListener {
		
		@Override
		public void onScrollChange(int newX, int newY, int oldX, int oldY) {
			// Same as the full-screen listener, but for the non-full views; it also logs each new
			// X.
			Log.e(TAG, "newX: " + newX);
			if (mCurrentSelectedPlayBackStruct != null) { // 窗口被选中
				mCurrentSelectedPlayBackStruct.getTimeBarShowInfo()
						.setScrollCalendarByScrollPostion(newX);
			}else{
				mProgressContainerImageView.setNoWindowSelectedCalendar(TimeBarShowInfo.getDefaultLongTimeByPostion(newX));
			}
			mPlayBackTimeContent.setStartDrawX(newX);
		}
	}

	public OnUpdateTimeBarListener getTimeBarListener() {
		return mUpdateTimeBarListener;
	}

	public CustomApplication getCustomApplication() {
		return mApplication;
	}

	@Override
	public void onChannel(ChannelInfo channel) {

	}

	public BookmarkManager getBookmarkManager() {
		return mBookmarkManager;
	}
	
	public SaveLivePlayManager getSaveLivePlayManager(){
		return mSaveLivePlayManager;
	}
	
	public LocalConfigureManager getLocalConfigureManager(){
		return mLocalConfigureManager;
	}

	public ChannelIndexControl getChannelIndexControl() {
		return mChannelIndexControl;
	}

	/**
	 * Passes the anchor view's screen rectangle to QualityActivity and closes any popup still open
	 * from the same request code. The result is handled by resultCode in onActivityResult.
	 */
	public void startQualityActivity(View v) {
		Intent intent = new Intent();
		int[] locationArray = new int[2];
		v.getLocationOnScreen(locationArray);
		int width = v.getMeasuredWidth();
		int height = v.getMeasuredHeight();
		
		int[] positionArray = new int[4];
		positionArray[0] = locationArray[0];
		positionArray[1] = locationArray[1];
		positionArray[2] = width;
		positionArray[3] = height;
		intent.setClass(MainActivity.this, QualityActivity.class);
		intent.putExtra(QualityActivity.LOCATION_POSTION, positionArray);
		//先主动关闭上一次的
		finishActivity(FinalInfo.QUALITY_ACTIVITY);
		startActivityForResult(intent, FinalInfo.QUALITY_ACTIVITY);
	}

	/**
	 * Works like startQualityActivity for the bookmark popup, whose result reaches doFavorite.
	 */
	public void startFavoriteActivity(View v) {
		Intent intent = new Intent();
		int[] locationArray = new int[2];
		v.getLocationOnScreen(locationArray);
		int width = v.getMeasuredWidth();
		int height = v.getMeasuredHeight();
		
		int[] positionArray = new int[4];
		positionArray[0] = locationArray[0];
		positionArray[1] = locationArray[1];
		positionArray[2] = width;
		positionArray[3] = height;
		intent.setClass(MainActivity.this, BookMarkPopActivity.class);
		intent.putExtra(BookMarkPopActivity.LOCATION_POSTION, positionArray);
		//先主动关闭上一次的
		finishActivity(FinalInfo.FAVORITE_ACTIVITY);
		startActivityForResult(intent, FinalInfo.FAVORITE_ACTIVITY);
	}

	public WindowControl getWindowControl() {
		return mWindowControl;
	}
	
	public SettingsFavoriteFragment getFavoriteFragment(){
		return mFavoriteFragment;
	}
	
	private void setSettingsIndex(int index){
		mSettingIndex = index;
	}
	
	public int getSettingsIndex(){
		return mSettingIndex;
	}
	
	public boolean isLiveViewChannelIndexShow(){
		return mScreenStatusControl.getLiveViewTopScreenStatus().isShowChannelBar();
	}
	
	/**
	 * Writes the flag into every live status in the stack, not just the top one. Showing the list
	 * also turns PTZ off in all of them, so the list and the PTZ panel are not both shown.
	 */
	public void showChannelBar(boolean isShow){
		setLiveScreenIsShowChannelBarStatus(isShow);
		if(isShow){
			setLiveScreenIsShowPTZ(false);
		}
		reLayoutMainComponent(getCurrentFrame(), mScreenStatusControl.getLiveViewTopScreenStatus());
		mWindowControl.reSizeAllWindow(getCurrentFrame(), mScreenStatusControl.getLiveViewTopScreenStatus());
	}
	
	public boolean isPlayBackChannelIndexShow(){
		return mScreenStatusControl.getPlayBackTopScreen().isShowChannelBar();
	}
	
	public ScreenStatusControl getScreenStatusControl(){
		return mScreenStatusControl;
	}
	
	/**
	 * A true value means the channel list is shown; it is written into every playback status.
	 */
	public void setPlayBackScreenFoldStatus(boolean isFold){
		for (OneScreenStatus screenStatus : mScreenStatusControl.getPlayBackScreenVector()) {
			screenStatus.setIsShowChannelBar(isFold);
		}
	}
	
	public void setLiveScreenIsShowChannelBarStatus(boolean isShow){
		for (OneScreenStatus screenStatus : mScreenStatusControl.getLiveScreenStatusVector()) {
			screenStatus.setIsShowChannelBar(isShow);
		}
	}
	
	public void setLiveScreenIsShowPTZ(boolean isShow){
		for (OneScreenStatus screenStatus : mScreenStatusControl.getLiveScreenStatusVector()) {
			screenStatus.setIsShowPTZ(isShow);
		}
	}
	
	/**
	 * Writes the flag into every live status in the stack.
	 */
	public void setLiveScreenNeedShowChannelBarWhenHidePTZ(boolean isNeed){
		for (OneScreenStatus screenStatus : mScreenStatusControl.getLiveScreenStatusVector()) {
			screenStatus.setNeedShowChannelBarIfHidePTZ(isNeed);
		}
	}
	
	/**
	 * Changes only the top playback status, then re-lays out and recomputes the time bar. For
	 * example, 1280 - 80 = 1200 px over 8 hours when the list is hidden.
	 */
	public void foldPlayBackChannelIndex(boolean isfold){
		OneScreenStatus playbackScreen = mScreenStatusControl
				.getPlayBackTopScreen();
		playbackScreen.setIsShowChannelBar(isfold);
		reLayoutMainComponent(getCurrentFrame(),
				mScreenStatusControl.getPlayBackTopScreen());
		mWindowControl.reSizeAllWindow(getCurrentFrame(),
				mScreenStatusControl.getPlayBackTopScreen());
		if (playbackScreen.isShowChannelBar()) {
			mNotFullScreenAllWindowWidth = mScreenWidth - mLeftMenuWidth
					- mChannelWidth;
			TimeBarShowInfo.setTimeBarUnitWidth(
					mNotFullScreenAllWindowWidth,
					NOT_FULL_TIMEBAR_HOUR_COUNT);
		} else {
			mNotFullScreenAllWindowWidth = mScreenWidth - mLeftMenuWidth;
			TimeBarShowInfo.setTimeBarUnitWidth(
					mNotFullScreenAllWindowWidth,
					NOT_FULL_NO_CHANNEL_TIMEBAR_HOUR_COUNT);
		}
		mPlayBackTimeContent.setTimeBarWidth(mNotFullScreenAllWindowWidth);
		setNotFullScreenTimeBarContentWidth();
	}
	
	public LiveButtonsControl getLiveButtonsControl(){
		return mLiveButtonsControl;
	}
	
	public LiveViewDiscControl getLiveDiscControl(){
		return mLiveViewDiscControl;
	}
	
	public PlayBackButtonsControl getPlayBackButtonsControl(){
		return mPlayBackButtonsControl;
	}

	public PlayBackFullScreenToolBarControl getPlayBackFullScreenToolbarControl() {
		return mPlayBackFullScreenToolBarControl;
	}
	
	/**
	 * 隐藏 输入框
	 */
	public void hideSoftInputWindow(){
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(inputMethodManager.isActive()){
			if(getCurrentFocus() != null){
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	private boolean isFirstTimeOpenPlayBackFrame() {
		return mIsFirstTimeOpenPlayBackFrame;
	}

	public void setIsFirstTimeOpenPlayBackFrame(boolean is) {
		mIsFirstTimeOpenPlayBackFrame = is;
	}

	/** 屏幕亮灭監聽 */

	private class ScreenOnOrOffBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Screen-on restores live play and screen-off closes playback. Both are ignored while the
		 * activity is stopped, since onStop and onStart already handle those cases.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 屏幕亮
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				Log.i(TAG,"解锁 ScreenOnOrOffBroadcastReceiver isStop " + isActivityStop());
				if(!isActivityStop()){
					applicationVisibleAction();
				}
				
			}
			// 屏幕不可见
			else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				Log.i(TAG,"锁屏 ScreenOnOrOffBroadcastReceiver isStop " + isActivityStop());
				if(!isActivityStop()){
					applicationInvisibleAction();
				}
			}
		}
	}
	
	private void registerScreenBroadcastReceiver(){
		mBroadcastReceiver = new ScreenOnOrOffBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mBroadcastReceiver,filter);
	}
	
	private void unRegisterScreenBroadcastReceiver(){
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * Saves live window state when on Live, then closes whatever the current tab is playing.
	 * Settings has nothing to close.
	 */
	private void applicationInvisibleAction(){
		if (getCurrentFrame() == FinalInfo.FRAME_LIVE) {
			mWindowControl.saveLiveScreenStatus();
			mWindowControl.closeAllLive();

		} else if (getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
			mWindowControl.closeAllPlayBack();
		}
	}
	
	/**
	 * Posted, and the frame is rechecked when it runs, because the tab may change before the post
	 * executes.
	 */
	private void applicationVisibleAction(){
		if (getCurrentFrame() == FinalInfo.FRAME_LIVE) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if(getCurrentFrame() == FinalInfo.FRAME_LIVE){
						mWindowControl.revertLiveScreenPlay();
					}
				}
			});
		}
	}

	public InfoManager getToastInfoManager(){
		return mToastInfoManager;
	}
	
	/**
	 * Refreshes the disc's quality image only in full-screen live view, where the disc is shown.
	 */
	public void updateLiveViewDiscControlQuality(){
		if(!mScreenStatusControl.getLiveViewTopScreenStatus().isShowTabBar()){
			mLiveViewDiscControl.showInitialSelectedImage();
		}
	}
	
	private void setIsHaveNewVersion(boolean is){
		mIsHaveNewVersion = is;
	}
	
	public boolean isHaveNewVersion(){
		return mIsHaveNewVersion;
	}
	
	/**
	 * Content provider that getAndroidId queries for a device identifier.
	 */
	private static final Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
	/**
	 * Returns the second column of the first row as a hex string. For example, "255" becomes "ff".
	 * It returns null when the cursor is missing or empty, has fewer than 2 columns, or the value
	 * does not parse as a long.
	 */
	private static String getAndroidId(Context context){
		String s = null;
		String[] params = { ID_KEY };
		Cursor c = context.getContentResolver().query(URI, null, null, params, null);
		if(c != null && c.moveToFirst() && c.getColumnCount() >= 2)
			try{
				s = Long.toHexString(Long.parseLong(c.getString(1)));
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		if(c != null)
			c.close();
		return s;
	}
	
	/**
	 * Queries the app store for this package and sets mIsHaveNewVersion when the store's version
	 * code is above the installed one. Any exception is logged and leaves the flag as it was.
	 * onPostExecute then shows the update dialog when a newer version exists and the "update"
	 * preference is still true. When there is no newer version, it sets that preference back to
	 * true.
	 */
	private class UpdateAsyncTask extends AsyncTask{
		@Override
		protected Object doInBackground(Object... params) {
			try {
				MarketSession session = new MarketSession();
				session.login("market.user@mail.example", "PASSWORD_PLACEHOLDER");
				String androidId = getAndroidId(MainActivity.this);
				// Without an identifier the query is skipped, so the flag stays false.
				if(androidId != null && !androidId.equals("")){
					session.getContext().setAndroidId(androidId);
					String queryStr = "pname:com.Ixmetia.i7_MVSHD";
					Market.AppsRequest request = Market.AppsRequest.newBuilder().setQuery(queryStr).setStartIndex(0).setEntriesCount(10).setWithExtendedInfo(true).build();
					session.append(request, new MarketSession.Callback<Market.AppsResponse>() {
	
						@Override
						public void onResult(Market.ResponseContext responseContext,Market.AppsResponse response) {
							// Only the first returned app is compared.
							if(response.getAppCount() >= 1){
								Market.App app = response.getApp(0);
								PackageManager packageManager = getPackageManager();
								try {
									PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
									if(packageInfo.versionCode <app.getVersionCode()){
										setIsHaveNewVersion(true);
									}else{
										setIsHaveNewVersion(false);
									}
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					});
					session.flush();
				}
			} catch (Exception e) {
				Log.e(TAG, "MainActivity: UpdateAsyncTask " + e.toString());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			Log.i(TAG,"HAVE NEW VERSION : " + isHaveNewVersion());
			if(isHaveNewVersion()){
				SharedPreferences preference  = getSharedPreferences("ivms_preference", Context.MODE_PRIVATE);
				boolean isNeedUpdate = preference.getBoolean("update", true);
				if(isNeedUpdate){
					mUpdateAlertDialog.show();
				}
			}else{
				SharedPreferences preference  = getSharedPreferences("ivms_preference", Context.MODE_PRIVATE);
				boolean isNeedUpdate = preference.getBoolean("update", true);
				if(!isNeedUpdate){
					SharedPreferences.Editor editor = preference.edit();
					editor.putBoolean("update",true);
					editor.commit();
				}
			}
		}
	}
	
	/**
	 * 跳转到android market
	 */
	public void gotoAndroidMarket(){
		Uri uri = Uri.parse("http://market.android.com/details?id=com.Ixmetia.i7_MVSHD");
		Intent it = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(it);
	}

	/**
	 * Translation that also scales the target view from full size to end/start. For example, an
	 * end width of 200 and a start of 400 give 0.5, so the scale is 1 at t = 0, 0.75 at t = 0.5
	 * and 0.5 at t = 1. The view is hidden when the animation ends.
	 */
	private class BookmarkAnimation extends TranslateAnimation {

		private float mRangeWidth = 1;

		private float mRangeHeight = 1;

		private View mAnimationView;

		public BookmarkAnimation(float fromXDelta, float toXDelta,
				float fromYDelta, float toYDelta, int endWidth, int endHeigth,
				View animationView, int animationViewWidth, int animationHeigth) {
			super(fromXDelta, toXDelta, fromYDelta, toYDelta);
			mAnimationView = animationView;
			// Ratio of end size to start size; the animation applies it as the final scale.
			mRangeWidth = (float) (endWidth * 1.0 / (animationViewWidth * 1.0));
			mRangeHeight = (float) (endHeigth * 1.0 / (animationHeigth * 1.0));
		}

		@SuppressLint("NewApi")
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);

			final float[] values = new float[9];
			t.getMatrix().getValues(values);
			// Linear in time from 1 down to the ratio, independent of the translation matrix.
			mAnimationView.setScaleX(mRangeWidth
					+ (1 - mRangeWidth) * (1 - interpolatedTime));
			mAnimationView.setScaleY(mRangeHeight
					+ (1 - mRangeHeight) * (1 - interpolatedTime));
			// Hides the overlay at the end instead of removing it; doFavorite clears the frame
			// with removeAllViews before the next animation.
			if (interpolatedTime >= 1.0f) {
				mAnimationView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private boolean isOnCreateInit(){
		return mIsOnCreateInit;
	}
	
	private void setIsOnCreateInit(boolean is){
		mIsOnCreateInit = is;
	}
	
	private boolean isActivityStop(){
		return mIsStop;
	}
	
	/**
	 * Set true in onStop and false in onStart; read by the screen receiver.
	 */
	private void setActivityStop(boolean stop){
		mIsStop = stop;
	}
}
