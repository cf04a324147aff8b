// A stand-in for the embedded POP/IMAP mail module's account naming screen, which is not in this build: it
// closes at once.
package com.galmeren.tabcoemail.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AccountSetupNames extends Activity {

	public static void actionSetNames(Activity fromActivity, long accountId, boolean easFlowMode) {
		Intent intent = new Intent(fromActivity, AccountSetupNames.class);
		intent.putExtra("ACCOUNT_ID", accountId);
		fromActivity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
