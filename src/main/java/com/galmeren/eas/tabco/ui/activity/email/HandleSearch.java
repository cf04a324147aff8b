/*
 * Shows a fixed list of contact names and lets the user move checked names into the To, Cc or Bcc
 * field through the options menu. Each To, Cc or Bcc item calls handleSelectedContacts, which
 * joins the checked names with ", " into the matching static field and rebuilds the list without
 * them. Done returns the three static strings as ADD_TO, ADD_CC and ADD_BCC extras with RESULT_OK
 * and finishes.
 */
package com.galmeren.eas.tabco.ui.activity.email;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.StringUtil;

import java.util.ArrayList;

public class HandleSearch extends Activity {

    public static final String USERNAME = "USERNAME";
    public static final String INDEX = "INDEX";
    public static final String ACTION = "ACTION";
    public static final int DISPLAY_DETAILS = 0;
    public static final int CALL_CONTACT = 1;
    public static final int SMS_CONTACT = 2;
    public static final int EMAIL_CONTACT = 3;
    public static final int ADD_CONTACT_TO = 4;
    public static final int TO_ADDRESS = 0;
    public static final int CC_ADDRESS = 1;
    public static final int BCC_ADDRESS = 2;
    public static final int DONE_ADDRESS = 3;
    private static final String ADD_TO = "ADD_TO";
    private static final String ADD_CC = "ADD_CC";
    private static final String ADD_BCC = "ADD_BCC";
    /**
     * Static, so the values persist across instances of this activity; each menu choice replaces
     * the field's value rather than appending to it.
     */
    public static String mAddTo = "";
    public static String mAddCc = "";
    public static String mAddBcc = "";
    String[] updateContact = null;
    private String mSearchArg = "";
    private int mSelectedItem = 0;
    private boolean flag = false;
    private boolean isFinish;

    /**
     * Each name becomes a ContactView, with its array index passed to the constructor.
     */
    String[] CONTACTS = new String[]{"Alex", "Blake",
            "Casey", "Drew", "Emery",
            "Finley", "glen",
            "harper", "indigo", "jordan", "kendall", "logan"
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.contactsearchresult);
        // getExtras() must be non-null here; an intent without extras throws a
        // NullPointerException.
        mSearchArg = (String) getIntent().getExtras().get("SEARCH_ARGUMENT");
        ListView listViewResults = (ListView) findViewById(R.id.listContCompResult);
        ContactListAdapter adptrContact = new ContactListAdapter(this);
        for (int i = 0; i < CONTACTS.length; i++) {
            ContactView vwContact = new ContactView(this, CONTACTS[i], i);
            adptrContact.add(vwContact);
        }

        listViewResults.setAdapter(adptrContact);
        listViewResults.setTextFilterEnabled(true);
        listViewResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> aptView, View v,
                                    int i, long l) {
                // Tap and keyboard selection both update mSelectedItem.
                mSelectedItem = i;
                handleDisplayEvent();
            }
        });
        listViewResults.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parentView, View childView, int position, long id) {
                mSelectedItem = position;
            }

            @Override
            public void onNothingSelected(AdapterView parentView) {
            }
        });

    }

    protected void onPause() {

        // Read before super.onPause, for the check in onDestroy.
        isFinish = isFinishing();
        super.onPause();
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
        super.onDestroy();
    }

    private void handleDisplayEvent() {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids are the constants 0 to 3 that onOptionsItemSelected switches on.
        menu.add(0, TO_ADDRESS, 0, R.string.to_menu).setIcon(R.drawable.ic_menu_add_cc_bcc);
        menu.add(0, CC_ADDRESS, 0, R.string.cc_menu).setIcon(R.drawable.ic_menu_add_cc_bcc);
        menu.add(0, BCC_ADDRESS, 0, R.string.bcc_menu).setIcon(R.drawable.ic_menu_add_cc_bcc);
        menu.add(0, DONE_ADDRESS, 0, R.string.done_menu).setIcon(R.drawable.ic_menu_mark);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        boolean handled = true;

        switch (item.getItemId()) {
            case TO_ADDRESS:
                // Menu ids 0, 1 and 2 map to commands 1, 2 and 3 in handleSelectedContacts.
                handleSelectedContacts(1);
                break;
            case CC_ADDRESS:
                handleSelectedContacts(2);
                break;
            case BCC_ADDRESS:
                handleSelectedContacts(3);
                break;
            case DONE_ADDRESS:
                intent = new Intent();
                intent.putExtra(ADD_TO, mAddTo);
                intent.putExtra(ADD_CC, mAddCc);
                intent.putExtra(ADD_BCC, mAddBcc);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                // Unknown ids go to Activity.onContextItemSelected, whose default returns false.
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Builds a new adapter holding only the unchecked rows, so checked names leave the list.
     * Example: with "Blake" and "Drew" checked and command 2, the text grows to ", Blake, Drew",
     * is trimmed to "Blake, Drew", and is stored in mAddCc. With nothing checked, "" overwrites
     * the field.
     */
    private void handleSelectedContacts(int cmd) {
        String selectedContacts = "";
        ContactListAdapter modAdptrContact = new ContactListAdapter(this);
        ListView lstViewResTo = (ListView) findViewById(R.id.listContCompResult);
        // Relies on the list adapter always being a ContactListAdapter, set either in onCreate or
        // by an earlier call here.
        ContactListAdapter adptrContact = (ContactListAdapter) lstViewResTo.getAdapter();
        for (int j = 0; j < adptrContact.getCount(); j++) {
            ContactView cViewTo = (ContactView) adptrContact.getItem(j);
            if (cViewTo.isChecked()) {
                String toContact = cViewTo.getContact();
                selectedContacts += (", " + toContact);
            } else {
                modAdptrContact.add(cViewTo);
            }
        }
        // Strip the leading ", " separator, if any contact was selected
        if (selectedContacts.length() >= 2) {
            selectedContacts = selectedContacts.substring(2);
        }
        switch (cmd) {
            case 1:
                mAddTo = selectedContacts;
                break;
            case 2:
                mAddCc = selectedContacts;
                break;
            case 3:
                mAddBcc = selectedContacts;
                break;
        }
        // Swapping in the reduced adapter means a moved name cannot be chosen again for another
        // field in this instance.
        lstViewResTo.removeAllViewsInLayout();
        lstViewResTo.setAdapter(modAdptrContact);
        lstViewResTo.requestLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            default:
                break;
        }

    }

    /**
     * Returns the stored ContactView objects directly as both items and views; the item id is the
     * position.
     */
    public class ContactListAdapter extends BaseAdapter {

        private ArrayList<ContactView> contactList =
                new ArrayList<ContactView>();


        /**
         * Constructor.
         *
         * @param context Context in which adapter is used
         */
        public ContactListAdapter(Context context) {
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getCount()
         */
        public int getCount() {
            return contactList.size();
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getItem(int)
         */
        public Object getItem(int position) {
            return contactList.get(position);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            return contactList.get(position);

        }

        /**
         * Add a ContactView to an adapter.
         *
         * @param itmv ContactView to be added
         */
        public void add(ContactView itmv) {
            itmv.setClickable(true);
            contactList.add(itmv);
        }
    }
}
