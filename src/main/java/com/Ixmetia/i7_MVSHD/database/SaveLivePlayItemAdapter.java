/*
 * Saves and restores the list of live-play windows as rows of the saveliveplayiteminfo table,
 * using an SQLiteDatabase passed in by the caller. addBookmarkItems writes one row per item of a
 * BookMarkInfo. getSaveInfoItemList reads every row back into new items by column position.
 * removeAllSaveInfo empties the table inside a transaction. The column order in mTableHeader must
 * match the cursor indexes read back, because reads are by position and not by name.
 */
package com.Ixmetia.i7_MVSHD.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.Ixmetia.i7_MVSHD.favorite.BookMarkInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkItemInfo;

public class SaveLivePlayItemAdapter
{
	private static final String TAG = "SaveLivePlayItemAdapter";

	 // Database field name
	public static final String TABLE_NAME    = "saveliveplayiteminfo";
	public static final String DEVICEID    = "nDeviceID";	
	public static final String CHANNELNO      = "nChannelNo";
	public static final String WINDOWSERIALNO = "nWindowSerialNo";
	public static final String STREAMTYPE     = "nStreamType";	
	public static final String RESERVE1   = "nReserve1";
	public static final String RESERVE2   = "nReserve2";
	public static final String RESERVECHAR1   = "chReserve1";
	public static final String RESERVECHAR2   = "chReserve2";	

	// Database table header
	private final String[] mTableHeader = new String[] 
	{ 
		DEVICEID,
		CHANNELNO, 
		WINDOWSERIALNO, 
		STREAMTYPE,
		RESERVE1, 
		RESERVE2, 
		RESERVECHAR1, 
		RESERVECHAR2			
	};
	
	/**
	 * The adapter never opens or closes this connection; the caller owns it.
	 */
	private SQLiteDatabase mDb = null;	
	
	public SaveLivePlayItemAdapter(SQLiteDatabase sqLiteDataBase) 
	{
		mDb = sqLiteDataBase;
	}

	/**
	 * Returns false only for a null argument. Otherwise it returns true even when some inserts
	 * fail, because each addBookmarkItem result is ignored. An empty item vector writes nothing
	 * and still returns true.
	 */
	public boolean addBookmarkItems(BookMarkInfo bookMarkInfo)
	{
		if (bookMarkInfo == null)
		{
			return false;
		}
		else
		{
			for (BookMarkItemInfo bookMarkItemInfo : bookMarkInfo.getBookMarkItemVector())
			{
				Log.i(TAG,"SaveLivePlayItemAdapter windowSerial: "+bookMarkItemInfo.getWindowSerial() );
				addBookmarkItem(bookMarkItemInfo);
			}
		}
		
		return true;
	}

	/**
	 * Returns false if the database is closed or if insert returns -1, which SQLiteDatabase uses
	 * to report an error.
	 */
	private boolean addBookmarkItem(BookMarkItemInfo bookMarkItemInfo)
	{
		boolean res = false;

		if (mDb.isOpen())
		{
			ContentValues initialValues = createBookmarkItemDbValues(bookMarkItemInfo);
			if (-1 != mDb.insert(SaveLivePlayItemAdapter.TABLE_NAME, null, initialValues))
			{
				res = true;
			}
		}
		
		return res;
	}	
	
	
	private ContentValues createBookmarkItemDbValues(BookMarkItemInfo bookMarkItemInfo)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(DEVICEID, bookMarkItemInfo.getDeviceID());
		initialValues.put(CHANNELNO, bookMarkItemInfo.getChannelNo());
		initialValues.put(WINDOWSERIALNO, bookMarkItemInfo.getWindowSerial());
		initialValues.put(STREAMTYPE, bookMarkItemInfo.getStreamType());
		// The reserve columns are always written as 0 and empty text, and no code here reads them
		// back.
		initialValues.put(RESERVE1, 0);	
		initialValues.put(RESERVE2, 0);
		initialValues.put(RESERVECHAR1, "");	
		initialValues.put(RESERVECHAR2, "");			

		return initialValues;
	}
	
	/**
	 * Adds one item per row to bookMarkInfo without clearing it first, so items already there are
	 * kept. Returns false if the query throws or returns null. An empty table still returns true
	 * and adds nothing.
	 */
	public boolean getSaveInfoItemList(BookMarkInfo bookMarkInfo)
	{
		Cursor cursor;
		try
		{	
			cursor = mDb.query(SaveLivePlayItemAdapter.TABLE_NAME, mTableHeader, null, null, null, null, null);
		}
		catch(SQLiteException e)
		{
			e.printStackTrace();
			return false;
		}

		if (cursor == null)
		{
			Log.e(TAG, "Query bookmark item info failed");				
			return false;
		}
		else
		{
			// moveToFirst is false on an empty table, which skips the do-while loop.
			if (cursor.moveToFirst())
			{
				do 
				{
					BookMarkItemInfo item = new BookMarkItemInfo();

					// Indexes 0 to 3 follow the mTableHeader order: device ID, channel number,
					// window serial and stream type.
					item.setDeviceID(cursor.getLong(0));
					item.setChannelNo(cursor.getInt(1));
					item.setWindowSerail(cursor.getInt(2));
					item.setSteamType(cursor.getInt(3));
					
					Log.i(TAG,"bookmarkid: "+item.getBookMarkID()+"  deviceId: "+item.getDeviceID()+"  channelNo: "+item.getChannelNo()+" windowSerial: "+item.getWindowSerial()+" streamType : "+item.getStreamType()); 
					
					bookMarkInfo.addBookMarkItem(item);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
			return true;	
		}						
	}	

		
	/**
	 * Returns true only when the database is open and the delete ran without throwing; otherwise
	 * it returns false.
	 */
	public boolean removeAllSaveInfo()
	{
		if(mDb.isOpen())
		{					
			mDb.beginTransaction();
			try
			{
				mDb.delete(SaveLivePlayItemAdapter.TABLE_NAME, null, null);
				// The transaction must be marked successful before endTransaction, or the delete
				// is rolled back. If delete throws, the finally block ends the transaction
				// unmarked, so nothing is removed.
				mDb.setTransactionSuccessful();
				return true;
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				mDb.endTransaction();
			}			
		 }
		 return false;
	}	

	
}
