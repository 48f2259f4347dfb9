// Stand-in for the recorder SDK (no registry serves it): one IP channel of NET_DVR_IPPARACFG_V40.
package com.hikvision.netsdk;

public class NET_DVR_IPCHANINFO {
	public byte byEnable;
}
