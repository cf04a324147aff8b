/*
 * Synchronises one account's mail with a remote server. callEmailSync loads the stored sync key
 * and fetches a fresh one when it is "0". For the Inbox it pushes pending read-status changes and
 * deletions, then runs an estimate or sync round and records the outcome. Server exchanges go
 * through HttpListener.ConnectionManager, mostly with requests built by EASRequestHandler and
 * converted by xml2wbxml, and each response is a Vector of strings read by position or handed to
 * EmailParser, while FolderSync stores the new keys. Instances are kept per account in a static
 * map, and each owns a looper thread that runs follow-up sync rounds from fields set just before a
 * message is posted to it. The static flag EASSync.mIsProgressBarCancelled is checked around most
 * network calls so that a cancelled run stops without storing anything further.
 */
package com.galmeren.eas.email;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.http.HttpListener;
import com.galmeren.eas.parser.xml2wbxml;
import com.galmeren.eas.request.EASRequestHandler;
import com.galmeren.eas.sync.FolderSync;
import com.galmeren.eas.sync.SyncKey;
import com.galmeren.eas.tabco.provider.AttachmentProvider;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.email.ComposeEmail;
import com.galmeren.eas.tabco.ui.activity.email.EmailUtils;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.Base64;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The synchronized methods lock the instance, so the entry points of one account run one at a
 * time. callForEmailSync and the push methods are not synchronized and can also run on this
 * instance's looper thread.
 */
public class EmailSyncHandler {

	/**
	 * Shared instance returned by instance(), created lazily on first use and separate from the
	 * per-account instances kept in esMap.
	 */
	static EmailSyncHandler instance = null;

	/**
	 * The first call builds the instance, and that construction starts a looper thread.
	 */
	public static EmailSyncHandler instance() {
		if (null == instance) {
			instance = new EmailSyncHandler();
		}
		return instance;
	}

	ProgressDialog dialog;

	/**
	 * The arguments of the last callForEmailSync round that reported no further data. The looper
	 * handler reads these fields when message 1 arrives, so they must be written before
	 * mHandler.sendEmptyMessage(1).
	 */
	private Context esContext;
	private Account esaccount;
	private String essFolder;
	private String essServerId;
	private Handler eshandler;

	/**
	 * Assigned on the looper thread inside run(), so it holds a value only after that thread has
	 * called Looper.prepare and built the Handler.
	 */
	public Handler mHandler;

	private String sItemId = "";

	private ComposeEmail.Attachment abean = null;

	/**
	 * Each instance owns one such thread, started in the constructor.
	 */
	private LooperThread looperThread;

	/**
	 * Every new instance, from either instance() method, starts its own background thread with a
	 * message loop.
	 */
	public EmailSyncHandler() {
		looperThread = new LooperThread();
		looperThread.start();
	}

	/**
	 * Gives the instance a thread with a message queue, so a follow-up sync round runs there
	 * rather than on the caller's stack.
	 */
	class LooperThread extends Thread {
		public void run() {
			// Must come before the Handler is created, because the no-argument Handler constructor
			// binds to the current thread's looper and throws if the thread has none.
			Looper.prepare();
			mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					log("handler called");
					// Only what == 1 triggers work. Any other message is ignored.
					switch (msg.what) {
					case 1:

						try {
							// Uses the fields stored by callForEmailSync. Any exception,
							// EASException included, is printed and dropped, so a failure in this
							// round never reaches a caller.
							callForEmailSync(esContext, esaccount, essFolder,
									essServerId, eshandler);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			};

			// Blocks here and processes posted messages for the life of the thread.
			Looper.loop();
		}
	}

	/**
	 * One handler per account id, so each account has its own sync state and looper thread.
	 */
	private static ConcurrentHashMap<String, EmailSyncHandler> esMap = new ConcurrentHashMap<String, EmailSyncHandler>();

	/**
	 * Returns the stored instance for accountID, or creates and stores a new one, which starts a
	 * new looper thread.
	 */
	public static EmailSyncHandler instance(String accountID) {
		EmailSyncHandler handler;

		if (esMap == null) {
			esMap = new ConcurrentHashMap<String, EmailSyncHandler>();
		}

		if (esMap != null && !esMap.containsKey(accountID)) {
			handler = new EmailSyncHandler();
			esMap.put(accountID, handler);
		} else {
			handler = esMap.get(accountID);
		}
		return handler;
	}

	public static boolean bSyncDiversion = false;

	/**
	 * Full sync entry point. It sends message 11, loads the key, fetches a fresh key if needed,
	 * and sends 12. For the Inbox it then pushes pending read states and deletions. It then runs a
	 * sync or estimate round, and for the Inbox it records the outcome and refreshes the cached
	 * list. Both DAOs are closed in the finally block even when a step throws.
	 */
	public synchronized void callEmailSync(Context mContext, Account account,
			String sFolder, String sServerId, Handler handler)
			throws EASException {
		SyncKeyDAO syd = new SyncKeyDAO(mContext);
		EmailDAO emd = new EmailDAO(mContext);
		try {
			if (!EASSync.mIsProgressBarCancelled) {
				if (handler != null) {
					handler.sendEmptyMessage(11);
				}

				// The Inbox has its own key row, and every other folder shares the "SFolders" row.
				// Because of trim, a padded name such as " Inbox " also counts as the Inbox.
				if (sFolder.trim().equals("Inbox")) {
					syd.selectKey(mContext, "Inbox", account.getEmailAddress());
				} else {
					syd.selectKey(mContext, "SFolders",
							account.getEmailAddress());
				}
				
				// flgInit is a field. The nested callEmailSync that getEmailSyncKey makes on
				// status "3" resets it before this call reads it at the branch further down.
				flgInit = false;

				// selectKey loaded the stored key into the SyncKey singleton. A key of "0" means
				// no key is held yet, and a null key skips the fetch.
				if (SyncKey.instance().getCollectionSyncKey() != null
						&& SyncKey.instance().getCollectionSyncKey()
								.equals("0")) {
					flgInit = true;
					getEmailSyncKey(mContext, account, sFolder, sServerId,
							handler);
				}
				if (handler != null) {
					handler.sendEmptyMessage(12);
				}

				if (sFolder.trim().equals("Inbox")) {
					// Table names are a prefix plus AccountUtils.ihashCode of the address, so
					// every account has its own pending tables.
					int iCount = emd.getRows(mContext, "DB_EAS_READSTATUS"
							+ AccountUtils.ihashCode(account.getEmailAddress()));

					// The read-status request runs only when rows are pending. The table is
					// emptied afterwards whatever the server answered.
					if (iCount > 0) {

						callForMailStatusUpdate(mContext, account, sFolder,
								sServerId, handler);
						emd.delete("DB_EAS_READSTATUS"
								+ AccountUtils.ihashCode(account
										.getEmailAddress()));
					}

					// Deletions are pushed first. Each pending MAILID is then removed from the
					// account's mail table and from the local table rows in folder
					// tab_personal_deleted, and finally the pending table is emptied.
					if (emd.getRows(mContext, "DB_EAS_DELETEDITEMS"
							+ AccountUtils.ihashCode(account.getEmailAddress())) > 0) {

						callForDeleteMails(mContext, account, sFolder,
								sServerId, handler);

						Cursor deleteCursor = emd
								.selectAll("DB_EAS_DELETEDITEMS"
										+ AccountUtils.ihashCode(account
												.getEmailAddress()));
						deleteCursor.moveToFirst();
						if (deleteCursor.moveToFirst()) {
							do {
								// The empty prefix makes the table name the bare hash, the same
								// mail table that handleEmailSyncTables clears.
								emd.deleteRow(
										""
												+ AccountUtils
														.ihashCode(account
																.getEmailAddress()),
										"MAILID",
										deleteCursor
												.getString(deleteCursor
														.getColumnIndexOrThrow("MAILID")));
								
								emd.deleteRow(
										"DB_EAS_LOCAL_EMAIL"
												+ AccountUtils
														.ihashCode(account
																.getEmailAddress()),
										"MAILID",
										deleteCursor
												.getString(deleteCursor
														.getColumnIndexOrThrow("MAILID")),
										"FOLDER_NAME",
										"tab_personal_deleted");
								
								
							} while (deleteCursor.moveToNext());
						}
						deleteCursor.close();

						emd.delete("DB_EAS_DELETEDITEMS"
								+ AccountUtils.ihashCode(account
										.getEmailAddress()));
					}
				}

				// After a fresh key, account types 14 to 17 go straight to a sync and all other
				// types ask for an estimate first. With a key already stored, a sync runs
				// directly.
				if (flgInit) {
					switch (account.getAccount_Type()) {
					case 14:
					case 15:
					case 16:
					case 17:
						callForEmailSync(mContext, account, sFolder, sServerId,
								handler);
						break;
					default:
						callForEmailEstimate(mContext, account, sFolder,
								sServerId, handler);
						break;
					}
				} else {
					callForEmailSync(mContext, account, sFolder, sServerId,
							handler);
				}
				
				
				// Inbox only. A finished run stores the formatted current time under LAST_SYNC and
				// clears ERROR. A cancelled run stores only the ERROR text, so the previous
				// LAST_SYNC remains.
				if (sFolder.trim().equals("Inbox")) {
				if(!EASSync.mIsProgressBarCancelled){
					Calendar cal = Calendar.getInstance();
					cal.setTime(cal.getTime());
					String lst = CalculateDays.instance(mContext)
							.convertTimeL_G_L(cal.getTimeInMillis(), true);
					
					

					String[] KEY = new String[] { "LAST_SYNC",
							"ERROR" };
					String[] VALUES = new String[] { lst, "" };
					syd.updateSyncKey(mContext, "Inbox", KEY, VALUES,
							account.getEmailAddress());
				
					KEY = null;
					VALUES = null;
				}else{
					String[] KEY = new String[] { 
					"ERROR" };
					String[] VALUES = new String[] {  "Email Sync Cancelled" };
					syd.updateSyncKey(mContext, "Inbox", KEY, VALUES,
							account.getEmailAddress());
				
					KEY = null;
				}
				}
				
				// The cache refresh runs only for callers that pass a handler. It always reads the
				// tab_inbox list and the inbox unread count, whatever folder was synced.
				if(handler!=null){
					
						System.gc();
						PingService.cacheEmailList = EmailUtils.readMails(
								mContext, EASSync.sOrder, "tab_inbox",
								account.getEmailAddress());
						PingService.unreadCount = EmailUtils
								.getInboxUnreadMailCount(mContext,
										account.getEmailAddress());
						log("..PingService.unreadCount......2222222222......... "
								+ PingService.unreadCount);

					}
			}
		} finally {
			if (syd != null) {
				syd.close();
			}

			if (emd != null) {
				emd.close();
			}
		}
	}

	/**
	 * Pushes only pending read states and deletions for the Inbox, with no sync round. Unlike
	 * callEmailSync, account type 15 skips the read-status request but still has its pending rows
	 * deleted.
	 */
	public void callDeviceEmailSync(Context mContext, Account account,
			String sFolder, String sServerId, boolean isProgressView,
			Handler handler) throws EASException {
		EmailDAO emd = new EmailDAO(mContext);
		try {
			if (!EASSync.mIsProgressBarCancelled) {

				if (sFolder.trim().equals("Inbox")) {
					int iCount = emd.getRows(mContext, "DB_EAS_READSTATUS"
							+ AccountUtils.ihashCode(account.getEmailAddress()));

					if (iCount > 0) {
						if (account.getAccount_Type() != 15)
							callForMailStatusUpdate(mContext, account, sFolder,
									sServerId, handler);
						emd.delete("DB_EAS_READSTATUS"
								+ AccountUtils.ihashCode(account
										.getEmailAddress()));
					}

					if (emd.getRows(mContext, "DB_EAS_DELETEDITEMS"
							+ AccountUtils.ihashCode(account.getEmailAddress())) > 0) {

						callForDeleteMails(mContext, account, sFolder,
								sServerId, handler);

						Cursor deleteCursor = emd
								.selectAll("DB_EAS_DELETEDITEMS"
										+ AccountUtils.ihashCode(account
												.getEmailAddress()));
						deleteCursor.moveToFirst();
						if (deleteCursor.moveToFirst()) {
							do {
								emd.deleteRow(
										""
												+ AccountUtils
														.ihashCode(account
																.getEmailAddress()),
										"MAILID",
										deleteCursor
												.getString(deleteCursor
														.getColumnIndexOrThrow("MAILID")));
								
								emd.deleteRow(
										"DB_EAS_LOCAL_EMAIL"
												+ AccountUtils
														.ihashCode(account
																.getEmailAddress()),
										"MAILID",
										deleteCursor
												.getString(deleteCursor
														.getColumnIndexOrThrow("MAILID")),
										"FOLDER_NAME",
										"tab_personal_deleted");
								
							} while (deleteCursor.moveToNext());
						}
						deleteCursor.close();

						emd.delete("DB_EAS_DELETEDITEMS"
								+ AccountUtils.ihashCode(account
										.getEmailAddress()));
					}
				}
			}
		} finally {
			if (emd != null) {
				emd.close();
			}

		}
	}

	/**
	 * Returns false when cancelled or when the response is null or empty. Otherwise it returns
	 * true only if the first response element equals "Success".
	 */
	public synchronized boolean callForGetAttachments(Context mContext,
			Account account, String attachmentName, String attachmentRef,
			int attSize, String sMailID, String cmd) throws EASException {
		HttpListener httpCon;
		httpCon = new HttpListener();
		String reqStr = "";
		Vector<String> vReq = new Vector<String>();
		if (reqStr.trim().length() > 0) {
			vReq = xml2wbxml.instance().parseData(reqStr);
		}
		// The request is positional: reference, name, size as text, then mail id, sent with the
		// command given in cmd.
		vReq.add(attachmentRef);
		vReq.add(attachmentName);
		vReq.add("" + attSize);
		vReq.add(sMailID);
		Vector<String> vResp = httpCon.ConnectionManager(mContext, account,
				cmd, vReq);

		return EASSync.mIsProgressBarCancelled ? false : (vResp == null || !(vResp
				.size() > 0)) ? false : (vResp.elementAt(0).toString()
				.equals(new String("Success")));

	}

	/**
	 * Set by callEmailSync when a fresh key had to be fetched. It picks the estimate path for
	 * account types outside 14 to 17.
	 */
	boolean flgInit = false;

	/**
	 * Sends a Sync request for an initial key. Status "1" lets EmailParser store the key. Status
	 * "3" sends message 27, wipes the local tables and key, and reruns the whole callEmailSync.
	 * Any other status is ignored. The nested synchronized call does not block, because Java
	 * monitors are reentrant for the thread that holds them.
	 */
	public synchronized void getEmailSyncKey(Context mContext, Account account,
			String sFolder, String sServerId, Handler handler)
			throws EASException {
		if (!EASSync.mIsProgressBarCancelled) {
			HttpListener httpCon = new HttpListener();
			Vector<String> vResp = httpCon.ConnectionManager(mContext, account,
					"Sync", xml2wbxml.instance().parseData(
							EASRequestHandler.instance().requestEmailSyncKey(
									mContext, sFolder, sServerId, account)));
			if (!EASSync.mIsProgressBarCancelled) {
				if (vResp != null) {
					if (vResp.elementAt(vResp.indexOf("") + 1).toString()
							.equals("1")
							&& vResp.indexOf("") > 0) {
						log(".............................Status,,,111,,,,,,,,....");
						EmailParser.instance().handleEmailSyncKeyResponse(
								mContext, vResp, sFolder, account);

					} else if (vResp.elementAt(vResp.indexOf("") + 1)
							.toString().equals("3")
							&& vResp.indexOf("") > 0) {
						log(".............................Status,,,33333333333333333333,,,,,,,,....");
						if (handler != null)
							handler.sendEmptyMessage(27);
						handleEmailSyncTables(mContext, account.getEmailAddress());
						callEmailSync(mContext, account, sFolder, sServerId,
								handler);
					}
				}
			}
		}
	}

	/**
	 * Resets an account's local mail state. It drops the cached list and added-mail count, cancels
	 * notification 1, and empties the mail, read-status and pending-deletion tables. It removes
	 * the files under the attachment database path and calls AttachmentProvider.SQLDEL. Setting
	 * the Inbox key to "0" makes the next callEmailSync fetch a fresh key.
	 */
	void handleEmailSyncTables(Context mContext, String accountID) {
		EmailDAO emd = new EmailDAO(mContext);
		try {
			PingService.cacheEmailList = null;
			EmailParser.addMailCount = 0;
			((NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
			emd.delete(""+AccountUtils.ihashCode(accountID));
			emd.delete("DB_EAS_READSTATUS" + AccountUtils.ihashCode(accountID));
			emd.delete("DB_EAS_DELETEDITEMS"
					+ AccountUtils.ihashCode(accountID));

			// listFiles returns null when the path is not a directory, which the check below
			// handles.
			File[] files = mContext.getDatabasePath("Attachment.db_att")
					.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
			AttachmentProvider.SQLDEL();

			FolderSync.inStance().updateSyncKeys(mContext, "Inbox", "0",
					accountID);
		} finally {
			if (emd != null) {
				emd.close();
			}
		}
	}

	/**
	 * GetItemEstimate round. Status "1" with pending changes either narrows the window and
	 * estimates again, or proceeds to a sync. Status "4" resets local data and fetches a fresh
	 * key. Any other status only stores the returned key, under the "Email" or server-type
	 * condition. A change count of zero ends the method with nothing stored.
	 */
	public synchronized void callForEmailEstimate(Context mContext,
			Account account, String sFolder, String sServerId, Handler handler)
			throws EASException {
		if (!EASSync.mIsProgressBarCancelled) {
			HttpListener httpCon = new HttpListener();
			Vector<String> vResp = httpCon.ConnectionManager(mContext, account,
					"GetItemEstimate", xml2wbxml.instance().parseData(
							EASRequestHandler.instance().requestEmailEstimate(
									mContext, sFolder, sServerId, account)));
			if (!EASSync.mIsProgressBarCancelled) {
				if (vResp != null) {
					String sStatus = vResp.elementAt(vResp.indexOf("") + 1)
							.toString();

					if (sStatus.equals("1")) {
						int iTotalChanges = 0;

						if (vResp.contains("")) {
							// A non-numeric value throws NumberFormatException, which is unchecked
							// and passes out of this method.
							iTotalChanges = Integer.parseInt(vResp
									.elementAt(vResp.indexOf("") + 1).toString());
						}

						vResp.removeAllElements();
						log("__________________> Email iTotalChanges: "
								+ iTotalChanges + sFolder);

						if (iTotalChanges > 0) {
							if (sFolder.equalsIgnoreCase("Inbox")) {
								// The recursion ends because the filter stops rising at 5. For
								// example, with 150 changes and filter 3, the value 4 is stored
								// and another estimate runs. Once the filter reaches 5, false is
								// returned and a sync follows.
								if (getEstimatedCount(mContext,
										iTotalChanges, account
												.getEmailAddress())) {
									callForEmailEstimate(mContext, account,
											sFolder, sServerId, handler);
								} else {
									callForEmailSync(mContext, account,
											sFolder, sServerId, handler);
								}
							} else {
								// For non-Inbox folders the static syncdays counter shrinks
								// instead. After it reaches 1, the sync runs.
								if (getOtherEstimatedCount(mContext,
										iTotalChanges)) {
									callForEmailEstimate(mContext, account,
											sFolder, sServerId, handler);
								} else {
									callForEmailSync(mContext, account,
											sFolder, sServerId, handler);
								}
							}
						}
					} else if (sStatus.equals("4")) {
						vResp.removeAllElements();
						if (handler != null) {
							handler.sendEmptyMessage(27);
						}

						handleEmailSyncTables(mContext, 
								account.getEmailAddress());

						getEmailSyncKey(mContext, account, sFolder, sServerId,
								handler);
					} else {

						// Short-circuit evaluation means the server type is parsed only when
						// "Email" is absent. A non-numeric server type then throws
						// NumberFormatException.
						if (vResp.indexOf("Email") > -1
								|| Double.parseDouble(account.getServerType()) > Double
										.parseDouble("12.0")) {
							String sSyncKey = vResp
									.elementAt(vResp.indexOf("") + 1)
									.toString();
							vResp.removeAllElements();

							if (!sSyncKey.startsWith("")) {
								if (sFolder.equals("Inbox")) {
									FolderSync.inStance().updateSyncKeys(
											mContext, "Inbox", sSyncKey,
											account.getEmailAddress());
								} else {
									FolderSync.inStance().updateSyncKeys(
											mContext, "SFolders", sSyncKey,
											account.getEmailAddress());
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads EMAIL_FILTERS from the account's settings table, raises it by one step up to 5 and
	 * writes it back. It returns true only when the value was raised. A value outside 1 to 5 is
	 * written back unchanged with false. Exceptions inside are printed and swallowed.
	 */
	private boolean getEstimatedCount(Context mContext, int iTotalChanges,
			String emailID) {
		boolean check = false;

		AccountDAO acd = new AccountDAO(mContext);
		Cursor mAccountCursor = null;
		try {

			// The boundary is inclusive: 200 changes returns false with no change, while 199 may
			// raise the filter. getOtherEstimatedCount instead acts only above 200.
			if (iTotalChanges >= 200) {// With 200 or more emails pending the
										// filter is kept as it is
				return check;
			}
			try {
				mAccountCursor = acd.select(mContext,
						"DB_EAS_SETTINGS"
								+ AccountUtils.ihashCode(emailID));
				mAccountCursor.moveToFirst();
				int iFilterType = mAccountCursor
						.getInt(mAccountCursor
								.getColumnIndexOrThrow("EMAIL_FILTERS"));
				// The cursor is closed as soon as it has been read. The finally block checks
				// isClosed so it never closes it twice.
				mAccountCursor.close();

				String[] VALUES = new String[1];
				String[] KEY = { "EMAIL_FILTERS" };

				VALUES[0] = "" + iFilterType;
				log("" + VALUES[0]);
				// Example: a stored filter of 2 becomes 3 and returns true. A stored 5 stays 5 and
				// returns false.
				switch (iFilterType) {
				case 1:
					iFilterType = 2;
					VALUES[0] = "" + iFilterType;
					check = true;
					break;
				case 2:
					iFilterType = 3;
					VALUES[0] = "" + iFilterType;
					check = true;
					break;
				case 3:
					iFilterType = 4;
					VALUES[0] = "" + iFilterType;
					check = true;
					break;
				case 4:
					iFilterType = 5;
					VALUES[0] = "" + iFilterType;
					check = true;
					break;
				case 5:
					iFilterType = 5;
					VALUES[0] = "" + iFilterType;
					check = false;
					break;
				}

				log("" + VALUES[0]);
				acd.update(mContext, "DB_EAS_SETTINGS"
						+ AccountUtils.ihashCode(emailID), KEY, VALUES);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} finally {
			if (mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if (acd != null) {
				acd.close();
			}
		}
		return check;
	}

	/**
	 * Static, so a decrement made for one account is seen by every instance. The shown code only
	 * lowers it and never raises it again.
	 */
	public static short syncdays = 3;

	/**
	 * Returns true and decrements syncdays when there are more than 200 changes and syncdays is
	 * above 1. For example, with 500 changes, 3 becomes 2 and then 1 over two estimates, and the
	 * third estimate returns false so a sync runs.
	 */
	private boolean getOtherEstimatedCount(Context mContext, int iTotalChanges) {
		boolean check = false;
		if (iTotalChanges <= 200) { // If the number of emails is not more than
									// 200 then do nothing
			return check;
		}

		try {

			if (syncdays > 1) { // Reduce the number of days to sync, down to
								// a minimum of 1
				check = true;
				syncdays--;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return check;
	}

	public final static boolean CustomFilter = false;

	/**
	 * One Sync round for the folder, announced with message 7. On status "1" it parses the items,
	 * stores the new key, and then either posts the next round to the looper thread or calls
	 * itself again. Status "3" resets local data and fetches a fresh key. Unlike the synchronized
	 * entry points, it can run concurrently on the looper thread.
	 */
	public void callForEmailSync(Context mContext, Account account,
			String sFolder, String sServerId, Handler handler)
			throws EASException {
		if (!EASSync.mIsProgressBarCancelled) {
			if (handler != null) {
				handler.sendEmptyMessage(7);
			}
			HttpListener httpCon = new HttpListener();
			Vector<String> vResp = httpCon.ConnectionManager(mContext, account,
					"Sync", xml2wbxml.instance().parseData(
							EASRequestHandler.instance().requestMailSync(
									mContext, account, sFolder, sServerId)));
			log("callForEmailSync EmailSync response--> \n" + vResp);

			if (!EASSync.mIsProgressBarCancelled) {
				if (vResp != null && vResp.size() > 0) {
					String sStatus = vResp.elementAt(vResp.indexOf("") + 1)
							.toString();

					if (sStatus.equals("1")) {
						boolean moreAvailable = false;
						int iResponseSize = vResp.size();
						// The non-short-circuit | evaluates both sides, but each side carries its
						// own size check, so positions 8 and 10 are read only when they exist.
						if (((iResponseSize > 11 && vResp.elementAt(10)
								.equals("1")) | ((iResponseSize > 11 && vResp
								.elementAt(8).equals("1"))))) {
							sItemId = vResp.elementAt(vResp.indexOf("") + 1)
									.toString();
							String sSyncKey = vResp
									.elementAt(vResp.indexOf("") + 1)
									.toString();
							if (vResp.contains("")) {
								moreAvailable = false;
								if (vResp.indexOf("") > 0) {
									moreAvailable = true;
								}
								boolean mailstoreFailed = false;
								if (moreAvailable) {
									// Items are parsed only when moreAvailable is true. Otherwise
									// mailstoreFailed stays false.
									mailstoreFailed = EmailParser.instance()
											.ParseSyncResponse(mContext,
													account, vResp, sFolder,
													handler);
								}
								vResp.removeAllElements();

								// The new key is stored only when the items were stored and the
								// run was not cancelled. A failed store leaves the previous key in
								// place.
								if (!mailstoreFailed
										&& !EASSync.mIsProgressBarCancelled) {
									if (!sSyncKey.startsWith("")) {
										if (sFolder.equals("Inbox")) {
											FolderSync.inStance()
													.updateSyncKeys(mContext,
															"Inbox", sSyncKey,
															account
																	.getEmailAddress());
										} else {

											FolderSync.inStance()
													.updateSyncKeys(
															mContext,
															"SFolders",
															sSyncKey,
															account
																	.getEmailAddress());
										}
									}
								}

								log("##### moreAvailable !############" + moreAvailable);
								// A round without further data hands the next round to the looper
								// thread. More data or a failed store makes the next round run
								// right away on this thread, adding one stack frame per batch.
								if (!moreAvailable && !mailstoreFailed) {

									esContext = mContext;
									esaccount = account;
									essFolder = sFolder;
									essServerId = sServerId;
									eshandler = handler;
									// Each post overwrites the shared fields. If two posts arrive
									// before the looper handles the first, both rounds use the
									// latest values.
									mHandler.sendEmptyMessage(1);
								}
								else{
									
									callForEmailSync(mContext, account, sFolder,
											sServerId, handler);
								}

							} else if (vResp.elementAt(11).equals("")
									|| vResp.elementAt(9).equals("")) {
								sItemId = vResp.elementAt(vResp.indexOf("") + 1)
										.toString();
								sSyncKey = vResp
										.elementAt(vResp.indexOf("") + 1)
										.toString();
								boolean mailstoreFailed = EmailParser
										.instance().ParseSyncResponse(
												mContext, account, vResp,
												sFolder, handler);
								vResp.removeAllElements();
								if (!mailstoreFailed) {
									if (!EASSync.mIsProgressBarCancelled) {
										if (!sSyncKey.startsWith("")) {
											if (sFolder.equals("Inbox")) {
												FolderSync.inStance()
														.updateSyncKeys(
																mContext,
																"Inbox",
																sSyncKey,
																account
																		.getEmailAddress());
											} else {
												FolderSync.inStance()
														.updateSyncKeys(
																mContext,
																"SFolders",
																sSyncKey,
																account
																		.getEmailAddress());
											}
										}
									}
								} else {

									callForEmailSync(mContext, account, sFolder,
											sServerId, handler);

								}
							} else {
								// No items path: only the returned key is stored, when "Email"
								// occurs in the response or the server type is above 12.0.
								if (vResp.indexOf("Email") > -1
										|| Double
												.parseDouble(account
														.getServerType()) > Double
												.parseDouble("12.0")) {

									sSyncKey = vResp.elementAt(
											vResp.indexOf("") + 1).toString();
									vResp.removeAllElements();

									if (!sSyncKey.startsWith("")) {
										if (sFolder.equals("Inbox")) {
											FolderSync.inStance()
													.updateSyncKeys(mContext,
															"Inbox", sSyncKey,
															account
																	.getEmailAddress());
										} else {
											FolderSync.inStance()
													.updateSyncKeys(mContext,
															"SFolders",
															sSyncKey,
															account
																	.getEmailAddress());
										}
									}
								}
							}
						} else {
							// Items were not flagged at positions 8 or 10, so only the key is
							// stored, under the same condition as above.
							if (vResp.indexOf("Email") > -1
									|| Double
											.parseDouble(account
													.getServerType()) > Double
											.parseDouble("12.0")) {

								String sSyncKey = vResp
										.elementAt(vResp.indexOf("") + 1)
										.toString();

								if (!sSyncKey.startsWith("")) {
									if (sFolder.equals("Inbox")) {
										FolderSync.inStance().updateSyncKeys(
												mContext, "Inbox", sSyncKey,
												account.getEmailAddress());
									} else {
										FolderSync.inStance().updateSyncKeys(
												mContext, "SFolders",
												sSyncKey,
												account.getEmailAddress());
									}
								}
							}
						}
					} else if (vResp.elementAt(vResp.indexOf("") + 1)
							.toString().equals("3")) {
						if (handler != null)
							handler.sendEmptyMessage(27);
						handleEmailSyncTables(mContext, account.getEmailAddress());
						getEmailSyncKey(mContext, account, sFolder, sServerId,
								handler);
					}
				}
			}
		}
	}

	/**
	 * Pushes the request from buildMailStatusUpdateRequest and handles the answer like
	 * callForEmailSync, with two differences. A successful store schedules no follow-up round, and
	 * a failed store falls back to a full callForEmailSync. No message 7 is sent.
	 */
	public void callForMailStatusUpdate(Context mContext, Account account,
			String sFolder, String sServerId, Handler handler)
			throws EASException {
		HttpListener httpCon;

		if (!EASSync.mIsProgressBarCancelled) {
			httpCon = new HttpListener();
			Vector<String> vResp = httpCon.ConnectionManager(mContext, account,
					"Sync", xml2wbxml.instance().parseData(
							EASRequestHandler.instance()
									.buildMailStatusUpdateRequest(mContext,
											account)));
			log("callForMailStatusUpdate EmailSync response--> \n"
					+ vResp);

			if (!EASSync.mIsProgressBarCancelled) {
				if (vResp != null && vResp.size() > 0) {
					String sStatus = vResp.elementAt(vResp.indexOf("") + 1)
							.toString();

					if (sStatus.equals("1")) {
						int iResponseSize = vResp.size();
						if (((iResponseSize > 11 && vResp.elementAt(10)
								.equals("1")) | ((iResponseSize > 11 && vResp
								.elementAt(8).equals("1"))))) {
							sItemId = vResp.elementAt(vResp.indexOf("") + 1)
									.toString();
							String sSyncKey = vResp
									.elementAt(vResp.indexOf("") + 1)
									.toString();
							// Positions 9 and 11 exist here because the size check above passed.
							// Only when this test holds is the key stored without parsing items.
							if (vResp.indexOf("") <= 0
									&& !vResp.elementAt(11).equals("")
									&& !vResp.elementAt(9).equals("")) {
								if (vResp.indexOf("Email") > -1
										|| Double
												.parseDouble(account
														.getServerType()) > Double
												.parseDouble("12.0")) {

									sSyncKey = vResp.elementAt(
											vResp.indexOf("") + 1).toString();
									vResp.removeAllElements();

									if (!sSyncKey.startsWith("")) {
										if (sFolder.equals("Inbox")) {
											FolderSync.inStance()
													.updateSyncKeys(mContext,
															"Inbox", sSyncKey,
															account
																	.getEmailAddress());
										} else {
											FolderSync.inStance()
													.updateSyncKeys(mContext,
															"SFolders",
															sSyncKey,
															account
																	.getEmailAddress());
										}
									}
								}
							} else {
								sItemId = vResp.elementAt(vResp.indexOf("") + 1)
										.toString();
								sSyncKey = vResp
										.elementAt(vResp.indexOf("") + 1)
										.toString();
								boolean mailstoreFailed = EmailParser
										.instance().ParseSyncResponse(
												mContext, account, vResp,
												sFolder, handler);
								vResp.removeAllElements();
								if (!mailstoreFailed) {
									if (!EASSync.mIsProgressBarCancelled) {
										if (!sSyncKey.startsWith("")) {
											if (sFolder.equals("Inbox")) {
												FolderSync.inStance()
														.updateSyncKeys(
																mContext,
																"Inbox",
																sSyncKey,
																account
																		.getEmailAddress());
											} else {
												FolderSync.inStance()
														.updateSyncKeys(
																mContext,
																"SFolders",
																sSyncKey,
																account
																		.getEmailAddress());
											}
										}
									}
								} else {

									callForEmailSync(mContext, account, sFolder,
											sServerId, handler);

								}
							}
						} else {
							if (vResp.indexOf("Email") > -1
									|| Double
											.parseDouble(account
													.getServerType()) > Double
											.parseDouble("12.0")) {

								String sSyncKey = vResp
										.elementAt(vResp.indexOf("") + 1)
										.toString();

								if (!sSyncKey.startsWith("")) {
									if (sFolder.equals("Inbox")) {
										FolderSync.inStance().updateSyncKeys(
												mContext, "Inbox", sSyncKey,
												account.getEmailAddress());
									} else {
										FolderSync.inStance().updateSyncKeys(
												mContext, "SFolders",
												sSyncKey,
												account.getEmailAddress());
									}
								}
							}
						}
					} else if (vResp.elementAt(vResp.indexOf("") + 1)
							.toString().equals("3")) {
						if (handler != null)
							handler.sendEmptyMessage(27);
						handleEmailSyncTables(mContext, account.getEmailAddress());
						getEmailSyncKey(mContext, account, sFolder, sServerId,
								handler);
					}
				}
			}
		}
	}

	/**
	 * Pushes the request from buildDeleteMailsRequest, with the same response handling as
	 * callForMailStatusUpdate. The callers delete the pending rows afterwards whatever this
	 * returns.
	 */
	public void callForDeleteMails(Context mContext, Account account,
			String sFolder, String sServerId, Handler handler)
			throws EASException {
		HttpListener httpCon;

		if (!EASSync.mIsProgressBarCancelled) {
			httpCon = new HttpListener();
			Vector<String> vResp = httpCon.ConnectionManager(mContext, account,
					"Sync", xml2wbxml.instance().parseData(
							EASRequestHandler.instance().buildDeleteMailsRequest(
									mContext, account)));
			log("callForDeleteMails EmailSync response--> \n"
					+ vResp);

			if (!EASSync.mIsProgressBarCancelled) {
				if (vResp != null && vResp.size() > 0) {
					String sStatus = vResp.elementAt(vResp.indexOf("") + 1)
							.toString();

					if (sStatus.equals("1")) {
						int iResponseSize = vResp.size();
						if (((iResponseSize > 11 && vResp.elementAt(10)
								.equals("1")) | ((iResponseSize > 11 && vResp
								.elementAt(8).equals("1"))))) {
							sItemId = vResp.elementAt(vResp.indexOf("") + 1)
									.toString();
							String sSyncKey = vResp
									.elementAt(vResp.indexOf("") + 1)
									.toString();
							if (vResp.indexOf("") <= 0
									&& !vResp.elementAt(11).equals("")
									&& !vResp.elementAt(9).equals("")) {
								if (vResp.indexOf("Email") > -1
										|| Double
												.parseDouble(account
														.getServerType()) > Double
												.parseDouble("12.0")) {

									sSyncKey = vResp.elementAt(
											vResp.indexOf("") + 1).toString();
									vResp.removeAllElements();

									if (!sSyncKey.startsWith("")) {
										if (sFolder.equals("Inbox")) {
											FolderSync.inStance()
													.updateSyncKeys(mContext,
															"Inbox", sSyncKey,
															account
																	.getEmailAddress());
										} else {
											FolderSync.inStance()
													.updateSyncKeys(mContext,
															"SFolders",
															sSyncKey,
															account
																	.getEmailAddress());
										}
									}
								}
							} else {
								sItemId = vResp.elementAt(vResp.indexOf("") + 1)
										.toString();
								sSyncKey = vResp
										.elementAt(vResp.indexOf("") + 1)
										.toString();
								boolean mailstoreFailed = EmailParser
										.instance().ParseSyncResponse(
												mContext, account, vResp,
												sFolder, handler);
								vResp.removeAllElements();
								if (!mailstoreFailed) {
									if (!EASSync.mIsProgressBarCancelled) {
										if (!sSyncKey.startsWith("")) {
											if (sFolder.equals("Inbox")) {
												FolderSync.inStance()
														.updateSyncKeys(
																mContext,
																"Inbox",
																sSyncKey,
																account
																		.getEmailAddress());
											} else {
												FolderSync.inStance()
														.updateSyncKeys(
																mContext,
																"SFolders",
																sSyncKey,
																account
																		.getEmailAddress());
											}
										}
									}
								} else {

									callForEmailSync(mContext, account, sFolder,
											sServerId, handler);

								}
							}
						} else {
							if (vResp.indexOf("Email") > -1
									|| Double
											.parseDouble(account
													.getServerType()) > Double
											.parseDouble("12.0")) {

								String sSyncKey = vResp
										.elementAt(vResp.indexOf("") + 1)
										.toString();

								if (!sSyncKey.startsWith("")) {
									if (sFolder.equals("Inbox")) {
										FolderSync.inStance().updateSyncKeys(
												mContext, "Inbox", sSyncKey,
												account.getEmailAddress());
									} else {
										FolderSync.inStance().updateSyncKeys(
												mContext, "SFolders",
												sSyncKey,
												account.getEmailAddress());
									}
								}
							}
						}
					} else if (vResp.elementAt(vResp.indexOf("") + 1)
							.toString().equals("3")) {
						if (handler != null)
							handler.sendEmptyMessage(27);
						handleEmailSyncTables(mContext, account.getEmailAddress());
						getEmailSyncKey(mContext, account, sFolder, sServerId,
								handler);
					}
				}
			}
		}
	}

	/**
	 * The request vector holds the MIME text, a query suffix and the save-sent flag, in that
	 * order. The server response is not examined. An OutOfMemoryError during building or sending
	 * becomes an EASException.
	 */
	public void callForSendMails(Context mContext, Account account,
			EmailBean eBean, String cmd, int saveSentItem,
			ArrayList<ComposeEmail.Attachment> atts) throws EASException {
		HttpListener httpCon = new HttpListener();
		String data;
		try {
			data = createSendMailContent(eBean, account, atts);
			Vector<String> vReq = new Vector<String>();

			vReq.add(data);
			String smartCmd = "";
			// Example: collection 5 and mail 5:12 give "&CollectionId=5&ItemId=5:12". A mail from
			// search gives "&LongId=" followed by the mail id.
			if (eBean.isFromSearch() == 0) {
				smartCmd = smartCmd + "&CollectionId=";
				smartCmd = smartCmd + eBean.getCollectionID();
				smartCmd = smartCmd + "&ItemId=";

			} else {
				smartCmd = smartCmd + "&LongId=";

			}
			smartCmd = smartCmd + eBean.getMailID();
			vReq.add(smartCmd);
			vReq.add("" + saveSentItem);
			httpCon.ConnectionManager(mContext, account, cmd, vReq);
		} catch (OutOfMemoryError e) {
			throw new EASException(
					"Device is running Out of Memory, remove some of the attachments and try again");
		}
	}

	/**
	 * Builds the raw message text. It writes the priority and content-type headers, the subject
	 * and any recipient lines, a blank line, the body, and then one Base64 part per attachment.
	 * The To, Cc, Bcc and body values must be non-null, because trim on null throws
	 * NullPointerException.
	 */
	public String createSendMailContent(EmailBean eBean, Account account,
			ArrayList<ComposeEmail.Attachment> atts) throws EASException {
		StringBuffer sSendDetails = new StringBuffer();
		String sTo, sCc, sBCc, sBody;
		sSendDetails.append("X-Priority: ");
		sSendDetails.append(eBean.getMailPriority());

		boolean isAttachments = false;
		// A non-empty attachment list switches to multipart headers with a fixed boundary.
		// Otherwise the message is plain UTF-8 text.
		if (atts != null && atts.size() > 0) {
			isAttachments = true;
			sSendDetails.append("\r\n");
			sSendDetails
					.append("MIME-Version: 1.0\r\nContent-Type: multipart/mixed; ");
			sSendDetails
					.append("boundary=\"--=_EXAMPLECO_000_000F_01C28FF2.C6CD5C00\"");
		} else {
			sSendDetails.append("\r\n");
			sSendDetails.append("Content-Type: text/plain; charset=utf-8");
		}
		sSendDetails.append("\r\n");

		sSendDetails.append("Subject: ");
		sSendDetails.append(eBean.getSubject());
		sSendDetails.append("\r\n");

		sTo = eBean.getTO();
		sCc = eBean.getCC();
		sBCc = eBean.getBCC();
		sBody = eBean.getBody();

		// Only recipient values that are not blank get a line.
		if (!sTo.trim().equals("")) {
			sSendDetails.append("");
			sSendDetails.append(sTo + "\r\n");
		}

		if (!sCc.trim().equals("")) {
			sSendDetails.append("");
			sSendDetails.append(sCc + "\r\n");
		}

		if (!sBCc.trim().equals("")) {
			sSendDetails.append("");
			sSendDetails.append(sBCc + "\r\n");
		}

		if (isAttachments) {
			sSendDetails.append("");
			sSendDetails.append("Content-Type: text/plain; charset=iso-8859-1\r\n");
			sSendDetails.append("Content-Transfer-Encoding: 7bit\r\n");
			sSendDetails
					.append("X-MimeOLE: Produced By Microsoft MimeOLE V6.00.2800.1106\r\n");
		}
		sSendDetails.append("\r\n");

		if (!sBody.trim().equals("")) {
			sSendDetails.append(sBody);
		}

		// For send type 5 the bean's plain text follows the body.
		if (eBean.getTypeOfSend() == 5) {
			sSendDetails.append(eBean.getPlainText());
		}
		sSendDetails.append("\r\n");

		if (isAttachments) {
			int len = atts.size();
			if (len > 0) {
				try {
					for (int i = 0; i < len; i++) {
						sSendDetails.append("");
						sSendDetails.append("\r\n" + "Content-Type: ");
						sSendDetails.append("  ");
						sSendDetails.append("\r\n");
						sSendDetails.append("\tname=\"");
						sSendDetails.append(atts.get(i).name);
						sSendDetails
								.append("\"\r\nContent-Transfer-Encoding: BASE64\r\n");
						sSendDetails.append("Content-Disposition: attachment;\r\n");
						sSendDetails.append("\tfilename=\"");
						sSendDetails.append(atts.get(i).name);
						sSendDetails.append("\"" + "" + "\r\n" + "" + "\r\n");
						// The whole data array of the attachment is Base64-encoded in one call.
						sSendDetails.append(Base64.encode(atts.get(i).data, 0,
								atts.get(i).data.length));
						// The entry is cleared once encoded so its data can be collected, which
						// leaves nulls in the caller's list.
						atts.set(i, null);
					}
				} catch (OutOfMemoryError e) {
					throw new EASException(
							"Device is running Out of Memory, remove some of the attachments and try again");
				}
				sSendDetails.append("");
			}

		}
		log(" sSendDetails###\n " + sSendDetails.toString());
		return sSendDetails.toString();
	}

	/**
	 * Sends a MeetingResponse and lets EmailParser turn the answer into an EventBean. If an event
	 * comes back, it posts 15 to ProgressView.mHandler and sends the built message through
	 * SendMail, using the same three-element layout as callForSendMails. The original mail is then
	 * deleted. IOException from parsing becomes EASException.
	 */
	public void callForSendMeetingResponse(Context mContext, Account account,
			int iEventType, EmailBean emailBean, int saveSentItem)
			throws EASException {
		HttpListener httpCon = new HttpListener();

		Vector<String> vResp = httpCon.ConnectionManager(mContext, account,
				"MeetingResponse", xml2wbxml.instance().parseData(
						EASRequestHandler.instance().buildMeetingResponse(
								mContext, iEventType, emailBean.getMailID(),
								account.getEmailAddress())));
		if (!EASSync.mIsProgressBarCancelled) {
			if (vResp != null) {
				EventBean eventBean;
				try {
					eventBean = EmailParser.instance().parseMeetingResponse(
							mContext, account, vResp, emailBean, iEventType);
				} catch (IOException e) {
					throw new EASException("IOException: " + e.toString());
				}

				if (eventBean != null) {
					ProgressView.mHandler.sendEmptyMessage(15);
					// The request type passed on is iEventType plus 3, so 1 becomes 4.
					String sData = EASRequestHandler.instance()
							.buildMeetingSendRequest(mContext, account,
									eventBean, iEventType + 3,
									eventBean.getAttendees());

					Vector<String> vReq = new Vector<String>();

					vReq.add(sData);
					vReq.add("");
					vReq.add("" + saveSentItem);

					if (!EASSync.mIsProgressBarCancelled) {
						HttpListener httpCon1 = new HttpListener();
						vResp = httpCon1.ConnectionManager(mContext, account,
								"SendMail", vReq);
					}
					if (!EASSync.mIsProgressBarCancelled) {
						if (vResp != null) {
							afterMeetingResponse(mContext, vResp, emailBean);
						}
					}
				}
			}
		}
	}

	/**
	 * The response vector is ignored. The only effect is deleting the mail locally through
	 * EmailUtils.
	 */
	public void afterMeetingResponse(Context mContext, Vector vResp,
			EmailBean Mailbean) {
		EmailUtils.deleteMail(mContext, Mailbean);
	}

	/**
	 * Returns null when cancelled or when the server gives no response, and otherwise the matching
	 * mails. While more results are reported, later pages are fetched recursively and appended. A
	 * nested call that returns null is skipped.
	 */
	public Vector<EmailBean> callSearchMail(Context mContext, Account account,
			String CollectionID, String sStartdate, String sEnddate,
			String Freetext, boolean bSubfolderSearch, int Currentpage)
			throws EASException {
		Vector<EmailBean> vResult = new Vector<EmailBean>();
		if (!EASSync.mIsProgressBarCancelled) {
			HttpListener httpCon = new HttpListener();
			Vector<String> vResp = httpCon.ConnectionManager(
					mContext,
					account,
					"Search",
					xml2wbxml.instance().parseData(
							EASRequestHandler.instance().requestSearchMail(
									CollectionID, sStartdate, sEnddate,
									Freetext, bSubfolderSearch, Currentpage,
									account)));

			if (!EASSync.mIsProgressBarCancelled) {
				if (vResp != null) {
					int statusindex1 = vResp.indexOf("") + 1;
					int statusindex2 = vResp.indexOf("", statusindex1);
					String status2 = vResp.elementAt(statusindex2 + 1)
							.toString();
					if (status2.equals("1")) {
						EmailBean[] emailBean = EmailParser.instance()
								.handleSearchMail(vResp);
						if (emailBean != null) {
							int len = emailBean.length;
							// Copying stops early if the run is cancelled midway.
							for (int i = 0; (i < len)
									&& !EASSync.mIsProgressBarCancelled; i++) {
								vResult.addElement(emailBean[i]);
							}
						}

						// request the next page while more results are available

						if (!vResp.lastElement().equals("")) {
							String sTotal = vResp
									.elementAt(vResp.indexOf("") + 1)
									.toString().trim();
							int iTotal = Integer.parseInt(sTotal);

							// Paging example: with 60 results, requests use offsets 0, 24 and 48,
							// then 72 exceeds the total and paging stops. With 500 results the cap
							// of 100 stops it after offset 96, so five requests in total.
							Currentpage += 24;

							if (iTotal > Currentpage && Currentpage < 100) {
								Vector<EmailBean> vNext = callSearchMail(mContext, account, CollectionID,
										sStartdate, sEnddate, Freetext,
										bSubfolderSearch, Currentpage);
								if (vNext != null)
									vResult.addAll(vNext);
							} else {
								emailBean = null;
							}
						}
					}
				} else {
					vResult = null;
				}
			} else {
				vResult = null;
			}
		} else {
			vResult = null;
		}
		return vResult;
	}

	/**
	 * Server type "2.5" uses Sync, and EmailParser.handleMoreBody builds the bean. Every other
	 * type uses ItemOperations with fetch-more mode, and the first response element becomes the
	 * body, marked as not truncated. Returns null when cancelled or when there is no response.
	 */
	public EmailBean callMoreMail(Context context, Account account,
			String itemID, int iMoreMailCount, String sRequestType,
			String sServerId, String sFolder) throws EASException {
		Vector<String> vResp;
		EmailBean fetchMailBean = null;
		HttpListener httpCon;
		String cmd;
		if (!account.getServerType().equals("2.5")) {
			cmd = "ItemOperations";
		} else {
			cmd = "Sync";
		}
		httpCon = new HttpListener();

		if (!account.getServerType().equals("2.5")) {
			httpCon.setFetchMore(true);
		}

		vResp = httpCon.ConnectionManager(context, account, cmd, xml2wbxml
				.instance().parseData(
						EASRequestHandler.instance().requestMoreMailBody(
								context, account, itemID, iMoreMailCount,
								sRequestType, sServerId, sFolder)));

		if (!EASSync.mIsProgressBarCancelled) {
			if (vResp != null) {
				if (!account.getServerType().equals("2.5")) {
					if (vResp.size() > 0) {
						fetchMailBean = new EmailBean();
						fetchMailBean.setMoreBody((String) vResp.elementAt(0));
						fetchMailBean.setMTruncated("0");
					}
				} else {
					fetchMailBean = EmailParser.instance().handleMoreBody(
							account, vResp, iMoreMailCount);
				}
			}
		}

		System.gc();// GC has to be called to clear used variables
		return fetchMailBean;
	}

	/**
	 * Same command choice as callMoreMail, but the response is read with the given MIME parser
	 * setting. An empty response vector makes elementAt(0) throw ArrayIndexOutOfBoundsException.
	 */
	public EmailBean callHTMLMail(Context context, Account account,
			String itemID, int iMoreMailCount, String sRequestType,
			String sServerId, String sFolder, short parser) throws EASException {
		Vector<String> vResp;
		EmailBean fetchMailBean = null;
		String cmd;
		if (!account.getServerType().equals("2.5")) {
			cmd = "ItemOperations";
		} else {
			cmd = "Sync";
		}
		HttpListener httpCon = new HttpListener();
		httpCon.setMIMEParser(parser);
		vResp = httpCon.ConnectionManager(context, account, cmd, xml2wbxml.instance()
				.parseData(
						EASRequestHandler.instance().requestMoreMIMEBody(
								context, account, itemID, iMoreMailCount,
								sRequestType, sServerId, sFolder)));
		if (!EASSync.mIsProgressBarCancelled) {
			if (vResp != null) {
				fetchMailBean = new EmailBean();
				fetchMailBean.setMoreBody((String) vResp.elementAt(0));
			}
		}

		System.gc();
		return fetchMailBean;
	}

	/**
	 * Returns an empty vector when cancelled or when there is no response, and otherwise the
	 * settings parsed by EmailParser.handlegetOOF.
	 */
	public Vector<String> getOOFSettings(Context mContext, Account account)
			throws EASException {
		Vector<String> vOOF = new Vector<String>();
		HttpListener httpCon = new HttpListener();
		Vector<String> vResp = httpCon.ConnectionManager(mContext, account,
				"Settings", xml2wbxml.instance().parseData(
						EASRequestHandler.instance().getOOFrequest()));
		if (!EASSync.mIsProgressBarCancelled) {
			if (vResp != null) {
				vOOF = EmailParser.instance().handlegetOOF(vResp);
			}
		}
		return vOOF;
	}

	/**
	 * Returns true only when the status read from the Settings response equals "1". Returns false
	 * on cancellation or when there is no response.
	 */
	public boolean setOOFSettings(Context mContext, Account account,
			String internReplyMsg, String extReply, String oOFState,
			int[] iEnabled, String start, String end) throws EASException {
		boolean z = false;
		HttpListener httpCon = new HttpListener();
		Vector<String> vResp = httpCon.ConnectionManager(mContext, account,
				"Settings", xml2wbxml.instance().parseData(
						EASRequestHandler.instance().setOOFrequest(
								internReplyMsg, extReply, oOFState, iEnabled,
								start, end)));
		if (!EASSync.mIsProgressBarCancelled) {
			if (vResp != null) {
				int statusindex1 = vResp.indexOf("") + 1;
				int statusindex2 = vResp.indexOf("", statusindex1);
				String status = vResp.elementAt(statusindex2 + 1).toString();
				z = status.equals("1");
			}
		}
		return z;
	}

	/**
	 * Sends a MoveItems request and only logs the response. The returned vector is always the new
	 * empty one.
	 */
	public Vector<String> moveMails(Context mContext, Account account,
			String srcfld, String[] Items, String dstFld) throws EASException{
		Vector<String> vOOF = new Vector<String>();
		HttpListener httpCon = new HttpListener();
		Vector<String> vResp = httpCon.ConnectionManager(mContext, account,
				"MoveItems", xml2wbxml.instance().parseData(
				moveItems(account,srcfld,Items,dstFld)));
		if (!EASSync.mIsProgressBarCancelled) {
			if (vResp != null) {
				log("moveitems response " + vResp);
			}
		}
		return vOOF;
	}
	
	/**
	 * Appends one block per item id, each holding the id, the source folder and the destination
	 * folder in that order.
	 */
	public String moveItems(Account account,String srcfld,String[] Items, String dstFld){
		StringBuffer buildReq =  new StringBuffer();
		buildReq.append("");
		
		for(String msgid:Items){
			buildReq.append("");
			buildReq.append("");
			buildReq.append(msgid);
			buildReq.append(""); 
			buildReq.append("");
			buildReq.append(srcfld);
			buildReq.append(""); 
			buildReq.append("");
			buildReq.append(dstFld);
			buildReq.append(""); 
			buildReq.append("");
		}
		buildReq.append("");
		return buildReq.toString();
	}
	
	/**
	 * The body is empty, so every log call does nothing. Its argument string, including each
	 * vResp.toString(), is still built.
	 */
	private static void log(String msg) {
	}

}
