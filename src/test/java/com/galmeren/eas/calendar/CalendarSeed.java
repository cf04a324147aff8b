package com.galmeren.eas.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galmeren.eas.Seed;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Calendar test data: an account whose calendar was synced (tables, INIT_SYNC as the calendar sync
 * writes it) and events stored through CalendarDAO as CalendarParser stores them (GMT times, the
 * encrypted columns through StringUtil.AESEncription). Also resets the calendar's static state,
 * which outlives a test, reads the texts a calendar view draws and touches it there, and ends the
 * sync a save starts.
 */
public class CalendarSeed {

	private static TimeZone saved;

	/** Device zone Asia/Tokyo (GMT+9, listed in TIMEZONE_NAME, no daylight rule). */
	public static void reset() {
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		CalculateDays.instance = null;
		EventReminder.instance = null;
		StringUtil.sTimeZoneData = "";
		StringUtil.vTimeZoneData = null;
		StringUtil.sTimeZoneValue = "";
		StringUtil.iCalendarCacheDate = "";
		StringUtil.recursiveStartDate = "";
		StringUtil.recursiveEndDate = "";
		StringUtil.isDPSH = false;
		StringUtil.flgRemOpen = false;
		StringUtil.setCurrentDate();
		CalendarUtil.events = null;
		CalendarUtil.eventsREC = null;
		CalendarUtil.bufferStartDate = "";
		EASSync.flgOnPause = false;
	}

	public static void restore() {
		if (saved != null)
			TimeZone.setDefault(saved);
	}

	/** A synced account with its calendar tables; INIT_SYNC now, so the cache starts a month ago. */
	public static String account(Context ctx, String email, boolean isDefault) {
		Seed.account(ctx, email, "127.0.0.1", isDefault, true);
		CalendarDAO cld = new CalendarDAO(ctx);
		cld.createCalendarDB(ctx, email);
		cld.close();
		SyncKeyDAO syd = new SyncKeyDAO(ctx);
		syd.updateSyncKey(ctx, "Calendar", new String[] { "INIT_SYNC" },
				new String[] { CalculateDays.instance(ctx).convertTimeL_G_L(System.currentTimeMillis(), true) }, email);
		syd.close();
		CalendarUtil.setDateAndTimeZone(ctx, email);
		return email;
	}

	/**
	 * A synced event (status "0", the status the editors give a server event) from start to end as
	 * yyyyMMddTHHmmssZ in GMT; reminder in minutes or "".
	 */
	public static EventBean event(String serverId, String title, String start, String end, String location,
			String notes, String reminder) {
		EventBean eb = new EventBean();
		eb.setServerID(serverId);
		eb.setTitle(title);
		eb.setStartDateTime(start);
		eb.setEndDateTime(end);
		eb.setLocation(location);
		eb.setNotes(notes);
		eb.setOrganizerName("Ann Organizer");
		eb.setOrganizerEmail("ann@example.com");
		eb.setAllDayEvent("0");
		eb.setMeetingStatus("0");
		eb.setReminder(reminder);
		eb.setTimeStamp(start);
		eb.setEditableEvent("");
		eb.setEventStatus("0");
		eb.setEventTone("");
		eb.setEventVibration("");
		return eb;
	}

	/** Stores the event as CalendarParser does for an Add from the server. */
	public static void store(Context ctx, String email, EventBean eb) {
		CalendarDAO cld = new CalendarDAO(ctx);
		try {
			StringUtil.init();
			cld.addCalendarEvent(eb, email);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cld.close();
		}
		if (!eb.getReminder().equals("")) {
			if (eb.getRecurType().equals(""))
				EventReminder.instance(ctx).addUpdateReminder(eb, true, email);
			else
				EventReminder.instance(ctx).addUpdateRecurReminder(eb, true, email);
		}
		CalendarUtil.bufferStartDate = "";
	}

	/**
	 * An exception of a recurring event as CalendarParser stores it (GMT times): deleted "1" drops
	 * the occurrence that started at originalStart, otherwise it gets the new times and subject.
	 */
	public static void exception(Context ctx, String email, EventBean series, String deleted, String originalStart,
			String start, String end, String subject) {
		series.setExcepDeleted(deleted);
		series.setExcepDeleteSD(originalStart);
		series.setExcepDTStamp(originalStart);
		series.setExcepStartTime(start);
		series.setExcepEndTime(end);
		series.setExcepSubject(subject);
		series.setExcepLocation("");
		series.setExcepBody("");
		series.setExcepAllDEvent("");
		series.setExcepBusyS("");
		series.setExcepReminder("");
		series.setExcepSensitivity("");
		CalendarDAO cld = new CalendarDAO(ctx);
		cld.addException(series, email);
		cld.close();
		StringUtil.recursiveStartDate = "";
	}

	/**
	 * The texts the activity's calendar view draws, one a line, once its loader thread has drawn
	 * the expected text (or, with present false, no longer draws it); waits up to 20 s.
	 */
	public static String drawn(Activity act, String text, boolean present) throws InterruptedException {
		String texts = "";
		for (int i = 0; i < 400; i++) {
			texts = "";
			try {
				for (ShadowCanvas.TextHistoryEvent e : draw(act))
					texts += e.text + "\n";
			} catch (NullPointerException e) {
				// a loader thread sets the day view's position tables to null just before it makes them anew
				if (i == 399)
					throw e;
				Thread.sleep(50);
				continue;
			}
			if (texts.contains(text) == present)
				break;
			Thread.sleep(50);
		}
		return texts;
	}

	/** Where the view draws the text (waits for it as drawn does). */
	public static ShadowCanvas.TextHistoryEvent at(Activity act, String text) throws InterruptedException {
		drawn(act, text, true);
		for (ShadowCanvas.TextHistoryEvent e : draw(act))
			if (e.text.equals(text))
				return e;
		throw new AssertionError("not drawn: " + text);
	}

	private static List<ShadowCanvas.TextHistoryEvent> draw(Activity act) {
		ViewGroup cal = (ViewGroup) act.findViewById(R.id.calView);
		View view = cal.getChildAt(0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowCanvas sc = shadowOf(canvas);
		List<ShadowCanvas.TextHistoryEvent> list = new ArrayList<ShadowCanvas.TextHistoryEvent>();
		for (int i = 0; i < sc.getTextHistoryCount(); i++)
			list.add(sc.getDrawnTextEvent(i));
		return list;
	}

	/**
	 * A tap at the lower part of an hour's row (its label drawn as e.g. "10 AM"), where the day
	 * views look for that hour and its events, in window coordinates as a touch reaches the activity.
	 */
	public static void tapHour(Activity act, String label) throws InterruptedException {
		touchHour(act, label, 50);
	}

	/** A long press at the same place. */
	public static void longPressHour(Activity act, String label) throws InterruptedException {
		touchHour(act, label, 2000);
	}

	/** A tap just below where the view draws the text (an event's subject, a day's number), or held, a long press. */
	public static void touchText(Activity act, String text, long duration) throws InterruptedException {
		ShadowCanvas.TextHistoryEvent e = at(act, text);
		touch(act, e.x, e.y + 5, duration);
	}

	private static void touchHour(Activity act, String label, long duration) throws InterruptedException {
		touch(act, 200, at(act, label).y + 15, duration);
	}

	private static void touch(Activity act, float x, float y, long duration) {
		float[] p = inWindow(act, x, y);
		long t = SystemClock.uptimeMillis();
		act.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration));
		act.onTouchEvent(MotionEvent.obtain(t, t + duration, MotionEvent.ACTION_UP, p[0], p[1], 0));
	}

	private static float[] inWindow(Activity act, float x, float y) {
		int[] loc = new int[2];
		((ViewGroup) act.findViewById(R.id.calView)).getChildAt(0).getLocationInWindow(loc);
		return new float[] { x + loc[0], y + loc[1] };
	}

	/**
	 * Clicks the save button and ends the calendar sync the save starts as the progress screen's
	 * Cancel ends it: the sync would otherwise run into the WBXML encoder that never returns (NOTES),
	 * and its thread would go on writing StringUtil's shared tokenizer fields for the rest of the
	 * run. The account's sync queue (SyncManager, one command at a time) is held until the save's
	 * command is queued, then cancelled and let go; the editor then gets the sync's result.
	 */
	public static void saveAndCancelSync(Context ctx, String email, View save) throws Exception {
		CountDownLatch release = new CountDownLatch(1), done = new CountDownLatch(1);
		SyncManager.getInstance(email).execute(marker(ctx, email, release, null));
		save.performClick();
		MessageQueue queue = null;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("SyncManager " + email))
				queue = ((HandlerThread) t).getLooper().getQueue();
		for (int i = 0; i < 400 && queue.isIdle(); i++)
			Thread.sleep(50);
		SyncManager.getInstance(email).execute(marker(ctx, email, null, done));
		EASSync.mIsProgressBarCancelled = true;
		release.countDown();
		if (!done.await(20, TimeUnit.SECONDS))
			throw new AssertionError("the cancelled sync did not end");
		shadowOf(Looper.getMainLooper()).idle();
		EASSync.mIsProgressBarCancelled = false;
	}

	/** A command that does nothing; its result waits for release, or counts done down. */
	private static SyncCommand marker(Context ctx, String email, final CountDownLatch release,
			final CountDownLatch done) {
		SyncCommand cmd = new SyncCommand();
		cmd.app = ctx;
		cmd.context = ctx;
		cmd.account = new Account();
		cmd.account.setEmailAddress(email);
		cmd.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				try {
					if (release != null)
						release.await();
				} catch (InterruptedException e) {
				}
				if (done != null)
					done.countDown();
				return true;
			}
		};
		return cmd;
	}

	/** The account's stored row of the event (MAIN) or of its queued change (TEMP), or null. */
	public static ContentValues row(Context ctx, String table, String email, String serverId) {
		CalendarDAO cld = new CalendarDAO(ctx);
		try {
			Cursor c = cld.selectEventById(table + AccountUtils.ihashCode(email), "SERVERID", serverId);
			ContentValues row = null;
			if (c.moveToFirst()) {
				row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, row);
			}
			c.close();
			return row;
		} finally {
			cld.close();
		}
	}
}
