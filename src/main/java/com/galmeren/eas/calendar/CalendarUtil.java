/*
 * Loads a date window of calendar events for one or more accounts and lays them out in the static
 * arrays the calendar views read. readMultipleEvents fills events, curEvents, eventsREC and
 * eventsException along with the window edges, so it must run before readWeekEvents or
 * getEventMonthBuffer; these two only read that state, and after a failed load (events null) they
 * produce empty results. Recurring series are expanded into occurrences, patched with the
 * account's exception rows, merged with the single events and sorted. setDateAndTimeZone prepares
 * the current date, time zone and calendar cache date kept in StringUtil.
 */
package com.galmeren.eas.calendar;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads the events of a date window from the accounts' calendar tables (times in local time) and
 * lays them out in the buffers that the day, week and month views draw from. Buffers are indexed
 * [day of month][hour]; entries of one slot are joined by U+001F, their fields by U+001D.
 */
public class CalendarUtil {

	/** Pairs: day of month, then serverId U+001F subject, for each day an all-day event covers. */
	public static Vector allDayEvent = new Vector();
	/**
	 * Replaced as a whole by readWeekEvents and indexed by DAY_OF_MONTH, which starts at 1, so row
	 * 0 stays empty and 32 rows fit any month. The day buffers get their own copy of each row, so
	 * writing into a day row leaves the week buffer unchanged.
	 */
	public static String[][] eventBuffer, durBuffer, eventDayBuffer, durDayBuffer;
	/** events: the loaded window (null forces a reload); curEvents its single events; eventsREC
	 * the occurrences of recurring events, read with their eventsException. */
	public static EventBean[] events, eventsREC, eventsException, curEvents;
	/** Range of STARTTIME read from the tables; "" or null marks the cache stale. */
	public static String bufferStartDate = "", bufferEndDate = "";
	/** yyyyMMdd edges of the loaded window. */
	public static String intervalStart = "", intervalEnd = "";

	/**
	 * Day of month as text mapped to that day's subjects joined by U+001F; getEventMonthBuffer
	 * builds a new map on every call.
	 */
	private static HashMap<String, String> daysSubjects = new HashMap<String, String>();
	/**
	 * Hold accounts.toString() for the accounts behind events and behind eventsREC; the same
	 * accounts in a different order count as a new key and force a reload.
	 */
	private static String loadedAccounts = "", recAccounts = "";

	/**
	 * Shifts a yyyyMMdd date by the given number of days and returns it as yyyyMMdd, e.g. 20240228
	 * moved by 2 gives 20240301. The time is set to noon, well away from midnight, before the days
	 * are added.
	 */
	public static String getBufferDate(String date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
				Integer.parseInt(date.substring(6, 8)), 12, 0, 0);
		cal.add(Calendar.DATE, days);
		return dateOf(cal);
	}

	/**
	 * Loads the window around passDate: the week's Wednesday +/- 7 days, or the month of a yyyyMM01
	 * date. The cached events are kept when the same window of the same accounts is still valid.
	 */
	public static void readEvents(Context context, String passDate, boolean isMonth, String account) {
		// A single account is wrapped in a one-element list so that it shares the cache keys and
		// the loading path with the multi-account call.
		Vector<String> accounts = new Vector<String>();
		accounts.addElement(account);
		readMultipleEvents(context, passDate, isMonth, accounts);
	}

	public static synchronized void readMultipleEvents(Context context, String passDate, boolean isMonth,
			Vector<String> accounts) {
		if (allDayEvent == null)
			allDayEvent = new Vector();
		String winStart, winEnd;
		// A month window runs from the 1st to the month's last day; for 202402 in a leap year
		// getActualMaximum gives 29, so the window is 20240201..20240229.
		if (isMonth) {
			winStart = passDate.substring(0, 6) + "01";
			Calendar cal = Calendar.getInstance();
			cal.set(Integer.parseInt(winStart.substring(0, 4)), Integer.parseInt(winStart.substring(4, 6)) - 1, 1);
			winEnd = passDate.substring(0, 6) + cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		} else {
			// A week window covers passDate -7 to +7, 15 days, e.g. 20240515 gives
			// 20240508..20240522. No span of 15 days repeats a day of month, so the [day][hour]
			// buffers never mix two dates in one row.
			winStart = getBufferDate(passDate, -7);
			winEnd = getBufferDate(passDate, 7);
		}
		CalculateDays cd = CalculateDays.instance(context);
		// The table bounds run from midnight of winStart to midnight of the day after winEnd, so
		// events on the window's last day are included; both pass through convertTimeL_G_L with
		// true before they are compared with STARTTIME.
		String dbStart = cd.convertTimeL_G_L(cd.convertYYYYMMDDHHMMSS_Millisecond(winStart + "T000000Z"), true);
		String dbEnd = cd.convertTimeL_G_L(
				cd.convertYYYYMMDDHHMMSS_Millisecond(getBufferDate(winEnd, 1) + "T000000Z"), true);
		String accKey = accounts.toString();
		// Returns early only when a load succeeded with the same bounds and account list; a failed
		// load sets events to null, and a "" bound never equals a converted date, so either state
		// forces a full read.
		if (events != null && dbStart.equals(bufferStartDate) && dbEnd.equals(bufferEndDate)
				&& accKey.equals(loadedAccounts))
			return;
		// Recurring events are expanded again only when their window, accounts or cache changed.
		boolean readRec = eventsREC == null || !winStart.equals(StringUtil.recursiveStartDate)
				|| !winEnd.equals(StringUtil.recursiveEndDate) || !accKey.equals(recAccounts);

		// Collected across all accounts and turned into arrays only after every account has been
		// read.
		Vector<EventBean> vSingle = new Vector<EventBean>();
		Vector<EventBean> vRec = new Vector<EventBean>();
		Vector<EventBean> vExc = new Vector<EventBean>();
		CalendarDAO cld = new CalendarDAO(context);
		try {
			// Matched by StringUtil.kill in the finally block; the AESDecription calls in readBean
			// run between the two.
			StringUtil.init();
			for (int a = 0; a < accounts.size(); a++) {
				String account = accounts.elementAt(a);
				String table = "DB_EAS_CALENDAR_MAIN" + AccountUtils.ihashCode(account);
				// Only rows whose STARTTIME falls between dbStart and dbEnd; their stored times
				// are then replaced with convertTimeGtoL's result.
				Cursor mCursor = cld.selectEventsByDate(table, "STARTTIME", dbStart, dbEnd);
				if (mCursor.moveToFirst()) {
					do {
						EventBean eb = readBean(mCursor, account);
						eb.setStartDateTime(cd.convertTimeGtoL(eb.getlongStartDateTime(), false, eb.getStartDateTime()));
						eb.setEndDateTime(cd.convertTimeGtoL(eb.getlongEndDateTime(), false, eb.getEndDateTime()));
						vSingle.addElement(eb);
					} while (mCursor.moveToNext());
				}
				mCursor.close();

				if (readRec) {
					// All accounts' exceptions are gathered into vExc, but each account's series
					// are patched only with that account's own exceptions.
					EventBean[] exceptions = readExceptions(context, cld, account);
					for (int e = 0; e < exceptions.length; e++)
						vExc.addElement(exceptions[e]);
					// Recurring rows are read without a date filter; splitRecursiveEvent limits
					// the occurrences to the window, from winStart up to midnight after winEnd,
					// and a null result adds nothing.
					mCursor = cld.selectRecursiveEvents(table);
					if (mCursor.moveToFirst()) {
						do {
							EventBean eb = readBean(mCursor, account);
							// Unlike single events, series times go through convertTimeL_G_L with
							// false, the same conversion toLocal applies to exception times, so
							// occurrence starts and exception dates can be compared as strings.
							eb.setStartDateTime(cd.convertTimeL_G_L(eb.getlongStartDateTime(), false));
							eb.setEndDateTime(cd.convertTimeL_G_L(eb.getlongEndDateTime(), false));
							EventBean[] occurrences = new RecursiveEvent(context).splitRecursiveEvent(eb, 0,
									winStart + "T000000Z", getBufferDate(winEnd, 1) + "T000000Z");
							if (occurrences != null)
								applyExceptions(occurrences, exceptions, account, vRec);
						} while (mCursor.moveToNext());
					}
					mCursor.close();
				}
			}

			// curEvents is replaced on every load; eventsREC is replaced only when readRec is set,
			// otherwise the previous expansion is reused.
			curEvents = vSingle.toArray(new EventBean[vSingle.size()]);
			if (readRec) {
				eventsREC = vRec.toArray(new EventBean[vRec.size()]);
				eventsException = vExc.toArray(new EventBean[vExc.size()]);
				StringUtil.recursiveStartDate = winStart;
				StringUtil.recursiveEndDate = winEnd;
				recAccounts = accKey;
			}
			// eventsREC is non-null here: readRec is true whenever it was null, and in that case
			// it has just been assigned.
			EventBean[] all = new EventBean[curEvents.length + eventsREC.length];
			System.arraycopy(curEvents, 0, all, 0, curEvents.length);
			System.arraycopy(eventsREC, 0, all, curEvents.length, eventsREC.length);
			Arrays.sort(all, new dateDownComparator());
			events = all;
			// The window and the cache keys are stored only after the whole read succeeded, so a
			// later call for the same window can return early.
			intervalStart = winStart;
			intervalEnd = winEnd;
			bufferStartDate = dbStart;
			bufferEndDate = dbEnd;
			loadedAccounts = accKey;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure leaves events null, which makes the views show nothing and makes the
			// next call reload.
			events = null;
		} finally {
			cld.close();
			StringUtil.kill();
		}
	}

	/**
	 * Fills the week and day buffers and allDayEvent from the loaded events. An event entry
	 * (serverId, start minute, meeting status, end minute, subject) stands in its start hour, a
	 * duration entry (serverId, end minute, meeting status) in each later hour the event covers.
	 */
	public static synchronized void readWeekEvents() {
		// The buffers are built locally and assigned to the shared fields only at the end.
		String[][] evBuf = new String[32][24];
		String[][] durBuf = new String[32][24];
		Vector allDay = new Vector();
		if (events != null) {
			Calendar cal = Calendar.getInstance();
			for (int i = 0; i < events.length; i++) {
				EventBean eb = events[i];
				long end = eb.getlongEndDateTime();
				cal.setTimeInMillis(eb.getlongStartDateTime());
				// An all-day event adds one pair for each day from its start until its end or
				// intervalEnd. Example: 20240510 00:00 to 20240512 00:00 adds days 10 and 11,
				// because the third step reaches the end time. The do-while adds the first day
				// even when start equals end.
				if (eb.getAllDayEvent().equals("1")) {
					do {
						if (inWindow(cal)) {
							allDay.addElement("" + cal.get(Calendar.DAY_OF_MONTH));
							allDay.addElement(eb.getServerID() + "\u001F" + subject(eb));
						}
						cal.add(Calendar.DATE, 1);
					} while (cal.getTimeInMillis() < end && dateOf(cal).compareTo(intervalEnd) <= 0);
					continue;
				}
				Calendar endCal = Calendar.getInstance();
				endCal.setTimeInMillis(end);
				// Only the minute of the end time is recorded; the end hour comes from the last
				// slot that holds a duration entry.
				String endMin = "" + endCal.get(Calendar.MINUTE);
				String status = eb.getMeetingStatus();
				// Only a start inside the window gets an event entry; an event that began earlier
				// still gets duration entries for the hours inside the window.
				if (inWindow(cal))
					addEntry(evBuf, cal, eb.getServerID() + "\u001D" + cal.get(Calendar.MINUTE) + "\u001D" + status
							+ "\u001D" + endMin + "\u001D" + subject(eb));
				// Truncating to the full hour before stepping gives the covered hours. Example:
				// 09:30 to 11:15 puts the event entry at hour 9 and duration entries at 10 and 11,
				// since 11:00 is before 11:15; an end of 11:00 leaves only hour 10.
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				cal.add(Calendar.HOUR_OF_DAY, 1);
				while (cal.getTimeInMillis() < end && dateOf(cal).compareTo(intervalEnd) <= 0) {
					if (inWindow(cal))
						addEntry(durBuf, cal, eb.getServerID() + "\u001D" + endMin + "\u001D" + status);
					cal.add(Calendar.HOUR_OF_DAY, 1);
				}
			}
		}
		eventBuffer = evBuf;
		durBuffer = durBuf;
		eventDayBuffer = new String[32][];
		durDayBuffer = new String[32][];
		for (int d = 0; d < 32; d++) {
			eventDayBuffer[d] = evBuf[d].clone();
			durDayBuffer[d] = durBuf[d].clone();
		}
		allDayEvent = allDay;
	}

	/**
	 * For the month of sDate (yyyyMM01): [d] == d on each day with an event. Also collects the
	 * day's subjects for getdaysSubjects, a timed one as start hour U+001E subject.
	 */
	public static synchronized int[] getEventMonthBuffer(String sDate) {
		// Index 0 means no event; a marked day holds its own number, e.g. buffer[14] == 14.
		int[] buffer = new int[32];
		daysSubjects = new HashMap<String, String>();
		if (events == null)
			return buffer;
		// Every loaded event is scanned, but only dates with this yyyyMM prefix count, because a
		// window can reach into other months.
		String month = sDate.substring(0, 6);
		Calendar cal = Calendar.getInstance();
		for (int i = 0; i < events.length; i++) {
			EventBean eb = events[i];
			cal.setTimeInMillis(eb.getlongStartDateTime());
			boolean allDay = eb.getAllDayEvent().equals("1");
			// A timed event is counted only on its start day, since the loop repeats only for
			// all-day events. The month + "31" bound also works for shorter months: after 20240229
			// comes 20240301, which sorts above "20240231".
			do {
				if (dateOf(cal).startsWith(month)) {
					int day = cal.get(Calendar.DAY_OF_MONTH);
					buffer[day] = day;
					// Timed entries carry the hour without padding, e.g. 9, U+001E, then the
					// subject.
					String sub = allDay ? subject(eb) : cal.get(Calendar.HOUR_OF_DAY) + "\u001E" + subject(eb);
					String subs = daysSubjects.get("" + day);
					daysSubjects.put("" + day, subs == null ? sub : subs + "\u001F" + sub);
				}
				cal.add(Calendar.DATE, 1);
			} while (allDay && cal.getTimeInMillis() < eb.getlongEndDateTime()
					&& dateOf(cal).compareTo(month + "31") <= 0);
		}
		return buffer;
	}

	public static HashMap<String, String> getdaysSubjects() {
		return daysSubjects;
	}

	public static void clearSubjects() {
		daysSubjects = new HashMap<String, String>();
	}

	/**
	 * Today's date and the calendar time zone as the main menu sets them, then the calendar cache
	 * date from the account's initial calendar sync (not for account type 18).
	 */
	public static void setDateAndTimeZone(Context context, String account) {
		try {
			StringUtil.setCurrentDate();
			// The time zone is worked out only while StringUtil.sTimeZoneValue is empty, so later
			// calls keep the first value.
			if (StringUtil.sTimeZoneValue == null || StringUtil.sTimeZoneValue.equals("")) {
				CalculateDays.instance(context).getCurrentDate(StringUtil.sCurrentDate);
				CalculateDays.instance(context).findTZRawOffset(StringUtil.sCurrentDate);
			}
			// An exception here or above ends the method without any notice and leaves the
			// StringUtil fields as far as they had been set.
			if (getAccountType(context, account) != 18)
				readCalendarCacheDate(context, account);
		} catch (Exception err) {
		}
	}

	public static String setGetDateAndTimeZone(Context context, String account) {
		setDateAndTimeZone(context, account);
		return StringUtil.sTimeZoneValue;
	}

	/**
	 * Reads ACCOUNT_TYPE from the first row of the account table; on an empty table getShort
	 * throws, and setDateAndTimeZone catches that. The cursor is closed before the DAO.
	 */
	private static short getAccountType(Context context, String account) {
		AccountDAO acd = new AccountDAO(context);
		try {
			Cursor mAccountCursor = acd.select(context, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(account));
			try {
				mAccountCursor.moveToFirst();
				return mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE"));
			} finally {
				mAccountCursor.close();
			}
		} finally {
			acd.close();
		}
	}

	/**
	 * StringUtil.iCalendarCacheDate: one month before the local INIT_SYNC of the Calendar
	 * collection, as yyyyMMddT000000Z.
	 */
	private static void readCalendarCacheDate(Context context, String account) {
		SyncKeyDAO syd = new SyncKeyDAO(context);
		try {
			String initSyncDate = null;
			// If several rows name the Calendar collection, the last one read wins; a null or
			// empty INIT_SYNC leaves iCalendarCacheDate as it was.
			Cursor cursorKey = syd.select(context, account);
			if (cursorKey.moveToFirst()) {
				do {
					if (cursorKey.getString(cursorKey.getColumnIndexOrThrow("COLLECTION_NAME")).equals("Calendar"))
						initSyncDate = cursorKey.getString(cursorKey.getColumnIndexOrThrow("INIT_SYNC"));
				} while (cursorKey.moveToNext());
			}
			cursorKey.close();
			if (initSyncDate != null && !initSyncDate.equals("")) {
				CalculateDays cd = CalculateDays.instance(context);
				initSyncDate = cd.convertTimeGtoL(cd.convertYYYYMMDDHHMMSS_Millisecond(initSyncDate), false, initSyncDate);
				Calendar cal = Calendar.getInstance();
				// cal.set keeps the current time of day, but only the date is read back.
				cal.set(Integer.parseInt(initSyncDate.substring(0, 4)), Integer.parseInt(initSyncDate.substring(4, 6)) - 1,
						Integer.parseInt(initSyncDate.substring(6, 8)));
				// A month back clamps to the month's length, e.g. local 20240331 gives
				// 20240229T000000Z.
				cal.add(Calendar.MONTH, -1);
				StringUtil.iCalendarCacheDate = dateOf(cal) + "T000000Z";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			syd.close();
		}
	}

	/**
	 * One row of the calendar table as the views' getEventFromDB read it (times as stored).
	 */
	private static EventBean readBean(Cursor mCursor, String account) {
		// getColumnIndexOrThrow throws when a column is missing, which ends the whole load in
		// readMultipleEvents' catch. ALL_DAY and MEETING_STATUS are read as ints and kept as text,
		// so the views compare them with "1" and the like.
		EventBean eb = new EventBean();
		eb.setTitle(mCursor.getString(mCursor.getColumnIndexOrThrow("TITLE")));
		eb.setServerID(mCursor.getString(mCursor.getColumnIndexOrThrow("SERVERID")));
		eb.setTimeZone(mCursor.getString(mCursor.getColumnIndexOrThrow("TIMEZONE")));
		eb.setStartDateTime(mCursor.getString(mCursor.getColumnIndexOrThrow("STARTTIME")));
		eb.setUID(mCursor.getString(mCursor.getColumnIndexOrThrow("USERID")));
		eb.setOrganizerName(StringUtil.AESDecription(mCursor.getString(mCursor.getColumnIndexOrThrow("ORGANIZER_NAME"))));
		eb.setOrganizerEmail(StringUtil.AESDecription(mCursor.getString(mCursor.getColumnIndexOrThrow("ORGANIZER_EMAIL"))));
		eb.setEndDateTime(mCursor.getString(mCursor.getColumnIndexOrThrow("ENDTIME")));
		eb.setRecurType(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_TYPE")));
		eb.setRecurInterval(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_INTERVAL")));
		eb.setRecurOccurence(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
		eb.setRecurDayOFWeek(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
		eb.setRecurDayInMonth(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
		eb.setRecurInstance(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_INSTANCE")));
		eb.setRecurMonth(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_MONTH")));
		eb.setRecurUntil(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_UNTIL")));
		eb.setAllDayEvent(Integer.toString(mCursor.getInt(mCursor.getColumnIndexOrThrow("ALL_DAY"))));
		eb.setReminder(mCursor.getString(mCursor.getColumnIndexOrThrow("REMINDER")));
		eb.setMeetingStatus(Integer.toString(mCursor.getInt(mCursor.getColumnIndexOrThrow("MEETING_STATUS"))));
		eb.setAttendees(StringUtil.AESDecription(mCursor.getString(mCursor.getColumnIndexOrThrow("ATTENDEES"))));
		eb.setLocation(StringUtil.AESDecription(mCursor.getString(mCursor.getColumnIndexOrThrow("LOCATION"))));
		eb.setTimeStamp(mCursor.getString(mCursor.getColumnIndexOrThrow("TIMESTAMP")));
		eb.setNotes(StringUtil.AESDecription(mCursor.getString(mCursor.getColumnIndexOrThrow("NOTES"))));
		eb.setSensitivity(mCursor.getString(mCursor.getColumnIndexOrThrow("SENSITIVITY")));
		eb.setBusyStatus(mCursor.getString(mCursor.getColumnIndexOrThrow("BUSY_STATUS")));
		eb.setEventStatus(mCursor.getString(mCursor.getColumnIndexOrThrow("EVENT_STATUS")));
		eb.setEditableEvent(mCursor.getString(mCursor.getColumnIndexOrThrow("EDITABLE")));
		eb.setEventTone(mCursor.getString(mCursor.getColumnIndexOrThrow("EVENT_TONE")));
		eb.setEventVibration(mCursor.getString(mCursor.getColumnIndexOrThrow("EVENT_VIB")));
		eb.setAccountId(account);
		return eb;
	}

	/**
	 * The account's exception rows with their times converted to local, as EventReminder reads them.
	 */
	private static EventBean[] readExceptions(Context context, CalendarDAO cld, String account) {
		CalculateDays cd = CalculateDays.instance(context);
		Vector<EventBean> vExc = new Vector<EventBean>();
		// The whole exception table is read; applyExceptions picks matches by server id and date.
		Cursor mCursor = cld.selectEvents("DB_EAS_CALENDAR_EXCEPTION" + AccountUtils.ihashCode(account));
		if (mCursor.moveToFirst()) {
			do {
				EventBean eb = new EventBean();
				eb.setUID(mCursor.getString(mCursor.getColumnIndexOrThrow("UID")));
				eb.setServerID(mCursor.getString(mCursor.getColumnIndexOrThrow("SERVERID")));
				eb.setExcepDeleted(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_DELETED")));
				// The deletion date is converted like the occurrence starts so that the two can be
				// matched as plain strings.
				eb.setExcepDeleteSD(toLocal(cd, mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_DEL_SD"))));
				eb.setExcepDTStamp(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_DTSTAMP")));
				eb.setExcepStartTime(toLocal(cd, mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_STIME"))));
				eb.setExcepSubject(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_SUB")));
				eb.setExcepLocation(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_LOC")));
				eb.setExcepEndTime(toLocal(cd, mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_ETIME"))));
				eb.setExcepBody(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_BODY")));
				eb.setExcepAllDEvent(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_ALLDAY")));
				eb.setExcepBusyS(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_BUSY")));
				eb.setExcepReminder(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_REMINDER")));
				eb.setExcepSensitivity(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_SENSITIVITY")));
				vExc.addElement(eb);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return vExc.toArray(new EventBean[vExc.size()]);
	}

	/**
	 * null, "" and the text "null" all give null; anything else goes through the same conversion
	 * as the occurrence times.
	 */
	private static String toLocal(CalculateDays cd, String gmt) {
		if (gmt == null || gmt.equals("") || gmt.equals("null"))
			return null;
		return cd.convertTimeL_G_L(cd.convertYYYYMMDDHHMMSS_Millisecond(gmt), false);
	}

	/**
	 * Adds the occurrences to out: one whose start matches a deleted exception of its series is
	 * left out, one matching a changed exception takes the exception's values.
	 */
	private static void applyExceptions(EventBean[] occurrences, EventBean[] exceptions, String account,
			Vector<EventBean> out) {
		// Each occurrence is checked against every exception. A match needs the same server id and
		// a deletion date exactly equal to the occurrence start string.
		for (int d = 0; d < occurrences.length; d++) {
			EventBean occ = occurrences[d];
			String start = occ.getStartDateTime();
			boolean deleted = false;
			for (int s = 0; s < exceptions.length; s++) {
				EventBean exc = exceptions[s];
				if (!occ.getServerID().equals(exc.getServerID()) || !start.equals(exc.getExcepDeleteSD()))
					continue;
				// Once any match is marked deleted the occurrence is dropped, even if other
				// matches changed it.
				if (exc.getExcepDeleted().equals("1")) {
					deleted = true;
				} else {
					// An empty start, subject or end keeps the series value, while location, body,
					// all-day, busy status, reminder and sensitivity are always taken from the
					// exception, even when they are empty.
					if (!exc.getExcepStartTime().equals(""))
						occ.setStartDateTime(exc.getExcepStartTime());
					if (!exc.getExcepSubject().equals(""))
						occ.setTitle(exc.getExcepSubject());
					occ.setLocation(exc.getExcepLocation());
					if (!exc.getExcepEndTime().equals(""))
						occ.setEndDateTime(exc.getExcepEndTime());
					occ.setNotes(exc.getExcepBody());
					occ.setAllDayEvent(exc.getExcepAllDEvent());
					occ.setBusyStatus(exc.getExcepBusyS());
					occ.setReminder(exc.getExcepReminder());
					occ.setSensitivity(exc.getExcepSensitivity());
				}
			}
			if (!deleted) {
				occ.setAccountId(account);
				out.addElement(occ);
			}
		}
	}

	/**
	 * Entries in the same slot are appended, e.g. "A" then "B" gives "A" U+001F "B".
	 */
	private static void addEntry(String[][] buffer, Calendar cal, String entry) {
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		buffer[day][hour] = buffer[day][hour] == null ? entry : buffer[day][hour] + "\u001F" + entry;
	}

	/**
	 * Plain string comparison orders dates correctly because dateOf always gives eight digits for
	 * four-digit years.
	 */
	private static boolean inWindow(Calendar cal) {
		String date = dateOf(cal);
		return date.compareTo(intervalStart) >= 0 && date.compareTo(intervalEnd) <= 0;
	}

	/**
	 * The arithmetic zero-pads month and day: year 2024, month 5, day 9 gives 20240509.
	 */
	private static String dateOf(Calendar cal) {
		return "" + (cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH));
	}

	/** The views split entries on their separators, so an empty subject would lose its field. */
	private static String subject(EventBean eb) {
		// A title of only spaces counts as empty; any other title is returned untrimmed.
		return eb.getTitle().trim().length() > 0 ? eb.getTitle() : "(No subject)";
	}
}
