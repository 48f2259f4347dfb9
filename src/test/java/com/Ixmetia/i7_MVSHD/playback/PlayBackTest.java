package com.Ixmetia.i7_MVSHD.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.Host;
import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

/**
 * Playback and snapshots as a user runs them, against the recorder stand-in at 127.0.0.1:8000
 * (4 analog channels from 1, 3 days recorded in one-hour files): the recorder is added as the
 * Settings save task adds it, and channels are dragged from the list onto windows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayBackTest {
	private static final int RECORDING_COLOR = 0xff3cb371; // the time bar's colour of timed recordings

	private final Host mHost = new Host();
	private Activity mMain;
	private DeviceInfo mRecorder;

	@Before
	public void setUp() throws Exception {
		mMain = mHost.startMain();
		mRecorder = mHost.addRecorder("Rec", "", 1, 8000);
	}

	/** J15 (live) and issue 4: a live snapshot is a JPEG of the stream's size under Picture. */
	@Test
	public void liveSnapshotIsAJpegOfTheStreamSize() throws Exception {
		WindowStruct window = drop(mRecorder, 1);
		await(window, "Rec Channel 01 (Fluent)");
		mHost.run(1000);
		mHost.tap(mMain.findViewById(R.id.liveview_camera_imageview));
		assertJpeg(snapshot(), 352, 288); // live view asks for the sub stream, CIF at the recorder
	}

	/**
	 * J25 and issues 4 and 10: a dropped channel plays its recordings; the time bar shows them
	 * from the centre line on, and the time there follows the playback.
	 */
	@Test
	public void droppedChannelPlaysAndTheTimeBarFollows() {
		WindowStruct window = playBack(mRecorder, 1);
		TimeBarShowInfo info = window.getTimeBarShowInfo();
		Bitmap bar = draw(mMain.findViewById(R.id.playback_progressbar));
		int y = bar.getHeight() * 3 / 4;
		assertEquals(RECORDING_COLOR, bar.getPixel(bar.getWidth() / 2 + 20, y));
		assertNotEquals(RECORDING_COLOR, bar.getPixel(bar.getWidth() / 2 - 20, y)); // before the search start
		mHost.run(3000);
		long played = info.getScrollTime() - info.getSearchFileStartTime().getTimeInMillis();
		long behind = window.getPlayBack().getOSDTime().getTimeInMillis() - info.getScrollTime();
		assertTrue(played + " ms played, " + behind + " ms behind", played >= 2000 && behind >= 0 && behind <= 2500);
	}

	/** J26: scrolling the bar an hour on and letting go plays from there. */
	@Test
	public void scrollingTheBarSeeksWhereItRests() {
		WindowStruct window = playBack(mRecorder, 1);
		TimeBarShowInfo info = window.getTimeBarShowInfo();
		long before = info.getScrollTime();
		int oneHour = Math.round(TimeBarShowInfo.getOneMinuteWidth() * 60);
		swipe(mMain.findViewById(R.id.timebar_horizontalscrollview), oneHour);
		long target = info.getScrollTime();
		assertTrue((target - before) / 60000 + " min", Math.abs(target - before - 3600000) < 600000);
		mHost.run(3000);
		long now = window.getPlayBack().getOSDTime().getTimeInMillis();
		assertTrue((now - target) + " ms", now >= target - 1000 && now <= target + 4000);
	}

	/** J27: pause holds the picture and marks the caption and the button; resume goes on. */
	@Test
	public void pauseHoldsAndResumeGoesOn() {
		WindowStruct window = playBack(mRecorder, 1);
		View pause = mMain.findViewById(R.id.playback_pause_imageview);
		mHost.tap(pause);
		await(window, "Rec Channel 01 (Paused)");
		assertTrue(pause.isSelected());
		long held = window.getPlayBack().getOSDTime().getTimeInMillis(); // the time on the picture
		mHost.run(1000);
		assertEquals(held, window.getPlayBack().getOSDTime().getTimeInMillis());
		mHost.tap(pause);
		await(window, "Rec Channel 01");
		mHost.run(1000);
		assertTrue(window.getPlayBack().getOSDTime().getTimeInMillis() > held);
	}

	/** J15 (playback), issue 16 item 3: the playback snapshot is the JPEG, of its real length. */
	@Test
	public void playBackSnapshotIsAJpegOfItsLength() throws Exception {
		playBack(mRecorder, 1);
		mHost.tap(mMain.findViewById(R.id.playback_camera_imageview));
		assertJpeg(snapshot(), 1280, 720); // play-back is the main stream, 720p at the recorder
	}

	/**
	 * Issue 25 find 18: a live snapshot whose task gets its turn after the selection moved to a
	 * window that logs in leaves the next snapshot working.
	 */
	@Test
	public void liveSnapshotAfterTheSelectionMovedToALoginLeavesTheNextOneWorking() throws Exception {
		DeviceInfo other = mHost.addRecorder("Rec2", "recorder1", 0, 80); // the same recorder by Easy DDNS
		WindowStruct window = drop(mRecorder, 1);
		await(window, "Rec Channel 01 (Fluent)");
		other.logout();
		View camera = mMain.findViewById(R.id.liveview_camera_imageview);
		View row = channelRow(other, 3);
		WindowStruct second = AppManager.getInstance().getWindowControl().getWindowStructs()[1];
		whileTasksWait(() -> {
			mHost.tap(camera);
			mHost.drag(row, second.getWindowContainer()); // Rec2 logs in again on the second window
		});
		mHost.run(1000);
		mHost.tap(window.getWindowContainer());
		mHost.tap(camera);
		assertJpeg(snapshot(), 352, 288);
	}

	/**
	 * Issue 25 find 17: a playback snapshot whose task gets its turn after the selection moved to
	 * an empty window leaves the next snapshot working.
	 */
	@Test
	public void playBackSnapshotAfterTheSelectionMovedToAnEmptyWindowLeavesTheNextOneWorking() throws Exception {
		WindowStruct window = playBack(mRecorder, 1);
		WindowStruct[] windows = AppManager.getInstance().getWindowControl().getWindowStructs();
		mHost.drag(channelRow(mRecorder, 2), windows[1].getWindowContainer());
		await(windows[1], "Rec Channel 02");
		View camera = mMain.findViewById(R.id.playback_camera_imageview);
		whileTasksWait(() -> {
			mHost.tap(camera);
			mHost.tap(windows[2].getWindowContainer());
		});
		mHost.run(1000);
		mHost.tap(window.getWindowContainer());
		mHost.tap(camera);
		assertJpeg(snapshot(), 1280, 720);
	}

	/** The user's steps while the app's queue of background tasks waits behind a slow one. */
	private static void whileTasksWait(Runnable steps) {
		CountDownLatch slow = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				slow.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		steps.run();
		slow.countDown();
	}

	/** Issue 16 item 2: a channel of a logged-out recorder dropped on a playing window plays. */
	@Test
	public void channelOfALoggedOutRecorderDroppedOnAPlayingWindowPlays() {
		DeviceInfo other = mHost.addRecorder("Rec2", "recorder1", 0, 80); // the same recorder by Easy DDNS
		WindowStruct window = playBack(mRecorder, 1);
		other.logout(); // as the idle watch logs out a recorder with nothing playing
		mHost.drag(channelRow(other, 3), window.getWindowContainer());
		await(window, "Rec2 Channel 03");
	}

	/** J24: a start picked 5 days before the stop pulls the stop to 3 days after the start. */
	@Test
	public void startPickedFiveDaysBeforeTheStopPullsTheStop() throws Exception {
		mHost.tap(mMain.findViewById(R.id.id_main_index_playback));
		mHost.run(300);
		TextView start = (TextView) mMain.findViewById(R.id.playback_time_start_frame).findViewById(R.id.playback_time_search_textview);
		TextView stop = (TextView) mMain.findViewById(R.id.playback_time_stop_frame).findViewById(R.id.playback_time_search_textview);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		Calendar picked = Calendar.getInstance();
		picked.setTime(format.parse(stop.getText().toString()));
		picked.add(Calendar.DAY_OF_MONTH, -5);
		pick(R.id.playback_time_start_frame, picked);
		assertEquals(format.format(picked.getTime()), start.getText().toString());
		picked.add(Calendar.DAY_OF_MONTH, 3);
		assertEquals(format.format(picked.getTime()), stop.getText().toString());
	}

	/** Issue 19 item 4: picked times search from their minute, at 00 seconds. */
	@Test
	public void pickedTimesSearchFromTheirMinute() {
		mHost.tap(mMain.findViewById(R.id.id_main_index_playback));
		mHost.run(300);
		Calendar day = Calendar.getInstance();
		pick(R.id.playback_time_stop_frame, day);
		day.add(Calendar.DAY_OF_MONTH, -1);
		pick(R.id.playback_time_start_frame, day);
		WindowStruct window = drop(mRecorder, 1);
		await(window, "Rec Channel 01");
		TimeBarShowInfo info = window.getTimeBarShowInfo();
		assertEquals("00.000-00.000", String.format("%tS.%<tL-%tS.%<tL", info.getSearchFileStartTime(), info.getSearchFileStopTime()));
	}

	/** Issue 19 item 3: beside a window that shows a failure, a double-tap puts a tipped-out window back. */
	@Test
	public void doubleTapPutsATippedOutWindowBackBesideAFailure() {
		View first = playBack(mRecorder, 1).getWindowContainer();
		Calendar unrecorded = Calendar.getInstance();
		unrecorded.add(Calendar.DAY_OF_MONTH, -10);
		pick(R.id.playback_time_start_frame, unrecorded);
		WindowStruct second = AppManager.getInstance().getWindowControl().getWindowStructs()[1];
		mHost.drag(channelRow(mRecorder, 2), second.getWindowContainer());
		await(second, mMain.getString(R.string.search_playback_file_fail));
		mHost.run(700);
		doubleTap(first);
		assertEquals(0, second.getWindowContainer().getWidth()); // the first fills the area
		doubleTap(first);
		assertEquals(first.getWidth(), second.getWindowContainer().getWidth());
	}

	private void doubleTap(View view) {
		mHost.tap(view);
		mHost.tap(view);
		mHost.run(700);
	}

	/** The field's time picker: the date set, then a tap outside, which keeps the picked date and time. */
	private void pick(int field, Calendar date) {
		mHost.tap(mMain.findViewById(field));
		Activity picker = mHost.run(500);
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(date.get(Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		View outside = picker.findViewById(R.id.date_time_parent);
		long down = SystemClock.uptimeMillis();
		touch(outside, down, MotionEvent.ACTION_DOWN, outside.getWidth() - 10, outside.getHeight() - 10);
		touch(outside, down, MotionEvent.ACTION_UP, outside.getWidth() - 10, outside.getHeight() - 10);
		assertEquals(mMain, mHost.run(500));
	}

	/** The Playback tab, the channel dropped on the first window, until it plays. */
	private WindowStruct playBack(DeviceInfo device, int channelNo) {
		mHost.tap(mMain.findViewById(R.id.id_main_index_playback));
		mHost.run(300);
		WindowStruct window = drop(device, channelNo);
		await(window, device.getName() + " Channel 0" + channelNo);
		mHost.run(500);
		return window;
	}

	private WindowStruct drop(DeviceInfo device, int channelNo) {
		WindowStruct window = AppManager.getInstance().getWindowControl().getWindowStructs()[0];
		mHost.drag(channelRow(device, channelNo), window.getWindowContainer());
		return window;
	}

	/** The channel's row, the recorder's group opened with a tap first if it is closed. */
	private View channelRow(DeviceInfo device, int channelNo) {
		ExpandableListView list = (ExpandableListView) mMain.findViewById(R.id.id_channel_listview);
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < list.getChildCount(); i++) {
				Object tag = list.getChildAt(i).getTag(R.id.channel_type_key);
				if (tag instanceof ChannelInfo && ((ChannelInfo) tag).getDeviceID() == device.getID()
						&& ((ChannelInfo) tag).getChannelNo() == channelNo) {
					return list.getChildAt(i);
				}
			}
			for (int i = 0; i < list.getChildCount(); i++) {
				if (list.getChildAt(i).getTag(R.id.channel_type_key) == device) {
					mHost.tap(list.getChildAt(i));
					mHost.run(300);
				}
			}
		}
		throw new AssertionError("no row of channel " + channelNo);
	}

	/** The user's finger pulls the view's content dx pixels left, holds still, and lets go. */
	private void swipe(View view, int dx) {
		int[] at = Host.centre(view);
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, at[0] + dx / 2, at[1]);
		for (int step = 1; step <= 10; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			touch(view, down, MotionEvent.ACTION_MOVE, at[0] + dx / 2 - dx * step / 10, at[1]);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		touch(view, down, MotionEvent.ACTION_MOVE, at[0] - dx / 2, at[1]);
		touch(view, down, MotionEvent.ACTION_UP, at[0] - dx / 2, at[1]);
	}

	private static void touch(View view, long down, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the app until the window's caption reads the text (at most 10 s). */
	private void await(WindowStruct window, String caption) {
		TextView text = window.getNetChannelTextView();
		mHost.until(() -> caption.contentEquals(text.getText()));
		assertEquals(caption, text.getText().toString());
	}

	/** The one picture written under the external storage's Picture folder. */
	private File snapshot() {
		File dir = new File(Environment.getExternalStorageDirectory(), "Picture");
		for (int i = 0; i < 25 && (dir.listFiles() == null || dir.listFiles().length == 0
				|| dir.listFiles()[0].length() == 0); i++) {
			mHost.run(200);
		}
		assertNotNull(dir.listFiles());
		assertEquals(1, dir.listFiles().length);
		return dir.listFiles()[0];
	}

	/** The file opens as an image of that size and holds just the JPEG: it ends with its EOI marker. */
	private static void assertJpeg(File file, int width, int height) throws Exception {
		assertTrue(file.getName(), file.getName().matches("MCU_Channel 01_Rec_\\d+\\.jpeg"));
		Bitmap picture = BitmapFactory.decodeFile(file.getPath());
		assertNotNull(picture);
		assertEquals(width + "x" + height, picture.getWidth() + "x" + picture.getHeight());
		byte[] bytes = Files.readAllBytes(file.toPath());
		assertEquals("FFD9", String.format("%02X%02X", bytes[bytes.length - 2], bytes[bytes.length - 1]));
	}

	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
