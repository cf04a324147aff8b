/*
 * Runs EASController jobs against ExchangeStandIn on the loopback, which accepts only the user and
 * password set in setUp. Each test gets a new server and a new controller instance, and tearDown
 * stops the server and drops the account's SyncManager. Checks read what the server recorded, the
 * account after the job, the attachment provider, or the error that comes back.
 */
package com.galmeren.eas.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.email.EmailBean;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.exception.ErrorMessages;
import com.galmeren.eas.http.ExchangeStandIn;
import com.galmeren.eas.tabco.provider.AttachmentProvider;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.email.WebViewDisplay;
import com.galmeren.tabcoemail.provider.AESEncryption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/** The jobs that reach the Exchange server (the stand-in on the loopback) without parseData, and sync jobs that fail before it. */
@RunWith(RobolectricTestRunner.class)
public class EASControllerServerTest {

	private static final String EMAIL = "user@example.com";
	private Application app;
	private ExchangeStandIn server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A static flag, reset so a value set elsewhere in the run does not carry into these jobs.
		EASSync.mIsProgressBarCancelled = false;
		// Dropping the cached controller makes getInstance build one for this test's application.
		EASController.removeInstance(EMAIL);
		server = new ExchangeStandIn().start();
		// An account built with any other password gets a 401.
		server.setCredentials("user", "secret");
	}

	@After
	public void tearDown() {
		server.stop();
		// Removes the queue that execute creates for the account.
		SyncManager.removeInstance(EMAIL);
	}

	/** The account as the screens fill it from its row: server "127.0.0.1:port", SSL off, stored password. */
	private Account account(String password) throws Exception {
		// The password is encrypted with the initp key, as the account row holds it.
		AESEncryption aes = new AESEncryption();
		aes.initp();
		Account account = new Account();
		account.setEmailAddress(EMAIL);
		account.setServerURL("127.0.0.1:" + server.getPort());
		account.setSSL(0);
		account.setUserName("user");
		account.setPassword(aes.Encryptp(password));
		account.setDomain("");
		account.setDeviceID("dev1");
		account.setDeviceType("Android");
		return account;
	}

	@Test
	public void versionCheckTakesTheServersHighestVersion() throws Exception {
		Account account = account("secret");
		EASController.getInstance(app, EMAIL).handleVersion(account);
		// The job stores the chosen version on the account itself.
		assertEquals("12.1", account.getServerType());
	}

	@Test
	public void attachmentIsDownloadedIntoTheProvider() throws Exception {
		byte[] data = "quarterly figures".getBytes("UTF-8");
		server.putAttachment("5:1:0", data);
		// Static fields the download reaches; the progress handler is replaced with one on the
		// main looper and restored in the finally block.
		WebViewDisplay.mApplication = app;
		Handler progress = ProgressView.mHandler;
		ProgressView.mHandler = new Handler(Looper.getMainLooper());
		try {
			assertTrue(EASController.getInstance(app, EMAIL).handleGetAttachment(account("secret"), "report.txt",
					"5:1:0", data.length, "mail7", "GetAttachment"));
		} finally {
			ProgressView.mHandler = progress;
		}

		// The provider row is found by mail id and file name; its ID gives the attachment URI.
		Cursor cur = AttachmentProvider.SQL("mail7", "report.txt");
		assertTrue(cur.moveToFirst());
		String id = cur.getString(cur.getColumnIndex("ID"));
		cur.close();
		AESEncryption aes = new AESEncryption();
		// The stored file is encrypted with the initnp key, not the initp key used for passwords.
		aes.initnp();
		InputStream in = aes.fisDecrypt(app.getContentResolver().openInputStream(AttachmentProvider.getAttachmentUri(id)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;)
			out.write(b);
		// not closed: closing a ParcelFileDescriptor stream needs --add-opens java.base/java.io on JDK 17
		assertArrayEquals(data, out.toByteArray());
	}

	@Test
	public void sentMailReachesTheServer() throws Exception {
		EmailBean mail = new EmailBean();
		mail.setTO("bob@example.com");
		mail.setSubject("Lunch");
		mail.setBody("At noon?");
		// getSent records each request as its command, query string and body.
		assertTrue(EASController.getInstance(app, EMAIL).handleSendMail(account("secret"), mail, "SendMail", 1, null));

		assertEquals(1, server.getSent().size());
		String[] sent = server.getSent().elementAt(0);
		assertEquals("SendMail", sent[0]);
		// The job asks the server to keep a copy in Sent Items.
		assertTrue(sent[1], sent[1].contains("SaveInSent=T"));
		assertTrue(sent[2], sent[2].contains("Subject: Lunch\r\n") && sent[2].contains("At noon?"));
	}

	/** A refused version check (wrong password, 401) comes back to the screen as what 0 with its text. */
	@Test
	public void refusedCommandReportsItsErrorToTheScreen() throws Exception {
		// An array, so the anonymous handler can hand its result out.
		final Message[] result = new Message[1];
		SyncCommand cmd = new SyncCommand();
		cmd.app = app;
		cmd.context = app;
		cmd.account = account("wrong");
		cmd.cmdType = SyncConstants.REQUEST_VERSION;
		cmd.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied, since the looper may reuse the original once handleMessage returns.
				result[0] = Message.obtain(msg);
			}
		};
		// Runs on the account's queue thread, not on the test thread.
		SyncManager.getInstance(EMAIL).execute(cmd);
		// Polls for up to 500 × 10 ms = 5 s, idling the main looper each time so the posted result
		// is delivered.
		for (int i = 0; i < 500 && result[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// A failure arrives as what 0, with the error text and the account's email in its data.
		assertEquals(0, result[0].what);
		assertEquals(ErrorMessages.ERR_UNAUTHORIZED, result[0].getData().getString("errMsg"));
		assertEquals(EMAIL, result[0].getData().getString("EMAIL"));
	}

	/** Contact sync of an account whose settings are not stored fails before any request, and says so. */
	@Test
	public void contactSyncThatFailsReportsItsError() throws Exception {
		try {
			// Nothing is stored for the account, so the job must throw; returning normally fails
			// the test.
			EASController.getInstance(app, EMAIL).syncContacts(account("secret"), null);
			fail("the failed contact sync was reported as done");
		} catch (EASException expected) {
		}
	}

	/** A folder sync response that ends after its first tag fails, and says so. */
	@Test
	public void shortFolderSyncResponseReportsItsError() throws Exception {
		// Only the command tag and an empty value, which ManageFolders must reject with an
		// EASException.
		Vector<String> response = new Vector<String>();
		response.add("FolderSync");
		response.add("");
		try {
			FolderSync.inStance().ManageFolders(app, response, EMAIL);
			fail("the short folder sync response was taken as done");
		} catch (EASException expected) {
		}
	}
}
