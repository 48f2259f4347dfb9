/*
 * Stores devices with their channels, bookmarks with their items, the saved live layout and the
 * local password entries in one SQLite file whose tables are created on first open. openDb must
 * run before any other call: mDb and mSaveLivePlayItemAdapter are set together there, and a null
 * mDb is what every method checks for a closed store. Adding a device or a bookmark writes the
 * parent row and its child rows in one transaction, so a failure leaves neither. Reads rebuild the
 * object graph with one cursor over the parent rows and a nested cursor per parent for its
 * children, both ordered by row id.
 */
package com.Ixmetia.i7_MVSHD.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkItemInfo;
import com.Ixmetia.i7_MVSHD.local.LocalConfigureInfo;

import java.util.ArrayList;

/**
 * The app's store: devices with their channels, bookmarks and their items, the saved live layout
 * (through SaveLivePlayItemAdapter) and the local password. Every method is synchronized, since
 * login threads call in at once; each returns -1 or false while the database is closed.
 */
public class DbEngine
{
	private static final String TAG = "DbEngine";
	private static final String DB_NAME = "i7_mvshd.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_DEVICE = "device";
	private static final String TABLE_CHANNEL = "channel";
	private static final String TABLE_BOOKMARK = "bookmark";
	private static final String TABLE_BOOKMARK_ITEM = "bookmarkitem";
	private static final String TABLE_LOCAL_CONFIGURE = "localconfigure";

	// Read back by index in this order
	private static final String[] DEVICE_COLUMNS = { "id", "name", "aliasName", "serialNo", "type", "regMode",
			"address", "port", "userName", "password", "channelNum", "startChan", "ipChannelNum", "startIPChan",
			"ddnsAddress", "ddnsPort" };
	/**
	 * getDeviceList reads these by index (0 channelNo, 1 name, 2 type, 3 enable, 4 isFavorite);
	 * reordering them breaks those reads.
	 */
	private static final String[] CHANNEL_COLUMNS = { "channelNo", "name", "type", "enable", "isFavorite" };
	/**
	 * getBookmakItems reads these by index 0 to 3 in this order.
	 */
	private static final String[] ITEM_COLUMNS = { "deviceID", "channelNo", "windowSerial", "streamType" };

	private SQLiteOpenHelper mHelper;
	/**
	 * Null means closed: set by openDb, cleared by closeDb.
	 */
	private SQLiteDatabase mDb = null;
	/**
	 * Bound to the mDb it was built with; openDb rebuilds it on each reopen.
	 */
	private SaveLivePlayItemAdapter mSaveLivePlayItemAdapter = null;

	public DbEngine(Context context)
	{
		// The application context outlives any single screen, and the helper is kept as long as
		// this engine.
		mHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				// onCreate runs only when the file does not exist yet; the device id is the
				// deviceID that channel, bookmark item and saved layout rows point to, with no
				// foreign keys, so child rows are removed by hand.
				db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
						+ " aliasName TEXT, serialNo TEXT, type INTEGER, regMode INTEGER, address TEXT, port INTEGER,"
						+ " userName TEXT, password TEXT, channelNum INTEGER, startChan INTEGER, ipChannelNum INTEGER,"
						+ " startIPChan INTEGER, ddnsAddress TEXT, ddnsPort INTEGER)");
				// Row ids keep each device's channels in list order
				db.execSQL("CREATE TABLE " + TABLE_CHANNEL + " (id INTEGER PRIMARY KEY AUTOINCREMENT, deviceID INTEGER,"
						+ " channelNo INTEGER, name TEXT, type INTEGER, enable INTEGER, isFavorite INTEGER)");
				db.execSQL("CREATE TABLE " + TABLE_BOOKMARK + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
				db.execSQL("CREATE TABLE " + TABLE_BOOKMARK_ITEM + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " bookmarkID INTEGER, bookmarkName TEXT, deviceID INTEGER, channelNo INTEGER,"
						+ " windowSerial INTEGER, streamType INTEGER)");
				// The saved layout table has no id column, so its rows have no key of their own.
				db.execSQL("CREATE TABLE " + SaveLivePlayItemAdapter.TABLE_NAME + " ("
						+ SaveLivePlayItemAdapter.DEVICEID + " INTEGER, " + SaveLivePlayItemAdapter.CHANNELNO + " INTEGER, "
						+ SaveLivePlayItemAdapter.WINDOWSERIALNO + " INTEGER, " + SaveLivePlayItemAdapter.STREAMTYPE + " INTEGER, "
						+ SaveLivePlayItemAdapter.RESERVE1 + " INTEGER, " + SaveLivePlayItemAdapter.RESERVE2 + " INTEGER, "
						+ SaveLivePlayItemAdapter.RESERVECHAR1 + " TEXT, " + SaveLivePlayItemAdapter.RESERVECHAR2 + " TEXT)");
				db.execSQL("CREATE TABLE " + TABLE_LOCAL_CONFIGURE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " isOpenPasswordProtected INTEGER, password TEXT)");
			}

			// With DB_VERSION at 1 this is never called; raising the version with this body empty
			// leaves the existing tables as they are.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
			}
		};
	}

	/**
	 * Opens (or creates) the database; may be called again after closeDb.
	 */
	public synchronized boolean openDb()
	{
		// A second openDb while open keeps the same connection and adapter.
		if (mDb == null)
		{
			mDb = mHelper.getWritableDatabase();
			mSaveLivePlayItemAdapter = new SaveLivePlayItemAdapter(mDb);
		}
		return true;
	}

	public synchronized void closeDb()
	{
		// After this mDb is null, so every later call returns -1 or false until openDb runs again.
		mHelper.close();
		mDb = null;
	}

	/**
	 * Builds the single bind argument for a "column=?" selection.
	 */
	private static String[] args(long value)
	{
		return new String[] { String.valueOf(value) };
	}

	/**
	 * No id is put, so an insert gets a new id and an update keeps the row's own.
	 */
	private static ContentValues getDeviceValues(DeviceInfo device)
	{
		ContentValues values = new ContentValues();
		values.put("name", device.getName());
		values.put("aliasName", device.getAliaName());
		values.put("serialNo", device.getSerialNo());
		values.put("type", device.getType());
		values.put("regMode", device.getRegMode());
		values.put("address", device.getAddress());
		values.put("port", device.getPort());
		values.put("userName", device.getUserName());
		values.put("password", device.getPassword());
		values.put("channelNum", device.getChannelNum());
		values.put("startChan", device.getStartChan());
		values.put("ipChannelNum", device.getIPChannelNum());
		values.put("startIPChan", device.getStartIPChan());
		values.put("ddnsAddress", device.getDDNSAddress());
		values.put("ddnsPort", device.getDDNSPort());
		return values;
	}

	/**
	 * Holds only the fields upDateChannel may change, with booleans as 1 or 0; insertChannels adds
	 * deviceID, channelNo and type, which upDateChannel uses as the row's key.
	 */
	private static ContentValues getChannelValues(ChannelInfo channel)
	{
		ContentValues values = new ContentValues();
		values.put("name", channel.getName());
		values.put("enable", channel.getEnable() ? 1 : 0);
		values.put("isFavorite", channel.isFavorite() ? 1 : 0);
		return values;
	}

	// Inside the caller's transaction; throws on failure
	private void insertChannels(DeviceInfo device)
	{
		// A failing insertOrThrow throws SQLException out to the caller, whose catch rolls the
		// whole transaction back.
		for (ChannelInfo channel : device.getChannelList())
		{
			ContentValues values = getChannelValues(channel);
			values.put("deviceID", device.getID());
			values.put("channelNo", channel.getChannelNo());
			values.put("type", channel.getType());
			mDb.insertOrThrow(TABLE_CHANNEL, null, values);
		}
	}

	/**
	 * Inserts the device and its current channels, sets the device's id and returns it, or -1.
	 */
	public synchronized long addDevice(DeviceInfo device)
	{
		if (mDb == null)
		{
			return -1;
		}
		long id = -1;
		mDb.beginTransaction();
		try
		{
			id = mDb.insertOrThrow(TABLE_DEVICE, null, getDeviceValues(device));
			// Set before insertChannels, since each channel row takes its deviceID from
			// device.getID().
			device.setID(id);
			insertChannels(device);
			// Without this mark, endTransaction rolls back the device row and all channel rows.
			mDb.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			Log.e(TAG, "addDevice " + e.toString());
			id = -1;
		}
		finally
		{
			mDb.endTransaction();
		}
		return id;
	}

	public synchronized boolean ModifyADevice(DeviceInfo device)
	{
		// Rewrites the device row only; its channel rows stay as they are. False when no row has
		// that id.
		return mDb != null && mDb.update(TABLE_DEVICE, getDeviceValues(device), "id=?", args(device.getID())) > 0;
	}

	public synchronized boolean removeDevice(long id)
	{
		if (mDb == null)
		{
			return false;
		}
		// Channels go first, outside a transaction; the result reflects only the device row.
		// Bookmark items naming this device stay until removeBookmarkItemsByDeviceID.
		mDb.delete(TABLE_CHANNEL, "deviceID=?", args(id));
		return mDb.delete(TABLE_DEVICE, "id=?", args(id)) > 0;
	}

	/**
	 * Rewrites the device row and replaces its channels with the current list, in list order.
	 */
	public synchronized boolean reCreateDeviceChannels(DeviceInfo device)
	{
		if (mDb == null)
		{
			return false;
		}
		boolean ret = false;
		mDb.beginTransaction();
		try
		{
			// The update's row count is not checked, so the channels are replaced even when no
			// device row matches.
			mDb.update(TABLE_DEVICE, getDeviceValues(device), "id=?", args(device.getID()));
			// Deleting and reinserting gives the channels new row ids in list order, which
			// getDeviceList reads back by id.
			mDb.delete(TABLE_CHANNEL, "deviceID=?", args(device.getID()));
			insertChannels(device);
			mDb.setTransactionSuccessful();
			ret = true;
		}
		catch (SQLException e)
		{
			Log.e(TAG, "reCreateDeviceChannels " + e.toString());
		}
		finally
		{
			mDb.endTransaction();
		}
		return ret;
	}

	public synchronized boolean upDateChannel(ChannelInfo channel)
	{
		// Keyed by deviceID plus channelNo; writes the name, enable and favourite fields only.
		return mDb != null && mDb.update(TABLE_CHANNEL, getChannelValues(channel), "deviceID=? AND channelNo=?",
				new String[] { String.valueOf(channel.getDeviceID()), String.valueOf(channel.getChannelNo()) }) > 0;
	}

	/**
	 * Adds one device per row in insertion order, each with its channels in saved order.
	 */
	public synchronized boolean getDeviceList(ArrayList<DeviceInfo> deviceList)
	{
		if (mDb == null)
		{
			return false;
		}
		Cursor c = mDb.query(TABLE_DEVICE, DEVICE_COLUMNS, null, null, null, null, "id");
		while (c.moveToNext())
		{
			DeviceInfo device = new DeviceInfo();
			device.setName(c.getString(1));
			device.setAliasName(c.getString(2));
			device.setSerialNo(c.getString(3));
			device.setType(c.getInt(4));
			device.setRegMode(c.getInt(5));
			device.setAddress(c.getString(6));
			device.setPort(c.getInt(7));
			device.setUserName(c.getString(8));
			device.setPassword(c.getString(9));
			device.setChannelNum(c.getInt(10));
			device.setStartChan(c.getInt(11));
			device.setIPChannelNum(c.getInt(12));
			device.setStartIPChan(c.getInt(13));
			device.setDDNSAddress(c.getString(14));
			device.setDDNSPort(c.getInt(15));
			// The id comes last, from column 0, and keys the channel query below.
			device.setID(c.getLong(0));

			Cursor ch = mDb.query(TABLE_CHANNEL, CHANNEL_COLUMNS, "deviceID=?", args(device.getID()), null, null, "id");
			while (ch.moveToNext())
			{
				// Column 0 (channelNo) is passed fourth to the constructor, after name and type;
				// enable is true for any non-zero value.
				ChannelInfo channel = new ChannelInfo(device.getID(), ch.getString(1), ch.getInt(2), ch.getInt(0),
						ch.getInt(3) != 0);
				channel.setIsFavorite(ch.getInt(4) != 0);
				device.getChannelList().add(channel);
			}
			ch.close();
			deviceList.add(device);
		}
		c.close();
		return true;
	}

	/**
	 * Inserts the bookmark and its items, sets the bookmark's id and returns it, or -1.
	 */
	public synchronized long addBookmark(BookMarkInfo bookmark)
	{
		if (mDb == null)
		{
			return -1;
		}
		long id = -1;
		mDb.beginTransaction();
		try
		{
			ContentValues values = new ContentValues();
			values.put("name", bookmark.getName());
			id = mDb.insertOrThrow(TABLE_BOOKMARK, null, values);
			// Set before the items, which store it as bookmarkID.
			bookmark.setID(id);
			for (BookMarkItemInfo item : bookmark.getBookMarkItemVector())
			{
				values = new ContentValues();
				values.put("bookmarkID", id);
				// Each item row keeps a copy of the bookmark's name; getBookmakItems takes the
				// name from the bookmark row instead.
				values.put("bookmarkName", bookmark.getName());
				values.put("deviceID", item.getDeviceID());
				values.put("channelNo", item.getChannelNo());
				values.put("windowSerial", item.getWindowSerial());
				values.put("streamType", item.getStreamType());
				mDb.insertOrThrow(TABLE_BOOKMARK_ITEM, null, values);
			}
			mDb.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			Log.e(TAG, "addBookmark " + e.toString());
			id = -1;
		}
		finally
		{
			mDb.endTransaction();
		}
		return id;
	}

	public synchronized boolean removeBookmark(long id)
	{
		if (mDb == null)
		{
			return false;
		}
		// Items are deleted before the bookmark row, outside a transaction; the result reflects
		// only the bookmark row.
		mDb.delete(TABLE_BOOKMARK_ITEM, "bookmarkID=?", args(id));
		return mDb.delete(TABLE_BOOKMARK, "id=?", args(id)) > 0;
	}

	public synchronized boolean removeBookmarkItemsByDeviceID(long deviceID)
	{
		if (mDb == null)
		{
			return false;
		}
		// Returns true even when no item matched.
		mDb.delete(TABLE_BOOKMARK_ITEM, "deviceID=?", args(deviceID));
		return true;
	}

	/**
	 * Adds the bookmarks newest first, as BookmarkManager keeps them, each with its items.
	 */
	public synchronized boolean getBookmakItems(ArrayList<BookMarkInfo> bookmarkList)
	{
		if (mDb == null)
		{
			return false;
		}
		// Highest id first, so the newest bookmark comes first.
		Cursor c = mDb.query(TABLE_BOOKMARK, new String[] { "id", "name" }, null, null, null, null, "id DESC");
		while (c.moveToNext())
		{
			BookMarkInfo bookmark = new BookMarkInfo(c.getLong(0), c.getString(1));
			Cursor ic = mDb.query(TABLE_BOOKMARK_ITEM, ITEM_COLUMNS, "bookmarkID=?", args(bookmark.getID()), null, null, "id");
			while (ic.moveToNext())
			{
				BookMarkItemInfo item = new BookMarkItemInfo();
				item.setBookMarkID(bookmark.getID());
				item.setBookMarkName(bookmark.getName());
				item.setDeviceID(ic.getLong(0));
				item.setChannelNo(ic.getInt(1));
				// These setter names are used as declared on BookMarkItemInfo.
				item.setWindowSerail(ic.getInt(2));
				item.setSteamType(ic.getInt(3));
				bookmark.addBookMarkItem(item);
			}
			ic.close();
			bookmarkList.add(bookmark);
		}
		c.close();
		return true;
	}

	public synchronized boolean removeSaveLiveInfo()
	{
		// The adapter works on the connection it was created with in openDb.
		return mDb != null && mSaveLivePlayItemAdapter.removeAllSaveInfo();
	}

	public synchronized boolean addSaveLiveInfo(BookMarkInfo bookmark)
	{
		return mDb != null && mSaveLivePlayItemAdapter.addBookmarkItems(bookmark);
	}

	public synchronized boolean getSaveLiveInfo(BookMarkInfo bookmark)
	{
		return mDb != null && mSaveLivePlayItemAdapter.getSaveInfoItemList(bookmark);
	}

	private static ContentValues getLocalConfigureValues(LocalConfigureInfo info)
	{
		ContentValues values = new ContentValues();
		values.put("isOpenPasswordProtected", info.isOpenPasswordProtected());
		values.put("password", info.getPassword());
		return values;
	}

	public synchronized boolean getLocalConfigureInfo(ArrayList<LocalConfigureInfo> list)
	{
		if (mDb == null)
		{
			return false;
		}
		// Every entry, oldest first; the list gains nothing when the table is empty, and the
		// result is still true.
		Cursor c = mDb.query(TABLE_LOCAL_CONFIGURE, new String[] { "id", "isOpenPasswordProtected", "password" },
				null, null, null, null, "id");
		while (c.moveToNext())
		{
			LocalConfigureInfo info = new LocalConfigureInfo();
			info.setLocalConfigureID(c.getLong(0));
			info.setIsOpenPasswordProtected(c.getInt(1));
			info.setPassword(c.getString(2));
			list.add(info);
		}
		c.close();
		return true;
	}

	/**
	 * Inserts the entry, sets its id and returns it, or -1.
	 */
	public synchronized long addLocalConfigureInfo(LocalConfigureInfo info)
	{
		if (mDb == null)
		{
			return -1;
		}
		// Unlike insertOrThrow, insert returns -1 on failure instead of throwing, so the id is set
		// only on success.
		long id = mDb.insert(TABLE_LOCAL_CONFIGURE, null, getLocalConfigureValues(info));
		if (id != -1)
		{
			info.setLocalConfigureID(id);
		}
		return id;
	}

	/**
	 * Returns the rows updated, or -1 while the database is closed.
	 */
	public synchronized long upDateLocalConfigureInfo(LocalConfigureInfo info)
	{
		if (mDb == null)
		{
			return -1;
		}
		// Returns 0 when no row has that id.
		return mDb.update(TABLE_LOCAL_CONFIGURE, getLocalConfigureValues(info), "id=?", args(info.getLocalConfigureID()));
	}

	public synchronized boolean removeLocalConfigureInfo(LocalConfigureInfo info)
	{
		return mDb != null && mDb.delete(TABLE_LOCAL_CONFIGURE, "id=?", args(info.getLocalConfigureID())) > 0;
	}
}
