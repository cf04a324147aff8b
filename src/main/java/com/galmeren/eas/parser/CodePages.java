/*
 * Holds the ActiveSync WBXML code pages as lookup tables that are built once from two static
 * tables. The namespace table maps names to page numbers. Each page's space-separated tag list is
 * turned, by position, into {tag, hex token} pairs that start at token 5. Callers reach one shared
 * copy through instance(). getCodePage(int) serves the tag pairs of a page, which
 * HttpConnection.tagName scans to name each decoded tag, and getCodePage() serves the namespace
 * pairs. destroy() drops the shared copy, so the next instance() call rebuilds the tables from the
 * static strings.
 */
package com.galmeren.eas.parser;

/**
 * The ActiveSync WBXML code pages [MS-ASWBXML]: the namespaces with their page numbers and, for
 * each page, its tags with their tokens. Numbers are hex strings without a prefix, as xml2wbxml
 * parses them with radix 16.
 */
public class CodePages {

	/**
	 * Shared copy, made lazily by instance() and cleared by destroy(). The tables it holds are not
	 * changed after construction, so a rebuild gives the same contents.
	 */
	private static CodePages instance = null;

	/** Namespace name and hex page; the older protocol names stand after the current ones. */
	private static final String[][] NAMESPACES = { { "AirSync", "0" },
			{ "Contacts", "1" }, { "POOMCONTACTS", "1" }, { "Email", "2" },
			{ "POOMMAIL", "2" }, { "AirNotify", "3" }, { "Calendar", "4" },
			{ "POOMCAL", "4" }, { "Move", "5" }, { "GetItemEstimate", "6" },
			{ "ItemEstimate", "6" }, { "FolderHierarchy", "7" },
			{ "MeetingResponse", "8" }, { "Tasks", "9" }, { "POOMTASKS", "9" },
			{ "ResolveRecipients", "A" }, { "ValidateCert", "B" },
			{ "Contacts2", "C" }, { "POOMCONTACTS2", "C" }, { "Ping", "D" },
			{ "Provision", "E" }, { "Search", "F" }, { "GAL", "10" },
			{ "AirSyncBase", "11" }, { "Settings", "12" },
			{ "DocumentLibrary", "13" }, { "ItemOperations", "14" },
			{ "ComposeMail", "15" }, { "Email2", "16" }, { "Notes", "17" } };

	/** Tags of each page in token order from 0x05; "-" marks a token the page does not use. */
	private static final String[] TAGS = {
			// 0 AirSync
			"Sync Responses Add Change Delete Fetch SyncKey ClientId ServerId Status Collection Class Version CollectionId GetChanges MoreAvailable WindowSize Commands Options FilterType Truncation RTFTruncation Conflict Collections ApplicationData DeletesAsMoves NotifyGUID Supported SoftDelete MIMESupport MIMETruncation Wait Limit Partial ConversationMode MaxItems HeartbeatInterval",
			// 1 Contacts
			"Anniversary AssistantName AssistantPhoneNumber Birthday Body BodySize BodyTruncated Business2PhoneNumber BusinessAddressCity BusinessAddressCountry BusinessAddressPostalCode BusinessAddressState BusinessAddressStreet BusinessFaxNumber BusinessPhoneNumber CarPhoneNumber Categories Category Children Child CompanyName Department Email1Address Email2Address Email3Address FileAs FirstName Home2PhoneNumber HomeAddressCity HomeAddressCountry HomeAddressPostalCode HomeAddressState HomeAddressStreet HomeFaxNumber HomePhoneNumber JobTitle LastName MiddleName MobilePhoneNumber OfficeLocation OtherAddressCity OtherAddressCountry OtherAddressPostalCode OtherAddressState OtherAddressStreet PagerNumber RadioPhoneNumber Spouse Suffix Title WebPage YomiCompanyName YomiFirstName YomiLastName CompressedRTF Picture Alias WeightedRank",
			// 2 Email
			"Attachment Attachments AttName AttSize Att0Id AttMethod AttRemoved Body BodySize BodyTruncated DateReceived DisplayName DisplayTo Importance MessageClass Subject Read To Cc From ReplyTo AllDayEvent Categories Category DtStamp EndTime InstanceType BusyStatus Location MeetingRequest Organizer RecurrenceId Reminder ResponseRequested Recurrences Recurrence Type Until Occurrences Interval DayOfWeek DayOfMonth WeekOfMonth MonthOfYear StartTime Sensitivity TimeZone GlobalObjId ThreadTopic MIMEData MIMETruncated MIMESize InternetCPID Flag Status ContentClass FlagType CompleteTime DisallowNewTimeProposal",
			// 3 AirNotify
			"Notify Notification Version Lifetime DeviceInfo Enable Folder ServerId DeviceAddress ValidCarrierProfiles CarrierProfile Status Responses Devices Device Id Expiry NotifyGUID DeviceFriendlyName",
			// 4 Calendar
			"TimeZone AllDayEvent Attendees Attendee Email Name Body BodyTruncated BusyStatus Categories Category CompressedRTF DtStamp EndTime Exception Exceptions Deleted ExceptionStartTime Location MeetingStatus OrganizerEmail OrganizerName Recurrence Type Until Occurrences Interval DayOfWeek DayOfMonth WeekOfMonth MonthOfYear Reminder Sensitivity Subject StartTime UID AttendeeStatus AttendeeType Attachment Attachments AttName AttSize AttOid AttMethod AttRemoved DisplayName DisallowNewTimeProposal ResponseRequested AppointmentReplyTime ResponseType CalendarType IsLeapMonth FirstDayOfWeek OnlineMeetingConfLink OnlineMeetingExternalLink",
			// 5 Move
			"MoveItems Move SrcMsgId SrcFldId DstFldId Response Status DstMsgId",
			// 6 GetItemEstimate
			"GetItemEstimate Version Collections Collection Class CollectionId DateTime Estimate Response Status",
			// 7 FolderHierarchy
			"Folders Folder DisplayName ServerId ParentId Type Response Status ContentClass Changes Add Delete Update SyncKey FolderCreate FolderDelete FolderUpdate FolderSync Count Version",
			// 8 MeetingResponse
			"CalendarId CollectionId MeetingResponse RequestId Request Result Status UserResponse Version InstanceId",
			// 9 Tasks
			"Body BodySize BodyTruncated Categories Category Complete DateCompleted DueDate UtcDueDate Importance Recurrence Type Start Until Occurrences Interval DayOfMonth DayOfWeek WeekOfMonth MonthOfYear Regenerate DeadOccur ReminderSet ReminderTime Sensitivity StartDate UtcStartDate Subject CompressedRTF OrdinalDate SubOrdinalDate CalendarType IsLeapMonth FirstDayOfWeek",
			// A ResolveRecipients
			"ResolveRecipients Response Status Type Recipient DisplayName EmailAddress Certificates Certificate MiniCertificate Options To CertificateRetrieval RecipientCount MaxCertificates MaxAmbiguousRecipients CertificateCount Availability StartTime EndTime MergedFreeBusy Picture MaxSize Data MaxPictures",
			// B ValidateCert
			"ValidateCert Certificates Certificate CertificateChain CheckCRL Status",
			// C Contacts2
			"CustomerId GovernmentId IMAddress IMAddress2 IMAddress3 ManagerName CompanyMainPhone AccountName NickName MMS",
			// D Ping
			"Ping AutdState Status HeartbeatInterval Folders Folder Id Class MaxFolders",
			// E Provision
			"Provision Policies Policy PolicyType PolicyKey Data Status RemoteWipe EASProvisionDoc DevicePasswordEnabled AlphanumericDevicePasswordRequired RequireStorageCardEncryption PasswordRecoveryEnabled - AttachmentsEnabled MinDevicePasswordLength MaxInactivityTimeDeviceLock MaxDevicePasswordFailedAttempts MaxAttachmentSize AllowSimpleDevicePassword DevicePasswordExpiration DevicePasswordHistory AllowStorageCard AllowCamera RequireDeviceEncryption AllowUnsignedApplications AllowUnsignedInstallationPackages MinDevicePasswordComplexCharacters AllowWiFi AllowTextMessaging AllowPOPIMAPEmail AllowBluetooth AllowIrDA RequireManualSyncWhenRoaming AllowDesktopSync MaxCalendarAgeFilter AllowHTMLEmail MaxEmailAgeFilter MaxEmailBodyTruncationSize MaxEmailHTMLBodyTruncationSize RequireSignedSMIMEMessages RequireEncryptedSMIMEMessages RequireSignedSMIMEAlgorithm RequireEncryptionSMIMEAlgorithm AllowSMIMEEncryptionAlgorithmNegotiation AllowSMIMESoftCerts AllowBrowser AllowConsumerEmail AllowRemoteDesktop AllowInternetSharing UnapprovedInROMApplicationList ApplicationName ApprovedApplicationList Hash",
			// F Search
			"Search - Store Name Query Options Range Status Response Result Properties Total EqualTo Value And Or FreeText - DeepTraversal LongId RebuildResults LessThan GreaterThan - - UserName Password ConversationId Picture MaxSize MaxPictures",
			// 10 GAL
			"DisplayName Phone Office Title Company Alias FirstName LastName HomePhone MobilePhone EmailAddress Picture Status Data",
			// 11 AirSyncBase
			"BodyPreference Type TruncationSize AllOrNone - Body Data EstimatedDataSize Truncated Attachments Attachment DisplayName FileReference Method ContentId ContentLocation IsInline NativeBodyType ContentType Preview BodyPartPreference BodyPart Status",
			// 12 Settings
			"Settings Status Get Set Oof OofState StartTime EndTime OofMessage AppliesToInternal AppliesToExternalKnown AppliesToExternalUnknown Enabled ReplyMessage BodyType DevicePassword Password DeviceInformation Model IMEI FriendlyName OS OSLanguage PhoneNumber UserInformation EmailAddresses SmtpAddress UserAgent EnableOutboundSMS MobileOperator PrimarySmtpAddress Accounts Account AccountId AccountName UserDisplayName SendDisabled - RightsManagementInformation",
			// 13 DocumentLibrary
			"LinkId DisplayName IsFolder CreationDate LastModifiedDate IsHidden ContentLength ContentType",
			// 14 ItemOperations
			"ItemOperations Fetch Store Options Range Total Properties Data Status Response Version Schema Part EmptyFolderContents DeleteSubFolders UserName Password Move DstFldId ConversationId MoveAlways",
			// 15 ComposeMail
			"SendMail SmartForward SmartReply SaveInSentItems ReplaceMime - Source FolderId ItemId LongId InstanceId Mime ClientId Status AccountId",
			// 16 Email2
			"UmCallerID UmUserNotes UmAttDuration UmAttOrder ConversationId ConversationIndex LastVerbExecuted LastVerbExecutionTime ReceivedAsBcc Sender CalendarType IsLeapMonth AccountId FirstDayOfWeek MeetingMessageType",
			// 17 Notes
			"Subject MessageClass LastModifiedDate Categories Category" };

	/**
	 * Indexed by page number, because TAGS lists the pages in order from 0 to 0x17. Each entry
	 * holds that page's {tag, hex token} pairs in token order, with the "-" gaps left out.
	 */
	private String[][][] pages;

	/**
	 * Builds the tables on the first call and returns the same object on later calls until
	 * destroy() is called.
	 */
	public static CodePages instance() {
		if (instance == null) {
			instance = new CodePages();
		}
		return instance;
	}

	/**
	 * Turns each page string into its pairs. A tag's token is its position in the split list plus
	 * 5. A "-" still takes up a position, so the tags after it keep their protocol token. Example
	 * on AirSyncBase (0x11): BodyPreference is 5, Type 6, TruncationSize 7, AllOrNone 8, the "-"
	 * holds 9, Body is A and Data is B. Page 0x11 with token 0x0B is the pair
	 * HttpConnection.decode watches for body text.
	 */
	private CodePages() {
		pages = new String[TAGS.length][][];
		for (int p = 0; p < TAGS.length; p++) {
			// Splits on single spaces. Two spaces in a row would give an empty name, which is kept
			// as a tag and shifts every later token on that page by one.
			String[] names = TAGS[p].split(" ");
			// The first pass only counts the real names, so the page's array gets no empty slots
			// for the gaps.
			int count = 0;
			for (int i = 0; i < names.length; i++) {
				if (!names[i].equals("-"))
					count++;
			}
			pages[p] = new String[count][];
			// count is reused as the fill index in the second pass. i keeps counting every
			// position, gaps included, so only i decides the token.
			count = 0;
			for (int i = 0; i < names.length; i++) {
				if (!names[i].equals("-")) {
					// Tokens are uppercase hex with no prefix or padding. Position 0 gives "5" and
					// position 5 gives "A". On the Email page, MIMEData at position 49 gives "36",
					// the token HttpConnection.decode checks for MIME text.
					pages[p][count++] = new String[] { names[i],
							Integer.toHexString(i + 5).toUpperCase() };
				}
			}
		}
	}

	/** The namespaces: {namespace name, hex page}. */
	public String[][] getCodePage() {
		// The same page number appears under more than one name; for example, Email and POOMMAIL
		// both give "2".
		return NAMESPACES;
	}

	/** The tags of one page: {tag, hex token}; empty for a page that is not known. */
	public String[][] getCodePage(int page) {
		// Page numbers outside 0 to 0x17 return an empty array instead of throwing.
		// HttpConnection.tagName then finds no match and names the tag NULL_STRING.
		if (page < 0 || page >= pages.length) {
			return new String[0][];
		}
		return pages[page];
	}

	/**
	 * Drops the shared tables, so the next instance() call builds a new copy from TAGS.
	 */
	public static void destroy() {
		instance = null;
	}
}
