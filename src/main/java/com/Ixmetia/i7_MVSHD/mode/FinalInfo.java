/*
 * Gathers app-wide constants: group types, intent and settings keys, activity request codes,
 * quality levels, frame indices, voice message codes, address modes with their ports, playback
 * message codes and stream types. It also holds two process-wide static flags that any caller can
 * set and read: whether the current action is a bookmark and whether the live/playback button is
 * enabled.
 */
package com.Ixmetia.i7_MVSHD.mode;

public class FinalInfo {
	public enum GROUPTYPE{
		MY_VIEW, MY_CAMEAR, DEVICE
	}
	
	public final static boolean DEBUG = true;

	public final static String SEARCH_APP_PACKAGE = "pname:com.Ixmetia.i7_MVSHD";

	public final static String TEST_TAG = "TEST_BEG";

	public final static String SETTINGS_LIST_ITEM_KEY = "item";
	
	public final static String SETTINGS_FAVORITE_LIST_ITEM_KEY = "favorite_item";
	public final static String IS_FAVORITE_SAVED_INTENT_KEY = "favorited_saved";
	
	public final static String SETTINGS_DEVICE_LIST_ITEM_KEY = "device_item";

	public final static String FRAGMENT_TAG_KEY = "fragment_tag_key";

	public final static String FROM_MAIN_ACTIVITY_KEY = "from_main_activity";

	public final static int PICKER_ACTIVITY = 1;
	public final static int FAVORITE_ACTIVITY = 2;
	public final static int QUALITY_ACTIVITY = 3;

	public final static String MY_VIEW_NAME = "my_view_name";

	/**
	 * Not final, unlike the other constants, so any code can reassign this colour at runtime.
	 */
	public static int SELECTED_COLOR = 0xffee6666;
	
	public final static String CLEAR_BALANCE_FLUENT = "quality_type";

	/**
	 * The three quality levels take the values 0 to 2.
	 */
	public final static int QUALITY_TYPE_CLEAR = 0;
	public final static int QUALITY_TYPE_BALANCE = 1;
	public final static int QUALITY_TYPE_FLUENT = 2;
	
	public final static int FRAME_LIVE = 0;
	public final static int FRAME_PLAYBACK = 1;
	public final static int FRAME_SETTING = 2;
	
	public final static String UPDATE_URI = "http://market.android.com/details?id=com.Ixmetia.i7_MVSHD";
	
	/**
	 * The voice codes use 0, 1, 3 and 4, so no two of them share a value.
	 */
	public final static int START_TWOWAY_VOICE_TALK = 0;
	public final static int STOP_TWOWAY_VOICE_TALK = 1;
	
	public final static int START_LIVEVIEW_SELECTED_VOICE = 3;
	public final static int STOP_ALL_LIVEVIEW_VOICE = 4;
	
	// Easy DDNS config
	public static final int EASY_DDNS_MODE = 0;
	public static final int IP_DOMAIN_MODE = 1;
	public static final int IPSERVER_MODE = 2;
	public static final int EASY_DDNS_PORT = 80;
	public static final int IPSERVER_PORT = 7071;
	
	//Playback screenshot
	public final static int REALPLAY_CAMERA_SHOT = 2;
	public final static int PLAYBACK_CAMERA_SHOT = 11;
	public final static int PLAYBACK_PAUSE_RESUME = 12;
	public final static int OPEN_PLAYBACK_VOICE = 13;
	
	//Day playback start stop time
	public final static int PLAYBACK_START_STOP_DAY_SPACE = 3;
	
	/**
	 * Static, so one value is shared by the whole process; it starts false until setBookmarkAction
	 * is called.
	 */
	private static boolean mCurrentActionIsBookmark = false;
	
	public static void setBookmarkAction(boolean isBookmark){
		mCurrentActionIsBookmark = isBookmark;
	}
	
	public static boolean isBookmark(){
		return mCurrentActionIsBookmark;
	}
	
	/**
	 * Starts true and stays shared process-wide, like the bookmark flag.
	 */
	private static boolean mLivePlayBackButtonEnable = true;
	public static void setLivePlayBackButtonEnable(boolean enable){
		mLivePlayBackButtonEnable = enable;
	}
	
	public static boolean isLivePlayBackButtonEnable(){
		return mLivePlayBackButtonEnable;
	}
	
	/**
	 * Stream selector: 0 for the main stream, 1 for the sub stream.
	 */
	public final static int MAINSTREAM = 0;
	public final static int SUBSTREAM = 1;

}
