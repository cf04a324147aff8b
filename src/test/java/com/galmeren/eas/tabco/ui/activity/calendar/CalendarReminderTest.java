/*
 * Tests the path of one reminder: storing an event with a reminder arms an alarm, firing it posts
 * a notification, and the notification opens the list of fired reminders. Opening the event from
 * that list removes its reminder row. Each test starts from CalendarSeed.reset and one account,
 * and tearDown calls CalendarSeed.restore.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.calendar.CalendarSeed;
import com.galmeren.eas.tabco.service.ReminderAlertReceiver;
import com.galmeren.eas.tabco.ui.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Instant;

/**
 * A reminder firing: the alarm EventReminder arms for an event's reminder reaches
 * ReminderAlertReceiver, whose notification opens CalendarReminderView, which opens the event.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarReminderTest {

	/**
	 * Application context, for seeding, system services and row lookups.
	 */
	private Context ctx;
	private String me;

	@Before
	public void setUp() {
		// The reset comes before the account so the account and its rows start empty.
		ctx = RuntimeEnvironment.getApplication();
		CalendarSeed.reset();
		me = CalendarSeed.account(ctx, "rem@example.com", true);
	}

	@After
	public void tearDown() {
		CalendarSeed.restore();
	}

	@Test
	public void firedReminderIsNotifiedListedAndClearedWhenItsEventIsOpened() {
		// 01:00 GMT is 10:00 in Tokyo, and the last argument "15" is the reminder in minutes.
		CalendarSeed.store(ctx, me, CalendarSeed.event("s1", "Budget review", "20300612T010000Z", "20300612T020000Z",
				"Room 4", "", "15"));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		// The only alarm armed here is this event's reminder, so the next scheduled one is it.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// 15 minutes before 10:00 in Tokyo
		assertEquals(Instant.parse("2030-06-12T00:45:00Z").toEpochMilli(), alarm.triggerAtTime);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ReminderAlertReceiver.class.getName(), fired.getComponent().getClassName());
		assertEquals("CAL_REM", fired.getAction());

		// Firing sends the saved intent to the receiver; idling then runs the work it posts,
		// including the notification.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(CalendarReminderView.class.getName(), open.getComponent().getClassName());
		// After firing, the reminder row stays, with its status set to FIRED, and this status is
		// what the reminder list shows.
		assertEquals("FIRED", CalendarSeed.row(ctx, "DB_EAS_REMINDER", me, "s1").getAsString("REM_STATUS"));

		Activity reminders = CalendarViewsTest.start(CalendarReminderView.class, open);
		ListView list = (ListView) reminders.findViewById(R.id.listEventReminder);
		assertEquals(1, list.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row to inspect.
		LinearLayout item = (LinearLayout) list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) item.getChildAt(0)).getText().toString().startsWith("Budget review\n"));

		list.performItemClick(item, 0, item.getId());
		Intent event = shadowOf(reminders).getNextStartedActivity();
		assertEquals(CalendarDayEventView.class.getName(), event.getComponent().getClassName());
		// REM_VIEW marks the details as opened from a reminder.
		assertTrue(event.getBooleanExtra("REM_VIEW", false));
		Activity view = CalendarViewsTest.start(CalendarDayEventView.class, event);
		assertEquals("Budget review", ((TextView) view.findViewById(R.id.txtCalEventViewSubject)).getText().toString());
		// Opening the event from the reminder list removes its reminder row, so it does not show
		// again.
		assertNull(CalendarSeed.row(ctx, "DB_EAS_REMINDER", me, "s1"));
	}
}
