package com.galmeren.eas.tabco.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.tasks.TaskReminder;

/**
 * Receives the task reminder alarm that TaskReminder arms for an account (extra EMAIL) and shows the
 * reminder that is due.
 */
public class TaskReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TaskReminder.instance(context).showReminderNotification(intent.getStringExtra("EMAIL"));
	}
}
