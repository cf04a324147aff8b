package com.galmeren.eas.tabco.ui.activity.email;

import static com.galmeren.eas.tabco.ui.activity.PimScreens.ctx;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.idle;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.settle;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.dialog;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.next;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.shown;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.string;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.open;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.type;
import static com.galmeren.eas.tabco.ui.activity.email.MailScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.email.EmailParser;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class EmailExpListTest {
	static final long DAY = 24L * 60 * 60 * 1000;
	static final int INBOX = 0, SERVER = 1, DRAFTS = 2, OUTBOX = 3, DELETED = 4, ARCHIVE = 5;
	final long now = System.currentTimeMillis();

	@Before
	public void setUp() throws Exception {
		reset("127.0.0.1:1");
		store(mail("m1", "\"Ann Lee\" <ann@example.com>", "Zulu report", "first body", now - 3 * DAY, "1"));
		store(mail("m2", "bob@example.com", "Alpha plan", "second body", now - DAY, "0"));
	}

	static String subject(String row) {
		return row.split("\\|")[1];
	}

	/** The Inbox shows its mails newest first; a new mail stored by a sync shows when the sync asks for a reload. */
	@Test
	public void inboxListsTheStoredMails() throws Exception {
		EmailExpList a = list();
		assertEquals("Inbox", group(a, INBOX));
		assertEquals("Drafts (0)", group(a, DRAFTS));
		assertEquals(2, rows(a, INBOX).size());
		assertTrue(rows(a, INBOX).get(0), rows(a, INBOX).get(0).startsWith("bob@example.com|Alpha plan|"));
		assertTrue(rows(a, INBOX).get(1), rows(a, INBOX).get(1).startsWith("Ann Lee|Zulu report|"));

		// a push stores a mail, reads the Inbox anew and reloads the list from its thread, as PingHandler does
		store(mail("m3", "cy@example.com", "Memo", "third body", now, "0"));
		Thread push = new Thread(() -> {
			PingService.cacheEmailList = EmailUtils.readMails(ctx(), EASSync.sOrder, "tab_inbox", EMAIL);
			EmailExpList.loadMails(ctx());
		});
		push.start();
		push.join();
		settle(() -> idle());
		assertEquals("Memo", subject(rows(a, INBOX).get(0)));
	}

	/** Delete moves an Inbox mail to Deleted Items; undelete there brings it back. */
	@Test
	public void deleteAndUndelete() {
		EmailExpList a = list();
		pick(a, INBOX, 0, string(R.string.menu_delete));
		assertEquals(Arrays.asList("m2"), column("DB_EAS_DELETEDITEMS", "MAILID", "MAILID", "m2"));
		assertEquals(1, rows(a, INBOX).size());
		assertEquals("Zulu report", subject(rows(a, INBOX).get(0)));

		tap(a, DELETED, -1);
		assertEquals("Deleted Items (1)", group(a, DELETED));
		assertEquals("Alpha plan", subject(rows(a, DELETED).get(0)));
		pick(a, DELETED, 0, string(R.string.menu_undelete));
		assertEquals(Arrays.asList(ctx().getResources().getStringArray(R.array.no_mail_list)), rows(a, DELETED));
		assertEquals(0, column("DB_EAS_DELETEDITEMS", "MAILID", "MAILID", "m2").size());

		tap(a, INBOX, -1);
		assertEquals(2, rows(a, INBOX).size());
	}

	/** Read/unread toggles the stored state (the menu names the next one); a flag picked is stored with the mail. */
	@Test
	public void flagAndReadUnread() {
		EmailExpList a = list();
		pick(a, INBOX, 0, string(R.string.mark_as_read_action));
		assertEquals(Arrays.asList("1"), column("DB_EAS_EMAIL", "READ_STATUS", "MAILID", "m2"));
		pick(a, INBOX, 0, string(R.string.mark_as_unread_action));
		assertEquals(Arrays.asList("0"), column("DB_EAS_EMAIL", "READ_STATUS", "MAILID", "m2"));

		pick(a, INBOX, 1, string(R.string.menu_flag));
		choose(dialog(), ctx().getResources().getStringArray(R.array.flag)[2]);
		assertEquals(Arrays.asList("2"), column("DB_EAS_EMAIL", "FLAG", "MAILID", "m1"));
		assertEquals(Arrays.asList("0"), column("DB_EAS_EMAIL", "FLAG", "MAILID", "m2"));
	}

	/** A mail is copied to Archive once; a second copy is refused. */
	@Test
	public void archiveCopiesOnce() {
		EmailExpList a = list();
		pick(a, INBOX, 1, string(R.string.menu_copy_archive));
		assertEquals(string(R.string.success_copy_archive), ShadowToast.getTextOfLatestToast());
		pick(a, INBOX, 1, string(R.string.menu_copy_archive));
		assertEquals(string(R.string.warning_copy_archive), ShadowToast.getTextOfLatestToast());
		assertEquals("Archive (1)", group(a, ARCHIVE));
		assertEquals(2, rows(a, INBOX).size());

		tap(a, ARCHIVE, -1);
		assertEquals("Zulu report", subject(rows(a, ARCHIVE).get(0)));
	}

	/** Sort orders the Inbox by date (newest first), subject, or unread first. */
	@Test
	public void sortOrdersTheInbox() throws Exception {
		store(mail("m3", "cy@example.com", "Mike memo", "third body", now, "1"));
		EmailExpList a = list();
		String[] by = ctx().getResources().getStringArray(R.array.sort_mails);
		assertEquals("Mike memo", subject(rows(a, INBOX).get(0)));
		menu(a, string(R.string.menu_sort));
		choose(dialog(), by[1]);
		assertEquals(Arrays.asList("Alpha plan", "Mike memo", "Zulu report"),
				Arrays.asList(subject(rows(a, INBOX).get(0)), subject(rows(a, INBOX).get(1)), subject(rows(a, INBOX).get(2))));
		menu(a, string(R.string.menu_sort));
		choose(dialog(), by[2]);
		assertEquals("Alpha plan", subject(rows(a, INBOX).get(0)));
		menu(a, string(R.string.menu_sort));
		choose(dialog(), by[0]);
		assertEquals("Mike memo", subject(rows(a, INBOX).get(0)));
	}

	/** Server Folders opens the top folders (not the Inbox, not sub folders); a folder opens its own view. */
	@Test
	public void browseServerFolders() {
		folder("0", "5", "Inbox", "2");
		folder("0", "10", "Projects", "12");
		folder("0", "6", "Sent Items", "5");
		folder("10", "11", "Q3", "12");
		EmailExpList a = list();
		tap(a, SERVER, -1);
		Intent i = next(a);
		assertEquals(ServerFolder.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("DISPLAY_FOLDER", false));
		assertEquals("0", i.getStringExtra("DISPLAY_PARENT_SID"));

		ServerFolder f = open(ServerFolder.class, i);
		ListView lv = f.findViewById(R.id.listView);
		assertEquals(Arrays.asList("Projects", "Sent Items"), shown(lv.getAdapter(), lv));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent sub = next(f);
		assertEquals(ServerFolder.class.getName(), sub.getComponent().getClassName());
		assertFalse(sub.getBooleanExtra("DISPLAY_FOLDER", true));
		assertEquals("10", sub.getStringExtra("DISPLAY_PARENT_SID"));
	}

	/** A mailbox whose Inbox has another name shows all its top folders. */
	@Test
	public void serverFoldersWithoutAnInboxRow() {
		folder("0", "5", "Posteingang", "2");
		folder("0", "6", "Gesendete Elemente", "5");
		EmailExpList a = list();
		tap(a, SERVER, -1);
		ServerFolder f = open(ServerFolder.class, next(a));
		ListView lv = f.findViewById(R.id.listView);
		assertEquals(Arrays.asList("Posteingang", "Gesendete Elemente"), shown(lv.getAdapter(), lv));
	}

	/** A mail search that fails before the server is asked (no folders synced yet) lets the phone sleep and says why. */
	@Test
	public void failedSearchReleasesItsWakeLock() {
		list();
		final SearchMail s = open(SearchMail.class, new Intent(ctx(), SearchMail.class));
		type(s, R.id.txtSearchMailSubject, "report");
		type(s, R.id.txtSearchMailSearchInSubfolder, "Inbox");
		settle(() -> s.findViewById(R.id.btnGoSearchMail).performClick());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertNotNull(dialog());
	}

	/** The time a mail was received, which the server gives in UTC, is kept as that moment on a phone in another zone. */
	@Test
	public void receivedTimeIsReadAsUtc() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			Account acc = new Account();
			acc.setEmailAddress(EMAIL);
			acc.setServerType("12.1");
			EmailParser.instance().ParseSyncResponse(ctx(), acc, new Vector<String>(Arrays.asList("Sync", "Collections", "Collection", "SyncKey", "2",
					"CollectionId", "5", "Commands", "Add", "ServerId", "5:9", "ApplicationData", "DateReceived", "2012-05-25T02:35:00.000Z")), "Inbox", null);
		} finally {
			TimeZone.setDefault(zone);
		}
		assertEquals(Arrays.asList("1337913300000"), column("DB_EAS_EMAIL", "DATE", "MAILID", "5:9"));
	}

	/** A mail that an Inbox sync adds is handed on to the account's new-mail notification. */
	@Test
	public void syncedInboxMailIsNotified() {
		Robolectric.buildService(PingService.class).create();
		Account acc = new Account();
		acc.setEmailAddress(EMAIL);
		acc.setServerType("12.1");
		Vector<String> resp = new Vector<String>(Arrays.asList("Sync", "Collections", "Collection", "SyncKey", "2", "CollectionId", "5",
				"Commands", "Add", "ServerId", "5:9", "ApplicationData", "From", "cy@example.com", "Subject", "Memo", "Read", "0",
				"MessageClass", "IPM.Note"));
		assertFalse(EmailParser.instance().ParseSyncResponse(ctx(), acc, resp, "Inbox", null));
		Schedulealarm.instance(ctx(), EMAIL).Emailnotification(EMAIL);
		List<Notification> shown = shadowOf((NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("You have new RemoSync mail from cy@example.com", String.valueOf(shown.get(0).tickerText));
	}
}
