// A stand-in for the embedded POP/IMAP mail module's search result screen, which is not in this build: it closes
// at once.
package com.galmeren.tabcoemail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SearchMessageList extends Activity {

	public static void actionHandleAccount(Context context, String criteria, long accountId, long mailboxId) {
		Intent intent = new Intent(context, SearchMessageList.class);
		intent.putExtra("CRITERIA", criteria);
		intent.putExtra("ACCOUNT_ID", accountId);
		intent.putExtra("MAILBOX_ID", mailboxId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
