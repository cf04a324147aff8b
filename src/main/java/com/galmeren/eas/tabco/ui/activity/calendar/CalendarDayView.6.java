package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * Day view of the calendar: draws one day's hours, maps taps to events by pixel bounds, and opens
 * view, add and edit screens. Hours run from sHour for noRow rows, wrapping past 23 back to 0.
 */
public class CalendarDayView extends Activity implements GestureDetector.OnGestureListener, SyncConstants, GestureDetector.OnDoubleTapListener {
	private DemoView dView;

	private int iDay;

	private int iMonth;

	private int iYear;

	private float touchX;

	private float touchY;

	private float width;

	private static Context currentContext;

	private String date = "";

	int iNew_event_pos = -1;

	private String pixSerId;

	private String pixSerId2;

	private String[][] iPosition;

	private String[] iEventPosition;

	private String[] Heading;
	
	private String[] aAllPosition;
	
	private Vector conVec = new Vector();

	private String[] conText1;

	private String conText;

	private String dur1;

	private String durCont;

	private String eve;

	private String dur;

	private int inviteeType;

	private int durSize = 0;
	
	private int eveSize = 0;
	
	private String[] details;
	
	private String text = "";
	
	private Vector vec1 = new Vector();
	
	private Vector vec2 = new Vector();
	
	private String[][] currentBuffer = null;

	private int totalSize = 0;
	
	private boolean status = false;
	
	private String serverId = "";
	
	private boolean refBuffer = true;
	
	private String sAllDayEvent;
	
	private ProgressDialog dialog;
	
	private SimpleDateFormat sdf;

	private Calendar passCal, tempCal;
	
	private long passTime;
	
	private String passDate;
	
	int noRow;
	
	// starting hour
	int sHour;

	int navHour;
	
	private boolean flgScreen;
	
	private String[] entireHour;
	
	private String[] eachEvent;
	
	private String dText;
	
	private void showOnTouchDialog(final CharSequence[] items, final String servId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.cancel();
				doRequiredAction(items[item], servId);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void doRequiredAction(CharSequence option, String serId) {
		// Options are matched by their label text, so the labels built for showOnTouchDialog must
		// match these strings exactly.
		if (option.equals("New")) {
			Intent iAddEditEvent = new Intent(currentContext,
					CalendarEventAddEdit.class);
			iAddEditEvent.putExtra("NEW_EVENT_DATE",date);
			iAddEditEvent.putExtra("SEL_POS",true);
			iAddEditEvent.putExtra("SEL_HOUR",iNew_event_pos);
			// Request code 1 is used for add and edit screens, and 3 for the view screen.
			startActivityForResult(iAddEditEvent, 1);
		} else if (option.equals("View")) {
			Intent iDispEvent = new Intent(currentContext,
					CalendarDayEventView.class);
			iDispEvent.putExtra("SELECTED_SERVERID", serId);
			iDispEvent.putExtra("SELECTED_DATE", date);
			iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
			startActivityForResult(iDispEvent, 3);
		} else if (option.equals("Edit")) {
			Intent iDispEvent = new Intent(currentContext,
					CalendarEventAddEdit.class);
			iDispEvent.putExtra("SERVERID", serId);
			startActivityForResult(iDispEvent, 1);
		} else if (option.equals("Delete") || option.equals("Cancel Meeting")
				|| option.equals("Decline Meeting")) {
			// inviteeType is read by showConfirmDialog.
			if (option.equals("Delete"))
				inviteeType = 0;
			else if (option.equals("Cancel Meeting"))
				inviteeType = 3;
			else if (option.equals("Decline Meeting"))
				inviteeType = 6;
			showConfirmDialog();
		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {}

	/**
	 * iPosition[hour] holds the top and bottom y of that hour's row as strings.
	 */
	public boolean onSingleTapUp(MotionEvent e) {

		touchX = e.getX();
		touchY = e.getY();
		// For Previous Selection
		if ((touchX < 60) && (touchY < 195) && (touchY > 50)) {
			prev();
		}// For Next Selection
		else if ((touchX > (width - 45)) && (touchY < 195) && (touchY > 50)) {
			next();
		} else {
			// An event under the finger opens its view screen. Otherwise the tap selects the hour
			// and its first-column event.
			pixSerId = getServerIdByPixels(touchX, touchY);
			boolean flgView = false;
			for (int p = 0; p < 24; p++) {
				if (iPosition[p][0] != null && (touchY >= Float.parseFloat(iPosition[p][0])) && (touchY <= Float.parseFloat(iPosition[p][1]))) {
					tempCal.set(Calendar.HOUR_OF_DAY, p);
					if (!pixSerId.equals("")) {
						serverId = pixSerId;
						flgView = true;
						Intent iDispEvent = new Intent(currentContext, CalendarDayEventView.class);
						iDispEvent.putExtra("SELECTED_SERVERID", pixSerId);
						iDispEvent.putExtra("SELECTED_DATE", date);
						iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
						startActivityForResult(iDispEvent, 3);
					} //else blank area selected (no event)
					else {
						pixSerId = getEventonHour(p);
						if (!pixSerId.equals("")) {
							serverId = pixSerId;
						}
						doUpDownOperation();
					}
					dView.invalidate();
					break;
				}
			}
			if (!flgView) {
				if (sAllDayEvent.trim().length() > 0) {
					int iAllLen = aAllPosition.length;
					int r = 0;
					//Check whether selected area lies in the all-day line
					if (touchY <= Float.parseFloat(aAllPosition[iAllLen - 1])) {
						iAllLen--;
						for (int q = 0; q < iAllLen; q++) {
							if (iAllLen > 2) {
								if (touchX >= Float.parseFloat(aAllPosition[q]) && touchX <= Float.parseFloat(aAllPosition[q + 1])) {
									// Heading holds a server id at every second index, so r
									// advances by 2 per boundary.
									serverId = Heading[r];	
									Intent iDispEvent = new Intent(currentContext, CalendarDayEventView.class);
									iDispEvent.putExtra("SELECTED_SERVERID", serverId);
									iDispEvent.putExtra("SELECTED_DATE", date);
									iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
									startActivityForResult(iDispEvent, 3);								
								}
							} else {
								// With two or fewer boundaries there is one all-day entry, so any
								// x right of the first boundary opens Heading[0].
								if (touchX >= Float.parseFloat(aAllPosition[q])) {
									serverId = Heading[0];	
									Intent iDispEvent = new Intent(currentContext, CalendarDayEventView.class);
									iDispEvent.putExtra("SELECTED_SERVERID", serverId);
									iDispEvent.putExtra("SELECTED_DATE", date);
									iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
									startActivityForResult(iDispEvent, 3);
									return true;
								}
							}
							r += 2;
						}
					}
				}
			}
		}
		return true;
	}

	// Code to get ServerId by using clicking pixels
	private String getServerIdByPixels(float x, float y) {
		pixSerId2 = "";
		for (int g = 0; g < 24; g++) {
			if (iEventPosition[g] != null) {
				entireHour = iEventPosition[g].split("~");
				for (int h = 0; h < entireHour.length; h++) {
					if (!entireHour[h].equals("null")) {
						eachEvent = entireHour[h].toString().split("&");
						// Check whether the point lies inside this event's bounds
						if ((x >= Float.parseFloat(eachEvent[0])) && (x <= Float.parseFloat(eachEvent[1])) && (y >= Float.parseFloat(eachEvent[2])) && (y <= Float.parseFloat(eachEvent[3]))) {
							pixSerId2 = eachEvent[4];
							break;
						}
					}
				}
			}
		}
		entireHour = null;
		eachEvent = null;
		return pixSerId2;
	}

	/**
	 * Returns the server id in column 0 of the hour, or "" when the buffer is empty or that cell
	 * is null.
	 */
	private String getEventonHour(int hour) {
		pixSerId2 = "";
		if (totalSize > 0) {
			text = currentBuffer[hour][0];
			if (text != null) {
				details = text.split("\u001d");
				pixSerId2 = details[0];
			}
		}
		return pixSerId2;
	}

	// Code to fill events for a day
	private void fillEventsBuffer() {
		try {
			int startHour = sHour;
			dur = "";
			eve = "";
			totalSize = 0;
			text = "";
			log(CalendarUtil.eventDayBuffer+"tempCal"+tempCal);

			// totalSize becomes the largest number of entries in any single hour, counting
			// duration and event entries together.
			for (int i = 0; i < noRow; i++) {
				try {
					durSize = 0;
					eveSize = 0;					
					eve = CalendarUtil.eventDayBuffer[tempCal.get(Calendar.DATE)][startHour];
					dur = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DATE)][startHour];
					if(dur != null){
						vec1 = StringUtil.tok("\u001f",dur);						
						durSize = vec1.size();
					}
					if (eve != null) {
						vec2 = StringUtil.tok("\u001f",eve);
						eveSize = vec2.size();
					}
					if((durSize+eveSize) > totalSize){
						totalSize = durSize+eveSize;
					}
					startHour++;
					if (startHour > 23)
						startHour = 0;
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			
			// At hour 0 a leading "null" entry stands for the all-day events; skip it
			boolean flgNull = false;
			if (sHour == 0 && sAllDayEvent.trim().length() > 0 && eveSize > 0 && vec2.elementAt(0).toString().equals("null")) {
				flgNull = true;
				totalSize--;
			}

			startHour = sHour;
			// Every hour gets totalSize columns. Rows outside the shown range stay null.
			currentBuffer = new String[24][totalSize];
			for (int i = 0; i < noRow; i++) {
				durSize = 0;
				eveSize = 0;				
				eve = CalendarUtil.eventDayBuffer[tempCal.get(Calendar.DATE)][startHour];
				dur = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DATE)][startHour];
				if(dur != null){
					vec1 = StringUtil.tok("\u001f",dur);						
					durSize = vec1.size();
				}
				if (eve != null) {
					vec2 = StringUtil.tok("\u001f",eve);
					if(flgNull) {
						eveSize = vec2.size()-1;
					}
					else {						
						eveSize = vec2.size();
					}
				}
				for (int j = 0; j < durSize; j++) {
					text = vec1.elementAt(j).toString();
					details = text.split("\u001d");
					// A duration entry takes the same column index it has in the source list. It
					// is skipped if that cell is taken or the text already sits in this hour.
					if(currentBuffer[startHour][j] == null && (!isTextExists(startHour,text))){
						currentBuffer[startHour][j] = text;
						extendDuration(startHour+1,j,text,details[0],i,false);	
					}
				}
				text = "";
				for(int k = 0; k < eveSize; k++){
					if(flgNull) {
						text = vec2.elementAt(k+1).toString();
					}
					else {						
						text = vec2.elementAt(k).toString();
					}
					details = text.split("\u001d");
					// An event entry takes the first free column. If all columns are full, it is
					// dropped.
					for(int j = 0; j < totalSize; j++){
						if(currentBuffer[startHour][j] == null){
							currentBuffer[startHour][j] = text;
							extendDuration(startHour+1,j,text,details[0],i,true);
							break;
						}
					}
				}
				startHour++;
				if (startHour > 23)
					startHour = 0;
			}
			dur = "";
			eve = "";			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies an event into the same column of later hours while the duration buffer still lists
	 * its server id there. inc starts at the current row, so copying stops at the last shown row.
	 * Hours past 23 are never written, because nextOccurrence returns false for them.
	 */
	private void extendDuration(int hour, int pos, String text, String serId, int inc, boolean flag) {
		boolean check = false;
		dText="";
		for(;inc < noRow; inc++){
			check = nextOccurrence(serId,hour);
			if(check){
				if(flag) {
					// For events, the text stored is that hour's own duration entry, not the
					// starting text.
					dText = getContent(serId,hour);
					if (!isTextExists(hour,text))
						currentBuffer[hour][pos] = dText;
				}
				else {					
					if(!isTextExists(hour,text))
						currentBuffer[hour][pos] = text;
				}
			}
			hour = hour + 1;
		}
		dText="";
		return;
	}

	private boolean nextOccurrence(String serverId, int hr) {
		boolean flag = false;
		dur1 = null;
		if (hr <= 23) {
			dur1 = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DATE)][hr];
			if (dur1 != null) 
				flag = isServerIdExists(dur1,serverId);	
			else
				dur1 = "";	
		}
		else
			dur1 = "";	
		return flag;
	}

	/**
	 * Scans every column of the hour. Without this check, one event could appear twice in the same
	 * hour.
	 */
	private boolean isTextExists(int hour,String text){
		status = false;
		for(int b = 0; b < totalSize; b++){
			if(currentBuffer[hour][b] != null && currentBuffer[hour][b].equals(text)){
				status = true;
			}
		}
		return status;
	}
	
	public boolean isServerIdExists(String text, String serId) {
		status = false;
		conVec = StringUtil.tok("\u001f", text);
		for (int i = 0; i < conVec.size(); i++) {
			conText = conVec.elementAt(i).toString();
			conText1 = conText.split("\u001d");
			if (conText1[0].equals(serId)) {
				status = true;
			}
		}
		conText = "";
		return status;
	}

	private String getContent(String serId,int hour) {
		durCont = "";
		dur1 = "";
		if (hour <= 23) {
			dur1 = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DATE)][hour];
			if (dur1 != null) {
				conVec = StringUtil.tok("\u001f", dur1);
				for (int m = 0; m < conVec.size(); m++) {
					conText = conVec.elementAt(m).toString();
					conText1 = conText.split("\u001d");
					if (conText1[0].equals(serId)) 
						durCont = conText;
				}				
			}
		}
		dur1 = "";
		return durCont;
	}

	/**
	 * Tells whether the event is still listed in the hour after navHour. Past hour 23 this is
	 * false.
	 */
	private boolean durationExtends(String serverId) {
		boolean flag = false;
		dur1 = "";
		if ((navHour + 1) <= 23) {
			dur1 = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DATE)][navHour + 1];
			if (dur1 != null) 
				flag = isServerIdExists(dur1,serverId);				
			else
				dur1 = "";
		}
		return flag;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}


	/**
	 * Turns date (yyyyMMdd) into passDate, the Wednesday of the same Sunday-first week. A Friday
	 * has DAY_OF_WEEK 6, so 5 days are subtracted to reach Sunday, then 3 are added. The product
	 * stays within int: at most 6 * 86,400,000 = 518,400,000.
	 */
	private synchronized void getPassingDate(){
		passCal = Calendar.getInstance();
		iYear = Integer.parseInt(date.substring(0,4));
		iMonth = Integer.parseInt(date.substring(4, 6));
		// Calendar months are zero-based, so "05" becomes 4.
		iMonth -= 1;
		iDay = Integer.parseInt(date.substring(6, 8));
		passCal.set(iYear, iMonth, iDay);

		passTime = passCal.getTimeInMillis();
		// Move back to the first day of the week
		iDay = passCal.get(Calendar.DAY_OF_WEEK);
		iDay = iDay - 1;
		passTime = passTime - (iDay * 1000 * 60 * 60 *24);
		// Then forward three days
		passTime = passTime + (1000 * 60 * 60 * 3 * 24);
		passCal.setTimeInMillis(passTime);
		sdf = new SimpleDateFormat("yyyyMMdd");
		passDate = sdf.format(passCal.getTime());
		sdf = null;
		passCal = null;

	}

	public void showProgress() {
		dialog = new ProgressDialog(currentContext);
		dialog = ProgressDialog.show(this, "", "",true);
		dialog.setContentView(R.layout.progress);
	}

	/**
	 * Setting dialog to null makes repeated calls harmless.
	 */
	public void cancelProgress() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}
	
	/**
	 * Asks PingService to cache calendar data for the selected account.
	 */
	void callService(Context mContext) {
		Intent iPing = new Intent(mContext, PingService.class);
		iPing.setAction("CACHE_CALENDAR_DATA");
		iPing.putExtra("EMAIL", AccountUtils.selectedAccount);
		mContext.startService(iPing);
	}
	
	private class DemoView extends View {
		public DemoView(Context context) {
			 super(context);
		}

		public void onConfigurationChanged(Configuration newConfig) {
			refBuffer = true;
			dView.invalidate();
			CalendarDayView.this.log("newConfig: DemoView " + newConfig.orientation);
			// View.onConfigurationChanged exists only from API level 8, so older platforms must
			// not call super.
			if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
				super.onConfigurationChanged(newConfig);
			}
		}
	}

	public void adWhirlGeneric() {}
	
	/**
	 * Opens a new event only when the double tap hits neither a timed event nor an all-day entry.
	 * If no hour row matched, iNew_event_pos keeps its previous value, which starts at -1.
	 */
	public boolean onDoubleTap(MotionEvent arg0) {
		float touchX =   arg0.getX();
        float touchY = arg0.getY();
        pixSerId = getServerIdByPixels(touchX, touchY);
        for (int p = 0; p < 24; p++) {
             if ((iPosition[p][0] != null) && (touchY >= Float.parseFloat(iPosition[p][0])) && (touchY <= Float.parseFloat(iPosition[p][1]))) {
		            iNew_event_pos = p;
		            break;
             }
        }
        
       String serverid = getServerIdByPixels(touchX, touchY);
		if (sAllDayEvent.trim().length() > 0) {
			int iAllLen = aAllPosition.length;
			int r = 0;
			if (touchY <= Float.parseFloat(aAllPosition[iAllLen - 1])) {
				iAllLen--;
				for (int q = 0; q < iAllLen; q++) {
					if (iAllLen > 2) {
						if (touchX >= Float.parseFloat(aAllPosition[q]) && touchX <= Float.parseFloat(aAllPosition[q + 1])) {				
							serverid = Heading[r];
						}
					} else {
						if (touchX >= Float.parseFloat(aAllPosition[q])) {
							serverid = Heading[0];	
							break;
						}	
					}
				r += 2;
				}
			}
		}
        if(serverid.equals("")) {
            Intent iAddEditEvent = new Intent(currentContext,CalendarEventAddEdit.class);
			iAddEditEvent.putExtra("NEW_EVENT_DATE",date);
			iAddEditEvent.putExtra("SEL_POS",true);
			iAddEditEvent.putExtra("SEL_HOUR",iNew_event_pos);
			startActivityForResult(iAddEditEvent, 1);   
        }
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent arg0) {
		return false;
	}

	public boolean onSingleTapConfirmed(MotionEvent arg0) {
		return false;
	}
	// Shows the pin entry screen when the account's pin settings require it
	private void accountPin() {
		AccountDAO acd = new AccountDAO(this);
		try {
			Cursor mAccountCursor = acd.select(currentContext, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			// iPromptPin is taken as hours: 3 gives 3 * 3,600,000 = 10,800,000 ms.
			long timeout = iPromptPin*60*60*1000;
			mAccountCursor.close();
			Calendar cal = Calendar.getInstance();
			long timeVariant = cal.getTimeInMillis() - StringUtil.iniTime;
			
			// flgScreen is consumed here, so the inactivity branch runs once per setting of the
			// flag.
			if(flgScreen){
				flgScreen = false;
				if (iInactivity_timeout > 0 && timeVariant >= timeout) {
					
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(CalendarDayView.this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);	
				} else if (iInactivity_timeout == -1 && timeVariant >= timeout) {
					if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
						
						EASSync.bPinEntry = true;
						if (EASSync.iDeviceWipe == -1) {
							EASSync.iDeviceWipe = 3;
						}
						EASSync.iPass_Exp = 1;
						Intent iAccount = new Intent(CalendarDayView.this, PausePinEntry.class);
						startActivityForResult(iAccount, 25);	
					}
				}
			} else if (iPromptPin == 0 || (iPromptPin == 24 && (!sLastLogin.equals(String.valueOf(cal.get(Calendar.DATE)))))) {
				
				EASSync.bPinEntry = true;
				if (EASSync.iDeviceWipe == -1) {
					EASSync.iDeviceWipe = 3;
				}
				EASSync.iPass_Exp = 1;
				Intent iAccount = new Intent(CalendarDayView.this, PausePinEntry.class);
				startActivityForResult(iAccount, 25);	
			} else if (timeVariant >= timeout) {
				if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
					
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(CalendarDayView.this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(acd != null) {
				acd.close();
			}
		}
	}
}
