/*
 * Shows the selected account's mail as an expandable list of six folder groups, with at most one
 * group open at a time. Opening a group empties that folder's mails and reads them again on a
 * worker thread. The result comes back to the main thread through mHandler and is applied only if
 * that group is still open. Static fields (the open folder, checked rows, page count and expanded
 * group) carry the list state that other screens read. The Refresh menu syncs the Inbox on a
 * thread under a wake lock and retries once after a policy error. A PIN check runs on resume and
 * on an account switch.
 */
package com.galmeren.eas.tabco.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.email.EmailBean;
import com.galmeren.eas.email.FolderBean;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.exception.ErrorMessages;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.CollectionSyncUtils;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * The mail folders of the selected account: Inbox, the server folders (ServerFolder), and the local
 * Drafts, Outbox, Deleted and Archive folders, each expanding into its mails.
 */
public class EmailExpList extends ExpandableListActivity implements View.OnTouchListener, AdapterView.OnItemSelectedListener {
	/**
	 * Group positions index FOLDERS, LABELS, ICONS and the adapter's folder list, so all four must
	 * keep the same order. Code also tests "group >= DRAFTS" to mean the local folders, in the
	 * group counts and the options menu.
	 */
	private static final int INBOX = 0;
	private static final int SERVER = 1;
	private static final int DRAFTS = 2;
	private static final int OUTBOX = 3;
	private static final int DELETED = 4;
	private static final int ARCHIVE = 5;
	/**
	 * Folder keys passed to EmailUtils to read and count mails; one is also stored as
	 * mSelectedFolderName for ReadMail.
	 */
	private static final String[] FOLDERS = { "tab_inbox", "tab_server", "tab_personal_drafts", "tab_personal_outbox",
			"tab_personal_deleted", "tab_personal_archive" };
	private static final int[] LABELS = { R.string.label_inbox, R.string.label_server, R.string.label_drafts,
			R.string.label_outbox, R.string.label_deleted_item, R.string.label_archive };
	private static final int[] ICONS = { R.drawable.ic_list_inbox, R.drawable.ic_list_folder, R.drawable.ic_list_drafts,
			R.drawable.ic_list_outbox, R.drawable.ic_list_trash, R.drawable.ic_list_starred };
	// order columns of R.array.sort_mails, in its order
	private static final String[] SORT_ORDER = { "DATE", "sSUBJECT", "READ_STATUS" };
	/**
	 * Rows per page: with page 2 and 60 mails, shown() gives min(60, 50) = 50 rows plus one "load
	 * more" row.
	 */
	private static final int PAGE_SIZE = 25;

	/**
	 * Item IDs shared by the options and context menus; doMailAction acts on DELETE, UNDELETE,
	 * MARK_READ and ARCHIVE_COPY.
	 */
	private static final int COMPOSE = 1;
	private static final int REFRESH = 2;
	private static final int SORT = 3;
	private static final int SEARCH = 4;
	private static final int OPEN = 5;
	private static final int DELETE = 6;
	private static final int DELETE_ALL = 7;
	private static final int UNDELETE = 8;
	private static final int UNDELETE_ALL = 9;
	private static final int MARK_READ = 10;
	private static final int FLAG = 11;
	private static final int ARCHIVE_COPY = 12;
	private static final int DESELECT = 13;

	/**
	 * Request codes; onActivityResult skips the folder reload for PROGRESS_BAR_REFRESH and for 25,
	 * the PIN screen started by checkPin.
	 */
	private static final int REQ_MAIL = 1;
	private static final int REQ_SERVER = 2;
	private static final int REQ_OTHER = 3;
	private static final int PROGRESS_BAR_REFRESH = 4;
	/**
	 * ID of the progress dialog that onTouch shows before launching another module.
	 */
	private static final int DIALOG2_KEY = 19;

	/**
	 * What codes of mHandler: a finished folder read, an Inbox reload request, and the end of a
	 * manual sync.
	 */
	private static final int MSG_LOADED = 0;
	private static final int MSG_LOAD_INBOX = 1;
	private static final int MSG_SYNC_DONE = 2;
	private static final int MSG_SYNC_ERROR = 3;

	/**
	 * Set in onCreate to the display width in pixels.
	 */
	public static int width = 0;
	/** How many pages of PAGE_SIZE mails the open folder shows. */
	public static int page = 1;
	public static short SelectedTheme = 0;
	public static String mSelectedFolderName = "tab_inbox";
	public static FolderInfo mSelectedFolder = null;
	/** Row indexes (as strings) of the checked mails of the open folder. */
	public static Collection<String> mChecked = new HashSet<String>();
	public static Account mAccount = new Account();
	public static FolderBean[] folderlist = null;
	/**
	 * Handler of the live instance, used by loadMails; it is null when no instance is running.
	 */
	private static Handler sHandler = null;
	/**
	 * Open group, or -1 when none. It is static, so onCreate resets it for each new instance.
	 */
	private static int mExpandedGroup = -1;

	private final Context currentContext = this;
	private FolderMsgListAdapter mAdapter = null;
	private ExpandableListView mListView = null;
	private ArrayList<String> mAccounts = new ArrayList<String>();
	/**
	 * Account whose mail is on screen; onResume reloads when AccountUtils.selectedAccount no
	 * longer matches it.
	 */
	private String mSelection = null;
	/**
	 * Spinner index of the selected account within the filtered mAccounts list.
	 */
	private int mPos = 0;
	/**
	 * Row of the mail whose context menu is open; the context menu actions read it.
	 */
	private int mSelectedItem = -1;
	/**
	 * Mail counts by group position; only DRAFTS to ARCHIVE are filled and shown in the group
	 * titles.
	 */
	private int[] mCounts = new int[FOLDERS.length];
	/**
	 * Set by handleSyncError so that the next sync first runs controller.handlePolicy.
	 */
	private boolean needsPolicyHandling = false;
	/**
	 * Limits provisioning retries to one per failed sync; cleared on success and after the error
	 * dialog.
	 */
	private boolean policyRetried = false;
	/**
	 * Time of the last onPause in milliseconds; checkPin measures the idle time from it.
	 */
	private long pauseTimeout = 0;
	/**
	 * True when the screen went off after the last PIN check; checkPin then applies only its timed
	 * rules.
	 */
	private boolean flgScreen = false;
	/**
	 * Whether the activity was already finishing at onPause; onDestroy reads it.
	 */
	private boolean isFinish = false;
	/**
	 * Created on the first button touch with the account loaded at that time.
	 */
	private CollectionSyncUtils con = null;
	private int eventcount = 0;
	/** ID of the draft opened in the composer, or null. */
	private String mDraftId = null;

	/**
	 * Created with the activity on the main thread, so every branch runs on the UI thread and may
	 * touch the adapter.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOADED:
				// Only the result for the group still open is taken.
				if (msg.arg1 == mExpandedGroup) {
					// arg1 carries the group and obj the mail array; they are copied into a new
					// list for that folder.
					FolderInfo folder = mAdapter.mFolders.get(msg.arg1);
					folder.mails = new ArrayList<EmailBean>();
					for (EmailBean b : (EmailBean[]) msg.obj)
						folder.mails.add(b);
					folder.isLoaded = true;
					mAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_LOAD_INBOX:
				// Reload requests that arrive while another folder is open are dropped.
				if (mExpandedGroup == INBOX)
					startRefreshThread();
				break;
			case MSG_SYNC_DONE:
				// A successful sync allows one provisioning retry again next time.
				policyRetried = false;
				if (!EASSync.mIsProgressBarCancelled) {
					Toast toast = Toast.makeText(currentContext, R.string.sync_completed_msg, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
				// Reads the open folder again so newly synced mail shows.
				startRefreshThread();
				break;
			case MSG_SYNC_ERROR:
				handleSyncError((String) msg.obj);
				break;
			}
		}
	};

	/**
	 * Passed to EASController as its progress handler; it forwards each what code to ProgressView
	 * unless the user cancelled the progress screen.
	 */
	Handler mSyncNowLabelHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!EASSync.mIsProgressBarCancelled)
				ProgressView.mHandler.sendEmptyMessage(msg.what);
		}
	};

	/**
	 * Closes the screen when the wipe broadcast arrives; it is registered in onResume and
	 * unregistered in onStop.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3)
				EASSync.iMenuCounter = 1;
		}
	};

	/**
	 * Records screen off and on so that the PIN check after resume knows the screen was off.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
				flgScreen = true;
			else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
				flgScreen = false;
		}
	};

	/** Reloads the Inbox when it is on screen; PingHandler and Schedulealarm call it from their threads. */
	public static void loadMails(Context ctx) {
		// Reads the static field once, so the null check and the send use the same handler even if
		// onDestroy clears it meanwhile.
		Handler h = sHandler;
		if (h != null)
			h.sendEmptyMessage(MSG_LOAD_INBOX);
	}

	/** True while rows are checked (then a touch on a row toggles it) and id is a row of the open folder. */
	public static boolean verifySelected(int id) {
		// The size check keeps a row index from a previous, longer list from reaching mails.get.
		return mChecked.size() > 0 && mSelectedFolder != null && id < mSelectedFolder.mails.size();
	}

	/** Toggles the row; true when it is checked now. */
	public static boolean updateSelected(int id) {
		// HashSet.remove returns true only if the row was checked, so a second call unchecks it.
		if (mChecked.remove(String.valueOf(id)))
			return false;
		mChecked.add(String.valueOf(id));
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Indeterminate, cancelable progress dialog for DIALOG2_KEY; onResume and onPause dismiss
		// it.
		if (id == DIALOG2_KEY) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Please wait while loading...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			return progressDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Cancels the pending sync timer kept by CollectionSyncUtils before the list is built.
		if (CollectionSyncUtils.mytimer != null) {
			CollectionSyncUtils.mytimer.cancel();
			CollectionSyncUtils.mytimer = null;
		}
		setContentView(R.layout.email_expandablelist);
		findViewById(R.id.titlelay).setVisibility(View.VISIBLE);
		// The new-mail notification opens the Inbox of its account.
		if ("PING".equals(getIntent().getStringExtra("ACTION"))) {
			// Only a non-null EMAIL extra replaces the selected account; notification 1 is
			// cancelled either way.
			if (getIntent().getStringExtra("EMAIL") != null)
				AccountUtils.selectedAccount = getIntent().getStringExtra("EMAIL");
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
		}
		// Loads mAccount and SelectedTheme first; the theme check below and the button handlers
		// depend on them.
		loadAccount();
		// Contacts, calendar, tasks and main-menu buttons; each launches through onTouch.
		for (int id : new int[] { R.id.con1, R.id.cal1, R.id.ts1, R.id.rs1 }) {
			Button b = (Button) findViewById(id);
			b.setVisibility(View.VISIBLE);
			b.setEnabled(true);
			b.setOnTouchListener(this);
		}
		findViewById(R.id.eml1).setVisibility(View.GONE);
		EASSync.flgOnPause = false;
		width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		findViewById(R.id.exprellayout).setBackgroundDrawable(getResources().getDrawable(R.drawable.background37));
		// The spinner sets mSelection to the current account, so the first onResume does not
		// reload again.
		refreshSpinnerView();

		// Publishes this instance's handler before the first load, so loadMails can reach it.
		sHandler = mHandler;
		mAdapter = new FolderMsgListAdapter();
		mListView = getExpandableListView();
		mListView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_ic_folder));
		setListAdapter(mAdapter);
		if (SelectedTheme == 1)
			mListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background37));
		else
			mListView.setBackgroundColor(Color.LTGRAY);
		mListView.setCacheColorHint(0);
		registerForContextMenu(mListView);
		// The static state may remain from an earlier instance; it is cleared before expanding the
		// Inbox.
		mExpandedGroup = -1;
		mChecked.clear();
		// Expanding fires onGroupExpand, which starts the first Inbox read.
		mListView.expandGroup(INBOX);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		// Lets the next button touch launch again.
		eventcount = 0;
		if (CollectionSyncUtils.mytimer != null) {
			CollectionSyncUtils.mytimer.cancel();
			CollectionSyncUtils.mytimer = null;
		}
		try {
			// dismissDialog throws if the dialog was never shown, so the exception is ignored.
			dismissDialog(DIALOG2_KEY);
		} catch (Exception e) {
		}
		if (mSelection == null || !mSelection.equals(AccountUtils.selectedAccount)) {
			mSelection = AccountUtils.selectedAccount;
			accountChanged();
		}
		// Tells PingHandler whether the Inbox is on screen.
		PingHandler.isInbox = mExpandedGroup == INBOX;
		// Set by onPause, cleared by onActivityResult: only a return from elsewhere asks for the PIN.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			// Idle time counts from the last onPause; hours is false, so the PIN setting counts
			// minutes.
			checkPin(this, pauseTimeout, flgScreen, false);
			// The screen-off state is used for one check only.
			flgScreen = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		eventcount = 0;
		try {
			dismissDialog(DIALOG2_KEY);
		} catch (Exception e) {
		}
		// The Inbox is no longer on screen while paused.
		PingHandler.isInbox = false;
		isFinish = isFinishing();
		EASSync.flgOnPause = true;
		// Start of the idle period that onResume hands to checkPin.
		pauseTimeout = Calendar.getInstance().getTimeInMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// flgInsideApp is cleared only when the activity was not already finishing at onPause.
		if (!isFinish)
			StringUtil.flgInsideApp = false;
		EASController.TOMAINMENU = true;
		// Clears the static handler only if it is still this instance's, so a newer instance keeps
		// its own.
		if (sHandler == mHandler)
			sHandler = null;
		super.onDestroy();
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// TOMAINMENU is true only after the back key.
		EASController.TOMAINMENU = keyCode == KeyEvent.KEYCODE_BACK;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks for the PIN (PausePinEntry, request 25) once the account's inactivity or PIN time has
	 * passed since the given time. After a screen-off only the timed rules apply. hours: the PIN
	 * setting counts hours (on an account switch, measured from StringUtil.iniTime).
	 */
	static void checkPin(Activity act, long since, boolean screenOff, boolean hours) {
		// Reads the selected account's row: last login day, PIN rule (REMEMBER_PIN), inactivity
		// time and server type.
		AccountDAO acd = new AccountDAO(act);
		Cursor c = null;
		try {
			c = acd.select(act, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			c.moveToFirst();
			String sLastLogin = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));
			c.close();
			// PIN values 1, 3 and 5 are minute counts; 0 and 24 have their own rules below.
			boolean pinMinutes = iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5;
			// Worked cases: hours with PIN 2 gives 7,200,000 ms. Inactivity 5 gives 300,000 ms on
			// server type "2.5" and 5,000 ms on other types. With no inactivity, PIN 3 gives
			// 180,000 ms. Inactivity, when above zero, takes priority over the PIN minutes.
			long timeout = 0;
			if (hours)
				timeout = iPromptPin * 60 * 60 * 1000;
			else if (iInactivity > 0)
				timeout = sServerType.equals("2.5") ? iInactivity * 60 * 1000 : iInactivity * 1000;
			else if (pinMinutes)
				timeout = iPromptPin * 60 * 1000;
			Calendar cal = Calendar.getInstance();
			// Milliseconds since the given time; compared with timeout.
			long timeVariant = cal.getTimeInMillis() - since;
			boolean due;
			// After screen-off, the PIN is due when the inactivity time has passed, or, with
			// inactivity -1, when the PIN minutes have passed.
			if (screenOff)
				due = (iInactivity > 0 && timeVariant >= timeout) || (iInactivity == -1 && timeVariant >= timeout && pinMinutes);
			else
				due = iPromptPin == 0 || (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))))
						|| (timeVariant >= timeout && pinMinutes);
			if (due) {
				// Static flags that PausePinEntry reads; a wipe count of -1 becomes 3.
				EASSync.bPinEntry = true;
				if (EASSync.iDeviceWipe == -1)
					EASSync.iDeviceWipe = 3;
				EASSync.iPass_Exp = 1;
				act.startActivityForResult(new Intent(act, PausePinEntry.class), 25);
			}
		} catch (Exception e) {
			// Errors from the lookup are printed; the finally block closes the cursor and DAO in
			// every case.
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			acd.close();
		}
	}

	private void loadAccount() {
		AccountDAO acd = new AccountDAO(this);
		try {
			// Fills a new Account and swaps it into mAccount only after every column is read, so a
			// failed read keeps the previous account.
			Account acc = new Account();
			Cursor c = acd.select(currentContext, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			c.moveToFirst();
			acc.setServerURL(c.getString(c.getColumnIndexOrThrow("SERVER_NAME")));
			acc.setSSL(c.getInt(c.getColumnIndexOrThrow("SSL")));
			acc.setUserName(c.getString(c.getColumnIndexOrThrow("USERNAME")));
			acc.setPassword(c.getString(c.getColumnIndexOrThrow("PASSWORD")));
			acc.setDomain(c.getString(c.getColumnIndexOrThrow("DOMAIN")));
			acc.setServerType(c.getString(c.getColumnIndexOrThrow("SERVER_TYPE")));
			acc.setEmailAddress(c.getString(c.getColumnIndexOrThrow("EMAIL")));
			acc.setPolicy(c.getString(c.getColumnIndexOrThrow("POLICY")));
			acc.setSignature(c.getString(c.getColumnIndexOrThrow("SIGNATURE")));
			acc.setIgnoreSSL(c.getInt(c.getColumnIndexOrThrow("IGNORE_SSL")));
			acc.setAttEnabled(c.getInt(c.getColumnIndexOrThrow("ATT_ENABLED")));
			acc.setAttSize(c.getInt(c.getColumnIndexOrThrow("MAX_ATT_SIZE")));
			acc.setPIN(c.getString(c.getColumnIndexOrThrow("PIN")));
			acc.setConfirmPIN(c.getString(c.getColumnIndexOrThrow("CONFIRM_PIN")));
			acc.setAccount_Type(c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			c.close();
			mAccount = acc;
			// Theme comes from the settings table when it has a row; otherwise SelectedTheme keeps
			// its value.
			c = acd.select(currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode());
			if (c.moveToFirst())
				SelectedTheme = c.getShort(c.getColumnIndexOrThrow("EMAIL_THEME"));
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			acd.close();
		}
	}

	private void accountChanged() {
		// Drops the Inbox cache and server folder list of the previous account before reading the
		// new one.
		PingService.cacheEmailList = null;
		folderlist = null;
		mChecked.clear();
		loadAccount();
		startRefreshThread();
	}

	private void refreshSpinnerView() {
		Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
		spinner.setVisibility(View.VISIBLE);
		AccountsInfo ai = new AccountsInfo(getApplicationContext());
		AccountDAO acd = new AccountDAO(getApplicationContext());
		Cursor acur = null;
		mAccounts.clear();
		try {
			// Reads the account list, then each account's own table for its type.
			acur = ai.select(null, "DB_EAS_ACCOUNTSLIST", new String[] { "EMAIL", "ISDEFAULT" });
			while (acur.moveToNext()) {
				String accname = acur.getString(acur.getColumnIndex("EMAIL"));
				// names holding character 31 and account types 14 and 15 are left out
				if (accname.indexOf(31) >= 0)
					continue;
				Cursor c = acd.select(currentContext, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(accname));
				c.moveToFirst();
				short type = c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE"));
				c.close();
				if (type != 14 && type != 15) {
					// The match ignores case; if no entry matches, mPos keeps its previous value.
					if (accname.equalsIgnoreCase(AccountUtils.selectedAccount))
						mPos = mAccounts.size();
					mAccounts.add(accname);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acur != null)
				acur.close();
			ai.close();
			acd.close();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinnerentry, R.id.accnameTv, mAccounts);
		// Both the spinner and its dropdown use the same row layout.
		adapter.setDropDownViewResource(R.layout.spinnerentry);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		// set first, so the selection callback of the first layout finds the same account
		mSelection = AccountUtils.selectedAccount;
		spinner.setSelection(mPos);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
		mPos = pos;
		// Fires on the first layout too; mSelection was already set there, so no switch follows
		// unless the user picked another account.
		mSelection = mAccounts.get(pos);
		if (!mSelection.equalsIgnoreCase(AccountUtils.selectedAccount)) {
			AccountUtils.selectedAccount = mSelection;
			accountChanged();
			// After a switch the PIN rule counts hours from StringUtil.iniTime.
			checkPin(this, StringUtil.iniTime, flgScreen, true);
			flgScreen = false;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (con == null)
			con = new CollectionSyncUtils(this, mAccount);
		// one launch per gesture; eventcount goes back to 0 on pause, resume and focus
		if (eventcount == 0 && !isFinishing()) {
			eventcount++;
			// The dialog covers the launch; onResume or onPause dismisses it.
			showDialog(DIALOG2_KEY);
			EASSync.mIsProgressBarCancelled = false;
			switch (v.getId()) {
			case R.id.con1:
				con.launchContacts();
				return true;
			case R.id.cal1:
				con.launchCalendar();
				return true;
			case R.id.ts1:
				con.launchTasks();
				return true;
			case R.id.rs1:
				con.launchMainMenu();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			eventcount = 0;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		super.onGroupExpand(groupPosition);
		// The Server group never stays open: it collapses at once and ServerFolder shows the
		// server folders. onGroupCollapse then changes nothing, because SERVER is never
		// mExpandedGroup.
		if (groupPosition == SERVER) {
			mListView.collapseGroup(SERVER);
			mSelectedFolderName = FOLDERS[SERVER];
			// Cleared so ServerFolder fetches the folder list again.
			folderlist = null;
			Intent i = new Intent(this, ServerFolder.class);
			i.putExtra("DISPLAY_FOLDER", true);
			i.putExtra("DISPLAY_PARENT_SID", "0");
			startActivityForResult(i, REQ_SERVER);
			return;
		}
		// only one group stays open
		if (mExpandedGroup != -1 && mExpandedGroup != groupPosition)
			mListView.collapseGroup(mExpandedGroup);
		// Collapsing the previous group above set mExpandedGroup to -1; it now takes the new
		// group.
		mExpandedGroup = groupPosition;
		PingHandler.isInbox = groupPosition == INBOX;
		// A newly opened folder starts on its first page with no rows checked.
		page = 1;
		mChecked.clear();
		startRefreshThread();
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		super.onGroupCollapse(groupPosition);
		// Only collapsing the open group clears the state; other collapses are ignored.
		if (groupPosition == mExpandedGroup) {
			mExpandedGroup = -1;
			PingHandler.isInbox = false;
			mChecked.clear();
		}
	}

	/** Empties the open folder (the footer shows while loading) and reads it again on a worker thread. */
	public void startRefreshThread() {
		// With no group open, the list is only redrawn.
		if (mExpandedGroup == -1) {
			mAdapter.notifyDataSetChanged();
			return;
		}
		// Captures the group now; if the user opens another folder before the read ends, the
		// MSG_LOADED check drops the result.
		final int group = mExpandedGroup;
		mSelectedFolderName = FOLDERS[group];
		mSelectedFolder = mAdapter.mFolders.get(group);
		// Emptying the folder first makes the adapter show the loading footer instead of stale
		// rows while the thread runs.
		mSelectedFolder.isLoaded = false;
		mSelectedFolder.mails = new ArrayList<EmailBean>();
		mAdapter.notifyDataSetChanged();
		new Thread() {
			public void run() {
				loadMailsFromDb(group);
			}
		}.start();
	}

	/**
	 * synchronized runs reads of this instance one after another, so the Inbox cache check and
	 * fill do not interleave.
	 */
	private synchronized void loadMailsFromDb(int group) {
		try {
			String acc = AccountUtils.selectedAccount;
			EmailBean[] list;
			// the Inbox is shared with PingService, which keeps it current
			if (group == INBOX) {
				// The cache is filled only when empty; delete, undelete, sort and account switches
				// set it to null to force a database read.
				if (PingService.cacheEmailList == null)
					PingService.cacheEmailList = EmailUtils.readMails(this, EASSync.sOrder, FOLDERS[INBOX], acc);
				list = PingService.cacheEmailList;
			} else
				list = EmailUtils.readMails(this, EASSync.sOrder, FOLDERS[group], acc);
			// Local folder counts are refreshed on each load and shown in the group titles once
			// MSG_LOADED redraws the list.
			for (int i = DRAFTS; i < FOLDERS.length; i++)
				mCounts[i] = EmailUtils.getMailCount(this, "DB_EAS_LOCAL_EMAIL" + AccountUtils.ihashCode(acc), FOLDERS[i]);
			// On an exception no message is sent and the folder keeps showing its loading row.
			mHandler.obtainMessage(MSG_LOADED, group, 0, list).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Mail rows have ids of 0 or more; footer rows get -1 from getChildId.
		if (id >= 0) {
			openMail((int) id);
			return true;
		}
		// the row after a page: the next page
		if (mAdapter.hasMore(groupPosition) && childPosition == mAdapter.shown(groupPosition)) {
			page++;
			mAdapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	private void openMail(int index) {
		Intent i;
		// Drafts open in the composer as type 4, Outbox as type 5, by local database ID; other
		// folders open in ReadMail.
		if (mExpandedGroup == DRAFTS || mExpandedGroup == OUTBOX) {
			i = new Intent(this, ComposeEmail.class);
			i.putExtra("COMPOSE_TYPE", mExpandedGroup == DRAFTS ? 4 : 5);
			i.putExtra("LOCALDB_ID", mSelectedFolder.mails.get(index).getID());
		} else {
			i = new Intent(this, ReadMail.class);
			i.putExtra("FOLDER", mSelectedFolderName);
			i.putExtra("FOLDER_PATH", mSelectedFolder.displayName);
		}
		// MAILID is the row index in mSelectedFolder.mails.
		i.putExtra("MAILID", String.valueOf(index));
		// Kept only for Drafts, so that onActivityResult can remove a draft that was sent.
		mDraftId = mExpandedGroup == DRAFTS ? mSelectedFolder.mails.get(index).getID() : null;
		startActivityForResult(i, REQ_MAIL);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt every time the menu opens, so its items follow the open group and the checked
		// rows.
		menu.clear();
		menu.add(0, COMPOSE, 0, R.string.comp_mail).setIcon(R.drawable.ic_menu_compose);
		menu.add(0, REFRESH, 0, R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, SEARCH, 0, R.string.search_action).setIcon(R.drawable.ic_menu_search);
		if (mExpandedGroup == INBOX)
			menu.add(0, SORT, 0, R.string.menu_sort).setIcon(R.drawable.ic_menu_sort);
		if (mChecked.size() > 0) {
			menu.add(0, DELETE, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
			if (mExpandedGroup == INBOX) {
				menu.add(0, MARK_READ, 0, R.string.read_unread_action);
				menu.add(0, ARCHIVE_COPY, 0, R.string.menu_copy_archive);
			}
			if (mExpandedGroup == DELETED)
				menu.add(0, UNDELETE, 0, R.string.menu_undelete);
			menu.add(0, DESELECT, 0, R.string.deselect_all_action);
		}
		// Bulk actions appear only for local folders (Drafts to Archive) that hold mail.
		if (mExpandedGroup >= DRAFTS && mSelectedFolder != null && mSelectedFolder.mails.size() > 0) {
			if (mExpandedGroup == DELETED)
				menu.add(0, UNDELETE_ALL, 0, R.string.menu_undelete_all);
			menu.add(0, DELETE_ALL, 0, R.string.menu_delete_all);
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		// Only mail rows get a menu; group rows and footers (id -1) are skipped.
		if (ExpandableListView.getPackedPositionType(info.packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_CHILD
				|| info.id < 0)
			return;
		mSelectedItem = (int) info.id;
		EmailBean b = mSelectedFolder.mails.get(mSelectedItem);
		menu.add(0, OPEN, 0, R.string.menu_view);
		menu.add(0, DELETE, 0, R.string.menu_delete);
		if (mExpandedGroup == INBOX) {
			// A read status of "0" offers "mark as read", any other value "mark as unread".
			menu.add(0, MARK_READ, 0, b.getReadStatus().trim().equals("0") ? R.string.mark_as_read_action : R.string.mark_as_unread_action);
			menu.add(0, FLAG, 0, R.string.menu_flag);
			menu.add(0, ARCHIVE_COPY, 0, R.string.menu_copy_archive);
		} else if (mExpandedGroup == DELETED)
			menu.add(0, UNDELETE, 0, R.string.menu_undelete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == OPEN)
			openMail(mSelectedItem);
		else if (item.getItemId() == FLAG)
			showFlagDialog(mSelectedFolder.mails.get(mSelectedItem));
		else {
			ArrayList<Integer> rows = new ArrayList<Integer>();
			rows.add(mSelectedItem);
			// Other actions run on this one row, the same way as on checked rows.
			doMailAction(item.getItemId(), rows);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case COMPOSE:
			startActivityForResult(new Intent(this, ComposeEmail.class), REQ_MAIL);
			return true;
		case REFRESH:
			doEmailSync();
			return true;
		case SEARCH:
			startActivityForResult(new Intent(this, SearchMail.class), REQ_OTHER);
			return true;
		case SORT:
			new AlertDialog.Builder(this).setTitle(R.string.sort_by_dialog)
					.setSingleChoiceItems(R.array.sort_mails, EASSync.iSortId, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// which indexes SORT_ORDER; the cache is cleared so the Inbox is read
							// again in the new order.
							EASSync.iSortId = which;
							EASSync.sOrder = SORT_ORDER[which];
							PingService.cacheEmailList = null;
							startRefreshThread();
						}
					}).create().show();
			return true;
		case DESELECT:
			mChecked.clear();
			mAdapter.notifyDataSetChanged();
			return true;
		case DELETE_ALL:
		case UNDELETE_ALL:
			final int action = item.getItemId();
			// Both bulk actions ask first and act on the open folder only.
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(LABELS[mExpandedGroup])
					.setMessage(action == DELETE_ALL ? R.string.delete_all_warning : R.string.menu_undelete_all)
					.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (action == DELETE_ALL)
								EmailUtils.deleteAllMailsLocalFolder(currentContext, mSelectedFolderName, AccountUtils.selectedAccount);
							else {
								EmailUtils.undeleteMailAll(currentContext, mSelectedFolderName, AccountUtils.selectedAccount);
								// Undelete clears the Inbox cache so the next Inbox read comes
								// from the database.
								PingService.cacheEmailList = null;
							}
							mChecked.clear();
							startRefreshThread();
						}
					}).setNegativeButton(R.string.cancel_button, null).create().show();
			return true;
		default:
			ArrayList<Integer> rows = new ArrayList<Integer>();
			// Checked rows are stored as strings and converted back to indexes here.
			for (String s : mChecked)
				rows.add(Integer.valueOf(s));
			doMailAction(item.getItemId(), rows);
			return true;
		}
	}

	/** Delete, undelete, read/unread or archive copy of the given rows of the open folder. */
	private void doMailAction(int action, List<Integer> rows) {
		String acc = AccountUtils.selectedAccount;
		// Snapshot of the open folder; each row indexes into it. A bad index throws and stops the
		// remaining rows.
		EmailBean[] beans = mSelectedFolder.mails.toArray(new EmailBean[mSelectedFolder.mails.size()]);
		int copied = 0;
		try {
			for (int row : rows) {
				EmailBean b = beans[row];
				switch (action) {
				case DELETE:
					// Inbox mails move to the Deleted folder through the whole array; other
					// folders delete one mail, by local ID in Drafts and Outbox and by mail ID
					// elsewhere.
					if (mExpandedGroup == INBOX)
						EmailUtils.deleteMail(this, row, beans, FOLDERS[DELETED]);
					else
						EmailUtils.deleteLocalFolderMail(this, mExpandedGroup == DRAFTS || mExpandedGroup == OUTBOX ? b.getID()
								: b.getMailID(), mSelectedFolderName, acc);
					break;
				case UNDELETE:
					EmailUtils.undeleteMail(this, b.getMailID(), FOLDERS[DELETED], acc);
					break;
				case MARK_READ:
					EmailUtils.markUnmark(this, b);
					break;
				case ARCHIVE_COPY:
					if (EmailUtils.checkAndAddToLocalFolder(this, EmailUtils.getAssignedMailBean(b), FOLDERS[ARCHIVE], "", acc))
						copied++;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (action == ARCHIVE_COPY)
			Toast.makeText(this, copied > 0 ? R.string.success_copy_archive : R.string.warning_copy_archive, Toast.LENGTH_SHORT).show();
		if (action == DELETE || action == UNDELETE)
			PingService.cacheEmailList = null;
		// Every action unchecks all rows and reloads the folder.
		mChecked.clear();
		startRefreshThread();
	}

	private void showFlagDialog(final EmailBean b) {
		new AlertDialog.Builder(this).setTitle(R.string.menu_flag)
				.setSingleChoiceItems(R.array.flag, b.getFlag(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which is the index into R.array.flag, stored in the bean and written to
						// the database.
						b.setFlag(which);
						EmailUtils.setFlag(currentContext, b, AccountUtils.selectedAccount);
						mAdapter.notifyDataSetChanged();
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A return from another screen started here should not trigger the pause PIN check in
		// onResume.
		EASSync.flgOnPause = false;
		// After a wipe the screen closes instead of reloading.
		if (PolicyHandler.flgWipe) {
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
			finish();
		} else if (requestCode != 25 && requestCode != PROGRESS_BAR_REFRESH) {
			// a draft sent or discarded (MAIL_SEND_ACTION) leaves Drafts
			if (mDraftId != null && resultCode == RESULT_OK && intent != null && intent.hasExtra("MAIL_SEND_ACTION"))
				EmailUtils.deleteLocalFolderMail(this, mDraftId, "tab_personal_drafts", AccountUtils.selectedAccount);
			mDraftId = null;
			// a mail read, sent, saved, moved or deleted: read the folder again
			startRefreshThread();
		}
	}

	/** Synchronizes the Inbox (ProgressView shows the progress). */
	private void doEmailSync() {
		// ProgressView is closed by finishActivity in handleEmailSync once the sync ends.
		EASSync.mIsProgressBarCancelled = false;
		Intent i = new Intent(currentContext, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
		startActivityForResult(i, PROGRESS_BAR_REFRESH);
		new Thread() {
			public void run() {
				// Flags keyed by account address stop push and scheduled sync and mark a manual
				// sync as running; they are restored on success or in handleSyncError.
				PingHandler.DIRECT_PUSH.put(mAccount.getEmailAddress(), false);
				AccountUtils.Manualsyncruning.put(mAccount.getEmailAddress(), true);
				Schedulealarm.SCHEDULE_SYNC.put(mAccount.getEmailAddress(), false);
				handleEmailSync();
			}
		}.start();
	}

	private void handleEmailSync() {
		PowerManager.WakeLock wl = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"RemoSync Tag");
		// The partial wake lock keeps the CPU running during the sync; it is released in finally.
		wl.acquire();
		try {
			EASController controller = EASController.getInstance(getApplication(), mAccount.getEmailAddress());
			// Runs the policy step once, only after a provisioning error asked for it.
			if (needsPolicyHandling) {
				needsPolicyHandling = false;
				controller.handlePolicy(mAccount, mSyncNowLabelHandler);
			}
			if (PolicyHandler.flgWipe)
				throw new EASException("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
			// Syncs the Inbox by the folder ID stored for the account, reporting progress to
			// mSyncNowLabelHandler.
			controller.syncEmail(mAccount, "Inbox", EmailUtils.readInboxFolder(this, mAccount.getEmailAddress()).getFsid(),
					mSyncNowLabelHandler);
			PingHandler.DIRECT_PUSH.put(mAccount.getEmailAddress(), true);
			AccountUtils.Manualsyncruning.put(mAccount.getEmailAddress(), false);
			mHandler.sendEmptyMessage(MSG_SYNC_DONE);
		} catch (EASException e) {
			// The message goes to the main thread, where handleSyncError decides between a retry
			// and a dialog.
			mHandler.obtainMessage(MSG_SYNC_ERROR, e.getMessage()).sendToTarget();
		} finally {
			// Success or failure, the ping service restarts for the selected account and the
			// progress screen closes.
			Intent intent = new Intent(currentContext, PingService.class);
			intent.setAction("START_SYNC");
			intent.putExtra("EMAIL", AccountUtils.selectedAccount);
			startService(intent);
			finishActivity(PROGRESS_BAR_REFRESH);
			wl.release();
		}
	}

	/** Provisioning errors sync again after the policy; others are stored as the Inbox error and shown. */
	private void handleSyncError(String errMsg) {
		// Example: a first ERR_FORBIDDEN sets policyRetried and syncs again with the policy step;
		// if that fails too, the error dialog shows.
		if (!policyRetried && (errMsg.equals(ErrorMessages.ERR_NEED_PROVISIONING) || errMsg.equals(ErrorMessages.ERR_FORBIDDEN))) {
			policyRetried = true;
			if (!PolicyHandler.flgWipe)
				needsPolicyHandling = true;
			if (errMsg.equals(ErrorMessages.ERR_NEED_PROVISIONING))
				mAccount.setPolicy("");
			doEmailSync();
			return;
		}
		policyRetried = false;
		// A final error restores the push and manual-sync flags set by doEmailSync.
		PingHandler.DIRECT_PUSH.put(mAccount.getEmailAddress(), true);
		AccountUtils.Manualsyncruning.put(mAccount.getEmailAddress(), false);
		if (!errMsg.startsWith("Device performed a datawipe")) {
			SyncKeyDAO syd = new SyncKeyDAO(currentContext);
			try {
				// Stores the message as the Inbox sync key's ERROR value for the account.
				syd.updateSyncKey(currentContext, "Inbox", new String[] { "ERROR" }, new String[] { errMsg }, mAccount.getEmailAddress());
			} finally {
				syd.close();
			}
		}
		new AlertDialog.Builder(currentContext).setTitle("ERROR").setIcon(android.R.drawable.ic_dialog_alert).setMessage(errMsg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// After a wipe, closing the dialog closes the screen.
						if (PolicyHandler.flgWipe)
							finish();
					}
				}).create().show();
	}

	/** One folder of the list; ComposeEmail and ReadMail take the open folder's mails by row index. */
	public static class FolderInfo {
		public String name;
		public String displayName;
		/**
		 * Replaced by a new list on each load; isLoaded stays false until the worker's result is
		 * applied.
		 */
		public List<EmailBean> mails = new ArrayList<EmailBean>();
		public boolean isLoaded = false;
	}

	class FolderMsgListAdapter extends BaseExpandableListAdapter {
		/**
		 * One FolderInfo per FOLDERS index, so group positions match the constants.
		 */
		private ArrayList<FolderInfo> mFolders = new ArrayList<FolderInfo>();

		FolderMsgListAdapter() {
			for (int i = 0; i < FOLDERS.length; i++) {
				FolderInfo f = new FolderInfo();
				f.name = FOLDERS[i];
				f.displayName = getString(LABELS[i]);
				mFolders.add(f);
			}
		}

		/** Mails shown: the first page rows. */
		int shown(int group) {
			// The page counts for the open folder; with 10 mails and any page it is 10.
			return Math.min(mFolders.get(group).mails.size(), page * PAGE_SIZE);
		}

		boolean hasMore(int group) {
			// True when mails remain beyond the shown pages; the footer then opens the next page.
			return mFolders.get(group).mails.size() > shown(group);
		}

		public int getGroupCount() {
			return mFolders.size();
		}

		public int getChildrenCount(int group) {
			FolderInfo f = mFolders.get(group);
			// The Server group has no rows; it opens another screen instead.
			if (group == SERVER)
				return 0;
			// one row for the loading footer or "no mail", one for the next page
			if (!f.isLoaded || f.mails.size() == 0)
				return 1;
			// Example: 60 mails on page 1 gives 25 + 1 = 26 rows.
			return shown(group) + (hasMore(group) ? 1 : 0);
		}

		public Object getGroup(int group) {
			return mFolders.get(group);
		}

		public Object getChild(int group, int child) {
			return mFolders.get(group).mails.get(child);
		}

		public long getGroupId(int group) {
			return group;
		}

		public long getChildId(int group, int child) {
			// Footer rows return -1; onChildClick and the context menu tell them apart by this.
			return child < shown(group) ? child : -1;
		}

		public boolean hasStableIds() {
			// Ids are row and group positions.
			return true;
		}

		public boolean isChildSelectable(int group, int child) {
			return true;
		}

		public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
			TextView v = (TextView) getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
			String text = mFolders.get(group).displayName;
			// Local folders show their count, e.g. "Drafts (3)".
			if (group >= DRAFTS)
				text += " (" + mCounts[group] + ")";
			v.setText(text);
			v.setCompoundDrawablesWithIntrinsicBounds(ICONS[group], 0, 0, 0);
			v.setCompoundDrawablePadding(6);
			v.setTextColor(SelectedTheme == 1 ? Color.WHITE : Color.BLACK);
			return v;
		}

		public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
			FolderInfo f = mFolders.get(group);
			// Three cases: a mail header row, a "no mail" row for an empty loaded folder, or the
			// footer.
			if (f.isLoaded && child < shown(group))
				return new MailHeaderView(EmailExpList.this, f.mails.get(child), child, mAccount.getServerType());
			if (f.isLoaded && f.mails.size() == 0) {
				TextView v = (TextView) getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
				v.setText(getResources().getStringArray(R.array.no_mail_list)[0]);
				v.setTextSize(15);
				return v;
			}
			View v = getLayoutInflater().inflate(R.layout.folder_message_list_child_footer, parent, false);
			// loading, or the row that opens the next page
			v.findViewById(R.id.progress).setVisibility(f.isLoaded ? View.GONE : View.VISIBLE);
			((TextView) v.findViewById(R.id.main_text)).setText(f.isLoaded ? R.string.message_list_load_more_messages_action
					: R.string.status_loading_more);
			return v;
		}
	}
}
