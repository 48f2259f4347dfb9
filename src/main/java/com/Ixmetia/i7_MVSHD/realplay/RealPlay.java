package com.Ixmetia.i7_MVSHD.realplay;

import android.net.NetworkInfo;
import android.util.Log;
import android.view.Surface;

import com.Ixmetia.i7_MVSHD.codeconfigure.CodeDictionary;
import com.Ixmetia.i7_MVSHD.codeconfigure.ResolutionInfo;
import com.Ixmetia.i7_MVSHD.component.CustomSurfaceView;
import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;
import com.hikvision.netsdk.RealPlayCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.MediaPlayer.PlayM4.Player;

/**
 * Real Play service
 */
public class RealPlay {

    private static String TAG = "RealPlay";
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes, passed to openStream as the player's buffer size.
     */
    private static final int PLAYBUF_SIZE = 2 * 1024 * 1024;
    /** net sdk handle */
    private static HCNetSDK mNetSDK = null;
    /** real play handle */
    private int mRealHandle = -1;
    /** player port */
    private int mPlayPort = -1;
    /** play sdk singleton object */
    private Player mPlaySDK = null;
    /** play video surface */
    private Surface mPlaySurface = null;
    /** video display view*/
    private CustomSurfaceView mSurfaceView = null;
    /** sound is open */
    private boolean mIsSoundOpen = false;
    /** start real play action finished */
    private boolean mIsRealPlayActionFinish = false;

    /**
     * Play real media
     * <p> Initialize services variable, open real preview stream and register the data callback.
     * @param userId user ID
     * @param channelNo channel
     * @param streamType stream type
     * @param surface play window (unused, the surface of surfaceView is used)
     * @param surfaceView the video display view which the realplay show.
     * @return start real play successed or  not.
     * */
    public boolean startPlay(int userId, int channelNo, int streamType,
                               Surface surface, CustomSurfaceView surfaceView) {
        boolean result = false;
        // The finish flag is cleared here and set again on every early return. On success it stays
        // false until the data callback receives the system header, so a true result does not mean
        // the player is open yet.
        setRealPlayActionFinish(false);
        // A valid handle means a preview is already running. No second stream is opened, false is
        // returned, and the flag is set so waiters are released.
        if(mRealHandle != -1){
            setRealPlayActionFinish(true);
            return result;
        }
        // The view is stored before the stream is opened because openPlayer, run from the data
        // callback, uses it.
        mSurfaceView = surfaceView;
        // get net and play sdk handle
        mNetSDK = AppManager.getInstance().getNetSDKInstance();
        mPlaySDK = AppManager.getInstance().getPlaySDKInstance();

        NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
        /** Channel number of devices*/
        ClientInfo.lChannel = channelNo;
        /** 0 - main stream, high bit set - child stream */
        ClientInfo.lLinkMode = streamType == FinalInfo.MAINSTREAM ? 0 : 0x80000000;
        ClientInfo.sMultiCastIP = null;

        /** start real play and register the data callback */
        mRealHandle = mNetSDK.NET_DVR_RealPlay_V30(userId, ClientInfo, mRealDataCallback,
                true);
        Log.i(TAG, "mRealHandle: " + mRealHandle);
        if (-1 == mRealHandle) {
            setRealPlayActionFinish(true);
            return result;
        }
        result = true;
        return result;
    }

    /**
     * code configure
     * <p> Perform code configure operation
     * @param channelInfo  channel device info
     * @param isQualityChange  keep the original configure parameters if they are in the limit range
     * @return the result of setting or not.
     * */
    public static boolean codeConfigFun(ChannelInfo channelInfo, boolean isQualityChange){
        DeviceInfo deviceInfo = AppManager.getInstance()
                .getDeviceInfoById(channelInfo.getDeviceID());
        // This static method assigns the shared static mNetSDK, and startConfigCompress depends on
        // that assignment having happened first.
        mNetSDK = AppManager.getInstance().getNetSDKInstance();
        /** equipment logged in*/
        int userID = deviceInfo.getUserID();
        // The same structure is filled by the read, compared against the dictionary, and passed to
        // startConfigCompress.
        NET_DVR_COMPRESSIONCFG_V30 config = channelInfo.getCompressCFG();
        /** get compression configure */
        boolean isGetCompressSuccess = mNetSDK.NET_DVR_GetDVRConfig(
                deviceInfo.getUserID(),
                HCNetSDK.NET_DVR_GET_COMPRESSCFG_V30,
                channelInfo.getChannelNo(),
                config);
        /** get compression config success */
        boolean isConfigSuccess = false;
        // On a failed read nothing on the channel changes and false is returned.
        if (!isGetCompressSuccess) {
            return isConfigSuccess;
        }
        /** current network conditions */
        boolean isSupportSubStream = channelInfo.getChannelCodeAbilityInfo()
                .isSupportSubStream();
        // A null Wi-Fi state counts as not connected, so the non-Wi-Fi bitrate cap in column 3
        // applies.
        boolean isWifiConnected = false;
        if (AppManager.getInstance().getWifiState() != null) {
            if (AppManager.getInstance().getWifiState() == NetworkInfo.State.CONNECTED) {
                isWifiConnected = true;
            } else {
                isWifiConnected = false;
            }
        }
        // Quality 0 keeps the main stream without calling the device, and 1 and 2 switch to the
        // sub stream. Any other value returns false and changes nothing on the channel.
        switch (channelInfo.getTryQualityType()) {
            case FinalInfo.QUALITY_TYPE_CLEAR:
                /** set clear quality - keep the default main stream is the best choice at this time */
                isConfigSuccess = true;
                // isConfigSuccess is always true here, so the main stream is selected
                // unconditionally.
                if(isConfigSuccess){
                    /** main stream */
                    channelInfo.setCodeType(FinalInfo.MAINSTREAM);
                    channelInfo.setQualityType(channelInfo.getTryQualityType());
                }
                break;
            case FinalInfo.QUALITY_TYPE_BALANCE:
                /** set doable quality */
                /** set child stream, and make sure that the channel support child stream */
                if (isSupportSubStream) {
                    /** temp configure */
                    int byResolution = channelInfo.getCompressCFG().struNetPara.byResolution;
                    /** keep the original  configure  parameters, or not*/
                    if (isQualityChange && CodeDictionary.isCIFto4CIF(byResolution)) {
                        /** Detect the original resolution ratio, whether in the scope of limit,
                         * if yes, then keep original configure data. */
                        for (int index = CodeDictionary.quality2SubStreamDictionary.length - 1; index >= 0; index--) {
                            /** Determine four quality enumeration the value of the child stream to select*/
                            if (channelInfo.getCompressCFG().struNetPara.byResolution == CodeDictionary.quality2SubStreamDictionary[index][0]) {
                                /** If is the same, then don't configure */
                                boolean isNeedConfigCompress = true;
                                /** Current code configuration and to configure the code value is inconsistent */
                                if (config.struNetPara.dwVideoFrameRate == CodeDictionary.quality2SubStreamDictionary[index][1]) {
                                    // Settings count as unchanged only when resolution, frame rate
                                    // and the bitrate for the current network match the row.
                                    // Column 2 is used on Wi-Fi and column 3 otherwise; any
                                    // mismatch writes this row to the device.
                                    if (isWifiConnected) {
                                        if (config.struNetPara.dwVideoBitrate == CodeDictionary.quality2SubStreamDictionary[index][2]) {
                                            isNeedConfigCompress = false;
                                        }
                                    } else {
                                        if (config.struNetPara.dwVideoBitrate == CodeDictionary.quality2SubStreamDictionary[index][3]) {
                                            isNeedConfigCompress = false;
                                        }
                                    }
                                }
                                if (!isNeedConfigCompress) {
                                    /** If is the same, don't configure the code */
                                    isConfigSuccess = true;
                                } else {
                                    /** different, configure the code of this resolution */
                                    int[] quality = channelInfo.getResolutionInfo(true,
                                            CodeDictionary.quality2SubStreamDictionary[index]);
                                    isConfigSuccess = startConfigCompress(userID,
                                            channelInfo.getChannelNo(),
                                            config,
                                            true,
                                            quality,
                                            isWifiConnected);
                                }
                                // Only the first row matching the current resolution is used. If
                                // no row matches, the result stays false and the sub stream is not
                                // selected.
                                break;
                            }
                        }
                    } else {
                        /** doesn't need to keep the original configure parameters  */
                        /** Because it is from a high to low order, so traverse the child stream obtains four resolutions */
                        for (int index = CodeDictionary.quality2SubStreamDictionary.length - 1; index >= 0; index--) {
                            /** the currently resolution  reported, whether included and the current traversal resolution ratio*/
                            boolean isAbilitySupport = false;
                            // A row is tried only if the sub stream ability list reports its
                            // resolution index.
                            for (ResolutionInfo resolutionInfo : channelInfo.getChannelCodeAbilityInfo()
                                    .getSubStreamInfo().getResolutionInfoList()) {
                                if (CodeDictionary.quality2SubStreamDictionary[index][0] == resolutionInfo.getIndex()) {
                                    isAbilitySupport = true;
                                    break;
                                }
                            }
                            if (!isAbilitySupport) {
                                /** The next step will continue to traversal */
                            } else {
                                /** Determine whether a different current resolution */
                                boolean isNeedConfigCompress = true;
                                /** Whether is the same, if it is, do not modify, the configuration is successful */
                                if (config.struNetPara.byResolution == CodeDictionary.quality2SubStreamDictionary[index][0]
                                        && config.struNetPara.dwVideoFrameRate == CodeDictionary.quality2SubStreamDictionary[index][1]) {
                                    if (isWifiConnected) {
                                        if (config.struNetPara.dwVideoBitrate == CodeDictionary.quality2SubStreamDictionary[index][2]) {
                                            isNeedConfigCompress = false;
                                        }
                                    } else {
                                        if (config.struNetPara.dwVideoBitrate == CodeDictionary.quality2SubStreamDictionary[index][3]) {
                                            isNeedConfigCompress = false;
                                        }
                                    }
                                }
                                if (!isNeedConfigCompress) {
                                    /** The current code is configured successful, do not configure */
                                    isConfigSuccess = true;
                                    // A row that already matches ends the search with success and
                                    // no device write.
                                    break;
                                } else {
                                    /** configure the current resolution code */
                                    int[] quality = channelInfo.getResolutionInfo(true,
                                            CodeDictionary.quality2SubStreamDictionary[index]);
                                    isConfigSuccess = startConfigCompress(userID,
                                            channelInfo.getChannelNo(),
                                            config,
                                            true,
                                            quality,
                                            isWifiConnected);
                                    // A failed write moves the search to the next supported row.
                                    // startConfigCompress edits config in place, so the next
                                    // attempt starts from the values the failed one left, not from
                                    // what the device reported.
                                    if (isConfigSuccess) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Code type and quality type change only on success, so a failed attempt
                    // leaves the channel on its previous stream.
                    if(isConfigSuccess){
                        /** child stream */
                        channelInfo.setCodeType(FinalInfo.SUBSTREAM);
                        channelInfo.setQualityType(channelInfo.getTryQualityType());
                    }
                } else {
                    // Without sub stream support, quality 1 returns false.
                    Log.e(TAG, "error flow " + " balance");
                }
                break;
            case FinalInfo.QUALITY_TYPE_FLUENT:
                /** set flow quality */
                /** set child stream, and make sure that the channel support the child stream */
                if (isSupportSubStream) {
                    /** current configuration parameters */
                    int byResolution = channelInfo.getCompressCFG().struNetPara.byResolution;
                    /** Keep the original configure parameters */
                    if (isQualityChange && CodeDictionary.isQCIFtoCIF(byResolution)) {
                        /** Detect the original resolution ratio, whether in the scope of limit,
                         * If limit, then the original configure data keep unchanged. */
                        for (int index = 0; index < CodeDictionary.quality3SubStreamDictionary.length; index++) {
                            /** Determine four quality enumeration the value of the child stream to select*/
                            if (channelInfo.getCompressCFG().struNetPara.byResolution == CodeDictionary.quality3SubStreamDictionary[index][0]) {
                                /** if the same, no configure*/
                                boolean isNeedConfigCompress = true;
                                if (config.struNetPara.dwVideoFrameRate == CodeDictionary.quality3SubStreamDictionary[index][1]) {
                                    /** the current resolution configure success, don't configure*/
                                    if (isWifiConnected) {
                                        if (config.struNetPara.dwVideoBitrate == CodeDictionary.quality3SubStreamDictionary[index][2]) {
                                            isNeedConfigCompress= false;
                                        }
                                    } else {
                                        if (config.struNetPara.dwVideoBitrate == CodeDictionary.quality3SubStreamDictionary[index][3]) {
                                            isNeedConfigCompress = false;
                                        }
                                    }
                                }
                                if (!isNeedConfigCompress){
                                    isConfigSuccess = true;
                                }else {
                                    int[] quality = channelInfo.getResolutionInfo(true,
                                            CodeDictionary.quality3SubStreamDictionary[index]);
                                    isConfigSuccess = startConfigCompress(userID,
                                            channelInfo.getChannelNo(),
                                            config,
                                            true,
                                            quality,
                                            isWifiConnected);
                                }
                                // As in quality 1, only the first row matching the current
                                // resolution is used.
                                break;
                            }
                        }
                    } else {
                        /** traverse the child stream resolutions from low to high */
                        for (int index = 0; index <= CodeDictionary.quality3SubStreamDictionary.length - 1; index++) {
                            /**the current resolution reported, whether included and current traversal the resolution ratio */
                            boolean isAbilitySupport = false;
                            // This search runs from index 0 upward, the reverse of the quality-1
                            // search, so the first supported row in array order is tried first.
                            for (ResolutionInfo resolutionInfo : channelInfo.getChannelCodeAbilityInfo()
                                    .getSubStreamInfo().getResolutionInfoList()) {
                                if (resolutionInfo.getIndex() == CodeDictionary.quality3SubStreamDictionary[index][0]) {
                                    isAbilitySupport = true;
                                    break;
                                }
                            }
                            if (!isAbilitySupport) {
                                /** if not exist, then go on traverse */
                            } else {
                                /** Exist */
                                boolean isNeedConfigCompress = true;
                                /** whether is the same, if yes, don't modify it, the configure is successful */
                                if (config.struNetPara.byResolution == CodeDictionary.quality3SubStreamDictionary[index][0]
                                        && config.struNetPara.dwVideoFrameRate == CodeDictionary.quality3SubStreamDictionary[index][1]) {
                                    if (isWifiConnected) {
                                        if (config.struNetPara.dwVideoBitrate == CodeDictionary.quality3SubStreamDictionary[index][2]) {
                                            isNeedConfigCompress = false;
                                        }
                                    } else {
                                        if (config.struNetPara.dwVideoBitrate == CodeDictionary.quality3SubStreamDictionary[index][3]) {
                                            isNeedConfigCompress = false;
                                        }
                                    }
                                }
                                if (!isNeedConfigCompress){
                                    isConfigSuccess = true;
                                    break;
                                } else {
                                    int[] quality = channelInfo.getResolutionInfo(true,
                                            CodeDictionary.quality3SubStreamDictionary[index]);
                                    isConfigSuccess = startConfigCompress(userID,
                                            channelInfo.getChannelNo(),
                                            config,
                                            true,
                                            quality,
                                            isWifiConnected);
                                    // A failed write moves on to the next row, starting from the
                                    // values the failed attempt wrote into config.
                                    if (isConfigSuccess) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if(isConfigSuccess){
                        /** child stream */
                        channelInfo.setCodeType(FinalInfo.SUBSTREAM);
                        channelInfo.setQualityType(channelInfo.getTryQualityType());
                    }
                } else {
                    Log.e(TAG, "error flow " + " fluent");
                }
                break;
            default:
                break;
        }
        return isConfigSuccess;
    }

    /**
     * Start compress config
     * @param userID user ID
     * @param channelNo the channel No to configure
     * @param compressInfoCfg  configure compress information
     * @param isSub sub stream or not
     * @param quality video quality: resolution, frame, bit rate limit on Wifi, bit rate limit otherwise
     * @param isWifi if is Wifi
     */
    private static boolean startConfigCompress(int userID, int channelNo,
                                    NET_DVR_COMPRESSIONCFG_V30 compressInfoCfg,
                                    boolean isSub,
                                    int[] quality,
                                    boolean isWifi){
        boolean isSuccess;
        NET_DVR_COMPRESSION_INFO_V30 info;
        // The chosen structure is edited in place and the whole compressInfoCfg is sent, so the
        // stream that is not chosen goes back with the values read from the device.
        if(isSub){
            /** child stream */
            info = compressInfoCfg.struNetPara;
        }else{
            /** main stream */
            info = compressInfoCfg.struNormHighRecordPara;
        }
        /** set resolution */
        info.byResolution = (byte)quality[0];
        // Kept so the frame rate can be restored if the write fails.
        int oldFrame = info.dwVideoFrameRate;
        /** set frame */
        if(info.dwVideoFrameRate == 0){
            /** fixed frame, direct set the frame */
            info.dwVideoFrameRate = quality[1];
        }else{
            /** not fixed frame, whether need to rise */
            boolean isNeedUseNewFrame = true;
            // quality[1] is an index into frameDictionary. An index at or past its length is never
            // applied when the current rate is non-zero.
            if(quality[1] >= CodeDictionary.frameDictionary.length){
                /** don't rise */
                isNeedUseNewFrame = false;
            }else{
                /** rise */
                double currentFrameValue = CodeDictionary.frameDictionary[info.dwVideoFrameRate][1];
                // The requested frame index is applied only when the current entry's column-1
                // value is greater than the requested one. If the current entry holds 25 and the
                // requested one 15, 15 is applied; if the current holds 10, the rate is kept.
                double tryFrameValue = CodeDictionary.frameDictionary[quality[1]][1];
                if(currentFrameValue <= tryFrameValue){
                    /** don't rise */
                    isNeedUseNewFrame = false;
                }
            }
            /** try to configure frame */
            if(isNeedUseNewFrame){
                /** try to rise the frame */
                info.dwVideoFrameRate = quality[1];
            }
        }
        /** set bit rate */
        if(isWifi){
            /** current network is Wifi */
            /** if the bit rate of the current stream is higher than that configured, it is configured to tryBitRate */
            if(info.dwVideoBitrate > quality[2]){
                // The bitrate is only ever lowered to the cap. With a cap of 1024, a current 2048
                // becomes 1024, while 512 stays 512.
                info.dwVideoBitrate = quality[2];
            }
        }else{
            /** if the bit rate of the current stream is higher than that configured, it is configured to tryBitRate */
            if(info.dwVideoBitrate > quality[3]){
                // Same rule with the non-Wi-Fi cap.
                info.dwVideoBitrate = quality[3];
            }
        }
        /** configure code */
        isSuccess = mNetSDK.NET_DVR_SetDVRConfig(userID, HCNetSDK.NET_DVR_SET_COMPRESSCFG_V30, channelNo, compressInfoCfg);
        // The retry runs only when the first write failed and the frame rate went from a non-zero
        // value to 0. The old rate is then restored and the result of this second write is
        // returned; any other failure is returned as is.
        if(!isSuccess){
            /** try to configure code, the camera does not support fixed frame function is not supported */
            /** resolution ratio of fixed frame configure error, not set fixed frame */
            if(oldFrame != 0 && info.dwVideoFrameRate == 0){
                /** fixed frame setting failed, be set to the before fixed frame parameters */
                info.dwVideoFrameRate = oldFrame;
                /** re try to configure */
                isSuccess = mNetSDK.NET_DVR_SetDVRConfig(userID, HCNetSDK.NET_DVR_SET_COMPRESSCFG_V30, channelNo, compressInfoCfg);
            }
        }else{
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * stop play
     * */
    public void stopPlay() {
        // Sound is stopped while the port is still open, because stopSound does nothing once
        // mPlayPort is -1.
        if (mIsSoundOpen) {
            stopSound();
        }
        long startTime = System.currentTimeMillis();
        if (-1 != mRealHandle) {
            mNetSDK.NET_DVR_StopRealPlay(mRealHandle);
            // Resetting to -1 lets startPlay open a new preview and makes PTZControl refuse.
            mRealHandle = -1;
        }
        Log.i(TAG, "close net dvr : "
                + (System.currentTimeMillis() - startTime));
        // The network stream is stopped first, so the player is released last.
        if (-1 != mPlayPort) {
            closePlayer();
        }
        // Cleared regardless of whether stopSound succeeded.
        mIsSoundOpen = false;
    }

    /**
     * open sound
     * <p> send the open voice command to the corresponding player port, set mIsSoundOpen to the result
     * */
    public boolean openSound() {
        // Sound needs an open player port.
        if(-1 == mPlayPort){
            return false;
        }
        mIsSoundOpen= mPlaySDK.playSound(mPlayPort);
        return mIsSoundOpen;
    }

    /**
     * stop sound
     * <p> send the stop sound command to the player, stop successful, set the mIsSoundOpen false
     * */
    public void stopSound() {
        if (-1 != mPlayPort) {
            // stopSound takes no port, and the flag is cleared only when it reports success.
            boolean isCloseSuccess = mPlaySDK.stopSound();
            if (isCloseSuccess)
                mIsSoundOpen = false;
        }
    }

    /**
     * capture picture
     * @param file save the jpeg file
     * <p> Capture port information, save the specified path
     * */
    public boolean capturePictrue(File file){
        if(-1 != mPlayPort){
            /** Define the picture width */
            Player.MPInteger stWidth = new Player.MPInteger();
            /** define the picture height */
            Player.MPInteger stHeight = new Player.MPInteger();
            /** Access to images of resolution */
            mPlaySDK.getPictureSize(mPlayPort,stWidth,stHeight);
            Player.MPInteger stJpegSize = new Player.MPInteger();
            /** Allocating space for image data extraction */
            int bufsize = stWidth.value*stHeight.value*5;
            /** picture data buffer, the upper limit of the data can be the length of the 5 times a frame data*/
            byte[] jpegBuff = new byte[bufsize];
            /** Get the JPEG image data buffer */
            if(!mPlaySDK.getJPEG(mPlayPort,jpegBuff, bufsize, stJpegSize)){
                return false;
            }
            /** write only the JPEG data, fall back to the whole buffer if the size is unusable */
            int jpegSize = (stJpegSize.value > 0 && stJpegSize.value <= bufsize) ? stJpegSize.value : bufsize;
            try (FileOutputStream outStream = new FileOutputStream(file)) {
                outStream.write(jpegBuff,0,jpegSize);
                outStream.flush();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Start the recording function
     * @param recordFile the path of file saved
     * */
    public boolean startSave(String recordFile){
        return true;
    }

    /**
     * Stop recording function
     * */
    public void stopSave(){
    }

    /**
     * Real callback instance object
     * */
    private RealPlayCallBack mRealDataCallback = new RealPlayCallBack() {
        @Override
        public void fRealDataCallBack(int iRealHandle, int iDataType,
                                      byte[] pDataBuffer, int iDataSize) {
            switch (iDataType) {
                // Every system header closes any open player and opens a new one from that header.
                // The finish flag is set even when openPlayer fails, so callers waiting on it
                // don't stall.
                case HCNetSDK.NET_DVR_SYSHEAD:
                    // system header, you can get file header, media transmission data header, etc
                    if (mPlayPort != -1) {
                        /** if has been open, close player, and then reopen */
                        closePlayer();
                    }
                    /** open media player, and get player decodes the port number*/
                    openPlayer(pDataBuffer, iDataSize);
                     /** The first parsing after the head flow to notify user, start real play complete, can start the coding parameters resolution*/
                    setRealPlayActionFinish(true);
                    break;
                default:
                    /** video flow data */
                    if (mPlayPort != -1) {
                        // Stream data that arrives before a header, or after openPlayer failed, is
                        // dropped.
                        mPlaySDK.inputData(mPlayPort, pDataBuffer,
                                iDataSize); // put stream data to the player playing
                    }
                    break;
            }
        }
    };

    /**
     * open player
     * @param pDataBuffer data buffer
     * @param iDataSize data buffer size
     */
    private boolean openPlayer(byte[] pDataBuffer, int iDataSize) {
        boolean result = false;
        // Only one port is held at a time; the callback closes the old one before calling this.
        if(mPlayPort != -1){
            return result;
        }
        /** surface is invisible*/
        mSurfaceView.setIsPlaying(false);
        /** get an empty port from the player SDK */
        mPlayPort = mPlaySDK.getPort();
        // The view receives the port before the -1 check, so it is given -1 when no port was free.
        mSurfaceView.setPort(mPlayPort);
        /** no free port */
        if (-1 == mPlayPort) {
            return result;
        }
        /** Set the header data streams*/
        if (!mPlaySDK.openStream(mPlayPort, pDataBuffer, iDataSize,
                PLAYBUF_SIZE)) {
            /** open stream failed, release the port */
            Log.i(TAG, "openStream  play fail port:: " + mPlayPort
                    + " lastError: " + mPlaySDK.getLastError(mPlayPort));
            // The port is freed and reset to -1 so it is not held and isPlaying reports false.
            mPlaySDK.freePort(mPlayPort);
            mPlayPort = -1;
            return result;
        }

        /** Start the synergy to decode and play streaming data*/
        mPlaySurface = mSurfaceView.getHolder().getSurface();
        Log.i(TAG, "openPlayer before play port:" + mPlayPort + "mPlaySurface: " +mPlaySurface );
        if (!mPlaySDK.play(mPlayPort, mPlaySurface)) {
            Log.i(TAG, "openPlayer  play fail port:: " + mPlayPort
                    + " lastError: " + mPlaySDK.getLastError(mPlayPort));
            // Released in reverse order of opening: stream first, then port.
            mPlaySDK.closeStream(mPlayPort);
            mPlaySDK.freePort(mPlayPort);
            mPlayPort = -1;
            return result;
        }else {
            // The view is marked playing only after play succeeds.
            mSurfaceView.setIsPlaying(true);
        }
        result = true;
        return result;
    }

    /**
     * close player
     */
    private void closePlayer() {
        boolean isCloseStream = false;
        boolean isFreePort = false;
        if (-1 != mPlayPort) {
            // The stream is closed before the port is freed. The port is reset to -1 even if
            // either call fails; failures are only logged.
            isCloseStream = mPlaySDK.closeStream(mPlayPort);
            isFreePort = mPlaySDK.freePort(mPlayPort);
            if(!isCloseStream){
                Log.e(TAG, "isCloseStream: "  + isCloseStream );
            }
            if(!isFreePort){
                Log.e(TAG, "isFreePort: "  + isFreePort );
            }
            mPlayPort = -1;
        }
        // The view is marked not playing even when no port was open.
        mSurfaceView.setIsPlaying(false);
    }

    /** the service is playing */
    public boolean isPlaying() {
        // This means a player port is open, not that the network stream is running.
        if (mPlayPort == -1) {
            return false;
        }
        return true;
    }

    /** whether the sound is open */
    public boolean isSoundOpen() {
        return mIsSoundOpen;
    }

    /** return the player port */
    public int getPort(){return mPlayPort;};

    /**
     * PTZ control
     * @param iOperateID operate type
     * @param iStop  stop or not
     * @param iSpeed speed
     * <p> operate the PTZ adjust
     * */
    public boolean PTZControl(int iOperateID, int iStop, int iSpeed){
        // PTZ commands go through the preview handle, so they need a running preview.
        if (mRealHandle < 0){
            return false;
        }
        return mNetSDK.NET_DVR_PTZControlWithSpeed(mRealHandle, iOperateID, iStop, iSpeed);
    }

    /**
     * False from the start of startPlay until it fails or the first system header is handled.
     */
    public boolean isRealPlayActionFinish(){
        return this.mIsRealPlayActionFinish;
    }
    public void setRealPlayActionFinish(boolean actionFinish){
        this.mIsRealPlayActionFinish = actionFinish;
    }
}
