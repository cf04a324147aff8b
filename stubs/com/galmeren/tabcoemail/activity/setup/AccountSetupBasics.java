// A stand-in for the embedded POP/IMAP mail module's first setup screen, which is not in this build: it closes
// at once, with no account set up.
package com.galmeren.tabcoemail.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AccountSetupBasics extends Activity {

	public static void actionNewAccount(Activity fromActivity, int requestCode) {
		fromActivity.startActivityForResult(new Intent(fromActivity, AccountSetupBasics.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
