// A stand-in for the embedded POP/IMAP mail module's background mail service, which is not in this build.
package com.galmeren.tabcoemail.service;

import android.content.Context;

public class MailService {

	/** Arms the mail check watchdog; the stand-in has no mail accounts to check. */
	public static void actionSetWatchDog(Context context) {
	}
}
