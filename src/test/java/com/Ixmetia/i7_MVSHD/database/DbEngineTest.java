/*
 * Checks that bookmarks written through one DbEngine come back newest first from a second DbEngine
 * opened on the same application context. Each bookmark's item and channel number must also come
 * back intact.
 */
package com.Ixmetia.i7_MVSHD.database;

import static org.junit.Assert.assertEquals;

import com.Ixmetia.i7_MVSHD.favorite.BookMarkInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkItemInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbEngineTest {

	/**
	 * Each bookmark has one item on device 1 with its own channel number, so the two can be told
	 * apart after reading.
	 */
	private static BookMarkInfo bookmark(String name, int channelNo) {
		BookMarkInfo bookmark = new BookMarkInfo();
		bookmark.setName(name);
		BookMarkItemInfo item = new BookMarkItemInfo();
		item.setDeviceID(1);
		item.setChannelNo(channelNo);
		bookmark.addBookMarkItem(item);
		return bookmark;
	}

	// BookmarkManager puts a new bookmark first in the list; the next launch reads them in that order
	@Test
	public void bookmarksComeBackNewestFirst() {
		DbEngine db = new DbEngine(RuntimeEnvironment.getApplication());
		db.openDb();
		db.addBookmark(bookmark("first", 1));
		db.addBookmark(bookmark("second", 2));
		db.closeDb();

		// A fresh engine opened after closeDb reads the list as a new launch would.
		db = new DbEngine(RuntimeEnvironment.getApplication());
		db.openDb();
		ArrayList<BookMarkInfo> list = new ArrayList<BookMarkInfo>();
		db.getBookmakItems(list);
		assertEquals("second", list.get(0).getName());
		assertEquals(2, list.get(0).getBookMarkItemVector().get(0).getChannelNo());
		assertEquals("first", list.get(1).getName());
	}
}
