package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.calendar.EventReminder;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.EASConstants;
import com.galmeren.eas.util.StringUtil;
import java.util.Calendar;
import java.util.Vector;

/**
 * This is the day view of the calendar. It shows the selected event in a popup that closes on its
 * own, and deletes events and meetings for a given account.
 */
public class UniversalDayView extends Activity implements
		GestureDetector.OnGestureListener, SyncConstants {

	private static Context currentContext = null;
	private String dText;
	private DemoView dView;
	private String[] details;
	private int eMins;
	private EventBean eventBean;
	private int mDay;
	private int mMonth;
	private PopupWindow mPopup;
	private View mPopupView;
	private int mYear;
	int noRow;
	int tempCurHour;
	private DismissPopup mDismissPopup = new DismissPopup();
	int iNew_event_pos = -1;
	private String[][] currentBuffer = null;
	private boolean refBuffer = true;
	private String[] monthLabel;
	private boolean allDayEveDelete;

	/**
	 * Delete the selected event from the DB.
	 */
	private void deleteEvent(String userName) {
		CalendarDAO cld = new CalendarDAO(currentContext);
		try {			
			Cursor mCursor;
			StringUtil.init();
			
			// register the delete as an offline operation
			cld.addUpdateOfflineEvent(eventBean, "Delete", true, userName);

			// delete event from the database
			cld.deleteCalendarEvent(eventBean.getServerID(), userName);

			// delete exceptions from the database if it is a recurring event
			if (!eventBean.getRecurType().equals("")) {
				cld.deleteException(eventBean.getServerID(), userName);
				// The shared recurrence start and end dates are cleared together with the
				// exceptions of a recurring event.
				StringUtil.recursiveStartDate = "";
				StringUtil.recursiveEndDate = "";
			}

			// Delete reminder from the database if it is added
			if (!eventBean.getReminder().equals("")) {
				EventReminder.instance(currentContext).deleteReminder(
						eventBean.getServerID(), userName);
				// The notification with id 0 is cancelled only once no reminder rows with
				// REM_STATUS FIRED are left for this user.
				mCursor = cld.getRequiredReminders("REM_STATUS", "FIRED", userName);
				if (mCursor.getCount() == 0) {
					NotificationManager mNotifMgr = (NotificationManager) currentContext
							.getSystemService(NOTIFICATION_SERVICE);
					mNotifMgr.cancel(0);
				}
				mCursor.close();
			}

			// ALL_DAY is loaded as an int and stored as a string, so any value other than "0"
			// counts as all-day. In that case the hour and new-event position are reset to 0.
			if (!(eventBean.getAllDayEvent().equals("0"))) {
				allDayEveDelete = true;
				tempCurHour = 0;
				iNew_event_pos = 0;
			}

			doCalendarSync();
			EASSync.flgOnPause = false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cld != null) 
				cld.close(); 
		}
	}

	private void deleteMeeting(String userName) {
		CalendarDAO cld = new CalendarDAO(currentContext);
		try {
			Cursor mCursor;

			// EVENT_STATUS "1" removes the row from the per-account TEMP table by SERVERID instead
			// of queuing anything. "2" turns the existing offline record into a Delete. Any other
			// status adds a new offline Delete record.
			if (eventBean.getEventStatus().equals("1")) {
				// Table names carry AccountUtils.ihashCode(userName) as a suffix, so each account
				// has its own tables.
				cld.delLocalEvent("DB_EAS_CALENDAR_TEMP" + AccountUtils.ihashCode(userName), "SERVERID", eventBean
						.getServerID());
				cld.deleteCalendarEvent(eventBean.getServerID(), userName);
			}
			else if (eventBean.getEventStatus().equals("2")) {
				cld.updateOfflineType(eventBean.getServerID(), "Delete", userName);
				cld.deleteCalendarEvent(eventBean.getServerID(), userName);
			}
			else {
				cld.addUpdateOfflineEvent(eventBean, "Delete", true, userName);
				cld.deleteCalendarEvent(eventBean.getServerID(), userName);
			}

			if (!eventBean.getRecurType().equals("")) {
				cld.deleteException(eventBean.getServerID(), userName);
				StringUtil.recursiveStartDate = "";
				StringUtil.recursiveEndDate = "";
			}

			if (!eventBean.getReminder().equals("")) {
				EventReminder.instance(currentContext).deleteReminder(
						eventBean.getServerID(), userName);
				mCursor = cld.getRequiredReminders("REM_STATUS", "FIRED", userName);
				if (mCursor.getCount() == 0) {
					NotificationManager mNotifMgr = (NotificationManager) currentContext
							.getSystemService(NOTIFICATION_SERVICE);
					mNotifMgr.cancel(0);
				}
				mCursor.close();
			}

			// Clearing CalendarUtil.bufferStartDate marks the cached date range as stale. Unlike
			// deleteEvent, no sync is started here.
			CalendarUtil.bufferStartDate = "";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cld != null) 
				cld.close(); 
		}
	}

	/**
	 * Get the event details from DB for selected event to an eventBean
	 */
	private void getEventFromDB(String serverid, String userName) {
		CalendarDAO cld = new CalendarDAO(currentContext);
		try {
			// StringUtil.init() is paired with StringUtil.kill() in the finally block. The
			// AES-decrypted columns are the organizer name and email, attendees, location and
			// notes.
			StringUtil.init();
			Cursor mCursor = cld.selectEventById("DB_EAS_CALENDAR_MAIN"
					+ AccountUtils.ihashCode(userName), "SERVERID", serverid);

			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					// eventBean is replaced only when a row exists. If none is found, the previous
					// bean stays in place.
					eventBean = new EventBean();

					eventBean.setTitle(mCursor.getString(mCursor
							.getColumnIndexOrThrow("TITLE")));
					eventBean
							.setServerID(mCursor.getString(mCursor
									.getColumnIndexOrThrow("SERVERID")));
					eventBean.setTimeZone(mCursor.getString(mCursor
							.getColumnIndexOrThrow("TIMEZONE")));

					eventBean.setStartDateTime(mCursor.getString(mCursor
							.getColumnIndexOrThrow("STARTTIME")));

					eventBean.setUID(mCursor.getString(mCursor
							.getColumnIndexOrThrow("USERID")));
					eventBean.setOrganizerName(StringUtil.AESDecription(mCursor
							.getString(mCursor
									.getColumnIndexOrThrow("ORGANIZER_NAME"))));
					eventBean
							.setOrganizerEmail(StringUtil.AESDecription(mCursor
									.getString(mCursor
											.getColumnIndexOrThrow("ORGANIZER_EMAIL"))));
					eventBean.setEndDateTime(mCursor.getString(mCursor
							.getColumnIndexOrThrow("ENDTIME")));
					eventBean.setRecurType(mCursor.getString(mCursor
							.getColumnIndexOrThrow("RECUR_TYPE")));
					eventBean.setRecurInterval(mCursor.getString(mCursor
							.getColumnIndexOrThrow("RECUR_INTERVAL")));
					eventBean.setRecurOccurence(mCursor.getString(mCursor
							.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
					eventBean.setRecurDayOFWeek(mCursor.getString(mCursor
							.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
					eventBean.setRecurDayInMonth(mCursor.getString(mCursor
							.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
					eventBean.setRecurInstance(mCursor.getString(mCursor
							.getColumnIndexOrThrow("RECUR_INSTANCE")));
					eventBean.setRecurMonth(mCursor.getString(mCursor
							.getColumnIndexOrThrow("RECUR_MONTH")));
					eventBean.setRecurUntil(mCursor.getString(mCursor
							.getColumnIndexOrThrow("RECUR_UNTIL")));
					eventBean.setAllDayEvent(Integer.toString(mCursor
							.getInt(mCursor.getColumnIndexOrThrow("ALL_DAY"))));
					eventBean.setReminder(mCursor.getString(mCursor
							.getColumnIndexOrThrow("REMINDER")));
					eventBean
							.setMeetingStatus(Integer.toString(mCursor.getInt(mCursor
									.getColumnIndexOrThrow("MEETING_STATUS"))));
					eventBean.setAttendees(StringUtil.AESDecription(mCursor
							.getString(mCursor
									.getColumnIndexOrThrow("ATTENDEES"))));
					eventBean.setLocation(StringUtil.AESDecription(mCursor
							.getString(mCursor.getColumnIndexOrThrow("LOCATION"))));
					eventBean.setTimeStamp(mCursor.getString(mCursor
							.getColumnIndexOrThrow("TIMESTAMP")));
					eventBean.setNotes(StringUtil.AESDecription(mCursor.getString(mCursor
							.getColumnIndexOrThrow("NOTES"))));
					eventBean.setSensitivity(mCursor.getString(mCursor
							.getColumnIndexOrThrow("SENSITIVITY")));
					eventBean.setBusyStatus(mCursor.getString(mCursor
							.getColumnIndexOrThrow("BUSY_STATUS")));
					eventBean.setEventStatus(mCursor.getString(mCursor
							.getColumnIndexOrThrow("EVENT_STATUS")));
					eventBean.setEditableEvent(mCursor.getString(mCursor
							.getColumnIndexOrThrow("EDITABLE")));
					eventBean.setEventTone(mCursor.getString(mCursor
							.getColumnIndexOrThrow("EVENT_TONE")));
					eventBean.setEventVibration(mCursor.getString(mCursor
							.getColumnIndexOrThrow("EVENT_VIB")));

					log("AAA: " + eventBean.getStartDateTime());
					// Converting the GMT start and end date time to local date time
					eventBean
							.setStartDateTime(CalculateDays
									.instance(currentContext)
									.convertTimeGtoL(eventBean.getlongStartDateTime(),
											false, eventBean.getStartDateTime()));

					eventBean
							.setEndDateTime(CalculateDays
									.instance(currentContext)
									.convertTimeGtoL(eventBean.getlongEndDateTime(),
											false, eventBean.getEndDateTime()));
				}

				mCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cld != null) 
				cld.close(); 
			StringUtil.kill();
		}
	}
	

	private void sendCancelInvitation() {
	}

	private String getFullDate(String curDate) {
		String fullDate = "";
		if (curDate.equals(StringUtil.sCurrentDate)) {
			fullDate = "Today ";
		}
		// curDate is read as yyyyMMdd and gives "MMM dd,yyyy", keeping the leading zero of the
		// day. It is prefixed with "Today " when it matches StringUtil.sCurrentDate.
		fullDate += getMonthName(Integer.parseInt(curDate.substring(4, 6)));
		fullDate += " " + curDate.substring(6, 8);
		fullDate += "," + curDate.substring(0, 4);
		return fullDate;
	}

	/**
	 * mValue is a 1-based month. Values outside 1-12 give an empty string.
	 */
	private String getMonthName(int mValue) {
		String monthName = "";
		switch (mValue - 1) {
		case 0:
			monthName = "JAN";
			break;
		case 1:
			monthName = "FEB";
			break;
		case 2:
			monthName = "MAR";
			break;
		case 3:
			monthName = "APR";
			break;
		case 4:
			monthName = "MAY";
			break;
		case 5:
			monthName = "JUN";
			break;
		case 6:
			monthName = "JUL";
			break;
		case 7:
			monthName = "AUG";
			break;
		case 8:
			monthName = "SEP";
			break;
		case 9:
			monthName = "OCT";
			break;
		case 10:
			monthName = "NOV";
			break;
		case 11:
			monthName = "DEC";
			break;
		}
		return monthName;
	}
	
	
	private void log(String msg) {
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The flag is set before invalidate(), so the redraw that follows sees it after the
		// orientation change.
		refBuffer = true;
		dView.invalidate();
		log("newConfig: " + newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	// Positioning the events according to their start and end position if two
	// events came for a single cell
	private float gettingNextEventCoordinates(int navHour, int column, Vector values) {
		// values holds the event size at 0, start position at 1, end position at 2 and a y
		// coordinate at 6. Every element must parse as a float.
		float eventSize = Float.valueOf(values.elementAt(0).toString());
		float startPos = Float.valueOf(values.elementAt(1).toString());
		float endPos = Float.valueOf(values.elementAt(2).toString());
		Float.valueOf(values.elementAt(3).toString());
		Float.valueOf(values.elementAt(4).toString());
		Float.valueOf(values.elementAt(5).toString());
		float yCord1 = Float.valueOf(values.elementAt(6).toString());
		String strTmp = currentBuffer[navHour][column];

		if (strTmp != null && !strTmp.equals("null")) {
			// Cell entries are fields joined by U+001D. When there are more than 3 fields, index 3
			// is read as the end minute.
			String[] internvalCheck = strTmp.split("\u001d");
			if (internvalCheck.length == 3) {
				if (column == 0) {
					if (!durationExtends(internvalCheck[0])) {
						Integer.parseInt(internvalCheck[1]);
					}
				} else if (!durationExtends(internvalCheck[0])) {
					Integer.parseInt(internvalCheck[1]);
				}
				// For an occupied cell the returned start is the old end position. Example: size
				// 40, start 10, end 50 returns 50. In column 0 with more than 3 fields it returns
				// 75, because 25 is added first.
				startPos = endPos;
				endPos = startPos + eventSize;
			} else {
				if (column == 0) {
					if (Integer.parseInt(internvalCheck[1]) < 30) {
						int endEventMin = Integer.parseInt(internvalCheck[3]);
						if (!durationExtends(internvalCheck[0]) && endEventMin > 0
								&& endEventMin <= 30) {
							float yCord2;
							if (noRow == 8)
								yCord2 = yCord1 - 10;
							else
								yCord2 = yCord1 - 15;
						}
					}
					log("7 endPos  " + endPos);
					endPos = endPos + 25;
					log("8 endPos  " + endPos);
				} else if (Integer.parseInt(internvalCheck[1]) < 30) {
					int endEventMin = Integer.parseInt(internvalCheck[3]);
					if (!durationExtends(internvalCheck[0]) && endEventMin > 0
							&& endEventMin <= 30) {
					}
				}
				startPos = endPos;
				endPos = startPos + eventSize;
			}
		} else {
			// An empty cell, or the literal text "null", returns the start position unchanged.
			log("---------- IN  MMETHODDDDD ELSEEEEEEEEE  -------------------------");
		}
		return startPos;
	}
	/**
	 * Update the event details for the selected event into the Popup
	 */
	private void updateEventDetails() {
		try {
			if (eventBean != null) {
				// Any pending dismiss is removed before a new one is posted, so a popup shown
				// earlier cannot close this one before its own 5000 ms are up.
				dView.getHandler().removeCallbacks(mDismissPopup);

				String tmp = eventBean.getTitle();
				// Long text is cut to 22 characters plus "...", which is 25 in total and the same
				// as the limit checked.
				if (tmp.length() > 25) {
					tmp = tmp.substring(0, 22);
					tmp += "...";
				}
				if (tmp.length() < 1) {
					tmp = "No Title";
				}
				TextView title = (TextView) mPopupView
						.findViewById(R.id.event_title);
				if (tmp == null && tmp == "")
					tmp = "";
				title.setText(tmp);

				ImageView reminder = (ImageView) mPopupView
						.findViewById(R.id.reminder_icon);
				if (eventBean.getReminder().length() > 0)
					reminder.setVisibility(View.VISIBLE);
				else
					reminder.setVisibility(View.GONE);

				ImageView repeat = (ImageView) mPopupView
						.findViewById(R.id.repeat_icon);
				if (eventBean.getRecurType().length() > 0)
					repeat.setVisibility(View.VISIBLE);
				else
					repeat.setVisibility(View.GONE);

				tmp = dispTime(eventBean.getStartDateTime(), eventBean
						.getEndDateTime());
				
				TextView time = (TextView) mPopupView.findViewById(R.id.time);
				if (tmp == null && tmp == "")
					tmp = "";
				time.setText(tmp);

				tmp = eventBean.getLocation();
				if (tmp != null && tmp.length() > 25) {
					tmp = tmp.substring(0, 22);
					tmp += "...";
				}
				TextView where = (TextView) mPopupView.findViewById(R.id.where);
				where.setVisibility(View.VISIBLE);
				if (tmp == null && tmp == "")
					tmp = "";
				where.setText(tmp);

				// The popup needs a live window to attach to, so it is not shown while the
				// activity is finishing. The dismiss is still posted.
				if (!isFinishing()) {
					mPopup.showAtLocation(dView, Gravity.BOTTOM, 20, 0);
				}

				dView.postDelayed(mDismissPopup, 5000L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Displays the time from start date time and end date time
	 */
	private String dispTime(String stTime, String endTime) {
		
		Calendar stCal = Calendar.getInstance();
		Calendar etCal = Calendar.getInstance();
		String tSMins, tEMins;
		if ((stTime.length() != 0) && (endTime.length() != 0)) {
			dText = null;
			// stTime and endTime are read as yyyyMMdd, one separator character at index 8, then
			// HHmm at 9-12. Only the hour and minute are set on the Calendar. The fields mYear,
			// mMonth and mDay end up holding the end date.
			mYear = Integer.parseInt(stTime.substring(0, 4));
			mMonth = Integer.parseInt(stTime.substring(4, 6));
			// Calendar months are 0-based, so 1 is subtracted. monthLabel is then indexed 0-11,
			// and weekLabel is indexed by DAY_OF_WEEK - 1, with Sunday at 0.
			mMonth = mMonth - 1;
			mDay = Integer.parseInt(stTime.substring(6, 8));
			int dispTimeStartHour = Integer.parseInt(stTime.substring(9, 11));
			int mMins = Integer.parseInt(stTime.substring(11, 13));

			stCal.set(mYear, mMonth, mDay, dispTimeStartHour, mMins);

			mYear = Integer.parseInt(endTime.substring(0, 4));
			mMonth = Integer.parseInt(endTime.substring(4, 6));
			mMonth = mMonth - 1;
			mDay = Integer.parseInt(endTime.substring(6, 8));
			int dispTimeEndHour = Integer.parseInt(endTime.substring(9, 11));
			mMins = Integer.parseInt(endTime.substring(11, 13));

			etCal.set(mYear, mMonth, mDay, dispTimeEndHour, mMins);

			if (stCal.get(Calendar.MINUTE) < 10) {
				tSMins = "0" + stCal.get(Calendar.MINUTE);
			} else {
				tSMins = "" + stCal.get(Calendar.MINUTE);
			}
			if (etCal.get(Calendar.MINUTE) < 10) {
				tEMins = "0" + etCal.get(Calendar.MINUTE);
			} else {
				tEMins = "" + etCal.get(Calendar.MINUTE);
			}

			// On the same day, the date is printed once, after the end time. The weekday and month
			// come from the end and the day number from the start.
			if ((etCal.get(Calendar.DATE) == stCal.get(Calendar.DATE))
					&& (etCal.get(Calendar.MONTH) == stCal.get(Calendar.MONTH))
					&& (etCal.get(Calendar.YEAR) == (stCal.get(Calendar.YEAR)))) {
				// Calendar.HOUR gives 0 for both midnight and noon, so the raw hour tells them
				// apart: a "1230" time shows as 12:30PM, a "0005" time as 0:05AM. The same rule is
				// repeated for every start and end time below.
				dText = Integer.toString((stCal.get(Calendar.HOUR)) == 0 ? dispTimeStartHour == 12 ? 12 : 0
						: (stCal.get(Calendar.HOUR))) + ":" + tSMins
						+ (((stCal.get(Calendar.AM_PM)) == 0) ? "AM" : "PM");
				dText += " - ";
				dText += Integer.toString((etCal.get(Calendar.HOUR)) == 0 ? dispTimeEndHour == 12 ? 12 : 0
						: (etCal.get(Calendar.HOUR)))
						+ ":"
						+ tEMins
						+ (((etCal.get(Calendar.AM_PM)) == 0) ? "AM" : "PM")
						+ ", "
						+ EASConstants.weekLabel[(etCal.get(Calendar.DAY_OF_WEEK)) - 1] + ", "
						+ monthLabel[(etCal.get(Calendar.MONTH))] + " "
						+ Integer.toString(stCal.get(Calendar.DATE)) + " ";
			} else if (!eventBean.getAllDayEvent().equals("0")) {
				// An all-day event that spans days shows 00:00 on both ends. The AM/PM suffix
				// still comes from each Calendar.
				dText = "00:00"
						+ (((stCal.get(Calendar.AM_PM)) == 0) ? "AM" : "PM")
						+ ", "
						+ EASConstants.weekLabel[(stCal.get(Calendar.DAY_OF_WEEK)) - 1]
						+ ", "
						+ monthLabel[(stCal.get(Calendar.MONTH))]
						+ " "
						+ Integer.toString(stCal.get(Calendar.DATE))
						+ " "
						+ " - "
						+ "00"
						+ ":"
						+ "00"
						+ (((etCal.get(Calendar.AM_PM)) == 0) ? "AM" : "PM")
						+ ", "
						+ EASConstants.weekLabel[(etCal.get(Calendar.DAY_OF_WEEK)) - 1]
						+ ", "
						+ monthLabel[(etCal.get(Calendar.MONTH))]
						+ " "
						+ Integer.toString(etCal.get(Calendar.DATE)) + " ";
			} else { // Time is only checked here
				// In the same month and year each end shows its own date. Otherwise a ",yyyy"
				// suffix is added to both ends.
				if ((etCal.get(Calendar.MONTH) == stCal.get(Calendar.MONTH))
						&& (etCal.get(Calendar.YEAR) == (stCal.get(Calendar.YEAR)))) {
					dText = Integer.toString((stCal.get(Calendar.HOUR)) == 0 ? dispTimeStartHour == 12 ? 12 : 0
							: (stCal.get(Calendar.HOUR))) + ":" + tSMins
							+ (((stCal.get(Calendar.AM_PM)) == 0) ? "AM" : "PM") + ", "
							+ EASConstants.weekLabel[(stCal.get(Calendar.DAY_OF_WEEK)) - 1] + ", "
							+ monthLabel[(stCal.get(Calendar.MONTH))] + " "
							+ Integer.toString(stCal.get(Calendar.DATE)) + " ";
					dText += " - ";
					dText += Integer.toString((etCal.get(Calendar.HOUR)) == 0 ? dispTimeEndHour == 12 ? 12 : 0
							: (etCal.get(Calendar.HOUR)))
							+ ":"
							+ tEMins
							+ (((etCal.get(Calendar.AM_PM)) == 0) ? "AM" : "PM")
							+ ", "
							+ EASConstants.weekLabel[(etCal.get(Calendar.DAY_OF_WEEK)) - 1]
							+ ", "
							+ monthLabel[(etCal.get(Calendar.MONTH))]
							+ " "
							+ Integer.toString(etCal.get(Calendar.DATE)) + " ";
				} else {
					dText = Integer.toString((stCal.get(Calendar.HOUR)) == 0 ? dispTimeStartHour == 12 ? 12 : 0
							: (stCal.get(Calendar.HOUR))) + ":" + tSMins
							+ (((stCal.get(Calendar.AM_PM)) == 0) ? "AM" : "PM") + ", "
							+ EASConstants.weekLabel[(stCal.get(Calendar.DAY_OF_WEEK)) - 1] + ", "
							+ monthLabel[(stCal.get(Calendar.MONTH))] + " "
							+ Integer.toString(stCal.get(Calendar.DATE)) + " ";
					dText += "," + Integer.toString(stCal.get(Calendar.YEAR))
							+ " - ";
					dText += Integer.toString((etCal.get(Calendar.HOUR)) == 0 ? dispTimeEndHour == 12 ? 12 : 0
							: (etCal.get(Calendar.HOUR)))
							+ ":"
							+ tEMins
							+ (((etCal.get(Calendar.AM_PM)) == 0) ? "AM" : "PM")
							+ ", "
							+ EASConstants.weekLabel[(etCal.get(Calendar.DAY_OF_WEEK)) - 1]
							+ ", "
							+ monthLabel[(etCal.get(Calendar.MONTH))]
							+ " "
							+ Integer.toString(etCal.get(Calendar.DATE))
							+ " ";
					dText += "," + Integer.toString(etCal.get(Calendar.YEAR));
				}
			}
		} else {
			// If either time string is empty the result is null, and dText keeps its earlier
			// value.
			return null;
		}
		return dText;
	}
}
