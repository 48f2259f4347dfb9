/*
 * Holds what one device settings row shows: an icon resource, a display name and the device
 * itself. It also holds a selection flag.
 */
package com.Ixmetia.i7_MVSHD.fragment;

import com.Ixmetia.i7_MVSHD.device.DeviceInfo;

public class SettingsDeviceListItemInfo {
	private String mItemName;
	private int mImageResource;
	private DeviceInfo mDevice;
	/**
	 * Starts unselected and changes only through setSelected.
	 */
	private boolean mIsSelected = false;
	
	public SettingsDeviceListItemInfo(int imageResource, String name, DeviceInfo device) {
		mItemName = name;
		mImageResource = imageResource; 
		mDevice = device;
	}
	
	public int getImageResource() {
		return mImageResource;
	}
	
	public String getItemName() {
		return mItemName;
	}
	
	public void setSelected(boolean isSelected)
	{
		mIsSelected = isSelected;
	}
	
	public DeviceInfo getDevice()
	{
		return mDevice;
	}
	
	public boolean isSelected()
	{
		return mIsSelected;
	}
}
