/*
 * Robolectric tests for the screens the contact list leads to: sending an SMS, Universal Contacts
 * across accounts, and the directory search. Contacts are seeded through PimScreens, and the list
 * is opened and read with ContactListTest's openList, listOf and title helpers. Each test checks
 * what a screen starts, shows or sends after taps on its buttons, rows and menu items.
 */
package com.galmeren.eas.tabco.ui.activity.contact;

import static com.galmeren.eas.tabco.ui.activity.PimScreens.EMAIL;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.OTHER;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.contact;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.ctx;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.dialog;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.menu;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.message;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.next;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.open;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.shown;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.store;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.string;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.type;
import static com.galmeren.eas.tabco.ui.activity.contact.ContactListTest.listOf;
import static com.galmeren.eas.tabco.ui.activity.contact.ContactListTest.openList;
import static com.galmeren.eas.tabco.ui.activity.contact.ContactListTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.galmeren.eas.tabco.ui.activity.PimScreens;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {

	@Before
	public void setUp() {
		PimScreens.reset();
	}

	@Test
	public void smsNeedsNumberAndTextThenSends() {
		Intent i = new Intent(ctx(), SendSMS.class);
		i.putExtra("PHONE", "555 0202");
		SendSMS sms = open(SendSMS.class, i);
		// With no message typed, the send click shows the sms_warning toast, and the SmsManager
		// shadow records nothing sent.
		sms.findViewById(R.id.btnSendSMS).performClick();
		assertEquals(string(R.string.sms_warning), ShadowToast.getTextOfLatestToast());
		ShadowSmsManager sent = shadowOf(SmsManager.getDefault());
		assertNull(sent.getLastSentTextMessageParams());

		type(sms, R.id.txtMessage, "On my way");
		sms.findViewById(R.id.btnSendSMS).performClick();
		// The number comes from the PHONE extra the screen was opened with, not from a field on
		// the screen.
		assertEquals("555 0202", sent.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("On my way", sent.getLastSentTextMessageParams().getText());
	}

	@Test
	public void universalContactsListsEveryAccount() {
		// Dee is stored under the second account OTHER. selectedAccount is then set back to EMAIL
		// so that Ann and the opened list belong to EMAIL.
		PimScreens.account(OTHER);
		store(contact("Dee", "Fox", "555 0404", "S4"), OTHER);
		AccountUtils.selectedAccount = EMAIL;
		store(contact("Ann", "Lee", "555 0101", ""), EMAIL);
		ContactList list = openList();
		menu(list, 17);
		Intent all = next(list);
		assertEquals(UniversalContacts.class.getName(), all.getComponent().getClassName());

		UniversalContacts screen = open(UniversalContacts.class, all);
		ListView rows = listOf(screen);
		// Rows come from both accounts, EMAIL's Ann and OTHER's Dee, and the title counts both.
		assertEquals(Arrays.asList("Ann  Lee|555 0101", "Dee  Fox|555 0404"), shown(rows.getAdapter(), rows));
		assertEquals("Universal Contacts (2)", title(screen));

		// Tapping Dee's row sets ContactList.contactBean to her contact. It also tells ViewContact
		// through the EMAIL extra which account owns her.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		Intent view = next(screen);
		assertEquals(ViewContact.class.getName(), view.getComponent().getClassName());
		assertTrue(view.getBooleanExtra("UNIVERSAL", false));
		assertEquals(OTHER, view.getStringExtra("EMAIL"));
		assertEquals("S4", ContactList.contactBean.getServerId());
		// The number passed to the contact helper ends up at index 2 of getPhone().
		assertEquals("555 0404", ContactList.contactBean.getPhone()[2]);
	}

	/** Universal Contacts with no contacts in any account shows one "No contacts" row. */
	@Test
	public void universalContactsWithoutContactsShowsItsEmptyRow() {
		// as ContactList's menu opens it (that menu offers it only while the account has contacts)
		Intent all = new Intent(ctx(), UniversalContacts.class).putExtra("SEARCH", false).putExtra("QUERY", "");

		UniversalContacts screen = open(UniversalContacts.class, all);
		ListView rows = listOf(screen);
		assertEquals(Arrays.asList("No contacts"), shown(rows.getAdapter(), rows));
		// The empty title uses spaced brackets, "( 0 )", while a filled one reads "(2)".
		assertEquals("Universal Contacts ( 0 )", title(screen));
	}

	@Test
	public void directorySearchNeedsThreeCharacters() {
		store(contact("Ann", "Lee", "555 0101", ""), EMAIL);
		ContactList list = openList();
		// Menu item 16 opens SearchGAL with CLASS set to "OWA".
		menu(list, 16);
		Intent search = next(list);
		assertEquals(SearchGAL.class.getName(), search.getComponent().getClassName());
		assertEquals("OWA", search.getStringExtra("CLASS"));

		SearchGAL screen = open(SearchGAL.class, search);
		screen.findViewById(R.id.btnContactDone).performClick();
		assertEquals("Enter the search string", message(dialog()));
		dialog().dismiss();
		type(screen, R.id.txtContactSearch, "ab");
		screen.findViewById(R.id.btnContactDone).performClick();
		// A two-character query is refused with its own message, and neither refusal starts an
		// activity.
		assertEquals("Your search string must contain at least 3 characters", message(dialog()));
		dialog().dismiss();
		assertNull(shadowOf(screen).getNextStartedActivity());

		// a valid query starts the search (it then stops in the WBXML encoder, see NOTES)
		type(screen, R.id.txtContactSearch, "abc");
		screen.findViewById(R.id.btnContactDone).performClick();
		// With three characters the search starts and shows ProgressView, labelled
		// msg_searching_OWA_contacts.
		Intent progress = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProgressView.class.getName(), progress.getComponent().getClassName());
		assertEquals(string(R.string.msg_searching_OWA_contacts), progress.getStringExtra("PROGRESSBAR_LABEL"));
	}
}
