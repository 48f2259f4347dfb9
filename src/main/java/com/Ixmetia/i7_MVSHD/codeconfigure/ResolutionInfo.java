package com.Ixmetia.i7_MVSHD.codeconfigure;

/**
 * One resolution a stream can encode. The index is compared against the CodeDictionary constants.
 */
public class ResolutionInfo
{
	private String mName;
	private int mResolutionWidth;
	private int mResolutionHeight;
	private int[] mFrameRateRange;
	private int[] mBitRateRange;
	private int mMinBitRate;
	private int mMaxBitRate;
	private int mIndex;

	public ResolutionInfo()
	{
		mIndex = 0;
	}

	public void setIndex(int index)
	{
		mIndex = index;
	}

	public int getIndex()
	{
		return mIndex;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public String getName()
	{
		return mName;
	}

	public void setResolutionWidth(int width)
	{
		mResolutionWidth = width;
	}

	public int getResolutionWidth()
	{
		return mResolutionWidth;
	}

	public void setResolutionHeight(int height)
	{
		mResolutionHeight = height;
	}

	public int getResolutionHeight()
	{
		return mResolutionHeight;
	}

	/**
	 * 设置帧率范围
	 * @param frameRateRange
	 */
	public void setFrameRateRange(int[] frameRateRange)
	{
		// Stores the caller's array reference as given. Later changes to that array show through
		// here.
		mFrameRateRange = frameRateRange;
	}

	/**
	 * 获取帧率范围
	 * @return
	 */
	public int[] getFrameRateRange()
	{
		return mFrameRateRange;
	}

	/**
	 * 设置码率范围
	 * @param bitRateRange
	 */
	public void setBitRateRange(int[] bitRateRange)
	{
		mBitRateRange = bitRateRange;
	}

	/**
	 * 获取码率范围
	 * @return
	 */
	public int[] getBitRateRange()
	{
		return mBitRateRange;
	}


	public void setMinBitRate(int minBitRate)
	{
		mMinBitRate = minBitRate;
	}
	public int getMinBitRate()
	{
		return mMinBitRate;
	}
	
	public void seteMaxBitRate(int maxBitRate)
	{
		mMaxBitRate = maxBitRate;
	}
	public int getMaxBitRate()
	{
		return mMaxBitRate;
	}
	
	/**
	 * A null range gives 1. With assignFrame 0, the result is 0 if the range holds 0, else its
	 * fastest entry. Otherwise the result is the fastest entry no faster than assignFrame.
	 * Entries are frame-rate indices, compared by their rate in CodeDictionary.frameDictionary.
	 * Results never fall below 1 except for that 0 case. Example: range {5, 9, 12} with
	 * assignFrame 10 gives 9, and with 3 gives 1; range {13, 14} gives 13 (20 fps).
	 */
	public int getMaxFrameRateByAssignFrame(int assignFrame)
	{
		int maxFrameRate = 1;
		if(mFrameRateRange != null)
		{
			if(assignFrame == 0)
			{
				boolean isSupportFullRate = false;
				for(int frameRate : mFrameRateRange)
				{
					// a frame rate index of 0 stands for full frame rate
					if(frameRate == 0)
					{
						return 0;
					}
				}
				
				if(!isSupportFullRate)
				{
					for(int frameRate : mFrameRateRange)
					{
						if(rate(frameRate) > rate(maxFrameRate))
						{
							maxFrameRate = frameRate;
						}
					}
				}
			}
			else
			{
				for(int frameRate : mFrameRateRange)
				{
					if(rate(frameRate) > rate(maxFrameRate) && rate(frameRate) <= rate(assignFrame))
					{
						maxFrameRate = frameRate;
					}
				}
			}
			
		}
		
		return maxFrameRate;
	}
	
	// The rate of a frame-rate index; an index past frameDictionary counts as none, as in RealPlay
	private static double rate(int index)
	{
		return index < CodeDictionary.frameDictionary.length ? CodeDictionary.frameDictionary[index][1] : 0;
	}
	
	
}
