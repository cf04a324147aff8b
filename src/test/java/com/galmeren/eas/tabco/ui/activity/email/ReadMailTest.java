/*
 * Robolectric tests of the mail reader and its attachment screens. Each test seeds the account
 * with two Inbox mails, opens the mail list, taps a row to start ReadMail, then checks what the
 * screen shows, the stored columns, or the next started activity. Download tests run an
 * ExchangeStandIn whose port becomes the account's server. attachments() builds the list, reader
 * and attachment list path those tests share, and viewed() with read() pull the bytes of the file
 * handed to the viewer.
 */
package com.galmeren.eas.tabco.ui.activity.email;

import static com.galmeren.eas.tabco.ui.activity.PimScreens.ctx;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.dialog;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.message;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.next;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.open;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.settle;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.shown;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.string;
import static com.galmeren.eas.tabco.ui.activity.email.MailScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.email.EmailBean;
import com.galmeren.eas.http.ExchangeStandIn;
import com.galmeren.eas.tabco.provider.AttachmentProvider;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReadMailTest {
	static final String ATTS = "report.txt\u001d17\u001d5:1:0\u001ephoto.png\u001d2048\u001d5:1:1";
	/**
	 * m2 is stored at now and m1 100000 ms earlier, so the newest-first list puts m2 at row 0 and
	 * m1 at row 1.
	 */
	final long now = System.currentTimeMillis();

	void seed(String server) throws Exception {
		reset(server);
		store(mail("m1", "\"Ann Lee\" <ann@example.com>", "Zulu report", "first body", now - 100000, "1"));
		EmailBean b = mail("m2", "bob@example.com", "Alpha plan", "second body", now, "0");
		b.setAttachmentDetails(ATTS);
		store(b);
	}

	/** The mail tapped in the list is read out of it. */
	ReadMail read(EmailExpList a, int row) {
		// Group 0 is the Inbox; tap waits for the folder to be read before the started intent is
		// taken.
		tap(a, 0, row);
		Intent i = next(a);
		assertEquals(ReadMail.class.getName(), i.getComponent().getClassName());
		return open(ReadMail.class, i);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The reader shows the tapped mail and marks it read; a mail read before stays read. */
	@Test
	public void readingAMailMarksItRead() throws Exception {
		seed("127.0.0.1:1");
		EmailExpList a = list();
		ReadMail r = read(a, 0);
		assertEquals("bob@example.com", text(r, R.id.txtViewMailFromAdds));
		assertEquals("Alpha plan", text(r, R.id.lblViewMailSubject));
		assertEquals(EMAIL, text(r, R.id.lblViewMailToAdds));
		// The icon shows because m2 was stored with ATTS as its attachment details.
		assertEquals(View.VISIBLE, r.findViewById(R.id.imgAttachment).getVisibility());
		// The body is rendered in a WebView that is the first child of message_content1; its
		// shadow records the data last passed to loadDataWithBaseURL.
		WebView body = (WebView) ((android.view.ViewGroup) r.findViewById(R.id.message_content1)).getChildAt(0);
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("second body"));
		// m2 was stored unread ("0"), so opening it must have written "1".
		assertEquals(Arrays.asList("1"), column("DB_EAS_EMAIL", "READ_STATUS", "MAILID", "m2"));

		// m1 was stored already read ("1"); its From text is shown as stored, quotes included.
		ReadMail r1 = read(a, 1);
		assertEquals("\"Ann Lee\" <ann@example.com>", text(r1, R.id.txtViewMailFromAdds));
		assertEquals(Arrays.asList("1"), column("DB_EAS_EMAIL", "READ_STATUS", "MAILID", "m1"));
	}

	/** Delete in the reader moves the mail to Deleted Items and closes the reader. */
	@Test
	public void deleteFromTheReader() throws Exception {
		seed("127.0.0.1:1");
		EmailExpList a = list();
		ReadMail r = read(a, 1);
		menu(r, string(R.string.menu_delete));
		assertTrue(r.isFinishing());
		assertEquals(Arrays.asList("m1"), column("DB_EAS_DELETEDITEMS", "MAILID", "MAILID", "m1"));
		// The local copy's subject column is encrypted, so it is decrypted before comparing.
		assertEquals("Zulu report", decrypt(column("DB_EAS_LOCAL_EMAIL", "sSUBJECT", "FOLDER_NAME", "tab_personal_deleted").get(0)));
	}

	/** The attachment icon lists the mail's attachments; one over the account's size limit is refused. */
	@Test
	public void attachmentList() throws Exception {
		seed("127.0.0.1:1");
		// With a 1000-byte limit, report.txt (17) is allowed and photo.png (2048) is over it.
		limit("1000");
		ReadMail r = read(list(), 0);
		r.findViewById(R.id.imgAttachment).performClick();
		Intent i = next(r);
		assertEquals(EmailAttachments.class.getName(), i.getComponent().getClassName());
		assertEquals("m2", i.getStringExtra("MAILID"));

		EmailAttachments att = open(EmailAttachments.class, i);
		ListView lv = att.findViewById(R.id.listAttachments);
		assertEquals(Arrays.asList("report.txt (17 Bytes)", "photo.png (2048 Bytes)"), shown(lv.getAdapter(), lv));
		// Tapping index 1 (photo.png) shows the size warning and starts no activity.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		assertEquals(string(R.string.warning_attachment_size), message(dialog()));
		assertNull(next(att));
	}

	/** The account's attachment size limit, as the policy stores it (-1: none). */
	static void limit(String size) {
		AccountDAO acd = new AccountDAO(ctx());
		// The account table's name carries the hashed address, as in every account table here.
		acd.update(ctx(), "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(EMAIL), new String[] { "MAX_ATT_SIZE" }, new String[] { size });
		acd.close();
	}

	/** An attachment is downloaded into the store and shown; opened again it comes from the store, not the server. */
	@Test
	public void storedAttachmentOpened() throws Exception {
		byte[] data = "quarterly figures".getBytes("UTF-8");
		ExchangeStandIn server = new ExchangeStandIn().start();
		try {
			EmailAttachments att = attachments(server, data);
			ListView lv = att.findViewById(R.id.listAttachments);
			lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
			final Intent show = next(att);
			assertEquals(WebViewDisplay.class.getName(), show.getComponent().getClassName());

			final WebViewDisplay[] w = new WebViewDisplay[1];
			// WebViewDisplay starts ProgressView as its next activity; both are created inside
			// settle so their queued work runs before the viewed file is checked.
			settle(() -> {
				w[0] = Robolectric.buildActivity(WebViewDisplay.class, show).create().get();
				Intent progress = shadowOf(w[0]).getNextStartedActivity();
				assertEquals(ProgressView.class.getName(), progress.getComponent().getClassName());
				Robolectric.buildActivity(ProgressView.class, progress).create();
			});
			assertArrayEquals(data, viewed(w[0]));

			// The stored attachment is looked up by mail id and extension; its content read back
			// through the provider must differ from the plain bytes.
			Cursor cur = AttachmentProvider.SQL("m2", "txt");
			assertTrue(cur.moveToFirst());
			InputStream stored = ctx().getContentResolver().openInputStream(AttachmentProvider.getAttachmentUri(cur.getString(cur.getColumnIndex("ID"))));
			cur.close();
			assertFalse(Arrays.equals(data, read(stored)));

			// The server's copy changes, so getting the old bytes back on reopening shows they
			// came from the store.
			server.putAttachment("5:1:0", "changed".getBytes("UTF-8"));
			WebViewDisplay again = Robolectric.buildActivity(WebViewDisplay.class, show).create().get();
			assertArrayEquals(data, viewed(again));
		} finally {
			server.stop();
		}
	}

	/** The copy in clear that the viewer was started with is deleted once the user is back in the attachment list. */
	@Test
	public void viewedCopyIsDeletedOnReturn() throws Exception {
		ExchangeStandIn server = new ExchangeStandIn().start();
		try {
			EmailAttachments att = attachments(server, "quarterly figures".getBytes("UTF-8"));
			ListView lv = att.findViewById(R.id.listAttachments);
			lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
			final Intent show = next(att);
			final WebViewDisplay[] w = new WebViewDisplay[1];
			settle(() -> {
				w[0] = Robolectric.buildActivity(WebViewDisplay.class, show).create().get();
				Robolectric.buildActivity(ProgressView.class, shadowOf(w[0]).getNextStartedActivity()).create();
			});
			// The ProgressView intent was taken first inside settle, so the next one is the
			// ACTION_VIEW intent pointing at the clear copy.
			File copy = new File(shadowOf(w[0]).getNextStartedActivity().getData().getPath());
			assertTrue(copy.exists());

			// Delivering the viewer's result to the attachment list stands for the user coming
			// back to it.
			shadowOf(att).receiveResult(show, Activity.RESULT_CANCELED, null);
			assertFalse(copy.exists());
		} finally {
			server.stop();
		}
	}

	/** The attachment list of the seeded mail, whose one attachment the server holds as data. */
	EmailAttachments attachments(ExchangeStandIn server, byte[] data) throws Exception {
		server.setCredentials("user", "secret");
		// The id matches report.txt, row 0 of the attachment list.
		server.putAttachment("5:1:0", data);
		seed("127.0.0.1:" + server.getPort());
		// "-1" lifts the size limit so the tap downloads rather than warns.
		limit("-1");
		ReadMail r = read(list(), 0);
		r.findViewById(R.id.imgAttachment).performClick();
		return open(EmailAttachments.class, next(r));
	}

	/** The file the viewer was started with (ACTION_VIEW) holds the attachment in clear. */
	static byte[] viewed(Activity a) throws Exception {
		// Each call takes the next intent off the activity's queue, so any ProgressView intent
		// must already have been taken.
		Intent view = shadowOf(a).getNextStartedActivity();
		assertNotNull(view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The type follows the .txt attachment.
		assertEquals("text/plain", view.getType());
		return read(new FileInputStream(new File(view.getData().getPath())));
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies one byte at a time until read returns -1 at the end of the stream.
		for (int b; (b = in.read()) != -1;)
			out.write(b);
		return out.toByteArray();
	}
}
