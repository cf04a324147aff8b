/*
 * Lets the user choose a reminder as None, On Time or a custom interval, and returns the choice as
 * the "REMINDER" extra with RESULT_OK. The custom interval moves through a fixed list with
 * increment and decrement buttons that wrap at both ends. The current list position is kept as the
 * tag of the reminder text view and parsed again on every press, so the tag and the shown text
 * must change together. The three radio buttons are coordinated by hand: each click unchecks the
 * other two and shows or hides the custom controls. A "REM_VALUE" extra, when present, preselects
 * the matching choice.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.StringUtil;

public class ReminderSettings extends Activity {
	/**
	 * tag is the position most recently parsed from the view tag; length is the last valid index,
	 * 14 for the 15 entries.
	 */
	int tag, length;
	int index;
	private String mReminder;
	private static final String REMINDER_VALUE = "REMINDER";
	static Context currentContext;
	private boolean isFinish;
	
	/**
	 * The order matters, since the buttons step through indexes and getPosition matches incoming
	 * text against these exact strings.
	 */
	private final String[] reminder_interval = new String[] { "5 mins",
			"10 mins", "15 mins", "30 mins", "1 hour", "2 hours", "3 hours",
			"4 hours", "8 hours", "0.5 day", "1 day", "2 days", "3 days",
			"1 week", "2 weeks" };

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentContext = ReminderSettings.this;
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reminders);

		// With 15 entries this is 14, the wrap point for both buttons.
		length = reminder_interval.length - 1;
		final TextView txtreminder = (TextView) findViewById(R.id.tvReminder);
		final RadioButton rdBtnCustom = (RadioButton) findViewById(R.id.rdBtnCustom);
		final RadioButton rdBtnOnTime = (RadioButton) findViewById(R.id.rdBtnOnTime);
		final RadioButton rdBtnNone = (RadioButton) findViewById(R.id.rdBtnNone);

		final Button btnIncrement = (Button) findViewById(R.id.btnReminderIncr);
		btnIncrement.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// toString() lets the tag parse whether it was stored as a String or, after a
				// decrement wrap, as an Integer.
				tag = Integer.parseInt(txtreminder.getTag().toString());
				// Wraps forward: from "2 weeks" at index 14 the next press shows "5 mins" at index
				// 0.
				if (tag == length) {
					txtreminder.setText(reminder_interval[0]);
					txtreminder.setTag("0");
				} else {
					txtreminder.setText(reminder_interval[tag + 1]);
					txtreminder.setTag("" + (tag + 1));
				}
			}
		});

		final Button btnDecrement = (Button) findViewById(R.id.btnReminderDecr);
		btnDecrement.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tag = Integer.parseInt(txtreminder.getTag().toString());
				// Wraps backward: from "5 mins" at index 0 the next press shows "2 weeks" at index
				// length.
				if (tag == 0) {
					txtreminder.setText(reminder_interval[length]);
					// This stores an Integer tag instead of a String; the parse on the next press
					// still works through toString().
					txtreminder.setTag(length);
				} else {
					txtreminder.setText(reminder_interval[tag - 1]);
					txtreminder.setTag("" + (tag - 1));
				}
			}
		});

		final Button btnSetReminder = (Button) findViewById(R.id.btnSetReminder);
		btnSetReminder.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Every branch returns RESULT_OK. Custom returns the shown interval, such as "1
				// hour", and the final else returns "None" even when no radio button is checked.
				if (rdBtnCustom.isChecked()) {
					mReminder = txtreminder.getText().toString();
					Intent i = new Intent();
					i.putExtra(REMINDER_VALUE, mReminder);
					setResult(RESULT_OK, i);
					finish();
				} else if (rdBtnOnTime.isChecked()) {
					mReminder = "On Time";
					Intent i = new Intent();
					i.putExtra(REMINDER_VALUE, mReminder);
					setResult(RESULT_OK, i);
					finish();
				} else {
					mReminder = "None";
					Intent i = new Intent();
					i.putExtra(REMINDER_VALUE, mReminder);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});
		final Button btnCancelReminder = (Button) findViewById(R.id.btnCancelReminder);
		btnCancelReminder.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED with null data, so
				// its reminder field stays unchanged.
				finish();
			}
		});

		rdBtnCustom.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (rdBtnCustom.isChecked()) {
					btnIncrement.setVisibility(View.VISIBLE);
					txtreminder.setVisibility(View.VISIBLE);
					btnDecrement.setVisibility(View.VISIBLE);
					rdBtnNone.setChecked(false);
					rdBtnOnTime.setChecked(false);
					// Choosing custom always restarts at index 0, "5 mins", and drops any earlier
					// position.
					txtreminder.setTag("0");
					txtreminder.setText(reminder_interval[0]);
				}
			}
		});
		rdBtnNone.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (rdBtnNone.isChecked()) {
					btnIncrement.setVisibility(View.GONE);
					txtreminder.setVisibility(View.GONE);
					btnDecrement.setVisibility(View.GONE);
					rdBtnCustom.setChecked(false);
					rdBtnOnTime.setChecked(false);
				}
			}
		});
		rdBtnOnTime.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (rdBtnOnTime.isChecked()) {
					btnIncrement.setVisibility(View.GONE);
					txtreminder.setVisibility(View.GONE);
					btnDecrement.setVisibility(View.GONE);
					rdBtnNone.setChecked(false);
					rdBtnCustom.setChecked(false);
					// This hidden text is never returned, because the set button sends the fixed
					// string "On Time" for this choice.
					txtreminder.setText("0 min");
				}
			}
		});
		// The bundle is null when the caller passes no extras, and then the layout's default radio
		// state stays in place.
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			// The incoming value uses the same strings this screen returns: "On Time", "None" or
			// one of the interval texts.
			mReminder = bun.getString("REM_VALUE");
			if (mReminder.equals("On Time")) {
				rdBtnOnTime.setChecked(true);
				btnIncrement.setVisibility(View.GONE);
				txtreminder.setVisibility(View.GONE);
				btnDecrement.setVisibility(View.GONE);
				rdBtnNone.setChecked(false);
				rdBtnCustom.setChecked(false);
				txtreminder.setText(mReminder);
			} else {
				// For "None" nothing is changed, so the radio states stay as the layout defines
				// them.
				if (!mReminder.equals("None")) {
					// get position from reminder_interval which matches with
					// mReminder String
					index = getPosition();
					rdBtnCustom.setChecked(true);
					btnIncrement.setVisibility(View.VISIBLE);
					txtreminder.setVisibility(View.VISIBLE);
					btnDecrement.setVisibility(View.VISIBLE);
					rdBtnOnTime.setChecked(false);
					rdBtnNone.setChecked(false);
					txtreminder.setTag("" + index);
					txtreminder.setText(mReminder);
				}
			}
		}
	}

	/**
	 * Linear search by exact string match, so "1 hour" gives 4. When nothing matches, the loop
	 * ends and returns reminder_interval.length, which is 15.
	 */
	private int getPosition() {
		int i = 0;
		for (; i < reminder_interval.length; i++) {
			if (reminder_interval[i].equals(mReminder))
				break;
		}
		log("pos::" + i);
		return i;
	}

	/**
	 * The body is empty, so log calls have no effect.
	 */
	private static void log(String msg) {

	}
	
	/**
	 * Same remote-wipe handling as the other calendar screens: it finishes, clears the in-app flag
	 * and changes a menu counter of 3 to 1.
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
	protected void onStop() {
		super.onStop();
		// The exception is swallowed so that stopping without a registered receiver cannot crash.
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
		// Captured before destruction; onDestroy clears the in-app flag only when this was false.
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
