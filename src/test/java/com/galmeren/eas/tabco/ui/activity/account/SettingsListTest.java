/*
 * Drives the settings list screen under Robolectric. Each test seeds one selected account through
 * Screens.account, builds SettingsExpList, finds a row by its text with Screens.row and taps it.
 * The result is then read from one of three places: the next started intent, the latest showing
 * alert dialog, or the account's tables through Screens.value and Screens.setting. Dialogs that
 * the screen manages are passed to onPrepareDialog by hand before their checked items are read.
 * Work that the screen moves onto a thread of its own is polled with Screens.await.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import static com.galmeren.eas.tabco.ui.activity.account.Screens.EMAIL;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.click;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.ctx;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.dialog;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.message;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.next;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.row;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.setting;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.util.AccountUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsListTest {

	/**
	 * The activity under test, rebuilt by setUp for every test; opens() and the intent checks read
	 * what it started.
	 */
	private SettingsExpList list;
	private ExpandableListView lv;

	@Before
	public void setUp() {
		// Runs before the activity is built, so the account tables and the shared static flags are
		// in place when setup() takes the screen through onCreate to onResume.
		Screens.account();
		list = Robolectric.buildActivity(SettingsExpList.class).setup().get();
		lv = list.getExpandableListView();
	}

	@After
	public void tearDown() {
		PolicyHandler.flgWipe = false; // raised by the reset; every screen checks it
	}

	/**
	 * next() takes the started intent off Robolectric's queue, so each call sees only the intent
	 * of its own tap; a tap that starts nothing makes getComponent throw a NullPointerException.
	 */
	private String opens(String row) {
		row(lv, row).performClick();
		return next(list).getComponent().getClassName();
	}

	@Test
	public void eachEntryOpensItsScreen() {
		// row() only finds children that have been laid out, so rows that sit inside a group, such
		// as PIN Security, Email Preferences and Auto Sync, are reachable only after expandGroup.
		assertEquals(8, lv.getExpandableListAdapter().getGroupCount());
		assertEquals(NewMailAlerts.class.getName(), opens("New Mail Alerts"));
		assertEquals(FullSync.class.getName(), opens("Full Sync"));
		assertEquals(RTimeZone.class.getName(), opens("Time Zone"));
		lv.expandGroup(0);
		assertEquals(PinPrompt.class.getName(), opens("PIN Security"));
		lv.collapseGroup(0);
		lv.expandGroup(4);
		assertEquals(EmailPreferences.class.getName(), opens("Email Preferences"));
		assertEquals(EmailFilters.class.getName(), opens("Email Filters"));
		lv.collapseGroup(4);
		lv.expandGroup(2);
		row(lv, "Auto Sync").performClick();
		Intent schedule = next(list);
		assertEquals(ScheduledList.class.getName(), schedule.getComponent().getClassName());
		assertEquals("No Schedules", schedule.getStringExtra("SCHEDULE_LIST"));
	}

	@Test
	public void syncDetailsShowLastSyncAndErrorPerCollection() {
		SyncKeyDAO syd = new SyncKeyDAO(ctx());
		// Only Inbox and Contacts are changed: Inbox gets an ERROR text and Contacts a LAST_SYNC
		// stamp, while Calendar and Tasks keep what Seed stored.
		syd.updateSyncKey(ctx(), "Inbox", new String[] { "ERROR" }, new String[] { "Server busy" }, EMAIL);
		syd.updateSyncKey(ctx(), "Contacts", new String[] { "LAST_SYNC" }, new String[] { "20240305T101500Z" }, EMAIL);
		syd.close();
		row(lv, "Sync Details").performClick();
		String[] lines = message(dialog()).split("\n");
		// The Inbox collection is listed under the name Email. With no last sync it reads Not
		// synced, and the stored error text follows after a comma.
		assertEquals("Email: Not synced, Server busy", lines[0]);
		// The stored compact stamp is not shown as written. Only the shape two digits, dash, two
		// digits, dash, four digits, then a time is checked, so the exact converted digits are
		// left free.
		assertTrue(lines[1], lines[1].matches("Contacts: \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(Arrays.asList("Calendar: Not synced", "Tasks: Not synced"), Arrays.asList(lines[2], lines[3]));
	}

	@Test
	public void whatToSyncSavesTheChosenCollectionsAndRefusesNone() {
		lv.expandGroup(2);
		row(lv, "What to Sync").performClick();
		AlertDialog choose = dialog();
		// Dialog id 2 is the What to Sync choice. Preparing it ticks rows from the stored
		// COLLECTION, and with all four collections seeded, row 4 is ticked as well.
		list.onPrepareDialog(2, choose);
		assertTrue(choose.getListView().isItemChecked(4));
		shadowOf(choose).clickOnItem(0); // "All" off clears every row
		click(choose, DialogInterface.BUTTON_POSITIVE);
		AlertDialog warning = dialog();
		assertEquals("Please select at least one item to sync.", message(warning));
		// Confirming with nothing ticked only warns: COLLECTION keeps its seeded four values.
		assertEquals("EMAIL,CONTACT,CALENDAR,TASKS", setting("COLLECTION"));

		click(warning, DialogInterface.BUTTON_NEUTRAL); // reopens the choice with the stored collections
		choose = dialog();
		list.onPrepareDialog(2, choose);
		assertTrue(choose.getListView().isItemChecked(0));
		shadowOf(choose).clickOnItem(0);
		shadowOf(choose).clickOnItem(3);
		shadowOf(choose).clickOnItem(1);
		// Ticking All ticks every row, and unticking rows 3 and 1 afterwards leaves the
		// collections stored as EMAIL,CALENDAR.
		click(choose, DialogInterface.BUTTON_POSITIVE);
		assertEquals("EMAIL,CALENDAR", setting("COLLECTION"));
	}

	@Test
	public void conflictResolutionStoresTheChoice() {
		lv.expandGroup(2);
		row(lv, "Conflict Resolution").performClick();
		AlertDialog choose = dialog();
		// The chosen item's value lands in the CONTACT_FILTERS column of the settings table.
		shadowOf(choose).clickOnItem(1);
		click(choose, DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", setting("CONTACT_FILTERS"));
	}

	@Test
	public void addToPhoneContactsStoresYesAndNo() {
		lv.expandGroup(2);
		row(lv, "Add to Phone Contacts").performClick();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// The yes or no answer is stored in the account table, DB_EAS_ACCOUNT, not in the settings
		// table.
		assertEquals("1", value("DB_EAS_ACCOUNT", "CONTACT_NATIVE"));
		assertNull(next(list)); // the contacts were never synced, so nothing is copied
		// Tapping the same row again reopens the question, and the negative button writes 0 back.
		row(lv, "Add to Phone Contacts").performClick();
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("0", value("DB_EAS_ACCOUNT", "CONTACT_NATIVE"));
	}

	@Test
	public void emailThemeIsSavedAndAnOldSettingsTableIsRebuiltWithIt() {
		lv.expandGroup(4);
		row(lv, "Email Theme").performClick();
		AlertDialog theme = dialog();
		shadowOf(theme).clickOnItem(1);
		click(theme, DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", setting("EMAIL_THEME"));

		// A settings table from before the theme column: choosing a theme rebuilds the table.
		String table = "DB_EAS_SETTINGS" + AccountUtils.ihashCode();
		// The table is rebuilt without an EMAIL_THEME column and with only COLLECTION and
		// EMAIL_FILTERS filled, which gives an older settings layout; choosing a theme must keep
		// those two values.
		AccountDAO acd = new AccountDAO(ctx());
		acd.drop(table);
		acd.create("create table " + table + "(COLLECTION TEXT, DIRECT_PUSH INTEGER(1), PERIODIC_SYNC INTEGER(1), "
				+ "EMAIL_FILTERS INTEGER(1), SAVE_SENT_MESSAGES INTEGER(1), CONTACT_FILTERS INTEGER(1), "
				+ "MAIL_ALERT_VIBRATE INTEGER(1), MAIL_ALERT_TONE TEXT, EMAIL_ALERT_FILTERS TEXT, REMINDERS INTEGER(1), "
				+ "ENCRYPTION INTEGER(1), EMAIL TEXT)");
		acd.insert(ctx(), table, new String[] { "COLLECTION", "EMAIL_FILTERS" }, new String[] { "EMAIL,CONTACT", "3" });
		acd.close();
		// A fresh activity is built so that the screen reads the old-layout table rather than what
		// the first one loaded.
		SettingsExpList again = Robolectric.buildActivity(SettingsExpList.class).setup().get();
		ExpandableListView lv2 = again.getExpandableListView();
		lv2.expandGroup(4);
		row(lv2, "Email Theme").performClick();
		theme = dialog();
		shadowOf(theme).clickOnItem(1);
		click(theme, DialogInterface.BUTTON_POSITIVE);
		// The rebuild runs off the main thread. While the column or the table is missing,
		// getColumnIndexOrThrow or the query inside Screens.value throws a RuntimeException, and
		// that counts as not yet done.
		assertTrue("settings table rebuilt with the theme", Screens.await(() -> {
			try {
				return "1".equals(setting("EMAIL_THEME"));
			} catch (RuntimeException stillOld) {
				return false;
			}
		}));
		assertEquals("EMAIL,CONTACT", setting("COLLECTION"));
		assertEquals("3", setting("EMAIL_FILTERS"));
	}

	@Test
	public void resetAccountDropsTheAccountAfterConfirming() {
		lv.expandGroup(0);
		row(lv, "Reset Account").performClick();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// The progress screen starts as soon as the reset is confirmed, but the drop comes later,
		// so the test polls until the activity is finishing and both the per-account table and the
		// accounts list table are gone.
		assertEquals(ProgressView.class.getName(), next(list).getComponent().getClassName());
		assertTrue(Screens.await(() -> {
			AccountDAO acd = new AccountDAO(ctx());
			try {
				return list.isFinishing() && !acd.checkTable("DB_EAS_ACCOUNT" + AccountUtils.ihashCode())
						&& !acd.checkTable("DB_EAS_ACCOUNTSLIST");
			} finally {
				acd.close();
			}
		}));
	}

	@Test
	public void editAccountOpensAccountSettingsWithTheAccountsType() {
		lv.expandGroup(0);
		row(lv, "Edit Account").performClick();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent edit = next(list);
		assertEquals(AccountSettings.class.getName(), edit.getComponent().getClassName());
		// getShortExtra returns its default 0 unless the extra was put as a short, so this also
		// checks the extra's type as well as its value.
		assertEquals(5, edit.getIntExtra("ACTION", 0));
		assertEquals(13, edit.getShortExtra("Account Type", (short) 0));
	}

	@Test
	public void outOfOfficeFetchesTheSettingsFromTheServer() {
		row(lv, "Out of Office").performClick();
		Intent progress = next(list);
		assertEquals(ProgressView.class.getName(), progress.getComponent().getClassName());
		// The fetch is handed to ProgressView with the fetch_oof_settings string as its label.
		// Screens.await then polls, 200 times at 50 ms apart, until a thread whose stack holds
		// handlegetOOFResponse reaches the encoder, and that thread is then stopped.
		assertEquals(list.getString(com.galmeren.eas.tabco.ui.activity.R.string.fetch_oof_settings),
				progress.getStringExtra("PROGRESSBAR_LABEL"));
		// The Settings request of the first commit stops in xml2wbxml (see NOTES): the fetch reaches it.
		assertTrue(Screens.await(() -> Screens.requestStopsInEncoder("SettingsExpList.handlegetOOFResponse")));
	}
}
