/*
 * Holds one stream's encoding abilities: the allowed video encode types, a CABAC flag and the list
 * of supported resolutions. The list is created once and returned directly, so callers fill it in
 * place. getResolutionByIndex scans it in order and returns the first ResolutionInfo with a
 * matching index, or null when none matches.
 */
package com.Ixmetia.i7_MVSHD.codeconfigure;

import java.util.ArrayList;

public class StreamAbilityInfo
{
	private int[] mVideoEncodeTypeRange;
	private int mVideoEncodeEfficiency;
	private boolean mIsCabacEnable;
	private ArrayList<ResolutionInfo> mResolutionInfoList;

	public StreamAbilityInfo()
	{
		mVideoEncodeEfficiency = 0;
		mIsCabacEnable = false;
		mResolutionInfoList = new ArrayList<ResolutionInfo>();
	}

	public void setVideoEncodeTypeRange(int[] videoEncodeTypeRange)
	{
		mVideoEncodeTypeRange = videoEncodeTypeRange;
	}

	public int[] getVideoEncodeTypeRange()
	{
		return mVideoEncodeTypeRange;
	}



	public void setEnableCabac(boolean enable)
	{
		mIsCabacEnable = enable;
	}
	 public boolean getCabacEnable()
     {
    	 return mIsCabacEnable; 
     }

	public ArrayList<ResolutionInfo> getResolutionInfoList()
	{
		return mResolutionInfoList;
	}
	
	public ResolutionInfo getResolutionByIndex(int index)
	{
		if(mResolutionInfoList != null)
		{
			for(ResolutionInfo resolutionInfo : mResolutionInfoList)
			{
				if(resolutionInfo.getIndex() == index)
				{
					return resolutionInfo;
				}
			}
		}
		
		
		
		return null;
	}
}
