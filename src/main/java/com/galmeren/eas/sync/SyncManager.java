/*
 * Keeps one SyncManager per account id, each owning a HandlerThread whose looper runs that
 * account's SyncCommands strictly in the order execute posts them. process runs on that thread: it
 * picks the EASController call for cmd.cmdType, then sendResult reports the outcome to
 * cmd.handler. removeInstance stops the thread, and a later getInstance for the same id starts a
 * new one.
 */
package com.galmeren.eas.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.galmeren.eas.contact.ContactSyncHandler;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.tasks.TaskBean;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the sync commands of one account, one after the other, on the account's own worker thread.
 * The result goes to cmd.handler: what = cmdType on success; on error what = 0 with "errMsg", or
 * the matching *_ERROR code for the push and schedule commands. Progress codes go to
 * cmd.progressHandler.
 */
public class SyncManager implements SyncConstants {

	/**
	 * Managers by account id. removeInstance takes an entry out and ends its thread.
	 */
	private static ConcurrentHashMap<String, SyncManager> smMap = new ConcurrentHashMap<String, SyncManager>();

	/** The task fetched by the last REQUEST_TASK_NOTES. */
	public TaskBean taskBean;

	private HandlerThread workerThread;
	private Handler mHandler;

	private SyncManager(String accountID) {
		// The thread must be started before getLooper, which waits for the looper and returns null
		// for a thread that was never started.
		workerThread = new HandlerThread("SyncManager " + accountID);
		workerThread.start();
		mHandler = new Handler(workerThread.getLooper());
	}

	public static SyncManager getInstance(String accountID) {
		SyncManager manager = smMap.get(accountID);
		if (manager == null) {
			manager = new SyncManager(accountID);
			smMap.put(accountID, manager);
		}
		return manager;
	}

	public static void removeInstance(String accountID) {
		if (accountID == null)
			return;
		SyncManager manager = smMap.remove(accountID);
		// quit ends the looper without running commands still queued, so those never report a
		// result.
		if (manager != null)
			manager.workerThread.quit();
	}

	/** Queues the command on the account's worker thread and returns at once. */
	public void execute(final SyncCommand cmd) throws EASException {
		mHandler.post(new Runnable() {
			public void run() {
				process(cmd);
			}
		});
	}

	private void process(SyncCommand cmd) {
		String accountID = cmd.account.getEmailAddress();
		// Fetching the controller with cmd.app makes the application context the controller's
		// context for this and later calls.
		EASController controller = EASController.getInstance(cmd.app, accountID);
		log("process " + cmd.cmdType + " " + accountID);
		try {
			switch (cmd.cmdType) {
			// A version request also fetches the policy, version first.
			case REQUEST_VERSION:
				controller.handleVersion(cmd.account);
				controller.handlePolicy(cmd.account, cmd.progressHandler);
				break;
			case REQUEST_POLICY:
				controller.handlePolicy(cmd.account, cmd.progressHandler);
				break;
			case REQUEST_FOLDERSYNCPOLICY:
				controller.folderSync(cmd.account, cmd.progressHandler);
				break;
			case REQUEST_SYNC:
				controller.synchonize(cmd.account, cmd.data, cmd.folderID, cmd.progressHandler);
				break;
			case REQUEST_CONTACTS:
			case REQUEST_PING_CONTACTS:
				controller.syncContacts(cmd.account, cmd.progressHandler);
				break;
			case REQUEST_CALENDAR:
			case REQUEST_CALENDAR_AFTER_MEETING:
			case REQUEST_PING_CALENDAR:
				controller.syncCalendar(cmd.account, cmd.progressHandler);
				break;
			case REQUEST_TASK:
			case REQUEST_PING_TASK:
				controller.syncTasks(cmd.account, cmd.progressHandler);
				break;
			case REQUEST_TASK_NOTES:
				taskBean = controller.sendTaskBodyRequest(cmd.account, cmd.taskBean);
				break;
			case REQUEST_MEETING_REQ:
				controller.sendCalendarMeetingRequest(cmd.account, cmd.eventbean,
						cmd.inviteeType, cmd.data);
				break;
			case REQUEST_SEARCH_GAL:
				controller.SearchGAL(cmd.context, cmd.account, cmd.data);
				break;
			case REQUEST_SEARCH_OWA:
				ContactSyncHandler.instance().callSearchOWA(cmd.context, cmd.account, cmd.data);
				break;
			case REQUEST_PING_EMAIL:
				controller.syncEmail(cmd.account, cmd.data, cmd.folderID, cmd.progressHandler);
				break;
			// Unknown command types do nothing but are still reported as successful.
			default:
				break;
			}
			// Reached only when the call returned normally; what then equals cmdType.
			sendResult(cmd, cmd.cmdType, null);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, not just EASException, ends up here and is reported with the
			// errorCode value.
			sendResult(cmd, errorCode(cmd.cmdType), e.getMessage());
		}
	}

	private int errorCode(int cmdType) {
		// Only the four ping commands have their own error codes. Every other failure is reported
		// with what = 0; a failed REQUEST_MEETING_REQ, for example, arrives as 0 with errMsg.
		switch (cmdType) {
		case REQUEST_PING_EMAIL:
			return REQUEST_PING_EMAIL_ERROR;
		case REQUEST_PING_CONTACTS:
			return REQUEST_PING_CONTACTS_ERROR;
		case REQUEST_PING_CALENDAR:
			return REQUEST_PING_CALENDAR_ERROR;
		case REQUEST_PING_TASK:
			return REQUEST_PING_TASK_ERROR;
		default:
			return 0;
		}
	}

	private void sendResult(SyncCommand cmd, int what, String errMsg) {
		// A command without a handler runs silently.
		if (cmd.handler == null)
			return;
		Message msgObj = new Message();
		Bundle data = new Bundle();
		data.putString("EMAIL", cmd.account.getEmailAddress());
		// errMsg is added only on failure, which is recognised by what differing from cmdType.
		if (what != cmd.cmdType)
			data.putString("errMsg", errMsg);
		msgObj.setData(data);
		msgObj.what = what;
		cmd.handler.sendMessage(msgObj);
	}

	protected void log(String msg) {
	}
}
