/*
 * Keeps task data for each account in three tables whose names are a prefix plus
 * AccountUtils.ihashCode(accountID). MAIN holds synced tasks, TEMP holds offline changes with an
 * autoincrement CLIENTID and an OFF_TYPE, and REM holds reminders. Write methods fill parallel
 * KEY/VALUES arrays and call the inherited insert when add is true, or otherwise update the row
 * whose SERVERID matches. When StringUtil.bEnableEcryption is set, notes and subject are stored
 * through AESEncription. Some helpers take a table name directly instead of an account id, so
 * their callers must build the suffixed name themselves.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.tasks.TaskBean;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

public class TaskDAO extends DBManager {
	
	private static DBManager mDB;
	public TaskDAO(Context mContext) {
		super(mContext);
	}

	
	/**
	 * These arrays are shared by all TaskDAO instances. Each write method declares its own local
	 * arrays of the same names, so these fields are not written by those methods.
	 */
	static String[] KEY = null;
	static String[] VALUES = null;
	
	/**
	 * Each CREATE runs in its own try, so an exception from one table is ignored and the remaining
	 * tables are still attempted. MAIN and TEMP differ: TEMP adds CLIENTID and OFF_TYPE but has no
	 * TASK_TONE or TASK_VIB columns.
	 */
	public void createTaskDB(Context mContext,String accountID)
	{
		 String CREATETABLE = "create table ";

		 String DATABASE_TASK_MAIN_CREATE = CREATETABLE + "DB_EAS_TASK_MAIN"+   AccountUtils.ihashCode(accountID) + " ("
		 + "SERVERID TEXT, "
		 + "DATASIZE TEXT, "
		 + "NOTES TEXT, "
		 + "SUBJECT TEXT, "
		 + "PRIORITY INTEGER(1), "
		 + "UTC_START_DATE TEXT, "
		 + "START_DATE TEXT, "
		 + "UTC_DUE_DATE TEXT, "
		 + "DUE_DATE TEXT, "
		 + "COMPLETE INTEGER(1), "
		 + "DATE_COMPLETED TEXT, "
		 + "SENSITIVITY INTEGER(1), "
		 + "REMINDER_TIME TEXT, "
		 + "REMINDER_SET INTEGER(1), "
		 + "TASK_STATUS INTEGER(1), "
		 + "REGENERATE INTEGER(1), "
		 + "DEAD_OCCUR INTEGER(1), "
		 + "RECUR_TYPE TEXT, "
		 + "RECUR_INTERVAL TEXT, "
		 + "RECUR_OCCURRENCE TEXT, "
		 + "RECUR_DAY_OF_WEEK TEXT, "
		 + "RECUR_DAY_IN_MONTH TEXT, "
		 + "RECUR_INSTANCE TEXT, "
		 + "RECUR_MONTH TEXT, "
		 + "RECUR_UNTIL TEXT, "
		 + "TASK_TONE TEXT, "
		 + "TASK_VIB TEXT, "
		 + "RECUR_START TEXT" + ")";

		 String DATABASE_TASK_TEMP_CREATE = CREATETABLE + "DB_EAS_TASK_TEMP"+   AccountUtils.ihashCode(accountID) + " ("
		 + "CLIENTID INTEGER PRIMARY KEY autoincrement, "
		 + "SERVERID TEXT, "
		 + "DATASIZE TEXT, "
		 + "NOTES TEXT, "
		 + "SUBJECT TEXT, "
		 + "PRIORITY INTEGER(1), "
		 + "UTC_START_DATE TEXT, "
		 + "START_DATE TEXT, "
		 + "UTC_DUE_DATE TEXT, "
		 + "DUE_DATE TEXT, "
		 + "COMPLETE INTEGER(1), "
		 + "DATE_COMPLETED TEXT, "
		 + "SENSITIVITY INTEGER(1), "
		 + "REMINDER_TIME TEXT, "
		 + "REMINDER_SET INTEGER(1), "
		 + "TASK_STATUS INTEGER(1), "
		 + "OFF_TYPE TEXT, "
		 + "REGENERATE INTEGER(1), "
		 + "DEAD_OCCUR INTEGER(1), "
		 + "RECUR_TYPE TEXT, "
		 + "RECUR_INTERVAL TEXT, "
		 + "RECUR_OCCURRENCE TEXT, "
		 + "RECUR_DAY_OF_WEEK TEXT, "
		 + "RECUR_DAY_IN_MONTH TEXT, "
		 + "RECUR_INSTANCE TEXT, "
		 + "RECUR_MONTH TEXT, "
		 + "RECUR_UNTIL TEXT, "
		 + "RECUR_START TEXT" + ")";

		 // REM_MINS is declared NUMBER, which SQLite treats with numeric affinity. The reminder
		 // queries below pass this column name to the base helpers.
		 String DATABASE_TASK_REM_CREATE = CREATETABLE + "DB_EAS_TASK_REM"+   AccountUtils.ihashCode(accountID) + "("
		 + "SERVERID TEXT,"
		 + "SUBJECT TEXT,"
		 + "STARTDATE TEXT,"
		 + "DUEDATE TEXT,"
		 + "REM_MINS NUMBER,"
		 + "REM_STATUS TEXT,"
		 + "TASK_TONE TEXT,"
		 + "TASK_VIB TEXT" + ")";
		   
		try
		{
			create(DATABASE_TASK_MAIN_CREATE);
		}
		catch (Exception ex)
		{
			
		}
		
		try
		{
			create(DATABASE_TASK_TEMP_CREATE);
		}
		catch (Exception ex)
		{
			
		}
		
		try
		{
			create(DATABASE_TASK_REM_CREATE);
		}
		catch (Exception ex)
		{
			
		}
		
	}
	
	
	/**
	 * All three drops share one try, so if the MAIN drop throws, TEMP and REM are not dropped, and
	 * the exception is ignored.
	 */
	public void drop(Context mContext,String accountID) 
	{
		try
		{
			drop("DB_EAS_TASK_MAIN"+   AccountUtils.ihashCode(accountID));
			drop("DB_EAS_TASK_TEMP"+   AccountUtils.ihashCode(accountID));
			drop("DB_EAS_TASK_REM"+ AccountUtils.ihashCode(accountID));
		}
		catch (Exception ex)
		{
			
		}
	}
	

	/**
	 * The 28 KEY entries line up index by index with VALUES and cover every MAIN column. A new
	 * column needs both a KEY entry and a VALUES entry at the same index, plus a larger array
	 * size. Getters returning null leave null in VALUES.
	 */
	public void addUpdateTask(TaskBean taskBean, boolean add,String accountID)
	{
	 	String[] KEY = new String[28];
	 	String[] VALUES = new String[28];
	 	KEY[0]="SERVERID";     
	 	KEY[1]="DATASIZE";
	 	KEY[2]="NOTES"; 
	 	KEY[3]="SUBJECT";
	 	KEY[4]="PRIORITY";
	 	KEY[5]="UTC_START_DATE"; 
	 	KEY[6]="START_DATE"; 
	 	KEY[7]="UTC_DUE_DATE";
	 	KEY[8]="DUE_DATE"; 
	 	KEY[9]="COMPLETE"; 
	 	KEY[10]="DATE_COMPLETED";
	 	KEY[11]="SENSITIVITY"; 
	 	KEY[12]="REMINDER_TIME";
	 	KEY[13]="REMINDER_SET";
	 	KEY[14]="TASK_STATUS";
	 	KEY[15]="REGENERATE"; 
	 	KEY[16]="DEAD_OCCUR";
	 	KEY[17]="RECUR_TYPE";
	 	KEY[18]="RECUR_INTERVAL"; 
	 	KEY[19]="RECUR_OCCURRENCE";
	 	KEY[20]="RECUR_DAY_OF_WEEK";
	 	KEY[21]="RECUR_DAY_IN_MONTH"; 
	 	KEY[22]="RECUR_INSTANCE";
	 	KEY[23]="RECUR_MONTH"; 
	 	KEY[24]="RECUR_UNTIL"; 
	 	KEY[25]="TASK_TONE";
	 	KEY[26]="TASK_VIB";
	 	KEY[27]="RECUR_START"; 
	 	
		 VALUES[0]=taskBean.getServerId();
		 VALUES[1]=taskBean.getDataSize();
		 // The encryption flag is read on every call, so rows written before and after the flag
		 // changes can be stored in different forms.
		 if (StringUtil.bEnableEcryption)
		 {
			 VALUES[2]=StringUtil.AESEncription(taskBean.getNotes());
			 VALUES[3]=StringUtil.AESEncription(taskBean.getSubject());

		 }
		 else
		 {
			 VALUES[2]=taskBean.getNotes();
			 VALUES[3]=taskBean.getSubject();

		 }
		 // The string concatenation turns the getter's result into text; for example, a priority
		 // of 2 is stored as "2".
		 VALUES[4]=""+taskBean.getPriority();
		 VALUES[5]=taskBean.getUtcStartDate();
		 VALUES[6]=taskBean.getStartDate();
		 VALUES[7]=taskBean.getUtcDueDate();
		 VALUES[8]=taskBean.getDueDate();
		 VALUES[9]=""+taskBean.getComplete();
		 VALUES[10]=taskBean.getDateCompleted();
		 VALUES[11]=""+taskBean.getSensitivity();
		 VALUES[12]=taskBean.getReminderTime(); 
		 VALUES[13]=""+taskBean.getReminderSet(); 
		 VALUES[14]=""+taskBean.getTaskStatus();
		 VALUES[15]=""+taskBean.getRegenerate();
		 VALUES[16]=""+taskBean.getDeadOccur(); 
		 VALUES[17]=taskBean.getRecurType();
		 VALUES[18]=taskBean.getRecurInterval();
		 VALUES[19]=taskBean.getRecurOccurence();
		 VALUES[20]=taskBean.getRecurDayOFWeek();
		 VALUES[21]=taskBean.getRecurDayInMonth();
		 VALUES[22]=taskBean.getRecurInstance();
		 VALUES[23]=taskBean.getRecurMonth();
		 VALUES[24]=taskBean.getRecurUntil();
		 VALUES[25]=taskBean.getTaskTone();
		 VALUES[26]=taskBean.getTaskVibration();
		 VALUES[27]=taskBean.getRecurStart();
		 
		 // An update matches on the bean's own server id, so the bean must already carry the
		 // SERVERID of an existing MAIN row.
		 if (add)
			 insert("DB_EAS_TASK_MAIN"+AccountUtils.ihashCode(accountID),KEY,VALUES);
		 else
			 update("SERVERID", taskBean.getServerId(),"DB_EAS_TASK_MAIN"+AccountUtils.ihashCode(accountID), KEY, VALUES);
	}
	
	/**
	 * Writes to TEMP with 27 columns. CLIENTID is left out because the table assigns it. OFF_TYPE
	 * sits at index 15, so every later index is one higher than in addUpdateTask. TASK_TONE and
	 * TASK_VIB are not written.
	 */
	public void addUpdateOfflineTask(TaskBean taskBean, String type, boolean add, String accountID)
	{
	 	String[] KEY = new String[27];
	 	String[] VALUES = new String[27];
	 	KEY[0]="SERVERID";     
	 	KEY[1]="DATASIZE";
	 	KEY[2]="NOTES"; 
	 	KEY[3]="SUBJECT";
	 	KEY[4]="PRIORITY";
	 	KEY[5]="UTC_START_DATE"; 
	 	KEY[6]="START_DATE"; 
	 	KEY[7]="UTC_DUE_DATE";
	 	KEY[8]="DUE_DATE"; 
	 	KEY[9]="COMPLETE"; 
	 	KEY[10]="DATE_COMPLETED";
	 	KEY[11]="SENSITIVITY"; 
	 	KEY[12]="REMINDER_TIME";
	 	KEY[13]="REMINDER_SET";
	 	KEY[14]="TASK_STATUS";
	 	KEY[15]="OFF_TYPE";
	 	KEY[16]="REGENERATE"; 
	 	KEY[17]="DEAD_OCCUR";
	 	KEY[18]="RECUR_TYPE";
	 	KEY[19]="RECUR_INTERVAL"; 
	 	KEY[20]="RECUR_OCCURRENCE";
	 	KEY[21]="RECUR_DAY_OF_WEEK";
	 	KEY[22]="RECUR_DAY_IN_MONTH"; 
	 	KEY[23]="RECUR_INSTANCE";
	 	KEY[24]="RECUR_MONTH"; 
	 	KEY[25]="RECUR_UNTIL"; 
	 	KEY[26]="RECUR_START";

		 VALUES[0]=taskBean.getServerId();
		 VALUES[1]=taskBean.getDataSize();		 
		 if (StringUtil.bEnableEcryption)
		 {
			 VALUES[2]=StringUtil.AESEncription(taskBean.getNotes());
			 VALUES[3]=StringUtil.AESEncription(taskBean.getSubject());

		 }
		 else
		 {
			 VALUES[2]=taskBean.getNotes();
			 VALUES[3]=taskBean.getSubject();

		 }
		 VALUES[4]=""+taskBean.getPriority();
		 VALUES[5]=taskBean.getUtcStartDate();
		 VALUES[6]=taskBean.getStartDate();
		 VALUES[7]=taskBean.getUtcDueDate();
		 VALUES[8]=taskBean.getDueDate();
		 VALUES[9]=""+taskBean.getComplete();
		 VALUES[10]=taskBean.getDateCompleted();
		 VALUES[11]=""+taskBean.getSensitivity();
		 VALUES[12]=taskBean.getReminderTime(); 
		 VALUES[13]=""+taskBean.getReminderSet(); 
		 VALUES[14]=""+taskBean.getTaskStatus();
		 // The caller-supplied type fills OFF_TYPE; updateOfflineType can change it later for the
		 // same row.
		 VALUES[15]=type;
		 VALUES[16]=""+taskBean.getRegenerate();
		 VALUES[17]=""+taskBean.getDeadOccur(); 
		 VALUES[18]=taskBean.getRecurType();
		 VALUES[19]=taskBean.getRecurInterval();
		 VALUES[20]=taskBean.getRecurOccurence();
		 VALUES[21]=taskBean.getRecurDayOFWeek();
		 VALUES[22]=taskBean.getRecurDayInMonth();
		 VALUES[23]=taskBean.getRecurInstance();
		 VALUES[24]=taskBean.getRecurMonth();
		 VALUES[25]=taskBean.getRecurUntil();
		 VALUES[26]=taskBean.getRecurStart();
		 
		 if (add)
			 insert("DB_EAS_TASK_TEMP"+AccountUtils.ihashCode(accountID),KEY,VALUES);
		 else
			 update("SERVERID", taskBean.getServerId(),"DB_EAS_TASK_TEMP"+AccountUtils.ihashCode(accountID), KEY, VALUES);
	}
	
	/**
	 * Writes one REM row; tone and vibration are stored as given.
	 */
	public void addUpdateReminder(String serverID, String title,String sTime,String eTime,long remMins,boolean add, String tone, String vibration, String accountID)
	{
		String[] KEY = new String[8];
	 	String[] VALUES = new String[8];
	 	KEY[0]="SERVERID";     
	 	KEY[1]="SUBJECT";
	 	KEY[2]="STARTDATE";
	 	KEY[3]="DUEDATE";
	 	KEY[4]="REM_MINS";
	 	KEY[5]="REM_STATUS";
	 	KEY[6]="TASK_TONE";
	 	KEY[7]="TASK_VIB";
	 	VALUES[0]=serverID;
	 	VALUES[1]=title;
	 	VALUES[2]=sTime;
	 	VALUES[3]=eTime;
	 	// remMins is stored as text; for example, 15 becomes "15".
	 	VALUES[4]=""+remMins;
	 	// REM_STATUS is reset on every insert or update to the same value that selectNextReminder
	 	// passes for REM_STATUS.
	 	VALUES[5]="";
	 	VALUES[6]=tone;
	 	VALUES[7]=vibration;
	 	
		 if (add)
			 insert("DB_EAS_TASK_REM"+AccountUtils.ihashCode(accountID),KEY,VALUES);
		 else
			 update("SERVERID", serverID,"DB_EAS_TASK_REM"+AccountUtils.ihashCode(accountID), KEY, VALUES);
	}
	
	/**
	 * Removes every reminder row whose SERVERID equals serverID.
	 */
	public void deleteReminderMarCompleted(String serverID,String accountID)
	{
		delete("DB_EAS_TASK_REM"+AccountUtils.ihashCode(accountID),"SERVERID",serverID);
	}
	
	/**
	 * The row is found by SERVERID equal to clientId, so until this runs the reminder's SERVERID
	 * column holds the client id. Afterwards it holds serverID.
	 */
	public void updateReminder(String clientId,String serverID,String accountID)
	{
		String[] KEY = new String[1];
	 	String[] VALUES = new String[1];
	 	KEY[0]="SERVERID";     
	 	VALUES[0]=serverID;
		update("SERVERID", clientId,"DB_EAS_TASK_REM"+AccountUtils.ihashCode(accountID), KEY, VALUES);
	}
	
	/**
	 * Table must be the full name, including the account suffix.
	 */
	public Cursor selectTasks(String Table)
	{
		return selectAll(Table);	
	}
	
	/**
	 * This override and the three below keep the same argument list as the base method and forward
	 * to the base overload that takes an explicit table name, here the account's MAIN table.
	 */
	@Override
	public Cursor selectActiveTasks(String sortType,String accountID)
	{
		return super.selectActiveTasks("DB_EAS_TASK_MAIN"+ AccountUtils.ihashCode(accountID),sortType);
	}
	
	@Override
	public Cursor selectCompleteTasks(String sortType,String accountID)
	{
		return super.selectCompleteTasks("DB_EAS_TASK_MAIN"+ AccountUtils.ihashCode(accountID),sortType);
	}
	
	@Override
	public Cursor selectOverDueTasks(String value,String sortType,String accountID)
	{
		return super.selectOverDueTasks("DB_EAS_TASK_MAIN"+ AccountUtils.ihashCode(accountID),value,sortType);
	}
	
	@Override
	public Cursor selectTodayDueTasks(String start, String end,String sortType,String accountID)
	{
		return super.selectTodayDueTasks("DB_EAS_TASK_MAIN"+ AccountUtils.ihashCode(accountID),start,end,sortType);
	}
	public  void deleteTask(String serverId,String accountID) 
	{
		delete("DB_EAS_TASK_MAIN"+   AccountUtils.ihashCode(accountID), "SERVERID", serverId);
	}
	
	/**
	 * Table must be the full suffixed name; the query itself is done by getLatestClientId.
	 */
	public Cursor getLatestId(String Table) 
	{
		return  getLatestClientId(Table) ;
	}

	/**
	 * Acts on the account's TEMP table through the base updateEventServerID helper.
	 */
	public void updateOfflineTaskServerId(String serverId,String accountID)
	{
		updateEventServerID("DB_EAS_TASK_TEMP"+ AccountUtils.ihashCode(accountID), serverId);
	}
	
	/**
	 * A CLIENTID column routes the call to deleteEvent, and any other column routes it to delete.
	 * For example, ("…TEMP…", "CLIENTID", "7") goes to deleteEvent.
	 */
	public void delLocalTask(String table,String colName,String colValue)
	{
		if (colName.equals("CLIENTID"))
			deleteEvent(table, colName, colValue);
		else	
			delete(table, colName, colValue);
	}
	
	/**
	 * Acts on the account's MAIN table, passing the client id, server id and status to
	 * updateTaskClientID.
	 */
	public void updateClientWithServer(String clientId, String serverId,
			String status,String accountID) 
	{
		updateTaskClientID("DB_EAS_TASK_MAIN"+ AccountUtils.ihashCode(accountID), clientId, serverId, status);
	}

	/**
	 * Forwards to the inherited select with a caller-built table name; selectLocalEvents below
	 * makes the identical call.
	 */
	public Cursor selectLocalTasks(String table,String colName, String colValue) 
	{
		return select(table, colName, colValue);
	}

	public void updateOfflineType(String serverId, String type,
			String accountID) 
	{
		updateOfflineEventType("DB_EAS_TASK_TEMP"+ AccountUtils.ihashCode(accountID), serverId, type);
	}
	
	public Cursor selectLocalEvents(String table,String colName, String colValue) 
	{
		return select(table, colName, colValue);
	}


	/**
	 * Searches the account's REM table by colName/colValue and passes "REM_MINS" as the time
	 * column for selectFiredReminders.
	 */
	public Cursor getRequiredReminders(String colName, String colValue,String accountID) 
	{
		return selectFiredReminders("DB_EAS_TASK_REM"+ AccountUtils.ihashCode(accountID),colName,colValue,
				"REM_MINS");
	}


	/**
	 * Calls the base overload of the same name with the account's REM table name added in front.
	 */
	public void updateReminderStatus(String serverId, long reminderTime, String accountID) 
	{
		updateReminderStatus("DB_EAS_TASK_REM"+ AccountUtils.ihashCode(accountID),serverId, reminderTime);
	}


	/**
	 * Passes REM_STATUS with the same status value that addUpdateReminder writes, together with
	 * the REM_MINS column and reminderTime, to selectUpcomingReminder.
	 */
	public Cursor selectNextReminder(long reminderTime,String accountID) 
	{
		return selectUpcomingReminder("DB_EAS_TASK_REM"+ AccountUtils.ihashCode(accountID),"REM_STATUS","",
				"REM_MINS",reminderTime);
	}

	/**
	 * As with the other three-argument delete calls, value1 is a column name and value2 the value
	 * to match.
	 */
	public void deleteReminder(String value1, String value2,String accountID) 
	{
		delete("DB_EAS_TASK_REM"+ AccountUtils.ihashCode(accountID),value1,value2);
	}

	/**
	 * All four values are forwarded in order after the REM table name.
	 */
	public void deleteReminder(String value1, String value2, String value3,String value4,String accountID) 
	{
		delete("DB_EAS_TASK_REM"+ AccountUtils.ihashCode(accountID),value1,value2,value3,value4);
	}


	/**
	 * Changes only NOTES on the MAIN row whose SERVERID matches.
	 */
	public void updateTaskNotes(String serverId, String notes,String accountID) 
	{
		String[] KEY = new String[1];
	 	String[] VALUES = new String[1];
	 	KEY[0]="NOTES";     
	 	VALUES[0]=notes;
	 	
		update("SERVERID", serverId,"DB_EAS_TASK_MAIN"+AccountUtils.ihashCode(accountID),KEY,VALUES);
	}


	private static void log(String string) {
	}
}
