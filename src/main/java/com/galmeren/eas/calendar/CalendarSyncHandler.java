/*
 * Synchronises one account's calendar with the server through the FolderSync, Sync, ItemOperations
 * and SendMail commands, starting from performCalSync. That method refreshes the folder hierarchy
 * and loads the stored calendar key. With key "0" it requests an initial key and then runs the
 * normal sync; otherwise it runs the normal sync directly. The normal sync applies server changes,
 * then CheckForClientChanges uploads added, updated and deleted events from the account's
 * temporary table and handles the reply. The methods share the singleton's fields and mostly
 * synchronize on it; reentrant Java monitors let the recursive calls between them proceed, and
 * network steps first check EASSync.mIsProgressBarCancelled.
 */
package com.galmeren.eas.calendar;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.http.HttpListener;
import com.galmeren.eas.parser.xml2wbxml;
import com.galmeren.eas.request.EASRequestHandler;
import com.galmeren.eas.sync.FolderSync;
import com.galmeren.eas.sync.SyncKey;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.email.EmailUtils;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * CalendarSync Handler
 */
public class CalendarSyncHandler {

    /**
     * Lazily created singleton; instance() creates it on first use without locking of its own, and
     * every caller then shares the mutable fields below.
     */
    static CalendarSyncHandler instance = null;

    /**
     * Overwritten by nearly every method with the context it was given; populateBean reads it for
     * the time-zone fallback, so it must be set before that call.
     */
    Context mContext;

    /**
     * Cursor over one OFF_TYPE group of local temporary events; CheckForClientChanges positions it
     * on a row and populateBean reads that current row, so the two work as a pair.
     */
    Cursor mEventCursor;

    /**
     * delServerId holds the SERVERID of the row being deleted in CheckForClientChanges and is
     * nulled after each row.
     */
    String serverId, delServerId, eveTitle, startTime;

    /**
     * cal is scratch for the INIT_SYNC and LAST_SYNC timestamps and is nulled after each write;
     * passCal is the working calendar in getCurrentWeekCache.
     */
    Calendar cal, passCal;

    /**
     * iDate holds the zero-based weekday offset computed in getCurrentWeekCache.
     */
    int iDate, iYear, iMonth;

    SimpleDateFormat sdf;

    String passDate;

    /**
     * Millisecond instant moved from now to the middle of the current week; passDate holds its
     * formatted form.
     */
    long passTime;

    /**
     * Rebuilt by populateBean for each local row and then read by CheckForClientChanges.
     */
    EventBean eventBean = null;

    ProgressDialog dialog;

    /**
     * Scratch arrays for SyncKeyDAO.updateSyncKey, filled so that KEY[i] pairs with VALUES[i], and
     * nulled again after each write.
     */
    String[] KEY, VALUES;

    public static CalendarSyncHandler instance() {
        if (instance == null)
            instance = new CalendarSyncHandler();
        return instance;
    }

    /**
     * Start calendar sync
     */
    public synchronized void performCalSync(Context context, Account account, Handler mHandler, boolean isCacheReq)
            throws EASException {
        log("performCalSync");
        this.mContext = context;

        if (mHandler != null) {
            // When a handler is given it receives empty message 14 before any work and 8 once the
            // calendar part starts; both are skipped when mHandler is null.
            mHandler.sendEmptyMessage(14);
        }

        SyncKeyDAO syd = new SyncKeyDAO(context);

        log("performCalSync accountID  == " + account.getEmailAddress());

        try {
            // The folder hierarchy is refreshed before the calendar key is loaded; callFolderSync
            // opens and closes its own DAOs.
            callFolderSync(context, account);

            // The check below reads the key through SyncKey.instance(), so selectKey runs before
            // it.
            syd.selectKey(context, "Calendar", account.getEmailAddress());

            // The event counter is reset here and again in handleCalTables before the tables are
            // rebuilt.
            StringUtil.addEventCount = 0;

            if (!EASSync.mIsProgressBarCancelled) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(8);
                }

                // The key is trimmed first, so " 0 " also counts as no calendar state;
                // callCalendarInitSync then calls callCalendarSync itself when the server returns
                // a key.
                if (SyncKey.instance().getCollectionSyncKey().trim().equals("0")) {
                    callCalendarInitSync(context, account, mHandler, isCacheReq);

                    // Time-zone setup runs only after an initial sync that caches data outside a
                    // calendar launch.
                    if (isCacheReq && !StringUtil.calendarLaunch) {
                        CalendarUtil.setDateAndTimeZone(context, account.getEmailAddress());
                    }
                } else {
                    callCalendarSync(context, account, mHandler, isCacheReq);
                }

                // When caching outside a calendar launch, the current week's events are read
                // through CalendarUtil; otherwise StringUtil.isDPSH is set instead.
                if (isCacheReq && !StringUtil.calendarLaunch) {
                    getCurrentWeekCache(context, account.getEmailAddress());
                } else {
                    StringUtil.isDPSH = true;
                }
            } else {
                // These locals shadow the KEY and VALUES fields, so the fields stay untouched on
                // cancellation.
                String[] KEY = new String[1];
                String[] VALUES = new String[1];
                KEY[0] = "ERROR";
                VALUES[0] = "Calendar Sync Cancelled";
                syd.updateSyncKey(context, "Calendar", KEY, VALUES, account.getEmailAddress());
            }
        } catch (Exception e) {
            // Every failure, including an EASException from the steps above, is rewrapped carrying
            // only the message, not the original exception as a cause; finally still closes syd.
            e.printStackTrace();
            throw new EASException(e.getMessage());
        } finally {
            if (syd != null)
                syd.close();
        }
    }

    /*
     * Method to synchronize the Folder hierarchy
     */
    private synchronized void callFolderSync(Context context, Account account) throws EASException {
        // Holds the value read from each FolderSync response and compared with "1" and "9"; as a
        // local it shadows the imported SyncKey class inside this method.
        String SyncKey = "0";

        this.mContext = context;
        SyncKeyDAO syd = new SyncKeyDAO(mContext);
        EmailDAO emd = new EmailDAO(mContext);

        try {
            if (!EASSync.mIsProgressBarCancelled) {
                // The loop repeats only after a "9" response, which resets the folder key to "0",
                // deletes the account's email rows and sends FolderSync again; it keeps repeating
                // as long as replies answer "9". Any other value, an empty or null response, or
                // cancellation ends it.
                while (true) {
                    HttpListener httpCon = new HttpListener();
                    // A fresh HttpListener is used per attempt, and the request from initialSync
                    // is passed through xml2wbxml.parseData before sending.
                    Vector<String> vResp = httpCon.ConnectionManager(context, account, "FolderSync", xml2wbxml
                            .instance().parseData(
                                    EASRequestHandler.instance().initialSync(mContext, account.getEmailAddress())));

                    /*
                     * Checking for the false termination of the loop, if the
                     * break is not coming then there might be some problem in
                     * the response
                     */
                    if (EASSync.mIsProgressBarCancelled)
                        break;
                    if (vResp == null)
                        break;
                    if (vResp.size() > 0) {
                        // Reads the element just after the first match of the token searched for;
                        // with no match indexOf gives -1 and element 0 is read instead.
                        SyncKey = vResp.elementAt(vResp.indexOf("") + 1).toString().trim();
                        log("cal foldersync status " + SyncKey);
                        if (SyncKey.equals("1")) {
                            // On "1" ManageFolders receives the whole response and the loop ends.
                            FolderSync.inStance().ManageFolders(mContext, vResp, account.getEmailAddress());
                            break;
                        }
                        if (SyncKey.equals("9")) {
                            FolderSync.inStance().updateSyncKeys(mContext, "Folders", "0",
                                    account.getEmailAddress());
                            // Email data is keyed by the account's ihashCode, the same suffix used
                            // for the calendar table names in this class.
                            emd.delete("" + AccountUtils.ihashCode(account.getEmailAddress()));
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }

                log("Breaking the loop after the folder sync in calendar sync");
            } else {
                // Cancelled before the first request: no FolderSync is sent and the error is
                // recorded under the Calendar key.
                String[] KEY = new String[1];
                String[] VALUES = new String[1];
                KEY[0] = "ERROR";
                VALUES[0] = "Calendar Sync Cancelled";
                syd.updateSyncKey(mContext, "Calendar", KEY, VALUES, account.getEmailAddress());
            }
        } finally {
            if (syd != null)
                syd.close();
            if (emd != null)
                emd.close();
        }
    }

    /**
     * Sending a sync request with synckey 0 for initial cache
     */
    public synchronized void callCalendarInitSync(Context context, Account account, Handler mHandler, boolean isCacheReq)
            throws EASException, Exception {
        this.mContext = context;
        SyncKeyDAO syd = new SyncKeyDAO(mContext);

        try {
            if (!EASSync.mIsProgressBarCancelled) {
                HttpListener httpCon = new HttpListener();
                EASRequestHandler erh = EASRequestHandler.instance();
                // The request built by requestCalendarSyncKey is sent as a Sync command;
                // cancellation or a null response skips all storing below.
                Vector<String> vResp = httpCon.ConnectionManager(context, account, "Sync", xml2wbxml.instance()
                        .parseData(erh.requestCalendarSyncKey(mContext, account)));
                if (!EASSync.mIsProgressBarCancelled && vResp != null) {
                    // the response carries the initial sync key
                    if (vResp.indexOf("") > 0) {
                        FolderSync.inStance().updateSyncKeys(mContext, "Calendar",
                                vResp.elementAt(vResp.indexOf("") + 1).toString(), account.getEmailAddress());

                        // The normal sync runs inside this call, so server events and client
                        // changes are processed before INIT_SYNC is written.
                        callCalendarSync(mContext, account, mHandler, isCacheReq);
                    }

                    // INIT_SYNC is written whenever a response arrived, even when no key was found
                    // in it; setTime(getTime()) leaves the instant unchanged.
                    cal = Calendar.getInstance();
                    cal.setTime(cal.getTime());

                    // The current time is converted by CalculateDays before storage, the same
                    // conversion used for LAST_SYNC.
                    String lst = CalculateDays.instance(mContext).convertTimeL_G_L(cal.getTimeInMillis(), true);

                    KEY = new String[1];
                    VALUES = new String[1];
                    KEY[0] = "INIT_SYNC";
                    VALUES[0] = lst;
                    syd.updateSyncKey(mContext, "Calendar", KEY, VALUES, account.getEmailAddress());

                    cal = null;
                    KEY = null;
                    VALUES = null;
                }
            } else {
                String[] KEY = new String[1];
                String[] VALUES = new String[1];
                KEY[0] = "ERROR";
                VALUES[0] = "Calendar Sync Cancelled";
                syd.updateSyncKey(mContext, "Calendar", KEY, VALUES, account.getEmailAddress());
            }
        } finally {
            if (syd != null)
                syd.close();
        }
    }

    /**
     * Retrieve events from server and fill into database
     */
    public synchronized void callCalendarSync(Context context, Account account, Handler mHandler, boolean isCacheReq)
            throws EASException, Exception {
        this.mContext = context;
        SyncKeyDAO syd = new SyncKeyDAO(mContext);

        try {
            if (!EASSync.mIsProgressBarCancelled) {
                EASRequestHandler erh = EASRequestHandler.instance();
                // Only the continue below repeats this loop; every other path breaks after one
                // round trip, and further rounds come through recursion into performCalSync or
                // from CheckForClientChanges back into this method.
                while (true) {
                    HttpListener httpCon = new HttpListener();
                    Vector<String> vResp = httpCon.ConnectionManager(context, account, "Sync", xml2wbxml.instance()
                            .parseData(erh.requestCalendarSync(mContext, account)));

                    /*
                     * Checking for the false termination of the loop, if the
                     * break is not coming then there might be some problem in
                     * the response
                     */
                    if (EASSync.mIsProgressBarCancelled)
                        break;

                    // a missing response ends the loop
                    if (vResp != null) {
                        int iResponseSize = vResp.size();
                        if (iResponseSize > 0) {
                            String synchKeyStatus;
                            // Element after the token match, with the same rule as elsewhere: no
                            // match reads element 0.
                            synchKeyStatus = vResp.elementAt(vResp.indexOf("") + 1).toString();
                            // On "3" the handler gets message 29, handleCalTables rebuilds the
                            // account's tables with the key reset to "0", and the whole sync
                            // restarts through performCalSync; afterwards this call breaks and
                            // still reaches the LAST_SYNC write below.
                            if (synchKeyStatus.equals("3")) {
                                if (mHandler != null)
                                    mHandler.sendEmptyMessage(29);

                                handleCalTables(mContext, account.getEmailAddress());
                                performCalSync(mContext, account, mHandler, isCacheReq);
                                break;
                            }
                        }

                        int iPosition;

                        // The status index depends on server type: "12.1" puts it at 8, any other
                        // type at 10.
                        if (account.getServerType().equals("12.1"))
                            iPosition = 8;
                        else
                            iPosition = 10;

                        // The size test keeps elementAt(iPosition) and elementAt(iPosition + 1) in
                        // range; with "12.1", iPosition 8 needs at least 10 elements, which also
                        // covers index 9 read below.
                        if (iResponseSize > iPosition + 1 && vResp.elementAt(iPosition).equals("1")) {
                            // A response containing the token is parsed and the loop sends another
                            // request, the only path that repeats.
                            if (vResp.contains("")) {
                                CalendarParser.instance().ParseSyncResponse(mContext, vResp, account, mHandler);
                                log("In Side while loop");
                                continue;
                            }
                            int ii = iPosition + 1;
                            // For "12.1" (iPosition 8, ii 9) this test and the fixed index 9 read
                            // the same element.
                            if (!vResp.elementAt(ii).equals("") && !vResp.elementAt(9).equals("")) {
                                if (!vResp.elementAt(ii).equals("") && !vResp.elementAt(9).equals("")) {
                                    if (vResp.indexOf("") > 0) {
                                        String sSynckey = vResp.elementAt(vResp.indexOf("") + 1).toString();
                                        if (!sSynckey.startsWith("")) {
                                            FolderSync.inStance().updateSyncKeys(mContext,
                                                    "Calendar", sSynckey, account.getEmailAddress());
                                        }
                                    }

                                    // The new key is stored before client changes are uploaded;
                                    // CheckForClientChanges then sends its own Sync request.
                                    CheckForClientChanges(mContext, account, mHandler, isCacheReq);
                                    break;
                                }
                                CalendarParser.instance().processRequest(mContext, vResp, account, mHandler);
                                if (vResp.indexOf("") > 0) {
                                    String sSynckey = vResp.elementAt(vResp.indexOf("") + 1).toString();
                                    if (!sSynckey.startsWith("")) {
                                        FolderSync.inStance().updateSyncKeys(mContext, "Calendar",
                                                sSynckey, account.getEmailAddress());
                                    }
                                }

                                CheckForClientChanges(mContext, account, mHandler, isCacheReq);
                                break;
                            }
                            // When the element test fails, the response goes to ParseSyncResponse
                            // instead of processRequest, no key is stored here, and client changes
                            // are still uploaded.
                            CalendarParser.instance().ParseSyncResponse(mContext, vResp, account, mHandler);
                            CheckForClientChanges(mContext, account, mHandler, isCacheReq);
                            break;
                        }

                        // Reached when the status is not "1" or the response is too short,
                        // including an empty one: an empty vector gives indexOf -1, nothing is
                        // stored, and client changes are still uploaded.
                        if (vResp.indexOf("") > 0) {
                            String sSynckey = vResp.elementAt(vResp.indexOf("") + 1).toString();
                            if (!sSynckey.startsWith("")) {
                                FolderSync.inStance().updateSyncKeys(mContext, "Calendar", sSynckey,
                                        account.getEmailAddress());
                            }
                        }

                        CheckForClientChanges(mContext, account, mHandler, isCacheReq);
                        break;
                    }
                    // A null response ends the loop without uploading client changes.
                    break;
                }
            }

            // When not cancelled, LAST_SYNC is written and ERROR cleared whatever the server
            // replied, including after the restart on "3".
            if (!EASSync.mIsProgressBarCancelled) {
                log("storing sync success date");
                cal = Calendar.getInstance();
                cal.setTime(cal.getTime());

                String lst = CalculateDays.instance(mContext).convertTimeL_G_L(cal.getTimeInMillis(), true);

                KEY = new String[2];
                VALUES = new String[2];
                KEY[0] = "LAST_SYNC";
                KEY[1] = "ERROR";
                VALUES[0] = lst;
                VALUES[1] = "";
                syd.updateSyncKey(mContext, "Calendar", KEY, VALUES, account.getEmailAddress());

                cal = null;
                KEY = null;
                VALUES = null;
            } else {
                String[] KEY = new String[1];
                String[] VALUES = new String[1];
                KEY[0] = "ERROR";
                VALUES[0] = "Calendar Sync Cancelled";
                syd.updateSyncKey(mContext, "Calendar", KEY, VALUES, account.getEmailAddress());
            }
        } finally {
            if (syd != null)
                syd.close();
        }
    }

    /**
     * Drops and recreates the account's calendar tables and resets the stored key to "0"; failures
     * are only printed, so callCalendarSync goes on into performCalSync even if the rebuild
     * failed.
     */
    void handleCalTables(Context context, String accountID) {
        mContext = context;
        CalendarDAO cld = new CalendarDAO(mContext);
        try {
            StringUtil.addEventCount = 0;
            cld.drop(mContext, accountID);
            cld.createCalendarDB(mContext, accountID);
            FolderSync.inStance().updateSyncKeys(mContext, "Calendar", "0", accountID);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cld != null)
                cld.close();
        }
    }

    /**
     * Check for client changes such as Add or delete or update
     */
    private synchronized void CheckForClientChanges(Context mCont, Account account, Handler mHandler, boolean isCacheReq)
            throws EASException, Exception {
        this.mContext = mCont;
        // Collects request fragments for adds, updates and deletes in that order; fullEventRequest
        // wraps them into one Sync request, so all three kinds go in one round trip.
        String sData = "";
        CalendarDAO cld = new CalendarDAO(mCont);
        try {
            log("CheckForClientChanges");

            // init() is paired with kill() in finally, so kill runs even when a request or parse
            // step throws.
            StringUtil.init();
            EASRequestHandler erh = EASRequestHandler.instance();

            /* For added events from client should send to server */
            sData = "";
            // The temporary table name is DB_EAS_CALENDAR_TEMP plus the account's ihashCode; each
            // OFF_TYPE group gets its own query, and the cursor is closed before the next query
            // reuses mEventCursor.
            mEventCursor = cld.selectLocalEvents("DB_EAS_CALENDAR_TEMP" + AccountUtils.ihashCode(account.getEmailAddress()),
                    "OFF_TYPE", "Add");

            if (mEventCursor != null) {
                if (mEventCursor.moveToFirst()) {
                    do {
                        populateBean(account.getEmailAddress());

                        // Adds take the bean's ID from the CLIENTID column; updates and deletes
                        // take it from SERVERID.
                        eventBean.setServerID(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("CLIENTID")));

                        // A meeting mail is sent only when MEETING_STATUS is "1" and MAIL_STATUS
                        // is 0; type 1 is used for added events and 2 for updated ones.
                        if (eventBean.getMeetingStatus().equals("1") && eventBean.getMailStatus() == 0) {
                            log("in add meeting sent");
                            sendMeetingRequest(mCont, account, eventBean, 1, eventBean.getAttendees());
                        }

                        // Integer.parseInt throws NumberFormatException for a null or non-numeric
                        // EVENT_STATUS; it leaves this method after finally closes the DAO and
                        // calls kill().
                        sData += erh.buildEventAddUpdateRequest(eventBean, Integer.parseInt(eventBean.getEventStatus()),
                                account);
                    } while (mEventCursor.moveToNext());
                }
                mEventCursor.close();
            }

            /* For updated events from client need to be send to server */
            mEventCursor = cld.selectLocalEvents("DB_EAS_CALENDAR_TEMP" + AccountUtils.ihashCode(account.getEmailAddress()),
                    "OFF_TYPE", "Update");

            if (mEventCursor != null) {
                if (mEventCursor.moveToFirst()) {
                    do {
                        populateBean(account.getEmailAddress());

                        eventBean.setServerID(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("SERVERID")));

                        if (eventBean.getMeetingStatus().equals("1") && eventBean.getMailStatus() == 0) {
                            log("in update meeting sent");
                            sendMeetingRequest(mCont, account, eventBean, 2, eventBean.getAttendees());
                        }

                        sData += erh.buildEventAddUpdateRequest(eventBean, Integer.parseInt(eventBean.getEventStatus()),
                                account);
                    } while (mEventCursor.moveToNext());
                }
                mEventCursor.close();
            }

            /*
             * For deleted events from client need to be send to server for
             * sync
             */
            mEventCursor = cld.selectLocalEvents("DB_EAS_CALENDAR_TEMP" + AccountUtils.ihashCode(account.getEmailAddress()),
                    "OFF_TYPE", "Delete");

            if (mEventCursor != null) {
                if (mEventCursor.moveToFirst()) {
                    do {
                        delServerId = mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("SERVERID"));

                        // The local event is deleted before the request is sent, so it is gone
                        // locally whatever the server answers.
                        cld.deleteCalendarEvent(delServerId, account.getEmailAddress());

                        sData += erh.buildEventDeleteRequest(delServerId);

                        delServerId = null;
                    } while (mEventCursor.moveToNext());
                }
                mEventCursor.close();
            }

            boolean moreAvilable = false;
            // With no pending rows no fragment is built and nothing is sent, and the temporary
            // table is left as it is.
            if (!sData.equals("")) {
                sData = erh.fullEventRequest(mCont, sData, account);
                if (!EASSync.mIsProgressBarCancelled) {

                    HttpListener httpCon = new HttpListener();
                    Vector<String> vResp = httpCon.ConnectionManager(mCont, account, "Sync", xml2wbxml.instance()
                            .parseData(sData));

                    // Requires a token match beyond element 0; otherwise the reply is ignored and
                    // no local rows are cleared.
                    if (!EASSync.mIsProgressBarCancelled && vResp != null && vResp.indexOf("") > 0) {
                        int iResponseSize = vResp.size();
                        if (!EASSync.mIsProgressBarCancelled) {
                            int iPosition;
                            if (account.getServerType().equals("12.1"))
                                iPosition = 8;
                            else
                                iPosition = 10;
                            int accType = account.getAccount_Type();
                            // Account type 14 moves the status index one earlier: "12.1" gives 7,
                            // other server types give 9.
                            switch (accType) {
                            case 14: {
                                iPosition = iPosition - 1;
                                break;
                            }
                            }

                            // Same size guard as in callCalendarSync: with iPosition 7 the reply
                            // needs at least 9 elements.
                            if (iResponseSize > iPosition + 1 && vResp.elementAt(iPosition).equals("1")) {
                                // moreAvilable records whether the reply contains the token; it is
                                // read only in the inner else branch, where it starts another
                                // callCalendarSync round.
                                moreAvilable = false;
                                if (vResp.contains("")) {
                                    moreAvilable = true;
                                }

                                if (!vResp.elementAt(iPosition + 1).equals("") && !vResp.elementAt(9).equals("")) {
                                    if (!vResp.elementAt(iPosition + 1).equals("")
                                            && !vResp.elementAt(9).equals("")) {
                                        // processRequest handles the reply, then the element after
                                        // the token match is stored as the new calendar key.
                                        CalendarParser.instance().processRequest(mCont, vResp, account, mHandler);
                                        if (vResp.indexOf("") > 0) {
                                            FolderSync.inStance().updateSyncKeys(mCont,
                                                    "Calendar",
                                                    vResp.elementAt(vResp.indexOf("") + 1).toString(),
                                                    account.getEmailAddress());
                                        }
                                    } else {
                                        CalendarParser.instance().processRequest(mCont, vResp, account, mHandler);
                                        if (vResp.indexOf("") > 0) {
                                            FolderSync.inStance().updateSyncKeys(mCont,
                                                    "Calendar",
                                                    vResp.elementAt(vResp.indexOf("") + 1).toString(),
                                                    account.getEmailAddress());
                                        }

                                        log("MoreAvilable: " + moreAvilable);
                                        if (moreAvilable) {
                                            callCalendarSync(mCont, account, mHandler, isCacheReq);
                                        }
                                    }
                                } else {
                                    CalendarParser.instance().ParseSyncResponse(mCont, vResp, account, mHandler);
                                }
                            } else {
                                // For a non-success or too-short reply, the key is stored if found
                                // and the date buffers are cleared. The Update and Delete rows
                                // leave the temporary table and updateEventStatus runs on the main
                                // table; Add rows stay in the temporary table on this path.
                                if (vResp.indexOf("") > 0) {
                                    FolderSync.inStance().updateSyncKeys(mCont, "Calendar",
                                            vResp.elementAt(vResp.indexOf("") + 1).toString(),
                                            account.getEmailAddress());
                                }

                                log("in just store sync key::");
                                CalendarUtil.bufferStartDate = "";
                                StringUtil.recursiveStartDate = "";
                                StringUtil.recursiveEndDate = "";
                                cld.delLocalEvent("DB_EAS_CALENDAR_TEMP"
                                        + AccountUtils.ihashCode(account.getEmailAddress()), "OFF_TYPE", "Update");
                                cld.delLocalEvent("DB_EAS_CALENDAR_TEMP"
                                        + AccountUtils.ihashCode(account.getEmailAddress()), "OFF_TYPE", "Delete");
                                cld.updateEventStatus("DB_EAS_CALENDAR_MAIN"
                                        + AccountUtils.ihashCode(account.getEmailAddress()));
                            }
                        }
                    }
                }
            }
        } finally {
            if (cld != null)
                cld.close();
            StringUtil.kill();
        }
    }

    /**
     * Populate the event bean from the current row of the local events cursor
     */
    private synchronized void populateBean(String accountID) {
        // A new bean per row keeps values from carrying over between events; getColumnIndexOrThrow
        // throws IllegalArgumentException when a column is missing.
        eventBean = new EventBean();
        eventBean.setTitle(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("TITLE")));
        eventBean.setTimeZone(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("TIMEZONE")));

        String timeZone = eventBean.getTimeZone();

        // The null check comes first, so trim is never called on null; a null or whitespace-only
        // zone is replaced by the account default from CalendarUtil, which uses mContext.
        if (timeZone == null || timeZone.equals("") || timeZone.trim().length() == 0) {
            eventBean.setTimeZone(CalendarUtil.setGetDateAndTimeZone(mContext, accountID));
        }

        eventBean.setStartDateTime(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("STARTTIME")));
        eventBean.setUID(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("USERID")));

        // With StringUtil.bEnableEcryption set, organizer name and email, attendees, location and
        // notes pass through StringUtil.AESDecription; all other columns are read as they are.
        if (StringUtil.bEnableEcryption) {
            eventBean.setOrganizerName(StringUtil.AESDecription(mEventCursor.getString(mEventCursor
                    .getColumnIndexOrThrow("ORGANIZER_NAME"))));
            eventBean.setOrganizerEmail(StringUtil.AESDecription(mEventCursor.getString(mEventCursor
                    .getColumnIndexOrThrow("ORGANIZER_EMAIL"))));
            eventBean.setAttendees(StringUtil.AESDecription(mEventCursor.getString(mEventCursor
                    .getColumnIndexOrThrow("ATTENDEES"))));
            eventBean.setLocation(StringUtil.AESDecription(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("LOCATION"))));
            eventBean.setNotes(StringUtil.AESDecription(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("NOTES"))));
        } else {
            eventBean.setOrganizerName(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("ORGANIZER_NAME")));
            eventBean.setOrganizerEmail(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("ORGANIZER_EMAIL")));
            eventBean.setAttendees(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("ATTENDEES")));
            eventBean.setLocation(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("LOCATION")));
            eventBean.setNotes(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("NOTES")));
        }

        eventBean.setEndDateTime(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("ENDTIME")));

        eventBean.setRecurType(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("RECUR_TYPE")));

        eventBean.setRecurInterval(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("RECUR_INTERVAL")));

        eventBean.setRecurOccurence(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("RECUR_OCCURRENCE")));

        eventBean.setRecurDayOFWeek(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));

        eventBean.setRecurDayInMonth(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));

        eventBean.setRecurInstance(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("RECUR_INSTANCE")));

        eventBean.setRecurMonth(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("RECUR_MONTH")));

        eventBean.setRecurUntil(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("RECUR_UNTIL")));
        // ALL_DAY and MEETING_STATUS are read as integers and turned into strings, which is why
        // CheckForClientChanges compares MEETING_STATUS with "1".
        eventBean.setAllDayEvent(Integer.toString(mEventCursor.getInt(mEventCursor.getColumnIndexOrThrow("ALL_DAY"))));

        eventBean.setReminder(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("REMINDER")));

        eventBean.setMeetingStatus(Integer.toString(mEventCursor.getInt(mEventCursor.getColumnIndexOrThrow("MEETING_STATUS"))));
        eventBean.setTimeStamp(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("TIMESTAMP")));
        eventBean.setSensitivity(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("SENSITIVITY")));
        eventBean.setBusyStatus(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("BUSY_STATUS")));
        eventBean.setEventStatus(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("EVENT_STATUS")));
        eventBean.setEditableEvent(mEventCursor.getString(mEventCursor.getColumnIndexOrThrow("EDITABLE")));
        // MAIL_STATUS stays an int and is compared with 0 in CheckForClientChanges.
        eventBean.setMailStatus(mEventCursor.getInt(mEventCursor.getColumnIndexOrThrow("MAIL_STATUS")));
    }

    /**
     * Invokes the mail creation service to send the meeting request.
     */
    public synchronized void sendMeetingRequest(Context context, Account account, EventBean eventbean, int type,
            String attList) throws EASException {
        this.mContext = context;
        CalendarDAO cld = new CalendarDAO(mContext);
        try {
            if (!EASSync.mIsProgressBarCancelled) {
                String sData = EASRequestHandler.instance().buildMeetingSendRequest(mContext, account, eventbean, type,
                        attList);

                log("meeting request::" + sData);

                int saveSentItem = EmailUtils.getSaveSentItemSetting(mContext, account.getEmailAddress());

                // The SendMail payload is a three-element vector: the built message, a fixed
                // second element, and the account's save-sent-item setting as a string.
                Vector<String> vReq = new Vector<String>();
                vReq.add(sData);
                vReq.add("");
                vReq.add("" + saveSentItem);
                if (!EASSync.mIsProgressBarCancelled) {
                    HttpListener httpCon = new HttpListener();
                    // The result of ConnectionManager is not inspected; updateMeetingMailStatus
                    // runs whenever the call returns without throwing, and any exception is
                    // printed and swallowed, so CheckForClientChanges moves on to the next event.
                    httpCon.ConnectionManager(mContext, account, "SendMail", vReq);
                    cld.updateMeetingMailStatus(eventbean.getServerID(), account.getEmailAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cld != null)
                cld.close();
        }
    }

    /**
     * Fetch the event body
     */
    public synchronized EventBean sendBodyRequest(Context context, Account account, EventBean eventbean)
            throws EASException {
        this.mContext = context;
        if (!EASSync.mIsProgressBarCancelled) {
            // Start, end, title and location are saved first because eventbean is replaced by what
            // setFetchBody returns, and these values are copied back onto it.
            String sTime = eventbean.getStartDateTime();
            String eTime = eventbean.getEndDateTime();
            String title = eventbean.getTitle();
            String location = eventbean.getLocation();

            HttpListener httpCon = new HttpListener();
            Vector<String> vResp = httpCon.ConnectionManager(context, account, "ItemOperations", xml2wbxml
                    .instance().parseData(
                            EASRequestHandler.instance().requestFetchNotes(mContext, account, eventbean.getServerID(), true)));
            if (!EASSync.mIsProgressBarCancelled && vResp != null) {
                int iStatus = vResp.indexOf("");
                int iSta = vResp.indexOf("", iStatus);
                // parseInt throws NumberFormatException for a non-numeric status, uncaught here;
                // only status 1 replaces the bean.
                if ((Integer.parseInt(vResp.elementAt(iSta + 1).toString())) == 1) {
                    eventbean = CalendarParser.instance().setFetchBody(vResp, account, sTime);
                    eventbean.setStartDateTime(sTime);
                    eventbean.setEndDateTime(eTime);

                    // Start and end are restored on every successful fetch; title and location are
                    // restored only for beans that pass this recur-type test.
                    if (!eventbean.getRecurType().equals("")) {
                        eventbean.setTitle(title);
                        eventbean.setLocation(location);
                    }
                }
            }
        }
        // Returns the caller's bean unchanged when cancelled, when the response is null, or when
        // the status is not 1.
        return eventbean;
    }

    /**
     * Get current week events from database to view in current week view
     */
    private void getCurrentWeekCache(Context context, String accountID) {
        this.mContext = context;
        passCal = Calendar.getInstance();

        passTime = passCal.getTimeInMillis();

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so after the decrement iDate
        // counts days since Sunday.
        iDate = passCal.get(Calendar.DAY_OF_WEEK);
        iDate--;
        // Stepping back that many whole days reaches Sunday of this week at the same clock time;
        // Friday gives iDate 5. The int product stays in range: at most 6 * 86,400,000 =
        // 518,400,000.
        passTime = passTime - (iDate * 24 * 60 * 60 * 1000);

        // Three more days lead to Wednesday of the same week: Friday steps back to Sunday, then on
        // to Wednesday.
        passTime = passTime + (3 * 24 * 60 * 60 * 1000);

        passCal.setTimeInMillis(passTime);

        sdf = new SimpleDateFormat("");
        passDate = sdf.format(passCal.getTime());

        log("in CalSync passDate::" + passDate);

        // readEvents gets the mid-week date, false and the account ID, and readWeekEvents runs
        // after it.
        CalendarUtil.readEvents(context, passDate, false, accountID);
        CalendarUtil.readWeekEvents();

        sdf = null;
        passCal = null;
    }

    /**
     * Empty, so every log call in this class discards its message, though the string concatenation
     * in its argument is still evaluated.
     */
    protected void log(String msg) {
    }
}
