/*
 * Holds one mail or calendar item as plain mutable state: addresses, subject and body text,
 * attachment details, meeting fields, recurrence fields and sync bookkeeping such as collection
 * ID, DS key, folder name, flag and cmd. Each setter stores its argument as given, with no checks.
 * Each String getter passes its field through validated, so callers get "" instead of null for
 * anything never set. Numeric getters return the raw field, so those fields' start values (-1, 0
 * or 1) show through until a setter runs. Calls can come in any order.
 */
package com.galmeren.eas.email;

public class EmailBean {

	/**
	 * sMailID and sID are separate fields with separate accessors; setting one leaves the other
	 * unchanged.
	 */
	private String sMailID = null;
	private String sID = null;
	private String sTo = null;
	private String sCc = null;
	private String sBCc = null;
	private String sFrom = null;
	private String sSubject = null;
	/**
	 * Starts at -1, so getDate returns -1 until setDate runs; it is unrelated to the String sDate
	 * that setSearchDate and getSearchDate use.
	 */
	private long lDate = -1;
	private String sDate = null;
	private String sReadStatus = null;
	private String sBody = null;
	private String sMoreBody = null;
	private String sMailClass = null;
	/**
	 * Starts at 0 and getMailSize returns it unchanged, so 0 can mean either "not set" or a real
	 * size of 0.
	 */
	private int iMailSize = 0;
	private String sATTDetails = null;
	/**
	 * Kept apart from sATTDetails; each has its own getter, and both getters trim.
	 */
	private String sLocalATTDetails = null;
	private String sAllDayEvent = null;
	private String sStartTime = null;
	private String sDTStamp = null;
	private String sEndTime = null;
	private String sInstanceType = null;
	private String sLocation = null;
	private String sOrganizer = null;
	private String sResponseRequested = null;
	private String sSensitvity = null;
	private String sIntDBusyStatus = null;
	private String sTimeZone = null;
	private String sGlobalObjId = null;
	private String sReminder = null;
	private String sTruncated = null;
	private String sMTruncated = null;
	/**
	 * Starts at 0; getMailIndex returns it unchanged.
	 */
	private int iMailIndex = 0;
	/**
	 * Starts at 1, so getMailPriority returns 1 when no priority was ever set.
	 */
	private int iPriority = 1;
	private String sPlainText = null;
	/**
	 * Starts at 0; getPlainCheck returns it unchanged.
	 */
	private int iPlainCheck = 0;
	private String sCollectionID = null;
	/**
	 * A short starting at -1; setTypeOfSend takes a short, so a caller holding an int must cast.
	 */
	private short sTypeOfSend = -1;
	private String sDSKey = null;
	final char Subs = ' ';
	/**
	 * Recurrence fields are all Strings; each getter returns "" while its field is unset.
	 */
	private String RECURSIVE_TYPE = null; 
	private String RECURSIVE_INTERVAL = null;
	private String RECURSIVE_OCCUR = null;
	private String RECURSIVE_DAYWEEK = null;
	private String RECURSIVE_DAYMONTH = null;
	private String RECURSIVE_WEEKMONTH = null;
	private String RECURSIVE_MONTHYEAR = null;
	private String RECURSIVE_UNTIL = null;
	private String SIGNATURE = null;
	/**
	 * An int rather than a boolean, returned by isFromSearch; starts at 0.
	 */
	private int fromSearch = 0;
	private String sFolderName=null;
	/**
	 * Starts at -1, and getFlag returns it unchanged.
	 */
	private int flag=-1;
	private String cmd=null;

	 
  
	public void setID(String sID) {
		this.sID = sID;
	}
	
	/**
	 * Reads sID, not sMailID; gives "" when unset.
	 */
	public String getID() {
		return validated(sID);
	}


	public void setMailID(String sMailiD) {
		this.sMailID = sMailiD;
	}

	/**
	 * Sets only the long lDate; getSearchDate does not reflect it.
	 */
	public void setDate(long lDate) {
		this.lDate = lDate;
	}


	public void setTO(String To) {
		this.sTo = To;
	}
	public void setCC(String CC) {
		this.sCc = CC;
	}
	
	public void setBCC(String bcc) {
		this.sBCc = bcc;
	}
	
	public String getBCC() {
		return validated(sBCc);
	}

	public void setFrom(String From) {
		this.sFrom = From;
	}

	public void setSubject(String Subject) {
		this.sSubject = Subject;
	}

	public void setBody(String Body) {
		this.sBody = Body;
	}

	public void setMoreBody(String Morebody) {
		this.sMoreBody = Morebody;
	}

	public void setReadStatus(String ReadStatus) {
		this.sReadStatus = ReadStatus;
	}

	public void setMailClass(String MailClass) {
		this.sMailClass = MailClass;
	}

	public void setAttachmentDetails(String AttachmentDetails) {
		this.sATTDetails = AttachmentDetails;
	}
	
	public void setTruncated(String Truncated) {
		this.sTruncated = Truncated;
	}
	
	public void setMTruncated(String Truncated) {
		this.sMTruncated = Truncated;
	}
	
	public void setAllDayEvent(String AllDayEvent) {
		this.sAllDayEvent = AllDayEvent;
	}
	
	public void setStartTime(String StartTime) {
		this.sStartTime = StartTime;
	}
	
	public void setEndTime(String EndTime) {
		this.sEndTime = EndTime;
	}
	
	public void setDTStamp(String DTStamp) {
		this.sDTStamp = DTStamp;
	}
	
	public void setInstanceType(String InstanceType) {
		this.sInstanceType = InstanceType;
	}
	
	public void setLocation(String Location) {
		this.sLocation = Location;
	}
	
	public void setOrganizer(String Organizer) {
		this.sOrganizer = Organizer;
	}
	
	public void setResponseRequested(String ResponseRequested) {
		this.sResponseRequested = ResponseRequested;
	}
	
	public void setSensitvity(String Sensitvity) {
		this.sSensitvity = Sensitvity;
	}
	
	public void setIntDBusyStatus(String IntDBusyStatus) {
		this.sIntDBusyStatus = IntDBusyStatus;
	}
	
	public void setTimeZone(String TimeZone) {
		this.sTimeZone = TimeZone;
	}
	
	public void setGlobalObjId(String GlobalObjId) {
		this.sGlobalObjId = GlobalObjId;
	}
	
	public void setReminder(String Reminder) {
		this.sReminder = Reminder;
	}
	
	public void setMailIndex(int MailIndex) {
		this.iMailIndex = MailIndex;
	}
	
	/**
	 * Fills the String sDate read by getSearchDate; lDate and getDate are left as they were.
	 */
	public void setSearchDate(String sdate) {
		this.sDate = sdate;
	}
	
	public void setMailPriority(int priority) {
		this.iPriority = priority;
	}
	
	public void setMailSize(int Mailsize) {
		this.iMailSize = Mailsize;
	}
	public void setPlainText(String plaintext) {
		this.sPlainText = plaintext;
	}
	public void setPlainCheck(int check) {
		this.iPlainCheck = check;
	}


	public String getMailID() {
		return validated(sMailID);
	}

	public int getMailSize(){
		return iMailSize;
	}

	public long getDate() {
		return lDate;
	}

	public String getTO() {
		return validated(sTo);
	}
	
	public String getCC() {
		return validated(sCc);
	}

	public String getFrom() {
		return validated(sFrom);
	}

	public String getSubject() {
		return validated(sSubject);
	}

	public String getBody() {
		return validated(sBody);
	}

	public String getReadStatus() {
		return validated(sReadStatus);
	}

	public String getMailClass() {
		return validated(sMailClass);
	}
	public String getAttachmentDetails() {
		// validated runs first, so trim never sees null: an unset field gives "", and "  a.pdf "
		// gives "a.pdf".
		return validated(sATTDetails).trim();
	}
	
	public String getLocalAttachmentDetails() {
		// Same handling as getAttachmentDetails, applied to the local attachment field.
		return validated(sLocalATTDetails).trim();
	}

	public void setLocalAttachmentDetails(String temp) {
		sLocalATTDetails = temp;
	}
	
	
	public String getTruncated() {
		return validated(sTruncated);
	}
	
	public String getMTruncated() {
		return validated(sMTruncated);
	}
	
	public String getAllDayEvent() {
		return validated(sAllDayEvent);
	}
	
	public String getStartTime() {
		return validated(sStartTime);
	}
	
	public String getEndTime() {
		return validated(sEndTime);
	}
	
	public String getInstanceType() {
		return validated(sInstanceType);
	}
	
	public String getLocation() {
		return validated(sLocation);
	}
	
	public String getOrganizer() {
		return validated(sOrganizer);
	}
	
	public String getResponseRequested() {
		return validated(sResponseRequested);
	}
	
	public String getSensitvity() {
		return validated(sSensitvity);
	}
	
	public String getIntDBusyStatus() {
		return validated(sIntDBusyStatus);
	}
	
	public String getTimeZone() {
		return validated(sTimeZone);
	}
	
	public String getGlobalObjId() {
		return validated(sGlobalObjId);
	}
	
	public String getReminder() {
		return validated(sReminder);
	}
	
	public String getDTStamp() {
		return validated(sDTStamp);
	}
	
	public int getMailIndex() {
		return iMailIndex;
	}
	
	public String getMoreBody() {
		return validated(sMoreBody);
	}
	
	/**
	 * Stores into sCollectionID, which getCollectionID reads back despite the different method
	 * name.
	 */
	public void setCollection(String collectionID) {
		this.sCollectionID = collectionID;
	}
	
	public String getCollectionID() {
		return validated(sCollectionID);
	}
	
	public void setTypeOfSend(short type) {
		this.sTypeOfSend = type;
	}
	
	/**
	 * Returns -1 until setTypeOfSend runs.
	 */
	public short getTypeOfSend() {
		return sTypeOfSend;
	}
	
	public void setDSKey(String key) {
		this.sDSKey = key;
	}
	
	public String getDSKey() {
		return validated(sDSKey);
	}
	
	public String getSearchDate() {
		return validated(sDate);
	}
	
	public int getMailPriority() {
		return iPriority;
	}
	
	public String getRecursiveType() {
		return validated(RECURSIVE_TYPE);
	}

	public void setRecursiveType(String RecursiveType) {
		this.RECURSIVE_TYPE = RecursiveType;
	}

	public String getRecursiveInterval() {
		return validated(RECURSIVE_INTERVAL);
	}

	public void setRecursiveInterval(String RecursiveInterval) {
		this.RECURSIVE_INTERVAL = RecursiveInterval;
	}
	
	public String getRecursiveOccur() {
		return validated(RECURSIVE_OCCUR);
	}

	public void setRecursiveOccur(String RecursiveOccur) {
		this.RECURSIVE_OCCUR = RecursiveOccur;
	}
	
	public String getRecursiveDayWeek() {
		return validated(RECURSIVE_DAYWEEK);
	}

	public void setRecursiveDayWeek(String RecursiveDayWeek) {
		this.RECURSIVE_DAYWEEK = RecursiveDayWeek;
	}
	
	public String getRecursiveDayMonth() {
		return validated(RECURSIVE_DAYMONTH);
	}

	public void setRecursiveDayMonth(String RecursiveDayMonth) {
		this.RECURSIVE_DAYMONTH = RecursiveDayMonth;
	}
	
	public String getRecursiveWeekMonth() {
		return validated(RECURSIVE_WEEKMONTH);
	}

	public void setRecursiveWeekMonth(String RecursiveWeekMonth) {
		this.RECURSIVE_WEEKMONTH = RecursiveWeekMonth;
	}
	
	/**
	 * Reads the field written by setRecursiveMonthYear; the two names differ in case.
	 */
	public String getRecursiveMonthyear() {
		return validated(RECURSIVE_MONTHYEAR);
	}

	public void setRecursiveMonthYear(String RecursiveMonthYear) {
		this.RECURSIVE_MONTHYEAR = RecursiveMonthYear;
	}
	
	public String getRecursiveUntil() {
		return validated(RECURSIVE_UNTIL);
	}

	public void setRecursiveUntil(String RecursiveUntil) {
		this.RECURSIVE_UNTIL = RecursiveUntil;
	}
	
	public String getSignature() {
		return validated(SIGNATURE);
	}

	public void setSignature(String sign) {
		this.SIGNATURE = sign;
	}
	
	/**
	 * Returns the int as stored (0 by default), not a boolean.
	 */
	public int isFromSearch() {
		return fromSearch;
	}

	public void setFromSearch(int fsearch) {
		this.fromSearch = fsearch;
	}
	
	public String getPlainText() {
		return validated(sPlainText);
	}
	
	public int getPlainCheck() {
		return iPlainCheck;
	}

	public void setFolderName(String sFolder){
		this.sFolderName=sFolder;
	}

	public String getFolderName(){
		return validated(this.sFolderName);
	}

	public void setFlag(int flag){
		this.flag = flag;
	}

	/**
	 * Returns -1 until setFlag runs.
	 */
	public int getFlag(){
		return flag;
	}
	public void setCmd(String cmd){
		this.cmd = cmd;
	}
	
	public String getCmd(){
		   return validated(this.cmd);
	}
	/**
	 * Maps null to "" and returns any other value unchanged, without trimming; this is why String
	 * getters never return null, but an unset field and one set to "" look the same to callers.
	 */
	private String validated(String inp) {
		return (inp == null ? "" : inp);
	}




}
