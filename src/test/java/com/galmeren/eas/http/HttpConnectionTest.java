package com.galmeren.eas.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.exception.ErrorMessages;

import java.util.Vector;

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

	/** A watchdog that ran out on another listener's request does not make this mail go out twice. */
	@Test
	public void otherListenersTimeOutDoesNotSendMailAgain() throws Exception {
		ExchangeStandIn server = new ExchangeStandIn().start();
		Account account = new Account();
		account.setServerURL("127.0.0.1:" + server.getPort());
		account.setUserName("user");
		Vector<String> params = new Vector<String>();
		params.addElement("Subject: Hello\r\n\r\nBody");
		params.addElement("");
		params.addElement("1");
		HttpListener other = new HttpListener();
		// as the watchdog task of the other listener sets it before aborting that request
		other.flgTimeOut = true;
		try {
			new HttpListener().ConnectionManager(RuntimeEnvironment.getApplication(), account, "SendMail", params);
			assertEquals(1, server.getSent().size());
		} finally {
			other.flgTimeOut = false;
			server.stop();
		}
	}
}
