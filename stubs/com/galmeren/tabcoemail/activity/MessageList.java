// A stand-in for the embedded POP/IMAP mail module's message list screen, which is not in this build: it closes
// at once.
package com.galmeren.tabcoemail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MessageList extends Activity {

	public static void actionHandleAccount(Context context, long accountId, int mailboxType) {
		Intent intent = new Intent(context, MessageList.class);
		intent.putExtra("ACCOUNT_ID", accountId);
		intent.putExtra("MAILBOX_TYPE", mailboxType);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
