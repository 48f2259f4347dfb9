/*
 * Drives Settings, Devices through a Host. setUp starts the main screen and opens Settings. Each
 * test then adds, edits or deletes a recorder through the form and reads the result from the
 * Settings device list, the Live channel list, AppManager's lists and the database. The helpers
 * share mHost and mMain. tap and add run host time after each action so posted work finishes
 * before anything is read. After restart, mMain must be replaced because a new main activity is
 * created.
 */
package com.Ixmetia.i7_MVSHD.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.Host;
import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkItemInfo;
import com.Ixmetia.i7_MVSHD.manager.AppManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings, Devices as a user drives it against the recorder stand-in (stubs/recorder.properties:
 * 127.0.0.1:8000, admin / 12345, alias recorder1, 4 analog channels and 2 IP channels), and what
 * comes back after Exit and a new start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsDeviceFragmentTest {
	/**
	 * These are positions in the registration-mode drop-down that mode() selects; one test uses
	 * position 2 directly.
	 */
	private static final int EASY_DDNS = 0, IP = 1;
	private Host mHost;
	private Activity mMain;

	@Before
	public void setUp() {
		mHost = new Host();
		mMain = mHost.startMain();
		tap(R.id.id_main_index_set);
	}

	@Test
	public void addedRecorderLogsInAndItsChannelsAppearInTheChannelList() {
		add("NVR", IP, "127.0.0.1", "8000", "admin", "12345", "");
		assertEquals("Device Information", text(R.id.device_manager_title));
		assertEquals("127.0.0.1", text(R.id.device_edit_address));
		assertEquals("6", text(R.id.device_edit_channel));
		// An invisible error line under the form means the login after Save succeeded.
		assertEquals(View.INVISIBLE, mMain.findViewById(R.id.login_device_info_textview).getVisibility());
		tap(R.id.device_cancle_button);
		// Each device gives two entries, its name and its details line; the demo device comes
		// first and reports 0 channels.
		assertEquals(Arrays.asList("Demo", "IP/Domain: 203.0.113.18:8800,  Channels:0",
				"NVR", "IP/Domain: 127.0.0.1:8000,  Channels:6"), deviceRows());
		// Opening group 1 lists the NVR's channels under its row: analog channels are named
		// Channel, IP channels IpChannel, each numbered from 01.
		assertEquals(Arrays.asList("Demo", "NVR", "Channel 01", "Channel 02", "Channel 03", "Channel 04",
				"IpChannel 01", "IpChannel 02"), channelRows(1));
	}

	@Test
	public void failedLoginShowsTheRecordersErrorUnderTheFormAndTheDeviceIsStillSaved() {
		add("Wrong password", IP, "127.0.0.1", "8000", "admin", "54321", "");
		assertEquals("Wrong user name or password.", text(R.id.login_device_info_textview));
		tap(R.id.device_cancle_button);
		// No group is opened, so only the two device rows are read.
		assertEquals(Arrays.asList("Demo", "Wrong password"), channelRows());
	}

	@Test
	public void formIsCheckedInOrderAndNothingIsSavedUntilItPasses() {
		tap(R.id.device_add_button);
		// The port is null, so its field keeps its default. The later saves show the checks
		// running one at a time: name, address, alias or identifier, port, user, password, then
		// duplicates. Each save() reads only the toast its check raised.
		fill("", "", null, "admin", "12345", "");
		assertEquals("Device name cannot be empty.", save());
		type(R.id.device_edit_name, "New");
		assertEquals("Server address cannot be empty.", save());
		type(R.id.device_edit_address, "127.0.0.1");
		assertEquals("Device alias cannot be empty.", save());
		mode(2); // IP Server: the alias field is the device's mark
		type(R.id.device_edit_address, "127.0.0.1");
		assertEquals("Device identifier cannot be empty.", save());
		// In IP mode the address field has to be filled before the port checks are reached.
		mode(IP);
		assertEquals("Device address cannot be empty.", save());
		type(R.id.device_edit_address, "203.0.113.18");
		type(R.id.device_edit_port, "");
		assertEquals("Port cannot be empty.", save());
		type(R.id.device_edit_port, "65536");
		// 65536 is one above the largest port, and the over-long value after it must give the same
		// range message rather than a parse failure.
		assertEquals("Port must be between 1 and 65535.", save());
		type(R.id.device_edit_port, "99999999999"); // issue 25 find 16: past an int
		assertEquals("Port must be between 1 and 65535.", save());
		type(R.id.device_edit_port, "8800");
		type(R.id.device_edit_user_name, "");
		assertEquals("User name cannot be empty.", save());
		type(R.id.device_edit_user_name, "admin");
		type(R.id.device_edit_password, "");
		assertEquals("Password cannot be empty.", save());
		type(R.id.device_edit_password, "12345");
		type(R.id.device_edit_name, "Demo");
		assertEquals("The device name already exists.", save());
		type(R.id.device_edit_name, "New"); // the demo recorder's address and port
		assertEquals("The device already exists.", save());
		// The form is still titled Add Device and AppManager holds only the demo device, so no
		// failed save stored anything.
		assertEquals("Add Device", text(R.id.device_manager_title));
		assertEquals(1, AppManager.getInstance().getDeviceList().size());
	}

	@Test
	public void editKeepsTheDeviceAndItsBookmarksUnlessItsAddressChanges() {
		add("NVR", IP, "127.0.0.1", "8000", "admin", "12345", "");
		tap(R.id.device_cancle_button);
		// Index 1 is the NVR, after the demo device at index 0.
		DeviceInfo nvr = AppManager.getInstance().getDeviceList().get(1);
		long id = nvr.getID();
		bookmark("View", nvr);
		// a row opens the device read-only; Edit, a new name, Save
		mHost.tap(row(1));
		mHost.run(300);
		assertFalse(mMain.findViewById(R.id.device_edit_name).isEnabled());
		tap(R.id.device_add_button);
		type(R.id.device_edit_name, "Shop");
		tap(R.id.device_add_button);
		mHost.run(1000);
		// A new name keeps the same ID, so the bookmark that refers to the device by its ID stays
		// stored.
		assertEquals(id, nvr.getID());
		assertEquals(1, storedBookmarks().size());
		// a new port is another recorder: the old one goes, with its bookmark
		tap(R.id.device_add_button);
		type(R.id.device_edit_port, "8001");
		tap(R.id.device_add_button);
		mHost.run(1000);
		// The recorder answers on port 8000, so the login the save starts on 8001 fails.
		assertEquals("Failed to connect to the device.", text(R.id.login_device_info_textview));
		// A new ID shows that the old record was replaced, and the bookmark holding the old ID was
		// removed with it.
		assertTrue(nvr.getID() != id);
		assertEquals(0, storedBookmarks().size());
		tap(R.id.device_cancle_button);
		assertEquals(Arrays.asList("Demo", "IP/Domain: 203.0.113.18:8800,  Channels:0",
				"Shop", "IP/Domain: 127.0.0.1:8001,  Channels:6"), deviceRows());
		assertEquals(Arrays.asList("Demo", "Shop"), channelRows());
	}

	@Test
	public void deletedDeviceLeavesBothListsAndItsBookmarkItemsGoWithIt() {
		add("NVR", IP, "127.0.0.1", "8000", "admin", "12345", "");
		tap(R.id.device_cancle_button);
		DeviceInfo demo = AppManager.getInstance().getDeviceList().get(0);
		DeviceInfo nvr = AppManager.getInstance().getDeviceList().get(1);
		// "Both" refers to the demo device and the NVR; "NVR only" refers to the NVR alone.
		bookmark("Both", demo, nvr);
		bookmark("NVR only", nvr);
		// The row's delete icon asks first, and the positive button of that dialog confirms.
		mHost.tap(row(1).findViewById(R.id.device_listitem_delete_imageview));
		mHost.run(300);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		mHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		mHost.run(300);
		assertEquals(Arrays.asList("Demo", "IP/Domain: 203.0.113.18:8800,  Channels:0"), deviceRows());
		ArrayList<DeviceInfo> stored = new ArrayList<DeviceInfo>();
		AppManager.getInstance().getDbEngine().getDeviceList(stored);
		// The database holds one device after the delete, matching the settings list.
		assertEquals(1, stored.size());
		ArrayList<BookMarkInfo> bookmarks = storedBookmarks();
		// "NVR only" lost its only item and is gone; "Both" keeps just its item on the demo
		// device.
		assertEquals(1, bookmarks.size());
		assertEquals("Both", bookmarks.get(0).getName());
		assertEquals(1, bookmarks.get(0).getBookMarkItemVector().size());
		assertEquals(demo.getID(), bookmarks.get(0).getBookMarkItemVector().get(0).getDeviceID());
		// Opening group 0 shows the bookmarks group, its one remaining bookmark and then the Demo
		// row.
		assertEquals(Arrays.asList("My Bookmarks", "Both", "Demo"), channelRows(0));
	}

	@Test
	public void devicePageIsTheSamePageAfterLive() {
		// The fragment is captured before leaving Settings, so the test can check that the same
		// instance shows on return, still on the device opened before.
		Fragment page = mMain.getFragmentManager().findFragmentById(R.id.id_seting_content);
		mHost.tap(row(0));
		mHost.run(300);
		tap(R.id.id_main_index_live);
		tap(R.id.id_main_index_set);
		assertSame(page, mMain.getFragmentManager().findFragmentById(R.id.id_seting_content));
		assertEquals("Device Information", text(R.id.device_manager_title));
		// from Playback, whose time fields in the top bar stay behind
		tap(R.id.id_main_index_playback);
		tap(R.id.id_main_index_set);
		// Coming from Playback, the playback time fields must be hidden again.
		assertEquals(View.GONE, mMain.findViewById(R.id.playback_time).getVisibility());
	}

	@Test
	public void easyDdnsRecorderComesBackAfterExitAndNewStartAndLogsInAgain() {
		// The null port leaves the port field unchanged in Easy DDNS mode, and the alias
		// identifies the recorder.
		add("DDNS", EASY_DDNS, "127.0.0.1", null, "admin", "12345", "recorder1");
		tap(R.id.device_cancle_button);

		mMain = mHost.restart();
		// restart creates a new main activity; the 1500 ms run lets the start's logins finish
		// before the icons are read.
		mMain = mHost.run(1500);
		assertEquals(Arrays.asList("Demo", "DDNS"), channelRows());
		// the start's login: the recorder is online through its alias, the demo address is not
		assertEquals(Arrays.asList(R.drawable.list_single_channel_device_offline, R.drawable.list_device),
				Arrays.asList(icon(0), icon(1)));
		tap(R.id.id_main_index_set);
		assertEquals(Arrays.asList("Demo", "IP/Domain: 203.0.113.18:8800,  Channels:0",
				"DDNS", "Easy DDNS: 127.0.0.1:80(recorder1),  Channels:6"), deviceRows());
	}

	/** Issue 19 item 2: the live layout comes back when the app is left from another tab. */
	@Test
	public void liveLayoutComesBackAfterExitFromPlaybackAndNewStart() {
		add("NVR", IP, "127.0.0.1", "8000", "admin", "12345", "");
		// Opening group 1 makes the NVR's channel rows exist so they can be dragged; the returned
		// rows are not needed.
		channelRows(1);
		ExpandableListView list = (ExpandableListView) mMain.findViewById(R.id.id_channel_listview);
		// After the expansion the rows are Demo, NVR, Channel 01, Channel 02, so child 3 is
		// Channel 02.
		mHost.drag(list.getChildAt(3), mMain.findViewById(R.id.id_live_window_one_1));
		mHost.run(2000);
		assertEquals("NVR Channel 02 (Fluent)", text(R.id.id_live_window_one_1, R.id.id_channel_text));
		// The app is left from Playback rather than Live, so the layout must have been saved
		// whichever tab was current.
		tap(R.id.id_main_index_playback);
		mMain = mHost.restart();
		mHost.run(2000);
		assertEquals("NVR Channel 02 (Fluent)", text(R.id.id_live_window_one_1, R.id.id_channel_text));
	}

	// helpers

	private void tap(int id) {
		mHost.tap(mMain.findViewById(id));
		// 300 ms of host time after every tap lets posted UI work settle before the next read.
		mHost.run(300);
	}

	private String text(int parent, int id) {
		return ((TextView) mMain.findViewById(parent).findViewById(id)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) mMain.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		// A null value leaves the field as it is, which fill relies on for fields a test does not
		// set.
		if (text != null) {
			((EditText) mMain.findViewById(id)).setText(text);
		}
	}

	/** The registration mode as picked from the drop-down. */
	private void mode(int mode) {
		((Spinner) mMain.findViewById(R.id.device_register_type_spinner)).setSelection(mode);
		mHost.run(100);
	}

	/** Save with a form that fails its checks: the toast shown. */
	private String save() {
		// The toast log is reset first, so a save that raises no toast returns null rather than an
		// older message.
		ShadowToast.reset();
		tap(R.id.device_add_button);
		return ShadowToast.getTextOfLatestToast();
	}

	private View row(int position) {
		// getChildAt counts only the rows that are laid out, so a position refers to a visible
		// row.
		return ((ListView) mMain.findViewById(R.id.setting_device_listview)).getChildAt(position);
	}

	/** A bookmark of channel 1 of each device, saved as "my view" saves it. */
	private void bookmark(String name, DeviceInfo... devices) {
		BookMarkInfo bookmark = new BookMarkInfo();
		bookmark.setName(name);
		for (int i = 0; i < devices.length; i++) {
			BookMarkItemInfo item = new BookMarkItemInfo();
			item.setBookMarkName(name);
			item.setDeviceID(devices[i].getID());
			item.setChannelNo(1);
			// Items get window slots 0, 1, … in the order the devices are passed.
			item.setWindowSerail(i);
			bookmark.addBookMarkItem(item);
		}
		// addBookmark must report success, so the later counts of stored bookmarks really test the
		// delete and edit paths.
		assertTrue(((MainActivity) mMain).getBookmarkManager().addBookmark(bookmark));
	}

	private static ArrayList<BookMarkInfo> storedBookmarks() {
		ArrayList<BookMarkInfo> bookmarks = new ArrayList<BookMarkInfo>();
		AppManager.getInstance().getDbEngine().getBookmakItems(bookmarks);
		return bookmarks;
	}

	/** Add, the registration mode from the drop-down, the form, Save, and the login that follows. */
	private void add(String name, int mode, String address, String port, String user, String password, String alias) {
		// The first tap opens an empty form and the second saves it; the 1000 ms run covers the
		// login that starts after saving.
		tap(R.id.device_add_button);
		mode(mode);
		fill(name, address, port, user, password, alias);
		tap(R.id.device_add_button);
		mHost.run(1000);
	}

	private void fill(String name, String address, String port, String user, String password, String alias) {
		type(R.id.device_edit_name, name);
		type(R.id.device_edit_address, address);
		type(R.id.device_edit_port, port);
		type(R.id.device_edit_user_name, user);
		type(R.id.device_edit_password, password);
		type(R.id.device_edit_alias, alias);
	}

	/** The two lines of each row of the Settings device list. */
	private ArrayList<String> deviceRows() {
		ListView list = (ListView) mMain.findViewById(R.id.setting_device_listview);
		ArrayList<String> rows = new ArrayList<String>();
		// Each row adds two entries, name then details, so n devices give 2n strings.
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.id_item_text)).getText().toString());
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.device_info_text)).getText().toString());
		}
		return rows;
	}

	/** Goes to Live, opens these groups of the channel list as a user taps them and reads the rows. */
	private ArrayList<String> channelRows(int... groups) {
		// Frame 0 is Live; from any other tab the Live tab is tapped first.
		if (MainActivity.getCurrentFrame() != 0) {
			tap(R.id.id_main_index_live);
		}
		ExpandableListView list = (ExpandableListView) mMain.findViewById(R.id.id_channel_listview);
		for (int g : groups) {
			if (!list.isGroupExpanded(g)) {
				// A group row is found by its flat position and tapped only when closed, since a
				// tap on an open group would close it.
				mHost.tap(list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g))));
				mHost.run(300);
			}
		}
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.id_device_channel_text)).getText().toString());
		}
		return rows;
	}

	/** The icon of a row of the channel list. */
	private int icon(int row) {
		View image = ((ExpandableListView) mMain.findViewById(R.id.id_channel_listview)).getChildAt(row)
				.findViewById(R.id.id_device_channel_imageview);
		// The resource the row's background was created from tells the online icon from the
		// offline one.
		return Shadows.shadowOf(image.getBackground()).getCreatedFromResId();
	}
}
