/*
 * Wraps an AudioRecord in one worker thread whose life runs from startRecord to stopRecord.
 * startRecord first calls stopRecord, so calling it again restarts with a fresh codec and
 * recorder. The caller and the thread share mIsRecording and the callback; stopRecord clears the
 * flag and waits for the thread before stopping and releasing the recorder.
 */
package com.Ixmetia.i7_MVSHD.voiceTalk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records the microphone for two-way talk: a thread reads fixed 40 ms frames, encodes them with
 * the talk's codec and hands each encoded frame to the callback.
 */
public class AudioRecoder {

	private static final String TAG = "AudioRecoder";

	public interface AudioDataCallBack {
		void onAudioDataCallBack(byte[] data, int len);
	}

	private AudioDataCallBack mAudioDataCallBack = null;
	private AudioRecord mAudioRecord = null;
	private Thread mRecordThread = null;
	private volatile boolean mIsRecording = false;

	public void setAudioDataCallBack(AudioDataCallBack cb) {
		mAudioDataCallBack = cb;
	}

	public boolean startRecord(int audioType) {
		stopRecord();
		// A new codec for each start, as the ADPCM codecs carry per-stream state.
		final AudioCodec codec = new AudioCodec(audioType);
		// One 40 ms frame: 16000 / 25 = 640 samples for type 0, 8000 / 25 = 320 otherwise, both
		// even as encode needs.
		final short[] frame = new short[codec.getFrameSamples()];
		// Room for at least two frames, e.g. 320 samples * 2 bytes * 2 = 1280 bytes.
		int size = Math.max(AudioRecord.getMinBufferSize(codec.getSampleRate(),
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), frame.length * 2 * 2);
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, codec.getSampleRate(),
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e(TAG, "AudioRecord init failed, type: " + audioType);
			record.release();
			return false;
		}
		record.startRecording();
		mAudioRecord = record;
		mIsRecording = true;
		mRecordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int n = 0;
				while (mIsRecording) {
					// A read may fill only part of the frame; n keeps the fill point, so only
					// whole frames are encoded.
					int read = record.read(frame, n, frame.length - n);
					// A negative result ends the thread, though mIsRecording stays true until
					// stopRecord.
					if (read < 0) {
						Log.e(TAG, "AudioRecord read error: " + read);
						break;
					}
					n += read;
					if (n == frame.length) {
						n = 0;
						byte[] data = codec.encode(frame, frame.length);
						// Read once, so a callback cleared after the null check is not called.
						AudioDataCallBack cb = mAudioDataCallBack;
						if (cb != null) {
							cb.onAudioDataCallBack(data, data.length);
						}
					}
				}
			}
		}, TAG);
		mRecordThread.start();
		Log.i(TAG, "startRecord type: " + audioType + ", rate: " + codec.getSampleRate());
		return true;
	}

	public void stopRecord() {
		mIsRecording = false;
		if (mRecordThread != null) {
			try {
				mRecordThread.join();
			} catch (InterruptedException e) {
				Log.e(TAG, "stopRecord interrupted");
			}
			mRecordThread = null;
		}
		if (mAudioRecord != null) {
			mAudioRecord.stop();
			mAudioRecord.release();
			mAudioRecord = null;
		}
	}
}
