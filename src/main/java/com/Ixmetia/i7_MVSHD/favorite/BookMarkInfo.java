/*
 * Describes one saved bookmark: an id, a name and a vector of items, each tying a window serial to
 * a device and channel. A bookmark id set through setID is copied onto every item held at that
 * moment. addBookMarkItem rejects an item whose window serial is already taken.
 * updateBookMarkByDeleteDevice drops every item of a removed device. A view can also be attached
 * for display.
 */
package com.Ixmetia.i7_MVSHD.favorite;

import android.view.View;

import java.util.Vector;

public class BookMarkInfo {
    /**
     * -1 marks a bookmark whose id has not been assigned yet.
     */
    private long mID = -1;
    private String mBookMarkName = null;
    private Vector<BookMarkItemInfo> mBookMarkItemVector = null;
    private View mFavoriteView;

    public BookMarkInfo()
    {
        mBookMarkItemVector = new Vector<BookMarkItemInfo>();
    }

    public BookMarkInfo(long id, String name)
    {
        mBookMarkItemVector = new Vector<BookMarkItemInfo>();
        mID = id;
        mBookMarkName = name;
    }

    /**
     * Items added after this call keep their own bookmark id, because addBookMarkItem does not set
     * it.
     */
    public void setID(long id)
    {
        mID = id;

        // For example, setID(5) on a bookmark holding three items sets the bookmark id of all
        // three to 5.
        for (BookMarkItemInfo bookMarkItem : mBookMarkItemVector)
        {
            bookMarkItem.setBookMarkID(mID);
        }
    }

    public long getID()
    {
        return mID;
    }

    public void setName(String name)
    {
        mBookMarkName = name;
    }

    public String getName()
    {
        return mBookMarkName;
    }

    /**
     * Returns false for a null item or a duplicate, and true only when the item was appended.
     */
    public boolean addBookMarkItem(BookMarkItemInfo bookMarkItem)
    {
        boolean ret = false;
        do
        {
            if (bookMarkItem != null)
            {
                boolean existed = false;
                for (BookMarkItemInfo listBookMarkItem : mBookMarkItemVector)
                {
                    // Duplicates are decided by BookMarkItemInfo.isExist, which compares window
                    // serials only. An item for another device in an occupied window is therefore
                    // rejected.
                    if (bookMarkItem.isExist(listBookMarkItem))
                    {
                        existed = true;
                        break;
                    }
                }

                if (false == existed)
                {
                    mBookMarkItemVector.add(bookMarkItem);
                    ret = true;
                }
            }
        }while (false);
        return ret;
    }

    //配置删除后，收藏夹数据更新的接口
    public void updateBookMarkByDeleteDevice(long deviceID){
        // Items from every other device are kept in their original order. With items for devices
        // 1, 2 and 1, deleting device 1 leaves only the device 2 item.
        Vector<BookMarkItemInfo> newBookmarkItemVector = new Vector<BookMarkItemInfo>();
        for (BookMarkItemInfo bookMarkItem : mBookMarkItemVector)
        {
            if (bookMarkItem.getDeviceID() != deviceID) {
                newBookmarkItemVector.add(bookMarkItem);
            }
        }
        // The existing vector is cleared and refilled rather than replaced. Anyone already holding
        // the vector from getBookMarkItemVector sees the filtered contents.
        mBookMarkItemVector.clear();

        for (BookMarkItemInfo bookMarkItem : newBookmarkItemVector)
        {
            mBookMarkItemVector.add(bookMarkItem);
        }
    }

    public Vector<BookMarkItemInfo> getBookMarkItemVector()
    {
        return mBookMarkItemVector;
    }


    /**
     * The view is only stored here and handed back by getFavoriteView.
     */
    public void setFavoriteView(View favoriteView) {
        mFavoriteView = favoriteView;
    }

    public View getFavoriteView() {
        return mFavoriteView;
    }
}
