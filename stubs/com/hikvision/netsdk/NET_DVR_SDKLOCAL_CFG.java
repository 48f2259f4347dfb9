// Stand-in for the recorder SDK (no registry serves it): local SDK settings.
package com.hikvision.netsdk;

public class NET_DVR_SDKLOCAL_CFG {
	public byte byEnableAbilityParse;
}
