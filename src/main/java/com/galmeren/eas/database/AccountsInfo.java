/*
 * Keeps a single account list table, DB_EAS_ACCOUNTSLIST, shared by all accounts, and offers thin
 * forwards to DBManager for insert, update, select and row delete. Its columns mirror the
 * per-account account table, but it adds ISDEFAULT and requires only EMAIL to be non-null.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;

public class AccountsInfo extends DBManager {

	private final String CREATETABLE = "CREATE TABLE if not exists ";
	private final String OPENPARA = "(";

	public AccountsInfo(Context ctx) {
		super(ctx);
	}

	/**
	 * With 'if not exists', repeat calls do nothing at the SQL level. An existing table keeps its
	 * old columns even if this list changes.
	 */
	public void createAccountsTable(Context mContext) {
		String DATABASE_ACCOUNT_CREATE =
				"CREATE TABLE if not exists " + "DB_EAS_ACCOUNTSLIST" + " (ID INTEGER PRIMARY KEY autoincrement, "
						+ "SERVER_NAME TEXT, " + "SSL INTEGER(1), " + "USERNAME TEXT, " + "PASSWORD TEXT, "
						+ "ISDEFAULT INTEGER(1), " + "DOMAIN TEXT, " + "EMAIL TEXT not null, "
						+ "PIN TEXT, " + "CONFIRM_PIN TEXT, "
						+ "SERVER_TYPE TEXT, "
						+ "SIGNATURE TEXT, " + "POLICY_AEFrqType INTEGER(1), "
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

	public void insert(Context mContext, String sTable, String[] KEY, String[] VALUES) {
		insert(sTable, KEY, VALUES);
	}

	/**
	 * Returns the parent's result. As in AccountDAO, the column name and value come before the
	 * table.
	 */
	public boolean update(String sTable, String sColName, String sColValue, Context mContext, String[] KEY,
			String[] VALUES) {
		return update(sColName, sColValue, sTable, KEY, VALUES);
	}

	public Cursor select(Context mContext, String sTable) {
		return selectAll(sTable);
	}

	public Cursor select(Context mContext, String Table, String sColumn, String sVal) {
		return select(Table, sColumn, sVal);
	}

	/**
	 * Fetches only the projection columns, using the parent's selectRequired.
	 */
	public Cursor select(Context mContext, String Table, String[] projection) {
		return super.selectRequired(Table, projection);
	}

	public void deleteRow(String sTable, String sColumn, String sVal) {
		delete(sTable, sColumn, sVal);
	}
}
