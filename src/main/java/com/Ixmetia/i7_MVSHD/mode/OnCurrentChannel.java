/*
 * Callback that receives the ChannelInfo of the current playback window.
 */
package com.Ixmetia.i7_MVSHD.mode;

import com.Ixmetia.i7_MVSHD.device.ChannelInfo;

public interface OnCurrentChannel {
	/**
	 * 设置当前播放窗口的名称
	 * @param channelInfo
	 */
	public void onChannel(ChannelInfo channelInfo);
}
