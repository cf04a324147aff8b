/*
 * Robolectric tests that drive the contact screens the way a user would. Each test seeds contacts
 * with PimScreens.store, opens ContactList through openList, and acts on its list, menu and
 * dialogs. It then follows the Intent each screen starts into the next screen and checks the rows
 * shown, the extras passed and the rows written to the account's contact table. PimScreens.reset
 * runs before every test, so each one starts from the same state. The order of next() and open()
 * calls follows the app's own navigation: a screen is opened only from the Intent the previous one
 * started.
 */
package com.galmeren.eas.tabco.ui.activity.contact;

import static com.galmeren.eas.tabco.ui.activity.PimScreens.EMAIL;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.contact;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.ctx;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.dialog;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.highlight;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.menu;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.message;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.next;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.open;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.rows;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.settle;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.shown;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.store;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.string;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.contact.ContactBean;
import com.galmeren.eas.database.DBManager;
import com.galmeren.eas.tabco.ui.activity.PimScreens;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

	/**
	 * The table name is this prefix joined to AccountUtils.ihashCode(EMAIL), so rows() reads the
	 * table of the account the contacts were stored under. Contacts stored under another account
	 * never appear here.
	 */
	private static final String TABLE = "DB_EAS_CONTACT_REFERENCE" + AccountUtils.ihashCode(EMAIL);

	@Before
	public void setUp() {
		PimScreens.reset();
	}

	/** The list as MenuGrid opens it. */
	static ContactList openList() {
		// ContactScreensTest also opens the list through this helper, so both test classes start
		// ContactList with the same extras.
		Intent i = new Intent(ctx(), ContactList.class);
		i.putExtra("SEARCH", false);
		i.putExtra("QUERY", "");
		return open(ContactList.class, i);
	}

	static ListView listOf(Activity a) {
		// Works on any activity whose layout has R.id.listcontacts; ContactScreensTest uses it on
		// UniversalContacts as well.
		return (ListView) a.findViewById(R.id.listcontacts);
	}

	static String title(Activity a) {
		// The title label carries the contact count, for example "Contacts ( 2/2000 )" once two
		// contacts are stored.
		return ((TextView) a.findViewById(R.id.lblContacts)).getText().toString();
	}

	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click lets the work the button posts, such as a delete or a copy,
		// finish before the caller asserts.
		PimScreens.idle();
	}

	@Test
	public void listShowsContactsOrItsEmptyRow() {
		ContactList empty = openList();
		// With nothing stored, the adapter still shows one "No contacts" row rather than being
		// empty.
		assertEquals(Arrays.asList("No contacts"), shown(listOf(empty).getAdapter(), listOf(empty)));
		assertEquals("Contacts ( 0/2000 )", title(empty));

		store(contact("Bob", "Ray", "555 0202", "S2"), EMAIL);
		store(contact("Ann", "Lee", "555 0101", ""), EMAIL);
		ContactList list = openList();
		// Bob is stored before Ann yet listed after her, so the list does not keep insertion
		// order. Each row joins first and last name with two spaces, then the phone after the bar.
		assertEquals(Arrays.asList("Ann  Lee|555 0101", "Bob  Ray|555 0202"), shown(listOf(list).getAdapter(), listOf(list)));
		assertEquals("Contacts ( 2/2000 )", title(list));
	}

	@Test
	public void searchAsksForTextThenOpensTheOneMatch() {
		store(contact("Ann", "Lee", "555 0101", ""), EMAIL);
		store(contact("Bob", "Ray", "555 0202", "S2"), EMAIL);
		ContactList list = openList();
		// The search field is still empty, so the click only shows a dialog and starts nothing.
		list.findViewById(R.id.imgContact).performClick();
		assertEquals("Enter the search string", message(dialog()));
		dialog().dismiss();

		type(list, R.id.txtContact, "Bob");
		list.findViewById(R.id.imgContact).performClick();
		// With text typed, the same click starts ContactSearchResults and hands the typed text
		// over as QUERY.
		Intent search = next(list);
		assertEquals(ContactSearchResults.class.getName(), search.getComponent().getClassName());
		assertEquals("Bob", search.getStringExtra("QUERY"));

		ContactSearchResults results = open(ContactSearchResults.class, search);
		// Only Bob matches "Bob", so the results screen skips its own list. It opens ViewContact
		// directly with ID 0, an index into ContactList.contactSearchBean, and then finishes.
		Intent view = next(results);
		assertEquals(ViewContact.class.getName(), view.getComponent().getClassName());
		assertTrue(view.getBooleanExtra("SEARCH", false));
		assertEquals(0, view.getIntExtra("ID", -1));
		assertEquals("Ray", ContactList.contactSearchBean[0].getLastName());
		assertTrue(results.isFinishing());
	}

	@Test
	public void searchListsSeveralMatchesOnAScreenAlreadyShown() {
		store(contact("Bob", "Ray", "555 0202", "S2"), EMAIL);
		store(contact("Bea", "Moe", "555 0303", "S3"), EMAIL);
		Intent i = new Intent(ctx(), ContactSearchResults.class);
		i.putExtra("QUERY", "B");
		// The controller is built by hand so that the whole lifecycle, up to visible(), runs while
		// DBManager.MyLock is held. The loader can reach the database only after the screen is
		// already shown.
		ActivityController<ContactSearchResults> c = Robolectric.buildActivity(ContactSearchResults.class, i);
		// the loader waits for the database until the screen is shown, as it often does on a device
		settle(() -> {
			synchronized (DBManager.MyLock) {
				c.create().start().postCreate(null).resume().visible();
			}
		});
		// Search rows label the number "Mobile 555 0202", unlike ContactList's rows, which show
		// the bare number.
		assertEquals(Arrays.asList("Bob  Ray|Mobile 555 0202", "Bea  Moe|Mobile 555 0303"), shown(listOf(c.get()).getAdapter(), listOf(c.get())));
		// filled on the main thread: off it the list threw half way and typing no longer filtered it
		assertTrue(listOf(c.get()).isTextFilterEnabled());
	}

	@Test
	public void tappedContactOpensWithAllItsDetails() {
		ContactBean bob = contact("Bob", "Ray", "555 0202", "S2");
		bob.setEmail1("bob@example.com");
		bob.setAddress(1, "1 Main St", "Oslo", "", "Norway", "0150");
		store(bob, EMAIL);
		store(contact("Ann", "Lee", "555 0101", ""), EMAIL);
		ContactList list = openList();
		// Position 1 is Bob, because Ann sorts first even though she was stored second.
		listOf(list).performItemClick(listOf(list).getChildAt(1), 1, 1);
		Intent view = next(list);
		assertEquals(ViewContact.class.getName(), view.getComponent().getClassName());

		ViewContact screen = open(ViewContact.class, view);
		// The header ends with a trailing space after the last name.
		assertEquals("Bob Ray ", ((TextView) screen.findViewById(R.id.lblcontacts)).getText().toString());
		ListView details = (ListView) screen.findViewById(R.id.listcontact);
		List<String> rows = shown(details.getAdapter(), details);
		// Only the fields that are set produce rows, and the mobile number gives both a call row
		// and a text row. The address's empty third part is skipped: "1 Main St", "Oslo", "",
		// "Norway", "0150" becomes four lines.
		assertEquals(Arrays.asList("Call Mobile|555 0202", "Text Mobile|555 0202", "Email1|bob@example.com",
				"Home Address|1 Main St\nOslo\nNorway\n0150"), rows);

		// The row is found by its text rather than a fixed position, so other rows can shift
		// without breaking the tap.
		int text = rows.indexOf("Text Mobile|555 0202");
		details.performItemClick(details.getAdapter().getView(text, null, details), text, text);
		Intent sms = next(screen);
		assertEquals(SendSMS.class.getName(), sms.getComponent().getClassName());
		assertEquals("555 0202", sms.getStringExtra("PHONE"));
	}

	@Test
	public void addNeedsANameThenStoresTheContact() {
		ContactList list = openList();
		// Menu item 1 starts AddEditContact with no contact loaded.
		menu(list, 1);
		Intent add = next(list);
		assertEquals(AddEditContact.class.getName(), add.getComponent().getClassName());

		AddEditContact form = open(AddEditContact.class, add);
		// Saving without a first name shows the contact_name message, and the table stays empty.
		form.findViewById(R.id.btnCalEditSaveonPhone).performClick();
		assertEquals(string(R.string.contact_name), message(dialog()));
		assertEquals(0, rows(TABLE, "FNAME").size());

		type(form, R.id.txtFName, "Cy");
		type(form, R.id.txtMPhone, "555 0303");
		// The saved row has STATUS "0", a plain FNAME and an encrypted MOBILE, which is why the
		// test decrypts it before comparing.
		settle(() -> form.findViewById(R.id.btnCalEditSaveonPhone).performClick());
		List<String> stored = rows(TABLE, "FNAME", "STATUS", "MOBILE");
		assertEquals(1, stored.size());
		String[] row = stored.get(0).split("\\|");
		assertEquals("Cy", row[0]);
		assertEquals("0", row[1]);
		assertEquals("555 0303", StringUtil.AESDecription(row[2]));
		assertTrue(form.isFinishing());

		// Handing RESULT_OK back to the list makes it start ContactList again. The new contact
		// shows with an empty last name after the two spaces.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		ContactList again = open(ContactList.class, next(list));
		assertEquals(Arrays.asList("Cy  |555 0303"), shown(listOf(again).getAdapter(), listOf(again)));
	}

	@Test
	public void editStoresChangesAndTheClearedCountry() {
		ContactBean bob = contact("Bob", "Ray", "555 0202", "S2");
		bob.setAddress(1, "1 Main St", "Oslo", "", "Norway", "");
		store(bob, EMAIL);
		ContactList list = openList();
		// Menu actions apply to the highlighted row, so row 0 (Bob) is selected before item 3
		// opens him for editing.
		highlight(listOf(list), 0);
		menu(list, 3);
		Intent edit = next(list);
		assertEquals(AddEditContact.class.getName(), edit.getComponent().getClassName());

		AddEditContact form = open(AddEditContact.class, edit);
		assertEquals("Norway", ((TextView) form.findViewById(R.id.txtHCountry)).getText().toString());
		type(form, R.id.txtLName, "Roy");
		// The country field is cleared to empty rather than changed, which is the case the
		// deleted-items column records.
		type(form, R.id.txtHCountry, "");
		settle(() -> form.findViewById(R.id.btnCalEditSaveonPhone).performClick());

		// The split limit of -1 keeps trailing empty columns, so the array always has all five
		// entries.
		String[] row = rows(TABLE, "LNAME", "STATUS", "HOMEADD_COUNTRY", "HOMEADD_CITY", "DELETED_ITEMS").get(0).split("\\|", -1);
		assertEquals("Roy", row[0]);
		// STATUS "1" marks a change to a contact that already has a server id (S2). A new local
		// contact gets "0".
		assertEquals("1", row[1]);
		assertEquals("", StringUtil.AESDecription(row[2]));
		// The city was left untouched and is still stored encrypted.
		assertEquals("Oslo", StringUtil.AESDecription(row[3]));
		// the cleared country is sent as deleted, under its own name
		assertEquals("B:HomeAddressCountry/" + (char) 31, row[4]);
	}

	@Test
	public void deleteRemovesALocalContactAndMarksASyncedOne() {
		store(contact("Ann", "Lee", "555 0101", ""), EMAIL);
		store(contact("Bob", "Ray", "555 0202", "S2"), EMAIL);
		// Row 0 is Ann, who has an empty server id. Her row is removed outright, and the list
		// finishes and starts itself again.
		ContactList list = openList();
		highlight(listOf(list), 0);
		menu(list, 4);
		assertEquals(string(R.string.delete_warning), message(dialog()));
		ok(dialog());
		assertEquals(Arrays.asList("Bob|1"), rows(TABLE, "FNAME", "STATUS"));
		assertTrue(list.isFinishing());

		ContactList again = open(ContactList.class, next(list));
		assertEquals(Arrays.asList("Bob  Ray|555 0202"), shown(listOf(again).getAdapter(), listOf(again)));
		highlight(listOf(again), 0);
		menu(again, 4);
		ok(dialog());
		// a synced contact stays until the server is told: status 2, and the list leaves it out
		assertEquals(Arrays.asList("Bob|2"), rows(TABLE, "FNAME", "STATUS"));
		ContactList last = open(ContactList.class, next(again));
		assertEquals(Arrays.asList("No contacts"), shown(listOf(last).getAdapter(), listOf(last)));
	}

	/** The phone's address book (the old Contacts provider): records what is inserted. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Static so the test can read what the provider instance recorded. onCreate clears it when
		 * setupContentProvider creates the provider, so entries from an earlier test are gone.
		 */
		static final List<String> inserted = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			inserted.clear();
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Each insert is recorded as the URI path plus the values' string form, for example
			// "/people name=Bob Ray".
			inserted.add(uri.getPath() + " " + values);
			// The URI returned has the running count appended. The first insert into /people
			// therefore yields .../people/1, the path under which the phone and contact-method
			// rows are checked.
			return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "name", "system_id" });
			// Every query gets this single row, and its _id 7 is where group_id=7 in the
			// groupmembership assertion comes from.
			c.addRow(new Object[] { 7, "RemoSync", null });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void copyToPhoneWritesTheContactIntoTheAddressBook() {
		// Registering the provider under the "contacts" authority routes the copy's inserts into
		// PhoneContacts.
		Robolectric.setupContentProvider(PhoneContacts.class, "contacts");
		store(contact("Ann", "Lee", "555 0101", ""), EMAIL);
		ContactBean bob = contact("Bob", "Ray", "555 0202", "S2");
		bob.setCompanyName("Acme");
		store(bob, EMAIL);
		ContactList list = openList();
		// Row 1 is Bob; item 13 copies only the highlighted contact, which is why Ann must not
		// appear among the inserts.
		highlight(listOf(list), 1);
		menu(list, 13);
		assertEquals(string(R.string.duplicate_contacts), message(dialog()));
		// The copy runs only after the duplicate_contacts prompt is confirmed with the positive
		// button.
		settle(() -> ok(dialog()));
		List<String> one = new ArrayList<String>(PhoneContacts.inserted);
		assertTrue(one.toString(), one.get(0).startsWith("/people name=Bob Ray"));
		assertTrue(one.toString(), one.contains("/people/1/phones number=555 0202 type=2"));
		assertTrue(one.toString(), one.contains("/groupmembership person=7 group_id=7"));
		assertFalse(one.toString(), one.toString().contains("Ann"));
		// the company name is no email address
		for (String row : one)
			assertFalse(one.toString(), row.startsWith("/people/1/contact_methods") && row.contains("Acme"));
	}
}
