/*
 * Collects mail search criteria (from, subject, optional since-date and target folder), checks
 * them and hands a search string to SearchMessageList. The folder button opens MailboxList for a
 * result. onActivityResult stores the chosen folder's name on the button and its id in mailboxID.
 * On search, the inputs are checked in order, earlier search results are cleared, and the criteria
 * are joined into one string. Invalid input is reported through managed dialogs keyed by the short
 * alert ids.
 */
package com.galmeren.tabcoemail.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.tabcoemail.provider.EmailContent;

public class SearchMailOptions extends Activity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Same key that CheckSearchMailSettings reads, so the account id travels under "accountkey"
     * between these screens.
     */
    private static String EXTRA_ACCOUNT = "accountkey";

    /**
     * Request code sent with the folder picker and matched in onActivityResult to tell its result
     * apart.
     */
    private static final short FOR_SEARCH = 11;
    private RadioGroup rfolders;

    private boolean bAllFolders = false;
    private long accountID = -1L;
    /**
     * Set to 0 in onCreate; replaced by the picked folder's "MAILBOXID", or -1 if the result lacks
     * that extra.
     */
    private long mailboxID = -1L;
    /**
     * Dialog ids for showDialog/onCreateDialog; each maps to one validation message.
     */
    private final short FROMALERT = 1;
    private final short SUBALERT = 2;
    private final short TEXTALERT = 3;

    public static void actionShowSearchOptions(Context context, long accountID) {
        Intent i = new Intent(context, SearchMailOptions.class);
        i.putExtra(EXTRA_ACCOUNT, accountID);
        // CLEAR_TOP removes any activities above an existing instance of this screen in the task
        // instead of stacking a new one on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_search_options);
        final CheckBox enabledate = (CheckBox) findViewById(R.id.enabledate);
        enabledate.setOnCheckedChangeListener(this);

        Button btnSearch = (Button) findViewById(R.id.btnsearch);
        btnSearch.setOnClickListener(this);

        Button btnFolder = (Button) findViewById(R.id.foldbutt);
        btnFolder.setOnClickListener(this);

        accountID = getIntent().getLongExtra(EXTRA_ACCOUNT, accountID);

        // 0 is also the id sent when the folder button reads "Inbox", so an unpicked folder and
        // Inbox search alike.
        mailboxID = 0;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        group.getCheckedRadioButtonId();
    }

    /**
     * Driven by the date checkbox; GONE removes the picker from the layout, while the checkbox
     * state alone decides whether SINCE is added.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            ((DatePicker) findViewById(R.id.since)).setVisibility(View.VISIBLE);
        } else {
            ((DatePicker) findViewById(R.id.since)).setVisibility(View.GONE);
        }
    }

    /**
     * Managed dialogs are built once per id and cached by the Activity, so later showDialog calls
     * with the same id reuse this result.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case FROMALERT:
                return createDialog("Enter atleast 4 characters in From", id);
            case SUBALERT:
                return createDialog("Enter atleast 4 characters in Subject", id);
            case TEXTALERT:
                return createDialog(
                        "Enter atleast 4 characters in From or Subject", id);
        }
        return super.onCreateDialog(id);
    }

    /**
     * The passed text is shown as the message, and alertID is captured for dismissal.
     */
    private Dialog createDialog(String messageId, final int alertID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Information Alert")
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setNegativeButton(R.string.okay_action,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // dismissDialog rather than dismiss keeps the managed dialog
                                // cached for the next showDialog with this id.
                                dismissDialog(alertID);
                            }
                        });
        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The picked folder comes back through onActivityResult under FOR_SEARCH.
            case R.id.foldbutt:
                MailboxList.actionSearchHandleAccount(this, accountID,
                        FOR_SEARCH);
                break;
            case R.id.btnsearch:
                CheckBox enabledate = (CheckBox) findViewById(R.id.enabledate);

                log(" enabledate " + enabledate.isChecked());
                // Indexed by DatePicker.getMonth(), which is zero-based, so index 0 gives "Jan"
                // and 11 gives "Dec".
                String monthLabel[] = new String[]{"Jan", "Feb", "Mar", "Apr",
                        "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                String from = ((EditText) findViewById(R.id.fromtext)).getText()
                        .toString().trim();

                log(" from " + from);
                String Subject = ((EditText) findViewById(R.id.subtext)).getText()
                        .toString().trim();

                log(" Subject " + Subject);

                DatePicker dp = (DatePicker) findViewById(R.id.since);
                // Builds day-Mon-year with no zero padding, e.g. day 7 and month index 2 give
                // "7-Mar-" plus the year; it is built even when the date box is unchecked.
                String date = new StringBuilder().append(dp.getDayOfMonth()).append("-")
                        .append(monthLabel[dp.getMonth()]).append("-")
                        .append(dp.getYear()).toString();
                // Checked in order: both empty shows TEXTALERT; then a field with 1 to 3
                // characters shows its own alert. Example: from "ab" and subject "" stops at
                // FROMALERT, while from "" and subject "budget" passes.
                if (from.length() == 0 && Subject.length() == 0) {
                    showDialog(TEXTALERT);
                    return;
                }
                if (from.length() > 0 && from.length() < 4) {
                    showDialog(FROMALERT);
                    return;
                }
                if (Subject.length() > 0 && Subject.length() < 4) {
                    showDialog(SUBALERT);
                    return;
                }

                // With the default -1 (no account extra) the search click does nothing.
                if (accountID > 0) {
                    // Terms are appended as SUBJECT, FROM, then SINCE, each followed by a space
                    // that trim() later removes. Example: subject "budget", empty from and date
                    // unchecked give "SUBJECT budget".
                    StringBuilder sb = new StringBuilder();
                    if (Subject != null && Subject.length() > 0) {
                        sb.append("SUBJECT ");
                        sb.append(Subject);
                        sb.append(" ");
                    }
                    if (from != null && from.length() > 0) {
                        sb.append("FROM ");
                        sb.append(from);
                        sb.append(" ");
                    }
                    if (enabledate.isChecked()) {
                        if (date != null && date.length() > 0) {
                            sb.append("SINCE ");
                            sb.append(date);
                        }
                    }
                    log("searchcriteria " + sb.toString());
                    Button b = (Button) findViewById(R.id.foldbutt);
                    log("accountID " + accountID);
                    log("mailboxID " + mailboxID);
                    try {
                        // Clears earlier search messages and bodies first. Each delete has its own
                        // try, so a failure in the first does not skip the second or stop the
                        // search.
                        getContentResolver().delete(
                                EmailContent.SearchMessage.CONTENT_URI, null, null);
                    } catch (Exception e) {
                    }
                    try {
                        getContentResolver().delete(EmailContent.SBody.CONTENT_URI,
                                null, null);
                    } catch (Exception e) {
                    }

                    // A button label of "Inbox" (any case) sends mailbox id 0; any other label
                    // sends the id picked through the folder list.
                    if (b.getText().toString()
                            .equalsIgnoreCase("Inbox")) {

                        SearchMessageList.actionHandleAccount(this,
                                sb.toString().trim(), accountID, 0);
                    } else {
                        SearchMessageList.actionHandleAccount(this, sb.toString()
                                .trim(), accountID, mailboxID);
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only FOR_SEARCH with RESULT_OK changes state. A cancel or another request code leaves
        // the button label and mailboxID as they were, and data is dereferenced on OK.
        switch (requestCode) {
            case FOR_SEARCH:
                if (resultCode == RESULT_OK) {
                    Button b = (Button) findViewById(R.id.foldbutt);
                    b.setText(data.getStringExtra("MAILNAME"));
                    mailboxID = data.getLongExtra("MAILBOXID", -1);
                }
        }
    }

    private static void log(String string) {
    }
}
