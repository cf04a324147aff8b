/*
 * Runs the ActiveSync task-folder sync for one account. It chooses an initial or incremental Sync
 * from the stored collection key, sends WBXML-encoded requests through HttpListener, and passes
 * the token-vector replies to TasksParser. After each download it uploads queued local adds,
 * updates and deletes from the account's temp table in one Sync request.
 * EASSync.mIsProgressBarCancelled is checked between steps. The methods share mutable instance
 * fields (cursor, bean, calendar, key arrays) on a lazily created singleton. A status "3" reply
 * rebuilds the task table, resets the key to "0" and restarts performTasksSync from the start.
 */
package com.galmeren.eas.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.database.TaskDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.http.HttpListener;
import com.galmeren.eas.parser.xml2wbxml;
import com.galmeren.eas.request.EASRequestHandler;
import com.galmeren.eas.sync.FolderSync;
import com.galmeren.eas.sync.SyncKey;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * This class used to perform the ActiveSync Tasks Sync and Tasks command Sync
 */
public class TaskSyncHandler {

	/**
	 * Shared instance, created on the first call to instance() with no synchronization.
	 */
	static  TaskSyncHandler instance = null;
	/**
	 * Cursor over one group of queued local changes. CheckForClientChanges reassigns it for each
	 * group, and populateBean reads its current row.
	 */
	Cursor mTaskCursor;
	/**
	 * Server id of the queued delete being serialized; it is set back to null after each row.
	 */
	String delServerId;
	/**
	 * Rebuilt by populateBean for each queued add or update row before its request fragment is
	 * built.
	 */
	TaskBean taskBean;
	/**
	 * Scratch calendar used for sync timestamps and by getLocalTime; callers set it back to null
	 * after use.
	 */
	Calendar cal;
	SimpleDateFormat sdf ;
	/**
	 * Column names and values passed to SyncKeyDAO.updateSyncKey as parallel arrays of equal
	 * length.
	 */
	String[] KEY;
	String[] VALUES;
	String startTime,serverId,taskTitle;

	/**
	 * Returns the shared instance, creating it on first use.
	 */
	public static TaskSyncHandler instance(){
		if(instance==null)
			instance = new TaskSyncHandler();
		
		return instance;
	}
	
	/**
	 * This method used to call the Task sync
	 *
	 */
	public void performTasksSync(Context context,Account account, Handler mHandler) throws EASException{
		
		log("Account Type: "+ (int) account.getAccount_Type());
		
		// account types 14 and 15 do not sync tasks
		if(account.getAccount_Type() == 14 || account.getAccount_Type() == 15)
		{
		  return;
		}

		// Both DAOs are closed in the finally block even when the sync throws.
		SyncKeyDAO syd = new SyncKeyDAO(context);
		TaskDAO tsd = new TaskDAO(context);

		try {
			// The key lookup runs before the check below, which reads the collection key from
			// SyncKey.instance().
			syd.selectKey(context,"Tasks",account.getEmailAddress());
			
			// Resets the added-task counter before a new pass.
			StringUtil.addTaskCount = 0;
			// When cancellation is already set, nothing is sent, but the DAOs are still closed.
			if(! EASSync.mIsProgressBarCancelled){
				// Message 23 goes to the UI handler only when one was supplied; a null handler is
				// allowed.
				if(mHandler!=null)
					mHandler.sendEmptyMessage(23);
				
				// A key that trims to "0" (for example " 0 ") selects the initial sync. A null key
				// or any other value goes to the incremental sync.
				if (SyncKey.instance().getCollectionSyncKey() != null
						&& SyncKey.instance().getCollectionSyncKey().trim()
								.equals("0")) {
					
					callTasksInitSync(context, account, mHandler);
				}
					else
					callTasksSync(context,account,mHandler);
			}
		} finally {
			if (syd != null)
				syd.close();

			if (tsd != null)
				tsd.close();
		}
	}
	
	/**
	 * This method used to call the initial Task sync
	 * 
	 * @param mContext
	 * @param account
	 * @param mHandler
	 * @throws EASException
	 */
	public void callTasksInitSync(Context mContext,Account account, Handler mHandler) throws EASException{
		SyncKeyDAO syd = new SyncKeyDAO(mContext);		
		try {
			if(! EASSync.mIsProgressBarCancelled){
				// Builds the initial sync-key request, encodes it to WBXML and posts it as the
				// "Sync" command. The reply comes back as a vector of string tokens.
				HttpListener httpCon = new HttpListener();
				Vector<String> vResp = httpCon
						.ConnectionManager(mContext,account,"Sync", xml2wbxml.instance().parseData(
								EASRequestHandler.instance().requestTaskSyncKey(mContext,account)));
				if(! EASSync.mIsProgressBarCancelled && vResp!=null){
				// Takes the token after the located marker as the new sync key. This read happens
				// before the index check below; if the marker is absent, indexOf gives -1, so
				// index 0 is read.
				String sSyncKey = vResp.elementAt(vResp.indexOf("") +1).toString();
				
				// The key is stored and the incremental sync runs only when the marker sits after
				// position 0. Otherwise only the INIT_SYNC timestamp below is written.
				if (vResp.indexOf("") > 0  ) {				
					if (!sSyncKey.startsWith("")) {
						FolderSync.inStance().updateSyncKeys(mContext,"Tasks",sSyncKey,account.getEmailAddress());
						
					}
					// Uses the key just stored to download the folder contents right away.
					callTasksSync(mContext, account,mHandler);
						
				}
				cal = Calendar.getInstance();	
				cal.setTime(cal.getTime());
				// The true flag tells convertTimeL_G_L how to format the current time, which is
				// then stored in the INIT_SYNC column.
				String lst = CalculateDays.instance(mContext).convertTimeL_G_L(cal.getTimeInMillis(),true);
				KEY = new String[1];
				VALUES = new String[1];				
				KEY[0] = "INIT_SYNC";
				VALUES[0] = lst;
				syd.updateSyncKey(mContext,"Tasks", KEY, VALUES,account.getEmailAddress());
				
				// Clears the shared fields so later methods do not see stale arrays.
				cal = null;	KEY = null;	VALUES = null;
				}
			}
		} finally {
			if (syd != null)
				syd.close();
		}
	}
	
	/**
	 * This method used to call the Task sync
	 * 
	 * @param mContext
	 * @param account
	 * @param mHandler
	 * @throws EASException
	 */
	public void callTasksSync(Context mContext,Account account, Handler mHandler) throws EASException{
		SyncKeyDAO syd = new SyncKeyDAO(mContext);
		TaskDAO tsd = new TaskDAO(mContext);
		
		try {
			// The loop repeats only through the continue statements; every other branch breaks
			// after one exchange. Since the condition is re-checked after each continue,
			// cancellation ends the loop.
			while (!EASSync.mIsProgressBarCancelled) {
				HttpListener httpCon = new HttpListener();

				Vector<String> vResp = httpCon
						.ConnectionManager(mContext,account,"Sync", xml2wbxml.instance().parseData(
								EASRequestHandler.instance().requestTaskSync(mContext, account)));


				// If cancelled while waiting, the reply is ignored and the loop condition then
				// exits.
				if(EASSync.mIsProgressBarCancelled)
					continue;
				
				if (vResp != null && vResp.size() > 0) {
					
					int iResponseSize=vResp.size();
					
					// Status "3" recreates the task table and resets the key to "0". It then
					// re-enters performTasksSync, which now takes the initial-sync path.
					if (iResponseSize>0 && vResp.elementAt(vResp.indexOf("") + 1).toString().equals("3")) {
						StringUtil.addTaskCount = 0;
						tsd.createTaskDB(mContext,account.getEmailAddress());
						FolderSync.inStance().updateSyncKeys(mContext,"Tasks", "0",account.getEmailAddress());
						performTasksSync(mContext, account,mHandler);
						break;
					}else if ((iResponseSize <= 11 || !vResp.elementAt(10).equals("1")) && (iResponseSize <= 11 || !vResp.elementAt(8).equals("1"))) {

						if (vResp.indexOf("") > 0) {
							String sSyncKey = vResp.elementAt(vResp.indexOf("") + 1).toString();
							if (!sSyncKey.startsWith("")) {
								FolderSync.inStance().updateSyncKeys(mContext,	"Tasks", sSyncKey,account.getEmailAddress());
							}
						}
						// After storing the new key, uploads any queued local changes.
						CheckForClientChanges(mContext, account,mHandler);
					} else if (vResp.contains("")) {
						// Passes the whole reply to TasksParser before the loop builds and sends a
						// fresh Sync request.
						TasksParser.instance().ParseSyncResponse(mContext,vResp, account, mHandler);
						// more changes pending on the server, request again
						continue;
					} else if (!vResp.elementAt(11).equals("")
							&& !vResp.elementAt(9).equals("")) {	

						if (vResp.indexOf("") > 0) {
							String sSyncKey = vResp.elementAt(vResp.indexOf("") + 1).toString();
							if (!sSyncKey.startsWith("")) {
								FolderSync.inStance().updateSyncKeys(mContext,
										"Tasks", sSyncKey,account.getEmailAddress());
							}
						}
						// Stores the returned key, then uploads queued local changes.
						CheckForClientChanges(mContext, account,mHandler);
					} else if (!vResp.elementAt(11).equals("")
							&& !vResp.elementAt(9).equals("")) {

						TasksParser.instance().processRequest(mContext,vResp, account, mHandler);

						if (vResp.indexOf("") > 0) {
							String sSyncKey = vResp.elementAt(vResp.indexOf("") + 1).toString();
							if (!sSyncKey.startsWith("")) {
								FolderSync.inStance().updateSyncKeys(mContext,
										"Tasks", sSyncKey,account.getEmailAddress());
							}
						}
						CheckForClientChanges(mContext, account,mHandler);
					} else {
						// Fallback: the reply is parsed, then local changes are uploaded.
						TasksParser.instance().ParseSyncResponse(mContext,vResp, account, mHandler);
						CheckForClientChanges(mContext, account,mHandler);
					}	
					break;
				} else {
					// A null or empty reply still triggers the upload of local changes.
					CheckForClientChanges(mContext, account,mHandler);
					break;
				}
			}	
			// On normal completion, stores LAST_SYNC as the current time and clears ERROR. On
			// cancellation, LAST_SYNC holds the cancellation text instead.
			if(!EASSync.mIsProgressBarCancelled){
				cal = Calendar.getInstance();	cal.setTime(cal.getTime());
				String lst = CalculateDays.instance(mContext).convertTimeL_G_L(cal.getTimeInMillis(),true);
				String[] KEY = new String[2];String[] VALUES = new String[2];
				KEY[0] = "LAST_SYNC";KEY[1] = "ERROR";
				VALUES[0] = lst;VALUES[1] = "";
				syd.updateSyncKey(mContext,"Tasks", KEY, VALUES,account.getEmailAddress());
				cal = null;	KEY = null;VALUES = null;
			}else{
				String lst = "Tasks Sync Cancelled~";
				String[] KEY = new String[1];String[] VALUES = new String[1];
				KEY[0] = "LAST_SYNC";
				VALUES[0] = lst;
				syd.updateSyncKey(mContext,"Tasks", KEY, VALUES,account.getEmailAddress());
			}

		} finally {
			if (syd != null)
				syd.close();

			if (tsd != null)
				tsd.close();

		}

	}
	/**
	 * This method used to check the Client changes
	 * 
	 * @param mCont
	 * @param account
	 * @param mHandler
	 * @throws EASException
	 */
	private void CheckForClientChanges(Context mCont,Account account,Handler mHandler) throws EASException {
		// Builds one Sync request from all queued local changes, sends it and applies the reply.
		// It can restart the full sync or call callTasksSync again, so the two methods may recurse
		// into each other.
		TaskDAO tsd = new TaskDAO(mCont);	
		try {
			// Paired with StringUtil.kill() in the finally block.
			StringUtil.init();
			// Collects request fragments in this order: adds, then updates, then deletes.
			String sData = "";

			//-----------------------------Added Task----------------------------------------------------------------------------------------
			mTaskCursor = tsd.selectLocalTasks("DB_EAS_TASK_TEMP" + AccountUtils.ihashCode(account.getEmailAddress()), "OFF_TYPE","Add");
			if (mTaskCursor != null) {
				if (mTaskCursor.moveToFirst()) {
					do {
						populateBean();
						// New items have no server id yet, so the CLIENTID column is placed in the
						// bean's serverId slot.
						taskBean.setServerId(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("CLIENTID")));						
						sData += EASRequestHandler.instance().buildTaskAddUpdateRequest(taskBean,taskBean.getTaskStatus(), account); 
						
					} while (mTaskCursor.moveToNext());
				}
				mTaskCursor.close();
			}
			
		//-----------------------------Updated Task----------------------------------------------------------------------------------------
			mTaskCursor = tsd.selectLocalTasks("DB_EAS_TASK_TEMP" + AccountUtils.ihashCode(account.getEmailAddress()), "OFF_TYPE","Update");
			if (mTaskCursor != null) {
				if (mTaskCursor.moveToFirst()) {
					do {
						populateBean();
						// Updates refer to the item by its SERVERID column.
						taskBean.setServerId(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("SERVERID")));						
						sData += EASRequestHandler.instance().buildTaskAddUpdateRequest(taskBean,taskBean.getTaskStatus(), account); 
						
					} while (mTaskCursor.moveToNext());
				}
				mTaskCursor.close();
			} 

		//-----------------------------Deleted Task----------------------------------------------------------------------------------------
			mTaskCursor = tsd.selectLocalTasks("DB_EAS_TASK_TEMP" + AccountUtils.ihashCode(account.getEmailAddress()), "OFF_TYPE","Delete");
			if (mTaskCursor != null) {
				if (mTaskCursor.moveToFirst()) {
					do {
						delServerId = mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("SERVERID"));						
						// A delete fragment needs only the server id, so no bean is built for
						// these rows.
						sData += EASRequestHandler.instance().buildEventDeleteRequest(delServerId);		
						delServerId=null;
						
					} while (mTaskCursor.moveToNext());
				}
				mTaskCursor.close();
			}
	
			log("@@@@@@@@@@@@==sData==@@@@@---> " + sData);
			// When nothing is queued, no request is sent and no rows are cleared.
			if (sData.equals(""))
				return ;

			// Wraps the collected fragments in the complete Sync request.
			sData = EASRequestHandler.instance().fullTaskRequest(mCont,sData,account);
			
			if(EASSync.mIsProgressBarCancelled)
				return ;
			
			HttpListener httpCon = new HttpListener();
			Vector<String> vResp = httpCon.ConnectionManager(mCont,account, "Sync",	xml2wbxml.instance().parseData(sData));

			if(! EASSync.mIsProgressBarCancelled  && vResp!=null){
				if (vResp.indexOf("") > 0) {
					
					int iResponseSize=vResp.size();

					if(EASSync.mIsProgressBarCancelled)
						return ;
					
					// Status "3" sends message 30 to the UI, drops and recreates the tables, and
					// resets the key. It then restarts the whole sync.
					if (vResp.elementAt(vResp.indexOf("") + 1).toString().equals("3")) {
						if(mHandler!=null)
						mHandler.sendEmptyMessage(30);						
						
						handleTasksTables(mCont,account.getEmailAddress());						
						performTasksSync(mCont,account,mHandler);
						return ;
					}
				
					else if ((iResponseSize <= 11 || !vResp.elementAt(10).equals("1")) && (iResponseSize <= 11 || !vResp.elementAt(8).equals("1"))) {

						if (vResp.indexOf("") > 0) {
							String sSyncKey = vResp.elementAt(vResp.indexOf("") + 1).toString();
							if (!sSyncKey.startsWith("")) {
								FolderSync.inStance().updateSyncKeys(mCont,	"Tasks", sSyncKey,account.getEmailAddress());
							}
						}
						// On this path, the queued Update and Delete rows are removed and the
						// statuses in the account's main table are updated.
						tsd.delLocalTask("DB_EAS_TASK_TEMP" + AccountUtils.ihashCode(account.getEmailAddress()), "OFF_TYPE","Update");
						tsd.delLocalTask("DB_EAS_TASK_TEMP" + AccountUtils.ihashCode(account.getEmailAddress()), "OFF_TYPE","Delete");
						tsd.updateTaskStatus("DB_EAS_TASK_MAIN" + AccountUtils.ihashCode(account.getEmailAddress()));
						return ;
						
					} else if (vResp.contains("")) {

						// After parsing, callTasksSync fetches the remaining server changes. That
						// call can come back into this method.
						TasksParser.instance().ParseSyncResponse(mCont,vResp,account, mHandler);
						
						callTasksSync(mCont, account,mHandler);
						
						return;
					} else if (!vResp.elementAt(11).equals("")
							&& !vResp.elementAt(9).equals("")) {
						// The reply is processed, then the returned sync key is stored.
						TasksParser.instance().processRequest(mCont,vResp, account, mHandler);

						if (vResp.indexOf("") > 0) {
							String sSyncKey = vResp.elementAt(vResp.indexOf("") + 1).toString();
							if (!sSyncKey.startsWith("")) {
								FolderSync.inStance().updateSyncKeys(mCont,
										"Tasks", sSyncKey,account.getEmailAddress());
							}
						}		
						return;
					} else if (!vResp.elementAt(11).equals("")
							&& !vResp.elementAt(9).equals("")) {
						TasksParser.instance().processRequest(mCont,vResp,account, mHandler);
			           		          
						if (vResp.indexOf("") > 0) {
							String sSyncKey = vResp.elementAt(vResp.indexOf("") + 1).toString();
							if (!sSyncKey.startsWith("")) {
								FolderSync.inStance().updateSyncKeys(mCont,
										"Tasks", sSyncKey,account.getEmailAddress());
							}
						}
						return ;
					} else {
						// Fallback: the reply is parsed and no further request is made.
						TasksParser.instance().ParseSyncResponse(mCont,vResp, account, mHandler);
						return;
					
					}
				} else {
					return ;
				}
			}

		} catch (Exception e) {
			
			// Any exception, including EASException from the network layer, is printed here and
			// not rethrown, so callers return normally.
			e.printStackTrace();
		} finally {
			// Closes the DAO and undoes StringUtil.init() whichever path returned.
			if (tsd != null) tsd.close(); StringUtil.kill();
		}
		
		
		
	}

	/**
	 * This method used to drop and create the table
	 * 
	 * @param mCont
	 * @param accountID
	 */
	void handleTasksTables(Context mCont,String accountID){
		TaskDAO tsd = new TaskDAO(mCont);
		try{
		StringUtil.addTaskCount = 0;
		// The table is dropped before it is recreated, so the account starts with an empty task
		// table.
		tsd.drop(mCont,accountID);
		tsd.createTaskDB(mCont,accountID);
		// Setting the key to "0" makes the next performTasksSync take the initial-sync path.
		FolderSync.inStance().updateSyncKeys(mCont, "Tasks", "0",accountID);
		}catch(Exception ex){
			// Failures are printed only; the caller goes on to performTasksSync regardless.
			ex.printStackTrace();
		}finally{
			if(tsd!=null) tsd.close();
		}
	}


	
	/**
	 *This method used to populate the Bean
	 */
	private void populateBean()	{
		
		// Requires mTaskCursor to be on a valid row. getColumnIndexOrThrow throws
		// IllegalArgumentException if a column is missing.
		taskBean = new TaskBean();
		 taskBean.setDataSize(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("DATASIZE")));
		 // Notes and subject are stored encrypted and are decrypted here before the request is
		 // built.
		 taskBean.setNotes(StringUtil.AESDecription(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("NOTES"))));
		 taskBean.setSubject(StringUtil.AESDecription(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("SUBJECT"))));
		 taskBean.setPriority(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow("PRIORITY")));
		 taskBean.setUtcStartDate(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("UTC_START_DATE")));
		 taskBean.setStartDate(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("START_DATE")));
 		 taskBean.setUtcDueDate(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("UTC_DUE_DATE")));
 		 taskBean.setDueDate(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("")));
		 taskBean.setComplete(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow("COMPLETE")));
	 	 taskBean.setDateCompleted(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("DATE_COMPLETED")));
		 taskBean.setSensitivity(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow("SENSITIVITY")));
		 taskBean.setReminderTime(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("REMINDER_TIME")));
		 taskBean.setReminderSet(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow("REMINDER_SET")));
		 taskBean.setTaskStatus(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow("TASK_STATUS")));
		
		 taskBean.setRegenerate(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow("REGENERATE")));
		 taskBean.setDeadOccur(mTaskCursor.getInt(mTaskCursor.getColumnIndexOrThrow("DEAD_OCCUR")));
		 taskBean.setRecurType(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_TYPE")));
		 taskBean.setRecurInterval(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_INTERVAL")));
		 taskBean.setRecurOccurence(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
		 taskBean.setRecurDayOFWeek(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
		 taskBean.setRecurDayInMonth(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
		 taskBean.setRecurInstance(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_INSTANCE")));
		 taskBean.setRecurMonth(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_MONTH")));
		 taskBean.setRecurUntil(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_UNTIL")));
		 taskBean.setRecurStart(mTaskCursor.getString(mTaskCursor.getColumnIndexOrThrow("RECUR_START")));
	}
	

	/**
	 * This method used to fetch the task body
	 * 
	 * @param mContext
	 * @param account
	 * @param taskbean
	 * @return
	 * @throws EASException
	 */
	public TaskBean sendBodyRequest(Context mContext,Account account,TaskBean taskbean) throws EASException{
		// Fetches one task's body with ItemOperations. The bean passed in is returned unchanged
		// when cancelled, when the reply is null or when the status is not 1.
		if(! EASSync.mIsProgressBarCancelled){
			HttpListener httpCon = new HttpListener();

			Vector<String> vResp = httpCon
					.ConnectionManager(mContext,account,"ItemOperations", xml2wbxml.instance().parseData(
							EASRequestHandler.instance().requestFetchNotes(mContext,
									account, taskbean.getServerId(),false)));
			if(! EASSync.mIsProgressBarCancelled && vResp!=null){
				int iStatus = vResp.indexOf("");
				// Finds the marker, searches again from that position, and reads the status as the
				// following token. A non-numeric token makes parseInt throw NumberFormatException.
				int iSta = vResp.indexOf("",iStatus);
				if (Integer.parseInt(vResp.elementAt(iSta + 1).toString()) == 1){
					// The bean is replaced by the parser's result, and its UTC date fields are
					// then converted to local time.
					taskbean = TasksParser.instance().setFetchBody(vResp,account);								
					
					taskbean.setStartDate(getLocalTime(mContext,taskbean.getUtcStartDate()));
					taskbean.setDueDate(getLocalTime(mContext,taskbean.getUtcDueDate()));
					taskbean.setDateCompleted(getLocalTime(mContext, taskbean.getDateCompleted()));					
					taskbean.setReminderTime(getLocalTime(mContext,taskbean.getReminderTime()));
				}
			}
		}
	return taskbean;	
	}
	

	/**
	 * This method used to retrieve the Local time From UTC Time
	 * 
	 * @param cont
	 * @param utcTime
	 * @return
	 */
	private String getLocalTime(Context cont,String utcTime) 
	{
		// Null or empty input returns null.
		String NxtStrt = null;  
		if(utcTime!=null && !utcTime.equals("")){					
		

		cal = Calendar.getInstance();
		// Reads fixed positions: year 0-3, month 5-6, day 8-9, hour 11-12, minute 14-15. Seconds
		// are forced to 0. Month is reduced by 1 because Calendar months are zero-based, so "07"
		// becomes 6.
		cal.set(Calendar.YEAR, Integer.parseInt(utcTime.substring(0, 4)));
		cal.set(Calendar.MONTH,Integer.parseInt(utcTime.substring(5, 7)) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(utcTime.substring(8, 10)));
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(utcTime.substring(11, 13)));
		cal.set(Calendar.MINUTE, Integer.parseInt(utcTime.substring(14, 16)));
		cal.set(Calendar.SECOND, 0);

		// The false flag yields a compact string that is read below as year 0-3, month 4-5, day
		// 6-7, hour 9-10 and minute 11-12.
		String g = CalculateDays.instance(cont).convertTimeL_G_L(cal.getTimeInMillis(),false);

		cal    = null; 
		cal    = Calendar.getInstance();

		cal.set(Calendar.YEAR, Integer.parseInt(g.substring(0, 4)));
		cal.set(Calendar.MONTH,Integer.parseInt(g.substring(4, 6)) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(g.substring(6, 8)));
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(g.substring(9, 11)));
		cal.set(Calendar.MINUTE, Integer.parseInt(g.substring(11, 13)));
		cal.set(Calendar.SECOND, 0);

		// Output always shows 00 seconds and a literal ".000Z" suffix. It is formatted in the
		// default time zone from the calendar built above.
		sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
		NxtStrt = sdf.format(cal.getTime());
		}
		return NxtStrt;

	}

	/**
	 * Does nothing, so every log message is discarded.
	 */
	protected void log(String msg) {
	}
}
