/*
 * Lists the task reminders that have fired for every account stored in the "ACCOUNTS" preferences,
 * and lets the user open one in TaskView or dismiss one or all of them. When no reminders are
 * left, the screen finishes and opens EASSync. While it is open, a background day count (saveDate)
 * and a purchase lookup (doInitializeOwnedItems) set static flags that isAppAllowed reads to
 * decide whether to post a licensing dialog through mHandler. Every click, menu and dialog path
 * first copies the chosen row's tags into sAccountID and sServerID and then acts on those fields.
 * onPause, the screen receiver and onResume together drive pause(), which may require PIN entry on
 * return.
 */
package com.galmeren.eas.tabco.ui.activity.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.database.LicenseDAO;
import com.galmeren.eas.database.TaskDAO;
import com.galmeren.eas.tabco.ui.activity.BillingService;
import com.galmeren.eas.tabco.ui.activity.Consts;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.PurchaseDatabase;
import com.galmeren.eas.tabco.ui.activity.PurchaseObserver;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.ResponseHandler;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TaskReminderView extends Activity {

	/**
	 * Preference key marking that a restore of transactions has succeeded. restoreDatabase skips
	 * the restore once this is true, and onRestoreTransactionsResponse sets it.
	 */
	private static final String DB_INITIALIZED = "db_initialized";

	/**
	 * Menu item ids shared by the options and context menus. VIEW_REMINDER is also the request
	 * code for TaskView that onActivityResult switches on.
	 */
	private static final int VIEW_REMINDER = 3;
	private static final int DISMISS_ALL_REMINDER = 2;
	private static final int DISMISS_REMINDER = 1;
	/**
	 * Dialog ids for the Activity's showDialog(int) and onCreateDialog. The value 3 is also
	 * VIEW_REMINDER, but menu ids and dialog ids go to different callbacks, so they never meet.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 3;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 4;
	private static final int DIALOG_BILLING_NOT_LICENSED = 5;
	private static final int DIALOG_NOT_BILLED = 6;
	private PurchaseDatabase mPurchaseDatabase;
	private BillingService mBillingService;
	private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 8;

	/**
	 * The purchase observer sets this to 1 on a purchase and to 0 on a cancel or refund.
	 */
	private static short purchased = -1;

	/**
	 * Wall-clock milliseconds recorded in onPause. onResume runs pause() only when this is above
	 * zero, so 0 means there is no pause to measure.
	 */
	long pauseTimeout = 0;
	/**
	 * Set by mReceiver: true after a screen-off broadcast and false after screen-on. pause() reads
	 * it and clears it to choose which timeout rule applies.
	 */
	boolean flgScreen = false;

	private TaskReminderViewPurchaseObserver mTaskReminderViewPurchaseObserver;
	private Handler bHandler;
	Context currentCont;
	/**
	 * Row id captured by the long-click listener.
	 */
	int mSelectedItemId;
	/**
	 * Server id of the row being acted on, copied from the row layout's tag.
	 */
	private String sServerID;
	/**
	 * Account value of the row being acted on, copied from the first TextView's tag. It starts as
	 * the "EMAIL" extra and, being static, is shared by all instances.
	 */
	private static String sAccountID = null;
	/**
	 * Cursor most recently used by showFiredReminders. It is closed before the list is rebuilt.
	 */
	Cursor mCursor;

	/**
	 * Results of saveDate. Both are reset to false at its start and read later by isAppAllowed.
	 */
	private static boolean daychanged = false;
	private static boolean lincnseExpired = false;

	/**
	 * isFinishing() captured in onPause. onDestroy clears StringUtil.flgInsideApp only when this
	 * is false.
	 */
	private boolean isFinish;
	private long cst = 0;
	/**
	 * Whole days since the stored start date; it stays -1 until saveDate computes it.
	 */
	private int noOfDays = -1;

	/**
	 * Sets up billing, starts the background day count and builds the reminder list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// finish() does not return early, so when another instance is already marked open, the
		// rest of onCreate still runs.
		if (StringUtil.flgRemTaskOpen) {
			finish();
		}
		// If the extra cannot be read, the field keeps its initial value of -1.
		try {
			shAccountType = getIntent().getShortExtra("ACCOUN_TYPE", (short) -1);
		} catch (Exception e1) {
		}
		sAccountID = getIntent().getStringExtra("EMAIL");

		// saveDate does database work, so it runs on its own thread; nothing orders it against the
		// purchase lookup started in onStart.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					saveDate();
				} catch (Exception e2) {

				}
			}
		}).start();

		// Created on the UI thread, so the Runnable that doInitializeOwnedItems posts runs here.
		bHandler = new Handler();
		mTaskReminderViewPurchaseObserver = new TaskReminderViewPurchaseObserver(bHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(this);

		// The observer is registered before the support checks so their callbacks reach
		// onBillingSupported.
		ResponseHandler.register(mTaskReminderViewPurchaseObserver);
		// Without "inapp" support only the cannot-connect dialog is shown. Otherwise "subs" is
		// probed, and its result decides which licensing dialog variant onCreateDialog builds.
		if (!mBillingService.checkBillingSupported("inapp")) {
			showDialog(DIALOG_CANNOT_CONNECT_ID);
		} else {
			EASSync.flgBillingSupport = true;
			if (mBillingService.checkBillingSupported("subs")) {
				StringUtil.flgSubscriptionSupported = true;
			}
		}
		// showFiredReminders may clear this flag again at once if it finds nothing to show.
		StringUtil.flgRemTaskOpen = true;
		currentCont = this;
		setContentView(R.layout.eventreminder);
		TextView txtLbl = (TextView) findViewById(R.id.lblEventReminder);
		txtLbl.setText("Task Notifications");
		showFiredReminders();

	}

	/**
	 * The long-pressed row's first child TextView carries the account value and the layout carries
	 * the server id, both tagged in showFiredReminders. They are copied into fields here so
	 * onContextItemSelected acts on that row.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout layout = (LinearLayout) info.targetView;
		TextView txtVw = (TextView) layout.getChildAt(0);
		sAccountID = txtVw.getTag().toString();
		sServerID = layout.getTag().toString();
		menu.add(0, DISMISS_REMINDER, 0, R.string.dismiss);
		menu.add(0, VIEW_REMINDER, 0, R.string.menu_view);
	}

	/**
	 * Handles the context menu's dismiss and view items for the row chosen in onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		CalendarDAO cld = new CalendarDAO(currentCont);
		try {
			switch (item.getItemId()) {
			case DISMISS_REMINDER:
				// Only the Yes button deletes: it removes the FIRED reminder that matches both
				// sServerID and sAccountID, then refreshes the list or closes the screen.
				AlertDialog downloadDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dismiss)

				.setMessage(R.string.dismiss_war).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						TaskDAO tsd = new TaskDAO(currentCont);
						try {
							tsd.deleteReminder("REM_STATUS", "FIRED", "SERVERID", sServerID, sAccountID);
							ListView remList = (ListView) findViewById(R.id.listEventReminder);
							// The list has not been refreshed after the delete, so a count of 1
							// means the row just removed was the last. The screen then clears its
							// open flag, cancels notification 5 and finishes; otherwise the list
							// is rebuilt from the database.
							if (remList.getCount() == 1) {
								StringUtil.flgRemTaskOpen = false;

								((NotificationManager) getApplication().getSystemService(Activity.NOTIFICATION_SERVICE)).cancel(5);
								finish();

							} else {
								showFiredReminders();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (tsd != null)
								tsd.close();
						}
					}
				}).setNegativeButton("No", null).create();

				downloadDialog.show();
				break;
			// The task is looked up in a per-account table named "DB_EAS_TASK_MAIN" plus
			// AccountUtils.ihashCode of the account value. TaskView opens only if a row exists;
			// otherwise a not-present message is shown.
			case VIEW_REMINDER:

				Cursor mTaskCursor = cld.selectEventById("DB_EAS_TASK_MAIN" + AccountUtils.ihashCode(sAccountID), "SERVERID",
						sServerID);

				if (mTaskCursor.moveToFirst()) {
					Intent iView = new Intent(currentCont, TaskView.class);
					iView.putExtra("SERVERID", sServerID);
					iView.putExtra("TASK_REM_VIEW", true);
					iView.putExtra("EMAIL", sAccountID);
					startActivityForResult(iView, VIEW_REMINDER);
				} else {
					new AlertDialog.Builder(currentCont).setMessage(R.string.task_not_present).setPositiveButton(android.R.string.ok, null).show();
				}
				mTaskCursor.close();

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// cld is closed here, before the Yes callback can run, which is why that callback
			// opens its own TaskDAO.
			if (cld != null)
				cld.close();
		}
		// Returns true for every item, so each one counts as handled.
		return true;
	}

	/**
	 * The menu is rebuilt each time it opens, from the list's current selection.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		ListView remList = (ListView) findViewById(R.id.listEventReminder);
		log("id=======>" + remList.getSelectedItemId());
		// The selected item id is the row's view id, which equals its position (see setId in
		// showFiredReminders). ListView returns a negative INVALID_ROW_ID when nothing is
		// selected, and the menu then stays empty.
		if (remList.getSelectedItemId() > -1) {
			menu.add(0, VIEW_REMINDER, 0, R.string.menu_view).setIcon(android.R.drawable.ic_menu_view);
			menu.add(0, DISMISS_REMINDER, 0, R.string.dismiss).setIcon(android.R.drawable.ic_menu_delete);
			menu.add(0, DISMISS_ALL_REMINDER, 0, R.string.dismiss_all_button).setIcon(android.R.drawable.ic_menu_delete);
		}
		return true;
	}

	/**
	 * Acts on the list's selected row, not the last long-pressed one.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flg = false;
		CalendarDAO cld = new CalendarDAO(currentCont);
		try {
			ListView remList = (ListView) findViewById(R.id.listEventReminder);
			// With no selection, getSelectedView is null and getChildAt throws. The catch below
			// then falls back to the default handler.
			int id = (int) remList.getSelectedItemId();
			LinearLayout layout = (LinearLayout) remList.getSelectedView();
			TextView txtVw = (TextView) layout.getChildAt(0);
			sAccountID = txtVw.getTag().toString();
			sServerID = layout.getTag().toString();
			switch (item.getItemId()) {
			case DISMISS_REMINDER:
				// Calls this class's three-argument showDialog overload, not
				// Activity.showDialog(int). The confirmation acts on sServerID and sAccountID set
				// just above.
				showDialog(getString(R.string.dismiss_war), false, id);
				flg = true;
				break;
			case DISMISS_ALL_REMINDER:
				showDialog(getString(R.string.dismiss_all_war), true, -1);
				flg = true;
				break;
			// The cursor is only counted and closed before TaskView is started.
			case VIEW_REMINDER:
				Cursor mTaskCursor = cld.selectEventById("DB_EAS_TASK_MAIN" + AccountUtils.ihashCode(sAccountID), "SERVERID",
						sServerID);
				int count = mTaskCursor.getCount();
				mTaskCursor.close();
				if (count > 0) {
					Intent iView = new Intent(currentCont, TaskView.class);
					iView.putExtra("SERVERID", sServerID);
					iView.putExtra("TASK_REM_VIEW", true);
					iView.putExtra("EMAIL", sAccountID);
					startActivityForResult(iView, VIEW_REMINDER);
					flg = true;
				} else {
					new AlertDialog.Builder(currentCont).setMessage(R.string.task_not_present).setPositiveButton(android.R.string.ok, null).show();
				}
				// flg ends up true on both branches, so a missing task still counts as handled.
				flg = true;
				break;
			default:
				flg = super.onOptionsItemSelected(item);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flg = super.onOptionsItemSelected(item);
		} finally {
			if (cld != null)
				cld.close();
		}
		return flg;
	}

	/**
	 * Decides on resume whether to send the user to PausePinEntry. It reads the first row of
	 * "DB_EAS_ACCOUNT" plus ihashCode(), measures time since pauseTimeout, and compares that
	 * against a timeout built from INACTIVE_TIME or REMEMBER_PIN.
	 */
	void pause() {
		AccountDAO acd = new AccountDAO(this);

		Cursor mAccountCursor = null;
		try {

			mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());

			mAccountCursor.moveToFirst();

			String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));

			int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));

			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));

			String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));

			long timeout = 0;
			// A positive INACTIVE_TIME takes priority. For example, INACTIVE_TIME 5 gives
			// 5*60*1000 = 300000 ms when SERVER_TYPE is "2.5" and 5*1000 = 5000 ms otherwise.
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5")) {
					timeout = iInactivity_timeout * 60 * 1000;
				} else {
					timeout = iInactivity_timeout * 1000;
				}
			} else {
				// Otherwise REMEMBER_PIN values 1, 3 and 5 count as minutes, so 3 gives 180000 ms.
				// Any other value leaves the timeout at 0.
				if ((iPromptPin == 1)
						|| (iPromptPin == 3)
						|| (iPromptPin == 5)) {
					timeout = iPromptPin * 60 * 1000;
				}
			}

			mAccountCursor.close();

			Calendar cal = Calendar.getInstance();
			long unpause = cal.getTimeInMillis();

			// Elapsed milliseconds since the last onPause.
			unpause = unpause - pauseTimeout;

			// After screen-off, a prompt is needed when elapsed time reaches the timeout and
			// either INACTIVE_TIME is positive, or INACTIVE_TIME is exactly -1 and REMEMBER_PIN is
			// 1, 3 or 5. The flag is cleared so the next resume uses the other rule.
			if (flgScreen) {
				flgScreen = false;
				if ((iInactivity_timeout > 0 && unpause >= timeout)
						|| (iInactivity_timeout == -1
								&& unpause >= timeout && ((iPromptPin == 1)
										|| (iPromptPin == 3) || (iPromptPin == 5)))) {
					// iDeviceWipe is only set when it still holds -1. The PIN screen returns to
					// onActivityResult under request code 25.
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			} else {

				// && binds tighter than ||. So the prompt is shown when REMEMBER_PIN is 0, or when
				// it is 24 and LAST_LOGIN differs from today's day of month as a string, or when
				// it is 1, 3 or 5 and the timeout has passed. For example, REMEMBER_PIN 3 after a
				// 4-minute pause gives 240000 >= 180000, so the prompt is shown.
				if ((iPromptPin == 0)
						|| ((iPromptPin == 24) && (!sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))))
						|| unpause >= timeout
						&& ((iPromptPin == 1)
								|| (iPromptPin == 3) || (iPromptPin == 5))) {
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// On the normal path the cursor was already closed after reading; the isClosed check
			// keeps it from being closed twice.
			if (mAccountCursor != null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if (acd != null)
				acd.close();
		}
	}

	/**
	 * Filled from the "ACCOUN_TYPE" extra in onCreate. Field initializers run at construction,
	 * before onCreate, so this -1 never overwrites the extra's value.
	 */
	private short shAccountType = (short) -1;

	/**
	 * Records the pause time that onResume measures against.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isFinish = isFinishing();
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();
	}

	/**
	 * Receivers registered here are paired with unregister calls elsewhere: mWipeReceiver in
	 * onStop, and mReceiver in onDestroy, on the back key or on the wipe and quit paths.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// mReceiver is registered twice, once for each filter, so it hears both screen-on and
		// screen-off.
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);

		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);

		// pauseTimeout is 0 on the first resume and after onActivityResult, so the PIN check is
		// skipped then.
		if (pauseTimeout > 0) {
			pause();
		}
	}

	/**
	 * Unregisters the screen receiver and the billing observer and unbinds the billing service.
	 */
	@Override
	protected void onDestroy() {
		// flgInsideApp is only cleared when destruction did not start from finish().
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}

		try {
			// the receiver may not be registered
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
		ResponseHandler.unregister(mTaskReminderViewPurchaseObserver);
		if (mBillingService != null) {
			mBillingService.unbind();
		}
	}

	/**
	 * Records screen state for pause(); actions other than these two are ignored.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				flgScreen = true;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				flgScreen = false;
			}
		}
	};

	/**
	 * Closes the screen when the remote-wipe action is broadcast.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp = false;
			// A menu counter of 3 is reset to 1; other values are left as they are.
			if (EASSync.iMenuCounter == 3) {
				EASSync.iMenuCounter = 1;
			}
		}
	};

	/**
	 * Back clears the open flag and drops the screen receiver. It then returns the default result,
	 * so Back still finishes the activity; an unregister failure is ignored.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				StringUtil.flgRemTaskOpen = false;
				unregisterReceiver(mReceiver);

			} catch (Exception e) {
			}
			break;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Runs when TaskView (VIEW_REMINDER) or PausePinEntry (25) returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		TaskDAO tsd = new TaskDAO(currentCont);
		try {
			super.onActivityResult(requestCode, resultCode, intent);
			// Returning from this screen's own TaskView or PIN screen skips the check in onResume.
			pauseTimeout = 0;
			// A pending wipe closes the screen whatever screen returned.
			if (PolicyHandler.flgWipe) {
				unregisterReceiver(mReceiver);
				finish();
			} else {
				switch (requestCode) {
				case VIEW_REMINDER:
					ListView remList = (ListView) findViewById(R.id.listEventReminder);
					// Same last-row test as dismissal: one row left before refresh closes the
					// screen; otherwise the list is rebuilt from the database.
					if (remList.getCount() == 1) {
						StringUtil.flgRemTaskOpen = false;
						((NotificationManager) getApplication().getSystemService(Activity.NOTIFICATION_SERVICE)).cancel(5);
						finish();

					} else {
						showFiredReminders();
					}
					break;

				case 25:
					if (PolicyHandler.flgWipe) {
						unregisterReceiver(mReceiver);
						finish();
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (tsd != null)
				tsd.close();
		}
	}

	/**
	 * For each account value in "ACCOUNTS", queries that account's FIRED reminders and builds one
	 * row per reminder. Each row shows the subject plus a display time. The layout is tagged with
	 * SERVERID and its TextView with the account value. Row ids count across all accounts, so 2
	 * reminders in the first account and 1 in the second give ids 0, 1 and 2.
	 */
	private void showFiredReminders() {
		TaskDAO tsd = new TaskDAO(currentCont);
		int i = 0;
		SharedPreferences accountslist = this.getSharedPreferences("ACCOUNTS", Context.MODE_PRIVATE);
		Map<String, String> mp = (Map<String, String>) accountslist.getAll();
		Set<Map.Entry<String, String>> s = mp.entrySet();
		ReminderListAdapter rlAdapter = new ReminderListAdapter(this);

		try {
			Iterator<Map.Entry<String, String>> is = s.iterator();
			// The cursor from the previous build is closed before mCursor is reassigned.
			if (mCursor != null) {
				mCursor.close();
			}
			// next() runs before hasNext() is tested. With an empty map the first next() throws,
			// the inner catch logs it, and the loop ends with an empty adapter, which closes the
			// screen.
			do {
				// Each account has its own try, so one failing query does not drop the other
				// accounts' rows.
				try {
					Map.Entry<String, String> e = is.next();
					mCursor = tsd.getRequiredReminders("REM_STATUS", "FIRED", e.getValue());

					if (mCursor.moveToFirst()) {
						do {
							StringBuffer sb = new StringBuffer();
							sb.append(mCursor.getString(mCursor.getColumnIndexOrThrow("SUBJECT")));
							sb.append("\n");
							// A REM_MINS value above 0 is converted by
							// convert_UTC_MilliSecond_YYYYMMDDHHMMSS and then
							// getReminderDisplayTime. A value of 0 or less shows the subject
							// alone.
							long timeInMillis = mCursor.getLong(mCursor.getColumnIndexOrThrow("REM_MINS"));
							if (timeInMillis > 0) {
								String dispTime = CalculateDays.instance(currentCont).convert_UTC_MilliSecond_YYYYMMDDHHMMSS(timeInMillis);

								dispTime = CalculateDays.instance(currentCont).getReminderDisplayTime(dispTime);

								sb.append(dispTime);
							}
							LinearLayout linearLayout = new LinearLayout(this);
							TextView tv = new TextView(this);
							// These two tags are what every click, menu and dialog handler reads
							// to find the reminder.
							tv.setTag(e.getValue());
							linearLayout.setTag(mCursor.getString(mCursor.getColumnIndexOrThrow("SERVERID")));
							tv.setText(sb.toString());
							tv.setTextColor(Color.WHITE);
							tv.setMinHeight(40);
							tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
							tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							params.leftMargin = 5;

							linearLayout.addView(tv, params);
							// getItemId returns this view id, so selection ids equal positions in
							// the combined list.
							linearLayout.setId(i);
							rlAdapter.add(linearLayout);
							i++;
						} while (mCursor.moveToNext());
					}

					mCursor.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} while (is.hasNext());
		} catch (Exception e2) {
		}
		if (tsd != null) {
			tsd.close();
		}

		// The list is only wired up when at least one reminder was found.
		if (rlAdapter.getCount() > 0) {
			ListView remList = (ListView) findViewById(R.id.listEventReminder);
			remList.setCacheColorHint(Color.TRANSPARENT);
			remList.setAdapter(rlAdapter);
			remList.setClickable(true);
			remList.setLongClickable(true);

			remList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// Tapping a row opens it like the view menu item. A missing task shows the
				// event-not-present message instead.
				public void onItemClick(AdapterView<?> adp, View vw, int indx, long lid) {
					LinearLayout layout = (LinearLayout) vw;
					TextView txtVw = (TextView) layout.getChildAt(0);
					sAccountID = txtVw.getTag().toString();
					sServerID = layout.getTag().toString();

					CalendarDAO cld = new CalendarDAO(currentCont);
					try {

						StringBuffer sb = new StringBuffer();
						Cursor mCursor = cld.selectEventById("DB_EAS_TASK_MAIN" + AccountUtils.ihashCode(sAccountID), "SERVERID", sServerID);
						if (mCursor.moveToFirst()) {
							Intent iView = new Intent(currentCont, TaskView.class);
							iView.putExtra("SERVERID", sServerID);
							iView.putExtra("TASK_REM_VIEW", true);
							iView.putExtra("EMAIL", sAccountID);
							mCursor.close();
							startActivityForResult(iView, VIEW_REMINDER);
						} else {
							if (mCursor != null) {
								mCursor.close();
							}
							new AlertDialog.Builder(currentCont).setMessage(R.string.event_not_present).setPositiveButton(android.R.string.ok, null).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cld != null)
							cld.close();
					}
				}
			});
			registerForContextMenu(remList);
			// Returning false lets the long press go on to the context menu registered just above.
			remList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> adp, View vw, int indx, long lid) {
					mSelectedItemId = (int) lid;
					return false;
				}
			});
		} else {
		
			// With no reminders the screen closes and opens EASSync instead.
			StringUtil.flgRemTaskOpen = false;
			 finish();
			Intent inte = new Intent(TaskReminderView.this, EASSync.class);
			startActivity(inte);
			
		
		}
	}

	private void log(String msg) {
	}

	/**
	 * Deletes FIRED reminders for every account in "ACCOUNTS", then clears the open flag, cancels
	 * notification 5 and finishes. A failure on one account is logged and the loop goes on.
	 */
	private void dismissFiredReminders() {
		TaskDAO tsd = new TaskDAO(currentCont);
		try {
			SharedPreferences accountslist = currentCont.getSharedPreferences("ACCOUNTS", Context.MODE_PRIVATE);
			Map<String, String> mp = (Map<String, String>) accountslist.getAll();

			Set<Map.Entry<String, String>> s = mp.entrySet();
			Iterator<Map.Entry<String, String>> is = s.iterator();
			// As in showFiredReminders, an empty map makes the first next() throw into the inner
			// catch. The screen still finishes.
			do {
				try {
					tsd.deleteReminder("REM_STATUS", "FIRED", is.next().getValue());
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			} while (is.hasNext());

			StringUtil.flgRemTaskOpen = false;
			((NotificationManager) getApplication().getSystemService(Activity.NOTIFICATION_SERVICE)).cancel(5);

			finish();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (tsd != null)
				tsd.close();
		}
	}

	/**
	 * Overload of the Activity method with a message, an all-or-one switch and a row id. Yes
	 * deletes; No only closes the dialog.
	 */
	void showDialog(String stmt, final boolean flgAll, final int id) {
		AlertDialog downloadDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dismiss)

		.setMessage(stmt).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				TaskDAO tsd = new TaskDAO(currentCont);
				try {
					// Dismiss-all deletes for every account. A single dismiss uses sServerID and
					// sAccountID and then applies the same last-row test as the other dismiss
					// paths.
					if (flgAll) {
						dismissFiredReminders();
					} else {
						ListView remList = (ListView) findViewById(R.id.listEventReminder);
						tsd.deleteReminder("REM_STATUS", "FIRED", "SERVERID", sServerID, sAccountID);
						if (remList.getCount() == 1) {
							StringUtil.flgRemTaskOpen = false;
							((NotificationManager) getApplication().getSystemService(Activity.NOTIFICATION_SERVICE)).cancel(5);
							finish();

						} else {
							showFiredReminders();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (tsd != null)
						tsd.close();
				}
			}
		}).setNegativeButton("No", null).create();

		downloadDialog.show();
	}

	/**
	 * Product ids known to be owned. It is filled on the UI thread from the purchase database and
	 * changed by onPurchaseStateChange.
	 */
	private Set<String> mOwnedItems = new HashSet<String>();

	private String license = "con2012tab";

	/**
	 * Reads purchases off the UI thread; results come back through bHandler.
	 */
	private void initializeOwnedItems() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				doInitializeOwnedItems();
			}
		});
		thread.start();
	}

	/**
	 * Called when this activity becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		log("#####onStart()##########");
		// Skipped when EASSync.flgFromInsideApp is set. onStop unregisters the observer, so it is
		// registered again here on each start.
		if (!EASSync.flgFromInsideApp) {
			ResponseHandler.register(mTaskReminderViewPurchaseObserver);
			initializeOwnedItems();
		}

	}

	/**
	 * Retrieves the set of owned items from the DB and updates the billing
	 * flags accordingly.
	 */
	private void doInitializeOwnedItems() {
		// Cleared first so it stays false when the purchase database returns no cursor.
		EASSync.flgBilling = false;
		mPurchaseDatabase = new PurchaseDatabase(getApplicationContext());
		Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
		// With no cursor nothing is posted, so isAppAllowed is not called from this pass.
		if (cursor == null) {
			if (mPurchaseDatabase != null) {
				mPurchaseDatabase.close();
				mPurchaseDatabase = null;
			}

		} else {
			final Set<String> ownedItems = new HashSet<String>();
			try {
				int productIdCol = cursor.getColumnIndexOrThrow("_id");

				// The cursor starts before its first row, so moveToNext also visits row one.
				while (cursor.moveToNext()) {
					String productId = cursor.getString(productIdCol);
					log(" from db productId" + productId);
					ownedItems.add(productId);
					// The one-time product sets the flags at once on this background thread; the
					// posted Runnable then recomputes them.
					if (productId.equalsIgnoreCase("con2012tab")) {
						EASSync.flgBilling = true;
						StringUtil.bNotification = true;
					}
				}
			} finally {
				cursor.close();
				if (mPurchaseDatabase != null) {
					mPurchaseDatabase.close();
					mPurchaseDatabase = null;
				}
			}

			log("ownedItems" + ownedItems);
			log("mOwnedItems" + mOwnedItems);
			// Add the owned items on the UI thread.
			if (bHandler != null) {
				bHandler.post(new Runnable() {
					public void run() {
						mOwnedItems.addAll(ownedItems);
						log("mOwnedItems in run" + String.valueOf(mOwnedItems));
						// On the UI thread the flags are recomputed from all three product ids.
						// isAppAllowed then decides whether a licensing dialog is needed.
						if (mOwnedItems.contains("con2012tab") || mOwnedItems.contains("tcon_m_subs")
								|| mOwnedItems.contains("tcon_a_sub")) {
							EASSync.flgBilling = true;
							StringUtil.bNotification = true;
						} else {
							EASSync.flgBilling = false;
							StringUtil.bNotification = false;
						}
						isAppAllowed();
					}
				});
			}

		}
	}

	/**
	 * Asks the billing service to restore transactions until a restore has succeeded once.
	 */
	private void restoreDatabase() {
		boolean initialized = getPreferences(MODE_PRIVATE).getBoolean(DB_INITIALIZED, false);
		if (!initialized) {
			mBillingService.restoreTransactions();
		}
	}

	/**
	 * Chooses a licensing dialog from the flags set by saveDate and the purchase lookup, and does
	 * nothing if a purchase is known. For example, an expired trial posts message 13 for the
	 * non-cancellable DIALOG_BILLING_NOT_LICENSED. A day count that moved from 4 to 5, with
	 * billing supported, posts message 14 for the cancellable DIALOG_NOT_BILLED.
	 */
	public void isAppAllowed() {

		// Both messages are held back when EASSync.flgFromInsideApp is set.
		if (!EASSync.flgBilling && (lincnseExpired || daychanged)) {
			if (!EASSync.flgBilling && lincnseExpired) {
				if (!EASSync.flgFromInsideApp) {
					Message msg1 = new Message();
					msg1.what = 13;
					mHandler.sendMessage(msg1);
				}
			} else if (!EASSync.flgBilling && EASSync.flgBillingSupport) {
				if (!EASSync.flgFromInsideApp) {
					Message msg1 = new Message();
					msg1.what = 14;
					mHandler.sendMessage(msg1);
				}
			}
		}
	}

	/**
	 * Created with the activity, on the UI thread, so the dialogs are shown from there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {

				// Nothing is shown once the activity is finishing.
				if (!isFinishing()) {
					switch (msg.what) {
					case 13:
						showDialog(DIALOG_BILLING_NOT_LICENSED);
						break;
					case 14:
						showDialog(DIALOG_NOT_BILLED);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Creates the billing and licensing dialogs.
	 */

	@Override
	protected Dialog onCreateDialog(int id) {
		// The Activity caches each created dialog by id, so the subscription or one-time variant
		// is fixed by StringUtil.flgSubscriptionSupported when the dialog is first built.
		Dialog dialog = null;
		try {

			switch (id) {
			case DIALOG_CANNOT_CONNECT_ID:

				dialog = createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);

				break;
			case DIALOG_BILLING_NOT_SUPPORTED_ID:
				dialog = createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
				break;
			case DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID:
				dialog = createDialog(R.string.subscriptions_not_supported_title, R.string.subscriptions_not_supported_message);
				break;
			case DIALOG_BILLING_NOT_LICENSED:

				int msg;
				// The subscription variant lists R.array.licensing_values with position 0
				// preselected. Buy maps position 0 to "subs"/"tcon_m_subs" and 1 to
				// "subs"/"tcon_a_sub". Position 2, or no checked entry, gives
				// "inapp"/"con2012tab".
				if (StringUtil.flgSubscriptionSupported) {
					msg = R.array.licensing_values;

					dialog = new AlertDialog.Builder(this)
							.setTitle(R.string.unlicensed_dialog_title)
							.setSingleChoiceItems(msg, 0, null)
							.setPositiveButton(R.string.buylic_button, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									AlertDialog ad = (AlertDialog) dialog;
									ListView lv = ad.getListView();
									SparseBooleanArray l = lv.getCheckedItemPositions();
									String type = "inapp";
									String bill = "con2012tab";
									if (l.get(0) == true) {
										log("monthly selected");
										type = "subs";
										bill = "tcon_m_subs";
									} else if (l.get(1) == true) {
										log("yearly selected");
										type = "subs";
										bill = "tcon_a_sub";
									} else if (l.get(2) == true) {
										log("one time selected");
										type = "inapp";
										bill = "con2012tab";
									}

									// When requestPurchase returns false, the
									// billing-not-supported dialog is shown instead.
									if (!mBillingService.requestPurchase(bill, type, null)) {
										showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
									}
									dialog.dismiss();
								}
							}).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
									StringUtil.flgInsideApp = false;
									EASSync.iMenuCounter = 1;

									finish();

									StringUtil.flgInsideApp = false;
									if (EASSync.iMenuCounter == 3) {
										EASSync.iMenuCounter = 1;
									}
								}
							}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
								// Cancel is disabled and every key is consumed, so Buy or Quit are
								// the only ways out of this dialog.
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									return true;
								}

							}).create();
				} else {
					msg = R.string.unlicensed_dialog_billingbody;
					dialog = new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title).setMessage(msg)
							.setPositiveButton(R.string.buylic_button, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (!mBillingService.requestPurchase("con2012tab", "inapp", null)) {
										showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
									}
									dialog.dismiss();
								}
							}).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
									StringUtil.flgInsideApp = false;
									EASSync.iMenuCounter = 1;

									finish();

									StringUtil.flgInsideApp = false;
									if (EASSync.iMenuCounter == 3) {
										EASSync.iMenuCounter = 1;
									}
								}
							}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									return true;
								}

							}).create();
				}

				break;
			// Same purchase choice as above, but the negative button only closes the dialog and it
			// is cancellable, so the screen stays usable.
			case DIALOG_NOT_BILLED:
				log("called DIALOG_NOT_BILLED");
				if (StringUtil.flgSubscriptionSupported) {
					msg = R.array.licensing_values;
					dialog = new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title).setSingleChoiceItems(msg, 0, null)
							.setPositiveButton(R.string.buylic_button, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									AlertDialog ad = (AlertDialog) dialog;
									ListView lv = ad.getListView();
									SparseBooleanArray l = lv.getCheckedItemPositions();
									String type = "inapp";
									String bill = "con2012tab";
									if (l.get(0) == true) {
										log("monthly selected");
										type = "subs";
										bill = "tcon_m_subs";
									} else if (l.get(1) == true) {
										log("yearly selected");
										type = "subs";
										bill = "tcon_a_sub";
									} else if (l.get(2) == true) {
										log("one time selected");
										type = "inapp";
										bill = "con2012tab";
									}
									if (!mBillingService.requestPurchase(bill, type, null)) {
										showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
									}
									dialog.dismiss();

								}
							}).setNegativeButton(R.string.buylater_button, null).setCancelable(true).create();
				} else {
					msg = R.string.unlicensed_dialog_billingbody;
					dialog = new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title).setMessage(msg)
							.setPositiveButton(R.string.buylic_button, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (!mBillingService.requestPurchase("con2012tab", "inapp", null)) {
										showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
									}
									dialog.dismiss();

								}
							}).setNegativeButton(R.string.buylater_button, null).setCancelable(true).create();
				}
				break;
			}
		} catch (Exception e) {
		}
		return dialog;
	}

	/**
	 * Builds a non-cancellable warning whose only button opens the help URL, after locale
	 * substitution, and then leaves this screen.
	 */
	private Dialog createDialog(int titleId, int messageId) {
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId).setCancelable(false)
				.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
						startActivity(intent);
						try {
							StringUtil.flgRemTaskOpen = false;
							unregisterReceiver(mReceiver);
						} catch (Exception e) {
						}

						StringUtil.flgInsideApp = false;
						finish();
						StringUtil.flgInsideApp = false;
					}
				});
		return builder.create();
	}

	/**
	 * Replaces the language and/or country of the device into the given string. The pattern "%lang%" will be replaced by the device's language code and
	 * the pattern "%region%" will be replaced with the device's country code.
	 * 
	 * @param str
	 *        the string to run the replacement on.
	 * @return the string with the replacement done.
	 */
	private String replaceLanguageAndRegion(String str) {
		// The string is only touched when a placeholder is present. Under an en_US default locale,
		// "hl=%lang%&gl=%region%" becomes "hl=en&gl=us".
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}

	/**
	 * Undoes the registrations made in onResume and onStart. Errors are ignored when they were
	 * never registered.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {
		}

		try {
			ResponseHandler.unregister(mTaskReminderViewPurchaseObserver);
		} catch (Exception e) {
		}

	}

	/**
	 * Tracks days since a start date kept in the DB_PURCHASE table and sets daychanged and
	 * lincnseExpired for isAppAllowed.
	 */
	private void saveDate() {
		daychanged = false;
		lincnseExpired = false;

		LicenseDAO ld = new LicenseDAO(getApplicationContext());
		try {

			Calendar c = Calendar.getInstance();
			long today = c.getTimeInMillis();

			// With no row, the table is recreated and stores now as S_DATE with NOOFDAYS 0, and
			// the run counts as a day change.
			if (ld.getCount(getApplicationContext(), "DB_PURCHASE") < 1) {
				daychanged = true;
				lincnseExpired = false;
				ld.drop(getApplicationContext());
				ld.create(getApplicationContext());
				String[] KEY = new String[2];
				String[] VALUES = new String[2];
				KEY[0] = "S_DATE";
				VALUES[0] = today + "";

				KEY[1] = "NOOFDAYS";
				VALUES[1] = "0";
				ld.insert("DB_PURCHASE", KEY, VALUES);
			} else {
				Cursor lcur = ld.select(getApplicationContext(), "DB_PURCHASE");

				long Startdate = 0;
				int pastdays = 0;
				// If the cursor is empty, Startdate stays 0 and the day count runs from the epoch,
				// which is far above 13.
				if (lcur.moveToFirst()) {
					Startdate = Long.parseLong(lcur.getString(lcur.getColumnIndex("S_DATE")));
					pastdays = Integer.parseInt(lcur.getString(lcur.getColumnIndex("NOOFDAYS")));
				}

				log("Startdate " + Startdate);
				log("today " + today);
				log("today " + c);
				c.setTimeInMillis(Startdate);
				log("Startdate " + c);
				log("pastdays " + pastdays);
				lcur.close();
				// 1000*60*60*24 is 86400000 ms and fits in an int. Division truncates, so a start
				// 3.5 days ago, 302400000 ms, gives 3.
				noOfDays = (int) ((today - Startdate) / (1000 * 60 * 60 * 24));
				log("noOfDays =========" + noOfDays);
				// 13 or more days marks the licence expired. A smaller count that differs from the
				// stored NOOFDAYS is only a day change.
				if (noOfDays >= 13) {
					lincnseExpired = true;
					daychanged = true;
				} else {
					if (noOfDays != pastdays) {
						daychanged = true;
					}
				}
				// The stored count is only rewritten when something changed, so the next run
				// compares against the new value.
				if (daychanged || lincnseExpired) {
					String[] KEY = new String[1];
					String[] VALUES = new String[1];
					KEY[0] = "NOOFDAYS";
					VALUES[0] = noOfDays + "";
					ld.update("DB_PURCHASE", KEY, VALUES);
				}
			}

			log(" daychanged " + daychanged);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ld != null) {
				ld.close();
			}

		}
	}

	/**
	 * Billing callbacks for this screen. It is bound to bHandler and registered through
	 * ResponseHandler.
	 */
	private class TaskReminderViewPurchaseObserver extends PurchaseObserver {
		public TaskReminderViewPurchaseObserver(Handler handler) {
			super(TaskReminderView.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported, String type) {
			// A null type is treated as "inapp". Supported in-app billing triggers the one-time
			// restore; subscriptions only produce a dialog when they are unsupported.
			if (type == null || type.equals("inapp")) {
				if (supported) {
					restoreDatabase();
				} else {
					showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
				}
			} else if (type.equals("subs")) {
				if (!supported) {
					showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
				}
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
			try {
				// CANCELED and REFUNDED are handled the same way: the item is dropped and the
				// billing, notification and trial-check flags are cleared. Other states change
				// nothing.
				if (purchaseState == Consts.PurchaseState.PURCHASED) {
					mOwnedItems.add(itemId);
					purchased = 1;
					EASSync.flgBilling = true;
					StringUtil.bNotification = true;
				} else if (purchaseState == Consts.PurchaseState.CANCELED) {
					purchased = 0;
					StringUtil.bNotification = false;
					EASSync.flgBilling = false;
					EASSync.flgTrialCheck = false;
					mOwnedItems.remove(itemId);
				} else if (purchaseState == Consts.PurchaseState.REFUNDED) {
					purchased = 0;
					StringUtil.bNotification = false;
					EASSync.flgBilling = false;
					EASSync.flgTrialCheck = false;
					mOwnedItems.remove(itemId);
				}
			} catch (Exception e1) {
			}

		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			// Every result other than RESULT_OK closes the screen the same way, whether the user
			// cancelled or the request failed.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				// the request was sent; nothing else to do
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				try {
					StringUtil.flgRemTaskOpen = false;
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
				StringUtil.bNotification = false;
				StringUtil.flgInsideApp = false;
				finish();
				StringUtil.flgInsideApp = false;
			} else {
				try {
					StringUtil.flgRemTaskOpen = false;
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
				StringUtil.bNotification = false;
				StringUtil.flgInsideApp = false;

				finish();
				StringUtil.flgInsideApp = false;
			}
		}

		/**
		 * A failed restore leaves DB_INITIALIZED false, so the next supported in-app check tries
		 * again.
		 */
		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				SharedPreferences prefs = getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				edit.commit();
			}
		}
	}

	/**
	 * An adapter used for displaying a list of task reminders.
	 */
	private class ReminderListAdapter extends BaseAdapter {

		/**
		 * Rows are built in full by showFiredReminders and kept here in list order.
		 */
		private ArrayList<LinearLayout> msgList = new ArrayList<LinearLayout>();

		public ReminderListAdapter(Context context) {

		}

		public int getCount() {
			return msgList.size();
		}

		public Object getItem(int arg0) {
			return msgList.get(arg0);
		}

		/**
		 * The row's view id, which showFiredReminders set to its position in the list.
		 */
		public long getItemId(int arg0) {
			return msgList.get(arg0).getId();
		}

		/**
		 * convertView is ignored, and each position always returns its own stored layout.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			return msgList.get(position);
		}

		public void add(LinearLayout itmv) {
			msgList.add(itmv);
		}

	}
}
