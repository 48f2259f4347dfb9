/*
 * Shows a four-page swipeable introduction whose page layouts are chosen by the device language,
 * with a dot indicator that follows the current page. PageAdapter creates one GuideFragment per
 * position and passes the index through fragment arguments; the page-change listener keeps the
 * indicator in step. The button either starts MainActivity on the first-run path or, when the
 * activity was opened with the "help" extra, just closes and returns to whatever launched it.
 */
package com.Ixmetia.i7_MVSHD.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.component.PageIndicatorsView;

import java.util.Locale;

public class GuideActivity extends FragmentActivity {

	private static final String TAG = "GuideActivity";

	private static final String INDEX_KEY = "INDEX";

	/**
	 * Fixed number of pages; GuideFragment has distinct layouts for indices 0 to 3 only.
	 */
	private static final int PAGE_COUNT = 4;

	private PageAdapter mPageAdapter; // Viewpager 适配器
	private ViewPager mViewPager;// 页卡内容

	private PageIndicatorsView mPageIndicator;

	private Button mGoToLoadingButton;

	private int mSelectedPageIndex;

	/**
	 * True when the launching intent carried "help" = true; it decides whether the finish button
	 * starts MainActivity or only closes the guide.
	 */
	private boolean mIsFromHelp = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_activity);
		Intent intent = getIntent();
		if (intent != null) {
			mIsFromHelp = intent.getBooleanExtra("help", false);
		}
		mPageAdapter = new PageAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mPageAdapter);
		mGoToLoadingButton = (Button) findViewById(R.id.goto_loading);

		mPageIndicator = (PageIndicatorsView) findViewById(R.id.page_indicator);

		setListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	private void setListener() {
		mGoToLoadingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mIsFromHelp) {
					Intent intent = new Intent();
					// This flag tells MainActivity it was entered from the guide or loading
					// screen, the same flag LoadingActivity.startMainActivity sets.
					intent.putExtra(MainActivity.INTENT_FROM_GUIDE_OR_LOADING, true);
					intent.setClass(GuideActivity.this, MainActivity.class);
					startActivity(intent);
				}
				finish();
			}

		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Stores the new index and moves the indicator dot to match the swiped page.
				mSelectedPageIndex = position;
				mPageIndicator.setSelectIndex(position);
			}
		});
	}

	private static class GuideFragment extends Fragment {
		private int mPageIndex;

		/**
		 * The index is kept in the arguments bundle rather than a field set by a constructor, so
		 * the framework can recreate the fragment showing the same page.
		 */
		public static GuideFragment getInstance(int index) {
			GuideFragment guide = new GuideFragment();

			Bundle args = new Bundle();
			args.putInt(INDEX_KEY, index);
			guide.setArguments(args);
			return guide;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Missing arguments fall back to page 0.
			mPageIndex = getArguments() != null ? getArguments().getInt(INDEX_KEY) : 0;

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = null;
			// Chinese uses the guide_layout_* set, English the guide_layout_en_* set, and every
			// other language the guide_layout_pl_* set. In each set, an index outside 0 to 3 shows
			// the first page.
			String language = Locale.getDefault().getLanguage();
			if ("zh".equals(language)) {
				switch (mPageIndex) {
				case 0:
					v = inflater.inflate(R.layout.guide_layout_1, container, false);
					break;
				case 1:
					v = inflater.inflate(R.layout.guide_layout_2, container, false);
					break;
				case 2:
					v = inflater.inflate(R.layout.guide_layout_3, container, false);
					break;
				case 3:
					v = inflater.inflate(R.layout.guide_layout_4, container, false);
					break;
				default:
					v = inflater.inflate(R.layout.guide_layout_1, container, false);
					break;
				}
			}else if ("en".equals(language)) {
				switch (mPageIndex) {
				case 0:
					v = inflater.inflate(R.layout.guide_layout_en_1, container, false);
					break;
				case 1:
					v = inflater.inflate(R.layout.guide_layout_en_2, container, false);
					break;
				case 2:
					v = inflater.inflate(R.layout.guide_layout_en_3, container, false);
					break;
				case 3:
					v = inflater.inflate(R.layout.guide_layout_en_4, container, false);
					break;
				default:
					v = inflater.inflate(R.layout.guide_layout_en_1, container, false);
					break;
				}
			}else {
				switch (mPageIndex) {
				case 0:
					v = inflater.inflate(R.layout.guide_layout_pl_1, container, false);
					break;
				case 1:
					v = inflater.inflate(R.layout.guide_layout_pl_2, container, false);
					break;
				case 2:
					v = inflater.inflate(R.layout.guide_layout_pl_3, container, false);
					break;
				case 3:
					v = inflater.inflate(R.layout.guide_layout_pl_4, container, false);
					break;
				default:
					v = inflater.inflate(R.layout.guide_layout_pl_1, container, false);
					break;
				}
			}


			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

	}

	/**
	 * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so getItem runs
	 * only the first time a position is needed.
	 */
	private class PageAdapter extends FragmentPagerAdapter {

		public PageAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			return GuideFragment.getInstance(position);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

	}
}
