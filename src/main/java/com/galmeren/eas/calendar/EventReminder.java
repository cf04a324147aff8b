/*
 * Turns calendar events into stored per-account reminders and keeps one AlarmManager alarm per
 * account armed for the reminder row that the DAO returns first. When the alarm fires,
 * showReminderNotification posts that reminder, posts any others that selectNextReminder returns,
 * and re-arms the alarm. Methods pass data through shared instance fields rather than parameters:
 * a caller fills title, localSTime, serverId, tone, vibration and timeInMillis before calling
 * showCurrentNotification. Because of this, the public methods are synchronized on the single
 * instance. Recurring events are expanded only within a stored reminder range, per-occurrence
 * exceptions are applied, and checkForReminderRange rebuilds the range and the recurring reminders
 * on a background thread when that range ends today.
 */
package com.galmeren.eas.calendar;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.tabco.service.ReminderAlertReceiver;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.calendar.CalendarReminderView;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings("deprecation")
public class EventReminder {

	/**
	 * Static, and set only by the first instance() call, so every later caller shares that first
	 * Context.
	 */
	static Context mContext;
	static EventReminder instance = null;
	Cursor mCursor;
	/**
	 * Scratch values for the reminder being processed; showCurrentNotification reads them, so they
	 * must be set before each call to it.
	 */
	String localSTime, localETime,serverId,vibration,tone;
	String title;
	/**
	 * timeInMillis carries a reminder's trigger time from one method to the next;
	 * checkForOtherReminder starts its query from whatever value is left here.
	 */
	long timeInMillis, millisValue;
	/**
	 * Stays -1 until an account row is read; it is sent to CalendarReminderView as an Intent
	 * extra.
	 */
	private short shAccountType=-1;

	/**New Objects**/
	EventBean []eventbean2 = null;
	/**
	 * After loading or creating the range, these hold the yyyyMMdd date that starts and ends the
	 * recurrence expansion window.
	 */
	String reminder_start, reminder_end;
	RecursiveEvent recEvent = null;
	EventBean []eventsException = null;
	ArrayList<EventBean> eventsArr = null;
	EventBean eventBean = null;
	EventBean recurBean = null;
	int recur_size = 0;
	String excep_details;
	
	/**
	 * Lazy singleton: the Context argument is stored only when the instance is first created and
	 * is ignored on later calls.
	 */
	public static EventReminder instance(Context mContext) {
		if (instance == null) {
			EventReminder.mContext = mContext;
			instance = new EventReminder();
		}
		return instance;
	}

	/****************************************
	 * CALENDAR ALARM RELATED
	 ******************************************/

	public synchronized void addUpdateReminder(EventBean evBean,boolean bInsert,String email){

		// Looks up the account type, stores a reminder row only when the trigger time is still in
		// the future, and then re-arms the alarm in finally, so the alarm is refreshed even when
		// nothing is stored or an exception occurs.
		AccountDAO acd = new AccountDAO(mContext);
		try
		{
			// Each account has its own tables, named with a suffix from
			// AccountUtils.ihashCode(email); if the lookup fails, the exception is caught and
			// shAccountType keeps its previous value.
			Cursor mAccountCursor = acd.select(mContext, "DB_EAS_ACCOUNT"+AccountUtils.ihashCode(email));
			try{
			mAccountCursor.moveToFirst();
			shAccountType = mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE"));
			}finally{mAccountCursor.close();}
		}
		catch (Exception e){e.printStackTrace();}
		finally{if(acd!=null)acd.close();}

		CalendarDAO cld = new CalendarDAO(mContext);
		try{
			localSTime=evBean.getStartDateTime();
			localETime=evBean.getEndDateTime();

			timeInMillis=evBean.getlongStartDateTime();
			// The reminder string is a count of minutes before the start. For example, "15" gives
			// 15 * 60000 = 900000 ms subtracted. A non-numeric value makes parseLong throw, so no
			// row is stored.
			timeInMillis -= (Long.parseLong(evBean.getReminder()) * (1000*60));	//1000*60*min * dt in millis
			// The future check uses the converted time, the same conversion
			// setAlarmForLatestReminder applies before arming, while the unconverted timeInMillis
			// is what gets passed to the DAO.
			millisValue=CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(
					CalculateDays.instance(mContext).convertTimeL_G_L(timeInMillis,false));
			if(millisValue > System.currentTimeMillis()){
				//If update ensure the event already exists
				if(!bInsert){
					// An update whose SERVERID row is missing becomes an insert, so callers can
					// pass false without checking first.
					mCursor = cld.selectLocalEvents("DB_EAS_REMINDER"+AccountUtils.ihashCode(email), "SERVERID", evBean.getServerID());
					if(!mCursor.moveToFirst())
						bInsert=true;
					mCursor.close();
				}
				//add or update 
				cld.addUpdateReminder(evBean.getServerID(), evBean.getTitle(), evBean.getLocation(), localSTime, localETime, timeInMillis,
						bInsert,evBean.getEventTone(), evBean.getEventVibration(),email);
			}
		}catch(Exception e){e.printStackTrace();}
		finally{
			if(cld!=null){cld.close();}
			//set alarm for latest reminder
			setAlarmForLatestReminder(email);
		}
	}

	/**
	 * Same flow as addUpdateReminder, but it writes through cld.addUpdateServerReminder and
	 * re-arms the alarm only after a future reminder was stored.
	 */
	public synchronized void addUpdateServerReminder(EventBean evBean,boolean bInsert,String email){

		AccountDAO acd = new AccountDAO(mContext);
		try
		{
			Cursor mAccountCursor = acd.select(mContext, "DB_EAS_ACCOUNT"+AccountUtils.ihashCode(email));
			try{
			mAccountCursor.moveToFirst();
			shAccountType = mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE"));
			}finally{mAccountCursor.close();}
		}
		catch (Exception e){e.printStackTrace();}
		finally{if(acd!=null)acd.close();}

		CalendarDAO cld = new CalendarDAO(mContext);
		try{
			localSTime=evBean.getStartDateTime();
			localETime=evBean.getEndDateTime();

			timeInMillis=evBean.getlongStartDateTime();
			timeInMillis -= (Long.parseLong(evBean.getReminder()) * (1000*60));	//1000*60*min * dt in millis
			millisValue=CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(
					CalculateDays.instance(mContext).convertTimeL_G_L(timeInMillis,false));
			if(millisValue > System.currentTimeMillis()){
				//If update ensure the event already exists
				if(!bInsert){
					mCursor = cld.selectLocalEvents("DB_EAS_REMINDER"+AccountUtils.ihashCode(email), "SERVERID", evBean.getServerID());
					if(!mCursor.moveToFirst())
						bInsert=true;
					mCursor.close();
				}
				//add or update 
				cld.addUpdateServerReminder(evBean.getServerID(), evBean.getTitle(), evBean.getLocation(), localSTime, localETime, timeInMillis,
                        bInsert,evBean.getEventTone(), evBean.getEventVibration(),email);

				// Closed and nulled before re-arming so the finally block does not close it a
				// second time.
				if(cld!=null){cld.close();cld=null;}
				setAlarmForLatestReminder(email);
			}
		}catch(Exception e){e.printStackTrace();}
		finally{
			if(cld!=null){cld.close();}
		}
	}
	
	/**
	 * Removes the reminder rows with this SERVERID, then cancels the account's alarm and arms it
	 * again for whatever reminder remains.
	 */
	public synchronized void deleteReminder(String serverID,String email) {
		CalendarDAO cld = new CalendarDAO(mContext);
		try{
			cld.deleteReminder("SERVERID", serverID,email);
			cancelAndSetNewAlarm(email);
		}catch(Exception e){e.printStackTrace();}
		finally{if(cld!=null){cld.close();}}

	}


	/****************************************
	 * ALARM MANAGER RELATED
	 ******************************************/
	public synchronized void setAlarmForLatestReminder(String email){
		// Arms an RTC_WAKEUP alarm for the first row from getRequiredReminders; with no rows, no
		// alarm is set and any earlier alarm is left as it was.
		CalendarDAO cld = new CalendarDAO(mContext);
		try
		{
			mCursor = cld.getRequiredReminders("REM_STATUS", "",email);
			if(mCursor.moveToFirst())
			{
				// REM_MINS is read as a long and converted the same way addUpdateReminder converts
				// the trigger time in its future check.
				timeInMillis= mCursor.getLong(mCursor.getColumnIndexOrThrow("REM_MINS"));
				timeInMillis=CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(
						CalculateDays.instance(mContext).convertTimeL_G_L(timeInMillis,false));

				Calendar calendar = Calendar.getInstance(); 
				calendar.setTimeInMillis(timeInMillis);

				Intent myIntent = new Intent(mContext, ReminderAlertReceiver.class);
				// Type and category are set to the email so each account's Intent compares unequal
				// under filterEquals; each account then has its own PendingIntent, and a later
				// set() for the same account replaces its earlier alarm.
				myIntent.setType(email);	//Unique ID of each account
				myIntent.addCategory(email);
				myIntent.putExtra("EMAIL", email);
				myIntent.setAction("CAL_REM");
				// Request code 0 and flags 0 must stay identical in cancelAlarm and
				// cancelAndSetNewAlarm, or their cancel would not match this PendingIntent.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, myIntent, 0);
				AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);     
				am.set( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

			}
			mCursor.close();
		}catch(Exception e){e.printStackTrace();}
		finally{if(cld!=null){cld.close();}}
	}

	/**
	 * Alarm handler. The row's fields must be loaded before showCurrentNotification reads them,
	 * and the finally block posts other due reminders and then re-arms for the next one.
	 */
	public synchronized void showReminderNotification(String email){
		CalendarDAO cld = new CalendarDAO(mContext);
		try
		{
			mCursor = cld.getRequiredReminders("REM_STATUS", "",email);
			if(mCursor.moveToFirst())
			{
				SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");

				title= mCursor.getString(mCursor.getColumnIndexOrThrow("TITLE"));
				localSTime= mCursor.getString(mCursor.getColumnIndexOrThrow("STARTTIME"));
				serverId= mCursor.getString(mCursor.getColumnIndexOrThrow("SERVERID"));
				timeInMillis= mCursor.getLong(mCursor.getColumnIndexOrThrow("REM_MINS"));
				tone = mCursor.getString(mCursor.getColumnIndexOrThrow("EVENT_TONE"));
				vibration = mCursor.getString(mCursor.getColumnIndexOrThrow("EVENT_VIB"));
				showCurrentNotification(email);
				timeInMillis=CalculateDays.instance(mContext).convertYYYYMMDDHHMMSS_Millisecond(
						CalculateDays.instance(mContext).convertTimeL_G_L(timeInMillis,false));
				Calendar calendar = Calendar.getInstance(); 
				calendar.setTimeInMillis(timeInMillis);
				// dispTime is only passed to log, which discards it.
				String dispTime=sdf.format(calendar.getTime());
				log("dispTime Remonder : "+dispTime+" title: "+title);
				// Cleared so stale values cannot reach a later showCurrentNotification call.
				title = localSTime = serverId= tone = vibration = null;
			}
			mCursor.close();
		}catch(Exception e){e.printStackTrace();}
		finally{
			if(cld!=null){cld.close();}
			//check again..
			checkForOtherReminder(email);
			setAlarmForLatestReminder(email);
		}
	}
	
	/**
	 * Rebuilds an Intent with the same action, type, category and component; extras are not part
	 * of Intent matching, so the EMAIL extra can be left out and still match.
	 */
	public synchronized void cancelAlarm(String email){
		Intent myIntent = new Intent(mContext, ReminderAlertReceiver.class);
		myIntent.setAction("CAL_REM");
		myIntent.setType(email);
		myIntent.addCategory(email);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, myIntent, 0);
		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	/**
	 * The cancel matters when no reminder rows remain, because setAlarmForLatestReminder then sets
	 * nothing new.
	 */
	private synchronized void cancelAndSetNewAlarm(String email){
		Intent myIntent = new Intent(mContext, ReminderAlertReceiver.class);
		myIntent.setAction("CAL_REM");
		myIntent.setType(email);
		myIntent.addCategory(email);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, myIntent, 0);
		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
		setAlarmForLatestReminder(email);
	}

	/**
	 * Posts a notification for each row that selectNextReminder returns for the current
	 * timeInMillis.
	 */
	private synchronized void checkForOtherReminder(String email){
		CalendarDAO cld = new CalendarDAO(mContext);
		try
		{
			mCursor = cld.selectNextReminder(timeInMillis,email);
			if(mCursor.moveToFirst())
			{
				do
				{
					title= mCursor.getString(mCursor.getColumnIndexOrThrow("TITLE"));
					localSTime= mCursor.getString(mCursor.getColumnIndexOrThrow("STARTTIME"));
					serverId= mCursor.getString(mCursor.getColumnIndexOrThrow("SERVERID"));
					// Updated per row so showCurrentNotification marks that row's status with its
					// own trigger time.
					timeInMillis= mCursor.getLong(mCursor.getColumnIndexOrThrow("REM_MINS"));
					tone = mCursor.getString(mCursor.getColumnIndexOrThrow("EVENT_TONE"));
					vibration = mCursor.getString(mCursor.getColumnIndexOrThrow("EVENT_VIB"));

					// Every notification uses id 0, so each one replaces the previous and the last
					// row's notification is the one left showing.
					showCurrentNotification(email);
					title = localSTime = serverId= tone = vibration = null;
				}
				while(mCursor.moveToNext());

			}
			mCursor.close();
		}catch(Exception e){e.printStackTrace();}
		finally{if(cld!=null){cld.close();}}
	}

	/**
	 * Marks the reminder's status first, then posts a notification only when the account's
	 * settings row has REMINDERS equal to 1; the status update happens even when notifications are
	 * turned off.
	 */
	private synchronized void showCurrentNotification(String email){
		CalendarDAO cld = new CalendarDAO(mContext);
		try
		{
			/********update status***************/
			cld.updateReminderStatus(serverId, timeInMillis,email);
			
			Cursor cr= cld.selectEvents("DB_EAS_SETTINGS"+AccountUtils.ihashCode(email));   

			// Overwrites the event title held in the field, so the notification shows this fixed
			// heading with the formatted start time as its text.
			title = "RemoSync Calendar Reminder";
			if(cr.moveToFirst() && cr.getInt(cr.getColumnIndexOrThrow("REMINDERS"))==1)
			{
				localSTime=CalculateDays.instance(mContext).getReminderDisplayTime(localSTime);
				NotificationManager mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.bell;
				CharSequence tickerText = "Event Reminder";
				Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
				Context context = mContext;
				Intent notificationIntent = new Intent(mContext, CalendarReminderView.class);
				
				notificationIntent.putExtra("EMAIL",email);
				// The receiving activity must read this exact key.
				notificationIntent.putExtra("ACCOUN_TYPE", shAccountType);
	
				// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent,
				// so the activity gets the latest email and account type.
				PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, title, localSTime, contentIntent);
				//Set notification tone
				if(tone==null || tone.equals(""))
					tone = mContext.getSharedPreferences("ACCOUNTSETS"+ AccountUtils.ihashCode(email), Context.MODE_PRIVATE).getString("CAL_TONE", "");
	
				if(tone!=null && tone.length()>0)
					notification.sound = Uri.parse(tone);
	
				//Set notification vibration
				if(vibration!=null && vibration.equals("Yes")){
					// Pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
					long[] vibrate = {0, 100, 200, 300};
					notification.vibrate = vibrate;
				}
				
				// The notification is removed when the user taps it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(0, notification); 
			}
			cr.close();
		}catch(Exception e){e.printStackTrace();}
		finally{if(cld!=null){cld.close();}}
	}

	/******************************************************************
	 * Recurring Events....
	 *****************************************************************/
	public synchronized void addUpdateRecurReminder(EventBean evBean,boolean bInsert,String email){
		// Loads the account's reminder range, or creates one, expands the recurring event inside
		// it, and passes each occurrence that has a reminder to addUpdateReminder; that call
		// re-arms the alarm once per occurrence.
		CalendarDAO cld = new CalendarDAO(mContext);
		try
		{
			mCursor = cld.selectEvents("DB_EAS_CALENDAR_REMINDER_RANGE"+AccountUtils.ihashCode(email));
			if(mCursor.moveToFirst()){
				reminder_start = mCursor.getString(mCursor.getColumnIndexOrThrow("REMINDER_START"));
				reminder_start = CalculateDays.instance(mContext).convertTimeL_G_L(
						CalculateDays.instance(mContext).convertYYYYMMDDToMilliS(reminder_start),false);
				// Keeps only the yyyyMMdd date part; expandRecurringEvent appends its own time
				// suffix.
				reminder_start = reminder_start.substring(0,8);

				reminder_end = mCursor.getString(mCursor.getColumnIndexOrThrow("REMINDER_END"));
				reminder_end = CalculateDays.instance(mContext).convertTimeL_G_L(
						CalculateDays.instance(mContext).convertYYYYMMDDToMilliS(reminder_end),false);
				reminder_end = reminder_end.substring(0,8);
			}
			else
			{
				setReminderRange(email);
			}
			mCursor.close();

			expandRecurringEvent(evBean,email);
			recur_size = eventbean2.length;
			for(int g=0;g<recur_size;g++){
				if(!eventbean2[g].getReminder().equals("")){
					// Occurrence times are converted before being handed on, because
					// addUpdateReminder takes start and end strings directly from the bean.
					eventbean2[g].setStartDateTime(CalculateDays.instance(mContext).convertTimeGtoL(
							eventbean2[g].getlongStartDateTime(), true, eventbean2[g].getStartDateTime()));
					eventbean2[g].setEndDateTime(CalculateDays.instance(mContext).convertTimeGtoL(
							eventbean2[g].getlongEndDateTime(), true, eventbean2[g].getEndDateTime()));

					// The same bInsert applies to every occurrence; with false, any occurrence
					// that has no row is still inserted by addUpdateReminder.
					addUpdateReminder(eventbean2[g],bInsert,email);
				}
			}


		}catch(Exception e){e.printStackTrace();}
		finally{if(cld!=null){cld.close();}}
	}

	/**
	 * Creates the range from today to getBufferDate(today, 14). The fields keep the unconverted
	 * dates for expansion, while the table receives the values converted with flag true.
	 */
	private synchronized void setReminderRange(String email){
		CalendarDAO cld = new CalendarDAO(mContext);
		try
		{
			StringUtil.setCurrentDate();
			reminder_start = StringUtil.sCurrentDate;
			reminder_end = CalendarUtil.getBufferDate(reminder_start, 14);

			log("reminder_start::"+reminder_start);
			log("reminder_end::"+reminder_end);

			String db_start = CalculateDays.instance(mContext).convertTimeL_G_L(
					CalculateDays.instance(mContext).convertYYYYMMDDToMilliS(reminder_start),true);
			String db_end = CalculateDays.instance(mContext).convertTimeL_G_L(
					CalculateDays.instance(mContext).convertYYYYMMDDToMilliS(reminder_end),true);

			// The first eight characters are kept so the table stores the yyyyMMdd date part
			// alone.
			db_start = db_start.substring(0,8);
			db_end = db_end.substring(0,8);

			cld.addRecurReminderRange(db_start, db_end,email);

		}catch(Exception e){e.printStackTrace();}
		finally{if(cld!=null){cld.close();}}
	}


	/**
	 * Splits the event into occurrences between midnight of reminder_start and midnight of
	 * reminder_end, then applies exceptions in place. The array is compacted to drop deleted
	 * occurrences: with 3 occurrences and the second deleted, d=0 gives t=1, d=1 leaves t at 1,
	 * d=2 overwrites slot 1 and gives t=2, so the result has length 2.
	 */
	private void expandRecurringEvent(EventBean evBean,String email){

		eventbean2=null;
		recEvent = new RecursiveEvent(mContext);
		// Start and end are rewritten with the same conversion readException applies to
		// EXCEP_DEL_SD, so the start-time string comparisons below compare matching formats.
		evBean.setStartDateTime(CalculateDays.instance(mContext).convertTimeL_G_L(evBean.getlongStartDateTime(),false));
		evBean.setEndDateTime(CalculateDays.instance(mContext).convertTimeL_G_L(evBean.getlongEndDateTime(),false));
		eventbean2=recEvent.splitRecursiveEvent(evBean,0,
				new StringBuilder(String.valueOf(reminder_start)).append("T000000Z").toString(),
				new StringBuilder(String.valueOf(reminder_end)).append("T000000Z").toString());
		
		log("eventbean2: "+eventbean2.length);
		recEvent = null;

		//read exceptions...
		readException(mContext,email);
		int len=0;
		if(eventsException!=null)
			len=eventsException.length;

		int size=0;
		if(eventbean2!=null)
			size = eventbean2.length;

		EventBean []tempEventBean = new EventBean[size];
		int t=0;
		// With no exceptions or no occurrences, eventbean2 keeps the unfiltered split result.
		if(len>0 && size>0){

			for(int d=0;d<size;d++)
			{
				// The slot holds the same object as eventbean2[d], so the setters below change
				// that occurrence directly.
				tempEventBean[t] = eventbean2[d];
				boolean bDeleted=false;

				for(int s=0;s<len;s++)
				{
					if(tempEventBean[t].getServerID().equals(eventsException[s].getServerID())){
						if(eventsException[s].getExcepDeleted().equals("1")){//IF Deleted
							if(tempEventBean[t].getStartDateTime().equals(eventsException[s].getExcepDeleteSD())) {
								// Marked deleted so the t++ below is skipped; the next
								// occurrence overwrites this slot and the deleted one is
								// dropped.
								bDeleted=true;
							}
						}
						else
						{	//Update with exception component data..
							//Ensure startdatetime is equal
							if(tempEventBean[t].getStartDateTime().equals(eventsException[s].getExcepDeleteSD())){

								if(eventsException[s].getExcepStartTime()!=null && 
										!eventsException[s].getExcepStartTime().equals(""))
									tempEventBean[t].setStartDateTime(eventsException[s].getExcepStartTime());

								if(!eventsException[s].getExcepSubject().equals(""))
									tempEventBean[t].setTitle(eventsException[s].getExcepSubject());

								// Unlike start, end and subject, these fields are copied even when
								// the exception leaves them empty.
								tempEventBean[t].setLocation(eventsException[s].getExcepLocation());
								if(eventsException[s].getExcepEndTime()!=null && !eventsException[s].getExcepEndTime().equals(""))
									tempEventBean[t].setEndDateTime(eventsException[s].getExcepEndTime());

								tempEventBean[t].setNotes(eventsException[s].getExcepBody());
								tempEventBean[t].setAllDayEvent(eventsException[s].getExcepAllDEvent());
								tempEventBean[t].setBusyStatus(eventsException[s].getExcepBusyS());
								tempEventBean[t].setReminder(eventsException[s].getExcepReminder());

								tempEventBean[t].setSensitivity(eventsException[s].getExcepSensitivity());
							}

						}
					}
				}
				if(!bDeleted)t++;
			}

			eventbean2=null;
			eventbean2 = new EventBean[t];
			for(int g=0;g<t;g++){
				eventbean2[g] = tempEventBean[g];
			}
			tempEventBean = null;
		}
		//readException ends
	}//expandRecurringEvent

	/**
	 * Reads every exception row for the account into eventsException; it stays null when there are
	 * none. Date columns are converted only when they are not null, empty or the text "null".
	 */
	private void readException(Context context,String email){
		CalendarDAO cld = new CalendarDAO(mContext);
		try
		{
			excep_details = null;
			eventsException = null;
			eventsArr = new ArrayList<EventBean>();

			mCursor = cld.selectEvents("DB_EAS_CALENDAR_EXCEPTION"+AccountUtils.ihashCode(email));
			if(mCursor.moveToFirst()){
				do
				{
					eventBean = new EventBean();

					eventBean.setUID(mCursor.getString(mCursor.getColumnIndexOrThrow("UID")));
					eventBean.setServerID(mCursor.getString(mCursor.getColumnIndexOrThrow("SERVERID")));
					eventBean.setExcepDeleted(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_DELETED")));
					// The original start of the changed or deleted occurrence, converted the same
					// way expandRecurringEvent converts occurrence starts so the two can be
					// matched.
					excep_details = mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_DEL_SD"));
					if(excep_details!=null && !excep_details.equals("") && !excep_details.equals("null"))
					{
						eventBean.setExcepDeleteSD(CalculateDays.instance(context).convertTimeL_G_L(
								CalculateDays.instance(context).convertYYYYMMDDHHMMSS_Millisecond(excep_details),false));
					}

					excep_details=null;
					eventBean.setExcepDTStamp(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_DTSTAMP")));

					excep_details = mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_STIME"));
					if(excep_details!=null && !excep_details.equals("") && !excep_details.equals("null"))
					{
						eventBean.setExcepStartTime(CalculateDays.instance(context).convertTimeL_G_L(
								CalculateDays.instance(context).convertYYYYMMDDHHMMSS_Millisecond(excep_details),false));
					}

					excep_details = null;
					eventBean.setExcepSubject(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_SUB")));
					eventBean.setExcepLocation(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_LOC")));
					excep_details = mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_ETIME"));
					if(excep_details!=null && !excep_details.equals("") && !excep_details.equals("null"))
					{
						eventBean.setExcepEndTime(CalculateDays.instance(context).convertTimeL_G_L(
								CalculateDays.instance(context).convertYYYYMMDDHHMMSS_Millisecond(excep_details),false));
					}

					eventBean.setExcepBody(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_BODY")));
					eventBean.setExcepAllDEvent(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_ALLDAY")));
					eventBean.setExcepBusyS(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_BUSY")));
					eventBean.setExcepReminder(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_REMINDER")));
					eventBean.setExcepSensitivity(mCursor.getString(mCursor.getColumnIndexOrThrow("EXCEP_SENSITIVITY")));


					eventsArr.add(eventBean);
				}
				while(mCursor.moveToNext());
			}
			mCursor.close();

			if(eventsArr.size()>0){
				eventsException = new EventBean[eventsArr.size()];
				eventsArr.toArray(eventsException);
			}
			eventsArr = null;
			eventBean = null;
		}catch(Exception e){e.printStackTrace();}
		finally{if(cld!=null)cld.close();}
	}
	
	/**
	 * Sets today's date, reads REMINDER_END for the account and converts it, and starts the
	 * rebuild only when today exactly equals that end date.
	 */
	public synchronized void checkForReminderRange(String email) {
		CalendarDAO cld = new CalendarDAO(mContext);
		try
		{
			String rem_end ="";
			StringUtil.setCurrentDate();
			mCursor = cld.selectEvents("DB_EAS_CALENDAR_REMINDER_RANGE"+AccountUtils.ihashCode(email));
			if(mCursor.moveToFirst()){
				rem_end = mCursor.getString(mCursor.getColumnIndexOrThrow("REMINDER_END"));
				rem_end = CalculateDays.instance(mContext).convertTimeGtoL(
						CalculateDays.instance(mContext).convertYYYYMMDDToMilliS(rem_end),false,rem_end);
			}
			mCursor.close();

			if(StringUtil.sCurrentDate.equals(rem_end)){
				updateRecurringReminders(email);
			}

		}catch(Exception e){e.printStackTrace();}
		finally{if(cld!=null){cld.close();}}
	}

	
	/**
	 * The thread locks the same monitor as the synchronized methods, so it runs in turn with them
	 * and can call them reentrantly. Deleting the range row first makes addUpdateRecurReminder
	 * call setReminderRange and start a new window from today.
	 */
	private void updateRecurringReminders(final String email) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				synchronized(EventReminder.this){
				CalendarDAO cld = new CalendarDAO(mContext);
				Cursor recurCursor = null;
				try
				{
					cld.delete("DB_EAS_CALENDAR_REMINDER_RANGE"+AccountUtils.ihashCode(email));
					mCursor = recurCursor = cld.selectRecursiveEvents("DB_EAS_CALENDAR_MAIN"+AccountUtils.ihashCode(email));
					if(mCursor.moveToFirst()){
						do{

							recurBean = new EventBean();
							recurBean.setTitle(mCursor.getString(mCursor.getColumnIndexOrThrow("TITLE")));
							recurBean.setServerID(mCursor.getString(mCursor.getColumnIndexOrThrow("SERVERID")));
							recurBean.setTimeZone(mCursor.getString(mCursor.getColumnIndexOrThrow("TIMEZONE")));
							recurBean.setStartDateTime(mCursor.getString(mCursor.getColumnIndexOrThrow("STARTTIME")));
							recurBean.setUID(mCursor.getString(mCursor.getColumnIndexOrThrow("USERID")));
							recurBean.setOrganizerName(mCursor.getString(mCursor.getColumnIndexOrThrow("ORGANIZER_NAME")));
							recurBean.setOrganizerEmail(mCursor.getString(mCursor.getColumnIndexOrThrow("ORGANIZER_EMAIL")));
							recurBean.setEndDateTime(mCursor.getString(mCursor.getColumnIndexOrThrow("ENDTIME")));
							recurBean.setRecurType(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_TYPE")));
							recurBean.setRecurInterval(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_INTERVAL")));
							recurBean.setRecurOccurence(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
							recurBean.setRecurDayOFWeek(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
							recurBean.setRecurDayInMonth(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
							recurBean.setRecurInstance(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_INSTANCE")));
							recurBean.setRecurMonth(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_MONTH")));
							recurBean.setRecurUntil(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_UNTIL")));
							recurBean.setAllDayEvent(Integer.toString(mCursor.getInt(mCursor.getColumnIndexOrThrow("ALL_DAY"))));
							recurBean.setReminder(mCursor.getString(mCursor.getColumnIndexOrThrow("REMINDER")));
							recurBean.setMeetingStatus(Integer.toString(mCursor.getInt(mCursor.getColumnIndexOrThrow("MEETING_STATUS"))));
							recurBean.setAttendees(mCursor.getString(mCursor.getColumnIndexOrThrow("ATTENDEES")));
							recurBean.setLocation(mCursor.getString(mCursor.getColumnIndexOrThrow("LOCATION")));
							recurBean.setTimeStamp(mCursor.getString(mCursor.getColumnIndexOrThrow("TIMESTAMP")));
							recurBean.setNotes(mCursor.getString(mCursor.getColumnIndexOrThrow("NOTES")));
							recurBean.setSensitivity(mCursor.getString(mCursor.getColumnIndexOrThrow("SENSITIVITY")));
							recurBean.setBusyStatus(mCursor.getString(mCursor.getColumnIndexOrThrow("BUSY_STATUS")));
							recurBean.setEventStatus(mCursor.getString(mCursor.getColumnIndexOrThrow("EVENT_STATUS")));
							recurBean.setEditableEvent(mCursor.getString(mCursor.getColumnIndexOrThrow("EDITABLE")));
							
							// The old reminder rows are removed before each event is re-added with
							// insert set to true.
							deleteReminder(recurBean.getServerID(),email);
							addUpdateRecurReminder(recurBean,true,email);
							// The nested calls reassign the shared mCursor field, so it is pointed
							// back at the outer cursor before moveToNext.
							mCursor = recurCursor;
							recurBean = null;
						}
						while(mCursor.moveToNext());
					}

				}catch(Exception e){e.printStackTrace();}
				finally{if(recurCursor!=null)recurCursor.close();if(cld!=null){cld.close();}}
				}
			}
		});
		
		t.start();
	}

	/**
	 * Discards its argument, so the log calls in this class produce no output.
	 */
	private void log(String string) {
	}
}
