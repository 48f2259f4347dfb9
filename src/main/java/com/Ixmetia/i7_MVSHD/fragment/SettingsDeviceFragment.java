/*
 * Manages the device screen, where one layout switches between a list of saved devices and a form
 * that shows, adds or edits one device, depending on the mode held in mCurrentDeviceFrame.
 * Clicking a list row loads that device into the form in read mode. The add/save/edit button moves
 * from list to add mode and from read to modify mode; from either edit mode it validates the form,
 * updates or creates the DeviceInfo and starts SaveAsyncTask. That task logs the device in and
 * stores it through DeviceManager off the UI thread, then rebuilds the channel index data and the
 * list. The register type spinner decides which address, alias and port fields apply, and a frame
 * change only reaches the views once DeviceFrameInit runs.
 */
package com.Ixmetia.i7_MVSHD.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.component.CustomToast;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceManager;
import com.Ixmetia.i7_MVSHD.device.LoginDeviceUpdateStruct;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.Ixmetia.i7_MVSHD.manager.ChannelIndexControl;
import com.Ixmetia.i7_MVSHD.manager.InfoManager;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsDeviceFragment extends BaseFragment {

    private static String TAG = "SettingsDeviceFragment";
    /**
     * Stored under FinalInfo.FRAGMENT_TAG_KEY in the arguments of every instance that newInstance
     * builds.
     */
    private static int DEVICE_TAG_VALUE = 0;
    private LinearLayout mViewParent;
    private TextView mTitleTextView;
    private Button mAddSaveEditButton;
    private ListView mListView;
    /**
     * Holds one single-entry map per device, keyed by FinalInfo.SETTINGS_DEVICE_LIST_ITEM_KEY, in
     * the same order as AppManager's device list. This list object is the one handed to the
     * adapter, and it is cleared and refilled in place before the adapter is notified.
     */
    private List<HashMap<String, SettingsDeviceListItemInfo>> mListData = new ArrayList<HashMap<String, SettingsDeviceListItemInfo>>();
    private SettingsDeviceListAdapter mAdapter;

    private EditText mDeviceNameEditText;
    private TextView mDeviceAliasTitle;
    private EditText mDeviceAliasEditText;//per modificare il nick del device
    private TextView mAddressTextView;
    private EditText mAddressEditText;
    private EditText mPortEditText;
    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private EditText mChannelNumEditText;

    private LinearLayout mSettingDeviceListFrame;
    private ScrollView mSettngDeviceEditFrame;
    private RelativeLayout mProgressFrame;
    private LinearLayout mCancleFrame;

    private Spinner mRegisterTypeSpinner;
	private Button mCancleButton;
	/**
	 * The device the form shows outside add mode. A list click sets it, and so does a validated
	 * add, which sets it to the newly built device. The spinner listener and the cancel handler
	 * read it whenever the frame is not ADD_EDIT.
	 */
	private DeviceInfo mEditDevice;
	/**
	 * Holds which of the four form states is active; it changes only through
	 * setCurrentDeviceFrame.
	 */
	private DeviceFrameEnum mCurrentDeviceFrame;
	private AdapterView.OnItemSelectedListener mSpinnerListener;
	/**
	 * The FinalInfo mode that the spinner listener sets; the save handler uses it to choose how
	 * the alias, the address and the port are handled.
	 */
	private int mRegisterType = FinalInfo.EASY_DDNS_MODE;
    /**
     * Spinner labels in position order: 0 easy DDNS, 1 IP/domain, 2 DDNS. This order matches the
     * cases of the spinner listener.
     */
    private String[] DEVREGMODE = new String[3];
    private ArrayAdapter<String> mRegisterTypeSpinnerAdpater = null;
    private DeviceManager mDeviceManager;
    /**
     * setComponentValuesByDevice sets this to false just before it changes the spinner selection,
     * so the listener keeps the loaded port instead of writing 8000. The listener sets it back to
     * true after handling any selection.
     */
    private boolean mSpinnerSetPort = true;//spinner set port 8000
    private TableRow mPortTableRow;
    private TableRow mDeviceAliasTableRow;
    private TextView mLoginInfoTextView;

    public static SettingsDeviceFragment newInstance() {
        SettingsDeviceFragment fragment = new SettingsDeviceFragment();
        Bundle args = new Bundle();
        // The argument value is DEVICE_TAG_VALUE, which is 0.
        args.putInt(FinalInfo.FRAGMENT_TAG_KEY, DEVICE_TAG_VALUE);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // mMainActivity is set here first, because findViews passes it to the list adapter and the
        // spinner adapter.
        setMainActivity((MainActivity) getActivity());
        // Fetched once and then kept; SaveAsyncTask also uses it from its background thread.
        if(mDeviceManager == null){
            mDeviceManager = AppManager.getInstance().getDeviceManager();
        }
        mViewParent = (LinearLayout)inflater.inflate(R.layout.settings_device_fragment, container ,false);
        // findViews builds the adapter and the spinner, setListener then wires them, and the frame
        // starts as LIST_FRAME. DeviceFrameInit is not called here, so the visible frames are
        // whatever the layout declares.
        findViews(mViewParent);
        setListener();
        setCurrentDeviceFrame(DeviceFrameEnum.LIST_FRAME);
        return mViewParent;
    }

    private void findViews(View parent){
        mTitleTextView = (TextView)parent.findViewById(R.id.device_manager_title);
        mAddSaveEditButton = (Button)parent.findViewById(R.id.device_add_button);
        mCancleFrame = (LinearLayout)parent.findViewById(R.id.device_cancle_button_layout);
        mCancleButton = (Button)parent.findViewById(R.id.device_cancle_button);
        mCancleButton.setPadding(16,0,10,0);
        
        // The adapter must exist before refreshListData runs at the end of this method, because
        // that method notifies it.
        mAdapter = new SettingsDeviceListAdapter(mMainActivity,this, mListData);
        mListView =(ListView) parent.findViewById(R.id.setting_device_listview);
        mListView.setAdapter(mAdapter);

        mSettingDeviceListFrame = (LinearLayout)parent.findViewById(R.id.setting_device_list_frame);
        mSettngDeviceEditFrame = (ScrollView)parent.findViewById(R.id.setting_device_edit_frame);
        mProgressFrame = (RelativeLayout) parent.findViewById(R.id.setting_device_login_progress_frame);

        mDeviceNameEditText =(EditText)parent.findViewById(R.id.device_edit_name);

        mDeviceAliasTableRow = (TableRow)parent.findViewById(R.id.device_alias_row);
        mDeviceAliasTitle = (TextView)parent.findViewById(R.id.device_alias_title);
        mDeviceAliasEditText = (EditText)parent.findViewById(R.id.device_edit_alias);

        mAddressTextView = (TextView)parent.findViewById(R.id.device_address_title);
        mAddressEditText =(EditText)parent.findViewById(R.id.device_edit_address);
        mPortTableRow=(TableRow)parent.findViewById(R.id.device_port_row);
        mPortEditText =(EditText)parent.findViewById(R.id.device_edit_port);
        mUserNameEditText =(EditText)parent.findViewById(R.id.device_edit_user_name);
        mPasswordEditText =(EditText)parent.findViewById(R.id.device_edit_password);
        mChannelNumEditText =(EditText)parent.findViewById(R.id.device_edit_channel);
        mLoginInfoTextView =(TextView)parent.findViewById(R.id.login_device_info_textview);
        // Stays hidden until a failed login reports an error code in onPostExecute;
        // DeviceFrameInit hides it again on every frame change.
        mLoginInfoTextView.setVisibility(View.INVISIBLE);
        mRegisterTypeSpinner = (Spinner)parent.findViewById(R.id.device_register_type_spinner);
        refreshListData();
        createSpinnerApater();
    }

    public void createSpinnerApater(){
    	
    	// This label order fixes the spinner positions that the listener maps to register modes
    	// and that setComponentValuesByDevice selects from a device's reg mode.
    	DEVREGMODE[0]=getString(R.string.easy_ddns);
    	DEVREGMODE[1]=getString(R.string.ip_domain);
    	DEVREGMODE[2]=getString(R.string.ddns);

        ArrayList<String> allRegMode = new ArrayList<String>();
        
    	for(int i = 0; i < DEVREGMODE.length; i++ ) {
    		allRegMode.add(DEVREGMODE[i]);
    	}
    	mRegisterTypeSpinnerAdpater = new ArrayAdapter<String>(mMainActivity,android.R.layout.simple_spinner_item, allRegMode);
    	  	
    	mRegisterTypeSpinnerAdpater.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mRegisterTypeSpinner.setAdapter(mRegisterTypeSpinnerAdpater);
        mRegisterTypeSpinner.setPrompt(getString(R.string.device_register_type));
    }
    
    public void refreshListData(){//register item to the struct List<HashMap<String, SettingsDeviceListItemInfo>> mListData 
        // Rebuilt from AppManager's current device list on every call. The positions in mListData
        // therefore match the positions in that list, and the list click handler relies on this.
        mListData.clear();
        for(DeviceInfo deivce : AppManager.getInstance().getDeviceList()){
            SettingsDeviceListItemInfo info = new SettingsDeviceListItemInfo(R.drawable.list_device,deivce.getName(),deivce);
            HashMap<String, SettingsDeviceListItemInfo> map = new HashMap<String, SettingsDeviceListItemInfo>();
            map.put(FinalInfo.SETTINGS_DEVICE_LIST_ITEM_KEY,info);
            mListData.add(map);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void setEditsEnable(boolean isEnable){
        // Focus is cleared before the fields are disabled. The channel count field is neither
        // cleared of focus nor toggled here.
        mDeviceNameEditText.clearFocus();
        mDeviceAliasEditText.clearFocus();
        mAddressEditText.clearFocus();
        mPortEditText.clearFocus();
        mUserNameEditText.clearFocus();
        mPasswordEditText.clearFocus();
        mDeviceNameEditText.setEnabled(isEnable);
        mDeviceAliasEditText.setEnabled(isEnable);
        mAddressEditText.setEnabled(isEnable);
        mPortEditText.setEnabled(isEnable);
        mUserNameEditText.setEnabled(isEnable);
        mPasswordEditText.setEnabled(isEnable);
        mRegisterTypeSpinner.setEnabled(isEnable);
    }

    /**
     * LIST_FRAME shows the saved devices. READ_FRAME shows one device with its fields disabled.
     * ADD_EDIT is a blank form for a new device, and MODIFY_EDIT is the same form filled from
     * mEditDevice.
     */
    private enum DeviceFrameEnum{
        LIST_FRAME, READ_FRAME, ADD_EDIT, MODIFY_EDIT
    }

    private void DeviceFrameInit(){//sets title, button texts and visible frames for the current frame
        mLoginInfoTextView.setVisibility(View.INVISIBLE);
    	switch(getCurrentDeviceFrame() ){
    	case LIST_FRAME:
    		mTitleTextView.setText(R.string.configure_device_manager);
            mAddSaveEditButton.setText(R.string.add);
            mSettingDeviceListFrame.setVisibility(View.VISIBLE);
            mSettngDeviceEditFrame.setVisibility(View.GONE);
            mCancleFrame.setVisibility(View.GONE);
    		break;
    	case READ_FRAME:
    		setEditsEnable(false);
            mTitleTextView.setText(R.string.device_info);
            mAddSaveEditButton.setText(R.string.edit);
            mSettingDeviceListFrame.setVisibility(View.GONE);
            mSettngDeviceEditFrame.setVisibility(View.VISIBLE);
            mCancleFrame.setVisibility(View.VISIBLE);
          
            // In read and add mode the cancel button is labelled as a return to the device list,
            // which is what its handler does for those two frames.
            mCancleButton.setText(R.string.configure_device_manager);
    		break;
    	case ADD_EDIT:
    		setEditsEnable(true);
            mTitleTextView.setText(R.string.add_device);
            mAddSaveEditButton.setText(R.string.save);
            mSettingDeviceListFrame.setVisibility(View.GONE);
            mSettngDeviceEditFrame.setVisibility(View.VISIBLE);
            mCancleFrame.setVisibility(View.VISIBLE);

            mCancleButton.setText(R.string.configure_device_manager);

            // Add mode resets every field to its default: empty name and alias, easy DDNS with its
            // default server address, user admin, password 12345 and one channel. The port field
            // keeps its earlier text.
            mDeviceNameEditText.setText("");
            mDeviceAliasEditText.setText("");
            // When this changes the selection, the spinner listener runs its position 0 branch,
            // which hides the port row and shows the alias row.
            mRegisterTypeSpinner.setSelection(0);//easy ddns 0
            mAddressEditText.setText(R.string.easy_ddns_default_address);
            mUserNameEditText.setText("admin");
            mPasswordEditText.setText("12345");
            mChannelNumEditText.setText("1");

    		break;
    	case MODIFY_EDIT:
    		setEditsEnable(true);
            mTitleTextView.setText(R.string.edit_device);
            mAddSaveEditButton.setText(R.string.save);
            mSettingDeviceListFrame.setVisibility(View.GONE);
            mSettngDeviceEditFrame.setVisibility(View.VISIBLE);
            mCancleFrame.setVisibility(View.VISIBLE);
            // Modify mode labels this button as cancel, because its handler restores the stored
            // values instead of leaving the form.
            mCancleButton.setText(R.string.cancel);
    		break;
    	default:
    		break;
    	}
    }



    /**
     * Fills the form from a device. The address field shows the plain address in IP/domain mode
     * and the DDNS address otherwise. The port field is written only in IP/domain mode, so in the
     * other modes it keeps its earlier text.
     */
    private void setComponentValuesByDevice(DeviceInfo device){
        String tempAddress;
        if(device.getRegMode() == FinalInfo.IP_DOMAIN_MODE){
            tempAddress = device.getAddress();
            mPortEditText.setText(""+device.getPort());

        }else{
            tempAddress = device.getDDNSAddress();
        }
        mDeviceNameEditText.setText(device.getName());
        mDeviceAliasEditText.setText(device.getAliaName());
        mAddressEditText.setText(tempAddress);
        
        // The flag must be false before the selection changes, so the listener's IP/domain branch
        // does not overwrite the port just written with 8000.
        setSpinnerSetPort(false);
        // The reg mode value is used directly as the spinner position, so the mode constants must
        // equal the label positions 0 to 2.
        mRegisterTypeSpinner.setSelection(device.getRegMode());

        mUserNameEditText.setText(device.getUserName());
        mPasswordEditText.setText(""+device.getPassword());
        // A device with no channels still shows 1; for example, 4 channels show 4 and 0 channels
        // show 1.
        if(device.getChannelList().size() < 1){
            mChannelNumEditText.setText("1");
        }else{
            mChannelNumEditText.setText(""+device.getChannelList().size());
        }
        mViewParent.requestLayout();
    }

    private void setListener(){
    	
    	//registration mode selected from the spinner
    	mSpinnerListener =new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected( AdapterView<?> parent, View view,int position, long id){
                // Each position sets mRegisterType, the alias row label, the address label and the
                // port row visibility. In add mode the address gets a default; otherwise it is
                // reloaded from mEditDevice in the form that mode uses, which is the DDNS address
                // for positions 0 and 2 and the plain address for position 1.
                switch(position){
                    case 0:
                        mRegisterType = FinalInfo.EASY_DDNS_MODE;
                        mDeviceAliasTableRow.setVisibility(View.VISIBLE);
                        mDeviceAliasTitle.setText(R.string.device_alias);
                        if(getCurrentDeviceFrame() == DeviceFrameEnum.ADD_EDIT){
                            mAddressEditText.setText(R.string.easy_ddns_default_address);
                        }else{
                            mAddressEditText.setText(mEditDevice.getDDNSAddress());
                        }
                        mPortTableRow.setVisibility(View.GONE);
                        mAddressTextView.setText(R.string.server_address);
                        break;

                    case 1:
                        if (getCurrentDeviceFrame() == DeviceFrameEnum.ADD_EDIT) {
                            mAddressEditText.setText("");
                        } else {
                            mAddressEditText.setText(mEditDevice.getAddress());
                        }
                        mRegisterType = FinalInfo.IP_DOMAIN_MODE;
                        mDeviceAliasTableRow.setVisibility(View.GONE);
                        mPortTableRow.setVisibility(View.VISIBLE);
                        // Skipped once, right after setComponentValuesByDevice, so a loaded port
                        // survives; when the user picks this mode, the field is reset to 8000.
                        if (isSpinnerSetPort()) {
                            mPortEditText.setText("8000");
                        }
                        mAddressTextView.setText(R.string.device_address);
                        break;

                    case 2:
                        if(getCurrentDeviceFrame() == DeviceFrameEnum.ADD_EDIT){
                            mAddressEditText.setText("");
                        }else{
                            mAddressEditText.setText(mEditDevice.getDDNSAddress());
                        }
                        mPortTableRow.setVisibility(View.GONE);
                        mDeviceAliasTableRow.setVisibility(View.VISIBLE);
                        mDeviceAliasTitle.setText(R.string.device_mark);
                        mRegisterType = FinalInfo.IPSERVER_MODE;
                        mAddressTextView.setText(R.string.server_address);
                        break;

                }

                // Re-arms the default port for the next selection, whichever position was chosen.
                setSpinnerSetPort(true);
            }
            
            @Override
            public void onNothingSelected( AdapterView<?> parent) {
            }

        };

        mRegisterTypeSpinner.setOnItemSelectedListener(mSpinnerListener);

        mAddSaveEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	AppManager.getInstance().getMainActivity().hideSoftInputWindow();

                DeviceFrameEnum mOldDeviceFrame = getCurrentDeviceFrame();

                // Only the two edit frames save. From list or read mode, the button just switches
                // to add or modify mode in the last branch.
                if(mOldDeviceFrame == DeviceFrameEnum.ADD_EDIT || mOldDeviceFrame == DeviceFrameEnum.MODIFY_EDIT){

                    String deviceName = mDeviceNameEditText.getText().toString().trim();
                    // The alias comes from the alias field for both DDNS modes and is empty for
                    // IP/domain mode, where the listener hides that row.
                    String aliasName = "";
                    if (mRegisterType == FinalInfo.IP_DOMAIN_MODE) {
                        aliasName = "";
                    } else if (mRegisterType == FinalInfo.EASY_DDNS_MODE ) {
                        aliasName = mDeviceAliasEditText.getText().toString().trim();
                    }else if (mRegisterType == FinalInfo.IPSERVER_MODE ) {
                        aliasName = mDeviceAliasEditText.getText().toString().trim();
                    }

                    String ip = mAddressEditText.getText().toString().trim();
                    // The port is read from the field only in IP/domain mode, and an empty field
                    // gives 8000; the two DDNS modes use the fixed FinalInfo ports. For example,
                    // the field text "554" gives 554 and "abc" gives 0.
                    int port = 8000;

                    if (FinalInfo.IP_DOMAIN_MODE == mRegisterType) {
                        if(mPortEditText.getText().toString() == null || mPortEditText.getText().toString().equals("")){
                            port = 8000;
                        }else{
                            // Digits past an int's range give 0, which checkDeviceInfo refuses.
                            try {
                                port = Integer.valueOf(mPortEditText.getText().toString());
                            } catch (NumberFormatException e) {
                                port = 0;
                            }
                        }
                    } else if(FinalInfo.EASY_DDNS_MODE == mRegisterType){
                        port = FinalInfo.EASY_DDNS_PORT;
                    } else if( FinalInfo.IPSERVER_MODE == mRegisterType){
                        port = FinalInfo.IPSERVER_PORT;
                    }

                    String username = mUserNameEditText.getText().toString();
                    String password = mPasswordEditText.getText().toString();

                    // Validation gets the raw port field text, not the resolved port, and returns
                    // null when every check passes. Otherwise the first failing check is shown as
                    // a toast and nothing is saved.
                    String infoError = checkDeviceInfo(deviceName, aliasName,mRegisterType, ip, mPortEditText.getText().toString(), username, password);
                    if(infoError != null){
                        CustomToast.makeText(mMainActivity, infoError, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    DeviceInfo device = new DeviceInfo(deviceName, aliasName, mRegisterType, ip, port, username, password);
                    // An edit keeps the stored device's ID, while a new device gets -1; the name
                    // check below uses this to tell an add from a modify.
                    if(mOldDeviceFrame == DeviceFrameEnum.MODIFY_EDIT){
                        device.setID(mEditDevice.getID());
                    }else{
                        device.setID(-1);
                    }


                    // For an edit, the name check goes through isModifyDeviceNameExist together
                    // with mEditDevice, so DeviceManager judges whether a device keeping its own
                    // name is allowed. For an add, any existing name is rejected.
                    if(device.getID() > -1){
                        if (mDeviceManager.isModifyDeviceNameExist(device.getName(), mEditDevice)) {
                            String errorString = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_DEVICE_NAME_EXIST);
                            CustomToast.makeText(mMainActivity, errorString, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        if(mDeviceManager.deviceNameExist(device.getName())){
                            String errorString = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_DEVICE_NAME_EXIST);
                            CustomToast.makeText(mMainActivity, errorString, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }


                    // A second duplicate check on the whole device, made after the name check. On
                    // a match only a toast is shown, and the form stays in its edit frame.
                    boolean isExist = mDeviceManager.isDeviceExist(device);


                    if (isExist) {
                        String errorString = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_DEVICE_EXIST);
                        CustomToast.makeText(mMainActivity, errorString, Toast.LENGTH_SHORT).show();

                    } else {
                    	// start loading phrase

                        boolean isNeedDelete = false;
                        boolean isAddAction ;
                        if(mOldDeviceFrame == DeviceFrameEnum.MODIFY_EDIT){
                            isAddAction = false;
                        	// This must run before the setters below change mEditDevice, because
                        	// it compares the stored values with the new device.
                        	isNeedDelete = mEditDevice.isNeedDeleteOldDevice(device);
                            //修改device--->modify device
                            mEditDevice.setName(deviceName);

                            mEditDevice.setRegMode(mRegisterType);
                            // Only the fields of the chosen mode are written: IP/domain updates
                            // the address and port, and the DDNS modes update the alias and the
                            // DDNS address. The values stored for the other modes stay on the
                            // device.
                            if (mRegisterType == FinalInfo.IP_DOMAIN_MODE) {
                                mEditDevice.setAddress(ip);
                                mEditDevice.setPort(port);
                            } else if(mRegisterType == FinalInfo.EASY_DDNS_MODE || mRegisterType == FinalInfo.IPSERVER_MODE){
                                mEditDevice.setAliasName(aliasName);
                                mEditDevice.setDDNSAddress(ip);
                            }
                            mEditDevice.setUserName(username);
                            mEditDevice.setPassword(password);
                            // Refilling the form shows the values as they are now stored, for
                            // example the trimmed name and address.
                            setComponentValuesByDevice(mEditDevice);

                        }else{
                            isAddAction = true;
                            // The validated new device becomes mEditDevice, so the read frame
                            // after the save, and any later modify, work on it.
                            mEditDevice = device;
                            setComponentValuesByDevice(device);
                        }
                        // The button stays disabled and the progress frame visible until
                        // onPostExecute, so a second save cannot start while one is running.
                        mAddSaveEditButton.setEnabled(false);
                        mProgressFrame.setVisibility(View.VISIBLE);

                        // Coming from an edit frame, this always ends in READ_FRAME; the list and
                        // read cases here are not reached from this branch.
                        switch(mOldDeviceFrame){
                        case LIST_FRAME:
                        	setCurrentDeviceFrame(DeviceFrameEnum.ADD_EDIT);
                        	break;
                        case READ_FRAME:
                        	setCurrentDeviceFrame(DeviceFrameEnum.MODIFY_EDIT);
                        	break;
                        case ADD_EDIT:
                        case MODIFY_EDIT:
                        	setCurrentDeviceFrame(DeviceFrameEnum.READ_FRAME);
                        	break;
                        default:
                        	break;
                        }
                        DeviceFrameInit();
                        // The live and playback buttons stay disabled while the login runs;
                        // doInBackground re-enables them when it finishes.
                        FinalInfo.setLivePlayBackButtonEnable(false);
                        //save and login
                        SaveAsyncTask task = new SaveAsyncTask(mEditDevice, isNeedDelete, isAddAction);
                        // The parameters are unused; the task receives everything it needs through
                        // its constructor.
                        task.execute(null, null, null);

                    }
                } else if(mOldDeviceFrame == DeviceFrameEnum.LIST_FRAME || mOldDeviceFrame == DeviceFrameEnum.READ_FRAME){
                	
                    // From the list, the button opens a blank add form; from read mode, it opens
                    // modify mode with the fields already filled from mEditDevice.
                    switch(mOldDeviceFrame){
                    case LIST_FRAME:
                    	setCurrentDeviceFrame(DeviceFrameEnum.ADD_EDIT);
                    	break;
                    case READ_FRAME:
                    	setCurrentDeviceFrame(DeviceFrameEnum.MODIFY_EDIT);
                    	break;
                    case ADD_EDIT:
                    case MODIFY_EDIT:
                    	setCurrentDeviceFrame(DeviceFrameEnum.READ_FRAME);
                    	break;
                    default:
                    	break;
                    }
                   DeviceFrameInit();
                }
            }
        });
        
        
        
        mCancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().getMainActivity().hideSoftInputWindow();
		
				// Read and add mode go back to the list. Modify mode discards typed changes by
				// refilling the form from mEditDevice and returns to read mode. In list mode the
				// frame stays as it is.
				switch(getCurrentDeviceFrame() ){
		    	case READ_FRAME:
		    		setCurrentDeviceFrame(DeviceFrameEnum.LIST_FRAME);
		    		break;
		    	case ADD_EDIT:
		    		setCurrentDeviceFrame(DeviceFrameEnum.LIST_FRAME);
		    		break;
		    	case MODIFY_EDIT:
		    		setComponentValuesByDevice(mEditDevice);
		    		setCurrentDeviceFrame(DeviceFrameEnum.READ_FRAME);
		    		break;
		    	default:
		    		break;
				
				
					}
		
				DeviceFrameInit();
				
				
			}
        });




        //modify and read device data
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id){
                setCurrentDeviceFrame(DeviceFrameEnum.READ_FRAME);
                DeviceFrameInit();
                // The row position indexes AppManager's device list directly. This holds as long
                // as mListData was rebuilt from that list by refreshListData.
                mEditDevice = AppManager.getInstance().getDeviceList().get(position);
                setComponentValuesByDevice(mEditDevice);

            }
                    });
             
            }

	
	  /**
	   * Returns the error text of the first failed check, or null if all pass. The checks run in
	   * this order: name, address (whose message depends on whether the mode is IP/domain), alias
	   * or mark for the DDNS modes, port text present, port number within 1 to 65535, then user
	   * name and password.
	   */
	  private String checkDeviceInfo(String deviceName, String deviceAliasName, int registerType, String address, String port, String userName, String password){
	        String errorInfo = null;
	        InfoManager infomanager=AppManager.getInstance().getMainActivity().getToastInfoManager();
	        int portNum;
	        if(deviceName == null || deviceName.equals("")){
	            return infomanager.getErrorStringByID(InfoManager.ERROR_DEVICE_NAME_NULL);
	        }else if(address == null || address.equals("")){
	    		if(registerType==FinalInfo.IP_DOMAIN_MODE){
	    			return infomanager.getErrorStringByID(InfoManager.ERROR_DEVICE_ADDR_NULL);
			 }else
	    		
	            return infomanager.getErrorStringByID(InfoManager.ERROR_SERVER_ADDR_NULL);
	        }else if(registerType == FinalInfo.EASY_DDNS_MODE){
	            if(deviceAliasName == null || deviceAliasName.equals("")){
	                return infomanager.getErrorStringByID(InfoManager.ERROR_DEVICE_ALIAS_NULL);
	            }
	        }else if(registerType == FinalInfo.IPSERVER_MODE){
	            if(deviceAliasName == null || deviceAliasName.equals("")){
	                return infomanager.getErrorStringByID(InfoManager.ERROR_DEVICE_MARK_NULL);
	            }
	        }
	        
	        // The port text is checked in every register mode, not only in IP/domain mode.
	        if(port == null || port.equals("")){
	    	
	            return infomanager.getErrorStringByID(InfoManager.ERROR_PORT_NULL);
	        }else{
	            // Parses the port field; values outside 1..65535, or past an int's range, give
	            // 8039.
	            try {
	                // The number is parsed from mPortEditText itself, not from the port argument,
	                // whose only use is the emptiness check above.
	                portNum = Integer.valueOf(mPortEditText.getText().toString());
	            } catch (NumberFormatException e) {
	                portNum = 0;
	            }
		    		// For example, "80" passes, while "0", "70000" or "abc" (which parses as 0)
		    		// give the invalid-port error. The user name and password are checked only
		    		// once the port is accepted.
		    		if(portNum < 1 || portNum > 65535){
		    			return infomanager.getErrorStringByID(InfoManager.ERROR_PORT_INVALID);
		    		}else if(userName == null || userName.equals("")){
	            	// The user name and password are compared untrimmed, so a value made only of
	            	// spaces passes.
	            	return infomanager.getErrorStringByID(InfoManager.ERROR_USER_NAME_NULL);
		            
	        		}else if(password == null || password.equals("")){
	            		return infomanager.getErrorStringByID(InfoManager.ERROR_PASSWORD_NULL);
		            
	        		}

	        }
	        
	        return errorInfo;
	    }











    /**
     * Logs the device in and saves it off the UI thread, then refreshes the channel index data and
     * the list on the UI thread. The device it works on is the same object the fragment holds as
     * mEditDevice.
     */
    private class SaveAsyncTask extends AsyncTask{
    	private DeviceInfo mDeviceInfo;
    	private boolean mIsNeedDelete;
    	private boolean mIsAddAction;
    	public SaveAsyncTask(DeviceInfo device, boolean isNeedDelete, boolean isAddAction){
    		mDeviceInfo = device;
    		mIsNeedDelete = isNeedDelete;
    		mIsAddAction = isAddAction;
    	}
    	
		@Override
		protected Object doInBackground(Object... params) {
			LoginDeviceUpdateStruct struct;
			// An edit logs out the old session before logging in with the edited values. If
			// isNeedDeleteOldDevice reported true, the device is removed by ID and added again.
			// Otherwise it is modified in place, and its channel rows are recreated only after a
			// successful login that asks for a channel update.
			if(!mIsAddAction){
			    //edit device and save
                mDeviceInfo.logout();
                struct = mDeviceInfo.login(true);
                if(mIsNeedDelete){
                    mDeviceManager.removeDevice(mDeviceInfo.getID());
                    mDeviceManager.addDevice(mDeviceInfo);
                }else{
                    mDeviceManager.modifyDevice(mDeviceInfo);
                    if(struct.isLoginSuccess() && struct.isNeedUpdateChannelList()){
                        AppManager.getInstance().getDbEngine().reCreateDeviceChannels(mDeviceInfo);
                    }
                }
            }else{
			    //new device login
                struct = mDeviceInfo.login(true);
                // A new device is added whatever the login result; that result is then reported in
                // onPostExecute.
                mDeviceManager.addDevice(mDeviceInfo);
			}
			// Re-enables the live and playback buttons that were disabled before execute, whatever
			// the login outcome.
			FinalInfo.setLivePlayBackButtonEnable(true);
			return struct;
		}
		
		@Override
		protected void onPostExecute(Object result) {
            //刷新ChannelIndex
            ChannelIndexControl.updateOnLineDeviceMark();
            // The result is always the LoginDeviceUpdateStruct that doInBackground returned.
            LoginDeviceUpdateStruct struct =(LoginDeviceUpdateStruct)result;


			mProgressFrame.setVisibility(View.GONE);
			mAddSaveEditButton.setEnabled(true);

			// On a failed login, the error is shown below the form only when the reported net
			// error code is not -1. The channel index and the list are rebuilt either way.
			if (!struct.isLoginSuccess()) {
                if(struct.getLastNetErrorCode() != -1){
                    String errorString = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(struct.getLastNetErrorCode());
                    mLoginInfoTextView.setVisibility(View.VISIBLE);
                    mLoginInfoTextView.setText(errorString);
                }
            }

            ChannelIndexControl.createChannelIndexData();
            AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();

			refreshListData();
            // Uses the same rule as setComponentValuesByDevice, except that exactly 1 channel also
            // shows 1: 0 or 1 channels show 1, and more show the count, for example 8 shows 8.
            if(mDeviceInfo.getChannelList().size() <= 1){
                mChannelNumEditText.setText("1");
            }else{
            mChannelNumEditText.setText(mDeviceInfo.getChannelList().size() + "");
            }
        }
    	
    }

	/**
	 * Records the mode only; callers follow it with DeviceFrameInit to update the views.
	 */
	private void setCurrentDeviceFrame(DeviceFrameEnum deviceFrame) {
		mCurrentDeviceFrame = deviceFrame;
	}
	private DeviceFrameEnum getCurrentDeviceFrame(){
		return mCurrentDeviceFrame;
	}

    private void setSpinnerSetPort(boolean isSetPort) {
        this.mSpinnerSetPort = isSetPort;
    }

    private boolean isSpinnerSetPort() {
        return mSpinnerSetPort;
    }


}
