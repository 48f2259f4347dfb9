/*
 * Holds the state of one device channel for the UI and live view: its identity, its enable,
 * selection and favorite flags, its bound list views, a live-play counter, and its stream and
 * quality settings. The code ability info and the compression config are mutable objects returned
 * by reference for other code to fill. getInitQualityType, getInitStreamType and getResolutionInfo
 * read them to choose a quality level, a stream, or a capped frame rate. Only the playing state is
 * synchronized.
 */
package com.Ixmetia.i7_MVSHD.device;

import android.util.Log;
import android.view.View;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.codeconfigure.ChannelStreamAbilityInfo;
import com.Ixmetia.i7_MVSHD.codeconfigure.CodeDictionary;
import com.Ixmetia.i7_MVSHD.codeconfigure.ResolutionInfo;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;

public class ChannelInfo
{
	private static final String TAG = "ChannelInfo";
	
    /**
     * Stored in mRealPlayOpenType with NORMAL as the default; this class only holds the value.
     */
    public static enum REALPLAY_OPEN_TYPE_ENUM
    {
    	NORMAL,
    	CODE_COMPRESS
    }

	private String  mName;
	
	private boolean mIsPlaying = false;
	/**
	 * Counts the live plays open on this channel; setPlaying keeps mIsPlaying in step with it.
	 */
	private int     mLivePlayingCount = 0;
	private boolean mIsSelected = false;
	private int     mChannelNo = -1;
	private boolean mEnable    = true;
	private int     mCodeType  = FinalInfo.SUBSTREAM;
	private int     mTryQualityType = FinalInfo.QUALITY_TYPE_BALANCE;
	private int     mQualityType = FinalInfo.QUALITY_TYPE_BALANCE;
	private int     mType = 0;
	private long    mDeviceID = -1;
	
	private ChannelStreamAbilityInfo mCodeAbilityInfo = new ChannelStreamAbilityInfo();
    private NET_DVR_COMPRESSIONCFG_V30 mCompressCfg = new NET_DVR_COMPRESSIONCFG_V30();
	
    private boolean mIsAlreadyObtainCodeAbility = false;
    private boolean mIsAbilityDefault = false;
    /**
     * These stream-config failure fields are only stored and returned; nothing in this class reads
     * them to make a decision.
     */
    private long mStreamConfigFailStartTime = 0;
    private boolean mIsStreamConfigFail = false;

    private REALPLAY_OPEN_TYPE_ENUM mRealPlayOpenType = REALPLAY_OPEN_TYPE_ENUM.NORMAL;
  
	private boolean mIsFavorite;

	private View mChannelView;
	private View mFavoriteView;
	
	public ChannelInfo(long devcieID, String name, int type, int channelNo, boolean enable) 
	{
		mName = name;
		mType = type;
		mChannelNo = channelNo;
		mEnable    = enable;
		mDeviceID  = devcieID;
	}
	
	public void setbindItemView(View view) {
		mChannelView = view;
	}
	
	public View getTagView() {
		return mChannelView;
	}

	public void setFavoriteBindItemView(View view) {
		mFavoriteView = view;
	}
	
	public View getFavoriteBindItemView() {
		return mFavoriteView;
	}
	
	public long getDeviceID() {
		return mDeviceID;
	}
	
	public void setDeviceID(long devcieID) {
		mDeviceID = devcieID;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
	
	/**
	 * Adds "Ip" first when the type is 1, then the localized channel string, a space and the name.
	 * For example, type 1 with name "5" gives "Ip", the channel string, and " 5".
	 */
	public String getChannelName() {

		String chString = AppManager.getInstance().getAppContext().getResources().getString(R.string.channel);
		StringBuilder strBuilder = new StringBuilder();
		
		if (getType() == 1)
		{
			strBuilder.append("Ip");
		}
		
		strBuilder.append(chString+" "+getName());
		
		return strBuilder.toString();
	}
	
	public void setType(int type) {
		mType = type;
	}
	
	public int getType() {
		return mType;
	}
	
	public void setEnable(boolean enable)
	{
		mEnable = enable;
	}
	
	public boolean getEnable()
	{
		return mEnable;
	}
	
	public void setCodeType(int type)
	{
		mCodeType = type;
	}
	
	public int getCodeType()
	{
		return mCodeType;
	}
	
	public void setTryQualityType(int type) {
		mTryQualityType = type;
	}
	
	public int getTryQualityType() {
		return mTryQualityType;
	}

	public void setQualityType(int type) {
		mQualityType = type;
	}
	
	public int getQualityType() {
		return mQualityType;
	}

	public void setChannelNo(int nChanelNo)
	{
		mChannelNo = nChanelNo;
	}
	
	public int getChannelNo()
	{
		return mChannelNo;
	}
	
	public synchronized boolean isChannelPlaying()
	{
		return mIsPlaying;
	}
	
	// Counts concurrent live plays; the channel is playing while the count is positive
	public synchronized void setPlaying(boolean playing)
	{
		if (playing == true)
		{
			mLivePlayingCount++;
		}
		else
		{
			mLivePlayingCount--;
		}
		
		// Clamps the count at zero, so an extra false call cannot push it negative. For example, a
		// count of 0 followed by false goes to -1 and is reset to 0, and the next true makes the
		// channel playing again.
		if (mLivePlayingCount < 0)
		{
			mLivePlayingCount = 0;
		}
		
		if (mLivePlayingCount > 0)
		{
			mIsPlaying = true;
		}
		else
		{
			mIsPlaying = false;
		}
	}
	
	public void setSelected(boolean isSelected)
	{
		mIsSelected = isSelected;
	}
	
	public boolean isSelected()
	{
		return mIsSelected;
	}
	
	public void setIsFavorite(boolean isFavorite) {
		mIsFavorite = isFavorite;
	}
	
	public boolean isFavorite() {
		return mIsFavorite;
	}
	
    public ChannelStreamAbilityInfo getChannelCodeAbilityInfo() {
        return mCodeAbilityInfo;
    }

	public NET_DVR_COMPRESSIONCFG_V30 getCompressCFG() {
	    return mCompressCfg;
	}
	
    public void setIsAlreadyGetCodeAbility(boolean isAlreadyGetCodeAbility) {
        mIsAlreadyObtainCodeAbility = isAlreadyGetCodeAbility;
    }

    public boolean isAlreadyGetCodeAbility() {
        return mIsAlreadyObtainCodeAbility;
    }
    
    public void setRealPlayOpenType(REALPLAY_OPEN_TYPE_ENUM realPlayOpenType) {
        mRealPlayOpenType = realPlayOpenType;
    }

    public REALPLAY_OPEN_TYPE_ENUM getRealPlayOpenType() {
        return mRealPlayOpenType;
    }
    
	public int getQualityTypeBySubStream()
	{
		// Reads byResolution from mCompressCfg, so the result depends on whatever config was last
		// loaded into it.
		return getQualityType(mCompressCfg.struNetPara.byResolution);
	}
	
	public int getQualityTypeByMainStream()
	{
		return FinalInfo.QUALITY_TYPE_CLEAR;
	}
	
	/**
	 * Maps a resolution code to a quality level. The QCIF-to-CIF range gives fluent and the
	 * CIF-to-4CIF range gives balance. CIF is excluded from both range checks so that it always
	 * reaches the last branch, and any code outside all three cases stays balance.
	 */
	private int getQualityType(int resolution)
	{
		int qualityType = FinalInfo.QUALITY_TYPE_BALANCE;
		
		if (CodeDictionary.isQCIFtoCIF(resolution) 
				&& (resolution != CodeDictionary.CIF))
		{
			qualityType = FinalInfo.QUALITY_TYPE_FLUENT;
		}
		else if (CodeDictionary.isCIFto4CIF(resolution) 
					&& (resolution != CodeDictionary.CIF))
		{
			qualityType = FinalInfo.QUALITY_TYPE_BALANCE;
		}
		else if (resolution == CodeDictionary.CIF)
		{
			boolean isSupport4CIF = mCodeAbilityInfo.isSupportResolution(FinalInfo.MAINSTREAM, CodeDictionary.V_4CIF);
			boolean isSupportQCIF = mCodeAbilityInfo.isSupportResolution(FinalInfo.MAINSTREAM, CodeDictionary.QCIF);
			// For CIF, the result is balance when the main stream supports both 4CIF and QCIF, or
			// does not support 4CIF. It is fluent only when the main stream supports 4CIF but not
			// QCIF.
			if ((isSupport4CIF && isSupportQCIF) || (!isSupport4CIF))
			{
				qualityType = FinalInfo.QUALITY_TYPE_BALANCE;
			}
			else
			{
				qualityType = FinalInfo.QUALITY_TYPE_FLUENT;
			}
		}
		
		return qualityType;
	}
	
	public int getInitQualityType()
	{
		int qualityType;
		
		// A supported sub stream decides the quality from its resolution; otherwise the main
		// stream's fixed clear quality is used.
		if(mCodeAbilityInfo.isSupportSubStream() == true)
		{
			qualityType = getQualityTypeBySubStream();
		}
		else
		{
			qualityType = getQualityTypeByMainStream();
		}
		
		return qualityType;
	}
	
	public int getInitStreamType(int qualityType)
	{
		int streamType;
		
		boolean isSupportSubStream = mCodeAbilityInfo.isSupportSubStream();
		
		// Clear maps to the main stream, balance and fluent map to the sub stream, and any other
		// value maps to the main stream. isSupportSubStream is only logged and does not affect the
		// choice.
		switch(qualityType)
		{
		case FinalInfo.QUALITY_TYPE_CLEAR:
			streamType = FinalInfo.MAINSTREAM;
			break;
		case FinalInfo.QUALITY_TYPE_BALANCE:
		case FinalInfo.QUALITY_TYPE_FLUENT:
			streamType = FinalInfo.SUBSTREAM;
			break;
		default:
			streamType = FinalInfo.MAINSTREAM;
			break;
		}
		Log.i("init stream type : " , "quality: " + qualityType + " isSupportSub: " + isSupportSubStream );
		
		return streamType;
	}
	
    public void setIsAbilityDefault(boolean isdefault) {
        mIsAbilityDefault = isdefault;
    }

    public boolean isAbilityDefault() {
        return mIsAbilityDefault;
    }
    
    public void setStreamConfigFail(boolean isFail) {
        mIsStreamConfigFail = isFail;
    }
    
    public boolean isStreamConfigFail() {
        return mIsStreamConfigFail;
    }
    
    public void setStreamConfigFailStartTime(long time) {
        mStreamConfigFailStartTime = time;
    }

    public long getStreamConfigFailStartTime() {
        return mStreamConfigFailStartTime;
    }

    // Copies the first four parameters; the frame rate (index 1) is limited to what the resolution in params[0] supports
	public int[] getResolutionInfo(boolean isSub, int[] params)
	{
		// Only params[0] to params[3] are read, so params needs at least four entries; any extra
		// entries are dropped.
		int[] resolutionArray = new int[4];
		
		for(int i=0; i<resolutionArray.length; i++)
		{
			if(i == 1)
			{
				// params[0] is used as an index into the chosen stream's resolution list. When no
				// entry matches, the requested frame rate is copied unchanged.
				ResolutionInfo resolutionInfo = null;
				if(isSub == true)
				{
					resolutionInfo = this.getChannelCodeAbilityInfo().getSubStreamInfo().getResolutionByIndex(params[0]);
				}
				else
				{
					resolutionInfo = this.getChannelCodeAbilityInfo().getMainStreamInfo().getResolutionByIndex(params[0]);
				}
				
				if (resolutionInfo == null)
				{
					resolutionArray[i] = params[i];
				}
				else
				{
					resolutionArray[i] = resolutionInfo.getMaxFrameRateByAssignFrame(params[i]);
				}
			}
			else
			{
				resolutionArray[i] = params[i];
			}
		}

		return resolutionArray;
	}
	
}
