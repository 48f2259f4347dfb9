/*
 * Stand-in for the recorder vendor's SDK, which no registry serves: login, channels, live view,
 * PTZ, stream quality, play-back search and play, and two-way talk. It opens no socket: it answers
 * in process as the one recorder described by recorder.properties (on the class path).
 *
 * Stream packets, shared with the Player stand-in (org.MediaPlayer.PlayM4.Player), big-endian:
 *   header (data type 1): "RHDR", channel, width, height (16 bytes);
 *   data (data type 2):   "RDAT", channel, width, height, time (20 bytes), the time packed in local
 *   time as (year-2000)<<26 | month<<22 | day<<17 | hour<<12 | minute<<6 | second (month 1-12).
 */
package com.hikvision.netsdk;

import android.util.Log;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HCNetSDK {
	private static final String TAG = "HCNetSDK";
	public static final int NET_DVR_SYSHEAD = 1;
	public static final int NET_DVR_GET_IPPARACFG_V40 = 1;
	public static final int NET_DVR_GET_COMPRESSCFG_V30 = 2;
	public static final int NET_DVR_SET_COMPRESSCFG_V30 = 3;
	private static final int STREAM_DATA = 2;
	private static final long STEP = 200;// ms between packets, and play-back time per packet
	private static final long HOUR = 3600 * 1000L;
	// error codes
	private static final int NO_ERROR = 0, PASSWORD_ERROR = 1, CHANNEL_ERROR = 4, CONNECT_ERROR = 7,
			PARAM_ERROR = 17, BUSY_ERROR = 29, NO_RECORDING = 29;// the app shows 29 as a failed search
	private static final int FILE_FOUND = 1000, NO_MORE_FILES = 1003;
	// resolution index codes of each stream: {code, width, height}
	private static final int[][] MAIN_RESOLUTIONS = { { 3, 704, 576 }, { 19, 1280, 720 }, { 27, 1920, 1080 } };
	private static final int[][] SUB_RESOLUTIONS = { { 2, 176, 144 }, { 6, 320, 240 }, { 1, 352, 288 }, { 3, 704, 576 } };
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int MAX_FRAME_RATE = 16, MAX_BITRATE = 23;// highest index codes

	private final Properties mConf = new Properties();
	private final ThreadLocal<Integer> mLastError = new ThreadLocal<Integer>();
	private int mNextID = 0;
	private final HashSet<Integer> mUsers = new HashSet<Integer>();
	private final HashMap<Integer, NET_DVR_COMPRESSIONCFG_V30> mCompress = new HashMap<Integer, NET_DVR_COMPRESSIONCFG_V30>();
	private final HashMap<Integer, Stream> mStreams = new HashMap<Integer, Stream>();
	private final HashMap<Integer, long[]> mFinds = new HashMap<Integer, long[]>();// {next, end}
	private final HashMap<Integer, Talk> mTalks = new HashMap<Integer, Talk>();
	private final HashMap<Integer, Integer> mPTZMoves = new HashMap<Integer, Integer>();// channel -> command

	public HCNetSDK() {
		try {
			InputStream in = HCNetSDK.class.getClassLoader().getResourceAsStream("recorder.properties");
			mConf.load(in);
			in.close();
		} catch (Exception e) {
			Log.e(TAG, "recorder.properties: " + e);
		}
	}

	private int conf(String key) {
		return Integer.parseInt(mConf.getProperty(key).trim());
	}

	/** Sets the calling thread's last error; true when it is NO_ERROR. */
	private boolean done(int error) {
		mLastError.set(error);
		return error == NO_ERROR;
	}

	public int NET_DVR_GetLastError() {
		Integer error = mLastError.get();
		return error == null ? NO_ERROR : error;
	}

	/**
	 * Sets up nothing and always succeeds here, whereas the vendor SDK must initialise its library
	 * before the other calls work.
	 */
	public boolean NET_DVR_Init() {
		return done(NO_ERROR);
	}

	public boolean NET_DVR_SetSimAbilityPath(String apkPath, String sdcardPath) {
		return done(NO_ERROR);
	}

	public boolean NET_DVR_SetSDKLocalConfig(NET_DVR_SDKLOCAL_CFG cfg) {
		return done(NO_ERROR);
	}

	/**
	 * The wait time is ignored here. The vendor SDK applies it as the connection timeout for later
	 * logins.
	 */
	public boolean NET_DVR_SetConnectTime(int waitTime) {
		return done(NO_ERROR);
	}

	public boolean NET_DVR_Cleanup() {
		ArrayList<Integer> users;
		synchronized (this) {
			users = new ArrayList<Integer>(mUsers);
		}
		for (Integer userID : users) {
			NET_DVR_Logout_V30(userID);
		}
		return done(NO_ERROR);
	}

	public synchronized int NET_DVR_Login_V30(String ip, int port, String user, String password,
			NET_DVR_DEVICEINFO_V30 info) {
		if (!mConf.getProperty("address").equals(ip) || conf("port") != port) {
			done(CONNECT_ERROR);
			return -1;
		}
		if (!mConf.getProperty("user").equals(user) || !mConf.getProperty("password").equals(password)) {
			done(PASSWORD_ERROR);
			return -1;
		}
		// Only the channel counts and the first analog channel are filled in. The vendor SDK also
		// fills the rest of the device info, such as the serial number.
		info.byChanNum = (byte) conf("analog.count");
		info.byStartChan = (byte) conf("analog.start");
		info.byIPChanNum = (byte) conf("ip.count");
		int userID = mNextID++;
		mUsers.add(userID);
		done(NO_ERROR);
		return userID;
	}

	/** Ends the user's live streams, play-backs and talk. */
	public boolean NET_DVR_Logout_V30(int userID) {
		ArrayList<Stream> streams = new ArrayList<Stream>();
		ArrayList<Integer> talks = new ArrayList<Integer>();
		synchronized (this) {
			if (!mUsers.remove(userID)) {
				return done(PARAM_ERROR);
			}
			for (Stream stream : mStreams.values()) {
				if (stream.mUserID == userID) {
					streams.add(stream);
				}
			}
			for (Map.Entry<Integer, Talk> talk : mTalks.entrySet()) {
				if (talk.getValue().mUserID == userID) {
					talks.add(talk.getKey());
				}
			}
		}
		for (Stream stream : streams) {
			stopStream(stream.mHandle);
		}
		for (Integer talk : talks) {
			NET_DVR_StopVoiceCom(talk);
		}
		return done(NO_ERROR);
	}

	private boolean isChannel(int channel) {
		int analog = channel - conf("analog.start");
		int ip = channel - conf("ip.start");
		return (analog >= 0 && analog < conf("analog.count")) || (ip >= 0 && ip < conf("ip.count"));
	}

	/** NO_ERROR for a logged-in user and one of the recorder's channels. */
	private int check(int userID, int channel) {
		if (!mUsers.contains(userID)) {
			return PARAM_ERROR;
		}
		return isChannel(channel) ? NO_ERROR : CHANNEL_ERROR;
	}

	public synchronized boolean NET_DVR_GetDVRConfig(int userID, int command, int channel, NET_DVR_IPPARACFG_V40 out) {
		if (!mUsers.contains(userID) || command != NET_DVR_GET_IPPARACFG_V40) {
			return done(PARAM_ERROR);
		}
		out.dwDChanNum = conf("ip.count");
		out.dwStartDChan = conf("ip.start");
		for (int k = 0; k < conf("analog.count"); k++) {
			out.byAnalogChanEnable[k] = 1;
		}
		for (int i = 0; i < out.dwDChanNum; i++) {
			out.struIPChanInfo[i].byEnable = 1;
		}
		return done(NO_ERROR);
	}

	/** The channel's kept compression config; the first time, the main and sub stream defaults. */
	private NET_DVR_COMPRESSIONCFG_V30 compress(int channel) {
		NET_DVR_COMPRESSIONCFG_V30 cfg = mCompress.get(channel);
		if (cfg == null) {
			cfg = new NET_DVR_COMPRESSIONCFG_V30();
			cfg.struNormHighRecordPara.byResolution = 19;
			cfg.struNormHighRecordPara.dwVideoBitrate = 21;
			cfg.struNetPara.byResolution = 1;
			cfg.struNetPara.dwVideoBitrate = 15;
			mCompress.put(channel, cfg);
		}
		return cfg;
	}

	private static void copy(NET_DVR_COMPRESSION_INFO_V30 from, NET_DVR_COMPRESSION_INFO_V30 to) {
		to.byResolution = from.byResolution;
		to.byBitrateType = from.byBitrateType;
		to.dwVideoFrameRate = from.dwVideoFrameRate;
		to.dwVideoBitrate = from.dwVideoBitrate;
	}

	public synchronized boolean NET_DVR_GetDVRConfig(int userID, int command, int channel, NET_DVR_COMPRESSIONCFG_V30 out) {
		int error = command == NET_DVR_GET_COMPRESSCFG_V30 ? check(userID, channel) : PARAM_ERROR;
		if (error == NO_ERROR) {
			copy(compress(channel).struNormHighRecordPara, out.struNormHighRecordPara);
			copy(compress(channel).struNetPara, out.struNetPara);
		}
		return done(error);
	}

	/** The stream's {code, width, height} for a resolution code, or null if it has no such one. */
	private static int[] resolution(int[][] resolutions, int code) {
		for (int[] resolution : resolutions) {
			if (resolution[0] == code) {
				return resolution;
			}
		}
		return null;
	}

	private static boolean isValid(int[][] resolutions, NET_DVR_COMPRESSION_INFO_V30 info) {
		return resolution(resolutions, info.byResolution) != null && info.dwVideoFrameRate >= 0
				&& info.dwVideoFrameRate <= MAX_FRAME_RATE && info.dwVideoBitrate >= 1 && info.dwVideoBitrate <= MAX_BITRATE;
	}

	public synchronized boolean NET_DVR_SetDVRConfig(int userID, int command, int channel, NET_DVR_COMPRESSIONCFG_V30 in) {
		int error = command == NET_DVR_SET_COMPRESSCFG_V30 ? check(userID, channel) : PARAM_ERROR;
		if (error == NO_ERROR && !(isValid(MAIN_RESOLUTIONS, in.struNormHighRecordPara) && isValid(SUB_RESOLUTIONS, in.struNetPara))) {
			error = PARAM_ERROR;
		}
		if (error == NO_ERROR) {
			copy(in.struNormHighRecordPara, compress(channel).struNormHighRecordPara);
			copy(in.struNetPara, compress(channel).struNetPara);
		}
		return done(error);
	}

	private static String range(int from, int to) {
		StringBuilder range = new StringBuilder().append(from);
		for (int i = from + 1; i <= to; i++) {
			range.append(',').append(i);
		}
		return range.toString();
	}

	private static void appendStream(StringBuilder xml, int[][] resolutions) {
		xml.append("<VideoEncodeType><Range>1</Range></VideoEncodeType><VideoCabac>1</VideoCabac>");
		for (int[] r : resolutions) {
			xml.append("<VideoResolutionEntry><Index>").append(r[0]).append("</Index><Name>").append(r[1])
					.append('x').append(r[2]).append("</Name><Resolution>").append(r[1]).append('*').append(r[2])
					.append("</Resolution><VideoFrameRate>").append(range(0, MAX_FRAME_RATE))
					.append("</VideoFrameRate><VideoBitrate><Min>1</Min><Max>").append(MAX_BITRATE)
					.append("</Max><Range>").append(range(1, MAX_BITRATE)).append("</Range></VideoBitrate></VideoResolutionEntry>");
		}
	}

	/** Ability type 8: the compression ability of the channels the request XML names. */
	public synchronized boolean NET_DVR_GetXMLAbility(int userID, int abilityType, byte[] in, int inLen, byte[] out,
			int outLen, INT_PTR retLen) {
		// Only ability type 8 is answered here. The vendor SDK serves other ability types as well.
		if (!mUsers.contains(userID) || abilityType != 8) {
			return done(PARAM_ERROR);
		}
		Matcher channels = Pattern.compile("<VideoChannelNumber>([0-9,]*)</VideoChannelNumber>")
				.matcher(new String(in, 0, inLen, UTF8));
		StringBuilder xml = new StringBuilder("<AudioVideoCompressInfo><VideoCompressInfo>");
		int count = 0;
		for (String channel : channels.find() ? channels.group(1).split(",") : new String[0]) {
			if (channel.length() > 0 && isChannel(Integer.parseInt(channel))) {
				xml.append("<ChannelEntry><ChannelNumber>").append(Integer.parseInt(channel)).append("</ChannelNumber><MainChannel>");
				appendStream(xml, MAIN_RESOLUTIONS);
				xml.append("</MainChannel><SubChannelList><SubChannelEntry>");
				appendStream(xml, SUB_RESOLUTIONS);
				xml.append("</SubChannelEntry></SubChannelList></ChannelEntry>");
				count++;
			}
		}
		byte[] reply = xml.append("</VideoCompressInfo></AudioVideoCompressInfo>").toString().getBytes(UTF8);
		if (count == 0) {
			return done(CHANNEL_ERROR);
		}
		if (reply.length >= outLen) {
			return done(PARAM_ERROR);
		}
		System.arraycopy(reply, 0, out, 0, reply.length);
		Arrays.fill(out, reply.length, outLen, (byte) 0);
		return done(NO_ERROR);
	}

	private static Calendar calendar(long millis) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(millis);
		return calendar;
	}

	private static long millis(NET_DVR_TIME time) {
		return new GregorianCalendar(time.dwYear, time.dwMonth - 1, time.dwDay, time.dwHour, time.dwMinute,
				time.dwSecond).getTimeInMillis();
	}

	private static void setTime(NET_DVR_TIME time, long millis) {
		Calendar c = calendar(millis);
		time.dwYear = c.get(Calendar.YEAR);
		time.dwMonth = c.get(Calendar.MONTH) + 1;
		time.dwDay = c.get(Calendar.DAY_OF_MONTH);
		time.dwHour = c.get(Calendar.HOUR_OF_DAY);
		time.dwMinute = c.get(Calendar.MINUTE);
		time.dwSecond = c.get(Calendar.SECOND);
	}

	/** The recorded part of [start, stop]: {from, to}; empty when to <= from. */
	private long[] recorded(NET_DVR_TIME start, NET_DVR_TIME stop) {
		long now = System.currentTimeMillis();
		return new long[] { Math.max(millis(start), now - conf("record.days") * 24 * HOUR), Math.min(millis(stop), now) };
	}

	public synchronized int NET_DVR_FindFile_V30(int userID, NET_DVR_FILECOND cond) {
		if (!done(check(userID, cond.lChannel))) {
			return -1;
		}
		mFinds.put(mNextID, recorded(cond.struStartTime, cond.struStopTime));
		return mNextID++;
	}

	/** The one-hour files overlapping the asked span, one a call, clipped to it. */
	public synchronized int NET_DVR_FindNextFile_V30(int findHandle, NET_DVR_FINDDATA_V30 out) {
		long[] find = mFinds.get(findHandle);
		if (find == null) {
			done(PARAM_ERROR);
			return -1;
		}
		done(NO_ERROR);
		if (find[0] >= find[1]) {
			return NO_MORE_FILES;
		}
		Calendar hourEnd = calendar(find[0]);
		hourEnd.set(Calendar.MINUTE, 0);
		hourEnd.set(Calendar.SECOND, 0);
		hourEnd.set(Calendar.MILLISECOND, 0);
		hourEnd.add(Calendar.HOUR_OF_DAY, 1);
		setTime(out.struStartTime, find[0]);
		find[0] = Math.min(hourEnd.getTimeInMillis(), find[1]);
		setTime(out.struStopTime, find[0]);
		out.byFileType = 0;
		return FILE_FOUND;
	}

	public synchronized boolean NET_DVR_FindClose_V30(int findHandle) {
		return done(mFinds.remove(findHandle) != null ? NO_ERROR : PARAM_ERROR);
	}

	/** A live stream (mEnd < 0, time is now) or a play-back (time runs from mTime to mEnd). */
	private class Stream extends Thread {
		final int mHandle, mUserID, mChannel, mWidth, mHeight;
		final RealPlayCallBack mRealCallBack;
		PlaybackCallBack mPlayCallBack;
		final long mStart, mEnd;
		volatile long mTime;
		volatile boolean mStop, mPause, mDone;

		Stream(int userID, int channel, int[] size, RealPlayCallBack callBack, long start, long end) {
			mHandle = mNextID++;
			mUserID = userID;
			mChannel = channel;
			mWidth = size[1];
			mHeight = size[2];
			mRealCallBack = callBack;
			mStart = mTime = start;
			mEnd = end;
			setDaemon(true);
		}

		private void send(int type, byte[] packet) {
			if (mRealCallBack != null) {
				mRealCallBack.fRealDataCallBack(mHandle, type, packet, packet.length);
			} else {
				mPlayCallBack.fPlayDataCallBack(mHandle, type, packet, packet.length);
			}
		}

		@Override
		public void run() {
			send(NET_DVR_SYSHEAD, ByteBuffer.allocate(16).put("RHDR".getBytes(UTF8)).putInt(mChannel).putInt(mWidth)
					.putInt(mHeight).array());
			while (!mStop) {
				if (!mPause) {
					if (mEnd >= 0 && mTime >= mEnd) {
						mDone = true;
						return;
					}
					send(STREAM_DATA, ByteBuffer.allocate(20).put("RDAT".getBytes(UTF8)).putInt(mChannel).putInt(mWidth)
							.putInt(mHeight).putInt(pack(mEnd < 0 ? System.currentTimeMillis() : mTime)).array());
					mTime += STEP;
				}
				synchronized (this) {
					try {
						if (!mStop) {
							wait(STEP);
						}
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	private static int pack(long millis) {
		Calendar c = calendar(millis);
		return (c.get(Calendar.YEAR) - 2000) << 26 | (c.get(Calendar.MONTH) + 1) << 22 | c.get(Calendar.DAY_OF_MONTH) << 17
				| c.get(Calendar.HOUR_OF_DAY) << 12 | c.get(Calendar.MINUTE) << 6 | c.get(Calendar.SECOND);
	}

	/** Ends a stream; no callback comes after it returns (unless called from the callback). */
	private boolean stopStream(int handle) {
		Stream stream;
		synchronized (this) {
			stream = mStreams.remove(handle);
		}
		if (stream == null) {
			return done(PARAM_ERROR);
		}
		synchronized (stream) {
			stream.mStop = true;
			stream.notifyAll();
		}
		if (stream != Thread.currentThread() && stream.isAlive()) {
			try {
				stream.join(1000);
			} catch (InterruptedException e) {
			}
		}
		return done(NO_ERROR);
	}

	public synchronized int NET_DVR_RealPlay_V30(int userID, NET_DVR_CLIENTINFO clientInfo, RealPlayCallBack callBack,
			boolean blocked) {
		if (!done(callBack == null ? PARAM_ERROR : check(userID, clientInfo.lChannel))) {
			return -1;
		}
		boolean isSub = (clientInfo.lLinkMode & 0x80000000) != 0;
		NET_DVR_COMPRESSIONCFG_V30 cfg = compress(clientInfo.lChannel);
		int[] size = isSub ? resolution(SUB_RESOLUTIONS, cfg.struNetPara.byResolution)
				: resolution(MAIN_RESOLUTIONS, cfg.struNormHighRecordPara.byResolution);
		Stream stream = new Stream(userID, clientInfo.lChannel, size, callBack, -1, -1);
		mStreams.put(stream.mHandle, stream);
		stream.start();
		return stream.mHandle;
	}

	public boolean NET_DVR_StopRealPlay(int realHandle) {
		return stopStream(realHandle);
	}

	/** Pan/tilt (21-28), auto (29), zoom, focus and iris (11-16) at speed 1-7; stop 1 ends the move. */
	public synchronized boolean NET_DVR_PTZControlWithSpeed(int realHandle, int command, int stop, int speed) {
		Stream stream = mStreams.get(realHandle);
		boolean isCommand = (command >= 11 && command <= 16) || (command >= 21 && command <= 29);
		if (stream == null || stream.mRealCallBack == null || !isCommand || stop < 0 || stop > 1 || speed < 1 || speed > 7) {
			return done(PARAM_ERROR);
		}
		// The move is only kept in mPTZMoves and logged here. The vendor SDK sends the command to
		// the device, which moves the camera.
		if (stop == 0) {
			mPTZMoves.put(stream.mChannel, command);
		} else {
			mPTZMoves.remove(stream.mChannel);
		}
		Log.i(TAG, "PTZ channel " + stream.mChannel + ": " + (stop == 0 ? "moving " + command + " at " + speed : "stopped"));
		return done(NO_ERROR);
	}

	public synchronized int NET_DVR_PlayBackByTime(int userID, int channel, NET_DVR_TIME start, NET_DVR_TIME stop) {
		long[] span = recorded(start, stop);
		int error = check(userID, channel);
		if (!done(error == NO_ERROR && span[0] >= span[1] ? NO_RECORDING : error)) {
			return -1;
		}
		Stream stream = new Stream(userID, channel, resolution(MAIN_RESOLUTIONS, compress(channel).struNormHighRecordPara.byResolution),
				null, span[0], span[1]);
		mStreams.put(stream.mHandle, stream);
		return stream.mHandle;
	}

	public synchronized boolean NET_DVR_SetPlayDataCallBack(int playHandle, PlaybackCallBack callBack) {
		Stream stream = mStreams.get(playHandle);
		if (stream == null || stream.mRealCallBack != null || callBack == null) {
			return done(PARAM_ERROR);
		}
		stream.mPlayCallBack = callBack;
		return done(NO_ERROR);
	}

	/** 1 starts (once, after SetPlayDataCallBack), 3 pauses, 4 resumes. */
	public synchronized boolean NET_DVR_PlayBackControl_V40(int playHandle, int command, byte[] in, int inLen, INT_PTR out) {
		Stream stream = mStreams.get(playHandle);
		if (stream == null || stream.mPlayCallBack == null) {
			return done(PARAM_ERROR);
		}
		if (command == 1 && stream.getState() == Thread.State.NEW) {
			stream.start();
		} else if (command == 3 || command == 4) {
			stream.mPause = command == 3;
		} else {
			return done(PARAM_ERROR);
		}
		return done(NO_ERROR);
	}

	public boolean NET_DVR_StopPlayBack(int playHandle) {
		return stopStream(playHandle);
	}

	/** The share of the span played, in percent; 200 when the handle no longer plays. */
	public synchronized int NET_DVR_GetPlayBackPos(int playHandle) {
		Stream stream = mStreams.get(playHandle);
		if (stream == null || stream.mRealCallBack != null) {
			done(PARAM_ERROR);
			return 200;
		}
		done(NO_ERROR);
		return stream.mDone ? 100 : (int) Math.min(99, (stream.mTime - stream.mStart) * 100 / (stream.mEnd - stream.mStart));
	}

	public synchronized boolean NET_DVR_GetCurrentAudioCompress(int userID, NET_DVR_COMPRESSION_AUDIO out) {
		if (!mUsers.contains(userID)) {
			return done(PARAM_ERROR);
		}
		out.byAudioEncType = (byte) conf("audio.type");
		return done(NO_ERROR);
	}

	/** A talk: what is sent comes back through the callback, on the talk's own thread. */
	private static class Talk {
		int mUserID;
		VoiceDataCallBack mCallBack;
		ExecutorService mThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "talk");
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/** One talk at a time, on the recorder's one talk channel (1). */
	public synchronized int NET_DVR_StartVoiceCom_MR_V30(int userID, int voiceChan, VoiceDataCallBack callBack) {
		int error = !mUsers.contains(userID) || callBack == null ? PARAM_ERROR : voiceChan != 1 ? CHANNEL_ERROR
				: !mTalks.isEmpty() ? BUSY_ERROR : NO_ERROR;
		if (!done(error)) {
			return -1;
		}
		Talk talk = new Talk();
		talk.mUserID = userID;
		talk.mCallBack = callBack;
		mTalks.put(mNextID, talk);
		return mNextID++;
	}

	public synchronized boolean NET_DVR_StopVoiceCom(int talkHandle) {
		Talk talk = mTalks.remove(talkHandle);
		if (talk == null) {
			return done(PARAM_ERROR);
		}
		talk.mThread.shutdown();
		return done(NO_ERROR);
	}

	public synchronized boolean NET_DVR_VoiceComSendData(int talkHandle, byte[] buf, int len) {
		final Talk talk = mTalks.get(talkHandle);
		if (talk == null || buf == null || len < 0 || len > buf.length) {
			return done(PARAM_ERROR);
		}
		final int handle = talkHandle;
		final byte[] heard = Arrays.copyOf(buf, len);
		// What the app sends is echoed back through the callback here. With the vendor SDK, the
		// callback carries audio from the device, not the app's own data.
		talk.mThread.execute(new Runnable() {
			@Override
			public void run() {
				talk.mCallBack.fVoiceDataCallBack(handle, heard, heard.length, 1);
			}
		});
		return done(NO_ERROR);
	}

	/** The resolve service, at the recorder's address, knows it by its alias or its serial. */
	public boolean NET_DVR_GetDVRIPByResolveSvr_EX(String serverIp, short serverPort, String devName, short devNameLen,
			String devSerial, short devSerialLen, NET_DVR_RESOLVE_DEVICEINFO out) {
		String address = mConf.getProperty("address");
		// Here serverPort is ignored and the resolve service is taken to be the recorder's own
		// address. The vendor SDK queries the resolve server at the given address and port.
		if (!address.equals(serverIp)) {
			return done(CONNECT_ERROR);
		}
		boolean isKnown = (devNameLen > 0 && mConf.getProperty("alias").equals(devName))
				|| (devSerialLen > 0 && mConf.getProperty("serial").equals(devSerial));
		if (!isKnown) {
			return done(PARAM_ERROR);
		}
		Arrays.fill(out.sGetIP, (byte) 0);
		byte[] ip = address.getBytes(UTF8);
		System.arraycopy(ip, 0, out.sGetIP, 0, Math.min(ip.length, out.sGetIP.length - 1));
		out.dwPort = conf("port");
		return done(NO_ERROR);
	}
}
