/*
 * Receives the current and the previous scroll positions as four ints.
 */
package com.Ixmetia.i7_MVSHD.mode;

public interface TimeScrollBarScrollListener {
	public void onScrollChange(int l, int t, int oldl, int aldt);
}
