/*
 * Shows a help page loaded from a bundled HTML asset chosen by the device language, plus a button
 * that opens GuideActivity. Before starting GuideActivity, the button clears the main activity's
 * live screen status and passes the boolean extra "help" set to true. newInstance stores tag value
 * 3 in the arguments.
 */
package com.Ixmetia.i7_MVSHD.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.GuideActivity;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;

import java.util.Locale;

public class SettingsHelpFragment extends BaseFragment{
	
	@SuppressWarnings("unused")
	private static String TAG = "SettingsHelpFragment";
	/**
	 * Stored under FinalInfo.FRAGMENT_TAG_KEY in the arguments by newInstance.
	 */
	private static int HELP_TAG_VALUE = 3;
	
	private WebView mWebView;
	private Button mHelpButton;
	private LinearLayout mViewParent;
	
	
	 /**
     * Factory method that creates the fragment with its tag value as argument.
     */
    public static SettingsHelpFragment newInstance() {
    	SettingsHelpFragment fragment = new SettingsHelpFragment();
        Bundle bundlet = new Bundle();
        bundlet.putInt(FinalInfo.FRAGMENT_TAG_KEY, HELP_TAG_VALUE);
        fragment.setArguments(bundlet);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	mViewParent = (LinearLayout)inflater.inflate(R.layout.settings_help_fragment, container, false);
        findViews(mViewParent);
        setListener();
        return mViewParent;
    }
    
    private void findViews(View rootView){
    	mHelpButton = (Button) rootView.findViewById(R.id.help_button);
    	
    	mWebView = (WebView) rootView.findViewById(R.id.help_webview);
    	// getLanguage returns a language code such as "zh", "en" or "de"; here "zh" loads help_cn,
    	// "en" loads help_en, and every other code, for example "de", loads help_pl.
    	String language = Locale.getDefault().getLanguage();
    	if("zh".equals(language)){
    		mWebView.loadUrl("file:///android_asset/help_cn.html");
    	}else if("en".equals(language)){
    		mWebView.loadUrl("file:///android_asset/help_en.html");
    	}else{
    		mWebView.loadUrl("file:///android_asset/help_pl.html");
    	}
    }
    
    
    private void setListener(){
    	this.mHelpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the live screen status before leaving the current screen for
				// GuideActivity.
				mMainActivity.getWindowControl().clearLiveScreenStatus();
				Intent intent = new Intent();
				intent.putExtra("help", true);
				intent.setClass(mMainActivity, GuideActivity.class);
				// Started through the fragment's own startActivity, using the intent whose target
				// class was set to GuideActivity.
				SettingsHelpFragment.this.startActivity(intent);
			}
		});
    }


}
