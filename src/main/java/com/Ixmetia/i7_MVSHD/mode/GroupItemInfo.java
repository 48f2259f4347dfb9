/*
 * Holds one group row of a grouped list: its name, its list of ChildItemInfo children, its group
 * type and an online flag. The child list is kept as the reference the caller passed, so changes
 * made through getChild are made to that same list.
 */
package com.Ixmetia.i7_MVSHD.mode;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示在ListView中的分组成员的相关信息,如:分组的名称等.
 * 
 * 
 */
public class GroupItemInfo {

	private String mGroupItemName = null;

	private ArrayList<ChildItemInfo> mChildArrayList = null;

	private FinalInfo.GROUPTYPE mGroupType = FinalInfo.GROUPTYPE.DEVICE;

	/**
	 * Defaults to online until setOnLine(false) is called.
	 */
	private boolean mIsOnLine = true;

	public GroupItemInfo(String name, ArrayList<ChildItemInfo> childArrayList,
			FinalInfo.GROUPTYPE groupType) {
		mGroupItemName = name;
		mChildArrayList = childArrayList;
		mGroupType = groupType;
	}

	public String getName() {
		return mGroupItemName;
	}

	/**
	 * Treats a null child list as empty, while getChild returns the null as it is.
	 */
	public int getChildSize() {
		return mChildArrayList == null ? 0 : mChildArrayList.size();
	}

	public List<ChildItemInfo> getChild() {
		return mChildArrayList;
	}

	public void setGroupType(FinalInfo.GROUPTYPE groupType) {
		mGroupType = groupType;
	}

	public FinalInfo.GROUPTYPE getGroupType() {
		return mGroupType;
	}

	public void setOnLine(boolean isOnLine) {
		mIsOnLine = isOnLine;
	}

	public boolean isOnLine() {
		return mIsOnLine;
	}

}
