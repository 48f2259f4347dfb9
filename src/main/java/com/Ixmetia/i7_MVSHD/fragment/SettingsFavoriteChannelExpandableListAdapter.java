package com.Ixmetia.i7_MVSHD.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;

import java.util.ArrayList;

/**
 * Groups are the devices of the given list and children all their channels, each with a CheckBox
 * showing its favourite flag. Group i is device i, since SettingsFavoriteFragment's child click
 * indexes the device list by position. The rows are not bound to the channels: those links belong
 * to the live channel list.
 */
public class SettingsFavoriteChannelExpandableListAdapter extends BaseExpandableListAdapter {
	private ArrayList<DeviceInfo> mDeviceList;
	private LayoutInflater mLayoutInflater;

	public SettingsFavoriteChannelExpandableListAdapter(MainActivity mainActivity, ArrayList<DeviceInfo> deviceList) {
		mDeviceList = deviceList;
		mLayoutInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mDeviceList.get(groupPosition).getChannelList().get(childPosition);
	}

	/**
	 * Child and group IDs are just positions, which is why hasStableIds returns false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.settings_favorite_channel_child_item, null);
		}

		ChannelInfo channel = mDeviceList.get(groupPosition).getChannelList().get(childPosition);
		TextView channelTextView = (TextView) convertView.findViewById(R.id.settings_favorite_channel_textview);
		channelTextView.setText(channel.getChannelName());
		// Set on every bind, as recycled rows carry another channel's state
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.settings_favorite_channel_checkbox);
		checkBox.setChecked(channel.isFavorite());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mDeviceList.get(groupPosition).getChannelList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDeviceList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mDeviceList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.settings_favorite_channel_group_item, null);
		}

		DeviceInfo device = mDeviceList.get(groupPosition);
		TextView deviceTextView = (TextView) convertView.findViewById(R.id.settings_favorite_device_textview);
		deviceTextView.setText(device.getName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * True, or the fragment's child click, which toggles the favourite, never fires.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
