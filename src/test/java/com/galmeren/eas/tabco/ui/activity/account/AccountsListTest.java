/*
 * Tests of the accounts screen over two seeded accounts, with FIRST selected as the default.
 * choose() finds an account's row by its tag, long-presses it and clicks the context menu item
 * whose text equals the given label. Assertions read the ISDEFAULT column of the accounts list
 * table through isDefault(). gone() tells whether an account's table still exists, and the delete
 * test polls it because the deletion finishes after a progress screen.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import static com.galmeren.eas.tabco.ui.activity.StartScreens.click;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.ctx;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.idle;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.galmeren.eas.Seed;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.ProviderList;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.StartScreens;
import com.galmeren.eas.util.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The accounts screen of the menu: set default, delete, add. */
@RunWith(RobolectricTestRunner.class)
public class AccountsListTest {

	private static final String FIRST = "first@example.com";
	private static final String SECOND = "second@example.com";

	private AccountsList list;

	@Before
	public void setUp() {
		StartScreens.reset();
		Seed.account(ctx(), FIRST, "127.0.0.1:1", true, true);
		Seed.account(ctx(), SECOND, "127.0.0.1:1", false, true);
		// A static field, so it is set here as the start would set it before the screen opens.
		AccountUtils.selectedAccount = FIRST; // the default, as the start selects it
		Intent i = new Intent(ctx(), AccountsList.class).putExtra("ACTION", 6); // as the menu opens it
		list = Robolectric.buildActivity(AccountsList.class, i).setup().get();
	}

	/** Long-presses the row of the account and picks the context menu item with that label. */
	private void choose(String email, int label) {
		// This screen's list view uses the id listQuickMessages.
		ListView rows = list.findViewById(R.id.listQuickMessages);
		View row = null;
		// Only rows that are currently laid out are searched; if no row's tag equals the email,
		// row stays null and the long press below throws.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (email.equals(rows.getChildAt(i).getTag()))
				row = rows.getChildAt(i);
		row.performLongClick();
		// Lets the long press post and show its menu dialog before it is read.
		idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (String.valueOf(items.getAdapter().getItem(i)).equals(ctx().getString(label)))
				items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
		idle();
	}

	@Test
	public void setDefaultMarksTheChosenAccount() {
		choose(SECOND, R.string.menu_setdefault);
		// Setting SECOND as the default also clears FIRST, leaving one "1".
		assertEquals("0", isDefault(FIRST));
		assertEquals("1", isDefault(SECOND));
	}

	@Test
	public void deletingTheSelectedAccountMovesToTheNext() throws Exception {
		choose(FIRST, R.string.menu_delete);
		started(list, ProgressView.class, 9);
		// The account's table name is the prefix plus ihashCode of the email; the test waits up to
		// 5000 ms for the table to disappear.
		assertTrue(StartScreens.waitFor(() -> gone("DB_EAS_ACCOUNT" + AccountUtils.ihashCode(FIRST)), 5000));
		// null means FIRST no longer has a row in the accounts list table.
		assertNull(isDefault(FIRST));
		assertEquals("1", isDefault(SECOND));
		// Deleting the selected account moves the selection and the default to the remaining
		// account.
		assertEquals(SECOND, AccountUtils.selectedAccount);
		// The ACCOUNTS preferences keep one entry, for SECOND.
		assertEquals(1, ctx().getSharedPreferences("ACCOUNTS", 0).getAll().size());
	}

	@Test
	public void addOpensTheProviders() {
		click(list, R.id.btnadd);
		// The providers are opened with ACTION 31, not the 6 this screen was opened with.
		assertEquals(31, started(list, ProviderList.class, 7).getIntExtra("ACTION", 0));
	}

	private static boolean gone(String table) {
		AccountDAO acd = new AccountDAO(ctx());
		try {
			// Selecting from a table that is missing throws. Any exception counts as gone, and the
			// cursor is closed when the select succeeds.
			acd.select(ctx(), table).close();
			return false;
		} catch (Exception e) {
			return true;
		} finally {
			// Closed in finally, whichever way the check ends.
			acd.close();
		}
	}

	private static String isDefault(String email) {
		AccountsInfo ai = new AccountsInfo(ctx());
		try {
			Cursor c = ai.select("DB_EAS_ACCOUNTSLIST", "EMAIL", email);
			// null when the email has no row.
			String value = c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("ISDEFAULT")) : null;
			c.close();
			return value;
		} finally {
			ai.close();
		}
	}
}
