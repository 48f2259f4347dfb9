package com.Ixmetia.i7_MVSHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The floating full-screen playback toolbar; PlayBackFullScreenToolBarControl drives it.
 */
public class PlayBackFullScreenToolBar extends FrameLayout {

	public PlayBackFullScreenToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
