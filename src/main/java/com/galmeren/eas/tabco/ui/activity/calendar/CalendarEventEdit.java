/*
 * Shows an event-editing form whose start, end and reminder fields each open a separate screen for
 * input. Start and end open CalendarEventDateTimeSettings, and the reminder field opens
 * ReminderSettings, each with its own request code. onActivityResult routes on that code and
 * copies the returned string into the matching field. The invite checkbox shows or hides the
 * attendee rows. Between onResume and onStop a remote-wipe broadcast finishes the screen.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.StringUtil;

public class CalendarEventEdit extends Activity {
	/**
	 * Request codes; onActivityResult treats any other code by finishing this activity.
	 */
	static final int START_DATE_TIME_VALUE = 0;
	static final int END_DATE_TIME_VALUE = 1;
	static final int REMINDER_VALUE = 2;

	/**
	 * These must match the extra keys CalendarEventDateTimeSettings writes. REMINDER_VALUE_SET is
	 * the key read from the reminder screen's result.
	 */
	private static final String DATE_FORMAT_STORE = "DATE_STORE";
	private static final String DATE_FORMAT_DISPLAY = "DATE_DISPLAY";
	private static final String REMINDER_VALUE_SET = "REMINDER";
	/**
	 * Captured in onPause before super; onDestroy clears StringUtil.flgInsideApp only when the
	 * activity was destroyed without a finish request.
	 */
	private boolean isFinish;
	/**
	 * Registered in onResume and unregistered in onStop, so wipe broadcasts are handled only while
	 * the screen is started.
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
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_event_edit);
		TextView lbl = (TextView) findViewById(R.id.lblCalendarEdit);
		lbl.setText("Edit");
		lbl.setVisibility(View.VISIBLE);
		Button btnSavePhone = (Button) findViewById(R.id.btnCalEditSaveonPhone);
		Button btnSaveServer = (Button) findViewById(R.id.btnCalEditSaveonServer);
		Button btnInvite = (Button) findViewById(R.id.btnCalEditInvitebyMail);
		Button btnReset = (Button) findViewById(R.id.btnCalEditReset);
		EditText editTxtStartDateTime = (EditText) findViewById(R.id.txtCalEditStartTime);
		EditText editTxtEndDateTime = (EditText) findViewById(R.id.txtCalEditEndTime);
		ToggleButton tglVibrate = (ToggleButton) findViewById(R.id.tglBtnCalEditVibrate);
		// Views used inside the anonymous listeners are declared final so the inner classes can
		// capture them.
		final EditText editTxtReminder = (EditText) findViewById(R.id.txtCalEditReminder);
		CheckBox chkBoxInvitee = (CheckBox) findViewById(R.id.chckCalEditInvite);
		final TextView lblReq = (TextView) findViewById(R.id.lblCalEditRequired);
		final EditText editTxtReq = (EditText) findViewById(R.id.txtCalEditRequired);
		final TextView lblResource = (TextView) findViewById(R.id.lblCalEditResource);
		final EditText editTxtResource = (EditText) findViewById(R.id.txtCalEditResource);
		final TextView lblOptional = (TextView) findViewById(R.id.lblCalEditOptional);
		final EditText editTxtOptional = (EditText) findViewById(R.id.txtCalEditOptional);
		// When checked, the three attendee labels and fields become visible. When unchecked they
		// become GONE, which also frees their layout space.
		chkBoxInvitee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chkBoxInvitee.isChecked()) {
					lblReq.setVisibility(View.VISIBLE);
					editTxtReq.setVisibility(View.VISIBLE);
					lblResource.setVisibility(View.VISIBLE);
					editTxtResource.setVisibility(View.VISIBLE);
					lblOptional.setVisibility(View.VISIBLE);
					editTxtOptional.setVisibility(View.VISIBLE);
				} else {
					lblReq.setVisibility(View.GONE);
					editTxtReq.setVisibility(View.GONE);
					lblResource.setVisibility(View.GONE);
					editTxtResource.setVisibility(View.GONE);
					lblOptional.setVisibility(View.GONE);
					editTxtOptional.setVisibility(View.GONE);
				}
			}
		});

		btnSavePhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		btnSaveServer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		btnInvite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// No CURRENT_TIME extra is passed, so the picker screen skips seeding and shows its
		// widgets' initial values.
		editTxtStartDateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CalendarEventEdit.this,
						CalendarEventDateTimeSettings.class);

				startActivityForResult(intent, START_DATE_TIME_VALUE);

			}
		});

		editTxtEndDateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CalendarEventEdit.this,
						CalendarEventDateTimeSettings.class);

				startActivityForResult(intent, END_DATE_TIME_VALUE);

			}
		});

		tglVibrate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tglVibrate.isChecked();
			}
		});

		editTxtReminder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CalendarEventEdit.this,
						ReminderSettings.class);

				startActivityForResult(intent, REMINDER_VALUE);

			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked. A cancel from the picker returns null data, which the null
		// checks skip, leaving the field unchanged. Only the display form of the date is shown;
		// the DATE_STORE extra is not read here.
		switch (requestCode) {
		case START_DATE_TIME_VALUE:
			if (data != null) {
				Bundle extras = data.getExtras();
				String strDateDisplay = extras.getString(DATE_FORMAT_DISPLAY);
				// The views from onCreate are locals there, so each one is looked up again by id.
				EditText txtStartTime = (EditText) findViewById(R.id.txtCalEditStartTime);
				txtStartTime.setText(strDateDisplay);

			}

			break;

		case END_DATE_TIME_VALUE:
			if (data != null) {
				Bundle extras = data.getExtras();
				String strDateDisplay = extras.getString(DATE_FORMAT_DISPLAY);
				EditText txtEndTime = (EditText) findViewById(R.id.txtCalEditEndTime);
				txtEndTime.setText(strDateDisplay);
			}

			break;

		case REMINDER_VALUE:
			if (data != null) {
				Bundle extrasReminder = data.getExtras();
				String strreminder = extrasReminder.getString(REMINDER_VALUE_SET);
				EditText txtReminder = (EditText) findViewById(R.id.txtCalEditReminder);
				txtReminder.setText(strreminder);
			}

			break;

		// Any request code other than the three above closes this screen.
		default:
			finish();
			break;
		}

	}
	@Override
	protected void onStop() {
		super.onStop();
		// The catch absorbs the exception thrown when the receiver is not registered.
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
		// isFinishing() is read before super.onPause and kept for onDestroy.
		isFinish = isFinishing();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (!isFinish) {
			StringUtil.flgInsideApp = false;

		}
		super.onDestroy();
	}

}
