package com.galmeren.eas.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** The next occurrence TaskExpList creates when a recurring task is completed. */
@RunWith(RobolectricTestRunner.class)
public class RecursiveTasksTest {

	private Context ctx;
	private TimeZone deviceZone;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		deviceZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		StringUtil.setCurrentDate();
		StringUtil.sTimeZoneData = "";
		StringUtil.vTimeZoneData = null;
		CalculateDays.instance = null;
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(deviceZone);
	}

	private TaskBean task(String type, String start) {
		TaskBean t = new TaskBean();
		t.setSubject("report");
		t.setRecurType(type);
		t.setRecurInterval("1");
		t.setRecurStart("2024-01-01T09:00:00.000Z");
		t.setStartDate(start);
		return t;
	}

	private TaskBean next(TaskBean t) {
		return new RecursiveTasks(ctx).getNextOcurrenceTask(t.getRecurStart(), t, t.getStartDate());
	}

	@Test
	public void nextOccurrenceFollowsTheRecurrence() {
		// Mondays and Thursdays (bits 2 + 16): Monday 1 July -> Thursday 4 July
		TaskBean t = task("1", "2024-07-01T09:00:00.000Z");
		t.setRecurDayOFWeek("18");
		assertEquals("20240704T090000", next(t).getStartDate().substring(0, 15));

		// day 31 of each month: 31 January -> 29 February 2024
		t = task("2", "2024-01-31T09:00:00.000Z");
		t.setRecurDayInMonth("31");
		assertEquals("20240229T090000", next(t).getStartDate().substring(0, 15));

		// every second day with this the last remaining occurrence: the series ends
		t = task("0", "2024-07-03T09:00:00.000Z");
		t.setRecurInterval("2");
		t.setRecurOccurence("1");
		assertNull(next(t));
	}
}
