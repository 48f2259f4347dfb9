/*
 * Builds and drives the expandable channel list in the main activity. createChannelIndexData
 * clears and refills AppManager's shared group list in place with bookmark groups, favorite groups
 * and one group per device. The adapter is built over that same list, so callers rebuild the data
 * and then call notifyDataSetChanged. Selection and playing state live on the ChannelInfo objects.
 * The static update methods read that state and recolor or show marks on the row views AppManager
 * keeps, telling device, favorite and channel rows apart by the object stored under the
 * channel_type_key tag.
 */
package com.Ixmetia.i7_MVSHD.manager;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.component.CustomExpandableListview;
import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkGroup;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkInfo;
import com.Ixmetia.i7_MVSHD.favorite.MyFavoriteInfo;
import com.Ixmetia.i7_MVSHD.mode.ChannelExpandableListAdapter;
import com.Ixmetia.i7_MVSHD.mode.ChildItemInfo;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;
import com.Ixmetia.i7_MVSHD.mode.GroupItemInfo;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;

import java.util.ArrayList;

public class ChannelIndexControl {

	/**
	 * Log tag used by updateMarkImage.
	 */
	private static String TAG = "ChannelIndexControl";
	
	private MainActivity mMainActivity;
	private CustomExpandableListview mChannelListView;
	private ChannelExpandableListAdapter mChannelAdapter;
	private boolean mHaveBookmark;
	private boolean mHaveChannelGroup;
	
	/**
	 * findViews looks the list view up in the activity, so the activity's layout must already be
	 * set when this runs.
	 */
	public ChannelIndexControl(MainActivity activity){
		mMainActivity = activity;
		findViews();
	}
	
	/**
	 * Resets only the selected flag on every channel of every device; unlike
	 * clearChannelSelectedStatus it leaves row colors untouched.
	 */
	public void clearAllChannelSelectedStatus(){
		for(int i=0;i<AppManager.getInstance().getDeviceList().size();i++) {
			DeviceInfo device = AppManager.getInstance().getDeviceList().get(i);
			for(int j=0;j<device.getChannelList().size();j++) {
				device.getChannelList().get(j).setSelected(false);
			}
		}
	}
	/**
	 * Groups are appended in a fixed order: bookmarks, then favorites, then devices. Group
	 * positions in the list follow that order.
	 */
	public static void createChannelIndexData(){
		ChildItemInfo child = null;
		GroupItemInfo groupItem = null;

		ArrayList<GroupItemInfo> groupList = AppManager.getInstance().getGroupItemList();
		// The list is cleared rather than replaced, so an adapter already holding this list sees
		// the new contents.
		groupList.clear();
		
		/********* BookMark **********/
		if(MainActivity.getCurrentFrame()!=FinalInfo.FRAME_PLAYBACK){
			// Bookmark groups are added only when the current frame is not the playback frame.
			ArrayList<BookMarkGroup> bookmarkGroupList = AppManager.getInstance().getBookMarkGroup();
			for(int i = 0;i < bookmarkGroupList.size(); i++){
				BookMarkGroup bookmarkgroup = bookmarkGroupList.get(i);
				ArrayList<ChildItemInfo> childArrayList = new ArrayList<ChildItemInfo>();
				for(BookMarkInfo bookmark:bookmarkgroup.getBookMarkVector()){
					child = new ChildItemInfo(bookmark.getName());
					childArrayList.add(child);
				}
				groupItem = new GroupItemInfo(bookmarkgroup.getName(),childArrayList,FinalInfo.GROUPTYPE.MY_VIEW);
				// A bookmark group with no bookmarks is left out of the list.
				if(childArrayList.size()>0) groupList.add(groupItem);
			}
		}
		
		
		/************ MyFavorite **************/
		final ArrayList<DeviceInfo> deviceList = AppManager.getInstance().getDeviceList();
		ArrayList<MyFavoriteInfo> myfavoriteList = AppManager.getInstance().getMyFavorite();
		for(int i =0; i < myfavoriteList.size(); i++){
			MyFavoriteInfo favorite = myfavoriteList.get(i);
			// Each favorite's channel list is emptied and rebuilt from every device channel
			// flagged favorite, so repeated rebuilds add no duplicates. Every favorite gets the
			// same channels: with device A (ch1 favorite, ch2) and device B (ch3 favorite), each
			// favorite holds [ch1, ch3].
			favorite.getChannelList().clear();
			for(DeviceInfo device : deviceList){
				for(ChannelInfo channel : device.getChannelList()){
					if(channel.isFavorite()){
						favorite.getChannelList().add(channel);
					}
				}
			}
		}
		for(int i =0; i < myfavoriteList.size(); i++){
			MyFavoriteInfo favorite = myfavoriteList.get(i);
			ArrayList<ChildItemInfo> childArrayList = new ArrayList<ChildItemInfo>();
			for(ChannelInfo channel : favorite.getChannelList()){
				if(channel.isFavorite()){
					child = new ChildItemInfo(channel.getChannelName());
					childArrayList.add(child);
				}
			}
			groupItem = new GroupItemInfo(favorite.getName(),childArrayList,FinalInfo.GROUPTYPE.MY_CAMEAR);
			// Favorite groups with no channels are omitted.
			if(childArrayList.size()>0) groupList.add(groupItem);
		}
		
		/************* Device *****************/
		for(int i = 0; i < deviceList.size(); i++){
			DeviceInfo device = deviceList.get(i);
			ArrayList<ChildItemInfo> mChildArrayList = new ArrayList<ChildItemInfo>();
			for(ChannelInfo channel : device.getChannelList()){
				ChildItemInfo childItem = new ChildItemInfo(channel.getChannelName());
				mChildArrayList.add(childItem);
			}
			groupItem = new GroupItemInfo(device.getName(),
					mChildArrayList,FinalInfo.GROUPTYPE.DEVICE);
			// Device groups are added even when the device has no channels.
			groupList.add(groupItem);
		}
	}
	private void findViews() {
		// The adapter receives AppManager's group list, the same list createChannelIndexData
		// refills.
		mChannelAdapter = new ChannelExpandableListAdapter(mMainActivity,AppManager.getInstance().getGroupItemList());
		mChannelListView = (CustomExpandableListview) mMainActivity.findViewById(R.id.id_channel_listview);
		mChannelListView.setAdapter(mChannelAdapter);
		
		mChannelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// bookmark and favorite groups cannot be dragged
				if(view.getTag(R.id.channel_type_key) instanceof BookMarkGroup || view.getTag(R.id.channel_type_key) instanceof MyFavoriteInfo){
					/* nothing */
				}else{
					// Only rows not tagged as a bookmark group or favorite become drag views; rows
					// tagged with a channel are also opened through onChannel. Returning true
					// consumes the long press.
					mChannelListView.setDragView((ViewGroup) view);
					if(view.getTag(R.id.channel_type_key) instanceof ChannelInfo){
						mMainActivity.onChannel((ChannelInfo)view.getTag(R.id.channel_type_key));
					}
				}
				return true;
			}
		});
		mChannelListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent,
					View v, int groupPosition, int childPosition, long id) {
				if(v.getTag(R.id.channel_type_key) instanceof ChannelInfo){
					mMainActivity.onChannel(
							(ChannelInfo)v.getTag(R.id.channel_type_key));
				}
				// Returning false leaves the list's own child-click handling in place.
				return false;
			}
		});
		mChannelListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if(v.getTag(R.id.channel_type_key) instanceof ChannelInfo){
					mMainActivity.onChannel((ChannelInfo)v.getTag(R.id.channel_type_key));
				}
				// Returning false lets the list expand or collapse the group as usual.
				return false;
			}
		});
	}
	
	/**
	 * The window control receives channel drag events from the list.
	 */
	public void setChannelDragListener(WindowControl windowcontrol){
		mChannelListView.setOnChannelDragListener(windowcontrol);
	}
	public void notifyDataSetChanged(){
		mChannelAdapter.notifyDataSetChanged();
	}
	/**
	 * Only the first bookmark group is checked, and the list must hold at least one group, or
	 * get(0) throws.
	 */
	public static boolean isHaveBookmark(){
		return AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector().size()>0;
	}
	/**
	 * Only the first favorite is checked, and the favorite list must not be empty.
	 */
	public static boolean isHaveChannelGroup(){
		return AppManager.getInstance().getMyFavorite().get(0).getChannelList().size()>0;
	}
	public CustomExpandableListview getChannelExpandableListview(){
		return mChannelListView;
	}
	/**
	 * A channel counts as selected only if it is the same object as the selected window's current
	 * channel and it is playing. With no window control nothing changes. With no selected window
	 * or channel, all flags and colors are cleared.
	 */
	public static void updateSelectedChannel(){
		if(AppManager.getInstance().getWindowControl() == null){
			return;
		}
		WindowStruct selectedWindow = AppManager.getInstance().getWindowControl().getSelectedWindow();
		if(selectedWindow == null || selectedWindow.getCurrentChannelInfo() == null){
			clearChannelSelectedStatus();
			return;
		}
		for(DeviceInfo device :AppManager.getInstance().getDeviceList()){
			for(ChannelInfo channel:device.getChannelList()){
				// Reference comparison: an equal but separate ChannelInfo instance does not match.
				if(channel == AppManager.getInstance().getWindowControl().getSelectedWindow().getCurrentChannelInfo() && 
						channel.isChannelPlaying()){
					channel.setSelected(true);
				}else{
					channel.setSelected(false);
				}
			}
		}
		// Recolors the child rows with the same identity-and-playing rule used for the flags.
		for(View v:AppManager.getInstance().getItemViewArrayList()){
			if(v.getTag(R.id.channel_type_key) instanceof ChannelInfo){
				ChannelInfo channel = (ChannelInfo)v.getTag(R.id.channel_type_key);
				TextView deviceText = (TextView) v.findViewById(R.id.device_channel_text_0);
				TextView channelText = (TextView) v.findViewById(R.id.id_device_channel_text);
				if(channel == AppManager.getInstance().getWindowControl().getSelectedWindow().getCurrentChannelInfo() && 
						channel.isChannelPlaying()){
					deviceText.setTextColor(FinalInfo.SELECTED_COLOR);
					channelText.setTextColor(FinalInfo.SELECTED_COLOR);
				}else{
					deviceText.setTextColor(Color.BLACK);
					channelText.setTextColor(Color.BLACK);
				}
			}
		}
		// Group header colors read the flags set above, so this call has to come after that loop.
		updateGroupSelectedStatus();
	}
	
	/**
	 * Every stored item and group view is recolored black without checking its tag, so each one
	 * must contain the text views looked up here.
	 */
	private static void clearChannelSelectedStatus(){
		for(DeviceInfo device :AppManager.getInstance().getDeviceList()){
			for(ChannelInfo info:device.getChannelList()){
				info.setSelected(false);
			}
		}
		for(View v:AppManager.getInstance().getItemViewArrayList()){
			TextView deviceText = (TextView) v.findViewById(R.id.device_channel_text_0);
			
			deviceText.setTextColor(Color.BLACK);
			TextView channelText = (TextView) v.findViewById(R.id.id_device_channel_text);
			channelText.setTextColor(Color.BLACK);
		}
		for(View v:AppManager.getInstance().getGroupViewArrayList()){
			TextView deviceText = (TextView) v.findViewById(R.id.id_device_channel_text);
			deviceText.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * A device header is highlighted when it has a selected channel and is either collapsed or has
	 * at most one channel. For example, four channels with one selected shows black while expanded
	 * and highlighted while collapsed. A favorite header is highlighted only when collapsed. The
	 * expanded tag is unboxed, so it must be set on every device and favorite header.
	 */
	private static void updateGroupSelectedStatus(){
		for(View v:AppManager.getInstance().getGroupViewArrayList()){
			if(v.getTag(R.id.channel_type_key) instanceof DeviceInfo){
				DeviceInfo device = (DeviceInfo)v.getTag(R.id.channel_type_key);
				TextView deviceText = (TextView) v.findViewById(R.id.id_device_channel_text);
				boolean isExpanded = (Boolean) v.getTag(R.id.is_channel_expanded_key);
				
				if(isGroupHaveSelectedChannel(device) 
						&& (isExpanded==false||(isExpanded && device.getChannelList().size()<=1))) {
					deviceText.setTextColor(FinalInfo.SELECTED_COLOR);
				} else {
					deviceText.setTextColor(Color.BLACK);
				}
			}else if(v.getTag(R.id.channel_type_key) instanceof MyFavoriteInfo) {
				MyFavoriteInfo channelFavorite = (MyFavoriteInfo)v.getTag(R.id.channel_type_key);
				TextView deviceText = (TextView) v.findViewById(R.id.id_device_channel_text);
				boolean isExpanded = (Boolean) v.getTag(R.id.is_channel_expanded_key);
				if(isMyFavoriteHaveSelectedChannel(channelFavorite)
						&& isExpanded == false) {
					deviceText.setTextColor(FinalInfo.SELECTED_COLOR);
				} else {
					deviceText.setTextColor(Color.BLACK);
				}
			}
		}
	}
	/**
	 * Scans a shallow copy of the channel list and stops at the first selected channel. Changes to
	 * the device's own list during the scan do not affect the loop.
	 */
	@SuppressWarnings("unchecked")
	public static boolean isGroupHaveSelectedChannel(DeviceInfo device){
		boolean isHaveSelectedChannel = false;
		ArrayList<ChannelInfo> tempChannelInfo = (ArrayList<ChannelInfo>)device.getChannelList().clone();
		for(ChannelInfo channel:tempChannelInfo){
			if(channel.isSelected()){
				isHaveSelectedChannel = true;
				break;
			}
		}
		return isHaveSelectedChannel;
	}
	@SuppressWarnings("unchecked")
	public static boolean isMyFavoriteHaveSelectedChannel(MyFavoriteInfo favorite){
		// A null favorite yields false.
		if(favorite != null){
			boolean isHaveSelectedChannel = false;
			ArrayList<ChannelInfo> tempChannelInfo = (ArrayList<ChannelInfo>)favorite.getChannelList().clone();
			for(ChannelInfo channel:tempChannelInfo){
				if(channel.isSelected()){
					isHaveSelectedChannel = true;
					break;
				}
			}
			return isHaveSelectedChannel;
		}else{
			return false;
		}
	}
	/**
	 * Scans the live channel list and returns true at the first playing channel; an empty list
	 * gives false.
	 */
	public static boolean isDeviceHaveChannelPlay(DeviceInfo device){
		boolean isHavePlayingChannel = false;
		ArrayList<ChannelInfo> tempChannelInfo = device.getChannelList();
		for(ChannelInfo channel:tempChannelInfo){
			if(channel.isChannelPlaying()){
				isHavePlayingChannel = true;
				break;
			}
		}
		return isHavePlayingChannel;
	}
	public static boolean isFavoriteHaveChannelPlay(MyFavoriteInfo favorite){
		boolean isHavePlayingChannel = false;
		ArrayList<ChannelInfo> tempChannelInfo = favorite.getChannelList();
		for(ChannelInfo channel:tempChannelInfo){
			if(channel.isChannelPlaying()){
				isHavePlayingChannel = true;
				break;
			}
		}
		return isHavePlayingChannel;
	}
	/**
	 * Child rows are matched to channelInfo by device ID and channel number, not object identity.
	 * Each matched row's mark follows the playing flag of the channel tagged on that row. Group
	 * marks then follow the same collapsed or single-channel rule that updateGroupSelectedStatus
	 * uses for colors.
	 */
	public static void updateMarkImage(boolean isShow,ChannelInfo channelInfo){
		Log.i(TAG, "channelInfo "+channelInfo.hashCode()+" isPlaying "+channelInfo.isChannelPlaying());
		Log.i(TAG,"AppManager.getInstance().getItemViewArrayList() : "+ AppManager.getInstance().getItemViewArrayList().size());
		
		for(View v:AppManager.getInstance().getItemViewArrayList()){
			if(v.getTag(R.id.channel_type_key) instanceof ChannelInfo){
				ChannelInfo tempChannel = (ChannelInfo)v.getTag(R.id.channel_type_key);
				if(tempChannel.getDeviceID() == channelInfo.getDeviceID()
						&& tempChannel.getChannelNo() == channelInfo.getChannelNo()){
					ImageView markImage = (ImageView) v.findViewById(R.id.id_mark_imageview);
					// Rows without a mark image are skipped.
					if(markImage != null){
						if(tempChannel.isChannelPlaying()){
							markImage.setVisibility(View.VISIBLE);
							markImage.requestLayout();
						}else{
							markImage.setVisibility(View.INVISIBLE);
							markImage.requestLayout();
						}
					}	
				}
			}
		}
		for(View v:AppManager.getInstance().getGroupViewArrayList()){
			if(v.getTag(R.id.channel_type_key) instanceof DeviceInfo){
				DeviceInfo device = (DeviceInfo)v.getTag(R.id.channel_type_key);
				boolean isHavePlayingChannel = false;
				for(ChannelInfo channel: device.getChannelList()){
					if(channel.isChannelPlaying()){
						isHavePlayingChannel = true;
						break;
					}
				}
				boolean isExpanded = (Boolean) v.getTag(R.id.is_channel_expanded_key);
				ImageView markImage = (ImageView) v.findViewById(R.id.id_mark_imageview);
				// Shows the mark when the device has a playing channel and is collapsed, or has at
				// most one channel.
				if(isHavePlayingChannel 
						&& (isExpanded==false||(isExpanded && device.getChannelList().size()<=1))){
					markImage.setVisibility(View.VISIBLE);
				}else{
					markImage.setVisibility(View.INVISIBLE);
				}
			}else if(v.getTag(R.id.channel_type_key) instanceof MyFavoriteInfo){
				boolean isHavePlayingChannel = false;
				MyFavoriteInfo fovorite = (MyFavoriteInfo)v.getTag(R.id.channel_type_key);
				for(ChannelInfo channel: fovorite.getChannelList()){
					if(channel.isChannelPlaying()){
						isHavePlayingChannel = true;
						break;
					}
				}
				boolean isExpanded = (Boolean) v.getTag(R.id.is_channel_expanded_key);
				ImageView markImage = (ImageView) v.findViewById(R.id.id_mark_imageview);
				// A favorite header shows the mark only when collapsed and one of its channels is
				// playing.
				if(isHavePlayingChannel && isExpanded == false){
					markImage.setVisibility(View.VISIBLE);
				}else{
					markImage.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	/**
	 * Device icons are chosen from the channel count and online state. A device with at most one
	 * channel, including zero, uses the single-channel icon. So a one-channel offline device gets
	 * list_single_channel_device_offline, and an eight-channel online device gets list_device.
	 */
	public static void updateOnLineDeviceMark(){
		for(View v:AppManager.getInstance().getGroupViewArrayList()){
			if(v.getTag(R.id.channel_type_key) instanceof DeviceInfo){
				DeviceInfo device = (DeviceInfo)v.getTag(R.id.channel_type_key);
				
				ImageView deviceOrChannelImage = (ImageView) v.findViewById(R.id.id_device_channel_imageview);
				if(device.getChannelList().size() <= 1){
					if(device.isOnLine()){
						deviceOrChannelImage.setBackgroundResource(R.drawable.list_single_channel_device);
					}else{
						deviceOrChannelImage.setBackgroundResource(R.drawable.list_single_channel_device_offline);
					}
				}else{
					if(device.isOnLine()){
						deviceOrChannelImage.setBackgroundResource(R.drawable.list_device);
					}else{
						deviceOrChannelImage.setBackgroundResource(R.drawable.list_device_offline);
					}
				}
			}
		}
	}
}
