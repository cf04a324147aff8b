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

@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

	private Context ctx;
	private TimeZone deviceZone;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		deviceZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		StringUtil.setCurrentDate();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(deviceZone);
	}

	/** Picks the account's zone as RTimeZone saves it (TimeZone_Value position) and reloads it. */
	private CalculateDays zone(int index) throws Exception {
		TimeZoneDAO tz = new TimeZoneDAO(ctx);
		String[] KEY = { "SELECTEDID", "OVERRIDE" };
		String[] VALUES = { "" + index, "0" };
		if (tz.getCount(ctx, "DB_TIMEZONE") == -1) {
			tz.create(ctx);
			tz.insert("DB_TIMEZONE", KEY, VALUES);
		} else {
			tz.update("DB_TIMEZONE", KEY, VALUES);
		}
		tz.close();
		StringUtil.sTimeZoneData = "";
		StringUtil.vTimeZoneData = null;
		CalculateDays.instance = null;
		return CalculateDays.instance(ctx);
	}

	@Test
	public void explore() throws Exception {
		CalculateDays cd = zone(18);
		cd.findTZRawOffset("20240401T000000Z");
		System.out.println("X london 2024 " + cd.sDL_SD + " " + cd.sDL_ED);
		cd.findTZRawOffset("20221001T000000Z");
		System.out.println("X london 2022 " + cd.sDL_SD + " " + cd.sDL_ED);
		cd.findTZRawOffset_UTC_("20240401T000000Z");
		System.out.println("X london utc 2024 " + cd.sDL_SD + " " + cd.sDL_ED);
		System.out.println("X L->G july " + cd.convertTimeL_G_L(cd.convertYYYYMMDDHHMMSS_Millisecond("20240701T120000Z"), true));
		System.out.println("X L->G jan " + cd.convertTimeL_G_L(cd.convertYYYYMMDDHHMMSS_Millisecond("20240110T120000Z"), true));
		System.out.println("X G->L july " + cd.convertTimeL_G_L(cd.convertYYYYMMDDHHMMSS_Millisecond("20240701T120000Z"), false));
		cd = zone(2);
		cd.buildTimeZone();
		System.out.println("X pacific blob " + StringUtil.sTimeZoneValue);
		System.out.println("X orig july " + cd.getOriginalTime("20240701T120000Z", StringUtil.sTimeZoneValue));
		System.out.println("X orig jan " + cd.getOriginalTime("20240110T120000Z", StringUtil.sTimeZoneValue));
		System.out.println("X pac 2024 " + cd.sDL_SD + " " + cd.sDL_ED);
		cd.findTZRawOffset("20240401T000000Z");
		System.out.println("X pac 2024 " + cd.sDL_SD + " " + cd.sDL_ED);
		System.out.println("X L->G july " + cd.convertTimeL_G_L(cd.convertYYYYMMDDHHMMSS_Millisecond("20240701T120000Z"), true));

		// weekly Mon+Wed in UTC
		cd = zone(17);
		cd.buildTimeZone();
		String blob = StringUtil.sTimeZoneValue;
		EventBean ev = new EventBean();
		ev.setTitle("standup");
		ev.setTimeZone(blob);
		ev.setStartDateTime("20240617T090000Z");
		ev.setEndDateTime("20240617T093000Z");
		ev.setRecurType("1");
		ev.setRecurInterval("1");
		ev.setRecurDayOFWeek("10");
		EventBean[] out = new RecursiveEvent(ctx).splitRecursiveEvent(ev, 0, "20240701T000000Z", "20240715T000000Z");
		for (EventBean e : out) System.out.println("X weekly " + e.getStartDateTime() + " " + e.getEndDateTime());
		ev = new EventBean();
		ev.setTimeZone(blob);
		ev.setStartDateTime("20240115T100000Z");
		ev.setEndDateTime("20240115T110000Z");
		ev.setRecurType("2");
		ev.setRecurInterval("1");
		ev.setRecurDayInMonth("15");
		out = new RecursiveEvent(ctx).splitRecursiveEvent(ev, 0, "20240401T000000Z", "20240701T000000Z");
		for (EventBean e : out) System.out.println("X monthly " + e.getStartDateTime() + " " + e.getEndDateTime());
		ev = new EventBean();
		ev.setTimeZone(blob);
		ev.setStartDateTime("20240109T100000Z");
		ev.setEndDateTime("20240109T110000Z");
		ev.setRecurType("3");
		ev.setRecurInterval("1");
		ev.setRecurDayOFWeek("4");
		ev.setRecurInstance("2");
		out = new RecursiveEvent(ctx).splitRecursiveEvent(ev, 0, "20240401T000000Z", "20240701T000000Z");
		for (EventBean e : out) System.out.println("X monthly-nth " + e.getStartDateTime() + " " + e.getEndDateTime());
		ev = new EventBean();
		ev.setTimeZone(blob);
		ev.setStartDateTime("20240617T090000Z");
		ev.setEndDateTime("20240617T093000Z");
		ev.setRecurType("1");
		ev.setRecurInterval("1");
		ev.setRecurDayOFWeek("10");
		ev.setRecurOccurence("3");
		out = new RecursiveEvent(ctx).splitRecursiveEvent(ev, 0, "20240601T000000Z", "20240715T000000Z");
		for (EventBean e : out) System.out.println("X weekly-occ3 " + e.getStartDateTime() + " " + e.getEndDateTime());
	}
}
