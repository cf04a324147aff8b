/*
 * Shows a progress screen with an indeterminate spinner and a hidden cancel button while an
 * account's mail store is opened. onCreate reads search terms and the account id from the
 * launching intent. It then starts a background thread that restores the account by that id and
 * asks Store for the instance matching the account's store URI. A MessagingException from that
 * lookup is printed and the thread ends; nothing else on the screen reacts to it.
 */
package com.galmeren.tabcoemail.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.tabcoemail.mail.MessagingException;
import com.galmeren.tabcoemail.mail.Store;
import com.galmeren.tabcoemail.provider.EmailContent;

public class CheckSearchMailSettings extends Activity {

    /**
     * Filled in onCreate from the extras "FROM", "SUB", "DATE" and "ALL"; "ALL" falls back to
     * false when absent.
     */
    private String sFrom = null;
    private String sSub = null;
    private String sDate = null;
    private boolean bAllFolder = false;

    private ProgressBar mProgressBar;

    private String EXTRA_ACCOUNT = "accountkey";
    /**
     * Stays -1 when the intent has no "accountkey" extra, because getLongExtra returns the passed
     * default.
     */
    private long accountID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_setup_check_settings);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);

        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setVisibility(View.INVISIBLE);

        // getExtras() is dereferenced at once, so the launching intent must carry an extras
        // bundle.
        Bundle b = getIntent().getExtras();
        sFrom = b.getString("FROM");
        sSub = b.getString("SUB");
        sDate = b.getString("DATE");
        bAllFolder = b.getBoolean("ALL", false);
        accountID = getIntent().getLongExtra(EXTRA_ACCOUNT, accountID);

        mProgressBar.setIndeterminate(true);
        // Opens the account's remote store off the UI thread.
        new Thread() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // Runs on the worker thread with the activity as context, so the provider query
                // does not block the UI.
                EmailContent.Account mAccount = EmailContent.Account.restoreAccountWithId(
                        CheckSearchMailSettings.this, accountID);
                try {
                    Store.getInstance(mAccount
                            .getStoreUri(CheckSearchMailSettings.this),
                            CheckSearchMailSettings.this.getApplication(), null);

                } catch (MessagingException e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }

    private static void log(String string) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }
}
