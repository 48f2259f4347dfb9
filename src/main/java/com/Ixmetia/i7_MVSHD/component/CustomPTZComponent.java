package com.Ixmetia.i7_MVSHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The full-screen PTZ ring with its centre knob; PTZFullScreenControl drives it.
 */
public class CustomPTZComponent extends RelativeLayout {

	public CustomPTZComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
