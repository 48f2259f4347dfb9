/*
 * Shows bookmarks in an expandable settings list. Groups are the BookMarkInfo entries of the list
 * passed in, and children are the items in each bookmark's item vector. A child row reuses the
 * channel item layout, shows the device name found by device id and a camera label, and hides the
 * expander and divider. A group row shows the bookmark name, an expander arrow and a delete icon.
 * That icon records the bookmark, sets the shared dialog's message and shows it. Confirming
 * removes the bookmark through BookmarkManager, rebuilds the channel index and tells the fragment
 * to refresh its adapter.
 */
package com.Ixmetia.i7_MVSHD.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookmarkManager;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.manager.ChannelIndexControl;

import java.util.ArrayList;

public class SettingsFavoriteBookmarkExpandableListAdapter extends BaseExpandableListAdapter {
	private MainActivity mMainActivity;
	private BookmarkManager mBookmarkManager;
	private SettingsFavoriteFragment mSettingsFavoriteFragment;
    /**
     * Read again on every call, so changes to this list appear once the adapter is told its data
     * changed.
     */
    private ArrayList<BookMarkInfo> mBookmarkArrayList;
    /**
     * Set by the latest delete click and read by the dialog's OK handler.
     */
    private BookMarkInfo mDeleteBookmark;
    private LayoutInflater mLayoutInflater;
    private AlertDialog mAlertDialog;
    
    public SettingsFavoriteBookmarkExpandableListAdapter(MainActivity mainActivity, SettingsFavoriteFragment settingsFavoriteFragment, ArrayList<BookMarkInfo> bookmarkArrayList) {
        mBookmarkArrayList = bookmarkArrayList;
        mMainActivity = mainActivity;
        mBookmarkManager = mainActivity.getBookmarkManager();
        mSettingsFavoriteFragment = settingsFavoriteFragment;
        mLayoutInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // One dialog serves all groups, and its message is replaced before each show.
        createDeleteDialog();
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mBookmarkArrayList.get(groupPosition).getBookMarkItemVector().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions serve as ids, which is consistent with hasStableIds returning false, since
        // removing a bookmark shifts the positions.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) 
    {
        
        if (null == convertView)
    	{
    		convertView = mLayoutInflater.inflate(R.layout.channel_item, null);
    	}

    	// The indicator and divider exist in the shared channel item layout but have no use in a
    	// child row, so they are hidden.
    	ImageView indicatorImageView = (ImageView) convertView.findViewById(R.id.id_fold_unfold_imageview);
    	indicatorImageView.setVisibility(View.INVISIBLE);
    	
    	ImageView splitImageView = (ImageView) convertView.findViewById(R.id.id_listview_line);
    	splitImageView.setVisibility(View.INVISIBLE);
    	
    	TextView deviceNameTextView = (TextView) convertView.findViewById(R.id.device_channel_text_0);
    	deviceNameTextView.setVisibility(View.VISIBLE);
    	
    	long deviceID = mBookmarkArrayList.get(groupPosition).getBookMarkItemVector().get(childPosition).getDeviceID();
    	// The device name is looked up by the child item's device id each time the row is bound.
    	deviceNameTextView.setText(AppManager.getInstance().getDeviceInfoById(deviceID).getName());

        TextView childTextView = (TextView) convertView.findViewById(R.id.id_device_channel_text);
        // No separator is added, so channel 3 shows as "Camera3".
        childTextView.setText("Camera" + mBookmarkArrayList.get(groupPosition).getBookMarkItemVector().get(childPosition).getChannelNo());
        childTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMainActivity.getResources().getDimension(R.dimen.common_textsize_small_most_least));
    	
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mBookmarkArrayList.get(groupPosition).getBookMarkItemVector().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mBookmarkArrayList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mBookmarkArrayList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
    	if (null == convertView)
    	{
    		convertView = mLayoutInflater.inflate(R.layout.settings_bookmark_group_item, null);
    	}

        TextView groupTextView = (TextView) convertView.findViewById(R.id.favorite_bookmark_name_textview);
        groupTextView.setText(mBookmarkArrayList.get(groupPosition).getName());
    	    	
    	ImageView image = (ImageView) convertView.findViewById(R.id.id_fold_unfold_imageview);
    	// The arrow points down while the group is expanded and right while it is collapsed.
    	if (isExpanded)
    	{
    		image.setBackgroundResource(R.drawable.list_expander_down);
    	}
    	else
    	{
    		image.setBackgroundResource(R.drawable.list_expander_right);
    	}
    	
    	ImageView deleteImageView = (ImageView) convertView.findViewById(R.id.favorite_bookmark_listitem_delete_imageview);
    	// Set on every bind because group views are recycled, so the listener always holds this
    	// position's bookmark.
    	deleteImageView.setOnClickListener(new ItemOnClickListener(mBookmarkArrayList.get(groupPosition)) {
			
			@Override
			public void onClick(View v) {
				mDeleteBookmark = super.getBookmark();
				if (null != mDeleteBookmark)
				{
		            // The message is the delete_liveview text, a space, the bookmark name and a
		            // question mark.
		            StringBuffer tips = new StringBuffer();
		            tips.append(AppManager.getInstance().getAppContext().getString(R.string.delete_liveview));
		            tips.append(" ");
		            tips.append(mDeleteBookmark.getName());
		            tips.append("?");
		            
		            mAlertDialog.setMessage(tips.toString());
					mAlertDialog.show();
				}
			}
		});
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself as selectable.
        return true;
    }
    
    private void createDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
		// No message is set here because each delete click sets its own before showing the dialog.
		builder.setTitle(R.string.hint);
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// removeBookmark deletes the bookmark from the database and from the default
				// in-memory group. The index rebuild and the fragment refresh then run in that
				// order.
				mBookmarkManager.removeBookmark(mDeleteBookmark.getID());
				//更新设备通道索引表
				ChannelIndexControl.createChannelIndexData();
				//update channel index
				AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
				mSettingsFavoriteFragment.notifyBookmarkAdatperDataChanged();
			}
		});
		
		// Cancel does nothing beyond the dialog closing. The recorded bookmark stays set until the
		// next delete click.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()  {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		mAlertDialog = builder.create();
	}
    
    /**
     * Abstract because only the anonymous subclass in getGroupView supplies onClick. This class
     * just carries the bookmark into it.
     */
    private abstract class ItemOnClickListener implements View.OnClickListener
	{
    	private BookMarkInfo mBookmark;

		public ItemOnClickListener(BookMarkInfo bookmark)
		{
			mBookmark = bookmark;
		}
		
		public BookMarkInfo getBookmark()
		{
			return mBookmark;
		}
	}
}
