/*
 * Holds a named list of bookmarks. Code such as BookmarkManager takes the group at index 0 and
 * adds to, removes from and searches its list.
 */
package com.Ixmetia.i7_MVSHD.favorite;

import java.util.ArrayList;

public class BookMarkGroup {

    private ArrayList<BookMarkInfo> mBookMarkVector;
    private String mBookMarkGroupName;

    public BookMarkGroup(String bookMarkGroupName) {
        mBookMarkVector = new ArrayList<BookMarkInfo>();
        mBookMarkGroupName = bookMarkGroupName;
    }

    public String getName()
    {
        return mBookMarkGroupName;
    }

    public ArrayList<BookMarkInfo> getBookMarkVector()
    {
        return mBookMarkVector;
    }

    /**
     * The list is assigned as given and not copied, so later changes to the caller's list show
     * through getBookMarkVector.
     */
    public void setBookMarkArrayList(ArrayList<BookMarkInfo> bookMarkInfoList) {
        mBookMarkVector = bookMarkInfoList;
    }
}
