/*
 * Shows one directory contact, picked by index from GALContactList.cGAL. Its non-empty phone
 * numbers and email addresses appear as generated check boxes, and the Call, SMS and Email buttons
 * act on whichever boxes are checked. onCreate fills CALL_CONTACTS and EMAIL_CONTACTS through
 * getDetails, then creates the boxes with ids smsBase or emailBase plus the array index; every
 * handler finds the boxes again by those ids. Checking a phone box clears all email boxes and the
 * reverse, so only one kind is selected at a time. onPause records the time, and onResume then
 * calls pause() to decide whether PausePinEntry must be shown; a wipe broadcast or
 * PolicyHandler.flgWipe closes the screen.
 */
package com.galmeren.eas.tabco.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.contact.ContactBean;
import com.galmeren.eas.contact.ContactUtils;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.ContactDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.tabco.ui.activity.email.ComposeEmail;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;

/**
 * The contact is read again from GALContactList.cGAL[mSelectedItem] each time it is needed, so
 * that static array must keep the same entry at that index while this screen is open.
 */
public class DisplayContact extends Activity {
	/**
	 * Declaration for the entered contact phone numbers
	 */
	String[] CALL_CONTACTS = null;
	/**
	 * Declaration for the entered contact email address'
	 */
	String[] EMAIL_CONTACTS = null;
	/**
	 * Flag for displaying Phone number label
	 */
	boolean mPhNumList = true;
	/**
	 * Flag for displaying email address label
	 */
	boolean mEmailList = true;
	/**
	 * Integer declaration
	 */
	private int contactListSize = 0;
	/**
	 * contactListSize and this field keep the box counts from onCreate, so onActivityResult can
	 * uncheck the right number of boxes after a launched screen returns.
	 */
	private int emailListSize = 0;
	/**
	 * Holds the GALContactList.cGAL reference taken when an email is composed; the back key writes
	 * it back into that static field and clears this one.
	 */
	ContactBean[] cTempGAL = null;

	/**
	 * Bundle key under which ComposeEmail receives the comma-separated recipient string.
	 */
	public static final String GAL_ADDRESS = "GAL_ADDRESS";
	/**
	 * Bundle key for the compose type; the Email button always sends 3 under it.
	 */
	private static final String KEY_COMPOSE_TYPE = "COMPOSE_TYPE";
	/**
	 * Wall-clock milliseconds at the last onPause; pause() subtracts it from the current time to
	 * get the elapsed time.
	 */
	long pauseTimeout = 0;
	/**
	 * Set by a screen-off broadcast and cleared by screen-on, or once pause() has used it; it
	 * selects which PIN rule pause() applies.
	 */
	boolean flgScreen = false;

	/**
	 * check box id's
	 */
	private static final int smsBase = 10000;
	/**
	 * Generated box ids: phone box i gets 10000 + i and email box i gets 20000 + i, so the third
	 * email box is 20002. The two ranges stay apart while there are fewer than 10000 phone
	 * entries.
	 */
	private static final int emailBase = 20000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared so that the first onResume after creation does not run the PIN check in pause().
		EASSync.flgOnPause = false;
		// Must come before setContentView, because Android rejects requestFeature once content has
		// been set.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contactmisc);
		// The launching intent must carry "INDEX"; without extras getExtras() returns null and
		// creation fails.
		mSelectedItem = (int) getIntent().getExtras().getInt("INDEX");
		StringBuffer sTemp = new StringBuffer();
		// Only non-empty name parts are joined, each of the first two followed by a space; first
		// "Ann", middle "" and last "Lee" give "Ann Lee".
		if (GALContactList.cGAL[mSelectedItem].getFirstName().length() > 0)
			sTemp.append(GALContactList.cGAL[mSelectedItem].getFirstName()
					+ " ");
		if (GALContactList.cGAL[mSelectedItem].getMiddleName().length() > 0)
			sTemp.append(GALContactList.cGAL[mSelectedItem].getMiddleName()
					+ " ");
		if (GALContactList.cGAL[mSelectedItem].getLastName().length() > 0)
			sTemp.append(GALContactList.cGAL[mSelectedItem].getLastName());
		final Button btnEmail = (Button) findViewById(R.id.btnContactEmail);
		final Button btnCall = (Button) findViewById(R.id.btnContactCall);
		final Button btnSms = (Button) findViewById(R.id.btnContactSms);
		TextView txtDisplay = (TextView) findViewById(R.id.lblContactDisplayTitle);
		txtDisplay.setText(sTemp.toString());
		RelativeLayout relLayPhNumDisplay = (RelativeLayout) findViewById(R.id.relLayoutPhNumDisplay);
		relLayPhNumDisplay.removeAllViews();
		RelativeLayout.LayoutParams paramPhNum;
		// Anchor for the RelativeLayout chain: each new box is placed below the previous one,
		// starting under the phone label.
		int belowId = R.id.lblPhoneNumber;

		// getDetails must run before the array lengths are read; the final copies are captured by
		// every listener created below.
		getDetails();
		final int iConLen = CALL_CONTACTS.length;
		this.contactListSize = iConLen;
		final int iEmailLen = EMAIL_CONTACTS.length;
		this.emailListSize = iEmailLen;

		btnEmail.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String galEmailAdds = "";

				// Checked addresses are joined with ", ", so two checked boxes produce "a@x, b@y".
				for (int j = 0; j < iEmailLen; j++) {
					CheckBox cbEmail = (CheckBox) findViewById(j + emailBase);
					if (cbEmail.isChecked()) {
						if (galEmailAdds.length() != 0)
							galEmailAdds += ", ";
						galEmailAdds += cbEmail.getText().toString().trim();
					}
				}
				if (galEmailAdds.trim().length() == 0) {
					showAlertDialog(R.string.select_one_email);
				} else {
					// Snapshot used by the back key to restore GALContactList.cGAL.
					cTempGAL = GALContactList.cGAL;
					Intent intent = new Intent(DisplayContact.this,
							ComposeEmail.class);
					Bundle bundle = new Bundle();
					// Request code 2 makes onActivityResult uncheck the email boxes when composing
					// ends.
					bundle.putInt(KEY_COMPOSE_TYPE, 3);
					bundle.putString(GAL_ADDRESS, galEmailAdds);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
				}
			}
		});

		btnSms.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int countNum = 0;
				// The static sPhoneNumber is rebuilt on each press as comma-separated cleaned
				// numbers, for example "+441,555".
				sPhoneNumber = "";
				String sPhoneNum = "";
				for (int j = 0; j < iConLen; j++) {

					CheckBox cbSms = (CheckBox) findViewById(j + smsBase);

					sPhoneNum = cbSms.getText().toString().trim();
					if (cbSms.isChecked() && sPhoneNum.length() > 0) {
						countNum++;
						// Drops everything up to the first ':' and then every non-digit but '+'; e.g.
						// "x: +44 (20) 7946" becomes "+44207946". Without a ':' the whole text is kept.
						String temp = sPhoneNum.substring(sPhoneNum
								.indexOf(":") + 1, sPhoneNum.length());
						temp = cleanupPhoneNumber(temp);
						if (countNum == 1)
							sPhoneNumber += temp;
						else
							sPhoneNumber += "," + temp;
					}
				}
				if (sPhoneNumber.trim().length() > 0) {
					Intent iSms = new Intent(DisplayContact.this,
							SendSMS.class);
					Bundle bPhone = new Bundle();
					bPhone.putString("PHONE", sPhoneNumber);
					iSms.putExtras(bPhone);
					// Request code 0 makes onActivityResult uncheck the phone boxes afterwards.
					startActivityForResult(iSms, 0);
				} else
					showAlertDialog(R.string.select_one_phonenumber);
			}

		});
		btnCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isNumberSelected = false;
				String txtNum = null;
				// performDial runs for every checked number. The phone listener disables Call once
				// more than one box is checked, so this normally dials a single number.
				for (int j = 0; j < iConLen; j++) {
					CheckBox cbSms = (CheckBox) findViewById(j + smsBase);

					txtNum = cbSms.getText().toString().trim();
					if (cbSms.isChecked() && txtNum.length() > 0) {
						isNumberSelected = true;
						performDial(txtNum);
					}
				}
				if (!isNumberSelected)
					showAlertDialog(R.string.select_one_phonenumber);
			}
		});

		// With no phone numbers, the email label moves up below the separator and the phone label
		// is hidden. Call and SMS are disabled, and mPhNumList is cleared so the email listener
		// never re-enables them.
		if (iConLen == 0) {
			TextView txtLabelEmail = (TextView) findViewById(R.id.lblEmailAddress);
			android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtLabelEmail
					.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.contactSeperator);
			txtLabelEmail.setLayoutParams(params);
			TextView txtLabelCallSms = (TextView) findViewById(R.id.lblPhoneNumber);
			txtLabelCallSms.setVisibility(View.INVISIBLE);
			btnCall.setEnabled(false);
			btnSms.setEnabled(false);
			this.mPhNumList = false;
		}
		for (int i = 0; i < iConLen; i++) {
			CheckBox checkBoxSms = new CheckBox(this);
			checkBoxSms.setText(CALL_CONTACTS[i]);
			// The id must equal smsBase + i, because the handlers find boxes only through that
			// sum.
			checkBoxSms.setId(i + smsBase);
			checkBoxSms
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Unchecking a checked email box fires that box's listener, which
							// unchecks all phone boxes, this one included; the next line restores
							// this box's own state.
							initializeCheckBoxes(emailBase, iEmailLen);
							buttonView.setChecked(isChecked);
							boolean flag = true;
							int countNum = 0;
							CheckBox cbSms;
							sPhoneNumber = "";
							for (int j = 0; j < iConLen; j++) {
								cbSms = (CheckBox) findViewById(j + smsBase);
								if (cbSms.isChecked()) {
									countNum++;
									flag = false;
								}
							}
							// Email stays enabled only while no phone box is checked, and only if
							// addresses exist. Call is enabled for zero or one checked number, so
							// two checked numbers leave only SMS usable.
							if (mEmailList)
								btnEmail.setEnabled(flag);
							if (countNum > 1)
								btnCall.setEnabled(false);
							else
								btnCall.setEnabled(true);
						}
					});
			paramPhNum = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramPhNum.addRule(RelativeLayout.BELOW, belowId);
			relLayPhNumDisplay.addView(checkBoxSms, paramPhNum);
			// The next box is anchored below this one by its generated id.
			belowId = i + smsBase;
		}
		RelativeLayout relLayEmailAddDisplay = (RelativeLayout) findViewById(R.id.relLayoutEmailAddDisplay);
		relLayEmailAddDisplay.removeAllViews();
		RelativeLayout.LayoutParams paramEmail;

		belowId = R.id.lblEmailAddress;

		// With no addresses, the email label is hidden and mEmailList is cleared, so phone
		// listeners never re-enable the Email button.
		if (iEmailLen == 0) {
			TextView txtLabelEmail = (TextView) findViewById(R.id.lblEmailAddress);
			txtLabelEmail.setVisibility(View.INVISIBLE);
			btnEmail.setEnabled(false);
			this.mEmailList = false;
		}
		for (int i = 0; i < iEmailLen; i++) {
			CheckBox checkBoxMail = new CheckBox(this);
			checkBoxMail.setText(EMAIL_CONTACTS[i]);
			checkBoxMail.setId(i + emailBase);
			checkBoxMail
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							initializeCheckBoxes(smsBase, iConLen);
							buttonView.setChecked(isChecked);
							boolean flag = true;
							CheckBox cbEmail;
							for (int j = 0; j < EMAIL_CONTACTS.length; j++) {
								cbEmail = (CheckBox) findViewById(j + emailBase);
								if (cbEmail.isChecked())
									flag = false;
							}
							// Call and SMS are re-enabled only when no email box is checked and
							// the contact has phone numbers.
							if (mPhNumList) {
								btnSms.setEnabled(flag);
								btnCall.setEnabled(flag);
							}
						}
					});
			paramEmail = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramEmail.addRule(RelativeLayout.BELOW, belowId);
			relLayEmailAddDisplay.addView(checkBoxMail, paramEmail);
			belowId = i + emailBase;
		}

		// The organisation section is hidden when company, job title and office location are all
		// empty. Otherwise each present value gets a labelled line, for example "Company:
		// X\nOffice Location: Y\n".
		if (GALContactList.cGAL[mSelectedItem].getCompanyName().length() == 0
				&& GALContactList.cGAL[mSelectedItem].getJobTitle().length() == 0
				&& GALContactList.cGAL[mSelectedItem].getOfficeLocation()
						.length() == 0) {
			TextView txtLabelOrg = (TextView) findViewById(R.id.lblOrganisation);
			txtLabelOrg.setVisibility(View.INVISIBLE);
			TextView txtLabelOrgVal = (TextView) findViewById(R.id.lblOrganisationVal);
			txtLabelOrgVal.setVisibility(View.INVISIBLE);
		} else {
			StringBuffer sb = new StringBuffer();
			if (GALContactList.cGAL[mSelectedItem].getCompanyName().length() > 0){
				sb.append("Company: ");
				sb.append(GALContactList.cGAL[mSelectedItem].getCompanyName().trim());
			}
			if (GALContactList.cGAL[mSelectedItem].getJobTitle().length() > 0){
				sb.append("\nJob Title: ");
				sb.append(GALContactList.cGAL[mSelectedItem].getJobTitle().trim());
			}
			if (GALContactList.cGAL[mSelectedItem].getOfficeLocation().length() > 0){
				sb.append("\nOffice Location: ");
				sb.append(GALContactList.cGAL[mSelectedItem].getOfficeLocation().trim());
			}
			sb.append("\n");			
			TextView txtLabelOrgVal = (TextView) findViewById(R.id.lblOrganisationVal);
			txtLabelOrgVal.setText(sb.toString());
			
		}

	}

	/**
	 * BroadcastReceiver for Screen State
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Tracks screen state for pause(); any other action leaves flgScreen unchanged.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
				flgScreen = true;
			else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
				flgScreen = false;
		}
	};

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is prepared and holds a single item.
		menu.clear();
		menu.add(Menu.NONE, MENU_NATIVE, Menu.NONE, R.string.native_button)
				.setIcon(android.R.drawable.ic_menu_save);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * MENU IDS are used to trace which menu is selected in the action bar
	 * options
	 */

	private static final int MENU_NATIVE = Menu.FIRST;

	/**
	 * Index into GALContactList.cGAL, set from the intent extra in onCreate.
	 */
	private int mSelectedItem = 0;

	/**
	 * Methods fired up when we select an item in action bar
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A fresh ContactDAO is used for each selection and closed in the finally block.
		ContactDAO cnd = new ContactDAO(DisplayContact.this);
		try {
			// StringUtil.init and StringUtil.kill bracket the database work, and kill runs even
			// when an exception is caught.
			StringUtil.init();
			switch (item.getItemId()) {
			case (MENU_NATIVE): {

				// The lookup matches on first, middle and last name in the account's table, whose
				// name ends in AccountUtils.ihashCode(). Any match counts as existing, so two
				// people with the same full name are treated as one.
				Cursor cur = cnd.selectContact(
						"DB_EAS_CONTACT_REFERENCE" + AccountUtils.ihashCode(),
						"FNAME",
						GALContactList.cGAL[mSelectedItem].getFirstName(),
						"MNAME",
						GALContactList.cGAL[mSelectedItem].getMiddleName(),
						"LNAME",
						GALContactList.cGAL[mSelectedItem].getLastName());

				int count = cur.getCount();
				cur.close();
				String sTitle = "";
				if (count > 0) {
					sTitle = "Contact already exists";
				} else {
					// The cached bean is cleared and the status set to 0 before the contact is
					// inserted for AccountUtils.selectedAccount.
					ContactUtils.cacheContactBean = null;
					GALContactList.cGAL[mSelectedItem].setStatus(0);
					cnd.insertConactReference(
							GALContactList.cGAL[mSelectedItem],
							AccountUtils.selectedAccount);
					sTitle = "Contact is added to Phone";
				}
				Toast success = Toast.makeText(getBaseContext(), sTitle,
						Toast.LENGTH_LONG);
				success.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				success.show();
				break;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cnd != null)
				cnd.close();
			StringUtil.kill();
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Decides from the first account row whether to show PausePinEntry, based on elapsed time and
	 * on screen state, then consumes flgScreen.
	 */
	void pause() {
		AccountDAO acd = new AccountDAO(DisplayContact.this);

		Cursor mAccountCursor = null;
		try {
			mAccountCursor = (Cursor) acd.select(
					DisplayContact.this,
					"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			// last_login
			String sLastLogin = mAccountCursor.getString(mAccountCursor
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
			// When INACTIVE_TIME is positive, server type "2.5" treats it as minutes (5 gives
			// 300000 ms) and any other type as seconds (5 gives 5000 ms). Otherwise REMEMBER_PIN
			// values 1, 3 or 5 are minutes, so 3 gives 180000 ms; in every other case timeout
			// stays 0.
			if (iInactivity_timeout > 0)
				if (sServerType.equals("2.5"))
					timeout = ((((iInactivity_timeout * 60) * 1000)));
				else
					timeout = (((iInactivity_timeout * 1000)));
			else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)
				timeout = ((((iPromptPin * 60) * 1000)));
			mAccountCursor.close();
			Calendar cal = Calendar.getInstance();

			// Milliseconds since the last onPause recorded pauseTimeout.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
			// After a screen-off, the PIN is asked if elapsed time reaches timeout and
			// INACTIVE_TIME is positive, or if INACTIVE_TIME is -1 with REMEMBER_PIN 1, 3 or 5.
			// flgScreen is cleared first, so one screen-off drives one check.
			if (flgScreen) {
				flgScreen = false;
				if ((iInactivity_timeout > 0 && timeVariant >= timeout)
						|| (iInactivity_timeout == -1
								&& timeVariant >= timeout && (iPromptPin == 1
								|| iPromptPin == 3 || iPromptPin == 5))) {
					// Shared EASSync flags are set before PausePinEntry opens, with request code
					// 25, and an iDeviceWipe of -1 is replaced by 3.
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(DisplayContact.this,
							PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			} else if ((iPromptPin == 0 || (iPromptPin == 24 && !sLastLogin
					.equals(String.valueOf(cal.get(Calendar.DATE)))))
					|| ((timeVariant >= timeout) && (iPromptPin == 1
							|| iPromptPin == 3 || iPromptPin == 5))) {
				EASSync.bPinEntry = true;
				if (EASSync.iDeviceWipe == -1) {
					EASSync.iDeviceWipe = 3;
				}
				EASSync.iPass_Exp = 1;
				Intent iAccount = new Intent(DisplayContact.this,
						PausePinEntry.class);
				startActivityForResult(iAccount, 25);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the cursor when an exception came before the close in the try block, and
			// always closes the DAO.
			if (mAccountCursor != null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if (acd != null)
				acd.close();
		}
	}

	private boolean isFinish;

	/**
	 * Methods fired up when we pause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Saved here because onDestroy reads it to decide whether to clear
		// StringUtil.flgInsideApp.
		isFinish = this.isFinishing();
		// Tells the next onResume to run pause().
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();
	}

	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// On a remote-wipe broadcast the screen finishes, flgInsideApp is cleared, and a menu
			// counter of 3 is reset to 1.
			DisplayContact.this.finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3)
				EASSync.iMenuCounter = 1;
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// unregisterReceiver throws if the receiver is not registered, so the exception is
			// swallowed.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both receivers are registered on every resume; the wipe receiver is released in onStop,
		// the screen receiver on destroy, on the back key or on wipe.
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);
		// flgOnPause is set by onPause and performDial, so returning to this screen runs the PIN
		// check once.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}
	}

	@Override
	protected void onDestroy() {

		// If the activity is destroyed without finishing, flgInsideApp is cleared.
		if (!isFinish)
			StringUtil.flgInsideApp = false;
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	private void log(String msg) {
	}

	private void showAlertDialog(int iValue) {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.contact_label)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(iValue)
				.setPositiveButton(R.string.ok_button, null).create();
		alertDialog.show();
	}

	/**
	 * Unchecks the boxes with ids base to base + count - 1; a count of 0 does nothing. Each box
	 * that actually changes fires its own listener.
	 */
	private void initializeCheckBoxes(int base, int count) {
		for (int j = 0; j < count; j++) {
			((CheckBox) findViewById(j + base)).setChecked(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// The back key releases the screen receiver and restores the saved contact array before
		// normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
			if (cTempGAL != null) {
				GALContactList.cGAL = cTempGAL;
				cTempGAL = null;
			}
		}

		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * Counts the non-blank entries first so that both arrays have exactly that size.
	 */
	void getDetails() {
		ContactBean conBean = GALContactList.cGAL[mSelectedItem];
		int iPhone = 0, iEmail = 0;
		String[] aPhone = conBean.getPhone();
		int len = aPhone.length;
		for (int i = 0; i < len; i++) {
			if (aPhone[i].trim().length() > 0)
				iPhone++;
		}
		CALL_CONTACTS = new String[iPhone];
		int j = 0;
		String sLabel = "";
		// Labels come from slot position: 0 fax, 1 home, 2 mobile, 3 other, 4 work. So ["", "555",
		// "", "", "777"] gives the home label + "555" and the work label + "777", and slots past 4
		// keep the work label.
		for (int i = 0; i < len; i++) {
			if (i == 0)
				sLabel = getString(R.string.fax_label);
			else if (i == 1)
				sLabel = getString(R.string.home_contact_label);
			else if (i == 2)
				sLabel = getString(R.string.mobile_label);
			else if (i == 3)
				sLabel = getString(R.string.other_label);
			else if (i == 4)
				sLabel = getString(R.string.work_label);
			if (aPhone[i].trim().length() > 0) {
				CALL_CONTACTS[j] = sLabel + aPhone[i].trim();
				j++;
			}
		}
		j = 0;
		// Up to three addresses are kept, trimmed and in order, with blank ones skipped.
		if (conBean.getEmail1().trim().length() > 0)
			iEmail++;
		if (conBean.getEmail2().trim().length() > 0)
			iEmail++;
		if (conBean.getEmail3().trim().length() > 0)
			iEmail++;
		EMAIL_CONTACTS = new String[iEmail];
		if (conBean.getEmail1().trim().length() > 0) {
			EMAIL_CONTACTS[j] = conBean.getEmail1().trim();
			j++;
		}
		if (conBean.getEmail2().trim().length() > 0) {
			EMAIL_CONTACTS[j] = conBean.getEmail2().trim();
			j++;
		}
		if (conBean.getEmail3().trim().length() > 0) {
			EMAIL_CONTACTS[j] = conBean.getEmail3().trim();
			j++;
		}
	}

	private String cleanupPhoneNumber(String phone) {
		// Keeps only digits and '+', so "(20) 7946-01" becomes "20794601".
		return phone.replaceAll("[^0-9+]", "");
	}

	public static String sPhoneNumber = "";

	void performDial(String sPhoneNumber) {
		// Set before leaving for the call, so returning to this screen runs the PIN check.
		EASSync.flgOnPause = true;
		// Everything up to the first ':' is dropped (without one the whole text is kept), and every
		// other non-digit but '+' is removed by cleanupPhoneNumber, so only digits and '+' reach
		// the tel: URI.
		String s = sPhoneNumber.substring(sPhoneNumber.indexOf(":") + 1,
				sPhoneNumber.length());
		try {
			s = cleanupPhoneNumber(s);
			// ACTION_CALL uses request code 1; if starting it throws, a toast is shown instead.
			startActivityForResult(
					new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
							+ s.trim())), 1);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "Unable to place the call",
					Toast.LENGTH_LONG).show();
		}
		CALL_CONTACTS = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// Only the call result (code 1) keeps flgOnPause set, so the PIN check still runs
			// after a call; other results clear it.
			if (requestCode != 1)
				EASSync.flgOnPause = false;
			// A wipe flag closes the screen regardless of which request returned.
			if (PolicyHandler.flgWipe) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
				finish();
			} else {
				switch (requestCode) {
				// Each result unchecks the group that its launch used: phone boxes for 0 and 1,
				// email boxes for 2.
				case 1: {
					initializeCheckBoxes(smsBase, contactListSize);
					break;
				}
				case 0: {
					initializeCheckBoxes(smsBase, contactListSize);
					break;
				}
				case 2: {
					initializeCheckBoxes(emailBase, emailListSize);
					break;
				}
				// After the PIN screen returns, the wipe flag is checked again and the screen
				// closes if it is set.
				case 25: {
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
			}
		} catch (Exception ex) {
		}
	}
	
	

}
