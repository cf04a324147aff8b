/*
 * Holds one calendar event's fields as strings, mostly filled by plain setters and read back
 * through getters that turn null into an empty string. The start and end setters also parse their
 * compact date-time text into epoch milliseconds through convertTimeToMillis, so each string
 * normally has a long copy beside it. dateDownComparator sorts on that long start value. The
 * exception fields, sEventStatus and sEditEvent start as null while the rest start empty, but
 * their getters still return empty strings. Each parse overwrites the same instance scratch fields
 * (calendar, year, month, day and result).
 */
package com.galmeren.eas.calendar;

import java.util.Calendar;

public class EventBean {

    private String sTitle = "";
    private String sSerId = "";
    private String sTimeZone = "";
    private String sStartTime = "";
    private String sUID = "";
    private String sOrgName = "";
    private String sOrgEmail = "";
    private String sEndTime = "";
    private String sRecuType = "";
    private String sRecuInt = "";
    private String sRecuOcr = "";
    private String sRecuDay = "";
    private String sRecuDayInMonth = "";
    private String sRecuIns = "";
    private String sRecuMonth = "";
    private String sRecuUntil = "";
    private String sAllDay = "";
    private String sReminder = "";
    private String sMeetingStatus = "";
    private String sLocation = "";
    private String sTimeStamp = "";
    private String sException = "";
    private String sNotes = "";
    private String sSensitivity = "";
    private String sBusyStatus = "";
    private String sAttendees = "";
    /**
     * These start as null rather than empty, and their getters hide that, so a caller reading them
     * cannot tell an unset value from one set to null.
     */
    private String ExcepDeleted = null;
    private String ExcepDeleteSD = null;
    private String ExcepDTStamp = null;
    private String ExcepStartTime = null;
    private String ExcepSubject = null;
    private String ExcepLocation = null;
    private String ExcepEndTime = null;
    private String ExcepBody = null;
    private String ExcepAllDEvent = null;
    private String ExcepBusyS = null;
    private String ExcepReminder = null;
    private String ExcepSensitivity = null;
    private String sEventStatus = null;
    private String sEditEvent = null;
    private String eventTone = "";
    private String eventVibration = "";
    /**
     * Epoch milliseconds parsed from the start and end strings; both stay 0 until a start or end
     * setter, or its long variant, runs.
     */
    private long lStartDateTime = 0;
    private long lEndDateTime = 0;
    private int mailStatus;
    /**
     * Scratch state for convertTimeToMillis: every call reassigns these, so they only reflect the
     * most recent parse, whether it was a start or an end value.
     */
    long lMillisecond = 0;
    /**
     * Built at construction, but each parse replaces it with a fresh instance, so its value here
     * is never read by the conversion.
     */
    Calendar calendar = Calendar.getInstance();
    int iYear, iMonth, iDate;
    private String accountid = null;

    public void setTitle(String ssTitle) {
        this.sTitle = ssTitle;
    }

    public void setServerID(String ssServerID) {
        this.sSerId = ssServerID;
    }

    public void setTimeZone(String ssTimeZone) {
        this.sTimeZone = ssTimeZone;
    }

    /**
     * The text is parsed before it is stored. If it is null, shorter than 8 characters, or has
     * non-numeric date digits, the exception escapes and leaves both sStartTime and lStartDateTime
     * unchanged.
     */
    public void setStartDateTime(String ssStartDateTime) {
        setLongStartDateTime(ssStartDateTime);
        this.sStartTime = ssStartDateTime;
    }

    public void setUID(String ssUID) {
        this.sUID = ssUID;
    }

    public void setOrganizerName(String ssOrgName) {
        this.sOrgName = ssOrgName;
    }

    public void setOrganizerEmail(String ssOrgEmail) {
        this.sOrgEmail = ssOrgEmail;
    }

    /**
     * Same parse-then-store order as the start setter, so a bad end string leaves sEndTime and
     * lEndDateTime unchanged.
     */
    public void setEndDateTime(String ssEndDateTime) {
        setLongEndDateTime(ssEndDateTime);
        this.sEndTime = ssEndDateTime;
    }

    public void setRecurType(String ssRecurType) {
        this.sRecuType = ssRecurType;
    }

    public void setRecurInterval(String ssRecurInterval) {
        this.sRecuInt = ssRecurInterval;
    }

    public void setRecurOccurence(String ssRecurOcc) {
        this.sRecuOcr = ssRecurOcc;
    }

    public void setRecurDayOFWeek(String ssRecurDayofWeek) {
        this.sRecuDay = ssRecurDayofWeek;
    }

    public void setRecurDayInMonth(String ssRecurDayInMonth) {
        this.sRecuDayInMonth = ssRecurDayInMonth;
    }

    public void setRecurInstance(String ssRecurInstance) {
        this.sRecuIns = ssRecurInstance;
    }

    public void setRecurMonth(String sRecurMonth) {
        this.sRecuMonth = sRecurMonth;
    }

    public void setRecurUntil(String ssUntilDate) {
        this.sRecuUntil = ssUntilDate;
    }

    public void setAllDayEvent(String ssAllDAyEvent) {
        this.sAllDay = ssAllDAyEvent;
    }

    public void setReminder(String ssReminder) {
        this.sReminder = ssReminder;
    }

    public void setMeetingStatus(String ssMeetStatus) {
        this.sMeetingStatus = ssMeetStatus;
    }

    public void setLocation(String ssLocation) {
        this.sLocation = ssLocation;
    }

    public void setTimeStamp(String ssTimeStamp) {
        this.sTimeStamp = ssTimeStamp;
    }

    public void setNotes(String ssNotes) {
        this.sNotes = ssNotes;
    }

    public void setSensitivity(String ssSensitivity) {
        this.sSensitivity = ssSensitivity;
    }

    public void setBusyStatus(String ssBusyStatus) {
        this.sBusyStatus = ssBusyStatus;
    }

    public void setAttendees(String ssAttendees) {
        this.sAttendees = ssAttendees;
    }

    public void setExcepDeleted(String ssExcepDeleted) {
        this.ExcepDeleted = ssExcepDeleted;
    }

    public void setExcepDeleteSD(String ssExcepDeleteSD) {
        this.ExcepDeleteSD = ssExcepDeleteSD;
    }

    public void setExcepDTStamp(String ssExcepDTStamp) {
        this.ExcepDTStamp = ssExcepDTStamp;
    }

    public void setExcepStartTime(String ssExcepStartTime) {
        this.ExcepStartTime = ssExcepStartTime;
    }

    public void setExcepSubject(String ssExcepSubject) {
        this.ExcepSubject = ssExcepSubject;
    }

    public void setExcepLocation(String ssExcepLocation) {
        this.ExcepLocation = ssExcepLocation;
    }

    public void setExcepEndTime(String ssExcepEndTime) {
        this.ExcepEndTime = ssExcepEndTime;
    }

    public void setExcepBody(String ssExcepBody) {
        this.ExcepBody = ssExcepBody;
    }

    public void setExcepAllDEvent(String ssExcepAllDEvent) {
        this.ExcepAllDEvent = ssExcepAllDEvent;
    }

    public void setExcepBusyS(String ssExcepBusyS) {
        this.ExcepBusyS = ssExcepBusyS;
    }

    public void setExcepReminder(String ssExcepReminder) {
        this.ExcepReminder = ssExcepReminder;
    }

    public void setExcepSensitivity(String ssExcepSensitivity) {
        this.ExcepSensitivity = ssExcepSensitivity;
    }

    public void setEventStatus(String ssEventStatus) {
        this.sEventStatus = ssEventStatus;
    }

    public void setEditableEvent(String ssEditEventStatus) {
        this.sEditEvent = ssEditEventStatus;
    }

    /**
     * Callable on its own; it then updates only the millisecond copy and leaves the stored start
     * string as it was.
     */
    public void setLongStartDateTime(String ssStartDateTime) {
        this.lStartDateTime = convertTimeToMillis(ssStartDateTime);
    }

    public void setLongEndDateTime(String ssEndDateTime) {
        this.lEndDateTime = convertTimeToMillis(ssEndDateTime);
    }

    public void setEventTone(String sEventTone) {
        this.eventTone = sEventTone;
    }

    public void setEventVibration(String sEventVibration) {
        this.eventVibration = sEventVibration;
    }

    public void setMailStatus(int sMailStat) {
        this.mailStatus = sMailStat;
    }

    /**
     * Every String getter from here on returns "" in place of null, so a null passed to a setter
     * is read back as empty.
     */
    public String getTitle() {
        return sTitle != null ? sTitle : "";
    }

    public String getServerID() {
        return sSerId != null ? sSerId : "";
    }

    public String getTimeZone() {
        return sTimeZone != null ? sTimeZone : "";
    }

    public String getStartDateTime() {
        return sStartTime != null ? sStartTime : "";
    }

    public String getUID() {
        return sUID != null ? sUID : "";
    }

    public String getOrganizerName() {
        return sOrgName != null ? sOrgName : "";
    }

    public String getOrganizerEmail() {
        return sOrgEmail != null ? sOrgEmail : "";
    }

    public String getEndDateTime() {
        return sEndTime != null ? sEndTime : "";
    }

    public String getRecurType() {
        return sRecuType != null ? sRecuType : "";
    }

    public String getRecurInterval() {
        return sRecuInt != null ? sRecuInt : "";
    }

    public String getRecurOccurence() {
        return sRecuOcr != null ? sRecuOcr : "";
    }

    public String getRecurDayOFWeek() {
        return sRecuDay != null ? sRecuDay : "";
    }

    public String getRecurDayInMonth() {
        return sRecuDayInMonth != null ? sRecuDayInMonth : "";
    }

    public String getRecurInstance() {
        return sRecuIns != null ? sRecuIns : "";
    }

    public String getRecurMonth() {
        return sRecuMonth != null ? sRecuMonth : "";
    }

    public String getRecurUntil() {
        return sRecuUntil != null ? sRecuUntil : "";
    }

    public String getAllDayEvent() {
        return sAllDay != null ? sAllDay : "";
    }

    public String getReminder() {
        return sReminder != null ? sReminder : "";
    }

    public String getMeetingStatus() {
        return sMeetingStatus != null ? sMeetingStatus : "";
    }

    public String getLocation() {
        return sLocation != null ? sLocation : "";
    }

    public String getTimeStamp() {
        return sTimeStamp != null ? sTimeStamp : "";
    }

    public String getNotes() {
        return sNotes != null ? sNotes : "";
    }

    public String getSensitivity() {
        return sSensitivity != null ? sSensitivity : "";
    }

    public String getBusyStatus() {
        return sBusyStatus != null ? sBusyStatus : "";
    }

    public String getAttendees() {
        return sAttendees != null ? sAttendees : "";
    }

    public String getExcepDeleted() {
        return ExcepDeleted != null ? ExcepDeleted : "";
    }

    public String getExcepDeleteSD() {
        return ExcepDeleteSD != null ? ExcepDeleteSD : "";
    }

    public String getExcepDTStamp() {
        return ExcepDTStamp != null ? ExcepDTStamp : "";
    }

    public String getExcepStartTime() {
        return ExcepStartTime != null ? ExcepStartTime : "";
    }

    public String getExcepSubject() {
        return ExcepSubject != null ? ExcepSubject : "";
    }

    public String getExcepLocation() {
        return ExcepLocation != null ? ExcepLocation : "";
    }

    public String getExcepEndTime() {
        return ExcepEndTime != null ? ExcepEndTime : "";
    }

    public String getExcepBody() {
        return ExcepBody != null ? ExcepBody : "";
    }

    public String getExcepAllDEvent() {
        return ExcepAllDEvent != null ? ExcepAllDEvent : "";
    }

    public String getExcepBusyS() {
        return ExcepBusyS != null ? ExcepBusyS : "";
    }

    public String getExcepReminder() {
        return ExcepReminder != null ? ExcepReminder : "";
    }

    public String getExcepSensitivity() {
        return ExcepSensitivity != null ? ExcepSensitivity : "";
    }

    public String getEventStatus() {
        return sEventStatus != null ? sEventStatus : "";
    }

    public String getEditableEvent() {
        return sEditEvent != null ? sEditEvent : "";
    }

    /**
     * Needs no null guard; it returns 0 while no start text has been parsed.
     */
    public long getlongStartDateTime() {
        return lStartDateTime;
    }

    public long getlongEndDateTime() {
        return lEndDateTime;
    }

    public String getEventTone() {
        return eventTone != null ? eventTone : "";
    }

    public String getEventVibration() {
        return eventVibration != null ? eventVibration : "";
    }

    public int getMailStatus() {
        return mailStatus;
    }

    /**
     * Reads fixed character positions: 0-3 year, 4-5 month, 6-7 day, 8 skipped, 9-10 hour, 11-12
     * minute, 13-14 second. It resolves them with Calendar.getInstance(), so it uses the JVM
     * default time zone; sTimeZone is never consulted.
     */
    public long convertTimeToMillis(String eveDate) {
        lMillisecond = 0;

        iYear = Integer.parseInt(eveDate.substring(0, 4));
        iMonth = Integer.parseInt(eveDate.substring(4, 6));
        // Calendar months are zero-based, so the text "01" becomes 0 and "12" becomes 11.
        iMonth--;
        iDate = Integer.parseInt(eveDate.substring(6, 8));
        calendar = Calendar.getInstance();
        // Calendar is lenient by default, so out-of-range values roll over instead of failing. For
        // example, day 32 in a 31-day month resolves to the first day of the next month.
        calendar.set(Calendar.YEAR,iYear);
        calendar.set(Calendar.MONTH,iMonth);
        calendar.set(Calendar.DATE,iDate);
        // The time parts are optional. For a string of exactly 8 date characters, substring(9, 11)
        // throws and the catch sets the hour to 0; a non-numeric hour falls back the same way.
        // Such a string yields local midnight.
        try{
            calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(eveDate.substring(9, 11)));
        }catch(Exception e){
            calendar.set(Calendar.HOUR_OF_DAY,0);
        }
        try{
            // Each time part falls back on its own: an 11-character string keeps its parsed hour
            // but gets minute 0 and second 0.
            calendar.set(Calendar.MINUTE,Integer.parseInt(eveDate.substring(11, 13)));
        }catch(Exception e){
            calendar.set(Calendar.MINUTE,0);
        }
        try{
            calendar.set(Calendar.SECOND,Integer.parseInt(eveDate.substring(13, 15)));
        }catch(Exception e){
            calendar.set(Calendar.SECOND,0);
        }

        // Zeroed because getInstance() carries the current time's milliseconds; without this, two
        // parses of the same text at different moments would return different results.
        calendar.set(Calendar.MILLISECOND, 0);
        lMillisecond = calendar.getTimeInMillis();
        return lMillisecond;
    }

    
    /**
     * Stores null as given; getAccountId turns it into "".
     */
    public void setAccountId(String ClientId) {
       accountid=ClientId;
      }

    
	public String getAccountId() {
	   return accountid==null?"":accountid;
	    
	}

    private static void log(String msg) {
    }



}
