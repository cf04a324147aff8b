package com.galmeren.eas.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.exception.ErrorMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {

	/** A server that answers after the read time-out gives the "no signal" text the retries test for. */
	@Test
	public void slowServerIsReportedAsNoSignal() throws Exception {
		ExchangeStandIn server = new ExchangeStandIn().start();
		server.delay = 1500;
		Account account = new Account();
		account.setServerURL("127.0.0.1:" + server.getPort());
		account.setUserName("user");
		HttpConnection con = new HttpConnection();
		con.readTimeout = 200;
		try {
			con.getVersion(RuntimeEnvironment.getApplication(), account, "Version");
			fail("no time-out");
		} catch (EASException e) {
			assertEquals(ErrorMessages.ERR_NOSIGNAL, e.getMessage());
		} finally {
			server.stop();
		}
	}
}
