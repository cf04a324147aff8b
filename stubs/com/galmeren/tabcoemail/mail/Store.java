// A stand-in for the embedded POP/IMAP mail module's remote store, which is not in this build: it opens no
// connection and keeps nothing.
package com.galmeren.tabcoemail.mail;

import android.content.Context;

public class Store {

	public static Store getInstance(String uri, Context context, Object persistence) throws MessagingException {
		return new Store();
	}

	public static void removeInstance(String storeUri) {
	}

	public void delete() throws MessagingException {
	}
}
