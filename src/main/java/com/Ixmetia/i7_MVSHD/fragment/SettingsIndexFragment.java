/*
 * Shows the settings index list of four sections, with exactly one row marked as selected. A click
 * clears every other row's flag, marks the clicked row, redraws the list, reports the position to
 * the host activity through OnSelectedIndexListener, and hides the soft keyboard. onAttach reports
 * section 0 at once, which matches row 0 being preselected when the list is built. The host
 * activity must implement OnSelectedIndexListener.
 */
package com.Ixmetia.i7_MVSHD.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;
import com.Ixmetia.i7_MVSHD.mode.SettingsListAdapter;
import com.Ixmetia.i7_MVSHD.mode.SettingsListItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsIndexFragment extends Fragment{
	private final String TAG = "SettingsIndexFragment";
	
	private List<HashMap<String, SettingsListItemInfo>> mListData;
	private SettingsListAdapter mAdapter;
	private ListView mListView;
	private OnSelectedIndexListener mSelectedListener;
	
	/**
	 * Each entry is {string, drawable}, the reverse of the constructor's argument order, which is
	 * why the indices are swapped when building the items.
	 */
	private int [][] mItemResource = new int [][]{
		{R.string.configure_device_manager, R.drawable.set_equipment},
		{R.string.configure_favorite_manager, R.drawable.set_my_collection},
		{R.string.configure_local_manager, R.drawable.set_local},
		{R.string.help, R.drawable.set_help},
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_index_fragment, container, false);
		this.findView(view);
		return view;
	}
	
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement
		// OnSelectedIndexListener.
		mSelectedListener = (OnSelectedIndexListener) activity;
		// onAttach runs before onCreateView, so the host is told about section 0 before this list
		// exists.
		mSelectedListener.onSelected(0);
	}
	
	
	private void findView(View rootView){
		// The list is rebuilt each time the view is created, so the selection goes back to row 0.
		mListData = new ArrayList<HashMap<String,SettingsListItemInfo>>();
		for(int i=0; i<mItemResource.length; i++){
			SettingsListItemInfo itemInfo = 
					new SettingsListItemInfo(mItemResource[i][1], mItemResource[i][0]);
			if(i == 0){
				itemInfo.setSelected(true);
			}
			HashMap<String, SettingsListItemInfo> map = new HashMap<String, SettingsListItemInfo>();
			map.put(FinalInfo.SETTINGS_LIST_ITEM_KEY, itemInfo);
			mListData.add(map);
		}
		
		mAdapter = new SettingsListAdapter(this.getActivity(), mListData);
		
		mListView = (ListView) rootView.findViewById(R.id.id_settings_listview);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Mark only the clicked item as selected
				for(int i=0; i<mListData.size(); i++){
					SettingsListItemInfo itemInfo = mListData.get(i).get(FinalInfo.SETTINGS_LIST_ITEM_KEY);
					if(i != position){
						itemInfo.setSelected(false);
					}else{
						itemInfo.setSelected(true);
					}
				}
				mAdapter.notifyDataSetChanged();
				
				// Reports the position after the flags are updated; positions 0 to 3 follow the
				// order of mItemResource, from device manager to help.
				mSelectedListener.onSelected(position);
				AppManager.getInstance().getMainActivity().hideSoftInputWindow();
			}
		});
	}
	/**
	 * Callback through which the host activity receives the index of the chosen settings section.
	 */
	public interface OnSelectedIndexListener{
		public void onSelected(int number);
	}
	

}
