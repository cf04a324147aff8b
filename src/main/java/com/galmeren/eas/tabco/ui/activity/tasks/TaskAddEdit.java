/*
 * Lets the user create a new task or edit one picked from TaskExpList, stores it locally through
 * TaskDAO and TaskReminder, then runs a task sync through SyncManager behind a ProgressView
 * screen. Edit mode is chosen when the launching intent carries extras: fillUpDetails copies the
 * chosen TaskBean into the widgets, while a new task gets today's dates and an 08:00 reminder.
 * Dates live in strings shaped "yyyy-MM-ddTHH:mm:ss.000Z" (startDate, dueDate, remTime,
 * completedTime), which the picker dialogs parse and patch by fixed character positions;
 * recurrence settings travel in recurrenceDetails to and from TaskRecurrenceTypes. Saving runs its
 * checks, then populateTaskDetails, then callTaskSync, whose worker thread reports back to
 * mHandler with message codes 0, 148 and 1. onPause, onResume and two broadcast receivers track
 * pause time and screen-off to decide on a PIN prompt, and close the screen after a remote wipe.
 */
package com.galmeren.eas.tabco.ui.activity.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.format.DateFormat;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.database.TaskDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.tasks.RecursiveTasks;
import com.galmeren.eas.tasks.TaskBean;
import com.galmeren.eas.tasks.TaskReminder;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TaskAddEdit extends Activity implements SyncConstants {

	// Dialog and request ID's
	private static final int START_DATE_PICKER = 1;
	/**
	 * Dialog ids for showDialog/onCreateDialog double as request codes for startActivityForResult;
	 * onActivityResult switches on PROGRESS_BAR, REQ_CODE_RINGTONE, REQ_CODE_RECURRENCE and
	 * FETCH_NOTES_BAR.
	 */
	private static final int DUE_DATE_PICKER = 2;
	private static final int PROGRESS_BAR = 3;
	private static final int REMINDER_DATE_PICKER = 4;
	private static final int REMINDER_TIME_PICKER = 5;
	private static final int REQ_CODE_RINGTONE = 6;
	private static final int SET_PRIORITY = 7;
	private static final int COMPLETED_DATE_PICKER = 8;
	private static final int REQ_CODE_RECURRENCE = 9;
	private static final int FETCH_NOTES_BAR = 10;
	
	/**
	 * Stored priority values. The priority dialog lists them in reverse order (position 0 is High,
	 * 2 is Low), so onPrepareDialog and the OK handler translate between position and value.
	 */
	private static final int PRIORITY_LOW = 0;
	private static final int PRIORITY_NORMAL = 1;
	private static final int PRIORITY_HIGH = 2;
	/**
	 * Menu.FIRST + 3 is the item id of the Delete option, which is added only in edit mode.
	 */
	private static final int DELETE_TASK = Menu.FIRST + 3;
	/**
	 * Starts at Normal, matching the "Normal" text set in onCreate; fillUpDetails overwrites it
	 * from the edited task.
	 */
	int mPriority = PRIORITY_NORMAL;

	/**
	 * taskBean is rebuilt from the form on every save; taskBeanPre is the task being edited and
	 * stays null for a new task, which is the test most methods use to tell the two modes apart.
	 */
	TaskBean taskBean, taskBeanPre;
	Application mApplication;
	/**
	 * Captured in onPause from isFinishing(), so onDestroy can tell a user-driven finish from the
	 * system destroying the activity.
	 */
	private boolean isFinish;
	/**
	 * Server id of the edited task, copied into the new TaskBean; empty for a new task, which
	 * later gets an id from getServerID.
	 */
	String serverID = "";

	/**
	 * Status written to the saved task. New tasks use 1; in edit mode fillUpDetails copies the
	 * stored status and turns 0 into 2, and populateTaskDetails branches on it.
	 */
	int task_status = 1;
	/**
	 * Local due and start dates, always in the "yyyy-MM-ddTHH:mm:ss.000Z" shape; the date pickers,
	 * isDateValid and getUtcDate read the year, month and day at fixed positions 0-4, 5-7 and
	 * 8-10.
	 */
	String dueDate;
	String startDate;
	/**
	 * Start date handed to TaskRecurrenceTypes as both REC_SDATE and REC_EDATE; it is the stored
	 * recurrence start when the task has one, otherwise the task's start date.
	 */
	String recurStart;
	/* Reminder Date and Time */
	String remTime = "";

	/**
	 * Scratch string shared by the picker listeners; each sets it, uses it and nulls it within one
	 * callback.
	 */
	String dispDateTime;
	/* Reminder Ringtone */
	String ringTonePath;
	/**
	 * Set by mHandler after a provisioning or "not enabled" error so the retried sync calls
	 * handlePolicy first; it is cleared before that call, so the policy is handled at most once
	 * per request.
	 */
	boolean needsPolicyHandling = false;
	/**
	 * Limits the policy retry in mHandler to one per activity instance; a second such error is
	 * shown to the user instead.
	 */
	boolean policyRetried = false;
	/**
	 * Completion date in the same shape as startDate; stays empty until setCompletedTime runs,
	 * which happens only in edit mode.
	 */
	String completedTime = "";
	/**
	 * Next occurrence split off from a recurring task by createNextOccurrence; while it is
	 * non-null, populateTaskDetails and the reminder code take their recurring-task branches.
	 */
	TaskBean recurTask;
	/**
	 * Eleven recurrence slots shared with TaskRecurrenceTypes: 0 type, 1 interval, 2 day of week,
	 * 3 day in month, 4 instance, 5 month, 6 until, 7 occurrences, 8 start, 9 copy of the start,
	 * 10 regenerate flag. The whole array is replaced when the recurrence screen returns
	 * RESULT_OK.
	 */
	String[] recurrenceDetails = new String[11];
	String selRecur;
	/**
	 * Labels of the recurrence choices from R.array.recurrence_array; editTxtRecurrence shows one
	 * of them, and getRecurrencePos maps the text back to an index.
	 */
	String[] recurrenceArray = null;
	int pos = 0;
	EditText edtTxtSubject;
	EditText edtTxtPriority,edtTxtCompletedDate,editTxtRecurrence;
	EditText edtTxtDueDate, edtTxtStartDate,edtTxtNotes;
	EditText edtTxtReminderDate,edtTxtReminderHour;
	Account account;
	/* Used for db opereations */
	Context currentContext;
	TextView lblCompleted;
	/* Checkbox for specifying if reminder is to be set or not */
	CheckBox chkRem,chkCompleted;
	ToggleButton tglVibrate;
	Button btnSave, btnTones,btnReset;

	private int mStartYear;

	private int mStartMonth;

	private int mStartDay;

	private int mDueYear;

	private int mDueMonth;

	private int mDueDay;

	private int mRemYear;

	private int mRemMonth;

	private int mRemDay;

	private int mReminderHour;

	private int mReminderMin;

	private int mCompYear;

	private int mCompMonth;

	private int mCompDay;

	/**
	 * Formatters and the Calendar are shared fields that each method recreates, uses and nulls
	 * again, so none of them carries state from one call to the next.
	 */
	SimpleDateFormat sdf, sdf1, formatter1, formatter2;

	Calendar cal;

	int iDay;

	int iMonth;

	int iYear;

	String utc_date;

	/**
	 * Partial wake lock held by handleTaskSync while the sync runs; mHandler releases it when the
	 * sync reports an error (code 0) or completion (code 148).
	 */
	WakeLock wl;

	/**
	 * Midnight start and due times in millis, compared by adjustDueDate and isDateValid.
	 */
	long sTime;
	long dTime;
    /**
     * Wall-clock millis of the last onPause; pause() subtracts it from the current time to get how
     * long the app was away.
     */
    long pauseTimeout = 0;
	/**
	 * Set by mReceiver on screen-off and cleared on screen-on; pause() reads it to pick the
	 * screen-off PIN rule and then clears it.
	 */
	boolean flgScreen = false;
	
	/**
	 * Builds the form, loads the account, fills the fields from the edited task or with defaults,
	 * and wires each field to its picker dialog. The account is loaded first because the account
	 * type check and every save use it.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Cleared so the onResume that follows creation does not run the PIN check in pause().
		EASSync.flgOnPause = false;
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide title
		setContentView(R.layout.task_add_edit);

		currentContext = this;

		mApplication = getApplication();

		recurrenceArray = getResources().getStringArray(R.array.recurrence_array);

		TextView lbl = (TextView) findViewById(R.id.lblTaskAddEdit);
		lbl.setVisibility(View.VISIBLE);

		edtTxtSubject = (EditText) findViewById(R.id.txtTaskAddEditSubject);
		edtTxtStartDate = (EditText) findViewById(R.id.txtTaskAddEditStartDate);
		edtTxtDueDate = (EditText) findViewById(R.id.txtTaskAddEditDueDate);
		edtTxtPriority = (EditText) findViewById(R.id.txtTaskPriority);
		edtTxtPriority.setText("Normal");
		edtTxtReminderDate = (EditText) findViewById(R.id.txtTaskReminderTime);
		edtTxtReminderHour = (EditText) findViewById(R.id.txtTaskReminderHour);
		edtTxtNotes = (EditText) findViewById(R.id.txtTaskAddEditNotes);
		tglVibrate = (ToggleButton) findViewById(R.id.tglBtnTaskVibrate);
		btnTones = (Button) findViewById(R.id.btnTaskTones);
		chkRem = (CheckBox) findViewById(R.id.chckTaskRem);
		btnSave = (Button) findViewById(R.id.btnTaskSaveonServer);
		btnReset = (Button) findViewById(R.id.btnTaskReset);

		lblCompleted = (TextView) findViewById(R.id.lblTaskDateCompleted);
		chkCompleted = (CheckBox) findViewById(R.id.chckTaskDateCompleted);
		edtTxtCompletedDate = (EditText) findViewById(R.id.txtTaskCompletedTime);
		editTxtRecurrence	= (EditText) findViewById(R.id.txtTaskRecurrence);

		getAccountDetails();
		// An account type of 17 leaves the recurrence field disabled, so no recurrence can be
		// picked for such accounts.
		if (account.getAccount_Type() == 17) {
			TextView view = (TextView) findViewById(R.id.lblTaskRecurrence);

			editTxtRecurrence.setEnabled(false);
		}

		// Date fields open picker dialogs instead of taking typed text; the focus calls keep the
		// tapped field highlighted while its dialog is up.
		edtTxtStartDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(START_DATE_PICKER);
				edtTxtStartDate.requestFocusFromTouch();
				edtTxtStartDate.requestFocus();
			}
		});

		edtTxtDueDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DUE_DATE_PICKER);
				edtTxtDueDate.requestFocusFromTouch();
				edtTxtDueDate.requestFocus();
			}
		});

		/* Show or hide the reminder fields */
		chkRem.setOnClickListener(new View.OnClickListener() {
			// Reminder date and hour are shown only while the box is checked; populateTaskDetails
			// reads the same box to decide whether a reminder is saved.
			public void onClick(View v) {
				if (chkRem.isChecked()) {
					edtTxtReminderDate.setVisibility(View.VISIBLE);
					edtTxtReminderHour.setVisibility(View.VISIBLE);
					chkCompleted.requestFocus();
					chkCompleted.requestFocusFromTouch();
				} else {
					edtTxtReminderDate.setVisibility(View.GONE);
					edtTxtReminderHour.setVisibility(View.GONE);
					chkCompleted.requestFocus();
					chkCompleted.requestFocusFromTouch();
				}

			}
		});

		// The completion date field follows the checkbox; populateTaskDetails marks the task
		// complete only while it is checked.
		chkCompleted.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (chkCompleted.isChecked()) {
					edtTxtCompletedDate.setVisibility(View.VISIBLE);
				} else {
					edtTxtCompletedDate.setVisibility(View.GONE);
				}

			}
		});

		/*
		 * If task item is already selected from the list then pre-populate
		 * fields
		 */
		final Bundle b = this.getIntent().getExtras();
		// Any extras bundle means edit mode: TASK_POS indexes TaskExpList.loadedTasksList, which
		// must still hold the list the caller showed, and the Completed controls become visible
		// only here.
		if (b != null) {
			lbl.setText("Edit Task");
			taskBeanPre = TaskExpList.loadedTasksList[b.getInt("TASK_POS")];
			serverID   = taskBeanPre.getServerId();
			lblCompleted.setVisibility(View.VISIBLE);
			chkCompleted.setVisibility(View.VISIBLE);

			fillUpDetails();
		} else { // New Task
			lbl.setText("New Task");
			editTxtRecurrence.setText("Once");
			// New tasks start and end today at midnight, with an 08:00 reminder on the same day.
			setStartAndDueDates(); // Due date shown as same as start date
		}

		// Opens the priority chooser; onPrepareDialog pre-checks the current priority each time it
		// is shown.
		edtTxtPriority.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(SET_PRIORITY);
				setResult(RESULT_OK);
				edtTxtPriority.requestFocusFromTouch();
			}
		});

		edtTxtReminderDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(REMINDER_DATE_PICKER);
				edtTxtReminderDate.requestFocusFromTouch();
				edtTxtReminderDate.requestFocus();
			}
		});

		edtTxtReminderHour.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(REMINDER_TIME_PICKER);
				edtTxtReminderHour.requestFocusFromTouch();
				edtTxtReminderHour.requestFocus();
			}
		});

		edtTxtCompletedDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(COMPLETED_DATE_PICKER);
				edtTxtCompletedDate.requestFocusFromTouch();
			}
		});
		/* Set only Vibration */
		tglVibrate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tglVibrate.requestFocusFromTouch();
			}
		});
		/* Set Ringtone for the alarm */
		btnTones.setOnClickListener(new View.OnClickListener() {
			// Launches the system ringtone picker for notification tones, preselecting the stored
			// tone unless it is empty or the literal "DEFAULT"; the chosen URI comes back in
			// onActivityResult under REQ_CODE_RINGTONE.
			public void onClick(View v) {
				Intent ringTone = new Intent(
						RingtoneManager.ACTION_RINGTONE_PICKER);
				ringTone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
						RingtoneManager.TYPE_NOTIFICATION);
				ringTone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
						"Select Tone");
				if (ringTonePath != null && !ringTonePath.equals("")
						&& !ringTonePath.equals("DEFAULT")) {
					ringTone
							.putExtra(
									RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
									Uri.parse(ringTonePath));
				} else {
					ringTone
							.putExtra(
									RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
									(Uri) null);
				}
				startActivityForResult(ringTone, REQ_CODE_RINGTONE);
				btnTones.requestFocus();
				btnTones.requestFocusFromTouch();
			}
		});

		btnTones.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				String strRingTonePath = null;
				Intent ringTone = new Intent(
						RingtoneManager.ACTION_RINGTONE_PICKER);
				ringTone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
						RingtoneManager.TYPE_NOTIFICATION);
				ringTone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
						"Select Tone");
				if (strRingTonePath != null) {
					ringTone.putExtra(
							RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri
									.parse(strRingTonePath));
				} else {
					ringTone
							.putExtra(
									RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
									(Uri) null);
				}
				startActivityForResult(ringTone, REQ_CODE_RINGTONE);
				return true;
			}
		});
		// Returning true consumes every touch, so the field never takes text input or shows a
		// keyboard; the recurrence dialog opens on finger-up only.
		editTxtRecurrence.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					editTxtRecurrence.requestFocusFromTouch();
					showRecurrenceDialog();
				}
					
				return true;
			}
		});
		
		
		// Covers clicks that do not arrive as touches, since the touch listener above consumes
		// those.
		editTxtRecurrence.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				editTxtRecurrence.requestFocusFromTouch();
				showRecurrenceDialog();
			}
		});
			/* Save On Server Button */
		btnSave.setOnClickListener(new OnClickListener() {
			// Save: stops screen tracking first, then runs saveAndSendTask. An edited task whose
			// stored data size is non-null and not "0" skips the empty-subject check; every other
			// case needs a non-blank subject.
			public void onClick(View v) {
				// Unregistering a receiver that is not registered throws, so each unregister in
				// this class is wrapped in an empty catch.
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
				if (b != null && taskBeanPre != null && taskBeanPre.getDataSize() != null && !taskBeanPre.getDataSize().equals("0")) {
					try {
						saveAndSendTask(account.getEmailAddress());
					} catch (Exception e) {
						e.printStackTrace();
						showAlertDialog("The task could not be saved.");
					}
				} else {
					if (edtTxtSubject.getText().toString().trim().length() == 0) {

						AlertDialog dialog = new AlertDialog.Builder(
								currentContext)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle("Warning")
								.setMessage("Subject must not be empty")
								.setPositiveButton(android.R.string.ok, null)
								.create();
						dialog.show();
					} else {
						try {
							saveAndSendTask(account.getEmailAddress());
						} catch (Exception e) {
							e.printStackTrace();
							showAlertDialog("The task could not be saved.");
						}

					}
				}
			}
		});

		// Reset asks whether to discard the changes rather than clearing the fields.
		btnReset.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showDialog();
			}
		});
	}

	/**
	 * Warns with R.string.notes and saves the task only after the user confirms with OK.
	 */
	void showConfirmation() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle(
						"Warning").setMessage(R.string.notes)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									saveAndSendTask(account.getEmailAddress());
								} catch (Exception e) {
									e.printStackTrace();
									showAlertDialog("The task could not be saved.");
								}
							}
						}).create();
		dialog.show();
	}

	/**
	 * Discard prompt shared by Reset and the Back key. "Yes" stops screen tracking and closes
	 * without saving; "No" registers mReceiver again, because the Back key path unregistered it
	 * before showing this dialog.
	 */
	void showDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Tasks")
				.setMessage(R.string.discard).setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								try{
								unregisterReceiver(mReceiver);
								}catch (Exception e) {
								}
								finish();
							}
						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
								registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
							}
						}).create();
		dialog.show();
	}
	/**
	 * Decides after a pause whether to send the user to PausePinEntry, based on the account's
	 * LAST_LOGIN, REMEMBER_PIN, INACTIVE_TIME and SERVER_TYPE columns and on how long ago onPause
	 * ran.
	 */
	void pause() {

		AccountDAO acd = new AccountDAO(TaskAddEdit.this);

		Cursor mAccountCursor = null;
		try {
			int iPromptPin, iInactivity_timeout;
			String sServerType;
			String sLastLogin;
			long timeout = 0;

			// The account table name carries the AccountUtils.ihashCode() suffix; only the first
			// row is read.
			mAccountCursor = acd.select(this,
					"DB_EAS_ACCOUNT"+ AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			sLastLogin  = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			iPromptPin  = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));

			/* Calculate inactive timeout value in millis sec. */
			if (iInactivity_timeout > 0) {
				// INACTIVE_TIME counts minutes for server type "2.5" and seconds otherwise: a
				// value of 5 gives 300000 ms on "2.5" and 5000 ms on any other type.
				if (sServerType.equals("2.5")) {
					timeout = iInactivity_timeout * 60 * 1000;
				} else {
					timeout = iInactivity_timeout * 1000;
				}
			}
			/* Else if, Pass_timeout value is used. */
			else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
				// With no inactivity timeout, REMEMBER_PIN values 1, 3 and 5 are minutes: 3 gives
				// 180000 ms. Any other value leaves timeout at 0.
				timeout = iPromptPin * 60 * 1000;
			}

			mAccountCursor.close();

			// Current time minus the last pause time; if onPause never ran, pauseTimeout is 0 and
			// the difference is the whole epoch time.
			Calendar cal = Calendar.getInstance();
			/* Time elapsed since the activity was paused. */ 
			long timeVariant = (cal.getTimeInMillis() - pauseTimeout);

			/* 
			 * Case 1: the screen was turned off (flgScreen is set by mReceiver);
			 * the PIN is asked for once the inactivity or PIN timeout has passed.
			 * Case 2: the PIN is asked for at once (0), once a day (24) or
			 * after the PIN timeout (1, 3, 5).
			 */
			/* Case 1- On Screen off */

			if (flgScreen) {
				// Cleared before the check so a single screen-off event leads to at most one
				// prompt.
				flgScreen = false;
				// If Inactive timeout exist or Inactive setting is made off, then pin will be prompted
				if (((iInactivity_timeout > 0) && (timeVariant >= timeout))
						|| (iInactivity_timeout == -1 && (timeVariant >= timeout) && (iPromptPin == 1 
								|| iPromptPin == 3 || iPromptPin == 5))) {
					// Flags shared through EASSync tell the PIN screen why it was opened;
					// iDeviceWipe is set to 3 only when it is still -1.
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) { 
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(TaskAddEdit.this,
							PausePinEntry.class);
					// Request code 25 has no case in onActivityResult, so returning from the PIN
					// screen only runs the common steps there.
					startActivityForResult(iAccount, 25);
				}
			} 
			/* Case 2- Here case arises for 0,24 value.*/
			else if(iPromptPin == 0
					|| (iPromptPin == 24 && (!sLastLogin
							.equals(String.valueOf(cal
									.get(Calendar.DATE)))))
									|| ((timeVariant >= timeout) && (iPromptPin == 1
											|| iPromptPin == 3 || iPromptPin == 5))) {
				// Same prompt setup as the screen-off case. REMEMBER_PIN 0 always prompts; 24
				// prompts when LAST_LOGIN differs from the current day of the month; 1, 3 and 5
				// prompt once timeVariant reaches the timeout.
				EASSync.bPinEntry = true;
				if (EASSync.iDeviceWipe == -1) { 
					EASSync.iDeviceWipe = 3;
				}
				EASSync.iPass_Exp = 1;
				Intent iAccount = new Intent(TaskAddEdit.this,
						PausePinEntry.class);
				startActivityForResult(iAccount, 25);
			}


		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mAccountCursor != null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if (acd != null) {
				acd.close();
			}
		}

	}
	
	/**
	 * Records the pause so the next onResume can run the PIN check in pause(). onActivityResult
	 * clears flgOnPause, so coming back from a picker, the recurrence screen or the progress
	 * screen skips the check.
	 */
	protected void onPause() {
		super.onPause();

		// Read here because isFinishing() is the reliable signal at pause time; onDestroy uses the
		// saved value.
		isFinish = isFinishing();
		
		EASSync.flgOnPause = true;
		/* Remember when the activity was paused for the app timeout. */
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		// The setTime call leaves the instant unchanged; only the millis read here matter.
		pauseTimeout = cal.getTimeInMillis();
	}

	/**
	 * mWipeReceiver is live only between onResume and onStop.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try{
			unregisterReceiver(mWipeReceiver);
		}catch (Exception e) {
		}
	}

	/**
	 * Registers the wipe receiver and both screen events on every resume, then runs pause() when
	 * onPause ran since the last check.
	 */
	protected void onResume() {
		super.onResume();

		// Matches the custom "com.galmeren.eas.remotewipe" broadcast handled by mWipeReceiver.
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));

		IntentFilter filter2 = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// mReceiver is registered once for screen-on and once for screen-off, so it sees both
		// events.
		registerReceiver(mReceiver, filter2);

		IntentFilter filter3 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter3);


		// The flag is cleared before pause() so the check runs at most once per resume.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}
	}
	
	/* Closes the screen after a remote wipe. */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		// Closes this screen when a remote wipe is broadcast, marks the app as no longer in the
		// foreground, and moves EASSync.iMenuCounter from 3 back to 1.
		public void onReceive(android.content.Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp = false;
			if(EASSync.iMenuCounter==3) {
				EASSync.iMenuCounter=1;
			} 
		}
	};



	/**
	 * When the activity is destroyed without having been finishing at its last pause,
	 * StringUtil.flgInsideApp is cleared. The screen receiver is also dropped, since the receiver
	 * paths above may have left it registered.
	 */
	protected void onDestroy() {
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}
		try{
			unregisterReceiver(mReceiver);
		}catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Back does not close the screen directly: it stops screen tracking and asks through the
	 * discard dialog, consuming the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try{
				unregisterReceiver(mReceiver);
			}catch (Exception e) {
			}

			showDialog();
			handled = true;
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
	
	/**
	 * Fills defaults for a new task: start and due dates are today at 00:00:00, and the reminder
	 * is today at 08:00, shown as "08:00 AM" style text.
	 */
	private void setStartAndDueDates() {
		cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		// The 'T' and '.000Z' parts are literals, so the string holds local wall-clock time; later
		// code parses only its digit positions.
		sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
		startDate = sdf.format((Date) cal.getTime());
		dueDate = startDate;

		edtTxtStartDate.setText(DateFormat.getDateFormat(currentContext).format(
				cal.getTime()));
		edtTxtDueDate.setText(DateFormat.getDateFormat(currentContext).format(
				cal.getTime()));
		edtTxtReminderDate.setText(DateFormat.getDateFormat(currentContext)
				.format(cal.getTime()));
		cal.set(Calendar.HOUR_OF_DAY, 8);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		// remTime keeps the same shape, so the reminder pickers can patch date (0-10) and time
		// (11-16) separately.
		remTime = sdf.format((Date) cal.getTime());
		sdf = null;
		sdf = new SimpleDateFormat("hh:mm aaa");
		edtTxtReminderHour.setText(sdf.format((Date) cal.getTime()));
		sdf = null;
		cal = null;

		// Runs after startDate is set, because a new task's recurrence start falls back to it.
		setRecurrenceStartTime(); 
	}
	
	/**
	 * Chooses recurStart before the recurrence screen opens: the edited task's start date when
	 * that task has a recurrence start, otherwise the current startDate.
	 */
	private void setRecurrenceStartTime() {
		if(taskBeanPre != null && taskBeanPre.getRecurStart() != null && !taskBeanPre.getRecurStart().equals(""))
			recurStart = taskBeanPre.getStartDate(); 
		else
			recurStart = startDate;
	}
	/**
	 * Builds each picker from the matching date string on first use only; later displays reuse the
	 * dialog, and onPrepareDialog refreshes it from the m* fields.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// create a new date picker dialog
		case START_DATE_PICKER:
			mStartYear = Integer.parseInt(startDate.substring(0, 4));
			mStartMonth = Integer.parseInt(startDate.substring(5, 7));
			// DatePicker months are zero-based, so month text "03" becomes 2 here.
			mStartMonth--;

			mStartDay = Integer.parseInt(startDate.substring(8, 10));

			return new DatePickerDialog(this, mStartDateSetListener,
					mStartYear, mStartMonth, mStartDay);

		case DUE_DATE_PICKER:
			mDueYear = Integer.parseInt(dueDate.substring(0, 4));
			mDueMonth = Integer.parseInt(dueDate.substring(5, 7));
			mDueMonth--;

			mDueDay = Integer.parseInt(dueDate.substring(8, 10));

			return new DatePickerDialog(this, mDueDateSetListener, mDueYear,
					mDueMonth, mDueDay);

		case REMINDER_DATE_PICKER:
			mRemYear = Integer.parseInt(remTime.substring(0, 4));
			mRemMonth = Integer.parseInt(remTime.substring(5, 7));
			mRemMonth--;

			mRemDay = Integer.parseInt(remTime.substring(8, 10));

			return new DatePickerDialog(this, mReminderDateSetListener,
					mRemYear, mRemMonth, mRemDay);

		case REMINDER_TIME_PICKER:
			// Hour and minute come from positions 11-13 and 14-16 of remTime; the picker uses
			// 12-hour display (false).
			mReminderHour = Integer.parseInt(remTime.substring(11, 13));
			mReminderMin = Integer.parseInt(remTime.substring(14, 16));
			return new TimePickerDialog(this, mStartTimeSetListener,
					mReminderHour, mReminderMin, false);

		// Single-choice priority list; the item listener does nothing, so the choice is read from
		// the list's checked positions only when OK is pressed.
		case SET_PRIORITY:
			return new AlertDialog.Builder(this)
					.setTitle(R.string.mail_priority).setSingleChoiceItems(
							R.array.priority, PRIORITY_NORMAL,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).setPositiveButton(R.string.ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									ListView lv = ((AlertDialog) dialog)
											.getListView();
									SparseBooleanArray arrayCheckedItem = lv
											.getCheckedItemPositions();

									// Positions map to priorities in reverse: 0 High, 1 Normal, 2
									// Low. With nothing checked, the priority and its text stay
									// unchanged.
									if (arrayCheckedItem.get(0) == true) {
										mPriority = PRIORITY_HIGH;
										edtTxtPriority.setText("High");
									} else if (arrayCheckedItem.get(1) == true) {
										mPriority = PRIORITY_NORMAL;
										edtTxtPriority.setText("Normal");
									} else if (arrayCheckedItem.get(2) == true) {
										mPriority = PRIORITY_LOW;
										edtTxtPriority.setText("Low");
									}

								}
							}).setNegativeButton(R.string.cancel_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

		case COMPLETED_DATE_PICKER:
			// completedTime must already be filled; setCompletedTime does that in edit mode, the
			// only mode in which the Completed controls are visible.
			mCompYear = Integer.parseInt(completedTime.substring(0, 4));
			mCompMonth = Integer.parseInt(completedTime.substring(5, 7));
			mCompMonth--;

			mCompDay = Integer.parseInt(completedTime.substring(8, 10));

			return new DatePickerDialog(this, mCompDateSetListener, mCompYear,
					mCompMonth, mCompDay);
		}
		return null;
	}

	/**
	 * Runs before every display of a managed dialog, so pickers opened a second time show the
	 * latest chosen values rather than those from creation.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case START_DATE_PICKER:
			dialog.setTitle(R.string.label_date);
			((DatePickerDialog) dialog)
					.updateDate(mStartYear, mStartMonth, mStartDay);
			break;

		case DUE_DATE_PICKER:
			dialog.setTitle(R.string.label_date);
			((DatePickerDialog) dialog).updateDate(mDueYear, mDueMonth,
					mDueDay);
			break;

		case REMINDER_TIME_PICKER:
			dialog.setTitle(R.string.label_date);
			((TimePickerDialog) dialog)
					.updateTime(mReminderHour, mReminderMin);
			break;

		case SET_PRIORITY:

			// Re-checks the list from mPriority each time, since a cancelled dialog can leave a
			// different item checked.
			AlertDialog ad = (AlertDialog) dialog;
			ListView lv = ad.getListView();

			// Four slots so the loop below can index any row the list reports without going out of
			// bounds; row 3 is also cleared explicitly.
			boolean flgChecked[] = new boolean[4];
			int iChecked = 0, i=0;
			if (mPriority == PRIORITY_LOW) {
				flgChecked[2] = true;
				iChecked = 2;
			} else if (mPriority == PRIORITY_HIGH) {
				flgChecked[0] = true;
				iChecked = 0;
			} else {
				flgChecked[1] = true;
				iChecked = 1;
			}
			for (i = 0; i < lv.getCount(); i++) {
				lv.setItemChecked(i, flgChecked[i]);
			}
			lv.setItemChecked(3, false);
			lv.setItemChecked(iChecked, true);
			break;

		case COMPLETED_DATE_PICKER:
			dialog.setTitle(R.string.label_date);
			((DatePickerDialog) dialog).updateDate(mCompYear, mCompMonth,
					mCompDay);
			break;
		}

	}

	/**
	 * Save pipeline: the TASKS collection must be enabled, checkValid must return false, and the
	 * start date must not be after the due date. Only then is the task written locally and a sync
	 * started; each failed check shows an alert and leaves the screen open.
	 */
	private void saveAndSendTask(String accountID) throws Exception{
		if (checkForCollection() == true) {
			// checkValid returning true is treated as a rejection and shows R.string.search_alert.
			if (!checkValid()) {
				if (isDateValid())
				{
					populateTaskDetails(accountID);
					callTaskSync();
				}
				else
					showAlertDialog(getString(R.string.due_date_alert));

			} else {
				showAlertDialog(getString(R.string.search_alert));
			}
		} else {
			showAlertDialog("Collection not enabled. Check the required collection from the 'What to Sync' option.");
		}

	}

	/**
	 * Returns true only when the COLLECTION setting of the first settings row contains "TASKS"; a
	 * null setting, a missing row or any exception gives false.
	 */
	private boolean checkForCollection() {
		AccountDAO acd = new AccountDAO(this);
		
		try {
			Cursor mSettingCursor = acd.select(currentContext,
					"DB_EAS_SETTINGS"+ AccountUtils.ihashCode());
			mSettingCursor.moveToFirst();
			String sCollection = mSettingCursor
					.getString(mSettingCursor.getColumnIndexOrThrow("COLLECTION"));
			mSettingCursor.close();
			if (sCollection == null)
				return false;
			
			int indexSMS = -1;

			// A plain substring test, so any collection name containing "TASKS" also matches.
			indexSMS = sCollection.indexOf("TASKS");

			if (indexSMS != -1)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {				
				if (acd != null) {
					acd.close();
				}
			}
		return false;
	}

	/**
	 * True when StringUtil.textValidation accepts the trimmed subject, or failing that the trimmed
	 * notes; saveAndSendTask refuses to save in that case.
	 */
	boolean checkValid() {
		boolean flg = false;
		if (StringUtil.textValidation(edtTxtSubject.getText().toString().trim())) {
			flg = true;
		} else {
			if (StringUtil
					.textValidation(edtTxtNotes.getText().toString().trim())) {
				flg = true;
			}

		}
		return flg;
	}

	/**
	 * Copies the form into a fresh TaskBean, applies recurrence handling, then writes it to both
	 * the offline queue and the task table, choosing "Add" or "Update" and a flag from whether the
	 * task is new, split from a recurrence, or already stored with a given status. Reminders are
	 * written last.
	 */
	private void populateTaskDetails(String accountID) throws Exception {
		TaskDAO tsd = new TaskDAO(currentContext);
		
		try {
			// StringUtil.init() is paired with kill() in the finally block, so it is undone even
			// when a write throws.
			StringUtil.init();

			/* Format date for storing in db */
			taskBean = new TaskBean();
			taskBean.setSubject(edtTxtSubject.getText().toString());
			taskBean.setServerId(serverID);
			taskBean.setPriority(mPriority);
			
			// Each date is stored twice: the local string and the form produced by getUtcDate.
			taskBean.setUtcStartDate(getUtcDate(startDate, false));
			taskBean.setStartDate(startDate);
			taskBean.setUtcDueDate(getUtcDate(dueDate, false));
			taskBean.setDueDate(dueDate);

			/* Date Completed */
			if (chkCompleted.isChecked()) {
				taskBean.setComplete(1);
				// The completion time is stored as a date only, converted from midnight.
				taskBean.setDateCompleted(getUtcDate(completedTime, false));
			} else {
				taskBean.setComplete(0);
			}
			taskBean.setSensitivity(0);

			if (chkRem.isChecked()) {
				/* Reminder Date and Hour */
				taskBean.setReminderSet(1);
				// getUtcDate keeps the hour and minute when the flag is true, which only the
				// reminder needs.
				taskBean.setReminderTime(getUtcDate(remTime, true));

			} else {
				taskBean.setReminderSet(0);
			}

			/*
			 * If the pre-populated task is not null and its notes are short
			 * enough, append the previous notes to the current ones
			 */
			
			if (taskBeanPre != null ) {
				// Notes shorter than 5120 characters are kept and the new text is appended. CR and
				// LF in both parts become spaces and a single newline joins them: stored "a\nb"
				// plus typed "c" gives "a b\nc".
				if(taskBeanPre.getNotes() != null && taskBeanPre.getNotes().length()<5120){
				
				String temp = taskBeanPre.getNotes().replaceAll("\r"," ").replaceAll("\n"," ")+ "\n" + edtTxtNotes.getText().toString().trim().replaceAll("\r"," ").replaceAll("\n"," ");
				
				taskBean.setNotes(temp);
			}
			else{
				taskBean.setNotes(edtTxtNotes.getText().toString().trim());
			}
			}
			else{
				taskBean.setNotes(edtTxtNotes.getText().toString().trim());
			}
			
			// The data size is the character count of the final notes, e.g. "5" for "a b\nc"; the
			// Save button reads it to decide whether an edit may have an empty subject.
			taskBean.setDataSize("" + taskBean.getNotes().length());
			taskBean.setTaskStatus(task_status);
			// An empty path leaves the bean's default tone; the literal "DEFAULT" is stored as is.
			if (ringTonePath != null && !ringTonePath.equals(""))
				taskBean.setTaskTone(ringTonePath); 
			if (tglVibrate.isChecked()) { 
				taskBean.setTaskVibration("Yes"); 
			} 
			else { 
				taskBean.setTaskVibration("No");
			}
			// Runs before the branches below because it may set recurTask and clear taskBean's
			// server id.
			updateRecurrence();

			// Plain save. A new task is queued as "Add", then gets its id from the newest row of
			// the temp table, and that id is written back to the queued row and to the task table.
			if (recurTask == null) { 

				log("During normal task");
				
				if (taskBeanPre == null) {
					log(" Tas 1");
					
					/* Task is created for the first time */
					tsd.addUpdateOfflineTask(taskBean, "Add", true,accountID);
					taskBean.setServerId(getServerID());
					tsd.updateOfflineTaskServerId(taskBean.getServerId(),accountID);
					tsd.addUpdateTask(taskBean, true,accountID);

				}
				else if (task_status == 1) {
					// Task status 1 means the task is still only in the offline queue, so its
					// queued "Add" entry is rewritten rather than turned into an update.
					log(" Tas 3");
					
					tsd.addUpdateOfflineTask(taskBean, "Add", false,accountID);
					tsd.addUpdateTask(taskBean, false,accountID);

				} else if (taskBeanPre.getTaskStatus() == 0
						&& task_status == 2) {
					// A stored status of 0 always becomes task_status 2 in fillUpDetails, so this
					// branch covers every edit of such a task and queues a new "Update" entry.
					log(" Tas 4" + taskBean.getTaskStatus());
					
					tsd.addUpdateOfflineTask(taskBean, "Update", true,accountID);
					tsd.addUpdateTask(taskBean, false,accountID);
				} else {
					
					// Any other edit rewrites the existing queued update (flag false).
					log(" Tas 5");
					tsd.addUpdateOfflineTask(taskBean, "Update", false,accountID);
					tsd.addUpdateTask(taskBean, false,accountID);
				}
			} else {
				log("############During recurring task edit");
				
				/* Setting task status to active */ 
				taskBean.setTaskStatus(1);
				// The edited occurrence is saved as a new active task with a new id, because
				// createNextOccurrence cleared its server id; recurTask then takes over the
				// original recurring entry.
				tsd.addUpdateOfflineTask(taskBean, "Add", true,accountID);
				taskBean.setServerId(getServerID());
				tsd.updateOfflineTaskServerId(taskBean.getServerId(),accountID);
				tsd.addUpdateTask(taskBean, true,accountID);

				/*
				 * When Completed is true, check if previous status was
				 * completed or not, to avoid duplicates
				 */
				if (taskBeanPre.getTaskStatus() == 0
						&& recurTask.getTaskStatus() == 2) {
					tsd.addUpdateOfflineTask(recurTask, "Update", true,accountID);
					tsd.addUpdateTask(recurTask, false,accountID);
				} else {
					tsd.addUpdateOfflineTask(recurTask, "Update", false,accountID);
					tsd.addUpdateTask(recurTask, false,accountID);
				}
			}

			// Reminders follow the same split as the writes above: a new or split-off task adds a
			// reminder, an edited one updates it, and the next occurrence gets its reminder
			// updated with the same remTime.
			if (chkRem.isChecked()) {
				if (recurTask == null) {

					if (taskBeanPre == null) {
						TaskReminder.instance(currentContext)
								.addUpdateReminder(taskBean, true, remTime,accountID);
					} else {
						TaskReminder.instance(currentContext)
								.addUpdateReminder(taskBean, false, remTime,accountID);
					}
				} else {
					TaskReminder.instance(currentContext).addUpdateReminder(
							taskBean, true, remTime,accountID);
					TaskReminder.instance(currentContext).addUpdateReminder(
							recurTask, false, remTime,accountID);
				}
			}
		} finally {				
				if (tsd != null) {
					tsd.close();
				}
				StringUtil.kill();
			}

	}

	/**
	 * Converts a "yyyy-MM-ddTHH:mm..." local string. With flag false the time is taken as 00:00;
	 * with flag true the hour and minute at positions 11-13 and 14-16 are kept. The millis go
	 * through CalculateDays.convertTimeL_G_L, whose result is read as year 0-4, month 4-6, day
	 * 6-8, hour 9-11, minute 11-13 and reformatted to the "yyyy-MM-ddTHH:mm:00.000Z" shape with
	 * seconds zeroed.
	 */
	private String getUtcDate(String curDate, boolean flag) {
		log("curDate: " + curDate);

		// Calendar.getInstance() starts at the current instant, so fields not set below, such as
		// milliseconds, keep their current values.
		cal = Calendar.getInstance();

		/* Date part */
		iYear = Integer.parseInt(curDate.substring(0, 4));
		iMonth = Integer.parseInt(curDate.substring(5, 7));
		iMonth--;
		iDay = Integer.parseInt(curDate.substring(8, 10));
		// The fields iYear, iMonth and iDay are reused as scratch; iDay briefly holds the hour and
		// then the minute.
		if (flag) {
			cal.set(iYear, iMonth, iDay);

			iDay = Integer.parseInt(curDate.substring(11, 13));
			cal.set(Calendar.HOUR_OF_DAY, iDay);
			iDay = Integer.parseInt(curDate.substring(14, 16));
			cal.set(Calendar.MINUTE, iDay);
			cal.set(Calendar.SECOND, 0);
		} else
			cal.set(iYear, iMonth, iDay, 0, 0, 0);

		// The second argument true selects the conversion direction in CalculateDays; the returned
		// string must have at least 13 characters in the layout parsed below.
		utc_date = CalculateDays.instance(currentContext).convertTimeL_G_L(
				cal.getTimeInMillis(), true);

		// Month is one-based in the returned string, so it is decremented again before being set
		// on the Calendar.
		iYear = Integer.parseInt(utc_date.substring(0, 4));
		iMonth = Integer.parseInt(utc_date.substring(4, 6));
		iMonth--;
		iDay = Integer.parseInt(utc_date.substring(6, 8));
		cal.set(iYear, iMonth, iDay);

		iDay = Integer.parseInt(utc_date.substring(9, 11));
		cal.set(Calendar.HOUR_OF_DAY, iDay);
		iDay = Integer.parseInt(utc_date.substring(11, 13));
		cal.set(Calendar.MINUTE, iDay);
		cal.set(Calendar.SECOND, 0);
		// Because the 'T' and '.000Z' are literals in the pattern, the result always ends in
		// ":00.000Z" whatever the time zone.
		sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
		utc_date = sdf.format((Date) cal.getTime());

		cal = null;
		sdf = null;
		return utc_date;
	}

	/**
	 * Copies recurrenceDetails into taskBean when a recurrence other than "Once" is shown, and
	 * splits off the next occurrence when an existing recurring task is completed or its
	 * recurrence start changes.
	 */
	private void updateRecurrence() {

		if (!editTxtRecurrence.getText().toString().equals("Once")) { 
			// Type "0" with a day-of-week value is promoted to type "1"; fillUpDetails shows "0"
			// as Daily and "1" as Weekly.
			if (recurrenceDetails[0].equals("0")) { 
				if (recurrenceDetails[2] != null) { 
					recurrenceDetails[0] = "1"; 
				} 
			} 
			// Null slots are stored as empty strings, except the type and the start (slots 0 and
			// 8), which are copied as they are.
			taskBean.setRecurType(recurrenceDetails[0]); 
			taskBean.setRecurInterval(recurrenceDetails[1] != null ? recurrenceDetails[1]: ""); 
			taskBean.setRecurDayOFWeek(recurrenceDetails[2] != null ? recurrenceDetails[2]: ""); 
			taskBean.setRecurDayInMonth(recurrenceDetails[3] != null ? recurrenceDetails[3]: ""); 
			taskBean.setRecurInstance(recurrenceDetails[4] != null ? recurrenceDetails[4] : ""); 
			taskBean.setRecurMonth(recurrenceDetails[5] != null ? recurrenceDetails[5]: ""); 
			// The until date is converted like the other dates, at midnight.
			taskBean.setRecurUntil(recurrenceDetails[6] != null ? getUtcDate(recurrenceDetails[6], false): ""); 
			taskBean.setRecurOccurence(recurrenceDetails[7] != null ? recurrenceDetails[7] : ""); 
			taskBean.setRecurStart(recurrenceDetails[8]); 
			
			// Regenerate is only ever set to 1 here; when slot 10 is null the bean keeps its
			// default.
			if(recurrenceDetails[10] != null) 
				taskBean.setRegenerate(1); 
			
			// A completed or moved recurring task splits off its next occurrence and loses its own recurrence
			if (taskBeanPre != null 
					&& taskBeanPre.getRecurType() != null 
					&& !taskBeanPre.getRecurType().equals("") 
					&& (taskBean.getComplete() == 1 
							|| !taskBeanPre.getRecurStart().equals(taskBean.getRecurStart())) ){ 
		
				createNextOccurrence();
				
				// The edited occurrence becomes a one-off task; the recurrence moves on with
				// recurTask.
				taskBean.setRecurType(""); 
				taskBean.setRecurInterval(""); 
				taskBean.setRecurDayOFWeek(""); 
				taskBean.setRecurDayInMonth(""); 
				taskBean.setRecurInstance(""); 
				taskBean.setRecurMonth(""); 
				taskBean.setRecurUntil(""); 
				taskBean.setRecurOccurence(""); 
				taskBean.setRecurStart(""); 
			}
		}                           
	}
	
	/**
	 * Asks RecursiveTasks for the occurrence after the edited one and normalises its dates. It
	 * also clears taskBean's server id so populateTaskDetails stores the edited occurrence as a
	 * new task. If no next occurrence is returned, recurTask stays null and nothing else changes.
	 */
	private void createNextOccurrence() {
		RecursiveTasks rTasks = new RecursiveTasks(currentContext); 
		// The previous recurrence start and start date come from the stored task, not the form, so
		// the next occurrence is computed from the series as it was.
		recurTask = rTasks.getNextOcurrenceTask(taskBeanPre.getRecurStart(), 
										  taskBean, taskBeanPre.getStartDate()); 
		if(recurTask != null) {
			// Each of the four dates comes back as "yyyyMMdd?HHmm..." (one character between day
			// and hour) and is rebuilt into the "yyyy-MM-ddTHH:mm:00.000Z" shape used elsewhere in
			// this class.
			String calDate = recurTask.getUtcStartDate(); 
			calDate = calDate.substring(0, 4) + "-" 
					+ calDate.substring(4, 6) + "-" 
					+ calDate.substring(6, 8) + "T" 
					+ calDate.substring(9, 11) + ":" 
					+ calDate.substring(11, 13) + ":00.000Z"; 

			recurTask.setUtcStartDate(calDate); 

			calDate = recurTask.getStartDate(); 

			calDate = calDate.substring(0, 4) + "-" 
					+ calDate.substring(4, 6) + "-" 
					+ calDate.substring(6, 8) + "T" 
					+ calDate.substring(9, 11) + ":" 
					+ calDate.substring(11, 13) + ":00.000Z"; 

			recurTask.setStartDate(calDate); 


			calDate = recurTask.getUtcDueDate(); 

			calDate = calDate.substring(0, 4) + "-" 
					+ calDate.substring(4, 6) + "-" 
					+ calDate.substring(6, 8) + "T" 
					+ calDate.substring(9, 11) + ":" 
					+ calDate.substring(11, 13) + ":00.000Z"; 

			recurTask.setUtcDueDate(calDate); 


			calDate = recurTask.getDueDate(); 

			calDate = calDate.substring(0, 4) + "-" 
					+ calDate.substring(4, 6) + "-" 
					+ calDate.substring(6, 8) + "T" 
					+ calDate.substring(9, 11) + ":" 
					+ calDate.substring(11, 13) + ":00.000Z"; 

			recurTask.setDueDate(calDate); 

			// Completing one occurrence takes one off the count, which includes the task just
			// completed, but never goes below 1. For example "3" becomes "2", and "1" stays "1".
			if(taskBean.getComplete() == 1 
					&& recurTask.getRecurOccurence() != null 
					&& !recurTask.getRecurOccurence().equals("")) {
				int occ = Integer.parseInt(recurTask.getRecurOccurence()); 
				if(occ > 1) 
					--occ; 
				recurTask.setRecurOccurence(""+occ); 
			}

			// An occurrence count of "1" means this is the last instance, so its recurrence fields
			// are cleared and it is saved as a plain task.
			if (recurTask.getRecurOccurence() != null 
					&& !recurTask.getRecurOccurence().equals("") 
					&& recurTask.getRecurOccurence().equals("1")) { 
				
				recurTask.setRecurType(""); 
				recurTask.setRecurInterval(""); 
				recurTask.setRecurDayOFWeek(""); 
				recurTask.setRecurDayInMonth(""); 
				recurTask.setRecurInstance(""); 
				recurTask.setRecurMonth(""); 
				recurTask.setRecurUntil(""); 
				recurTask.setRecurOccurence(""); 
				recurTask.setRecurStart(""); 
			} 

			// Must come after recurTask exists; an empty id sends populateTaskDetails down the
			// path that assigns a new id from the temp table.
			taskBean.setServerId(""); 
		}
	}

	/*
	 * Returns latest record id from temporary table
	 */
	private String getServerID() {
		// Reads the first column of the first row from TaskDAO.getLatestId on the per-account temp
		// table and returns it as text. With no row, a null cursor or an exception the result is
		// "0".
		Cursor mCursor;
		int clientId =0;
		TaskDAO tsd = new TaskDAO(currentContext);
		try {
			mCursor = tsd.getLatestId("DB_EAS_TASK_TEMP"+ AccountUtils.ihashCode());
			if (mCursor != null) {
				if (mCursor.moveToFirst())
					clientId = mCursor.getInt(0);
				mCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {				
				if (tsd != null) {
					tsd.close();
				}
			}

		return Integer.toString(clientId);
	}

	/**
	 * Shows the progress screen, then runs the sync off the UI thread. Before syncing, the thread
	 * marks this account in the shared maps: direct push off, manual sync running, scheduled sync
	 * off; mHandler sets the first two back when the sync ends.
	 */
	void callTaskSync() {
		// Reset here so a cancel from an earlier run does not hide this run's progress or result.
		EASSync.mIsProgressBarCancelled = false;
		Intent progressIntent = new Intent(this, ProgressView.class);
		progressIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.syncing_tasks));
		// Started for a result so onActivityResult can close this screen when the user cancels the
		// progress view.
		startActivityForResult(progressIntent, PROGRESS_BAR);
		// The thread body is handleTaskSync, which blocks on the network and must not run on the
		// UI thread.
		new Thread() {
			public void run() {

				// The keys come from TaskExpList.mAccount, while this class's own account is read
				// from AccountUtils.selectedAccount; both are expected to refer to the same
				// account.
				PingHandler.DIRECT_PUSH.put( TaskExpList.mAccount.getEmailAddress(), false);
				AccountUtils.Manualsyncruning.put( TaskExpList.mAccount.getEmailAddress(), true);
				Schedulealarm.SCHEDULE_SYNC.put(TaskExpList.mAccount.getEmailAddress(), false);
				if(EASSync.poling) {

				} 
				handleTaskSync();
			}
		}.start();
	}

	/**
	 * Forwards progress codes from the sync to ProgressView's handler, and stops forwarding once
	 * the user has cancelled.
	 */
	Handler mSyncNowLabelHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (EASSync.mIsProgressBarCancelled == false)
				ProgressView.mHandler.sendEmptyMessage(msg.what);
		}
	};

	/**
	 * Runs on the worker thread. It takes a partial wake lock, applies a pending policy, and then
	 * either reports a wipe or hands a SyncCommand to the account's SyncManager. Results arrive
	 * asynchronously at mHandler; only EASException errors are reported directly from here.
	 */
	private void handleTaskSync() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Stored in the field so mHandler can release it once the sync reports back.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TaskSync Tag");
		wl.acquire();
		try {
			EASSync.mIsProgressBarCancelled = false;
			// Set only by mHandler's one-time retry, after a provisioning or "not enabled" error.
			if (needsPolicyHandling) {
				needsPolicyHandling = false;
				EASController.getInstance(mApplication)
						.handlePolicy(account, mSyncNowLabelHandler);
			}
			Message msgObj;
			Bundle data;
			// After a wipe no sync is attempted; the lock is released and mHandler is sent code 0
			// with the wipe text, which it shows without storing it as a sync error.
			if (PolicyHandler.flgWipe) {
				wl.release();
				finishActivity(PROGRESS_BAR);
				msgObj = new Message();
				data = new Bundle();
				data
						.putString("errMsg",
								"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				data.putString("EMAIL", account.getEmailAddress());
				msgObj.setData(data);
				msgObj.what = 0;
				mHandler.sendMessage(msgObj);
			} else {

				SyncCommand cmd = new SyncCommand();

				cmd.account = account;
				cmd.handler = mHandler;
				cmd.context = currentContext;
				cmd.app = mApplication;

				// 148 is the command type SyncManager is given; mHandler treats message code 148
				// as the successful end of this sync.
				cmd.cmdType = 148;

				/* Receives the progress bar updates */
				cmd.progressHandler = mSyncNowLabelHandler;

				SyncManager.getInstance(account.getEmailAddress())
						.execute(cmd);
			}

		} catch (EASException e) {
			// Errors thrown while starting the sync take the same path as a reported failure (code
			// 0), and the ping service is restarted because callTaskSync had paused push for this
			// account.
			wl.release();
			finishActivity(PROGRESS_BAR);
			Message msgObj = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", e.getMessage());
			data.putString("EMAIL", account.getEmailAddress());
			msgObj.setData(data);
			msgObj.what = 0;
			mHandler.sendMessage(msgObj);

			// Restart the ping service
			Intent i = new Intent(currentContext, PingService.class);
			// START_SYNC with the selected account's email tells PingService to resume.
			i.setAction("START_SYNC");
			i.putExtra("EMAIL", AccountUtils.selectedAccount);
			currentContext.startService(i);

		}
	}

	/**
	 * Receives sync results on the main thread: code 0 for errors, 148 when the sync command
	 * finishes, and 1, posted by the 148 case, to announce success and close the screen.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Opened for every message and closed in finally; only the error case writes through
			// it.
			SyncKeyDAO syd = new SyncKeyDAO(currentContext);
			
			try {

				switch (msg.what) {

				// A provisioning or "not enabled" reply sets needsPolicyHandling, unless a wipe is
				// flagged, and starts callTaskSync again. A provisioning reply also clears the
				// stored policy first. This happens once; a second such reply is shown as an error.
				case 0: // sync failed
					// The lock is checked first because errors reported before handleTaskSync
					// acquired it, such as from the notes fetch thread, leave the field null or
					// unheld.
					if (wl != null && wl.isHeld())
						wl.release();
					finishActivity(PROGRESS_BAR);

					if (!policyRetried && (msg.getData().getString("errMsg").equals(
							"Device Provisioning required")
							|| msg
									.getData()
									.getString("errMsg")
									.equals(
											"Synchronization not enabled"))) {
						policyRetried = true;

						if (!PolicyHandler.flgWipe) {
							needsPolicyHandling = true;
						}

						if (msg.getData().getString("errMsg").equals(
								"Device Provisioning required")) {
							account.setPolicy("");
						}

						callTaskSync();
					} else {
						// Final failure: push and manual-sync flags are restored before the error
						// is shown.
						PingHandler.DIRECT_PUSH.put( account.getEmailAddress(), true);
						AccountUtils.Manualsyncruning.put( account.getEmailAddress(), false);
						// The wipe message is shown but not stored as an error.
						if (msg
								.getData()
								.getString("errMsg")
								.equals(
										"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.")) {

						} else {
							// Any other error text is saved under the ERROR key of the "Inbox"
							// sync-key row for this account.
							String KEY[] = new String[1];
							String VALUES[] = new String[1];

							KEY[0] = "ERROR";
							VALUES[0] = msg.getData().getString("errMsg");
							syd.updateSyncKey(currentContext, "Inbox",
									KEY, VALUES, account.getEmailAddress());
							KEY = null;
						}

						// The error dialog finishes the activity with RESULT_OK when dismissed.
						showDialog(msg.getData().getString("errMsg"),
								"ERROR");
					}

					break;

				// Successful end of the sync: the lock is released, push and manual-sync flags are
				// restored for AccountUtils.selectedAccount, the ping service is restarted, the
				// progress screen is closed, and code 1 is posted.
				case 148: // sync finished
					wl.release();

					PingHandler.DIRECT_PUSH.put( AccountUtils.selectedAccount, true);
					AccountUtils.Manualsyncruning.put( AccountUtils.selectedAccount, false);
					Intent i = new Intent(currentContext, PingService.class);
					i.setAction("START_SYNC");
					i.putExtra("EMAIL", AccountUtils.selectedAccount);
					currentContext.startService(i);

					finishActivity(PROGRESS_BAR);

					Message msgObj = new Message();
					Bundle data = new Bundle();
					data
							.putString("Msg",
									"Tasks Synchronization completed successfully");
					data.putString("EMAIL", account.getEmailAddress());
					msgObj.setData(data);
					msgObj.what = 1;
					mHandler.sendMessage(msgObj);
					break;

				// The PIN check is suppressed for the resume that follows. When the user cancelled
				// the progress screen, no toast is shown and this case does not finish;
				// onActivityResult handles that case instead.
				case 1: // announce the result
					EASSync.flgOnPause = false;
					
					log("EASSync.mIsProgressBarCancelled::"+EASSync.mIsProgressBarCancelled);
					
					if (EASSync.mIsProgressBarCancelled == false) {
						Toast toast = Toast.makeText(currentContext, msg
								.getData().getString("Msg"),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();

						setResult(RESULT_OK);
						finish();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			finally {				
				if (syd != null) {
					syd.close();
				}
			}
		}
	};

	/**
	 * Loads the selected account's row (matched by EMAIL) into a new Account. Exceptions are only
	 * logged, so on failure the fields stay at the Account defaults; onCreate then reads its
	 * account type.
	 */
	private void getAccountDetails() {
		AccountDAO acd = new AccountDAO(this);
		try {
			account = new Account();

			Cursor mAccountCursor = acd.select(currentContext,
					"DB_EAS_ACCOUNT"+ AccountUtils.ihashCode(), "EMAIL",
					AccountUtils.selectedAccount);
			try {

			mAccountCursor.moveToFirst();

			account.setServerURL(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSSL(mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("SSL")));
			account.setUserName(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE")));

			account.setEmailAddress(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("EMAIL")));
			account.setPolicy(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("POLICY")));
			account.setIgnoreSSL(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setPIN(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PIN")));
			account.setConfirmPIN(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("CONFIRM_PIN")));
			// The account type is read as a short; onCreate compares it with 17.
			account.setAccount_Type(mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			} finally {
				mAccountCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {				
				if (acd != null) {
					acd.close();
				}
			}
	}

	/**
	 * Copies the edited task into the form: dates, reminder, completion, status, priority,
	 * recurrence, tone and vibration. It also runs again when the notes-fetch progress screen
	 * returns, to refresh the form from the fetched task.
	 */
	private void fillUpDetails() {

		if (taskBeanPre != null) {

			edtTxtSubject.setText(taskBeanPre.getSubject());
			setServerDates();

			// Checked reminders use the stored time; unchecked ones still get a default of today
			// 08:00, so the pickers always have a parseable remTime.
			if (taskBeanPre.getReminderSet() == 1) {
				chkRem.setChecked(true);
				edtTxtReminderDate.setVisibility(View.VISIBLE);
				edtTxtReminderHour.setVisibility(View.VISIBLE);
				setReminderDateAndTime(true);
			} else {
				setReminderDateAndTime(false);
			}
			if (taskBeanPre.getComplete() == 1) {
				chkCompleted.setChecked(true);
				edtTxtCompletedDate.setVisibility(View.VISIBLE);
				setCompletedTime(true);
			} else {
				setCompletedTime(false);
			}
			// The notes field always starts empty; the stored notes are added back in front of the
			// new text when the task is saved.
			int bodyLen = taskBeanPre.getNotes() != null ? taskBeanPre.getNotes().length() : 0;

			if (taskBeanPre.getNotes() != null) {
				if (bodyLen >= 2048) {
					edtTxtNotes.setText("");
				} else {
					edtTxtNotes.setText("");
				}
			}

			// Status 0 is stored back as 2, which populateTaskDetails uses to choose between its
			// update branches.
			task_status = taskBeanPre.getTaskStatus();
			if (task_status == 0) {
				task_status = 2;
			}

			// Stored values map 0 to Low, 1 to Normal, and any other value to High.
			mPriority = taskBeanPre.getPriority();

			if(mPriority == 0)
				edtTxtPriority.setText("Low");
			else if(mPriority == 1)
				edtTxtPriority.setText("Normal");
			else 
				edtTxtPriority.setText("High");

			// Type "0" shows Daily, "1" Weekly, "2" or "3" Monthly, "5" or "6" Yearly; any other
			// non-empty type keeps the text already in the field, while the details are still
			// copied.
			String preRecType = taskBeanPre.getRecurType();
			log("preRecType::"+preRecType);
			
			if(preRecType != null && !preRecType.equals("")) { 
				if(preRecType.equals("0")) { 
					editTxtRecurrence.setText("Daily"); 
				} else if(preRecType.equals("1")) { 
					editTxtRecurrence.setText("Weekly"); 
				} else if(preRecType.equals("2") || preRecType.equals("3")) { 
					editTxtRecurrence.setText("Monthly"); 
				} else if(preRecType.equals("5") || preRecType.equals("6")) { 
					editTxtRecurrence.setText("Yearly"); 
				} 

				// Type and interval are copied as they are; the other optional slots are filled
				// only when the stored value is non-empty, so empty values stay null and
				// updateRecurrence writes them as "".
				recurrenceDetails[0] = preRecType; 

				recurrenceDetails[1] = taskBeanPre.getRecurInterval(); 

				preRecType = taskBeanPre.getRecurDayOFWeek(); 
				if(preRecType != null && !preRecType.equals("")) 
					recurrenceDetails[2] = preRecType; 

				preRecType = taskBeanPre.getRecurDayInMonth(); 
				if(preRecType != null && !preRecType.equals("")) 
					recurrenceDetails[3] = preRecType; 

				preRecType = taskBeanPre.getRecurInstance(); 				
				if(preRecType != null && !preRecType.equals("")) 
					recurrenceDetails[4] = preRecType;	

				preRecType = taskBeanPre.getRecurMonth(); 
				if(preRecType != null && !preRecType.equals("")) 
					recurrenceDetails[5] = preRecType; 

				preRecType = taskBeanPre.getRecurUntil();			
				if(preRecType != null && !preRecType.equals("")) 
					recurrenceDetails[6] = preRecType; 

				preRecType = taskBeanPre.getRecurOccurence(); 
				if(preRecType != null && !preRecType.equals("")) 
					recurrenceDetails[7] = preRecType; 

				// Slots 8 and 9 both start as the stored recurrence start.
				recurrenceDetails[8] = taskBeanPre.getRecurStart(); 
				recurrenceDetails[9] = taskBeanPre.getRecurStart(); 

				// Slot 10 is non-null only for regenerating tasks; updateRecurrence tests it
				// against null.
				if(taskBeanPre.getRegenerate() == 1) 
					recurrenceDetails[10] = "1"; 
			}  
			else { 
				editTxtRecurrence.setText("Once"); 
			}  

			// The tone is kept as stored; the vibrate toggle is only ever switched on here, for
			// the value "Yes".
			ringTonePath = taskBeanPre.getTaskTone();
			if (taskBeanPre.getTaskVibration() != null && taskBeanPre
					.getTaskVibration().equals("Yes")) {

				tglVibrate.setChecked(true); 
			}
		}
	}

	/**
	 * Fills startDate, dueDate and the two date fields from the edited task, defaulting whichever
	 * date is missing to today at midnight, then chooses recurStart. Parse failures on short
	 * strings are caught and leave the iYear, iMonth and iDay values from before.
	 */
	private void setServerDates() {
		String serStartDate = taskBeanPre.getStartDate();
		String serDueDate = taskBeanPre.getDueDate();
		// Neither date stored: same defaults as a new task, including the reminder fields.
		if(serStartDate == null && serDueDate == null) {
			setStartAndDueDates();
		} else if(serStartDate != null && serDueDate == null) {
			// Start date only: the start is shown as stored, and the due date becomes today at
			// midnight.
			cal = Calendar.getInstance();
			try {
				iYear = Integer.parseInt(serStartDate.substring(0, 4));
				iMonth = Integer.parseInt(serStartDate.substring(5, 7));
				iMonth--;

				iDay = Integer.parseInt(serStartDate.substring(8, 10));
			} catch (StringIndexOutOfBoundsException e) {

			}
			cal.set(iYear, iMonth, iDay, 0, 0, 0);
			startDate = serStartDate;
			edtTxtStartDate.setText(DateFormat.getDateFormat(currentContext)
					.format(cal.getTime()));
			cal = null;
			cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
			dueDate = sdf.format((Date) cal.getTime());
			edtTxtDueDate.setText(DateFormat.getDateFormat(currentContext)
					.format(cal.getTime()));
			cal = null;
			sdf = null;
		} else if((serStartDate != null && !serStartDate.equals("")) || serDueDate == null) {
			// Both dates stored: each is shown as stored, and the string itself is kept in
			// startDate or dueDate.
			if(serStartDate.length() > 0) {

				cal = Calendar.getInstance();
				try { 
					// Start Date
					iYear = Integer.parseInt(serStartDate.substring(0, 4)); 
					iMonth = Integer.parseInt(serStartDate.substring(5, 7)); 
					iMonth--;

					iDay = Integer.parseInt(serStartDate.substring(8, 10));

				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				cal.set(iYear, iMonth, iDay, 0, 0, 0);
				startDate = serStartDate;
				edtTxtStartDate.setText(DateFormat.getDateFormat(currentContext)
						.format(cal.getTime()));
				cal = null;

				// Due Date
				cal = Calendar.getInstance();
				try {
					iYear = Integer.parseInt(serDueDate.substring(0, 4));
					iMonth = Integer.parseInt(serDueDate.substring(5, 7));
					iMonth--;

					iDay = Integer.parseInt(serDueDate.substring(8, 10));

				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				cal.set(iYear, iMonth, iDay, 0, 0, 0);
				dueDate = serDueDate;
				edtTxtDueDate.setText(DateFormat.getDateFormat(currentContext)
						.format(cal.getTime()));
				cal = null;
			}
		} else {
			// Due date only: the due date is shown as stored, and the start becomes today at
			// midnight.
			cal = Calendar.getInstance();
			try {
				iYear = Integer.parseInt(serDueDate.substring(0, 4));
				iMonth = Integer.parseInt(serDueDate.substring(5, 7));
				iMonth--;

				iDay = Integer.parseInt(serDueDate.substring(8, 10));

			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			cal.set(iYear, iMonth, iDay, 0, 0, 0);
			dueDate = serDueDate;
			edtTxtDueDate.setText(DateFormat.getDateFormat(currentContext)
					.format(cal.getTime()));
			cal = null;

			cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);

			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
			startDate = sdf.format((Date) cal.getTime());
			edtTxtStartDate.setText(DateFormat.getDateFormat(currentContext)
					.format(cal.getTime()));
			cal = null;
			sdf = null;
		}
		// recurStart prefers the stored recurrence start and falls back to the start date just
		// chosen.
		if( taskBeanPre != null && taskBeanPre.getRecurStart()!= null && !taskBeanPre.getRecurStart().equals(""))
			recurStart = taskBeanPre.getRecurStart(); 
		else
			recurStart = startDate;
	}

	/**
	 * With flag true, remTime and the Calendar come from the stored reminder time; otherwise the
	 * reminder defaults to today at 08:00. Either way the date field shows "MM-dd-yyyy" and the
	 * hour field shows "hh:mm aaa".
	 */
	private void setReminderDateAndTime(boolean flag) {
		cal = Calendar.getInstance();
		// The minute is set after the catch, so if parsing stops early iDay may still hold the day
		// or the hour when it is used as the minute.
		if (flag) {
			remTime = taskBeanPre.getReminderTime();

			try {
				iYear = Integer.parseInt(remTime.substring(0, 4));
				iMonth = Integer.parseInt(remTime.substring(5, 7));
				iMonth--;

				iDay = Integer.parseInt(remTime.substring(8, 10));

				cal.set(iYear, iMonth, iDay);

				iDay = Integer.parseInt(remTime.substring(11, 13));
				cal.set(Calendar.HOUR_OF_DAY, iDay);
				iDay = Integer.parseInt(remTime.substring(14, 16));
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			cal.set(Calendar.MINUTE, iDay);
		} else {
			// today + 8.00AM

			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");

			// Today 08:00:00 as the default reminder, formatted into the same shape as the start
			// and due dates.
			cal.set(Calendar.HOUR_OF_DAY, 8);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);

			remTime = sdf.format((Date) cal.getTime());
			sdf = null;
		}
		// This fixed pattern differs from the locale date format the date picker listeners use for
		// the same field.
		sdf = new SimpleDateFormat("MM-dd-yyyy");
		edtTxtReminderDate.setText(sdf.format((Date) cal.getTime()));
		sdf = null;
		sdf = new SimpleDateFormat("hh:mm aaa");
		edtTxtReminderHour.setText(sdf.format((Date) cal.getTime()));

	}

	/**
	 * With flag true completedTime comes from the stored completion date at midnight; otherwise it
	 * defaults to today at midnight. The field shows "MM-dd-yyyy" either way.
	 */
	private void setCompletedTime(boolean flag) {
		cal = Calendar.getInstance();
		if (flag) {
			completedTime = taskBeanPre.getDateCompleted();

			try {
				iYear = Integer.parseInt(completedTime.substring(0, 4));
				iMonth = Integer.parseInt(completedTime.substring(5, 7));
				iMonth--;

				iDay = Integer.parseInt(completedTime.substring(8, 10));

			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			cal.set(iYear, iMonth, iDay);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);

		} else {

			// Gives the completion picker a valid string even when the task is not marked
			// complete.
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");

			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);

			completedTime = sdf.format((Date) cal.getTime());
			sdf = null;
		}
		sdf = new SimpleDateFormat("MM-dd-yyyy");
		edtTxtCompletedDate.setText(sdf.format((Date) cal.getTime()));
		sdf = null;

	}

	// Logging is disabled
	private static void log(String msg) {
	}

	// The callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Writes the picked day into startDate by replacing its first ten characters and keeps the
		// time part. adjustDueDate then moves the due date up to the start when it would come
		// earlier.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			mStartYear = year;
			mStartMonth = monthOfYear;
			mStartDay = dayOfMonth;

			cal = Calendar.getInstance();
			cal.set(mStartYear, mStartMonth, mStartDay);

			edtTxtStartDate.setText(DateFormat.getDateFormat(
					currentContext).format(cal.getTime()));
			dispDateTime = sdf1.format((Date) cal.getTime());
			// String.replace substitutes the old "yyyy-MM-dd" text with the picked one.
			startDate = startDate.replace(startDate.substring(0, 10),
					dispDateTime);
			sdf1 = null;
			dispDateTime = null;
			cal = null;
			adjustDueDate();
		}
	};

	/**
	 * Patches only the date part of dueDate; an earlier due date than the start is caught later by
	 * isDateValid at save time.
	 */
	private DatePickerDialog.OnDateSetListener mDueDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			mDueYear = year;
			mDueMonth = monthOfYear;
			mDueDay = dayOfMonth;

			cal = Calendar.getInstance();
			cal.set(mDueYear, mDueMonth, mDueDay);

			edtTxtDueDate.setText(DateFormat.getDateFormat(
					currentContext).format(cal.getTime()));
			dispDateTime = sdf1.format((Date) cal.getTime());
			dueDate = dueDate.replace(dueDate.substring(0, 10), dispDateTime);
			sdf1 = null;
			dispDateTime = null;
			cal = null;
		}
	};

	/**
	 * Patches the date part (0-10) of remTime and keeps the reminder hour.
	 */
	private DatePickerDialog.OnDateSetListener mReminderDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			mRemYear = year;
			mRemMonth = monthOfYear;
			mRemDay = dayOfMonth;

			cal = Calendar.getInstance();
			cal.set(mRemYear, mRemMonth, mRemDay);

			edtTxtReminderDate.setText(DateFormat.getDateFormat(
					currentContext).format(cal.getTime()));
			dispDateTime = sdf1.format((Date) cal.getTime());
			remTime = remTime.replace(remTime.substring(0, 10), dispDateTime);
			sdf1 = null;
			dispDateTime = null;
			cal = null;
		}
	};

	/**
	 * Updates the reminder hour: the field shows 12-hour text, and remTime gets a 24-hour "HH:mm"
	 * at positions 11-16, so 2:05 PM becomes "14:05".
	 */
	private TimePickerDialog.OnTimeSetListener mStartTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			mReminderHour = hourOfDay;
			mReminderMin = minute;

			formatter2 = new SimpleDateFormat("hh:mm aaa");
			formatter1 = new SimpleDateFormat("HH:mm");

			cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, 0);

			dispDateTime = formatter2.format((Date) cal.getTime());

			edtTxtReminderHour.setText(dispDateTime);
			dispDateTime = null;
			dispDateTime = formatter1.format((Date) cal.getTime());

			remTime = remTime.replace(remTime.substring(11, 16), dispDateTime);

			formatter1 = null;
			formatter2 = null;
			cal = null;
			dispDateTime = null;
		}
	};

	/**
	 * Patches the date part of completedTime; the time part stays at midnight as set by
	 * setCompletedTime.
	 */
	private DatePickerDialog.OnDateSetListener mCompDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			sdf = new SimpleDateFormat("MM-dd-yyyy");
			sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			mCompYear = year;
			mCompMonth = monthOfYear;
			mCompDay = dayOfMonth;

			cal = Calendar.getInstance();
			cal.set(mCompYear, mCompMonth, mCompDay);

			edtTxtCompletedDate.setText(DateFormat.getDateFormat(
					currentContext).format(cal.getTime()));
			dispDateTime = sdf1.format((Date) cal.getTime());
			completedTime = completedTime.replace(completedTime.substring(0,
					10), dispDateTime);
			sdf = null;
			sdf1 = null;
			dispDateTime = null;
			cal = null;
		}
	};

	// Menu Options

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Delete is offered only in edit mode, since a new task has nothing stored to remove.
		if (taskBeanPre != null)
			menu.add(0, DELETE_TASK, 0, "Delete").setIcon(
					android.R.drawable.ic_menu_delete);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		// Delete always goes through the confirmation dialog.
		case DELETE_TASK:
			showConfirmDialog();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/** * Method to show delete confirmation dialog */
	private void showConfirmDialog() {
		// The dialog cannot be cancelled with Back. OK deletes the task, returns RESULT_OK and
		// closes the screen; Cancel only dismisses.
		String message = getString(R.string.delete_task_confirm);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Task List");
		builder.setIcon(android.R.drawable.ic_dialog_alert).setMessage(message)
				.setCancelable(false).setPositiveButton(getString(R.string.ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								deleteTask(account.getEmailAddress());
								setResult(RESULT_OK);
								finish();
							}
						})
				.setNegativeButton(getString(R.string.cancel_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Handles results of the picker, recurrence and progress screens. A wipe flag takes precedence
	 * and closes the screen whatever the request was; any exception in the handling is swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Runs before onResume, so returning from a child screen does not trigger the PIN
			// check in pause().
			EASSync.flgOnPause = false;
			if (PolicyHandler.flgWipe) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
				finish();
			} else {
				switch (requestCode) {
				// A cancelled sync closes the edit screen with RESULT_OK; the local save has
				// already happened by then.
				case PROGRESS_BAR:
					if (EASSync.mIsProgressBarCancelled == true) {
						setResult(RESULT_OK);
						finish();
					}
					break;

				// Only an OK result with a picked URI changes the tone; choosing "silent" returns
				// no URI and keeps the old path.
				case REQ_CODE_RINGTONE:
					if (data != null && resultCode == RESULT_OK) {
						Uri uri = (Uri) data
								.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
						if (uri != null) {
							ringTonePath = uri.toString();
						}
					}
					break;

				case REQ_CODE_RECURRENCE:
					log("REQ_CODE_RECURRENCE");
					if(resultCode == RESULT_OK && data != null) 
					{ 
						log("RESULT_OK");
						// The returned array replaces recurrenceDetails whole, so it should have
						// the same eleven slots.
						recurrenceDetails = data.getStringArrayExtra("REC_DETAILS"); 
						// The due date moves to the recurrence start chosen on that screen.
						dueDate = recurrenceDetails[8]; 
						updateDueDate(); 
					} 
					else if(recurrenceDetails[0] == null)
						editTxtRecurrence.setText("Once");
					editTxtRecurrence.requestFocusFromTouch();
					break;
					
				// The notes-fetch progress screen closes when the fetch thread finishes; the form
				// is then refilled from the fetched task unless a wipe happened.
				case FETCH_NOTES_BAR:
					if(!PolicyHandler.flgWipe)
						fillUpDetails();
					break;
				}

			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Shows dueDate in the due field after the recurrence screen changes it; the m* due fields are
	 * refreshed too, so the next due picker opens on that day.
	 */
	private void updateDueDate() { 
		mDueYear = Integer.parseInt(dueDate.substring(0, 4)); 
		mDueMonth = Integer.parseInt(dueDate.substring(5, 7)); 
		mDueMonth--; 
		mDueDay = Integer.parseInt(dueDate.substring(8, 10)); 

		cal = Calendar.getInstance(); 
		cal.set(mDueYear, mDueMonth, mDueDay); 
		cal.set(Calendar.HOUR_OF_DAY, 0); 
		cal.set(Calendar.MINUTE, 0); 
		edtTxtDueDate.setText(DateFormat.getDateFormat( 
						currentContext).format(cal.getTime())); 

		cal = null; 
	}


	/**
	 * Removes the edited task locally and records the deletion according to its status. Status 1
	 * deletes its temp-table row by SERVERID; status 2 marks its queued entry as "Delete"; any
	 * other status adds a new "Delete" entry. The task table row is deleted in every case.
	 */
	private void deleteTask(String accountID) {
		TaskDAO tsd = new TaskDAO(currentContext);
		try {
			if (taskBeanPre.getTaskStatus() == 1) {
				tsd.delLocalTask("DB_EAS_TASK_TEMP"+AccountUtils.ihashCode(),"SERVERID",taskBeanPre.getServerId());
				
				tsd.deleteTask(taskBeanPre.getServerId(),accountID);
			} else if (taskBeanPre.getTaskStatus() == 2) {
				tsd.updateOfflineType(taskBeanPre.getServerId(), "Delete",accountID);
				tsd.deleteTask(taskBeanPre.getServerId(),accountID);
			} else {
				tsd.addUpdateOfflineTask(taskBeanPre, "Delete", true,accountID);
				tsd.deleteTask(taskBeanPre.getServerId(),accountID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {				
				if (tsd != null) {
					tsd.close();
				}
			}
	}

	/**
	 * Error dialog used by mHandler; OK returns RESULT_OK and closes the screen.
	 */
	void showDialog(String stmt, String sDialogLabel) {
		AlertDialog dialog = new AlertDialog.Builder(currentContext)
				.setTitle(sDialogLabel)
				.setIcon(android.R.drawable.ic_dialog_alert).setMessage(stmt)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								setResult(RESULT_OK);
								finish();
							}
						}).create();
		dialog.show();
	}

	/**
	 * Informational alert for rejected saves; OK only dismisses, and the form stays open for
	 * correction.
	 */
	private void showAlertDialog(String messsg) {
		AlertDialog dialog = new AlertDialog.Builder(currentContext)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Tasks").setMessage(messsg).setPositiveButton(
						android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
		dialog.show();
	}

	/**
	 * Called after a new start date is picked. Both dates are set on the same Calendar, so the
	 * leftover seconds and milliseconds are equal and cancel out in the comparison. A start of day
	 * 10 against a due of day 5 makes the due date equal to the start; an equal or later due date
	 * is left alone.
	 */
	private void adjustDueDate() {

		mDueYear = Integer.parseInt(dueDate.substring(0, 4));
		mDueMonth = Integer.parseInt(dueDate.substring(5, 7));
		mDueMonth--;
		mDueDay = Integer.parseInt(dueDate.substring(8, 10));

		cal = Calendar.getInstance();
		cal.set(mStartYear, mStartMonth, mStartDay);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		sTime = cal.getTimeInMillis();

		cal.set(mDueYear, mDueMonth, mDueDay);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		dTime = cal.getTimeInMillis();

		if (sTime > dTime) {

			mDueYear = mStartYear;
			mDueMonth = mStartMonth;
			mDueDay = mStartDay;

			dueDate = startDate;

			cal.set(mDueYear, mDueMonth, mDueDay);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);

			edtTxtDueDate.setText(DateFormat.getDateFormat(
					currentContext).format(cal.getTime()));
		}
		cal = null;

	}
	
	/**
	 * Returns true when the start day is on or before the due day, comparing midnights on one
	 * shared Calendar. A new recurrence first moves both dates to the recurrence start in
	 * recurrenceDetails[8].
	 */
	private boolean isDateValid() {
		cal = Calendar.getInstance();
		
		if (taskBeanPre == null) { // New Recurring Task 
			if (!editTxtRecurrence.getText().toString().equals("Once")) { 
				startDate = recurrenceDetails[8]; 
				dueDate = startDate; 
			} 
		} else {
			// For an edit, the move happens only when the stored task had an empty recurrence type
			// and a recurrence is now picked.
			if (taskBeanPre.getRecurType() != null 
					&& taskBeanPre.getRecurType().equals("") 
					&& !editTxtRecurrence.getText().toString().equals("Once")) { 
				startDate = recurrenceDetails[8]; 
				dueDate = startDate; 
			} 
		}

		// Start Date
		mStartYear = Integer.parseInt(startDate.substring(0, 4));
		// Like the pickers, this parse needs the dates in the "yyyy-MM-dd" prefix shape; a shorter
		// string throws, and the save handler turns that into the "could not be saved" alert.
		mStartMonth = Integer.parseInt(startDate.substring(5, 7));
		mStartMonth--;

		mStartDay = Integer.parseInt(startDate.substring(8, 10));

		cal.set(mStartYear, mStartMonth, mStartDay);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		sTime = cal.getTimeInMillis();
		// Due Date
		mDueYear = Integer.parseInt(dueDate.substring(0, 4));
		mDueMonth = Integer.parseInt(dueDate.substring(5, 7));
		mDueMonth--;

		mDueDay = Integer.parseInt(dueDate.substring(8, 10));

		cal.set(mDueYear, mDueMonth, mDueDay);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		dTime = cal.getTimeInMillis();

		if (sTime <= dTime) {
			return true; 
		}
		else {
			return false; 
		}
	}

	/**
	 * Shows the recurrence labels with the current one pre-selected. Choosing the first entry only
	 * sets the text; any other entry also opens TaskRecurrenceTypes with the label, recurStart as
	 * both start and end date, and the current details when a type is already set.
	 */
	private void showRecurrenceDialog() { 
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setSingleChoiceItems(recurrenceArray, getRecurrencePos(), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int item) {
				editTxtRecurrence.setText(recurrenceArray[item]); 
				// Recomputed here because startDate may have changed since the form was filled.
				setRecurrenceStartTime();
				
				if (item > 0) { 
					Intent iRec = new Intent(currentContext, 
							TaskRecurrenceTypes.class); 
					
					iRec.putExtra("REC_TYPE", recurrenceArray[item]); 
					
						// Both extras carry recurStart, so the recurrence screen opens with the
						// same start and end day.
						iRec.putExtra("REC_SDATE", recurStart); 
						iRec.putExtra("REC_EDATE", recurStart); 

					
					if(recurrenceDetails[0] != null) 
						iRec.putExtra("REC_DETAILS", recurrenceDetails); 
					
					startActivityForResult(iRec, REQ_CODE_RECURRENCE); 
				} 

				dialog.cancel(); 
			} 
		}); 
		AlertDialog alert = builder.create(); 
		alert.show(); 
	} 


	/**
	 * Returns the index of the label matching the field text, or recurrenceArray.length when none
	 * matches.
	 */
	private int getRecurrencePos() {
		selRecur = editTxtRecurrence.getText().toString().trim();
		pos  =  0; 
		while(pos < recurrenceArray.length) {
			if(recurrenceArray[pos].equals(selRecur))
				break;
			pos++;
		}
		selRecur = null;
		return pos; 
	}

	/**
	 * Fetches the task body from the server on a worker thread behind a progress screen, and
	 * replaces taskBeanPre with the fetched bean. Closing FETCH_NOTES_BAR makes onActivityResult
	 * refill the form; errors go to mHandler as code 0.
	 */
	private void handleFetchNotes() { 

		EASSync.mIsProgressBarCancelled = false;
		Intent i = new Intent(currentContext, ProgressView.class); 
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_notes)); 
		startActivityForResult(i, FETCH_NOTES_BAR); 

		new Thread() { 
			public void run() { 
				Message msgObj = new Message(); 
				Bundle data = new Bundle(); 

				PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE); 
				// This wake lock is local to the thread and released on each path, unlike the
				// field used by the sync.
				WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TaskSync Tag"); 
				wl.acquire(); 

				try { 
					// Handles the policy first when an earlier sync asked for it, as
					// handleTaskSync does.
					if(needsPolicyHandling) { 
						needsPolicyHandling = false; 
						EASController.getInstance( 
								getApplication(), account.getEmailAddress())
								.handlePolicy(account, mSyncNowLabelHandler); 
					} 

					if(PolicyHandler.flgWipe) { 
						wl.release(); 
						finishActivity(FETCH_NOTES_BAR); 
						data.putString("errMsg", 
								"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization."); 
						data.putString("EMAIL", account.getEmailAddress()); 
						msgObj.setData(data); 
						msgObj.what = 0; 
						mHandler.sendMessage(msgObj); 
					} else { 
						// The fetched bean replaces the edited task, so later saves append notes
						// to the fetched ones.
						taskBeanPre = EASController.getInstance( 
								getApplication(), account.getEmailAddress())
								.sendTaskBodyRequest(account, taskBeanPre); 
						
						log("in handle fetch notes::"+taskBeanPre.getNotes());
						
						wl.release(); 
						finishActivity(FETCH_NOTES_BAR); 
					} 
				} catch(EASException e) { 
					wl.release(); 
					finishActivity(FETCH_NOTES_BAR); 
					// This error message carries no EMAIL, unlike those sent from handleTaskSync.
					data.putString("errMsg", e.getMessage()); 
					msgObj.setData(data); 
					msgObj.what = 0; 
					mHandler.sendMessage(msgObj); 
				} 
			} 
		}.start(); 
	} 
	
	 /* Tracks whether the screen was turned off while the app was paused */
	 BroadcastReceiver mReceiver = new BroadcastReceiver() 
	    { 

	            // Only records the latest screen state; pause() acts on it when the activity
	            // resumes.
	            public void onReceive(Context context, Intent intent)
	            { 
	            	if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) { 
	    				flgScreen = true;
	    			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
	    				flgScreen = false;
	    			} 
	         } 

	  }; 
	  
}
