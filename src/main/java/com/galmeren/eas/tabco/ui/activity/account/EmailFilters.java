package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.contact.SearchGAL;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * This class is using for display all Email filter id and setting purpose also.
 * 
 */
public class EmailFilters extends Activity {

	private static final String ACTIVITY_ACTION = "ACTION";

	/* Request code for searching an account to add as filter email */
	private static final int REQ_CODE_EMAIL_FILTER_SEARCH = 0;

	/* Action passed to the search screen for adding a filter email */
	private static final String ACTION_EMAIL_FILTERS = "email_filters";

	/* Intent extra carrying the email selected on the search screen */
	private static final String ADD_FILTER = "ADD_FILTER";

	/* Email ids to be filter */
	String eMailids = "";

	private boolean isFinish;

	Context currentContext;

	ArrayList<String> nativeContacts = null;

	private static short shAccountType = -1;
	long pauseTimeout = 0;
	boolean flgScreen = false;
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
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A remote-wipe broadcast closes this screen and clears the in-app flag.
			finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3) {
				EASSync.iMenuCounter = 1;
			}
		}
	};

	/**
	 * <pre>
	 * 1. Objective : Navigate to this activity with filter email id list to set
	 * 
	 * 2. Comment : NA   
	 * 
	 */

	protected void onCreate(Bundle icicle) {
		/* Invoke the super class to create the UI canvas */
		super.onCreate(icicle);
		EASSync.flgOnPause = false;

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.email_filters);

		currentContext = EmailFilters.this;

		AccountDAO acd = new AccountDAO(currentContext);
		Cursor mAccountCursor = null;
		try {

			mAccountCursor = acd.select(getApplicationContext(),
					"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			// The first row is assumed to exist. On failure, shAccountType keeps its earlier
			// value, and because it is static it can carry over from a previous instance.
			mAccountCursor.moveToFirst();
			shAccountType = mAccountCursor.getShort(mAccountCursor
					.getColumnIndexOrThrow("ACCOUNT_TYPE"));
			mAccountCursor.close();
			mAccountCursor = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mAccountCursor != null) {
				mAccountCursor.close();
			}
			if (acd != null) {
				acd.close();
			}
		}
		Button btnSearch = (Button) findViewById(R.id.btnEmfilterSearch);
		// Account type 17 gets no search button.
		if (shAccountType == 17) {
			btnSearch.setVisibility(View.GONE);
		}
		loadNativeContacts();

		/*
		 * If user wants to add the filter id list , we are creating the auto
		 * complete text view, in order to perform the auto completion of email
		 * ids with minimization of the input characters.
		 */
		acd = new AccountDAO(currentContext);
		try {

			String filterFromDB = null;
			mAccountCursor = null;
			try {
				mAccountCursor = acd.select(currentContext,
						"DB_EAS_SETTINGS" + AccountUtils.ihashCode());
				mAccountCursor.moveToFirst();

				filterFromDB = mAccountCursor
						.getString(mAccountCursor
								.getColumnIndexOrThrow("EMAIL_ALERT_FILTERS"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mAccountCursor != null) {
					mAccountCursor.close();
				}
			}
			mAccountCursor = null;
			final MultiAutoCompleteTextView txtEmids = (MultiAutoCompleteTextView) findViewById(R.id.txtEmFilterMid);
			txtEmids.setHint(getString(R.string.hint_email_ids));
			txtEmids.setSingleLine();

			// The comma tokenizer lets each address in the list be completed on its own.
			txtEmids.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
			// With no stored filters, the field starts from the empty default.
			if (null != filterFromDB) {
				eMailids = filterFromDB;
			}
			txtEmids.setText(eMailids);

			// nativeContacts is filled by loadNativeContacts above and must not be null here.
			ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this,
					android.R.layout.simple_dropdown_item_1line,
					nativeContacts.toArray());

			txtEmids.setAdapter(adapter);
			/*
			 * The following listener is using to perform the operation of
			 * saving the filter id entered by the user into the settings
			 * table.
			 */
			Button btnSet = (Button) findViewById(R.id.btnEmfilterSet);
			btnSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveDetails();
					if (isFinishing()) {
						try {
							// unregisterReceiver throws if the receiver is not registered, so each
							// call is wrapped. This screen removes it on several exit paths.
							unregisterReceiver(mReceiver);
						} catch (Exception e) {

						}
					}
				}
			});

			/*
			 * Navigate to the Search email activity, after user click the
			 * filter email search option.
			 */
			btnSearch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(EmailFilters.this, SearchGAL.class);
					i.putExtra(ACTIVITY_ACTION, ACTION_EMAIL_FILTERS);
					startActivityForResult(i, REQ_CODE_EMAIL_FILTER_SEARCH);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acd != null) {
				acd.close();
			}
		}
	}

	private void loadNativeContacts() {
		Uri mContacts = Contacts.ContactMethods.CONTENT_URI;
		String[] projection = new String[] { "person", "kind", "data" };
		// Return all the rows where the contact method kind is email.
		String selection = "kind=1";

		Cursor managedCursor = managedQuery(mContacts, projection, selection,
				null, "person ASC"); // Sorted by contact id
		nativeContacts = new ArrayList<String>();
		if (managedCursor.moveToFirst()) {
			// We are all set to extract the emails from the cursor
			int email = managedCursor.getColumnIndex("data");

			do {
				String name = managedCursor.getString(email);
				nativeContacts.add(name);
			} while (managedCursor.moveToNext()); // Move to the next contact
		}
		if (managedCursor != null) {
			// The cursor is released from the activity first, so the activity does not manage it
			// after it is closed here.
			stopManagingCursor(managedCursor);
			managedCursor.close();
		}
	}

	/**
	 * <pre>
	 * 1. Objective : This method saves the cleaned up filter email ids into
	 * the settings table and closes the screen.
	 * 
	 * 2. Comment : NA   
	 * 
	 */
	private void saveDetails() {
		AccountDAO acd = new AccountDAO(currentContext);
		try {
			EditText txtEmailid = (EditText) findViewById(R.id.txtEmFilterMid);

			if (null != txtEmailid.getText()) {
				eMailids = txtEmailid.getText().toString();
			}
			eMailids = cleanupEmailAddress(eMailids);
			final String[] VALUES = { eMailids };
			final String[] KEY = { "EMAIL_ALERT_FILTERS" };
			// The settings table name is suffixed per account by AccountUtils.ihashCode().
			acd.update(currentContext, "DB_EAS_SETTINGS"
					+ AccountUtils.ihashCode(), KEY, VALUES);

			// The result is set and the screen closed only after the update succeeds; on an
			// exception the screen stays open.
			setResult(RESULT_OK);
			finish();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acd != null) {
				acd.close();
			}
		}
	}

	/* Strips quoted display names and angle brackets, keeping the bare addresses */
	private String cleanupEmailAddress(String adds) {
		String cleanedUpVal = "";
		String[] addsArray = adds.replaceAll("\".*?\"", "").split("[,;]");
		String temp = "";
		for (int i = 0; i < addsArray.length; i++) {
			temp = "";
			// The text between the first '<' and the following '>' is kept. Without a '>',
			// everything after '<' is kept.
			if (addsArray[i].indexOf("<") > -1) {
				temp = addsArray[i].substring((addsArray[i].indexOf("<") + 1));
			}
			if (temp.indexOf(">") > -1) {
				temp = temp.substring(0, temp.indexOf(">"));
			}
			// An entry with no angle brackets is kept whole only if it contains '@'; otherwise it
			// adds nothing.
			if ((addsArray[i].indexOf("<") == -1)
					&& (addsArray[i].indexOf(">") == -1)
					&& (addsArray[i].indexOf("@") > -1)) {
				temp = addsArray[i];
			}

			// A separator goes before an entry only once something has been written, and only
			// for an entry that adds an address, so empty entries add no comma.
			if (temp.length() > 0) {
				if (cleanedUpVal.length() > 0) {
					cleanedUpVal += ",";
				} else {
					cleanedUpVal = "";
				}
				cleanedUpVal += temp;
			}
		}
		return cleanedUpVal;
	}

	void pause() {
		AccountDAO acd = new AccountDAO(currentContext);
		Cursor mAccountCursor = null;
		try {

			mAccountCursor = acd.select(EmailFilters.this,
					"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());

			mAccountCursor.moveToFirst();
			String sLastLogin = mAccountCursor
					.getString(mAccountCursor
							.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor
					.getInt(mAccountCursor
							.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor
					.getInt(mAccountCursor
							.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType = mAccountCursor
					.getString(mAccountCursor
							.getColumnIndexOrThrow("SERVER_TYPE"));
			long timeout = 0;
			if (iInactivity_timeout > 0) {
				// On server type "2.5", INACTIVE_TIME is taken as minutes, otherwise as seconds.
				// For example, 5 gives 300000 ms or 5000 ms.
				if ("2.5".equals(sServerType)) {
					timeout = iInactivity_timeout * 60 * 1000;
				} else {
					timeout = iInactivity_timeout * 1000;
				}
			} else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
				// REMEMBER_PIN 1, 3 or 5 is used as minutes only when no inactivity time is set.
				// For example, 3 gives 180000 ms.
				timeout = iPromptPin * 60 * 1000;
			}
			mAccountCursor.close();
			mAccountCursor = null;
			Calendar cal = Calendar.getInstance();
			// Milliseconds since the last onPause.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;

			// If the screen went off while paused, a PIN is asked only once the elapsed time
			// reaches the timeout. The flag is reset so the next resume takes the other branch.
			if (flgScreen) {
				flgScreen = false;
				if ((iInactivity_timeout > 0 && timeVariant >= timeout)
						|| (iInactivity_timeout == -1
								&& timeVariant >= timeout && (iPromptPin == 1
								|| iPromptPin == 3 || iPromptPin == 5))) {

					EASSync.bPinEntry = true;

					// An existing iDeviceWipe value is kept; 3 is set only while it is still -1.
					if (EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;

					Intent iAccount = new Intent(EmailFilters.this,
							PausePinEntry.class);
					// Request code 25 comes back to onActivityResult, which closes this screen if
					// a wipe was flagged.
					startActivityForResult(iAccount, 25);

				}

			} else if ((iPromptPin == 0)
					|| (iPromptPin == 24 && (!sLastLogin.equals(String.valueOf(cal
							.get(Calendar.DATE)))) || timeVariant >= timeout
							&& (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5))) {

				EASSync.bPinEntry = true;

				if (EASSync.iDeviceWipe == -1)
					EASSync.iDeviceWipe = 3;
				EASSync.iPass_Exp = 1;

				Intent iAccount = new Intent(EmailFilters.this,
						PausePinEntry.class);
				startActivityForResult(iAccount, 25);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mAccountCursor != null) {
				mAccountCursor.close();
			}
			if (acd != null) {
				acd.close();
			}
		}
	}

	/** Called when the activity goes into the background, or another activity
	starts on top. */
	protected void onPause() {
		super.onPause();

		/* isFinishing used to identify after this call onDestroy call is
		invoked. if 'true' then Activity is in a transitional state and it is
		going to call onDestroy method. Otherwise not perform destroy event.
		*/
		isFinish = isFinishing();

		EASSync.flgOnPause = true;

		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// mWipeReceiver is registered in onResume and removed here, so it is live only while
			// the screen is started.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);

		// flgOnPause is set in onPause and cleared in onCreate and onActivityResult. Returning
		// from this screen's own search or PIN screen therefore does not start another PIN check.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}

	}

	@Override
	protected void onDestroy() {
		// Check whether the Activity goes in Background or not.
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
			break;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		try {
			EASSync.flgOnPause = false;
			// The wipe flag is checked before the request code, so any returning activity closes
			// this screen during a wipe.
			if (PolicyHandler.flgWipe) {

				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
				finish();

			} else {
				switch (requestCode) {
				/* Request code of search account for filter email */
				case REQ_CODE_EMAIL_FILTER_SEARCH:
					/*
					 * When user comes back from the search screen, append the
					 * selected email to the filter list
					 */
					final EditText txtEmids = (EditText) findViewById(R.id.txtEmFilterMid);

					if (null != intent) {
						final String addedValue = intent.getStringExtra(ADD_FILTER);
						if (null != addedValue && addedValue.length() > 0) {

							String s = "";
							if (txtEmids.getText().toString().length() == 0) {
								s = "";
							} else {
								s = txtEmids.getText().toString().trim();
							}
							if (s.length() > 0 && !s.endsWith(",")) {
								s += ",";
							}
							txtEmids.setText(s + addedValue);
						}

						/*
						 * This method is set the cursor position to end of the
						 * input text.
						 */
						Spannable spanText = txtEmids.getText();
						Selection.setSelection(spanText, spanText.length());

					}

					break;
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
}
