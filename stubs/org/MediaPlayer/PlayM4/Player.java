/*
 * Stand-in for the vendor's decoder and renderer, which no registry serves: live view, play-back,
 * snapshots, the time bar and live sound. It decodes nothing; it reads the packets of the recorder
 * SDK stand-in (com.hikvision.netsdk.HCNetSDK), big-endian:
 *   header (data type 1): "RHDR", channel, width, height (16 bytes);
 *   data (data type 2):   "RDAT", channel, width, height, time (20 bytes), the time packed in local
 *   time as (year-2000)<<26 | month<<22 | day<<17 | hour<<12 | minute<<6 | second (month 1-12).
 * A playing port shows one queued packet per display tick; a snapshot is a plain picture of the
 * packet shown last: one solid colour with the channel and time written on it.
 */
package org.MediaPlayer.PlayM4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;

public class Player {
	private static final String TAG = "Player";
	private static final int PORTS = 32;
	private static final long TICK = 40;// ms between shown packets
	private static final int HEADER_SIZE = 16, PACKET_SIZE = 20;
	// error codes of getLastError
	private static final int NO_ERROR = 0, STATE_ERROR = 1, DATA_ERROR = 2, SURFACE_ERROR = 3, BUFFER_ERROR = 4;
	private static final int[] COLOURS = { 0xFF1F4E79, 0xFF2E6B3A, 0xFF7A3B2E, 0xFF5B3A7A, 0xFF6B5B1F };
	private static Player sInstance = null;

	private final Port[] mPorts = new Port[PORTS];
	private int mSoundPort = -1;
	private Thread mDisplay = null;

	public static class MPInteger {
		public int value;
	}

	public static class MPSystemTime {
	}

	private static class Port {
		boolean mIsOpen, mIsPlaying, mIsPaused;
		int mBufSize, mMode, mQueued, mError;
		ArrayDeque<byte[]> mQueue = new ArrayDeque<byte[]>();
		byte[] mHeader, mShown;
	}

	public static synchronized Player getInstance() {
		if (sInstance == null) {
			sInstance = new Player();
		}
		return sInstance;
	}

	/** An open port, or null after noting the error on the port (if it exists). */
	private Port open(int port) {
		Port p = port >= 0 && port < PORTS ? mPorts[port] : null;
		if (p != null && !p.mIsOpen) {
			p.mError = STATE_ERROR;
			return null;
		}
		return p;
	}

	private static boolean isPacket(byte[] buf, int size, String magic, int minSize) {
		return buf != null && size >= minSize && size <= buf.length && new String(buf, 0, 4).equals(magic);
	}

	public synchronized int getPort() {
		for (int i = 0; i < PORTS; i++) {
			if (mPorts[i] == null) {
				mPorts[i] = new Port();
				return i;
			}
		}
		return -1;
	}

	public synchronized boolean freePort(int port) {
		if (port < 0 || port >= PORTS || mPorts[port] == null) {
			return false;
		}
		closeStream(port);
		mPorts[port] = null;
		return true;
	}

	public synchronized int getLastError(int port) {
		return port >= 0 && port < PORTS && mPorts[port] != null ? mPorts[port].mError : STATE_ERROR;
	}

	public synchronized boolean openStream(int port, byte[] header, int headerLen, int bufSize) {
		Port p = port >= 0 && port < PORTS ? mPorts[port] : null;
		if (p == null || p.mIsOpen) {
			return false;
		}
		if (!isPacket(header, headerLen, "RHDR", HEADER_SIZE)) {
			p.mError = DATA_ERROR;
			return false;
		}
		p.mHeader = Arrays.copyOf(header, HEADER_SIZE);
		p.mBufSize = bufSize;
		p.mIsOpen = true;
		p.mError = NO_ERROR;
		return true;
	}

	/** 0 real time (a full buffer drops its oldest packet), 1 file (a full buffer refuses input). */
	public synchronized boolean setStreamOpenMode(int port, int mode) {
		Port p = open(port);
		if (p == null) {
			return false;
		}
		p.mMode = mode;
		return true;
	}

	public synchronized boolean play(int port, Surface surface) {
		Port p = open(port);
		if (p == null) {
			return false;
		}
		if (surface == null || !surface.isValid()) {
			p.mError = SURFACE_ERROR;
			return false;
		}
		p.mIsPlaying = true;
		if (mDisplay == null) {
			mDisplay = new Thread("PlayerDisplay") {
				@Override
				public void run() {
					while (true) {
						try {
							Thread.sleep(TICK);
						} catch (InterruptedException e) {
							return;
						}
						showNext();
					}
				}
			};
			mDisplay.setDaemon(true);
			mDisplay.start();
		}
		return true;
	}

	private synchronized void showNext() {
		for (Port p : mPorts) {
			if (p != null && p.mIsPlaying && !p.mIsPaused && !p.mQueue.isEmpty()) {
				p.mShown = p.mQueue.poll();
				p.mQueued -= p.mShown.length;
			}
		}
	}

	public synchronized boolean inputData(int port, byte[] buf, int size) {
		Port p = open(port);
		if (p == null) {
			return false;
		}
		if (!isPacket(buf, size, "RDAT", PACKET_SIZE)) {
			p.mError = DATA_ERROR;
			return false;
		}
		while (p.mQueued + size > p.mBufSize) {
			if (p.mMode == 1 || p.mQueue.isEmpty()) {
				p.mError = BUFFER_ERROR;
				return false;
			}
			p.mQueued -= p.mQueue.poll().length;
		}
		p.mQueue.add(Arrays.copyOf(buf, size));
		p.mQueued += size;
		return true;
	}

	public synchronized boolean closeStream(int port) {
		Port p = open(port);
		if (p == null) {
			return false;
		}
		p.mIsOpen = p.mIsPlaying = p.mIsPaused = false;
		p.mQueue.clear();
		p.mQueued = 0;
		p.mHeader = p.mShown = null;
		if (mSoundPort == port) {
			mSoundPort = -1;
		}
		return true;
	}

	/** Only one port has sound. */
	public synchronized boolean playSound(int port) {
		Port p = open(port);
		if (p == null || !p.mIsPlaying) {
			return false;
		}
		mSoundPort = port;
		return true;
	}

	public synchronized boolean stopSound() {
		mSoundPort = -1;
		return true;
	}

	public synchronized boolean pause(int port, int pause) {
		Port p = open(port);
		if (p == null) {
			return false;
		}
		p.mIsPaused = pause != 0;
		return true;
	}

	/** The packed time of the packet shown last, -1 if none. */
	public synchronized int getSpecialData(int port) {
		Port p = open(port);
		return p == null || p.mShown == null ? -1 : ByteBuffer.wrap(p.mShown).getInt(16);
	}

	/** Bytes still queued. */
	public synchronized int getSourceBufferRemain(int port) {
		Port p = open(port);
		return p == null ? 0 : p.mQueued;
	}

	public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
		Port p = open(port);
		if (p == null) {
			return false;
		}
		ByteBuffer packet = ByteBuffer.wrap(p.mShown != null ? p.mShown : p.mHeader);
		width.value = packet.getInt(8);
		height.value = packet.getInt(12);
		return true;
	}

	public synchronized boolean getJPEG(int port, byte[] buf, int bufSize, MPInteger jpegSize) {
		jpegSize.value = 0;
		Port p = open(port);
		if (p == null) {
			return false;
		}
		if (p.mShown == null) {
			p.mError = STATE_ERROR;
			return false;
		}
		ByteBuffer packet = ByteBuffer.wrap(p.mShown);
		int channel = packet.getInt(4), width = packet.getInt(8), height = packet.getInt(12), time = packet.getInt(16);
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(COLOURS[Math.abs(channel) % COLOURS.length]);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(height / 12f);
		canvas.drawText("Channel " + channel, height / 12f, height / 6f, paint);
		canvas.drawText(String.format("%04d-%02d-%02d %02d:%02d:%02d", (time >> 26) + 2000, (time >> 22) & 15,
				(time >> 17) & 31, (time >> 12) & 31, (time >> 6) & 63, time & 63), height / 12f, height / 3f, paint);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		picture.recycle();
		if (jpeg.size() > Math.min(bufSize, buf.length)) {
			p.mError = BUFFER_ERROR;
			return false;
		}
		System.arraycopy(jpeg.toByteArray(), 0, buf, 0, jpeg.size());
		jpegSize.value = jpeg.size();
		Log.i(TAG, "snapshot of port " + port + ": " + jpeg.size() + " bytes");
		return true;
	}
}
