/*
 * Synchronizes contacts with an Exchange ActiveSync server. It pulls server changes through
 * repeated Sync requests, pushes the device's own added, updated and deleted contacts back in
 * packets, and also runs folder sync and directory searches. The entry point is
 * callContactSync(Context, Account, Handler): it reads the account's conflict setting, chooses the
 * initial or the continuing pull from the stored sync key, then loads pending local rows into the
 * static fields conBeanAdd, conBeanUpd and arrListDel through getDeviceSync, and sends them
 * through callDeviceSync. Every request gets its payload from EASRequestHandler, is encoded by
 * xml2wbxml and is posted by HttpListener.ConnectionManager, and each reply is a Vector of strings
 * read by position. The static fields start and end hold the current packet range, so
 * callForDeviceContactSync and its reference helpers act on exactly the rows just sent, while
 * EASSync.mIsProgressBarCancelled is tested around most requests to stop early.
 */
package com.galmeren.eas.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.ContactDAO;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.http.HttpListener;
import com.galmeren.eas.parser.xml2wbxml;
import com.galmeren.eas.request.EASRequestHandler;
import com.galmeren.eas.sync.FolderSync;
import com.galmeren.eas.sync.SyncKey;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

/**
 * This class prepares EAS requests and sends those requests to the server for
 * Contact Synchronization Feature
 * 
 * It receives data from database and request handler prepares EAS requests and
 * sends it to specified URL
 * 
 * It process EAS request and sends the data back for parsing.
 */
public class ContactSyncHandler {
	/**
	 * Single shared handler, built on the first call to instance(); the sync state lives in static
	 * fields, so every caller works on the same arrays and packet range.
	 */
	static ContactSyncHandler instance = null;
	/**
	 * Rows with STATUS 0 in the account's contact reference table, filled by getDeviceSync and
	 * sent as additions; an empty array, not null, when the query returns no rows.
	 */
	public static ContactBean[] conBeanAdd = null;
	/**
	 * Rows with STATUS 1, which also carry server id and deleted-items value; sent as updates and
	 * set to null by sendUpdateContacts after its last packet.
	 */
	public static ContactBean[] conBeanUpd = null;
	/**
	 * Trimmed server ids of rows with STATUS 2, used both to build delete commands and, by
	 * DeleteInReference, to remove the matching local rows; set to null at the end of
	 * sendDeleteContacts.
	 */
	public static ArrayList arrListDel = null;
	/**
	 * Half-open index range [start, end) of the packet being sent; each send loop sets it before
	 * calling callForDeviceContactSync, so UpdReference and DeleteInReference touch only that
	 * packet's rows.
	 */
	public static int start = 0, end = 0;

	/**
	 * ContactSyncHandler instance
	 * 
	 * @return ContactSyncHandler
	 */
	public static ContactSyncHandler instance() {
		if (instance == null) {
			instance = new ContactSyncHandler();
		} 
		return instance;
	} 

	/**
	 * Synchronizes contacts with the server and sends device changes.
	 * 
	 * @param context
	 * @param account
	 * @param mHandler 
	 * @throws EASException
	 */
	public void callContactSync(Context context, Account account, Handler mHandler)
			throws EASException {
		// Both DAOs are opened before the try and closed in the finally, so they are released
		// whether the sync completes, is cancelled or throws.
		AccountDAO acd = new AccountDAO(context);
		SyncKeyDAO syd=new SyncKeyDAO(context);
		 
		try {
			if(mHandler!=null)
			mHandler.sendEmptyMessage(1);
			// The settings table name is the fixed prefix plus AccountUtils.ihashCode of the email
			// address, which gives each account its own table; the contact reference table below
			// uses the same naming scheme.
			String sTable = "DB_EAS_SETTINGS"+AccountUtils.ihashCode(account.getEmailAddress());
			Cursor mSettings=acd.select(context, sTable);
				// Only the first settings row is read; if the table is empty, moveToFirst returns
				// false and the getInt call throws, which the catch turns into an EASException.
				mSettings.moveToFirst();
			// CONTACT_FILTERS is passed down as iConflict to every ContactParser.ParseSyncResponse
			// call made during the pull.
			int iConflict = mSettings.getInt(mSettings.getColumnIndexOrThrow("CONTACT_FILTERS"));
			 mSettings.close();
			ContentResolver cr = context.getContentResolver();
			
			// The return value is not used; the collection key is read from the SyncKey singleton
			// right after this lookup.
			syd.selectKey(context,"Contacts",account.getEmailAddress());
			if (EASSync.mIsProgressBarCancelled == false) {
				if(mHandler!=null)
				mHandler.sendEmptyMessage(1);
				String sSyncKey=SyncKey.instance().getCollectionSyncKey();
				// A stored key of "0" after trimming selects the initial path, which first
				// requests a key and then runs the regular pull; any other value goes straight to
				// the pull loop.
				if (sSyncKey.trim().equals("0")) { // initial
																	// sync
					callContactInitSync(context, cr, account, iConflict, mHandler);
				} else { // continues sync... actual sync
							// if there are changes in device
					callContactSync(context, cr, account, iConflict, mHandler);
				}
				// Parser state is cleared after the pull and before local changes are gathered and
				// pushed.
				ContactParser.instance().cleanVariable();
				if (EASSync.mIsProgressBarCancelled == false) {
					if(mHandler!=null)
						mHandler.sendEmptyMessage(19);
					if(mHandler!=null)
					mHandler.sendEmptyMessage(20);
					// getDeviceSync must run before callDeviceSync, because it fills the static
					// arrays that callDeviceSync reads and sends.
					getDeviceSync(context, account.getEmailAddress());
					callDeviceSync(context,account);
				}
			}

			// The flag is tested again after the push, so a cancel at any earlier point writes an
			// ERROR text instead of a new LAST_SYNC time and skips reloading contacts.
			if (EASSync.mIsProgressBarCancelled == false) {
				Calendar calender = Calendar.getInstance();
				calender.setTime(calender.getTime());
				// The current time in milliseconds is converted by CalculateDays.convertTimeL_G_L
				// and stored as LAST_SYNC, while ERROR is set to an empty value in the same
				// update.
				String slastsync = CalculateDays.instance(context)
						.convertTimeL_G_L(calender.getTimeInMillis(),true);
				 String[] KEY = { "LAST_SYNC", "ERROR" };
				 String[] VALUES = { slastsync, "" };
				 syd.updateSyncKey(context,"Contacts",KEY,VALUES,account.getEmailAddress());
				 KEY = null;
				 VALUES = null;
				 // Contacts are reloaded for the account only after a sync that was not cancelled.
				 ContactUtils.loadContacts(context,account.getEmailAddress());
			} else {
				 String[] KEY = { "ERROR" };
				 String[] VALUES = { "Contact Sync Cancelled" };
				 // On cancel only ERROR is written, so LAST_SYNC keeps the time of the last
				 // completed sync.
				 syd.updateSyncKey(context,"Contacts",KEY,VALUES,account.getEmailAddress());
				 KEY = null;
			}
		} catch (Exception e) { 
			// Any exception from the settings read, requests or parser is printed and rethrown as
			// an EASException carrying only the original message text.
			e.printStackTrace(); 
			throw new EASException(e.getMessage());
		}
		finally{
			if(acd!=null)
				acd.close();
			if(syd!=null)
				syd.close();
		}
		}

	/**
	 * Sends local changes in a fixed order: additions, then updates, then deletions. A kind is
	 * skipped only when its field is null, for example when getDeviceSync threw before allocating
	 * it; an empty array still enters the send method, whose loop then runs zero times.
	 */
	private void callDeviceSync(Context context,Account account) throws EASException { 
		if (conBeanAdd != null)
			sendAddContacts(context, account);
		if (conBeanUpd != null)
			sendUpdateContacts(context,account);
		if (arrListDel != null)
			sendDeleteContacts(context,account);
	}
 
	/**
	 * Synchronizing Device with Server Folders.
	 * 
	 * @param mContext
	 * @param account
	 * @throws EASException
	 */
	public void callFolderSync(Context mContext, Account account) throws EASException { 
		// Each recursive retry below opens and closes its own EmailDAO in this try/finally.
		EmailDAO emd=new EmailDAO(mContext);
		try{
			if (EASSync.mIsProgressBarCancelled == false) {
			Vector<String> vResp;
			HttpListener httpCon = new HttpListener();
			// The payload comes from EASRequestHandler.initialSync for this account and is encoded
			// with xml2wbxml before being posted as a FolderSync command.
			String sInitialPayload = EASRequestHandler.instance().initialSync(mContext, account.getEmailAddress());
			vResp = httpCon.ConnectionManager(mContext, account,"FolderSync", xml2wbxml.instance().parseData(sInitialPayload));
 
			if (EASSync.mIsProgressBarCancelled == false && vResp != null
					&& vResp.size() > 0) {
				// The status is the element just after the first empty-string entry; if no such
				// entry exists, indexOf returns -1 and element 0 is read instead.
				String status = vResp.elementAt(vResp.indexOf("") + 1)
						.toString().trim();
				if (status.equals("1")) {
					log("Handling managefolders");
					// Status "1" passes the whole reply to FolderSync.ManageFolders for this
					// account, then empties the vector.
					FolderSync.inStance().ManageFolders(mContext, vResp, account.getEmailAddress());
					vResp.removeAllElements();
				} else if (status.toString().equals("6")) {
					// For status "6" the folder sync key is reset to "0", the account's stored
					// email rows are deleted and the method calls itself for a fresh folder sync;
					// this repeats for as long as the server answers 6 or 9.
					FolderSync.inStance().updateSyncKeys(mContext,"Folders", "0", account.getEmailAddress());
					emd.delete("" + AccountUtils.ihashCode(account.getEmailAddress()));
					vResp.removeAllElements();
					callFolderSync(mContext, account);
				} else if (status.equals("9")) {
					// Status "9" takes the same reset, delete and retry path as status "6".
					FolderSync.inStance().updateSyncKeys(mContext,"Folders", "0", account.getEmailAddress());
					emd.delete("" + AccountUtils.ihashCode(account.getEmailAddress()));
					callFolderSync(mContext, account);
				}
			}
			
		}
		}finally{
			if(emd!=null)
				emd.close();
		}
	}

	/**
	 * Contact Initial Synchronization
	 * 
	 * @param mContext
	 * @param cr
	 * @param mAccount
	 * @param iConflict
	 * @param mHandler 
	 * @throws EASException
	 * @throws Exception
	 */
	public void callContactInitSync(Context mContext, ContentResolver cr,
			Account mAccount, int iConflict, final Handler mHandler) throws EASException,
			Exception {
		// Nothing is sent when the sync was cancelled before this method starts.
		if (EASSync.mIsProgressBarCancelled == false) {
			Vector<String> vResp = null;
			HttpListener httpCon = new HttpListener();
			// Account type 15 builds the key request with requestGoogleContactSyncKey and every
			// other type with requestContactSyncKey; both are posted as a Sync command and handled
			// the same way.
			if (mAccount.getAccount_Type() == 15) {
				String sInitialPayload = EASRequestHandler.instance()
						.requestGoogleContactSyncKey(mContext, mAccount);
				vResp = httpCon.ConnectionManager(mContext, mAccount,
						"Sync", xml2wbxml.instance()
								.parseData(sInitialPayload));
			} else {
				String sInitialPayload = EASRequestHandler.instance()
						.requestContactSyncKey(mContext, mAccount);
				vResp = httpCon.ConnectionManager(mContext, mAccount,
						"Sync", xml2wbxml.instance()
								.parseData(sInitialPayload));
			}

			// A null reply, or a cancel during the request, ends the initial sync without entering
			// the pull loop.
			if (EASSync.mIsProgressBarCancelled == false && vResp != null) {
				// The key is read before the position check below, so a reply with no empty-string
				// entry yields element 0 here, which the check then ignores.
				String sSynckey = vResp.elementAt(vResp.indexOf("") + 1)
						.toString();
				log("callContactInitSync vResp " + vResp);
				// indexOf greater than 0 needs the entry to exist and not be the first element;
				// only then does the pull loop run, and that loop may call back into this method
				// on status "3".
				if (vResp.indexOf("") > 0) {
					if (!sSynckey.startsWith(""))
						FolderSync.inStance().updateSyncKeys(mContext,
								"Contacts", sSynckey, mAccount.getEmailAddress());
					// The regular pull continues with the same conflict setting and handler.
					callContactSync(mContext, cr, mAccount, iConflict, mHandler);
				}
			}

		}
	}

	/**
	 * Contact Sync
	 * 
	 * @param mContext
	 * @param cr
	 * @param mAccount
	 * @param iConflict
	 * @param mHandler 
	 * @throws EASException
	 * @throws Exception
	 */
	public void callContactSync(Context mContext, ContentResolver cr,
			Account mAccount, int iConflict, final Handler mHandler) throws EASException,
			Exception {
			// Each pass sends one Sync request and inspects the reply. The loop repeats only
			// through the explicit continue statements; every other path ends in break, and a
			// cancel stops it at the next test.
			while (EASSync.mIsProgressBarCancelled == false) {
				Vector<String> vResp = null;
				HttpListener httpCon = new HttpListener();
				// Account type 15 builds its payload with requestGoogleContactSync, all others
				// with requestContactSync; the reply handling is shared.
				if (mAccount.getAccount_Type() == 15) {
					String sPayload = EASRequestHandler.instance()
							.requestGoogleContactSync(mContext, mAccount);
					vResp = httpCon.ConnectionManager(mContext, mAccount,
							"Sync", xml2wbxml.instance()
									.parseData(sPayload));
				} else {
					String sPayload = EASRequestHandler.instance()
							.requestContactSync(mContext, mAccount);
					vResp = httpCon.ConnectionManager(mContext, mAccount,
							"Sync", xml2wbxml.instance()
									.parseData(sPayload));
				}
 
				log("callContactSync vResp " + vResp);

				// A null or empty reply, or a cancel during the request, falls to the final break
				// and ends the loop.
				if (EASSync.mIsProgressBarCancelled == false && vResp != null
						&& vResp.size() > 0) {
					// The status is the element after the first empty-string entry; on "1" the
					// reply is examined by fixed positions.
					if (vResp.elementAt(vResp.indexOf("") + 1).toString()
							.equals("1")) {
						int iResponseSize = vResp.size();
						// Positions 8 and 10 are tested for "1" only when the reply has more than
						// 11 elements, which also guarantees that positions 9 and 11, used below,
						// exist.
						if ((iResponseSize > 11 && vResp.elementAt(10).equals("1"))
								|| (iResponseSize > 11 && vResp.elementAt(8)
										.equals("1"))) {
							if (vResp.contains("")) {
								// more data pending on the server, request again
								ContactParser.instance().ParseSyncResponse(
										mContext, vResp, cr, iConflict, mAccount, mHandler);
								// After parsing, the reply is cleared and continue issues another
								// Sync request.
								vResp.removeAllElements();
								continue;
							} else if (!(vResp.elementAt(11).equals("") || vResp
									.elementAt(9).equals(""))) {
								// Reached when positions 9 and 11 both hold non-empty text: the
								// reply is not parsed, only its key is stored, and the loop then
								// ends at the break after this block.
								if (vResp.indexOf("") > 0) {
									String sSynckey = vResp.elementAt(
											vResp.indexOf("") + 1).toString();
									if (!sSynckey.startsWith(""))
										FolderSync
												.inStance()
												.updateSyncKeys(
														mContext,
														"Contacts",
														sSynckey,
														mAccount.getEmailAddress());
								}
								vResp.removeAllElements();
							} else {
								// Reached when position 9 or 11 is empty: the reply is parsed,
								// then the loop ends at the break after this block.
								ContactParser.instance().ParseSyncResponse(
										mContext, vResp, cr, iConflict,
										mAccount, mHandler);
								vResp.removeAllElements();
							}
						} else if (vResp.elementAt(vResp.indexOf("") + 1)
								.toString().equals("1")) {
							// Replies that fail the positional test come here; the key is stored
							// and continue sends another request.
							String sSynckey = vResp.elementAt(
									vResp.indexOf("") + 1).toString();
							if (!sSynckey.startsWith(""))
								FolderSync.inStance().updateSyncKeys(mContext,
										"Contacts", sSynckey, mAccount.getEmailAddress());
							vResp.removeAllElements();
							continue;
						} else {
							if (vResp.indexOf("") > 0) {
								String sSynckey = vResp.elementAt(
										vResp.indexOf("") + 1).toString();
								if (!sSynckey.startsWith(""))
									FolderSync.inStance().updateSyncKeys(
											mContext, "Contacts",
											sSynckey, mAccount.getEmailAddress());
								vResp.removeAllElements();
							}else
								vResp.removeAllElements();
							break;
						}
					} else if (vResp.elementAt(vResp.indexOf("") + 1)
							.toString().equals("3")) {
						// invalid sync key: reset the local contact tables and start again with an initial sync
						if(mHandler!=null)
							mHandler.sendEmptyMessage(28);
						handleContactSyncTables(mContext, mAccount.getEmailAddress());
						// The init path calls callContactSync again, so this branch recurses; once
						// that returns, the outer loop ends at the break below.
						callContactInitSync(mContext, cr, mAccount, iConflict, mHandler);
					} 
					else if (vResp.indexOf("") > 0) {
						// Any other status stores the key after the first empty-string entry, as
						// long as that entry lies past position 0, and ends the loop.
						String sSynckey = vResp
								.elementAt(vResp.indexOf("") + 1).toString();
						if (!sSynckey.startsWith(""))
							FolderSync.inStance().updateSyncKeys(mContext,
									"Contacts", sSynckey, mAccount.getEmailAddress());
						break;
					}
					break;
				}
				break;
			}
	}

	/**
	 * Resets local contact state for the account: clears ContactUtils.cacheContactBean and
	 * ContactParser.iCounter, drops and recreates the contact tables through ContactDAO, and sets
	 * the Contacts key to "0" so the next request is an initial one. Failures are printed and not
	 * rethrown, so the caller goes on to the initial sync even after a partial reset.
	 */
	void handleContactSyncTables(Context mContext, String emailAddress) {
		ContactDAO cnd=new ContactDAO(mContext);
		try {
			ContactUtils.cacheContactBean = null;
			ContactParser.iCounter=0;
			cnd.drop(mContext, emailAddress);
			cnd.createTempContactDB(mContext, emailAddress);
			FolderSync.inStance().updateSyncKeys(mContext,
					"Contacts", "0",
					emailAddress);

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cnd!=null)
				cnd.close();
		}
	}

	/**
	 * Adding, Removing, Updating Server Ids/Client Ids
	 * 
	 * @param mContext
	 * @param emailAddress
	 */
	void getDeviceSync(Context mContext, String emailAddress) {
		// Loads pending local changes from the account's contact reference table by STATUS: 0 into
		// conBeanAdd, 1 into conBeanUpd and 2, as server ids only, into arrListDel.
		ContactDAO cnd=new ContactDAO(mContext);
		try{
			// StringUtil.init is paired with StringUtil.kill in the finally, so whatever init sets
			// up for AESDecription is released even when reading fails.
			StringUtil.init();
			// arrListDel is replaced before any query, so it is non-null for callDeviceSync even
			// if a later step throws.
			arrListDel=new ArrayList();
			// selecting added records where Status=0 in ContactReference
			Cursor cur = cnd.selectContact("DB_EAS_CONTACT_REFERENCE"+AccountUtils.ihashCode(emailAddress),"STATUS","0");
			int i = 0;
			// The array is sized from the row count; with no rows it stays empty, moveToFirst
			// fails and the send loop later builds zero packets.
			conBeanAdd = new ContactBean[cur.getCount()];
			if (cur.moveToFirst()) {
				i = 0;
				// With bEnableEcryption set, every field except the client id, the three name
				// parts and STATUS goes through StringUtil.AESDecription; otherwise values are
				// stored as read, only trimmed.
				if (StringUtil.bEnableEcryption) {
					do {
						conBeanAdd[i] = new ContactBean();
						// Every string column is trimmed, so a null value makes trim throw; the
						// outer catch then stops loading the remaining rows and the later STATUS
						// groups.
						conBeanAdd[i].setClientId(cur.getString(cur
								.getColumnIndex("")).trim());
						conBeanAdd[i].setFirstName(cur.getString(
								cur.getColumnIndex("FNAME")).trim());
						conBeanAdd[i].setMiddleName(cur.getString(
								cur.getColumnIndex("MNAME")).trim());
						conBeanAdd[i].setLastName(cur.getString(
								cur.getColumnIndex("LNAME")).trim());
						conBeanAdd[i].setJobTitle(StringUtil.AESDecription(cur
								.getString(
										cur.getColumnIndex("JOBTITLE"))
								.trim()));
						conBeanAdd[i].setOfficeLocation(StringUtil
								.AESDecription(cur
										.getString(
												cur.getColumnIndex("OFFICELOCATION"))
										.trim()));
						conBeanAdd[i].setCompanyName(StringUtil
								.AESDecription(cur
										.getString(
												cur.getColumnIndex("COMPANYNAME"))
										.trim()));
						conBeanAdd[i].setPhone(1, StringUtil
								.AESDecription(cur
										.getString(
												cur.getColumnIndex(""))
										.trim()));
						conBeanAdd[i].setPhone(2,StringUtil
								.AESDecription(cur.getString(
										cur.getColumnIndex("HOME"))
										.trim()));
						conBeanAdd[i]
								.setPhone(
										3,
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("MOBILE"))
														.trim()));
						conBeanAdd[i]
								.setPhone(
										4,
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("OTHER"))
														.trim()));
						conBeanAdd[i]
								.setPhone(
										5,
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("WORK"))
														.trim()));
						conBeanAdd[i].setEmail1(StringUtil.AESDecription(cur
								.getString(cur.getColumnIndex("EMAIL1"))
								.trim()));
						conBeanAdd[i].setEmail2(StringUtil.AESDecription(cur
								.getString(cur.getColumnIndex("EMAIL2"))
								.trim()));
						conBeanAdd[i].setEmail3(StringUtil.AESDecription(cur
								.getString(cur.getColumnIndex("EMAIL3"))
								.trim()));
						conBeanAdd[i].setIMAddress(StringUtil
								.AESDecription(cur
										.getString(
												cur.getColumnIndex("IM_ADDRESS"))
										.trim()));

						// The webpage is read in its own try, so a failure here leaves the bean's
						// webpage unset and loading of the row continues.
						try {
							conBeanAdd[i].setWebpage(StringUtil
									.AESDecription(cur
											.getString(
													cur.getColumnIndex("WEBPAGE"))
											.trim()));
						} catch (Exception e) {

						}

						conBeanAdd[i].setAddress(1,
								StringUtil.AESDecription(cur.getString(
										cur.getColumnIndex("HOMEADD_STREET"))
										.trim()),
								StringUtil.AESDecription(cur.getString(
										cur.getColumnIndex("HOMEADD_CITY"))
										.trim()),
								StringUtil.AESDecription(cur.getString(
										cur.getColumnIndex("HOMEADD_STATE"))
										.trim()),
								StringUtil.AESDecription(cur.getString(
										cur.getColumnIndex("HOMEADD_COUNTRY"))
										.trim()),
								StringUtil.AESDecription(cur.getString(
										cur.getColumnIndex("HOMEADD_POSTALCODE"))
										.trim()));

						conBeanAdd[i].setAddress(2,
								StringUtil.AESDecription(cur.getString(
										cur.getColumnIndex("WORKADD_STREET"))
										.trim()),
								StringUtil.AESDecription(cur.getString(
										cur.getColumnIndex("WORKADD_CITY"))
										.trim()),
								StringUtil.AESDecription(cur.getString(
										cur.getColumnIndex("WORKADD_STATE"))
										.trim()),
								StringUtil.AESDecription(cur.getString(
										cur.getColumnIndex("WORKADD_COUNTRY"))
										.trim()),
								StringUtil.AESDecription(cur.getString(
										cur.getColumnIndex("WORKADD_POSTALCODE"))
										.trim()));

						conBeanAdd[i].setAddress(3,
								StringUtil.AESDecription(cur.getString(
										cur.getColumnIndex("OTHERADD_STREET"))
										.trim()),
								StringUtil.AESDecription(cur.getString(
										cur.getColumnIndex("OTHERADD_CITY"))
										.trim()),
								StringUtil.AESDecription(cur.getString(
										cur.getColumnIndex("OTHERADD_STATE"))
										.trim()),
								StringUtil.AESDecription(cur.getString(
										cur.getColumnIndex("OTHERADD_COUNTRY"))
										.trim()),
								StringUtil.AESDecription(cur.getString(
										cur.getColumnIndex("OTHERADD_POSTALCODE"))
										.trim()));

						conBeanAdd[i].setNotes(StringUtil.AESDecription(cur
								.getString(cur.getColumnIndex("NOTES"))
								.trim()));
						// STATUS is kept on the bean as an int, read without decryption.
						conBeanAdd[i].setStatus(cur.getInt(cur
								.getColumnIndex("STATUS")));
						i++;
					} while (cur.moveToNext());
				} else {
					do {
						conBeanAdd[i] = new ContactBean();
						conBeanAdd[i].setClientId(cur.getString(cur
								.getColumnIndex("")).trim());
						conBeanAdd[i].setFirstName(cur.getString(
								cur.getColumnIndex("FNAME")).trim());
						conBeanAdd[i].setMiddleName(cur.getString(
								cur.getColumnIndex("MNAME")).trim());
						conBeanAdd[i].setLastName(cur.getString(
								cur.getColumnIndex("LNAME")).trim());
						conBeanAdd[i].setJobTitle(cur.getString(
								cur.getColumnIndex("JOBTITLE")).trim());
						conBeanAdd[i].setOfficeLocation(cur.getString(
								cur.getColumnIndex("OFFICELOCATION"))
								.trim());
						conBeanAdd[i].setCompanyName(cur.getString(
								cur.getColumnIndex("COMPANYNAME"))
								.trim());
						conBeanAdd[i].setPhone(
								1,
								cur.getString(
										cur.getColumnIndex(""))
										.trim());
						conBeanAdd[i].setPhone(
								2,
								cur.getString(
										cur.getColumnIndex("HOME"))
										.trim());
						conBeanAdd[i].setPhone(
								3,
								cur.getString(
										cur.getColumnIndex("MOBILE"))
										.trim());
						conBeanAdd[i].setPhone(
								4,
								cur.getString(
										cur.getColumnIndex("OTHER"))
										.trim());
						conBeanAdd[i].setPhone(
								5,
								cur.getString(
										cur.getColumnIndex("WORK"))
										.trim());
						conBeanAdd[i].setEmail1(cur.getString(
								cur.getColumnIndex("EMAIL1")).trim());
						conBeanAdd[i].setEmail2(cur.getString(
								cur.getColumnIndex("EMAIL2")).trim());
						conBeanAdd[i].setEmail3(cur.getString(
								cur.getColumnIndex("EMAIL3")).trim());
						conBeanAdd[i].setIMAddress(cur.getString(
								cur.getColumnIndex("IM_ADDRESS")).trim());

						try {
							conBeanAdd[i].setWebpage(cur.getString(
									cur.getColumnIndex("WEBPAGE"))
									.trim());
						} catch (Exception e) {

						}

						conBeanAdd[i].setAddress(
								1,
								cur.getString(
										cur.getColumnIndex("HOMEADD_STREET"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("HOMEADD_CITY"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("HOMEADD_STATE"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("HOMEADD_COUNTRY"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("HOMEADD_POSTALCODE"))
										.trim());

						conBeanAdd[i].setAddress(
								2,
								cur.getString(
										cur.getColumnIndex("WORKADD_STREET"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("WORKADD_CITY"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("WORKADD_STATE"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("WORKADD_COUNTRY"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("WORKADD_POSTALCODE"))
										.trim());

						conBeanAdd[i].setAddress(
								3,
								cur.getString(
										cur.getColumnIndex("OTHERADD_STREET"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("OTHERADD_CITY"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("OTHERADD_STATE"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("OTHERADD_COUNTRY"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("OTHERADD_POSTALCODE"))
										.trim());

						conBeanAdd[i].setNotes(cur.getString(
								cur.getColumnIndex("NOTES")).trim());
						conBeanAdd[i].setStatus(cur.getInt(cur
								.getColumnIndex("STATUS")));
						i++;
					} while (cur.moveToNext());
				}
			}
			cur.close();

			// selecting modified row where Status=1 in ContactReference
			cur = cnd.selectContact("DB_EAS_CONTACT_REFERENCE"+AccountUtils.ihashCode(emailAddress),"STATUS","1");
			// Update rows also carry SERVERID, which getPayload uses in place of the client id,
			// and DELETED_ITEMS.
			conBeanUpd = new ContactBean[cur.getCount()];
			if (cur.moveToFirst()) {
				i = 0;
				if (StringUtil.bEnableEcryption) {
					do {
						conBeanUpd[i] = new ContactBean();
						conBeanUpd[i].setClientId(cur.getString(cur
								.getColumnIndex("")).trim());
						conBeanUpd[i].setServerId(cur.getString(
								cur.getColumnIndex("SERVERID")).trim());
						conBeanUpd[i].setFirstName(cur.getString(
								cur.getColumnIndex("FNAME")).trim());
						conBeanUpd[i].setMiddleName(cur.getString(
								cur.getColumnIndex("MNAME")).trim());
						conBeanUpd[i].setLastName(cur.getString(
								cur.getColumnIndex("LNAME")).trim());
						conBeanUpd[i].setJobTitle(StringUtil.AESDecription(cur
								.getString(
										cur.getColumnIndex("JOBTITLE"))
								.trim()));
						conBeanUpd[i].setOfficeLocation(StringUtil
								.AESDecription(cur
										.getString(
												cur.getColumnIndex("OFFICELOCATION"))
										.trim()));
						conBeanUpd[i].setCompanyName(StringUtil
								.AESDecription(cur
										.getString(
												cur.getColumnIndex("COMPANYNAME"))
										.trim()));
						conBeanUpd[i].setPhone(
								1,
								StringUtil.AESDecription(cur.getString(
										cur.getColumnIndex(""))
										.trim()));
						conBeanUpd[i].setPhone(2, StringUtil
								.AESDecription(cur.getString(
										cur.getColumnIndex("HOME"))
										.trim()));
						conBeanUpd[i]
								.setPhone(
										3,
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("MOBILE"))
														.trim()));
						conBeanUpd[i]
								.setPhone(
										4,
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("OTHER"))
														.trim()));
						conBeanUpd[i]
								.setPhone(
										5,
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("WORK"))
														.trim()));
						conBeanUpd[i].setEmail1(StringUtil.AESDecription(cur
								.getString(cur.getColumnIndex("EMAIL1"))
								.trim()));
						conBeanUpd[i].setEmail2(StringUtil.AESDecription(cur
								.getString(cur.getColumnIndex("EMAIL2"))
								.trim()));
						conBeanUpd[i].setEmail3(StringUtil.AESDecription(cur
								.getString(cur.getColumnIndex("EMAIL3"))
								.trim()));
						conBeanUpd[i].setIMAddress(StringUtil
								.AESDecription(cur
										.getString(
												cur.getColumnIndex("IM_ADDRESS"))
										.trim()));

						conBeanUpd[i]
								.setAddress(
										1,
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("HOMEADD_STREET"))
														.trim()),
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("HOMEADD_CITY"))
														.trim()),
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("HOMEADD_STATE"))
														.trim()),
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("HOMEADD_COUNTRY"))
														.trim()),
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("HOMEADD_POSTALCODE"))
														.trim()));

						conBeanUpd[i]
								.setAddress(
										2,
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("WORKADD_STREET"))
														.trim()),
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("WORKADD_CITY"))
														.trim()),
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("WORKADD_STATE"))
														.trim()),
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("WORKADD_COUNTRY"))
														.trim()),
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("WORKADD_POSTALCODE"))
														.trim()));

						conBeanUpd[i]
								.setAddress(
										3,
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("OTHERADD_STREET"))
														.trim()),
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("OTHERADD_CITY"))
														.trim()),
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("OTHERADD_STATE"))
														.trim()),
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("OTHERADD_COUNTRY"))
														.trim()),
										StringUtil
												.AESDecription(cur
														.getString(
																cur.getColumnIndex("OTHERADD_POSTALCODE"))
														.trim()));

						conBeanUpd[i].setNotes(StringUtil.AESDecription(cur
								.getString(cur.getColumnIndex("NOTES"))
								.trim()));

						try {
							conBeanUpd[i].setWebpage(StringUtil
									.AESDecription(cur
											.getString(
													cur.getColumnIndex("WEBPAGE"))
											.trim()));
						} catch (Exception e) {

						}
						conBeanUpd[i].setStatus(cur.getInt(cur
								.getColumnIndex("STATUS")));
						// DELETED_ITEMS is read without trim, so a null value is kept rather than
						// throwing.
						conBeanUpd[i].setDeletedItems(cur.getString(cur
								.getColumnIndex("DELETED_ITEMS")));
						i++;
					} while (cur.moveToNext());
				} else {
					do {
						conBeanUpd[i] = new ContactBean();
						conBeanUpd[i].setClientId(cur.getString(cur
								.getColumnIndex("")).trim());
						conBeanUpd[i].setServerId(cur.getString(
								cur.getColumnIndex("SERVERID")).trim());
						conBeanUpd[i].setFirstName(cur.getString(
								cur.getColumnIndex("FNAME")).trim());
						conBeanUpd[i].setMiddleName(cur.getString(
								cur.getColumnIndex("MNAME")).trim());
						conBeanUpd[i].setLastName(cur.getString(
								cur.getColumnIndex("LNAME")).trim());
						conBeanUpd[i].setJobTitle(cur.getString(
								cur.getColumnIndex("JOBTITLE")).trim());
						conBeanUpd[i].setOfficeLocation(cur.getString(
								cur.getColumnIndex("OFFICELOCATION"))
								.trim());
						conBeanUpd[i].setCompanyName(cur.getString(
								cur.getColumnIndex("COMPANYNAME"))
								.trim());
						conBeanUpd[i].setPhone(
								1,
								cur.getString(
										cur.getColumnIndex(""))
										.trim());
						conBeanUpd[i].setPhone(
								2,
								cur.getString(
										cur.getColumnIndex("HOME"))
										.trim());
						conBeanUpd[i].setPhone(
								3,
								cur.getString(
										cur.getColumnIndex("MOBILE"))
										.trim());
						conBeanUpd[i].setPhone(
								4,
								cur.getString(
										cur.getColumnIndex("OTHER"))
										.trim());
						conBeanUpd[i].setPhone(
								5,
								cur.getString(
										cur.getColumnIndex("WORK"))
										.trim());
						conBeanUpd[i].setEmail1(cur.getString(
								cur.getColumnIndex("EMAIL1")).trim());
						conBeanUpd[i].setEmail2(cur.getString(
								cur.getColumnIndex("EMAIL2")).trim());
						conBeanUpd[i].setEmail3(cur.getString(
								cur.getColumnIndex("EMAIL3")).trim());
						conBeanUpd[i].setIMAddress(cur.getString(
								cur.getColumnIndex("IM_ADDRESS")).trim());

						conBeanUpd[i].setAddress(
								1,
								cur.getString(
										cur.getColumnIndex("HOMEADD_STREET"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("HOMEADD_CITY"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("HOMEADD_STATE"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("HOMEADD_COUNTRY"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("HOMEADD_POSTALCODE"))
										.trim());

						conBeanUpd[i].setAddress(
								2,
								cur.getString(
										cur.getColumnIndex("WORKADD_STREET"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("WORKADD_CITY"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("WORKADD_STATE"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("WORKADD_COUNTRY"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("WORKADD_POSTALCODE"))
										.trim());

						conBeanUpd[i].setAddress(
								3,
								cur.getString(
										cur.getColumnIndex("OTHERADD_STREET"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("OTHERADD_CITY"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("OTHERADD_STATE"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("OTHERADD_COUNTRY"))
										.trim(),
								cur.getString(
										cur.getColumnIndex("OTHERADD_POSTALCODE"))
										.trim());

						conBeanUpd[i].setNotes(cur.getString(
								cur.getColumnIndex("NOTES")).trim());

						try {
							conBeanUpd[i].setWebpage(cur.getString(
									cur.getColumnIndex("WEBPAGE"))
									.trim());
						} catch (Exception e) {

						}
						conBeanUpd[i].setStatus(cur.getInt(cur
								.getColumnIndex("STATUS")));
						conBeanUpd[i].setDeletedItems(cur.getString(cur
								.getColumnIndex("DELETED_ITEMS")));
						i++;
					} while (cur.moveToNext());
				}
			}
			cur.close();
			// selecting deleted row where Status=2 in ContactReference
			cur = cnd.selectContact("DB_EAS_CONTACT_REFERENCE"+AccountUtils.ihashCode(emailAddress),"STATUS","2");
			// For STATUS 2 only the trimmed SERVERID is kept, because a delete needs nothing else.
			if (cur.moveToFirst()) {
				do {
					arrListDel.add(cur.getString(
							cur.getColumnIndex("SERVERID")).trim());
				} while (cur.moveToNext());
			}
			cur.close();
		}catch(Exception e){
			// Exceptions are printed and swallowed; arrays filled so far stay in the static
			// fields, and slots after the failing row remain null.
			e.printStackTrace();
		}
		finally{
			if(cnd!=null)
				cnd.close();
			StringUtil.kill();
		}
		
	}
 
	/**
	 * Sending Contact changes from Device to Server Mailbox
	 * 
	 * @param mContext
	 * @param sPayload
	 * @param account
	 * @throws EASException
	 */
	public static void callForDeviceContactSync(Context mContext,
			String sPayload, Account account) throws EASException {
		// Sends one packet of device changes, wrapped by requestContactSync(context, payload,
		// account), as a Sync command; nothing is sent once the sync is cancelled.
		if (EASSync.mIsProgressBarCancelled == false) {
			HttpListener httpCon = new HttpListener();
			Vector<String> vResp = null;
			vResp = httpCon.ConnectionManager(mContext, account,
					"Sync", xml2wbxml.instance().parseData(
							EASRequestHandler.instance().requestContactSync(
									mContext, sPayload, account)));
			// The packet counts as accepted when position 8 or position 10 of the reply equals
			// "1".
			if (EASSync.mIsProgressBarCancelled == false && vResp != null
					&& (vResp.elementAt(8).equals("1") || vResp.elementAt(10).equals("1"))) {
				// The key is taken before the reference update and stored after it, whichever
				// branch runs.
				String sSyncKey = vResp.elementAt(vResp.indexOf("") + 1)
						.toString();
				// Only one reference update runs per reply, chosen in the order add, update,
				// delete; UpdReference and DeleteInReference act on rows start to end-1, set by
				// the calling send loop.
				if (vResp.contains(""))
					AddReference(vResp, mContext, account.getEmailAddress()); // manage
																	// Add
																	// Contacts
				else if (conBeanUpd != null)
					UpdReference(mContext, account.getEmailAddress()); // Update
																	// Reference
																	// for
																	// updated
																	// contacts
				else if (arrListDel != null)
					DeleteInReference(mContext, account.getEmailAddress()); // delete
																	// the
																	// rows
				FolderSync.inStance().updateSyncKeys(mContext,
						"Contacts", sSyncKey, account.getEmailAddress());
			}
		}
	}

	/**
	 * Sends the added contacts to the server
	 * 
	 * @param mContext 
	 * @param account
	 */
	public void sendAddContacts(Context mContext, Account account) {
		// contacts are sent in packets of at most 25 rows
		String sPayload="";
		// Packets hold at most 25 rows: for 60 rows mod gives 3, and the loop sends [0,25),
		// [25,50) and [50,60).
		int len = conBeanAdd.length;
		start = 0;
		end = 0;
		int mod = mod(len, 25);
		for (int counter = 0; counter < mod; counter++) {
			// end grows by 25 per pass and is clamped to len, so with 60 rows it goes 25, 50,
			// 75→60.
			if (end < len)
				end += 25;
			if (end > len)
				end = len;
			 // An empty payload skips the request but start still advances to end.
			 sPayload = getPayload(start, end, conBeanAdd, account, "Add"); 
			if (sPayload.trim().length() > 0) {
				// A failing packet is swallowed, so the remaining packets are still sent.
				try{
				callForDeviceContactSync(mContext, sPayload, account);
				}catch(Exception e){
					
				}
			}
			start = end;
		}
	}

	/**
	 * Payload, to update contact fields
	 * 
	 * @param mContext
	 * @param account
	 */
	public void sendUpdateContacts(Context mContext, Account account) {
		// contacts are sent in packets of at most 25 rows
		String sPayload="";
		// Same packet scheme as sendAddContacts, over conBeanUpd.
		int len = conBeanUpd.length;
		start = 0;
		end = 0;
		int mod = mod(len, 25);
		for (int counter = 0; counter < mod; counter++) {
			if (end < len)
				end += 25;
			if (end > len)
				end = len;
			sPayload = getPayload(start, end, conBeanUpd, account, "Update");
			if (sPayload.trim().length() > 0) {
				try{
				callForDeviceContactSync(mContext, sPayload, account);
				}catch(Exception e){
					
				}
			}

			start = end;
		}
		// Cleared after the last packet, so callDeviceSync skips updates until getDeviceSync
		// reloads them, and callForDeviceContactSync no longer takes its update branch.
		conBeanUpd = null;
	}

	/**
	 * Builds command text for rows start to end-1 of conBean: "Add" identifies each row by client
	 * id and any other Action by server id. Fields follow a fixed order: first name, three emails,
	 * first name again, last, middle, job title, office location, company, notes when non-empty,
	 * five phone entries, fifteen address entries, webpage and IM address.
	 */
	public String getPayload(int start, int end, ContactBean[] conBean,
			Account account, String Action) {
		StringBuffer buildReq = new StringBuffer();
		for (int i = start; i < end; i++) {
			ContactBean contactBean = conBean[i];
			// Exceptions for one bean, such as a null getter result reaching trim, are swallowed;
			// text already appended for that bean stays and the loop goes on to the next one.
			try{
				String[] sPhone = contactBean.getPhone();
				String[] arrAddress = contactBean.getAddress();
				if (Action.equals("Add")) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append(contactBean.getClientId());
					buildReq.append("");
				} else {
					buildReq.append("");
					buildReq.append("");
					buildReq.append(contactBean.getServerId());
					buildReq.append("");
				}
				buildReq.append("");
				buildReq.append("");
				buildReq.append(contactBean.getFirstName());
				buildReq.append("");

				// Each optional field has one branch for non-blank text and one for blank text, so
				// every bean contributes an entry for each of these fields.
				if (contactBean.getEmail1().trim().length() > 0) {
					buildReq.append("");
					buildReq.append(contactBean.getEmail1());
					buildReq.append("");
				} else if (contactBean.getEmail1().trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (contactBean.getEmail2().trim().length() > 0) {
					buildReq.append("");
					buildReq.append(contactBean.getEmail2());
					buildReq.append("");
				} else if (contactBean.getEmail2().trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (contactBean.getEmail3().trim().length() > 0) {
					buildReq.append("");
					buildReq.append(contactBean.getEmail3());
					buildReq.append("");
				} else if (contactBean.getEmail3().trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (contactBean.getFirstName().trim().length() > 0) {
					buildReq.append("");
					buildReq.append(contactBean.getFirstName());
					buildReq.append("");
				} else if (contactBean.getFirstName().trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (contactBean.getLastName().trim().length() > 0) {
					buildReq.append("");
					buildReq.append(contactBean.getLastName());
					buildReq.append("");
				} else if (contactBean.getLastName().trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (contactBean.getMiddleName().trim().length() > 0) {
					buildReq.append("");
					buildReq.append(contactBean.getMiddleName());
					buildReq.append("");
				} else if (contactBean.getMiddleName().trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (contactBean.getJobTitle().trim().length() > 0) {
					buildReq.append("");
					buildReq.append(contactBean.getJobTitle());
					buildReq.append("");
				} else if (contactBean.getJobTitle().trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (contactBean.getOfficeLocation().trim().length() > 0) {
					buildReq.append("");
					buildReq.append(contactBean.getOfficeLocation());
					buildReq.append("");
				} else if (contactBean.getOfficeLocation().trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (contactBean.getCompanyName().trim().length() > 0) {
					buildReq.append("");
					buildReq.append(contactBean.getCompanyName());
					buildReq.append("");
				} else if (contactBean.getCompanyName().trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (contactBean.getNotes().trim().length() > 0) {
					// protocol 2.5 carries notes directly, later versions in a body element
					if(account.getServerType().trim().equals("2.5")){
						buildReq.append("");
						buildReq.append(contactBean.getNotes());
						buildReq.append("");
					}
					else{
				buildReq.append("");
				buildReq.append("");
				buildReq.append("1");
				buildReq.append("");
				buildReq.append("");
				// The length is String.length of the untrimmed notes, counted in UTF-16 units;
				// "Call back" gives 9.
				buildReq.append(contactBean.getNotes().length());
				buildReq.append("");
				buildReq.append("");
				buildReq.append(contactBean.getNotes());
				buildReq.append("");
				buildReq.append("");
					}
				}

				// Phone entries are read by array index 0 to 4, so getPhone must return at least
				// five elements or this bean's build stops in the catch.
				if (sPhone[0].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(sPhone[0]);
					buildReq.append("");
				} else if (sPhone[0].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (sPhone[1].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(sPhone[1]);
					buildReq.append("");
				} else if (sPhone[1].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (sPhone[2].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(sPhone[2]);
					buildReq.append("");
				} else if (sPhone[2].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (sPhone[3].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(sPhone[3]);
					buildReq.append("");
				} else if (sPhone[3].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (sPhone[4].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(sPhone[4]);
					buildReq.append("");
				} else if (sPhone[4].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				// Address entries use indexes 0 to 14 of getAddress, so fewer than fifteen
				// elements stops this bean's build in the catch.
				if (arrAddress[0].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(arrAddress[0]);
					buildReq.append("");
				} else if (arrAddress[0].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (arrAddress[1].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(arrAddress[1]);
					buildReq.append("");
				} else if (arrAddress[1].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (arrAddress[2].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(arrAddress[2]);
					buildReq.append("");
				} else if (arrAddress[2].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (arrAddress[3].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(arrAddress[3]);
					buildReq.append("");
				} else if (arrAddress[3].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (arrAddress[4].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(arrAddress[4]);
					buildReq.append("");
				} else if (arrAddress[4].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (arrAddress[5].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(arrAddress[5]);
					buildReq.append("");
				} else if (arrAddress[5].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (arrAddress[6].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(arrAddress[6]);
					buildReq.append("");
				} else if (arrAddress[6].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (arrAddress[7].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(arrAddress[7]);
					buildReq.append("");
				} else if (arrAddress[7].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (arrAddress[8].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(arrAddress[8]);
					buildReq.append("");
				} else if (arrAddress[8].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (arrAddress[9].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(arrAddress[9]);
					buildReq.append("");
				} else if (arrAddress[9].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (arrAddress[10].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(arrAddress[10]);
					buildReq.append("");
				} else if (arrAddress[10].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (arrAddress[11].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(arrAddress[11]);
					buildReq.append("");
				} else if (arrAddress[11].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (arrAddress[12].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(arrAddress[12]);
					buildReq.append("");
				} else if (arrAddress[12].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (arrAddress[13].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(arrAddress[13]);
					buildReq.append("");
				} else if (arrAddress[13].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				if (arrAddress[14].trim().length() > 0) {
					buildReq.append("");
					buildReq.append(arrAddress[14]);
					buildReq.append("");
				} else if (arrAddress[14].trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				log("getpayload contactBean.getWebpage()"
						+ contactBean.getWebpage());
				if (contactBean.getWebpage().trim().length() > 0) {
					buildReq.append("");
					buildReq.append(contactBean.getWebpage());
					buildReq.append("");
				} else if (contactBean.getWebpage().trim().length() == 0) {
					buildReq.append("");
					buildReq.append("");
					buildReq.append("");
				}

				buildReq.append("");
				// The IM address is appended without a blank check, so an empty value still
				// produces its entry.
				buildReq.append(contactBean.getIMAddress());
				buildReq.append("");
				buildReq.append("");

				if (Action.equals("Add"))
					buildReq.append("");
				else
					buildReq.append("");
			}catch(Exception e){
				
			}
		}

		 // Empty when start equals end, which makes the send loop skip the request.
		 log("***** buildReq.toString() **** " + buildReq.toString());
		return buildReq.toString();
	}

	/**
	 * Deleting Contacts
	 * 
	 * @param mContext
	 * @param account
	 * @throws EASException
	 */
	public void sendDeleteContacts(Context mContext, Account account) throws EASException {
		// Same packet scheme as the other sends, but a failure from callForDeviceContactSync
		// propagates and skips the reset below, leaving start, end and arrListDel as they were.
		int len = arrListDel.size();
		start = 0;
		end = 0;
		int mod = mod(len, 25);
		for (int counter = 0; counter < mod; counter++) {
			if (end < len)
				end += 25;
			if (end > len)
				end = len;
			String sPayload = getDeletePayload(start, end);
			if (sPayload.trim().length() > 0) {
				callForDeviceContactSync(mContext, sPayload, account);
			}
			start = end;
		}
		// Resetting the range and clearing arrListDel ends the delete phase; callDeviceSync skips
		// deletions until getDeviceSync runs again.
		start = 0;
		end = 0;
		arrListDel = null;
	}

	public String getDeletePayload(int start, int end) {
		// Reads arrListDel directly, so start and end must lie within arrListDel.size().
		StringBuffer buildReq = new StringBuffer();
		// one delete command per server id in the range
		for (int i = start; i < end; i++) {
			buildReq.append("");
			buildReq.append("");
			buildReq.append(arrListDel.get(i).toString());
			buildReq.append("");
			buildReq.append("");
		}

		return buildReq.toString();
	}

	/**
	 * Dividing total no. of records in no. of packets necessary to send in
	 * transmission
	 * 
	 * @param x
	 * @param d
	 * @return
	 */
	public int mod(int x, int d) {
		// Ceiling division: mod(60, 25) is 60/25 = 2 with remainder 10, so 3; mod(50, 25) is 2 and
		// mod(0, 25) is 0. d must be non-zero, or the division throws ArithmeticException.
		int c = x / d;
		if (x % d > 0)
			++c;
		return c;
	}

	/**
	 * Updating ServerId/ClientId
	 * 
	 * @param vSerIDs
	 * @param mContext 
	 * @param accountID
	 */
	public static void AddReference(Vector<String> vSerIDs, Context mContext, String accountID) {
		// If the reply has no empty-string entry, indexOf gives -1 and the trimming loop below
		// removes nothing.
		int iRespPosition = vSerIDs.indexOf("");
		Vector<String> vTemp = new Vector<String>();
		ContactDAO cnd=new ContactDAO(mContext);
		try{
					// remove the leading part of the response up to the marker
					for (int i = 0; i <= iRespPosition; i++) {
						// Always removes index 0, because each removal shifts the rest left; this
						// drops elements 0 through iRespPosition.
						vSerIDs.removeElementAt(0);
					}
					// Removes every remaining empty-string entry before the pairs are gathered.
					while (vSerIDs.contains("")) {
						vSerIDs.removeElementAt(vSerIDs.indexOf(""));
					}
					for (;;) {
						if (vSerIDs.contains("")) {
							iRespPosition = vSerIDs.indexOf("");
							vSerIDs.removeElementAt(iRespPosition);
							vSerIDs.removeElementAt(iRespPosition);
		
						} else {
							// collect client id / server id pairs
							for (int i = 0; i < vSerIDs.size(); i++) { 
		
								// Each matched entry contributes the trimmed element that follows
								// it, so vTemp holds values in the order they appear in the reply.
								if (vSerIDs.elementAt(i).toString().equals("")) {
									vTemp.addElement((vSerIDs.elementAt(i + 1))
											.toString().trim());
								} else if (vSerIDs.elementAt(i).toString().equals("")) {
									vTemp.addElement((vSerIDs.elementAt(i + 1))
											.toString().trim());
								}
							}
							// i advances by two: [a, b, c, d] gives updateReference(a, b, "-1",
							// account) and updateReference(c, d, "-1", account); with five entries
							// the fifth is ignored, because i must stay below size-1.
							for (int i = 0; i < vTemp.size() - 1; i++, i++) {
								cnd.updateReference(vTemp.elementAt(i).toString().trim(), vTemp.elementAt(i + 1).toString().trim(), "-1", accountID);
							} 
							break;
						}
					} 
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(cnd!=null)
				cnd.close();
		}
	}

	private static void DeleteInReference(Context mContext, String accountID) {
		ContactDAO cnd=new ContactDAO(mContext);
		try{
			// Deletes, by SERVERID, the local rows for arrListDel positions start to end-1, which
			// is the packet just sent.
			for (int i = start; i < end; i++) {
				cnd.deleteRow("DB_EAS_CONTACT_REFERENCE"+AccountUtils.ihashCode(accountID), "SERVERID", arrListDel.get(i).toString());
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally{
		if(cnd!=null)
			cnd.close();
		}
	}

	private static void UpdReference(Context mContext, String accountID) {
		ContactDAO cnd=new ContactDAO(mContext);
		try{
			
			// Marks each row of the current update packet with "-1", passing its client id and
			// server id.
			for (int i = start; i < end; i++) {
				cnd.updateReference(conBeanUpd[i].getClientId(), conBeanUpd[i].getServerId(), "-1", accountID);
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally{
			if(cnd!=null)
				cnd.close();
			}
	}

	/**
	 * GAL Search
	 * 
	 * @param mContext
	 * @param account
	 * @param sSearch
	 * @throws EASException
	 */
	public void callSearchGAL(Context mContext, Account account, String sSearch)
			throws EASException {
		Vector<String> vResp;
		HttpListener httpCon = new HttpListener();
			// Nothing is returned; the Search reply goes to ContactParser.parseGALResponse unless
			// the sync was cancelled or the reply is null.
			String sInitialPayload = EASRequestHandler.instance().searchGAL(
					sSearch);
			vResp = httpCon.ConnectionManager(mContext, account,
					"Search", xml2wbxml
							.instance().parseData(sInitialPayload));

			if (EASSync.mIsProgressBarCancelled == false && vResp != null)
				ContactParser.instance().parseGALResponse(vResp);

	}

	/**
	 * GAL Search
	 * 
	 * @param mContext
	 * @param account
	 * @param sSearchFile
	 * @throws EASException
	 */
	public ArrayList<ContactBean> callSearchGALEmail(Context mContext,
			Account account, String sSearchFile) throws EASException {
		Vector<String> vResp;		
		HttpListener httpCon = new HttpListener();		
		// Unlike callSearchGAL, there is no cancellation or null check; the reply goes straight to
		// parseGALResponseforEmail, and that method's list is returned.
		String sInitialPayload = EASRequestHandler.instance().searchGALEmail(
				sSearchFile);
			vResp = httpCon.ConnectionManager(mContext, account,
					"Search", xml2wbxml
							.instance().parseData(sInitialPayload));
			return ContactParser.instance().parseGALResponseforEmail(vResp);
	}
	
	
	/**
	 * OWA Search
	 * 
	 * @param mContext
	 * @param account
	 * @param sQuery
	 * @throws EASException
	 */
	public void callSearchOWA(Context mContext, Account account, String sQuery)
			throws EASException {
		Vector<String> vResp;
		HttpListener httpCon = new HttpListener();
			// The OWA search payload is built from the query and the account's email address; the
			// reply gets the same cancel and null guard as callSearchGAL before reaching
			// parseOWAResponse.
			String sInitialPayload = EASRequestHandler.instance().searchOWA(mContext,sQuery,account.getEmailAddress());
			vResp = httpCon.ConnectionManager(mContext, account,
					"Search", xml2wbxml
							.instance().parseData(sInitialPayload));
			if (EASSync.mIsProgressBarCancelled == false && vResp != null)
			ContactParser.instance().parseOWAResponse(vResp);

	}
 
	private static void log(String message) {
	}
}
