// A stand-in for the embedded POP/IMAP mail module's account backup, which is not in this build: it holds no
// mail accounts, so there is nothing to back up.
package com.galmeren.tabcoemail;

import android.content.Context;

public class AccountBackupRestore {

	public static void backupAccounts(Context context) {
	}
}
