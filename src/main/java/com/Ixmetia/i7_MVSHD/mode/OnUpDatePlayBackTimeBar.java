/*
 * Single callback that takes no arguments, so implementers must read any time data themselves.
 */
package com.Ixmetia.i7_MVSHD.mode;

/**
 * 回放时间条更新回调
 * 
 * 
 */
public interface OnUpDatePlayBackTimeBar {
	public void onUpdateTimeBar();
}
