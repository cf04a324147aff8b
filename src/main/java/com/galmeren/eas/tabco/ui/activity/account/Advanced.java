/*
 * Lets the user pick which collections to sync, the auto-sync mode and the mail filter for an
 * account, and hands the choices back to the calling activity in a result Intent instead of
 * writing them anywhere. onCreate fills static fields from the account's settings row, or from
 * defaults, and shows them on the buttons and spinner. The two dialogs edit those statics, and
 * Save packs them into a Bundle. Between pauses, onResume uses the account row to decide whether
 * to demand a PIN, via pause() and PausePinEntry, while broadcast receivers track screen state and
 * remote wipe.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProviderList;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;

public class Advanced extends Activity {
	/**
	 * Keys of the result Bundle. Every value is stored as a String, so the numeric settings travel
	 * as decimal text such as "1".
	 */
	public static final String KEY_SYNC_COLLECTION = "SYNC_COLLECTION";
	/**
	 * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
	 */
	private final int WHAT_TO_SYNC = 0, AUTO_SYNC = 1;

	public static final String KEY_PERIODIC_SYNC = "PERIODIC_SYNC";
	public static final String KEY_DIRECT_PUSH = "DIRECT_PUSH";
	public static final String KEY_MAIL_SETTINGS = "MAIL_SETTINGS";
	Context mContext;
	/**
	 * When true, the collection dialog's checkboxes are derived from mSyncCollection. OK sets it
	 * false and back to true only if some item was checked, so after an empty choice the next
	 * showing checks every item.
	 */
	boolean atleastOne = true;

	/**
	 * Static, so the values outlive this instance; onCreate overwrites them only while
	 * isValuesSelected is false. The direct push, periodic sync and filter values are 0/1 flags
	 * and a 1-based spinner position.
	 */
	private static String mSyncCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
	private static int mUserDirectPush = 1;
	private static int mUserPeriodicSync = 1;
	private static int mUserEmailFilter = 0;

	/**
	 * Captured when the instance is built; saveAdvancedOptions falls back to it when the chosen
	 * collection string is empty.
	 */
	String mOldSyncCollection = mSyncCollection;
	/**
	 * Set true by Save and false by Discard. While true, a new instance shows the pending statics
	 * instead of reloading the stored row.
	 */
	public static boolean isValuesSelected = false;

	/**
	 * Captured in onPause because onDestroy needs to know whether the activity was finishing.
	 */
	private boolean isFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		AccountDAO acd = new AccountDAO(mContext);
		try {
			// Clearing the flag here means the onResume right after creation never runs pause().
			EASSync.flgOnPause = false;

			setContentView(R.layout.advanced);

			Button btnSyncCollection = (Button) findViewById(R.id.btnAdvWhatToSync);
			btnSyncCollection.requestFocus();

			// records is counted every time, since onResume's PIN check needs it. The stored values
			// are reloaded only when no unsaved selection is pending.
			try {
				records = acd.getRows(mContext, "DB_EAS_SETTINGS"
						+ AccountUtils.ihashCode());
			} catch (Exception e) {
			}
			log("ADVANCED records::" + records);
			if (!isValuesSelected) {
				// A positive count means a stored settings row exists; only its first row is read.
				if (records > 0) {
					Cursor mAccountCursor = acd.select(mContext,
							"DB_EAS_SETTINGS" + AccountUtils.ihashCode());
					mAccountCursor.moveToFirst();

					mSyncCollection = mAccountCursor
							.getString(mAccountCursor
									.getColumnIndexOrThrow("COLLECTION"));

					log("mSyncCollection: " + mSyncCollection);
					mOldSyncCollection = mSyncCollection;

					mUserDirectPush = mAccountCursor
							.getInt(mAccountCursor
									.getColumnIndexOrThrow("DIRECT_PUSH"));
					mUserPeriodicSync = mAccountCursor.getInt(mAccountCursor
							.getColumnIndexOrThrow("PERIODIC_SYNC"));
					mUserEmailFilter = mAccountCursor.getInt(mAccountCursor
							.getColumnIndexOrThrow("EMAIL_FILTERS"));
					mAccountCursor.close();
				} else {
					// Account types 14, 15 and 16 default to three collections without TASKS; the
					// same three types get the shorter item array in the collection dialog.
					if (ProviderList.accountType == 14
							|| ProviderList.accountType == 16
							|| ProviderList.accountType == 15) {
						mSyncCollection = "EMAIL,CONTACT,CALENDAR";

					} else {
						mSyncCollection = "EMAIL,CONTACT,CALENDAR,TASKS";

					}
					mOldSyncCollection = mSyncCollection;
					// Defaults for a new account: direct push on, periodic sync off, mail filter
					// position 2.
					mUserDirectPush = 1;
					mUserPeriodicSync = 0;
					mUserEmailFilter = 2;
				}
			}
			log("ADVANCED VAL::" + mSyncCollection + "::" + mUserDirectPush
					+ "::" + mUserPeriodicSync + ":::" + mUserEmailFilter);
			// display selected values on window
			String[] aCollection = mSyncCollection.split(",");

			String displayCollection = "";
			// Builds a ", "-separated label list in the order of the stored names. For example,
			// "CONTACT,CALENDAR" gives the contact label, ", ", then the calendar label; unknown
			// names are ignored.
			for (int i = 0; i < aCollection.length; i++) {
				if (aCollection[i].equalsIgnoreCase("EMAIL")) {
					displayCollection = getString(R.string.email_title);
				} else if (aCollection[i].equalsIgnoreCase("CONTACT")) {
					if (displayCollection.length() == 0)
						displayCollection = getString(R.string.contact_title);
					else
						displayCollection += ", "
								+ getString(R.string.contact_title);
				} else if (aCollection[i].equalsIgnoreCase("CALENDAR")) {
					if (displayCollection.length() == 0)
						displayCollection = getString(R.string.menu_calendar_label);
					else
						displayCollection += ", "
								+ getString(R.string.menu_calendar_label);
				} else if (aCollection[i].equalsIgnoreCase("TASKS")) {
					if (displayCollection.length() == 0)
						displayCollection = getString(R.string.menu_tasks_label);
					else
						displayCollection += ", "
								+ getString(R.string.menu_tasks_label);
				}
			}
			btnSyncCollection.setText(displayCollection);
			btnSyncCollection.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(WHAT_TO_SYNC);

				}
			});

			Button btnAutoSync = (Button) findViewById(R.id.btnAdvAutoSync);
			String strAutoSync = "";
			String periodicSyncMsg = getString(R.string.periodic_sync_message);
			// The label joins the direct push and periodic texts with "," and falls back to
			// no_schedules when both flags are 0.
			if (mUserDirectPush == 1)
				strAutoSync = getString(R.string.direct_push_message);
			if (mUserPeriodicSync == 1) {
				if (strAutoSync.length() == 0)
					strAutoSync = periodicSyncMsg;
				else
					strAutoSync += "," + periodicSyncMsg;
			}
			if (strAutoSync.length() == 0)
				strAutoSync = getString(R.string.no_schedules);
			btnAutoSync.setText(strAutoSync);
			btnAutoSync.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(AUTO_SYNC);

				}
			});

			Spinner spnrShowMails = (Spinner) findViewById(R.id.spnrAdvShowMail);
			ArrayAdapter<CharSequence> adprShowMails = ArrayAdapter
					.createFromResource(this, R.array.show_mails_from,
							android.R.layout.simple_spinner_item);
			adprShowMails
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnrShowMails.setAdapter(adprShowMails);
			// The stored filter is 1-based and the spinner is 0-based, so filter 2 selects
			// position 1; saveAdvancedOptions maps back with i + 1.
			spnrShowMails.setSelection(mUserEmailFilter - 1);

			Button btnDiscard = (Button) findViewById(R.id.btnAdvDiscard);
			btnDiscard.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Unregistering can fail when the receiver is already gone, because back,
						// Save, Discard and onDestroy all try it; the exception is swallowed.
						unregisterReceiver(mReceiver);
					} catch (Exception e) {
					}
					isValuesSelected = false;
					setResult(RESULT_CANCELED, null);
					finish();
				}
			});

			Button btnSave = (Button) findViewById(R.id.btnAdvSave);
			btnSave.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						unregisterReceiver(mReceiver);
					} catch (Exception e) {
					}
					saveAdvancedOptions();

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acd != null) {
				acd.close();
			}
		}
	}

	// Return the selected advanced options to the caller

	private void saveAdvancedOptions() {
		// Maps the spinner's selected label back to its 1-based index by matching it against the
		// same string array. If no label matches, mUserEmailFilter keeps its previous value.
		Bundle bundle = new Bundle();
		String mMailDuration = "";
		mMailDuration = (String) ((Spinner) findViewById(R.id.spnrAdvShowMail))
				.getSelectedItem();
		String[] emailOptions = getResources().getStringArray(
				R.array.show_mails_from);
		for (int i = 0; i < emailOptions.length; i++) {
			if (mMailDuration.equalsIgnoreCase(emailOptions[i])) {
				mUserEmailFilter = i + 1;
				break;
			}
		}

		// if no collection is set, fall back to the old collection
		if (mSyncCollection.trim().length() == 0)
			mSyncCollection = mOldSyncCollection;

		Intent advIntent = new Intent();
		bundle.putString(KEY_SYNC_COLLECTION, mSyncCollection);
		bundle.putString(KEY_PERIODIC_SYNC, mUserPeriodicSync + "");
		bundle.putString(KEY_DIRECT_PUSH, mUserDirectPush + "");
		bundle.putString(KEY_MAIL_SETTINGS, mUserEmailFilter + "");

		// Marks the selection as pending, so reopening the screen shows these values rather than
		// the stored row.
		isValuesSelected = true;
		advIntent.putExtras(bundle);
		setResult(RESULT_OK, advIntent);
		finish();
	}

	/**
	 * Set in onCreate; onResume runs the PIN check only when it is positive.
	 */
	int records = 0;

	/**
	 * Reads the account row and derives a timeout in milliseconds. INACTIVE_TIME 5 with
	 * SERVER_TYPE "2.5" gives 300000; with another server type it gives 5000. With no inactivity
	 * time and REMEMBER_PIN 3, it gives 180000. It then compares the timeout with the time since
	 * onPause.
	 */
	void pause() {
		AccountDAO acd = new AccountDAO(mContext);
		Cursor mAccountCursor = null;
		String sLastLogin="";
		try {
			mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT"
					+ AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			sLastLogin = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("REMEMBER_PIN"));

			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("INACTIVE_TIME"));

			String sServerType = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_TYPE"));
			long timeout = 0;
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5")) {
					timeout = iInactivity_timeout * 60 * 1000;
				} else {
					timeout = iInactivity_timeout * 1000;
				}
			} else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
				timeout = iPromptPin * 60 * 1000;
			}
			mAccountCursor.close();

			Calendar cal = Calendar.getInstance();

			// Elapsed time since onPause stamped pauseTimeout.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;

			// After a screen-off, a PIN is required only when an inactivity time is set and has
			// elapsed, or when the inactivity time is -1, REMEMBER_PIN is 1, 3 or 5 and that time
			// has elapsed. The flag is consumed either way.
			if (flgScreen) {
				flgScreen = false;
				if (iInactivity_timeout > 0 && timeVariant >= timeout
						|| iInactivity_timeout == -1 && timeVariant >= timeout
						&& (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)) {
					// timer expire
					EASSync.bPinEntry = true;
					// A wipe counter of -1 is replaced by 3 before prompting; any other value is
					// left as is.
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					// Request code 25 is matched in onActivityResult.
					startActivityForResult(iAccount, 25);

				}
			} else {
				// Without a screen-off, REMEMBER_PIN 0 prompts on every resume. A value of 24
				// prompts when LAST_LOGIN differs from today's day of month, and 1, 3 or 5 prompt
				// once that many minutes have elapsed.
				if (iPromptPin == 0
						|| (iPromptPin == 24 && !sLastLogin.equals(String
								.valueOf(cal.get(Calendar.DATE))))
						|| (timeVariant >= timeout && (iPromptPin == 1
								|| iPromptPin == 3 || iPromptPin == 5))) {
					// timer expire
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The try block closes the cursor on success; this closes it only when an exception
			// skipped that.
			if (mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if (acd != null) {
				acd.close();
			}
		}
	}

	long pauseTimeout = 0;
	boolean flgScreen = false;

	@Override
	protected void onPause() {
		super.onPause();
		// Captured here because onDestroy clears StringUtil.flgInsideApp only when the activity
		// was not finishing at pause time.
		isFinish = isFinishing();
		EASSync.flgOnPause = true;

		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		// Read by pause() after the next resume to measure how long the activity was away.
		this.pauseTimeout = cal.getTimeInMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// The wipe receiver is registered in onResume, so it is active only from resume until
			// stop.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// mReceiver is registered separately for screen-on and screen-off actions; it is
		// unregistered by back, Save, Discard or onDestroy, not by onStop.
		registerReceiver(mReceiver, filter);
		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter);

		// The PIN check runs only for an account with stored settings and a pending pause. onCreate
		// clears flgOnPause, so the first resume never prompts.
		if (records > 0) {
			if (EASSync.flgOnPause) {
				EASSync.flgOnPause = false;
				pause();
			}
		}
	}

	/**
	 * Records whether the screen went off since the last resume; pause() reads the flag and resets
	 * it.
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

	@Override
	protected void onDestroy() {
		// Clears the in-app flag only when the activity is destroyed without having been finishing
		// at pause time.
		if (!isFinish)
			StringUtil.flgInsideApp = false;
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * A remote-wipe broadcast closes this screen, clears the in-app flag and resets menu counter 3
	 * to 1.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Advanced.this.finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3) {
				EASSync.iMenuCounter = 1;
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back unregisters the screen receiver, then falls through to the default handling, which
		// finishes the activity.
		case KeyEvent.KEYCODE_BACK:
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}

			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		try {
			// Android calls this before onResume, so clearing the flag stops the resume that
			// follows the PIN screen from prompting again.
			EASSync.flgOnPause = false;

			// Any result arriving after a policy wipe closes the screen, whatever the request
			// code.
			if (PolicyHandler.flgWipe) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
				finish();
			} else {
				switch (requestCode) {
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

			}

		} catch (Exception ex) {

		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every showing, so the checkboxes reflect the current statics rather than the
		// state left by the last dismissal.
		super.onPrepareDialog(id, dialog);
		AlertDialog ad = (AlertDialog) dialog;
		ListView lv = ad.getListView();
		switch (id) {
		case WHAT_TO_SYNC:

			String[] aCollection = mSyncCollection.split(",");

			// Slot 0 is the "all" item and slots 1 to 4 are email, contact, calendar and tasks.
			// The loop below stops at the list's own count, so the shorter list uses only the
			// leading slots.
			boolean[] checked = new boolean[5];
			if (atleastOne) {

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
				// select All Item
				if (checked[1] && checked[2] && checked[3] && checked[4])
					checked[0] = true;
				else if ((ProviderList.accountType == 14
						|| ProviderList.accountType == 16 || ProviderList.accountType == 15)
						&& checked[1] && checked[2] && checked[3])
					checked[0] = true;
			} else {
				checked = new boolean[] { true, true, true, true, true };
			}
			for (int i = 0; i < lv.getCount(); i++) {
				lv.setItemChecked(i, checked[i]);
			}
			break;
		case AUTO_SYNC:
			// Slot 0 is direct push and slot 1 is periodic sync, matching the order of the
			// auto_sync items.
			boolean[] cbAutoSync = new boolean[2];
			if (mUserDirectPush == 1)
				cbAutoSync[0] = true;
			if (mUserPeriodicSync == 1)
				cbAutoSync[1] = true;
			for (int i = 0; i < lv.getCount(); i++) {
				lv.setItemChecked(i, cbAutoSync[i]);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Selects the item array for the collection dialog; the same three types also get their
		// own defaults and "all" rule.
		boolean configured_acc_type = ProviderList.accountType == 14
				|| ProviderList.accountType == 16
				|| ProviderList.accountType == 15 ? true
				: false;
		switch (id) {
		case WHAT_TO_SYNC:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.what_sync)
					.setMultiChoiceItems(
							configured_acc_type ? R.array.what_to_sync_zl
									: R.array.what_to_sync, null,
							new DialogInterface.OnMultiChoiceClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton, boolean isChecked) {
									AlertDialog ad = (AlertDialog) dialog;
									ListView lv = ad.getListView();
									// Ticking item 0 sets every other item to match. Toggling any
									// other item sets item 0 to true only when items 1 to n are
									// all checked, because the scan stops at the first unchecked
									// one.
									if (whichButton == 0) { // first item
										// select
										for (int i = 1; i < lv.getCount(); i++) {
											lv.setItemChecked(i, isChecked);
										}
									} else {
										boolean allChecked = false;
										for (int i = 1; i < lv.getCount(); i++) {
											allChecked = lv.isItemChecked(i);
											if (!allChecked)
												break;
										}
										// first item select
										lv.setItemChecked(0, allChecked);
									}

								}
							})
					.setPositiveButton(getString(R.string.ok_button),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									atleastOne = false;
									AlertDialog ad = (AlertDialog) dialog;
									ListView lv = ad.getListView();
									SparseBooleanArray arrayCheckedItem = lv
											.getCheckedItemPositions();
									// The string is rebuilt from scratch in fixed order. For
									// example, checking items 1 and 3 gives "EMAIL,CALENDAR".
									// Checking "all" gives all four names for every account type,
									// and only the display text differs.
									mSyncCollection = "";
									String strDisplay = "";
									if (arrayCheckedItem.get(0)) {
										mSyncCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
										if (ProviderList.accountType == 14
												|| ProviderList.accountType == 16
												|| ProviderList.accountType == 15)
											strDisplay = "Email,Contact,Calendar";
										else
											strDisplay = getString(R.string.fullsync_all_modified);
										atleastOne = true;
									} else {
										if (arrayCheckedItem.get(1)) {
											mSyncCollection = "EMAIL";
											strDisplay = getString(R.string.email_title);
											atleastOne = true;
										}
										if (arrayCheckedItem.get(2)) {
											if (mSyncCollection.trim()
													.length() == 0)
												mSyncCollection += "CONTACT";
											else
												mSyncCollection += ",CONTACT";
											if (strDisplay.length() != 0)
												strDisplay += ",";
											strDisplay += getString(R.string.contact_title);
											atleastOne = true;
										}
										if (arrayCheckedItem.get(3)) {
											if (mSyncCollection.trim()
													.length() == 0)
												mSyncCollection += "CALENDAR";
											else
												mSyncCollection += ",CALENDAR";
											if (strDisplay.length() != 0)
												strDisplay += ",";
											strDisplay += getString(R.string.menu_calendar_label);
											atleastOne = true;
										}
										if (arrayCheckedItem.get(4)) {
											if (mSyncCollection.trim()
													.length() == 0)
												mSyncCollection += "TASKS";
											else
												mSyncCollection += ",TASKS";
											if (strDisplay.length() != 0)
												strDisplay += ",";
											strDisplay += getString(R.string.menu_tasks_label);
											atleastOne = true;
										}
									}
									// With nothing checked, a warning is shown whose OK reopens
									// the chooser. Because atleastOne is false, onPrepareDialog
									// then checks every item.
									if (!atleastOne) {
										Dialog dialogWarning = new AlertDialog.Builder(
												Advanced.this)
												.setTitle(
														R.string.title_account_setup)
												.setMessage(
														getString(R.string.select_one_collection))
												.setIcon(
														android.R.drawable.ic_dialog_alert)
												.setNeutralButton(
														android.R.string.ok,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																showDialog(WHAT_TO_SYNC);
															}
														}).create();
										dialogWarning.show();
									} else {
										Button tvSyncLabel = (Button) findViewById(R.id.btnAdvWhatToSync);
										// The button shows the comma-joined labels, or the fixed
										// text chosen for "all".
										tvSyncLabel.setText(" " + strDisplay);
									}

								}
							})
					.setNegativeButton(getString(R.string.cancel_button),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case AUTO_SYNC:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.auto_sync)
					.setMultiChoiceItems(R.array.auto_sync, null,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialogInt,
										int whichButton, boolean isChecked) {
								}
							})
					.setPositiveButton(getString(R.string.ok_button),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									AlertDialog ad = (AlertDialog) dialog;
									ListView lv = ad.getListView();
									SparseBooleanArray arrayCheckedItem = lv
											.getCheckedItemPositions();
									String strAutoSync = "";
									// Only item 0 is read: it sets direct push to 1 or 0.
									if (arrayCheckedItem.get(0)) {
										mUserDirectPush = 1;
										strAutoSync = getString(R.string.direct_push_message);
									} else {
										mUserDirectPush = 0;
									}

									// periodic sync is always turned off
									mUserPeriodicSync = 0;

									// The button shows the direct push text or, when push is off,
									// no_schedules.
									Button btnAutoSync = (Button) findViewById(R.id.btnAdvAutoSync);
									if (strAutoSync.length() == 0)
										strAutoSync = getString(R.string.no_schedules);
									btnAutoSync.setText(strAutoSync);
								}
							})
					.setNegativeButton(getString(R.string.cancel_button), null)
					.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * The body is empty, so every log call in this class produces no output.
	 */
	private static void log(String msg) {
	}
}
