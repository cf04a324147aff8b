/*
 * Gives the app one EASController per account id and passes each Exchange request on to the
 * matching handler singleton, together with the controller's current context. Callers fetch a
 * controller through getInstance, which also records the context that the static network check
 * uses. synchonize reads the account's COLLECTION setting and runs the mail, contact, calendar and
 * task syncs in that order. For each failed collection, keyError decides whether the run stops or
 * goes on. The licence and billing checks go to VendorServer instead of the Exchange handlers.
 */
package com.galmeren.eas.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.AccountHandler;
import com.galmeren.eas.calendar.CalendarSyncHandler;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.contact.ContactBean;
import com.galmeren.eas.contact.ContactSyncHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.email.EmailBean;
import com.galmeren.eas.email.EmailSyncHandler;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.exception.ErrorMessages;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.email.ComposeEmail;
import com.galmeren.eas.tasks.TaskBean;
import com.galmeren.eas.tasks.TaskSyncHandler;
import com.galmeren.eas.util.AccountUtils;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point of the screens and services to the Exchange server: one instance per account,
 * handing each request on to its handler class.
 */
public class EASController {
	public static boolean TOMAINMENU = false;
	public static boolean LicenseCheck = false;

	/**
	 * Controllers by account id. An entry lives until removeInstance drops it, so repeated
	 * getInstance calls for one account share one object.
	 */
	private static ConcurrentHashMap<String, EASController> ecMap = new ConcurrentHashMap<String, EASController>();
	/**
	 * Set by every getInstance call, so it holds the context of the latest caller; getNetworkState
	 * relies on it.
	 */
	private static Context appContext;

	/**
	 * Replaced on each getInstance call, so handler calls made through an older reference use the
	 * context of whoever fetched the controller last.
	 */
	private Context mContext;

	private EASController(Context context) {
		mContext = context;
	}

	/**
	 * Returns the cached controller for accountID, or creates and caches one. In both cases the
	 * given context becomes the controller's context and the static appContext.
	 */
	public static EASController getInstance(Context context, String accountID) {
		appContext = context;
		EASController controller = ecMap.get(accountID);
		if (controller == null) {
			controller = new EASController(context);
			ecMap.put(accountID, controller);
		}
		controller.mContext = context;
		return controller;
	}

	/** The controller of the selected account. */
	public static EASController getInstance(Context context) {
		// Uses whichever account AccountUtils.selectedAccount names at the moment of the call.
		return getInstance(context, AccountUtils.selectedAccount);
	}

	public static void removeInstance(String accountID) {
		// A null id is ignored, since ConcurrentHashMap throws on a null key.
		if (accountID != null)
			ecMap.remove(accountID);
	}

	/** Whether a network is connected. */
	public static boolean getNetworkState() {
		// Needs getInstance to have run at least once, as appContext is only set there.
		ConnectivityManager cm = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts here as not
		// connected.
		return info != null && info.isConnected();
	}

	public void handlePolicy(Account account, Handler handler) throws EASException {
		// An EASException passes through unchanged. Any other exception is wrapped with the same
		// message, so callers only have to catch EASException.
		try {
			AccountHandler.instance().handlePolicy(mContext, account, handler);
		} catch (EASException e) {
			throw e;
		} catch (Exception e) {
			throw new EASException(e.getMessage());
		}
	}

	public void handleVersion(Account account) throws EASException {
		AccountHandler.instance().handleVersion(mContext, account);
	}

	public void folderSync(Account account, Handler handler) throws EASException {
		// The progress handler is optional; with null the progress message is skipped.
		if (handler != null)
			handler.sendEmptyMessage(14);
		// The folder hierarchy sync runs through the contact handler.
		ContactSyncHandler.instance().callFolderSync(mContext, account);
	}

	public void syncEmail(Account account, String sFolder, String sServerId, Handler handler)
			throws EASException {
		// The email handler is fetched per email address, while the contact, calendar and task
		// handlers are single shared instances.
		EmailSyncHandler.instance(account.getEmailAddress()).callEmailSync(mContext, account,
				sFolder, sServerId, handler);
	}

	public void syncDeviceEmail(Account account, String sFolder, String sServerId,
			boolean isProgressView, Handler handler) throws EASException {
		EmailSyncHandler.instance(account.getEmailAddress()).callDeviceEmailSync(mContext,
				account, sFolder, sServerId, isProgressView, handler);
	}

	public void syncContacts(Account account, Handler handler) throws EASException {
		ContactSyncHandler.instance().callContactSync(mContext, account, handler);
	}

	public void syncCalendar(Account account, Handler handler) throws EASException {
		CalendarSyncHandler.instance().performCalSync(mContext, account, handler, true);
	}

	public void syncTasks(Account account, Handler handler) throws EASException {
		TaskSyncHandler.instance().performTasksSync(mContext, account, handler);
	}

	/**
	 * Syncs the mail folder and then contacts, calendar and tasks, each only when the account's
	 * COLLECTION setting names it. A sync key mismatch is stored as that collection's ERROR and
	 * the next collection follows; any other error ends the sync.
	 */
	public void synchonize(Account account, String sFolder, String sServerId, Handler handler)
			throws EASException {
		// Both DAOs are created before the try so the finally block closes them whichever step
		// fails.
		AccountDAO acd = new AccountDAO(mContext);
		SyncKeyDAO syd = new SyncKeyDAO(mContext);
		try {
			// The settings table name is built with AccountUtils.ihashCode of the address. The
			// first row's COLLECTION text picks the collections by substring match: a value
			// containing EMAIL and CALENDAR syncs mail, then calendar, and skips contacts and
			// tasks.
			Cursor mSettings = acd.select(mContext,
					"DB_EAS_SETTINGS" + AccountUtils.ihashCode(account.getEmailAddress()));
			mSettings.moveToFirst();
			String sCollection = mSettings.getString(mSettings.getColumnIndexOrThrow("COLLECTION"));
			mSettings.close();

			// Mail is not checked against the cancel flag, so it runs whenever it is selected.
			// Each later collection is skipped once EASSync.mIsProgressBarCancelled is set.
			if (sCollection.contains("EMAIL")) {
				try {
					syncEmail(account, sFolder, sServerId, handler);
				} catch (Exception e) {
					// A mail failure is recorded under the sync key row named Inbox, whatever
					// folder was synced.
					keyError(syd, "Inbox", e, account);
				}
			}
			if (sCollection.contains("CONTACT") && !EASSync.mIsProgressBarCancelled) {
				try {
					syncContacts(account, handler);
				} catch (Exception e) {
					keyError(syd, "Contacts", e, account);
				}
			}
			if (sCollection.contains("CALENDAR") && !EASSync.mIsProgressBarCancelled) {
				try {
					syncCalendar(account, handler);
				} catch (Exception e) {
					keyError(syd, "Calendar", e, account);
				}
			}
			if (sCollection.contains("TASKS") && !EASSync.mIsProgressBarCancelled) {
				try {
					syncTasks(account, handler);
				} catch (Exception e) {
					keyError(syd, "Tasks", e, account);
				}
			}
		} finally {
			if (acd != null)
				acd.close();
			if (syd != null)
				syd.close();
		}
	}

	private void keyError(SyncKeyDAO syd, String sCollection, Exception e, Account account)
			throws EASException {
		// Anything but a sync key mismatch is rethrown; it leaves synchonize and skips every
		// remaining collection. A null message also counts as no mismatch.
		if (!ErrorMessages.ERR_SYNCKEY_MISMATCH.equals(e.getMessage()))
			throw new EASException(e.getMessage());
		String[] KEY = { "ERROR" };
		String[] VALUES = { e.getMessage() };
		// Stores the mismatch message in that collection's ERROR column and returns normally, so
		// synchonize goes on to the next collection.
		syd.updateSyncKey(mContext, sCollection, KEY, VALUES, account.getEmailAddress());
	}

	public void ping(Context context, Account account) throws EASException {
		PingHandler.instance(account.getEmailAddress()).handlePing(mContext, account, context);
	}

	public boolean handleSendMail(Account account, EmailBean emailBean, String cmd,
			int saveSentItem, ArrayList<ComposeEmail.Attachment> atts) throws EASException {
		EmailSyncHandler.instance(account.getEmailAddress()).callForSendMails(mContext, account,
				emailBean, cmd, saveSentItem, atts);
		// The true only says that no exception was thrown; a failure arrives as an EASException
		// instead.
		return true;
	}

	public boolean handleGetAttachment(Account account, String attachmentName,
			String attachmentRef, int attSize, String sMailID, String cmd) throws EASException {
		return EmailSyncHandler.instance(account.getEmailAddress()).callForGetAttachments(
				mContext, account, attachmentName, attachmentRef, attSize, sMailID, cmd);
	}

	public EmailBean[] SearchMail(Context context, Account account, String collectionID,
			String sStartDate, String sEndDate, String sQuery, boolean bSubfolderSearch,
			short currentPage) throws EASException {
		Vector<EmailBean> vResult = EmailSyncHandler.instance(account.getEmailAddress())
				.callSearchMail(context, account, collectionID, sStartDate, sEndDate, sQuery,
						bSubfolderSearch, currentPage);
		// A null search result stays null rather than becoming an empty array.
		if (vResult == null)
			return null;
		return vResult.toArray(new EmailBean[vResult.size()]);
	}

	public void SearchGAL(Context context, Account account, String sSearch) throws EASException {
		ContactSyncHandler.instance().callSearchGAL(context, account, sSearch);
	}

	public ArrayList<ContactBean> SearchGALEmail(Context context, Account account, String sSearch)
			throws EASException {
		return ContactSyncHandler.instance().callSearchGALEmail(context, account, sSearch);
	}

	public Vector<String> getOOFSettings(Context context, Account account) throws EASException {
		return EmailSyncHandler.instance(account.getEmailAddress()).getOOFSettings(context,
				account);
	}

	public boolean setOOFSettings(Context context, Account account, String internReplyMsg,
			String extReply, String oOFState, int[] iEnabled, String start, String end)
			throws EASException {
		return EmailSyncHandler.instance(account.getEmailAddress()).setOOFSettings(context,
				account, internReplyMsg, extReply, oOFState, iEnabled, start, end);
	}

	public void sendCalendarMeetingRequest(Account account, EventBean eventBean, int type,
			String attList) throws EASException {
		CalendarSyncHandler.instance().sendMeetingRequest(mContext, account, eventBean, type,
				attList);
	}

	public TaskBean sendTaskBodyRequest(Account account, TaskBean taskBean) throws EASException {
		return TaskSyncHandler.instance().sendBodyRequest(mContext, account, taskBean);
	}

	/** Licence check of the user at the maker's server. */
	public String deviceCheck(String userID) throws EASException {
		return VendorServer.instance().deviceCheck(userID);
	}

	/** Billing state at the maker's server. */
	public String deviceBillingCheck(short purchased) throws EASException {
		return VendorServer.instance().deviceBillingCheck(purchased);
	}

	/** Group membership of the device at the maker's server; "OK|..." when it is a member. */
	public String groupmemberCheck(String phone, String deviceId, String carrier)
			throws EASException {
		return VendorServer.instance().groupmemberCheck(phone, deviceId, carrier);
	}

	protected void log(String msg) {
	}
}
