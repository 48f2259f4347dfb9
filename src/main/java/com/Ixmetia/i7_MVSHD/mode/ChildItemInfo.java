/*
 * Holds one child row of a grouped list: a name fixed at construction and a selection flag.
 */
package com.Ixmetia.i7_MVSHD.mode;

/**
 * 显示在ListView每个Group分组中的子成员的相关信息,如:设备名称,设备是否正在播放视频
 * 
 * 
 */
public class ChildItemInfo {

	private String mChildName = null;

	private boolean mIsPlaying = false;

	private boolean mIsSelected = false;

	public ChildItemInfo(String childName) {
		mChildName = childName;
	}

	public String getName() {
		return mChildName;
	}

	/**
	 * Only the selection flag changes after construction.
	 */
	public void setItemSelected(boolean isSelected) {
		mIsSelected = isSelected;
	}

	public boolean isItemSelected() {
		return mIsSelected;
	}
}
