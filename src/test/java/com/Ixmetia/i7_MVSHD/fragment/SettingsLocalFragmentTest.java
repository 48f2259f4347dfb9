/*
 * Sets, checks and clears the start-up password through the local settings page and answers the
 * prompt that the next start shows. save fills the page's three password fields and returns any
 * toast, answer types into the start prompt and follows a refusal dialog back to the prompt, and
 * stored reads the password rows straight from the database. The first test follows the password
 * across restarts; the second checks the page's refusals and what it writes.
 */
package com.Ixmetia.i7_MVSHD.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.Host;
import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.LoadingActivity;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.database.DbEngine;
import com.Ixmetia.i7_MVSHD.local.LocalConfigureInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Local settings (the start-up password) and the prompt at the next start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsLocalFragmentTest {

	// Types into the rows shown (null leaves one alone), taps OK; gives the toast then shown, or null
	private static String save(Host host, Activity main, String old, String password, String confirm) {
		// Clearing toasts first means null shows that this tap raised no toast, which the tests
		// read as success.
		ShadowToast.reset();
		int[] ids = { R.id.local_old_password_edit, R.id.local_new_password_edit, R.id.local_confirm_password_edit };
		String[] texts = { old, password, confirm };
		for (int i = 0; i < ids.length; i++) {
			// A null entry keeps that field's current text, so a call can fill only the old
			// password or only the new pair.
			if (texts[i] != null) {
				((EditText) main.findViewById(ids[i])).setText(texts[i]);
			}
		}
		host.tap(main.findViewById(R.id.local_ok_button));
		return ShadowToast.getTextOfLatestToast();
	}

	// Types into the start prompt and taps OK; gives the refusal's message once its OK brought the prompt back
	private static String answer(Host host, String password) {
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.password_edit)).setText(password);
		host.tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		// If the latest dialog is still the prompt, or the new one has already closed, no refusal
		// was shown and null is returned.
		if (info == prompt || !info.isShowing()) {
			return null;
		}
		host.shot();
		String message = ((TextView) info.findViewById(android.R.id.message)).getText().toString();
		host.tap(info.getButton(DialogInterface.BUTTON_POSITIVE));
		// Confirming a refusal must bring the prompt back, so the next answer call can type into
		// it again.
		assertTrue(prompt.isShowing());
		return message;
	}

	@Test
	public void passwordIsAskedAtStartUntilTurnedOff() {
		Host host = new Host();
		host.startMain();
		Activity main = host.openSettings(2);
		// Ticking the box turns the password on, so this first save needs no old password.
		host.tap(main.findViewById(R.id.local_password_checkbox));
		assertNull(save(host, main, null, "1234", "1234"));

		// This start must stop at the password prompt instead of going straight to the main
		// screen.
		host.restart();
		assertTrue(Host.isDialogShown());
		// An empty answer and a wrong one each get their own message before the right password is
		// accepted.
		assertEquals(main.getString(R.string.device_password_null), answer(host, ""));
		assertEquals(main.getString(R.string.local_configure_password_wrong), answer(host, "12"));
		assertNull(answer(host, "1234"));
		// settle waits past the loading screen, whose end must be the main activity.
		main = host.settle(LoadingActivity.class);
		assertTrue(main instanceof MainActivity);

		host.openSettings(2);
		// A wrong old password is refused even though the new pair matches.
		assertEquals(main.getString(R.string.local_configure_old_password_wrong), save(host, main, "9999", "5678", "5678"));
		// Unticking switches the password off with only the old password, after which a restart
		// goes straight to the main screen.
		host.tap(main.findViewById(R.id.local_password_checkbox));
		assertNull(save(host, main, "1234", null, null));
		assertTrue(host.restart() instanceof MainActivity);
	}

	@Test
	public void pageRefusesEmptyUnmatchedAndWrongPasswordsAndStoresTheChange() {
		Host host = new Host();
		host.startMain();
		Activity main = host.openSettings(2);
		host.tap(main.findViewById(R.id.local_password_checkbox));
		assertEquals(main.getString(R.string.device_password_null), save(host, main, null, "1", ""));
		assertEquals(main.getString(R.string.password_not_match), save(host, main, null, "1", "2"));
		// After both refusals nothing has been stored.
		assertEquals("[]", stored().toString());
		assertNull(save(host, main, null, "1", "1"));
		// Changed: the old password no longer turns it off
		assertNull(save(host, main, "1", "3", "3"));
		// Only the latest password is kept: one row holding 3, not 1.
		assertEquals("[3]", stored().toString());
		host.tap(main.findViewById(R.id.local_password_checkbox));
		// Turning it off with the replaced password 1 is refused as wrong.
		assertEquals(main.getString(R.string.local_configure_password_wrong), save(host, main, "1", null, null));
	}

	// The passwords the next start reads
	private static ArrayList<String> stored() {
		DbEngine db = new DbEngine(RuntimeEnvironment.getApplication());
		db.openDb();
		ArrayList<LocalConfigureInfo> rows = new ArrayList<LocalConfigureInfo>();
		db.getLocalConfigureInfo(rows);
		db.closeDb();
		ArrayList<String> passwords = new ArrayList<String>();
		for (LocalConfigureInfo row : rows) {
			passwords.add(row.getPassword());
		}
		return passwords;
	}
}
