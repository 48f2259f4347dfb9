// Stand-in for the recorder SDK (no registry serves it): a date and time, month 1-12, local time.
package com.hikvision.netsdk;

public class NET_DVR_TIME {
	public int dwYear;
	public int dwMonth;
	public int dwDay;
	public int dwHour;
	public int dwMinute;
	public int dwSecond;
}
