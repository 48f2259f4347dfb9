/*
 * Drives the Help page from the main screen's Settings through a Host and checks that the loaded
 * page exists among the assets. It then opens the guide, swipes its pager and reads which
 * indicator dot is selected after each swipe by drawing the indicator into a bitmap. Native
 * graphics mode is needed so that draw produces real pixels for selectedDot to scan. The guide's
 * button must return to the same main activity, with the help page still shown.
 */
package com.Ixmetia.i7_MVSHD.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.Ixmetia.i7_MVSHD.Host;
import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.mode.FinalInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Settings, Help: the help page, and its button to the guide, whose pages swipe with their dots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideActivityTest {
	@Test
	public void helpShowsItsPageAndTheGuideWhoseButtonReturns() throws Exception {
		Host host = new Host();
		host.startMain();
		Activity main = host.openSettings(3);
		String page = shadowOf((WebView) main.findViewById(R.id.help_webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/help_en.html", page);
		// Opening the asset proves the loaded URL names a file that exists; a missing file would
		// throw and fail the test, and the stream is closed at once.
		main.getAssets().open(page.substring("file:///android_asset/".length())).close();

		host.tap(main.findViewById(R.id.help_button));
		Activity guide = host.run(500);
		assertTrue(guide instanceof GuideActivity);
		int[] dots = new int[5];
		dots[0] = selectedDot(guide);
		for (int i = 1; i < dots.length; i++) {
			swipe(guide.findViewById(R.id.pager));
			host.run(300);
			dots[i] = selectedDot(guide);
		}
		// The first entry is read before any swipe and the next four after one swipe each; the
		// last swipe starts on page 3 and leaves it there, so the pager does not wrap.
		assertEquals("[0, 1, 2, 3, 3]", Arrays.toString(dots));

		host.tap(guide.findViewById(R.id.goto_loading));
		assertSame(main, host.run(500));
		assertTrue(main.findViewById(R.id.help_webview).isShown());
	}

	// Which dot, counted from the left, is drawn in the selection colour
	private static int selectedDot(Activity guide) {
		View dots = guide.findViewById(R.id.page_indicator);
		Bitmap bitmap = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
		dots.draw(new Canvas(bitmap));
		// dot starts at -1 and goes up by one at each step from a transparent pixel to a
		// non-transparent one along the middle row, so the first dot's left edge makes it 0. The
		// first pixel in the selection colour returns the count so far, and -1 means no pixel
		// matched.
		int dot = -1;
		int last = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			int pixel = bitmap.getPixel(x, bitmap.getHeight() / 2);
			if (pixel != 0 && last == 0) {
				dot++;
			}
			if (pixel == FinalInfo.SELECTED_COLOR) {
				return dot;
			}
			last = pixel;
		}
		return -1;
	}

	// A finger drawn from right to left across most of the pager
	private static void swipe(View pager) {
		int[] at = new int[2];
		pager.getLocationInWindow(at);
		int y = at[1] + pager.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// x runs from 90% down to 10% of the pager width in steps of 8%, 10 ms apart; on a
			// 1000-pixel pager that is 900, 820, … 100.
			MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, at[0] + pager.getWidth() * (90 - i * 8) / 100, y, 0);
			pager.getRootView().dispatchTouchEvent(event);
			event.recycle();
		}
		// Idling the main looper runs the scroll and page-change work the swipe posted before the
		// dot is read.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
