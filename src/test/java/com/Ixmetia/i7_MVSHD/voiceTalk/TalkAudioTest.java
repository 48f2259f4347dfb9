/*
 * Runs each talk codec end to end under Robolectric. A shadowed AudioRecord source feeds a
 * continuous sine into AudioRecoder, and its data callback keeps the first 25 encoded frames.
 * AudioPlayer then decodes those frames into a shadowed AudioTrack, whose written bytes are
 * collected. The played samples must match the sine within a signal-to-noise floor set for each
 * codec.
 */
package com.Ixmetia.i7_MVSHD.voiceTalk;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class TalkAudioTest {

	private static final int FRAMES = 25;

	private static short sine(int t) {
		// Period of 20 samples and peak 8000, so t=5 gives 8000 and t=10 gives about 0. The
		// decoded output is scored against this same function by sample index.
		return (short) (8000 * Math.sin(2 * Math.PI * t / 20));
	}

	/**
	 * For each audio type (0 G.722, 1 G.711 mu-law, 2 G.711 A-law, 3 G.726): a sine recorded by
	 * AudioRecoder is encoded, and AudioPlayer decodes it back to the sine.
	 */
	@Test
	public void sineRecordedAndPlayedBackInEachCodec() throws Exception {
		double[] minSnr = { 40, 35, 35, 40 };
		for (int type = 0; type < 4; type++) {
			// A one-element array lets the anonymous source advance the sample index. Each type
			// restarts the sine at 0.
			final int[] t = { 0 };
			ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInShortArray(short[] buf, int off, int n, boolean blocking) {
					for (int i = 0; i < n; i++) {
						buf[off + i] = sine(t[0]++);
					}
					return n;
				}
			});
			final List<byte[]> frames = new ArrayList<>();
			AudioRecoder recoder = new AudioRecoder();
			recoder.setAudioDataCallBack((data, len) -> {
				synchronized (frames) {
					if (frames.size() < FRAMES) {
						frames.add(Arrays.copyOf(data, len));
					}
				}
			});
			assertTrue(recoder.startRecord(type));
			for (int i = 0; i < 500 && size(frames) < FRAMES; i++) {
				Thread.sleep(10);
			}
			recoder.stopRecord();
			recoder.stopRecord();

			ByteArrayOutputStream played = new ByteArrayOutputStream();
			ShadowAudioTrack.OnAudioDataWrittenListener listener =
					(track, bytes, format) -> played.write(bytes, 0, bytes.length);
			ShadowAudioTrack.addAudioDataListener(listener);
			AudioPlayer player = new AudioPlayer();
			assertTrue(player.startPlay(type));
			for (byte[] f : frames) {
				assertTrue(player.inputData(f, f.length));
			}
			// Expected PCM samples: 640 per frame for G.722 and 320 for the others. So 25 frames
			// give 16000 or 8000 samples, two bytes each in the played buffer.
			int samples = FRAMES * (type == 0 ? 640 : 320);
			for (int i = 0; i < 500 && played.size() < samples * 2; i++) {
				Thread.sleep(10);
			}
			player.stopPlay();
			player.stopPlay();
			ShadowAudioTrack.removeAudioDataListener(listener);

			byte[] out = played.toByteArray();
			assertTrue("type " + type + " played " + out.length, out.length == samples * 2);
			// best SNR over the codec's delay, on the second half (after the ADPCM start)
			double best = -99;
			// Tries delays of 0 to 47 samples and keeps the best SNR in dB, so a codec's fixed
			// delay is not counted as error. Only the second half of the output is scored.
			for (int lag = 0; lag < 48; lag++) {
				double sig = 0, err = 0;
				for (int n = samples / 2; n < samples - lag; n++) {
					// Little-endian 16-bit sample at index n+lag. The low byte is masked so that
					// its sign does not spread into the high byte.
					int o = (short) ((out[2 * (n + lag)] & 0xFF) | out[2 * (n + lag) + 1] << 8);
					sig += sine(n) * sine(n);
					err += (o - sine(n)) * (double) (o - sine(n));
				}
				// Math.max(err, 1) keeps an exact match from dividing by zero.
				best = Math.max(best, 10 * Math.log10(sig / Math.max(err, 1)));
			}
			assertTrue("type " + type + " SNR " + best, best > minSnr[type]);
		}
	}

	private static int size(List<byte[]> l) {
		synchronized (l) {
			return l.size();
		}
	}
}
