/*
 * Shared numeric codes: HTTP method codes 0 to 7, and request codes from 100 to 161 that identify
 * each kind of request. As interface fields they are implicitly public, static and final, and
 * every value fits in a short.
 */
package com.galmeren.eas.sync;

public interface SyncConstants 
{
	 /**
	  * 139 falls inside the request code range, in the gap between REQUEST_DEVICE_INFO (138) and
	  * FETCH_PROVIDER (140), so it equals no request code.
	  */
	 static final short FLAG_METHOD_SHIFT 			= 139;

	 // HTTP REQUEST METHODS
	 static final short METHOD_DEFAULT      		= 0x00000000;
	 /**
	  * The method codes run consecutively in declaration order, so METHOD_DEFAULT and METHOD_TRACE
	  * bound the valid range.
	  */
	 static final short METHOD_HEAD         		= 1;
	 static final short METHOD_GET          		= 2;
     static final short METHOD_POST         		= 3;
     static final short METHOD_PUT          		= 4;
     static final short METHOD_DELETE       		= 5;
     static final short METHOD_OPTIONS      		= 6;
     static final short METHOD_TRACE        		= 7;
    
	 /**
	  * Request codes start at 100, clear of the method codes, so one short can hold either kind
	  * without overlap.
	  */
	 static final short REQUEST_VERSION				= 100;
	 static final short REQUEST_POLICY				= 101;
	 static final short REQUEST_POLICY_ACK			= 102;
	 static final short REQUEST_FOLDERSYNC			= 103;
	 static final short REQUEST_SYNCKEY_EMAIL		= 104;
	 static final short REQUEST_ESTIMATE			= 105;
	 static final short REQUEST_MAILS				= 106;
	 static final short REQUEST_CONTACTS			= 107;
	 static final short REQUEST_CONTACTS_KEY		= 108;
	 static final short REQUEST_CALENDAR			= 109;
	 static final short REQUEST_CALENDAR_KEY		= 110;
	 static final short REQUEST_MAILBODY			= 111;
	 static final short REQUEST_SENDMAIL			= 112;
	 static final short REQUEST_MAILS_UPD			= 113;
	 static final short REQUEST_MAILS_DEL			= 114;
	 static final short REQUEST_SEARCH_GAL			= 115;
	 static final short REQUEST_SEARCH_OWA			= 116;
	 static final short REQUEST_CAL_ADDEVENT		= 117;
	 static final short REQUEST_SENDINVITATION      = 118;
	 static final short REQUEST_MEETING_RES       	= 119;
	 static final short REQUEST_FETCH_CALBODY       = 120;
	 static final short REQUEST_CAL_UPDATEVENT      = 121;
	 static final short REQUEST_CAL_DELETEVENT      = 122;
	 static final short REQUEST_PING                = 123;
	 static final short REQUEST_WIPE_ACK            = 124;
	 static final short REQUEST_CON_ADD             = 125;
	 static final short REQUEST_CON_UPD             = 126;
	 static final short REQUEST_CON_DEL             = 127;
	 static final short REQUEST_CAL_ADD             = 128;
	 static final short REQUEST_CAL_UPD             = 129;
	 static final short REQUEST_CAL_DEL             = 130;
	 static final short REQUEST_ATT             	= 131;
	 static final short REQUEST_SEARCH_MAIL         = 132;
     static final short REQUEST_GET_OOF             = 133;
     static final short REQUEST_SET_OOF             = 134;
     static final short REQUEST_OBXSENDMAIL         = 135;
     static final short REQUEST_ATT2K7        	    = 136;
     static final short REQUEST_ACC_VALIDATE        = 137;
     static final short REQUEST_DEVICE_INFO      	= 138;
     /**
      * Declared out of numeric order, since 142 sits between GET_PROVIDER_DETAILS (141) and
      * REQUEST_IMAPATT (143). A new code must be checked against the whole list, because a
      * duplicate would clash as a switch label.
      */
     static final short ACCOUNT_VALIDATE       		= 142; 
     static final short FETCH_PROVIDER     			= 140;
     static final short GET_PROVIDER_DETAILS        = 141;
     static final short REQUEST_IMAPATT             = 143;
     /**
      * REQUEST_SYNC (145) is listed before REQUEST_FOLDERSYNCPOLICY (144).
      */
     static final short REQUEST_SYNC              	= 145;
     static final short REQUEST_FOLDERSYNCPOLICY		= 144;
     static final short REQUEST_FOLDER_MAIL       	= 146;
     static final short REQUEST_CALENDAR_AFTER_MEETING = 147;
     static final short REQUEST_TASK              		= 148;
     static final short REQUEST_TASK_NOTES          = 149;
     static final short REQUEST_MEETING_REQ         = 150;
     /**
      * 152 is unassigned, so the email ping and its error code are two apart. The contacts,
      * calendar and task pings each have an error code exactly one higher.
      */
     static final short REQUEST_PING_EMAIL		    = 151;
     static final short REQUEST_PING_EMAIL_ERROR	= 153;
     static final short REQUEST_PING_CONTACTS		= 154;
     static final short REQUEST_PING_CONTACTS_ERROR	= 155;
     static final short REQUEST_PING_CALENDAR		= 156;
     static final short REQUEST_PING_CALENDAR_ERROR	= 157;
     static final short REQUEST_PING_TASK		    = 158;
     static final short REQUEST_PING_TASK_ERROR	    = 159;
     static final short REQUEST_SCHEDULE_EMAIL		= 160;
     static final short REQUEST_SEARCH_GALEMAIL     = 161;

}
