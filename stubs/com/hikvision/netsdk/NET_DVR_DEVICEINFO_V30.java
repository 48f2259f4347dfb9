// Stand-in for the recorder SDK (no registry serves it): what NET_DVR_Login_V30 tells of the device.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
	public byte byChanNum;// analog channels
	public byte byStartChan;// first analog channel number
	public byte byIPChanNum;// IP channels
}
