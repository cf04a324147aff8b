/*
 * Each public method returns the text of one ActiveSync request. These are Provision, FolderSync,
 * Sync, GetItemEstimate, ItemOperations, Search, MeetingResponse, Settings and Ping bodies in the
 * tagged-text form, plus a complete RFC 822 message for meeting mail. Requests tied to a folder
 * first read its stored collection id and sync key through getKey, which fills and then reads the
 * shared SyncKey object. Most Sync requests go through sync(), which places the class, key,
 * collection id, settings and commands. The add, change and delete builders return bare command
 * fragments, the kind the full*Request methods place inside Commands. Where protocol 2.5 differs,
 * is25 switches to its older elements.
 */
package com.galmeren.eas.request;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.email.EmailSyncHandler;
import com.galmeren.eas.sync.SyncKey;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tasks.TaskBean;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.EASConstants;

/**
 * Builds the ActiveSync requests in the form xml2wbxml.parseData reads: the root tag declares its
 * code pages (default page first, others with one-character prefixes), and RS stands in place of
 * '>' after every tag, so that the text of an element follows its RS.
 * Prefixes: A AirSyncBase, S AirSync, E Email, L Calendar, C Contacts, D Contacts2, T Tasks.
 */
public class EASRequestHandler {

	/**
	 * Single shared builder created on first use. It holds no per-request state, because every
	 * request is built in a local buffer.
	 */
	private static EASRequestHandler instance = null;

	public static EASRequestHandler instance() {
		if (instance == null) {
			instance = new EASRequestHandler();
		}
		return instance;
	}

	/**
	 * Written in place of '>' after each tag, so a tag with its text reads as "<SyncKey" RS "0"
	 * "</SyncKey" RS.
	 */
	private static final char RS = EASConstants.RS;
	private static final String CRLF = "\r\n";
	/**
	 * Extra namespace declarations, passed to root() as sOtherPages. The default page comes from
	 * root's own xmlns, so a Sync root with NS_SYNC declares AirSync as the default page and A and
	 * E as prefixed pages.
	 */
	private static final String NS_SYNC = " xmlns:A=\"AirSyncBase:\" xmlns:E=\"Email:\"";
	private static final String NS_CONTACTS = " xmlns:A=\"AirSyncBase:\" xmlns:C=\"Contacts:\" xmlns:D=\"Contacts2:\"";
	private static final String NS_CALENDAR = " xmlns:A=\"AirSyncBase:\" xmlns:L=\"Calendar:\"";
	private static final String NS_TASKS = " xmlns:A=\"AirSyncBase:\" xmlns:T=\"Tasks:\"";
	/**
	 * Indexed by the bits of an ActiveSync DayOfWeek mask in rrule: bit 0 is Sunday and bit 6 is
	 * Saturday.
	 */
	private static final String[] DAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };
	/**
	 * PARTSTAT values and reply subject prefixes, both indexed by type minus 4. Types 4, 5 and 6
	 * pick accepted, tentative and declined.
	 */
	private static final String[] PARTSTAT = { "ACCEPTED", "TENTATIVE", "DECLINED" };
	private static final String[] REPLY_SUBJECT = { "Accepted: ", "Tentative: ", "Declined: " };

	/*---------------------------- Provision / FolderSync --------------------------------*/

	public String getPolicyData(Account account) {
		StringBuffer buildReq = new StringBuffer();
		buildReq.append(root("Provision", "Provision", ""));
		buildReq.append(open("Policies")).append(open("Policy"));
		// Protocol 2.5 accounts ask for the XML policy format and later ones for the WBXML format.
		// The test compares the server type with PROTOCOLVERSION2003, as is25 does.
		tag(buildReq, "PolicyType", account.getServerType().equals(EASConstants.PROTOCOLVERSION2003)
				? "MS-WAP-Provisioning-XML" : "MS-EAS-Provisioning-WBXML");
		// Once a policy key is stored, the request sends it back with Status 1 to acknowledge that
		// policy. Without a key, it only asks for the policy.
		if (has(account.getPolicy())) {
			tag(buildReq, "PolicyKey", account.getPolicy());
			tag(buildReq, "Status", EASConstants.sONE);
		}
		buildReq.append(close("Policy")).append(close("Policies")).append(close("Provision"));
		return buildReq.toString();
	}

	public String getRemoteWipeACK(Account account) {
		StringBuffer buildReq = new StringBuffer();
		buildReq.append(root("Provision", "Provision", ""));
		buildReq.append(open("RemoteWipe"));
		// Answers the server's remote wipe with Status 1 inside RemoteWipe.
		tag(buildReq, "Status", EASConstants.sONE);
		buildReq.append(close("RemoteWipe")).append(close("Provision"));
		return buildReq.toString();
	}

	public String initialSync(Context mContext, String accountID) {
		// Key "0" asks the server for the full folder hierarchy. It is replaced by the stored key
		// only when a folders row exists for the account.
		String sKey = EASConstants.sZERO;
		SyncKeyDAO syd = new SyncKeyDAO(mContext);
		try {
			if (syd.count(mContext, EASConstants.CLASS_FOLDERS, accountID) > 0) {
				// selectKey loads the row into the shared SyncKey object. The key must therefore
				// be read from SyncKey.instance() right after this call, before any other lookup
				// overwrites it.
				syd.selectKey(mContext, EASConstants.CLASS_FOLDERS, accountID);
				sKey = SyncKey.instance().getCollectionSyncKey();
			}
		} finally {
			syd.close();
		}
		StringBuffer buildReq = new StringBuffer();
		buildReq.append(root("FolderSync", "FolderHierarchy", ""));
		tag(buildReq, "SyncKey", sKey);
		buildReq.append(close("FolderSync"));
		return buildReq.toString();
	}

	/*---------------------------- Email ---------------------------------------------*/

	public String requestEmailSyncKey(Context mContext, String sFolder, String sServerId, Account account) {
		// A first Sync for a mail folder: key "0", no namespaces, no options, and sServerId as the
		// collection id. No stored key is read.
		return sync("", "Email", EASConstants.sZERO, sServerId, "", null);
	}

	public String requestEmailEstimate(Context mContext, String sFolder, String sServerId, Account account) {
		// The Inbox uses its own stored key; every other folder uses the shared CLASS_SFOLDERS row
		// (see mailCollection). The collection id comes from sServerId.
		String[] key = getKey(mContext, mailCollection(sFolder), account.getEmailAddress());
		StringBuffer buildReq = new StringBuffer();
		// GetItemEstimate is the default page. FilterType and SyncKey belong to AirSync, hence the
		// S prefix, while Class and CollectionId stay on the default page.
		buildReq.append(root("GetItemEstimate", "GetItemEstimate", " xmlns:S=\"AirSync:\""));
		buildReq.append(open("Collections")).append(open("Collection"));
		tag(buildReq, "Class", "Email");
		tag(buildReq, "CollectionId", sServerId);
		tag(buildReq, "S:FilterType", mailFilter(mContext, sFolder, account.getEmailAddress()));
		tag(buildReq, "S:SyncKey", key[1]);
		buildReq.append(close("Collection")).append(close("Collections")).append(close("GetItemEstimate"));
		return buildReq.toString();
	}

	public String requestMailSync(Context mContext, Account account, String sFolder, String sServerId) {
		// Same key choice as requestEmailEstimate: the Inbox row or the shared other-folders row.
		String[] key = getKey(mContext, mailCollection(sFolder), account.getEmailAddress());
		StringBuffer buildReq = new StringBuffer();
		// The settings go into the Collection after CollectionId in this order: DeletesAsMoves,
		// GetChanges, WindowSize, then Options.
		buildReq.append(empty("DeletesAsMoves")).append(empty("GetChanges"));
		tag(buildReq, "WindowSize", "" + EASConstants.WINDOWSIZE);
		buildReq.append(open("Options"));
		tag(buildReq, "FilterType", mailFilter(mContext, sFolder, account.getEmailAddress()));
		// Protocol 2.5 limits the body with Truncation code 2. Later versions ask for a plain-text
		// body (type 1) through AirSyncBase, with a TruncationSize of 5120.
		if (is25(account)) {
			tag(buildReq, "Truncation", "2");
		} else {
			bodyPreference(buildReq, "1", "5120");
		}
		buildReq.append(close("Options"));
		return sync(NS_SYNC, "Email", key[1], sServerId, buildReq.toString(), null);
	}

	public String buildMailStatusUpdateRequest(Context mContext, Account account) {
		// Every row is sent against the Inbox collection, using its stored id and key.
		String[] key = getKey(mContext, EASConstants.CLASS_INBOX, account.getEmailAddress());
		StringBuffer buildReq = new StringBuffer();
		EmailDAO emd = new EmailDAO(mContext);
		try {
			// One Change per row of the account's read-status table, whose name ends in the hash
			// of the email address.
			Cursor cur = emd.selectAll("DB_EAS_READSTATUS" + AccountUtils.ihashCode(account.getEmailAddress()));
			if (cur.moveToFirst()) {
				do {
					String sRead = cur.getString(cur.getColumnIndexOrThrow("READ_STATUS"));
					String sFlag = cur.getString(cur.getColumnIndexOrThrow("FLAG"));
					buildReq.append(open("Change"));
					tag(buildReq, "ServerId", cur.getString(cur.getColumnIndexOrThrow("MAILID")));
					buildReq.append(open("ApplicationData"));
					// Read is written only when the row has a value. A row with neither a read
					// status nor a flag still gives a Change with an empty ApplicationData.
					if (has(sRead)) {
						tag(buildReq, "E:Read", sRead.trim());
					}
					if (has(sFlag) && !is25(account)) {
						// Flag "0" sends an empty Flag element. Any other value is sent as the
						// flag's Status along with the fixed FlagType text. Protocol 2.5 gets no
						// Flag at all.
						if (sFlag.trim().equals(EASConstants.sZERO)) {
							buildReq.append(empty("E:Flag"));
						} else {
							buildReq.append(open("E:Flag"));
							tag(buildReq, "E:Status", sFlag.trim());
							tag(buildReq, "E:FlagType", "Flag for follow up");
							buildReq.append(close("E:Flag"));
						}
					}
					buildReq.append(close("ApplicationData")).append(close("Change"));
				} while (cur.moveToNext());
			}
			cur.close();
		} finally {
			emd.close();
		}
		return sync(NS_SYNC, "Email", key[1], key[0], "", buildReq.toString());
	}

	public String buildDeleteMailsRequest(Context mContext, Account account) {
		String[] key = getKey(mContext, EASConstants.CLASS_INBOX, account.getEmailAddress());
		StringBuffer buildReq = new StringBuffer();
		EmailDAO emd = new EmailDAO(mContext);
		try {
			// Each row of the deleted-items table becomes a Delete command with the mail's id,
			// built by the same helper the event and task deletes use.
			Cursor cur = emd.selectAll("DB_EAS_DELETEDITEMS" + AccountUtils.ihashCode(account.getEmailAddress()));
			if (cur.moveToFirst()) {
				do {
					buildReq.append(buildEventDeleteRequest(cur.getString(cur.getColumnIndexOrThrow("MAILID"))));
				} while (cur.moveToNext());
			}
			cur.close();
		} finally {
			emd.close();
		}
		// DeletesAsMoves is passed as the settings, ahead of the Commands that hold the deletes.
		return sync(NS_SYNC, "Email", key[1], key[0], empty("DeletesAsMoves"), buildReq.toString());
	}

	public String requestMoreMailBody(Context mContext, Account account, String itemID, int iMoreMailCount,
			String sRequestType, String sServerId, String sFolder) {
		// 2.5 servers have no ItemOperations, so the body is fetched again by a Sync Fetch, with
		// iMoreMailCount as the Truncation code. Later versions fetch the item with sRequestType
		// as the body type; a blank type falls back to 1 in fetchItem. The folder's sServerId is
		// the collection and itemID is the item.
		if (is25(account)) {
			return fetchSync(mContext, account, itemID, sServerId, sFolder, "" + iMoreMailCount, false);
		}
		return fetchItem(sServerId, itemID, sRequestType, false);
	}

	public String requestMoreMIMEBody(Context mContext, Account account, String itemID, int iMoreMailCount,
			String sRequestType, String sServerId, String sFolder) {
		if (is25(account)) {
			// For MIME, the 2.5 path uses MIMETruncation 8. Later versions use body type 4 with
			// MIMESupport 2 in fetchItem.
			return fetchSync(mContext, account, itemID, sServerId, sFolder, "8", true);
		}
		return fetchItem(sServerId, itemID, "4", true);
	}

	public String requestSearchMail(String CollectionID, String sStartdate, String sEnddate, String Freetext,
			boolean bSubfolderSearch, int Currentpage, Account account) {
		StringBuffer buildReq = new StringBuffer();
		buildReq.append(root("Search", "Search", " xmlns:S=\"AirSync:\" xmlns:E=\"Email:\" xmlns:A=\"AirSyncBase:\""));
		buildReq.append(open("Store"));
		tag(buildReq, "Name", "Mailbox");
		// The query is an And of the class, the collection, the free text and the optional date
		// bounds.
		buildReq.append(open("Query")).append(open("And"));
		tag(buildReq, "S:Class", "Email");
		tag(buildReq, "S:CollectionId", CollectionID);
		tag(buildReq, "FreeText", Freetext);
		if (has(sStartdate)) {
			// GreaterThan and LessThan name the compared property with an empty DateReceived
			// element and give the bound in Value.
			buildReq.append(open("GreaterThan")).append(empty("E:DateReceived"));
			tag(buildReq, "Value", sStartdate);
			buildReq.append(close("GreaterThan"));
		}
		if (has(sEnddate)) {
			buildReq.append(open("LessThan")).append(empty("E:DateReceived"));
			tag(buildReq, "Value", sEnddate);
			buildReq.append(close("LessThan"));
		}
		buildReq.append(close("And")).append(close("Query"));
		buildReq.append(open("Options"));
		if (bSubfolderSearch) {
			buildReq.append(empty("DeepTraversal"));
		}
		// The range covers 24 results from Currentpage: a start of 0 gives "0-23", and a start of
		// 24 gives "24-47".
		tag(buildReq, "Range", Currentpage + "-" + (Currentpage + 23));
		bodyPreference(buildReq, "1", "5120");
		buildReq.append(close("Options")).append(close("Store")).append(close("Search"));
		return buildReq.toString();
	}

	public String buildMeetingResponse(Context mContext, int iEventType, String sMailID, String accountID) {
		// The meeting request is answered in the Inbox collection. Its stored id is looked up with
		// accountID as getKey's account key.
		String[] key = getKey(mContext, EASConstants.CLASS_INBOX, accountID);
		StringBuffer buildReq = new StringBuffer();
		buildReq.append(root("MeetingResponse", "MeetingResponse", ""));
		buildReq.append(open("Request"));
		// iEventType is sent unchanged as UserResponse.
		tag(buildReq, "UserResponse", "" + iEventType);
		tag(buildReq, "CollectionId", key[0]);
		tag(buildReq, "RequestId", sMailID);
		buildReq.append(close("Request")).append(close("MeetingResponse"));
		return buildReq.toString();
	}

	public String getOOFrequest() {
		StringBuffer buildReq = new StringBuffer();
		buildReq.append(root("Settings", "Settings", ""));
		buildReq.append(open("Oof")).append(open("Get"));
		// Text asks for the auto-reply messages as plain text.
		tag(buildReq, "BodyType", "Text");
		buildReq.append(close("Get")).append(close("Oof")).append(close("Settings"));
		return buildReq.toString();
	}

	public String setOOFrequest(String internReplyMsg, String extReply, String oOFState, int[] iEnabled,
			String start, String end) {
		StringBuffer buildReq = new StringBuffer();
		buildReq.append(root("Settings", "Settings", ""));
		buildReq.append(open("Oof")).append(open("Set"));
		tag(buildReq, "OofState", oOFState);
		// Only state "2" carries the start and end times; other states send neither.
		if (oOFState.equals(EASConstants.sTWO)) {
			tag(buildReq, "StartTime", start);
			tag(buildReq, "EndTime", end);
		}
		// iEnabled needs three entries: internal, known external and unknown external senders. The
		// two external audiences share extReply.
		oofMessage(buildReq, "AppliesToInternal", iEnabled[0], internReplyMsg);
		oofMessage(buildReq, "AppliesToExternalKnown", iEnabled[1], extReply);
		oofMessage(buildReq, "AppliesToExternalUnknown", iEnabled[2], extReply);
		buildReq.append(close("Set")).append(close("Oof")).append(close("Settings"));
		return buildReq.toString();
	}

	/*---------------------------- Contacts ------------------------------------------*/

	public String requestContactSyncKey(Context mContext, Account account) {
		String[] key = getKey(mContext, EASConstants.CLASS_CONTACTS, account.getEmailAddress());
		// Sync key "0" asks for a new key for the stored Contacts collection. The Google variant
		// below differs only in leaving out the Class element.
		return sync("", EASConstants.CLASS_CONTACTS, EASConstants.sZERO, key[0], "", null);
	}

	public String requestGoogleContactSyncKey(Context mContext, Account account) {
		String[] key = getKey(mContext, EASConstants.CLASS_CONTACTS, account.getEmailAddress());
		return sync("", null, EASConstants.sZERO, key[0], "", null);
	}

	public String requestContactSync(Context mContext, Account account) {
		return contactSync(mContext, account, EASConstants.CLASS_CONTACTS);
	}

	public String requestGoogleContactSync(Context mContext, Account account) {
		return contactSync(mContext, account, null);
	}

	public String requestContactSync(Context mContext, String sPayload, Account account) {
		String[] key = getKey(mContext, EASConstants.CLASS_CONTACTS, account.getEmailAddress());
		// Google accounts get no Class element, as in requestGoogleContactSyncKey. Here GetChanges
		// carries the text 0 instead of being an empty element, and sPayload becomes the Commands
		// content.
		return sync(NS_CONTACTS, account.getAccount_Type() == EASConstants.GOOGLE ? null : EASConstants.CLASS_CONTACTS,
				key[1], key[0], elem("GetChanges", EASConstants.sZERO), sPayload);
	}

	public String searchGAL(String sSearch) {
		// Asks for GAL results 0 to 99, so at most 100 entries; searchGALEmail asks for 0 to 24.
		return searchGAL(sSearch, "0-99");
	}

	public String searchGALEmail(String sSearch) {
		return searchGAL(sSearch, "0-24");
	}

	public String searchOWA(Context mContext, String sQuery, String accountID) {
		// Searches the stored Contacts collection in the mailbox store, not the GAL, for results 0
		// to 99.
		String[] key = getKey(mContext, EASConstants.CLASS_CONTACTS, accountID);
		StringBuffer buildReq = new StringBuffer();
		buildReq.append(root("Search", "Search", " xmlns:S=\"AirSync:\""));
		buildReq.append(open("Store"));
		tag(buildReq, "Name", "Mailbox");
		buildReq.append(open("Query")).append(open("And"));
		tag(buildReq, "S:Class", EASConstants.CLASS_CONTACTS);
		tag(buildReq, "S:CollectionId", key[0]);
		tag(buildReq, "FreeText", sQuery);
		buildReq.append(close("And")).append(close("Query"));
		buildReq.append(open("Options"));
		tag(buildReq, "Range", "0-99");
		buildReq.append(close("Options")).append(close("Store")).append(close("Search"));
		return buildReq.toString();
	}

	/*---------------------------- Calendar ------------------------------------------*/

	public String requestCalendarSyncKey(Context mContext, Account account) {
		String[] key = getKey(mContext, EASConstants.CLASS_CALENDAR, account.getEmailAddress());
		return sync("", EASConstants.CLASS_CALENDAR, EASConstants.sZERO, key[0], "", null);
	}

	public String requestCalendarSync(Context mContext, Account account) {
		// changes() supplies GetChanges, the calendar window size and, on later protocols, a
		// plain-text body preference.
		String[] key = getKey(mContext, EASConstants.CLASS_CALENDAR, account.getEmailAddress());
		return sync(NS_CALENDAR, EASConstants.CLASS_CALENDAR, key[1], key[0],
				changes(account, EASConstants.CAL_WINDOWSIZE), null);
	}

	public String buildEventAddUpdateRequest(EventBean eventBean, int iStatus, Account account) {
		StringBuffer buildReq = new StringBuffer();
		// Status 1 opens an Add, which sends the bean's server id field as ClientId. Any other
		// status opens a Change of that server id.
		String sCommand = addOrChange(buildReq, iStatus, eventBean.getServerID());
		buildReq.append(open("ApplicationData"));
		// Each optional field is written only when non-blank, in this fixed order inside
		// ApplicationData.
		opt(buildReq, "L:TimeZone", eventBean.getTimeZone());
		opt(buildReq, "L:AllDayEvent", eventBean.getAllDayEvent());
		body(buildReq, account, "L:Body", eventBean.getNotes());
		opt(buildReq, "L:BusyStatus", eventBean.getBusyStatus());
		opt(buildReq, "L:OrganizerName", eventBean.getOrganizerName());
		opt(buildReq, "L:OrganizerEmail", eventBean.getOrganizerEmail());
		opt(buildReq, "L:DtStamp", eventBean.getTimeStamp());
		opt(buildReq, "L:EndTime", eventBean.getEndDateTime());
		opt(buildReq, "L:Location", eventBean.getLocation());
		opt(buildReq, "L:Reminder", eventBean.getReminder());
		opt(buildReq, "L:Sensitivity", eventBean.getSensitivity());
		opt(buildReq, "L:Subject", eventBean.getTitle());
		opt(buildReq, "L:StartTime", eventBean.getStartDateTime());
		opt(buildReq, "L:UID", eventBean.getUID());
		opt(buildReq, "L:MeetingStatus", eventBean.getMeetingStatus());
		// Attendees come as one string of "~"-separated groups of four: email, name, a third field
		// not read here, and attendee type. The loop takes only full groups, so "a@x~Ann~1~2~b@y"
		// gives one attendee. The string must not be null.
		String[] att = eventBean.getAttendees().split("~");
		if (att.length > 3) {
			buildReq.append(open("L:Attendees"));
			for (int i = 0; i + 3 < att.length; i += 4) {
				buildReq.append(open("L:Attendee"));
				tag(buildReq, "L:Email", att[i]);
				tag(buildReq, "L:Name", att[i + 1]);
				// AttendeeType is left out on 2.5.
				if (!is25(account)) {
					opt(buildReq, "L:AttendeeType", att[i + 3]);
				}
				buildReq.append(close("L:Attendee"));
			}
			buildReq.append(close("L:Attendees"));
		}
		// A Recurrence is written only when a type is set; all its other fields are optional.
		if (has(eventBean.getRecurType())) {
			buildReq.append(open("L:Recurrence"));
			tag(buildReq, "L:Type", eventBean.getRecurType());
			opt(buildReq, "L:Until", eventBean.getRecurUntil());
			opt(buildReq, "L:Occurrences", eventBean.getRecurOccurence());
			opt(buildReq, "L:Interval", eventBean.getRecurInterval());
			opt(buildReq, "L:DayOfWeek", eventBean.getRecurDayOFWeek());
			opt(buildReq, "L:DayOfMonth", eventBean.getRecurDayInMonth());
			opt(buildReq, "L:WeekOfMonth", eventBean.getRecurInstance());
			opt(buildReq, "L:MonthOfYear", eventBean.getRecurMonth());
			buildReq.append(close("L:Recurrence"));
		}
		buildReq.append(close("ApplicationData")).append(close(sCommand));
		return buildReq.toString();
	}

	/** A Delete command; the calendar, task and mail deletes share it. */
	public String buildEventDeleteRequest(String sServerId) {
		StringBuffer buildReq = new StringBuffer();
		buildReq.append(open("Delete"));
		tag(buildReq, "ServerId", sServerId);
		buildReq.append(close("Delete"));
		return buildReq.toString();
	}

	public String fullEventRequest(Context mContext, String sData, Account account) {
		String[] key = getKey(mContext, EASConstants.CLASS_CALENDAR, account.getEmailAddress());
		// sData goes in unchanged as the Commands content.
		return sync(NS_CALENDAR, EASConstants.CLASS_CALENDAR, key[1], key[0], "", sData);
	}

	/** ItemOperations fetch of the whole notes of an event (bCalendar) or a task. */
	public String requestFetchNotes(Context mContext, Account account, String sServerId, boolean bCalendar) {
		// The collection id comes from the stored calendar or tasks key. The body type is 1 and no
		// TruncationSize is sent.
		String[] key = getKey(mContext, bCalendar ? EASConstants.CLASS_CALENDAR : EASConstants.CLASS_TASKS,
				account.getEmailAddress());
		return fetchItem(key[0], sServerId, "1", false);
	}

	/**
	 * The invitation as an RFC 822 message with a text/calendar part. type: 1 new request, 2
	 * update, 3 cancellation, 4 to 6 the reply of an accepted, tentative or declined meeting.
	 */
	public String buildMeetingSendRequest(Context mContext, Account account, EventBean eventBean, int type,
			String attList) {
		// The organizer falls back to the account address when the bean has none, and the
		// organizer's name falls back to that address.
		String sOrgEmail = has(eventBean.getOrganizerEmail()) ? eventBean.getOrganizerEmail() : account.getEmailAddress();
		String sOrgName = has(eventBean.getOrganizerName()) ? eventBean.getOrganizerName() : sOrgEmail;
		// type picks the method: 3 is CANCEL, 4 and above is REPLY, and anything else is REQUEST.
		// Types above 6 would index past PARTSTAT and REPLY_SUBJECT and throw.
		String sMethod = type == 3 ? "CANCEL" : type > 3 ? "REPLY" : "REQUEST";
		String sSubject = eventBean.getTitle();
		StringBuffer sTo = new StringBuffer();
		StringBuffer sAttendees = new StringBuffer();
		// A reply goes only to the organizer and lists the account as the single ATTENDEE with its
		// answer. For example, type 5 gives the subject "Tentative: " plus the title, and
		// PARTSTAT=TENTATIVE.
		if (type > 3) {
			sSubject = REPLY_SUBJECT[type - 4] + sSubject;
			sTo.append(sOrgEmail);
			sAttendees.append("ATTENDEE;PARTSTAT=").append(PARTSTAT[type - 4]).append(":MAILTO:")
					.append(account.getEmailAddress()).append(CRLF);
		} else {
			if (type == 3)
				sSubject = "Canceled: " + sSubject;
			// Requests and cancellations read attList as groups of four, like the event's
			// attendees. The fourth field gives the role: "2" is optional, "3" is a resource, and
			// anything else is required. Each address is added to To, joined by
			// ADDRESS_FIELD_SEPERATOR.
			String[] att = attList.split("~");
			for (int i = 0; i + 3 < att.length; i += 4) {
				if (sTo.length() > 0)
					sTo.append(EASConstants.ADDRESS_FIELD_SEPERATOR);
				sTo.append(att[i]);
				sAttendees.append("ATTENDEE;ROLE=")
						.append(att[i + 3].equals(EASConstants.sTWO) ? "OPT-PARTICIPANT"
								: att[i + 3].equals(EASConstants.sTHREE) ? "NON-PARTICIPANT;CUTYPE=RESOURCE" : "REQ-PARTICIPANT")
						.append(";PARTSTAT=NEEDS-ACTION;RSVP=TRUE;CN=\"").append(att[i + 1]).append("\":MAILTO:")
						.append(att[i]).append(CRLF);
			}
		}
		// The boundary uses the current time in milliseconds, so messages built at different times
		// get different boundaries. The boundary text must not occur inside the parts.
		String sBoundary = "--=_meeting_" + System.currentTimeMillis();
		StringBuffer sMail = new StringBuffer();
		sMail.append("From: ").append(account.getEmailAddress()).append(CRLF);
		sMail.append("To: ").append(sTo).append(CRLF);
		sMail.append("Subject: ").append(sSubject).append(CRLF);
		sMail.append("MIME-Version: 1.0").append(CRLF);
		sMail.append("Content-Type: multipart/alternative; boundary=\"").append(sBoundary).append("\"").append(CRLF);
		// A blank line ends the headers. Then comes a plain-text part, followed by the
		// text/calendar part, which repeats the same method as the VCALENDAR.
		sMail.append(CRLF).append("--").append(sBoundary).append(CRLF);
		sMail.append("Content-Type: text/plain; charset=utf-8").append(CRLF).append(CRLF);
		sMail.append("When: ").append(eventBean.getStartDateTime()).append(" - ").append(eventBean.getEndDateTime()).append(CRLF);
		sMail.append("Where: ").append(eventBean.getLocation()).append(CRLF).append(CRLF);
		sMail.append(eventBean.getNotes()).append(CRLF);
		sMail.append("--").append(sBoundary).append(CRLF);
		sMail.append("Content-Type: text/calendar; method=").append(sMethod).append("; charset=utf-8").append(CRLF);
		sMail.append("Content-Transfer-Encoding: 8bit").append(CRLF).append(CRLF);
		sMail.append("BEGIN:VCALENDAR").append(CRLF);
		sMail.append("METHOD:").append(sMethod).append(CRLF);
		sMail.append("PRODID:-//EAS//Calendar//EN").append(CRLF);
		sMail.append("VERSION:2.0").append(CRLF);
		sMail.append("BEGIN:VEVENT").append(CRLF);
		// UID falls back to the server id joined to the organizer address, and DTSTAMP falls back
		// to the start time, so both lines always carry a value.
		sMail.append("UID:").append(has(eventBean.getUID()) ? eventBean.getUID() : eventBean.getServerID() + "-" + sOrgEmail).append(CRLF);
		sMail.append("DTSTAMP:").append(has(eventBean.getTimeStamp()) ? eventBean.getTimeStamp() : eventBean.getStartDateTime()).append(CRLF);
		sMail.append("DTSTART:").append(eventBean.getStartDateTime()).append(CRLF);
		sMail.append("DTEND:").append(eventBean.getEndDateTime()).append(CRLF);
		// getAllDayEvent must not be null here, unlike the optional fields above.
		if (eventBean.getAllDayEvent().equals(EASConstants.sONE))
			sMail.append("X-MICROSOFT-CDO-ALLDAYEVENT:TRUE").append(CRLF);
		// Free text goes through icalText; the names and addresses in the ORGANIZER and ATTENDEE
		// lines are written as they are.
		sMail.append("SUMMARY:").append(icalText(eventBean.getTitle())).append(CRLF);
		sMail.append("LOCATION:").append(icalText(eventBean.getLocation())).append(CRLF);
		sMail.append("DESCRIPTION:").append(icalText(eventBean.getNotes())).append(CRLF);
		sMail.append("ORGANIZER;CN=\"").append(sOrgName).append("\":MAILTO:").append(sOrgEmail).append(CRLF);
		sMail.append(sAttendees);
		sMail.append(rrule(eventBean));
		// A new request (type 1) has SEQUENCE 0; updates, cancellations and replies send 1.
		sMail.append("SEQUENCE:").append(type == 1 ? EASConstants.sZERO : EASConstants.sONE).append(CRLF);
		sMail.append("STATUS:").append(type == 3 ? "CANCELLED" : "CONFIRMED").append(CRLF);
		sMail.append("END:VEVENT").append(CRLF);
		sMail.append("END:VCALENDAR").append(CRLF);
		// The closing boundary with its trailing "--" ends the multipart body.
		sMail.append("--").append(sBoundary).append("--").append(CRLF);
		return sMail.toString();
	}

	/*---------------------------- Tasks ---------------------------------------------*/

	public String requestTaskSyncKey(Context mContext, Account account) {
		String[] key = getKey(mContext, EASConstants.CLASS_TASKS, account.getEmailAddress());
		// Sync key "0" asks for a new key for the stored Tasks collection.
		return sync("", EASConstants.CLASS_TASKS, EASConstants.sZERO, key[0], "", null);
	}

	public String requestTaskSync(Context mContext, Account account) {
		String[] key = getKey(mContext, EASConstants.CLASS_TASKS, account.getEmailAddress());
		return sync(NS_TASKS, EASConstants.CLASS_TASKS, key[1], key[0],
				changes(account, EASConstants.TASKS_WINDOWSIZE), null);
	}

	public String buildTaskAddUpdateRequest(TaskBean taskBean, int iStatus, Account account) {
		StringBuffer buildReq = new StringBuffer();
		String sCommand = addOrChange(buildReq, iStatus, taskBean.getServerId());
		buildReq.append(open("ApplicationData"));
		body(buildReq, account, "T:Body", taskBean.getNotes());
		opt(buildReq, "T:Subject", taskBean.getSubject());
		// Importance, Complete, Sensitivity and ReminderSet come from ints and are written every
		// time, unlike the optional string fields.
		tag(buildReq, "T:Importance", "" + taskBean.getPriority());
		opt(buildReq, "T:UtcStartDate", taskBean.getUtcStartDate());
		opt(buildReq, "T:StartDate", taskBean.getStartDate());
		opt(buildReq, "T:UtcDueDate", taskBean.getUtcDueDate());
		opt(buildReq, "T:DueDate", taskBean.getDueDate());
		// Inside a recurrence, Regenerate and DeadOccur are always written after the optional
		// pattern fields.
		if (has(taskBean.getRecurType())) {
			buildReq.append(open("T:Recurrence"));
			tag(buildReq, "T:Type", taskBean.getRecurType());
			opt(buildReq, "T:Start", taskBean.getRecurStart());
			opt(buildReq, "T:Until", taskBean.getRecurUntil());
			opt(buildReq, "T:Occurrences", taskBean.getRecurOccurence());
			opt(buildReq, "T:Interval", taskBean.getRecurInterval());
			opt(buildReq, "T:DayOfMonth", taskBean.getRecurDayInMonth());
			opt(buildReq, "T:DayOfWeek", taskBean.getRecurDayOFWeek());
			opt(buildReq, "T:WeekOfMonth", taskBean.getRecurInstance());
			opt(buildReq, "T:MonthOfYear", taskBean.getRecurMonth());
			tag(buildReq, "T:Regenerate", "" + taskBean.getRegenerate());
			tag(buildReq, "T:DeadOccur", "" + taskBean.getDeadOccur());
			buildReq.append(close("T:Recurrence"));
		}
		tag(buildReq, "T:Complete", "" + taskBean.getComplete());
		// DateCompleted is sent only for a completed task (Complete 1).
		if (taskBean.getComplete() == 1) {
			opt(buildReq, "T:DateCompleted", taskBean.getDateCompleted());
		}
		tag(buildReq, "T:Sensitivity", "" + taskBean.getSensitivity());
		// ReminderTime is sent only when ReminderSet is 1, and it goes before the ReminderSet
		// element.
		if (taskBean.getReminderSet() == 1) {
			opt(buildReq, "T:ReminderTime", taskBean.getReminderTime());
		}
		tag(buildReq, "T:ReminderSet", "" + taskBean.getReminderSet());
		buildReq.append(close("ApplicationData")).append(close(sCommand));
		return buildReq.toString();
	}

	public String fullTaskRequest(Context mContext, String sData, Account account) {
		String[] key = getKey(mContext, EASConstants.CLASS_TASKS, account.getEmailAddress());
		return sync(NS_TASKS, EASConstants.CLASS_TASKS, key[1], key[0], "", sData);
	}

	/*---------------------------- Ping ----------------------------------------------*/

	public String requestPing(Context mContext, boolean flgEmail, boolean flgContact, boolean flgCalendar,
			boolean flgTasks, Account account) {
		StringBuffer buildReq = new StringBuffer();
		buildReq.append(root("Ping", "Ping", ""));
		// Asks the server to hold the Ping for PING_INTERVAL seconds. HttpConnection sets a Ping's
		// read timeout to that interval plus its normal timeout, so the held request does not time
		// out first.
		tag(buildReq, "HeartbeatInterval", "" + PingService.PING_INTERVAL);
		buildReq.append(open("Folders"));
		// Each chosen class adds one Folder with its stored collection id. With no flag set, the
		// Folders element is empty.
		if (flgEmail)
			pingFolder(buildReq, mContext, account, EASConstants.CLASS_INBOX, "Email");
		if (flgContact)
			pingFolder(buildReq, mContext, account, EASConstants.CLASS_CONTACTS, EASConstants.CLASS_CONTACTS);
		if (flgCalendar)
			pingFolder(buildReq, mContext, account, EASConstants.CLASS_CALENDAR, EASConstants.CLASS_CALENDAR);
		if (flgTasks)
			pingFolder(buildReq, mContext, account, EASConstants.CLASS_TASKS, EASConstants.CLASS_TASKS);
		buildReq.append(close("Folders")).append(close("Ping"));
		return buildReq.toString();
	}

	/*---------------------------- helpers -------------------------------------------*/

	private String root(String sTag, String sPage, String sOtherPages) {
		// Root tag with its default page and any extra prefixed pages. For example, root("Sync",
		// "AirSync", NS_SYNC) gives <Sync xmlns="AirSync:" xmlns:A="AirSyncBase:" xmlns:E="Email:"
		// followed by RS.
		return "<" + sTag + " xmlns=\"" + sPage + ":\"" + sOtherPages + RS;
	}

	private String open(String sTag) {
		return "<" + sTag + RS;
	}

	private String close(String sTag) {
		return "</" + sTag + RS;
	}

	/**
	 * An element with no text: "<Tag/" followed by RS.
	 */
	private String empty(String sTag) {
		return "<" + sTag + "/" + RS;
	}

	/**
	 * The text is inserted as given, without any escaping.
	 */
	private String elem(String sTag, String sText) {
		return open(sTag) + sText + close(sTag);
	}

	private void tag(StringBuffer buildReq, String sTag, String sText) {
		buildReq.append(elem(sTag, sText));
	}

	/**
	 * Skips null and blank text, so an unset bean field leaves no element behind.
	 */
	private void opt(StringBuffer buildReq, String sTag, String sText) {
		if (has(sText))
			tag(buildReq, sTag, sText);
	}

	/**
	 * Blank means empty after trim, so "  " counts as absent.
	 */
	private boolean has(String sText) {
		return sText != null && sText.trim().length() > 0;
	}

	/**
	 * Protocol 2.5 is recognised by a server type equal to PROTOCOLVERSION2003. The server type
	 * must not be null.
	 */
	private boolean is25(Account account) {
		return account.getServerType().equals(EASConstants.PROTOCOLVERSION2003);
	}

	private String mailCollection(String sFolder) {
		// Only the Inbox has its own key row; every other folder name maps to the shared
		// CLASS_SFOLDERS row. The folder name is trimmed before the comparison.
		return sFolder.trim().equals(EASConstants.CLASS_INBOX) ? EASConstants.CLASS_INBOX : EASConstants.CLASS_SFOLDERS;
	}

	/** The collection id and the sync key stored for a collection name (SyncKeyDAO). */
	private String[] getKey(Context mContext, String sCollection, String accountID) {
		SyncKeyDAO syd = new SyncKeyDAO(mContext);
		try {
			// Both values are read from the shared SyncKey object that selectKey just filled,
			// before the DAO is closed. Element 0 is the collection id and element 1 is the sync
			// key.
			syd.selectKey(mContext, sCollection, accountID);
			return new String[] { SyncKey.instance().getCollectionID(), SyncKey.instance().getCollectionSyncKey() };
		} finally {
			syd.close();
		}
	}

	/** The Inbox syncs the account's EMAIL_FILTERS, the other folders EmailSyncHandler.syncdays. */
	private String mailFilter(Context mContext, String sFolder, String accountID) {
		// Folders other than the Inbox use EmailSyncHandler.syncdays as the filter.
		if (!mailCollection(sFolder).equals(EASConstants.CLASS_INBOX))
			return "" + EmailSyncHandler.syncdays;
		// The Inbox starts from ServerFolderFilterType and takes the account's EMAIL_FILTERS
		// setting when a settings row exists. Any failure while reading it is printed, and the
		// default is kept.
		String sFilter = "" + EASConstants.ServerFolderFilterType;
		AccountDAO acd = new AccountDAO(mContext);
		try {
			Cursor cur = acd.select(mContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode(accountID));
			if (cur.moveToFirst())
				sFilter = "" + cur.getInt(cur.getColumnIndexOrThrow("EMAIL_FILTERS"));
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			acd.close();
		}
		return sFilter;
	}

	private String sync(String sOtherPages, String sClass, String sKey, String sCollectionId, String sSettings,
			String sCommands) {
		StringBuffer buildReq = new StringBuffer();
		buildReq.append(root("Sync", "AirSync", sOtherPages));
		buildReq.append(open("Collections")).append(open("Collection"));
		// A null class leaves out the Class element, which the Google contact requests use.
		if (sClass != null)
			tag(buildReq, "Class", sClass);
		tag(buildReq, "SyncKey", sKey);
		tag(buildReq, "CollectionId", sCollectionId);
		// sSettings is inserted raw after CollectionId, so callers pass ready-built elements or
		// "". A null sCommands leaves out Commands, while "" writes an empty Commands element.
		buildReq.append(sSettings);
		if (sCommands != null)
			buildReq.append(open("Commands")).append(sCommands).append(close("Commands"));
		buildReq.append(close("Collection")).append(close("Collections")).append(close("Sync"));
		return buildReq.toString();
	}

	/** GetChanges, WindowSize and the body option of a contact, calendar or task sync. */
	private String changes(Account account, int iWindowSize) {
		StringBuffer buildReq = new StringBuffer();
		buildReq.append(empty("GetChanges"));
		tag(buildReq, "WindowSize", "" + iWindowSize);
		// 2.5 gets no Options. Later versions ask for a plain-text body with no TruncationSize.
		if (!is25(account)) {
			buildReq.append(open("Options"));
			bodyPreference(buildReq, "1", null);
			buildReq.append(close("Options"));
		}
		return buildReq.toString();
	}

	private String contactSync(Context mContext, Account account, String sClass) {
		String[] key = getKey(mContext, EASConstants.CLASS_CONTACTS, account.getEmailAddress());
		return sync(NS_CONTACTS, sClass, key[1], key[0], changes(account, EASConstants.WINDOWSIZE), null);
	}

	private void bodyPreference(StringBuffer buildReq, String sType, String sTruncation) {
		buildReq.append(open("A:BodyPreference"));
		tag(buildReq, "A:Type", sType);
		// A null truncation leaves out TruncationSize.
		if (sTruncation != null)
			tag(buildReq, "A:TruncationSize", sTruncation);
		buildReq.append(close("A:BodyPreference"));
	}

	/** The notes of an event or task: the page's own Body on 2.5, an AirSyncBase Body later. */
	private void body(StringBuffer buildReq, Account account, String sTag, String sNotes) {
		if (!has(sNotes))
			return;
		if (is25(account)) {
			tag(buildReq, sTag, sNotes);
		} else {
			buildReq.append(open("A:Body"));
			tag(buildReq, "A:Type", EASConstants.sONE);
			// EstimatedDataSize is the notes' length in Java chars, for example 5 for "notes".
			tag(buildReq, "A:EstimatedDataSize", "" + sNotes.length());
			tag(buildReq, "A:Data", sNotes);
			buildReq.append(close("A:Body"));
		}
	}

	/** Opens an Add (status 1, the id is the client id) or a Change; returns the command's tag. */
	private String addOrChange(StringBuffer buildReq, int iStatus, String sId) {
		// Only status 1 means Add; any other value, 0 included, produces a Change.
		if (iStatus == 1) {
			buildReq.append(open("Add"));
			tag(buildReq, "ClientId", sId);
			return "Add";
		}
		buildReq.append(open("Change"));
		tag(buildReq, "ServerId", sId);
		return "Change";
	}

	/** ItemOperations Fetch of one item's body (sType an AirSyncBase body type, 4 is MIME). */
	private String fetchItem(String sCollectionId, String sServerId, String sType, boolean bMIME) {
		StringBuffer buildReq = new StringBuffer();
		buildReq.append(root("ItemOperations", "ItemOperations", " xmlns:S=\"AirSync:\" xmlns:A=\"AirSyncBase:\""));
		buildReq.append(open("Fetch"));
		tag(buildReq, "Store", "Mailbox");
		tag(buildReq, "S:CollectionId", sCollectionId);
		tag(buildReq, "S:ServerId", sServerId);
		buildReq.append(open("Options"));
		// With bMIME set, MIMESupport 2 is sent ahead of the body preference; requestMoreMIMEBody
		// pairs it with body type 4.
		if (bMIME)
			tag(buildReq, "S:MIMESupport", EASConstants.sTWO);
		// A blank type falls back to 1.
		bodyPreference(buildReq, has(sType) ? sType : EASConstants.sONE, null);
		buildReq.append(close("Options")).append(close("Fetch")).append(close("ItemOperations"));
		return buildReq.toString();
	}

	/** Protocol 2.5 has no ItemOperations: a Sync Fetch of the mail with a wider truncation. */
	private String fetchSync(Context mContext, Account account, String itemID, String sServerId, String sFolder,
			String sTruncation, boolean bMIME) {
		// Uses the stored key of the Inbox or of the shared other-folders row, with sServerId as
		// the collection.
		String[] key = getKey(mContext, mailCollection(sFolder), account.getEmailAddress());
		StringBuffer buildReq = new StringBuffer();
		buildReq.append(open("Options"));
		// A MIME fetch sends MIMESupport 2 and a MIMETruncation code; otherwise only the
		// Truncation code is sent. sync() writes these Options before the Fetch command.
		if (bMIME) {
			tag(buildReq, "MIMESupport", EASConstants.sTWO);
			tag(buildReq, "MIMETruncation", sTruncation);
		} else {
			tag(buildReq, "Truncation", sTruncation);
		}
		buildReq.append(close("Options"));
		StringBuffer sFetch = new StringBuffer();
		sFetch.append(open("Fetch"));
		tag(sFetch, "ServerId", itemID);
		sFetch.append(close("Fetch"));
		return sync("", "Email", key[1], sServerId, buildReq.toString(), sFetch.toString());
	}

	private void oofMessage(StringBuffer buildReq, String sAppliesTo, int iEnabled, String sReply) {
		// The empty AppliesTo element names the audience of this message, ahead of its Enabled
		// flag and text.
		buildReq.append(open("OofMessage")).append(empty(sAppliesTo));
		tag(buildReq, "Enabled", "" + iEnabled);
		opt(buildReq, "ReplyMessage", sReply);
		tag(buildReq, "BodyType", "Text");
		buildReq.append(close("OofMessage"));
	}

	private String searchGAL(String sSearch, String sRange) {
		StringBuffer buildReq = new StringBuffer();
		buildReq.append(root("Search", "Search", ""));
		buildReq.append(open("Store"));
		tag(buildReq, "Name", "GAL");
		// The whole search text goes into the Query of the GAL store.
		tag(buildReq, "Query", sSearch);
		buildReq.append(open("Options"));
		tag(buildReq, "Range", sRange);
		buildReq.append(close("Options")).append(close("Store")).append(close("Search"));
		return buildReq.toString();
	}

	private void pingFolder(StringBuffer buildReq, Context mContext, Account account, String sCollection,
			String sClass) {
		String[] key = getKey(mContext, sCollection, account.getEmailAddress());
		buildReq.append(open("Folder"));
		// Id is the collection id stored for that class's collection.
		tag(buildReq, "Id", key[0]);
		tag(buildReq, "Class", sClass);
		buildReq.append(close("Folder"));
	}

	/** iCalendar TEXT escaping (RFC 5545 3.3.11). */
	private String icalText(String sText) {
		// Backslash is escaped first, so the backslashes added before ; and , are not doubled.
		// CRLF is replaced before LF, so each CRLF becomes a single \n. For example, "a;b\r\nc"
		// becomes "a\;b\nc".
		return sText.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r\n", "\\n")
				.replace("\n", "\\n");
	}

	/** The RRULE line of an event's ActiveSync recurrence (types 0 daily to 6 yearly on the nth day). */
	private String rrule(EventBean eventBean) {
		if (!has(eventBean.getRecurType()))
			return "";
		// Type 0 maps to DAILY, 1 to WEEKLY, 2 to 4 to MONTHLY, and 5 or 6 to YEARLY. A type that
		// is not a number throws.
		int iType = Integer.parseInt(eventBean.getRecurType().trim());
		StringBuffer sRule = new StringBuffer("RRULE:FREQ=");
		sRule.append(iType == 0 ? "DAILY" : iType == 1 ? "WEEKLY" : iType < 5 ? "MONTHLY" : "YEARLY");
		if (has(eventBean.getRecurInterval()))
			sRule.append(";INTERVAL=").append(eventBean.getRecurInterval().trim());
		// COUNT takes priority over UNTIL when both are set.
		if (has(eventBean.getRecurOccurence()))
			sRule.append(";COUNT=").append(eventBean.getRecurOccurence().trim());
		else if (has(eventBean.getRecurUntil()))
			sRule.append(";UNTIL=").append(eventBean.getRecurUntil().trim());
		if (has(eventBean.getRecurDayOFWeek())) {
			// DayOfWeek is a bit mask with bit 0 as Sunday. For example, 42 (binary 101010) gives
			// BYDAY=MO,WE,FR.
			int iDays = Integer.parseInt(eventBean.getRecurDayOFWeek().trim());
			String sDays = "";
			for (int i = 0; i < DAYS.length; i++) {
				if ((iDays & (1 << i)) != 0)
					sDays += (sDays.length() > 0 ? EASConstants.sComma : "") + DAYS[i];
			}
			sRule.append(";BYDAY=").append(sDays);
			// WeekOfMonth is sent as BYSETPOS only together with BYDAY, and the value 5 is written
			// as EASConstants.sOne_N.
			if (has(eventBean.getRecurInstance()))
				sRule.append(";BYSETPOS=").append(eventBean.getRecurInstance().trim().equals(EASConstants.sFIVE)
						? EASConstants.sOne_N : eventBean.getRecurInstance().trim());
		}
		// BYMONTHDAY and BYMONTH are added independently of BYDAY whenever the bean has them.
		if (has(eventBean.getRecurDayInMonth()))
			sRule.append(";BYMONTHDAY=").append(eventBean.getRecurDayInMonth().trim());
		if (has(eventBean.getRecurMonth()))
			sRule.append(";BYMONTH=").append(eventBean.getRecurMonth().trim());
		return sRule.append(CRLF).toString();
	}
}
