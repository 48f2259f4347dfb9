package com.Ixmetia.i7_MVSHD.device;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login rule that restoring a layout or a bookmark rests on, against the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	/** Issue 20: another thread sees a recorder logged in only with its whole channel list. */
	@Test
	public void aRecorderIsSeenLoggedInOnlyWithItsWholeChannelList() throws Exception {
		AtomicReference<DeviceInfo> current = new AtomicReference<DeviceInfo>();
		Thread logins = new Thread(() -> {
			for (int i = 0; i < 300; i++) {
				DeviceInfo recorder = new DeviceInfo("NVR", "", 1, "127.0.0.1", 8000, "admin", "12345");
				current.set(recorder);
				recorder.login(true);
				recorder.logout();
			}
		});
		logins.start();
		while (logins.isAlive()) {
			DeviceInfo recorder = current.get();
			if (recorder != null && recorder.getUserID() >= 0) {
				assertEquals(6, recorder.getChannelList().size());
			}
		}
		assertEquals(6, current.get().getChannelList().size()); // the logins did build the list
	}
}
