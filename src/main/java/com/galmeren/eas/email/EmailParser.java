/*
 * Turns ActiveSync mail responses into EmailBean, EventBean and out-of-office entries, and writes
 * Sync commands into the account's mail table. Most methods find a tag with indexOf and read the
 * element after it. ParseSyncResponse and handleSearchMail cut the vector into one range per mail
 * and pass each range to parseMail, which walks tag/value pairs. The public methods set
 * sServerType before parsing, and parseMail uses it to decide how a plain Body is read; the
 * methods are synchronized because they share that field and emailBean on a single instance.
 */
package com.galmeren.eas.email;

import android.content.Context;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.FolderSync;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.email.EmailUtils;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

/**
 * Parses the mail responses (Sync, Search, MeetingResponse, Settings/Oof) from the flat response
 * vector: one element per start tag, one per text value.
 */
public class EmailParser {

	/**
	 * Created by the first call to instance() and reused afterwards.
	 */
	static EmailParser instance = null;

	/** Mails stored by the running sync, shown by ProgressView (message 6). */
	public static int addMailCount = 0;

	/**
	 * sRespType holds the command tag (Add, Change, Delete...) of the mail being stored;
	 * sServerType holds the protocol version text compared with "2.5". ParseSyncResponse clears
	 * emailBean and sRespType when it finishes.
	 */
	String sRespType = "";
	String sServerType = "";
	EmailBean emailBean = null;

	// Children of AirSyncBase Body, of an attachment and of Flag
	static final HashSet<String> BODY_TAGS = new HashSet<String>(Arrays.asList("Type",
			"EstimatedDataSize", "Truncated", "Data", "Part", "Preview"));
	/**
	 * parseMail walks these as pairs right after Body or Flag and stops at the first element
	 * outside its set; Subject and Status are listed because inside Flag they belong to the flag.
	 */
	static final HashSet<String> FLAG_TAGS = new HashSet<String>(Arrays.asList("FlagStatus",
			"Status", "FlagType", "CompleteTime", "StartDate", "UtcStartDate", "DueDate",
			"UtcDueDate", "DateCompleted", "ReminderSet", "ReminderTime", "Subject",
			"OrdinalDate", "SubOrdinalDate"));
	// Tags whose value is not kept; the value is skipped so it is never read as a tag
	static final HashSet<String> SKIP_VALUE = new HashSet<String>(Arrays.asList("DisplayTo",
			"ThreadTopic", "ReplyTo", "InternetCPID", "ContentClass", "NativeBodyType",
			"ConversationId", "ConversationIndex", "Class", "Category", "RecurrenceId",
			"DisallowNewTimeProposal", "MeetingMessageType", "AttMethod", "Method", "AttOId",
			"ContentId", "ContentLocation", "IsInline", "MIMEData", "MIMESize", "MIMETruncated",
			"CalendarType", "IsLeapMonth", "FirstDayOfWeek", "Range", "Total"));

	public static EmailParser instance() {
		if (instance == null) {
			instance = new EmailParser();
		}
		return instance;
	}

	/**
	 * Stores the sync key of a first mail sync (sync key 0). All server folders share one key and
	 * one set of rows ("SFolders"), so a new server folder drops the rows of the previous one.
	 */
	public synchronized void handleEmailSyncKeyResponse(Context mContext,
			Vector<String> vResp, String sFolder, Account account) {
		// The first SyncKey in the response is used; without one, or when it is the last element,
		// nothing is stored.
		int iKey = vResp.indexOf("SyncKey");
		if (iKey < 0 || iKey + 1 >= vResp.size()) {
			return;
		}
		String sSyncKey = vResp.elementAt(iKey + 1).trim();
		// The Inbox has its own key; any other folder name is stored under "SFolders" after its
		// old rows are deleted, and the DAO is closed even if the delete throws.
		if (sFolder.trim().equals("Inbox")) {
			FolderSync.inStance().updateSyncKeys(mContext, "Inbox", sSyncKey,
					account.getEmailAddress());
		} else {
			EmailDAO emd = new EmailDAO(mContext);
			try {
				emd.deleteRow("DB_EAS_EMAIL" + AccountUtils.ihashCode(account.getEmailAddress()),
						"FOLDER_NAME", "SFolders");
			} finally {
				emd.close();
			}
			FolderSync.inStance().updateSyncKeys(mContext, "SFolders", sSyncKey,
					account.getEmailAddress());
		}
	}

	/**
	 * Stores the Add, Change and Delete commands of a mail Sync response. The caller stores the
	 * sync key. Returns true when storing failed, so the caller keeps the old key and asks again.
	 */
	public synchronized boolean ParseSyncResponse(Context mContext, Account account,
			Vector<String> vResp, String sFolder, Handler handler) {
		boolean mailstoreFailed = false;
		String accountID = account.getEmailAddress();
		String sTable = "DB_EAS_EMAIL" + AccountUtils.ihashCode(accountID);
		// Every folder other than Inbox is stored under the shared "SFolders" name.
		String sFolderName = sFolder.trim().equals("Inbox") ? "Inbox" : "SFolders";
		sServerType = account.getServerType().trim();

		String sCollectionID = "";
		// The first CollectionId anywhere in the response is given to every added mail.
		int iPos = vResp.indexOf("CollectionId");
		if (iPos > -1 && iPos + 1 < vResp.size()) {
			sCollectionID = vResp.elementAt(iPos + 1).trim();
		}
		// Without Commands there is nothing to store, and false means nothing failed.
		int iCommands = vResp.indexOf("Commands");
		if (iCommands < 0) {
			return false;
		}
		// Responses after Commands hold the server's answers to client changes, so the command
		// ranges stop there.
		int iEnd = vResp.indexOf("Responses", iCommands);
		if (iEnd < 0) {
			iEnd = vResp.size();
		}

		EmailDAO emd = new EmailDAO(mContext);
		try {
			StringUtil.init();
			// Each command begins at a ServerId, and its range ends before the element that
			// precedes the next ServerId, which is the next command name. Example: Add, ServerId,
			// 5:1, ..., Delete, ServerId, 5:2 gives a range from the first ServerId up to, but not
			// including, "Delete"; the element before each ServerId becomes sRespType.
			int initialValue = vResp.indexOf("ServerId", iCommands);
			// A cancel from the progress view stops the loop; commands already stored stay, and
			// the method returns false.
			while (initialValue > -1 && initialValue < iEnd && !EASSync.mIsProgressBarCancelled) {
				int finalValue = vResp.indexOf("ServerId", initialValue + 1);
				int rangeEnd = (finalValue == -1 || finalValue > iEnd) ? iEnd : finalValue - 1;
				sRespType = vResp.elementAt(initialValue - 1);
				emailBean = parseMail(vResp, initialValue, rangeEnd, false);
				String sMailID = emailBean.getMailID();

				if (sRespType.equals("Add")) {
					emailBean.setFolderName(sFolderName);
					emailBean.setCollection(sCollectionID);
					// Deleting first makes a repeated Add replace the row instead of duplicating
					// it.
					emd.deleteRow(sTable, "MAILID", sMailID, "FOLDER_NAME", sFolderName);
					emd.insert(mContext, sTable, emailBean);
					// a new Inbox mail is handed on for the new-mail notification
					if (sFolderName.equals("Inbox")) {
						ArrayList<EmailBean> arrPing = PingHandler.instance(accountID).arrPing;
						if (arrPing != null) {
							arrPing.add(emailBean);
						}
					}
					addMailCount++;
					if (handler != null) {
						handler.sendEmptyMessage(6);
					}
				} else if (sRespType.equals("Change")) {
					// Mail changes carry the read state and the flag only
					Vector<String> vKey = new Vector<String>();
					Vector<String> vValue = new Vector<String>();
					// Only a non-empty read status and a flag other than -1 are written; with
					// neither, the row is left as it is.
					if (emailBean.getReadStatus().length() > 0) {
						vKey.add("READ_STATUS");
						vValue.add(emailBean.getReadStatus());
					}
					if (emailBean.getFlag() != -1) {
						vKey.add("FLAG");
						vValue.add("" + emailBean.getFlag());
					}
					if (vKey.size() > 0) {
						emd.update(sTable, "MAILID", sMailID, "FOLDER_NAME", sFolderName,
								vKey.toArray(new String[0]), vValue.toArray(new String[0]));
					}
				} else if (sRespType.equals("Delete") || sRespType.equals("SoftDelete")) {
					emd.deleteRow(sTable, "MAILID", sMailID, "FOLDER_NAME", sFolderName);
				}
				// A range that ran to iEnd was the last one; a ServerId past iEnd also yields
				// rangeEnd == iEnd and ends the loop.
				initialValue = (rangeEnd == iEnd) ? -1 : finalValue;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Commands stored before the failure remain in the table.
			mailstoreFailed = true;
		} finally {
			emailBean = null;
			sRespType = null;
			emd.clearVariable();
			emd.close();
			StringUtil.kill();
		}
		return mailstoreFailed;
	}

	/**
	 * Builds the event of an answered meeting request from the mail, for the reply that goes to
	 * the organizer. Returns null when the server did not accept the response.
	 */
	public synchronized EventBean parseMeetingResponse(Context mContext, Account account,
			Vector<String> vResp, EmailBean mailBean, int iEventType) throws IOException {
		// The first Status must be "1"; a missing or different status gives null.
		int iStatus = vResp.indexOf("Status");
		if (iStatus < 0 || iStatus + 1 >= vResp.size()
				|| !vResp.elementAt(iStatus + 1).trim().equals("1")) {
			return null;
		}
		EventBean eventBean = new EventBean();
		int iCalendarId = vResp.indexOf("CalendarId");
		if (iCalendarId > -1 && iCalendarId + 1 < vResp.size()) {
			eventBean.setServerID(vResp.elementAt(iCalendarId + 1).trim());
		}
		eventBean.setTitle(mailBean.getSubject());
		eventBean.setLocation(mailBean.getLocation());
		// Empty start or end times leave the bean's own values; present ones are changed from the
		// dashed form to the compact form.
		if (mailBean.getStartTime().length() > 0) {
			eventBean.setStartDateTime(toCompactDate(mailBean.getStartTime()));
		}
		if (mailBean.getEndTime().length() > 0) {
			eventBean.setEndDateTime(toCompactDate(mailBean.getEndTime()));
		}
		eventBean.setTimeStamp(toCompactDate(mailBean.getDTStamp()));
		eventBean.setTimeZone(mailBean.getTimeZone());
		eventBean.setAllDayEvent(mailBean.getAllDayEvent());
		eventBean.setReminder(mailBean.getReminder());
		eventBean.setSensitivity(mailBean.getSensitvity());
		eventBean.setBusyStatus(mailBean.getIntDBusyStatus());
		eventBean.setNotes(mailBean.getBody());
		eventBean.setRecurType(mailBean.getRecursiveType());
		eventBean.setRecurInterval(mailBean.getRecursiveInterval());
		eventBean.setRecurOccurence(mailBean.getRecursiveOccur());
		eventBean.setRecurDayOFWeek(mailBean.getRecursiveDayWeek());
		eventBean.setRecurDayInMonth(mailBean.getRecursiveDayMonth());
		eventBean.setRecurInstance(mailBean.getRecursiveWeekMonth());
		eventBean.setRecurMonth(mailBean.getRecursiveMonthyear());
		eventBean.setRecurUntil(toCompactDate(mailBean.getRecursiveUntil()));
		// The calendar UID is the hex form of the mail's Base64 GlobalObjId
		if (mailBean.getGlobalObjId().length() > 0) {
			eventBean.setUID(CalculateDays.instance(mContext).getByteToString(
					mailBean.getGlobalObjId()));
		}
		String sOrganizer = mailBean.getOrganizer();
		String sOrgName = "";
		if (sOrganizer.indexOf('<') > -1 && sOrganizer.indexOf('>') > sOrganizer.indexOf('<')) {
			sOrgName = sOrganizer.substring(0, sOrganizer.indexOf('<')).replace('"', ' ').trim();
			sOrganizer = sOrganizer.substring(sOrganizer.indexOf('<') + 1, sOrganizer.indexOf('>'));
		}
		eventBean.setOrganizerName(sOrgName);
		eventBean.setOrganizerEmail(sOrganizer.trim());
		eventBean.setMeetingStatus("3");
		// The one attendee of the reply is the account, with its answer as attendee status:
		// accepted 3, tentative 2, declined 4 (email~name~status~type~)
		int iAttStatus = (iEventType == 1) ? 3 : (iEventType == 2) ? 2 : 4;
		eventBean.setAttendees(account.getEmailAddress() + "~~" + iAttStatus + "~1~");
		return eventBean;
	}

	/**
	 * Reads the mails of a Search response, one per Result.
	 */
	public synchronized EmailBean[] handleSearchMail(Vector<String> vResp) {
		Vector<EmailBean> vBeans = new Vector<EmailBean>();
		// The empty server type makes parseMail treat a plain Body as a container, so a search
		// result's body is read only in AirSyncBase form.
		sServerType = "";
		// Ranges run from one Result to the next; a Result with no Properties inside its range,
		// such as a status-only one, is skipped.
		int initialValue = vResp.indexOf("Result");
		while (initialValue > -1) {
			int finalValue = vResp.indexOf("Result", initialValue + 1);
			int rangeEnd = (finalValue == -1) ? vResp.size() : finalValue;
			int iProps = vResp.indexOf("Properties", initialValue);
			if (iProps > -1 && iProps < rangeEnd) {
				EmailBean bean = parseMail(vResp, initialValue + 1, rangeEnd, true);
				bean.setFromSearch(1);
				vBeans.addElement(bean);
			}
			initialValue = finalValue;
		}
		EmailBean[] beans = new EmailBean[vBeans.size()];
		vBeans.copyInto(beans);
		return beans;
	}

	/**
	 * Reads the fetched body of a mail (Sync Fetch, protocol 2.5). Null when the fetch failed.
	 */
	public synchronized EmailBean handleMoreBody(Account account, Vector<String> vResp,
			int iMoreMailCount) {
		int iFetch = vResp.indexOf("Fetch");
		if (iFetch < 0) {
			return null;
		}
		// A missing Status after Fetch is accepted; any other value than "1" gives null.
		int iStatus = vResp.indexOf("Status", iFetch);
		if (iStatus > -1 && iStatus + 1 < vResp.size()
				&& !vResp.elementAt(iStatus + 1).trim().equals("1")) {
			return null;
		}
		sServerType = account.getServerType().trim();
		// Only the mail id, body and truncation flag are passed on, in a new bean.
		EmailBean bean = parseMail(vResp, iFetch + 1, vResp.size(), false);
		EmailBean fetchMailBean = new EmailBean();
		fetchMailBean.setMailID(bean.getMailID());
		fetchMailBean.setMoreBody(bean.getBody());
		fetchMailBean.setMTruncated(bean.getTruncated());
		return fetchMailBean;
	}

	/**
	 * Out of office settings as 18 entries, name at even and value at odd positions: 1 state,
	 * 3/5 internal enabled/message, 7/9 known external, 11/13 unknown external, 15 start, 17 end.
	 */
	public synchronized Vector<String> handlegetOOF(Vector<String> vResp) {
		// Defaults: state "0", every other value "", so absent settings keep their slots.
		Vector<String> vOOF = new Vector<String>();
		String[] names = { "OofState", "AppliesToInternal", "ReplyMessage",
				"AppliesToExternalKnown", "ReplyMessage", "AppliesToExternalUnknown",
				"ReplyMessage", "StartTime", "EndTime" };
		for (int i = 0; i < names.length; i++) {
			vOOF.addElement(names[i]);
			vOOF.addElement(i == 0 ? "0" : "");
		}
		HashSet<String> oofTags = new HashSet<String>(Arrays.asList("OofState", "StartTime",
				"EndTime", "OofMessage", "AppliesToInternal", "AppliesToExternalKnown",
				"AppliesToExternalUnknown", "Enabled", "ReplyMessage", "BodyType"));
		int iSection = -1;
		int size = vResp.size();
		for (int i = 0; i < size; i++) {
			String sTag = vResp.elementAt(i);
			if (sTag.equals("AppliesToInternal")) {
				iSection = 0;
				continue;
			} else if (sTag.equals("AppliesToExternalKnown")) {
				iSection = 1;
				continue;
			} else if (sTag.equals("AppliesToExternalUnknown")) {
				iSection = 2;
				continue;
			}
			// A value that is itself one of these tags means the element was empty, e.g.
			// ReplyMessage followed by BodyType gives an empty message.
			String sValue = (i + 1 < size) ? vResp.elementAt(i + 1) : "";
			if (oofTags.contains(sValue)) {
				sValue = "";
			}
			if (sTag.equals("OofState")) {
				vOOF.set(1, sValue.trim());
			} else if (sTag.equals("StartTime")) {
				vOOF.set(15, sValue.trim());
			} else if (sTag.equals("EndTime")) {
				vOOF.set(17, sValue.trim());
			} else if (sTag.equals("Enabled") && iSection > -1) {
				// Sections map to slots 3/5, 7/9 and 11/13, e.g. Enabled under
				// AppliesToExternalKnown (section 1) goes to 7. Enabled or ReplyMessage before any
				// section is ignored.
				vOOF.set(3 + 4 * iSection, sValue.trim());
			} else if (sTag.equals("ReplyMessage") && iSection > -1) {
				// The reply message keeps its spacing; the other values are trimmed.
				vOOF.set(5 + 4 * iSection, sValue);
			} else {
				continue;
			}
			// The value is skipped only when it was read; an empty one means the next element is
			// read as a tag.
			if (sValue.length() > 0) {
				i++;
			}
		}
		return vOOF;
	}

	/**
	 * Reads one mail from the elements from..to-1. bSearch keeps the received date as text (search
	 * results), otherwise it becomes the DATE time.
	 */
	private EmailBean parseMail(Vector<String> v, int from, int to, boolean bSearch) {
		EmailBean bean = new EmailBean();
		bean.setTruncated("0");
		StringBuffer attBuffer = new StringBuffer();
		String attName = null, attSize = "0", attRef = "";
		int size = v.size();
		// Most tags use two elements, tag and value; containers use only their own (next = j + 1).
		// An unknown tag outside SKIP_VALUE is taken as a container, so its value is looked at as
		// a tag in the next step.
		int j = from;
		while (j < to) {
			String sTag = v.elementAt(j);
			String stagValue = (j + 1 < size) ? v.elementAt(j + 1).trim() : "";
			int next = j + 2;

			// LongId carries the id in search results.
			if (sTag.equals("ServerId") || sTag.equals("LongId")) {
				bean.setMailID(stagValue);
			} else if (sTag.equals("CollectionId")) {
				bean.setCollection(stagValue);
			} else if (sTag.equals("To")) {
				bean.setTO(stagValue);
			} else if (sTag.equals("Cc")) {
				bean.setCC(stagValue);
			} else if (sTag.equals("From")) {
				bean.setFrom(stagValue);
			} else if (sTag.equals("Subject")) {
				bean.setSubject(stagValue);
			} else if (sTag.equals("DateReceived")) {
				if (bSearch) {
					bean.setSearchDate(stagValue);
				} else {
					try {
						// "2012-05-25T02:35:00.000Z" becomes "20120525T023500Z" before the UTC
						// conversion; a failure leaves the date unset and parsing goes on.
						bean.setDate(EmailUtils.convertUTC_YYYYMMDDTHHMMSS(toCompactDate(stagValue)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (sTag.equals("Importance")) {
				// A value that is not a number gives priority 1.
				bean.setMailPriority(toInt(stagValue, 1));
			} else if (sTag.equals("Read")) {
				bean.setReadStatus(stagValue);
			} else if (sTag.equals("MessageClass")) {
				bean.setMailClass(stagValue);
			} else if (sTag.equals("Body")) {
				// Body followed by Type is the AirSyncBase form; its children are read here, so a
				// later Type or EstimatedDataSize belongs to recurrence or attachment data.
				if (stagValue.equals("Type")) {
					// AirSyncBase body: Type, EstimatedDataSize, Truncated, Data
					next = j + 1;
					while (next < to && BODY_TAGS.contains(v.elementAt(next))) {
						String sSub = v.elementAt(next);
						String sSubValue = (next + 1 < size) ? v.elementAt(next + 1) : "";
						if (sSub.equals("Data")) {
							// The body data is kept untrimmed.
							bean.setBody(sSubValue);
						} else if (sSub.equals("EstimatedDataSize")) {
							bean.setMailSize(toInt(sSubValue.trim(), 0));
						} else if (sSub.equals("Truncated")) {
							bean.setTruncated(sSubValue.trim());
						}
						next += 2;
					}
				} else if (sServerType.equals("2.5") && j + 1 < size
						&& !stagValue.equals("BodySize") && !stagValue.equals("BodyTruncated")) {
					bean.setBody(v.elementAt(j + 1));
				} else {
					// Body is treated as a container, so its children are read by the branches
					// below.
					next = j + 1;
				}
			} else if (sTag.equals("BodySize")) {
				bean.setMailSize(toInt(stagValue, 0));
			} else if (sTag.equals("BodyTruncated")) {
				bean.setTruncated(stagValue);
			} else if (sTag.equals("Attachment")) {
				// Each Attachment tag stores the previous attachment and starts a new one with
				// size 0; the last one is stored after the loop.
				if (attName != null) {
					addAttachment(attBuffer, attName, attSize, attRef);
				}
				attName = "";
				attSize = "0";
				attRef = "";
				next = j + 1;
			} else if (sTag.equals("DisplayName")) {
				attName = stagValue;
			} else if (sTag.equals("AttName") || sTag.equals("FileReference")) {
				attRef = stagValue;
			} else if (sTag.equals("AttSize") || sTag.equals("EstimatedDataSize")) {
				attSize = stagValue;
			} else if (sTag.equals("Flag")) {
				// An empty Flag clears the flag
				bean.setFlag(0);
				next = j + 1;
				while (next < to && FLAG_TAGS.contains(v.elementAt(next))) {
					if (v.elementAt(next).equals("FlagStatus") || v.elementAt(next).equals("Status")) {
						bean.setFlag(toInt((next + 1 < size) ? v.elementAt(next + 1).trim() : "", 0));
					}
					next += 2;
				}
			} else if (sTag.equals("FlagStatus")) {
				bean.setFlag(toInt(stagValue, 0));
			} else if (sTag.equals("AllDayEvent")) {
				bean.setAllDayEvent(stagValue);
			} else if (sTag.equals("StartTime")) {
				bean.setStartTime(stagValue);
			} else if (sTag.equals("EndTime")) {
				bean.setEndTime(stagValue);
			} else if (sTag.equals("DTStamp") || sTag.equals("DtStamp")) {
				bean.setDTStamp(stagValue);
			} else if (sTag.equals("InstanceType")) {
				bean.setInstanceType(stagValue);
			} else if (sTag.equals("Location")) {
				bean.setLocation(stagValue);
			} else if (sTag.equals("Organizer")) {
				bean.setOrganizer(stagValue);
			} else if (sTag.equals("Reminder")) {
				bean.setReminder(stagValue);
			} else if (sTag.equals("ResponseRequested")) {
				bean.setResponseRequested(stagValue);
			} else if (sTag.equals("Sensitivity")) {
				bean.setSensitvity(stagValue);
			} else if (sTag.equals("BusyStatus")) {
				bean.setIntDBusyStatus(stagValue);
			} else if (sTag.equals("TimeZone")) {
				bean.setTimeZone(stagValue);
			} else if (sTag.equals("GlobalObjId")) {
				bean.setGlobalObjId(stagValue);
			} else if (sTag.equals("Type") || sTag.equals("Recurrence_Type")) {
				bean.setRecursiveType(stagValue);
			} else if (sTag.equals("Interval") || sTag.equals("Recurrence_Interval")) {
				bean.setRecursiveInterval(stagValue);
			} else if (sTag.equals("Occurrences") || sTag.equals("Recurrence_Occurrences")) {
				bean.setRecursiveOccur(stagValue);
			} else if (sTag.equals("DayOfWeek") || sTag.equals("Recurrence_DayOfWeek")) {
				bean.setRecursiveDayWeek(stagValue);
			} else if (sTag.equals("DayOfMonth") || sTag.equals("Recurrence_DayOfMonth")) {
				bean.setRecursiveDayMonth(stagValue);
			} else if (sTag.equals("WeekOfMonth") || sTag.equals("Recurrence_WeekOfMonth")) {
				bean.setRecursiveWeekMonth(stagValue);
			} else if (sTag.equals("MonthOfYear") || sTag.equals("Recurrence_MonthOfYear")) {
				bean.setRecursiveMonthYear(stagValue);
			} else if (sTag.equals("Until") || sTag.equals("Recurrence_Until")) {
				bean.setRecursiveUntil(stagValue);
			} else if (!SKIP_VALUE.contains(sTag)) {
				// The unknown tag uses one element, so its value is read as the next tag; tags in
				// SKIP_VALUE skip their value.
				next = j + 1;
			}
			j = next;
		}
		if (attName != null) {
			addAttachment(attBuffer, attName, attSize, attRef);
		}
		bean.setAttachmentDetails(attBuffer.toString());
		return bean;
	}

	/** One attachment as name GS size GS reference; attachments are separated by RS. */
	private void addAttachment(StringBuffer attBuffer, String attName, String attSize, String attRef) {
		// Example: a.pdf GS 1024 GS ref, with RS before it when other attachments were added; a
		// size that is not a number gives 0.
		if (attBuffer.length() > 0) {
			attBuffer.append('\u001e');
		}
		attBuffer.append(attName);
		attBuffer.append('\u001d');
		attBuffer.append("" + toInt(attSize.trim(), 0));
		attBuffer.append('\u001d');
		attBuffer.append(attRef);
	}

	/** "2012-05-25T02:35:00.000Z" becomes "20120525T023500Z"; other values stay as they are. */
	private String toCompactDate(String sDate) {
		// Needs at least 19 characters and a dash at index 4; null and other forms are returned
		// unchanged.
		if (sDate != null && sDate.length() >= 19 && sDate.charAt(4) == '-') {
			return sDate.substring(0, 4) + sDate.substring(5, 7) + sDate.substring(8, 10) + "T"
					+ sDate.substring(11, 13) + sDate.substring(14, 16) + sDate.substring(17, 19) + "Z";
		}
		return sDate;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null and for blank text, so both give the
	 * default.
	 */
	private int toInt(String sValue, int iDefault) {
		try {
			return Integer.parseInt(sValue);
		} catch (NumberFormatException e) {
			return iDefault;
		}
	}

	private void log(String msg) {
	}
}
