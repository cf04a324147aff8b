package com.galmeren.eas.tabco.ui.activity.tasks;

import static com.galmeren.eas.tabco.ui.activity.PimScreens.EMAIL;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.ctx;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.day;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.dialog;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.idle;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.menu;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.message;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.next;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.open;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.rows;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.settle;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.store;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.string;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.task;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.texts;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.type;
import static com.galmeren.eas.tabco.ui.activity.tasks.TaskListTest.MAIN;
import static com.galmeren.eas.tabco.ui.activity.tasks.TaskListTest.openList;
import static com.galmeren.eas.tabco.ui.activity.tasks.TaskListTest.row;
import static com.galmeren.eas.tabco.ui.activity.tasks.TaskListTest.shown;
import static com.galmeren.eas.tabco.ui.activity.tasks.TaskListTest.storeDailyEndingAfterThree;
import static com.galmeren.eas.tabco.ui.activity.tasks.TaskListTest.tapFolder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.tabco.service.TaskReminderReceiver;
import com.galmeren.eas.tabco.ui.activity.PimScreens;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tasks.TaskReminder;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {

	static final String TEMP = "DB_EAS_TASK_TEMP" + AccountUtils.ihashCode(EMAIL);
	static final String REM = "DB_EAS_TASK_REM" + AccountUtils.ihashCode(EMAIL);

	@Before
	public void setUp() throws Exception {
		PimScreens.reset();
		// TaskReminder keeps the context of its first caller; each test has a new application
		Field f = TaskReminder.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Midnight of today plus the given days, as TaskAddEdit stores its dates. */
	static String midnight(int offset) {
		return day(offset).substring(0, 11) + "00:00:00.000Z";
	}

	/** Taps a date field and sets its picker to today plus the given days. */
	static void pickDate(Activity a, int field, int offset) {
		a.findViewById(field).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, offset);
		d.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static TaskAddEdit newTask(TaskExpList list) {
		menu(list, 0);
		Intent add = next(list);
		assertEquals(TaskAddEdit.class.getName(), add.getComponent().getClassName());
		return open(TaskAddEdit.class, add);
	}

	static void save(TaskAddEdit form) {
		settle(() -> form.findViewById(R.id.btnTaskSaveonServer).performClick());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String plain(String stored) {
		return StringUtil.AESDecription(stored);
	}

	/** Opens the view of the first task due today, as a tap on it in the list does. */
	static TaskView viewFirstOfToday(TaskExpList list) {
		return viewFirst(list, 2);
	}

	/** Opens the view of the first task of an expanded folder, as a tap on it in the list does. */
	static TaskView viewFirst(TaskExpList list, int group) {
		ExpandableListView lv = list.getExpandableListView();
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
		lv.performItemClick(row(list, group, 0), flat, 0);
		Intent view = next(list);
		assertEquals(TaskView.class.getName(), view.getComponent().getClassName());
		return open(TaskView.class, view);
	}

	@Test
	public void addChecksSubjectAndDatesThenStoresTheTask() {
		TaskAddEdit form = newTask(openList());
		assertEquals("New Task", text(form, R.id.lblTaskAddEdit));
		save(form);
		assertEquals("Subject must not be empty", message(dialog()));
		dialog().dismiss();

		type(form, R.id.txtTaskAddEditSubject, "Buy milk");
		pickDate(form, R.id.txtTaskAddEditStartDate, 1);
		pickDate(form, R.id.txtTaskAddEditDueDate, 0);
		save(form);
		assertEquals(string(R.string.due_date_alert), message(dialog()));
		dialog().dismiss();
		assertEquals(0, rows(MAIN, "SUBJECT").size());

		pickDate(form, R.id.txtTaskAddEditDueDate, 2);
		save(form);
		String[] row = rows(MAIN, "SERVERID", "SUBJECT", "START_DATE", "DUE_DATE", "COMPLETE", "TASK_STATUS").get(0).split("\\|");
		assertEquals("1", row[0]);
		assertEquals("Buy milk", plain(row[1]));
		assertArrayEquals(new String[] { midnight(1), midnight(2), "0", "1" }, Arrays.copyOfRange(row, 2, 6));
		// the new task waits in the offline table to be sent as an Add, and the sync starts
		assertEquals(Arrays.asList("1|Add"), rows(TEMP, "SERVERID", "OFF_TYPE"));
		Intent sync = shadowOf(form).getNextStartedActivity();
		assertEquals(ProgressView.class.getName(), sync.getComponent().getClassName());
	}

	/** A new task whose start is moved two days back keeps today as its due date. */
	@Test
	public void earlierStartLeavesTheDueDateOfANewTask() {
		TaskAddEdit form = newTask(openList());
		type(form, R.id.txtTaskAddEditSubject, "File receipts");
		pickDate(form, R.id.txtTaskAddEditStartDate, -2);
		save(form);
		assertEquals(Arrays.asList(midnight(-2) + "|" + midnight(0)), rows(MAIN, "START_DATE", "DUE_DATE"));
	}

	@Test
	public void tappedTaskShowsItsDetails() {
		store(task("T2", "bravo today", day(-1), day(0), 0));
		TaskView view = viewFirstOfToday(openList());
		assertEquals("bravo today", text(view, R.id.txtTaskViewSubject));
		String today = day(0), yesterday = day(-1);
		assertEquals(yesterday.substring(5, 7) + "-" + yesterday.substring(8, 10) + "-" + yesterday.substring(0, 4),
				text(view, R.id.txtTaskViewStartDate));
		assertEquals(today.substring(5, 7) + "-" + today.substring(8, 10) + "-" + today.substring(0, 4),
				text(view, R.id.txtTaskViewDueDate));
		assertEquals("Normal", text(view, R.id.txtTaskViewPriority));
		assertEquals("None", text(view, R.id.txtTaskViewReminder));
		assertEquals("notes of bravo today", text(view, R.id.txtTaskViewNotes));
	}

	@Test
	public void editStoresTheChangedTask() {
		store(task("T2", "bravo today", day(-1), day(0), 0));
		TaskView view = viewFirstOfToday(openList());
		menu(view, 0);
		Intent edit = next(view);
		assertEquals(TaskAddEdit.class.getName(), edit.getComponent().getClassName());

		TaskAddEdit form = open(TaskAddEdit.class, edit);
		assertEquals("Edit Task", text(form, R.id.lblTaskAddEdit));
		assertEquals("bravo today", text(form, R.id.txtTaskAddEditSubject));
		type(form, R.id.txtTaskAddEditSubject, "bravo moved");
		type(form, R.id.txtTaskAddEditNotes, "call first");
		save(form);
		String[] row = rows(MAIN, "SERVERID", "SUBJECT", "NOTES", "TASK_STATUS").get(0).split("\\|");
		assertEquals("T2", row[0]);
		assertEquals("bravo moved", plain(row[1]));
		assertEquals("notes of bravo today\ncall first", plain(row[2]));
		// a synced task (status 0) is sent as an Update
		assertEquals("2", row[3]);
		assertEquals(Arrays.asList("T2|Update"), rows(TEMP, "SERVERID", "OFF_TYPE"));
	}

	@Test
	public void recurringTaskCompletedFromItsEditScreenRunsToItsLastOccurrence() {
		storeDailyEndingAfterThree();
		// "end after 3": each time the open occurrence is completed from TaskView's Edit
		for (int done = 1; done <= 2; done++) {
			TaskExpList list = openList();
			tapFolder(list, 1);
			TaskView view = viewFirst(list, 1);
			menu(view, 0);
			TaskAddEdit form = open(TaskAddEdit.class, next(view));
			form.findViewById(R.id.chckTaskDateCompleted).performClick();
			save(form);
		}
		List<String> stored = rows(MAIN, "COMPLETE", "RECUR_OCCURRENCE");
		assertEquals(3, stored.size());
		assertEquals("0|", stored.get(0));
	}

	@Test
	public void deleteRemovesTheTaskFromTheList() {
		store(task("T2", "bravo today", day(-1), day(0), 0));
		TaskExpList list = openList();
		TaskView view = viewFirstOfToday(list);
		menu(view, 1);
		assertEquals(string(R.string.delete_task_confirm), message(dialog()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, rows(MAIN, "SERVERID").size());
		assertEquals(Arrays.asList("T2|Delete"), rows(TEMP, "SERVERID", "OFF_TYPE"));
		assertTrue(view.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());

		settle(() -> shadowOf(list).receiveResult(new Intent(ctx(), TaskView.class), Activity.RESULT_OK, null));
		assertEquals(Arrays.asList(string(R.string.no_tasks)), shown(list, 2));
	}

	@Test
	public void recurrenceScreenChecksAndReturnsThePattern() {
		TaskAddEdit form = newTask(openList());
		type(form, R.id.txtTaskAddEditSubject, "Water plants");
		form.findViewById(R.id.txtTaskRecurrence).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		Intent rec = next(form);
		assertEquals(TaskRecurrenceTypes.class.getName(), rec.getComponent().getClassName());
		assertEquals("Daily", rec.getStringExtra("REC_TYPE"));

		TaskRecurrenceTypes types = open(TaskRecurrenceTypes.class, rec);
		assertEquals("Recurrence:Daily", text(types, R.id.lblTaskRecurTitle));
		type(types, R.id.txtDailyInt, "2");
		types.findViewById(R.id.radio_end_after).performClick();
		types.findViewById(R.id.btnRecDone).performClick();
		assertEquals("Enter NonZero value", message(dialog()));
		dialog().dismiss();
		type(types, R.id.txtOccCount, "3");
		types.findViewById(R.id.btnRecDone).performClick();
		assertTrue(types.isFinishing());
		Intent result = shadowOf(types).getResultIntent();
		String[] details = result.getStringArrayExtra("REC_DETAILS");
		assertEquals(Arrays.asList("0", "2", "3", midnight(0)), Arrays.asList(details[0], details[1], details[7], details[8]));

		shadowOf(form).receiveResult(rec, Activity.RESULT_OK, result);
		save(form);
		assertEquals(Arrays.asList("0|2|3|" + midnight(0)),
				rows(MAIN, "RECUR_TYPE", "RECUR_INTERVAL", "RECUR_OCCURRENCE", "RECUR_START"));
	}

	@Test
	public void reminderFiresIntoTheReminderScreen() throws Exception {
		TaskAddEdit form = newTask(openList());
		type(form, R.id.txtTaskAddEditSubject, "Call the bank");
		form.findViewById(R.id.chckTaskRem).performClick();
		pickDate(form, R.id.txtTaskReminderTime, 1);
		save(form);
		List<String> reminders = rows(REM, "SERVERID", "SUBJECT", "REM_STATUS");
		assertEquals(Arrays.asList("1|Call the bank|"), reminders);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DATE, 1);
		at.set(Calendar.HOUR_OF_DAY, 8);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());

		// the alarm goes off
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(TaskReminderReceiver.class.getName(), fired.getComponent().getClassName());
		new TaskReminderReceiver().onReceive(ctx(), fired);
		assertEquals(Arrays.asList("1|Call the bank|FIRED"), rows(REM, "SERVERID", "SUBJECT", "REM_STATUS"));
		Notification n = shadowOf((NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(TaskReminderView.class.getName(), tap.getComponent().getClassName());
		assertEquals(EMAIL, tap.getStringExtra("EMAIL"));

		TaskReminderView screen = open(TaskReminderView.class, tap);
		ListView list = (ListView) screen.findViewById(R.id.listEventReminder);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("Call the bank\n"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent view = next(screen);
		assertEquals(TaskView.class.getName(), view.getComponent().getClassName());
		assertEquals("1", view.getStringExtra("SERVERID"));
		assertTrue(view.getBooleanExtra("TASK_REM_VIEW", false));
	}
}
