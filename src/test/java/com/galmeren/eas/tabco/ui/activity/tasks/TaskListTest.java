package com.galmeren.eas.tabco.ui.activity.tasks;

import static com.galmeren.eas.tabco.ui.activity.PimScreens.EMAIL;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.ctx;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.day;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.menu;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.open;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.rows;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.settle;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.store;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.task;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galmeren.eas.database.TaskDAO;
import com.galmeren.eas.tabco.ui.activity.PimScreens;
import com.galmeren.eas.tasks.TaskBean;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

	static final String MAIN = "DB_EAS_TASK_MAIN" + AccountUtils.ihashCode(EMAIL);

	@Before
	public void setUp() {
		PimScreens.reset();
	}

	/** The list as MenuGrid opens it: the Due Today folder expanded. */
	static TaskExpList openList() {
		TaskExpList.mSelectedFolderName = "tab_today";
		return open(TaskExpList.class, new Intent(ctx(), TaskExpList.class));
	}

	/** The subjects shown in one folder (the folder must be expanded and loaded). */
	static List<String> shown(TaskExpList list, int group) {
		ExpandableListView lv = list.getExpandableListView();
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		int n = a.getChildrenCount(group);
		for (int c = 0; c < n; c++)
			out.add(texts(a.getChildView(group, c, c == n - 1, null, lv)).split("\\|")[0]);
		return out;
	}

	/** Taps a folder's header, which expands it and loads its tasks. */
	static void tapFolder(TaskExpList list, int group) {
		ExpandableListView lv = list.getExpandableListView();
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		settle(() -> lv.performItemClick(null, flat, group));
	}

	/** The row of one task of the expanded folder, laid out on a 480x800 screen. */
	static View row(TaskExpList list, int group, int child) {
		ExpandableListView lv = list.getExpandableListView();
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		return lv.getChildAt(flat - lv.getFirstVisiblePosition());
	}

	/** Long-presses a task and picks an item of the menu that opens. */
	static void pressAndPick(TaskExpList list, int group, int child, String item) {
		list.getExpandableListView().showContextMenuForChild(row(list, group, child));
		PimScreens.idle();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				final int pos = i;
				settle(() -> items.performItemClick(items.getAdapter().getView(pos, null, items), pos, pos));
				return;
			}
		throw new AssertionError("no " + item + " in the menu");
	}

	/** A synced daily task starting today, "end after 3". */
	static void storeDailyEndingAfterThree() {
		TaskBean daily = task("T1", "Water plants", day(0), day(0), 0);
		daily.setRecurType("0");
		daily.setRecurInterval("1");
		daily.setRecurOccurence("3");
		daily.setRecurStart(day(0));
		store(daily);
	}

	@Test
	public void eachFolderListsItsTasksAndSortReordersThem() {
		store(task("T1", "Alpha overdue", day(-3), day(-2), 0));
		store(task("T2", "bravo today", day(-1), day(0), 0));
		store(task("T3", "Charlie later", day(0), day(3), 0));
		store(task("T4", "delta done", day(-2), day(-1), 1));
		TaskExpList list = openList();
		assertEquals(Arrays.asList("bravo today"), shown(list, 2));
		tapFolder(list, 0);
		// subjects are stored encrypted, so the subject order is made by TasksUtil's shellSort
		assertEquals(Arrays.asList("Alpha overdue", "bravo today", "Charlie later", "delta done"), shown(list, 0));
		tapFolder(list, 1);
		assertEquals(Arrays.asList("Alpha overdue", "bravo today", "Charlie later"), shown(list, 1));
		tapFolder(list, 3);
		assertEquals(Arrays.asList("Alpha overdue"), shown(list, 3));
		tapFolder(list, 4);
		assertEquals(Arrays.asList("delta done"), shown(list, 4));

		tapFolder(list, 0);
		menu(list, 8);
		settle(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2));
		assertEquals("DUE_DATE", StringUtil.taskSortType);
		assertEquals(Arrays.asList("Alpha overdue", "delta done", "bravo today", "Charlie later"), shown(list, 0));
	}

	@Test
	public void completingARecurringTaskStoresItsNextOccurrenceUpToTheLast() {
		storeDailyEndingAfterThree();
		TaskExpList list = openList();
		pressAndPick(list, 2, 0, "Mark Complete");

		// the series moves on to tomorrow with one occurrence less; the done one is kept as a new task
		// (START_DATE holds local time: its day is compared)
		List<String> stored = rows(MAIN, "SERVERID", "COMPLETE", "RECUR_TYPE", "RECUR_OCCURRENCE", "START_DATE");
		assertEquals(2, stored.size());
		assertEquals("T1|0|0|2|" + day(1).substring(0, 10), stored.get(0).substring(0, 19));
		assertEquals("1|1|||" + day(0).substring(0, 10), stored.get(1).substring(0, 16));

		// "end after 3": completing the second gives the third and last, a task with no next one
		tapFolder(list, 1);
		pressAndPick(list, 1, 0, "Mark Complete");
		stored = rows(MAIN, "SERVERID", "COMPLETE", "RECUR_TYPE", "RECUR_OCCURRENCE", "START_DATE");
		assertEquals(3, stored.size());
		assertEquals("T1|0|||" + day(2).substring(0, 10), stored.get(0).substring(0, 17));
	}

	/**
	 * A folder opened again after one of its tasks went away: the reload reads the tasks on a worker
	 * thread, and the list drawn before the UI thread takes them still shows the rows it was told of.
	 */
	@Test
	public void aReloadChangesTheShownFolderOnlyOnTheUiThread() throws Exception {
		store(task("T1", "Alpha", day(-1), day(1), 0));
		store(task("T2", "Bravo", day(-1), day(1), 0));
		TaskExpList list = openList();
		tapFolder(list, 0);
		assertEquals(Arrays.asList("Alpha", "Bravo"), shown(list, 0));
		TaskDAO tsd = new TaskDAO(ctx());
		tsd.deleteTask("T2", EMAIL);
		tsd.close();

		ExpandableListView lv = list.getExpandableListView();
		lv.collapseGroup(0);
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				t.join(10000);
		assertEquals("Bravo", texts(row(list, 0, 1)).split("\\|")[0]);

		PimScreens.idle();
		assertEquals(Arrays.asList("Alpha"), shown(list, 0));
	}
}
