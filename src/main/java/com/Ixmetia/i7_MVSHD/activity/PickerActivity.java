/*
 * Shows a date and time picker as a popup placed just below an anchor rectangle passed in the
 * launching intent, seeded from a five-int playback time in that intent. The pickers' change
 * listeners copy each edit into the mYear to mMinute fields. Tapping outside the popup or pressing
 * Back packs those fields into the result intent, stores them in TimeBarShowInfo as the search
 * start or stop time according to the is_start_time flag, and finishes. Unless the intent carries
 * the main-activity flag set to true, the activity closes itself after about 600 ms without
 * setting a result.
 */
package com.Ixmetia.i7_MVSHD.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;
import com.Ixmetia.i7_MVSHD.playback.TimeBarShowInfo;

public class PickerActivity extends Activity {
    private static final String TAG = "PickerActivity";

    public static final String IS_START_TIME = "is_start_time";
    public static final String PLAYBACK_TIME = "request_time";
    /**
     * Extra key for a four-int array {x, y, width, height} describing the anchor view; it is the
     * same key string as QualityActivity.LOCATION_POSTION.
     */
    public static final String LOCATION_POSTION = "postion";

    /**
     * Current picker values; mMonth is zero-based as DatePicker uses it, and backToMainActivity
     * returns it in that zero-based form.
     */
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    private int mHour = 0;
    private int mMinute = 0;
    private boolean mIsStartTime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_time_picker);

        Intent intent = getIntent();

        mIsStartTime = intent.getBooleanExtra(IS_START_TIME, false);

        int x = 0, y = 0, width = 0, height = 0;
        // The extra must be present and hold at least four ints. The loop writes the same four
        // elements on every pass, so the result equals one direct read.
        int[] start_point = intent.getIntArrayExtra(LOCATION_POSTION);
        for (int i = 0; i < start_point.length; i++) {
            x = start_point[0];
            y = start_point[1];
            width = start_point[2];
            height = start_point[3];
        }

        // Expected layout is {year, month, day, hour, minute} with a one-based month; subtracting
        // 1 gives DatePicker's month, e.g. 3 becomes 2.
        int[] playbackTime = intent.getIntArrayExtra(PLAYBACK_TIME);
        for (int i = 0; i < playbackTime.length; i++) {
            mYear = playbackTime[0];
            mMonth = playbackTime[1] - 1;
            mDay = playbackTime[2];
            mHour = playbackTime[3];
            mMinute = playbackTime[4];
        }

        Log.e(TAG, "mYear: " + mYear + " mMonth: " + mMonth + " mDay: "
                + mDay + " mHour: " + mHour + " mMinute: " + mMinute);

        /** 点击外部区域时返回 */
        RelativeLayout dateTimePickerParentLayout = (RelativeLayout) findViewById(R.id.date_time_parent);
        // The parent layout covers the area around the popup, so a tap outside it commits the
        // current values and closes.
        dateTimePickerParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMainActivity();
            }
        });

        LinearLayout whiteContainer = (LinearLayout) findViewById(R.id.date_time_container);
        // The container's parent must be a RelativeLayout for this cast. The popup's left edge
        // aligns with the anchor and its top sits at the anchor's bottom, e.g. y=100 and height=40
        // give topMargin 140.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) whiteContainer
                .getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = y + height;
        whiteContainer.setLayoutParams(lp);
        // An empty listener makes the container clickable, so taps inside it are consumed and do
        // not reach the parent's dismiss listener.
        whiteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to do.
            }
        });

        // 小時、分鐘
        final TimePicker timePicker = (TimePicker) findViewById(R.id.time_picker);
        // In 24-hour mode hourOfDay arrives as 0 to 23 and is stored unchanged.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(mHour);
        timePicker.setCurrentMinute(mMinute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay,
                                      int minute) {
                mHour = hourOfDay;
                mMinute = minute;
            }
        });

        // 年、月、日
        DatePicker datePicker = (DatePicker) findViewById(R.id.date_picker);
        // init both seeds the displayed date and registers the listener, so no change event is
        // needed to fill the fields.
        datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
            }
        });

        boolean isFromMainActivity = intent.getBooleanExtra(
                FinalInfo.FROM_MAIN_ACTIVITY_KEY, false);

        Log.i(TAG, "PickerActivity isFromMain : " + isFromMainActivity);

        // This path ends through finish() only, so neither setResult nor the TimeBarShowInfo
        // update runs.
        if (!isFromMainActivity) {
            timeAsynTask timeAsy = new timeAsynTask();
            timeAsy.execute(null, null, null);
        }

        //退出設定為false。
        intent.putExtra(
                FinalInfo.FROM_MAIN_ACTIVITY_KEY, false);
    }

    /**
     * Sleeps off the UI thread, then finishes on the UI thread in onPostExecute; if the sleep
     * throws, the trace is printed and the activity still finishes.
     */
    private class timeAsynTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            try {
                Thread.sleep(600);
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

    private void backToMainActivity() {
        int[] playbackTime = {mYear, mMonth, mDay, mHour, mMinute};
        Log.i(TAG, "backToMainActivity mYear: " + mYear + " mMonth: " + mMonth
                + " mDay: " + mDay + " mHour: " + mHour);

        Intent intent = new Intent();
        intent.putExtra(IS_START_TIME, mIsStartTime);
        intent.putExtra(PLAYBACK_TIME, playbackTime);
        // The result code is FinalInfo.PICKER_ACTIVITY rather than RESULT_OK, so the caller must
        // match on that value.
        setResult(FinalInfo.PICKER_ACTIVITY, intent);

        // The same array goes to the start or stop calendar, chosen by the flag read in onCreate.
        if (mIsStartTime) {
            TimeBarShowInfo.upDateDefaultSearchStartCalendar(playbackTime);
        } else {
            TimeBarShowInfo.upDateDefaultSearchStopCalendar(playbackTime);
        }

        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                backToMainActivity();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
