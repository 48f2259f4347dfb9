/*
 * Draws each row of the favorites top list itself, reading a SettingsFavoriteListItemInfo from
 * each map under FinalInfo.SETTINGS_FAVORITE_LIST_ITEM_KEY. It sets the icon as the image view's
 * background and the name as the row text. The data list is the fragment's own list, so changes
 * the fragment makes appear after it calls notifyDataSetChanged.
 */
package com.Ixmetia.i7_MVSHD.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;

import java.util.HashMap;
import java.util.List;

public class SettingsFavoriteListAdapter extends SimpleAdapter {
	
	private int mLayoutResource;
	private List<HashMap<String, SettingsFavoriteListItemInfo>> mData;
	private LayoutInflater mLayoutInflater;
	private MainActivity mMainActivity;
	private SettingsFavoriteFragment mFragment;

	public SettingsFavoriteListAdapter(MainActivity mainActivity, SettingsFavoriteFragment fragment, List<HashMap<String, SettingsFavoriteListItemInfo>> data) {
		// The from and to arrays are null because the overriding getView does all the binding, so
		// SimpleAdapter's own key-to-view binding is never used.
		super(mainActivity, data, R.layout.settings_favorite_list_item, null, null);
		this.mMainActivity = mainActivity;
		this.mFragment = fragment;
		this.mData = data;
		this.mLayoutResource = R.layout.settings_favorite_list_item;
		mLayoutInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row is rebound as it is; a new row is inflated only when the list has none to
		// offer.
		if(convertView == null)
		{	
			convertView = mLayoutInflater.inflate(mLayoutResource,
		    										parent, false);
		}
		// Every map in the list must hold an entry under this key, or bindView gets null and
		// fails.
		SettingsFavoriteListItemInfo itemInfo = mData.get(position).get(FinalInfo.SETTINGS_FAVORITE_LIST_ITEM_KEY);
		bindView(convertView, itemInfo);
		
		return convertView;
	}
	
	
	private void bindView(View view, SettingsFavoriteListItemInfo itemInfo){
		TextView textView = (TextView) view.findViewById(R.id.favorite_item_text);
		String text = itemInfo.getItemName();

		ImageView imageView = (ImageView) view.findViewById(R.id.favorite_item_image);
		// The drawable is set as the view's background, not as its image source.
		imageView.setBackgroundResource(itemInfo.getImageResourceID());
		view.invalidate();
		
		textView.setText(text);
	}

}
