package com.galmeren.eas.tabco.ui.activity.account;

import static com.galmeren.eas.tabco.ui.activity.StartScreens.click;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.ctx;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.dialog;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.message;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.started;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.galmeren.eas.Seed;
import com.galmeren.eas.http.ExchangeStandIn;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.StartScreens;

import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/** The account form: its checks, and an OK against the Exchange stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSetupTest {

	/** The stand-in, noting each request it gets. */
	static class Server extends ExchangeStandIn {
		/**
		 * A synchronized Vector, because requests are added while the server handles them and the
		 * test reads the list afterwards.
		 */
		final Vector<String> requests = new Vector<String>();

		public void handle(HttpExchange ex) throws IOException {
			// Records the method and the path, with no query string, for example "OPTIONS
			// /Microsoft-Server-ActiveSync".
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
			super.handle(ex);
		}
	}

	private Server server;
	private Thread worker;

	@Before
	public void setUp() {
		// Clears the state that the helpers share, so tests do not see each other's accounts or
		// screens.
		StartScreens.reset();
	}

	@After
	public void tearDown() throws Exception {
		// worker is only set once provisioning() has matched the thread by name, so the
		// field-check test never enters this block.
		if (worker != null) {
			// The provisioning worker never comes back from xml2wbxml (see NOTES); end it so it
			// does not spin on StringUtil's shared fields during later tests.
			try {
				// Thread.stop throws UnsupportedOperationException on newer JDKs; the empty catch
				// lets teardown go on to remove the instance and stop the server.
				worker.stop();
			} catch (UnsupportedOperationException e) {
			}
			SyncManager.removeInstance("new@example.com");
		}
		// Only the OK test starts a server.
		if (server != null)
			server.stop();
	}

	/** The form as ProviderList opens it for "Hotmail, Live, Outlook". */
	private AccountSettings hotmailForm() {
		// The account type is put as a short, so the form only finds it if it reads it with the
		// short getter; an int extra would not match.
		Intent i = new Intent(ctx(), AccountSettings.class).putExtra("ACTION", 6).putExtra("Account Type", (short) 17)
				.putExtra("provider", true);
		// setup() runs create, start and resume, so the views exist before anything is typed.
		return Robolectric.buildActivity(AccountSettings.class, i).setup().get();
	}

	@Test
	public void formRefusesMissingFieldsBadAddressAndListedAccount() {
		// Seeds this address so that the last case hits the "account exists" check.
		Seed.account(ctx(), "listed@hotmail.com", "127.0.0.1:1", true, false);
		AccountSettings form = hotmailForm();
		// Each row holds the username, the password and the string resource name of the expected
		// alert: empty fields, a double "@", a domain with no dot, and the seeded account.
		String[][] cases = { { "", "", "alert_no_information" }, { "some@@hotmail.com", "pw", "alert_NotValid_Email" },
				{ "some@hotmail", "pw", "alert_NotValid_Email" }, { "listed@hotmail.com", "pw", "account_exist" } };
		for (String[] c : cases) {
			type(form, R.id.txtAccSetUsername, c[0]);
			type(form, R.id.txtAccSetPassword, c[1]);
			click(form, R.id.btnAccSetOk);
			// Resolves the resource name to its id at run time, so each case can name its alert as
			// text.
			int id = ctx().getResources().getIdentifier(c[2], "string", ctx().getPackageName());
			// The typed username is the assertion message, which identifies the case that failed.
			assertEquals(c[0], ctx().getString(id), message(dialog()));
			dialog().dismiss();
			// After a refusal the OK button must still be clickable and no screen may have
			// started, so the form stays usable.
			assertTrue(form.findViewById(R.id.btnAccSetOk).isClickable());
			assertNull(shadowOf(form).getNextStartedActivity());
		}
	}

	@Test
	public void okChecksTheServerVersionThenProvisions() throws Exception {
		server = new Server();
		server.start();
		server.setCredentials("corp\\user", "secret");
		// The form as the start opens it for an account without a server type: every field shown.
		Intent i = new Intent(ctx(), AccountSettings.class).putExtra("ACTION", 6);
		AccountSettings form = Robolectric.buildActivity(AccountSettings.class, i).setup().get();
		type(form, R.id.txtAccSetServer, "127.0.0.1:" + server.getPort());
		((CheckBox) form.findViewById(R.id.chckBxAccSetSsl)).setChecked(false);
		type(form, R.id.txtAccSetUsername, "user");
		type(form, R.id.txtAccSetPassword, "secret");
		type(form, R.id.txtAccSetDomain, "corp");
		type(form, R.id.txtAccSetEmailAdd, "new@example.com");
		click(form, R.id.btnAccSetOk);

		Intent progress = started(form, ProgressView.class, 33);
		assertEquals(ctx().getString(R.string.fetching_version_info), progress.getStringExtra("PROGRESSBAR_LABEL"));
		// Polls for up to 20000 ms until the worker's stack shows AccountHandler.handlePolicy.
		assertTrue(StartScreens.waitFor(() -> provisioning() != null, 20000));
		assertEquals(Arrays.asList("OPTIONS /Microsoft-Server-ActiveSync"), server.requests);
	}

	/** The account's sync worker once it is in the provisioning request (it got past the version check). */
	private Thread provisioning() {
		// A snapshot of the live threads, each with its stack.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("SyncManager new@example.com")) {
				// The thread is kept as soon as its name matches, even before it is in
				// handlePolicy, so tearDown can still end it if the wait times out.
				worker = t;
				for (StackTraceElement e : t.getStackTrace())
					if (e.getClassName().endsWith("AccountHandler") && e.getMethodName().equals("handlePolicy"))
						return t;
			}
		}
		// null keeps waitFor polling.
		return null;
	}
}
