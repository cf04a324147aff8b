/*
 * Out-of-office tests that start from a canned server answer, which setUp writes into
 * SettingsExpList's static vOOF before OutOfOffice is built. The first test turns OOF on, opens
 * the replies screen, sets an external message for known senders, feeds that result back and
 * presses OK. It then checks that a progress screen starts and that the request is sent. The
 * second test passes OutOfOfficeDatePicker an empty period, a period that ends before it starts
 * and a week-long period, then offers the accepted period to the main screen again.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import static com.galmeren.eas.tabco.ui.activity.account.Screens.ctx;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.dialog;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.message;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Vector;

/**
 * The out of office screens over the settings the server sent (the fetch itself stops in the first
 * commit's xml2wbxml, see NOTES): turning it on with replies, a custom period and its checks.
 */
@RunWith(RobolectricTestRunner.class)
public class OutOfOfficeTest {

	private OutOfOffice oof;

	@Before
	public void setUp() {
		Screens.account();
		// The account is loaded first; vOOF is then set before OutOfOffice is built, so the screen
		// opens over these values.
		Robolectric.buildActivity(SettingsExpList.class).setup(); // loads the account the screens use
		// The server's answer: off, internal reply on with "Away", no external replies, no period.
		SettingsExpList.vOOF = new Vector<String>(Arrays.asList("OofState", "0", "Internal", "1", "ReplyMessage", "Away",
				"Known", "0", "ReplyMessage", "", "Unknown", "0", "ReplyMessage", "", "StartTime", "", "EndTime", ""));
		oof = Robolectric.buildActivity(OutOfOffice.class, new Intent(ctx(), OutOfOffice.class)).setup().get();
	}

	@Test
	public void turningItOnWithRepliesSendsTheSettings() {
		// With OofState "0" the replies button starts out disabled.
		assertFalse(oof.findViewById(R.id.btnSettingsGeneral).isEnabled());
		oof.findViewById(R.id.checkBoxEnabled).performClick();
		// Turning OOF on selects the "None" period.
		assertTrue(((RadioButton) oof.findViewById(R.id.RadioButtonNone)).isChecked());
		oof.findViewById(R.id.btnSettingsGeneral).performClick();
		Intent replies = next(oof);
		// The default false makes a missing extra fail the check.
		assertTrue(replies.getBooleanExtra("OOF_ENABLED", false));
		OutOfOfficeSettings settings = Robolectric.buildActivity(OutOfOfficeSettings.class, replies).setup().get();
		// "Away" comes from the canned internal reply.
		assertEquals("Away", ((EditText) settings.findViewById(R.id.editTextInternal)).getText().toString());
		((EditText) settings.findViewById(R.id.editTextExternal)).setText("Out until Monday");
		// Ticks known senders only.
		settings.findViewById(R.id.chckofsetExterK).performClick();
		settings.findViewById(R.id.btnoffStSet).performClick();
		Intent set = shadowOf(settings).getResultIntent();
		assertEquals("Out until Monday", set.getStringExtra("EXTERNAL_MSG"));
		assertTrue(set.getBooleanExtra("EXTERNAL_KNOWN_SENDER", false));
		// The default true makes a missing extra fail here, so the screen must send false
		// explicitly.
		assertFalse(set.getBooleanExtra("EXTERNAL_UNKNOWN_SENDER", true));

		// Hands the replies result back to OutOfOffice as the answer to the intent it started.
		shadowOf(oof).receiveResult(replies, Activity.RESULT_OK, set);
		oof.findViewById(R.id.btnOofOk).performClick();
		Intent progress = next(oof);
		assertEquals(ProgressView.class.getName(), progress.getComponent().getClassName());
		assertEquals(oof.getString(R.string.update_oof_settings), progress.getStringExtra("PROGRESSBAR_LABEL"));
		// Waits until Screens.requestStopsInEncoder reports the send made from
		// OutOfOffice.handlesetOOFResponse.
		assertTrue(Screens.await(() -> Screens.requestStopsInEncoder("OutOfOffice.handlesetOOFResponse")));
	}

	@Test
	public void customPeriodIsCheckedBeforeItIsTaken() {
		oof.findViewById(R.id.checkBoxEnabled).performClick();
		oof.findViewById(R.id.RadioButtonCustom).performClick();
		Intent pick = next(oof);
		assertEquals(OutOfOfficeDatePicker.class.getName(), pick.getComponent().getClassName());
		OutOfOfficeDatePicker empty = Robolectric.buildActivity(OutOfOfficeDatePicker.class, pick).setup().get();
		// With no dates given, OK shows the refusal and the picker stays open.
		empty.findViewById(R.id.btnOofDurationOk).performClick();
		assertEquals("Please enter the start and end date and time.", message(dialog()));
		assertFalse(empty.isFinishing());

		// The dates are month-day-year: the end, 03-09, falls a day before the start, 03-10.
		Intent backwards = new Intent(pick).putExtra("START_DATE", "03-10-2031").putExtra("START_TIME", "09:00")
				.putExtra("END_DATE", "03-09-2031").putExtra("END_TIME", "17:00");
		OutOfOfficeDatePicker wrong = Robolectric.buildActivity(OutOfOfficeDatePicker.class, backwards).setup().get();
		wrong.findViewById(R.id.btnOofDurationOk).performClick();
		assertEquals("The end date must be later than the start date.", message(dialog()));
		assertFalse(wrong.isFinishing());

		// Copies the backwards intent and replaces only END_DATE, so the start stays 03-10 at
		// 09:00 and the end becomes a week later.
		Intent week = new Intent(backwards).putExtra("END_DATE", "03-17-2031");
		OutOfOfficeDatePicker right = Robolectric.buildActivity(OutOfOfficeDatePicker.class, week).setup().get();
		right.findViewById(R.id.btnOofDurationOk).performClick();
		// The accepted period finishes with RESULT_OK and the four extras as they were entered.
		assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
		Intent period = shadowOf(right).getResultIntent();
		assertEquals(Arrays.asList("03-10-2031", "09:00", "03-17-2031", "17:00"), Arrays.asList(period.getStringExtra("START_DATE"),
				period.getStringExtra("START_TIME"), period.getStringExtra("END_DATE"), period.getStringExtra("END_TIME")));

		shadowOf(oof).receiveResult(pick, Activity.RESULT_OK, period);
		// The next picker intent shows that OutOfOffice kept the returned period.
		oof.findViewById(R.id.RadioButtonCustom).performClick(); // offered again with the period taken
		assertEquals("03-17-2031", next(oof).getStringExtra("END_DATE"));
	}
}
