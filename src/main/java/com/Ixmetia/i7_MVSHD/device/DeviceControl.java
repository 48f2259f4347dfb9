/*
 * Stores the main activity passed in at construction and does nothing else with it.
 */
package com.Ixmetia.i7_MVSHD.device;

import com.Ixmetia.i7_MVSHD.activity.MainActivity;

public class DeviceControl
{
	private MainActivity     mMainActivity;
	
	public DeviceControl(MainActivity mainActivity)
	{
		mMainActivity = mainActivity;
	}
}
