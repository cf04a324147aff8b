/*
 * Shows one task read-only and lets the user edit it, delete it or dismiss its reminder. onCreate
 * loads the account row for the e-mail extra and picks the task. A task opened from the list comes
 * from the cached list by position; one opened from a reminder is read by server id. The views are
 * filled at once, or after the notes are fetched on a background thread behind a progress
 * activity. The fetch reports back through mHandler, which closes the progress activity;
 * onActivityResult then stores the notes and fills the views. The pause and resume hooks, with
 * screen and wipe broadcasts, decide when to demand a PIN, using static flags shared through
 * EASSync and PolicyHandler.
 */
package com.galmeren.eas.tabco.ui.activity.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.TaskDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.tasks.TaskBean;
import com.galmeren.eas.tasks.TasksUtil;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class TaskView extends Activity implements SyncConstants {
	/**
	 * Detail views filled by fillUpDetails; lblRecur and txtRecur are made visible only by
	 * setRecurrenceDetails.
	 */
	TextView subject, startDate, dueDate, dateCompleted, priority, reminder,
			lblRecur, txtRecur, notes;
	/**
	 * Built by getAccountDetails from the account table row; if reading the row throws, it stays a
	 * new Account with only the fields set before the failure.
	 */
	Account account;
	Context context;
	/**
	 * The task being shown; mHandler replaces it with the SyncManager's task when a notes fetch
	 * reports success.
	 */
	TaskBean taskBean;
	/**
	 * flg449 makes the next fetch call handlePolicy first; flgError changes what the error
	 * dialog's OK button does.
	 */
	boolean flg449 = false, flgFetchNotes = false, flgError = false;
	/**
	 * Limits mHandler's silent retry to one; the FETCH_TASK_NOTES menu case resets it before
	 * fetching.
	 */
	boolean policyRetried = false;
	/**
	 * dispDate holds a reformatted date only between cutting it and setting a view.
	 */
	String fetchNotes, dispDate = "";
	/**
	 * Index into TaskExpList.loadedTasksList; set only when the task was not opened from a
	 * reminder, so it stays 0 in that case.
	 */
	int  selectedItem;
	/**
	 * Menu item ids; FETCH_NOTES_BAR is also the request code of the progress activity, which
	 * onActivityResult and finishActivity use.
	 */
	private static final int EDIT_TASK = 0, DELETE_TASK = 1,
							 FETCH_TASK_NOTES = 2, FETCH_NOTES_BAR = 3,
							 DISMISS_REMINDER = 4;
	/**
	 * Wall-clock milliseconds of the last onPause; pause() subtracts it from the current time and
	 * compares the result with the PIN timeout.
	 */
	long pauseTimeout = 0;
	/**
	 * flgScreen is set by mReceiver on screen off and cleared on screen on or when pause() uses
	 * it. flgRemTaskView is true when launched from a reminder, which skips the PIN timing and
	 * changes the menu.
	 */
	boolean flgScreen = false, flgRemTaskView = false;
	/**
	 * Partial wake lock held across a notes fetch; the fetch thread releases it on its error
	 * paths, otherwise mHandler releases it when a result arrives.
	 */
	PowerManager.WakeLock wl;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.task_view);
        context = this;
        subject = (TextView) findViewById(R.id.txtTaskViewSubject);
        startDate = (TextView) findViewById(R.id.txtTaskViewStartDate);
        dueDate = (TextView) findViewById(R.id.txtTaskViewDueDate);
        dateCompleted = (TextView) findViewById(R.id.txtTaskViewDateCompleted);
        priority = (TextView) findViewById(R.id.txtTaskViewPriority);
        reminder = (TextView) findViewById(R.id.txtTaskViewReminder);
        lblRecur = (TextView) findViewById(R.id.lblTaskViewRecurrence);
        txtRecur = (TextView) findViewById(R.id.txtTaskViewRecurrence);
        notes = (TextView) findViewById(R.id.txtTaskViewNotes);
        // With no extras, no task is loaded and no view is filled.
        Bundle taskBun = getIntent().getExtras();
        // TASK_REM_VIEW marks a launch from a reminder; such a view reads the task by server id
        // instead of list position.
        flgRemTaskView = getIntent().getBooleanExtra("TASK_REM_VIEW", false);
        // sAccount must be set before getAccountDetails, which picks the account table by the hash
        // of this e-mail.
        sAccount = getIntent().getStringExtra("EMAIL");
        getAccountDetails();
        // A reminder view leaves the shared pause flag alone, so it takes no part in the PIN
        // timing.
        if (!flgRemTaskView) {
            EASSync.flgOnPause = false;
        }
        if (taskBun != null) {
            if (flgRemTaskView) {
                taskBean = TasksUtil.readTask(context,
                                              taskBun.getString("SERVERID"), sAccount);
            } else {
                selectedItem = taskBun.getInt("TASK_POS");
                // TASK_POS must index the list activity's current loadedTasksList; the bean is
                // shared with that array, not read again from the database.
                taskBean = TaskExpList.loadedTasksList[selectedItem];
            }
			// Notes are fetched only when the account type is not 17, a data size other than "0"
			// is stored and no notes are stored yet. For example, size "120" with empty notes
			// starts a fetch, while size "0" or non-empty notes go straight to fillUpDetails.
			if (account.getAccount_Type() != 17 &&
				taskBean.getDataSize() != null &&
				!taskBean.getDataSize().equals("0") &&
                (taskBean.getNotes() == null || taskBean.getNotes().equals(""))) {
				handleFetchNotes();
			} else {
				fillUpDetails();
			}
        }
    }
    /**
     * Copies taskBean into the views. Every date must start with a yyyy-MM-dd prefix, because only
     * the first ten characters are cut out and rearranged.
     */
    private void fillUpDetails() {
        subject.setText(taskBean.getSubject());
        if (taskBean.getStartDate() != null &&
            taskBean.getStartDate().length() > 0) {
            // A value beginning "YYYY-MM-DD" becomes "MM-DD-YYYY": month from positions 5-7, day
            // from 8-10, year from 0-4.
            dispDate = taskBean.getStartDate().substring(0,10);
            dispDate = dispDate.substring(5,7) + "-" +
                    dispDate.substring(8,10) + "-" +
                       dispDate.substring(0,4);
			startDate.setText(dispDate);
            dispDate = null;
        } else {
            startDate.setText("None");
        }
        if (taskBean.getDueDate() != null &&
            taskBean.getDueDate().length()>0) {
            dispDate = taskBean.getDueDate().substring(0,10);
            dispDate = dispDate.substring(5,7) + "-" +
                       dispDate.substring(8,10) + "-" +
                       dispDate.substring(0,4);
			dueDate.setText(dispDate);
            dispDate = null;
		} else {
			dueDate.setText("None");
		}
        
        // The completed date uses equals("") instead of a length check, which is the same test for
        // a non-null string.
        if (taskBean.getDateCompleted() != null &&
            !taskBean.getDateCompleted().equals("")) {
            dispDate = taskBean.getDateCompleted().substring(0,10);
            dispDate = dispDate.substring(5,7) + "-" +
                       dispDate.substring(8,10) + "-" +
                       dispDate.substring(0,4);
			dateCompleted.setText(dispDate);
            dispDate = null;
		} else {
			dateCompleted.setText("None");
		}

        // The reminder has its own method because it also parses the time of day and formats it in
        // 12-hour form.
        if (taskBean.getReminderTime() != null &&
            taskBean.getReminderTime().length()>0) {
			setReminderDispTime();
		} else {
			reminder.setText("None");
		}
		// Priority 0 shows Low and 1 shows Normal; any other value, including negatives, shows
		// High.
		if (taskBean.getPriority() == 0) {
			priority.setText("Low");
		} else if (taskBean.getPriority() == 1) {
			priority.setText("Normal");
		} else {
			priority.setText("High");
		}
        log("taskBean.getRecurType()::" + taskBean.getRecurType());
        // Recurrence text is built only when a recurrence type is stored; otherwise the recurrence
        // views are not touched.
        if (taskBean.getRecurType() != null &&
            !taskBean.getRecurType().equals(""))
            setRecurrenceDetails();
        // Null notes leave the notes view as it is, while empty notes set it to an empty string.
        if (taskBean.getNotes() != null) {
            notes.setText(taskBean.getNotes());
        }
        
    }
    /**
     * Decides, after a return from the background, whether to demand the PIN, using the account
     * row and the time since the last onPause. A positive INACTIVE_TIME gives the timeout, in
     * minutes for server type "2.5" and in seconds otherwise; if it is not positive, REMEMBER_PIN
     * 1, 3 or 5 counts as minutes. For example, INACTIVE_TIME 5 gives 300000 ms on "2.5" and 5000
     * ms elsewhere; REMEMBER_PIN 3 with INACTIVE_TIME 0 gives 180000 ms.
     */
    void pause() {
        AccountDAO acd = new AccountDAO(this);
        Cursor mAccountCursor = null;
        try {
            mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(sAccount));
            // An empty cursor makes the column reads below throw; the catch only logs, so no PIN
            // is asked in that case.
            mAccountCursor.moveToFirst();
            String sLastLogin = mAccountCursor.
                    getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
            int iPromptPin = mAccountCursor.
                    getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
            int iInactivity_timeout = mAccountCursor.
                    getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
            String sServerType = mAccountCursor.
                    getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
            long timeout = 0;
            
            if (iInactivity_timeout > 0) {
                // The server type is compared as a string, so every value other than "2.5" uses
                // seconds.
                if (sServerType.equals("2.5"))
                    timeout = iInactivity_timeout * (60*1000);
                else
                    timeout = iInactivity_timeout * 1000;
            } else if ((iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)) {
                timeout = iPromptPin * (60*1000);
            }
            // Closed early here; the finally block checks isClosed so the cursor is not closed
            // twice.
            mAccountCursor.close();
            Calendar cal = Calendar.getInstance();
            // If this activity has not paused yet, pauseTimeout is 0 and the difference is the
            // whole current time, which passes any timeout.
            long timeVariant = cal.getTimeInMillis() - pauseTimeout;
            // After the screen went off, only the timeouts count: a positive INACTIVE_TIME, or
            // INACTIVE_TIME -1 with REMEMBER_PIN 1, 3 or 5. The screen flag is cleared so the next
            // check uses the other branch.
            if (flgScreen) {
                flgScreen = false;
                if ((iInactivity_timeout > 0 && timeVariant >= timeout) ||
                    ((iInactivity_timeout == -1 &&
                      timeVariant >= timeout &&
                      (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)))) {
                    // The static flags tell the PIN screen why it opened; iDeviceWipe is set to 3
                    // only when it holds -1, so any other value already stored is kept.
                    EASSync.bPinEntry = true;
                    if (EASSync.iDeviceWipe == -1) {
                        EASSync.iDeviceWipe = 3;
                    }
                    EASSync.iPass_Exp = 1;//Not Pass but Pin Expired Value Differ
                    Intent iAccount = new Intent(this,PausePinEntry.class);
                    // Request code 25 has no case in onActivityResult, which still clears
                    // flgOnPause and checks for a wipe when the PIN screen returns.
                    startActivityForResult(iAccount, 25);
                }
            } else {
                // Without a screen-off, the PIN is asked when REMEMBER_PIN is 0 (every checked
                // resume), when it is 24 and LAST_LOGIN differs from today's day of month, or when
                // a 1, 3 or 5 minute timeout has passed. For example, REMEMBER_PIN 24 with
                // LAST_LOGIN "12" asks on any day other than the 12th.
                if ((iPromptPin == 0) ||
                    (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))) ||
                   ((timeVariant >= timeout) &&
                    (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5))) {
                    EASSync.bPinEntry = true;
                    if (EASSync.iDeviceWipe == -1) {
                        EASSync.iDeviceWipe = 3;
                    }
                    EASSync.iPass_Exp = 1;//Not Pass but Pin Expired Value Differ
                    Intent iAccount = new Intent(this,PausePinEntry.class);
                    startActivityForResult(iAccount, 25);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (mAccountCursor != null && !mAccountCursor.isClosed()) {
                mAccountCursor.close();
            }
            if (acd != null) {
                acd.close();
                acd = null;
            }
        }
	}
    private boolean isFinish;
    @Override
    protected void onPause() {
        super.onPause();
        // Stored here because onDestroy clears flgInsideApp only when the activity was not
        // finishing at pause time.
        isFinish = isFinishing();
        // A reminder view skips the shared flag and the timestamp, so resuming it never runs
        // pause().
        if (!flgRemTaskView) {
            EASSync.flgOnPause = true;
            Calendar cal = Calendar.getInstance();
            cal.setTime(cal.getTime());
            pauseTimeout = cal.getTimeInMillis();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        try {
        // The wipe receiver is registered in onResume and removed here; the catch absorbs the
        // IllegalArgumentException Android throws for a receiver that is not registered.
        unregisterReceiver(mWipeReceiver);
        }catch(Exception e){}
    }
    @Override
    protected void onResume() {
        super.onResume();
        // mReceiver gets screen-on and screen-off through two separate registrations; it is
        // unregistered in onDestroy, on Back and on the finishing paths of onActivityResult.
        registerReceiver(mWipeReceiver,
                new IntentFilter("com.galmeren.eas.remotewipe"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(mReceiver, filter);
        filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);
        // The PIN check runs only when a pause was recorded since the last check; the flag is
        // cleared first so a second resume does not repeat it.
        if (EASSync.flgOnPause && !flgRemTaskView) {
            EASSync.flgOnPause = false;
            pause();
        }
    }

    @Override
    protected void onDestroy() {	
	  // A destroy that was already finishing at pause time leaves flgInsideApp as it is.
	  if (!isFinish) {
			StringUtil.flgInsideApp = false;
	  }
    try {
      unregisterReceiver(mReceiver);
    }catch(Exception e){}
    super.onDestroy();
  }
    /**
     * Records the screen state in flgScreen, which pause() reads to choose its branch; a screen-on
     * clears it again.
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
     * On the remote-wipe broadcast, closes this screen and clears flgInsideApp; a menu counter of
     * 3 is set back to 1, and other values are kept.
     */
    BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            finish();
            StringUtil.flgInsideApp = false;
            if (EASSync.iMenuCounter == 3) {
                EASSync.iMenuCounter = 1;
            }
            
        }
    };
      @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch(keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	            try {
                unregisterReceiver(mReceiver);
	            } catch(Exception e) {
	            }
	            break;
    }
    return super.onKeyDown(keyCode, event);
  }
    /**
     * Parses the reminder by fixed positions (year 0-4, month 5-7, day 8-10, hour 11-13, minute
     * 14-16) and shows it as month-day-year with a 12-hour clock. For example, hour 14 and minute
     * 05 display as "02:05" with the locale's PM marker. Seconds keep the current time's value,
     * but the pattern does not show them.
     */
    private void setReminderDispTime() {
        String remTime = taskBean.getReminderTime();
        log("remTime: " + remTime);
        // fillUpDetails already checks for a non-empty value, so the else branch is not reached
        // from there.
        if (remTime.length() > 0) {
            Calendar tCal = Calendar.getInstance();
            int iYear = Integer.parseInt(remTime.substring(0, 4));
            int iMonth = Integer.parseInt(remTime.substring(5, 7));
            // Calendar months are zero-based, so a stored month 03 becomes 2.
            iMonth = iMonth - 1;
            int iDay = Integer.parseInt(remTime.substring(8, 10));
            tCal.set(iYear, iMonth, iDay);
            // iDay is reused, first for the hour of day and then for the minute.
            iDay = Integer.parseInt(remTime.substring(11, 13));
            tCal.set(Calendar.HOUR_OF_DAY, iDay);
            iDay = Integer.parseInt(remTime.substring(14, 16));
            tCal.set(Calendar.MINUTE, iDay);
            SimpleDateFormat sdf = new SimpleDateFormat(
                                                        "MM-dd-yyyy' 'hh:mm aaa");
            
            reminder.setText(sdf.format(tCal.getTime()));
        } else {
            reminder.setText("");
        }
    }
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The menu is rebuilt each time it opens: a task opened from the list gets Edit and Delete, a
    // task opened from a reminder only Dismiss.
    menu.clear();
    if (!flgRemTaskView) {
        account.getServerType().equals("12.0");
        menu.add(0, EDIT_TASK, 0, "Edit").
        setIcon(android.R.drawable.ic_menu_edit);
        menu.add(0, DELETE_TASK, 0, "Delete").
        setIcon(android.R.drawable.ic_menu_delete);
    } else {
        menu.add(0, DISMISS_REMINDER, 0, R.string.dismiss).
        setIcon(android.R.drawable.ic_menu_delete);
    }
    return true;
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // A TaskDAO is opened for every selection but used only by Dismiss; the finally block closes
    // it on every path, including the early returns.
    TaskDAO tsd = new TaskDAO(context);
    try {
      switch (item.getItemId()) {
      case EDIT_TASK:
          // Notes of 5120 characters or more first show a confirmation, while 5119 opens the
          // editor directly. Both paths use request code 2, and its result always closes this
          // screen.
          if (taskBean.getNotes() != null && taskBean.getNotes().length() >= 5120) {
              showConfirmation();
              return true;
          } else {
              Intent iEdit = new Intent(context, TaskAddEdit.class);
              iEdit.putExtra("TASK_POS", selectedItem);
              startActivityForResult(iEdit, 2);
          }
          
          return true;
      case DELETE_TASK:
    	  showConfirmDialog();
    	  return true;
      case FETCH_TASK_NOTES:
    	  policyRetried = false;
    	  handleFetchNotes();
    	  return true;
      case DISMISS_REMINDER:
    	  // Removes the fired reminder rows for this task's server id, then closes without setting
    	  // a result.
    	  tsd.deleteReminder("REM_STATUS", "FIRED", "SERVERID",
	      	  taskBean.getServerId(), account.getEmailAddress());
    	  finish();
        return true;
      }
    }catch(Exception e) {
    	e.printStackTrace();
    } finally {
    	if (tsd != null)
    		tsd.close();
    }
    return super.onOptionsItemSelected(item);
  }
   /**
    * Asks before editing long notes. OK opens TaskAddEdit with the same position and request code
    * 2, and Cancel only dismisses; setCancelable(false) keeps Back from closing the dialog.
    */
   void showConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Task View");
        builder.setIcon(android.R.drawable.ic_dialog_alert).setMessage(
                                            R.string.notes).setCancelable(
                                            false).setPositiveButton(
                    getString(R.string.ok_button),
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                            int id) {
                    Intent iEdit = new Intent(context, TaskAddEdit.class);
                    iEdit.putExtra("TASK_POS", selectedItem);
                    startActivityForResult(iEdit, 2);
                }
            }).setNegativeButton(getString(R.string.cancel_button),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                    int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
  /**
   * Delete confirmation; OK deletes, returns result -1 (the value of RESULT_OK) and closes this
   * screen.
   */
  private void showConfirmDialog() {
      String message = getString(R.string.delete_task_confirm);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Task List");
      builder.setIcon(android.R.drawable.ic_dialog_alert).setMessage(
                                        message).setCancelable(
                                        false).setPositiveButton(
                getString(R.string.ok_button),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                        int id) {
                deleteTask();
                setResult(-1);
                finish();
            }
        }).setNegativeButton(getString(R.string.cancel_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Removes the task locally in a way chosen by its status. Status 1 also drops its row from the
     * temp table. Status 2 changes its pending offline entry to Delete. Any other status queues a
     * new Delete offline entry built from the bean. All three then delete the task row and its
     * reminders.
     */
    private void deleteTask() {
        TaskDAO tsd = new TaskDAO(context);
        try {
            if (taskBean.getTaskStatus() == 1) {
                tsd.delLocalTask("DB_EAS_TASK_TEMP" +
                                 AccountUtils.ihashCode(account.getEmailAddress()),
                                     "SERVERID",
                                 taskBean.getServerId());
               tsd.deleteTask(taskBean.getServerId(),
                                account.getEmailAddress());
            } else if (taskBean.getTaskStatus() == 2){
               tsd.updateOfflineType(taskBean.getServerId(), "Delete",
                                          account.getEmailAddress());
               tsd.deleteTask(taskBean.getServerId(),
                                  account.getEmailAddress());
            } else {
                tsd.addUpdateOfflineTask(taskBean, "Delete", true,
                                account.getEmailAddress());
                tsd.deleteTask(taskBean.getServerId(),
                                account.getEmailAddress());
    } 
            tsd.deleteReminder("SERVERID", 
                            taskBean.getServerId(),
                            account.getEmailAddress());
            // Notification id 5 is cancelled only when no fired reminders remain for this account
            // after the delete.
            Cursor mCursor = tsd.getRequiredReminders("REM_STATUS", "FIRED",
                    				account.getEmailAddress());
            if (mCursor.getCount() == 0) {
            	NotificationManager notificationManager = (NotificationManager)
            											getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            	notificationManager.cancel(5);            	
            }
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tsd != null)
            	tsd.close();
        }
    }
    /**
     * Starts the progress activity, then does the network work on a plain thread. Results come
     * back only as mHandler messages: case 149 adopts the fetched task and case 0 carries an
     * errMsg, so the UI changes happen on the main thread.
     */
    private void handleFetchNotes() {
                EASSync.mIsProgressBarCancelled = false;
                Intent i = new Intent(context, ProgressView.class);
                i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_notes));
                startActivityForResult(i, FETCH_NOTES_BAR);
                new Thread(){
                    public void run() {
                        Message msgObj = new Message();
                        Bundle data = new Bundle();
                        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
				        // Each call creates a new wake lock and stores it in the shared field, so
				        // a retry replaces the reference to the previous lock.
				        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
						wl.acquire();
                        try {
                            flgFetchNotes = true;
                            // The flag is cleared before handlePolicy runs, so only the retried
                            // fetch calls it and later fetches skip it.
                            if (flg449) {
                                flg449 = false;
                                EASController.getInstance(TaskView.this.getApplication(), account.getEmailAddress()).handlePolicy(account, mSyncNowLabelHandler);
                            }
                            // A pending wipe skips the fetch and reports through the same what-0
                            // message as an EASException.
                            if (PolicyHandler.flgWipe) {
                                finishActivity(FETCH_NOTES_BAR);
                                wl.release();
                                data.putString("errMsg",
                                            "Device performed a datawipe. "
                                                + "You must first remove the "
                                                + "partnership by accessing your "
                                                + "web account to proceed. " +
                                                  "At least one collection must be"
                                                + " selected for synchronization.");
                                msgObj.setData(data);
                                msgObj.what = 0;
                                mHandler.sendMessage(msgObj);
                            } else {
                                // The command carries the account, the task and both handlers; the
                                // SyncManager instance for this account's e-mail runs it.
                                SyncCommand cmd = new SyncCommand();
							    cmd.account = account;
							    cmd.handler = mHandler;
							    cmd.context = context;
                                cmd.app = getApplication();
							    cmd.cmdType = 149;
                                cmd.taskBean = taskBean;
                                cmd.progressHandler = mSyncNowLabelHandler;
                                SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
                            }
                        } catch (EASException e) {
                            finishActivity(FETCH_NOTES_BAR);
                            wl.release();
                            data.putString("errMsg", e.getMessage());
                            msgObj.setData(data);
                            msgObj.what = 0;
                            mHandler.sendMessage(msgObj);
                        }
                    }
                }.start();
            }

  @Override
protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	// Every returning child clears the shared pause flag, and onActivityResult runs before
	// onResume, so coming back from the editor, the progress screen or the PIN screen never
	// triggers pause().
	super.onActivityResult(requestCode, resultCode, intent);
	TaskDAO tsd = new TaskDAO(context);
	try {
	EASSync.flgOnPause = false;
	// A wipe flagged while the child activity was open closes this screen before any
	// request-specific handling.
	if (PolicyHandler.flgWipe) {
		unregisterReceiver(mReceiver);
		finish();
		return;
	}
	switch (requestCode) {
		// On return from TaskAddEdit this view always closes, forwarding RESULT_OK only when the
		// editor returned it.
		case 2 :
			try {
        unregisterReceiver(mReceiver);
			} catch(Exception e) {
			}
			if (resultCode == RESULT_OK)
				setResult(RESULT_OK);
			finish();
			break;
		case FETCH_NOTES_BAR :
			if (!PolicyHandler.flgWipe) {
				// A cancelled progress bar closes the screen without storing anything.
				if (EASSync.mIsProgressBarCancelled) {
					try {
            unregisterReceiver(mReceiver);
					} catch(Exception e) {
					}
					finish();
					return;
				}
				// The fetched notes are written to the database and, when opened from the list,
				// back to the cached list at the same position, so reopening the task skips the fetch.
				if (!flgRemTaskView)
					TaskExpList.loadedTasksList[selectedItem].setNotes(taskBean.getNotes());
				// This branch also runs after a failed fetch, because mHandler's case 0 finishes
				// the progress activity too; taskBean then still holds its old notes, and those
				// are what get written.
				tsd.updateTaskNotes(taskBean.getServerId(), 
						taskBean.getNotes(), account.getEmailAddress());
				fillUpDetails();
			}
            break;
	}
	}catch(Exception e) {
		e.printStackTrace();
	}finally {
		if (tsd != null)
			tsd.close();
	}
}
  
  
  /**
   * Passes progress codes from the sync code on to ProgressView unchanged and drops them once the
   * user has cancelled the progress bar.
   */
  Handler mSyncNowLabelHandler = new Handler() {
      public void handleMessage(Message msg) {
          if (!EASSync.mIsProgressBarCancelled)
              ProgressView.mHandler.sendEmptyMessage(msg.what);
      }

  };
  
  /**
   * Handles fetch results on the main thread. Case 149 adopts the SyncManager's task, and closing
   * the progress activity leads onActivityResult to store and show its notes. Case 1 toasts errMsg
   * unless the progress bar was cancelled, and closes with RESULT_OK either way.
   */
  Handler mHandler = new Handler() {
      public void handleMessage(Message msg) {
          switch (msg.what) {
             
          
          case 149:
                  taskBean = SyncManager.getInstance(account.getEmailAddress()).taskBean;
                  // The lock is still held here, because the fetch thread releases it only on its
                  // own error paths.
                  wl.release();
                  
                  finishActivity(FETCH_NOTES_BAR);
                 
              break;
          case 0:
          	  finishActivity(TaskView.FETCH_NOTES_BAR);
          	  // the fetch thread may already have released the lock on its own error paths
          	  if (wl.isHeld())
          	      wl.release();
              // These two errors trigger one silent retry instead of a dialog. When no wipe is
              // pending, flg449 makes the retry call handlePolicy first. A provisioning error also
              // clears the stored policy before retrying.
              if (!policyRetried && (msg.getData().getString("errMsg").equals("Device Provisioning required") ||
                  msg.getData().getString("errMsg").equals("Synchronization not enabled"))) {
                  policyRetried = true;
                  if (!PolicyHandler.flgWipe)
                      flg449 = true;
                  if (msg.getData().getString("errMsg").
                                    equals("Device Provisioning required"))
                      account.setPolicy("");
                  // For example, a first "Synchronization not enabled" retries once; the same
                  // error on the retry shows the dialog, since policyRetried is now true.
                  handleFetchNotes();
              } else {
                  flgError = true;
                  showDialog(msg.getData().getString("errMsg"),"ERROR");
              }
              break;
          case 1:
	          if (wl != null)
	        	  wl.release();
	          // Both branches set RESULT_OK and finish; only the toast depends on the cancel flag.
	          if (EASSync.mIsProgressBarCancelled) {
                	setResult(RESULT_OK);
                	finish();
            	} else {
            		Toast toast = Toast.makeText(context, msg.getData().getString("errMsg"), Toast.LENGTH_SHORT);
    	    	    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
    	    	    toast.show();
    	    	    
                	setResult(RESULT_OK);
                	finish();
            	}
            	break;
  		}
  	}
  };
  /**
   * Shows a message with a single OK button; the dialog is still cancellable by Back, which runs
   * no listener.
   */
  void showDialog(String stmt,String sDialogLabel) {
      AlertDialog dialog = new AlertDialog.Builder(context)
          .setTitle(sDialogLabel)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setMessage(stmt)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int whichButton) {
                  // Without flgError, OK closes with RESULT_OK; after an error it closes only if a
                  // wipe is flagged, so the user stays on the task view.
                  if (!flgError) {
                	  setResult(RESULT_OK);
                      finish();
                  } else {
                      if (PolicyHandler.flgWipe)
                      finish();
                  }
              }
          })
          .create();
      dialog.show();
  }
    public void adWhirlGeneric() {}
    /**
     * Expands the three-letter English day abbreviations: "Tue" gives "Tuesday", while "tue" or
     * any other form gives an empty string.
     */
    private String getWeekName(String wName) {
        String fName = "";
        if (wName.equals("Sun")) {
            fName = "Sunday";
        } else if (wName.equals("Mon")) {
            fName = "Monday";
        } else if (wName.equals("Tue")) {
            fName = "Tuesday";
        } else if (wName.equals("Wed")) {
            fName = "Wednesday";
        } else if (wName.equals("Thu")) {
            fName = "Thursday";
        } else if (wName.equals("Fri")) {
            fName = "Friday";
        } else if (wName.equals("Sat")) {
            fName = "Saturday";
        }
        return fName;
    }
    /**
     * Builds the English recurrence sentence from taskBean's recurrence fields and shows it.
     * recurType picks the pattern: 0 daily, 1 weekly, 2 monthly on a day, 3 monthly on an ordinal
     * weekday, 5 yearly on a date, 6 yearly on an ordinal weekday. Any other value adds only the
     * common tail. regenerate 1 adds the wording about the previous one being completed. recurType
     * must parse as an integer.
     */
    private void setRecurrenceDetails() {
        String recurDets = "";
        String recurType = "";
        Vector vWeekDays;
        int regenerate = taskBean.getRegenerate();
        int recCount = 0;
        recurType = taskBean.getRecurType();
        recurDets = "Repeat the task ";
        // For example, case 0 with regenerate 0 and interval "2" reads, spacing aside, "Repeat the
        // task every other day".
        switch (Integer.parseInt(recurType)) {
        case 0:
            if (regenerate == 0) {
                recurDets = recurDets + " every ";
            }
            if (!taskBean.getRecurInterval().equals("")) {
                if (taskBean.getRecurInterval().equals("1")) {
                    // With regenerate 1 and interval "1", the text ends up as "... the day after
                    // the previous one is completed".
                    if (regenerate == 1) {
                        recurDets = recurDets + " the ";
                    }
                    recurDets = recurDets + "day";
                } else if (taskBean.getRecurInterval().equals("2")) {
                    if (regenerate == 0) {
                        recurDets = recurDets + "other day";
                    } else {
                        recurDets = recurDets + " 2 days";
                    }
                } else {

                    // Intervals other than "1" and "2" are appended as stored, so "3" gives "3
                    // days"; an empty interval adds no unit at all.
                    recurDets = recurDets +  taskBean.getRecurInterval();
                    recurDets = recurDets + " days";
                }
            }
            break;
        case 1:
            if (regenerate == 0) {
                if (!taskBean.getRecurInterval().equals("")) {
                    if (taskBean.getRecurInterval().equals("1")) {
                        recurDets = recurDets + " every ";
                    } else if (taskBean.getRecurInterval().equals("2")) {
                        recurDets = recurDets + "on ";
                    } else {
                        recurDets = recurDets + "on ";
                    }
                }
                // Each element's toString goes to getWeekName, so the vector must hold the
                // three-letter abbreviations that method knows.
                vWeekDays = CalculateDays.instance(context).
                                    daysScheduler(Integer.parseInt(taskBean.getRecurDayOFWeek()));
                // Several days are joined with commas, and the last one with "and": Mon, Wed, Fri
                // give "Monday,Wednesday and Friday ", since the trailing comma is cut before "
                // and " is added.
                if (vWeekDays.size() != 1) {
                    for (int h = 0; h < vWeekDays.size() -1; h++) {
                        recurDets = recurDets + getWeekName(vWeekDays.elementAt(h).toString());
                        recurDets = recurDets + ",";
                    }
                    recurDets = recurDets.substring(0, recurDets.length()-1);
                    recurDets = recurDets + " and " + getWeekName(vWeekDays.lastElement().toString());
                    recurDets = recurDets + " ";
                } else {
                    recurDets = recurDets +
                                getWeekName(vWeekDays.elementAt(0).toString()) + " ";
                }
                // Interval "2" adds "every other week" and larger values "every N weeks"; "1" or
                // an empty interval adds nothing after the days.
                if (!taskBean.getRecurInterval().equals("") &&
                    !taskBean.getRecurInterval().equals("1")) {
                    if (taskBean.getRecurInterval().equals("2")) {
                        recurDets = recurDets + " " +"every other week" ;
                    } else {
                        recurDets = recurDets + " every ";
                        recurDets = recurDets + taskBean.getRecurInterval();
                        recurDets = recurDets + " weeks";
                    }
                }
            } else {
                // With regenerate 1 the days are not listed, only the gap, such as "one week" or
                // "3 weeks", followed by the common completion wording.
                if (taskBean.getRecurInterval().equals("1")) {
                    recurDets = recurDets + " one week";
                } else {
                    recurDets = recurDets + " " + taskBean.getRecurInterval() +
                    " weeks";
                }
            }
            break;
        case 2:
            if (regenerate == 0) {
                recurDets = recurDets + " every ";
                if (!taskBean.getRecurInterval().equals("") &&
                    !taskBean.getRecurInterval().equals("1")) {
                    if (taskBean.getRecurInterval().equals("2")) {
                        recurDets = recurDets + "other ";
                    } else {
                        recurDets = recurDets + taskBean.getRecurInterval() + " ";
                    }
                }
                // For example, regenerate 0, interval "3" and day 15 read "every 3 month on day 15
                // of the month".
                recurDets = recurDets + "month on day ";
                recurDets = recurDets + taskBean.getRecurDayInMonth();
                recurDets = recurDets + " of the month";
            } else {
                if (taskBean.getRecurInterval().equals("1")) {
                    recurDets = recurDets + " one month";
                } else {
                    recurDets = recurDets + " " + taskBean.getRecurInterval() +
                    " months";
                }
            }

            break;
        case 5:
            if (regenerate == 0) {
                recurDets = recurDets + " every ";
                String[] saMonth = getApplication().getResources().
                                    getStringArray(R.array.MONTH_NAME);
                // MONTH_NAME is indexed from zero, so stored month 1 picks its first entry; the
                // month must lie between 1 and the array's length.
                recurDets = recurDets + saMonth[Integer.parseInt(taskBean.getRecurMonth())-1];
                recurDets = recurDets + " " + taskBean.getRecurDayInMonth();
            } else {
                if (taskBean.getRecurInterval().equals("1")) {
                    recurDets = recurDets + " one year";
                } else {
                    recurDets = recurDets + " " + taskBean.getRecurInterval() +
                    " years";
                }
            }

            break;
        // Cases 3 and 6 ignore regenerate in their own text; only the common tail reacts to it.
        case 3:
            recurDets = recurDets + " every ";
            if (!taskBean.getRecurInterval().equals("") &&
                !taskBean.getRecurInterval().equals("1")) {
                if (taskBean.getRecurInterval().equals("2")) {
                    recurDets = recurDets + "other " ;
                } else {
                    recurDets = recurDets + taskBean.getRecurInterval() + " ";
                }
            }

            recurDets = recurDets + "month on the ";

            // Instance 5 reads as "last"; values outside 1 to 5 add no ordinal word.
            if (taskBean.getRecurInstance().equals("1")) {
                recurDets = recurDets + "first ";
            } else if (taskBean.getRecurInstance().equals("2")) {
                recurDets = recurDets + "second ";
            } else if (taskBean.getRecurInstance().equals("3")) {
                recurDets = recurDets + "third ";
            } else if (taskBean.getRecurInstance().equals("4")) {
                recurDets = recurDets + "fourth ";
            } else if (taskBean.getRecurInstance().equals("5")) {
                recurDets = recurDets + "last ";
            }

            vWeekDays = CalculateDays.instance(context).
                                daysScheduler(Integer.parseInt(taskBean.getRecurDayOFWeek()));
            // The day count picks a group word: 7 days read "day", 5 "weekday" and 2 "weekend
            // day"; any other count names only the first day.
            if (vWeekDays.size() == 7) {
                recurDets = recurDets + "day";
            } else if (vWeekDays.size() == 5) {
                recurDets = recurDets + "weekday";
            } else if (vWeekDays.size() == 2) {
                recurDets = recurDets + "weekend day";
            } else {
                recurDets = recurDets + getWeekName(vWeekDays.elementAt(0).toString());
            }
            recurDets = recurDets + " of the month";
            break;

        case 6:

            String[] saMonth = getApplication().getResources().
                                    getStringArray(R.array.MONTH_NAME);
            recurDets = recurDets +  " on the ";

            if (taskBean.getRecurInstance().equals("1")) {
                recurDets = recurDets + "first ";
            } else if (taskBean.getRecurInstance().equals("2")) {
                recurDets = recurDets + "second ";
            } else if (taskBean.getRecurInstance().equals("3")) {
                recurDets = recurDets + "third ";
            } else if (taskBean.getRecurInstance().equals("4")) {
                recurDets = recurDets + "fourth ";
            } else if (taskBean.getRecurInstance().equals("5")) {
                recurDets = recurDets + "last ";
            }

            // Same weekday wording as case 3, but followed by the month name instead of an
            // interval.
            vWeekDays = CalculateDays.instance(context)
                        .daysScheduler(Integer.parseInt(taskBean.getRecurDayOFWeek()));
            if (vWeekDays.size() == 7) {
                recurDets = recurDets + "day";
            } else if (vWeekDays.size() == 5) {
                recurDets = recurDets + "weekday";
            } else if (vWeekDays.size() == 2) {
                recurDets = recurDets + "weekend day";
            } else {
                recurDets = recurDets + getWeekName(vWeekDays.elementAt(0).toString());
            }
            recurDets = recurDets + " of ";

            recurDets = recurDets + saMonth[Integer.parseInt(taskBean.getRecurMonth()) - 1];
            break;
        }
        if (regenerate == 1) {
            recurDets = recurDets + " after the previous one is completed";
        }
        // RecurStart must begin with yyyy-MM-dd; it is reordered to MM-dd-yyyy like the task
        // dates.
        recurDets = recurDets + " effective from ";
        recurDets = recurDets + taskBean.getRecurStart().substring(5, 7) + "-" +
        taskBean.getRecurStart().substring(8, 10) + "-" +
        taskBean.getRecurStart().substring(0, 4) ;

        recurDets = recurDets + ".";
            if (taskBean.getRecurOccurence() != null && 
                !taskBean.getRecurOccurence().equals("")) {
            // The occurrence count must parse as an integer: 1 gives the singular sentence, and
            // "4" gives "There are 4 more occurrences.".
            recCount = Integer.parseInt(taskBean.getRecurOccurence());
            if (recCount == 1) {
                recurDets = recurDets + "There is one more occurrence.";
            } else {
                recurDets = recurDets + "There are ";
                recurDets = recurDets + taskBean.getRecurOccurence();
                recurDets = recurDets + " more occurrences.";
            }
        }
        if (taskBean.getRecurUntil() != null &&
            !taskBean.getRecurUntil().equals("") ) {

            recurDets = recurDets + " Until ";
            // The until date keeps its stored yyyy-MM-dd order, unlike the start date, which is
            // rearranged.
            recurDets = recurDets +
                        taskBean.getRecurUntil().substring(0, 10);
            recurDets = recurDets + ".";
        }
        // The recurrence label and text are set visible only here.
        lblRecur.setVisibility(View.VISIBLE);
        txtRecur.setText(recurDets);
        txtRecur.setVisibility(View.VISIBLE);
    }
    /**
     * Account e-mail from the launching intent; it is the key for the account table and for
     * reading a task opened from a reminder.
     */
    private String sAccount;
    /**
     * Fills account from the first row of the per-account table, named from the hash of sAccount.
     * The inner finally closes the cursor even when a column lookup throws; the outer catch only
     * logs, leaving account partly set.
     */
    private void getAccountDetails() {
        AccountDAO acd = new AccountDAO(this);
        try {
            account = new Account();
            Cursor mAccountCursor = acd.select(context, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(sAccount));
            try {
            mAccountCursor.moveToFirst();
            account.setServerURL(mAccountCursor.
                                getString(mAccountCursor.
                                        getColumnIndexOrThrow("SERVER_NAME")));
           account.setSSL(mAccountCursor.getInt(mAccountCursor.
                                             getColumnIndexOrThrow("SSL")));
            account.setUserName(mAccountCursor.
                                getString(mAccountCursor.
                                        getColumnIndexOrThrow("USERNAME")));
           account.setPassword(mAccountCursor.
                                getString(mAccountCursor.
                                        getColumnIndexOrThrow("PASSWORD")));
           account.setDomain(mAccountCursor.
                                     getString(mAccountCursor.
                                               getColumnIndexOrThrow("DOMAIN")));
           account.setServerType(mAccountCursor.getString(mAccountCursor.
                                             getColumnIndexOrThrow("SERVER_TYPE")));

            account.setEmailAddress(mAccountCursor.
                              getString(mAccountCursor.
                                        getColumnIndexOrThrow("EMAIL")));
            account.setPolicy(mAccountCursor.
                              getString(mAccountCursor.
                                        getColumnIndexOrThrow("POLICY")));

            account.setIgnoreSSL(mAccountCursor.
                                 getInt(mAccountCursor.
                                        getColumnIndexOrThrow("IGNORE_SSL")));
            account.setPIN(mAccountCursor.
                           getString(mAccountCursor.
                                     getColumnIndexOrThrow("PIN")));
            account.setConfirmPIN(mAccountCursor.
                                  getString(mAccountCursor.
                                            getColumnIndexOrThrow("CONFIRM_PIN")));
            // ACCOUNT_TYPE is read as a short; onCreate compares it with 17 to decide whether
            // notes are fetched.
            account.setAccount_Type(mAccountCursor.
                                    getShort(mAccountCursor.
                                             getColumnIndexOrThrow("ACCOUNT_TYPE")));
            } finally {
                mAccountCursor.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (acd != null) {
                acd.close();
                acd = null;
            }
        }
    }
    /**
     * Takes messages and discards them, so each log call costs only the string building at the
     * call site.
     */
    private static void log(String s) {
    }

}
