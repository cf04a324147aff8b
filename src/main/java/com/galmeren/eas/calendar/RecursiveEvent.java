/*
 * Expands one recurring calendar series, given as an EventBean with recurrence fields, into
 * separate EventBean instances whose starts fall inside a requested window of YYYYMMDDHHMMSS
 * strings. splitRecursiveEvent parses the recurrence fields into instance fields. It then fixes
 * the last allowed start, recur_EndDate, from the until date, from an occurrence count through the
 * end-date helpers, or from the window end. Next it moves the start into the window and hands off
 * to one expander chosen by recurrence type. Each expander copies every field of the series into
 * new beans, sets their start and end, stops at whichever bound comes first and trims to the
 * occurrence count, and relVariables then resets the working fields; all date arithmetic goes
 * through the shared CalculateDays.instance(mContext).
 */
package com.galmeren.eas.calendar;

import android.content.Context;

import com.galmeren.eas.util.StringUtil;

import java.util.Vector;

/**
 * Holds all working state of one expansion in fields: splitRecursiveEvent fills them, the private
 * helpers read and change them, and relVariables resets them, so calls on one instance must not
 * overlap.
 */
public class RecursiveEvent {


	/**
	 * instanceCount drives the expander loops and beanCount counts beans stored so far; each
	 * expander sets both itself before it starts, because getEndDateWeekly leaves beanCount
	 * raised.
	 */
	int instanceCount = 0, beanCount = 0;
	/**
	 * duration is the series' end minus its start in milliseconds; every generated instance ends
	 * this long after its start.
	 */
	long startMillis = 0, duration;
	/**
	 * recStartDate and recEndDate bound the requested window; sEventSDDate and sEventEndDate start
	 * as the series' own times and are then moved to the first start the type's helper picks for
	 * the window.
	 */
	String sEventSDDate = null, sEventEndDate = null, recStartDate, recEndDate, gmtStartTime;
	/**
	 * recur_EndDate is the last start the series allows; every expander stops once a start sorts
	 * after it or after recEndDate.
	 */
	String recur_EndDate = null, recur_Untill = null;

	/**
	 * Built by daysScheduler from the day-of-week value; the toString form of each entry is
	 * compared with getDayofDate results, and it stays null when the series has no day-of-week
	 * field.
	 */
	Vector vWeekDays = null;
	/**
	 * Absent recurrence values keep -1; day_of_month being -1 is what sends the monthly code to
	 * the nth-weekday helper with instance and vWeekDays. position records the trimmed count when
	 * an occurrence cap cuts an expansion.
	 */
	int recursiveType = -1, interval = -1, days = -1, day_of_month = -1, month_of_year = -1, instance = -1, occurence = -1, iWeekVal = 0, position = 0;
	int size = 0;
	StringBuffer buff = null;
	Context mContext;

	/**
	 * The context is only passed on to CalculateDays.instance in the date calls.
	 */
	public RecursiveEvent(Context cont){
		mContext = cont;
	}

	/**
	 * Recurrence fields left as empty strings keep their -1 defaults, except the interval, which is
	 * then 1. Any exception, including a
	 * NumberFormatException from a field, is caught and printed, and the method then returns
	 * whatever evenRecBean holds. Dates are fixed-width YYYYMMDDHHMMSS strings, so compareTo
	 * orders them in time.
	 */
	public EventBean[] splitRecursiveEvent(EventBean  event, int ipos, String recStDate, String recEdDate) {

		try {
			this.recStartDate = recStDate;
			this.recEndDate = recEdDate;
			// The type picks both the end-date rule and the expander below; a value with no case,
			// such as 4, leaves evenRecBean as it was.
			recursiveType = Integer.parseInt(event.getRecurType());

			if (!event.getRecurInterval().equals("")) {
				interval = Integer.parseInt(event.getRecurInterval());
			} else {
				// A series without an interval repeats every period, ActiveSync's default.
				interval = 1;
			}

			if (!event.getRecurDayOFWeek().equals("")) {
				// The value is adjusted against the start time converted with flag true and the
				// series' time zone before vWeekDays is built; the weekly code calls
				// vWeekDays.size(), so a weekly series with an empty day-of-week field throws
				// there and ends in the catch below.
				days = Integer.parseInt(event.getRecurDayOFWeek());

				gmtStartTime = CalculateDays.instance(mContext).convertTimeL_G_L(event.getlongStartDateTime(), true);
				days = CalculateDays.instance(mContext).adjustDayOfWeek(gmtStartTime, event.getTimeZone(), days);
				vWeekDays = CalculateDays.instance(mContext).daysScheduler(days);
				CalculateDays.instance(mContext).cleanDaylightVariables();
			}

			if (!event.getRecurDayInMonth().equals("")) {
				day_of_month = Integer.parseInt(event.getRecurDayInMonth());
			}

			if (!event.getRecurMonth().equals("")) {
				month_of_year = Integer.parseInt(event.getRecurMonth());
			}

			if (!event.getRecurInstance().equals("")) {
				instance = Integer.parseInt(event.getRecurInstance());
			}

			if (!event.getRecurOccurence().equals("")) {
				occurence = Integer.parseInt(event.getRecurOccurence());
			}

			sEventSDDate = event.getStartDateTime();
			sEventEndDate = event.getEndDateTime();

			// Taken before the start is moved, so each instance keeps the series' original length.
			duration = event.getlongEndDateTime() - event.getlongStartDateTime();
			recur_EndDate = "";
			recur_Untill = event.getRecurUntil();

			// The results of TimeStamp and getAccountBiasDetails are not used, so these calls
			// matter only for what they leave in the shared CalculateDays instance before the
			// until date is converted; a failure in TimeStamp is ignored.
			try{
				CalculateDays.instance(mContext).TimeStamp(event.getTimeZone());
			}catch(Exception e){}

			CalculateDays.instance(mContext).getAccountBiasDetails();
			// An until date wins over an occurrence count; it is parsed as YYYYMMDDHHMMSS and
			// converted with flag false, the opposite flag from the start-time conversion above.
			if (!recur_Untill.equals("")) {
				recur_EndDate = CalculateDays.instance(mContext).convertTimeL_G_L(CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(recur_Untill), false);	
			} else if (occurence != -1) {
				// The count becomes an offset from the first start: with occurence 5 and interval
				// 2 the fifth start lies (5-1)*2 = 8 units after the first, and 8 is passed to
				// getEndDate for type 0, while getMonthlyEndDate computes the same product itself.
				int iexactday = (occurence - 1) * interval;
				switch (recursiveType) {
				case 0:
					if (days == 62) {
						// Weekdays only: weekend days do not use up occurrences.
						recur_EndDate = CalculateDays.instance(mContext).getWeekdayEndDate(sEventSDDate, interval, occurence);
					} else {
						recur_EndDate = CalculateDays.instance(mContext).getEndDate(sEventSDDate, iexactday, true);
					}
					break;
				case 1:
					// The weekly end needs the matching-day scan, so getEndDateWeekly writes
					// recur_EndDate directly; its return value is not used here.
					getEndDateWeekly(event);
					break;
				case 2:
					// Types 2 and 3 pass flag true and types 5 and 6 pass false to the same
					// helper, matching the flags the same types give getRecurMonthlyStDate below.
					getMonthlyEndDate(true);
					break;
				case 3:
					getMonthlyEndDate(true);
					break;
				case 5:
					getMonthlyEndDate(false);
					break;
				case 6:
					getMonthlyEndDate(false);
					break;
				}
				CalculateDays.instance(mContext).cleanDaylightVariables();
			} else {
				// With neither an until date nor a count the series is open, so the window end
				// serves as both bounds.
				recur_EndDate = recEndDate;
			}

			// Each case moves the first start with the CalculateDays helper for its type,
			// re-derives the end as start plus duration, then expands; types 2 and 3, and types 5
			// and 6, differ only in the flag passed along.
			switch (recursiveType) {
			case 0:
				// getRecurStDate gets type code 0 here and 1 in the weekly case, together with
				// recStartDate, to pick the first start the expanders use.
				sEventSDDate = CalculateDays.instance(mContext).getRecurStDate(sEventSDDate, interval, 0, recStartDate);
				sEventEndDate = CalculateDays.instance(mContext).convertMilliSecond_YYYYMMDDHHMMSS( 
						CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(sEventSDDate) + duration);
				evenRecBean = checkDailyRecursive(event);
				break;
			case 1:
				sEventSDDate = CalculateDays.instance(mContext).getRecurStDate(sEventSDDate, interval, 1, recStartDate);
				sEventEndDate = CalculateDays.instance(mContext).convertMilliSecond_YYYYMMDDHHMMSS(
						CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(sEventSDDate) + duration);
				evenRecBean = checkWeeklyRecursive(event);
				break;
			case 2:
				sEventSDDate = CalculateDays.instance(mContext).getRecurMonthlyStDate(sEventSDDate, interval, day_of_month,
						instance, vWeekDays, true, recStartDate);
				sEventEndDate = CalculateDays.instance(mContext).convertMilliSecond_YYYYMMDDHHMMSS(
						CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(sEventSDDate) + duration);
				evenRecBean = checkMonthlyRecursive(event);
				break;
			case 3:
				sEventSDDate = CalculateDays.instance(mContext).getRecurMonthlyStDate(sEventSDDate, interval, day_of_month,
						instance, vWeekDays, true, recStartDate);
				sEventEndDate = CalculateDays.instance(mContext).convertMilliSecond_YYYYMMDDHHMMSS(
						CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(sEventSDDate) + duration);
				evenRecBean = checkMonthlyRecursive(event);
				break;
			case 5:
				sEventSDDate = CalculateDays.instance(mContext).getRecurMonthlyStDate(sEventSDDate, interval, day_of_month,
						instance, vWeekDays, false, recStartDate);
				sEventEndDate = CalculateDays.instance(mContext).convertMilliSecond_YYYYMMDDHHMMSS(
						CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(sEventSDDate) + duration);
				evenRecBean = checkYearlyRecursive(event);
				break;
			case 6:
				sEventSDDate = CalculateDays.instance(mContext).getRecurMonthlyStDate(sEventSDDate, interval, day_of_month,
						instance, vWeekDays, false, recStartDate);
				sEventEndDate = CalculateDays.instance(mContext).convertMilliSecond_YYYYMMDDHHMMSS(
						CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(sEventSDDate) + duration);
				evenRecBean = checkYearlyRecursive(event);
				break;
			}

			// Resets the working fields but not evenRecBean, so the result survives until the
			// return below.
			relVariables();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// If an exception struck before an expander finished, this is whatever evenRecBean held
		// from an earlier call, null on the first.
		return evenRecBean;
	}

	/**
	 * Steps from the moved start by interval with getEndDate, copying the series into a new bean
	 * per step, and keeps at most 190 instances. A start that sorts after recur_EndDate or
	 * recEndDate ends the loop; an equal string does not, so an instance on the bound itself is
	 * kept.
	 */
	private EventBean[] checkDailyRecursive(EventBean event) {
		// The capacity of 190 matches the loop limit, and beanCount rises only together with
		// instanceCount, so the array cannot overflow.
		EventBean[] tempBean = new EventBean[190];

		instanceCount = 0;
		beanCount = 0;
		String DateTime = sEventSDDate;
		String EndTime = sEventEndDate;
		EventBean event1;

		while (instanceCount < 190) {
			event1 = new EventBean();
			event1.setAllDayEvent(event.getAllDayEvent());
			event1.setAttendees(event.getAttendees());
			event1.setBusyStatus(event.getBusyStatus());
			event1.setEditableEvent(event.getEditableEvent());
			event1.setExcepAllDEvent(event.getExcepAllDEvent());
			event1.setExcepBody(event.getExcepBody());
			event1.setExcepBusyS(event.getExcepBusyS());
			event1.setExcepDTStamp(event.getExcepDTStamp());
			event1.setExcepDeleteSD(event.getExcepDeleteSD());
			event1.setExcepDeleted(event.getExcepDeleted());
			event1.setExcepEndTime(event.getExcepEndTime());		
			event1.setExcepLocation(event.getExcepLocation());
			event1.setExcepReminder(event.getExcepReminder());
			event1.setExcepSensitivity(event.getExcepSensitivity());
			event1.setExcepStartTime(event.getExcepStartTime());
			event1.setExcepSubject(event.getExcepSubject());	
			event1.setLocation(event.getLocation());
			event1.setMeetingStatus(event.getMeetingStatus());
			event1.setNotes(event.getNotes());
			event1.setOrganizerEmail(event.getOrganizerEmail());
			event1.setOrganizerName(event.getOrganizerName());
			event1.setRecurDayInMonth(event.getRecurDayInMonth());
			event1.setRecurDayOFWeek(event.getRecurDayOFWeek());
			event1.setRecurInstance(event.getRecurInstance());
			event1.setRecurInterval(event.getRecurInterval());
			event1.setRecurMonth(event.getRecurMonth());
			event1.setRecurOccurence(event.getRecurOccurence());
			event1.setRecurType(event.getRecurType());	
			event1.setRecurUntil(event.getRecurUntil());
			event1.setReminder(event.getReminder());
			event1.setSensitivity(event.getSensitivity());
			event1.setServerID(event.getServerID());
			event1.setTimeStamp(event.getTimeStamp());
			event1.setTimeZone(event.getTimeZone());
			event1.setTitle(event.getTitle());
			event1.setUID(event.getUID());
			event1.setEventStatus(event.getEventStatus());

			// The bean gets its start and end before the bound check, so a bean built for a step
			// past the bound is simply dropped.
			event1.setStartDateTime(DateTime);
			event1.setEndDateTime(EndTime);		

			if (recur_EndDate.compareTo(DateTime) < 0 || recEndDate.compareTo(DateTime) < 0) {
				break;
			}

			switch (days) {
			case 62:
				// Weekdays only: skip days 1 and 7 of the week
				int day = CalculateDays.instance(mContext).getDayofDate_Int(DateTime);         	
				if (day != 1 && day != 7) {
					tempBean[beanCount] = event1;
					beanCount++;
					instanceCount++;
				}
				break;
			default:
				tempBean[beanCount] = event1;
				beanCount++;
				instanceCount++;
				break;
			}			
			// Advances even when the step was not stored, so a weekday-only series moves past the
			// weekend instead of stalling on it, and skipped days do not count toward the 190
			// limit.
			DateTime = CalculateDays.instance(mContext).getEndDate(DateTime, interval, true);
			// The end is rebuilt from the new start plus duration rather than stepped itself, so
			// instance length stays fixed across steps.
			EndTime = CalculateDays.instance(mContext).convertMilliSecond_YYYYMMDDHHMMSS(CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(DateTime) + duration);
			event1 = null;
		}

		// An occurrence count caps the result: with occurence 5 and 7 beans collected, beanCount
		// drops to 5 and the first five, in date order, are returned.
		if (occurence > 0 && beanCount > occurence) {
			beanCount = occurence;
			position = beanCount;
		}

		// Copies into an array of exact length, so callers see no null slots; with no matches the
		// array is empty, not null.
		EventBean tmp[] = new EventBean[beanCount];
		for (int i = 0; i < beanCount; i++) {
			tmp[i] = tempBean[i];
		}
		tempBean = null;

		return tmp;
	}

	/**
	 * Scans week by week: each week walks up to seven days from a scan date and stores a copy for
	 * every day whose name is in vWeekDays. Weeks advance by interval*7 days for the values of i
	 * below 27 stepped by interval; for example, interval 2 gives i = 0, 2, ..., 26, fourteen
	 * weeks.
	 */
	private EventBean[] checkWeeklyRecursive(EventBean event) {

		instanceCount = 0;
		beanCount = 0;
		// At most 27 weeks of at most 7 matches each is 189 beans, which fits the 190-slot array
		// below.
		iWeekVal = 27;

		String DateTime = sEventSDDate;
		String EndTime = sEventEndDate;
		// diff starts as the instance length; once the scan date's millis are added it gives the
		// end of an instance starting on that date.
		long diff = CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(EndTime) -
				CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(DateTime);

		String Date = CalculateDays.instance(mContext).getDayofDate(DateTime);
		// getDay gives the start day's number, and getEndDate with flag false and an offset of
		// day-1 yields the Date from which the first week's scan begins.
		int day =  CalculateDays.instance(mContext).getDay(CalculateDays.instance(mContext).getDayofDate(DateTime));		
		Date = CalculateDays.instance(mContext).getEndDate(DateTime,day-1,false);	
		diff += CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(Date);


		EndTime = CalculateDays.instance(mContext).convertMilliSecond_YYYYMMDDHHMMSS(diff);

		String newDate = Date, dayDate = null, sEnd = EndTime;
		boolean iscondition;
		EventBean event1 = null, tempEvent1 = null;
		EventBean[] tempvector = new EventBean[190];
		beanCount = 0;

		// size is the count of selected weekdays, and gg walks them for each scanned day.
		for (int i = 0, size = vWeekDays.size(), gg, weekDayIndex = 0; i < iWeekVal; i += interval) {
			event1 = new EventBean();
			event1.setAllDayEvent(event.getAllDayEvent());
			event1.setAttendees(event.getAttendees());
			event1.setBusyStatus(event.getBusyStatus());
			event1.setEditableEvent(event.getEditableEvent());
			event1.setExcepAllDEvent(event.getExcepAllDEvent());
			event1.setExcepBody(event.getExcepBody());
			event1.setExcepBusyS(event.getExcepBusyS());
			event1.setExcepDTStamp(event.getExcepDTStamp());
			event1.setExcepDeleteSD(event.getExcepDeleteSD());
			event1.setExcepDeleted(event.getExcepDeleted());
			event1.setExcepEndTime(event.getExcepEndTime());		
			event1.setExcepLocation(event.getExcepLocation());
			event1.setExcepReminder(event.getExcepReminder());
			event1.setExcepSensitivity(event.getExcepSensitivity());
			event1.setExcepStartTime(event.getExcepStartTime());
			event1.setExcepSubject(event.getExcepSubject());	
			event1.setLocation(event.getLocation());
			event1.setMeetingStatus(event.getMeetingStatus());
			event1.setNotes(event.getNotes());
			event1.setOrganizerEmail(event.getOrganizerEmail());
			event1.setOrganizerName(event.getOrganizerName());
			event1.setRecurDayInMonth(event.getRecurDayInMonth());
			event1.setRecurDayOFWeek(event.getRecurDayOFWeek());
			event1.setRecurInstance(event.getRecurInstance());
			event1.setRecurInterval(event.getRecurInterval());
			event1.setRecurMonth(event.getRecurMonth());
			event1.setRecurOccurence(event.getRecurOccurence());
			event1.setRecurType(event.getRecurType());	
			event1.setRecurUntil(event.getRecurUntil());
			event1.setReminder(event.getReminder());
			event1.setSensitivity(event.getSensitivity());
			event1.setServerID(event.getServerID());
			event1.setTimeStamp(event.getTimeStamp());
			event1.setTimeZone(event.getTimeZone());
			event1.setTitle(event.getTitle());
			event1.setUID(event.getUID());
			event1.setEventStatus(event.getEventStatus());

			event1.setStartDateTime(Date);
			event1.setEndDateTime(EndTime);		

			// Each week's template bean is checked against both bounds before any day of that week
			// is scanned, which is what finally ends the scan.
			if (recur_EndDate.compareTo(Date) < 0 || recEndDate.compareTo(Date) < 0) {
				break;
			}

			for (weekDayIndex = 0; weekDayIndex < 7; weekDayIndex++) {
				iscondition = false;

				// Each gg pass compares the name of newDate with one selected weekday; the first
				// match stores one bean and breaks, so a day yields at most one instance even if
				// vWeekDays repeats it.
				for (gg = 0; gg < size; gg++) {
					dayDate = CalculateDays.instance(mContext).getDayofDate(newDate);

					// A day past either bound breaks only the gg loop; later days in the week fail
					// the same test, and the next week's template check ends the scan.
					if (recur_EndDate.compareTo(newDate) < 0 || recEndDate.compareTo(newDate) < 0) {
						break;
					}

					if (vWeekDays.elementAt(gg).toString().trim().equals(dayDate)) {
						iscondition = true;

						// Reaching the day named sWeek[6] sets weekDayIndex to 7, so the day loop
						// stops after this day even if fewer than seven days were walked.
						if (dayDate.equals(CalculateDays.instance(mContext).sWeek[6])) {
							weekDayIndex = 7;
						}
					}
					tempEvent1 = null;

					if (iscondition) {						
						// Days before the series' own start are skipped, which matters in the
						// first scanned week, whose days can precede that start.
						if (event.getStartDateTime().compareTo(newDate) > 0) {
							iscondition = false;
						} else {
							tempEvent1 = new EventBean();
							tempEvent1.setAllDayEvent(event1.getAllDayEvent());
							tempEvent1.setAttendees(event1.getAttendees());
							tempEvent1.setBusyStatus(event1.getBusyStatus());
							tempEvent1.setEditableEvent(event1.getEditableEvent());
							tempEvent1.setExcepAllDEvent(event1.getExcepAllDEvent());
							tempEvent1.setExcepBody(event1.getExcepBody());
							tempEvent1.setExcepBusyS(event1.getExcepBusyS());
							tempEvent1.setExcepDTStamp(event1.getExcepDTStamp());
							tempEvent1.setExcepDeleteSD(event1.getExcepDeleteSD());
							tempEvent1.setExcepDeleted(event1.getExcepDeleted());
							tempEvent1.setExcepEndTime(event1.getExcepEndTime());		
							tempEvent1.setExcepLocation(event1.getExcepLocation());
							tempEvent1.setExcepReminder(event1.getExcepReminder());
							tempEvent1.setExcepSensitivity(event1.getExcepSensitivity());
							tempEvent1.setExcepStartTime(event1.getExcepStartTime());
							tempEvent1.setExcepSubject(event1.getExcepSubject());	
							tempEvent1.setLocation(event1.getLocation());
							tempEvent1.setMeetingStatus(event1.getMeetingStatus());
							tempEvent1.setNotes(event1.getNotes());
							tempEvent1.setOrganizerEmail(event1.getOrganizerEmail());
							tempEvent1.setOrganizerName(event1.getOrganizerName());
							tempEvent1.setRecurDayInMonth(event1.getRecurDayInMonth());
							tempEvent1.setRecurDayOFWeek(event1.getRecurDayOFWeek());
							tempEvent1.setRecurInstance(event1.getRecurInstance());
							tempEvent1.setRecurInterval(event1.getRecurInterval());
							tempEvent1.setRecurMonth(event1.getRecurMonth());
							tempEvent1.setRecurOccurence(event1.getRecurOccurence());
							tempEvent1.setRecurType(event1.getRecurType());	
							tempEvent1.setRecurUntil(event1.getRecurUntil());
							tempEvent1.setReminder(event1.getReminder());
							tempEvent1.setSensitivity(event1.getSensitivity());
							tempEvent1.setServerID(event1.getServerID());
							tempEvent1.setTimeStamp(event1.getTimeStamp());
							tempEvent1.setTimeZone(event1.getTimeZone());
							tempEvent1.setTitle(event1.getTitle());
							tempEvent1.setUID(event1.getUID());
							tempEvent1.setEventStatus(event1.getEventStatus());

							// The copy carries the matched day's start and an end of start plus
							// duration; event1 itself is never stored.
							tempEvent1.setStartDateTime(newDate);
							tempEvent1.setEndDateTime(sEnd);
						}
					}
					if (iscondition) {						
						iscondition = false;						
						tempvector[beanCount] = tempEvent1;
						beanCount++;						
						tempEvent1 = null;
						break;
					}
				}

				// Advances one day with flag true; sEnd follows as the new start plus duration.
				newDate = CalculateDays.instance(mContext).getEndDate(newDate, 1, true);
				sEnd = CalculateDays.instance(mContext).convertMilliSecond_YYYYMMDDHHMMSS(CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(newDate) + duration);	

				// The same week cutoff applies to a day that matched nothing, so no week's scan
				// runs past sWeek[6].
				if (dayDate.equals(CalculateDays.instance(mContext).sWeek[6])) {
					weekDayIndex = 7;
				}
				dayDate = null;
			}

			// Date jumps interval*7 days from this week's first scanned day, and newDate and sEnd
			// restart from there.
			Date = CalculateDays.instance(mContext).getEndDate(Date, interval * 7, true);
			event1 = null;
			EndTime = CalculateDays.instance(mContext).convertMilliSecond_YYYYMMDDHHMMSS(CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(Date) + duration);
			newDate = Date;
			sEnd = EndTime;
		}

		// The same occurrence cap as the daily expander.
		if (occurence > 0 && beanCount > occurence) {
			beanCount = occurence;
			position = beanCount;
		}

		EventBean tmp[] = new EventBean[beanCount];
		for (int i = 0; i < beanCount; i++) {
			tmp[i] = tempvector[i];
		}
		tempvector = null;

		return tmp;
	}

	/**
	 * Expands only when the months between the series' start and StringUtil.sCurrentDate, taken
	 * modulo interval, leave 0 or 1; otherwise it returns an empty array. For example, interval 3
	 * and 7 months give 7 % 3 = 1 and expand, while 8 months give 2 and nothing. A zero interval
	 * throws ArithmeticException, which splitRecursiveEvent catches.
	 */
	private EventBean[] checkMonthlyRecursive(EventBean event) {

		// Ten slots: instanceCount starts at 1 and rises only with beanCount, so at most nine
		// beans are stored.
		EventBean[] tempBean = new EventBean[10];
		instanceCount = 0;
		beanCount = 0;
		String Date = null;
		int day;
		// A blank start counts as zero months, and a negative count is raised to zero.
		if (event.getStartDateTime().trim().length() > 0)
			day = (CalculateDays.instance(mContext).totalMonthRemain(event.getStartDateTime(), StringUtil.sCurrentDate));
		else
			day = 0;
		if (day < 0) {
			day = 0;
		}

		day = day % interval;

		Date = sEventSDDate;

		String EndTime = sEventEndDate;
		EventBean event1;

		if (day == 0 || day == 1) {
			instanceCount = 1;
			while (instanceCount < 10) {
				event1 = new EventBean();
				event1.setAllDayEvent(event.getAllDayEvent());
				event1.setAttendees(event.getAttendees());
				event1.setBusyStatus(event.getBusyStatus());
				event1.setEditableEvent(event.getEditableEvent());
				event1.setExcepAllDEvent(event.getExcepAllDEvent());
				event1.setExcepBody(event.getExcepBody());
				event1.setExcepBusyS(event.getExcepBusyS());
				event1.setExcepDTStamp(event.getExcepDTStamp());
				event1.setExcepDeleteSD(event.getExcepDeleteSD());
				event1.setExcepDeleted(event.getExcepDeleted());
				event1.setExcepEndTime(event.getExcepEndTime());		
				event1.setExcepLocation(event.getExcepLocation());
				event1.setExcepReminder(event.getExcepReminder());
				event1.setExcepSensitivity(event.getExcepSensitivity());
				event1.setExcepStartTime(event.getExcepStartTime());
				event1.setExcepSubject(event.getExcepSubject());	
				event1.setLocation(event.getLocation());
				event1.setMeetingStatus(event.getMeetingStatus());
				event1.setNotes(event.getNotes());
				event1.setOrganizerEmail(event.getOrganizerEmail());
				event1.setOrganizerName(event.getOrganizerName());
				event1.setRecurDayInMonth(event.getRecurDayInMonth());
				event1.setRecurDayOFWeek(event.getRecurDayOFWeek());
				event1.setRecurInstance(event.getRecurInstance());
				event1.setRecurInterval(event.getRecurInterval());
				event1.setRecurMonth(event.getRecurMonth());
				event1.setRecurOccurence(event.getRecurOccurence());
				event1.setRecurType(event.getRecurType());	
				event1.setRecurUntil(event.getRecurUntil());
				event1.setReminder(event.getReminder());
				event1.setSensitivity(event.getSensitivity());
				event1.setServerID(event.getServerID());
				event1.setTimeStamp(event.getTimeStamp());
				event1.setTimeZone(event.getTimeZone());
				event1.setTitle(event.getTitle());
				event1.setUID(event.getUID());
				event1.setEventStatus(event.getEventStatus());

				event1.setStartDateTime(Date);
				event1.setEndDateTime(EndTime);	

				if (recur_EndDate.compareTo(Date) < 0 || recEndDate.compareTo(Date) < 0) {
					break;
				}

				// Only starts strictly after recStartDate are kept; a start equal to the window
				// start is skipped, and instanceCount does not rise for it.
				if (Date.compareTo(recStartDate) > 0) {
					tempBean[beanCount] = event1;
					beanCount++;
					instanceCount++;
				}

				// Without a day of month, the nth-weekday helper uses instance and vWeekDays;
				// otherwise RecurMonthlyEvent uses day_of_month. Both receive characters 4 to 6 of
				// the YYYYMMDDHHMMSS string, the month digits, and instanceCount as the step
				// number.
				if (day_of_month == -1) {
					Date = CalculateDays.instance(mContext).getMonthlyNthDate(Date, instance, interval, instanceCount, Date.substring(4,
							6), vWeekDays, true);
				} else {
					Date = CalculateDays.instance(mContext).RecurMonthlyEvent(Date, day_of_month, interval, instanceCount, Date
							.substring(4, 6), true);
				}
				EndTime = CalculateDays.instance(mContext).convertMilliSecond_YYYYMMDDHHMMSS(
						CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(Date) + duration);
			}
		}
		if (occurence > 0 && beanCount > occurence) {
			beanCount = occurence;
			position = beanCount;
		}

		event1 = null;
		EventBean tmp[] = new EventBean[beanCount];
		for (int i = 0; i < beanCount; i++) {
			tmp[i] = tempBean[i];
		}
		tempBean = null;

		return tmp;
	}

	/**
	 * Returns at most one bean, the moved start itself, and an empty array when that start lies
	 * past recur_EndDate or the window end; no later dates are generated here.
	 */
	private EventBean[] checkYearlyRecursive(EventBean event) {
		EventBean[] tempBean = new EventBean[1];
		instanceCount = 0;
		beanCount = 0;
		String Date = null;

		Date = sEventSDDate;

		String EndTime = sEventEndDate;
		EventBean event1;
		event1 = new EventBean();
		event1.setAllDayEvent(event.getAllDayEvent());
		event1.setAttendees(event.getAttendees());
		event1.setBusyStatus(event.getBusyStatus());
		event1.setEditableEvent(event.getEditableEvent());
		event1.setExcepAllDEvent(event.getExcepAllDEvent());
		event1.setExcepBody(event.getExcepBody());
		event1.setExcepBusyS(event.getExcepBusyS());
		event1.setExcepDTStamp(event.getExcepDTStamp());
		event1.setExcepDeleteSD(event.getExcepDeleteSD());
		event1.setExcepDeleted(event.getExcepDeleted());
		event1.setExcepEndTime(event.getExcepEndTime());		
		event1.setExcepLocation(event.getExcepLocation());
		event1.setExcepReminder(event.getExcepReminder());
		event1.setExcepSensitivity(event.getExcepSensitivity());
		event1.setExcepStartTime(event.getExcepStartTime());
		event1.setExcepSubject(event.getExcepSubject());	
		event1.setLocation(event.getLocation());
		event1.setMeetingStatus(event.getMeetingStatus());
		event1.setNotes(event.getNotes());
		event1.setOrganizerEmail(event.getOrganizerEmail());
		event1.setOrganizerName(event.getOrganizerName());
		event1.setRecurDayInMonth(event.getRecurDayInMonth());
		event1.setRecurDayOFWeek(event.getRecurDayOFWeek());
		event1.setRecurInstance(event.getRecurInstance());
		event1.setRecurInterval(event.getRecurInterval());
		event1.setRecurMonth(event.getRecurMonth());
		event1.setRecurOccurence(event.getRecurOccurence());
		event1.setRecurType(event.getRecurType());	
		event1.setRecurUntil(event.getRecurUntil());
		event1.setReminder(event.getReminder());
		event1.setSensitivity(event.getSensitivity());
		event1.setServerID(event.getServerID());
		event1.setTimeStamp(event.getTimeStamp());
		event1.setTimeZone(event.getTimeZone());
		event1.setTitle(event.getTitle());
		event1.setUID(event.getUID());
		event1.setEventStatus(event.getEventStatus());

		event1.setStartDateTime(Date);
		event1.setEndDateTime(EndTime);		

		if (recur_EndDate.compareTo(Date) < 0 || recEndDate.compareTo(Date) < 0) {
		} else {
			tempBean[0] = event1;
			beanCount++;
		}
		event1 = null;
		EventBean tmp[] = new EventBean[beanCount];
		for (int i = 0; i < beanCount; i++) {
			tmp[i] = tempBean[i];
		}
		tempBean = null;
		return tmp;
	}

	private void getWeeklyEndDate() {
		String SDDay = CalculateDays.instance(mContext).getDayofDate(sEventSDDate);
		int position = -1, size;
		size = vWeekDays.size();
		if (vWeekDays.contains(SDDay)) {
			for (int i = 0; i < size; i++) {
				if (vWeekDays.elementAt(i).toString().equals(SDDay)) {
					position = i;
					log("first position::"+position);
					break;
				}
			}
		}
		if(position==-1)
			position=0;
		else if(position == size)
			position = size;
		else if(position ==0)
			position=0;
		else
			position=size-position;

		log("position::"+position);

		if (position != -1) {
			int iDov, tempOcc;
			tempOcc = occurence - position;
			log("tempOcc::"+tempOcc+" size::"+size);
			iDov = tempOcc / size;
			log("iDov::"+iDov);
			if (position == 0)
				iDov--;

			int iMod = (tempOcc % size);
			log("iMod::"+iMod);
			iDov = iDov * 7 * interval;
			iDov += interval * (7 - CalculateDays.instance(mContext).getDay(SDDay));
			log("2nd iDov::"+iDov);

			if (iMod != 0)
				iDov += (interval * CalculateDays.instance(mContext).getDay(vWeekDays.elementAt(iMod - 1).toString()));
			log("3rd iDov::"+iDov);
			recur_EndDate = CalculateDays.instance(mContext).getEndDate(sEventSDDate, iDov, true);
			log("Weekly recur_EndDate " + recur_EndDate);
		}
	}

	/**
	 * Sets recur_EndDate from the first start by (occurence-1)*interval steps with 1 as the step
	 * number; for example, occurence 4 and interval 2 give 6. The same day_of_month == -1 test as
	 * checkMonthlyRecursive picks the helper, and flag is true for types 2 and 3 and false for 5
	 * and 6.
	 */
	private void getMonthlyEndDate(boolean flag) {
		if (day_of_month == -1) {
			recur_EndDate = CalculateDays.instance(mContext).getMonthlyNthDate(sEventSDDate, instance, (occurence - 1) * interval, 1,
					sEventSDDate.substring(4, 6), vWeekDays, flag);
		} else {
			recur_EndDate = CalculateDays.instance(mContext).RecurMonthlyEvent(sEventSDDate, day_of_month, (occurence - 1) * interval, 1,
					sEventSDDate.substring(4, 6), flag);
		}
	}

	private void log(String message){
	}

	/**
	 * Finds the occurence-th matching weekday with the same week scan as checkWeeklyRecursive, but
	 * records only the date: recur_EndDate starts at the first scan date and is overwritten by
	 * each match. beanCount starts at 1, so with occurence 3 the matches at counts 1, 2 and 3 set
	 * the date, and the count of 4 then stops the scan. Like the expander, it looks no further
	 * than the 27-week horizon and skips days before the series' start.
	 */
	private String getEndDateWeekly(EventBean event) {

		iWeekVal = 27;

		String DateTime = sEventSDDate;
		String EndTime = sEventEndDate;
		long diff = CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(EndTime) -
				CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(DateTime);

		String Date = CalculateDays.instance(mContext).getDayofDate(DateTime);
		int day = CalculateDays.instance(mContext).getDay(CalculateDays.instance(mContext).getDayofDate(DateTime));		
		Date = CalculateDays.instance(mContext).getEndDate(DateTime, day-1, false);

		diff += CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(Date);

		EndTime = CalculateDays.instance(mContext).convertMilliSecond_YYYYMMDDHHMMSS(diff);

		String newDate = Date, dayDate = null, sEnd = EndTime;
		boolean iscondition;
		// Here beanCount is only a match counter; checkWeeklyRecursive resets it before expanding.
		beanCount = 1;
		recur_EndDate = Date;

		for (int i = 0, size = vWeekDays.size(), gg, weekDayIndex = 0; i < iWeekVal; i += interval) {

			if(beanCount > occurence){
				break;
			}


			for (weekDayIndex = 0; weekDayIndex < 7; weekDayIndex++) {
				iscondition = false;

				for (gg = 0; gg < size; gg++) {
					dayDate = CalculateDays.instance(mContext).getDayofDate(newDate);

					if(beanCount > occurence){
						break;
					}

					if (vWeekDays.elementAt(gg).toString().trim().equals(dayDate)) {
						iscondition = true;

						if (dayDate.equals(CalculateDays.instance(mContext).sWeek[6])) {
							weekDayIndex = 7;
						}
					}

					if (iscondition) {						
						if (event.getStartDateTime().compareTo(newDate) > 0) {
							iscondition = false;
						}
					}
					if (iscondition) {						
						iscondition = false;
						recur_EndDate = null;
						recur_EndDate = newDate;
						beanCount++;
						break;
					}
				}

				newDate = CalculateDays.instance(mContext).getEndDate(newDate, 1, true);
				sEnd = CalculateDays.instance(mContext).convertMilliSecond_YYYYMMDDHHMMSS(CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(newDate) + duration);	

				if (dayDate.equals(CalculateDays.instance(mContext).sWeek[6])) {
					weekDayIndex = 7;
				}
				dayDate = null;
			}
			Date = CalculateDays.instance(mContext).getEndDate(Date, interval * 7, true);
			EndTime = CalculateDays.instance(mContext).convertMilliSecond_YYYYMMDDHHMMSS(CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(Date) + duration);
			newDate = Date;
			sEnd = EndTime;
		}

		return recur_EndDate;
	}

	/**
	 * Resets each working field to its declared default so the next splitRecursiveEvent call
	 * starts from scratch; mContext and evenRecBean are left as they are.
	 */
	public void relVariables() {
		instanceCount = 0;
		beanCount = 0;

		startMillis = 0;
		sEventSDDate = null;
		sEventEndDate = null;
		recur_EndDate = null;
		recur_Untill = null;

		vWeekDays = null;
		recursiveType = -1;
		interval = -1;
		days = -1;
		day_of_month = -1;
		month_of_year = -1;
		instance = -1;
		occurence = -1;
		iWeekVal = 0;
		position = 0;
		size = 0;
		buff = null;
		DateTime = null;
		EndTime = null;
		iscondition = false;
		newDate = null;
		dayDate = null;
		Date = null;
		iWeekOnly = 0;
		day = 0;
		weekDayIndex = 0;
		duration = 0;
		recStartDate = null;
		recEndDate = null;
		gmtStartTime = null;
	}

	int iWeekOnly = 0, day = 0, weekDayIndex = 0;

	String DateTime = null, EndTime = null;
	boolean iscondition = false;
	String newDate = null, dayDate = null, Date = null;
	/**
	 * Holds the array splitRecursiveEvent returns; only the type switch in that method assigns it.
	 */
	EventBean[] evenRecBean = null;
}
