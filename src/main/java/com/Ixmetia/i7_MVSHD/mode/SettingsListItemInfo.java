/*
 * Pairs an image resource and a text resource id with a selection flag, which SettingsListAdapter
 * reads to choose the row background.
 */
package com.Ixmetia.i7_MVSHD.mode;

/**
 * 显示在ListView中的Item的相关信息,如:图片资源,文字资源.
 * 
 * 
 */
public class SettingsListItemInfo {

	private int mTextResource;
	private int mImageResource;
	private boolean mIsSelected = false;

	/**
	 * The image resource comes first and the text resource second, the reverse of the field order.
	 */
	public SettingsListItemInfo(int imageResource, int textResource) {
		mTextResource = textResource;
		mImageResource = imageResource;
	}

	public int getImageResource() {
		return mImageResource;
	}

	public int getItemTextId() {
		return mTextResource;
	}

	public void setSelected(boolean isSelected) {
		mIsSelected = isSelected;
	}

	public boolean isSelected() {
		return mIsSelected;
	}
}
