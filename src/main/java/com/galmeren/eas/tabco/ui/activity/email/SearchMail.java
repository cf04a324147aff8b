/*
 * Runs a mail search form. The user enters a subject query of at least three characters, picks
 * start and end dates in date pickers, and chooses a folder read from the account's folder table.
 * Go validates the form, opens ProgressView and runs the server search on a worker thread, which
 * stores results in SearchMailList.emailBean and posts to mHandler; mHandler then opens
 * SearchMailList or shows an error. Date picks pass through mDateSetListener into updateDisplay,
 * which keeps the field text and the time strings sent to the server in step. Screen on/off and
 * remote wipe broadcasts, plus the pause time, decide on resume whether PausePinEntry is shown.
 */
package com.galmeren.eas.tabco.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.email.EmailBean;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SearchMail extends Activity {

	/**
	 * Ids for showDialog(int), onCreateDialog and onPrepareDialog: folder chooser 0, start picker
	 * 1, end picker 2.
	 */
	private static final int SET_END_TIME_DIALOG_ID = 2;

	private static final int SET_START_TIME_DIALOG_ID = 1;

	private static final int SEARCH_FOLDER_DIALOG_ID = 0;
	
	/**
	 * Request codes for startActivityForResult; PROGRESS_BAR_SEARCH is also given to
	 * finishActivity so the worker can close the progress screen.
	 */
	private static final int PROGRESS_BAR_SEARCH = 3;

	private static final int SEARCH_MAIL_LIST = 4;

	private Button btnGo;

	private Button btnClear;

	private EditText txtSub;

	private EditText txtSearchFolder;

	private EditText txtStartDate;

	private EditText txtEndDate;

	private CheckBox cbSearchSubfolder;

	/**
	 * Trimmed form values copied in handleSearch; being static they outlive this instance, and
	 * sQuery is passed to SearchMailList as SQUERY.
	 */
	private static String sQuery = "";

	private static String sDateQuery = "";

	private static String eDateQuery = "";

	private static String sFolder = "";
	
	/**
	 * Name of the folder being searched, set by the worker from folderName[iPosition] just before
	 * the request.
	 */
	public static String sFolderName = "Inbox";

	/**
	 * Set in onCreate and used as the Context for CalculateDays, EmailDAO and the result Intent
	 * built in mHandler.
	 */
	private static Context currentContext;

	private Application mApplication;

	/**
	 * Which picker is open: each field click sets one and clears the other, and updateDisplay
	 * clears the set one after use, so with both false it redraws both dates.
	 */
	private boolean flgSdate = false;

	private boolean flgEdate = false;

	/**
	 * Range bounds in yyyy-MM-ddTHH:mm:ss.000Z form, produced by buildDate and sent to the server
	 * search.
	 */
	private String sStartDate = "";

	private String sEndDate = "";

	/**
	 * The same bounds before buildDate reformats them; handleSearch converts these to milliseconds
	 * to reject a start after the end.
	 */
	private String mStartDate = "";

	private String mEndDate = "";

	private CharSequence cDate = "";

	/**
	 * Picker values with months zero based as in Calendar, so display and query strings add one.
	 */
	private int mEndYear;

	private int mEndMonth;

	private int mEndDay;

	private int mStartYear;

	private int mStartMonth;

	private int mStartDay;

	/**
	 * Set before the silent retry so the next worker run calls handlePolicy first; the worker
	 * clears it.
	 */
	private boolean flg449 = false;

	/**
	 * Allows one silent retry per Go press; handleSearch sets it back to false.
	 */
	private boolean flgPolicyRetried = false;

	/**
	 * Parallel arrays filled by readFolders and indexed by iPosition: the server id goes to the
	 * search, the name to the folder field.
	 */
	private String[] folderServerID = null;

	private String[] folderName = null;

	private long currentTime = 0;

	/**
	 * Day bounds converted with convertYYYYMMDDToMilliS rather than
	 * convertYYYYMMDDHHMMSS_Millisecond before formatting.
	 */
	private String cStartDate = "";

	private String cEndDate = "";

	private String sDate = "";

	/**
	 * Wall clock milliseconds taken in onPause; pause() subtracts it from now to get the time
	 * spent away.
	 */
	private long pauseTimeout = 0;

	/**
	 * True after a screen off broadcast and false after screen on; pause() takes its screen off
	 * path when set and clears it.
	 */
	private boolean flgScreen = false;

	/**
	 * Taken in onPause so onDestroy can tell a finish from a system teardown.
	 */
	private boolean isFinish;

	/**
	 * Selected folder row; iPrvPosition is the row preselected when the chooser is built.
	 */
	private int iPosition;

	private int iPrvPosition;

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				flgScreen = true;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				flgScreen = false;
			}
		}
	};

	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		// On the remote wipe broadcast the screen closes, the app is marked as left, and a menu
		// counter of 3 is set back to 1.
		public void onReceive(Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3) {
				EASSync.iMenuCounter = 1;
			}
		}
	};

	/**
	 * Relays progress labels from handlePolicy to ProgressView unless the user cancelled the
	 * progress bar.
	 */
	Handler mProgressViewLabelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!EASSync.mIsProgressBarCancelled) {
				ProgressView.mHandler.sendEmptyMessage(msg.what);
			}
		}
	};
	
	/**
	 * Runs on the main thread and takes results from the worker: 0 carries errMsg, 1 means the
	 * search ended, and 15 and 16 are relayed to ProgressView.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// These two server errors are not shown the first time. The search is re-run once
				// with flg449 set, so the worker calls handlePolicy first; a provisioning error also
				// clears the stored policy.
				if (flgPolicyRetried || !msg.getData().getString("errMsg").equals("Device Provisioning required") && !msg.getData().getString("errMsg").equals("Synchronization not enabled")) {
					showDialog(msg.getData().getString("errMsg"));
				} else {
					flgPolicyRetried = true;
					if (!PolicyHandler.flgWipe) {
						flg449 = true;
					}
					if (msg.getData().getString("errMsg").equals("Device Provisioning required")) {
						EmailExpList.mAccount.setPolicy("");
					}
					callSearch();
				}
				break;
			case 1:
				// A cancelled progress bar drops the result without any dialog.
				if(!EASSync.mIsProgressBarCancelled) {
					if (SearchMailList.emailBean != null) {
						try {
							// The screen receiver is removed before leaving for the result list;
							// the catch absorbs the exception raised when it is not registered.
							unregisterReceiver(mReceiver);
						} catch (Exception e) {
						}
						log("SearchMailList.emailBean.length: " + SearchMailList.emailBean.length);
						Intent iEmail = new Intent(currentContext, SearchMailList.class);
						iEmail.putExtra("SQUERY", sQuery);
						// Started for a result so onActivityResult clears the pause flag on
						// return.
						startActivityForResult(iEmail, SEARCH_MAIL_LIST);
					} else {
						// The worker clears emailBean before the request, so a null here means the
						// search returned nothing.
						showDialog(getString(R.string.no_mail));
						txtSub.requestFocus();
					}
				}
				break;
			case 15:
				ProgressView.mHandler.sendEmptyMessage(15);
				break;
			case 16:
				ProgressView.mHandler.sendEmptyMessage(16);
				break;
			}
		}
	};

	/**
	 * Shared by both pickers; flgSdate or flgEdate, set by the field click, decides which set of
	 * values is updated.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The GregorianCalendar round trip normalises the values, so day 31 in month index 3
			// would roll to day 1 of month index 4.
			Calendar selDate = new GregorianCalendar();
			selDate.set(Calendar.YEAR, year);
			selDate.set(Calendar.MONTH, monthOfYear);
			selDate.set(Calendar.DATE, dayOfMonth);
			int yearValue = selDate.get(Calendar.YEAR);
			int monthValue = selDate.get(Calendar.MONTH);
			int dayValue = selDate.get(Calendar.DATE);
			if (flgSdate) {
				mStartYear = yearValue;
				mStartMonth = monthValue;
				mStartDay = dayValue;
			} else if (flgEdate) {
				mEndYear = yearValue;
				mEndMonth = monthValue;
				mEndDay = dayValue;
			}
			// updateDisplay sees the same flag and redraws only that field.
			updateDisplay();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared so a fresh start does not run the PIN check in onResume.
		EASSync.flgOnPause = false;
		currentContext = this;
		// requestFeature has to come before setContentView or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mApplication = getApplication();
		setContentView(R.layout.searchmail);
		txtSub = (EditText) findViewById(R.id.txtSearchMailSubject);
		txtSub.setHint(R.string.warning_enter_min_chars);
		txtStartDate = (EditText) findViewById(R.id.txtSearchMailStartDate);
		txtEndDate = (EditText) findViewById(R.id.txtSearchMailEndDate);
		btnGo = (Button) findViewById(R.id.btnGoSearchMail);
		btnClear = (Button) findViewById(R.id.btnClearSearchMail);
		txtSearchFolder = (EditText) findViewById(R.id.txtSearchMailSearchInSubfolder);
		cbSearchSubfolder = (CheckBox) findViewById(R.id.chkBoxSearchSubfolder);
		
		txtStartDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// These flags tell mDateSetListener and updateDisplay which field the picked date
				// belongs to.
				flgSdate = true;
				flgEdate = false;
				showDialog(SET_START_TIME_DIALOG_ID);
				txtStartDate.requestFocus();
				txtStartDate.requestFocusFromTouch();
			}
		});
		
		txtEndDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flgEdate = true;
				flgSdate = false;
				showDialog(SET_END_TIME_DIALOG_ID);
				txtEndDate.requestFocus();
				txtEndDate.requestFocusFromTouch();
			}
		});

		// Both dates start at today.
		Calendar c = Calendar.getInstance();
		StringBuffer sBufCurrent = new StringBuffer();
		mStartYear = c.get(Calendar.YEAR);
		mStartMonth = c.get(Calendar.MONTH);
		mStartDay = c.get(Calendar.DAY_OF_MONTH);

		mEndYear = c.get(Calendar.YEAR);
		mEndMonth = c.get(Calendar.MONTH);
		mEndDay = c.get(Calendar.DAY_OF_MONTH);
		cDate = (mStartMonth + 1) + "-" + mStartDay + "-" + mStartYear + " ";
		// Builds today as yyyyMMddT000000Z with zero padding; month index 2 and day 7 give 03 and
		// 07.
		sBufCurrent.append(mStartYear);
		if (mStartMonth + 1 < 10) {
			sBufCurrent.append("0");
		}
		sBufCurrent.append(mStartMonth + 1);
		if (mStartDay < 10) {
			sBufCurrent.append("0");
		}
		sBufCurrent.append(mStartDay);
		sBufCurrent.append("T000000Z");
		currentTime = CalculateDays.instance(currentContext).convertYYYYMMDDToMilliS(sBufCurrent.toString());
		sDate = CalculateDays.instance(currentContext).convertTimeL_G_L(currentTime, true);
		// With both flags false updateDisplay fills both fields and every start and end string.
		updateDisplay();
		// Read before any folder pick so iPosition matches folder text already in the field.
		readFolders();
		btnGo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				log("sStartDate: " + sStartDate);
				log("sEndDate: " + sEndDate);
				log("mStartDate: " + mStartDate);
				log("mEndDate: " + mEndDate);
				handleSearch();
			}
		});
		// Clear empties the subject, unticks the checkbox and resets both dates to today; the
		// folder choice is kept.
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txtSub.setText("");
				if (cbSearchSubfolder.isChecked()) {
					cbSearchSubfolder.setChecked(false);
				}
				Calendar c = Calendar.getInstance();
				mStartYear = c.get(Calendar.YEAR);
				mStartMonth = c.get(Calendar.MONTH);
				mStartDay = c.get(Calendar.DAY_OF_MONTH);

				mEndYear = c.get(Calendar.YEAR);
				mEndMonth = c.get(Calendar.MONTH);
				mEndDay = c.get(Calendar.DAY_OF_MONTH);
				txtSub.requestFocus();
				updateDisplay();
			}
		});
		txtSearchFolder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(SEARCH_FOLDER_DIALOG_ID);
				txtSearchFolder.requestFocus();
			}
		});
		
		cbSearchSubfolder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cbSearchSubfolder.requestFocusFromTouch();
			}
		});
	}

	/**
	 * Decides whether coming back to this screen must ask for the PIN: it reads the account row,
	 * derives a timeout in milliseconds and compares it with the time since onPause.
	 */
	void pause() {
		AccountDAO accountDao = new AccountDAO(SearchMail.this);
		Cursor mAccountCursor = null;
		try {
			// The table name carries the account hash suffix; an empty cursor makes getString
			// throw, which the catch logs, and no PIN screen opens.
			mAccountCursor = accountDao.select(SearchMail.this, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			long timeout = 0;
			// INACTIVE_TIME counts minutes for server type 2.5 and seconds otherwise, so 5 gives
			// 300000 ms or 5000 ms.
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5")) {
					timeout = iInactivity_timeout * 60 * 1000;
				} else {
					timeout = iInactivity_timeout * 1000;
				}
			} else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
				timeout = iPromptPin * 60 * 1000;
			}
			mAccountCursor.close();
			Calendar cal = Calendar.getInstance();
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;

			// After a screen off the PIN is asked when a positive server timeout has run out, or
			// when the value is -1 and a 1, 3 or 5 minute interval has run out.
			if (flgScreen) {
				flgScreen = false;
				if (iInactivity_timeout > 0 && timeVariant >= timeout || iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)) {
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) {
						// A wipe state of -1 becomes 3 before the PIN screen; other values stay.
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					// Request code 25 comes back through onActivityResult, which closes this
					// screen if a wipe was flagged.
					startActivityForResult(iAccount, 25);
				}
			} else if (iPromptPin == 0 || iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DATE))) || timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)) {
				EASSync.bPinEntry = true;
				if (EASSync.iDeviceWipe == -1) {
					EASSync.iDeviceWipe = 3;
				}
				EASSync.iPass_Exp = 1;
				Intent iAccount = new Intent(this, PausePinEntry.class);
				startActivityForResult(iAccount, 25);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if (accountDao != null) {
				accountDao.close();
			}
		}
	}

	/**
	 * Records the pause moment and sets the shared flag that onResume checks.
	 */
	protected void onPause() {
		super.onPause();
		isFinish = this.isFinishing();
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// The catch absorbs the exception raised when the receiver is not registered.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume and removed in onStop, so a wipe is handled only in between.
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		this.registerReceiver(mReceiver, screenOnFilter);
		IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(mReceiver, screenOffFilter);
		// onActivityResult clears this flag, so returning from a child screen skips the PIN check.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}
	}

	@Override
	protected void onDestroy() {
		// Marks the app as left only when onPause did not see a finish.
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back removes the screen receiver before the default handling closes the screen.
		case KeyEvent.KEYCODE_BACK:
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean validateDate() {
		long lSTime = CalculateDays.instance(currentContext).convertYYYYMMDDToMilliS(mStartDate);
		long lETime = CalculateDays.instance(currentContext).convertYYYYMMDDToMilliS(mEndDate);
		return lSTime <= lETime;
	}

	/**
	 * Validates in order: subject of at least three characters, start date, end date, folder, then
	 * start not after end; the first failure shows a dialog and focuses its field.
	 */
	private void handleSearch() {
		CalculateDays.instance(currentContext).convertYYYYMMDDToMilliS(cStartDate);
		CalculateDays.instance(currentContext).convertYYYYMMDDToMilliS(cEndDate);
		// Start strings end in T000000 and end strings in T235900, so picking the same day for
		// both passes the range check.
		long lSTime1 = CalculateDays.instance(currentContext).convertYYYYMMDDToMilliS(mStartDate);
		long lETime1 = CalculateDays.instance(currentContext).convertYYYYMMDDToMilliS(mEndDate);
		sQuery = txtSub.getText().toString().trim();
		sDateQuery = txtStartDate.getText().toString().trim();
		eDateQuery = txtEndDate.getText().toString().trim();
		sFolder = txtSearchFolder.getText().toString().trim();
		if (sQuery.length() == 0 || sQuery.length() < 3) {
			showDialog(getString(R.string.search_indicator_searchmail));
			txtSub.requestFocus();
		} else {
			if (sDateQuery.length() == 0) {
				showDialog(getString(R.string.date_field_empty));
				txtStartDate.requestFocus();
				txtStartDate.requestFocusFromTouch();
			} else if (eDateQuery.length() == 0) {
				showDialog(getString(R.string.date_field_empty));
				txtEndDate.requestFocus();
				txtEndDate.requestFocusFromTouch();
			} else if (sFolder.length() == 0) {
				showDialog(getString(R.string.specify_folder));
				txtSearchFolder.requestFocus();
			} else if (!(lSTime1 <= lETime1)) {
				showDialog(getString(R.string.oof_duration_warning));
				txtStartDate.requestFocus();
				txtStartDate.requestFocusFromTouch();
			} else {
				// Resets the retry allowance so each Go press gets one silent policy retry.
				flgPolicyRetried = false;
				callSearch();
			}
		}
	}

	/**
	 * Shows the progress screen and starts the worker; used for the first attempt and for the
	 * retry from mHandler.
	 */
	private void callSearch() {
		// Cleared before each run, or mHandler would drop the new result.
		EASSync.mIsProgressBarCancelled = false;
		Intent i = new Intent(this,  ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.retrieving_search_results));
		startActivityForResult(i, PROGRESS_BAR_SEARCH);
		new Thread() {
			public void run() {
				handleEmailSearch();
			}
		}.start();
	}

	/**
	 * Runs off the main thread; each outcome closes the progress screen and posts 0 with errMsg or
	 * 1 to mHandler.
	 */
	private void handleEmailSearch() {
		Message msgObj = new Message();
		Bundle data = new Bundle();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running during the request if the screen turns off.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();
		try {
			if (flg449) {
				flg449 = false;
				// Policy handling runs before the search, with its labels routed through
				// mProgressViewLabelHandler.
				EASController.getInstance(mApplication, EmailExpList.mAccount.getEmailAddress()).handlePolicy(EmailExpList.mAccount, mProgressViewLabelHandler);
			}
			// A wipe ends in a fixed error message; showDialog then closes the screen when OK is
			// pressed.
			if (PolicyHandler.flgWipe) {
				wl.release();
				finishActivity(PROGRESS_BAR_SEARCH);
				data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msgObj.setData(data);
				msgObj.what = 0;
				mHandler.sendMessage(msgObj);
			} else {
				if (folderName != null && iPosition < folderName.length) {
					sFolderName = folderName[iPosition];
				}
				log("cbSearchSubfolder.isChecked(): " + cbSearchSubfolder.isChecked());
				// Cleared first so a null return is shown as no mail.
				SearchMailList.emailBean = null;
				// 16 travels through mHandler to ProgressView.
				mHandler.sendEmptyMessage(16);
				// Searches the chosen folder by server id between sStartDate and sEndDate, with
				// subfolders when the box is ticked.
				EmailBean[] emailBean = EASController.getInstance(mApplication, EmailExpList.mAccount.getEmailAddress()).SearchMail(mApplication.getApplicationContext(), EmailExpList.mAccount,
						folderServerID[iPosition], sStartDate, sEndDate, sQuery, cbSearchSubfolder.isChecked(), (short) 0);
				SearchMailList.emailBean = emailBean;
				wl.release();
				finishActivity(PROGRESS_BAR_SEARCH);
				msgObj.setData(data);
				msgObj.what = 1;
				mHandler.sendMessage(msgObj);
			}
		} catch (Exception e) {
			wl.release();
			finishActivity(PROGRESS_BAR_SEARCH);
			// The exception message becomes errMsg, so the two policy messages that mHandler
			// matches start its retry.
			data.putString("errMsg", e.getMessage());
			msgObj.setData(data);
			msgObj.what = 0;
			mHandler.sendMessage(msgObj);
		}
	}

	/**
	 * Overloads Activity.showDialog(int) with a message string; after a wipe, OK also closes this
	 * screen.
	 */
	void showDialog(String stmt) {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.search_mail_dialog).setIcon(android.R.drawable.ic_dialog_alert).setMessage(stmt).setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (PolicyHandler.flgWipe) {
							finish();
						}
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case SET_START_TIME_DIALOG_ID:
			dialog.setTitle(R.string.label_date);
			((DatePickerDialog) dialog).updateDate(mStartYear, mStartMonth, mStartDay);
			break;
		case SET_END_TIME_DIALOG_ID:
			dialog.setTitle(R.string.label_date);
			((DatePickerDialog) dialog).updateDate(mEndYear, mEndMonth, mEndDay);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case SEARCH_FOLDER_DIALOG_ID:
			// Read again so the list and preselected row match the current field text.
			readFolders();
			return new AlertDialog.Builder(this).setTitle(R.string.search_folder_dailog_label).setSingleChoiceItems(folderName, iPrvPosition, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					AlertDialog ad = (AlertDialog) dialog;
					// A row tap only updates iPosition; the field changes on OK, and Cancel leaves
					// iPosition as tapped.
					iPosition = ad.getListView().getCheckedItemPosition();
					log("onClick iPosition: " + folderName[iPosition]);
				}
			}).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						log("folderName:" + folderName[iPosition]);
						log("folderServerID:" + folderServerID[iPosition]);
						txtSearchFolder.setText(folderName[iPosition]);
					}catch(Exception exc ) {
						
					}
				}
			}).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
		case SET_START_TIME_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mStartYear, mStartMonth, mStartDay);
		case SET_END_TIME_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mEndYear, mEndMonth, mEndDay);
		}
		return null;
	}

	/**
	 * Turns the picker values into the field text, via the locale date format, and into the search
	 * strings; each time string passes through convertYYYYMMDDHHMMSS_Millisecond and
	 * convertTimeL_G_L, then buildDate.
	 */
	private void updateDisplay() {
		StringBuffer sBufStart = new StringBuffer();
		StringBuffer sBufEnd = new StringBuffer();
		long lStartDate;
		long lEndDate;
		long lInitialStartDate;
		long lInitialEndDate;
		// Only the field whose flag is set is redrawn and its flag cleared; with neither set, both
		// are.
		if (flgSdate) {
			flgSdate = false;
			Calendar startDateDisplay = new GregorianCalendar();
			startDateDisplay.set(Calendar.YEAR, mStartYear);
			startDateDisplay.set(Calendar.MONTH, mStartMonth);
			startDateDisplay.set(Calendar.DATE, mStartDay);
			txtStartDate.setText(DateFormat.getDateFormat(this).format(startDateDisplay.getTime()));
			sBufStart.append(mStartYear);
			if (mStartMonth + 1 < 10) {
				sBufStart.append("0");
			}
			sBufStart.append(mStartMonth + 1);
			if (mStartDay < 10) {
				sBufStart.append("0");
			}
			sBufStart.append(mStartDay);
			sBufStart.append("T000000Z");
			lStartDate = CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(sBufStart.toString());
			lInitialStartDate = CalculateDays.instance(currentContext).convertYYYYMMDDToMilliS(sBufStart.toString());
			sStartDate = CalculateDays.instance(currentContext).convertTimeL_G_L(lStartDate, true);
			cStartDate = CalculateDays.instance(currentContext).convertTimeL_G_L(lInitialStartDate, true);
			mStartDate = sStartDate;
			sStartDate = buildDate(sStartDate);
			lEndDate = CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(sBufEnd.toString());
		} else if (flgEdate) {
			flgEdate = false;
			Calendar endDateDisplay = new GregorianCalendar();
			endDateDisplay.set(Calendar.YEAR, mEndYear);
			endDateDisplay.set(Calendar.MONTH, mEndMonth);
			endDateDisplay.set(Calendar.DATE, mEndDay);
			txtEndDate.setText(DateFormat.getDateFormat(this).format(endDateDisplay.getTime()));
			sBufEnd.append(mEndYear);
			if (mEndMonth + 1 < 10) {
				sBufEnd.append("0");
			}
			sBufEnd.append(mEndMonth + 1);
			if (mEndDay < 10) {
				sBufEnd.append("0");
			}
			sBufEnd.append(mEndDay);
			// End of day bound so the end date itself falls inside the range.
			sBufEnd.append("T235900Z");
			lEndDate = CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(sBufEnd.toString());
			lInitialEndDate = CalculateDays.instance(currentContext).convertYYYYMMDDToMilliS(sBufEnd.toString());
			sEndDate = CalculateDays.instance(currentContext).convertTimeL_G_L(lEndDate, true);
			cEndDate = CalculateDays.instance(currentContext).convertTimeL_G_L(lInitialEndDate, true);
			mEndDate = sEndDate;
			sEndDate = buildDate(sEndDate);
		} else if (!flgSdate && !flgEdate) {
			Calendar dateDisplay = new GregorianCalendar();
			dateDisplay.set(Calendar.YEAR, mStartYear);
			dateDisplay.set(Calendar.MONTH, mStartMonth);
			dateDisplay.set(Calendar.DATE, mStartDay);
			txtStartDate.setText(DateFormat.getDateFormat(this).format(dateDisplay.getTime()));
			sBufStart.append(mStartYear);
			if (mStartMonth + 1 < 10) {
				sBufStart.append("0");
			}
			sBufStart.append(mStartMonth + 1);
			if (mStartDay < 10) {
				sBufStart.append("0");
			}
			sBufStart.append(mStartDay);
			sBufStart.append("T000000Z");
			lStartDate = CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(sBufStart.toString());
			lInitialStartDate = CalculateDays.instance(currentContext).convertYYYYMMDDToMilliS(sBufStart.toString());
			sStartDate = CalculateDays.instance(currentContext).convertTimeL_G_L(lStartDate, true);
			cStartDate = CalculateDays.instance(currentContext).convertTimeL_G_L(lInitialStartDate, true);
			mStartDate = sStartDate;
			sStartDate = buildDate(sStartDate);
			lEndDate = CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(sBufEnd.toString());

			// clear() resets the calendar before it is reused for the end date.
			dateDisplay.clear();
			dateDisplay.set(Calendar.YEAR, mEndYear);
			dateDisplay.set(Calendar.MONTH, mEndMonth);
			dateDisplay.set(Calendar.DATE, mEndDay);
			txtEndDate.setText(DateFormat.getDateFormat(this).format(dateDisplay.getTime()));
			sBufEnd.append(mEndYear);
			if (mEndMonth + 1 < 10) {
				sBufEnd.append("0");
			}
			sBufEnd.append(mEndMonth + 1);
			if (mEndDay < 10) {
				sBufEnd.append("0");
			}
			sBufEnd.append(mEndDay);
			sBufEnd.append("T235900Z");
			lEndDate = CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(sBufEnd.toString());
			lInitialEndDate = CalculateDays.instance(currentContext).convertYYYYMMDDToMilliS(sBufEnd.toString());
			sEndDate = CalculateDays.instance(currentContext).convertTimeL_G_L(lEndDate, true);
			cEndDate = CalculateDays.instance(currentContext).convertTimeL_G_L(lInitialEndDate, true);
			mEndDate = sEndDate;
			sEndDate = buildDate(sEndDate);
		}
	}

	// Turns yyyyMMddTHHmmss... into yyyy-MM-ddTHH:mm:ss.000Z
	private String buildDate(String date) {
		// Input shorter than 15 characters throws StringIndexOutOfBoundsException; characters
		// after index 15 are dropped.
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append(date.substring(0, 4));// year
		sbuffer.append("-");
		sbuffer.append(date.substring(4, 6));// month
		sbuffer.append("-");
		sbuffer.append(date.substring(6, 11));// day, T and hour
		sbuffer.append(":");
		sbuffer.append(date.substring(11, 13));// minutes
		sbuffer.append(":");
		sbuffer.append(date.substring(13, 15));// seconds
		sbuffer.append(".000Z");
		return sbuffer.toString();
	}

	/**
	 * Loads every folder row into the parallel arrays and sets iPosition and iPrvPosition to the
	 * row whose name matches the folder field, ignoring case and outer spaces; with no match both
	 * keep their previous values.
	 */
	void readFolders() {
		EmailDAO emailDao = new EmailDAO(currentContext);
		try {
			Cursor mCursor = emailDao.selectAll("DB_EAS_FOLDERS" + AccountUtils.ihashCode());
			// Arrays are replaced on each call, so an empty table gives empty arrays.
			folderServerID = new String[mCursor.getCount()];
			folderName = new String[mCursor.getCount()];
			int i = 0;
			if (mCursor.moveToFirst()) {
				do {
					folderName[i] = mCursor.getString(mCursor.getColumnIndexOrThrow("FOLDER_NAME"));
					if (folderName[i].trim().equalsIgnoreCase(txtSearchFolder.getText().toString().trim())) {
						iPosition = i;
						iPrvPosition = i;
					}
					folderServerID[i] = mCursor.getString(mCursor.getColumnIndexOrThrow("SERVERID"));
					i++;
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (emailDao != null) {
				emailDao.close();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			EASSync.flgOnPause = false;
			if (PolicyHandler.flgWipe) {
				unregisterReceiver(mReceiver);
				finish();
			}
		} catch (Exception e) {
		}
	}
	
	private void log(String s) {
	}
}
