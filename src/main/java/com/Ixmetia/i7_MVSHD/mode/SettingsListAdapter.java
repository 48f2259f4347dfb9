/*
 * A SimpleAdapter subclass that does its own row binding. It passes null from/to arrays to the
 * superclass and overrides getView. getView reuses or inflates settings_list_item, takes the
 * SettingsListItemInfo stored under the "item" key of that row's map and hands it to bindView.
 * bindView sets the text, the image and a selected or transparent row background.
 */
package com.Ixmetia.i7_MVSHD.mode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.R;

import java.util.HashMap;
import java.util.List;

public class SettingsListAdapter extends SimpleAdapter {
	private List<HashMap<String, SettingsListItemInfo>> mData;
	private LayoutInflater mLayoutInflater;
	private int mLayoutResource;
	private Context mContext;

	public SettingsListAdapter(Context context,
			List<HashMap<String, SettingsListItemInfo>> data) {
		// The null from/to arrays are never used for binding, because getView below replaces
		// SimpleAdapter's own binding.
		super(context, data, R.layout.settings_list_item, null, null);

		this.mContext = context;
		this.mData = data;
		this.mLayoutResource = R.layout.settings_list_item;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused views keep the previous row's state, which is why bindView sets the text, the
		// image and the background on every call.
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(mLayoutResource, parent,
					false);
		}

		// Each row map must hold a SettingsListItemInfo under SETTINGS_LIST_ITEM_KEY; otherwise
		// model is null and bindView fails on it.
		SettingsListItemInfo model = mData.get(position).get(
				FinalInfo.SETTINGS_LIST_ITEM_KEY);

		bindView(convertView, model);
		return convertView;
	}

	private void bindView(View convertView, SettingsListItemInfo model) {
		TextView textView = (TextView) convertView
				.findViewById(R.id.id_item_text);
		String strText = mContext.getResources().getString(model.getItemTextId());

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.id_item_image);
		imageView.setBackgroundResource(model.getImageResource());

		// Both branches set a background, so a reused row that was selected does not stay
		// highlighted.
		if (model.isSelected()) {
			convertView.setBackgroundResource(R.drawable.list_btn_sel);
		} else {
			convertView.setBackgroundResource(R.drawable.transparent);
		}
		convertView.invalidate();
		textView.setText(strText);
	}
}
