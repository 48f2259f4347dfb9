/*
 * Seeds a recorder and a one-item bookmark straight into the database before the main screen
 * starts, so the Live list already shows them at launch. It then opens the bookmark page from
 * Settings and deletes the row through its confirmation dialog. Three places must then agree: the
 * bookmark page, the Live channel list and the stored bookmark rows. The Live list is read with
 * the helpers of the favorite-channel test in this package.
 */
package com.Ixmetia.i7_MVSHD.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.Host;
import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.database.DbEngine;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkItemInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings, Favorites, My Bookmarks: a bookmark deleted there leaves the Live channel list and the store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsFavoriteBookmarkExpandableListAdapterTest {
	@Test
	public void deletedBookmarkLeavesTheLiveListAndTheStore() {
		// A recorder and a bookmark of its first channel, saved before
		DbEngine db = new DbEngine(RuntimeEnvironment.getApplication());
		// Seeding happens before startMain so the bookmark is already stored when the main screen
		// first loads its lists.
		db.openDb();
		DeviceInfo nvr = new DeviceInfo("NVR", "", 1, "127.0.0.1", 8000, "admin", "12345");
		BookMarkInfo home = new BookMarkInfo();
		home.setName("Home");
		BookMarkItemInfo item = new BookMarkItemInfo();
		// The ID that addDevice returns becomes the item's device ID, which ties the bookmark to
		// this recorder's row.
		item.setDeviceID(db.addDevice(nvr));
		item.setChannelNo(1);
		home.addBookMarkItem(item);
		db.addBookmark(home);
		db.closeDb();
		Host host = new Host();
		Activity main = host.startMain();
		// Before the delete the list shows the bookmarks group, the Home bookmark under it and the
		// recorder; liveList opens the first group because more than one row shows.
		assertEquals("[My Bookmarks, Home, NVR]", SettingsFavoriteChannelExpandableListAdapterTest.liveList(host, main));

		host.openSettings(1);
		// Row 0 of the favorites settings list opens the bookmark page, while the channel test
		// taps row 1 for My Favorites.
		host.tapRow(((ListView) main.findViewById(R.id.setting_favorite_listview)).getChildAt(0));
		host.run(200);
		ListView bookmarks = (ListView) main.findViewById(R.id.bookmark_listview);
		host.tap(bookmarks.getChildAt(0).findViewById(R.id.favorite_bookmark_listitem_delete_imageview));
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		// The prompt is the localized delete text followed by the bookmark name and a question
		// mark.
		assertEquals(main.getString(R.string.delete_liveview) + " Home?",
				((TextView) question.findViewById(android.R.id.message)).getText().toString());
		host.tap(question.getButton(DialogInterface.BUTTON_POSITIVE));
		host.run(200);
		// With its only bookmark gone the page shows no text, and the Live list drops the whole My
		// Bookmarks group.
		assertEquals("[]", SettingsFavoriteChannelExpandableListAdapterTest.texts(bookmarks).toString());
		assertEquals("[NVR]", SettingsFavoriteChannelExpandableListAdapterTest.liveList(host, main));
		ArrayList<BookMarkInfo> stored = new ArrayList<BookMarkInfo>();
		db.openDb();
		// getBookmakItems fills the given list, so an empty list on a fresh read shows the row
		// left storage and was not only hidden.
		db.getBookmakItems(stored);
		db.closeDb();
		assertEquals(0, stored.size());
	}
}
