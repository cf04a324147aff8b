package com.galmeren.eas.tabco.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;

/**
 * The SMS registration receiver. Only its timer is known (UserSelection cancels it); it does nothing
 * on a broadcast.
 */
public class SMSReceiver extends BroadcastReceiver {
	public static Timer timer;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
