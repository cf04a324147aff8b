/*
 * Runs one request through the inherited sendRequest and guards every non-Ping request with a
 * watchdog Timer whose task sets flgTimeOut and calls abort(). After sendRequest returns, a set
 * timeout flag leads either to a recursive retry while counter is below 3, or to an EASException
 * with ERR_NOSIGNAL once counter reaches 3. Ping skips the timer and retries only when sendRequest
 * fails with ERR_NOSIGNAL. Every retry is skipped while EASSync.mIsProgressBarCancelled is set,
 * and the retries recurse on the same thread, which Java's reentrant monitors allow for this
 * synchronized method.
 */
package com.galmeren.eas.http;

import android.content.Context;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.exception.ErrorMessages;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.util.EASConstants;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Wraps sendRequest with a watchdog timer. Each instance has its own timer and timeout flag, so a
 * timeout of one request does not touch another.
 */
public class HttpListener extends HttpConnection implements EASConstants {

    /**
     * A fresh Timer is made for each non-Ping attempt, and the previous one is cancelled first so
     * a stale task cannot flag the new attempt.
     */
    protected Timer timer = null;
    /**
     * The timer thread writes this flag, and it is read after sendRequest returns; it is reset to
     * false before each retry or thrown exception.
     */
    public boolean flgTimeOut = false;
    public boolean waitingForResponse = false;
    boolean flgError = false;

    public HttpListener() {
        // counter is inherited from HttpConnection; the retry checks compare it against 3.
        counter = 1;
    }

    /*
     * Sends the request, aborting it via a timer and retrying while the
     * attempt counter is below 3.
     */
    public synchronized Vector<String> ConnectionManager(Context context,
            Account account, String soapAction, Vector<String> params)
            throws EASException {

        Vector<String> vResp = new Vector<String>();

        // The action name is matched case-sensitively after trimming, unlike the case-insensitive
        // checks below.
        if (soapAction.trim().equals("Ping")) {
            try {
                try {
                    vResp = super.sendRequest(context, account, soapAction,
                            params);
                } catch (EASException e) {
                    e.printStackTrace();
                    // Only a no-signal failure is retried; any other message is rethrown as a new
                    // EASException with the same text.
                    if (e.getMessage().equals(ErrorMessages.ERR_NOSIGNAL)
                            && counter < 3) {
                        if (!EASSync.mIsProgressBarCancelled)
                            vResp = ConnectionManager(context, account,
                                    soapAction, params);
                    } else {
                        throw new EASException(e.getMessage());
                    }
                }
            } finally {
            }
        } else {
            if (!waitingForResponse) {
                try {
                    // GetAttachment and sendmail get a 300000 ms (five minute) window; every other
                    // action gets 60000 ms (one minute).
                    if (soapAction.equalsIgnoreCase("GetAttachment")
                            || soapAction.equalsIgnoreCase("sendmail")) {
                        if (null != timer) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                flgTimeOut = true;
                                abort();
                            }
                        }, 300000);
                    } else {
                        if (null != timer) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                log("TIme Out Ran 60000");
                                flgTimeOut = true;
                                abort();
                            }
                        }, 60000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != timer) {
                        timer.cancel();
                    }
                    if (e.getMessage().equals(ErrorMessages.ERR_NOSIGNAL)
                            && counter < 3) {
                        waitingForResponse = false;
                        flgTimeOut = false;
                        if (!EASSync.mIsProgressBarCancelled)
                            ConnectionManager(context, account, soapAction,
                                    params);
                    } else {
                        waitingForResponse = false;
                        flgTimeOut = false;
                        throw new EASException(e.getMessage());
                    }
                }
                // If sendRequest throws, the timer is cancelled and the exception propagates with
                // no retry, whatever flgTimeOut holds.
                try {
                    vResp = super.sendRequest(context, account, soapAction,
                            params);
                } catch (EASException e) {
                    if (null != timer) {
                        timer.cancel();
                    }
                    throw e;
                }
                waitingForResponse = true;
            }
            waitingForResponse = false;
            // Example: a sendmail call that runs past 300000 ms has flgTimeOut set by the timer;
            // with counter at 1 this branch recurses, and with counter at 3 or more the next
            // branch throws ERR_NOSIGNAL.
            if (flgTimeOut
                    && counter < 3) {
                flgTimeOut = false;
                if (null != timer) {
                    timer.cancel();
                }
                if (!EASSync.mIsProgressBarCancelled)
                    vResp = ConnectionManager(context, account, soapAction,
                            params);
            } else if (flgTimeOut
                    && counter >= 3) {
                flgTimeOut = false;
                log("counter111: " + counter);
                if (null != timer) {
                    timer.cancel();
                }
                throw new EASException(ErrorMessages.ERR_NOSIGNAL);
            }
            // Cancelling the watchdog on the normal path keeps it from firing after the response
            // is returned.
            if (null != timer) {
                timer.cancel();
            }
        }
        return vResp;
    }

}
