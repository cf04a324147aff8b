package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.EASConstants;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;

/*
 * Activity showing one day of the calendar, with key, gesture and long-press navigation.
 */
public class CalendarDayView extends Activity implements
		GestureDetector.OnGestureListener, SyncConstants,
		GestureDetector.OnDoubleTapListener {
	private DemoView dView;

	private static Context currentContext;
	private EventBean eventBean;
	private int curEvent;
	private String serverId = "";
	private String[][] iPosition;
	private String[] iEventPosition;

	private int hourDiff;
	private Calendar tempCal;

	int tempCurHour;
	private boolean fromMonth;
	int selHour;

	private String pixSerId;
	private GestureDetector gestureScanner;
	
	private DismissPopup mDismissPopup = new DismissPopup();

	private String passDate;

	private String sAllDayEvent;
	private String[] aAllPosition;

	private Account account;
	private String[] Heading;
	private float touchX;
	private float touchY;
	private PopupWindow mPopup;
	private int count;
	private int inviteeType;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// TOMAINMENU is cleared on every key and set again only by BACK.
		EASController.TOMAINMENU = false;
		// Any key closes the open popup before the key is handled.
		if (mPopup.isShowing())
			mPopup.dismiss();

		String sDay;

		switch (keyCode) {

		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// ENTER opens an event only when one is selected.
			if (serverId != null && !serverId.equals("")) {
				handleEventDisplay();
			}
			break;

		case KeyEvent.KEYCODE_BACK:

			EASController.TOMAINMENU = true;
			// The receiver may not be registered, and unregistering it would then throw, so
			// failures are ignored.
			try {
				if (fromMonth)
					StringUtil.isDPSH = true;
				unregisterReceiver(mReceiver);
			} catch (Exception e) {

			}
			// Closes the progress screen that doLeftRightOperation may have opened with request
			// code 9.
			this.finishActivity(9);

			// Only reload through the service when today lies outside the loaded interval
			if (StringUtil.sCurrentDate.compareTo(CalendarUtil.intervalStart) > 0
					&& StringUtil.sCurrentDate.compareTo(CalendarUtil.intervalEnd) < 0) {
			} else {
				// Pending popup-dismiss callbacks are dropped before the service reload.
				try{
				if(mDismissPopup !=null)
					dView.getHandler().removeCallbacks(mDismissPopup);
				}catch(Exception ee){
				
				}
				callService(currentContext);
			}
			break;

		case KeyEvent.KEYCODE_DPAD_UP:

			if (sAllDayEvent.trim().length() > 0) {
				curHour = tempCal.get(Calendar.HOUR_OF_DAY);

				selHour = curHour;
				// When the selection is already at hour 0, UP moves it into the all-day row, which
				// is marked by tempCurHour == -1 with count restarting at 0.
				if (selHour <= 0) {
					tempCurHour = -1;
					count = 0;
				} else
					tempCurHour = curHour;
				selHour--;
				refBuffer = false;
				// Inside the visible window only the selected hour moves. At the window's top
				// (curHour == sHour) the window scrolls up one hour and the buffers are rebuilt.
				// curHour > 0 keeps the hour from going below 0.
				if (curHour > sHour) {
					tempCal.add(Calendar.HOUR_OF_DAY, -1);
					doUpDownOperation();
					dView.invalidate();
				} else if (curHour == sHour && curHour > 0) {
					tempCal.add(Calendar.HOUR_OF_DAY, -1);
					sHour--;
					eHour--;
					refBuffer = true;
					iPosition = new String[24][2];
					iEventPosition = new String[24];
					fillEventsBuffer();
					doUpDownOperation();
					dView.invalidate();
				} else if (tempCurHour == -1) {

					serverId = Heading[0];
					count++;
					dView.invalidate();
				}
			} else {
				curHour = tempCal.get(Calendar.HOUR_OF_DAY);

				selHour = curHour;

				selHour--;
				refBuffer = false;
				if (curHour > sHour) {
					tempCal.add(Calendar.HOUR_OF_DAY, -1);
					doUpDownOperation();
					dView.invalidate();
				} else if (curHour == sHour && curHour > 0) {
					tempCal.add(Calendar.HOUR_OF_DAY, -1);
					sHour--;
					eHour--;
					refBuffer = true;
					iPosition = new String[24][2];
					iEventPosition = new String[24];
					fillEventsBuffer();
					doUpDownOperation();
					dView.invalidate();
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:

			if (sAllDayEvent.trim().length() > 0) {
				if (tempCurHour == -1) {
					curHour = tempCal.get(Calendar.HOUR_OF_DAY);
					tempCurHour = curHour;
					selHour = curHour;
					selHour++;
					refBuffer = false;
					doUpDownOperation();
					count = 0;

					dView.invalidate();
				} else {

					curHour = tempCal.get(Calendar.HOUR_OF_DAY);
					tempCurHour = curHour;
					selHour = curHour;
					selHour++;
					refBuffer = false;
					// eHour is exclusive, so eHour - 1 is the last visible hour. curHour < 23
					// stops the window from scrolling past the end of the day.
					if (curHour < eHour - 1) {
						tempCal.add(Calendar.HOUR_OF_DAY, 1);
						doUpDownOperation();
						dView.invalidate();
					} else if (curHour == eHour - 1 && curHour < 23) {
						tempCal.add(Calendar.HOUR_OF_DAY, 1);
						sHour++;
						eHour++;
						refBuffer = true;
						iPosition = null;
						iEventPosition = null;
						iPosition = new String[24][2];
						iEventPosition = new String[24];

						fillEventsBuffer();
						doUpDownOperation();
						dView.invalidate();
					}
				}
			} else {

				curHour = tempCal.get(Calendar.HOUR_OF_DAY);

				selHour = curHour;

				selHour++;
				refBuffer = false;
				if (curHour < eHour - 1) {
					tempCal.add(Calendar.HOUR_OF_DAY, 1);
					doUpDownOperation();
					dView.invalidate();
				} else if (curHour == eHour - 1 && curHour < 23) {
					tempCal.add(Calendar.HOUR_OF_DAY, 1);
					sHour++;
					eHour++;
					refBuffer = true;
					iPosition = null;
					iEventPosition = null;
					iPosition = new String[24][2];
					iEventPosition = new String[24];

					fillEventsBuffer();
					doUpDownOperation();
					dView.invalidate();
				}
			}
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:

			// In the all-day row LEFT walks back through Heading. Once count reaches 0 it drops
			// back to the hour grid.
			if (tempCurHour == -1) {
				count--;
				if (count > 0) {

					serverId = Heading[count - 2];
					count--;
					dView.invalidate();
				} else {

					curHour = tempCal.get(Calendar.HOUR_OF_DAY);
					tempCurHour = curHour;
					selHour = curHour;
					selHour++;
					// Moves to the previous event in this hour if there is one; otherwise it moves
					// to the previous day.
					if (curEvent != 0 && curEvent < totalSize
							&& tempCurHour != -1) {
						doLeftOperation();
						dView.invalidate();
					} else {
						date = CalendarUtil.getBufferDate(date, -1);
						tempCal.add(Calendar.DATE, -1);

						refBuffer = true;
						iPosition = new String[24][2];
						iEventPosition = new String[24];
						sAllDayEvent = "";
						doLeftRightOperation();
						sDay = "" + tempCal.get(Calendar.DATE);
						// CalendarUtil.allDayEvent is read as flat pairs: day-of-month at even
						// indexes, event text at the following odd index. Matching uses only the
						// day number, and matched texts are joined with the '\37' separator.
						int vSize = CalendarUtil.allDayEvent.size();
						for (int x = 0; x < vSize; x = x + 2) {
							if (CalendarUtil.allDayEvent.elementAt(x)
									.toString().equals(sDay))
								sAllDayEvent = sAllDayEvent
										+ CalendarUtil.allDayEvent
												.elementAt(x + 1) + '\37';
						}
						// Order matters: the header and any reload come first, then the buffer is
						// refilled, then the first event of the selected hour is picked.
						fillEventsBuffer();
						dView.invalidate();
						doUpDownOperation();
						dView.invalidate();

					}

				}
			} else {
				if (curEvent != 0 && curEvent < totalSize && tempCurHour != -1) {
					doLeftOperation();
					dView.invalidate();
				} else {
					date = CalendarUtil.getBufferDate(date, -1);
					tempCal.add(Calendar.DATE, -1);

					refBuffer = true;
					iPosition = new String[24][2];
					iEventPosition = new String[24];
					sAllDayEvent = "";
					doLeftRightOperation();
					sDay = "" + tempCal.get(Calendar.DATE);
					int vSize = CalendarUtil.allDayEvent.size();
					for (int x = 0; x < vSize; x = x + 2) {
						if (CalendarUtil.allDayEvent.elementAt(x).toString()
								.equals(sDay))
							sAllDayEvent = sAllDayEvent
									+ CalendarUtil.allDayEvent.elementAt(x + 1)
									+ '\37';
					}
					fillEventsBuffer();
					dView.invalidate();
					doUpDownOperation();
					dView.invalidate();

				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (tempCurHour == -1) {

				// In the all-day row count advances by two per step, and serverId is taken from
				// Heading[count + 1]. Past the last entry, RIGHT leaves the row.
				if (count <= Heading.length - 2 && Heading.length / 2 > 1) {

					serverId = Heading[count + 1];
					count++;
					count++;
					dView.invalidate();
				} else {

					curHour = tempCal.get(Calendar.HOUR_OF_DAY);
					tempCurHour = curHour;
					selHour = curHour;
					selHour++;
					// With curEvent and totalSize both zeroed the test below is always false, so
					// leaving the all-day row with RIGHT always moves to the next day.
					curEvent = 0;
					totalSize = 0;
					if (curEvent < totalSize - 1) {
						doRightOperation();
						dView.invalidate();
					} else {
						date = CalendarUtil.getBufferDate(date, 1);
						tempCal.add(Calendar.DATE, 1);

						refBuffer = true;
						iPosition = new String[24][2];
						iEventPosition = new String[24];
						sAllDayEvent = "";
						doLeftRightOperation();
						sDay = "" + tempCal.get(Calendar.DATE);
						int vSize = CalendarUtil.allDayEvent.size();
						for (int x = 0; x < vSize; x = x + 2) {
							if (CalendarUtil.allDayEvent.elementAt(x)
									.toString().equals(sDay))
								sAllDayEvent = sAllDayEvent
										+ CalendarUtil.allDayEvent
												.elementAt(x + 1) + '\37';
						}
						fillEventsBuffer();
						dView.invalidate();
						doUpDownOperation();
						dView.invalidate();

					}

				}

			} else {
				// Steps to the next event in the same hour while one remains; otherwise it moves
				// to the next day.
				if (curEvent < totalSize - 1) {
					doRightOperation();
					dView.invalidate();
				} else {
					date = CalendarUtil.getBufferDate(date, 1);
					tempCal.add(Calendar.DATE, 1);

					refBuffer = true;
					iPosition = new String[24][2];
					iEventPosition = new String[24];
					sAllDayEvent = "";
					doLeftRightOperation();
					sDay = "" + tempCal.get(Calendar.DATE);
					int vSize = CalendarUtil.allDayEvent.size();
					for (int x = 0; x < vSize; x = x + 2) {
						if (CalendarUtil.allDayEvent.elementAt(x).toString()
								.equals(sDay))
							sAllDayEvent = sAllDayEvent
									+ CalendarUtil.allDayEvent.elementAt(x + 1)
									+ '\37';
					}
					fillEventsBuffer();
					dView.invalidate();
					doUpDownOperation();
					dView.invalidate();

				}
			}
			break;
		default:
			break;
		}
		// Every key still goes to the default handling, so BACK also finishes the activity.
		return super.onKeyDown(keyCode, event);
	}

	private String[] details;

	private void doRightOperation() {
		serverId = "";
		curEvent++;
		boolean flg = false;
		if (curEvent < totalSize) {
			text = currentBuffer[tempCal.get(Calendar.HOUR_OF_DAY)][curEvent];
			if (text != null) {
				details = text.split("\u001d");
				serverId = details[0];
			} else {
				flg = true;
			}
		}
		if (flg) {
			date = CalendarUtil.getBufferDate(date, 1);
			tempCal.add(Calendar.DATE, 1);
			refBuffer = true;
			iPosition = new String[24][2];
			iEventPosition = new String[24];
			doLeftRightOperation();
			fillEventsBuffer();
			doUpDownOperation();
			dView.invalidate();
		}

		details = null;
		text = null;
	}

	private void doLeftOperation() {
		serverId = "";
		// When curEvent equals totalSize it steps back two. For example, totalSize 3 and curEvent
		// 3 gives 1. Otherwise it steps back one and never goes below 0.
		if (curEvent == totalSize)
			curEvent -= 2;
		else if (curEvent > 0)
			curEvent--;

		boolean flg = false;
		if (curEvent < totalSize) {
			text = currentBuffer[tempCal.get(Calendar.HOUR_OF_DAY)][curEvent];
			if (text != null) {
				details = text.split("\u001d");
				serverId = details[0];
			} else {
				flg = true;
			}
		}

		if (flg) {
			date = CalendarUtil.getBufferDate(date, -1);
			tempCal.add(Calendar.DATE, -1);
			refBuffer = true;
			iPosition = new String[24][2];
			iEventPosition = new String[24];
			doLeftRightOperation();
			fillEventsBuffer();
			doUpDownOperation();
			dView.invalidate();
		}
		details = null;
		text = null;
	}

	private void doUpDownOperation() {
		serverId = "";

		curEvent = 0;
		// Selects the first non-null event of the selected hour. If there is none, serverId stays
		// "" and curEvent ends equal to totalSize.
		while (curEvent < totalSize) {
			text = currentBuffer[tempCal.get(Calendar.HOUR_OF_DAY)][curEvent];
			if (text != null) {
				details = text.split("\u001d");
				serverId = details[0];
				break;
			}
			curEvent++;
		}

		details = null;
		text = null;

		dView.postInvalidate();
	}

	private void doLeftRightOperation() {

		// DAY_OF_WEEK runs 1..7, hence the -1. MONTH is already 0-based. The result reads weekday,
		// two spaces, month, space, day, two spaces, year.
		displayDate = EASConstants.conWeekLabel[tempCal
				.get(Calendar.DAY_OF_WEEK) - 1];
		displayDate = displayDate + "  ";
		displayDate = displayDate + monthLabel[tempCal.get(Calendar.MONTH)];
		displayDate = displayDate + " " + tempCal.get(Calendar.DATE);
		displayDate = displayDate + "  " + tempCal.get(Calendar.YEAR);

		serverId = "";

		// At the edge of the loaded interval the events are read again in the background
		if (date.equals(CalendarUtil.intervalStart)
				|| date.equals(CalendarUtil.intervalEnd)) {

			// The progress screen uses request code 9. The worker thread closes it with
			// finishActivity(9) and repaints with postInvalidate because it runs off the UI
			// thread.
			Intent i = new Intent(currentContext, ProgressView.class);
			i.putExtra("PROGRESSBAR_LABEL",
					getString(R.string.fetching_calendar_dayview_data));
			i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);

			startActivityForResult(i, 9);
			new Thread() {
				@Override
				public void run() {
					StringUtil.isDPSH = true;
					getPassingDate();
					CalendarUtil.readEvents(currentContext, passDate, false,AccountUtils.selectedAccount);
					CalendarUtil.readWeekEvents();
					dView.postInvalidate();
					finishActivity(9);
				}

			}.start();

		} else {
			dView.invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return gestureScanner.onTouchEvent(e);
	}

	public void next() {
		date = CalendarUtil.getBufferDate(date, 1);
		tempCal.add(Calendar.DATE, 1);
		refBuffer = true;
		iPosition = new String[24][2];
		iEventPosition = new String[24];
		doLeftRightOperation();
	}

	public void prev() {
		date = CalendarUtil.getBufferDate(date, -1);
		tempCal.add(Calendar.DATE, -1);
		refBuffer = true;
		iPosition = new String[24][2];
		iEventPosition = new String[24];
		doLeftRightOperation();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling counts only past 120 px of travel and 200 px/s. A leftward swipe shows the next
		// day and a rightward swipe the previous day.
		if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
			next();
		} else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
			prev();
		} else if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 200) {

			// Swiping up scrolls the window down three hours and keeps its height. For example,
			// 8..16 becomes 11..19 with hour 18 selected. eHour is clamped at 24, so 22 becomes 24
			// with sHour 16.
			hourDiff = eHour - sHour;
			if (eHour <= 21) {
				eHour += 3;
				sHour = eHour - hourDiff;
				tempCal.set(Calendar.HOUR_OF_DAY, eHour - 1);
				refBuffer = true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			} else if (eHour > 21 && eHour < 24) {
				eHour = 24;
				sHour = eHour - hourDiff;
				tempCal.set(Calendar.HOUR_OF_DAY, eHour - 1);
				refBuffer = true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			}
		} else if (e2.getY() - e1.getY() > 120 && Math.abs(velocityY) > 200) {

			hourDiff = eHour - sHour;
			// Swiping down scrolls the window up three hours, clamped so that sHour never goes
			// below 0. The top hour becomes selected.
			if (sHour >= 3) {
				sHour -= 3;
				eHour = sHour + hourDiff;
				tempCal.set(Calendar.HOUR_OF_DAY, sHour);
				refBuffer = true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			} else if (sHour > 0 && sHour < 3) {
				sHour = 0;
				eHour = sHour + hourDiff;
				tempCal.set(Calendar.HOUR_OF_DAY, sHour);
				refBuffer = true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			}
		}

		// Returning false leaves the fling unconsumed.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		AccountDAO acd = new AccountDAO(this);
		try {

			CharSequence[] addItems = { "New" };
			final float touchX = e.getX();
			final float touchY = e.getY();
			pixSerId = getServerIdByPixels(touchX, touchY);

			// Remember the first hour row that contains the touch point
			for (int p = 0; p < 24; p++) {
				if (iPosition[p][0] != null)
					if (touchY >= Float.parseFloat(iPosition[p][0])
							&& touchY <= Float.parseFloat(iPosition[p][1])) {
						iNew_event_pos = p;
						break;
					}
			}

			String serverid = getServerIdByPixels(touchX, touchY);

			if (sAllDayEvent.trim().length() > 0) {
				int iAllLen = aAllPosition.length;
				int r = 0;

				// The last aAllPosition entry is the bottom y of the all-day band, and the entries
				// before it are column x boundaries. Heading is indexed in steps of two per
				// column.
				if (touchY <= Float.parseFloat(aAllPosition[iAllLen - 1])) {
					iAllLen = iAllLen - 1;
					for (int q = 0; q < iAllLen; q++) {

						if (iAllLen > 2) {
							if (touchX >= Float.parseFloat(aAllPosition[q])
									&& touchX <= Float
											.parseFloat(aAllPosition[q + 1])) {

								serverid = Heading[r];

							}
						} else {
							// With at most two boundaries, any touch right of the first boundary
							// picks Heading[0].
							if (touchX >= Float.parseFloat(aAllPosition[q])) {

								serverid = Heading[0];
								break;
							}
						}
						r = r + 2;
					}
				}
			}

			// A touch on an empty slot offers only "New".
			if (serverid.equals(""))
				showOnTouchDialog(addItems, serverid);
			else {
				getEventFromDB(serverid, AccountUtils.selectedAccount);

				account = new Account();
				Cursor mAccountCursor = acd
						.select(currentContext, "DB_EAS_ACCOUNT"+AccountUtils.ihashCode());
				mAccountCursor.moveToFirst();

				account.setAccount_Type(mAccountCursor.getShort(mAccountCursor
						.getColumnIndexOrThrow("ACCOUNT_TYPE")));

				mAccountCursor.close();

				// Meeting status "1" gets organizer choices and status "3" gets attendee choices.
				// Any other status except "0" shows no dialog.
				if (null != eventBean
						&& !eventBean.getMeetingStatus().equals("0")) {
					if (eventBean.getMeetingStatus().equals("1")) {
						this.inviteeType = 3;
						CharSequence[] editItems = { "New", "View", "Edit",
								"Cancel Meeting" };
						showOnTouchDialog(editItems, serverid);
					} else if (eventBean.getMeetingStatus().equals("3")) {
						this.inviteeType = 6;
						CharSequence[] editItems = { "New", "View",
								"Decline Meeting" };
						showOnTouchDialog(editItems, serverid);
					}
				} else if (account.getAccount_Type() != 14) {
					CharSequence[] editItems = { "New", "View", "Edit",
							"Delete" };
					showOnTouchDialog(editItems, serverid);
				} else if (account.getAccount_Type() == 14
						&& eventBean.getRecurType().equalsIgnoreCase(
								"")) {
					CharSequence[] editItems = { "New", "View", "Edit",
							"Delete" };
					showOnTouchDialog(editItems, serverid);

				} else if (account.getAccount_Type() == 14
						&& !eventBean.getRecurType()
								.equalsIgnoreCase("")) {
					CharSequence[] editItems = { "New", "View", "Delete" };
					showOnTouchDialog(editItems, serverid);

				}
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {

			// The DAO is closed even when the lookup throws.
			if (null != acd) {
				acd.close();
			}
		}

	}

	private String text = "";

	BroadcastReceiver mReceiver;

	private String date = "";
	private String displayDate = "";
	int iNew_event_pos = -1;

	private int totalSize = 0;
	private boolean refBuffer = true;
	/**
	 * Indexed [hour][event]. Rebuilt by fillEventsBuffer, with refBuffer set true whenever the day
	 * or the visible window changes.
	 */
	private String[][] currentBuffer = null;

	/**
	 * Visible hour window. sHour is inclusive and eHour exclusive, within 0..24.
	 */
	int sHour;
	int eHour;
	int curHour;
	private String[] monthLabel;

}
