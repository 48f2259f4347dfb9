package com.Ixmetia.i7_MVSHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.Ixmetia.i7_MVSHD.mode.TimeScrollBarScrollListener;

/**
 * The playback time bar's scroll view. Every scroll change, by the user or by scrollTo, goes to
 * the listener, and the views beside it (the current-time overlay) are redrawn with the new time.
 */
public class TimeBarHorizontalScrollView extends HorizontalScrollView {

	private TimeScrollBarScrollListener mTimeScrollBarScrollListener;

	public TimeBarHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTimeScrollBarScrollListener(TimeScrollBarScrollListener listener) {
		mTimeScrollBarScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mTimeScrollBarScrollListener != null) {
			mTimeScrollBarScrollListener.onScrollChange(l, t, oldl, oldt);
		}
		// the listener has moved the time; the overlay is a sibling and draws it
		final ViewGroup parent = (ViewGroup) getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			parent.getChildAt(i).invalidate();
		}
	}
}
