// Stand-in for the recorder SDK (no registry serves it): what NET_DVR_RealPlay_V30 opens.
package com.hikvision.netsdk;

public class NET_DVR_CLIENTINFO {
	public int lChannel;
	public int lLinkMode;// high bit set: sub stream
	public String sMultiCastIP;
}
