package com.Ixmetia.i7_MVSHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The full-screen live view disc; LiveViewDiscControl drives it.
 */
public class CustomPTZComponent2 extends FrameLayout {

	public CustomPTZComponent2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
