package com.Ixmetia.i7_MVSHD;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.Ixmetia.i7_MVSHD.activity.GuideActivity;
import com.Ixmetia.i7_MVSHD.activity.LoadingActivity;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkInfo;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.manager.ChannelIndexControl;
import com.Ixmetia.i7_MVSHD.manager.WindowControl;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;

import org.MediaPlayer.PlayM4.Player;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric, as Android does it on a phone: starts the
 * manifest's launcher activity, idles the main looper while the app's background work runs,
 * starts each activity the app asks for, hands results back to the activity that asked, and saves
 * a PNG of each screen reached under target/screens/.
 */
public class Host {
	private final ArrayList<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
	private final ArrayList<Integer> mRequestCodes = new ArrayList<Integer>();
	private final ArrayList<Activity> mCallers = new ArrayList<Activity>();
	private final File mScreens = new File("target/screens");
	private Object mShown;
	private int mShots;

	public Host() {
		newProcess();
		// A phone plays the shutter sound's file; Robolectric's MediaPlayer needs to be told about it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120, 0));
		// A phone's microphone gives its samples in real time; it hears a 400 Hz tone here.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int mT;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				sleep(size / 8);
				for (int i = 0; i < size; i++) {
					buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * mT++ / 20));
				}
				return size;
			}
		});
		mScreens.mkdirs();
	}

	// On a phone each start of the app is a new process; Robolectric keeps one for all tests. So the
	// last app is stopped as a killed process would be: its device watcher ends, its recorder users
	// log out, its background tasks are let finish and what they posted is dropped, and its static
	// state goes back to what a new process has.
	private static void newProcess() {
		try {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getClass().getSimpleName().equals("LogoutDeviceDistributeThread")) {
					Field watcher = thread.getClass().getDeclaredField("this$0");
					watcher.setAccessible(true);
					Object manager = watcher.get(thread); // of this or another Robolectric sandbox
					manager.getClass().getMethod("stopWatchDeviceThread").invoke(manager);
					thread.interrupt();
					thread.join();
				}
			}
			AppManager last = (AppManager) set(AppManager.class, "mInstance", null);
			if (last != null) {
				last.getNetSDKInstance().NET_DVR_Cleanup();
				if (last.getDbEngine() != null) {
					last.getDbEngine().closeDb();
				}
			}
			ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			for (int i = 0; i < 500 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); i++) {
				sleep(20);
			}
			shadowOf(Looper.getMainLooper().getQueue()).reset();
			set(Player.class, "sInstance", null);
			set(WindowControl.class, "revertLiveBookmarkInfo", new BookMarkInfo());
			set(MainActivity.class, "mCurrentFrame", 0);
			set(MainActivity.class, "mLastFrame", 1);
			set(FinalInfo.class, "mCurrentActionIsBookmark", false);
			set(FinalInfo.class, "mLivePlayBackButtonEnable", true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Sets a static field, giving its last value
	private static Object set(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		Object last = field.get(null);
		field.set(null, value);
		return last;
	}

	/** Starts the app the way the launcher does, from the manifest's MAIN/LAUNCHER intent. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		start(main, -1, null);
		return top();
	}

	/** Starts the app and goes on to the main screen as a user does, through the guide's button on a first start. */
	public Activity startMain() {
		launch();
		Activity top = settle(LoadingActivity.class);
		if (top instanceof GuideActivity) {
			tap(top.findViewById(R.id.goto_loading));
			top = settle(GuideActivity.class);
		}
		return top;
	}

	/** Back, OK to the exit question, then the launcher again; gives the screen or prompt the start reaches. */
	public Activity restart() {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(200);
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		for (int i = 0; i < 150 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
			run(200);
		}
		ShadowProcess.clearKilledProcesses();
		mStack.clear();
		mRequestCodes.clear();
		mCallers.clear();
		newProcess();
		launch();
		return settle(LoadingActivity.class);
	}

	/** Runs the app until a screen of another class than this is on top, or a dialog shows (at most 30 s). */
	public Activity settle(Class<?> screen) {
		Activity top = run(200);
		for (int i = 0; i < 150 && screen.isInstance(top) && !isDialogShown(); i++) {
			top = run(200);
		}
		return top;
	}

	public static boolean isDialogShown() {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/** The Settings tab, then a row of its menu: 0 devices, 1 favorites, 2 local, 3 help. */
	public Activity openSettings(int row) {
		tap(top().findViewById(R.id.id_main_index_set));
		run(300);
		tapRow(((ListView) top().findViewById(R.id.id_settings_index_fragment)).getChildAt(row));
		return run(300);
	}

	/** A tap on a list's row: the list acts on it once the row has shown pressed. */
	public void tapRow(View row) {
		tap(row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}

	/** Lets the app run for about this many milliseconds, doing the host's part meanwhile. */
	public Activity run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			follow();
			sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		shot();
		return top();
	}

	/** The user's tap on the middle of a view. */
	public void tap(View view) {
		press(view);
		release(view);
	}

	/** The user's finger down on the middle of a view, held there. */
	public void press(View view) {
		int[] at = centre(view);
		touch(view, MotionEvent.ACTION_DOWN, at[0], at[1]);
	}

	public void release(View view) {
		int[] at = centre(view);
		touch(view, MotionEvent.ACTION_UP, at[0], at[1]);
	}

	/**
	 * A recorder at this machine (the stand-in's 127.0.0.1, user admin, password 12345) added as
	 * the Settings form's save task adds one: login, DeviceManager.addDevice, the channel list rebuilt.
	 */
	public DeviceInfo addRecorder(String name, String alias, int regMode, int port) {
		DeviceInfo device = new DeviceInfo(name, alias, regMode, "127.0.0.1", port, "admin", "12345");
		device.login(true);
		if (!AppManager.getInstance().getDeviceManager().addDevice(device)) {
			throw new AssertionError("not added: " + name);
		}
		ChannelIndexControl.updateOnLineDeviceMark();
		ChannelIndexControl.createChannelIndexData();
		AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
		run(200);
		return device;
	}

	/** The user's long press on a channel-list row, dragged onto the middle of a view and let go. */
	public void drag(View row, View target) {
		int[] from = centre(row);
		touch(row, MotionEvent.ACTION_DOWN, from[0], from[1]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// the target is found again at each step: the window grid may grow under the finger
		for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			int[] to = centre(target);
			touch(row, action, to[0], to[1]);
		}
	}

	/** The channel-list row that shows this device, channel or bookmark. */
	public View row(Object item) {
		ExpandableListView list = (ExpandableListView) top().findViewById(R.id.id_channel_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).getTag(R.id.channel_type_key) == item) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + item);
	}

	/** Lets the app run until the condition holds, for at most 10 s. */
	public void until(BooleanSupplier condition) {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			run(200);
		}
	}

	/** The middle of a view, in window coordinates. */
	public static int[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
	}

	/** A touch at window coordinates, given to the window's root view as the screen gives it. */
	public static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public Activity top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
	}

	/** Saves the screen on top (a dialog over it, if one shows) unless it is already saved. */
	public void shot() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Object shown = dialog != null && dialog.isShowing() ? dialog : top();
		if (shown == null || shown == mShown) {
			return;
		}
		mShown = shown;
		View view = (shown instanceof Dialog ? ((Dialog) shown).getWindow() : ((Activity) shown).getWindow()).getDecorView();
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		String name = String.format("%02d-%s.png", ++mShots, shown.getClass().getSimpleName());
		try (FileOutputStream out = new FileOutputStream(new File(mScreens, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void start(Intent intent, int requestCode, Activity caller) {
		shot();
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			mStack.add(Robolectric.buildActivity(cls, intent).setup());
			mRequestCodes.add(requestCode);
			mCallers.add(caller);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts what the activities asked for; a finished activity is destroyed and its result handed back. */
	private void follow() {
		for (int i = 0; i < mStack.size(); i++) {
			ShadowActivity activity = shadowOf(mStack.get(i).get());
			ShadowActivity.IntentForResult next = activity.getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent() != null) {
				start(next.intent, next.requestCode, mStack.get(i).get());
			}
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Activity activity = mStack.get(i).get();
			if (activity.isFinishing()) {
				if (i == mStack.size() - 1) {
					shot();
				}
				mStack.remove(i).pause().stop().destroy();
				int requestCode = mRequestCodes.remove(i);
				Activity caller = mCallers.remove(i);
				if (requestCode >= 0 && !caller.isFinishing()) {
					shadowOf(caller).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(),
							shadowOf(activity).getResultIntent());
				}
			}
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
