/*
 * Describes a channel's encoding abilities as a main-stream and a sub-stream StreamAbilityInfo,
 * plus a flag saying whether the sub stream is enabled. The helper methods scan the ResolutionInfo
 * lists of those two objects. They reduce a list to its smallest or largest pixel count, match
 * indices against CodeDictionary groups to decide whether a quality level is offered, or look up
 * one index in the stream that codeType selects. Both stream objects are created once in the
 * constructor and returned directly, so callers fill their lists through the getters.
 */
package com.Ixmetia.i7_MVSHD.codeconfigure;

import com.Ixmetia.i7_MVSHD.mode.FinalInfo;

public class ChannelStreamAbilityInfo
{
	private StreamAbilityInfo mMainStreamInfo;
	private StreamAbilityInfo mSubStreamInfo;
	/**
	 * Defaults to false, so the balance and fluent quality checks fail until
	 * setIsSupportSubStream(true) is called.
	 */
	private boolean mIsSupportSubStream;
	
	public ChannelStreamAbilityInfo()
	{
		mMainStreamInfo = new StreamAbilityInfo();
		mSubStreamInfo = new StreamAbilityInfo();
	}
	
	/**
	 * 获取主码流通道能力信息
	 * @return
	 */
	public StreamAbilityInfo getMainStreamInfo()
	{
		return mMainStreamInfo;
	}
	
	/**
	 * 获取子码流通道能力信息
	 * @return
	 */
	public StreamAbilityInfo getSubStreamInfo()
	{
		return mSubStreamInfo;
	}
	
	/**
	 * 子码流是否启用
	 * @param isSupportSub
	 */
	public void setIsSupportSubStream(boolean isSupportSub)
	{
		mIsSupportSubStream = isSupportSub;
	}
	/**
	 * 子码流是否启用
	 */
	public boolean isSupportSubStream()
	{
		return mIsSupportSubStream;
	}
	
	/**
	 * 主码流最小的值
	 * @return
	 */
	public int getMinMainResolutionValue()
	{
		// Pixel count is width times height, so sizes 640x480 and 1280x720 give 307200 as the
		// minimum. An empty list leaves Integer.MAX_VALUE.
		int minMainResolutionValue = Integer.MAX_VALUE;
		for(ResolutionInfo resolutionInfo : getMainStreamInfo().getResolutionInfoList())
		{
			int tempResolutionValue = resolutionInfo.getResolutionWidth()
					* resolutionInfo.getResolutionHeight();
			if(tempResolutionValue < minMainResolutionValue)
			{
				minMainResolutionValue = tempResolutionValue;
			}
		}
		
		return minMainResolutionValue;
	}
	
	/**
	 * 主码流最大的值
	 * @return
	 */
	public int getMaxMainResolutionValue()
	{
		// Starts at 0, so an empty list returns 0 rather than a sentinel.
		int maxMainResolutionValue = 0;
		for(ResolutionInfo resolutionInfo : getMainStreamInfo().getResolutionInfoList())
		{
			int tempResolutionValue = resolutionInfo.getResolutionWidth()
					* resolutionInfo.getResolutionHeight();
			if(tempResolutionValue > maxMainResolutionValue)
			{
				maxMainResolutionValue = tempResolutionValue;
			}
		}
		
		return maxMainResolutionValue;
	}
	
	/**
	 * 子码流最小的值
	 * @return
	 */
	public int getMinSubResolutionValue()
	{
		// Same scan as the main-stream minimum, over the sub-stream list; an empty list gives
		// Integer.MAX_VALUE.
		int minSubResolutionValue = Integer.MAX_VALUE;
		for(ResolutionInfo resolutionInfo : getSubStreamInfo().getResolutionInfoList())
		{
			int tempResolutionValue = resolutionInfo.getResolutionWidth()
					* resolutionInfo.getResolutionHeight();
			if(tempResolutionValue < minSubResolutionValue)
			{
				minSubResolutionValue = tempResolutionValue;
			}
		}
				
		return minSubResolutionValue;
	}
	
	/**
	 * 子码流最大的值
	 * @return
	 */
	public int getMaxSubResolutionValue()
	{
		int maxSubResolutionValue = 0;
		for(ResolutionInfo resolutionInfo : getSubStreamInfo().getResolutionInfoList())
		{
			int tempResolutionValue = resolutionInfo.getResolutionWidth()
					* resolutionInfo.getResolutionHeight();
			if(tempResolutionValue > maxSubResolutionValue)
			{
				maxSubResolutionValue = tempResolutionValue;
			}
		}
		
		return maxSubResolutionValue;
	}
	
	/**
	 * Clear quality is always offered. Balance and fluent need the sub stream enabled and at least
	 * one sub-stream resolution whose index is in CodeDictionary's CIF-to-4CIF or QCIF-to-CIF
	 * group. The main stream is never consulted, and unknown quality values give false.
	 */
	public boolean isSupportQuality(int quality)
	{
		boolean isSupport = false;
		switch (quality)
		{
			case FinalInfo.QUALITY_TYPE_CLEAR:
			{
				isSupport = true;
				break;
			}
			
			case FinalInfo.QUALITY_TYPE_BALANCE:
			{
				if(isSupportSubStream())
				{
					for(ResolutionInfo resolution : getSubStreamInfo().getResolutionInfoList())
					{
						if(CodeDictionary.isCIFto4CIF(resolution.getIndex()))
						{
							isSupport = true;
							break;
						}
					}
				}
				break;
			}
			
			case FinalInfo.QUALITY_TYPE_FLUENT:
			{
				if(isSupportSubStream())
				{
					for(ResolutionInfo resolution : getSubStreamInfo().getResolutionInfoList())
					{
						if(CodeDictionary.isQCIFtoCIF(resolution.getIndex()))
						{
							isSupport = true;
							break;
						}
					}
				}
				break;
			}
			
			default:
				isSupport = false;
				break;
		}
		
		return isSupport;
	}
	
	/**
	 * Returns true when the stream that codeType selects lists a resolution with this index; any
	 * codeType other than the two stream constants gives false.
	 */
	public boolean isSupportResolution(int codeType, int index)
	{
		boolean isSupport = false;
		// 0: main stream, 1: sub stream
		if(codeType == FinalInfo.MAINSTREAM)
		{
			for(ResolutionInfo resolutionInfo : mMainStreamInfo.getResolutionInfoList())
			{
				if(resolutionInfo.getIndex() == index)
				{
					isSupport = true;
					break;
				}
			}
		}
		else if(codeType == FinalInfo.SUBSTREAM)
		{
			for(ResolutionInfo resolutionInfo : mSubStreamInfo.getResolutionInfoList())
			{
				if(resolutionInfo.getIndex() == index)
				{
					isSupport = true;
					break;
				}
			}
		}

		return isSupport;
	}
}
