/*
 * Drives the alerts screen under Robolectric and checks that each toggle changes its stored
 * setting only after its confirmation dialog is accepted. Setup seeds an account and its default
 * schedule rows. Each test then opens the activity, taps a toggle, answers the dialog and reads
 * the stored settings column back. An accepted direct push is also checked to start the ping
 * service and to schedule a ping alarm. When a periodic-sync window is active, the push is refused
 * with an overlap warning instead.
 */
package com.galmeren.eas.tabco.ui.activity;

import static com.galmeren.eas.tabco.ui.activity.account.Screens.EMAIL;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.click;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.ctx;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.dialog;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.message;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ToggleButton;

import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.ui.activity.account.Screens;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The switches of the alerts screen: direct push, periodic sync, reminders, and the overlap warning. */
@RunWith(RobolectricTestRunner.class)
public class AlertStatusTest {

	@Before
	public void setUp() {
		Screens.account();
		new StringUtil().insertintoDB(ctx()); // the default schedule rows of a new account
	}

	/** The screen as the menu opens it. */
	private static AlertStatus open() {
		// The flag is static, so a value left by an earlier activity instance would carry into
		// this one; it is cleared before every build.
		AlertStatus.isDestroy = false;
		// setup() runs create, start, resume and visible, so the toggles already hold the states
		// read from the settings table.
		return Robolectric.buildActivity(AlertStatus.class, new Intent(ctx(), AlertStatus.class)).setup().get();
	}

	@Test
	public void directPushIsSwitchedOnlyWhenConfirmedAndStartsThePing() {
		AlertStatus alerts = open();
		ToggleButton push = alerts.findViewById(R.id.tglBtnDirectPush);
		// A new account starts with direct push off.
		assertFalse(push.isChecked());
		push.performClick();
		AlertDialog confirm = dialog();
		assertEquals(alerts.getString(R.string.directpush_alert_message_ON), message(confirm));
		// Declining must leave both the toggle and the stored "0" untouched, which proves the
		// switch waits for the dialog.
		click(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(push.isChecked());
		assertEquals("0", setting("DIRECT_PUSH"));

		// A second tap opens the same confirmation again, and this time it is accepted.
		push.performClick();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(push.isChecked());
		assertEquals("1", setting("DIRECT_PUSH"));
		// This takes the first service started in the test, so it has to be the ping that the
		// accept started.
		Intent ping = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PingService.class.getName(), ping.getComponent().getClassName());
		assertEquals("ACTION_CHECK_MAIL", ping.getAction());
		assertEquals(EMAIL, ping.getStringExtra("EMAIL"));
		AlarmManager am = (AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE);
		// The alarm's PendingIntent is unwrapped through its shadow to read the saved intent,
		// whose action marks the next ping.
		assertEquals("CALL_PING", shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getAction());
	}

	@Test
	public void periodicSyncAndRemindersAreSwitched() {
		AccountDAO acd = new AccountDAO(ctx());
		// Reminders are stored as "1" before the screen opens, so its toggle starts checked and
		// the later tap asks to turn them off.
		acd.update(ctx(), "DB_EAS_SETTINGS" + AccountUtils.ihashCode(), new String[] { "REMINDERS" }, new String[] { "1" });
		acd.close();
		AlertStatus alerts = open();
		// Periodic sync starts off here, so the tap shows the ON message.
		alerts.findViewById(R.id.tglBtnPeriodicSync).performClick();
		AlertDialog confirm = dialog();
		assertEquals(alerts.getString(R.string.periodicsync_alert_message_ON), message(confirm));
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", setting("PERIODIC_SYNC"));

		ToggleButton reminders = alerts.findViewById(R.id.tglBtnAlertsReminders);
		assertTrue(reminders.isChecked());
		reminders.performClick();
		confirm = dialog();
		// Because reminders start on, the dialog shows the OFF message rather than ON.
		assertEquals(alerts.getString(R.string.alerts_reminders_alert_message_OFF), message(confirm));
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals("0", setting("REMINDERS"));
		assertFalse(reminders.isChecked());
	}

	@Test
	public void pushOverlappingThePeriodicSyncIsRefused() {
		AccountDAO acd = new AccountDAO(ctx());
		// An active ScheduleSync row with START_TIME 9 and END_TIME 17 plus PERIODIC_SYNC "1" set
		// up the case that direct push is checked against.
		acd.update(ctx(), "DB_EAS_SETTINGS" + AccountUtils.ihashCode(), new String[] { "PERIODIC_SYNC" }, new String[] { "1" });
		acd.update("DB_EAS_PERIODIC_SYNC" + AccountUtils.ihashCode(), "SYNC_TYPE", "ScheduleSync", ctx(),
				new String[] { "START_TIME", "END_TIME", "ISACTIVE" }, new String[] { "9", "17", "1" });
		acd.close();
		AlertStatus alerts = open();
		ToggleButton push = alerts.findViewById(R.id.tglBtnDirectPush);
		push.performClick();
		AlertDialog warning = dialog();
		assertEquals(alerts.getString(R.string.alert_overlapping), message(warning));
		// Even accepting the warning leaves push unchecked, stored as "0", and with no service
		// started.
		click(warning, DialogInterface.BUTTON_POSITIVE);
		assertFalse(push.isChecked());
		assertEquals("0", setting("DIRECT_PUSH"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
