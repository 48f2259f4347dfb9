package com.Ixmetia.i7_MVSHD.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkItemInfo;
import com.Ixmetia.i7_MVSHD.local.LocalConfigureInfo;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbEngineTest {

	private DbEngine mDb;

	@Before
	public void setUp() {
		mDb = new DbEngine(RuntimeEnvironment.getApplication());
		mDb.openDb();
	}

	// The next launch: a new engine on the same file
	private DbEngine restart() {
		mDb.closeDb();
		mDb = new DbEngine(RuntimeEnvironment.getApplication());
		mDb.openDb();
		return mDb;
	}

	private static BookMarkItemInfo item(long deviceID, int channelNo, int window) {
		BookMarkItemInfo item = new BookMarkItemInfo();
		item.setDeviceID(deviceID);
		item.setChannelNo(channelNo);
		item.setWindowSerail(window);
		item.setSteamType(1);
		return item;
	}

	@Test
	public void devicesKeepChannelsInOrderWithFavouritesAcrossCloseAndRestart() {
		// Channels built by a login before the device has an id, as the Add screen does
		DeviceInfo nvr = new DeviceInfo("NVR", "", 1, "127.0.0.1", 8000, "admin", "12345");
		nvr.getChannelList().add(new ChannelInfo(0, "02", 0, 2, true));
		nvr.getChannelList().add(new ChannelInfo(0, "01", 0, 1, false));
		nvr.getChannelList().add(new ChannelInfo(0, "01", 1, 33, true));
		DeviceInfo dvr = new DeviceInfo("DVR", "shop", 0, "ddns.example", 80, "admin", "pw");
		dvr.getChannelList().add(new ChannelInfo(0, "01", 0, 1, true));
		long nvrID = mDb.addDevice(nvr);
		long dvrID = mDb.addDevice(dvr);
		assertTrue(nvrID != -1 && dvrID != nvrID);
		assertEquals(nvrID, nvr.getID());
		assertEquals(dvrID, dvr.getID());

		// Favourite a channel of each device, the way the live popup does
		nvr.getChannelList().get(2).setIsFavorite(true);
		assertTrue(mDb.upDateChannel(nvr.getChannelList().get(2)));
		dvr.getChannelList().get(0).setIsFavorite(true);
		mDb.upDateChannel(dvr.getChannelList().get(0));

		// Cancel at the password prompt closes; the next launch in the process opens again
		mDb.closeDb();
		assertEquals(-1, mDb.addDevice(new DeviceInfo("X", "", 1, "10.0.0.1", 8000, "a", "b")));
		assertFalse(mDb.ModifyADevice(nvr));
		mDb.openDb();

		ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
		mDb.getDeviceList(list);
		assertEquals(2, list.size());
		DeviceInfo loaded = list.get(0);
		assertEquals(nvrID, loaded.getID());
		assertTrue(loaded.isSameDevice(nvr));
		assertTrue(list.get(1).isSameDevice(dvr));
		assertEquals("admin", loaded.getUserName());
		assertEquals("12345", loaded.getPassword());
		int[] channelNos = { 2, 1, 33 };
		for (int i = 0; i < channelNos.length; i++) {
			ChannelInfo channel = loaded.getChannelList().get(i);
			assertEquals(channelNos[i], channel.getChannelNo());
			assertEquals(nvrID, channel.getDeviceID());
			assertEquals(i == 2, channel.isFavorite());
		}
		assertEquals(1, loaded.getChannelList().get(2).getType());
		assertFalse(loaded.getChannelList().get(1).getEnable());

		// A login rebuilds the channel list and counts; the other device's channels stay
		nvr.setChannelNum(1);
		nvr.getChannelList().remove(1);
		mDb.ModifyADevice(nvr);
		mDb.reCreateDeviceChannels(nvr);
		list.clear();
		restart().getDeviceList(list);
		assertEquals(1, list.get(0).getChannelNum());
		assertEquals(2, list.get(0).getChannelList().size());
		assertEquals(33, list.get(0).getChannelList().get(1).getChannelNo());
		assertTrue(list.get(1).getChannelList().get(0).isFavorite());

		mDb.removeDevice(nvrID);
		list.clear();
		mDb.getDeviceList(list);
		assertEquals(1, list.size());
		assertEquals(dvrID, list.get(0).getID());
	}

	@Test
	public void bookmarksComeBackNewestFirstAndLoseTheItemsOfADeletedDevice() {
		BookMarkInfo first = new BookMarkInfo();
		first.setName("first");
		first.addBookMarkItem(item(1, 1, 0));
		first.addBookMarkItem(item(2, 5, 3));
		BookMarkInfo second = new BookMarkInfo();
		second.setName("second");
		second.addBookMarkItem(item(2, 1, 0));
		long firstID = mDb.addBookmark(first);
		long secondID = mDb.addBookmark(second);
		assertEquals(firstID, first.getID());
		assertEquals(secondID, second.getBookMarkItemVector().get(0).getBookMarkID());

		mDb.removeBookmarkItemsByDeviceID(2);
		ArrayList<BookMarkInfo> list = new ArrayList<BookMarkInfo>();
		restart().getBookmakItems(list);
		assertEquals(2, list.size());
		assertEquals("second", list.get(0).getName());
		assertEquals(0, list.get(0).getBookMarkItemVector().size());
		assertEquals(firstID, list.get(1).getID());
		assertEquals(1, list.get(1).getBookMarkItemVector().size());
		assertEquals(1, list.get(1).getBookMarkItemVector().get(0).getChannelNo());

		mDb.removeBookmark(secondID);
		list.clear();
		mDb.getBookmakItems(list);
		assertEquals(1, list.size());
		assertEquals("first", list.get(0).getName());
	}

	@Test
	public void localPasswordAndSavedLiveLayoutComeBackAfterRestart() {
		LocalConfigureInfo info = new LocalConfigureInfo();
		info.setIsOpenPasswordProtected(1);
		info.setPassword("1234");
		assertTrue(mDb.addLocalConfigureInfo(info) > -1);
		info.setPassword("5678");
		assertEquals(1, mDb.upDateLocalConfigureInfo(info));

		BookMarkInfo layout = new BookMarkInfo();
		layout.addBookMarkItem(item(3, 2, 1));
		layout.addBookMarkItem(item(4, 7, 5));
		assertTrue(mDb.addSaveLiveInfo(layout));

		restart();
		ArrayList<LocalConfigureInfo> configs = new ArrayList<LocalConfigureInfo>();
		mDb.getLocalConfigureInfo(configs);
		assertEquals(1, configs.size());
		assertEquals("5678", configs.get(0).getPassword());
		assertEquals(1, configs.get(0).isOpenPasswordProtected());
		BookMarkInfo saved = new BookMarkInfo();
		assertTrue(mDb.getSaveLiveInfo(saved));
		assertEquals(2, saved.getBookMarkItemVector().size());
		assertEquals(4, saved.getBookMarkItemVector().get(1).getDeviceID());
		assertEquals(7, saved.getBookMarkItemVector().get(1).getChannelNo());
		assertEquals(5, saved.getBookMarkItemVector().get(1).getWindowSerial());

		assertTrue(mDb.removeLocalConfigureInfo(configs.get(0)));
		mDb.removeSaveLiveInfo();
		restart();
		configs.clear();
		mDb.getLocalConfigureInfo(configs);
		assertEquals(0, configs.size());
		saved = new BookMarkInfo();
		mDb.getSaveLiveInfo(saved);
		assertEquals(0, saved.getBookMarkItemVector().size());
	}
}
