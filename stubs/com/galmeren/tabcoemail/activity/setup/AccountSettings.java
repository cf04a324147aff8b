// A stand-in for the embedded POP/IMAP mail module's account settings screen, which is not in this build: it
// closes at once.
package com.galmeren.tabcoemail.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AccountSettings extends Activity {

	public static void actionSettings(Context context, long accountId) {
		Intent intent = new Intent(context, AccountSettings.class);
		intent.putExtra("ACCOUNT_ID", accountId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
