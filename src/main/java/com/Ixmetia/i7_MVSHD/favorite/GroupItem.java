/*
 * Pairs a device id with a channel number. Two pairs are equal when both numbers match, which is
 * how ChannelGroup detects duplicates.
 */
package com.Ixmetia.i7_MVSHD.favorite;

public class GroupItem {
	private int mDeviceID;
	private int mChannelNo;
	
	/**
	 * Package-private, so only code in the favorite package can create items.
	 */
	GroupItem(int deviceID, int channelNo)
	{
		mDeviceID = deviceID;
		mChannelNo = channelNo;
	}
	
	public int getDeviceID()
	{
		return mDeviceID;
	}
	
	public int getChannelNo()
	{
		return mChannelNo;
	}
	
	@Override
	public boolean equals(Object object)
	{
		if (!(object instanceof GroupItem))
		{
			return false;
		}
		
		return (this.mDeviceID == ((GroupItem)object).getDeviceID() && this.mChannelNo == ((GroupItem)object).getChannelNo());
	}
}
