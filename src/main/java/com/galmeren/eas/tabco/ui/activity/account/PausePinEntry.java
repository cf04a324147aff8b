/*
 * Gates return to the app behind a PIN check and handles what follows a right or wrong entry.
 * onCreate reads the stored PIN, wipe threshold, complexity and minimum length from the account
 * row, and lets pending policy values in shared preferences override the last two for the prompt
 * text. Each wrong PIN raises the static counter on EASSync; once the counter reaches the
 * threshold, the user is sent to PasswordEntry. A right PIN resets the counter, stores LAST_LOGIN,
 * and either opens PinPrompt for a pending policy or finishes with RESULT_OK. Child results arrive
 * in onActivityResult, and a remote-wipe broadcast, registered from onResume to onStop, closes the
 * screen.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.AccountHandler;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;

public class PausePinEntry extends Activity {

	Context context;

	/**
	 * Set when the mismatch dialog is shown, so that the dialog's button handlers know to clear it
	 * and empty the PIN field.
	 */
	boolean flgSec = false;
	/**
	 * Holds HAS_NEW_POLICY from the account row and stays -1 until onCreate reads it; a value of 1
	 * makes a right PIN open PinPrompt instead of finishing.
	 */
	private int hasnewPolicy = -1;
	/**
	 * Captured in onPause because isFinishing() is read there, before destruction; onDestroy uses
	 * it to decide whether to clear flgInsideApp.
	 */
	private boolean isFinish;
	
	final int PASSWORD_PROMPT = 1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Kept in a field so the anonymous listeners, the handler and the receiver can build
		// intents from it.
		context = this;
		AccountDAO acd = new AccountDAO(context);
		Cursor mAccountCursor = null;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		try {
			if (StringUtil.fromNotification){
				StringUtil.fromNotification=false;
				setResult(RESULT_OK);
				finish();
			}
			setContentView(R.layout.pinentry);

			// The table name carries the AccountUtils.ihashCode() suffix, and moveToFirst means
			// only the first row's values are read.
			mAccountCursor = acd.select(context, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();

			final String mDBOldPin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PIN"));
			int iDeviceWipe = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("DEVICE_WIPE"));
			int iComplexcity = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
			int iPassLength = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
			hasnewPolicy = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("HAS_NEW_POLICY"));
			mAccountCursor.close();
			
			int inComplexcity = -1;
			int inPassLength = -1;
			
			// A DEVICE_WIPE of -1 sets the shared threshold to 3 wrong attempts; for any other
			// value the threshold on EASSync is left as it was.
			if (iDeviceWipe == -1) {
				EASSync.iDeviceWipe = 3;
			}
			
			log("    hasnewPolicy " + hasnewPolicy);
			
			if (hasnewPolicy == 1)
			{
				SharedPreferences polchanges = context.getSharedPreferences(
						"CHANGEDPOLICIES" + AccountUtils.ihashCode(), Context.MODE_PRIVATE);

				inComplexcity = polchanges.getInt("PASS_COMPLEXCITY", -1);
				inPassLength = polchanges.getInt("MIN_PASS_LENGTH", -1);
			}

			// Both values are replaced together when either preference exists, so a preference
			// that is missing brings its -1 with it.
			if (inComplexcity != -1 || inPassLength != -1)
			{
				iComplexcity = inComplexcity;
				iPassLength = inPassLength;
			}
			
			// Complexity 0, 1 and 2 pick the alphanumeric, numeric and numeric-alpha suffixes; any
			// other value, such as -1, shows the generic label. For example, complexity 1 with
			// length 4 gives pin_minimum_msg_1 + "4" + pin_minimum_msg_numeric.
			String msg = "";
			if (iComplexcity == 0) {
				msg = getString(R.string.pin_minimum_msg_1) + iPassLength
						+ getString(R.string.pin_minimum_msg_alphanumeric);
			} else if (iComplexcity == 1) {
				msg = getString(R.string.pin_minimum_msg_1) + iPassLength
						+ getString(R.string.pin_minimum_msg_numeric);
			} else if (iComplexcity == 2) {
				msg = getString(R.string.pin_minimum_msg_1) + iPassLength
						+ getString(R.string.pin_minimum_msg_numeric_alpha);
			} else {
				msg = getString(R.string.pin_dialog_label);
			}

			TextView lblPinDIsplay = (TextView) findViewById(R.id.txtPinLabel);
			lblPinDIsplay.setText(msg);

			final EditText txtPin = (EditText) findViewById(R.id.editTxtPin);

			// When the stored PIN is all digits, the field accepts only digits.
			if (StringUtil.checkNumeric(mDBOldPin))
				txtPin.setKeyListener(new DigitsKeyListener());

			Button btnOk = (Button) findViewById(R.id.BtnPinDlg);

			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					log("pausepinEntry done button ");
					try {
						String mPin = txtPin.getText().toString();
						log("mPin: "+mPin.trim());
						log("mDBOldPin: "+mDBOldPin);
						// Both sides are trimmed, so leading or trailing spaces never cause a
						// mismatch.
						if (!mDBOldPin.trim().equals(mPin.trim())) {

							// The counter is static, so it carries across instances of this screen
							// until a right PIN or password resets it. With a threshold of 3, the
							// first two misses give counts 1 and 2 and show the mismatch dialog;
							// the third gives 3, which is not less than 3, so PasswordEntry opens
							// under request 1.
							EASSync.iDeviceWipeCount = EASSync.iDeviceWipeCount + 1;
							log("EASSync.iDeviceWipe: "+EASSync.iDeviceWipe);
							log("EASSync.iDeviceWipeCount: "+EASSync.iDeviceWipeCount);
							if (EASSync.iDeviceWipe > EASSync.iDeviceWipeCount) {

								flgSec = true;
								if (EASSync.iDeviceWipe > EASSync.iDeviceWipeCount){
									showDialog(getString(R.string.pin_mismatch));
								}
								else {
									showDialogOk(getString(R.string.pin_mismatch_first)
											+ " "
											+ EASSync.iDeviceWipeCount
											+ " "
											+ getString(R.string.pin_mismatch_second));
								}
							} else {
								
								Intent i = new Intent(context,
								PasswordEntry.class);
								startActivityForResult(i, 1);
							}
							((EditText) findViewById(R.id.editTxtPin)).requestFocus();

						} else {
							// Success path: the app is marked as entered, the pause lock is
							// cleared and the failure count starts over.
							StringUtil.flgInsideApp=true;
							EASSync.flgOnPause = false;
							EASSync.iDeviceWipeCount = 0;
							
							log(
									"11EASSync.iPass_Exp: "+EASSync.iPass_Exp);
							
							// Only the day of the month is stored; a login on the 15th writes
							// "15".
							String lst = String.valueOf(Calendar
									.getInstance().get(Calendar.DAY_OF_MONTH));
					
							String[] KEY = { "LAST_LOGIN" };
							String[] VALUES = { lst };

							AccountDAO acd = new AccountDAO(context);

							try {
								acd.update(context, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(), KEY, VALUES);
							} finally {
								if (acd != null) {
									acd.close();
								}
							}

							KEY = null;
							VALUES = null;
							log("calling finish");
							// With a pending policy, the counters are reset and PinPrompt is
							// opened to set a PIN. Its result arrives under request 1, which
							// finishes this screen.
							if (hasnewPolicy == 1){
								
								EASSync.iDeviceWipePassCount = 0;
								EASSync.iDeviceWipeCount = 0;
								EASSync.flgOnPause = true;
								EASSync.bPinEntry =   true;
								Intent i = new Intent(context,
								PinPrompt.class);
								i.putExtra("IS_PIN", true);
								startActivityForResult(i, 1);
							}
							else{
								setResult(RESULT_OK);
								finish();
							}
							

						}
					} catch (Exception xe) {
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the cursor only if the normal path did not already close it at the read, and
			// also releases the DAO.
			if (mAccountCursor != null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if (acd != null)
				acd.close();
		}
	}
	
	/**
	 * Shows a progress screen under request 9, then drops the selected account's tables on a
	 * worker thread. It marks the wipe so that onActivityResult finishes on any later result.
	 */
	private void callResetAccount() {
		EASSync.mIsProgressBarCancelled = false;
		
		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.account_reset_info));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, 9);
		
		new Thread() {

			@Override
			public void run() {

				// Direct push is switched off for the account before its tables are dropped.
				PingHandler.DIRECT_PUSH
						.put(AccountUtils.selectedAccount, false);

				if (EASSync.poling) {
				}
				AccountHandler.instance().handleDropTables(context, AccountUtils.selectedAccount);
				// Closes the progress screen started with request 9 once the drop returns.
				finishActivity(9);
				EASSync.bPinEntry=  false;
				PolicyHandler.flgWipe = true;
				setResult(RESULT_OK);
				finish();

			}

		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// After a wipe, every result closes this screen without setting a result code.
		if(PolicyHandler.flgWipe)
			finish();
		else{
			
			switch (requestCode) {
			// Request 1 comes from PasswordEntry or PinPrompt; either return passes RESULT_OK up.
			case 1:
				setResult(RESULT_OK);
				finish();
				break;
			// Request 25 comes from the handler after a right password. A PROCESS_ERROR extra is
			// forwarded with the intent; otherwise the screen finishes only when bPinEntry is
			// false.
			case 25:
				if (intent != null && intent.getBooleanExtra("PROCESS_ERROR", false)) {
					setResult(RESULT_OK, intent);
					finish();
				}
				else if(!EASSync.bPinEntry){
					setResult(RESULT_OK);
					finish();
				}
				break;
			}
		}
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed after setting RESULT_CANCELED, so it does not close this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		isFinish = isFinishing();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// flgInsideApp is cleared only when destruction was not preceded by finish(), for example
		// when the system removes the activity.
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}
		super.onDestroy();
	}

	/**
	 * Single-button alert; OK empties the PIN field only when flgSec was set by a mismatch.
	 */
	void showDialog(String stmt) {
		AlertDialog dialog = new AlertDialog.Builder(PausePinEntry.this)
				.setTitle(R.string.security_label)
				.setMessage(stmt)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (flgSec) {
									flgSec = false;
									((EditText) findViewById(R.id.editTxtPin))
											.setText("");
								}
							}
						}).create();
		dialog.show();
	}

	/**
	 * OK moves on to the password dialog, and Cancel empties the PIN field like showDialog does.
	 */
	void showDialogYesNo(String stmt) {
		AlertDialog dialog = new AlertDialog.Builder(PausePinEntry.this)
				.setTitle(getString(R.string.security_label))
				.setMessage(stmt)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								showPasswordDialog();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (flgSec) {
									flgSec = false;
									((EditText) findViewById(R.id.editTxtPin))
											.setText("");
								}
							}
						}).create();
		dialog.show();
	}

	/**
	 * OK opens PasswordEntry under request 1, whose result finishes this screen.
	 */
	void showDialogOk(String stmt) {
		AlertDialog dialog = new AlertDialog.Builder(PausePinEntry.this)
				.setTitle(getString(R.string.security_label))
				.setMessage(stmt)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								Intent i = new Intent(context,
										PasswordEntry.class);
								startActivityForResult(i, 1);
							}
						}).create();
		dialog.show();
	}

	/**
	 * Compares the typed text with EASSync.sPassword, trimming only the stored side, and posts 0
	 * for a match or 1 for a mismatch to mHandler.
	 */
	void showPasswordDialog() {

		final View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.password, null);

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.security_label)
				.setView(textEntryView)

				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								log(
										"EASSync.sPassword: "+EASSync.sPassword);

								String sPassword = ((EditText) ((AlertDialog) dialog)
										.findViewById(R.id.password_edit))
										.getText().toString();

								log("sPassword: "+sPassword);

								final Message msgObj = new Message();

								if (EASSync.sPassword.trim().equals(sPassword)) {
									// A right password resets the PIN failure count before
									// PinPrompt opens.
									EASSync.iDeviceWipeCount = 0;
									msgObj.what = 0;
									mHandler.sendMessage(msgObj);
								} else {

									msgObj.what = 1;
									mHandler.sendMessage(msgObj);
								}
							}
						}).setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* User clicked cancel */
							}
						}).create();
		dialog.show();

	}

	public static void log(String msg) {
	}

	/**
	 * Runs on the UI thread. Message 0 opens PinPrompt under request 25, and message 1 reports a
	 * wrong password in an alert.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Intent i = new Intent(context,
				PinPrompt.class);
				i.putExtra("IS_PIN", true);
				startActivityForResult(i, 25);
				break;
			case 1:
				showDialog("Wrong password");
				break;
			}
		}
	};

	/**
	 * Finishes this screen when the remote-wipe action arrives and resets menu counter 3 to 1.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp=false;
			if(EASSync.iMenuCounter==3){
				EASSync.iMenuCounter=1;
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// The exception is swallowed so that an unregister without a matching registration
			// does not crash the stop.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception er) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume and paired with the unregister in onStop, so wipes are heard
		// only while the screen is started.
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
	}
}
