/*
 * Checks that ticking a channel in Settings puts it under My Favorites in the Live list, that the
 * tick survives a restart, and that ticking it again takes it out. The recorder is seeded into the
 * database before the main screen starts, and the test polls until its login has filled the
 * channel list. The static helpers liveList and texts read what the Live list shows and are shared
 * with the bookmark test in this package.
 */
package com.Ixmetia.i7_MVSHD.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.Host;
import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.database.DbEngine;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.manager.AppManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Settings, Favorites, My Favorites: a ticked channel joins "My Favorites" in the Live channel list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsFavoriteChannelExpandableListAdapterTest {
	@Test
	public void tickedChannelShowsUnderMyFavoritesAcrossRestartUntilUnticked() {
		// A recorder added before: the stand-in recorder
		DbEngine db = new DbEngine(RuntimeEnvironment.getApplication());
		db.openDb();
		db.addDevice(new DeviceInfo("NVR", "", 1, "127.0.0.1", 8000, "admin", "12345"));
		db.closeDb();
		Host host = new Host();
		Activity main = host.startMain();
		// The recorder's login gives its channels
		for (int i = 0; i < 100 && AppManager.getInstance().getDeviceList().get(0).getChannelList().isEmpty(); i++) {
			host.run(200);
		}
		tickSecondChannel(host, main);
		assertEquals("[My Favorites, NVR, Channel 02, NVR]", liveList(host, main));

		// restart gives a new main activity, so main is reassigned before the list is read again.
		main = host.restart();
		assertEquals("[My Favorites, NVR, Channel 02, NVR]", liveList(host, main));

		// The same taps toggle the tick, so a second call unticks the channel.
		tickSecondChannel(host, main);
		assertEquals("[NVR]", liveList(host, main));
	}

	// Settings, Favorites, My Favorites, the recorder, its second channel, then Back
	private static void tickSecondChannel(Host host, Activity main) {
		host.openSettings(1);
		host.tapRow(((ListView) main.findViewById(R.id.setting_favorite_listview)).getChildAt(1));
		host.run(200);
		ListView channels = (ListView) main.findViewById(R.id.settings_favorite_channel_expandablelistview);
		// Child 0 is the recorder group; tapping it expands the group, so child 2 is then its
		// second channel.
		host.tapRow(channels.getChildAt(0));
		host.run(200);
		host.tapRow(channels.getChildAt(2));
		host.tap(main.findViewById(R.id.back_button));
	}

	// The Live tab and what its channel list shows, its first group opened
	static String liveList(Host host, Activity main) {
		host.tap(main.findViewById(R.id.id_main_index_live));
		host.run(300);
		ViewGroup list = (ViewGroup) main.findViewById(R.id.id_channel_listview);
		// A single row has nothing to open; with more rows the first group is tapped open so its
		// children are listed too.
		if (list.getChildCount() > 1) {
			host.tapRow(list.getChildAt(0));
			host.run(300);
		}
		return texts(list).toString();
	}

	static ArrayList<String> texts(View view) {
		ArrayList<String> texts = new ArrayList<String>();
		// Only shown TextViews count, so hidden rows add nothing; groups are walked depth first,
		// giving texts in child order.
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
