/*
 * Reads task rows from per-account tables through the DAOs and turns each row into a TaskBean.
 * Subject and notes go through StringUtil.AESDecription, and every stored UTC timestamp is
 * rewritten as local time by getLocalTime. readTasks picks a query by tab name, filters the
 * overdue and today tabs again on the converted due date, and may re-sort by subject; readTask
 * fetches one task by server ID. Both wrap their work in StringUtil.init() and StringUtil.kill()
 * and close their DAOs in finally. The static cal and sdf fields are reassigned by whichever
 * method runs, so each use sets them afresh before reading them.
 */
package com.galmeren.eas.tasks;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.database.TaskDAO;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.Arrays;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TasksUtil {
	/**
	 * Shared by readTasks and getLocalTime; each sets it with Calendar.getInstance() before use
	 * and readTasks nulls it afterwards, so no value carries over between calls.
	 */
	static Calendar cal;
	/**
	 * Written only by getLocalTime; readTasks declares local SimpleDateFormat variables that
	 * shadow this field.
	 */
	static SimpleDateFormat sdf;

	/**
	 * Returns the tasks for one tab of one account, or null when nothing matches or any step
	 * throws. An unknown type leaves the cursor null, and the exception that follows is caught, so
	 * null is returned. sortType is passed to every DAO query.
	 */
	public static TaskBean[] readTasks(Context curContext,String type,
			String sortType, String accountID){
		TaskDAO tsd = null;
		ArrayList<TaskBean> taskssArr;
		Cursor mTaskCursor;
		String curDate = null;
		TaskBean[] tasks = null;

		tsd = new TaskDAO(curContext);
		try{
			StringUtil.init();
			taskssArr = new ArrayList<TaskBean>();
			mTaskCursor = null;

			if(type.equals("tab_active")){						
				mTaskCursor = tsd.selectActiveTasks(sortType,accountID);
			}else if(type.equals("tab_overdue")){	
				// Asks for tasks due before tomorrow's date, one day past today, and then the row
				// loop keeps only those whose local due day is strictly before curDate. The exact
				// cut is made after getLocalTime has converted each due date.
				cal=Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                curDate = sdf.format(cal.getTime());
				cal.add(Calendar.DATE, 1);
				String dueDate = sdf.format(cal.getTime());
				mTaskCursor = tsd.selectOverDueTasks(dueDate,sortType,accountID);	
				cal = null;
			}else if(type.equals("tab_complete")){	
				mTaskCursor = tsd.selectCompleteTasks(sortType,accountID);
			}else if(type.equals("tab_all")){	
				// The tab_all query names the account's task table directly by appending
				// AccountUtils.ihashCode(accountID) to the fixed prefix; readTask builds the same
				// name.
				String TASKID="DB_EAS_TASK_MAIN"+ AccountUtils.ihashCode(accountID);

				mTaskCursor = tsd.selectSortedTasks(TASKID, sortType);
			}else if(type.equals("tab_today")){						
				cal=Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                curDate = sdf.format(cal.getTime());
				// The window runs from two days before today to two days after: -2 and then +4 on
				// the same Calendar lands on today+2. The row loop then keeps only tasks whose
				// local due day equals curDate.
				cal.add(Calendar.DATE, -2);
				String intervalStart = sdf.format(cal.getTime());
				cal.add(Calendar.DATE, 4);
				String intervalEnd = sdf.format(cal.getTime());
				mTaskCursor = tsd.selectTodayDueTasks(intervalStart,intervalEnd,sortType,accountID);	
				cal = null;
			}
			// An empty cursor skips the loop, leaving taskssArr empty and tasks null.
			if (mTaskCursor.moveToFirst()){
				// In either branch, a column absent from the cursor makes getColumnIndexOrThrow
				// throw, which aborts the whole read and returns null.
				if(StringUtil.bEnableEcryption){
					do{
						TaskBean eb = new TaskBean();
						eb.setServerId(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("SERVERID"))));
						eb.setDataSize(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("DATASIZE"))));	
						eb.setNotes(StringUtil.AESDecription(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("NOTES")))));
						eb.setSubject(StringUtil.AESDecription(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("SUBJECT")))));
						log("TaskBean@@ " + eb.getSubject());
						eb.setPriority(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow(String.valueOf("PRIORITY"))));
						eb.setUtcStartDate(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("UTC_START_DATE"))));
						// Start, due, completion and reminder times are read as UTC text and
						// converted by getLocalTime, which gives null for empty or malformed
						// values; a null due date never passes the tab filters below.
						eb.setStartDate(TasksUtil.getLocalTime(curContext,eb.getUtcStartDate()));
						eb.setUtcDueDate(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("UTC_DUE_DATE"))));	
						eb.setDueDate(TasksUtil.getLocalTime(curContext,eb.getUtcDueDate()));
						eb.setComplete(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow(String.valueOf("COMPLETE"))));
						eb.setDateCompleted(TasksUtil.getLocalTime(curContext,mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("DATE_COMPLETED")))));
						eb.setSensitivity(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow(String.valueOf("SENSITIVITY"))));
						eb.setReminderTime(TasksUtil.getLocalTime(curContext,mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("REMINDER_TIME")))));
						eb.setReminderSet(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow(String.valueOf("REMINDER_SET"))));
						eb.setTaskStatus(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow(String.valueOf("TASK_STATUS"))));
						eb.setRegenerate(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow(String.valueOf("REGENERATE"))));
						eb.setDeadOccur(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow(String.valueOf("DEAD_OCCUR"))));
						eb.setRecurType(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_TYPE"))));
						eb.setRecurInterval(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_INTERVAL"))));
						eb.setRecurOccurence(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_OCCURRENCE"))));
						eb.setRecurDayOFWeek(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_DAY_OF_WEEK"))));
						eb.setRecurDayInMonth(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_DAY_IN_MONTH"))));
						eb.setRecurInstance(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_INSTANCE"))));
						eb.setRecurMonth(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_MONTH"))));
						eb.setRecurUntil(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_UNTIL"))));
						eb.setRecurStart(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_START"))));
						eb.setTaskTone(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("TASK_TONE"))));
						eb.setTaskVibration(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("TASK_VIB"))));
				
						// substring(0,10) takes the yyyy-MM-dd part of getLocalTime's output.
						// String comparison with curDate follows calendar order because both are
						// zero-padded year-month-day. The null and empty checks must come first,
						// since substring on a shorter string throws.
						if(type.equals("tab_overdue")){
							if(eb.getDueDate()!=null && !eb.getDueDate().equals("") 
								&& (eb.getDueDate().substring(0,10).compareTo(curDate) < 0))
							taskssArr.add(eb);
						}else if(type.equals("tab_today")){
		
							if(eb.getDueDate()!=null && !eb.getDueDate().equals("")  
								&& (eb.getDueDate().substring(0,10).compareTo(curDate)== 0))
								taskssArr.add(eb);
						}else{					
							taskssArr.add(eb);
						}
					}while (mTaskCursor.moveToNext());
				}else{
					// Maps each row and applies the tab filter in the same way as the branch
					// above.
					do{
						TaskBean eb = new TaskBean();
						eb.setServerId(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("SERVERID"))));
						eb.setDataSize(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("DATASIZE"))));	
						eb.setNotes(StringUtil.AESDecription(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("NOTES")))));
						eb.setSubject(StringUtil.AESDecription(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("SUBJECT")))));
						log("TaskBean@@ " + eb.getSubject());
						eb.setPriority(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow(String.valueOf("PRIORITY"))));
						eb.setUtcStartDate(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("UTC_START_DATE"))));
						eb.setStartDate(TasksUtil.getLocalTime(curContext,eb.getUtcStartDate()));
						eb.setUtcDueDate(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("UTC_DUE_DATE"))));	
						eb.setDueDate(TasksUtil.getLocalTime(curContext,eb.getUtcDueDate()));
						eb.setComplete(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow(String.valueOf("COMPLETE"))));
						eb.setDateCompleted(TasksUtil.getLocalTime(curContext,mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("DATE_COMPLETED")))));
						eb.setSensitivity(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow(String.valueOf("SENSITIVITY"))));
						eb.setReminderTime(TasksUtil.getLocalTime(curContext,mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("REMINDER_TIME")))));
						eb.setReminderSet(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow(String.valueOf("REMINDER_SET"))));
						eb.setTaskStatus(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow(String.valueOf("TASK_STATUS"))));
						eb.setRegenerate(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow(String.valueOf("REGENERATE"))));
						eb.setDeadOccur(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow(String.valueOf("DEAD_OCCUR"))));
						eb.setRecurType(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_TYPE"))));
						eb.setRecurInterval(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_INTERVAL"))));
						eb.setRecurOccurence(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_OCCURRENCE"))));
						eb.setRecurDayOFWeek(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_DAY_OF_WEEK"))));
						eb.setRecurDayInMonth(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_DAY_IN_MONTH"))));
						eb.setRecurInstance(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_INSTANCE"))));
						eb.setRecurMonth(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_MONTH"))));
						eb.setRecurUntil(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_UNTIL"))));
						eb.setRecurStart(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("RECUR_START"))));
						eb.setTaskTone(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("TASK_TONE"))));
						eb.setTaskVibration(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow(String.valueOf("TASK_VIB"))));
				
						if(type.equals("tab_overdue")){
							if(eb.getDueDate()!=null && !eb.getDueDate().equals("") 
								&& (eb.getDueDate().substring(0,10).compareTo(curDate) < 0))
							taskssArr.add(eb);
						}else if(type.equals("tab_today")){
		
							if(eb.getDueDate()!=null && !eb.getDueDate().equals("")  
								&& (eb.getDueDate().substring(0,10).compareTo(curDate)== 0))
								taskssArr.add(eb);
						}else{					
							taskssArr.add(eb);
						}

					}while (mTaskCursor.moveToNext());
				}
			}

			// The cursor is closed here, before the array is built; the DAO itself is closed in
			// finally.
			mTaskCursor.close();	
			
			// Only a non-empty list becomes an array, so callers get null rather than a
			// zero-length array when no task survives the filters.
			if(taskssArr.size()>0){
				tasks= new TaskBean[taskssArr.size()];
				taskssArr.toArray(tasks);
			}

			log("sortType "+sortType);
			// Subject order is applied in memory with a shell sort and SubjectComparator after the
			// rows are read, on top of whatever order the query produced; the match ignores case.
			if(sortType.equalsIgnoreCase("subject")){
				SubjectComparator fc = new SubjectComparator();
				Arrays.shellSort(tasks, fc);		
			}					
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs on success and failure alike, so the DAO is closed and StringUtil.kill() pairs
			// with the init() above.
			if(tsd!=null) tsd.close();
			StringUtil.kill(); 
		}	
		
		return tasks;
	}
	

	/**
	 * Looks up one task by server ID in the account's task table through
	 * CalendarDAO.selectEventById. Returns the bean, or null when no row matches or reading fails.
	 * If several rows share the ID, each is mapped in turn and only the last is kept.
	 */
	public static TaskBean readTask(Context curContext,
			String serverID, String accountID){
		CalendarDAO cld = null;
		TaskDAO tsd = null;
		TaskBean eb = null; 

		cld = new CalendarDAO(curContext);
		tsd = new TaskDAO(curContext);
		try{
			StringUtil.init();

			Cursor mTaskCursor = cld.selectEventById(
					"DB_EAS_TASK_MAIN"+AccountUtils.ihashCode(accountID), "SERVERID", serverID);
			// Column names, decryption and time conversion follow the same mapping as readTasks,
			// with no tab filtering.
			if (mTaskCursor.moveToFirst()){
				do{
					eb = new TaskBean();
					eb.setServerId(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("SERVERID")));
					eb.setDataSize(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("DATASIZE")));	
					eb.setNotes(StringUtil.AESDecription(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("NOTES"))));
					eb.setSubject(StringUtil.AESDecription(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("SUBJECT"))));
					eb.setPriority(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow("PRIORITY")));
					eb.setUtcStartDate(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("UTC_START_DATE")));
					eb.setStartDate(TasksUtil.getLocalTime(curContext,eb.getUtcStartDate()));
					eb.setUtcDueDate(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("UTC_DUE_DATE")));	
					eb.setDueDate(TasksUtil.getLocalTime(curContext,eb.getUtcDueDate()));
					eb.setComplete(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow("COMPLETE")));
					eb.setDateCompleted(TasksUtil.getLocalTime(curContext,mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("DATE_COMPLETED"))));
					eb.setSensitivity(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow("SENSITIVITY")));
					eb.setReminderTime(TasksUtil.getLocalTime(curContext,mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("REMINDER_TIME"))));
					eb.setReminderSet(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow("REMINDER_SET")));
					eb.setTaskStatus(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow("TASK_STATUS")));
					eb.setRegenerate(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow("REGENERATE")));
					eb.setDeadOccur(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow("DEAD_OCCUR")));
					eb.setRecurType(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_TYPE")));
					eb.setRecurInterval(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_INTERVAL")));
					eb.setRecurOccurence(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
					eb.setRecurDayOFWeek(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
					eb.setRecurDayInMonth(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
					eb.setRecurInstance(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_INSTANCE")));
					eb.setRecurMonth(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_MONTH")));
					eb.setRecurUntil(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_UNTIL")));
					eb.setRecurStart(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_START")));
					eb.setTaskTone(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("TASK_TONE")));
					eb.setTaskVibration(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("TASK_VIB")));
				}while (mTaskCursor.moveToNext());
			}
			mTaskCursor.close();

		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Both DAOs are closed here, and StringUtil.kill() pairs with the init() above,
			// whether or not the read succeeded.
			if(cld!=null) cld.close();
			if(tsd!=null) tsd.close();
			StringUtil.kill(); 
		}
		return eb;

	}	

	// Converts a stored UTC timestamp to local time; returns null for empty or unparsable input.
	private static String getLocalTime(Context cont, String huge) {

		String date  = null;

		try{
			if(huge!=null && !huge.equals("")){
				cal=Calendar.getInstance();
				// Reads fixed offsets of a yyyy-MM-ddTHH:mm string: year 0-4, month 5-7, day 8-10,
				// hour 11-13, minute 14-16; any text after the minutes is ignored. The month is
				// reduced by one because Calendar months start at 0.
				cal.set(Calendar.YEAR,Integer.parseInt(huge.substring(0,4)));													
				cal.set(Calendar.MONTH,(Integer.parseInt(huge.substring(5,7))-1));													
				cal.set(Calendar.DATE,Integer.parseInt(huge.substring(8,10)));	
				cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(huge.substring(11,13)));			
				cal.set(Calendar.MINUTE,Integer.parseInt(huge.substring(14,16)));
				// Seconds are zeroed, but milliseconds keep the value taken from the current clock
				// by getInstance().
				cal.set(Calendar.SECOND, 0);
				// With false, convertTimeL_G_L returns a compact string that is read back below at
				// offsets 0-4, 4-6, 6-8, 9-11 and 11-13, so position 8 holds a separator between
				// the date and the time.
				String date2 = CalculateDays.instance(cont).convertTimeL_G_L(cal.getTimeInMillis(),false);			
				cal = null;

				cal=Calendar.getInstance();
				cal.set(Calendar.YEAR,Integer.parseInt(date2.substring(0,4)));	
				cal.set(Calendar.MONTH,(Integer.parseInt(date2.substring(4,6))-1));														
				cal.set(Calendar.DATE,Integer.parseInt(date2.substring(6,8)));		
				cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(date2.substring(9,11)));					
				cal.set(Calendar.MINUTE,Integer.parseInt(date2.substring(11,13)));
				cal.set(Calendar.SECOND, 0);
				// The output always ends in the literal text .000Z with seconds 00, whatever zone
				// the converted time is in; readTasks relies on its first ten characters being
				// yyyy-MM-dd.
				sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
				date = sdf.format(cal.getTime());							
			}					

		}catch (Exception e) {

		}
		return date;
	}

	/**
	 * Its body is empty, so the subject and sort-type messages passed from readTasks produce no
	 * output.
	 */
	private static void log(String strlog) {
	}
}
