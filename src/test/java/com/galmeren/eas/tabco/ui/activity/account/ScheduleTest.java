/*
 * Tests of the sync schedule screens for the account that Screens.account() creates:
 * ScheduledList's default schedule, Customschedule's custom windows and checks,
 * AutosyncTimeSettings' frequency check, and the boot and time zone receiver. Results are read
 * three ways: stored settings through setting() and value(), the next started activity, and
 * Robolectric's shadow alarm manager and application. alarm() checks that exactly one alarm is
 * armed for the account, and fire() triggers it and returns the PingService start that follows.
 * periodicTimes() also sets the static AutoSyncSettings.curTabID, which the tests that use it
 * clear at their end.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import static com.galmeren.eas.tabco.ui.activity.account.Screens.EMAIL;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.click;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.ctx;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.dialog;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.message;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.next;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.row;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.setting;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;
import java.util.List;

/** The default and a custom sync schedule, the alarms they arm, and an alarm reaching PingService. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	/**
	 * The shadows are taken once per test and used for all of its alarm and service checks.
	 */
	private ShadowAlarmManager alarms;
	private ShadowApplication app;

	@Before
	public void setUp() {
		Screens.account();
		alarms = shadowOf((AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE));
		app = shadowOf(RuntimeEnvironment.getApplication());
	}

	/** The one alarm armed for the account. */
	private ShadowAlarmManager.ScheduledAlarm alarm() {
		List<ShadowAlarmManager.ScheduledAlarm> armed = alarms.getScheduledAlarms();
		assertEquals(1, armed.size());
		// The intent the pending intent would send when the alarm fires.
		Intent fires = shadowOf(armed.get(0).operation).getSavedIntent();
		// Type and categories take part in Intent.filterEquals, which PendingIntent uses to tell
		// intents apart, so the email keeps one account's alarm apart from another's.
		assertEquals(EMAIL, fires.getType());
		assertTrue(fires.hasCategory(EMAIL));
		return armed.get(0);
	}

	/** Fires the alarm and returns the service start it leads to. */
	private Intent fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		// Drains earlier service starts, so the next one read comes from this alarm.
		while (app.getNextStartedService() != null)
			;
		alarms.fireAlarm(alarm);
		// Lets the fired broadcast reach the receiver and start the service.
		Screens.idle();
		Intent service = app.getNextStartedService();
		assertEquals(PingService.class.getName(), service.getComponent().getClassName());
		assertEquals(EMAIL, service.getStringExtra("EMAIL"));
		return service;
	}

	@Test
	public void defaultScheduleTurnsOnPushAndItsAlarmStartsThePing() {
		// Opened with the extras StringUtil.createBundle builds for the account.
		Intent open = new Intent(ctx(), ScheduledList.class).putExtras(new StringUtil().createBundle(ctx()));
		ScheduledList list = Robolectric.buildActivity(ScheduledList.class, open).setup().get();
		ListView lv = list.findViewById(R.id.listViewScheduledList);
		lv.performItemClick(row(lv, "Default Schedule"), 1, 1);
		AlertDialog confirm = dialog();
		assertEquals("Default schedule will be turned ON, Proceed?", message(confirm));
		// Taken before confirming, as the lower bound for the alarm time.
		long before = System.currentTimeMillis();
		click(confirm, DialogInterface.BUTTON_POSITIVE);

		// The default schedule stores push on, periodic sync off and the sync type DirectPush.
		assertEquals("1", setting("DIRECT_PUSH"));
		assertEquals("0", setting("PERIODIC_SYNC"));
		assertEquals("DirectPush", value("DB_EAS_PERIODIC_SYNC", "SYNC_TYPE"));
		Intent shown = next(list);
		assertEquals(ScheduledList.class.getName(), shown.getComponent().getClassName());
		// The actual text is the assertion message, so a failure shows it.
		assertTrue(shown.getStringExtra("SCHEDULE_LIST"), shown.getStringExtra("SCHEDULE_LIST").startsWith("Direct Push Every day 12 AM-11 PM"));

		ShadowAlarmManager.ScheduledAlarm ping = alarm(); // push all day: the ping one minute from now
		assertEquals("CALL_PING", shadowOf(ping.operation).getSavedIntent().getAction());
		// About one minute ahead: no earlier than before plus 55000 ms and no later than now plus
		// 65000 ms, which allows for the time the test took to run.
		assertTrue(ping.getTriggerAtMs() >= before + 55000 && ping.getTriggerAtMs() <= System.currentTimeMillis() + 65000);
		assertEquals("CALL_PING", fire(ping).getAction());
	}

	@Test
	public void customPeriodicScheduleArmsTheNextDayAndItsAlarmRunsTheScheduler() {
		// Customschedule needs the default schedule rows to exist.
		new StringUtil().insertintoDB(ctx()); // the default schedule rows of a new account
		Customschedule custom = Robolectric.buildActivity(Customschedule.class).setup().get();
		custom.findViewById(R.id.periodicsyncdays).performClick();
		AlertDialog days = dialog();
		// Item 2 of the days dialog is Custom, which opens the day picker.
		shadowOf(days).clickOnItem(2); // Custom
		click(days, DialogInterface.BUTTON_POSITIVE);
		AlertDialog pick = dialog();
		// DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so modulo 7 gives tomorrow's index
		// in a list that starts with Sunday: Tuesday, 3, gives index 3, Wednesday; Saturday, 7,
		// gives 0, Sunday.
		int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7; // row of the next day, Sunday first
		shadowOf(pick).clickOnItem(tomorrow);
		click(pick, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Custom", ((Button) custom.findViewById(R.id.periodicsyncdays)).getText().toString());
		((CheckBox) custom.findViewById(R.id.Periodiccheck)).performClick();
		// Menu item 10 saves the custom schedule.
		shadowOf(custom).clickMenuItem(10); // update
		Screens.idle();

		assertEquals("0", setting("DIRECT_PUSH"));
		assertEquals("1", setting("PERIODIC_SYNC"));
		Intent shown = next(custom);
		assertEquals(ScheduledList.class.getName(), shown.getComponent().getClassName());
		assertEquals("true", shown.getStringExtra(Customschedule.CUSTOMSAVE));
		Intent sync = app.getNextStartedService();
		// Saving also starts the sync service with START_SYNC.
		assertEquals("START_SYNC", sync.getAction());

		// Not a sync day today: the alarm is set for tomorrow at the window's start, 7 PM.
		ShadowAlarmManager.ScheduledAlarm next = alarm();
		// This alarm's intent has no action, unlike the ping alarm; firing it starts PingService
		// with SCHEDULER.
		assertNull(shadowOf(next.operation).getSavedIntent().getAction());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(next.getTriggerAtMs());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		// Calendar.add rolls over at the year's end, so both sides give the same day even on
		// December 31.
		assertEquals(day.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
		assertEquals("SCHEDULER", fire(next).getAction());
	}

	@Test
	public void customScheduleRefusesNoScheduleAndOverlappingWindows() {
		new StringUtil().insertintoDB(ctx());
		Customschedule custom = Robolectric.buildActivity(Customschedule.class).setup().get();
		// Saving with neither push nor periodic sync ticked is refused.
		shadowOf(custom).clickMenuItem(10);
		assertEquals("Please select direct push or periodic sync.", message(dialog()));

		// Push 7 AM-7 PM and periodic sync from 6 PM share the hour 6-7 PM.
		((CheckBox) custom.findViewById(R.id.Directpushcheck)).performClick();
		((CheckBox) custom.findViewById(R.id.Periodiccheck)).performClick();
		// One step moves the periodic start from its 7 PM default to 6 PM.
		custom.findViewById(R.id.btnDecPeriodicStarttime).performClick();
		shadowOf(custom).clickMenuItem(10);
		assertEquals("The direct push and periodic sync schedules overlap. Please change one of them.", message(dialog()));
		// Nothing is stored and no screen starts after the overlap refusal.
		assertEquals("0", setting("DIRECT_PUSH"));
		assertEquals("0", setting("PERIODIC_SYNC"));
		assertNull(next(custom));
	}

	/** The periodic sync time screen, opened from the sync tab for a window and frequency in minutes. */
	private static AutosyncTimeSettings periodicTimes(int start, int end, int minutes) {
		// Each call inserts the default schedule rows first.
		new StringUtil().insertintoDB(ctx());
		AutoSyncSettings.curTabID = "tab_SYNC";
		// Start and end are hours, frequency is in minutes, and the day is "Every".
		Intent open = new Intent(ctx(), AutosyncTimeSettings.class).putExtra(AutosyncTimeSettings.STIME, start)
				.putExtra(AutosyncTimeSettings.ETIME, end).putExtra(AutosyncTimeSettings.FREQUENCY, minutes)
				.putExtra(AutosyncTimeSettings.SYNCTYPE, "ScheduleSync").putExtra(AutosyncTimeSettings.SELECTEDRADIO, "")
				.putExtra(AutosyncTimeSettings.DBDAY, "Every");
		return Robolectric.buildActivity(AutosyncTimeSettings.class, open).setup().get();
	}

	/** A periodic window as long as its frequency is taken; a window shorter than its frequency is refused. */
	@Test
	public void periodicWindowIsTakenWhenItHoldsTheFrequency() {
		// The window from 9 to 11 is 120 minutes, shorter than the 240-minute frequency, so it is
		// refused.
		AutosyncTimeSettings times = periodicTimes(9, 11, 240); // 9 AM to 11 AM every 4 hours
		times.findViewById(R.id.btnSetAutosyncTimeSetting).performClick();
		AlertDialog refused = dialog();
		assertEquals("Please enter a valid sync frequency.", message(refused));
		click(refused, DialogInterface.BUTTON_POSITIVE);

		// One step lowers the frequency from 240 to 120 minutes, which equals the window and is
		// accepted.
		times.findViewById(R.id.btnDecFrequency).performClick(); // every 2 hours: at 9 and 11 AM
		times.findViewById(R.id.btnSetAutosyncTimeSetting).performClick();
		assertEquals("Periodic Sync will be turned ON, Proceed?", message(dialog()));
		// Clears the static tab so later tests do not see it.
		AutoSyncSettings.curTabID = "";
	}

	/** Confirming that periodic sync be turned on stores it with the schedule. */
	@Test
	public void confirmedPeriodicScheduleTurnsPeriodicSyncOn() {
		AutosyncTimeSettings times = periodicTimes(9, 17, 60); // 9 AM to 5 PM every hour
		times.findViewById(R.id.btnSetAutosyncTimeSetting).performClick();
		// Confirming stores periodic sync and returns to the schedule list.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", setting("PERIODIC_SYNC"));
		assertEquals(ScheduledList.class.getName(), next(times).getComponent().getClassName());
		AutoSyncSettings.curTabID = "";
	}

	/** In the custom schedule, push 7 AM-7 PM with periodic sync 7 PM-8 PM every hour is saved. */
	@Test
	public void customPeriodicWindowOfOneHourEveryHourIsSaved() {
		new StringUtil().insertintoDB(ctx());
		Customschedule custom = Robolectric.buildActivity(Customschedule.class).setup().get();
		((CheckBox) custom.findViewById(R.id.Directpushcheck)).performClick();
		((CheckBox) custom.findViewById(R.id.Periodiccheck)).performClick();
		TextView end = custom.findViewById(R.id.tvperiodicEndtime);
		// Steps the end time one click at a time until it reads 8 PM, which gives a one-hour
		// window from the 7 PM start.
		while (!end.getText().toString().equals("8 PM"))
			custom.findViewById(R.id.btnDecPeriodicEndtime).performClick();
		assertEquals("7 PM", ((TextView) custom.findViewById(R.id.tvperiodicStarttime)).getText().toString());
		// A 60-minute frequency equals the 60-minute window, as in
		// periodicWindowIsTakenWhenItHoldsTheFrequency.
		assertEquals("1 Hr", ((TextView) custom.findViewById(R.id.tvfrequency)).getText().toString());
		shadowOf(custom).clickMenuItem(10);
		Screens.idle();
		// No overlap refusal: push ends at 7 PM where periodic sync starts, unlike the 6 PM start
		// in the overlap test.
		assertNull(dialog());
		assertEquals("1", setting("DIRECT_PUSH"));
		assertEquals("1", setting("PERIODIC_SYNC"));
		assertEquals(ScheduledList.class.getName(), next(custom).getComponent().getClassName());
	}

	/** The system's boot and time zone change reach the app's receiver, which starts PingService's actions of those names. */
	@Test
	public void bootAndTimeZoneChangeStartPingService() {
		// The broadcast goes to the app's registered receiver, and idle() lets it run.
		ctx().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Screens.idle();
		Intent boot = app.getNextStartedService();
		assertEquals(PingService.class.getName(), boot.getComponent().getClassName());
		assertEquals("BOOT_COMPLETED", boot.getAction());
		assertEquals("", boot.getStringExtra("EMAIL")); // every account
		ctx().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		Screens.idle();
		Intent zone = app.getNextStartedService();
		assertEquals("RESET_CALENDAR_TIMEZONE", zone.getAction());
		// The time zone change starts the service once, for the single account, by its email.
		assertEquals(EMAIL, zone.getStringExtra("EMAIL"));
		// Only these two service starts happen.
		assertNull(app.getNextStartedService());
	}
}
