/*
 * Lets the user pick a date and time and returns them to the caller as an activity result in two
 * forms: a compact "yyyyMMdd'T'HHmmss" string under DATE_STORE and a locale-formatted date under
 * DATE_DISPLAY. An optional CURRENT_TIME extra in the same compact layout seeds both pickers.
 * Between onResume and onStop it listens for a remote-wipe broadcast; while resumed it also tracks
 * screen on/off. onPause records when the screen was left, and the next onResume calls pause(),
 * which reads the account row and may launch PausePinEntry. onActivityResult then finishes the
 * screen if PolicyHandler.flgWipe is set.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarEventDateTimeSettings extends Activity {
	/**
	 * Captured in onPause; onDestroy clears StringUtil.flgInsideApp only when the activity was
	 * destroyed without isFinishing() having been true.
	 */
	private boolean isFinish;
	/**
	 * mMonth is zero-based (January is 0), matching DatePicker and GregorianCalendar.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	public String displayDate = "";
	/**
	 * Extra keys of the result intent; CalendarEventEdit reads the same key strings.
	 */
	private static final String DATE_FORMAT_STORE = "DATE_STORE";
	private static final String DATE_FORMAT_DISPLAY = "DATE_DISPLAY";
	/**
	 * Wall-clock milliseconds at the last onPause; pause() subtracts it from the current time to
	 * get how long the screen was away.
	 */
	long pauseTimeout = 0;
	/**
	 * Set by a screen-off broadcast and cleared by screen-on or when pause() consumes it; it
	 * selects which prompt rule pause() applies.
	 */
	boolean flgScreen = false;
	/**
	 * Registered in onResume and unregistered in several places, each call wrapped in try/catch
	 * because unregistering a receiver that is not registered throws IllegalArgumentException.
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
	 * Only receives while registered, from onResume to onStop.
	 */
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared so that the first onResume after creation skips the PIN check; only a later
		// onPause sets it again.
		EASSync.flgOnPause = false;
		// requestFeature has to run before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_time_settings);
		DatePicker datePicker;
		TimePicker timePicker;
		Button btnSetDateTime, btnCancelDateTime;
		datePicker = (DatePicker) findViewById(R.id.datePkr);
		timePicker = (TimePicker) findViewById(R.id.timePkr);
		btnSetDateTime = (Button) findViewById(R.id.btnSetDateTime);
		btnCancelDateTime = (Button) findViewById(R.id.btnCancelDateTime);
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			// Fixed offsets: characters 0-3 year, 4-5 month, 6-7 day, index 8 (the 'T') skipped,
			// 9-10 hour, 11-12 minute. A bundle without CURRENT_TIME, or a string shorter than 13
			// characters, throws here.
			String curTime = bun.getString("CURRENT_TIME");
			mYear = Integer.parseInt(curTime.substring(0, 4));
			mMonth = Integer.parseInt(curTime.substring(4, 6));
			// The string carries a one-based month; the pickers expect zero-based.
			mMonth--;
			mDay = Integer.parseInt(curTime.substring(6, 8));
			mHour = Integer.parseInt(curTime.substring(9, 11));
			mMinute = Integer.parseInt(curTime.substring(11, 13));
			datePicker.updateDate(mYear, mMonth, mDay);
			timePicker.setCurrentHour(mHour);
			timePicker.setCurrentMinute(mMinute);
		}
		btnSetDateTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Stops screen tracking before finishing; the catch absorbs the case where it
					// is already unregistered.
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMdd'T'HHmmss");
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"MM-dd-yyyy hh:mm aaa ");
				mYear = datePicker.getYear();
				mMonth = datePicker.getMonth();
				mDay = datePicker.getDayOfMonth();
				mHour = timePicker.getCurrentHour();
				mMinute = timePicker.getCurrentMinute();
				Intent i = new Intent();
				// Built in the default time zone with seconds at zero, so the stored string always
				// ends in "00".
				Calendar calendar = new GregorianCalendar(mYear, mMonth, mDay,
						mHour, mMinute);
				String dateString = formatter.format(calendar.getTime());
				// getDateFormat gives the device's date-only format, so the display value carries
				// no time of day; only DATE_STORE keeps hour and minute.
				displayDate = android.text.format.DateFormat.getDateFormat(
						CalendarEventDateTimeSettings.this).format(
						calendar.getTime());
				Log.i("Date" + displayDate, "server date" + dateString);
				i.putExtra(DATE_FORMAT_DISPLAY, displayDate);
				i.putExtra(DATE_FORMAT_STORE, dateString);
				setResult(RESULT_OK, i);
				finish();
			}

		});

		btnCancelDateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
				// No intent is attached, so the caller receives null data for a cancel.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

	}

	/**
	 * Loads the current account row and decides whether to show PausePinEntry. If INACTIVE_TIME is
	 * above zero, the timeout is INACTIVE_TIME minutes when SERVER_TYPE is "2.5" and seconds
	 * otherwise. If it is not, a REMEMBER_PIN of 1, 3 or 5 gives that many minutes. Example:
	 * INACTIVE_TIME 5 gives 300000 ms for "2.5" and 5000 ms for another type; INACTIVE_TIME 0 with
	 * REMEMBER_PIN 3 gives 180000 ms. Any exception, such as an empty cursor or a missing column,
	 * is printed and no prompt is shown.
	 */
	void pause() {
		AccountDAO acd = new AccountDAO(CalendarEventDateTimeSettings.this);
		Cursor mAccountCursor = null;
		try {
			mAccountCursor = acd.select(this,
					"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			// With no row, the reads below throw and the catch ends the check without a prompt.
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
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5"))
					timeout = iInactivity_timeout * 60 * 1000;
				else
					timeout = iInactivity_timeout * 1000;

			} else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {

				timeout = iPromptPin * 60 * 1000;
			}

			// Closed early; the finally block closes it only if it is still open.
			mAccountCursor.close();

			Calendar cal = Calendar.getInstance();
			// Milliseconds elapsed since the last onPause.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
			// After a screen-off, a prompt needs the elapsed time to reach the timeout, either
			// with INACTIVE_TIME above zero or with INACTIVE_TIME -1 and REMEMBER_PIN 1, 3 or 5.
			// The flag is reset, so the next resume uses the other rule unless the screen goes off
			// again.
			if (flgScreen) {
				flgScreen = false;
				if ((iInactivity_timeout > 0 && timeVariant >= timeout)
						|| (iInactivity_timeout == -1
								&& timeVariant >= timeout && (iPromptPin == 1
								|| iPromptPin == 3 || iPromptPin == 5))) {
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(CalendarEventDateTimeSettings.this, PausePinEntry.class);
					// onActivityResult does not check this request code, so any returning result
					// runs its wipe check.
					startActivityForResult(iAccount, 25);
				}
			} else {

				// Without a screen-off, a prompt follows for REMEMBER_PIN 0 on every resume, for
				// REMEMBER_PIN 24 when LAST_LOGIN differs from today's day-of-month as a string,
				// or for REMEMBER_PIN 1, 3 or 5 once the elapsed time reaches the timeout.
				if (iPromptPin == 0
						|| (iPromptPin == 24 && !sLastLogin.equals(String
								.valueOf(cal.get(Calendar.DAY_OF_MONTH))))
						|| (timeVariant >= timeout && (iPromptPin == 1
								|| iPromptPin == 3 || iPromptPin == 5))) {

					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(
							CalendarEventDateTimeSettings.this,
							PausePinEntry.class);
					startActivityForResult(iAccount, 25);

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
		// Read here because onDestroy can no longer tell whether finish() was requested.
		isFinish = isFinishing();
		// Marks that a pause happened, so the next onResume runs pause(); the captured time starts
		// the elapsed-time measurement.
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();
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
	protected void onResume() {
		super.onResume();
		// Re-registered on every resume to pair with the unregister in onStop. Screen on/off
		// actions are only delivered to receivers registered in code.
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);
		// Runs the PIN check only when an onPause has happened since the flag was last cleared.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back ends this screen, so screen tracking is stopped before the default handling runs.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				unregisterReceiver(mReceiver);

			} catch (Exception e) {

			}
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// onActivityResult runs before the following onResume; clearing the flag here stops
			// the PIN check from firing again right after the PIN screen returns.
			EASSync.flgOnPause = false;
			if (PolicyHandler.flgWipe) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {

				}
				finish();
			}

		} catch (Exception e) {

		}

	}
}
