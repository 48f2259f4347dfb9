/*
 * Tests two-way talk and the live sound of the selected window on the main screen. A listener on
 * Robolectric's audio track shadow copies every written PCM buffer into mPlayed, so the test can
 * inspect what the app played, and it is removed after each test. play drops a channel on a
 * window, selects it and waits until it plays with sound. The tests then toggle talk, switch
 * windows, or make the recorder refuse talk and read the toast.
 */
package com.Ixmetia.i7_MVSHD.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.Ixmetia.i7_MVSHD.Host;
import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct.WindowStatusEnum;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * Two-way talk (issue 14, J17) and the live sound that follows the selected window (J13), driven
 * as a user does on the main screen, with the stand-in recorder at 127.0.0.1:8000.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoWayTalkTest {
	private final Host mHost = new Host();
	private final ByteArrayOutputStream mPlayed = new ByteArrayOutputStream();
	/**
	 * Both the listener and played() lock on mPlayed, so reads never see a half-written copy.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener mListener = (track, bytes, format) -> {
		synchronized (mPlayed) {
			mPlayed.write(bytes, 0, bytes.length);
		}
	};
	private MainActivity mMain;
	private DeviceInfo mDevice;

	@Before
	public void setUp() throws Exception {
		// Registered before the app starts so its audio is captured from the start.
		ShadowAudioTrack.addAudioDataListener(mListener);
		mMain = (MainActivity) mHost.startMain();
		mDevice = mHost.addRecorder("Recorder", "", 1, 8000);
		mHost.tap(mHost.row(mDevice));
		mHost.run(200);
	}

	@After
	public void tearDown() throws Exception {
		// The listener is registered on the shadow class itself, so leaving it would keep feeding
		// this test's buffer in later tests.
		ShadowAudioTrack.removeAudioDataListener(mListener);
	}

	@Test
	public void talkMutesLiveSoundAndPlaysWhatComesBack() {
		WindowStruct window = play(0, R.id.id_live_window_one_1);
		View talk = mMain.findViewById(R.id.liveview_twowaytalk_imageview);
		assertTrue(window.getRealPlay().isSoundOpen());

		mHost.tap(talk);
		// Waits until the talk icon is selected and more than 8000 bytes have been played.
		mHost.until(() -> talk.isSelected() && played().length > 8000);
		assertTrue(talk.isSelected());
		assertFalse(window.getRealPlay().isSoundOpen());
		// the tone went out encoded, came back from the recorder and was decoded and played
		byte[] pcm = played();
		int peak = 0;
		// Reads little-endian 16-bit samples: the low byte is masked to 0..255 and the high byte
		// keeps its sign, so bytes 0x40, 0x1F give 0x1F40, which is 8000.
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xFF) | pcm[i + 1] << 8)));
		}
		// The peak must lie between 7000 and 9000, so silence or a far louder signal fails.
		assertTrue("played " + pcm.length + " bytes, peak " + peak, pcm.length > 8000 && peak > 7000 && peak < 9000);

		mHost.tap(talk);
		// Ending talk must open the live sound again.
		mHost.until(() -> !talk.isSelected() && window.getRealPlay().isSoundOpen());
		assertFalse(talk.isSelected());
		assertTrue(window.getRealPlay().isSoundOpen());
	}

	@Test
	public void liveSoundFollowsTheSelectedWindow() {
		WindowStruct one = play(0, R.id.id_live_window_one_1);
		WindowStruct two = play(1, R.id.id_live_window_one_2);
		mHost.tap(mMain.findViewById(R.id.id_live_window_one_1));
		// Selecting window one moves the sound there and off window two.
		mHost.until(() -> one.getRealPlay().isSoundOpen() && !two.getRealPlay().isSoundOpen());
		assertTrue(one.getRealPlay().isSoundOpen());
		assertFalse(two.getRealPlay().isSoundOpen());
		mHost.tap(mMain.findViewById(R.id.id_live_window_one_2));
		mHost.until(() -> two.getRealPlay().isSoundOpen() && !one.getRealPlay().isSoundOpen());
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
		// A separate login with the same address and credentials takes the talk channel before the
		// app asks for it.
		int other = sdk.NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "12345", new NET_DVR_DEVICEINFO_V30());
		int otherTalk = sdk.NET_DVR_StartVoiceCom_MR_V30(other, 1, (handle, data, size, flag) -> { });
		assertEquals(mMain.getString(R.string.two_way_audio_occupied), tapAndToast(talk));
		assertFalse(talk.isSelected());
		assertTrue(window.getRealPlay().isSoundOpen());
		// The other talk is stopped so the next refusal can only come from the audio type.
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
		// The count taken before the tap makes the wait end on a new toast, not an earlier one.
		int shown = ShadowToast.shownToastCount();
		mHost.tap(view);
		mHost.until(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private byte[] played() {
		synchronized (mPlayed) {
			return mPlayed.toByteArray();
		}
	}

	/** Drops the device's channel on a window, waits until it plays and selects it. */
	private WindowStruct play(int channel, int windowId) {
		// The row is looked up through the device's channel list, so channel is a 0-based index.
		mHost.drag(mHost.row(mDevice.getChannelList().get(channel)), mMain.findViewById(windowId));
		mHost.run(200);
		mHost.tap(mMain.findViewById(windowId));
		WindowStruct window = mMain.getWindowControl().getSelectedWindow();
		// Waits for both the playing status and open sound, since selecting the window opens its
		// sound.
		mHost.until(() -> window.getWindowStatus() == WindowStatusEnum.PLAYING && window.getRealPlay().isSoundOpen());
		assertEquals(WindowStatusEnum.PLAYING, window.getWindowStatus());
		assertEquals(mDevice.getChannelList().get(channel), window.getCurrentChannelInfo());
		return window;
	}

}
