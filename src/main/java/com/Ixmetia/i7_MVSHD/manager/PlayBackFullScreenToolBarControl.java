/*
 * Runs the floating toolbar shown during full-screen playback, which has pause, capture and exit
 * buttons and can be dragged. The constructor reads the screen size once from the application and
 * looks up the toolbar views. It then sets the click listeners, which use the WindowControl
 * supplied through setWindowControl. A touch listener on the toolbar widens the content and time
 * bar while a finger is down. It moves the toolbar within the screen on each move event. On
 * release or cancel it restores the saved sizes and padding. The size and position fields are
 * shared between the ACTION_DOWN, ACTION_MOVE and ACTION_UP handling of one gesture.
 */
package com.Ixmetia.i7_MVSHD.manager;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.app.CustomApplication;
import com.Ixmetia.i7_MVSHD.component.PlayBackFullScreenToolBar;
import com.Ixmetia.i7_MVSHD.component.ProgressContainerImageView;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;

public class PlayBackFullScreenToolBarControl {

    private MainActivity mMainActivity;
    private PlayBackFullScreenToolBar playbackFullScreenToolbar;
    private LinearLayout mPlayBackFullScreenToolbarContent;
    private ProgressContainerImageView mFullProgressContainerImageView;
    private FrameLayout mPauseImage;
    private FrameLayout mCaptureImage;
    private FrameLayout mArrawImage;
    private WindowControl mWindowControl;
    private PlayBackToolBarOnTouchListener mToolBarOnTouchListener;
    /**
     * Raw screen coordinates of the previous touch event; each move uses them as the starting
     * point for its offset, then replaces them.
     */
    private int mLastX;
    private int mLastY;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Content size measured on ACTION_DOWN, written back on release so the press enlargement does
     * not accumulate.
     */
    private int mOldWidth;
    private int mOldHeight;
    /**
     * How far the toolbar may be dragged past each screen edge; at 0 it must stay fully inside the
     * screen.
     */
    private int mOffSpace = 0;
    /**
     * Extra pixels added to the content and time bar width while the toolbar is pressed.
     */
    public static final int PRESSED_WIDTH = 40;
    private int mOldTopPadding;
    private int mOldBottomPadding;
    private int mLeftPadding;
    private int mRightPadding;
    private int mOldTimeBarWidth;
    private FrameLayout mPlayBackFullTimeBar;

    public PlayBackFullScreenToolBarControl(MainActivity mainActivity) {
        mMainActivity = mainActivity;
        // Screen size is read once here and used as the drag bounds, so it is not refreshed if the
        // display size changes later.
        CustomApplication application = (CustomApplication) mMainActivity.getApplicationContext();
        mScreenWidth = application.getScreenWidth();
        mScreenHeight = application.getScreenHeight();
        findViewAndSetListener();
    }

    public void setWindowControl(WindowControl windowControl) {
        mWindowControl = windowControl;
    }

    public void setPauseStatus(boolean is) {
        mPauseImage.setSelected(is);
    }

    private void findViewAndSetListener() {
        mToolBarOnTouchListener = new PlayBackToolBarOnTouchListener();
        playbackFullScreenToolbar = (PlayBackFullScreenToolBar) mMainActivity.findViewById(R.id.playback_fullscreen_toolbar);
        playbackFullScreenToolbar.setOnTouchListener(mToolBarOnTouchListener);
        mFullProgressContainerImageView = (ProgressContainerImageView) mMainActivity.findViewById(R.id.timebar_fullscreen_currenttime_show_imageview);
        mPauseImage = (FrameLayout) mMainActivity.findViewById(R.id.playback_fullscreen_pause_frame);
        mCaptureImage = (FrameLayout) mMainActivity.findViewById(R.id.playback_fullscreen_capture_frame);
        mArrawImage = (FrameLayout) mMainActivity.findViewById(R.id.playback_fullscreen_arrow_frame);
        mPlayBackFullScreenToolbarContent = (LinearLayout) playbackFullScreenToolbar.findViewById(R.id.playback_fullscreen_playbar);
        mPlayBackFullTimeBar = (FrameLayout) playbackFullScreenToolbar.findViewById(R.id.playback_fullscreen_progressbar);

        mPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowStruct windowStruct = mWindowControl.getSelectedWindow();
                if (windowStruct != null) {
                    if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                        mWindowControl.requestSwitchPlayBackPauseResume();
                    }
                }
            }
        });
        mCaptureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowStruct windowStruct = mWindowControl.getSelectedWindow();
                if (windowStruct != null) {
                    if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                        mWindowControl.requestPlayBackShotPic();
                    }
                }
            }
        });
        mArrawImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same entry point the full-screen button uses, here taking the player back out of
                // full screen.
                mMainActivity.clickScreenButton();
            }
        });
    }

    private class PlayBackToolBarOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Layout params are fetched on every event; the casts assume the content sits in a
            // FrameLayout and the time bar in a LinearLayout.
            FrameLayout.LayoutParams tempParams = (FrameLayout.LayoutParams) mPlayBackFullScreenToolbarContent.getLayoutParams();
            LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) mPlayBackFullTimeBar.getLayoutParams();
            FrameLayout.LayoutParams coverImageParams = (FrameLayout.LayoutParams) mFullProgressContainerImageView.getLayoutParams();
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = (int) event.getRawX();
                    mLastY = (int) event.getRawY();
                    mOldWidth = mPlayBackFullScreenToolbarContent.getMeasuredWidth();
                    mOldHeight = mPlayBackFullScreenToolbarContent.getMeasuredHeight();
                    // Pressing grows the content by PRESSED_WIDTH and 2 px in height, while top
                    // and bottom padding each grow by 1; for a 300x60 bar this gives 340x62 with
                    // the inner area still 60 high.
                    tempParams.width = mOldWidth + PRESSED_WIDTH;
                    tempParams.height = mOldHeight + 2;
                    mOldTopPadding = mPlayBackFullScreenToolbarContent.getPaddingTop();
                    mOldBottomPadding = mPlayBackFullScreenToolbarContent.getPaddingBottom();
                    mLeftPadding = mPlayBackFullScreenToolbarContent.getPaddingLeft();
                    mRightPadding = mPlayBackFullScreenToolbarContent.getPaddingRight();
                    mPlayBackFullScreenToolbarContent.setPadding(mLeftPadding, mOldTopPadding + 1, mRightPadding, mOldBottomPadding + 1);
                    mPlayBackFullScreenToolbarContent.setLayoutParams(tempParams);

                    // The time bar widens by the same PRESSED_WIDTH so it keeps pace with the
                    // enlarged content.
                    mOldTimeBarWidth = mPlayBackFullTimeBar.getMeasuredWidth();
                    timeParams.width = mOldTimeBarWidth + PRESSED_WIDTH;
                    mPlayBackFullTimeBar.setLayoutParams(timeParams);

                    // The cover image is shifted left by PRESSED_WIDTH while pressed; release sets
                    // the margin back to 0.
                    coverImageParams.leftMargin = -PRESSED_WIDTH;
                    mFullProgressContainerImageView.setLayoutParams(coverImageParams);
                    break;
                // Restores every value saved on ACTION_DOWN and clears the cover margin, also when
                // the gesture is cancelled.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Uses the values saved on ACTION_DOWN, so it depends on a DOWN having come
                    // first in the same gesture.
                    tempParams.width = mOldWidth;
                    tempParams.height = mOldHeight;
                    mPlayBackFullScreenToolbarContent.setPadding(mLeftPadding, mOldTopPadding, mRightPadding, mOldBottomPadding);
                    mPlayBackFullScreenToolbarContent.setLayoutParams(tempParams);

                    timeParams.width = mOldTimeBarWidth;
                    mPlayBackFullTimeBar.setLayoutParams(timeParams);

                    coverImageParams.leftMargin = 0;
                    mFullProgressContainerImageView.setLayoutParams(coverImageParams);


                    break;
                case MotionEvent.ACTION_MOVE:
                    // Offset since the previous event, not since ACTION_DOWN, because
                    // mLastX/mLastY are updated at the end of each move.
                    int dx = (int) event.getRawX() - mLastX;
                    int dy = (int) event.getRawY() - mLastY;
                    int mTouchLeft = view.getLeft() + dx;
                    int mTouchTop = view.getTop() + dy;
                    int mTouchRight = view.getRight() + dx;
                    int mTouchBottom = view.getBottom() + dy;
                    // 设置显示时相左上角原点坐标, 默认左方、上方的大小都不可超出屏幕,因为超出屏幕后就无法再操作组件了
                    if (mTouchLeft < -mOffSpace) {

                        mTouchLeft = -mOffSpace;
                        mTouchRight = mTouchLeft + view.getWidth();

                    }
                    if (mTouchRight > mScreenWidth + mOffSpace) {

                        mTouchRight = mScreenWidth + mOffSpace;
                        mTouchLeft = mTouchRight - view.getWidth();

                    }
                    if (mTouchTop < -mOffSpace) {

                        mTouchTop = -mOffSpace;
                        mTouchBottom = mTouchTop + view.getHeight();

                    }
                    if (mTouchBottom > mScreenHeight + mOffSpace) {

                        mTouchBottom = mScreenHeight + mOffSpace;
                        mTouchTop = mTouchBottom - view.getHeight();

                    }
                    // Only left and top are applied, as margins in the RelativeLayout parent; the
                    // right and bottom values serve only to clamp.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.leftMargin = mTouchLeft;
                    layoutParams.topMargin = mTouchTop;
                    view.setLayoutParams(layoutParams);
                    view.requestLayout();
                    // Stores the current position so the next move adds only the new offset.
                    mLastX = (int) event.getRawX();
                    mLastY = (int) event.getRawY();
                    break;
            }
            // Returning true consumes every event so this listener keeps receiving the MOVE and UP
            // events of the gesture.
            playbackFullScreenToolbar.requestLayout();
            return true;
        }
    }

}
