/*
 * Creates and drops a set of email tables for each account, seeds a shared quick-message table,
 * and turns EmailBean fields into column/value arrays for inserts and updates. Every SQL call is
 * handed to inherited DBManager methods such as create, insert, update, delete, selectMails,
 * selectCount and drop; this class only builds table names, DDL strings and parallel key/value
 * arrays. Each per-account table name is a fixed prefix followed by
 * AccountUtils.ihashCode(accountID), so createEmailDB and drop must build the same names. The
 * column names written in the DDL, in ListProjection and in the KEY arrays must match one another.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.email.EmailBean;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

/**
 * Each data method takes an explicit table name or account ID, so one instance can serve any
 * account's tables.
 */
public class EmailDAO extends DBManager {

	/**
	 * DDL fragment placed before each table name; its trailing space keeps the keyword apart from
	 * the name.
	 */
	private final String CREATETABLE = "create table ";

	/**
	 * Opens the column list that each DDL string closes with ")".
	 */
	private final String OPENPARA = "(";

	/**
	 * These are static, so all EmailDAO instances share them. Each insert and update method
	 * fills its own local arrays of the same names instead, and clearVariable nulls these.
	 */
	static String[] KEY = null, VALUES = null;

	/**
	 * Comma-separated column subset for mailsSelectProjected (21 names). Calendar detail,
	 * recurrence, signature and plain-text columns are left out. Each name must exist in any table
	 * queried through it, and both email tables have all of these columns.
	 */
	private final String ListProjection = "MAILID,DATE,sFROM,sTO,sCC,sBCC,sSUBJECT,sBODY,READ_STATUS,MAIL_CLASS,ATT_DETAILS,TRUNCATED,MAIL_SIZE,START_TIME,END_TIME,DSKEY,PRIORITY,FROM_SEARCH,FOLDER_NAME,FLAG,COLLECTIONID";

	/**
	 * The context goes only to DBManager; the Context parameters on the other methods are separate
	 * arguments.
	 */
	public EmailDAO(Context mContext) {
		super(mContext);
	}

	/**
	 * Creates the per-account email tables and the quick messages table
	 * 
	 * @param mContext
	 * @param accountID
	 */
	public void createEmailDB(final Context mContext, final String accountID) {
		// Main mail table for one account. It has BODY_MORE, which the local table lacks, and no
		// ID or COMMAND column.
		String DATABASE_EMAIL_CREATE = CREATETABLE + "DB_EAS_EMAIL" + AccountUtils.ihashCode(accountID)
				+ OPENPARA + "MAILID TEXT," + "DATE INTEGER(5)," + "sFROM TEXT,"
				+ "sTO TEXT, sCC TEXT, sBCC TEXT, sSUBJECT TEXT, sBODY TEXT, READ_STATUS TEXT,"
				+ "BODY_MORE TEXT, MAIL_CLASS TEXT, ATT_DETAILS TEXT, TRUNCATED TEXT," 
				// Calender
				+ " MAIL_SIZE INTEGER(3), ALLDAY_EVENT TEXT, START_TIME TEXT, END_TIME TEXT, INSTANCE_TYPE TEXT,"
				+ " LOCATION TEXT, ORGANIZER TEXT, RESPONSE_REQUESTED TEXT, SENSITIVITY TEXT,"
				+ " INTD_BUSY_STATUS TEXT, TIMEZONE TEXT, GLOBAL_OBJ_ID TEXT, REMINDER TEXT, COLLECTIONID TEXT,"
				+ " TYPEOFSEND INTEGER(1),"
				// DSKEY and fromSearch
				+ " DSKEY TEXT, PRIORITY INTEGER(1), FROM_SEARCH TEXT"
				// Recursive Columns
				+ ", RECURSIVE_TYPE TEXT, RECURSIVE_INTERVAL TEXT, RECURSIVE_OCCUR TEXT, RECURSIVE_DAYWEEK TEXT, RECURSIVE_DAYMONTH TEXT, RECURSIVE_WEEKMONTH TEXT, RECURSIVE_MONTHYEAR TEXT, RECURSIVE_UNTIL TEXT"

				+ ", SIGNATURE TEXT, PLAIN_TEXT TEXT, PLAIN_CHECK INTEGER(2), FOLDER_NAME TEXT, FLAG INTEGER(2)" + ")";

		// Read status DB

		String DATABASE_READSTATUS_CREATE = CREATETABLE + "DB_EAS_READSTATUS" + AccountUtils.ihashCode(accountID)
				+ OPENPARA + "MAILID TEXT, READ_STATUS TEXT, FLAG INTEGER(2)" + ")";

		// Mail items deleted DB read ID
		String DATABASE_DB_EAS_DELETEDITEMS_CREATE = CREATETABLE + "DB_EAS_DELETEDITEMS" + AccountUtils.ihashCode(accountID)
				+ OPENPARA + "MAILID TEXT" + ")";

		// Folders DB
		String DATABASE_DB_EAS_FOLDERS_CREATE = CREATETABLE + "DB_EAS_FOLDERS" + AccountUtils.ihashCode(accountID) + OPENPARA
		+ "PARENTID TEXT,SERVERID TEXT,FOLDER_NAME TEXT,TYPE TEXT" + ")";

		// Same columns as the main mail table without BODY_MORE, plus ID (a per-folder counter
		// filled by insertlocal) and COMMAND (the cmd string passed to insertlocal).
		String DATABASE_LOCAL_EMAIL_CREATE = CREATETABLE + "DB_EAS_LOCAL_EMAIL" + AccountUtils.ihashCode(accountID)
				+ OPENPARA + "ID INTEGER," + "MAILID TEXT," + "DATE INTEGER(5)," + "sFROM TEXT,"
				+ "sTO TEXT, sCC TEXT, sBCC TEXT, sSUBJECT TEXT, sBODY TEXT, READ_STATUS TEXT,"
				+ " MAIL_CLASS TEXT, ATT_DETAILS TEXT, TRUNCATED TEXT," 
				// Calender
				+ " MAIL_SIZE INTEGER(3), ALLDAY_EVENT TEXT, START_TIME TEXT, END_TIME TEXT, INSTANCE_TYPE TEXT,"
				+ " LOCATION TEXT, ORGANIZER TEXT, RESPONSE_REQUESTED TEXT, SENSITIVITY TEXT,"
				+ " INTD_BUSY_STATUS TEXT, TIMEZONE TEXT, GLOBAL_OBJ_ID TEXT, REMINDER TEXT, COLLECTIONID TEXT,"
				+ " TYPEOFSEND INTEGER(1),"
				// DSKEY and fromSearch
				+ " DSKEY TEXT, PRIORITY INTEGER(1), FROM_SEARCH TEXT"
				// Recursive Columns
				+ ", RECURSIVE_TYPE TEXT, RECURSIVE_INTERVAL TEXT, RECURSIVE_OCCUR TEXT, RECURSIVE_DAYWEEK TEXT, RECURSIVE_DAYMONTH TEXT, RECURSIVE_WEEKMONTH TEXT, RECURSIVE_MONTHYEAR TEXT, RECURSIVE_UNTIL TEXT"

				+ ", SIGNATURE TEXT, PLAIN_TEXT TEXT, PLAIN_CHECK INTEGER(2), FOLDER_NAME TEXT, FLAG INTEGER(2), COMMAND TEXT"
				+ ")";

		// Unlike the other tables, this name has no account suffix, so every account shares one
		// quick-message table.
		String DATABASE_QUICK_MESSAGES = CREATETABLE + "DB_EAS_QUICK_MESSAGES" + OPENPARA + "ID INTEGER(2)," + " QUICK_MESSAGES_NAME TEXT" + ")";

		// The creates run in order inside one try; if any of them throws, the rest are skipped and
		// the exception is only printed.
		try {
			create(DATABASE_EMAIL_CREATE);
			create(DATABASE_READSTATUS_CREATE);
			create(DATABASE_DB_EAS_DELETEDITEMS_CREATE);
			create(DATABASE_DB_EAS_FOLDERS_CREATE);
			create(DATABASE_LOCAL_EMAIL_CREATE);
			// The check keeps the shared table from being created again and its default rows from
			// being added again when a second account is set up.
			if (!tableExists(DB_EAS_QUICK_MESSAGES)) {
				create(DATABASE_QUICK_MESSAGES);
				addDefaultQuickMsgRows(mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void log(String msg) {
	}

	/**
	 * Creates the shared quick-message table and seeds it without the existence check used by the
	 * per-account overload, so it relies on the caller knowing the table is absent.
	 */
	public void createEmailDB(final Context mContext) {
		String DATABASE_QUICK_MESSAGES = CREATETABLE + "DB_EAS_QUICK_MESSAGES" + OPENPARA + "ID INTEGER(2)," + " QUICK_MESSAGES_NAME TEXT"
				+ ")";

		try {
			create(DATABASE_QUICK_MESSAGES);
			addDefaultQuickMsgRows(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the most recently loaded quick-message array and is shared by all instances.
	 */
	private static String[] QUICK_MESSAGES = null;

	/**
	 * Inserts one row per entry of the R.array.quick_messages resource. The ID is the entry's
	 * index: with three entries the rows are (0, first), (1, second), (2, third). Any exception is
	 * swallowed, so rows inserted before a failure stay in the table and the caller is not told.
	 */
	public void addDefaultQuickMsgRows(Context mContext) {
		try {
			String[] KEYS = { "ID", "QUICK_MESSAGES_NAME" };
			// The same two-element array is refilled and passed to insert on each pass of the
			// loop.
			String[] VALUES = new String[2];
			QUICK_MESSAGES = mContext.getResources().getStringArray(R.array.quick_messages);
			for (int i = 0; i < QUICK_MESSAGES.length; i++) {
				VALUES[0] = i + "";
				VALUES[1] = QUICK_MESSAGES[i];
				insert("DB_EAS_QUICK_MESSAGES", KEYS, VALUES);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Delegates to selectMails without a projection argument.
	 */
	public Cursor mailsSelect(final String sColVal, final String sOrder, final String accountID) {
		return selectMails(sColVal, sOrder, accountID);
	}
	
	/**
	 * Same query as mailsSelect, but limited to the ListProjection columns. Callers reading other
	 * columns from the cursor must use mailsSelect.
	 */
	public Cursor mailsSelectProjected(final String sColVal, final String sOrder, final String accountID) {
		return selectMails(sColVal, ListProjection, sOrder, accountID);
	}

	/**
	 * For Email to add Emails to Table
	 * 
	 * @param mContext
	 * @param Table
	 * @param emailBean
	 */
	public void insert(final Context mContext, final String Table, final EmailBean emailBean) {

		// Both arrays have 42 slots, indexes 0 to 41, and each slot is filled below.
		String[] KEY = new String[42];
		String[] VALUES = new String[42];
		KEY[0] = "MAILID";
		KEY[1] = "DATE";
		KEY[2] = "sFROM";
		KEY[3] = "sTO";
		KEY[4] = "sCC";
		KEY[5] = "sSUBJECT";
		KEY[6] = "sBODY";
		KEY[7] = "READ_STATUS";
		KEY[8] = "MAIL_CLASS";
		KEY[9] = "ATT_DETAILS";
		KEY[10] = "TRUNCATED";
		// calender
		KEY[11] = "ALLDAY_EVENT";
		KEY[12] = "START_TIME";
		KEY[13] = "END_TIME";
		KEY[14] = "INSTANCE_TYPE";
		KEY[15] = "LOCATION";
		KEY[16] = "ORGANIZER";
		KEY[17] = "RESPONSE_REQUESTED";
		KEY[18] = "SENSITIVITY";
		KEY[19] = "INTD_BUSY_STATUS";
		KEY[20] = "TIMEZONE";
		KEY[21] = "REMINDER";
		KEY[22] = "COLLECTIONID";
		KEY[23] = "TYPEOFSEND";
		KEY[24] = "DSKEY";
		KEY[25] = "PRIORITY";
		KEY[26] = "FROM_SEARCH";
		// Recursive Columns
		KEY[27] = "RECURSIVE_TYPE";
		KEY[28] = "RECURSIVE_INTERVAL";
		KEY[29] = "RECURSIVE_OCCUR";
		KEY[30] = "RECURSIVE_DAYWEEK";
		KEY[31] = "RECURSIVE_DAYMONTH";
		KEY[32] = "RECURSIVE_WEEKMONTH";
		KEY[33] = "RECURSIVE_MONTHYEAR";
		KEY[34] = "RECURSIVE_UNTIL";
		KEY[35] = "SIGNATURE";
		KEY[36] = "PLAIN_TEXT";
		KEY[37] = "PLAIN_CHECK";
		KEY[38] = "FOLDER_NAME";
		KEY[39] = "GLOBAL_OBJ_ID";
		
		KEY[40] = "MAIL_SIZE";

		KEY[41] = "FLAG";

		VALUES[0] = emailBean.getMailID();
		VALUES[1] = String.valueOf(emailBean.getDate());
		// Only from, to, cc, subject and body are passed through StringUtil.AESEncription while
		// the flag is set. Every other column, including the mail ID used in where clauses, is
		// stored as given. Readers must decode only these columns.
		if (StringUtil.bEnableEcryption) {
			VALUES[2] = StringUtil.AESEncription(emailBean.getFrom());
			VALUES[3] = StringUtil.AESEncription(emailBean.getTO());
			VALUES[4] = StringUtil.AESEncription(emailBean.getCC());
			VALUES[5] = StringUtil.AESEncription(emailBean.getSubject());
			VALUES[6] = StringUtil.AESEncription(emailBean.getBody());
		} else {
			VALUES[2] = emailBean.getFrom();
			VALUES[3] = emailBean.getTO();
			VALUES[4] = emailBean.getCC();
			VALUES[5] = emailBean.getSubject();
			VALUES[6] = emailBean.getBody();
		}
		VALUES[7] = emailBean.getReadStatus();
		VALUES[8] = emailBean.getMailClass();
		VALUES[9] = emailBean.getAttachmentDetails();
		VALUES[10] = emailBean.getTruncated();
		// Calendar
		VALUES[11] = emailBean.getAllDayEvent();
		VALUES[12] = emailBean.getStartTime();
		VALUES[13] = emailBean.getEndTime();
		VALUES[14] = emailBean.getInstanceType();
		VALUES[15] = emailBean.getLocation();
		VALUES[16] = emailBean.getOrganizer();
		VALUES[17] = emailBean.getResponseRequested();
		VALUES[18] = emailBean.getSensitvity();
		VALUES[19] = emailBean.getIntDBusyStatus();
		VALUES[20] = emailBean.getTimeZone();
		VALUES[21] = emailBean.getReminder();
		VALUES[22] = emailBean.getCollectionID();
		// Non-string bean fields are turned into text with String.valueOf: a boolean isFromSearch
		// becomes "true" or "false", and an int priority of 2 becomes "2".
		VALUES[23] = String.valueOf(emailBean.getTypeOfSend());
		VALUES[24] = emailBean.getDSKey();
		VALUES[25] = String.valueOf(emailBean.getMailPriority());
		VALUES[26] = String.valueOf(emailBean.isFromSearch());
		// Recursive Values
		VALUES[27] = emailBean.getRecursiveType();
		VALUES[28] = emailBean.getRecursiveInterval();
		VALUES[29] = emailBean.getRecursiveOccur();
		VALUES[30] = emailBean.getRecursiveDayWeek();
		VALUES[31] = emailBean.getRecursiveDayMonth();
		VALUES[32] = emailBean.getRecursiveWeekMonth();
		VALUES[33] = emailBean.getRecursiveMonthyear();
		VALUES[34] = emailBean.getRecursiveUntil();
		VALUES[35] = emailBean.getSignature();
		VALUES[36] = emailBean.getPlainText();
		VALUES[37] = String.valueOf(emailBean.getPlainCheck());
		VALUES[38] = emailBean.getFolderName();
		VALUES[39] = emailBean.getGlobalObjId();
		VALUES[40] = String.valueOf(emailBean.getMailSize());

		VALUES[41] = String.valueOf(emailBean.getFlag());
		insert(Table, KEY, VALUES);
	}

	/**
	 * Local-table counterpart of insert with 44 columns. It also writes sBCC, ID and COMMAND, and
	 * it does not write FLAG.
	 */
	public void insertlocal(final Context mContext, final String Table, final EmailBean emailBean, String cmd) {

		String[] KEY = new String[44];
		String[] VALUES = new String[44];
		KEY[0] = "MAILID";
		KEY[1] = "DATE";
		KEY[2] = "sFROM";
		KEY[3] = "sTO";
		KEY[4] = "sCC";
		KEY[5] = "sSUBJECT";
		KEY[6] = "sBODY";
		KEY[7] = "READ_STATUS";
		KEY[8] = "MAIL_CLASS";
		KEY[9] = "ATT_DETAILS";
		KEY[10] = "TRUNCATED";
		// calender
		KEY[11] = "ALLDAY_EVENT";
		KEY[12] = "START_TIME";
		KEY[13] = "END_TIME";
		KEY[14] = "INSTANCE_TYPE";
		KEY[15] = "LOCATION";
		KEY[16] = "ORGANIZER";
		KEY[17] = "RESPONSE_REQUESTED";
		KEY[18] = "SENSITIVITY";
		KEY[19] = "INTD_BUSY_STATUS";
		KEY[20] = "TIMEZONE";
		KEY[21] = "REMINDER";
		KEY[22] = "COLLECTIONID";
		KEY[23] = "TYPEOFSEND";
		KEY[24] = "DSKEY";
		KEY[25] = "PRIORITY";
		KEY[26] = "FROM_SEARCH";
		// Recursive Columns
		KEY[27] = "RECURSIVE_TYPE";
		KEY[28] = "RECURSIVE_INTERVAL";
		KEY[29] = "RECURSIVE_OCCUR";
		KEY[30] = "RECURSIVE_DAYWEEK";
		KEY[31] = "RECURSIVE_DAYMONTH";
		KEY[32] = "RECURSIVE_WEEKMONTH";
		KEY[33] = "RECURSIVE_MONTHYEAR";
		KEY[34] = "RECURSIVE_UNTIL";
		KEY[35] = "SIGNATURE";
		KEY[36] = "PLAIN_TEXT";
		KEY[37] = "PLAIN_CHECK";
		KEY[38] = "FOLDER_NAME";
		KEY[39] = "GLOBAL_OBJ_ID";
		KEY[40] = "sBCC";
		KEY[41] = "ID";
		KEY[42] = "MAIL_SIZE";
		KEY[43] = "COMMAND";

		VALUES[0] = emailBean.getMailID();
		VALUES[1] = String.valueOf(emailBean.getDate());
		// Here sBCC at index 40 is encrypted along with the other address and text fields, so it
		// matches the rows written by the bean-based update.
		if (StringUtil.bEnableEcryption) {
			VALUES[2] = StringUtil.AESEncription(emailBean.getFrom());
			VALUES[3] = StringUtil.AESEncription(emailBean.getTO());
			VALUES[4] = StringUtil.AESEncription(emailBean.getCC());
			VALUES[5] = StringUtil.AESEncription(emailBean.getSubject());
			VALUES[6] = StringUtil.AESEncription(emailBean.getBody());
			VALUES[40] = StringUtil.AESEncription(emailBean.getBCC());
		} else {
			VALUES[2] = emailBean.getFrom();
			VALUES[3] = emailBean.getTO();
			VALUES[4] = emailBean.getCC();
			VALUES[5] = emailBean.getSubject();
			VALUES[6] = emailBean.getBody();
			VALUES[40] = emailBean.getBCC();
		}
		VALUES[7] = emailBean.getReadStatus();
		VALUES[8] = emailBean.getMailClass();
		VALUES[9] = emailBean.getAttachmentDetails();
		VALUES[10] = emailBean.getTruncated();
		// Calendar
		VALUES[11] = emailBean.getAllDayEvent();
		VALUES[12] = emailBean.getStartTime();
		VALUES[13] = emailBean.getEndTime();
		VALUES[14] = emailBean.getInstanceType();
		VALUES[15] = emailBean.getLocation();
		VALUES[16] = emailBean.getOrganizer();
		VALUES[17] = emailBean.getResponseRequested();
		VALUES[18] = emailBean.getSensitvity();
		VALUES[19] = emailBean.getIntDBusyStatus();
		VALUES[20] = emailBean.getTimeZone();
		VALUES[21] = emailBean.getReminder();
		VALUES[22] = emailBean.getCollectionID();
		VALUES[23] = String.valueOf(emailBean.getTypeOfSend());
		VALUES[24] = emailBean.getDSKey();
		VALUES[25] = String.valueOf(emailBean.getMailPriority());
		VALUES[26] = String.valueOf(emailBean.isFromSearch());
		// Recursive Values
		VALUES[27] = emailBean.getRecursiveType();
		VALUES[28] = emailBean.getRecursiveInterval();
		VALUES[29] = emailBean.getRecursiveOccur();
		VALUES[30] = emailBean.getRecursiveDayWeek();
		VALUES[31] = emailBean.getRecursiveDayMonth();
		VALUES[32] = emailBean.getRecursiveWeekMonth();
		VALUES[33] = emailBean.getRecursiveMonthyear();
		VALUES[34] = emailBean.getRecursiveUntil();
		VALUES[35] = emailBean.getSignature();
		VALUES[36] = emailBean.getPlainText();
		VALUES[37] = String.valueOf(emailBean.getPlainCheck());
		VALUES[38] = emailBean.getFolderName();
		VALUES[39] = emailBean.getGlobalObjId();

		// Drafts and outbox rows get the next local ID of their folder
		int currentID = 0;
		// Only drafts and outbox rows, matched by folder name regardless of case, get a running
		// ID. It is one more than what getLocalFolderMaxIdCount returns for this table and folder,
		// so a value of 4 gives 5. Rows in any other folder get ID 0. getFolderName must not be
		// null here, or equalsIgnoreCase is called on null.
		if (emailBean.getFolderName().equalsIgnoreCase("tab_personal_drafts") || emailBean.getFolderName().equalsIgnoreCase("tab_personal_outbox")) {
			currentID = getLocalFolderMaxIdCount(Table, emailBean.getFolderName()) + 1;
		}

		VALUES[41] = currentID + "";
		VALUES[42] = String.valueOf(emailBean.getMailSize());
		// The caller's command string goes into COMMAND without any change.
		VALUES[43] = cmd;
		log("Table: " + Table + " Inserting ID: " + currentID);
		log("emailBean.getSubject(): " + emailBean.getSubject() + " emailBean.getBody(): " + emailBean.getBody());
		insert(Table, KEY, VALUES);

	}

	/**
	 * Passes null where-arguments, so the where clause must contain its values as literals rather
	 * than '?' placeholders.
	 */
	public void update(final String sTable, final String[] keys, final String[] values, final String whereClause) {
		update(sTable, keys, values, whereClause, null);
	}

	/**
	 * Rewrites 42 columns of the rows matched by the where clause. MAIL_SIZE, ID, COMMAND and
	 * BODY_MORE are not in the key list, so this call does not set them.
	 */
	public void update(final String sTable, final EmailBean emailBean, final String whereClause, final String[] whereArgs) {
		String[] KEY = new String[42];
		String[] VALUES = new String[42];

		KEY[0] = "MAILID";
		KEY[1] = "DATE";
		KEY[2] = "sFROM";
		KEY[3] = "sTO";
		KEY[4] = "sCC";
		KEY[5] = "sSUBJECT";
		KEY[6] = "sBODY";
		KEY[7] = "READ_STATUS";
		KEY[8] = "MAIL_CLASS";
		KEY[9] = "ATT_DETAILS";
		KEY[10] = "TRUNCATED";
		// calender
		KEY[11] = "ALLDAY_EVENT";
		KEY[12] = "START_TIME";
		KEY[13] = "END_TIME";
		KEY[14] = "INSTANCE_TYPE";
		KEY[15] = "LOCATION";
		KEY[16] = "ORGANIZER";
		KEY[17] = "RESPONSE_REQUESTED";
		KEY[18] = "SENSITIVITY";
		KEY[19] = "INTD_BUSY_STATUS";
		KEY[20] = "TIMEZONE";
		KEY[21] = "REMINDER";
		KEY[22] = "COLLECTIONID";
		KEY[23] = "TYPEOFSEND";
		KEY[24] = "DSKEY";
		KEY[25] = "PRIORITY";
		KEY[26] = "FROM_SEARCH";

		// Recursive Columns
		KEY[27] = "RECURSIVE_TYPE";
		KEY[28] = "RECURSIVE_INTERVAL";
		KEY[29] = "RECURSIVE_OCCUR";
		KEY[30] = "RECURSIVE_DAYWEEK";
		KEY[31] = "RECURSIVE_DAYMONTH";
		KEY[32] = "RECURSIVE_WEEKMONTH";
		KEY[33] = "RECURSIVE_MONTHYEAR";
		KEY[34] = "RECURSIVE_UNTIL";
		KEY[35] = "SIGNATURE";
		KEY[36] = "PLAIN_TEXT";
		KEY[37] = "PLAIN_CHECK";
		KEY[38] = "FOLDER_NAME";
		KEY[39] = "GLOBAL_OBJ_ID";
		// The index layout differs from insert. Here FLAG is at 40 and sBCC at 41, while insert
		// has MAIL_SIZE at 40 and FLAG at 41. Each method's KEY and VALUES must therefore be kept
		// in step on their own.
		KEY[40] = "FLAG";

		KEY[41] = "sBCC";

		VALUES[0] = emailBean.getMailID();
		VALUES[1] = String.valueOf(emailBean.getDate());
		if (StringUtil.bEnableEcryption) {
			VALUES[2] = StringUtil.AESEncription(emailBean.getFrom());
			VALUES[3] = StringUtil.AESEncription(emailBean.getTO());
			VALUES[4] = StringUtil.AESEncription(emailBean.getCC());
			VALUES[5] = StringUtil.AESEncription(emailBean.getSubject());
			VALUES[6] = StringUtil.AESEncription(emailBean.getBody());
			VALUES[41] = StringUtil.AESEncription(emailBean.getBCC());
		} else {
			VALUES[2] = emailBean.getFrom();
			VALUES[3] = emailBean.getTO();
			VALUES[4] = emailBean.getCC();
			VALUES[5] = emailBean.getSubject();
			VALUES[6] = emailBean.getBody();
			VALUES[41] = emailBean.getBCC();
		}

		VALUES[7] = emailBean.getReadStatus();
		VALUES[8] = emailBean.getMailClass();
		// ATT_DETAILS is taken from getLocalAttachmentDetails here, while insert and insertlocal
		// use getAttachmentDetails.
		VALUES[9] = emailBean.getLocalAttachmentDetails();
		VALUES[10] = emailBean.getTruncated();
		// Calendar
		VALUES[11] = emailBean.getAllDayEvent();
		VALUES[12] = emailBean.getStartTime();
		VALUES[13] = emailBean.getEndTime();
		VALUES[14] = emailBean.getInstanceType();
		VALUES[15] = emailBean.getLocation();
		VALUES[16] = emailBean.getOrganizer();
		VALUES[17] = emailBean.getResponseRequested();
		VALUES[18] = emailBean.getSensitvity();
		VALUES[19] = emailBean.getIntDBusyStatus();
		VALUES[20] = emailBean.getTimeZone();
		VALUES[21] = emailBean.getReminder();
		VALUES[22] = emailBean.getCollectionID();
		VALUES[23] = String.valueOf(emailBean.getTypeOfSend());
		VALUES[24] = emailBean.getDSKey();
		VALUES[25] = String.valueOf(emailBean.getMailPriority());
		VALUES[26] = String.valueOf(emailBean.isFromSearch());
		// Recursive Values
		VALUES[27] = emailBean.getRecursiveType();
		VALUES[28] = emailBean.getRecursiveInterval();
		VALUES[29] = emailBean.getRecursiveOccur();
		VALUES[30] = emailBean.getRecursiveDayWeek();
		VALUES[31] = emailBean.getRecursiveDayMonth();
		VALUES[32] = emailBean.getRecursiveWeekMonth();
		VALUES[33] = emailBean.getRecursiveMonthyear();
		VALUES[34] = emailBean.getRecursiveUntil();
		VALUES[35] = emailBean.getSignature();
		VALUES[36] = emailBean.getPlainText();
		VALUES[37] = String.valueOf(emailBean.getPlainCheck());
		VALUES[38] = emailBean.getFolderName();
		VALUES[39] = emailBean.getGlobalObjId();
		VALUES[40] = String.valueOf(emailBean.getFlag());

		update(sTable, KEY, VALUES, whereClause, whereArgs);
	}

	/**
	 * Deletes rows matched on one column/value pair through the inherited delete.
	 */
	public void deleteRow(final String sTable, final String sColumn, final String sVal) {
		delete(sTable, sColumn, sVal);
	}

	/**
	 * Two-condition form. Both column/value pairs are passed on to delete.
	 */
	public void deleteRow(final String sTable, final String sColumn, final String sVal, final String sColumn1, final String sVal1) {
		delete(sTable, sColumn, sVal, sColumn1, sVal1);
	}

	/**
	 * The context argument is not used; the count comes from the inherited getRows.
	 */
	public int getRows(final Context mContext, final String sTable) {
		return getRows(sTable);
	}

	/**
	 * The context argument is not used; counts rows where sColumn matches sVal by calling
	 * selectCount.
	 */
	public int count(final Context mContext, final String sTable, final String sColumn, final String sVal) {
		return selectCount(sTable, sColumn, sVal);
	}

	/**
	 * Counts rows matched on two column/value pairs by calling selectCount.
	 */
	public int count(final Context mContext, final String sTable, final String sColumn, final String sVal, final String sColumn2, final String sVal2) {
		return selectCount(sTable, sColumn, sVal, sColumn2, sVal2);
	}

	public void clearVariable() {
		KEY = null;
		VALUES = null;
	}

	/**
	 * Drops the same five per-account tables that createEmailDB makes, built from the same
	 * prefixes and suffix. The shared quick-message table is kept. A failure skips the remaining
	 * drops and is swallowed without being printed.
	 */
	public void drop(final Context mContext, final String accountID) {
		try {
			drop("DB_EAS_EMAIL" + AccountUtils.ihashCode(accountID));
			drop("DB_EAS_READSTATUS" + AccountUtils.ihashCode(accountID));
			drop("DB_EAS_DELETEDITEMS" + AccountUtils.ihashCode(accountID));
			drop("DB_EAS_FOLDERS" + AccountUtils.ihashCode(accountID));
			drop("DB_EAS_LOCAL_EMAIL" + AccountUtils.ihashCode(accountID));

		} catch (Exception e) {

		}
	}

	/**
	 * Delegates to checkTable. createEmailDB uses it to decide whether to create and seed the
	 * shared quick-message table.
	 */
	public boolean tableExists(final String tableName) {
		return checkTable(tableName);
	}

}
