/*
 * Keeps process-wide app state in one lazily created singleton. The first getInstance call builds
 * it, and that constructor creates and initialises the HCNetSDK network SDK and gets the shared
 * PlayM4 Player. Callers then register the main activity, controllers, broadcast manager and
 * network states through setters, and call createDbEngine before getDbEngine returns anything.
 * initLocalConfig configures the SDK with the app's resource path and connection settings. The
 * lists of devices, bookmarks, favorites, groups, local configurations and views are returned
 * directly, so every caller reads and edits the same list objects.
 */
package com.Ixmetia.i7_MVSHD.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.database.DbEngine;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceManager;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkGroup;
import com.Ixmetia.i7_MVSHD.favorite.MyFavoriteInfo;
import com.Ixmetia.i7_MVSHD.local.LocalConfigureInfo;
import com.Ixmetia.i7_MVSHD.mode.GroupItemInfo;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_SDKLOCAL_CFG;

import java.util.ArrayList;

import org.MediaPlayer.PlayM4.Player;

public class AppManager {
	private String TAG = "AppManager";

	/**
	 * Set only inside getInstance, on its first call.
	 */
	private static AppManager mInstance = null;

	private HCNetSDK mNetSDK = null;
	private Player mPlaySDK = null;

	private DbEngine mDbEngine = null;

	private MainActivity mMainActivity = null;
	private VoiceTalkManager mVoiceTalkManager;
	private WindowControl mWindowControl;
	private ScreenStatusControl mScreenStatusControl;
	private Context mAppContext;
	private LocalBroadcastManager mLocalBroadcastManager;
	private DeviceManager mDeviceManager;

	private Handler mHandler = null;

	/**
	 * The view lists have no setters; callers fill and clear them through the getters.
	 */
	private ArrayList<View> mGroupViewList = new ArrayList<View>();
	private ArrayList<View> mItemViewList = new ArrayList<View>();

	private ArrayList<BookMarkGroup> mBookMarkList = new ArrayList<BookMarkGroup>();
	private ArrayList<MyFavoriteInfo> mMyFavoriteList = new ArrayList<MyFavoriteInfo>();
	private ArrayList<DeviceInfo> mDeviceList = new ArrayList<DeviceInfo>();
	/**
	 * LocalConfigureManager.addLocalConfigure refuses to insert while this list holds any entry.
	 */
	private ArrayList<LocalConfigureInfo> mLocalConfigureList = new ArrayList<LocalConfigureInfo>();
	private ArrayList<GroupItemInfo> mGroupList = new ArrayList<GroupItemInfo>();

	/**
	 * Both states stay null until the matching setter is called.
	 */
	private State mMobileState = null;
	private State mWifiState = null;

	/**
	 * Synchronized, so concurrent first calls build one instance and the SDK init in the
	 * constructor runs once.
	 */
	public static synchronized AppManager getInstance() {
		if (null == mInstance) {
			mInstance = new AppManager();
		}
		return mInstance;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public HCNetSDK getNetSDKInstance() {
		return mNetSDK;
	}

	public Player getPlaySDKInstance() {
		return mPlaySDK;
	}

	/**
	 * Creates the engine only once. Later calls keep the first engine, ignore the new context, and
	 * still return true.
	 */
	public boolean createDbEngine(Context context) {
		if (mDbEngine == null) {
			mDbEngine = new DbEngine(context);
		}
		return true;
	}

	/**
	 * Null until createDbEngine has been called.
	 */
	public DbEngine getDbEngine() {
		return mDbEngine;
	}



	public ArrayList<DeviceInfo> getDeviceList() {
		return mDeviceList;
	}

	public ArrayList<BookMarkGroup> getBookMarkGroup() {
		return mBookMarkList;
	}

	public ArrayList<MyFavoriteInfo> getMyFavorite() {
		return mMyFavoriteList;
	}

	public ArrayList<GroupItemInfo> getGroupItemList() {
		return mGroupList;
	}

	public ArrayList<LocalConfigureInfo> getLocalConfigureInfoList() {
		return mLocalConfigureList;
	}


	/**
	 * Linear scan that returns the first device whose id matches, or null when none does,
	 * including on an empty list.
	 */
	public DeviceInfo getDeviceInfoById(long id) {
		for (DeviceInfo deviceInfo : mDeviceList) {
			if (deviceInfo.getID() == id) {
				return deviceInfo;
			}
		}
		return null;
	}

	public void setAppContext(Context context) {
		mAppContext = context;
	}

	public Context getAppContext() {
		return mAppContext;
	}

	/**
	 * The activity also becomes the app context, replacing any context set earlier through
	 * setAppContext.
	 */
	public void setMainActivity(MainActivity activity) {
		setAppContext(activity);
		mMainActivity = activity;
	}

	/**
	 * Private so that only getInstance creates it. An SDK init failure is only logged, and the
	 * instance is still built and returned.
	 */
	private AppManager() {
		mNetSDK = new HCNetSDK();

		if (!mNetSDK.NET_DVR_Init()) {
			Log.e(TAG, "Net SDK init fail!");
		}

		mPlaySDK = Player.getInstance();
	}

	public void initLocalConfig(Context context) {
		// The cast relies on the application context being a ContextWrapper, as an Application is;
		// any other type would throw ClassCastException.
		ContextWrapper contextWrapper = (ContextWrapper) context
				.getApplicationContext();
		String path = contextWrapper.getPackageResourcePath();
		// Gives the SDK the package resource path together with the external storage path.
		mNetSDK.NET_DVR_SetSimAbilityPath(path, Environment
				.getExternalStorageDirectory().getPath());
		Log.i(TAG, "path: " + path);
		NET_DVR_SDKLOCAL_CFG struSdkCfg = new NET_DVR_SDKLOCAL_CFG();
		struSdkCfg.byEnableAbilityParse = 1; // 0-原来的方式，1-基于xml能力集解析
		mNetSDK.NET_DVR_SetSDKLocalConfig(struSdkCfg);
		mNetSDK.NET_DVR_SetConnectTime(8000);

	}

	public MainActivity getMainActivity() {
		return mMainActivity;
	}

	/**
	 * Creates the DeviceManager on first use. Unlike getInstance, this method is not synchronized.
	 */
	public DeviceManager getDeviceManager() {
		if(mDeviceManager == null)
			mDeviceManager = new DeviceManager();
		return mDeviceManager;
	}
	
	public void setVoiceTalkManager(VoiceTalkManager voiceTalkManager) {
		mVoiceTalkManager = voiceTalkManager;
	}

	/**
	 * Null until setVoiceTalkManager is called; the window and screen controls likewise stay null
	 * until their setters run.
	 */
	public VoiceTalkManager getVoiceTalkManager() {
		return mVoiceTalkManager;
	}

	public void setWindowControl(WindowControl windowControl) {
		mWindowControl = windowControl;
	}
	
	public WindowControl getWindowControl() {
		return mWindowControl;
	}

	public ScreenStatusControl getScreenStatusControl() {
		return mScreenStatusControl;
	}

	public void setScreenStatusControl(ScreenStatusControl screenStatusControl) {
		this.mScreenStatusControl = screenStatusControl;
	}
	
	public ArrayList<View> getGroupViewArrayList()
	{
		return mGroupViewList;
	}

	public ArrayList<View> getItemViewArrayList()
	{
		return mItemViewList;
	}
	
	public State getMobileStatus()
	{
		return mMobileState;
	}
	
	public State getWifiState()
	{
		return mWifiState;
	}
	
	public void setMobileStatus(State mobileState)
	{
		mMobileState = mobileState;
	}
	
	public void setWifiState(State wifiState)
	{
		mWifiState = wifiState;
	}

	public void setLocalBroadcastManager(LocalBroadcastManager localBroadcastManager) {
		this.mLocalBroadcastManager = localBroadcastManager;
	}
	
	public LocalBroadcastManager getLocalBroadcastManager() {
		return mLocalBroadcastManager;
	}
	
}
