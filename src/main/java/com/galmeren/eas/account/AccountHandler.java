/*
 * Coordinates an Exchange ActiveSync account's setup and teardown: it asks the server for its
 * protocol versions and records a server type on the Account, runs the two-step Provision exchange
 * that loads, acknowledges or wipes per policy, and resets or removes the account's local tables
 * and attachment files. Network steps check the static EASSync.mIsProgressBarCancelled flag first,
 * so a user cancel stops the flow before the next request. The reset methods also set shared
 * static state in other classes back to fixed values: push and scheduled-sync maps, ping interval,
 * sort order, caches and counters. Per-account tables are named by a fixed prefix plus
 * AccountUtils.ihashCode of the account id or email address.
 */
package com.galmeren.eas.account;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.calendar.EventReminder;
import com.galmeren.eas.contact.ContactUtils;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.database.ContactDAO;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.database.TaskDAO;
import com.galmeren.eas.database.TimeZoneDAO;
import com.galmeren.eas.email.EmailParser;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.http.HttpListener;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.parser.xml2wbxml;
import com.galmeren.eas.request.EASRequestHandler;
import com.galmeren.eas.sync.FolderSync;
import com.galmeren.eas.tabco.provider.AttachmentProvider;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.Email;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;
import com.galmeren.tabcoemail.AccountBackupRestore;
import com.galmeren.tabcoemail.SecurityPolicy;
import com.galmeren.tabcoemail.mail.Store;
import com.galmeren.tabcoemail.provider.EmailContent;

import java.io.File;
import java.util.Vector;

/**
 * Access it through instance(); methods keep their working data in locals and in static fields of
 * other classes rather than in this object.
 */
public class AccountHandler {
	private static AccountHandler instance = null;
	ProgressDialog dialog;

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static AccountHandler instance() {
		if (instance == null)
			instance = new AccountHandler();
		return instance;
	}

	/**
	 * Requests the server's version list through HttpListener and hands the first response element
	 * to saveVersion. The cancel flag is checked before the request and again after it, so a
	 * cancel during the network call skips saving; a null response leaves the server type
	 * unchanged.
	 */
	public void handleVersion(Context mContext,Account account) throws EASException{
		if(EASSync.mIsProgressBarCancelled == false){
			HttpListener httpCon = new HttpListener();		
			Vector<String> vResp = httpCon.getVersion(mContext, account,"Version");
			if (EASSync.mIsProgressBarCancelled == false && vResp != null) {
				saveVersion(mContext, account, vResp.elementAt(0).toString());
			}
		}
	}

	/**
	 * Takes the last comma-separated entry as the newest version, e.g. "2.5,12.0,12.1" gives
	 * "12.1". A non-numeric last entry makes parseDouble throw NumberFormatException to the
	 * caller.
	 */
	void saveVersion(Context mContext,Account account,String versionData) throws EASException{
		if(versionData != null){
			log("Version : "+versionData);
			String[] versions = versionData.split(",");
			if(versions.length > 0) 
			{
				// Trimming lets the exact string checks below match lists written with spaces
				// after commas, e.g. "2.5, 12.0".
				String latestVersion= versions[versions.length-1].trim();
				double asversion = Double.parseDouble(latestVersion);				
				log("asversion : "+ asversion);
				// Anything under 2.5, such as "2.0", throws with the localized message followed by
				// the raw version list; "14.0" passes.
				if(!(asversion >= 2.5)){
					throw new EASException(mContext.getString(R.string.exc_unsupported_prot_version) + versionData);
				}
				// Exact "2.5", "12.0" and "12.1" are kept; other values containing "12", such as
				// "12.2", become "12.1"; a value starting with "2.5", such as "2.50", becomes
				// "2.5"; anything else, such as "14.0", becomes "12.1".
				if(latestVersion.equals("2.5"))
				   account.setServerType("2.5");
				else if(latestVersion.equals("12.0"))
					account.setServerType("12.0");
				else if(latestVersion.equals("12.1"))
					account.setServerType("12.1");
				else if(latestVersion.indexOf("12") >= 0)
					account.setServerType("12.1");
				else if(latestVersion.startsWith("12")){
					account.setServerType("12.0");
				}
				else if(latestVersion.startsWith("2.5")){
					account.setServerType("2.5");
				}
				else if(latestVersion.startsWith("12.1")){
					account.setServerType("12.1");
				}
				else
				{
					account.setServerType("12.1");
				}

			}//end of if 
			else{
				// Reached only when the string holds nothing but commas, because split drops
				// trailing empty strings and returns an empty array.
				account.setServerType("2.5");
			}
		}//end of if
		else {
			// No version data at all falls back to the 2.5 server type.
			account.setServerType("2.5");
		}
	}

	/**
	 * Loads stored policy settings into the account, sends a first Provision request, lets
	 * PolicyHandler process the reply, and re-reads the stored POLICY value. It then either
	 * performs a remote wipe or sends a second Provision request whose reply goes to
	 * handlePolicyAck. A null first reply ends the method with no further requests.
	 */
	public void handlePolicy(Context application, Account account,Handler mHandler)throws EASException, Exception{
		if (EASSync.mIsProgressBarCancelled == false) {
			PolicyHandler policy;
			HttpListener httpCon = new HttpListener();
			AccountDAO acd = new AccountDAO(application);
			try {
				// The account row is in a table named by the prefix plus ihashCode of the email
				// address. The stored values are strings parsed to int; a non-numeric value
				// throws, is caught below, and leaves the setters that already ran applied.
				Cursor mAccountCursor = acd.select(application,  "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(account.getEmailAddress()));
				try {
				if (mAccountCursor.moveToFirst()) {
					account.setMinPassLength(Integer.parseInt(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"))));
					account.setAEFrqType(Integer.parseInt(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("POLICY_AEFrqType"))));
					account.setPassComplexcity(Integer.parseInt(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PASS_COMPLEXCITY"))));
					account.setMinPassLength(Integer.parseInt(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"))));
				}
				} finally {
					mAccountCursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(acd != null)
					acd.close();
			}
			
			// The policy is emptied before getPolicyData builds the request body, so the first
			// request is built from an empty policy value.
			account.setPolicy("");
			Vector<String> vResp = httpCon.ConnectionManager(application,account,"Provision",xml2wbxml.instance().parseData(EASRequestHandler.instance().getPolicyData(account)));
			log("handlePolicy vResp" + vResp);
			
			if (vResp != null) {
				policy = new PolicyHandler();
				log("getPolicy1 "+account.getPolicy());
				log("accountgetAEFrqValue1 "+account.getAEFrqValue());
				
				policy.handlePolicy(application,account, vResp);
				log("getPolicy2 "+account.getPolicy());
				// The earlier DAO was closed in the finally block above, so a new one is opened
				// for this read.
				acd = new AccountDAO(application);
				try {
					Cursor mAccountCursor = acd.select(application, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(account.getEmailAddress()));
					if (mAccountCursor.moveToFirst()) {
						// The account takes the POLICY value as it is stored after PolicyHandler
						// ran, and the second request below is built from it.
						account.setPolicy(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("POLICY")));
					}
					mAccountCursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(acd != null)
						acd.close();
				}					

				log("getPolicy2 "+account.getPolicy());
				log("accountgetAEFrqValue2 "+account.getAEFrqValue());
				if (EASSync.mIsProgressBarCancelled == false) {
					// PolicyHandler.flgWipe is a static flag read after handlePolicy; when it is
					// set, the wipe takes the place of the acknowledgment request.
					if (PolicyHandler.flgWipe) {
						handleRemoteWipe(application,account);
					} else {
						// Message 10 goes to the UI handler only when direct push has an entry for
						// this address that is not TRUE and scheduled sync is absent or not TRUE.
						// Any exception from sending is swallowed so provisioning continues.
						if(PingHandler.DIRECT_PUSH.get(account.getEmailAddress()) != null && PingHandler.DIRECT_PUSH.get(account.getEmailAddress()) != Boolean.TRUE 
								&& (Schedulealarm.SCHEDULE_SYNC.get(account.getEmailAddress()) == null || Schedulealarm.SCHEDULE_SYNC.get(account.getEmailAddress()) != Boolean.TRUE)
								&& mHandler != null){
							try{	
								mHandler.sendEmptyMessage(10);
							}catch(NullPointerException e){
							}catch(Exception e){
							}
						}
						
						HttpListener httpCon2 = new HttpListener();
						log("accountgetAEFrqValue 3"+account.getAEFrqValue());
						log("getPolicy3 "+account.getPolicy());
						
						// The second Provision request is built from the account as updated above;
						// a null reply skips handlePolicyAck.
						Vector<String> vResp2 = httpCon2.ConnectionManager(application,account,"Provision",xml2wbxml.instance().parseData(EASRequestHandler.instance().getPolicyData(account)));

						if (vResp2 != null) {
							policy.handlePolicyAck(application, account, vResp2);
							log("getPolicy3 "+account.getPolicy());
						}
					}

				}
			}
		}
	}

	/**
	 * Sends a remote-wipe acknowledgment and, only on a non-null reply, clears local data and
	 * broadcasts the wipe. handleDropTables works on its own thread, so the broadcast goes out as
	 * soon as that thread starts, not after the data is gone.
	 */
	public void handleRemoteWipe(Context mContext,Account account) throws EASException {
		if (EASSync.mIsProgressBarCancelled == false) {
			Vector<String> vResp = null;
			HttpListener httpCon = new HttpListener();
			vResp = httpCon.ConnectionManager(mContext, account, "Provision",
					xml2wbxml.instance().parseData(EASRequestHandler.instance().getRemoteWipeACK(account)));
			if (vResp != null) {
				handleDropTables(mContext,account.getEmailAddress());
				mContext.sendBroadcast(new Intent("com.galmeren.eas.remotewipe") ,null);
			}
		}
	}

	/**
	 * Drops and recreates only the account table; an error is printed and the DAO is still closed.
	 */
	public void handleEASTables(Context mContext,String accountID){
		AccountDAO acd = new AccountDAO(mContext);
		try{
			acd.drop(mContext,accountID);
			acd.create(mContext,accountID);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(acd != null)
			   acd.close();
		}
	}

	/**
	 * All six per-account stores are dropped before any is recreated. An exception stops the
	 * sequence where it occurs, so later stores may be left dropped and not recreated.
	 */
	public void handleDataTables(Context mContext,String accountID){
		AccountDAO acd = new AccountDAO(mContext);
		SyncKeyDAO syd = new SyncKeyDAO(mContext);
		EmailDAO emd = new EmailDAO(mContext);
		CalendarDAO cld = new CalendarDAO(mContext);
		ContactDAO cnd = new ContactDAO(mContext);
		TaskDAO tsd = new TaskDAO(mContext);
		try{
			acd.drop(mContext,accountID);
			syd.drop(mContext,accountID);
			cnd.drop(mContext,accountID);
			cld.drop(mContext,accountID);
			emd.drop(mContext,accountID);
			tsd.drop(mContext,accountID);

			acd.create(mContext,accountID);
			syd.createSyncKey(mContext,accountID);
			cnd.createTempContactDB(mContext,accountID);
			emd.createEmailDB(mContext,accountID);
			cld.createCalendarDB(mContext,accountID);
			tsd.createTaskDB(mContext,accountID);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(acd != null)
			   acd.close();
			if(syd != null)
			   syd.close();
			if(emd != null)
			   emd.close();
			if(cld != null)
			   cld.close();
			if(cnd != null)
			   cnd.close();
			if(tsd != null)
			   tsd.close();
		}
	}

	/**
	 * Resets the account like handleDataTables but uses dropAccount/createAccount, resets push,
	 * scheduled sync and sort settings, and deletes account.txt. A failure in the first block
	 * returns early and skips the file deletion, while the finally block still closes every DAO.
	 */
	public void handleEASSettingsTables(Context mContext,String accountID){
		AccountDAO acd = new AccountDAO(mContext);
		SyncKeyDAO syd = new SyncKeyDAO(mContext);
		EmailDAO emd = new EmailDAO(mContext);
		CalendarDAO cld = new CalendarDAO(mContext);
		ContactDAO cnd = new ContactDAO(mContext);
		TaskDAO tsd = new TaskDAO(mContext);
		try{
			try{
				PingHandler.DIRECT_PUSH.remove(accountID);
				// PING_INTERVAL is set to 900, the same value every other reset method in this
				// class writes.
				PingService.PING_INTERVAL =900;
				// Scheduled sync is stored as false rather than removed, whereas the push entry
				// above is removed.
				Schedulealarm.SCHEDULE_SYNC.put(accountID, false);
				EASSync.sOrder = "DATE";
				EASSync.iSortId = 0;
				acd.dropAccount(mContext,accountID);
				syd.drop(mContext,accountID);
				cnd.drop(mContext,accountID);
				cld.drop(mContext,accountID);
				emd.drop(mContext,accountID);
				tsd.drop(mContext,accountID);

				acd.createAccount(mContext,accountID);
				syd.createSyncKey(mContext,accountID);
				cnd.createTempContactDB(mContext,accountID);
				emd.createEmailDB(mContext,accountID);
				cld.createCalendarDB(mContext,accountID);
				tsd.createTaskDB(mContext,accountID);
			}catch(Exception e){
				e.printStackTrace();
				return;
			}

			try{
				File accountFile = new File("/data/data/com.galmeren.eas.tabco.ui.activity/account.txt");
				accountFile.delete();
			}catch(Exception e){
			}
		}finally{
			if(acd != null)
			   acd.close();
			if(syd != null)
			   syd.close();
			if(emd != null)
			   emd.close();
			if(cld != null)
			   cld.close();
			if(cnd != null)
			   cnd.close();
			if(tsd != null)
			   tsd.close();
		}
	}

	/**
	 * Prepares a full resync: contact, calendar and task tables are dropped and recreated, the
	 * three email tables are emptied through EmailDAO.delete, and every attachment file is
	 * removed. Push and scheduled sync for the account are set to false.
	 */
	public void handleFullSyncTables(Context mContext,String accountID){		
		EmailDAO emd = new EmailDAO(mContext);
		CalendarDAO cld = new CalendarDAO(mContext);
		ContactDAO cnd = new ContactDAO(mContext);
		TaskDAO tsd = new TaskDAO(mContext);
		try{
			PingHandler.DIRECT_PUSH.put(accountID, false);
			PingService.PING_INTERVAL =900;
			Schedulealarm.SCHEDULE_SYNC.put(accountID, false);
			cnd.drop(mContext,accountID);
			cld.drop(mContext,accountID);
			tsd.drop(mContext,accountID);
			// The mail counter goes back to 0 along with the email data.
			EmailParser.addMailCount =0;
			emd.delete("DB_EAS_EMAIL"+AccountUtils.ihashCode(accountID));
			emd.delete("DB_EAS_READSTATUS"+AccountUtils.ihashCode(accountID));
			emd.delete("DB_EAS_DELETEDITEMS"+AccountUtils.ihashCode(accountID));
			// The attachment path is listed as a directory; listFiles returns null when it is
			// missing or not a directory, hence the null check.
			File fileDB =mContext.getDatabasePath("Attachment.db_att");
			File[] files =fileDB.listFiles();
			if(files != null){
				for(File file : files){
					file.delete();
				}
			}
			AttachmentProvider.SQLDEL();

			cnd.createTempContactDB(mContext,accountID);
			cld.createCalendarDB(mContext,accountID);
			tsd.createTaskDB(mContext,accountID);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(emd != null)
			   emd.close();
			if(cld != null)
			   cld.close();
			if(cnd != null)
			   cnd.close();
			if(tsd != null)
			   tsd.close();
		}
	}

	/**
	 * Same reset as handleFullSyncTables except that DIRECT_PUSH and SCHEDULE_SYNC are left
	 * untouched, so the account's push and scheduled-sync entries survive the resync.
	 */
	public void handleDPFullSyncTables(Context mContext,String accountID){
		EmailDAO emd = new EmailDAO(mContext);
		CalendarDAO cld = new CalendarDAO(mContext);
		ContactDAO cnd = new ContactDAO(mContext);
		TaskDAO tsd = new TaskDAO(mContext);
		try{
			PingService.PING_INTERVAL =900;
			cnd.drop(mContext,accountID);
			cld.drop(mContext,accountID);
			tsd.drop(mContext,accountID);
			EmailParser.addMailCount =0;
			emd.delete("DB_EAS_EMAIL"+AccountUtils.ihashCode(accountID));
			emd.delete("DB_EAS_READSTATUS"+AccountUtils.ihashCode(accountID));
			emd.delete("DB_EAS_DELETEDITEMS"+AccountUtils.ihashCode(accountID));
			File fileDB =mContext.getDatabasePath("Attachment.db_att");
			File[] files =fileDB.listFiles();
			if(files != null){
				for(File file : files){
					file.delete();
				}
			}
			AttachmentProvider.SQLDEL();

			cnd.createTempContactDB(mContext,accountID);
			cld.createCalendarDB(mContext,accountID);
			tsd.createTaskDB(mContext,accountID);

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(emd != null)
			   emd.close();
			if(cld != null)
			   cld.close();
			if(cnd != null)
			   cnd.close();
			if(tsd != null)
			   tsd.close();
		}
	}

	/**
	 * Runs on a new thread and returns at once. It clears shared caches and counters, cancels all
	 * notifications, removes every account listed in DB_EAS_ACCOUNTSLIST, then drops that list
	 * table and deletes mimemail.txt.
	 */
	public void handleDropTables(final Context mContext,final String accountID){
		new Thread(){
			public void run() {
				AccountDAO acd = new AccountDAO(mContext);
				SyncKeyDAO syd = new SyncKeyDAO(mContext);
				EmailDAO emd = new EmailDAO(mContext);
				CalendarDAO cld = new CalendarDAO(mContext);
				ContactDAO cnd = new ContactDAO(mContext);
				TaskDAO tsd = new TaskDAO(mContext);
				TimeZoneDAO tzd = new TimeZoneDAO(mContext);

				try{
					log("in DROPTABLE");
					PingService.PING_INTERVAL =900;
					EASSync.sOrder = "DATE";
					EASSync.iSortId = 0;

					PingService.cacheEmailList= null;
					ContactUtils.cacheContactBean = null;
					EmailParser.addMailCount =0;
					PingService.cacheEmailList= null;
					ContactUtils.cacheContactBean = null;
					CalendarUtil.events = null;
					StringUtil.addEventCount = 0;	
					StringUtil.addTaskCount = 0;

					NotificationManager mNM = (NotificationManager) mContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
					mNM.cancelAll();	
					AccountsInfo aci = new AccountsInfo(mContext);
					try{
						Cursor acur = aci.select(null,"DB_EAS_ACCOUNTSLIST" , new String[] { "EMAIL"});
						if (acur.moveToFirst()) {
							do {
								try {
									String accid = acur.getString(acur.getColumnIndex("EMAIL"));
									// Entries holding a unit separator (0x1F) carry an EmailContent account id after it
									if (accid.indexOf(31) > 0) {
										long accountId = Long.parseLong(accid.substring(accid.indexOf(31) + 1));
										EmailContent.Account mSelectedContextAccount = EmailContent.Account.restoreAccountWithId(mContext, accountId);
										NotificationManager notificationManager = (NotificationManager) mContext .getSystemService(Context.NOTIFICATION_SERVICE);
										notificationManager.cancel(1);
										try{
											// The store is deleted before its instance is removed,
											// then the provider row is deleted, accounts are
											// backed up and policies reduced. A failure skips the
											// remaining steps, while setServicesEnabled below
											// still runs.
											Store.getInstance(mSelectedContextAccount.getStoreUri(mContext), mContext, null).delete();
											Store.removeInstance(mSelectedContextAccount.getStoreUri(mContext));
											Uri uri = ContentUris.withAppendedId(EmailContent.Account.CONTENT_URI, mSelectedContextAccount.mId);
											// Delete the account. 
											mContext.getContentResolver().delete(uri, null, null); 
											AccountBackupRestore.backupAccounts(mContext);
											SecurityPolicy.getInstance(mContext).reducePolicies();												
										}catch(Exception e){}										
										try{
											Email.setServicesEnabled(mContext);
										}catch(Exception e){}
									} else {
										// EAS entries have their reminder alarms cancelled, all
										// six stores dropped, and their entries removed from the
										// push, scheduled-sync and iDP maps.
										EventReminder.instance(mContext).cancelAlarm(accid);
										acd.drop(mContext,accid);
										syd.drop(mContext,accid);
										cnd.drop(mContext,accid);
										cld.drop(mContext,accid);
										emd.drop(mContext,accid);
										tsd.drop(mContext,accid);
										Schedulealarm.SCHEDULE_SYNC.remove(accid);
										PingHandler.DIRECT_PUSH.remove(accid);
										PingService.iDP.remove(accid);

										try{
											File fileDB =mContext.getDatabasePath("Attachment.db_att");
											File[] files =fileDB.listFiles();
											if(files != null){
												for(File file : files){
													file.delete();
												}
											}
											AttachmentProvider.SQLDEL();
										}catch(Exception e){}

										File accountFile = new File("/data/data/com.galmeren.eas.tabco.ui.activity/account.txt");
										accountFile.delete();
									}
								}catch (Exception e) {
									// A failing entry is skipped and the loop moves on to the next
									// row.
									continue;
								}
							}while(acur.moveToNext());
						}
						if(acur != null)
							acur.close();
						// The list table is dropped only after every row has been processed; any
						// exception in this block is swallowed.
						aci.drop("DB_EAS_ACCOUNTSLIST");
					}catch(Exception e){
					}finally{
						if(aci != null)
						   aci.close();
					}
					try{
						File mimemail = new File("/data/data/com.galmeren.eas.tabco.ui.activity/mimemail.txt");
						mimemail.delete();
					}catch(Exception ex){} 
				}
				finally{
					if(acd != null)
					   acd.close();
					if(syd != null)
					   syd.close();
					if(emd != null)
					   emd.close();
					if(cld != null)
					   cld.close();
					if(cnd != null)
					   cnd.close();
					if(tsd != null)
					   tsd.close();
					if(tzd != null)
					   tzd.close();
				}
			}
		}.start();
	}

	/**
	 * Removes one account synchronously: resets the same shared state as handleDropTables, cancels
	 * all notifications, drops the account's six stores, deletes every attachment file and removes
	 * its row from the accounts list. There is no catch here, so an exception before the inner try
	 * reaches the caller after the DAOs are closed.
	 */
	public void handleDeleteTables(Context mContext,String accountID){
		AccountDAO acd = new AccountDAO(mContext);
		SyncKeyDAO syd = new SyncKeyDAO(mContext);
		EmailDAO emd = new EmailDAO(mContext);
		CalendarDAO cld = new CalendarDAO(mContext);
		ContactDAO cnd = new ContactDAO(mContext);
		TaskDAO tsd = new TaskDAO(mContext);
		TimeZoneDAO tzd = new TimeZoneDAO(mContext);
		AccountsInfo aci = new AccountsInfo(mContext);
		try{
			log("in DROPTABLE");
			Schedulealarm.SCHEDULE_SYNC.remove(accountID);
			PingHandler.DIRECT_PUSH.remove(accountID);
			PingService.iDP.remove(accountID);
			PingService.PING_INTERVAL =900;
			EASSync.sOrder = "DATE";
			EASSync.iSortId = 0;

			PingService.cacheEmailList = null;
			ContactUtils.cacheContactBean = null;
			EmailParser.addMailCount =0;
			PingService.cacheEmailList= null;
			ContactUtils.cacheContactBean = null;
			CalendarUtil.events = null;
			StringUtil.addEventCount = 0;	
			StringUtil.addTaskCount = 0;

			NotificationManager mNM = (NotificationManager) mContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			mNM.cancelAll();

			EventReminder.instance(mContext).cancelAlarm(accountID);

			acd.drop(mContext,accountID);
			syd.drop(mContext,accountID);
			cnd.drop(mContext,accountID);
			cld.drop(mContext,accountID);
			emd.drop(mContext,accountID);
			tsd.drop(mContext,accountID);

			File fileDB =mContext.getDatabasePath("Attachment.db_att");
			File[] files =fileDB.listFiles();
			if(files != null){
				for(File file : files){
					file.delete();
				}
			}
			AttachmentProvider.SQLDEL();
			try{
				// Row removal and file deletion share one try, so a failing deleteRow silently
				// skips deleting account.txt.
				aci.deleteRow("DB_EAS_ACCOUNTSLIST","EMAIL", accountID);
				File accountFile = new File("/data/data/com.galmeren.eas.tabco.ui.activity/account.txt");
				accountFile.delete();
			}catch(Exception e){
			}
		}finally{
			if(aci != null)
			   aci.close();
			if(acd != null)
			   acd.close();
			if(syd != null)
			   syd.close();
			if(emd != null)
			   emd.close();
			if(cld != null)
			   cld.close();
			if(cnd != null)
			   cnd.close();
			if(tsd != null)
			   tsd.close();
			if(tzd != null)
			   tzd.close();
		}

	}

	/**
	 * Clears only email data and attachments, then sets the Inbox sync key to "0", the ActiveSync
	 * initial key, so the next sync of that folder starts over.
	 */
	public void handleEmailSyncTables(Context mContext,String accountID){
		EmailDAO emd = new EmailDAO(mContext);
		try{
			emd.delete("DB_EAS_EMAIL"+AccountUtils.ihashCode(accountID));
			emd.delete("DB_EAS_READSTATUS"+AccountUtils.ihashCode(accountID));
			emd.delete("DB_EAS_DELETEDITEMS"+AccountUtils.ihashCode(accountID));
			File fileDB =mContext.getDatabasePath("Attachment.db_att");
			File[] files =fileDB.listFiles();
			if(files != null){
				for(File file : files){
					file.delete();
				}
			}
			AttachmentProvider.SQLDEL();
			FolderSync.inStance().updateSyncKeys(mContext,"Inbox","0",accountID);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(emd != null)
			   emd.close();
		}
	}

	/**
	 * Empties the contact reference table and sets the Contacts sync key to "0" so contacts are
	 * fetched again from the start.
	 */
	public void handleContactSyncTables(Context mContext,String accountID){
		EmailDAO emd = new EmailDAO(mContext);
		ContactDAO cnd = new ContactDAO(mContext);
		try{
			cnd.delete("DB_EAS_CONTACT_REFERENCE"+AccountUtils.ihashCode(accountID));
			FolderSync.inStance().updateSyncKeys(mContext,"Contacts","0",accountID);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(emd != null)
			   emd.close();
			if(cnd != null)
			   cnd.close();
		}
	}

	/**
	 * AsyncTask that removes an EmailContent account off the UI thread, in the same order as the
	 * separator branch of handleDropTables. setServicesEnabled runs even if the deletion fails,
	 * since that exception is swallowed first.
	 */
	private class DeleteAccountTask extends AsyncTask<Void, Void, Void> {
		private final long mAccountId;
		private final String mAccountUri;
		private final Context mContext;
		public DeleteAccountTask(long accountId,String accountUri, Context mCon) {
			mAccountId = accountId;
			mAccountUri = accountUri;
			mContext = mCon;
		}
		@Override
		protected Void doInBackground(Void... params) {
			try{
				Store.getInstance(mAccountUri, mContext, null).delete();
				Store.removeInstance(mAccountUri);
				Uri uri = ContentUris.withAppendedId(EmailContent.Account.CONTENT_URI, mAccountId);
				// Delete the account. 
				mContext.getContentResolver().delete(uri, null, null); 
				AccountBackupRestore.backupAccounts(mContext);
				SecurityPolicy.getInstance(mContext).reducePolicies();												
			}catch(Exception e){}
			Email.setServicesEnabled(mContext);
			return null;
		}
		@Override
		protected void onPostExecute(Void v) {
			if (this.isCancelled())
				return;
		}


	}

	/**
	 * The body is empty, so every log call in this class produces no output.
	 */
	protected void log(String msg) {
	}

}
