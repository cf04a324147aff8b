/*
 * Each test fixes the JVM zone to UTC, writes a TimeZone_Value index into DB_TIMEZONE, clears the
 * cached zone data and the CalculateDays singleton, and then checks zone conversions or
 * RecursiveEvent expansions against literal GMT strings.
 */
package com.galmeren.eas.calendar;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galmeren.eas.database.TimeZoneDAO;
import com.galmeren.eas.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** The date rules the calendar jobs rest on: the account zone's offsets and the recurrence expansion. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

	private static final int PACIFIC = 2, UTC = 17, LONDON = 18; // TimeZone_Value positions

	private Context ctx;
	private TimeZone deviceZone;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// Kept so tearDown can restore it; UTC makes the expected strings independent of the
		// machine's zone.
		deviceZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Runs after setDefault, so the current date is taken in UTC.
		StringUtil.setCurrentDate();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(deviceZone);
	}

	/** Selects the account zone as RTimeZone saves it and lets CalculateDays read it afresh. */
	private CalculateDays zone(int index) throws Exception {
		TimeZoneDAO tz = new TimeZoneDAO(ctx);
		String[] KEY = { "SELECTEDID", "OVERRIDE" };
		String[] VALUES = { "" + index, "0" };
		// A count of -1 means the table is missing; it is then created with one row, and later
		// calls update that row.
		if (tz.getCount(ctx, "DB_TIMEZONE") == -1) {
			tz.create(ctx);
			tz.insert("DB_TIMEZONE", KEY, VALUES);
		} else {
			tz.update("DB_TIMEZONE", KEY, VALUES);
		}
		tz.close();
		// Clearing the cached zone data and the singleton makes the next instance read the newly
		// saved index.
		StringUtil.sTimeZoneData = "";
		StringUtil.vTimeZoneData = null;
		CalculateDays.instance = null;
		return CalculateDays.instance(ctx);
	}

	@Test
	public void timesConvertByTheAccountZone() throws Exception {
		// Pacific: 12:00 becomes 19:00 GMT in July (+7, daylight time) and 20:00 GMT in January
		// (+8).
		CalculateDays cd = zone(PACIFIC);
		assertEquals("20240701T190000Z", cd.convertTimeL_G_L(cd.convertYYYYMMDDHHMMSS_Millisecond("20240701T120000Z"), true));
		assertEquals("20240110T200000Z", cd.convertTimeL_G_L(cd.convertYYYYMMDDHHMMSS_Millisecond("20240110T120000Z"), true));

		// the zone as an event carries it (Base64 of the 172 bytes), decoded again
		cd.buildTimeZone();
		// The reverse direction through the encoded zone value: 12:00 GMT becomes 05:00 in July
		// and 04:00 in January.
		assertEquals("20240701T050000Z", cd.getOriginalTime("20240701T120000Z", StringUtil.sTimeZoneValue));
		assertEquals("20240110T040000Z", cd.getOriginalTime("20240110T120000Z", StringUtil.sTimeZoneValue));
	}

	/** "Week 5" in TimeZone_Value is the month's last Sunday (London: end of March and of October). */
	@Test
	public void lastSundayRulesFallOnTheLastSunday() throws Exception {
		CalculateDays cd = zone(LONDON);
		// Sets sDL_SD and sDL_ED for the year of the date; March 2024 has five Sundays and the
		// last is the 31st, while October 2024 has only four (6 to 27), so week 5 resolves to the
		// 27th.
		cd.findTZRawOffset("20240401T000000Z");
		assertEquals("20240331T010000Z", cd.sDL_SD);
		assertEquals("20241027T020000Z", cd.sDL_ED);
		// October 2022 has five Sundays (2 to 30), so week 5 is the 30th.
		cd.findTZRawOffset("20221001T000000Z");
		assertEquals("20221030T020000Z", cd.sDL_ED);
		// The _UTC_ variant must give the same start.
		cd.findTZRawOffset_UTC_("20240401T000000Z");
		assertEquals("20240331T010000Z", cd.sDL_SD);
		// a week before the change London is still on GMT
		assertEquals("20240327T120000Z", cd.convertTimeL_G_L(cd.convertYYYYMMDDHHMMSS_Millisecond("20240327T120000Z"), true));
	}

	/**
	 * Uses StringUtil.sTimeZoneValue, so buildTimeZone must run first; the interval is 1 unless a
	 * test changes it.
	 */
	private EventBean event(String start, String end, String type, String dayOfWeek) throws Exception {
		EventBean ev = new EventBean();
		ev.setTitle("meeting");
		ev.setTimeZone(StringUtil.sTimeZoneValue);
		ev.setStartDateTime(start);
		ev.setEndDateTime(end);
		ev.setRecurType(type);
		ev.setRecurInterval("1");
		ev.setRecurDayOFWeek(dayOfWeek);
		return ev;
	}

	private static String starts(EventBean[] events) {
		StringBuilder sb = new StringBuilder();
		for (EventBean e : events)
			sb.append(e.getStartDateTime()).append('-').append(e.getEndDateTime().substring(9, 13)).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void weeklyEventExpandsOverTheWindow() throws Exception {
		// The window runs from 1 July to 15 July at 00:00, so Mondays 1 and 8 and Wednesdays 3 and
		// 10 fall inside, while 15 July at 09:00 falls outside.
		zone(UTC).buildTimeZone();
		// Mondays and Wednesdays (bits 2 + 8) from 17 June
		EventBean ev = event("20240617T090000Z", "20240617T093000Z", "1", "10");
		assertEquals("20240701T090000Z-0930 20240703T090000Z-0930 20240708T090000Z-0930 20240710T090000Z-0930",
				starts(new RecursiveEvent(ctx).splitRecursiveEvent(ev, 0, "20240701T000000Z", "20240715T000000Z")));

		// Three occurrences counted from the series start (17, 19 and 24 June) end the series even
		// though the window reaches into July.
		ev.setRecurOccurence("3");
		assertEquals("20240617T090000Z-0930 20240619T090000Z-0930 20240624T090000Z-0930",
				starts(new RecursiveEvent(ctx).splitRecursiveEvent(ev, 0, "20240601T000000Z", "20240715T000000Z")));
	}

	/** A series whose interval the server left out repeats every week, ActiveSync's default interval. */
	@Test
	public void weeklyEventWithoutAnIntervalRepeatsEveryWeek() throws Exception {
		zone(UTC).buildTimeZone();
		final EventBean ev = event("20240617T090000Z", "20240617T093000Z", "1", "2");
		ev.setRecurInterval("");
		final EventBean[][] split = new EventBean[1][];
		// Expansion runs on a daemon thread joined for at most 20 s, so an expansion that never
		// ends fails as "no end" instead of hanging the run, and the leftover thread cannot keep
		// the JVM alive.
		Thread t = new Thread(() -> split[0] = new RecursiveEvent(ctx).splitRecursiveEvent(ev, 0, "20240701T000000Z", "20240715T090000Z"));
		t.setDaemon(true);
		t.start();
		t.join(20000);
		// The window ends at 15 July 09:00, and the occurrence starting exactly then is expected.
		assertEquals("20240701T090000Z-0930 20240708T090000Z-0930 20240715T090000Z-0930", split[0] == null ? "no end" : starts(split[0]));
	}

	@Test
	public void monthlyEventExpandsOverTheWindow() throws Exception {
		zone(UTC).buildTimeZone();
		// Type "2" with day 15: the window excludes 1 July, so April, May and June remain.
		EventBean ev = event("20240115T100000Z", "20240115T110000Z", "2", "");
		ev.setRecurDayInMonth("15");
		assertEquals("20240415T100000Z-1100 20240515T100000Z-1100 20240615T100000Z-1100",
				starts(new RecursiveEvent(ctx).splitRecursiveEvent(ev, 0, "20240401T000000Z", "20240701T000000Z")));

		// second Tuesday (bit 4) of each month
		ev = event("20240109T100000Z", "20240109T110000Z", "3", "4");
		// Instance 2 with Tuesday: the second Tuesdays are 9 April, 14 May and 11 June.
		ev.setRecurInstance("2");
		assertEquals("20240409T100000Z-1100 20240514T100000Z-1100 20240611T100000Z-1100",
				starts(new RecursiveEvent(ctx).splitRecursiveEvent(ev, 0, "20240401T000000Z", "20240701T000000Z")));
	}
}
