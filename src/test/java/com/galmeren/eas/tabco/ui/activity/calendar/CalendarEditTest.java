/*
 * Robolectric tests that drive the calendar editor, the event details screen and the recurrence
 * screen through their buttons, menus and dialogs, then read back the rows the app wrote. Each
 * test starts from CalendarSeed.reset, one account and one event "s1" at 10:00 to 11:00 Tokyo, and
 * tearDown calls CalendarSeed.restore. newEventAtTwo reaches the editor from a long press on the
 * day view. save presses the server save button and checks the hand-off to ProgressView. Rows are
 * looked up by table, account and server id, and the location, notes and attendee columns are read
 * back through AES decryption.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.Menu;
import android.widget.EditText;

import com.galmeren.eas.calendar.CalendarSeed;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.tabco.service.ReminderAlertReceiver;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.Screens;
import com.galmeren.eas.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Adding, editing, deleting and repeating events (device zone Asia/Tokyo, GMT+9). Saving stores the
 * event and starts the calendar sync, which the tests cancel (see CalendarSeed.saveAndCancelSync).
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarEditTest {

	/**
	 * Application context, used both to seed data and to read rows back.
	 */
	private Context ctx;
	/**
	 * Account key that CalendarSeed.account returns; every row lookup and every details intent in
	 * this class passes it.
	 */
	private String me;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		CalendarSeed.reset();
		me = CalendarSeed.account(ctx, "edit@example.com", true);
		// 01:00 to 02:00 GMT is 10:00 to 11:00 in Tokyo, which is why the delete test taps the 10
		// AM row to reach this event; "15" is its reminder.
		CalendarSeed.store(ctx, me, CalendarSeed.event("s1", "Budget review", "20300612T010000Z", "20300612T020000Z",
				"Room 4", "Bring figures", "15"));
	}

	@After
	public void tearDown() {
		CalendarSeed.restore();
	}

	/**
	 * Sets the text straight on the field, with no key events; the cast throws ClassCastException
	 * if the id is not an EditText.
	 */
	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static String decrypted(ContentValues row, String column) {
		// Location, notes and attendees are stored encrypted, so comparing the raw column with
		// plain text would fail.
		return StringUtil.AESDecription(row.getAsString(column));
	}

	/** A long press on the 2 PM row of the day view, then "New". */
	private static Activity newEventAtTwo(Activity day) throws Exception {
		// The seeded event sits at 10 AM, so the 2 PM row is empty and the long press offers the
		// new-event menu, whose first item is "New".
		CalendarSeed.longPressHour(day, "2 PM");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent intent = shadowOf(day).getNextStartedActivity();
		// 2 PM arrives as hour 14 on a 24-hour clock, and the saved start time is built from this
		// hour.
		assertEquals(14, intent.getIntExtra("SEL_HOUR", 0));
		// start drains any intents the editor sends on creation, so the next started activity seen
		// later comes from the test's own clicks.
		return CalendarViewsTest.start(CalendarEventAddEdit.class, intent);
	}

	/** Saves: the save stores the event and starts the calendar sync (cancelled here). */
	private void save(Activity edit) throws Exception {
		// saveAndCancelSync presses the server save button and stops the sync that the save sets
		// off.
		CalendarSeed.saveAndCancelSync(ctx, me, edit.findViewById(R.id.btnCalEditSaveonServer));
		// The save hands off to ProgressView; if nothing was started, getNextStartedActivity
		// returns null and this line throws.
		assertEquals(ProgressView.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(edit.isFinishing());
		// RESULT_OK is what tells the calling view that something changed and it should redraw.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
	}

	private Activity details(String serverId) {
		// Opens the details as a tap on 12 June 2030 would, with the server id, the date and the
		// account.
		return CalendarViewsTest.start(CalendarDayEventView.class, new Intent(ctx, CalendarDayEventView.class)
				.putExtra("SELECTED_SERVERID", serverId).putExtra("SELECTED_DATE", "20300612").putExtra("EMAIL", me));
	}

	@Test
	public void newEventIsStoredInGmtAndQueuedForTheServer() throws Exception {
		Activity edit = newEventAtTwo(CalendarViewsTest.dayView(ctx, "20300612"));
		type(edit, R.id.txtCalEditSubject, "Lunch with Bo");
		type(edit, R.id.txtCalEditLocation, "Cafe");
		type(edit, R.id.txtCalEditNotes, "Table for two");
		save(edit);

		// A new event has no server id yet and is stored under "1"; its TEMP row with OFF_TYPE
		// "Add" is what a later sync sends to the server.
		ContentValues queued = CalendarSeed.row(ctx, "DB_EAS_CALENDAR_TEMP", me, "1");
		assertEquals("Add", queued.getAsString("OFF_TYPE"));
		ContentValues row = CalendarSeed.row(ctx, "DB_EAS_CALENDAR_MAIN", me, "1");
		assertEquals("Lunch with Bo", row.getAsString("TITLE"));
		// 2 PM in Tokyo minus nine hours gives 05:00 GMT; the end at 05:30 shows the editor gives
		// a new event half an hour.
		assertEquals("20300612T050000Z", row.getAsString("STARTTIME"));
		assertEquals("20300612T053000Z", row.getAsString("ENDTIME"));
		assertEquals("Cafe", decrypted(row, "LOCATION"));
		assertEquals("Table for two", decrypted(row, "NOTES"));
	}

	/** Invitees typed with a comma and a space between them are stored as two attendees. */
	@Test
	public void inviteesSeparatedByACommaAndASpaceAreStoredAsTwoAttendees() throws Exception {
		Activity edit = newEventAtTwo(CalendarViewsTest.dayView(ctx, "20300612"));
		type(edit, R.id.txtCalEditSubject, "Kick-off");
		// Ticking the invite box shows the required-attendee field that the next line types into.
		edit.findViewById(R.id.chckCalEditInvite).performClick();
		type(edit, R.id.txtCalEditRequired, "bo@example.com, cy@example.com");
		edit.findViewById(R.id.btnCalEditSaveonPhone).performClick();

		// Each attendee becomes four tilde-separated fields: the address, a name (here the address
		// again), "0" and "1". The space after the comma is gone from the second address, so the
		// text is split on the comma and then trimmed.
		assertEquals("bo@example.com~bo@example.com~0~1~cy@example.com~cy@example.com~0~1",
				decrypted(CalendarSeed.row(ctx, "DB_EAS_CALENDAR_MAIN", me, "1"), "ATTENDEES"));
	}

	/** "Save on Phone Only" stores the event and queues it for a later sync, but starts no sync now. */
	@Test
	public void saveOnPhoneOnlyStoresTheEventWithoutSyncing() throws Exception {
		Activity edit = newEventAtTwo(CalendarViewsTest.dayView(ctx, "20300612"));
		type(edit, R.id.txtCalEditSubject, "Dentist");

		edit.findViewById(R.id.btnCalEditSaveonPhone).performClick();
		// Idling the main looper runs any work the save posted, so the assertions below see its
		// finished state.
		shadowOf(Looper.getMainLooper()).idle();

		// Unlike the server save, no ProgressView is started, so no sync runs now; the TEMP row
		// keeps the change for the next sync.
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("Dentist", CalendarSeed.row(ctx, "DB_EAS_CALENDAR_MAIN", me, "1").getAsString("TITLE"));
		assertEquals("Add", CalendarSeed.row(ctx, "DB_EAS_CALENDAR_TEMP", me, "1").getAsString("OFF_TYPE"));
	}

	@Test
	public void newEventWithoutSubjectLocationOrNotesIsRefused() {
		Activity day = CalendarViewsTest.dayView(ctx, "20300612");
		// The day view's menu item with id 0 starts the editor with the day's date rather than an
		// hour.
		shadowOf(day).clickMenuItem(0);
		Intent intent = shadowOf(day).getNextStartedActivity();
		assertEquals("20300612", intent.getStringExtra("NEW_EVENT_DATE"));
		Activity edit = CalendarViewsTest.start(CalendarEventAddEdit.class, intent);
		// A subject of spaces alone counts as empty, and location and notes are left empty too.
		type(edit, R.id.txtCalEditSubject, "  ");

		edit.findViewById(R.id.btnCalEditSaveonPhone).performClick();

		assertEquals("Please enter a subject, location or notes for the event.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refused save queues nothing and starts nothing.
		assertNull(CalendarSeed.row(ctx, "DB_EAS_CALENDAR_TEMP", me, "1"));
		assertNull(shadowOf(edit).getNextStartedActivity());
	}

	@Test
	public void newEventAfterElevenAtNightStartsAtMidnightOfTheNextDay() throws Exception {
		Activity day = CalendarViewsTest.dayView(ctx, "20300612");
		// a device zone in which it is now half past eleven at night
		long offset = (23 * 60 + 30 - System.currentTimeMillis() / 60000 % 1440 + 1440) % 1440;
		// Offsets above 12 hours go negative, so 810 becomes -630 minutes, GMT-10:30, where 10:00
		// GMT is 23:30 the day before. This changes the JVM-wide default zone.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > 720 ? offset - 1440 : offset) * 60000, "Late"));
		shadowOf(day).clickMenuItem(0);
		Activity edit = CalendarViewsTest.start(CalendarEventAddEdit.class, shadowOf(day).getNextStartedActivity());

		// The expected date goes through the device's own date format, so the check holds whatever
		// that pattern is; month 5 is June, as GregorianCalendar counts months from 0.
		String june13 = DateFormat.getDateFormat(edit).format(new GregorianCalendar(2030, 5, 13).getTime());
		assertEquals(june13, ((EditText) edit.findViewById(R.id.txtCalEditStartTime)).getText().toString());
		// Past 11 PM the next full hour would be after midnight, so the new event starts at
		// midnight on the 13th; the trailing space is part of the field's text.
		assertEquals("12:00 AM ", ((EditText) edit.findViewById(R.id.txtCalEditStartHour)).getText().toString());
		assertEquals(june13, ((EditText) edit.findViewById(R.id.txtCalEditEndTime)).getText().toString());
	}

	@Test
	public void editFromTheDetailsKeepsTheTimesAndQueuesAnUpdate() throws Exception {
		Activity view = details("s1");
		Menu menu = new RoboMenu(view);
		view.onPrepareOptionsMenu(menu);
		// The details menu item with id 0 is "Edit", and it passes the event's server id to the
		// editor.
		view.onOptionsItemSelected(menu.findItem(0));
		Intent intent = shadowOf(view).getNextStartedActivity();
		assertEquals("s1", intent.getStringExtra("SERVERID"));
		Activity edit = CalendarViewsTest.start(CalendarEventAddEdit.class, intent);
		assertEquals("Budget review", ((EditText) edit.findViewById(R.id.txtCalEditSubject)).getText().toString());
		assertEquals("Room 4", ((EditText) edit.findViewById(R.id.txtCalEditLocation)).getText().toString());

		type(edit, R.id.txtCalEditSubject, "Budget review (moved)");
		save(edit);

		ContentValues row = CalendarSeed.row(ctx, "DB_EAS_CALENDAR_MAIN", me, "s1");
		assertEquals("Budget review (moved)", row.getAsString("TITLE"));
		// Only the subject was changed, so the stored GMT times come back exactly as seeded.
		assertEquals("20300612T010000Z", row.getAsString("STARTTIME"));
		assertEquals("20300612T020000Z", row.getAsString("ENDTIME"));
		assertEquals("Room 4", decrypted(row, "LOCATION"));
		// An existing event is queued as "Update" under its own server id, not under "1".
		assertEquals("Update", CalendarSeed.row(ctx, "DB_EAS_CALENDAR_TEMP", me, "s1").getAsString("OFF_TYPE"));
	}

	/** Notes of 2 to 5 KB, which the editor leaves out of its field, stay when an all-day daily event with a reminder is edited. */
	@Test
	public void editOfAnAllDayDailyEventWithAReminderKeepsItsLongNotes() throws Exception {
		// A new char array holds only '\0', so replacing it gives 3000 letters 'n', inside the 2
		// to 5 KB range the doc comment names.
		String notes = new String(new char[3000]).replace('\0', 'n');
		// 15:00 GMT on the 11th to 15:00 GMT on the 12th is midnight to midnight in Tokyo, the
		// whole of 12 June.
		EventBean gym = CalendarSeed.event("d1", "Gym", "20300611T150000Z", "20300612T150000Z", "", notes, "15");
		gym.setAllDayEvent("1");
		gym.setRecurType("0");
		gym.setRecurInterval("2");
		gym.setTimeZone(StringUtil.sTimeZoneValue);
		CalendarSeed.store(ctx, me, gym);
		Activity view = details("d1");
		Menu menu = new RoboMenu(view);
		view.onPrepareOptionsMenu(menu);
		view.onOptionsItemSelected(menu.findItem(0));
		Activity edit = CalendarViewsTest.start(CalendarEventAddEdit.class, shadowOf(view).getNextStartedActivity());
		type(edit, R.id.txtCalEditNotes, "Bring shoes");
		save(edit);

		// The stored notes are the old notes, a newline, then the typed text, so the notes field
		// started empty and the save added its text after what was kept.
		assertEquals(notes + "\nBring shoes", decrypted(CalendarSeed.row(ctx, "DB_EAS_CALENDAR_MAIN", me, "d1"), "NOTES"));
	}

	@Test
	public void deleteFromTheDetailsRemovesTheEventFromTheDayView() throws Exception {
		Activity day = CalendarViewsTest.dayView(ctx, "20300612");
		// The 10 AM row holds s1, and the tap sends its server id to the details screen.
		CalendarSeed.tapHour(day, "10 AM");
		Intent intent = shadowOf(day).getNextStartedActivity();
		Activity view = CalendarViewsTest.start(CalendarDayEventView.class, intent);
		Menu menu = new RoboMenu(view);
		view.onPrepareOptionsMenu(menu);
		// The details menu item with id 1 is "Delete", which asks for confirmation first.
		view.onOptionsItemSelected(menu.findItem(1));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this event?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(view.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
		assertNull(CalendarSeed.row(ctx, "DB_EAS_CALENDAR_MAIN", me, "s1"));
		// The reminder row of s1 goes together with the event.
		assertNull(CalendarSeed.row(ctx, "DB_EAS_REMINDER", me, "s1"));
		assertEquals("Delete", CalendarSeed.row(ctx, "DB_EAS_CALENDAR_TEMP", me, "s1").getAsString("OFF_TYPE"));

		// Hands the details screen's RESULT_OK back to the day view through the same intent that
		// started it, as the system would, so the view rebuilds its rows.
		shadowOf(day).receiveResult(intent, Activity.RESULT_OK, null);
		assertFalse(CalendarSeed.drawn(day, "Budget review", false).contains("Budget review"));
	}

	/** Deleting the only event with a reminder from its details leaves no reminder alarm to go off. */
	@Test
	public void deleteFromTheDetailsCancelsTheEventsReminderAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		// Storing s1 with its "15" reminder has already armed an alarm whose intent targets
		// ReminderAlertReceiver; this is the starting state the test depends on.
		assertEquals(ReminderAlertReceiver.class.getName(),
				shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		Activity view = details("s1");
		Menu menu = new RoboMenu(view);
		view.onPrepareOptionsMenu(menu);
		view.onOptionsItemSelected(menu.findItem(1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(CalendarSeed.row(ctx, "DB_EAS_REMINDER", me, "s1"));
		// s1 is the only event with a reminder here, so an empty alarm list shows its alarm was
		// cancelled.
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	/** Cancelling a meeting without attendees removes it and ends the screen; the user leaves the progress at once. */
	@Test
	public void cancelOfAMeetingWithoutAttendeesEndsTheScreen() throws Exception {
		EventBean meeting = CalendarSeed.event("m1", "Stand-up", "20300612T030000Z", "20300612T033000Z", "", "", "");
		meeting.setMeetingStatus("1");
		CalendarSeed.store(ctx, me, meeting);
		// Opens the editor directly on the stored meeting by its server id, without going through
		// a view.
		Activity edit = CalendarViewsTest.start(CalendarEventAddEdit.class,
				new Intent(ctx, CalendarEventAddEdit.class).putExtra("SERVERID", "m1"));
		Menu menu = new RoboMenu(edit);
		edit.onCreateOptionsMenu(menu);
		// getItem takes a position, so this is the first item of the menu the editor creates.
		edit.onOptionsItemSelected(menu.getItem(0));
		// A static flag shared with the sync code; setting it before the confirm makes the
		// progress count as left at once.
		EASSync.mIsProgressBarCancelled = true;
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The result is kept so that the static flag is cleared before any assertion runs; a
		// failure in between would leave it set for later tests.
		boolean finished = Screens.await(edit::isFinishing);
		EASSync.mIsProgressBarCancelled = false;

		assertTrue(finished);
		// Cancelling the meeting must also let go of the wake lock taken for the work.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertNull(CalendarSeed.row(ctx, "DB_EAS_CALENDAR_MAIN", me, "m1"));
	}

	/** Leaving the recurrence screen without details leaves a new event a one-off, which saves. */
	@Test
	public void recurrenceLeftWithoutDetailsSavesTheEventOnce() throws Exception {
		Activity edit = newEventAtTwo(CalendarViewsTest.dayView(ctx, "20300612"));
		type(edit, R.id.txtCalEditSubject, "Standup");
		edit.findViewById(R.id.txtCalEditRecurrence).performClick();
		// Item 2 of the recurrence dialog is "Weekly", as the weekly test below checks through
		// REC_TYPE.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The recurrence screen's intent is answered with RESULT_CANCELED and no data, as when the
		// user backs out.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		save(edit);

		// An empty RECUR_TYPE marks a one-off event.
		assertEquals("", CalendarSeed.row(ctx, "DB_EAS_CALENDAR_MAIN", me, "1").getAsString("RECUR_TYPE"));
	}

	@Test
	public void weeklyRecurrenceRepeatsTheEventOnTheFollowingWeeks() throws Exception {
		Activity day = CalendarViewsTest.dayView(ctx, "20300612");
		Activity edit = newEventAtTwo(day);
		type(edit, R.id.txtCalEditSubject, "Standup");
		edit.findViewById(R.id.txtCalEditRecurrence).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent intent = shadowOf(edit).getNextStartedActivity();
		assertEquals("Weekly", intent.getStringExtra("REC_TYPE"));
		Activity rec = CalendarViewsTest.start(CalendarRecurrenceTypes.class, intent);
		// 12 June 2030 is a Wednesday, so the weekly screen starts with the event's own weekday.
		assertEquals("Wednesday", ((EditText) rec.findViewById(R.id.txtCalWeekDays)).getText().toString());

		// An interval of 0 is refused with a dialog, and the screen stays open for a new value.
		type(rec, R.id.txtCalWeekInt, "0");
		rec.findViewById(R.id.btnRecDone).performClick();
		assertEquals("Enter NonZero value", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(rec.isFinishing());
		type(rec, R.id.txtCalWeekInt, "1");
		rec.findViewById(R.id.btnRecDone).performClick();
		assertTrue(rec.isFinishing());
		// Passes the recurrence screen's own result code and data back to the editor, since
		// Robolectric does not deliver them between activities.
		shadowOf(edit).receiveResult(intent, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
		save(edit);

		ContentValues row = CalendarSeed.row(ctx, "DB_EAS_CALENDAR_MAIN", me, "1");
		assertEquals("1", row.getAsString("RECUR_TYPE"));
		assertEquals("1", row.getAsString("RECUR_INTERVAL"));
		assertEquals("8", row.getAsString("RECUR_DAY_OF_WEEK"));
		// The day view goes to the next Wednesday, then to the Thursday after it.
		String texts = CalendarSeed.drawn(CalendarViewsTest.goTo(day, 19), "Standup", true);
		// The drawn text is the failure message, so a failed check shows what the view drew.
		assertTrue(texts, texts.contains("Wednesday  June 19  2030\n") && texts.contains("2 PM\nStandup\n3 PM"));
		texts = CalendarSeed.drawn(CalendarViewsTest.goTo(day, 20), "Standup", false);
		// Thursday shows no Standup, so only the chosen weekday repeats.
		assertTrue(texts, texts.contains("Thursday  June 20  2030\n") && !texts.contains("Standup"));
	}
}
