package com.galmeren.eas.tabco.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.calendar.EventReminder;

/**
 * Receives the calendar reminder alarm that EventReminder arms for an account (action "CAL_REM",
 * extra EMAIL) and shows the reminder that is due.
 */
public class ReminderAlertReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		EventReminder.instance(context).showReminderNotification(intent.getStringExtra("EMAIL"));
	}
}
