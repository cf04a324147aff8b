// A stand-in for the embedded POP/IMAP mail module's utilities, which are not in this build.
package com.galmeren.tabcoemail;

import android.content.Context;

public class Utility {

	/**
	 * The name of a mail account already set up for this host and user, or null. The stand-in holds no mail
	 * accounts, so there is never one.
	 */
	public static String findDuplicateAccount(Context context, long allowAccountId, String hostName, String userLogin) {
		return null;
	}
}
