/*
 * Tests of the quick message list and its add and edit screen, starting from the seven default
 * messages that createEmailDB stores. stored() reads every name straight from
 * DB_EAS_QUICK_MESSAGES, so the checks cover what is saved, not only what is listed. open() builds
 * the list as the menu does, with ACTION 0. edit() builds AddEditQuickMessages from the intent the
 * list started, checks the text already in the field, replaces it and presses OK. The tests cover
 * adding, editing, deleting, an empty message and the limit of 20.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import static com.galmeren.eas.tabco.ui.activity.account.Screens.click;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.ctx;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.dialog;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.message;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.next;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.tabco.ui.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickMessagesTest {

	@Before
	public void setUp() {
		Screens.account();
		EmailDAO emd = new EmailDAO(ctx());
		emd.createEmailDB(ctx()); // the table with the seven default messages, as a new account has it
		emd.close();
	}

	private static List<String> stored() {
		List<String> names = new ArrayList<String>();
		EmailDAO emd = new EmailDAO(ctx());
		// A cursor over every row, whose names are collected in table order.
		Cursor c = emd.selectAll("DB_EAS_QUICK_MESSAGES");
		while (c.moveToNext())
			names.add(c.getString(c.getColumnIndexOrThrow("QUICK_MESSAGES_NAME")));
		c.close();
		emd.close();
		return names;
	}

	/** The list as the menu opens it. */
	private static QuickMessagesView open() {
		Intent i = new Intent(ctx(), QuickMessagesView.class).putExtra("ACTION", 0);
		return Robolectric.buildActivity(QuickMessagesView.class, i).setup().get();
	}

	/** Opens the add/edit screen as started, checks the text it shows, types a new one and presses OK. */
	private static AddEditQuickMessages edit(Intent started, String shown, String text) {
		// Built from the intent the list started, so that intent's extras decide between adding
		// and editing.
		AddEditQuickMessages edit = Robolectric.buildActivity(AddEditQuickMessages.class, started).setup().get();
		EditText field = edit.findViewById(R.id.editTxtQuickMsg);
		assertEquals(shown, field.getText().toString());
		field.setText(text);
		edit.findViewById(R.id.btnQuikMsgOK).performClick();
		return edit;
	}

	@Test
	public void addedMessageIsStoredAndListed() {
		QuickMessagesView view = open();
		shadowOf(view).clickMenuItem(0); // add
		Intent add = next(view);
		// The add menu item starts the add and edit screen.
		assertEquals(AddEditQuickMessages.class.getName(), add.getComponent().getClassName());
		AddEditQuickMessages edit = edit(add, "", "Back at 3");
		// A saved message finishes the screen.
		assertTrue(edit.isFinishing());
		assertTrue(stored().contains("Back at 3"));

		shadowOf(view).receiveResult(add, Activity.RESULT_OK, null);
		Intent again = next(view); // the list opens anew from the database
		assertEquals(QuickMessagesView.class.getName(), again.getComponent().getClassName());
		QuickMessagesView reopened = Robolectric.buildActivity(QuickMessagesView.class, again).setup().get();
		// The reopened list reads from the database, so the new row must come from storage.
		row((ListView) reopened.findViewById(R.id.listQuickMessages), "Back at 3");
	}

	@Test
	public void editedMessageReplacesTheOldText() {
		QuickMessagesView view = open();
		ListView list = view.findViewById(R.id.listQuickMessages);
		android.view.View row = row(list, "On my way.");
		// Clicking a row opens it for editing with ACTION 1 and the old text filled in.
		list.performItemClick(row, list.getPositionForView(row), row.getId());
		Intent started = next(view);
		assertEquals(1, started.getIntExtra("ACTION", 0));
		edit(started, "On my way.", "On my way, 10 minutes.");
		assertTrue(stored().contains("On my way, 10 minutes."));
		// The old text is gone, so the edit replaced the row rather than adding a new one.
		assertFalse(stored().contains("On my way."));

		shadowOf(view).receiveResult(started, Activity.RESULT_OK, null);
		row(list, "On my way, 10 minutes."); // shown in place
	}

	/** A delete removes the message; one added after it is listed beside all the others. */
	@Test
	public void deletedMessageIsGoneAfterConfirmingAndANewOneKeepsTheOthers() {
		QuickMessagesView view = open();
		ListView list = view.findViewById(R.id.listQuickMessages);
		// Delete acts on the selected row, so the row found by its text is selected first.
		list.setSelection(list.getPositionForView(row(list, "Thank you!")));
		shadowOf(view).clickMenuItem(2); // delete
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(stored().contains("Thank you!"));
		// Seven defaults minus the deleted one leaves 6.
		assertEquals(6, stored().size());
		// After the delete, the list restarts itself to show the table.
		Intent shown = next(view);
		assertEquals(QuickMessagesView.class.getName(), shown.getComponent().getClassName());

		view = Robolectric.buildActivity(QuickMessagesView.class, shown).setup().get();
		shadowOf(view).clickMenuItem(0); // add
		edit(next(view), "", "Back at 3");
		// A new list is built from storage, so both the added message and the one before it must
		// be stored.
		list = open().findViewById(R.id.listQuickMessages);
		row(list, "Back at 3");
		row(list, "Sounds good."); // the last of the seven, whose ID is the row count
	}

	@Test
	public void emptyMessageIsRefused() {
		Intent add = new Intent(ctx(), AddEditQuickMessages.class).putExtra("ACTION", 0);
		// An empty text is refused: a dialog shows, the screen stays open and the table still
		// holds 7.
		AddEditQuickMessages edit = edit(add, "", "");
		assertEquals("Please enter a message.", message(dialog()));
		assertFalse(edit.isFinishing());
		assertEquals(7, stored().size());
	}

	@Test
	public void twentyMessagesAreTheLimit() {
		EmailDAO emd = new EmailDAO(ctx());
		// Adds IDs 7 to 19 after the seven defaults, which makes 20 rows.
		for (int i = 7; i < 20; i++)
			emd.insert("DB_EAS_QUICK_MESSAGES", new String[] { "ID", "QUICK_MESSAGES_NAME" }, new String[] { "" + i, "Message " + i });
		emd.close();
		QuickMessagesView view = open();
		shadowOf(view).clickMenuItem(0);
		assertEquals("You can keep up to 20 quick messages. Delete one before adding another.", message(dialog()));
		// At the limit, add only shows the dialog and starts no screen.
		assertNull(next(view));
	}
}
