/*
 * Lists configured devices in settings and handles deleting them. Each row of the data holds a
 * SettingsDeviceListItemInfo under the key FinalInfo.SETTINGS_DEVICE_LIST_ITEM_KEY. getView binds
 * it into an icon, a name and a summary built from the registration mode, address, port and
 * channel count. Tapping a row's delete icon records that row's device in a shared field and shows
 * one confirmation dialog, built once in the constructor. Confirming removes the device, rebuilds
 * the channel index and asks the fragment to reload the list.
 */
package com.Ixmetia.i7_MVSHD.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceManager;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.manager.ChannelIndexControl;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;

import java.util.HashMap;
import java.util.List;

public class SettingsDeviceListAdapter extends SimpleAdapter {
	private Context mContext;
	private SettingsDeviceFragment mSettingsDeviceFragment;
	private MainActivity mMainActivity;
	/**
	 * Set by the most recent delete click and read when the dialog's OK button is pressed.
	 */
	private DeviceInfo mDeleteDevice;
	private DeviceManager mDeviceManager;
	private LayoutInflater mLayoutInflater;
	private int mLayoutResource;
	private List<HashMap<String, SettingsDeviceListItemInfo>> mData;
	private AlertDialog mAlertDialog;
	
	public SettingsDeviceListAdapter(MainActivity mainActivity, SettingsDeviceFragment settingsDeviceFragment, List<HashMap<String, SettingsDeviceListItemInfo>> data) {
		// The from/to mappings are null because getView is overridden and binds each row itself.
		super(mainActivity, data, R.layout.settings_device_list_item, null, null);
		mMainActivity = mainActivity;
		mSettingsDeviceFragment = settingsDeviceFragment;
		mDeviceManager = AppManager.getInstance().getDeviceManager();
		mData = data;
		mLayoutResource = R.layout.settings_device_list_item;
		mLayoutInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The dialog is built once and shown again for every delete click.
		createDeleteDialog();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled row views are reused, and a new row is inflated only when none is offered.
		if (convertView == null)
		{
			// Passing false keeps the inflated row from being attached to the parent, which the
			// list does itself.
			convertView = mLayoutInflater.inflate(mLayoutResource, parent, false);
		}
		
		SettingsDeviceListItemInfo deviceListItemInfo = mData.get(position).get(FinalInfo.SETTINGS_DEVICE_LIST_ITEM_KEY);
		bindView(convertView, deviceListItemInfo);
		
		return convertView;
	}

	private void bindView(View view, SettingsDeviceListItemInfo deviceListItemInfo) {
		
		TextView nameTextView = (TextView) view.findViewById(R.id.id_item_text);
		TextView deviceInfoTextView = (TextView)view.findViewById(R.id.device_info_text);
		
		String name = deviceListItemInfo.getItemName();
		ImageView image = (ImageView) view.findViewById(R.id.id_item_image);
		image.setBackgroundResource(deviceListItemInfo.getImageResource());
		view.invalidate();

		nameTextView.setText(name);
		
		StringBuilder deviceInfo = new StringBuilder();
		int regMode = deviceListItemInfo.getDevice().getRegMode();
		// The first switch picks the mode label. An unknown mode falls back to the easy-DDNS
		// label.
		switch(regMode){
			case FinalInfo.EASY_DDNS_MODE:
			{
				//easy ddns
				deviceInfo.append(mMainActivity.getResources().getString(R.string.easy_ddns));
				break;
			}
			case FinalInfo.IP_DOMAIN_MODE:
			{
				//ip
				deviceInfo.append(mMainActivity.getResources().getString(R.string.ip_domain));
				break;
			}
			case FinalInfo.IPSERVER_MODE:
			{
				//ddns
				deviceInfo.append(mMainActivity.getResources().getString(R.string.ddns));
				break;
			}
			default:
			{
				//easy ddns
				deviceInfo.append(mMainActivity.getResources().getString(R.string.easy_ddns));
				break;
			}
		}

		deviceInfo.append(mMainActivity.getResources().getString(R.string.denotation_colon));
		deviceInfo.append(" ");
		
		// The second switch appends the address part. Easy DDNS and IP server both show the DDNS
		// address, port and alias in brackets. IP/domain shows the plain address and port. An
		// unknown mode adds nothing, so the label and colon are followed directly by the comma.
		switch(regMode){
			case FinalInfo.EASY_DDNS_MODE :
			case FinalInfo.IPSERVER_MODE :
			{
				deviceInfo.append(deviceListItemInfo.getDevice().getDDNSAddress());
				deviceInfo.append(mMainActivity.getResources().getString(R.string.denotation_colon));
				deviceInfo.append(deviceListItemInfo.getDevice().getDDNSPort());
				deviceInfo.append("(");
				deviceInfo.append(deviceListItemInfo.getDevice().getAliaName());
				deviceInfo.append(")");
				break;
			}
			case FinalInfo.IP_DOMAIN_MODE :
			{
				deviceInfo.append(deviceListItemInfo.getDevice().getAddress());
				deviceInfo.append(mMainActivity.getResources().getString(R.string.denotation_colon));
				deviceInfo.append(deviceListItemInfo.getDevice().getPort());
				break;
			}
			default:
			{
				break;
			}
		}
		
		
		// For example, an IP/domain device with four channels reads: IP label, colon, space,
		// address, colon, port, comma, two spaces, channel-count label, colon, 4.
		deviceInfo.append(mMainActivity.getResources().getString(R.string.denotation_comma));;
		deviceInfo.append("  ");
		
		deviceInfo.append(mMainActivity.getResources().getString(R.string.device_channelcount));
		deviceInfo.append(mMainActivity.getResources().getString(R.string.denotation_colon));
		deviceInfo.append(deviceListItemInfo.getDevice().getChannelList().size());
		
		deviceInfoTextView.setText(deviceInfo.toString());

		ImageView deleteImageView = (ImageView) view.findViewById(R.id.device_listitem_delete_imageview);
		// A new listener is set on every bind because row views are recycled. It captures this
		// row's device, not the device the view showed before.
		deleteImageView.setOnClickListener(new ItemOnClickListener(deviceListItemInfo.getDevice()) {
			
			@Override
			public void onClick(View v) {
				mDeleteDevice = super.getDevice();
				mAlertDialog.show();
				
			}
		});
	}
	
	private void createDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
		builder.setTitle(R.string.hint);
		builder.setMessage(R.string.device_delete_message);
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Acts on the device chosen by the last delete click. The removal runs first, then
				// the channel index is rebuilt and notified, and finally the list is refreshed.
				mDeviceManager.removeDevice(mDeleteDevice.getID());
				//更新设备通道索引表
				ChannelIndexControl.createChannelIndexData();
				//update channel index
				AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
				mSettingsDeviceFragment.refreshListData();
			}
		});
		
		// Cancel does nothing beyond the dialog closing. The recorded device stays set until the
		// next delete click replaces it.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()  {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		mAlertDialog = builder.create();
	}
	
	/**
	 * Abstract because only the anonymous subclass in bindView supplies onClick. This class just
	 * carries the device into it.
	 */
	private abstract class ItemOnClickListener implements View.OnClickListener
	{
		private DeviceInfo mDevice;

		public ItemOnClickListener(DeviceInfo device)
		{
			mDevice = device;
		}
		
		public DeviceInfo getDevice()
		{
			return mDevice;
		}
	}
}
