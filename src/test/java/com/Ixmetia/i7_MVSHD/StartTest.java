package com.Ixmetia.i7_MVSHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.activity.GuideActivity;
import com.Ixmetia.i7_MVSHD.activity.LoadingActivity;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start from the launcher: the splash, the guide on the first start, the main screen (Live)
 * at the next, with the demo recorder listed and shown offline.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartShowsTheGuideAndTheNextTheMainScreen() {
		Host host = new Host();
		assertTrue(host.launch() instanceof LoadingActivity);
		assertTrue(host.settle(LoadingActivity.class) instanceof GuideActivity);
		host.top().onBackPressed();
		host.run(300);
		host.launch();
		Activity main = host.settle(LoadingActivity.class);
		assertTrue(main instanceof MainActivity);
		host.run(1000);
		View demo = ((ExpandableListView) main.findViewById(R.id.id_channel_listview)).getChildAt(0);
		assertEquals("Demo", ((TextView) demo.findViewById(R.id.id_device_channel_text)).getText().toString());
		assertEquals(R.drawable.list_single_channel_device_offline,
				shadowOf(demo.findViewById(R.id.id_device_channel_imageview).getBackground()).getCreatedFromResId());
	}

	/** Issue 25 find 1: Back during the splash leaves the app; the load that ends later starts nothing. */
	@Test
	public void backDuringTheSplashStartsNothingAndTheGuideComesNextTime() {
		Host host = new Host();
		Activity splash = host.launch();
		splash.onBackPressed();
		host.run(2500);
		assertNull(shadowOf(splash).getNextStartedActivity());
		host.launch();
		assertTrue(host.settle(LoadingActivity.class) instanceof GuideActivity);
	}
}
