/*
 * Supplies an ExpandableListView with group rows for a bookmark folder, a favorites folder and one
 * row per device, and child rows for bookmarks and channels. The group order depends on two flags
 * read from ChannelIndexControl and on the current frame. A bookmark group comes first when
 * present, except in playback, which ignores it; the favorites group comes next, then the devices.
 * Each device index is therefore the group position minus the number of leading special groups.
 * Names and counts come from the GroupItemInfo list passed in, while icons, colors, tags and
 * models come from the AppManager singleton, so the two must stay in the same order. Each rendered
 * row is tagged with its model under channel_type_key, handed back to that model, and recorded in
 * capped view lists held by AppManager.
 */
package com.Ixmetia.i7_MVSHD.mode;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkGroup;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkInfo;
import com.Ixmetia.i7_MVSHD.favorite.MyFavoriteInfo;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.manager.ChannelIndexControl;

import java.util.List;

/**
 * Rows are recycled through convertView, so getChildView and getGroupView first reset each widget
 * they change only in some cases, then apply the state of the item at that position.
 */
public class ChannelExpandableListAdapter extends BaseExpandableListAdapter{
	
	/**
	 * Used only to reach resources: text size dimensions and the bookmark and favorites titles.
	 */
	private Context mContext;
	/**
	 * The caller's list itself is kept, not a copy; group count, group objects, child counts and
	 * child names are read from it on every call.
	 */
	private List<GroupItemInfo> mGroupList;
	/**
	 * Fetched once from the context's system service and reused for every row inflation.
	 */
	private LayoutInflater mLayoutInflater;

	/**
	 * Log tag used by addItemView.
	 */
	private String TAG = "ChannelExpandableListAdapter";

	
	public ChannelExpandableListAdapter(Context context, List<GroupItemInfo> groupListData) {

		mContext = context;
		mGroupList = groupListData;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		// Returns the ChildItemInfo from the adapter's own list, not the bookmark or channel model
		// that getChildView tags on the row.
		return mGroupList.get(groupPosition).getChild().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		// Ids are just positions within the group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Only fresh inflations are registered in AppManager's item view list; a recycled view was
		// added when this adapter first built it.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.channel_item, null);

			addItemView(convertView);
		}
		
		LinearLayout mainLinear = (LinearLayout)convertView.findViewById(R.id.device_channel_textview_container);
		ImageView imageFold = (ImageView) convertView.findViewById(R.id.id_fold_unfold_imageview);
		
		ImageView imageDevice = (ImageView) convertView.findViewById(R.id.id_device_channel_imageview);
		TextView textDevice = (TextView) convertView.findViewById(R.id.device_channel_text_0);
		// Hidden by default because only favorites rows show the owning device name; a recycled
		// favorites row would otherwise keep its label.
		textDevice.setVisibility(View.GONE);
		
		TextView textItem = (TextView) convertView.findViewById(R.id.id_device_channel_text);
		
		ImageView markImageView = (ImageView) convertView.findViewById(R.id.id_mark_imageview);
		
		ImageView listViewLine = (ImageView) convertView.findViewById(R.id.id_listview_line);
		
		// Child rows never show the fold arrow or the separator line.
		imageFold.setVisibility(View.INVISIBLE);
		imageDevice.setBackgroundResource(R.drawable.list_channel);
		listViewLine.setVisibility(View.INVISIBLE);
		
		// Reset to the normal small size because showDevice shrinks the text for favorites rows,
		// and a row can be reused across groups.
		textItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.common_textsize_small));
		// Default color; the branches below switch it to SELECTED_COLOR for selected channels.
		textItem.setTextColor(Color.BLACK);
		
		// Only its name is used; the rest of the row comes from AppManager models found by
		// position.
		ChildItemInfo itemInfo = mGroupList.get(groupPosition).getChild().get(childPosition);
		

		// Any frame other than playback, not only live, takes this branch, which handles all four
		// combinations of bookmark and favorites groups.
		if (MainActivity.getCurrentFrame() != FinalInfo.FRAME_PLAYBACK) {
			if (itemInfo != null) {
				textItem.setText(itemInfo.getName());
				
				// The two flags fix the group layout: with both, positions 0 and 1 are bookmarks
				// and favorites and devices start at 2; with one of them, devices start at 1; with
				// neither, the group position equals the device index.
				boolean isHaveBookmark = ChannelIndexControl.isHaveBookmark();
				boolean isHaveChannelGroup = ChannelIndexControl.isHaveChannelGroup();
				if (isHaveBookmark && isHaveChannelGroup) {
					if (groupPosition == 0) {
						// bookmark
						imageDevice.setBackgroundResource(R.drawable.small_wiew);
						// Guarded so an empty bookmark list is not indexed; the row then keeps
						// only its reset look and the name from the adapter list.
						if (AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector().size() > 0) {
							// The child position maps straight to the bookmark index in the first
							// bookmark group.
							BookMarkInfo bookmark = AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector().get(childPosition);
							// Click and update code can read the model back from the row through
							// this tag.
							convertView.setTag(R.id.channel_type_key, bookmark);
							// user view update
							bookmark.setFavoriteView(convertView);
							
							// Bookmarks have no playing state, so the mark stays hidden;
							// requestLayout asks for a new layout after the visibility change.
							markImageView.setVisibility(View.INVISIBLE);
							markImageView.requestLayout();
						}
					}
					else if (groupPosition == 1) {
						// my favorite
						if (AppManager.getInstance().getMyFavorite().get(0).getChannelList().size() > 0) {
							// Favorites always come from the first favorite entry, and the child
							// position is the index in its channel list.
							ChannelInfo channel = AppManager.getInstance().getMyFavorite().get(0).getChannelList().get(childPosition);
							
							// is selected
							if (channel.isSelected()) {
								// Both the device label and the channel name take the selected
								// color, since favorites rows show both.
								textDevice.setTextColor(FinalInfo.SELECTED_COLOR);
								textItem.setTextColor(FinalInfo.SELECTED_COLOR);
							}
							else {
								textDevice.setTextColor(Color.BLACK);
								textItem.setTextColor(Color.BLACK);
							}
							convertView.setTag(R.id.channel_type_key, channel);
							// Shows the owning device's name above the channel name and shrinks
							// the channel text.
							showDevice(textDevice, channel, textItem);
							
							// Registers this row with the channel through the favorites setter,
							// whereas device-group rows use setbindItemView.
							channel.setFavoriteBindItemView(convertView);
							// The mark shows only while the channel is playing.
							if (channel.isChannelPlaying()) {
								markImageView.setVisibility(View.VISIBLE);
							}
							else {
								markImageView.setVisibility(View.INVISIBLE);
							}
							markImageView.requestLayout();
							
							// A channel whose getEnable is false gets the offline icon.
							if (channel.getEnable()) {
								imageDevice.setBackgroundResource(R.drawable.list_channel);
							}
							else {
								imageDevice.setBackgroundResource(R.drawable.list_channel_offline);
							}
						}
					}
					else {
						// device
						ChannelInfo channel = AppManager.getInstance().getDeviceList().get(groupPosition - 2).getChannelList().get(childPosition);
						
						// is selected
						if (channel.isSelected()) {
							textItem.setTextColor(FinalInfo.SELECTED_COLOR);
						}
						else {
							textItem.setTextColor(Color.BLACK);
						}
						// Here the channel came from device groupPosition - 2: group position 4
						// with child 1 is the second channel of the third device in AppManager's
						// list.
						convertView.setTag(R.id.channel_type_key, channel);
						// Device rows register through setbindItemView, the counterpart of the
						// favorites setter above.
						channel.setbindItemView(convertView);
						if (channel.isChannelPlaying()) {
							markImageView.setVisibility(View.VISIBLE);
						}
						else {
							markImageView.setVisibility(View.INVISIBLE);
						}
						markImageView.requestLayout();
						
						if (channel.getEnable()) {
							imageDevice.setBackgroundResource(R.drawable.list_channel);
						}
						else {
							imageDevice.setBackgroundResource(R.drawable.list_channel_offline);
						}
					}
				}
				else if (isHaveBookmark) {
					// only have bookmark
					if (groupPosition == 0) {
						// bookmark
						imageDevice.setBackgroundResource(R.drawable.small_wiew);
						// Same bookmark handling as above; here devices start at group position 1
						// because there is no favorites group.
						if (AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector().size() > 0) {
							BookMarkInfo bookmark = AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector().get(childPosition);
							// user view update
							bookmark.setFavoriteView(convertView);
							convertView.setTag(R.id.channel_type_key, bookmark);
							markImageView.setVisibility(View.INVISIBLE);
							markImageView.requestLayout();
						}
					}
					else {
						// device
						ChannelInfo channel = AppManager.getInstance().getDeviceList().get(groupPosition - 1).getChannelList().get(childPosition);
						
						// is selected
						if (channel.isSelected()) {
							textItem.setTextColor(FinalInfo.SELECTED_COLOR);
						}
						else {
							textItem.setTextColor(Color.BLACK);
						}
						// The channel came from device groupPosition - 1: group position 3 maps to
						// device index 2, the third device.
						convertView.setTag(R.id.channel_type_key, channel);
						channel.setbindItemView(convertView);
						if (channel.isChannelPlaying()) {
							markImageView.setVisibility(View.VISIBLE);
						}
						else {
							markImageView.setVisibility(View.INVISIBLE);
						}
						markImageView.requestLayout();
						
						if (channel.getEnable()) {
							imageDevice.setBackgroundResource(R.drawable.list_channel);
						}
						else {
							imageDevice.setBackgroundResource(R.drawable.list_channel_offline);
						}
					}
				}
				else if (isHaveChannelGroup) {
					// Favorites take position 0 when there is no bookmark group, and devices
					// follow at groupPosition - 1.
					if (groupPosition == 0) {
						// my favorite
						if (AppManager.getInstance().getMyFavorite().get(0).getChannelList().size() > 0) {
							ChannelInfo channel = AppManager.getInstance().getMyFavorite().get(0).getChannelList().get(childPosition);
							
							// is selected
							if (channel.isSelected()) {
								textDevice.setTextColor(FinalInfo.SELECTED_COLOR);
								textItem.setTextColor(FinalInfo.SELECTED_COLOR);
							}
							else {
								textDevice.setTextColor(Color.BLACK);
								textItem.setTextColor(Color.BLACK);
							}
							convertView.setTag(R.id.channel_type_key, channel);
							showDevice(textDevice, channel, textItem);
							
							channel.setFavoriteBindItemView(convertView);
							if (channel.isChannelPlaying()) {
								markImageView.setVisibility(View.VISIBLE);
							}
							else {
								markImageView.setVisibility(View.INVISIBLE);
							}
							
							if (channel.getEnable()) {
								imageDevice.setBackgroundResource(R.drawable.list_channel);
							}
							else {
								imageDevice.setBackgroundResource(R.drawable.list_channel_offline);
							}
						}
					}
					else {
						// device
						ChannelInfo channel = AppManager.getInstance().getDeviceList().get(groupPosition - 1).getChannelList().get(childPosition);
						
						// is selected
						if (channel.isSelected()) {
							textItem.setTextColor(FinalInfo.SELECTED_COLOR);
						}
						else {
							textItem.setTextColor(Color.BLACK);
						}
						convertView.setTag(R.id.channel_type_key, channel);
						channel.setbindItemView(convertView);
						if (channel.isChannelPlaying()) {
							markImageView.setVisibility(View.VISIBLE);
						}
						else {
							markImageView.setVisibility(View.INVISIBLE);
						}
						markImageView.requestLayout();
						
						if (channel.getEnable()) {
							imageDevice.setBackgroundResource(R.drawable.list_channel);
						}
						else {
							imageDevice.setBackgroundResource(R.drawable.list_channel_offline);
						}
					}
				}
				else {
					// no bookmark and no favorite
					// device
					ChannelInfo channel = AppManager.getInstance().getDeviceList().get(groupPosition).getChannelList().get(childPosition);
					
					// is selected
					if (channel.isSelected()) {
						textItem.setTextColor(FinalInfo.SELECTED_COLOR);
					}
					else {
						textItem.setTextColor(Color.BLACK);
					}
					// With neither special group, the group position is the device index directly.
					convertView.setTag(R.id.channel_type_key, channel);
					channel.setbindItemView(convertView);
					if (channel.isChannelPlaying()) {
						markImageView.setVisibility(View.VISIBLE);
					}
					else {
						markImageView.setVisibility(View.INVISIBLE);
					}
					markImageView.requestLayout();
					
					if (channel.getEnable()) {
						imageDevice.setBackgroundResource(R.drawable.list_channel);
					}
					else {
						imageDevice.setBackgroundResource(R.drawable.list_channel_offline);
					}
				}
			}
		}
		else {
			// Playback ignores bookmarks; only the favorites flag shifts the device positions.
			textItem.setText(itemInfo.getName());
			
			boolean isHaveChannelGroup = ChannelIndexControl.isHaveChannelGroup();
			if (isHaveChannelGroup) {
				if (groupPosition == 0) {
					// my favorite
					if (AppManager.getInstance().getMyFavorite().get(0).getChannelList().size() > 0) {
						ChannelInfo channel = AppManager.getInstance().getMyFavorite().get(0).getChannelList().get(childPosition);
						
						// is selected
						if (channel.isSelected()) {
							textDevice.setTextColor(FinalInfo.SELECTED_COLOR);
							textItem.setTextColor(FinalInfo.SELECTED_COLOR);
						}
						else {
							textDevice.setTextColor(Color.BLACK);
							textItem.setTextColor(Color.BLACK);
						}
						convertView.setTag(R.id.channel_type_key, channel);
						showDevice(textDevice, channel, textItem);
						
						channel.setFavoriteBindItemView(convertView);
						if (channel.isChannelPlaying()) {
							markImageView.setVisibility(View.VISIBLE);
						}
						else {
							markImageView.setVisibility(View.INVISIBLE);
						}
						markImageView.requestLayout();
						
						if (channel.getEnable()) {
							imageDevice.setBackgroundResource(R.drawable.list_channel);
						}
						else {
							imageDevice.setBackgroundResource(R.drawable.list_channel_offline);
						}
					}
				}
				else {
					// device
					ChannelInfo channel = AppManager.getInstance().getDeviceList().get(groupPosition - 1).getChannelList().get(childPosition);
					
					// is selected
					if (channel.isSelected()) {
						textItem.setTextColor(FinalInfo.SELECTED_COLOR);
					}
					else {
						textItem.setTextColor(Color.BLACK);
					}
					// The device index is groupPosition - 1 because favorites hold position 0.
					convertView.setTag(R.id.channel_type_key, channel);
					channel.setbindItemView(convertView);
					if (channel.isChannelPlaying()) {
						markImageView.setVisibility(View.VISIBLE);
					}
					else {
						markImageView.setVisibility(View.INVISIBLE);
					}
					markImageView.requestLayout();
					
					if (channel.getEnable()) {
						imageDevice.setBackgroundResource(R.drawable.list_channel);
					}
					else {
						imageDevice.setBackgroundResource(R.drawable.list_channel_offline);
					}
				}
			}
			else {
				// no bookmark and no favorite
				// device
				ChannelInfo channel = AppManager.getInstance().getDeviceList().get(groupPosition).getChannelList().get(childPosition);
				
				// is selected
				if (channel.isSelected()) {
					textItem.setTextColor(FinalInfo.SELECTED_COLOR);
				}
				else {
					textItem.setTextColor(Color.BLACK);
				}
				// Without favorites, the group position is the device index.
				convertView.setTag(R.id.channel_type_key, channel);
				channel.setbindItemView(convertView);
				if (channel.isChannelPlaying()) {
					markImageView.setVisibility(View.VISIBLE);
				}
				else {
					markImageView.setVisibility(View.INVISIBLE);
				}
				markImageView.requestLayout();
				
				if (channel.getEnable()) {
					imageDevice.setBackgroundResource(R.drawable.list_channel);
				}
				else {
					imageDevice.setBackgroundResource(R.drawable.list_channel_offline);
				}
			}
		}
		
		// Asks the container to lay out again after the text, size and visibility changes above.
		mainLinear.requestLayout();
		return convertView;
	}
	
	
	/**
	 * Puts the owning device's name in the secondary label, makes it visible and shrinks the
	 * channel name to a smaller dimension so both fit. The channel's device id must resolve to a
	 * DeviceInfo in AppManager, because the result is used without a check.
	 */
	private void showDevice(TextView textDevice, ChannelInfo channel, TextView textItem) {
		
		DeviceInfo device = AppManager.getInstance().getDeviceInfoById(channel.getDeviceID());
		textDevice.setText(device.getName());
		textDevice.setVisibility(View.VISIBLE);
		textItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.common_textsize_small_most_least));
		
	}

	/**
	 * Returns zero for device groups with at most one channel, so such a device is drawn as a
	 * single non-expandable row; the bookmark and favorites groups always report their full size.
	 * For example, in the live frame with both special groups, a one-channel device at position 2
	 * reports 0, while favorites at position 1 holding one channel reports 1. Frames other than
	 * live and playback skip the check and report the raw count.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {		
		
		boolean isHaveBookmark = ChannelIndexControl.isHaveBookmark();
		boolean isHaveChannelGroup = ChannelIndexControl.isHaveChannelGroup();
		if (AppManager.getInstance().getMainActivity().getCurrentFrame() == FinalInfo.FRAME_LIVE) {
			if (isHaveBookmark && isHaveChannelGroup) {
				// have bookmark and group
				if (groupPosition > 1) {
					// >= 2
					if (mGroupList.get(groupPosition).getChildSize() <= 1) {
						return 0;
					}
				}
			}
			else if (isHaveBookmark) {
				// have bookmark and no group
				if (groupPosition > 0) {
					// >= 1
					if (mGroupList.get(groupPosition).getChildSize() <= 1) {
						return 0;
					}
				}
			}
			else if (isHaveChannelGroup) {
				// no bookmark have group
				if (groupPosition > 0) {
					// >= 1
					if (mGroupList.get(groupPosition).getChildSize() <= 1) {
						return 0;
					}
				}
			}
			else {
				// no bookmark and no group
				if (mGroupList.get(groupPosition).getChildSize() <= 1) {
					return 0;
				}
			}
		}
		else if (AppManager.getInstance().getMainActivity().getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
			// Playback has no bookmark group, so only favorites at position 0 is exempt.
			if (isHaveChannelGroup) {
				// have group
				if (groupPosition > 0) {
					// >= 1
					if (mGroupList.get(groupPosition).getChildSize() <= 1) {
						return 0;
					}
				}
			}
			else {
				// no group
				if (mGroupList.get(groupPosition).getChildSize() <= 1) {
					return 0;
				}
			}
		}
		// Raw child count from the adapter list, used for special groups and for devices with two
		// or more channels.
		return mGroupList.get(groupPosition).getChildSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return mGroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		
		// The group count follows the adapter list, so it must equal the number of special groups
		// plus AppManager's device count for the position mapping in the view methods to hold.
		return mGroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.device_item, null);
			// Fresh group rows are recorded in AppManager's capped group view list.
			addGroupView(convertView);
		}
		
		// Stores the expanded state on the row so code holding the view can read it later.
		convertView.setTag(R.id.is_channel_expanded_key, isExpanded);
		
		ImageView imageFold = (ImageView) convertView.findViewById(R.id.id_fold_unfold_imageview);
		ImageView imageDevice = (ImageView) convertView.findViewById(R.id.id_device_channel_imageview);
		TextView textDevice = (TextView) convertView.findViewById(R.id.id_device_channel_text);
		ImageView markImageView = (ImageView) convertView.findViewById(R.id.id_mark_imageview);
		
		ImageView listViewLine = (ImageView) convertView.findViewById(R.id.id_listview_line);
		
		// Reset because a recycled row may have shown the mark; the branches below turn it on only
		// when needed.
		markImageView.setVisibility(View.INVISIBLE);
		// Shown by default and hidden below for single-channel devices, which do not expand.
		imageFold.setVisibility(View.VISIBLE);
		
		GroupItemInfo itemInfo = mGroupList.get(groupPosition);
		
		if (MainActivity.getCurrentFrame() != FinalInfo.FRAME_PLAYBACK) {
			if (itemInfo != null) {
				// Default label; the bookmark and favorites groups replace it with localized
				// strings.
				textDevice.setText(itemInfo.getName());
				
				boolean isHaveBookmark = ChannelIndexControl.isHaveBookmark();
				boolean isHaveChannelGroup = ChannelIndexControl.isHaveChannelGroup();
				if (isHaveBookmark && isHaveChannelGroup) {
					// have bookmark and group
					if (groupPosition == 0) {
						// bookmark
						convertView.setTag(R.id.channel_type_key, AppManager.getInstance().getBookMarkGroup().get(0));
						// The bookmark group's tag is the first BookMarkGroup from AppManager, and
						// its title is never colored as selected.
						imageDevice.setBackgroundResource(R.drawable.list_bookmark_folder);
						textDevice.setText(mContext.getResources().getString(R.string.my_bookmark));
						textDevice.setTextColor(Color.BLACK);
					}
					else if (groupPosition == 1) {
						// my favorite
						imageDevice.setBackgroundResource(R.drawable.list_favorite);
						textDevice.setText(mContext.getResources().getString(R.string.my_favorite));
						convertView.setTag(R.id.channel_type_key, AppManager.getInstance().getMyFavorite().get(0));
						// The favorites title is highlighted only while collapsed, since an
						// expanded group shows the selected channel in its child row.
						if (ChannelIndexControl.isMyFavoriteHaveSelectedChannel(AppManager.getInstance().getMyFavorite().get(0)) && !isExpanded) {
							textDevice.setTextColor(FinalInfo.SELECTED_COLOR);
						}
						else {
							textDevice.setTextColor(Color.BLACK);
						}
						// Likewise, the play mark moves from the title to the child row when the
						// group is expanded.
						if (ChannelIndexControl.isFavoriteHaveChannelPlay(AppManager.getInstance().getMyFavorite().get(0)) && !isExpanded) {
							markImageView.setVisibility(View.VISIBLE);
						}
					}
					else {
						// device
						imageDevice.setBackgroundResource(R.drawable.list_device);
						// Devices start at position 2 here, so group 2 is the first device.
						DeviceInfo device = AppManager.getInstance().getDeviceList().get(groupPosition - 2);
						// Highlighted when a channel is selected and either the group is collapsed
						// or the device has at most one channel; in live mode such a device
						// reports no children, so its title is the only row.
						if (ChannelIndexControl.isGroupHaveSelectedChannel(device) && !isExpanded
								|| ChannelIndexControl.isGroupHaveSelectedChannel(device) && device.getChannelList().size() <= 1) {
							textDevice.setTextColor(FinalInfo.SELECTED_COLOR);
						}
						else {
							textDevice.setTextColor(Color.BLACK);
						}
						
						// A device with zero or one channel gets the single-channel icon and loses
						// its fold arrow; its online state picks the normal or the offline
						// variant.
						if (device.getChannelList().size() <= 1) {
							// is single channel
							if (device.isOnLine()) {
								imageDevice.setBackgroundResource(R.drawable.list_single_channel_device);
							}
							else {
								imageDevice.setBackgroundResource(R.drawable.list_single_channel_device_offline);
							}
							imageFold.setVisibility(View.INVISIBLE);
						}
						else {
							if (device.isOnLine()) {
								imageDevice.setBackgroundResource(R.drawable.list_device);
							}
							else {
								imageDevice.setBackgroundResource(R.drawable.list_device_offline);
							}
						}
						
						convertView.setTag(R.id.channel_type_key, device);
						// The play mark follows the same rule: it shows when the device has a
						// playing channel and its children are not visible.
						if (ChannelIndexControl.isDeviceHaveChannelPlay(device) && (!isExpanded || device.getChannelList().size() <= 1)) {
							markImageView.setVisibility(View.VISIBLE);
						}
					}
				}
				else if (isHaveBookmark) {
					// only have bookmark
					if (groupPosition == 0) {
						// bookmark
						convertView.setTag(R.id.channel_type_key, AppManager.getInstance().getBookMarkGroup().get(0));
						imageDevice.setBackgroundResource(R.drawable.list_bookmark_folder);
						textDevice.setText(mContext.getResources().getString(R.string.my_bookmark));
						textDevice.setTextColor(Color.BLACK);
					}
					else {
						// device
						imageDevice.setBackgroundResource(R.drawable.list_device);
						// Devices start at 1 when only the bookmark group precedes them.
						DeviceInfo device = AppManager.getInstance().getDeviceList().get(groupPosition - 1);
						if (device.getChannelList().size() <= 1) {
							// is single channel
							if (device.isOnLine()) {
								imageDevice.setBackgroundResource(R.drawable.list_single_channel_device);
							}
							else {
								imageDevice.setBackgroundResource(R.drawable.list_single_channel_device_offline);
							}
							imageFold.setVisibility(View.INVISIBLE);
						}
						else {
							if (device.isOnLine()) {
								imageDevice.setBackgroundResource(R.drawable.list_device);
							}
							else {
								imageDevice.setBackgroundResource(R.drawable.list_device_offline);
							}
						}
						
						if (ChannelIndexControl.isGroupHaveSelectedChannel(device) && !isExpanded
								|| ChannelIndexControl.isGroupHaveSelectedChannel(device) && device.getChannelList().size() <= 1) {
							textDevice.setTextColor(FinalInfo.SELECTED_COLOR);
						}
						else {
							textDevice.setTextColor(Color.BLACK);
						}
						
						
						if (ChannelIndexControl.isDeviceHaveChannelPlay(device) && (!isExpanded || device.getChannelList().size() <= 1)) {
							markImageView.setVisibility(View.VISIBLE);
						}
						convertView.setTag(R.id.channel_type_key, device);
					}
				}
				else if (isHaveChannelGroup) {
					// only have my favorite
					if (groupPosition == 0) {
						// my favorite
						imageDevice.setBackgroundResource(R.drawable.list_favorite);
						textDevice.setText(mContext.getResources().getString(R.string.my_favorite));
						convertView.setTag(R.id.channel_type_key, AppManager.getInstance().getMyFavorite().get(0));
						if (ChannelIndexControl.isMyFavoriteHaveSelectedChannel(AppManager.getInstance().getMyFavorite().get(0)) && !isExpanded) {
							textDevice.setTextColor(FinalInfo.SELECTED_COLOR);
						}
						else {
							textDevice.setTextColor(Color.BLACK);
						}
						if (ChannelIndexControl.isFavoriteHaveChannelPlay(AppManager.getInstance().getMyFavorite().get(0)) && !isExpanded) {
							markImageView.setVisibility(View.VISIBLE);
						}
					}
					else {
						// device
						imageDevice.setBackgroundResource(R.drawable.list_device);
						// Favorites hold 0, and devices start at 1.
						DeviceInfo device = AppManager.getInstance().getDeviceList().get(groupPosition - 1);
						if (device.getChannelList().size() <= 1) {
							// is single channel
							if (device.isOnLine()) {
								imageDevice.setBackgroundResource(R.drawable.list_single_channel_device);
							}
							else {
								imageDevice.setBackgroundResource(R.drawable.list_single_channel_device_offline);
							}
							imageFold.setVisibility(View.INVISIBLE);
						}
						else {
							if (device.isOnLine()) {
								imageDevice.setBackgroundResource(R.drawable.list_device);
							}
							else {
								imageDevice.setBackgroundResource(R.drawable.list_device_offline);
							}
						}
						
						if (ChannelIndexControl.isGroupHaveSelectedChannel(device) && !isExpanded
								|| ChannelIndexControl.isGroupHaveSelectedChannel(device) && device.getChannelList().size() <= 1) {
							textDevice.setTextColor(FinalInfo.SELECTED_COLOR);
						}
						else {
							textDevice.setTextColor(Color.BLACK);
						}
						
						convertView.setTag(R.id.channel_type_key, device);
						if (ChannelIndexControl.isDeviceHaveChannelPlay(device) && (!isExpanded || device.getChannelList().size() <= 1)) {
							markImageView.setVisibility(View.VISIBLE);
						}
					}
				}
				else {
					// no bookmark and no favorite
					// device
					imageDevice.setBackgroundResource(R.drawable.list_device);
					// No special groups, so the position is the device index.
					DeviceInfo device = AppManager.getInstance().getDeviceList().get(groupPosition);
					if (device.getChannelList().size() <= 1) {
						// is single channel
						if (device.isOnLine()) {
							imageDevice.setBackgroundResource(R.drawable.list_single_channel_device);
						}
						else {
							imageDevice.setBackgroundResource(R.drawable.list_single_channel_device_offline);
						}
						imageFold.setVisibility(View.INVISIBLE);
					}
					else {
						if (device.isOnLine()) {
							imageDevice.setBackgroundResource(R.drawable.list_device);
						}
						else {
							imageDevice.setBackgroundResource(R.drawable.list_device_offline);
						}
					}
					
					if (ChannelIndexControl.isGroupHaveSelectedChannel(device) && !isExpanded
							|| ChannelIndexControl.isGroupHaveSelectedChannel(device) && device.getChannelList().size() <= 1) {
						textDevice.setTextColor(FinalInfo.SELECTED_COLOR);
					}
					else {
						textDevice.setTextColor(android.graphics.Color.BLACK);
					}
					convertView.setTag(R.id.channel_type_key, device);
					if (ChannelIndexControl.isDeviceHaveChannelPlay(device) && (!isExpanded || device.getChannelList().size() <= 1)) {
						markImageView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		else {
			// The playback branch ignores the bookmark flag.
			if (itemInfo != null) {
				textDevice.setText(itemInfo.getName());
				boolean isHaveChannelGroup = ChannelIndexControl.isHaveChannelGroup();
				if (isHaveChannelGroup) {
					// only have my favorite
					if (groupPosition == 0) {
						// my favorite
						imageDevice.setBackgroundResource(R.drawable.list_favorite);
						textDevice.setText(mContext.getResources().getString(R.string.my_favorite));
						convertView.setTag(R.id.channel_type_key, AppManager.getInstance().getMyFavorite().get(0));
						if (ChannelIndexControl.isMyFavoriteHaveSelectedChannel(AppManager.getInstance().getMyFavorite().get(0)) && !isExpanded) {
							textDevice.setTextColor(FinalInfo.SELECTED_COLOR);
						}
						else {
							textDevice.setTextColor(Color.BLACK);
						}
						if (ChannelIndexControl.isFavoriteHaveChannelPlay(AppManager.getInstance().getMyFavorite().get(0)) && !isExpanded) {
							markImageView.setVisibility(View.VISIBLE);
						}
					}
					else {
						// device
						imageDevice.setBackgroundResource(R.drawable.list_device);
						DeviceInfo device = AppManager.getInstance().getDeviceList().get(groupPosition - 1);
						if (device.getChannelList().size() <= 1) {
							// is single channel
							if (device.isOnLine()) {
								imageDevice.setBackgroundResource(R.drawable.list_single_channel_device);
							}
							else {
								imageDevice.setBackgroundResource(R.drawable.list_single_channel_device_offline);
							}
							imageFold.setVisibility(View.INVISIBLE);
						}
						else {
							if (device.isOnLine()) {
								imageDevice.setBackgroundResource(R.drawable.list_device);
							}
							else {
								imageDevice.setBackgroundResource(R.drawable.list_device_offline);
							}
						}
						
						if (ChannelIndexControl.isGroupHaveSelectedChannel(device) && !isExpanded
								|| ChannelIndexControl.isGroupHaveSelectedChannel(device) && device.getChannelList().size() <= 1) {
							textDevice.setTextColor(FinalInfo.SELECTED_COLOR);
						}
						else {
							textDevice.setTextColor(Color.BLACK);
						}
						convertView.setTag(R.id.channel_type_key, device);
						// In playback the play mark depends only on the collapsed state, not on
						// the channel count as in the other frames.
						if (ChannelIndexControl.isDeviceHaveChannelPlay(device) && !isExpanded) {
							markImageView.setVisibility(View.VISIBLE);
						}
					}
				}
				else {
					// device
					imageDevice.setBackgroundResource(R.drawable.list_device);
					DeviceInfo device = AppManager.getInstance().getDeviceList().get(groupPosition);
					if (device.getChannelList().size() <= 1) {
						// is single channel
						if (device.isOnLine()) {
							imageDevice.setBackgroundResource(R.drawable.list_single_channel_device);
						}
						else {
							imageDevice.setBackgroundResource(R.drawable.list_single_channel_device_offline);
						}
						imageFold.setVisibility(View.INVISIBLE);
					}
					else {
						if (device.isOnLine()) {
							imageDevice.setBackgroundResource(R.drawable.list_device);
						}
						else {
							imageDevice.setBackgroundResource(R.drawable.list_device_offline);
						}
					}
					
					if (ChannelIndexControl.isGroupHaveSelectedChannel(device) && !isExpanded
							|| ChannelIndexControl.isGroupHaveSelectedChannel(device) && device.getChannelList().size() <= 1) {
						textDevice.setTextColor(FinalInfo.SELECTED_COLOR);
					}
					else {
						textDevice.setTextColor(Color.BLACK);
					}
					convertView.setTag(R.id.channel_type_key, device);
					if (ChannelIndexControl.isDeviceHaveChannelPlay(device) && !isExpanded) {
						markImageView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		
		
		// Applied after every branch, so a single-channel device's arrow still gets an icon but
		// stays invisible.
		if (isExpanded)
			imageFold.setBackgroundResource(R.drawable.list_expander_down);
		else
			imageFold.setBackgroundResource(R.drawable.list_expander_right);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		// Ids are positions, which shift when groups or channels change, so they are declared
		// unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row, bookmarks included, accepts clicks.
		return true;
	}
	
	
	/**
	 * Keeps AppManager's shared group view list bounded. Oldest entries are dropped while the size
	 * exceeds 100, then the new view is appended, so the list holds at most 101 views: at 101
	 * entries, one is removed to leave 100, and the add brings it back to 101.
	 */
	private void addGroupView(View v) {
		
		while (AppManager.getInstance().getGroupViewArrayList().size() > 100) {
			AppManager.getInstance().getGroupViewArrayList().remove(0);
		}
		AppManager.getInstance().getGroupViewArrayList().add(v);
	}
	
	
	private void addItemView(View v) {
		
		// Logs the size before trimming.
		Log.i(TAG, "addItemView: size: " + AppManager.getInstance().getItemViewArrayList().size());
		// Same trimming for child rows with a bound of 1600, giving at most 1601 entries;
		// remove(0) drops the oldest registered view.
		while (AppManager.getInstance().getItemViewArrayList().size() > 1600) {
			AppManager.getInstance().getItemViewArrayList().remove(0);
		}
		AppManager.getInstance().getItemViewArrayList().add(v);
	}

}
