/*
 * Stores per-account sync state for each collection in its own table. The table name is
 * "DB_EAS_SYNCKEY" followed by AccountUtils.ihashCode(accountid), so every call must pass the same
 * account id string that was used when the table was created. Rows are matched on COLLECTION_NAME.
 * selectKey does not return its result; it copies the matching row's values into the SyncKey
 * singleton. All public methods synchronize on the DAO instance and ignore their Context argument.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.galmeren.eas.sync.SyncKey;
import com.galmeren.eas.util.AccountUtils;

public class SyncKeyDAO extends DBManager {

	public SyncKeyDAO(Context mContext) {
		super(mContext);

	}

	/**
	 * The CREATE statement has no existence check, and any exception thrown by create is printed
	 * and swallowed, so this method always returns normally.
	 */
	public synchronized void createSyncKey(Context mContext,String accountid) {
		String DATABASE_SYNCKEY_CREATE = "create table " + "DB_EAS_SYNCKEY"+ AccountUtils.ihashCode(accountid) + "("
				+ "COLLECTION_ID " + "INTEGER(2)"
				+ "," + "COLLECTION_NAME" + " TEXT"
				+ "," + "COLLECTION_KEY" + " TEXT"
				+ ", " + "INIT_SYNC" + " TEXT"
				+ ", " + "LAST_SYNC" + " TEXT"
				+ ", " + "ERROR" + " TEXT" + ")";
		try {
			log("Creating synckey table for "+ accountid);
			create(DATABASE_SYNCKEY_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * KEY and VALUES are parallel arrays, with column names in KEY and values at the same index in
	 * VALUES; both are passed unchanged to the inherited insert.
	 */
	public synchronized void insertSyncKey(Context mContext, String[] KEY,
			String[] VALUES, String accountid) {

		insert("DB_EAS_SYNCKEY"+ AccountUtils.ihashCode(accountid), KEY, VALUES);

	}

	/**
	 * Only rows whose COLLECTION_NAME equals sCollectionName are updated, using the same parallel
	 * KEY/VALUES convention as insertSyncKey.
	 */
	public synchronized void updateSyncKey(Context mContext,
			String sCollectionName, String[] KEY, String[] VALUES, String accountid) {
		update("COLLECTION_NAME", sCollectionName, "DB_EAS_SYNCKEY"+ AccountUtils.ihashCode(accountid), KEY,VALUES);

	}

	public synchronized int count(Context mContext, String sCollectionName, String accountid) 
	{
		int count = selectCount("DB_EAS_SYNCKEY"+ AccountUtils.ihashCode(accountid),"COLLECTION_NAME", sCollectionName);
		return count;
	}

	/**
	 * Each matching row overwrites the collection id and key in SyncKey, so with several matches
	 * the last row's values remain. With no match, SyncKey keeps whatever it held before.
	 * Exceptions are printed, and the finally block closes the cursor on every path.
	 */
	public synchronized void selectKey(Context mContext, String sCollectionName, String accountid) {
		Cursor cur;

		log("sCollectionName:.......... " + sCollectionName);
		cur = select("DB_EAS_SYNCKEY"+ AccountUtils.ihashCode(accountid), "COLLECTION_NAME",sCollectionName);
	
		try {
			if (cur.moveToFirst()) {
				do {
					SyncKey
							.instance()
							.setCollectionID(
									cur.getString(cur
											.getColumnIndexOrThrow("COLLECTION_ID")));
					log("^^^^^^^^^^^^sCollectionID: " +
							SyncKey.instance()
							.getCollectionID());

					SyncKey
							.instance()
							.setCollectionSyncKey(
									cur.getString(cur
											.getColumnIndexOrThrow("COLLECTION_KEY")));
					log("^^^^^^^^^^^^^^^sCollectionyncKey: " +
							SyncKey.instance()
							.getCollectionSyncKey());

				} while (cur.moveToNext());
			}
		}
		
		catch (Exception e) {			
			e.printStackTrace();
		}
		finally
		{
			if(cur != null)
				cur.close();
		}

	}

	/**
	 * The cursor is handed to the caller, which must close it.
	 */
	public synchronized Cursor select(Context mContext, String accountid) {

		Cursor cur = selectAll("DB_EAS_SYNCKEY"+ AccountUtils.ihashCode(accountid));

		return cur;

	}

	/**
	 * Any exception from dropping the table is ignored.
	 */
	public synchronized void drop(Context mContext,String accountid) {
		try {
			drop("DB_EAS_SYNCKEY"+ AccountUtils.ihashCode(accountid));
		} catch (Exception ex) {
		}

	}

	private static void log(String string) {
		Log.d("SyncDAO", string);
	}

}
