package com.Ixmetia.i7_MVSHD.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.mode.OnChannelDragListener;

/**
 * The channel list. A long-pressed row (setDragView) is dragged out as a floating copy on top of
 * the window until the finger is lifted. The listener gets, on each move and on release, the
 * copy's top-left corner in window coordinates, the row's width and height, and the copy, which
 * carries the row's R.id.channel_type_key tag.
 */
public class CustomExpandableListview extends ExpandableListView {
	private static final String TAG = "CustomExpandableListview";

	private OnChannelDragListener mOnChannelDragListener;
	private ImageView mDragImageView; // the floating copy while a row is dragged, else null
	private int mDownX; // last down point, in list coordinates
	private int mDownY;
	private int mOffsetX; // from the finger to the copy's corner, in screen coordinates
	private int mOffsetY;
	private int mItemWidth;
	private int mItemHeight;

	public CustomExpandableListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChannelDragListener(OnChannelDragListener listener) {
		mOnChannelDragListener = listener;
	}

	/**
	 * Starts dragging a long-pressed row: the finger is still down at the last down point.
	 */
	public void setDragView(ViewGroup row) {
		mItemWidth = row.getWidth();
		mItemHeight = row.getHeight();
		final int[] onScreen = new int[2];
		final int[] inWindow = new int[2];
		getLocationOnScreen(onScreen);
		getLocationInWindow(inWindow);
		// screen to window coordinates, then from the finger back to the row's corner
		mOffsetX = onScreen[0] - inWindow[0] + mDownX - row.getLeft();
		mOffsetY = onScreen[1] - inWindow[1] + mDownY - row.getTop();

		final Bitmap bitmap = Bitmap.createBitmap(mItemWidth, mItemHeight, Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		mDragImageView = new ImageView(getContext());
		mDragImageView.setImageBitmap(bitmap);
		mDragImageView.setAlpha(0.7f);
		mDragImageView.setTag(R.id.channel_type_key, row.getTag(R.id.channel_type_key));
		mDragImageView.setX(inWindow[0] + row.getLeft());
		mDragImageView.setY(inWindow[1] + row.getTop());
		// the window's root view is at the window's origin
		((ViewGroup) getRootView()).addView(mDragImageView, new ViewGroup.LayoutParams(mItemWidth, mItemHeight));
		Log.i(TAG, "setDragView: " + row.getTag(R.id.channel_type_key));
		if (mOnChannelDragListener != null) {
			mOnChannelDragListener.onDownPosition();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
		}
		return mDragImageView != null || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragImageView == null) {
			return super.onTouchEvent(ev);
		}
		final int x = (int) ev.getRawX() - mOffsetX;
		final int y = (int) ev.getRawY() - mOffsetY;
		mDragImageView.setX(x);
		mDragImageView.setY(y);
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			if (mOnChannelDragListener != null) {
				mOnChannelDragListener.onMovePosition(x, y, mItemWidth, mItemHeight, mDragImageView);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			final ImageView dragView = mDragImageView;
			mDragImageView = null;
			((ViewGroup) dragView.getParent()).removeView(dragView);
			if (mOnChannelDragListener != null) {
				mOnChannelDragListener.onUpPosition(x, y, mItemWidth, mItemHeight, dragView);
			}
		}
		return true;
	}
}
