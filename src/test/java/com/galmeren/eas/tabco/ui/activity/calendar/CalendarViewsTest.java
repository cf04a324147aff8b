/*
 * Robolectric tests of how the calendar draws events stored in GMT while the device zone is Tokyo,
 * GMT+9: day, week and month views, the details screen a tap opens, and the universal day view
 * over two accounts. setUp seeds one account with four events. start, dayView and goTo are shared
 * helpers that the edit, reminder and search tests also call. Drawn screens are read as text
 * through CalendarSeed.drawn and checked with assertInOrder, which needs each expected part to
 * appear after the one before it.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galmeren.eas.calendar.CalendarSeed;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The calendar's views over events stored as the calendar sync stores them (GMT; device zone
 * Asia/Tokyo, GMT+9): day, week and month views, the event details a tap opens, and the
 * universal day view over two accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewsTest {

	/**
	 * Application context, for seeding and for building intents.
	 */
	private Context ctx;
	private String me;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		CalendarSeed.reset();
		me = CalendarSeed.account(ctx, "me@example.com", true);
		// Wednesday 12 June 2030, local: 10:00 (reminder 15 min), 08:30 (11 June in GMT), all day;
		// Friday 14 June 09:00.
		CalendarSeed.store(ctx, me, CalendarSeed.event("s1", "Budget review", "20300612T010000Z", "20300612T020000Z",
				"Room 4", "Bring figures", "15"));
		CalendarSeed.store(ctx, me, CalendarSeed.event("s2", "Early call", "20300611T233000Z", "20300612T000000Z",
				"", "", ""));
		// 15:00 GMT on the 11th to 15:00 GMT on the 12th is midnight to midnight in Tokyo, the
		// whole of 12 June.
		EventBean holiday = CalendarSeed.event("s3", "Holiday", "20300611T150000Z", "20300612T150000Z", "", "", "");
		holiday.setAllDayEvent("1");
		CalendarSeed.store(ctx, me, holiday);
		CalendarSeed.store(ctx, me, CalendarSeed.event("s4", "Dentist", "20300614T000000Z", "20300614T003000Z",
				"", "", ""));
	}

	@After
	public void tearDown() {
		CalendarSeed.restore();
	}

	static Activity start(Class<? extends Activity> cls, Intent intent) {
		// setup runs create, start, resume and makes the window visible; the loop then drops every
		// intent the new screen started, so later getNextStartedActivity calls see only what the
		// test causes.
		Activity act = Robolectric.buildActivity(cls, intent).setup().get();
		while (shadowOf(act).getNextStartedActivity() != null)
			;
		return act;
	}

	static Activity dayView(Context ctx, String date) {
		// DAY_VIEW_DATE is yyyyMMdd, the date the day view opens on.
		return start(CalendarDayView.class, new Intent(ctx, CalendarDayView.class).putExtra("DAY_VIEW_DATE", date));
	}

	/** "Go to date" of the day view's menu: a day of June 2030. */
	static Activity goTo(Activity day, int dayOfMonth) {
		// The day view's menu item with id 5 opens a date picker dialog.
		shadowOf(day).clickMenuItem(5);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 5 is June, since the picker counts months from 0.
		picker.updateDate(2030, 5, dayOfMonth);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the view redraw for the picked date before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return day;
	}

	private static void assertInOrder(String texts, String... parts) {
		int at = -1;
		for (String part : parts) {
			// The search starts one past where the previous part began, not past its end, so parts
			// may overlap; for "ab" with parts "ab" then "b", "b" is found at 1.
			int next = texts.indexOf(part, at + 1);
			// On failure the message names the missing part, where the search started and the
			// whole text.
			assertTrue(part + " after " + at + " in " + texts, next > at);
			at = next;
		}
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void dayViewShowsTheDatesEventsAtTheirLocalHours() throws Exception {
		// 04:00 to 06:30 GMT is 13:00 to 15:30 in Tokyo.
		CalendarSeed.store(ctx, me, CalendarSeed.event("s5", "Workshop", "20300612T040000Z", "20300612T063000Z",
				"", "", ""));
		Activity day = dayView(ctx, "20300612");
		String texts = CalendarSeed.drawn(day, "Workshop", true);

		assertInOrder(texts, "Wednesday  June 12  2030\nHoliday\n", "8 AM\nEarly call\n9 AM", "10 AM\nBudget review\n11 AM",
				"1 PM\nWorkshop\n2 PM");
		// Dentist is on the 14th, not on the 12th.
		assertFalse(texts.contains("Dentist"));
		// The hours a long event runs on into open it too.
		CalendarSeed.tapHour(day, "3 PM");
		// 3 PM lies inside 13:00 to 15:30, so the tap reaches s5 even though its subject is drawn
		// at 1 PM.
		assertEquals("s5", shadowOf(day).getNextStartedActivity().getStringExtra("SELECTED_SERVERID"));
	}

	@Test
	public void recurringEventShowsItsOccurrencesWithItsExceptionsApplied() throws Exception {
		// 05:00 GMT is 2 PM in Tokyo; RecurType "1", interval "1" and "8" are the values the
		// weekly edit test sees saved.
		EventBean standup = CalendarSeed.event("r1", "Standup", "20300612T050000Z", "20300612T053000Z", "", "", "");
		standup.setRecurType("1");
		standup.setRecurInterval("1");
		standup.setRecurDayOFWeek("8");
		standup.setTimeZone(StringUtil.sTimeZoneValue);
		CalendarSeed.store(ctx, me, standup);
		// As the calendar sync stores them: the 19th's occurrence deleted, the 26th's moved to 16:00.
		CalendarSeed.exception(ctx, me, standup, "1", "20300619T050000Z", "", "", "");
		// 07:00 to 07:30 GMT is 4 PM to 4:30 PM in Tokyo, which the check on the 26th expects.
		CalendarSeed.exception(ctx, me, standup, "0", "20300626T050000Z", "20300626T070000Z", "20300626T073000Z",
				"Standup (moved)");
		Activity day = dayView(ctx, "20300612");

		assertInOrder(CalendarSeed.drawn(day, "Standup", true), "2 PM\nStandup\n3 PM");
		// The occurrence of the 19th has been deleted, so that day draws no Standup.
		assertFalse(CalendarSeed.drawn(goTo(day, 19), "Wednesday  June 19", true).contains("Standup"));
		assertInOrder(CalendarSeed.drawn(goTo(day, 26), "Standup", true), "Wednesday  June 26  2030\n",
				"4 PM\nStandup (moved)\n5 PM");
	}

	@Test
	public void weekViewFromTheDayViewMenuShowsEachEventOnItsDay() throws Exception {
		Activity day = dayView(ctx, "20300612");
		// The menu item with id 2 opens the week view.
		shadowOf(day).clickMenuItem(2);
		Intent intent = shadowOf(day).getNextStartedActivity();
		assertEquals(CalendarWeekView.class.getName(), intent.getComponent().getClassName());

		String texts = CalendarSeed.drawn(start(CalendarWeekView.class, intent), "Dentist", true);

		// The 8:30 call comes before the 10:00 review on the 12th, and Dentist falls on Friday
		// between Fri14 and Sat15.
		assertInOrder(texts, "June 2030", "Wed12\n", "Early call", "Budget review", "Thu13\n", "Fri14\n", "Dentist",
				"Sat15\n");
	}

	@Test
	public void weekViewsLastRowAfterTwoUpwardFlingsOpensTheDayViewAtItsHour() throws Exception {
		Activity day = dayView(ctx, "20300612");
		shadowOf(day).clickMenuItem(2);
		CalendarWeekView week = (CalendarWeekView) start(CalendarWeekView.class, shadowOf(day).getNextStartedActivity());
		// Each fling drags from y 600 up to 300 with velocity -1000; two of them scroll the week
		// to its last hours.
		for (int i = 0; i < 2; i++)
			week.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 600, 0),
					MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 200, 300, 0), 0, -1000);
		CalendarSeed.tapHour(week, "11 PM");
		Intent intent = shadowOf(week).getNextStartedActivity();
		assertEquals(CalendarDayView.class.getName(), intent.getComponent().getClassName());
		// The tapped row is 11 PM, passed on as hour 23.
		assertEquals(23, intent.getIntExtra("DAY_VIEW_HOUR", -1));
	}

	@Test
	public void monthViewFromTheDayViewMenuShowsEachDaysSubjects() throws Exception {
		Activity day = dayView(ctx, "20300612");
		// The menu item with id 3 opens the month view.
		shadowOf(day).clickMenuItem(3);
		Intent intent = shadowOf(day).getNextStartedActivity();
		assertEquals(CalendarMonthView.class.getName(), intent.getComponent().getClassName());

		String texts = CalendarSeed.drawn(start(CalendarMonthView.class, intent), "Dentist", true);

		// The 12th holds three subjects: the all-day one, then a count of the two that don't fit.
		assertInOrder(texts, "June 2030", "\n12\nHoliday\n(+2)\n13\n14\nDentist\n15\n");
	}

	@Test
	public void longPressAfterATapOpensTheMenuOfWhatIsPressed() throws Exception {
		Activity day = dayView(ctx, "20300612");
		shadowOf(day).clickMenuItem(2);
		Activity week = start(CalendarWeekView.class, shadowOf(day).getNextStartedActivity());
		// Dentist, opened and closed again, stays the week's selected event.
		CalendarSeed.touchText(week, "Dentist", 50);
		// Closing the details with RESULT_CANCELED returns to the week with Dentist still
		// selected.
		shadowOf(week).receiveResult(shadowOf(week).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		CalendarSeed.touchText(week, "June 2030", 50); // a tap on the title opens nothing
		// A 2000 ms touch is a long press, which opens the pressed event's menu, not the selected
		// one's.
		CalendarSeed.touchText(week, "Budget review", 2000);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu != null && menu.isShowing());
		shadowOf(menu).clickOnItem(0); // View
		Activity view = start(CalendarDayEventView.class, shadowOf(week).getNextStartedActivity());
		// The date is month-day-year with the time after it, and the text ends with a space.
		assertEquals("06-12-2030 10:00 AM ", text(view, R.id.txtCalEventViewStartTime));

		shadowOf(day).clickMenuItem(3);
		Activity month = start(CalendarMonthView.class, shadowOf(day).getNextStartedActivity());
		CalendarSeed.touchText(month, "June 2030", 50);
		// A long press on a day number of the month opens a menu titled with that date.
		CalendarSeed.touchText(month, "14", 2000);
		menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		assertEquals("Friday, June 14", shadowOf(menu).getTitle().toString());
	}

	@Test
	public void tapOnAnEventOpensItsDetails() throws Exception {
		Activity day = dayView(ctx, "20300612");
		// The 10 AM row holds s1, which runs from 10:00 to 11:00 Tokyo.
		CalendarSeed.tapHour(day, "10 AM");
		Intent intent = shadowOf(day).getNextStartedActivity();
		assertEquals(CalendarDayEventView.class.getName(), intent.getComponent().getClassName());
		assertEquals("s1", intent.getStringExtra("SELECTED_SERVERID"));

		Activity view = start(CalendarDayEventView.class, intent);

		assertEquals("Budget review", text(view, R.id.txtCalEventViewSubject));
		assertEquals("Room 4", text(view, R.id.txtCalEventViewLocation));
		assertEquals("06-12-2030 10:00 AM ", text(view, R.id.txtCalEventViewStartTime));
		assertEquals("06-12-2030 11:00 AM ", text(view, R.id.txtCalEventViewEndTime));
		// The stored reminder "15" is shown as minutes.
		assertEquals("15 mins", text(view, R.id.txtCalEventViewReminder));
		// An event with no recurrence shows "Once".
		assertEquals("Once", text(view, R.id.txtCalEventViewRecurrence));
		assertEquals("Ann Organizer <ann@example.com>", text(view, R.id.txtCalEventViewOrganizer));
		assertEquals("Bring figures", text(view, R.id.txtCalEventViewNotes));
		// The meeting buttons are hidden for an event that is not a received meeting.
		assertEquals(View.GONE, view.findViewById(R.id.lnrLayoutMeetingEventButtons).getVisibility());
		Menu menu = new RoboMenu(view);
		view.onPrepareOptionsMenu(menu);
		assertEquals("Edit", menu.findItem(0).getTitle().toString());
		assertEquals("Delete", menu.findItem(1).getTitle().toString());
	}

	@Test
	public void detailsOfAReceivedMeetingAndOfAnEventNoLongerStored() {
		EventBean meeting = CalendarSeed.event("m1", "Kick-off", "20300613T000000Z", "20300613T010000Z", "", "", "");
		meeting.setMeetingStatus("3");
		// Each attendee has four tilde-separated fields; the last one, 1, 2 or 3, puts the address
		// under required, optional or resource, as the three checks below show.
		meeting.setAttendees("me@example.com~Me~0~1~bo@example.com~Bo~0~2~room1@example.com~Room 1~0~3~");
		CalendarSeed.store(ctx, me, meeting);
		// Opened as a search result would be, by SEARCH_SERVERID and the account.
		Intent intent = new Intent(ctx, CalendarDayEventView.class).putExtra("SEARCH_SERVERID", "m1")
				.putExtra("EMAIL", me);

		Activity view = start(CalendarDayEventView.class, intent);

		assertEquals(View.VISIBLE, view.findViewById(R.id.lnrLayoutMeetingEventButtons).getVisibility());
		assertEquals("me@example.com", text(view, R.id.txtCalEventViewRequired));
		assertEquals("bo@example.com", text(view, R.id.txtCalEventViewOptional));
		assertEquals("room1@example.com", text(view, R.id.txtCalEventViewResource));
		Menu menu = new RoboMenu(view);
		view.onPrepareOptionsMenu(menu);
		// A received meeting offers neither Edit nor Delete.
		assertEquals(0, menu.size());

		// putExtra changes the same intent, so only the server id differs; an id with no stored
		// event closes the screen with a toast.
		Activity gone = start(CalendarDayEventView.class, intent.putExtra("SEARCH_SERVERID", "nothing"));
		assertTrue(gone.isFinishing());
		assertEquals("This event is no longer on the device.", ShadowToast.getTextOfLatestToast());
	}

	/** Enter on the selected event of the day view and of the universal day view opens its details once. */
	@Test
	public void enterOnTheDayViewsSelectedEventOpensItOnce() throws Exception {
		String today = StringUtil.sCurrentDate;
		// today + T010000Z is 10:00 in Tokyo, so the event falls on the 10 AM row of today.
		CalendarSeed.store(ctx, me, CalendarSeed.event("u1", "Standup", today + "T010000Z", today + "T013000Z", "", "", ""));
		for (Class<? extends Activity> cls : List.of(CalendarDayView.class, UniversalDayView.class)) {
			Activity day = start(cls, new Intent(ctx, cls).putExtra("DAY_VIEW_DATE", today));
			// The tap both opens the event and makes it the selected one that Enter acts on.
			CalendarSeed.tapHour(day, "10 AM");
			assertEquals("u1", shadowOf(day).getNextStartedActivity().getStringExtra("SELECTED_SERVERID"));

			day.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			day.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			assertEquals("u1", shadowOf(day).getNextStartedActivity().getStringExtra("SELECTED_SERVERID"));
			// A second intent would mean Enter opened the details twice; the class name shows
			// which view failed.
			assertNull(cls.getSimpleName(), shadowOf(day).getNextStartedActivity());
		}
	}

	@Test
	public void universalDayViewShowsTheEventsOfBothAccounts() throws Exception {
		// A second account, so the universal view has events from two accounts to merge.
		String other = CalendarSeed.account(ctx, "other@example.com", false);
		// Marks the first account as the selected one.
		AccountUtils.selectedAccount = me;
		String today = StringUtil.sCurrentDate;
		CalendarSeed.store(ctx, me, CalendarSeed.event("u1", "Standup", today + "T010000Z", today + "T013000Z", "", "", ""));
		CalendarSeed.store(ctx, other, CalendarSeed.event("u2", "Partner sync", today + "T020000Z", today + "T030000Z",
				"Their office", "", ""));
		Activity day = dayView(ctx, "20300612");
		// The menu item with id 501 opens the universal day view.
		shadowOf(day).clickMenuItem(501);
		Intent intent = shadowOf(day).getNextStartedActivity();
		assertEquals(UniversalDayView.class.getName(), intent.getComponent().getClassName());

		Activity univ = start(UniversalDayView.class, intent);
		String texts = CalendarSeed.drawn(univ, "Partner sync", true);
		// 10:00 and 11:00 Tokyo, from the two accounts, sit on adjacent rows of one view.
		assertInOrder(texts, "10 AM\nStandup\n11 AM\nPartner sync\n12 PM");

		// The other account's event opens with its own details.
		CalendarSeed.tapHour(univ, "11 AM");
		Intent details = shadowOf(univ).getNextStartedActivity();
		// UNIV tells the details screen the event comes from the universal view, so it can be read
		// from its own account.
		assertTrue(details.getBooleanExtra("UNIV", false));
		Activity view = start(CalendarDayEventView.class, details);
		assertEquals("Partner sync", text(view, R.id.txtCalEventViewSubject));
		assertEquals("Their office", text(view, R.id.txtCalEventViewLocation));

		// Its menu reaches the universal calendar.
		Menu menu = new RoboMenu(univ);
		univ.onCreateOptionsMenu(menu);
		// The universal day view has its own 501 item, and it leads to the universal calendar.
		assertNotNull(menu.findItem(501));
		univ.onOptionsItemSelected(menu.findItem(501));
		assertEquals(UniversalCalendar.class.getName(),
				shadowOf(univ).getNextStartedActivity().getComponent().getClassName());
		// Choosing it starts exactly one screen.
		assertNull(shadowOf(univ).getNextStartedActivity());
	}
}
