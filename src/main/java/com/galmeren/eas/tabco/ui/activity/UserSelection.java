/*
 * Runs the account setup screen. The user picks a user type with radio buttons, then either goes
 * to a provider list or gives a password. The password starts a server lookup keyed by phone
 * number, device id and carrier. A worker thread parses the '|'-separated key:value reply into one
 * of two things: an Account (types 13–17), which goes through handleAccountSetup and handlePolicy,
 * or an EmailContent.Account (type 18), which is sent to settings validation. Sync commands report
 * back through mHandler, whose message codes chain into the device-lock and PIN screens, and
 * onActivityResult then sets this activity's result and finishes. ProgressView is started with
 * request code 33 in each of the three methods that open it, so finishActivity(33) is how every
 * exit path closes the progress screen.
 */
package com.galmeren.eas.tabco.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.AccountHandler;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.ScheduleBean;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.service.SMSReceiver;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.account.Advanced;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.tabco.ui.activity.account.PinPrompt;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;
import com.galmeren.tabcoemail.AccountBackupRestore;
import com.galmeren.tabcoemail.Utility;
import com.galmeren.tabcoemail.activity.setup.AccountSettingsUtils;
import com.galmeren.tabcoemail.activity.setup.AccountSetupCheckSettings;
import com.galmeren.tabcoemail.activity.setup.AccountSetupNames;
import com.galmeren.tabcoemail.provider.AESEncryption;
import com.galmeren.tabcoemail.provider.EmailContent;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The activity is its own RadioGroup listener, so onCheckedChanged records the chosen user type
 * that the Done button's click handler later switches on.
 */
public class UserSelection extends Activity implements
		RadioGroup.OnCheckedChangeListener, SyncConstants {

	/**
	 * Read from TelephonyManager in onCreate and passed, with sPhoneNo and sCarrier, to
	 * groupmemberCheck by both lookup methods.
	 */
	private String sDeviceID = null;
	/**
	 * Line number, or the subscriber id when the line number is null. Values longer than 10
	 * characters lose their first character, so an 11-character value keeps its last 10.
	 */
	private String sPhoneNo = null;
	private String sCarrier = null;
	private Context context = null;
	/**
	 * Stays -1 until a radio button is chosen or the MDMPUSH extra forces 1. The Done handler
	 * treats any value other than 1, including -1 and 0, as "open the provider list".
	 */
	private short selectedUserType = -1;
	/**
	 * Static application context shared with the worker threads, handlers and DAOs, which must not
	 * hold the activity itself.
	 */
	private static Context mContext;
	Application mApplication;
	/**
	 * Written on the UI thread by the Done click handler and read later on validateAccount's
	 * worker thread. It becomes the Account password or the credential part of the incoming URI.
	 */
	private static String Password = null;
	private final static int DIALOG_NOTE = 1;
	private final static int DIALOG_DUPLICATE_ACCOUNT = 2;
	/**
	 * Start timestamp that pause() subtracts from the current time to get the elapsed pause
	 * length.
	 */
	long pauseTimeout = 0;
	/**
	 * Partial wake lock taken by handlePolicy and handleFolderPolicy. mHandler releases and clears
	 * it on the next message of any code, and the catch blocks of those two methods release it on
	 * failure.
	 */
	PowerManager.WakeLock wl;
	private String mSignature = "";
	public static final String KEY_SYNC_COLLECTION = "SYNC_COLLECTION";
	/**
	 * Collection list used for most account types. Types 14, 15 and 16 use
	 * mSyncLotusZimbraCollection instead, which has no TASKS entry.
	 */
	private String mSyncCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
	private String mSyncLotusZimbraCollection = "EMAIL,CONTACT,CALENDAR";
	public static final String KEY_DIRECT_PUSH = "DIRECT_PUSH";
	/**
	 * These three defaults are copied into every createBundle result and into the settings row
	 * written by updateAdvancedInfo.
	 */
	private String mDirectPush = "1";
	public static final String KEY_PERIODIC_SYNC = "PERIODIC_SYNC";
	private String mPeriodicSync = "0";
	public static final String KEY_MAIL_SETTINGS = "MAIL_SETTINGS";
	private String mMailSettings = "2";
	/**
	 * Sent as the ACTION extra by createBundle. launchProviders sends its own ACTION value of 6
	 * instead.
	 */
	private int mAction = 5;
	/**
	 * Set to 13 or 18 by the lookup methods. updateAdvancedInfo reads it, and createBundle reads
	 * it only when account is null.
	 */
	private short accountType = -1;
	/**
	 * Account built from a lookup reply. validateAccount reuses an existing instance and only
	 * overwrites the fields present in the reply.
	 */
	private Account account = null;
	private final int PAUSE_PIN_PROMPT = 10;
	/**
	 * Account built by validateAccount for type 18, or by finishAutoSetup. Request codes 1 and 122
	 * in onActivityResult save it.
	 */
	private EmailContent.Account mAccount;
	private String mDuplicateAccountName;
	/**
	 * Read by both dialogs, which check it for null, and by finishAutoSetup, which does not.
	 */
	private AccountSettingsUtils.Provider mProvider;
	/**
	 * Set true by mReceiver on screen off and false on screen on. pause() reads it and resets it
	 * to pick which PIN rule applies.
	 */
	private boolean flgScreen =false;

	/**
	 * Handles results from the child screens. Request 7 is ProviderList, 141 is
	 * DeviceLock.Controller, 25 is PinPrompt or PausePinEntry, and 1, 9 and 122 are validation
	 * results. Any exception is swallowed, so a failing branch leaves this activity open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log(resultCode + "requestCode" + requestCode);
		log("Intent data" + data);
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared before any branch, so a returning child screen never leaves the pause flag set.
		EASSync.flgOnPause = false;
		Intent i;
		try{
			// After a wipe, every result is ignored and the activity closes. The receiver is
			// unregistered inside its own try because it may not be registered.
			if (PolicyHandler.flgWipe) {
				try{
					unregisterReceiver(mReceiver);
				}catch(Exception ex)
				{
					
				}
				finish();
			} else {
				switch (requestCode) {
				// The provider list's OK or CANCELED result is passed straight up. Any other
				// result code keeps this activity open.
				case 7:
					if (resultCode == RESULT_OK) {
						setResult(RESULT_OK);
						finish();
					} else if (resultCode == RESULT_CANCELED) {
						setResult(RESULT_CANCELED);
						finish();
					}
					break;
	
				// On success the validated mAccount is stored with its email address as display
				// name and not as the default account. It is backed up, services are enabled, and
				// the naming screen opens before this activity finishes.
				case 1:
					if (resultCode == RESULT_OK) {
						String email = mAccount.getEmailAddress();
						mAccount.setDisplayName(email);
						mAccount.setDefaultAccount(false);
						mAccount.save(getApplicationContext());
						AccountBackupRestore.backupAccounts(this);
						Email.setServicesEnabled(this);
	
						AccountSetupNames.actionSetNames(this, mAccount.mId, false);
						setResult(RESULT_OK);
						finish();
					}
					break;
	
				// Runs for any result code from the device-lock screen. It opens the PIN prompt
				// with the same sync settings bundle and closes the progress screen.
				case 141:
					i = new Intent(UserSelection.mContext, PinPrompt.class);
					Bundle bundle = createBundle();
					i.putExtras(bundle);
					startActivityForResult(i, 25);
					finishActivity(33);
					break;
	
				// CANCELED, or any code other than OK, keeps this activity open. On OK, a
				// PROCESS_ERROR extra of true forwards the child's data to the caller; otherwise a
				// bare OK is returned.
				case 25:
					if (resultCode != RESULT_CANCELED) {
						if (resultCode == RESULT_OK) {
							if (data != null) {
								boolean error = data.getBooleanExtra(
										"PROCESS_ERROR", false);
								if (error) {
									setResult(RESULT_OK, data);
								} else
									setResult(RESULT_OK);
							} else
								setResult(RESULT_OK);
							finish();
						}
					}
					break;
	
				// Same PROCESS_ERROR forwarding as request 25, but any non-OK result also finishes
				// this activity.
				case 9:
					if (resultCode == RESULT_OK) {
						if (data != null) {
							boolean error = data.getBooleanExtra(
									"PROCESS_ERROR", false);
							if (error) {
								setResult(RESULT_OK, data);
							} else
								setResult(RESULT_OK);
						} else
							setResult(RESULT_OK);
						finish();
					} else {
						finish();
					}
					break;
				// Saves mAccount the same way as request 1, with setResult and finish called both
				// before and after the save.
				case 122:
					if (resultCode == RESULT_OK) {
						setResult(RESULT_OK);
						finish();
		
						String email = mAccount.getEmailAddress();
						mAccount.setDisplayName(email);
						mAccount.setDefaultAccount(false);
						mAccount.save(getApplicationContext());
						AccountBackupRestore.backupAccounts(this);
						Email.setServicesEnabled(this);
	
						AccountSetupNames.actionSetNames(this, mAccount.mId, false);
						setResult(RESULT_OK);
						finish();
					}
					break;
				}
			}
		}catch(Exception ex)
		{
			
		}
	}

	/**
	 * Decides whether returning from a pause needs PausePinEntry. It reads the PIN and inactivity
	 * settings from the selected account's row, converts them to milliseconds and compares that
	 * limit with the time since pauseTimeout. Any failure, such as an empty cursor or a missing
	 * column, is printed and ignored, so no PIN prompt appears.
	 */
	void pause() {
		AccountDAO acd = new AccountDAO(mContext);
		Cursor mAccountCursor;
		try {
			mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT"
					+ AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();

			String sLastLogin = mAccountCursor
					.getString(mAccountCursor
							.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor
					.getInt(mAccountCursor
							.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_TYPE"));
			long timeout = 0;
			// An inactivity value greater than 0 is taken as minutes for server type "2.5" and as
			// seconds otherwise: 5 gives 300000 ms or 5000 ms. Otherwise a REMEMBER_PIN of 1, 3 or
			// 5 gives that many minutes, so 3 gives 180000 ms. Any other combination leaves the
			// timeout at 0.
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5"))
					timeout = 1 * iInactivity_timeout * 60 * 1000;
				else
					timeout = 1 * iInactivity_timeout * 1 * 1000;
			} else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
				timeout = 1 * iPromptPin * 60 * 1000;
			}
			mAccountCursor.close();
			Calendar cal = Calendar.getInstance();

			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
			
			// The screen-off path resets the flag first, so one screen-off event triggers this
			// check only once.
			if(flgScreen){//reset at screen off
				flgScreen = false;
				// A prompt is needed when a positive inactivity limit has elapsed, or when the
				// inactivity value is -1 and a 1/3/5-minute PIN limit has elapsed. With -1 the
				// timeout comes from the REMEMBER_PIN branch above.
				if ((iInactivity_timeout > 0 && timeVariant >= timeout)
						|| (iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin == 1
								|| iPromptPin == 3 || iPromptPin == 5))) {
					EASSync.bPinEntry = true;
					// The wipe counter is seeded with 3 only when it is -1, so a count already in
					// progress is kept.
					if (EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
	
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			}
			
			else if (iPromptPin == 0
					|| (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal
							.get(Calendar.DAY_OF_MONTH))))
							||(timeVariant >= timeout && (iPromptPin == 1
									|| iPromptPin == 3 || iPromptPin == 5))) {
				EASSync.bPinEntry = true;
				if (EASSync.iDeviceWipe == -1)
					EASSync.iDeviceWipe = 3;
				EASSync.iPass_Exp = 1;

				Intent iAccount = new Intent(this, PausePinEntry.class);
				// Uses PAUSE_PIN_PROMPT (10) as the request code, while the screen-off path above
				// uses 25.
				startActivityForResult(iAccount, PAUSE_PIN_PROMPT);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acd != null)
				acd.close();
		}
	}

	/**
	 * Builds the screen, reads the telephony identifiers and wires the Done button. The MDMPUSH
	 * extra hides the user-type choice and forces the password path.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userselect);
		
		//sms registration timer reset
		if(SMSReceiver.timer!=null)
        {
            SMSReceiver.timer.cancel();
            SMSReceiver.timer = null;
        }
		
		context = this;
		mContext = (Context) getApplicationContext();
		mApplication = this.getApplication();

		TelephonyManager tm = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
		// Falls back to the subscriber id when the line number is unavailable. Both may be null,
		// which the length check below allows.
		sPhoneNo = tm.getLine1Number();
		if (sPhoneNo == null) {
			sPhoneNo = tm.getSubscriberId();
		}
		if(sPhoneNo != null && sPhoneNo.length() > 10)
		{
			sPhoneNo = sPhoneNo.substring(1,sPhoneNo.length());
		}

		Intent caller = getIntent();
		log("sPhoneNo " + sPhoneNo);
		// Declared final so the Done button's anonymous listener can read it after onCreate
		// returns.
		final boolean MDMPUSH = caller.getBooleanExtra("MDMPUSH", false);
		sCarrier = tm.getNetworkOperatorName();
		sDeviceID = tm.getDeviceId();
		RadioGroup userchoice = (RadioGroup) findViewById(R.id.radiouserselect);
		userchoice.setOnCheckedChangeListener(this);
		if (MDMPUSH) {
			selectedUserType = 1;
			userchoice.setVisibility(View.GONE);
		}
		Button btnDone = (Button) findViewById(R.id.btnuserselect);
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With type 1, an empty trimmed password sends message 7 (the "Enter account
				// password!" dialog) under MDMPUSH, or opens the provider list otherwise. A
				// non-empty password is stored in the static field and validateAccount starts.
				switch (selectedUserType) {
				case 1:
					String Password = ((EditText) UserSelection.this
							.findViewById(R.id.password)).getText().toString()
							.trim();
					if (Password.length() == 0) {
						if (MDMPUSH)
							mHandler.sendEmptyMessage(7);
						else
							launchProviders();
					} else if (Password.length() > 0) {
						UserSelection.Password = Password;
						validateAccount();
					} else
						launchProviders();
					break;
				default:
					launchProviders();
					break;
				}
			}
		});

	}

	/**
	 * Writes the sync settings row for the selected account: it inserts when the table has no rows
	 * and updates otherwise, so the table keeps a single row. Errors are printed and the DAO is
	 * closed in every case.
	 */
	private void updateAdvancedInfo() {
		AccountDAO acd = new AccountDAO(mContext);
		try {
			String[] KEY = { "COLLECTION", "DIRECT_PUSH",
					"PERIODIC_SYNC", "EMAIL_FILTERS",
					"SAVE_SENT_MESSAGES", "MAIL_ALERT_VIBRATE",
					"MAIL_ALERT_TONE", "EMAIL_ALERT_FILTERS",
					"REMINDERS", "EMAIL" };
			String[] VALUES = { mSyncCollection, mDirectPush + "",
					mPeriodicSync + "", mMailSettings + "", "1", "0", "", "",
					"1", AccountUtils.selectedAccount };
			// Types 14 and 16 use the shorter collection list and turn off SAVE_SENT_MESSAGES
			// (index 4). Type 15 only uses the shorter list.
			switch (accountType) {
			case 14:
			case 16:
				VALUES[0] = mSyncLotusZimbraCollection;
				VALUES[4] = "0";
				break;
			case 15:
				VALUES[0] = mSyncLotusZimbraCollection;
				break;
			}

			int records = acd.getRows(mContext,
					"DB_EAS_SETTINGS"
							+ AccountUtils.ihashCode());
			if (records == 0) {
				acd.insert(mContext, "DB_EAS_SETTINGS"
						+ AccountUtils.ihashCode(), KEY, VALUES);
			} else {
				acd.update(mContext, "DB_EAS_SETTINGS"
						+ AccountUtils.ihashCode(), KEY, VALUES);
			}
			// Clears the flag so the Advanced screen does not treat these defaults as choices the
			// user made there.
			Advanced.isValuesSelected = false;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acd != null)
				acd.close();
		}
	}

	/**
	 * Opens ProviderList with ACTION 6 under request code 7. onActivityResult passes that screen's
	 * OK or CANCELED result up.
	 */
	private void launchProviders() {
		Intent iAccount = new Intent(context, ProviderList.class);
		Bundle bundle = new Bundle();
		bundle.putInt("ACTION", 6);
		iAccount.putExtras(bundle);
		startActivityForResult(iAccount, 7);
	}

	/**
	 * Managed dialogs, created once per id. DIALOG_NOTE returns null when there is no provider
	 * note, and its OK button runs finishAutoSetup.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == DIALOG_NOTE) {
			if (mProvider != null && mProvider.note != null) {
				dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(android.R.string.dialog_alert_title)
						.setMessage(mProvider.note)
						.setPositiveButton(getString(R.string.okay_action),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finishAutoSetup();
									}
								})
						.setNegativeButton(getString(R.string.cancel_action),
								null).create();
			}

		} else if (id == DIALOG_DUPLICATE_ACCOUNT) {
			// Reports the name found by findDuplicateAccount. OK only dismisses, so the user stays
			// on this screen.
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.account_duplicate_dlg_title)
					.setMessage(
							getString(R.string.account_duplicate_dlg_message_fmt,
									mDuplicateAccountName))
					.setPositiveButton(R.string.okay_action,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dismissDialog(DIALOG_DUPLICATE_ACCOUNT);
								}
							}).create();
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	    
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * radio0 disables and hides the password input and selects type 0. radio1 enables and shows it
	 * and selects type 1.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio0:
			((EditText) findViewById(R.id.grouptext)).setEnabled(false);
			((EditText) findViewById(R.id.password)).setEnabled(false);
			((TextView) findViewById(R.id.passlbl)).setVisibility(View.GONE);
			((EditText) findViewById(R.id.password)).setVisibility(View.GONE);
			selectedUserType = 0;
			break;
		case R.id.radio1:
			((EditText) findViewById(R.id.grouptext)).setEnabled(true);
			((EditText) findViewById(R.id.password)).setEnabled(true);
			((TextView) findViewById(R.id.passlbl)).setVisibility(View.VISIBLE);
			((EditText) findViewById(R.id.password)).setVisibility(View.VISIBLE);
			selectedUserType = 1;
			break;
		}
	}

	/**
	 * Receives the outcome codes of sync commands and of this activity's own threads on the main
	 * thread. Codes 100, 101 and 144 match the cmdType values set in handlePolicy and lead to 1,
	 * which opens the device lock. Code 0 is the error path. A fresh DAO is opened per message and
	 * closed in finally.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msgObj) {
			log("Account Settings Handler: " + msgObj.what);

			AccountDAO acd = new AccountDAO(mContext);

			log("Account Settings Handler: " + msgObj.what);

			// Releasing here means the wake lock lasts only until the first message, including the
			// label update 2 that handlePolicy sends right after acquiring it.
			if (wl != null) {
				wl.release();
				wl = null;
			}

			try {
				switch (msgObj.what) {
				// Reads the password flags from the account's row (logged only). It then closes
				// the progress screen and opens DeviceLock.Controller under request 141, whose
				// result onActivityResult turns into the PIN prompt.
				case 1:
					if (PolicyHandler.flgWipe) {

						showDialog("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
					} else {
						Cursor mCursor = acd.select(mContext,
								"DB_EAS_ACCOUNT"
										+ AccountUtils.ihashCode(account
												.getEmailAddress()));
						mCursor.moveToFirst();
						int iPassEnabled = mCursor
								.getInt(mCursor
										.getColumnIndexOrThrow("DEV_PASS_ENABLED"));
						int iComplexcity = mCursor
								.getInt(mCursor
										.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
						mCursor.close();
						log("iPassEnabled: " + iPassEnabled);
						log("iComplexcity: " + iComplexcity);
						Intent intentlock;
						intentlock = new Intent(UserSelection.mContext,
								DeviceLock.Controller.class);

						Bundle bundle = createBundle();
						bundle.putInt("ACTION", 141);
						intentlock.putExtras(bundle);
						finishActivity(33);
						startActivityForResult(intentlock, 141);
					}
					break;
				// Clears the manual-sync mark and moves to step 1 unless the progress screen was
				// cancelled. If it was cancelled, the progress screen is closed instead.
				case 100:
					log("REQUEST_VERSION");

					if (!EASSync.mIsProgressBarCancelled) {
						AccountUtils.Manualsyncruning.put(
								account.getEmailAddress(), false);
						if (!EASSync.mIsProgressBarCancelled)
							mHandler.sendEmptyMessage(1);
					} else
						finishActivity(33);
					break;
				// Only changes the progress label, but it still releases the wake lock like every
				// other code.
				case 2:
					ProgressView.changeLabel(getString(R.string.fetching_server_policy_info));
					break;
				// Without a wipe, stores account.getPassword() in the PASSWORD column of the
				// selected account's row, shows a toast and finishes.
				case 3:
					if (PolicyHandler.flgWipe) {
						finishActivity(33);
						showDialog("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
					} else {
						String[] KEYS = { "PASSWORD" };
						String[] VALUE = new String[2];
						VALUE[0] = account.getPassword();
						acd.update(mContext, "DB_EAS_ACCOUNT"
								+ AccountUtils.ihashCode(), KEYS, VALUE);

						Toast TxtMsg1 = Toast.makeText(getBaseContext(),
								R.string.pass_updated_msg, Toast.LENGTH_LONG);
						TxtMsg1.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
						TxtMsg1.show();
						finish();
					}
					break;
				case 7:
					showDialog("Enter account password!");
					finishActivity(33);
					break;
				// The reply text comes from the "msg" extra, and null becomes an empty string. For
				// example, a reply "ERR" shows "<phone> getting error response ERR".
				case 6:
					String msg = "";
					if (msgObj.getData() != null)
						msg = msgObj.getData().getString("msg");
					if (msg == null)
						msg = "";
					showDialog(sPhoneNo + " getting error response " + msg);

					finishActivity(33);

					break;
				// Same as 100 but without the cancel check.
				case 101:
					AccountUtils.Manualsyncruning.put(
							account.getEmailAddress(), false);
					mHandler.sendEmptyMessage(1);
					break;
				// Forces a minimum password length of 4 and complexity 1 and re-applies the policy
				// through PolicyHandler before moving to step 1.
				case 144:
					account.setMinPassLength(4);
					account.setPassComplexcity(1);
					PolicyHandler.handleAccount(account, mContext);
					AccountUtils.Manualsyncruning.put(
							account.getEmailAddress(), false);
					if (!EASSync.mIsProgressBarCancelled)
						mHandler.sendEmptyMessage(1);
					break;
				// Error path. With no data bundle, the account's tables are deleted on a new
				// thread, which then closes the progress screen, and the MDMUSER preferences are
				// cleared.
				case 0:
					if (msgObj.getData() == null) {
						Thread t0 = new Thread() {
							@Override
							public void run() {
								try {
									AccountHandler.instance()
											.handleDeleteTables(mContext,
													account.getEmailAddress());

								} catch (Exception ex) {

								}
								finishActivity(33);
							}
						};
						t0.start();

						SharedPreferences app_preferences_regid = mContext
								.getSharedPreferences("MDMUSER",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor_regid = app_preferences_regid
								.edit();
						editor_regid.clear();
						editor_regid.commit();
						break;
					}
					// Certificate errors offer to retry with SSL checks ignored, and an error
					// containing "601" retries through handleFolderPolicy. Any other error, or
					// null shown as "Error, Please Retry.", deletes the tables, clears MDMUSER and
					// clears the manual-sync mark.
					String errmsg = msgObj.getData().getString("errMsg");
					if (errmsg != null
							&& (errmsg.equalsIgnoreCase("Not trusted server certificate")
									|| errmsg.contains("Trust anchor for certification path not found")
									|| errmsg.contains("No peer"))) {

						showDialogYesNo(getString(R.string.unsupported_ssl));
						finishActivity(33);
					} else if (errmsg != null && errmsg.contains("601")) {
						handleFolderPolicy();
					} else {
						if (errmsg == null)
							errmsg = "Error, Please Retry.";
						showDialog(errmsg);

						Thread t = new Thread() {
							@Override
							public void run() {
								try {
									AccountHandler.instance()
											.handleDeleteTables(mContext,
													account.getEmailAddress());

								} catch (Exception ex) {

								}
								finishActivity(33);
							}
						};
						t.start();

						SharedPreferences app_preferences_mdmuser = mContext
								.getSharedPreferences("MDMUSER",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor_mdmuser = app_preferences_mdmuser
								.edit();
						editor_mdmuser.clear();
						editor_mdmuser.commit();

						AccountUtils.Manualsyncruning.put(
								account.getEmailAddress(), false);
					}
					break;
				default:
					super.handleMessage(msgObj);
					break;
				}
			} catch (Exception e) {
				// Any exception while handling a message closes the progress screen.
				finishActivity(33);
				e.printStackTrace();
			} finally {
				if (acd != null)
					acd.close();
			}
		}
	};

	// Forwards label updates to the progress screen unless it was cancelled
	Handler mProgressViewLabelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!EASSync.mIsProgressBarCancelled)
				ProgressView.mHandler.sendEmptyMessage(msg.what);
		}
	};

	/**
	 * Called on handleAccountSetup's worker thread. It clears the policy, picks a command type
	 * from the account and hands the command to the per-email SyncManager, with mHandler as the
	 * callback handler. If this throws, the wake lock is released and code 0 is sent with the
	 * exception message.
	 */
	private void handlePolicy() {
		log("@@@@@@@@@@handlePolicy******************");
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();

		try {
			// Reset so that results from this new command are not dropped by the cancel checks in
			// mHandler and mProgressViewLabelHandler.
			EASSync.mIsProgressBarCancelled = false;
			account.setPolicy("");
			log("handle policy");
			SyncCommand cmd = new SyncCommand();
			cmd.account = account;
			cmd.handler = mHandler;
			cmd.context = mApplication.getApplicationContext();
			cmd.app = mApplication;
			log("account " + account.getPassword());
			log("getAccount_Type " + account.getAccount_Type());

			// When the type is not 13 and the domain is blank, the fixed server host gets type 17,
			// password rules 4/1 and command 144, and other hosts get 101. Type 13, or any
			// non-blank domain, gets 100.
			if (account.getAccount_Type() != 13
					&& account.getDomain().trim().length() == 0) {
				if (account.getServerURL().equals("m.hotmail.com")) {
					account.setAccount_Type((short) 17);
					account.setMinPassLength(4);
					account.setPassComplexcity(1);
					account.setAccount_Type((short) 17);
					mHandler.sendEmptyMessage(2);
					cmd.cmdType = 144;
				} else {
					mHandler.sendEmptyMessage(2);
					cmd.cmdType = 101;
				}
			} else {
				cmd.cmdType = 100;
				mHandler.sendEmptyMessage(2);
			}

			log("@@@@@@@@@@handlePolicycmd.cmdType ******************"
					+ cmd.cmdType);
			SyncManager.getInstance(account.getEmailAddress()).execute(cmd);

		} catch (Exception e) {
			log("Exception in userselct sync");
			e.printStackTrace();
			log(e.toString());
			wl.release();
			Message msg = new Message();
			Bundle bndl = new Bundle();
			bndl.putString("errMsg", e.getMessage());
			msg.setData(bndl);
			msg.what = 0;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Shows a new unmanaged alert on each call; this String overload differs from
	 * Activity.showDialog(int). After a wipe, OK also finishes the activity.
	 */
	private void showDialog(String stmt) {
		log("show dialog statement " + stmt);
		AlertDialog ad = new AlertDialog.Builder(context)
				.setTitle(R.string.title_account_setup)
				.setMessage(stmt)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (PolicyHandler.flgWipe)
									finish();
								dialog.dismiss();
							}
						}).create();
		ad.show();
	}

	/**
	 * Yes sets the account to ignore SSL checks and reruns the whole setup. No deletes the
	 * account's tables.
	 */
	private void showDialogYesNo(String stmt) {
		AlertDialog ad = new AlertDialog.Builder(context)
				.setTitle(getString(R.string.title_account_setup))
				.setMessage(stmt)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								account.setIgnoreSSL(1);
								handleAccountSetup();
								dialog.dismiss();
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AccountHandler.instance().handleDeleteTables(
										mContext, account.getEmailAddress());
								dialog.dismiss();
							}
						}).create();

		ad.show();
	}

	/**
	 * The body is empty, so every log call in this class does nothing.
	 */
	private void log(String msg) {
	}

	/**
	 * Retry path for error "601". It always uses command 144 with minimum password length 4 and
	 * complexity 1, and on failure closes the progress screen before sending code 0.
	 */
	private void handleFolderPolicy() {
		log("@@@@@@@@@@handlePolicy******************");
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();

		try {
			EASSync.mIsProgressBarCancelled = false;
			account.setPolicy("");
			log("handle policy");
			SyncCommand cmd = new SyncCommand();
			cmd.account = account;
			cmd.handler = mHandler;
			cmd.context = mApplication.getApplicationContext();
			cmd.app = mApplication;
			log("account " + account.getPassword());
			log("getAccount_Type " + account.getAccount_Type());

			account.setMinPassLength(4);
			account.setPassComplexcity(1);
			mHandler.sendEmptyMessage(2);
			cmd.cmdType = 144;

			log("@@@@@@@@@@handlePolicycmd.cmdType ******************"
					+ cmd.cmdType);
			SyncManager.getInstance(account.getEmailAddress()).execute(cmd);

		} catch (Exception e) {
			e.printStackTrace();
			log(e.toString());
			wl.release();
			finishActivity(33);
			Message msg = new Message();
			msg.what = 0;
			Bundle bndl = new Bundle();
			bndl.putString("errMsg", e.getMessage());
			log("@@@@@@@@@@handlePolicycmd.cmdType ******************"
					+ e.getMessage());
			msg.setData(bndl);
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Builds the extras for the device-lock and PIN screens. The collection list is chosen from
	 * account's type when an account exists, otherwise from accountType: 14, 15 or 16 gives the
	 * shorter list.
	 */
	private Bundle createBundle() {
		Bundle bundle = new Bundle();

		if (account != null) {
			log("&&&&&&&&&&7 account.getAccount_Type() "
					+ account.getAccount_Type());
			switch (account.getAccount_Type()) {
			case 14:
			case 15:
			case 16:
				bundle.putString(KEY_SYNC_COLLECTION, mSyncLotusZimbraCollection);
				break;
			default:
				bundle.putString(KEY_SYNC_COLLECTION, mSyncCollection);
				break;
			}
		} else {
			switch (accountType) {
			case 14:
			case 15:
			case 16:
				bundle.putString(KEY_SYNC_COLLECTION, mSyncLotusZimbraCollection);
				break;
			default:
				bundle.putString(KEY_SYNC_COLLECTION, mSyncCollection);
				break;
			}
		}

		bundle.putString(KEY_DIRECT_PUSH, mDirectPush);
		bundle.putString(KEY_PERIODIC_SYNC, mPeriodicSync);
		bundle.putString(KEY_MAIL_SETTINGS, mMailSettings);
		bundle.putInt("ACTION", mAction);
		return bundle;
	}

	/**
	 * Inserts two schedule rows: an active DirectPush row for hours 0 to 23, and an inactive
	 * ScheduleSync row for 23 to 0 at frequency 60. The first goes into the table named by
	 * ihashCode() and the second into the one named by ihashCode(email). Callers delete existing
	 * rows first, so each setup writes a fresh pair.
	 */
	public void insertSyncsettingsintoDB(String mDirectPush, String mPeriodicSync) {
		AccountDAO acd = new AccountDAO(mContext);

		try {
			String[] KEY = new String[7];
			KEY[0] = "SYNC_TYPE";
			KEY[1] = "START_TIME";
			KEY[2] = "END_TIME";
			KEY[3] = "SYNC_DAYS";
			KEY[4] = "FREQUENCY";
			KEY[5] = "ISACTIVE";
			KEY[6] = "DAY_SELECTION";

			ScheduleBean sh = new ScheduleBean();
			String[] VALUES = new String[KEY.length];

			// for inserting direct push settings.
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
			// DAY_SELECTION is stored as the literal "Every" for both rows.
			VALUES[6] = "Every";

			acd.insert(mContext, "DB_EAS_PERIODIC_SYNC"
					+ AccountUtils.ihashCode(), KEY, VALUES);
			ScheduleBean sh1 = null;
			sh1 = new ScheduleBean();
			VALUES = null;

			// for inserting custom schedule sync settings.
			sh1.SetSyncType("ScheduleSync");
			sh1.setiSyncStartTime(23);
			sh1.setiSyncEndTime(0);
			sh1.setiSyncdays(127);
			sh1.setiSyncFrequency(60);
			sh1.setiSyncActive(0);
			VALUES = new String[KEY.length + 1];
			VALUES[0] = sh1.getSyncType();
			VALUES[1] = String.valueOf(sh1.getiSyncStartTime());
			VALUES[2] = String.valueOf(sh1.getiSyncEndTime());
			VALUES[3] = String.valueOf(sh1.getiSyncdays());
			VALUES[4] = String.valueOf(sh1.getiSyncFrequency());
			VALUES[5] = String.valueOf(sh1.getiSyncActive());
			VALUES[6] = "Every";

			acd.insert(mContext, "DB_EAS_PERIODIC_SYNC"
					+ AccountUtils.ihashCode(account.getEmailAddress()), KEY,
					VALUES);

			sh1 = null;
			VALUES = null;

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (acd != null)
				acd.close();
		}

	}

	/**
	 * Starts the progress screen (request 33) and then, on a worker thread, resets the sync maps,
	 * rewrites the schedule rows, applies policy and encrypts the password before calling
	 * handlePolicy. StringUtil.init and kill bracket the thread's work.
	 */
	private void handleAccountSetup() 
	{
		log("handleAccountSetup******************");
		
		// The static maps are created lazily so that the worker thread below can put entries into
		// them.
		if (PingHandler.DIRECT_PUSH == null)
			PingHandler.DIRECT_PUSH = new ConcurrentHashMap<String, Boolean>();
		
		if (Schedulealarm.SCHEDULE_SYNC == null)
			Schedulealarm.SCHEDULE_SYNC = new ConcurrentHashMap<String, Boolean>();

		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.fetching_version_info));
		startActivityForResult(i, 33);
		Thread t = new Thread() {
			@Override
			public void run() {
				AccountDAO acd = new AccountDAO(mContext);
				try 
				{
					try {
						StringUtil.init();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// Direct push and scheduled sync are turned off for this email, and a manual
					// sync is marked as running, while setup is in progress.
					if (PingHandler.DIRECT_PUSH != null)
						PingHandler.DIRECT_PUSH.put(account.getEmailAddress(),
								false);
					if (Schedulealarm.SCHEDULE_SYNC != null)
						Schedulealarm.SCHEDULE_SYNC.put(
								account.getEmailAddress(), false);
					AccountUtils.Manualsyncruning.put(
							account.getEmailAddress(), true);
					if (EASSync.poling) {
					}
					// Sets REMEMBER_PIN to 24, which pause() treats as prompting once per day of
					// month.
					account.setRememberPin(24);
				
					// A missing table throws SQLiteException, which leaves records at 0, so the
					// schedule rows are still inserted.
					int records = 0;
					try {
						records = acd.getRows(mContext,
								"DB_EAS_PERIODIC_SYNC"
										+ AccountUtils.ihashCode(account
												.getEmailAddress()));
					} catch (SQLiteException se) {

					}
					if (records > 0) {
						acd.delete("DB_EAS_PERIODIC_SYNC"
								+ AccountUtils.ihashCode(account
										.getEmailAddress()));
						records = 0;
					}
					if (records == 0) {
						insertSyncsettingsintoDB(mDirectPush, mPeriodicSync);
					}
					PolicyHandler.handleAccount(account, mContext);
					
					// Decryptp returning null is used as the sign that the password is still plain
					// text, so only then is it encrypted. This keeps a second run from encrypting
					// twice.
					AESEncryption AES = new AESEncryption();
					try {
						AES.initp();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (account.getPassword() != null)
						if (AES.Decryptp(account.getPassword()) == null)
							account.setPassword(AES.Encryptp(account
									.getPassword()));
					if (AES != null)
						AES.kill();
					handlePolicy();
				} finally {
					if (acd != null)
						acd.close();
					StringUtil.kill();
				}
			}
		};

		t.start();

	}

	/**
	 * Group lookup without a password: it builds a type 13 Account only when none exists yet,
	 * stores the reply fields in the MDMUSER preferences and continues with handleAccountSetup. A
	 * non-OK reply sends code 6 with the reply text. Exceptions close the progress screen and open
	 * the provider list.
	 */
	private void fetchAndSyncGroupAccount() {

		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_user_info));
		startActivityForResult(i, 33);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringUtil.init();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				AccountDAO acd = new AccountDAO(mContext);
				try {
					String RESULT = EASController.getInstance(
							UserSelection.this.getApplication())
							.groupmemberCheck(sPhoneNo, sDeviceID, sCarrier)
							.trim();
					log("RESULT===> " + RESULT);
				
					if (RESULT.startsWith("OK|")) {
						if (account == null) {
							RESULT.split("|");
							TextUtils.StringSplitter sss = new TextUtils.SimpleStringSplitter(
									'|');
							// The splitter yields every '|' segment in order. The first is "OK",
							// which matches no prefix below and is skipped.
							sss.setString(RESULT);
							SharedPreferences app_preferences = mContext
									.getSharedPreferences("MDMUSER",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = app_preferences
									.edit();
							account = new Account();
							account.setAccount_Type((short) 13);
							accountType = 13;
							String stemp;
							// Each segment is "Key:value", and the value is the text after the
							// first ':' trimmed. For example, "SSL: 1" stores 1.
							for (String s : sss) {
								s = s.trim();
								log("sss result = " + s);
								if (s.startsWith("ServerID:")) {
									stemp = s.substring(s.indexOf(':') + 1)
											.trim();
									account.setServerURL(stemp);
									editor.putString("SERVER_NAME", stemp);
								} else if (s.startsWith("Domain:")) {
									stemp = s.substring(s.indexOf(':') + 1)
											.trim();
									account.setDomain(stemp);
									editor.putString("DOMAIN", stemp);
								} else if (s.startsWith("SSL:")) {
									stemp = s.substring(s.indexOf(':') + 1)
											.trim();
									// A non-numeric SSL value throws here, so the whole lookup
									// falls to the catch and the provider list opens.
									account.setSSL(Integer.parseInt(stemp));
									editor.putString("SSL", stemp);
								} else if (s.startsWith("UserID:")) {
									stemp = s.substring(s.indexOf(':') + 1)
											.trim();
									account.setUserName(stemp);
									editor.putString("USERNAME", stemp);
								} else if (s.startsWith("Email:")) {
									stemp = s.substring(s.indexOf(':') + 1)
											.trim();
									account.setEmailAddress(stemp);
									editor.putString("EMAIL", stemp);
								}

								else if (s.startsWith("AttachementEnabled:"))
								{
									stemp = s.substring(s.indexOf(':') + 1).trim();									
									// Attachments and multiple accounts default to enabled unless
									// the value is "0". The device lock defaults to disabled
									// unless it is "1".
									boolean value = true;
									if (stemp.equals("0")) //if we get "0"(AttchementEnabled =false) sets value to false
										value = false;
									editor.putBoolean("ATT_ENABLED", value);
								} 
								else if (s.startsWith("DevicelockEnabled:")) 
								{
									stemp = s.substring(s.indexOf(':') + 1).trim();								
									boolean value = false;

									if (stemp.equals("1"))
										value = true;

									editor.putBoolean("ALLOW_DEVICELOCK", value);
								}
								else if (s.startsWith("MultiaccountsEnabled:")) 
								{
									stemp = s.substring(s.indexOf(':') + 1).trim();									
									boolean value = true;
									if (stemp.equals("0")) //if we get "0" then sets value to false
										value = false;
									editor.putBoolean("ALLOW_MULTIPLEACC", value);									
								} 
							}
							// The preferences are committed before the data tables are created, so
							// the stored values are in place for the rest of setup.
							editor.commit();
							// Throws if the reply had no Email segment, which the outer catch
							// turns into the provider list.
							AccountUtils.selectedAccount = account
									.getEmailAddress().trim();
							AccountHandler.instance().handleDataTables(mContext,
									AccountUtils.selectedAccount);
							updateAdvancedInfo();
							int records = 0;
							try {
								records = acd.getRows(mContext,
										"DB_EAS_PERIODIC_SYNC"
												+ AccountUtils.ihashCode());
							} catch (Exception ex) {

							}
							if (records > 0) {
								acd.delete("DB_EAS_PERIODIC_SYNC"
										+ AccountUtils.ihashCode());
								records = 0;
							}
							if (records == 0) {
								insertSyncsettingsintoDB(mDirectPush,
										mPeriodicSync);
							}
							handleAccountSetup();
							return;
						}
					} else {
						Message msg = new Message();
						msg.what = 6;
						Bundle bndl = new Bundle();
						if(RESULT == null)
							RESULT="";
						bndl.putString("msg", RESULT);
						msg.setData(bndl);
						mHandler.sendMessage(msg);
					}
				} catch (EASException ex) {
					finishActivity(33);
					ex.printStackTrace();
					launchProviders();
				} catch (Exception e) {
					finishActivity(33);
					e.printStackTrace();
					launchProviders();
				} finally {
					if (acd != null)
						acd.close();
					StringUtil.kill();
				}
			}
		});
		t.start();

	}

	/**
	 * Builds incoming and outgoing URIs from mProvider's templates. Each username template has
	 * $email, $user and $domain replaced by the address, its part before '@' and its part after.
	 * If another account already uses the same host and username, the duplicate dialog is shown
	 * and nothing is created.
	 */
	private void finishAutoSetup() {
		String email = "";
		String password = "";
		String[] emailParts = email.split("@");
		String user = emailParts[0];
		String domain = emailParts[1];
		String incomingUsername;
		String outgoingUsername;
		URI incomingUri;
		URI outgoingUri;
		try {
			incomingUsername = mProvider.incomingUsernameTemplate;
			incomingUsername = incomingUsername.replaceAll("\\$email", email);
			incomingUsername = incomingUsername.replaceAll("\\$user", user);
			incomingUsername = incomingUsername.replaceAll("\\$domain", domain);
			URI incomingUriTemplate = mProvider.incomingUriTemplate;
			incomingUri = new URI(incomingUriTemplate.getScheme(),
					incomingUsername + ":" + password, incomingUriTemplate
							.getHost(), incomingUriTemplate.getPort(),
					incomingUriTemplate.getPath(), null, null);

			outgoingUsername = mProvider.outgoingUsernameTemplate;
			outgoingUsername = outgoingUsername.replaceAll("\\$email", email);
			outgoingUsername = outgoingUsername.replaceAll("\\$user", user);
			outgoingUsername = outgoingUsername.replaceAll("\\$domain", domain);
			URI outgoingUriTemplate = mProvider.outgoingUriTemplate;
			outgoingUri = new URI(outgoingUriTemplate.getScheme(),
					outgoingUsername + ":" + password, outgoingUriTemplate
							.getHost(), outgoingUriTemplate.getPort(),
					outgoingUriTemplate.getPath(), null, null);

			mDuplicateAccountName = Utility.findDuplicateAccount(this, -1L,
					incomingUri.getHost(), incomingUsername);
			if (mDuplicateAccountName != null) {
				showDialog(DIALOG_DUPLICATE_ACCOUNT);
				return;
			}
		} catch (URISyntaxException use) {
			// A malformed template URI ends the setup silently.
			return;
		}

		mAccount = new EmailContent.Account();
		mAccount.setEmailAddress(email);
		mAccount.setStoreUri(this, incomingUri.toString());
		mAccount.setSenderUri(this, outgoingUri.toString());

		// An imap store URI gets delete policy 2, and every account gets a 15-minute sync
		// interval.
		if (incomingUri.toString().startsWith("imap")) {
			mAccount.setDeletePolicy(2);
		}

		mAccount.setSyncInterval(15);

		// The result of this validation returns to onActivityResult.
		AccountSetupCheckSettings.actionValidateSettings(this, mAccount, true,
				true);
	}

	/**
	 * Password lookup. It starts the progress screen, queries the server on a worker thread and
	 * branches on the reply. A reply containing Incoming_Address builds a type 18
	 * EmailContent.Account and sends it to MDM settings validation; any other OK reply configures
	 * account like the group lookup. A non-OK reply sends code 6, and exceptions close the
	 * progress screen and open the provider list.
	 */
	private final void validateAccount() 
	{
		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_user_info));
		startActivityForResult(i, 33);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try 
				{
					StringUtil.init();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				AccountDAO acd = new AccountDAO(mContext);
				try 
				{
					String RESULT = EASController.getInstance(
							UserSelection.this.getApplication())
							.groupmemberCheck(sPhoneNo, sDeviceID, sCarrier)
							.trim();
					log("RESULT===> " + RESULT);
					
					if (RESULT.startsWith("OK|")) {
						log("insde ok");
						RESULT.split("|");
						TextUtils.StringSplitter sss = new TextUtils.SimpleStringSplitter(
								'|');
						sss.setString(RESULT);
						String stemp;
						SharedPreferences app_preferences = mContext
								.getSharedPreferences("MDMUSER",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = app_preferences
								.edit();
						// The reply starts with "OK|", so a match can never be at index 0, and a
						// check for > 0 is enough.
						if (RESULT.indexOf("Incoming_Address") > 0)
							accountType = 18;
						else
							accountType = 13;

						if (accountType == 18) 
						{
							String ver = null;
							String userid = null;
							String emailID = null;
							String inserver = null;
							String outserver = null;
							String inport = null;
							String outport = null;
							String inssl = null;
							String outssl = null;
							String smtpuser = null;
							String smtppass = null;
							String inserverauth = null;

							for (String s : sss) {
								s = s.trim();
								log("sss result = " + s);
								if (s.startsWith("Ver:")) 
								{
									stemp = s.substring(s.indexOf(':') + 1)
											.trim();
									// Ver 8 maps to "pop3" and 9 to "imap". Any other value leaves
									// ver null while still storing SERVER_TYPE.
									switch (Integer.parseInt(stemp)) {
									case 8:
										ver = "pop3";
										break;
									case 9:
										ver = "imap";
										break;
									}
									editor.putString("SERVER_TYPE", stemp);
								} 
								else if (s.startsWith("UserID:")) 
								{
									stemp = s.substring(s.indexOf(':') + 1)
											.trim();
									userid = stemp;
									editor.putString("USERNAME", stemp);
								} 
								else if (s.startsWith("Email:")) 
								{
									stemp = s.substring(s.indexOf(':') + 1)
											.trim();
									emailID = stemp;
									editor.putString("EMAIL", stemp);
								} 
								else if (s.startsWith("Incoming_Address:")) 
								{
									stemp = s.substring(s.indexOf(':') + 1).trim();
									inserver = stemp;
									editor.putString("SERVER_NAME", stemp);

								} 
								else if (s.startsWith("Incoming_SSL:")) 
								{
									stemp = s.substring(s.indexOf(':') + 1).trim();
									inssl = stemp;
								} 
								else if (s.startsWith("Incoming_Port:")) 
								{
									stemp = s.substring(s.indexOf(':') + 1).trim();
									inport = stemp;
								}
								else if (s.startsWith("AttachementEnabled:"))
								{
									stemp = s.substring(s.indexOf(':') + 1).trim();									
									boolean value = true;
									if (stemp.equals("0")) 
										value = false;
									editor.putBoolean("ATT_ENABLED", value);
								} 
								else if (s.startsWith("DevicelockEnabled:")) 
								{
									stemp = s.substring(s.indexOf(':') + 1).trim();								
									boolean value = false;

									if (stemp.equals("1"))
										value = true;

									editor.putBoolean("ALLOW_DEVICELOCK", value);
								}
								else if (s.startsWith("MultiaccountsEnabled:")) 
								{
									stemp = s.substring(s.indexOf(':') + 1).trim();									
									boolean value = true;
									if (stemp.equals("0")) //if we get "0" then sets value to false
										value = false;
									editor.putBoolean("ALLOW_MULTIPLEACC", value);									
								} 
								else if (s.startsWith("SMTP_Address:")) 
								{
									stemp = s.substring(s.indexOf(':') + 1).trim();
									outserver = stemp;
								} 
								else if (s.startsWith("SMTP_SSL:")) 
								{
									stemp = s.substring(s.indexOf(':') + 1).trim();
									outssl = stemp;
								} 
								else if (s.startsWith("SMTP_Port:")) 
								{
									stemp = s.substring(s.indexOf(':') + 1).trim();
									outport = stemp;
								} 
								else if (s.startsWith("SMTP_Auth:")) 
								{
									stemp = s.substring(s.indexOf(':') + 1).trim();
								} 
								else if (s.startsWith("SMTP_AuthID:")) 
								{
									stemp = s.substring(s.indexOf(':') + 1).trim();
									smtpuser = stemp;
								} 
								else if (s.startsWith("SMTP_Password:")) 
								{
									stemp = s.substring(s.indexOf(':') + 1).trim();
									smtppass = stemp;
								} 
								else if (s.startsWith("Incoming_Server_Info:")) 
								{
									stemp = s.substring(s.indexOf(':') + 1).trim();
									inserverauth = stemp;
								}
							}
							// With Ver 9 and Incoming_SSL "1" the scheme is "imap+ssl+". A reply
							// without Incoming_SSL or Incoming_Port throws here, which the outer
							// catch handles by opening the provider list.
							String inscheme = ver;
							if (inssl.equals("1"))
								inscheme += "+ssl+";
							if (editor != null)
								editor.commit();

							// The user id and the entered password form the incoming credentials.
							// The URI carries no path, query or fragment.
							URI incomingUri = new URI(inscheme, userid + ":"
									+ Password, inserver,
									Integer.parseInt(inport), null, null, null);
							String outscheme = "smtp";
							if (outssl != null && outssl.equals("1")) {
								outscheme += "+ssl+";
							}

							URI outgoingUri;
							// Outgoing mail reuses the incoming credentials when
							// Incoming_Server_Info is "1" or when both SMTP credentials are
							// absent. Otherwise it uses SMTP_AuthID and SMTP_Password, either of
							// which may still be null.
							if ((inserverauth != null && inserverauth
									.equals("1"))
									|| (smtpuser == null && smtppass == null)) {
								outgoingUri = new URI(outscheme, userid + ":"
										+ Password, outserver,
										Integer.parseInt(outport), null, null,
										null);
							} else {
								outgoingUri = new URI(outscheme, smtpuser + ":"
										+ smtppass, outserver,
										Integer.parseInt(outport), null, null,
										null);
							}

							// The duplicate check compares the incoming host and user id with
							// existing accounts. The dialog must be shown on the UI thread, so it
							// is posted with runOnUiThread.
							mDuplicateAccountName = Utility
									.findDuplicateAccount(UserSelection.this,
											-1L, incomingUri.getHost(), userid);
							if (mDuplicateAccountName != null) {
								finishActivity(33);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showDialog(DIALOG_DUPLICATE_ACCOUNT);
									}
								});
								return;
							}
							mAccount = new EmailContent.Account();
							mAccount.setEmailAddress(emailID);
							mAccount.setStoreUri(mContext, incomingUri.toString());
							mAccount.setSenderUri(mContext, outgoingUri
									.toString());
							if (ver.toString().startsWith("imap"))
								mAccount.setDeletePolicy(2);

							mAccount.setSyncInterval(15);

							// The progress screen is closed before validation starts, because the
							// validation screen runs as a separate activity.
							finishActivity(33);
							AccountSetupCheckSettings.actionValidateMDMSettings(
									UserSelection.this, mAccount, true, true);
							return;
						}

						// Every non-18 reply is forced to type 13 first. A later Ver segment can
						// change that type.
						if (account == null) {
							account = new Account();
						}
						account.setAccount_Type((short) 13);
						account.setPassword(Password);

						// Segments are handled in reply order. Type-dependent keys (ServerID,
						// Domain, SSL, Email) see the type set by Ver only if Ver comes earlier;
						// any earlier ones are handled as type 13.
						for (String s : sss) {
							s = s.trim();
							log("sss result = " + s);
							if (s.startsWith("OK")) 
							{
								
							} 
							else if (s.startsWith("Ver:")) 
							{
								stemp = s.substring(s.indexOf(':') + 1).trim();
								// Ver 1 to 3 give type 13, 4 gives 14, 5 gives 16, 6 gives 15 and
								// 7 gives 17. Types 15 and 17 also get a fixed host and server
								// type "2.5". Any other Ver keeps the current type.
								switch (Integer.parseInt(stemp)) {
								case 1:
								case 2:
								case 3:
									account.setAccount_Type((short) 13);
									break;
								case 4:
									account.setAccount_Type((short) 14);
									break;
								case 5:
									account.setAccount_Type((short) 16);
									break;
								case 6:
									account.setAccount_Type((short) 15);
									stemp = "m.google.com";
									account.setServerURL(stemp);
									account.setServerType("2.5");
									editor.putString("SERVER_NAME", stemp);
									break;
								case 7:
									account.setAccount_Type((short) 17);
									stemp = "m.hotmail.com";
									account.setServerURL(stemp);
									account.setServerType("2.5");
									editor.putString("SERVER_NAME", stemp);
									break;
								}
								editor.putInt("ACCOUNT_TYPE",	(int) account.getAccount_Type());
								
							} 
							else if (s.startsWith("ServerID:")) 
							{
								stemp = s.substring(s.indexOf(':') + 1).trim();
								log("sstemp = " + stemp);
								// For types 15 and 17 the host sent in the reply is replaced by
								// the fixed host, and that fixed host is what gets stored in
								// SERVER_NAME.
								switch (account.getAccount_Type()) {
								case 13:
									account.setServerURL(stemp);
									break;
								case 14:
									account.setServerURL(stemp);
									break;
								case 16:
									account.setServerURL(stemp);
									break;
								case 15:
									stemp = "m.google.com";
									account.setServerURL(stemp);
									account.setServerType("2.5");
									break;
								case 17:
									stemp = "m.hotmail.com";
									account.setServerURL(stemp);
									account.setServerType("2.5");
									break;
								}
								editor.putString("SERVER_NAME", stemp);
							} 
							else if (s.startsWith("Domain:")) 
							{
								
								stemp = s.substring(s.indexOf(':') + 1).trim();
								// Types 15 and 17 always get a blank domain, whatever the reply
								// says, and the blank value is stored.
								switch (account.getAccount_Type()) {
								case 13:
									account.setDomain(stemp);
									break;
								case 14:
									account.setDomain(stemp);
									break;
								case 16:
									account.setDomain(stemp);
									break;
								case 15:
									stemp = "";
									account.setDomain(stemp);
									break;
								case 17:
									stemp = "";
									account.setDomain(stemp);
									break;
								}
								editor.putString("DOMAIN", stemp);
							} 
							else if (s.startsWith("SSL:")) 
							{
								stemp = s.substring(s.indexOf(':') + 1).trim();
								// Types 15 and 17 always use SSL 1. For the other types the reply
								// value must be an integer or the lookup fails.
								switch (account.getAccount_Type()) {
								case 13:
									account.setSSL(Integer.parseInt(stemp));
									break;
								case 14:
									account.setSSL(Integer.parseInt(stemp));
									break;
								case 16:
									account.setSSL(Integer.parseInt(stemp));
									break;
								case 15:
									stemp = "1";
									account.setSSL(1);
									break;
								case 17:
									stemp = "1";
									account.setSSL(1);
									break;
								}
								editor.putString("SSL", stemp);
							} 
							else if (s.startsWith("UserID:")) 
							{
								
								stemp = s.substring(s.indexOf(':') + 1).trim();
								account.setUserName(stemp);
								editor.putString("USERNAME", stemp);
							} 
							else if (s.startsWith("Email:")) 
							{
								stemp = s.substring(s.indexOf(':') + 1).trim();
								// Types 15, 17 and 18 also use the email address as the user name,
								// overriding any UserID seen earlier.
								switch (account.getAccount_Type()) {
								case 13:
									account.setEmailAddress(stemp);
									break;
								case 14:
									account.setEmailAddress(stemp);
									break;
								case 16:
									account.setEmailAddress(stemp);
									break;
								case 15:
									account.setEmailAddress(stemp);
									account.setUserName(stemp);
									editor.putString("USERNAME", stemp);
									break;
								case 17:
									account.setEmailAddress(stemp);
									account.setUserName(stemp);
									editor.putString("USERNAME", stemp);
									break;
								case 18:
									account.setEmailAddress(stemp);
									account.setUserName(stemp);
									editor.putString("USERNAME", stemp);
									break;
								}
								editor.putString("EMAIL", stemp);
							} 
							else if (s.startsWith("AttachementEnabled:"))
							{
								stemp = s.substring(s.indexOf(':') + 1).trim();									
								boolean value = true;
								if (stemp.equals("0")) 
									value = false;
								editor.putBoolean("ATT_ENABLED", value);
							} 
							else if (s.startsWith("DevicelockEnabled:")) 
							{
								stemp = s.substring(s.indexOf(':') + 1).trim();								
								boolean value = false;

								if (stemp.equals("1"))
									value = true;

								editor.putBoolean("ALLOW_DEVICELOCK", value);
							}
							else if (s.startsWith("MultiaccountsEnabled:")) 
							{
								stemp = s.substring(s.indexOf(':') + 1).trim();									
								boolean value = true;
								if (stemp.equals("0")) //if we get "0" then sets value to false
									value = false;
								editor.putBoolean("ALLOW_MULTIPLEACC", value);									
							} 

						}
						editor.commit();
						// Throws when no Email segment was present, which the outer catch turns
						// into the provider list.
						AccountUtils.selectedAccount = account
								.getEmailAddress().trim();
						AccountHandler.instance().handleDataTables(mContext,
								AccountUtils.selectedAccount);
						updateAdvancedInfo();
						int records = 0;
						try {
							records = acd.getRows(mContext,
									"DB_EAS_PERIODIC_SYNC"
											+ AccountUtils.ihashCode());
						} catch (Exception ex) {

						}
						if (records > 0) {
							acd.delete("DB_EAS_PERIODIC_SYNC"
									+ AccountUtils.ihashCode());
							records = 0;
						}
						if (records == 0) {
							insertSyncsettingsintoDB(mDirectPush, mPeriodicSync);
						}
						// Continues on this worker thread. handleAccountSetup opens a second
						// progress screen under the same request code 33.
						handleAccountSetup();
						return;
					}
					else
					{
						// No reply text is attached, so code 6 shows the phone number with an
						// empty message.
						mHandler.sendEmptyMessage(6);
					}
				} catch (EASException ex) {
					finishActivity(33);
					ex.printStackTrace();
					launchProviders();
				} catch (Exception e) {
					finishActivity(33);
					e.printStackTrace();
					launchProviders();
				} finally {
					if (acd != null)
						acd.close();
					StringUtil.kill();
				}
			}
		});
		t.start();

	}

	/**
	 * Managed dialogs are created once per id, so their messages are refreshed here before every
	 * showing, in case the provider or duplicate name has changed since.
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_NOTE:
			if (mProvider != null && mProvider.note != null) {
				AlertDialog alert = (AlertDialog) dialog;
				alert.setMessage(mProvider.note);
			}
			break;
		case DIALOG_DUPLICATE_ACCOUNT:
			if (mDuplicateAccountName != null) {
				AlertDialog alert = (AlertDialog) dialog;
				alert.setMessage(getString(R.string.account_duplicate_dlg_message_fmt,
								mDuplicateAccountName));
			}
			break;
		}
	}
	
	/**
	 * Tracks screen off and on so that pause() can apply the inactivity rule after the screen has
	 * been off.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() 
	{
		 @Override
		 public void onReceive(Context context, Intent intent) 
		 {
			 if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
			 {
				 flgScreen = true;
			 } 
			 else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				 flgScreen = false;
			 }
		 }
	};
}
