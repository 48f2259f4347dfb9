package com.Ixmetia.i7_MVSHD.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.media.ImageReader;

import com.Ixmetia.i7_MVSHD.component.CustomSurfaceView;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

/** The rules playback rests on: the search span's bounds and the end of a played span. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayBackRulesTest {

	/** Moving one end keeps the span within 1 minute and 3 days by moving the other end. */
	@Test
	public void searchSpanKeepsWithinOneMinuteAndThreeDays() {
		TimeBarShowInfo.setDefaultSearchCalendar();
		TimeBarShowInfo.upDateDefaultSearchStartCalendar(new int[] {2026, 0, 10, 12, 0});
		TimeBarShowInfo.upDateDefaultSearchStopCalendar(new int[] {2026, 0, 12, 12, 0}); // 2 days: kept
		assertSpan(new int[] {2026, 1, 10, 12, 0}, new int[] {2026, 1, 12, 12, 0});
		TimeBarShowInfo.upDateDefaultSearchStopCalendar(new int[] {2026, 0, 20, 12, 0}); // 10 days
		assertSpan(new int[] {2026, 1, 17, 12, 0}, new int[] {2026, 1, 20, 12, 0});
		TimeBarShowInfo.upDateDefaultSearchStopCalendar(new int[] {2026, 0, 17, 11, 0}); // before the start
		assertSpan(new int[] {2026, 1, 17, 10, 59}, new int[] {2026, 1, 17, 11, 0});
		TimeBarShowInfo.upDateDefaultSearchStartCalendar(new int[] {2026, 0, 18, 0, 0}); // after the stop
		assertSpan(new int[] {2026, 1, 18, 0, 0}, new int[] {2026, 1, 18, 0, 1});
	}

	private static void assertSpan(int[] start, int[] stop) {
		assertArrayEquals(start, TimeBarShowInfo.getDefualtSearchTime()[0]);
		assertArrayEquals(stop, TimeBarShowInfo.getDefualtSearchTime()[1]);
	}

	/** The recorder's 100 is held at 99 while the player still has data queued; then it is 100. */
	@Test
	public void endIsReportedOnceThePlayerHasShownAllThatCame() throws Exception {
		int user = AppManager.getInstance().getNetSDKInstance().NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "12345",
				new NET_DVR_DEVICEINFO_V30());
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, -1);
		Calendar stop = (Calendar) start.clone();
		stop.add(Calendar.SECOND, 1);
		ImageReader surface = ImageReader.newInstance(16, 16, PixelFormat.RGBA_8888, 2);
		PlayBack playBack = new PlayBack();
		assertTrue(playBack.startPlay(user, 1, start, stop, surface.getSurface(),
				new CustomSurfaceView(RuntimeEnvironment.getApplication(), null)));
		for (int i = 0; i < 20 && !playBack.isPlaying(); i++) {
			Thread.sleep(50);
		}
		AppManager.getInstance().getPlaySDKInstance().pause(playBack.getPlayPort(), 1); // the decoder holds what comes
		Thread.sleep(1500); // the whole second has come: the recorder says 100
		assertEquals(99, playBack.getPlaybackPos());
		assertEquals(99, playBack.getPlaybackPos());
		AppManager.getInstance().getPlaySDKInstance().pause(playBack.getPlayPort(), 0);
		Thread.sleep(500);
		assertEquals(100, playBack.getPlaybackPos());
		playBack.stopPlay();
		surface.close();
	}
}
