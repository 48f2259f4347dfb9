/*
 * Connects the playback toolbar's image buttons under the video area to their actions. The
 * constructor looks up the views inside the toolbar container and attaches one click listener per
 * button. Stop, capture, pause and full-screen go through the WindowControl that is passed in
 * later. The fold button switches the activity's channel list and records the new state.
 * setWindowControl must be called before the user can tap stop, capture, pause or full-screen,
 * because those listeners use mWindowControl directly. setPauseStatus and upDateFoldFrameBG let
 * other code bring the icons in line with state changes made elsewhere.
 */
package com.Ixmetia.i7_MVSHD.manager;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;

public class PlayBackButtonsControl {
    private MainActivity mMainActivity;
    private RelativeLayout mPlayBackToolbarContainer;
    private ImageView mCaptureFrame;
    private ImageView mFoldFrame;
    private ImageView mFullScreenFrame;
    private ImageView mPauseFrame;
    private ImageView mStopAllFrame;
    private WindowControl mWindowControl;
    private Handler mHandler;

    public PlayBackButtonsControl(MainActivity mainActivity) {
        mMainActivity = mainActivity;
        findViews();
        // Bound to the activity's main looper, so any message sent through this handler is handled
        // on the UI thread.
        mHandler = new Handler(mMainActivity.getMainLooper()) {//UI线程中Handler

            @Override
            public void handleMessage(Message msg) {
            }
        };
    }

    private void findViews() {
        mPlayBackToolbarContainer = (RelativeLayout) mMainActivity.findViewById(R.id.playback_under_toolbar);
        mFoldFrame = (ImageView) mPlayBackToolbarContainer.findViewById(R.id.playback_fold_imageview);
        mFullScreenFrame = (ImageView) mPlayBackToolbarContainer.findViewById(R.id.playback_fullscreen_imageview);
        mCaptureFrame = (ImageView) mPlayBackToolbarContainer.findViewById(R.id.playback_camera_imageview);
        mPauseFrame = (ImageView) mPlayBackToolbarContainer.findViewById(R.id.playback_pause_imageview);
        mStopAllFrame = (ImageView) mPlayBackToolbarContainer.findViewById(R.id.playback_stop_imageview);
        // Listeners are attached only after every button field is filled, since each listener
        // refers to these fields.
        setViewListener();
    }

    public void setPauseStatus(boolean is) {
        mPauseFrame.setSelected(is);
    }

    /**
     * true shows the "fold" drawable (list open), false the "unfold" one; the same pair is used by
     * the fold button's own click handler.
     */
    public void upDateFoldFrameBG(boolean isChannelBarShow) {
        if (isChannelBarShow) {
            mFoldFrame.setBackgroundResource(R.drawable.liveview_fold_list_selector);
        } else {
            mFoldFrame.setBackgroundResource(R.drawable.liveview_unfold_list_selector);
        }
    }

    private void setViewListener() {
        mStopAllFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs mWindowControl to be set, as does every listener below except the fold
                // button.
                mWindowControl.closeAllPlayBack();
            }
        });

        mFoldFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the list first, then reads the flag back, so the saved fold status and
                // the icon both reflect the new state rather than the old one.
                mMainActivity.foldPlayBackChannelIndex(!mMainActivity.isPlayBackChannelIndexShow());
                mMainActivity.setPlayBackScreenFoldStatus(mMainActivity.isPlayBackChannelIndexShow());
                if (mMainActivity.isPlayBackChannelIndexShow()) {
                    mFoldFrame.setBackgroundResource(R.drawable.liveview_fold_list_selector);
                } else {
                    mFoldFrame.setBackgroundResource(R.drawable.liveview_unfold_list_selector);
                }
            }
        });

        mFullScreenFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Full screen is entered only when at least one window is playing; with zero
                // playing windows the tap is ignored.
                if (mWindowControl.getPlayingWindowCount() > 0) {
                    mMainActivity.clickScreenButton();
                }
            }
        });

        mCaptureFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A capture is requested only if a window is selected and it is in PLAYING state;
                // a null selection or any other state does nothing.
                WindowStruct windowStruct = mWindowControl.getSelectedWindow();
                if (windowStruct != null) {
                    if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                        mWindowControl.requestPlayBackShotPic();
                    }
                }
            }
        });

        mPauseFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same guard as capture: pause/resume toggles only for a selected window that is
                // PLAYING.
                WindowStruct windowStruct = mWindowControl.getSelectedWindow();
                if (windowStruct != null) {
                    if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                        mWindowControl.requestSwitchPlayBackPauseResume();
                    }
                }
            }
        });

    }

    public void setWindowControl(WindowControl windowControl) {
        mWindowControl = windowControl;
    }

}
