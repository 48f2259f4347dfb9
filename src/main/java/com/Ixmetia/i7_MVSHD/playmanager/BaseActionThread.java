/*
 * Abstract base for per-window actions: it holds the window, action kind, play control and
 * window-count listener that subclasses share, and declares the login, start and stop operations
 * that each subclass defines.
 */
package com.Ixmetia.i7_MVSHD.playmanager;

import com.Ixmetia.i7_MVSHD.mode.UpdateWindowCountListener;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;

public abstract class BaseActionThread {
	

	protected UpdateWindowCountListener mUpDateWindowCountListener;
	protected PlayControl mPlayControl;
	protected PlayThreadsTypeEnum mPlayThreadType;
	protected WindowStruct mWindowStruct;

	
	/**
	 * Kind of action a subclass performs; it is fixed in the constructor and read back through
	 * getThreadType.
	 */
	public enum PlayThreadsTypeEnum {
		LOGIN,
		LIVE,
		PLAYBACK
	}
	

	public BaseActionThread(	WindowStruct windowStruct, 
									PlayThreadsTypeEnum playThreadType, 
									PlayControl playControl, 
									UpdateWindowCountListener updateWindowCountListener) {

		mWindowStruct = windowStruct;
		mPlayThreadType = playThreadType;
		mPlayControl = playControl;
		mUpDateWindowCountListener = updateWindowCountListener;
		
	}

	
	public abstract void deviceLogin();
	public abstract void startPlaying();
	public abstract void stopPlaying();

	
	public PlayThreadsTypeEnum getThreadType() {
		return mPlayThreadType;
	}
	
	public WindowStruct getWindowStruct() {
		return mWindowStruct;
	}
}
