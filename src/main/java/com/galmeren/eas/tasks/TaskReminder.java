package com.galmeren.eas.tasks;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.TaskDAO;
import com.galmeren.eas.tabco.service.TaskReminderReceiver;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.tasks.TaskReminderView;
import com.galmeren.eas.util.AccountUtils;

import java.text.SimpleDateFormat;

/**
 * Task reminders, as EventReminder does them for events: a future reminder is stored in the
 * account's DB_EAS_TASK_REM table (REM_MINS holds its time in milliseconds) and one alarm per
 * account is armed for the earliest reminder not yet fired. Notification 5 shows a fired reminder.
 */
@SuppressWarnings("deprecation")
public class TaskReminder {

	static Context mContext;
	static TaskReminder instance = null;

	/**
	 * Singleton: only the first caller's context is stored.
	 */
	public static TaskReminder instance(Context mContext) {
		if (instance == null) {
			TaskReminder.mContext = mContext.getApplicationContext();
			instance = new TaskReminder();
		}
		return instance;
	}

	/**
	 * remTime is the local reminder time in the form yyyy-MM-dd'T'HH:mm:ss'.000Z' that TaskAddEdit
	 * builds. A time already past is not stored; the alarm is re-armed either way.
	 */
	public synchronized void addUpdateReminder(TaskBean taskBean, boolean bInsert, String remTime, String accountID) {
		TaskDAO tsd = new TaskDAO(mContext);
		try {
			long remMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'").parse(remTime).getTime();
			if (remMillis > System.currentTimeMillis()) {
				// An update for a task with no stored reminder falls back to an insert.
				if (!bInsert) {
					Cursor cr = tsd.selectLocalTasks("DB_EAS_TASK_REM" + AccountUtils.ihashCode(accountID), "SERVERID",
							taskBean.getServerId());
					if (!cr.moveToFirst())
						bInsert = true;
					cr.close();
				}
				tsd.addUpdateReminder(taskBean.getServerId(), taskBean.getSubject(), taskBean.getStartDate(),
						taskBean.getDueDate(), remMillis, bInsert, taskBean.getTaskTone(), taskBean.getTaskVibration(),
						accountID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (tsd != null)
				tsd.close();
			setAlarmForLatestReminder(accountID);
		}
	}

	/**
	 * Arms the account's alarm for its earliest reminder not yet fired; setting it again replaces
	 * the earlier alarm.
	 */
	public synchronized void setAlarmForLatestReminder(String accountID) {
		TaskDAO tsd = new TaskDAO(mContext);
		try {
			Cursor cr = tsd.getRequiredReminders("REM_STATUS", "", accountID);
			if (cr.moveToFirst()) {
				AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, cr.getLong(cr.getColumnIndexOrThrow("REM_MINS")),
						alarmIntent(accountID));
			}
			cr.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (tsd != null)
				tsd.close();
		}
	}

	/**
	 * Called when the alarm fires: the earliest reminder not yet fired, with any others set for the
	 * same time, is marked FIRED and shown; then the alarm is armed for the next one.
	 */
	public synchronized void showReminderNotification(String accountID) {
		TaskDAO tsd = new TaskDAO(mContext);
		String subject = null, tone = null, vibration = null;
		try {
			Cursor cr = tsd.getRequiredReminders("REM_STATUS", "", accountID);
			long remMillis = cr.moveToFirst() ? cr.getLong(cr.getColumnIndexOrThrow("REM_MINS")) : -1;
			cr.close();
			if (remMillis != -1) {
				cr = tsd.selectNextReminder(remMillis, accountID);
				while (cr.moveToNext()) {
					subject = cr.getString(cr.getColumnIndexOrThrow("SUBJECT"));
					tone = cr.getString(cr.getColumnIndexOrThrow("TASK_TONE"));
					vibration = cr.getString(cr.getColumnIndexOrThrow("TASK_VIB"));
					tsd.updateReminderStatus(cr.getString(cr.getColumnIndexOrThrow("SERVERID")), remMillis, accountID);
				}
				cr.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (tsd != null)
				tsd.close();
		}
		if (subject != null)
			showNotification(accountID, subject, tone, vibration);
		setAlarmForLatestReminder(accountID);
	}

	/**
	 * Notification 5 opens TaskReminderView for the account. The tone is the task's, or else the
	 * account's TASK_TONE.
	 */
	private void showNotification(String accountID, String subject, String tone, String vibration) {
		short shAccountType = -1;
		AccountDAO acd = new AccountDAO(mContext);
		try {
			Cursor cr = acd.select(mContext, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(accountID));
			if (cr.moveToFirst())
				shAccountType = cr.getShort(cr.getColumnIndexOrThrow("ACCOUNT_TYPE"));
			cr.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acd != null)
				acd.close();
		}

		Notification notification = new Notification(R.drawable.bell, "Task Reminder", System.currentTimeMillis());
		Intent notificationIntent = new Intent(mContext, TaskReminderView.class);
		notificationIntent.putExtra("EMAIL", accountID);
		notificationIntent.putExtra("ACCOUN_TYPE", shAccountType);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, "Task Reminder", subject, contentIntent);

		if (tone == null || tone.equals(""))
			tone = mContext.getSharedPreferences("ACCOUNTSETS" + AccountUtils.ihashCode(accountID), Context.MODE_PRIVATE)
					.getString("TASK_TONE", "");
		if (tone != null && tone.length() > 0)
			notification.sound = Uri.parse(tone);
		if (vibration != null && vibration.equals("Yes")) {
			long[] vibrate = { 0, 100, 200, 300 };
			notification.vibrate = vibrate;
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(5, notification);
	}

	/** Type and category carry the account, so each account has its own alarm. */
	private PendingIntent alarmIntent(String accountID) {
		Intent intent = new Intent(mContext, TaskReminderReceiver.class);
		intent.setType(accountID);
		intent.addCategory(accountID);
		intent.putExtra("EMAIL", accountID);
		intent.setAction("TASK_REM");
		return PendingIntent.getBroadcast(mContext, 0, intent, 0);
	}
}
