/*
 * Takes an event name and, on search, starts SearchEventResult with the trimmed text as
 * "SEARCH_TEXT", closing itself when that result comes back. It also checks the account's PIN
 * rules each time it resumes after a pause. onPause stamps the time and sets the shared
 * EASSync.flgOnPause flag, onResume calls pause() when the flag is set, and pause() reads the
 * account row and may start PausePinEntry. A screen on/off receiver sets flgScreen so pause() can
 * tell a screen-off from other pauses. Receivers are registered in onResume and dropped on several
 * exit paths, with unregister failures swallowed.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;

public class SearchEvent extends Activity {
	private static final int SEARCH_EVENT = 0;
	EditText txtSearchEvent;
	TextView tvEventName;
	/**
	 * Holds the last trimmed query; it is static, so it is shared by every instance of this
	 * screen.
	 */
	private static String sQuery = "";
	Button btnSearch, btnClear;
	private boolean isFinish;
	/**
	 * Wall-clock milliseconds at the last onPause; pause() subtracts it from the current time.
	 */
	long pauseTimeout = 0;
	/**
	 * Set to true by a screen-off broadcast and reset by screen-on or by pause() after it has been
	 * used.
	 */
	boolean flgScreen = false;
	static Context currentContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Clears the shared flag so that the first onResume after creation does not run the PIN
		// check.
		EASSync.flgOnPause = false;
		currentContext = SearchEvent.this;
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchevent);

		txtSearchEvent = (EditText) findViewById(R.id.editTxtEventName);
		txtSearchEvent.setHint(R.string.hint_event_name);

		btnSearch = (Button) findViewById(R.id.btnGoSearchEvent);
		btnClear = (Button) findViewById(R.id.btnClearSearchEvent);

		btnSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// Drops the screen receiver before leaving for the results screen; onResume
					// registers it again on return.
					SearchEvent.this.unregisterReceiver(mReceiver);
				} catch (Exception e) {

				}
				handleSearch();
			}
		});
		btnClear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				txtSearchEvent.setText(null);
				txtSearchEvent.requestFocus();
			}
		});
	}

	/**
	 * Reads the first row of the account table named with the AccountUtils.ihashCode() suffix,
	 * derives a timeout in milliseconds and decides whether to start PausePinEntry with request
	 * code 25. Before every prompt it sets bPinEntry, sets iPass_Exp to 1 and changes iDeviceWipe
	 * from -1 to 3.
	 */
	void pause() {

		AccountDAO acd = new AccountDAO(SearchEvent.this);

		Cursor mAccountCursor = null;
		try {
			mAccountCursor = acd.select(SearchEvent.this,"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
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
			// A positive INACTIVE_TIME counts as minutes for SERVER_TYPE "2.5" (5 gives 300000 ms)
			// and as seconds otherwise (5 gives 5000 ms). Otherwise a REMEMBER_PIN of 1, 3 or 5
			// counts as minutes (3 gives 180000 ms), and any other value leaves a timeout of 0,
			// which any elapsed time meets.
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5"))
					timeout = (iInactivity_timeout * 60) * 1000;
				else
					timeout = iInactivity_timeout * 1000;
			} else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
				timeout = (iPromptPin * 60) * 1000;
			}

			// The cursor is closed early here; the finally block checks isClosed and skips it.
			mAccountCursor.close();

			Calendar cal = Calendar.getInstance();
			long currentMillis = cal.getTimeInMillis();
			long timeVariant = currentMillis - pauseTimeout;
			// After a screen-off, a positive INACTIVE_TIME prompts once the elapsed time reaches
			// the timeout. A value of -1 prompts only with REMEMBER_PIN 1, 3 or 5, and all other
			// values never prompt.
			if (flgScreen) {
				flgScreen = false;
				if (iInactivity_timeout > 0) {
					if (timeVariant >= timeout) {
						EASSync.bPinEntry = true;
						if (EASSync.iDeviceWipe == -1)
							EASSync.iDeviceWipe = 3;
						EASSync.iPass_Exp = 1;
						Intent iAccount = new Intent(SearchEvent.this,
								PausePinEntry.class);
						startActivityForResult(iAccount, 25);
					}
				} else if (iInactivity_timeout == -1) {
					if (timeVariant >= timeout) {
						if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
							EASSync.bPinEntry = true;
							if (EASSync.iDeviceWipe == -1)
								EASSync.iDeviceWipe = 3;
							EASSync.iPass_Exp = 1;
							Intent iAccount = new Intent(SearchEvent.this,
									PausePinEntry.class);
							startActivityForResult(iAccount, 25);
						}
					}
				}
			} else {
				// Without a screen-off, REMEMBER_PIN 0 always prompts. A value of 24 prompts when
				// LAST_LOGIN differs from today's day of month as a string, such as "14" against
				// 15. Values 1, 3 and 5 prompt once the timeout has elapsed.
				if (iPromptPin == 0) {
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(SearchEvent.this,
							PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				} else {
					if (iPromptPin == 24 && !sLastLogin.equals(String
							.valueOf(cal.get(Calendar.DATE)))) {
						EASSync.bPinEntry = true;
						if (EASSync.iDeviceWipe == -1)
							EASSync.iDeviceWipe = 3;
						EASSync.iPass_Exp = 1;
						Intent iAccount = new Intent(SearchEvent.this,
								PausePinEntry.class);
						startActivityForResult(iAccount, 25);
					} else {
						if (timeVariant >= timeout) {
							if (iPromptPin == 1 || iPromptPin == 3
									|| iPromptPin == 5) {
								EASSync.bPinEntry = true;
								if (EASSync.iDeviceWipe == -1)
									EASSync.iDeviceWipe = 3;
								EASSync.iPass_Exp = 1;
								Intent iAccount = new Intent(SearchEvent.this,
										PausePinEntry.class);
								startActivityForResult(iAccount, 25);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mAccountCursor != null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if (acd != null)
				acd.close();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isFinish = isFinishing();
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		// Setting the calendar to its own time changes nothing, so pauseTimeout is simply the
		// current time in milliseconds.
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();
	}

	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp = false;

			if (EASSync.iMenuCounter == 3)
				EASSync.iMenuCounter = 1;
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		try {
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
		// The same receiver instance handles both the screen-on and the screen-off action.
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);
		// The flag is cleared before the call so the check runs once per pause.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}
	}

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

		// The shared in-app flag is cleared only when onPause did not see the activity finishing.
		if (!isFinish)
			StringUtil.flgInsideApp = false;

		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			try {
				// The exception is swallowed because the receiver may already be unregistered; the
				// call to super then keeps the default back behavior.
				unregisterReceiver(mReceiver);
			} catch (Exception e) {

			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handleSearch() {
		txtSearchEvent = (EditText) findViewById(R.id.editTxtEventName);
		// Trimming makes input with only whitespace count as empty, which shows the warning.
		sQuery = txtSearchEvent.getText().toString().trim();
		if (sQuery.length() == 0) {
			showAlertDialog(getString(R.string.one_character_warning));
		} else {
			Intent iSearch = new Intent(currentContext,
					SearchEventResult.class);
			iSearch.putExtra("SEARCH_TEXT", sQuery);
			startActivityForResult(iSearch, SEARCH_EVENT);
			// The field reference is cleared here, but handleSearch looks it up again with
			// findViewById on every call.
			txtSearchEvent = null;
		}

	}

	private void showAlertDialog(String message) {
		AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
				android.R.drawable.ic_dialog_alert).create();
		dialog.setTitle("Search Event");
		dialog.setMessage(message);
		dialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				log("Inside alertdilaog");
				txtSearchEvent.requestFocus();
			}
		});
		dialog.show();
	}

	private static void log(String msg) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// onActivityResult runs before onResume, so clearing the flag here skips the PIN check
			// that the pause for the child screen would otherwise trigger.
			EASSync.flgOnPause = false;
			// When PolicyHandler.flgWipe is set, the screen closes whatever the request code.
			if (PolicyHandler.flgWipe) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {

				}
				finish();
			} else {
				// The search result screen closes this one in every case and passes on only
				// RESULT_OK; other codes, such as 25 from PausePinEntry, leave it open.
				switch (requestCode) {
				case SEARCH_EVENT:
					if (resultCode == RESULT_OK) {
						setResult(RESULT_OK);
					}
					finish();
					break;
				}
			}

		} catch (Exception e) {

		}
	}
	
}
