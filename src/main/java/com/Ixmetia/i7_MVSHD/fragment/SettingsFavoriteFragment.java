/*
 * Provides a settings page whose top list has two rows, bookmarks and favorite channels. Tapping a
 * row hides the list and shows the matching frame and back bar, and each back button restores the
 * list and its title. The channel frame lists AppManager's devices with their channels; tapping a
 * channel toggles its favorite flag, updates its checkbox and writes it through the DB engine. The
 * channel back button also rebuilds the channel index and refreshes the main activity's index
 * control. In onCreateView, findView must run before createListData, because createListData
 * notifies the adapter that findView creates.
 */
package com.Ixmetia.i7_MVSHD.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.manager.ChannelIndexControl;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsFavoriteFragment extends BaseFragment{
	
	private static String TAG = "SettingsFavoriteFragment";
	/**
	 * Stored under FinalInfo.FRAGMENT_TAG_KEY in the fragment's arguments by newInstance.
	 */
	private static int SET_TAG_VALUE = 1;
	
	private TextView mFavoriteTitleTextView;
	
	private ListView mFavoriteListView;
	private SettingsFavoriteListAdapter mListAdapter;
	/**
	 * Each entry is {drawable, string}, and the row order gives the click positions: row 0 is
	 * bookmarks and row 1 is favorite channels.
	 */
	private int [][] mItemResource = new int [][]{
		{R.drawable.list_bookmark_folder, R.string.my_bookmark},
		{R.drawable.set_channel, R.string.my_favorite},
	};
	
	/**
	 * The adapter holds this same list by reference, so createListData changes it in place instead
	 * of replacing it.
	 */
	private List<HashMap<String, SettingsFavoriteListItemInfo>> mListData = new ArrayList<HashMap<String,SettingsFavoriteListItemInfo>>();
	
	private LinearLayout mChannelFrame;
	private LinearLayout mChannelBackLayout;
	private Button mChannelFarmeBackButton;
	private SettingsFavoriteChannelExpandableListAdapter mChannelFrameExpandableListViewAdapter;
	private ExpandableListView mChannelFrameExpandableListView;
	
	private LinearLayout mBookmarkFrame;
	private LinearLayout mBookmarkBackLayout;
	private Button mBookmarkFrameBackButton;
	private SettingsFavoriteBookmarkExpandableListAdapter mBookmarkExpandableListAdapter;
	private ExpandableListView mBookmarkListView;
	

	
	 /**
     * Factory method that creates the fragment with its tag value as argument.
     */
    public static SettingsFavoriteFragment newInstance() {
    	SettingsFavoriteFragment fragment = new SettingsFavoriteFragment();
        Bundle bundlet = new Bundle();
        bundlet.putInt(FinalInfo.FRAGMENT_TAG_KEY, SET_TAG_VALUE);
        fragment.setArguments(bundlet);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	// Runs before the steps below, which read mMainActivity.
    	setMainActivity((MainActivity) getActivity());
    	View view= inflater.inflate(R.layout.settings_favorite_fragment, container, false);
    	findView(view);
    	// Called after findView, because it ends by calling mListAdapter.notifyDataSetChanged() on
    	// the adapter that findView creates.
    	createListData();
    	setListener();
    	return view;
    }
    
    /**
     * Fills mListData with one row per mItemResource entry; a recreated view starts it afresh.
     */
    private void createListData(){
    	mListData.clear();
    	for(int i=0; i<mItemResource.length; i++){
    		SettingsFavoriteListItemInfo itemInfo = 	
					new SettingsFavoriteListItemInfo(
							mItemResource[i][0], 
							mMainActivity.getResources().getString(mItemResource[i][1]));
					
			HashMap<String, SettingsFavoriteListItemInfo> map = new HashMap<String, SettingsFavoriteListItemInfo>();
			map.put(FinalInfo.SETTINGS_FAVORITE_LIST_ITEM_KEY, itemInfo);
			
			mListData.add(map);
    	}
    	
    	// Because the adapter shares mListData, this redraw shows the rows just added.
    	mListAdapter.notifyDataSetChanged();
    }
    
    private void findView(View rootView){
    	mFavoriteTitleTextView = (TextView) rootView.findViewById(R.id.settings_favorite_title_textview);
    	
    	mListAdapter = new SettingsFavoriteListAdapter(mMainActivity, this, mListData);
    	mFavoriteListView = (ListView) rootView.findViewById(R.id.setting_favorite_listview);
    	mFavoriteListView.setAdapter(mListAdapter);
    	
    	mChannelFrame = (LinearLayout) rootView.findViewById(R.id.settings_favorite_channel_frame);
    	mChannelBackLayout = (LinearLayout) rootView.findViewById(R.id.channel_back_button_layout);
    	
    	mChannelFarmeBackButton = (Button) rootView.findViewById(R.id.back_button);
		// setPadding takes pixels: 16 on the left and 10 on the right, with no top or bottom
		// padding.
		mChannelFarmeBackButton.setPadding(16, 0, 10, 0);
    	
    	mChannelFrameExpandableListView = (ExpandableListView) rootView.findViewById(R.id.settings_favorite_channel_expandablelistview);
    	// The child-click handler below looks up the same device list by group and child position,
    	// so the adapter's order must match that list.
    	mChannelFrameExpandableListViewAdapter = new SettingsFavoriteChannelExpandableListAdapter(mMainActivity, AppManager.getInstance().getDeviceList());
    	mChannelFrameExpandableListView.setAdapter(mChannelFrameExpandableListViewAdapter);
    	
    	mBookmarkFrame = (LinearLayout) rootView.findViewById(R.id.settings_favorite_bookmark_frame);
    	mBookmarkBackLayout = (LinearLayout) rootView.findViewById(R.id.bookmark_back_button_layout);
    	mBookmarkFrameBackButton = (Button) rootView.findViewById(R.id.bookmark_back_button);
		mBookmarkFrameBackButton.setPadding(16, 0, 10, 0);
    	
    	mBookmarkListView = (ExpandableListView) rootView.findViewById(R.id.bookmark_listview);
    	// Shows only the bookmark vector of the first bookmark group; get(0) throws if AppManager
    	// has no groups.
    	mBookmarkExpandableListAdapter = new SettingsFavoriteBookmarkExpandableListAdapter(mMainActivity, this,
    			AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector());
    	mBookmarkListView.setAdapter(mBookmarkExpandableListAdapter);
    }
    
    private void setListener(){
    	mFavoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 opens the bookmark frame and position 1 opens the channel frame; any
				// other position changes nothing.
				if(position == 0){
					mChannelFrame.setVisibility(View.GONE);
					mFavoriteTitleTextView.setText(R.string.my_bookmark);
					mBookmarkBackLayout.setVisibility(View.VISIBLE);
					mBookmarkFrame.setVisibility(View.VISIBLE);
					mFavoriteListView.setVisibility(View.GONE);
				}else if(1 == position){
					mChannelFrame.setVisibility(View.VISIBLE);
					mChannelBackLayout.setVisibility(View.VISIBLE);
					mFavoriteTitleTextView.setText(R.string.my_favorite);
					mBookmarkFrame.setVisibility(View.GONE);
					mFavoriteListView.setVisibility(View.GONE);
				}
			}
		});
    	
    	mChannelFarmeBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// begin is reset right after the first log, so "DB TIME" reports about zero, while
				// "DB TIME 2" measures the index rebuild, the refresh and the visibility changes.
				long begin = System.currentTimeMillis();
				Log.i(TAG, "DB TIME : " + (System.currentTimeMillis()-begin));
				begin = System.currentTimeMillis();
				// The channel index is rebuilt here so that favorite flags toggled in the channel
				// frame reach the main activity's index control.
				ChannelIndexControl.createChannelIndexData();
				AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
				mChannelFrame.setVisibility(View.GONE);
				mBookmarkFrame.setVisibility(View.GONE);
				mFavoriteTitleTextView.setText(R.string.configure_favorite_manager);
				mFavoriteListView.setVisibility(View.VISIBLE);
				mChannelBackLayout.setVisibility(View.GONE);
				Log.i(TAG, "DB TIME 2: " + (System.currentTimeMillis()-begin));
			}
		});
    	
    	mChannelFrameExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				CheckBox checkbox = (CheckBox) v.findViewById(R.id.settings_favorite_channel_checkbox);
				DeviceInfo deviceInfo = AppManager.getInstance().getDeviceList().get(groupPosition);
				ChannelInfo channelInfo = deviceInfo.getChannelList().get(childPosition);
				
				// Toggle the favorite flag and persist it
				channelInfo.setIsFavorite(!channelInfo.isFavorite());
                // The checkbox is set straight from the new flag, so the row updates without
                // notifying the adapter.
                checkbox.setChecked(channelInfo.isFavorite());
                AppManager.getInstance().getDbEngine().upDateChannel(channelInfo);

				// Returning false tells the ExpandableListView that the click was not consumed.
				return false;
			}
		});
    	
    	mBookmarkFrameBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only switches back to the top list and hides the bookmark back bar; unlike the
				// channel back button, it rebuilds no index.
				mChannelFrame.setVisibility(View.GONE);
				mBookmarkFrame.setVisibility(View.GONE);
				mFavoriteTitleTextView.setText(R.string.configure_favorite_manager);
				mFavoriteListView.setVisibility(View.VISIBLE);
				mBookmarkBackLayout.setVisibility(View.GONE);
			}
		});
    }
    
    public void notifyChannelAdapterDataChanged(){
    	// The null check makes calls made before onCreateView has created the adapter do nothing.
    	if(mChannelFrameExpandableListViewAdapter != null){
    		mChannelFrameExpandableListViewAdapter.notifyDataSetChanged();
    	}
    }
    
    public void notifyBookmarkAdatperDataChanged(){
    	// The null check makes calls made before onCreateView has created the adapter do nothing.
    	if(mBookmarkExpandableListAdapter != null){
    		mBookmarkExpandableListAdapter.notifyDataSetChanged();
    	}
    }
}
