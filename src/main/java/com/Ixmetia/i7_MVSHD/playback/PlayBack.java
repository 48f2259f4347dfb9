/*
 * Plays recorded video from a device for one time range. startPlay opens a network playback by
 * time and attaches a data callback; that callback opens a local decoding player when the stream
 * header arrives and feeds it each later data block. stopPlay tears both down, with the quit flag
 * ending any data feed still retrying. Pause, resume, sound, snapshot, OSD time and progress act
 * on the local player port. mIsPlayBackActionFinish turns false at the start of startPlay and true
 * once startPlay fails or a header has been handled.
 */
package com.Ixmetia.i7_MVSHD.playback;

import android.util.Log;
import android.view.Surface;

import com.Ixmetia.i7_MVSHD.component.CustomSurfaceView;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.MediaPlayer.PlayM4.Player;

public class PlayBack {
    public static final int STAT_STOP = 0;
    public static final int STAT_PLAY = 1;
    public static final int STAT_PAUSE = 2;
    public static final int STAT_SLOW = 3;
    public static final int STAT_FAST = 4;
    /**
     * Source buffer size handed to openStream: 2097152 bytes, which is 2 MiB.
     */
    private static final int PLAYBUF_SIZE = 2097152;
    private static final String TAG = "PlayBack";
    private int mPlayHandle = -1;
    /**
     * -1 means no local player is open; volatile because the data callback opens, closes and reads
     * it alongside the public methods.
     */
    private volatile int mPlayPort = -1;

    private HCNetSDK mNetSDK = null;
    private Player mPlaySDK = null;
    private Surface mPlaySurface = null;
    /**
     * Set to PLAY only when openPlayer succeeds and to STOP by closePlayer; pause and resume move
     * it between PLAY and PAUSE.
     */
    private int mPlayStat = STAT_STOP;
    private CustomSurfaceView mSurfaceView = null;
    private boolean mIsSoundOpen = false;
    private Player.MPSystemTime mPlayBackSystemTime = new Player.MPSystemTime();
    /**
     * Reused by getOSDTime, so every call returns this same Calendar object with its fields
     * overwritten.
     */
    private Calendar mOSDTime = new GregorianCalendar();
    private volatile boolean mQuitFlag = false;
    private boolean mIsPlayBackActionFinish = false;
    private int mPlaybackPos = 0;
    private PlaybackCallBack mPlayDataCallBack = new PlaybackCallBack() {
        @Override
        public void fPlayDataCallBack(int iPlayHandle, int iDataType,
                                      byte[] pDataBuffer, int iDataSize) {
            // data type 1 carries the stream header
            if (HCNetSDK.NET_DVR_SYSHEAD == iDataType) {
                // A new header replaces any player already open, so the stream is decoded with the
                // latest header.
                if (mPlayPort != -1) {
                    closePlayer();
                }
                openPlayer(pDataBuffer, iDataSize);
                // Marked finished even when openPlayer fails.
                setPlayBackActionFinish(true);
            } else {
                if (mPlayPort != -1) {
                    int inData = 0;
                    // inputData is retried every 10 ms up to 2000 times, so one block can hold the
                    // callback for about 20 seconds while inputData keeps returning false; setting
                    // mQuitFlag ends the wait early and the block is dropped.
                    for (int i = 0; i < 2000; i++) {
                        if (!mQuitFlag) {
                            inData = mPlaySDK.inputData(mPlayPort, pDataBuffer,
                                    iDataSize) ? 1 : 0;
                            if (inData == 0) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }

        }
    };


    /**
     * 回放
     * <p/>
     * iUserID 用户注册ID iChannel 通道号 startTime/stopTime 回放时间段 hPlayWnd 播放窗口
     */
    public boolean startPlay(int iUserID, int iChannel, Calendar startTime, Calendar stopTime, Surface hPlayWnd, CustomSurfaceView surfaceView) {
        setPlayBackActionFinish(false);
        // A handle still open means a playback is running, so a second start is refused; stopPlay
        // must run first.
        if (mPlayHandle != -1) {
            setPlayBackActionFinish(true);
            return false;
        }
        // Cleared so the data callback feeds data again after an earlier stopPlay.
        mQuitFlag = false;
        mSurfaceView = surfaceView;
        mNetSDK = AppManager.getInstance().getNetSDKInstance();
        mPlaySDK = AppManager.getInstance().getPlaySDKInstance();
        mPlaySurface = hPlayWnd;
        NET_DVR_TIME netSDKStartTime = CalendarToNetSDKTime(startTime);
        NET_DVR_TIME netSDKStopTime = CalendarToNetSDKTime(stopTime);
        mPlayHandle = mNetSDK.NET_DVR_PlayBackByTime(iUserID, iChannel, netSDKStartTime, netSDKStopTime);
        if (-1 == mPlayHandle) {
            setPlayBackActionFinish(true);
            return false;
        }
        // The callback is attached right after the handle is created and before the control call.
        // If that call fails, the playback is stopped and the handle reset to -1 so a later
        // startPlay is not refused.
        mNetSDK.NET_DVR_SetPlayDataCallBack(mPlayHandle, mPlayDataCallBack);
        if (!mNetSDK.NET_DVR_PlayBackControl_V40(mPlayHandle,
                1, null, 0, null)) {
            mNetSDK.NET_DVR_StopPlayBack(mPlayHandle);
            mPlayHandle = -1;
            setPlayBackActionFinish(true);
            return false;
        }
        mPlaybackPos = 0;
        return true;
    }

    /**
     * 停止回放
     */
    public void stopPlay() {

        // Sound is stopped first because stopSound only acts while the port is still open.
        stopSound();

        // Set before closing so a data callback still waiting to input a block gives up its
        // retries.
        mQuitFlag = true;
        if (mPlayHandle != -1) {
            mNetSDK.NET_DVR_StopPlayBack(mPlayHandle);
            mPlayHandle = -1;
        }
        if (mPlayPort != -1) {
            closePlayer();
        }
        mPlaybackPos = 0;
        mIsSoundOpen = false;
    }

    /**
     * 暂停
     */
    public boolean pause() {
        boolean bRet = true;

        // Fails with no open player or after it was stopped; pausing an already paused playback
        // succeeds without another call.
        if (-1 == mPlayPort || mPlayStat == STAT_STOP) {
            return false;
        }

        if (STAT_PAUSE == mPlayStat) {
            return true;
        }

        // The local player is paused before the network control call, and mPlayStat changes only
        // when that call succeeds.
        mPlaySDK.pause(mPlayPort, 1);
        bRet = mNetSDK.NET_DVR_PlayBackControl_V40(mPlayHandle,
                3, null, 0, null);

        Log.i(TAG, "pause bRet" + bRet);
        if (bRet) {
            mPlayStat = STAT_PAUSE;
        }
        return bRet;
    }

    /**
     * Resume playback
     */
    public boolean resume() {
        boolean bRet = true;
        if (-1 == mPlayPort || mPlayStat == STAT_STOP) {
            return false;
        }

        // Resuming anything but a paused playback makes no call and reports success.
        if (STAT_PAUSE != mPlayStat) {
            return true;
        }
        mPlaySDK.pause(mPlayPort, 0);

        bRet = mNetSDK.NET_DVR_PlayBackControl_V40(mPlayHandle,
                4, null, 0, null);
        Log.i(TAG, "resume bRet" + bRet);
        if (bRet) {
            mPlayStat = STAT_PLAY;
        }

        return bRet;
    }

    public int getPlayBackStatus() {
        return mPlayStat;
    }

    /**
     * 打开声音
     */
    public boolean openSound() {
        if (-1 == mPlayPort) {
            return false;
        }
        // mIsSoundOpen keeps playSound from being called twice for the same port.
        if (!mIsSoundOpen) {
            if (!mPlaySDK.playSound(mPlayPort)) {
                return false;
            }
            mIsSoundOpen = true;
        }
        return true;
    }

    /**
     * 关闭声音
     */
    public void stopSound() {
        if (-1 != mPlayPort) {
            if (mIsSoundOpen) {
                mPlaySDK.stopSound();
                mIsSoundOpen = false;
            }
        }

    }

    public boolean isSoundOpen() {
        return mIsSoundOpen;
    }

    /**
     * Does nothing and returns false if a port is already open. The new port, even -1, is passed
     * to the surface view before it is checked; an openStream or play failure closes what was
     * opened, frees the port and sets it back to -1.
     */
    private boolean openPlayer(byte[] header, int size) {
        if (mPlayPort == -1) {
            mPlayPort = mPlaySDK.getPort();
            Log.e(TAG, "openPlayer mPlayPort: " + mPlayPort);
            mSurfaceView.setPort(mPlayPort);
            if (-1 != mPlayPort) {
                if (!mPlaySDK.openStream(mPlayPort, header, size, PLAYBUF_SIZE)) {
                    mPlaySDK.freePort(mPlayPort);
                    mPlayPort = -1;
                } else {
                    mPlaySDK.setStreamOpenMode(mPlayPort, 1);

                    if (!mPlaySDK.play(mPlayPort, mPlaySurface)) {
                        mPlaySDK.closeStream(mPlayPort);
                        mPlaySDK.freePort(mPlayPort);
                        mPlayPort = -1;
                        return false;
                    } else {
                        mPlayStat = STAT_PLAY;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void closePlayer() {
        if (mPlayPort != -1) {
            mPlaySDK.closeStream(mPlayPort);
            mPlaySDK.freePort(mPlayPort);
            mPlayPort = -1;
        }
        // The status becomes STOP even when no port was open.
        mPlayStat = STAT_STOP;
    }


    /**
     * 将Calendar类型转换成NET_DVR_TIME类型
     *
     * @param SystemTime
     */
    private NET_DVR_TIME CalendarToNetSDKTime(Calendar SystemTime) {
        NET_DVR_TIME netSDKTime = new NET_DVR_TIME();

        netSDKTime.dwYear = SystemTime.get(Calendar.YEAR);
        netSDKTime.dwMonth = SystemTime.get(Calendar.MONTH) + 1;
        netSDKTime.dwDay = SystemTime.get(Calendar.DAY_OF_MONTH);
        netSDKTime.dwHour = SystemTime.get(Calendar.HOUR_OF_DAY);
        netSDKTime.dwMinute = SystemTime.get(Calendar.MINUTE);
        netSDKTime.dwSecond = SystemTime.get(Calendar.SECOND);

        return netSDKTime;
    }

    /**
     * True while a local player port is open, which includes the paused state.
     */
    public boolean isPlaying() {
        return mPlayPort != -1;
    }

    public int getPlayPort() {
        return mPlayPort;
    }

    public Calendar getOSDTime() {
        int packedOSDTime = mPlaySDK.getSpecialData(mPlayPort);
        if (packedOSDTime == -1) {
            return null;
        }
        // The packed value holds, from the low bits up, 6 bits of second, 6 of minute, 5 of hour,
        // 5 of day, 4 of month and the remaining bits as years after 2000. The month field starts
        // at 1, so 1 is taken off for Calendar: a month field of 3 becomes Calendar month 2. A -1
        // from the player gives null.
        int dwYear = (packedOSDTime >> 26) + 2000;
        int dwMonth = (packedOSDTime >> 22) & 15;
        int dwDay = (packedOSDTime >> 17) & 31;
        int dwHour = (packedOSDTime >> 12) & 31;
        int dwMinute = (packedOSDTime >> 6) & 63;
        int dwSecond = (packedOSDTime >> 0) & 63;
        mOSDTime.set(dwYear, dwMonth - 1, dwDay, dwHour, dwMinute, dwSecond);
        return mOSDTime;
    }

    public boolean capturePictrue(File jpegPath) {
        if (-1 != mPlayPort) {

            Player.MPInteger width = new Player.MPInteger();
            Player.MPInteger height = new Player.MPInteger();
            mPlaySDK.getPictureSize(mPlayPort, width, height);
            Player.MPInteger jpegSize = new Player.MPInteger();
            // Five bytes per pixel sizes the buffer; a 1920x1080 picture gives 10,368,000 bytes.
            // Returns false when no port is open, no JPEG is had or writing fails.
            int size = width.value * height.value * 5;
            byte[] jpegBuffer = new byte[size];
            if (!mPlaySDK.getJPEG(mPlayPort, jpegBuffer, size, jpegSize)) {
                return false;
            }

            try (FileOutputStream out = new FileOutputStream(jpegPath)) {
                // Writes the size the player reported when it fits the buffer, otherwise the whole
                // buffer.
                out.write(jpegBuffer, 0, (jpegSize.value > 0 && jpegSize.value <= size) ? jpegSize.value : size);
                out.flush();
                jpegBuffer = null;
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    public int getPlaybackPos() {
        // Progress comes from the network SDK until it reaches 100, which is held at 99; from then
        // on 100 is reported only once the player's source buffer is empty. Example: the SDK
        // reports 100, so 99 is stored; a later call finds 0 bytes remaining and moves to 100,
        // where it stays until startPlay or stopPlay resets it to 0.
        if (mPlaybackPos < 99) {
            int sdkPos = mNetSDK.NET_DVR_GetPlayBackPos(mPlayHandle);
            if (100 == sdkPos) {
                mPlaybackPos = 99;
            } else {
                mPlaybackPos = sdkPos;
            }
        } else if (99 == mPlaybackPos) {
            int leftBytes = mPlaySDK.getSourceBufferRemain(mPlayPort);
            Log.i(TAG, "leftBytes" + leftBytes);
            if (leftBytes == 0) {
                mPlaybackPos = 100;
            }
        }
        return mPlaybackPos;
    }

    public boolean isPlayBackActionFinish() {
        return mIsPlayBackActionFinish;
    }

    public void setPlayBackActionFinish(boolean isPlayBackActionFinish) {
        this.mIsPlayBackActionFinish = isPlayBackActionFinish;
    }

}
