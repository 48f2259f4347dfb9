/*
 * Keeps two stacks of screen layout snapshots, one for live view and one for playback. The two
 * stacks are held in Vectors, with the newest entry at the end. Callers push a snapshot with add,
 * go back to the previous one with pop, or reset to the bottom entry with keep. Pop and keep never
 * remove the entry at index 0. Each OneScreenStatus records bar visibility, the window count and
 * the windows placed on that screen.
 */
package com.Ixmetia.i7_MVSHD.manager;

import com.Ixmetia.i7_MVSHD.mode.WindowStruct;

import java.util.Vector;

public class ScreenStatusControl {
    /**
     * Index 0 is the base screen; the last element is the current one.
     */
    private Vector<OneScreenStatus> mLiveViewScreenStatusVector = new Vector<OneScreenStatus>();
    private Vector<OneScreenStatus> mPlayBackScreenStatusVector = new Vector<OneScreenStatus>();
    private static final String TAG = "ScreenStatusControl";

    public void clearLiveViewScreenQueue() {
        mLiveViewScreenStatusVector.clear();
    }

    public void clearPlayBackScreenQueue() {
        mPlayBackScreenStatusVector.clear();
    }

    public OneScreenStatus getLiveViewTopScreenStatus() {
        // Returns the last element without removing it; on an empty stack get(-1) throws.
        return mLiveViewScreenStatusVector.get(mLiveViewScreenStatusVector.size() - 1);
    }

    /**
     * Removes the top and returns the new top, e.g. size 3 becomes 2 and index 1 is returned; with
     * one entry nothing is removed and that entry is returned, and an empty stack throws.
     */
    public OneScreenStatus popOneLiveViewScreenStatus() {
        OneScreenStatus oneScreenStatus;
        if (mLiveViewScreenStatusVector.size() > 1) {
            mLiveViewScreenStatusVector.remove(mLiveViewScreenStatusVector.size() - 1);
            oneScreenStatus = mLiveViewScreenStatusVector.get(mLiveViewScreenStatusVector.size() - 1);
        } else {
            oneScreenStatus = mLiveViewScreenStatusVector.get(0);
        }
        return oneScreenStatus;
    }

    public void addOneLiveViewScreenStatus(OneScreenStatus oneScreenStatus) {
        mLiveViewScreenStatusVector.add(oneScreenStatus);
    }

    /**
     * Drops everything above the base, e.g. [A, B, C] becomes [A] and A is returned; throws if the
     * stack is empty.
     */
    public OneScreenStatus keepOneLiveViewScreenStatus() {
        OneScreenStatus oneScreenStatus = mLiveViewScreenStatusVector.get(0);
        mLiveViewScreenStatusVector.clear();
        mLiveViewScreenStatusVector.add(oneScreenStatus);
        return oneScreenStatus;
    }

    /**
     * Returns the stack itself, so changes made by the caller change this stack.
     */
    public Vector<OneScreenStatus> getLiveScreenStatusVector() {
        return mLiveViewScreenStatusVector;
    }

    /**
     * Same pop rules as the live view stack: the base entry is never removed.
     */
    public OneScreenStatus popOnePlayBackScreenStatus() {
        OneScreenStatus oneScreenStatus;
        if (mPlayBackScreenStatusVector.size() > 1) {
            mPlayBackScreenStatusVector.remove(mPlayBackScreenStatusVector.size() - 1);

            oneScreenStatus = mPlayBackScreenStatusVector.get(mPlayBackScreenStatusVector.size() - 1);
        } else {
            oneScreenStatus = mPlayBackScreenStatusVector.get(0);
        }
        return oneScreenStatus;
    }

    public void addOnePlayBackScreenStatus(OneScreenStatus oneScreenStatus) {
        mPlayBackScreenStatusVector.add(oneScreenStatus);
    }

    /**
     * Resets the playback stack to its base entry, with the same rules as
     * keepOneLiveViewScreenStatus.
     */
    public OneScreenStatus keepOnePlayBackScreenStatus() {
        OneScreenStatus oneScreenStatus = mPlayBackScreenStatusVector.get(0);
        mPlayBackScreenStatusVector.clear();
        mPlayBackScreenStatusVector.add(oneScreenStatus);
        return oneScreenStatus;
    }

    public OneScreenStatus getPlayBackTopScreen() {
        return mPlayBackScreenStatusVector.get(mPlayBackScreenStatusVector.size() - 1);
    }

    public Vector<OneScreenStatus> getPlayBackScreenVector() {
        return mPlayBackScreenStatusVector;
    }

    /**
     * One screen snapshot; the flags default to false and the window count to 0 until set.
     */
    public static class OneScreenStatus {
        private int mWindowCount = 0;
        private boolean mIsShowTabBar;
        private boolean mIsShowChannelBar;
        private boolean mIsShowPTZ;
        private boolean mIsTipWindow;
        private boolean mIsNeedShowChannelIfHidePTZ;
        private Vector<OneScreenOneWindowStatusItem> mWindowStatusVector = new Vector<OneScreenOneWindowStatusItem>();

        public void setIsShowTabBar(boolean is) {
            mIsShowTabBar = is;
        }

        public boolean isShowTabBar() {
            return mIsShowTabBar;
        }

        public void setIsShowChannelBar(boolean is) {
            mIsShowChannelBar = is;
        }

        public boolean isShowChannelBar() {
            return mIsShowChannelBar;
        }

        public void setIsShowPTZ(boolean is) {
            mIsShowPTZ = is;
        }

        public boolean isShowPTZ() {
            return mIsShowPTZ;
        }

        public void setIsTipWindow(boolean is) {
            mIsTipWindow = is;
        }

        public boolean isTipWindow() {
            return mIsTipWindow;
        }

        public void setWindowCount(int windowCount) {
            mWindowCount = windowCount;
        }

        public int getWindowCount() {
            return mWindowCount;
        }

        /**
         * Stores the given vector itself, so later changes to it by the caller show up in this
         * snapshot.
         */
        public void setOneScreenWindowsStatus(Vector<OneScreenOneWindowStatusItem> vector) {
            mWindowStatusVector = vector;
        }

        public Vector<OneScreenOneWindowStatusItem> getOneScreenWindowsStatus() {
            return mWindowStatusVector;
        }

        public void setNeedShowChannelBarIfHidePTZ(boolean is) {
            mIsNeedShowChannelIfHidePTZ = is;
        }

        public boolean isNeedShowChannelIfHidePTZ() {
            return mIsNeedShowChannelIfHidePTZ;
        }


    }


    /**
     * Pairs a window with its serial number within the screen.
     */
    public static class OneScreenOneWindowStatusItem {
        WindowStruct mWindowStruct;
        int mWindowSerial;

        public OneScreenOneWindowStatusItem(WindowStruct windowStruct, int windowSerial) {
            mWindowStruct = windowStruct;
            mWindowSerial = windowSerial;
        }

        public int getSerial() {
            return mWindowSerial;
        }

        public WindowStruct getWindowStruct() {
            return mWindowStruct;
        }
    }
}
