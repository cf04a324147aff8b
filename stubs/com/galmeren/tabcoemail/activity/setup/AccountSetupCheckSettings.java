// A stand-in for the embedded POP/IMAP mail module's server check screen, which is not in this build: no mail
// server can be checked, so it closes at once and the check fails.
package com.galmeren.tabcoemail.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.tabcoemail.provider.EmailContent;

public class AccountSetupCheckSettings extends Activity {

	/** Its answer comes back under request 1. */
	public static void actionValidateSettings(Activity fromActivity, EmailContent.Account account,
			boolean checkIncoming, boolean checkOutgoing) {
		fromActivity.startActivityForResult(new Intent(fromActivity, AccountSetupCheckSettings.class), 1);
	}

	/** The same check for an account from the MDM settings; its answer comes back under request 122. */
	public static void actionValidateMDMSettings(Activity fromActivity, EmailContent.Account account,
			boolean checkIncoming, boolean checkOutgoing) {
		fromActivity.startActivityForResult(new Intent(fromActivity, AccountSetupCheckSettings.class), 122);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
