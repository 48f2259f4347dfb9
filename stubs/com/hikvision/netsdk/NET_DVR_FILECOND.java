// Stand-in for the recorder SDK (no registry serves it): a recording search (NET_DVR_FindFile_V30).
package com.hikvision.netsdk;

public class NET_DVR_FILECOND {
	public int lChannel;
	public int dwFileType;
	public int dwIsLocked;
	public int dwUseCardNo;
	public NET_DVR_TIME struStartTime = new NET_DVR_TIME();
	public NET_DVR_TIME struStopTime = new NET_DVR_TIME();
}
