/*
 * Decides where each app launch goes. It reads the default account from the local database and,
 * based on its PIN settings and elapsed time, opens the main menu, a PIN screen or account
 * settings. With no default account, it either restores one from a backup text file and runs a
 * first sync, or shows a license screen. Child screens are started for result under request codes,
 * and onActivityResult routes their outcomes, mostly by starting MenuGrid under code 9 and
 * finishing once the menu returns. Much state is static and shared with other classes: while
 * StringUtil.flgInsideApp is set, a new onCreate finishes at once, and the CalendarUtil,
 * PingService and ContactUtils caches are cleared on most exits. The restore sync runs on a worker
 * thread and reports back through mHandler, which retries once on two known errors.
 */
package com.galmeren.eas.tabco.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.AccountHandler;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.ScheduleBean;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.contact.ContactUtils;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.email.FolderBean;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.account.AccountSettings;
import com.galmeren.eas.tabco.ui.activity.account.PinEntry;
import com.galmeren.eas.tabco.ui.activity.account.PinPrompt;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;
import com.galmeren.tabcoemail.service.MailService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

/**
 * Also the click listener for the release-notes Done button, which repeats the account decision
 * made in launchApp.
 */
public class EASSync extends Activity implements View.OnClickListener
{
	/**
	 * Holds the Application from the latest onCreate; it is public static, so it can be read from
	 * anywhere once set.
	 */
	public static Application application;
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	public static final String DEVICEMODEL = "V-W8";
	/**
	 * Reset by callSync. While true, progress updates are dropped, the error dialog is not shown
	 * and the success path does not open the menu.
	 */
	public static boolean mIsProgressBarCancelled = false;
	public static boolean poling = false;
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;
	/**
	 * Loaded from the account row in launchApp and onClick. Before PinEntry opens, iPass_Exp is
	 * forced to 1 and a DEVICE_WIPE of -1 becomes 3.
	 */
	public static int iPass_Exp = 0;
	public static int iDeviceWipe = 6;
	public static int iDeviceWipePassCount = 0;
	public static int iDeviceWipeCount = 0;
	public static String sPassword = "";
	public static boolean bPinEntry = false;
	public static boolean bpassentry = false;
	public static String sOrder = "DATE";
	public static int iSortId = 0;
	public static boolean flgsuccess = false;
	public static boolean flgOnPause = false;
	public static boolean flgPinClass = false;
	/**
	 * Starts at 1 and rises by two before most MenuGrid launches. onCreate and launchApp compare
	 * it with 3, and the PIN result path resets it to 0 after starting the menu.
	 */
	public static int iMenuCounter = 1;
	int count = 0;
	private String sBackupAccount = "";
	Account account = new Account();
	/**
	 * True until handleSync has handled the account policy once; mHandler sets it again for its
	 * single retry.
	 */
	boolean flg449 = true;
	/**
	 * Set on the first retryable error, so that a second such error is shown instead of retried.
	 */
	boolean policyRetried = false;
	/**
	 * REMEMBER_PIN of the default account, -1 until read. A value of 0 always leads to PIN entry.
	 * Values 1, 3 and 5 give a timeout of that many minutes when no inactivity timeout is set. A
	 * value of 24 requires LAST_LOGIN to equal today's day of the month.
	 */
	static int iPromptPin = -1;
	public static boolean lastPingCompleted = true;
	public static boolean flgBilling = false;
	public static boolean flgBillingSupport = false;
	public static boolean flgTrialCheck = false;
	public static boolean flgFromInsideApp = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		flgFromInsideApp = false;
		application = getApplication();
		AccountDAO acd = new AccountDAO(this);
		try {
			
			log("oncreate EASSYNC called******************: " + System.currentTimeMillis());
			log("StringUtil.flgInsideApp: " + StringUtil.flgInsideApp + "######" + getIntent());
			
			EASController.TOMAINMENU = true;
			// Only a launch with no reminder or task screen open and no existing session proceeds.
			// Otherwise the ping ringtone is silenced and the activity closes, so a second launch
			// does not start another flow.
			if (!StringUtil.flgRemOpen && !StringUtil.flgRemTaskOpen && !StringUtil.flgInsideApp)
			{
				StringUtil.flgInsideApp = true;
				flgPinClass = false;
				PolicyHandler.flgWipe = false; 
				currentContext = this;
				log("iMenuCounter: " + iMenuCounter + " flgOnPause:" + flgOnPause + " iPromptPin: " + iPromptPin);
				
				// finish() only schedules the close, so the backup read and launchApp below still
				// run in this call.
				if (flgOnPause && (iMenuCounter==3)){
					finish();
				}
				
				
				// Empty when the backup file is missing; launchApp falls back to it only when no
				// default account exists.
				sBackupAccount = ReadFile(); // Account information stored in a txt file 
				log("sBackupAccount@@@@@@@@@@@@@@@: " + sBackupAccount);
				try
				{
					count = acd.getRows(currentContext, "DB_EAS_ACCOUNT"); // Check if there are any email accounts in EAS DB
				}
				catch (Exception e)
				{
					count = 0; // Reading the account table failed
				}
				
				launchApp(); // Launch EAS App
			}
			else if (StringUtil.flgRemOpen || StringUtil.flgRemTaskOpen || StringUtil.flgInsideApp)
			{
				log("In Side App Flag: " + StringUtil.flgInsideApp);
				try
				{
					if (PingService.tone != null)
					{
						PingService.tone.stop(); //Stopping the ringtone
					}
				}
				catch (Exception e)
				{
				}
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			StringUtil.flgInsideApp = false;
			finish();
		} finally {
			if (acd != null) {
				acd.close();
				acd = null;
			}
		}

	}
		

	@Override
	protected void onPause(){
		
		// Captured here because onDestroy needs to know whether the activity was finished on
		// purpose or destroyed by the system.
		isFinish = isFinishing();

		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// When destroyed without finishing, the session flag is cleared, so the recreated activity
		// passes the guard in onCreate instead of closing at once.
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}
		try
		{
			// Closes any child screen still open under each request code this activity uses, so
			// none outlives it.
			finishActivity(25);
			finishActivity(7);
			finishActivity(9);
			finishActivity(33);
			finishActivity(0);
			super.onDestroy();
			if (mChecker != null)
				mChecker.onDestroy();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		log("requestCode: " + requestCode);
		log("resultCode: " + resultCode);
		log("onActivityResult flgOnPause@@@@@@@: " + flgOnPause);
		log("PolicyHandler.flgWipe: " + PolicyHandler.flgWipe);
		// A wipe reported by any child takes precedence over the request code: all shared caches
		// are dropped and the activity closes without reopening the menu.
		if (PolicyHandler.flgWipe)
		{
			PolicyHandler.flgWipe = false;
			StringUtil.flgInsideApp = false;
			PingService.cacheEmailList = null;
			CalendarUtil.events = null;
			CalendarUtil.bufferEndDate = null;
			CalendarUtil.bufferStartDate = null;
			CalendarUtil.curEvents = null;
			CalendarUtil.allDayEvent = null;
			CalendarUtil.durBuffer = null;
			CalendarUtil.durDayBuffer = null;
			CalendarUtil.eventBuffer = null;
			CalendarUtil.eventDayBuffer = null;
			CalendarUtil.eventsException = null;
			CalendarUtil.eventsREC = null; 
			ContactUtils.cacheContactBean = null;
			finish();
		}
		else
		{
			// Request codes: 7 for AccountSettings, PinPrompt and Introduction; 9 for MenuGrid and
			// ProgressView; 25 for PinEntry; 33 is only
			// ever finished.
			switch (requestCode)
			{
				case 0:
					if (PolicyHandler.flgWipe)
					{
						StringUtil.flgInsideApp = false;
						PingService.cacheEmailList = null;
						CalendarUtil.events = null;
						CalendarUtil.bufferEndDate = null;
						CalendarUtil.bufferStartDate = null;
						CalendarUtil.curEvents = null;
						CalendarUtil.allDayEvent = null;
						CalendarUtil.durBuffer = null;
						CalendarUtil.durDayBuffer = null;
						CalendarUtil.eventBuffer = null;
						CalendarUtil.eventDayBuffer = null;
						CalendarUtil.eventsException = null;
						CalendarUtil.eventsREC = null;
						ContactUtils.cacheContactBean = null;
						PolicyHandler.flgWipe = false; 
						finish();
					} 
					else
					{
						// Reopens the menu, passing on a PING action from the launching intent and
						// any PROCESS_ERROR and ERROR_MSG the child sent back.
						Intent iAccount = new Intent(this, MenuGrid.class); /* starting the main Menu */
						if (getIntent() != null && getIntent().getStringExtra("ACTION") != null && getIntent().getStringExtra("ACTION").equalsIgnoreCase("PING"))
						{
							iAccount.putExtra("ACTION", "PING");
						}
						if (data != null && data.getBooleanExtra("PROCESS_ERROR", false))
						{
							iAccount.putExtra("PROCESS_ERROR", data.getBooleanExtra("PROCESS_ERROR", false));
							iAccount.putExtra("ERROR_MSG", data.getStringExtra("ERROR_MSG"));
						}
						startActivityForResult(iAccount, 9);
					}
					break;
				case 25: /* Result of the PIN entry screen */
					log("IN PIN_PROMPT resultCode: " + resultCode + " flgOnPause: " + flgOnPause);
					PolicyHandler.flgWipe = false;
					StringUtil.flgInsideApp = true;
					// Result -1 is RESULT_OK and 0 is RESULT_CANCELED. Example: iMenuCounter 1
					// becomes 2, so finish() is skipped and the menu opens; with a PING action the
					// counter reaches 3 before being reset.
					if (!flgOnPause && resultCode == -1)
					{
						iMenuCounter++;
						log("IN PIN_PROMPT iMenuCounter: " + iMenuCounter);
						// finish() does not stop the menu launch below; it closes this activity as
						// well.
						if (iMenuCounter != 2)
						{
							finish();
						}
						Intent iAccount = new Intent(this, MenuGrid.class); /* starting the main Menu */
						if (getIntent() != null && getIntent().getStringExtra("ACTION") != null && getIntent().getStringExtra("ACTION").equalsIgnoreCase("PING"))
						{
							iMenuCounter++;
							iAccount.putExtra("ACTION", "PING");
						}
						if (data != null && data.getBooleanExtra("PROCESS_ERROR", false))
						{
							iAccount.putExtra("PROCESS_ERROR", data.getBooleanExtra("PROCESS_ERROR", false));
							iAccount.putExtra("ERROR_MSG", data.getStringExtra("ERROR_MSG"));
						}
						// With or without PING the menu is started under request 9, so its result
						// comes back through case 9, and the counter is reset to 0.
						startActivityForResult(iAccount, 9);// starting the MenuGrid after the Pin is Entered
						iMenuCounter = 0;
					}
					else if (resultCode == 0)
					{
						StringUtil.flgInsideApp = false;
						finish();
					}
					else if (resultCode == -1)
					{
						log("IN ELSE");
						flgOnPause = false;
						finish();
					}
					// When bpassentry is set, the session is ended after whichever outcome above
					// ran.
					if (bpassentry)
					{
						bpassentry = false;
						flgOnPause = false;
						StringUtil.flgInsideApp = false;
					}
					break;

				case 9: /* Returned from the main menu */
					// Back from the menu, the session ends. Unless a wipe happened, time zone data
					// and the CalculateDays singleton are reset and every sync alarm is
					// rescheduled; then the caches are cleared.
					flgOnPause = false;
					StringUtil.flgInsideApp = false;
					if (PolicyHandler.flgWipe)
					{
						PolicyHandler.flgWipe = false;
					}
					else
					{
						clearTimeZoneDetails();
						CalculateDays.instance = null;
						callService(currentContext, AccountUtils.selectedAccount);
					}
					PingService.cacheEmailList = null;
					CalendarUtil.events = null;
					CalendarUtil.bufferEndDate = null;
					CalendarUtil.bufferStartDate = null;
					CalendarUtil.curEvents = null;
					CalendarUtil.allDayEvent = null;
					CalendarUtil.durBuffer = null;
					CalendarUtil.durDayBuffer = null;
					CalendarUtil.eventBuffer = null;
					CalendarUtil.eventDayBuffer = null;
					CalendarUtil.eventsException = null;
					CalendarUtil.eventsREC = null;
					ContactUtils.cacheContactBean = null;
					finish();
					break;

				case 7:
					if (PolicyHandler.flgWipe) // Data has wiped the activity needs to finish
					{
						PingService.cacheEmailList = null;
						CalendarUtil.events = null;
						CalendarUtil.bufferEndDate = null;
						CalendarUtil.bufferStartDate = null;
						CalendarUtil.curEvents = null;
						CalendarUtil.allDayEvent = null;
						CalendarUtil.durBuffer = null;
						CalendarUtil.durDayBuffer = null;
						CalendarUtil.eventBuffer = null;
						CalendarUtil.eventDayBuffer = null;
						CalendarUtil.eventsException = null;
						CalendarUtil.eventsREC = null;
						ContactUtils.cacheContactBean = null;
						PolicyHandler.flgWipe = false; 
						finish();
					}
					else
					{
						// Success from settings, the PIN prompt or Introduction adds two to
						// iMenuCounter, like the other direct menu launches.
						if (resultCode == Activity.RESULT_OK)
						{
							iMenuCounter++;
							iMenuCounter++;
							flgFromInsideApp = false;
							Intent iAccount = new Intent(this, MenuGrid.class); /* starting the main Menu */
							if (getIntent() != null && getIntent().getStringExtra("ACTION") != null && getIntent().getStringExtra("ACTION").equalsIgnoreCase("PING"))
							{
								iAccount.putExtra("ACTION", "PING");
							}
							if (data != null && data.getBooleanExtra("PROCESS_ERROR", false))
							{
								iAccount.putExtra("PROCESS_ERROR", data.getBooleanExtra("PROCESS_ERROR", false));
								iAccount.putExtra("ERROR_MSG", data.getStringExtra("ERROR_MSG"));
							}
							startActivityForResult(iAccount, 9);//starting the main menu
						}
						else
						// Cancelled, so finish this activity
						{
							StringUtil.flgInsideApp = false;
							PingService.cacheEmailList = null;
							CalendarUtil.events = null;
							CalendarUtil.bufferEndDate = null;
							CalendarUtil.bufferStartDate = null;
							CalendarUtil.curEvents = null;
							CalendarUtil.allDayEvent = null;
							CalendarUtil.durBuffer = null;
							CalendarUtil.durDayBuffer = null;
							CalendarUtil.eventBuffer = null;
							CalendarUtil.eventDayBuffer = null;
							CalendarUtil.eventsException = null;
							CalendarUtil.eventsREC = null;
							ContactUtils.cacheContactBean = null;
							finish();
						}
					}
					break;
				// Code 33 is never started here; a result for it just closes that child.
				case 33:
					finishActivity(requestCode);
					break;
			}
		}
	}

	/*
	 * Handles the back key press: clears the cached data before leaving.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Clears the session flag and caches before super handles the key, so the usual back
		// behavior is kept and nothing stale is left for the next launch.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			StringUtil.flgInsideApp = false;
			PingService.cacheEmailList = null;
			CalendarUtil.events = null;
			CalendarUtil.bufferEndDate = null;
			CalendarUtil.bufferStartDate = null;
			CalendarUtil.curEvents = null;
			CalendarUtil.allDayEvent = null;
			CalendarUtil.durBuffer = null;
			CalendarUtil.durDayBuffer = null;
			CalendarUtil.eventBuffer = null;
			CalendarUtil.eventDayBuffer = null;
			CalendarUtil.eventsException = null;
			CalendarUtil.eventsREC = null;
			ContactUtils.cacheContactBean = null;
			flgOnPause = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Assigned this in onCreate before launchApp runs; used as the context for database access,
	 * dialogs and service starts.
	 */
	Context currentContext;

	/*
	 * Restarts the sync schedule alarm of every managed account on a
	 * background thread
	 */

	void callService(final Context mContext, String accountID)
	{
		// Captured into finals because the anonymous thread below needs them.
		final Context mcontext = mContext;
		final Application as = getApplication();

		new Thread()
		{
			public void run()
			{
				AccountsInfo ai = new AccountsInfo(mcontext);
				Cursor acur = null;
				try
				{
					String[] projection = { "EMAIL" };
					acur = ai.select(null, "DB_EAS_ACCOUNTSLIST", projection);
					if (acur.moveToFirst())
					{
						do
						{
							// Accounts whose address contains '\37' are skipped; this is the same
							// marker launchApp uses to send an account straight to the menu. For
							// the others, the schedule flag is cleared, the alarm stopped and the
							// next one set.
							if (acur.getString(acur.getColumnIndex("EMAIL")).indexOf('\37') < 0)
							{
								Schedulealarm.SCHEDULE_SYNC.put(acur.getString(acur.getColumnIndex("EMAIL")), false);
								Schedulealarm.instance(as, acur.getString(acur.getColumnIndex("EMAIL")))
								.stopalarm(acur.getString(acur.getColumnIndex("EMAIL")));
								Schedulealarm.instance(as, acur.getString(acur.getColumnIndex("EMAIL")))
								.setNextSchedule(acur.getString(acur.getColumnIndex("EMAIL")));
							}
						}
						while (acur.moveToNext());
					}
					if (acur != null)
					{
						acur.close();
						acur = null;
					}
				}
				catch (Exception e)
				{
				}
				finally
				{
					if (ai != null)
						ai.close();
				}
			}
		}.start();
	}

	/**
	 * Empties the static time zone fields in StringUtil; called when the menu returns.
	 */
	private void clearTimeZoneDetails()
	{
		StringUtil.sTimeZoneData = "";
		StringUtil.vTimeZoneData = null;
		StringUtil.sTimeZoneValue = "";
	}

	/**
	 * Reads the backup account file at this app-data path byte by byte, widening each byte to one
	 * char. A read error returns what was read so far, and a missing file returns an empty string.
	 */
	String ReadFile()
	{
		File file = new File("/data/data/com.galmeren.eas.tabco.ui.activity/account.txt");

		char current;
		StringBuffer strContent = new StringBuffer("");

		try
		{
			FileInputStream fin = new FileInputStream(file);
			while (true)
			{
				int i = fin.read();
				if (i == -1)
					break;
				current = (char) i;
				strContent.append(current);
			}
			fin.close();
			return strContent.toString();
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException ioe)
		{
		}
		return strContent.toString();
	}

	/*
	 * Launching progress bar and initiating the flow to download mails
	 */
	private void callSync()
	{
		// The progress screen opens under request 9 so that handleSync can close it with
		// finishActivity(9). The flag reset keeps an earlier cancel from hiding this run's
		// updates.
		mIsProgressBarCancelled = false;
		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.restoring_data));
		startActivityForResult(i, 9);
		new Thread()
		{
			public void run()
			{
				// Marks the account in the shared DIRECT_PUSH, Manualsyncruning and SCHEDULE_SYNC
				// maps before syncing. The success path and the final error path set
				// Manualsyncruning back to false.
				PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), true);
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(), true);
				Schedulealarm.SCHEDULE_SYNC.put(account.getEmailAddress(), false);
				if (poling)
				{
				}
				handleSync();
			}
		}.start();
	}

	/*
	 * Inserts the default sync settings for the selected account.
	 */
	public void insertSyncsettingsintoDB()
	{
		AccountDAO acd = new AccountDAO(this);
		try
		{
			// KEY and VALUES are positional: VALUES[i] is stored in column KEY[i], so both arrays
			// must change together.
			String[] KEY = new String[] { 	"SYNC_TYPE",
											"START_TIME", 
											"END_TIME", 
											"SYNC_DAYS", 
											"FREQUENCY",
											"ISACTIVE",
											"DAY_SELECTION", 
											"EMAIL" 
										};

			ScheduleBean sh = new ScheduleBean();
			String[] VALUES = new String[8];

			// First row: DirectPush, active, hours 0 to 23. Its FREQUENCY is whatever a new
			// ScheduleBean holds, since it is never set here.
			sh.SetSyncType("DirectPush");
			sh.setiSyncStartTime(0);
			sh.setiSyncEndTime(23);
			sh.setiSyncdays(127);
			sh.setiSyncActive(1);
			VALUES[0] = sh.getSyncType();
			VALUES[1] = String.valueOf(sh.getiSyncStartTime());
			VALUES[2] = String.valueOf(sh.getiSyncEndTime());
			VALUES[3] = String.valueOf(sh.getiSyncdays());
			VALUES[4] = String.valueOf(sh.getiSyncFrequency());
			VALUES[5] = String.valueOf(sh.getiSyncActive());
			VALUES[6] = "Every";
			VALUES[7] = AccountUtils.selectedAccount;
			// Tables are per account: the name ends with AccountUtils.ihashCode of the account's
			// address, while the EMAIL column takes AccountUtils.selectedAccount.
			acd.insert(currentContext, "DB_EAS_PERIODIC_SYNC" + AccountUtils.ihashCode(account.getEmailAddress()), KEY, VALUES);
			VALUES = null;
			
			ScheduleBean sh1 = new ScheduleBean();
			// Second row: ScheduleSync, inactive, start 23, end 0, FREQUENCY 60.
			sh1.SetSyncType("ScheduleSync");
			sh1.setiSyncStartTime(23);
			sh1.setiSyncEndTime(0);
			sh1.setiSyncdays(127);
			sh1.setiSyncFrequency(60);
			sh1.setiSyncActive(0);
			VALUES = new String[] { sh1.getSyncType(), String.valueOf(sh1.getiSyncStartTime()), String.valueOf(sh1.getiSyncEndTime()),
										String.valueOf(sh1.getiSyncdays()), String.valueOf(sh1.getiSyncFrequency()),
			                            String.valueOf(sh1.getiSyncActive()), "Every", AccountUtils.selectedAccount, };
			acd.insert(currentContext, "DB_EAS_PERIODIC_SYNC" + AccountUtils.ihashCode(account.getEmailAddress()), KEY, VALUES);
			VALUES = null;
			KEY = null;
			
			VALUES = new String[10];
			String[] KEY1 = new String[] { "COLLECTION", 
											"DIRECT_PUSH",
											"PERIODIC_SYNC", 
											"EMAIL_FILTERS",
											"SAVE_SENT_MESSAGES",
											"MAIL_ALERT_VIBRATE",
											"MAIL_ALERT_TONE", 
											"EMAIL_ALERT_FILTERS",
											"REMINDERS", 
											"EMAIL" };

			// The synced collections are stored as one comma-separated string.
			VALUES[0] = "EMAIL,CONTACT,CALENDAR,TASKS";
			VALUES[1] = "1"; // direct push
			VALUES[2] = "0"; // schedule sync
			VALUES[3] = "2";
			VALUES[4] = "1";// save sent
			VALUES[5] = "0";// mail alert
			VALUES[6] = "";
			VALUES[7] = "";
			VALUES[8] = "1";
			VALUES[9] = AccountUtils.selectedAccount;
			// The settings row is inserted when the table is empty and updated otherwise; the two
			// sync rows above are inserted on every call.
			int records = acd.getRowsCount("DB_EAS_SETTINGS" + AccountUtils.ihashCode(account.getEmailAddress()));
			if(records == 0)
				acd.insert(currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode(account.getEmailAddress()), KEY1, VALUES);
			else
				acd.update(currentContext,"DB_EAS_SETTINGS" + AccountUtils.ihashCode(account.getEmailAddress()),KEY1,VALUES);

			KEY1 = null;
			VALUES = null;
		}
		catch (Exception e)
		{
			// Errors are only printed; the DAO is closed either way.
			e.printStackTrace();
		}
		finally
		{
			if (acd != null) {
				acd.close();
				acd = null;
			}
		}
	}
	
	/*
	 * This method handles the synchronization of mails
	 */

	private void handleSync()
	{
		// A partial wake lock keeps the CPU running for the sync. Each of the three result paths
		// below releases it before reporting.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();
		flgOnPause = false;
		try
		{
			// Policy handling runs only on the first attempt, or after mHandler sets flg449 again
			// for its retry.
			if (flg449)
			{
				flg449 = false;
				EASController.getInstance(getApplication(),account.getEmailAddress()).handlePolicy(account, mSyncNowLabelHandler);
			}
			Message msgObj = new Message();
			Bundle data = new Bundle();
			// handlePolicy can set the wipe flag; in that case no sync is attempted and the wipe
			// text is sent as an error.
			if (PolicyHandler.flgWipe)
			{
				finishActivity(9);
				wl.release();
				data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msgObj.setData(data);
				msgObj.what = 0;
				mHandler.sendMessage(msgObj);
			}
			else
			{
				// Only the Inbox is synced here, using the folder id of a new FolderBean named
				// Inbox.
				FolderBean FB = new FolderBean();
				FB.setFName("Inbox");
				
				EASController.getInstance(getApplication(),account.getEmailAddress()).synchonize(account, "Inbox", FB.getFsid(), mSyncNowLabelHandler);
				finishActivity(9);
				wl.release();
				PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), true);
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(), false);
				// After a successful sync, PingService is started with START_SYNC, and what=1
				// tells mHandler to show success and open the menu.
				Intent intent = new Intent(currentContext, PingService.class);
				intent.setAction("START_SYNC");
				currentContext.startService(intent);
				msgObj.what = 1;
				mHandler.sendMessage(msgObj);
			}
		}
		catch (EASException e)
		{
			// The exception's message becomes errMsg, which mHandler compares with known texts to
			// decide whether to retry.
			finishActivity(9);
			wl.release();
			Message msgObj = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", e.getMessage());
			msgObj.setData(data);
			msgObj.what = 0;
			mHandler.sendMessage(msgObj);
		}
	}

	/*
	 * displays the error dialog
	 */

	void showDialog(String stmt, String sDialogLabel)
	{
		// Nothing is shown once the progress screen was cancelled. OK closes the activity only
		// after a wipe; otherwise just the dialog closes.
		if (mIsProgressBarCancelled)
		{}
		else
		{
			AlertDialog dialog = new AlertDialog.Builder(currentContext).setTitle(sDialogLabel).setMessage(stmt).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(
			android.R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if (PolicyHandler.flgWipe)
					{
						finish();
					}
				}
			}).create();
			dialog.show();
		}
	}

	/**
	 * StringUtil.init at the start is paired with StringUtil.kill in the finally block, so the
	 * helper is released on every exit, including thrown exceptions.
	 */
	private void launchApp()
	{
		AccountsInfo ai = new AccountsInfo(getApplicationContext());
		AccountDAO acd = null;
		Cursor acur = null;

		try
		{
			try
			{
				StringUtil.init();	/* Initializing StringUtil */
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			// Get the default account from the DB
			String[] projection = { "EMAIL" };
			try
			{
				// Selects the account list row with ISDEFAULT equal to 1.
				acur = ai.select("DB_EAS_ACCOUNTSLIST", "ISDEFAULT", String.valueOf(1));
			}
			catch (SQLiteException e)
			{
				// A missing table is recreated empty. acur stays null, so the flow falls through
				// to the backup restore or the license screen.
				if (e.getMessage().contains("no such table"))
				{
					ai.drop("DB_EAS_ACCOUNTSLIST");
					ai.createAccountsTable(null);
				}
			}

			log(acur + " acur.getCount()  " + (acur != null?acur.getCount():0));

			// First case: a default account exists.
			if (acur != null && acur.getCount() > 0)
			{
				acur.moveToFirst();
				AccountUtils.selectedAccount = acur.getString(acur.getColumnIndex("EMAIL"));
				acur.close();
				acur = null;
				
				log("AccountUtils.selectedAccount  " + AccountUtils.selectedAccount);
				callService(currentContext, AccountUtils.selectedAccount);
				
				MailService.actionSetWatchDog(getApplicationContext());
				
				SharedPreferences accountslist = currentContext.getSharedPreferences("RELEASEHELP", 0);
				// A STATUS of true shows the release notes once: the preferences are cleared right
				// after, and the Done button continues through onClick.
				if (accountslist.getBoolean("STATUS", false))
				{
					setContentView(R.layout.releasenotes);
					((Button) findViewById(R.id.btnrDone)).setOnClickListener(EASSync.this);
					SharedPreferences.Editor id = accountslist.edit();
					id.clear();
					id.commit();
				}
				else if (AccountUtils.selectedAccount.indexOf('\37') > 0)
				// If Default account is UnManaged so Launch Menu
				{
					// This path opens the menu without any PIN check.
					iMenuCounter++;
					iMenuCounter++;
					flgFromInsideApp = false;
					Intent iAccount = new Intent(this, MenuGrid.class); /* starting the main Menu */
					finishActivity(33);
					startActivityForResult(iAccount, 9);
				}
				else
				{
					acd = new AccountDAO(this);
					// Reads the account's own table, whose name ends with
					// AccountUtils.ihashCode(); only the first row is used.
					Cursor mAccountCursor = acd.select(currentContext,"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
					acur = mAccountCursor;
					mAccountCursor.moveToFirst();
					String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
					iPass_Exp = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("DEVICE_PASSWORD_EXPIRATION"));
					iDeviceWipe = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("DEVICE_WIPE"));
					sPassword = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PASSWORD"));
					int iMinLength = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
					String sPin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PIN"));
					String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
					iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
					ProviderList.accountType = mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE"));
					int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
					log("iInactivity_timeout" + iInactivity_timeout);
					mAccountCursor.close();
					mAccountCursor = null;
					acur = null;
					/* Get the default Email account from the DB end */

					long timeout = 0;
					// Timeout in milliseconds. INACTIVE_TIME counts minutes for server type 2.5
					// and seconds otherwise; without it, a REMEMBER_PIN of 1, 3 or 5 counts
					// minutes. Example: INACTIVE_TIME 5 on 2.5 gives 300000; 0 with REMEMBER_PIN 3
					// gives 180000; anything else leaves 0, which means no time limit below.
					if (iInactivity_timeout > 0)
					{
						if (sServerType.equals("2.5"))
						{
							timeout = iInactivity_timeout * 60 * 1000;
						}
						else
						{
							timeout = iInactivity_timeout * 1000;// milliseconds
						}
					}
					else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)
					{
						timeout = iPromptPin * 60 * 1000;
					}

					Calendar cal = Calendar.getInstance();
					log("StringUtil.iniTime: " + StringUtil.iniTime);
					// timeVariant is the time since StringUtil.iniTime. lstLogin is REMEMBER_PIN
					// read as hours, so 3 gives 10800000.
					long timeVariant = cal.getTimeInMillis() - StringUtil.iniTime;
					long lstLogin = (iPromptPin * 60 * 60 * 1000);		
					// An empty PIN sets flgsuccess and leads to the PinPrompt case at the end.
					if (sPin == null || sPin.trim().length() == 0)
					{
						flgsuccess = true;
					}
					if (sPin != null && sPin.trim().length() > 0)
					{
						// Passes when REMEMBER_PIN is non-zero and, for 24, LAST_LOGIN equals
						// today's day of the month as text, such as 14 on the 14th. A value of 0
						// or a stale day goes to PIN entry.
						if (iPromptPin != 0 && ((iPromptPin != 24) || (sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))))))
						{
							// Within the timeout, a REMEMBER_PIN of 1, 3 or 5 must also be within
							// its hour limit; other values skip that check. Example: REMEMBER_PIN
							// 3, no inactivity limit, 120000 ms elapsed passes both checks (under
							// 180000 and 10800000), so the menu opens; at 200000 ms PinEntry opens
							// instead.
							if (timeout <= 0 || timeVariant <= timeout)
							{
								if ((timeVariant <= lstLogin && timeVariant <= timeout) ||
								(iPromptPin != 1 && iPromptPin != 3 && iPromptPin != 5))
								{
									// A blank server type sends the user to AccountSettings, with
									// ACTION 6 under request 7, before any menu.
									if (sServerType != null && sServerType.trim().length() == 0)
									{
										EASController.TOMAINMENU = true;
										log("oncreate sServerType   " + sServerType);
										Intent iAccount = new Intent(currentContext, AccountSettings.class);
										Bundle bundle = new Bundle();
										bundle.putInt("ACTION", 6);
										iAccount.putExtras(bundle);
										finishActivity(33);
										startActivityForResult(iAccount, 7);
										bundle = null;
									}
									else
									{
										// With the once-a-day PIN and the counter already at 3,
										// the activity closes instead of opening another menu.
										if (iPromptPin == 24 && iMenuCounter == 3)
										{
											log("oncreate ask PIN once in a day   ");
											finishActivity(33);
											finish();		
										}
										else
										{
											log(" count>0 ######## EASConstants.MENU_LAUNCH  ");
											iMenuCounter++;
											iMenuCounter++;
											log("iMenuCounter: " + iMenuCounter);
											flgFromInsideApp = false;
											Intent iAccount = new Intent(this, MenuGrid.class); /* starting the main Menu */
											// When launched from a ping, the action is passed on
											// to the menu and the ringtone is silenced.
											if (getIntent() != null && getIntent().getStringExtra("ACTION") != null && getIntent().getStringExtra("ACTION").equalsIgnoreCase("PING"))
											{
												iAccount.putExtra("ACTION", "PING");
												try
												{
													if (PingService.tone != null)
													{
														PingService.tone.stop();
													}
												}
												catch (Exception e)
												{
												}
											}
											finishActivity(33);
											startActivityForResult(iAccount, 9);// starting the main menu
										}
									}
								}
								else
								{
									log("##flgOnPause@@@@@@@: " + flgOnPause);	
									// PinEntry opens under request 25 unless flgPinClass is set,
									// in which case the activity just closes.
									if (!flgPinClass)
									{
										bPinEntry = true;
										if (iDeviceWipe == -1)
											iDeviceWipe = 3;
										iPass_Exp = 1;
										Intent iAccount = new Intent(this, PinEntry.class);
										finishActivity(33);
										startActivityForResult(iAccount, 25);
									}
									else
									{
										log("##IN ELSE@@@@@@@@");
										finishActivity(33);
										finish();
									}									
								}
							}
							else
							{
								log("##flgOnPause@@@@@@@: " + flgOnPause);	
								// Elapsed time is over the timeout: the same PIN entry launch.
								if (!flgPinClass)
								{
									bPinEntry = true;
									if (iDeviceWipe == -1)
										iDeviceWipe = 3;
									iPass_Exp = 1;
									Intent iAccount = new Intent(this, PinEntry.class); /* launch PIN prompt */
									finishActivity(33);
									startActivityForResult(iAccount, 25);
								}
								else
								{
									log("##IN ELSE@@@@@@@@");
									finishActivity(33);
									finish();
								}
								
							}
						}
						else
						{
							log("##flgOnPause@@@@@@@: " + flgOnPause);	
							// REMEMBER_PIN 0, or a once-a-day PIN not yet entered today: the same
							// PIN entry launch.
							if (!flgPinClass)
							{
								bPinEntry = true;
								if (iDeviceWipe == -1)
									iDeviceWipe = 3;
								iPass_Exp = 1;
								Intent iAccount = new Intent(this, PinEntry.class);
								finishActivity(33);
								startActivityForResult(iAccount, 25);
							}
							else
							{
								log("##IN ELSE@@@@@@@@");
								finishActivity(33);
								finish();
							}
							
						}
					}
					else
					{
						// No PIN stored: PinPrompt opens under request 7 with empty setting
						// extras, and its result is handled in case 7.
						bPinEntry = true;
						log("oncreate bPinEntry   " + bPinEntry);
						Intent iAccount = new Intent(this, PinPrompt.class); /* launch PIN prompt */
						Bundle bundle = new Bundle();
						bundle.putString("SYNC_COLLECTION", "");
						bundle.putString("DIRECT_PUSH", "");
						bundle.putString("PERIODIC_SYNC", "");
						bundle.putString("MAIL_SETTINGS", "");
						iAccount.putExtras(bundle);
						finishActivity(33);
						startActivityForResult(iAccount, 7);
						bundle = null;
					}
				}
			}
			else if (sBackupAccount.trim().length() > 0)
			{

				// Second case: no default account, but a backup line exists.
				if (acur != null)
				{
					acur.close();
					acur = null;
				}
				log(" When the DB got deleted,  ");
				String[] aAccount = sBackupAccount.split("\u001d");
				account.setServerURL(aAccount[0]);
				account.setSSL(Integer.parseInt(aAccount[1]));
				account.setUserName(aAccount[2]);
				account.setPassword(aAccount[3]);
				account.setDomain(aAccount[4]);
				account.setEmailAddress(aAccount[5]);
				account.setPIN(aAccount[6]);
				account.setConfirmPIN(aAccount[6]);
				account.setServerType(aAccount[7]);
				account.setIgnoreSSL(Short.parseShort(aAccount[8]));
				account.setRememberPin(Integer.parseInt(aAccount[9]));
				// The account's tables are handled before the default sync settings are inserted
				// into them.
				AccountHandler.instance().handleEASTables(getApplication(),aAccount[5]);
				
				insertSyncsettingsintoDB();			
				
				// The account type comes from the static ProviderList.accountType, not from the
				// backup line.
				account.setAccount_Type(ProviderList.accountType);
				PolicyHandler.handleAccount(account, currentContext);
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancelAll();
				
				try
				{
					// tone may be null here; the resulting exception is caught and ignored.
					if (PingService.tone.isPlaying())
					{
						PingService.tone.stop();
					}
				}
				catch (Exception e)
				{
				}
				finishActivity(33);
				// Starts the progress screen and the restore sync; the results arrive in mHandler.
				callSync();
			}
			else
			{
				// Third case: no default account and no backup. The license text is shown; Accept
				// opens Introduction under request 7 and Decline ends the session.
				if (acur != null)
				{
					acur.close();
					acur = null;
				}
				finishActivity(33);
				setContentView(R.layout.license);
				iMenuCounter++;
				iMenuCounter++;

				Button btnDone = (Button) findViewById(R.id.btnIntroDone);
				Button btnReject = (Button) findViewById(R.id.btnDecline);
				btnDone.setFocusableInTouchMode(true);
				final EASSync sync = this;
				btnDone.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Intent iAccount = new Intent(sync, Introduction.class);
						Bundle bundle = new Bundle();
						bundle.putInt("ACTION", 6);
						iAccount.putExtras(bundle);
						startActivityForResult(iAccount, 7);				
					}
				});

				btnReject.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						StringUtil.flgInsideApp =false;
						finish();
					}
				});
			}
		}
		finally
		{
			// Closes whatever is still open on every exit; cursors closed earlier were set to null
			// so they are not closed twice.
			if (acd != null) {
				acd.close();
				acd = null;
			}
			if (acur != null) {
				acur.close();
				acur = null;
			}
			if (ai != null) {
				ai.close();
				ai = null;
			}
			StringUtil.kill();
		}
	}

	/**
	 * Relays progress codes from the controller calls in handleSync to the progress screen's
	 * handler, unless the user cancelled it.
	 */
	Handler mSyncNowLabelHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (!mIsProgressBarCancelled)
				ProgressView.mHandler.sendEmptyMessage(msg.what);
		}
	};

	/**
	 * Created on the UI thread with the activity, so the worker thread in callSync hands its
	 * results here to show dialogs and start activities. what=0 carries errMsg, and what=1 means
	 * success.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			log("EASSync.mIsProgressBarCancelled: " + mIsProgressBarCancelled);
			SyncKeyDAO syd = new SyncKeyDAO(currentContext);
			try
			{
				switch (msg.what)
				{
					case 0:
						// This is a final failure when a retry already ran or the error is neither
						// of the two retryable texts. Example: a first Device Provisioning
						// required error retries; the same error again shows the dialog.
						if (policyRetried || !msg.getData().getString("errMsg").equals("Device Provisioning required") && 
						    !msg.getData().getString("errMsg").equals("Synchronization not enabled"))
						{
							PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), true);
							AccountUtils.Manualsyncruning.put(account.getEmailAddress(), false);

							// Except for the wipe text, the error is stored as ERROR on the sync
							// key rows of Inbox, Contacts, Calendar and Tasks.
							if (!msg
									.getData()
									.getString("errMsg")
									.equals(
											"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization."))
							{
								String lst = msg.getData().getString("errMsg");
								String KEY[] = new String[1];
								String VALUES[] = new String[1];
								switch (msg.what)
								{
									case 0:
										KEY[0] = "ERROR";
										VALUES[0] = lst;
										syd.updateSyncKey(currentContext, "Inbox", KEY, VALUES, account.getEmailAddress());
										syd.updateSyncKey(currentContext, "Contacts", KEY, VALUES, account.getEmailAddress());
										syd.updateSyncKey(currentContext, "Calendar", KEY, VALUES, account.getEmailAddress());
										syd.updateSyncKey(currentContext, "Tasks", KEY, VALUES, account.getEmailAddress());
										break;
								}
								KEY = null;
								VALUES = null;
							}
							showDialog(msg.getData().getString("errMsg"), "ERROR");
						}
						else
						{
							// Re-arming flg449 makes the retry below handle the policy again
							// before syncing. The retry runs once.
							policyRetried = true;
							if (!PolicyHandler.flgWipe)
							{
								flg449 = true;
							}
							if (msg.getData().getString("errMsg").equals("Device Provisioning required"))
							{
								account.setPolicy("");
							}
							callSync();
						}
						break;
					case 1:
						// Shows the completion toast and opens the menu under request 9, adding
						// two to iMenuCounter as the other menu launches do.
						if (!mIsProgressBarCancelled)
						{
							flgFromInsideApp = false;
							Toast success = Toast.makeText(getBaseContext(), R.string.sync_completed_msg, Toast.LENGTH_LONG);
							success.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
							success.show();
							iMenuCounter++;
							iMenuCounter++;
							Intent inte = new Intent(currentContext, MenuGrid.class);
							startActivityForResult(inte, 9);
						}
						break;
				}
			}
			catch (Exception e)
			{
				// A null errMsg makes the equals calls throw; the exception is only printed and no
				// dialog appears.
				e.printStackTrace();
			}
			finally
			{
				if (syd != null) {
					syd.close();
					syd = null;
				}
			}
		}
	};

	/*
	 * License check callback
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback
	{
		public void allow()
		{
			log("lincensed so m launching app");
			// Each callback returns early when the activity is finishing, so nothing is launched
			// or shown on a closing screen.
			if (isFinishing())
			{
				return;
			}
			log("lincensed so m launching app");
			EASController.LicenseCheck = true;
			// Sets the shared LicenseCheck flag and runs the normal launch flow.
			launchApp();
		}

		public void dontAllow()
		{
			log("not lincensed  ");
			if (isFinishing())
			{
				return;
			}
			finishActivity(33);
			log("not lincensed 11@@ ");
			log("showDialog 11@@ ");
			EASController.LicenseCheck = false;
			// Dialog id 0 is the unlicensed dialog built in onCreateDialog.
			showDialog(0);
		}

		public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode)
		{
			if (isFinishing())
			{
				return;
			}
			EASController.LicenseCheck = false;
			finishActivity(33);
			String result = String.format(getString(R.string.application_error), errorCode);
			// Id 1 builds the same dialog, since each choice in onCreateDialog picks the same
			// resource for both ids.
			showDialog(1);
		}
	}

	protected Dialog onCreateDialog(int id)
	{
		// Only ids 0 and 1 get a dialog. Buy opens this package's store page and Quit closes; both
		// end the session.
		if (id != 0 && id != 1)
		{
			return null;
		}
		final boolean bRetry = id == 1;
		return new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title).setMessage(bRetry ? R.string.unlicensed_dialog_body : R.string.unlicensed_dialog_body).setPositiveButton(
		bRetry ? R.string.buy_button : R.string.buy_button, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://market.android.com/details?id=" + getPackageName()));
				// finish() only marks the activity to close, so the store page below still opens.
				finish();
				StringUtil.flgInsideApp =false;
				startActivity(marketIntent);
			}

		}).setNegativeButton(bRetry ? R.string.quit_button : R.string.quit_button, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				StringUtil.flgInsideApp =false;
				finish();
			}
		}).create();
	}

	/**
	 * Written in onPause and read in onDestroy.
	 */
	private boolean	isFinish;

	// Logging is disabled
	private void log(String s)
	{
	}

	public void onClick(View arg0)
	{

		switch (arg0.getId())
		{
			case R.id.btnrDone:

				// A '\37' account goes straight to the menu, as in launchApp; otherwise the same
				// PIN, settings or menu choice is made from the account row.
				if (AccountUtils.selectedAccount.indexOf('\37') > 0)
				// If Default account is UnManaged so Launch Menu
				{
					iMenuCounter++;
					iMenuCounter++;
					flgFromInsideApp = false;
					Intent iAccount = new Intent(this, MenuGrid.class); /* starting the main Menu */
					finishActivity(33);
					startActivityForResult(iAccount, 9);
				}
				else
				{
					// The cursor is closed in finally only when still open, since the normal path
					// closes it after reading.
					AccountDAO acd = new AccountDAO(this);
					Cursor mAccountCursor = null;
					try
					{
						mAccountCursor = acd.select(currentContext,"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
						mAccountCursor.moveToFirst();
						String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
						iPass_Exp = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("DEVICE_PASSWORD_EXPIRATION"));
						iDeviceWipe = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("DEVICE_WIPE"));
						sPassword = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PASSWORD"));
						int iMinLength = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
						String sPin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PIN"));
						String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
						iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
						ProviderList.accountType = mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE"));
						int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
						log("iInactivity_timeout" + iInactivity_timeout);
						mAccountCursor.close();
						// Same timeout and elapsed-time rules as in launchApp; the worked numbers
						// there apply here too.
						long timeout = 0;
						if (iInactivity_timeout > 0)
						{
							if (sServerType.equals("2.5"))
							{
								timeout = iInactivity_timeout * 60 * 1000;
							}
							else
							{
								timeout = iInactivity_timeout * 1000;// milliseconds
							}
						}
						else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)
						{
							timeout = iPromptPin * 60 * 1000;
						}

						Calendar cal = Calendar.getInstance();
						log("StringUtil.iniTime: " + StringUtil.iniTime);
						long timeVariant = cal.getTimeInMillis() - StringUtil.iniTime;
						long lstLogin = (iPromptPin * 60 * 60 * 1000);		
						if (sPin == null || sPin.trim().length() == 0)
						{
							flgsuccess = true;
						}
						if (sPin != null && sPin.trim().length() > 0)
						{
							if (iPromptPin != 0 && ((iPromptPin != 24) || (sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))))))
							{
								if (timeout <= 0 || timeVariant <= timeout)
								{
									if ((timeVariant <= lstLogin && timeVariant <= timeout) ||
									(iPromptPin != 1 && iPromptPin != 3 && iPromptPin != 5))
									{
										if (sServerType != null && sServerType.trim().length() == 0)
										{
											EASController.TOMAINMENU = true;
											log("oncreate sServerType   " + sServerType);
											Intent iAccount = new Intent(currentContext, AccountSettings.class);
											Bundle bundle = new Bundle();
											bundle.putInt("ACTION", 6);
											iAccount.putExtras(bundle);
											finishActivity(33);
											startActivityForResult(iAccount, 7);
											bundle = null;
										}
										else
										{
											if (iPromptPin == 24 && iMenuCounter == 3)
											{
												log("oncreate ask PIN once in a day   ");
												finishActivity(33);
												finish();		
											}
											else
											{
												log(" count>0 ######## EASConstants.MENU_LAUNCH  ");
												iMenuCounter++;
												iMenuCounter++;
												log("iMenuCounter: " + iMenuCounter);
												flgFromInsideApp = false;
												Intent iAccount = new Intent(this, MenuGrid.class); /* starting the main Menu */
												if (getIntent() != null && getIntent().getStringExtra("ACTION") != null && getIntent().getStringExtra("ACTION").equalsIgnoreCase("PING"))
												{
													iAccount.putExtra("ACTION", "PING");
													try
													{
														if (PingService.tone != null)
														{
															PingService.tone.stop();
														}
													}
													catch (Exception e)
													{
													}
												}
												
												finishActivity(33);
												startActivityForResult(iAccount, 9);// starting the main menu
											}
										}
									}
									else
									{
										log("##flgOnPause@@@@@@@: " + flgOnPause);	
										if (!flgPinClass)
										{
											bPinEntry = true;
											if (iDeviceWipe == -1)
												iDeviceWipe = 3;
											iPass_Exp = 1;
											Intent iAccount = new Intent(this, PinEntry.class);
											finishActivity(33);
											startActivityForResult(iAccount, 25);
										}
										else
										{
											log("##IN ELSE@@@@@@@@");
											finishActivity(33);
											finish();
										}									
									}
								}
								else
								{
									log("##flgOnPause@@@@@@@: " + flgOnPause);	
									if (!flgPinClass)
									{
										bPinEntry = true;
										if (iDeviceWipe == -1)
											iDeviceWipe = 3;
										iPass_Exp = 1;
										Intent iAccount = new Intent(this, PinEntry.class); /* launch PIN prompt */
										finishActivity(33);
										startActivityForResult(iAccount, 25);
									}
									else
									{
										log("##IN ELSE@@@@@@@@");
										finishActivity(33);
										finish();
									}
									
								}
							}
							else
							{
								log("##flgOnPause@@@@@@@: " + flgOnPause);	
								if (!flgPinClass)
								{
									bPinEntry = true;
									if (iDeviceWipe == -1)
										iDeviceWipe = 3;
									iPass_Exp = 1;
									Intent iAccount = new Intent(this, PinEntry.class);
									finishActivity(33);
									startActivityForResult(iAccount, 25);
								}
								else
								{
									log("##IN ELSE@@@@@@@@");
									finishActivity(33);
									finish();
								}
								
							}
						}
						else
						{
							bPinEntry = true;
							log("oncreate bPinEntry   " + bPinEntry);
							Intent iAccount = new Intent(this, PinPrompt.class); /* launch PIN prompt */
							Bundle bundle = new Bundle();
							bundle.putString("SYNC_COLLECTION", "");
							bundle.putString("DIRECT_PUSH", "");
							bundle.putString("PERIODIC_SYNC", "");
							bundle.putString("MAIL_SETTINGS", "");
							iAccount.putExtras(bundle);
							finishActivity(33);
							startActivityForResult(iAccount, 7);
							bundle = null;
						}
					}
					finally
					{
						if (mAccountCursor != null && !mAccountCursor.isClosed()) {
							mAccountCursor.close();
						}
						if (acd != null) {
							acd.close();
							acd = null;
						}
					}
				}
				break;
		}
	}
}
