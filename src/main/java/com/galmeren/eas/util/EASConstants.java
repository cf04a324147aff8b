/*
 * Gathers constants shared across the program: parts of sync requests (HTTP header names, command
 * names, query-string prefixes, tag names without angle brackets), user-facing messages, menu,
 * screen and event codes, day, hour and month labels, and contact field keys. Interface fields are
 * implicitly public, static and final. The primitive and String fields are compile-time constants
 * copied into each class that uses them, so those classes must be recompiled to see a changed
 * value.
 */
package com.galmeren.eas.util;

public interface EASConstants {

	/**
	 * An int literal can initialize these short fields only because it is a constant inside the
	 * short range of -32768 to 32767; 40000 would not compile.
	 */
	public final short CAL_WINDOWSIZE = 10;
	public final short TASKS_WINDOWSIZE = 10;

	String Shday = "Every";
	/**
	 * Because these flags are constants, a test like if (ENABLE_LOG) is fixed when the using class
	 * is compiled, so flipping one takes effect only after that class is rebuilt.
	 */
	boolean ENABLE_LOG = false;
	boolean ENABLE_LICENSECHECK = false;
	boolean ENABLE_INAPPCHECK = true;
	boolean ENABLE_CONSUMER = false;

	int DIALOG_OPTION = 0;

	String QUATIONMARK = "";

	short MAX_CONTACT_LIMIT = 2000;
	short MAX_EMAIL_LIMIT = 200;
	short QUICK_MESSAGELIMIT = 30;

	String NULL_STRING = "";
	/**
	 * The four-letter text "null", not a null reference; s.equals(sNULL) is true only for that
	 * text and false when s itself is null.
	 */
	String sNULL = "null";
	String sZERO = "0";
	String sONE = "1";
	String sTWO = "2";
	String sTHREE = "3";
	String sFOUR = "4";
	String sFIVE = "5";
	String sSIX = "6";
	String sSEVEN = "7";
	String sEIGHT = "8";
	String sNINE = "9";
	String sTEN = "10";
	String sELEVEN = "11";
	String sTWELVE = "12";
	String sOne_N = "-1";
	String sTwo_N = "-2";
	String sThree_N = "-3";
	String sFour_N = "-4";

	String sTHREEONE = "31";
	String sComma = ",";
	String sColon = ":";
	String sColon_Space = ": ";
	char char_PIPE = '|';
	/**
	 * Passed to String.split, "|" is a regex matching the empty string and splits between every
	 * character, so a pipe split needs "\\|" or Pattern.quote(sPIPE).
	 */
	String sPIPE = "|";
	String sBACKSLACE = "/";
	char cBACKSLACE = '/';
	char cClosed_Square_BRASH = ']';
	char cOPEN_Square_BRASH = '[';
	char cCLOSED_BRASH = ')';
	char cOPEN_BRASH = '(';
	char cPIPE = '|';
	char cHIGHFEN = '-';


	char cSINGLESPACE = ' ';
	char cDot = '.';
	String sSlash_N = "\n";
	char cTILD = '~';
	char cAMPERSAND = '&';
	char cCOLON = ':';
	char cCOMMA = ',';
	char cOPENANGLE = '<';
	char cCLOSEDANGLE = '>';

	/**
	 * Each personal sub-tab id below begins with personalTab plus an underscore, so
	 * "tab_personal_drafts".startsWith(personalTab) is true, while equals picks out the main tab
	 * alone.
	 */
	String allTab = "tab_all";
	String inboxTab = "tab_inbox";
	String todayTab = "tab_today";
	String overdueTab = "tab_overdue";
	String completeTab = "tab_complete";
	String serverTab = "tab_server";
	String personalTab = "tab_personal";
	String composeTab = "tab_compose";
	String activeTab = "tab_active";

	// sub tab in personal tab
	String outboxTab = "tab_personal_outbox";
	String draftTab = "tab_personal_drafts";
	String deleteTab = "tab_personal_deleted";
	String archieveTab = "tab_personal_archive";

	int ALLDAYCOUNT = 127;
	int WEEKDAYCOUNT = 62;

	String ACCOUNTTYPE = "Account Type";
	String PROGRESSBAR_BUTTON_DISABLE = "PROGRESSBAR_BUTTON_DISABLE";
	String PROGRESSBAR_LABEL = "PROGRESSBAR_LABEL";


	/**
	 * Tag names carry no angle brackets; each closing form is the opening name with a leading
	 * slash, as with TAG_SYNCKEY and TAG_SYNCKEY_CLOSED.
	 */
	String TAG_STATUS = "Status";
	String TAG_SYNCKEY = "SyncKey";
	String TAG_SYNCKEY_CLOSED  ="/SyncKey";

	String TAG_CLIENT_ID = "ClientId";
	String TAG_CID_CLOSE  = "/ClientId";

	String TAG_SERVER_ID = "ServerId";
	String SER_ID_CLOSE_TAG  = "/ServerId";


	String TAG_ADD = "Add";
	String ADD_CLOSE_TAG = "/Add";
	String TAG_DEL = "Delete";
	String DEL_CLOSE_TAG = "/Delete";
	String TAG_CHANGE = "Change";
	String CHANGE_CLOSE_TAG = "/Change";

	String TAG_SUPPORT = "Supported";
	String TAG_COLLECTIONS_CLOSED= "/Collections";

	/**
	 * "/Collection" is a prefix of "/Collections", and "Collection" a prefix of both "Collections"
	 * and "CollectionId", so a startsWith or indexOf test on the shorter name also matches the
	 * longer ones unless those are tested first.
	 */
	String TAG_COLLECTION_CLOSED= "/Collection";
	String TAG_COLLECTONS= "Collections";
	String TAG_COLLECTON= "Collection";
	String TAG_COLLECTIONID= "CollectionId";
	String TAG_COLLECTIONID_CLOSED= "/CollectionId";

	String TAG_COMMANDS= "Commands";
	String TAG_COMMAND_CLOSED= "/Commands";

	String TAG_RESPONSES= "Responses";

	String TAG_SYNC_CLOSED= "/Sync";

	String TAG_APPLICATION_DATA= "ApplicationData";
	String TAG_APPLICATION_CLOSE ="/ApplicationData";

	String TAG_BODY = "Body";

	String TAG_TRUNCATED = "Truncated";

	String ENC_KEY = "VGhpc0lzQVNlY3JldFJtbw==";
	String ENC_KEY2 = "VGhpc0lzQVNlY3JldEtleQ==";
	String ENC_ALGO = "QUVT";
	/**
	 * HTTP header names; EAS_VERSION_KEY and EAS_Version_Key differ only in letter case, and the
	 * HTTP standard treats header names case-insensitively, so both name the same header.
	 */
	String EAS_POLICY = "X-MS-PolicyKey";
	String EAS_VERSION_KEY = "ms-asprotocolversions";
	String EAS_Version_Key = "MS-ASProtocolVersions";
	String EAS_USERAGENT = "User-Agent";
	String EAS_ACCEPT_LANG = "Accept-Language";
	String EAS_EN_US = "en-us";
	String EAS_APPLICATION_VND = "application/vnd.ms-sync.wbxml";
	String EAS_CONTENTLENGTH = "Content-Length";
	String EAS_PROTOCOLVERSION = "MS-ASProtocolVersion";

	/**
	 * Version strings in dotted form; compare them with equals, since as text
	 * "2.5".compareTo("12.1") is positive.
	 */
	String PROTOCOLVERSION121 = "12.1";
	String PROTOCOLVERSION2003 = "2.5";
	String PROTOCOLVERSION2007 = "12.0";

	/**
	 * Query-string prefixes that already end in '=', so a value is appended directly: EAS_CMD +
	 * CMD_SYNC gives "Cmd=Sync"; separate parameters still need an '&' between them.
	 */
	String EAS_CMD = "Cmd=";

	String EAS_DEVICEID = "DeviceId=";

	String EAS_DEVICETYPE = "DeviceType=";
	String EAS_USER = "User=";
	
	/**
	 * Display names at indices 0 to 3; the short provider codes further down run from 13 to 18, so
	 * neither set of numbers can index the other directly.
	 */
	String PROVIDER[] = {"Microsoft Exchange","Lotus Notes","Zimbra","Hotmail"};

	/**
	 * Command names placed after EAS_CMD; for example EAS_CMD + CMD_ITMESTIMATE yields
	 * "Cmd=GetItemEstimate".
	 */
	String CMD_ITMESTIMATE = "GetItemEstimate";
	String CMD_GETATTACHMENT = "GetAttachment";
	String CMD_SENDMAIL = "SendMail";
	String CMD_MOVE = "MoveItems";
	String CMD_SETTING = "Settings";
	String CMD_SMART_REPLY = "SmartReply";
	String CMD_SMART_FWD = "SmartForward";
	String CMD_SYNC = "Sync";
	String CMD_ITMOPERATION = "ItemOperations";
	String CMD_SEARCH= "Search";
	String CMD_MEETING_RESPONSE = "MeetingResponse";
	String CONTENTTYPE = "Content-Type";

	/**
	 * Scheme prefixes already ending in "://", so HTTPS + host + EAS_ACTIVESYNC builds the base
	 * URL; a host ending in '/' would double the slash, because EAS_ACTIVESYNC begins with one.
	 */
	String HTTPS = "https://";
	String HTTP = "http://";
	int CONN_TIMEOUT = 5000;
	int CONN_READ_TIMEOUT = 120000;
	String POST = "POST";
	String ACTION_COMPOSE_MAIL = "compose_email";

	short PING_INTERVAL = 120;
	short ServerFolderFilterType = 3;

	int HTTP_TIMEOUT = 60000;

	/**
	 * The trailing space separates the scheme from the credentials in an Authorization header
	 * value, as in BASIC followed by the Base64 form of user:password.
	 */
	String BASIC = "Basic ";
	/*-----------------Request parameters for HTTP Connection --------------------*/
	String AUTHORIZATION = "Authorization";

	String EAS_ACTIVESYNC = "/Microsoft-Server-ActiveSync";

	char GS = '\u001D'; // '<GS>'
	char RS = '\u001E';// '<RS>'
	char US = '\u001F';// '<US>'
	/**
	 * A char plus a String concatenates rather than adds, so RS + "%3C" is the RS control
	 * character followed by the percent-encoding of '<'; the next line does the same for '>'.
	 */
	String asciiLESSTHAN = RS + "%3C";
	String asciiGREATERTHAN = RS + "%3E";
	
	// Folder Names
	String CLASS_CALENDAR = "Calendar";
	String CLASS_FOLDERS = "Folders";
	String CLASS_TASKS = "Tasks";
	String CLASS_CONTACTS = "Contacts";
	String CLASS_SFOLDERS = "SFolders";
	String CLASS_INBOX = "Inbox";
	String INDEX = "INDEX";
	String SENT_ITEMS_FOLDERNAME = "sent items";
	

	String USERNAME = "USERNAME";
	String EMAIL = "Email";
	String OPERATION = "OPER";
	String OPTIONS = "OPTIONS";
	String ACTION = "ACTION";
	String SEARCH_ARGUMENT = "SEARCH_ARGUMENT";

	// Offline operation types
	String OFFLINE_ADD = "Add";
	String OFFLINE_DELETE = "Delete";
	String OFFLINE_UPDATE = "Update";

	int ACCOUNT_SETUP = 7;

	int PIN_NEVER = 0;
	int PIN_DAILY = 1;
	int PIN_LAUNCH = 2;
	int PIN_PROMPT = 25;

	/**
	 * Menu keys 0 to 8; SETTINGS and GROUPS_KEY share 5, so one switch cannot list both as case
	 * labels.
	 */
	int HELP_KEY = 8;
	int SETTINGS_KEY = 7;
	int ALERTS_KEY = 6;
	int GROUPS_KEY = 5;
	int SETTINGS = 5;
	int SYNC_KEY = 4;
	int CORP_DIARY_KEY = 3;
	int TASK_KEY = 2;
	int CALENDAR_KEY = 1;
	int EMAIL_KEY = 0;
	int ACCOUNT_SAVED = 1;
	int ACCOUNT_SETUP_MAN = 142;

	// Events
	int ADD_ACCOUNT = 31;
	/**
	 * These event codes reuse values from the keys above, such as SECURITY and HELP_KEY at 8,
	 * PROGRESS_BAR and MENU_LAUNCH at 9, and HANDLE_SYNC and SYNC_KEY at 4, so a code alone does
	 * not say which list it belongs to.
	 */
	int SECURITY = 8;
	int PROGRESS_BAR = 9;
	int DISPLAY_DETAILS = 10;
	int HANDLE_SEARCH = 11;
	int HANDLE_SYNC = 4;
	int HANDLE_DEVICELOCK = 141;
	int CALENDAR_PROGRESS_BAR = 2;
	int PROGRESS_VIEW = 33;
	int INTODUCTION_SCREEN = 12;
	int MENU_LAUNCH = 9;
	int APP_LAUNCH = 6;

	String ALERT_MESS = "At least one destination Email address must be specified.";
	
	/**
	 * The leading zero makes 00 an octal literal; it is still 0, but a literal such as 08 would
	 * not compile.
	 */
	int DSTRATTIME = 00;
	int DENDTIME = 23;
	int SFREQUENCY = 60;
	int SSTARTTIME = 23;
	/**
	 * The product 300000 is computed in int and then widened to long; it fits, but a factor large
	 * enough to pass Integer.MAX_VALUE would overflow before the widening.
	 */
	long ATT_TIMEOUT = (5 * 60 * 1000);
	int SENDTIME = 0;

	/**
	 * Task and event modes share values (ADD_NEW_TASK and ADD_NEW_EVENT are both 1, the VIEW codes
	 * both 3), so a mode value alone does not tell a task from an event.
	 */
	int EDIT_TASK = 2;
	int ADD_NEW_TASK = 1;
	int VIEW_TASK = 3;
	int EDIT_EVENT = 4;
	int ADD_NEW_EVENT = 1;
	int VIEW_EVENT = 3;

	int ADVANCED = 0;

	short WINDOWSIZE = 25;
	short SEARCH_PAGE_SIZE = 25;

	short DEFAULT_DEVICE_WIPE_LIMIT = 3;
	long THIRTY_DAYS = 1308215703322L;

	String CALENDER_SYNC_COMP = "Calendar Synchronization completed successfully";
	String TASK_SYNC_COMP = "Tasks Synchronization completed successfully";
	String EMAIL_SYNC = "Email Synchronization completed successfully";
	String CALENDER_MEETING_SENT = "Meeting request has been sent";

	String ALERT_FIELDS_EMPTY = "Missing information, Complete all fields.";
	/**
	 * Pieces joined around an address: ALERT_MESSAT + "a@b@c" + ALERT_MESSATCON reads "...because
	 * the address a@b@c contains more than one "@" sign."; the suffixes start with a space to keep
	 * the address apart from the words after it.
	 */
	String ALERT_MESSAT = "Your email message can not be sent because the address ";
	String ALERT_MESSATCON = " contains more than one \"@\" sign.";
	String ALERT_MESSATDOESNOT = " does not contain the \"@\" sign.";
	String ALERT_DOESNOTAT = " does not contain anything after the \"@\" sign.";
	String ALERT_INCORRECT = " is incorrect/invalid";
	String ALERT_PIN2 = "PIN do not match.";
	String EMAIL_SYNC_NOT_PER = "Email collection was not synchronized. Do you wish to synchronize Email now?";
	String INITIAL_SYNC = "Initial synchronization not performed yet. You must first initiate a sync using the 'Sync Now' option.";
	String ENABLE_EMAIL_COLLECTION = "Collection not enabled. Check the required collection from the 'What to Sync' option.";
	String EMAIL_MMAILSIZE = "Mail size exceeds the max downloadable size of 70kb.";
	String TASKS_SYNC_NOT_PER = "Tasks collection was not synchronized. Do you wish to synchronize Tasks now?";
	int OOF_DURATION_NONE = 0;
	int OOF_DURATION_TODAY = 1;
	int OOF_DURATION_CUSTOM = 2;
	String OOF = "Updated out of office settings successfully";
	String CALENDER_SYNC = "Calendar collection was not synchronized. Do you wish to synchronize Calendar now?";
	String CONTACT_SYNC = "Contacts collection was not synchronized. Do you wish to synchronize Contacts now?";
	String CONTACT_SEARCH = "Enter the search string";
    String CONTACT_SEARCH_DATE = "Enter all the required information";
	String CONTACT_SEARCH_MIN = "Your search string must contain at least 3 characters";
	String LOTUS_CONTACT_SEARCH_MIN = "Your search string must contain at least 4 characters";

	String SEPARATE_INVITEE = "Email address must be seperated with a comma, a semicolon or a space";
	String VALID_INVITEE = "The Organizer cannot be included in the Invitee list";

	String NOTEMESSAGE = "Text entered in the notes field on the phone will be appended to the original notes on the server.";
	String NOTEMESSAGE_OVERWRITE = "Notes is too large to edit. The newly added notes on phone will be overwritten to the original notes on server..";
	String NOTEMESSAGE_LARGE="Notes is too large to edit. The newly added notes on phone will be appended to the original notes on server..";

	String TIME_ALERT = "End Time must be greater than the Start Time";
	String DATE_ALERT = "End Date must be greater than the Start Date";
	String MONDAY = "Mon";
	String TUESDAY = "Tue";
	String WEDNESDAY = "Wed";
	String THURSDAY = "Thu";
	String FRIDAY = "Fri";
	String SATURDAY = "Sat";
	String SUNDAY = "Sun";
	String[] conWeekLabel = { "Sunday", "Monday", "Tuesday", "Wednesday",
			"Thursday", "Friday", "Saturday" };
	String[] weekLabel = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	/**
	 * Twenty-four labels indexed by hour of day on a 12-hour clock: hoursLabel[0] and
	 * hoursLabel[12] are both "12", and hoursLabel[13] is "1".
	 */
	String[] hoursLabel = { "12", "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "11", "12", "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "11" };
	String[] monthLabel = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };

	String SCHEDULESYNC = "ScheduleSync";
	String DIRECTPUSH = "DirectPush";
	String SYNCTab = "tab_SYNC";
	String DPTab = "tab_DP";
	String DPday = "Week";
	String FULL_SYNC_CONF = "Full Sync may take several minutes. The information in the selected Collections will be erased on the Phone before starting a new Synchronization. Proceed with Full Sync? ";
	String FULL_SYNC = "Select at least one collection";
	String DATAWIPE_COMPLETED = "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.";
	String SH_OFF = "Periodic Sync will be turned OFF, Proceed?";
	String SH_ON = "Periodic Sync will be turned ON, Proceed?";
	String DP_SCHEDULESYNCONOFF = "Default schedule will be turned ON, Proceed?";
	String DP_ON = "Direct Push will be turned ON, Proceed?";
	String DP_OFF = "Direct Push will be turned OFF, Proceed?";
	/**
	 * Read as hours of the day, 7 and 19 both get the label "7" from hoursLabel, so that label
	 * alone does not tell morning from evening.
	 */
	int customSENDTIME = 7;
	int customeSTARTTIME = 19;
	short customDPSTIME = 7;
	short customDPETIME = 19;
	
	/**
	 * Four pipe-separated fields with a trailing pipe; splitting on "\\|" returns four elements
	 * because String.split drops trailing empty strings.
	 */
	String AUTHFAILED = "OK|Success|Enabled|AuthFailed|";
	String PURCHASED = "OK|Success|Enabled|PurchaseValid|";
	String EXPIRED = "OK|Success|Disabled|TrialExpired|";
	String GOOGLEEASURL = "m.google.com";
	String HOTMAILEASURL = "m.hotmail.com";
	/* For Provider Type */
	short LOTUS = 14;
	short MS_EXCH = 13;
	short ZIMBRA = 16;
	short GOOGLE = 15;
	short HOTMAIL = 17;
	short OTHEREMAIL = 18;

	String ADDRESS_FIELD_SEPERATOR = ",";

	String WIPE_ACTION = "com.galmeren.eas.remotewipe";
	String FOLDERSYNC = "FolderSync";

	// Contact field keys
	String[] KEYS = { "SERVERID", "FNAME", "MNAME", "LNAME", "JOBTITLE",
			"COMPANYNAME", "FAX", "HOME", "MOBILE", "OTHER", "WORK", "EMAIL1",
			"EMAIL2", "EMAIL3", "IM_ADDRESS", "HOMEADD_STREET", "HOMEADD_CITY",
			"HOMEADD_STATE", "HOMEADD_COUNTRY", "HOMEADD_POSTALCODE",
			"WORKADD_STREET", "WORKADD_CITY", "WORKADD_STATE", "WORKADD_COUNTRY",
			"WORKADD_POSTALCODE", "OTHERADD_STREET", "OTHERADD_CITY",
			"OTHERADD_STATE", "OTHERADD_COUNTRY", "OTHERADD_POSTALCODE", "NOTES",
			"STATUS", "OFFICELOCATION" };
	/**
	 * KEYS lists 33 contact field keys starting with SERVERID; KEYS_UPDATE repeats all 33 in the
	 * same order and adds DELETED_ITEMS at index 33, so an index below 33 names the same field in
	 * both.
	 */
	String[] KEYS_UPDATE = { "SERVERID", "FNAME", "MNAME", "LNAME", "JOBTITLE",
			"COMPANYNAME", "FAX", "HOME", "MOBILE", "OTHER", "WORK", "EMAIL1",
			"EMAIL2", "EMAIL3", "IM_ADDRESS", "HOMEADD_STREET", "HOMEADD_CITY",
			"HOMEADD_STATE", "HOMEADD_COUNTRY", "HOMEADD_POSTALCODE",
			"WORKADD_STREET", "WORKADD_CITY", "WORKADD_STATE", "WORKADD_COUNTRY",
			"WORKADD_POSTALCODE", "OTHERADD_STREET", "OTHERADD_CITY",
			"OTHERADD_STATE", "OTHERADD_COUNTRY", "OTHERADD_POSTALCODE", "NOTES",
			"STATUS", "OFFICELOCATION", "DELETED_ITEMS" };
	/**
	 * Both entries have the same text as in KEYS, where they sit at indices 0 and 31.
	 */
	String[] KEYS_REFERENCE = { "SERVERID", "STATUS" };
}
