// Stand-in for the recorder SDK (no registry serves it): the talk audio encoder type.
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSION_AUDIO {
	public byte byAudioEncType;
}
