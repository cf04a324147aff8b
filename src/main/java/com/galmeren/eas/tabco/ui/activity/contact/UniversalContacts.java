/*
 * Shows one merged, colour-coded list of the contacts stored for each account in the accounts
 * table, with search, view, call, SMS, delete and copying into the device address book. onCreate
 * opens a progress screen and starts a worker thread. That thread reads each account's contact
 * table in loadContactsFromDb, turns the beans into name and phone arrays in loadContacts, and
 * posts numbered messages to mHandler, which does the view updates on the main thread. The row
 * arrays aName, aPhone and flgCheck share their indices with contactFetchBean, so a list position
 * picks the same contact in all of them. Many actions that change data end by finishing this
 * screen and starting ContactList, while onPause, onResume and pause() decide whether to ask for
 * the PIN again.
 */
package com.galmeren.eas.tabco.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Contacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.contact.ContactBean;
import com.galmeren.eas.contact.ContactParser;
import com.galmeren.eas.contact.ContactUtils;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.database.ContactDAO;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.CollectionSyncUtils;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Contact List
 */
public class UniversalContacts extends Activity implements SyncConstants {
	/**
	 * Set in onCreate to the Application object; DAOs, adapters, views and intents built here take
	 * it as their context.
	 */
	Context mContext;

	/**
	 * Static flags shared with other screens: flgDel, set here after an add, makes loadContacts
	 * re-read the database, and the view-result handler restarts ContactList when either flag is
	 * set.
	 */
	public static boolean flgAddEdit = false, flgDel = false;
	
	/**
	 * Short display names, one per loaded contact outside search mode; they feed the autocomplete
	 * adapter, and their size gates adding (2000) and key navigation.
	 */
	public static ArrayList<String> arrContacts = null;
	
	/**
	 * Number of beans in contactFetchBean after the last load; 0 means the list shows a single
	 * placeholder row, and row clicks and the context menu then do nothing.
	 */
	public static int count = 0;

	ContactListAdapter adptrContacts = null;

	public static ContactBean[] contactSearchBean = null;

	/**
	 * Contacts of all accounts in load order; its index is the list position used by clicks, menus
	 * and deletes.
	 */
	public static ContactBean[] contactFetchBean = null;

	public static boolean flgSearch = false;

	/**
	 * When true, loadContacts marks every row in flgCheck; the user actions below reset it to
	 * false before acting.
	 */
	public static boolean flgSelectAll = false;

	/**
	 * Row picked by the last long click or key selection, -1 when the list has no selection;
	 * context-menu actions act on contactFetchBean at this index.
	 */
	private int mSelectedItemId = 0;
	
	ListView mListView;

	public static String sQuery = "";
	
	/**
	 * Header text built by loadContacts on a worker thread and shown by mHandler message 6.
	 */
	private static String title = null;
	
	private static Context pingContext = null;
	
	/**
	 * Menu item ids; MENU_VIEW and the plain numbers also serve as startActivityForResult request
	 * codes that onActivityResult matches again.
	 */
	private final int MENU_ADD = Menu.FIRST, MENU_VIEW = Menu.FIRST + 1,
			MENU_EDIT = Menu.FIRST + 2, MENU_DELETE = Menu.FIRST + 3,
			MENU_REFRESH = Menu.FIRST + 4, ADD_CONTACT = 6,
			EDIT_CONTACT = 7, DELETE_CONTACT = 8, CONTACT_LIST = 9,
			MENU_CALL = Menu.FIRST + 9, MENU_SMS = Menu.FIRST + 10,
			SEND_SMS = 12, MENU_NATIVE = Menu.FIRST + 12,
			MENU_NATIVE_ALL = Menu.FIRST + 13, SEARCH_CON = 15, MENU_SEARCH_OWA = Menu.FIRST + 15, MENU_UNIVERSAL_CONTACTS = Menu.FIRST + 16;

	boolean flgKeydown = false;
	protected ArrayAdapter<String> maAdapter;
	private boolean isFinish;
	
	Account account = new Account();
	PowerManager.WakeLock wl;
	
	/**
	 * Per-row name text, phone text and checked flags, all sized to count (or 1 for the empty
	 * placeholder) and indexed like contactFetchBean.
	 */
	private String[] aName = null, aPhone = null;
	
	private boolean[] flgCheck = null;
	
	protected int mPos;
	
	/**
	 * When set, handleContactSync runs the policy handling before the sync and clears it.
	 */
	boolean flg449 = false;
	
	boolean flgResults = false;
	
	/**
	 * Copy of sQuery handed to mHandler message 7, which writes it into the search field.
	 */
	private static String txftext = null;
	
	ArrayAdapter ContactsAdapter;
	
	/**
	 * Wall-clock milliseconds of the last onPause; pause() measures the time away from it.
	 */
	long pauseTimeout = 0;
		
	/**
	 * True after a screen-off broadcast; pause() uses it to choose the inactivity rule and then
	 * clears it.
	 */
	boolean flgScreen = false;
	
	AutoCompleteTextView txtContact;
	
	protected String mSelection;
	
	TextView txtLabel;
	
	/**
	 * Labelled number such as "Mobile 555 0102", chosen when the context menu is built; the SMS
	 * and call actions cut the label before the first space.
	 */
	String sPhoneNumber = null;
	
	Context mycontext;
	
	/**
	 * Account e-mails in the order loadContactsFromDb read them; a contact's account index here
	 * picks its name colour in ContactView.
	 */
	private static ArrayList<String> accountList;

	private CollectionSyncUtils con = null;
	
	private int eventcount=0;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Cleared so the first onResume does not treat this fresh start as a return that needs the
		// PIN.
		EASSync.flgOnPause = false;
		// Dropping both bean caches makes loadContacts read the database again instead of reusing
		// beans left by an earlier screen.
		contactSearchBean = null;
		contactFetchBean = null;
		mContext = getApplication();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_list);
		txtLabel = (TextView) findViewById(R.id.lblContacts);
		ImageView img = (ImageView) findViewById(R.id.imgContact);
		img.setImageResource(android.R.drawable.ic_menu_search);
		loadAccount();
		mycontext = this;
		txtLabel = (TextView) findViewById(R.id.lblContacts);
		ImageView img1 = (ImageView) findViewById(R.id.imgContact);
		img1.setImageResource(android.R.drawable.ic_menu_search);
		SharedPreferences s = getSharedPreferences("ACCOUNTS",Context.MODE_PRIVATE);
	    Map<String,?> values = s.getAll();
		HashMap<String, String> mp = (HashMap<String, String>) values;
		String[] ss = new String[mp.size()];
		ArrayList<String> ar = new ArrayList<String>(mp.values());
		
		// The progress screen runs under request code CONTACT_LIST; the worker thread closes it
		// with finishActivity(CONTACT_LIST) when loading ends, and the error path closes it in
		// mHandler message 0.
		Intent i = new Intent(this,ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",getString(R.string.status_loading_contacts));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE",true);
		startActivityForResult(i, CONTACT_LIST);

		// Autocompletion
		txtContact = (AutoCompleteTextView) findViewById(R.id.txtContact);
		txtContact.setHint(R.string.default_contact);
		sQuery = "";
		// Loading runs off the main thread; adapters and texts reach the views through mHandler
		// messages 2, 3, 5, 6 and 7.
		new Thread() {
			public void run() {
				
				try {
					// The empty body re-reads PingHandler.flgContactSync until it is false, so
					// loading starts only after that flag clears.
					while(PingHandler.flgContactSync){
						
					}
					// The SEARCH and QUERY extras select search mode; a search with exactly one
					// hit opens that contact directly inside loadContacts.
					loadContacts(getIntent().getBooleanExtra("SEARCH", false),getIntent().getStringExtra("QUERY"));
					txftext = sQuery;
					mHandler.sendEmptyMessage(7);

					// Built here from arrContacts, then attached to the search field by message 2
					// on the main thread.
					ContactsAdapter = new ArrayAdapter<Object>(mContext,
							android.R.layout.simple_dropdown_item_1line,
							arrContacts.toArray());

					mHandler.sendEmptyMessage(2);

					txtContact
							.setOnItemClickListener(new OnItemClickListener() {

								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									flgSelectAll = false;
									log("sQuery 2 " + sQuery);
									// The trimmed field text is the query; empty text shows a
									// prompt instead of searching.
									sQuery = ((AutoCompleteTextView) findViewById(R.id.txtContact))
											.getText().toString().trim();

									if (sQuery.length() == 0) {
										showDialog("Enter the search string");
									} else {
										searchContact();
									}
								}
							});

					img1.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							flgSelectAll = false;
							sQuery = ((AutoCompleteTextView) findViewById(R.id.txtContact))
									.getText().toString().trim();

							if (sQuery.length() == 0) {
								showDialog("Enter the search string");
							} else {
								searchContact();
							}
						}
					});

					mListView = (ListView) findViewById(R.id.listcontacts);
					mListView.setCacheColorHint(0);
					mListView
							.setOnItemClickListener(new OnItemClickListener() {
								public void onItemClick(AdapterView<?> arg0,
										View view, int pos, long id) {

									flgSelectAll = false;
									

									log("...........onItemClick............list pos...."
											+ pos);

									// With count 0 the only row is the placeholder, so the click
									// is ignored.
									if (count != 0) {
										ContactList.contactBean = null;
										// The full record (addresses, e-mails, notes) is fetched
										// from the owning account's table; ViewContact then gets
										// the position and that account's e-mail.
										ContactList.contactBean = fetchContacts(
												Integer
														.parseInt(contactFetchBean[pos]
																.getClientId()),
												contactFetchBean[pos]
														.getAccountId());

										log("...........onItemClick...........ClientId...."
												+ ContactList.contactBean
														.getClientId());
										log("...........onItemClick...........getFirstName...."
												+ ContactList.contactBean
														.getFirstName());

										Intent iConView = new Intent(mContext,
												ViewContact.class);
										Bundle bView = new Bundle();
										bView.putBoolean("SEARCH", false);
										bView.putBoolean("UNIVERSAL", true);
										bView.putInt("ID", pos);
										bView
												.putString(
														"EMAIL",
														contactFetchBean[pos]
																.getAccountId());
										iConView.putExtras(bView);
										startActivityForResult(iConView,
												MENU_VIEW);
									}

								}
							});
					mListView
							.setOnItemLongClickListener(new OnItemLongClickListener() {

								public boolean onItemLongClick(
										AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
									// The row id equals the position because getItemId returns it;
									// returning false lets the context menu open, and that menu
									// reads this value.
									mSelectedItemId = (int) arg3;

									log("........setOnItemLongClickListener......list pos...."
											+ mSelectedItemId);
									return false;
								}
							});

					// When a search found exactly one contact, loadContacts has already opened it,
					// so the list is not bound here.
					if (!(count == 1 && getIntent().getBooleanExtra("SEARCH",
							false))) {
						if (adptrContacts.getCount() == 0)
							return;
						// Message 3 attaches the adapter on the main thread before the list is
						// registered for the context menu.
						mHandler.sendEmptyMessage(3);
						registerForContextMenu(mListView);
					}
					finishActivity(CONTACT_LIST);

				} catch (Exception e) {
					// Any failure closes the progress screen and shows the exception message
					// through mHandler case 0.
					e.printStackTrace();
					Message msgObj = new Message();
					Bundle data = new Bundle();
					data.putString("errMsg", e.getMessage());
					msgObj.setData(data);
					msgObj.what = 0;
					mHandler.sendMessage(msgObj);
				}
			}
		}.start();

	}

	@Override
	protected void onDestroy() {
		// isFinish holds isFinishing() from the last onPause; if the activity was not finishing
		// then, the app-wide flgInsideApp is cleared.
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}
		EASController.TOMAINMENU = true;
		super.onDestroy();
		finishActivity(33);
		try {
			// The receiver may already have been unregistered on another path, so the exception
			// for an unknown receiver is ignored.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the thread that created this activity and does the view work requested by the worker
	 * threads; 107 is the command type given to SyncManager together with this handler.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			SyncKeyDAO syd = new SyncKeyDAO(mContext);
			Message msgObj = new Message();
			Bundle data = new Bundle();
			try {
				switch (msg.what) {
				
				// Sync finished: closes the progress screen, releases the wake lock taken in
				// handleContactSync, reposts as message 1 and clears the account's manual-sync
				// mark.
				case 107:
					finishActivity(CONTACT_LIST);
					wl.release();
					data.putString("Msg", getString(R.string.sync_completed_msg));
					msgObj.setData(data);
					msgObj.what = 1;
					mHandler.sendMessage(msgObj);
					AccountUtils.Manualsyncruning.put(AccountUtils.selectedAccount,Boolean.FALSE);
					PingHandler.afterFinish(AccountUtils.selectedAccount);
					break;
				// Leaves for ContactList with an empty query after clearing the shared bean cache;
				// the toast is skipped when the progress bar was cancelled.
				case 1:
					
					try{
						unregisterReceiver(mReceiver);
					}catch(Exception e){
						
					}
					finish();
					flgSelectAll = false;
					ContactUtils.cacheContactBean = null;
					Intent iList = new Intent(mContext, ContactList.class);
					Bundle bViewContact = new Bundle();
					bViewContact.putBoolean("SEARCH", false);
					bViewContact.putString("QUERY", "");
					iList.putExtras(bViewContact);
					startActivityForResult(iList, CONTACT_LIST);
					if (!EASSync.mIsProgressBarCancelled){
						Toast toast = Toast.makeText(getBaseContext(), R.string.sync_completed_msg, Toast.LENGTH_LONG);
					     toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					     toast.show();
					}
					break;
				// Error path: errMsg from the bundle is shown under the contact-list title, unless
				// the progress bar was cancelled (see showDialog(String, String)).
				case 0:
					finishActivity(CONTACT_LIST);
					showDialog(msg.getData().getString("errMsg"), getString(R.string.contact_list));
					break;
				case 2:
					txtContact.setAdapter(ContactsAdapter);
					break;
				case 3:
					mListView.setAdapter(adptrContacts);
					break;
				case 4:
					flgSelectAll = false;
					break;
				// Rebinds the list to a fresh adapter over the new aName and aPhone arrays;
				// removing the child views and the old adapter first drops rows built for the old
				// arrays.
				case 5:
					adptrContacts = new ContactListAdapter(mContext);
					ListView list = (ListView) findViewById(R.id.listcontacts);
					list.setCacheColorHint(0);
					list.removeAllViewsInLayout();
					list.setAdapter(null);
					list.requestLayout();
					list.setAdapter(adptrContacts);
					list.setTextFilterEnabled(true);
					list.getParent().requestLayout();
					
					finishActivity(CONTACT_LIST);
					break;
					
				// Cases 6, 8 and 9 all copy title into the header.
				case 6:
					txtLabel.setText(title);
					break;
					
				case 7:
					txtContact.setText(txftext);
					break;
					
				case 8:
					txtLabel.setText(title);
					break;
				case 9:
					txtLabel.setText(title);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (syd != null)
					syd.close();
			}
		}
	};

	/**
	 * Search prompt; its OK button finishes the screen only when a remote wipe is flagged.
	 */
	void showDialog(String stmt) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.search_label).setIcon(
						android.R.drawable.ic_dialog_alert).setMessage(stmt)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

								if (PolicyHandler.flgWipe) {
									try {
										unregisterReceiver(mReceiver);
									} catch (Exception e) {
									}
									finish();
								}
							}
						}).create();
		dialog.show();
	}

	/**
	 * load Account from DB
	 */
	void loadAccount() {
		// Fills account from the first row of the current account's table, named with
		// AccountUtils.ihashCode(); a missing row or column is caught and logged, and fields read
		// before the failure keep their new values.
		AccountDAO acd = new AccountDAO(this);
		try {
			// account is set to null when another account is picked in myOnItemSelectedListener,
			// so it is recreated here.
			if (account == null) {
				account = new Account();
			}
			Cursor mAccountCursor = acd.select(mContext, "DB_EAS_ACCOUNT"
					+ AccountUtils.ihashCode());
			try {
			mAccountCursor.moveToFirst();
			account
					.setServerURL(mAccountCursor.getString(mAccountCursor
							.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSSL(mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("SSL")));
			account.setUserName(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setPolicy(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("POLICY")));
			account.setEmailAddress(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("EMAIL")));
			account.setIgnoreSSL(mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setPIN(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("PIN")));
			account.setConfirmPIN(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("CONFIRM_PIN")));
			// A table without CONTACT_NATIVE makes getColumnIndexOrThrow throw
			// IllegalArgumentException; the preference then stays as it was and ACCOUNT_TYPE is
			// still read.
			try{
				account.setContactPref_Type(mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("CONTACT_NATIVE")));
			}catch(IllegalArgumentException e){
				
			}
			
			account.setAccount_Type(mAccountCursor.getShort(mAccountCursor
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
	 * load Contacts from Data Base
	 * 
	 */
	private void loadContactsFromDb() throws Exception {
		
		ArrayList<ContactBean> AllContacts;
		
		final ArrayList<String> vAccounts = new ArrayList<String>();
		
		AccountsInfo ai = new AccountsInfo(getApplicationContext());
		try {
			// Accounts come from the accounts-list table; rows whose EMAIL contains the character
			// with code 31 are skipped, and a failure here leaves the account list empty.
			Cursor acur = ai.select(null, "DB_EAS_ACCOUNTSLIST", new String[] { "EMAIL", "ISDEFAULT" });
			if(acur.moveToFirst()){
				do{
					if(acur.getString(acur.getColumnIndex("EMAIL")).indexOf((char) 31)<0){
						vAccounts.add(acur.getString(acur.getColumnIndex("EMAIL")));
					}
				}while(acur.moveToNext());
			}
			acur.close();
		}
		catch (Exception e) {
			
		}
		finally {
			if (ai != null) {
				ai.close();
			}
		}	
		
		// Stored in the static accountList so ContactView can colour each row by its account's
		// position in this order.
		accountList = vAccounts;
		
		AllContacts = new ArrayList<ContactBean>();
		EmailDAO emd = new EmailDAO(mContext);

		Cursor cur = null;
		try {
			if (vAccounts.size() > 0) {
				for (int iAccount = 0; iAccount < vAccounts.size(); iAccount++) {
					// Each account has its own contact table whose name ends with the hash of its
					// e-mail; only active rows are read.
					cur = emd.selectActiveContact("DB_EAS_CONTACT_REFERENCE" + AccountUtils.ihashCode(accountList.get(iAccount)));

					if (cur.moveToFirst()) {
						do {
							// After a cancel the remaining rows are still walked but not added, so
							// the list holds what was read before the cancel.
							if (!EASSync.mIsProgressBarCancelled) {
								ContactBean cb = new ContactBean();
								// Names are stored as read, while company and phone columns go
								// through StringUtil.AESDecription; phones fill setPhone slots 2,
								// 3 and 5 only.
								cb.setClientId(getString(cur, "_id"));
								cb.setServerId(getString(cur, "SERVERID"));
								cb.setFirstName(getString(cur, "FNAME"));
								cb.setMiddleName(getString(cur, "MNAME"));
								cb.setLastName(getString(cur, "LNAME"));
								cb.setCompanyName(StringUtil.AESDecription(getString(cur, "COMPANYNAME")));
								cb.setPhone(2, StringUtil.AESDecription(getString(cur, "HOME")));
								cb.setPhone(3, StringUtil.AESDecription(getString(cur, "MOBILE")));
								cb.setPhone(5, StringUtil.AESDecription(getString(cur, "WORK")));
								cb.setStatus(cur.getInt(cur.getColumnIndex("STATUS")));
								// The owning account's e-mail is kept on each bean; deletes, views
								// and fetchContacts use it to pick the right table.
								cb.setAccountId(vAccounts.get(iAccount));
								log(cb.getFirstName() + " " + cb.getLastName()+ "  aPhonenumber == " + getLabelPhoneNumber(cb));
								AllContacts.add(cb);
							}
						} while (cur.moveToNext());
					}							
					cur.close();
					cur = null;
				}	
				// Copied into a fresh array in the same order, first account's contacts first, so
				// list position i is bean i. With no accounts this block is skipped and
				// contactFetchBean keeps its previous value.
				final int allVectorContactsSize = AllContacts.size();
				contactFetchBean = null;
				contactFetchBean = new ContactBean[allVectorContactsSize];

				for (int iAccountBean = 0; iAccountBean < allVectorContactsSize; iAccountBean++) {
					contactFetchBean[iAccountBean] = AllContacts.get(iAccountBean);
					log(contactFetchBean[iAccountBean].getFirstName()  + " " + contactFetchBean[iAccountBean].getLastName()+ "  aPhonenumber == "+  getLabelPhoneNumber(contactFetchBean[iAccountBean]) + contactFetchBean[iAccountBean].getAccountId());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (emd != null) {
				emd.close();
			}
		}
	}

	/**
	 * Gets string from cursor
	 * 
	 * @param cur
	 * @param label
	 * @return
	 */
	private static final String getString(Cursor cur, String label) {
		// Returns the trimmed column text, or "" when the cursor is null, the column is absent
		// (index -1 makes getString throw) or the value is null (trim throws); every exception is
		// caught here.
		String temp;
		try {
			if (cur != null) {
				temp = cur.getString(cur.getColumnIndex(label)).trim();
			} else {
				temp = "";
			}
			Log.d("UniversalContacts @@", " label " + temp);
		} catch (NullPointerException e) {
			temp = "";
			e.printStackTrace();
		} catch (Exception e) {
			temp = "";
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Load the contacts
	 * 
	 * @throws Exception
	 */
	private void loadContacts( boolean flgSearch, String sQuery) throws Exception {
		// A new adapter is made on each call; it reads the aName and aPhone arrays rebuilt below,
		// and message 5 attaches it.
		adptrContacts = new ContactListAdapter(mContext);

		// The database is read only when no beans are cached or a change has set flgDel; otherwise
		// the cached beans are reused.
		if (contactFetchBean == null || flgDel) {
			flgDel = false;
			loadContactsFromDb();
		}
		// The flgSearch parameter hides the static field; in search mode arrContacts keeps its
		// earlier names, so the suggestions still cover the full list.
		if(!flgSearch)
			arrContacts = new ArrayList<String>();
		count = contactFetchBean.length;
		
		// An empty load still gives the arrays one entry, a blank name and the no_contacts text,
		// so getCount returns 1 and a placeholder row shows. In search mode the title reads "( 0/n
		// )", with n the number of known names.
		if (count == 0) {
			aName = new String[1];
			aPhone = new String[1];
			flgCheck = new boolean[1];
			aName[0] = "";
			aPhone[0] = getString(R.string.no_contacts);
			flgResults = true;
			if (!flgSearch) {
				title = "Universal Contacts ( 0 )";
				mHandler.sendEmptyMessage(6);
			} else {
				title = "Universal Contacts ( 0/" + arrContacts.size() + " )";
				mHandler.sendEmptyMessage(6);
			}
			
		} else {
			aName = new String[count];
			aPhone = new String[count];
			flgCheck = new boolean[count];
			if (!flgSearch) {
				// For 12 contacts the header reads "Universal Contacts (12)".
				title = "Universal Contacts (" + count + ")";
				mHandler.sendEmptyMessage(6);
			} else {
				title = "Universal Contacts ( " + count + " )";
				mHandler.sendEmptyMessage(6);
			}
		}

		for (int i = 0; i < count; i++) {
			// sName, used for suggestions, takes only the first word of each name part, while
			// aName keeps the full parts. First name "Mary Ann", an empty middle name and last
			// name "Lee" give "Mary  Lee" and "Mary Ann  Lee", each with two spaces where the
			// middle name is.
			String[] fname = contactFetchBean[i].getFirstName().trim().split(
					" ");
			String[] mname = contactFetchBean[i].getMiddleName().trim().split(
					" ");
			String[] lname = contactFetchBean[i].getLastName().trim().split(" ");
			String sName = fname[0] + " " + mname[0] + " " + lname[0];
			sName = sName.trim();
			aName[i] = ""
					+ (contactFetchBean[i].getFirstName().trim() + " "
							+ contactFetchBean[i].getMiddleName().trim() + " " + contactFetchBean[i]
							.getLastName().trim());
			// A contact with no name parts is shown by its company name, when it has one.
			if (aName[i].trim().length() == 0) {
				if (contactFetchBean[i].getCompanyName().length() > 0) {
					aName[i] = contactFetchBean[i].getCompanyName();
				}
			}
			if (!flgSearch) {
				arrContacts.add(sName);
			}
			aPhone[i] = getLabelPhoneNumber(contactFetchBean[i]);
			if (flgSelectAll) {
				flgCheck[i] = true;
			} else {
				flgCheck[i] = false;
			}
		}

		// A search with one hit leaves this screen for ViewContact at index 0, unless the activity
		// was paused in the meantime; any other outcome rebinds the list through message 5.
		if (count == 1 && flgSearch) {
			if (!EASSync.flgOnPause) {
				
				finishActivity(CONTACT_LIST);
				finish();
				try{
					unregisterReceiver(mReceiver);
				}catch(Exception e){
					
				}
				flgSelectAll = false;
				Intent iConView = new Intent(mContext, ViewContact.class);
				Bundle bView = new Bundle();
				bView.putBoolean("SEARCH", false);
				bView.putInt("ID", 0);
				iConView.putExtras(bView);
				startActivityForResult(iConView, MENU_VIEW);
				
			}
		} else {
			mHandler.sendEmptyMessage(5);
		}
	}

	void showDialog(String stmt, String sDialogLabel) {
		// Nothing is shown once the progress bar has been cancelled.
		if (!EASSync.mIsProgressBarCancelled) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(sDialogLabel).setMessage(stmt).setIcon(
							android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (PolicyHandler.flgWipe) {
										try {
											unregisterReceiver(mReceiver);
										} catch (Exception e) {
										}
										finish();
									}
								}
							}).create();
			dialog.show();
		}
	}

	
	/**
	 * Context menu creation
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		if (adptrContacts.getCount() == 0)
			return;

		menu.clear();
		if (count != 0) {
			String sName = "";
			log("........onCreateContextMenu.....mSelectedItemId...."
					+ mSelectedItemId);

			// The long-pressed contact is fetched in full into ContactList.contactBean, which
			// AddToNative(false) later reads.
			ContactList.contactBean = null;
			ContactList.contactBean = fetchContacts(
					Integer.parseInt(contactFetchBean[mSelectedItemId]
							.getClientId()),
					contactFetchBean[mSelectedItemId].getAccountId());

			// Build the name only from the non-empty parts
			if (ContactList.contactBean.getFirstName().trim().length() > 0) {
				sName = ContactList.contactBean.getFirstName().trim();
			}
			if (ContactList.contactBean.getMiddleName().trim().length() > 0) {
				sName = sName + " "
						+ ContactList.contactBean.getMiddleName().trim();
			}
			if (ContactList.contactBean.getLastName().trim().length() > 0) {
				sName = sName + " "
						+ ContactList.contactBean.getLastName().trim();
			}

			menu.setHeaderTitle(sName.trim());
			// Call and SMS entries appear only when getPhoneNumber finds one of the five numbers;
			// its labelled result is kept in sPhoneNumber for those entries.
			sPhoneNumber = getPhoneNumber(ContactList.contactBean);

			if (sPhoneNumber != null && sPhoneNumber.trim().length() > 0) {
				menu.add(0, MENU_CALL, 0, R.string.menu_call);
				menu.add(0, MENU_SMS, 0, R.string.menu_sms);
			}
			menu.add(0, MENU_VIEW, 0, R.string.menu_view);
		}

	}
	
	/**
	 * Handles context menu selection
	 */
	public boolean onContextItemSelected(MenuItem item) {
		Intent iContact;
		Bundle bViewContact;

		flgSelectAll = false;
		switch (item.getItemId()) {
		case MENU_DELETE:
			deleteContact(mSelectedItemId);
			break;
		case MENU_VIEW:

			Intent iConView = new Intent(mContext, ViewContact.class);
			Bundle bView = new Bundle();
			bView.putBoolean("SEARCH", false);
			bView.putBoolean("UNIVERSAL", true);
			bView.putInt("ID", mSelectedItemId);
			bView.putString("EMAIL", contactFetchBean[mSelectedItemId]
					.getAccountId());
			iConView.putExtras(bView);

			startActivityForResult(iConView, MENU_VIEW);
			break;

		case MENU_EDIT:
			iContact = new Intent(getApplication(), AddEditContact.class);
			bViewContact = new Bundle();
			bViewContact.putBoolean("SEARCH", false);
			bViewContact.putInt("ID", mSelectedItemId);
			bViewContact.putString("EMAIL", contactFetchBean[mSelectedItemId]
					.getAccountId());
			iContact.putExtras(bViewContact);
			startActivityForResult(iContact, EDIT_CONTACT);
			break;

		case MENU_NATIVE:
			// -1 means nothing is selected; key presses set it from the list's selection.
			if (mSelectedItemId == -1) {
				AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
						android.R.drawable.ic_dialog_alert).setTitle(
						R.string.contact_list).setMessage(
						R.string.select_one_contact).setPositiveButton(
						android.R.string.ok, null).create();
				dialog.show();
			} else {
				AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
						android.R.drawable.ic_dialog_alert).setTitle(
						R.string.contact_list).setMessage(
						R.string.duplicate_contacts).setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								callNative(false);
							}

						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}

						}).create();
				dialog.show();
			}
			break;
			
		case MENU_SMS:
			// The label before the first space is cut off, so "Mobile 555 0102" becomes "555 0102"
			// after the trim below.
			sPhoneNumber = sPhoneNumber.substring(sPhoneNumber.indexOf(" "),
					sPhoneNumber.length());
			Intent iSms = new Intent(mContext, SendSMS.class);
			Bundle bPhone = new Bundle();
			bPhone.putString("PHONE", sPhoneNumber.trim());
			iSms.putExtras(bPhone);
			startActivityForResult(iSms, SEND_SMS);
			break;

		case MENU_CALL:
			performDial(sPhoneNumber);
			break;
		}

		return true;
	}

	/**
	 * Key press event
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// TOMAINMENU stays false for every key except Back, which sets it true again.
		EASController.TOMAINMENU = false;
		try {
			switch (keyCode) {
			
			// Back clears the search field and the shared ContactList.contactBean; the event still
			// reaches super.onKeyDown below, which closes the screen.
			case KeyEvent.KEYCODE_BACK:
				try{
					EASController.TOMAINMENU = true;
					log("......contactBean...null................");
					ContactList.contactBean = null;
					txtContact.setText("");
					txtContact.requestFocus();
					try{
						unregisterReceiver(mReceiver);
					}catch(Exception e){}
				
				}catch(NullPointerException e){
					e.printStackTrace();
				}
				 break;
				
			// Each printable key replaces the search text with that one character and focuses the
			// field, so typing from the list starts a new query: pressing "k" leaves the field
			// holding just "k".
			case KeyEvent.KEYCODE_0:
				txtContact.setText("0");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_1:
				txtContact.setText("1");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_2:
				txtContact.setText("2");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_3:
				txtContact.setText("3");
				txtContact.requestFocus();
				break;
				
			case KeyEvent.KEYCODE_4:
				txtContact.setText("4");
				txtContact.requestFocus();
				break;
				
			case KeyEvent.KEYCODE_5:
				txtContact.setText("5");
				txtContact.requestFocus();
				break;
				
			case KeyEvent.KEYCODE_6:
				txtContact.setText("6");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_7:
				txtContact.setText("7");
				txtContact.requestFocus();
				break;
				
			case KeyEvent.KEYCODE_8:
				txtContact.setText("8");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_9:
				txtContact.setText("9");
				txtContact.requestFocus();
				break;
				
			case KeyEvent.KEYCODE_STAR:
				txtContact.setText("*");
				txtContact.requestFocus();
				break;
				
			// Down arrow moves focus to the list and records its current selection, -1 when there
			// is none.
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (arrContacts != null && arrContacts.size() > 0) {
					ListView listView = (ListView) findViewById(R.id.listcontacts);
					long selectedId = listView.getSelectedItemId();
					mSelectedItemId = selectedId == AdapterView.INVALID_ROW_ID ? -1 : (int) selectedId;
					listView.requestFocus();
				}
				
				break;
				
			case KeyEvent.KEYCODE_A:
				txtContact.setText("a");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_B:
				txtContact.setText("b");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_C:
				txtContact.setText("c");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_D:
				txtContact.setText("d");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_E:
				txtContact.setText("e");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_F:
				txtContact.setText("f");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_G:
				txtContact.setText("g");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_H:
				txtContact.setText("h");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_I:
				txtContact.setText("i");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_J:
				txtContact.setText("j");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_K:
				txtContact.setText("k");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_L:
				txtContact.setText("l");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_M:
				txtContact.setText("m");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_N:
				txtContact.setText("n");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_O:
				txtContact.setText("o");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_P:
				txtContact.setText("p");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_Q:
				txtContact.setText("q");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_R:
				txtContact.setText("r");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_S:
				txtContact.setText("s");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_T:
				txtContact.setText("t");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_U:
				txtContact.setText("u");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_V:
				txtContact.setText("v");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_W:
				txtContact.setText("w");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_X:
				txtContact.setText("x");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_Y:
				txtContact.setText("y");
				txtContact.requestFocus();
				break;
			case KeyEvent.KEYCODE_Z:
				txtContact.setText("z");
				txtContact.requestFocus();
				break;
				
			case KeyEvent.KEYCODE_COMMA:
				txtContact.setText(",");
				txtContact.requestFocus();
				break;
				
			case KeyEvent.KEYCODE_MINUS:
				txtContact.setText("-");
				txtContact.requestFocus();
				break;
				
			case KeyEvent.KEYCODE_EQUALS:
				txtContact.setText("=");
				txtContact.requestFocus();
				break;
				
			case KeyEvent.KEYCODE_PERIOD:
				txtContact.setText(".");
				txtContact.requestFocus();
				break;
				
			case KeyEvent.KEYCODE_SLASH:
				txtContact.setText("/");
				txtContact.requestFocus();
				break;
				
			case KeyEvent.KEYCODE_AT:
				txtContact.setText("@");
				txtContact.requestFocus();
				break;
				
			case KeyEvent.KEYCODE_LEFT_BRACKET:
				txtContact.setText("(");
				txtContact.requestFocus();
				break;
				
			case KeyEvent.KEYCODE_RIGHT_BRACKET:
				txtContact.setText(")");
				txtContact.requestFocus();
				break;
				
			case KeyEvent.KEYCODE_BACKSLASH:
				txtContact.setText("\\");
				txtContact.requestFocus();
				break;
				
			case KeyEvent.KEYCODE_SEMICOLON:
				txtContact.setText(";");
				txtContact.requestFocus();
				break;
				
			case KeyEvent.KEYCODE_PLUS:
				txtContact.setText("+");
				txtContact.requestFocus();
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Every key, handled here or not, is still passed on to the framework.
		return super.onKeyDown(keyCode, event);

	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// mSelectedItemId is refreshed from the list on each key release while names are loaded.
		if (arrContacts != null && arrContacts.size() > 0) {
			ListView listView = (ListView) findViewById(R.id.listcontacts);

			long selectedId = listView.getSelectedItemId();
			mSelectedItemId = selectedId == AdapterView.INVALID_ROW_ID ? -1 : (int) selectedId;

			switch (keyCode) {
			
			// Delete acts only with the list focused; the highest checked row replaces the
			// selection, and deleteContact then removes all checked rows and that one. With rows 1
			// and 4 checked, id becomes 4.
			case KeyEvent.KEYCODE_DEL:
				if (listView.isFocused()) {
					int id = mSelectedItemId;
					int itemCount = 0;
					for (int i = 0; i < flgCheck.length; i++) {
						if (flgCheck[i]) {
							id = i;
							itemCount += 1;
						}
					}
					// No checked row and no selection shows the select_item prompt instead.
					if (id == -1) {
						AlertDialog dialog = new AlertDialog.Builder(this)
								.setTitle(R.string.contact_list).setMessage(
										R.string.select_item).setPositiveButton(
										android.R.string.ok, null).create();
						dialog.show();
					} else {
						deleteContact(id);
					}
				}
				break;
				
			}
		}
		return super.onKeyUp(keyCode, event);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The menu is rebuilt each time it opens and offers only View; the selected row's full
		// record is preloaded into ContactList.contactBean.
		menu.clear();

		if (count != 0) {
			ListView listView = (ListView) findViewById(R.id.listcontacts);
			long selectedId = listView.getSelectedItemId();
			int id = selectedId == AdapterView.INVALID_ROW_ID ? -1 : (int) selectedId;
			if (id != -1)
				ContactList.contactBean = fetchContacts(Integer
					.parseInt(contactFetchBean[id].getClientId()),contactFetchBean[id].getAccountId());
			menu.add(0, MENU_VIEW, 0, R.string.menu_view).setIcon(
					android.R.drawable.ic_menu_view);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// id is the list's selected row or -1; the handlers below act only when it is set and the
		// search field is not focused.
		ListView listView = (ListView) findViewById(R.id.listcontacts);
		long selectedId = listView.getSelectedItemId();
		int id = selectedId == AdapterView.INVALID_ROW_ID ? -1 : (int) selectedId;
		switch (item.getItemId()) {
		case MENU_ADD:
			flgSelectAll = false;
			int len = 0;
			if (arrContacts != null) {
				len = arrContacts.size();
			}
			// Adding stops at 2000 known names and shows addressbook_full instead.
			if (len < 2000) {
				Intent iCon = new Intent(this, AddEditContact.class);
				Bundle bAddContact = new Bundle();
				bAddContact.putBoolean("SEARCH", false);
				bAddContact.putInt("ID", -1);
				startActivityForResult(iCon, ADD_CONTACT);
			} else {
				AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
						android.R.drawable.ic_dialog_alert).setTitle(
						R.string.contact_list).setMessage(
						R.string.addressbook_full).setPositiveButton(
						android.R.string.ok, null).create();
				dialog.show();
			}
			break;
			
		case MENU_EDIT:
			flgSelectAll = false;
			if (id != -1 && !txtContact.isFocused()) {
				Intent iContact = new Intent(this, AddEditContact.class);
				Bundle bViewContact = new Bundle();
				bViewContact.putBoolean("SEARCH", false);
				bViewContact.putInt("ID", id);
				iContact.putExtras(bViewContact);
				startActivityForResult(iContact, EDIT_CONTACT);
			} else{
				AlertDialog dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.select_one_contact).setPositiveButton(
						android.R.string.ok, null).create();
				dialog.show();
			}
			break;
			
		case MENU_VIEW:
			flgSelectAll = false;
			if (id != -1 && !txtContact.isFocused()) {
				Intent iConView = new Intent(mContext, ViewContact.class);
				Bundle bView = new Bundle();
				bView.putBoolean("SEARCH", false);
				bView.putInt("ID", id);
				iConView.putExtras(bView);
				startActivityForResult(iConView, MENU_VIEW);
			} else
				 {
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.contact_list)
						.setMessage(R.string.select_one_contact).setPositiveButton(
								android.R.string.ok, null).create();
				dialog.show();
			}
			break;
			
		case MENU_SEARCH_OWA:
			Intent intent = new Intent(mContext, SearchGAL.class);
			// An account type of 15 opens SearchGAL with CLASS "GAL", any other type with "OWA".
			if (account.getAccount_Type() == 15)
				intent.putExtra("CLASS", "GAL");
			else {
				intent.putExtra("CLASS", "OWA");
			}
			startActivityForResult(intent, 0);
			break;
			
		case MENU_DELETE:
			flgSelectAll = false;
			if (id != -1 && !txtContact.isFocused()) {
				deleteContact(id);
			} else
				 {
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.contact_list)
						.setMessage(R.string.select_one_contact).setPositiveButton(
								android.R.string.ok, null).create();
				dialog.show();
			}
			break;
			
		case MENU_REFRESH:
			flgSelectAll = false;
			// Refresh needs the contact collection enabled in the settings row (see
			// checkForCollection); the parser counter is reset before the sync call.
			if (checkForCollection()) {
				ContactParser.iCounter=0;
				callContactSync();
			} else {
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
						R.string.menu_refresh).setIcon(
						android.R.drawable.ic_dialog_alert).setMessage(
						"Collection not enabled. "
								+ "Check the required collection from the"
								+ " 'What to Sync' option.").setPositiveButton(
						android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
				dialog.show();
			}
			break;
			
		case MENU_UNIVERSAL_CONTACTS:
			ContactList.flgSelectAll = false;
			// Starts another copy of this screen with an empty query without finishing this one.
			Intent iConOne = new Intent(this, UniversalContacts.class);
			Bundle bViewContactOne = new Bundle();
			bViewContactOne.putBoolean("SEARCH", false);
			bViewContactOne.putString("QUERY", "");
			iConOne.putExtras(bViewContactOne);
			startActivity(iConOne);
			break;
			
		case MENU_NATIVE:
			flgSelectAll = false;
			if (id != -1 && !txtContact.isFocused()) {
				AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
						android.R.drawable.ic_dialog_alert).setTitle(
						R.string.contact_list).setMessage(
						R.string.duplicate_contacts).setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								callNative(false);
							}

						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}

						}).create();
				dialog.show();
			} else
				 {
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.contact_list)
						.setMessage(R.string.select_one_contact).setPositiveButton(
								android.R.string.ok, null).create();
				dialog.show();
			}
			break;
		case MENU_NATIVE_ALL:
			flgSelectAll = false;
			// Copies all contacts into the device book after confirmation; see callNative(true).
			AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle(
					R.string.contact_list).setMessage(R.string.all_contacts)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									callNative(true);
								}

							}).setNegativeButton("No", null).create();
			dialog.show();

			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// Android delivers this before onResume, so clearing flgOnPause here keeps a return
			// from a child screen from triggering the PIN check in onResume.
			EASSync.flgOnPause = false;
			// A remote wipe flagged while away closes the screen whatever the request was.
			if (PolicyHandler.flgWipe) {
				try{
					unregisterReceiver(mReceiver);
				}catch(Exception e){
					
				}
				finish();
			} else {
				switch (requestCode) {
				case MENU_VIEW:
					flgSelectAll = false;
					// A view that led to an add, edit or delete restarts ContactList; a plain view
					// just returns to this list.
					if (flgAddEdit || flgDel) {
						flgSearch = false;
						flgAddEdit = false;
						try{
							unregisterReceiver(mReceiver);
						}catch(Exception e){
							
						}
						finish();
						Intent iList_view = new Intent(mContext, ContactList.class);
						Bundle bViewContact_view = new Bundle();
						bViewContact_view.putBoolean("SEARCH", false);
						bViewContact_view.putString("QUERY", "");
						iList_view.putExtras(bViewContact_view);
						startActivityForResult(iList_view, CONTACT_LIST);
					}
					break;
				case ADD_CONTACT:
					flgSelectAll = false;
					flgAddEdit = false;
					// flgDel makes the next loadContacts re-read the database instead of reusing
					// cached beans.
					flgDel = true;
					try{
						unregisterReceiver(mReceiver);
					}catch(Exception e){
						
					}
					finish();
					Intent iList = new Intent(mContext, ContactList.class);
					Bundle bViewContact = new Bundle();
					bViewContact.putBoolean("SEARCH", false);
					bViewContact.putString("QUERY", "");
					iList.putExtras(bViewContact);
					startActivityForResult(iList, CONTACT_LIST);
					break;
				case EDIT_CONTACT:
					flgSelectAll = false;
					flgAddEdit = false;
					try{
						unregisterReceiver(mReceiver);
					}catch(Exception e){
						
					}
					finish();
					Intent iList_edit = new Intent(mContext, ContactList.class);
					Bundle bViewContact_edit = new Bundle();
					bViewContact_edit.putBoolean("SEARCH", false);
					bViewContact_edit.putString("QUERY", "");
					iList_edit.putExtras(bViewContact_edit);
					startActivityForResult(iList_edit, CONTACT_LIST);
					break;
					
				// Result of the PIN screen started by pause().
				case 25:
					if (PolicyHandler.flgWipe) {
					try{
						unregisterReceiver(mReceiver);
					}catch(Exception e){
						
					}
						finish();
					}
					break;
				// Returning from search results reopens this screen with the last query in QUERY
				// and SEARCH set to false.
				case SEARCH_CON:
					flgSelectAll = false;
					contactSearchBean = null;
					try{
						unregisterReceiver(mReceiver);
					}catch(Exception e){
						
					}
					finish();
					Intent iList_search = new Intent(mContext, UniversalContacts.class);
					Bundle bViewContact_search = new Bundle();
					bViewContact_search.putBoolean("SEARCH", false);
					bViewContact_search.putString("QUERY", sQuery);
					iList_search.putExtras(bViewContact_search);
					startActivityForResult(iList_search, CONTACT_LIST);
					break;
				}
			}
		} catch (Exception e) {
			
		}
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// isFinishing() is saved for onDestroy, and the flag plus the timestamp let onResume and
		// pause() decide on a PIN prompt.
		isFinish = isFinishing();
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();

	}

	@Override
	protected void onStop() {
		super.onStop();
		try{
			// Pairs with the registration in onResume; the exception for a receiver that is not
			// registered is ignored.
			unregisterReceiver(mWipeReceiver);
		}catch(Exception e){
			
		}
	}
	/**
	 * Tracks the screen state in flgScreen, which pause() reads and resets.
	 */
	final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				flgScreen = true;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				flgScreen = false;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Receivers are registered on each resume; mWipeReceiver is removed in onStop, and
		// mReceiver in onDestroy or before the screen is left.
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);

			registerReceiver(mReceiver, filter);

			IntentFilter screenOffFilter = new IntentFilter(
					Intent.ACTION_SCREEN_OFF);
			registerReceiver(mReceiver, screenOffFilter);

			// When set, pause() decides whether to ask for the PIN, and the flag is cleared first
			// so it runs once per return.
			if (EASSync.flgOnPause) {
				EASSync.flgOnPause = false;
				pause();
			}

	}

	/**
	 * Asks for the PIN again once the inactivity timeout has passed
	 */
	void pause() {
		// Reads the current account's PIN settings and starts PausePinEntry under request code 25
		// when the time since onPause is long enough.
		AccountDAO acd = new AccountDAO(this);
		Cursor mAccountCursor = null;
		try {
			mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT"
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
			// INACTIVE_TIME counts minutes when SERVER_TYPE is "2.5" and seconds otherwise: 5
			// gives 300000 ms or 5000 ms. Without it, a REMEMBER_PIN of 1, 3 or 5 is taken as
			// minutes, so 3 gives 180000 ms; other values leave the timeout at 0.
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5"))
					timeout = iInactivity_timeout * 60 * 1000;
				else
					timeout = iInactivity_timeout * 1000;

			} else {
				if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
					timeout = iPromptPin * 60 * 1000;
				}
			}
			mAccountCursor.close();
			mAccountCursor = null;
			Calendar cal = Calendar.getInstance();
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;

			// Screen turned off while away: && binds tighter than ||, so the prompt comes when
			// INACTIVE_TIME > 0 and the timeout has passed, or when INACTIVE_TIME is -1, the
			// timeout has passed and REMEMBER_PIN is 1, 3 or 5.
			if (flgScreen) {
				flgScreen = false;

				if ((iInactivity_timeout > 0 && timeVariant >= timeout)
						|| (iInactivity_timeout == -1 && timeVariant >= timeout)
						&& (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)) {
					// These EASSync fields are set before PausePinEntry starts; iDeviceWipe
					// becomes 3 only when it is -1.
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			}

			else {
				// Otherwise a REMEMBER_PIN of 0 always prompts, 24 prompts when LAST_LOGIN differs
				// from today's day of month, and 1, 3 or 5 prompt once the computed timeout has
				// passed.
				if (iPromptPin == 0 || (iPromptPin == 24 && !sLastLogin
						.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))))
						|| (timeVariant >= timeout
						&& (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5))) {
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
			if (mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if (acd != null) {
				acd.close();
			}
		}// try
	}

	/**
	 * Checks whether the contact collection is enabled for sync
	 * 
	 * @return
	 */
	private boolean checkForCollection() {
		// True only when the settings row's COLLECTION text contains "CONTACT"; a null value, a
		// missing row or any error gives false.
		AccountDAO acd = new AccountDAO(this);
		try {
			Cursor mSettingCursor = acd.select(this, "DB_EAS_SETTINGS"
					+ AccountUtils.ihashCode());
			mSettingCursor.moveToFirst();
			String sCollection = mSettingCursor.getString(mSettingCursor
					.getColumnIndexOrThrow("COLLECTION"));
			mSettingCursor.close();
			if (sCollection == null)
				return false;
			int indexOf = sCollection.indexOf( "CONTACT");
			if (indexOf != -1)
				return true;
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (acd != null) {
				acd.close();
			}
		}// try
		return false;
	}

	/**
	 * Deletes the checked contacts and the given contact
	 * 
	 * @param id
	 */
	private void deleteContact(final int id) {
		// Asks for confirmation first; on OK each checked row is processed, then the row given as
		// id.
		AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
				android.R.drawable.ic_dialog_alert).setTitle(R.string.menu_delete)
				.setMessage(R.string.delete_warning).setPositiveButton(
						android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								ContactDAO cnd = new ContactDAO(mContext);
								try {
									// StringUtil.init here is paired with StringUtil.kill in the
									// finally block.
									StringUtil.init();
									int len = flgCheck.length;
									for (int i = 0; i < len; i++) {
										if (flgCheck[i]) {
											
											log("i@@@......deleteContact...: "+i);
											
											// A contact without a ServerId is deleted from its
											// account's table by _id; one with a ServerId stays in
											// the table with status 2, written through
											// updateConactReference.
											if(contactFetchBean[i].getServerId().trim().length()==0){
												log("i@@@......ServerId zero...: ");
												// The table is chosen from the contact's own
												// getAccountId().
												cnd.deleteRow("DB_EAS_CONTACT_REFERENCE" + AccountUtils.ihashCode(contactFetchBean[i].getAccountId()),"_id",contactFetchBean[i].getClientId());
											}else{
												
												log("i@@@......ServerId ...: ");
												contactFetchBean[i].setStatus(2);
												cnd.updateConactReference(contactFetchBean[i], true,contactFetchBean[i].getAccountId());
											}
										}
									}
									// The given row is processed even when it was also checked;
									// any exception here, including one from unregistering the
									// receiver, is caught so the restart below still runs.
									try{
										if(contactFetchBean[id].getServerId().trim().length()==0){
											log("......ServerId zero...: ");
											cnd.deleteRow("DB_EAS_CONTACT_REFERENCE" + AccountUtils.ihashCode(contactFetchBean[id].getAccountId()),"_id",contactFetchBean[id].getClientId());
										}else{
											
											log("i@@@......ServerId ...: ");
											contactFetchBean[id].setStatus(2);
											cnd.updateConactReference(contactFetchBean[id], true,contactFetchBean[id].getAccountId());
										}
										
										unregisterReceiver(mReceiver);
									}catch(Exception e){
										
									}
									// Clearing contactFetchBean makes the next load re-read the
									// database before ContactList opens.
									contactFetchBean = null;
									finish();
									flgSelectAll = false;
									Intent iList = new Intent(mContext,
											ContactList.class);
									Bundle bViewContact = new Bundle();
									bViewContact.putBoolean("SEARCH", false);
									bViewContact.putString("QUERY", "");
									iList.putExtras(bViewContact);
									startActivityForResult(iList, CONTACT_LIST);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (cnd != null) {
										cnd.close();
										cnd = null;
									}
									StringUtil.kill();
								}
							}
						}).setNegativeButton(R.string.cancel_button, null)
				.create();

		dialog.show();

	}

	/**
	 * Perform call
	 * 
	 * @param sPhoneNumber
	 */
	void performDial(String sPhoneNumber) {
		// flgOnPause is set before the dialler opens.
		EASSync.flgOnPause = true;
		// Same label cut as for SMS. cleanupPhoneNumber then keeps only the digits and '+', so
		// "Work +1 (555) 010-2" dials tel:+15550102.
		sPhoneNumber = sPhoneNumber.substring(
				sPhoneNumber.indexOf(" "),
				sPhoneNumber.length());
		try {
			startActivityForResult(new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + cleanupPhoneNumber(sPhoneNumber).trim())),
					1);
		} catch (Exception e) {

		}
	}

	/**
	 * Clean phone number
	 * 
	 * @param phone
	 * @return
	 */
	private String cleanupPhoneNumber(String phone) {
		// Every character except the digits and '+' is dropped.
		return phone.replaceAll("[^0-9+]", "");
	}

	/**
	 * Get phone number
	 * 
	 * @param conBean
	 * @return
	 */
	public static String getPhoneNumber(ContactBean conBean) {
		// Picks one number with its label in the order Mobile (index 2), Work (4), Home (1), Other
		// (3), Fax (0), or returns "" when all are blank. Home "555 0100" and Work "555 0199" with
		// no mobile give "Work 555 0199".
		String sPhone = "";

		String[] aPhone = conBean.getPhone();
		
		Log.d("", "aPhone: "+aPhone.length);
		for(String ns:aPhone)
			        Log.d("", "NS: "+ns);
		
		
		
			if (aPhone != null && aPhone.length > 0) {
				if (aPhone[2] != null && aPhone[2].trim().length() > 0) {
					sPhone = "Mobile "+ aPhone[2].trim();
				} else if (aPhone[4] != null && aPhone[4].trim().length() > 0) {
					sPhone = "Work "+ aPhone[4].trim().trim();
				} else if (aPhone[1] != null && aPhone[1].trim().length() > 0) {
					sPhone = "Home "+ aPhone[1].trim();
				} else if (aPhone[3] != null && aPhone[3].trim().length() > 0) {
					sPhone = "Other "+ aPhone[3].trim();
				} else if (aPhone[0] != null && aPhone[0].trim().length() > 0) {
					sPhone = "Fax "+ aPhone[0].trim().trim();
				} 
			}
		return sPhone;
	}

	/**
	 * Get phone number
	 * 
	 * @param conBean
	 * @return
	 */
	private static String getLabelPhoneNumber(ContactBean conBean) {
		// Unlabelled number for the list column, taken from index 2, then 1, then 4; "" when those
		// are blank.
		String sPhone = "";
		String[] aPhone = conBean.getPhone();
		if (aPhone != null && aPhone.length > 0) {
			if (aPhone[2] != null && aPhone[2].trim().length() > 0) {
				sPhone = aPhone[2].trim();
			} else if (aPhone[1] != null && aPhone[1].trim().length() > 0) {
				sPhone = aPhone[1].trim();
			} else if (aPhone[4] != null && aPhone[4].trim().length() > 0) {
				sPhone = aPhone[4].trim().trim();
			} 
		}
		return sPhone;
	}
	
	private void callContactSync() {
	}
	/**
	 * Perform contact sync
	 */
	private void handleContactSync() {
		// A partial wake lock is held while the sync is queued; it is released on the wipe and
		// error paths here and when mHandler gets message 107.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"RemoSync Tag");
		wl.acquire();
		
		try {
			// flg449 asks for the account policy to be handled before syncing; the flag is cleared
			// first.
			if (flg449) {
				flg449 = false;
				EASController.getInstance(getApplication(),
						account.getEmailAddress()).handlePolicy(account,
						mSyncNowLabelHandler);
			}

			// Do the contact sync only if no policy based error
			Message msgObj = new Message();
			Bundle data = new Bundle();
			if (PolicyHandler.flgWipe) {
				finishActivity(CONTACT_LIST);
				wl.release();
				data
						.putString(
								"errMsg",
								"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");

				msgObj.setData(data);

				msgObj.what = 0;
				mHandler.sendMessage(msgObj);
			} else {
				// Command type 107 goes with mHandler for the result and mSyncNowLabelHandler for
				// progress updates.
				SyncCommand cmd = new SyncCommand();
				cmd.account = account;
				cmd.handler = mHandler;
				cmd.context = mContext;
				cmd.app = getApplication();
				cmd.cmdType = 107;
				cmd.progressHandler = mSyncNowLabelHandler;

				SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
			}

		} catch (EASException e) {
			finishActivity(CONTACT_LIST);
			wl.release();
			e.printStackTrace();
			Message msgObj = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", e.getMessage());
			msgObj.setData(data);
			msgObj.what = 0;
			mHandler.sendMessage(msgObj);
			// On failure the ping handling for the selected account is resumed with afterFinish,
			// as in message 107.
			PingHandler.afterFinish(AccountUtils.selectedAccount);
		}
	}

	/**
	 * Call native function
	 * @param flgAll
	 */
	void callNative(final boolean flgAll) {
		// Both paths show a progress screen under CONTACT_LIST, reset the cancel flag and copy on
		// a worker thread; message 4 then clears flgSelectAll.
		if (flgAll) {
			Intent intent = new Intent(this, ProgressView.class);
			intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.status_loading_contacts));
			startActivityForResult(intent, CONTACT_LIST);
			EASSync.mIsProgressBarCancelled = false;
			new Thread() {
				public void run() {
					// The copy-all path first loads the selected account's contacts through
					// ContactUtils and sends progress code 33; AddToNative(true) then reads
					// ContactUtils.cacheContactBean.
					ContactUtils.loadContacts(mContext, AccountUtils.selectedAccount);
					mSyncNowLabelHandler.sendEmptyMessage(33);
					AddToNative(flgAll);
					finishActivity(CONTACT_LIST);
					mHandler.sendEmptyMessage(4);
				}
			}.start();
		} else {
			Intent intent = new Intent(this, ProgressView.class);
			intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.label_storing) + getString(R.string.label_space_contact));
			startActivityForResult(intent, CONTACT_LIST);
			EASSync.mIsProgressBarCancelled = false;
			new Thread() {
				public void run() {
					AddToNative(flgAll);
					finishActivity(CONTACT_LIST);
					mHandler.sendEmptyMessage(4);
				}
			}.start();
		}
	}

	private void log(String msg) {
	}

	
	@SuppressWarnings("deprecation")
	private class ContactListAdapter extends BaseAdapter {

		/**
		 * Filled through add() and read by getItem; rows themselves are drawn from the activity's
		 * aName and aPhone arrays.
		 */
		private ArrayList<ContactView> contactList = new ArrayList<ContactView>();
		private Context mContext;

		public ContactListAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			// The row count follows aName, which has one entry per contact, or one placeholder
			// entry when there are none.
			return aName.length;
		}

		public Object getItem(int position) {
			return contactList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ContactView sv;
			if (convertView == null) {

				// A placeholder position beyond contactFetchBean gets a null account, which falls
				// to the default white name colour.
				sv = new ContactView(mContext, aName[position], position < contactFetchBean.length ? contactFetchBean[position].getAccountId() : null, aPhone[position],
						position);
			} else {
				// A recycled row is a ContactView; it gets the new name, colour and phone text.
				sv = (ContactView) convertView;
				if (sv == null) {
					sv = new ContactView(mContext, aName[position], contactFetchBean[position].getAccountId(),
							aPhone[position], position);
				}
				try {

					log("contactFetchBean"+contactFetchBean);
					log("aName[position] "+aName[position]);
					log("aPhone[position] "+aPhone[position]);
					sv.setTitle(aName[position], contactFetchBean[position].getAccountId());
					sv.setPhone(aPhone[position]);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return sv;
		}

		public void add(ContactView itmv) {
			contactList.add(itmv);
		}
	}

	
	/**
	 * EAS item layout format
	 * 
	 */
	@SuppressWarnings( { "serial", "deprecation" })
	private class ContactView extends RelativeLayout {

		private TextView mName = null;

		private TextView mPhone = null;

		/**
		 * Item layout
		 * @param context
		 * @param title
		 * @param acc
		 * @param Phno
		 * @param id
		 */
		public ContactView(Context context, String title, String acc, String Phno, int id) {
			super(context);

			// getWidth() is read before the view is laid out; the phone column's final width comes
			// from its RIGHT_OF and ALIGN_PARENT_RIGHT rules.
			int width = getWidth() / 2;

			// Fixed ids 25 and 50 let the phone view be placed RIGHT_OF the name view within this
			// row.
			int name = 25;
			int phoneId = 50;

			mName = new TextView(context);
			mName.setTextSize(18);
			mName.setText(title);
			mName.setHorizontallyScrolling(true);
			mName.setTypeface(mName.getTypeface(), Typeface.BOLD);
			// Name colour depends on the account the contact belongs to
			switch (accountList.indexOf(acc)){
				case 0:
					log("case 0");
					mName.setTextColor(Color.WHITE);
					break;
				case 1:
					log("case 1");
					mName.setTextColor(Color.GREEN);
					break;
				case 2:
					mName.setTextColor(Color.YELLOW);
					break;
				default:
					log("default");
					mName.setTextColor(Color.WHITE);

			}
			mName.setMinHeight(40);
			mName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			mName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// -1 repeats the marquee without limit.
			mName.setMarqueeRepeatLimit(-1);
			mName.setSingleLine();
			mName.setId(name);
			RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 45);
			param1.leftMargin = 15;
			param1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			addView(mName, param1);

			mPhone = new TextView(context);
			mPhone.setText(Phno);
			mPhone.setTextSize(18);
			mPhone.setMinHeight(40);
			mPhone.setTextColor(Color.WHITE);
			mPhone.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			mPhone.setTypeface(mPhone.getTypeface(), Typeface.BOLD);

			mPhone.setId(phoneId);
			RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
					width, 45);

			param2.addRule(RelativeLayout.RIGHT_OF, name);
			param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			param2.rightMargin = 15;
			addView(mPhone, param2);

			// Each row's own id is its list position.
			setId(id);
		}

		public void setTitle(String title, String acc) {
			// Account index 0 gives white, 1 green, 2 yellow and any other index, including -1 for
			// an unknown account, white.
			switch (accountList.indexOf(acc)){
				case 0:
					log("case 0");
					mName.setTextColor(Color.WHITE);
					break;
				case 1:
					log("case 1");
					mName.setTextColor(Color.GREEN);
					break;
				case 2:
					mName.setTextColor(Color.YELLOW);
					break;
				default:
					log("default");
					mName.setTextColor(Color.WHITE);

			}
			mName.setText(title);
		}

		public void setPhone(String words) {
			mPhone.setText(words);
		}
	}

	public void pingContacts(Context ctxt){
		// The context is only stored; the reload itself runs when pingHandler handles message 0 on
		// the thread that owns it.
		pingContext = ctxt;
		pingHandler.sendEmptyMessage(0);
	}
	

	/**
	 * Add selected contact(s) to local address book
	 * @param flgAll
	 */
	private void AddToNative(boolean flgAll) {
		if (flgAll) {

			// Uses the Contacts provider's People and Groups tables; each copied person is put
			// into one fixed group, which is created first when the query finds none.
			ContentResolver cr = getContentResolver();

			String[] PROJECTION = new String[] { Contacts.Groups._ID,
					Contacts.Groups.NAME, Contacts.Groups.SYSTEM_ID

			};

			// create a new group
			Cursor cursor = cr.query(Contacts.Groups.CONTENT_URI,
					PROJECTION, "name='RemoSync'", null, "name");
			if (cursor.getCount() == 0) {

				Uri uriGroups = Contacts.Groups.CONTENT_URI;
				ContentValues values1 = new ContentValues();
				values1.put("name", "RemoSync");

				Uri outUri = getContentResolver().insert(uriGroups, values1);
				values1.clear();

				cursor = cr.query(Contacts.Groups.CONTENT_URI, PROJECTION,
						"name='RemoSync'", null, "name");

				cursor.moveToFirst();

				cursor.getInt(0);

			} else {
				cursor.moveToFirst();

				cursor.getInt(0);

			}

			cursor.close();

			Uri uri = Contacts.People.CONTENT_URI;
			ContentValues intialValues = new ContentValues();

			Uri phoneUri = Uri.withAppendedPath(uri, "phones");
			Uri email_address_Uri = Uri.withAppendedPath(uri,
					"contact_methods");

			// The loop bound is flgCheck's length, while each bean comes from
			// ContactUtils.cacheContactBean at the same index; a cancel stops it between contacts.
			int len = flgCheck.length;
			ContactBean[] conBeanArr = ContactUtils.cacheContactBean;
			StringUtil.totContactCount = len;
			ContactParser.iCounter = 0;
			for (int i = 0; (i < len) && !EASSync.mIsProgressBarCancelled; i++) {
				if (flgAll || flgCheck[i]) {
					log("........i....." + i);

					// Copy-all sends progress code 31 and counts in ContactParser.iCounter against
					// the total in StringUtil.totContactCount.
					if (flgAll) {
						mSyncNowLabelHandler
								.sendEmptyMessage(31);
						ContactParser.iCounter += 1;
					}

					ContentValues values = new ContentValues();
					String sName = "";
					String sHome = "";
					String sWork = "";
					String sOther = "";
					String[] aPhone = conBeanArr[i].getPhone();
					String[] sAdd = conBeanArr[i].getAddress();

					// Build the name only from the non-empty parts
					if (conBeanArr[i].getFirstName().trim().length() > 0) {
						sName = conBeanArr[i].getFirstName().trim();
					}
					if (conBeanArr[i].getMiddleName().trim().length() > 0) {
						sName = sName + " "
								+ conBeanArr[i].getMiddleName().trim();
					}
					if (conBeanArr[i].getLastName().trim().length() > 0) {
						sName = sName + " "
								+ conBeanArr[i].getLastName().trim();
					}

					values.put(Contacts.PeopleColumns.NAME, sName.trim());

					// The new person's row id is read back through the returned URI so it can join
					// the group; phones and contact methods go under that URI.
					Uri uri3 = cr.insert(Contacts.People.CONTENT_URI,
							values);
					values.clear();

					Uri phoneUri3 = Uri.withAppendedPath(uri3, "phones");
					Uri email_address_Uri3 = Uri.withAppendedPath(uri3,
							"contact_methods");

					Cursor mCursor = cr.query(uri3, null, null, null, null);
					mCursor.moveToLast();
					int id = mCursor.getInt(mCursor
							.getColumnIndex(Contacts.People._ID));
					mCursor.close();

					Contacts.People.addToGroup(cr, id, "RemoSync");

					// Phone slots map to types as 2 mobile, 1 home, 4 work, 0 work fax and 3
					// other; blank ones are skipped.
					if (aPhone[2].trim().length() > 0) {
						values.put(Contacts.PhonesColumns.TYPE,
								Contacts.PhonesColumns.TYPE_MOBILE);
						values.put(Contacts.PhonesColumns.NUMBER, aPhone[2]
								.trim());
						cr.insert(phoneUri3, values);
						values.clear();
					}

					if (aPhone[1].trim().trim().length() > 0) {
						values.put(Contacts.PhonesColumns.TYPE,
								Contacts.PhonesColumns.TYPE_HOME);
						values.put(Contacts.PhonesColumns.NUMBER, aPhone[1]
								.trim());
						cr.insert(phoneUri3, values);
						values.clear();
					}
					if (aPhone[4].trim().length() > 0) {
						values.put(Contacts.PhonesColumns.TYPE,
								Contacts.PhonesColumns.TYPE_WORK);
						values.put(Contacts.PhonesColumns.NUMBER, aPhone[4]
								.trim());
						cr.insert(phoneUri3, values);
						values.clear();
					}
					if (aPhone[0].trim().length() > 0) {
						values.put(Contacts.PhonesColumns.TYPE,
								Contacts.PhonesColumns.TYPE_FAX_WORK);
						values.put(Contacts.PhonesColumns.NUMBER, aPhone[0]
								.trim());
						cr.insert(phoneUri3, values);
						values.clear();
					}
					if (aPhone[3].trim().length() > 0) {
						values.put(Contacts.PhonesColumns.TYPE,
								Contacts.PhonesColumns.TYPE_OTHER);
						values.put(Contacts.PhonesColumns.NUMBER, aPhone[3]
								.trim());
						cr.insert(phoneUri3, values);
						values.clear();
					}

					// E-mails 1, 2 and 3 are stored as home, work and other.
					if (conBeanArr[i].getEmail1().trim().length() > 0) {
						values.put(Contacts.ContactMethodsColumns.KIND,
								Contacts.KIND_EMAIL);
						values.put(Contacts.ContactMethodsColumns.DATA,
								conBeanArr[i].getEmail1());
						values.put(Contacts.ContactMethodsColumns.TYPE,
								Contacts.ContactMethodsColumns.TYPE_HOME);
						cr.insert(email_address_Uri3, values);
						values.clear();
					}

					if (conBeanArr[i].getEmail2().trim().length() > 0) {
						values.put(Contacts.ContactMethodsColumns.KIND,
								Contacts.KIND_EMAIL);
						values.put(Contacts.ContactMethodsColumns.DATA,
								conBeanArr[i].getEmail2());
						values.put(Contacts.ContactMethodsColumns.TYPE,
								Contacts.ContactMethodsColumns.TYPE_WORK);
						cr.insert(email_address_Uri3, values);
						values.clear();
					}

					if (conBeanArr[i].getEmail3().trim().length() > 0) {
						values.put(Contacts.ContactMethodsColumns.KIND,
								Contacts.KIND_EMAIL);
						values.put(Contacts.ContactMethodsColumns.DATA,
								conBeanArr[i].getEmail3());
						values.put(Contacts.ContactMethodsColumns.TYPE,
								Contacts.ContactMethodsColumns.TYPE_OTHER);
						cr.insert(email_address_Uri3, values);
						values.clear();
					}
					// Address parts 0-4 form the home address, 5-9 work and 10-14 other, each
					// non-blank part on its own line: street "1 Main St" and city "Springfield"
					// with the rest blank give "1 Main St\nSpringfield\n".
					if (sAdd[0].trim().length() > 0)
						sHome = sAdd[0] + "\n";
					if (sAdd[1].trim().length() > 0)
						sHome = sHome + sAdd[1] + "\n";
					if (sAdd[2].trim().length() > 0)
						sHome = sHome + sAdd[2] + "\n";
					if (sAdd[3].trim().length() > 0)
						sHome = sHome + sAdd[3] + "\n";
					if (sAdd[4].trim().length() > 0)
						sHome = sHome + sAdd[4] + "\n";

					if (sAdd[5].trim().length() > 0)
						sWork = sAdd[5] + "\n";
					if (sAdd[6].trim().length() > 0)
						sWork = sWork + sAdd[6] + "\n";
					if (sAdd[7].trim().length() > 0)
						sWork = sWork + sAdd[7] + "\n";
					if (sAdd[8].trim().length() > 0)
						sWork = sWork + sAdd[8] + "\n";
					if (sAdd[9].trim().length() > 0)
						sWork = sWork + sAdd[9] + "\n";

					if (sAdd[10].trim().length() > 0)
						sOther = sAdd[10] + "\n";
					if (sAdd[11].trim().length() > 0)
						sOther = sOther + sAdd[11] + "\n";
					if (sAdd[12].trim().length() > 0)
						sOther = sOther + sAdd[12] + "\n";
					if (sAdd[13].trim().length() > 0)
						sOther = sOther + sAdd[13] + "\n";
					if (sAdd[14].trim().length() > 0)
						sOther = sOther + sAdd[14] + "\n";

					if (sHome.trim().length() > 0) {
						values
								.put(
										Contacts.ContactMethodsColumns.KIND,
										Contacts.KIND_POSTAL);
						values.put(Contacts.ContactMethodsColumns.DATA,
								sHome);
						values.put(Contacts.ContactMethodsColumns.TYPE,
								Contacts.ContactMethodsColumns.TYPE_HOME);
						cr.insert(email_address_Uri3, values);
						values.clear();
					}
					if (sWork.trim().length() > 0) {
						values
								.put(
										Contacts.ContactMethodsColumns.KIND,
										Contacts.KIND_POSTAL);
						values.put(Contacts.ContactMethodsColumns.DATA,
								sWork);
						values.put(Contacts.ContactMethodsColumns.TYPE,
								Contacts.ContactMethodsColumns.TYPE_WORK);
						cr.insert(email_address_Uri3, values);
						values.clear();
					}

					if (sOther.trim().length() > 0) {
						values
								.put(
										Contacts.ContactMethodsColumns.KIND,
										Contacts.KIND_POSTAL);
						values.put(Contacts.ContactMethodsColumns.DATA,
								sOther);
						values.put(Contacts.ContactMethodsColumns.TYPE,
								Contacts.ContactMethodsColumns.TYPE_OTHER);
						cr.insert(email_address_Uri3, values);
						values.clear();
					}

				}
			}
			conBeanArr = null;

		} else {
			ContentResolver cr = getContentResolver();

			String[] PROJECTION = new String[] { Contacts.Groups._ID,
					Contacts.Groups.NAME, Contacts.Groups.SYSTEM_ID

			};

			// create a new group
			Cursor cursor = cr.query(Contacts.Groups.CONTENT_URI,
					PROJECTION, "name='RemoSync'", null, "name");
			if (cursor.getCount() == 0) {

				Uri uriGroups = Contacts.Groups.CONTENT_URI;
				ContentValues values1 = new ContentValues();
				values1.put("name", "RemoSync");

				Uri outUri = getContentResolver().insert(uriGroups, values1);
				values1.clear();

				cursor = cr.query(Contacts.Groups.CONTENT_URI, PROJECTION,
						"name='RemoSync'", null, "name");

				cursor.moveToFirst();

				cursor.getInt(0);

			} else {
				cursor.moveToFirst();

				cursor.getInt(0);

			}

			cursor.close();

			Uri uri = Contacts.People.CONTENT_URI;
			ContentValues intialValues = new ContentValues();

			Uri phoneUri = Uri.withAppendedPath(uri, "phones");
			Uri email_address_Uri = Uri.withAppendedPath(uri,
					"contact_methods");
			// The single copy works on ContactList.contactBean, the record fetched by the last
			// context menu or options menu, with the same field mapping as above.
			if (!EASSync.mIsProgressBarCancelled){
				ContentValues values = new ContentValues();
				String sName = "";
				String sHome = "";
				String sWork = "";
				String sOther = "";
				String[] aPhone = ContactList.contactBean.getPhone();
				String[] sAdd = ContactList.contactBean.getAddress();

				// Build the name only from the non-empty parts
				if (ContactList.contactBean.getFirstName().trim().length() > 0) {
					sName = ContactList.contactBean.getFirstName().trim();
				}
				if (ContactList.contactBean.getMiddleName().trim().length() > 0) {
					sName = sName + " "
							+ ContactList.contactBean.getMiddleName().trim();
				}
				if (ContactList.contactBean.getLastName().trim().length() > 0) {
					sName = sName + " "
							+ ContactList.contactBean.getLastName().trim();
				}

				values.put(Contacts.PeopleColumns.NAME, sName.trim());

				Uri uri3 = cr.insert(Contacts.People.CONTENT_URI, values);
				values.clear();

				Uri phoneUri3 = Uri.withAppendedPath(uri3, "phones");
				Uri email_address_Uri3 = Uri.withAppendedPath(uri3,
						"contact_methods");

				Cursor mCursor = cr.query(uri3, null, null, null, null);
				mCursor.moveToLast();
				int id = mCursor.getInt(mCursor
						.getColumnIndex(Contacts.People._ID));
				mCursor.close();

				Contacts.People.addToGroup(cr, id, "RemoSync");

				if (aPhone[2].trim().length() > 0) {
					values.put(Contacts.PhonesColumns.TYPE,
							Contacts.PhonesColumns.TYPE_MOBILE);
					values.put(Contacts.PhonesColumns.NUMBER, aPhone[2]
							.trim());
					cr.insert(phoneUri3, values);
					values.clear();
				}

				if (aPhone[1].trim().trim().length() > 0) {
					values.put(Contacts.PhonesColumns.TYPE,
							Contacts.PhonesColumns.TYPE_HOME);
					values.put(Contacts.PhonesColumns.NUMBER, aPhone[1].trim());
					cr.insert(phoneUri3, values);
					values.clear();
				}
				if (aPhone[4].trim().length() > 0) {
					values.put(Contacts.PhonesColumns.TYPE,
							Contacts.PhonesColumns.TYPE_WORK);
					values.put(Contacts.PhonesColumns.NUMBER, aPhone[4].trim());
					cr.insert(phoneUri3, values);
					values.clear();
				}
				if (aPhone[0].trim().length() > 0) {
					values.put(Contacts.PhonesColumns.TYPE,
							Contacts.PhonesColumns.TYPE_FAX_WORK);
					values.put(Contacts.PhonesColumns.NUMBER, aPhone[0].trim());
					cr.insert(phoneUri3, values);
					values.clear();
				}
				if (aPhone[3].trim().length() > 0) {
					values.put(Contacts.PhonesColumns.TYPE,
							Contacts.PhonesColumns.TYPE_OTHER);
					values.put(Contacts.PhonesColumns.NUMBER, aPhone[3].trim());
					cr.insert(phoneUri3, values);
					values.clear();
				}

				if (ContactList.contactBean.getEmail1().trim().length() > 0) {
					values.put(Contacts.ContactMethodsColumns.KIND,
							Contacts.KIND_EMAIL);
					values.put(Contacts.ContactMethodsColumns.DATA,
							ContactList.contactBean.getEmail1());
					values.put(Contacts.ContactMethodsColumns.TYPE,
							Contacts.ContactMethodsColumns.TYPE_HOME);
					cr.insert(email_address_Uri3, values);
					values.clear();
				}

				if (ContactList.contactBean.getEmail2().trim().length() > 0) {
					values.put(Contacts.ContactMethodsColumns.KIND,
							Contacts.KIND_EMAIL);
					values.put(Contacts.ContactMethodsColumns.DATA,
							ContactList.contactBean.getEmail2());
					values.put(Contacts.ContactMethodsColumns.TYPE,
							Contacts.ContactMethodsColumns.TYPE_WORK);
					cr.insert(email_address_Uri3, values);
					values.clear();
				}

				if (ContactList.contactBean.getEmail3().trim().length() > 0) {
					values.put(Contacts.ContactMethodsColumns.KIND,
							Contacts.KIND_EMAIL);
					values.put(Contacts.ContactMethodsColumns.DATA,
							ContactList.contactBean.getEmail3());
					values.put(Contacts.ContactMethodsColumns.TYPE,
							Contacts.ContactMethodsColumns.TYPE_OTHER);
					cr.insert(email_address_Uri3, values);
					values.clear();
				}
				if (sAdd[0].trim().length() > 0)
					sHome = sAdd[0] + "\n";
				if (sAdd[1].trim().length() > 0)
					sHome = sHome + sAdd[1] + "\n";
				if (sAdd[2].trim().length() > 0)
					sHome = sHome + sAdd[2] + "\n";
				if (sAdd[3].trim().length() > 0)
					sHome = sHome + sAdd[3] + "\n";
				if (sAdd[4].trim().length() > 0)
					sHome = sHome + sAdd[4] + "\n";

				if (sAdd[5].trim().length() > 0)
					sWork = sAdd[5] + "\n";
				if (sAdd[6].trim().length() > 0)
					sWork = sWork + sAdd[6] + "\n";
				if (sAdd[7].trim().length() > 0)
					sWork = sWork + sAdd[7] + "\n";
				if (sAdd[8].trim().length() > 0)
					sWork = sWork + sAdd[8] + "\n";
				if (sAdd[9].trim().length() > 0)
					sWork = sWork + sAdd[9] + "\n";

				if (sAdd[10].trim().length() > 0)
					sOther = sAdd[10] + "\n";
				if (sAdd[11].trim().length() > 0)
					sOther = sOther + sAdd[11] + "\n";
				if (sAdd[12].trim().length() > 0)
					sOther = sOther + sAdd[12] + "\n";
				if (sAdd[13].trim().length() > 0)
					sOther = sOther + sAdd[13] + "\n";
				if (sAdd[14].trim().length() > 0)
					sOther = sOther + sAdd[14] + "\n";

				if (sHome.trim().length() > 0) {
					values.put(Contacts.ContactMethodsColumns.KIND,
							Contacts.KIND_POSTAL);
					values.put(Contacts.ContactMethodsColumns.DATA, sHome);
					values.put(Contacts.ContactMethodsColumns.TYPE,
							Contacts.ContactMethodsColumns.TYPE_HOME);
					cr.insert(email_address_Uri3, values);
					values.clear();
				}
				if (sWork.trim().length() > 0) {
					values.put(Contacts.ContactMethodsColumns.KIND,
							Contacts.KIND_POSTAL);
					values.put(Contacts.ContactMethodsColumns.DATA, sWork);
					values.put(Contacts.ContactMethodsColumns.TYPE,
							Contacts.ContactMethodsColumns.TYPE_WORK);
					cr.insert(email_address_Uri3, values);
					values.clear();
				}

				if (sOther.trim().length() > 0) {
					values.put(Contacts.ContactMethodsColumns.KIND,
							Contacts.KIND_POSTAL);
					values.put(Contacts.ContactMethodsColumns.DATA, sOther);
					values.put(Contacts.ContactMethodsColumns.TYPE,
							Contacts.ContactMethodsColumns.TYPE_OTHER);
					cr.insert(email_address_Uri3, values);
					values.clear();
				}
			}
		}
	}
	
	public ContactBean fetchContacts(final int rowId, String acc) {
		log("rowId  " + rowId);
		log("acc  " + acc);
		// Reads one row by _id from the table of the given account's e-mail and decrypts each
		// column except the names; returns null when no row matches or anything fails.
		ContactDAO cnd = new ContactDAO(mContext);

		ContactBean conBeanArr = null;

		Cursor cur = null;
		try {
			// init here and kill in the finally block bracket the AESDecription calls.
			StringUtil.init();
			cur = cnd.selectContact("DB_EAS_CONTACT_REFERENCE" + AccountUtils.ihashCode(acc), rowId);
			int iCount = cur.getCount();

			if (iCount != 0) {
				if (cur.moveToFirst()) {
					conBeanArr = new ContactBean();
					conBeanArr.setClientId(getString(cur, "_id"));
					conBeanArr.setServerId(getString(cur, "SERVERID"));
					conBeanArr.setFirstName(getString(cur, "FNAME"));
					conBeanArr.setMiddleName(getString(cur, "MNAME"));
					conBeanArr.setLastName(getString(cur, "LNAME"));
					conBeanArr.setJobTitle(StringUtil.AESDecription(getString(cur, "JOBTITLE")));
					conBeanArr.setOfficeLocation(StringUtil.AESDecription(getString(cur, "OFFICELOCATION")));
					conBeanArr.setCompanyName(StringUtil.AESDecription(getString(cur, "COMPANYNAME")));
					conBeanArr.setPhone(1, StringUtil.AESDecription(getString(cur, "FAX")));
					conBeanArr.setPhone(2, StringUtil.AESDecription(getString(cur, "HOME")));
					conBeanArr.setPhone(3, StringUtil.AESDecription(getString(cur, "MOBILE")));
					conBeanArr.setPhone(4, StringUtil.AESDecription(getString(cur, "OTHER")));
					conBeanArr.setPhone(5, StringUtil.AESDecription(getString(cur, "WORK")));
					conBeanArr.setEmail1(StringUtil.AESDecription(getString(cur, "EMAIL1")));
					conBeanArr.setEmail2(StringUtil.AESDecription(getString(cur, "EMAIL2")));
					conBeanArr.setEmail3(StringUtil.AESDecription(getString(cur, "EMAIL3")));
					conBeanArr.setIMAddress(StringUtil.AESDecription(getString(cur, "IM_ADDRESS")));
					// WEBPAGE is read in its own try, so a failure there keeps the rest of the
					// record.
					try {
						conBeanArr.setWebpage(StringUtil.AESDecription(getString(cur, "WEBPAGE")));
					} catch (Exception e) {

					}
					// Addresses 1, 2 and 3 are home, work and other, each built from street, city,
					// state, country and postal code.
					conBeanArr.setAddress(1, StringUtil.AESDecription(getString(
							cur, "HOMEADD_STREET")), StringUtil
							.AESDecription(getString(cur, "HOMEADD_CITY")),
							StringUtil.AESDecription(getString(cur,
									"HOMEADD_STATE")), StringUtil
									.AESDecription(getString(cur,
											"HOMEADD_COUNTRY")), StringUtil
											.AESDecription(getString(cur,
													"HOMEADD_POSTALCODE")));
					conBeanArr.setAddress(2, StringUtil.AESDecription(getString(
							cur, "WORKADD_STREET")), StringUtil
							.AESDecription(getString(cur, "WORKADD_CITY")),
							StringUtil.AESDecription(getString(cur,
									"WORKADD_STATE")), StringUtil
									.AESDecription(getString(cur,
											"WORKADD_COUNTRY")), StringUtil
											.AESDecription(getString(cur,
													"WORKADD_POSTALCODE")));
					conBeanArr.setAddress(3, StringUtil.AESDecription(getString(
							cur, "OTHERADD_STREET")), StringUtil
							.AESDecription(getString(cur, "OTHERADD_CITY")),
							StringUtil.AESDecription(getString(cur,
									"OTHERADD_STATE")), StringUtil
									.AESDecription(getString(cur,
											"OTHERADD_COUNTRY")), StringUtil
											.AESDecription(getString(cur,
													"OTHERADD_POSTALCODE")));
					conBeanArr.setNotes(StringUtil.AESDecription(getString(cur,
							"NOTES")));
					conBeanArr.setStatus(cur.getInt(cur.getColumnIndex("STATUS")));

				} // if the cursor moves to First Record
			} // If the Cursor empty
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cnd != null) {
				cnd.close();
				cnd = null;
			}
			if (cur != null) {
				cur.close();
				cur = null;
			}
			StringUtil.kill();
		}
		return conBeanArr;
	}
	
	/**
	 * Performs contact search
	 */
	void searchContact() {
		// Results come back as SEARCH_CON, which reopens this screen with sQuery.
		final Intent iList = new Intent(mContext, ContactSearchResults.class);
		final Bundle bViewContact = new Bundle();
		bViewContact.putString("QUERY", sQuery);
		bViewContact.putBoolean("UNIVERSAL", true);
		iList.putExtras(bViewContact);
		startActivityForResult(iList, SEARCH_CON);
	}
	
	final BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		// A remote-wipe broadcast closes the screen and clears flgInsideApp; a menu counter of 3
		// is set back to 1.
		public void onReceive(Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3) {
				EASSync.iMenuCounter = 1;
			}

		}
	};
	
	
	Handler mSyncNowLabelHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			// Forwards each progress code to the progress screen's handler until the user cancels.
			if (!EASSync.mIsProgressBarCancelled) {
				ProgressView.mHandler.sendEmptyMessage(msg.what);
			}
		}
	};

	public class myOnItemSelectedListener implements OnItemSelectedListener {
		Activity mLocalContext;

		ArrayAdapter<String> mLocalAdapter;

		public myOnItemSelectedListener(Activity c, ArrayAdapter<String> ad) {
			mLocalContext = c;
			mLocalAdapter = ad;
		}

		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long row) {
			// Picking a different account (compared ignoring case) clears the shared contact
			// caches and reloads through refreshThread; picking the same account again changes
			// nothing.
			mPos = pos;
			mSelection = parent.getItemAtPosition(pos).toString();
			if (!AccountUtils.selectedAccount.equalsIgnoreCase(mSelection)) {
				AccountUtils.selectedAccount = mSelection;
				// account is rebuilt by loadAccount inside refreshThread.
				account = null;
				ContactList.contactSearchBean = null;
				ContactList.contactBean = null;
				ContactList.arrContacts = null;
				PingService.cacheEmailList = null;
				refreshThread();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}
	
	
	
	private	void refreshThread() {
		log("refresh thread __________>>>>");
		// Same flow as the onCreate worker, for a newly chosen account: progress screen, account,
		// database, list, then the suggestion adapter.
		sQuery = "";
		Intent i = new Intent(this,ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",getString(R.string.status_loading_contacts));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE",true);
		startActivityForResult(i, CONTACT_LIST);

		new Thread() {
			public void run() {

				loadAccount();
				try {
					// The database is read here directly; loadContacts below reuses these beans
					// unless flgDel is set.
					loadContactsFromDb();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				try {

					loadContacts(false,"");
					txftext = sQuery;
					mHandler.sendEmptyMessage(7);

					ContactsAdapter = null;
					ContactsAdapter = new ArrayAdapter<Object>(mContext,
							android.R.layout.simple_dropdown_item_1line,
							arrContacts.toArray());

					mHandler.sendEmptyMessage(2);

					txtContact
							.setOnItemClickListener(new OnItemClickListener() {

								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									flgSelectAll = false;
									sQuery = ((AutoCompleteTextView) findViewById(R.id.txtContact))
											.getText().toString().trim();
									log("sQuery 1 " + sQuery);
									if (sQuery.length() == 0) {
										showDialog("Enter the search string");
									} else {
										searchContact();
									}
								}
							});

					
					mListView = (ListView) findViewById(R.id.listcontacts);
					mListView.setCacheColorHint(0);
					finishActivity(CONTACT_LIST);

				} catch (Exception e) {
					e.printStackTrace();
					Message msgObj = new Message();
					Bundle data = new Bundle();
					data.putString("errMsg", e.getMessage());
					msgObj.setData(data);
					msgObj.what = 0;
					mHandler.sendMessage(msgObj);
				}
			}
		}.start();
	}

	
	/**
	 * Handler that reloads the contacts when a ping arrives
	 */
	Handler pingHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Rebuilds the arrays from the cached beans on the handler's thread; new rows
				// appear through message 5, and errors go to message 0.
				loadContacts(false,"");
				
			} catch (Exception e) {
				e.printStackTrace();
				Message msgObj = new Message();
				Bundle data = new Bundle();
				data.putString("errMsg", e.getMessage());
				msgObj.setData(data);
				msgObj.what = 0;
				mHandler.sendMessage(msgObj);
			}
			
		}
	};
}
