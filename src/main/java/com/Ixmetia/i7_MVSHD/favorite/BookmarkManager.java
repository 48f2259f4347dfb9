/*
 * Adds, removes and looks up bookmarks, keeping the database and the in-memory default group
 * (index 0 of AppManager's bookmark groups) in step. Adding checks, in order, for null, the
 * 32-bookmark limit and a duplicate name. It then writes to the database and inserts into memory
 * only if the write returned an id other than -1. Removal deletes from the database first and then
 * from memory.
 */
package com.Ixmetia.i7_MVSHD.favorite;

import android.util.Log;

import com.Ixmetia.i7_MVSHD.manager.AppManager;

import java.util.Iterator;

public class BookmarkManager {
	private static final String TAG = "BookmarkManager";
	private static final int MAX_BOOKMARK_NUM = 32;
	
	public BookmarkManager()
	{
		
	}
	
	public boolean addBookmark(BookMarkInfo bookmark)
	{
		boolean ret = false;
		long lastId = -1;
		do
		{
			if (null == bookmark)
			{
				break;
			}
			
			// The limit counts the default group only. With 32 bookmarks already stored, a 33rd is
			// refused.
			if (AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector().size() >= MAX_BOOKMARK_NUM)
			{
				break;
			}
			
			if (bookmarkExist(bookmark.getName()))
			{
				Log.i(TAG, "Bookmark already exist");
				break;
			}

			// A returned id of -1 is treated as failure, and the in-memory list is then left
			// untouched.
			lastId = AppManager.getInstance().getDbEngine().addBookmark(bookmark);
			if (-1 == lastId)
			{
				break;
			}
			else
			{
				BookMarkGroup defaultBookmarkGroup = AppManager.getInstance().getBookMarkGroup().get(0);
				// Inserting at index 0 puts the newest bookmark at the top of the list.
				defaultBookmarkGroup.getBookMarkVector().add(0, bookmark);
				ret = true;
			}
		}while (false);
		
		return ret;
	}
	
	public void removeBookmark(long bookmarkID)
	{
		// The database row is deleted even when no matching bookmark is held in memory.
		AppManager.getInstance().getDbEngine().removeBookmark(bookmarkID);
		
		BookMarkGroup defaultBookmarkGroup = AppManager.getInstance().getBookMarkGroup().get(0);
		Iterator<BookMarkInfo> iter = defaultBookmarkGroup.getBookMarkVector().iterator(); 
		while (iter.hasNext())
		{
			BookMarkInfo bookmark = iter.next();
			if (bookmark.getID() == bookmarkID)
			{
				// Only the first bookmark with this id is removed.
				iter.remove();
				break;
			}
		}
	}
	
	public boolean bookmarkExist(String bookmarkName)
	{
		boolean existed = false;
		BookMarkGroup defaultBookmarkGroup = AppManager.getInstance().getBookMarkGroup().get(0);

		Iterator<BookMarkInfo> iter = defaultBookmarkGroup.getBookMarkVector().iterator();
		while (iter.hasNext()) 
		{
			BookMarkInfo bookmark = iter.next();
			// Names must match exactly, so the comparison is case-sensitive.
			if (bookmark.getName().equals(bookmarkName))
			{
				existed = true;
				break;
			}
		}
		
		return existed;
	}
}
