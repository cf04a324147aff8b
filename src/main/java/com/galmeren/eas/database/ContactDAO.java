/*
 * Keeps one contact reference table per account: its name is DB_EAS_CONTACT_REFERENCE followed by
 * AccountUtils.ihashCode(accountID), so every method that takes an accountID must get the same ID
 * that createTempContactDB used. insertConactReference and updateConactReference turn a
 * ContactBean into parallel column-name and value arrays and pass them to the inherited insert and
 * update. When StringUtil.bEnableEcryption is set, the text fields go through
 * StringUtil.AESEncription first, except the server ID, the three name parts, status and deleted
 * items. The remaining methods pass table names and filters straight to DBManager queries, deletes
 * and checks.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.contact.ContactBean;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

public class ContactDAO extends DBManager {
	private static DBManager mDB;
	/**
	 * These arrays are static, so all instances share them; the insert and update calls build
	 * their own local arrays instead. KEY[i] always names the column that receives VALUES[i].
	 */
	static String KEY[] = null;
	static String KEY_UPDATE[] = null;
	static String KEY_REFERENCE[] = null;
	static String VALUES[] = null;
	static String aPhone[] = null;
	static String aAddress[] = null;

	public ContactDAO(Context mContext) {
		super(mContext);
	}

	/**
	 * Builds the CREATE TABLE statement for this account's table, with an autoincrement _id key.
	 * Every data column is TEXT except STATUS, which is INTEGER(1).
	 */
	public void createTempContactDB(Context mContext, String accountID) {
		String DATABASE_CONTACT_REFERENCE_CREATE = "create table " + DBManagerConstants.DB_EAS_CONTACT_REFERENCE +  AccountUtils.ihashCode(accountID) + "(_id"
				+ " INTEGER PRIMARY KEY autoincrement," + "SERVERID" + " TEXT,"
				+ "FNAME" + " TEXT," + "MNAME" + " TEXT," + "LNAME" + " TEXT,"
				+ "JOBTITLE" + " TEXT," + "OFFICELOCATION" + " TEXT,"
				+ "COMPANYNAME" + " TEXT," + "MOBILE" + " TEXT," + "HOME"
				+ " TEXT," + "WORK" + " TEXT," + "FAX" + " TEXT," + "OTHER"
				+ " TEXT," + "EMAIL1" + " TEXT," + "EMAIL2" + " TEXT,"
				+ "EMAIL3" + " TEXT, " + "IM_ADDRESS" + " TEXT," + "HOMEADD_STREET" + " TEXT," + "HOMEADD_CITY"
				+ " TEXT," + "HOMEADD_STATE" + " TEXT," + "HOMEADD_COUNTRY"
				+ " TEXT," + "HOMEADD_POSTALCODE" + " TEXT, " +"WORKADD_STREET" + " TEXT,"
				+ "WORKADD_CITY" + " TEXT," + "WORKADD_STATE" + " TEXT,"
				+ "WORKADD_COUNTRY" + " TEXT," + "WORKADD_POSTALCODE" + " TEXT, " +"OTHERADD_STREET" + " TEXT,"
				+ "OTHERADD_CITY" + " TEXT," + "OTHERADD_STATE" + " TEXT,"
				+ "OTHERADD_COUNTRY" + " TEXT," + "OTHERADD_POSTALCODE" + " TEXT, "+ "NOTES"
				+ " TEXT," + "STATUS" + " INTEGER(1), "+ "DELETED_ITEMS" + " TEXT, "+ "WEBPAGE" + " TEXT)";
		// Any exception thrown by create is caught and discarded, so the caller gets no sign of
		// whether the table now exists; tableExists can check afterwards.
		try {
			create(DATABASE_CONTACT_REFERENCE_CREATE);
		} catch (Exception e) {
		}
	}

	public void drop(Context mContext, String accountID) {
		// Uses the same name formula as createTempContactDB; any Exception from the inherited drop
		// is swallowed, so this call returns normally either way.
		try {
			drop(DBManagerConstants.DB_EAS_CONTACT_REFERENCE+AccountUtils.ihashCode(accountID));
		} catch (Exception e) {
		}
	}

	/**
	 * Inserts one new row for the bean. _id comes from the autoincrement, and DELETED_ITEMS is not
	 * among the keys, so this call does not write it.
	 */
	public void insertConactReference(ContactBean conBean, String accountID) {

		String KEY[] = new String[34];
		String VALUES[] = new String[34];

		// These fresh arrays are replaced at once by the bean's own arrays. The code then reads
		// phone indices 0 to 4 and address indices 0 to 14, so shorter arrays throw
		// ArrayIndexOutOfBoundsException and a null array throws NullPointerException.
		String aPhone[] = new String[5];
		String aAddress[] = new String[15];
		aPhone = conBean.getPhone();
		aAddress = conBean.getAddress();

		// Phone slots map as aPhone[0] FAX, [1] HOME, [2] MOBILE, [3] OTHER, [4] WORK. Address
		// slots come in runs of five (street, city, state, country, postal code): home at 0-4,
		// work at 5-9 and other at 10-14.
		KEY[0] = "SERVERID";
		KEY[1] = "FNAME";
		KEY[2] = "MNAME";
		KEY[3] = "LNAME";
		KEY[4] = "JOBTITLE";
		KEY[5] = "COMPANYNAME";
		KEY[6] = "FAX";
		KEY[7] = "HOME";
		KEY[8] = "MOBILE";
		KEY[9] = "OTHER";
		KEY[10] = "WORK";
		KEY[11] = "EMAIL1";
		KEY[12] = "EMAIL2";
		KEY[13] = "EMAIL3";
		KEY[14] = "IM_ADDRESS";
		KEY[15] = "HOMEADD_STREET";
		KEY[16] = "HOMEADD_CITY";
		KEY[17] = "HOMEADD_STATE";
		KEY[18] = "HOMEADD_COUNTRY";
		KEY[19] = "HOMEADD_POSTALCODE";
		KEY[20] = "WORKADD_STREET";
		KEY[21] = "WORKADD_CITY";
		KEY[22] = "WORKADD_STATE";
		KEY[23] = "WORKADD_COUNTRY";
		KEY[24] = "WORKADD_POSTALCODE";
		KEY[25] = "OTHERADD_STREET";
		KEY[26] = "OTHERADD_CITY";
		KEY[27] = "OTHERADD_STATE";
		KEY[28] = "OTHERADD_COUNTRY";
		KEY[29] = "OTHERADD_POSTALCODE";
		KEY[30] = "NOTES";
		// STATUS sits at index 31 and is filled after the branch below, which is why both branches
		// skip VALUES[31].
		KEY[31] = "STATUS";
		KEY[32] = "OFFICELOCATION";
		KEY[33] = "WEBPAGE";

		// Server ID and name parts are stored as given even with encryption on. This matters
		// because updateConactReference matches rows on the raw SERVERID value.
		VALUES[0] = conBean.getServerId();
		VALUES[1] = conBean.getFirstName();
		VALUES[2] = conBean.getMiddleName();
		VALUES[3] = (conBean.getLastName());

		// While the flag is on, values are stored in the form AESEncription returns; while it is
		// off, they are stored as given. One table can therefore hold rows in both forms.
		if(StringUtil.bEnableEcryption)	{
			VALUES[4] = StringUtil.AESEncription(conBean.getJobTitle());
			VALUES[5] = StringUtil.AESEncription(conBean.getCompanyName());
			VALUES[6] = StringUtil.AESEncription(aPhone[0]);
			VALUES[7] = StringUtil.AESEncription(aPhone[1]);
			VALUES[8] = StringUtil.AESEncription(aPhone[2]);
			VALUES[9] = StringUtil.AESEncription(aPhone[3]);
			VALUES[10] = StringUtil.AESEncription(aPhone[4]);
			
			VALUES[11] = StringUtil.AESEncription(conBean.getEmail1());
			VALUES[12] = StringUtil.AESEncription(conBean.getEmail2());
			VALUES[13] = StringUtil.AESEncription(conBean.getEmail3());
			VALUES[14] = StringUtil.AESEncription(conBean.getIMAddress());
			
			VALUES[15] = StringUtil.AESEncription(aAddress[0]);
			VALUES[16] = StringUtil.AESEncription(aAddress[1]);
			VALUES[17] = StringUtil.AESEncription(aAddress[2]);
			VALUES[18] = StringUtil.AESEncription(aAddress[3]);
			VALUES[19] = StringUtil.AESEncription(aAddress[4]);
			
			VALUES[20] = StringUtil.AESEncription(aAddress[5]);
			VALUES[21] = StringUtil.AESEncription(aAddress[6]);
			VALUES[22] = StringUtil.AESEncription(aAddress[7]);
			VALUES[23] = StringUtil.AESEncription(aAddress[8]);
			VALUES[24] = StringUtil.AESEncription(aAddress[9]);
			
			VALUES[25] = StringUtil.AESEncription(aAddress[10]);
			VALUES[26] = StringUtil.AESEncription(aAddress[11]);
			VALUES[27] = StringUtil.AESEncription(aAddress[12]);
			VALUES[28] = StringUtil.AESEncription(aAddress[13]);
			VALUES[29] = StringUtil.AESEncription(aAddress[14]);
			
			VALUES[30] = StringUtil.AESEncription(conBean.getNotes());
			VALUES[32] = StringUtil.AESEncription(conBean.getOfficeLocation());
			VALUES[33] = StringUtil.AESEncription(conBean.getWebpage());
		}else {
			VALUES[4] = (conBean.getJobTitle());
			VALUES[5] = (conBean.getCompanyName());
			VALUES[6] = (aPhone[0]);
			VALUES[7] = (aPhone[1]);
			VALUES[8] = (aPhone[2]);
			VALUES[9] = (aPhone[3]);
			VALUES[10] = (aPhone[4]);
			
			VALUES[11] = (conBean.getEmail1());
			VALUES[12] = (conBean.getEmail2());
			VALUES[13] = (conBean.getEmail3());
			VALUES[14] = (conBean.getIMAddress());
			
			VALUES[15] = (aAddress[0]);
			VALUES[16] = (aAddress[1]);
			VALUES[17] = (aAddress[2]);
			VALUES[18] = (aAddress[3]);
			VALUES[19] = (aAddress[4]);
			
			VALUES[20] = (aAddress[5]);
			VALUES[21] = (aAddress[6]);
			VALUES[22] = (aAddress[7]);
			VALUES[23] = (aAddress[8]);
			VALUES[24] = (aAddress[9]);
			
			VALUES[25] = (aAddress[10]);
			VALUES[26] = (aAddress[11]);
			VALUES[27] = (aAddress[12]);
			VALUES[28] = (aAddress[13]);
			VALUES[29] = (aAddress[14]);
			
			VALUES[30] = (conBean.getNotes());
			VALUES[32] = (conBean.getOfficeLocation());
			VALUES[33] = (conBean.getWebpage());
		}
		// Status is written as text in both modes; for an int status of 2, String.valueOf gives
		// "2".
		VALUES[31] = String.valueOf(conBean.getStatus());
		
		// log has an empty body, so the message is built and dropped; getWebpage is still called.
		log("inserting web page "+conBean.getWebpage());

		// Passes the 34 parallel keys and values; the table name must match the one
		// createTempContactDB made for this accountID.
		insert(DBManagerConstants.DB_EAS_CONTACT_REFERENCE+AccountUtils.ihashCode(accountID), KEY, VALUES);
	}

	/**
	 * Rewrites every column of one existing row, including DELETED_ITEMS, with the bean's values;
	 * flgClient chooses whether the row is found by client _id or by server ID.
	 */
	public void updateConactReference(ContactBean conBean, boolean flgClient, String accountID) {

		// 35 entries: the insert layout plus DELETED_ITEMS at 33, which moves WEBPAGE from index
		// 33 to 34.
		String KEY[] = new String[35];
		String VALUES[] = new String[35];

		String aPhone[] = new String[5];
		String aAddress[] = new String[15];
		aPhone = conBean.getPhone();
		aAddress = conBean.getAddress();

		KEY[0] = "SERVERID";
		KEY[1] = "FNAME";
		KEY[2] = "MNAME";
		KEY[3] = "LNAME";
		KEY[4] = "JOBTITLE";
		KEY[5] = "COMPANYNAME";
		KEY[6] = "FAX";
		KEY[7] = "HOME";
		KEY[8] = "MOBILE";
		KEY[9] = "OTHER";
		KEY[10] = "WORK";
		KEY[11] = "EMAIL1";
		KEY[12] = "EMAIL2";
		KEY[13] = "EMAIL3";
		KEY[14] = "IM_ADDRESS";
		KEY[15] = "HOMEADD_STREET";
		KEY[16] = "HOMEADD_CITY";
		KEY[17] = "HOMEADD_STATE";
		KEY[18] = "HOMEADD_COUNTRY";
		KEY[19] = "HOMEADD_POSTALCODE";
		KEY[20] = "WORKADD_STREET";
		KEY[21] = "WORKADD_CITY";
		KEY[22] = "WORKADD_STATE";
		KEY[23] = "WORKADD_COUNTRY";
		KEY[24] = "WORKADD_POSTALCODE";
		KEY[25] = "OTHERADD_STREET";
		KEY[26] = "OTHERADD_CITY";
		KEY[27] = "OTHERADD_STATE";
		KEY[28] = "OTHERADD_COUNTRY";
		KEY[29] = "OTHERADD_POSTALCODE";
		KEY[30] = "NOTES";
		KEY[31] = "STATUS";
		KEY[32] = "OFFICELOCATION";
		KEY[33] = "DELETED_ITEMS";
		KEY[34] = "WEBPAGE";
		

		VALUES[0] = conBean.getServerId();
		VALUES[1] = conBean.getFirstName();
		VALUES[2] = conBean.getMiddleName();
		VALUES[3] = (conBean.getLastName());
		
		if(StringUtil.bEnableEcryption)	{
			VALUES[4] = StringUtil.AESEncription(conBean.getJobTitle());
			VALUES[5] = StringUtil.AESEncription(conBean.getCompanyName());
			VALUES[6] = StringUtil.AESEncription(aPhone[0]);
			VALUES[7] = StringUtil.AESEncription(aPhone[1]);
			VALUES[8] = StringUtil.AESEncription(aPhone[2]);
			VALUES[9] = StringUtil.AESEncription(aPhone[3]);
			VALUES[10] = StringUtil.AESEncription(aPhone[4]);
			
			VALUES[11] = StringUtil.AESEncription(conBean.getEmail1());
			VALUES[12] = StringUtil.AESEncription(conBean.getEmail2());
			VALUES[13] = StringUtil.AESEncription(conBean.getEmail3());
			VALUES[14] = StringUtil.AESEncription(conBean.getIMAddress());
			
			VALUES[15] = StringUtil.AESEncription(aAddress[0]);
			VALUES[16] = StringUtil.AESEncription(aAddress[1]);
			VALUES[17] = StringUtil.AESEncription(aAddress[2]);
			VALUES[18] = StringUtil.AESEncription(aAddress[3]);
			VALUES[19] = StringUtil.AESEncription(aAddress[4]);
			
			VALUES[20] = StringUtil.AESEncription(aAddress[5]);
			VALUES[21] = StringUtil.AESEncription(aAddress[6]);
			VALUES[22] = StringUtil.AESEncription(aAddress[7]);
			VALUES[23] = StringUtil.AESEncription(aAddress[8]);
			VALUES[24] = StringUtil.AESEncription(aAddress[9]);
			
			VALUES[25] = StringUtil.AESEncription(aAddress[10]);
			VALUES[26] = StringUtil.AESEncription(aAddress[11]);
			VALUES[27] = StringUtil.AESEncription(aAddress[12]);
			VALUES[28] = StringUtil.AESEncription(aAddress[13]);
			VALUES[29] = StringUtil.AESEncription(aAddress[14]);
			
			VALUES[30] = StringUtil.AESEncription(conBean.getNotes());
			VALUES[32] = StringUtil.AESEncription(conBean.getOfficeLocation());
			VALUES[34] = StringUtil.AESEncription(conBean.getWebpage());
		}else {
			VALUES[4] = (conBean.getJobTitle());
			VALUES[5] = (conBean.getCompanyName());
			VALUES[6] = (aPhone[0]);
			VALUES[7] = (aPhone[1]);
			VALUES[8] = (aPhone[2]);
			VALUES[9] = (aPhone[3]);
			VALUES[10] = (aPhone[4]);
			
			VALUES[11] = (conBean.getEmail1());
			VALUES[12] = (conBean.getEmail2());
			VALUES[13] = (conBean.getEmail3());
			VALUES[14] = (conBean.getIMAddress());
			
			VALUES[15] = (aAddress[0]);
			VALUES[16] = (aAddress[1]);
			VALUES[17] = (aAddress[2]);
			VALUES[18] = (aAddress[3]);
			VALUES[19] = (aAddress[4]);
			
			VALUES[20] = (aAddress[5]);
			VALUES[21] = (aAddress[6]);
			VALUES[22] = (aAddress[7]);
			VALUES[23] = (aAddress[8]);
			VALUES[24] = (aAddress[9]);
			
			VALUES[25] = (aAddress[10]);
			VALUES[26] = (aAddress[11]);
			VALUES[27] = (aAddress[12]);
			VALUES[28] = (aAddress[13]);
			VALUES[29] = (aAddress[14]);
			
			VALUES[30] = (conBean.getNotes());
			VALUES[32] = (conBean.getOfficeLocation());
			VALUES[34] = (conBean.getWebpage());
		}
		VALUES[31] = String.valueOf(conBean.getStatus());
		
		// Deleted items are written as given in both encryption modes.
		VALUES[33] = (conBean.getDeletedItems());
		
		log("updating web page "+conBean.getWebpage());

		// With flgClient false, the row whose SERVERID equals conBean.getServerId() is updated.
		// With true, the row whose _id equals conBean.getClientId() is updated, and its SERVERID
		// is overwritten by VALUES[0].
		if (!flgClient)
			update("SERVERID", conBean.getServerId(), DBManagerConstants.DB_EAS_CONTACT_REFERENCE+
					AccountUtils.ihashCode(accountID), KEY, VALUES);
		else
			update("_id", conBean.getClientId(), DBManagerConstants.DB_EAS_CONTACT_REFERENCE+
					AccountUtils.ihashCode(accountID), KEY, VALUES);
	}

	/**
	 * Sets only SERVERID and STATUS on the row whose _id is sClientId, leaving other columns
	 * unchanged. After this, updateConactReference with flgClient false can find that row by the
	 * new server ID.
	 */
	public void updateReference(String sClientId, String sServerId,
			String sStatus, String accountID) {

		String KEY[] = new String[2];
		String VALUES[] = new String[2];

		KEY[0] = "SERVERID";
		KEY[1] = "STATUS";
		VALUES[0] = sServerId;
		VALUES[1] = sStatus;

		update("_id", sClientId, DBManagerConstants.DB_EAS_CONTACT_REFERENCE+AccountUtils.ihashCode(accountID), KEY,
				VALUES);
	}

	public Cursor selectContacts(String Table) {
		return selectAll(Table);
	}

	/**
	 * Forwards the int key to DBManager.getContact, which decides what column it matches.
	 */
	public Cursor selectContact(String Table, int Val) {
		return getContact(Table, Val);
	}

	public Cursor selectContact(String Table, String sColumn, String sVal) {
		return select(Table, sColumn, sVal);
	}

	/**
	 * The three column and value pairs are forwarded in the same order to the inherited select.
	 */
	public Cursor selectContact(String Table, String sColumn1, String sVal1,
			String sColumn2, String sVal2, String sColumn3, String sVal3) {
		return select(Table, sColumn1, sVal1, sColumn2, sVal2, sColumn3, sVal3);
	}

	/**
	 * Takes no table name, so the table searched is chosen inside DBManager.selectEmailContact.
	 */
	public Cursor selEmailContact(String sEmail) {
		return selectEmailContact(sEmail);
	}

	public int getcount(String TABLE) {
		return getRows(TABLE);

	}

	public void deleteRow(String sTable, String sColumn, String sVal) {
		delete(sTable, sColumn, sVal);
	}

	@Override
	public void delete(String TABLE) {
		super.delete(TABLE);
	}

	/**
	 * Resets the shared static KEY, VALUES and aPhone to null for every instance; the insert and
	 * update methods declare their own locals, so they are not affected.
	 */
	public void clearVariable() {

		KEY = null;
		VALUES = null;
		aPhone = null;

	}

	public boolean tableExists(String tableName) {

		return checkTable(tableName);
	}

	private static void log(String msg) {
	}
}
