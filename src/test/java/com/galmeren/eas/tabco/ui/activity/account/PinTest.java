/*
 * PIN tests on one seeded account, whose stored fields are changed with setAccount before any
 * screen is built and read back with account(). They cover wrong PINs at launch, PinPrompt's
 * checks for a PIN set after setup, and a PIN change from the settings followed by unlocking with
 * the new PIN.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import static com.galmeren.eas.tabco.ui.activity.StartScreens.account;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.click;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.ctx;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.dialog;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.message;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.setAccount;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.started;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.Seed;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.StartScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PIN entry at the start, setting the PIN after setup and changing it from the settings. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

	private static final String EMAIL = "pin@example.com";

	@Before
	public void setUp() {
		StartScreens.reset();
		Seed.account(ctx(), EMAIL, "127.0.0.1:1", true, true);
	}

	@Test
	public void tooManyWrongPinsAskForThePassword() {
		// With DEVICE_WIPE at "-1", the third wrong PIN opens PasswordEntry.
		setAccount(EMAIL, "DEVICE_WIPE", "-1");
		// Built from the launcher intent, so the start opens PinEntry for the PIN-protected
		// account.
		EASSync sync = Robolectric.buildActivity(EASSync.class, StartScreens.launcher()).setup().get();
		PinEntry pin = Robolectric.buildActivity(PinEntry.class, started(sync, PinEntry.class, 25)).setup().get();
		// The loop enters "9991" and "9992", and each is refused with pin_mismatch; the third
		// miss, below, leads to the password screen.
		for (int i = 1; i < 3; i++) {
			type(pin, R.id.editTxtPin, "999" + i);
			click(pin, R.id.BtnPinDlg);
			assertEquals(ctx().getString(R.string.pin_mismatch), message(dialog()));
			dialog().dismiss();
		}
		type(pin, R.id.editTxtPin, "9993");
		click(pin, R.id.BtnPinDlg);
		started(pin, PasswordEntry.class, 1);
		// PinEntry stays open under the password screen.
		assertFalse(pin.isFinishing());
	}

	@Test
	public void pinSetAfterSetupIsChecked() {
		// Clears PIN and CONFIRM_PIN so the prompt asks for a new PIN.
		setAccount(EMAIL, "PIN", "");
		setAccount(EMAIL, "CONFIRM_PIN", "");
		Bundle extras = new Bundle();
		// The extras PinPrompt receives after setup: the sync collections, push "1", periodic "0",
		// mail settings "2" and ACTION 6.
		extras.putString(PinPrompt.KEY_SYNC_COLLECTION, "EMAIL,CONTACT,CALENDAR,TASKS");
		extras.putString(PinPrompt.KEY_DIRECT_PUSH, "1");
		extras.putString(PinPrompt.KEY_PERIODIC_SYNC, "0");
		extras.putString(PinPrompt.KEY_MAIL_SETTINGS, "2");
		extras.putInt("ACTION", 6);
		PinPrompt prompt = Robolectric.buildActivity(PinPrompt.class, new Intent(ctx(), PinPrompt.class).putExtras(extras))
				.setup().get();
		String alphanumeric = ctx().getString(R.string.pin_minimum_msg_1) + "4"
				+ ctx().getString(R.string.pin_minimum_msg_alphanumeric);
		// The refused cases: both fields empty; "a1", shorter than the minimum of 4; two PINs that
		// differ; and the digits-only "1234", refused as not alphanumeric.
		String[][] refused = { { "", "", "Missing information, Complete all fields." },
				{ "a1", "a1", ctx().getString(R.string.warning_pin_1) + 4 + ctx().getString(R.string.warning_pin_2) },
				{ "ab12", "ab13", "PIN do not match." }, { "1234", "1234", alphanumeric } };
		for (String[] r : refused) {
			type(prompt, R.id.editTxtPin, r[0]);
			type(prompt, R.id.editCnfmTxtPin, r[1]);
			click(prompt, R.id.BtnPinDlg);
			assertEquals(r[2], message(dialog()));
			dialog().dismiss();
			// Each refusal leaves the stored PIN empty.
			assertEquals("", account(EMAIL, "PIN"));
		}
		type(prompt, R.id.editTxtPin, "ab12");
		type(prompt, R.id.editCnfmTxtPin, "ab12");
		click(prompt, R.id.BtnPinDlg);
		assertEquals("ab12", account(EMAIL, "PIN"));
		// REMEMBER_PIN is stored as "24" together with the PIN.
		assertEquals("24", account(EMAIL, "REMEMBER_PIN"));
		started(prompt, AccountSaveSuccess.class, 1);
	}

	@Test
	public void changedPinOpensTheAppAtOnce() {
		// With PASS_COMPLEXCITY at "1", the digits-only "4321" is accepted, unlike "1234" in the
		// previous test.
		setAccount(EMAIL, "PASS_COMPLEXCITY", "1");
		Robolectric.buildActivity(PinEntry.class).setup();

		// Settings, "Change PIN": PinPrompt with the PIN flag set.
		EASSync.bPinEntry = true;
		PinPrompt prompt = Robolectric.buildActivity(PinPrompt.class).setup().get();
		type(prompt, R.id.editTxtPin, "4321");
		type(prompt, R.id.editCnfmTxtPin, "4321");
		click(prompt, R.id.BtnPinDlg);
		assertTrue(prompt.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
		assertEquals("4321", account(EMAIL, "PIN"));

		PinEntry pin = Robolectric.buildActivity(PinEntry.class).setup().get();
		// The seeded PIN is now refused: the entry screen stays open and shows a dialog.
		type(pin, R.id.editTxtPin, Seed.PIN);
		click(pin, R.id.BtnPinDlg);
		assertFalse(pin.isFinishing());
		dialog().dismiss();
		type(pin, R.id.editTxtPin, "4321");
		click(pin, R.id.BtnPinDlg);
		// The new PIN finishes PinEntry with RESULT_OK.
		assertTrue(pin.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
	}
}
