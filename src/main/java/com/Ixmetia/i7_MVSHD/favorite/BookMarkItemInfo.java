/*
 * Describes one entry of a bookmark: the owning bookmark id, a name, a device id, a channel
 * number, a window serial and a stream type, each set and read through plain accessors. isExist
 * decides whether two entries occupy the same window.
 */
package com.Ixmetia.i7_MVSHD.favorite;

public class BookMarkItemInfo {
    /**
     * Stays -1 until the owning BookMarkInfo calls setID.
     */
    private long mBookMarkID = -1;
    private String mBookMarkName = "";
    private long mDeviceID = 0;
    private int mChannelNo = 0;
    private int mWindowSerial = 0;
    private int mStreamType = 0;
    
    public BookMarkItemInfo()
    {
    	
    }
    
    public void setBookMarkID(long bookmarkid)
    {
    	mBookMarkID = bookmarkid;
    }
    
    public long getBookMarkID()
    {
    	return mBookMarkID;
    }
    
    public void setBookMarkName(String name)
    {
        mBookMarkName = name;
    }

	public String getBookMarkName() {
		return mBookMarkName;
	}
    
    public void setDeviceID(long id)
    {
    	mDeviceID = id;
    }
    
    public long getDeviceID()
    {
    	return mDeviceID;
    }
    
    public void setChannelNo(int channelNo)
    {
    	mChannelNo = channelNo;
    }
    
    public int getChannelNo()
    {
    	return mChannelNo;
    }
    
    public void setWindowSerail(int serial)
    {
    	mWindowSerial = serial;
    }
    
    public int getWindowSerial()
    {
    	return mWindowSerial;
    }
    
    public void setSteamType(int streamType)
    {
    	mStreamType = streamType;
    }
    
    public int getStreamType()
    {
    	return mStreamType;
    }
    
    /**
     * Only the window serial is compared. An item in window 2 matches any other item in window 2,
     * whatever its device or channel. A null argument gives false.
     */
    public boolean isExist(BookMarkItemInfo bookMarkItem)
    {
        boolean ret = false;
        do
        {
            if (null == bookMarkItem)
            {
                break;
            }

            if (bookMarkItem.getWindowSerial() == getWindowSerial())
            {
                ret = true;
            }
        }while (false);
        return ret;
    }
}
