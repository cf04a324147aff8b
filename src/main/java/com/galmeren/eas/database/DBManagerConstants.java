/*
 * String constants for table and column names in the EASSYNC database, plus the database name and
 * version. As interface fields they are implicitly public static final and can be read through the
 * interface name. ContactDAO appends the result of AccountUtils.ihashCode to
 * DB_EAS_CONTACT_REFERENCE to name each account's table. LicenseDAO builds the DB_PURCHASE table
 * from S_DATE, DAYNO and STATUS.
 */
package com.galmeren.eas.database;

public  interface DBManagerConstants {

	/**
	 * The text is "ID", which differs from the "_id" primary key ContactDAO declares, so this
	 * constant does not name that column.
	 */
	public static final String KEY_ROWID = "ID";
	/**
	 * A compile-time constant, like every field here: other classes inline the value, so a change
	 * only reaches them once they are recompiled.
	 */
	public static final int DATABASE_VERSION = 4;
	public static final String DATABASE_NAME = "EASSYNC";

	public static final String ACCOUNT_TYPE = "ACCOUNT_TYPE";
	public static final String EMAIL = "EMAIL";
	public static final String S_DATE = "S_DATE";
	/**
	 * The constant's name and its text differ; the column is NOOFDAYS.
	 */
	public static final String DAYNO = "NOOFDAYS";
	public static final String PRODUCTID = "PRODUCT_ID";
	public static final String USERNAME = "USERNAME";
	public static final String SIGNATURE = "SIGNATURE";
	/**
	 * A column of DB_PURCHASE; ContactDAO writes its own STATUS column by literal text, not
	 * through this constant.
	 */
	public static final String STATUS = "STATUS";
	public static final String POLICY = "POLICY";
	public static final String POLICY_AEFrqType = "POLICY_AEFrqType";
	public static final String POLICY_AEFrqValue = "POLICY_AEFrqValue";

	public static final String PIN = "PIN";

	public static final String COLLECTION_ID = "COLLECTION_ID";
	public static final String COLLECTION_NAME = "COLLECTION_NAME";
	public static final String ORDERID = "ORDERID";
	public static final String COLLECTION_KEY = "COLLECTION_KEY";
	/**
	 * LicenseDAO.getSelectedId reads this column from the first row of whatever table it is given.
	 */
	public static final String SELECTEDID = "SELECTEDID";
	/**
	 * Table created by LicenseDAO.create with PRODUCT_ID, ORDER_ID, S_DATE, NOOFDAYS and STATUS
	 * columns, all TEXT.
	 */
	public static final String DB_PURCHASE = "DB_PURCHASE";
	/**
	 * The constant's name and its text differ; the stored name is ACCOUNTSETS.
	 */
	public static final String ACCOUNT_EXTRAS = "ACCOUNTSETS";
	public static final String DB_EAS_ACCOUNT = "DB_EAS_ACCOUNT";
	public static final String DB_EAS_ACCOUNTSLIST = "DB_EAS_ACCOUNTSLIST";
	public static final String DB_EAS_FOLDERS = "DB_EAS_FOLDERS";
	public static final String REMEMBER_PIN = "REMEMBER_PIN";
	public static final String CONFIRM_PIN = "CONFIRM_PIN";
	public static final String DB_EAS_SYNCKEY = "DB_EAS_SYNCKEY";
	public static final String DB_EAS_LOCAL_EMAIL = "DB_EAS_LOCAL_EMAIL";
	public static final String DB_EAS_EMAIL = "DB_EAS_EMAIL";
	public static final String DB_EAS_CALENDAR_MAIN = "DB_EAS_CALENDAR_MAIN";
	public static final String DB_EAS_CALENDAR_EXCEPTION = "DB_EAS_CALENDAR_EXCEPTION";
	/**
	 * Only a prefix: ContactDAO appends AccountUtils.ihashCode(accountID), giving one table name
	 * for each distinct hash value.
	 */
	public static final String DB_EAS_CONTACT_REFERENCE = "DB_EAS_CONTACT_REFERENCE";
	public static final String DB_EAS_CALENDAR_TEMP = "DB_EAS_CALENDAR_TEMP";
	public static final String DB_EAS_CALENDAR_REMINDER_RANGE = "DB_EAS_CALENDAR_REMINDER_RANGE";
	public static final String DB_EAS_PERIODIC_SYNC = "DB_EAS_PERIODIC_SYNC";
	public static final String DB_EAS_QUICK_MESSAGES = "DB_EAS_QUICK_MESSAGES";
	public static final String DB_EAS_READSTATUS = "DB_EAS_READSTATUS";
	public static final String DB_EAS_DELETEDITEMS = "DB_EAS_DELETEDITEMS";
	public static final String DB_EAS_REMINDER = "DB_EAS_REMINDER";
	public static final String DB_EAS_SETTINGS = "DB_EAS_SETTINGS";
	public static final String DB_EAS_TASK_MAIN = "DB_EAS_TASK_MAIN";
	public static final String DB_EAS_TASK_REM = "DB_EAS_TASK_REM";
	public static final String DB_EAS_TASK_TEMP = "DB_EAS_TASK_TEMP";
	public static final String TIMEUTILS = "TIMEUTILS";
	/**
	 * Holds the same text as TIMEUTILS, so both constants name the same thing wherever they are
	 * used.
	 */
	public static final String INITTIME = "TIMEUTILS";
	public static final String DB_TIMEZONE = "DB_TIMEZONE";
	public static final String DOMAIN = "DOMAIN";
	public static final String LAST_LOGIN = "LAST_LOGIN";
	public static final String CONTACT_NATIVE = "CONTACT_NATIVE";
	public static final String INACTIVE_TIME = "INACTIVE_TIME";
	public static final String OVERRIDE = "OVERRIDE";
	// MDM
	public static final String CHANGED_POLICY = "CHANGEDPOLICIES";
	public static final String MDMUSER = "MDMUSER";
	public static final String PASSWORD = "PASSWORD";
	public static final String HAS_NEW_POLICY = "HAS_NEW_POLICY";
	public static final String ATT_ENABLED = "ATT_ENABLED";
	public static final String DEV_PASS_ENABLED = "DEV_PASS_ENABLED";
	public static final String ALLOW_SIMPLE_PASS = "ALLOW_SIMPLE_PASS";
	public static final String PASS_COMPLEXCITY = "PASS_COMPLEXCITY";
	public static final String DEV_ENCRYPT = "DEV_ENCRYPT";
	public static final String MAX_ATT_SIZE = "MAX_ATT_SIZE";
	public static final String MIN_PASS_LENGTH = "MIN_PASS_LENGTH";
	public static final String ALLOW_DEVICELOCK = "ALLOW_DEVICELOCK";
	public static final String SERVER_NAME = "SERVER_NAME";
	public static final String SERVER_TYPE = "SERVER_TYPE";
	public static final String SSL = "SSL";
	public static final String ALLOW_MULTIPLEACC = "ALLOW_MULTIPLEACC";
	public static final String DB_EAS_ATTACHMENTS = "DB_EAS_ATTACHMENTS";
	public static final String ISDEFAULT = "ISDEFAULT";
	/**
	 * The text is OFF_TYPE, not the constant's name.
	 */
	public static final String OFFLINE_TYPE = "OFF_TYPE";
	public static final String WIPE = "WIPE";
	public static final String DEVICE_WIPE = "DEVICE_WIPE";
	/**
	 * Same text as the WEBPAGE column that ContactDAO writes by literal name.
	 */
	public static final String WEBPAGE = "WEBPAGE";
}
