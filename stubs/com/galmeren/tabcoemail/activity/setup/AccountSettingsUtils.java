// A stand-in for the embedded POP/IMAP mail module's provider settings helper, which is not in this build: only
// the provider entry that UserSelection reads.
package com.galmeren.tabcoemail.activity.setup;

import java.net.URI;

public class AccountSettingsUtils {

	/** A mail provider's server templates; $email, $user and $domain stand for the user's values. */
	public static class Provider {
		public String note;
		public URI incomingUriTemplate;
		public String incomingUsernameTemplate;
		public URI outgoingUriTemplate;
		public String outgoingUsernameTemplate;
	}
}
