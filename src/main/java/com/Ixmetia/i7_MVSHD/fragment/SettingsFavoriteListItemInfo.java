/*
 * Holds the drawable ID and display name for one row of the favorites top list; both values are
 * set only in the constructor.
 */
package com.Ixmetia.i7_MVSHD.fragment;

public class SettingsFavoriteListItemInfo {
	private int mImageResource = 0;
	private String mItemName = "";
	

	public SettingsFavoriteListItemInfo(int resource, String  itemName){
		this.mImageResource = resource;
		this.mItemName = itemName;
	}
	
	public int getImageResourceID(){
		return mImageResource;
	}
	
	public String getItemName(){
		return mItemName;
	}

}
