package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.EASConstants;
import com.galmeren.eas.util.StringUtil;
import java.util.Calendar;
import java.util.Vector;

public class CalendarDayView extends Activity implements GestureDetector.OnGestureListener, SyncConstants,
	GestureDetector.OnDoubleTapListener {
    private static Context currentContext;
    private Account account;
    private DemoView dView;
    private int mYear, mMonth, mDay, eMins;
    private	String[] details;
    PowerManager.WakeLock wl;
    private String[] monthLabel;
    int noRow;
    private PopupWindow mPopup;
    private View mPopupView;
    private boolean flg449;
    private String[][] currentBuffer = null;
    private String dText;
    private int inviteeType;
    private EventBean eventBean;
    private DismissPopup mDismissPopup = new DismissPopup();
    Handler mHandler;
    Handler mSyncNowLabelHandler;

    private void sendCancelInvitation() {
	String message;
	// An inviteeType of 3 shows the cancel label; every other value shows decline.
	if (inviteeType == 3) {
	    message = getString(R.string.dialog_cancel);
	} else {
	    message = getString(R.string.dialog_decline);
	}
	getAccountDetails();
	eventBean.setStartDateTime(CalculateDays.instance(currentContext).convertTimeL_G_L(eventBean.getlongStartDateTime(), true));
	eventBean.setEndDateTime(CalculateDays.instance(currentContext).convertTimeL_G_L(eventBean.getlongEndDateTime(), true));
	Intent intent = new Intent(currentContext, ProgressView.class);
	intent.putExtra("PROGRESSBAR_LABEL", message);
	// Request code 7 ties the progress screen to the finishActivity(7) calls made on the worker
	// thread.
	startActivityForResult(intent, 7);

	// Network and policy work runs off the UI thread. Errors come back to mHandler as what = 3
	// with the text under "errMsg".
	Thread thread = new Thread() {
	    public void run() {
		deleteMeeting(AccountUtils.selectedAccount);

		PingHandler.DIRECT_PUSH.put(AccountUtils.selectedAccount, Boolean.FALSE);
		if (EASSync.poling) {
		}
		Message msgObj = new Message();
		Bundle data = new Bundle();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();
		try {
		    // The flag is cleared before handlePolicy so the policy is handled only once. Any
		    // EASException from it falls into the catch below.
		    if (flg449) {
			flg449 = false;
			EASController.getInstance(getApplication(), account.getEmailAddress()).handlePolicy(account, mSyncNowLabelHandler);
		    }
		    // After a wipe, nothing is sent and the user gets the error message instead.
		    if (PolicyHandler.flgWipe) {
			finishActivity(7);
			wl.release();
			data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
			msgObj.setData(data);
			msgObj.what = 3;
			mHandler.sendMessage(msgObj);
		    }
		    else {
			// The server command (type 150) is queued only when there are attendees. Otherwise the
			// screen closes with RESULT_OK. getAttendees() must not return null.
			if (!eventBean.getAttendees().equals("")) {
			    AccountUtils.Manualsyncruning.put(account.getEmailAddress(), Boolean.TRUE);
			    SyncCommand cmd = new SyncCommand();
			    cmd.account = account;
			    cmd.handler = mHandler;
			    cmd.context = currentContext;
			    cmd.app = getApplication();
			    cmd.cmdType = 150;
			    cmd.eventbean = eventBean;
			    cmd.inviteeType = inviteeType;
			    cmd.data = eventBean.getAttendees();
			    cmd.progressHandler = mSyncNowLabelHandler;
			    SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
			} else {
			    finishActivity(2);
			    wl.release();
			    setResult(RESULT_OK);
			    finish();
			}
		    }
		} catch (EASException e) {
		    finishActivity(7);
		    wl.release();
		    data.putString("errMsg", e.getMessage());
		    msgObj.setData(data);
		    msgObj.what = 3;
		    mHandler.sendMessage(msgObj);
		}
	    }
	};
	thread.start();
    }

    private void log(String msg) {
    }

    /**
     * curDate must be "yyyyMMdd" or longer. Month "03" and day "15" read as "MAR 15,yyyy", with
     * "Today " in front when curDate matches StringUtil.sCurrentDate.
     */
    private String getFullDate(String curDate) {
	String fullDate = "";
	if (curDate.equals(StringUtil.sCurrentDate)) {
	    fullDate = "Today ";
	}
	fullDate = fullDate + getMonthName(Integer.parseInt(curDate.substring(4, 6)));
	fullDate = fullDate + " " + curDate.substring(6, 8);
	fullDate = fullDate + "," + curDate.substring(0, 4);
	return fullDate;
    }

    /**
     * Values 1 to 12 map to "JAN" through "DEC". Any other value returns "".
     */
    private String getMonthName(int mValue) {
	String monthName = "";
	switch (mValue-1) {
	    case 0: monthName = "JAN";
	    break;
	    case 1: monthName = "FEB";
	    break;
	    case 2: monthName = "MAR";
	    break;
	    case 3: monthName = "APR";
	    break;
	    case 4: monthName = "MAY";
	    break;
	    case 5: monthName = "JUN";
	    break;
	    case 6: monthName = "JUL";
	    break;
	    case 7: monthName = "AUG";
	    break;
	    case 8: monthName = "SEP";
	    break;
	    case 9: monthName = "OCT";
	    break;
	    case 10: monthName = "NOV";
	    break;
	    case 11: monthName = "DEC";
	    break;
	}
	return monthName;
    }

    /**
     * Every cell in vall, from index 0 to 6, must parse as a float or this throws. Index 0 is the
     * event size, 1 is the start, 2 is the end and 6 is the y position. The method returns where
     * the next event starts. An empty cell or one holding "null" returns vall[1] unchanged.
     */
    private float gettingNextEventCoordinates(int navHour, int col, Vector vall) {
	float eventSize = Float.valueOf(vall.elementAt(0).toString());
	float startPos = Float.valueOf(vall.elementAt(1).toString());
	float endPos = Float.valueOf(vall.elementAt(2).toString());
	Float.valueOf(vall.elementAt(3).toString());
	Float.valueOf(vall.elementAt(4).toString());
	Float.valueOf(vall.elementAt(5).toString());
	float posY = Float.valueOf(vall.elementAt(6).toString());
	String text = currentBuffer[navHour][col];
	if (text != null && !text.equals("null")) {
	    String[] details = text.split("\u001d");
	    if (details.length == 3) {
		if (col == 0) {
		    if (!durationExtends(details[0])) {
			Integer.parseInt(details[1]);
		    }
		} else {
		    if (!durationExtends(details[0])) {
			Integer.parseInt(details[1]);
		    }
		}    
		// For a 3-field cell the next start is the old end. For example, with end 100 and size 40
		// this returns 100.
		startPos = endPos;
		endPos = startPos + eventSize;
	    } else {
		if (col == 0) {
		    if (Integer.parseInt(details[1]) < 30) {
			int eMins = Integer.parseInt(details[3]);
			if (!durationExtends(details[0]) && eMins > 0 && eMins <= 30) {
			    if (noRow == 8) {
				posY = posY - 10;
			    } else {
				posY = posY - 15;
			    }
			}
		    }
		    // Cells in the first column with 4 or more fields get a 25 gap. With end 100 the
		    // return value becomes 125.
		    endPos += 25;
		    startPos = endPos;
		    endPos = startPos + eventSize;
		} else {
		    if (Integer.parseInt(details[1]) < 30) {
			int eMins = Integer.parseInt(details[3]);
			if (!durationExtends(details[0]) && eMins > 0 && eMins <= 30) {
			}
		    }
		    startPos = endPos;
		    endPos = startPos + eventSize;
		}
	    }
	} 
	return startPos;
    }
    private void updateEventDetails() {
	try {
	    {
		if (eventBean != null) {
		    // A pending dismiss is removed first, so an older timer cannot close the refreshed
		    // popup early.
		    dView.getHandler().removeCallbacks(mDismissPopup);

		    // Update the popup display
		    String tmp = eventBean.getTitle();
		    // Titles longer than 25 characters are cut to 22 plus "...", which keeps the total at
		    // 25. getTitle() must not return null.
		    if (tmp.length() > 25) {
			String tmp1 = tmp.substring(0, 22);
			tmp = tmp1 + "...";
		    }
		    if (tmp.length() < 1) {
			tmp = "No Title";
		    }
		    TextView titleView = (TextView) mPopupView.findViewById(R.id.event_title);
		    if (tmp == null && tmp == "") tmp = "";
		    titleView.setText(tmp);

		    ImageView imageView = (ImageView) mPopupView.findViewById(R.id.reminder_icon);
		    imageView.setVisibility(eventBean.getReminder().length() > 0 ? View.VISIBLE : View.GONE);

		    ImageView imageView1 = (ImageView) mPopupView.findViewById(R.id.repeat_icon);
		    imageView1.setVisibility(eventBean.getRecurType().length() > 0 ? View.VISIBLE : View.GONE);

		    String tmp1 = dispTime(eventBean.getStartDateTime(), eventBean.getEndDateTime());
		    TextView timeView = (TextView) mPopupView.findViewById(R.id.time);
		    if (tmp1 == null && tmp1 == "") tmp1 = "";
		    timeView.setText(tmp1);

		    String tmp2 = eventBean.getLocation();
		    if (tmp2 != null && tmp2.length() > 25) {
			String tmp3 = tmp2.substring(0, 22);
			tmp2 = tmp3 + "...";
		    }
		    TextView whereView = (TextView) mPopupView.findViewById(R.id.where);
		    whereView.setVisibility(View.VISIBLE);
		    if (tmp2 == null && tmp2 == "") tmp2 = "";
		    whereView.setText(tmp2);

		    // The popup is not shown once the activity is finishing, because its window is going
		    // away.
		    if (!isFinishing()) {
			mPopup.showAtLocation(dView, Gravity.BOTTOM, 20, 0);
		    }
		    // The popup closes by itself after 5 seconds.
		    dView.postDelayed(mDismissPopup, 5000);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Both times must be "yyyyMMdd?HHmm" strings: year at 0-3, month at 4-5, day at 6-7, hour at
     * 9-10, minute at 11-12, with position 8 skipped. If either string is empty, this returns
     * null. It also overwrites the fields mYear, mMonth, mDay and dText.
     */
    private String dispTime(String stTime, String endTime) {
	Calendar stCal = Calendar.getInstance();
	Calendar etCal = Calendar.getInstance();
	if (stTime.length() != 0 && endTime.length() != 0) {
	    log("stTime " + stTime);
	    log("endTime " + endTime);
	    dText = null;
	    mYear = Integer.parseInt(stTime.substring(0, 4));
	    mMonth = Integer.parseInt(stTime.substring(4, 6));
	    // Calendar months are 0-based, so the parsed month 03 becomes 2.
	    mMonth -= 1;
	    mDay = Integer.parseInt(stTime.substring(6, 8));
	    int dispTimeStartHour = Integer.parseInt(stTime.substring(9,11));
	    int mMins = Integer.parseInt(stTime.substring(11,13));
	    stCal.set(mYear,mMonth,mDay,dispTimeStartHour,mMins);

	    mYear = Integer.parseInt(endTime.substring(0, 4));
	    mMonth = Integer.parseInt(endTime.substring(4, 6));
	    mMonth -= 1;
	    mDay = Integer.parseInt(endTime.substring(6, 8));
	    int dispTimeEndHour = Integer.parseInt(endTime.substring(9,11));
	    mMins = Integer.parseInt(endTime.substring(11,13));
	    etCal.set(mYear,mMonth,mDay,dispTimeEndHour,mMins);

	    String tSMins = "";
	    mMins = stCal.get(Calendar.MINUTE);
	    tSMins = (mMins < 10) ? "0" + mMins : tSMins+mMins;

	    String tEMins = "";
	    mMins = etCal.get(Calendar.MINUTE);
	    tEMins = (mMins < 10) ? "0" + mMins : tEMins+mMins;
	    if (etCal.get(Calendar.DATE) == stCal.get(Calendar.DATE) && etCal.get(Calendar.MONTH) == stCal.get(Calendar.MONTH) && etCal.get(Calendar.YEAR) == stCal.get(Calendar.YEAR)) {
		// Hours are shown in 12-hour form. When Calendar.HOUR is 0, the source hour decides the
		// label: 12 shows "12" and 00 shows "0". For example, a source time of 1330 gives "1:30PM"
		// and 1205 gives "12:05PM".
		dText = Integer.toString((stCal.get(Calendar.HOUR) == 0)? (dispTimeStartHour == 12)?12: 0 : stCal.get(Calendar.HOUR))	+ ":"+ tSMins +  ((stCal.get(Calendar.AM_PM) == 0) ? "AM" : "PM") + " - " +
			Integer.toString( (etCal.get(Calendar.HOUR) == 0)? (dispTimeEndHour == 12)?12 : 0 : etCal.get(Calendar.HOUR)) +
			 ":"+ tEMins+  ((etCal.get(Calendar.AM_PM) == 0) ? "AM" : "PM") + ", " +   EASConstants.weekLabel[etCal.get(Calendar.DAY_OF_WEEK)-1] + ", " + monthLabel[etCal.get(Calendar.MONTH)] + " " +  Integer.toString(stCal.get(Calendar.DATE)) + " ";
	    } else {
		// Events on different days that are flagged all-day (any value other than "0") show
		// "00:00" on both ends. Otherwise the year is left out when start and end share a month
		// and year.
		if (eventBean.getAllDayEvent().equals("0") == false) {
		    dText =     "00:00" + ((stCal.get(Calendar.AM_PM) == 0) ? "AM" : "PM") + ", " + EASConstants.weekLabel[stCal.get(Calendar.DAY_OF_WEEK)-1] + ", " + monthLabel[stCal.get(Calendar.MONTH)] + " " + Integer.toString(stCal.get(Calendar.DATE)) + " " +
		    " - " + "00" + ":"+ "00" +  ((etCal.get(Calendar.AM_PM) == 0) ? "AM" : "PM") + ", " + EASConstants.weekLabel[etCal.get(Calendar.DAY_OF_WEEK)-1] + ", " + monthLabel[etCal.get(Calendar.MONTH)] + " " + Integer.toString(etCal.get(Calendar.DATE)) + " ";
		} else if (etCal.get(Calendar.MONTH) == stCal.get(Calendar.MONTH) && etCal.get(Calendar.YEAR) == stCal.get(Calendar.YEAR)) {
		    dText = Integer.toString( (stCal.get(Calendar.HOUR) == 0)? (dispTimeStartHour == 12)?12 : 0 : stCal.get(Calendar.HOUR)) +
			 ":" + tSMins + ((stCal.get(Calendar.AM_PM) == 0) ? "AM" : "PM" )+", " + EASConstants.weekLabel[stCal.get(Calendar.DAY_OF_WEEK)-1] + ", " + monthLabel[stCal.get(Calendar.MONTH)] + " " + Integer.toString(stCal.get(Calendar.DATE)) + " " +
			" - " + Integer.toString( (etCal.get(Calendar.HOUR) == 0)? (dispTimeEndHour == 12)?12 : 0 : etCal.get(Calendar.HOUR)) +
			 ":"+ tEMins +  ((etCal.get(Calendar.AM_PM) == 0) ? "AM" : "PM") + ", " + EASConstants.weekLabel[etCal.get(Calendar.DAY_OF_WEEK)-1] + ", " + monthLabel[etCal.get(Calendar.MONTH)] + " " + Integer.toString(etCal.get(Calendar.DATE)) + " ";
		}else {
		    dText =     Integer.toString( (stCal.get(Calendar.HOUR) == 0)? (dispTimeStartHour == 12)?12 : 0 : stCal.get(Calendar.HOUR)) + ":" +tSMins +  ((stCal.get(Calendar.AM_PM) == 0) ? "AM" : "PM") + ", " + EASConstants.weekLabel[stCal.get(Calendar.DAY_OF_WEEK)-1] + ", " + monthLabel[stCal.get(Calendar.MONTH)] + " " + Integer.toString(stCal.get(Calendar.DATE)) + " " +
		    "," +   Integer.toString(stCal.get(Calendar.YEAR))+
			 " - " + Integer.toString((etCal.get(Calendar.HOUR) == 0)? (dispTimeEndHour == 12)?12 : 0 : etCal.get(Calendar.HOUR)) + ":"+ tEMins +((etCal.get(Calendar.AM_PM) == 0) ? "AM" : "PM") + ", " + EASConstants.weekLabel[etCal.get(Calendar.DAY_OF_WEEK)-1] + ", " + monthLabel[etCal.get(Calendar.MONTH)] + " " + Integer.toString(etCal.get(Calendar.DATE)) + " " +
			 ","+    Integer.toString(etCal.get(Calendar.YEAR))  ;
		}
	    }
	    log(" dText " + dText );
	    return dText ;
	}
	return null;
    }

    /**
     * When the configuration orientation is undefined, the display size decides it: equal sides
     * give SQUARE, and otherwise the shorter side determines portrait or landscape.
     */
    public int getscrOrientation() {
	Display getOrient  = getWindowManager().getDefaultDisplay();
	getOrient.getOrientation();
	Configuration config = getResources().getConfiguration();
	int orientation = config.orientation;
	if(orientation == Configuration.ORIENTATION_UNDEFINED) {
	    if(getOrient.getWidth() == getOrient.getHeight()) {
		orientation = Configuration.ORIENTATION_SQUARE;
	    } else {
		if(getOrient.getWidth() < getOrient.getHeight()) {
		    orientation = Configuration.ORIENTATION_PORTRAIT;
		} else {
		    orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
	    }
	}
	return orientation;
    }
}
