package com.Ixmetia.i7_MVSHD.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.Ixmetia.i7_MVSHD.Host;
import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceManager;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct.WindowStatusEnum;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

import org.MediaPlayer.PlayM4.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Two-way talk (issue 14, J17) and the live sound that follows the selected window (J13), driven
 * as a user does on the main screen, with the stand-in recorder at 127.0.0.1:8000.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoWayTalkTest {
	private final Host mHost = new Host();
	private final ByteArrayOutputStream mPlayed = new ByteArrayOutputStream();
	private final ShadowAudioTrack.OnAudioDataWrittenListener mListener = (track, bytes, format) -> {
		synchronized (mPlayed) {
			mPlayed.write(bytes, 0, bytes.length);
		}
	};
	private MainActivity mMain;
	private DeviceInfo mDevice;

	@Before
	public void setUp() throws Exception {
		newProcess();
		// The microphone: a 400 Hz tone, each read taking as long as its samples last at 8 kHz
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int mT;

			@Override
			public int readInShortArray(short[] buf, int off, int n, boolean blocking) {
				SystemClock.sleep(n / 8);
				for (int i = 0; i < n; i++) {
					buf[off + i] = (short) (8000 * Math.sin(2 * Math.PI * mT++ / 20));
				}
				return n;
			}
		});
		ShadowAudioTrack.addAudioDataListener(mListener);
		mMain = (MainActivity) mHost.startMain();
		// the device form's save: log in, then add, then the channel list is rebuilt
		mDevice = new DeviceInfo("Recorder", "", 1, "127.0.0.1", 8000, "admin", "12345");
		mDevice.setID(-1);
		assertTrue(mDevice.login(true).isLoginSuccess());
		assertTrue(AppManager.getInstance().getDeviceManager().addDevice(mDevice));
		ChannelIndexControl.updateOnLineDeviceMark();
		ChannelIndexControl.createChannelIndexData();
		mMain.getChannelIndexControl().notifyDataSetChanged();
		mHost.run(200);
		mHost.tap(row(mDevice));
		mHost.run(200);
	}

	@After
	public void tearDown() throws Exception {
		ShadowAudioTrack.removeAudioDataListener(mListener);
		ShadowAudioRecord.clearSource();
		// the exit's last step: every user logged out, which ends their streams and talks
		AppManager.getInstance().getNetSDKInstance().NET_DVR_Cleanup();
		newProcess();
	}

	@Test
	public void talkMutesLiveSoundAndPlaysWhatComesBack() {
		WindowStruct window = play(0, R.id.id_live_window_one_1);
		View talk = mMain.findViewById(R.id.liveview_twowaytalk_imageview);
		assertTrue(window.getRealPlay().isSoundOpen());

		mHost.tap(talk);
		until(() -> talk.isSelected() && played().length > 8000);
		assertTrue(talk.isSelected());
		assertFalse(window.getRealPlay().isSoundOpen());
		// the tone went out encoded, came back from the recorder and was decoded and played
		byte[] pcm = played();
		int peak = 0;
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xFF) | pcm[i + 1] << 8)));
		}
		assertTrue("played " + pcm.length + " bytes, peak " + peak, pcm.length > 8000 && peak > 7000 && peak < 9000);

		mHost.tap(talk);
		until(() -> !talk.isSelected() && window.getRealPlay().isSoundOpen());
		assertFalse(talk.isSelected());
		assertTrue(window.getRealPlay().isSoundOpen());
	}

	@Test
	public void liveSoundFollowsTheSelectedWindow() {
		WindowStruct one = play(0, R.id.id_live_window_one_1);
		WindowStruct two = play(1, R.id.id_live_window_one_2);
		mHost.tap(mMain.findViewById(R.id.id_live_window_one_1));
		until(() -> one.getRealPlay().isSoundOpen() && !two.getRealPlay().isSoundOpen());
		assertTrue(one.getRealPlay().isSoundOpen());
		assertFalse(two.getRealPlay().isSoundOpen());
		mHost.tap(mMain.findViewById(R.id.id_live_window_one_2));
		until(() -> two.getRealPlay().isSoundOpen() && !one.getRealPlay().isSoundOpen());
		assertTrue(two.getRealPlay().isSoundOpen());
		assertFalse(one.getRealPlay().isSoundOpen());
	}

	/** A refused talk shows why and leaves the icon off and the live sound on. */
	@Test
	public void refusedTalkShowsWhy() throws Exception {
		WindowStruct window = play(0, R.id.id_live_window_one_1);
		View talk = mMain.findViewById(R.id.liveview_twowaytalk_imageview);
		// a second client holds the recorder's talk channel
		HCNetSDK sdk = AppManager.getInstance().getNetSDKInstance();
		int other = sdk.NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "12345", new NET_DVR_DEVICEINFO_V30());
		int otherTalk = sdk.NET_DVR_StartVoiceCom_MR_V30(other, 1, (handle, data, size, flag) -> { });
		assertEquals(mMain.getString(R.string.two_way_audio_occupied), tapAndToast(talk));
		assertFalse(talk.isSelected());
		assertTrue(window.getRealPlay().isSoundOpen());
		sdk.NET_DVR_StopVoiceCom(otherTalk);

		// the recorder's audio encoder is one the app has no codec for
		Field conf = HCNetSDK.class.getDeclaredField("mConf");
		conf.setAccessible(true);
		((Properties) conf.get(sdk)).setProperty("audio.type", "4");
		assertEquals(mMain.getString(R.string.error_code) + ": 8023", tapAndToast(talk));
		assertFalse(talk.isSelected());
		assertTrue(window.getRealPlay().isSoundOpen());
	}

	private String tapAndToast(View view) {
		int shown = ShadowToast.shownToastCount();
		mHost.tap(view);
		until(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private byte[] played() {
		synchronized (mPlayed) {
			return mPlayed.toByteArray();
		}
	}

	/** Lets the app run until the condition holds, for at most 10 s. */
	private void until(BooleanSupplier condition) {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			mHost.run(200);
		}
	}

	// A phone starts each run in a new process; Robolectric keeps the app's singletons and threads
	// between tests. The device watchers of earlier runs (which would log out this run's devices)
	// are stopped, and the singletons dropped.
	private static void newProcess() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getSimpleName().equals("LogoutDeviceDistributeThread")) {
				Field outer = thread.getClass().getDeclaredField("this$0");
				outer.setAccessible(true);
				((DeviceManager) outer.get(thread)).stopWatchDeviceThread();
				thread.interrupt();
				thread.join();
			}
		}
		for (Class<?> cls : new Class<?>[] {AppManager.class, Player.class}) {
			for (Field field : cls.getDeclaredFields()) {
				if (field.getType() == cls) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/** Drops the device's channel on a window, waits until it plays and selects it. */
	private WindowStruct play(int channel, int windowId) {
		drag(row(mDevice.getChannelList().get(channel)), windowId);
		mHost.run(200);
		mHost.tap(mMain.findViewById(windowId));
		WindowStruct window = mMain.getWindowControl().getSelectedWindow();
		until(() -> window.getWindowStatus() == WindowStatusEnum.PLAYING && window.getRealPlay().isSoundOpen());
		assertEquals(WindowStatusEnum.PLAYING, window.getWindowStatus());
		assertEquals(mDevice.getChannelList().get(channel), window.getCurrentChannelInfo());
		return window;
	}

	private View row(Object tag) {
		ExpandableListView list = mMain.findViewById(R.id.id_channel_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).getTag(R.id.channel_type_key) == tag) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + tag);
	}

	// Host.drag, holding the press through the list's tap timeout as well (the long press comes
	// only after both), and aiming again at the window after the grid has grown
	private void drag(View row, int windowId) {
		touch(row, MotionEvent.ACTION_DOWN, centre(row));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			touch(row, action, centre(mMain.findViewById(windowId)));
		}
	}

	private static int[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
	}

	private static void touch(View view, int action, int[] at) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
