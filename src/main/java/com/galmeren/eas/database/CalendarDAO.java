/*
 * Stores calendar events, offline edits, reminders, recurrence exceptions and reminder ranges in
 * per-account tables. Each table name is a fixed prefix plus AccountUtils.ihashCode(accountID), so
 * every per-account method rebuilds that name from its accountID argument. createCalendarDB
 * creates the five tables and drop removes them. Write methods fill parallel column-name and value
 * arrays and hand them to the inherited insert, or to update keyed on SERVERID. Query methods
 * forward to DBManager and return its Cursor, and several take a full table name from the caller
 * instead of an accountID.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

public class CalendarDAO extends DBManager {
	private static DBManager mDB;
	/**
	 * Static, so it is shared by every instance. selectReminder overwrites it with its colValue
	 * minus 10000 on each call, and any instance then sees the last call's value.
	 */
	static long remValue;
	/**
	 * KEY[i] names the column that receives VALUES[i]. The two arrays must keep the same length
	 * and order. Both are static and shared; each write method declares its own local arrays of
	 * the same names, so these fields are not written by those methods.
	 */
	static String[] KEY=null;	
	static String[] VALUES=null;	


	/**
	 * Only hands the context to DBManager. The account's tables exist only after createCalendarDB
	 * has run for that accountID.
	 */
	public CalendarDAO(Context mContext) {
		super(mContext);
	}

	//*****************************Table create Calendar*******/
    public void createCalendarDB(Context mContext,String accountID)
    {
    	
    		String CREATETABLE = "create table ";
    		String OPENPARA="(";
    		
    		 // The main table has no primary key or unique constraint, so the schema does not stop
    		 // two rows from sharing a SERVERID. Its 29 columns are the ones addCalendarEvent and
    		 // updateCalendarEvent write, in the same order.
    		 String DATABASE_CALENDAR_MAIN_CREATE =CREATETABLE+"DB_EAS_CALENDAR_MAIN"+AccountUtils.ihashCode(accountID)+OPENPARA+
    		    		"TITLE TEXT,"+"SERVERID TEXT,"+"TIMEZONE TEXT,"+"STARTTIME TEXT,"+"USERID TEXT," +
    		    		 "ORGANIZER_NAME TEXT,"+"ORGANIZER_EMAIL TEXT,"+"ENDTIME TEXT,"+"RECUR_TYPE TEXT,"+"RECUR_INTERVAL TEXT,"+
    		    		 "RECUR_OCCURRENCE TEXT,"+"RECUR_DAY_OF_WEEK TEXT,"+"RECUR_DAY_IN_MONTH TEXT,"+"RECUR_INSTANCE TEXT,"+
    		    		 "RECUR_MONTH TEXT,"+"RECUR_UNTIL TEXT,"+"ALL_DAY INTEGER(1),"+
    		    		 "REMINDER TEXT,"+"MEETING_STATUS INTEGER(1),"+"LOCATION TEXT,"+"TIMESTAMP TEXT,"+"NOTES TEXT,"+
    		    		 "SENSITIVITY TEXT,"+"BUSY_STATUS TEXT,"+"ATTENDEES TEXT,"+"EVENT_STATUS TEXT,"+"EDITABLE TEXT,"+
    		    		 "EVENT_TONE TEXT,EVENT_VIB TEXT"+")";
    		    		 
    		    		 
    		    	// Unlike the main table, each row gets an autoincrement CLIENTID, and OFF_TYPE
    		    	// and MAIL_STATUS take the place of EVENT_TONE and EVENT_VIB.
    		    	// addUpdateOfflineEvent fills OFF_TYPE, updateMeetingMailStatus sets
    		    	// MAIL_STATUS, and CLIENTID is left for the database to assign.
    		    	String  DATABASE_CALENDAR_TEMP_CREATE = CREATETABLE+"DB_EAS_CALENDAR_TEMP"+AccountUtils.ihashCode(accountID)+OPENPARA+
    		    		 "CLIENTID INTEGER PRIMARY KEY autoincrement,"+"TITLE TEXT,"+
    		    		 "SERVERID TEXT,"+"TIMEZONE TEXT,"+"STARTTIME TEXT,"+"USERID TEXT," +
    		    		 "ORGANIZER_NAME TEXT,"+"ORGANIZER_EMAIL TEXT,"+"ENDTIME TEXT,"+"RECUR_TYPE TEXT,"+"RECUR_INTERVAL TEXT,"+
    		    		 "RECUR_OCCURRENCE TEXT,"+"RECUR_DAY_OF_WEEK TEXT,"+"RECUR_DAY_IN_MONTH TEXT,"+"RECUR_INSTANCE TEXT,"+
    		    		 "RECUR_MONTH TEXT,"+"RECUR_UNTIL TEXT,"+"ALL_DAY INTEGER(1),"+
    		    		 "REMINDER TEXT,"+"MEETING_STATUS INTEGER(1),"+"LOCATION TEXT,"+"TIMESTAMP TEXT,"+"NOTES TEXT,"+
    		    		 "SENSITIVITY TEXT,"+"BUSY_STATUS TEXT,"+"ATTENDEES TEXT,"+"EVENT_STATUS TEXT,"+"EDITABLE TEXT,"+
    		    		 "OFF_TYPE TEXT,MAIL_STATUS INTEGER(1)"+")";
    		    	 
    		    	// REM_MINS is declared NUMBER, but the write methods supply it as decimal text
    		    	// such as "15". They also set REM_STATUS to an empty string on every add or
    		    	// update.
    		    	String DATABASE_REMINDER_CREATE =CREATETABLE+"DB_EAS_REMINDER"+AccountUtils.ihashCode(accountID)+"("+"SERVERID TEXT," +
    		    			"TITLE TEXT,"+"LOCATION TEXT,"+"STARTTIME TEXT,"+"ENDTIME TEXT,"+"REM_MINS NUMBER,"+"REM_STATUS TEXT,"+"EVENT_TONE TEXT,"+"EVENT_VIB TEXT"+")";
    		    	 
    		    	String DATABASE_CALENDAR_EXCEPTION_CREATE = CREATETABLE+"DB_EAS_CALENDAR_EXCEPTION"+AccountUtils.ihashCode(accountID)+"(UID TEXT, SERVERID TEXT, EXCEP_DELETED TEXT, EXCEP_DEL_SD TEXT, EXCEP_DTSTAMP TEXT," +
    		    			" EXCEP_STIME TEXT, EXCEP_SUB TEXT, EXCEP_LOC TEXT, EXCEP_ETIME TEXT, EXCEP_BODY TEXT," +
    		    			" EXCEP_ALLDAY TEXT, EXCEP_BUSY TEXT, EXCEP_REMINDER TEXT, EXCEP_SENSITIVITY TEXT)";
    		    	 
    		    	// Holds only start/end pairs written by addRecurReminderRange. There is no key
    		    	// column, so repeated calls with the same pair add repeated rows.
    		    	String DATABASE_CALENDAR_REMINDER_RANGE = CREATETABLE+"DB_EAS_CALENDAR_REMINDER_RANGE"+AccountUtils.ihashCode(accountID)+"(REMINDER_START TEXT, REMINDER_END TEXT)";
    		     
    		    	 // Each statement has its own try, so an exception on one table, for example
    		    	 // one that already exists, is swallowed and the remaining tables are still
    		    	 // attempted.
    		    	 try {create(DATABASE_CALENDAR_MAIN_CREATE);} catch(Exception e){}
    		    	 try {create(DATABASE_CALENDAR_TEMP_CREATE);} catch(Exception e){}
    		    	 try {create(DATABASE_REMINDER_CREATE);} catch(Exception e){}
    		    	 try {create(DATABASE_CALENDAR_EXCEPTION_CREATE);} catch(Exception e){}
    		    	 try {create(DATABASE_CALENDAR_REMINDER_RANGE);} catch(Exception e){}
    		     
    }
    public void drop(Context mContext,String accountID)
    {
    // A single try surrounds all five drops, so if one throws, the drops after it are skipped and
    // the exception is discarded.
    try{
    	drop("DB_EAS_CALENDAR_MAIN"+AccountUtils.ihashCode(accountID));
    	drop("DB_EAS_CALENDAR_TEMP"+AccountUtils.ihashCode(accountID));
    	drop("DB_EAS_REMINDER"+AccountUtils.ihashCode(accountID));
    	drop("DB_EAS_CALENDAR_EXCEPTION"+AccountUtils.ihashCode(accountID));
    	drop("DB_EAS_CALENDAR_REMINDER_RANGE"+AccountUtils.ihashCode(accountID));

    } catch(Exception e) {}
    }

    /**
     * @param eventBean
     * set the columns with its respective values
     * 
     */
    public void addCalendarEvent(EventBean eventBean,String accountID)
	{
		// Index i pairs KEY[i] with VALUES[i] for all 29 entries. Adding a column means growing
		// both arrays and DATABASE_CALENDAR_MAIN_CREATE together.
		String[] KEY = new String[29];
		String[] VALUES = new String[29];
		
		KEY[0]="TITLE";KEY[1]="SERVERID"; KEY[2]="TIMEZONE";KEY[3]="STARTTIME";
		KEY[4]="USERID";KEY[5]="ORGANIZER_NAME";KEY[6]="ORGANIZER_EMAIL";KEY[7]="ENDTIME";
		KEY[8]="RECUR_TYPE";KEY[9]="RECUR_INTERVAL";KEY[10]="RECUR_OCCURRENCE";	
		KEY[11]="RECUR_DAY_OF_WEEK";KEY[12]="RECUR_DAY_IN_MONTH";KEY[13]="RECUR_INSTANCE"; 
		KEY[14]="RECUR_MONTH";KEY[15]="RECUR_UNTIL";
		KEY[16]="ALL_DAY";KEY[17]="REMINDER";KEY[18]="MEETING_STATUS";
		KEY[19]="LOCATION";KEY[20]="TIMESTAMP";KEY[21]="NOTES";KEY[22]="SENSITIVITY";
		KEY[23]="BUSY_STATUS";
		KEY[24]="ATTENDEES";KEY[25]="EVENT_STATUS";KEY[26]="EDITABLE";
		KEY[27]="EVENT_TONE";
		KEY[28]="EVENT_VIB"; 

		VALUES[0]=eventBean.getTitle();VALUES[1]=eventBean.getServerID(); VALUES[2]=eventBean.getTimeZone();
		// The USERID column is filled from the bean's getUID().
		VALUES[3]=eventBean.getStartDateTime();VALUES[4]=eventBean.getUID();
		
		// Only organizer name, organizer email, location, notes and attendees depend on this flag.
		// Its value at write time decides whether the stored text is the AESEncription output or
		// the plain getter value, so rows written under different settings can sit in one table.
		if(StringUtil.bEnableEcryption)
		{
		VALUES[5]=StringUtil.AESEncription(eventBean.getOrganizerName());
		VALUES[6]=StringUtil.AESEncription(eventBean.getOrganizerEmail());
		VALUES[19]=StringUtil.AESEncription(eventBean.getLocation());
		VALUES[21]=StringUtil.AESEncription(eventBean.getNotes());
		VALUES[24]=StringUtil.AESEncription(eventBean.getAttendees());
		}
		else
		{
		VALUES[5]=eventBean.getOrganizerName();
		VALUES[6]=eventBean.getOrganizerEmail();
		VALUES[19]=eventBean.getLocation();
		VALUES[21]=eventBean.getNotes();
		VALUES[24]=eventBean.getAttendees();

		}
		VALUES[7]=eventBean.getEndDateTime();VALUES[8]=eventBean.getRecurType();
		VALUES[9]=eventBean.getRecurInterval();VALUES[10]=eventBean.getRecurOccurence();
		VALUES[11]=eventBean.getRecurDayOFWeek();VALUES[12]=eventBean.getRecurDayInMonth();
		VALUES[13]=eventBean.getRecurInstance();VALUES[14]=eventBean.getRecurMonth();VALUES[15]=eventBean.getRecurUntil();
		VALUES[16]=eventBean.getAllDayEvent();VALUES[17]=eventBean.getReminder();VALUES[18]=eventBean.getMeetingStatus();
		VALUES[20]=eventBean.getTimeStamp();VALUES[22]=eventBean.getSensitivity();VALUES[23]=eventBean.getBusyStatus();
		VALUES[25]=eventBean.getEventStatus();VALUES[26]=eventBean.getEditableEvent();
		VALUES[27]=eventBean.getEventTone();
		VALUES[28]=eventBean.getEventVibration();
		// Inserts a new row on every call and never looks for an existing one, so calling this
		// twice for one event stores two rows with the same SERVERID.
		insert("DB_EAS_CALENDAR_MAIN"+AccountUtils.ihashCode(accountID),KEY,VALUES);
	}
      
    /**
     * @param eventBean
     * set the columns with its respective values for updating the event
     */   
    public void updateCalendarEvent(EventBean eventBean,String accountID)
	{

		// Uses the same 29 columns and the same encryption rule as addCalendarEvent. Every column
		// in the list is rewritten, not only the ones that changed.
		String[] KEY = new String[29];
		String[] VALUES = new String[29];
		
		KEY[0]="TITLE";KEY[1]="SERVERID"; KEY[2]="TIMEZONE";KEY[3]="STARTTIME";
		KEY[4]="USERID";KEY[5]="ORGANIZER_NAME";KEY[6]="ORGANIZER_EMAIL";KEY[7]="ENDTIME";KEY[8]="RECUR_TYPE";
		KEY[9]="RECUR_INTERVAL";KEY[10]="RECUR_OCCURRENCE";KEY[11]="RECUR_DAY_OF_WEEK";
		KEY[12]="RECUR_DAY_IN_MONTH";KEY[13]="RECUR_INSTANCE";KEY[14]="RECUR_MONTH";KEY[15]="RECUR_UNTIL";
		KEY[16]="ALL_DAY";KEY[17]="REMINDER";KEY[18]="MEETING_STATUS";
		KEY[19]="LOCATION";KEY[20]="TIMESTAMP";KEY[21]="NOTES";KEY[22]="SENSITIVITY";
		KEY[23]="BUSY_STATUS";
		KEY[24]="ATTENDEES";KEY[25]="EVENT_STATUS";KEY[26]="EDITABLE";
		KEY[27]="EVENT_TONE";
		KEY[28]="EVENT_VIB"; 

		VALUES[0]=eventBean.getTitle();VALUES[1]=eventBean.getServerID(); VALUES[2]=eventBean.getTimeZone();
		VALUES[3]=eventBean.getStartDateTime();VALUES[4]=eventBean.getUID();
		
		if(StringUtil.bEnableEcryption)
		{
		VALUES[5]=StringUtil.AESEncription(eventBean.getOrganizerName());
		VALUES[6]=StringUtil.AESEncription(eventBean.getOrganizerEmail());
		VALUES[19]=StringUtil.AESEncription(eventBean.getLocation());
		VALUES[21]=StringUtil.AESEncription(eventBean.getNotes());
		VALUES[24]=StringUtil.AESEncription(eventBean.getAttendees());
		}
		else
		{
		VALUES[5]=eventBean.getOrganizerName();
		VALUES[6]=eventBean.getOrganizerEmail();
		VALUES[19]=eventBean.getLocation();
		VALUES[21]=eventBean.getNotes();
		VALUES[24]=eventBean.getAttendees();

		}
		VALUES[7]=eventBean.getEndDateTime();VALUES[8]=eventBean.getRecurType();
		VALUES[9]=eventBean.getRecurInterval();VALUES[10]=eventBean.getRecurOccurence();
		VALUES[11]=eventBean.getRecurDayOFWeek();VALUES[12]=eventBean.getRecurDayInMonth();
		VALUES[13]=eventBean.getRecurInstance();VALUES[14]=eventBean.getRecurMonth();VALUES[15]=eventBean.getRecurUntil();
		VALUES[16]=eventBean.getAllDayEvent();VALUES[17]=eventBean.getReminder();VALUES[18]=eventBean.getMeetingStatus();
		VALUES[20]=eventBean.getTimeStamp();VALUES[22]=eventBean.getSensitivity();VALUES[23]=eventBean.getBusyStatus();
		VALUES[25]=eventBean.getEventStatus();VALUES[26]=eventBean.getEditableEvent();
		VALUES[27]=eventBean.getEventTone();
		VALUES[28]=eventBean.getEventVibration();
		// The match column and value come first. SERVERID is also in the column list and is set to
		// the value it is matched on, so it stays as it was.
		update("SERVERID",eventBean.getServerID(),"DB_EAS_CALENDAR_MAIN"+AccountUtils.ihashCode(accountID),KEY,VALUES);
       }
		
    
    
    /**
	 * @param serverId
	 * delete the event matching the server id
	 */	
    	public void deleteCalendarEvent(String serverId,String accountID)
    	{
    		// Touches only this account's main table. Rows in the exception and reminder tables
    		// for the same id stay until deleteException or deleteReminder is called.
    		delete("DB_EAS_CALENDAR_MAIN"+AccountUtils.ihashCode(accountID),"SERVERID",serverId);
    	}
    
    	/**
    	 * @param colName
    	 * @param colValue
    	 * delete particular event
    	 */
    	public void delLocalEvent(String table,String colName,String colValue)
		{
    		// colName must not be null, because equals is called on it. A CLIENTID match goes to
    		// deleteEvent and any other column to the generic delete. The table name is used as
    		// given, so callers pass the full per-account name.
    		if(colName.equals("CLIENTID"))
    			deleteEvent(table,colName,colValue);
    		
    		else			
    			delete(table,colName,colValue);
		}
    	
    	/**
    	 * @param clientId
    	 * @param serverId
    	 * get the client id and server id and execute the query
    	 */
    	public void updateClientWithServer(String clientId,String serverId,String status,String accountID)
    	{
    		// Forwards client id, server id and status to updateClientID against this account's
    		// main table. How the three values are applied is decided there.
    		updateClientID("DB_EAS_CALENDAR_MAIN"+AccountUtils.ihashCode(accountID),clientId,serverId,status);
    	}
    	
    	
    	/**
    	 * @return cursor
    	 * select all the event in the DB
    	 */
    	public Cursor selectEvents(String Table)
    	{
    		// Table must be a complete table name, including the account suffix, because no
    		// accountID is applied here.
    		return selectAll(Table);
    	}
    	
    	public Cursor selectEventsByDate(String Table,String colName,String value1,String value2)
    	{
    		// Passes both bounds to selectByRange in the order given, on the caller's column.
    		return selectByRange(Table,colName,value1,value2);
    	}
    	
    	public Cursor selectRecursiveEvents(String Table)
    	{
    		return selectRecurEvents(Table);
    	}
    	
    	
    	public Cursor getLatestId(String Table)
    	{
    		return getLatestClientId(Table);
    	}
    	
    
        public Cursor selectLocalEvents(String table,String colName,String colValue)
        {
        	// Forwards to the inherited three-argument select. selectEventById below does the
        	// same, so the two behave alike.
        	return select(table,colName,colValue);
        }
        
        @Override
        public Cursor select(String table,String colName1,String colValue1,String colName2,String colValue2)
        {
        	// Delegates unchanged to DBManager with both column/value pairs.
        	return super.select(table,colName1, colValue1, colName2, colValue2);
        }
        
        
        public void addUpdateOfflineEvent(EventBean eBean,String type,boolean add,String accountID)
		{

		// fill the column names and their values
			String[] KEY = new String[28];
			// Holds 28 entries: the main table's first 27 columns plus OFF_TYPE at index 27.
			// EVENT_TONE, EVENT_VIB and MAIL_STATUS are not written, and CLIENTID is left to the
			// autoincrement.
			String[] VALUES = new String[28];
			
			KEY[0]="TITLE";KEY[1]="SERVERID"; KEY[2]="TIMEZONE";KEY[3]="STARTTIME";
			KEY[4]="USERID";KEY[5]="ORGANIZER_NAME";KEY[6]="ORGANIZER_EMAIL";KEY[7]="ENDTIME";KEY[8]="RECUR_TYPE";
			KEY[9]="RECUR_INTERVAL";KEY[10]="RECUR_OCCURRENCE";KEY[11]="RECUR_DAY_OF_WEEK";
			KEY[12]="RECUR_DAY_IN_MONTH";KEY[13]="RECUR_INSTANCE";KEY[14]="RECUR_MONTH";KEY[15]="RECUR_UNTIL";
			KEY[16]="ALL_DAY";KEY[17]="REMINDER";KEY[18]="MEETING_STATUS";
			KEY[19]="LOCATION";KEY[20]="TIMESTAMP";KEY[21]="NOTES";KEY[22]="SENSITIVITY";
			KEY[23]="BUSY_STATUS";	KEY[24]="ATTENDEES";KEY[25]="EVENT_STATUS";KEY[26]="EDITABLE";
			KEY[27]="OFF_TYPE";
			
			VALUES[0]=eBean.getTitle();VALUES[1]=eBean.getServerID(); VALUES[2]=eBean.getTimeZone();
			VALUES[3]=eBean.getStartDateTime();VALUES[4]=eBean.getUID();
			
			// Encrypts the same five fields as addCalendarEvent, under the same flag.
			if(StringUtil.bEnableEcryption)
			{
			VALUES[24]=StringUtil.AESEncription(eBean.getAttendees());
			VALUES[5]=StringUtil.AESEncription(eBean.getOrganizerName());
			VALUES[6]=StringUtil.AESEncription(eBean.getOrganizerEmail());
			VALUES[19]=StringUtil.AESEncription(eBean.getLocation());
			VALUES[21]=StringUtil.AESEncription(eBean.getNotes());
			}
			else
			{
			VALUES[24]=eBean.getAttendees();
			VALUES[5]=eBean.getOrganizerName();
			VALUES[6]=eBean.getOrganizerEmail();
			VALUES[19]=eBean.getLocation();
			VALUES[21]=eBean.getNotes();
			}
			
			VALUES[7]=eBean.getEndDateTime();VALUES[8]=eBean.getRecurType();
			VALUES[9]=eBean.getRecurInterval();VALUES[10]=eBean.getRecurOccurence();
			VALUES[11]=eBean.getRecurDayOFWeek();VALUES[12]=eBean.getRecurDayInMonth();
			VALUES[13]=eBean.getRecurInstance();VALUES[14]=eBean.getRecurMonth();VALUES[15]=eBean.getRecurUntil();
			VALUES[16]=eBean.getAllDayEvent();VALUES[17]=eBean.getReminder();VALUES[18]=eBean.getMeetingStatus();
			VALUES[20]=eBean.getTimeStamp();VALUES[22]=eBean.getSensitivity();VALUES[23]=eBean.getBusyStatus();
			VALUES[25]=eBean.getEventStatus();VALUES[26]=eBean.getEditableEvent();
			// OFF_TYPE stores the caller's type text as given. updateOfflineType can change it
			// later.
			VALUES[27]=type;
			// With add true, a new temp row is inserted and CLIENTID is assigned by the table.
			// With add false, the temp rows whose SERVERID equals the bean's server id are updated
			// across all 28 columns.
			if(add)
				insert("DB_EAS_CALENDAR_TEMP"+AccountUtils.ihashCode(accountID),KEY,VALUES);
			else
				update("SERVERID",eBean.getServerID(),"DB_EAS_CALENDAR_TEMP"+AccountUtils.ihashCode(accountID),KEY,VALUES);

		}
        
        public Cursor selectEventById(String table,String colName,String colValue)
        {
        	return select(table,colName,colValue);
        }

        public void updateOfflineEventServerId(String serverId,String accountID)
        {
        	// Hands only a server id to updateEventServerID for the temp table. Which rows change
        	// is decided there.
        	updateEventServerID("DB_EAS_CALENDAR_TEMP"+AccountUtils.ihashCode(accountID),serverId);
        }
        
        public void updateOfflineType(String serverId,String type,String accountID)
        {
        	// Passes serverId and type to updateOfflineEventType for the temp table. These are the
        	// same type values that addUpdateOfflineEvent writes into OFF_TYPE.
        	updateOfflineEventType("DB_EAS_CALENDAR_TEMP"+AccountUtils.ihashCode(accountID),serverId,type);
        }
        
        public void addUpdateReminder(String serverID,String title,String location,String sTime,String eTime,long remMins,boolean add,String tone,String vibration,String accountID)
		{
			// Nine columns in the order of DATABASE_REMINDER_CREATE.
			String[] KEY = new String[9];
			String[] VALUES = new String[9];
			
			KEY[0]="SERVERID"; KEY[1]="TITLE";KEY[2]="LOCATION";	
			KEY[3]="STARTTIME";KEY[4]="ENDTIME";KEY[5]="REM_MINS";KEY[6]="REM_STATUS";
			KEY[7]="EVENT_TONE";
			KEY[8]="EVENT_VIB";

			VALUES[0]=serverID;VALUES[1]=title;VALUES[2]=location;
			// REM_MINS is the long turned into text, so remMins 15 is stored as "15". REM_STATUS
			// is set to an empty string.
			VALUES[3]=sTime;VALUES[4]=eTime;VALUES[5]=""+remMins;VALUES[6]="";
			
			VALUES[7]=tone; 
			VALUES[8]=vibration; 
			

			// With add true, one reminder row is inserted. With add false, all nine columns of
			// rows whose SERVERID is serverID are rewritten, which also resets REM_STATUS to the
			// empty string.
			if(add)
				insert("DB_EAS_REMINDER"+AccountUtils.ihashCode(accountID),KEY,VALUES);
			else
				update("SERVERID",serverID,"DB_EAS_REMINDER"+AccountUtils.ihashCode(accountID),KEY,VALUES);

		}

		public void addUpdateServerReminder(String serverID,String title,String location,String sTime,String eTime,long remMins,boolean add,String tone,String vibration,String accountID)
		{
			// Both branches write all nine columns, so tone and vibration are stored on add as
			// well as on update.
			String[] KEY = null;
			String[] VALUES = null;
			// Apart from the log calls, this behaves like addUpdateReminder: it inserts on add and
			// otherwise updates keyed on SERVERID.
			if(add)
			{
				KEY = new String[9];
				VALUES = new String[9];
				
				KEY[0]="SERVERID"; KEY[1]="TITLE";KEY[2]="LOCATION";
				KEY[3]="STARTTIME";KEY[4]="ENDTIME";KEY[5]="REM_MINS";KEY[6]="REM_STATUS";

				VALUES[0]=serverID;VALUES[1]=title;VALUES[2]=location;	
				VALUES[3]=sTime;VALUES[4]=eTime;VALUES[5]=""+remMins;VALUES[6]="";
				
				KEY[7]="EVENT_TONE";
				KEY[8]="EVENT_VIB";
				VALUES[7]=tone;
				VALUES[8]=vibration;
				log("addUpdateReminder "+tone);
				insert("DB_EAS_REMINDER"+AccountUtils.ihashCode(accountID),KEY,VALUES);
			}
			else
			{
				KEY = new String[9];
				VALUES = new String[9];
				
				KEY[0]="SERVERID"; KEY[1]="TITLE";KEY[2]="LOCATION";
				KEY[3]="STARTTIME";KEY[4]="ENDTIME";KEY[5]="REM_MINS";KEY[6]="REM_STATUS";
				KEY[7]="EVENT_TONE";
				KEY[8]="EVENT_VIB";

				VALUES[0]=serverID;VALUES[1]=title;VALUES[2]=location;	
				VALUES[3]=sTime;VALUES[4]=eTime;VALUES[5]=""+remMins;VALUES[6]="";
				VALUES[7]=tone;
				VALUES[8]=vibration;
				
				log("addUpdateReminder "+tone);
					
				update("SERVERID",serverID,"DB_EAS_REMINDER"+AccountUtils.ihashCode(accountID),KEY,VALUES);
			}

		}
		

        public void updateReminder(String clientId,String serverID,String accountID)
		{
			// Re-keys reminder rows. A row whose SERVERID currently holds clientId, say "12", gets
			// serverID in that column instead, and its other columns are untouched.
			String[] KEY= new String[1];
			String[] VALUES= new String[1];
			
			KEY[0]="SERVERID";
			VALUES[0]=serverID;
			
			update("SERVERID",clientId,"DB_EAS_REMINDER"+AccountUtils.ihashCode(accountID),KEY,VALUES);

		}
		

        public void deleteReminder(String colName,String colValue,String accountID)
		{
			// Deletes every reminder row of this account where colName equals colValue. colName
			// can be any column of the reminder table.
			delete("DB_EAS_REMINDER"+AccountUtils.ihashCode(accountID),colName,colValue);
		}
		

        public void deleteReminder(String colName,String colValue,String colName2,String colValue2,String accountID)
		{
			// Passes both column/value pairs to the inherited five-argument delete for this
			// account's reminder table.
			delete("DB_EAS_REMINDER"+AccountUtils.ihashCode(accountID),colName,colValue,colName2,colValue2);
		}
		

        public Cursor selectReminder(String colName,long colValue,String accountID)
		{
			// The value is kept in the shared static field rather than a local, so it stays
			// readable after the call.
			remValue=colValue;
			
			// Lowers the value by 10000, so a colValue of 1,000,000 leaves remValue at 990,000.
			remValue = remValue - 10000;
			
			// Passes colName, the original colValue and the lowered remValue to the inherited
			// selectReminder, which takes the table name first.
			return selectReminder("DB_EAS_REMINDER"+AccountUtils.ihashCode(accountID),colName,colValue,remValue);
		}
		

        public Cursor selectNextReminder(long time,String accountID)
		{
			// Passes REM_STATUS with an empty value and REM_MINS with time. This is the same empty
			// REM_STATUS that addUpdateReminder and addUpdateServerReminder write.
			return selectUpcomingReminder("DB_EAS_REMINDER"+AccountUtils.ihashCode(accountID),"REM_STATUS","","REM_MINS",time);
		}
		

        public void updateReminderStatus(String serverId,long mins,String accountID)
		{
			// The argument order (String, String, long) cannot bind to this method's own (String,
			// long, String), because a String can't be a long. The call therefore resolves to
			// another overload instead of recursing.
			updateReminderStatus("DB_EAS_REMINDER"+AccountUtils.ihashCode(accountID),serverId, mins);
		}
		

        public Cursor getRequiredReminders(String colName,String colValue,String accountID)
		{
			// Hands selectFiredReminders the caller's column and value, with REM_MINS as the
			// further column.
			return selectFiredReminders("DB_EAS_REMINDER"+AccountUtils.ihashCode(accountID),colName, colValue, "REM_MINS");
		}
        
     	/*---------------------------------------------------------------------------------

         	METHOD			:  addException

         	DESCRIPTION		:  This method adds the event exception into the SQLLite database

         	INPUT			:  EventBean eventBean
         						   
         	RETURN TYPE		:  returns void
         	           
        ---------------------------------------------------------------------------------*/
		public void addException(EventBean eventBean,String accountID) {
			
				// Holds 14 columns in the exception table's order. UID and SERVERID come from the
				// same bean as the exception fields. StringUtil.bEnableEcryption is not consulted,
				// so location and body are stored as the getters return them.
				String[] KEY = new String[14];
				String[] VALUES = new String[14];
				
				KEY[0]="UID";KEY[1]="SERVERID"; KEY[2]="EXCEP_DELETED";KEY[3]="EXCEP_DEL_SD";
				KEY[4]="EXCEP_DTSTAMP";KEY[5]="EXCEP_STIME";KEY[6]="EXCEP_SUB";KEY[7]="EXCEP_LOC";KEY[8]="EXCEP_ETIME";
				KEY[9]="EXCEP_BODY";KEY[10]="EXCEP_ALLDAY";KEY[11]="EXCEP_BUSY";
				KEY[12]="EXCEP_REMINDER";KEY[13]="EXCEP_SENSITIVITY";

				VALUES[0]=eventBean.getUID();VALUES[1]=eventBean.getServerID(); VALUES[2]=eventBean.getExcepDeleted();
				VALUES[3]=eventBean.getExcepDeleteSD();VALUES[4]=eventBean.getExcepDTStamp();
				VALUES[5]=eventBean.getExcepStartTime();VALUES[6]=eventBean.getExcepSubject();
				VALUES[7]=eventBean.getExcepLocation();VALUES[8]=eventBean.getExcepEndTime();
				VALUES[9]=eventBean.getExcepBody();VALUES[10]=eventBean.getExcepAllDEvent();
				VALUES[11]=eventBean.getExcepBusyS();VALUES[12]=eventBean.getExcepReminder();VALUES[13]=eventBean.getExcepSensitivity();
				// Inserts a new row on every call without replacing earlier exceptions for the
				// same SERVERID. deleteException removes every exception row carrying that
				// SERVERID.
				insert("DB_EAS_CALENDAR_EXCEPTION"+AccountUtils.ihashCode(accountID),KEY,VALUES);
		
		}
		
		public void deleteException(String serverId,String accountID)
    	{
    		delete("DB_EAS_CALENDAR_EXCEPTION"+AccountUtils.ihashCode(accountID),"SERVERID",serverId);
    	}
		
		public Cursor getSearchResult(String text,String accountID)
		{
			// Matches text against the TITLE column only, through selectEventByTitle on this
			// account's main table.
			return selectEventByTitle("DB_EAS_CALENDAR_MAIN"+AccountUtils.ihashCode(accountID),"TITLE",text);
		}
		
		public void addRecurReminderRange(String start,String end,String accountID)
		{
			String[] KEY = new String[2];
			String[] VALUES = new String[2];
			
			KEY[0]="REMINDER_START";KEY[1]="REMINDER_END"; 
			
			VALUES[0]=start;VALUES[1]=end; 
			// Each call inserts one row, and existing ranges are neither checked nor replaced.
			insert("DB_EAS_CALENDAR_REMINDER_RANGE"+AccountUtils.ihashCode(accountID),KEY,VALUES);
		}
		
		@Override
		public void delete(String TABLE)
		{
		// Delegates unchanged to DBManager. TABLE is a full table name chosen by the caller.
		super.delete(TABLE);
		}
		
	public void updateMeetingMailStatus(String serverid,String accountID)
	{
		// Sets only MAIL_STATUS, and only in the temp table, for rows whose SERVERID equals
		// serverid. Rows in the main table are not touched.
		String[] KEY = new String[1];
		String[] VALUES = new String[1];
		
		KEY[0]="MAIL_STATUS"; 
		
		// MAIL_STATUS is declared INTEGER(1), and here it is supplied as the text "1".
		VALUES[0]="1"; 
		update("SERVERID",serverid,"DB_EAS_CALENDAR_TEMP"+AccountUtils.ihashCode(accountID),KEY,VALUES);
		
	}

	private void log(String msg) {
	}
		

}
