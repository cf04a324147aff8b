// A stand-in for the embedded POP/IMAP mail module's content classes, which are not in this build. Its provider
// is absent, so no mail account is stored or found.
package com.galmeren.tabcoemail.provider;

import android.content.Context;
import android.net.Uri;

public class EmailContent {
	private static final String CONTENT = "content://com.galmeren.tabcoemail.provider/";

	public static class Account {
		public static final Uri CONTENT_URI = Uri.parse(CONTENT + "account");

		public long mId = -1;
		// Only what is read back is kept.
		private String mEmailAddress, mStoreUri;

		/** There is no stored mail account, so this is always null. */
		public static Account restoreAccountWithId(Context context, long id) {
			return null;
		}

		public String getEmailAddress() {
			return mEmailAddress;
		}

		public void setEmailAddress(String emailAddress) {
			mEmailAddress = emailAddress;
		}

		public String getStoreUri(Context context) {
			return mStoreUri;
		}

		public void setStoreUri(Context context, String storeUri) {
			mStoreUri = storeUri;
		}

		public void setSenderUri(Context context, String senderUri) {
		}

		public void setDisplayName(String displayName) {
		}

		public void setDeletePolicy(int deletePolicy) {
		}

		public void setSyncInterval(int minutes) {
		}

		public void setDefaultAccount(boolean isDefault) {
		}

		/** The provider is absent, so the account is not stored. */
		public void save(Context context) {
		}
	}

	public static class SearchMessage {
		public static final Uri CONTENT_URI = Uri.parse(CONTENT + "searchmessage");
	}

	public static class SBody {
		public static final Uri CONTENT_URI = Uri.parse(CONTENT + "sbody");
	}
}
