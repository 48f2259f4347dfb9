/*
 * Stores a display name and an initially empty list of ChannelInfo that callers fill through
 * getChannelList.
 */
package com.Ixmetia.i7_MVSHD.favorite;

import com.Ixmetia.i7_MVSHD.device.ChannelInfo;

import java.util.ArrayList;

/**
 * 创建我的收藏的GridView项目的设备数据实体
 */
public class MyFavoriteInfo {
	private String mMyFavoriteName;
	private ArrayList<ChannelInfo> mChannelList;
	
	public MyFavoriteInfo(String name)
	{
		mChannelList = new ArrayList<ChannelInfo>();
		mMyFavoriteName = name;
	}
	
	public ArrayList<ChannelInfo> getChannelList()
	{
		return mChannelList;
	}
	
	public String getName()
	{
		return mMyFavoriteName;
	}
	
	
}
