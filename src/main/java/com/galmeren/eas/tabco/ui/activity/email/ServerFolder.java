/*
 * Android screen that walks one account's server folder tree and, at the bottom, lists the mails
 * of a chosen folder. Each level is a new instance of this same activity, launched with extras for
 * the parent folder id, the folder's index in the shared EmailExpList.folderlist array and the
 * path built so far; "ROOT" and move results are passed back up through activity results. In
 * folder mode, the shared folder array is filtered by parent id into prebuilt row views. In mail
 * mode, mails come from the ping service cache, from a database reread, or from an EAS sync on a
 * worker thread that reports back through mHandler on the UI thread. A move mode returns the
 * picked folder's server id instead of opening it, and a PIN prompt is shown on return after
 * inactivity, driven by the pause time and screen-off broadcasts.
 */
package com.galmeren.eas.tabco.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.email.EmailBean;
import com.galmeren.eas.email.EmailParser;
import com.galmeren.eas.email.EmailSyncHandler;
import com.galmeren.eas.email.FolderBean;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.FolderSync;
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
import java.util.Date;

/**
 * The static fields below are shared by every instance on the back stack, so a nested level that
 * loads mails or an account overwrites what its parent set; the parent restores its own mail list
 * from localMailList when the nested level returns.
 */
public class ServerFolder extends Activity {
	/**
	 * Launching intent; in move mode it is reused as the result intent that carries the picked
	 * folder's SID back to the caller.
	 */
	Intent caller;
	private Context currentContext;
	private Context appContext;
	/**
	 * Menu id 20 for compose, kept apart from the Menu.FIRST-based ids below.
	 */
	private final int COMPOSE_MAIL = 20;
	/**
	 * Request codes for screens started from here; the sync progress screen uses the literal 9,
	 * and MOVE doubles as the request code for nested move pickers.
	 */
	protected static final int REQ_CODE_FOLDERS = 0;
	protected static final int REQ_CODE_MAILS = 1;
	protected static final int REQ_CODE_READMAIL = 2;
	protected static final int REQ_CODE_SERVER_FOLDER = 3;
	protected static final int REQ_CODE_REPLY = 4;
	protected static final int REQ_CODE_REPLY_ALL = 5;
	protected static final int REQ_CODE_COMPOSE_MAIL = 6;
	protected static final int REQ_CODE_FORWARD = 7;
	protected static final int REQ_CODE_DB_PROGRESS = 8;
	/**
	 * Captured in onPause and read in onDestroy to decide whether flgInsideApp must be cleared.
	 */
	private boolean isFinish;
	/**
	 * True lists folders; false lists the mails of the folder at folderIndex.
	 */
	private boolean displayFolderList = true;
	/**
	 * Only folders whose parent id equals this are listed; "0" is the top level, which also picks
	 * the fixed title and hides the root menu item.
	 */
	private String parentSid = "0";
	/**
	 * Index into EmailExpList.folderlist; -1 when the launching intent has no DISPLAY_FOLDER_INDEX
	 * extra.
	 */
	private int folderIndex = 0;
	/**
	 * Set just before a retry so handleEmailSync runs the policy handshake first; cleared as soon
	 * as it is read.
	 */
	private boolean flg449 = false;
	/**
	 * Keeps the policy retry in onActivityResult to one attempt per instance.
	 */
	private boolean policyRetried = false;
	/**
	 * Written by the sync thread when an EASException ends the sync, then read on the UI thread
	 * once the progress screen closes.
	 */
	private boolean flgCancel = false;
	private String sError = "";
	/**
	 * Sort order handed to EmailDAO.mailsSelect.
	 */
	private String sOrder = "DATE";
	/**
	 * This instance's own reference to the loaded mails; handleMailList takes the beans from it,
	 * and it survives a nested level clearing the static list.
	 */
	private EmailBean localMailList[] = null;
	/**
	 * Slash-separated chain of folder names, seeded from the FOLDER_PATH extra and extended with
	 * the selected folder's name.
	 */
	private String sFolderPath = "";
	/**
	 * Id of the tapped or long-pressed row, which is the row's index; it is passed on as the
	 * MAILID string.
	 */
	int mSelectedItem = -1;
	/**
	 * Folder picked by long click or D-pad, or the folder whose mails are shown; the subfolder
	 * menu uses its server id.
	 */
	FolderBean currentFolder = null;
	private final int REPLY_ID = Menu.FIRST;
	private final int REPLY_ALL_ID = Menu.FIRST + 1;
	private final int FORWARD_ID = Menu.FIRST + 2;
	private final int SUB_FOLDER = Menu.FIRST + 3;
	private final int ROOT_FOLDER = Menu.FIRST + 4;
	private static final String KEY_COMPOSE_TYPE = "COMPOSE_TYPE";
	/**
	 * Mails of the folder on screen, shared across instances; cleared on create, on back and on
	 * destroy.
	 */
	static EmailBean serverFldrEmailList[] = null;
	/**
	 * Name and server id of the folder whose mails were opened last; sServerId is what syncEmail
	 * receives.
	 */
	public static String sFolderName = "";
	public static String sServerId = "";
	/**
	 * Set by handleMailList to true only for top-level folders of type "5" or "3".
	 */
	public static boolean isToDisplayed = false;
	/**
	 * Filled by loadAccount on every onCreate, so all instances use the account loaded last.
	 */
	private static final Account account = new Account();
	private final int MOVE = Menu.FIRST + 42;
	private TextView mTitle = null;
	private boolean isSlided = false;
	/**
	 * Static, so a nested level changes it for every instance; onCreate resets it from its own
	 * intent action.
	 */
	private static boolean forMOVE = false;
	private boolean isSubFolder = false;
	/**
	 * Wall-clock milliseconds at the last onPause; pause() measures the time away from it.
	 */
	long pauseTimeout = 0l;
	/**
	 * True after a screen-off broadcast; it sends pause() down the inactivity branch once and is
	 * then cleared.
	 */
	boolean flgScreen = false;
	private final String MOVEACTION = "ACTION.MOVE";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Cleared so the onResume that follows creation does not run the PIN check.
		EASSync.flgOnPause = false;
		// Reset because a previous instance may have left it true; it becomes true again only for
		// the ACTION.MOVE action.
		forMOVE = false;
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.titlelist);
		this.currentContext = this;
		this.appContext = this.getApplication();
		// Loaded first because prepareDisplayList and the sync use the account's email address.
		loadAccount();
		serverFldrEmailList = null;
		isSlided = false;
		caller = this.getIntent();
		if (caller != null) {
			// onDestroy writes this extra back onto the intent; when true, mail mode rereads the
			// database instead of starting a sync.
			if (caller.getBooleanExtra("ACTION_SLIDE", false) == true)
				isSlided = true;
			if (caller.getAction() != null) {
				if (caller.getAction().equals("ACTION.MOVE")) {
					forMOVE = true;
				}
			}
		}
		View rl = (View) findViewById(R.id.listMail);
		if (EmailExpList.SelectedTheme == 1)
			rl.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background37));
		else
			rl.setBackgroundColor(Color.LTGRAY);

		displayFolderList = getIntent().getBooleanExtra("DISPLAY_FOLDER", true);
		parentSid = getIntent().getStringExtra("DISPLAY_PARENT_SID");
		// The parent already passed the path through getfilteringPath; this level appends its own
		// folder name later.
		if (getIntent().getStringExtra("FOLDER_PATH") != null
				&& getIntent().getStringExtra("FOLDER_PATH").length() > 0)
			sFolderPath += getIntent().getStringExtra("FOLDER_PATH");

		mTitle = (TextView) findViewById(R.id.lblListTitle);

		this.folderIndex = getIntent().getIntExtra("DISPLAY_FOLDER_INDEX", -1);
		mTitle.setGravity(Gravity.LEFT);

		short s = EmailExpList.SelectedTheme;
		String str = "";
		// The top level shows a fixed title; deeper levels show the folder path with repeated
		// segments dropped.
		if (parentSid.equals("0")) {
			this.mTitle.setText(R.string.server_folder);
		} else {
			str = getfilteringPath(this.sFolderPath).toString();
			mTitle.setText(str);
		}

		prepareDisplayList();
	}

	/**
	 * Decides on return to the foreground whether to launch the PIN screen under request code 25.
	 * The timeout comes from INACTIVE_TIME when positive (minutes for server type "2.5", seconds
	 * otherwise), or else from REMEMBER_PIN 1, 3 or 5 minutes. Example: INACTIVE_TIME 5 with "2.5"
	 * gives 300000 ms; REMEMBER_PIN 3 with INACTIVE_TIME 0 gives 180000 ms.
	 */
	void pause() {
		Cursor mAccountCursor = null;
		AccountDAO acd = new AccountDAO(this);
		try {

			mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT"
					+ AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();

			String sLastLogin = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("LAST_LOGIN"));

			int iPromptPin = mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("REMEMBER_PIN"));

			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("INACTIVE_TIME"));

			String sServerType = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_TYPE"));

			long timeout = 0;

			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5"))
					timeout = iInactivity_timeout * 60 * 1000;
				else
					timeout = iInactivity_timeout * 1000;
			} else {
				// Any REMEMBER_PIN value other than 1, 3 or 5 leaves the timeout at 0.
				if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)
					timeout = iPromptPin * 60
							* 1000;
			}

			mAccountCursor.close();

			Calendar cal = Calendar.getInstance();
			long cu_time = cal.getTimeInMillis();
			// Milliseconds spent away since the last onPause.
			long timeVariant = cu_time - pauseTimeout;

			// After a screen-off, only an elapsed inactivity timeout prompts: INACTIVE_TIME above
			// 0, or -1 with REMEMBER_PIN 1, 3 or 5.
			if (flgScreen) {
				flgScreen = false;
				if ((iInactivity_timeout > 0 && timeVariant >= timeout)
						|| (iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin == 1
								|| iPromptPin == 3 || iPromptPin == 5))) {
					// Shared flags are set before the PIN screen starts; iDeviceWipe becomes 3
					// only when it is still -1.
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			} else {
				// Without a screen-off, REMEMBER_PIN 0 prompts on every return, 24 prompts when
				// LAST_LOGIN differs from today's day of month, and 1, 3 or 5 prompt once their
				// minutes have passed.
				if (iPromptPin == 0
						|| (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DATE))))
						|| (timeVariant >= timeout && (iPromptPin == 1
								|| iPromptPin == 3 || iPromptPin == 5))) {
					EASSync.bPinEntry = true;
					if(EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// On success the cursor is already closed above, so it is closed here only when an
			// exception skipped that close.
			if (mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if (acd != null) {
				acd.close();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved now because onDestroy needs to know whether the screen was finishing when it left
		// the foreground.
		isFinish = this.isFinishing();
		// Tells the next onResume to run the PIN check; onCreate and onActivityResult clear it to
		// avoid a prompt on those returns.
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		cal.setTime(date);
		pauseTimeout = cal.getTimeInMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The wipe receiver is registered in onResume and removed here; an exception when it is
		// not registered is ignored.
		try {
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {
			;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets a remote wipe broadcast close this screen while it is visible.
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));

		// The same receiver handles screen-on and screen-off, keeping flgScreen current for
		// pause().
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);

		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);

		// Runs the PIN check only when onPause ran and nothing cleared the flag since;
		// onActivityResult runs before onResume and clears it on returns from child screens.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}
	}

	@Override
	protected void onDestroy() {
		// Leaving without isFinishing at pause time marks the app as no longer in the foreground
		// flow.
		if (!isFinish)
			StringUtil.flgInsideApp = false;
		log("server folder destroy is called");
		serverFldrEmailList = null;
		try {

			// The screen receiver may already be gone after the back key, so the exception is
			// ignored.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		getIntent().putExtra("ACTION_SLIDE", true);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// In move mode, back cancels the picker with RESULT_CANCELED; otherwise it drops the
			// shared list and screen receiver, and in both cases super.onKeyDown carries out the
			// default back handling.
			if (forMOVE) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				EASSync.mIsProgressBarCancelled = false;
				try {
					serverFldrEmailList = null;
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				} finally {
					System.gc();
				}
			}
		}
			break;
		default: {
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * True when any folder in the shared array has sid as its parent id, compared
	 * case-insensitively; a null array throws inside the try and gives false.
	 */
	private boolean hasFolderChildren(String sid) {
		try {
			FolderBean[] folderlist = EmailExpList.folderlist;
			for (FolderBean fb : folderlist) {
				if (fb.getFPid().equalsIgnoreCase(sid))
					return true;
			}
		} catch (Exception e) {
			;
		}
		return false;
	}

	/**
	 * Loads the shared folder array on first use, from the move-folder list in move mode. Folder
	 * mode wires click, long click and context menu on the filtered list; mail mode resolves the
	 * folder at folderIndex and starts one of the three mail loads.
	 */
	private void prepareDisplayList() {
		if (EmailExpList.folderlist == null)
		{
			if(forMOVE)
				EmailExpList.folderlist = EmailUtils.readMoveFolderList(this, account.getEmailAddress());
			else
				EmailExpList.folderlist = EmailUtils.readFolderList(this, account.getEmailAddress());
		
		}
		if (EmailExpList.folderlist != null) {
			if (displayFolderList) {
				FolderHeaderAdapter listAdapter = new FolderHeaderAdapter(this);
				FolderBean[] folderlist = EmailExpList.folderlist;
				ListView listView = (ListView) findViewById(R.id.listView);
				listView.setAdapter(getListAdaptor());
				listView.setClickable(true);
				if (EmailExpList.SelectedTheme == 1)
					listView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.background37));
				else
					listView.setBackgroundColor(Color.LTGRAY);

				listView.setCacheColorHint(0);
				// Each row's view id is its folder's index in EmailExpList.folderlist and its tag
				// is the folder's server id, both set by FolderHeaderView.
				listView.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View v,
							int pos, long id) {
						if (forMOVE) {
							log("caller" + caller);

							if (caller == null)
								caller = new Intent();
							// Folders of type "2" cannot be picked as a move target, so a click on
							// one does nothing.
							if (!EmailExpList.folderlist[v.getId()].getFType()
									.equalsIgnoreCase("2")) {
								caller.putExtra("SID", (String) v.getTag());
								setResult(RESULT_OK, caller);
								finish();
							}
						} else {

							// Opens the clicked folder's mails in a new instance, passing the
							// current path; the child appends the folder's own name.
							Intent serverIntent = new Intent(currentContext,
									ServerFolder.class);
							serverIntent.putExtra("DISPLAY_FOLDER", false);
							serverIntent.putExtra("DISPLAY_PARENT_SID",
									(String) v.getTag());
							serverIntent.putExtra("DISPLAY_FOLDER_INDEX",
									v.getId());
							String str = getfilteringPath(sFolderPath)
									.toString();
							serverIntent.putExtra("FOLDER_PATH", str);

							startActivityForResult(serverIntent,
									REQ_CODE_FOLDERS);
						}
					}
				});

				listView.setLongClickable(true);
				// Returning false leaves the long press unconsumed, so the context menu still
				// opens and can use the folder and path chosen here.
				listView.setOnItemLongClickListener(new OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {

						FolderBean fBean = null;

						try {
							int listid = ((FolderHeaderView) arg1).getId();

							if (listid >= 0) {
								if (EmailExpList.folderlist == null)
									EmailExpList.folderlist = EmailUtils
											.readFolderList(currentContext,
													account.getEmailAddress());
								if (listid > EmailExpList.folderlist.length)
									listid = EmailExpList.folderlist.length;
								fBean = EmailExpList.folderlist[listid];
								currentFolder = null;
								currentFolder = fBean;

								// remember the selected folder's path for the sub folder menu
								if (hasFolderChildren(currentFolder.getFsid())) {
									isSubFolder = true;

									sFolderPath = "";
									if (getIntent().getStringExtra("FOLDER_PATH") != null
											&& getIntent().getStringExtra(
													"FOLDER_PATH").length() > 0)
										sFolderPath += getIntent()
												.getStringExtra("FOLDER_PATH");

									// Adds a slash only when a path exists: parent "Inbox" and
									// child "Work" give "Inbox/Work", while no parent path gives
									// just "Work".
									sFolderPath = sFolderPath.length() == 0 ? ""
											: sFolderPath + "/";

									sFolderPath += currentFolder.getFName();
								}else{ isSubFolder = false;
								sFolderPath = "";
								if (getIntent().getStringExtra("FOLDER_PATH") != null
										&& getIntent().getStringExtra(
												"FOLDER_PATH").length() > 0)
									sFolderPath += getIntent()
											.getStringExtra("FOLDER_PATH");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return false;
					}
				});

				registerForContextMenu(listView);

			} else {
				// Mail mode: a top-level folder's path is its own name, while a nested folder
				// appends its name to the inherited path.
				if (folderIndex > -1) {
					currentFolder = EmailExpList.folderlist[folderIndex];
					if (EmailExpList.folderlist[folderIndex].getFPid().equals(
							"0")) {
						sFolderPath = currentFolder.getFName();
						String str = getfilteringPath(sFolderPath).toString();
						mTitle.setText(str);
					} else {
						sFolderPath = sFolderPath.length() == 0 ? ""
								: sFolderPath + "/";
						sFolderPath += currentFolder.getFName();
						String str = getfilteringPath(sFolderPath).toString();
						mTitle.setText(str);
					}
				}
				FolderBean FB = EmailExpList.folderlist[folderIndex];
				sFolderName = FB.getFName();
				sServerId = FB.getFsid();
				// The top-level Inbox is shown from the ping service cache; other folders reread
				// the database when ACTION_SLIDE is set and otherwise sync from the server.
				if (sFolderName.equalsIgnoreCase("Inbox")
						&& FB.getFPid().equalsIgnoreCase("0"))
					loadInboxMailsFromDB();

				else {
					if (isSlided)
						handleMailList(true);
					else
						callEmailSync(folderIndex);
				}
			}
		}
	}

	/**
	 * Builds one row per folder whose parent id matches parentSid, keeping the array index as the
	 * row id. Example: with parentSid "0" and folders A (parent "0"), B (child of A) and C (parent
	 * "0"), the rows are A with id 0 and C with id 2.
	 */
	private FolderHeaderAdapter getListAdaptor() {
		if (EmailExpList.folderlist == null
				&& EmailExpList.folderlist == null) {
			if (forMOVE) {
				EmailExpList.folderlist = EmailUtils.readMoveFolderList(this,
						account.getEmailAddress());
			} else {
				EmailExpList.folderlist = EmailUtils.readFolderList(this,
						account.getEmailAddress());
			}
		}

		FolderHeaderView view = null;
		FolderHeaderAdapter listAdapter = new FolderHeaderAdapter(this);
		FolderBean[] fList = EmailExpList.folderlist;

		// A missing DISPLAY_PARENT_SID extra is treated as the top level here.
		if (parentSid == null)
			parentSid = "0";

		for (int j = 0; j < fList.length; j++) {

			if (parentSid.equalsIgnoreCase(fList[j].getFPid())) {
				view = new FolderHeaderView(currentContext, fList[j], j,
						hasFolderChildren(fList[j].getFsid()));
				listAdapter.add(view);
			}
		}
		return listAdapter;
	}

	/**
	 * The progress screen starts before the worker thread so that
	 * finishActivity(REQ_CODE_DB_PROGRESS) from mHandler has a screen to close; message 0 builds
	 * the list, message 1 reports a load failure.
	 */
	private void loadInboxMailsFromDB() {
		EASSync.mIsProgressBarCancelled = false;
		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.loading_mail_msg));
		startActivityForResult(i, REQ_CODE_DB_PROGRESS);

		new Thread() {
			public void run() {
				try {
					// the inbox is taken from the ping service cache
					serverFldrEmailList = PingService.cacheEmailList;
					localMailList = serverFldrEmailList;

					mHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Shows the sync progress screen, then runs the sync off the UI thread with direct push turned
	 * off for this account until the sync ends.
	 */
	private void callEmailSync(final int ii) {
		EASSync.mIsProgressBarCancelled = false;
		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.alert_synchronizing));
		// request code of the sync progress screen
		startActivityForResult(i, 9);

		new Thread() {
			public void run() {

				PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), false);
				if (EASSync.poling) {
				}

				handleEmailSync(ii);
			}
		}.start();
	}

	/**
	 * Runs on the worker thread under a partial wake lock so the CPU stays up during the network
	 * sync. Order matters: policy handshake when flg449 is set, a wipe check, a sync key reset,
	 * the sync itself, then re-enabling push, restarting PingService and posting message 2 to
	 * mHandler.
	 */
	private void handleEmailSync(int ii) {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();
		SyncKeyDAO syd = new SyncKeyDAO(this);
		try {
			if (flg449) {
				flg449 = false;
				EASController.getInstance(this.getApplication(),
						account.getEmailAddress()).handlePolicy(account,
						mProgressViewLabelHandler);
			}

			// A wipe flagged during the policy step ends here: the progress screen closes and no
			// sync runs.
			if (PolicyHandler.flgWipe) {
				finishActivity(9);
				wl.release();
			} else {
				EmailParser.addMailCount = 0;
				if (EmailExpList.folderlist == null)
					EmailExpList.folderlist = EmailUtils.readFolderList(this,
							account.getEmailAddress());

				FolderBean FB = EmailExpList.folderlist[ii];
				sFolderName = FB.getFName();
				log("...............folder name........" + sFolderName);
				// An Inbox name gets a suffix only for the syncEmail call; the finally below
				// restores the shared bean's name even if the sync throws.
				if (sFolderName.equals("Inbox"))
					FB.setFName(FB.getFName() + "ServerFolder");

				// With no "SFolders" key row a key "0" is inserted, otherwise the key is set back
				// to "0", so each visit starts that collection from the initial EAS sync key.
				int latest_key = syd.count(this.getApplication(), "SFolders",
						account.getEmailAddress());
				if (latest_key == 0) {
					FolderSync
							.inStance()
							.saveSyncKeys(currentContext, "SFolders", "", "0",
									account.getEmailAddress());
				} else
					FolderSync.inStance().updateSyncKeys(currentContext,
							"SFolders", "0", account.getEmailAddress());
				// Marks a manual sync as running and suspends the scheduled sync for the selected
				// account while this sync runs.
				AccountUtils.Manualsyncruning.put(AccountUtils.selectedAccount,
						true);
				Schedulealarm.SCHEDULE_SYNC.put(AccountUtils.selectedAccount,
						false);

				EmailSyncHandler.syncdays = 3;

				try {
					EASController.getInstance(this.getApplication(),
							account.getEmailAddress()).syncEmail(account,
							FB.getFName(), sServerId, mProgressViewLabelHandler);
				} finally {
					FB.setFName(sFolderName);
				}
				flgCancel = false;
				PingHandler.DIRECT_PUSH.put(AccountUtils.selectedAccount, true);

				AccountUtils.Manualsyncruning.put(AccountUtils.selectedAccount,
						false);

				Intent intent = new Intent(currentContext, PingService.class);
				intent.setAction("START_SYNC");
				intent.putExtra("EMAIL", AccountUtils.selectedAccount);
				currentContext.startService(intent);

				// Message 2 rereads the database on the UI thread and closes the progress screen.
				mHandler.sendEmptyMessage(2);
				wl.release();
			}

		} catch (EASException e) {
			// flgCancel and sError must be set before the progress screen closes, since closing it
			// runs onActivityResult case 9, which reads them.
			flgCancel = true;
			sError = e.getMessage();
			finishActivity(9);
			wl.release();
			Intent intent = new Intent(currentContext, PingService.class);
			intent.setAction("START_SYNC");
			intent.putExtra("EMAIL", AccountUtils.selectedAccount);
			currentContext.startService(intent);

		} finally {
			// The sync key DAO is closed on success and on failure alike.
			if (syd != null)
				syd.close();
		}
	}

	/**
	 * Rereads the "SFolders" mails in sOrder, trims the store, decrypts the encrypted columns and
	 * tags each bean with the current folder name; StringUtil.init here is paired with
	 * StringUtil.kill in the finally.
	 */
	void readMails() {
		// to read the mail list again from DB
		EmailDAO emd = new EmailDAO(currentContext);

		try {
			StringUtil.init();

			Cursor mEmailCursor = emd.mailsSelect("SFolders", sOrder,
					account.getEmailAddress());

			int size = mEmailCursor.getCount();

			// Example: 130 rows gives x = 30; the loop starts at the last row, decrements x before
			// each delete and stops when x reaches 0, so exactly 30 rows are removed.
			if (size > 100) {
				int x = size - 100; // storing only 100 mails on server folder.
				if (mEmailCursor.moveToLast()) {
					do {
						x--;
						emd.deleteRow("DB_EAS_EMAIL"
								+ AccountUtils.ihashCode(), "MAILID",
								mEmailCursor.getString(mEmailCursor
										.getColumnIndexOrThrow("MAILID")));
					} while (x != 0 ? mEmailCursor.moveToPrevious() : false);
				}

				// The old cursor still holds the deleted rows, so it is closed and the query run
				// again.
				mEmailCursor.close();
				mEmailCursor = emd.mailsSelect("SFolders", sOrder,
						account.getEmailAddress());
			}

			serverFldrEmailList = null;
			// The array is sized from the possibly re-queried cursor. If a row fails part-way, the
			// catch replaces both lists with an empty array.
			serverFldrEmailList = new EmailBean[mEmailCursor.getCount()];

			int i = 0;
			if (mEmailCursor.moveToFirst()) {
				do {
					serverFldrEmailList[i] = new EmailBean();
					serverFldrEmailList[i]
							.setAllDayEvent(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("ALLDAY_EVENT")));
					serverFldrEmailList[i]
							.setTruncated(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("TRUNCATED")));

					serverFldrEmailList[i]
							.setMailSize(mEmailCursor.getInt(mEmailCursor
									.getColumnIndexOrThrow("MAIL_SIZE")));

					serverFldrEmailList[i]
							.setAttachmentDetails(mEmailCursor
									.getString(mEmailCursor
											.getColumnIndexOrThrow("ATT_DETAILS")));
					// Only sBODY, sCC, sFROM, sSUBJECT and sTO pass through AESDecription; the
					// other columns are copied as stored.
					serverFldrEmailList[i].setBody(StringUtil
							.AESDecription(mEmailCursor
									.getString(mEmailCursor
											.getColumnIndexOrThrow("sBODY"))));
					serverFldrEmailList[i].setCC(StringUtil
							.AESDecription(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("sCC"))));
					serverFldrEmailList[i]
							.setCollection(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("COLLECTIONID")));
					serverFldrEmailList[i].setDate(mEmailCursor
							.getLong(mEmailCursor
									.getColumnIndexOrThrow("DATE")));
					serverFldrEmailList[i]
							.setDSKey(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("DSKEY")));
					serverFldrEmailList[i]
							.setEndTime(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("END_TIME")));
					serverFldrEmailList[i].setFrom(StringUtil
							.AESDecription(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("sFROM"))));
					serverFldrEmailList[i]
							.setFromSearch(mEmailCursor.getInt(mEmailCursor
									.getColumnIndexOrThrow("FROM_SEARCH")));
					serverFldrEmailList[i]
							.setIntDBusyStatus(mEmailCursor
									.getString(mEmailCursor
											.getColumnIndexOrThrow("INTD_BUSY_STATUS")));
					serverFldrEmailList[i].setLocation(mEmailCursor
							.getString(mEmailCursor
									.getColumnIndexOrThrow("LOCATION")));
					serverFldrEmailList[i].setMailClass(mEmailCursor
							.getString(mEmailCursor
									.getColumnIndexOrThrow("MAIL_CLASS")));
					serverFldrEmailList[i]
							.setMailID(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("MAILID")));
					serverFldrEmailList[i]
							.setMailPriority(mEmailCursor.getInt(mEmailCursor
									.getColumnIndexOrThrow("PRIORITY")));
					serverFldrEmailList[i]
							.setOrganizer(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("ORGANIZER")));
					serverFldrEmailList[i]
							.setPlainCheck(mEmailCursor.getInt(mEmailCursor
									.getColumnIndexOrThrow("PLAIN_CHECK")));
					serverFldrEmailList[i]
							.setPlainText(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("PLAIN_TEXT")));
					serverFldrEmailList[i]
							.setReadStatus(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("READ_STATUS")));
					serverFldrEmailList[i]
							.setRecursiveDayMonth(mEmailCursor
									.getString(mEmailCursor
											.getColumnIndexOrThrow("RECURSIVE_DAYMONTH")));
					serverFldrEmailList[i]
							.setRecursiveDayWeek(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("RECURSIVE_DAYWEEK")));
					serverFldrEmailList[i]
							.setRecursiveInterval(mEmailCursor
									.getString(mEmailCursor
											.getColumnIndexOrThrow("RECURSIVE_INTERVAL")));
					serverFldrEmailList[i]
							.setRecursiveMonthYear(mEmailCursor
									.getString(mEmailCursor
											.getColumnIndexOrThrow("RECURSIVE_MONTHYEAR")));
					serverFldrEmailList[i]
							.setRecursiveOccur(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("RECURSIVE_OCCUR")));
					serverFldrEmailList[i]
							.setRecursiveType(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("RECURSIVE_TYPE")));
					serverFldrEmailList[i]
							.setRecursiveUntil(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("RECURSIVE_UNTIL")));
					serverFldrEmailList[i]
							.setRecursiveWeekMonth(mEmailCursor
									.getString(mEmailCursor
											.getColumnIndexOrThrow("RECURSIVE_WEEKMONTH")));
					serverFldrEmailList[i].setReminder(mEmailCursor
							.getString(mEmailCursor
									.getColumnIndexOrThrow("REMINDER")));
					serverFldrEmailList[i]
							.setResponseRequested(mEmailCursor
									.getString(mEmailCursor
											.getColumnIndexOrThrow("RESPONSE_REQUESTED")));
					serverFldrEmailList[i].setSensitvity(mEmailCursor
							.getString(mEmailCursor
									.getColumnIndexOrThrow("SENSITIVITY")));
					serverFldrEmailList[i]
							.setSignature(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("SIGNATURE")));
					serverFldrEmailList[i]
							.setStartTime(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("START_TIME")));
					serverFldrEmailList[i].setSubject(StringUtil
							.AESDecription(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("sSUBJECT"))));
					serverFldrEmailList[i]
							.setTimeZone(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("TIMEZONE")));
					serverFldrEmailList[i].setTO(StringUtil
							.AESDecription(mEmailCursor.getString(mEmailCursor
									.getColumnIndexOrThrow("sTO"))));
					serverFldrEmailList[i]
							.setTypeOfSend((short) mEmailCursor.getInt(mEmailCursor
									.getColumnIndexOrThrow("TYPEOFSEND")));

					// Every bean takes the static sFolderName of the folder opened last.
					serverFldrEmailList[i].setFolderName(sFolderName);
					++i;
				} while (mEmailCursor.moveToNext());
			}

			// Both references point to the same array, which handleMailList relies on when it
			// reads beans from localMailList.
			localMailList = serverFldrEmailList;
			mEmailCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			serverFldrEmailList = new EmailBean[0];
			localMailList = serverFldrEmailList;
			Toast.makeText(currentContext, R.string.warning_db_mail_load_failed,
					Toast.LENGTH_LONG).show();
		} finally {
			if (emd != null) {
				emd.close();
			}

			StringUtil.kill();
		}

		return;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Clears the pause flag before onResume runs, so coming back from a child screen never
			// prompts for the PIN.
			EASSync.flgOnPause = false;
			// After a wipe this level unregisters its screen receiver and closes, whatever the
			// request code.
			if (PolicyHandler.flgWipe) {
				this.unregisterReceiver(mReceiver);
				finish();
			} else {

				switch (requestCode) {
				case REQ_CODE_FOLDERS:
					if (PolicyHandler.flgWipe) {
						finish();
					} else if (resultCode == RESULT_OK) {
						// A ROOT result is passed further up only below the top level, so the
						// chain of finishes stops at the top-level folder list.
						if (data != null)
							if (data.getStringExtra("ACTION") != null)
								if (data.getStringExtra("ACTION")
										.equalsIgnoreCase("ROOT")
										&& !parentSid.equalsIgnoreCase("0")) {
									setResult(RESULT_OK, data);
									finish();
								}

					}
					// Returning from a folder's mail screen drops the shared list that screen
					// loaded.
					serverFldrEmailList = null;
					break;
				case REQ_CODE_SERVER_FOLDER:
					if (PolicyHandler.flgWipe) {
						finish();
					} else if (resultCode == RESULT_OK) {
						if (data != null)
							if (data.getStringExtra("ACTION") != null)
								if (data.getStringExtra("ACTION")
										.equalsIgnoreCase("ROOT")
										&& !parentSid.equalsIgnoreCase("0")) {
									setResult(RESULT_OK, data);
									finish();
								}

					}

					// A nested level may have replaced or cleared the shared list, so mail mode
					// points it back at this level's own mails.
					serverFldrEmailList = null;
					if (!displayFolderList)
						serverFldrEmailList = localMailList;
					break;
				case MOVE:
					if (PolicyHandler.flgWipe) {
						finish();
					} else if (resultCode == RESULT_OK && data != null) {
						// A picked SID is passed up unchanged through every nested picker until it
						// reaches the screen that started the move.
						if (data.getStringExtra("SID") != null) {
							setResult(RESULT_OK, data);
							finish();
						} else if ("ROOT".equalsIgnoreCase(data.getStringExtra("ACTION"))
								&& !parentSid.equalsIgnoreCase("0")) {
							setResult(RESULT_OK, data);
							finish();
						}
					}
					break;
				case 9: // sync progress screen
					// When the user cancelled the progress screen, this level closes with
					// RESULT_OK.
					if (EASSync.mIsProgressBarCancelled) {
						setResult(RESULT_OK);
						finish();
					} else {
						if (flgCancel) {
							flgCancel = false;
							if (!policyRetried && (sError.equals("Device Provisioning required")
									|| sError.equals("Synchronization not enabled"))) {
								policyRetried = true;
								// These two errors are retried once through callEmailSync with flg449
								// set, so handleEmailSync runs handlePolicy before syncing again.
								// A provisioning error also clears the stored policy first.
								flg449 = true;
								if (sError
										.equals("Device Provisioning required"))
									account.setPolicy("");
								callEmailSync(folderIndex);
							} else {
								// Other errors, or a second failure after the retry, are shown in
								// a dialog that closes this screen.
								showErrorDialog(sError);
							}
						}
					}
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the mail rows, indexed so each row id is its mail's position; an empty list shows the
	 * no_mail_list placeholder with no click handling. The title gains the count, for example
	 * "Inbox/Work" becomes "Inbox/Work  (12)", which handleMail strips back off.
	 */
	private void handleMailList(boolean readFromDB) {
		log("1111111111 handle mails list");

		if (readFromDB) {
			readMails();
		}

		if (currentFolder != null
				&& currentFolder.getFPid().equalsIgnoreCase("0")
				&& (currentFolder.getFType().equalsIgnoreCase("5") || currentFolder
						.getFType().equalsIgnoreCase("3"))) {
			isToDisplayed = true;
		} else
			isToDisplayed = false;

		MailHeaderAdapter adptrMail = new MailHeaderAdapter(this);
		MailHeaderView mailView;

		// The count comes from the static list while the beans come from localMailList; every load
		// path here points both at the same array.
		int len = serverFldrEmailList.length;
		for (int j = 0; j < len; j++) {
			mailView = new MailHeaderView(this, localMailList[j], j,
					account.getServerType());
			adptrMail.add(mailView);
		}

		ListView listView = (ListView) findViewById(R.id.listView);
		if (EmailExpList.SelectedTheme == 1)
			listView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background37));
		else
			listView.setBackgroundColor(Color.LTGRAY);
		listView.setCacheColorHint(0);
		if (len == 0) {
			listView.setAdapter(new ArrayAdapter<String>(
					currentContext,
					android.R.layout.simple_list_item_1,
					currentContext.getResources().getStringArray(
							R.array.no_mail_list)));
		} else {
			listView.setAdapter(adptrMail);
			listView.setClickable(true);
			listView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View view,
						int pos, long id) {
					mSelectedItem = view.getId();
					handleMail();

				}
			});

			listView.setLongClickable(true);

			registerForContextMenu(listView);

			if (mTitle != null) {
				String title = mTitle.getText().toString();
				String str = getfilteringPath(title).toString();
				str = str + "  (" + len + ")";
				mTitle.setText(str);
			}
		}

	}

	/**
	 * The target row's id becomes mSelectedItem. Folder mode offers subfolder, root and compose
	 * items depending on the selection, level and move mode; mail mode offers reply, reply all and
	 * forward.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		AdapterContextMenuInfo adptrMenuInfo = (AdapterContextMenuInfo) menuInfo;
		mSelectedItem = adptrMenuInfo.targetView.getId();

		menu.clear();
		menu.clearHeader();

		if (displayFolderList) {
			log("currentFolder  " + currentFolder);
			log("currentFolder  " + currentFolder);
			// Evaluated as (currentFolder set and it has children) or isSubFolder.
			if (currentFolder != null && hasFolderChildren(currentFolder.getFsid())
					|| isSubFolder) {
				menu.add(0, SUB_FOLDER, 0, R.string.search_subfolder_dailog_label).setIcon(
						R.drawable.sub_folder);
			}

			if (!parentSid.equals("0"))
				menu.add(0, ROOT_FOLDER, 0, R.string.root_folder_label)
						.setIcon(R.drawable.root_folder);

			if (!forMOVE) {
				menu.add(0, COMPOSE_MAIL, 0, R.string.comp_mail)
						.setIcon(R.drawable.ic_menu_compose);

				if (serverFldrEmailList != null && serverFldrEmailList.length > 0) {
					menu.removeItem(COMPOSE_MAIL);
					menu.add(0, COMPOSE_MAIL, 0, R.string.comp_mail).setIcon(
							R.drawable.ic_menu_compose);
				}
			}
		} else {
			menu.add(0, REPLY_ID, 0, R.string.menu_reply);
			menu.add(0, REPLY_ALL_ID, 0, R.string.meu_reply_all);
			menu.add(0, FORWARD_ID, 0, R.string.menu_forward);

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// MAILID carries the selected row index as text; KEY_COMPOSE_TYPE 0, 1 and 2 select reply,
		// reply all and forward in ComposeEmail.
		Intent intent = new Intent(currentContext, ComposeEmail.class);
		Bundle bundle = new Bundle();
		bundle.putString("MAILID", mSelectedItem + "");

		switch (item.getItemId()) {
		case COMPOSE_MAIL:
			Intent compMailIntent = new Intent(this, ComposeEmail.class);
			startActivityForResult(compMailIntent, REQ_CODE_COMPOSE_MAIL);
			break;

		case REPLY_ID:
			bundle.putInt(KEY_COMPOSE_TYPE, 0);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQ_CODE_REPLY);
			break;
		case REPLY_ALL_ID:
			bundle.putInt(KEY_COMPOSE_TYPE, 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQ_CODE_REPLY_ALL);
			break;
		case FORWARD_ID:
			bundle.putInt(KEY_COMPOSE_TYPE, 2);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQ_CODE_FORWARD);
			break;
		case SUB_FOLDER:
			// Opens a new folder-mode level listing the children of currentFolder; in move mode it
			// keeps the move action and the MOVE request code so a picked SID comes back here.
			Intent serverIntent = new Intent(this, ServerFolder.class);
			serverIntent.putExtra("DISPLAY_FOLDER", true);
			serverIntent.putExtra("DISPLAY_PARENT_SID", currentFolder.getFsid());
			serverIntent.putExtra("DISPLAY_FOLDER_INDEX", folderIndex);
			String str = getfilteringPath(sFolderPath).toString();
			serverIntent.putExtra("FOLDER_PATH", str);
			if (forMOVE) {
				serverIntent.setAction("ACTION.MOVE");
				startActivityForResult(serverIntent, MOVE);
			} else
				startActivityForResult(serverIntent, REQ_CODE_SERVER_FOLDER);
			break;
		case ROOT_FOLDER:
			// Each level below the top that receives this result repeats it, unwinding back to the
			// top-level list.
			Intent i = new Intent();
			i.putExtra("ACTION", "ROOT");
			setResult(RESULT_OK, i);
			finish();
			break;
		}
		return true;
	}

	/**
	 * D-pad handling mirrors touch: up and down pick the selected folder and its path like a long
	 * click, and enter or center opens the folder's mails like a click. Returns true when a folder
	 * row was handled.
	 */
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Cleared first so a selection without children leaves no subfolder menu item.
			isSubFolder = false;
			if (displayFolderList) {
				try {
					ListView listView = (ListView) findViewById(R.id.listView);
					FolderHeaderView fhv = (FolderHeaderView) listView
							.getSelectedItem();
					long id = fhv.getId();

					if (id >= 0) {
						FolderBean fBean = null;

						if (EmailExpList.folderlist == null)
							EmailExpList.folderlist = EmailUtils
									.readFolderList(this,
											account.getEmailAddress());

						fBean = EmailExpList.folderlist[(int) id];
						if (hasFolderChildren(fBean.getFsid())) {
							isSubFolder = true;
							currentFolder = null;
							currentFolder = fBean;
							sFolderPath = "";
							if (getIntent().getStringExtra("FOLDER_PATH") != null
									&& getIntent().getStringExtra("FOLDER_PATH")
											.length() > 0)
								sFolderPath += getIntent().getStringExtra(
										"FOLDER_PATH");

							sFolderPath = sFolderPath.length() == 0 ? ""
									: sFolderPath + "/";

							sFolderPath += currentFolder.getFName();
							
						}else{ isSubFolder = false;
						currentFolder = null;
						currentFolder = fBean;
						sFolderPath = "";
						if (getIntent().getStringExtra("FOLDER_PATH") != null
								&& getIntent().getStringExtra("FOLDER_PATH")
										.length() > 0)
							sFolderPath += getIntent().getStringExtra(
									"FOLDER_PATH");
						}
						return true;
					}
					break;
				} catch (Exception e) {
				}

				return false;
			}
			return false;

		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:

			if (keyCode == KeyEvent.KEYCODE_ENTER
					|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {

				try {
					ListView listView = (ListView) findViewById(R.id.listView);
					FolderHeaderView fhv = (FolderHeaderView) listView
							.getSelectedItem();
					long id = fhv.getId();

					if (id >= 0) {
						if (displayFolderList) {
							FolderBean fBean = null;

							if (EmailExpList.folderlist == null)
								if (forMOVE)
									EmailExpList.folderlist = EmailUtils
											.readMoveFolderList(this,
													account.getEmailAddress());
								else
									EmailExpList.folderlist = EmailUtils
											.readFolderList(this,
													account.getEmailAddress());

							fBean = EmailExpList.folderlist[(int) id];

							Intent serverIntent = new Intent(currentContext,
									ServerFolder.class);
							serverIntent.putExtra("DISPLAY_FOLDER", false);
							serverIntent.putExtra("DISPLAY_PARENT_SID",
									fBean.getFsid());
							serverIntent.putExtra("DISPLAY_FOLDER_INDEX",
									(int) id);

							String str = getfilteringPath(sFolderPath)
									.toString();
							serverIntent.putExtra("FOLDER_PATH", str);

							startActivityForResult(serverIntent,
									REQ_CODE_FOLDERS);
						}
						return true;
					}
				} catch (Exception e) {
				}
			}
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Opens ReadMail for the selected row with the title path, dropping the " (n)" count that
	 * handleMailList appended.
	 */
	void handleMail() {

		TextView title = (TextView) findViewById(R.id.lblListTitle);

		Intent iViewMail = new Intent(currentContext, ReadMail.class);
		Bundle bViewMail = new Bundle();
		bViewMail.putString("FOLDER", "tab_server");

		String path = title.getText().toString();

		// strip the mail count from the title
		if (path.indexOf(" (") > -1) {
			path = path.substring(0, path.indexOf(" ("));
		}

		bViewMail.putString("FOLDER_PATH", path);
		bViewMail.putString("MAILID", mSelectedItem + "");
		iViewMail.putExtras(bViewMail);
		startActivityForResult(iViewMail, REQ_CODE_READMAIL);

	}

	/**
	 * Holds prebuilt row views; getView returns the stored view for each position and never reuses
	 * convertView.
	 */
	public class FolderHeaderAdapter extends BaseAdapter {
		private ArrayList<FolderHeaderView> folderHdrList = new ArrayList<FolderHeaderView>();

		public FolderHeaderAdapter(Context context) {
		}

		public int getCount() {
			return folderHdrList.size();
		}

		public Object getItem(int position) {
			return folderHdrList.get(position);
		}

		/**
		 * Returns the position, whereas the click handlers read the folder index from the row
		 * view's id instead.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return folderHdrList.get(position);
		}

		public void add(FolderHeaderView itmv) {
			folderHdrList.add(itmv);
		}
	}

	public class FolderHeaderView extends LinearLayout {

		public FolderHeaderView(Context context) {
			super(context);
		}

		/**
		 * Row for one folder: the icon shows whether it has children, with gray variants for theme
		 * 1. The view id is set to the folder's array index and the tag to its server id, which
		 * the list listeners read back.
		 */
		public FolderHeaderView(Context context, FolderBean folder, int i,
				boolean hasChlidren) {
			super(context);
			ImageView imgIcon = new ImageView(context);
			TextView tv = new TextView(context);

			tv.setText(folder.getFName());
			if (EmailExpList.SelectedTheme == 1) {
				tv.setTextColor(Color.WHITE);
				if (hasChlidren)
					imgIcon.setImageResource(R.drawable.gry_root_folder);
				else
					imgIcon.setImageResource(R.drawable.gry_sub_folder);
			} else {
				tv.setTextColor(Color.BLACK);
				if (hasChlidren)
					imgIcon.setImageResource(R.drawable.root_folder);
				else
					imgIcon.setImageResource(R.drawable.sub_folder);
			}

			tv.setTextSize(18);
			setOrientation(HORIZONTAL);
			addView(imgIcon);
			LayoutParams params = new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			addView(tv, params);
			setMinimumHeight(50);
			setId(i);
			setTag(folder.getFsid());
			this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}
	}

	/**
	 * Rebuilt each time the menu opens, using the same rules as the context menu.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.clear();
		
		// Evaluated as (currentFolder set, it has children and mail mode) or isSubFolder.
		if (currentFolder != null && hasFolderChildren(currentFolder.getFsid())
				&& !displayFolderList|| isSubFolder) {
			menu.add(0, SUB_FOLDER, 0, R.string.search_subfolder_dailog_label).setIcon(
					R.drawable.sub_folder);
		}
		if (!parentSid.equals("0"))
			menu.add(0, ROOT_FOLDER, 0, R.string.root_folder_label).setIcon(
					R.drawable.root_folder);

		if (!forMOVE) {
			menu.add(0, COMPOSE_MAIL, 0, R.string.comp_mail).setIcon(
					R.drawable.ic_menu_compose);

			if (serverFldrEmailList != null && serverFldrEmailList.length > 0) {
				menu.removeItem(COMPOSE_MAIL);
				menu.add(0, COMPOSE_MAIL, 0, R.string.comp_mail).setIcon(
						R.drawable.ic_menu_compose);
			}
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		ListView listView = (ListView) findViewById(R.id.listView);
		long selectedId = listView.getSelectedItemId();

		Intent intent = new Intent(currentContext, ComposeEmail.class);
		Bundle bundle = new Bundle();
		bundle.putString("MAILID", selectedId + "");

		switch (item.getItemId()) {
		case COMPOSE_MAIL:
			Intent compMailIntent = new Intent(this, ComposeEmail.class);
			startActivityForResult(compMailIntent, REQ_CODE_COMPOSE_MAIL);
			return true;

		// Same subfolder navigation as the context menu, using the folder picked last.
		case SUB_FOLDER:
			Intent serverIntent = new Intent(this, ServerFolder.class);

			serverIntent.putExtra("DISPLAY_FOLDER", true);
			serverIntent.putExtra("DISPLAY_PARENT_SID", currentFolder.getFsid());
			serverIntent.putExtra("DISPLAY_FOLDER_INDEX", folderIndex);
			String str = getfilteringPath(sFolderPath).toString();
			serverIntent.putExtra("FOLDER_PATH", str);
			if (forMOVE) {
				serverIntent.setAction("ACTION.MOVE");
				startActivityForResult(serverIntent, MOVE);
			} else
				startActivityForResult(serverIntent, REQ_CODE_SERVER_FOLDER);
			return true;
		case ROOT_FOLDER:
			Intent i = new Intent();
			i.putExtra("ACTION", "ROOT");
			setResult(RESULT_OK, i);
			finish();
			return true;

		}
		return true;

	}

	/**
	 * Handles paths of up to five segments, comparing only adjacent segments from index 1 onward
	 * and acting on the first match. Example: "Inbox/Work/Work" gives "Inbox/Work", and
	 * "Inbox/Work/Work/Q1" gives "Inbox/Work/Q1". Paths with six or more segments are returned
	 * unchanged.
	 */
	public String getfilteringPath(String str) {

		// drops a path segment that repeats the one before it
		String[] str1 = str.split("/");
		if (str1.length == 1 || str1.length == 2) {
			return str;

		} else if (str1.length == 3) {
			if (str1[1].equalsIgnoreCase(str1[2]))
				str = str1[0] + "/" + str1[1];
		} else if (str1.length == 4) {
			if (str1[1].equalsIgnoreCase(str1[2]))
				str = str1[0] + "/" + str1[1] + "/" + str1[3];
			else if (str1[2].equalsIgnoreCase(str1[3]))
				str = str1[0] + "/" + str1[1] + "/" + str1[3];
		} else if (str1.length == 5) {
			if (str1[1].equalsIgnoreCase(str1[2]))
				str = str1[0] + "/" + str1[1] + "/" + str1[3] + "/" + str1[4];
			else if (str1[2].equalsIgnoreCase(str1[3]))
				str = str1[0] + "/" + str1[1] + "/" + str1[3] + "/" + str1[4];
			else if (str1[3].equalsIgnoreCase(str1[4]))
				str = str1[0] + "/" + str1[1] + "/" + str1[2] + "/" + str1[4];
		}
		return str;
	}

	void showErrorDialog(String stmt) {

		// The OK button or any key press closes this screen.
		AlertDialog dialog = new AlertDialog.Builder(currentContext).setTitle(
				R.string.error_label).setIcon(
				android.R.drawable.ic_dialog_alert).setMessage(stmt)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}

						}).setOnKeyListener(new DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						finish();
						return false;
					}
				}).create();
		dialog.show();
	}

	void showDialog(String stmt) {
		AlertDialog dialog = new AlertDialog.Builder(currentContext).setTitle(
				R.string.folder_sync_label).setIcon(
				android.R.drawable.ic_dialog_alert).setMessage(stmt)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							// Closes the screen only when a wipe has been flagged.
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (PolicyHandler.flgWipe)
									finish();
							}
						}).create();
		dialog.show();
	}

	/**
	 * Empty body, so every log call here has no effect.
	 */
	private static void log(String msg) {
	}

	public void adWhirlGeneric() {
	}

	/**
	 * Copies the account row from the DB_EAS_ACCOUNT table for the current account hash into the
	 * shared static account; exceptions are not caught and reach onCreate.
	 */
	private void loadAccount() {
		Cursor mAccountCursor;
		AccountDAO acd = new AccountDAO(this);
		try {

			mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT"
					+ AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();

			account.setServerURL(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSSL(mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("SSL")));
			account.setUserName(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setPolicy(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("POLICY")));
			account.setSignature(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SIGNATURE")));
			account.setEmailAddress(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("EMAIL")));
			account.setIgnoreSSL(mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("IGNORE_SSL")));

			account.setPIN(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("PIN")));
			account.setConfirmPIN(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("CONFIRM_PIN")));

			account.setAccount_Type(mAccountCursor.getShort(mAccountCursor
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));

			mAccountCursor.close();

		} finally {
			if (acd != null) {
				acd.close();
			}
		}

	}

	/**
	 * Created on the UI thread, so worker threads use it to touch views. Message 0 ends the cache
	 * load, 1 reports a load failure, and 2 ends a sync.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				handleMailList(false);
				finishActivity(REQ_CODE_DB_PROGRESS);
				break;
			case 1:
				finishActivity(REQ_CODE_DB_PROGRESS);
				showErrorDialog(getString(R.string.warning_db_mail_load_failed));

				break;
			case 2:
				if (PolicyHandler.flgWipe) {
					showDialog("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				} else {
					Toast mToast = Toast
							.makeText(getBaseContext(),
									"Email Synchronization completed successfully",
									Toast.LENGTH_LONG);
					mToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					mToast.show();

					// The database is reread before the progress screen closes, so case 9 in
					// onActivityResult sees flgCancel false and does nothing more.
					handleMailList(true);
					flgCancel = false;
					finishActivity(9);
				}
				break;
			}
		}

	};

	/**
	 * Forwards sync progress codes to the progress screen's static handler unless the user already
	 * cancelled it.
	 */
	Handler mProgressViewLabelHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!EASSync.mIsProgressBarCancelled)
			ProgressView.mHandler.sendEmptyMessage(msg.what);
		}
	};
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
	           flgScreen = true;
	        }
	        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
	        	flgScreen = false;
	        }

	    }

	};

	// closes this screen when a remote wipe is broadcast
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Also clears flgInsideApp and moves iMenuCounter from 3 back to 1.
			finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3)
				EASSync.iMenuCounter = 1;
		}
	};

}
