package com.galmeren.eas.tasks;

import android.content.Context;

import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RecursiveTasksTest {
	@Test
	public void explore() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		StringUtil.setCurrentDate();
		StringUtil.sTimeZoneData = "";
		StringUtil.vTimeZoneData = null;
		CalculateDays.instance = null;
		TaskBean t = new TaskBean();
		t.setSubject("report");
		t.setRecurType("1");
		t.setRecurInterval("1");
		t.setRecurDayOFWeek("18");
		t.setRecurStart("2024-07-01T09:00:00.000Z");
		t.setStartDate("2024-07-01T09:00:00.000Z");
		TaskBean n = new RecursiveTasks(ctx).getNextOcurrenceTask(t.getRecurStart(), t, t.getStartDate());
		System.out.println("X task weekly " + (n == null ? null : n.getStartDate() + " " + n.getDueDate() + " " + n.getUtcStartDate()));
		t.setRecurType("2");
		t.setRecurDayOFWeek("");
		t.setRecurDayInMonth("31");
		t.setStartDate("2024-01-31T09:00:00.000Z");
		n = new RecursiveTasks(ctx).getNextOcurrenceTask(t.getRecurStart(), t, t.getStartDate());
		System.out.println("X task monthly " + (n == null ? null : n.getStartDate() + " " + n.getDueDate()));
		t.setRecurType("0");
		t.setRecurInterval("2");
		t.setRecurDayInMonth("");
		t.setRecurOccurence("3");
		t.setStartDate("2024-07-03T09:00:00.000Z");
		n = new RecursiveTasks(ctx).getNextOcurrenceTask(t.getRecurStart(), t, t.getStartDate());
		System.out.println("X task daily occ " + (n == null ? null : n.getStartDate() + " " + n.getDueDate()));
	}
}
