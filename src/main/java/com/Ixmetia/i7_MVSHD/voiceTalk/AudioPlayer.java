package com.Ixmetia.i7_MVSHD.voiceTalk;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Plays the recorder's talk audio. inputData only queues the encoded frame; the player thread
 * decodes it with the talk's codec and writes it to an AudioTrack.
 */
public class AudioPlayer {

	private static final String TAG = "AudioPlayer";
	// frames kept while the player is behind (50 frames are 2 s); later ones are dropped
	private final LinkedBlockingQueue<byte[]> mQueue = new LinkedBlockingQueue<byte[]>(50);
	private AudioTrack mAudioTrack = null;
	private Thread mPlayThread = null;
	private volatile boolean mIsPlaying = false;

	public boolean startPlay(int audioType) {
		stopPlay();
		final AudioCodec codec = new AudioCodec(audioType);
		int size = Math.max(AudioTrack.getMinBufferSize(codec.getSampleRate(),
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
				codec.getFrameSamples() * 2 * 4);
		final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, codec.getSampleRate(),
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size,
				AudioTrack.MODE_STREAM);
		if (track.getState() != AudioTrack.STATE_INITIALIZED) {
			Log.e(TAG, "AudioTrack init failed, type: " + audioType);
			track.release();
			return false;
		}
		track.play();
		mAudioTrack = track;
		mIsPlaying = true;
		mPlayThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (mIsPlaying) {
						byte[] data = mQueue.poll(100, TimeUnit.MILLISECONDS);
						if (data != null) {
							byte[] pcm = codec.decode(data, data.length);
							track.write(pcm, 0, pcm.length);
						}
					}
				} catch (InterruptedException e) {
					Log.i(TAG, "player thread interrupted");
				}
			}
		}, TAG);
		mPlayThread.start();
		Log.i(TAG, "startPlay type: " + audioType + ", rate: " + codec.getSampleRate());
		return true;
	}

	public void stopPlay() {
		mIsPlaying = false;
		if (mPlayThread != null) {
			try {
				mPlayThread.join();
			} catch (InterruptedException e) {
				Log.e(TAG, "stopPlay interrupted");
			}
			mPlayThread = null;
		}
		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
		mQueue.clear();
	}

	/**
	 * Called on the SDK's callback thread: copies the frame into the queue and never blocks.
	 */
	public boolean inputData(byte[] data, int len) {
		if (!mIsPlaying || data == null || len <= 0) {
			return false;
		}
		return mQueue.offer(Arrays.copyOf(data, len));
	}
}
