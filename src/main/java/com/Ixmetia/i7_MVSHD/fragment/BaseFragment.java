/*
 * Gives fragments a protected reference to the MainActivity. The reference stays null until
 * setMainActivity is called.
 */
package com.Ixmetia.i7_MVSHD.fragment;

import android.app.Fragment;

import com.Ixmetia.i7_MVSHD.activity.MainActivity;

public class BaseFragment extends Fragment {
	protected MainActivity mMainActivity;
	
	public void setMainActivity(MainActivity mainActivity)
	{
		mMainActivity = mainActivity;
	}
}
