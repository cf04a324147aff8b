/*
 * Lets the user pick e-mail addresses for a message or a filter, either from the device's contacts
 * or from a corporate directory search. The device tab is an autocomplete field filled from the
 * contacts provider. The corporate tab's Go button calls callGALSearch, which starts a progress
 * screen, loads the account on a worker thread and runs handleSearchRequest under a wake lock.
 * handleSearchRequest posts message 0 (error) or 1 (success) to mHandler, which closes the
 * progress screen and then retries once, shows an alert or opens GALContactList. The recipient
 * strings are built up through the options menu and handed back to the caller as result extras.
 */
package com.galmeren.eas.tabco.ui.activity.email;

import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Contacts;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.contact.GALContactList;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.ArrayList;

/**
 * Class provides the Send Message functionality to access the data directly from Device and 
 * Global Address List (GAL) of Exchange Server
 */
public class ContactCompose extends TabActivity 
{	
	static final private String 				ACTION_COMPOSE_MAIL			= "compose_email";
	static final private String 				ACTION_EMAIL_FILTERS		= "email_filters";
	static final private String 				ACTIVITY_ACTION				= "ACTION";
	static final private String 				ACTION_GAL_SEARCH			= "gal_search";
	static final public String					SEARCH_ARGUMENT				= "SEARCH_ARGUMENT";
	static final private String					ADD_TO 						= "ADD_TO";
	static final private String					ADD_CC						= "ADD_CC";
	static final private String					ADD_BCC						= "ADD_BCC";
	static final private String					ADD_FILTER					= "ADD_FILTER";
	/**
	 * Also used as the request code when GALContactList is started, so onActivityResult can
	 * recognise that result and forward it.
	 */
	public static final int 					COMP_EMAIL 					= 0;
	/**
	 * Menu item ids; onOptionsItemSelected maps TO, CC and BCC to handleSelectedContacts commands
	 * 1, 2 and 3, one higher than the ids.
	 */
	public static final int 					TO_ADDRESS 					= 0;
	public static final int 					CC_ADDRESS 					= 1;
	public static final int 					BCC_ADDRESS 				= 2;
	public static final int 					DONE_ADDRESS 				= 3;
	public static final int 					FILTER_ADDRESS 				= 4;

	/**
	 * Every e-mail address found in the device contacts, filled once in onCreate to back the
	 * autocomplete list.
	 */
	ArrayList<String>							emailArray 					= null;
	Context 									currentcontext;
	/**
	 * Set by the Go and Clear buttons on the main thread and read by handleSearchRequest on a
	 * worker thread, including on a retry.
	 */
	private String								mSearchArg					= "";
	/**
	 * Comma-separated recipient lists built by handleSelectedContacts and returned together when
	 * Done is chosen.
	 */
	private String 								mAddTo						= "";
	private String 								mAddCc						= "";
	private String 								mAddBcc						= "";
	Application 								mApplication;
	/**
	 * Comes from the caller's "ACTION" extra and picks the menu set: compose_email gives
	 * To/Cc/Bcc/Done, email_filters gives the filter item, and any other value leaves the menu
	 * empty.
	 */
	private String 								mActivityAction				= "";
	/**
	 * Recorded in onPause so that onDestroy knows whether the activity was finishing at that
	 * point.
	 */
	private boolean								isFinish;
	private boolean 							isNativeTabSelected			= true;
	/**
	 * When true, the next handleSearchRequest handles the device policy before searching and then
	 * resets the flag; mHandler sets it ahead of a retry unless a wipe has happened.
	 */
	boolean										flg449						= false;
	/**
	 * Allows a search only one automatic retry; callGALSearch resets it for each new search.
	 */
	private boolean								mSearchRetried				= false;
	/**
	 * Filled from the stored account row on the worker thread in callGALSearch, then used by
	 * handleSearchRequest and by the retry path.
	 */
	Account 									account						= new Account();
	
	/**
	 * Relays progress label codes to ProgressView's handler unless the user has cancelled the
	 * progress bar; it is passed to handlePolicy.
	 */
	Handler 									mProgressViewLabelHandler	= new Handler()
	{
		public void handleMessage(Message msg) 
        {
            if(!EASSync.mIsProgressBarCancelled)
            	ProgressView.mHandler.sendEmptyMessage(msg.what);
        }
    };
    
    /**
     * Receives search outcomes from the worker threads, so that dialogs and activity starts happen
     * on the thread that created the activity.
     */
    private Handler 							mHandler					= new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			// Closes the progress screen started with request code 33 in callGALSearch, whatever
			// the outcome, and before a retry as well.
			finishActivity(33);
			switch(msg.what)
	        {
	        	case 0:	// Error from the search request: retry after policy handling or display in alert box
		        		// These two server errors lead to one retry instead of an alert; after a
		        		// wipe no policy handling is queued.
		        		if((msg.getData().getString("errMsg").equals("Device Provisioning required") || msg.getData().getString("errMsg").equals("Synchronization not enabled")) && !mSearchRetried)
		        		{
		        			mSearchRetried = true;
		        			if(!PolicyHandler.flgWipe)
		        			{
		        				flg449 = true;
		        			}
		        			// The stored policy is cleared only for the provisioning error; a
		        			// "Synchronization not enabled" retry keeps it. For example, a first
		        			// provisioning error clears it and starts a retry, and the same error
		        			// a second time shows the alert.
		        			if (msg.getData().getString("errMsg").equals("Device Provisioning required")) 
		        				account.setPolicy("");
		        			// The retry runs on a new thread, as the first attempt does, because
		        			// this handler runs on the UI thread.
		        			new Thread() {
		        				public void run() {
		        					handleSearchRequest();
		        				}
		        			}.start();
		        		}
		        		else
		        			showDialog(msg.getData().getString("errMsg"));
						break;
	        	case 1:	// Search finished successfully
	        		int len;
                    
                    // A null result array counts as zero results; the list is still opened in that
                    // case.
                    if (GALContactList.cGAL == null)
                        len = 0;
                    else
                        len = GALContactList.cGAL.length;
                    
                    // A single result whose three e-mail and three name fields join to only
                    // whitespace counts as "no result". For example, one entry with all six fields
                    // empty gives "", so an alert is shown and the list is never opened.
                    if (len == 1) {
                        String check = GALContactList.cGAL[0].getEmail1()
                                + GALContactList.cGAL[0].getEmail2()
                                + GALContactList.cGAL[0].getEmail3()
                                + GALContactList.cGAL[0].getFirstName()
                                + GALContactList.cGAL[0].getMiddleName()
                                + GALContactList.cGAL[0].getLastName();
                                
                        if (check.trim().length() == 0) {
                            AlertDialog dialog = new AlertDialog.Builder(ContactCompose.this)
                                    .setTitle(R.string.search_label).setMessage(R.string.no_result_found)
                                    .setPositiveButton(android.R.string.ok, null).create();
                            dialog.show();
                            return;
                        }
                    }
            		// Started with request code 0 (COMP_EMAIL), so the address chosen in the list
            		// comes back through onActivityResult; the action is passed on so the list can
            		// work in the same mode.
            		Intent intent = new Intent(ContactCompose.this, GALContactList.class);
	        		intent.putExtra(ACTIVITY_ACTION, mActivityAction);
	        		startActivityForResult(intent, 0);
						break;
	        	default:
	            	super.handleMessage(msg);
	                break;
	        }
		}
	};
	
	public void onCreate(Bundle savedInstanceState) 
	{
        // A window feature has to be requested before any content view is set, so this comes
        // first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mActivityAction = getIntent().getStringExtra(ACTIVITY_ACTION);
        mSearchArg = "";
        super.onCreate(savedInstanceState);
		mApplication = this.getApplication();
        currentcontext=this;
        
		setContentView(R.layout.contactsearch);
		
		// The tab ids must match the "tab_native" check in the listener below, which keeps
		// isNativeTabSelected current for the menu.
		final TabHost mTabHost = getTabHost();
		TabHost.TabSpec spec;
		
		/* Place the contacts from Native Device Contact List */
		spec = mTabHost.newTabSpec("tab_native").setIndicator(getString(R.string.phone_label)).setContent(R.id.frameNative);
		mTabHost.addTab(spec);
		
		/* Place the contacts from Corporate Directory */
		spec = mTabHost.newTabSpec("tab_corp").setIndicator(getString(R.string.corp_directory_label)).setContent(R.id.frameCorpDir);
		mTabHost.addTab(spec);
		// The device tab opens first, which matches isNativeTabSelected starting as true.
		mTabHost.setCurrentTab(0);
		
		// Inner class to handle tab change
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener () {
			public void onTabChanged(String tabId) {
				if (tabId.equalsIgnoreCase("tab_native")) {
					isNativeTabSelected = true;
				} else
					isNativeTabSelected = false;
			}
		});

    	// Uses the old Contacts provider, keeping only contact-method rows whose kind is e-mail,
    	// ordered by person; only the DATA column is read.
    	Uri mContacts = Contacts.ContactMethods.CONTENT_URI;
    	String[] projection = new String[] {
    		Contacts.ContactMethods.PERSON_ID,
    		Contacts.ContactMethods.KIND,
    		Contacts.ContactMethods.DATA,
    	};
    	Cursor managedCursor = managedQuery(mContacts,
    		projection, // Which columns to return
    	    Contacts.ContactMethods.KIND + "=" + Contacts.KIND_EMAIL, // WHERE clause.
    	    null, // WHERE clause value substitution
    	    "person ASC"); // Sort order.

    	emailArray = new ArrayList<String>();
    	// With no e-mail rows the list stays empty and the autocomplete offers nothing.
    	if(managedCursor.moveToFirst())
    	{
    		int emailColumn = managedCursor.getColumnIndex(Contacts.ContactMethods.DATA);
    		do
    		{
    			String email = managedCursor.getString(emailColumn);
    			emailArray.add(email);
    		}while (managedCursor.moveToNext());
    	}
    	if(managedCursor!=null)
    	{
    		// The cursor is released from activity management before it is closed, so the activity
    		// does not try to manage a closed cursor later.
    		stopManagingCursor(managedCursor);
    		managedCursor.close();
    	}
    	AutoCompleteTextView autoTVNativeAdds = (AutoCompleteTextView) findViewById(R.id.txtVwContNative);
    	// The adapter is given an array copy of the list, so later changes to emailArray would not
    	// reach the dropdown.
    	ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_dropdown_item_1line, emailArray.toArray());
    	autoTVNativeAdds.setAdapter(adapter);
    	registerForContextMenu(autoTVNativeAdds);
    	
    	final EditText text = (EditText) findViewById(R.id.txtVwContNative);
		final EditText txtCorpSearch = (EditText) findViewById(R.id.txtVwContCorpDir);
		Button btnCorpGo = (Button) findViewById(R.id.btnContCorpGo);
		btnCorpGo.setOnClickListener(new View.OnClickListener()
		{
			// Handling the click event for Corporate Directory 'Go' button
			public void onClick(View v) 
			{
				mSearchArg = txtCorpSearch.getText().toString();
				// The length is checked on the trimmed text, but the untrimmed text is what gets
				// searched. For example, "  ab " trims to "ab", which has length 2, so the warning
				// is shown.
				if(mSearchArg.trim().length() < 3)
				{
					AlertDialog 	dialog;
					dialog = new AlertDialog.Builder(ContactCompose.this)
					.setTitle(R.string.search_contact_label)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.warning_enter_min_chars).setPositiveButton(android.R.string.ok, null).create();
					dialog.show();
				}
				else
				{
					callGALSearch();
				}
			}
		});
		Button btnCorpClear = (Button) findViewById(R.id.btnContCorpClear);
		btnCorpClear.setOnClickListener(new View.OnClickListener() {
			
			// Handling the click event for Corporate Directory 'Clear' button
			public void onClick(View v) {
				mSearchArg = "";
				txtCorpSearch.setText(mSearchArg);
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 * MENUS
	 * ToCC
	 * CCAdd
	 * BccAdd
	 * DoneAdd
	 * Filter
	 * 
	 * Pass the variable from calling activity to identify the menus, while mail composing or filter
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is shown, so a tab switch changes what the next menu
		// offers.
		menu.clear();
		/*
		 * According to activity action, set the menus
		 */
		if (mActivityAction.equalsIgnoreCase(ACTION_COMPOSE_MAIL)) {	
			menu.add(0, TO_ADDRESS, 0, R.string.to_menu).setIcon(R.drawable.ic_menu_add_cc_bcc);
			menu.add(0, CC_ADDRESS, 0, R.string.cc_menu).setIcon(R.drawable.ic_menu_add_cc_bcc);
			menu.add(0, BCC_ADDRESS, 0, R.string.bcc_menu).setIcon(R.drawable.ic_menu_add_cc_bcc);
			menu.add(0, DONE_ADDRESS, 0, R.string.done_menu).setIcon(R.drawable.ic_menu_mark);
		} else if (mActivityAction.equalsIgnoreCase(ACTION_EMAIL_FILTERS)) {
			// In filter mode the item is offered only while the device tab is showing, because it
			// returns the text of that tab's field.
			if (isNativeTabSelected)
				menu.add(0, FILTER_ADDRESS, 0, R.string.caldayview_addnew).setIcon(android.R.drawable.ic_menu_add);
			else {
				/* The filter option is only offered for the native tab,
				 * so the menu is cleared explicitly for the corporate tab
				 */
				menu.clear();
			}
		}
		return true;
	}

	/**
	 * API called when the user clicks 'GO' button in case of contact search
	 * from Corporate Directory
	 */
	void callGALSearch() {
		/* Display progress indicator */
		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.msg_searching_contacts));
		// Request code 33 is the one mHandler passes to finishActivity to close this progress
		// screen.
		startActivityForResult(i, 33);
		mSearchRetried = false;
		
		// Loading the account and searching both run off the UI thread; results reach the UI only
		// through mHandler messages.
		new Thread() {
			public void run() {
				AccountDAO		acd							= new AccountDAO(currentcontext); 
				Cursor						mAccountCursor	= null;
		        try {
		        	// Only the first row of the table is read. If the table is empty, the column
		        	// reads throw, and the catch block reports that as an error.
		        	mAccountCursor	= acd.select(currentcontext, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
		            mAccountCursor.moveToFirst();
		            account.setServerURL(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_NAME")));
		            account.setSSL(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("SSL")));
		            account.setUserName(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("USERNAME")));
		            account.setPassword(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PASSWORD")));
		            account.setDomain(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("DOMAIN")));
		            account.setServerType(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE")));
		            account.setIgnoreSSL(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("IGNORE_SSL")));
		            account.setPIN(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PIN")));
		            account.setConfirmPIN(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("CONFIRM_PIN")));
		            account.setAccount_Type(mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
		            // The cursor is closed before the search starts, so it is not held open during
		            // the network call; finally closes it only if it is still open.
		            mAccountCursor.close();
		            handleSearchRequest();
		        } catch (Exception e) {
		            // A failure loading the account is logged and reported to mHandler as an error.
		            e.printStackTrace();
		            // This message does not match either retry error, so case 0 shows it in an
		            // alert.
		            Message errMsgObj = mHandler.obtainMessage(0);
		            Bundle errData = new Bundle();
		            errData.putString("errMsg", "Unable to load the account.");
		            errMsgObj.setData(errData);
		            mHandler.sendMessage(errMsgObj);
		        } finally {
		        	if (mAccountCursor != null && !mAccountCursor.isClosed())
		        		mAccountCursor.close();
		        	if (acd != null)
		        		acd.close();
		        }
		    	
			}
		}.start();
	}
	
	/**
	 * Calls SearchGAL to handle the search request, handling the device policy first
	 * when required, and reports the result to mHandler.
	 */
	private void handleSearchRequest() {
		Message 				msgObj 				= new Message();
		Bundle 					data 				= new Bundle();
		PowerManager mgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running through policy handling and the search; each
		// of the three outcomes below releases it before posting its message.
		PowerManager.WakeLock wl = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();
		try {
			// Policy handling runs at most once per request because the flag is reset first; it
			// happens before the wipe check, so a wipe caused by the policy is caught below.
			if (flg449) {
				flg449 = false;
				EASController.getInstance(mApplication, account.getEmailAddress()).handlePolicy(account, mProgressViewLabelHandler);
			}
			if (PolicyHandler.flgWipe) {
				finishActivity(9);
				wl.release();
				// When the user confirms this alert, showDialog finishes the activity because the
				// wipe flag is set.
				data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msgObj.setData(data);
				msgObj.what = 0;
				mHandler.sendMessage(msgObj);
			} else {
				// No value comes back here; on success, case 1 of mHandler reads the results from
				// GALContactList.cGAL.
				EASController.getInstance(mApplication, account.getEmailAddress()).SearchGAL(mApplication.getApplicationContext(), account, mSearchArg);
				finishActivity(9);
				wl.release();
				// If the user cancelled the progress bar, the result list is not opened; the
				// cancel flag is then reset for the next search.
				if (!EASSync.mIsProgressBarCancelled) {
					mHandler.sendEmptyMessage(1);
				}
				EASSync.mIsProgressBarCancelled = false;
			}
		} catch (EASException e) {
			finishActivity(9);
			wl.release();
			// The exception message becomes errMsg, which is how the two server errors that allow
			// a retry reach case 0.
			data.putString("errMsg", e.getMessage());
			msgObj.setData(data);
			msgObj.what = 0;
			mHandler.sendMessage(msgObj);
		}
				
	}
	
    /**
     * Method used to show alert dialog at required places with message and action
     */
    void showDialog(String stmt) {
        AlertDialog 	dialog;
        
        dialog = new AlertDialog.Builder(ContactCompose.this)
            .setTitle(R.string.search_label)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(stmt)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // After a wipe, pressing OK also closes this screen.
                    if (PolicyHandler.flgWipe)
                    	finish();
                }
        }).create();
        dialog.show();
    }
    
	/**
	 * Option menu selection will be handled here
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case TO_ADDRESS: {
			handleSelectedContacts(1);
			return true;
		}
		case CC_ADDRESS: {
			handleSelectedContacts(2);
			return true;
		}
		case BCC_ADDRESS: {
			handleSelectedContacts(3);
			return true;
		}
		case DONE_ADDRESS: {
			// Returns all three lists, with an empty string for any list that was never added to,
			// and closes the screen.
			Intent intent = new Intent();
			intent.putExtra(ADD_TO, mAddTo);
			intent.putExtra(ADD_CC, mAddCc);
			intent.putExtra(ADD_BCC, mAddBcc);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		case FILTER_ADDRESS: {
			/*
			 * Return the entered contact as the filter address
			 */
			AutoCompleteTextView autoTVNativeAdds = (AutoCompleteTextView) findViewById(R.id.txtVwContNative);
			// Returns whatever is typed in the device field as the filter address.
			String selectedContacts = autoTVNativeAdds.getText().toString();
			Intent intentFilter = new Intent();
			intentFilter.putExtra(ADD_FILTER, selectedContacts);
			setResult(RESULT_OK, intentFilter);
			finish();
			return true;
		}
	   	default:
    		return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * @param cmd 1 for TO, 2 for CC, 3 for BCC
	 * Retrieve selected contacts from the autotext box and append them
	 * to the chosen address list
	 */
	private void handleSelectedContacts(int cmd) {
		AutoCompleteTextView autoTVNativeAdds = (AutoCompleteTextView) findViewById(R.id.txtVwContNative);
		String selectedContacts = autoTVNativeAdds.getText().toString();
		switch (cmd) {
			case 1: {
				// Adds a separator only when the list already has entries. For example, "a@x"
				// followed by "b@y" gives "a@x, b@y", while a first addition gives just "b@y".
				mAddTo = (mAddTo.length() == 0) ? "" : mAddTo + ", ";
				mAddTo += selectedContacts;
				break;
			}
			case 2: {
				mAddCc = (mAddCc.length() == 0) ? "" : mAddCc + ", ";
				mAddCc += selectedContacts;
				break;
			}
			case 3: {
				mAddBcc = (mAddBcc.length() == 0) ? "" : mAddBcc + ", ";
				mAddBcc += selectedContacts;
				break;
			}
			default: {
			}
		}
	    // Clear contents of edittext box after adding to the TO, CC or BCC list
	    autoTVNativeAdds.setText("");
	}
   	
	protected void onStop() {
		super.onStop();
		try {
			// Pairs with the registration in onResume; any exception from unregistering is
			// swallowed.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {
		}
	}
	
	protected void onResume() {
		super.onResume();
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}
	
	protected void onPause() {
		// isFinishing is read here rather than in onDestroy; onDestroy then clears
		// StringUtil.flgInsideApp only if the activity was not finishing at pause time.
		isFinish = isFinishing();
		super.onPause();
	}
	
    protected void onDestroy() {
    	if (!isFinish)
    		StringUtil.flgInsideApp = false;
		super.onDestroy();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		// A result for request code 0, which comes from GALContactList, is passed straight back to
		// this activity's caller and the screen closes; results from the progress screen (code 33)
		// are ignored.
		case COMP_EMAIL: {
			setResult(RESULT_OK, intent);
			finish();
		}
		}
	}
	
    /**
     * Listens for the "com.galmeren.eas.remotewipe" broadcast while the activity is resumed. It
     * then finishes the activity, clears the in-app flag and sets EASSync.iMenuCounter back to 1
     * when it is 3.
     */
    BroadcastReceiver				mWipeReceiver	= new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3) {
				EASSync.iMenuCounter = 1;
			}
		}
	};
}
