/*
 * Tests the event search: the day view's menu opens a search form, Go sends the typed text to a
 * result list, and a tap on a result opens that event's details. Two events are seeded for one
 * account: "Budget review" on the 12th with a location and "Dentist" on the 14th. Each test starts
 * from CalendarSeed.reset, and tearDown calls CalendarSeed.restore.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.calendar.CalendarSeed;
import com.galmeren.eas.tabco.ui.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Searching events by subject from the day view's menu, and opening a found event. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSearchTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		CalendarSeed.reset();
		String me = CalendarSeed.account(ctx, "find@example.com", true);
		// 01:00 GMT on the 12th is 10:00 in Tokyo; Room 4 is what the opened details must show.
		CalendarSeed.store(ctx, me, CalendarSeed.event("s1", "Budget review", "20300612T010000Z", "20300612T020000Z",
				"Room 4", "", ""));
		CalendarSeed.store(ctx, me, CalendarSeed.event("s2", "Dentist", "20300614T000000Z", "20300614T003000Z",
				"", "", ""));
	}

	@After
	public void tearDown() {
		CalendarSeed.restore();
	}

	/**
	 * Requires exactly one row; "No results found" also comes as a single row, so both cases go
	 * through here.
	 */
	private static View firstRow(Activity results) {
		ListView list = (ListView) results.findViewById(R.id.listEventSearch);
		assertEquals(1, list.getAdapter().getCount());
		return list.getAdapter().getView(0, null, list);
	}

	private static String rowText(View row) {
		// The subject is the first child of the result row.
		return ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString();
	}

	private Activity search(Activity form, String text) {
		((EditText) form.findViewById(R.id.editTxtEventName)).setText(text);
		// Clicking Go without reading the started intent would leave it queued for the next check.
		form.findViewById(R.id.btnGoSearchEvent).performClick();
		Intent intent = shadowOf(form).getNextStartedActivity();
		// The typed text reaches the result screen unchanged as SEARCH_TEXT.
		assertEquals(text, intent.getStringExtra("SEARCH_TEXT"));
		return CalendarViewsTest.start(SearchEventResult.class, intent);
	}

	@Test
	public void searchFindsEventsBySubjectAndOpensThem() {
		Activity day = CalendarViewsTest.dayView(ctx, "20300612");
		// The menu item with id 4 opens the search form.
		shadowOf(day).clickMenuItem(4);
		Activity form = CalendarViewsTest.start(SearchEvent.class, shadowOf(day).getNextStartedActivity());

		// An empty field is refused with a dialog and starts no search.
		form.findViewById(R.id.btnGoSearchEvent).performClick();
		assertEquals("Please enter at least one character.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(form).getNextStartedActivity());

		assertEquals("No results found", rowText(firstRow(search(form, "lunch"))));

		// A lower-case "budget" finds "Budget review", so the match ignores case; "Dentist" is not
		// matched.
		Activity results = search(form, "budget");
		View row = firstRow(results);
		assertEquals("Budget review", rowText(row));
		row.performClick();
		Intent intent = shadowOf(results).getNextStartedActivity();
		// The result passes its event's server id as SEARCH_SERVERID, not as SELECTED_SERVERID.
		assertEquals("s1", intent.getStringExtra("SEARCH_SERVERID"));
		Activity view = CalendarViewsTest.start(CalendarDayEventView.class, intent);
		assertEquals("Room 4", ((TextView) view.findViewById(R.id.txtCalEventViewLocation)).getText().toString());
	}
}
