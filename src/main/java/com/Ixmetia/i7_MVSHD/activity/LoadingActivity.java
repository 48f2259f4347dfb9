/*
 * Runs the splash screen. It loads the database, bookmarks, devices, channel index and local
 * settings on a background thread, keeps the screen up for at least 1.8 s, then routes to the
 * guide, the main screen or a password prompt. The background step also detects the first launch
 * after an install or upgrade through shared preferences, and seeds a demo device when the device
 * table is empty. onPostExecute clears the first-run flag and picks the next screen; if a local
 * password is configured, the two dialogs built in onCreate loop until the right password is
 * entered or the user cancels.
 */
package com.Ixmetia.i7_MVSHD.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.favorite.BookMarkGroup;
import com.Ixmetia.i7_MVSHD.favorite.MyFavoriteInfo;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.manager.ChannelIndexControl;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;

public class LoadingActivity extends Activity {
	private static final String TAG = "LoadingActivity";
	
	/**
	 * Minimum splash time in milliseconds; faster loads are padded with a sleep.
	 */
	private static final long LOAD_MIN_TIME = 1800;
	
	/**
	 * Preference file and keys; "first" is read with a default of true, so a fresh install counts
	 * as a first run.
	 */
	public static final String PREFERENCE_STRING = "ivms_preference"; 
	public static final String PREFERENCE_ATTRIBUTE_SHOW_UPDATE = "update";
	public static final String PREFERENCE_ATTRIBUTE_FIRST = "first";
	public static final String PREFERENCE_ATTRIBUTE_UPDATE_VERSION = "update_version";
	
	private EditText mPasswordEditText;
	
	private AlertDialog mPasswordAlertDialog;
	private AlertDialog mInfoInValidateAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_activity);
		
		// Both dialogs are built up front so onPostExecute and each other's buttons can show them
		// directly.
		createInputDialog();
		createInvalidateDialog();
		AppManager.getInstance().initLocalConfig(this);
		AppManager.getInstance().setAppContext(this);
		
		
		
	
			new AsyncTask<Object, Object, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					long loadStart = System.currentTimeMillis();
					AppManager.getInstance().createDbEngine(LoadingActivity.this);
					AppManager.getInstance().getDbEngine().openDb();
					
					// A single bookmark group is rebuilt and filled from the database; other
					// screens read it as group 0.
					AppManager.getInstance().getBookMarkGroup().clear();
					AppManager.getInstance().getBookMarkGroup().add(new BookMarkGroup(getResources().getString(R.string.my_bookmark)));
					AppManager.getInstance().getDbEngine().getBookmakItems(AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector());
					
					AppManager.getInstance().getMyFavorite().clear();
					AppManager.getInstance().getMyFavorite().add(new MyFavoriteInfo(getResources().getString(R.string.my_favorite)));
					
					/**
					 * 在应用更新后第一次打开应用
					 */
					SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCE_STRING, MODE_PRIVATE);
					// The stored version defaults to 1. If the installed versionCode is higher
					// (for example stored 3, installed 4), the new code is recorded and the
					// first-run flag is set, so an upgrade replays the first-run flow, including
					// the guide.
					int lastVersionCode = sharedPreferences.getInt(PREFERENCE_ATTRIBUTE_UPDATE_VERSION, 1);
					PackageManager pm = getPackageManager();
					PackageInfo packageInfo = null;
					try {
						packageInfo = pm.getPackageInfo(getPackageName(),0);
						if (packageInfo.versionCode > lastVersionCode) {
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putInt(PREFERENCE_ATTRIBUTE_UPDATE_VERSION, packageInfo.versionCode);
							editor.putBoolean(PREFERENCE_ATTRIBUTE_FIRST, true);
							editor.commit();
						}
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}

					/**
					 * 如果首次运行，读取数据库设备数是否为空，如果为空，添加示范设备
					 */
					if (sharedPreferences.getBoolean(PREFERENCE_ATTRIBUTE_FIRST, true)) {
						// On a first run with no stored devices, a demo device is added through
						// the device manager.
						AppManager.getInstance().getDeviceList().clear();
						AppManager.getInstance().getDbEngine().getDeviceList(AppManager.getInstance().getDeviceList());
						if (AppManager.getInstance().getDeviceList().size() == 0) { 
							DeviceInfo deviceinfo = new DeviceInfo("Demo", "",FinalInfo.IP_DOMAIN_MODE, "203.0.113.18", 8800, "admin", "DEMO_PASSWORD");
							AppManager.getInstance().getDeviceManager().addDevice(deviceinfo);
						}
					}
					
					// The device list is reloaded from the database on every launch, whichever
					// branch ran above.
					AppManager.getInstance().getDeviceList().clear();
					AppManager.getInstance().getDbEngine().getDeviceList(AppManager.getInstance().getDeviceList());
					
					
					ChannelIndexControl.createChannelIndexData();
					
					
					AppManager.getInstance().getLocalConfigureInfoList().clear();
					AppManager.getInstance().getDbEngine().getLocalConfigureInfo(AppManager.getInstance().getLocalConfigureInfoList());
					
					// For example, a load that took 500 ms sleeps another 1300 ms; a load over
					// 1800 ms adds no delay.
					long useTime = System.currentTimeMillis() - loadStart;
					if (useTime < LOAD_MIN_TIME) {
						try {
							Thread.sleep(LOAD_MIN_TIME - useTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					// Back during the splash finished this activity: nothing is shown or started.
					if (isFinishing()) {
						return;
					}
					SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCE_STRING, MODE_PRIVATE);// 生成共享参数
					// The flag is read before it is cleared so that this launch still counts as a
					// first run; it is then stored as false for later launches.
					boolean isFirst = sharedPreferences.getBoolean(PREFERENCE_ATTRIBUTE_FIRST, true);
					if (isFirst) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean(PREFERENCE_ATTRIBUTE_FIRST, false);
						editor.commit();
					}
					
					boolean needInput = false;
					// Any stored local configuration entry means a password is required, and entry
					// 0 holds that password.
					int passwordCount = AppManager.getInstance().getLocalConfigureInfoList().size();
					 if (passwordCount > 0) {
					    needInput = true;
					 }

						/**
						 * 无需密码时，首次运行进入引导页，否则进入主页
						 */
					 
						if (!needInput) {
							// The guide appears only on a first run without a password; with a
							// password, even a first run goes straight to MainActivity after the
							// prompt.
							if (isFirst) {
								//进入引导页
								startGuidActivity();
								
							}else {
								//进入主页
							
	                           startMainActivity();
							}
						}else { //弹出对话框输入密码
						
					    mPasswordAlertDialog.show();
							
						}
					
					
				}
			}.execute(null,null,null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		finish();
	}

	// 进入主页
	private void startMainActivity() {
		Intent intent = new Intent();
		intent.putExtra(MainActivity.INTENT_FROM_GUIDE_OR_LOADING, true);
		intent.setClass(LoadingActivity.this, MainActivity.class);
		// finish() runs right after starting MainActivity, so the splash screen does not stay on
		// the back stack; startGuidActivity does the same.
		startActivityForResult(intent, 0);
		finish();
	}
	
	private void startGuidActivity() {
		Intent intent = new Intent();
		intent.setClass(LoadingActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void createInputDialog() {
		View passwordInputDialogView = LayoutInflater.from(LoadingActivity.this).inflate(R.layout.alert_dialog_text_entry, null);
		mPasswordEditText = (EditText) passwordInputDialogView.findViewById(R.id.password_edit);

		AlertDialog.Builder inputAlertDialogBuilder = new AlertDialog.Builder(LoadingActivity.this);
		inputAlertDialogBuilder.setTitle(R.string.local_configure_please_input_password);
		inputAlertDialogBuilder.setView(passwordInputDialogView);

		inputAlertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The input is trimmed and must be non-empty and exactly equal to the password of
				// configuration entry 0.
				String tempPassword = mPasswordEditText.getText().toString().trim();
				String password = AppManager.getInstance().getLocalConfigureInfoList().get(0).getPassword();
				if (tempPassword != null && !tempPassword.equals("") && tempPassword.equals(password)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
		                    InputMethodManager.HIDE_NOT_ALWAYS);//切换软键盘
					startMainActivity();
				}else {
					// On failure the field is cleared, and the hint dialog says whether the input
					// was empty or wrong.
					mPasswordEditText.setText("");
					String message;
					if (tempPassword == null || tempPassword.equals("")) {
						message = AppManager.getInstance().getAppContext().getString(R.string.device_password_null);
					}else{
						message = AppManager.getInstance().getAppContext().getString(R.string.local_configure_password_wrong);
					}
					mInfoInValidateAlertDialog.setMessage(message);
					mInfoInValidateAlertDialog.show();
				}
			}
		});
		
		inputAlertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel ends startup: this activity finishes and the database opened during
				// loading is closed.
				LoadingActivity.this.finish();
				AppManager.getInstance().getDbEngine().closeDb();
			}
		});
		mPasswordAlertDialog = inputAlertDialogBuilder.create();
	}
	
	private void createInvalidateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LoadingActivity.this);
		builder.setTitle(R.string.hint);
		builder.setMessage(R.string.local_configure_password_wrong);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// AlertDialog buttons dismiss their dialog, so OK here reopens the password
				// prompt, looping until the password is correct or the user cancels.
				mPasswordAlertDialog.show();
			}
		});
		mInfoInValidateAlertDialog = builder.create();
	}
}
