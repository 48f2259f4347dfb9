/*
 * Holds one device's connection settings and channel list, and logs it in through HCNetSDK. A
 * device is reached either directly by IP or domain and port, or through a DDNS or IP-server
 * resolve service keyed by its alias, and the registration mode decides which fields count. login
 * resolves the target into mIp, logs in, and when asked rebuilds mChannelList from the analog and
 * IP channels the device reports, keeping favorite flags by channel number. mUserID is the shared
 * session handle, -1 when logged out, and login and logout are synchronized on the instance.
 */
package com.Ixmetia.i7_MVSHD.device;

import android.util.Log;

import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.manager.InfoManager;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_IPPARACFG_V40;
import com.hikvision.netsdk.NET_DVR_RESOLVE_DEVICEINFO;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/*
 * 设备结构
 * */

public class DeviceInfo {
	private static final String TAG = "DeviceInfo";
	private long mID = 0;// 设备唯一id
	private String mName;// 设备名称
	private String mAliasName;// 设备别名
	private String mSerialNo;// 设备序列号
	private int mType;// 设备类型
	private int mRegMode = FinalInfo.EASY_DDNS_MODE;// 注册模式
	private String mAddress = null;// 设备IP地址或域名
	private int mPort = 8000;// 设备端口号
	private String mUserName = null;// 登录用户名
	private String mPassword = null;// 用户密码
	private int mChannelNum = 0;// 模拟通道数目
	private int mStartChan = 0;// 模拟通道起始号
	private int mIPChannelNum = 0;// IP通道数目
	private int mStartIPChan = 0;// IP起始通道
	private String mDDNSAddress = null;// DDNS地址
	private int mDDNSPort = 80;// DDNS端口号
	private String mIp = null;// 访问设备的ip
	/**
	 * Read by getUserID from other threads, such as the idle-logout thread, so volatile lets them
	 * see the latest value without taking the lock.
	 */
	private volatile int mUserID = -1; // 登录API返回的userID
	private HCNetSDK mNetSDK = null;
	private NET_DVR_DEVICEINFO_V30 mDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
	/**
	 * Analog channels come first, in order, followed by the enabled IP channels; login relies on
	 * this when it disables analog entries by index.
	 */
	private ArrayList<ChannelInfo> mChannelList = new ArrayList<ChannelInfo>(); // 拥有的通道列表
	private boolean mIsOnLine = false;

	public DeviceInfo() {

	};

	/**
	 * addressOfIP and port go to mAddress and mPort in IP/domain mode and to the DDNS pair in any
	 * other mode; the unused pair keeps its defaults (null, and port 8000 or 80).
	 */
	public DeviceInfo(String name, String aliasName, int regMode, String addressOfIP, int port, String userName,
			String password) {
		this.mName = name;
		this.mAliasName = aliasName;
		this.mRegMode = regMode;
		// 1：按IP注册，其余按DDNS注册
		if (FinalInfo.IP_DOMAIN_MODE == mRegMode) {
			this.mAddress = addressOfIP;
			this.mPort = port;
		} else {
			this.mDDNSAddress = addressOfIP;
			this.mDDNSPort = port;
		}
		this.mUserName = userName;
		this.mPassword = password;
	}

	/**
	 * True when moving from this device to deviceToCompare needs a new login: the mode, the target
	 * (address and port, or DDNS address, port and alias) or the credentials differ. equals is
	 * called on this side, so those fields must be non-null here. A mode other than the three
	 * handled yields false unless the two modes differ.
	 */
	public boolean isChnageNeedReLogin(DeviceInfo deviceToCompare) {
		if (this.getRegMode() != deviceToCompare.getRegMode()) {// 注册模式不相同，必然重新登陆
			return true;
		}

		if (this.getRegMode() == FinalInfo.IP_DOMAIN_MODE) {
			if (!this.getAddress().equals(deviceToCompare.getAddress())
					|| this.getPort() != deviceToCompare.getPort()) {
				return true;
			}
			if (!this.getPassword().equals(deviceToCompare.getPassword())
					|| !this.getUserName().equals(deviceToCompare.getUserName()))
				return true;

		} else if (this.getRegMode() == FinalInfo.IPSERVER_MODE
				|| this.getRegMode() == FinalInfo.EASY_DDNS_MODE) {
			if (!this.getDDNSAddress().equals(deviceToCompare.getDDNSAddress())
					|| this.getDDNSPort() != deviceToCompare.getDDNSPort()
					|| !this.getAliaName().equals(deviceToCompare.getAliaName())) {
				return true;
			} else {
				if (!this.getPassword().equals(deviceToCompare.getPassword())
						|| !this.getUserName().equals(deviceToCompare.getUserName()))
					return true;
			}
		}

		return false;
	}

	/**
	 * The same checks as isChnageNeedReLogin without the credentials, so only a change of mode or
	 * target counts as a different stored device.
	 */
	public boolean isNeedDeleteOldDevice(DeviceInfo deviceToCompare) {
		if (this.getRegMode() != deviceToCompare.getRegMode()) {
			return true;
		}

		if (this.getRegMode() == FinalInfo.IP_DOMAIN_MODE) {
			if (!this.getAddress().equals(deviceToCompare.getAddress())
					|| this.getPort() != deviceToCompare.getPort()) {
				return true;
			}
		} else if (this.getRegMode() == FinalInfo.IPSERVER_MODE
				|| this.getRegMode() == FinalInfo.EASY_DDNS_MODE) {
			if (!this.getDDNSAddress().equals(deviceToCompare.getDDNSAddress())
					|| this.getDDNSPort() != deviceToCompare.getDDNSPort()
					|| !this.getAliaName().equals(deviceToCompare.getAliaName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * In IP/domain mode address and port must match; in every other mode DDNS address, alias and
	 * DDNS port must match. Name, credentials and ID play no part.
	 */
	public boolean isSameDevice(Object o) {
		if (o == this)
			return true;

		if ((o instanceof DeviceInfo)) {
			DeviceInfo deviceToCompare = (DeviceInfo) o;
			if (deviceToCompare.getRegMode() == this.getRegMode()) {
				if (FinalInfo.IP_DOMAIN_MODE == this.getRegMode()) {
					if (this.getAddress().equals(deviceToCompare.getAddress())
							&& this.getPort() == deviceToCompare.getPort()) {
						return true;
					}
				} else {
					if (this.getDDNSAddress().equals(deviceToCompare.getDDNSAddress())
							&& this.getAliaName().equals(deviceToCompare.getAliaName())
							&& this.getDDNSPort() == deviceToCompare.getDDNSPort()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public long getID() {
		return mID;
	}

	/**
	 * Also stamps the new ID on every channel already in the list, so the channels stay linked to
	 * their device.
	 */
	public void setID(long deviceID) {
		mID = deviceID;
		for (ChannelInfo channel : mChannelList) {
			channel.setDeviceID(mID);
		}
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getAliaName() {
		return mAliasName;
	}

	public void setAliasName(String aliasName) {
		this.mAliasName = aliasName;
	}

	public String getSerialNo() {
		return mSerialNo;
	}

	public void setSerialNo(String serialNo) {
		this.mSerialNo = serialNo;
	}

	public int getType() {
		return mType;
	}

	public void setType(int deviceType) {
		this.mType = deviceType;
	}

	public int getRegMode() {
		return mRegMode;
	}

	public void setRegMode(int regMode) {
		this.mRegMode = regMode;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String ipAddress) {
		this.mAddress = ipAddress;
	}

	public int getPort() {
		return mPort;
	}

	public void setPort(int port) {
		this.mPort = port;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public int getChannelNum() {
		return mChannelNum;
	}

	public void setChannelNum(int channelNum) {
		this.mChannelNum = channelNum;
	}

	public int getStartChan() {
		return mStartChan;
	}

	public void setStartChan(int startChan) {
		this.mStartChan = startChan;
	}

	public int getIPChannelNum() {
		return mIPChannelNum;
	}

	public void setIPChannelNum(int iPChannelNum) {
		this.mIPChannelNum = iPChannelNum;
	}

	public int getStartIPChan() {
		return mStartIPChan;
	}

	public void setStartIPChan(int startIPChan) {
		this.mStartIPChan = startIPChan;
	}

	public String getDDNSAddress() {
		return mDDNSAddress;
	}

	public void setDDNSAddress(String dDNSAddress) {
		this.mDDNSAddress = dDNSAddress;
	}

	public int getDDNSPort() {
		return mDDNSPort;
	}

	public void setDDNSPort(int dDNSPort) {
		this.mDDNSPort = dDNSPort;
	}

	/**
	 * With a live session it returns success at once and no list update. Otherwise it resolves the
	 * target and logs in; the result's second flag is true only when the list was rebuilt. Every
	 * failure marks the device offline and carries an error code.
	 */
	public synchronized LoginDeviceUpdateStruct login(boolean isNeedReCreateChannelData) {
		if (this.mUserID != -1) {
			return new LoginDeviceUpdateStruct(true, false, -1);
		} else {
			mNetSDK = AppManager.getInstance().getNetSDKInstance();
			if (FinalInfo.IP_DOMAIN_MODE == mRegMode) {
				if (!getIpByAddress()) {
					setOnline(false);
					// Domain resolution is not an SDK call, so there is no SDK error to report and
					// the app's own code is used.
					return new LoginDeviceUpdateStruct(false, false, InfoManager.ERROR_DOMAIN_RESOLUTION_FAIL);
				}
			} else if (FinalInfo.EASY_DDNS_MODE == mRegMode || FinalInfo.IPSERVER_MODE == mRegMode) {
				if (!getIpByDDNS()) {
					setOnline(false);
					return new LoginDeviceUpdateStruct(false, false, mNetSDK.NET_DVR_GetLastError());
				}
			}

			// A fresh struct, so the channel counts read below come only from this login.
			mDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
			Log.i(TAG, "ip : " + mIp + "mUserName : " + mUserName);
			// In DDNS mode, mIp and mPort here are the values the resolve server returned. mUserID
			// is set only once the channel list is whole, so no caller sees it half-built.
			int userID = mNetSDK.NET_DVR_Login_V30(mIp, mPort, mUserName, mPassword, mDeviceInfoV30);
			if (-1 == userID) {
				setOnline(false);
				return new LoginDeviceUpdateStruct(false, false, mNetSDK.NET_DVR_GetLastError());
			} else {
				setOnline(true);
				if (isNeedReCreateChannelData) {
					// Favorite flags are saved by channel number before the list is cleared, then
					// set again on rebuilt channels with the same number.
					ArrayList<FavoriteInfo> tempList = new ArrayList<FavoriteInfo>();
					for (ChannelInfo channelinfo : mChannelList) {
						if (channelinfo.isFavorite()) {
							tempList.add(new FavoriteInfo(channelinfo.getChannelNo(),
									channelinfo.isFavorite()));
						}
					}

					if (mDeviceInfoV30.byChanNum == getChannelNum() && mDeviceInfoV30.byStartChan == getStartChan()) {
					}

					NET_DVR_IPPARACFG_V40 tempipParaCfg = new NET_DVR_IPPARACFG_V40();
					Log.i(TAG, "name " + getName() + " byChanNum : " + mDeviceInfoV30.byChanNum + "   IPChanNum : "
							+ tempipParaCfg.dwDChanNum);
					if (mNetSDK.NET_DVR_GetDVRConfig(userID, HCNetSDK.NET_DVR_GET_IPPARACFG_V40, 1, tempipParaCfg)) {
						if (getIPChannelNum() == 0 && getIPChannelNum() == tempipParaCfg.dwDChanNum) {
						}
						if (getIPChannelNum() == tempipParaCfg.dwDChanNum
								&& getStartIPChan() == tempipParaCfg.dwStartDChan) {
						}
					} else {
						if (getIPChannelNum() == 0) {
						}
					}

					// 更新通道表
					mChannelList.clear();
					setChannelNum(mDeviceInfoV30.byChanNum);
					setStartChan(mDeviceInfoV30.byStartChan);
					// Numbers run from byStartChan and names are 1-based two-digit indexes:
					// byChanNum 4 with byStartChan 1 gives channels 1 to 4 named 01 to 04, type 0,
					// all enabled.
					if (mDeviceInfoV30.byChanNum > 0) {
						for (int cc = 0; cc < mDeviceInfoV30.byChanNum; cc++) {
							String name = String.format("%02d", cc + 1);
							ChannelInfo channelInfo = new ChannelInfo(mID, name, 0,
									(cc + mDeviceInfoV30.byStartChan), true);
							for (FavoriteInfo info : tempList) {
								if (info.getChannenNo() == channelInfo.getChannelNo() && info.isFavorite()) {
									channelInfo.setIsFavorite(true);
								}
							}
							mChannelList.add(cc, channelInfo);
						}
					}

					// If the IP config cannot be fetched, the list keeps only its analog channels
					// and the stored IP counts stay as they were.
					if (mDeviceInfoV30.byIPChanNum > 0) {
						NET_DVR_IPPARACFG_V40 ipParaCfg = new NET_DVR_IPPARACFG_V40();
						if (mNetSDK.NET_DVR_GetDVRConfig(userID, HCNetSDK.NET_DVR_GET_IPPARACFG_V40, 1, ipParaCfg)) {
							setIPChannelNum(ipParaCfg.dwDChanNum);
							setStartIPChan(ipParaCfg.dwStartDChan);

							// 处理混合型设备通道列表
							// 首先将禁用的模拟通道过滤
							for (int k = 0; k < mDeviceInfoV30.byChanNum; k++) {
								// Index k is list entry k because the analog channels were just
								// added, in order, at the front.
								if (ipParaCfg.byAnalogChanEnable[k] == 0) {
									mChannelList.get(k).setEnable(false);
								}
							}

							// 再插入正常的IP通道
							for (int i = 0; i < ipParaCfg.dwDChanNum; i++) {
								// Disabled IP channels are left out, yet names keep the device
								// index: with dwStartDChan 33 and the second of three disabled,
								// the channels are 33 and 35, named 01 and 03, type 1.
								boolean isEnable = ipParaCfg.struIPChanInfo[i].byEnable != 0;
								if (isEnable) {
									String name = String.format("%02d", i + 1);
									int channelNo = i + ipParaCfg.dwStartDChan;
									ChannelInfo channelInfo = new ChannelInfo(mID, name,
											1, channelNo, isEnable);
									for (FavoriteInfo info : tempList) {
										if (info.getChannenNo() == channelInfo.getChannelNo() && info.isFavorite()) {
											channelInfo.setIsFavorite(true);
										}
									}
									mChannelList.add(channelInfo);
								}
							}
						}
					}

					mUserID = userID;
					return new LoginDeviceUpdateStruct(true, true, -1);
				}

				// Without a rebuild the existing list stays as it was, whatever the device now
				// reports.
				mUserID = userID;
				return new LoginDeviceUpdateStruct(true, false, -1);
			}
		}
	}

	/**
	 * Resets mUserID so the next login runs in full; nothing happens when not logged in. mNetSDK
	 * is set by the login that made the session, so it is present here.
	 */
	public synchronized void logout() {
		if (-1 != mUserID) {
			mNetSDK.NET_DVR_Logout_V30(mUserID);
			mUserID = -1;
		}
	}

	public int getUserID() {
		return mUserID;
	}

	/**
	 * The live list, which login clears and refills in place.
	 */
	public ArrayList<ChannelInfo> getChannelList() {
		return mChannelList;
	}

	/**
	 * The old list is emptied first, so anyone still holding it sees it empty, unless it is the
	 * given list. The given list is adopted as is.
	 */
	public void setChannelList(ArrayList<ChannelInfo> mChannelList) {
		if (this.mChannelList != mChannelList) {
			this.mChannelList.clear();
		}
		this.mChannelList = mChannelList;
	}

	/**
	 * False if mAddress is unset or cannot be resolved; the result is stored in mIp.
	 */
	private boolean getIpByAddress() {
		if (mAddress != null) {
			mIp = parseIpByAddress(mAddress);
			if (mIp != null)
				return true;
		}

		return false;
	}

	/**
	 * Resolves the DDNS server host first, then asks that server for the device's IP and port by
	 * alias. On success it overwrites mIp and mPort, so after a DDNS login mPort holds the
	 * resolved port.
	 */
	private boolean getIpByDDNS()
	{
		if (mDDNSAddress == null) {
			return false;
		}

		String tempIpString = parseIpByAddress(mDDNSAddress);
		if (tempIpString == null) {
			return false;
		} else {
			NET_DVR_RESOLVE_DEVICEINFO resolveDeviceInfo = new NET_DVR_RESOLVE_DEVICEINFO();
			// The alias is tried in the first name/length pair and, on failure, in the second pair
			// with the first left empty. The short casts keep the low 16 bits, so port 40000 is
			// passed as -25536.
			if (!mNetSDK.NET_DVR_GetDVRIPByResolveSvr_EX(tempIpString, (short) mDDNSPort, mAliasName,
					(short) (mAliasName.length()), null, (short) 0, resolveDeviceInfo)) {
				if (!mNetSDK.NET_DVR_GetDVRIPByResolveSvr_EX(tempIpString, (short) mDDNSPort, "", (short) 0,
						mAliasName, (short) (mAliasName.length()), resolveDeviceInfo)) {
					Log.i(TAG, "ERROR CODE : " + mNetSDK.NET_DVR_GetLastError());
					return false;// 解析DNS获取设备IP失败
				}
			}

			mIp = netSDKBytesToString(resolveDeviceInfo.sGetIP);
			mPort = resolveDeviceInfo.dwPort;
			return true;
		}
	}

	/**
	 * Literal IPs are parsed without a lookup; host names need DNS, which can block on the
	 * network. Null when the host cannot be resolved.
	 */
	private static String parseIpByAddress(String ipAddress) {
		String ipAddrs = null;
		try {
			ipAddrs = InetAddress.getByName(ipAddress).getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ipAddrs;
	}

	private String netSDKBytesToString(byte[] bytes) {
		String str = null;
		int i = 0;
		int textLength = bytes.length;
		for (; i < textLength; i++) {
			if (bytes[i] == 0) {
				textLength = i;
				break;
			}
		}
		try {
			str = new String(bytes, 0, textLength, "ASCII");
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}

	public void setOnline(boolean isOnline) {
		mIsOnLine = isOnline;
	}

	public boolean isOnLine() {
		return mIsOnLine;
	}
	
	/**
	 * A channel number not in the list also gives 0, the first position.
	 */
	public int getChannelIndexByChannelNo(int channelNo)
	{
		for(int i=0;i<mChannelList.size();i++)
		{
			if(mChannelList.get(i).getChannelNo() == channelNo)
				return i;
		}
		
		return 0;
	}

	/**
	 * A favorite flag keyed by channel number, carried across the list rebuild in login.
	 */
	private class FavoriteInfo {
		private int mChannelNo;
		private boolean mIsFavorite;

		public FavoriteInfo(int channelNo, boolean isFavorite) {
			mChannelNo = channelNo;
			mIsFavorite = isFavorite;
		}

		public int getChannenNo() {
			return mChannelNo;
		}

		public boolean isFavorite() {
			return mIsFavorite;
		}
	}
}
