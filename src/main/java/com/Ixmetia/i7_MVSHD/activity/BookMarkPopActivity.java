/*
 * Shows a small popup over a video window that lets the user either mark the selected window's
 * current channel as a favorite or save a named bookmark, then hands the choice back to the caller
 * through the activity result. onCreate reads the anchor rectangle from the intent, findView
 * places the bar above it, setListener wires the clicks, and each button is enabled only when
 * something is playing. Each click that closes the popup goes through backToMainActivity, which
 * packs a code (-1 cancel, 0 channel favorite, 1 bookmark) and an optional name into the result.
 * When no window is playing, the popup closes itself after 1.8 s.
 */
package com.Ixmetia.i7_MVSHD.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.component.CustomToast;
import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookmarkManager;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.manager.ChannelIndexControl;
import com.Ixmetia.i7_MVSHD.manager.InfoManager;
import com.Ixmetia.i7_MVSHD.manager.WindowControl;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;
import com.Ixmetia.i7_MVSHD.mode.WindowStruct;

import java.util.ArrayList;

public class BookMarkPopActivity extends Activity{

	/**
	 * Intent extra key for an int array holding the anchor x, y, width and height, read in that
	 * order in onCreate.
	 */
	public static final String LOCATION_POSTION = "postion";
	private static final String TAG = "BookMarkPopActivity";
	
	/**
	 * Anchor rectangle of the window the popup points at, copied from the LOCATION_POSTION extra;
	 * findView uses it to place the bar.
	 */
	private int x = 0, y = 0;
	private int width = 0, height = 0;
	
	/**
	 * Intrinsic size of the bar's background drawable, used as the bar's size when centring it
	 * over the anchor.
	 */
	private int mFavoriteHeight;
	private int mFavoriteWidth;
	
	private WindowControl mWindowControl;
	private BookmarkManager mBookmarkManager;
	
	private View mParentView;
	private LinearLayout mFavoriteBar;
	
	private LinearLayout mBookMarkInputFrame;
	private EditText mBookMarkNameEditText;
	private Button mBookMarkOkButton;
	private Button mBookMarkCancleButton;
	
	private Button mChannelImageView;
	private Button mBookImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The caller must supply at least four values; indices 0 to 3 map to x, y, width and
		// height.
		int [] position = getIntent().getIntArrayExtra(LOCATION_POSTION);
		for (int i = 0; i < position.length; i++) {
			x = position[0];
			y = position[1];
			width = position[2];
			height = position[3];
		}
		mWindowControl = AppManager.getInstance().getMainActivity().getWindowControl();
		mBookmarkManager = AppManager.getInstance().getMainActivity().getBookmarkManager();
		
		// These sizes are read before setContentView and findView because findView's margin math
		// needs them.
		mFavoriteHeight = getResources().getDrawable(R.drawable.collection_eject_bar).getIntrinsicHeight();
		mFavoriteWidth = getResources().getDrawable(R.drawable.collection_eject_bar).getIntrinsicWidth();
		
	
			setContentView(R.layout.myfavorite_activity);	
			findView();
			setListener();
			// The bookmark button is enabled only if at least one window is playing. When none is,
			// the channel button is disabled too, so both options are greyed out and the popup
			// closes itself when the timer ends.
			boolean noneWindowPlaying = true;
			for (WindowStruct windowStruct : mWindowControl.getWindowStructs()) {
				if ( windowStruct.getRealPlay().isPlaying() ) {
					noneWindowPlaying = false;
					break;
				}
			}
			if (noneWindowPlaying) {
				mBookImageView.setEnabled(false);
				timeAsynTask timeAsynTask=new timeAsynTask();
				timeAsynTask.execute(null,null,null);
			}else {
				mBookImageView.setEnabled(true);
			}
			
			// Channel favoriting needs a selected window that is playing, because the click
			// handler reads that window's current channel.
			if(mWindowControl.getSelectedWindow() != null && mWindowControl.getSelectedWindow().getRealPlay().isPlaying()){
				mChannelImageView.setEnabled(true);
			}else {
				mChannelImageView.setEnabled(false);
			}
		
	
	}
	
   /**
    * Sleeps 1800 ms off the UI thread, then finishes the popup on the UI thread without calling
    * setResult, so the caller receives no favorite or bookmark code.
    */
   private class timeAsynTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			try {
				Thread.sleep(1800);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			finish();
		}
         
   }
	
	private void findView(){
		mParentView = findViewById(R.id.favorite_activity_parent_view);
		mFavoriteBar = (LinearLayout)findViewById(R.id.favorite_bar);
		
		RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) mFavoriteBar.getLayoutParams();
		// Centres the bar horizontally on the anchor and puts its bottom 5 px below the anchor's
		// top. For example, x=100, width=200, a 120x80 bar and y=300 give leftMargin 140 and
		// topMargin 225, so the bar's bottom sits at 305.
		ivParams.leftMargin = x + width / 2 - mFavoriteWidth / 2;
		ivParams.topMargin = y - mFavoriteHeight + 5;
		
		mFavoriteBar.setLayoutParams(ivParams);
		
		mChannelImageView = (Button)findViewById(R.id.favorite_channel_imageview);
		mBookImageView = (Button)findViewById(R.id.favorite_bookmark_imageview);
		
		mBookMarkInputFrame = (LinearLayout)findViewById(R.id.bookmark_input_frame);
		mBookMarkNameEditText = (EditText)findViewById(R.id.bookmark_input_edittext);
		mBookMarkOkButton = (Button)findViewById(R.id.favorite_bookmark_ok_button);
		mBookMarkCancleButton = (Button)findViewById(R.id.favorite_bookmark_cancle_button);
		
	}
	
	private void setListener(){
		// Tapping anywhere outside the bar, on the full-screen parent view, counts as cancel and
		// returns code -1.
		mParentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftInputWindow();
				backToMainActivity(-1, null);
			}
		});
		
		mChannelImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks the channel as a favorite once: it persists the flag, rebuilds the channel
				// index data, then refreshes the channel index list and, if it exists, the
				// favorite fragment. A channel that is already a favorite, or a null channel,
				// skips all writes but still returns code 0.
				ChannelInfo channelInfo = mWindowControl.getSelectedWindow().getCurrentChannelInfo();
				AppManager.getInstance().getDeviceList();
				
				if(channelInfo != null){
					if (!channelInfo.isFavorite()) {
						channelInfo.setIsFavorite(true);
						AppManager.getInstance().getDbEngine().upDateChannel(channelInfo);
						
						ChannelIndexControl.createChannelIndexData();
						AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
						if (AppManager.getInstance().getMainActivity().getFavoriteFragment() != null) {
							AppManager.getInstance().getMainActivity().getFavoriteFragment().notifyChannelAdapterDataChanged();
						}
					}	
					backToMainActivity(0, null);
				}else {
					backToMainActivity(0, null);
				}
			}
		});
		
		mBookImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the icon bar for the name-entry frame; the popup stays open until OK
				// succeeds or the user cancels.
				mBookMarkInputFrame.setVisibility(View.VISIBLE);
				mFavoriteBar.setVisibility(View.INVISIBLE);
			}
		});
		
		mBookMarkOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String errorText = null;
				for (WindowStruct windowStruct : mWindowControl.getWindowStructs()) {
					if ( windowStruct.getRealPlay().isPlaying() ) {
						break;
					}
				}

				// 判断名称是否合法
				if (mBookMarkNameEditText.getText() != null&& !mBookMarkNameEditText.getText().toString().trim().equals("")) 
				{
					// Names are checked against bookmark group 0, the group LoadingActivity fills
					// from the database. The comparison is exact and case-sensitive on the
					// untrimmed text, while the emptiness test above trims, so " a" and "a" count
					// as different names. On a duplicate the toast is shown and the input frame
					// stays open for editing.
					ArrayList<BookMarkInfo> bookmarkVector = AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector();
					for (BookMarkInfo bookmark : bookmarkVector) {
						if (mBookMarkNameEditText.getText().toString().equals(bookmark.getName())) {
							errorText = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_BOOKMARK_NAME_EXIST);
							CustomToast.makeText(BookMarkPopActivity.this,errorText,Toast.LENGTH_SHORT).show();
							return;
						}
					}
					
					//书签数达到最大值返回错误
					if (bookmarkVector.size() >= 32) {
						// With 32 or more stored bookmarks, saving is refused: the keyboard and
						// input frame are hidden and a toast is shown, but the popup stays open.
						hideSoftInputWindow();
						mBookMarkInputFrame.setVisibility(View.INVISIBLE);
						errorText = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_BOOKMARK_NUM_FULL);
						CustomToast.makeText(BookMarkPopActivity.this,errorText,Toast.LENGTH_SHORT).show();
						return;
					}
					
					hideSoftInputWindow();
					// Returns code 1 with the untrimmed name; no bookmark is created in this
					// class.
					backToMainActivity(1, mBookMarkNameEditText.getText().toString());
				}else {
					errorText = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_BOOKMARK_NAME_NULL);
					CustomToast.makeText(BookMarkPopActivity.this,errorText,Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mBookMarkCancleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftInputWindow();
				backToMainActivity(-1, null);
			}
		});
	}
	
	/**
	 * Puts the code under IS_FAVORITE_SAVED_INTENT_KEY and the name (null except for bookmarks)
	 * under MY_VIEW_NAME. FinalInfo.FAVORITE_ACTIVITY is passed as the result code instead of
	 * RESULT_OK.
	 */
	private void backToMainActivity(int favoriteOrBookmark, String myViewName) {
		Intent intent = new Intent();
		intent.putExtra(FinalInfo.IS_FAVORITE_SAVED_INTENT_KEY, favoriteOrBookmark);
		intent.putExtra(FinalInfo.MY_VIEW_NAME, myViewName);
		setResult(FinalInfo.FAVORITE_ACTIVITY, intent);
		finish();
	}
	
	
	/**
	 * Hides the keyboard only when the input method is active and some view has focus, so calling
	 * it with no keyboard open does nothing.
	 */
	private void hideSoftInputWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			if (getCurrentFocus() != null ) {
				imm.hideSoftInputFromWindow(BookMarkPopActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
}
