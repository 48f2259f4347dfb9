/*
 * Callbacks for pan-tilt-zoom control: one gets speed, position and touch event, the other
 * direction, action and speed.
 */
package com.Ixmetia.i7_MVSHD.mode;

public interface PTZFirstControlListener {

	public void onSpeedAndPosition(int speed, int position, int motionEvent);
	
	public void onNotFullPTZAction(int direction, int action, int speed);
}
