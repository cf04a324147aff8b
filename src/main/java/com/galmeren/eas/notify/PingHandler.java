/*
 * Runs the ActiveSync Ping loop for each email account and chains the collection syncs that a ping
 * reply asks for. handlePing checks the account's state, schedules a ten-minute CALL_PING alarm
 * and sends the Ping request, then acts on the status read from the reply. On a status of 2,
 * getChanges maps the changed folder IDs to collection names and starts the first enabled sync. It
 * passes each sync the handler of a private looper thread. That handler's cases then move on to
 * contacts, calendar and tasks in that order, and end in afterFinish, which cancels the ping alarm
 * and schedules the next sync. The state is split between per-account static maps (isPinging,
 * DIRECT_PUSH) and instance fields that each step reads and changes.
 */
package com.galmeren.eas.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.email.EmailBean;
import com.galmeren.eas.email.FolderBean;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.http.HttpListener;
import com.galmeren.eas.parser.xml2wbxml;
import com.galmeren.eas.request.EASRequestHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncKey;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.service.Schedulereceiver;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.email.EmailExpList;
import com.galmeren.eas.tabco.ui.activity.email.EmailUtils;
import com.galmeren.eas.util.AccountUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance per email address is kept in phMap. The collection array, the flg* flags, vColl and
 * acc are instance state that handlePing, getChanges and the handler cases read and write in turn,
 * while mApp and curPingTime are shared by every account.
 */
public class PingHandler implements SyncConstants {
	static PingHandler instance = null;
	/**
	 * The application context, shared by all instances; handlePing sets it, and afterFinish falls
	 * back to EASSync.application when it is still null.
	 */
	public static Context mApp;
	/**
	 * Assigned on the looper thread inside LooperThread.run, not in the constructor, so it stays
	 * null until that thread has started running.
	 */
	public Handler mHandler;
	EmailDAO emd;
	private Account acc;
	/**
	 * Per-account switch, keyed by email address; every follow-up sync and every afterFinish in
	 * the handler chain requires a TRUE entry here, and handlePing sets it after each ping reply.
	 */
	public static ConcurrentHashMap<String, Boolean> DIRECT_PUSH = new ConcurrentHashMap<String, Boolean>();
	public static boolean isInbox = false;
	private EmailBean pingEmailBean = null;

	/**
	 * Reset by getChanges before an email sync is started; handler case 151 notifies only about
	 * its last element.
	 */
	public ArrayList<EmailBean> arrPing = new ArrayList<EmailBean>(); 

	
	/**
	 * Set by isIntialSync once any enabled collection has a sync key other than "0"; nothing in
	 * this class sets it back to false.
	 */
	private boolean flgIntialSync = false;
	/**
	 * These four flags are set to true when a sync-key mismatch is recorded and are passed to
	 * requestPing; the handler chain calls afterFinish unless all four are true.
	 */
	private boolean flgEmail = false;
	private boolean flgContact = false;
	private boolean flgCalendar = false;
	private boolean flgTasks = false;
	public static boolean flgContactSync = false;
	public static boolean flgEmailSync = false;
	/**
	 * Index 0 is email, 1 contacts, 2 calendar and 3 tasks; getChanges clears it and marks the
	 * collections whose folders changed in the last ping reply.
	 */
	private boolean[] collection = new boolean[4];
	private boolean zl_account = false;

	private boolean isContacts = false, isCalendar = false, isEmail = false,
			isTasks = false;
	/**
	 * Per-account guard: handlePing proceeds only when the entry exists and is false, sets it to
	 * true for the duration of the request and resets it to false in a finally block.
	 */
	public static ConcurrentHashMap<String, Boolean> isPinging = new ConcurrentHashMap<String, Boolean>();
	/**
	 * Start time of the most recent ping of any account, since the field is static.
	 */
	public static long curPingTime = 0;
	private String tempCollection = "", sCollection = "";

	/**
	 * Registry used by instance and removeInstance, keyed by email address.
	 */
	private static ConcurrentHashMap<String, PingHandler> phMap = new ConcurrentHashMap<String, PingHandler>();
	ProgressDialog dialog;
	/**
	 * vColl holds the comma-separated module names from PingService.sCollection, rebuilt by
	 * getChanges; the sync helpers and handler cases call contains on it, so getChanges has to run
	 * before them.
	 */
	Vector<String> vColl, vResp;

	public LooperThread looperThread;

	/**
	 * Starts the looper thread at once; the emailID argument is not stored.
	 */
	public PingHandler(String emailID) {
		looperThread = new LooperThread();
		looperThread.start();
	}

	/**
	 * Gives the instance its own message queue, so sync results posted to mHandler are handled one
	 * at a time on this thread.
	 */
	class LooperThread extends Thread {

		/**
		 * Looper.prepare must precede the Handler creation, because a Handler binds to the looper
		 * of the thread that creates it; Looper.loop then blocks and dispatches messages.
		 */
		public void run() {
			Looper.prepare();
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String lst;
					// Fresh database helpers for each message; the finally block closes both
					// whatever case ran.
					SyncKeyDAO syd = new SyncKeyDAO(mApp);
					EmailDAO emd = new EmailDAO(mApp);
					// Every message is expected to carry the account address under the key
					// "EMAIL"; the case branches compare this address against DIRECT_PUSH.
					String accountID = msg.getData().getString("EMAIL");
					try {
						int m_what = msg.what;
						switch (m_what) {
						// Case 101 is the same cmdType that requestPolicy sends; it simply
						// reschedules through afterFinish.
						case 101:
							log("REQUEST_POLICY in Ping Handler");
							afterFinish(msg.getData().getString("EMAIL"));
							break;

						// 154 matches the cmdType of contactSync; after contacts the chain tries
						// calendar, then tasks, and otherwise finishes.
						case 154:
							// Cleared before the checks, so the all-four-flags test below sees
							// contacts as not blocked.
							flgContact = false;
								/* Check if some other collections are to be synced */
							if (DIRECT_PUSH.get(accountID) != null
									&& DIRECT_PUSH.get(accountID)
											.booleanValue()
									&& collection[2]
									&& vColl.contains("CALENDAR")) {
								calendarSync();
							} else if (DIRECT_PUSH.get(accountID) != null
									&& DIRECT_PUSH.get(accountID)
											.booleanValue()
									&& collection[3]
									&& vColl.contains("TASKS")) {
								taskSync();
								
							} else if (DIRECT_PUSH.get(accountID) != null
									&& DIRECT_PUSH.get(accountID)
											.booleanValue()
									&& (!flgEmail || !flgContact || !flgCalendar || !flgTasks)) {
								log("asdsadsad 2");
								afterFinish(msg.getData().getString("EMAIL"));
							}
							
							break;

						// 158 matches taskSync's cmdType; tasks come last in the chain, so only
						// afterFinish remains.
						case 158:
							flgTasks = false;
								
							if (DIRECT_PUSH.get(accountID) != null
									&& DIRECT_PUSH.get(accountID)
											.booleanValue()
									&& (!flgEmail || !flgContact || !flgCalendar || !flgTasks)) {
								log("asdsadsad 4");
								afterFinish(msg.getData().getString("EMAIL"));
							}
							break;
						// 156 matches calendarSync's cmdType; the next step is tasks, or finishing
						// when tasks are not due.
						case 156:
							flgCalendar = false;
								
							if (DIRECT_PUSH.get(accountID) != null
									&& DIRECT_PUSH.get(accountID)
											.booleanValue()
									&& collection[3]
									&& vColl.contains("TASKS")) {
								taskSync();
							} else if (DIRECT_PUSH.get(accountID) != null
									&& DIRECT_PUSH.get(accountID)
											.booleanValue()
									&& (!flgEmail || !flgContact || !flgCalendar || !flgTasks)) {
								log("asdsadsad 3");
								afterFinish(msg.getData().getString("EMAIL"));
									
							}
							break;

						// 151 matches the email cmdType set in getChanges: the case refreshes the
						// visible inbox or posts a notification, then continues the chain with
						// contacts.
						case 151:
							int iSize = arrPing.size();
							// Clears the polling flag and the cached list before either branch, so
							// the inbox is reread from the database.
							EASSync.poling = false;
							flgEmailSync = false;
							PingService.cacheEmailList = null;
							System.gc();
							log("@@@@@@@@@@@@@@@@@ REQUEST_PING_EMAIL @@@@@@@@@@@@@@"
									+ isInbox);
							// The list and unread count are reloaded only when the inbox screen is
							// showing and this account is the one selected; otherwise the newest
							// pinged mail may raise a notification.
							if (isInbox
									&& accountID
											.equalsIgnoreCase(AccountUtils.selectedAccount)) {
								PingService.cacheEmailList = EmailUtils
										.readMails(mApp, EASSync.sOrder,
												"tab_inbox", accountID);
								PingService.unreadCount = EmailUtils
										.getInboxUnreadMailCount(mApp,
												accountID);
								log("isInbox: " + isInbox + iSize);
								EmailExpList.loadMails(mApp);
							} else {
								if (iSize > 0) {
									pingEmailBean = new EmailBean();
									// Both branches pick the last element, for example size 3
									// gives index 2 and size 1 gives index 0.
									if (iSize > 1) {
										int pos = iSize - 1;
										pingEmailBean = arrPing.get(pos);
									} else {
										pingEmailBean = arrPing.get(0);
									}
									// The settings table name is "DB_EAS_SETTINGS" followed by the
									// account's ihashCode, the same scheme isIntialSync uses.
									Cursor alertCursor = emd.selectAll("DB_EAS_SETTINGS"+ AccountUtils.ihashCode(accountID));
									// A notification goes out only when REMINDERS is 1 and the
									// sender text is not blank.
									if (alertCursor.moveToFirst()
											&& alertCursor.getInt(alertCursor.getColumnIndexOrThrow("REMINDERS")) == 1
											&& pingEmailBean.getFrom().trim()
													.length() > 0) {
										PingService.sendNotification(
												pingEmailBean, mApp, "Email",
												accountID);
	
									}
									alertCursor.close();
								}
							}
							
							// Email is done for this round; the chain below starts contacts,
							// calendar or tasks, whichever is first enabled and changed, or
							// finishes.
							flgEmail = false;
							if (DIRECT_PUSH.get(accountID) != null
									&& DIRECT_PUSH.get(accountID)
											.booleanValue()
									&& collection[1]
									&& vColl.contains("CONTACT")) {
								contactSync();
							} else if (DIRECT_PUSH.get(accountID) != null
									&& DIRECT_PUSH.get(accountID)
											.booleanValue()
									&& collection[2]
									&& vColl.contains("CALENDAR")) {
								calendarSync();
							} else if (DIRECT_PUSH.get(accountID) != null
									&& DIRECT_PUSH.get(accountID)
											.booleanValue()
									&& collection[3]
									&& vColl.contains("TASKS")) {
								taskSync();
							} else if (DIRECT_PUSH.get(accountID) != null
									&& DIRECT_PUSH.get(accountID)
											.booleanValue()
									&& (!flgEmail || !flgContact || !flgCalendar || !flgTasks)) {
								log("xxxxx");
								afterFinish(msg.getData().getString("EMAIL"));
							}
							break;
							/** Handles the Sync Failure while Syncing the Emails. */
						case 153:
							// Cases 153, 155, 157 and 159 are failure replies for email, contacts,
							// calendar and tasks; each clears its own flag and passes the "errMsg"
							// text to handlePingException, which ends in afterFinish.
							flgEmail = false;
							lst = msg.getData().getString("errMsg");
							handlePingException(syd, "Inbox", lst,
									msg.getData().getString("EMAIL"));
							break;
						case 155:
							flgContact = false;
							lst = msg.getData().getString("errMsg");
							handlePingException(syd, "Contacts", lst,
									msg.getData().getString("EMAIL"));
							break;
						case 157:
							flgCalendar = false;
							lst = msg.getData().getString("errMsg");
							handlePingException(syd, "Calendar", lst,
									msg.getData().getString("EMAIL"));
							break;

						case 159:
							flgTasks = false;
							lst = msg.getData().getString("errMsg");
							handlePingException(syd, "Tasks", lst, msg
									.getData().getString("EMAIL"));
							break;
						default:
							break;
						}
					} catch (Exception e) {
						// Any exception in a case, including one thrown by the sync helpers, ends
						// the round through afterFinish so the next schedule is still set.
						e.printStackTrace();
						log("Exception in ping new handler" + e.getMessage());
						afterFinish(msg.getData().getString("EMAIL"));
					} finally {
						if (syd != null)
							syd.close();
						if (emd != null)
							emd.close();
					}
				}
			};
			// Blocks here for the life of the thread, dispatching messages to mHandler.
			Looper.loop();
		}
	}

	/**
	 * Returns the instance for the address, creating and registering one, with its looper thread,
	 * on first use; the map is recreated if removeInstance had set it to null.
	 */
	public static PingHandler instance(String emailID) {
		if (phMap == null) {
			phMap = new ConcurrentHashMap<String, PingHandler>();
		}
		if (phMap != null && !phMap.containsKey(emailID)) {
			PingHandler ph = new PingHandler(emailID);
			phMap.put(emailID, ph);
		}
		return phMap.get(emailID);
	}

	/**
	 * Performs one Ping round: it checks state, sends the request, then dispatches on the status
	 * from the reply. Status 5 calls this method again on the same thread.
	 */
	public void handlePing(Context mContext, Account account, Context mApplication)
			throws EASException {
		log("handlePing: isPinging: "
				+ isPinging.get(account.getEmailAddress()) + "Account type: "
				+ EASSync.poling);
		// A missing isPinging entry also blocks the ping, so the account must be registered with
		// false before its first ping.
		if (isPinging.get(account.getEmailAddress()) == null
				|| isPinging.get(account.getEmailAddress()).booleanValue())
			return;
		// Stores the context and account for the sync helpers and handler cases, which read these
		// fields later.
		mApp = mApplication;
		acc = account;
		isIntialSync(mApplication, account);
		// Without a network it marks the last ping as completed and throws, so callers can retry
		// later.
		if (!EASController.getNetworkState()) {
			EASSync.lastPingCompleted = true;
			throw new EASException("Network not available, Try again later");
		} else if (PingService.iDP.get(account.getEmailAddress()) == null
				|| PingService.iDP.get(account.getEmailAddress()) != Boolean.TRUE
				|| !flgIntialSync
				|| !PingService.flgFilderSync) {
			// It returns silently unless direct push is TRUE in PingService.iDP, a collection has
			// completed its first sync and the folder sync flag is set.
			return;
		}

		FolderBean FB = new FolderBean();
		FB.setFName("Inbox");
		// Marked as pinging before the request, so an overlapping call for the same account
		// returns at the first check.
		isPinging.put(account.getEmailAddress(), true);
		// Schedules the CALL_PING broadcast ten minutes ahead, which afterFinish cancels through
		// cancelPendingAlarms.
		callAfter5Min(mApplication, 10, account.getEmailAddress());
		curPingTime = System.currentTimeMillis();
		vResp = null;

		log("EASSync.lastPingCompleted: " + EASSync.lastPingCompleted);
		EASSync.lastPingCompleted = false;
		// The request body is built from the four flg* flags, converted to WBXML and sent as the
		// "Ping" command; the reply is a vector of strings.
		HttpListener httpCon = new HttpListener();
		try {
			vResp = httpCon.ConnectionManager(mContext, account, "Ping",
					xml2wbxml.instance().parseData(
							EASRequestHandler.instance().requestPing(
									mApplication, flgEmail, flgContact,
									flgCalendar, flgTasks, account)));
		} finally {
			// The finally block releases the guard even when the request throws, so a failed ping
			// does not block later pings of the account.
			isPinging.put(account.getEmailAddress(), false);
		}

		DIRECT_PUSH.put(account.getEmailAddress(), true);
		EASSync.lastPingCompleted = true;
		log("DIRECT_PUSH://////////.... " + DIRECT_PUSH);
		// The status is handled only while direct push is still enabled for the account; a null
		// reply ends the round without rescheduling.
		if (PingService.iDP.get(account.getEmailAddress()) != null
				&& PingService.iDP.get(account.getEmailAddress()) == Boolean.TRUE
				&& DIRECT_PUSH.get(account.getEmailAddress()) != null
				&& DIRECT_PUSH.get(account.getEmailAddress())
						.booleanValue()) {

			if (vResp == null) {
				return;
			}

			// Defaults to 1 when the element cannot be read or parsed. The status is the element
			// after the first empty string; for example ["Ping", "", "2"] gives index 1, then
			// element 2, which is "2".
			int iPingStatus = 1;
			try {
				iPingStatus = Integer.parseInt(vResp.elementAt(vResp
						.indexOf("") + 1).toString());
			} catch (Exception e) {
			}
			log("iPingStatus11111111:.......,,....... " + iPingStatus);

			log("iPingStatus12:.......,,....... " + iPingStatus);
			// Statuses 1 to 8 are handled here; any other value does nothing. Every handled status
			// resets PingService.errNetwork to 0.
			switch (iPingStatus) {
			case 1:
				PingService.errNetwork = 0;
				// Status 1 reschedules only when no manual sync is marked as running for the
				// account.
				if (AccountUtils.Manualsyncruning.get(account.getEmailAddress()) == null || AccountUtils.Manualsyncruning.get(account.getEmailAddress()) == Boolean.FALSE) {
					log("asdsadsad in case 1");
					afterFinish(account.getEmailAddress());
				}
				break;
			// Status 2 passes the reply to getChanges, which starts the sync chain.
			case 2:
				PingService.errNetwork = 0;
				log(" case 2 " + vResp);
				getChanges(mApplication, account, vResp);

				break;

			// Statuses 3, 4 and 6 to 8 run a folder sync and schedule an alarm five minutes ahead;
			// that alarm has no CALL_PING action, so cancelPendingAlarms does not match it.
			case 3:
				PingService.errNetwork = 0;
				EASController.getInstance(mApplication,
						account.getEmailAddress()).folderSync(account, null);
				callAfter5Min(mApplication, 5, account.getEmailAddress());

				break;

			case 4:
				PingService.errNetwork = 0;
				EASController.getInstance(mApplication,
						account.getEmailAddress()).folderSync(account, null);
				callAfter5Min(mApplication, 5, account.getEmailAddress());
				break;
			// Status 5 reads the element after the first empty string into PING_INTERVAL, then
			// pings again through a recursive call.
			case 5:
				PingService.errNetwork = 0;
				PingService.PING_INTERVAL = Integer.parseInt(vResp
						.elementAt(vResp.indexOf("") + 1));
				handlePing(mContext, account, mApplication);

				break;
			case 6:
			case 7:
				PingService.errNetwork = 0;
				EASController.getInstance(mApplication,
						account.getEmailAddress()).folderSync(account, null);
				callAfter5Min(mApplication, 5, account.getEmailAddress());

				break;

			case 8:
				PingService.errNetwork = 0;
				EASController.getInstance(mApplication,
						account.getEmailAddress()).folderSync(account, null);
				callAfter5Min(mApplication, 5, account.getEmailAddress());
				break;
			}
		}
	}

	/**
	 * Sets a one-shot RTC_WAKEUP alarm that broadcasts to Schedulereceiver after the given number
	 * of minutes.
	 */
	void callAfter5Min(Context mApplication, int time, String accountID) {
		Calendar current = Calendar.getInstance();
		// Minutes are converted to milliseconds, for example 10 gives 10 * 60 * 1000 = 600000 ms.
		long setTime = current.getTimeInMillis() + (time * 60 * 1000);
		Intent intents = new Intent(mApplication, Schedulereceiver.class);
		// Only the ten-minute alarm gets the CALL_PING action, and that is the one
		// cancelPendingAlarms targets.
		if (time == 10)
			intents.setAction("CALL_PING");
		// The address is used as type and category so each account gets its own PendingIntent,
		// since intent matching compares these while request code 0 and the flags are the same for
		// every account.
		intents.setType(accountID);
		intents.addCategory(accountID);
		PendingIntent sender = PendingIntent.getBroadcast(mApplication, 0,
				intents, 0);
		AlarmManager am = (AlarmManager) mApplication
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, setTime, sender);
	}

	/** Cancels the pending ping alarm of the account. */
	public static synchronized void cancelPendingAlarms(String accountID) {
		// Rebuilds the same intent as the ten-minute call of callAfter5Min (class, action, type,
		// category) so getBroadcast returns the matching PendingIntent; it needs mApp to be set.
		Intent intents = new Intent(PingHandler.mApp, Schedulereceiver.class);
		intents.setAction("CALL_PING");
		intents.setType(accountID);
		intents.addCategory(accountID);
		PendingIntent sender = PendingIntent.getBroadcast(PingHandler.mApp, 0,
				intents, 0);
		AlarmManager am = (AlarmManager) PingHandler.mApp
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	/** Function to check if some collection has been synced or not. */
	void isIntialSync(Context mApplication, Account acc) {
		// Reads the account's COLLECTION list and marks flgIntialSync when any enabled collection
		// already has a sync key.
		AccountDAO acd = new AccountDAO(mApplication);
		SyncKeyDAO syd = new SyncKeyDAO(mApplication);
		Cursor mAccountCursor = null;
		try {

			// It uses the first row of the account's settings table; any failure, such as no row,
			// is printed and leaves flgIntialSync as it was.
			mAccountCursor = acd.select(mApplication, "DB_EAS_SETTINGS"
					+ AccountUtils.ihashCode(acc.getEmailAddress()));
			mAccountCursor.moveToFirst();
			String sCollection = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("COLLECTION"));
			mAccountCursor.close();
			
			String[] aCollection = sCollection.split(",");
			// This local array shadows the collection field, so the field used by the handler
			// chain is not changed here.
			boolean[] collection = new boolean[4];
			for (int i = 0; i < aCollection.length; i++) {
				if (aCollection[i].equalsIgnoreCase("EMAIL")) {
					collection[0] = true;
				} else if (aCollection[i].equalsIgnoreCase("CONTACT")) {
					collection[1] = true;
				} else if (aCollection[i].equalsIgnoreCase("CALENDAR")) {
					collection[2] = true;
				} else if (aCollection[i].equalsIgnoreCase("TASKS")
						&& (acc.getAccount_Type() != 14 && acc
								.getAccount_Type() != 15)) {
					// Tasks count only when the account type is neither 14 nor 15.
					collection[3] = true;
				}
			}
			aCollection = null;

			// selectKey loads the key into the SyncKey singleton, which the next line reads; each
			// check therefore has to follow its own selectKey call.
			syd.selectKey(mApplication, "Inbox", acc.getEmailAddress());
			if (!SyncKey.instance().getCollectionSyncKey().equals("0")
					&& collection[0]) {
				flgIntialSync = true;
			}

			syd.selectKey(mApplication, "Contacts", acc.getEmailAddress());
			if (!SyncKey.instance().getCollectionSyncKey().equals("0")
					&& collection[1]) {
				flgIntialSync = true;
			}

			syd.selectKey(mApplication, "Calendar", acc.getEmailAddress());
			if (!SyncKey.instance().getCollectionSyncKey().equals("0")
					&& collection[2]) {
				flgIntialSync = true;
			}

			if (acc.getAccount_Type() != 14
					&& acc.getAccount_Type() != 15) {
				syd.selectKey(mApplication, "Tasks", acc.getEmailAddress());
				if (!SyncKey.instance().getCollectionSyncKey()
						.equals("0")
						&& collection[3]) {
					flgIntialSync = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mAccountCursor != null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if (acd != null)
				acd.close();
			if (syd != null)
				syd.close();
		}
	}

	/** In case of error, Handle it. */
	public void handlePingException(SyncKeyDAO syd, String collName,
			String msg, String accountID) {
		// Stores the error message for the collection and ends the round with afterFinish.
		log("handlePingException");
		String[] KEY = new String[1];
		String[] VALUES = new String[1];
		KEY[0] = "ERROR";
		VALUES[0] = msg;
		// Only two exact message texts are acted on; any other message is only followed by
		// afterFinish.
		if (msg.equals("Synchronization key mismatch or invalid synchronization key")) {
			flgEmail = true;
			// A key mismatch sets flgEmail whatever the collection, then records the error under
			// collName.
			syd.updateSyncKey(mApp, collName, KEY, VALUES, accountID);
		} else if (msg.equals("Device Provisioning required")) {
			/* Request for the Policy */
			try {
				// The error is recorded only if the policy request itself throws.
				requestPolicy();
			} catch (EASException e) {
				e.printStackTrace();
				syd.updateSyncKey(mApp, collName, KEY, VALUES, accountID);
			}
		}
		log("handlePingException" + VALUES[0]);
		// Reached in every branch, so a failed sync still cancels the ping alarm and sets the next
		// schedule.
		afterFinish(accountID);
	}

	/** Requests the policy through the sync manager. */
	private void requestPolicy() throws EASException {
		// KEY and VALUES are filled on a key mismatch but not used afterwards.
		String[] KEY = new String[1];
		String[] VALUES = new String[1];
		try {
			// Queues command 101 with mHandler, the code that handler case 101 answers with
			// afterFinish.
			SyncCommand cmd = new SyncCommand();
			cmd.account = acc;
			cmd.handler = mHandler;
			cmd.context = mApp;
			cmd.app = mApp;
			cmd.cmdType = 101;
			SyncManager.getInstance(acc.getEmailAddress()).execute(cmd);
		} catch (Exception e) {
			// Any message other than the sync-key mismatch is rethrown as EASException; a mismatch
			// instead sets flgTasks.
			if (!e
					.getMessage()
					.equals("Synchronization key mismatch or invalid synchronization key")) {
				/* Stop the Sync and Handle the error when any error occurs */

				throw new EASException(e.getMessage());
			}
			flgTasks = true;
			KEY[0] = "ERROR";
			VALUES[0] = e.getMessage();
		}
	}

	/**
	 * Sync the contacts when the Handler receives a message from Ping's sync
	 * thread.
	 */
	private void contactSync() throws EASException {
		// Dispatches the contacts sync (cmdType 154) for the account stored in acc; it relies on
		// collection and vColl from getChanges.
		SyncKeyDAO syd = new SyncKeyDAO(mApp);
		EmailDAO emd = new EmailDAO(mApp);
		try {
			String[] KEY = new String[1];
			String[] VALUES = new String[1];
			if (collection[1] && vColl.contains("CONTACT")) {
				// The polling flag is set while the command is handed to SyncManager and cleared
				// after it returns.
				EASSync.poling = true;
				EASSync.mIsProgressBarCancelled = false;
				if (DIRECT_PUSH.get(acc.getEmailAddress()) != null
						&& DIRECT_PUSH.get(acc.getEmailAddress())
								.booleanValue()) {
					// Marks a contacts sync as running; the catch, finally and the line after all
					// clear it again.
					flgContactSync = true;
					try {
						SyncCommand cmd = new SyncCommand();
						cmd.account = acc;
						cmd.handler = mHandler;
						cmd.context = mApp;
						cmd.app = mApp;
						cmd.cmdType = 154;
						SyncManager.getInstance(acc.getEmailAddress()).execute(
								cmd);
					} catch (Exception e) {
						flgContactSync = false;
						if (!e
								.getMessage()
								.equals("Synchronization key mismatch or invalid synchronization key")) {
	
							/* Stop the Sync and Handle the error when any error occurs */
							throw new EASException(e.getMessage());
						}
	
						// A key mismatch is recorded under "Contacts" and the method returns
						// normally; other failures are rethrown to the caller.
						flgContact = true;
						KEY[0] = "ERROR";
						VALUES[0] = e.getMessage();
						syd.updateSyncKey(mApp, "Contacts", KEY, VALUES, acc.getEmailAddress());
					} finally {
						flgContactSync = false;
					}
					
				}
				flgContactSync = false;
				EASSync.poling = false;
			}
		} finally {
			if (syd != null)
				syd.close();
			if (emd != null)
				emd.close();
		}
	}

	/**
	 * Same pattern as contactSync for calendar: it sends cmdType 156, records a key mismatch under
	 * "Calendar" and rethrows other errors.
	 */
	private void calendarSync() throws EASException {
		SyncKeyDAO syd = new SyncKeyDAO(mApp);
		EmailDAO emd = new EmailDAO(mApp);
		try {
			String[] KEY = new String[1];
			String[] VALUES = new String[1];
			// Runs only when the ping reply marked calendar as changed and "CALENDAR" is among the
			// enabled modules.
			if (collection[2] && vColl.contains("CALENDAR")) {
				EASSync.poling = true;
				EASSync.mIsProgressBarCancelled = false;
				if (DIRECT_PUSH.get(acc.getEmailAddress()) != null
						&& DIRECT_PUSH.get(acc.getEmailAddress())
								.booleanValue()) {
	
					try {
						SyncCommand cmd = new SyncCommand();
						cmd.account = acc;
						cmd.handler = mHandler;
						cmd.context = mApp;
						cmd.app = mApp;
						cmd.cmdType = 156;
						SyncManager.getInstance(acc.getEmailAddress()).execute(
								cmd);
					} catch (Exception e) {
						if (!e
								.getMessage()
								.equals("Synchronization key mismatch or invalid synchronization key")) {
							/* Stop the Sync and Handle the error when any error occurs */
							log("THrowing EAS Exception");
							throw new EASException(e.getMessage());
								
						}
						flgCalendar = true;
						KEY[0] = "ERROR";
						VALUES[0] = e.getMessage();
						syd.updateSyncKey(mApp, "Calendar", KEY, VALUES, acc.getEmailAddress());
						
					}
					
				}
	
				// Reached after a recorded mismatch too, but not after a rethrown error.
				EASSync.poling = false;
			}
		} finally {
			if (syd != null)
				syd.close();
			if (emd != null)
				emd.close();
		}
	}

	/**
	 * Same pattern for tasks: it sends cmdType 158, and handler case 158 ends the chain.
	 */
	private void taskSync() throws EASException {
		SyncKeyDAO syd = new SyncKeyDAO(mApp);
		EmailDAO emd = new EmailDAO(mApp);
		try {
			String[] KEY = new String[1];
			String[] VALUES = new String[1];
			// collection[3] is set only for account types other than 14 and 15, so those accounts
			// never sync tasks here.
			if (collection[3] && vColl.contains("TASKS")) {
				EASSync.poling = true;
				EASSync.mIsProgressBarCancelled = false;
				if (DIRECT_PUSH.get(acc.getEmailAddress()) != null
						&& DIRECT_PUSH.get(acc.getEmailAddress())
								.booleanValue()) {
					try {
						SyncCommand cmd = new SyncCommand();
						cmd.account = acc;
						cmd.handler = mHandler;
						cmd.context = mApp;
						cmd.app = mApp;
						cmd.cmdType = 158;
						SyncManager.getInstance(acc.getEmailAddress()).execute(
								cmd);
					} catch (Exception e) {
						if (!e
								.getMessage()
								.equals("Synchronization key mismatch or invalid synchronization key")) {
							/* Stop the Sync and Handle the error when any error occurs */
							throw new EASException(e.getMessage());
							
						}
	
						// A key mismatch is recorded under "Tasks" and sets flgTasks, which is
						// passed to the next requestPing.
						flgTasks = true;
						KEY[0] = "ERROR";
						VALUES[0] = e.getMessage();
						syd.updateSyncKey(mApp, "Tasks", KEY, VALUES, acc.getEmailAddress());
					}
					
				}
				EASSync.poling = false;
			}
		} finally {
			if (syd != null)
				syd.close();
			if (emd != null)
				emd.close();
		}
	}

	
	/**
	 * Finds the changed folders in the ping response and syncs the matching
	 * collections.
	 * */
	void getChanges(Context mApplication, Account account, Vector<String> vResp)
			throws EASException {
		// Turns a ping reply into sync work: it builds vColl, collects the changed folder IDs,
		// maps them to collection names and starts the first due sync.
		SyncKeyDAO syd = new SyncKeyDAO(mApplication);
		EmailDAO emd = new EmailDAO(mApplication);
		try {
			String[] KEY = new String[1];
			String[] VALUES = new String[1];
			String sColName = "";

			// PingService.sCollection is expected to be a comma-separated list such as
			// "EMAIL,CONTACT"; the names are matched exactly by vColl.contains later.
			String[] aCollection = PingService.sCollection.split(",");
			vColl = new Vector<String>();
				/* Add each Module String in Vector. */
			for (int i = 0; i < aCollection.length; i++) {
				vColl.addElement(aCollection[i]);
			}
			
			log(account.getEmailAddress() + "vColl: " + vColl);

			FolderBean FB = new FolderBean();
			FB.setFName("Inbox");
			// Each element after an empty string is taken as a folder ID; for example [x, "", "2",
			// "", "5"] gives indices 1 and 3 and the IDs "2" and "5". An empty string at index 0,
			// or none at all, yields no IDs.
			int folderIndex = vResp.indexOf("");
			Vector<String> vFolders = new Vector<String>();
			while (folderIndex > 0) {
				vFolders.addElement(vResp.elementAt(folderIndex + 1));

				folderIndex = vResp.indexOf("", folderIndex + 1);
			}
			// Cleared so that only collections changed in this reply are synced by the chain.
			collection[0] = false;
			collection[1] = false;
			collection[2] = false;
			collection[3] = false;

			Cursor cursor = null;
			int size = vFolders.size();
			log("size: " + size);
			for (int i = 0; i < size; i++) {
				try {
					// The folder table name is the account's ihashCode as text; the row is looked
					// up by COLLECTION_ID.
					cursor = emd.select(""
							+ AccountUtils.ihashCode(account.getEmailAddress()),
							"COLLECTION_ID", vFolders.elementAt(i).toString());
					// When no row matches, sColName keeps the name from the previous folder.
					if (cursor.moveToFirst()) {
						sColName = cursor
								.getString(cursor
										.getColumnIndex("COLLECTION_NAME"));
					}
					log("sColName" + sColName);
				} finally {
					cursor.close();
				}

				if (sColName.trim().equalsIgnoreCase("Inbox")) {
					collection[0] = true;
				} else if (sColName.trim().equalsIgnoreCase("Contacts")) {
					collection[1] = true;
				} else if (sColName.trim().equalsIgnoreCase("Calendar")) {
					collection[2] = true;
				} else if (sColName.trim().equalsIgnoreCase("Tasks")
						&& account.getAccount_Type() != 14
						&& account.getAccount_Type() != 15) {
					collection[3] = true;
				}
			}
			// Email is handled first; if it is due, the later collections are left to the handler
			// chain after case 151.
			if (collection[0] && vColl.contains("EMAIL")) {
				// A new list for the mails reported by this sync, which case 151 reads.
				arrPing = null;
				arrPing = new ArrayList<EmailBean>(); 
				EASSync.poling = true;
				flgEmailSync = true;
				EASSync.mIsProgressBarCancelled = false;
				log("Sync Email"
						+ DIRECT_PUSH.get(account.getEmailAddress()));
				if (DIRECT_PUSH.get(account.getEmailAddress()) != null
						&& DIRECT_PUSH.get(account.getEmailAddress())
								.booleanValue()) {
					try {
						SyncCommand cmd = new SyncCommand();
						cmd.account = account;
						cmd.handler = mHandler;
						cmd.context = mApplication;
						cmd.app = mApplication;
						// The folder name is "Inbox"; the folder ID comes from the FolderBean,
						// which is not given an ID here.
						cmd.cmdType = 151;
						cmd.data = FB.getFName();
						cmd.folderID = FB.getFsid();
						SyncManager.getInstance(acc.getEmailAddress()).execute(
								cmd);
					} catch (Exception e) {
							e.printStackTrace();
						flgEmailSync = false;
						// A key mismatch is recorded under "Inbox" and sets flgEmail; after the
						// catch every failure is rethrown as EASException.
						if (e
								.getMessage()
								.equals("Synchronization key mismatch or invalid synchronization key")) {
							flgEmail = true;
							KEY[0] = "ERROR";
							VALUES[0] = e.getMessage();
							syd.updateSyncKey(mApplication, "Inbox", KEY, VALUES, account.getEmailAddress());
						}
						/* Stop the Sync and Handle the error when any error occurs */
						throw new EASException(e.getMessage());
					}
					
				}

			} else {
				log("Sync Contacts"
						+ DIRECT_PUSH.get(account.getEmailAddress()));
				// When email is not due, only the first due collection among contacts, calendar
				// and tasks is started here, and the chain goes on from its handler case.
				if (DIRECT_PUSH.get(account.getEmailAddress()) != null
						&& DIRECT_PUSH.get(account.getEmailAddress())
								.booleanValue()
						&& collection[1] && vColl.contains("CONTACT")) {
					contactSync();
				} else {
					log(""
							+ DIRECT_PUSH.get(account.getEmailAddress()));

					if (DIRECT_PUSH.get(account.getEmailAddress()) != null
							&& DIRECT_PUSH.get(account.getEmailAddress())
									.booleanValue()
							&& collection[2] && vColl.contains("CALENDAR")) {
						/* Sync Calendar only */
						log("Calling calendar Sync");
						calendarSync();
					} else {
						log("Sync tasks"
								+ DIRECT_PUSH.get(account.getEmailAddress()));
						if (DIRECT_PUSH.get(account.getEmailAddress()) != null
								&& DIRECT_PUSH.get(account.getEmailAddress())
										.booleanValue()
								&& collection[3] && vColl.contains("TASKS")) {
							/* Sync Task only */
							log("Calling task Sync");
							taskSync();
						} else {


							// With nothing to sync, the per-round lists are dropped before
							// finishing.
							arrPing = null;
							vColl = null;
							KEY = null;
							VALUES = null;
							// It finishes unless all four mismatch flags are set.
							if (DIRECT_PUSH.get(account.getEmailAddress()) != null
									&& DIRECT_PUSH.get(account.getEmailAddress())
											.booleanValue()
									&& (!flgEmail || !flgContact || !flgCalendar || !flgTasks)) {
								log(":........afterFinish...... ");
								afterFinish(account.getEmailAddress());
							}

						}

					}

				}
			}
		} finally {
			if (syd != null)
				syd.close();
			if (emd != null)
				emd.close();
		}
	}

	/**
	 * The body is empty, so messages passed in are built but not written anywhere.
	 */
	private static void log(String string) {
	}

	/**
	 * Reschedules after a round: a non-empty address cancels that account's ping alarm and sets
	 * its next schedule, while null or "" reschedules every listed account.
	 */
	public static void afterFinish(String accountID) {
		if(mApp == null)
			mApp = EASSync.application;
		// With no address, every account in DB_EAS_ACCOUNTSLIST is rescheduled; errors while
		// reading are swallowed.
		if (accountID == null || accountID.length() == 0) {

			AccountsInfo ai = new AccountsInfo(mApp);
			String[] projection = new String[] { "EMAIL" };
			try {
				Cursor acur = ai.select(null, "DB_EAS_ACCOUNTSLIST", projection);
				if (acur.moveToFirst()) {
					do {
						// Addresses containing character 31 are skipped.
						if (acur.getString(acur.getColumnIndex("EMAIL")).indexOf(
								31) < 0) {
							// Clears the schedule flag, stops the account's alarm and sets the
							// next one, in that order.
							Schedulealarm.SCHEDULE_SYNC
									.put(acur.getString(acur
											.getColumnIndex("EMAIL")), false);
							Schedulealarm.instance(mApp,
									acur.getString(acur.getColumnIndex("EMAIL")))
									.stopalarm(acur.getString(acur
											.getColumnIndex("EMAIL")));
							Schedulealarm.instance(mApp,
									acur.getString(acur.getColumnIndex("EMAIL")))
									.setNextSchedule(acur.getString(acur
											.getColumnIndex("EMAIL")));
						}
					} while (acur.moveToNext());
				}
				if (acur != null) {
					acur.close();
				}
			} catch (Exception e) {
			} finally {
				if (ai != null)
					ai.close();
			}

		} else {
			// Only the ten-minute CALL_PING alarm is cancelled here, because cancelPendingAlarms
			// matches that action.
			cancelPendingAlarms(accountID);
			Schedulealarm.SCHEDULE_SYNC.put(accountID, false);
			Schedulealarm.instance(mApp, accountID).stopalarm(accountID);
			Schedulealarm.instance(mApp, accountID).setNextSchedule(accountID);
		}
	}
	
	/**
	 * Same as afterFinish(String) except that the account list is read through the given context;
	 * Schedulealarm still receives mApp.
	 */
	public static void afterFinish(String accountID, Context c) {
		if(mApp == null)
			mApp = EASSync.application;
		if (accountID == null || accountID.length() == 0) {

			AccountsInfo ai = new AccountsInfo(c);
			String[] projection = new String[] { "EMAIL" };
			try {
				Cursor acur = ai.select(null, "DB_EAS_ACCOUNTSLIST", projection);
				if (acur.moveToFirst()) {
					do {
						if (acur.getString(acur.getColumnIndex("EMAIL")).indexOf(
								31) < 0) {
							Schedulealarm.SCHEDULE_SYNC
									.put(acur.getString(acur
											.getColumnIndex("EMAIL")), false);
							Schedulealarm.instance(mApp,
									acur.getString(acur.getColumnIndex("EMAIL")))
									.stopalarm(acur.getString(acur
											.getColumnIndex("EMAIL")));
							Schedulealarm.instance(mApp,
									acur.getString(acur.getColumnIndex("EMAIL")))
									.setNextSchedule(acur.getString(acur
											.getColumnIndex("EMAIL")));
						}
					} while (acur.moveToNext());
				}
				if (acur != null) {
					acur.close();
				}
			} catch (Exception e) {
			} finally {
				if (ai != null)
					ai.close();
			}

		} else {
			cancelPendingAlarms(accountID);
			Schedulealarm.SCHEDULE_SYNC.put(accountID, false);
			Schedulealarm.instance(mApp, accountID).stopalarm(accountID);
			Schedulealarm.instance(mApp, accountID).setNextSchedule(accountID);
		}
	}

	/**
	 * Drops the account's instance; when the map becomes empty it is set to null, and instance
	 * creates a new one on the next call.
	 */
	public static void removeInstance(String emailID) {
		if (phMap != null && emailID != null) {
			phMap.remove(emailID);
			if (phMap.size() == 0)
				phMap = null;
		}
	}
}
