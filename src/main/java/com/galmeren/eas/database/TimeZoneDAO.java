/*
 * Holds a single timezone choice in DB_TIMEZONE, with columns SELECTEDID and OVERRIDE. Unlike the
 * account tables, this table name carries no account suffix. Most methods take the table name from
 * the caller and forward to the inherited helpers.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;

public class TimeZoneDAO extends DBManager {
	public TimeZoneDAO(Context ctx) {
		super(ctx);
	}
	
	public void create(Context mContext) throws Exception{
		String CREATE_TIMEZONE_TABLE = "create table DB_TIMEZONE( SELECTEDID INTEGER(1), OVERRIDE INTEGER(1) )";
		create(CREATE_TIMEZONE_TABLE);
	}
	
	public void insert(Context mContext, String sTable, String[] KEY, String[] VALUES) {
		insert(sTable, KEY, VALUES);
	}
	
	public void update(String sTable, String sColName, String sColValue, Context mContext, String[] KEY, String[] VALUES) {
		update(sColName, sColValue, sTable, KEY, VALUES);
	}
	
	public void update(Context mContext, String sTable, String[] KEY, String[] VALUES) {
		update(sTable, KEY, VALUES);
	}

	public Cursor select(Context mContext, String sTable){
		Cursor cur = selectAll(sTable);
		return cur;
	}
	
	/**
	 * Reads SELECTEDID from the first row only and returns -1 when the table is empty. It closes
	 * the cursor and then calls close() on the manager before returning.
	 */
	public int getSelectedId(Context mContext, String sTable) throws Exception {
		int iSelectedId = -1;
		Cursor cur = select(mContext, sTable);
		cur.moveToFirst();
		if (cur.moveToFirst()) {
			iSelectedId = cur.getInt(cur.getColumnIndexOrThrow("SELECTEDID"));
		}
		cur.close();
		close();
		return iSelectedId;
	}
	
	public void drop(Context mContext) {
	}

	/**
	 * Returns -1 when select throws or gives null; otherwise it returns the row count, which is 0
	 * for an empty table.
	 */
	public int getCount(Context mContext, String sTable) throws Exception {
		int iCount = -1;
		try {
			Cursor cur = select(mContext, sTable);
			if (cur != null) {
				iCount = cur.getCount();
				cur.close();
			}
		}
		catch (Exception ex) {
			return -1;
		}
		return iCount;

	}

}
