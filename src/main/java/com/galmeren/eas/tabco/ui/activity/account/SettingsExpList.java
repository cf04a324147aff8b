/*
 * Shows the account settings screen as an expandable list and carries out each choice. Some rows
 * open other screens with startActivityForResult. Others open managed dialogs that read and write
 * the per-account settings and account tables through AccountDAO. Several start worker threads
 * that show ProgressView under request code 9 and close it with finishActivity(9). The account row
 * is loaded into the static mAccount in onCreate before the adapter is built, because the adapter
 * reads its server type. onPause stamps the time and onResume calls pause(), which may demand the
 * PIN again, while flags on EASSync, PolicyHandler and StringUtil are shared with other screens
 * and PolicyHandler.flgWipe makes several result and dialog paths finish this screen.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.BaseColumns;
import android.provider.Contacts;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.AccountHandler;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.contact.ContactBean;
import com.galmeren.eas.contact.ContactParser;
import com.galmeren.eas.contact.ContactUtils;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncKey;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.ui.activity.BillingService;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.PurchaseDatabase;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.contact.ContactList;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

public class SettingsExpList extends ExpandableListActivity {

	/**
	 * Static, so the account loaded by loadAccount stays reachable as SettingsExpList.mAccount
	 * beyond this instance. handlegetOOFResponse passes it to the controller by that static name,
	 * and the OOF retry in mHandler clears its policy in place.
	 */
	public static Account mAccount = new Account();
	private LayoutInflater mInflater;
	/**
	 * Set to this activity in onCreate; dialogs, DAOs and worker threads use it as their Context.
	 */
	Context currentContext;
	SettingsListAdapter mAdapter = null;
	private static final String DB_INITIALIZED = "db_initialized";

	private BillingService mBillingService;
	private PurchaseDatabase mPurchaseDatabase;

	private Set<String> mOwnedItems = new HashSet<String>();

	// GENERAL SETTINGS
	private static final short SECURITY = 1;
	/**
	 * These short constants serve both as startActivityForResult request codes and as managed
	 * dialog ids. The two sets are separate, so equal values such as SECURITY and
	 * OOF_DURATN_DIALOG (both 1) do not clash. onActivityResult and onCreateDialog each switch on
	 * them, so a new value must not collide within its own set.
	 */
	private static final short SYNCHRONIZATION = 2;
	private static final short CONFLICT_RES = 3;
	private static final short AUTO_SYNC = 4;
	private static final short FULLSYNC = 13;
	private static final short GENERAL = 15;

	/**
	 * Used three ways: as the request code for AccountSettings, as a dialog id that
	 * onPrepareDialog handles by falling through to SYNCHRONIZATION, and as index 0 into the
	 * account sub-option array in handleSelectedSubOptions. Changing its value changes all three.
	 */
	private static final short ACCOUNT_SETUP = 0;
	private static final short ACC_CHANGE_EDIT = 16;

	// EMAIL SETTINGS
	private static final short EMAILPREF = 6;
	private static final short EMAILALERTS = 7;
	private static final short EMAILFILTERS = 8;
	private static final short EMAILTHEME = 20;

	private static final short RESET_SETTINGS = 9;

	private static final short TIME_ZONE = 17;

	private static final short QUICKMESSAGES = 10;
	private static final short SCHEDULELIST = 11;
	private static final short NOTIFICATIONS_TONES = 18;
	private static final short OUTOFOFFICEDATEPICKER = 5;
	private static final short OOF_DURATN_DIALOG = 1;
	/**
	 * Request code for the OutOfOffice screen; onActivityResult only checks the wipe flag for it.
	 */
	private static final short REQ_CODE_OUTOFOFFICE = 12;
	/**
	 * Set by mHandler before a retry so that handlegetOOFResponse runs handlePolicy once before
	 * fetching the OOF settings again. The worker clears it as soon as it reads it.
	 */
	boolean flg449 = false;
	/**
	 * Limits the OOF retry to one per user request. mHandler sets it when it retries, and
	 * handleSelectedSettings resets it before each fresh fetch.
	 */
	private boolean oofRetried = false;
	/**
	 * Conflict resolution choice, 0 or 1, loaded from CONTACT_FILTERS and written back by the
	 * dialog's OK button.
	 */
	int iSelected = 0;
	int mOofDuration = 0;
	private static final int DIALOG_CANNOT_CONNECT_ID = 21;

	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 22;
	private static final short DIALOG_ADDTONATIVE = 26;
	private static final int DIALOG_BILLING_NOT_LICENSED = 23;
	private static final int DIALOG_NOT_BILLED = 24;
	/**
	 * Cleared at the start of each OK press in the synchronization dialog and set when any
	 * collection row is checked. If it stays false, a warning is shown instead of saving.
	 */
	boolean atleastOne = true;
	/**
	 * Comma-separated collection list built by the synchronization dialog in the fixed order
	 * EMAIL, CONTACT, CALENDAR, TASKS, and stored in the COLLECTION column.
	 */
	private String mSyncCollection = "";
	/**
	 * Snapshot of isFinishing() taken in onPause. onDestroy clears StringUtil.flgInsideApp only
	 * when the activity was not finishing at that point.
	 */
	private boolean isFinish;

	/**
	 * Filled by handlegetOOFResponse with the server's out-of-office settings just before the
	 * OutOfOffice screen is started.
	 */
	public static Vector<String> vOOF = new Vector<String>();
	private static ExpandableListView mListView = null;

	/**
	 * Wall-clock milliseconds of the last onPause; pause() subtracts it from the current time to
	 * get the time spent away.
	 */
	long pauseTimeout = 0;
	/**
	 * Set true by a screen-off broadcast and cleared by screen-on. pause() also clears it after
	 * using it to pick the stricter timeout rule.
	 */
	boolean flgScreen = false;
	/**
	 * True for account types 14, 15 and 16. Such accounts get the smaller sync list, count three
	 * collections as all in the sync dialog, and omit tasks from the sync details.
	 */
	boolean zl_account = false;
	/**
	 * Email theme choice, 0 or 1, read from EMAIL_THEME; refreshSettingsDB falls back to it when
	 * that column is missing.
	 */
	private int tSelected=0;
	/**
	 * Set when reading or writing EMAIL_THEME fails; the theme dialog then rebuilds the settings
	 * table with refreshSettingsDB.
	 */
	private boolean dbexception = false;
	Account account = new Account();
	/**
	 * Per-contact phone strings and check flags rebuilt by callNative from the cached contacts,
	 * with one entry when there are none.
	 */
	private String[] aPhone = null;
	private boolean[] flgCheck = null;

	/**
	 * The no-title feature is requested before setContentView, as the window requires. loadAccount
	 * must run before the adapter is built, because the adapter constructor reads mAccount's
	 * server type to decide whether to list group 6. flgOnPause is cleared so the first onResume
	 * does not start the PIN check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentContext = this;
		EASSync.flgOnPause = false;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingsexp);
		EASSync.flgOnPause = false;
		RelativeLayout rlayout = (RelativeLayout) this
				.findViewById(R.id.exprellayout);
		rlayout.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.background37));
		loadAccount();
		mInflater = getLayoutInflater();
		mAdapter = new SettingsListAdapter();
		mListView = (ExpandableListView) getExpandableListView();
		mListView.setBackgroundColor(Color.TRANSPARENT);
		mListView.setCacheColorHint(Color.TRANSPARENT);

		setListAdapter(mAdapter);

        // zl_account is computed after the adapter is set. It is only read later, when dialogs or
        // the sync details are opened.
        if(mAccount.getAccount_Type() == 14 || mAccount.getAccount_Type() == 16 || mAccount.getAccount_Type() == 15)
        {
        	zl_account = true;
        }
        else
        {
        	zl_account = false;
        }
	}

	/**
	 * Decides whether to demand the PIN again after the activity returns, from the account row's
	 * INACTIVE_TIME, REMEMBER_PIN, LAST_LOGIN and SERVER_TYPE and the time since onPause. When it
	 * does, it marks EASSync for PIN entry and starts PausePinEntry with request code 25, whose
	 * result onActivityResult handles. Any failure, such as an empty account table, is printed and
	 * no prompt is shown. The finally block closes the cursor only if it is not already closed.
	 */
	void pause() {
		AccountDAO acd = new AccountDAO(this);
		Cursor mAccountCursor = null;
		try {
			mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT"
					+ AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			String sLastLogin = mAccountCursor
					.getString(mAccountCursor
							.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor
					.getInt(mAccountCursor
							.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor
					.getInt(mAccountCursor
							.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_TYPE"));
			// Timeout in milliseconds. A positive INACTIVE_TIME is read as minutes for server type
			// "2.5" and as seconds otherwise: 5 gives 300000 ms or 5000 ms. Without it,
			// REMEMBER_PIN values 1, 3 and 5 are read as minutes: 3 gives 180000 ms. Any other
			// case leaves 0, so any elapsed time meets the timeout.
			long timeout = 0;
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
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
			// After a screen-off, the prompt appears only once the elapsed time reaches the
			// timeout, with INACTIVE_TIME positive, or -1 together with REMEMBER_PIN 1, 3 or 5.
			// Otherwise REMEMBER_PIN 0 prompts on every return. A value of 24 prompts when
			// LAST_LOGIN differs from today's day of month, and 1, 3 or 5 prompt once the timeout
			// has passed.
			if (flgScreen) {
				flgScreen = false;
				if ((iInactivity_timeout > 0 && timeVariant >= timeout)
						|| (iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5))) {
					// iDeviceWipe is moved from -1 to 3 before the prompt; any other value is left
					// as it is.
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			} else if ((iPromptPin == 0)
					|| (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal
							.get(Calendar.DAY_OF_MONTH))))
					|| ((timeVariant >= timeout) && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5))) {
				EASSync.bPinEntry = true;
				if (EASSync.iDeviceWipe == -1) {
					EASSync.iDeviceWipe = 3;
				}
				EASSync.iPass_Exp = 1;
				Intent iAccount = new Intent(this, PausePinEntry.class);
				startActivityForResult(iAccount, 25);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if (acd != null) {
				acd.close();
			}
		}
	}

	/**
	 * Records the time and sets the shared EASSync.flgOnPause so the next onResume runs pause().
	 * onActivityResult runs before onResume and clears the flag, so returning from a screen this
	 * activity started does not trigger the PIN check.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isFinish = this.isFinishing();
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();
	}

	/**
	 * Unregisters the wipe receiver registered in onResume. The empty catch absorbs the
	 * IllegalArgumentException that unregisterReceiver throws for a receiver that is not
	 * registered.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try{
		unregisterReceiver(mWipeReceiver);
		}catch(Exception e){}
	}

	/**
	 * Registers the wipe receiver and the screen on/off receiver each time the activity comes to
	 * the front. It then runs the PIN check if the activity was paused and no child result cleared
	 * the flag.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		this.registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(mReceiver, filter1);
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}
	}

	/**
	 * Sets EASController.TOMAINMENU and unregisters the screen receiver, ignoring the error if
	 * onKeyDown or a wipe path already did.
	 */
	@Override
	protected void onDestroy() {
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}
		try {
			EASController.TOMAINMENU = true;
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * On Back, sets TOMAINMENU and drops the screen receiver before the default handling closes
	 * the activity; other keys pass straight through.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			EASController.TOMAINMENU = true;
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Lets the centre and Enter keys act like a click on the focused row. A non-negative selected
	 * item id is treated as a group row and dispatched by its view id, which getGroupView set to
	 * the group's index. A negative item id is treated as a child row and dispatched by the tag
	 * string that getChildView set.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			ExpandableListView view = getExpandableListView();
			if (view.getSelectedId() >= 0
					&& view.getSelectedItemId() >= 0) {
				handleSelectedSettings(view.getSelectedView().getId());
			}
			if (view.getSelectedId() >= 0
					&& view.getSelectedItemId() < 0) {
					handleSelectedSubOptions((String)view.getSelectedView().getTag());
			}
		break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Tracks screen off and on into flgScreen, which pause() reads to choose between its two
	 * prompt rules.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				flgScreen = true;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				flgScreen = false;
			}
		}
	};

	/**
	 * On the remote-wipe broadcast, closes this screen, clears flgInsideApp and moves
	 * EASSync.iMenuCounter from 3 back to 1.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp = false;
			if(EASSync.iMenuCounter ==3)
			{
				EASSync.iMenuCounter = 1;
			}
		}
	};

	/**
	 * Forwards progress label codes to ProgressView.mHandler unless the progress bar was
	 * cancelled. callNative sends code 31 per contact, and handlePolicy receives this handler
	 * during an OOF retry.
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
	 * Clears flgOnPause so the following onResume skips the PIN check, and a pending wipe
	 * overrides every request code and closes the screen. Otherwise an OK from AccountSettings is
	 * passed on to this activity's caller, with the returned intent only when it carries
	 * PROCESS_ERROR true, and the screen finishes. Email preferences close the screen only when
	 * AccountSaveSuccess.flgSync is also set, and FullSync closes it on OK. Other codes, including
	 * 9 from ProgressView, are ignored, as are any exceptions.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try{
		EASSync.flgOnPause = false;
		if (PolicyHandler.flgWipe) {
			try{
			unregisterReceiver(mReceiver);
			}catch(Exception e){}
			finish();
		} else
			switch (requestCode) {
			case ACCOUNT_SETUP:
				if (resultCode == RESULT_OK) {					
					if (intent != null
							&& intent.getBooleanExtra(
									"PROCESS_ERROR", false)) {
						setResult(RESULT_OK, intent);
					} else {
						setResult(RESULT_OK);
				}
					finish();
				}break;
			case EMAILPREF:
				if (PolicyHandler.flgWipe) {
	                finish();
				} else if (resultCode == RESULT_OK && AccountSaveSuccess.flgSync) {
	                setResult(RESULT_OK, null);
	                finish();
				}
				break;
			case REQ_CODE_OUTOFOFFICE:
				if (PolicyHandler.flgWipe) {
					finish();
				}
				break;
			case FULLSYNC:
				if(resultCode == RESULT_OK || PolicyHandler.flgWipe)
				{
				finish();
				}break;
			case 25:
				if (PolicyHandler.flgWipe) {
					try{
					unregisterReceiver(mReceiver);
					}catch(Exception e){}
					finish();
				}break;
			default:break;
			}}catch(Exception e){}
	}

	/**
	 * Shows ProgressView under request code 9, then fetches the out-of-office settings on a new
	 * thread so the network work stays off the UI thread. The worker reports back through
	 * mHandler.
	 */
	private void getOOFResponse() {
		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.fetch_oof_settings));
		startActivityForResult(i, 9);
		Thread t = new Thread() {
			public void run() {
				handlegetOOFResponse();
			}
		};
		t.start();
	}

	/**
	 * Copies the account row from the per-account table into the static mAccount, column by
	 * column. If anything throws, the error is printed and mAccount keeps whatever fields were
	 * already set. When CONTACT_NATIVE is absent, the contact preference keeps its previous value.
	 */
	private void loadAccount() {
		AccountDAO acd = new AccountDAO(this);
		try {
			Cursor mAccountCursor = acd.select(currentContext,
					"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			try {
			mAccountCursor.moveToFirst();
			mAccount.setServerURL(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_NAME")));
			mAccount.setSSL(mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("SSL")));
			mAccount.setUserName(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("USERNAME")));
			mAccount.setPassword(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("PASSWORD")));
			mAccount.setDomain(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("DOMAIN")));
			mAccount.setServerType(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_TYPE")));
			mAccount.setPolicy(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("POLICY")));
			mAccount.setSignature(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SIGNATURE")));
			mAccount.setIgnoreSSL(mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("IGNORE_SSL")));
			mAccount.setEmailAddress(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("EMAIL")));
			mAccount.setPIN(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("PIN")));
			mAccount.setConfirmPIN(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("CONFIRM_PIN")));
			mAccount.setAccount_Type(mAccountCursor.getShort(mAccountCursor
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			try {
					mAccount.setContactPref_Type(mAccountCursor.getInt(mAccountCursor
						.getColumnIndexOrThrow("CONTACT_NATIVE")));
					
			} catch (IllegalArgumentException iae) {
				// the column may not exist
			}
			} finally {
				mAccountCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acd != null) {
				acd.close();
			}
		}
	}

	/**
	 * Runs on the worker thread under a partial wake lock so the CPU stays up during the request.
	 * On the wipe, success and EASException paths it releases the lock and closes the progress
	 * screen with finishActivity(9) before posting to mHandler. It posts what=1 once the settings
	 * are stored in vOOF, and what=0 with an errMsg otherwise.
	 */
	private void handlegetOOFResponse() {
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"RemoSync Tag");
		wl.acquire();
		try {
			EASSync.mIsProgressBarCancelled = false;
			// On a retry requested by mHandler, the policy is handled first, with progress labels
			// routed through mProgressViewLabelHandler.
			if (SettingsExpList.this.flg449) {
				flg449 = false;
				EASController.getInstance(getApplication(),mAccount.getEmailAddress()).handlePolicy(SettingsExpList.mAccount,SettingsExpList.this.mProgressViewLabelHandler);
			}
			Message msgObj = new Message();
			Bundle data = new Bundle();
			if (PolicyHandler.flgWipe) {
				wl.release();
				finishActivity(9);
				data.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msgObj.setData(data);
				msgObj.what = 0;
				mHandler.sendMessage(msgObj);
			}
			else
			{
			vOOF = EASController.getInstance(getApplication(),mAccount.getEmailAddress()).getOOFSettings(
					getApplication().getApplicationContext(), mAccount);
			wl.release();
			finishActivity(9);
			msgObj.what = 1;
			mHandler.sendMessage(msgObj);
			}

		} catch (EASException e) {
			wl.release();
			finishActivity(9);
			Message msgObj = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", e.getMessage());
			msgObj.setData(data);
			msgObj.what = 0;
			mHandler.sendMessage(msgObj);
		}
	}

	/**
	 * Receives the worker's result on the main thread. what=1 opens OutOfOffice unless the
	 * progress was cancelled. what=0 retries once when the message is "Device Provisioning
	 * required" or "Synchronization not enabled". Any other message, or a second failure, is shown
	 * in an error dialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!EASSync.mIsProgressBarCancelled) {
					Intent iAccount = new Intent(SettingsExpList.this.currentContext,
							OutOfOffice.class);
					SettingsExpList.this.startActivityForResult(iAccount,
							REQ_CODE_OUTOFOFFICE);
				}
				break;
			case 0:
				if (!oofRetried && (msg.getData().getString("errMsg").equals(
						"Device Provisioning required")
						|| msg.getData().getString("errMsg").equals(
								"Synchronization not enabled"))) {
					// Trace: the first failure with the provisioning message sets oofRetried and
					// flg449, clears the policy and fetches again. If that fetch fails with the
					// same message, oofRetried is already true and the else branch shows the
					// error.
					oofRetried = true;
					flg449 = true;
					if (msg.getData().getString("errMsg").equals(
							"Device Provisioning required")) {
						mAccount.setPolicy("");
					}
					getOOFResponse();
				} else {
					showDialog(msg.getData().getString("errMsg"), "ERROR");
				}
				break;
			}
		}
	};

	/**
	 * Shows an alert with the given message and title; OK closes this screen only when a wipe is
	 * pending. This overload takes strings and is separate from the managed showDialog(int).
	 */
	void showDialog(String stmt, String sDialogLabel) {
		AlertDialog dialog = new AlertDialog.Builder(currentContext)
				.setTitle(sDialogLabel).setMessage(stmt)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if(PolicyHandler.flgWipe)
								{
									SettingsExpList.this.finish();
								}
							}
						}).create();
		dialog.show();
	}

	/**
	 * Builds and shows the last-sync dialog for the selected account. Rows from the sync-key table
	 * are matched by COLLECTION_NAME to Inbox, Calendar, Contacts and Tasks, and a later row with
	 * the same name replaces an earlier one. A missing column ends the method silently with no
	 * dialog, other errors are printed, and the DAO is closed in finally.
	 */
	void setAndDisplayLST() {

		SyncKeyDAO syd = new SyncKeyDAO(currentContext);
		try {
			String sEmail = "";
			String sCalendar = "";
			String sContact = "";
			String sTask = "";
			String sEmailError = "";
			String sCalendarError = "";
			String sContactError = "";
			String sTaskError = "";

			Cursor cursorKey = syd.select(currentContext,
					AccountUtils.selectedAccount);
			if (cursorKey.moveToFirst()) {
				do {
					if (cursorKey
							.getString(
									cursorKey
											.getColumnIndexOrThrow("COLLECTION_NAME"))
							.equals("Inbox")) {

						sEmail = cursorKey
								.getString(cursorKey
										.getColumnIndexOrThrow("LAST_SYNC"));
						sEmailError = cursorKey
								.getString(cursorKey
										.getColumnIndexOrThrow("ERROR"));
					} else if (cursorKey
							.getString(
									cursorKey
											.getColumnIndexOrThrow("COLLECTION_NAME"))
							.equals("Calendar")) {
						sCalendar = cursorKey
								.getString(cursorKey
										.getColumnIndexOrThrow("LAST_SYNC"));
						sCalendarError = cursorKey
								.getString(cursorKey
										.getColumnIndexOrThrow("ERROR"));
					} else if (cursorKey
							.getString(
									cursorKey
											.getColumnIndexOrThrow("COLLECTION_NAME"))
							.equals("Contacts")) {
						sContact = cursorKey
								.getString(cursorKey
										.getColumnIndexOrThrow("LAST_SYNC"));
						sContactError = cursorKey
								.getString(cursorKey
										.getColumnIndexOrThrow("ERROR"));
					} else if (cursorKey
							.getString(
									cursorKey
											.getColumnIndexOrThrow("COLLECTION_NAME"))
							.equals("Tasks")) {
						sTask = cursorKey
								.getString(cursorKey
										.getColumnIndexOrThrow("LAST_SYNC"));
						sTaskError = cursorKey
								.getString(cursorKey
										.getColumnIndexOrThrow("ERROR"));
					}
				} while (cursorKey.moveToNext());
			}
			cursorKey.close();

			Date emailSyncDate = null;
			Date calSyncDate = null;
			Date contSyncDate = null;
			Date taskSyncDate = null;
			SimpleDateFormat dateFormatter = new SimpleDateFormat(
					"MMM dd yyyy, hh:mm:ss a");
			String atStr = getString(R.string.label_at);
			String onStr = getString(R.string.label_on);
			String syncDetails = "";

			// Convert Time zone
			synchronized (StringUtil.sTimeZoneData) {
				// The cached time-zone data in StringUtil is cleared and read again so the
				// conversions below use the current zone.
				StringUtil.sTimeZoneData = "";
				StringUtil.vTimeZoneData = null;
				StringUtil.sTimeZoneValue = "";
				CalculateDays.instance(currentContext).readCalTimeZoneData();
			}

			// Each stored time is converted to milliseconds, turned into a local time string by
			// convertTimeGtoL, then parsed back to milliseconds for the Date. A null or blank
			// value gets the not-synced label instead.
			if (sEmail != null && sEmail.trim().length() > 0) {
				sEmail = CalculateDays.instance(currentContext).convertTimeGtoL(CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(sEmail), false, sEmail);

				long iEmailSyncDate = CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(
						sEmail);
				emailSyncDate = new Date();
				emailSyncDate.setTime(iEmailSyncDate);
				syncDetails = syncDetails
						+ getString(R.string.sync_details_email) + onStr
						+ dateFormatter.format(emailSyncDate);
			} else {
				syncDetails = syncDetails
						+ getString(R.string.sync_details_email)
						+ getString(R.string.not_synced_label);
			}
			if (syncDetails.length() == 0) {
				syncDetails = "";
			} else {
				syncDetails = syncDetails + ", ";
			}
			if (sCalendar != null && sCalendar.trim().length() > 0) {
				sCalendar = CalculateDays.instance(currentContext).convertTimeGtoL(CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(sCalendar), false, sCalendar);
				long iCalSyncDate = CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(
						sCalendar);
				calSyncDate = new Date();
				calSyncDate.setTime(iCalSyncDate);
				syncDetails = syncDetails
						+ getString(R.string.sync_details_calendar) + onStr
						+ dateFormatter.format(calSyncDate);
			} else {
				syncDetails = syncDetails
						+ getString(R.string.sync_details_calendar)
						+ getString(R.string.not_synced_label);
			}
			if (syncDetails.length() == 0) {
				syncDetails = "";
			} else {
				syncDetails = syncDetails + ", ";
			}
			if (sContact != null && sContact.trim().length() > 0) {
				sContact = CalculateDays.instance(currentContext).convertTimeGtoL(CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(sContact), false, sContact);
				long iContSyncDate = CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(
						sContact);
				contSyncDate = new Date();
				contSyncDate.setTime(iContSyncDate);
				syncDetails = syncDetails
						+ getString(R.string.sync_details_contact) + onStr
						+ dateFormatter.format(contSyncDate);
			} else {
				syncDetails = syncDetails
						+ getString(R.string.sync_details_contact)
						+ getString(R.string.not_synced_label);
			}
			if (sTask != null && sTask.trim().length() > 0) {
				sTask = CalculateDays.instance(currentContext).convertTimeGtoL(CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(sTask), false, sTask);
				long iContSyncDate = CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(
						sTask);
				taskSyncDate = new Date();
				taskSyncDate.setTime(iContSyncDate);
				syncDetails = syncDetails
						+ getString(R.string.sync_details_task) + onStr
						+ dateFormatter.format(taskSyncDate);
			} else {
				syncDetails = syncDetails
						+ getString(R.string.sync_details_task)
						+ getString(R.string.not_synced_label);
			}

			log("sEmail: " + sEmail);
			log("sCalendar: " + sCalendar);
			log("sContact: " + sContact);
			log("sTask: " + sTask);
			log("syncDetails: " + syncDetails);
			String msg = "";
			AlertDialog dialog = null;
			// The dialog lists Email, Contacts, Calendar and Tasks in that order. Each line is the
			// label, ": " and either the time in MM-dd-yyyy HH:mm:ss or the standalone not-synced
			// text, then ", " and the stored error when it is not blank. Example: an unsynced
			// contacts row with ERROR X reads as the contact label, the not-synced text, then ",
			// X".
			SimpleDateFormat dateFormatter1 = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
			if(emailSyncDate != null){
				msg = msg+getString(R.string.sync_details_email)+ ": " + dateFormatter1.format(emailSyncDate);
				if(sEmailError != null && sEmailError.trim().length() > 0)
				{
					msg = msg + ", " + sEmailError;
				}
			}
			else
			{
				msg = msg + getString(R.string.sync_details_email) + ": " + getString(R.string.not_synced_standalone);
				if(sEmailError != null && sEmailError.trim().length() > 0)
				{
					msg = msg + ", " + sEmailError;
				}
			}
			// msg cannot be empty here because a label and ": " were just appended, so a newline
			// follows each line.
			if(msg.length()==0)
			{
				msg = "";
			}else
			{
				msg = msg + "\n";
			}
			if(contSyncDate != null){
				
				msg = msg+getString(R.string.sync_details_contact)+ ": " + dateFormatter1.format(contSyncDate);
				if(sContactError != null && sContactError.trim().length() > 0)
				{
					msg = msg + ", " + sContactError;
				}
			}
			else
			{
				msg = msg+getString(R.string.sync_details_contact)+ ": " + getString(R.string.not_synced_standalone);
				if(sContactError != null && sContactError.trim().length() > 0)
				{
					msg = msg + ", " + sContactError;
				}
			}
			if(msg.length()==0){
				msg = "";
			}else{
				msg = msg + "\n";
			}
			if(calSyncDate != null){
				msg = msg+getString(R.string.sync_details_calendar)+ ": " + dateFormatter1.format(calSyncDate);
				if(sCalendarError != null && sCalendarError.trim().length() > 0)
				{
					msg = msg + ", " + sCalendarError;
				}
			}
			else
			{
				msg = msg + getString(R.string.sync_details_calendar) + ": " + getString(R.string.not_synced_standalone);
				if(sCalendarError != null && sCalendarError.trim().length() > 0)
				{
					msg = msg + ", " + sCalendarError;
				}
			}
			if(msg.length()==0)
			{
				msg = "";
			}else
			{
				msg = msg + "\n";
			}
			// Tasks are left out entirely for zl_account accounts.
			if(!zl_account)
			{
			if(taskSyncDate != null){
				msg = msg+getString(R.string.sync_details_task)+ ": " + dateFormatter1.format(taskSyncDate);
				if(sTaskError != null && sTaskError.trim().length() > 0)
				{
					msg = msg + ", " + sTaskError;
				}
			}
			else
			{
				msg = msg + getString(R.string.sync_details_task) + ": " + getString(R.string.not_synced_standalone);
				if(sTaskError != null && sTaskError.trim().length() > 0)
				{
					msg = msg + ", " + sTaskError;
				}
			}
			}
			dialog = new AlertDialog.Builder(currentContext).setTitle(R.string.sync_details) 
			.setMessage(msg).setPositiveButton(
					android.R.string.ok,null).create();
			dialog.show();
				} catch (IllegalArgumentException iae) {} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (syd != null) {
				syd.close();
			}
		}
	}

	/**
	 * Runs before every showing of a managed dialog, so the synchronization dialog's checks are
	 * reset from the stored COLLECTION value each time. Unsaved changes from an earlier cancel are
	 * lost. iSelected is refreshed from CONTACT_FILTERS at the same point.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		AccountDAO acd = new AccountDAO(currentContext);
		Cursor mAccountCursor = null;
		try {
			super.onPrepareDialog(id, dialog);
			switch (id) {
			// There is no break, so after the wipe check the ACCOUNT_SETUP id also runs the
			// SYNCHRONIZATION code.
			case ACCOUNT_SETUP:
			if (PolicyHandler.flgWipe) {
				PolicyHandler.flgWipe = false;
				finish();
				}
			case SYNCHRONIZATION:
				mAccountCursor = acd.select(currentContext,
						"DB_EAS_SETTINGS" + AccountUtils.ihashCode());
				mAccountCursor.moveToFirst();
				String sCollection = mAccountCursor
						.getString(mAccountCursor
								.getColumnIndexOrThrow("COLLECTION"));
				iSelected = mAccountCursor.getInt(mAccountCursor
						.getColumnIndexOrThrow("CONTACT_FILTERS"));
				mAccountCursor.close();
				String[] aCollection = sCollection.split(",");
				// Index 0 is the all row, and 1 to 4 map EMAIL, CONTACT, CALENDAR and TASKS
				// case-insensitively; unknown names are ignored. Example: "EMAIL,CALENDAR" checks
				// rows 1 and 3 only.
				boolean[] checked = new boolean[5];
				for (int i = 0; i < aCollection.length; i++) {
					if (aCollection[i].equalsIgnoreCase("EMAIL")) {
						checked[1] = true;
					} else if (aCollection[i].equalsIgnoreCase("CONTACT")) {
						checked[2] = true;
					} else if (aCollection[i].equalsIgnoreCase("CALENDAR")) {
						checked[3] = true;
					} else if (aCollection[i].equalsIgnoreCase("TASKS")) {
						checked[4] = true;
					}
				}
				// The all row is checked when all four are present, or for zl_account accounts
				// when the first three are.
				if ((checked[1] && checked[2] && checked[3] && checked[4])) {
					checked[0] = true;
				}
				else if(zl_account && checked[1] && checked[2] && checked[3])
				{
					checked[0] = true;
				}
				AlertDialog ad = (AlertDialog) dialog;
				ListView lv = ad.getListView();
				// Only as many flags as the list has rows are applied, so a list with fewer rows
				// takes just its leading flags.
				for (int i = 0; i < lv.getCount(); i++) {
					lv.setItemChecked(i, checked[i]);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if (acd != null) {
				acd.close();
			}

		}
	}

	/**
	 * Builds each managed dialog once per id, and later showings reuse the same instance. State
	 * loaded here, such as the initial conflict or theme choice, is read only on first creation
	 * unless a key listener or onPrepareDialog refreshes it. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialogCon = null;
		switch (id) {
		// Duration choice: positions 0 and 1 only record mOofDuration, and position 2 also opens
		// the date picker under request code OUTOFOFFICEDATEPICKER.
		case OOF_DURATN_DIALOG:
			dialogCon = new AlertDialog.Builder(SettingsExpList.this)
					.setTitle(R.string.titleOutOfOffice)
					.setSingleChoiceItems(R.array.OutOfOffice_Duration, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							})
					.setPositiveButton(R.string.ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									AlertDialog ad = (AlertDialog) dialog;
									ListView lv = ad.getListView();
									SparseBooleanArray arrayCheckedItem = lv
											.getCheckedItemPositions();
									if (arrayCheckedItem.get(0)) {
										mOofDuration = 0;
									} else if (arrayCheckedItem.get(1)) {
										mOofDuration = 1;
									} else if (arrayCheckedItem.get(2)) {
										mOofDuration = 2;
										Intent iDatePicker = new Intent(
												SettingsExpList.this.currentContext,
												OutOfOfficeDatePicker.class);
										SettingsExpList.this.startActivityForResult(
												iDatePicker,
												OUTOFOFFICEDATEPICKER);
									}
								}
							})
					.setNegativeButton(R.string.cancel_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		// Items come from the zl_account array or the full array. The initial checks are null here
		// and are filled by onPrepareDialog.
		case SYNCHRONIZATION:
			dialogCon = new AlertDialog.Builder(currentContext)
					.setTitle(R.string.what_sync)
					.setMultiChoiceItems(zl_account?R.array.what_to_sync_zl:R.array.what_to_sync, null,
							new DialogInterface.OnMultiChoiceClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton, boolean isChecked) {
									boolean flgAllSelected = false;
									AlertDialog ad = (AlertDialog) dialog;
									ListView lv = ad.getListView();
									// Row 0 sets every other row to its own state. Any other row
									// makes row 0 checked only when rows 1 onward are all checked,
									// stopping at the first unchecked one.
									if (whichButton == 0) {
										for (int i = 1; i < lv.getCount(); i++)
											lv.setItemChecked(i, isChecked);
										return;
									} else {
										for (int i = 1; i < lv.getCount(); i++) {
											flgAllSelected = lv
													.isItemChecked(i);
											if (!flgAllSelected)
												break;
										}
										lv.setItemChecked(0, flgAllSelected);
									}
								}
							})
					.setPositiveButton(R.string.ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									AccountDAO acd = new AccountDAO(
											currentContext);
									try {
										atleastOne = false;
										String[] VALUES;
										String[] KEY;
										AlertDialog ad = (AlertDialog) dialog;
										ListView lv = ad.getListView();
										SparseBooleanArray arrayCheckedItem = lv.getCheckedItemPositions();
										mSyncCollection = "";
										String strDisplay = "";
										// With all checked, the full four-collection list is
										// stored whatever the other rows say, even for zl_account
										// accounts. Otherwise the checked rows are joined with
										// commas in order: rows 1 and 3 give "EMAIL,CALENDAR".
										if (arrayCheckedItem.get(0)) {
											mSyncCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
											strDisplay = getString(R.string.fullsync_all);
											atleastOne = true;
										} else {
											if (arrayCheckedItem.get(1)) {
												mSyncCollection = "EMAIL";
												strDisplay = getString(R.string.email_title);
												atleastOne = true;
											}
											if (arrayCheckedItem.get(2)) {
												if (mSyncCollection.trim()
														.length() > 0) {
													mSyncCollection = mSyncCollection
															+ ",CONTACT";
												} else
													mSyncCollection = mSyncCollection
															+ "CONTACT";
												if (strDisplay.length() != 0) {
													strDisplay = strDisplay
															+ ",";
												}
												strDisplay = strDisplay
														+ getString(R.string.contact_title);
												atleastOne = true;
											}
											if (arrayCheckedItem.get(3)) {
												if (mSyncCollection.trim()
														.length() > 0) {
													mSyncCollection = mSyncCollection
															+ ",CALENDAR";
												} else
													mSyncCollection = mSyncCollection
															+ "CALENDAR";
												if (strDisplay.length() != 0) {
													strDisplay = strDisplay
															+ ",";
												}
												strDisplay = strDisplay
														+ getString(R.string.menu_calendar_label);
												atleastOne = true;
											}
											if (arrayCheckedItem.get(4)) {
												if (mSyncCollection.trim()
														.length() == 0) {
													mSyncCollection = mSyncCollection
															+ "TASKS";
												} else
													mSyncCollection = mSyncCollection
															+ ",TASKS";
												if (strDisplay.length() != 0) {
													strDisplay = strDisplay
															+ ",";
												}
												strDisplay = strDisplay
														+ getString(R.string.menu_tasks_label);
												atleastOne = true;
											}
										}

										// With nothing checked, a warning is shown and nothing is
										// saved. Its OK reopens this dialog, which onPrepareDialog
										// resets to the stored selection.
										if (!atleastOne) {

											AlertDialog dialogWarning = new AlertDialog.Builder(
													currentContext)
													.setTitle(
															R.string.what_sync)
													.setMessage(
															R.string.select_one_collection)
													.setIcon(
															android.R.drawable.ic_dialog_alert)
													.setNeutralButton(
															android.R.string.ok,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	showDialog(SYNCHRONIZATION);
																}
															}).create();
											dialogWarning.show();
											return;
										}

										else {
											// Saves COLLECTION together with the selected
											// account's email. It inserts when the settings table
											// has no rows and updates otherwise, and copies the
											// list to the static PingService.sCollection.
											KEY = new String[2];
											VALUES = new String[2];
											KEY[0] = "COLLECTION";
											VALUES[0] = mSyncCollection;
											KEY[1] = "EMAIL";
											VALUES[1] = AccountUtils.selectedAccount;
											PingService.sCollection = mSyncCollection;
											int records = acd
													.getRows(
															currentContext,
															"DB_EAS_SETTINGS"
																	+ AccountUtils
																			.ihashCode());
											if (records == 0) {
												acd.insert(
														currentContext,
														"DB_EAS_SETTINGS"
																+ AccountUtils
																		.ihashCode(),
														KEY, VALUES);
											} else {
												acd.update(
														currentContext,
														"DB_EAS_SETTINGS"
																+ AccountUtils
																		.ihashCode(),
														KEY, VALUES);
											}
											KEY = null;
											VALUES = null;
											// PingHandler.afterFinish is called for the selected
											// account after a save, and also when the save throws.
											PingHandler.afterFinish(AccountUtils.selectedAccount);
										}
									} catch (Exception e) {
										e.printStackTrace();
										PingHandler.afterFinish(AccountUtils.selectedAccount);
									} finally {
										if (acd != null) {
											acd.close();
										}
									}
								}
							})
					.setNegativeButton(R.string.cancel_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		// Reads the saved CONTACT_FILTERS before building, so the dialog opens with that choice.
		// Read errors are printed and leave iSelected as it was.
		case CONFLICT_RES:
			AccountDAO acd = new AccountDAO(currentContext);
			try {
				Cursor mAccountCursor = acd.select(currentContext,
						"DB_EAS_SETTINGS" + AccountUtils.ihashCode());
				try {
				mAccountCursor.moveToFirst();
				iSelected = mAccountCursor.getInt(mAccountCursor
						.getColumnIndexOrThrow("CONTACT_FILTERS"));
				} finally {
					mAccountCursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (acd != null) {
					acd.close();
				}
			}
			dialogCon = new AlertDialog.Builder(this)
					.setTitle(R.string.Con_res)
					.setSingleChoiceItems(R.array.show_conflict_resolution,
							iSelected,
							new DialogInterface.OnClickListener() {
								// Records the tapped position in iSelected; only the OK button
								// writes it to CONTACT_FILTERS.
								public void onClick(DialogInterface dialog,
										int whichButton) {
									AlertDialog ad = (AlertDialog) dialog;
									ListView lv = ad.getListView();
									lv.getCheckedItemPositions();
									if (lv.getCheckedItemPositions().get(0)) {
										iSelected = 0;
									} else if (lv.getCheckedItemPositions()
											.get(1)) {
										iSelected = 1;
									}
								}
							})
					.setPositiveButton(R.string.ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									AccountDAO acd = new AccountDAO(
											currentContext);
									try {
										String[] VALUES;
										String[] KEY;
										KEY = new String[1];
										VALUES = new String[1];
										KEY[0] = "CONTACT_FILTERS";
										VALUES[0] = String.valueOf(iSelected);
										acd.update(
												currentContext,
												"DB_EAS_SETTINGS"
														+ AccountUtils
																.ihashCode(),
												KEY, VALUES);
										KEY = null;
										VALUES = null;
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										if (acd != null) {
											acd.close();
										}
									}
								}
							})
					.setNegativeButton(R.string.cancel_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {

						// On Back, reads the stored CONTACT_FILTERS again and checks that row, so
						// the reused dialog next opens with the saved choice rather than the
						// abandoned one. Returning false lets the dialog handle Back normally.
						public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
							AccountDAO acd = new AccountDAO(currentContext);
							try {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									AlertDialog ad = (AlertDialog) dialog;
									ListView lv = ad.getListView();
									lv.getCheckedItemPositions();
									Cursor mAccountCursor = acd
											.select(currentContext,
													"DB_EAS_SETTINGS"
															+ AccountUtils
																	.ihashCode());
									mAccountCursor.moveToFirst();
									iSelected = mAccountCursor
											.getInt(mAccountCursor
													.getColumnIndexOrThrow("CONTACT_FILTERS"));
									mAccountCursor.close();
									lv.setItemChecked(iSelected, true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (acd != null) {
									acd.close();
								}
							}
							return false;
						}
					}).create();

			break;

		// On yes, clears the PIN-entry flag and opens AccountSettings with ACTION 5 and the
		// current account type. It uses ACCOUNT_SETUP as the request code, so an OK result closes
		// this screen.
		case ACC_CHANGE_EDIT:
			dialogCon = new AlertDialog.Builder(currentContext)
					.setTitle("Account Changes")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.alert_accountype_change)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									EASSync.bPinEntry = false;
									Intent iAccount = new Intent(
											SettingsExpList.this.currentContext,
											AccountSettings.class);
									Bundle bundle = new Bundle();
									bundle.putInt("ACTION",5);
									bundle.putShort("Account Type", mAccount.getAccount_Type());	
									iAccount.putExtras(bundle);
									SettingsExpList.this.startActivityForResult(
											iAccount, ACCOUNT_SETUP);

								}
							}).setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
								}
							}).create();
			break;
		// Reads EMAIL_THEME before building. A missing column marks dbexception and leaves the
		// choice at 0.
		case EMAILTHEME:
			acd = new AccountDAO(currentContext);
			tSelected = 0;
			dbexception = false;
			Cursor mAccountCursor = acd.select(currentContext,
					"DB_EAS_SETTINGS" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			try {
				
				tSelected = mAccountCursor
						.getInt(mAccountCursor
								.getColumnIndexOrThrow("EMAIL_THEME"));
				
			}catch (IllegalArgumentException iae) {
				dbexception	= true;
				iae.printStackTrace();
			} finally {
				if (mAccountCursor != null) {
					mAccountCursor.close();
				}
				if (acd != null) {
					acd.close();
				}
			}
			dialogCon = new AlertDialog.Builder(this)
					.setTitle(R.string.eml_theme)
					.setSingleChoiceItems(R.array.show_email_themes,
							tSelected,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									AlertDialog ad = (AlertDialog) dialog;
									ListView lv = ad.getListView();
									lv.getCheckedItemPositions();
									if (lv.getCheckedItemPositions().get(0)) {
										tSelected = 0;
									} else if (lv.getCheckedItemPositions()
											.get(1)) {
										tSelected = 1;
									}
								}
							})
					.setPositiveButton(R.string.ok_button,
							new DialogInterface.OnClickListener() {
								// OK writes tSelected to EMAIL_THEME. If the earlier read or this
								// write failed, refreshSettingsDB rebuilds the settings table so
								// the column exists, carrying tSelected into it.
								public void onClick(DialogInterface dialog,
										int whichButton) {
									AccountDAO acd = new AccountDAO(
											currentContext);
									try {
										String[] VALUES;
										String[] KEY;
										KEY = new String[1];
										VALUES = new String[1];
										KEY[0] = "EMAIL_THEME";
										VALUES[0] = String.valueOf(tSelected);
										acd.update(
												currentContext,
												"DB_EAS_SETTINGS"
														+ AccountUtils
																.ihashCode(),
												KEY, VALUES);
										KEY = null;
										VALUES = null;
									} catch (Exception e) {
										dbexception	= true;
										e.printStackTrace();
									} finally {
										if (acd != null) {
											acd.close();
										}
										
									 if(dbexception){
										 refreshSettingsDB();
									 }
									}
								}
							})
					.setNegativeButton(R.string.cancel_button, null)
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						// Back restores the check to the stored theme, rebuilds the table if that
						// read failed, and dismisses the dialog itself.
						public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
							AccountDAO acd = new AccountDAO(currentContext);
						Cursor mAccountCursor = null;
							try {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									AlertDialog ad = (AlertDialog) dialog;
									ListView lv = ad.getListView();
									lv.getCheckedItemPositions();
									 mAccountCursor = acd
											.select(currentContext,
													"DB_EAS_SETTINGS"
															+ AccountUtils
																	.ihashCode());
									mAccountCursor.moveToFirst();
									tSelected = mAccountCursor
											.getInt(mAccountCursor
													.getColumnIndexOrThrow("EMAIL_THEME"));
									lv.setItemChecked(tSelected, true);
								}
							} catch (Exception e) {
								dbexception	= true;
								e.printStackTrace();
							} finally {
								if (mAccountCursor != null) {
									mAccountCursor.close();
								}
								if (acd != null) {
									acd.close();
								}
									
								 if(dbexception && keyCode == KeyEvent.KEYCODE_BACK){
									 refreshSettingsDB();
								 }
								 if(dialog != null && keyCode == KeyEvent.KEYCODE_BACK){
								 dialog.dismiss();
								 }
								
							}
							return false;
						}
					}).create();
			
			break;
		case DIALOG_CANNOT_CONNECT_ID:
			dialogCon = createDialog(
					R.string.cannot_connect_title, R.string.cannot_connect_message);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			dialogCon = createDialog(
					R.string.billing_not_supported_title, R.string.billing_not_supported_message);
			break;
		// Yes turns the device-contacts preference on by storing CONTACT_NATIVE "1" and clearing
		// ContactList.flgSelectAll. It then loads the Contacts sync key into the SyncKey singleton
		// and copies contacts with callNative only when that key is present and not "0". No stores
		// "0". Either button writes only when the value changes.
		case DIALOG_ADDTONATIVE:
	    	dialogCon =new  AlertDialog.Builder(this)
	    	.setTitle(R.string.addtonative_dialog_title)
	    	.setMessage(R.string.addtodevicecontacts_text)
	    	.setPositiveButton(R.string.yes_button, 
	    			new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			log("getContactPref_Type "+mAccount.getContactPref_Type());
	    			try{
	    			if(mAccount.getContactPref_Type() != 1)
	    			{
	    				ContactList.flgSelectAll=false;
	    				mAccount.setContactPref_Type((short)1);
	    				AccountDAO acd = new AccountDAO(SettingsExpList.this);
	    				String[] VALUES;
						String[] KEY;
						KEY = new String[1];
						VALUES = new String[1];
						KEY[0] = "CONTACT_NATIVE";
						VALUES[0] = "1";
						acd.update(currentContext,"DB_EAS_ACCOUNT"
								+ AccountUtils.ihashCode(),KEY, VALUES);
						if (acd != null) {
							acd.close();
						}
						KEY = null;
						VALUES = null;
						SyncKeyDAO syd = new SyncKeyDAO(currentContext);
	    				syd.selectKey(currentContext, "Contacts", mAccount.getEmailAddress());
	    				syd.close();
	    					dialog.dismiss();
	    					if(SyncKey.instance().getCollectionSyncKey() != null && !SyncKey.instance().getCollectionSyncKey().trim().equals("0"))
	    					{
	    							callNative();
	    					}	    				
	    			}
						else{
						dialog.dismiss();
						}
	    				
	    			} catch (Exception e) {
						e.printStackTrace();
					}}})
	    	.setNegativeButton(R.string.no_button
	    			, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			log("getContactPref_Type "+mAccount.getContactPref_Type());
	    			if(mAccount.getContactPref_Type()  != 0){
	    			mAccount.setContactPref_Type((short)0);
					AccountDAO acd = new AccountDAO(SettingsExpList.this);
					String[] VALUES;
					String[] KEY;
					KEY = new String[1];
					VALUES = new String[1];
					KEY[0] = "CONTACT_NATIVE";
					VALUES[0] = "0";
					acd.update(currentContext,"DB_EAS_ACCOUNT"
							+ AccountUtils.ihashCode(),KEY, VALUES);
					if (acd != null) {
						acd.close();
					}
					KEY = null;
					VALUES = null;}
	    			
	    				dialog.dismiss();
	    			
	    		}
            }
	    	)
	    	.setCancelable(true)
	    	.create();
	    break;
		default:
			break;
		}
		return dialogCon;

	}

	/**
	 * Builds a non-cancelable warning whose only button is Learn more. Tapping it opens the
	 * localized help URL, resets EASSync.iMenuCounter to 1, clears flgInsideApp and finishes this
	 * screen, so the user cannot stay here once one of these dialogs appears.
	 */
	private Dialog createDialog(int titleId, int messageId) {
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
                });
        return builder.create();
	}
	/**
     * Replaces language and region in a string.
     * If the string contains %lang% or %region%, they will be replaced
     * with the current language in lowercase and the current region
     * in lowercase.
     * @param str the input unsubstituted string
     * @return the substituted string
     */
    private String replaceLanguageAndRegion(String str) {
        // Substitute language and or region if present in string
        if (str.contains("%lang%") || str.contains("%region%")) {
            Locale locale = Locale.getDefault();
            String lang = locale.getLanguage().toLowerCase();
            String region = locale.getCountry().toLowerCase();
            str = str.replace("%lang%", lang);
            str = str.replace("%region%", region);
        }
        return str;
    }
	/**
	 * One group row of the list. id is the row's index in settings_level1_list and keeps that
	 * value even when earlier rows are skipped, because group views use it as their view id and
	 * handleSelectedSettings switches on it.
	 */
	static class SettingsInfo {

		public String name;
		public int id;
		public String description;
		public String displayName;
		public ArrayList<String> subOptions;
		public boolean hasSubOption = false;

	}

	/**
	 * Dispatches a child row by its visible text, compared case-insensitively with the sync, email
	 * and account sub-option arrays in that order, so text found in two arrays goes to the first
	 * match. Sync rows open the collections or conflict dialogs, the schedule list or the
	 * device-contacts dialog. Email rows open preferences, filters or the theme dialog. Account
	 * rows open the account-change warning, the PIN prompt under request code 25, or the reset
	 * confirmation.
	 */
	private void handleSelectedSubOptions(String option) {
		log("option: " + option);

		String[] subOptionsList = currentContext.getResources().getStringArray(R.array.settings_sync_sub_list);
		String[] subEmailList = currentContext.getResources().getStringArray(R.array.settings_email_sub_list);
		String[] subAccountList = currentContext.getResources().getStringArray(R.array.settings_account_sub_list);

		if (option.equalsIgnoreCase(subOptionsList[0])) {
			showDialog(SYNCHRONIZATION);
		} else if (option.equalsIgnoreCase(subOptionsList[1])) {
			showDialog(CONFLICT_RES);
		} else if (option.equalsIgnoreCase(subOptionsList[2])) {
			Intent auto = new Intent(currentContext,ScheduledList.class);
			StringUtil util = new StringUtil();
			Bundle bundle = util.createBundle(currentContext);
			auto.putExtras(bundle);
			startActivityForResult(auto, SCHEDULELIST);
		} else if (option.equalsIgnoreCase(subOptionsList[3])) {
			showDialog(DIALOG_ADDTONATIVE);
		} else if (option.equalsIgnoreCase(subEmailList[0])) {
			Intent iGeneral = new Intent(currentContext,EmailPreferences.class);
			startActivityForResult(iGeneral, EMAILPREF);
		} else if (option.equalsIgnoreCase(subEmailList[1])) {
			Intent iGeneral = new Intent(currentContext,EmailFilters.class);
			startActivityForResult(iGeneral,EMAILFILTERS);
		} else if (option.equalsIgnoreCase(subEmailList[2])) {
			showDialog(EMAILTHEME);
		}  else if (option.equalsIgnoreCase(subAccountList[ACCOUNT_SETUP])) {
			log("Edit Account");
			showDialog(ACC_CHANGE_EDIT);
		} else if (option.equalsIgnoreCase(subAccountList[1])) {
			EASSync.bPinEntry = true;
			Intent iAccount = new Intent(SettingsExpList.this, PinPrompt.class);
			startActivityForResult(iAccount, 25);
		} else if (option.equalsIgnoreCase(subAccountList[2])) {
			AlertDialog dialog = new AlertDialog.Builder(currentContext)
			.setTitle(R.string.menu_reset_account)
			.setMessage(zl_account?
					R.string.zl_account_delete_alert:R.string.account_delete_alert)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							// Reset cancels all notifications, stops the ping service's tone if it
							// is playing, then starts callResetAccount. Any failure is swallowed
							// and no reset takes place.
							try{
							EASSync.bPinEntry = false;
							NotificationManager mNM = (NotificationManager)SettingsExpList.this.getSystemService(NOTIFICATION_SERVICE);
							mNM.cancelAll();
							//remove Notification tone
							try{
							if(PingService.tone.isPlaying())
							{
							PingService.tone.stop();
							}
							}catch(Exception ie){}

							callResetAccount();
							}catch(Exception nle){

							}
						}
					}).setNegativeButton(R.string.cancel_button, null)
					.create();
			dialog.show();

		}

	}

	/**
	 * Handles clicks on plain group rows by their id, the index in settings_level1_list. 1 shows
	 * the last-sync details, 3 new-mail alerts, 5 full sync, 6 the out-of-office fetch and 7 the
	 * time zone screen. Ids without a case, such as the expanding groups 0, 2 and 4, do nothing.
	 */
	private void handleSelectedSettings(int id) {

		log("id === " + id);
		switch (id) {
		case 1:
			setAndDisplayLST();
			break;
		case 3:
			startActivityForResult(new Intent(currentContext,NewMailAlerts.class), EMAILALERTS);
			break;
		case 5:
			Intent iFullSync = new Intent(currentContext,FullSync.class);
			SettingsExpList.this.startActivityForResult(iFullSync, FULLSYNC);
			break;
		case 6:
			// A fresh request resets the retry guard so mHandler may retry once.
			oofRetried = false;
			getOOFResponse();
			break;
		case 7:
			Intent iGeneral = new Intent(currentContext,RTimeZone.class);
			SettingsExpList.this.startActivityForResult(iGeneral, GENERAL);
			break;
		}
	}

	/**
	 * Shows ProgressView with the button-disable extra under request code 9. A worker thread then
	 * turns off direct push for the selected account, marks the last ping as completed, drops the
	 * account's tables through AccountHandler, closes the progress screen and finishes.
	 * PolicyHandler.flgWipe is set true so screens that check it close, and flgInsideApp is
	 * cleared.
	 */
	private void callResetAccount() {
		EASSync.mIsProgressBarCancelled = false;
		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.account_reset_info));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, 9);
		Thread t = new Thread() {
			public void run() {				
				PingHandler.DIRECT_PUSH.put(AccountUtils.selectedAccount,false);
				if (EASSync.poling) {
				}				
				EASSync.lastPingCompleted = true;					
				AccountHandler.instance().handleDropTables(
						currentContext,
						AccountUtils.selectedAccount);
				SettingsExpList.this.finishActivity(9);						
				StringUtil.flgInsideApp = false;
				PolicyHandler.flgWipe  = true;
				EASSync.flgOnPause = false;
				finish();
			}
		};

		t.start();
	}

	/**
	 * Rebuilds the settings table on a worker thread behind ProgressView. It copies twelve columns
	 * of the current row, drops the table, creates it again and inserts the saved values. Each
	 * column is read in its own try, so a missing column leaves null for that key, except
	 * ENCRYPTION, which defaults to "0", and EMAIL_THEME, which keeps tSelected. With no row at
	 * all every value stays null. Drop, create and insert errors are ignored, and the progress
	 * screen is closed at the end.
	 */
	private void refreshSettingsDB() {

		EASSync.mIsProgressBarCancelled = false;
		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.refresh_db));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, 9);
		Thread t = new Thread() {
			public void run() {
				AccountDAO acd = new AccountDAO(currentContext.getApplicationContext());
				String[] KEYS;
				String[] VALUES;
				KEYS = new String[12];
				VALUES = new String[12];
				KEYS[0] = "COLLECTION";
				KEYS[1] = "DIRECT_PUSH";
				KEYS[2] = "PERIODIC_SYNC";
				KEYS[3] = "EMAIL_FILTERS";
				KEYS[4] = "SAVE_SENT_MESSAGES";
				KEYS[5] = "CONTACT_FILTERS";
				KEYS[6] = "MAIL_ALERT_VIBRATE";
				KEYS[7] = "MAIL_ALERT_TONE";
				KEYS[8] = "EMAIL_ALERT_FILTERS";
				KEYS[9] = "REMINDERS";
				KEYS[10] = "EMAIL_THEME";
				KEYS[11] = "ENCRYPTION";
				Cursor mAccountCursor = acd.select(currentContext,
						"DB_EAS_SETTINGS" + AccountUtils.ihashCode());
				if (mAccountCursor.moveToFirst()) {
					try {
						VALUES[0] = mAccountCursor
								.getString(mAccountCursor
										.getColumnIndexOrThrow(KEYS[0]));
					} catch (IllegalArgumentException iae) {

					}
					try {
						VALUES[1] = String.valueOf(mAccountCursor
								.getInt(mAccountCursor
										.getColumnIndexOrThrow(KEYS[1])));
					} catch (IllegalArgumentException iae) {

					}
					try {
						VALUES[2] = String.valueOf(mAccountCursor
								.getInt(mAccountCursor
										.getColumnIndexOrThrow(KEYS[2])));
					} catch (IllegalArgumentException iae) {
					}
					try {
						VALUES[3] = String.valueOf(mAccountCursor
								.getInt(mAccountCursor
										.getColumnIndexOrThrow(KEYS[3])));
					} catch (IllegalArgumentException iae) {

					}
					try {
						VALUES[4] = String.valueOf(mAccountCursor
								.getInt(mAccountCursor
										.getColumnIndexOrThrow(KEYS[4])));
					} catch (IllegalArgumentException iae) {

					}
					try {
						VALUES[5] = String.valueOf(mAccountCursor
								.getInt(mAccountCursor
										.getColumnIndexOrThrow(KEYS[5])));
					} catch (IllegalArgumentException iae) {

					}
					try {
						VALUES[6] = String.valueOf(mAccountCursor
								.getInt(mAccountCursor
										.getColumnIndexOrThrow(KEYS[6])));
					} catch (IllegalArgumentException iae) {

					}
					try {
						VALUES[7] = mAccountCursor.getString(mAccountCursor
								.getColumnIndexOrThrow(KEYS[7]));

					} catch (IllegalArgumentException iae) {

					}
					try {
						VALUES[8] = mAccountCursor.getString(mAccountCursor
								.getColumnIndexOrThrow(KEYS[8]));

					} catch (IllegalArgumentException iae) {

					}
					try {
						VALUES[9] = String.valueOf(mAccountCursor.getInt(mAccountCursor
								.getColumnIndexOrThrow(KEYS[9])));

					} catch (IllegalArgumentException iae) {

					}
					try {
						// tSelected is the fallback, and the next line overwrites it only when the
						// column exists. Example: choosing theme 1 with no EMAIL_THEME column
						// stores "1" in the rebuilt table.
						VALUES[10] = String.valueOf(tSelected);
						VALUES[10] = String.valueOf(mAccountCursor.getInt(mAccountCursor
								.getColumnIndexOrThrow(KEYS[10])));

					} catch (IllegalArgumentException iae) {

					}
					try {
						VALUES[11] = String.valueOf(mAccountCursor.getInt(mAccountCursor
								.getColumnIndexOrThrow(KEYS[11])));

					} catch (IllegalArgumentException iae) {
						VALUES[11] = "0";
					}
				}
				mAccountCursor.close();

				try {					
					acd.dropSettings(currentContext.getApplicationContext());
				} catch (Exception ignored) {					
				} finally {
					if (acd != null) {
						acd.close();
						acd.releaseMemory();
						acd = null;
					}					
				}
				try {
					acd = new AccountDAO(currentContext.getApplicationContext());
					acd.createSettings(currentContext.getApplicationContext());
					acd.insert(currentContext,"DB_EAS_SETTINGS" + AccountUtils.ihashCode(),KEYS, VALUES);				
				} catch (Exception ignored) {
					
				}finally{
					if(acd != null)
						acd.close();
				}
				
				finishActivity(9);
			}
		};
		t.start();

	}	

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initializeOwnedItems() {
		new Thread(new Runnable() {
			public void run() {
				try {
					doInitializeOwnedItems();
				} catch (Exception e) {
				}
			}
		}).start();
	}

	private void doInitializeOwnedItems() {
	}

	/**
	 * Copies the cached sync contacts into the device's contacts through the
	 * android.provider.Contacts API, on a worker thread behind ProgressView under request code 9.
	 * It loads the cache once if it is null and makes sure a named contact group exists. For each
	 * contact it inserts a person, adds it to that group and inserts its non-blank phones, emails
	 * and postal addresses. Cancelling the progress skips the remaining contacts, and an exception
	 * or OutOfMemoryError closes the progress screen while keeping the contacts already inserted.
	 */
	private void callNative() {
		Intent intent = new Intent(this, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.label_storing)
				+ getString(R.string.label_space_contact));
		startActivityForResult(intent, 9);
		EASSync.mIsProgressBarCancelled = false;
		Thread t = new Thread() {
			
			public void run() {
				try {
					if (ContactUtils.cacheContactBean == null) {
						ContactUtils.loadContacts(currentContext, AccountUtils.selectedAccount);
					}

					int count = ContactUtils.cacheContactBean.length;
					log("ContactUtils count" + count);

					ContactList.contactFetchBean = ContactUtils.cacheContactBean;

					// With no cached contacts both arrays get a single entry, and aPhone[0] holds
					// the no-contacts text.
					if (count == 0) {
						aPhone = new String[1];
						flgCheck = new boolean[1];
						aPhone[0] = getString(R.string.no_contacts);
					} else {
						aPhone = new String[count];
						flgCheck = new boolean[count];
					}
					for (int i = 0; i < count; i++) {
						String[] fname = ContactList.contactFetchBean[i]
								.getFirstName().trim().split(" ");
						String[] mname = ContactList.contactFetchBean[i]
								.getMiddleName().trim().split(" ");
						String[] lname = ContactList.contactFetchBean[i]
								.getLastName().trim().split(" ");

						String name = fname[0] + " " + mname[0] + " "
								+ lname[0];
						aPhone[i] = ContactList
								.getPhoneNumber(ContactList.contactFetchBean[i]);
						if (ContactList.flgSelectAll)
							flgCheck[i] = true;
						else
							flgCheck[i] = false;
					}

					ContentResolver cr = getContentResolver();
					ContentValues values;
					Cursor cursor;
					final String[] PROJECTION = new String[] {
							Contacts.Groups._ID, Contacts.Groups.NAME,
							Contacts.Groups.SYSTEM_ID, };
					// Looks up the group by name. When it is missing, it is inserted and queried
					// again to get its id.
					cursor = cr.query(Contacts.Groups.CONTENT_URI, PROJECTION,
							"name=" + "'RemoSync'", null,
							Contacts.Groups.NAME);
					int groupId = 0;
					if (cursor.getCount() == 0) {
						Uri uriGroups = Contacts.Groups.CONTENT_URI;
						values = new ContentValues();
						values.put("name", "RemoSync");
						getContentResolver().insert(uriGroups, values);
						values.clear();
						cursor.close();
						cursor = cr.query(Contacts.Groups.CONTENT_URI,PROJECTION, "name=" + "'RemoSync'", null,Contacts.Groups.NAME);
						cursor.moveToFirst();
						groupId = cursor.getInt(0);

					} else {

						cursor.moveToFirst();
						groupId = cursor.getInt(0);
					}
					cursor.close();
					Uri uri = Contacts.People.CONTENT_URI;
					values = new ContentValues();
					Uri phonesUri = Uri.withAppendedPath(uri,"phones");
					Uri emailsUri = Uri.withAppendedPath(uri,"contact_methods");
					int len = flgCheck.length;
					ContactBean[] conBeanArr = ContactList.contactFetchBean;
					// The total and a running counter are kept in shared statics, and code 31 goes
					// to the progress handler before each contact.
					StringUtil.totContactCount = len;
					ContactParser.iCounter = 0;
					for (int i = 0; i < len; i++) {
						if (!EASSync.mIsProgressBarCancelled) {
							mProgressViewLabelHandler
									.sendEmptyMessage(31);
							ContactParser.iCounter++;
							values = new ContentValues();
							String[] aPhone = null;
							String sHome = "";
							String sWork = "";
							String sOther = "";
							aPhone = conBeanArr[i].getPhone();
							String[] sAdd = conBeanArr[i].getAddress();
							String sName = "";
							// The display name joins the non-blank first, middle and last names
							// with single spaces: "Ann", "" and "Lee" give "Ann Lee". Leading
							// spaces are trimmed when stored.
							if (conBeanArr[i].getFirstName().trim().length() > 0) {
								sName = conBeanArr[i].getFirstName().trim();
							}
							if (conBeanArr[i].getMiddleName().trim().length() > 0) {
								sName = sName + " "
										+ conBeanArr[i].getMiddleName().trim();
							}
							if (conBeanArr[i].getLastName().trim().length() > 0) {
								sName = sName + " "
										+ conBeanArr[i].getLastName().trim();
							}					
							values.put(android.provider.Contacts.PeopleColumns.NAME, sName.trim());
							Uri nameUri = cr.insert(Contacts.People.CONTENT_URI, values);
							values.clear();
							Uri PUri= Uri.withAppendedPath(nameUri, "phones");
							Uri MUri = Uri.withAppendedPath(nameUri, "contact_methods");
							// The new person's _ID is read from the inserted row's URI so it can
							// be added to the group by id.
							Cursor mCursor = cr.query(nameUri, null, null, null,null);
							mCursor.moveToLast();
							int raw_id = mCursor.getInt(mCursor.getColumnIndex(BaseColumns._ID));
							mCursor.close();
							Contacts.People.addToGroup(cr, raw_id, "RemoSync");
							
							// Phone slots map to types as 2 mobile, 1 home, 4 work, 0 work fax and
							// 3 other. Blank slots are skipped and numbers are trimmed, so the
							// array needs at least five entries.
							if (aPhone[2].trim().length() > 0) {
								values.put(android.provider.Contacts.PhonesColumns.TYPE,android.provider.Contacts.PhonesColumns.TYPE_MOBILE);
								values.put(android.provider.Contacts.PhonesColumns.NUMBER,aPhone[2].trim());
								cr.insert(PUri,values);
								values.clear();
							}
							if (aPhone[1].trim().trim().length() > 0) {							
								values.put(android.provider.Contacts.PhonesColumns.TYPE,android.provider.Contacts.PhonesColumns.TYPE_HOME);
								values.put(android.provider.Contacts.PhonesColumns.NUMBER,aPhone[1].trim());
								cr.insert(PUri,values);
								values.clear();
							}
							if (aPhone[4].trim().length() > 0) {
								values.put(android.provider.Contacts.PhonesColumns.TYPE,android.provider.Contacts.PhonesColumns.TYPE_WORK);
								values.put(android.provider.Contacts.PhonesColumns.NUMBER,aPhone[4].trim());
								cr.insert(PUri,values);
								values.clear();
							}
							if (aPhone[0].trim().length() > 0) {
								values.put(android.provider.Contacts.PhonesColumns.TYPE,android.provider.Contacts.PhonesColumns.TYPE_FAX_WORK);
								values.put(android.provider.Contacts.PhonesColumns.NUMBER,aPhone[0].trim());
								cr.insert(PUri,values);
								values.clear();
							}
							if (aPhone[3].trim().length() > 0) {
									values.put(android.provider.Contacts.PhonesColumns.TYPE,android.provider.Contacts.PhonesColumns.TYPE_OTHER);
									values.put(android.provider.Contacts.PhonesColumns.NUMBER,aPhone[3].trim());
									cr.insert(PUri,values);
									values.clear();
							}

							// Emails 1, 2 and 3 become home, work and other addresses, and each
							// value is stored untrimmed.
							if (conBeanArr[i].getEmail1().trim().length() > 0) {
								values.put(android.provider.Contacts.ContactMethodsColumns.KIND,android.provider.Contacts.KIND_EMAIL);
								values.put(android.provider.Contacts.ContactMethodsColumns.DATA,conBeanArr[i].getEmail1());
								values.put(android.provider.Contacts.ContactMethodsColumns.TYPE,android.provider.Contacts.ContactMethodsColumns.TYPE_HOME);
								cr.insert(MUri, values);
								values.clear();
							}
							if (conBeanArr[i].getEmail2().trim().length() > 0) {
								values.put(android.provider.Contacts.ContactMethodsColumns.KIND,android.provider.Contacts.KIND_EMAIL);
								values.put(android.provider.Contacts.ContactMethodsColumns.DATA,conBeanArr[i].getEmail2());
								values.put(android.provider.Contacts.ContactMethodsColumns.TYPE,android.provider.Contacts.ContactMethodsColumns.TYPE_WORK);
								cr.insert(MUri, values);
								values.clear();
							}
							if (conBeanArr[i].getEmail3().trim().length() > 0) {
								values.put(android.provider.Contacts.ContactMethodsColumns.KIND,android.provider.Contacts.KIND_EMAIL);
								values.put(android.provider.Contacts.ContactMethodsColumns.DATA,conBeanArr[i].getEmail3());
								values.put(android.provider.Contacts.ContactMethodsColumns.TYPE,android.provider.Contacts.ContactMethodsColumns.TYPE_OTHER);
								cr.insert(MUri, values);
								values.clear();
							}

							// Address parts 0 to 4 form the home block, 5 to 9 the work block and
							// 10 to 14 the other block, with a newline after each non-blank part.
							// Example: part 0 "1 Main St" and part 2 "Springfield", with the rest
							// blank, give "1 Main St\nSpringfield\n" as the home address.
							if (sAdd[0].trim().length() > 0) {
								sHome = sAdd[0] + "\n";
							}
							if (sAdd[1].trim().length() > 0) {
								sHome = sHome + sAdd[1]+ "\n";
							}
							if (sAdd[2].trim().length() > 0) {
								sHome = sHome + sAdd[2]+ "\n";
							}
							if (sAdd[3].trim().length() > 0)
							{
								sHome = sHome + sAdd[3]+ "\n";
							}
							if (sAdd[4].trim().length() > 0)
							{
								sHome = sHome + sAdd[4]+ "\n";
							}
							if (sAdd[5].trim().length() > 0)
							{
								sWork = sAdd[5] + "\n";
							}
							if (sAdd[6].trim().length() > 0)
							{
								sWork = sWork + sAdd[6]+ "\n";
							}
							if (sAdd[7].trim().length() > 0)
							{
								sWork = sWork + sAdd[7]+ "\n";
							}
							if (sAdd[8].trim().length() > 0)
							{
								sWork = sWork + sAdd[8]+ "\n";
							}
							if (sAdd[9].trim().length() > 0)
							{
								sWork = sWork + sAdd[9]+ "\n";
							}
							if (sAdd[10].trim().length() > 0)
							{
								sOther = sAdd[10] + "\n";
							}
							if (sAdd[11].trim().length() > 0)
							{
								sOther = sOther + sAdd[11]+ "\n";
							}
							if (sAdd[12].trim().length() > 0)
							{
								sOther = sOther + sAdd[12]+ "\n";
							}
							if (sAdd[13].trim().length() > 0)
							{
								sOther = sOther + sAdd[13]+ "\n";
							}
							if (sAdd[14].trim().length() > 0)
							{
								sOther = sOther + sAdd[14]+ "\n";
							}

							// Each block is inserted as a postal method only when it has non-blank
							// text.
							if (sHome.trim().length() > 0) {
								values.put(android.provider.Contacts.ContactMethodsColumns.KIND,android.provider.Contacts.KIND_POSTAL);
								values.put(android.provider.Contacts.ContactMethodsColumns.DATA, sHome);
								values.put(android.provider.Contacts.ContactMethodsColumns.TYPE,android.provider.Contacts.ContactMethodsColumns.TYPE_HOME);
								cr.insert(MUri, values);
								values.clear();
							}
							if (sWork.trim().length() > 0) {
								values.put(	android.provider.Contacts.ContactMethodsColumns.KIND,android.provider.Contacts.KIND_POSTAL);
								values.put(android.provider.Contacts.ContactMethodsColumns.DATA,sWork);
								values.put(android.provider.Contacts.ContactMethodsColumns.TYPE,android.provider.Contacts.ContactMethodsColumns.TYPE_WORK);
								cr.insert(MUri, values);
								values.clear();
							}
							if (sOther.trim().length() > 0) {
								values.put(android.provider.Contacts.ContactMethodsColumns.KIND,android.provider.Contacts.KIND_POSTAL);
								values.put(android.provider.Contacts.ContactMethodsColumns.DATA,sOther);
								values.put(android.provider.Contacts.ContactMethodsColumns.TYPE,android.provider.Contacts.ContactMethodsColumns.TYPE_OTHER);
								cr.insert(MUri, values);
								values.clear();
							}
						}
					}
					finishActivity(9);
				} catch (OutOfMemoryError re) {
					finishActivity(9);
				} catch (Exception e) {
					finishActivity(9);
				}
			}
		};
		t.start();
	}

	private static void log(String s) {
	}

	/**
	 * Supplies group and child rows for the settings list from resource string arrays. Groups with
	 * sub-options expand to show children, and the rest handle clicks themselves. Group ids are
	 * positions and child ids are child positions.
	 */
	class SettingsListAdapter extends BaseExpandableListAdapter {
		private ArrayList<SettingsExpList.SettingsInfo> settingsList;
		protected int mSelectedItem;

		/**
		 * Only indices 0 to 7 of settings_level1_list are added; later entries fall outside the
		 * switch and are dropped. Groups 0, 2 and 4 get children from the account, sync and email
		 * sub-option arrays. Group 6 is added only when the server type is not "2.5", which needs
		 * mAccount loaded first. When group 6 is dropped, group 7 sits at position 6 but keeps id
		 * 7.
		 */
		SettingsListAdapter() {
			settingsList = new ArrayList<SettingsExpList.SettingsInfo>();
			SettingsExpList.SettingsInfo sInfo;
			String[] subAccountList;
			String[] subOptionsList;
			String[] subEmailList;
			String[] parentList = getResources().getStringArray(R.array.settings_level1_list);
			for (int i = 0; i < parentList.length; i++) {
				sInfo = new SettingsInfo();
				sInfo.displayName = parentList[i];
				sInfo.name = parentList[i];
				log("sInfo.name : " + sInfo.name);
				sInfo.id = i;
				sInfo.subOptions = new ArrayList<String>();
				switch (i) {
				case 1:					
					settingsList.add(sInfo);
					break;
				case 3:
					settingsList.add(sInfo);
					break;
				case 5:
					settingsList.add(sInfo);
					break;
				case 6:
					if(!mAccount.getServerType().equalsIgnoreCase("2.5")) {
					settingsList.add(sInfo);
					}
					break;
				case 7:
					settingsList.add(sInfo);
					break;
				case 4:
					sInfo.hasSubOption = true;
					subEmailList = getResources().getStringArray(
							R.array.settings_email_sub_list);
					for (int j = 0; j < subEmailList.length; j++) {
						sInfo.subOptions.add(subEmailList[j]);
					}
					settingsList.add(sInfo);
					break;
				case 2:
					sInfo.hasSubOption = true;
					subOptionsList = getResources().getStringArray(
							R.array.settings_sync_sub_list);
					for (int j = 0; j < subOptionsList.length; j++) {
						sInfo.subOptions.add(subOptionsList[j]);
					}
					settingsList.add(sInfo);
					break;
				case 0:
					sInfo.hasSubOption = true;
					subAccountList = getResources().getStringArray(
							R.array.settings_account_sub_list);	
						for (int j = 0; j < subAccountList.length; j++) {
							sInfo.subOptions.add(subAccountList[j]);
						}	
					settingsList.add(sInfo);					
					break;
				}
			}
		}

		/**
		 * Inflates a fresh row on each call, ignoring convertView. The view id is offset by 10000,
		 * keeping child ids apart from group ids 0 to 7. The tag holds the text that
		 * handleSelectedSubOptions matches on click, and any failure returns null.
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			SettingsInfo folder;
			String subOption;
			View view;
			try {
				folder = (SettingsInfo) getGroup(groupPosition);
				subOption = (String) folder.subOptions.get(childPosition);

				view = mInflater.inflate(
						android.R.layout.simple_expandable_list_item_1, null,
						false);
				((TextView) view.findViewById(android.R.id.text1))
						.setText(subOption);
				
				view.setId(childPosition + 10000);
				view.setTag(subOption);
				view.setFocusable(true);
				view.setMinimumHeight(35);
				view.computeScroll();
				
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						log("CHILD CLICK ID:"+v.getTag()+":::"+v.getId());
						mSelectedItem = v.getId();
						handleSelectedSubOptions((String) v.getTag());
					}
				});
			} catch (Exception e) {
				view = null;
			}
			return view;
		}

		public Object getChild(int groupPosition, int childPosition) {

			SettingsInfo settings = (SettingsInfo) getGroup(groupPosition);
			return settings.subOptions.get(childPosition);
		}

		/**
		 * Returns the position when it lies within the group's sub-options, and -1 otherwise.
		 */
		public long getChildId(int groupPosition, int childPosition) {

			SettingsInfo settings = (SettingsInfo) getGroup(groupPosition);
			return childPosition < (settings.subOptions.size()) ? childPosition
					: -1;
		}

		/**
		 * Plain groups have empty sub-option lists, so they report no children.
		 */
		public int getChildrenCount(int groupPosition) {
			SettingsInfo settings = (SettingsInfo) getGroup(groupPosition);
			return settings.subOptions.size();
		}

		public Object getGroup(int groupPosition) {
			return settingsList.get(groupPosition);
		}

		public int getGroupCount() {
			return settingsList.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Inflates a fresh row with the group's display name as text and tag and its index as id.
		 * Click listeners are attached by position, not id, to every position except 0, 2 and 4.
		 * Those three always come before any skipped group, so position and id agree for them, and
		 * leaving them without a listener lets the list expand them.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			SettingsInfo settings = (SettingsInfo) getGroup(groupPosition);
			View view = mInflater.inflate(
					android.R.layout.simple_expandable_list_item_1, parent,
					false);
					((TextView) view.findViewById(android.R.id.text1)).setText(settings.displayName);
					view.setTag(settings.displayName);
					view.setId(settings.id);
			if (groupPosition != 0 && groupPosition != 2 && groupPosition != 4) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						log("ONCLICK GROUP:"+v.getTag()+"::"+v.getId());
						handleSelectedSettings(v.getId());
					}
				});
				view.setFocusable(true);
			}
			return view;
		}

		/**
		 * Ids stay fixed because the group list does not change after construction.
		 */
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * A child is selectable only when its position is within the group's child count.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return childPosition < getChildrenCount(groupPosition);
		}

	}

}
