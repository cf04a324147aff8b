// A stand-in for the embedded POP/IMAP mail module's security policy, which is not in this build: it holds no
// mail account policies, so there is nothing to reduce.
package com.galmeren.tabcoemail;

import android.content.Context;

public class SecurityPolicy {
	private static SecurityPolicy sInstance = null;

	public static synchronized SecurityPolicy getInstance(Context context) {
		if (sInstance == null)
			sInstance = new SecurityPolicy();
		return sInstance;
	}

	public void reducePolicies() {
	}
}
