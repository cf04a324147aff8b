package com.galmeren.eas.tabco.ui.activity.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.calendar.CalendarSeed;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.tabco.ui.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarProbeTest {
	Context ctx;
	@Before public void setUp() { ctx = RuntimeEnvironment.getApplication(); CalendarSeed.reset(); }
	@After public void tearDown() { CalendarSeed.restore(); }

	@Test
	public void probe() throws Exception {
		String a = CalendarSeed.account(ctx, "me@example.com", true);
		System.out.println("cache " + com.galmeren.eas.util.StringUtil.iCalendarCacheDate + " cur " + com.galmeren.eas.util.StringUtil.sCurrentDate);
		CalendarSeed.store(ctx, a, CalendarSeed.event(ctx, a, "s1", "Budget review", "20300612T100000Z", "20300612T110000Z", "Room 4", "Bring figures", ""));
		CalendarSeed.store(ctx, a, CalendarSeed.event(ctx, a, "s2", "Dentist", "20300614T090000Z", "20300614T093000Z", "", "", ""));
		Intent i = new Intent(ctx, CalendarDayView.class).putExtra("DAY_VIEW_DATE", "20300612");
		long t = System.currentTimeMillis();
		Activity act = Robolectric.buildActivity(CalendarDayView.class, i).setup().get();
		System.out.println("setup ms " + (System.currentTimeMillis() - t));
		System.out.println("events " + (CalendarUtil.events == null ? null : CalendarUtil.events.length));
		System.out.println("DRAWN:\n" + CalendarSeed.drawn(CalendarSeed.calView(act.findViewById(R.id.calView)), "Budget"));
		System.out.println("next " + shadowOf(act).getNextStartedActivity());
		shadowOf(act).clickMenuItem(2);
		Intent w = shadowOf(act).getNextStartedActivity();
		System.out.println("week intent " + w + " " + w.getExtras());
		Activity wk = Robolectric.buildActivity(CalendarWeekView.class, w).setup().get();
		System.out.println("WEEK:\n" + CalendarSeed.drawn(CalendarSeed.calView(wk.findViewById(R.id.calView)), "Dentist"));
		shadowOf(act).clickMenuItem(3);
		Intent m = shadowOf(act).getNextStartedActivity();
		Activity mo = Robolectric.buildActivity(CalendarMonthView.class, m).setup().get();
		System.out.println("MONTH:\n" + CalendarSeed.drawn(CalendarSeed.calView(mo.findViewById(R.id.calView)), "Dentist"));
	}
}
