package com.Ixmetia.i7_MVSHD.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixmetia.i7_MVSHD.Host;
import com.Ixmetia.i7_MVSHD.R;
import com.Ixmetia.i7_MVSHD.activity.GuideActivity;
import com.Ixmetia.i7_MVSHD.activity.LoadingActivity;
import com.Ixmetia.i7_MVSHD.activity.MainActivity;
import com.Ixmetia.i7_MVSHD.database.DbEngine;
import com.Ixmetia.i7_MVSHD.local.LocalConfigureInfo;
import com.Ixmetia.i7_MVSHD.manager.AppManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Local settings (the start-up password) and the prompt at the next start. Also holds the user's
 * steps the settings tests share: opening a settings page and starting the app again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsLocalFragmentTest {

	@Before
	public void setUp() throws Exception {
		newProcess();
	}

	/**
	 * A new install starts a new process; here the app's singleton outlives a test, so the database
	 * engine it holds, bound to an earlier test's files, is dropped.
	 */
	public static void newProcess() throws Exception {
		Field engine = AppManager.class.getDeclaredField("mDbEngine");
		engine.setAccessible(true);
		engine.set(AppManager.getInstance(), null);
	}

	/** Host.startMain, waiting for each screen as long as the shared machine takes. */
	public static Activity startMain(Host host) {
		host.launch();
		Activity top = settle(host, LoadingActivity.class);
		if (top instanceof GuideActivity) {
			host.tap(top.findViewById(R.id.goto_loading));
			top = settle(host, GuideActivity.class);
		}
		return top;
	}

	/** Back, OK to the exit question, then the launcher again; gives the screen or prompt the start reaches. */
	public static Activity restart(Host host) {
		host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.run(200);
		host.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		host.run(200);
		settle(host, MainActivity.class);
		host.launch();
		return settle(host, LoadingActivity.class);
	}

	// Runs the app until a screen of another class than this is on top, or a dialog shows (at most 30 s)
	private static Activity settle(Host host, Class<?> screen) {
		Activity top = host.run(200);
		for (int i = 0; i < 150 && screen.isInstance(top) && !isDialogShown(); i++) {
			top = host.run(200);
		}
		return top;
	}

	private static boolean isDialogShown() {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/** The Settings tab, then a row of its menu: 0 devices, 1 favorites, 2 local, 3 help. */
	public static Activity openSettings(Host host, Activity main, int row) {
		host.tap(main.findViewById(R.id.id_main_index_set));
		host.run(300);
		tapRow(host, ((ListView) main.findViewById(R.id.id_settings_index_fragment)).getChildAt(row));
		return host.run(300);
	}

	/** A tap on a list's row: the list acts on it once the row has shown pressed. */
	public static void tapRow(Host host, View row) {
		host.tap(row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}

	// Types into the rows shown (null leaves one alone), taps OK; gives the toast then shown, or null
	private static String save(Host host, Activity main, String old, String password, String confirm) {
		ShadowToast.reset();
		int[] ids = { R.id.local_old_password_edit, R.id.local_new_password_edit, R.id.local_confirm_password_edit };
		String[] texts = { old, password, confirm };
		for (int i = 0; i < ids.length; i++) {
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
		if (info == prompt || !info.isShowing()) {
			return null;
		}
		host.shot();
		String message = ((TextView) info.findViewById(android.R.id.message)).getText().toString();
		host.tap(info.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(prompt.isShowing());
		return message;
	}

	@Test
	public void passwordIsAskedAtStartUntilTurnedOff() {
		Host host = new Host();
		Activity main = openSettings(host, startMain(host), 2);
		host.tap(main.findViewById(R.id.local_password_checkbox));
		assertNull(save(host, main, null, "1234", "1234"));

		restart(host);
		assertTrue(isDialogShown());
		assertEquals(main.getString(R.string.device_password_null), answer(host, ""));
		assertEquals(main.getString(R.string.local_configure_password_wrong), answer(host, "12"));
		assertNull(answer(host, "1234"));
		main = settle(host, LoadingActivity.class);
		assertTrue(main instanceof MainActivity);

		openSettings(host, main, 2);
		assertEquals(main.getString(R.string.local_configure_old_password_wrong), save(host, main, "9999", "5678", "5678"));
		host.tap(main.findViewById(R.id.local_password_checkbox));
		assertNull(save(host, main, "1234", null, null));
		assertTrue(restart(host) instanceof MainActivity);
	}

	@Test
	public void pageRefusesEmptyUnmatchedAndWrongPasswordsAndStoresTheChange() {
		Host host = new Host();
		Activity main = openSettings(host, startMain(host), 2);
		host.tap(main.findViewById(R.id.local_password_checkbox));
		assertEquals(main.getString(R.string.device_password_null), save(host, main, null, "1", ""));
		assertEquals(main.getString(R.string.password_not_match), save(host, main, null, "1", "2"));
		assertEquals("[]", stored().toString());
		assertNull(save(host, main, null, "1", "1"));
		// Changed: the old password no longer turns it off, the new one does
		assertNull(save(host, main, "1", "3", "3"));
		assertEquals("[3]", stored().toString());
		host.tap(main.findViewById(R.id.local_password_checkbox));
		assertEquals(main.getString(R.string.local_configure_password_wrong), save(host, main, "1", null, null));
		assertNull(save(host, main, "3", null, null));
		assertEquals("[]", stored().toString());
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
