// Stand-in for the recorder SDK (no registry serves it): a channel's main and sub stream compression.
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSIONCFG_V30 {
	public NET_DVR_COMPRESSION_INFO_V30 struNormHighRecordPara = new NET_DVR_COMPRESSION_INFO_V30();// main
	public NET_DVR_COMPRESSION_INFO_V30 struNetPara = new NET_DVR_COMPRESSION_INFO_V30();// sub
}
