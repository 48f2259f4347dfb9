/*
 * Keeps the app's device list and its database copy in step, and logs idle devices out. Adding
 * checks the 100-device limit, the name and the target before the database write, and only a
 * successful write adds the device to the list; removal drops the device, its bookmark items and
 * any bookmark left empty. A thread started by the constructor wakes every minute and, when no
 * device action was recorded in the last minute, logs out each device with no playing channel,
 * raising the logout flag while it does so.
 */
package com.Ixmetia.i7_MVSHD.device;

import android.util.Log;

import com.Ixmetia.i7_MVSHD.favorite.BookMarkInfo;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.playmanager.PlayBackActionThread;

import java.util.ArrayList;

/*
 * 设备管理类
 * */

public class DeviceManager {

	private static final String TAG = "DeviceManager";
	private static final int MAX_DEVICE_NUM = 100;

	/**
	 * One minute, used both as the sleep between sweeps and as the idle time that triggers logout.
	 */
	private static final long DEVICE_ACTION_SPACE = 1000*60;
	private long mLastDeviceActionTime = System.currentTimeMillis();
	private boolean mIsStopWatchDeviceThread = false;
	private boolean mIsLogoutDevice = false;

	public DeviceManager() {
		new LogoutDeviceDistributeThread().start();
	}

	/*
	 * 返回值: true:表示添加成功 false：表示添加失败
	 */
	public boolean addDevice(DeviceInfo deviceInfo) {
		if (null == deviceInfo) {
			return false;
		}

		if (AppManager.getInstance().getDeviceList().size() == MAX_DEVICE_NUM) {
			return false;
		}

		if (deviceNameExist(deviceInfo.getName())) {
			Log.i(TAG, "Device name exist");
			return false;
		}

		if (isDeviceExist(deviceInfo)) {
			Log.i(TAG, "Device exist");
			return false;
		}

		// The database write comes first; the list gets the device only when the write returns an
		// ID other than -1.
		long deviceID = AppManager.getInstance().getDbEngine().addDevice(deviceInfo);
		if (-1 != deviceID) {
			AppManager.getInstance().getDeviceList().add(deviceInfo);
			return true;
		}

		return false;
	}

	public boolean modifyDevice(DeviceInfo modifyDeviceInfo) {
		if (null == modifyDeviceInfo)
			return false;

		boolean isSuccess = AppManager.getInstance().getDbEngine().ModifyADevice(modifyDeviceInfo);
		Log.i(TAG, "modifyDevice: " + isSuccess);
		return isSuccess;
	}

	public void removeDevice(long deviceID) {
		AppManager.getInstance().getDbEngine().removeDevice(deviceID);
		ArrayList<DeviceInfo> deviceList = AppManager.getInstance().getDeviceList();
		for (DeviceInfo deviceInfo : deviceList) {
			if (deviceInfo.getID() == deviceID) {
				// The break ends the loop right after the removal, as iterating on after it would
				// throw ConcurrentModificationException.
				deviceList.remove(deviceInfo);
				break;
			}
		}

		AppManager.getInstance().getDbEngine().removeBookmarkItemsByDeviceID(deviceID);

		// 移除本地数据(书签)
		for (BookMarkInfo markInfo : AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector()) {
			markInfo.updateBookMarkByDeleteDevice(deviceID);
		}

		// A second pass splits the bookmarks, since removing from the vector while iterating it
		// would fail; bookmarks with no items left are dropped from group 0 and from the database.
		ArrayList<BookMarkInfo> tempSaveVector = new ArrayList<BookMarkInfo>();
		ArrayList<BookMarkInfo> tempRemoveVector = new ArrayList<BookMarkInfo>();
		for (BookMarkInfo markInfo : AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector()) {
			if (markInfo.getBookMarkItemVector().size() > 0) {
				tempSaveVector.add(markInfo);
			} else {
				tempRemoveVector.add(markInfo);
			}
		}

		if (tempRemoveVector.size() > 0) {
			// 修改书签组，以移除不符合规定的书签（例如书签没有了通道项）
			AppManager.getInstance().getBookMarkGroup().get(0).setBookMarkArrayList(tempSaveVector);

			for (BookMarkInfo book : tempRemoveVector) {
				AppManager.getInstance().getDbEngine().removeBookmark(book.getID());
			}
		}
	}

	public boolean isModifyDeviceNameExist(String newName, DeviceInfo theDeviceInModify) {
		for (DeviceInfo deviceInfo : AppManager.getInstance().getDeviceList()) {
			if (deviceInfo != theDeviceInModify && deviceInfo.getName().equals(newName)) {
				return true;
			}
		}

		return false;
	}

	public boolean deviceNameExist(String deviceName) {
		for (DeviceInfo deviceInfo : AppManager.getInstance().getDeviceList()) {
			if (deviceInfo.getName().equals(deviceName))
				return true;
		}

		return false;
	}

	/**
	 * Entries with the candidate's own ID are skipped, so a device being edited is not matched
	 * against its stored self.
	 */
	public boolean isDeviceExist(DeviceInfo deviceToCompare) {
		for (DeviceInfo deviceInfo : AppManager.getInstance().getDeviceList()) {
			if (deviceInfo.getID() == deviceToCompare.getID())
				continue;

			if (deviceToCompare.isSameDevice(deviceInfo))
				return true;
		}

		return false;
	}

	/**
	 * Null when no device has this ID or that device has no channel with this number.
	 */
	public static ChannelInfo getChannelByDeviceIDAndChannelID(long deviceID, int channelID) {
		for (DeviceInfo deviceInfo : AppManager.getInstance().getDeviceList()) {
			if (deviceInfo.getID() != deviceID)
				continue;

			for (ChannelInfo channelInfo : deviceInfo.getChannelList()) {
				if (channelInfo.getChannelNo() == channelID) {
					return channelInfo;
				}
			}
		}

		return null;
	}
	
	public void setLastDeviceActionTime(long time)
	{
		Log.i(TAG, "set last action time : " + time);
		mLastDeviceActionTime = time;
	}
	
	/**
	 * The flag is read only after each sleep, so the thread may run up to a minute longer.
	 */
	public void stopWatchDeviceThread()
	{
		mIsStopWatchDeviceThread = true;
	}

	public void setIsLogoutDevice(boolean isLogoutDevice) {
		mIsLogoutDevice = isLogoutDevice;
	}

	public boolean isLogoutDevice() {
		return mIsLogoutDevice;
	}

	private class LogoutDeviceDistributeThread extends Thread {
		public void run() {
			ArrayList<DeviceInfo> logoutDeviceList = new ArrayList<DeviceInfo>();
			while (!mIsStopWatchDeviceThread) {
				try {
					sleep(DEVICE_ACTION_SPACE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.i(TAG, PlayBackActionThread.TAG + "time space : " + (System.currentTimeMillis() - mLastDeviceActionTime));
				// With the last action at time t, a sweep at t+61s logs devices out, while one at
				// t+59s leaves them for the next sweep.
				if ((System.currentTimeMillis() - mLastDeviceActionTime) > DEVICE_ACTION_SPACE) {
					setIsLogoutDevice(true);
					logoutDeviceList.clear();
					// A copy, as the UI thread may add or remove devices meanwhile
					for (DeviceInfo deviceInfo : new ArrayList<DeviceInfo>(AppManager.getInstance().getDeviceList())) {
						// One playing channel is enough to keep the whole device logged in.
						boolean isNeedLogout = true;
						for (ChannelInfo channel : deviceInfo.getChannelList()) {
							if (channel.isChannelPlaying()) {
								isNeedLogout = false;
								break;
							}
						}
						if (isNeedLogout) {
							logoutDeviceList.add(deviceInfo);
						}
					}

					for (DeviceInfo device : logoutDeviceList) {
						// Only devices holding a session are logged out; logout checks the handle
						// again under its lock.
						if (device.getUserID() >= 0) {
							device.logout();
						}
					}
					setIsLogoutDevice(false);
				}
			}
		}
	}
}
