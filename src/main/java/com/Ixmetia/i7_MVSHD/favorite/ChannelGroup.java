/*
 * Keeps an ordered list of up to 64 device/channel pairs with no duplicates. Duplicates are found
 * through GroupItem.equals, which compares device id and channel number.
 */
package com.Ixmetia.i7_MVSHD.favorite;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChannelGroup {
	private static final String TAG = "ChannelGroup";
	private static final int MAX_GROUPITEM_NUM = 64;
	
	/**
	 * Returned directly by getGroupItemList, so callers change this same list.
	 */
	private LinkedList<GroupItem> mGroupItemList;
	
	public ChannelGroup()
	{
		mGroupItemList = new LinkedList<GroupItem>();
	}
	
	public boolean addGroupItem(GroupItem groupItem)
	{
		boolean ret = false;
		
		do
		{
			if (null == groupItem)
			{
				break;
			}
			
			// A group already holding 64 items rejects the 65th and returns false.
			if (mGroupItemList.size() >= MAX_GROUPITEM_NUM)
			{
				break;
			}
			
			if (groupItemExist(groupItem))
			{
				Log.i(TAG, "Group item already exist");
				break;
			}
			else {		
				mGroupItemList.add(groupItem);
				ret = true;
			}
		}while (false);
		
		return ret;
	}
	
	public void removeGroupItem(GroupItem groupItem)
	{
		// Nothing happens when the item is absent. Otherwise the first item equal to the argument
		// is removed.
		if (groupItemExist(groupItem))
		{
			Iterator<GroupItem> iter = mGroupItemList.iterator(); 
			while (iter.hasNext()) 
			{
				GroupItem groupItemTmp = iter.next();
				if (groupItemTmp.equals(groupItem))
				{
					iter.remove();
					break;
				}
			}	
		}
	}
	
	public List<GroupItem> getGroupItemList()
	{
		return mGroupItemList;
	}
	
	private boolean groupItemExist(GroupItem groupItem)
	{
		boolean existed = false;
		Iterator<GroupItem> iter = mGroupItemList.iterator(); 
		while (iter.hasNext()) 
		{
			GroupItem groupItemTmp = iter.next();
			if (groupItemTmp.equals(groupItem))
			{
				existed = true;
				break;
			}
		}
		
		return existed;
	}
}
