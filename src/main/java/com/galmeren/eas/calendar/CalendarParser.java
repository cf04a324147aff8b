/*
 * Turns a flattened sync response, a Vector of alternating tag and value tokens, into EventBean
 * objects and applies them to the local calendar store through CalendarDAO and EventReminder.
 * processRequest splits a response into client-change replies, sent to upDateDB, and server
 * commands, sent to ParseSyncResponse. ParseSyncResponse strips header tokens, records the new
 * sync key and hands the rest to setEventToStore, which walks each event's slice of tokens and
 * then adds, changes or deletes it while posting handler messages. setFetchBody runs the same walk
 * without touching the database and returns the last bean built, filled from the exception that
 * matches a given start time. The parsing methods keep their cursors and scratch values in fields
 * of one shared instance and are synchronized on it.
 */
package com.galmeren.eas.calendar;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.sync.FolderSync;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Vector;

/**
 * Parser state lives in fields rather than locals, so every parsing method resets the fields it
 * uses before walking a vector.
 */
public class CalendarParser {
	/**
	 * Set by instance() on first call; all callers then share this object and its field state.
	 */
	static CalendarParser instance = null;

	Context  context;

	/**
	 * Attendee accumulator for the current event: each attendee adds one record of four fields,
	 * each followed by '~', for example "a@x~Ann~3~1~".
	 */
	StringBuffer sBuffer;

	/**
	 * Filled by ParseSyncResponse from the header and set to null once it has been handed on.
	 */
	String  syncKey         = "";
	/**
	 * General index reused by the header-stripping loops and reset to 0 before events are parsed.
	 */
	int     iCmdPosition    = -1;
	String  startTime       = "";
	String  endTime         = "";

	/**
	 * The reply half and command half that processRequest builds from one response.
	 */
	Vector vtemRes	=	null;
	Vector vtemCom	=	null;

	/**
	 * Scratch values for upDateDB: one reply's client ID, server ID and status.
	 */
	String 	cliendID			= "";
	String 	ServerID			= "";
	String 	Status				= "";
	/**
	 * Per-token scratch for the event walk: the current tag, its trimmed value, the event's
	 * command token and the current attendee's fields.
	 */
	String	tDate				= "";
	String 	sTag				= "";
	String	stagValue  			= "";
	String	sRespType 			= "";
	String	sAttendees  		= "";
	String	sIN_Name			= "";
	String	sIN_Email 			= "";
	String	sIN_Status			= "";
	String	sIN_Type 			= "";

	/**
	 * Used only by setFetchBody: a flat list holding 14 values per completed exception.
	 */
	Vector	vException			=	null;
	StringBuffer exceptionBuffer	=	null;
	/**
	 * Trimmed account server type. It chooses which body tag is read, when attendee records are
	 * written and which attendee limit makes an event non-editable.
	 */
	String sServerType					= "";
	EventBean eventBean			= null;

	/**
	 * Cursors and counters shared by both slice walks. initialValue and finalValue bound the
	 * current event, and tokenIndex runs from initialValue to rangeEnd.
	 */
	int    vAddSize             = 0;
	int     initialValue        = 0;
	int     finalValue          = 0;
	int    iAttendeesNumber     = 0;
	int    tokenIndex           = 0;
	int    rangeEnd             = 0;
	int iLAttendeeType=0;
	int    iAttendeeReq         = 0;
	int    iAttendeeOpt         = 0;
	int    iAttendeeRes         = 0;
	int    nextIndex            = 0;
	int counterExcp				= 0;



	public static CalendarParser instance() {
		if (instance == null) {
			instance = new CalendarParser();
		}
		return instance;
	}

	/**Parse sync response.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void ParseSyncResponse(Context  mContext,Vector<String> vResp,Account account,Handler handler) 
	throws Exception {

		// Kept for setEventToStore, which needs it for EventReminder and the notification service.
		context	= mContext;
		log(""+vResp);
		// The sync key is the token right after the first marker, taken only when that marker is
		// past index 0. For example, with tokens [a, M, k1, ...] and M at index 1, syncKey is k1.
		if (vResp.indexOf("") > 0) {
			syncKey = vResp.elementAt(vResp.indexOf("") + 1).toString();
		}

		// Removes everything up to and including the first marker by taking element 0
		// iCmdPosition+1 times. With the marker at index 3, four tokens go; if the marker is
		// absent, indexOf gives -1 and nothing is removed.
		iCmdPosition = vResp.indexOf(""); 
		for (int i=0; i<=iCmdPosition ; i++) {
			vResp.removeElementAt(0);
		}
		// Drops every copy of this single token.
		while (vResp.contains("")) {
			vResp.removeElementAt(vResp.indexOf(""));
		}
		// Removes a tag and the value after it. After the first removal the value shifts into the
		// same index, so removing that index again takes the value.
		while (vResp.contains("")) {
			iCmdPosition = vResp.indexOf("");
			vResp.removeElementAt(iCmdPosition); 
			vResp.removeElementAt(iCmdPosition); 
		}
		// Only for server types that fail the comparison below are further marker tokens stripped.
		sServerType = account.getServerType().trim();
		if(!sServerType.equals(""))
		{
			while (vResp.contains("")) {
				vResp.removeElementAt(vResp.indexOf(""));
			} 
		}

		while (vResp.contains("")) {
			iCmdPosition = vResp.indexOf("");
			vResp.removeElementAt(iCmdPosition); 
			vResp.removeElementAt(iCmdPosition); 
		}

		// The vector now starts at the command section that setEventToStore scans.
		iCmdPosition =0;
		setEventToStore(vResp,handler,mContext,account.getEmailAddress());

		// The sync key is stored only when the user has not cancelled, so a cancelled run leaves
		// the stored key where it was.
		if(!EASSync.mIsProgressBarCancelled)	// For progress bar cancel
		{
			// A key starting with the literal prefix is not written to the folder's stored keys.
			if (!syncKey.startsWith("")) {
				FolderSync.inStance().updateSyncKeys(mContext,"",syncKey,account.getEmailAddress());
			}
		}
		syncKey = null;
	}


	/**
	 * Splits the vector into event slices, each starting at an event-start marker and ending just
	 * before the next one or at the vector's end. Within a slice every token is tried as a tag,
	 * with the following token as its value. The token just before the slice start gives the
	 * command type, which chooses add, change or delete once the slice is read. The finally block
	 * empties the caller's vector and closes the DAO even when parsing throws.
	 */
	@SuppressWarnings({ "unchecked", "null" })
	public synchronized void setEventToStore(Vector<String> vResponse,Handler handler,Context mContext,String accountID) 
	throws Exception {

		// Fixed before the walk; the outer loop ends once a slice's end reaches this size.
		vAddSize         = vResponse.size();    
		initialValue     = 0;
		finalValue       = 0;
		iAttendeesNumber = 0;
		tokenIndex       = 0;
		rangeEnd         = 0;
		iLAttendeeType=0;
		iAttendeeReq     = 0;
		iAttendeeOpt     = 0;
		iAttendeeRes     = 0;
		nextIndex        = 0;
		counterExcp		= 0;
		tDate			 ="";

		sBuffer      = null;
		sTag         = "";
		stagValue    = "";
		sRespType   = "";
		sAttendees  = "";
		sIN_Name    = "";
		sIN_Email   = "";
		sIN_Status  = "";
		sIN_Type    = "";
		vException	= null;
		exceptionBuffer	=	null;
		eventBean	=	null;

		// One DAO serves the whole call and is closed in the finally block.
		CalendarDAO cld = new CalendarDAO(mContext);
		try
		{
			// Paired with StringUtil.kill() in the finally block, so shared counters such as
			// addEventCount are set up only for this walk.
			StringUtil.init();

			// If there is no event-start marker, no event is stored, but the finally block still
			// clears the vector.
			initialValue = vResponse.indexOf("");

			if(initialValue > -1) {

				// Cancellation is checked only between events, so an event already being parsed is
				// always applied.
				while(finalValue < vAddSize && !EASSync.mIsProgressBarCancelled) 
				{
					sBuffer = new StringBuffer();
					// For example, with markers at 5 and 20 in 30 tokens, the first slice is 5..19
					// and the second runs to the end because indexOf returns -1, giving finalValue
					// 30.
					finalValue = vResponse.indexOf("", initialValue + 1); 
					if(finalValue == -1){
						finalValue = vResponse.size();
					}

					// The last tag is read at rangeEnd-1, so its value at rangeEnd stays inside
					// the slice.
					rangeEnd=finalValue-1;						
					tokenIndex=initialValue;
					if(eventBean!=null)
					{
						eventBean = null;
					}
					eventBean = new EventBean();
					// Every new bean starts with default editable and status values; later
					// branches may override the editable flag.
					eventBean.setEditableEvent("");
					eventBean.setEventStatus("");


					// The index moves one token at a time, not two, so value tokens are also
					// tested as tags and fall through when they match none.
					while(tokenIndex<rangeEnd)
					{
						sTag        = vResponse.elementAt(tokenIndex).toString();
						stagValue   = vResponse.elementAt(tokenIndex+1).toString().trim();
						// Re-read on every step but fixed for the slice: the token right before
						// the event-start marker.
						sRespType = vResponse.elementAt(initialValue-1).toString();
						if(sTag.equals(""))
						{
							eventBean.setServerID(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setTimeZone(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setStartDateTime(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setTitle(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setUID(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setOrganizerName(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setOrganizerEmail(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setEndDateTime(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setRecurType(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setRecurUntil(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setRecurOccurence(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setRecurInterval(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setRecurDayOFWeek(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setRecurDayInMonth(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setRecurInstance(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setRecurMonth(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setAllDayEvent(stagValue);
						}
						else if(sTag.equals(""))
						{
							
							log(""+stagValue);
							eventBean.setReminder(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setMeetingStatus(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setLocation(stagValue);
						}
						else if(sTag.equals(""))
						{
							eventBean.setTimeStamp(stagValue);
						}

						else if(sTag.equals(""))
						{
							// Stored exceptions for this event are deleted first so the block
							// replaces them. This uses the server ID already set, so that tag must
							// come earlier in the slice.
							cld.deleteException(eventBean.getServerID(),accountID);
							counterExcp=0;
							// Runs until the closing tag or the slice bound. Each exception start
							// tag writes the pending exception to the database, then clears the
							// exception fields for the next one.
							while(!sTag.equals(""))
							{
								tokenIndex=tokenIndex+1;
								// Stops one short of rangeEnd so that the value read at
								// tokenIndex+1 stays within the slice.
								if (tokenIndex>rangeEnd-1) {
									break;
								}
								sTag        = vResponse.elementAt(tokenIndex).toString();
								stagValue   = vResponse.elementAt(tokenIndex+1).toString().trim();

								// counterExcp becomes non-zero after the first tag handled at the
								// setExcepDeleteSD branch and is not reset inside the block. From
								// then on, every new exception start writes the pending fields.
								if(sTag.equals(""))
								{	
									if(counterExcp!=0)
									{
										cld.addException(eventBean,accountID);
									}
									eventBean.setExcepAllDEvent("");
									eventBean.setExcepBody("");
									eventBean.setExcepBusyS("");
									eventBean.setExcepDTStamp("");
									eventBean.setExcepDeleteSD("");
									eventBean.setExcepDeleted("");
									eventBean.setExcepEndTime("");
									eventBean.setExcepLocation("");
									eventBean.setExcepSensitivity("");
									eventBean.setExcepSubject("");
									eventBean.setExcepReminder("");

								}	
								else if(sTag.equals(""))
								{
									eventBean.setExcepDeleted(stagValue);
								}
								else if(sTag.equals(""))
								{
									eventBean.setExcepDeleteSD(stagValue);
									counterExcp++;
								}
								else if(sTag.equals(""))
								{
									eventBean.setExcepDTStamp(stagValue);
								}
								else if(sTag.equals(""))
								{
									eventBean.setExcepStartTime(stagValue);
								}
								else if(sTag.equals(""))
								{
									eventBean.setExcepSubject(stagValue);
								}
								else if(sTag.equals(""))
								{
									eventBean.setExcepLocation(stagValue);
								}
								else if(sTag.equals(""))
								{
									eventBean.setExcepEndTime(stagValue);
								}
								else if(sTag.equals(""))
								{
									// For one server type the body is cut to 5120 characters and
									// carriage returns become spaces; a 6000-character body keeps
									// its first 5120. Other server types take the body from the
									// tag below instead.
									if(sServerType.equals("")){
										if (stagValue.length()>5120) {
											stagValue = stagValue.substring(0, 5120);
										}
										eventBean.setExcepBody(stagValue.replaceAll("\r", " "));
									}
								}
								else if(sTag.equals(""))
								{
									if(!sServerType.equals(""))
									{
										eventBean.setExcepBody(stagValue.replaceAll("\r", " "));
									}
								}
								else if(sTag.equals(""))
								{
									eventBean.setExcepAllDEvent(stagValue);
								}
								else if(sTag.equals(""))
								{
									eventBean.setExcepBusyS(stagValue);
								}
								else if(sTag.equals(""))
								{
									eventBean.setExcepReminder(stagValue);
								}
								else if(sTag.equals(""))
								{
									eventBean.setExcepSensitivity(stagValue);

								}
							}
							//For Exception Ending 
							if(sTag.equals(""))
							{
								stagValue   = vResponse.elementAt(tokenIndex+1).toString().trim();
								eventBean.setMeetingStatus(stagValue);
								if(counterExcp!=0)
								{
									cld.addException(eventBean,accountID);
								}
								eventBean.setExcepAllDEvent("");
								eventBean.setExcepBody("");
								eventBean.setExcepBusyS("");
								eventBean.setExcepDTStamp("");
								eventBean.setExcepDeleteSD("");
								eventBean.setExcepDeleted("");
								eventBean.setExcepEndTime("");
								eventBean.setExcepLocation("");
								eventBean.setExcepSensitivity("");
								eventBean.setExcepSubject("");
								eventBean.setExcepReminder("");
							}
						}//For Exception ending


						else if(sTag.equals(""))
						{
							eventBean.setSensitivity(stagValue);
						}

						else if(sTag.equals(""))
						{
							eventBean.setBusyStatus(stagValue);
						}
						else if(sTag.equals(""))
						{
							// The editable flag changes only when the value matches the literal.
							if(stagValue.equals(""))
							{
								eventBean.setEditableEvent("");
							}
						}
						else if(sTag.equals("")) {
							if(!sServerType.equals(""))
							{
								eventBean.setNotes(stagValue.replaceAll("\r", " "));
							}
						}
						else if(sTag.equals("")) {
							// A truncated body also sets the editable flag, so a 6000-character
							// body yields 5120 characters of notes plus that flag.
							if(sServerType.equals(""))
							{
								if (stagValue.length()>5120) {
									stagValue = stagValue.substring(0, 5120);
									eventBean.setEditableEvent("");
								}
								eventBean.setNotes(stagValue.replaceAll("\r", " "));
							}
						}
						else if(sTag.equals(""))
						{
							// Attendee counters reset at the attendee section, but sBuffer is
							// kept, so records accumulate for the whole event.
							sAttendees=stagValue;
							iAttendeesNumber     = 0;
							iAttendeeReq         = 0;
							iAttendeeOpt         = 0;
							iAttendeeRes         = 0;
						}
						else if(sTag.equals(""))
						{
							// Clears the current attendee's fields at each attendee start so
							// values from the previous attendee do not carry over.
							sIN_Email="";
							sIN_Name="";
							sIN_Status="";
							sIN_Type="";
						}
						else if(sTag.equals(""))
						{
							sIN_Email=stagValue;
						}
						else if(sTag.equals(""))
						{
							// For one server type the record is written when the name arrives and
							// counted toward the 29 limit. The meeting status is read after the
							// first matching tag from the slice start; if that tag is absent,
							// indexOf gives -1 and element 0 is read.
							sIN_Name=stagValue;

							if(sServerType.equals(""))
							{
								iAttendeesNumber++;
								nextIndex       = vResponse.indexOf("", initialValue);
								eventBean.setMeetingStatus(vResponse.elementAt(nextIndex+1).toString().trim());
								if(eventBean.getMeetingStatus().equals(""))
								{
									sIN_Status = "";
								}
								sIN_Type = "";
								sBuffer.append(sIN_Email);sBuffer.append('~');
								sBuffer.append(sIN_Name);sBuffer.append('~');
								if(sIN_Status.equals(""))
								{
									sIN_Status = "";
								}
								sBuffer.append(sIN_Status);sBuffer.append('~');
								if(sIN_Type.equals("")){
									sIN_Type = "";
								}
								sBuffer.append(sIN_Type);sBuffer.append('~');
							}
						}
						else if(sTag.equals(""))
						{
							sIN_Status=stagValue;
						}
						else if(sTag.equals(""))
						{
							// For other server types the record is written at the type tag. A
							// non-numeric type makes parseInt throw, which ends the whole call
							// after the finally block runs.
							iLAttendeeType=Integer.parseInt(vResponse.elementAt(tokenIndex+1).toString());
							sIN_Type = ""+iLAttendeeType;

							sBuffer.append(sIN_Email);sBuffer.append('~');
							sBuffer.append(sIN_Name);sBuffer.append('~');
							if(sIN_Status.equals(""))
							{
								sIN_Status = "";
							}
							sBuffer.append(sIN_Status);sBuffer.append('~');
							if(sIN_Type.equals("")){
								sIN_Type = "";
							}
							sBuffer.append(sIN_Type);sBuffer.append('~');

							// Types 1, 2 and 3 are counted for the per-category limit; any other
							// type is still written to sBuffer but not counted.
							switch(iLAttendeeType) {
							case 1:
								
								iAttendeeReq++;
								break;
							case 2:
								
								iAttendeeOpt++;
								break;
							case 3:
								iAttendeeRes++;
								break;
							}
						}
						tokenIndex ++;
					}
					//End while loop for each event till which rangeEnd
					initialValue = finalValue;
					eventBean.setAttendees(sBuffer.toString());	
					// The editable flag is set for one server type once there are 30 or more
					// attendees. For others it is set once any one category exceeds 9, for example
					// 10 optional attendees.
					if (sServerType.equals("")) {
						if (iAttendeesNumber>29) {
							eventBean.setEditableEvent("");	
						}
					}else {
						if (iAttendeeReq>9||iAttendeeOpt>9||iAttendeeRes>9) {
							eventBean.setEditableEvent("");	
						}
					}			

					eventBean.setEventTone("");	
					eventBean.setEventVibration("");	
					//For Add and Update in DB

					if(sRespType.equals(""))	
					{
						StringUtil.addEventCount++;
						if (handler!=null) {
							handler.sendEmptyMessage(9);						
						}
						cld.deleteCalendarEvent(eventBean.getServerID(),accountID);
						EventReminder.instance(context).deleteReminder(eventBean.getServerID(),accountID);
						cld.addCalendarEvent(eventBean,accountID);
						if (!eventBean.getReminder().equals("") ) {
							if (eventBean.getRecurType().equals("")) {
								EventReminder.instance(context).addUpdateReminder(eventBean, true,accountID);
							}else {
								log(""+eventBean.getRecurType());
								EventReminder.instance(context).addUpdateRecurReminder(eventBean, true,accountID);

							}
						}
						// Shared date buffers are cleared after each applied event.
						CalendarUtil.bufferStartDate="";
						if(!eventBean.getRecurType().equals(""))
						{
							StringUtil.recursiveStartDate="";
							StringUtil.recursiveEndDate="";
						}
					}

					else if(sRespType.equals(""))	
					{
						if (handler!=null) {
							handler.sendEmptyMessage(17);						
						}
						cld.updateCalendarEvent(eventBean,accountID);
						// Uses AccountUtils.ihashCode of the account, the same key that upDateDB
						// passes to delLocalEvent.
						cld.delLocalEvent(""+AccountUtils.ihashCode(accountID), "", eventBean.getServerID());
						if (!eventBean.getReminder().equals("") ) {
							if (eventBean.getRecurType().equals("")) {
								EventReminder.instance(context).addUpdateServerReminder(eventBean, false,accountID);
							}else {
								// For a recurring event the old reminders are dropped before
								// recurring ones are added.
								EventReminder.instance(context).deleteReminder(eventBean.getServerID(),accountID);
								EventReminder.instance(context).addUpdateRecurReminder(eventBean, true,accountID);
							}
						}

						CalendarUtil.bufferStartDate="";
						if(!eventBean.getRecurType().equals(""))						
						{
							StringUtil.recursiveStartDate="";
							StringUtil.recursiveEndDate="";
						}
					}	
					else if(sRespType.equals("") || sRespType.equals("")){
						if (handler!=null) {
							handler.sendEmptyMessage(18);						
						}
						cld.deleteCalendarEvent(eventBean.getServerID(),accountID);
						cld.deleteException(eventBean.getServerID(),accountID);
						EventReminder.instance(context).deleteReminder(eventBean.getServerID(),accountID);
						// When the reminder query returns no rows, notification 0 is cancelled
						// through the service named by ns. The cursor is closed in both cases.
						Cursor mCursor=cld.getRequiredReminders("", "",accountID);
						if (mCursor.getCount()==0) {
							String ns = "";
							NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
							mNotificationManager.cancel(0);
						}
						mCursor.close();

						CalendarUtil.bufferStartDate="";
						StringUtil.recursiveStartDate="";
						StringUtil.recursiveEndDate="";

					}
				}//End of while loop here
			}
		}
		finally
		{
			// Runs on success and on failure: the scratch fields are released, the caller's vector
			// is emptied, the DAO is closed and StringUtil is reset.
			sBuffer = null;
			sTag  = null;
			stagValue  = null;
			sRespType = null;
			sAttendees = null;
			sIN_Name  = null;
			sIN_Email = null;
			sIN_Status = null;
			sIN_Type = null;
			vException=null;
			exceptionBuffer=null;
			sServerType=null;
			eventBean = null;

			if (vResponse!=null) {
				vResponse.removeAllElements();
			}

			if (cld!=null) {
				cld.close();
			}

			StringUtil.kill();
		}
	}

	/**
	 * indRes and indComm hold the positions of the two section markers, with 0 meaning absent, so
	 * a marker at index 0 also counts as absent. The section that comes later starts the second
	 * half. For example, with 50 tokens, indRes 2 and indComm 30, tokens 0..29 go to vtemRes and
	 * 30..49 to vtemCom. Replies are applied before commands.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void processRequest(Context cont,Vector vResponse,Account account,Handler handler) throws Exception {

		context = cont;

		vtemRes	=	new Vector();
		vtemCom	=	new Vector();

		try
		{
			int indComm=0;
			int indRes=0;
			int size=vResponse.size();

			if(vResponse.contains("")) { 
				indRes=vResponse.indexOf("");
			}
			if(vResponse.contains("")) {
				indComm=vResponse.indexOf("");
			}
			// When neither marker is found past index 0, the whole vector is treated as replies.
			if(indRes==0 & indComm==0) { 
				upDateDB(vResponse,cont,account.getEmailAddress());
			}
			else
			{	
				if(indComm >indRes)
				{	
					for(int i=0;i<indComm ;i++) {
						vtemRes.addElement(vResponse.elementAt(i).toString());
					}
					for(int i=indComm;i<size ;i++) {
						vtemCom.addElement(vResponse.elementAt(i).toString());
					}							
				}
				else
				{
					for(int i=0;i<indRes ;i++){
						vtemCom.addElement(vResponse.elementAt(i).toString());
					}
					for(int i=indRes;i<size ;i++){
						vtemRes.addElement(vResponse.elementAt(i).toString());
					}
				}

				// Reused to hold the command half's size.
				indComm=vtemCom.size();

				if(vtemRes.size()>0) {
					upDateDB(vtemRes,cont,account.getEmailAddress());
				}
				if(indComm>0) {
					ParseSyncResponse(cont,vtemCom,account,handler);
				}	
			}
		} catch(Exception e) { 
			// Failures reach the caller, and the finally block still empties the caller's vector.
			throw e;
		}finally{
			if (vResponse!=null) {
				vResponse.removeAllElements();
			}
		}
	}

	/**
	 * Reads replies as fixed tag/value pairs after each reply marker. Any error, including an
	 * index past the end, is caught and printed here rather than passed to the caller, and the DAO
	 * is always closed.
	 */
	public synchronized void upDateDB(Vector response,Context context,String accountID) {
		int size = response.size();
		cliendID="";
		ServerID="";
		Status ="";
		CalendarDAO cld = new CalendarDAO(context);
		try{
			for(int f=0; (f<size); f++){
				// Client ID, server ID and status sit at offsets 2, 4 and 6 from the marker; with
				// the marker at 10 they are read at 12, 14 and 16. The loop then continues from
				// 17.
				if(response.elementAt(f).equals(""))
				{
					f++;
					f++;
					// When the status matches, the local pending record is removed, the client ID
					// is mapped to the server ID and its reminder is re-keyed.
					cliendID =response.elementAt(f).toString().trim();	
					f++;
					f++;	
					ServerID =response.elementAt(f).toString().trim();
					f++;
					f++;
					log("");
					Status =response.elementAt(f).toString().trim();
					if(Status.equals("")){	
						log("");
						String eveStatus="";
						cld.delLocalEvent(""+AccountUtils.ihashCode(accountID),"", cliendID);
						cld.updateClientWithServer(cliendID,ServerID,eveStatus,accountID);
						cld.updateReminder(cliendID,ServerID,accountID);
						CalendarUtil.bufferStartDate="";
						StringUtil.recursiveStartDate="";
						StringUtil.recursiveEndDate="";

					}
				}	
				else if(response.elementAt(f).equals("")){					
					int sta=-1;
					f++;
					f++;
					ServerID=response.elementAt(f).toString().trim();
					f++;
					f++;
					Status=response.elementAt(f).toString().trim();
					if(!Status.equals("")){
						sta=Integer.parseInt(Status);
					}					
					if(sta!=8){
						Status.equals("");
					}
				}
			}
			// After all replies, two delLocalEvent calls and a status update run for the hashed
			// account ID.
			log("");
			cld.delLocalEvent(""+AccountUtils.ihashCode(accountID),"","");
			cld.delLocalEvent(""+AccountUtils.ihashCode(accountID),"","");
			cld.updateEventStatus(""+AccountUtils.ihashCode(accountID));
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cld!=null) {
				cld.close();
			}
		}
	}

	/**
	 * Same slice walk as setEventToStore but with no database writes. Each completed exception is
	 * saved to vException as 14 values in order: UID, server ID, deleted, deleteSD, DTStamp, start
	 * time, subject, location, end time, body, all-day, busy status, reminder, sensitivity.
	 * Returns the bean of the last slice, or null when no event-start marker is found.
	 */
	@SuppressWarnings("unchecked")

	public synchronized  EventBean setFetchBody(Vector vResponse,Account account,String excpTime)
	{
		vAddSize         = vResponse.size();    
		initialValue     = 0;
		finalValue       = 0;
		iAttendeesNumber = 0;
		tokenIndex       = 0;
		rangeEnd         = 0;
		iLAttendeeType=0;
		iAttendeeReq     = 0;
		iAttendeeOpt     = 0;
		iAttendeeRes     = 0;
		nextIndex        = 0;
		counterExcp		= 0;

		sBuffer      = null;
		sTag         = null;
		stagValue    = "";
		sRespType   = "";
		sAttendees  = "";
		sIN_Name    = "";
		sIN_Email   = "";
		sIN_Status  = "";
		sIN_Type    = "";
		vException	= null;
		sServerType=account.getServerType().trim();

		eventBean	=	null;
		// With no marker found, the method skips to cleanup and returns null.
		initialValue = vResponse.indexOf("");
		if(initialValue > -1) {
			while(finalValue < vAddSize)
			{
				sBuffer = new StringBuffer();
				finalValue = vResponse.indexOf("", initialValue + 1); 
				if(finalValue == -1){
					finalValue = vResponse.size();
				}

				rangeEnd=finalValue-1;						
				tokenIndex=initialValue;
				if(eventBean!=null)
				{
					eventBean = null;
				}
				eventBean = new EventBean();
				eventBean.setEditableEvent("");
				eventBean.setEventStatus("");

				while(tokenIndex<rangeEnd)
				{
					sTag        = vResponse.elementAt(tokenIndex).toString();
					stagValue   = vResponse.elementAt(tokenIndex+1).toString().trim();
					sRespType =vResponse.elementAt(initialValue-1).toString();

					if(sTag.equals(""))
					{
						eventBean.setServerID(stagValue);

					}
					else if(sTag.equals(""))
					{
						eventBean.setTimeZone(stagValue);

					}
					else if(sTag.equals(""))
					{
						eventBean.setStartDateTime(stagValue);

					}
					else if(sTag.equals(""))
					{
						eventBean.setTitle(stagValue);

					}
					else if(sTag.equals(""))
					{
						eventBean.setUID(stagValue);

					}
					else if(sTag.equals(""))
					{
						eventBean.setOrganizerName(stagValue);

					}
					else if(sTag.equals(""))
					{
						eventBean.setOrganizerEmail(stagValue);

					}
					else if(sTag.equals(""))
					{
						eventBean.setEndDateTime(stagValue);

					}
					else if(sTag.equals(""))
					{
						eventBean.setRecurType(stagValue);

					}
					else if(sTag.equals(""))
					{
						eventBean.setRecurUntil(stagValue);

					}
					else if(sTag.equals(""))
					{
						eventBean.setRecurOccurence(stagValue);

					}
					else if(sTag.equals(""))
					{
						eventBean.setRecurInterval(stagValue);

					}
					else if(sTag.equals(""))
					{
						eventBean.setRecurDayOFWeek(stagValue);
					}
					else if(sTag.equals(""))
					{
						eventBean.setRecurDayInMonth(stagValue);
					}
					else if(sTag.equals(""))
					{
						eventBean.setRecurInstance(stagValue);
					}

					else if(sTag.equals(""))
					{
						eventBean.setRecurMonth(stagValue);
					}
					else if(sTag.equals(""))
					{
						eventBean.setAllDayEvent(stagValue);
					}
					else if(sTag.equals(""))
					{
						eventBean.setReminder(stagValue);
					}
					else if(sTag.equals(""))
					{
						eventBean.setMeetingStatus(stagValue);
					}
					else if(sTag.equals(""))
					{
						eventBean.setLocation(stagValue);
					}
					else if(sTag.equals(""))
					{
						eventBean.setTimeStamp(stagValue);
					}

					else if(sTag.equals(""))
					{
						// Each exception block starts a new list, so only the last block's
						// exceptions are replayed.
						if(vException!=null)
						{
							vException=null;
						}
						vException=new Vector();
						counterExcp=0;
						// This loop has no slice bound: the closing tag must appear before the
						// vector's last token, or elementAt throws.
						while(!sTag.equals(""))
						{
							tokenIndex=tokenIndex+1;
							sTag        = vResponse.elementAt(tokenIndex).toString();
							stagValue   = vResponse.elementAt(tokenIndex+1).toString().trim();

							if(sTag.equals(""))
							{	
								if(counterExcp!=0)
								{
									vException.addElement(eventBean.getUID());
									vException.addElement(eventBean.getServerID());
									vException.addElement(eventBean.getExcepDeleted());
									vException.addElement(eventBean.getExcepDeleteSD());
									vException.addElement(eventBean.getExcepDTStamp());
									vException.addElement(eventBean.getExcepStartTime());
									vException.addElement(eventBean.getExcepSubject());
									vException.addElement(eventBean.getExcepLocation());
									vException.addElement(eventBean.getExcepEndTime());
									vException.addElement(eventBean.getExcepBody());
									vException.addElement(eventBean.getExcepAllDEvent());
									vException.addElement(eventBean.getExcepBusyS());
									vException.addElement(eventBean.getExcepReminder());
									vException.addElement(eventBean.getExcepSensitivity());
								}	
								eventBean.setExcepAllDEvent("");
								eventBean.setExcepBody("");
								eventBean.setExcepBusyS("");
								eventBean.setExcepDTStamp("");
								eventBean.setExcepDeleteSD("");
								eventBean.setExcepDeleted("");
								eventBean.setExcepEndTime("");
								eventBean.setExcepLocation("");
								eventBean.setExcepSensitivity("");
								eventBean.setExcepSubject("");
								eventBean.setExcepReminder("");
							}	
							else if(sTag.equals(""))
							{
								eventBean.setExcepDeleted(stagValue);
							}
							else if(sTag.equals(""))
							{
								eventBean.setExcepDeleteSD(stagValue);
								counterExcp++;
							}
							else if(sTag.equals(""))
							{
								eventBean.setExcepDTStamp(stagValue);
							}
							else if(sTag.equals(""))
							{
								eventBean.setExcepStartTime(stagValue);
							}
							else if(sTag.equals(""))
							{
								eventBean.setExcepSubject(stagValue);
							}
							else if(sTag.equals(""))
							{
								eventBean.setExcepLocation(stagValue);
							}
							else if(sTag.equals(""))
							{
								eventBean.setExcepEndTime(stagValue);
							}
							else if(sTag.equals(""))
							{
								eventBean.setExcepAllDEvent(stagValue);
							}
							else if(sTag.equals(""))
							{
								eventBean.setExcepBusyS(stagValue);
							}
							else if(sTag.equals(""))
							{
								eventBean.setExcepReminder(stagValue);
							}
							else if(sTag.equals(""))
							{
								eventBean.setExcepSensitivity(stagValue);
							}

						}

						//For Exception Ending 
						if(sTag.equals(""))
						{
							stagValue   = vResponse.elementAt(tokenIndex+1).toString().trim();
							eventBean.setMeetingStatus(stagValue);
							if(counterExcp!=0)
							{
								vException.addElement(eventBean.getUID());
								vException.addElement(eventBean.getServerID());
								vException.addElement(eventBean.getExcepDeleted());
								vException.addElement(eventBean.getExcepDeleteSD());
								vException.addElement(eventBean.getExcepDTStamp());
								vException.addElement(eventBean.getExcepStartTime());
								vException.addElement(eventBean.getExcepSubject());
								vException.addElement(eventBean.getExcepLocation());
								vException.addElement(eventBean.getExcepEndTime());
								vException.addElement(eventBean.getExcepBody());
								vException.addElement(eventBean.getExcepAllDEvent());
								vException.addElement(eventBean.getExcepBusyS());
								vException.addElement(eventBean.getExcepReminder());
								vException.addElement(eventBean.getExcepSensitivity());
							}
							eventBean.setExcepAllDEvent("");
							eventBean.setExcepBody("");
							eventBean.setExcepBusyS("");
							eventBean.setExcepDTStamp("");
							eventBean.setExcepDeleteSD("");
							eventBean.setExcepDeleted("");
							eventBean.setExcepEndTime("");
							eventBean.setExcepLocation("");
							eventBean.setExcepSensitivity("");
							eventBean.setExcepSubject("");
							eventBean.setExcepReminder("");
						}
					}//For Exception ending


					else if(sTag.equals(""))
					{
						eventBean.setSensitivity(stagValue);
					}
					else if(sTag.equals(""))
					{
						eventBean.setBusyStatus(stagValue);
					}
					else if(sTag.equals(""))
					{
						if(stagValue.equals(""))
						{
							eventBean.setEditableEvent("");
						}
					}
					else if(sTag.equals("")) {
						if(!sServerType.equals(""))
						{
							if (stagValue.length()>5120) {
								stagValue = stagValue.substring(0, 5120);
								eventBean.setEditableEvent("");
							}
							eventBean.setNotes(stagValue.replaceAll("\r", " "));
						}
					}
					else if(sTag.equals(""))
					{
						sAttendees=stagValue;
						iAttendeesNumber     = 0;
						iAttendeeReq         = 0;
						iAttendeeOpt         = 0;
						iAttendeeRes         = 0;
					}
					else if(sTag.equals(""))
					{
						sIN_Email="";
						sIN_Name="";
						sIN_Status="";
						sIN_Type="";
					}
					else if(sTag.equals(""))
					{
						sIN_Email=stagValue;
					}
					else if(sTag.equals(""))
					{
						sIN_Name=stagValue;

						if(sServerType.equals(""))
						{
							iAttendeesNumber++;
							// The same first-match meeting status lookup as in setEventToStore.
							nextIndex       = vResponse.indexOf("", initialValue);
							eventBean.setMeetingStatus(vResponse.elementAt(nextIndex+1).toString().trim());
							if(eventBean.getMeetingStatus().equals(""))
							{
								sIN_Status = "";
							}
							sIN_Type = "";
							sBuffer.append(sIN_Email);sBuffer.append('~');
							sBuffer.append(sIN_Name);sBuffer.append('~');
							if(sIN_Status.equals(""))
							{
								sIN_Status = "";
							}
							sBuffer.append(sIN_Status);sBuffer.append('~');
							if(sIN_Type.equals("")){
								sIN_Type = "";
							}
							sBuffer.append(sIN_Type);sBuffer.append('~');
						}
					}
					else if(sTag.equals(""))
					{
						sIN_Status=vResponse.elementAt(tokenIndex+1).toString();
					}
					else if(sTag.equals(""))
					{
						iLAttendeeType=Integer.parseInt(vResponse.elementAt(tokenIndex+1).toString());
						sIN_Type = ""+iLAttendeeType;

						sBuffer.append(sIN_Email);sBuffer.append('~');
						sBuffer.append(sIN_Name);sBuffer.append('~');
						if(sIN_Status.equals(""))
						{
							sIN_Status = "";
						}
						sBuffer.append(sIN_Status);sBuffer.append('~');
						if(sIN_Type.equals("")){
							sIN_Type = "";
						}
						sBuffer.append(sIN_Type);sBuffer.append('~');

						switch(iLAttendeeType) {
						case 1:

							iAttendeeReq++;
							break;
						case 2:

							iAttendeeOpt++;
							break;
						case 3:
							iAttendeeRes++;
							break;
						}
					}
					tokenIndex ++;
				}
				//End while loop for each event till which rangeEnd
				initialValue = finalValue;


				// The attendee string is stored and the buffer released before the exception
				// replay.
				eventBean.setAttendees(sBuffer.toString());	
				sBuffer =null;

				if (sServerType.equals("")) {
					if (iAttendeesNumber>29) {
						eventBean.setEditableEvent("");	
					}
				}else {
					if (iAttendeeReq>9||iAttendeeOpt>9||iAttendeeRes>9) {
						eventBean.setEditableEvent("");	
					}
				}	
				// Walks the 14-value records: deleteSD is at offset 3, then start time 5, subject
				// 6, location 7, body 9, all-day 10, busy 11, reminder 12 and sensitivity 13. The
				// for's c++ then reaches the next record. For example, the record at 0 reads 3,
				// 5..7 and 9..13, and the next record starts at 14.
				if(vException!=null)
				{
					for(int c=0;c<vException.size();c++)
					{
						// Skips UID, server ID and the deleted flag, which the bean does not get
						// back.
						c=c+3;
						eventBean.setExcepDeleteSD(vException.get(c).toString());
						c++;
						c++;
						if(vException.get(c)!=null)
						{
							eventBean.setExcepStartTime(vException.get(c).toString());
						}
						else
						{
							eventBean.setExcepStartTime("");
						}
						c++;
						eventBean.setExcepSubject(vException.get(c).toString());
						c++;
						eventBean.setExcepLocation(vException.get(c).toString());
						c++;
						c++;
						eventBean.setExcepBody(vException.get(c).toString());
						c++;
						eventBean.setExcepAllDEvent(vException.get(c).toString());
						c++;
						eventBean.setExcepBusyS(vException.get(c).toString());
						c++;
						eventBean.setExcepReminder(vException.get(c).toString());
						c++;
						eventBean.setExcepSensitivity(vException.get(c).toString());
						// Stops at the first record whose start time equals excpTime. Without a
						// match, the last record's values stay in the bean.
						if (excpTime.equals(eventBean.getExcepStartTime())) {
							break;
						}
					}
				}	
			}	
		}	
		// Cleanup is not in a finally block, so it runs only when the walk completes; the caller's
		// vector is then emptied.
		sBuffer = null;
		sTag  = null;
		stagValue  = null;
		sRespType = null;
		sAttendees = null;
		sIN_Name  = null;
		sIN_Email = null;
		sIN_Status = null;
		sIN_Type = null;
		vException=null;
		sServerType=null;

		if (vResponse!=null) {
			vResponse.removeAllElements();
		}
		// The returned bean is also still held in the eventBean field.
		return eventBean;		
	}

	/**
	 * Discards its message, so the log calls above have no effect.
	 */
	private void log(String msg) {
	}
}
