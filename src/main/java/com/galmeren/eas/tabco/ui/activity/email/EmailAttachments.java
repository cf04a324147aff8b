/*
 * Shows the attachments of one mail as a list and opens a tapped attachment in WebViewDisplay,
 * subject to preference and account settings. onCreate loads the account row through loadAccount,
 * parses the ATT_DETAILS extra into labels and raw records, and loadAttachments builds one row per
 * record whose tag carries the raw record for the click handler. deleteCacheDirectory empties the
 * "rs" folder under the external files directory; it runs on a background thread at start and
 * again when the viewer returns. onPause stamps the time, screen on/off broadcasts set flgScreen,
 * and onResume calls pause() to decide whether PausePinEntry must be shown. Static flags on
 * EASSync, PolicyHandler, StringUtil and WebViewDisplay carry state to and from other screens.
 */
package com.galmeren.eas.tabco.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * This Activity displays all attachments received in an E-mail.
 */
public class EmailAttachments extends Activity {
    /**
     * Request code for WebViewDisplay. On return, onActivityResult shows a failure dialog when
     * WebViewDisplay.flgAttViewer is set, and deletes the decrypted copies in the "rs" folder.
     */
    private static final int REQ_CODE_ATT_DISPLAY = 0;
    /**
     * Same object as this, kept under a Context-typed name so anonymous listeners and dialog
     * builders can reach the activity.
     */
    final Context currentContext = this;
    HashMap<String, String> emailAttachments = null;
    int mAction = 0;
    int lastSelectedItem = 0;
    private boolean isFinish;
    private String mAttachmentList = "";
    /**
     * Display labels, index-aligned with attachDetailsList so row i shows label i and carries
     * record i.
     */
    private String[] attNameList = null;
    private String[] attachDetailsList = null;
    /**
     * Filled by loadAccount; the click handler reads its attachment permission and size limit.
     */
    Account mAccount = null;
    String sMailID = "";
    /**
     * Wall-clock milliseconds stamped by onPause; pause() subtracts it from the current time to
     * get how long the screen was away.
     */
    long pauseTimeout = 0;
    /**
     * True from a SCREEN_OFF broadcast until SCREEN_ON; pause() uses it to choose the screen-lock
     * rules and then clears it.
     */
    boolean flgScreen = false;
    /**
     * Dialog id passed to showDialog(int) when the ATT_ENABLED preference is false; onCreateDialog
     * builds the matching alert.
     */
    private final static short BLKACC = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared so the onResume that follows this create does not run the PIN check; only a
        // later onPause sets it again.
        EASSync.flgOnPause = false;

        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Runs before the list is built so taps always find mAccount; if the query fails, mAccount
        // keeps the new, unfilled Account created in loadAccount.
        loadAccount();

        setContentView(R.layout.attachment_list);

        // Clear the "rs" cache directory in the background.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Failures are swallowed so a problem clearing old copies never stops the
                    // screen from opening.
                    deleteCacheDirectory();
                } catch (Exception e) {
                }
            }
        }).start();

        // Without ATT_DETAILS the layout stays empty and attNameList stays null, so
        // loadAttachments is not called.
        if (getIntent().getStringExtra("ATT_DETAILS") != null) {
            sMailID = getIntent().getStringExtra("MAILID");
            mAttachmentList = getIntent().getStringExtra("ATT_DETAILS");
            String[] attsList = mAttachmentList.split("\u001e");
            attNameList = new String[attsList.length];
            for (int j = 0; j < attsList.length; j++) {
                String[] aAttdetails = attsList[j].split("\u001d");
                attNameList[j] = aAttdetails[0] + " ("
                        + aAttdetails[1] + " Bytes" + ")";
            }
            // Split again from the same string so attachDetailsList[i] lines up with
            // attNameList[i].
            attachDetailsList = mAttachmentList.split("\u001e");
            loadAttachments();
        }
    }

    /**
     * Reads the first row of the table named "DB_EAS_ACCOUNT" plus AccountUtils.ihashCode() into a
     * new Account. An empty cursor or a missing column throws, is printed, and leaves mAccount
     * filled only up to the failing field; the inner finally closes the cursor and the outer one
     * the DAO.
     */
    private void loadAccount() {
        AccountDAO acd = new AccountDAO(EmailAttachments.this);
        try {
            mAccount = new Account();
            Cursor mAccountCursor = acd.select(currentContext, ("DB_EAS_ACCOUNT"
                    + AccountUtils.ihashCode()));
            try {
            // On an empty result moveToFirst returns false and the first getString throws, which
            // lands in the outer catch.
            mAccountCursor.moveToFirst();
            mAccount.setServerURL(mAccountCursor.getString(mAccountCursor
                    .getColumnIndexOrThrow("SERVER_NAME")));

            mAccount.setSSL(mAccountCursor.getInt(mAccountCursor
                    .getColumnIndexOrThrow("SSL")));
            mAccount.setUserName(mAccountCursor.getString(mAccountCursor
                    .getColumnIndexOrThrow("USERNAME")));
            mAccount.setPassword(mAccountCursor.getString(mAccountCursor
                    .getColumnIndexOrThrow("PASSWORD")));
            mAccount.setDomain(mAccountCursor.getString(mAccountCursor
                    .getColumnIndexOrThrow("DOMAIN")));
            mAccount.setServerType(mAccountCursor.getString(mAccountCursor
                    .getColumnIndexOrThrow("SERVER_TYPE")));
            mAccount.setEmailAddress(mAccountCursor.getString(mAccountCursor
                    .getColumnIndexOrThrow("EMAIL")));
            mAccount.setPolicy(mAccountCursor.getString(mAccountCursor
                    .getColumnIndexOrThrow("POLICY")));
            mAccount.setSignature(mAccountCursor.getString(mAccountCursor
                    .getColumnIndexOrThrow("SIGNATURE")));
            mAccount.setIgnoreSSL(mAccountCursor.getInt(mAccountCursor
                    .getColumnIndexOrThrow("IGNORE_SSL")));

            // These attachment settings drive the branches in the row click handler.
            mAccount.setAttEnabled(mAccountCursor.getInt(mAccountCursor
                    .getColumnIndexOrThrow("ATT_ENABLED")));
            mAccount.setAttSize(mAccountCursor.getInt(mAccountCursor
                    .getColumnIndexOrThrow("MAX_ATT_SIZE")));

            mAccount.setPIN(mAccountCursor.getString(mAccountCursor
                    .getColumnIndexOrThrow("PIN")));
            mAccount.setConfirmPIN(mAccountCursor.getString(mAccountCursor
                    .getColumnIndexOrThrow("CONFIRM_PIN")));
            mAccount.setAccount_Type(mAccountCursor.getShort(mAccountCursor
                    .getColumnIndexOrThrow("ACCOUNT_TYPE")));

            } finally {
                mAccountCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (acd != null) {
                acd.close();
            }
        }
    }

    /**
     * This is method to populate the attachments list in Mail.
     */
    private void loadAttachments() {
        // Each row is a LinearLayout holding one bold label, with id set to its index and tag set
        // to the raw record, which the click handler splits again.
        try {
            ListView mListView = (ListView) findViewById(R.id.listAttachments);
            // Clears old rows and the old adapter first, so a repeat call replaces the list rather
            // than adding to it.
            mListView.removeAllViewsInLayout();
            mListView.setCacheColorHint(Color.TRANSPARENT);
            mListView.setAdapter(null);
            AttachmentsAdapter adptrMsgs = new AttachmentsAdapter(this);
            for (int i = 0; i < attNameList.length; i++) {
                // set attachment name as view
                LinearLayout linearLayout = new LinearLayout(this);
                TextView tv = new TextView(this);
                tv.setText(attNameList[i]);
                tv.setTextColor(Color.WHITE);
                tv.setMinHeight(40);
                tv.setTextSize(16.0f);
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 5;
                linearLayout.addView(tv, params);
                linearLayout.setId(i);
                // The tag keeps the attachment reference, which the visible label does not
                // contain.
                linearLayout.setTag(attachDetailsList[i]);
                adptrMsgs.add(linearLayout);
            }

            mListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        // The checks run in a fixed order. The "MDMUSER" preference ATT_ENABLED
                        // (true when absent) gates everything, and false shows the BLKACC dialog.
                        // Then the account value decides: 0 shows the permission warning, 1 with a
                        // maximum of -1 means no size limit, 1 with a larger size shows the size
                        // warning, and any other value opens the viewer without a size check.
                        public void onItemClick(
                                AdapterView<?> arg0, View view, int pos, long id) {
                            EASSync.mIsProgressBarCancelled = false;
                            String name = null, ref = null, size = null;
                            SharedPreferences pref = currentContext.getSharedPreferences("MDMUSER", Context.MODE_PRIVATE);
                            boolean flgAttEnabled = pref.getBoolean("ATT_ENABLED", true);
                            if (flgAttEnabled) {
                                log("ITEM CLICK::" + id + "::" + view.getTag());
                                // Fields are [0] name, [1] size, [2] reference. A record with
                                // fewer than three fields throws here, and the try in
                                // loadAttachments does not cover this, because the listener runs
                                // later on each tap.
                                String[] aDetails = ((String) view.getTag()).split("\u001d");
                                name = aDetails[0];
                                ref = aDetails[2];
                                size = aDetails[1];
                                log("ITEM name::" + name + "::" + ref + "::" + size);
                                if (mAccount.getAttEnabled() == 0) {
                                    showDialog(getString(R.string.warning_attachment_permission), getString(R.string.mail_attachments));
                                } else if (mAccount.getAttEnabled() == 1) {
                                    if (mAccount.getAttMaxSize() != -1L) {
                                        // Example: with a maximum of 1048576, size "2048" opens
                                        // the viewer and "2000000" shows the warning. The size
                                        // must be a decimal integer after trimming, or parseInt
                                        // throws.
                                        if (Integer.parseInt(size.trim()) > mAccount.getAttMaxSize()) {
                                            showDialog(getString(R.string.warning_attachment_size), getString(R.string.mail_attachments));
                                        } else {
                                            log("@--------name  " + name);
                                            log("@--------sMailID  " + sMailID);
                                            log("@--------ref " + ref);
                                            log("@--------size  " + size);
                                            // The viewer gets the mail id, the trimmed name and
                                            // reference, and the size as an int; it returns to
                                            // onActivityResult under REQ_CODE_ATT_DISPLAY.
                                            Intent iAttDisplay = new Intent(EmailAttachments.this, WebViewDisplay.class);
                                            iAttDisplay.putExtra("MAILID", sMailID);
                                            iAttDisplay.putExtra("ATT_NAME", name.trim());
                                            iAttDisplay.putExtra("ATT_REF", ref.trim());
                                            iAttDisplay.putExtra("ATT_SIZE", Integer.parseInt(size.trim()));
                                            startActivityForResult(iAttDisplay, REQ_CODE_ATT_DISPLAY);
                                        }
                                    } else {
                                        log("@--------name  " + name);
                                        log("@--------sMailID  " + sMailID);
                                        log("@--------ref " + ref);
                                        log("@--------size  " + size);
                                        Intent iAttDisplay = new Intent(EmailAttachments.this, WebViewDisplay.class);
                                        iAttDisplay.putExtra("MAILID", sMailID);
                                        iAttDisplay.putExtra("ATT_NAME", name.trim());
                                        iAttDisplay.putExtra("ATT_REF", ref.trim());
                                        iAttDisplay.putExtra("ATT_SIZE", Integer.parseInt(size.trim()));
                                        startActivityForResult(iAttDisplay, REQ_CODE_ATT_DISPLAY);
                                    }

                                } else {
                                    log("@--------name  " + name);
                                    log("@--------sMailID  " + sMailID);
                                    log("@--------ref " + ref);
                                    log("@--------size  " + size);
                                    Intent iAttDisplay = new Intent(EmailAttachments.this, WebViewDisplay.class);
                                    iAttDisplay.putExtra("MAILID", sMailID);
                                    iAttDisplay.putExtra("ATT_NAME", name.trim());
                                    iAttDisplay.putExtra("ATT_REF", ref.trim());
                                    iAttDisplay.putExtra("ATT_SIZE", Integer.parseInt(size.trim()));
                                    startActivityForResult(iAttDisplay, REQ_CODE_ATT_DISPLAY);
                                }
                            } else {
                                showDialog(BLKACC);
                            }
                        }
                    });
            mListView.setAdapter(adptrMsgs);
            mListView.requestLayout();
        } catch (Exception e) {
        }
    }

    /**
     * Decides after a return to this screen whether to launch PausePinEntry (request code 25),
     * using LAST_LOGIN, REMEMBER_PIN, INACTIVE_TIME and SERVER_TYPE from the account row. A
     * positive INACTIVE_TIME is minutes for server type "2.5" and seconds otherwise. Without it,
     * REMEMBER_PIN values 1, 3 and 5 act as minutes, and any other case leaves the timeout at 0.
     */
    void pause() {
        AccountDAO acd = new AccountDAO(EmailAttachments.this);
        Cursor mAccountCursor = null;
        try {
            mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
            mAccountCursor.moveToFirst();
            String sLastLogin = mAccountCursor.getString(mAccountCursor
                    .getColumnIndexOrThrow("LAST_LOGIN"));
            int iPromptPin = mAccountCursor.getInt(mAccountCursor
                    .getColumnIndexOrThrow("REMEMBER_PIN"));
            int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor
                    .getColumnIndexOrThrow("INACTIVE_TIME"));
            String sServerType = mAccountCursor.getString(mAccountCursor
                    .getColumnIndexOrThrow("SERVER_TYPE"));
            long timeout = 0;

            if (iInactivity_timeout > 0) {             //If Inactivity_timeout is configured
                if (sServerType.equals("2.5")) {       //If Inactivity_timeout is configured in 2.5
                    // Example: INACTIVE_TIME 5 gives 300000 ms for "2.5" and 5000 ms otherwise.
                    // The product is computed as an int before widening to long, so values above
                    // 35791 minutes wrap.
                    timeout = iInactivity_timeout * 60 * 1000;
                } else {
                    timeout = iInactivity_timeout * 1000;
                }
            } else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
                // Example: REMEMBER_PIN 3 gives 180000 ms.
                timeout = iPromptPin * 60 * 1000;
            }
            mAccountCursor.close();
            Calendar cal = Calendar.getInstance();
            // Milliseconds since the last onPause.
            long timeVariant = cal.getTimeInMillis() - pauseTimeout;

            // After a screen lock, the PIN is asked when a positive inactivity timeout has
            // elapsed, or when INACTIVE_TIME is -1 and the REMEMBER_PIN minutes (1, 3 or 5) have
            // elapsed.
            if (flgScreen) { // Screenlock scenario
                flgScreen = false;
                if ((iInactivity_timeout > 0 && timeVariant >= timeout)
                        || (iInactivity_timeout == -1 && (timeVariant >= timeout) && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5))) {
                    EASSync.bPinEntry = true;
                    // A wipe code already set to something other than -1 is kept; only the unset
                    // value becomes 3.
                    if (EASSync.iDeviceWipe == -1)
                        EASSync.iDeviceWipe = 3; // Inactivity Timeout
                    EASSync.iPass_Exp = 1;
                    Intent iAccount = new Intent(this, PausePinEntry.class);
                    startActivityForResult(iAccount, 25);
                }
            } else {
                // Without a screen lock, REMEMBER_PIN 0 asks every time, and 24 asks when
                // LAST_LOGIN differs from today's day of month. For example, "14" on the 15th
                // asks. Values 1, 3 and 5 ask once their minutes have elapsed. A positive
                // INACTIVE_TIME alone does not trigger this branch.
                if (iPromptPin == 0
                        || (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))))
                        || (timeVariant >= timeout) && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)) {
                    EASSync.bPinEntry = true;
                    if (EASSync.iDeviceWipe == -1)
                        EASSync.iDeviceWipe = 3; // Inactivity Timeout
                    EASSync.iPass_Exp = 1;
                    Intent iAccount = new Intent(this, PausePinEntry.class);
                    startActivityForResult(iAccount, 25);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // On success the cursor was already closed above; the isClosed check avoids closing it
            // twice.
            if (mAccountCursor != null && !mAccountCursor.isClosed()) {
                mAccountCursor.close();
            }
            if (acd != null) {
                acd.close();
            }
        }
    }

    protected void onPause() {
        super.onPause();
        // Captured here for onDestroy, to tell a finish() call apart from the system destroying
        // the activity.
        isFinish = isFinishing();
        // Tells onResume to run the PIN check. onActivityResult clears it, so coming back from
        // this screen's own child activities does not prompt.
        EASSync.flgOnPause = true;
        Calendar cal = Calendar.getInstance();
        cal.setTime(cal.getTime());
        pauseTimeout = cal.getTimeInMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The wipe receiver lives from onResume to onStop; unregistering one that is not
            // registered throws, which is swallowed.
            unregisterReceiver(mWipeReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mReceiver is not removed in onStop, so a screen-off while this activity is in the
        // background still sets flgScreen for the next pause() check.
        registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(mReceiver, filter);
        IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter1);
        if (EASSync.flgOnPause) {     //Inactivity Timeout check
            EASSync.flgOnPause = false;
            pause();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    protected void onDestroy() {
        // If the activity was destroyed without finishing, the app-wide flag flgInsideApp is
        // cleared.
        if (!isFinish) {
            StringUtil.flgInsideApp = false;
        }
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Tracks screen state into flgScreen for pause().
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                flgScreen = true;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                flgScreen = false;
            }
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                try {
                    // Removed before the default back handling finishes the activity; the later
                    // unregister in onDestroy then throws and is swallowed.
                    unregisterReceiver(mReceiver);
                } catch (Exception e) {
                }
                break;
            default:
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            EASSync.flgOnPause = false;
            // A pending remote wipe ends this screen whatever the request code.
            if (PolicyHandler.flgWipe) {
                try {
                    unregisterReceiver(mReceiver);
                } catch (Exception e) {
                }
                finish();
            }

            switch (requestCode) {
                case REQ_CODE_ATT_DISPLAY:
                    if (PolicyHandler.flgWipe) {
                        finish();
                    } else {
                        if (WebViewDisplay.flgAttViewer) {
                            showDialog(getString(R.string.quickoffice_failure_msg), getString(R.string.error_label));
                        }
                    }
                    // Back here the viewer is done, so the decrypted copy it was given goes.
                    deleteCacheDirectory();
                    break;
                // Return from PausePinEntry, which pause() starts.
                case 25:
                    if (PolicyHandler.flgWipe) {
                        this.unregisterReceiver(mReceiver);
                        finish();
                    }
                    break;
                default:
                    // Any other request finishes this screen when it returns RESULT_OK.
                    if (resultCode == RESULT_OK) {
                        finish();
                    }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Overload distinct from Activity.showDialog(int). It shows an alert with a single OK button;
     * if a wipe is pending, OK clears flgWipe and finishes the activity.
     */
    void showDialog(String stmt, String sDialogLabel) {
        AlertDialog dialog = new AlertDialog.Builder(currentContext)
                .setTitle(sDialogLabel)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(stmt)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (PolicyHandler.flgWipe) {
                                    PolicyHandler.flgWipe = false;
                                    finish();
                                }
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateDialog(int)
     */
    protected Dialog onCreateDialog(int id) {

        // Only BLKACC builds a dialog; any other id returns null. Activity keeps the dialog made
        // here and reuses it on later showDialog(BLKACC) calls.
        switch (id) {
            case (BLKACC): {
                try {
                    return new AlertDialog.Builder(EmailAttachments.this)
                            .setTitle(R.string.Alert).setMessage(R.string.adminblk_ma)
                            .setPositiveButton(R.string.ok_button,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setCancelable(true).create();
                } catch (Exception e) {
                }
            }

        }
        return null;
    }

    private void log(String s) {
    }

    /**
     * Handles the "com.galmeren.eas.remotewipe" broadcast by clearing flgInsideApp and resetting
     * iMenuCounter from 3 to 1; it does not finish the activity itself.
     */
    BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StringUtil.flgInsideApp = false;
            if (EASSync.iMenuCounter == 3)
                EASSync.iMenuCounter = 1;
            StringUtil.flgInsideApp = false;
        }
    };

    /**
     * Returns the prebuilt row views unchanged and ignores convertView, so every row stays in
     * memory for the adapter's lifetime.
     */
    public class AttachmentsAdapter extends BaseAdapter {

        private ArrayList<LinearLayout> msgList = new ArrayList<LinearLayout>();

        /**
         * Constructor.
         *
         * @param context Context in which adapter is used
         */
        public AttachmentsAdapter(Context context) {
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getCount()
         */
        public int getCount() {
            return msgList.size();
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getItem(int)
         */
        public Object getItem(int position) {
            return msgList.get(position);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position) {
            // The row id was set to its index in loadAttachments, so the id passed to onItemClick
            // equals the position.
            return msgList.get(position).getId();
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            return msgList.get(position);
        }

        /**
         * Add a LinearLayout to an adapter.
         *
         * @param itmv LinearLayout to be added
         */
        public void add(LinearLayout itmv) {
            msgList.add(itmv);
        }
    }

    /**
     * Delete the files under cache directory.
     */
    public void deleteCacheDirectory() {
        // Only entries directly inside "rs" are deleted; File.delete returns false without
        // throwing for a non-empty subdirectory. When external storage is unavailable,
        // getExternalFilesDir returns null and the path becomes "null/rs/".
        File path = new File(getExternalFilesDir(null) + "/rs/");
        if (path.exists()) {
            File files[] = path.listFiles();

            for (int i = 0; i < files.length; i++) {
                log("file name " + files[i].getName());
                files[i].delete();
            }
        }
    }
}
