package com.galmeren.eas.tabco.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.galmeren.eas.Seed;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.contact.ContactBean;
import com.galmeren.eas.database.ContactDAO;
import com.galmeren.eas.database.DBManager;
import com.galmeren.eas.database.TaskDAO;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.tabco.ui.activity.contact.ContactList;
import com.galmeren.eas.tasks.TaskBean;
import com.galmeren.eas.util.StringUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Shared steps of the contact and task screen tests: accounts, contacts and tasks seeded through the DAOs. */
public class PimScreens {

	public static final String EMAIL = "pim@example.com";
	public static final String OTHER = "other@example.com";

	public static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** Clears the static state the screens share and seeds the selected account with its contact and task tables. */
	public static void reset() {
		// The account spinners of the list screens read the selected row's view, which Robolectric's
		// default spinner shadow passes as null; Android's own selection passes the view.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		PolicyHandler.flgWipe = false;
		EASSync.flgOnPause = false;
		EASSync.mIsProgressBarCancelled = false;
		StringUtil.flgInsideApp = true;
		StringUtil.flgRemTaskOpen = false;
		StringUtil.taskSortType = "";
		PingHandler.flgContactSync = false;
		ContactList.flgDel = false;
		ContactList.flgAddEdit = false;
		ContactList.flgSelectAll = false;
		account(EMAIL);
	}

	/** Seeds an account as NOTES says (synced, so the screens open without asking) and selects it. */
	public static void account(String email) {
		Seed.account(ctx(), email, "http://127.0.0.1:1", EMAIL.equals(email), true);
		ContactDAO cnd = new ContactDAO(ctx());
		cnd.createTempContactDB(ctx(), email);
		cnd.close();
		TaskDAO tsd = new TaskDAO(ctx());
		tsd.createTaskDB(ctx(), email);
		tsd.close();
	}

	public static ContactBean contact(String first, String last, String mobile, String serverId) {
		ContactBean c = new ContactBean();
		c.setFirstName(first);
		c.setLastName(last);
		c.setPhone(3, mobile);
		c.setServerId(serverId);
		c.setStatus(serverId.length() > 0 ? 1 : 0);
		return c;
	}

	public static void store(ContactBean c, String email) {
		ContactDAO cnd = new ContactDAO(ctx());
		cnd.insertConactReference(c, email);
		cnd.close();
	}

	/** A task row of the selected account; dates in the stored form yyyy-MM-dd'T'HH:mm:ss'.000Z'. */
	public static TaskBean task(String serverId, String subject, String start, String due, int complete) {
		TaskBean t = new TaskBean();
		t.setServerId(serverId);
		t.setSubject(subject);
		t.setNotes("notes of " + subject);
		t.setDataSize("0");
		t.setPriority(1);
		t.setUtcStartDate(start);
		t.setStartDate(start);
		t.setUtcDueDate(due);
		t.setDueDate(due);
		t.setComplete(complete);
		return t;
	}

	/** Noon of today plus the given days, in the stored form (noon keeps its day when shifted by a time zone offset). */
	public static String day(int offset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd'T'12:00:00'.000Z'").format(cal.getTime());
	}

	public static void store(TaskBean t) {
		TaskDAO tsd = new TaskDAO(ctx());
		tsd.addUpdateTask(t, true, EMAIL);
		tsd.close();
	}

	/** Rows of one table of the account with the given columns, one "a|b|..." string a row. */
	public static List<String> rows(String table, String... cols) {
		List<String> out = new ArrayList<String>();
		DBManager dao = new DBManager(ctx());
		Cursor c = dao.selectAll(table);
		while (c.moveToNext()) {
			StringBuilder sb = new StringBuilder();
			for (String col : cols)
				sb.append(sb.length() > 0 ? "|" : "").append(c.getString(c.getColumnIndexOrThrow(col)));
			out.add(sb.toString());
		}
		c.close();
		dao.close();
		return out;
	}

	/**
	 * Creates the activity, lets the loader thread that its onCreate starts finish (as it does before
	 * the first frame on a device), then makes it visible and runs what that thread posted. What the
	 * screens before it started and nobody looked at is dropped.
	 */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		final ActivityController<T>[] c = new ActivityController[1];
		settle(() -> c[0] = Robolectric.buildActivity(cls, intent).create());
		c[0].start().postCreate(null).resume().visible();
		idle();
		return c[0].get();
	}

	/**
	 * Runs a step, brings up the progress screens it started (they show the sync's progress codes),
	 * and waits for the worker threads (new Thread()) it starts; sync threads are not waited on.
	 */
	public static void settle(Runnable step) {
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		step.run();
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null)
			if (started.intent.getComponent() != null
					&& started.intent.getComponent().getClassName().equals(ProgressView.class.getName()))
				Robolectric.buildActivity(ProgressView.class, started.intent).create();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				try {
					t.join(10000);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The alert dialog showing last, or null. */
	public static AlertDialog dialog() {
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	public static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	public static String string(int id) {
		return ctx().getString(id);
	}

	/** The next activity that the screen started, skipping the progress screens. */
	public static Intent next(Activity a) {
		Intent i;
		while ((i = shadowOf(a).getNextStartedActivity()) != null)
			if (i.getComponent() == null || !i.getComponent().getClassName().equals(ProgressView.class.getName()))
				return i;
		return null;
	}

	/** Opens the options menu as the user does (create, prepare) and taps the item with the given id. */
	public static void menu(Activity a, int id) {
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		MenuItem item = m.findItem(id);
		if (item == null)
			throw new AssertionError("menu has no item " + id);
		a.onOptionsItemSelected(item);
		idle();
	}

	/** Highlights a list row with the keys (no touch), as the options menu actions expect. */
	public static void highlight(AbsListView list, int pos) {
		list.requestFocus();
		list.setSelection(pos);
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** What each row of an adapter shows, its texts joined by "|". */
	public static List<String> shown(Adapter adapter, ViewGroup parent) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			out.add(texts(adapter.getView(i, null, parent)));
		return out;
	}

	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
