package com.galmeren.eas.tabco.ui.activity.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galmeren.eas.Seed;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Vector;
import java.util.function.BooleanSupplier;

/** Shared steps of the settings, schedule, quick message and alert tests. */
public class Screens {

	public static final String EMAIL = "settings@example.com";

	/** A stand-in for the phone's contacts provider: an empty address book. */
	public static class NoContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(projection);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	public static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	public static void account() {
		account(false);
	}

	/**
	 * Clears the static state the screens share and seeds one selected account, settings as Seed leaves
	 * them; keyed: its collections were synced once.
	 */
	public static void account(boolean keyed) {
		PolicyHandler.flgWipe = false;
		EASSync.flgOnPause = false;
		EASSync.mIsProgressBarCancelled = false;
		Schedulealarm.CUSTOM_CLICKED = false;
		Advanced.isValuesSelected = false;
		SettingsExpList.vOOF = new Vector<String>();
		StringUtil.flgInsideApp = true;
		EASSync.application = RuntimeEnvironment.getApplication(); // as the launcher screen sets it
		PingHandler.mApp = EASSync.application;
		Seed.account(ctx(), EMAIL, "http://127.0.0.1:1", true, keyed);
	}

	/** One column of the selected account's settings row (or of another table's first row). */
	public static String value(String table, String column) {
		AccountDAO acd = new AccountDAO(ctx());
		try {
			Cursor c = acd.select(ctx(), table + AccountUtils.ihashCode());
			try {
				return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
			} finally {
				c.close();
			}
		} finally {
			acd.close();
		}
	}

	public static String setting(String column) {
		return value("DB_EAS_SETTINGS", column);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The alert dialog shown last, or null when it is gone. A managed dialog (Activity.showDialog) must
	 * then be prepared by the test: Android calls onPrepareDialog at every showing of a built dialog,
	 * Robolectric only once, before building it, so what it sets there is lost.
	 */
	public static AlertDialog dialog() {
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	public static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	public static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idle();
	}

	/** Lays out the list around the row whose text is given and returns that row's view. */
	public static View row(AdapterView<?> list, String text) {
		for (int pos = 0; pos < list.getCount(); pos++) {
			list.setSelection(pos);
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			for (int i = 0; i < list.getChildCount(); i++)
				if (text.equals(text(list.getChildAt(i))))
					return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text);
	}

	private static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)
			return text(((ViewGroup) v).getChildAt(0));
		return null;
	}

	public static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Whether a thread running the given "Class.method" has reached xml2wbxml.parseData, where every WBXML
	 * request of the first commit stops for ever (see NOTES); such a thread is then ended, so that it
	 * does not spin on through the tests that follow.
	 */
	@SuppressWarnings("deprecation")
	public static boolean requestStopsInEncoder(String caller) {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			boolean called = false, encoding = false;
			for (StackTraceElement e : t.getValue()) {
				String name = e.getClassName().substring(e.getClassName().lastIndexOf('.') + 1) + "." + e.getMethodName();
				called |= name.equals(caller);
				encoding |= name.equals("xml2wbxml.parseData");
			}
			if (called && encoding) {
				t.getKey().stop();
				return true;
			}
		}
		return false;
	}

	/** Waits up to ten seconds for work that the screens hand to a thread of their own. */
	public static boolean await(BooleanSupplier done) {
		for (int i = 0; i < 200; i++) {
			idle();
			if (done.getAsBoolean())
				return true;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
