/*
 * Main menu screen of the app. It builds a grid whose items depend on the account type, and it
 * sends each tap to the email, contacts, calendar, tasks, sync, directory search, quick message,
 * alert, settings, account or help screen. Before a collection opens, its stored sync key is
 * checked. A missing or "0" key starts or offers a sync, which runs on a worker thread behind a
 * ProgressView launched with request code 9. Results come back to mHandler as message codes that
 * either open the collection or record the error, retrying once after a policy step. The screen
 * also runs a trial and billing check: saveDate counts days since first launch,
 * doInitializeOwnedItems reads past purchases and ends in isAppAllowed, which posts messages 13 or
 * 14 to show the licence dialogs. On resume, pause() compares the time since onPause with the
 * stored PIN settings to decide whether to ask for the PIN again. Most shared state lives in
 * static flags of EASSync, StringUtil and AccountUtils.
 */
package com.galmeren.eas.tabco.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Contacts;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.contact.ContactBean;
import com.galmeren.eas.contact.ContactParser;
import com.galmeren.eas.contact.ContactUtils;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.database.LicenseDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.email.FolderBean;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.CollectionSyncUtils;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.FolderSync;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncKey;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.account.AccountSaveSuccess;
import com.galmeren.eas.tabco.ui.activity.account.AccountsList;
import com.galmeren.eas.tabco.ui.activity.account.Help;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.tabco.ui.activity.account.QuickMessagesView;
import com.galmeren.eas.tabco.ui.activity.account.SettingsExpList;
import com.galmeren.eas.tabco.ui.activity.calendar.CalendarDayView;
import com.galmeren.eas.tabco.ui.activity.contact.ContactList;
import com.galmeren.eas.tabco.ui.activity.contact.SearchGAL;
import com.galmeren.eas.tabco.ui.activity.email.EmailExpList;
import com.galmeren.eas.tabco.ui.activity.tasks.TaskExpList;
import com.galmeren.eas.tasks.TasksUtil;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;
import com.galmeren.tabcoemail.activity.MessageList;
import com.galmeren.tabcoemail.activity.setup.AccountSettings;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Main menu grid giving access to Email, Contacts, Calendar, Tasks, Settings and Accounts.
 */

public class MenuGrid extends Activity implements SyncConstants {

	// Menu items ID's
	private static final int EMAIL_KEY = 0;
	/**
	 * Grid positions in the full layout. For account types with fewer items, itemClickListener
	 * shifts the tapped position onto these values before its first switch, so each constant names
	 * the same screen whichever layout was tapped.
	 */
	private static final int CONTACTS_KEY = 1;
	private static final int CALENDAR_KEY = 2;
	private static final int TASK_KEY = 3;
	private static final int SYNC_KEY = 4;
	private static final int CORP_DIARY_KEY = 5;
	private static final int QUICK_KEY = 6;
	private static final int ALERTS_KEY = 7;
	private static final int SETTINGS_KEY = 8;
	private static final int ACCOUNTS_KEY = 9;
	private static final int HELP_KEY = 10;

	/**
	 * Id of the multi-choice "sync now" dialog built in onCreateDialog. The licence dialogs use
	 * ids 0 and 1 in the same showDialog id space, so new ids must not reuse these numbers.
	 */
	private static final int SYNCHRONIZATION = 2;

	/**
	 * Ids passed to showDialog and handled in onCreateDialog. Messages 13 and 14 of mHandler open
	 * the two licensing dialogs, and the billing observer opens the two "not supported" dialogs.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 3;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 4;
	private static final int DIALOG_BILLING_NOT_LICENSED = 5;
	private static final int DIALOG_NOT_BILLED = 6;	
	private static final int DIALOG_ADDTONATIVE = 7;
	private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 8;
	/**
	 * Activity-preference key that records that past billing transactions were restored.
	 * restoreDatabase asks the billing service for a restore only while this is false, and
	 * onRestoreTransactionsResponse sets it once the result is RESULT_OK.
	 */
	private static final String DB_INITIALIZED = "db_initialized";

	/**
	 * Set by onUserLeaveHint and consumed by the next onPause. When it is true, onPause only
	 * clears it, so EASController.TOMAINMENU stays false for a Home-style exit and becomes true
	 * for every other pause.
	 */
	private static boolean onUserLeave = false;	
	private static boolean onLicenseCheck = false;


	//Billing items
	private static boolean daychanged = false;
	/**
	 * Trial state written by saveDate on a worker thread and read by isAppAllowed. Being static,
	 * the values outlive this activity instance. saveDate clears both flags before computing them,
	 * so a failed read leaves both false.
	 */
	private static boolean lincnseExpired = false;
	/**
	 * Whole days since the stored trial start, computed in saveDate. It stays -1 until a stored
	 * start row has been read.
	 */
	private int noOfDays = -1;
	/**
	 * Purchase state handed to deviceBillingCheck. It is -1 until the observer sees a purchase, 1
	 * after a PURCHASED state and 0 after a cancel or refund.
	 */
	private static short purchased = -1;
	private LicenseCheckerCallback mLicenseCheckerCallback; //license
	private LicenseChecker mChecker;//license
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }; //license
	private PurchaseDatabase mPurchaseDatabase; //inApp	
	private BillingService mBillingService; //inApp
	private Handler bHandler; //inApp
	private MenuGridPurchaseObserver mMenuGridPurchaseObserver;	//inapp
	
		


	/**
	 * Product ids known to be owned. It is touched only on the UI thread: doInitializeOwnedItems
	 * fills a local set on its worker thread and posts the merge through bHandler, and the
	 * purchase observer adds or removes ids as states arrive.
	 */
	private Set<String> mOwnedItems = new HashSet<String>();


	/**
	 * Display size captured in onCreate. It decides between the netbook and the phone menu layout,
	 * and being public static it can be read from other screens.
	 */
	public  static int width = 0;
	public  static int height = 0;


	private GridView gridViewMenu;
	private Context currentContext;
	private Account account = new Account();	

	/**
	 * One-shot retry guard for sync errors. mHandler sets pendingPolicy and policyRetried on the
	 * first provisioning error. The handle*Sync methods consume pendingPolicy by applying the
	 * policy before the retried sync. Each user-started sync clears policyRetried so it gets its
	 * own single retry.
	 */
	private boolean pendingPolicy = false;
	private boolean policyRetried = false;

	private String sEmail = "";
	private String sCalendar = "";

	private String sContact = "";

	private boolean isFinish;
	private int iYear;
	private int iMonth;
	private int iDate;
	private String initSyncDate = "";
	private Calendar cal = null;
	private Application application;

	/**
	 * Controls how the sync dialog is pre-checked. While true, onPrepareDialog restores the stored
	 * collection list. The OK handler sets it false and back to true once any item is checked, so
	 * after an empty selection the reopened dialog shows every item checked.
	 */
	boolean atleastOne= true;
	/**
	 * Comma list of collections built by the sync dialog's OK handler in the fixed order EMAIL,
	 * CONTACT, CALENDAR, TASKS, then saved to the settings table that callCollection and
	 * showDialogYesNo read.
	 */
	private String mSyncCollection = "";

	// this for pause timeout	
	private ProgressDialog dialog;
	/**
	 * Wall-clock milliseconds at the last onPause. pause() subtracts it from the current time to
	 * get the time spent away.
	 */
	private long pauseTimeout = 0;
	/**
	 * True between a screen-off broadcast and the next screen-on broadcast, via mReceiver. pause()
	 * reads it to pick the screen-lock rule and resets it to false.
	 */
	boolean flgScreen = false;
	Intent iEmail;
	Intent iTask;
	private PowerManager.WakeLock wl;

	// Code for contacts
	private boolean zl_account = false;
	private long cst = 0;
	/**
	 * Display strings and check flags for the contacts being copied to the device, sized by
	 * callNative from the cached contact array.
	 */
	private String[] aPhone=null;

	private boolean[] flgCheck=null;

	private String license = "con2012tab";

	/**
	 * Account type used for the grid and for tap routing. It stays -1 until callAccount reads
	 * ACCOUNT_TYPE. It is set to 18 when the selected account string holds character 31 at a
	 * position after 0; the digits after that character are then parsed as a long account id.
	 */
	private short accType = -1;	
	private LicenseDAO lcd = null;

	private String mPayloadContents = null;

	/**
	 * Registered in onResume for the remote-wipe action and unregistered in onStop and onDestroy.
	 * On receipt it finishes the menu, marks the user as outside the app, and wraps the menu
	 * counter from 3 back to 1 the same way the Back key does.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp = false;
			if(EASSync.iMenuCounter == 3)
				EASSync.iMenuCounter = 1;


		}
	};

	private String TAG = "MENUGRID";

	/**
	 * Sets up the menu in this order: cancel any pending collection timer, start the trial clock
	 * on a worker thread, connect billing, load the account, then build the layout and grid.
	 * Account-specific checks run only for ordinary accounts (not type 18): the empty sync-key
	 * prompt, the PING launch and the error dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) throws IllegalStateException {
		super.onCreate(savedInstanceState);		
		if(CollectionSyncUtils.mytimer != null)
		{
			CollectionSyncUtils.mytimer.cancel();
			CollectionSyncUtils.mytimer = null;
		}

		// requestFeature must be called before setContentView, which happens further down once the
		// screen size has picked a layout.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		AccountDAO acd = new AccountDAO(this);
		SyncKeyDAO syd = new SyncKeyDAO(this);
		currentContext = this;

		application = getApplication();
		try
		{
			// saveDate runs on a worker thread because it opens and writes the licence table.
			// Nothing here waits for it; isAppAllowed reads its flags later, after the owned items
			// are loaded, and message 15 can run it again.
			new Thread(new Runnable() { 
				public void run() { 
					try { 


						saveDate();

					} catch(Exception e) { 


					} 
				} 
			}).start(); 


			// bHandler is created on the UI thread, so Runnables posted to it, including the
			// owned-items merge and the observer callbacks, run on the UI thread. The observer is
			// registered here and again in onStart when the screen is entered from outside.
			bHandler = new Handler();
			mMenuGridPurchaseObserver = new MenuGridPurchaseObserver(bHandler);
			mBillingService = new BillingService();
			mBillingService.setContext(getApplicationContext());
			ResponseHandler.register(mMenuGridPurchaseObserver);

			// If in-app billing is unreachable, a non-cancellable dialog offers only a help link
			// that finishes the menu. Otherwise billing is marked supported, and subscription
			// support is probed separately; that result decides whether the licence dialogs offer
			// monthly and yearly choices.
			if (!mBillingService.checkBillingSupported("inapp")) { 
				showDialog(DIALOG_CANNOT_CONNECT_ID);

			} else {
				EASSync.flgBillingSupport = true;


				StringUtil.flgSubscriptionSupported = false; 

				if (mBillingService.checkBillingSupported("subs")) { 
					StringUtil.flgSubscriptionSupported = true; 

				} 

			}

			// indexOf returns -1 when character 31 is absent and 0 when the string starts with it,
			// so only a separator after at least one character selects type 18. Such accounts get
			// a blank Account and no database read; all others are loaded by callAccount.
			if(AccountUtils.selectedAccount.indexOf((char)31)>0)
			{

				account = null;
				account = new Account();
				accType = 18;

				account.setAccount_Type(accType);
			}else {
				callAccount();
			}

			EASSync.flgOnPause = false;
			StringUtil.flgInsideApp = true;

			log("flgInsideApp: "+StringUtil.flgInsideApp);
			log("EASSync.iMenuCounter: "+EASSync.iMenuCounter);
			log("PolicyHandler.flgWipe: "+PolicyHandler.flgWipe);

			// finish() only schedules teardown, so the rest of onCreate still runs after it. A
			// menu counter of 2 or a pending remote wipe makes this instance close straight away.
			if(EASSync.iMenuCounter== 2 || PolicyHandler.flgWipe)
			{
				StringUtil.flgInsideApp = false;
				finish();
			} 

			// Set after an account has been saved and synced. The toast confirms it, then the menu
			// asks whether to copy contacts to the device. If the stored managed-device email is
			// this account, the question is asked only while its CONTACT_NATIVE preference is true
			// (default true); for any other account it is always asked.
			if (AccountSaveSuccess.flgSync) {
				AccountSaveSuccess.flgSync = false;
				Toast success = Toast
				.makeText(getBaseContext(), R.string.sync_completed_msg, Toast.LENGTH_LONG);
				success.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				success.show();				

				SharedPreferences mdm = currentContext.getSharedPreferences("MDMUSER", 0);
				String mdmEmail=mdm.getString("EMAIL","");
				if(mdmEmail.equalsIgnoreCase(account.getEmailAddress()))
				{
					if(mdm.getBoolean("CONTACT_NATIVE", true))
					{		
						showDialog(DIALOG_ADDTONATIVE);

					}	
				}else{ //MDM ALLOWED IN ONE ACCOUNT NATIVE CONTACT NOT IN OTHER ACCOUNT
					showDialog(DIALOG_ADDTONATIVE);
				}

			}
			// The larger layout is used when both sides exceed 480 by 320 in either orientation.
			// For example, 800x480 gives the netbook layout, while 480x320 fails both tests (480
			// is not above 480, and 320 is not above 480) and gives the phone layout.
			width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
			height = getWindow().getWindowManager().getDefaultDisplay().getHeight();

			if((width > 480 && height > 320) || (width > 320 && height > 480)){
				setContentView(R.layout.menu_netbook);
			}else
				setContentView(R.layout.menu);

			// Types 14, 15 and 16 get the shorter list of sync choices in the sync dialog. For
			// them, three checked collections are enough to tick the "all" row when the dialog is
			// prepared.
			zl_account = (account.getAccount_Type() == 14 || account.getAccount_Type() == 16 || account.getAccount_Type() == 15);
			setDateAndTimeZone();
			gridViewMenu = (GridView)findViewById(R.id.menugrid);
			log(" account.getAccount_Type() "+account.getAccount_Type());
			// For type 18 the adapter gets the local accType because account is a blank object.
			// Every other account passes the type read from the database.
			if(accType == 18)

				gridViewMenu.setAdapter(new ImageAdapter(currentContext,accType));

			else

				gridViewMenu.setAdapter(new ImageAdapter(currentContext,account.getAccount_Type()));

			gridViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {			

				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					log("position "+position);
					itemClickListener(position);					

				}
			});

			// Counts the sync key rows stored for this account. The cursor is closed in finally so
			// it is released even if getCount throws. A count of zero means nothing was ever
			// synced, so message 12 asks the user to run a full sync.
			if(accType != 18){
				Cursor cur = syd.select(this,account.getEmailAddress());
				int count;
				try {
					count = cur.getCount();
				}
				finally {
					cur.close();
				}

				SharedPreferences prefs = currentContext.getSharedPreferences("TIMEUTILS"+AccountUtils.ihashCode(),0);
				// Seeded only when unset, so the first menu launch records the session start; the
				// Back key refreshes it when leaving.
				if(StringUtil.iniTime<=0){
					cal = Calendar.getInstance();
					StringUtil.iniTime = cal.getTimeInMillis();
				}

				if(count == 0){
					mHandler.sendEmptyMessage(12);
				}
				// A launch from a push notification carries ACTION=PING and goes straight to the
				// inbox list, with the same request code as a normal email tap, so
				// onActivityResult treats it the same.
				if(getIntent() != null && getIntent().getStringExtra("ACTION") != null){
					if(getIntent().getStringExtra("ACTION").equalsIgnoreCase("PING")){

						EmailExpList.mSelectedFolderName = "tab_inbox";
						Intent iEmail = new Intent(currentContext, EmailExpList.class);
						iEmail.putExtra("ACTION", "PING");
						startActivityForResult(iEmail,0);
					}

				}
				// A launch that reports a processing error shows the message once. Clearing the
				// extra on OK stops the same intent from showing it again when the activity is
				// recreated from it.
				if(getIntent() != null && getIntent().getBooleanExtra("PROCESS_ERROR", false)) {

					AlertDialog dialog = new AlertDialog.Builder(currentContext)
					.setTitle(R.string.error_label)
					.setMessage(getIntent().getStringExtra("ERROR_MSG"))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							MenuGrid.this.getIntent().putExtra("PROCESS_ERROR", false);
							dialog.dismiss();
						}

					}).create();
					dialog.show();

				}

			}
		}finally{
			if(acd!=null)
				acd.close();
			if(syd!=null)
				syd.close();

		}


	}
	/**
	 * Forwards progress codes from sync commands to the ProgressView handler, and drops them once
	 * the user has cancelled the progress screen. It is passed as progressHandler to every sync
	 * and receives code 31 per contact from callNative.
	 */
	Handler mSyncNowLabelHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(!EASSync.mIsProgressBarCancelled)
				ProgressView.mHandler.sendEmptyMessage(msg.what);
		}
	};

	/**
	 * Records how the menu was left and when. isFinish lets onDestroy tell a finish from a system
	 * teardown. pauseTimeout feeds the PIN check in pause(). The wake lock of a running sync is
	 * released here.
	 */
	@Override
	protected void onPause() {
		super.onPause();		
		isFinish = isFinishing();


		if(!onUserLeave) {
			EASController.TOMAINMENU = true;	



		}
		else
			onUserLeave = false;

		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();
		releaseWakeLock();
	}

	/**
	 * Re-registers the wipe and screen receivers for this visible period. If the account chosen
	 * elsewhere (for example in AccountsList) differs from the loaded one, it resolves and reloads
	 * the account and rebuilds the grid. Finally it runs the PIN check for ordinary accounts.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A collection timer may have been started while another screen was in front, so it is
		// cancelled again on each return to the menu.
		if(CollectionSyncUtils.mytimer != null)
		{
			CollectionSyncUtils.mytimer.cancel();
			CollectionSyncUtils.mytimer = null;
		}
		// Unregistered in onStop, so each onResume must register it again to keep catching
		// remote-wipe broadcasts while the menu is shown.
		registerReceiver(mWipeReceiver, new IntentFilter(
		"com.galmeren.eas.remotewipe"));


		// Screen on and off are registered as two separate filters on the same receiver; mReceiver
		// tells them apart by action.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter);	




		log(account.getEmailAddress()+"called mainmenu ressume"+AccountUtils.selectedAccount);

		// Compared case-insensitively, because selectedAccount may have been changed by another
		// screen since this menu loaded its account.
		if(account!=null && !account.getEmailAddress().equalsIgnoreCase(AccountUtils.selectedAccount)){

			AccountsInfo ai = new AccountsInfo(currentContext.getApplicationContext());

			String[] projection = {"EMAIL","ISDEFAULT"};
			try {
				// The chosen account is resolved in three steps: an exact EMAIL match, then the
				// row flagged ISDEFAULT=1, then the first row of the list. selectedAccount changes
				// only when the exact match fails and a fallback row exists.
				Cursor acur = ai.select("DB_EAS_ACCOUNTSLIST", "EMAIL", AccountUtils.selectedAccount);

				if(acur.getCount() == 0){
					acur.close();
					acur = ai.select("DB_EAS_ACCOUNTSLIST", "ISDEFAULT",String.valueOf(1));		
					if(acur.getCount() == 0){
						acur.close();
						acur = ai.select(currentContext, "DB_EAS_ACCOUNTSLIST");		

					}
					if(acur.moveToFirst()){
						AccountUtils.selectedAccount = acur.getString(acur.getColumnIndex("EMAIL"));
					}
				}
				acur.close();

			}catch(Exception e){
				e.printStackTrace();
			}finally{			

				ai.close();
			}

			// Same separator rule as in onCreate: a character 31 after position 0 marks an account
			// that gets the four-item grid and no database load.
			if(AccountUtils.selectedAccount.indexOf((char)31)>0){
				accType = 18;

				account = null;
				account = new Account();
				account.setAccount_Type(accType);
			}else {
				callAccount();
			}


			gridViewMenu = (GridView)findViewById(R.id.menugrid);
			log(" account.getAccount_Type() "+account.getAccount_Type());
			gridViewMenu.setAdapter(new ImageAdapter(currentContext,account.getAccount_Type()));
			gridViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {			

				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					log("position "+position);
					itemClickListener(position);					

				}
			});
		}
		// The PIN check runs only for ordinary accounts, and only once per pause, because
		// flgOnPause is cleared before pause() is called.
		if(AccountUtils.selectedAccount.indexOf((char)31)<=0)
		{
			if( EASSync.flgOnPause ) {

				EASSync.flgOnPause = false;
				pause();
			}
		}


	}

	/**
	 * Decides whether to show the PIN screen after the menu comes back. It reads the login day,
	 * the PIN mode, the inactivity timeout and the server type from the per-account table. It
	 * turns these into a timeout in milliseconds and compares it with the time since onPause.
	 * Failures are printed and no PIN is asked.
	 */
	void pause() {

		AccountDAO acd = new AccountDAO(this);
		Cursor mAccountCursor = null;
		try
		{

			mAccountCursor = acd.select(this,"DB_EAS_ACCOUNT"+AccountUtils.ihashCode());		

			mAccountCursor.moveToFirst();
			String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			long timeout=0;
			log("iInactivity_timeout@@@@@@@@@@: "+iInactivity_timeout);

			// The server policy timeout wins when positive: for server type "2.5" it counts
			// minutes, for other types seconds, so 5 on "2.5" and 300 elsewhere both give 300000
			// ms. Without it, PIN modes 1, 3 and 5 are minute counts, so mode 3 gives 180000 ms.
			if(iInactivity_timeout > 0){
				if(sServerType.equals("2.5")){
					timeout = iInactivity_timeout * 60 * 1000;
				}else{
					timeout = iInactivity_timeout * 1000;
				}

			}else if(iPromptPin == 1 || iPromptPin == 3 ||iPromptPin == 5){
				timeout = iPromptPin * 60 * 1000;
			} 
			mAccountCursor.close();

			Calendar cal = Calendar.getInstance();			
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;

			// After the screen was turned off, the PIN is asked once the elapsed time reaches the
			// timeout. This needs a positive policy timeout, or a policy value of -1 together with
			// PIN mode 1, 3 or 5. Any other combination shows no prompt in this branch, and the
			// flag is cleared either way.
			if(flgScreen){
				flgScreen = false;
				if(( iInactivity_timeout > 0 && timeVariant >= timeout ) || ( iInactivity_timeout == -1 && timeVariant >= timeout 
						&& (iPromptPin == 1 || iPromptPin == 3 ||iPromptPin == 5)))
				{
					// Marks a pending PIN entry and sets the wipe counter to 3 only if it is still
					// unset at -1, then opens PausePinEntry with request code 25, the one code for
					// which onActivityResult keeps the user flagged as inside the app.
					EASSync.bPinEntry = true;
					if(EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			}else if( iPromptPin == 0 || (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DATE)))) || (timeVariant >= timeout 
					&& (iPromptPin == 1 || iPromptPin == 3 ||iPromptPin == 5)))
			{

				// Without a screen-off, mode 0 always prompts. Mode 24 prompts when the stored
				// LAST_LOGIN differs from today's day of the month. Modes 1, 3 and 5 prompt after
				// their minutes: for example mode 3 after 4 minutes away gives 240000 ≥ 180000.
				EASSync.bPinEntry = true;
				if(EASSync.iDeviceWipe == -1)
					EASSync.iDeviceWipe = 3;
				EASSync.iPass_Exp = 1;
				Intent iAccount = new Intent(this, PausePinEntry.class);
				startActivityForResult(iAccount, 25);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(mAccountCursor!=null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if(acd!=null)
				acd.close();
		}
	}

	/**
	 * Tracks screen off and on for pause(). It is registered in onResume and unregistered on Back
	 * and in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
				flgScreen = true;
			else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
				flgScreen = false;

		}
	};

	/**
	 * Each unregister is wrapped because onDestroy repeats both calls, and unregisterReceiver
	 * throws IllegalArgumentException for a receiver that is no longer registered.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(mWipeReceiver);		

		} catch (Exception e) {
		}
		try
		{

			ResponseHandler.unregister(mMenuGridPurchaseObserver); //inapp
		}
		catch(Exception e){}



	}

	/**
	 * Home clears the inside-app flag. Back drops the calendar, contact and email caches so their
	 * memory can be freed, and advances the menu counter, wrapping 3 to 1: 1 becomes 2, and 2
	 * becomes 3 and then 1. super then runs the default Back, which finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			// cancel the onresume and onstop checking
			EASSync.flgFromInsideApp = false;
			break;
		case KeyEvent.KEYCODE_BACK:
			log("Main MENU grid KEYCODE_BACK ");
			try
			{
				EASSync.flgFromInsideApp = false;
				cal = Calendar.getInstance();
				StringUtil.iniTime = cal.getTimeInMillis();


				StringUtil.flgInsideApp = false;
				PingService.cacheEmailList = null;
				CalendarUtil.events = null; 
				CalendarUtil.bufferEndDate = null;
				CalendarUtil.bufferStartDate = null;
				CalendarUtil.curEvents  = null;
				CalendarUtil.allDayEvent = null;
				CalendarUtil.durBuffer = null;
				CalendarUtil.durDayBuffer = null;
				CalendarUtil.eventBuffer = null;
				CalendarUtil.eventDayBuffer = null;
				CalendarUtil.eventsException = null;
				CalendarUtil.eventsREC = null;
				ContactUtils.cacheContactBean = null;
				EASSync.flgOnPause = false;
				EASSync.iMenuCounter++;
				if(EASSync.iMenuCounter== 3)
					EASSync.iMenuCounter = 1;
				// Wrapped in the try because a second Back or a wipe result may already have
				// unregistered this receiver.
				MenuGrid.this.unregisterReceiver(mReceiver);

			}catch(Exception n){
				;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does nothing until a task list intent has been built by a Tasks tap or by message 8. It
	 * shows a progress screen (request 33), reads all tasks sorted by subject on a worker thread,
	 * then closes that screen and opens the task list.
	 */
	void callTask(){

		if(iTask != null){
			EASSync.mIsProgressBarCancelled = false;
			Intent i = new Intent(MenuGrid.this, ProgressView.class);
			i.putExtra("PROGRESSBAR_LABEL", getString(R.string.status_loading_more));
			i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
			startActivityForResult(i, 33);

			TaskExpList.mSelectedFolderName = "tab_all";
			try {					

				new Thread() {
					public void run() {


						TaskExpList.loadedTasksList = TasksUtil.readTasks(currentContext,"tab_all","SUBJECT",AccountUtils.selectedAccount);
						MenuGrid.this.finishActivity(33);
						startActivityForResult(iTask,3);
					}
				}.start();
			} catch (Exception e) {
			}


		}
	}
	/**
	 * Unregisters everything even after onStop, with each step wrapped so one failure does not
	 * skip the rest. The user is marked as outside the app, and the billing service is unbound
	 * after super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		try {

			unregisterReceiver(mWipeReceiver);		

		} catch (Exception e) {
		}
		try
		{
			// isFinish was captured in onPause; when the activity is torn down without finishing,
			// the inside-app flag is cleared here.
			if(!isFinish)
				StringUtil.flgInsideApp = false;
			else
				log("Main MENU grid destroyed isFinish: "+isFinish);
			log("Main MENU grid destroyed ");
			try
			{

				ResponseHandler.unregister(mMenuGridPurchaseObserver);
			}
			catch(Exception e){}

			try

			{

				StringUtil.flgInsideApp = false;
				unregisterReceiver(mReceiver);
			}
			catch(Exception e){}
			if (mChecker != null) {

				mChecker.onDestroy();

				mChecker = null;
			}
		}catch(Exception e){}

		super.onDestroy();
		if (mBillingService != null) {
			mBillingService.unbind();
		}


	}

	/**
	 * Loads the selected account into account and accType. If no account is selected, the
	 * ISDEFAULT=1 row is used, else the first row of the account list. Fields come from the
	 * per-account table named with AccountUtils.ihashCode(). A "database is locked" failure
	 * finishes the menu and resets the menu counter to 1; other failures only print.
	 */
	void callAccount(){

		try{
			if(AccountUtils.selectedAccount == null || AccountUtils.selectedAccount.length() == 0){

				AccountsInfo ai = new AccountsInfo(this);


				try
				{
					Cursor acur = ai.select("DB_EAS_ACCOUNTSLIST", "ISDEFAULT",String.valueOf(1));
					if(acur.moveToFirst()){
						AccountUtils.selectedAccount = acur.getString(acur.getColumnIndexOrThrow("EMAIL"));
					}

					if(acur!=null)
						acur.close();

					if(AccountUtils.selectedAccount == null || AccountUtils.selectedAccount.length() == 0){
						String[] projection = {"EMAIL"};
						acur = ai.select(null, "DB_EAS_ACCOUNTSLIST", projection);
						if(acur.moveToFirst())
							AccountUtils.selectedAccount = acur.getString(acur.getColumnIndexOrThrow("EMAIL"));

						if(acur!=null)
							acur.close();
					}



				}catch(Exception ernd){}finally{
					if(ai!=null)
						ai.close();
				}

			}
			AccountDAO acd = null;
			try
			{

				acd = new AccountDAO(getApplicationContext());

				Cursor mAccountCursor = acd.select(currentContext,"DB_EAS_ACCOUNT"+AccountUtils.ihashCode());
				try{
				mAccountCursor.moveToFirst();
				if(account==null)
					account = new Account();

				account.setServerURL(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_NAME")));
				account.setSSL(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("SSL")));
				account.setUserName(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("USERNAME")));
				account.setPassword(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PASSWORD")));
				account.setDomain(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("DOMAIN")));
				account.setServerType(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE")));
				account.setPolicy(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("POLICY")));
				account.setEmailAddress(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("EMAIL")));
				account.setIgnoreSSL(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("IGNORE_SSL")));
				account.setPIN(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PIN")));
				account.setConfirmPIN(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("CONFIRM_PIN")));
				// CONTACT_NATIVE may be absent from an account table; getColumnIndexOrThrow then
				// throws IllegalArgumentException and the preference keeps its previous value.
				try{
					account.setContactPref_Type(mAccountCursor.getInt(mAccountCursor
							.getColumnIndexOrThrow("CONTACT_NATIVE")));
				}catch(IllegalArgumentException ileg){}
				account.setAccount_Type(mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
				log("Account tyepe  "+account.getAccount_Type());

				accType = account.getAccount_Type();

				}finally{
					mAccountCursor.close();
				}
			}
			catch(Exception eMail)
			{

				String s = eMail.getMessage();
		

				// indexOf must be above 0, so the text has to appear after the start of the
				// message for the menu to close.
				if(s != null && s.indexOf("database is locked")>0){
					StringUtil.flgInsideApp = false;
					EASSync.iMenuCounter = 1;
					finish();
					StringUtil.flgInsideApp = false;
					if(EASSync.iMenuCounter== 3)
						EASSync.iMenuCounter = 1;
				}
			
				eMail.printStackTrace();			
			}
			finally{
				if(acd!=null)
					acd.close();
			}
		}finally{

		}
	}

	/**
	 * Routes a grid tap. Type 18 accounts have four items: mail by account id, account settings,
	 * accounts list and help. Other accounts first check whether any sync key exists, then
	 * translate the position into a screen. Any exception in the routing is dropped and the DAOs
	 * are closed.
	 */
	private void itemClickListener(int position){
		StringUtil.flgInsideApp = true;
		policyRetried = false;
		log(accType+"itemclick "+position);
		if(accType == 18){
			switch(position)
			{

			case 0:
				// The text after the character 31 separator is parsed as the account id, e.g. a
				// value ending with that character followed by "42" opens account 42. Text that is
				// not a number throws NumberFormatException here.
				MessageList.actionHandleAccount(MenuGrid.this, Long.parseLong(AccountUtils.selectedAccount.substring(AccountUtils.selectedAccount.indexOf((char)31)+1)), 	0);
				break;			

			case 1:
				AccountSettings.actionSettings(MenuGrid.this, Long.parseLong(AccountUtils.selectedAccount.substring(AccountUtils.selectedAccount.indexOf((char)31)+1)));
				break;			

			case 2:
				log(" accounts key selected"+9);
				Intent iAccount = new Intent(currentContext.getApplicationContext(), AccountsList.class);
				Bundle bundle = new Bundle();

				bundle.putInt("ACTION", 6);
				iAccount.putExtras(bundle);

				startActivityForResult(iAccount,7);
				break;

			case 3:
				Intent iHelp = new Intent(currentContext, Help.class);
				startActivityForResult(iHelp,8);

			}

		}
		else{

			EmailDAO emd = new EmailDAO(currentContext);
			StringUtil.flgInsideApp = true;
			boolean flgSync = false;			
			// A blank or missing account is reloaded, so the sync key lookups below use a real
			// email address.
			if(account==null || account.getEmailAddress()==null || account.getEmailAddress().length()==0)
				callAccount();


			// flgSync is true when this account's sync key table has no rows. Every collection tap
			// then only asks to sync, instead of opening an empty list.
			if(emd.getRows(currentContext,"DB_EAS_SYNCKEY"+AccountUtils.ihashCode() )==0)
				flgSync = true;

			SyncKeyDAO syd = new SyncKeyDAO(this);

			try
			{
				EASSync.flgFromInsideApp = true;
				// Types 14 and 16 use the compact switch further down; all other types are
				// remapped onto the full key constants here.
				if(account.getAccount_Type() != 14 && account.getAccount_Type() != 16) {

					// Type 17 has no directory-search item, so positions from 5 on move up by one:
					// tapping 5 opens quick messages (6) and tapping 9 opens help (10).
					if(account.getAccount_Type() == 17) { 
						if(position>=CORP_DIARY_KEY)
							position=position+1;
					}
					else if(account.getAccount_Type() == 15) { 
						// Type 15 has no Tasks or directory item. Positions from 3 map as 3→4
						// sync, 4→6 quick messages, 5→7 alerts, 6→8 settings, 7→9 accounts and
						// 8→10 help.
						if(position==3)
							position = 4;
						else if(position==4)
							position = 6;
						else if(position==5)
							position = 7;
						else if(position==6)
							position = 8;
						else if(position==7)
							position = 9;
						else if(position==8)
							position = 10;
					}

					// Menu (Touch mode)
					switch(position)
					{				
					case EMAIL_KEY:
						EmailExpList.page = 1;
						if(flgSync)
						    showDialogYesNo("Email collection was not synchronized. Do you wish to synchronize Email now?",getString(R.string.home_label));
						else
						{

							// selectKey loads the Inbox key into the SyncKey singleton, which the
							// checks below read. A null key means no row: "0" is written and a
							// sync starts at once. A stored "0" only asks first. Any other value
							// opens the list.
							syd.selectKey(currentContext,"Inbox",account.getEmailAddress());
							if(SyncKey.instance().getCollectionSyncKey()==null){								
								FolderSync.inStance().updateSyncKeys(currentContext,"Inbox","0",account.getEmailAddress());

								callEmailSync(); 
							}
							else if(SyncKey.instance().getCollectionSyncKey().trim().equals("0")){
								showDialogYesNo("Email collection was not synchronized. Do you wish to synchronize Email now?",getString(R.string.home_label));

							}
							else{
								EmailExpList.mSelectedFolderName = "tab_inbox";
								Intent iEmail = new Intent(currentContext, EmailExpList.class);
								startActivityForResult(iEmail,0);
							}
						}
						break;

					// The contact list caches are cleared before both the prompt and the list, so
					// ContactList reloads its data.
					case CONTACTS_KEY:
						ContactList.contactSearchBean = null; 
						ContactList.contactBean = null; 
						ContactList.arrContacts = null;// Free Memory
						if(flgSync)
							showDialogYesNo("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?",getString(R.string.home_label));
						else
						{	

							syd.selectKey(currentContext,"Contacts",account.getEmailAddress());
							if(SyncKey.instance().getCollectionSyncKey()==null){
								FolderSync.inStance().updateSyncKeys(currentContext,"Contacts","0",account.getEmailAddress());
								callContactSync();

							}
							else if(SyncKey.instance().getCollectionSyncKey().trim().equals("0")){
								showDialogYesNo("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?",getString(R.string.home_label));
							}
							else{
								ContactList.flgSelectAll = false;
								Intent iCon = new Intent(currentContext, ContactList.class);
								Bundle bViewContact = new Bundle();
								bViewContact.putBoolean("SEARCH", false);
								bViewContact.putString("QUERY", "");
								iCon.putExtras(bViewContact);
								startActivityForResult(iCon,1);
							}
						}
						break;

					case CALENDAR_KEY:
						if(flgSync)
							showDialogYesNo("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?",getString(R.string.home_label));
						else
						{
							syd.selectKey(currentContext,"Calendar",account.getEmailAddress());
							if(SyncKey.instance().getCollectionSyncKey()==null){
								FolderSync.inStance().updateSyncKeys(currentContext,"Calendar","0",account.getEmailAddress());
								callCalendarSync();

							}
							else if(SyncKey.instance().getCollectionSyncKey().trim().equals("0")){
								showDialogYesNo("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?",getString(R.string.home_label));
							}
							else
							{

								StringUtil.calendarLaunch = true; 
								
								log("Start: " + System.currentTimeMillis());
								Intent iCalendar = new Intent(currentContext, CalendarDayView.class);
								iCalendar.putExtra("DAY_VIEW_DATE", StringUtil.sCurrentDate);
								startActivityForResult(iCalendar,1);
							}
						}
						break;

					case TASK_KEY:
						if(flgSync)
							showDialogYesNo("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?",getString(R.string.home_label));
						else
						{
							syd.selectKey(currentContext,"Tasks",account.getEmailAddress());

							if(SyncKey.instance().getCollectionSyncKey()==null){
								FolderSync.inStance().updateSyncKeys(currentContext,"Tasks","0",account.getEmailAddress());
								callTaskSync();

							}
							else if(SyncKey.instance().getCollectionSyncKey().trim().equals("0")){
								showDialogYesNo("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?",getString(R.string.home_label));
							}
							else{

								TaskExpList.mSelectedFolderName = "tab_today";
								iTask = new Intent(currentContext, TaskExpList.class);
								startActivityForResult(iTask,3);
							}
						}
						break;

					// Shows the sync dialog; onPrepareDialog sets its checks from the stored
					// collection list before it appears.
					case SYNC_KEY:
						EASSync.mIsProgressBarCancelled = false;
						showDialog(SYNCHRONIZATION);
						break;

					case CORP_DIARY_KEY:
					{
						EASSync.flgOnPause = false;

						Intent iContact = new Intent(currentContext, SearchGAL.class);

						startActivityForResult(iContact,5);
						break;
					}

					case QUICK_KEY:
					{
						Intent i = new Intent(currentContext, QuickMessagesView.class);
						i.putExtra("ACTION",0);
						startActivityForResult(i,6);
						break;
					}

					case ALERTS_KEY:
					{
						AlertStatus.isDestroy = false;
						Intent iAlert = new Intent(currentContext, AlertStatus.class);
						startActivityForResult(iAlert,6);
						break;
					}

					case SETTINGS_KEY:
					{
						Intent iSettings = new Intent(currentContext, SettingsExpList.class);
						startActivityForResult(iSettings,7);
						break;
					}

					case ACCOUNTS_KEY:
					{
						log(" accounts key selected"+ACCOUNTS_KEY);
						Intent iAccount = new Intent(currentContext.getApplicationContext(), AccountsList.class);
						Bundle bundle = new Bundle();

						bundle.putInt("ACTION", 6);
						iAccount.putExtras(bundle);
						startActivityForResult(iAccount,7);
						break;
					}

					case HELP_KEY:
					{
						Intent iHelp = new Intent(currentContext, Help.class);
						startActivityForResult(iHelp,8);
						break;
					}
					// An unmapped position clears the inside-app flag set above, because no screen
					// of the app was opened.
					default:

						EASSync.flgFromInsideApp = false;
						break;

					}


				}
				else {

					// Compact layout for types 14 and 16: after Calendar, position 3 is sync, 4
					// directory search, 5 quick messages, 6 alerts, 7 settings, 8 accounts and 9
					// help. Help also receives the account type.
					switch(position)
					{				
					case EMAIL_KEY:
						EmailExpList.page = 1;
						if(flgSync)
						    showDialogYesNo("Email collection was not synchronized. Do you wish to synchronize Email now?",getString(R.string.home_label));
						else
						{

							syd.selectKey(currentContext,"Inbox",account.getEmailAddress());
							if(SyncKey.instance().getCollectionSyncKey()==null){								
								FolderSync.inStance().updateSyncKeys(currentContext,"Inbox","0",account.getEmailAddress());

								callEmailSync();
							}
							else if(SyncKey.instance().getCollectionSyncKey().trim().equals("0")){
								showDialogYesNo("Email collection was not synchronized. Do you wish to synchronize Email now?",getString(R.string.home_label));

							}
							else{
								EmailExpList.mSelectedFolderName = "tab_inbox";
								Intent iEmail = new Intent(currentContext, EmailExpList.class);
								startActivityForResult(iEmail,0);
							}
						}
						break;

					case CONTACTS_KEY:
						ContactList.contactSearchBean = null; 
						ContactList.contactBean = null; 
						ContactList.arrContacts = null;// Free Memory
						if(flgSync)
							showDialogYesNo("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?",getString(R.string.home_label));
						else
						{	

							syd.selectKey(currentContext,"Contacts",account.getEmailAddress());
							if(SyncKey.instance().getCollectionSyncKey()==null){
								FolderSync.inStance().updateSyncKeys(currentContext,"Contacts","0",account.getEmailAddress());
								callContactSync();

							}
							else if(SyncKey.instance().getCollectionSyncKey().trim().equals("0")){
								showDialogYesNo("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?",getString(R.string.home_label));
							}
							else{
								ContactList.flgSelectAll = false;
								Intent iCon = new Intent(currentContext, ContactList.class);
								Bundle bViewContact = new Bundle();
								bViewContact.putBoolean("SEARCH", false);
								bViewContact.putString("QUERY", "");
								iCon.putExtras(bViewContact);
								startActivityForResult(iCon,1);
							}
						}
						break;

					case CALENDAR_KEY:
						if(flgSync)
							showDialogYesNo("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?",getString(R.string.home_label));
						else
						{
							syd.selectKey(currentContext,"Calendar",account.getEmailAddress());
							if(SyncKey.instance().getCollectionSyncKey()==null){
								FolderSync.inStance().updateSyncKeys(currentContext,"Calendar","0",account.getEmailAddress());
								callCalendarSync();

							}
							else if(SyncKey.instance().getCollectionSyncKey().trim().equals("0")){
								showDialogYesNo("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?",getString(R.string.home_label));
							}
							else
							{

								StringUtil.calendarLaunch = true; 
								Intent iCalendar = new Intent(currentContext, CalendarDayView.class);
								iCalendar.putExtra("DAY_VIEW_DATE", StringUtil.sCurrentDate);
								startActivityForResult(iCalendar,1);
							}
						}
						break;

					case 3:
						EASSync.mIsProgressBarCancelled = false;
						showDialog(SYNCHRONIZATION);
						break;

					case 4:
					{
						EASSync.flgOnPause = false;
						Intent iContact = new Intent(currentContext, SearchGAL.class);

						startActivityForResult(iContact,5);
						break;
					}

					case 5:
					{

						Intent i = new Intent(currentContext, QuickMessagesView.class);
						i.putExtra("ACTION",0);
						startActivityForResult(i,6);
						break;
					}

					case 6:
					{
						AlertStatus.isDestroy = false;
						Intent iAlert = new Intent(currentContext, AlertStatus.class);
						startActivityForResult(iAlert,6);
						break;
					}

					case 7:
					{
						Intent iSettings = new Intent(currentContext, SettingsExpList.class);
						startActivityForResult(iSettings,7);
						break;					
					}

					case 8:
					{
						log(" accounts key selected"+8);
						Intent iAccount = new Intent(currentContext.getApplicationContext(), AccountsList.class);
						Bundle bundle = new Bundle();

						bundle.putInt("ACTION", 6);
						iAccount.putExtras(bundle);
						startActivityForResult(iAccount,7);
						break;
					}

					case 9:
					{
						Intent iHelp = new Intent(currentContext, Help.class);
						iHelp.putExtra("CONFIGURED_ACCOUNT_TYPE", account.getAccount_Type());
						startActivityForResult(iHelp,8);

						break;
					}
					// Position 10 exists in the switch but opens nothing and keeps the inside-app
					// flag.
					case 10:
						break;
					default:

						EASSync.flgFromInsideApp = false;
						break;

					}
				}

			}catch(Exception e){				

			}finally{
				if(syd != null)
					syd.close();
				if(emd != null)
					emd.close();
			}
		}


	}

	/**
	 * Handles the return from a child screen. Only PIN entry (25) leaves the user marked as inside
	 * the app. A pending wipe finishes the menu whatever the request was. Otherwise the request
	 * code selects which caches to drop and which progress screen to close, and all errors are
	 * swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		log("requestCode: "+requestCode);
		StringUtil.flgInsideApp = true;
		try{

			EASSync.flgOnPause = false;
			if(requestCode != 25)
				StringUtil.flgInsideApp = false;
			if(PolicyHandler.flgWipe){
				try {
					this.unregisterReceiver(mReceiver);

				} catch (Exception e) {
				}
				finish();
			} else {
				switch (requestCode) {
				// Email (0) and task (3) lists come back here. The list page is reset to 1, and
				// any progress screen still open under request 33 is closed.
				case 0:
				case 3:
					EmailExpList.page = 1;
					finishActivity(33);
					if(PolicyHandler.flgWipe)
						finish();
					break;
				// Code 1 is shared by the contact list and the calendar day view, so both screens'
				// cached data are dropped.
				case 1:
					CalendarDayView.eBean = null;
					StringUtil.calendarLaunch = false;

					ContactList.contactSearchBean = null; 
					ContactList.contactBean = null; 
					ContactList.arrContacts = null;// Free Memory
					if(PolicyHandler.flgWipe) {
						PolicyHandler.flgWipe = false;
						finish();
					}
					break;
				case 4:
					readCalendarCacheDate();
					break;

				case 5:
					if(PolicyHandler.flgWipe) {
						PolicyHandler.flgWipe = false;
						finish();
					}
					break;
				// Settings and accounts (7) may have saved and synced an account or failed while
				// processing. A sync toast or an error dialog reports that here instead of on the
				// child screen.
				case 7:
					if(PolicyHandler.flgWipe) {
						PolicyHandler.flgWipe = false;
						finish();
					} else if (AccountSaveSuccess.flgSync) {
						AccountSaveSuccess.flgSync = false;
						log("settings key toast sync_completed_msg");
						Toast success = Toast
						.makeText(getBaseContext(), R.string.sync_completed_msg, Toast.LENGTH_LONG);
						success.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
						success.show();


					}

					if(intent != null && intent.getBooleanExtra("PROCESS_ERROR", false)) {

						AlertDialog dialog = new AlertDialog.Builder(currentContext)
						.setTitle(R.string.error_label)
						.setMessage(intent.getStringExtra("ERROR_MSG"))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

								dialog.dismiss();
							}

						}).create();
						dialog.show();
					}
					break; 

				case 33:
					finishActivity(33);
					if(PolicyHandler.flgWipe)
						finish();
					break;

				}
			}
		}catch(Exception e){}
	}

	/**
	 * Runs on a worker thread because the date and time zone work may read storage. The raw time
	 * zone offset is computed only while StringUtil.sTimeZoneValue is empty. The calendar cache
	 * start date is refreshed only for accounts whose type is not 18.
	 */
	private void setDateAndTimeZone(){
		Thread tt=new Thread(new Runnable() {          
			public void run() {
				try{
					StringUtil.setCurrentDate();   
					if(StringUtil.sTimeZoneValue == null || StringUtil.sTimeZoneValue.equals("")){
						log("inside of reading sTimeZoneValue");
						CalculateDays.instance(currentContext).getCurrentDate(StringUtil.sCurrentDate);           
						CalculateDays.instance(currentContext).findTZRawOffset(StringUtil.sCurrentDate);
					}		

					if(account.getAccount_Type() != 18)
						readCalendarCacheDate();
				}catch(Exception err){}
			}});

		tt.start(); 

	}

	/**
	 * Sets StringUtil.iCalendarCacheDate to one month before the calendar's first sync date,
	 * converted from GMT to local time. If there is no Calendar row or its INIT_SYNC is empty, the
	 * previous value stays. Example: a local 20120315 becomes 20120215T000000Z.
	 */
	private void readCalendarCacheDate()
	{		
		SyncKeyDAO syd = new SyncKeyDAO(this);
		try
		{
			// Scans every sync key row of the account and keeps the INIT_SYNC of the last row
			// named Calendar.
			Cursor cursorKey = syd.select(currentContext,account.getEmailAddress());  
			try {
				if (cursorKey.moveToFirst()) {
					do {
						if(cursorKey.getString(cursorKey.getColumnIndexOrThrow("COLLECTION_NAME")).equals("Calendar")) {
							initSyncDate	= cursorKey.getString(cursorKey.getColumnIndexOrThrow("INIT_SYNC"));							
						}
					} while(cursorKey.moveToNext());       
				}             
			} finally {
				cursorKey.close();
			}     

			log("GMT initSyncDate:"+initSyncDate);

			if(initSyncDate != null && !initSyncDate.equals("")){               
				initSyncDate = CalculateDays.instance(currentContext).convertTimeGtoL(CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(initSyncDate), false, initSyncDate);
				log("Local initSyncDate:"+initSyncDate);
				cal = Calendar.getInstance();
				// The first eight characters are read as yyyyMMdd. Calendar months start at 0, so
				// 03 becomes 2 for set() and the month read back gets 1 added before printing.
				iYear = Integer.parseInt(initSyncDate.substring(0, 4));
				iMonth = Integer.parseInt(initSyncDate.substring(4, 6)); 
				iMonth--;
				iDate = Integer.parseInt(initSyncDate.substring(6, 8));
				cal.set(iYear, iMonth, iDate);
				// add() clamps the day to the shorter month, so 20120331 becomes 20120229T000000Z;
				// months below 10 and days below 10 are zero-padded to two digits.
				cal.add(Calendar.MONTH, -1);
				StringUtil.iCalendarCacheDate = cal.get(Calendar.YEAR)+"";
				iMonth = cal.get(Calendar.MONTH);
				iMonth +=1;
				if(iMonth < 10)
					StringUtil.iCalendarCacheDate += "0";
				StringUtil.iCalendarCacheDate += iMonth;
				iDate = cal.get(Calendar.DATE);
				if(iDate < 10)
					StringUtil.iCalendarCacheDate += "0";
				StringUtil.iCalendarCacheDate += iDate;
				StringUtil.iCalendarCacheDate += "T"+"000000"+"Z";
				log("StringUtil.iCalendarCacheDate::"+ StringUtil.iCalendarCacheDate);
				initSyncDate = null;
				cal = null;    
			}
		}catch(Exception e) {
			e.printStackTrace();
		} 
		finally{
			if(syd!=null)
				syd.close();
		}
	}

	// Restores the check marks of the sync dialog from the saved collections
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		boolean[] checked;
		switch (id)
		{
		case SYNCHRONIZATION:
			AccountDAO acd = new AccountDAO(this);

			try
			{
				Cursor mAccountCursor  = acd.select(currentContext,"DB_EAS_SETTINGS"+AccountUtils.ihashCode());

				mAccountCursor.moveToFirst();

				String sCollection = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("COLLECTION"));
				log(AccountUtils.selectedAccount+"sCollection"+sCollection);
				mAccountCursor.close();
				String[] aCollection = sCollection.split(","); 

				// Row 0 is "all" and rows 1 to 4 are email, contacts, calendar and tasks. For
				// example, a stored "EMAIL,CALENDAR" gives {false,true,false,true,false}. Row 0 is
				// ticked when all four are stored, or for the shorter list when email, contacts
				// and calendar are.
				if (atleastOne) {
					checked = new boolean[] { false, false, false, false, false };
					for (int i = 0; i < aCollection.length; i++) {
						if (aCollection[i].equalsIgnoreCase("EMAIL"))
							checked[1] = true;
						else if (aCollection[i].equalsIgnoreCase("CONTACT"))
							checked[2] = true;
						else if (aCollection[i].equalsIgnoreCase("CALENDAR"))
							checked[3] = true;
						else if (aCollection[i].equalsIgnoreCase("TASKS"))
							checked[4] = true;

					}

					if (checked[1] && checked[2] && checked[3] && checked[4])
						checked[0] = true;
					else {
						if (zl_account) {
							if (checked[1] && checked[2] && checked[3])
								checked[0] = true;
						}
					}
				} else {
					// Reached when the last OK found nothing selected; the dialog then reopens
					// with every row ticked.
					checked = new boolean[] { true, true, true, true, true };
				}

				AlertDialog ad = (AlertDialog) dialog;
				ListView lv = ad.getListView();
				// The loop runs to the list's own row count, so the shorter list reads only its
				// first entries of the five-entry array.
				for (int i = 0; i < lv.getCount(); i++) {
					lv.setItemChecked(i, checked[i]);
				}
			}catch(Exception e){
				e.printStackTrace();		
			}finally{
				if(acd!=null)
					acd.close();
			}

		}
	}

	// Defines a custom dialog box
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds each dialog id once per activity. Unknown ids and exceptions return null. Types 0
		// and 1 are the licence-check dialogs, SYNCHRONIZATION is the collection chooser, and the
		// rest cover billing, licensing and the native-contacts question.
		Dialog dialog = null;
		try{
			switch(id) {
			case SYNCHRONIZATION:

				return new AlertDialog.Builder(currentContext) 
				.setTitle(R.string.sync_now)
				.setMultiChoiceItems(zl_account ? R.array.what_to_sync_zl : R.array.what_to_sync, null, 
						new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton, boolean isChecked) {
						AlertDialog ad = (AlertDialog) dialog;
						ListView lv = ad.getListView();
						// Row 0 sets every row to its new state. Any other row recomputes row 0:
						// it stays ticked only if no row from 1 on is unchecked. For example,
						// three of four ticked stops the loop at the first unchecked row, so "all"
						// is cleared.
						if(whichButton==0)
						{
							for(int i=1; i<lv.getCount(); ++i)
								lv.setItemChecked(i, isChecked);
						}
						else 
						{
							isChecked = false;
							for(int i=1; i<lv.getCount(); ++i) {
								isChecked = lv.isItemChecked(i);
								if(!isChecked)
									break;
							}
							lv.setItemChecked(0, isChecked);
						}

					}
				}
				)
				.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
					// Builds the collection list from the ticked rows. "All" always stores the
					// four collections even for the shorter list. It saves the list and starts a
					// full sync with a fresh retry guard. For example, ticking email and calendar
					// stores "EMAIL,CALENDAR" and shows their two titles.
					public void onClick(DialogInterface dialog, int whichButton) {


						AccountDAO acd = new AccountDAO(currentContext);
						try
						{
							atleastOne= false;
							AlertDialog ad = (AlertDialog) dialog;
							ListView lv = ad.getListView();
							SparseBooleanArray arrayCheckedItem = lv.getCheckedItemPositions();
							mSyncCollection = "";
							String strDisplay = "";
							if(arrayCheckedItem.get(0))
							{
								mSyncCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
								strDisplay = getString(R.string.fullsync_all);
								atleastOne = true;
							}
							else
							{					

								if(arrayCheckedItem.get(1))
								{
									mSyncCollection = "EMAIL";
									strDisplay = getString(R.string.email_title);
									atleastOne = true;
								}

								if(arrayCheckedItem.get(2))
								{
									if(mSyncCollection.trim().length()>0)
										mSyncCollection+=",CONTACT";
									else
										mSyncCollection+="CONTACT";

									if(strDisplay.length()!=0)
										strDisplay += ",";
									strDisplay += getString(R.string.contact_title);
									atleastOne = true;
								}

								if(arrayCheckedItem.get(3))
								{
									if(mSyncCollection.trim().length()>0)
										mSyncCollection+=",CALENDAR";
									else
										mSyncCollection+="CALENDAR";

									if(strDisplay.length()!=0)
										strDisplay += ",";
									strDisplay += getString(R.string.menu_calendar_label);
									atleastOne = true;
								}

								if(arrayCheckedItem.get(4))
								{
									if(mSyncCollection.trim().length()==0)
										mSyncCollection+="TASKS";
									else
										mSyncCollection+=",TASKS";

									if(strDisplay.length()!=0)
										strDisplay += ",";										

									strDisplay += getString(R.string.menu_tasks_label);
									atleastOne = true;
								}
							}

							// With nothing ticked, nothing is saved. The warning's OK reopens the
							// chooser, and because atleastOne is now false it comes back fully
							// ticked.
							if(!atleastOne)
							{
								AlertDialog dialogWarning = new AlertDialog.Builder(currentContext)
								.setTitle(R.string.what_sync)
								.setMessage(R.string.select_one_collection)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										showDialog(SYNCHRONIZATION);
									};
								}).create();
								dialogWarning.show();
								return;
							}

							String[] VALUES = {mSyncCollection, AccountUtils.selectedAccount};
							String[] KEY = {"COLLECTION", "EMAIL"};

							// The settings table holds one row per account; it is inserted when
							// the table is empty and updated otherwise.
							int records = acd.getRows(currentContext,"DB_EAS_SETTINGS"+AccountUtils.ihashCode());
							if(records==0)
							{
								acd.insert(currentContext,"DB_EAS_SETTINGS"+AccountUtils.ihashCode(), KEY, VALUES);
							}
							else
							{
								acd.update(currentContext,"DB_EAS_SETTINGS"+AccountUtils.ihashCode(), KEY, VALUES);
							}

							VALUES = null; KEY = null;
							EASSync.flgOnPause = false;


							log(".. sync.................mSyncCollection........."+mSyncCollection);

							policyRetried = false;
							callSync();

						}catch(Exception e){
							e.printStackTrace();
						}finally{
							if(acd!=null)
								acd.close();
						}

					}

				})

				.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();


			case DIALOG_CANNOT_CONNECT_ID:
				return createDialog(R.string.cannot_connect_title,
						R.string.cannot_connect_message);

			case DIALOG_BILLING_NOT_SUPPORTED_ID:
				return createDialog(R.string.billing_not_supported_title,
						R.string.billing_not_supported_message);
			// Licence-check dialogs: buying opens the store page for this package and closes the
			// menu, while quitting resets the menu counter to 1 and closes the menu. Id 0 is shown
			// by the licence callback on a refusal or an error.
			case 0:
				return new AlertDialog.Builder(this)
				.setTitle(R.string.unlicensed_dialog_title) 
				.setMessage(R.string.unlicensed_dialog_body) 
				.setPositiveButton(R.string.buy_button, 
						new DialogInterface.OnClickListener() { //ok
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://market.android.com/details?id="+ getPackageName()));
						finish();
						dialog.dismiss();
						StringUtil.flgInsideApp = false;
						startActivity(marketIntent);


					} 
				})
				.setNegativeButton(R.string.quit_button, 
						new DialogInterface.OnClickListener() { //cancel
					@Override
					public void onClick(DialogInterface dialog, int which) {

						StringUtil.flgInsideApp = false;
						EASSync.iMenuCounter = 1;
						finish();

						dialog.dismiss();
					} 
				}) 
				.create();

			case 1:
				return new AlertDialog.Builder(this)
				.setTitle(R.string.unlicensed_dialog_title) 
				.setMessage(R.string.unlicensed_dialog_body) 
				.setPositiveButton(R.string.buy_button, 
						new DialogInterface.OnClickListener() { //ok
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringUtil.flgInsideApp = false;
						Intent marketIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://market.android.com/details?id="+ getPackageName()));
						EASSync.iMenuCounter = 1;
						finish();
						dialog.dismiss();
						startActivity(marketIntent);
					} 
				})
				.setNegativeButton(R.string.quit_button, 
						new DialogInterface.OnClickListener() { //cancel
					@Override
					public void onClick(DialogInterface dialog, int which) {

						StringUtil.flgInsideApp = false;
						EASSync.iMenuCounter = 1;

						dialog.dismiss();
						finish();
					} 
				}) 
				.create();	


			// Shown by message 13 once the trial has expired. The dialog cannot be cancelled, and
			// its key listener returns true for every key, so Back cannot close it and the user
			// must buy or quit. When subscriptions are supported, the first row (monthly
			// subscription) is preselected, followed by yearly and one-time.
			case DIALOG_BILLING_NOT_LICENSED:



				if (StringUtil.flgSubscriptionSupported) {
					return new AlertDialog.Builder(this).setTitle(
							R.string.unlicensed_dialog_title).setSingleChoiceItems(R.array.licensing_values, 0, null)
							.setPositiveButton(R.string.buylic_button,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											AlertDialog ad = (AlertDialog) dialog;

											ListView lv = ad.getListView();
											SparseBooleanArray arrayCheckedItem = lv
											.getCheckedItemPositions();

											String sItemType = "inapp";
											String license = "con2012tab";

											// The checked row picks the product type and id: rows
											// 0 and 1 are subscriptions, row 2 is a one-time
											// purchase. If requestPurchase returns false, the
											// billing-not-supported dialog is shown.
											if (arrayCheckedItem.get(0)) { // monthly
												log("monthly selected");
												sItemType = "subs";
												license = "tcon_m_subs";

											} else if (arrayCheckedItem.get(1)) { // yearly
												log("yearly selected");
												sItemType = "subs";
												license = "tcon_a_sub";
											} else if (arrayCheckedItem.get(2)) { // One
												// time
												log("one time selected");
												sItemType = "inapp";
												license = "con2012tab";
											}

											if (!mBillingService
													.requestPurchase(
															license,
															sItemType, null)) {
												showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
											}

											dialog.dismiss();

										}
									})
							.setNegativeButton(R.string.quit_button,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
											StringUtil.flgInsideApp = false;
											EASSync.iMenuCounter = 1;
											finish();
											StringUtil.flgInsideApp = false;
											if(EASSync.iMenuCounter== 3)
												EASSync.iMenuCounter = 1;
										}
									}).setCancelable(false).setOnKeyListener(
											new DialogInterface.OnKeyListener() {
												public boolean onKey(
														DialogInterface dialog,
														int keyCode, KeyEvent event) {
													return true;
												}
											}).create();

				}else{
					return new AlertDialog.Builder(this)
					.setTitle(R.string.unlicensed_dialog_title)
					.setMessage(R.string.unlicensed_dialog_billingbody) //upgrage
					.setPositiveButton(R.string.buylic_button, 
							new DialogInterface.OnClickListener() { //for upgrade
						@Override
						public void onClick(DialogInterface dialog, int which) {
							log("mainmenu dialog "+String.valueOf(mMenuGridPurchaseObserver));

							String sItemType =  "inapp";	
							String license = "con2012tab";					

							if (!mBillingService.requestPurchase(license, sItemType, null)) {
								showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);





							}
							dialog.dismiss();	
						} 
					})
					.setNegativeButton(R.string.quit_button, 
							new DialogInterface.OnClickListener() { //quit
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();							
							StringUtil.flgInsideApp = false;						

							EASSync.iMenuCounter = 1;

							finish();
							StringUtil.flgInsideApp = false;
							if(EASSync.iMenuCounter== 3)
								EASSync.iMenuCounter = 1;
						} 
					})							                
					.setCancelable(false)
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							return true;
						}
					})
					.create();
				}

			// Shown by message 14 while the trial is still running. It offers the same purchase
			// choices, but it can be cancelled and has a "buy later" button that leaves the menu
			// open.
			case DIALOG_NOT_BILLED:


				log("called DIALOG_NOT_BILLED");

				if (StringUtil.flgSubscriptionSupported) {

					return new AlertDialog.Builder(this)
					.setTitle(R.string.unlicensed_dialog_title)
					.setSingleChoiceItems(R.array.licensing_values, 0, null)
					.setPositiveButton(R.string.buylic_button, 
							new DialogInterface.OnClickListener() { //for upgrade
						@Override
						public void onClick(DialogInterface dialog, int which) {					  

							AlertDialog ad = (AlertDialog) dialog;
							ListView lv = ad.getListView();
							SparseBooleanArray arrayCheckedItem = lv
							.getCheckedItemPositions();

							String sItemType =  "inapp";
							String license = "con2012tab";

							if (arrayCheckedItem.get(0)) { // monthly
								log("monthly selected");
								sItemType = "subs";
								license = "tcon_m_subs";

							} else if (arrayCheckedItem.get(1)) { // yearly
								log("yearly selected");
								sItemType = "subs";
								license = "tcon_a_sub";
							} else if (arrayCheckedItem.get(2)) { // One time
								log("one time selected");
								sItemType = "inapp";
								license = "con2012tab";
							}
							if (!mBillingService.requestPurchase(license,sItemType, null)) {
								showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
							}
							dialog.dismiss();
						} 
					})
					.setNegativeButton(R.string.buylater_button, null)
					.setCancelable(true)
					.create();


				}else{
					return new AlertDialog.Builder(this)
					.setTitle(R.string.unlicensed_dialog_title)
					.setMessage(R.string.unlicensed_dialog_billingbody) //upgrage
					.setPositiveButton(R.string.buylic_button, 
							new DialogInterface.OnClickListener() { //for upgrade
						@Override
						public void onClick(DialogInterface dialog, int which) {

							String sItemType =  "inapp";	
							String license = "con2012tab";					

							if (!mBillingService.requestPurchase(license, sItemType, null)) {
								showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);



							}
							dialog.dismiss();  								 
						} 
					})							                
					.setNegativeButton(R.string.buylater_button, null)
					.setCancelable(true)
					.create();
				}


			// Asks whether synced contacts should also be stored in the device address book. Yes
			// saves CONTACT_NATIVE=1 and, only if the Contacts collection already has a non-"0"
			// sync key, copies them now through callNative. No saves 0.
			case DIALOG_ADDTONATIVE:
				return new AlertDialog.Builder(this)
				.setTitle(R.string.addtonative_dialog_title) 
				.setMessage(R.string.addtodevicecontacts_text) 
				.setPositiveButton(R.string.yes_button, 
						new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) { 

						try
						{
							ContactList.flgSelectAll = false;
							// The in-memory account is updated together with the stored column, so
							// later taps see the choice without a reload.
							account.setContactPref_Type(1); // Sync the user preference to account variable


							AccountDAO acd = new AccountDAO(application);


							String[] VALUES ={"1"};
							String[] KEY={"CONTACT_NATIVE"};					
							acd.update(currentContext,"DB_EAS_ACCOUNT"+AccountUtils.ihashCode(),KEY,VALUES);
							if(acd!=null)
								acd.close();
							VALUES = null; KEY = null;
							SyncKeyDAO syd = new SyncKeyDAO(currentContext);
							syd.selectKey(currentContext,"Contacts",account.getEmailAddress());
							syd.close();

							dialog.dismiss();
							if(SyncKey.instance().getCollectionSyncKey()!=null && !(SyncKey.instance().getCollectionSyncKey().trim().equals("0")))
								callNative();
						}catch (Exception e) {		
							e.printStackTrace();
						}

					} 
				})
				.setNegativeButton(R.string.no_button, 
						new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						account.setContactPref_Type(0); // Sync the user preference to account variable


						AccountDAO acd = new AccountDAO(application);


						String[] VALUES ={"0"};
						String[] KEY={"CONTACT_NATIVE"};					
						acd.update(currentContext, "DB_EAS_ACCOUNT"+AccountUtils.ihashCode(),KEY,VALUES);
						if(acd!=null)
							acd.close();
						VALUES = null; KEY = null;


						dialog.dismiss();
					} 
				})
				.setCancelable(true)
				.create();


			case DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID:
				return createDialog(R.string.subscriptions_not_supported_title,
						R.string.subscriptions_not_supported_message);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Null is returned for ids not handled above and after an exception while building a
		// dialog.
		return dialog;

	}

	// Create a dialog for an error message
	private Dialog createDialog(int titleId, int messageId) {
		// The help address comes from resources with %lang% and %region% filled from the device
		// locale.
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
		.setIcon(android.R.drawable.stat_sys_warning)
		.setMessage(messageId)
		.setCancelable(false)
		.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
				startActivity(intent);
				dialog.dismiss();
				EASSync.iMenuCounter = 1;
				StringUtil.flgInsideApp = false;
				finish();
				StringUtil.flgInsideApp = false;
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			// Returning true for every key swallows Back as well, so the "learn more" button,
			// which opens help and finishes the menu, is the only way out.
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		return builder.create();
	}


	/**
	 * Fills the locale placeholders in lower case. For example, with a French-Canadian locale
	 * "%lang%-%region%" becomes "fr-ca". A string without either placeholder is returned
	 * unchanged.
	 */
	private String replaceLanguageAndRegion(String str) {

		if (str.contains("%lang%") || str.contains("%region%")) {

			Locale locale = Locale.getDefault();

			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}

	/**
	 * Syncs each collection named in the stored settings list. contains() is used, so the names
	 * are matched as substrings of the comma list. A key-mismatch error is written to that
	 * collection's ERROR column. For Email it also posts message 11 to show a toast. Other errors
	 * become EASException and are printed by the outer catch.
	 */
	void callCollection() throws EASException  {
		AccountDAO acd = new AccountDAO(this); 
		SyncKeyDAO syd = new SyncKeyDAO(this);
		Cursor mAccountCursor = null;
		try
		{	

			log("INSIDE CALL COLLECTION");
			mAccountCursor = acd.select(application,"DB_EAS_SETTINGS"+AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			String sCollection = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("COLLECTION"));
			mAccountCursor.close();

			String[] VALUES ={""};
			String[] KEY={"ERROR"};
			FolderBean FB;

			// Email is synced before the others. The later collections are skipped once the user
			// has cancelled the progress screen.
			if(sCollection.contains("EMAIL")) {			
				FB = new FolderBean();			
				FB.setFName("Inbox");				
				try
				{

					EASController.getInstance(application,account.getEmailAddress()).syncEmail(account, FB.getFName(), FB.getFsid(),null);
				}catch (Exception msg) {
					if(msg!=null){
						if(msg.getMessage().equals("Synchronization key mismatch or invalid synchronization key")){
							VALUES[0] = msg.getMessage();
							syd.updateSyncKey(application, "Inbox",KEY,VALUES,account.getEmailAddress());
							Message msgObj = new Message();
							Bundle data = new Bundle();
							data.putString("Msg", "Synchronization key mismatch or invalid synchronization key for Email Collection, Do Full Sync for Email Collection");						
							msgObj.setData(data);
							msgObj.what = 11;

							mHandler.sendMessage(msgObj);
						}
						else
							throw new EASException(msg.getMessage());
					}
				}


			}
			if(sCollection.contains("CONTACT")){
				try
				{
					if(!EASSync.mIsProgressBarCancelled){
						EASController.getInstance(application,account.getEmailAddress()).syncContacts(account,null);
					}
				}catch (Exception msg) {
					if(msg!=null){
						if(msg.getMessage().equals("Synchronization key mismatch or invalid synchronization key")){
							VALUES[0] = msg.getMessage();
							syd.updateSyncKey(application, "Contacts",KEY,VALUES,account.getEmailAddress());
							Message msgObj = new Message();
							Bundle data = new Bundle();
							data.putString("Msg", "Synchronization key mismatch or invalid synchronization key for Contact Collection, Do Full Sync for Contact Collection");						
							msgObj.setData(data);
							msgObj.what = 11;
						}
						else
							throw new EASException(msg.getMessage());
					} 
				}

			}
			if(sCollection.contains("CALENDAR"))
			{

				try
				{
					if(!EASSync.mIsProgressBarCancelled){
						EASController.getInstance(application,account.getEmailAddress()).syncCalendar(account,null);
					}

				}catch (Exception msg) {
					if(msg!=null){
						if(msg.getMessage().equals("Synchronization key mismatch or invalid synchronization key")){
							VALUES[0] = msg.getMessage();
							syd.updateSyncKey(application, "Calendar",KEY,VALUES,account.getEmailAddress());
							Message msgObj = new Message();
							Bundle data = new Bundle();
							data.putString("Msg", "Synchronization key mismatch or invalid synchronization key for Calendar Collection, Do Full Sync for Calendar Collection");						
							msgObj.setData(data);
							msgObj.what = 11;
						}
						else
							throw new EASException(msg.getMessage());
					}
				}

			}
			if(sCollection.contains("TASKS")){

				try
				{
					if(!EASSync.mIsProgressBarCancelled){
						EASController.getInstance(application,account.getEmailAddress()).syncTasks(account,null);
					}
				}catch (Exception msg) {
					if(msg.getMessage().equals("Synchronization key mismatch or invalid synchronization key")){
						VALUES[0] = msg.getMessage();
						syd.updateSyncKey(application, "Tasks",KEY,VALUES,account.getEmailAddress());
						Message msgObj = new Message();
						Bundle data = new Bundle();
						data.putString("Msg", "Synchronization key mismatch or invalid synchronization key for Tasks Collection, Do Full Sync for Tasks Collection");						
						msgObj.setData(data);
						msgObj.what = 11;
					}
					else
						throw new EASException(msg.getMessage());
				}

			}		
			VALUES = null; KEY = null;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(mAccountCursor!=null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if(acd!=null)
				acd.close();
			if(syd != null)
				syd.close();

		}

	}

	/**
	 * Starts a full sync. The progress screen (request 9) is opened first on the UI thread. On a
	 * worker thread the account is then marked as running a manual sync, with its push and
	 * scheduled-sync entries turned off. The result paths in mHandler and handleSync turn push
	 * back on.
	 */
	private void callSync(){	

		EASSync.mIsProgressBarCancelled = false;
		Intent i = new Intent(MenuGrid.this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));

		startActivityForResult(i, 9);
		new Thread() {
			public void run() {
				try
				{
					PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),false);
					AccountUtils.Manualsyncruning.put(account.getEmailAddress(),true);
					Schedulealarm.SCHEDULE_SYNC.put(account.getEmailAddress(),false);

					if(EASSync.poling)
					{
					}


					// handleSync only submits the command, so the calendar cache date read right
					// after it may be computed before the sync has finished; message 145 reads it
					// again on completion.
					handleSync();
					readCalendarCacheDate();
				}catch(Exception ed){;}
			}
		}.start();
	}



	/**
	 * Holds a partial wake lock until a result path calls releaseWakeLock. A pending policy is
	 * applied before syncing. A pending wipe reports an error as message 0. Otherwise it submits a
	 * SyncCommand of type 145 on the Inbox, whose completion reaches mHandler as message 145.
	 */
	private  void handleSync(){
		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();
		EASSync.flgOnPause = false;
		try
		{

			if(pendingPolicy)
			{
				pendingPolicy = false;
				EASController.getInstance(application,account.getEmailAddress()).handlePolicy(account,mSyncNowLabelHandler);
			}
			Message msgObj = new Message(); 
			Bundle data = new Bundle();
			if(PolicyHandler.flgWipe) {			
				finishActivity(9);	
				releaseWakeLock();
				data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msgObj.setData(data);
				msgObj.what = 0;

				mHandler.sendMessage(msgObj);

			} else {
				FolderBean FB = new FolderBean();			
				FB.setFName("Inbox");		
				SyncCommand cmd = new SyncCommand();		
				cmd.account = account;
				cmd.handler=mHandler;
				cmd.context=application.getApplicationContext();
				cmd.app = application;
				cmd.cmdType=145;
				cmd.data="Inbox";
				cmd.folderID = FB.getFsid();		
				cmd.progressHandler=mSyncNowLabelHandler;
				SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
			}
		}
		catch(EASException msg) 
		{
			// On failure the progress screen is closed, the error goes to mHandler as message 0
			// (full sync) and the push service is restarted for the selected account.
			finishActivity(9);
			releaseWakeLock();
			Message msgObj = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", msg.getMessage());
			msgObj.setData(data);
			msgObj.what = 0;
			mHandler.sendMessage(msgObj);

			Intent intent = new Intent(currentContext, PingService.class);          
			intent.setAction("START_SYNC");
			intent.putExtra("EMAIL", AccountUtils.selectedAccount);
			currentContext.startService(intent);
		}


	}

	/**
	 * Runs on the UI thread, because the field is created with the activity, so worker threads
	 * report through it. Codes 0, 3, 5, 7 and 9 are errors for full, calendar, email, task and
	 * contact syncs. Codes 2, 6, 8 and 10 are their successes and open the matching screen. Codes
	 * 145 and 109 end the full and calendar syncs, and codes 11 to 15 drive toasts, prompts,
	 * licensing and the trial clock.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			Message msgObj;
			Bundle data;
			SyncKeyDAO syd = new SyncKeyDAO(MenuGrid.this.currentContext);

			log("IN Handler: "+String.valueOf(msg.what));
			try
			{
				switch (msg.what) {
				case 0:
				case 3:
				case 5:
				case 7:
				case 9:
					// A provisioning error or "Synchronization not enabled" sets pendingPolicy,
					// unless a wipe is pending, and reruns the same sync once, which applies the policy
					// first. "Device Provisioning required" also clears the stored policy so it is
					// fetched again.
					if(!policyRetried && (msg.getData().getString("errMsg").equals("Device Provisioning required")||msg.getData().getString("errMsg").equals("Synchronization not enabled"))){
						policyRetried = true;

						if(!PolicyHandler.flgWipe)
							pendingPolicy = true;

						if(msg.getData().getString("errMsg").equals("Device Provisioning required")){
							account.setPolicy("");
						}

						// retry the failed sync, handling the policy first
						if(msg.what==0){
							callSync();
						}

						else if(msg.what==3){
							callCalendarSync();
						}

						else if(msg.what==5){
							callEmailSync();
						}


						else if(msg.what==7){
							callTaskSync();
						}


						else if(msg.what==9){
							callContactSync();
						}
					}
					else{
						// A final failure, which is either the retried one or one that needs no
						// policy step, restores push for the account and closes the progress
						// screen. Unless the error is the wipe message, its text is stored in
						// ERROR of the affected rows: all four for a full sync, or one for a
						// single collection. The error dialog comes last.
						PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),true);
						AccountUtils.Manualsyncruning.put(account.getEmailAddress(),false);
						finishActivity(9);
						
						if(!msg.getData().getString("errMsg").equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.")){
							String lst = msg.getData().getString("errMsg");
							String[] KEY = new String[1];
							String[] VALUES = new String[1];
							switch(msg.what){

							case 0:

								KEY[0] = "ERROR";
								VALUES[0] = lst;
								syd.updateSyncKey(MenuGrid.this.currentContext, "Inbox",KEY, VALUES, account.getEmailAddress());
								syd.updateSyncKey(MenuGrid.this.currentContext, "Contacts",KEY, VALUES, account.getEmailAddress());
								syd.updateSyncKey(MenuGrid.this.currentContext, "Calendar",KEY, VALUES, account.getEmailAddress());
								syd.updateSyncKey(MenuGrid.this.currentContext, "Tasks",KEY, VALUES, account.getEmailAddress());
								break;

							case 3:
								KEY[0] = "ERROR";
								VALUES[0] = lst;
								syd.updateSyncKey(MenuGrid.this.currentContext, "Calendar",KEY, VALUES, account.getEmailAddress());

								break;
							case 5:

								KEY[0] = "ERROR";
								VALUES[0] = lst;
								syd.updateSyncKey(MenuGrid.this.currentContext, "Inbox",KEY, VALUES, account.getEmailAddress());

								break;

							case 7:
								KEY[0] = "ERROR";
								VALUES[0] = lst;
								syd.updateSyncKey(MenuGrid.this.currentContext, "Tasks",KEY, VALUES, account.getEmailAddress());

								break;


							case 9:

								KEY[0] = "ERROR";
								VALUES[0] = lst;
								syd.updateSyncKey(MenuGrid.this.currentContext, "Contacts",KEY, VALUES, account.getEmailAddress());

								break;
							}
							KEY = null;
							VALUES = null;
						}

						showDialog(msg.getData().getString("errMsg"),"ERROR");

					}
					break;	

				// Success toast for a full sync, skipped when the user cancelled the progress
				// screen.
				case 1:
					if (!EASSync.mIsProgressBarCancelled)
					{
						Toast success = Toast.makeText(getBaseContext(), R.string.sync_completed_msg, Toast.LENGTH_LONG);
						success.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
						success.show();
					}
					break;

				// Calendar sync succeeded: refresh the cache start date before opening the day
				// view at the current date.
				case 2:
					if (!EASSync.mIsProgressBarCancelled)
					{


						Toast success = Toast.makeText(currentContext, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
						success.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
						success.show();

						readCalendarCacheDate();
						StringUtil.calendarLaunch = true; 
						Intent iCalendar = new Intent(currentContext, CalendarDayView.class);
						iCalendar.putExtra("DAY_VIEW_DATE", StringUtil.sCurrentDate);
						startActivityForResult(iCalendar,1);


					}

					break;

				case 6:
					if (!EASSync.mIsProgressBarCancelled)
					{


						Toast success = Toast.makeText(currentContext, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
						success.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
						success.show();

						EmailExpList.mSelectedFolderName = "tab_inbox";
						Intent iEmail = new Intent(currentContext, EmailExpList.class);
						startActivityForResult(iEmail,0); 


					}

					break;

				case 8:
					if (!EASSync.mIsProgressBarCancelled)
					{



						Toast success = Toast.makeText(currentContext, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
						success.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
						success.show();

						TaskExpList.mSelectedFolderName = "tab_today";
						iTask = new Intent(currentContext, TaskExpList.class);
						startActivityForResult(iTask,3);



					}

					break;

				case 10:
					if (!EASSync.mIsProgressBarCancelled)
					{
						Toast success = Toast.makeText(currentContext, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
						success.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
						success.show();

						ContactList.flgSelectAll = false;
						Intent iCon = new Intent(currentContext, ContactList.class);
						Bundle bViewContact = new Bundle();
						bViewContact.putBoolean("SEARCH", false);
						bViewContact.putString("QUERY", "");
						iCon.putExtras(bViewContact);
						startActivityForResult(iCon,1);
					}
					break;

				// Shows a key-mismatch notice; callCollection posts this for the email collection.
				case 11:
				{
					Toast success = Toast.makeText(currentContext, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
					success.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					success.show();
					break;
				}

				// Posted from onCreate when the account has no sync keys. Yes starts a full sync
				// with a fresh retry guard; No leaves the menu as it is.
				case 12: 
				{
					AlertDialog dialog = new AlertDialog.Builder(currentContext)
					.setTitle("Warning")
					.setMessage(R.string.sync_notdone)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {

							policyRetried = false;
							callSync();
						}

					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {

							;
						}

					}).create(); 
					dialog.show();
					break;
				}

				// The licence dialogs are shown only if the activity is not finishing, since
				// showDialog on a closing activity would attach to a window that is going away.
				case 13:
					if(!isFinishing())
						showDialog(DIALOG_BILLING_NOT_LICENSED);
					break;

				case 14:
					if(!isFinishing())
						showDialog(DIALOG_NOT_BILLED);
					break;

				// Reruns the trial-day computation off the UI thread.
				case 15:
					new Thread(new Runnable() { 
						public void run() { 
							try {    

								saveDate();

							} catch(Exception e) { 


							} 
						} 
					}).start();

					break;

				// Full sync finished. The calendar cache date is refreshed, the progress screen
				// closed, the wake lock released and push and manual flags restored. The push
				// service restarts, and message 1 shows the success toast.
				case 145:


					readCalendarCacheDate();
					log("#BEFORE CALL COLLECTION");

					log("#AFTER CALL COLLECTION");
					finishActivity(9);
					releaseWakeLock();
					PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),true);
					AccountUtils.Manualsyncruning.put(account.getEmailAddress(),false);


					Intent intent = new Intent(currentContext, PingService.class);          
					intent.setAction("START_SYNC");
					currentContext.startService(intent);

					msgObj = new Message();
					msgObj.what = 1;
					mHandler.sendMessage(msgObj);

					break;	


				// Calendar sync finished: push is restored and its service restarted for the
				// selected account before message 2 opens the day view.
				case 109:
					PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),true);
					AccountUtils.Manualsyncruning.put(account.getEmailAddress(),false);


					Intent intent1 = new Intent(currentContext, PingService.class);          
					intent1.setAction("START_SYNC");
					intent1.putExtra("EMAIL", AccountUtils.selectedAccount);
					currentContext.startService(intent1);
					finishActivity(9);
					releaseWakeLock();
					data = new Bundle();
					data.putString("Msg", getString(R.string.sync_completed_msg));
					msgObj = new Message();
					msgObj.setData(data);
					msgObj.what = 2;
					mHandler.sendMessage(msgObj);
					break;
				}

			}catch(Exception e){
				return;	

			}finally {

				// A new DAO is opened for each message and closed here whatever branch ran.
				if(syd != null)
					syd.close();
			}
		}
	};
	/**
	 * Error and info dialog used by mHandler. Nothing is shown once the user has cancelled the
	 * progress screen. OK finishes the menu if a wipe is pending; a dialog titled "DayView" opens
	 * the calendar instead.
	 */
	void showDialog(String stmt, String sDialogLabel) {

		if(!EASSync.mIsProgressBarCancelled)
		{ 
			AlertDialog dialog = new AlertDialog.Builder(currentContext)
			.setTitle(sDialogLabel)
			.setMessage(stmt)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,
						int whichButton) {

					if(PolicyHandler.flgWipe)
						finish();
					else if(sDialogLabel.equals("DayView")){
						readCalendarCacheDate();
						StringUtil.calendarLaunch = true; 
						Intent iCalendar = new Intent(currentContext, CalendarDayView.class);
						iCalendar.putExtra("DAY_VIEW_DATE", StringUtil.sCurrentDate);
						startActivityForResult(iCalendar,1); 

					}
				}

			}).create();
			dialog.show();
		}
	}

	/**
	 * Asks whether to sync one collection. The prompt text also decides which collection is meant.
	 * OK adds that collection to the stored list, keeping the order EMAIL, CONTACT, CALENDAR,
	 * TASKS, saves the list and starts a single-collection sync. Cancel does nothing.
	 */
	void showDialogYesNo(String stmt, String sDialogLabel) {

		AlertDialog dialog = new AlertDialog.Builder(currentContext)
		.setTitle(sDialogLabel)
		.setMessage(stmt)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,
					int whichButton) {
				AccountDAO acd = new AccountDAO(currentContext);
				Cursor mAccountCursor = null;
				try 
				{
					mAccountCursor = acd.select(currentContext,"DB_EAS_SETTINGS"+AccountUtils.ihashCode());
					mAccountCursor.moveToFirst();
					String sCollection = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("COLLECTION"));
					mAccountCursor.close();

					// "".split(",") returns one empty element, so an empty setting is turned into
					// a zero-length array here; without it the empty list would count as one entry
					// and match no branch.
					String[] aCollection = sCollection.length() == 0 ? new String[0] : sCollection.split(",");

					// Example: a stored "CALENDAR" with the email prompt becomes "EMAIL,CALENDAR".
					// Any three stored entries become all four, and a list whose order differs
					// from the usual one is saved unchanged.
					if(stmt.equals("Email collection was not synchronized. Do you wish to synchronize Email now?"))
					{
						// A saved list that already holds the requested collection is left as is.
						if(aCollection.length==0)
							sCollection = "EMAIL";
						else if(aCollection.length==1)
						{
							if(aCollection[0].equals("CONTACT"))
								sCollection = "EMAIL,CONTACT";
							else if(aCollection[0].equals("CALENDAR"))
								sCollection = "EMAIL,CALENDAR";
							else if(aCollection[0].equals("TASKS"))
								sCollection = "EMAIL,TASKS";
						}
						else if(aCollection.length==2)
						{
							if(aCollection[0].equals("CONTACT") && aCollection[1].equals("CALENDAR"))
								sCollection = "EMAIL,CONTACT,CALENDAR";
							else if(aCollection[0].equals("CONTACT") && aCollection[1].equals("TASKS"))
								sCollection = "EMAIL,CONTACT,TASKS";
							else if(aCollection[0].equals("CALENDAR") && aCollection[1].equals("TASKS"))
								sCollection = "EMAIL,CALENDAR,TASKS";
						}
						else if(aCollection.length==3)
							sCollection = "EMAIL,CONTACT,CALENDAR,TASKS";

					}

					else if(stmt.equals("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?"))
					{					
						if(aCollection.length==0)
							sCollection = "CONTACT";
						else if(aCollection.length==1)
						{
							if(aCollection[0].equals("EMAIL"))
								sCollection = "EMAIL,CONTACT";
							else if(aCollection[0].equals("CALENDAR"))
								sCollection = "CONTACT,CALENDAR";
							else if(aCollection[0].equals("TASKS"))
								sCollection = "CONTACT,TASKS";

						}
						else if(aCollection.length==2)
						{
							if(aCollection[0].equals("EMAIL") && aCollection[1].equals("CALENDAR"))
								sCollection = "EMAIL,CONTACT,CALENDAR";
							else if(aCollection[0].equals("EMAIL") && aCollection[1].equals("TASKS"))
								sCollection = "EMAIL,CONTACT,TASKS";
							else if(aCollection[0].equals("CALENDAR") && aCollection[1].equals("TASKS"))
								sCollection = "CONTACT,CALENDAR,TASKS";
							
						}
						else if(aCollection.length==3)
							sCollection = "EMAIL,CONTACT,CALENDAR,TASKS";

					}

					else if(stmt.equals("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?"))
					{
						if(aCollection.length==0)
							sCollection = "CALENDAR";
						else if(aCollection.length==1)
						{
							if(aCollection[0].equals("EMAIL"))
								sCollection = "EMAIL,CALENDAR";
							else if(aCollection[0].equals("CONTACT"))
								sCollection = "CONTACT,CALENDAR";
							else if(aCollection[0].equals("TASKS"))
								sCollection = "CALENDAR,TASKS";
						}
						else if(aCollection.length==2)
						{
							if(aCollection[0].equals("EMAIL") && aCollection[1].equals("CONTACT"))
								sCollection = "EMAIL,CONTACT,CALENDAR";
							else if(aCollection[0].equals("EMAIL") && aCollection[1].equals("TASKS"))
								sCollection = "EMAIL,CALENDAR,TASKS";
							else if(aCollection[0].equals("CONTACT") && aCollection[1].equals("TASKS"))
								sCollection = "CONTACT,CALENDAR,TASKS";
						}
						else if(aCollection.length==3)
							sCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
					}

					else if(stmt.equals("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?"))
					{
						if(aCollection.length==0)
							sCollection = "TASKS";
						else if(aCollection.length==1)
						{
							if(aCollection[0].equals("EMAIL"))
								sCollection = "EMAIL,TASKS";
							else if(aCollection[0].equals("CONTACT"))
								sCollection = "CONTACT,TASKS";
							else if(aCollection[0].equals("CALENDAR"))
								sCollection = "CALENDAR,TASKS";
						}
						else if(aCollection.length==2)
						{
							if(aCollection[0].equals("EMAIL") && aCollection[1].equals("CONTACT"))
								sCollection = "EMAIL,CONTACT,TASKS";
							else if(aCollection[0].equals("EMAIL") && aCollection[1].equals("CALENDAR"))
								sCollection = "EMAIL,CALENDAR,TASKS";
							else if(aCollection[0].equals("CONTACT") && aCollection[1].equals("CALENDAR"))
								sCollection = "CONTACT,CALENDAR,TASKS";
						}
						else if(aCollection.length==3)
							sCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
					}


					String[] KEY = {"COLLECTION" };
					String[] VALUES = {sCollection};

					acd.update(currentContext,"DB_EAS_SETTINGS"+AccountUtils.ihashCode(), KEY, VALUES);

					KEY = null;
					VALUES = null;

					// A new user-started sync gets its own single policy retry.
					policyRetried = false;
					if(stmt.equals("Email collection was not synchronized. Do you wish to synchronize Email now?"))
						callEmailSync();
					else if(stmt.equals("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?"))
						callCalendarSync();
					else if(stmt.equals("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?"))
						callTaskSync();
					else if(stmt.equals("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?"))
						callContactSync();
				}catch(Exception e){
					e.printStackTrace();		
				}finally{
					if(mAccountCursor!=null && !mAccountCursor.isClosed())
						mAccountCursor.close();
					if(acd!=null)
						acd.close();
				}

				dialog.dismiss();
			}

		})
		.setNegativeButton(android.R.string.cancel, null)
		.create();


		dialog.show();

	}

	/**
	 * Starts a calendar-only sync behind the progress screen (request 9). It uses the same flag
	 * handling as callSync, with handleCalendarSync doing the work on the worker thread.
	 */
	private void callCalendarSync(){

		Intent i = new Intent(MenuGrid.this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",getString(R.string.syncing_calendar));
		startActivityForResult(i, 9);
		EASSync.mIsProgressBarCancelled = false;
		new Thread() {
			public void run() {
				try
				{
					PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),false);
					AccountUtils.Manualsyncruning.put(account.getEmailAddress(),true);
					Schedulealarm.SCHEDULE_SYNC.put(account.getEmailAddress(),false);
					if(EASSync.poling)
					{
					}

					handleCalendarSync();
				}catch(Exception ed){;}
			}
		}.start();
	}

	/**
	 * isHeld is checked first, so the many result paths can all call this without releasing the
	 * lock twice. Any exception from release is printed and dropped.
	 */
	private void releaseWakeLock() {
		try {
			if (wl != null && wl.isHeld()) {
				wl.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any earlier wake lock, applies a pending policy and submits a SyncCommand of type
	 * 109. The command runs asynchronously and reports message 109 on success. A pending wipe or
	 * an EASException reports message 3 instead, which lets mHandler retry the calendar sync after
	 * a policy error.
	 */
	private void handleCalendarSync(){
		releaseWakeLock();
		wl = null;
		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();


		try
		{
			FolderBean FB = new FolderBean();			
			FB.setFName("Inbox");
			if(pendingPolicy)
			{
				pendingPolicy = false;
				EASController.getInstance(application,account.getEmailAddress()).handlePolicy(account,mSyncNowLabelHandler);
			}
			Message msgObj = new Message();
			Bundle data = new Bundle();


			if(PolicyHandler.flgWipe) {			

				finishActivity(9);	
				releaseWakeLock();
				data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msgObj.setData(data);
				msgObj.what = 3;
				mHandler.sendMessage(msgObj);


			} else{

				SyncCommand cmd = new SyncCommand();				
				cmd.account = account; 
				cmd.handler=mHandler;
				cmd.context=currentContext;
				cmd.app = getApplication();				
				cmd.cmdType=109;              
				cmd.progressHandler=mSyncNowLabelHandler;
				
				SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
				// The manual-sync mark is set again after submitting, so it stays true until
				// message 109 or an error clears it.
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(),true);



			}
		}
		catch(EASException msg) 
		{
			finishActivity(9);
			releaseWakeLock();
			Message msgObj = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", msg.getMessage());
			msgObj.setData(data);
			msgObj.what = 3;
			mHandler.sendMessage(msgObj);

			Intent intent = new Intent(currentContext, PingService.class);          
			intent.setAction("START_SYNC");
			intent.putExtra("EMAIL", AccountUtils.selectedAccount);
			currentContext.startService(intent);
		}


	}

	/**
	 * Starts an Inbox-only sync behind the progress screen; handleEmailSync does the work on the
	 * worker thread.
	 */
	private void callEmailSync(){        

		Intent i = new Intent(MenuGrid.this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
		startActivityForResult(i, 9);
		EASSync.mIsProgressBarCancelled = false;
		new Thread() {
			public void run() {

				PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),false);
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(),true);
				Schedulealarm.SCHEDULE_SYNC.put(account.getEmailAddress(),false);


				if(EASSync.poling)
				{
				}

				handleEmailSync();
			}
		}.start();
	}

	/**
	 * Syncs the Inbox synchronously on the calling worker thread. On success it restores push,
	 * restarts the push service, closes the progress screen and posts message 6 to open the inbox.
	 * Errors post message 5 for the one-time policy retry. Any other exception is only printed.
	 */
	private void handleEmailSync(){
		try {

			PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
			releaseWakeLock();
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
			wl.acquire();        

			try
			{
				FolderBean FB = new FolderBean();			
				FB.setFName("Inbox");


				if(pendingPolicy)
				{
					pendingPolicy = false;
					EASController.getInstance(application,account.getEmailAddress()).handlePolicy(account,mSyncNowLabelHandler);
				}

				Message msgObj = new Message();
				Bundle data = new Bundle();

				if(PolicyHandler.flgWipe) {			

					finishActivity(9);	
					releaseWakeLock();
					data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
					msgObj.setData(data);
					msgObj.what = 5;
					mHandler.sendMessage(msgObj);


				} else{
					EASController.getInstance(application,account.getEmailAddress()).syncEmail(account, "Inbox", FB.getFsid(),mSyncNowLabelHandler);


					PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),true);
					AccountUtils.Manualsyncruning.put(account.getEmailAddress(),false);


					Intent intent = new Intent(currentContext, PingService.class);          
					intent.setAction("START_SYNC");
					intent.putExtra("EMAIL", AccountUtils.selectedAccount);
					currentContext.startService(intent);
					finishActivity(9);
					releaseWakeLock();
					data.putString("Msg", getString(R.string.sync_completed_msg));
					msgObj.setData(data);
					msgObj.what = 6;
					mHandler.sendMessage(msgObj);
				}
			}
			catch(EASException msg) {
				finishActivity(9);
				releaseWakeLock();
				Message msgObj = new Message();
				Bundle data = new Bundle();
				data.putString("errMsg", msg.getMessage());
				msgObj.setData(data);
				msgObj.what = 5;
				mHandler.sendMessage(msgObj);

				Intent intent = new Intent(currentContext, PingService.class);          
				intent.setAction("START_SYNC");
				currentContext.startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Starts a tasks-only sync behind the progress screen; handleTaskSync does the work on the
	 * worker thread.
	 */
	private void callTaskSync() {
		Intent i = new Intent(MenuGrid.this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
		startActivityForResult(i, 9);
		EASSync.mIsProgressBarCancelled = false;
		new Thread() {
			public void run() {

				PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),false);
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(),true);
				Schedulealarm.SCHEDULE_SYNC.put(account.getEmailAddress(),false);

				if(EASSync.poling)
				{
				}

				handleTaskSync();
			}
		}.start();
	}

	/**
	 * Tasks counterpart of handleEmailSync: the sync runs synchronously, success posts message 8
	 * to open today's tasks, and a wipe or an EASException posts message 7.
	 */
	private void handleTaskSync(){
		releaseWakeLock();
		wl = null;
		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();        



		try
		{
			if(pendingPolicy)
			{
				pendingPolicy = false;
				EASController.getInstance(application,account.getEmailAddress()).handlePolicy(account,mSyncNowLabelHandler);
			}

			Message msgObj = new Message();
			Bundle data = new Bundle();

			if(PolicyHandler.flgWipe) {			

				finishActivity(9);	
				releaseWakeLock();
				data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msgObj.setData(data);
				msgObj.what = 7;
				mHandler.sendMessage(msgObj);


			} else{

				EASController.getInstance(application,account.getEmailAddress()).syncTasks(account,mSyncNowLabelHandler);

				PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),true);
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(),false);


				Intent intent = new Intent(currentContext, PingService.class);          
				intent.setAction("START_SYNC");
				intent.putExtra("EMAIL", AccountUtils.selectedAccount);
				currentContext.startService(intent);
				finishActivity(9);
				releaseWakeLock();
				data.putString("Msg", getString(R.string.sync_completed_msg));
				msgObj.setData(data);
				msgObj.what =8;
				mHandler.sendMessage(msgObj);

			}}
		catch(EASException msg) {

			finishActivity(9);
			releaseWakeLock();
			Message msgObj = new Message();                       
			Bundle data = new Bundle();
			data.putString("errMsg", msg.getMessage());
			msgObj.setData(data);
			msgObj.what = 7;
			mHandler.sendMessage(msgObj);

			Intent intent = new Intent(currentContext, PingService.class);          
			intent.setAction("START_SYNC");
			intent.putExtra("EMAIL", AccountUtils.selectedAccount);
			currentContext.startService(intent);
		}

	}

	/**
	 * Starts a contacts-only sync behind the progress screen; handleContactSync does the work on
	 * the worker thread.
	 */
	private void callContactSync(){
		Intent i = new Intent(MenuGrid.this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
		startActivityForResult(i, 9);
		EASSync.mIsProgressBarCancelled = false;
		new Thread() {
			public void run() {

				PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),false);
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(),true);
				Schedulealarm.SCHEDULE_SYNC.put(account.getEmailAddress(),false);

				if(EASSync.poling)
				{
				}

				handleContactSync();
			}
		}.start();
	}

	/**
	 * Contacts counterpart of handleEmailSync: the sync runs synchronously, success posts message
	 * 10 to open the contact list, and a wipe or an EASException posts message 9.
	 */
	private void handleContactSync(){
		releaseWakeLock();
		wl = null;
		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();        


		try
		{

			if(pendingPolicy)
			{
				pendingPolicy = false;
				EASController.getInstance(application,account.getEmailAddress()).handlePolicy(account,mSyncNowLabelHandler);
			}

			Message msgObj = new Message();
			Bundle data = new Bundle();

			if(PolicyHandler.flgWipe) {			

				finishActivity(9);	
				releaseWakeLock();
				data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msgObj.setData(data);
				msgObj.what = 9;
				mHandler.sendMessage(msgObj);


			} else{

				EASController.getInstance(application,account.getEmailAddress()).syncContacts(account,mSyncNowLabelHandler);

				PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),true);
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(),false);
				Intent intent = new Intent(currentContext, PingService.class);          
				intent.setAction("START_SYNC");
				intent.putExtra("EMAIL", AccountUtils.selectedAccount);
				currentContext.startService(intent);	
				finishActivity(9);
				releaseWakeLock();
				data.putString("Msg", getString(R.string.sync_completed_msg));
				msgObj.setData(data);
				msgObj.what =10;
				mHandler.sendMessage(msgObj);

			}
		}
		catch(EASException msg) {
			finishActivity(9);
			releaseWakeLock();
			Message msgObj = new Message();                       
			Bundle data = new Bundle();
			data.putString("errMsg", msg.getMessage());
			msgObj.setData(data);
			msgObj.what = 9;
			mHandler.sendMessage(msgObj);

			Intent intent = new Intent(currentContext, PingService.class);
			intent.setAction("START_SYNC");
			intent.putExtra("EMAIL", AccountUtils.selectedAccount);
			currentContext.startService(intent);
		}
	}	

	/**
	 * Re-checks billing only when the menu is entered from outside the app. Returning from one of
	 * its own screens keeps the current billing state.
	 */
	@Override
	protected void onStart() {
		super.onStart();        
		if(!EASSync.flgFromInsideApp){	
			ResponseHandler.register(mMenuGridPurchaseObserver);
			initializeOwnedItems();
		}
	}
 //Entry point for billing  starting here This  initialize on First time load
    private void initializeOwnedItems() {
    	// The purchase database is read off the UI thread; any exception there is dropped, leaving
    	// billing flags as doInitializeOwnedItems last set them.
    	new Thread(new Runnable() { 
            public void run() { 
                try {    
                	doInitializeOwnedItems();                	

              	                	

                } catch(Exception e) { 


                } 
            } 
        }).start(); 
    }	
    
	/**
	 * Called by the system before a user-initiated leave such as Home; onPause reads onUserLeave
	 * to keep TOMAINMENU false.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		onUserLeave = true;
		EASController.TOMAINMENU = false;
	}

	
	/**
	 * Rebuilds the billing state from stored purchases. It clears flgBilling, lists every
	 * purchased product id on this worker thread, closes the cursor and database, and posts a
	 * merge into mOwnedItems on the UI thread. If the query returns no cursor, nothing is posted
	 * and isAppAllowed is not reached from here.
	 */
	private void doInitializeOwnedItems() {
		EASSync.flgBilling = false;

		if (mPurchaseDatabase == null) {
			mPurchaseDatabase = new PurchaseDatabase(getApplicationContext());
		}
	
		Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
		if (cursor == null) {
			if (mPurchaseDatabase != null) {
				mPurchaseDatabase.close();
				mPurchaseDatabase = null;
			}
		} else {
			final Set<String> ownedItems = new HashSet<String>();
			try {
				int productIdCol = cursor
						.getColumnIndexOrThrow("_id");
				while (cursor.moveToNext()) {
					String productId = cursor.getString(productIdCol);
					log(" from db productId"+productId);
					ownedItems.add(productId);
					// The one-time product marks billing at once on this thread, before the
					// UI-thread merge runs.
					if (productId.equalsIgnoreCase("con2012tab") ) {
						EASSync.flgBilling = true;   
	
						StringUtil.bNotification = true;
					}

				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (mPurchaseDatabase != null) {
					mPurchaseDatabase.close();
					mPurchaseDatabase = null;
				}
			}
			log("ownedItems"+ownedItems);
			log("mOwnedItems"+mOwnedItems);
			// We will be accessing the main set of owned items from the UI
			// thread. To avoid synchronization issues, post a Runnable to the
			// UI thread to update our main set of owned items with the ones from
			// the set that we built in this background thread.
			if (bHandler != null) {
				bHandler.post(new Runnable() {
					public void run() {
						mOwnedItems.addAll(ownedItems);
						log("mOwnedItems in run"+mOwnedItems);
						// Owning any of the one-time, monthly or yearly products turns billing and
						// notifications on; otherwise both are turned off. Only then is the trial
						// decision taken.
						if(mOwnedItems.contains("con2012tab")|| mOwnedItems.contains("tcon_m_subs") || mOwnedItems.contains("tcon_a_sub")){
							log("contain biiling items");
							EASSync.flgBilling = true;  
	
							StringUtil.bNotification = true;
						}else{
							EASSync.flgBilling = false;
	
							StringUtil.bNotification = false;
						}

						isAppAllowed();
					}
				});
			}
		}
	}	
	/**
	 * Asks the billing service to replay past transactions until a restore has once succeeded;
	 * onRestoreTransactionsResponse records that success.
	 */
	private void restoreDatabase() {
		boolean initialized = getPreferences(MODE_PRIVATE).getBoolean(DB_INITIALIZED, false);
		if (!initialized) { 
			mBillingService.restoreTransactions(); 
		}
	}

	//Entry point for billing after call purchase db from licence dialog
	public void isAppAllowed() {
		// Decides which licence prompt to show. A billed user gets none. An expired trial posts
		// message 13, the blocking dialog, unless the user is moving between the app's own
		// screens. A new trial day with billing supported posts message 14, the skippable offer,
		// and runs the device billing check with the last purchase state. For example, the first
		// launch creates the trial row, so the offer appears on day 0.
		EASSync.flgTrialCheck = true;
		log("EEASSync.flgFromInsideApp d"+EASSync.flgFromInsideApp);	
		log("EASSync.flgBilling "+EASSync.flgBilling);
		log("EASSync.lincnseExpired "+lincnseExpired);
		log("EASSync.daychanged "+daychanged);
		log("EASSync.flgBillingSupport    "+EASSync.flgBillingSupport);
		if (!EASSync.flgBilling) {

			if (lincnseExpired || daychanged) {

				if (lincnseExpired) {
					if(!EASSync.flgFromInsideApp){
						mHandler.sendEmptyMessage(13);
					}
				} else {
					if (!EASSync.flgBilling && EASSync.flgBillingSupport) {						
						mHandler.sendEmptyMessage(14);
						try{	

							String RESULT = EASController.getInstance(getApplication()).deviceBillingCheck(purchased);
							log("RESULT @@@@@@@@@@@@@@"+RESULT);

						} catch (EASException msg) { 	
						}catch (Exception e) {
						}
					}
				}
			}

		}
	}
	//Entry point for contact copy if copy to native only	
	private void callNative(){
		// Copies the cached contacts into the device address book behind a progress screen
		// (request 9). The cache is loaded if needed, the app's contact group is created if
		// missing, and each contact is inserted with its phones, emails and addresses. Cancelling
		// stops further inserts, and the progress screen is closed on success, on error and on
		// running out of memory.
		Intent intent = new Intent(MenuGrid.this, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", (getString(R.string.label_storing)+getString(R.string.label_space_contact)));
		startActivityForResult(intent, 9);
		EASSync.mIsProgressBarCancelled = false;
		new Thread() {
			public void run() {
				try
				{						
					//Load Contacts from DB	
					if(ContactUtils.cacheContactBean == null)
						ContactUtils.loadContacts(currentContext,AccountUtils.selectedAccount);
					// The count also sizes the selection arrays below and the progress total shown
					// through message 31.
					int count = ContactUtils.cacheContactBean.length;

					log("ContactUtils count"+count);

					ContactList.contactFetchBean = ContactUtils.cacheContactBean;
					// With no contacts, the arrays get one entry holding the "no contacts" text.
					if(count == 0 )
					{
						aPhone = new String[1];
						flgCheck = new boolean[1];
						aPhone[0] = getString(R.string.no_contacts);
					}
					else				
					{
						aPhone = new String[count];				
						flgCheck = new boolean[count];
					}
					for(int i = 0;i < count; i++)
					{

						String[] fName = ContactList.contactFetchBean[i].getFirstName().trim().split(" ");
						String[] mniDel = ContactList.contactFetchBean[i].getMiddleName().trim().split(" ");
						String[] aLtName = ContactList.contactFetchBean[i].getLastName().trim().split(" ");
						String sName = fName[0]+" "+mniDel[0]+" "+aLtName[0];
						aPhone[i] = ContactList.getPhoneNumber(ContactList.contactFetchBean[i]);
						if(ContactList.flgSelectAll)
							flgCheck[i] = true;
						else
							flgCheck[i] = false;					
					}

					//Call for getting native contact's ID
					ContentResolver cr = getContentResolver();
					// Looks up the group by name; if the query finds nothing, the group is
					// inserted and looked up again so the cursor is positioned on a row before
					// use.
					String[] PROJECTION = new String[] {Contacts.Groups._ID,
							Contacts.Groups.NAME,
							Contacts.Groups.SYSTEM_ID,
					};
					String sWHERE =  "name='RemoSync'";
					String sDEFAULT_SORT_ORDER = "name";

					Uri uriGroups = Contacts.Groups.CONTENT_URI;
					ContentValues contentGroupValues;		

					Cursor cursor = cr.query(Contacts.Groups.CONTENT_URI, PROJECTION, 
							sWHERE, null, sDEFAULT_SORT_ORDER);

					if(cursor.getCount() == 0)
					{
						sWHERE =  "name='RemoSync'";
						sDEFAULT_SORT_ORDER = "name";
						//Insert group
						contentGroupValues = new ContentValues();
						uriGroups = Contacts.Groups.CONTENT_URI;
						contentGroupValues.put(Contacts.Groups.NAME, "RemoSync");						
						getContentResolver().insert(uriGroups, contentGroupValues);							
						contentGroupValues.clear();	

						cursor = cr.query(Contacts.Groups.CONTENT_URI, PROJECTION, 
								sWHERE, null, sDEFAULT_SORT_ORDER);

						cursor.moveToFirst();

						cursor.getInt(0);
					}
					else
					{
						cursor.moveToFirst();

						cursor.getInt(0);
					}	
					cursor.close();					
					//Phone Number

					Uri uri_createpeople = null;
					Uri personalUri_createpeople = Contacts.People.CONTENT_URI;
					final ContentValues values_createpeople = new ContentValues();
					final Uri newPeopleUri_phone = Uri.withAppendedPath(personalUri_createpeople, "phones");
					final Uri newPeopleUri_email = Uri.withAppendedPath(personalUri_createpeople, "contact_methods");						
					int len = flgCheck.length;
					ContactBean [] conBeanArr = ContactList.contactFetchBean;	
					StringUtil.totContactCount = len;
					ContactParser.iCounter = 0;
					for(int i=0;i<len;i++)
					{					
						// Each contact sends progress code 31 and advances ContactParser.iCounter,
						// which is read against StringUtil.totContactCount. After a cancel the
						// loop keeps running but inserts nothing more.
						if(!EASSync.mIsProgressBarCancelled)
						{
							mSyncNowLabelHandler.sendEmptyMessage(31);
							ContactParser.iCounter ++;							
							{
								ContentValues values = new ContentValues();						
								String sHome = "",sWork = "", sOther = "";

								String aPhone[] = conBeanArr[i].getPhone();

								String[] sAdd = conBeanArr[i].getAddress();

								// The stored name joins first, middle and last with single spaces
								// and skips blank parts, e.g. "Ann", "", "Lee" gives "Ann Lee".
								String sName = "";
								if(conBeanArr[i].getFirstName().trim().length()>0)
									sName = conBeanArr[i].getFirstName().trim(); 
								if(conBeanArr[i].getMiddleName().trim().length() > 0)
									sName += " "+conBeanArr[i].getMiddleName().trim();										
								if(conBeanArr[i].getLastName().trim().length()	> 0)
									sName += " "+conBeanArr[i].getLastName().trim();										

								//Insert person in native DB											
								values.put(Contacts.People.NAME, sName.trim());
								Uri uri3 = cr.insert(Contacts.People.CONTENT_URI, values);
								values.clear();		
								Uri phoneUri  		= Uri.withAppendedPath(uri3, Contacts.People.Phones.CONTENT_DIRECTORY);
								Uri email_address_Uri  =	Uri.withAppendedPath(uri3, Contacts.People.ContactMethods.CONTENT_DIRECTORY);

								//Call for contact's ID								

								Cursor mCursor = cr.query(uri3, null, null,null, null);
								// The new person's id is read from the inserted row so it can be
								// added to the group by id.
								mCursor.moveToLast();									
								int id = mCursor.getInt(mCursor.getColumnIndex(Contacts.People._ID));	
								mCursor.close();	
								//Add person in a group
								Contacts.People.addToGroup(cr, id, "RemoSync");


								// Phone slots map to device types as follows: 2 mobile, 1 home, 4
								// work, 0 work fax and 3 other; blank slots are skipped.
								if(aPhone[2].trim().length() > 0){
									values.put(Contacts.Phones.TYPE, Contacts.PhonesColumns.TYPE_MOBILE);
									values.put(Contacts.Phones.NUMBER, aPhone[2].trim());	
									uri_createpeople = cr.insert(phoneUri, values);
									values.clear();
								}
								if(aPhone[1].trim().trim().length() > 0) {
									values.put(Contacts.Phones.TYPE, Contacts.PhonesColumns.TYPE_HOME);	
									values.put(Contacts.Phones.NUMBER, aPhone[1].trim());	
									uri_createpeople = cr.insert(phoneUri, values);
									values.clear();
								}
								if(aPhone[4].trim().length() > 0) {
									values.put(Contacts.Phones.TYPE, Contacts.PhonesColumns.TYPE_WORK);
									values.put(Contacts.Phones.NUMBER, aPhone[4].trim());	
									uri_createpeople = cr.insert(phoneUri, values);
									values.clear();
								}
								if(aPhone[0].trim().length() > 0) {
									values.put(Contacts.Phones.TYPE, Contacts.PhonesColumns.TYPE_FAX_WORK);
									values.put(Contacts.Phones.NUMBER, aPhone[0].trim());	
									uri_createpeople = cr.insert(phoneUri, values);
									values.clear();									
								}
								if(aPhone[3].trim().length() > 0) {
									values.put(Contacts.Phones.TYPE, Contacts.PhonesColumns.TYPE_OTHER);
									values.put(Contacts.Phones.NUMBER, aPhone[3].trim());	
									uri_createpeople = cr.insert(phoneUri, values);
									values.clear();
								}

								//Email

								if(conBeanArr[i].getEmail1().trim().length() > 0) {
									// Email 1 is stored as home, email 2 as work and email 3 as
									// other; blank addresses are skipped.
									values.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
									values.put(Contacts.ContactMethods.DATA, conBeanArr[i].getEmail1());
									values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
									cr.insert(email_address_Uri, values);
									values.clear();
								}
								if(conBeanArr[i].getEmail2().trim().length() > 0) {
									values.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
									values.put(Contacts.ContactMethods.DATA, conBeanArr[i].getEmail2());
									values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
									cr.insert(email_address_Uri, values);	
									values.clear();
								}
								if(conBeanArr[i].getEmail3().trim().length() > 0) {
									values.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
									values.put(Contacts.ContactMethods.DATA, conBeanArr[i].getEmail3());
									values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethodsColumns.TYPE_OTHER);
									cr.insert(email_address_Uri, values);	
									values.clear();
								}

								// Address slots 0–4 form the home address, 5–9 the work address
								// and 10–14 the other address. Each non-blank line ends with a
								// newline, and each non-empty block is stored as one postal entry
								// of its type.
								if(sAdd[0].trim().length() > 0)
									sHome += sAdd[0]+"\n";
								if(sAdd[1].trim().length() > 0)
									sHome += sAdd[1]+"\n";
								if(sAdd[2].trim().length() > 0)
									sHome += sAdd[2]+"\n";
								if(sAdd[3].trim().length() > 0)
									sHome += sAdd[3]+"\n";						
								if(sAdd[4].trim().length() > 0)
									sHome += sAdd[4]+"\n";

								if(sAdd[5].trim().length() > 0)
									sWork += sAdd[5]+"\n";
								if(sAdd[6].trim().length() > 0)
									sWork += sAdd[6]+"\n";
								if(sAdd[7].trim().length() > 0)
									sWork += sAdd[7]+"\n";
								if(sAdd[8].trim().length() > 0)
									sWork += sAdd[8]+"\n";
								if(sAdd[9].trim().length() > 0)
									sWork += sAdd[9]+"\n";	

								if(sAdd[10].trim().length() > 0)
									sOther += sAdd[10]+"\n";
								if(sAdd[11].trim().length() > 0)
									sOther += sAdd[11]+"\n";
								if(sAdd[12].trim().length() > 0)
									sOther += sAdd[12]+"\n";
								if(sAdd[13].trim().length() > 0)
									sOther += sAdd[13]+"\n";
								if(sAdd[14].trim().length() > 0)
									sOther += sAdd[14]+"\n";

								if(sHome.trim().length() > 0) {
									values.put(Contacts.ContactMethods.KIND, Contacts.KIND_POSTAL);
									values.put(Contacts.ContactMethods.DATA, sHome);
									values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
									cr.insert(email_address_Uri, values);	
									values.clear();
								}
								if(sWork.trim().length() > 0) {
									values.put(Contacts.ContactMethods.KIND, Contacts.KIND_POSTAL);
									values.put(Contacts.ContactMethods.DATA, sWork);
									values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
									cr.insert(email_address_Uri, values);	
									values.clear();
								}
								if(sOther.trim().length() > 0) {
									values.put(Contacts.ContactMethods.KIND, Contacts.KIND_POSTAL);
									values.put(Contacts.ContactMethods.DATA, sOther);
									values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethodsColumns.TYPE_OTHER);
									cr.insert(email_address_Uri, values);
									values.clear();
								}	
							}
						}						
					}					
					// Dropping the reference lets the contact array be collected once the copy
					// ends; the progress screen is then closed.
					conBeanArr = null;
					finishActivity(9); 

				}catch(OutOfMemoryError e) {
					// Running out of memory while copying also closes the progress screen, so the
					// menu is not left behind it.
					finishActivity(9);
					return;
				}
				catch(Exception err) {
					finishActivity(9);
				}
			}
		}.start();

	}	
//Save License Local DB
	private void saveLicense(String Productid,String status) {

		// Stores the product id in the S_DATE column of the purchase table. When getCount reports
		// -1, the table is dropped, recreated and given a new row; otherwise the existing row is
		// updated. Errors are printed and the DAO is always closed.
		LicenseDAO ld = new LicenseDAO(this.getApplicationContext());
		try {

			String[] KEY = new String[1];					
			String[] VALUES = new String[1];

			KEY[0] = "S_DATE";
			VALUES[0] = Productid;





			if(ld.getCount(this.getApplicationContext(),"DB_PURCHASE") == -1){
				ld.drop(this.getApplicationContext());
				ld.create(this.getApplicationContext());
				ld.insert("DB_PURCHASE", KEY, VALUES);
			}else{
				ld.update("DB_PURCHASE", KEY, VALUES);	
			}




		}catch(Exception e){
			e.printStackTrace();
		}finally	{
			if(ld!=null)
				ld.close();
		}

	} 
	
	/**
	 * Keeps the trial clock in the purchase table. The first run stores the current time as S_DATE
	 * with NOOFDAYS 0 and counts as a new day. Later runs compute whole days since S_DATE and
	 * store the count when it changes. From day 14 on the trial is marked expired.
	 */
	private void saveDate() {

		daychanged = false;
		lincnseExpired = false;
		LicenseDAO ld = new LicenseDAO(this.getApplicationContext());
		try {
			Calendar c = Calendar.getInstance(); 


			long today = c.getTimeInMillis();

			// Fewer than one row means no trial has started; the table is recreated so the start
			// row is the only one.
			if(ld.getCount(this.getApplicationContext(),"DB_PURCHASE")<1) {
				daychanged = true;
				lincnseExpired = false;
				ld.drop(this.getApplicationContext());
				ld.create(this.getApplicationContext());
				String[] KEY = new String[2];

				String[] VALUES = new String[2];

				KEY[0] = "S_DATE";
				VALUES[0] = (today+"");
				KEY[1] = "NOOFDAYS";

				VALUES[1] = "0";
				ld.insert("DB_PURCHASE", KEY, VALUES); 

			}else {
				Cursor lcur = ld.select(this.getApplicationContext(),"DB_PURCHASE");

				long Startdate = 0;
				int pastdays = 0;
				if(lcur.moveToFirst()){
					Startdate = Long.parseLong(lcur.getString(lcur
							.getColumnIndex("S_DATE")));
					pastdays = Integer.parseInt(lcur.getString(lcur
							.getColumnIndex("NOOFDAYS")));

				}
				lcur.close();

				// Integer division drops partial days: 3 days and 5 hours since the start gives 3.
				// If 2 was stored, the day changed and 3 is written back.
				noOfDays=((int)((today - Startdate) / (1000 * 60 * 60 * 24)));
				// The trial allows days 0 to 13; a count of 14 sets both flags, so isAppAllowed
				// shows the blocking licence dialog.
				if(noOfDays > 13){
					lincnseExpired = true;
					daychanged = true;
				}else if(noOfDays !=pastdays){
					daychanged = true;
				}





				if(daychanged || lincnseExpired){
					String[] KEY = new String[1];					
					String[] VALUES = new String[1];
					KEY[0] = "NOOFDAYS";
					VALUES[0] = (noOfDays+"");
					ld.update("DB_PURCHASE", KEY, VALUES);
				}


			}





		}catch(Exception e){
			e.printStackTrace();
		}finally	{
			if(ld!=null)
				ld.close();
		}

	} 

	/**
	 * Receives billing results for the menu. It is built with bHandler, and registered with
	 * ResponseHandler in onCreate and onStart. Purchase states update mOwnedItems and the billing
	 * flags. Request responses finish the menu when a purchase did not go through. Support results
	 * start a transaction restore or show a "not supported" dialog.
	 */
	private class MenuGridPurchaseObserver extends PurchaseObserver {
		
		public MenuGridPurchaseObserver(Handler handler) {
			super(MenuGrid.this, handler);
		}

		/**
		 * Responds to a change in state of a requested purchase and updates
		 * the owned items and the billing flags.
		 * 
		 * @param purchaseState
		 *            the new state of the product
		 * @param itemId
		 *            the identifier of the product whose state changed
		 */
		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
				int quantity, long purchaseTime, String developerPayload) {
			// PURCHASED adds the item and turns billing on. CANCELED or REFUNDED removes it, turns
			// billing, notifications and the trial check off, and records 0. Other states change
			// nothing.
			try {
				if (purchaseState == Consts.PurchaseState.PURCHASED) {
					mOwnedItems.add(itemId);
					purchased = 1;
					EASSync.flgBilling = true;

					StringUtil.bNotification = true;	

				} else if (purchaseState == Consts.PurchaseState.CANCELED
						|| purchaseState == Consts.PurchaseState.REFUNDED) {
					StringUtil.bNotification = false;
					EASSync.flgBilling = false;
					EASSync.flgTrialCheck = false;
					if (mOwnedItems.contains(itemId))
						mOwnedItems.remove(itemId);
					purchased = 0;	

				}

			} catch (Exception err) {
			}

		}

		/**
		 * Called when an in-app billing operation returns a result.
		 */
		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			// RESULT_OK needs no action here because the purchase itself arrives through
			// onPurchaseStateChange. A user cancel and every other failure close the menu and
			// reset its counter to 1.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				StringUtil.bNotification = false;
				StringUtil.flgInsideApp = false;
				EASSync.iMenuCounter = 1;
				finish();
				StringUtil.flgInsideApp = false;
			} else {
				StringUtil.bNotification = false;
				StringUtil.flgInsideApp = false;
				EASSync.iMenuCounter = 1;
				finish();
				StringUtil.flgInsideApp = false;
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			// Only a successful restore is recorded, so restoreDatabase keeps asking until one
			// succeeds.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				SharedPreferences prefs = getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				edit.commit();	                
			}
		}
		@Override
		public void onBillingSupported(boolean supported, String type) { 
			// A null or "inapp" type restores transactions when supported and shows the billing
			// dialog otherwise. "subs" needs no action here. Any other type shows the
			// subscriptions-not-supported dialog.
			if (type == null || type.equals("inapp")) { 
				if (supported) {	                       	
					restoreDatabase(); 

				} else {
					showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
				} 
			} else if (type.equals("subs")) {  

			} else { 
				showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
			}  
		}

		/**
		 * Overload without a type: support marks billing available in both flag sets and restores
		 * transactions; no support clears them and shows the billing dialog.
		 */
		public void onBillingSupported(boolean supported) {

			if (supported) { 
				EASSync.flgBillingSupport = true;

				StringUtil.BillingSupported = true;	            	               	
				restoreDatabase();
			} else {   			

				StringUtil.bNotification = false;
				EASSync.flgBillingSupport = false;
				StringUtil.BillingSupported = false;
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			} 			


		}
	}//inApp

	/**
	 * Licence-check results. Allowing closes the progress screen opened under request 33 and marks
	 * the licence as checked. A refusal or an application error closes it too and shows licence
	 * dialog 0. Each call does nothing once the activity is finishing.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public void allow() {

			log("lincensed so m launching app");
			if(!isFinishing()) {
				
				finishActivity(33);
				EASController.TOMAINMENU = true;
				onLicenseCheck = true;

			}

		}

		public void dontAllow() {

			log("not lincensed  ");


			if(!isFinishing()) {
				finishActivity(33);
				onLicenseCheck = false;				
				showDialog(0);
			}	        	  	     	                

		}

		public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
			if(!isFinishing()) {
				finishActivity(33);
				onLicenseCheck = false;
				String result = String.format(getString(R.string.application_error), errorCode);		
				showDialog(0);
			}

		}
	}//License

	private enum Managed { MANAGED, UNMANAGED, SUBSCRIPTION }; 

	/**
	 * The body is empty, so every log call in this class writes nothing, although its message
	 * string is still built first.
	 */
	private static void log(String msg) { 
	}
}
