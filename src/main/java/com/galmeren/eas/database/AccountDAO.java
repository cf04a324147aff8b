/*
 * Manages the database tables kept for each account and the account registry held in the ACCOUNTS
 * shared preferences. Each account gets up to three tables. Their names join a fixed prefix
 * (account, settings or periodic sync) with the suffix AccountUtils.ihashCode(accountID) returns,
 * so the create and drop methods must build identical names. Most methods just forward to
 * DBManager helpers. selectRows and getRowsCount filter the EMAIL column by the shared
 * AccountUtils.selectedAccount value. Removing an account first tears down its per-account
 * instances, then deletes its preference entries, then drops its tables.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.util.AccountUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AccountDAO extends DBManager {
	static String[] KEY = null;
	static String[] VALUES = null;

	private final String CREATETABLE = "create table ";
	private final String OPENPARA = "(";

	public AccountDAO(Context ctx) throws SQLException {
		super(ctx);
	}

	/**
	 * Creates only the account table, not the settings or periodic sync tables. The statement has
	 * no 'if not exists', and any exception from create is printed and swallowed, so the caller
	 * gets no failure signal.
	 */
	public void createAccount(Context mContext, String accountID) {
		// This column list is repeated in create(Context, String), so a schema change must be made
		// in both places.
		String DATABASE_ACCOUNT_CREATE =
				"create table " + "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(accountID) + OPENPARA
						+ "ID INTEGER PRIMARY KEY autoincrement, " + "SERVER_NAME TEXT not null, "
						+ "SSL INTEGER(1), " + "USERNAME TEXT not null, " + "PASSWORD TEXT not null, "
						+ "DOMAIN TEXT not null, " + "EMAIL TEXT, " + "PIN TEXT, " + "CONFIRM_PIN TEXT, "
						+ "SERVER_TYPE TEXT, " + "SIGNATURE TEXT, " + "POLICY_AEFrqType INTEGER(1), "
						+ "POLICY_AEFrqValue INTEGER(1), " + "MIN_PASS_LENGTH INTEGER(2), "
						+ "PASS_COMPLEXCITY INTEGER(1), " + "DEVICE_WIPE INTEGER(1), " + "POLICY TEXT, "
						+ "LAST_LOGIN INTEGER(10), " + "HAS_NEW_POLICY INTEGER(1), "
						+ "REMEMBER_PIN INTEGER(1), " + "DEV_PASS_ENABLED INTEGER(1), "
						+ "DEV_ENCRYPT INTEGER(1), " + "ATT_ENABLED INTEGER(1), "
						+ "INACTIVE_TIME INTEGER(1), " + "MAX_ATT_SIZE INTEGER(10), "
						+ "ALLOW_SIMPLE_PASS INTEGER(1), " + "DEVICE_PASSWORD_EXPIRATION INTEGER(2), "
						+ "IGNORE_SSL INTEGER(1), " + "ACCOUNT_TYPE INTEGER(2), "
						+ "CONTACT_NATIVE INTEGER(1))";
		try {
			create(DATABASE_ACCOUNT_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void create(Context mContext, String accountID) {
		String DATABASE_ACCOUNT_CREATE =
				"create table " + "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(accountID) + OPENPARA
						+ "ID INTEGER PRIMARY KEY autoincrement, " + "SERVER_NAME TEXT not null, "
						+ "SSL INTEGER(1), " + "USERNAME TEXT not null, " + "PASSWORD TEXT not null, "
						+ "DOMAIN TEXT not null, " + "EMAIL TEXT, " + "PIN TEXT, " + "CONFIRM_PIN TEXT, "
						+ "SERVER_TYPE TEXT, " + "SIGNATURE TEXT, " + "POLICY_AEFrqType INTEGER(1), "
						+ "POLICY_AEFrqValue INTEGER(1), " + "MIN_PASS_LENGTH INTEGER(2), "
						+ "PASS_COMPLEXCITY INTEGER(1), " + "DEVICE_WIPE INTEGER(1), " + "POLICY TEXT, "
						+ "LAST_LOGIN INTEGER(10), " + "HAS_NEW_POLICY INTEGER(1), "
						+ "REMEMBER_PIN INTEGER(1), " + "DEV_PASS_ENABLED INTEGER(1), "
						+ "DEV_ENCRYPT INTEGER(1), " + "ATT_ENABLED INTEGER(1), "
						+ "INACTIVE_TIME INTEGER(1), " + "MAX_ATT_SIZE INTEGER(10), "
						+ "ALLOW_SIMPLE_PASS INTEGER(1), " + "DEVICE_PASSWORD_EXPIRATION INTEGER(2), "
						+ "IGNORE_SSL INTEGER(1), " + "ACCOUNT_TYPE INTEGER(2), "
						+ "CONTACT_NATIVE INTEGER(1))";
		String DATABASE_SETTINGS_CREATE =
				"create table " + "DB_EAS_SETTINGS" + AccountUtils.ihashCode(accountID) + OPENPARA
						+ "COLLECTION TEXT, " + "DIRECT_PUSH INTEGER(1), " + "PERIODIC_SYNC INTEGER(1), "
						+ "EMAIL_FILTERS INTEGER(1), " + "SAVE_SENT_MESSAGES INTEGER(1),"
						+ "CONTACT_FILTERS INTEGER(1), " + "MAIL_ALERT_VIBRATE INTEGER(1), "
						+ "MAIL_ALERT_TONE TEXT, " + "EMAIL_ALERT_FILTERS TEXT, "
						+ "REMINDERS INTEGER(1)," + "EMAIL_THEME INTEGER(1), " + "ENCRYPTION INTEGER(1), "
						+ "EMAIL TEXT " + ")";
		String DATABASE_PERIODIC_SYNC =
				"create table " + "DB_EAS_PERIODIC_SYNC" + AccountUtils.ihashCode(accountID) + OPENPARA
						+ "KEY INTEGER PRIMARY KEY autoincrement, " + "SYNC_TYPE TEXT, "
						+ "START_TIME INTEGER(2), " + "END_TIME INTEGER(2), " + "SYNC_DAYS INTEGER(3), "
						+ "FREQUENCY INTEGER(3), " + "ISACTIVE INTEGER(1) ," + "DAY_SELECTION TEXT, "
						+ "EMAIL TEXT)";
		// All three statements share one try block. If an earlier create throws, the later tables
		// are not attempted.
		try {
			create(DATABASE_ACCOUNT_CREATE);
			create(DATABASE_SETTINGS_CREATE);
			create(DATABASE_PERIODIC_SYNC);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the selected account's settings table again, as create does.
	 */
	public void createSettings(Context mContext) {
		String DATABASE_SETTINGS_CREATE =
				"create table " + "DB_EAS_SETTINGS" + AccountUtils.ihashCode() + OPENPARA + "COLLECTION TEXT, " + "DIRECT_PUSH INTEGER(1), "
						+ "PERIODIC_SYNC INTEGER(1), " + "EMAIL_FILTERS INTEGER(1), "
						+ "SAVE_SENT_MESSAGES INTEGER(1)," + "CONTACT_FILTERS INTEGER(1), "
						+ "MAIL_ALERT_VIBRATE INTEGER(1), " + "MAIL_ALERT_TONE TEXT, "
						+ "EMAIL_ALERT_FILTERS TEXT, " + "REMINDERS INTEGER(1)," + "EMAIL_THEME INTEGER(1), "
						+ "ENCRYPTION INTEGER(1), " + "EMAIL TEXT " + ")";
		try {
			create(DATABASE_SETTINGS_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void insert(Context mContext, String sTable, String[] KEY, String[] VALUES) {
		insert(sTable, KEY, VALUES);
	}

	/**
	 * The parent's update takes the column name and value first and the table third; keep that
	 * order when changing either signature.
	 */
	public void update(String sTable, String sColName, String sColValue, Context mContext, String[] KEY,
			String[] VALUES) {
		update(sColName, sColValue, sTable, KEY, VALUES);
	}

	/**
	 * Passes both column/value pairs, plus the keys and values to write, to the parent's
	 * seven-argument update.
	 */
	public void updateRows(String sTable, String sColName, String sColValue, String sColName2,
			String sColValue2, String[] KEY, String[] VALUES) {
		update(sTable, sColName, sColValue, sColName2, sColValue2, KEY, VALUES);
	}

	public void update(Context mContext, String sTable, String[] KEY, String[] VALUES) {
		update(sTable, KEY, VALUES);
	}

	public Cursor select(Context mContext, String sTable) {
		return selectAll(sTable);
	}

	public Cursor select(Context mContext, String Table, String sColumn, String sVal) {
		return select(Table, sColumn, sVal);
	}

	public void open(Context mContext) {
	}

	public Cursor select(String Table) {
		return selectAll(Table);
	}

	/**
	 * Returns only rows whose EMAIL equals AccountUtils.selectedAccount, so that static must hold
	 * the current account before the call.
	 */
	public Cursor selectRows(String Table) {
		return select(Table, "EMAIL", AccountUtils.selectedAccount);
	}

	public void deleteAll(Context mContext, String sTable) {
		delete(sTable);
	}

	/**
	 * Each stage has its own try block, so a failure in one stage does not stop the next. Inside
	 * the first stage, an exception skips the removeInstance calls that follow it.
	 */
	public void drop(Context mContext, String accountID) {

		try {
			PingHandler.removeInstance(accountID);
			SyncManager.removeInstance(accountID);
			Schedulealarm.removeInstance(accountID);
			EASController.removeInstance(accountID);
		} catch (Exception e) {
		}

		try {
			SharedPreferences accountslist = mContext.getSharedPreferences("ACCOUNTS", 0);
			// The cast is unchecked. A non-String value throws ClassCastException at the getValue
			// comparison, and the inner catch absorbs it.
			Map<String, String> mp = (Map<String, String>) accountslist.getAll();
			SharedPreferences.Editor editor = accountslist.edit();
			Set<Map.Entry<String, String>> s = mp.entrySet();
			Iterator<Map.Entry<String, String>> is = s.iterator();
			Map.Entry<String, String> e;
			// next() runs before hasNext() is checked. On an empty map it throws
			// NoSuchElementException, the inner catch absorbs it, and the loop exits because
			// hasNext() is false. Entries are matched by value, ignoring case, so every key mapped
			// to this account ID is removed.
			do {
				try {
					e = is.next();

					if (e.getValue().equalsIgnoreCase(accountID)) {
						editor.remove(e.getKey());
					}
				} catch (Exception e1) {
				}
			} while (is.hasNext());
			// commit writes the removals synchronously, before any table is dropped.
			editor.commit();
		} catch (Exception e) {
		}
		try {
			drop("DB_EAS_ACCOUNT" + AccountUtils.ihashCode(accountID));
			drop("DB_EAS_SETTINGS" + AccountUtils.ihashCode(accountID));
			drop("DB_EAS_PERIODIC_SYNC" + AccountUtils.ihashCode(accountID));
		} catch (Exception e) {
		}

	}

	/**
	 * Uses the no-argument ihashCode() suffix, the same name createSettings builds, so the two
	 * calls together rebuild that table.
	 */
	public void dropSettings(Context mContext) {
		drop("DB_EAS_SETTINGS" + AccountUtils.ihashCode());
	}

	/**
	 * Unlike drop(Context, String), the removeInstance calls here sit outside any try block. If
	 * one throws, no preferences or tables are touched. Only the account table is dropped here.
	 */
	public void dropAccount(Context mContext, String accountID) {
		PingHandler.removeInstance(accountID);
		SyncManager.removeInstance(accountID);
		EASController.removeInstance(accountID);
		Schedulealarm.removeInstance(accountID);
		SharedPreferences accountslist = mContext.getSharedPreferences("ACCOUNTS", 0);
		Map<String, ?> mp = accountslist.getAll();
		try {
			Map<String, String> accnts = (Map<String, String>) mp;
			SharedPreferences.Editor editor = accountslist.edit();
			Set<Map.Entry<String, String>> s = accnts.entrySet();
			Iterator<Map.Entry<String, String>> is = s.iterator();
			Map.Entry<String, String> e;
			do {
				try {
					e = is.next();

					if (e.getValue().equalsIgnoreCase(accountID)) {
						editor.remove(e.getKey());
					}
				} catch (Exception e1) {
				}
			} while (is.hasNext());
			editor.commit();
		} catch (Exception e) {
		}

		// This is not in a try block, so a failure here reaches the caller after the preference
		// removals are already committed.
		drop("DB_EAS_ACCOUNT" + AccountUtils.ihashCode(accountID));
	}

	public int getRows(Context mContext, String sTable) {
		return getRows(sTable);
	}

	/**
	 * Applies the same EMAIL filter as selectRows, but returns a count from the parent's
	 * selectCount.
	 */
	public int getRowsCount(String sTable) {

		return selectCount(sTable, "EMAIL", AccountUtils.selectedAccount);
	}

	private static void log(final String msg) {
	}
}
