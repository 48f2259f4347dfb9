package com.Ixmetia.i7_MVSHD.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.component.CustomToast;
import com.Ixmetia.i7_MVSHD.local.LocalConfigureInfo;
import com.Ixmetia.i7_MVSHD.local.LocalConfigureManager;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.manager.InfoManager;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;

import java.util.ArrayList;

/**
 * Local settings page: the start-up password. Protection is on while AppManager's local configure
 * list holds a row, which is what LoadingActivity checks. Ticking the toggle asks for a new password
 * (and the old one when on, to change it); unticking it while on asks for the current one to turn
 * it off.
 */
public class SettingsLocalFragment extends BaseFragment {

	private static String TAG = "SettingsLocalFragment";
	private static int LOCAL_TAG_VALUE = 2;

	private CheckBox mPasswordCheckBox;
	private TableRow mOldPasswordRow;
	private TextView mOldPasswordTitle;
	private EditText mOldPasswordEditText;
	private TableRow mNewPasswordRow;
	private EditText mNewPasswordEditText;
	private TableRow mConfirmPasswordRow;
	private EditText mConfirmPasswordEditText;
	private LinearLayout mButtonLayout;
	private Button mOkButton;
	private Button mCancelButton;

	/**
	 * Factory method that creates the fragment with its tag value as argument.
	 */
	public static SettingsLocalFragment newInstance() {
		SettingsLocalFragment fragment = new SettingsLocalFragment();
		Bundle bundlet = new Bundle();
		bundlet.putInt(FinalInfo.FRAGMENT_TAG_KEY, LOCAL_TAG_VALUE);
		fragment.setArguments(bundlet);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setMainActivity((MainActivity) getActivity());
		View view = inflater.inflate(R.layout.settings_local_fragment, container, false);
		findViews(view);
		setListener();
		showPasswordFrame();
		return view;
	}

	private void findViews(View rootView) {
		mPasswordCheckBox = (CheckBox) rootView.findViewById(R.id.local_password_checkbox);
		mPasswordCheckBox.setChecked(isPasswordOn());
		mOldPasswordRow = (TableRow) rootView.findViewById(R.id.local_old_password_row);
		mOldPasswordTitle = (TextView) rootView.findViewById(R.id.local_old_password_title);
		mOldPasswordEditText = (EditText) rootView.findViewById(R.id.local_old_password_edit);
		mNewPasswordRow = (TableRow) rootView.findViewById(R.id.local_new_password_row);
		mNewPasswordEditText = (EditText) rootView.findViewById(R.id.local_new_password_edit);
		mConfirmPasswordRow = (TableRow) rootView.findViewById(R.id.local_confirm_password_row);
		mConfirmPasswordEditText = (EditText) rootView.findViewById(R.id.local_confirm_password_edit);
		mButtonLayout = (LinearLayout) rootView.findViewById(R.id.local_button_layout);
		mOkButton = (Button) rootView.findViewById(R.id.local_ok_button);
		mCancelButton = (Button) rootView.findViewById(R.id.local_cancel_button);
	}

	private boolean isPasswordOn() {
		return AppManager.getInstance().getLocalConfigureInfoList().size() > 0;
	}

	/**
	 * Clears the fields and shows the rows the toggle asks for: new and confirm to turn on, old
	 * as well to change, the current password alone to turn off.
	 */
	private void showPasswordFrame() {
		boolean isOn = isPasswordOn();
		boolean isChecked = mPasswordCheckBox.isChecked();
		mOldPasswordEditText.setText("");
		mNewPasswordEditText.setText("");
		mConfirmPasswordEditText.setText("");
		mOldPasswordTitle.setText(isChecked ? R.string.local_old_password : R.string.password);
		mOldPasswordRow.setVisibility(isOn ? View.VISIBLE : View.GONE);
		mNewPasswordRow.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		mConfirmPasswordRow.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		mButtonLayout.setVisibility(isOn || isChecked ? View.VISIBLE : View.GONE);
	}

	private void setListener() {
		mPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showPasswordFrame();
			}
		});

		mCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getInstance().getMainActivity().hideSoftInputWindow();
				mPasswordCheckBox.setChecked(isPasswordOn());
				showPasswordFrame();
			}
		});

		mOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getInstance().getMainActivity().hideSoftInputWindow();
				// A refused entry keeps the form as it is
				if (savePassword()) {
					mPasswordCheckBox.setChecked(isPasswordOn());
					showPasswordFrame();
				}
			}
		});
	}

	/**
	 * Checks the fields (empty, old or current password wrong, no match, in that order), then
	 * adds, updates or removes the row, keeping AppManager's list in step with the database.
	 * False when an entry is refused.
	 */
	private boolean savePassword() {
		ArrayList<LocalConfigureInfo> list = AppManager.getInstance().getLocalConfigureInfoList();
		boolean isOn = list.size() > 0;
		boolean isChecked = mPasswordCheckBox.isChecked();
		// LoadingActivity compares the trimmed input
		String oldPassword = mOldPasswordEditText.getText().toString().trim();
		String newPassword = mNewPasswordEditText.getText().toString().trim();
		String confirmPassword = mConfirmPasswordEditText.getText().toString().trim();

		int errorID = -1;
		if ((isOn && oldPassword.equals(""))
				|| (isChecked && (newPassword.equals("") || confirmPassword.equals("")))) {
			errorID = InfoManager.ERROR_APPLICATION_PASSWORD_NULL;
		} else if (isOn && !oldPassword.equals(list.get(0).getPassword())) {
			errorID = isChecked ? InfoManager.ERROR_APPLICATION_OLD_PASSWORD_WRONG
					: InfoManager.ERROR_APPLICATION_PASSWORD_WRONG;
		} else if (isChecked && !newPassword.equals(confirmPassword)) {
			errorID = InfoManager.ERROR_APPLICATION_PASSWORD_NOT_MATCH;
		}
		if (errorID != -1) {
			String errorString = mMainActivity.getToastInfoManager().getErrorStringByID(errorID);
			CustomToast.makeText(mMainActivity, errorString, Toast.LENGTH_SHORT).show();
			return false;
		}

		LocalConfigureManager manager = mMainActivity.getLocalConfigureManager();
		LocalConfigureInfo info = new LocalConfigureInfo();
		info.setIsOpenPasswordProtected(1);
		info.setPassword(newPassword);
		boolean isSaved;
		if (!isChecked) {
			// Off means no row: LoadingActivity prompts whenever one exists
			isSaved = manager.removeLocalConfigure(list.get(0));
			if (isSaved) {
				list.clear();
			}
		} else if (!isOn) {
			// addLocalConfigure only reads the list, so the new row is added here
			isSaved = manager.addLocalConfigure(info);
			if (isSaved) {
				list.add(info);
			}
		} else {
			// A copy is written first, so a failed write leaves the row in memory unchanged
			info.setLocalConfigureID(list.get(0).getLocalConfigureID());
			isSaved = manager.upDataLocalConfigure(info);
			if (isSaved) {
				list.set(0, info);
			}
		}
		Log.i(TAG, "password on: " + isChecked + ", saved: " + isSaved);
		return true;
	}
}
