// A stand-in for the embedded POP/IMAP mail module's compose screen, which is not in this build: it closes at
// once.
package com.galmeren.tabcoemail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class MessageCompose extends Activity {

	public static void actionCompose(Context context, String uriString, long accountId) {
		Intent intent = new Intent(context, MessageCompose.class);
		intent.setData(Uri.parse(uriString));
		intent.putExtra("ACCOUNT_ID", accountId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
