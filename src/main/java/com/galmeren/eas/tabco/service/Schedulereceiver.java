package com.galmeren.eas.tabco.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.galmeren.eas.database.AccountsInfo;

/**
 * Receives the schedule and ping alarms of Schedulealarm, PingHandler and PingService. The account is
 * the intent's type. A CALL_PING alarm restarts the ping; an alarm without action runs the scheduled
 * sync. The system's boot, date and time zone changes start the PingService actions of those names:
 * the reminder ones for every account at once (an empty EMAIL), the calendar ones once per listed account.
 */
public class Schedulereceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			startService(context, "BOOT_COMPLETED", "");
		} else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
			startService(context, "REMINDER_DATE_CHANGED", "");
			startForEachAccount(context, "CALENDAR_CACHE_DATE_CHANGED");
		} else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			startForEachAccount(context, "RESET_CALENDAR_TIMEZONE");
		} else {
			startService(context, "CALL_PING".equals(action) ? "CALL_PING" : "SCHEDULER", intent.getType());
		}
	}

	private static void startService(Context context, String action, String accountID) {
		Intent service = new Intent(context, PingService.class);
		service.putExtra("EMAIL", accountID);
		service.setAction(action);
		context.startService(service);
	}

	private static void startForEachAccount(Context context, String action) {
		AccountsInfo ai = new AccountsInfo(context);
		try {
			Cursor acur = ai.select(null, "DB_EAS_ACCOUNTSLIST", new String[] { "EMAIL" });
			while (acur.moveToNext()) {
				if (acur.getString(0).indexOf(31) < 0) {
					startService(context, action, acur.getString(0));
				}
			}
			acur.close();
		} catch (Exception e) {
		} finally {
			ai.close();
		}
	}
}
