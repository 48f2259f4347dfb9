/*
 * Manages the grid of up to sixteen video windows shared by the live and playback frames. It lays
 * the windows out as 1, 4, 6, 9 or 16 cells, and it reacts to channels, devices and bookmarks
 * dragged from the channel list as well as to touches that drag, double-tap or discard a window.
 * Each WindowStruct keeps its array index for life, but its serial (its grid slot) changes as
 * windows are swapped, so code that looks for a slot scans for the serial. Sound, two-way talk,
 * snapshots and playback pause are queued as HandleAction batches on an AsyncTask that runs them
 * off the UI thread and reports back as result codes applied in onPostExecute. A background thread
 * polls the windows once a second and posts any label or status clean-up to a main-looper Handler.
 * The collaborator setters must be called before touches or selection changes, because most paths
 * use those controls without null checks.
 */
package com.Ixmetia.i7_MVSHD.manager;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.app.CustomApplication;
import com.Ixmetia.i7_MVSHD.component.CustomRelativeLayout;
import com.Ixmetia.i7_MVSHD.component.CustomSurfaceView;
import com.Ixmetia.i7_MVSHD.component.CustomToast;
import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.device.ChannelInfo.REALPLAY_OPEN_TYPE_ENUM;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkItemInfo;
import com.Ixmetia.i7_MVSHD.manager.ScreenStatusControl.OneScreenOneWindowStatusItem;
import com.Ixmetia.i7_MVSHD.manager.ScreenStatusControl.OneScreenStatus;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;
import com.Ixmetia.i7_MVSHD.mode.OnChannelDragListener;
import com.Ixmetia.i7_MVSHD.mode.OnUpdateTimeBarListener;
import com.Ixmetia.i7_MVSHD.mode.SortedWindowStructArrayList;
import com.Ixmetia.i7_MVSHD.mode.UpdateWindowCountListener;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct.WindowStatusEnum;
import com.Ixmetia.i7_MVSHD.playback.PlayBack;
import com.Ixmetia.i7_MVSHD.playback.TimeBarControl;
import com.Ixmetia.i7_MVSHD.playmanager.BaseActionThread;
import com.Ixmetia.i7_MVSHD.playmanager.LoginActionThread;
import com.Ixmetia.i7_MVSHD.playmanager.PlayBackActionThread;
import com.Ixmetia.i7_MVSHD.playmanager.PlayControl;
import com.Ixmetia.i7_MVSHD.playmanager.RealPlayActionThread;
import com.Ixmetia.i7_MVSHD.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * As OnChannelDragListener it receives the move and drop positions of items dragged from the
 * channel list. As UpdateWindowCountListener it is told to refit the grid and refresh the channel
 * list.
 */
public class WindowControl implements OnChannelDragListener, UpdateWindowCountListener{

	private static String TAG = "WindowControl";
	
	/**
	 * Fixed array of MAX_WINDOW_COUNT structs, built in findView. Entry i is always bound to the
	 * container WINDOW_CONTAINER_IDS[i], while its serial decides where that container is drawn.
	 */
	private WindowStruct[] mWindowStructs;
	private AbsoluteLayout mAllWindowContainer;
	private ChannelIndexControl mChannelIndexControl;
	private VoiceTalkManager mVoiceTalkManager;
	private LinearLayout mDeleteAndWindowAndButton;
	private LiveViewDiscControl mLiveViewDiscControl;
	private LiveButtonsControl mLiveButtonsControl;
	private PlayBackButtonsControl mPlayBackButtonsControl;
	private PlayBackFullScreenToolBarControl mPlayBackFullScreenToolBarControl;
	private WindowContainerOnTouchListener mOnTouchListener;
	private Button mDeleteButton;
	private LinearLayout mDeleteFrame;
	private OnUpdateTimeBarListener mOnUpdateTimeBarListener;
	
	/**
	 * Must equal the length of WINDOW_CONTAINER_IDS; findView indexes both arrays with the same
	 * counter.
	 */
	private static final int MAX_WINDOW_COUNT = 16;
	/**
	 * Layout ids of the sixteen window containers, taken in array order; entry i gets window
	 * serial i at start-up.
	 */
	private static final int[] WINDOW_CONTAINER_IDS = {R.id.id_live_window_one_1, R.id.id_live_window_one_2, R.id.id_live_window_one_3,
		R.id.id_live_window_one_4, R.id.id_live_window_one_5, R.id.id_live_window_one_6, R.id.id_live_window_one_7,
		R.id.id_live_window_one_8, R.id.id_live_window_one_9, R.id.id_live_window_one_10, R.id.id_live_window_one_11,
		R.id.id_live_window_one_12, R.id.id_live_window_one_13, R.id.id_live_window_one_14,
		R.id.id_live_window_one_15, R.id.id_live_window_one_16};
	
	/**
	 * Window that sound, talk, snapshot and pause act on. It is null until initSelectedWindow or
	 * the first touch, and upDateSelectedWindow moves it back to serial 0 when a smaller grid
	 * hides it.
	 */
	private WindowStruct mSelectedWindowStruct;
	/**
	 * Static, so the activity passed to the most recent constructor is the one every instance
	 * uses.
	 */
	private static MainActivity mMainActivity;
	
	private int mScreenWidth;
	private int mScreenHeight;
	
	/**
	 * Current grid size; after reSizeAllWindow it is one of 1, 4, 6, 9 or 16. The one-window and
	 * all-windows sizes are pixel sizes derived from it and from the visible bars.
	 */
	private int mWindowCount;
	private int mOneWindowWidth;
	private int mOneWindowHeight;
	private int mAllWindowsWidth;
	private int mAllWindowsHeight;
	
	/**
	 * Vertical offset subtracted from the window area and passed to every layout helper. It starts
	 * at 0 and is set back to 0 whenever the tab bar is hidden.
	 */
	private int mNoActionHeight;
	/**
	 * Top of the pressed window at ACTION_DOWN. ACTION_MOVE measures the upward drag from it to
	 * fade in the delete button.
	 */
	private int mPressDownYposition = 0;
	
	/**
	 * Raw screen coordinates of the previous touch event. Each move shifts the window by the
	 * difference from them.
	 */
	private int mLastX;
	private int mLastY;
	
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Time of the last ACTION_DOWN that was not handled as a double tap. A new press within 500 ms
	 * of it may count as a double tap.
	 */
	private long mLastTime = 0;

	/**
	 * Sizes read once from resources in the constructor and subtracted from the screen size in
	 * reSizeAllWindow.
	 */
	private int mLeftMenuWidth;
	private int mChannelWidth;
	private int mToolBarHeight;
	private int mProgressHeight;
	
	/**
	 * Both are overwritten on every ACTION_DOWN from the pressed window's height: MOVE_OFF_SPACE
	 * becomes h/4 and DELETE_SELECTED_SPACE becomes -h/5. For h = 300 that gives 75 and -60, so
	 * releasing with the window top at -60 or above removes it.
	 */
	private static int DELETE_SELECTED_SPACE = 90;
	private static int MOVE_OFF_SPACE = 100;
	/**
	 * Serial of every window captured at ACTION_DOWN. revertWindowSerial uses it to undo slot
	 * swaps made during a drag that ends in the delete area.
	 */
	private ArrayList<OneScreenOneWindowStatusItem> mKeyDownScreenWindowsStatusList = new ArrayList<OneScreenOneWindowStatusItem>();

	/**
	 * Read by ActionFailUpdateUIThread on each pass and written from another thread by
	 * stopActionFailUICheckThread; volatile makes that write visible to the loop.
	 */
	private volatile boolean isFinishActionFailUICheckThread = false;
	/**
	 * Grace period in milliseconds before a window left in IDLE_ING is cleared, or before a
	 * stream-config failure is shown.
	 */
	private long ACTION_FAIL_TIME_SPACE = 5000;
	
	private PlayControl mPlayControl;
	/**
	 * Reset on ACTION_DOWN and latched true during a drag once Utility.calculateMovePosition
	 * reports a slot swap. ACTION_UP reads it to decide whether to revert or re-fit the grid.
	 */
	private boolean mIsChangeWindow;
	private TimeBarControl mTimeBarControl;	
	/**
	 * Bound to the main looper, so runnables posted from ActionFailUpdateUIThread touch views on
	 * the UI thread. Its handleMessage only logs the message code.
	 */
	private Handler mHandler;
	
	/**
	 * Alpha of the delete button when it first appears, and the base to which ACTION_MOVE adds the
	 * drag-based fade.
	 */
	private static final float START_ALPHA = 0.3f;
	
	/**
	 * Debounce flags for snapshots: the first is true while a shot task is pending, the second
	 * while a 3-second reset timer is armed.
	 */
	private boolean mIsStillShotPic = false;
	private boolean mIsShotJudgeAction = false;
	
	/**
	 * Same pair for two-way talk requests; see requestOpenTwoWayTalk.
	 */
	private boolean mIsTwoWayTalkJudgeHandlerAction = false;
	private boolean mIsStillTwoWayTalk = false;
	
	/**
	 * Static lock held for the whole of every HandleTask.doInBackground, so batches of actions run
	 * one after another even if AsyncTask runs tasks in parallel.
	 */
	private static final Object mHandleLock = new Object();
	
	/**
	 * Order matters: PlayControl exists before anything can start playing, findView fills
	 * mWindowStructs, and only then are the handler and the polling thread created, because the
	 * thread reads mWindowStructs and posts to mHandler.
	 */
	public WindowControl(MainActivity mainActivity)
	{
		mMainActivity = mainActivity;
		
		// The application context is cast to CustomApplication for the screen size in pixels; the
		// window area is cut from it.
		CustomApplication application = (CustomApplication) mainActivity.getApplicationContext();
		mScreenWidth = application.getScreenWidth();
		mScreenHeight = application.getScreenHeight();
		
		// Receives this instance, so play start and stop callbacks can reach the window-count
		// listener methods.
		mPlayControl = new PlayControl(this);
		
		// The left menu width is taken from the minimum width of the menu drawable, not from a
		// dimension resource.
		mLeftMenuWidth = mainActivity.getResources().getDrawable(R.drawable.menu_preview).getMinimumWidth();
		mChannelWidth = (int)mainActivity.getResources().getDimension(R.dimen.main_channel_width);
		mToolBarHeight = (int)mainActivity.getResources().getDimension(R.dimen.live_toolbar_height);
		mProgressHeight = (int) mainActivity.getResources().getDimension(R.dimen.playback_progressbar_height);
		
		// Creates the window structs and sets the grid to 1. The window sizes stay 0 until a
		// reSizeAllWindow call.
		findView();
		
		mTimeBarControl = new TimeBarControl(mMainActivity, mPlayControl, this);
		// Handler on the main looper. ActionFailUpdateUIThread uses post() on it, so handleMessage
		// only sees sent messages and only logs them.
		mHandler = new Handler(mMainActivity.getMainLooper()) {
			public void handleMessage(Message msg) {
				Log.i(TAG, "msg.what: " + msg.what);
			}
		};
		
		// Started here; it polls until stopActionFailUICheckThread, which the activity calls when it
		// is destroyed. As an inner class it keeps this instance reachable until then.
		new ActionFailUpdateUIThread().start();
	}
	
	public int getWindowCount()
	{
		return mWindowCount;
	}
	
	/**
	 * Next size up the ladder 1 → 4 → 6 → 9 → 16; any count of 9 or more gives 16, so 16 stays 16.
	 * A count outside the ladder, such as 2, 3 or 5, returns 1.
	 */
	public int getNextWindowCount()
	{
		int nextWindowsCount = 1;
		if (getWindowCount() == 1)
		{
			nextWindowsCount = 4;
		}
		else if (getWindowCount() == 4)
		{
			nextWindowsCount = 6;
		}
		else if (getWindowCount() == 6)
		{
			nextWindowsCount = 9;
		}
		else if (getWindowCount() >= 9)
		{
			nextWindowsCount = 16;
		}
		
		return nextWindowsCount;
	}
	
	/**
	 * Next size down the ladder 16 → 9 → 6 → 4 → 1; 1 stays 1, and any other value also returns 1.
	 */
	public int getBeforeWindowCount()
	{
		int shouldShowWindowCount = 1;
		if (getWindowCount() == 16)
		{
			shouldShowWindowCount = 9;
		}
		else if (getWindowCount() == 9)
		{
			shouldShowWindowCount = 6;
		}
		else if (getWindowCount() == 6)
		{
			shouldShowWindowCount = 4;
		}
		else if (getWindowCount() == 4)
		{
			shouldShowWindowCount = 1;
		}
		else if (getWindowCount() == 1)
		{
			shouldShowWindowCount = 1;
		}
		
		return shouldShowWindowCount;
	}
	
	/**
	 * Highest serial among windows not in IDLE, or -1 when all are idle. Callers add 1 to get the
	 * cells needed: busy windows at serials 0 and 5 give 5, so a 6-cell grid.
	 */
	public int getMaxNotIdleSerial()
	{
		int notIdleSerial = -1;
		for (int i = 0; i < mWindowStructs.length; i++)
		{
			WindowStruct tempStruct = mWindowStructs[i];
			if (tempStruct.getWindowStatus() != WindowStatusEnum.IDLE)
			{
				if (tempStruct.getWindowSerial() > notIdleSerial)
				{
					notIdleSerial = tempStruct.getWindowSerial();
				}
			}
		}
		return notIdleSerial;
	}
	
	/**
	 * Only stores the value; the layout changes only when a reSizeAllWindow overload runs.
	 */
	private void setWindowCount(int count)
	{
		mWindowCount = count;
	}
	
	/**
	 * Reads the selected window without a null check, so a window must be selected and both button
	 * controls set.
	 */
	public void upDataVoiceTalkButtonUI()
	{
		if (getSelectedWindow().isVoiceTalking())
		{
			mLiveButtonsControl.setTwoWayVoiceOpen(true);
			mLiveViewDiscControl.setTwoVoiceStatus(true);
		}
		else
		{
			mLiveButtonsControl.setTwoWayVoiceOpen(false);
			mLiveViewDiscControl.setTwoVoiceStatus(false);
		}
	}
	
	public Handler getWindowControlHandler()
	{
		return mHandler;
	}
	
	public TimeBarControl getTimeBarControl()
	{
		return mTimeBarControl;
	}
	
	/**
	 * Rounds the requested count up to the next grid size: 2 or 3 become 4, 5 becomes 6, 7 or 8
	 * become 9, and 10 or more become 16. 1, 4, 6 and 9 pass through unchanged. The available area
	 * must already be set by the public overload.
	 */
	private void reSizeAllWindow(int windowcount)
	{
		// Any relayout clears the bookmark-action flag, so onUpPosition sets it only after its own
		// grid change.
		FinalInfo.setBookmarkAction(false);
		if ((windowcount > 1) && (windowcount < 4))
		{
			windowcount = 4;
		}
		else if ((windowcount > 4) && (windowcount < 6))
		{
			windowcount = 6;
		}
		else if ((windowcount > 6) && (windowcount < 9))
		{
			windowcount = 9;
		}
		else if (windowcount > 9)
		{
			windowcount = 16;
		}
		
		setWindowCount( windowcount );
		
		// Square grids split each side by the square root: for 16 windows in a 1200x800 area each
		// cell is 300x200.
		int maxRowOrColumn = (int)Math.sqrt(windowcount);
		switch ( windowcount )
		{
		case 1:
		case 4:
		case 9:
		case 16:
			mOneWindowWidth = mAllWindowsWidth / maxRowOrColumn;
			mOneWindowHeight = mAllWindowsHeight / maxRowOrColumn;
			break;
		// The 6-window grid uses cells a third of each side, like the 9 grid. How the six windows
		// fill those cells is left to Utility.arrageWindow.
		case 6:
			mOneWindowWidth = mAllWindowsWidth/3;
			mOneWindowHeight = mAllWindowsHeight/3;
			break;
		}
		
		// The delete-button column is widened to the window area so the delete strip spans the
		// whole grid.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDeleteAndWindowAndButton.getLayoutParams();
		layoutParams.width = mAllWindowsWidth;
		mDeleteAndWindowAndButton.setLayoutParams(layoutParams);
		mDeleteAndWindowAndButton.requestLayout();
		
		// Rows and columns are recomputed for the new count before Utility.arrageWindow places the
		// containers.
		for (int i = 0; i < mWindowStructs.length; i++)
		{
			WindowStruct tempStruct = mWindowStructs[i];
			tempStruct.createRowColumn(windowcount);
		}
		
		//setting all window params
		Utility.arrageWindow(MainActivity.getCurrentFrame(), windowcount, mOneWindowWidth, mOneWindowHeight, mAllWindowsWidth, mAllWindowsHeight,
				mWindowStructs, mNoActionHeight);
		
		// The new count may hide the selected window, so selection is checked after the layout.
		upDateSelectedWindow(windowcount);
	}
	
	/**
	 * Re-fits the window area to the current bars while keeping the current grid size.
	 */
	public void reSizeAllWindow(int fromFrame, OneScreenStatus oneScreenStatus)
	{
		reSizeAllWindow(fromFrame, oneScreenStatus, getWindowCount());
	}
	
	/**
	 * Computes the window area from which bars are visible, then relayouts. Width is the screen
	 * minus the left menu, minus the channel width too when the channel bar or PTZ shows. In a
	 * live frame with a 1200-pixel screen, an 80-pixel toolbar, a 48-pixel navigation bar and
	 * mNoActionHeight 0, the height is 1072; playback also subtracts the progress bar height.
	 */
	public void reSizeAllWindow(int fromFrame, OneScreenStatus oneScreenStatus, int shouldShowWindowCount)
	{
		//reset the win controls size because some views may be hidden
		if (!oneScreenStatus.isShowTabBar())
		{
			// With the tab bar hidden, the windows take the whole screen and no offset is kept.
			mNoActionHeight = 0;
			mAllWindowsWidth = mScreenWidth;
			mAllWindowsHeight = mScreenHeight;
		}
		else
		{
			// In frames other than live or playback, the area keeps its previous values and only
			// the count is applied.
			if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
			{
				if (!oneScreenStatus.isShowChannelBar() && !oneScreenStatus.isShowPTZ())
				{
					mAllWindowsWidth = mScreenWidth - mLeftMenuWidth;
				}
				else
				{
					mAllWindowsWidth = mScreenWidth - mLeftMenuWidth - mChannelWidth;
				}
				
				mAllWindowsHeight = mScreenHeight - mNoActionHeight - mToolBarHeight
						- mMainActivity.getCustomApplication().getNavigationBarHeight();
			}
			else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
			{
				if (!oneScreenStatus.isShowChannelBar() && !oneScreenStatus.isShowPTZ())
				{
					mAllWindowsWidth = mScreenWidth - mLeftMenuWidth;
				}
				else
				{
					mAllWindowsWidth = mScreenWidth - mLeftMenuWidth - mChannelWidth;
				}
				
				mAllWindowsHeight = mScreenHeight - mNoActionHeight - mToolBarHeight - mProgressHeight
						- mMainActivity.getCustomApplication().getNavigationBarHeight();
			}
		}
		
		reSizeAllWindow(shouldShowWindowCount);
	}
	
	/**
	 * When nothing is selected, or the selected serial is outside the new grid, the window holding
	 * serial 0 is selected. For example, serial 5 selected and the grid shrinking to 4 moves the
	 * selection to serial 0.
	 */
	private void upDateSelectedWindow(int windowcount)
	{
		// Serials run from 0, so a serial equal to or above the count has no cell in the grid.
		if ((getSelectedWindow() == null) || (getSelectedWindow().getWindowSerial() >= windowcount))
		{
			for (WindowStruct struct : mWindowStructs)
			{
				if (struct.getWindowSerial() == 0)
				{
					setSelectedWindow(struct);
				}
			}
		}
		// The channel list highlight is refreshed even when the selection is unchanged.
		ChannelIndexControl.updateSelectedChannel();
	}
	
	/**
	 * Builds one WindowStruct per container, gives each the child views it controls, and attaches
	 * one shared touch listener to every container.
	 */
	private void findView()
	{
		mAllWindowContainer = (AbsoluteLayout)mMainActivity.findViewById(R.id.id_live_all_windows);
		mDeleteAndWindowAndButton = (LinearLayout)mMainActivity.findViewById(R.id.id_live_delete_window_button);
		mDeleteFrame = (LinearLayout) mDeleteAndWindowAndButton.findViewById(R.id.id_delete_layout);
		
		// Each struct starts with serial i, so at first array order and slot order match.
		mWindowStructs = new WindowStruct[MAX_WINDOW_COUNT];
		for (int i = 0; i < MAX_WINDOW_COUNT; i++)
		{
			mWindowStructs[i] = new WindowStruct(i);
		}
		// The count is set to 1 before changeWindowSerial, which receives it for every window.
		setWindowCount(1);
		
		// One listener instance serves all sixteen containers; its press state is what limits a
		// gesture to one window.
		mOnTouchListener = new WindowContainerOnTouchListener();
		//initialize the view array
		for (int i = 0; i < MAX_WINDOW_COUNT && i < mWindowStructs.length; i++)
		{
			FrameLayout windowContainer = (FrameLayout)mMainActivity.findViewById(WINDOW_CONTAINER_IDS[i]);
			windowContainer.setOnTouchListener(mOnTouchListener);
			
			CustomSurfaceView surfaceView = (CustomSurfaceView)windowContainer.findViewById(R.id.id_surfaceview);
			// Surfaces stay invisible until a stream is shown in them.
			surfaceView.setVisibility(View.INVISIBLE);

			TextView channelTextView = (TextView)windowContainer.findViewById(R.id.id_channel_text);
			
			ProgressBar progressBar = (ProgressBar)windowContainer.findViewById(R.id.id_progress);
			ImageView imageView = (ImageView) windowContainer.findViewById(R.id.id_live_window_bg);
			ImageView flashImageView = (ImageView) windowContainer.findViewById(R.id.flash_imageview);
			CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout)windowContainer.findViewById(R.id.id_live_customrelativelayout);
			
			mWindowStructs[i].setCustomRelativeLayout(customRelativeLayout);
			mWindowStructs[i].setWindowContainer(windowContainer);
			mWindowStructs[i].setSurfaceView(surfaceView);
			mWindowStructs[i].setNetChannelTextView(channelTextView);
			mWindowStructs[i].setProgressBar(progressBar);
			mWindowStructs[i].setBackGroundImageView(imageView);
			mWindowStructs[i].setFlashImageView(flashImageView);
			
			// Passes the count along with the serial; the struct derives its row and column from
			// both.
			mWindowStructs[i].changeWindowSerial(i, getWindowCount());
			// The delete button is found on each pass of the loop and is the same view every time.
			mDeleteButton = (Button) mMainActivity.findViewById(R.id.id_live_delete_button);
		}
	}
	
	/**
	 * These collaborators start null. Selection changes, touches and task results use them without
	 * checks, so every setter must run before the grid is used.
	 */
	public void setChannelIndexControl(ChannelIndexControl channelIndexControl)
	{
		mChannelIndexControl = channelIndexControl;
	}
	
	public void setVoiceTalkManager(VoiceTalkManager voiceTalkManager)
	{
		mVoiceTalkManager = voiceTalkManager;
	}
	
	public void setLiveViewDiscControl(LiveViewDiscControl liveViewDiscControl)
	{
		mLiveViewDiscControl = liveViewDiscControl;
	}
	
	public void setLiveButtonsControls(LiveButtonsControl liveButtonsControl)
	{
		mLiveButtonsControl = liveButtonsControl;
	}
	
	public void setPlayBackButtonsControls(PlayBackButtonsControl playBackButtonsControl)
	{
		mPlayBackButtonsControl = playBackButtonsControl;
	}
	
	public void setPlayBackFullScreenToolBarControl(PlayBackFullScreenToolBarControl playBackFullScreenToolBarControl)
	{
		mPlayBackFullScreenToolBarControl = playBackFullScreenToolBarControl;
	}
	
	/**
	 * Selects array entry 0, which holds serial 0 only until windows are swapped. In the live
	 * frame it also updates talk buttons and may request sound, so the collaborators must be set
	 * first.
	 */
	public void initSelectedWindow()
	{
		setSelectedWindow(mWindowStructs[0]);
	}
	
	public VoiceTalkManager getVoiceTalkManager()
	{
		return mVoiceTalkManager;
	}
	
	/**
	 * Steps the grid down one size (16 → 9 → 6 → 4 → 1) and relayouts; a count of 1 stays 1.
	 */
	private void lowCurrentWindowCount() {
		switch (getWindowCount())
		{
		case 16:
			setWindowCount( 9 );
			break;
		case 9:
			setWindowCount( 6 );
			break;
		case 6:
			setWindowCount( 4 );
			break;
		case 4:
			setWindowCount( 1 );
			break;
		}
		
		reSizeAllWindow(getWindowCount());
	}
	
	/**
	 * Caps the request at 16 in the live frame and at 4 in every other frame, then lets
	 * reSizeAllWindow round it up. A request of 7 gives 9 in live and 4 in playback.
	 */
	private void upDateCurrentWindowCount(int currentViewFrame, int shouldChangeWindowCount)
	{
		if (currentViewFrame == FinalInfo.FRAME_LIVE)
		{
			if (shouldChangeWindowCount > MAX_WINDOW_COUNT)
			{
				shouldChangeWindowCount = MAX_WINDOW_COUNT;
			}
		}
		else
		{
			if (shouldChangeWindowCount > 4)
			{
				shouldChangeWindowCount = 4;
			}
		}
		
		reSizeAllWindow(shouldChangeWindowCount);
	}
	
	/**
	 * Steps the grid up one size (1 → 4 → 6 → 9 → 16) and relayouts; 16 stays 16.
	 */
	private void upCurrentWindowCount() {	
		switch (getWindowCount())
		{
		case 1:
			setWindowCount( 4 );
			break;
		case 4:
			setWindowCount( 6 );
			break;
		case 6:
			setWindowCount( 9 );
			break;
		case 9:
			setWindowCount( 16 );
			break;
		}
		
		reSizeAllWindow(getWindowCount());
	}
	
	/**
	 * Returns the internal array itself, so callers share the structs this class lays out.
	 */
	public WindowStruct[] getWindowStructs()
	{
		return mWindowStructs;
	}
	
	/**
	 * Runs on the HandleTask background thread. The device's login user id goes to the talk
	 * manager with the literal channel argument 1, and the result is stored on the window so the
	 * buttons can follow selection.
	 */
	private boolean startTwoWayTalk(long deviceID, WindowStruct selectedStruct)
	{
		int userID = AppManager.getInstance().getDeviceInfoById(deviceID).getUserID();
		// Fails with a NullPointerException if the device id is not known to AppManager.
		boolean isStartTwoWayTalkSuccess = mVoiceTalkManager.startVoiceTalk(userID, 1);
		// Stored even on failure, clearing any earlier talking mark on that window.
		selectedStruct.setIsVoiceTalking(isStartTwoWayTalkSuccess);
		return isStartTwoWayTalkSuccess;
	}
	
	/**
	 * Does nothing when no talk is running. Otherwise it stops the one session and clears the
	 * talking mark on every window, since any of them may hold it.
	 */
	private void closeTwoWayTalk()
	{
		if (mVoiceTalkManager.isTalking())
		{
			mVoiceTalkManager.stopVoiceTalk();
			for (WindowStruct struct : mWindowStructs)
			{
				struct.setIsVoiceTalking(false);
			}
		}
	}
	
	/**
	 * Returns -1 without external storage or without a RealPlayActionThread first on the selected
	 * window, 1 when the capture started, and 0 when it failed.
	 */
	private int realPlayPicShot()
	{
		int returnValue = -1;
		// Pictures go under the external storage root; when it is null the method returns -1 and
		// HandleTask shows the no-storage toast.
		File sdDir = Environment.getExternalStorageDirectory();
		if (sdDir != null)
		{
			// Only the first action thread of the window is checked; a window that is logging in
			// or playing back has another thread type there and gets -1.
			if (getSelectedWindow().getActionThreadVector().size() < 1
					|| !(getSelectedWindow().getActionThreadVector().get(0) instanceof RealPlayActionThread))
			{
				return -1;
			}
			
			RealPlayActionThread realPlayThread = (RealPlayActionThread) getSelectedWindow().getActionThreadVector().get(0);
			
			String cameraName = realPlayThread.getChannelInfo().getChannelName();
			String dvrName = AppManager.getInstance().getDeviceInfoById(realPlayThread.getChannelInfo().getDeviceID()).getName();
			String filePath =  Utility.getImageName(cameraName, dvrName);
			// Files land in "<storage>/Picture/", named by Utility.getImageName from the camera
			// and device names plus ".jpeg".
			String path = String.format("%1$s/Picture/", sdDir.getPath());
			
			File f = new File(path);
			if(f != null && !f.exists())
			{
				f.mkdirs();
			}   
			File bmpFile = new File(path+filePath+".jpeg");   

			// A failure to create the file is only printed; the capture is still attempted with
			// that path.
			try {
				bmpFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}  
			
			boolean isStartSnapSuccess = realPlayThread.getWindowStruct().getRealPlay().capturePictrue(bmpFile);
			if (isStartSnapSuccess)
			{
				returnValue = 1;
			}
			else
			{
				returnValue = 0;
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Synchronized on this instance. Returns 0 when the sound is already open, 1 when opening
	 * succeeds, and -1 with no selection or when opening fails.
	 */
	private synchronized int startSelectedChannelVoice()
	{
		int returnValue = -1;
		
		WindowStruct selectedStruct = getSelectedWindow();
		if (selectedStruct != null)
		{
			// Uses the selected window's live player even in the playback frame.
			boolean isOpenSelectedWindowVoicePlaying = selectedStruct.getRealPlay().isSoundOpen();
			if (isOpenSelectedWindowVoicePlaying)
			{
				returnValue = 0;
			}
			else
			{
				boolean isOpenSuccess = selectedStruct.getRealPlay().openSound();
				Log.i(TAG, "selectedStruct open voice isSuccess: " + isOpenSuccess);
				if (isOpenSuccess)
				{
					returnValue = 1;
				}
			}
		}
		else
		{
			Log.e(TAG, "no selected window");
		}
		
		return returnValue;
	}
	
	/**
	 * Stops sound only on windows whose live player is playing and has sound open; playback sound
	 * is untouched.
	 */
	private void stopAllLiveviewChannelVoice()
	{
		for (WindowStruct struct : mWindowStructs)
		{
			if (struct.getRealPlay().isPlaying())
			{
				if (struct.getRealPlay().isSoundOpen())
				{
					struct.getRealPlay().stopSound();
				}
			}
		}
	}
	
	/**
	 * Same return codes as realPlayPicShot, with a PlayBackActionThread first on the selected
	 * window.
	 */
	private int playbackPicShot()
	{
		int returnValue = -1;
		File sdDir = Environment.getExternalStorageDirectory();
		if (sdDir != null)
		{
			if (getSelectedWindow().getActionThreadVector().size() < 1
					|| !(getSelectedWindow().getActionThreadVector().get(0) instanceof PlayBackActionThread))
			{
				return -1;
			}
			
			PlayBackActionThread playbackThread = (PlayBackActionThread) getSelectedWindow().getActionThreadVector().get(0);
			
			String cameraName = playbackThread.getChannelInfo().getChannelName();
			String dvrName = AppManager.getInstance().getDeviceInfoById(playbackThread.getChannelInfo().getDeviceID()).getName();
			String filePath =  Utility.getImageName(cameraName, dvrName);
			String path = String.format("%1$s/Picture/", sdDir.getPath());
			
			File f = new File(path);
			if(f != null && !f.exists())
			{
				f.mkdirs();
			}   
			File bmpFile = new File(path+filePath+".jpeg");   

			try {
				bmpFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}  
			
			boolean isStartSnapSuccess = playbackThread.getWindowStruct().getPlayBack().capturePictrue(bmpFile);
			if (isStartSnapSuccess)
			{
				returnValue = 1;
			}
			else
			{
				returnValue = 0;
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Toggles the selected window's playback. It returns true when it has just paused; any status
	 * other than STAT_PAUSE is treated as running and gets paused.
	 */
	private boolean playbackPauseResume()
	{
		boolean isPause = false;
		if (getSelectedWindow().getPlayBack().getPlayBackStatus() == PlayBack.STAT_PAUSE)
		{
			getSelectedWindow().getPlayBack().resume();
			isPause = false;
		}
		else
		{
			getSelectedWindow().getPlayBack().pause();
			isPause = true;
		}
		
		return isPause;
	}
	
	/**
	 * Keeps playback sound exclusive to the selected window. It returns 1 when sound was opened, 0
	 * when it was already open or the selected window is not playing, and -1 with no selection or
	 * when opening fails.
	 */
	public int openPlayBackAudio()
	{
		int resultValue = -1;
		
		WindowStruct selectedStruct = getSelectedWindow();
		if (selectedStruct != null)
		{
			// When the selected window's sound is already open, the other windows are left alone.
			boolean isSelectedSoundOpen = selectedStruct.getPlayBack().isSoundOpen();
			if (!isSelectedSoundOpen)
			{
				// Every other window's playback sound is stopped before the selected one opens,
				// including when the selected one turns out not to be playing.
				for (int i = 0; i < mWindowStructs.length; i++)
				{
					WindowStruct tempStruct = mWindowStructs[i];
					if (tempStruct.getPlayBack().isSoundOpen())
					{
						tempStruct.getPlayBack().stopSound();
					}
				}
				
				if (selectedStruct.getPlayBack().isPlaying())
				{
					boolean isOpenSoundSuccess = selectedStruct.getPlayBack().openSound();
					if (isOpenSoundSuccess)
					{
						resultValue = 1;
					}
				}
				else
				{
					// The other windows were already silenced above, so a non-playing selection
					// leaves all windows quiet.
					resultValue = 0;
				}
			}
			else
			{
				resultValue = 0;
			}
		}
		
		return resultValue;
	}
	
	public WindowStruct getSelectedWindow()
	{
		return mSelectedWindowStruct;
	}
	
	/**
	 * Identity comparison marks exactly the given struct as selected and clears the mark on the
	 * others. The follow-up reads from the struct, so in the live frame it must not be null.
	 */
	public void setSelectedWindow(WindowStruct windowStruct)
	{
		mSelectedWindowStruct = windowStruct;
		for (int i = 0; i < mWindowStructs.length; i++)
		{
			if (windowStruct == mWindowStructs[i])
			{
				mWindowStructs[i].getCustomRelativeLayout().setWindowSelected(true);
			}
			else
			{
				mWindowStructs[i].getCustomRelativeLayout().setWindowSelected(false);
			}
		}
		// Sound, talk buttons and pause buttons follow the selection on every change.
		upDateVoiceAndTwoWayTalkAndPause(windowStruct);
	}
	
	/**
	 * Live frame: sound moves to the newly selected window unless two-way talk is active, and only
	 * when that window's player is playing, its sound is closed and its status is PLAYING.
	 * Playback frame: the pause buttons show the selected window's status, and its sound is
	 * requested when it plays silently.
	 */
	private void upDateVoiceAndTwoWayTalkAndPause(WindowStruct selectedWindowStruct) {
		if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
		{
			//if the selected channel is playing voice, the voice still play
			upDataVoiceTalkButtonUI();
			// While two-way talk holds the audio, selecting another window does not reopen channel
			// sound.
			if (!mVoiceTalkManager.isTalking())
			{
				boolean selectedChannelSound = selectedWindowStruct.getRealPlay().isSoundOpen();
				if (!selectedChannelSound)
				{
					boolean selectedChannelPlaying = selectedWindowStruct.getRealPlay().isPlaying();
					if (selectedChannelPlaying)
					{
						boolean isSelectedWindowStatusPlaying = selectedWindowStruct.getWindowStatus() == WindowStatusEnum.PLAYING;
						if (isSelectedWindowStatusPlaying)
						{
							// The queued action first stops sound on all live windows, so only the
							// new selection is heard.
							requestOpenSelectedWindowVoice();
						}
					}
				}
			}
		}
		else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
		{
			// Unlike the live branch, a null selection is tolerated here.
			if (getSelectedWindow() != null)
			{
				Log.i(TAG, "getSelectedWindow play back status : " + getSelectedWindow().getPlayBack().getPlayBackStatus());
				if (getSelectedWindow().getPlayBack().getPlayBackStatus() == PlayBack.STAT_PAUSE)
				{
					mPlayBackButtonsControl.setPauseStatus(true);
					mPlayBackFullScreenToolBarControl.setPauseStatus(true);
				}
				else
				{
					mPlayBackButtonsControl.setPauseStatus(false);
					mPlayBackFullScreenToolBarControl.setPauseStatus(false);
				}
				
				// The queued action stops sound on every other window before opening this one.
				boolean isSelectedChannelSoundOpen = getSelectedWindow().getPlayBack().isSoundOpen();
				boolean selectedChannelPlaying = selectedWindowStruct.getPlayBack().isPlaying();
				if (!isSelectedChannelSoundOpen && selectedChannelPlaying)
				{
					requestSwitchPlayBackVoice();
				}
			}
		}
	}
	
	/**
	 * The first action thread decides which stop is used; a window without threads is left as it
	 * is.
	 */
	private void stopPlayAction(WindowStruct currentPressWindowStruct)
	{
		if (currentPressWindowStruct.getActionThreadVector().size() > 0)
		{
			BaseActionThread threadTask = currentPressWindowStruct.getActionThreadVector().get(0);
			if (threadTask instanceof RealPlayActionThread)
			{
				mPlayControl.stopRealPlay(currentPressWindowStruct);
			}
			else if (threadTask instanceof PlayBackActionThread)
			{
				mPlayControl.stopPlayBack(currentPressWindowStruct);
			}
		}
	}
	
	@Override
	public void onDownPosition() {

	}
	
	/**
	 * Counts only windows whose status is PLAYING; windows that are logging in, or in other
	 * states, are not counted.
	 */
	public int getPlayingWindowCount()
	{
		int playingWindowCount = 0;
		for (int i = 0; i < mWindowStructs.length; i++)
		{
			WindowStruct tempStruct = mWindowStructs[i];
			if (tempStruct.getWindowStatus() == WindowStatusEnum.PLAYING)
			{
				playingWindowCount++;
			}
		}
		return playingWindowCount;
	}
	
	/**
	 * When the current frame's screen stack holds more than one status and the top one is in
	 * tip-window state, the selected window is passed to tipWindow, the same call a double tap
	 * makes.
	 */
	public void popTipWindowScreen()
	{
		if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
		{
			if (AppManager.getInstance().getScreenStatusControl().getLiveScreenStatusVector().size() > 1)
    		{
	    		OneScreenStatus oneScreenStatus = AppManager.getInstance().getScreenStatusControl().getLiveViewTopScreenStatus();
	    		if (oneScreenStatus.isTipWindow())
	    		{
	    			mMainActivity.tipWindow(getSelectedWindow());
	    		}
    		}
		}
		else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
		{
			if (AppManager.getInstance().getScreenStatusControl().getPlayBackScreenVector().size() > 1)
    		{
	    		OneScreenStatus oneScreenStatus = AppManager.getInstance().getScreenStatusControl().getPlayBackTopScreen();
	    		if (oneScreenStatus.isTipWindow())
	    		{
	    			mMainActivity.tipWindow(getSelectedWindow());
	    		}
    		}
		}
	}
	
	/**
	 * Called repeatedly while a list item is dragged. It marks target windows with
	 * setWindowInSpace and grows or shrinks the grid, and it picks its behaviour from the item's
	 * tag: a bookmark, a whole device, or otherwise a single channel. Rectangles are in window
	 * coordinates from getLocationInWindow, and the overlap from Utility.calculateOverLaySpace is
	 * compared with half the item area (a 200x100 item needs 10000).
	 */
	@Override
	public void onMovePosition(int rawX, int rawY, int itemWidth, int itemHeight, View view) {
		
		popTipWindowScreen();
		
		if (view.getTag(R.id.channel_type_key) instanceof BookMarkInfo)
		{
			BookMarkInfo bookMarkInfo = (BookMarkInfo) view.getTag(R.id.channel_type_key);
			
			//caculate must window's and view's coordinate but view's left and top is out of view so can't use itself's left 
			//and top coordinate must change positionArray[1] and positionArray[0]
			int beginX = rawX;
			int endX = beginX + itemWidth;
			int beginY = rawY;
			int endY = beginY + itemHeight;
			
			int[] positionArray = new int[2];
			
			//mAllWindowContainer is windows sum
			mAllWindowContainer.getLocationInWindow(positionArray);//Get this view to the position of the Windows on the main interface, and then compared therefrom
			int rightPosition = positionArray[0] + mAllWindowContainer.getMeasuredWidth();//X location
			int bottomPosition = positionArray[1] + mAllWindowContainer.getMeasuredHeight();//Y location
			
			// Overlap of the dragged item with the whole grid; 0 or less means the item is outside
			// it.
			int space = Utility.calculateOverLaySpace(beginX, endX, beginY, endY, 
					positionArray[0], rightPosition, positionArray[1], bottomPosition);
			// Outside the grid, the grid shrinks back to fit the busy windows and all highlights
			// are cleared.
			if (space <= 0)
			{
				int notIdleMaxWindowSerial = getMaxNotIdleSerial();
				int shouldChangeWindowCount = 1;
				if (notIdleMaxWindowSerial >= 0)
				{
					shouldChangeWindowCount = notIdleMaxWindowSerial + 1;
				}
				upDateCurrentWindowCount(MainActivity.getCurrentFrame(), shouldChangeWindowCount);
		        for (int i = 0; i < mWindowStructs.length; i++)
		        {
		        	WindowStruct oneWindowStruct = mWindowStructs[i];
					oneWindowStruct.getCustomRelativeLayout().setWindowInSpace(false);
		        }
			}
			else
			{
				//the window count follows the largest serial saved in the bookmark
				int bookmarkMaxWindowSerial = -1;
				// The grid is sized by the bookmark's largest saved serial: a largest serial of 6
				// asks for 7 cells, which becomes 9 in live and 4 in playback.
				for (BookMarkItemInfo info : bookMarkInfo.getBookMarkItemVector())
				{
					if (info.getWindowSerial() > bookmarkMaxWindowSerial)
					{
						bookmarkMaxWindowSerial = info.getWindowSerial();
					}
				}
				int shouldChangeWindowCount = 1;
				if (bookmarkMaxWindowSerial >= 0)
				{
					shouldChangeWindowCount = bookmarkMaxWindowSerial + 1;
				}
				upDateCurrentWindowCount(MainActivity.getCurrentFrame(), shouldChangeWindowCount);
				// The list collects every window; a bookmark item then highlights the list entry
				// at its saved serial.
				List<WindowStruct> list = new SortedWindowStructArrayList<WindowStruct>();
		        for (int i = 0; i < mWindowStructs.length; i++)
		        {
		        	WindowStruct oneWindowStruct = mWindowStructs[i];
					oneWindowStruct.getCustomRelativeLayout().setWindowInSpace(false);
					list.add(oneWindowStruct);
		        }
		        
		        for (BookMarkItemInfo info : bookMarkInfo.getBookMarkItemVector())
		        {
		        	int serial = info.getWindowSerial();
		        	// Serials beyond the sixteen windows, or beyond the list size, highlight
		        	// nothing.
		        	if (serial >= MAX_WINDOW_COUNT)
		        	{
		        		continue;
		        	}
		        	else
		        	{
			        	if (serial < list.size())
			        	{
			        		WindowStruct playWindowStruct = list.get(serial);
			        		playWindowStruct.getCustomRelativeLayout().setWindowInSpace(true);
			        	}
		        	}
		        }
			}
		}
		else if (view.getTag(R.id.channel_type_key) instanceof DeviceInfo)
		{
			// The target is the first visible window covered by at least half the item. Containers
			// with zero width or height are skipped, since they are not on screen in the current
			// grid.
			DeviceInfo deviceInfo = (DeviceInfo) view.getTag(R.id.channel_type_key);
			
			WindowStruct matchWindowStruct = null;
			
			//caculate must window's and view's coordinate but view's left and top is out of view so can't use itself's left 
			//and top coordinate must change positionArray[1] and positionArray[0]
			int beginX = rawX;
			int endX = beginX + itemWidth;
			int beginY = rawY;
			int endY = beginY + itemHeight;
			WindowStruct tempWindowStruct = null;
			int[] positionArray = null;
			
			for (int i = 0; i < mWindowStructs.length; i++)
			{
				tempWindowStruct = mWindowStructs[i];
				AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) tempWindowStruct.getWindowContainer().getLayoutParams();
				if (layoutParams.width == 0 || layoutParams.height == 0)
				{
					continue;
				}
				positionArray = new int[2];
				tempWindowStruct.getWindowContainer().getLocationInWindow(positionArray);//Get this view to the position of the Windows on the main interface, and then compared therefrom
				int rightPosition = positionArray[0] + tempWindowStruct.getWindowContainer().getMeasuredWidth();//X location
				int bottomPosition = positionArray[1] + tempWindowStruct.getWindowContainer().getMeasuredHeight();//Y location
				int space = Utility.calculateOverLaySpace(beginX, endX, beginY, endY, 
						positionArray[0], rightPosition, positionArray[1], bottomPosition);
				// Half the item's area: an item of 200x100 must overlap a window by at least 10000
				// square pixels.
				if (space >= itemWidth * itemHeight / 2)
				{
					matchWindowStruct = tempWindowStruct;
					break;
				}
			}
			
			if (matchWindowStruct != null)
			{
				if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE || MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
				{
					// A device with one channel or none behaves like a single channel: only the
					// matched window is highlighted.
					if (deviceInfo.getChannelList().size() <= 1)
					{
						for (WindowStruct struct : mWindowStructs) {
							struct.getCustomRelativeLayout().setWindowInSpace(false);
						}
						matchWindowStruct.getCustomRelativeLayout().setWindowInSpace(true);
						
						// The grid grows only when every cell already plays. Live steps up a size;
						// playback grows only from 1 to 4, matching its limit of four windows.
						if (getPlayingWindowCount() >= getWindowCount() && getWindowCount() < MAX_WINDOW_COUNT)
						{
							if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
							{
								upCurrentWindowCount();
							}
							else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
							{
								if (getWindowCount() == 1)
								{
									upCurrentWindowCount();
								}
							}
						}
					}
					else
					{
						// A multi-channel device fills windows from the matched serial onward. The
						// grid must hold either one more than the highest busy serial or the
						// matched serial plus the channel count, whichever is larger.
						int notIdleMaxWindowSerial = getMaxNotIdleSerial();
						
						// Example: busiest serial 2 and four channels dropped on serial 1 give
						// max(4, 5) = 5, which becomes a 6-cell grid in live.
						int firstCount = notIdleMaxWindowSerial + 2;
						int secondCount = matchWindowStruct.getWindowSerial() + deviceInfo.getChannelList().size();
						int shouldChangeWindowCount = 0;
						if (firstCount > secondCount)
						{
							shouldChangeWindowCount = firstCount;
						}
						else
						{
							shouldChangeWindowCount = secondCount;
						}
						
						upDateCurrentWindowCount(MainActivity.getCurrentFrame(), shouldChangeWindowCount);
				        // Windows from the matched serial up to one less than matched serial plus
				        // channel count are highlighted; in playback only serials below 4 are.
				        for (int i = 0; i < mWindowStructs.length; i++)
				        {
							WindowStruct windowStruct = mWindowStructs[i];
							if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
							{
								if (deviceInfo.getChannelList().size() == 0)
								{
									if (windowStruct == matchWindowStruct)
									{
										windowStruct.getCustomRelativeLayout().setWindowInSpace(true);
									}
									else
									{
										windowStruct.getCustomRelativeLayout().setWindowInSpace(false);
									}
								}
								else if (windowStruct.getWindowSerial() >= matchWindowStruct.getWindowSerial() && 
										windowStruct.getWindowSerial() - matchWindowStruct.getWindowSerial() < deviceInfo.getChannelList().size())
								{
									//live
									windowStruct.getCustomRelativeLayout().setWindowInSpace(true);
								}
								else
								{
									windowStruct.getCustomRelativeLayout().setWindowInSpace(false);
								}
							}
							else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
							{
								if (deviceInfo.getChannelList().size() == 0)
								{
									if (windowStruct == matchWindowStruct)
									{
										windowStruct.getCustomRelativeLayout().setWindowInSpace(true);
									}
									else
									{
										windowStruct.getCustomRelativeLayout().setWindowInSpace(false);
									}
								}
								else if (windowStruct.getWindowSerial() >= matchWindowStruct.getWindowSerial() && 
										windowStruct.getWindowSerial() - matchWindowStruct.getWindowSerial() < deviceInfo.getChannelList().size() &&
										windowStruct.getWindowSerial() < 4)
								{
									//other
									windowStruct.getCustomRelativeLayout().setWindowInSpace(true);
								}
								else
								{
									windowStruct.getCustomRelativeLayout().setWindowInSpace(false);
								}
							}
				        }
					}
				}
			}
			else
			{
				// When no window took half the item, the grid rectangle is measured reusing the
				// array left by the loop.
				mAllWindowContainer.getLocationInWindow(positionArray);//Get this view to the position of the Windows on the main interface, and then compared therefrom
				int mAllWindowContainerLeft = positionArray[0];
				int mAllWindowContainerRight = positionArray[0] + mAllWindowContainer.getMeasuredWidth();
				int mAllWindowContainerTop = positionArray[1];
				int mAllWindowContainerBottom = positionArray[1] + mAllWindowContainer.getMeasuredHeight();
				int space = Utility.calculateOverLaySpace(beginX, endX, beginY, endY, 
						mAllWindowContainerLeft, mAllWindowContainerRight, mAllWindowContainerTop, mAllWindowContainerBottom);
				// Dragged fully off the grid, the grid shrinks to fit the busy windows and all
				// highlights clear.
				if (space <= 0)
				{
					// fit the window's row and column to the windows in use
					int notIdleMaxWindowSerial = getMaxNotIdleSerial();
					int shouldChangeWindowCount = 1;
					if (notIdleMaxWindowSerial >= 0)
					{
						shouldChangeWindowCount = notIdleMaxWindowSerial + 1;
					}
					upDateCurrentWindowCount(MainActivity.getCurrentFrame(), shouldChangeWindowCount);
			        for (int i = 0; i < mWindowStructs.length; i++)
			        {
						WindowStruct windowStruct = mWindowStructs[i];
						windowStruct.getCustomRelativeLayout().setWindowInSpace(false);
			        }
				}
			}
		}
		else
		{
			// Any other tag is a single channel; over the grid it may grow the grid, and each
			// visible window it half covers is highlighted.
			WindowStruct tempWindowStruct;
			//caculate must window's and view's coordinate but view's left and top is out of view so can't use itself's left 
			//and top coordinate must change positionArray[1] and positionArray[0]
			int beginX = rawX;
			int endX = beginX + itemWidth;
			int beginY = rawY;
			int endY = beginY + itemHeight;
			int[] positionArray = new int[2];
			
			//mAllWindowContainer is windows sum
			mAllWindowContainer.getLocationInWindow(positionArray);//Get this view to the position of the Windows on the main interface, and then compared therefrom
			//positionArray[0]->x, positionArray[1]->y
			int rightPosition = positionArray[0] + mAllWindowContainer.getMeasuredWidth();//X location
			int bottomPosition = positionArray[1] + mAllWindowContainer.getMeasuredHeight();//Y location
			
			int space = Utility.calculateOverLaySpace(beginX, endX, beginY, endY, 
					positionArray[0], rightPosition, positionArray[1], bottomPosition);
			//if space > 0,mean is move stream into mAllWindowContainer
			if (space > 0)
			{
				// Same growth rule as a single-channel device: grow only when every cell plays,
				// and in playback only from 1 to 4.
				if (getPlayingWindowCount() >= getWindowCount() && getWindowCount() < MAX_WINDOW_COUNT)
				{
					if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
					{
						upCurrentWindowCount();
					}
					else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
					{
						if (getWindowCount() == 1)
						{
							upCurrentWindowCount();
						}
					}
				}
			}
			
			//caculate if need to decrease window count
			if (space <= 0)
			{
				// Off the grid, the grid steps down one size when it is larger than the busy
				// windows need.
				int matchCount = calculateMatchWindowCount(MainActivity.getCurrentFrame(), mWindowStructs);
				if (getWindowCount() > matchCount)
				{
					lowCurrentWindowCount();
				}
			}
				
	        // Every visible window covered by half the item is highlighted, so near a corner more
	        // than one window can light up.
	        for (int i = 0; i < mWindowStructs.length; i++)
	        {
				tempWindowStruct = mWindowStructs[i];
				AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) tempWindowStruct.getWindowContainer().getLayoutParams();
				//equal 0 not draw,equal 0 equal no display,ignore it
				if (layoutParams.width == 0 || layoutParams.height == 0)
				{
					continue;
				}
				positionArray = new int[2];
				tempWindowStruct.getWindowContainer().getLocationInWindow(positionArray);//Get this view to the position of the Windows on the main interface, and then compared therefrom
				int left = positionArray[0];
				int right = positionArray[0] + tempWindowStruct.getWindowContainer().getMeasuredWidth();
				int top = positionArray[1];
				int bottom = positionArray[1] + tempWindowStruct.getWindowContainer().getMeasuredHeight();
				
				// Rectangles use measured sizes, so a container laid out but not yet measured
				// counts as zero-sized.
				space = Utility.calculateOverLaySpace(beginX, endX, beginY, endY, 
						left, right, top, bottom);
				//In a window over 50% is to relect this Windows
				if (space >= itemWidth * itemHeight / 2)
				{
					tempWindowStruct.getCustomRelativeLayout().setWindowInSpace(true);
				}
				else 
				{
					tempWindowStruct.getCustomRelativeLayout().setWindowInSpace(false);
				}
			}
		}
	}
	
	/**
	 * Replays the live snapshot kept by saveLiveScreenStatus. The grid is sized to the largest
	 * saved serial plus one, and then the bookmark logic runs.
	 */
	public void revertLiveScreenPlay()
	{
		//replay save live screen window
    	Log.i(TAG, "onCreate isOnCreateInit  bookmarksize : " + revertLiveBookmarkInfo.getBookMarkItemVector().size());
    	
    	// An empty snapshot leaves maxSerial at -1 and the grid at 1; playBookmarkAction then
    	// stops every window, since none is kept.
    	int maxSerial = -1;
    	for (BookMarkItemInfo item : revertLiveBookmarkInfo.getBookMarkItemVector())
    	{
    		int serial = item.getWindowSerial();
    		if (serial > maxSerial)
    		{
    			maxSerial = serial;
    		}
    	}
    	
		int shouldChangeWindowCount = 1;
		if (maxSerial >= 0)
		{
			shouldChangeWindowCount = maxSerial + 1;
		}
        
        upDateCurrentWindowCount(MainActivity.getCurrentFrame(), shouldChangeWindowCount);
        playBookmarkAction(revertLiveBookmarkInfo);
	}
	
	/**
	 * Stops windows whose serial is not in the bookmark, and logs devices out when there is no
	 * network. Each item is then bound to the window with its serial: devices that are not logged
	 * in are logged in, and the others start live play on the matching channel number.
	 */
	private void playBookmarkAction(BookMarkInfo bookMarkInfo)
	{
		for (BookMarkItemInfo item : bookMarkInfo.getBookMarkItemVector())
		{
			Log.i(TAG, "BOOKMAR WINDOW SERIAL : " + item.getWindowSerial());
		}
		
		//close other window
        for (WindowStruct struct : mWindowStructs)
        {
        	// A window is kept only if some bookmark item has its serial.
        	boolean isNeedDoCloseAction = true;
        	for (BookMarkItemInfo item : bookMarkInfo.getBookMarkItemVector())
        	{
        		if (struct.getWindowSerial() == item.getWindowSerial())
        		{
        			isNeedDoCloseAction = false;
        			break;
        		}
        	}
        	
        	if (isNeedDoCloseAction)
        	{
        		if (struct.getActionThreadVector().size() > 0)
    			{
    				BaseActionThread task = struct.getActionThreadVector().get(0);
					if (task instanceof RealPlayActionThread)
					{
						mPlayControl.stopRealPlay(struct);
					}
					else if (task instanceof PlayBackActionThread)
					{
						mPlayControl.stopPlayBack(struct);						
					}
    			}
        	}
        }
        
        // Lists each device the bookmark uses once; indexOf skips a device already added.
        List<DeviceInfo> mDeviceList = new ArrayList<DeviceInfo>();
        
        for (BookMarkItemInfo item : bookMarkInfo.getBookMarkItemVector())
        {
        	for (DeviceInfo deviceInfo : AppManager.getInstance().getDeviceList())
        	{
        		if (deviceInfo.getID() == item.getDeviceID())
        		{
        			// Devices not in AppManager's list are never added, so their items are skipped
        			// below.
        			if (mDeviceList.indexOf(deviceInfo) < 0)
        			{
        				mDeviceList.add(deviceInfo);
        			}
        		}
        	}
        }
        
        // Without network, every device used is logged out and marked offline before login is
        // attempted below.
        if (!AppManager.getInstance().getMainActivity().isNetWork())
        {
        	for (DeviceInfo device : mDeviceList)
	        {
	        	offLineDevice(device);
	        }
        	
    		ChannelIndexControl.updateOnLineDeviceMark();
        }

        for (BookMarkItemInfo item : bookMarkInfo.getBookMarkItemVector())
        {
        	DeviceInfo tempDeviceInfo = null;
        	WindowStruct tempWindowStruct = null;
        	for(DeviceInfo device : mDeviceList)
        	{
        		if (device.getID() == item.getDeviceID())
        		{
        			tempDeviceInfo = device;
        			break;
        		}
        	}
        	for (WindowStruct window : mWindowStructs)
        	{
        		if (window.getWindowSerial() == item.getWindowSerial())
        		{
        			tempWindowStruct = window;
        			break;
        		}
        	}

        	// Items whose device or window serial is not found are skipped.
        	if (tempDeviceInfo != null && tempWindowStruct != null)
        	{
        		// A negative user id means the device is not logged in.
        		if (tempDeviceInfo.getUserID() < 0)
        		{
    				// Passes 1000 plus the channel number as the channel argument, unlike the drag
    				// paths, which pass a position in the channel list.
    				mPlayControl.loginDevice(tempWindowStruct, tempDeviceInfo, 1000 + item.getChannelNo(), MainActivity.getCurrentFrame());
        		}
        		else
        		{
        			// Channels are matched by number; when none matches, that window is left
        			// empty.
        			for (ChannelInfo channel : tempDeviceInfo.getChannelList())
        			{
        				if (channel.getChannelNo() == item.getChannelNo())
        				{
        					mPlayControl.startRealPlay(tempWindowStruct, channel);
        					break;
        				}
        			}
        		}
        	}
        }
	}
	
	/**
	 * Called when a dragged item is released. A bookmark on the grid plays its layout. A device
	 * fills the windows highlighted during the move, one channel each. A single channel plays in
	 * the window it half covers. Dropping outside the grid only refits it.
	 */
	@Override
	public void onUpPosition(int rawX, int rawY, int itemWidth, int itemHeight, View view) {
		
		// All highlights are cleared first, whether or not the bookmark lands on the grid.
		if (view.getTag(R.id.channel_type_key) instanceof BookMarkInfo)
		{
			// This list is filled but not read afterwards.
			List<WindowStruct> currentWindowStructList = new SortedWindowStructArrayList<WindowStruct>();
			for (int i = 0; i < mWindowStructs.length; i++)
	        {
				WindowStruct windowStruct = mWindowStructs[i];
				windowStruct.getCustomRelativeLayout().setWindowInSpace(false);
				currentWindowStructList.add(windowStruct);
	        }
			
			BookMarkInfo bookMarkInfo = (BookMarkInfo) view.getTag(R.id.channel_type_key);
			//caculate must window's and view's coordinate but view's left and top is out of view so can't use itself's left 
			//and top coordinate must change positionArray[1] and positionArray[0]
			int beginX = rawX;
			int endX = beginX + itemWidth;
			int beginY = rawY;
			int endY = beginY + itemHeight;
			
			int[] positionArray = new int[2];
			//mAllWindowContainer is windows sum
			mAllWindowContainer.getLocationInWindow(positionArray);//Get this view to the position of the Windows on the main interface, and then compared therefrom
			int rightPosition = positionArray[0] + mAllWindowContainer.getMeasuredWidth();//X location
			int bottomPosition = positionArray[1] + mAllWindowContainer.getMeasuredHeight();//Y location
			
			int space = Utility.calculateOverLaySpace(beginX, endX, beginY, endY, 
					positionArray[0], rightPosition, positionArray[1], bottomPosition);
			
			// Released outside the grid: the grid shrinks to fit the busy windows and nothing
			// plays.
			if (space <= 0)
			{
				//mean not in windows all,next not handle just return 
				int notIdleMaxWindowSerial = getMaxNotIdleSerial();
				int shouldChangeWindowCount = 1;
				if (notIdleMaxWindowSerial >= 0)
				{
					shouldChangeWindowCount = notIdleMaxWindowSerial + 1;
				}
				upDateCurrentWindowCount(MainActivity.getCurrentFrame(), shouldChangeWindowCount);
	        	return;
			}
			else
			{
				//in the window Touch area
				FinalInfo.setBookmarkAction(true);
				// The flag is set first; reSizeAllWindow clears it on the next grid change.
				playBookmarkAction(bookMarkInfo);
				return;
			}
		}
		else
		{
			// A device drop uses the windows highlighted by onMovePosition rather than measuring
			// again.
			if (view.getTag(R.id.channel_type_key) instanceof DeviceInfo)
			{
				DeviceInfo deviceInfo = (DeviceInfo) view.getTag(R.id.channel_type_key);
				
				// Collected in sorted order, so channel i of the device goes to the i-th target
				// window.
				List<WindowStruct> playWindowStructList = new SortedWindowStructArrayList<WindowStruct>();
				
				for (int i = 0; i < mWindowStructs.length; i++)
		        {
					WindowStruct windowStruct = mWindowStructs[i];
					// The highlight is read before it is cleared on the next line; clearing first
					// would lose the targets.
					if (windowStruct.getCustomRelativeLayout().isWindowInSpace())
					{
						playWindowStructList.add(windowStruct);
					}
					windowStruct.getCustomRelativeLayout().setWindowInSpace(false);
		        }
				
		        // If any target is still logging in, by status or by a LoginActionThread, the drop
		        // is ignored so two logins do not race on one window.
		        for (WindowStruct windowStruct : playWindowStructList)
		        {
		        	if (windowStruct.getWindowStatus() == WindowStatusEnum.LOGINING)
		        	{
		        		return;
		        	}
		        }
		        
		        for (WindowStruct windowStruct : playWindowStructList)
		        {
		        	for (int i = 0; i < windowStruct.getActionThreadVector().size(); i++)
		        	{
		        		BaseActionThread tempthread = windowStruct.getActionThreadVector().get(i);
		        		if (tempthread instanceof LoginActionThread)
		        		{
		        			return;
		        		}
		        	}
		        }
		        
		        // With no target windows the drop falls through to upDateWindowCount.
		        if (playWindowStructList.size() > 0)
		        {
		        	// The first target becomes the selection, so sound and talk follow it.
		        	setSelectedWindow(playWindowStructList.get(0));
		        	// Pairs run only up to the shorter of the window and channel lists; extra
		        	// windows keep their content, and extra channels are not shown.
		        	for (int i = 0; i < playWindowStructList.size() && i < deviceInfo.getChannelList().size(); i++)
			        {
		        		WindowStruct tempPalyStruct = playWindowStructList.get(i);
			        	ChannelInfo palyChannel = deviceInfo.getChannelList().get(i);
			        	
			        	//close the stream playing in the target window
			        	if (tempPalyStruct.getRealPlay().isPlaying())
			        	{
			        		mPlayControl.stopRealPlay(tempPalyStruct);
			        	}
			        	else if (tempPalyStruct.getPlayBack().isPlaying())
			        	{
			        		mPlayControl.stopPlayBack(tempPalyStruct);
			        	}
			        	
		        		// The same channel playing in any other window is stopped, so a channel is
		        		// shown in only one window at a time.
		        		for (int j = 0; j < mWindowStructs.length; j++)
		    	        {
		    	        	WindowStruct tempWindowStruct = mWindowStructs[j];
		    	        	if (tempWindowStruct == tempPalyStruct)
		    	        	{
		    	        		continue;
		    	        	}
		    	        	for (int k = 0; k < tempWindowStruct.getActionThreadVector().size(); k++)
		    	        	{
		    	        		BaseActionThread tempthread = tempWindowStruct.getActionThreadVector().get(k);
		    	        		// Login threads do not skip the window; the scan goes on to its
		    	        		// later threads.
		    	        		if (tempthread instanceof LoginActionThread)
		    	        		{
		    	        			continue;
		    	        		}
		    	        		else if (tempthread instanceof RealPlayActionThread)
		    	        		{
		    	        			RealPlayActionThread tempRealPlay = (RealPlayActionThread) tempthread;
		    	        			ChannelInfo tempChannelInfo = tempRealPlay.getChannelInfo();
		    	        			
		    	        			// Live threads match on both channel number and device id.
		    	        			if (tempChannelInfo.getChannelNo() == palyChannel.getChannelNo()
		    	        					&& tempChannelInfo.getDeviceID() == palyChannel.getDeviceID())
		    	        			{
		    	        				mPlayControl.stopRealPlay(tempWindowStruct);
		    	        				break;
		    	        			}
		    	        		}
		    	        		else if (tempthread instanceof PlayBackActionThread)
		    	        		{
		    	        			PlayBackActionThread tempPlayBack = (PlayBackActionThread) tempthread;
		    	        			ChannelInfo tempChannelInfo = tempPlayBack.getChannelInfo();
		    	        			
		    	        			if (tempChannelInfo.getChannelNo() == palyChannel.getChannelNo()
		    	        					&& tempChannelInfo.getDeviceID() == palyChannel.getDeviceID())
		    	        			{
		    	        				// Turned off before the stop, so the stopped window is not
		    	        				// left gray.
		    	        				tempPlayBack.setIsNeedShowGrayWhenStop(false);
		    	        				mPlayControl.stopPlayBack(tempWindowStruct);
		    	        				break;
		    	        			}
		    	        		}
		    	        	}
		    	        }
			        }
		        	
		        	// Live frame. Logged in with network: each pair starts live play. Logged in
		        	// without network: the device is logged out and each pair is logged in. Not
		        	// logged in: each pair is logged in with its list position as the channel
		        	// index.
		        	if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
		        	{
		        		// A device without channels is still logged in, from the first target with
		        		// index 0.
		        		if (deviceInfo.getChannelList().size() > 0)
        				{
	        				if (deviceInfo.getUserID() >= 0)
	        				{
	        					if (AppManager.getInstance().getMainActivity().isNetWork())
	        					{
	        						for (int i = 0; i < playWindowStructList.size() && i < deviceInfo.getChannelList().size(); i++)
	        				        {
	        							WindowStruct playWindow = playWindowStructList.get(i);
	        							ChannelInfo playChannel = deviceInfo.getChannelList().get(i);
	        							// Sets the channel's open type before start; the same
	        							// happens on the single-channel drop.
	        							playChannel.setRealPlayOpenType(REALPLAY_OPEN_TYPE_ENUM.NORMAL);
	        							mPlayControl.startRealPlay(playWindow, playChannel);
	        				        }
	        					}
	        					else
	        					{
	        						// Without network the session is dropped and a fresh login per
	        						// window is attempted.
	        						offLineDevice(deviceInfo);
	        						int playWindowCount = playWindowStructList.size();
	        						int channelListSize = deviceInfo.getChannelList().size();
	        						for (int i = 0; i < playWindowCount && i < channelListSize; i++)
	        						{
	        							mPlayControl.loginDevice(playWindowStructList.get(i), deviceInfo, i, MainActivity.getCurrentFrame());
	        						}
	        					}
	        				}
	        				else
	        				{
	        					offLineDevice(deviceInfo);
	        					int playWindowCount = playWindowStructList.size();
	        					int channelListSize = deviceInfo.getChannelList().size();
								for (int i = 0; i < playWindowCount && i < channelListSize; i++)
		        				{
									mPlayControl.loginDevice(playWindowStructList.get(i), deviceInfo, i, MainActivity.getCurrentFrame());
		        				}
	        				}
        				}
        				else
        				{
        					if (playWindowStructList.size() > 0)
        					{
        						mPlayControl.loginDevice(playWindowStructList.get(0), deviceInfo, 0, MainActivity.getCurrentFrame());
        					}
        				}
		        	}
		        	else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
		        	{
		        		boolean isNeedReturn = false;
		        		
		        		//a running live stream blocks starting playback
		        		for (WindowStruct windowStruct : mWindowStructs)
			        	{
		        			// Any window with a live thread blocks a playback drop; the whole drop
		        			// is then ignored.
		        			for (BaseActionThread thread : windowStruct.getActionThreadVector())
			        		{
			        			if (thread instanceof RealPlayActionThread)
			        			{
			        				isNeedReturn = true;
			        				break;
			        			}
			        		}
		        			
		        			if (isNeedReturn)
		        			{
		        				break;
		        			}
			        	}
		        		
		        		if (isNeedReturn)
		        		{
		        			return;
		        		}
		        		
		        		// Playback: same login rules as live, but a started session uses
		        		// startPlayBack with the two flags true and false.
		        		if (deviceInfo.getChannelList().size() > 0)
		        		{
			        		if (deviceInfo.getUserID() >= 0)
		        			{
		        				if (AppManager.getInstance().getMainActivity().isNetWork())
				        		{
		        					for (int i = 0; i < playWindowStructList.size() && i < deviceInfo.getChannelList().size(); i++)
						        	{
						        		// Only the first four pairs start playback, counted by
						        		// position in the target list, not by window serial.
						        		if (i < 4)
						        		{
						        			WindowStruct playWindow = playWindowStructList.get(i);
							        		ChannelInfo playChannel = deviceInfo.getChannelList().get(i);
							        		
							        		mPlayControl.startPlayBack(playWindow, playChannel, true, false);
						        		}
						        		else
						        		{
						        			break;
						        		}
						        	}
				        		}
		        				else
		        				{
		        					offLineDevice(deviceInfo);
		        					for (int i = 0; i < playWindowStructList.size() && i < deviceInfo.getChannelList().size(); i++)
	        				        {
		        						mPlayControl.loginDevice(playWindowStructList.get(i), deviceInfo, i, MainActivity.getCurrentFrame());
	        				        }
		        				}
		        			}
			        		else
			        		{
			        			offLineDevice(deviceInfo);
			        			for (int i = 0; i < playWindowStructList.size() && i < deviceInfo.getChannelList().size(); i++)
		        				{
			        				mPlayControl.loginDevice(playWindowStructList.get(i), deviceInfo, i, MainActivity.getCurrentFrame());
		        				}
			        		}
		        		}
		        		else
		        		{
		        			if (playWindowStructList.size() > 0)
	        				{
	        					mPlayControl.loginDevice(playWindowStructList.get(0), deviceInfo, 0, MainActivity.getCurrentFrame());
	        				}
		        		}
		        	}
		        }
		        else
		        {
	        		//mean not in windows all,next not handle just return 
	        		upDateWindowCount();
		        }
			}
			else
			{
				// Single channel: the target is the first visible window covered by half the item.
				// Its rectangle comes from the layout params, not the measured size as in
				// onMovePosition.
				WindowStruct selectedWindowStruct = null;
				
				for (int i = 0; i < mWindowStructs.length; i++)
		        {
					WindowStruct windowStruct = mWindowStructs[i];
					windowStruct.getCustomRelativeLayout().setWindowInSpace(false);
					
					FrameLayout windowContainer = windowStruct.getWindowContainer();
					AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) windowStruct.getWindowContainer().getLayoutParams();
					//equal 0 not draw,equal 0 equal no display,ignore it
					if (layoutParams.width == 0 || layoutParams.height == 0)
					{
						continue;
					}
					int beginX = rawX;
					int endX = beginX + itemWidth;
					int beginY = rawY;
					int endY = beginY + itemHeight;
					int[] positionArray = new int[2];
					windowContainer.getLocationInWindow(positionArray);
					int rightPosition = positionArray[0] + layoutParams.width;
					int bottomPosition = positionArray[1] + layoutParams.height;
					
					int space = Utility.calculateOverLaySpace(beginX, endX, beginY, endY, 
							positionArray[0], rightPosition, positionArray[1], bottomPosition);
					//In a window over 50% is to relect this Windows point
					if (space >= itemWidth * itemHeight / 2)
					{
						selectedWindowStruct = windowStruct;
						break;
					}
		        }
				
				// No covered window: the live or playback grid is refit to its busy windows.
				if (selectedWindowStruct != null)
				{
					// Selected before any stream changes, so sound and talk follow the drop
					// target.
					setSelectedWindow(selectedWindowStruct);
					// The tag is cast here because it was neither a bookmark nor a device.
					ChannelInfo channelInfo = (ChannelInfo) view.getTag(R.id.channel_type_key);
					// Stops this channel in any other window whose first thread is live or
					// playback.
					for (int i = 0; i < mWindowStructs.length; i++)
			        {
						WindowStruct tempWindowStruct = mWindowStructs[i];
						if (tempWindowStruct == selectedWindowStruct)
						{
							continue;
						}
						if (tempWindowStruct.getActionThreadVector().size() <= 0)
						{
							continue;
						}
						
						BaseActionThread tempthread = tempWindowStruct.getActionThreadVector().get(0);

						if (tempthread instanceof LoginActionThread)
						{
							continue;
						}
						else if (tempthread instanceof RealPlayActionThread)
						{
							RealPlayActionThread tempRealThread = (RealPlayActionThread) tempthread;
							ChannelInfo tempChannelInfo = tempRealThread.getChannelInfo();
							if (tempChannelInfo.getDeviceID() == channelInfo.getDeviceID() 
									&& tempChannelInfo.getChannelNo() == channelInfo.getChannelNo())
							{
								mPlayControl.stopRealPlay(tempWindowStruct);
							}
						}
						else if (tempthread instanceof PlayBackActionThread)
						{
							PlayBackActionThread tempPlayBackThread = (PlayBackActionThread) tempthread;
		        			ChannelInfo tempChannelInfo = tempPlayBackThread.getChannelInfo();
		        			
		        			// Playback threads are stopped only when they hold this same
		        			// ChannelInfo object; the id test inside then always holds.
		        			if (tempChannelInfo == channelInfo)
		        			{
		        				if (tempChannelInfo.getDeviceID() == channelInfo.getDeviceID() 
										&& tempChannelInfo.getChannelNo() == channelInfo.getChannelNo())
			        			{
		        					mPlayControl.stopPlayBack(tempWindowStruct);
			        			}
		        			}
						}
			        }

					// The channel's device is looked up by id; an unknown id throws here.
					DeviceInfo deviceInfo = AppManager.getInstance().getDeviceInfoById(channelInfo.getDeviceID());
        			// Logged in with network: play at once. Logged in without network: log out and
        			// log in again. Not logged in: log in. Both login paths pass the channel's
        			// position in the device list.
        			if (deviceInfo.getUserID() >= 0)
        			{
        				if (AppManager.getInstance().getMainActivity().isNetWork())
		        		{
        					// The target stream is not stopped here. The drop relies on
        					// PlayControl's start calls to replace whatever the window shows.
        					if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
    	        			{
    	        				channelInfo.setRealPlayOpenType(REALPLAY_OPEN_TYPE_ENUM.NORMAL);
    	        				mPlayControl.startRealPlay(selectedWindowStruct, channelInfo);
    	        			}
    	        			else 
    	        			{
    	        				mPlayControl.startPlayBack(selectedWindowStruct, channelInfo, true, false);
    	        			}
		        		}
        				else
        				{
        					offLineDevice(deviceInfo);
        					mPlayControl.loginDevice(selectedWindowStruct, deviceInfo, deviceInfo.getChannelIndexByChannelNo(channelInfo.getChannelNo()), MainActivity.getCurrentFrame());
        				}
        			}
	        		else
	        		{
	        			//device donot login
	        			offLineDevice(deviceInfo);
	        			mPlayControl.loginDevice(selectedWindowStruct, deviceInfo, deviceInfo.getChannelIndexByChannelNo(channelInfo.getChannelNo()), MainActivity.getCurrentFrame());
	        		}
				}
				else
				{
					//mean not in windows all,next not handle
					if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE
							|| MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
					{
						upDateWindowCount();
					}
				}
			}
		}
	}

	/**
	 * Logs out only when a login is held (user id 0 or more), and always marks the device offline.
	 */
	private void offLineDevice(DeviceInfo device)
	{
		if (device.getUserID() >= 0)
		{
			device.logout();
		}
		device.setOnline(false);  
	}
	
	/**
	 * Finds the highest serial among non-idle windows (0 when none) and maps it to the smallest
	 * grid that shows it. Frame type 0: serials 9-15 → 16, 6-8 → 9, 4-5 → 6, 1-3 → 4, otherwise 1.
	 * For example, a busy window at serial 7 needs 9 cells.
	 */
	public static int calculateMatchWindowCount(int frameType, WindowStruct[] windowArray)
	{
		// Starts at 0, so a grid whose only busy window is serial 0 and a grid with none busy both
		// give 1.
		int count = 0;
		int matchWindowCount = 1;
		
		for (int i = 0; i < windowArray.length; i++)
		{
			WindowStruct struct = windowArray[i];
			if (struct.getWindowStatus() != WindowStatusEnum.IDLE)
			{
				if (struct.getWindowSerial() > count)
				{
					count =  struct.getWindowSerial();
				}
			}
		}
		
		if (frameType == 0)
		{
			if ( count > 8 )
			{
				matchWindowCount = 16;
			}
			else if (count > 5)
			{
				matchWindowCount = 9;
			}
			else if (count > 3)
			{
				matchWindowCount = 6;
			}
			else if (count > 0)
			{
				matchWindowCount = 4;
			}
		}
		else if (frameType == 1)
		{
			// Frame type 1 has at most four windows, so any busy serial above 0 gives 4. Other
			// frame types always give 1.
			if ( count > 0 )
			{
				matchWindowCount = 4;
			}
		}

		return matchWindowCount;
	}
	
	public void liveFrameShow() {
	}
	
	/**
	 * Static snapshot of the live layout, shared by every instance and outliving a recreated
	 * WindowControl in the same process.
	 */
	private static BookMarkInfo revertLiveBookmarkInfo = new BookMarkInfo();

	/**
	 * Replaces the snapshot with one item per window whose live player is playing. It records the
	 * channel number, device id and stream type from the current channel, plus the window serial.
	 */
	public void saveLiveScreenStatus() {
		revertLiveBookmarkInfo.getBookMarkItemVector().clear();
		for (WindowStruct tempStruct : getWindowStructs())
		{
			if (tempStruct.getRealPlay().isPlaying())
			{
				BookMarkItemInfo bItemInfo = new BookMarkItemInfo();
				// When the current channel is null the item keeps its default channel fields but
				// still records the serial.
				if (tempStruct.getCurrentChannelInfo() != null)
				{
					bItemInfo.setChannelNo(tempStruct.getCurrentChannelInfo().getChannelNo());
					bItemInfo.setDeviceID(tempStruct.getCurrentChannelInfo().getDeviceID());
					bItemInfo.setSteamType(tempStruct.getCurrentChannelInfo().getCodeType());
				}
				bItemInfo.setWindowSerail(tempStruct.getWindowSerial());
				revertLiveBookmarkInfo.getBookMarkItemVector().add(bItemInfo);
			}
		}
	}
	
	public void clearLiveScreenStatus()
	{
		revertLiveBookmarkInfo.getBookMarkItemVector().clear();
	}

	/**
	 * Stops each window by its first action thread. Windows that are IDLE_ING or IDLE after the
	 * stops are forced to IDLE with label, surface and progress bar cleared; windows in other
	 * states keep their UI.
	 */
	public void closeAllLive() {
		// Cleared first, so stops made here are not treated as part of a bookmark action.
		FinalInfo.setBookmarkAction(false);
		for (int i = 0; i < mWindowStructs.length; ++i)
		{
			WindowStruct windowStruct = mWindowStructs[i];
			if (windowStruct.getActionThreadVector().size() > 0)
			{
				BaseActionThread task = windowStruct.getActionThreadVector().get(0);
				if (task instanceof RealPlayActionThread)
				{
					mPlayControl.stopRealPlay(windowStruct);
				}
				else if (task instanceof PlayBackActionThread)
				{
					mPlayControl.stopPlayBack(windowStruct);
				}
			}
			
			if (windowStruct.getWindowStatus() == WindowStatusEnum.IDLE_ING || windowStruct.getWindowStatus() == WindowStatusEnum.IDLE)
			{
				windowStruct.setWindowStatus(WindowStatusEnum.IDLE);
				windowStruct.getNetChannelTextView().setText("");
				windowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
				windowStruct.hideProgressBar();
			}
		}
	}
	
	/**
	 * Playback threads are told not to leave the window gray, stopPlayBack is called on every
	 * window, and windows left IDLE_ING are set to IDLE with an empty label.
	 */
	public void closeAllPlayBack()
	{
		for (int i = 0; i < mWindowStructs.length; ++i)
		{
			WindowStruct windowStruct = mWindowStructs[i];
			windowStruct.getImageView().setVisibility(View.INVISIBLE);
			// Must run before stopPlayBack so the flag applies to this stop.
			for (BaseActionThread tempthread : windowStruct.getActionThreadVector())
			{
				if (tempthread instanceof PlayBackActionThread)
				{
					PlayBackActionThread tempPlay = (PlayBackActionThread) tempthread;
					tempPlay.setIsNeedShowGrayWhenStop(false);
				}
			}
			mPlayControl.stopPlayBack(windowStruct);
			
			if (windowStruct.getWindowStatus() == WindowStatusEnum.IDLE_ING)
			{
				windowStruct.setWindowStatus(WindowStatusEnum.IDLE);
				windowStruct.getNetChannelTextView().setText("");
			}
		}
	}

	/**
	 * Refits the grid to the busy windows. When exactly one window is busy in a multi-window grid,
	 * it first swaps slots with serial 0, so the refit to one cell shows it.
	 */
	@Override
	public void upDateWindowCount() {
		// Called at the start of every refit, including the one run after each poll.
		popTipWindowScreen();
		if (getWindowCount() > 1)
		{
			int notIdleCount = 0;
			for (WindowStruct struct : mWindowStructs)
			{
				if (struct.getWindowStatus() != WindowStatusEnum.IDLE)
				{
					notIdleCount++;
				}
			}
			
			Log.i(TAG, "notIdle: " + notIdleCount);
			
			// Example: in a 6-cell grid only the window at serial 5 is busy; it swaps with serial
			// 0, calculateMatchWindowCount then gives 1, and the grid becomes a single cell
			// showing it.
			if (notIdleCount == 1)
			{
				WindowStruct zeroSerialStruct = null;
				WindowStruct playWindowStruct = null;
				for (WindowStruct struct : mWindowStructs)
				{
					if (struct.getWindowSerial() == 0)
					{
						zeroSerialStruct = struct;
						break;
					}
				}
				
				for (WindowStruct struct : mWindowStructs)
				{
					if (struct.getWindowStatus() != WindowStatusEnum.IDLE)
					{
						playWindowStruct = struct;
						break;
					}
				}
				
				if (zeroSerialStruct != null && playWindowStruct != null)
				{
					// If the busy window already holds serial 0, both arguments are the same
					// struct.
					Utility.changeWindowSerial(zeroSerialStruct, playWindowStruct, getWindowCount());
				}
			}
		}
		
		// Resizes only when the count differs, so repeated calls from the poll runnable cost
		// nothing when the grid already fits.
		int matchWindowCount = calculateMatchWindowCount(MainActivity.getCurrentFrame(), mWindowStructs);
		if (getWindowCount() != matchWindowCount)
		{
			reSizeAllWindow(matchWindowCount);
		}
	}

	/**
	 * Notifies the channel list adapter so its play marks refresh.
	 */
	@Override
	public void upDateChannel() {
		mChannelIndexControl.notifyDataSetChanged();
	}

	/**
	 * The listener also goes to PlayControl. ACTION_DOWN in the playback frame calls it without a
	 * null check, so it must be set before playback touches.
	 */
	public void setPlayBackTimebarListener(OnUpdateTimeBarListener listener) {
		mOnUpdateTimeBarListener = listener;
		mPlayControl.setUpdateTimeBarListener(listener);
	}

	public void stopTimeBarThread() {
		mTimeBarControl.stopTimeThread();
	}
	
	/**
	 * Marks every window to restart playback; ACTION_DOWN clears the mark again for the window
	 * that is pressed.
	 */
	public void setAllWindowNeedStartPlayBack()
	{
		for (WindowStruct struct : mWindowStructs)
		{
			struct.setScrollNeedReStartPlayBack(true);
		}
	}
	
	/**
	 * A new player is created on every call, and the last one released; the resource descriptor
	 * is closed once setDataSource has taken it.
	 */
	public void takePictureSound() {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			// A freshly created player is not playing, so the reset below does not run.
			mMediaPlayer = new MediaPlayer();
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.reset();
			}
			AssetFileDescriptor fd = mMainActivity.getResources()
					.openRawResourceFd(R.raw.paizhao);
			mMediaPlayer.setDataSource(fd.getFileDescriptor(),
					fd.getStartOffset(), fd.getLength());
			fd.close();
			// prepare() is synchronous and runs on the caller's thread. Failures are only printed,
			// so a missing sound fails silently.
			mMediaPlayer.prepare();
			mMediaPlayer.start();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The parameter shadows the field of the same name. Each saved item restores its struct's
	 * serial, matched by identity, using the given grid size.
	 */
	private void revertWindowSerial(ArrayList<OneScreenOneWindowStatusItem> mKeyDownScreenWindowsStatusList, int windowcount)
	{
		for (OneScreenOneWindowStatusItem item : mKeyDownScreenWindowsStatusList)
		{
			for (WindowStruct struct : mWindowStructs)
			{
				if (item.getWindowStruct() == struct)
				{
					struct.changeWindowSerial(item.mWindowSerial, windowcount);
					break;
				}
			}
		}
	}
	
	public BookMarkInfo getSaveLiveInfo()
	{
		return revertLiveBookmarkInfo;
	}
	
	/**
	 * Flags for the snapshot and talk debounce; shotPic and the talk request methods explain how
	 * they are used.
	 */
	public void setStillShotPic(boolean status)
	{
		mIsStillShotPic = status;
	}

	public boolean isStillShotPic()
	{
		return mIsStillShotPic;
	}

	public boolean isJudgeAction()
	{
		return mIsShotJudgeAction;
	}

	public void setJudgeAction(boolean status)
	{
		mIsShotJudgeAction = status;
	}
	
	public void setStillTwoWayTalk(boolean status)
	{
		mIsStillTwoWayTalk = status;
	}
	
	public boolean isStillTwoWayTalk()
	{
		return mIsStillTwoWayTalk;
	}
	
	public void setTwoWayTalkHandlerRun(boolean status)
	{
		mIsTwoWayTalkJudgeHandlerAction = status;
	}
	
	public boolean isTwoWayTalkHandlerRun()
	{
		return mIsTwoWayTalkJudgeHandlerAction;
	}
	
	/**
	 * Carries the device and window needed by START_TWOWAY_VOICE_TALK. HandleTask casts to this
	 * class for that code, so that code must always be queued with it.
	 */
	private class OpenTwoWayAction extends HandleAction
	{
		private long mDeviceID;
		private WindowStruct mWindowStruct;
		
		public OpenTwoWayAction(int actionCode, long deviceID, WindowStruct struct) {
			super(actionCode);
			mDeviceID = deviceID;
			mWindowStruct = struct;
		}
		
		public long getDeviceID()
		{
			return mDeviceID;
		}
		
		public WindowStruct getWindowStruct()
		{
			return mWindowStruct;
		}
		
	}
	
	/**
	 * An action code, one of the FinalInfo constants, queued for HandleTask. Codes it has no case
	 * for are skipped.
	 */
	private class HandleAction
	{
		//OPEN_TWO_WAY 0
		//CLOSE_TWO_WAY 1
		//SHOT live 2
		//PAUSE/RESUME : 12
		private int mActionCode = -1;
		
		public HandleAction(int actionCode)
		{
			mActionCode = actionCode;
		}
		
		public int getActionCode()
		{
			return mActionCode;
		}
	}
	
	/**
	 * doInBackground runs the queued actions in order under mHandleLock and returns result codes.
	 * onPostExecute, on the UI thread, turns those codes into button states, labels and toasts,
	 * since the background work must not touch views.
	 */
	private class HandleTask extends AsyncTask
	{
		private ArrayList<HandleAction> mActionList;
		
		public HandleTask(ArrayList<HandleAction> actionList)
		{
			mActionList = actionList;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// Serializes batches across tasks; a batch waits while another task is starting talk
			// or taking a picture.
			synchronized (mHandleLock) {
				ArrayList<HandleActionFinishedCodeEnum> mFinishedActionList = new ArrayList<HandleActionFinishedCodeEnum>();
				
				// Actions that produce no code, such as starting or stopping channel sound, leave
				// nothing for onPostExecute.
				for (HandleAction action : mActionList)
				{
					switch (action.getActionCode())
					{
					case FinalInfo.START_TWOWAY_VOICE_TALK:
						{
							// Any current session is closed before a new one, so at most one talk
							// runs.
							closeTwoWayTalk();
							OpenTwoWayAction openTwoWayAction = (OpenTwoWayAction) action;
							boolean isStartTwoWayTalkSuccess = startTwoWayTalk(openTwoWayAction.getDeviceID(), openTwoWayAction.getWindowStruct());
							if (isStartTwoWayTalkSuccess)
							{
								mFinishedActionList.add(HandleActionFinishedCodeEnum.TWO_WAY_TALK_OPEN_SUCCESS);
								// On success, live channel sound is stopped so talk does not
								// compete with it.
								stopAllLiveviewChannelVoice();
							}
							else
							{
								mFinishedActionList.add(HandleActionFinishedCodeEnum.TWO_WAY_TALK_OPEN_FAIL);
							}
							
							// Clears the debounce flag whether or not the talk started.
							setStillTwoWayTalk(false);
						}
						break;
					case FinalInfo.STOP_TWOWAY_VOICE_TALK:
						{
							closeTwoWayTalk();
							mFinishedActionList.add(HandleActionFinishedCodeEnum.TWO_WAY_TALK_CLOSE);
							// After talk ends, the selected window's sound is reopened; its result
							// is ignored.
							startSelectedChannelVoice();
							setStillTwoWayTalk(false);
						}
						break;
					case FinalInfo.REALPLAY_CAMERA_SHOT:
						{
							// -1 also comes back when the selected window has no live thread
							// first, so the no-storage toast shows in that case too.
							int shotResult = realPlayPicShot();
							setStillShotPic(false);
							// Cleared before the result is checked, so the next shot is allowed
							// even after a failure.
							if (shotResult == -1)
							{
								mFinishedActionList.add(HandleActionFinishedCodeEnum.TOAST_NO_EXTERNAL_STORAGY);
							}
						}
						break;
					case FinalInfo.START_LIVEVIEW_SELECTED_VOICE:
						{
							// Stops every live window's sound first so only the selected one is
							// heard.
							stopAllLiveviewChannelVoice();
							startSelectedChannelVoice();
						}
						break;
					case FinalInfo.STOP_ALL_LIVEVIEW_VOICE:
						{
							stopAllLiveviewChannelVoice();
						}
						break;
					case FinalInfo.PLAYBACK_CAMERA_SHOT:
						{
							int shotResult = playbackPicShot();
							setStillShotPic(false);
							if (shotResult == -1)
							{
								mFinishedActionList.add(HandleActionFinishedCodeEnum.TOAST_NO_EXTERNAL_STORAGY);
							}
						}
						break;
					case FinalInfo.PLAYBACK_PAUSE_RESUME:
						{
							// Pause and resume both end in the same UI branch, which reads the
							// status again.
							boolean isPause = playbackPauseResume();
							if (isPause)
							{
								mFinishedActionList.add(HandleActionFinishedCodeEnum.PLAYBACK_PAUSE);
							}
							else
							{
								mFinishedActionList.add(HandleActionFinishedCodeEnum.PLAYBACK_RESUME);
							}
						}
						break;
						case FinalInfo.OPEN_PLAYBACK_VOICE:
						{
							// Result ignored; no code is reported for the UI.
							openPlayBackAudio();
						}
						break;
					}
				}
				
				return mFinishedActionList;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Unchecked cast of the list that doInBackground returned.
			ArrayList<HandleActionFinishedCodeEnum> finishedActionList = (ArrayList<HandleActionFinishedCodeEnum>) result;
			for (HandleActionFinishedCodeEnum code : finishedActionList)
			{
				switch (code)
				{
				case TWO_WAY_TALK_OPEN_SUCCESS:
					mLiveButtonsControl.setTwoWayVoiceOpen(true);
					mLiveViewDiscControl.setTwoVoiceStatus(true);
					break;
				case TWO_WAY_TALK_OPEN_FAIL:
					// The toast text is looked up from the talk manager's last error code.
					String voiceStr = mMainActivity.getToastInfoManager().getErrorStringByID(mVoiceTalkManager.getVoiceTalkLastErrorCode());
					CustomToast.makeText(mMainActivity, voiceStr, Toast.LENGTH_SHORT).show();
					break;
				case TWO_WAY_TALK_CLOSE:
					mLiveButtonsControl.setTwoWayVoiceOpen(false);
					mLiveViewDiscControl.setTwoVoiceStatus(false);
					break;
				case TOAST_NO_EXTERNAL_STORAGY:
					String toastStr = mMainActivity.getToastInfoManager().getErrorStringByID(InfoManager.ERROR_NO_EXTERNAL_STORAGY);
					CustomToast.makeText(mMainActivity, toastStr, Toast.LENGTH_SHORT).show();
					break;
				case PLAYBACK_PAUSE:
				case PLAYBACK_RESUME:
					// The status is read again here instead of trusting the code, so a change
					// between background and UI thread is still shown.
					ChannelInfo channelInfo = getSelectedWindow().getCurrentChannelInfo();
					// A paused window's label becomes the device name, the channel name and the
					// pausing text in parentheses; on resume the parentheses are dropped.
					if (getSelectedWindow().getPlayBack().getPlayBackStatus() == PlayBack.STAT_PAUSE)
					{
						mPlayBackButtonsControl.setPauseStatus(true);
						mPlayBackFullScreenToolBarControl.setPauseStatus(true);
						if (channelInfo != null)
						{
							String pauseStr = AppManager.getInstance().getAppContext().getString(R.string.playback_pauseing);
							// Fails if the channel's device id is no longer known to AppManager.
							String channelText = AppManager.getInstance().getDeviceInfoById(channelInfo.getDeviceID()).getName() + " " + channelInfo.getChannelName() + " (" + pauseStr + ")"; 
							getSelectedWindow().getNetChannelTextView().setText(channelText);
						}
					}
					else
					{
						mPlayBackButtonsControl.setPauseStatus(false);
						mPlayBackFullScreenToolBarControl.setPauseStatus(false);
						if (channelInfo != null)
						{
							String channelText = AppManager.getInstance().getDeviceInfoById(channelInfo.getDeviceID()).getName() + " " + channelInfo.getChannelName();
							getSelectedWindow().getNetChannelTextView().setText(channelText);
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	private enum HandleActionFinishedCodeEnum
	{
		TWO_WAY_TALK_OPEN_SUCCESS,
		TWO_WAY_TALK_OPEN_FAIL,
		TWO_WAY_TALK_CLOSE,
		TOAST_OPEN_VOICE_FAIL, 
		TOAST_NO_EXTERNAL_STORAGY, 
		PLAYBACK_PAUSE,
		PLAYBACK_RESUME,
	}
	
	public View getAllWindowContainer()
	{
		return mAllWindowContainer;
	}
	
	/**
	 * Queues a talk start on the given window. The first call sets the busy flag and queues. A
	 * call while busy also queues, but arms a one-time 3-second timer that clears the busy flags.
	 * Calls while that timer is armed are dropped.
	 */
	public void requestOpenTwoWayTalk(long deviceID, WindowStruct struct)
	{
		// The flag stays true until the queued task finishes or the timer runs.
		if (isStillTwoWayTalk())
		{
			if (isTwoWayTalkHandlerRun())
			{
				return;
			}
			
			// Only one reset timer is armed at a time, because this flag blocks the next one.
			setTwoWayTalkHandlerRun(true);
			AppManager.getInstance().getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setStillTwoWayTalk(false);
					setTwoWayTalkHandlerRun(false);
				}
			}, 3000);
		}
		
		ArrayList<HandleAction> actionList = new ArrayList<HandleAction>();
		actionList.add(new OpenTwoWayAction(FinalInfo.START_TWOWAY_VOICE_TALK, deviceID, struct));
		// Set before execute, so a call right after this one already sees the request as running.
		setStillTwoWayTalk(true);
		new HandleTask(actionList).execute(null, null, null);
	}
	
	/**
	 * Same debounce as requestOpenTwoWayTalk, queuing a talk stop instead.
	 */
	public void requestCloseTwoWayTalk()
	{
		if (isStillTwoWayTalk())
		{
			if (isTwoWayTalkHandlerRun())
			{
				return;
			}
			
			setTwoWayTalkHandlerRun(true);
			AppManager.getInstance().getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setStillTwoWayTalk(false);
					setTwoWayTalkHandlerRun(false);
				}
			}, 3000);
		}
		
		ArrayList<HandleAction> actionList = new ArrayList<HandleAction>();
		actionList.add(new HandleAction(FinalInfo.STOP_TWOWAY_VOICE_TALK));
		setStillTwoWayTalk(true);
		new HandleTask(actionList).execute(null, null, null);
	}
	
	private void twoWayTalkHandlerAction()
	{
	}
	
	public void requestLiveShotPic()
	{
		shotPic(FinalInfo.REALPLAY_CAMERA_SHOT);
	}
	
	public void requestPlayBackShotPic()
	{
		shotPic(FinalInfo.PLAYBACK_CAMERA_SHOT);
	}
	
	/**
	 * While a shot is pending, further requests are dropped. The first dropped one arms a 3-second
	 * timer that clears the pending flag, so a stuck shot cannot block snapshots forever. Unlike
	 * talk requests, dropped shots are never queued.
	 */
	private void shotPic(int actionCode)
	{
		if (isStillShotPic())
		{
			if (!isJudgeAction())
			{
				setJudgeAction(true);
				AppManager.getInstance().getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setStillShotPic(false);
						setJudgeAction(false);
					}
				}, 3000);
			}
		}
		else
		{
			// Any other code leaves a null action in the list, which HandleTask would fail to
			// read.
			ArrayList<HandleAction> actionList = new ArrayList<HandleAction>();
			HandleAction action = null;
			if (actionCode == FinalInfo.REALPLAY_CAMERA_SHOT)
			{
				action = new HandleAction(FinalInfo.REALPLAY_CAMERA_SHOT);
			}
			else if (actionCode == FinalInfo.PLAYBACK_CAMERA_SHOT)
			{
				action = new HandleAction(FinalInfo.PLAYBACK_CAMERA_SHOT);
			}
			
			actionList.add(action);
			// Set before the task starts, so taps during the capture are dropped.
			setStillShotPic(true);
			new HandleTask(actionList).execute(null, null, null);
			// The flash and sound run at once on the UI thread, without waiting for the capture to
			// finish.
			shotPicUIAction();
		}
	}
	
	/**
	 * Shows the flash over the selected window, fades it out in 380 ms, and plays the shutter
	 * sound.
	 */
	private void shotPicUIAction()
	{
		getSelectedWindow().getFlashImageView().setVisibility(View.VISIBLE);
		ShotPicFlashAnimation shotPicFlashAnimation = new ShotPicFlashAnimation(getSelectedWindow().getFlashImageView());
		shotPicFlashAnimation.setDuration(380);
		getSelectedWindow().getFlashImageView().startAnimation(shotPicFlashAnimation);
		takePictureSound();
	}
	
	/**
	 * Fades the flash image from opaque to clear as the animation runs, then removes it from
	 * layout.
	 */
	private class ShotPicFlashAnimation extends Animation
	{
		private ImageView mFlashImageView;
		
		public ShotPicFlashAnimation(ImageView image)
		{
			mFlashImageView = image;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Alpha is one minus the interpolated time, so at 0.25 the flash is 0.75 opaque.
			mFlashImageView.setAlpha(1 - interpolatedTime);
			// At the last frame the image goes GONE, so it stops covering the video.
			if (interpolatedTime == 1)
			{
				mFlashImageView.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * The queued action stops sound on every live window and then opens the selected one.
	 */
	public void requestOpenSelectedWindowVoice()
	{
		ArrayList<HandleAction> actionList = new ArrayList<HandleAction>();
		actionList.add(new HandleAction(FinalInfo.START_LIVEVIEW_SELECTED_VOICE));
		new HandleTask(actionList).execute(null, null, null);
	}
	
	/**
	 * Toggled in the background; the buttons and label follow in onPostExecute.
	 */
	public void requestSwitchPlayBackPauseResume()
	{
		ArrayList<HandleAction> actionList = new ArrayList<HandleAction>();
		actionList.add(new HandleAction(FinalInfo.PLAYBACK_PAUSE_RESUME));
		new HandleTask(actionList).execute(null, null, null);
	}
	
	/**
	 * Opens the selected window's playback sound and silences the others.
	 */
	public void requestSwitchPlayBackVoice()
	{
		ArrayList<HandleAction> actionList = new ArrayList<HandleAction>();
		actionList.add(new HandleAction(FinalInfo.OPEN_PLAYBACK_VOICE));
		new HandleTask(actionList).execute(null, null, null);
	}
	
	/**
	 * One listener for every window container. A press selects the window, a quick second tap
	 * enters tip-window state, dragging swaps slots, and releasing in the top delete area stops
	 * the window.
	 */
	private class WindowContainerOnTouchListener implements View.OnTouchListener
	{
		/**
		 * Set on ACTION_DOWN and cleared on ACTION_UP. While set, events from other containers are
		 * refused, so only one window is dragged at a time.
		 */
		private WindowStruct mCurrentPressWindowStruct = null;
		/**
		 * True when this press was a double tap; ACTION_MOVE then ignores the drag.
		 */
		private boolean isTipWindow;
		/**
		 * Hash of the view last released; a second tap must hit the same view to count as a double
		 * tap.
		 */
		private int mLastViewHashCode = -1;
		
		private void setIsTipWindow(boolean isTip)
		{
			isTipWindow = isTip;
		}
		
		private boolean isTipWindow()
		{
			return isTipWindow;
		}
		
		/**
		 * Returning true keeps MOVE and UP events coming to this container; returning false hands
		 * them back.
		 */
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			//mCurrentPressWindowStruct is not null and view is not current seletced window
			/************** can't move window*****************/
			if (mCurrentPressWindowStruct != null)
			{
				// A second finger on another window is ignored until the first is lifted.
				if (view != mCurrentPressWindowStruct.getWindowContainer())
				{
					return false;
				}
			}
			
			//switch event action
			int action = event.getAction();
			switch ( action )
			{
				//first action window move
				case MotionEvent.ACTION_DOWN:
				{
					
					// Serials are saved before any drag so a drop into the delete area can restore
					// the layout.
					mKeyDownScreenWindowsStatusList.clear();
					for (int i = 0; i < mWindowStructs.length; ++i)
					{
						WindowStruct tempStruct = mWindowStructs[i];
						mKeyDownScreenWindowsStatusList.add(new OneScreenOneWindowStatusItem(tempStruct, tempStruct.getWindowSerial()));
					}
					
					setIsTipWindow(false);
					
					// Reset so that only a swap made in this gesture counts.
					mIsChangeWindow = false;
					//catch current window
					for (int i = 0; i < mWindowStructs.length; ++i)
					{
						WindowStruct struct = mWindowStructs[i];
						// Containers are matched by view id, which is unique per window.
						if (struct.getWindowContainer().getId() == view.getId() )
						{
							mCurrentPressWindowStruct = mWindowStructs[i];
							setSelectedWindow(mWindowStructs[i]);
							// In playback, pressing a window stops any scroll-triggered restart
							// for it and moves the time bar to it.
							if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
							{
								struct.setScrollNeedReStartPlayBack(false);
								// Called without a null check, so setPlayBackTimebarListener must
								// have run.
								mOnUpdateTimeBarListener.onUpdateTimeBar(struct, true);
								if (struct != null)
								{
									//struct may be not start playback so isPlaying =false
									if (struct.getPlayBack().isPlaying())
									{
										// Buttons show paused only for a playing window that is
										// paused; a window that is not playing shows them
										// unpaused.
										if (struct.getPlayBack().getPlayBackStatus() == PlayBack.STAT_PAUSE)
										{
											mPlayBackButtonsControl.setPauseStatus(true);
											mPlayBackFullScreenToolBarControl.setPauseStatus(true);
										}
										else
										{
											mPlayBackButtonsControl.setPauseStatus(false);
											mPlayBackFullScreenToolBarControl.setPauseStatus(false);
										}
									}
									else
									{
										mPlayBackButtonsControl.setPauseStatus(false);
										mPlayBackFullScreenToolBarControl.setPauseStatus(false);
									}
								}
							}
						}
					}
					
					// The channel list highlight follows the pressed window.
					ChannelIndexControl.updateSelectedChannel();
					
					// Counts windows whose player is running in the current frame; no running
					// stream means no double tap.
					int playwindowCount = 0;
					if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
					{
						for (WindowStruct struct : mWindowStructs)
						{
							if (struct.getRealPlay().isPlaying())
							{
								playwindowCount++;
							}
						}
					}
					else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
					{
						for (WindowStruct struct : mWindowStructs)
						{
							if (struct.getPlayBack().isPlaying())
							{
								playwindowCount++;
							}
						}
					}
					//a quick second tap on the same window toggles the full window
					if (System.currentTimeMillis() - mLastTime < 500 && (
							MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE
							|| MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK))
					{
						// Example: a release at t = 1000 and a press on the same view at 1300 is a
						// double tap. A tap handled here returns before mLastTime is updated, so
						// the next tap is still timed from the earlier press.
						if (view.hashCode() == mLastViewHashCode && playwindowCount > 0)
						{
							OneScreenStatus topScreenStatus = MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK
									? AppManager.getInstance().getScreenStatusControl().getPlayBackTopScreen()
									: AppManager.getInstance().getScreenStatusControl().getLiveViewTopScreenStatus();
							// With one playing window already filling a 1-cell grid and not in tip
							// state, a double tap has nothing to enlarge and is passed on.
							if (!topScreenStatus.isTipWindow() && playwindowCount == 1 && getWindowCount() == 1)
							{
								return false;
							}
							
							// Set before the checks below, so even a consumed tap stops the next
							// move events from dragging.
							setIsTipWindow(true);
							if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
							{
								// A selected window that is not playing consumes the tap without
								// switching view.
								if (!getSelectedWindow().getRealPlay().isPlaying())
								{
									return true;
								}
								
							}
							else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
							{
								if (!getSelectedWindow().getPlayBack().isPlaying())
								{
									return true;
								}
							}
							
							// The pressed window goes to tipWindow, the same call
							// popTipWindowScreen uses.
							mMainActivity.tipWindow(mCurrentPressWindowStruct);
								
							return true;
						}
					}
					// Updated only for presses that were not double taps.
					mLastTime = System.currentTimeMillis();
					// Moves the container to the end of the child list so it draws above the
					// windows it passes over.
					mAllWindowContainer.bringChildToFront(view);
					view.bringToFront();
					// The drag starts from the raw press point; the moves add the differences from
					// it.
					mLastX = (int) event.getRawX();
					mLastY = (int) event.getRawY();
					
					//prevent window lines overlap
					if (getWindowCount() == 6 && mCurrentPressWindowStruct.getRow() == 0 && mCurrentPressWindowStruct.getColumn() == 0)
					{
						// The top-left window of the 6 grid is inset by 2 pixels on each side
						// while pressed. For example, 600x400 at (0,0) becomes 596x396 at (2,2).
						AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
						layoutParams.x = layoutParams.x + 2;
						layoutParams.y = layoutParams.y + 2;
						layoutParams.width = view.getWidth() - 4;
						layoutParams.height = view.getHeight() - 4;
						view.requestLayout();
					}
					
					// Example: a 300-pixel window gives a move-off margin of 75 and a delete line
					// at -60.
					MOVE_OFF_SPACE = view.getMeasuredHeight() / 4;
					DELETE_SELECTED_SPACE = - view.getMeasuredHeight() / 5;
					// Top at press time; the fade in ACTION_MOVE measures upward drag from here.
					mPressDownYposition = view.getTop();
					
					//need show delete button	
					boolean isNeedShowDeleteButton = true;
					// The delete button shows only outside tip state and when the selected window
					// is playing in the current frame.
					if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
					{
						OneScreenStatus topScreenStatus = AppManager.getInstance().getScreenStatusControl().getLiveViewTopScreenStatus();
						if (topScreenStatus.isTipWindow())
						{
							isNeedShowDeleteButton = false;
						}
						else if (!getSelectedWindow().getRealPlay().isPlaying())
						{
							isNeedShowDeleteButton = false;
						}
					}
					else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
					{
						OneScreenStatus topScreenStatus = AppManager.getInstance().getScreenStatusControl().getPlayBackTopScreen();
						if (topScreenStatus.isTipWindow())
						{
							isNeedShowDeleteButton = false;
						}
						else if (!getSelectedWindow().getPlayBack().isPlaying())
						{
							isNeedShowDeleteButton = false;
						}
					}
					
					// Starts faint; ACTION_MOVE raises the alpha as the window is dragged up.
					if (isNeedShowDeleteButton)
					{
						mDeleteButton.setVisibility(View.VISIBLE);
						mDeleteButton.setAlpha(START_ALPHA);
					}
					
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					// Recorded for the next double-tap test.
					mLastViewHashCode = view.hashCode();
					// The button is hidden and reset on every release, deleted or not.
					mDeleteButton.setVisibility(View.INVISIBLE);
					mDeleteButton.setSelected(false);
					mDeleteButton.setAlpha(1);
					//arrage onewindow while finish move or delete one window
					Utility.arrageOneWinddow(mCurrentPressWindowStruct, getWindowCount(), mOneWindowWidth, mOneWindowHeight, mNoActionHeight);
					
					// The window is snapped back to its cell first; the delete check below then
					// uses the top of the snapped view.
					if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
					{
						// A release at or above DELETE_SELECTED_SPACE removes the window; in tip
						// state the gesture is ignored.
						if (view.getTop() <= DELETE_SELECTED_SPACE)//vertical moving in delete area so delete window
						{
							OneScreenStatus topScreenStatus = AppManager.getInstance().getScreenStatusControl().getLiveViewTopScreenStatus();
							// In tip-window state, a release above the line does nothing.
							if (!topScreenStatus.isTipWindow())
							{
								//just return ,do not delete window and reset window layout
								if (mIsChangeWindow)
								{
									// Swaps made on the way up are undone first, so deleting a
									// window does not also leave the others moved.
									revertWindowSerial(mKeyDownScreenWindowsStatusList, getWindowCount());
									reSizeAllWindow(getWindowCount());
								}
								
								// A window already failing goes straight to IDLE and is blanked;
								// the grid is then refit.
								if (mCurrentPressWindowStruct.getWindowStatus() == WindowStatusEnum.IDLE_ING) {
									mCurrentPressWindowStruct.setWindowStatus(WindowStatusEnum.IDLE);
									mCurrentPressWindowStruct.getNetChannelTextView().setText("");
									mCurrentPressWindowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
									mCurrentPressWindowStruct.hideProgressBar();
									upDateWindowCount();
								} else if (mCurrentPressWindowStruct.getWindowStatus() == WindowStatusEnum.IDLE) {
									mCurrentPressWindowStruct.hideProgressBar();
									mCurrentPressWindowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
									mCurrentPressWindowStruct.getNetChannelTextView().setText("");
								} else {
									// A playing window is stopped through its action thread; the
									// flag is cleared so the stop is not treated as part of a
									// bookmark.
									FinalInfo.setBookmarkAction(false);
									stopPlayAction(mCurrentPressWindowStruct);
								}
							}
						}
						else
						{
							// Not deleted: when windows were swapped and the grid no longer fits
							// the busy windows, it is resized.
							int matchWindowCount = calculateMatchWindowCount(MainActivity.getCurrentFrame(), mWindowStructs);
							if (getWindowCount() != matchWindowCount)//not delte window,check window line count
							{
								// Without a swap, the grid size is left alone even if it no longer
								// matches.
								if (mIsChangeWindow)
								{
									reSizeAllWindow(matchWindowCount);
								}
							}
						}
					}
					else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
					{
						// Same rules as the live branch, using the playback screen status.
						if (view.getTop() <= DELETE_SELECTED_SPACE)//vertical moving in delete area so delete window
						{
							OneScreenStatus topScreenStatus = AppManager.getInstance().getScreenStatusControl().getPlayBackTopScreen();
							if (!topScreenStatus.isTipWindow())
							{
								//just return ,do not delete window and reset window layout
								if (mIsChangeWindow)
								{
									revertWindowSerial(mKeyDownScreenWindowsStatusList, getWindowCount());
									reSizeAllWindow(getWindowCount());
								}
								
								if (mCurrentPressWindowStruct.getWindowStatus() == WindowStatusEnum.IDLE_ING) {
									mCurrentPressWindowStruct.setWindowStatus(WindowStatusEnum.IDLE);
									mCurrentPressWindowStruct.getNetChannelTextView().setText("");
									upDateWindowCount();
								}
								else if (mCurrentPressWindowStruct.getWindowStatus() == WindowStatusEnum.IDLE)
								{
									mCurrentPressWindowStruct.hideProgressBar();
									mCurrentPressWindowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
									mCurrentPressWindowStruct.getNetChannelTextView().setText("");
								}
								else
								{
									stopPlayAction(mCurrentPressWindowStruct);
								}
							}
						}
						else
						{
							int matchWindowCount = calculateMatchWindowCount(MainActivity.getCurrentFrame(), mWindowStructs);
							if (getWindowCount() != matchWindowCount)//not delete window,check window line count
							{
								if (mIsChangeWindow)
								{
									reSizeAllWindow(matchWindowCount);
								}
							}
						}
					}
					
					//when action up ,set current press window struct to null to let other window can move and set selected window
					mCurrentPressWindowStruct = null;
					// With the tab bar hidden, every release toggles the overlay controls,
					// including releases that ended a drag.
					if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
					{
						if (!AppManager.getInstance().getScreenStatusControl().getLiveViewTopScreenStatus().isShowTabBar())
						{
							// Flips the live disc visibility on each release.
							mMainActivity.setLiveDiscVisible(!mMainActivity.isLiveDiscVisible());
						}
					}
					else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
					{
						if (!AppManager.getInstance().getScreenStatusControl().getPlayBackTopScreen().isShowTabBar())
						{
							mMainActivity.setPlayBackFullToolbarVisible(!mMainActivity.isPlayBackFullToolbarVisible());
						}
					}
					break;
				}
				
				case MotionEvent.ACTION_MOVE:
				{
					// No window pressed (press refused or already released): the event is passed
					// on.
					if (mCurrentPressWindowStruct == null)
					{
						return false;
					}
					
					// A double tap disables dragging until the finger lifts.
					if (isTipWindow())
					{
						return false;
					}
					// Movement since the last event, in raw screen pixels.
					int dx = (int) event.getRawX() - mLastX;
		            int dy = (int) event.getRawY() - mLastY;
		            int mTouchLeft, mTouchTop, mTouchRight, mTouchBottom;
		            mTouchLeft = view.getLeft() + dx;
		            mTouchTop = view.getTop() + dy;
		            mTouchRight = view.getRight() + dx;
		            mTouchBottom = view.getBottom() + dy;
		            // The window may leave the grid by at most MOVE_OFF_SPACE on each side. With a
		            // margin of 75, a left edge of -100 is clamped to -75 and the right edge
		            // follows from the width.
		            if (mTouchLeft < -MOVE_OFF_SPACE)
		            {
		            	mTouchLeft = - MOVE_OFF_SPACE;
		            	mTouchRight = mTouchLeft + view.getWidth();
		            }
		            // Each clamp recomputes the opposite edge, so the window keeps its size.
		            if (mTouchRight > mAllWindowsWidth + MOVE_OFF_SPACE)
		            {
		            	mTouchRight = mAllWindowsWidth + MOVE_OFF_SPACE;
		            	mTouchLeft = mTouchRight - view.getWidth();
		            }
		            if (mTouchTop < - MOVE_OFF_SPACE)
		            {
		            	mTouchTop = - MOVE_OFF_SPACE;
		            	mTouchBottom = mTouchTop + view.getHeight();
		            }
		            // The bottom limit also allows the offset height and the navigation bar
		            // height.
		            if (mTouchBottom > mAllWindowsHeight  + MOVE_OFF_SPACE 
		            		+ mNoActionHeight + mMainActivity.getCustomApplication().getNavigationBarHeight())
		            {
		            	mTouchBottom = mAllWindowsHeight + MOVE_OFF_SPACE 
		            			+ mNoActionHeight + mMainActivity.getCustomApplication().getNavigationBarHeight();
		            	mTouchTop = mTouchBottom - view.getHeight();
		            }
		            
		    		// Position changes go through the layout params; AbsoluteLayout places the
		    		// child at x and y.
		    		AbsoluteLayout.LayoutParams absLayoutParams = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		    		absLayoutParams.x = mTouchLeft;
		    		absLayoutParams.y = mTouchTop;
		    		if (getWindowCount() == 6 && mCurrentPressWindowStruct.getRow() == 0 && mCurrentPressWindowStruct.getColumn() == 0)
		    		{
		    			absLayoutParams.x = mTouchLeft;
		    			absLayoutParams.y = mTouchTop;
		    			view.requestLayout();
		    		}
		    		// The params are applied and a layout is requested on every move, so the
		    		// window follows the finger.
		    		view.setLayoutParams(absLayoutParams);
		    		view.requestLayout();
		            
		            mLastX = (int) event.getRawX();
		            mLastY = (int) event.getRawY();
		            
					// Utility.calculateMovePosition reports whether the dragged window's position
					// caused a slot swap with another window.
					boolean isChange = Utility.calculateMovePosition(view, getWindowCount(), mOneWindowWidth, mOneWindowHeight, mNoActionHeight, mWindowStructs );
					// Latched: once any move swaps, the gesture counts as changed until the next
					// press.
					if (!mIsChangeWindow && isChange)
					{
						mIsChangeWindow = isChange;
					}
					
					// Above the delete line the button is selected, and its alpha is (offset -
					// top) / (offset + margin). With offset 0, margin 75 and top -75 the alpha is
					// 1.0; at top -61 it is about 0.81.
					if (mTouchTop < DELETE_SELECTED_SPACE)
					{
						mDeleteButton.setSelected(true);
						float alpha = (float) ((mNoActionHeight - mTouchTop) * 1.0 / (mNoActionHeight + MOVE_OFF_SPACE));
						mDeleteButton.setAlpha(alpha);
					}
					else
					{
						// Below the line the alpha is START_ALPHA plus the upward drag divided by
						// (press top + margin). A press at 300 with margin 75, dragged to 150,
						// gives 150 / 375 = 0.4 and an alpha of 0.7.
						int maxSpace = mPressDownYposition + MOVE_OFF_SPACE;
						int moveSpace = mPressDownYposition - view.getTop();
						if (moveSpace < 0)
						{
							moveSpace = 0;
						}
						
						// Downward drags are clamped to 0 above, so the button stays at
						// START_ALPHA.
						float aplhaValue = (float) (moveSpace * 1.0 / (maxSpace * 1.0));
						mDeleteButton.setAlpha(START_ALPHA + aplhaValue);
						mDeleteButton.setSelected(false);
					}
					break;
				}
			}

			// Events that fall through the switch are also consumed.
			return true;
		}
		
	}

	public PlayControl getPlayControl() {
		return mPlayControl;
	}
	
	/**
	 * The polling thread sees this on its next pass, so it exits within about one sleep of a
	 * second.
	 */
	public void stopActionFailUICheckThread() {
		isFinishActionFailUICheckThread = true;
	}
	
	/**
	 * Once a second it looks for windows stuck in IDLE_ING for more than 5 seconds, and for
	 * playing windows whose stream config failed more than 5 seconds ago. Matches are collected
	 * into one runnable posted to the main handler, so window state is read here but views change
	 * only on the UI thread.
	 */
	class ActionFailUpdateUIThread extends Thread
	{

		@Override
		public void run() {
			
			// Runs until stopActionFailUICheckThread; an interrupt only prints and the loop goes
			// on.
			while (!isFinishActionFailUICheckThread)
			{
				try {
					// One second per pass, so a window that went IDLE_ING at time t is cleared on
					// the first pass after t + 5000, about 6 seconds later at most.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Rebuilt each pass, so a window is reported again on every pass while the
				// condition holds.
				ArrayList<UpdateWindowTextAction> mNeedUpdateUIWindowArrayList = new ArrayList<UpdateWindowTextAction>();
				for (WindowStruct struct : mWindowStructs)
				{
					// IDLE_ING windows whose grace period has passed are scheduled to be cleared
					// to IDLE.
					if (struct.getWindowStatus() == WindowStatusEnum.IDLE_ING)
					{
						if (System.currentTimeMillis() - struct.getStartIdleTime() > ACTION_FAIL_TIME_SPACE)
						{
							UpdateWindowTextAction action = new UpdateWindowTextAction(struct, UpdateWindowTextAction.CLEAR_INFO);
							mNeedUpdateUIWindowArrayList.add(action);
						}
					}
					// Stream-config failures are checked only on windows whose live player is
					// playing.
					if (struct.getRealPlay().isPlaying())
					{
						if (struct.getCurrentChannelInfo() != null)
						{
							if (struct.getCurrentChannelInfo().isStreamConfigFail())
							{
								// Nothing here clears the failure mark, so while it stays set the
								// label is rewritten on each pass.
								if (System.currentTimeMillis() - struct.getCurrentChannelInfo().getStreamConfigFailStartTime() > ACTION_FAIL_TIME_SPACE)
								{
									UpdateWindowTextAction action = new UpdateWindowTextAction(struct, UpdateWindowTextAction.RETURN_STREAM_STATUS);
									mNeedUpdateUIWindowArrayList.add(action);
								}
							}
						}
					}
				}
				
				// Nothing is posted on quiet passes.
				if (mNeedUpdateUIWindowArrayList.size() > 0)
				{
					// The list is handed over and not touched again by this thread.
					mHandler.post(new UpdateWindowRunnalbe(mNeedUpdateUIWindowArrayList));
				}
			}
		}
		
	}
	
	/**
	 * Applies the collected updates on the main thread, then refits the grid, since cleared
	 * windows may let it shrink.
	 */
	private class UpdateWindowRunnalbe implements Runnable
	{
		private ArrayList<UpdateWindowTextAction> mActionList;
		
		public UpdateWindowRunnalbe(ArrayList<UpdateWindowTextAction> actionList)
		{
			mActionList = actionList;
		}

		@Override
		public void run() {
			
			// CLEAR_INFO blanks the window and sets it IDLE. RETURN_STREAM_STATUS replaces the
			// label with the activity's quality text for the current channel.
			for (UpdateWindowTextAction action : mActionList)
			{
				int actionCode = action.getActionCode();
				WindowStruct struct = action.getWindowStruct();
				// The same steps closeAllLive uses for idle windows.
				if (actionCode == UpdateWindowTextAction.CLEAR_INFO)
				{
					struct.setWindowStatus(WindowStatusEnum.IDLE);
					struct.getNetChannelTextView().setText("");
					struct.getSurfaceView().setVisibility(View.INVISIBLE);
					struct.hideProgressBar();
				}
				else if (actionCode == UpdateWindowTextAction.RETURN_STREAM_STATUS)
				{
					// The channel is read again here, on the UI thread; the label shows whatever
					// it holds now.
					ChannelInfo channel = struct.getCurrentChannelInfo();
					String updateText = AppManager.getInstance().getMainActivity().updateQualityText(channel);
					struct.getNetChannelTextView().setText(updateText);
				}
			}
			
			// Called even when only labels changed; it resizes only when the count differs.
			upDateWindowCount();
		}
		
	}
	
	/**
	 * One pending UI update for a window, queued by the polling thread and applied by
	 * UpdateWindowRunnalbe.
	 */
	public static class UpdateWindowTextAction
	{
		/**
		 * Public non-final codes compared with ==; CLEAR_INFO is 0 and RETURN_STREAM_STATUS is 1.
		 */
		public static int CLEAR_INFO = 0;
		public static int RETURN_STREAM_STATUS = 1;
		
		private WindowStruct mWindow;
		private int mActionCode;
		
		public UpdateWindowTextAction(WindowStruct struct, int actionCode)
		{
			mWindow = struct;
			mActionCode = actionCode;
		}
		
		public WindowStruct getWindowStruct()
		{
			return mWindow;
		}
		
		public int getActionCode()
		{
			return mActionCode;
		}
	}
	
	/**
	 * Pairs a channel with the window meant to show it.
	 */
	private class BookmarkPlayItem
	{
		private ChannelInfo mChannel;
		private WindowStruct mWindow;
		
		public BookmarkPlayItem(ChannelInfo channel, WindowStruct window)
		{
			mChannel = channel;
			mWindow = window;
		}
		
		public ChannelInfo getChannel()
		{
			return mChannel;
		}
		
		public WindowStruct getWindow()
		{
			return mWindow;
		}
	}
}
