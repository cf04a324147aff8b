/*
 * Walks the launcher activity through its first-run and returning-user paths. Without an account,
 * declining the licence finishes the launcher. Accepting leads through introduction, user
 * selection and the provider list to the account settings form, with each hop checked by class and
 * request code. With a seeded account the launcher asks for a PIN. A wrong PIN shows the mismatch
 * dialog, and the right one returns RESULT_OK, which the launcher turns into the menu.
 */
package com.galmeren.eas.tabco.ui.activity;

import static com.galmeren.eas.tabco.ui.activity.StartScreens.click;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.ctx;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.dialog;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.launcher;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.started;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.galmeren.eas.Seed;
import com.galmeren.eas.tabco.ui.activity.account.AccountSettings;
import com.galmeren.eas.tabco.ui.activity.account.PinEntry;
import com.galmeren.eas.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher: the licence and setup screens without an account, the PIN with one. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		// The screens keep their state in static fields that outlive each test, so they are
		// cleared here to look like a fresh process.
		StartScreens.reset();
	}

	@Test
	public void noAccountShowsLicenceAndDeclineLeaves() {
		// launcher() resolves the manifest's main activity, so the screen is built as the home
		// screen would start it.
		EASSync sync = Robolectric.buildActivity(EASSync.class, launcher()).setup().get();
		assertNotNull(sync.findViewById(R.id.btnIntroDone));
		// Declining finishes the launcher without starting any screen and leaves flgInsideApp
		// false, as reset() set it.
		click(sync, R.id.btnDecline);
		assertTrue(sync.isFinishing());
		assertFalse(StringUtil.flgInsideApp);
		assertNull(shadowOf(sync).getNextStartedActivity());
	}

	@Test
	public void acceptLeadsThroughSetupToAccountSettings() {
		EASSync sync = Robolectric.buildActivity(EASSync.class, launcher()).setup().get();
		click(sync, R.id.btnIntroDone);
		// started() takes the next activity-for-result and throws unless both class and request
		// code match; that intent then builds the next screen.
		Intent next = started(sync, Introduction.class, 7);

		Introduction intro = Robolectric.buildActivity(Introduction.class, next).setup().get();
		click(intro, R.id.btnIntroDone);
		next = started(intro, UserSelection.class, 7);

		UserSelection user = Robolectric.buildActivity(UserSelection.class, next).setup().get();
		click(user, R.id.btnuserselect);
		next = started(user, ProviderList.class, 7);

		ProviderList providers = Robolectric.buildActivity(ProviderList.class, next).setup().get();
		GridView grid = providers.findViewById(R.id.ListView01);
		// This taps the child with id 0 inside the grid's first cell.
		grid.getChildAt(0).findViewById(0).performClick(); // "Hotmail, Live, Outlook"
		next = started(providers, AccountSettings.class, 7);
		// These are the extras that the chosen provider puts into the intent for the settings
		// form.
		assertEquals(6, next.getIntExtra("ACTION", 0));
		assertEquals(17, next.getShortExtra("Account Type", (short) 0));

		// The form it opens is the e-mail and password one of that provider.
		Activity settings = Robolectric.buildActivity(AccountSettings.class, next).setup().get();
		// Username shown and server hidden tell this provider's form apart from one that asks for
		// a server.
		assertTrue(settings.findViewById(R.id.txtAccSetUsername).isShown());
		assertFalse(settings.findViewById(R.id.txtAccSetServer).isShown());
	}

	@Test
	public void accountAsksPinAndRightPinOpensMenu() {
		Seed.account(ctx(), "pin@example.com", "127.0.0.1:1", true, true);
		// The stored DEVICE_WIPE column is set to "-1" before the launcher reads the account.
		StartScreens.setAccount("pin@example.com", "DEVICE_WIPE", "-1");
		EASSync sync = Robolectric.buildActivity(EASSync.class, launcher()).setup().get();
		Intent next = started(sync, PinEntry.class, 25);

		PinEntry pin = Robolectric.buildActivity(PinEntry.class, next).setup().get();
		type(pin, R.id.editTxtPin, "9999");
		click(pin, R.id.BtnPinDlg);
		// A wrong PIN only shows the mismatch dialog, and the PIN screen stays open for another
		// try.
		assertEquals(ctx().getString(R.string.pin_mismatch), StartScreens.message(dialog()));
		assertFalse(pin.isFinishing());

		type(pin, R.id.editTxtPin, Seed.PIN);
		click(pin, R.id.BtnPinDlg);
		assertTrue(pin.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());

		// Robolectric does not pass a finished activity's result back by itself, so the PIN
		// screen's OK is handed to the launcher here, which then opens the menu with request code
		// 9.
		shadowOf(sync).receiveResult(next, Activity.RESULT_OK, null);
		started(sync, MenuGrid.class, 9);
	}
}
