/*
 * Shows the event-edit layout titled "New Event" and lets the user fill the start, end and
 * reminder fields by starting picker activities for a result. Each field's click launches
 * CalendarEventDateTimeSettings or ReminderSettings with its own request code, and
 * onActivityResult uses that code to put the returned text into the matching field. While in the
 * foreground it listens for the remote-wipe broadcast, and on receipt it closes itself and resets
 * shared flags on StringUtil and EASSync. onPause records whether the activity is finishing, so
 * onDestroy clears the in-app flag only for other kinds of destruction.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.StringUtil;

public class CalendarNewEvent extends Activity {
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so they must
	 * stay distinct.
	 */
	static final int START_DATE_TIME_VALUE = 0;
	static final int END_DATE_TIME_VALUE = 1;
	static final int REMINDER_VALUE = 2;
	private boolean isFinish;
	private static final String DATE_FORMAT_STORE = "DATE_STORE";
	/**
	 * Extra key whose value the date-time picker returns as the text shown in the start and end
	 * fields.
	 */
	private static final String DATE_FORMAT_DISPLAY = "DATE_DISPLAY";
	/**
	 * Must match the key ReminderSettings uses when it puts its result extra.
	 */
	private static final String REMINDER_VALUE_SET = "REMINDER";

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView, or the platform throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_event_edit);

		final TextView lbl = (TextView) findViewById(R.id.lblCalendarEdit);
		lbl.setText("New Event");
		lbl.setVisibility(View.VISIBLE);

		final Button btnSavePhone = (Button) findViewById(R.id.btnCalEditSaveonPhone);
		final Button btnSaveServer = (Button) findViewById(R.id.btnCalEditSaveonServer);
		final Button btnInvite = (Button) findViewById(R.id.btnCalEditInvitebyMail);
		final Button btnReset = (Button) findViewById(R.id.btnCalEditReset);

		final EditText editTxtStartDateTime = (EditText) findViewById(R.id.txtCalEditStartTime);
		final EditText editTxtEndDateTime = (EditText) findViewById(R.id.txtCalEditEndTime);
		final EditText editTxtReminder = (EditText) findViewById(R.id.txtCalEditReminder);

		btnSavePhone.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			}

		});

		btnSaveServer.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

			}

		});

		btnInvite.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			}
		});

		btnReset.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			}
		});

		// The start and end fields open the same picker, so only the request code tells
		// onActivityResult which field to fill.
		editTxtStartDateTime.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent calDateTime = new Intent(CalendarNewEvent.this,
						CalendarEventDateTimeSettings.class);
				startActivityForResult(calDateTime, START_DATE_TIME_VALUE);
			}

		});
		editTxtEndDateTime.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent calDateTime = new Intent(CalendarNewEvent.this,
						CalendarEventDateTimeSettings.class);
				startActivityForResult(calDateTime, END_DATE_TIME_VALUE);
			}

		});
		// No extras are passed, so ReminderSettings gets a null bundle and keeps its layout's
		// default selection.
		editTxtReminder.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent calDateTime = new Intent(CalendarNewEvent.this,
						ReminderSettings.class);
				startActivityForResult(calDateTime, REMINDER_VALUE);
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case START_DATE_TIME_VALUE:
			// data is null when the picker finishes without setting a result, as on cancel, so the
			// field keeps its text.
			if (data != null) {
				Bundle bun = data.getExtras();
				EditText txtStartTime = (EditText) findViewById(R.id.txtCalEditStartTime);
				txtStartTime.setText(bun.getString(DATE_FORMAT_DISPLAY));
			}
			break;
		case END_DATE_TIME_VALUE:
			if (data != null) {
				Bundle bun = data.getExtras();
				EditText txtEndTime = (EditText) findViewById(R.id.txtCalEditEndTime);
				txtEndTime.setText(bun.getString(DATE_FORMAT_DISPLAY));
			}
			break;
		case REMINDER_VALUE:
			if (data != null) {
				Bundle bun_reminder = data.getExtras();
				EditText txtReminder = (EditText) findViewById(R.id.txtCalEditReminder);
				txtReminder.setText(bun_reminder.getString(REMINDER_VALUE_SET));
			}
			break;
		// Any unknown request code closes this screen.
		default:
			finish();
			break;
		}
	}
	/**
	 * Runs on the remote-wipe broadcast, and only while registered between onResume and onStop.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp = false;

			// Only the value 3 is changed, to 1; every other counter value is left as it is.
			if (EASSync.iMenuCounter == 3)
				EASSync.iMenuCounter = 1;
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// unregisterReceiver throws when the receiver is not registered; the exception is
		// swallowed so that onStop cannot crash.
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

	}

	@Override
	protected void onPause() {
		// Reads isFinishing() while the activity is still pausing, so that onDestroy can tell a
		// finish() from a system teardown.
		isFinish = isFinishing();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (!isFinish)
			StringUtil.flgInsideApp = false;
		super.onDestroy();
	}
}
