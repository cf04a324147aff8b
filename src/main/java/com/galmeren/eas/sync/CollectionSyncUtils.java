package com.galmeren.eas.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.email.FolderBean;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.MenuGrid;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.calendar.CalendarDayView;
import com.galmeren.eas.tabco.ui.activity.contact.ContactList;
import com.galmeren.eas.tabco.ui.activity.email.EmailExpList;
import com.galmeren.eas.tabco.ui.activity.tasks.TaskExpList;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Opens the collection screens and runs manual synchronization of single
 * collections.
 */

public class CollectionSyncUtils implements SyncConstants {

	private final static int EMAIL_KEY = 0;
	private final static int CONTACTS_KEY = 1;
	private final static int CALENDAR_KEY = 2;
	private final static int TASK_KEY = 3;
	private Activity activity = null;
	private Account account = null;
	/**
	 * Started by the constructor. Its run method creates both handlers, so their messages are
	 * handled on this thread's Looper, not on the thread that sends them.
	 */
	private LooperThread looperThread;
	/**
	 * Receives result codes from the handle*Sync methods and from SyncManager commands. Failure
	 * codes are 0, 3, 5, 7 and 9; success codes are 1, 2, 6, 8 and 10; 11 and 12 carry a toast and
	 * a prompt; 109 and 145 match the SyncManager command types used below.
	 */
	private Handler mHandler;
	/**
	 * Passed as the progress handler to EASController and to each SyncCommand; it relays each
	 * message's what code to ProgressView.
	 */
	Handler mSyncNowLabelHandler;
	private Intent iEmail = null;
	private Intent iTask = null;
	/**
	 * Read and cleared on the worker thread by whichever handle*Sync runs next after mHandler sets
	 * it.
	 */
	boolean flg449 = false;
	// One provisioning retry per launch; each launch method clears it.
	boolean policyRetried = false;
	/**
	 * Application context of the activity, used for the DAOs, toasts, intents and PingService
	 * starts.
	 */
	private Context currentContext = null;
	private String sEmail = "";
	private String sCalendar = "";
	private String sContact = "";
	/**
	 * Calendar INIT_SYNC value read by readCalendarCacheDate; it is kept between calls and set to
	 * null after it is used.
	 */
	private String initSyncDate = "";
	/**
	 * Only one lock is referenced at a time: each handle*Sync releases the old lock before
	 * creating a new one. The finish paths, or mHandler cases 109 and 145, release it again.
	 */
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Scratch fields used only by readCalendarCacheDate's date arithmetic.
	 */
	private Calendar cal = null;
	private int iYear = 0;
	private int iMonth = 0;
	private int iDate = 0;

	private boolean atleastOne = true;

	/**
	 * Id of an activity-managed dialog that the launcher timers and the prompt's Cancel button try
	 * to dismiss; a failure to dismiss is ignored.
	 */
	private static final int DIALOG2_KEY = 19;

	/**
	 * Static, so all instances share one launcher timer; each launcher cancels the previous timer
	 * before scheduling its own.
	 */
	public static Timer mytimer = null;
	/**
	 * Period in milliseconds between runs of a launcher TimerTask.
	 */
	private final short delay = 1000;
	/**
	 * Counts runs of the current launcher TimerTask; it is reset when a timer is scheduled and
	 * when the task cancels itself.
	 */
	private int retry = 0;

	/**
	 * Keeps the activity and account, takes the application context and starts the looper thread.
	 * mHandler and mSyncNowLabelHandler stay null until that thread has run far enough to create
	 * them.
	 */
	public CollectionSyncUtils(Activity activity, Account account) {
		mHandler = null;
		mSyncNowLabelHandler = null;

		this.activity = activity;
		this.account = account;
		currentContext = activity.getApplicationContext();

		looperThread = new LooperThread();
		looperThread.start();
	}
	
	/**
	 * Launch the Contacts collection
	 */
	public void launchContacts() {

		// Chooses between prompting, syncing at once or opening the contact list. An empty sync
		// key table for this account means no collection has a key row, so the user is asked.
		boolean flgSync = false;
		int iNoRows = 0;
		EmailDAO emd = new EmailDAO(currentContext);
		StringUtil.flgInsideApp = true;
		policyRetried = false;
		// check in the sync key table.
		iNoRows = emd.getRows(currentContext, "DB_EAS_SYNCKEY" + AccountUtils.ihashCode());
		// The table name is DB_EAS_SYNCKEY followed by the account hash, so each account has its
		// own table.
		if (iNoRows == 0) // No entry
		{
			flgSync = true;
		}
		emd.close();

		// Drops the contact list's static search, selection and list state before any of the paths
		// below opens or syncs it.
		ContactList.contactSearchBean = null;
        ContactList.contactBean = null;
        ContactList.arrContacts = null;
        
		if (flgSync) // No row found in the sync key table so forcing user to sync.
		{

			showDialogYesNo("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?",
					currentContext.getString(R.string.home_label));
		} else {

			// selectKey loads the Contacts row of the selected account; the branches below then
			// read its key through SyncKey.instance().
			SyncKeyDAO syd = new SyncKeyDAO(currentContext);
			syd.selectKey(currentContext, "Contacts",
					AccountUtils.selectedAccount);
			syd.close();

			// A null key is replaced by 0 and a sync starts without asking. A key that is 0 after
			// trimming shows the prompt instead, and any other key opens the list.
			if (SyncKey.instance().getCollectionSyncKey() == null) {

				FolderSync.inStance().updateSyncKeys(currentContext, "Contacts",
						"0", AccountUtils.selectedAccount);

				callContactSync();

			} else if (SyncKey.instance().getCollectionSyncKey().trim()
					.equals("0")) {

				showDialogYesNo(
						"Contacts collection was not synchronized. Do you wish to synchronize Contacts now?",
						currentContext.getString(R.string.home_label));

			} else {

				// Cancels any launcher timer still pending from this or another instance, so only
				// one launcher fires.
				if (mytimer != null) {
					mytimer.cancel();
					mytimer = null;
				}
				retry = 0;

				if (mytimer == null) {
					mytimer = new Timer();
					// Runs at once and then every delay milliseconds on the timer's own thread.
					// Each run adds one to retry. On the eleventh run it also dismisses the
					// dialog, cancels itself and resets the shared fields, and that run still
					// starts the list.
					mytimer.schedule(new TimerTask() {

						@Override
						public void run() {
							
							retry++;
							if (retry > 10) {
								try {

									activity.dismissDialog(DIALOG2_KEY);
								} catch (Exception e) {

								}

								cancel();
								mytimer = null;
								retry = 0;

							}
							// Asks for a non-search list with an empty query. REORDER_TO_FRONT
							// brings an existing ContactList instance forward instead of stacking
							// a new one.
							ContactList.flgSelectAll = false;
							Intent iCon = new Intent(currentContext, ContactList.class);
							Bundle bViewContact = new Bundle();
							bViewContact.putBoolean("SEARCH", false);
							bViewContact.putString("QUERY", "");
							iCon.putExtras(bViewContact);
							iCon.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							activity.startActivity(iCon);
							activity.finish();

						}
					}, 0, delay);
				}
			}
		}
	} // end of launchContacts.

	/**
	 * Launch the Calendar collection.
	 */
	public void launchCalendar() {

		// Same decision as launchContacts, applied to the Calendar row. An empty table or a key of
		// 0 prompts, a null key is stored as 0 and synced, and any other key opens the day view.
		boolean flgSync = false;
		int iNoRows = 0;
		EmailDAO emd = new EmailDAO(currentContext);
		StringUtil.flgInsideApp = true;
		policyRetried = false;
		// check in the sync key table.
		iNoRows = emd.getRows(currentContext, "DB_EAS_SYNCKEY" + AccountUtils.ihashCode());
		if (iNoRows == 0) // No entry
		{
			flgSync = true;
		}
		emd.close();

		if (flgSync) // No row found in the sync key table so forcing user to sync.
		{

			showDialogYesNo("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?",
					currentContext.getString(R.string.home_label));
		} else {

			SyncKeyDAO syd = new SyncKeyDAO(currentContext);
			syd.selectKey(currentContext, "Calendar",
					AccountUtils.selectedAccount);
			syd.close();

			if (SyncKey.instance().getCollectionSyncKey() == null) {

				FolderSync.inStance().updateSyncKeys(currentContext, "Calendar",
						"0", AccountUtils.selectedAccount);

				callCalendarSync();

			} else if (SyncKey.instance().getCollectionSyncKey().trim()
					.equals("0")) {
				showDialogYesNo(
						"Calendar collection was not synchronized. Do you wish to synchronize Calendar now?",
						currentContext.getString(R.string.home_label));
			} else {

				if (mytimer != null) {
					mytimer.cancel();
					mytimer = null;
				}
				retry = 0;

				if (mytimer == null) {
					mytimer = new Timer();
					mytimer.schedule(new TimerTask() {

						@Override
						public void run() {

							// calendarLaunch is set before the day view starts, as in the other
							// day-view launches in this class.
							StringUtil.calendarLaunch = true;
							Intent iCalendar = new Intent(currentContext, CalendarDayView.class);

							retry++;
							if (retry > 10) {
								try {

									activity.dismissDialog(DIALOG2_KEY);
								} catch (Exception e) {

								}

								cancel();
								mytimer = null;
								retry = 0;

							}

							// The day view opens on StringUtil.sCurrentDate.
							iCalendar.putExtra("DAY_VIEW_DATE", StringUtil.sCurrentDate);
							iCalendar.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							iCalendar.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							activity.startActivity(iCalendar);
							activity.finish();

						}
					}, 0, delay);
				}
			}
		}
	} // end of launchCalendar.

	/**
	 * Launch the Email collection.
	 */
	public void launchEmail() {

		boolean flgSync = false;
		int iNoRows = 0;
		EmailDAO emd = new EmailDAO(currentContext);
		StringUtil.flgInsideApp = true;
		policyRetried = false;
		// check in the sync key table.
		iNoRows = emd.getRows(currentContext, "DB_EAS_SYNCKEY" + AccountUtils.ihashCode());
		if (iNoRows == 0) // No entry
		{
			flgSync = true;
		}
		emd.close();

		// The email list's page counter is reset to 1 before any path opens or syncs email.
		EmailExpList.page = 1;
		if (flgSync) // No row found in the sync key table so forcing user to sync.
		{
			showDialogYesNo("Email collection was not synchronized. Do you wish to synchronize Email now?",
					activity.getString(R.string.home_label));
		} else {

			SyncKeyDAO syd = new SyncKeyDAO(currentContext);
			// The email collection is tracked by its Inbox row.
			syd.selectKey(currentContext, "Inbox", AccountUtils.selectedAccount);
			syd.close();

			if (SyncKey.instance().getCollectionSyncKey() == null) {
				FolderSync.inStance().updateSyncKeys(currentContext, "Inbox", "0", AccountUtils.selectedAccount);
				callEmailSync();

			} else if (SyncKey.instance().getCollectionSyncKey().trim().equals("0")) {

				showDialogYesNo("Email collection was not synchronized. Do you wish to synchronize Email now?",
						activity.getString(R.string.home_label));
			} else {

				if (mytimer != null) {
					mytimer.cancel();
					mytimer = null;
				}
				retry = 0;

				if (mytimer == null) {
					mytimer = new Timer();
					mytimer.schedule(new TimerTask() {

						@Override
						public void run() {
							retry++;
							if (retry > 10) {
								try {

									activity.dismissDialog(DIALOG2_KEY);
								} catch (Exception e) {

								}

								cancel();
								mytimer = null;
								retry = 0;

							}

							// The list opens on its inbox tab.
							EmailExpList.mSelectedFolderName = "tab_inbox";
							Intent iEmail = new Intent(currentContext, EmailExpList.class);
							iEmail.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							activity.startActivity(iEmail);
							activity.finish();
						}
					}, 0, delay);
				}
			}
		}

	} // end of launchEmail.

	/**
	 * Opens MenuGrid with the same shared-timer pattern as the collection launchers, without
	 * checking any sync key.
	 */
	public void launchMainMenu() {

		if (mytimer != null) {
			mytimer.cancel();
			mytimer = null;
		}
		retry = 0;

		if (mytimer == null) {
			mytimer = new Timer();
			mytimer.schedule(new TimerTask() {

				@Override
				public void run() {
					retry++;
					if (retry > 10) {
						try {

							activity.dismissDialog(DIALOG2_KEY);
						} catch (Exception e) {

						}

						cancel();
						mytimer = null;
						retry = 0;

					}

					Intent iAccount = new Intent(
							activity.getApplicationContext(), MenuGrid.class);
					iAccount.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

					activity.startActivity(iAccount);
					activity.finish();

				}
			}, 0, delay);
		}
	}
	
	/**
	 * Launch the Tasks collection.
	 */
	public void launchTasks(){

		// Same decision flow as the other launchers, applied to the Tasks row. The task list opens
		// on its today tab.
		boolean flgSync = false;
		int iNoRows = 0;
		EmailDAO emd = new EmailDAO(currentContext);
		StringUtil.flgInsideApp = true;
		policyRetried = false;
		// check in the sync key table.
		iNoRows = emd.getRows(currentContext, "DB_EAS_SYNCKEY" + AccountUtils.ihashCode());
		if (iNoRows == 0) // No entry
		{
			flgSync = true;
		}
		emd.close();

		if (flgSync) // No row found in the sync key table so forcing user to sync.
		{

			showDialogYesNo("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?",
					activity.getString(R.string.home_label));
		} else {

			SyncKeyDAO syd = new SyncKeyDAO(currentContext);
			syd.selectKey(currentContext, "Tasks", AccountUtils.selectedAccount);
			syd.close();

			if (SyncKey.instance().getCollectionSyncKey() == null) {

				FolderSync.inStance().updateSyncKeys(currentContext, "Tasks", "0", AccountUtils.selectedAccount);

				callTaskSync();

			} else if (SyncKey.instance().getCollectionSyncKey().trim().equals("0")) {

				showDialogYesNo("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?",
						activity.getString(R.string.home_label));

			} else {

				if (mytimer != null) {
					mytimer.cancel();
					mytimer = null;
				}
				retry = 0;

				if (mytimer == null) {
					mytimer = new Timer();
					mytimer.schedule(new TimerTask() {

						@Override
						public void run() {
							retry++;
							if (retry > 10) {
								try {

									activity.dismissDialog(DIALOG2_KEY);
								} catch (Exception e) {

								}

								cancel();
								mytimer = null;
								retry = 0;

							}

							TaskExpList.mSelectedFolderName = "tab_today";
							// Stored in the iTask field, which mHandler case 8 also assigns.
							iTask = new Intent(currentContext, TaskExpList.class);
							iTask.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							activity.startActivity(iTask);
							activity.finish();
						}
					}, 0, delay);
				}
			}
		}		

	} // end of launchTasks.

	/*
	 * Looper Thread. This thread starts on creation and keeps looping for
	 * sync result messages.
	 */
	class LooperThread extends Thread {
		@Override
		public void run() {
			// The Looper must be prepared before the Handlers are created, because each Handler
			// binds to the Looper of the thread that creates it.
			Looper.prepare();

			// define Handler object that receives messages to invoke a specific
			// synchronization operation as per command parameter
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// One DAO is opened per message. Only the error branch uses it, and the
					// finally block closes it.
					SyncKeyDAO syd = new SyncKeyDAO(currentContext);

					log("IN Handler: " + msg.what);						

					try {

						Message msgObj;
						Bundle data;

						// All failure codes share the first block: 0 full sync, 5 email, 3
						// calendar, 7 tasks and 9 contacts. Each handle method sends its own code
						// on an EASException or a pending wipe.
						switch (msg.what) 
						{
							case 0:

							case 5:

							case 3:

							case 7:

							case 9:

							// These two server errors are retried once rather than shown. Setting
							// flg449 makes the next handle*Sync call handlePolicy before syncing,
							// unless a wipe is pending. A missing errMsg is not retried and is
							// handled as a plain error below, as is the same error after the retry.
							if (!policyRetried && ("Device Provisioning required".equals(msg.getData().getString("errMsg")) || "Synchronization not enabled".equals(msg.getData().getString("errMsg")))) {								

								policyRetried = true;
								if (!PolicyHandler.flgWipe)
									flg449 = true;
								
								// Only the provisioning error clears the account's stored policy;
								// the not-enabled error keeps it.
								if (msg.getData().getString("errMsg").equals("Device Provisioning required"))
									account.setPolicy("");

								// Re-runs the same sync that failed, chosen by the failure code.
								if (msg.what == 0)
									callSync();
								else if (msg.what == 5)
									callEmailSync();
								else if (msg.what == 3)
									callCalendarSync();
								else if (msg.what == 7)
									callTaskSync();
								else if (msg.what == 9)
									callContactSync();
	
							} else {
								// synchronization has completed with
								// error. let ping operation take care of pings.

								PingHandler.DIRECT_PUSH
										.put(account.getEmailAddress(),
												Boolean.TRUE);
								// Before the dialog, push is turned back on, the manual sync is
								// marked finished for this account, and the progress screen
								// started with request code 9 is closed.
								AccountUtils.Manualsyncruning.put(
										account.getEmailAddress(), Boolean.FALSE);

								activity.finishActivity(9);

								// The wipe text sent by the handle methods is shown but not
								// stored. Any other message, including a null one, is written as
								// ERROR to the failed collection's sync key row.
								if (!"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.".equals(msg.getData().getString("errMsg"))) {
									
									String lst = msg.getData().getString("errMsg");
									
									String[] KEY = new String[1];
									String[] VALUES = new String[1];
									
									switch (msg.what) {

										// A full-sync failure marks all four collection rows.
										case 0:

											KEY[0] = "ERROR";
											VALUES[0] = lst;
											syd.updateSyncKey(currentContext,
													"Inbox", KEY, VALUES,
													AccountUtils.selectedAccount);
											syd.updateSyncKey(currentContext,
													"Contacts", KEY, VALUES,
													AccountUtils.selectedAccount);
											syd.updateSyncKey(currentContext,
													"Calendar", KEY, VALUES,
													AccountUtils.selectedAccount);
											syd.updateSyncKey(currentContext,
													"Tasks", KEY, VALUES,
													AccountUtils.selectedAccount);
											KEY = null;
											VALUES = null;
											break;
											
										case 3:
											KEY = new String[1];
											VALUES = new String[1];
											KEY[0] = "ERROR";
											VALUES[0] = lst;
											syd.updateSyncKey(currentContext,
													"Calendar", KEY, VALUES,
													AccountUtils.selectedAccount);
											KEY = null;
											VALUES = null;
											break;
											
										case 5:
											KEY = new String[1];
											VALUES = new String[1];
											KEY[0] = "ERROR";
											VALUES[0] = lst;
											syd.updateSyncKey(currentContext,
													"Inbox", KEY, VALUES,
													AccountUtils.selectedAccount);
											KEY = null;
											VALUES = null;
											break;
											
										case 7:
											KEY = new String[1];
											VALUES = new String[1];
											KEY[0] = "ERROR";
											VALUES[0] = lst;
											syd.updateSyncKey(currentContext,
													"Tasks", KEY, VALUES,
													AccountUtils.selectedAccount);
											KEY = null;
											VALUES = null;
											break;
											
										case 9:
											KEY = new String[1];
											VALUES = new String[1];
											KEY[0] = "ERROR";
											VALUES[0] = lst;
											syd.updateSyncKey(currentContext,
													"Contacts", KEY, VALUES,
													AccountUtils.selectedAccount);
											KEY = null;
											VALUES = null;
											break;											
									}									

								}

								// showDialog does nothing if the user has cancelled the progress
								// bar.
								showDialog(msg.getData().getString("errMsg"), "ERROR");
							}
							break;
	
						case 1:
	
							// Case 1 is posted by case 145. The success toast is skipped if the
							// user cancelled the progress bar.
							if (EASSync.mIsProgressBarCancelled == false) {
								
								Toast success = Toast.makeText(activity.getBaseContext(), R.string.sync_completed_msg, Toast.LENGTH_LONG);
								success.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
								success.show();
							}
							break;
	
						case 2:
	
							// Case 2 is posted by case 109. After the toast, the calendar cache
							// date is recomputed before the day view opens with result code 1.
							if (EASSync.mIsProgressBarCancelled == false) {
								
								Toast toast = Toast.makeText(currentContext, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
								toast.show();
	
								readCalendarCacheDate();
								
								StringUtil.calendarLaunch = true;
								Intent iCalendar = new Intent(currentContext, CalendarDayView.class);
								iCalendar.putExtra("DAY_VIEW_DATE", StringUtil.sCurrentDate);
								activity.startActivityForResult(iCalendar, 1);
								
							}
							break;
	
						case 6:
	
							// Case 6 is posted by handleEmailSync on success and opens the inbox.
							if (EASSync.mIsProgressBarCancelled == false) {
								
								Toast toast = Toast.makeText(currentContext, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
								toast.show();								
								
								EmailExpList.mSelectedFolderName = "tab_inbox";
								Intent iEmail = new Intent(currentContext,EmailExpList.class);
								activity.startActivityForResult(iEmail, 0);
							}
							break;
	
						case 8:
	
							// Case 8 is posted by handleTaskSync on success and opens the today
							// tab of the task list.
							if (EASSync.mIsProgressBarCancelled == false) {
	
								Toast toast = Toast.makeText(currentContext, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
								toast.show();
								
								TaskExpList.mSelectedFolderName = "tab_today";
								iTask = new Intent(currentContext, TaskExpList.class);
								iTask.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								activity.startActivityForResult(iTask, 3);
							}
							break;
	
						case 10:
	
							// Case 10 is posted by handleContactSync on success and opens the full
							// contact list.
							if (EASSync.mIsProgressBarCancelled == false) {
	
								Toast toast = Toast.makeText(currentContext, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
								toast.show();
	
										ContactList.flgSelectAll = false;
										Intent iCon = new Intent(currentContext,ContactList.class);
										Bundle bViewContact = new Bundle();
										bViewContact.putBoolean("SEARCH", false);
										bViewContact.putString("QUERY", "");
										iCon.putExtras(bViewContact);
										iCon.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										activity.startActivityForResult(iCon, 1);
							}
							break;
	
						case 11:
	
							// Case 11 shows the Msg text whether or not the progress bar was
							// cancelled.
							Toast toast = Toast.makeText(currentContext, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
							toast.show();
	
							break;
	
						case 12:	
							
							// Case 12 asks whether to run a full sync. Yes calls callSync; No only
							// closes the dialog.
							AlertDialog dialog = new AlertDialog.Builder(activity)
								.setTitle("Warning")
								.setMessage(R.string.sync_notdone)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
									
										callSync();
									}
								})
							.setNegativeButton("No", new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}
	
							}).create();
							dialog.show();
	
							break;
	
						case 109:

							// Case 109 matches the cmdType that handleCalendarSync puts in its
							// SyncCommand. It does the finish steps that handleEmailSync does
							// inline, releases the wake lock held since handleCalendarSync, and
							// posts case 2 to this same handler.
							PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), Boolean.TRUE);
							AccountUtils.Manualsyncruning.put(account.getEmailAddress(), Boolean.FALSE);

							Intent intent = new Intent(currentContext, PingService.class);
							intent.setAction("START_SYNC");
							currentContext.startService(intent);

							activity.finishActivity(9);

							releaseWakeLock();

							data = new Bundle();
							data.putString(
									"Msg",
									activity.getString(R.string.sync_completed_msg));

							msgObj = new Message();
							msgObj.setData(data);
							msgObj.what = 2;
							mHandler.sendMessage(msgObj);

							break;

						case 145:

							// Case 145 matches handleSync's cmdType. It recomputes the cache date,
							// closes the progress screen, releases the wake lock, restores the
							// push flags, restarts PingService and posts case 1.
							readCalendarCacheDate();

							log("#BEFORE CALL COLLECTION");
							log("#AFTER CALL COLLECTION");

							activity.finishActivity(9);

							releaseWakeLock();

							PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), Boolean.TRUE);
							AccountUtils.Manualsyncruning.put(account.getEmailAddress(), Boolean.FALSE);

							Intent pingIntent = new Intent(currentContext, PingService.class);
							pingIntent.setAction("START_SYNC");
							currentContext.startService(pingIntent);

							msgObj = new Message();
							msgObj.what = 1;
							mHandler.sendMessage(msgObj);

							break;

						}

					} catch (Exception e) {
						// An exception in any case ends handling of this message with nothing
						// shown to the user; the finally block still closes the DAO.
						return;
					} finally {
						if(syd != null)
							syd.close();
					}
				}
			};

			// Relays progress codes to ProgressView's handler while the progress bar is not
			// cancelled.
			mSyncNowLabelHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (!EASSync.mIsProgressBarCancelled)
						ProgressView.mHandler.sendEmptyMessage(msg.what);
				}
			};

			// Blocks here and dispatches queued messages to both handlers.
			Looper.loop();
		}
	}

	/**
	 * The message text stmt itself chooses which collection is added and synced. The four prompt
	 * strings compared below must match, character for character, the ones the launchers pass.
	 */
	void showDialogYesNo(String stmt, String sDialogLabel) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(sDialogLabel)
				.setMessage(stmt)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								AccountDAO acd = new AccountDAO(
										currentContext);
								Cursor mAccountCursor = null;

								try {
									// Reads the account settings table; only the first row's
									// COLLECTION value is used.
									mAccountCursor = acd.select(
											currentContext,
											"DB_EAS_SETTINGS"
													+ AccountUtils.ihashCode());

									mAccountCursor.moveToFirst();

									String sCollection = mAccountCursor
											.getString(mAccountCursor
													.getColumnIndexOrThrow("COLLECTION"));

									mAccountCursor.close();

									// An empty setting becomes an empty array, because splitting
									// an empty string yields one empty element rather than none.
									String aCollection[] = sCollection.length() == 0 ? new String[0] : sCollection
											.split(",");

									// Each block inserts the requested collection into the
									// existing list in the fixed order EMAIL, CONTACT, CALENDAR,
									// TASKS. For example, CONTACT,TASKS with Email requested
									// becomes EMAIL,CONTACT,TASKS, and any three-item list becomes
									// all four. A list that already holds the collection, or a
									// pair in another order, matches no branch and is written back
									// unchanged.
									if (stmt.equals("Email collection was not synchronized. Do you wish to synchronize Email now?")) 
									{
										if (aCollection.length == 0) {
											sCollection = "EMAIL";
										} else if (aCollection.length == 1) {
											if (aCollection[0].equals("CONTACT"))
												sCollection = "EMAIL,CONTACT";
											else if (aCollection[0]
													.equals("CALENDAR"))
												sCollection = "EMAIL,CALENDAR";
											else if (aCollection[0]
													.equals("TASKS"))
												sCollection = "EMAIL,TASKS";
										} else if (aCollection.length == 2) {

											if (aCollection[0].equals("CONTACT")
													&& aCollection[1]
															.equals("CALENDAR")) 
												sCollection = "EMAIL,CONTACT,CALENDAR";
											else if (aCollection[0]
													.equals("CONTACT")
													&& aCollection[1]
															.equals("TASKS")) 
												sCollection = "EMAIL,CONTACT,TASKS";
											else if (aCollection[0]
													.equals("CALENDAR")
													&& aCollection[1]
															.equals("TASKS")) 
												sCollection = "EMAIL,CALENDAR,TASKS";
										} else if (aCollection.length == 3) {
											sCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
										}
									} else if(stmt.equals("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?")) 
									{
										if (aCollection.length == 0) {
											sCollection = "CONTACT";
										} else if (aCollection.length == 1) {
											if (aCollection[0].equals("EMAIL"))
												sCollection = "EMAIL,CONTACT";
											else if (aCollection[0].equals("CALENDAR"))
												sCollection = "CONTACT,CALENDAR";
											else if (aCollection[0].equals("TASKS"))
												sCollection = "CONTACT,TASKS";
										} else if (aCollection.length == 2) {

											if (aCollection[0].equals("EMAIL") && aCollection[1].equals("CALENDAR")) 
												sCollection = "EMAIL,CONTACT,CALENDAR";
											else if (aCollection[0].equals("EMAIL") && aCollection[1].equals("TASKS")) 
												sCollection = "EMAIL,CONTACT,TASKS";
											else if (aCollection[0].equals("CALENDAR") && aCollection[1].equals("TASKS"))
												sCollection = "CONTACT,CALENDAR,TASKS";
										} else if (aCollection.length == 3) {
											sCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
										}
									} else if(stmt.equals("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?")) 
									{
										if (aCollection.length == 0) {
											sCollection = "CALENDAR";
										} else if (aCollection.length == 1) {
											if (aCollection[0].equals("EMAIL"))
												sCollection = "EMAIL,CALENDAR";
											else if (aCollection[0].equals("CONTACT"))
												sCollection = "CONTACT,CALENDAR";
											else if (aCollection[0].equals("TASKS"))
												sCollection = "CALENDAR,TASKS";
										} else if (aCollection.length == 2) {

											if (aCollection[0].equals("EMAIL") && aCollection[1].equals("CONTACT")) 
												sCollection = "EMAIL,CONTACT,CALENDAR";
											else if (aCollection[0].equals("EMAIL") && aCollection[1].equals("TASKS")) 
												sCollection = "EMAIL,CALENDAR,TASKS";
											else if (aCollection[0].equals("CONTACT") && aCollection[1].equals("TASKS"))
												sCollection = "CONTACT,CALENDAR,TASKS";
										} else if (aCollection.length == 3) {
											sCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
										}
									} else if(stmt.equals("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?")) 
									{
										if (aCollection.length == 0) {
											sCollection = "TASKS";
										} else if (aCollection.length == 1) {
											if (aCollection[0].equals("EMAIL"))
												sCollection = "EMAIL,TASKS";
											else if (aCollection[0].equals("CONTACT"))
												sCollection = "CONTACT,TASKS";
											else if (aCollection[0].equals("CALENDAR"))
												sCollection = "CALENDAR,TASKS";
										} else if (aCollection.length == 2) {
											if (aCollection[0].equals("EMAIL") && aCollection[1].equals("CONTACT")) 
												sCollection = "EMAIL,CONTACT,TASKS";
											else if (aCollection[0].equals("EMAIL") && aCollection[1].equals("CALENDAR")) 
												sCollection = "EMAIL,CALENDAR,TASKS";
											else if (aCollection[0].equals("CONTACT") && aCollection[1].equals("CALENDAR"))
												sCollection = "CONTACT,CALENDAR,TASKS";
										} else if (aCollection.length == 3) {
											sCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
										}
									}
									
									// The merged list is written back to the settings table before
									// the matching sync starts.
									String[] KEY = {"COLLECTION"};
									String[] VALUES = {sCollection};
									acd.update(currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode(), KEY, VALUES);
									
									KEY = null;
									VALUES = null;

									// Starts the sync chosen by the same message text, on a new
									// thread behind the progress screen.
									if (stmt.equals("Email collection was not synchronized. Do you wish to synchronize Email now?"))
										callEmailSync();
									else if (stmt.equals("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?"))
										callCalendarSync();
									else if (stmt.equals("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?"))
										callTaskSync();
									else if (stmt.equals("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?"))
										callContactSync();

								} catch (Exception e) {
									// An error here, such as an empty settings cursor, skips both
									// the update and the sync; the dialog is still dismissed
									// afterwards.
									e.printStackTrace();
								} finally {
									if (mAccountCursor != null && !mAccountCursor.isClosed())
										mAccountCursor.close();
									if (acd != null)
										acd.close();
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								try {
									// Cancel only dismisses. dismissDialog throws when no dialog
									// with that id was shown, and the empty catch absorbs that.
									activity.dismissDialog(DIALOG2_KEY);
									dialog.dismiss();
								} catch (Exception e) {

								}
							}
						}).create();
		dialog.show();
	} // end of showDialogYesNo.

	/**
	 * Shows the progress screen as request code 9, which the finish paths close with
	 * finishActivity(9). It then clears the cancel flag and runs handleEmailSync on a new thread.
	 */
	private void callEmailSync() {

		Intent i = new Intent(activity, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				activity.getString(R.string.alert_synchronizing));
		activity.startActivityForResult(i, 9);
		EASSync.mIsProgressBarCancelled = false;

		new Thread() {
			public void run() {

				// While the manual sync runs, direct push and scheduled sync are turned off for
				// this account and the manual-sync flag is set. The finish paths set DIRECT_PUSH
				// back to true and Manualsyncruning to false.
				PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),
						Boolean.FALSE);
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(),
						Boolean.TRUE);
				Schedulealarm.SCHEDULE_SYNC.put(account.getEmailAddress(),
						Boolean.FALSE);
				if (EASSync.poling) {
				}
				handleEmailSync();
			}
		}.start();
	}

	/**
	 * Runs on the worker thread. It takes a fresh partial wake lock, provisions first if flg449 is
	 * set, and then either reports a pending wipe or syncs Inbox through EASController.
	 */
	private void handleEmailSync() {

		PowerManager pm = null;

		try {

			pm = (PowerManager) activity
					.getSystemService(Context.POWER_SERVICE);

			// Releasing first means a lock from an earlier sync is not left held once the field is
			// replaced.
			releaseWakeLock();

			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"RemoSync Tag");
			wakeLock.acquire();

			try {

				FolderBean FB = new FolderBean();
				FB.setFName("Inbox");

				if (flg449) {
					// first do the provisioning on this work thread
					flg449 = false;
					EASController.getInstance(activity.getApplication())
							.handlePolicy(account, mSyncNowLabelHandler);
				}

				Message msgObj;
				Bundle data;

				// A wipe flagged by PolicyHandler stops the sync and sends code 5 with the wipe
				// text; mHandler shows that text without writing it to the sync key table.
				if (PolicyHandler.flgWipe) {

					activity.finishActivity(9);
					releaseWakeLock();

					data = new Bundle();
					data.putString(
									"errMsg",
									"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");

					msgObj = new Message();
					msgObj.setData(data);
					msgObj.what = 5;
					mHandler.sendMessage(msgObj);

				} else {

					// call for email synchronization
					EASController.getInstance(activity.getApplication()).syncEmail(account, "Inbox", FB.getFsid(),	mSyncNowLabelHandler);

					// After syncEmail returns, push, PingService, the progress screen and the wake
					// lock are restored here, before code 6 is posted to open the inbox.
					PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),
							Boolean.TRUE);
					AccountUtils.Manualsyncruning.put(
							account.getEmailAddress(), Boolean.FALSE);

					Intent intent = new Intent(currentContext, PingService.class);
					intent.setAction("START_SYNC");
					currentContext.startService(intent);

					activity.finishActivity(9);
					releaseWakeLock();

					data = new Bundle();
					data.putString("Msg", activity.getString(R.string.sync_completed_msg));

					msgObj = new Message();
					msgObj.setData(data);
					msgObj.what = 6;
					mHandler.sendMessage(msgObj);

				}

			} catch (EASException e) {

				// when synchronization
				// fails, display an error message to user.

				activity.finishActivity(9);

				releaseWakeLock();

				// Code 5 with the exception text lets mHandler retry once after provisioning, or
				// else store and show the error.
				Message msgObj = new Message();
				Bundle data = new Bundle();

				data.putString("errMsg", e.getMessage());

				msgObj.setData(data);
				msgObj.what = 5;
				mHandler.sendMessage(msgObj);

				// also let Ping service get started.

				Intent intent = new Intent(currentContext, PingService.class);
				intent.setAction("START_SYNC");
				currentContext.startService(intent);

			}

		} catch (Exception e) {
			// Other failures are not reported to mHandler, so no dialog or retry follows; only the
			// progress screen, the wake lock and the manual-sync flag are reset.
			e.printStackTrace();
			activity.finishActivity(9);
			releaseWakeLock();
			AccountUtils.Manualsyncruning.put(account.getEmailAddress(), Boolean.FALSE);
		}
	} // end of handleEmailSync.

	/**
	 * Same steps as callEmailSync, but the new thread runs handleTaskSync.
	 */
	private void callTaskSync() {

		Intent i = new Intent(activity, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				activity.getString(R.string.alert_synchronizing));
		activity.startActivityForResult(i, 9);
		EASSync.mIsProgressBarCancelled = false;

		new Thread() {
			public void run() {

				PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),
						Boolean.FALSE);
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(),
						Boolean.TRUE);
				Schedulealarm.SCHEDULE_SYNC.put(account.getEmailAddress(),
						Boolean.FALSE);
				if (EASSync.poling) {
				}
				handleTaskSync();
			}
		}.start();
	}

	/**
	 * Same sequence as handleEmailSync, using syncTasks. A failure or pending wipe sends code 7,
	 * and success sends code 8.
	 */
	private void handleTaskSync() {

		releaseWakeLock();
		wakeLock = null;
		PowerManager pm = (PowerManager) activity
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wakeLock.acquire();
		try {
			if (flg449) {
				// first do the provisioning on this work thread
				flg449 = false;
				EASController.getInstance(activity.getApplication()).handlePolicy(
						account, mSyncNowLabelHandler);
			}
			Message msgObj = new Message();
			Bundle data = new Bundle();

			if (PolicyHandler.flgWipe) {

				activity.finishActivity(9);
				releaseWakeLock();
				
				data = new Bundle();
				data.putString("errMsg","Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				
				msgObj = new Message();
				msgObj.setData(data);
				msgObj.what = 7;
				mHandler.sendMessage(msgObj);
				
			} else {
				
				// call for task synchronization
				EASController.getInstance(activity.getApplication()).syncTasks(account, mSyncNowLabelHandler);
				
				PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),
						Boolean.TRUE);
				AccountUtils.Manualsyncruning.put(
						account.getEmailAddress(), Boolean.FALSE);
				
				Intent intent = new Intent(currentContext, PingService.class);
				intent.setAction("START_SYNC");
				currentContext.startService(intent);
				
				activity.finishActivity(9);
				releaseWakeLock();
				
				data = new Bundle();
				data.putString("Msg", activity.getString(R.string.sync_completed_msg));
				
				msgObj = new Message();
				msgObj.setData(data);
				msgObj.what = 8;
				mHandler.sendMessage(msgObj);
			}
		} catch (EASException e) {
			
			activity.finishActivity(9);
			releaseWakeLock();
			
			Message msgObj = new Message();
			Bundle data = new Bundle();
			
			data.putString("errMsg", e.getMessage());
			
			msgObj.setData(data);
			msgObj.what = 7;
			mHandler.sendMessage(msgObj);
			
			// also let Ping service get started.
			Intent intent = new Intent(currentContext, PingService.class);
			intent.setAction("START_SYNC");
			currentContext.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
			activity.finishActivity(9);
			releaseWakeLock();
			AccountUtils.Manualsyncruning.put(account.getEmailAddress(), Boolean.FALSE);
		}
	} // end of handleTaskSync.
	
	/**
	 * Same steps as callEmailSync, but the new thread runs handleContactSync.
	 */
	private void callContactSync() {
		Intent i = new Intent(activity, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				activity.getString(R.string.alert_synchronizing));
		activity.startActivityForResult(i, 9);

		EASSync.mIsProgressBarCancelled = false;

		new Thread() {
			public void run() {

				PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),
						Boolean.FALSE);
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(),
						Boolean.TRUE);
				Schedulealarm.SCHEDULE_SYNC.put(account.getEmailAddress(),
						Boolean.FALSE);
				if (EASSync.poling) {
				}
				handleContactSync();
			}
		}.start();
	}

	/**
	 * Same sequence as handleEmailSync, using syncContacts. A failure or pending wipe sends code
	 * 9, and success sends code 10.
	 */
	private void handleContactSync() {

		releaseWakeLock();
		wakeLock = null;
		PowerManager pm = (PowerManager) activity
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wakeLock.acquire();

		try {

			if (flg449) {
				// first do the provisioning on this work thread
				flg449 = false;
				EASController.getInstance(activity.getApplication()).handlePolicy(
						account, mSyncNowLabelHandler);
			}

			Message msgObj = new Message();
			Bundle data = new Bundle();
			
			if (PolicyHandler.flgWipe) {
				
				activity.finishActivity(9);
				releaseWakeLock();
				
				data = new Bundle();
				data.putString("errMsg","Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				
				msgObj = new Message();
				msgObj.setData(data);
				msgObj.what = 9;
				mHandler.sendMessage(msgObj);
				
			} else {

				// call for contact synchronization
				EASController.getInstance(activity.getApplication()).syncContacts(account, mSyncNowLabelHandler);

				PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), Boolean.TRUE);
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(), Boolean.FALSE);

				Intent intent = new Intent(currentContext, PingService.class);
				intent.setAction("START_SYNC");
				currentContext.startService(intent);

				activity.finishActivity(9);
				releaseWakeLock();

				data = new Bundle();
				data.putString("Msg", activity.getString(R.string.sync_completed_msg));

				msgObj = new Message();
				msgObj.setData(data);
				msgObj.what = 10;
				mHandler.sendMessage(msgObj);
			
			}

		} catch (EASException e) {
			// when synchronization fails, display an error
			// message to user.

			activity.finishActivity(9);

			releaseWakeLock();

			Message msgObj = new Message();
			Bundle data = new Bundle();

			data.putString("errMsg", e.getMessage());

			msgObj.setData(data);
			msgObj.what = 9;
			mHandler.sendMessage(msgObj);

			// also let Ping service get started.

			Intent intent = new Intent(currentContext, PingService.class);
			intent.setAction("START_SYNC");
			currentContext.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
			activity.finishActivity(9);
			releaseWakeLock();
			AccountUtils.Manualsyncruning.put(account.getEmailAddress(), Boolean.FALSE);
		}
	} // end of handleContactSync.
	
	/**
	 * Error dialog. Its OK button finishes the activity if a wipe is flagged; with the label
	 * DayView it recomputes the cache date and reopens the calendar day view.
	 */
	void showDialog(String stmt, String sDialogLabel) {
		if (!EASSync.mIsProgressBarCancelled) {
			AlertDialog dialog = new AlertDialog.Builder(activity)
					.setTitle(sDialogLabel)
					.setMessage(stmt)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

									if (PolicyHandler.flgWipe) {
										activity.finish();
									} else {
										if (sDialogLabel.equals("DayView")) {

											readCalendarCacheDate();

											StringUtil.calendarLaunch = true;
											Intent iCalendar = new Intent(
													currentContext,
													CalendarDayView.class);
											iCalendar.putExtra(
													"DAY_VIEW_DATE",
													StringUtil.sCurrentDate);
											activity.startActivityForResult(
													iCalendar,
													1);

										}
									}
								}
							}).create();
			dialog.show();
		}
	} // end of showDialog.

	private void callCalendarSync() {

		// Like callEmailSync, but with the calendar progress label; any exception thrown by
		// handleCalendarSync on the new thread is discarded.
		Intent i = new Intent(activity.getApplicationContext(),
				ProgressView.class);

		i.putExtra("PROGRESSBAR_LABEL",
				activity.getString(R.string.syncing_calendar));

		activity.startActivityForResult(i, 9);

		EASSync.mIsProgressBarCancelled = false; // reset cancel button value.

		new Thread() {
			public void run() {
				try {

					PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),
							Boolean.FALSE);
					AccountUtils.Manualsyncruning.put(
							account.getEmailAddress(), Boolean.TRUE);
					Schedulealarm.SCHEDULE_SYNC.put(account.getEmailAddress(),
							Boolean.FALSE);
					if (EASSync.poling) {
					}
					handleCalendarSync();

				} catch (Exception e) {

				}
			}
		}.start();

	} // end of callCalendarSync.

	/**
	 * Releases the lock only while it is still held, so a second call after a release does
	 * nothing; the field itself keeps its reference.
	 */
	private void releaseWakeLock() {
		try {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prepares the wake lock and provisioning like handleEmailSync, but hands the sync to
	 * SyncManager as a SyncCommand of type 109 whose handler is mHandler. The finish steps
	 * therefore run in mHandler case 109, and the wake lock stays held until that case releases
	 * it.
	 */
	private void handleCalendarSync() {

		releaseWakeLock();
		wakeLock = null;
		PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wakeLock.acquire();

		try {

			FolderBean FB = new FolderBean();
			FB.setFName("Inbox");

			if (flg449) {

				// first do the provisioning on this work thread
				flg449 = false;
				EASController.getInstance(activity.getApplication()).handlePolicy(
						account, mSyncNowLabelHandler);
			}

			Message msgObj = new Message();
			Bundle data = new Bundle();

			if (PolicyHandler.flgWipe) {

				activity.finishActivity(9);
				releaseWakeLock();
				
				data = new Bundle();
				data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				
				msgObj = new Message();
				msgObj.setData(data);
				msgObj.what = 3;
				mHandler.sendMessage(msgObj);

			} else {

				// hand the calendar synchronization to the sync manager

				SyncCommand cmd = new SyncCommand();

				cmd.account = account;
				cmd.handler = mHandler;
				cmd.context = currentContext;
				cmd.app = activity.getApplication();
				cmd.cmdType = 109;
				cmd.progressHandler = mSyncNowLabelHandler;

				SyncManager.getInstance(AccountUtils.selectedAccount)
						.execute(cmd);

				// Set to true again after execute returns; mHandler case 109 sets it back to
				// false.
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(),
						Boolean.TRUE);

			}

		} catch (EASException e) {

			// when synchronization fails, display an error
			// message to user.

			activity.finishActivity(9);

			releaseWakeLock();

			Message msgObj = new Message();
			Bundle data = new Bundle();

			data.putString("errMsg", e.getMessage());

			msgObj.setData(data);
			msgObj.what = 3;
			mHandler.sendMessage(msgObj);

			// also let Ping service get started.

			Intent intent = new Intent(currentContext, PingService.class);
			intent.setAction("START_SYNC");
			currentContext.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
			activity.finishActivity(9);
			releaseWakeLock();
			AccountUtils.Manualsyncruning.put(account.getEmailAddress(), Boolean.FALSE);
		}
	}

	/**
	 * Derives StringUtil.iCalendarCacheDate from the Calendar row's INIT_SYNC value. The value is
	 * converted to local time, moved back one month, and formatted as four year digits, two month
	 * digits and two day digits followed by T000000Z.
	 */
	private void readCalendarCacheDate() {
		
		SyncKeyDAO syd = new SyncKeyDAO(activity.getApplicationContext());		
		
		try {
			
			Cursor cursorKey = syd.select(currentContext,AccountUtils.selectedAccount);
			
			// Walks every sync key row of the account; if several rows are named Calendar, the
			// last one wins.
			if (cursorKey.moveToFirst()) {
				do {
					
					if (cursorKey.getString(cursorKey.getColumnIndexOrThrow("COLLECTION_NAME")).equals("Calendar")) 
					{
						initSyncDate = cursorKey.getString(cursorKey.getColumnIndexOrThrow("INIT_SYNC"));
					}
					
				} while (cursorKey.moveToNext());
			}
			
			cursorKey.close();				
			
			log("GMT initSyncDate:"+initSyncDate);
			
			// A null or empty INIT_SYNC leaves the cache date as it was.
			if ((initSyncDate != null) && (!initSyncDate.equals(""))) {

				// convert initSyncDate GMT to local
				initSyncDate = CalculateDays.instance(currentContext).convertTimeGtoL(CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(initSyncDate), false, initSyncDate);
				
				log("Local initSyncDate:"+initSyncDate); 
				
				// cache date is one month before the initial sync date.
				cal = Calendar.getInstance();
				// The local value must start with year, month and day digits. A shorter or
				// non-numeric string throws, the exception is printed, and the cache date stays
				// unchanged, since it is assigned only after parsing.
				iYear = Integer.parseInt(initSyncDate.substring(0, 4));
				iMonth = Integer.parseInt(initSyncDate.substring(4, 6));
				// Calendar months are zero-based, so the parsed month is lowered by one here and
				// raised again when formatting.
				iMonth = iMonth - 1;
				iDate = Integer.parseInt(initSyncDate.substring(6, 8));
				// set keeps the current time of day; only year, month and day reach the result.
				cal.set(iYear, iMonth, iDate);
				
				// Rolling back one month moves a January date into December of the previous year.
				// A day past the end of the shorter earlier month is clamped to that month's last
				// day, so day 31 becomes day 30, or day 28 or 29 in February.
				cal.add(Calendar.MONTH, -1);
				
				StringUtil.iCalendarCacheDate = "" + cal.get(Calendar.YEAR);
				iMonth = cal.get(Calendar.MONTH);
				iMonth = iMonth + 1;
				// Month and day are zero-padded to two digits, so month 7 and day 5 give 0705.
				if (iMonth < 10)
					StringUtil.iCalendarCacheDate = StringUtil.iCalendarCacheDate
							+ "0";
				StringUtil.iCalendarCacheDate = StringUtil.iCalendarCacheDate
						+ iMonth;
				iDate = cal.get(Calendar.DATE);
				if (iDate < 10)
					StringUtil.iCalendarCacheDate = StringUtil.iCalendarCacheDate
							+ "0";
				StringUtil.iCalendarCacheDate = StringUtil.iCalendarCacheDate
						+ iDate;
				StringUtil.iCalendarCacheDate = StringUtil.iCalendarCacheDate
						+ "T000000Z";
				
				log("StringUtil.iCalendarCacheDate::"+ StringUtil.iCalendarCacheDate);
				
				// Clearing the field means a later call that finds no Calendar row leaves the
				// cache date alone.
				initSyncDate = null;
				cal = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (syd != null)
				syd.close();
		}
		
	} // end of readCalendarCacheDate.
	
	private void callSync() {

		// Starts a full manual sync. On a new thread it turns off push and scheduled sync, runs
		// handleSync and then recomputes the calendar cache date; any exception there is
		// discarded.
		EASSync.mIsProgressBarCancelled = false; // reset cancel button value.

		// Proceed now with operation on a different thread. UI thread only
		// handles UI stuff

		Intent i = new Intent(activity, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				activity.getString(R.string.alert_synchronizing));
		activity.startActivityForResult(i, 9);

		new Thread() {
			public void run() {

				try {

					PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),
							Boolean.FALSE);
					AccountUtils.Manualsyncruning.put(
							account.getEmailAddress(), Boolean.TRUE);
					Schedulealarm.SCHEDULE_SYNC.put(account.getEmailAddress(),
							Boolean.FALSE);
					if (EASSync.poling) {
					}
					handleSync();

					readCalendarCacheDate();

				} catch (Exception e) {

				}
			}
		}.start();

	}

	/*****************************************************************************
	 * Manual Sync operation
	 *****************************************************************************/

	private void handleSync() {
		{

			// Runs on callSync's thread. It takes a fresh wake lock and clears EASSync.flgOnPause
			// before provisioning or syncing.
			PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			releaseWakeLock();
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
			wakeLock.acquire();
			EASSync.flgOnPause = false;

			try {

				if (flg449) {
					// first do the provisioning on this work thread
					flg449 = false;
					EASController.getInstance(activity.getApplication())
							.handlePolicy(account, mSyncNowLabelHandler);
				}

				Message msgObj;
				Bundle data;

				// A pending wipe sends code 0, which mHandler shows without storing it.
				if (PolicyHandler.flgWipe) {

					activity.finishActivity(9);
					releaseWakeLock();

					data = new Bundle();
					data.putString("errMsg",
							"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");

					msgObj = new Message();
					msgObj.setData(data);
					msgObj.what = 0;
					mHandler.sendMessage(msgObj);

				} else {

					// The full sync goes to SyncManager as command type 145 for Inbox; mHandler
					// case 145 finishes it and releases the wake lock.
					FolderBean FB = new FolderBean();
					FB.setFName("Inbox");

					// the result comes back to mHandler.
					SyncCommand cmd = new SyncCommand();

					cmd.account = account;
					cmd.handler = mHandler;
					cmd.context = activity.getApplicationContext();
					cmd.app = activity.getApplication();
					cmd.cmdType = 145;
					cmd.data = "Inbox";
					cmd.folderID = FB.getFsid();

					cmd.progressHandler = mSyncNowLabelHandler;

					SyncManager.getInstance(AccountUtils.selectedAccount)
							.execute(cmd);

				}

			} catch (EASException e) {

				// when synchronization fails, display an error
				// message to user.

				activity.finishActivity(9);

				releaseWakeLock();

				Message msgObj = new Message();
				Bundle data = new Bundle();

				data.putString("errMsg", e.getMessage());

				msgObj.setData(data);
				// Code 0 either starts the single provisioning retry through callSync or writes
				// the error to all four collection rows.
				msgObj.what = 0;
				mHandler.sendMessage(msgObj);

				// also let Ping service get started.
				Intent intent = new Intent(currentContext, PingService.class);
				intent.setAction("START_SYNC");
				currentContext.startService(intent);
			}

		}
	} // end of handleSync.

	/**
	 * Has an empty body, so every log call in this class has no effect.
	 */
	private void log(String msg) {

	}
}
