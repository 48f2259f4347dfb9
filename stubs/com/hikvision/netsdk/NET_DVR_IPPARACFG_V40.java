// Stand-in for the recorder SDK (no registry serves it): the IP channel config (NET_DVR_GET_IPPARACFG_V40).
package com.hikvision.netsdk;

public class NET_DVR_IPPARACFG_V40 {
	private static final int MAX_CHANNELS = 64;
	public int dwDChanNum;// IP channels
	public int dwStartDChan;// first IP channel number
	public byte[] byAnalogChanEnable = new byte[MAX_CHANNELS];
	public NET_DVR_IPCHANINFO[] struIPChanInfo = new NET_DVR_IPCHANINFO[MAX_CHANNELS];

	public NET_DVR_IPPARACFG_V40() {
		for (int i = 0; i < MAX_CHANNELS; i++) {
			struIPChanInfo[i] = new NET_DVR_IPCHANINFO();
		}
	}
}
