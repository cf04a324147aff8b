/*
 * Wraps DBManager for the purchase table: create builds DB_PURCHASE with five TEXT columns, and
 * the other methods forward table names, keys and values to the inherited insert, update, select,
 * drop and releaseMemory. The Context arguments only pick the overload; no value taken from them
 * is used.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;

public class LicenseDAO extends DBManager {

    public LicenseDAO(Context ctx) {
        super(ctx);
    }

    /**
     * Unlike table creation in ContactDAO, exceptions from create reach the caller here.
     */
    public void create(Context mContext) throws Exception {

        String CREATE_PURCHASE_TABLE = "create table "
                + DBManagerConstants.DB_PURCHASE
                + "( PRODUCT_ID" + " TEXT, " + "ORDER_ID" + " TEXT ," + DBManagerConstants.S_DATE + " TEXT,"
                + DBManagerConstants.DAYNO + " TEXT," + DBManagerConstants.STATUS + " TEXT)";

        create(CREATE_PURCHASE_TABLE);
    }

    public void insert(Context mContext, String sTable, String KEY[],
                       String VALUES[]) {

        insert(sTable, KEY, VALUES);
    }

    /**
     * Reorders the arguments for the inherited update, which takes the filter column and value
     * first and the table third.
     */
    public void update(String sTable, String sColName, String sColValue,
                       Context mContext, String KEY[], String VALUES[]) {

        update(sColName, sColValue, sTable, KEY, VALUES);
    }

    /**
     * Has no filter column; the inherited three-argument update decides which rows change.
     */
    public void update(Context mContext, String sTable, String KEY[],
                       String VALUES[]) {

        update(sTable, KEY, VALUES);
    }

    public Cursor select(Context mContext, String sTable) {

        return selectAll(sTable);
    }

    @Override
    public int releaseMemory() {

        return super.releaseMemory();
    }

    // get selected id from the first row of the table
    public int getSelectedId(Context mContext, String sTable) throws Exception {

        // Returns -1 when the table has no rows; otherwise it returns the SELECTEDID of the first
        // row.
        Cursor cur = select(mContext, sTable);
        cur.moveToFirst();
        int temp = -1;
        if (cur.moveToFirst()) {
            temp = cur.getInt(cur.getColumnIndexOrThrow(DBManagerConstants.SELECTEDID));
        }
        cur.close();
        // The cursor is closed first, then the inherited close() is called.
        close();

        return temp;

    }

    public int getCount(Context mContext, String sTable) throws Exception {
        Cursor cur;
        try {

            cur = select(mContext, sTable);
            // A null cursor and any exception from select both give -1, so -1 signals failure
            // while 0 means an empty table.
            if (cur != null) {
                int iCount = cur.getCount();
                cur.close();
                return iCount;
            } else {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }

    }

    public void drop(Context mContext) {
        drop(DBManagerConstants.DB_PURCHASE);
    }

}
