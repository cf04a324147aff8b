/*
 * Lets the user pick the start and end date and time of an out-of-office period and returns them
 * to the caller. onCreate fills the two Calendar fields and the four text fields, first from
 * intent extras and otherwise from entries 15 and 17 of SettingsExpList.vOOF; the picker listeners
 * then write into the same calendars. OK returns the values only when all four fields are filled
 * and end is after start. Alongside this, onPause records a timestamp, and onResume calls pause(),
 * which reads the account row and may launch PausePinEntry, while broadcast receivers track screen
 * state and a remote wipe.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TimePicker;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OutOfOfficeDatePicker extends Activity {

	TabHost mTabHost;

	/**
	 * These fields only show text: the date in the device's locale format and the time as "hh:mm
	 * aa". The values that are returned are read from start and end, and OK only checks that the
	 * fields are non-empty.
	 */
	EditText startDate = null;
	EditText startTime = null;
	EditText endDate = null;
	EditText endTime = null;

	/**
	 * start and end are the working values shared by onCreate, the four picker listeners and the
	 * OK handler.
	 */
	Calendar start = null;
	Calendar end = null;

	/**
	 * Uses month-day-year order, which matches the parsing in onCreate: split("-") gives month at
	 * index 0, day at index 1 and year at index 2, so the extras this class returns can be passed
	 * back in.
	 */
	SimpleDateFormat dateFormatter = new SimpleDateFormat("MM-dd-yyyy");

	/**
	 * The 24-hour format is what goes into the result extras and what onCreate splits on ":". The
	 * 12-hour display format matches the time pickers, which open with is24HourView false.
	 */
	SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
	SimpleDateFormat timeFormatterDisplay = new SimpleDateFormat("hh:mm aa");
	String sStartDate = "";
	String sEndDate = "";
	int iHH = 0;

	/**
	 * Holds the milliseconds converted from a vOOF entry. The start branch sets it and the end
	 * branch then overwrites it.
	 */
	long time = -1;

	/**
	 * Set from isFinishing() in onPause so that onDestroy can tell an explicit finish from a
	 * destruction by the system.
	 */
	private boolean isFinish;

	
/**
 * Wall-clock milliseconds at the last onPause; pause() subtracts this value from the current time
 * to get the time spent away.
 */
long pauseTimeout=0;
/**
 * Set true by the screen-off broadcast; pause() uses it to choose which PIN rule applies and then
 * resets it.
 */
boolean flgScreen = false;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared here so that the first onResume after creation does not run the PIN check in
		// pause().
		EASSync.flgOnPause = false;
		 // Window features must be requested before setContentView, or the call throws.
		 getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.oof_customduration);
		// Both calendars start at the current moment with seconds and milliseconds cleared, so
		// no leftovers take part in the end.after(start) check.
		start = Calendar.getInstance();
		end = Calendar.getInstance();
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		end.set(Calendar.SECOND, 0);
		end.set(Calendar.MILLISECOND, 0);

		startDate = (EditText) findViewById(R.id.etStartDate);
		startTime = (EditText) findViewById(R.id.etStartTime);
		endDate = (EditText) findViewById(R.id.etEndDate);
		endTime = (EditText) findViewById(R.id.etEndTime);

		// Reads extras from the launching intent, so it expects an extras bundle to be present.
		// When START_DATE is present and non-blank, START_TIME must also be present in "HH:mm"
		// form. If neither source applies, start stays at the current time but its text fields
		// stay empty, and OK will warn until the user picks values.
		if (getIntent().getExtras().getString("START_DATE") != null && getIntent().getExtras().getString("START_DATE").trim().length() > 0) {
			String[] tempStart = getIntent().getExtras().getString("START_DATE").split("-");
			int sYear = Integer.parseInt(tempStart[2]);
			int sMonth = Integer.parseInt(tempStart[0]);
			int sDate = Integer.parseInt(tempStart[1]);

			start.set(Calendar.YEAR, sYear);
			// Calendar months are zero-based, so a month of 3 in the string becomes MONTH 2.
			start.set(Calendar.MONTH, sMonth - 1);
			start.set(Calendar.DAY_OF_MONTH, sDate);
			startDate.setText(DateFormat.getDateFormat(this).format(start.getTime()));

			// This local array hides the field named time inside this block.
			String[] time = getIntent().getExtras().getString("START_TIME").split(":");

			int sHH= Integer.parseInt(time[0]);
			start.set(Calendar.HOUR_OF_DAY, sHH);
			
			int sMM = Integer.parseInt(time[1]);
log("sStart TIME: "+sHH +":"+sMM);			
			start.set(Calendar.MINUTE,sMM);
			startTime.setText(timeFormatterDisplay.format(start.getTime()));

		}

		else if (SettingsExpList.vOOF.size() > 0 && SettingsExpList.vOOF.elementAt(15).trim().length() > 0) {
			// Converts the vOOF entry to milliseconds, then back to a local-time string. The
			// substring indices below read the year from characters 0-3, the month from 4-5, the
			// day from 6-7, the hour from 9-10 and the minute from 11-12; character 8 is skipped.
			time = CalculateDays.instance(OutOfOfficeDatePicker.this).convertUTC_YYYYMMDDTHHMMSS(SettingsExpList.vOOF.elementAt(15).trim());
			sStartDate = CalculateDays.instance(OutOfOfficeDatePicker.this)
					.convertTimeL_G_L(time, false);

			int sYear = Integer.parseInt(sStartDate.substring(0, 4));
			int sMonth = Integer.parseInt(sStartDate.substring(4, 6));
			int sDate = Integer.parseInt(sStartDate.substring(6, 8));
			


			
			start.set(Calendar.YEAR, sYear);
			start.set(Calendar.MONTH, sMonth - 1);
			start.set(Calendar.DAY_OF_MONTH, sDate);
			startDate.setText(DateFormat.getDateFormat(this).format(start.getTime()));

			int sHH= Integer.parseInt(sStartDate.substring(9, 11));
			start.set(Calendar.HOUR_OF_DAY, sHH);
			
			int sMM = Integer.parseInt(sStartDate.substring(11, 13));
log("sStart TIME: "+sHH +":"+sMM);			
			start.set(Calendar.MINUTE,sMM);
			startTime.setText(timeFormatterDisplay.format(start.getTime()));
			
		}

		// Works the same way as the start branch, using END_DATE and END_TIME and falling back to
		// vOOF entry 17.
		if (getIntent().getExtras().getString("END_DATE") != null && getIntent().getExtras().getString("END_DATE").trim().length() > 0) {
			String[] tempEnd = getIntent().getExtras().getString("END_DATE").split("-");
			int sYear = Integer.parseInt(tempEnd[2]);
			int sMonth = Integer.parseInt(tempEnd[0]);
			int sDate = Integer.parseInt(tempEnd[1]);

			end.set(Calendar.YEAR, sYear);
			end.set(Calendar.MONTH, sMonth - 1);
			end.set(Calendar.DAY_OF_MONTH, sDate);
			endDate.setText(DateFormat.getDateFormat(this).format(end.getTime()));
			
			String[] time = getIntent().getExtras().getString("END_TIME").split(":");
			int eHH= Integer.parseInt(time[0]);
			end.set(Calendar.HOUR_OF_DAY, eHH);
			
			int eMM = Integer.parseInt(time[1]);
			end.set(Calendar.MINUTE, eMM);
log("sEnd TIME: "+eHH +":"+eMM);			
			
			endTime.setText(timeFormatterDisplay.format(end.getTime()));

		}

		else if (SettingsExpList.vOOF.size() > 0 && SettingsExpList.vOOF.elementAt(17).trim().length() > 0) {
			time = CalculateDays.instance(OutOfOfficeDatePicker.this).convertUTC_YYYYMMDDTHHMMSS(SettingsExpList.vOOF.elementAt(17).trim());
			
			sEndDate = CalculateDays.instance(OutOfOfficeDatePicker.this)
					.convertTimeL_G_L(time, false);
log("sEndDate: " +sEndDate);			
			int eYear = Integer.parseInt(sEndDate.substring(0, 4));
			int eMonth = Integer.parseInt(sEndDate.substring(4, 6));
			int eDate = Integer.parseInt(sEndDate.substring(6, 8));
			


			end.set(Calendar.YEAR, eYear);
			end.set(Calendar.MONTH, eMonth - 1);
			end.set(Calendar.DAY_OF_MONTH, eDate);
			endDate.setText(DateFormat.getDateFormat(this).format(end.getTime()));
			
			int eHH= Integer.parseInt(sEndDate.substring(9, 11));
			end.set(Calendar.HOUR_OF_DAY, eHH);
			
			
			int eMM = Integer.parseInt(sEndDate.substring(11, 13));
			end.set(Calendar.MINUTE, eMM);
log("sEnd TIME: "+eHH +":"+eMM);			
			endTime.setText(timeFormatterDisplay.format(end.getTime()));
		}

		startDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startDate.requestFocusFromTouch();
				// Each dialog opens on the calendar's current value. Calendar.DATE is the same
				// field as DAY_OF_MONTH.
				DatePickerDialog dialog = new DatePickerDialog(OutOfOfficeDatePicker.this, mStartDateSetListener,
						start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE));
				dialog.setTitle(R.string.label_date);
				dialog.show();
			}

		});

		endDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				endDate.requestFocusFromTouch();
				DatePickerDialog dialog = new DatePickerDialog(OutOfOfficeDatePicker.this, mEndDateSetListener,
						end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DATE));
				dialog.setTitle(R.string.label_date);
				dialog.show();
			}

		});

		startTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startTime.requestFocusFromTouch();
				TimePickerDialog dialog = new TimePickerDialog(OutOfOfficeDatePicker.this, mStartTimeSetListener,
						start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), false);
				dialog.show();
			}
		});

		endTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				endTime.requestFocusFromTouch();
				TimePickerDialog dialog = new TimePickerDialog(OutOfOfficeDatePicker.this, mEndTimeSetListener,
						end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), false);
				dialog.show();
			}
		});

		final Button btnOk = (Button) findViewById(R.id.btnOofDurationOk);
		Button btnCancel = (Button) findViewById(R.id.btnOofDurationCancel);

		// unregisterReceiver throws if mReceiver is not registered, for example after back or an
		// earlier button press, so the exception is swallowed.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {

				}

				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {

				}

				// All four fields must hold text. The calendars always have values, so this test
				// is what catches a field the user never set.
				if (startDate.getText() == null || startDate.getText().toString().length() == 0
						|| startTime.getText() == null || startTime.getText().toString().length() == 0
						|| endDate.getText() == null || endDate.getText().toString().length() == 0
						|| endTime.getText() == null || endTime.getText().toString().length() == 0) {
					AlertDialog dialog = new AlertDialog.Builder(OutOfOfficeDatePicker.this).setTitle(R.string.titleOutOfOffice)
							.setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.oof_enter_values_warning)
							.setPositiveButton(android.R.string.ok, null).create();

					dialog.show();
					return;

				}
				
				else if (end.after(start)) {
					Intent i = new Intent();
					
					
					log(" startDate.getText().toString(): " + startDate.getText().toString());
					log(" endDate.getText().toString(): " + endDate.getText().toString());
					
					
						// The extras use the same formats onCreate parses, so the caller can
						// reopen this screen with the chosen values.
						i.putExtra("START_DATE", dateFormatter.format(start.getTime()));
					
						i.putExtra("END_DATE", dateFormatter.format(end.getTime()));
						

						i.putExtra("START_TIME", timeFormatter.format(start.getTime()));
						
						i.putExtra("END_TIME", timeFormatter.format(end.getTime()));


					
					setResult(Activity.RESULT_OK, i);
					finish();
					
				} 
				
				else {
					AlertDialog dialog = new AlertDialog.Builder(OutOfOfficeDatePicker.this).setTitle(R.string.titleOutOfOffice)
							.setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.oof_duration_warning)
							.setPositiveButton(android.R.string.ok, null).create();

					dialog.show();
				}

			}
		});

	}

	/**
	 * The date listeners change only the year, month and day, so any time already chosen is kept.
	 */
	private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			start.set(Calendar.YEAR, year);
			start.set(Calendar.MONTH, monthOfYear);
			start.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			startDate.setText(DateFormat.getDateFormat(OutOfOfficeDatePicker.this).format(start.getTime()));
		}
	};

	private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			end.set(Calendar.YEAR, year);
			end.set(Calendar.MONTH, monthOfYear);
			end.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			endDate.setText(DateFormat.getDateFormat(OutOfOfficeDatePicker.this).format(end.getTime()));
		}
	};

	private TimePickerDialog.OnTimeSetListener mStartTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// Seconds are zeroed again here; milliseconds were already cleared in onCreate and no
			// listener sets them.
			start.set(Calendar.HOUR_OF_DAY, hourOfDay);
			start.set(Calendar.MINUTE, minute);
			start.set(Calendar.SECOND, 0);
			startTime.setText(timeFormatterDisplay.format(start.getTime()));
		}
	};

	private TimePickerDialog.OnTimeSetListener mEndTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			end.set(Calendar.HOUR_OF_DAY, hourOfDay);
			end.set(Calendar.MINUTE, minute);
			end.set(Calendar.SECOND, 0);
			endTime.setText(timeFormatterDisplay.format(end.getTime()));

		}
	};

	
	
	/**
	 * Decides from the account row whether to require PIN entry after a resume. The timeout comes
	 * from one of two columns. If INACTIVE_TIME is positive, it counts minutes for server type
	 * "2.5" and seconds otherwise: a value of 5 gives 300000 ms or 5000 ms. Otherwise a
	 * REMEMBER_PIN of 1, 3 or 5 counts minutes, so 3 gives 180000 ms.
	 */
	void pause()
	{
		
		Cursor mAccountCursor=null;
		AccountDAO acd = new AccountDAO(this);
		try {
			// The table name is built by adding the account hash to a fixed prefix; the code reads
			// only the first row.
			mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType=mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			long timeout = 0;
			
			
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5"))
					timeout = iInactivity_timeout * 60 * 1000;
				
				else
					timeout = iInactivity_timeout * 1000;

			} else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)
				timeout = iPromptPin * 60 * 1000;
			
			mAccountCursor.close();
			
			long timeVariant = 0;
			
			
			Calendar cal = Calendar.getInstance();
			timeVariant = cal.getTimeInMillis() - pauseTimeout;

			// After the screen went off, a PIN is needed if the inactivity timeout has passed, or
			// if INACTIVE_TIME is -1 and the 1, 3 or 5 minute REMEMBER_PIN period has passed.
			if (flgScreen) {
				flgScreen = false;

				if ((iInactivity_timeout > 0 && timeVariant >= timeout)
						|| (iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5))) {

					// Sets shared EASSync state before starting PausePinEntry with request code
					// 25, which onActivityResult handles. iDeviceWipe changes only when it is -1.
					EASSync.bPinEntry = true;
					if(EASSync.iDeviceWipe==-1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);

				}

			} else {
				
				// Without a screen-off, a PIN is needed in three cases: REMEMBER_PIN is 0 (every
				// resume); it is 24 and LAST_LOGIN differs from today's day of month; or it is 1,
				// 3 or 5 and that many minutes have passed.
				if(iPromptPin==0||(iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DATE)))) ||(timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)))
					{
					EASSync.bPinEntry = true;
					if(EASSync.iDeviceWipe==-1)
					EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);

					
				}
			}

		} catch (Exception e) {

			// Any failure here, such as an empty cursor or a missing column, is printed and no PIN
			// screen is shown.
			e.printStackTrace();
		} finally {
			
			// On the normal path the cursor was already closed above, so the close happens only
			// when an exception skipped that step.
			if (mAccountCursor != null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if (acd != null) 
				acd.close();
			
		}
	}
	
	protected void onPause() {

		super.onPause();
		isFinish = isFinishing();

		EASSync.flgOnPause = true;

		// Getting the time and setting it back leaves it unchanged, so pauseTimeout is simply the
		// current time in milliseconds.
		Calendar cal = Calendar.getInstance();
		Date dateTime = cal.getTime();
		cal.setTime(dateTime);
		pauseTimeout = cal.getTimeInMillis();
	}

	@Override
	protected void onStop() {

		super.onStop();
		try {
			// Matches the registration of mWipeReceiver in onResume, so the receiver is registered
			// only while the activity is between onResume and onStop.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		

		
		// mReceiver is registered twice, once for each screen action. A single unregisterReceiver
		// call removes every filter registered for it.
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);
		// onActivityResult runs before onResume and clears flgOnPause, so returning from
		// PausePinEntry does not trigger a second check.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
		
			pause();
		}
	}

	@Override
	protected void onDestroy() {
		// StringUtil.flgInsideApp is cleared only when the system destroyed the activity without
		// finish having been called.
		if (!isFinish)
			StringUtil.flgInsideApp=false;
		try {

			unregisterReceiver(mReceiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}
	
	 BroadcastReceiver mReceiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {
				
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

					// Only sets the flag; pause() reads it on the next resume.
					flgScreen = true;
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					flgScreen = false;
				}
			}

		};

		BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {
				// On a remote-wipe broadcast the activity closes and clears the inside-app flag.
				// An iMenuCounter of 3 is reset to 1.
				finish();
				StringUtil.flgInsideApp = false;
				if (EASSync.iMenuCounter == 3) {
					EASSync.iMenuCounter = 1;
					
				}
			}
		};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {

				// Unregisters the screen receiver before the default back handling runs; an
				// exception means it was not registered.
				unregisterReceiver(mReceiver);
				
			} catch (Exception e) {

			}

			break;
		default:

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Always clears flgOnPause. If PolicyHandler.flgWipe is set, the activity finishes whatever
	 * the request code is.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		try {

			EASSync.flgOnPause = false;

			if (PolicyHandler.flgWipe) {
				try {

					unregisterReceiver(mReceiver);
				} catch (Exception e) {

				}
				
				finish();
			} 
			
			else {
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
		} catch (Exception e) {
		}

	}
	
	
	
	
	
	/**
	 * The body is empty, so the log calls above produce no output.
	 */
	private static void log(String msg) {
	}
}
