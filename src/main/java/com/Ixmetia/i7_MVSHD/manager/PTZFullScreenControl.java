/*
 * Turns touches on a full-screen PTZ disc into direction and speed reports. Dragging the disc
 * moves it around the screen, and its outer ring grows while the disc is held. Dragging the centre
 * button inside the disc works like a joystick. On each move of the button, exposeCurrentStatus
 * turns the angle and the clamped distance from the disc centre into a sector and a speed level.
 * It passes them, with the touch action, to the listener set through setArrowControl, which must
 * be set before the button is dragged or released.
 */
package com.Ixmetia.i7_MVSHD.manager;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.app.CustomApplication;
import com.Ixmetia.i7_MVSHD.component.CustomPTZComponent;
import com.Ixmetia.i7_MVSHD.mode.PTZFirstControlListener;

public class PTZFullScreenControl {
	private static final String TAG = "PTZFullScreenControl";

	private MainActivity mMainActivity = null;
	private RelativeLayout mPTZFullScreenFrame = null;// 全屏进入的父布局
	private CustomPTZComponent mPTZDisc = null;// 全屏PTZ 盘
	private Button mPTZControlCenterButton = null;// 全屏控制 中心控制按钮
	private ImageView mBigRingSelected = null;// 大圆圈 选中的图像
	private PTZFullScreenControlOnTouchListener listener = null;// 全屏 触摸按钮 监听器

	private int mOldWidth = 0;// 记录按钮的长宽
	private int mOldHeight = 0;

	/**
	 * Raw screen position of the previous disc event. Each ACTION_MOVE shifts the disc by the
	 * change from here and then stores the new position, so the drag is relative, not absolute.
	 */
	private int mLastX = 0;// 记录移动的最后的位置
	private int mLastY = 0;

	/**
	 * Pixels added to the ring's width and height while the disc is pressed. The centre button's
	 * margins grow by half of this (20) so that it stays centred in the larger ring.
	 */
	private static final int EXPANDED_WDITH = 40;// 放大的宽度

	/**
	 * Disc centre in window coordinates. It is fixed at the centre button's ACTION_DOWN and is the
	 * origin for every move that follows.
	 */
	private int mSmallCenterX = 0;// 记录中心小按钮的中心位置（就是盘的中心位置）
	private int mSmallCenterY = 0;

	private int mOffSpace = 0;// 跨屏界定的范围

	private int mScreenWidth = 0;// 屏幕的长度
	private int mScreenHeight = 0;

	private int mComponentWidth = 0;// 大圆环的宽度
	private int mCenterButtonWidth = 0;// 中心小按钮的宽度
	/**
	 * Furthest the centre button may travel from its resting place, which is half the gap between
	 * the ring and button widths; a ring of 200 and a button of 80 give 60. It is also the divisor
	 * for the highlight alpha and the speed steps.
	 */
	private int mMaxSpace = 0;

	private PTZFirstControlListener mArrowListener = null;

	public PTZFullScreenControl(MainActivity activity) {
		this.mMainActivity = activity;

		CustomApplication app = (CustomApplication) mMainActivity.getApplicationContext();
		mScreenWidth = app.getScreenWidth();
		mScreenHeight = app.getScreenHeight();

		mComponentWidth = app.getResources().getDrawable(R.drawable.ptz_big_ring).getIntrinsicWidth();
		mCenterButtonWidth = app.getResources().getDrawable(R.drawable.ptz_btn)
				.getIntrinsicWidth();
		mMaxSpace = (mComponentWidth - mCenterButtonWidth) / 2;

		mPTZFullScreenFrame = (RelativeLayout) activity.findViewById(R.id.ptz_fullscreen_frame);
		listener = new PTZFullScreenControlOnTouchListener();
		mPTZDisc = (CustomPTZComponent) mMainActivity.findViewById(R.id.ptz_fullscreen_disc);
		mPTZDisc.setOnTouchListener(listener);
		mPTZControlCenterButton = (Button) this.mPTZDisc.findViewById(R.id.id_ptz_small_button);
		// 设置小按钮 监听器
		mPTZControlCenterButton.setOnTouchListener(new PTZSmallControlListener());

		mBigRingSelected = (ImageView) this.mPTZDisc.findViewById(R.id.id_big_ring_selected);
		mBigRingSelected.setAlpha(0.0f);

	}

	/**
	 * 显示PTZ 控制栏
	 */
	public void show() {
		mPTZFullScreenFrame.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏PTZ 控制栏
	 */
	public void hide() {
		mPTZFullScreenFrame.setVisibility(View.GONE);
	}

	/**
	 * 设置箭头方向监听器
	 * @param listener
	 */
	public void setArrowControl(PTZFirstControlListener listener) {
		mArrowListener = listener;
	}

	/**
	 * 全屏盘的触摸监听
	 */
	private class PTZFullScreenControlOnTouchListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
			ImageView imageview = (ImageView) v.findViewById(R.id.id_ptz_big_ring);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageview
					.getLayoutParams();
			RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) mPTZControlCenterButton
					.getLayoutParams();
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastX = (int) event.getRawX();
				mLastY = (int) event.getRawY();

				mOldWidth = v.getMeasuredWidth();
				mOldHeight = v.getMeasuredHeight();

				// 按钮放大效果
				lp.width = mOldWidth + EXPANDED_WDITH;
				lp.height = mOldHeight + EXPANDED_WDITH;
				imageview.setLayoutParams(lp);

				imageLp.topMargin = (mComponentWidth - mCenterButtonWidth) / 2 +
						EXPANDED_WDITH / 2;
				imageLp.leftMargin = (mComponentWidth - mCenterButtonWidth) / 2 +
						EXPANDED_WDITH / 2;

				mPTZControlCenterButton.setLayoutParams(imageLp);

				break;
			case MotionEvent.ACTION_UP:
				lp.width = mOldWidth;
				lp.height = mOldHeight;
				imageview.setLayoutParams(lp);

				imageLp.topMargin = (mComponentWidth - mCenterButtonWidth) / 2;
				imageLp.leftMargin = (mComponentWidth - mCenterButtonWidth) / 2;
				mPTZControlCenterButton.setLayoutParams(imageLp);

				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) event.getRawX() - mLastX;// 相对于上次移动的距离
				int dy = (int) event.getRawY() - mLastY;// 相对于上次移动的距离

				int mTouchLeft = v.getLeft() + dx;// 移动后
				int mTouchTop = v.getTop() + dy;
				int mTouchRight = v.getRight() + dx;
				int mTouchBottom = v.getBottom() + dy;

				// Each edge is clamped on its own, and the opposite edge is recomputed from the
				// view size, so the disc keeps its size while pinned. Example: screen 1080 wide,
				// disc 300 wide at left 700, dx 150 gives right 1150, which is clamped to 1080, so
				// left becomes 780.
				if (mTouchLeft < -mOffSpace) {// 越过了左侧
					mTouchLeft = -mOffSpace;
					mTouchRight = mTouchLeft + v.getWidth();
				}
				if (mTouchRight > mScreenWidth + mOffSpace) {// 越过了右侧
					mTouchRight = mScreenWidth + mOffSpace;
					mTouchLeft = mTouchRight - v.getWidth();

				}
				if (mTouchTop < -mOffSpace) {// 越过了顶部
					mTouchTop = -mOffSpace;
					mTouchBottom = mTouchTop + v.getHeight();
				}
				if (mTouchBottom > mScreenHeight + mOffSpace) {// 越过了底部
					mTouchBottom = mScreenHeight + mOffSpace;
					mTouchTop = mTouchBottom - v.getHeight();
				}

				// 这里修改应该直接修改左上角控件

				RelativeLayout.LayoutParams componentParentParams = (RelativeLayout.LayoutParams) v
						.getLayoutParams();
				componentParentParams.leftMargin = mTouchLeft;
				componentParentParams.topMargin = mTouchTop;
				v.setLayoutParams(componentParentParams);

				v.requestLayout();

				mLastX = (int) event.getRawX();// 最后的位置
				mLastY = (int) event.getRawY();

				break;
			default:
				break;
			}

			v.requestLayout();

			// Consuming every event keeps the later MOVE and UP events coming to this listener
			// after DOWN.
			return true;
		}
	};

	/**
	 * 中心 控制小球触摸监听
	 */
	private class PTZSmallControlListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// 屏幕上的绝对坐标
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// 确定中心点的位置
				int[] locationArray = new int[2];
				mPTZDisc.getLocationInWindow(locationArray);
				mSmallCenterX = locationArray[0] + mComponentWidth / 2;
				mSmallCenterY = locationArray[1] + mComponentWidth / 2;
				break;

			case MotionEvent.ACTION_UP:// 还原
			case MotionEvent.ACTION_CANCEL:
				// Release, or a cancelled drag, reports arc 0 and distance 0 with ACTION_UP, which
				// gives speed 1 and sector 0.
				exposeCurrentStatus(0, 0, MotionEvent.ACTION_UP);
				mBigRingSelected.setAlpha(0.0f);

				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) v.getLayoutParams();
				lp1.leftMargin = (mComponentWidth - mCenterButtonWidth) / 2;
				lp1.topMargin = (mComponentWidth - mCenterButtonWidth) / 2;
				v.setLayoutParams(lp1);

				v.requestLayout();

				break;
			case MotionEvent.ACTION_MOVE:

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
				double distance = Math.sqrt((x - mSmallCenterX) * (x - mSmallCenterX)
						+ (y - mSmallCenterY) * (y - mSmallCenterY));
				// A touch exactly on the centre has no angle (0/0 inside asin), so that move is
				// skipped.
				if (distance <= 0.0) {
					break;
				}

				// 换算成以正右方为0、顺时针增大的角度（下方为PI/2）
				double verticalOffset = Math.abs(y - mSmallCenterY);// 这里的值大小不变
				// asin of |dy|/distance gives 0..PI/2 from the horizontal, and the quadrant tests
				// below stretch it to 0..2PI. For example, a touch 10 px left of and 10 px above
				// the centre gives asin(0.707) = PI/4, which the upper-left branch turns into
				// 5PI/4 (225°).
				double Arc = Math.asin(verticalOffset / distance);// 与水平方向的夹角
				if (x > mSmallCenterX && y >= mSmallCenterY) {// 右下
				} else if (x <= mSmallCenterX && y > mSmallCenterY) {// 左下
					Arc = Math.PI - Arc;
				} else if (x < mSmallCenterX && y <= mSmallCenterY) {// 左上
					Arc = Math.PI + Arc;
				} else if (x >= mSmallCenterX && y < mSmallCenterY) {// 右上
					Arc = 2 * Math.PI - Arc;
				}

				int fromCenterArc = (int) (Arc * 180 / Math.PI);

				// 记录到边界长度
				if (distance > mMaxSpace) {
					// Clamping comes after the angle is found, so a touch beyond the ring still
					// steers the direction while the button stops at the ring's edge.
					distance = mMaxSpace;
				}

				// 曝露处理数据
				exposeCurrentStatus(Arc, distance, MotionEvent.ACTION_MOVE);

				// 改变 大圆环的表现
				mBigRingSelected.setAlpha((float) distance / (float) mMaxSpace);

				// Margin is the resting margin plus the clamped offset along the angle; resting
				// 60, angle 0 and distance 60 give leftMargin 120 and topMargin 60.
				int currentX = (int) ((mComponentWidth - mCenterButtonWidth) / 2 + Math.cos(Arc)
						* distance);
				int currentY = (int) ((mComponentWidth - mCenterButtonWidth) / 2 + Math.sin(Arc)
						* distance);
				lp.leftMargin = currentX;// 记录位置
				lp.topMargin = currentY;

				v.setLayoutParams(lp);
				v.requestLayout();

				// Turns the highlight to the drag angle plus 90°, so angle 0 (right) rotates it
				// 90° and 300° gives 30°.
				mBigRingSelected.setRotation((fromCenterArc + 90) % 360);
				break;
			default:
				break;
			}

			return true;
		}
	}

	/***
	 * 实时曝露当前的状态全屏状态
	 * @param arc 夹角 右方向是0度，下方向是PI/2
	 * @param space 中心点到当前控制小球的距离
	 * @param motionEvent 触摸动作
	 */
	private void exposeCurrentStatus(double arc, double space, int motionEvent) {
		// 方向分为8个区间（0-7），每个区间PI/4
		int position = (int) (((arc + (Math.PI / 8)) % (Math.PI * 2)) / (Math.PI / 4));

		// 距离从中心点的速度，范围1-7级
		int speed = (int) (space / (mMaxSpace / 6)) + 1;

		// Adding PI/8 centres each PI/4 sector on its direction, so sector 0 spans -22.5° to 22.5°
		// around the right. PI/2 gives 0.625PI/0.25PI = 2.5, which is sector 2; 350° becomes 12.5°
		// after the modulo, which is sector 0. Speed steps by the integer mMaxSpace/6: with 60,
		// distances 0, 25 and 60 give 1, 3 and 7.
		mArrowListener.onSpeedAndPosition(speed, position, motionEvent);
	}

}
