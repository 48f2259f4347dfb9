// Stand-in for the recorder SDK (no registry serves it): audio heard at the recorder during a talk.
package com.hikvision.netsdk;

public interface VoiceDataCallBack {
	void fVoiceDataCallBack(int lVoiceComHandle, byte[] pDataBuffer, int iDataSize, int iAudioFlag);
}
