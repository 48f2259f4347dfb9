/*
 * Shows a popup bar with three stream quality buttons (clear, balance, fluent) centred above an
 * anchor rectangle given by the caller. It reads the selected window from the main activity's
 * WindowControl through AppManager, enables the qualities the current channel's code ability
 * supports and marks the channel's current quality as selected. If that window is not playing or
 * its code ability has not been fetched yet, all buttons are disabled and the popup closes itself
 * after about 1.8 s. A tap on a button returns that quality type as the result, and a tap outside
 * returns -1. A local quality_change broadcast, registered in onCreate and unregistered in
 * onDestroy, reruns the refresh.
 */
package com.Ixmetia.i7_MVSHD.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.manager.WindowControl;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;

public class QualityActivity extends Activity {
	private static String TAG = "QualityActivity";

	public static final String LOCATION_POSTION = "postion";
	public static final String BROADCAST_QUALITY_CHANGE = "quality_change";
	public static final String BROADCAST_WINDOW_SERIAL = "window_serial";
	public static final String BROADCAST_QUALITY_TYPE = "quality_type";

	private WindowControl mWindowControl;

	private int x = 0, y = 0, width = 0, height = 0;
	private View mParentView;
	private LinearLayout mQualityBar;
	private Button mClearButton;
	private Button mBalanceButton;
	private Button mFluentButton;

	/**
	 * Every click path sets this before the result is built, so the default only matters if
	 * backToMainActivity is reached another way.
	 */
	private int mQualityValueIndex = FinalInfo.QUALITY_TYPE_BALANCE;
	/**
	 * Size of the bar's background drawable, used by findViews to centre the bar over the anchor.
	 */
	private int mQualityWidth;
	private int mQualityHeight;

	private QualityBroadcastReceive mQualityBroadcastReceive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quality_activity);

		Intent intent = getIntent();

		int[] start_point = intent.getIntArrayExtra(LOCATION_POSTION);

		// The extra must hold at least four ints; each pass assigns the same four elements.
		for (int i = 0; i < start_point.length; i++) {
			x = start_point[0];
			y = start_point[1];
			width = start_point[2];
			height = start_point[3];
		}

		// Requires the main activity to be registered with AppManager before this popup starts.
		mWindowControl = AppManager.getInstance().getMainActivity()
				.getWindowControl();

		mQualityHeight = getResources().getDrawable(R.drawable.quality_eject_bar3).getIntrinsicHeight();
		mQualityWidth = getResources().getDrawable(R.drawable.quality_eject_bar3).getIntrinsicWidth();

		// This order matters: findViews needs x, y, width and the drawable size, setListener needs
		// the buttons it finds, and the refresh needs both.
		findViews();
		setListener();
		setQualityButtonStatus();

		mQualityBroadcastReceive = new QualityBroadcastReceive();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_QUALITY_CHANGE);

		AppManager.getInstance().getLocalBroadcastManager()
				.registerReceiver(mQualityBroadcastReceive, intentFilter);
	}

	/**
	 * Balance and fluent are enabled first and then disabled if unsupported, so a refresh after a
	 * broadcast can enable a button again.
	 */
	private void setQualityButtonStatus() {
		ChannelInfo channel = null;
		if (mWindowControl.getSelectedWindow().getRealPlay().isPlaying()
				&& mWindowControl.getSelectedWindow().getCurrentChannelInfo()
				.isAlreadyGetCodeAbility()) {
			channel = mWindowControl.getSelectedWindow().getCurrentChannelInfo();

			mBalanceButton.setEnabled(true);
			mFluentButton.setEnabled(true);

			if (!channel.getChannelCodeAbilityInfo().isSupportQuality(FinalInfo.QUALITY_TYPE_BALANCE)) {
				mBalanceButton.setEnabled(false);
			}

			if (!channel.getChannelCodeAbilityInfo().isSupportQuality(FinalInfo.QUALITY_TYPE_FLUENT)) {
				mFluentButton.setEnabled(false);
			}

			// Clearing all three before selecting one leaves exactly one selected, or none if the
			// quality type matches no case.
			mClearButton.setSelected(false);
			mBalanceButton.setSelected(false);
			mFluentButton.setSelected(false);

			Log.i(TAG, "CHANNEL QUALITY TYPE : " + channel.getQualityType());
			// 0: clear, 1: balance, 2: fluent
			switch (channel.getQualityType()) {
				case FinalInfo.QUALITY_TYPE_CLEAR:
					mClearButton.setSelected(true);
					break;
				case FinalInfo.QUALITY_TYPE_BALANCE:
					mBalanceButton.setSelected(true);
					break;
				case FinalInfo.QUALITY_TYPE_FLUENT:
					mFluentButton.setSelected(true);
					break;
				default:
					break;
			}
		} else {
			// Buttons are disabled so no choice can be made while the popup waits to close.
			mClearButton.setEnabled(false);
			mBalanceButton.setEnabled(false);
			mFluentButton.setEnabled(false);

			timeAsynTask timeAsy = new timeAsynTask();
			timeAsy.execute(null, null, null);
		}
	}

	/**
	 * Sleeps off the UI thread, then finishes on the UI thread without setting a result.
	 */
	private class timeAsynTask extends AsyncTask<Object, Object, Object> {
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

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppManager.getInstance().getLocalBroadcastManager()
				.unregisterReceiver(mQualityBroadcastReceive);
	}

	private void findViews() {
		mParentView = findViewById(R.id.quality_activity_parent_view);
		mQualityBar = (LinearLayout) findViewById(R.id.quality_bar);

		RelativeLayout.LayoutParams lp =(RelativeLayout.LayoutParams) mQualityBar.getLayoutParams();

		// Centres the bar on the anchor, e.g. x=200, width=80, bar width 120 gives 200+40-60=180.
		// With a bar as tall as its drawable, its bottom sits 5 px below the anchor's top, e.g.
		// y=500 and height 60 give topMargin 445.
		lp.leftMargin = x + width/2 - mQualityWidth/2;
		lp.topMargin = y - mQualityHeight + 5;
		mQualityBar.setLayoutParams(lp);

		mClearButton = (Button) findViewById(R.id.live_clear_button);
		mBalanceButton = (Button) findViewById(R.id.live_balance_button);
		mFluentButton = (Button) findViewById(R.id.live_fluent_button);
	}

	private void setListener() {
		mParentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 tells the caller that the popup closed without a quality choice.
				setQualityValueIndex(-1);
				backToMainActivity();
			}
		});

		mClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setQualityValueIndex(FinalInfo.QUALITY_TYPE_CLEAR);
				backToMainActivity();
			}
		});

		mBalanceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setQualityValueIndex(FinalInfo.QUALITY_TYPE_BALANCE);
				backToMainActivity();
			}
		});

		mFluentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setQualityValueIndex(FinalInfo.QUALITY_TYPE_FLUENT);
				backToMainActivity();
			}
		});
	}

	private void backToMainActivity() {
		Intent intent = new Intent();
		intent.putExtra(QualityActivity.BROADCAST_QUALITY_TYPE,
				getQualityValueIndex());
		// The result code is FinalInfo.QUALITY_ACTIVITY, and the chosen type is under the
		// quality_type extra.
		setResult(FinalInfo.QUALITY_ACTIVITY, intent);
		finish();
	}

	private void setQualityValueIndex(int index) {
		mQualityValueIndex = index;
	}

	private int getQualityValueIndex() {
		return mQualityValueIndex;
	}

	private void setQualityChangeBroadcastReceiver() {
	}

	/**
	 * On each non-null broadcast, rebuilds the button states from the selected window's channel.
	 */
	private class QualityBroadcastReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				intent.getIntExtra(
						QualityActivity.BROADCAST_WINDOW_SERIAL, 0);
				intent.getIntExtra(
						QualityActivity.BROADCAST_QUALITY_TYPE,
						1);

				setQualityButtonStatus();
			}
		}
	}
}
