/*
 * Builds one row of a calendar list as a LinearLayout, which defaults to horizontal. A bell icon
 * is added first when reminder is non-empty, followed by the event text. The text is white when
 * eventStatus is "0" and green otherwise. A separate constructor builds a text-only row for a
 * plain message.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.tabco.ui.activity.R;

public class CalendarEventListView extends LinearLayout {

	static final int BASE_ID_VALUE = 3000;

	public CalendarEventListView(Context context) {
		super(context);
	}

	public CalendarEventListView(Context context, String dispEvent,
			String reminder, String eventStatus, int x) {
		super(context);

		// reminder must not be null; an empty string means no bell icon.
		if (!reminder.equals("")) {
			ImageView imgFlag = new ImageView(context);
			imgFlag.setImageResource(R.drawable.bell);
			addView(imgFlag);

		}

		TextView eveDisp = new TextView(context);
		eveDisp.setText(dispEvent);
		eveDisp.setTextSize(18);
		eveDisp.setFocusable(true);
		eveDisp.setSingleLine(false);
		// setHeight is in pixels, so the row is 70 px tall whatever the screen density.
		eveDisp.setHeight(70);

		if (!eventStatus.equals("0"))
			eveDisp.setTextColor(Color.GREEN);
		else
			eveDisp.setTextColor(Color.WHITE);
		// x becomes the id of both the text view and the row, so both report the same id.
		eveDisp.setId(x);

		LayoutParams params = getParams();
		addView(eveDisp, params);
		setId(x);
		setClickable(true);

	}

	public CalendarEventListView(Context context, String message) {
		super(context);

		TextView noResult = new TextView(context);
		noResult.setText(message);
		noResult.setTextSize(18);

		LayoutParams params = getParams();
		addView(noResult, params);

	}

	private LayoutParams getParams() {
		LayoutParams param;
		param = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		return param;
	}

	private LayoutParams getParamsForSubjAddress(int x) {
		LayoutParams param;
		param = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		param.leftMargin = 2;

		return param;
	}
}
