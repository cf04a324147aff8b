/*
 * Defines nineteen calendar field names as String constants, each equal to its own constant name,
 * so a key reads the same in code and in any text or map that holds it. Being interface fields
 * they are implicitly public, static and final, and a class that implements the interface can use
 * them unqualified.
 */
package com.galmeren.eas.util;

public interface CalendarCons {
	
	public final static String STARTTIME = "STARTTIME";
	public final static String ENDTIME = "ENDTIME";
	public final static String TIMESTAMP = "TIMESTAMP";
	public final static String REMINDER = "REMINDER";
	public final static String EVENT_STATUS = "EVENT_STATUS";
	public final static String LOCATION = "LOCATION";
	public final static String ATTENDEES = "ATTENDEES";
	public final static String NOTES = "NOTES";
	public final static String TIMEZONE = "TIMEZONE";
	public final static String ORGANIZER_EMAIL = "ORGANIZER_EMAIL";
	public final static String ORGANIZER_NAME = "ORGANIZER_NAME";
	public final static String MEETING_STATUS = "MEETING_STATUS";
	public final static String ALL_DAY = "ALL_DAY";
	public final static String SENSITIVITY = "SENSITIVITY";
	public final static String TITLE = "TITLE";	
	public final static String SERVERID = "SERVERID";
	public final static String USERID = "USERID";
	public final static String BUSY_STATUS = "BUSY_STATUS";
	public final static String EDITABLE = "EDITABLE";
}
