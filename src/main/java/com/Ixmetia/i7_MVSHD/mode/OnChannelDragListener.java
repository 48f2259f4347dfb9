/*
 * Callback for dragging a channel item: press, each move and release, with raw coordinates, the
 * item's size and the dragged view.
 */
package com.Ixmetia.i7_MVSHD.mode;

import android.view.View;

//开始拖动
public interface OnChannelDragListener {
	public void onDownPosition();//按下position

	public void onMovePosition(int rawX, int rawY, int itemWidth, int itemHeight, View dragView);
	
	public void onUpPosition(int rawX, int rawY, int itemWidth, int itemHeight, View dragView);
}
