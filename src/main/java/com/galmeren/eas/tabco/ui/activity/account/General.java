/*
 * Lets the user step a week start day and a week end day through seven day names, wrapping at both
 * ends, and returns the chosen names to the caller. Each view keeps its current index as a string
 * in its tag. The four step buttons parse that tag, move it by one and write back both the tag and
 * the matching name. Set returns both names with RESULT_OK and Cancel returns RESULT_CANCELED.
 * onPause records whether the activity is finishing, and onDestroy reads that value to decide on
 * clearing StringUtil.flgInsideApp.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.StringUtil;

public class General extends Activity {

	private boolean isFinish;
	/**
	 * Indexes 0 to 6 of this array are the only values the tags may hold, because every step reads
	 * the name at the tag's index.
	 */
	private final String[] week_days = { "Mon", "Tue", "Wed", "Thu", "Fri",
			"Sat", "Sun" };
	String mWeekStartDay = null;
	String mWeekEndDay = null;

	public static final String KEY_WEEK_START_DAY = "WEEK_START_DAY";
	public static final String KEY_WEEK_END_DAY = "WEEK_END_DAY";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.general);

		final TextView txtVwStart = (TextView) findViewById(R.id.tvStartWeek);
		final TextView txtVwEnd = (TextView) findViewById(R.id.tvEndtWeek);

		// The screen opens at tag "0" (Mon) for the start day and tag "5" (Sat) for the end day;
		// it does not read any saved choice.
		txtVwStart.setTag("0");
		txtVwStart.setText(week_days[0]);

		txtVwEnd.setTag("5");
		txtVwEnd.setText(week_days[5]);

		Button btnIncrement = (Button) findViewById(R.id.btnStartDayIncrement);
		btnIncrement.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Wrap-around example: tag 6 (Sun) goes to 0 (Mon), and tag 2 (Wed) goes to 3
				// (Thu).
				int tag = Integer.parseInt((String) txtVwStart.getTag());
				if (tag == 6) {
					txtVwStart.setText(week_days[0]);
					txtVwStart.setTag("0");
				} else {
					txtVwStart
							.setText(week_days[tag + 1]);
					txtVwStart.setTag((tag + 1) + "");
				}
			}
		});

		Button btnDecrement = (Button) findViewById(R.id.btnStartDayDecrement);

		btnDecrement.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int tag = Integer.parseInt((String) txtVwStart.getTag());
				// Stepping back from tag 0 (Mon) wraps to 6 (Sun), so the index never leaves 0 to
				// 6.
				if (tag == 0) {
					txtVwStart.setText(week_days[6]);
					txtVwStart.setTag("6");
				} else {
					txtVwStart
							.setText(week_days[tag - 1]);
					txtVwStart.setTag((tag - 1) + "");
				}
			}
		});

		Button btnEndIncrement = (Button) findViewById(R.id.btnEndDayIncrement);
		btnEndIncrement.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int tag = Integer.parseInt((String) txtVwEnd.getTag());
				if (tag == 6) {
					txtVwEnd.setText(week_days[0]);
					txtVwEnd.setTag("0");
				} else {
					txtVwEnd.setText(week_days[tag + 1]);
					txtVwEnd.setTag((tag + 1) + "");
				}
			}
		});

		Button btnEndDecrement = (Button) findViewById(R.id.btnEndDayDecrement);

		btnEndDecrement.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int tag = Integer.parseInt((String) txtVwEnd.getTag());
				if (tag == 0) {
					txtVwEnd.setText(week_days[6]);
					txtVwEnd.setTag("6");
				} else {
					txtVwEnd
							.setText(week_days[tag - 1]);
					txtVwEnd.setTag((tag - 1) + "");
				}
			}
		});

		Button btnSetGeneral = (Button) findViewById(R.id.btnSetGeneral);
		btnSetGeneral.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The chosen day names go back to the caller as string extras.
				mWeekStartDay = txtVwStart.getText().toString();
				mWeekEndDay = txtVwEnd.getText().toString();
				// The caller gets day names such as "Mon", not indexes, under the two public key
				// constants.
				setResult(RESULT_OK, new Intent().putExtra(KEY_WEEK_START_DAY, mWeekStartDay)
						.putExtra(KEY_WEEK_END_DAY, mWeekEndDay));
				finish();
			}
		});

		Button btnCancelGeneral = (Button) findViewById(R.id.btnCancelGeneral);
		btnCancelGeneral.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

	}

	/** Called when the activity goes into the background, or another activity
	starts on top. */
	protected void onPause() {
		/* isFinishing used to identify after this call onDestroy call is
		invoked. if 'true' then Activity is in a transitional state and it is
		going to call onDestroy method. Otherwise not perform destroy event.
		*/
		isFinish = isFinishing();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// isFinish was set at the last pause, so the shared flag is cleared only when the destroy
		// came without a finish() or back press.
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}

		super.onDestroy();
	}

}
