package com.Ixmetia.i7_MVSHD.mode;

public interface PTZFirstControlListener {

	/**
	 * The parameter order differs between the two methods: direction is last here and first below.
	 */
	public void onSpeedAndPosition(int speed, int position, int direction);
	
	public void onNotFullPTZAction(int direction, int action, int speed);
}
