// Stand-in for the recorder SDK (no registry serves it): play-back stream data, header (type 1) first.
package com.hikvision.netsdk;

public interface PlaybackCallBack {
	void fPlayDataCallBack(int iPlayHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
