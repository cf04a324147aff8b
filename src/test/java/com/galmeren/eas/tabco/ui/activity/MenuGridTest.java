/*
 * Checks the main menu's routing of grid cells, the sync-now collection dialog and the trial
 * licence dialogs. Each test resets the shared statics, seeds an account and sets iMenuCounter to
 * 0. trial() writes the DB_PURCHASE row (start time and counted days) that the menu reads when
 * created. The trial tests build the activity in stages: after create() they poll the database
 * with trialCounted() until the new day count is stored, then resume and let waitFor() run the
 * main looper until the dialog shows. setting() reads columns back from the account's settings
 * table.
 */
package com.galmeren.eas.tabco.ui.activity;

import static com.galmeren.eas.tabco.ui.activity.StartScreens.ctx;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.dialog;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.idle;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.message;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.galmeren.eas.Seed;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.LicenseDAO;
import com.galmeren.eas.tabco.ui.activity.account.AccountsList;
import com.galmeren.eas.tabco.ui.activity.account.Help;
import com.galmeren.eas.tabco.ui.activity.account.QuickMessagesView;
import com.galmeren.eas.tabco.ui.activity.account.SettingsExpList;
import com.galmeren.eas.tabco.ui.activity.calendar.CalendarDayView;
import com.galmeren.eas.tabco.ui.activity.contact.ContactList;
import com.galmeren.eas.tabco.ui.activity.contact.SearchGAL;
import com.galmeren.eas.tabco.ui.activity.email.EmailExpList;
import com.galmeren.eas.tabco.ui.activity.tasks.TaskExpList;
import com.galmeren.eas.util.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main menu: its areas, the sync-now check and the 14-day trial. */
@RunWith(RobolectricTestRunner.class)
public class MenuGridTest {

	private static final String EMAIL = "menu@example.com";
	/**
	 * Milliseconds in a day, 86,400,000; the L keeps the product and daysAgo * DAY in long
	 * arithmetic.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Before
	public void setUp() {
		StartScreens.reset();
		Seed.account(ctx(), EMAIL, "127.0.0.1:1", true, true);
		EASSync.iMenuCounter = 0; // as the start leaves it when it opens the menu after the PIN
	}

	/** The trial's stored start and day count, as an earlier run left them. */
	private static void trial(int daysAgo, String counted) throws Exception {
		LicenseDAO ld = new LicenseDAO(ctx());
		// The table is created before the insert, since a new install has no purchase table yet.
		ld.create(ctx());
		ld.insert("DB_PURCHASE", new String[] { "S_DATE", "NOOFDAYS" },
				new String[] { String.valueOf(System.currentTimeMillis() - daysAgo * DAY), counted });
		ld.close();
	}

	/** The menu within the trial's first day, with no trial dialog due. */
	private MenuGrid menu() throws Exception {
		trial(0, "0");
		return Robolectric.buildActivity(MenuGrid.class, new Intent(ctx(), MenuGrid.class)).setup().get();
	}

	private static void tap(MenuGrid menu, int position) {
		GridView grid = menu.findViewById(R.id.menugrid);
		// performItemClick needs a row view, so one is built from the adapter, with the position
		// also used as the item id; idle() then runs what the click posted.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		idle();
	}

	@Test
	public void eachAreaOpens() throws Exception {
		MenuGrid menu = menu();
		// Each entry is {grid position, expected activity, request code}; position 4 is left out
		// because it opens the sync-now dialog rather than a screen.
		Object[][] areas = { { 0, EmailExpList.class, 0 }, { 1, ContactList.class, 1 }, { 2, CalendarDayView.class, 1 },
				{ 3, TaskExpList.class, 3 }, { 5, SearchGAL.class, 5 }, { 6, QuickMessagesView.class, 6 },
				{ 7, AlertStatus.class, 6 }, { 8, SettingsExpList.class, 7 }, { 9, AccountsList.class, 7 },
				{ 10, Help.class, 8 } };
		for (Object[] area : areas) {
			tap(menu, (Integer) area[0]);
			started(menu, (Class<?>) area[1], (Integer) area[2]);
		}
		tap(menu, 4);
		assertEquals(ctx().getString(R.string.sync_now), String.valueOf(shadowOf(dialog()).getTitle()));
	}

	@Test
	public void syncNowNeedsOneCollection() throws Exception {
		MenuGrid menu = menu();
		tap(menu, 4);
		AlertDialog sync = dialog();
		ListView items = sync.getListView();
		// Nothing ticked. (Robolectric prepares a managed dialog before creating it, so the saved
		// ticks are not put back here as on a device; the end state is what OK reads.)
		for (int i = 0; i < items.getCount(); i++)
			items.setItemChecked(i, false);
		// OK is pressed with every collection unticked.
		sync.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		AlertDialog warning = dialog();
		assertEquals(ctx().getString(R.string.select_one_collection), message(warning));
		assertNull(shadowOf(menu).getNextStartedActivity());
		// The stored collections stay the full list, so the empty choice was not saved.
		assertEquals("EMAIL,CONTACT,CALENDAR,TASKS", setting("COLLECTION"));
		// Closing the warning with its neutral button brings the sync-now dialog back.
		warning.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertEquals(ctx().getString(R.string.sync_now), String.valueOf(shadowOf(dialog()).getTitle()));
	}

	@Test
	public void firstRunWithinTrialOffersLicenceLater() throws Exception {
		ActivityController<MenuGrid> c = Robolectric.buildActivity(MenuGrid.class, new Intent(ctx(), MenuGrid.class));
		// Only create() runs here, so the stored day count can be checked before start and resume
		// bring up the dialog.
		c.create();
		assertTrue(trialCounted("0"));
		MenuGrid menu = c.start().postCreate(null).resume().visible().get();
		// waitFor() runs the main looper for up to 5 seconds until the trial dialog shows.
		assertTrue(StartScreens.waitFor(() -> dialog() != null, 5000));
		AlertDialog offer = dialog();
		assertEquals(ctx().getString(R.string.unlicensed_dialog_title), String.valueOf(shadowOf(offer).getTitle()));
		// Within the trial the offer can be dismissed, and "Buy Later" closes it while the menu
		// stays open.
		assertTrue(shadowOf(offer).isCancelable());
		assertEquals(ctx().getString(R.string.buylater_button), String.valueOf(offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText()));
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Buy Later"
		assertNull(dialog());
		assertFalse(menu.isFinishing());
	}

	@Test
	public void runPastDay14IsBlocked() throws Exception {
		// The start lies 15 days back, past the 14-day trial, so the menu blocks.
		trial(15, "13");
		ActivityController<MenuGrid> c = Robolectric.buildActivity(MenuGrid.class, new Intent(ctx(), MenuGrid.class));
		c.create();
		assertTrue(trialCounted("15"));
		MenuGrid menu = c.start().postCreate(null).resume().visible().get();
		assertTrue(StartScreens.waitFor(() -> dialog() != null, 5000));
		AlertDialog blocked = dialog();
		assertEquals(ctx().getString(R.string.unlicensed_dialog_title), String.valueOf(shadowOf(blocked).getTitle()));
		// The blocking dialog cannot be cancelled, so the back key leaves it showing.
		assertFalse(shadowOf(blocked).isCancelable());
		blocked.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNotNull(dialog());

		// "Buy": the store refuses, and the menu closes.
		blocked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(menu.isFinishing());
		// The refused purchase leaves the billing flag false.
		assertFalse(EASSync.flgBilling);
	}

	/** Waits (without running the main looper) until the menu's trial count has stored the given day. */
	private static boolean trialCounted(String days) throws Exception {
		// At most 250 tries at 20 ms each, about 5 seconds in all.
		for (int i = 0; i < 250; i++) {
			LicenseDAO ld = new LicenseDAO(ctx());
			try {
				Cursor c = ld.select(ctx(), "DB_PURCHASE");
				// moveToFirst() is false while the table is empty, so an empty table counts as not
				// done yet.
				boolean done = c.moveToFirst() && days.equals(c.getString(c.getColumnIndexOrThrow("NOOFDAYS")));
				c.close();
				if (done)
					return true;
			} catch (Exception e) {
				// the table is being made
			} finally {
				// Closing in finally releases the DAO on every try, even when select throws
				// because the table is still being made.
				ld.close();
			}
			Thread.sleep(20);
		}
		// After about 5 seconds it gives up, and the caller's assertTrue fails.
		return false;
	}

	private static String setting(String column) {
		AccountDAO acd = new AccountDAO(ctx());
		try {
			// Each account's settings table name ends with the hash code of its e-mail, here the
			// seeded EMAIL.
			Cursor c = acd.select(ctx(), "DB_EAS_SETTINGS" + AccountUtils.ihashCode(EMAIL));
			// setUp seeds this account, so its settings table has a row and the first one is read.
			c.moveToFirst();
			String value = c.getString(c.getColumnIndexOrThrow(column));
			c.close();
			return value;
		} finally {
			acd.close();
		}
	}
}
