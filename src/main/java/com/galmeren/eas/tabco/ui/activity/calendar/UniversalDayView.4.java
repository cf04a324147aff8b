package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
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
import java.util.Vector;

/**
 * Class to show selected date with events and free or busy slot on that date
 * 
 */
public class UniversalDayView extends Activity implements GestureDetector.OnGestureListener, SyncConstants

{
	private static Context currentContext;
	/** String variable to store selected date */
	private String date = "";

	private String displayDate = "";

	private EventBean eventBean;

	Handler mHandler;

	BroadcastReceiver mReceiver;

	private String text = "";

	/** 2D string array data to hold details of event */
	private String[][] currentBuffer = null;

	private String serverId = "";

	/** Gesture detector variable to detect fling gesture */
	private GestureDetector gestureScanner;

	/** Instance of view to draw different events */
	private DemoView dView;

	/** Instance of Calendar to store Calendar details */
	private Calendar tempCal;

	/** variable to hold hour of different events */
	int curHour;

	/** variable to hold start time of event */
	int sHour;

	/** variable to hold end time of event */
	int eHour;

	private Account account;

	/** Instance of popup window */
	private PopupWindow mPopup;

	int selHour;
	int tempCurHour;
	private int count;
	private int totalSize=0;
	private int curEvent;
	private boolean refBuffer=true;
	private String details[];
	private String passDate;
	private String pixSerId;
	private float touchX;
	private float touchY;


	int iNew_event_pos=-1;
	private int hourDiff;
	/** variable to identify selected event */
	private String[][] iPosition;
	private String[] iEventPosition;
	private static   Vector<String> vacc=null;
	private String[] Heading;
	private String[] aAllPosition;
	private boolean fromMonth;
	private String[] monthLabel;
	private int inviteeType;
	private String sAllDayEvent;
	/**
	 * Returns the configuration orientation; only when that is undefined does it fall back to
	 * comparing display sides, where equal sides give square and a narrower width gives portrait.
	 */
	public int getscrOrientation() {
		Display display = getWindowManager().getDefaultDisplay();
		int orientation = display.getOrientation();

		Configuration config = getResources().getConfiguration();
		orientation = config.orientation;

		if (orientation == Configuration.ORIENTATION_UNDEFINED) {
			if (display.getWidth() == display.getHeight()) {
				orientation = Configuration.ORIENTATION_SQUARE;
			} else {
				if (display.getWidth() < display.getHeight()) {
					orientation = Configuration.ORIENTATION_PORTRAIT;
				} else {
					orientation = Configuration.ORIENTATION_LANDSCAPE;
				}
			}
		}
		return orientation;
	}



	/**
	 * Function for handling different key down operation for different key
	 * values like(left,right,up,down)
	 * 
	 * @param keyCode
	 *            - variable to hold keyCode values
	 * @param event
	 *            - instance of KeyEvent
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		
		// This flag is cleared on every key and set again only by back, so any other key leaves it
		// false.
		EASController.TOMAINMENU = false;
		if (mPopup.isShowing())
			mPopup.dismiss();
		String sDay;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			{
			EASController.TOMAINMENU = true;
			try {
				if (fromMonth) {
					StringUtil.isDPSH = true;
				}
				// Unregistering a receiver that is not registered throws IllegalArgumentException;
				// it is swallowed so back still finishes the view.
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
			this.finishActivity(9);
			// When the current date is at or beyond either end of the buffered interval, message 5
			// is posted to the handler.
			if ((StringUtil.sCurrentDate.compareTo(CalendarUtil.intervalStart)) <= 0
					|| (StringUtil.sCurrentDate.compareTo(CalendarUtil.intervalEnd)) >= 0) {
				Message msg = new Message();
				msg.what = 5;
				mHandler.sendMessage(msg);
			}
			break;
			}
		case KeyEvent.KEYCODE_DPAD_UP:

			// With all-day events shown, the strip above hour 0 can be selected; tempCurHour -1
			// marks that selection and count tracks the chosen item in Heading.
			if (sAllDayEvent.trim().length() > 0) {
				

			curHour = tempCal.get(Calendar.HOUR_OF_DAY);
			selHour = curHour;

			// Going up from hour 0 moves into the all-day strip instead of the previous hour.
			if (selHour <= 0) {
				tempCurHour = -1;
				count = 0;
			} else
				tempCurHour = curHour;

			selHour -= 1;
			
			refBuffer=false;
			// Inside the visible window only the selection moves. At the top edge the window
			// scrolls one hour, so sHour and eHour shift together and the position arrays and
			// event buffer are rebuilt.
			if (curHour > sHour) {
				tempCal.add(Calendar.HOUR_OF_DAY, -1);
				doUpDownOperation();
				dView.invalidate();
			} else if ((curHour == sHour) && (curHour > 0)) {
				tempCal.add(Calendar.HOUR_OF_DAY, -1);
				--sHour;
				--eHour;
				refBuffer=true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			} else if (tempCurHour == -1) {
				// Heading keeps server ids at even indices. While in the strip, count is the
				// selected id's index plus one, so selecting Heading[0] leaves count at 1.
				serverId = Heading[0];
				count++;
				dView.invalidate();
			}
			break;
			}
			curHour = tempCal.get(Calendar.HOUR_OF_DAY);
			selHour = curHour;
			selHour -= 1;
			refBuffer=false;
			if (curHour > sHour) {
				tempCal.add(Calendar.HOUR_OF_DAY, -1);
				doUpDownOperation();
				dView.invalidate();
			} else if ((curHour == sHour) && (curHour > 0)) {
				tempCal.add(Calendar.HOUR_OF_DAY, -1);
				--sHour;
				--eHour;
				refBuffer=true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			}
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:

			if (sAllDayEvent.trim().length() > 0) {
				

				// Leaving the all-day strip returns to the current hour without moving tempCal.
				if (tempCurHour == -1) {
					curHour = tempCal.get(Calendar.HOUR_OF_DAY);
					tempCurHour = curHour;
					selHour = curHour;

					selHour += 1;
					refBuffer=false;
					doUpDownOperation();
					count = 0;
					dView.invalidate();
					break;
				} else {
					curHour = tempCal.get(Calendar.HOUR_OF_DAY);
					tempCurHour = curHour;
					selHour = curHour;

					selHour += 1;
					refBuffer=false;
					// The last visible hour is eHour - 1, so the window scrolls down only there
					// and never past hour 23.
					if (curHour < eHour - 1) {
						tempCal.add(Calendar.HOUR_OF_DAY, 1);
						doUpDownOperation();
						dView.invalidate();
					} else if ((curHour == eHour - 1) && (curHour < 23)) {
						tempCal.add(Calendar.HOUR_OF_DAY, 1);
						++sHour;
						++eHour;
						refBuffer=true;
						iPosition = null;
						iEventPosition = null;
						iPosition = new String[24][2];
						iEventPosition = new String[24];
						fillEventsBuffer();
						doUpDownOperation();
						dView.invalidate();
					}
				break;
			 }
		    }
			
			curHour = tempCal.get(Calendar.HOUR_OF_DAY);
			selHour = curHour;
			selHour += 1;
			refBuffer=false;
			if (curHour < eHour - 1) {
				tempCal.add(Calendar.HOUR_OF_DAY, 1);
				doUpDownOperation();
				dView.invalidate();
			} else if ((curHour == eHour - 1) && (curHour < 23)) {
				tempCal.add(Calendar.HOUR_OF_DAY, 1);
				++sHour;
				++eHour;
				refBuffer=true;
				iPosition = null;
				iEventPosition = null;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			{
			if (tempCurHour == -1) {
				count--;
				if (count > 0) {
					// With count one past the selected index, count - 2 is the previous id. For
					// example, count 3 selects Heading[0] and ends as 1.
					serverId = Heading[count - 2];
					count--;
					dView.invalidate();
					break;
				}

				 // At the first all-day item the strip is left, and the normal left handling below
				 // runs from the current hour.
				 curHour = tempCal.get(Calendar.HOUR_OF_DAY);
				tempCurHour = curHour;
				selHour = curHour;

				selHour += 1;

			}
			
			log(""+"curEvent: "+curEvent);
			log(""+"(totalSize-1: "+(totalSize-1));
			// Moves to the previous event in this hour unless the first is selected; otherwise the
			// view goes back one day.
			if ((curEvent != 0) && (curEvent < totalSize) && tempCurHour!=-1) {
				doLeftOperation();
				dView.invalidate();
			} else {
				// The date string and tempCal are moved together and must stay on the same day.
				date = CalendarUtil.getBufferDate(date, -1);
				tempCal.add(Calendar.DAY_OF_MONTH, -1);
				refBuffer=true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				sAllDayEvent="";
				doLeftRightOperation();
				
				sDay = tempCal.get(Calendar.DAY_OF_MONTH) + "";
				final int  vSize=CalendarUtil.allDayEvent.size();
				for(int x=0; x<vSize; x+=2){
					if(CalendarUtil.allDayEvent.elementAt(x).toString().equals(sDay)){
						sAllDayEvent=sAllDayEvent+CalendarUtil.allDayEvent.elementAt(x+1)+'\u001f';
					}
				}
				
				fillEventsBuffer();
				dView.invalidate();
				doUpDownOperation();
				dView.invalidate();
			}
			
				break;
				
			}
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			{
				
				 if (tempCurHour == -1) {
					 // Steps right by two to the next id. With four entries, count 1 selects
					 // Heading[2] and becomes 3; at 3 the strip is left.
					 if(count<=Heading.length - 2 && (Heading.length/2)>1  ){
						 serverId = Heading[count + 1];
							count += 2;
							dView.invalidate();
							break;
					 }
					 
						curHour = tempCal.get(Calendar.HOUR_OF_DAY);
						tempCurHour = curHour;
						selHour = curHour;

						selHour += 1;
						curEvent=0;
						totalSize=0;

					}
				log(""+"curEvent: "+curEvent);
				log(""+"(totalSize-1: "+(totalSize-1));
				// Right stays within this hour while events remain after the selected one;
				// otherwise it moves to the next day.
				if (curEvent < totalSize - 1) {
					doRightOperation();
					dView.invalidate();
				} else {
					date = CalendarUtil.getBufferDate(date, 1);
					tempCal.add(Calendar.DAY_OF_MONTH, 1);
					refBuffer=true;
					iPosition = new String[24][2];
					iEventPosition = new String[24];
					sAllDayEvent="";
					doLeftRightOperation();

					sDay = tempCal.get(Calendar.DAY_OF_MONTH) + "";
					final int  vSize=CalendarUtil.allDayEvent.size();
					for(int x=0; x<vSize; x+=2){
						if(CalendarUtil.allDayEvent.elementAt(x).toString().equals(sDay)){
							sAllDayEvent=sAllDayEvent+CalendarUtil.allDayEvent.elementAt(x+1)+'\u001f';
						}
					}
					
					fillEventsBuffer();
					dView.invalidate();
					doUpDownOperation();
					dView.invalidate();
				}
					break;
				
				
			}

		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// Enter opens an event only when one is selected.
			if (serverId != null && !serverId.equals("")) {
				handleEventDisplay();
			}
			break;
		default:
			break;
		}
		// Every key still reaches the default handling, so back also does the platform's normal
		// back behaviour.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Function for moving to the next event of the selected hour, or to the
	 * next date when there is none
	 */
	private void doRightOperation() {
		 serverId = "";
		curEvent++;
		boolean done = false;
		if (curEvent < totalSize) {
			// currentBuffer is indexed by hour and then by event. Each entry's fields are split on
			// U+001D, with the server id first; a null slot ends the hour's events.
			text = currentBuffer[tempCal.get(Calendar.HOUR_OF_DAY)][curEvent];
			if (text != null) {
				details = text.split("\u001d");
				serverId = details[0];
			} else
				done = true;
		}

		if (done) {
			date = CalendarUtil.getBufferDate(date, 1);
			tempCal.add(Calendar.DAY_OF_MONTH, 1);
			refBuffer=true;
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
			serverId="";
			if(curEvent==totalSize)
				curEvent-=2;
			else if(curEvent>0)
				curEvent--;
		    boolean done=false;
			
				if(curEvent<totalSize){
					text=currentBuffer[tempCal.get(Calendar.HOUR_OF_DAY)][curEvent];
					if(text!=null){
					details=text.split("\u001d");
					serverId=details[0];
					}
					else  done=true;
				}
				

			
			if(done){
				date = CalendarUtil.getBufferDate(date, -1);
				tempCal.add(Calendar.DAY_OF_MONTH, -1);
				refBuffer=true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				doLeftRightOperation();
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			}
			details=null;
			text=null;
		}

	/**
	 * Function for handling up and down operation by selecting the first event
	 * of the selected hour
	 */
	private void doUpDownOperation() {
		 
		serverId = "";
		curEvent = 0;
		while (curEvent < totalSize) {
			// Selects the first non-null event of the current hour. If there is none, serverId
			// stays empty and curEvent ends at totalSize.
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

	/**
	 * Function for handling left and right operation to show date on left and
	 * right
	 */
	private void doLeftRightOperation() {
		// DAY_OF_WEEK starts at 1 for Sunday, hence the -1, while MONTH is already zero-based.
		// Sunday in January gives conWeekLabel[0] + "  " + monthLabel[0] + " d  yyyy".
		displayDate = EASConstants.conWeekLabel[tempCal.get(Calendar.DAY_OF_WEEK) - 1];
		displayDate += "  ";
		displayDate += monthLabel[tempCal.get(Calendar.MONTH)];
		displayDate += " " + tempCal.get(Calendar.DAY_OF_MONTH);
		displayDate += "  " + tempCal.get(Calendar.YEAR);
		serverId = "";
		// Reaching either end of the buffered interval starts a refetch behind a progress view
		// opened with request code 9; the thread closes it with finishActivity(9).
		if (date.equals(CalendarUtil.intervalStart) || date.equals(CalendarUtil.intervalEnd)) {
			// the buffered interval ends here, so fetch events for the new range
			Intent i = new Intent(currentContext, ProgressView.class);
			i.putExtra("PROGRESSBAR_LABEL",
					getString(R.string.fetching_calendar_dayview_data));
			i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);

			startActivityForResult(i, 9);

			new Thread() {
				@Override
				public void run() {
				StringUtil.isDPSH=true;
					getPassingDate();

					
					// vacc is static, so it is filled once and shared by later fetches.
					if(vacc==null){
						
						refillVector();
					}
					CalendarUtil.readMultipleEvents(currentContext,
							passDate, false,vacc);
					 CalendarUtil.readWeekEvents();
					// postInvalidate is needed here because this runs off the UI thread.
					dView.postInvalidate();
					finishActivity(9);
				}
			}.start();
		} else {
			dView.invalidate();
		}
	}


	/**
	 * Function to handle different ontouch listener
	 */

	public boolean onTouchEvent(MotionEvent e) {

		return gestureScanner.onTouchEvent(e);
	}

	/**
	 * Function for moving to next day view
	 */
	public void next() {
		date = CalendarUtil.getBufferDate(date, 1);
		tempCal.add(Calendar.DAY_OF_MONTH, 1);
		refBuffer=true;
		iPosition = new String[24][2];
		iEventPosition = new String[24];
		doLeftRightOperation();
	}

	/**
	 * Function for moving to previous day view
	 */
	public void prev() {
		date = CalendarUtil.getBufferDate(date, -1);
		tempCal.add(Calendar.DAY_OF_MONTH, -1);
		refBuffer=true;
		iPosition = new String[24][2];
		iEventPosition = new String[24];
		doLeftRightOperation();
	}

	/**
	 * Function to handle different fling operation which are left,right,up and
	 * down
	 * 
	 * @param e1
	 *            -instance of first motion event
	 * @param e2
	 *            -instance of second motion event
	 * @param velocityX
	 *            -variable to hold shifting value of x axis
	 * @param velocityY
	 *            -variable to hold shifting value of y-axis
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A fling counts only after 120 pixels of travel and 200 pixels per second. A leftward
		// swipe shows the next day.
		if ((e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) > 200) {
			next();
		} else if ((e2.getX() - e1.getX()) > 120 && Math.abs(velocityX) > 200) {
			prev();
		} else if (((e1.getY() - e2.getY()) > 120 && Math.abs(velocityY) > 200)) {
			// An upward swipe moves the window three hours later and keeps its height. For
			// example, 8-14 becomes 11-17 with hour 16 selected, 18-23 is clamped to 19-24, and at
			// 24 nothing happens.
			hourDiff = eHour - sHour;
			if (eHour <= 21) {
				eHour += 3;
				sHour = eHour - hourDiff;
				tempCal.set(Calendar.HOUR_OF_DAY, eHour - 1);
				refBuffer=true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			} else if (eHour > 21 && eHour < 24) {
				eHour = 24;
				sHour = eHour - hourDiff;
				tempCal.set(Calendar.HOUR_OF_DAY, eHour - 1);
				refBuffer=true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			}
		} else if (((e2.getY() - e1.getY()) > 120 && Math.abs(velocityY) > 200)) {
			hourDiff = eHour - sHour;
			// A downward swipe moves the window three hours earlier, clamped so sHour reaches 0
			// and keeps its height.
			if (sHour >= 3) {
				sHour -= 3;
				eHour = sHour + hourDiff;
				tempCal.set(Calendar.HOUR_OF_DAY, sHour);
				refBuffer=true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			} else if (sHour > 0 && sHour < 3) {
				sHour = 0;
				eHour = sHour + hourDiff;
				tempCal.set(Calendar.HOUR_OF_DAY, sHour);
				refBuffer=true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			}
		}
		return false;
	}

	public void onLongPress(MotionEvent e) {
		AccountDAO accountDao = new AccountDAO(this);
		
		try {
			CharSequence[] duplicate = { "New" };
			float touchX,touchY;
			int iAllLen,index=0;

			touchX = e.getX();
			touchY = e.getY();

			pixSerId = getServerIdByPixels((float) touchX, (float) touchY);
			for (int j = 0; j < 24; j++) {
				// Each iPosition row holds the top and bottom y of one hour as strings. The first
				// row containing the touch gives the hour for a new event.
				if (iPosition[j][0] != null
						&& (touchY >= Float.parseFloat(iPosition[j][0]) && (touchY <= Float
								.parseFloat(iPosition[j][1])))) {
					iNew_event_pos = j;
					break;
				}
			}

			String serverid = getServerIdByPixels((float) touchX, (float) touchY);
			if (sAllDayEvent.trim().length() > 0) {
				iAllLen = aAllPosition.length;
				// The last entry of aAllPosition is the strip's bottom y, and the earlier entries
				// are x edges of the all-day items. Ids are read from Heading in steps of two to
				// match.
				if (touchY <= Float.parseFloat(aAllPosition[iAllLen - 1])) {
					iAllLen = iAllLen - 1;
					for (int i = 0; i < iAllLen; i++) {
						
						if (iAllLen > 2) {
							if (touchX >= Float.parseFloat(aAllPosition[i])
									&& touchX <= Float
											.parseFloat(aAllPosition[i + 1])) {
								serverid = Heading[index];
							}
						} else {
							// With a single all-day item, any touch right of its left edge selects
							// it.
							if (touchX >= Float.parseFloat(aAllPosition[i])) {
								serverid = Heading[0];
								break;
							}
						}
						index+=2;
					}
				}
				
			}

			if (!serverid.equals("")) {
				
				getEventFromDB(serverid, AccountUtils.selectedAccount);
				account = new Account();
				Cursor mAccountCursor = accountDao.select(currentContext, "DB_EAS_ACCOUNT"
						+ AccountUtils.ihashCode());
				// The account type is read from the first row of the account table, and the cursor
				// is closed right after.
				mAccountCursor.moveToFirst();
				account.setAccount_Type(mAccountCursor.getShort(mAccountCursor.
						getColumnIndexOrThrow("ACCOUNT_TYPE")));
				mAccountCursor.close();
				
				if (eventBean != null&& !eventBean.getMeetingStatus().equals("0")) {
					// on touch of event
					if (eventBean.getMeetingStatus().equals("1")) {
						inviteeType = 3;
						CharSequence[] editItems = { "View" };
						showOnTouchDialog(editItems, serverid);
					} else if (eventBean.getMeetingStatus().equals("3")) {

						inviteeType = 6;
						CharSequence[] editItems = { "View" };
						showOnTouchDialog(editItems, serverid);
					}
				} else if (account.getAccount_Type() != 14) {
					CharSequence[] editItems = { "View" };
					showOnTouchDialog(editItems, serverid);
				} else if (account.getAccount_Type() == 14
						&& eventBean.getRecurType().equalsIgnoreCase("")) {
					CharSequence[] editItems = { "View" };
					showOnTouchDialog(editItems, serverid);
				} else if (account.getAccount_Type() == 14
						&& !eventBean.getRecurType().equalsIgnoreCase("")) {
					CharSequence[] editItems = { "View" };
					showOnTouchDialog(editItems, serverid);
				}
			}

		} catch (Exception ex) {
			
			ex.printStackTrace();
		}finally{
			if (accountDao != null) {
				accountDao.close();
			}
		}
	}

}
