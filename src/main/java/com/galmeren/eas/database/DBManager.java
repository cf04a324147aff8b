/*
 * Wraps one SQLite database behind generic and table-specific query, insert, update, delete and
 * DDL helpers, each run while holding the static MyLock monitor. The constructor calls open, which
 * builds the inner SQLiteOpenHelper and asks it for a writable handle; the platform runs the
 * helper's onUpgrade migration during that step. Per-account tables are named by appending the
 * AccountUtils.ihashCode result to a base table name. Most readers hand back a live Cursor that
 * the caller must close, while the count and max helpers close their own cursor before returning.
 */
package com.galmeren.eas.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galmeren.eas.util.AccountUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Every public operation needs the handle set by open, so an instance is usable straight after
 * construction and until close is called.
 */
public class DBManager implements DBManagerConstants {
	 
    /**
     * Replaced on each open call; close releases it after closing the database handle.
     */
    private Database mDBHelper;
    private SQLiteDatabase mDb;
    /**
     * Static, so each new instance overwrites the context used by every instance's later open
     * calls.
     */
    private static Context mCtx = null;
    private static final String TAG = "DBManager";
    private static final String CREATETABLE = "create table ";
    private static final String OPENPARA = "(";
    /**
     * Shared monitor for all instances: each method below wraps its database call in
     * synchronized(MyLock). The lock covers only the call itself, so a returned cursor is read by
     * the caller outside it.
     */
    public static String MyLock = "Lock";

    /**
     * Opens at once, so the schema migration in Database.onUpgrade runs as part of the first
     * construction after a version change.
     */
    public DBManager(Context ctx) {
        mCtx = ctx;
        open();
    }

    /**
     * Builds a fresh helper on every call; getWritableDatabase creates or upgrades the database
     * file before returning and throws SQLException if it cannot be opened.
     */
    public DBManager open() throws SQLException {
    	synchronized (MyLock) {
        mDBHelper = new Database(mCtx);
        mDb = mDBHelper.getWritableDatabase();
        return this;
    	}
    }

    /**
     * Closes the handle before the helper and swallows any exception, so a repeated close or a
     * failed close does not reach the caller.
     */
    public void close() {
    	synchronized (MyLock) {
    		try {
    		if(mDb != null && mDb.isOpen()) {
    			mDb.close();
    		}
    		if(mDBHelper != null) {
    			mDBHelper.close();
    		}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }

    /**
     * Runs the given text as one SQL statement, so callers pass a complete CREATE TABLE (or other
     * DDL) statement, not just a table name.
     */
    public void create(String TABLE) throws SQLException {
        log("TABLE:" + TABLE);
        synchronized (MyLock) {
        mDb.execSQL(TABLE);
        }
    }

    public Cursor selectAll(String TABLE) {
    	synchronized (MyLock) {
        return mDb.query(TABLE, null, null, null, null, null, null);
    	}
    }

    public Cursor selectRequired(String TABLE, String[] Projection) {
    	synchronized (MyLock) {
        return mDb.query(TABLE, Projection, null, null, null, null, null);
    	}
    }

    /**
     * Delegates to the static SQLiteDatabase.releaseMemory and returns the number of bytes it
     * reports freed; it touches no instance state and takes no lock.
     */
    public int releaseMemory() {
        return SQLiteDatabase.releaseMemory();
    }

    /**
     * Counts distinct rows where sColumn equals sValue (bound as a parameter). The cursor is
     * closed inside the try and again in finally; the finally close covers the path where getCount
     * throws.
     */
    public int selectCount(String TABLE, String sColumn, String sValue)
            throws SQLException {
    	synchronized (MyLock) {
        Cursor mCursor = null;
        try {
            // The leading true makes this a SELECT DISTINCT, so fully identical rows are counted
            // once.
            mCursor = mDb.query(true, TABLE, null, sColumn + "=?",
                    new String[] { sValue }, null, null, null, null);
            int iRows = mCursor.getCount();
            mCursor.close();
            return iRows;
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
    	}
    }

    /**
     * Same distinct count as the single-column form, with both conditions joined by AND and both
     * values bound as parameters.
     */
    public int selectCount(String TABLE, String sColumn, String sValue,
            String sColumn2, String sValue2) throws SQLException {
    	synchronized (MyLock) {
        Cursor mCursor = null;
        try {
            mCursor = mDb.query(true, TABLE, null, sColumn + "=?"
                    + " and " + sColumn2 + "=?", new String[] { sValue, sValue2 },
                    null, null, null, null);
            int iRows = mCursor.getCount();
            return iRows;
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
    	}
    }

    /**
     * Returns distinct rows matching two column=value conditions; the caller owns the cursor and
     * must close it.
     */
    public Cursor select(String TABLE, String sColumn, String sValue,
            String sColumn2, String sValue2) throws SQLException {
    	synchronized (MyLock) {
        return mDb.query(true, TABLE, null, sColumn + "=?"
                + " and " + sColumn2 + "=?", new String[] { sValue, sValue2 }, null, null,
                null, null);
    	}
    }

    public Cursor select(String TABLE, String sColumn, String sValue,
            String sColumn2, String sValue2, String sColumn3, String sValue3)
            throws SQLException {
    	synchronized (MyLock) {
        return mDb.query(true, TABLE, null, sColumn + "=?"
                + " and " + sColumn2 + "=?" + " and "
                + sColumn3 + "=?", new String[] { sValue, sValue2, sValue3 }, null, null, null, null);
    	}
    }

    /**
     * Single-condition distinct select; the log call is a no-op, so it adds nothing at runtime.
     */
    public Cursor select(String TABLE, String sColumn, String sValue)
            throws SQLException {
    	synchronized (MyLock) {
    	log("TABLE: "+TABLE+" sColumn: "+sColumn+" sValue:"+sValue+" mDb:"+mDb);
        Cursor mCursor = mDb.query(true, TABLE, null, sColumn + "=?",
                new String[] { sValue }, null, null, null, null);
        return mCursor;
    	}
    }

    /**
     * Returns mail rows of one folder for an account, leaving out any MAILID listed in that
     * account's deleted-items table.
     */
    public Cursor selectMails(String sColVal, String sOrder, String accountID)
            throws SQLException {
    	synchronized (MyLock) {
    		// DATE sorts newest-first; any other sort column sorts ascending. For example sOrder
    		// "SUBJECT" gives "order by upper(SUBJECT) asc".
    		String sBy = "desc";
    		if (!(sOrder.equals("DATE"))) {
    			sBy = "asc";
    		}
    		// Both tables carry the same AccountUtils.ihashCode(accountID) suffix, so the
    		// exclusion only looks at the same account's deleted list; sOrder is pasted in as a
    		// column name while the folder name is bound.
    		String sQuery = "select * from DB_EAS_EMAIL"
    				+ AccountUtils.ihashCode(accountID)
    				+ " where MAILID not in (select MAILID from DB_EAS_DELETEDITEMS"
    				+ AccountUtils.ihashCode(accountID)
    				+ ") and FOLDER_NAME=?"
    				+ " order by upper(" + sOrder + ") " + sBy;
    		return mDb.rawQuery(sQuery, new String[] { sColVal });
    	}
    }
    
    /**
     * Same as the four-argument-free form above, but selects only the given projection text; it
     * locks both the instance (method synchronized) and MyLock.
     */
    public synchronized Cursor selectMails(String sColVal, String projection, String sOrder, String accountID)
    		throws SQLException {
    	synchronized (MyLock) {
    		String sBy = "desc";
    		if (!(sOrder.equals("DATE"))) {
    			sBy = "asc";
    		}
    		String sQuery = "select "+projection+" from DB_EAS_EMAIL"
    				+ AccountUtils.ihashCode(accountID)
    				+ " where MAILID not in (select MAILID from DB_EAS_DELETEDITEMS"
    				+ AccountUtils.ihashCode(accountID)
    				+ ") and FOLDER_NAME=?"
    				+ " order by upper(" + sOrder + ") " + sBy;
    		return mDb.rawQuery(sQuery, new String[] { sColVal });
    	}
    }

    /**
     * Despite returning a Cursor rather than a number, it yields the full unread Inbox rows
     * (READ_STATUS '0') not in the deleted list; the caller reads getCount and closes it.
     */
    public Cursor selectUnreadMailsCount(String accountID)
            throws SQLException {
    	synchronized (MyLock) {
    		String sQuery = "select * from DB_EAS_EMAIL"
    				+ AccountUtils.ihashCode(accountID)
    				+ " where MAILID not in (select MAILID from DB_EAS_DELETEDITEMS"
    				+ AccountUtils.ihashCode(accountID)
    				+ ") and FOLDER_NAME='Inbox' and READ_STATUS='0'";
    		return mDb.rawQuery(sQuery, null);
    	}
    }

    /**
     * Returns rows whose sColumn lies between two text bounds and whose RECUR_TYPE is the empty
     * string, the complement of selectRecurEvents.
     */
    public Cursor selectByRange(String TABLE, String sColumn, String sValue1,
            String sValue2) throws SQLException, CursorIndexOutOfBoundsException {
    	synchronized (MyLock) {
        // The % characters sit inside a BETWEEN, not a LIKE, so they are literal characters in the
        // text bounds. Rows with a NULL RECUR_TYPE match neither this query nor selectRecurEvents.
        String passQuery = "select * from " + TABLE + " where " + sColumn
                + " between '" + sValue1 + "%' and '" + sValue2
                + "%' and RECUR_TYPE=''";
        return mDb.rawQuery(passQuery, null);
    	}
    }

    /**
     * Rows with any non-empty RECUR_TYPE; the caller closes the cursor.
     */
    public Cursor selectRecurEvents(String TABLE) throws SQLException, CursorIndexOutOfBoundsException {
    	synchronized (MyLock) {
        String recQuery = "select * from " + TABLE + " where RECUR_TYPE <> ''";
        return mDb.rawQuery(recQuery, null);
    	}
    }

    /**
     * The second number is the lower bound: sValue1=100 and sValue2=40 give "between 40 and 100".
     * If sValue2 is larger than sValue1, SQLite's BETWEEN matches nothing.
     */
    public Cursor selectReminder(String TABLE, String sColumn, long sValue1,
            long sValue2) throws SQLException {
    	synchronized (MyLock) {
        String passQuery = "select * from " + TABLE + " where " + sColumn
                + " between " + sValue2 + " and " + sValue1;
        return mDb.rawQuery(passQuery, null);
    	}
    }

    /**
     * Rows where sColumn equals sValue, ordered case-insensitively by the order column: DATE
     * descending, anything else ascending.
     */
    public Cursor selectFiredReminders(String TABLE, String sColumn,
            String sValue, String order) throws SQLException {
    	synchronized (MyLock) {
    		String sBy = "desc";
    		if (!(order.equals("DATE"))) {
    			sBy = "asc";
    		}
    		String execQuery = "select * from " + TABLE + " where " + sColumn + " = '"
    				+ sValue + "' order by upper(" + order + ") " + sBy;
    		return mDb.rawQuery(execQuery, null);
    	}
    }

    /**
     * Matches a quoted text value on the first column and an unquoted numeric value on the second.
     */
    public Cursor selectUpcomingReminder(String TABLE, String colName1,
            String colValue1, String colName2, long colValue2)
            throws SQLException {
    	synchronized (MyLock) {
        String query = "select * from " + TABLE + " where " + colName1 + " = '"
                + colValue1 + "' and " + colName2 + " = " + colValue2;
        return mDb.rawQuery(query, null);
    	}
    }

    /**
     * Substring match: colValue "lunch" becomes the bound pattern "%lunch%". SQLite's LIKE ignores
     * case for ASCII letters by default.
     */
    public Cursor selectEventByTitle(String TABLE, String colName,
            String colValue) {
    	synchronized (MyLock) {
        String query = "select * from " + TABLE + " where " + colName
                + " like ?";
        return mDb.rawQuery(query, new String[] { "%" + colValue + "%" });
    	}
    }

    /**
     * The cursor always has one row; its single column is NULL when the table has no rows.
     */
    public Cursor getLatestClientId(String TABLE) throws SQLException {
    	synchronized (MyLock) {
    		String idQuery = "select max(clientid) from " + TABLE;
    		return mDb.rawQuery(idQuery, null);
    	}

    }

    /**
     * Incomplete tasks (COMPLETE=0). PRIORITY is always sorted descending without upper; DATE
     * sorts descending and other columns ascending, through upper for case-insensitive text order.
     */
    public Cursor selectActiveTasks(String TABLE, String sortType) {
    	synchronized (MyLock) {
    		String sBy = "desc";
    		if (!(sortType.equals("DATE"))) {
    			sBy = "asc";
    		}
    		String exQuery;
    		// The PRIORITY branch skips upper so that the column's stored values are compared
    		// as-is rather than as upper-cased text.
    		if (sortType.equals("PRIORITY"))
    			exQuery = "select * from " + TABLE + " where COMPLETE=0"
    					+ " order by " + sortType + " desc";
    		else
    			exQuery = "select * from " + TABLE + " where COMPLETE=0"
    					+ " order by upper(" + sortType + ") " + sBy;
    		return mDb.rawQuery(exQuery, null);
    	}
    }

    /**
     * Same ordering rules as selectActiveTasks, but for completed tasks (COMPLETE=1).
     */
    public Cursor selectCompleteTasks(String TABLE, String sortType) {
    	synchronized (MyLock) {
    		String sBy = "desc";
    		if (!(sortType.equals("DATE"))) {
    			sBy = "asc";
    		}
    		String exQuery;
    		if (sortType.equals("PRIORITY"))
    			exQuery = "select * from " + TABLE + " where COMPLETE=1"
    					+ " order by " + sortType + " desc";
    		else
    			exQuery = "select * from " + TABLE + " where COMPLETE=1"
    					+ " order by upper(" + sortType + ") " + sBy;
    		return mDb.rawQuery(exQuery, null);
    	}
    }

    /**
     * Incomplete tasks whose DUE_DATE compares as text below value, so value must use the same
     * text format as the stored dates.
     */
    public Cursor selectOverDueTasks(String TABLE, String value, String sortType) {
    	synchronized (MyLock) {
    		String sBy = "desc";
    		if (!(sortType.equals("DATE"))) {
    			sBy = "asc";
    		}
    		String exQuery;
    		if (sortType.equals("PRIORITY"))
    			exQuery = "select * from " + TABLE
    					+ " where COMPLETE=0 and DUE_DATE < '" + value+"'"
    					+ " order by " + sortType + " desc";
    		else
    			exQuery = "select * from " + TABLE
    					+ " where COMPLETE=0 and DUE_DATE < '" + value+"'"
    					+ " order by upper(" + sortType + ") " + sBy;
    		return mDb.rawQuery(exQuery, null);
    	}
    }

    /**
     * Incomplete tasks with DUE_DATE between two text bounds; as in selectByRange, the %
     * characters are literal text, not wildcards.
     */
    public Cursor selectTodayDueTasks(String TABLE, String value1,
            String value2, String sortType) {
    	synchronized (MyLock) {
    		String sBy = "desc";
    		if (!(sortType.equals("DATE"))) {
    			sBy = "asc";
    		}
    		String exQuery;
    		if (sortType.equals("PRIORITY"))
    			exQuery = "select * from " + TABLE
    					+ " where COMPLETE=0 and DUE_DATE between '" + value1
    					+ "%' and '" + value2 + "%' order by " + sortType
    					+ " desc";
    		else
    			exQuery = "select * from " + TABLE
    					+ " where COMPLETE=0 and DUE_DATE between '" + value1
    					+ "%' and '" + value2 + "%' order by upper(" + sortType
    					+ ") " + sBy;
    		return mDb.rawQuery(exQuery, null);
    	}
    }

    /**
     * All tasks, complete or not, using the same ordering rules as selectActiveTasks.
     */
    public Cursor selectSortedTasks(String TABLE, String sortType) {
    	synchronized (MyLock) {
    		String sBy = "desc";
    		if (!(sortType.equals("DATE"))) {
    			sBy = "asc";
    		}
    		String exQuery;
    		if (sortType.equals("PRIORITY"))
    			exQuery = "select * from " + TABLE + " order by " + sortType
    					+ " desc";
    		else
    			exQuery = "select * from " + TABLE + " order by upper("
    					+ sortType + ") " + sBy;
    		return mDb.rawQuery(exQuery, null);
    	}
    }

    /**
     * Rows whose serverid column currently holds clientId get the new serverId and the given
     * event_status in one statement.
     */
    public void updateClientID(String TABLE, String clientId, String serverId, String status)
            throws SQLException {
    	synchronized (MyLock) {
    		String updQuery = "update " + TABLE + " set serverid='" + serverId + "',event_status='" + status + "'"
    				+ " where serverid='" + clientId + "'";
    		mDb.execSQL(updQuery);
    	}
    }
    
    /**
     * Same replacement as updateClientID, but sets task_status instead of event_status.
     */
    public void updateTaskClientID(String TABLE, String clientId, String serverId, String status)
            throws SQLException {
    	synchronized (MyLock) {
    		String updQuery = "update " + TABLE + " set serverid='" + serverId + "',task_status='" + status + "'"
    				+ " where serverid='" + clientId + "'";
    		mDb.execSQL(updQuery);
    	}
    }

    /**
     * Every row whose serverid is the empty string receives the same value, so this is meant for
     * tables where at most one such row should be pending.
     */
    public void updateEventServerID(String TABLE, String value) {
    	synchronized (MyLock) {
    		String updQuery = "update " + TABLE + " set serverid='" + value + "'"
    				+ " where serverid = ''";
    		mDb.execSQL(updQuery);
    	}
    }

    /**
     * Resets event_status from '2' to '0' on all rows of the table; rows in other states are left
     * alone.
     */
    public void updateEventStatus(String TABLE) {
    	synchronized (MyLock) {
    		String updQuery = "update " + TABLE + " set event_status='0'" + " where event_status = '2'";
    		mDb.execSQL(updQuery);
    	}
    }
    
    /**
     * Task counterpart of updateEventStatus: every task_status of '2' becomes '0'.
     */
    public void updateTaskStatus(String TABLE) {
    	synchronized (MyLock) {
    		String updQuery = "update " + TABLE + " set task_status='0'" + " where task_status = '2'";
    		mDb.execSQL(updQuery);
    	}
    }

    /**
     * Sets OFF_TYPE on all rows sharing serverId; the log call is a no-op.
     */
    public void updateOfflineEventType(String TABLE, String serverId, String type) {
    	synchronized (MyLock) {
    		String updQuery = "update " + TABLE + " set OFF_TYPE='" + type + "'"
    				+ " where SERVERID='" + serverId + "'";
    		log("updQuery: " + updQuery);
    		mDb.execSQL(updQuery);
    	}
    }

    /**
     * Marks only the reminder with this serverId and this minute offset as FIRED, so other offsets
     * of the same item stay unfired.
     */
    public void updateReminderStatus(String TABLE, String serverId, long mins) {
    	synchronized (MyLock) {
    		String updQuery = "update " + TABLE + " set REM_STATUS='FIRED'"
    				+ " where SERVERID = '" + serverId + "' and REM_MINS = " + mins;
    		mDb.execSQL(updQuery);
    	}
    }

    /**
     * Counts rows by fetching the whole table into a cursor; the finally block closes it even if
     * getCount throws.
     */
    public int getRows(String TABLE) {
    	synchronized (MyLock) {
    		Cursor mCursor = null;
    		try {
    			mCursor = mDb.query(TABLE, null, null, null, null, null, null);
    			int iRows = mCursor.getCount();
    			return iRows;
    		} finally {
    			if (mCursor != null) {
    				mCursor.close();
    			}
    		}
    	}
    }
    
    /**
     * An aggregate query always returns one row, so moveToFirst succeeds; with no rows in the
     * folder max(ID) is NULL and getInt reads it as 0, giving 0 for an empty folder.
     */
    public int getLocalFolderMaxIdCount(String Table, String fname) {
    	synchronized (MyLock) {
    		String[] argVals = { fname };
    		Cursor mCursor = null;
    		int iRows = 0;
    		try {
    			mCursor = mDb.rawQuery(("select max(ID) from " + Table + " where FOLDER_NAME=?")
    					, argVals);
    			if (mCursor.moveToFirst()) {
    				iRows = mCursor.getInt(0);
    			}
    			return iRows;
    		} finally {
    			if (mCursor != null) {
    				mCursor.close();
    			}
    		}
    	}
    }

    /**
     * NAME and VALUES are parallel arrays: VALUES must be at least as long as NAME or the loop
     * throws, and extra values are ignored. A repeated name keeps its last value.
     */
    public long insert(String TABLE, String[] NAME, String[] VALUES) {
    	synchronized (MyLock) {
    		ContentValues initialValues = new ContentValues();
    		for (int i = 0, len = NAME.length; i < len; i++) {
    			initialValues.put(NAME[i], VALUES[i]);
    		}
    		// Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure.
    		return mDb.insert(TABLE, null, initialValues);
    	}
    }

    /**
     * Deletes every row but keeps the table; drop removes the table itself.
     */
    public void delete(String TABLE) {
    	synchronized (MyLock) {
    		mDb.delete(TABLE, null, null);
    	}
    }

    /**
     * The value is bound as a parameter; true means at least one row was deleted.
     */
    public boolean delete(String TABLE, String COLUMN, String name) {
    	synchronized (MyLock) {
    		return mDb.delete(TABLE, COLUMN + "=?", new String[] { name }) > 0;
    	}
    }

    /**
     * Unlike delete, the value is pasted unquoted into the where clause, so it must be a number or
     * valid SQL expression for the comparison to match.
     */
    public boolean deleteEvent(String TABLE, String COLUMN, String name) {
    	synchronized (MyLock) {
    		return mDb.delete(TABLE, COLUMN + "=" + name, null) > 0;
    	}
    }
    
    /**
     * Deletes rows matching both conditions, with both values bound; nothing is returned, so
     * callers cannot tell whether a row matched.
     */
    public void delete(String TABLE, String COLUMN1, String name1,
            String COLUMN2, String name2) {
    	synchronized (MyLock) {
    		String delQuery = "delete from " + TABLE + " where " + COLUMN1
    				+ "=? and " + COLUMN2 + "=?";
    		mDb.execSQL(delQuery, new Object[] { name1, name2 });
    	}
    }

    /**
     * No where clause, so every row in the table gets the new values; any exception is printed and
     * reported as false.
     */
    public boolean update(String TABLE, String[] NAME, String[] VALUES) {
    	synchronized (MyLock) {
    		int update = 0;
    		try {
    			ContentValues args = new ContentValues();
    			for (int i = 0, len = NAME.length; i < len; i++) {
    				args.put(NAME[i], VALUES[i]);
    			}
    			update = mDb.update(TABLE, args, null, null);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    		return update > 0;
    	}
    }

    /**
     * Passes the caller's where clause and arguments straight to SQLiteDatabase.update; a null
     * clause updates every row.
     */
    public boolean update(String TABLE, String[] NAME, String[] VALUES,
            String whereClause, String[] whereArgs) {
    	synchronized (MyLock) {
    		ContentValues args = new ContentValues();
    		for (int i = 0, len = NAME.length; i < len; i++) {
    			args.put(NAME[i], VALUES[i]);
    		}
    		return mDb.update(TABLE, args, whereClause, whereArgs) > 0;
    	}
    }

    /**
     * Note the argument order: column and value come before the table. The update runs in its own
     * transaction, and endTransaction in finally commits only because setTransactionSuccessful was
     * reached; an exception rolls it back.
     */
    public boolean update(String sColumnName, String sVal, String TABLE,
            String[] NAME, String[] VALUES) {
    	synchronized (MyLock) {
    		ContentValues args = new ContentValues();
    		for (int i = 0, len = NAME.length; i < len; i++) {
    			args.put(NAME[i], VALUES[i]);
    		}
    		boolean flg = false;
    		mDb.beginTransaction();
    		try {
    			if (mDb.update(TABLE, args, sColumnName + "=?", new String[] { sVal }) > 0)
    				flg = true;
    			mDb.setTransactionSuccessful();
    		} finally {
    			mDb.endTransaction();
    		}
    		return flg;
    	}
    }

    /**
     * Two-condition form of the transactional update; returns true only if at least one row
     * changed.
     */
    public boolean update(String TABLE, String sColumnName, String sVal,
            String sColumnName2, String sVal2, String[] NAME, String[] VALUES) {
    	synchronized (MyLock) {
    		ContentValues args = new ContentValues();
    		for (int i = 0, len = NAME.length; i < len; i++) {
    			args.put(NAME[i], VALUES[i]);
    		}
    		boolean flg = false;
    		mDb.beginTransaction();
    		try {
    			if (mDb.update(TABLE, args, sColumnName + "=?"
    					+ " AND " + sColumnName2 + "=?", new String[] { sVal, sVal2 }) > 0)
    				flg = true;
    			mDb.setTransactionSuccessful();
    		} finally {
    			mDb.endTransaction();
    		}
    		return flg;
    	}
    }

    /**
     * IF EXISTS makes dropping a missing table a no-op instead of an error.
     */
    public void drop(String TABLE) {
    	synchronized (MyLock) {
    		mDb.execSQL("DROP TABLE IF EXISTS " + TABLE);
    	}
    }

    /**
     * Contacts whose STATUS is not 2, sorted by first name ignoring case.
     */
    public Cursor selectActiveContact(String TABLE) {
    	synchronized (MyLock) {
    		String exQuery = "select * from " + TABLE
    				+ " where STATUS!=2 order by upper(FNAME) asc";
    		return mDb.rawQuery(exQuery, null);
    	}
    }

    /**
     * Looks up a contact by a space-separated name in the default per-account contact table
     * (AccountUtils.ihashCode with no argument), trying exact field combinations first and falling
     * back to a first-name prefix match.
     */
    public Cursor selectSearchContact(String sName) {
    	synchronized (MyLock) {
    		Cursor cur = null;

    		String exQuery = "";
    		log("*** sName " + sName);
    		String sFname = "", sMname = "", sLName = "";
    		// split drops trailing empty strings but keeps inner ones: "Ann  Lee" (two spaces)
    		// gives ["Ann", "", "Lee"], a three-part name with an empty middle. A name of four or
    		// more parts sets no fields.
    		String[] arrName = sName.split(" ");
    		if (arrName.length == 1) {
    			sFname = arrName[0].trim();

    		} else if (arrName.length == 2) {
    			sFname = arrName[0].trim();
    			sMname = arrName[1].trim();

    		} else if (arrName.length == 3) {
    			sFname = arrName[0].trim();
    			if (arrName[1].trim().length() > 0)
    				sMname = arrName[1].trim();
    			else
    				sMname = "";

    			sLName = arrName[2].trim();

    		}
    		// One word: tried as first name only, then middle name only, then last name only, each
    		// requiring the other two fields to be empty. Each failed cursor is closed before the
    		// next query replaces it.
    		if (arrName.length == 1) {
    			exQuery = "select * from DB_EAS_CONTACT_REFERENCE"
    					+ AccountUtils.ihashCode()
    					+ " where FNAME = ? AND MNAME = '' AND LNAME = '' AND STATUS!=2 order by upper(FNAME) asc";
    			cur = mDb.rawQuery(exQuery, new String[] { sFname });

    			if (cur.getCount() == 0) {
    				exQuery = "select * from DB_EAS_CONTACT_REFERENCE"
    						+ AccountUtils.ihashCode()
    						+ " where MNAME = ? AND FNAME = '' AND LNAME = '' AND STATUS!=2 order by upper(MNAME) asc";
    				cur.close();
    				cur = mDb.rawQuery(exQuery, new String[] { sFname });
    			}

    			if (cur.getCount() == 0) {
    				exQuery = "select * from DB_EAS_CONTACT_REFERENCE"
    						+ AccountUtils.ihashCode()
    						+ " where LNAME = ? AND MNAME = '' AND FNAME = '' AND STATUS!=2 order by upper(LNAME) asc";
    				cur.close();
    				cur = mDb.rawQuery(exQuery, new String[] { sFname });
    			}
    		}

    		else if (arrName.length == 2) {
    			// Two words, e.g. "Ann Lee": first FNAME=Ann, MNAME=Lee, LNAME=''; then FNAME=Ann,
    			// LNAME=Lee; then MNAME=Ann, LNAME=Lee, since the second and third queries bind
    			// the same two values to different columns.
    			exQuery = "select * from DB_EAS_CONTACT_REFERENCE"
    					+ AccountUtils.ihashCode()
    					+ " where FNAME = ? AND MNAME = ?"
    					+ " and LNAME = '' AND STATUS!=2 order by upper(FNAME) asc";

    			cur = mDb.rawQuery(exQuery, new String[] { sFname, sMname });

    			if (cur.getCount() == 0) {
    				exQuery = "select * from DB_EAS_CONTACT_REFERENCE"
    						+ AccountUtils.ihashCode()
    						+ " where FNAME = ? AND MNAME = '' AND LNAME = ?"
    						+ " AND STATUS!=2 order by upper(LNAME) asc";
    				cur.close();
    				cur = mDb.rawQuery(exQuery, new String[] { sFname, sMname });
    			}

    			if (cur.getCount() == 0) {
    				exQuery = "select * from DB_EAS_CONTACT_REFERENCE"
    						+ AccountUtils.ihashCode() + " where FNAME = '' "
    						+ " AND MNAME = ? AND LNAME = ? AND STATUS!=2 "
    						+ "order by upper(LNAME) asc";
    				cur.close();
    				cur = mDb.rawQuery(exQuery, new String[] { sFname, sMname });
    			}

    		} else if (arrName.length == 3) {
    			// Three words map straight to first, middle and last name; there is no further
    			// fallback inside this branch.
    			exQuery = "select * from DB_EAS_CONTACT_REFERENCE"
    					+ AccountUtils.ihashCode()
    					+ " where FNAME = ? AND MNAME = ? "
    					+ " AND LNAME = ?"
    					+ " AND STATUS!=2 order by upper(FNAME) asc";
    			cur = mDb.rawQuery(exQuery, new String[] { sFname, sMname, sLName });
    		}

    		// Reached when nothing matched, or when the name had four or more parts and cur is
    		// still null. Then sFname is "" and the pattern "%" matches every row with a non-null
    		// FNAME. This prefix query does not filter on STATUS.
    		if (cur == null || cur.getCount() == 0) {
    			log(" 0 1 2 ");
    			exQuery = "select * from DB_EAS_CONTACT_REFERENCE"
    					+ AccountUtils.ihashCode() + " where FNAME like ? ";
    			if (cur != null) cur.close();
    			cur = mDb.rawQuery(exQuery, new String[] { sFname + "%" });
    		}

    		arrName = null;
    		return cur;
    	}

    }

    /**
     * Same search as the one-argument form, but against the contact table of the account given by
     * acc instead of the default one.
     */
    public Cursor selectSearchContact(String sName, String acc) {
    	synchronized (MyLock) {
    		Cursor cur = null;

    		String exQuery = "";
    		log("*** sName " + sName);
    		String sFname = "", sMname = "", sLName = "";
    		String[] arrName = sName.split(" ");
    		// Splits and maps the words to name fields exactly as the one-argument form does.
    		if (arrName.length == 1) {
    			sFname = arrName[0].trim();

    		} else if (arrName.length == 2) {
    			sFname = arrName[0].trim();
    			sMname = arrName[1].trim();

    		} else if (arrName.length == 3) {
    			sFname = arrName[0].trim();
    			if (arrName[1].trim().length() > 0)
    				sMname = arrName[1].trim();
    			else
    				sMname = "";

    			sLName = arrName[2].trim();

    		}

    		if (arrName.length == 1) {
    			exQuery = "select * from DB_EAS_CONTACT_REFERENCE"
    					+ AccountUtils.ihashCode(acc)
    					+ " where FNAME = ? AND MNAME = '' AND LNAME = '' AND STATUS!=2 order by upper(FNAME) asc";
    			cur = mDb.rawQuery(exQuery, new String[] { sFname });

    			if (cur.getCount() == 0) {
    				exQuery = "select * from DB_EAS_CONTACT_REFERENCE"
    						+ AccountUtils.ihashCode(acc)
    						+ " where MNAME = ? AND FNAME = '' AND LNAME = '' AND STATUS!=2 order by upper(MNAME) asc";
    				cur.close();
    				cur = mDb.rawQuery(exQuery, new String[] { sFname });
    			}

    			if (cur.getCount() == 0) {
    				exQuery = "select * from DB_EAS_CONTACT_REFERENCE"
    						+ AccountUtils.ihashCode(acc)
    						+ " where LNAME = ? AND MNAME = '' AND FNAME = '' AND STATUS!=2 order by upper(LNAME) asc";
    				cur.close();
    				cur = mDb.rawQuery(exQuery, new String[] { sFname });
    			}
    		}

    		else if (arrName.length == 2) {
    			exQuery = "select * from DB_EAS_CONTACT_REFERENCE"
    					+ AccountUtils.ihashCode(acc)
    					+ " where FNAME = ? AND MNAME = ?"
    					+ " and LNAME = '' AND STATUS!=2 order by upper(FNAME) asc";
    			cur = mDb.rawQuery(exQuery, new String[] { sFname, sMname });

    			if (cur.getCount() == 0) {
    				exQuery = "select * from DB_EAS_CONTACT_REFERENCE"
    						+ AccountUtils.ihashCode(acc)
    						+ " where FNAME = ? AND MNAME = '' AND LNAME = ?"
    						+ " AND STATUS!=2 order by upper(LNAME) asc";
    				cur.close();
    				cur = mDb.rawQuery(exQuery, new String[] { sFname, sMname });
    			}

    			if (cur.getCount() == 0) {
    				exQuery = "select * from DB_EAS_CONTACT_REFERENCE"
    						+ AccountUtils.ihashCode(acc) + " where FNAME = '' "
    						+ " AND MNAME = ? AND LNAME = ? AND STATUS!=2 "
    						+ "order by upper(LNAME) asc";
    				cur.close();
    				cur = mDb.rawQuery(exQuery, new String[] { sFname, sMname });
    			}

    		} else if (arrName.length == 3) {
    			exQuery = "select * from DB_EAS_CONTACT_REFERENCE"
    					+ AccountUtils.ihashCode(acc)
    					+ " where FNAME = ? AND MNAME = ? "
    					+ " AND LNAME = ?"
    					+ " AND STATUS!=2 order by upper(FNAME) asc";
    			cur = mDb.rawQuery(exQuery, new String[] { sFname, sMname, sLName });
    		}

    		// Same fallback as the one-argument form: a prefix match on FNAME within this
    		// account's table, without the STATUS filter.
    		if (cur == null || cur.getCount() == 0) {
    			log(" 0 1 2 ");
    			exQuery = "select * from DB_EAS_CONTACT_REFERENCE"
    					+ AccountUtils.ihashCode(acc) + " where FNAME like ? ";
    			if (cur != null) cur.close();
    			cur = mDb.rawQuery(exQuery, new String[] { sFname + "%" });
    		}

    		arrName = null;
    		return cur;
    	}

    }

    /**
     * Matches the address against all three email columns of the default account's contact table,
     * skipping rows with STATUS 2.
     */
    protected Cursor selectEmailContact(String sEmail) {
    	synchronized (MyLock) {
    		String exQuery = "select * from DB_EAS_CONTACT_REFERENCE"
    				+ AccountUtils.ihashCode()
    				+ " where (EMAIL1 = ? OR EMAIL2 = ? OR EMAIL3 = ?) AND STATUS!=2";
    		log("exQuery: " + exQuery);
    		Cursor cur = mDb.rawQuery(exQuery, new String[] { sEmail, sEmail, sEmail });
    		return cur;
    	}
    }

    /**
     * Treats any failure of a full select as "table absent": true only if the query compiles and
     * runs, false for a missing table or any other exception.
     */
    public boolean checkTable(String tableName) {
    	synchronized (MyLock) {
    		String exQuery = "select * from " + tableName;
    		try {
    			Cursor cur = mDb.rawQuery(exQuery, null);
    			cur.close();
    			return true;
    		} catch(Exception e) {
    			e.printStackTrace();
    			return false;
    		}
    	}
    }

    /**
     * Fetches the row with the given _id; the caller closes the cursor.
     */
    public Cursor getContact(String tableName, int val) {
    	synchronized (MyLock) {
    		String exQuery = "select * from " + tableName + " where _id=" + val;
    		return mDb.rawQuery(exQuery, null);
    	}
    }

    /**
     * Opens the "EASSYNC" database at schema version 4. It creates no tables in onCreate, so
     * tables exist only once callers run DDL through create, and onUpgrade migrates older files.
     */
    private static class Database extends SQLiteOpenHelper {
    	Context dbcontext;

        Database(Context context) {
            super(context, "EASSYNC", null, 4);
            dbcontext = context;
        }

        /**
         * Left empty: a brand-new database starts with no tables here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * Steps chain by falling through from case 2 into case 3, so a file at version 2 opened as
         * version 4 runs both steps in order. A start version other than 2 or 3 matches no case
         * and changes nothing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase mydb, int oldVersion, int newVersion) {
            SQLiteDatabase db = mydb;
            switch (oldVersion) {
            case 2:
                if (newVersion >= 3)
                    try {

                        // get all accounts list from shared preference
                        SharedPreferences accountslist = dbcontext
                                .getSharedPreferences("ACCOUNTS", 0);
                        // Every value in the ACCOUNTS preferences is treated as an account id. A
                        // non-String value throws inside the per-entry try and only that entry is
                        // skipped.
                        Map<String, String> mp = (Map<String, String>) accountslist
                                .getAll();
                        Set<Map.Entry<String, String>> s = mp.entrySet();
                        Iterator<Map.Entry<String, String>> it = s.iterator();
                        // make iterator to get each account in shared
                        // preference
                        while (it.hasNext()) {
                            try {
                                Map.Entry<String, String> m = it.next();
                                // add the WEBPAGE column to this account's contact table
                                try {
                                    // Adds the WEBPAGE column to each account's contact table. A
                                    // failure here, such as a missing table or an existing column,
                                    // is ignored so the other accounts are still migrated.
                                    db.execSQL("ALTER TABLE DB_EAS_CONTACT_REFERENCE"
                                            + AccountUtils.ihashCode(m.getValue())
                                            + " ADD COLUMN " + "WEBPAGE"
                                            + " TEXT NOT NULL DEFAULT ' '");
                                } catch (Exception e) {
                                }

                            } catch (Exception e) {
                            }

                        }

                    } catch (Exception e) {
                    }

                // continue with the next migration step

            case 3:
                // The whole try/catch/finally is the body of this if, so the table creation,
                // account copy and the RELEASEHELP flag happen only when upgrading to exactly
                // version 4.
                if (newVersion == 4)
                   
                    try {
                    	String DATABASE_ACCOUNT_CREATE = "create table "
                                + "DB_EAS_ACCOUNTSLIST"
                                + " (ID INTEGER PRIMARY KEY autoincrement, "
                                + "SERVER_NAME TEXT, "
                                + "SSL INTEGER(1), "
                                + "USERNAME TEXT, "
                                + "PASSWORD TEXT, "
                                + "ISDEFAULT INTEGER(1), "
                                + "DOMAIN TEXT, "
                                + "EMAIL TEXT not null, "
                                + "PIN TEXT, "
                                + "CONFIRM_PIN TEXT, "
                                + "SERVER_TYPE TEXT, "
                                + "SIGNATURE TEXT, "
                                + "POLICY_AEFrqType INTEGER(1), "
                                + "POLICY_AEFrqValue INTEGER(1), "
                                + "MIN_PASS_LENGTH INTEGER(2), "
                                + "PASS_COMPLEXCITY INTEGER(1), "
                                + "DEVICE_WIPE INTEGER(1), "
                                + "POLICY TEXT, "
                                + "LAST_LOGIN INTEGER(10), "
                                + "HAS_NEW_POLICY INTEGER(1), "
                                + "REMEMBER_PIN INTEGER(1), "
                                + "DEV_PASS_ENABLED INTEGER(1), "
                                + "DEV_ENCRYPT INTEGER(1), "
                                + "ATT_ENABLED INTEGER(1), "
                                + "INACTIVE_TIME INTEGER(1), "
                                + "MAX_ATT_SIZE INTEGER(10), "
                                + "ALLOW_SIMPLE_PASS INTEGER(1), "
                                + "DEVICE_PASSWORD_EXPIRATION INTEGER(2), "
                                + "IGNORE_SSL INTEGER(1), "
                                + "ACCOUNT_TYPE INTEGER(2), "
                                + "CONTACT_NATIVE INTEGER(1))";

                        // If this CREATE fails, for example because the table already exists, the
                        // outer catch skips the account copy but the finally still sets the flag.
                        db.execSQL(DATABASE_ACCOUNT_CREATE);

                        // get all accounts list from shared preference
                        SharedPreferences accountslist = dbcontext
                                .getSharedPreferences("ACCOUNTS", 0);
                        Map<String, String> mp = (Map<String, String>) accountslist
                                .getAll();
                        Set<Map.Entry<String, String>> s = mp.entrySet();
                        Iterator<Map.Entry<String, String>> it = s.iterator();
                        // make iterator to get each account in shared
                        // preference
                        while (it.hasNext()) {
                            try {
                                Map.Entry<String, String> m = it.next();
                                // copy the account into the accounts table; key "0" is the default account
                                try {

                                    String[] NAME = { "EMAIL",
                                            "ISDEFAULT", "USERNAME" };
                                    String[] VALUES;
                                    // The entry under key "0" becomes the default account
                                    // (ISDEFAULT 1); every other entry gets 0. EMAIL and USERNAME
                                    // both take the stored value.
                                    if (m.getKey().equalsIgnoreCase("0")) {
                                        VALUES = new String[] { m.getValue(),
                                                "1", m.getValue() };
                                    } else {
                                        VALUES = new String[] { m.getValue(),
                                                "0", m.getValue() };
                                    }
                                    ContentValues initialValues = new ContentValues();
                                    for (int i = 0, len = NAME.length; i < len; i++) {
                                        initialValues.put(NAME[i], VALUES[i]);
                                    }
                                    // Uses the upgrade's db handle directly rather than
                                    // DBManager.insert, since the outer instance's handle is not
                                    // yet available during getWritableDatabase.
                                    db.insert("DB_EAS_ACCOUNTSLIST", null, initialValues);

                                } catch (Exception e) {
                                }

                            } catch (Exception e) {
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                finally {
                	// Records in the RELEASEHELP preferences that this step ran, even after a
                	// caught failure; commit writes it before the method returns.
                	SharedPreferences accountslist =dbcontext.getSharedPreferences("RELEASEHELP", 0);
                	SharedPreferences.Editor PrefEditor1 = accountslist.edit();
                	PrefEditor1.putBoolean("STATUS", true);
                	PrefEditor1.commit();
               }
 
            }

        }
    }

    // Logging is disabled.
    private static void log(String msg) {
    }

}
