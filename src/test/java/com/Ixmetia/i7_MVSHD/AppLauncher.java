package com.Ixmetia.i7_MVSHD;

import com.Ixmetia.i7_MVSHD.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under its host, Robolectric, as a user starts it on a phone: from the
 * launcher, then Back, then from the launcher again. Each screen reached is saved as a PNG under
 * target/screens/. Run by the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void start() {
		Host host = new Host();
		host.launch();
		host.settle(LoadingActivity.class);
		host.top().onBackPressed();
		host.run(500);
		host.launch();
		host.settle(LoadingActivity.class);
		host.run(3000);
	}
}
