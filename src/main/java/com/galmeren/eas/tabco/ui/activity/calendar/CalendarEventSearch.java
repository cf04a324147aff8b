/*
 * Shows a search form for calendar events with a hinted text field and Go and Clear buttons. Clear
 * empties the field. A remote-wipe broadcast finishes the screen while it is between onResume and
 * onStop. onPause records isFinishing() for onDestroy.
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
import android.widget.EditText;

import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.StringUtil;

public class CalendarEventSearch extends Activity {

	private boolean isFinish;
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
		setContentView(R.layout.calendar_event_search);
		EditText txtSearchEvent = (EditText) findViewById(R.id.editTxtCalSearchEvent);
		txtSearchEvent.setHint(R.string.default_event);
		Button btnSearchGo = (Button) findViewById(R.id.btnCalEventSearchGo);
		Button btnSearchClear = (Button) findViewById(R.id.btnCalEventSearchClear);
		// Final alias so the Clear listener's anonymous class can capture the field.
		final EditText txtSearchEvent1 = txtSearchEvent;
		txtSearchEvent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		btnSearchGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		btnSearchClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtSearchEvent1.setText("");
			}
		});
	}

	@Override
	protected void onPause() {
		// Read before super.onPause. onDestroy clears StringUtil.flgInsideApp only when no finish
		// was requested.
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
		// Registered on every resume to pair with the unregister in onStop.
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));

	}
}
