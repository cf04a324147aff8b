/*
 * Shows a list of contact strings passed in the intent extra "GALContacts", in one of two modes
 * chosen by the ACTION extra. In search mode, tapping a row opens a contact detail screen. In
 * compose-mail or email-filter mode the list is multiple-choice, and an options-menu item returns
 * the checked rows' email addresses as one comma-separated result extra. While in the foreground
 * it listens for screen on/off and remote-wipe broadcasts, and each time it resumes after a pause,
 * pause() reads the account's PIN and inactivity settings and may launch PausePinEntry. Static
 * fields on EASSync, StringUtil and PolicyHandler carry state shared with other screens.
 */
package com.galmeren.eas.tabco.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.contact.ContactBean;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.tabco.ui.activity.email.ContactView;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class GALContactList extends ListActivity {

	public static final int DISPLAY_DETAILS = 0;
	/**
	 * TO_ADDRESS shares the value 0 with DISPLAY_DETAILS. TO_ADDRESS through FILTER_ADDRESS serve
	 * as menu item ids and as the cmd argument of handleSelectedContacts.
	 */
	public static final int TO_ADDRESS = 0;
	public static final int CC_ADDRESS = 1;
	public static final int BCC_ADDRESS = 2;
	public static final int DONE_ADDRESS = 3;
	public static final int FILTER_ADDRESS = 4;
	public static final String ACTION = "ACTION";
	public static final int LIST_VIEW_BASE_CONTACT = 4000;

	private static final String ACTION_COMPOSE_MAIL = "compose_email";
	private static final String ACTION_EMAIL_FILTERS = "email_filters";
	private static final String ACTION_GAL_SEARCH = "gal_search";

	/**
	 * Keys of the result extras returned to the caller with RESULT_OK.
	 */
	private static final String ADD_TO = "ADD_TO";
	private static final String ADD_CC = "ADD_CC";
	private static final String ADD_BCC = "ADD_BCC";
	private static final String ADD_FILTER = "ADD_FILTER";

	/**
	 * Static, so the last filter selection is shared by every instance of this activity and stays
	 * set after it finishes.
	 */
	public static String mAddFilters = "";

	private String mSearchArg = "";
	private boolean isFinish;
	private int mSelectedItem = 0;
	/**
	 * Display strings from the intent; their order defines the index handed to the detail screens.
	 */
	ArrayList<String> CONTACTS = null;
	int len = 0;

	private String mAddTo = "";
	private String mAddCc = "";
	private String mAddBcc = "";
	private String mAction = "";
	String mActionSpecific = "";

	/**
	 * Static contact array set outside this class; in search mode a null value makes onCreate
	 * close the screen at once.
	 */
	public static ContactBean[] cGAL = null;

	/**
	 * Wall-clock milliseconds recorded at the last onPause; pause() measures elapsed idle time
	 * from it.
	 */
	long pauseTimeout = 0;
	/**
	 * Set by mReceiver when the screen turns off and cleared when it turns on or when pause()
	 * consumes it.
	 */
	boolean flgScreen = false;
	String CLASS = "";
	ListView listViewResults = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Cleared so the first onResume of a freshly created screen does not run the PIN check.
		EASSync.flgOnPause = false;
		if (getIntent() != null && getIntent().getStringExtra("CLASS") != null
				&& getIntent().getStringExtra("CLASS").length() > 0) {
			CLASS = getIntent().getStringExtra("CLASS").toString();
		}
		mAction = getIntent().getStringExtra(ACTION);

		// The header is disabled and unfocusable so it cannot be picked, but it still occupies
		// list position 0, shifting every contact row by one.
		View header = getLayoutInflater().inflate(R.layout.title, null);
		header.setFocusable(false);
		header.setClickable(false);
		header.setLongClickable(false);
		header.setFocusableInTouchMode(false);
		header.setEnabled(false);

		listViewResults = getListView();
		listViewResults.addHeaderView(header);
		listViewResults.setCacheColorHint(Color.TRANSPARENT);

		// A missing or empty ACTION extra means plain search mode.
		if (mAction == null || mAction.length() == 0) {
			mAction = ACTION_GAL_SEARCH;
		}
		CONTACTS = getIntent().getStringArrayListExtra("GALContacts");
		if (!mAction.equalsIgnoreCase(ACTION_COMPOSE_MAIL)
				&& !mAction.equalsIgnoreCase(ACTION_EMAIL_FILTERS)) {
			// When cGAL is non-null but empty, no adapter is set and the screen stays open with
			// only the header.
			if (cGAL != null) {
				if (cGAL.length > 0) {
					listViewResults.setAdapter(new ArrayAdapter<String>(
							this, android.R.layout.simple_list_item_1,
							CONTACTS));
					// With text filtering on, a visible row position can differ from its CONTACTS
					// index, which is why the click goes through fullListIndex.
					listViewResults.setTextFilterEnabled(true);
					listViewResults
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> aptView, View v,
										int i, long l) {
									try {
										// position 0 is the header view
										mSelectedItem = fullListIndex(aptView, i);
										handleDisplayEvent();
									} catch (Exception e) {

									}
								}
							});
				}
			} else {
				finish();
			}
		} else {

			// ACTION_SPECIFIC decides which of the To, Cc and Bcc menu items is enabled in
			// onPrepareOptionsMenu.
			if (getIntent().getStringExtra("ACTION_SPECIFIC") != null) {
				mActionSpecific = getIntent().getStringExtra("ACTION_SPECIFIC");
			}

			String[] s = new String[CONTACTS.size()];
			String[] s1 = CONTACTS.toArray(s);
			listViewResults
					.setAdapter(new ArrayAdapter<String>(this,
							android.R.layout.simple_list_item_multiple_choice,
							s1));
			// Multiple choice mode keeps the checked state that handleSelectedContacts later reads
			// with isItemChecked.
			listViewResults.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listViewResults.setItemsCanFocus(false);
			listViewResults.setFocusable(true);
			listViewResults.requestFocus();
			listViewResults.setFocusableInTouchMode(true);
		}
	}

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

	/**
	 * Chooses a timeout in milliseconds and decides whether to demand the PIN. With INACTIVE_TIME
	 * 5, server type "2.5" gives 5*60*1000 = 300000 and any other type gives 5*1000 = 5000. With
	 * INACTIVE_TIME at most 0 and REMEMBER_PIN 1, 3 or 5, the timeout is that many minutes, e.g. 3
	 * gives 180000; any other value leaves it at 0.
	 */
	void pause() {
		AccountDAO acd = new AccountDAO(GALContactList.this);
		Cursor mAccountCursor = null;
		try {
			try {
				// The table name is built from AccountUtils.ihashCode(). Any exception, such as an
				// empty cursor or a missing column, is printed and no prompt is shown.
				mAccountCursor = acd.select(GALContactList.this,
						"DB_EAS_ACCOUNT"
								+ AccountUtils.ihashCode());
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
				if (iInactivity_timeout > 0) {
					if (sServerType.equals("2.5")) {
						timeout = (iInactivity_timeout * 60) * 1000;
					} else {
						timeout = iInactivity_timeout * 1000;
					}
				} else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
					timeout = (iPromptPin * 60) * 1000;
				}
				mAccountCursor.close();
				Calendar cal = Calendar.getInstance();

				long timeVariant = cal.getTimeInMillis() - pauseTimeout;
				// After a screen-off, the prompt appears only if a positive inactivity timeout has
				// elapsed, or INACTIVE_TIME is -1 and the 1, 3 or 5 minute REMEMBER_PIN timeout
				// has elapsed.
				if (flgScreen) {
					flgScreen = false;
					if ((iInactivity_timeout > 0 && timeVariant >= timeout)
							|| (iInactivity_timeout == -1
									&& timeVariant >= timeout && (iPromptPin == 1
									|| iPromptPin == 3 || iPromptPin == 5))) {
						// These shared flags are set before PausePinEntry starts; request code 25
						// is handled in onActivityResult.
						EASSync.bPinEntry = true;
						if (EASSync.iDeviceWipe == -1) {
							EASSync.iDeviceWipe = 3;
						}
						EASSync.iPass_Exp = 1;
						Intent iAccount = new Intent(GALContactList.this,
								PausePinEntry.class);
						startActivityForResult(iAccount, 25);
					}
				} else if ((iPromptPin == 0)
						|| (iPromptPin == 24 && !sLastLogin.equals(String
								.valueOf(cal.get(Calendar.DATE))))
						|| (timeVariant >= timeout && (iPromptPin == 1
								|| iPromptPin == 3 || iPromptPin == 5))) {
					// Reached without a screen-off. REMEMBER_PIN 0 prompts on every return, 24
					// prompts when LAST_LOGIN differs from today's day of the month, and 1, 3 or 5
					// prompt once that many minutes have passed.
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(GALContactList.this,
							PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			// Closes the cursor if an exception skipped the earlier close, then releases the DAO.
			if (mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if (acd != null) {
				acd.close();
			}
		}
	}

	/**
	 * On a remote-wipe broadcast, ends this screen, clears the inside-app flag and moves menu
	 * counter 3 back to 1.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			GALContactList.this.finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3) {
				EASSync.iMenuCounter = 1;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Recorded here for onDestroy, which clears flgInsideApp only when the activity is
		// destroyed without having been finishing.
		isFinish = isFinishing();
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		// The stored time is compared against the current time in pause() on the next resume.
		pauseTimeout = cal.getTimeInMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Only the wipe receiver is dropped here; mReceiver stays registered until onDestroy,
			// back or a wipe, so a screen-off while stopped still sets flgScreen.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The wipe receiver is registered again on every resume, matching its removal in onStop.
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);

		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);

		// Consumed once, so the PIN check runs a single time per return from a pause;
		// onActivityResult and onOptionsItemSelected clear it first so returning from a child
		// screen does not trigger it.
		if (EASSync.flgOnPause) {

			EASSync.flgOnPause = false;
			pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	// Maps a row of the possibly filtered list to its index in CONTACTS.
	private int fullListIndex(AdapterView<?> aptView, int position) {
		// Counts how many earlier rows, starting after the header, show the same string, then
		// returns that occurrence in CONTACTS. With CONTACTS ["Ann","Bob","Ann"] filtered to the
		// two "Ann" rows, tapping position 2 gives seen = 1, skips k = 0 and returns k = 2.
		// Without a match it returns position - 1 to drop the header.
		Object item = aptView.getItemAtPosition(position);
		int seen = 0;
		for (int p = 1; p < position; p++) {
			if (item.equals(aptView.getItemAtPosition(p))) {
				seen++;
			}
		}
		for (int k = 0; k < CONTACTS.size(); k++) {
			if (item.equals(CONTACTS.get(k)) && seen-- == 0) {
				return k;
			}
		}
		return position - 1;
	}

	/**
	 * The OWA path passes only the index as "ID"; the other passes the index plus its display
	 * string as "USERNAME". Both use request code 10.
	 */
	private void handleDisplayEvent() {
		if (CLASS.equals("OWA")) {
			Intent iConView = new Intent(this, ViewContact.class);
			Bundle bView = new Bundle();
			bView.putString("CLASS", "OWA");
			bView.putInt("ID", mSelectedItem);
			iConView.putExtras(bView);
			startActivityForResult(iConView, 10);
		} else {
			Intent i = new Intent(this, DisplayContact.class);
			Bundle bundle = new Bundle();
			bundle.putInt("INDEX", mSelectedItem);
			bundle.putString("USERNAME", CONTACTS.get(mSelectedItem));
			i.putExtras(bundle);
			startActivityForResult(i, 10);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				// Unregistered before finishing because onDestroy may never run promptly; the
				// super call still handles the key.
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			// A set wipe flag ends this screen after any child result; request code 25 repeats the
			// same check after the PIN screen.
			EASSync.flgOnPause = false;
			if (PolicyHandler.flgWipe) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
				finish();
			} else {
				switch (requestCode) {
				case 25:
					if (PolicyHandler.flgWipe) {
						try {
							unregisterReceiver(mReceiver);
						} catch (Exception e) {
						}
						finish();
					}
					break;
				}
			}

		} catch (Exception e) {

		}
	}

	void getContacts() {
		if (cGAL != null) {
			int len = cGAL.length;
			CONTACTS = null;
			CONTACTS = new ArrayList<String>();
			for (int i = 0; i < len; i++) {
				StringBuffer sTemp = new StringBuffer();
				try {
					if (cGAL[i].getFirstName().length() > 0) {
						sTemp.append(cGAL[i].getFirstName() + " ");
					}
					if (cGAL[i].getMiddleName().length() > 0) {
						sTemp.append(cGAL[i].getMiddleName() + " ");
					}
					if (cGAL[i].getLastName().length() > 0) {
						sTemp.append(cGAL[i].getLastName());
					}

					if (mAction.equalsIgnoreCase(ACTION_COMPOSE_MAIL)
							|| mAction.equalsIgnoreCase(ACTION_EMAIL_FILTERS)) {
						String sEmail = "";
						if (cGAL[i].getEmail1().length() > 0) {
							sEmail = sTemp.toString() + " <"
									+ cGAL[i].getEmail1() + ">";
							CONTACTS.add(sEmail);
						}
						if (cGAL[i].getEmail2().length() > 0) {
							sEmail = sTemp.toString() + " <"
									+ cGAL[i].getEmail2() + ">";
							CONTACTS.add(sEmail);
						}
						if (cGAL[i].getEmail3().length() > 0) {
							sEmail = sTemp.toString() + " <"
									+ cGAL[i].getEmail3() + ">";
							CONTACTS.add(sEmail);
						}

					} else {
						CONTACTS.add(sTemp.toString());
					}
				} catch (NullPointerException e) {
					cGAL = null;
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every showing, so it reflects the current mAction and
		// mActionSpecific.
		menu.clear();
		if (mAction.equalsIgnoreCase(ACTION_COMPOSE_MAIL)) {
			menu.add(Menu.NONE, TO_ADDRESS, 0, R.string.to_menu).setIcon(
					R.drawable.ic_menu_add_cc_bcc);
			menu.add(Menu.NONE, CC_ADDRESS, 0, R.string.cc_menu).setIcon(
					R.drawable.ic_menu_add_cc_bcc);
			menu.add(Menu.NONE, BCC_ADDRESS, 0, R.string.bcc_menu).setIcon(
					R.drawable.ic_menu_add_cc_bcc);

			// getItem indices match the ids here because the three items were added in the order
			// 0, 1, 2. Exactly one of them is enabled, with To as the default.
			if (mActionSpecific.equalsIgnoreCase(ADD_CC)) {
				menu.getItem(TO_ADDRESS).setEnabled(false);
				menu.getItem(CC_ADDRESS).setEnabled(true);
				menu.getItem(BCC_ADDRESS).setEnabled(false);
			} else if (mActionSpecific.equalsIgnoreCase(ADD_BCC)) {
				menu.getItem(TO_ADDRESS).setEnabled(false);
				menu.getItem(CC_ADDRESS).setEnabled(false);
				menu.getItem(BCC_ADDRESS).setEnabled(true);
			} else {
				menu.getItem(TO_ADDRESS).setEnabled(true);
				menu.getItem(CC_ADDRESS).setEnabled(false);
				menu.getItem(BCC_ADDRESS).setEnabled(false);
			}

		} else if (mAction.equalsIgnoreCase(ACTION_EMAIL_FILTERS)) {
			menu.add(Menu.NONE, FILTER_ADDRESS, 0,
					R.string.caldayview_addcontact).setIcon(
					android.R.drawable.ic_menu_add);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		EASSync.flgOnPause = false;
		// Each send case sets RESULT_OK and finishes only when at least one row is checked;
		// otherwise the screen stays open.
		switch (item.getItemId()) {
		case TO_ADDRESS: {
			if (handleSelectedContacts(TO_ADDRESS)) {
				Intent intentTo = new Intent();
				intentTo.putExtra(ADD_TO, mAddTo);
				setResult(Activity.RESULT_OK, intentTo);
				this.finish();
			}
			return true;
		}
		case CC_ADDRESS: {
			if (handleSelectedContacts(CC_ADDRESS)) {
				Intent intentCc = new Intent();
				intentCc.putExtra(ADD_CC, mAddCc);
				setResult(Activity.RESULT_OK, intentCc);
				this.finish();
			}
			return true;
		}
		case BCC_ADDRESS: {
			if (handleSelectedContacts(BCC_ADDRESS)) {
				Intent intentBcc = new Intent();
				intentBcc.putExtra(ADD_BCC, mAddBcc);
				setResult(Activity.RESULT_OK, intentBcc);
				this.finish();
			}
			return true;
		}
		// Returns all three address fields at once, each empty unless an earlier selection filled
		// it.
		case DONE_ADDRESS: {
			Intent intent = new Intent();
			intent.putExtra(ADD_TO, mAddTo);
			intent.putExtra(ADD_CC, mAddCc);
			intent.putExtra(ADD_BCC, mAddBcc);
			setResult(Activity.RESULT_OK, intent);
			this.finish();
			return true;
		}
		case FILTER_ADDRESS: {
			if (handleSelectedContacts(FILTER_ADDRESS)) {
				Intent intentFilter = new Intent();
				intentFilter.putExtra(ADD_FILTER, mAddFilters);
				setResult(Activity.RESULT_OK, intentFilter);
				this.finish();
			}
			return true;
		}
		default:
			return super.onContextItemSelected(item);
		}
	}

	private boolean handleSelectedContacts(int cmd) {
		String selectedContacts = "";
		boolean isSelected = false;
		int count = listViewResults.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			if (listViewResults.isItemChecked(i)) {
				String[] aEmail = listViewResults.getItemAtPosition(i)
						.toString().split(" ");
				String toContact = cleanupEmailAddress(aEmail[aEmail.length - 1]);
				selectedContacts += "," + toContact;
				isSelected = true;
			}
		}

		// With nothing checked it shows an alert and returns false, so the caller keeps the screen
		// open.
		if (!isSelected) {
			AlertDialog dialog = new AlertDialog.Builder(GALContactList.this)
					.setTitle(R.string.search_label)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.select_one_contact)
					.setPositiveButton(android.R.string.ok, null).create();
			dialog.show();
			return false;
		}

		selectedContacts = selectedContacts.substring(1);
		log("BEFORE selectedContacts: " + selectedContacts);

		switch (cmd) {
		case TO_ADDRESS:
			mAddTo = selectedContacts;
			break;
		case CC_ADDRESS:
			mAddCc = selectedContacts;
			break;
		case BCC_ADDRESS:
			mAddBcc = selectedContacts;
			break;
		case FILTER_ADDRESS:
			mAddFilters = selectedContacts;
			break;
		}
		return true;
	}

	private String cleanupEmailAddress(String adds) {
		String cleanedUpVal = "";
		// Removes quoted text, splits on commas and semicolons, then keeps the text between "<"
		// and ">" or a bare part containing "@". "<a@x>;b@y" gives "a@x,b@y"; a part matching
		// neither rule adds an empty entry after its comma.
		String[] addsArray = adds.replaceAll("\".*?\"", "").split("[,;]");
		for (int i = 0; i < addsArray.length; i++) {
			if (cleanedUpVal.length() > 0) {
				cleanedUpVal += ",";
			} else {
				cleanedUpVal = "";
			}
			String temp = "";
			if (addsArray[i].indexOf("<") > -1) {
				temp = addsArray[i].substring(addsArray[i].indexOf("<") + 1);
			}
			if (temp.indexOf(">") > -1) {
				temp = temp.substring(0, temp.indexOf(">"));
			}
			if (addsArray[i].indexOf("<") == -1
					&& addsArray[i].indexOf(">") == -1) {
				if (addsArray[i].indexOf("@") > -1) {
					temp = addsArray[i];
				}

			}

			cleanedUpVal += temp;
		}

		return cleanedUpVal;
	}

	private void log(String msg) {

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER: {
			// Center or Enter toggles the first child checkbox of the view whose id equals
			// mSelectedItem, if such a view exists; every other key goes to the superclass.
			RelativeLayout relLayout = (RelativeLayout) findViewById(mSelectedItem);
			if (relLayout != null) {
				CheckBox cb = (CheckBox) relLayout.getChildAt(0);
				if (cb.isChecked()) {
					cb.setChecked(false);
				} else {
					cb.setChecked(true);
				}
			}
			break;
		}
		default:
			b = super.onKeyUp(keyCode, event);
			break;
		}
		return b;
	}

	/**
	 * Each stored ContactView is itself the row view: getView returns it and ignores convertView,
	 * and item ids equal positions.
	 */
	public class ContactListAdapter extends BaseAdapter {

		private ArrayList<ContactView> contactList = new ArrayList<ContactView>();

		public ContactListAdapter(Context context) {

		}

		public int getCount() {
			return contactList.size();
		}

		public Object getItem(int position) {
			return contactList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return contactList.get(position);
		}

		public void add(ContactView itmv) {
			// Rows are made clickable as they are added.
			itmv.setClickable(true);
			this.contactList.add(itmv);
		}
	}

	void showNoResults() {
		// OK cancels and finishes, and any key event on the dialog also finishes the activity;
		// returning false lets the dialog handle the key as usual.
		AlertDialog dialog = new AlertDialog.Builder(GALContactList.this)
				.setTitle(R.string.search_results_label)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.no_result_found)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setResult(RESULT_CANCELED);
								GALContactList.this.finish();
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						GALContactList.this.finish();
						return false;
					}
				}).create();
		dialog.show();
	}
}
