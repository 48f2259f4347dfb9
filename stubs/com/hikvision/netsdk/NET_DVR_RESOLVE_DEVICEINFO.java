// Stand-in for the recorder SDK (no registry serves it): the resolve service answer (address, port).
package com.hikvision.netsdk;

public class NET_DVR_RESOLVE_DEVICEINFO {
	public byte[] sGetIP = new byte[64];// ASCII address, NUL-terminated
	public int dwPort;
}
