/*
 * Drives the live view through a Host: each test starts the main screen, adds a recorder on port
 * 8000 and opens its row, then drags channel rows onto live windows and taps toolbar buttons and
 * their popups. Results are read back from window captions, channel rows, toasts, the database and
 * the newest HCNetSDK log line. mMain is read again after most steps because popups and restarts
 * change which activity is on top. Waits poll a condition through runUntil, while short fixed runs
 * cover popups opening and closing.
 */
package com.Ixmetia.i7_MVSHD.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.Host;
import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.component.CustomRelativeLayout;
import com.Ixmetia.i7_MVSHD.database.DbEngine;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkInfo;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Live view as a user drives it, against the stand-in recorder (127.0.0.1:8000, 4 analog channels
 * and 2 IP channels): drag channels onto windows, PTZ, quality, favourites, bookmarks, full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	/**
	 * Window view IDs in order, so window(n) maps 1-based n to WINDOWS[n - 1] and captions checks
	 * all six.
	 */
	private static final int[] WINDOWS = {R.id.id_live_window_one_1, R.id.id_live_window_one_2,
			R.id.id_live_window_one_3, R.id.id_live_window_one_4, R.id.id_live_window_one_5,
			R.id.id_live_window_one_6};
	/**
	 * The captions expected once all six channels play, in reading order, each ended by the
	 * separator that captions appends.
	 */
	private static final String ALL = "NVR Channel 01 (Fluent)|NVR Channel 02 (Fluent)|NVR Channel 03 (Fluent)|"
			+ "NVR Channel 04 (Fluent)|NVR IpChannel 01 (Fluent)|NVR IpChannel 02 (Fluent)|";

	/**
	 * mMain is the top activity as last read, and mRecorder is the device added in setup, whose
	 * user ID subStream needs for direct queries.
	 */
	private Host mHost;
	private Activity mMain;
	private DeviceInfo mRecorder;

	/**
	 * The recorder is added after the main screen is up, then its row is tapped so its channel
	 * rows are listed for row() to find.
	 */
	@Before
	public void startWithRecorder() throws Exception {
		mHost = new Host();
		mHost.startMain();
		mRecorder = mHost.addRecorder("NVR", "", 1, 8000);
		mMain = mHost.run(300);
		mHost.tap(row("NVR"));
		mMain = mHost.run(300);
	}

	// The channel-list row showing this text
	private View row(String text) {
		ListView list = (ListView) mMain.findViewById(R.id.id_channel_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView label = (TextView) list.getChildAt(i).findViewById(R.id.id_device_channel_text);
			// Only rows currently built as children are searched; null comes back when none
			// matches, which tests use to check absence.
			if (label.getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Labels of the channel list's current rows in order, used to check the head of the list.
	 */
	private List<String> rows() {
		ListView list = (ListView) mMain.findViewById(R.id.id_channel_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.id_device_channel_text)).getText().toString());
		}
		return rows;
	}

	private View window(int n) {
		return mMain.findViewById(WINDOWS[n - 1]);
	}

	// The captions of the shown windows, read as the user reads them: by rows, left to right
	private String captions() {
		List<View> shown = new ArrayList<View>();
		for (int id : WINDOWS) {
			// Only windows laid out with a width count as shown, so a layout with fewer windows
			// leaves the others out.
			if (mMain.findViewById(id).getWidth() > 0) {
				shown.add(mMain.findViewById(id));
			}
		}
		// Sorted by Y, then by X: windows at (100,0), (0,0) and (0,50) read as (0,0), (100,0),
		// then (0,50).
		shown.sort((a, b) -> a.getY() != b.getY() ? Float.compare(a.getY(), b.getY()) : Float.compare(a.getX(), b.getX()));
		StringBuilder captions = new StringBuilder();
		for (View window : shown) {
			// Each caption is followed by '|', so one shown window with an empty caption gives
			// just "|".
			captions.append(((TextView) window.findViewById(R.id.id_channel_text)).getText()).append('|');
		}
		return captions.toString();
	}

	private String caption(int n) {
		return ((TextView) window(n).findViewById(R.id.id_channel_text)).getText().toString();
	}

	// Host.until, then the screen on top
	private void runUntil(BooleanSupplier condition) {
		// top is read afterwards because another activity may have come to the front while the
		// condition was polled.
		mHost.until(condition);
		mMain = mHost.top();
	}

	private void play(String channel) {
		// Always drops on the first window, then waits for the caption naming the channel at
		// Fluent quality.
		mHost.drag(row(channel), window(1));
		runUntil(() -> caption(1).equals("NVR " + channel + " (Fluent)"));
		assertEquals("NVR " + channel + " (Fluent)", caption(1));
	}

	// Drops a device or bookmark row on the first window; its six channels play
	private void playAll(String text) {
		mHost.drag(row(text), window(1));
		runUntil(() -> ALL.equals(captions()));
		assertEquals(ALL, captions());
	}

	// Taps a live toolbar button that opens a popup; returns the popup
	private Activity popup(int button) {
		mHost.tap(mMain.findViewById(button));
		// Whatever activity is on top after 500 ms is taken to be the popup.
		return mHost.run(500);
	}

	private void tapAndReturn(Activity popup, int button, long millis) {
		mHost.tap(popup.findViewById(button));
		// The tap closes the popup, so the top activity is the main screen again.
		mMain = mHost.run(millis);
	}

	// Fav, Save Bookmark, the name, OK; returns the popup
	private Activity nameBookmark(String name) {
		Activity pop = popup(R.id.liveview_bookmark_imageview);
		// The popup is returned even after OK, so a caller can check whether a refusal kept it
		// open.
		mHost.tap(pop.findViewById(R.id.favorite_bookmark_imageview));
		((EditText) pop.findViewById(R.id.bookmark_input_edittext)).setText(name);
		mHost.tap(pop.findViewById(R.id.favorite_bookmark_ok_button));
		return pop;
	}

	@Test
	public void draggingAChannelThenTheDevicePlaysThemInTheWindows() {
		play("Channel 01");
		CustomRelativeLayout frame = (CustomRelativeLayout) window(1).findViewById(R.id.id_live_customrelativelayout);
		// The window the channel was dropped on becomes the selected one.
		assertTrue(frame.isWindowSelected());
		// A playing channel's row shows its mark image.
		assertEquals(View.VISIBLE, row("Channel 01").findViewById(R.id.id_mark_imageview).getVisibility());

		// The device row fills one window per channel from the one it is dropped on
		playAll("NVR");
	}

	@Test
	public void holdingAnArrowMovesTheCameraUntilReleased() {
		play("Channel 01");
		// The PTZ popup has to be open before its up arrow can be pressed.
		mHost.tap(mMain.findViewById(R.id.liveview_ptz_imageview));
		mMain = mHost.run(300);
		View up = mMain.findViewById(R.id.ptz_up_arrow_imageview);
		View arrow = window(1).findViewById(R.id.arrow_up);

		mHost.press(up);
		// lastRecorderLog is null until something is logged, so waiting for non-null means the
		// first PTZ command has arrived.
		runUntil(() -> lastRecorderLog() != null);
		assertEquals("PTZ channel 1: moving 21 at 1", lastRecorderLog());
		assertEquals(View.VISIBLE, arrow.getVisibility());
		// The window's up-arrow overlay shows and its animation runs while the hold lasts.
		assertTrue(((AnimationDrawable) arrow.getBackground()).isRunning());

		mHost.release(up);
		runUntil(() -> lastRecorderLog().endsWith("stopped"));
		assertEquals("PTZ channel 1: stopped", lastRecorderLog());
		assertEquals(View.INVISIBLE, arrow.getVisibility());

		// Issue 25 find 7: a hold that the system cancels stops the camera as a release does
		mHost.press(up);
		// The move has to be logged again before cancelling, so the stop seen next belongs to this
		// hold.
		runUntil(() -> lastRecorderLog().endsWith("at 1"));
		int[] at = Host.centre(up);
		// A cancel at the button's centre, with no ACTION_UP, must still stop the camera.
		Host.touch(up, MotionEvent.ACTION_CANCEL, at[0], at[1]);
		runUntil(() -> lastRecorderLog().endsWith("stopped"));
		assertEquals("PTZ channel 1: stopped", lastRecorderLog());
	}

	/** Issue 25 find 6: the full-screen knob dragged right pans right; a cancelled drag stops it. */
	@Test
	public void theFullScreenKnobPansUntilItsDragEndsOrIsCancelled() {
		play("Channel 01");
		mHost.tap(mMain.findViewById(R.id.liveview_fullscreen_imageview));
		mMain = mHost.run(500);
		View knob = mMain.findViewById(R.id.ptz_fullscreen_disc).findViewById(R.id.id_ptz_small_button);
		int[] at = Host.centre(knob);
		Host.touch(knob, MotionEvent.ACTION_DOWN, at[0], at[1]);
		// Moving one knob width right of centre is the drag.
		Host.touch(knob, MotionEvent.ACTION_MOVE, at[0] + knob.getWidth(), at[1]);
		// The null check comes first because the log may still be empty.
		runUntil(() -> lastRecorderLog() != null && lastRecorderLog().startsWith("PTZ channel 1: moving 24"));
		assertTrue(lastRecorderLog(), lastRecorderLog().startsWith("PTZ channel 1: moving 24"));
		Host.touch(knob, MotionEvent.ACTION_CANCEL, at[0] + knob.getWidth(), at[1]);
		runUntil(() -> lastRecorderLog().endsWith("stopped"));
		assertEquals("PTZ channel 1: stopped", lastRecorderLog());
	}

	/** Issue 25 find 14: on a dense screen a channel row's text keeps its size in pixels. */
	@Test
	@Config(qualifiers = "hdpi")
	public void channelRowTextKeepsItsPixelSizeOnADenseScreen() {
		TextView label = (TextView) row("Channel 01").findViewById(R.id.id_device_channel_text);
		// Compared with the dimension as resolved in pixels for this density, within 0.01.
		assertEquals(mMain.getResources().getDimension(R.dimen.common_textsize_small), label.getTextSize(), 0.01f);
	}

	private static String lastRecorderLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HCNetSDK");
		// The newest message under the tag, or null when nothing has been logged.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void aQualityChoiceIsWrittenToTheRecordersSubStreamAndCaptioned() {
		play("Channel 01");
		// Issue 26 find 11: a recorder whose 4CIF sub stream offers frame-rate indices 13 (20 fps)
		// and 14 (15 fps) only
		AppManager.getInstance().getWindowControl().getSelectedWindow().getCurrentChannelInfo()
				.getChannelCodeAbilityInfo().getSubStreamInfo().getResolutionByIndex(3).setFrameRateRange(new int[] {13, 14});
		// The ability is changed before the popup opens, so the choice sees only the two offered
		// rates.
		tapAndReturn(popup(R.id.liveview_quality_imageview), R.id.live_balance_button, 300);
		runUntil(() -> caption(1).equals("NVR Channel 01 (Balanced)"));
		assertEquals("NVR Channel 01 (Balanced)", caption(1));
		assertEquals(3, subStream().byResolution); // 4CIF
		assertEquals(13, subStream().dwVideoFrameRate); // the faster of the two
	}

	// What the recorder keeps for channel 1's sub stream, asked as any client asks it
	private NET_DVR_COMPRESSION_INFO_V30 subStream() {
		NET_DVR_COMPRESSIONCFG_V30 config = new NET_DVR_COMPRESSIONCFG_V30();
		// Reads channel 1's compression config through the SDK with the recorder's user ID; a
		// false return fails the test.
		assertTrue(AppManager.getInstance().getNetSDKInstance().NET_DVR_GetDVRConfig(mRecorder.getUserID(),
				HCNetSDK.NET_DVR_GET_COMPRESSCFG_V30, 1, config));
		return config.struNetPara;
	}

	@Test
	public void qualityButtonsFollowThePlayingChannelAndItsAbility() {
		// Nothing plays: all disabled, and the popup closes by itself
		Activity pop = popup(R.id.liveview_quality_imageview);
		assertFalse(pop.findViewById(R.id.live_clear_button).isEnabled());
		assertFalse(pop.findViewById(R.id.live_fluent_button).isEnabled());
		Activity main = mMain;
		// The main activity is copied into a final local because the lambda needs an effectively
		// final value and runUntil reassigns mMain.
		runUntil(() -> mHost.top() == main);
		assertEquals(main, mHost.top());

		play("Channel 01");
		pop = popup(R.id.liveview_quality_imageview);
		assertTrue(pop.findViewById(R.id.live_balance_button).isEnabled());
		// A newly played channel starts at Fluent.
		assertTrue(pop.findViewById(R.id.live_fluent_button).isSelected());
		// Tapping the popup's parent view closes it.
		tapAndReturn(pop, R.id.quality_activity_parent_view, 300);

		// A channel without a sub stream offers only clear
		AppManager.getInstance().getWindowControl().getSelectedWindow().getCurrentChannelInfo()
				.getChannelCodeAbilityInfo().setIsSupportSubStream(false);
		// The popup reads the selected channel's changed ability when it opens again.
		pop = popup(R.id.liveview_quality_imageview);
		assertTrue(pop.findViewById(R.id.live_clear_button).isEnabled());
		assertFalse(pop.findViewById(R.id.live_balance_button).isEnabled());
		assertFalse(pop.findViewById(R.id.live_fluent_button).isEnabled());
	}

	@Test
	public void aFavouriteChannelShowsUnderMyFavorites() {
		play("Channel 02");
		tapAndReturn(popup(R.id.liveview_bookmark_imageview), R.id.favorite_channel_imageview, 1000);
		// Only the first two rows are checked: the new group heads the list with its one channel.
		assertEquals("[My Favorites, Channel 02]", rows().subList(0, 2).toString());

		// stored for the next start
		DbEngine db = new DbEngine(RuntimeEnvironment.getApplication());
		db.openDb();
		ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		db.getDeviceList(devices);
		db.closeDb();
		// The last stored device is taken to be the one added in setup.
		DeviceInfo stored = devices.get(devices.size() - 1);
		assertEquals("NVR", stored.getName());
		assertFalse(stored.getChannelList().get(0).isFavorite());
		// Indices are 0-based, so index 1 is Channel 02, the one favourited.
		assertTrue(stored.getChannelList().get(1).isFavorite());
	}

	@Test
	public void aBookmarkKeepsTheLayoutAndOpensItAgain() {
		playAll("NVR");
		nameBookmark("Lobby");
		mMain = mHost.run(1000);
		assertNotNull(row("Lobby"));

		mHost.tap(mMain.findViewById(R.id.liveview_stop_imageview));
		// The expected "|" means exactly one shown window, with an empty caption.
		runUntil(() -> "|".equals(captions()));
		assertEquals("|", captions());

		// Dropping the bookmark row plays the same six channels in the same order.
		playAll("Lobby");
	}

	/** Issue 20: each start's login and the restored layout meet; every saved window plays again. */
	@Test
	public void sixPlayingChannelsComeBackWholeAfterEachExitAndNewStart() {
		playAll("NVR");
		// Five restarts in a row; the round number goes into the failure message.
		for (int start = 1; start <= 5; start++) {
			mMain = mHost.restart();
			runUntil(() -> ALL.equals(captions()));
			assertEquals("start " + start, ALL, captions());
		}
	}

	@Test
	public void bookmarkNamesMustBeGivenNewAndFewerThan32() {
		play("Channel 01");
		// A name of only a space is refused like an empty one, and the popup stays on top.
		Activity pop = nameBookmark(" ");
		assertEquals(mMain.getString(R.string.favorite_bookmark_cannot_null), ShadowToast.getTextOfLatestToast());
		assertEquals(pop, mHost.run(300));
		tapAndReturn(pop, R.id.favorite_bookmark_cancle_button, 300);

		nameBookmark("A");
		mMain = mHost.run(1000);
		// The name A was saved just before, so giving it again is refused.
		pop = nameBookmark("A");
		assertEquals(mMain.getString(R.string.favorite_bookmark_name_exist), ShadowToast.getTextOfLatestToast());
		tapAndReturn(pop, R.id.favorite_bookmark_cancle_button, 300);

		// Adds B1 to B31 straight through the manager; with A that makes 32 bookmarks, so C from
		// the popup hits the limit.
		for (int i = 1; i < 32; i++) {
			BookMarkInfo bookmark = new BookMarkInfo();
			bookmark.setName("B" + i);
			AppManager.getInstance().getMainActivity().getBookmarkManager().addBookmark(bookmark);
		}
		nameBookmark("C");
		assertEquals(mMain.getString(R.string.max_liveview_count), ShadowToast.getTextOfLatestToast());
		// Issue 26 find 4: the manager itself keeps to 32
		BookMarkInfo over = new BookMarkInfo();
		over.setName("C");
		assertFalse(AppManager.getInstance().getMainActivity().getBookmarkManager().addBookmark(over));
	}

	@Test
	public void fullScreenShowsTheDiscAndItsExitComesBack() {
		play("Channel 01");
		// The views are fetched before going full screen so the same views are checked afterwards.
		View disc = mMain.findViewById(R.id.liveview_fullscreen_disc_frame);
		View list = mMain.findViewById(R.id.id_channel_listview);
		mHost.tap(mMain.findViewById(R.id.liveview_fullscreen_imageview));
		mMain = mHost.run(500);
		assertTrue(disc.isShown());
		assertFalse(list.isShown());

		// The disc's own full-screen control leaves full screen.
		mHost.tap(mMain.findViewById(R.id.id_disc_fullscreen));
		mMain = mHost.run(500);
		assertFalse(disc.isShown());
		assertTrue(list.isShown());
	}

	/** Issue 19 item 1: a start that ends in full screen while an empty window is selected. */
	@Test
	public void fullScreenWithAnEmptyWindowSelectedWhileAChannelStarts() {
		play("Channel 01");
		mHost.drag(row("Channel 02"), window(2));
		mHost.tap(window(3));
		// Window 2's channel is still starting when empty window 3 is selected and full screen is
		// tapped, with no wait in between.
		mHost.tap(mMain.findViewById(R.id.liveview_fullscreen_imageview));
		runUntil(() -> caption(2).equals("NVR Channel 02 (Fluent)"));
		assertEquals("NVR Channel 02 (Fluent)", caption(2));
		assertEquals("NVR Channel 01 (Fluent)", caption(1));
		assertTrue(mMain.findViewById(R.id.liveview_fullscreen_disc_frame).isShown());
	}
}
