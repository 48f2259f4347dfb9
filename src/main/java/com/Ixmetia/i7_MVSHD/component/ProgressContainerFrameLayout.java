package com.Ixmetia.i7_MVSHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container of the not-full-screen time bar: its scroll view and the current-time overlay.
 */
public class ProgressContainerFrameLayout extends FrameLayout {

	public ProgressContainerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
