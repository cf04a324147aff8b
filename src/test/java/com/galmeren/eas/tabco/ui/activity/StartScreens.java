package com.galmeren.eas.tabco.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.ui.activity.account.AccountSaveSuccess;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Shared steps of the start, PIN, menu and accounts tests. */
public class StartScreens {

	public static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** Clears the static state that the start screens share, as a fresh process has it. */
	public static void reset() {
		StringUtil.flgInsideApp = false;
		StringUtil.flgRemOpen = false;
		StringUtil.flgRemTaskOpen = false;
		StringUtil.iniTime = 0;
		EASSync.iMenuCounter = 1;
		EASSync.flgOnPause = false;
		EASSync.bPinEntry = false;
		EASSync.bpassentry = false;
		EASSync.flgPinClass = false;
		EASSync.flgsuccess = false;
		EASSync.flgFromInsideApp = false;
		EASSync.flgBilling = false;
		EASSync.iDeviceWipe = 6;
		EASSync.iDeviceWipeCount = 0;
		EASSync.iDeviceWipePassCount = 0;
		EASSync.mIsProgressBarCancelled = false;
		PolicyHandler.flgWipe = false;
		AccountSaveSuccess.flgSync = false;
		AccountSaveSuccess.successState = false;
		ProviderList.accountType = -1;
		AccountUtils.selectedAccount = "";
	}

	/** The intent the launcher sends: the manifest's main activity. */
	public static Intent launcher() {
		return ctx().getPackageManager().getLaunchIntentForPackage(ctx().getPackageName());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The alert dialog shown last, or null when none is showing. */
	public static AlertDialog dialog() {
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	public static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** The activity class started last by a, with its request code checked. */
	public static Intent started(Activity a, Class<?> cls, int requestCode) {
		idle();
		org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		if (next == null || !next.intent.getComponent().getClassName().equals(cls.getName()) || next.requestCode != requestCode)
			throw new AssertionError("expected " + cls.getSimpleName() + " (" + requestCode + "), got "
					+ (next == null ? "nothing" : next.intent.getComponent().getClassName() + " (" + next.requestCode + ")"));
		return next.intent;
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** One column of an account's row. */
	public static String account(String email, String column) {
		AccountDAO acd = new AccountDAO(ctx());
		try {
			Cursor c = acd.select(ctx(), "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(email));
			try {
				return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
			} finally {
				c.close();
			}
		} finally {
			acd.close();
		}
	}

	public static void setAccount(String email, String column, String value) {
		AccountDAO acd = new AccountDAO(ctx());
		try {
			acd.update(ctx(), "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(email), new String[] { column },
					new String[] { value });
		} finally {
			acd.close();
		}
	}

	/** Waits for work of the app's own threads, running the main looper meanwhile. */
	public static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}
}
