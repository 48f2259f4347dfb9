/*
 * Two callbacks with no arguments, one for a change in the window count and one for a channel
 * change.
 */
package com.Ixmetia.i7_MVSHD.mode;

public interface UpdateWindowCountListener {
	/**
	 * 当前窗口数量发生变化
	 */
	public void upDateWindowCount();

	public void upDateChannel();
}
