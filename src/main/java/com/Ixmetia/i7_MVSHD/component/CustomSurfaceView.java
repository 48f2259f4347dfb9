package com.Ixmetia.i7_MVSHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

/**
 * The video surface of one window. It holds the player port rendering into it (-1 = none) and
 * whether that player is playing.
 */
public class CustomSurfaceView extends SurfaceView {
	private static final String TAG = "CustomSurfaceView";

	private volatile int mPort = -1;
	private volatile boolean mIsPlaying = false;

	public CustomSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsPlaying(boolean isPlaying) {
		mIsPlaying = isPlaying;
	}

	public void setPort(int port) {
		Log.i(TAG, "setPort: " + port);
		mPort = port;
	}
}
