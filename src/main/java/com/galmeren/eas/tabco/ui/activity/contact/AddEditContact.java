/*
 * Lets the user create a contact or edit an existing one in an on-screen form, then stores it
 * through ContactDAO and reloads the contact list in the background. onCreate picks either a fresh
 * ContactBean or one held by ContactList, based on the intent extras, fills the form through
 * setParameters, and wires the save and cancel buttons. Saving runs a name check, then checkValid,
 * then getValues (which first calls callDeletedItems) before inserting or updating. onPause stamps
 * pauseTimeout and raises the EASSync pause flag; onResume then calls pause, which decides from
 * account settings and screen state whether to open the PIN screen. Two broadcast receivers track
 * screen on/off and a remote-wipe action, and are registered and unregistered across onResume,
 * onStop, the discard dialog and the finish paths.
 */
package com.galmeren.eas.tabco.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.contact.ContactBean;
import com.galmeren.eas.contact.ContactUtils;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.ContactDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;

public class AddEditContact extends Activity {

	/**
	 * Contact being edited or built. In edit mode it is the same object ContactList holds, so
	 * getValues changes that object in place before it is passed to the DAO.
	 */
	ContactBean		conBean	= null;
	Context			context;
	/**
	 * True when an ID extra other than -1 arrived; on save it selects update over insert.
	 */
	boolean			flgEdit	= false;
	/**
	 * Value of the ID extra, -1 for a new contact; in search mode it indexes
	 * ContactList.contactSearchBean.
	 */
	int				mSelectedItem;
	/**
	 * Result of isFinishing captured in onPause; onDestroy clears StringUtil.flgInsideApp only
	 * when this is false.
	 */
	private boolean	isFinish;
	/**
	 * Wall-clock millis stamped in onPause; pause subtracts it from the current time to get how
	 * long the screen was away.
	 */
	long			pauseTimeout		= 0;
	/**
	 * Set by mReceiver when the screen turns off, and cleared when it turns on or when pause
	 * consumes it; it picks which prompt rule pause applies.
	 */
	boolean			flgScreen			= false;
	/**
	 * Filled by getAccountDetails; only its account type is read, to hide fields in onCreate.
	 */
	private Account	account;
	/**
	 * Value of the SEARCH extra; it chooses whether the edited bean comes from the search results
	 * array.
	 */
	boolean			flgSearch;
	/**
	 * Cleared-field list built by callDeletedItems and handed to the bean on update. It only grows
	 * during the activity's life, with entries appended on each getValues call.
	 */
	String			sDeletedItems	= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cleared here so the onResume that follows creation skips pause unless this screen itself
		// is paused later.
		EASSync.flgOnPause = false;
		context = AddEditContact.this;
		final ContactDAO cnd = new ContactDAO(context);
		try {
			// requestFeature must come before setContentView or Android throws; any failure in
			// this setup is printed by the catch below.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.add_edit_contact);

			// The other phone, second and third email, IM, web page and other-address views are
			// looked up here so they can be hidden for one account type further down.
			TextView lblopn = (TextView) findViewById(R.id.lblOPhone);
			EditText edtopn = (EditText) findViewById(R.id.txtOPhone);
			TextView lblEmail2 = (TextView) findViewById(R.id.lblEmail2);
			EditText edtText2 = (EditText) findViewById(R.id.txtEmail2);
			TextView lblEmail3 = (TextView) findViewById(R.id.lblEmail3);
			EditText edtText3 = (EditText) findViewById(R.id.txtEmail3);
			TextView lblim = (TextView) findViewById(R.id.lblIM);
			EditText edtim = (EditText) findViewById(R.id.txtIM);
			TextView lblweb = (TextView) findViewById(R.id.lblweb);
			EditText edtweb = (EditText) findViewById(R.id.txtweb);
			TextView lblo = (TextView) findViewById(R.id.lblOAddress);
			TextView lblostr = (TextView) findViewById(R.id.lblOStreet);
			EditText edtostr = (EditText) findViewById(R.id.txtOStreet);
			TextView lbloct = (TextView) findViewById(R.id.lblOCity);
			EditText edtoct = (EditText) findViewById(R.id.txtOCity);
			TextView lblost = (TextView) findViewById(R.id.lblOState);
			EditText edtost = (EditText) findViewById(R.id.txtOState);
			TextView lblops = (TextView) findViewById(R.id.lblOPostal_code);
			EditText edtps = (EditText) findViewById(R.id.txtOPostal_code);
			TextView lbloctr = (TextView) findViewById(R.id.lblOCountry);
			EditText edtoctr = (EditText) findViewById(R.id.txtOCountry);

			mSelectedItem = getIntent().getIntExtra("ID", -1);

			flgSearch = getIntent().getBooleanExtra("SEARCH", false);

			// In edit mode the bean comes from ContactList: its single current bean normally, or
			// entry mSelectedItem of the search results when SEARCH is true. setParameters then
			// copies it into the form.
			if (mSelectedItem != -1) {
				flgEdit = true;
				if (!flgSearch) {
					conBean = ContactList.contactBean;
				} else {
					conBean = ContactList.contactSearchBean[mSelectedItem];
				}
				setParameters();
			} else {
				// For a new contact the form starts empty and setParameters is not called.
				conBean = new ContactBean();
			}
			Button btnSave = (Button) findViewById(R.id.btnCalEditSaveonPhone);
			btnSave.setFocusable(true);
			btnSave.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Opens its own DAO for each click and closes it in the finally block,
					// separately from the one in onCreate.
					final ContactDAO cnd = new ContactDAO(context);
					try {
						// StringUtil.init here is paired with StringUtil.kill after the try block,
						// so kill runs on every click path, including exceptions that the catch
						// swallows.
						StringUtil.init();
						// At least one of first, last, middle name or company must be non-blank
						// after trimming; otherwise the contact_name alert is shown and nothing is
						// stored.
						if (((EditText) (findViewById(R.id.txtFName))).getText().toString().trim().length() != 0 || ((EditText) (findViewById(R.id.txtLName))).getText().toString().trim().length() != 0 || ((EditText) (findViewById(R.id.txtMName))).getText().toString().trim().length() != 0 || ((EditText) (findViewById(R.id.txtCompany))).getText().toString().trim().length() != 0) {

							// checkValid returning true means some field made
							// StringUtil.textValidation return true, so the search_alert dialog is
							// shown and the save is dropped.
							if (checkValid()) {
								AlertDialog dialog = new AlertDialog.Builder(AddEditContact.this)
										.setIcon(android.R.drawable.ic_dialog_alert)
										.setTitle(R.string.contact_list)
										.setMessage(R.string.search_alert)
										.setPositiveButton(android.R.string.ok, null)
										.create();
								dialog.show();
							} else {
								// Runs only once the form has passed the checks above, so a
								// rejected save leaves the bean untouched.
								getValues();
								// A new contact always gets status 0 and is inserted for the
								// selected account.
								if (!flgEdit) {
									conBean.setStatus(0);
									cnd.insertConactReference(conBean, AccountUtils.selectedAccount);
								} else {
									// An edited contact gets status 0 if it has no server id yet
									// and 1 if it has one; the cleared-field list is attached only
									// on updates.
									if (conBean.getServerId().trim().length() == 0) {
										conBean.setStatus(0);
									} else {
										conBean.setStatus(1);
									}
									conBean.setDeletedItems(sDeletedItems);
									cnd.updateConactReference(conBean, true, AccountUtils.selectedAccount);
								}

								// ProgressView is started with request code 9 so the background
								// thread can close it with finishActivity(9) once loading ends.
								Intent i = new Intent(AddEditContact.this, ProgressView.class);
								i.putExtra("PROGRESSBAR_LABEL", getString(R.string.status_updating_contacts));

								startActivityForResult(i, 9);

								// Contacts are reloaded off the main thread. Only after that does
								// the thread close the progress screen, flag ContactList through
								// flgAddEdit and finish this activity.
								new Thread() {

									@Override
									public void run() {
										ContactUtils.loadContacts(context, AccountUtils.selectedAccount);
										finishActivity(9);

										ContactList.flgAddEdit = true;

										// Unregistering throws if the receiver is not registered
										// at that moment, for example after the back key; the
										// throw is ignored so finish still runs.
										try {
											unregisterReceiver(mReceiver);
										} catch (Exception e) {
										}

										finish();

									}

								}.start();

							}

						} else {
							// None of the four name fields holds text.
							AlertDialog dialog = new AlertDialog.Builder(AddEditContact.this)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(R.string.contact_list)
									.setMessage(R.string.contact_name)
									.setPositiveButton(android.R.string.ok, null)
									.create();
							dialog.show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cnd != null) {
							cnd.close();
						}
					}
					StringUtil.kill();

				}
			});

			// Cancel and the back key share showDialog, which asks before discarding edits.
			Button btnCancel = (Button) findViewById(R.id.btnCalEditReset);

			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog();
				}
			});

			// Must run before the type check below, because it is what assigns account.
			getAccountDetails();

			// For account type 14 the form hides the other phone, second and third email, IM, web
			// page and the whole other-address block. Values already loaded by setParameters stay
			// in the hidden fields and are still read by checkValid and getValues.
			if (account.getAccount_Type() == 14) {
				lblopn.setVisibility(View.GONE);
				edtopn.setVisibility(View.GONE);
				lblEmail2.setVisibility(View.GONE);
				edtText2.setVisibility(View.GONE);
				lblEmail3.setVisibility(View.GONE);
				edtText3.setVisibility(View.GONE);
				lblim.setVisibility(View.GONE);
				edtim.setVisibility(View.GONE);
				lblweb.setVisibility(View.GONE);
				edtweb.setVisibility(View.GONE);
				lblo.setVisibility(View.GONE);
				lblostr.setVisibility(View.GONE);
				edtostr.setVisibility(View.GONE);
				lbloct.setVisibility(View.GONE);
				edtoct.setVisibility(View.GONE);
				lblost.setVisibility(View.GONE);
				edtost.setVisibility(View.GONE);
				lblops.setVisibility(View.GONE);
				edtps.setVisibility(View.GONE);
				lbloctr.setVisibility(View.GONE);
				edtoctr.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cnd != null) {
				cnd.close();
			}
		}
	}
	@Override
	protected void onDestroy() {
		// When the activity is destroyed without having been finishing at its last pause,
		// StringUtil.flgInsideApp is cleared.
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}
		super.onDestroy();
		// mReceiver may already have been released by a save, discard or back-key path; the
		// resulting exception is ignored.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {

		}

	}

	/**
	 * Runs StringUtil.textValidation on the trimmed text of each form field in turn, hidden ones
	 * included, and stops at the first field where it returns true. Example: if it returns false
	 * for the first name and true for the middle name, the result is true and the last name is
	 * never read.
	 */
	boolean checkValid() {
		boolean flg = false;
		if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtFName))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtMName))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtLName))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtJob))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtOffice))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtCompany))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtBFax))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtHPhone))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtMPhone))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtOPhone))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtBPhone))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtEmail1))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtEmail2))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtEmail3))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtIM))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtHStreet))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtHCity))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtHState))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtHPostal_code))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtHCountry))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtBStreet))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtBCity))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtBState))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtBPostal_code))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtBCountry))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtOStreet))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtOCity))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtOState))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtOPostal_code))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtOCountry))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtNotes))).getText().toString().trim())) {
			flg = true;
		} else if (StringUtil.textValidation(((EditText) (findViewById(R.id.txtweb))).getText().toString().trim())) {
			flg = true;
		}
		return flg;

	}

	/**
	 * Copies every form field, trimmed, into conBean. callDeletedItems must run first because it
	 * compares the bean's old values with the form; once the setters below run, old and new would
	 * match and no cleared field would be recorded.
	 */
	void getValues() {

		callDeletedItems();
		conBean.setFirstName(((EditText) (findViewById(R.id.txtFName))).getText().toString().trim());
		conBean.setMiddleName(((EditText) (findViewById(R.id.txtMName))).getText().toString().trim());
		conBean.setLastName(((EditText) (findViewById(R.id.txtLName))).getText().toString().trim());
		conBean.setJobTitle(((EditText) (findViewById(R.id.txtJob))).getText().toString().trim());
		conBean.setOfficeLocation(((EditText) (findViewById(R.id.txtOffice))).getText().toString().trim());
		conBean.setCompanyName(((EditText) (findViewById(R.id.txtCompany))).getText().toString().trim());
		// Phone slots 1 to 5 pair with the fields that setParameters reads from getPhone indices 0
		// to 4: business fax, home, mobile, other and business.
		conBean.setPhone(1, ((EditText) (findViewById(R.id.txtBFax))).getText().toString().trim());
		conBean.setPhone(2, ((EditText) (findViewById(R.id.txtHPhone))).getText().toString().trim());
		conBean.setPhone(3, ((EditText) (findViewById(R.id.txtMPhone))).getText().toString().trim());
		conBean.setPhone(4, ((EditText) (findViewById(R.id.txtOPhone))).getText().toString().trim());
		conBean.setPhone(5, ((EditText) (findViewById(R.id.txtBPhone))).getText().toString().trim());
		conBean.setEmail1(((EditText) (findViewById(R.id.txtEmail1))).getText().toString().trim());
		conBean.setEmail2(((EditText) (findViewById(R.id.txtEmail2))).getText().toString().trim());
		conBean.setEmail3(((EditText) (findViewById(R.id.txtEmail3))).getText().toString().trim());
		conBean.setIMAddress(((EditText) (findViewById(R.id.txtIM))).getText().toString().trim());
		conBean.setWebpage(((EditText) (findViewById(R.id.txtweb))).getText().toString().trim());
		// Address blocks 1, 2 and 3 are home, business and other. Arguments go street, city,
		// state, country, postal code, the same order as the getAddress indices within each block
		// of five in setParameters.
		conBean.setAddress(1, ((EditText) (findViewById(R.id.txtHStreet))).getText().toString().trim(),
				((EditText) (findViewById(R.id.txtHCity))).getText().toString().trim(),
				((EditText) (findViewById(R.id.txtHState))).getText().toString().trim(),
				((EditText) (findViewById(R.id.txtHCountry))).getText().toString().trim(),
				((EditText) (findViewById(R.id.txtHPostal_code))).getText().toString().trim());
		conBean.setAddress(2, ((EditText) (findViewById(R.id.txtBStreet))).getText().toString().trim(),
				((EditText) (findViewById(R.id.txtBCity))).getText().toString().trim(),
				((EditText) (findViewById(R.id.txtBState))).getText().toString().trim(),
				((EditText) (findViewById(R.id.txtBCountry))).getText().toString().trim(),
				((EditText) (findViewById(R.id.txtBPostal_code))).getText().toString().trim());
		conBean.setAddress(3, ((EditText) (findViewById(R.id.txtOStreet))).getText().toString().trim(),
				((EditText) (findViewById(R.id.txtOCity))).getText().toString().trim(),
				((EditText) (findViewById(R.id.txtOState))).getText().toString().trim(),
				((EditText) (findViewById(R.id.txtOCountry))).getText().toString().trim(),
				((EditText) (findViewById(R.id.txtOPostal_code))).getText().toString().trim());
		conBean.setNotes(((EditText) (findViewById(R.id.txtNotes))).getText().toString().trim());
		conBean.setWebpage(((EditText) (findViewById(R.id.txtweb))).getText().toString().trim());
	}

	// Records server-side fields the user has cleared, each entry ended by a unit separator
	void callDeletedItems() {
		// Only contacts with a server id get entries; for a contact not yet on the server the list
		// is left as it is. Each check needs the old bean value non-blank and the matching form
		// field blank after trimming.
		if (conBean.getServerId().trim().length() > 0) {
			String[] sPhone = conBean.getPhone();
			String[] arrAddress = conBean.getAddress();
			if (conBean.getFirstName().trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtFName))).getText().toString().trim().length() == 0) {
					// Each entry is a prefix, the field name and a slash. Clearing the first name
					// and the mobile number of a synced contact appends B:FirstName/, char 31,
					// B:MobileTelephoneNumber/, char 31.
					sDeletedItems = sDeletedItems + "B:FirstName/" + (char) 31;
				}
			}
			if (conBean.getMiddleName().trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtMName))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:MiddleName/" + (char) 31;
				}
			}
			if (conBean.getLastName().trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtLName))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:LastName/" + (char) 31;
				}
			}
			if (conBean.getJobTitle().trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtJob))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:JobTitle/" + (char) 31;
				}
			}
			if (conBean.getOfficeLocation().trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtOffice))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:OfficeLocation/" + (char) 31;
				}
			}
			if (conBean.getCompanyName().trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtCompany))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:CompanyName/" + (char) 31;
				}
			}
			if (conBean.getEmail1().trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtEmail1))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:Email1Address/" + (char) 31;
				}
			}
			if (conBean.getEmail2().trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtEmail2))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:Email2Address/" + (char) 31;
				}
			}
			if (conBean.getEmail3().trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtEmail3))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:Email3Address/" + (char) 31;
				}
			}
			if (conBean.getIMAddress().trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtIM))).getText().toString().trim().length() == 0) {
					// The IM address is the only entry written with the A: prefix; every other
					// entry uses B:.
					sDeletedItems = sDeletedItems + "A:IMAddress/" + (char) 31;
				}
			}
			if (conBean.getWebpage().trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtweb))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:Webpage/" + (char) 31;
				}
			}
			// Phone indices follow setParameters: 0 business fax, 1 home, 2 mobile, 3 other (named
			// Business2 here), 4 business.
			if (sPhone[0].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtBFax))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:BusinessFaxNumber/" + (char) 31;
				}
			}
			if (sPhone[1].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtHPhone))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:HomeTelephoneNumber/" + (char) 31;
				}
			}
			if (sPhone[2].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtMPhone))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:MobileTelephoneNumber/" + (char) 31;
				}
			}
			if (sPhone[3].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtOPhone))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:Business2TelephoneNumber/" + (char) 31;
				}
			}
			if (sPhone[4].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtBPhone))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:BusinessTelephoneNumber/" + (char) 31;
				}
			}
			// The address array holds three blocks of five: 0 to 4 home, 5 to 9 business, 10 to 14
			// other, each as street, city, state, country, postal code. Postal code entries are
			// checked before country, so they are appended in that order.
			if (arrAddress[0].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtHStreet))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:HomeAddressStreet/" + (char) 31;
				}
			}
			if (arrAddress[1].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtHCity))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:HomeAddressCity/" + (char) 31;
				}
			}
			if (arrAddress[2].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtHState))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:HomeAddressState/" + (char) 31;
				}
			}
			if (arrAddress[4].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtHPostal_code))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:HomeAddressPostalCode/" + (char) 31;
				}
			}
			if (arrAddress[3].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtHCountry))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:HomeAddressCountry/" + (char) 31;
				}
			}
			if (arrAddress[5].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtBStreet))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:BusinessAddressStreet/" + (char) 31;
				}
			}
			if (arrAddress[6].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtBCity))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:BusinessAddressCity/" + (char) 31;
				}
			}
			if (arrAddress[7].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtBState))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:BusinessAddressState/" + (char) 31;
				}
			}
			if (arrAddress[9].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtBPostal_code))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:BusinessAddressPostalCode/" + (char) 31;
				}
			}
			if (arrAddress[8].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtBCountry))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:BusinessAddressCountry/" + (char) 31;
				}
			}
			if (arrAddress[10].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtOStreet))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:OtherAddressStreet/" + (char) 31;
				}
			}
			if (arrAddress[11].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtOCity))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:OtherAddressCity/" + (char) 31;
				}
			}
			if (arrAddress[12].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtOState))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:OtherAddressState/" + (char) 31;
				}
			}
			if (arrAddress[14].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtOPostal_code))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:OtherAddressPostalCode/" + (char) 31;
				}
			}
			if (arrAddress[13].trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtOCountry))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:OtherAddressCountry/" + (char) 31;
				}
			}
			// Notes are recorded under the name Body.
			if (conBean.getNotes().trim().length() > 0) {
				if (((EditText) (findViewById(R.id.txtNotes))).getText().toString().trim().length() == 0) {
					sDeletedItems = sDeletedItems + "B:Body/" + (char) 31;
				}
			}

		}
	}

	/**
	 * Fills the form from conBean. It reads getPhone and getAddress with the same index layout
	 * that getValues and callDeletedItems rely on, so all three must change together.
	 */
	private void setParameters() {

		String[] aPhone = conBean.getPhone();
		String[] aAddress = conBean.getAddress();

		((EditText) (findViewById(R.id.txtFName))).setText(conBean.getFirstName());
		((EditText) (findViewById(R.id.txtMName))).setText(conBean.getMiddleName());
		((EditText) (findViewById(R.id.txtLName))).setText(conBean.getLastName());
		((EditText) (findViewById(R.id.txtJob))).setText(conBean.getJobTitle());
		((EditText) (findViewById(R.id.txtOffice))).setText(conBean.getOfficeLocation());
		((EditText) (findViewById(R.id.txtCompany))).setText(conBean.getCompanyName());
		((EditText) (findViewById(R.id.txtBPhone))).setText(aPhone[4]);
		((EditText) (findViewById(R.id.txtHPhone))).setText(aPhone[1]);
		((EditText) (findViewById(R.id.txtMPhone))).setText(aPhone[2]);
		((EditText) (findViewById(R.id.txtOPhone))).setText(aPhone[3]);
		((EditText) (findViewById(R.id.txtBFax))).setText(aPhone[0]);

		((EditText) (findViewById(R.id.txtEmail1))).setText(conBean.getEmail1());
		((EditText) (findViewById(R.id.txtEmail2))).setText(conBean.getEmail2());
		((EditText) (findViewById(R.id.txtEmail3))).setText(conBean.getEmail3());
		((EditText) (findViewById(R.id.txtIM))).setText(conBean.getIMAddress());
		((EditText) (findViewById(R.id.txtBStreet))).setText(aAddress[5]);
		((EditText) (findViewById(R.id.txtBCity))).setText(aAddress[6]);
		((EditText) (findViewById(R.id.txtBState))).setText(aAddress[7]);
		((EditText) (findViewById(R.id.txtBPostal_code))).setText(aAddress[9]);
		((EditText) (findViewById(R.id.txtBCountry))).setText(aAddress[8]);
		((EditText) (findViewById(R.id.txtHStreet))).setText(aAddress[0]);
		((EditText) (findViewById(R.id.txtHCity))).setText(aAddress[1]);
		((EditText) (findViewById(R.id.txtHState))).setText(aAddress[2]);
		((EditText) (findViewById(R.id.txtHPostal_code))).setText(aAddress[4]);
		((EditText) (findViewById(R.id.txtHCountry))).setText(aAddress[3]);
		((EditText) (findViewById(R.id.txtOStreet))).setText(aAddress[10]);
		((EditText) (findViewById(R.id.txtOCity))).setText(aAddress[11]);
		((EditText) (findViewById(R.id.txtOState))).setText(aAddress[12]);
		((EditText) (findViewById(R.id.txtOPostal_code))).setText(aAddress[14]);
		((EditText) (findViewById(R.id.txtOCountry))).setText(aAddress[13]);

		((EditText) (findViewById(R.id.txtNotes))).setText(conBean.getNotes());
		((EditText) (findViewById(R.id.txtweb))).setText(conBean.getWebpage());
		aAddress = null;
		aPhone = null;

	}

	/**
	 * Tracks screen state only; pause reads and resets flgScreen. It is registered in onResume and
	 * in the discard dialog's No button, once for screen-on and once for screen-off.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen off sets the flag and screen on clears it, so a screen turned off and then on
			// again before resume leaves it false.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				flgScreen = true;

			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				flgScreen = false;
			}
		}
	};

	/**
	 * Decides on resume whether to show the PIN screen. It uses the first row of the account table
	 * named DB_EAS_ACCOUNT plus AccountUtils.ihashCode(), and the time since onPause. A match sets
	 * EASSync.bPinEntry and iPass_Exp, sets iDeviceWipe to 3 only if it was -1, and starts
	 * PausePinEntry with request code 25. An exception is printed and skips the prompt.
	 */
	void pause() {
		final AccountDAO acd = new AccountDAO(this);
		Cursor mAccountCursor = null;
		try {
			mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			final int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			long timeout = 0;
			// The timeout is in millis. INACTIVE_TIME counts minutes when SERVER_TYPE is "2.5" and
			// seconds otherwise, so 5 gives 300000 or 5000. Without an inactivity time,
			// REMEMBER_PIN values 1, 3 and 5 count as minutes (3 gives 180000); any other value
			// leaves the timeout at 0.
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5")) {
					timeout = (iInactivity_timeout * 60 * 1000);
				} else {
					timeout = (iInactivity_timeout * 1000);
				}
			} else {
				if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
					timeout = (iPromptPin * 60 * 1000);
				}
			}
			mAccountCursor.close();
			Calendar cal = Calendar.getInstance();
			// Milliseconds between the onPause stamp and now.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
			// After the screen was off, a prompt needs the elapsed time to reach the timeout,
			// taken either from a positive INACTIVE_TIME or, when INACTIVE_TIME is -1, from
			// REMEMBER_PIN 1, 3 or 5. The flag is consumed, so the next resume uses the other rule
			// unless the screen goes off again.
			if (flgScreen) {
				flgScreen = false;
				if ((iInactivity_timeout > 0 && timeVariant >= timeout) || (iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5))) {
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;

					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}

			} else {
				// Without a screen-off, REMEMBER_PIN 0 prompts on every resume. 24 prompts when
				// LAST_LOGIN differs from today's day of month as a string, for example "7" on the
				// 8th. 1, 3 and 5 prompt once the elapsed time reaches the timeout computed above.
				if (iPromptPin == 0 || (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))) || (timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5))) {
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;

					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// On success the cursor was already closed above; the isClosed check stops it being
			// closed twice, while still closing it on the exception path.
			if (mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if (acd != null) {
				acd.close();
			}
		}
	}

	private void log(String msg) {

	}


	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing is captured now for onDestroy; the global pause flag and the time stamp are
		// what onResume and pause use to decide on a PIN prompt.
		isFinish = isFinishing();
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();
	}

	/**
	 * On the remote-wipe broadcast this screen finishes, clears StringUtil.flgInsideApp and resets
	 * EASSync.iMenuCounter from 3 to 1; other counter values are left alone.
	 */
	BroadcastReceiver	mWipeReceiver	= new BroadcastReceiver() {
											@Override
											public void onReceive(Context context, Intent intent) {
												finish();
												StringUtil.flgInsideApp = false;
												if (EASSync.iMenuCounter == 3) {
													EASSync.iMenuCounter = 1;
												}
											}
										};

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Paired with the registration in onResume; the catch covers a stop without a matching
			// registration.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Receivers are registered on each resume, and the wipe receiver is released in onStop.
		// The PIN check runs only when the pause flag is still set; onCreate and onActivityResult
		// clear it beforehand.
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back does not leave directly: mReceiver is released and the same discard dialog as
		// Cancel is shown, and returning true consumes the key.
		case KeyEvent.KEYCODE_BACK:
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
			showDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Android calls this before onResume, so clearing the pause flag here keeps a return
			// from ProgressView or PausePinEntry from triggering another PIN check.
			EASSync.flgOnPause = false;
			// A wipe flagged by PolicyHandler finishes this screen whatever request returned.
			if (PolicyHandler.flgWipe) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {

				}
				finish();
			} else {
				switch (requestCode) {
				case (25): {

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
		} catch (Exception e) {
		}
	}
	/**
	 * Yes releases mReceiver and finishes without saving. No registers it again for both screen
	 * actions, undoing the release made by the back key.
	 */
	void showDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(AddEditContact.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_title)
				.setMessage(R.string.discard)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							unregisterReceiver(mReceiver);
						} catch (Exception e) {

						}
						finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
						registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
					}
				}).create();
		dialog.show();
	}
	
	/**
	 * Reads only ACCOUNT_TYPE from the first row of the same account table that pause uses.
	 * account is assigned before the query, so after a failed query onCreate still gets a non-null
	 * Account whose type was never set from the table.
	 */
	private void getAccountDetails() {
		final AccountDAO acd = new AccountDAO(this.getApplicationContext());
		try {
			account = new Account();
			Cursor mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			try {
			mAccountCursor.moveToFirst();
			account.setAccount_Type(mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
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
}
