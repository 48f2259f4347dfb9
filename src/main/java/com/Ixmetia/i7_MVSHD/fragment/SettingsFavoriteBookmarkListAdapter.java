/*
 * Shows one row per bookmark, with the bookmark's name and a delete icon, and confirms each
 * deletion through a single dialog that the constructor builds once. Tapping a row's icon stores
 * that row's bookmark in mDeleteBookmark and shows the dialog. Choosing OK removes that bookmark
 * by ID through the activity's BookmarkManager, rebuilds the channel index data, refreshes the
 * main activity's channel index control, and then asks the owning fragment to refresh its bookmark
 * adapter. All rows share the dialog and the pending-delete field.
 */
package com.Ixmetia.i7_MVSHD.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookmarkManager;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.manager.ChannelIndexControl;

import java.util.ArrayList;

public class SettingsFavoriteBookmarkListAdapter extends BaseAdapter {
	
	private ArrayList<BookMarkInfo> mListDatas;
	private MainActivity mMainActivity;
	private LayoutInflater mInflater;
	private BookmarkManager mBookmarkManager;
	/**
	 * One confirm dialog shared by every row; it is created once in the constructor and shown
	 * again for each delete tap.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Bookmark picked by the latest delete tap; the dialog's OK handler reads it, so it must be
	 * set before the dialog is shown.
	 */
	private BookMarkInfo mDeleteBookmark;
	private SettingsFavoriteFragment mSettingsFavoriteFragment;
	
	public SettingsFavoriteBookmarkListAdapter(MainActivity mainActivity, SettingsFavoriteFragment fragment, ArrayList<BookMarkInfo> list){
		this.mMainActivity = mainActivity;
		this.mListDatas = list;
		this.mBookmarkManager = mainActivity.getBookmarkManager();
		this.mSettingsFavoriteFragment = fragment;
		mInflater = (LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run in the constructor, because each row's delete listener calls
		// mAlertDialog.show() and would fail on a null dialog.
		createDeleteDialog();
	}

	@Override
	public int getCount() {
		return mListDatas == null? -1 : mListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so each row gets
		// its own text and listener.
		convertView = mInflater.inflate(R.layout.settings_bookmark_group_item, parent, false);
		this.bindView(position, convertView);
		return convertView;
	}
	
	private void bindView(int position, View view){
		// With a null or empty list the inflated row keeps its layout defaults and has no delete
		// listener.
		if(mListDatas == null || mListDatas.size() <= 0){
			return ;
		}
		TextView nameTextView = (TextView) view.findViewById(R.id.favorite_bookmark_name_textview);
		nameTextView.setText(mListDatas.get(position).getName());
		
		ImageView deleteImageView = (ImageView) view.findViewById(R.id.favorite_bookmark_listitem_delete_imageview);
		// The listener captures this row's bookmark when the row is bound, so a later tap still
		// knows which item it belongs to.
		deleteImageView.setOnClickListener(new ItemOnClickListener(mListDatas.get(position)){
			public void onClick(View v) {
				// Copies the bookmark into the shared field before showing the dialog, because the
				// dialog itself has no notion of which row opened it.
				mDeleteBookmark = this.getBookmark();
				mAlertDialog.show();
			}
		});
		
	}
	
	/**
	 * Click listener that remembers the bookmark of its list item.
	 */
	private abstract class ItemOnClickListener implements View.OnClickListener{
		
		private BookMarkInfo mBookmark;
		
		public ItemOnClickListener(BookMarkInfo bookmark){
			mBookmark = bookmark;
		}
		
		public BookMarkInfo getBookmark(){
			return mBookmark;
		}
		

	}
	
    private void createDeleteDialog(){
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mMainActivity);
    	dialogBuilder.setTitle(R.string.hint);
    	dialogBuilder.setMessage(R.string.device_delete_message);
    	dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The order is: delete by ID, rebuild the channel index, refresh the index
				// control, then redraw the fragment's bookmark list so it no longer shows the
				// removed item.
				mBookmarkManager.removeBookmark(mDeleteBookmark.getID());
				ChannelIndexControl.createChannelIndexData();
				AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
				mSettingsFavoriteFragment.notifyBookmarkAdatperDataChanged();
			}
		});
    	// Cancel only dismisses the dialog; mDeleteBookmark keeps its value until the next delete
    	// tap overwrites it.
    	dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
    	mAlertDialog = dialogBuilder.create();
    }

}
