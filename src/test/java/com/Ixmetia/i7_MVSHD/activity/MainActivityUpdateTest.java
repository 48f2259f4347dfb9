/*
 * Tests the update question that the main screen asks at start. MarketSession publishes a version
 * code one above the installed one, and a registered content provider serves the android_id.
 * question polls for the latest dialog, and isAsking reads the stored "update" flag. Each test
 * restarts the main screen through Host to see how the user's answer and the store's listing
 * change the next start. tearDown unpublishes the package so that a published version does not
 * reach the next test.
 */
package com.Ixmetia.i7_MVSHD.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.Host;
import com.Ixmetia.i7_MVSHD.R;
import com.gc.android.market.api.MarketSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The update check at the main screen's start, against the app-store stand-in: a version the test
 * publishes there, and the phone's gservices android_id the check needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityUpdateTest {
	private static final String PNAME = "com.Ixmetia.i7_MVSHD";

	/** The phone's Google services settings: android_id as a decimal number. */
	public static class Gservices extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "name", "value" });
			// Only a query whose first selection argument is android_id gets a row; any other
			// query returns an empty cursor with the two columns, and a null selectionArgs is
			// checked first so it does not throw.
			if (selectionArgs != null && "android_id".equals(selectionArgs[0])) {
				cursor.addRow(new Object[] { "android_id", "3987654321012345678" });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Registering the provider under this authority before each test lets the update check's
		// lookup reach Gservices.
		Robolectric.setupContentProvider(Gservices.class, "com.google.android.gsf.gservices");
	}

	@After
	public void tearDown() {
		MarketSession.unpublish(PNAME);
	}

	private static void publishNewerVersion() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Publishing versionCode + 1 makes the listed version newer than the installed package: if
		// 5 is installed, 6 is published.
		MarketSession.publish(PNAME, app.getPackageManager().getPackageInfo(PNAME, 0).versionCode + 1);
	}

	// The update question, if it shows within about two seconds
	private static AlertDialog question(Host host, Activity main) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The loop takes up to 20 steps of 100 ms of host time, about two seconds. The latest
		// dialog may be an older one already dismissed, so isShowing is checked as well.
		for (int i = 0; i < 20 && (dialog == null || !dialog.isShowing()); i++) {
			host.run(100);
			dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		}
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		assertEquals(main.getString(R.string.application_update),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		return dialog;
	}

	private static boolean isAsking(Activity main) {
		// The flag defaults to true when it has never been written, so a fresh install asks.
		return main.getSharedPreferences("ivms_preference", 0).getBoolean("update", true);
	}

	@Test
	public void newerVersionInTheStoreIsOfferedAndUpdateOpensItsPage() throws Exception {
		Host host = new Host();
		Activity main = host.startMain();
		// With nothing published, no question appears at the first start.
		assertEquals(null, question(host, main));

		publishNewerVersion();
		main = host.restart();
		host.tap(question(host, main).getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("http://market.android.com/details?id=" + PNAME, shadowOf(main).getNextStartedActivity().getDataString());
		assertFalse(isAsking(main));
	}

	@Test
	public void cancelSilencesTheQuestionUntilNoNewerVersionIsListed() throws Exception {
		Host host = new Host();
		publishNewerVersion();
		Activity main = host.startMain();
		host.tap(question(host, main).getButton(DialogInterface.BUTTON_NEGATIVE));
		// Cancel stores false. The following start stays silent while the newer version is listed.
		// Once the listing is gone, a start sets the flag back to true, so a later newer version
		// asks again.
		assertFalse(isAsking(main));
		main = host.restart();
		assertEquals(null, question(host, main));

		MarketSession.unpublish(PNAME);
		main = host.restart();
		assertTrue(isAsking(main));
		publishNewerVersion();
		main = host.restart();
		assertTrue(question(host, main) != null);
	}
}
