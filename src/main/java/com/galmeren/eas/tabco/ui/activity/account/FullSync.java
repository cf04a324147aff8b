/*
 * Lets the user choose which collections of the selected account (email, contacts, calendar,
 * tasks) to fully resynchronize, then clears their local data and runs a new sync. onCreate loads
 * the account row and the saved COLLECTION string and pre-checks the matching list rows; the list
 * listener keeps the per-collection flags and the "all" row in step. Confirming runs
 * performFullSync, which clears tables and resets sync keys while building sCollection; callSync
 * then opens ProgressView under request code 9 and runs handleSync on a worker thread, which hands
 * a type-145 SyncCommand to SyncManager. mFullSyncHandler gets progress, errors (what 0) and
 * completion (what 145), and both ends close ProgressView, so onActivityResult decides whether to
 * retry once, record the error, or save and finish. Screen and remote-wipe broadcasts, plus the
 * pause time, feed the PIN check in pause().
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.AccountHandler;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.contact.ContactUtils;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.database.ContactDAO;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.database.TaskDAO;
import com.galmeren.eas.email.EmailParser;
import com.galmeren.eas.email.FolderBean;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.FolderSync;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.provider.AttachmentProvider;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class FullSync extends Activity implements SyncConstants {
	Application mApplication;
	ListView lv;
	String[] options;
	Button btnSync;
	/**
	 * Partial wake lock taken by handleSync and released only through releaseWakeLock when a sync
	 * ends, fails or meets a wipe; null until the first sync.
	 */
	PowerManager.WakeLock wl;

	private CheckBox cbAll, cbContacts, cbCalendar, cbEmail, cbTasks;

	/**
	 * Selection state read by the Sync button and performFullSync, set from the saved COLLECTION
	 * in onCreate and by the list click listener; the Sync button and performFullSync ignore
	 * isTasks when zl_account is true.
	 */
	private boolean isAllSelected = false, isContacts = false, isCalendar = false, isEmail = false, isTasks = false;
	/**
	 * Sampled in onPause so onDestroy can tell whether the activity was finishing when it was
	 * destroyed.
	 */
	private boolean isFinish;
	/**
	 * Static, so every instance shares it; showDialogOK sets it, and its OK button and callSync
	 * clear it.
	 */
	static boolean syncCompleted = false;
	/**
	 * Error text of the failed sync, set before ProgressView is closed so onActivityResult can
	 * match it against the retryable errors or show it.
	 */
	String sError = "";
	/**
	 * Offset added to a row index to form its check box id, so index 2 gives id 1002 and
	 * handleSelections subtracts 1000 to get 2 back.
	 */
	private final int CHECK_BOX_BASE = 1000;
	/**
	 * Set by either error path and tested, then cleared, by onActivityResult for request 9 to pick
	 * the error branch over the success branch.
	 */
	boolean flgCancel = false;
	private final Context currentContext = this;
	/**
	 * When true, the next handleSync runs the policy handling before syncing; it is cleared as
	 * soon as it is consumed.
	 */
	boolean flg449 = false;
	/**
	 * Limits the retry after a provisioning or sync-disabled error to one per user-started sync;
	 * showDialogYesNo resets it.
	 */
	boolean policyRetried = false;
	private Account account = null;
	/**
	 * tempCollection holds the COLLECTION string stored before this sync, or the one carried in
	 * the intent, and onActivityResult writes it back; sCollection is the comma-separated list
	 * this run syncs, built by performFullSync and saved by handleSync.
	 */
	private String tempCollection = "", sCollection = "";
	/**
	 * Wall-clock millis of the last onPause, the start of the interval that pause() compares
	 * against the timeout.
	 */
	long pauseTimeout = 0;
	/**
	 * flgScreen is true while mReceiver last saw the screen turn off; zl_account is true for
	 * account types 14, 15 and 16 and removes the Tasks row from every check.
	 */
	boolean flgScreen = false, zl_account = false;
	/**
	 * Comma-separated collections saved in the settings table, read once in onCreate to pre-check
	 * rows.
	 */
	String collection_enabled = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing the shared pause flag keeps the first onResume after creation from running the
		// PIN check.
		EASSync.flgOnPause = false;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); // must be called
																// before
																// setContentView

		AccountDAO acd = new AccountDAO(getApplicationContext());
		try {
			// When started with ACTION_SLIDE, the string carried in SYNC_COLLECTION seeds
			// tempCollection; onDestroy puts both extras back into this intent.
			if (getIntent() != null && getIntent().getBooleanExtra("ACTION_SLIDE", false)) {
				tempCollection = getIntent().getStringExtra("SYNC_COLLECTION");
			}
			setContentView(R.layout.fullsync);

			mApplication = getApplication();

			// Populate the account
			account = new Account();

			// Reads the first row of the account table, whose name ends in the suffix from
			// AccountUtils.ihashCode(), into a new Account that every later sync and policy call
			// uses.
			Cursor mAccountCursor = acd.select(currentContext, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			try {
			mAccountCursor.moveToFirst();
			account.setServerURL(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSSL(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("SSL")));
			account.setUserName(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setIgnoreSSL(mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setPolicy(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("POLICY")));
			account.setEmailAddress(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("EMAIL")));

			/** For PIN Authentication **/
			account.setPIN(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("PIN")));
			account.setConfirmPIN(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("CONFIRM_PIN")));
			// A table without CONTACT_NATIVE makes getColumnIndexOrThrow throw
			// IllegalArgumentException, which is swallowed so the rest of the account still loads
			// with that preference unset.
			try {
				account.setContactPref_Type(mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("CONTACT_NATIVE")));
			} catch (IllegalArgumentException e) {
				
			}
			
			account.setAccount_Type(mAccountCursor.getShort(mAccountCursor
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			} finally {
				// Closed in finally so the cursor is released even when a required column is
				// missing and the outer catch runs.
				mAccountCursor.close();
			}

			Cursor mAccountCursor1 = acd.select(getApplication(), "DB_EAS_SETTINGS" + AccountUtils.ihashCode());
			try {
			// An empty settings table or a null COLLECTION leaves no row checked.
			if (mAccountCursor1.moveToFirst() && !mAccountCursor1.isNull(mAccountCursor1.getColumnIndexOrThrow("COLLECTION")))
				collection_enabled = mAccountCursor1.getString(mAccountCursor1.getColumnIndexOrThrow("COLLECTION"));
			} finally {
				mAccountCursor1.close();
			}

			// Account types 14, 15 and 16 get the option list without Tasks, and row 4 and isTasks
			// are skipped for them from here on.
			if (account.getAccount_Type() == 14 
					|| account.getAccount_Type() == 16
					|| account.getAccount_Type() == 15) {
				zl_account = true;
			}

			log(" ******** zl_account " + zl_account);

			String[] options;
			if (zl_account) {
				options = getResources().getStringArray(R.array.what_to_sync_zl);
			} else {
				options = getResources().getStringArray(R.array.what_to_sync);
			}

			lv = (ListView) findViewById(R.id.listViewFullSync);
			lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, options));
			lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			lv.setCacheColorHint(0);
			// Rows are matched by position: 1 email, 2 contacts, 3 calendar, 4 tasks, with 0 as
			// "all". Matching ignores case, so a stored "EMAIL,CONTACT" checks rows 1 and 2 and
			// sets isEmail and isContacts; an empty string splits to one empty token and checks
			// nothing.
			String[] collections = collection_enabled.split(",");
			for (int i = 0; i < collections.length; i++) {
				if (collections[i].equalsIgnoreCase("Email")) {
					isEmail = true;
					lv.setItemChecked(1, true);
				}
				if (collections[i].equalsIgnoreCase("Contact")) {
					isContacts = true;
					lv.setItemChecked(2, true);
				}
				if (collections[i].equalsIgnoreCase("Calendar")) {
					isCalendar = true;
					lv.setItemChecked(3, true);
				}
				if (!zl_account) {
					if (collections[i].equalsIgnoreCase("Tasks")) {
						isTasks = true;
						lv.setItemChecked(4, true);
					}
				}

				// Row 0 is checked only once every collection row is checked, four rows for normal
				// accounts and three when zl_account is true.
				if (!zl_account) {
					if (lv.isItemChecked(1) && lv.isItemChecked(2) && lv.isItemChecked(3) && lv.isItemChecked(4)) {
						lv.setItemChecked(0, true);
					}
				} else {
					if (lv.isItemChecked(1) && lv.isItemChecked(2) && lv.isItemChecked(3)) {
						lv.setItemChecked(0, true);
					}
				}
			}

			// In multiple-choice mode the ListView flips the tapped row's check before this
			// listener runs, so isItemChecked already returns the new state.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View view, int id, long rowId) {
					// Checking or clearing row 0 copies its state to every collection row and
					// flag, skipping Tasks for zl accounts.
					if (id == 0) {
						if (lv.isItemChecked(0) == true) {
							isAllSelected = true;
							isEmail = true;
							isContacts = true;
							isCalendar = true;
							if (!zl_account){
								isTasks = true;
							}
							lv.setItemChecked(1, true);
							lv.setItemChecked(2, true);
							lv.setItemChecked(3, true);
							if (!zl_account)
								lv.setItemChecked(4, true);
						} else if (lv.isItemChecked(0) == false) {
							isEmail = false;
							isContacts = false;
							isCalendar = false;
							if (!zl_account){
								isTasks = false;
							}
							lv.setItemChecked(1, false);
							lv.setItemChecked(2, false);
							lv.setItemChecked(3, false);
							if (!zl_account)
								lv.setItemChecked(4, false);
						}
					}

					// Each collection row sets its flag first, then either clears the flag and row
					// 0 when the row was unchecked, or checks row 0 once every other collection
					// row is checked too.
					if (id == 1) {
						isEmail = true;
						if (lv.isItemChecked(1) == true) {
							if (zl_account) {
								if (lv.isItemChecked(2) && lv.isItemChecked(3)) {
									lv.setItemChecked(0, true);
								}
							} else {
								if (lv.isItemChecked(2) && lv.isItemChecked(3) && lv.isItemChecked(4)) {
									lv.setItemChecked(0, true);
								}
							}
						} else if (lv.isItemChecked(1) == false) {
							isEmail = false;
							isAllSelected = false;
							lv.setItemChecked(0, false);
						}
					}

					if (id == 2) {
						isContacts = true;
						if (lv.isItemChecked(2) == true) {
							if (zl_account) {
								if (lv.isItemChecked(1) && lv.isItemChecked(3)) {
									lv.setItemChecked(0, true);
								}
							} else {
								if (lv.isItemChecked(1) && lv.isItemChecked(3) && lv.isItemChecked(4)) {
									lv.setItemChecked(0, true);
								}
							}
						} else if (lv.isItemChecked(2) == false) {
							isContacts = false;
							isAllSelected = false;
							lv.setItemChecked(0, false);
						}
					}

					if (id == 3) {
						isCalendar = true;
						if (lv.isItemChecked(3) == true) {
							if (zl_account) {
								if (lv.isItemChecked(1) && lv.isItemChecked(2)) {
									lv.setItemChecked(0, true);
								}
							} else {
								if (lv.isItemChecked(1) && lv.isItemChecked(2) && lv.isItemChecked(4)) {
									lv.setItemChecked(0, true);
								}
							}
						} else if (lv.isItemChecked(3) == false) {
							isCalendar = false;
							isAllSelected = false;
							lv.setItemChecked(0, false);
						}
					}

					if (!zl_account) {
						if (id == 4) {
							isTasks = true;
							if (lv.isItemChecked(4) == true) {
								if (lv.isItemChecked(1) && lv.isItemChecked(2) && lv.isItemChecked(3)) {
									lv.setItemChecked(0, true);
								}
							} else if (lv.isItemChecked(4) == false) {
								isTasks = false;
								isAllSelected = false;
								lv.setItemChecked(0, false);
							}
						}
					}
				}
			});

			// Focus chain for D-pad navigation: list, then Sync, then Cancel, and back up the same
			// way.
			lv.setNextFocusDownId(R.id.btnProceedFullSync);
			

			btnSync = (Button) findViewById(R.id.btnProceedFullSync);
			btnSync.setNextFocusDownId(R.id.btnCancelFullSync);
			btnSync.setNextFocusUpId(R.id.listViewFullSync);
			btnSync.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Normal accounts need at least one of the four flags, zl accounts one of
					// three; with a selection the confirm dialog starts the sync, otherwise a
					// notice is shown.
					if (!zl_account) {
						if (isContacts || isCalendar || isEmail || isTasks) {
							showDialogYesNo("Full Sync may take several minutes. The information in the selected Collections will be erased on the Phone before starting a new Synchronization. Proceed with Full Sync? ");
						} else {
							showDialog("Select at least one collection");
						}
					} else {
						if (isContacts || isCalendar || isEmail) {
							showDialogYesNo("Full Sync may take several minutes. The information in the selected Collections will be erased on the Phone before starting a new Synchronization. Proceed with Full Sync? ");
						} else {
							showDialog("Select at least one collection");
						}
					}
				}
			});

			Button btnCancel = (Button) findViewById(R.id.btnCancelFullSync);
			btnCancel.setNextFocusUpId(R.id.btnProceedFullSync);
			// listen for click events
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// mReceiver may not be registered here, and unregistering an unregistered
					// receiver throws IllegalArgumentException, so the call is wrapped.
					try {
						unregisterReceiver(mReceiver);
					} catch (Exception e) {
					}
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});

		} catch (Exception e) {
			// A failure while setting up the screen is only printed, and the activity stays open
			// with whatever was built so far.
			e.printStackTrace();
		} finally {
		// The DAO is closed on every path, including after an exception.
		if (acd != null) {
			acd.close();
			acd = null;
		}
	}
	}

	/**
	 * Decides after a resume whether to show PausePinEntry under request code 25. With
	 * INACTIVE_TIME 5 the timeout is 300000 ms when SERVER_TYPE is "2.5" and 5000 ms otherwise;
	 * with no inactivity time and REMEMBER_PIN 3 it is 180000 ms. The elapsed time runs from
	 * pauseTimeout set in onPause.
	 */
	void pause() {
		AccountDAO acd = new AccountDAO(this);
		Cursor mAccountCursor = null;
		try {
			mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			// to get timeout of the current user
			String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			long timeout = 0;
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5"))
					timeout = iInactivity_timeout * 60 * 1000;
				else
					timeout = iInactivity_timeout * 1000;
			} else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)
				timeout = iPromptPin * 60 * 1000;
			mAccountCursor.close();

			Calendar cal = Calendar.getInstance();
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
			// After the screen went off, the PIN screen opens when a positive inactivity timeout
			// has elapsed, or when INACTIVE_TIME is -1, the REMEMBER_PIN-based timeout has elapsed
			// and REMEMBER_PIN is 1, 3 or 5; flgScreen is cleared either way.
			if (flgScreen) {
				flgScreen = false;
				if (iInactivity_timeout > 0 && timeVariant >= timeout || (iInactivity_timeout == -1 && timeVariant >= timeout)
						&& (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)) {
					// popup pin screen
					EASSync.bPinEntry = true;

					// An iDeviceWipe still at -1 is set to 3 and iPass_Exp to 1 before the PIN
					// screen starts.
					if (EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;

					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			}
			else {
				// With the screen left on, the PIN screen opens when REMEMBER_PIN is 0, when it is
				// 24 and LAST_LOGIN differs from today's day of month, or when it is 1, 3 or 5 and
				// the timeout has elapsed.
				if (iPromptPin == 0 || (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))))
						|| timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)) {
					// popup pin screen
					EASSync.bPinEntry = true;

					if (EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;

					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		// The cursor is already closed on the normal path; this check avoids a second close, and
		// the DAO is closed on every path.
		if (mAccountCursor != null && !mAccountCursor.isClosed()) {
			mAccountCursor.close();
		}
		if (acd != null) {
			acd.close();
			acd = null;
		}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Kept for onDestroy, which clears StringUtil.flgInsideApp only when the activity was not
		// finishing.
		isFinish = isFinishing();
		// Marks a pause so the next onResume runs pause(), and records the time the inactivity
		// interval starts from.
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		this.pauseTimeout = cal.getTimeInMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Pairs with the registration in onResume; wrapped because unregistering a receiver
			// that is not registered throws.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Receivers are registered on each resume: mWipeReceiver for the remote wipe broadcast,
		// and mReceiver once per screen action so it gets both on and off events.
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
		registerReceiver(mReceiver, filter);
		filter = new IntentFilter("android.intent.action.SCREEN_OFF");
		registerReceiver(mReceiver, filter);
		// Runs the PIN check only when onPause set the shared flag; clearing it first stops a
		// repeat on the next resume.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}
	}

	/**
	 * Tracks screen state so pause() can choose between the screen-off and screen-on PIN rules.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
				flgScreen = true;
			} else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
				flgScreen = false;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back drops the screen receiver, then the key is still passed to the default handling.
		case KeyEvent.KEYCODE_BACK: {
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
		}

		break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On the remote wipe broadcast the activity finishes, the in-app flag is cleared, and a menu
	 * counter of 3 goes back to 1.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent arg1) {
			finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3) {
				EASSync.iMenuCounter = 1;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}
		// Stores ACTION_SLIDE and the current tempCollection into the intent, which onCreate reads
		// back when it runs with this intent.
		getIntent().putExtra("ACTION_SLIDE", true);
		getIntent().putExtra("SYNC_COLLECTION", tempCollection);
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * A list row with a label and a check box.
	 * 
	 */
	public class SyncOptionView extends LinearLayout {

		public SyncOptionView(Context context) {
			super(context);
		}

		/**
		 * Builds a horizontal row: the label, weighted to fill the free width with a 5 px left
		 * margin, then the check box. Because the check box is added second, getChildAt(1) returns
		 * it; its id is CHECK_BOX_BASE plus the row index, and a click runs handleSelections for
		 * that index and moves focus to the Sync button.
		 */
		public SyncOptionView(Context context, String label, boolean isChecked, int index) {
			super(context);
			this.setOrientation(HORIZONTAL);

			TextView tv = new TextView(context);
			tv.setText(label);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(18);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.weight = 1;

			this.addView(tv, params);

			CheckBox cb = new CheckBox(context);
			cb.setChecked(isChecked);
			cb.setClickable(true);
			cb.setId(CHECK_BOX_BASE + index);
			cb.setOnClickListener(new CheckBox.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					handleSelections(v.getId() - CHECK_BOX_BASE, cb);
					btnSync.requestFocus();
				}
			});

			LayoutParams paramsCb = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.addView(cb);
			params.weight = 1;
			this.setMinimumHeight(50);
			// The row's own id is the plain index, so it never equals its check box id of 1000 or
			// more.
			this.setId(index);
			this.setGravity(Gravity.CENTER_VERTICAL);
		}
	}

	/**
	 * A controller that manages the data and mediates
	 * between the data and its representation in a list element of the ListView
	 * object calling it.
	 * 
	 */
	public class SyncOptionAdapter extends BaseAdapter {
		/**
		 * Prebuilt row views in display order; a row's position in this list is its index.
		 */
		private ArrayList<SyncOptionView> syncOptionList = new ArrayList<SyncOptionView>();

		public SyncOptionAdapter(Context context) { // constructor
		}

		/**
		 * Get the number of rows
		 */
		public int getCount() {
			return syncOptionList.size();
		}

		/**
		 * Get the row at the specified position in the data set.
		 */
		public Object getItem(int position) {
			return syncOptionList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns the stored view for the position and ignores convertView, so each row keeps its
		 * own check box and checked state.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			SyncOptionView _sov = syncOptionList.get(position);
			return _sov;
		}

		/**
		 * Add a new row at the end of the list view.
		 */
		public void add(SyncOptionView itmv) {
			syncOptionList.add(itmv);
		}
	}

	/**
	 * Selection rules for rows built from SyncOptionView, where the index comes from the check box
	 * id. It reads each row's check box as child 1 of the row, then toggling index 0 sets every
	 * collection box, unchecking a collection box clears the all box, and checking one checks the
	 * all box once the others are checked.
	 */
	public void handleSelections(int id, CheckBox cb) {

		ListView lv = (ListView) ((Activity) currentContext).findViewById(R.id.listViewFullSync);
		SyncOptionAdapter adptr = (SyncOptionAdapter) lv.getAdapter();

		cbAll = (CheckBox) ((SyncOptionView) adptr.getItem(0)).getChildAt(1);
		cbEmail = (CheckBox) ((SyncOptionView) adptr.getItem(1)).getChildAt(1);
		cbContacts = (CheckBox) ((SyncOptionView) adptr.getItem(2)).getChildAt(1);
		cbCalendar = (CheckBox) ((SyncOptionView) adptr.getItem(3)).getChildAt(1);
		// The Tasks box is read only for accounts without zl_account; the zl branches never touch
		// cbTasks.
		if(!zl_account){
			cbTasks = (CheckBox) ((SyncOptionView) adptr.getItem(4)).getChildAt(1);
		}

		switch (id) {
		case 0: {
			if (cb.isChecked()) {
				cbContacts.setChecked(true);
				cbCalendar.setChecked(true);
				cbEmail.setChecked(true);
				if(!zl_account){
					cbTasks.setChecked(true);
				}
			} else {
				cbContacts.setChecked(false);
				cbCalendar.setChecked(false);
				cbEmail.setChecked(false);
				if(!zl_account){
					cbTasks.setChecked(false);
				}
			}
			break;
		}
		case 1: {
			if (cb.isChecked()) {
				isEmail = true;
				if (zl_account) {
					if (cbCalendar.isChecked() && cbContacts.isChecked()) {
						cbAll.setChecked(true);
					}
				} else {
					if (cbCalendar.isChecked() && cbContacts.isChecked() && cbTasks.isChecked()) {
						cbAll.setChecked(true);
					}
				}

			} else {
				isEmail = false;
				cbAll.setChecked(false);
			}
			break;
		}
		case 2: {
			if (cb.isChecked()) {
				isContacts = true;
				if (zl_account) {
					if (cbCalendar.isChecked() && cbEmail.isChecked()) {
						cbAll.setChecked(true);
					}
				} else {
					if (cbCalendar.isChecked() && cbEmail.isChecked() && cbTasks.isChecked()) {
						cbAll.setChecked(true);
					}
				}
			} else {
				isContacts = false;
				cbAll.setChecked(false);
			}
			break;
		}
		case 3: {
			if (cb.isChecked()) {
				isCalendar = true;
				if (zl_account) {
					if (cbContacts.isChecked() && cbEmail.isChecked()) {
						cbAll.setChecked(true);
					}
				} else {
					if (cbContacts.isChecked() && cbEmail.isChecked() && cbTasks.isChecked()) {
						cbAll.setChecked(true);
					}
				}
			} else {
				isCalendar = false;
				cbAll.setChecked(false);
			}
			break;
		}
		case 4: {
			if (cb.isChecked()) {
				isCalendar = true;
				if (zl_account) {
					if (cbContacts.isChecked() && cbEmail.isChecked()) {
						cbAll.setChecked(true);
					}
				} else {
					if (cbContacts.isChecked() && cbEmail.isChecked() && cbTasks.isChecked()) {
						cbAll.setChecked(true);
					}
				}
			} else {
				isCalendar = false;
				cbAll.setChecked(false);
			}
			break;
		}
		case 5: {
			if (cb.isChecked()) {
				isTasks = true;
				if (zl_account) {
					if (cbContacts.isChecked() && cbEmail.isChecked()) {
						cbAll.setChecked(true);
					}
				} else {
					if (cbContacts.isChecked() && cbEmail.isChecked() && cbTasks.isChecked()) {
						cbAll.setChecked(true);
					}
				}
			} else {
				isTasks = false;
				cbAll.setChecked(false);
			}
			break;
		}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// handle button activation
		boolean handled = false;
		// Enter and D-pad center toggle the selected row; every other key goes to the default
		// handling and returns its result.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER: {
			ListView lv = (ListView) findViewById(R.id.listViewFullSync);
			// Enter or D-pad center clicks the selected row, which flips its check and applies the
			// same rules as a tap. With no row selected the id is negative.
			long id = lv.getSelectedItemId();
			if (id >= 0) {
				lv.performItemClick(lv.getSelectedView(), (int) id, id);
				// Requests a layout pass so the changed check marks are redrawn.
				lv.requestLayout();
				handled = true;
			}
			break;
		}
		default:
			handled = super.onKeyUp(keyCode, event);
			break;
		}
		return handled;
	}

	/* Handles the error, completion and progress messages of the sync */
	public Handler mFullSyncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 reports an error, 145 is completion of the command whose cmdType handleSync
			// sets to 145, and any other value is progress passed to ProgressView unless its bar
			// was cancelled.
			switch (msg.what) {
			case 0: {
				// flgCancel and sError are set before ProgressView is closed, because closing it
				// delivers request 9 to onActivityResult, which reads them; the ping service is
				// then restarted for the selected account.
				flgCancel = true;
				sError = msg.getData().getString("errMsg");
				finishActivity(9);
				releaseWakeLock();
				Intent intent = new Intent(currentContext, PingService.class);
				intent.setAction("START_SYNC");
				intent.putExtra("EMAIL", AccountUtils.selectedAccount);
				currentContext.startService(intent);
				break;
			}
			case 145:
				afterFullSync();
				break;
			default:
				if (!EASSync.mIsProgressBarCancelled)
					ProgressView.mHandler.sendEmptyMessage(msg.what);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AccountDAO acd = new AccountDAO(this);
		SyncKeyDAO syd = new SyncKeyDAO(this);
		try {
			super.onActivityResult(requestCode, resultCode, data);
			EASSync.flgOnPause = false;
			// A pending wipe ends the screen for any request code before the switch is reached.
			if (PolicyHandler.flgWipe) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
					//
				}
				finish();
				return;
			}
			switch (requestCode) {
				case 25: 
					if (PolicyHandler.flgWipe) {
						try {
							unregisterReceiver(mReceiver);
						} catch (Exception e) {
							//
						}
						finish();
						return;
					}
					break;
				case 9:
					// The error branch of request 9; the existing note below covers the one retry.
					if (flgCancel) {
						flgCancel = false;
						// These two errors are retried once. flg449 makes handleSync call handlePolicy
						// before syncing, unless a wipe is pending, and a provisioning error also
						// clears the stored policy first.
						if (!policyRetried && (sError.equals("Device Provisioning required") || sError.equals("Synchronization not enabled"))) {
							policyRetried = true;
							if (!PolicyHandler.flgWipe)
								flg449 = true;
							if (sError.equals("Device Provisioning required")) {
								account.setPolicy("");
							}
							callSync();
						} else {
							// Final failure: direct push is turned back on, the manual sync flag
							// cleared, and the error text stored in the ERROR column of the sync
							// key row for each collection named in tempCollection. The test is a
							// substring match, so "EMAIL,CALENDAR" updates Inbox and Calendar.
							PingHandler.DIRECT_PUSH.put(AccountUtils.selectedAccount, true);
							AccountUtils.Manualsyncruning.put(AccountUtils.selectedAccount, false);

							String[] KEY = { "ERROR" };
							String[] VALUES = { sError };
							if (tempCollection.contains("EMAIL")) {
								syd.updateSyncKey(currentContext, "Inbox", KEY, VALUES,
										AccountUtils.selectedAccount);
							}
							if (tempCollection.contains("CONTACT")) {
								syd.updateSyncKey(currentContext, "Contacts", KEY, VALUES,
										AccountUtils.selectedAccount);
							}
							if (tempCollection.contains("CALENDAR")) {
								syd.updateSyncKey(currentContext, "Calendar", KEY, VALUES,
										AccountUtils.selectedAccount);
							}
							if (tempCollection.contains("TASKS")) {
								syd.updateSyncKey(currentContext, "Tasks", KEY, VALUES,
										AccountUtils.selectedAccount);
							}
							KEY = null;
							VALUES = null;
							sCollection = "";
							showDialog(sError);
						}
					} else if (!EASSync.mIsProgressBarCancelled) {
						try {
							unregisterReceiver(mReceiver);
						} catch (Exception e) {
						}
						AccountSaveSuccess.flgSync = true;

						String[] KEY = { "COLLECTION" };
						String[] VALUES = { tempCollection };
						acd.update(currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode(), KEY, VALUES);
						KEY = null;
						VALUES = null;
						setResult(Activity.RESULT_OK);
						finish();
					}
					// Every request-9 result reaches this write, including a cancelled bar and a
					// retry just started, so COLLECTION is set to tempCollection each time.
					String[] KEY = { "COLLECTION" };
					String[] VALUES = { tempCollection };
					acd.update(currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode(), KEY, VALUES);
					KEY = null;
					VALUES = null;
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		// Both DAOs are closed on every path, including the early returns after a wipe.
		if (acd != null) {
			acd.close();
			acd = null;
		}
			if (syd != null) {
				syd.close();
				syd = null;
			}
		}
	}

	/**
	 * Starts one sync attempt. ProgressView opens under request code 9, so its closing leads to
	 * onActivityResult, and handleSync runs on a new thread to keep the network work off the UI
	 * thread. The cancel flag and syncCompleted are reset first so values from an earlier run
	 * don't block progress forwarding.
	 */
	private void callSync() {
		/* Display the ProgressBar while doing the work in a new thread */
		EASSync.mIsProgressBarCancelled = false;
		syncCompleted = false;
		Intent i = new Intent(FullSync.this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
		startActivityForResult(i, 9);

		Thread thread = new Thread() {
			@Override
			public void run() {
				// Direct push is switched off for the account while the manual sync runs;
				// afterFullSync or the final error branch switches it back on.
				PingHandler.DIRECT_PUSH.put(AccountUtils.selectedAccount, false);
				if (EASSync.poling) {
				}
				handleSync();
			}
		};
		thread.start();
	}

	/**
	 * Runs on the worker thread started by callSync, using sCollection and the flags set on the UI
	 * thread beforehand.
	 */
	private void handleSync() {
		AccountDAO acd = new AccountDAO(this);
		try {
			// A new partial wake lock keeps the CPU running during the sync; it is not released
			// when this method returns, only when a completion, error or wipe path calls
			// releaseWakeLock.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
			wl.acquire();

			try {
				// Set by onActivityResult for a retry: the policy is handled with mFullSyncHandler
				// before the sync is queued.
				if (flg449) {
					flg449 = false;
					EASController.getInstance(mApplication, account.getEmailAddress()).handlePolicy(account, mFullSyncHandler);
				}
				// After a wipe the progress screen is closed and the lock released without
				// syncing.
				if (PolicyHandler.flgWipe) {
					finishActivity(9);
					releaseWakeLock();
					showDialog("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				} else {
					log("handleSync sCollection@@@@@@@@@@@@@: " + sCollection);
					String[] KEY = { "COLLECTION", "EMAIL" };
					String[] VALUES = { sCollection, AccountUtils.selectedAccount };
					// The chosen collections are saved with the account email; an empty settings
					// table gets a new row, otherwise the existing row is updated.
					int records = acd.getRows(currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode());
					if (records == 0) {
						acd.insert(currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode(), KEY, VALUES);
					} else {
						acd.update(currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode(), KEY, VALUES);
					}
					KEY = null;
					VALUES = null;
					// The command targets the Inbox folder; cmdType 145 is the value
					// mFullSyncHandler treats as completion, and the same handler receives both
					// the result and the progress messages.
					FolderBean FB = new FolderBean();
					FB.setFName("Inbox");
					AccountUtils.Manualsyncruning.put(AccountUtils.selectedAccount, true);
					Schedulealarm.SCHEDULE_SYNC.put(AccountUtils.selectedAccount, true);
					SyncCommand cmd = new SyncCommand();
					cmd.account = account;
					cmd.handler = mFullSyncHandler;
					cmd.context = mApplication.getApplicationContext();
					cmd.app = mApplication;
					cmd.cmdType = 145;
					cmd.data = "Inbox";
					cmd.folderID = FB.getFsid();
					cmd.progressHandler = mFullSyncHandler;
					SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
				}
			} catch (EASException e) {
				flgCancel = true;
				sError = e.getMessage();
				finishActivity(9);
				releaseWakeLock();
				Intent intent = new Intent(currentContext, PingService.class);
				intent.setAction("START_SYNC");
				intent.putExtra("EMAIL", AccountUtils.selectedAccount);
				currentContext.startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acd != null) {
				acd.close();
				acd = null;
			}
		}
	}

	/**
	 * Plain notice with an OK button; OK closes the screen only when a wipe has happened.
	 */
	void showDialog(String stmt) {
		AlertDialog dialog = new AlertDialog.Builder(currentContext).setTitle(getString(R.string.fullsync_title))
				.setIcon(android.R.drawable.ic_dialog_alert).setMessage(stmt)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (PolicyHandler.flgWipe) {
							finish();
						}
					}
				}).create();

		dialog.show();
	}

	/**
	 * Sets the shared syncCompleted flag while the notice is open; OK clears it.
	 */
	void showDialogOK(String stmt) {
		syncCompleted = true;
		AlertDialog dialog = new AlertDialog.Builder(currentContext).setTitle(getString(R.string.fullsync_title))
				.setIcon(android.R.drawable.ic_dialog_alert).setMessage(stmt)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						syncCompleted = false;
					}
				}).create();

		dialog.show();
	}

	/**
	 * Confirmation for the full sync. OK clears the selected local data first, resets
	 * policyRetried so this run may retry once, then starts the sync; Cancel only closes the
	 * dialog.
	 */
	void showDialogYesNo(String stmt) {
		AlertDialog dialog = new AlertDialog.Builder(currentContext).setTitle(getString(R.string.fullsync_title)).setMessage(stmt)
				.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked "Yes" button, proceed with syncing */

						performFullSync();
						policyRetried = false;
						callSync();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();

		dialog.show();
	}

	/**
	 * Runs on the UI thread before callSync. It drops the in-memory email, contact and calendar
	 * caches, deletes the local data of each selected collection, resets each folder's sync key to
	 * "0", blanks its LAST_SYNC and ERROR, and builds sCollection naming what was cleared.
	 */
	void performFullSync() {
		AccountDAO acd = new AccountDAO(currentContext);
		SyncKeyDAO syd = new SyncKeyDAO(currentContext);
		EmailDAO emd = new EmailDAO(currentContext);
		CalendarDAO cld = new CalendarDAO(currentContext);
		ContactDAO cnd = new ContactDAO(currentContext);
		TaskDAO tsd = new TaskDAO(currentContext);
		try {
			try {
				// Any failure while stopping the notification tone is ignored so the reset still
				// runs.
				if (PingService.tone.isPlaying()) {
					PingService.tone.stop();
				}
			} catch (Exception e) {
				//
			}
			String[] KEY, VALUES;
			try {
				KEY = new String[] { "LAST_SYNC", "ERROR" };
				VALUES = new String[] { "", "" };
				// When every collection is selected (Tasks not needed for zl accounts), one call
				// clears all tables and sCollection gets the fixed full list.
				if ((isContacts && isCalendar && isEmail && (zl_account || isTasks))) {
					PingService.cacheEmailList = null;
					ContactUtils.cacheContactBean = null;
					CalendarUtil.events = null;

					AccountHandler.instance().handleFullSyncTables(currentContext, AccountUtils.selectedAccount);
					// A sync key of "0" makes the next Exchange ActiveSync request for that folder
					// an initial sync, so the server sends all items again.
					FolderSync.inStance().updateSyncKeys(currentContext, "Inbox", "0", AccountUtils.selectedAccount);
					FolderSync.inStance().updateSyncKeys(currentContext, "Contacts", "0", AccountUtils.selectedAccount);
					FolderSync.inStance().updateSyncKeys(currentContext, "Calendar", "0", AccountUtils.selectedAccount);
					if (!zl_account){
						FolderSync.inStance().updateSyncKeys(currentContext, "Tasks", "0", AccountUtils.selectedAccount);
						sCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
					} else {
						sCollection = "EMAIL,CONTACT,CALENDAR";
					}
					syd.updateSyncKey(currentContext, "Inbox", KEY, VALUES, AccountUtils.selectedAccount);
					syd.updateSyncKey(currentContext, "Contacts", KEY, VALUES, AccountUtils.selectedAccount);
					syd.updateSyncKey(currentContext, "Calendar", KEY, VALUES, AccountUtils.selectedAccount);
					if (!zl_account)
						syd.updateSyncKey(currentContext, "Tasks", KEY, VALUES, AccountUtils.selectedAccount);
				} else {
					PingService.cacheEmailList = null;
					ContactUtils.cacheContactBean = null;
					CalendarUtil.events = null;

					// Email reset zeroes the mail counter, deletes the email, read-status and
					// deleted-items tables, removes the files under the attachment path (listFiles
					// returns null when that path is not a directory, hence the check) and clears
					// the attachment provider.
					if (isEmail) {
						PingService.cacheEmailList = null;
						sCollection = "EMAIL";
						EmailParser.addMailCount = 0;
						emd.delete("DB_EAS_EMAIL" + AccountUtils.ihashCode());
						emd.delete("DB_EAS_READSTATUS" + AccountUtils.ihashCode());
						emd.delete("DB_EAS_DELETEDITEMS" + AccountUtils.ihashCode());
						File[] files = currentContext.getDatabasePath("Attachment.db_att").listFiles();
						if (files != null) {
							for (int i = 0; i < files.length; i++) {
								files[i].delete();
							}
						}
						AttachmentProvider.SQLDEL();
						FolderSync.inStance().updateSyncKeys(currentContext, "Inbox", "0", AccountUtils.selectedAccount);

						syd.updateSyncKey(currentContext, "Inbox", KEY, VALUES, AccountUtils.selectedAccount);
					}
					if (isContacts) {
						ContactUtils.cacheContactBean = null;
						// A name gets a leading comma only when sCollection already has text:
						// Email and Calendar give "EMAIL", then "EMAIL,CALENDAR".
						if (sCollection.trim().length() == 0)
							sCollection += "CONTACT";
						else
							sCollection += ",CONTACT";
						// Contacts, calendar and tasks are reset by dropping and recreating their
						// tables for the selected account, with the event and task add counters
						// zeroed.
						cnd.drop(currentContext, AccountUtils.selectedAccount);
						cnd.createTempContactDB(currentContext, AccountUtils.selectedAccount);
						FolderSync.inStance().updateSyncKeys(currentContext, "Contacts", "0",
								AccountUtils.selectedAccount);
						syd.updateSyncKey(currentContext, "Contacts", KEY, VALUES, AccountUtils.selectedAccount);
					}
					if (isCalendar) {
						if (sCollection.trim().length() == 0)
							sCollection += "CALENDAR";
						else
							sCollection += ",CALENDAR";
						StringUtil.addEventCount = 0;
						cld.drop(currentContext, AccountUtils.selectedAccount);
						cld.createCalendarDB(currentContext, AccountUtils.selectedAccount);
						FolderSync.inStance().updateSyncKeys(currentContext, "Calendar", "0",
								AccountUtils.selectedAccount);

						syd.updateSyncKey(currentContext, "Calendar", KEY, VALUES, AccountUtils.selectedAccount);
					}
					if (!zl_account){
						if (isTasks) {
							if (sCollection.trim().length() == 0)
								sCollection += "TASKS";
							else
								sCollection += ",TASKS";
							StringUtil.addTaskCount = 0;
							tsd.drop(currentContext, AccountUtils.selectedAccount);
							tsd.createTaskDB(currentContext, AccountUtils.selectedAccount);
							FolderSync.inStance().updateSyncKeys(currentContext, "Tasks", "0",
									AccountUtils.selectedAccount);

							syd.updateSyncKey(currentContext, "Tasks", KEY, VALUES, AccountUtils.selectedAccount);
						}
					}
				}
				KEY = null;
				VALUES = null;
				// tempCollection takes COLLECTION as stored before this sync (an empty table or a
				// null COLLECTION leaves it as it was); handleSync overwrites the stored value with
				// sCollection afterwards.
				Cursor cSettings = acd.select(currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode());
				if (cSettings.moveToFirst() && !cSettings.isNull(cSettings.getColumnIndexOrThrow("COLLECTION")))
					tempCollection = cSettings.getString(cSettings.getColumnIndexOrThrow("COLLECTION"));
				cSettings.close();
				EmailParser.addMailCount = 0;
			} catch (Exception e) {
				// A failure part-way is only printed, so some collections may already be cleared
				// when callSync still runs.
				e.printStackTrace();
			}
		} finally {
			// Each DAO is closed on every path, whether or not the reset failed.
			if (acd != null) {
				acd.close();
				acd = null;
			}
			if (syd != null) {
				syd.close();
				syd = null;
			}
			if (emd != null) {
				emd.close();
				emd = null;
			}
			if (cld != null) {
				cld.close();
				cld = null;
			}
			if (cnd != null) {
				cnd.close();
				cnd = null;
			}
			if (tsd != null) {
				tsd.close();
				tsd = null;
			}
		}
	}

	private static void log(String msg) {
	}

	/**
	 * Completion path for message 145: closing ProgressView sends request 9 to onActivityResult
	 * with flgCancel still false, then the lock is released, direct push turned back on, the
	 * manual sync flag cleared and PingService restarted with START_SYNC for the selected account.
	 */
	private void afterFullSync() {
		finishActivity(9);
		releaseWakeLock();

		PingHandler.DIRECT_PUSH.put(AccountUtils.selectedAccount, true);
		AccountUtils.Manualsyncruning.put(AccountUtils.selectedAccount, false);

		Intent intent = new Intent(currentContext, PingService.class);
		intent.setAction("START_SYNC");
		intent.putExtra("EMAIL", AccountUtils.selectedAccount);
		currentContext.startService(intent);
	}

	/**
	 * wl is null until handleSync first runs. Releasing a wake lock more times than it was
	 * acquired throws, so the failure is only printed, which lets the several end paths call this
	 * without tracking whether it was already released.
	 */
	private void releaseWakeLock() {
		if (wl != null) {
			try {
				wl.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
