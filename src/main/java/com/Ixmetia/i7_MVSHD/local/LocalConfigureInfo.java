/*
 * Holds one local configuration record: an id, a password-protection flag and a password, each
 * read and written through its own accessor pair with no checks.
 */
package com.Ixmetia.i7_MVSHD.local;

public class LocalConfigureInfo {
	
	/**
	 * Stays -1 until setLocalConfigureID is called.
	 */
	private long mLocalConfigureID = -1;
	/**
	 * An int, not a boolean, where -1 means unset.
	 */
	private int mOpenPasswordProtected = -1;
	private String mPassword = "";
	public void setLocalConfigureID(long mLocalConfigureID) {
		this.mLocalConfigureID = mLocalConfigureID;
	}
	public long getLocalConfigureID() {
		return mLocalConfigureID;
	}
	public void setIsOpenPasswordProtected(int mOpenPasswordProtected) {
		this.mOpenPasswordProtected = mOpenPasswordProtected;
	}
	public int isOpenPasswordProtected() {
		return mOpenPasswordProtected;
	}
	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}
	public String getPassword() {
		return mPassword;
	}
}
