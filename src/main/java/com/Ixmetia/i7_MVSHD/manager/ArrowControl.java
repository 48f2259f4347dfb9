/*
 * Turns pan-tilt-zoom input into camera commands and animates eight direction arrows over the
 * selected video window. Each callback asks the main activity's WindowControl for the selected
 * window and resolves the arrow views inside its container. It then starts a
 * PTZNotFullControl.PTZRunnable on a new thread to send the command, and shows and animates the
 * arrow for the matching direction while stopping and hiding the others. onSpeedAndPosition
 * receives a position index and converts it to a command id; onNotFullPTZAction receives a command
 * id and converts it back to a position. The last speed and position are stored so that repeated
 * move events with the same values send nothing.
 */
package com.Ixmetia.i7_MVSHD.manager;

import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.mode.PTZFirstControlListener;

public class ArrowControl implements PTZFirstControlListener {
	private MainActivity mMainActivity;
	/**
	 * Indexed by position in the order findViews fills it; both callbacks use the same indices.
	 */
	private ImageView[] mImageViewArray;
	/**
	 * Both start at 0, so a first move at position 0 with speed 0 sends no command and changes no
	 * arrow.
	 */
	private int mLastSpeed;
	private int mLastPosition;
	private static final String TAG = "ArrowControl";
	public ArrowControl(MainActivity mainActivity) {
		// Created empty and refilled on every event, because the selected window can change
		// between events.
		mImageViewArray = new ImageView[8];
		mMainActivity = mainActivity;
	}
	
	/**
	 * Looks up the ids inside the given container, so the arrows belong to the window that is
	 * selected at the time of the event.
	 */
	private void findViews(View view) {
		mImageViewArray[0] = (ImageView) view.findViewById(R.id.arrow_right);
		mImageViewArray[1] = (ImageView) view.findViewById(R.id.arrow_right_down);
		mImageViewArray[2] = (ImageView) view.findViewById(R.id.arrow_down);
		mImageViewArray[3] = (ImageView) view.findViewById(R.id.arrow_left_down);
		mImageViewArray[4] = (ImageView) view.findViewById(R.id.arrow_left);
		mImageViewArray[5] = (ImageView) view.findViewById(R.id.arrow_left_up);
		mImageViewArray[6] = (ImageView) view.findViewById(R.id.arrow_up);
		mImageViewArray[7] = (ImageView) view.findViewById(R.id.arrow_right_up);
	}
	
	private void setLastSpeed(int lastSpeed) {
		mLastSpeed = lastSpeed;
	}
	
	private int getLastSpeed() {
		return mLastSpeed;
	}

	private void setLastPosition(int lastPosition) {
		mLastPosition = lastPosition;
	}
	
	private int getLastPosition() {
		return mLastPosition;
	}
	
	@Override
	public void onSpeedAndPosition(int speed, int position, int motionEvent) {
		View arrowView = mMainActivity.getWindowControl().getSelectedWindow().getWindowContainer();
		findViews(arrowView);
		switch (motionEvent) {
		case MotionEvent.ACTION_UP:
			// Stop the PTZ movement and hide all arrows
			setLastPosition(0);
			// With both saved values at 0, the next ACTION_MOVE sends a command for any position
			// or speed other than 0 and 0.
			setLastSpeed(0);
			// Passes 1 as the stop flag, the value that onNotFullPTZAction also treats as stop,
			// using the position reported with the up event.
			new Thread(new PTZNotFullControl.PTZRunnable(getActionIdByPosition(position), 1, speed, mMainActivity.getWindowControl().getSelectedWindow())).start();
			for (int i = 0; i <= 7; i++) {
				// Casts each arrow background to AnimationDrawable and stops the animation before
				// hiding the arrow.
				AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewArray[i].getBackground();
				animationDrawable.stop();
				mImageViewArray[i].setVisibility(View.INVISIBLE);
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			Log.i(TAG, "full speed: " + speed + " position: " + position);
			// Only send a new command when speed or direction changed
			if (speed != getLastSpeed() || position != getLastPosition()) {
				setLastSpeed(speed);
				setLastPosition(position);
				// Passes 0 as the stop flag to start movement. Each change starts its own thread,
				// so a quick drag across directions can start several commands one after another.
				new Thread(new PTZNotFullControl.PTZRunnable(getActionIdByPosition(position), 0, speed, mMainActivity.getWindowControl().getSelectedWindow())).start();
				for (int i = 0; i <= 7; i++) {
					// For a position outside 0 to 7, no arrow matches, so all arrows are hidden
					// and the command id is -1.
					if (i == position) {
						mImageViewArray[i].setVisibility(View.VISIBLE);
						AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewArray[i].getBackground();
						animationDrawable.start();
					} else {
						AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewArray[i].getBackground();
						animationDrawable.stop();
						mImageViewArray[i].setVisibility(View.INVISIBLE);
					}
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	// Maps an arrow position (0 = right, clockwise) to a PTZ command id
	private int getActionIdByPosition(int position) {
		// Returns -1 for any position outside 0 to 7. For example, position 2 gives 22 and
		// position 7 gives 26.
		int actionId = -1;
		switch (position) {
		case 0:
			actionId = 24;
			break;
		case 1:
			actionId = 28;
			break;
		case 2:
			actionId = 22;
			break;
		case 3:
			actionId = 27;
			break;
		case 4:
			actionId = 23;
			break;
		case 5:
			actionId = 25;
			break;
		case 6:
			actionId = 21;
			break;
		case 7:
			actionId = 26;
			break;
		default:
			break;
		}
		return actionId;
	}

	@Override
	public void onNotFullPTZAction(int iPTZCommand, int iStop, int iSpeed) {
		Log.i(TAG, "full speed: " + iSpeed);
		View arrowView = mMainActivity.getWindowControl().getSelectedWindow().getWindowContainer();
		findViews(arrowView);
		// Sends the command before the id is checked, so an id outside 21 to 28 is still sent.
		new Thread(new PTZNotFullControl.PTZRunnable(iPTZCommand, iStop, iSpeed, mMainActivity.getWindowControl().getSelectedWindow())).start();
		// Reverses getActionIdByPosition. For example, 28 gives position 1 and 21 gives position
		// 6; any other id leaves -1.
		int position = -1;
		switch (iPTZCommand) {
		case 21:
			position = 6;
			break;
		case 22:
			position = 2;
			break;
		case 23:
			position = 4;
			break;
		case 24:
			position = 0;
			break;
		case 25:
			position = 5;
			break;
		case 26:
			position = 7;
			break;
		case 27:
			position = 3;
			break;
		case 28:
			position = 1;
			break;
		default:
			break;
		}
		// An unknown command leaves the arrows exactly as they were.
		if (position != -1) {
			// Only 0 shows an arrow; any other stop value hides all eight.
			if (iStop == 0) {
				for (int i = 0; i <= 7; i++) {
					if (i == position) {
						mImageViewArray[i].setVisibility(View.VISIBLE);
						AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewArray[i].getBackground();
						animationDrawable.start();
					} else {
						AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewArray[i].getBackground();
						animationDrawable.stop();
						mImageViewArray[i].setVisibility(View.INVISIBLE);
					}
				}
			} else {
				for (int i = 0; i <= 7; i++) {
						AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewArray[i].getBackground();
						animationDrawable.stop();
						mImageViewArray[i].setVisibility(View.INVISIBLE);
				}
			}
		}
		
	}

}
