/*
 * Turns a task response, already flattened into a vector of tag names each followed by its value,
 * into stored tasks. processRequest splits a response into its Responses part, which upDateDB uses
 * to give client-added tasks their server ids, and its Commands part, which ParseSyncResponse
 * trims and hands to setTaskToStore. setTaskToStore walks the commands one ServerId at a time,
 * builds each TaskBean with readTask, adds, changes or deletes it through TaskDAO, and re-arms its
 * reminder. One shared instance keeps its working state in fields, so the public methods are
 * synchronized, and readTask depends on sServerType having been set by ParseSyncResponse or
 * setFetchBody.
 */
package com.galmeren.eas.tasks;

import android.content.Context;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.database.TaskDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.exception.ErrorMessages;
import com.galmeren.eas.sync.FolderSync;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * Parses the task responses (Sync, ItemOperations Fetch) from the flat response vector and
 * stores the tasks through TaskDAO.
 */
public class TasksParser {
	static TasksParser instance = null;

	/**
	 * Set by ParseSyncResponse and processRequest and used by setReminder and getLocalTime, so
	 * tasks stored through setTaskToStore alone use the context of an earlier call.
	 */
	Context context;

	/**
	 * syncKey lives only during ParseSyncResponse; sTag and stagValue are readTask's current tag
	 * and value; sRespType is the command name before a ServerId; sServerType is the account's
	 * server type, compared with 2.5 in readTask.
	 */
	String syncKey = "";
	String sTag = "";
	String stagValue = "";
	String sRespType = "";
	String sServerType = "";

	/**
	 * Halves of a split response, built and dropped within processRequest.
	 */
	Vector<String> vtemRes = null;
	Vector<String> vtemCom = null;

	/**
	 * Task being stored; setReminder reads it here rather than taking it as a parameter.
	 */
	TaskBean taskBean = null;

	public static TasksParser instance() {
		if (instance == null) {
			instance = new TasksParser();
		}
		return instance;
	}

	/**
	 * Stores the commands of a task Sync response and then its sync key.
	 */
	public synchronized void ParseSyncResponse(Context mContext, Vector<String> vResp,
			Account account, Handler handler) throws EASException {
		context = mContext;
		syncKey = "";
		// The key is the element after the first SyncKey tag; the bound check skips a SyncKey tag
		// that ends the vector.
		if (vResp.indexOf("SyncKey") > -1 && vResp.indexOf("SyncKey") + 1 < vResp.size()) {
			syncKey = vResp.elementAt(vResp.indexOf("SyncKey") + 1).trim();
		}
		sServerType = account.getServerType().trim();

		// Removes everything through Commands from the caller's vector, so it starts at the first
		// command name. Example: SyncKey, 5, Commands, Add, ServerId, ... loses three elements and
		// begins at Add.
		int iCmdPosition = vResp.indexOf("Commands");
		if (iCmdPosition > -1) {
			for (int i = 0; i <= iCmdPosition; i++) {
				vResp.removeElementAt(0);
			}
			try {
				setTaskToStore(vResp, handler, mContext, account.getEmailAddress());
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while storing becomes one generic EASException, and the sync key is
				// then not saved.
				throw new EASException(ErrorMessages.ERR_ERROR);
			}
		}

		// A cancelled pass or a response without a key leaves the stored Tasks sync key as it was.
		if (!EASSync.mIsProgressBarCancelled && syncKey.length() > 0) {
			FolderSync.inStance().updateSyncKeys(mContext, "Tasks", syncKey,
					account.getEmailAddress());
		}
		syncKey = null;
	}

	/**
	 * Adds, updates and deletes the tasks of the commands, which run up to Responses or the end.
	 */
	public synchronized void setTaskToStore(Vector<String> vResponse, Handler handler,
			Context mContext, String accountID) throws Exception {
		TaskDAO tsd = new TaskDAO(mContext);
		try {
			StringUtil.init();
			// Commands end at Responses when a response holds both, else at the end of the vector.
			int iEnd = vResponse.indexOf("Responses");
			if (iEnd == -1) {
				iEnd = vResponse.size();
			}
			int initialValue = vResponse.indexOf("ServerId");
			// initialValue must be above 0 because the element before each ServerId names the
			// command; the walk also stops once the user cancels.
			while (initialValue > 0 && initialValue < iEnd && !EASSync.mIsProgressBarCancelled) {
				int finalValue = vResponse.indexOf("ServerId", initialValue + 1);
				// A range ends one before the next ServerId so that command's name is not read
				// into this task. Example: Add, ServerId, 1:1, ApplicationData, Subject, A, Add,
				// ServerId gives initialValue 1, finalValue 7 and rangeEnd 6, so readTask reads
				// elements 1 to 5 and element 6 names the next command.
				int rangeEnd = (finalValue == -1 || finalValue > iEnd) ? iEnd : finalValue - 1;
				sRespType = vResponse.elementAt(initialValue - 1);

				taskBean = readTask(vResponse, initialValue, rangeEnd);
				// Tasks from the server get status 0 and no tone or vibration of their own, so
				// their reminders fall back to the account's tone.
				taskBean.setTaskStatus(0);
				taskBean.setTaskTone("");
				taskBean.setTaskVibration("");

				if (sRespType.equals("Add")) {
					StringUtil.addTaskCount++;
					if (handler != null) {
						handler.sendEmptyMessage(24);
					}
					// Deleting by server id first makes a repeated Add replace the row instead of
					// adding a second one.
					tsd.deleteTask(taskBean.getServerId(), accountID);
					tsd.addUpdateTask(taskBean, true, accountID);
					setReminder(tsd, accountID);
				} else if (sRespType.equals("Change")) {
					if (handler != null) {
						handler.sendEmptyMessage(25);
					}
					tsd.addUpdateTask(taskBean, false, accountID);
					// After a server change, any row for this server id in the account's
					// DB_EAS_TASK_TEMP table is dropped.
					tsd.delLocalTask("DB_EAS_TASK_TEMP" + AccountUtils.ihashCode(accountID),
							"SERVERID", taskBean.getServerId());
					setReminder(tsd, accountID);
				} else if (sRespType.equals("Delete") || sRespType.equals("SoftDelete")) {
					if (handler != null) {
						handler.sendEmptyMessage(26);
					}
					tsd.deleteTask(taskBean.getServerId(), accountID);
					// Deleted tasks also go through deleteReminderMarCompleted for their server
					// id, as setReminder does before adding a reminder.
					tsd.deleteReminderMarCompleted(taskBean.getServerId(), accountID);
				}
				// The last range, the one reaching iEnd, ends the loop; otherwise the next range
				// starts at the following ServerId.
				initialValue = (rangeEnd == iEnd) ? -1 : finalValue;
			}
		} finally {
			// Runs even on failure: the scratch fields are cleared and the caller's vector is
			// emptied, so it cannot be parsed again.
			taskBean = null;
			sTag = null;
			stagValue = null;
			sRespType = null;
			if (vResponse != null) {
				vResponse.removeAllElements();
			}
			if (tsd != null) {
				tsd.close();
			}
			StringUtil.kill();
		}
	}

	/**
	 * Splits a response holding both Responses (to the client's changes) and Commands, updates
	 * the local tasks from the first and stores the second.
	 */
	public synchronized void processRequest(Context cont, Vector<String> vResponse,
			Account account, Handler handler) throws EASException {
		context = cont;
		vtemRes = new Vector<String>();
		vtemCom = new Vector<String>();

		// Both indexes stay 0 when a tag is absent, so a response with neither is treated wholly
		// as Responses.
		int indComm = 0;
		int indRes = 0;
		int size = vResponse.size();

		if (vResponse.contains("Responses")) {
			indRes = vResponse.indexOf("Responses");
		}
		if (vResponse.contains("Commands")) {
			indComm = vResponse.indexOf("Commands");
		}
		if (indRes == 0 & indComm == 0) {
			upDateDB(vResponse, cont, account.getEmailAddress());
		} else {
			// Commands after Responses: everything before Commands, SyncKey included, feeds
			// upDateDB. The SyncKey pair is also copied to the front of the command half so
			// ParseSyncResponse still finds it.
			if (indComm > indRes) {
				for (int i = 0; i < indComm; i++) {
					vtemRes.addElement(vResponse.elementAt(i));
				}
				int iKey = vResponse.indexOf("SyncKey");
				if (iKey > -1 && iKey + 1 < indComm) {
					vtemCom.addElement("SyncKey");
					vtemCom.addElement(vResponse.elementAt(iKey + 1));
				}
				for (int i = indComm; i < size; i++) {
					vtemCom.addElement(vResponse.elementAt(i));
				}
			} else {
				for (int i = 0; i < indRes; i++) {
					vtemCom.addElement(vResponse.elementAt(i));
				}
				for (int i = indRes; i < size; i++) {
					vtemRes.addElement(vResponse.elementAt(i));
				}
			}

			// Responses are applied before Commands are stored.
			if (vtemRes.size() > 0) {
				upDateDB(vtemRes, cont, account.getEmailAddress());
			}
			if (vtemCom.size() > 0) {
				ParseSyncResponse(cont, vtemCom, account, handler);
			}
		}
		vtemRes = null;
		vtemCom = null;
	}

	/**
	 * Gives the client's added tasks their server ids and clears the sent changes.
	 */
	public synchronized void upDateDB(Vector<String> response, Context context, String accountID) {
		int size = response.size();
		TaskDAO tsd = new TaskDAO(context);
		try {
			for (int f = 0; f < size; f++) {
				if (response.elementAt(f).equals("Add")) {
					String clientID = "", serverID = "", status = "";
					// Reads at most three tag/value pairs after Add, six elements, and stops
					// before the last element so ++k stays in range. Example: Add, ClientId, c1,
					// ServerId, 1:5, Status, 1 yields clientID c1, serverID 1:5 and status 1.
					for (int k = f + 1; k < size - 1 && k <= f + 6; k++) {
						if (response.elementAt(k).equals("ClientId")) {
							clientID = response.elementAt(++k).trim();
						} else if (response.elementAt(k).equals("ServerId")) {
							serverID = response.elementAt(++k).trim();
						} else if (response.elementAt(k).equals("Status")) {
							status = response.elementAt(++k).trim();
						}
					}
					// Only a status of 1 with a client id moves the task to its server id in the
					// main table and its reminder, and drops its temp row by CLIENTID.
					if (status.equals("1") && clientID.length() > 0) {
						tsd.delLocalTask("DB_EAS_TASK_TEMP" + AccountUtils.ihashCode(accountID),
								"CLIENTID", clientID);
						tsd.updateClientWithServer(clientID, serverID, "0", accountID);
						tsd.updateReminder(clientID, serverID, accountID);
					}
				}
			}
			// After all Adds, temp rows of sent updates and deletes are removed and
			// updateTaskStatus runs on the main table. A failure is only printed, so
			// processRequest still goes on to the commands.
			tsd.delLocalTask("DB_EAS_TASK_TEMP" + AccountUtils.ihashCode(accountID), "OFF_TYPE", "Update");
			tsd.delLocalTask("DB_EAS_TASK_TEMP" + AccountUtils.ihashCode(accountID), "OFF_TYPE", "Delete");
			tsd.updateTaskStatus("DB_EAS_TASK_MAIN" + AccountUtils.ihashCode(accountID));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (tsd != null) {
				tsd.close();
			}
		}
	}

	/**
	 * Reads the task of an ItemOperations Fetch response (the task with its whole notes).
	 */
	public synchronized TaskBean setFetchBody(Vector<String> vResponse, Account account)
			throws EASException {
		try {
			sServerType = account.getServerType().trim();
			// Reading starts at ServerId, else at Fetch, else at 0, and runs to the end; the
			// vector is emptied afterwards.
			int initialValue = vResponse.indexOf("ServerId");
			if (initialValue == -1) {
				initialValue = Math.max(0, vResponse.indexOf("Fetch"));
			}
			return readTask(vResponse, initialValue, vResponse.size());
		} catch (Exception e) {
			e.printStackTrace();
			throw new EASException(ErrorMessages.ERR_ERROR);
		} finally {
			vResponse.removeAllElements();
		}
	}

	/**
	 * Reads one task from the elements from..to-1.
	 */
	private TaskBean readTask(Vector<String> v, int from, int to) {
		TaskBean bean = new TaskBean();
		int size = v.size();
		int j = from;
		// Tags and values alternate, so a known tag steps two. An unknown tag such as
		// ApplicationData has no value and steps one, while Category and Class step two so that
		// their value is skipped.
		while (j < to) {
			sTag = v.elementAt(j);
			stagValue = (j + 1 < size) ? v.elementAt(j + 1).trim() : "";
			int next = j + 2;

			if (sTag.equals("ServerId")) {
				bean.setServerId(stagValue);
			} else if (sTag.equals("Subject")) {
				bean.setSubject(stagValue);
			} else if (sTag.equals("Body")) {
				// A Body followed by Type holds sub-tag pairs, read until a tag outside the list;
				// consuming them here keeps the body's Type from being taken as the recurrence
				// type.
				if (stagValue.equals("Type")) {
					// AirSyncBase body: Type, EstimatedDataSize, Truncated, Data
					next = j + 1;
					while (next < to && (v.elementAt(next).equals("Type")
							|| v.elementAt(next).equals("EstimatedDataSize")
							|| v.elementAt(next).equals("Truncated")
							|| v.elementAt(next).equals("Data")
							|| v.elementAt(next).equals("Preview"))) {
						String sSubValue = (next + 1 < size) ? v.elementAt(next + 1).trim() : "";
						if (v.elementAt(next).equals("Data")) {
							bean.setNotes(sSubValue.replaceAll("\r", " "));
						} else if (v.elementAt(next).equals("EstimatedDataSize")) {
							bean.setDataSize(sSubValue);
						}
						next += 2;
					}
				} else if (sServerType.equals("2.5") && !stagValue.equals("BodySize")
						&& !stagValue.equals("BodyTruncated")) {
					bean.setNotes(stagValue.replaceAll("\r", " "));
				} else {
					next = j + 1;
				}
			} else if (sTag.equals("BodySize")) {
				bean.setDataSize(stagValue);
			} else if (sTag.equals("Importance")) {
				bean.setPriority(toInt(stagValue));
			} else if (sTag.equals("UtcStartDate")) {
				bean.setUtcStartDate(stagValue);
			} else if (sTag.equals("StartDate")) {
				bean.setStartDate(stagValue);
			} else if (sTag.equals("UtcDueDate")) {
				bean.setUtcDueDate(stagValue);
			} else if (sTag.equals("DueDate")) {
				bean.setDueDate(stagValue);
			} else if (sTag.equals("Complete")) {
				bean.setComplete(toInt(stagValue));
			} else if (sTag.equals("DateCompleted")) {
				bean.setDateCompleted(stagValue);
			} else if (sTag.equals("Sensitivity")) {
				bean.setSensitivity(toInt(stagValue));
			} else if (sTag.equals("ReminderSet")) {
				bean.setReminderSet(toInt(stagValue));
			} else if (sTag.equals("ReminderTime")) {
				bean.setReminderTime(stagValue);
			} else if (sTag.equals("Type") || sTag.equals("Recurrence_Type")) {
				bean.setRecurType(stagValue);
			} else if (sTag.equals("Start") || sTag.equals("Recurrence_Start")) {
				bean.setRecurStart(stagValue);
			} else if (sTag.equals("Until") || sTag.equals("Recurrence_Until")) {
				bean.setRecurUntil(stagValue);
			} else if (sTag.equals("Occurrences") || sTag.equals("Recurrence_Occurrences")) {
				bean.setRecurOccurence(stagValue);
			} else if (sTag.equals("Interval") || sTag.equals("Recurrence_Interval")) {
				bean.setRecurInterval(stagValue);
			} else if (sTag.equals("DayOfMonth") || sTag.equals("Recurrence_DayOfMonth")) {
				bean.setRecurDayInMonth(stagValue);
			} else if (sTag.equals("DayOfWeek") || sTag.equals("Recurrence_DayOfWeek")) {
				bean.setRecurDayOFWeek(stagValue);
			} else if (sTag.equals("WeekOfMonth") || sTag.equals("Recurrence_WeekOfMonth")) {
				bean.setRecurInstance(stagValue);
			} else if (sTag.equals("MonthOfYear") || sTag.equals("Recurrence_MonthOfYear")) {
				bean.setRecurMonth(stagValue);
			} else if (sTag.equals("Regenerate") || sTag.equals("Recurrence_Regenerate")) {
				bean.setRegenerate(toInt(stagValue));
			} else if (sTag.equals("DeadOccur") || sTag.equals("Recurrence_DeadOccur")) {
				bean.setDeadOccur(toInt(stagValue));
			} else if (!sTag.equals("Category") && !sTag.equals("Class")) {
				next = j + 1;
			}
			j = next;
		}
		return bean;
	}

	/**
	 * Replaces the reminder of the task just stored; a set reminder of an open task is armed at
	 * its local time.
	 */
	private void setReminder(TaskDAO tsd, String accountID) {
		// The old reminder goes first, so a task that is complete or no longer has a reminder is
		// left with none.
		tsd.deleteReminderMarCompleted(taskBean.getServerId(), accountID);
		if (taskBean.getReminderSet() == 1 && taskBean.getComplete() == 0
				&& taskBean.getReminderTime() != null && taskBean.getReminderTime().length() > 0) {
			try {
				// Always an insert, since the old row was just removed; a bad time string is only
				// printed.
				TaskReminder.instance(context).addUpdateReminder(taskBean, true,
						getLocalTime(taskBean.getReminderTime()), accountID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * UTC "yyyy-MM-ddTHH:mm:ss.000Z" to the local time in the same form, as TaskSyncHandler does.
	 */
	private String getLocalTime(String utcTime) {
		// Reads the UTC fields by fixed character positions, sets seconds to 0, and passes the
		// millis to CalculateDays.convertTimeL_G_L.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.parseInt(utcTime.substring(0, 4)));
		cal.set(Calendar.MONTH, Integer.parseInt(utcTime.substring(5, 7)) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(utcTime.substring(8, 10)));
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(utcTime.substring(11, 13)));
		cal.set(Calendar.MINUTE, Integer.parseInt(utcTime.substring(14, 16)));
		cal.set(Calendar.SECOND, 0);

		String g = CalculateDays.instance(context).convertTimeL_G_L(cal.getTimeInMillis(), false);

		// The converted string is read as yyyyMMdd, one separator, then HHmm. The result keeps the
		// pattern that TaskReminder.addUpdateReminder parses, so both must change together.
		cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.parseInt(g.substring(0, 4)));
		cal.set(Calendar.MONTH, Integer.parseInt(g.substring(4, 6)) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(g.substring(6, 8)));
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(g.substring(9, 11)));
		cal.set(Calendar.MINUTE, Integer.parseInt(g.substring(11, 13)));
		cal.set(Calendar.SECOND, 0);
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'").format(cal.getTime());
	}

	/**
	 * Gives 0 for null or non-numeric text, since Integer.parseInt throws NumberFormatException
	 * for both.
	 */
	private int toInt(String sValue) {
		try {
			return Integer.parseInt(sValue);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	protected void log(String msg) {
	}
}
