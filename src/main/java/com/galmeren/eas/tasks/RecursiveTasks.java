/*
 * Computes the next occurrence of a recurring task after a given existing occurrence and returns
 * it as a new TaskBean, or null when the series has ended. getNextOcurrenceTask parses the bean's
 * recurrence fields into instance fields, builds the start stamp from existOcc in
 * yyyyMMdd'T'HHmm00 form, and derives the series end either from the until date or, when an
 * occurrence count is set, from one of the end-date helpers. It then picks a scanner by recurrence
 * type: the daily, weekly and monthly scanners walk forward from the start, count existOcc itself
 * as the first occurrence and return the second, while the yearly one computes a single date. All
 * working values live in fields shared by these methods, so each call overwrites the previous
 * state and calls on one instance must not overlap. Date arithmetic and formatting are delegated
 * to CalculateDays.
 */
package com.galmeren.eas.tasks;

import android.content.Context;

import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;
import java.util.Vector;

public class RecursiveTasks {

	/**
	 * Passed to every CalculateDays.instance call and set only by the constructor.
	 */
	Context mContext = null;

	public RecursiveTasks(Context cont) {
		this.mContext = cont;
	}

	/**
	 * Returns the occurrence that follows existOcc, or null when existOcc is the last one or the
	 * scan finds none. existOcc must carry year, month, day, hour and minute at character
	 * positions 0-4, 5-7, 8-10, 11-13 and 14-16; a shorter string throws
	 * StringIndexOutOfBoundsException.
	 */
	public TaskBean getNextOcurrenceTask(String sDate, TaskBean tBean,
			String existOcc) {

		TaskBean taskRecBean = null;

		// Unlike the fields below, the type is parsed without a blank check, so a null or empty
		// type throws NumberFormatException. A blank optional field leaves its previous value: -1
		// on a fresh instance, or whatever an earlier call parsed.
		recursiveType = Integer.parseInt(tBean.getRecurType());
		if (null != tBean.getRecurInterval()
				&& !tBean.getRecurInterval().equals(""))
			interval = Integer.parseInt(tBean.getRecurInterval());
		if (null != tBean.getRecurDayOFWeek()
				&& !tBean.getRecurDayOFWeek().equals("")) {
			days = Integer.parseInt(tBean.getRecurDayOFWeek());
			// The weekly scans compare each trimmed entry of vWeekDays against the day name from
			// getDayofDate.
			vWeekDays = CalculateDays.instance(mContext).daysScheduler(days);
		}

		if (null != tBean.getRecurDayInMonth()
				&& !tBean.getRecurDayInMonth().equals(""))
			day_of_month = Integer.parseInt(tBean.getRecurDayInMonth());
		if (null != tBean.getRecurMonth()
				&& !tBean.getRecurMonth().equals(""))
			month_of_year = Integer.parseInt(tBean.getRecurMonth());
		if (null != tBean.getRecurInstance()
				&& !tBean.getRecurInstance().equals(""))
			instance = Integer.parseInt(tBean.getRecurInstance());
		if (null != tBean.getRecurOccurence()
				&& !tBean.getRecurOccurence().equals(""))
			occurence = Integer.parseInt(tBean.getRecurOccurence());

		// With regenerate set, the series is re-anchored on existOcc: a weekly series (type 1)
		// then repeats only on existOcc's weekday, replacing any mask parsed above.
		if (recursiveType == 1
				&& tBean.getRegenerate() == 1) {
			// Only year, month and day are set; the current time of day is kept, which does not
			// affect DAY_OF_WEEK.
			Calendar tCal = Calendar.getInstance();
			tCal.set(Calendar.YEAR,
					Integer.parseInt(existOcc.substring(0, 4)));
			tCal.set(Calendar.MONTH,
					(Integer.parseInt(existOcc.substring(5, 7)) - 1));
			tCal.set(Calendar.DAY_OF_MONTH,
					Integer.parseInt(existOcc.substring(8, 10)));
			days = getDayValue(tCal.get(Calendar.DAY_OF_WEEK));
			vWeekDays = CalculateDays.instance(mContext).daysScheduler(days);
		}
		// Regenerated monthly (type 2) and yearly (type 5) series take the day, and for yearly
		// also the month, from existOcc.
		if (recursiveType == 2
				&& tBean.getRegenerate() == 1) {
			day_of_month = Integer.parseInt(existOcc.substring(8, 10));
		}
		if (recursiveType == 5
				&& tBean.getRegenerate() == 1) {
			day_of_month = Integer.parseInt(existOcc.substring(8, 10));
			month_of_year = Integer.parseInt(existOcc.substring(5, 7));
		}

		// The yyyy-MM-dd HH:mm text becomes yyyyMMdd'T'HHmm00 with seconds forced to 00; because
		// every field has a fixed width, string order of these stamps equals time order, which all
		// later compareTo calls rely on.
		sEventSDDate = existOcc.substring(0, 4) + existOcc.substring(5, 7)
				+ existOcc.substring(8, 10) + "T"
				+ existOcc.substring(11, 13) + existOcc.substring(14, 16)
				+ "00";

		sEventEndDate = sEventSDDate;

		// duration stays 0, so every computed due date equals its start date.
		duration = 0;
		// An empty end date means the series is unbounded; every scanner tests for it with
		// equals("").
		recur_EndDate = "";
		recur_Untill = tBean.getRecurUntil();
		if (null != recur_Untill && !recur_Untill.equals("")) {

			// becomes yyyyMMdd'T'HHmm00
			recur_Untill = recur_Untill.substring(0, 4 + 0)
					+ recur_Untill.substring(0 + 5, 7)
					+ recur_Untill.substring(0 + 8, 10) + "T"
					+ recur_Untill.substring(0 + 11, 13)
					+ recur_Untill.substring(0 + 14, 16) + "00";

			// The until stamp goes through milliseconds and convertTimeL_G_L; the result is
			// compared below by its first eight characters against sEventSDDate, so it must lead
			// with yyyyMMdd as well.
			recur_EndDate = CalculateDays
					.instance(mContext)
					.convertTimeL_G_L(
							CalculateDays
									.instance(mContext)
									.convertYYYYMMDDHHMMSS_Millisecond(
											recur_Untill), false);

		} else {

			// occurence stays -1 when the bean has no count, which leaves recur_EndDate empty and
			// the series open.
			if (occurence != -1) {
				// Offset from the first to the last occurrence with the first at day 0: 5
				// occurrences every 2 days end 8 days after the start.
				int iexactday = (occurence - 1) * interval;
				switch (recursiveType) {
				case 0:
					// 62 is 2+4+8+16+32, the Monday-to-Friday bits produced by getDayValue.
					if (days == 62) {
						// Weekdays only: weekend days do not use up occurrences.
						recur_EndDate = CalculateDays.instance(mContext)
								.getWeekdayEndDate(sEventSDDate, interval, occurence);
					} else {
						// occurence - 1 because first event will be not count here
						recur_EndDate = CalculateDays.instance(mContext)
								.getEndDate(sEventSDDate, iexactday, true);
					}
					break;
				case 1:

					// Its return value is not used here, because it stores the last occurrence in
					// recur_EndDate itself.
					getEndDateWeekly(tBean);
					break;
				case 2:

					// Types 2 and 3 pass isMonthly true, types 5 and 6 pass false.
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

			}
		}

		log("recur_EndDate::" + recur_EndDate + " sEventSDDate::"
				+ sEventSDDate);
		// Only the yyyyMMdd parts are compared, so an end falling on existOcc's own day ends the
		// series whatever the time, and null is returned without scanning.
		if (recur_EndDate.equals("")
				|| !recur_EndDate.substring(0, 8).equals(
						sEventSDDate.substring(0, 8))) {
			// Type 4 and any value outside 0-3, 5 and 6 match no case, so taskRecBean stays null.
			switch (recursiveType) {
			case 0:
				taskRecBean = checkDailyRecursive(tBean);
				break;
			case 1:
				taskRecBean = checkWeeklyRecursive(tBean);
				break;

			case 2:
				taskRecBean = checkMonthlyRecursive(tBean);

				break;
			case 3:
				taskRecBean = checkMonthlyRecursive(tBean);

				break;

			case 5:
				taskRecBean = checkYearlyRecursive(tBean);

				break;
			case 6:
				taskRecBean = checkYearlyRecursive(tBean);

				break;

			}
		}

		return taskRecBean;
	}

	/**
	 * Check DAILY recursive events.
	 * 
	 * @param task
	 *            the recurring task
	 */
	private TaskBean checkDailyRecursive(TaskBean task) {

		TaskBean tempBean = null;
		// The counters are fields shared by all scanners, so each scanner resets them first.
		eventIndex = 0;
		occurrenceCount = 0;

		// DateTime walks forward from existOcc's stamp, and EndTime trails it by duration.
		DateTime = sEventSDDate;
		EndTime = sEventEndDate;

		// eventIndex rises only on counted passes, so under the weekday mask the cap counts
		// weekdays, not loop passes.
		while (eventIndex < 190) {
			// Each pass builds a fresh copy carrying the series fields unchanged plus this pass's
			// dates; only counted copies are kept in tempBean.
			TaskBean task2 = new TaskBean();
			task2.setServerId(task.getServerId());
			task2.setDataSize(task.getDataSize());
			task2.setNotes(task.getNotes());
			task2.setSubject(task.getSubject());
			task2.setPriority(task.getPriority());

			task2.setUtcStartDate(CalculateDays
					.instance(mContext)
					.convertTimeGtoL(
							CalculateDays.instance(mContext)
									.convertYYYYMMDDHHMMSS_Millisecond(
											DateTime), true, DateTime));
			task2.setStartDate(DateTime);
			task2.setUtcDueDate(CalculateDays
					.instance(mContext)
					.convertTimeGtoL(
							CalculateDays.instance(mContext)
									.convertYYYYMMDDHHMMSS_Millisecond(EndTime),
							true, EndTime));
			task2.setDueDate(EndTime);

			task2.setComplete(0);
			task2.setSensitivity(task.getSensitivity());
			task2.setReminderTime(task.getReminderTime());
			task2.setReminderSet(task.getReminderSet());
			task2.setTaskStatus(task.getTaskStatus());
			task2.setRegenerate(task.getRegenerate());
			task2.setDeadOccur(task.getDeadOccur());
			task2.setRecurType(task.getRecurType());
			task2.setRecurInterval(task.getRecurInterval());

			task2.setRecurOccurence(task.getRecurOccurence());
			task2.setRecurDayOFWeek(task.getRecurDayOFWeek());
			task2.setRecurDayInMonth(task.getRecurDayInMonth());
			task2.setRecurInstance(task.getRecurInstance());
			task2.setRecurMonth(task.getRecurMonth());
			task2.setRecurUntil(task.getRecurUntil());
			task2.setRecurStart(task.getRecurStart());

			// With no end date, the loop returns on its second counted pass, because the first
			// counted occurrence is existOcc itself. With an end date, it returns null when
			// DateTime passes recur_EndDate before the next occurrence is counted.
			if (recur_EndDate.equals("") ? occurrenceCount == 2
					: (recur_EndDate.compareTo(DateTime) < 0)
							|| (occurrenceCount == 2)) {

				return occurrenceCount == 2 ? tempBean : null;

			} else {

				switch (days) {

				case 62:
					// weekdays only: skip Sunday and Saturday
					day = CalculateDays.instance(mContext).getDayofDate_Int(
							DateTime);
					// A Saturday or Sunday pass counts nothing, but DateTime still advances below,
					// so the following day is tried next.
					if (day != 1 && day != 7) {

						tempBean = task2;
						occurrenceCount++;
						eventIndex++;
					}
					break;
				default:

					tempBean = task2;
					occurrenceCount++;
					eventIndex++;

					break;
				}
			}
			// Example with interval 3 and no end: pass one counts existOcc, pass two counts the
			// date 3 days later, and pass three returns that bean from the check above.
			DateTime = CalculateDays.instance(mContext).getEndDate(DateTime,
					interval, true);
			EndTime = CalculateDays
					.instance(mContext)
					.convertMilliSecond_YYYYMMDDHHMMSS(
							CalculateDays.instance(mContext)
									.convertYYYYMMDDHHMMSS_Millisecond(DateTime)
									+ duration);

		}

		return tempBean;

	}

	/**
	 * Check WEEKLY recursive events.
	 * 
	 * @param task
	 *            the recurring task
	 */
	private TaskBean checkWeeklyRecursive(TaskBean task) {

		TaskBean tempBean = null;
		eventIndex = 0;
		occurrenceCount = 0;
		// The outer scan runs while i < 27 with i stepping by interval, so interval 2 scans 14
		// week blocks (i = 0, 2, ..., 26).
		iWeekVal = 27;

		DateTime = sEventSDDate;
		EndTime = sEventEndDate;

		long diff = 0;

		Date = CalculateDays.instance(mContext).getDayofDate(DateTime);
		day = CalculateDays.instance(mContext).getDay(
				CalculateDays.instance(mContext).getDayofDate(DateTime));

		// Date is the anchor each seven-day scan starts from, computed by shifting the start by
		// day - 1 days with getEndDate's flag false; scanned days before sEventSDDate are rejected
		// below, so the anchor may lie earlier than the start.
		Date = CalculateDays.instance(mContext).getEndDate(DateTime, day - 1,
				false);
		// diff starts at 0, so EndTime is the anchor's milliseconds formatted back, with no
		// duration added.
		diff += CalculateDays.instance(mContext)
				.convertYYYYMMDDHHMMSS_Millisecond(Date);

		EndTime = CalculateDays.instance(mContext)
				.convertMilliSecond_YYYYMMDDHHMMSS(diff);

		newDate = Date;
		String sEnd = EndTime;

		TaskBean task3 = null;

		occurrenceCount = 0;

		// vWeekDays is set only when a day mask was parsed or a regenerated weekly series set it;
		// otherwise this line throws NullPointerException.
		size = vWeekDays.size();

		for (int i = 0; i < iWeekVal; i += interval) {

			TaskBean task2 = new TaskBean();
			task2.setServerId(task.getServerId());
			task2.setDataSize(task.getDataSize());
			task2.setNotes(task.getNotes());
			task2.setSubject(task.getSubject());
			task2.setPriority(task.getPriority());

			task2.setUtcStartDate(CalculateDays
					.instance(mContext)
					.convertTimeGtoL(
							CalculateDays.instance(mContext)
									.convertYYYYMMDDHHMMSS_Millisecond(Date),
							true, Date));
			task2.setStartDate(Date);
			task2.setUtcDueDate(CalculateDays
					.instance(mContext)
					.convertTimeGtoL(
							CalculateDays.instance(mContext)
									.convertYYYYMMDDHHMMSS_Millisecond(EndTime),
							true, EndTime));
			task2.setDueDate(EndTime);

			task2.setComplete(0);
			task2.setSensitivity(task.getSensitivity());
			task2.setReminderTime(task.getReminderTime());
			task2.setReminderSet(task.getReminderSet());
			task2.setTaskStatus(task.getTaskStatus());
			task2.setRegenerate(task.getRegenerate());
			task2.setDeadOccur(task.getDeadOccur());
			task2.setRecurType(task.getRecurType());
			task2.setRecurInterval(task.getRecurInterval());
			task2.setRecurOccurence(task.getRecurOccurence());
			task2.setRecurDayOFWeek(task.getRecurDayOFWeek());
			task2.setRecurDayInMonth(task.getRecurDayInMonth());
			task2.setRecurInstance(task.getRecurInstance());
			task2.setRecurMonth(task.getRecurMonth());
			task2.setRecurUntil(task.getRecurUntil());
			task2.setRecurStart(task.getRecurStart());

			// This end check runs once per week block against the anchor Date; the per-day check
			// below uses newDate instead.
			if (recur_EndDate.equals("") ? occurrenceCount == 2
					: (recur_EndDate.compareTo(Date) < 0)
							|| (occurrenceCount == 2)) {

				return occurrenceCount == 2 ? tempBean : null;

			} else {

				// Walks up to seven days from newDate; a day named sWeek[6] sets weekDayStep to 7,
				// ending the block on that day even if fewer than seven days were walked.
				for (weekDayStep = 0; weekDayStep < 7; weekDayStep++) {
					iscondition = false;

					// Tries each listed weekday against newDate; a match counts newDate once and
					// leaves this loop, so no day is counted twice.
					neww: for (int gg = 0; gg < size; gg++) {
						dayDate = CalculateDays.instance(mContext).getDayofDate(
								newDate);

						if (recur_EndDate.equals("") ? occurrenceCount == 2
								: (recur_EndDate.compareTo(newDate) < 0)
										|| (occurrenceCount == 2)) {
							break neww;
						} else {
							if (vWeekDays.elementAt(gg).toString().trim()
									.equals(dayDate)) {
								iscondition = true;
								if (dayDate.equals(CalculateDays.instance(
										mContext).sWeek[6]))
									weekDayStep = 7;
							}
							if (iscondition) {
								// Days of the first block that fall before the start are skipped,
								// so the first counted day is existOcc whenever its weekday is
								// listed.
								if (sEventSDDate.compareTo(newDate) > 0)
									iscondition = false;

								if (iscondition) {
									// task3 copies the series fields from task2 but takes newDate
									// and sEnd as its dates.
									task3 = new TaskBean();
									task3.setServerId(task2.getServerId());
									task3.setDataSize(task2.getDataSize());
									task3.setNotes(task2.getNotes());
									task3.setSubject(task2.getSubject());
									task3.setPriority(task2.getPriority());

									task3.setUtcStartDate(CalculateDays
											.instance(mContext)
											.convertTimeGtoL(
													CalculateDays
															.instance(mContext)
															.convertYYYYMMDDHHMMSS_Millisecond(
																	newDate),
													true, newDate));
									task3.setStartDate(newDate);
									task3.setUtcDueDate(CalculateDays
											.instance(mContext)
											.convertTimeGtoL(
													CalculateDays
															.instance(mContext)
															.convertYYYYMMDDHHMMSS_Millisecond(
																	sEnd),
													true, sEnd));
									task3.setDueDate(sEnd);

									task3.setComplete(0);
									task3.setSensitivity(task2.getSensitivity());
									task3.setReminderTime(task2
											.getReminderTime());
									task3.setReminderSet(task2.getReminderSet());
									task3.setTaskStatus(task2.getTaskStatus());
									task3.setRegenerate(task2.getRegenerate());
									task3.setDeadOccur(task2.getDeadOccur());
									task3.setRecurType(task2.getRecurType());
									task3.setRecurInterval(task2
											.getRecurInterval());
									task3.setRecurOccurence(task2
											.getRecurOccurence());
									task3.setRecurDayOFWeek(task2
											.getRecurDayOFWeek());
									task3.setRecurDayInMonth(task2
											.getRecurDayInMonth());
									task3.setRecurInstance(task2
											.getRecurInstance());
									task3.setRecurMonth(task2.getRecurMonth());
									task3.setRecurUntil(task2.getRecurUntil());
									task3.setRecurStart(task2.getRecurStart());
								}
							}
							if (iscondition) {
								iscondition = false;
								tempBean = task3;
								occurrenceCount++;
								task3 = null;
								break neww;
							}
						}
					}
					newDate = CalculateDays.instance(mContext).getEndDate(
							newDate, 1, true);
					sEnd = CalculateDays
							.instance(mContext)
							.convertMilliSecond_YYYYMMDDHHMMSS(
									CalculateDays
											.instance(mContext)
											.convertYYYYMMDDHHMMSS_Millisecond(
													newDate) + duration);
					// The stop inside the matching loop fires only on a match; this one ends the
					// block on sWeek[6] whether or not that day is listed.
					if (dayDate.equals(CalculateDays.instance(mContext).sWeek[6]))
						weekDayStep = 7;
					dayDate = null;
				}

				// The next block starts interval weeks after the previous anchor, so with interval
				// 2 every other week is skipped entirely.
				Date = CalculateDays.instance(mContext).getEndDate(Date,
						interval * 7, true);
				EndTime = CalculateDays
						.instance(mContext)
						.convertMilliSecond_YYYYMMDDHHMMSS(
								CalculateDays
										.instance(mContext)
										.convertYYYYMMDDHHMMSS_Millisecond(Date)
										+ duration);
				newDate = Date;
				sEnd = EndTime;

			}
		}

	// Reached after all blocks are scanned: only a second counted day is returned, and a single
	// count yields null.
	return occurrenceCount == 2 ? tempBean : null;
}

	/**
	 * Check Monthly Recurrence events if exists.
	 * 
	 * 
	 * 
	 */

	private TaskBean checkMonthlyRecursive(TaskBean task) {

		TaskBean tempBean = null;
		eventIndex = 0;
		occurrenceCount = 0;

		Date = null;

		// day is reused here as the number of months from the start to StringUtil.sCurrentDate,
		// clamped to 0 below and then reduced modulo interval.
		day = CalculateDays.instance(mContext).totalMonthRemain(sEventSDDate,
				StringUtil.sCurrentDate);

		if (day < 0)
			day = 0;

		// interval must be non-zero here, or the modulo throws ArithmeticException.
		day = (day % interval);

		Date = sEventSDDate;
		EndTime = sEventEndDate;

		// Only remainders 0 or 1 are scanned, otherwise null is returned. Example: interval 3 and
		// 7 months gives 1 and scans; 8 months gives 2 and returns null.
		if (day == 0 || day == 1) {
			// eventIndex starts at 1, rises with each counted date, and is passed to the date
			// helpers together with the current month digits.
			eventIndex = 1;
			while (eventIndex < 10) {

				TaskBean task2 = new TaskBean();
				task2.setServerId(task.getServerId());
				task2.setDataSize(task.getDataSize());
				task2.setNotes(task.getNotes());
				task2.setSubject(task.getSubject());
				task2.setPriority(task.getPriority());

				task2.setUtcStartDate(CalculateDays
						.instance(mContext)
						.convertTimeGtoL(
								CalculateDays.instance(mContext)
										.convertYYYYMMDDHHMMSS_Millisecond(
												Date), true, Date));
				task2.setStartDate(Date);
				task2.setUtcDueDate(CalculateDays
						.instance(mContext)
						.convertTimeGtoL(
								CalculateDays.instance(mContext)
										.convertYYYYMMDDHHMMSS_Millisecond(
												EndTime), true, EndTime));
				task2.setDueDate(EndTime);

				task2.setComplete(0);
				task2.setSensitivity(task.getSensitivity());
				task2.setReminderTime(task.getReminderTime());
				task2.setReminderSet(task.getReminderSet());
				task2.setTaskStatus(task.getTaskStatus());
				task2.setRegenerate(task.getRegenerate());
				task2.setDeadOccur(task.getDeadOccur());
				task2.setRecurType(task.getRecurType());
				task2.setRecurInterval(task.getRecurInterval());
				task2.setRecurOccurence(task.getRecurOccurence());
				task2.setRecurDayOFWeek(task.getRecurDayOFWeek());
				task2.setRecurDayInMonth(task.getRecurDayInMonth());
				task2.setRecurInstance(task.getRecurInstance());
				task2.setRecurMonth(task.getRecurMonth());
				task2.setRecurUntil(task.getRecurUntil());

				task2.setRecurStart(task.getRecurStart());

				log("Date::" + Date + " ii::" + occurrenceCount);

				if (recur_EndDate.equals("") ? occurrenceCount == 2
						: (recur_EndDate.compareTo(Date) < 0)
								|| (occurrenceCount == 2)) {

					log("in monthly::" + recur_EndDate + " Date::" + Date);

					return occurrenceCount == 2 ? tempBean : null;

				} else {

					// Only dates on or after the start are counted; the first pass always
					// qualifies because Date starts equal to sEventSDDate.
					if (Date.compareTo(sEventSDDate) >= 0) {
						tempBean = task2;
						occurrenceCount++;
						eventIndex++;

					}

					// day_of_month -1 means no fixed day was given, so the next date comes from
					// getMonthlyNthDate using instance and vWeekDays; otherwise RecurMonthlyEvent
					// uses the fixed day.
					if (day_of_month == -1)
						Date = CalculateDays.instance(mContext)
								.getMonthlyNthDate(Date, instance, interval,
										eventIndex, Date.substring(4, 6),
										vWeekDays, true);
					else
						Date = CalculateDays.instance(mContext)
								.RecurMonthlyEvent(Date, day_of_month,
										interval, eventIndex,
										Date.substring(4, 6), true);

					EndTime = CalculateDays
							.instance(mContext)
							.convertMilliSecond_YYYYMMDDHHMMSS(
									CalculateDays
											.instance(mContext)
											.convertYYYYMMDDHHMMSS_Millisecond(
													Date)
											+ duration);

				}
			}
		}

		// Reached when the remainder check skipped the scan, returning null, or when the loop ends
		// before a second count, returning the first counted bean.
		return tempBean;
	}

	/**
	 * Check YEARLY Recurrence events if exists.
	 * 
	 * 
	 * 
	 */
	private TaskBean checkYearlyRecursive(TaskBean task) {

		// Yearly series return one computed date, or null when it falls after the series end. The
		// due date equals the start date.
		eventIndex = 1;
		occurrenceCount = 0;

		Date = null;

		Date = sEventSDDate;

		// A single helper call with eventIndex 1 and isMonthly false produces the date returned
		// below; no loop or counting is involved.
		if (day_of_month == -1)
			Date = CalculateDays.instance(mContext).getMonthlyNthDate(Date,
					instance, interval, eventIndex, Date.substring(4, 6),
					vWeekDays, false);
		else
			Date = CalculateDays.instance(mContext).RecurMonthlyEvent(Date,
					day_of_month, interval, eventIndex, Date.substring(4, 6),
					false);

		if (!recur_EndDate.equals("") && recur_EndDate.compareTo(Date) < 0)
			return null;

		EndTime = Date;

		TaskBean task2 = new TaskBean();
		task2.setServerId(task.getServerId());
		task2.setDataSize(task.getDataSize());
		task2.setNotes(task.getNotes());
		task2.setSubject(task.getSubject());
		task2.setPriority(task.getPriority());

		task2.setUtcStartDate(CalculateDays.instance(mContext)
				.convertTimeGtoL(CalculateDays.instance(mContext)
						.convertYYYYMMDDHHMMSS_Millisecond(Date), true, Date));
		task2.setStartDate(Date);
		task2.setUtcDueDate(CalculateDays.instance(mContext)
				.convertTimeGtoL(CalculateDays.instance(mContext)
						.convertYYYYMMDDHHMMSS_Millisecond(EndTime), true,
						EndTime));
		task2.setDueDate(EndTime);

		task2.setComplete(0);

		task2.setSensitivity(task.getSensitivity());
		task2.setReminderTime(task.getReminderTime());
		task2.setReminderSet(task.getReminderSet());
		task2.setTaskStatus(task.getTaskStatus());
		task2.setRegenerate(task.getRegenerate());
		task2.setDeadOccur(task.getDeadOccur());
		task2.setRecurType(task.getRecurType());
		task2.setRecurInterval(task.getRecurInterval());
		task2.setRecurOccurence(task.getRecurOccurence());
		task2.setRecurDayOFWeek(task.getRecurDayOFWeek());
		task2.setRecurDayInMonth(task.getRecurDayInMonth());
		task2.setRecurInstance(task.getRecurInstance());
		task2.setRecurMonth(task.getRecurMonth());
		task2.setRecurUntil(task.getRecurUntil());

		task2.setRecurStart(task.getRecurStart());

		return task2;
	}

	/**
	 * Repeats the weekly block scan, but counts matches instead of building beans and stops after
	 * the occurence-th match, leaving its date in recur_EndDate and returning it. occurrenceCount
	 * starts at 1, so the k-th match raises it to k+1: with occurence 3 the third match sets
	 * recur_EndDate and makes the count 4, which exceeds 3 and stops both loops. If no day matches
	 * within the scanned weeks, recur_EndDate keeps the anchor Date.
	 */
	private String getEndDateWeekly(TaskBean task) {

		iWeekVal = 27;

		DateTime = sEventSDDate;
		EndTime = sEventEndDate;

		long diff = 0;

		Date = CalculateDays.instance(mContext).getDayofDate(DateTime);
		day = CalculateDays.instance(mContext).getDay(
				CalculateDays.instance(mContext).getDayofDate(DateTime));

		Date = CalculateDays.instance(mContext).getEndDate(DateTime, day - 1,
				false);
		diff += CalculateDays.instance(mContext)
				.convertYYYYMMDDHHMMSS_Millisecond(Date);

		EndTime = CalculateDays.instance(mContext)
				.convertMilliSecond_YYYYMMDDHHMMSS(diff);

		newDate = Date;
		String sEnd = EndTime;
		occurrenceCount = 1;
		size = vWeekDays.size();
		recur_EndDate = Date;
		for (int i = 0; i < iWeekVal; i += interval) {

			// Checked before each block, so a count reached inside the previous block also stops
			// the outer scan.
			if (occurrenceCount > occurence)
				break;
			for (weekDayStep = 0; weekDayStep < 7; weekDayStep++) {
				iscondition = false;

				neww: for (int gg = 0; gg < size; gg++) {
					dayDate = CalculateDays.instance(mContext).getDayofDate(
							newDate);

					if (occurrenceCount > occurence) {
						break neww;
					} else {
						if (vWeekDays.elementAt(gg).toString().trim()
								.equals(dayDate)) {
							iscondition = true;
							if (dayDate.equals(CalculateDays.instance(mContext).sWeek[6]))
								weekDayStep = 7;
						}
						if (iscondition) {
							if (sEventSDDate.compareTo(newDate) > 0)
								iscondition = false;
						}
						if (iscondition) {
							iscondition = false;
							recur_EndDate = null;
							recur_EndDate = newDate;
							occurrenceCount++;
							break neww;
						}
					}
				}
				newDate = CalculateDays.instance(mContext).getEndDate(newDate,
						1, true);
				sEnd = CalculateDays
						.instance(mContext)
						.convertMilliSecond_YYYYMMDDHHMMSS(
								CalculateDays
										.instance(mContext)
										.convertYYYYMMDDHHMMSS_Millisecond(
												newDate) + duration);
				if (dayDate.equals(CalculateDays.instance(mContext).sWeek[6]))
					weekDayStep = 7;
				dayDate = null;
			}

			Date = CalculateDays.instance(mContext).getEndDate(Date,
					interval * 7, true);
			EndTime = CalculateDays
					.instance(mContext)
					.convertMilliSecond_YYYYMMDDHHMMSS(
							CalculateDays.instance(mContext)
									.convertYYYYMMDDHHMMSS_Millisecond(Date)
									+ duration);
			newDate = Date;
			sEnd = EndTime;
		}
		return recur_EndDate;
	}

	/**
	 * Asks the helper for the date (occurence - 1) * interval periods past the start with
	 * eventIndex 1: occurence 4 and interval 2 gives an offset of 6. day_of_month -1 selects the
	 * weekday-based helper, as in the scanners.
	 */
	private void getMonthlyEndDate(boolean isMonthly) {
		if (day_of_month == -1)
			recur_EndDate = CalculateDays.instance(mContext)
					.getMonthlyNthDate(sEventSDDate, instance,
							(occurence - 1) * interval, 1,
							sEventSDDate.substring(4, 6), vWeekDays, isMonthly);
		else
			recur_EndDate = CalculateDays.instance(mContext)
					.RecurMonthlyEvent(sEventSDDate, day_of_month,
							(occurence - 1) * interval, 1,
							sEventSDDate.substring(4, 6), isMonthly);

	}

	/** Maps a Calendar day of week to its bit in the recurrence day mask. */
	private int getDayValue(int whichDay) {
		// Sunday is 1 and each later day doubles up to Saturday at 64, so every day has its own
		// bit; a value that is no Calendar weekday returns 0.
		int day = 0;
		switch (whichDay) {
		case Calendar.MONDAY:
			day = 2;
			break;
		case Calendar.TUESDAY:
			day = 4;
			break;
		case Calendar.WEDNESDAY:
			day = 8;
			break;
		case Calendar.THURSDAY:
			day = 16;
			break;
		case Calendar.FRIDAY:
			day = 32;

			break;
		case Calendar.SATURDAY:
			day = 64;
			break;
		case Calendar.SUNDAY:
			day = 1;
			break;
		}
		return day;
	}

	/**
	 * Scratch state shared by every method; getNextOcurrenceTask and the scanners overwrite it on
	 * each call, so calls on one instance must not overlap.
	 */
	int eventIndex = 0;
	int occurrenceCount = 0;

	String sEventSDDate = null;
	String sEventEndDate = null;
	String recur_EndDate = null;
	String recur_Untill = null;

	Vector vWeekDays = null;

	/**
	 * -1 marks a recurrence field that was never parsed; for day_of_month it also selects the
	 * weekday-based monthly and yearly rule.
	 */
	int recursiveType = -1;
	int interval = -1;
	int days = -1;
	int day_of_month = -1;
	int month_of_year = -1;
	int instance = -1;
	int occurence = -1;

	int iWeekVal = 0;
	int position = 0;
	int size = 0;

	StringBuffer buff = null;
	String DateTime = null;
	String EndTime = null;

	boolean iscondition = false;

	String newDate = null;
	String dayDate = null;

	String Date = null;

	int day = 0;
	int weekDayStep = 0;

	/**
	 * Set to 0 by getNextOcurrenceTask and added to each start stamp to get its due time.
	 */
	long duration;

	private void log(String string) {
	}
}
