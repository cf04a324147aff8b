/*
 * Writes one provisioned account through AccountDAO, SyncKeyDAO and AccountsInfo, then adds it to
 * the ACCOUNTS preferences and makes it the selected account. The account and settings tables are
 * named by a fixed prefix plus AccountUtils.ihashCode of the email, and the sync-key and list
 * tables are created through calls that take the email, so each seeded email gets its own set.
 */
package com.galmeren.eas;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.tabcoemail.provider.AESEncryption;

import java.util.Calendar;

/**
 * Seeds an account the way provisioning and PinPrompt leave it (the first commit's provisioning writes under a
 * blank table name, see NOTES), through the app's own DAO classes and table names.
 */
public class Seed {

	/**
	 * Stored in both the PIN and CONFIRM_PIN columns.
	 */
	public static final String PIN = "1234";
	/**
	 * Goes into the account row only in the form Encryptp gives after initp, never as is.
	 */
	public static final String PASSWORD = "secret";

	/**
	 * Account row, settings (all four collections), periodic-sync table, sync keys (synced when keyed),
	 * the accounts list (default when asked) and the ACCOUNTS preferences; selects the account.
	 */
	public static String account(Context ctx, String email, String server, boolean isDefault, boolean keyed) {
		String hash = String.valueOf(AccountUtils.ihashCode(email));
		AESEncryption aes = new AESEncryption();
		String password = PASSWORD;
		// initp must run before Encryptp; any failure is rethrown, so the plain value assigned
		// above is never written.
		try {
			aes.initp();
			password = aes.Encryptp(PASSWORD);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		AccountDAO acd = new AccountDAO(ctx);
		// The table must exist before the inserts below.
		acd.create(ctx, email);
		// Names and values are parallel arrays matched by position, so a new column needs its
		// value at the same index; LAST_LOGIN gets today's day of the month.
		acd.insert(ctx, "DB_EAS_ACCOUNT" + hash,
				new String[] { "SERVER_NAME", "SSL", "USERNAME", "PASSWORD", "DOMAIN", "EMAIL", "PIN", "CONFIRM_PIN",
						"SERVER_TYPE", "SIGNATURE", "POLICY_AEFrqType", "POLICY_AEFrqValue", "MIN_PASS_LENGTH",
						"PASS_COMPLEXCITY", "DEVICE_WIPE", "POLICY", "LAST_LOGIN", "HAS_NEW_POLICY", "REMEMBER_PIN",
						"DEV_PASS_ENABLED", "DEV_ENCRYPT", "ATT_ENABLED", "INACTIVE_TIME", "MAX_ATT_SIZE",
						"ALLOW_SIMPLE_PASS", "DEVICE_PASSWORD_EXPIRATION", "IGNORE_SSL", "ACCOUNT_TYPE", "CONTACT_NATIVE" },
				new String[] { server, "0", "user", password, "", email, PIN, PIN, "", "", "0", "0", "4", "0", "0", "0",
						String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), "0", "0", "0", "0", "1", "0",
						"0", "1", "0", "0", "13", "0" });
		// The last value, the email, pairs with the EMAIL column.
		acd.insert(ctx, "DB_EAS_SETTINGS" + hash,
				new String[] { "COLLECTION", "DIRECT_PUSH", "PERIODIC_SYNC", "EMAIL_FILTERS", "SAVE_SENT_MESSAGES",
						"CONTACT_FILTERS", "MAIL_ALERT_VIBRATE", "MAIL_ALERT_TONE", "EMAIL_ALERT_FILTERS", "REMINDERS",
						"EMAIL_THEME", "ENCRYPTION", "EMAIL" },
				new String[] { "EMAIL,CONTACT,CALENDAR,TASKS", "0", "0", "3", "1", "0", "0", "", "", "1", "0", "0", email });
		acd.close();
		SyncKeyDAO syd = new SyncKeyDAO(ctx);
		syd.createSyncKey(ctx, email);
		String[] cols = { "COLLECTION_ID", "COLLECTION_NAME", "COLLECTION_KEY" };
		// Each pair is a collection id and name; keyed decides whether every COLLECTION_KEY is "1"
		// or "0".
		String[][] collections = { { "5", "Inbox" }, { "2", "Contacts" }, { "3", "Calendar" }, { "4", "Tasks" } };
		for (String[] c : collections)
			syd.insertSyncKey(ctx, cols, new String[] { c[0], c[1], keyed ? "1" : "0" }, email);
		syd.close();
		AccountsInfo ai = new AccountsInfo(ctx);
		ai.createAccountsTable(ctx);
		ai.insert(ctx, "DB_EAS_ACCOUNTSLIST", new String[] { "EMAIL", "ISDEFAULT", "USERNAME" },
				new String[] { email, isDefault ? "1" : "0", email });
		ai.close();
		// The entry's key is the current number of entries: "0" for the first account, "1" for the
		// next, so seeding the same email twice adds a second entry.
		SharedPreferences accounts = ctx.getSharedPreferences("ACCOUNTS", 0);
		accounts.edit().putString(String.valueOf(accounts.getAll().size()), email).commit();
		// A static field, so the last account seeded is the selected one.
		AccountUtils.selectedAccount = email;
		return email;
	}
}
