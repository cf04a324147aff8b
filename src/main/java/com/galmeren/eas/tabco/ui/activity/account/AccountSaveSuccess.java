/*
 * Shows the confirmation screen after an EAS account is saved, and runs that account's first Inbox
 * sync when the user taps Proceed. onCreate builds a summary of the chosen settings from the
 * intent extras. callSync opens ProgressView for request 9 and runs handleSync on a worker thread,
 * which loads the account row, can apply policy first, and submits a SyncCommand. mHandler gets
 * the outcome messages on the main thread: it retries once on two server errors, records other
 * errors in the sync-key table, then sets the result and finishes. pause() may start PausePinEntry
 * after a resume, based on the time since onPause.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.email.EmailParser;
import com.galmeren.eas.email.FolderBean;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.ProviderList;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;

public class AccountSaveSuccess extends Activity implements SyncConstants {
	/**
	 * Extra keys read in onCreate as strings: MAIL_SETTINGS is parsed to an int from 1 to 5, while
	 * DIRECT_PUSH and PERIODIC_SYNC are compared with "1".
	 */
	public static final String KEY_MAIL_SETTINGS = "MAIL_SETTINGS";

	public static final String KEY_DIRECT_PUSH = "DIRECT_PUSH";
	public static final String KEY_PERIODIC_SYNC = "PERIODIC_SYNC";
	public static final String KEY_SYNC_COLLECTION = "SYNC_COLLECTION";

	/**
	 * Holds the EASException message that case 1 of mHandler reports when flgCancel is set.
	 */
	String sError = "";
	/**
	 * Static so the handlers and dialogs can reach the activity; it is set in onCreate.
	 */
	static Context currentContext;
	ProgressDialog dialog;
	/**
	 * Set when handleSync catches an EASException and cleared when case 0 retries or case 1
	 * consumes it.
	 */
	boolean flgCancel = false;
	Account account = new Account();
	/**
	 * Set to true on the success path of case 1, just before finishing.
	 */
	public static boolean flgSync = false;
	public static boolean flgAddtoNativeAfterSync = false;
	public static boolean successState = false;
	/**
	 * When true, the next handleSync calls handlePolicy before syncing and clears the flag.
	 */
	boolean flg449 = false;
	/**
	 * Limits the policy retry in case 0 to once per activity instance, so a repeated error goes to
	 * the error branch instead of looping.
	 */
	boolean policyRetried = false;
	/**
	 * Wall-clock milliseconds at the last onPause; pause() subtracts it from the current time.
	 */
	long pauseTimeout = 0;
	/**
	 * Set by the screen-off broadcast; it picks which timeout rules pause() applies.
	 */
	boolean flgScreen = false;
	/**
	 * Captured in onPause, because onDestroy needs to know whether the activity was finishing.
	 */
	private boolean isFinish;
	PowerManager.WakeLock wl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.flgOnPause = false;
		// requestFeature must run before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		try {
			setContentView(R.layout.success_with_details);
			mApplication = getApplication();
			currentContext = this;
			log("111##############");
			Button btnProceed = (Button) findViewById(R.id.btnSuccessSyncNow);
			btnProceed.setFocusable(true);
			btnProceed.requestFocus();
			log("222##############");
			TextView txtAccCreatedMsg = (TextView) findViewById(R.id.lblSuccDetailSuccessMsg);
			TextView txtMailSettings = (TextView) findViewById(R.id.txtSuccDetailEmailMsg);
			TextView txtAutoSync = (TextView) findViewById(R.id.txtSuccDetailAutoSync);
			TextView txtSyncFldr = (TextView) findViewById(R.id.txtSuccDetailSyncFdr);
			TextView view = (TextView)findViewById(R.id.txtSuccDetailSyncMsg);
			Bundle extras = getIntent().getExtras();
			// Details are shown only when both strings are non-empty. A missing extra throws here,
			// and the outer catch then skips attaching the Proceed listener.
			if (extras.getString(KEY_MAIL_SETTINGS).length() > 0 && extras.getString(KEY_SYNC_COLLECTION).length() > 0) {
				txtAccCreatedMsg.setText(R.string.acc_created_pref_msg);
				// set details text
				String display = (String) txtMailSettings.getText();
				String strDisplay = "";
				// For example, "3" shows email_1week. Any value outside 1 to 5 leaves strDisplay
				// empty, so only the label remains.
				int mailSettings = Integer.parseInt(extras.getString(KEY_MAIL_SETTINGS));
				switch (mailSettings) {
				case 1:
					strDisplay = getString(R.string.email_1day);
					break;
				case 2:
					strDisplay = getString(R.string.email_3days);
					break;
				case 3:
					strDisplay = getString(R.string.email_1week);
					break;
				case 4:
					strDisplay = getString(R.string.email_2weeks);
					break;
				case 5:
					strDisplay = getString(R.string.email_1month);
					break;
				}
				txtMailSettings.setText(display + strDisplay);

				display = (String) txtAutoSync.getText();
				strDisplay = "";
				String periodicSyncMsg = getString(R.string.periodic_sync_message);
				// Both flags set to "1" give "direct,periodic" text joined by a comma. Neither set
				// falls back to no_schedules.
				if (extras.getString(KEY_DIRECT_PUSH).equalsIgnoreCase("1")) {
					strDisplay = getString(R.string.direct_push_message);
				}
				if (extras.getString(KEY_PERIODIC_SYNC).equalsIgnoreCase("1")) {
					if (strDisplay.length() == 0) {
						strDisplay = periodicSyncMsg;
					} else {
						strDisplay = strDisplay + "," + periodicSyncMsg;
					}
				}
				if (strDisplay.length() == 0) {
					strDisplay = getString(R.string.no_schedules);
				}
				txtAutoSync.setText(display + strDisplay);

				display = (String) txtSyncFldr.getText();
				String sColl = extras.getString(KEY_SYNC_COLLECTION);
				// For example, a collection string "EMAIL,CONTACT" is shown as "EMAIL,CONTACTS".
				txtSyncFldr.setText(display + " "
						+ sColl.replace("CONTACT", "CONTACTS"));
				txtMailSettings.setVisibility(View.VISIBLE);
				txtAutoSync.setVisibility(View.VISIBLE);
				txtSyncFldr.setVisibility(View.VISIBLE);
			}else{
				 try{
					 	txtAccCreatedMsg.setText(R.string.acc_created_msg);
						txtMailSettings.setVisibility(View.GONE);
						txtAutoSync.setVisibility(View.GONE);
						txtSyncFldr.setVisibility(View.GONE);
					}catch(Exception e) {
						e.printStackTrace();
					}
				
			}

			btnProceed.setOnClickListener(onClickLstnrProceed);

		} catch (Exception e) {
			log("Excception on save sucess"+e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Forwards progress codes to ProgressView.mHandler, and drops them once the user has cancelled
	 * the progress bar. It is passed to both the sync command and handlePolicy.
	 */
	Handler mProgressViewLabelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!EASSync.mIsProgressBarCancelled) {
				ProgressView.mHandler.sendEmptyMessage(msg.what);
			}
		}
	};

	/**
	 * Created on the main thread with the activity, so messages posted from the sync thread are
	 * handled on the UI thread. Every message opens a SyncKeyDAO, which the finally block closes.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SyncKeyDAO syd = new SyncKeyDAO(currentContext);
			Message msgObj = new Message();
			try {
				switch (msg.what) {
				// 145 matches the cmdType that handleSync sets on the command. It switches the
				// account to direct push: push on, scheduled sync off, and PingService started. It
				// then closes the progress screen and posts what=1 to reuse the success path.
				case 145 :
					log("Account success calling ping");
					wl.release();
					PingHandler.DIRECT_PUSH.put(AccountUtils.selectedAccount, Boolean.TRUE);
					Schedulealarm.SCHEDULE_SYNC.put(AccountUtils.selectedAccount, Boolean.FALSE);
					Intent intent = new Intent(currentContext, PingService.class);
					intent.setAction("START_SYNC");
					intent.putExtra("EMAIL", AccountUtils.selectedAccount);
					currentContext.startService(intent);
					finishActivity(9);
					msgObj.what = 1;
					mHandler.sendMessage(msgObj);
					
					break;
				// These two server messages do not end the flow the first time. flg449 makes the
				// retried handleSync call handlePolicy before syncing again.
				case 0:
					if (wl != null && wl.isHeld()) {
						wl.release();
					}
					finishActivity(9);
					// The retry applies only the first time. A second identical error finds
					// policyRetried true and is recorded as an error.
					if (!policyRetried && (msg.getData().getString("errMsg").equals(
							"Device Provisioning required")
							|| msg.getData().getString("errMsg").equals(
									"Synchronization not enabled"))) {
						policyRetried = true;
						flg449 = true;
						flgCancel = false;
						if (msg.getData().getString("errMsg").equals(
								"Device Provisioning required")) {
							// The stored policy is cleared only for the provisioning case, so
							// handlePolicy starts from an empty policy. "Synchronization not
							// enabled" keeps it.
							account.setPolicy("");

						}
						// callSync reopens ProgressView and starts a new worker thread, and that
						// thread sees flg449.
						callSync();
					} else {
						// The error text is written to the ERROR column for Inbox, Contacts and
						// Calendar, and for Tasks unless the account type is 14, 15 or 16.
						String[] KEY = { "ERROR" };
						String[] VALUES1 = { msg.getData().getString("errMsg") };
						syd.updateSyncKey(currentContext, "Inbox", KEY,
								VALUES1, AccountUtils.selectedAccount);
						syd.updateSyncKey(currentContext, "Contacts", KEY,
								VALUES1, AccountUtils.selectedAccount);

						syd.updateSyncKey(currentContext, "Calendar", KEY,
								VALUES1, AccountUtils.selectedAccount);
						if (account.getAccount_Type() != 16
								&& account.getAccount_Type() != 14
								&& account.getAccount_Type() != 15) {
							syd.updateSyncKey(currentContext, "Tasks", KEY,
									VALUES1, AccountUtils.selectedAccount);
						}
						KEY = null;
						VALUES1 = null;
						Intent i = new Intent();
						// The caller receives RESULT_OK with PROCESS_ERROR set and the message in
						// ERROR_MSG.
						i.putExtra("PROCESS_ERROR", true);
						i.putExtra("ERROR_MSG", msg.getData().getString(
								"errMsg"));
						setResult(RESULT_OK, i);

						finish();
					}
					break;
				case 1:
					// flgCancel turns this path into an error result carrying sError. Otherwise,
					// success is reported only if the progress bar was not cancelled, because that
					// case is handled in onActivityResult for request 9.
					if (flgCancel) {
						flgCancel = false;
						Intent i = new Intent();
						i.putExtra("PROCESS_ERROR", true);
						i.putExtra("ERROR_MSG", sError);
						setResult(RESULT_OK, i);
						finish();
					} else {
						if (!EASSync.mIsProgressBarCancelled) {
							flgSync = true;
							flgAddtoNativeAfterSync = true;
							setResult(RESULT_OK, null);
							finish();
						}
					}
					break;
				}
			} finally {
				if (syd != null) {
					syd.close();
				}
			}
		}
	};

	Application mApplication;

	/**
	 * Reads the account's REMEMBER_PIN, INACTIVE_TIME, SERVER_TYPE and LAST_LOGIN to decide
	 * whether to start PausePinEntry (request 25) after a resume. Each prompt sets
	 * EASSync.bPinEntry, sets iPass_Exp to 1, and changes iDeviceWipe to 3 only if it was -1.
	 */
	void pause() {
		AccountDAO acd = new AccountDAO(AccountSaveSuccess.this);
		Cursor mAccountCursor = null;
		try {
			mAccountCursor = acd.select(this,
					"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());

			mAccountCursor.moveToFirst();
			String sLastLogin = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_TYPE"));
			long timeout = 0;
			// When INACTIVE_TIME is above 0, server type "2.5" counts it in minutes and other
			// types count it in seconds: 5 gives 300000 ms or 5000 ms. Otherwise REMEMBER_PIN 1, 3
			// or 5 gives minutes (3 gives 180000 ms), and any other value leaves the timeout at 0.
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5")) {
					timeout = iInactivity_timeout * 60 * 1000;
				} else {
					timeout = (iInactivity_timeout * 1000);
				}
			} else {
				if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
					timeout = iPromptPin * 60 * 1000;
				}
			}
			mAccountCursor.close();
			Calendar cal = Calendar.getInstance();
			// Milliseconds since onPause stored pauseTimeout.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
			// After a screen-off, a positive INACTIVE_TIME prompts once the elapsed time reaches
			// the timeout, and -1 defers to REMEMBER_PIN minutes. An INACTIVE_TIME of 0 or another
			// negative value never prompts here.
			if (flgScreen) {
				flgScreen = false;
				if (iInactivity_timeout > 0) {
					if (timeVariant >= timeout) {

						EASSync.bPinEntry = true;
						if (EASSync.iDeviceWipe == -1) {
							EASSync.iDeviceWipe = 3;
						}
						EASSync.iPass_Exp = 1;
						Intent iAccount = new Intent(this, PausePinEntry.class);
						startActivityForResult(iAccount, 25);
					}
				} else if (iInactivity_timeout == -1) {
					if (timeVariant >= timeout) {
						if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {

							EASSync.bPinEntry = true;
							if (EASSync.iDeviceWipe == -1) {
								EASSync.iDeviceWipe = 3;
							}
							EASSync.iPass_Exp = 1;
							Intent iAccount = new Intent(this,
									PausePinEntry.class);
							startActivityForResult(iAccount, 25);
						}
					}
				}
			} else {
				// REMEMBER_PIN 0 always prompts. 24 prompts when LAST_LOGIN differs from today's
				// day of month: for example, a stored "14" on the 15th prompts.
				if (iPromptPin == 0 || (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))))) {

					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				} else if (timeVariant >= timeout) {
					if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {

						EASSync.bPinEntry = true;
						if (EASSync.iDeviceWipe == -1) {
							EASSync.iDeviceWipe = 3;
						}
						EASSync.iPass_Exp = 1;
						Intent iAccount = new Intent(this, PausePinEntry.class);
						startActivityForResult(iAccount, 25);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The isClosed check avoids closing the cursor a second time after the normal-path
			// close.
			if (mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if (acd != null) {
				acd.close();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing must be read here, because by onDestroy the answer is no longer useful for
		// telling a user exit from a system kill.
		isFinish = isFinishing();
		successState = true;
		// Consumed by onResume to run pause(). onActivityResult clears it, so returning from
		// ProgressView or the PIN screen does not prompt again.
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();
	}

	/**
	 * Tracks screen on and off. It is registered twice in onResume, once per action filter.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				flgScreen = true;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				flgScreen = false;
			}
		}
	};

	/**
	 * Handles the remote-wipe broadcast by closing this screen, clearing flgInsideApp, and
	 * resetting a menu counter of 3 back to 1.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3) {
				EASSync.iMenuCounter = 1;
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registration repeats on every resume. The wipe receiver is dropped again in onStop, so
		// each stop and resume cycle registers it afresh.
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}
	}

	@Override
	protected void onDestroy() {
		// flgInsideApp is cleared only when the activity is destroyed without having been
		// finishing at pause time.
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}
		// Unregistering a receiver that is not registered throws, and these receivers may already
		// have been removed in onStop, on Back, or on wipe.
		try {
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				// After this bookkeeping, super.onKeyDown handles Back as usual and finishes the
				// activity.
				EASSync.iMenuCounter++;
				StringUtil.flgInsideApp = false;
				PolicyHandler.flgWipe = true;
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			EASSync.flgOnPause = false;
			// A pending wipe closes the screen whatever child activity returned.
			if(PolicyHandler.flgWipe){
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
				finish();
				return;
			}
			switch (requestCode) {
			// Request 9 is ProgressView. The handlers also close it with finishActivity(9), so
			// only the cancelled flag marks this return as a user cancel, which is reported as
			// sync_not_completed_msg.
			case 9 :
				if (EASSync.mIsProgressBarCancelled){
					Intent i = new Intent();
					i.putExtra("PROCESS_ERROR", true);
					i.putExtra("ERROR_MSG",getString(R.string.sync_not_completed_msg));
					setResult(RESULT_OK, i);
					finish();
					return;
				}
			}
			switch (requestCode) {
			case 0 :
				if (resultCode == Activity.RESULT_OK) {
					setResult(RESULT_OK, null);
					finish();
				}
				break;
			// Request 25 is the PIN screen; a wipe raised during PIN entry closes this screen too.
			case 25 :
				if(PolicyHandler.flgWipe){
					try {
						unregisterReceiver(mReceiver);
					} catch (Exception e) {
					}
					finish();
				}
				break;
			}
		} catch (Exception e) {
		}
	}

	// Listeners ########################################
	final View.OnClickListener onClickLstnrProceed = new View.OnClickListener() {
		public void onClick(View v) {

			log("menu grid");
			callSync();
		}
	};

	final View.OnClickListener onClickLstnrCancel = new View.OnClickListener() {
		public void onClick(View v) {
			setResult(RESULT_CANCELED, null);
			finish();
		}
	};

	/**
	 * Resets the cancel flag before opening the progress screen, so an earlier cancel does not
	 * suppress this run's messages. handleSync then runs off the main thread, and its outcome
	 * comes back only through mHandler messages.
	 */
	private void callSync() {
		EASSync.mIsProgressBarCancelled = false;
		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
		startActivityForResult(i, 9);
		log("calsync 1");
		Thread thread = new Thread() {
			@Override
			public void run() {
				log("in thread calsync 2");
				handleSync();
			}
		};
		thread.start();
	}

	/**
	 * Loads the account from its table row, optionally applies policy, then either reports a wipe
	 * as message 0 or hands an Inbox SyncCommand to SyncManager. The reply for that command is
	 * expected at mHandler with what=145.
	 */
	private void handleSync() {
		// A partial wake lock keeps the CPU running through the sync. It is released in the 145
		// handler, the message 0 handler, on the wipe branch and on EASException.
		PowerManager pm=(PowerManager)getSystemService(Context.POWER_SERVICE);
        wl=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
        wl.acquire();
		
		Message msgObj = new Message();
		Bundle data = new Bundle();
		AccountDAO acd = new AccountDAO(AccountSaveSuccess.this);
		try {
			log("in handleSyncc 1");
			Cursor mAccountCursor = acd.select(currentContext, "DB_EAS_ACCOUNT" +AccountUtils.ihashCode());
			try {
			mAccountCursor.moveToFirst();
			account.setServerURL(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSSL(mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("SSL")));
			account.setUserName(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setIgnoreSSL(mAccountCursor.getShort(mAccountCursor
					.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setPolicy(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("POLICY")));
			account.setEmailAddress(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("EMAIL")));
			account.setPIN(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("PIN")));
			account.setConfirmPIN(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("CONFIRM_PIN")));
			// A table without CONTACT_NATIVE makes getColumnIndexOrThrow throw
			// IllegalArgumentException, which is ignored so the rest of the row still loads.
			try {
				account
						.setContactPref_Type(mAccountCursor
								.getInt(mAccountCursor
										.getColumnIndexOrThrow("CONTACT_NATIVE")));
			} catch (IllegalArgumentException e) {
			}
			account.setAccount_Type(mAccountCursor.getShort(mAccountCursor
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			} finally {
				mAccountCursor.close();
			}
			ProviderList.accountType = account.getAccount_Type();
			FolderBean FB = new FolderBean();
			FB.setFName("Inbox");
			// The shared mail counter is reset before each first sync.
			EmailParser.addMailCount = 0;
			if (flg449) {
				flg449 = false;
				log("in handleSyncc 2");
				EASController easController = EASController.getInstance(
						mApplication, account.getEmailAddress());
				easController.handlePolicy(account, mProgressViewLabelHandler);
			}
			// The wipe text matches neither retry message, so case 0 records it as an error and
			// finishes.
			if (PolicyHandler.flgWipe) {
				finishActivity(9);
				wl.release();
				String errMsg = "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.";
				data.putString("errMsg", errMsg);
				msgObj.setData(data);
				msgObj.what = 0;
				mHandler.sendMessage(msgObj);

			} else {
				// Push stays off while the initial sync runs; the 145 handler turns it on
				// afterwards.
				PingHandler.DIRECT_PUSH.put(
						account.getEmailAddress(), Boolean.FALSE);
				SyncCommand cmd = new SyncCommand();
				cmd.account = account;
				cmd.handler = mHandler;
				cmd.context = mApplication.getApplicationContext();
				cmd.app = mApplication;
				cmd.cmdType = 145;
				cmd.data = "Inbox";
				cmd.folderID = FB.getFsid();
				cmd.progressHandler = mProgressViewLabelHandler;
				SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
			}
		} catch (EASException e) {
			e.printStackTrace();
			flgCancel = true;
			sError = e.getMessage();
			{
				finishActivity(9);
				wl.release();
				data.putString("errMsg", e.getMessage());
				msgObj.setData(data);
				msgObj.what = 0;
				mHandler.sendMessage(msgObj);
				PingHandler.afterFinish(AccountUtils.selectedAccount);

			}
		} finally {
			if (acd != null) {
				acd.close();
			}
		}

	}

	/**
	 * Does nothing after the progress bar is cancelled. On OK, a pending wipe flag is cleared and
	 * the screen closes, and an "ERROR" label also sets RESULT_OK before finishing.
	 */
	void showDialog(final String stmt, final String sDialogLabel) {

		if (!EASSync.mIsProgressBarCancelled) {
			AlertDialog dialog = new AlertDialog.Builder(currentContext)
					.setTitle(sDialogLabel)
					.setMessage(stmt)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (PolicyHandler.flgWipe) {
										PolicyHandler.flgWipe = false;
										finish();
									}
									if (sDialogLabel.equalsIgnoreCase("ERROR")) {
										setResult(RESULT_OK);
										finish();
									}
								}
							}).create();
			dialog.show();
		}
	}

	/**
	 * On OK, reports success to the caller and closes the screen.
	 */
	void showDialogOK(final String stmt) {

		AlertDialog dialog = new AlertDialog.Builder(currentContext)
				.setTitle(getString(R.string.initialsync_title))
				.setIcon(android.R.drawable.ic_dialog_alert).setMessage(stmt)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setResult(RESULT_OK, null);
								finish();
							}
						}).create();
		dialog.show();
	}

	private void log(String msg) {

	}

}
