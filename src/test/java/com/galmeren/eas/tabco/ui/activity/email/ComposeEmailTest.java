package com.galmeren.eas.tabco.ui.activity.email;

import static com.galmeren.eas.tabco.ui.activity.PimScreens.ctx;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.dialog;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.message;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.next;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.open;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.settle;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.string;
import static com.galmeren.eas.tabco.ui.activity.email.MailScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.galmeren.eas.Seed;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.exception.ErrorMessages;
import com.galmeren.eas.http.ExchangeStandIn;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.Screens;
import com.sun.net.httpserver.HttpExchange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ComposeEmailTest {
	/**
	 * Group positions in EmailExpList's expandable list, passed to tap, group and rows.
	 */
	static final int DRAFTS = 2, OUTBOX = 3;

	/** Compose from the list's menu. */
	static ComposeEmail compose(EmailExpList a) {
		// The menu item is picked by its title, so a change in its position does not affect this
		// helper.
		menu(a, string(R.string.comp_mail));
		Intent i = next(a);
		assertEquals(ComposeEmail.class.getName(), i.getComponent().getClassName());
		return open(ComposeEmail.class, i);
	}

	/**
	 * Sets all four fields on every call, so each check starts from exactly the values given here.
	 */
	static void type(Activity a, String to, String cc, String subject, String body) {
		((EditText) a.findViewById(R.id.txtComposeTo)).setText(to);
		((EditText) a.findViewById(R.id.txtComposeCc)).setText(cc);
		((EditText) a.findViewById(R.id.txtComposeSubject)).setText(subject);
		((EditText) a.findViewById(R.id.txtComposeMail)).setText(body);
	}

	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * Send needs a recipient, and every address in To and Cc must be well formed; a mail with neither subject
	 * nor body is sent only when confirmed. Nothing is sent otherwise.
	 */
	@Test
	public void sendChecks() {
		reset("127.0.0.1:1");
		ComposeEmail c = compose(list());
		type(c, "", "", "Lunch", "At noon?");
		// An empty To field is refused with address_warning before anything else is checked.
		c.findViewById(R.id.btnComposeSend).performClick();
		assertEquals(string(R.string.address_warning), message(dialog()));
		dialog().dismiss();

		// "bob@example" has no dot in its domain and fails the address check.
		type(c, "bob@example", "", "Lunch", "At noon?");
		c.findViewById(R.id.btnComposeSend).performClick();
		assertEquals(string(R.string.email_address_warning), message(dialog()));
		dialog().dismiss();

		// The To address is valid here, so the refusal comes from the malformed Cc address.
		type(c, "bob@example.com", "ann.example.com", "Lunch", "At noon?");
		c.findViewById(R.id.btnComposeSend).performClick();
		assertEquals(string(R.string.email_address_warning), message(dialog()));
		dialog().dismiss();

		type(c, "bob@example.com", "", "", "");
		c.findViewById(R.id.btnComposeSend).performClick();
		AlertDialog empty = dialog();
		assertEquals(string(R.string.email_body_warning), message(empty));
		// Declining the empty-mail prompt starts nothing and leaves the composer open.
		empty.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(shadowOf(c).getNextStartedActivity());
		assertFalse(c.isFinishing());
	}

	/** Save keeps the mail in Drafts; the draft opens in the composer again and is saved over itself. */
	@Test
	public void draftIsSavedAndReopened() {
		reset("127.0.0.1:1");
		EmailExpList a = list();
		ComposeEmail c = compose(a);
		type(c, "bob@example.com", "", "Plan", "Draft body");
		// Save stores the mail locally and finishes the composer without contacting the server.
		c.findViewById(R.id.btnComposeSaveAsDraft).performClick();
		assertEquals(string(R.string.auto_save_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(c.isFinishing());
		assertEquals(Arrays.asList("1"), column("DB_EAS_LOCAL_EMAIL", "ID", "FOLDER_NAME", "tab_personal_drafts"));

		// Position -1 taps the group header, which expands the Drafts group.
		tap(a, DRAFTS, -1);
		assertEquals("Drafts (1)", group(a, DRAFTS));
		assertTrue(rows(a, DRAFTS).get(0), rows(a, DRAFTS).get(0).startsWith("bob@example.com|Plan|"));
		tap(a, DRAFTS, 0);
		Intent i = next(a);
		assertEquals(ComposeEmail.class.getName(), i.getComponent().getClassName());
		// COMPOSE_TYPE 4 with LOCALDB_ID "1" ties the reopened composer to the stored draft row.
		assertEquals(4, i.getIntExtra("COMPOSE_TYPE", -1));
		assertEquals("1", i.getStringExtra("LOCALDB_ID"));

		ComposeEmail d = open(ComposeEmail.class, i);
		assertEquals("bob@example.com", text(d, R.id.txtComposeTo));
		assertEquals("Plan", text(d, R.id.txtComposeSubject));
		assertEquals("Draft body", text(d, R.id.txtComposeMail));
		((EditText) d.findViewById(R.id.txtComposeSubject)).setText("Plan B");
		d.findViewById(R.id.btnComposeSaveAsDraft).performClick();
		assertTrue(d.isFinishing());
		// The subject is stored encrypted, and the draft count stays at 1, so the second save
		// replaced the row instead of adding one.
		assertEquals("Plan B", decrypt(column("DB_EAS_LOCAL_EMAIL", "sSUBJECT", "FOLDER_NAME", "tab_personal_drafts").get(0)));
		assertEquals(1, column("DB_EAS_LOCAL_EMAIL", "ID", "FOLDER_NAME", "tab_personal_drafts").size());
	}

	/**
	 * A mail the server refuses (401) is kept in the Outbox with its command and the error is shown; the next
	 * send that goes through sends the Outbox too and empties it.
	 */
	@Test
	public void refusedSendGoesToTheOutbox() throws Exception {
		ExchangeStandIn server = new ExchangeStandIn().start();
		try {
			// The wrong password makes the server answer 401, so the first send is refused.
			server.setCredentials("user", "other password");
			reset("127.0.0.1:" + server.getPort());
			EmailExpList a = list();
			final ComposeEmail c = compose(a);
			type(c, "bob@example.com", "", "Lunch", "At noon?");
			settle(() -> c.findViewById(R.id.btnComposeSend).performClick());
			assertEquals(ProgressView.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
			// The refusal text is ErrorMessages.ERR_UNAUTHORIZED followed by the Outbox notice.
			// The mail is kept with COMMAND "SendMail" in tab_personal_outbox, and the server
			// records no mail.
			assertEquals(ErrorMessages.ERR_UNAUTHORIZED + " Mail not sent, saved in outbox.", message(dialog()));
			assertEquals(0, server.getSent().size());
			assertEquals(Arrays.asList("SendMail"), column("DB_EAS_LOCAL_EMAIL", "COMMAND", "FOLDER_NAME", "tab_personal_outbox"));

			tap(a, OUTBOX, -1);
			assertEquals("Outbox (1)", group(a, OUTBOX));
			assertTrue(rows(a, OUTBOX).get(0), rows(a, OUTBOX).get(0).startsWith("bob@example.com|Lunch|"));

			// With the right password set, the next send delivers both mails.
			server.setCredentials("user", Seed.PASSWORD);
			final ComposeEmail c2 = compose(a);
			type(c2, "ann@example.com", "", "Memo", "Read this");
			settle(() -> c2.findViewById(R.id.btnComposeSend).performClick());
			assertEquals(string(R.string.mail_sent_successfully), ShadowToast.getTextOfLatestToast());
			assertEquals(2, server.getSent().size());
			// Index 2 of each recorded send holds the mail text. The waiting Lunch mail is second,
			// after the new Memo, and the Outbox is empty afterwards.
			assertTrue(server.getSent().get(1)[2], server.getSent().get(1)[2].contains("Subject: Lunch"));
			assertEquals(0, column("DB_EAS_LOCAL_EMAIL", "ID", "FOLDER_NAME", "tab_personal_outbox").size());
		} finally {
			server.stop();
		}
	}

	/**
	 * A send the server answers with 449 (provisioning required) is not kept in the Outbox with an error: the
	 * policy is fetched and the mail sent again (the policy request stops in the first commit's xml2wbxml, see
	 * NOTES).
	 */
	@Test
	public void provisioningRequiredSendsAgainAfterThePolicy() throws Exception {
		// This server answers every request with 449 and no body, the provisioning-required
		// status.
		ExchangeStandIn server = new ExchangeStandIn() {
			public void handle(HttpExchange ex) throws IOException {
				ex.getRequestBody().close();
				ex.sendResponseHeaders(449, -1);
				ex.close();
			}
		}.start();
		try {
			reset("127.0.0.1:" + server.getPort());
			final ComposeEmail c = compose(list());
			type(c, "bob@example.com", "", "Lunch", "At noon?");
			settle(() -> c.findViewById(R.id.btnComposeSend).performClick());
			// The policy request reaching EASController.handlePolicy shows the 449 led to a policy
			// fetch rather than to the Outbox.
			assertTrue(Screens.await(() -> Screens.requestStopsInEncoder("EASController.handlePolicy")));
			// No error dialog appears and nothing is kept in the Outbox.
			assertNull(dialog());
			assertEquals(0, column("DB_EAS_LOCAL_EMAIL", "ID", "FOLDER_NAME", "tab_personal_outbox").size());
		} finally {
			server.stop();
		}
	}

	/** A draft opened from Drafts and sent reaches the server and, back in the list, leaves Drafts. */
	@Test
	public void sentDraftLeavesDrafts() throws Exception {
		ExchangeStandIn server = new ExchangeStandIn().start();
		try {
			server.setCredentials("user", Seed.PASSWORD);
			reset("127.0.0.1:" + server.getPort());
			EmailExpList a = list();
			ComposeEmail c = compose(a);
			type(c, "bob@example.com", "", "Plan", "Draft body");
			c.findViewById(R.id.btnComposeSaveAsDraft).performClick();
			tap(a, DRAFTS, -1);
			tap(a, DRAFTS, 0);
			Intent i = next(a);
			final ComposeEmail d = open(ComposeEmail.class, i);
			settle(() -> d.findViewById(R.id.btnComposeSend).performClick());
			assertEquals(1, server.getSent().size());
			// The list removes the draft only when the composer's result code and Intent are
			// handed back to it. Before that, the draft row would still be there.
			settle(() -> shadowOf(a).receiveResult(i, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent()));
			assertEquals(0, column("DB_EAS_LOCAL_EMAIL", "ID", "FOLDER_NAME", "tab_personal_drafts").size());
			assertEquals("Drafts (0)", group(a, DRAFTS));
		} finally {
			server.stop();
		}
	}

	/** A mail opened from the Outbox and sent goes out once and leaves the Outbox; the other waiting mail is retried. */
	@Test
	public void outboxMailIsSentOnce() throws Exception {
		ExchangeStandIn server = new ExchangeStandIn().start();
		try {
			server.setCredentials("user", Seed.PASSWORD);
			reset("127.0.0.1:" + server.getPort());
			long now = System.currentTimeMillis();
			// Two Outbox mails are seeded: Lunch at now and Memo 1000 ms earlier. Row 0 is then
			// opened in the composer.
			EmailUtils.addToLocalFolder(ctx(), mail("", "bob@example.com", "Lunch", "At noon?", now, "1"), "tab_personal_outbox", "SendMail", EMAIL);
			EmailUtils.addToLocalFolder(ctx(), mail("", "ann@example.com", "Memo", "Read this", now - 1000, "1"), "tab_personal_outbox", "SendMail", EMAIL);
			EmailExpList a = list();
			tap(a, OUTBOX, -1);
			tap(a, OUTBOX, 0);
			final ComposeEmail c = open(ComposeEmail.class, next(a));
			settle(() -> c.findViewById(R.id.btnComposeSend).performClick());
			assertEquals(string(R.string.mail_sent_successfully), ShadowToast.getTextOfLatestToast());
			// Exactly two sends are recorded, Lunch then Memo, so the opened mail is not sent a
			// second time alongside the Outbox retry.
			assertEquals(2, server.getSent().size());
			assertTrue(server.getSent().get(0)[2], server.getSent().get(0)[2].contains("Subject: Lunch"));
			assertTrue(server.getSent().get(1)[2], server.getSent().get(1)[2].contains("Subject: Memo"));
			assertEquals(0, column("DB_EAS_LOCAL_EMAIL", "ID", "FOLDER_NAME", "tab_personal_outbox").size());
		} finally {
			server.stop();
		}
	}

	/** A directory search after a wipe shows the wipe message; the compose screen's send failure handling stays out. */
	@Test
	public void directorySearchAfterAWipeShowsTheWipe() {
		reset("127.0.0.1:1");
		ComposeEmail c = compose(list());
		// The wipe flag is set after the composer is open, so only the directory search sees it.
		PolicyHandler.flgWipe = true;
		c.findViewById(R.id.btnGAL).performClick();
		Dialog gal = ShadowDialog.getLatestDialog();
		((EditText) gal.findViewById(R.id.etgal)).setText("smith");
		gal.findViewById(R.id.btn_searchgal).performClick();
		assertTrue(Screens.await(() -> dialog() != null));
		assertTrue(message(dialog()), message(dialog()).startsWith("Device performed a datawipe."));
		// The wipe message comes from the search, and no mail is left in the Outbox.
		assertEquals(0, column("DB_EAS_LOCAL_EMAIL", "ID", "FOLDER_NAME", "tab_personal_outbox").size());
	}

	/** The picked files: a photo whose stream tells only its first part as available, as a pipe does. */
	public static class Photos extends Screens.NoContacts {
		@Override
		public String getType(Uri uri) {
			// Giving a MIME type lets the composer accept the picked URI as an image attachment.
			return "image/png";
		}
	}

	/** A picked attachment goes out whole. */
	@Test
	public void pickedAttachmentIsSentWhole() throws Exception {
		ExchangeStandIn server = new ExchangeStandIn().start();
		try {
			server.setCredentials("user", Seed.PASSWORD);
			reset("127.0.0.1:" + server.getPort());
			// The stream joins two 11-byte parts. SequenceInputStream.available() reports only the
			// current part, 11 of the 22 bytes, so a read that trusts available() would send only
			// "first part,".
			Robolectric.setupContentProvider(Photos.class, "photos");
			Uri uri = Uri.parse("content://photos/1");
			shadowOf(ctx().getContentResolver()).registerInputStream(uri,
					new SequenceInputStream(new ByteArrayInputStream("first part,".getBytes()), new ByteArrayInputStream("second part".getBytes())));
			final ComposeEmail c = compose(list());
			menu(c, string(R.string.mail_attachments));
			// The attachment menu starts a picker, and handing its result back with the URI
			// attaches the photo.
			shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
			type(c, "bob@example.com", "", "Photo", "See it");
			settle(() -> c.findViewById(R.id.btnComposeSend).performClick());
			// The Base64 of all 22 bytes must appear in the sent mail, which proves the second
			// part was read too.
			String b64 = java.util.Base64.getEncoder().encodeToString("first part,second part".getBytes());
			assertTrue(server.getSent().get(0)[2], server.getSent().get(0)[2].contains(b64));
		} finally {
			server.stop();
		}
	}
}
