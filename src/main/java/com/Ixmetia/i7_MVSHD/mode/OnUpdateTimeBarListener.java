package com.Ixmetia.i7_MVSHD.mode;

/**
 * isDragTimeBar lets implementers treat user drags differently from other updates.
 */
public interface OnUpdateTimeBarListener {
	
	/**
	 * 
	 * @param windowStruct
	 * @param isDragTimeBar 是否拖动时间条
	 */
	public void onUpdateTimeBar(WindowStruct windowStruct,boolean isDragTimeBar);

}
