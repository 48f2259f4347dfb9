/*
 * Runs a two-way voice talk session with a device through HCNetSDK. startVoiceTalk reads the
 * device's audio compression, maps it to a local codec number, starts the player, opens the SDK
 * voice channel with a callback that feeds received audio to the player, then starts the recorder,
 * whose callback sends captured audio back over that channel. stopVoiceTalk tears these down in
 * reverse order. mIsTalking guards against starting twice, mVoiceTalkHandle is -1 while no channel
 * is open, and failures leave a code readable through getVoiceTalkLastErrorCode.
 */
package com.Ixmetia.i7_MVSHD.manager;

import android.content.Context;
import android.util.Log;

import com.Ixmetia.i7_MVSHD.voiceTalk.AudioPlayer;
import com.Ixmetia.i7_MVSHD.voiceTalk.AudioRecoder;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_AUDIO;
import com.hikvision.netsdk.VoiceDataCallBack;

public class VoiceTalkManager {

	private static final String TAG = "VoiceTalkManager";
	/**
	 * Created on the first start and reused by later sessions, so every session hands the SDK the
	 * same callback object.
	 */
	private VoiceDataCallBack mVoiceDataCallBack = null;

	private AudioRecoder.AudioDataCallBack mAudioCallBack = null;
	/**
	 * Local codec number passed to both the player and the recorder so they agree: SDK encoder
	 * types 0, 1 and 2 pass through unchanged and type 6 becomes 3.
	 */
	private int mAudioType = 0;

	private AudioRecoder mAudioRecoder = null;
	private AudioPlayer mAudioPlayer = null;

	/**
	 * Set true only after every start step succeeds, so a failed start leaves it false and
	 * stopVoiceTalk then does nothing.
	 */
	private boolean mIsTalking = false;
	private HCNetSDK mNetSDK;
	private Context mContext;

	// 语音对讲的错误码
	private int mVoiceTalkLastErrorCode = -1;

	// 语音对讲句柄
	private int mVoiceTalkHandle = -1;

	public VoiceTalkManager(Context context) {
		mContext = context;

		mNetSDK = AppManager.getInstance().getNetSDKInstance();
	}

	/**
	 * Returns false and sets an error code when a session is already running, the SDK is missing,
	 * the encoder type is unsupported or the channel cannot be opened.
	 */
	public boolean startVoiceTalk(int userID, int voiceChan) {
		if (mIsTalking || mNetSDK == null) {
			setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_FAIL);
			return false;
		}

		// get audio codec type
		NET_DVR_COMPRESSION_AUDIO AudioCompression = new NET_DVR_COMPRESSION_AUDIO();
		// When the compression query fails the session still goes ahead, with codec 0.
		if (!mNetSDK.NET_DVR_GetCurrentAudioCompress(userID, AudioCompression)) {
			mAudioType = 0;
		} else {
			switch (AudioCompression.byAudioEncType) {
			case 0:
				mAudioType = 0;
				break;
			case 1:
				mAudioType = 1;
				break;
			case 2:
				mAudioType = 2;
				break;
			case 6:
				mAudioType = 3;
				break;
			default:
				// unsupported encoder type
				setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_AUDIO_ERROR);
				return false;
			}
		}

		Log.i(TAG, "Audio codec type: " + mAudioType);

		if (mAudioPlayer == null) {
			mAudioPlayer = new AudioPlayer();
		}

		// The player starts before the channel opens, so remote data arriving as soon as the
		// callback is registered has a running player.
		mAudioPlayer.startPlay(mAudioType);

		if (mVoiceDataCallBack == null) {
			mVoiceDataCallBack = new VoiceDataCallBack() {

				@Override
				public void fVoiceDataCallBack(int lVoiceComHandle,
						byte[] pDataBuffer, int iDataSize, int iAudioFlag) {
					processRemoteVoiceData(pDataBuffer, iDataSize);
				}
			};
		}

		// startVoiceCom has already stored the error code, so only the player needs undoing here.
		if (!startVoiceCom(userID, voiceChan, mVoiceDataCallBack)) {
			mAudioPlayer.stopPlay();
			return false;
		}

		if (mAudioCallBack == null) {
			mAudioCallBack = new AudioRecoder.AudioDataCallBack() {

				@Override
				public void onAudioDataCallBack(byte[] data, int len) {

					processLocalAudioData(data, len);
				}
			};
		}

		if (mAudioRecoder == null) {
			mAudioRecoder = new AudioRecoder();
		}

		// The recorder starts last because its callback sends through mVoiceTalkHandle, which is
		// valid only after startVoiceCom succeeds.
		mAudioRecoder.setAudioDataCallBack(mAudioCallBack);
		mAudioRecoder.startRecord(mAudioType);

		Log.d(TAG, "Start voice talk");

		mIsTalking = true;
		return true;
	}

	/**
	 * Stops capture first so no more data is sent, then closes the channel, then stops playback.
	 */
	public void stopVoiceTalk() {
		if (!mIsTalking) {
			return;
		}

		mAudioRecoder.stopRecord();
		stopVoiceCom();
		mAudioPlayer.stopPlay();

		mIsTalking = false;
	}

	public boolean isTalking() {
		return mIsTalking;
	}

	/**
	 * Reached through the SDK voice callback for each received buffer; data is dropped if no
	 * player exists.
	 */
	protected void processRemoteVoiceData(byte[] pDataBuffer, int iDataSize) {

		Log.d(TAG, "remote voice data, length: " + iDataSize);

		if (mAudioPlayer != null) {
			mAudioPlayer.inputData(pDataBuffer, iDataSize);
		}
	}

	/**
	 * Reached through the recorder callback; the send result is ignored, and failures are only
	 * logged inside voiceComSendData.
	 */
	protected void processLocalAudioData(byte[] pDataBuffer, int iDataSize) {

		Log.d(TAG, "local audio data, length: " + iDataSize);

		voiceComSendData(pDataBuffer, iDataSize);
	}

	/**
	 * Refuses to open a second channel while a handle is held (>= 0). On failure the handle stays
	 * -1 and the SDK's last error, or the occupied code, becomes the last error code.
	 */
	private boolean startVoiceCom(int userID, int voiceChan, VoiceDataCallBack CallBack) {
		boolean bRet = false;
		if (mNetSDK == null || (mVoiceTalkHandle >= 0)) {
			setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_FAIL);
			return false;
		} else {
			mVoiceTalkHandle = mNetSDK.NET_DVR_StartVoiceCom_MR_V30(userID,
					voiceChan, CallBack);
			if (-1 == mVoiceTalkHandle) {
				// SDK error 29 is reported with its own code
				if (mNetSDK.NET_DVR_GetLastError() == 29) {
					setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_OCCUPY);
				} else {
					setVoiceTalkLastErrorCode(mNetSDK.NET_DVR_GetLastError());
				}
				bRet = false;
			} else {
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Resetting the handle to -1 lets a later startVoiceCom open a new channel and makes
	 * voiceComSendData refuse data; it returns true whether or not a channel was open.
	 */
	private boolean stopVoiceCom() {
		if (mVoiceTalkHandle >= 0) {
			mNetSDK.NET_DVR_StopVoiceCom(mVoiceTalkHandle);
			mVoiceTalkHandle = -1;
		}
		return true;
	}

	/**
	 * Returns false, with a log line, when no channel is open or the SDK send fails.
	 */
	private boolean voiceComSendData(byte[] pSendBuf, int lBufSize) {
		boolean bRet = false;
		if (mNetSDK != null && -1 != mVoiceTalkHandle) {
			if (!mNetSDK.NET_DVR_VoiceComSendData(mVoiceTalkHandle, pSendBuf,
					lBufSize)) {
				int SDKError = mNetSDK.NET_DVR_GetLastError();
				Log.d(TAG, "NET_DVR_VoiceComSendData failed! SDK error: "
						+ SDKError);
				bRet = false;
			} else {
				bRet = true;
			}
		} else {
			Log.d(TAG, "startVoiceCom order error");
			bRet = false;
		}
		return bRet;
	}

	public void setVoiceTalkLastErrorCode(int errorCode) {
		mVoiceTalkLastErrorCode = errorCode;
	}

	public int getVoiceTalkLastErrorCode() {
		return mVoiceTalkLastErrorCode;
	}

}
