package com.galmeren.eas.tabco.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the schedule and ping alarms of Schedulealarm, PingHandler and PingService. The account is
 * the intent's type. A CALL_PING alarm restarts the ping; an alarm without action runs the scheduled
 * sync.
 */
public class Schedulereceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, PingService.class);
		service.putExtra("EMAIL", intent.getType());
		service.setAction("CALL_PING".equals(intent.getAction()) ? "CALL_PING" : "SCHEDULER");
		context.startService(service);
	}
}
