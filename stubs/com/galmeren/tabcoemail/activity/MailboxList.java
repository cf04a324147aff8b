// A stand-in for the embedded POP/IMAP mail module's folder picker, which is not in this build: it closes at once
// with no folder picked.
package com.galmeren.tabcoemail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MailboxList extends Activity {

	public static void actionSearchHandleAccount(Activity activity, long accountId, int requestCode) {
		Intent intent = new Intent(activity, MailboxList.class);
		intent.putExtra("ACCOUNT_ID", accountId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
