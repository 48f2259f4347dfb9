/*
 * Carries the result of DeviceInfo.login: success, whether the channel list was rebuilt, and an
 * error code that is -1 on success and otherwise the SDK's or the domain-resolution code.
 */
package com.Ixmetia.i7_MVSHD.device;

public class LoginDeviceUpdateStruct {
	private boolean mIsLoginSuccess;
	private boolean mIsNeedUpdateChannelList;
	private int mLastNetErrorCode = -1;

	public LoginDeviceUpdateStruct(boolean isLoginSuccess, boolean isNeedUpdateChannelList, int lastNetErrorCode) {
		mIsLoginSuccess = isLoginSuccess;
		mIsNeedUpdateChannelList = isNeedUpdateChannelList;
		mLastNetErrorCode = lastNetErrorCode;
	}

	public boolean isLoginSuccess() {
		return mIsLoginSuccess;
	}

	public boolean isNeedUpdateChannelList() {
		return mIsNeedUpdateChannelList;
	}
	
	public int getLastNetErrorCode()
	{
		return mLastNetErrorCode;
	}
}
