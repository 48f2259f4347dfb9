// Stand-in for the recorder SDK (no registry serves it): one stream's compression (index codes).
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSION_INFO_V30 {
	public byte byResolution;
	public byte byBitrateType;
	public int dwVideoFrameRate;
	public int dwVideoBitrate;
}
