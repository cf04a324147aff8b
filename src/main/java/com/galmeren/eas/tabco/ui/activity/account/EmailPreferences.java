/*
 * Loads the current account and its email settings, preselects the sync-window radio button and
 * the sent-items checkbox, and saves what the user picks. On Set, getEmPrefDetails does one of
 * three things: it inserts the first settings row, stores a changed sent-items option, or, when
 * the sync window changed, asks through showDialogYesNo whether to resync. Accepting runs
 * callEmailSync, which opens ProgressView with request code 9 and runs handleEmailSync on a
 * background thread. That thread reports back through the shared fields flgCancel and sError,
 * which onActivityResult reads when the progress screen closes; provisioning errors get one
 * automatic retry. onResume registers the screen and wipe receivers and, after a pause, pause()
 * decides whether PausePinEntry must be shown.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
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
import android.os.PowerManager.WakeLock;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.contact.ContactUtils;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.email.EmailParser;
import com.galmeren.eas.email.FolderBean;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.FolderSync;
import com.galmeren.eas.tabco.provider.AttachmentProvider;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity used to view and change the email synchronization preferences.
 */
public class EmailPreferences extends Activity {
	/**
	 * Sync-window codes stored in EMAIL_FILTERS; onCreate subtracts one from the stored code to
	 * pick the radio button, so 1 selects one day and 5 selects a month.
	 */
	public static final int EMSYNC_DAILY = 1;
	public static final int EMSYNC_THREEDAYS = 2;
	public static final int EMASYNC_WEEK = 3;
	public static final int EMASYNC_2WEEKS = 4;
	public static final int EMASYNC_MONTH = 5;
	/**
	 * mSyncPref holds the code chosen on Set (initially 2). iOldSyncPref holds the code read from
	 * the settings row and stays 0 when no row exists; getEmPrefDetails compares the two to detect
	 * a change.
	 */
	int mSyncPref = 2, iOldSyncPref = 0;
	/**
	 * Written as SAVE_SENT_MESSAGES: 1 when the checkbox is checked, otherwise 0.
	 */
	int mHowDataSent = 0;
	/**
	 * Message of the EASException caught in handleEmailSync, read by onActivityResult to pick a
	 * retry or an error dialog.
	 */
	String sError = "";
	/**
	 * flgCancel is set by the background sync on failure. flg449 makes the next handleEmailSync
	 * run handlePolicy before syncing and is cleared there.
	 */
	boolean flgCancel = false, flg449 = false;
	/**
	 * Allows one automatic retry per confirmed resync; showDialogYesNo resets it before each new
	 * sync.
	 */
	boolean policyRetried = false;
	Account account = null;
	/**
	 * Static so the background sync thread and the DAOs can reach the activity; set in onCreate
	 * before any DAO is created.
	 */
	static Context currentContext;

	/**
	 * Stored sent-items option; getEmPrefDetails writes the settings only when the checkbox
	 * differs from it.
	 */
	boolean isSentItemsSavedDB = true;
	/**
	 * Wall-clock milliseconds at the last onPause; pause() measures the elapsed time from here.
	 */
	long pauseTimeout = 0;
	/**
	 * True after a screen-off broadcast, which makes pause() apply its screen-off rule once.
	 */
	boolean flgScreen = false;
	Application mApplication;
	/**
	 * Result of isFinishing() captured in onPause, read in onDestroy.
	 */
	private boolean isFinish;

	/**
	 * Set while the OK or Yes/No dialog is shown; only the OK button clears it.
	 */
	static boolean syncCompleted = false;

	/**
	 * Tracks the screen state for pause(). It is registered in onResume and unregistered in
	 * several places, each wrapped in try because unregistering a receiver that is not registered
	 * throws.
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
	 * Inner class for remote wipe receiver
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On a remote-wipe broadcast the activity closes, and EASSync.iMenuCounter is moved
			// from 3 back to 1.
			finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3) {
				EASSync.iMenuCounter = 1;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Everything after setContentView sits in one try, so any failure, such as an empty
		// account cursor making getString throw, is printed and the rest of the setup (listeners
		// included) is skipped.
		super.onCreate(savedInstanceState);
		EASSync.flgOnPause = false;
		// Must be assigned before the DAOs below, which all receive currentContext.
		currentContext = this;
		account = new Account();
		Cursor mAccountCursor;

		mApplication = getApplication();
		// requestFeature has to run before setContentView, or Android throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.email_preferences);

		// ----------------------------------------------------
		// Check & Update Radio button of previous selection.
		// ----------------------------------------------------
		AccountDAO acd = new AccountDAO(currentContext);

		try {
			// Only the first row of the account table is read; every table name in this class
			// carries the same AccountUtils.ihashCode() suffix.
			mAccountCursor = acd.select(currentContext, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			account.setServerURL(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSSL(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("SSL")));
			account.setUserName(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setIgnoreSSL(mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setSignature(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SIGNATURE")));
			account.setPolicy(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("POLICY")));
			account.setEmailAddress(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("EMAIL")));
			account.setPIN(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PIN")));
			account.setConfirmPIN(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("CONFIRM_PIN")));
			
			// getColumnIndexOrThrow throws IllegalArgumentException when CONTACT_NATIVE is absent;
			// swallowing it keeps the remaining fields loading.
			try {
				account.setContactPref_Type(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("CONTACT_NATIVE")));
			} catch (IllegalArgumentException e) {

			}

			account.setAccount_Type(mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			mAccountCursor.close();

			// ----------------------------------------------------
			int records = acd.getRows(currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode());
			int mailPref = 2;// Default selection is 3 days.

			if (records > 0) {

				mAccountCursor = acd.select(currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode());
				mAccountCursor.moveToFirst();
				String sentItemSave = mAccountCursor.getString(mAccountCursor
						.getColumnIndexOrThrow("SAVE_SENT_MESSAGES"));
				String mailPrefStr = mAccountCursor.getString(mAccountCursor
						.getColumnIndexOrThrow("EMAIL_FILTERS"));
				mAccountCursor.close();

				if (sentItemSave.equals("0")) {
					isSentItemsSavedDB = false;
				}

				// For example, a stored "3" gives iOldSyncPref 3, and after the decrement below
				// case 2 selects the week button. A non-numeric value throws NumberFormatException
				// into the outer catch.
				mailPref = Integer.parseInt(mailPrefStr);
				iOldSyncPref = mailPref;
			}

			// Converts the 1-based code to the 0-based case index; the default 2 becomes 1, which
			// selects three days. A code outside 1..5 matches no case, leaving every button
			// unchecked.
			mailPref--;// so that adjust value.

			CheckBox cb = (CheckBox) findViewById(R.id.CheckBoxSentMails);

			if (account.getAccount_Type() == 14
					|| account.getAccount_Type() == 16) {
				// The save-sent-items option is hidden for these account types
				isSentItemsSavedDB = false;
				cb.setVisibility(android.view.View.GONE);
				findViewById(R.id.txtSaveinSentItems).setVisibility(android.view.View.GONE);
			}

			// For account types 14 and 16 the flag was forced to false, so an unchecked, hidden
			// checkbox later compares as unchanged and nothing is written for it.
			cb.setChecked(isSentItemsSavedDB);

			switch (mailPref) {
			case 0:
				RadioButton radioOneDay = (RadioButton) findViewById(R.id.RadiobtnEmPrefoneDay);
				radioOneDay.setSelected(true);
				radioOneDay.setChecked(true);
				break;

			case 1:
				RadioButton radioThreeDays = (RadioButton) findViewById(R.id.RadiobtnEmPrefthreeDays);
				radioThreeDays.setSelected(true);
				radioThreeDays.setChecked(true);
				break;

			case 2:
				RadioButton radioWeek = (RadioButton) findViewById(R.id.RadiobtnEmPrefWeek);
				radioWeek.setSelected(true);
				radioWeek.setChecked(true);
				break;
			case 3:
				RadioButton radio2Weeks = (RadioButton) findViewById(R.id.RadiobtnEmPref2Weeks);
				radio2Weeks.setSelected(true);
				radio2Weeks.setChecked(true);
				break;

			case 4:
				RadioButton radioMonth = (RadioButton) findViewById(R.id.RadiobtnEmPrefmonth);
				radioMonth.setSelected(true);
				radioMonth.setChecked(true);
				break;

			}

			Button btnSet = (Button) findViewById(R.id.btnEmPrefSet);
			btnSet.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View viewClick) {
					try {
						// Screen tracking stops before saving, because a Yes in the resync dialog
						// leads to further screens.
						unregisterReceiver(mReceiver);
					} catch (Exception e) {

					}
					getEmPrefDetails();
				}
			});

			Button btnCan = (Button) findViewById(R.id.btnEmPrefCancel);
			btnCan.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View viewClick) {
					try {
						unregisterReceiver(mReceiver);
					} catch (Exception e) {

					}

					// Cancel returns RESULT_CANCELED with no data and saves nothing.
					setResult(RESULT_CANCELED, null);
					finish();

				}
			});

			cb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cb.requestFocusFromTouch();
				}
			});

			// Each of the five listeners below, once its button is checked, unchecks the other
			// four so only one stays selected, then moves focus to the clicked button.
			final RadioButton rOneDay = (RadioButton) findViewById(R.id.RadiobtnEmPrefoneDay);
			final RadioButton rThreeDays = (RadioButton) findViewById(R.id.RadiobtnEmPrefthreeDays);
			final RadioButton rWeek = (RadioButton) findViewById(R.id.RadiobtnEmPrefWeek);
			final RadioButton r2Weeks = (RadioButton) findViewById(R.id.RadiobtnEmPref2Weeks);
			final RadioButton rMonth = (RadioButton) findViewById(R.id.RadiobtnEmPrefmonth);

			rOneDay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rOneDay.isChecked()) {
						rThreeDays.setChecked(false);
						rWeek.setChecked(false);
						r2Weeks.setChecked(false);
						rMonth.setChecked(false);
					}
					rOneDay.requestFocusFromTouch();
				}
			});

			rThreeDays.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rThreeDays.isChecked()) {
						rOneDay.setChecked(false);
						rWeek.setChecked(false);
						r2Weeks.setChecked(false);
						rMonth.setChecked(false);
					}
					rThreeDays.requestFocusFromTouch();
				}
			});

			rWeek.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rWeek.isChecked()) {
						rOneDay.setChecked(false);
						rThreeDays.setChecked(false);
						r2Weeks.setChecked(false);
						rMonth.setChecked(false);
					}
					rWeek.requestFocusFromTouch();
				}
			});

			r2Weeks.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (r2Weeks.isChecked()) {
						rOneDay.setChecked(false);
						rThreeDays.setChecked(false);
						rWeek.setChecked(false);
						rMonth.setChecked(false);
					}
					r2Weeks.requestFocusFromTouch();
				}
			});

			rMonth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rMonth.isChecked()) {
						rOneDay.setChecked(false);
						rThreeDays.setChecked(false);
						rWeek.setChecked(false);
						r2Weeks.setChecked(false);
					}
					rMonth.requestFocusFromTouch();
				}
			});

		} catch (Exception e) {
			// Failures are only printed; the finally block still closes the account DAO.
			e.printStackTrace();
		} finally {
			if (acd != null)
				acd.close();
		}
	}

	// -----------------------------------
	// Method for pause function which used for calculated log in pin
	// -----------------------------------
	void pause() {
		// Decides after a resume whether PausePinEntry (request code 25) must ask for the PIN,
		// using LAST_LOGIN, REMEMBER_PIN, INACTIVE_TIME and SERVER_TYPE from the account row.
		Cursor mAccountCursor = null;
		long timeout = 0;
		int iPromptPin = 0;
		int iInactivity_timeout = 0;
		AccountDAO acd = new AccountDAO(currentContext);
		try {
			mAccountCursor = acd.select(EmailPreferences.this, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			String sLastLogin = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("LAST_LOGIN"));
			iPromptPin = mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("REMEMBER_PIN"));
			iInactivity_timeout = mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_TYPE"));

			// A positive INACTIVE_TIME counts minutes when SERVER_TYPE is "2.5" and seconds
			// otherwise: 5 gives 300000 ms or 5000 ms. Otherwise REMEMBER_PIN values 1, 3 and 5
			// are minutes, so 3 gives 180000 ms. Any other case leaves timeout at 0.
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5"))
					timeout = iInactivity_timeout * 60 * 1000;
				else
					timeout = iInactivity_timeout * 1000;
			} else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
				timeout = iPromptPin * 60 * 1000;
			}
			mAccountCursor.close();
			Calendar cal = Calendar.getInstance();
			// Milliseconds since onPause stored pauseTimeout.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
			// After a screen-off, the PIN is required only when a positive inactivity timeout has
			// elapsed, or when INACTIVE_TIME is -1 and a 1/3/5-minute REMEMBER_PIN timeout has
			// elapsed. Clearing flgScreen sends the next resume through the other branch.
			if (flgScreen) {
				flgScreen = false;
				if ((iInactivity_timeout > 0 && timeVariant >= timeout)
						|| (iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin == 1
								|| iPromptPin == 3 || iPromptPin == 5))) {
					// EASSync flags are set before the PIN screen starts; iDeviceWipe is changed
					// to 3 only when it is -1.
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(EmailPreferences.this,
							PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			} else if (iPromptPin == 0
					|| (iPromptPin == 24 && !sLastLogin.equals(String
							.valueOf(cal.get(Calendar.DATE))))
					|| (timeVariant >= timeout && (iPromptPin == 1
							|| iPromptPin == 3 || iPromptPin == 5))) {
				EASSync.bPinEntry = true;
				if (EASSync.iDeviceWipe == -1) {
					EASSync.iDeviceWipe = 3;
				}
				EASSync.iPass_Exp = 1;
				Intent iAccount = new Intent(EmailPreferences.this,
						PausePinEntry.class);
				startActivityForResult(iAccount, 25);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor may still be open if an exception came before the close above.
			if (mAccountCursor != null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if (acd != null)
				acd.close();
		}
	}

	/***
	 * Activity on Pause state
	 * 
	 */
	@Override
	protected void onPause() {

		super.onPause();
		// Captured here because onDestroy needs to know whether this pause came from finish().
		isFinish=isFinishing();
		// Makes the next onResume call pause(); onActivityResult clears it so returning from a
		// child screen does not prompt again.
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		cal.setTime(date);
		// Current time in milliseconds, the start point for pause() elapsed-time check.
		pauseTimeout = cal.getTimeInMillis();
	}

	/***
	 * Activity on stop state
	 */
	@Override
	protected void onStop() {

		super.onStop();
		try {
			// Pairs with the registration in onResume; the catch covers a receiver that was never
			// registered.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {

		}
	}

	/***
	 * Activity on resume state
	 */
	@Override
	protected void onResume() {

		super.onResume();

		// Register receive for Remote wipe
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// The same receiver is registered with one filter per screen action.
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);
		// pause() runs only when onPause ran and no activity result cleared the flag in between.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}

	}

	/***
	 * Activity on destroy state
	 */
	@Override
	protected void onDestroy() {
		// When the activity is destroyed without finishing, StringUtil.flgInsideApp is cleared.
		if(!isFinish){
			StringUtil.flgInsideApp=false;
		}
		// Unregister receiver
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	/***
	 * Unregisters the screen receiver when the back key is pressed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handle press email preference back button
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				// Back unregisters the screen receiver; returning super.onKeyDown keeps the
				// default back behaviour.
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	/***
	 * Activity on result
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Opened before the try so the finally block closes it on every path, the early returns
		// included.
		SyncKeyDAO syd = new SyncKeyDAO(currentContext);
		try {
			// Stops onResume from running pause() just because a child screen (progress or PIN)
			// was shown.
			EASSync.flgOnPause = false;
			// After a wipe the screen closes at once, whatever the request code.
			if (PolicyHandler.flgWipe) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {

				}
				finish();
				return;
			}

			switch (requestCode) {

			// Result of the email synchronization progress screen
			case 9:
				// flgCancel and sError are set by handleEmailSync before it closes the progress
				// screen, so they are current here.
				if (flgCancel) {
					flgCancel = false;

					// Only these two messages retry, and only once. "Device Provisioning required"
					// also clears the in-memory policy; both set flg449 unless a wipe is pending,
					// so handleEmailSync calls handlePolicy first. A second failure of any kind
					// falls through to the error dialog.
					if (!policyRetried && (sError.equals("Device Provisioning required")
							|| sError.equals("Synchronization not enabled"))) {
						policyRetried = true;
						if (!PolicyHandler.flgWipe) {
							flg449 = true;
						}
						if (sError.equals("Device Provisioning required")) {
							account.setPolicy("");
						}
						callEmailSync();
					} else {
						// re-enable push, store the error for the inbox and
						// show it
						PingHandler.DIRECT_PUSH.put(
								AccountUtils.selectedAccount, true);
						AccountUtils.Manualsyncruning.put(
								AccountUtils.selectedAccount, false);
						String KEY[] = {"ERROR"};
						String VALUES[] = {sError};
						syd.updateSyncKey(EmailPreferences.currentContext,
								"Inbox", KEY, VALUES,
								AccountUtils.selectedAccount);
						KEY = null;
						VALUES = null;

						showDialog(sError);
					}
				} else {
					// Request 9 closed without a sync error. After a wipe the message is shown and
					// the OK button finishes; otherwise AccountSaveSuccess.flgSync is set unless
					// the progress bar was cancelled, and the screen returns RESULT_OK.
					if (PolicyHandler.flgWipe) {
						try {
							unregisterReceiver(mReceiver);
						} catch (Exception e) {

						}
						showDialog("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
					} else {
						if (!EASSync.mIsProgressBarCancelled) {
							AccountSaveSuccess.flgSync = true;
						}

						setResult(RESULT_OK);
						finish();
					}
				}
				break;

			// The PIN screen result only matters when it triggered a wipe.
			case 25:
				if (PolicyHandler.flgWipe) {
					try {
						unregisterReceiver(mReceiver);
					} catch (Exception e) {
					}
					finish();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (syd != null) {
				syd.close();
			}
		}
	}

	// -----------------------------------------
	// Method to extract email synchronization details
	// -----------------------------------------
	private void getEmPrefDetails() {

		// Reads the chosen window and checkbox, then inserts, updates or asks for a resync.
		AccountDAO acd = new AccountDAO(currentContext);
		try {

			Cursor mAccountCursor = acd.select(
					EmailPreferences.currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode());
			String sCollection = null;
			if (mAccountCursor.moveToFirst())
				sCollection = mAccountCursor.getString(mAccountCursor
						.getColumnIndexOrThrow("COLLECTION"));
			mAccountCursor.close();

			// When a settings row exists and its COLLECTION lacks EMAIL, only a warning is shown
			// and nothing is saved. With no row, sCollection stays null and saving goes ahead.
			if (sCollection != null && sCollection.indexOf("EMAIL") == -1) {
				AlertDialog dialog = new AlertDialog.Builder(EmailPreferences.currentContext)
						.setTitle(getString(R.string.title_preferences))
						.setMessage(R.string.warning_email_preferences)
						.setPositiveButton(android.R.string.ok, null).create();
				dialog.show();

				return;
			}
			RadioButton rOneDay = (RadioButton) findViewById(R.id.RadiobtnEmPrefoneDay);
			RadioButton rThreeDays = (RadioButton) findViewById(R.id.RadiobtnEmPrefthreeDays);
			RadioButton rWeek = (RadioButton) findViewById(R.id.RadiobtnEmPrefWeek);
			RadioButton r2Weeks = (RadioButton) findViewById(R.id.RadiobtnEmPref2Weeks);
			RadioButton rMonth = (RadioButton) findViewById(R.id.RadiobtnEmPrefmonth);

			// If no button is checked, mSyncPref keeps its previous value, initially 2.
			if (rOneDay.isChecked())
				mSyncPref = EMSYNC_DAILY;
			else if (rThreeDays.isChecked())
				mSyncPref = EMSYNC_THREEDAYS;
			else if (rWeek.isChecked())
				mSyncPref = EMASYNC_WEEK;
			else if (r2Weeks.isChecked())
				mSyncPref = EMASYNC_2WEEKS;
			else if (rMonth.isChecked())
				mSyncPref = EMASYNC_MONTH;

			CheckBox cb = (CheckBox) findViewById(R.id.CheckBoxSentMails);
			if (cb.isChecked()) {
				mHowDataSent = 1;
			} else {
				mHowDataSent = 0;
			}

			String KEY[] = {"EMAIL_FILTERS",
					"SAVE_SENT_MESSAGES", "EMAIL"};
			// Values pair with KEY by index; the EMAIL column receives
			// AccountUtils.selectedAccount.
			String VALUES[] = {String.valueOf(mSyncPref),
					String.valueOf(mHowDataSent), AccountUtils.selectedAccount};

			// ----------------------------------------
			// Insert the settings on first save; otherwise ask for a resync
			// when the filter changed, or just store the sent-items option
			// ----------------------------------------

			int records = acd.getRows(EmailPreferences.currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode());
			// With no settings row, the values are inserted and the screen finishes without a
			// resync prompt, whatever window was picked.
			if (records == 0) {
				acd.insert(EmailPreferences.currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode(), KEY, VALUES);
			} else {

				// For example, stored "2" and the week button give 3 != 2, so the user is asked.
				// The screen stays open, and the new settings are written only inside
				// handleEmailSync after its first sync call succeeds.
				if (iOldSyncPref != mSyncPref) {

					showDialogYesNo(getString(R.string.alert_pref_modified_resync));
					return;
				}

				// With the window unchanged, a write happens only when the checkbox differs from
				// the stored value, such as stored "0" and now checked.
				if (cb.isChecked() != isSentItemsSavedDB) {
					acd.update(EmailPreferences.currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode(), KEY, VALUES);
				}
			}
			setResult(RESULT_OK);
			finish();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acd != null)
				acd.close();
		}
	}

	// -----------------------------------------
	// Method to synchronize email details as per preferences
	// -----------------------------------------
	private void callEmailSync() {

		// Static caches are dropped before the resync so later screens reload them.
		PingService.cacheEmailList = null;
		ContactUtils.cacheContactBean = null;
		CalendarUtil.events = null;

		// Reset before the progress screen opens, so progress messages are forwarded again.
		EASSync.mIsProgressBarCancelled = false;
		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.alert_synchronizing));
		// Request code 9 ties the progress screen to the case 9 branch of onActivityResult, which
		// runs when handleEmailSync calls finishActivity(9).
		startActivityForResult(i, 9);
		new Thread() {
			public void run() {
				// Push for the selected account is turned off for the duration of the manual sync;
				// handleEmailSync turns it back on on success.
				PingHandler.DIRECT_PUSH.put(AccountUtils.selectedAccount, false);
				if (EASSync.poling) {
				}
				handleEmailSync();
			};
		}.start();
	}

	private void handleEmailSync() {
		// Runs on the background thread. A partial wake lock keeps the CPU awake; it is released
		// explicitly on the wipe return, on success and in the EASException handler.
		AccountDAO acd = new AccountDAO(currentContext);
		EmailDAO emd = new EmailDAO(currentContext);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		try {
			wl.acquire();
			// flg449 is consumed once, so only the retry from onActivityResult runs policy
			// handling.
			if (flg449) {
				flg449 = false;
				EASController
						.getInstance(mApplication, account.getEmailAddress())
						.handlePolicy(account, mProgressViewLabelHandler);
			}

			// If policy handling started a wipe, the progress screen is closed and
			// onActivityResult sees the wipe flag.
			if (PolicyHandler.flgWipe) {
				finishActivity(9);

				wl.release();

				return;
			}
			FolderBean FB = new FolderBean();
			FB.setFName("Inbox");
			// The first server call comes before any local deletion, so an EASException here
			// leaves the stored mails and settings untouched.
			EASController
					.getInstance(mApplication, account.getEmailAddress())
					.syncDeviceEmail(account, "Inbox", FB.getFsid(), false,
							mProgressViewLabelHandler);

			// Clear the stored mails, read states, deleted items and attachments
			String tableName = "DB_EAS_EMAIL" + AccountUtils.ihashCode();
			emd.delete(tableName);
			tableName = "DB_EAS_READSTATUS" + AccountUtils.ihashCode();
			emd.delete(tableName);
			tableName = "DB_EAS_DELETEDITEMS" + AccountUtils.ihashCode();
			emd.delete(tableName);
			// getDatabasePath only builds a path; listFiles returns null when it is missing or not
			// a directory, hence the null check.
			File[] files = currentContext.getDatabasePath("Attachment.db_att").listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
			
			AttachmentProvider.SQLDEL();
			
			String KEY[] = {"EMAIL_FILTERS",
					"SAVE_SENT_MESSAGES"};
			String VALUES[] = {String.valueOf(mSyncPref),
					String.valueOf(mHowDataSent)};
			// The new window and sent-items option are saved only here, after local data is
			// cleared, so declining the resync leaves the stored settings unchanged.
			acd.update(EmailPreferences.currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode(), KEY, VALUES);
			// Reset the inbox sync key so the folder is synchronized from the start
			FolderSync.inStance().updateSyncKeys(currentContext, "Inbox", "0",
					AccountUtils.selectedAccount);
			AccountUtils.Manualsyncruning.put(AccountUtils.selectedAccount,
					true);

			Schedulealarm.SCHEDULE_SYNC.put(AccountUtils.selectedAccount, false);

			EASController.getInstance(mApplication).syncEmail(account, "Inbox",
					FB.getFsid(), mProgressViewLabelHandler);

			// Closing the progress screen with flgCancel still false makes onActivityResult take
			// its success branch.
			finishActivity(9);

			wl.release();
			PingHandler.DIRECT_PUSH.put(AccountUtils.selectedAccount, true);
			AccountUtils.Manualsyncruning.put(AccountUtils.selectedAccount,
					true);
			// PingService receives START_SYNC with the selected account after push is re-enabled.
			Intent intent = new Intent(currentContext, PingService.class);
			intent.setAction("START_SYNC");
			intent.putExtra("EMAIL", AccountUtils.selectedAccount);
			currentContext.startService(intent);

		} catch (EASException e) {
			// flgCancel and sError are set before finishActivity(9) so onActivityResult reads the
			// failure. The push flag is not touched here; onActivityResult restores it when it
			// shows the error.
			flgCancel = true;
			sError = e.getMessage();
			finishActivity(9);
			wl.release();
			Intent intent = new Intent(currentContext, PingService.class);
			intent.setAction("START_SYNC");
			intent.putExtra("EMAIL", AccountUtils.selectedAccount);
			currentContext.startService(intent);
			return;
		} finally {
			// Both DAOs are closed on success and failure alike.
			if (acd != null)
				acd.close();
			if (emd != null)
				emd.close();
		}

	}

	/**
	 * Dialog with stmt message
	 * 
	 * @param stmt
	 */
	void showDialog(String stmt) {
		// Error or notice dialog; its OK button closes the activity only after a wipe, otherwise
		// the screen stays open.
		AlertDialog dialog = new AlertDialog.Builder(EmailPreferences.currentContext)
				.setTitle(getString(R.string.title_email_sync))
				.setIcon(android.R.drawable.ic_dialog_alert).setMessage(stmt)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (PolicyHandler.flgWipe) {
									finish();
								}
							}
						}).create();
		dialog.show();
	}

	/**
	 * Dialog with Ok button
	 * 
	 * @param stmt
	 */
	void showDialogOK(String stmt) {

		// OK clears syncCompleted and finishes with RESULT_OK.
		syncCompleted = true;
		AlertDialog dialog = new AlertDialog.Builder(EmailPreferences.currentContext)
				.setTitle(getString(R.string.title_email_sync))
				.setMessage(stmt)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								syncCompleted = false;
								setResult(RESULT_OK);
								finish();
							}
						}).create();
		dialog.show();
	}

	/**
	 * Dialog with yes and no button
	 * 
	 * @param stmt
	 */
	void showDialogYesNo(String stmt) {

		// Yes cancels all notifications, stops PingService.tone if it is playing (the catch covers
		// a failure there), resets EmailParser.addMailCount, ensures EMAIL is in COLLECTION,
		// re-arms the single retry, and starts the sync. No only dismisses the dialog, leaving the
		// choice unsaved and syncCompleted still set.
		syncCompleted = true;
		AlertDialog dialog = new AlertDialog.Builder(EmailPreferences.currentContext)
				.setTitle(getString(R.string.title_email_sync))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(stmt)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

								NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								mNM.cancelAll();
								try {
									if (PingService.tone.isPlaying()) {
										PingService.tone.stop();
									}
								} catch (Exception e) {

								}
								EmailParser.addMailCount = 0;
								updateCollection();
								policyRetried = false;
								callEmailSync();
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		dialog.show();
	}

	/**
	 * set collection values in data base [EMAIL, CONTACT, CALENDAR]
	 */
	void updateCollection() {
		// Worked cases: "" gives "EMAIL", "CALENDAR" gives "EMAIL,CALENDAR", and
		// "CONTACT,CALENDAR" gives "EMAIL,CONTACT,CALENDAR". "EMAIL", "EMAIL,CONTACT" and three
		// entries stay as they are. The value is written back either way.
		Cursor mAccountCursor;
		AccountDAO acd = new AccountDAO(currentContext);
		try {
			mAccountCursor = acd.select(EmailPreferences.currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			String sCollection = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("COLLECTION"));
			mAccountCursor.close();
			// Adds EMAIL to the synchronized collections before a resync. A single CONTACT or
			// CALENDAR entry gets EMAIL in front, and two entries without EMAIL become all three.
			String[] aCollection = sCollection.length() == 0 ? new String[0] : sCollection.split(",");

			// String.split on an empty string yields one empty element, which is why the empty
			// case is mapped to a zero-length array first.
			if (aCollection.length == 0)
				sCollection = "EMAIL";
			else if (aCollection.length == 1) {
				if (aCollection[0].equals("CONTACT"))
					sCollection = "EMAIL,CONTACT";
				else if (aCollection[0].equals("CALENDAR"))
					sCollection = "EMAIL,CALENDAR";
			} else if (aCollection.length == 2 && sCollection.indexOf("EMAIL") == -1)
				sCollection = "EMAIL,CONTACT,CALENDAR";

			String KEY[] = {"COLLECTION"};
			String VALUES[] = {sCollection};

			acd.update(EmailPreferences.currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode(), KEY, VALUES);
			KEY = null;
			VALUES = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acd != null)
				acd.close();
		}
	}

	/**
	 * Handler for progress view
	 */
	Handler mProgressViewLabelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!EASSync.mIsProgressBarCancelled)
				ProgressView.mHandler.sendEmptyMessage(msg.what);
		}
	};

	private static void log(String msg) {
	}

}
