/*
 * Lets the user type a contact search string, checks it, and runs the search on a background
 * thread while a progress screen is shown. onCreate loads the stored account into the shared
 * static account and reads the CLASS, ACTION and ACTION_SPECIFIC extras. The Done button leads to
 * handleSearch, then callGALSearch, then handleSearchRequest, which hands a SyncCommand to
 * SyncManager. Replies come back through mHandler on the UI thread, which retries once on
 * provisioning errors, turns GALContactList.cGAL into display strings and opens GALContactList.
 * The lifecycle methods record the pause time and screen state so that onResume can ask for the
 * PIN again through PausePinEntry.
 */
package com.galmeren.eas.tabco.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
This class includes Show the GAL Search Page.
*/
public class SearchGAL extends Activity implements SyncConstants
{
 
	/**
	 * Holds the text of the last submitted search. handleSearch sets it on the UI thread and
	 * handleSearchRequest reads it on the worker thread; being static, it is shared by every
	 * instance.
	 */
	private static String sGALQuery = "";

	public static String sGALRange = "";
    
	private static final String ACTION_COMPOSE_MAIL = "compose_email";
    
    /**
     * Static and shared by all instances of this screen. onCreate overwrites its fields from the
     * first account row each time the activity is created, and the search command and the retry
     * logic both use and change it.
     */
    public static Account account = new Account();
    
	private static final String ACTION_EMAIL_FILTERS = "email_filters";
    
    /**
     * Captured in onPause from isFinishing() and read in onDestroy to decide whether to clear
     * StringUtil.flgInsideApp.
     */
    private boolean isFinish;
    
    private static final String ACTION_GAL_SEARCH = "gal_search";
	private static final String ACTIVITY_ACTION = "ACTION";
    private static final String ACTION_SPECIFIC = "ACTION_SPECIFIC";
    private static final String ACTION_EDIT_EVENT = "email_filters";
   
    Context mContext;
    /**
     * Display strings built by getContacts and passed to GALContactList; it stays null until
     * getContacts first runs with a non-null results array.
     */
    ArrayList<String> CONTACTS = null;
    /**
     * Set by mHandler when a provisioning error triggers the retry; handleSearchRequest clears it
     * and runs the policy handling before sending the search again.
     */
    boolean provisionRetryPending = false;
    /**
     * Limits the automatic retry to one per submitted search. handleSearch resets it, mHandler
     * sets it on the first retry, and so a second provisioning error is shown as a dialog.
     */
    boolean provisionRetried = false;
    Application mApplication;
	
    /**
     * Defaults to the search action and is replaced by a non-empty ACTION extra. It is compared
     * case-insensitively with the compose and filter actions to pick the list format and to decide
     * whether a picked result is passed back.
     */
    String mAction = ACTION_GAL_SEARCH;
    String mActionSpecific = "";
    
    // Time at which the activity was paused
    long pauseTimeout = 0;
    // Set while the screen is off
    boolean flgScreen = false;
    /**
     * Defaults to "GAL", and a non-empty CLASS extra replaces it. "OWA" changes the labels and is
     * forwarded to GALContactList, and any value other than "GAL" makes the search use command
     * type 116 instead of 115.
     */
    String CLASS = "GAL";
    
	/**
	 * Tracks screen on and off so that pause() can apply the screen-off rule. It is registered in
	 * onResume and unregistered in onDestroy or on the back key.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
				flgScreen=true;
			else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
				flgScreen=false;
		}
	};
	
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);    
        AccountDAO accountDao = new AccountDAO(this);    
        try
        {
        	// Clears the pause flag so that the first onResume after creation does not run the PIN
        	// check.
        	EASSync.flgOnPause = false;
            mContext = this;
            this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            mApplication = (Application)this.getApplication();	
            this.setContentView(R.layout.contact);
            
            TextView serach_string_label=(TextView) findViewById(R.id.txtVwSearchIndicator);
			
            // Reads the account table whose name is built from AccountUtils.ihashCode() and uses
            // only its first row. Any failure here or below is caught and printed, leaving the
            // screen only partly set up.
            Cursor mAccountCursor = accountDao.select(mContext, "DB_EAS_ACCOUNT"+AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
        	account.setServerURL(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_NAME")));
        	account.setSSL(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("SSL")));
        	account.setUserName(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("USERNAME")));
        	account.setPassword(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PASSWORD")));
        	account.setDomain(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("DOMAIN")));
        	account.setServerType(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE")));
        	account.setIgnoreSSL(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("IGNORE_SSL")));
        	account.setPolicy(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("POLICY")));
        	account.setEmailAddress(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("EMAIL")));
        	account.setPIN(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PIN")));
        	account.setConfirmPIN(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("CONFIRM_PIN")));
        	// getColumnIndexOrThrow throws IllegalArgumentException, so wrapping this one read
        	// keeps a missing column from skipping the account type read below.
        	try
        	{
        		account.setContactPref_Type(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("CONTACT_NATIVE")));
        	}
        	// The CONTACT_NATIVE column may be missing
    		catch(IllegalArgumentException e)
    		{}
        	account.setAccount_Type((short)mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
        	mAccountCursor.close();
        	// Account type 14 gets its own indicator text, and handleSearch also raises its
        	// minimum search length from 3 to 4.
        	if (account.getAccount_Type() == 14)
        	{
        		serach_string_label.setText(this.getString(R.string.lotusnotes_search_indicator));
        	}
            if (this.getIntent()!=null && this.getIntent().getStringExtra("CLASS")!=null)
            {
            	if (this.getIntent().getStringExtra("CLASS").length() > 0)
            		CLASS = this.getIntent().getStringExtra("CLASS").toString();
            }
            TextView txtlbl = (TextView)findViewById(R.id.lblContactTitle);
            // trim() lets a padded extra such as " OWA" still match, and the OWA label takes
            // precedence over the type 15 title.
            if (CLASS.trim().equals("OWA"))
            	txtlbl.setText(this.getString(R.string.contact_OWA_label));
            else if (account.getAccount_Type() == 15)
            	txtlbl.setText("Search GAL Contacts");
            final EditText txtSearch = (EditText)findViewById(R.id.txtContactSearch);
        	txtSearch.setHint(R.string.default_contact);
            if (this.getIntent()!=null && this.getIntent().getStringExtra("ACTION")!=null)
            {
            	if (this.getIntent().getStringExtra("ACTION").length() > 0)
            		mAction = this.getIntent().getStringExtra("ACTION");
            }
            
            if (this.getIntent()!=null && this.getIntent().getStringExtra("ACTION_SPECIFIC")!=null)
            {
            	if (this.getIntent().getStringExtra("ACTION_SPECIFIC").length() > 0)
            	mActionSpecific = this.getIntent().getStringExtra("ACTION_SPECIFIC");
            }
        	Button btnClear = (Button)findViewById(R.id.btnContactClear);
        	btnClear.setOnClickListener(new View.OnClickListener()
        	{
        		public void onClick(View v) 
        		{
        			txtSearch.setText("");
        			txtSearch.requestFocus();
        		}
        	});

        	// Done is the only way a search starts on this screen; focus is requested before the
        	// string is checked.
        	Button btnDone = (Button)findViewById(R.id.btnContactDone);
        	btnDone.setOnClickListener(new View.OnClickListener()
        	{
        		public void onClick(View v) 
        		{
        			txtSearch.requestFocus();
        			handleSearch();
        		}
        	});
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
        	// Closes the DAO even when setup throws.
        	if (accountDao != null)
        		accountDao.close();
        }      
    }    
    
    /**Shows the PIN entry screen if the inactivity timeout has passed*/
	
	void pause()
	{		 
		AccountDAO accountDao = new AccountDAO(this);
		Cursor mAccountCursor = null;
		try
		{
	    	mAccountCursor = accountDao.select(mContext, "DB_EAS_ACCOUNT"+AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
	    	String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
	    	int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
	    	int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
	    	String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
	    	// A positive INACTIVE_TIME counts as minutes when SERVER_TYPE is "2.5" and as seconds
	    	// otherwise, so 5 gives 300000 ms or 5000 ms. Otherwise a REMEMBER_PIN of 1, 3 or 5
	    	// counts as minutes, so 3 gives 180000 ms, and any other case leaves 0.
	    	long timeout = 0;
	    	if (iInactivity_timeout > 0)
	    	{
	    		if (sServerType.equals("2.5"))
	    			timeout = iInactivity_timeout*60*1000;
	    		else
	    			timeout = iInactivity_timeout*1000;
	    	}
	    	else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)
				timeout = iPromptPin*60*1000;
			mAccountCursor.close();
			
			//Calculate the timeout variant
	    	Calendar cal = Calendar.getInstance();
	    	// Milliseconds since onPause stored pauseTimeout, compared with the timeout worked out
	    	// above.
	    	long timeVariant = cal.getTimeInMillis() - pauseTimeout;
	    	
	    	// After the screen went off, the PIN is asked for only when the elapsed time reaches
	    	// the timeout, either from a positive INACTIVE_TIME or, with INACTIVE_TIME -1, from a
	    	// REMEMBER_PIN of 1, 3 or 5. The flag is cleared so that the next resume uses the
	    	// screen-on rule.
	    	if (flgScreen)
	    	{
	    		flgScreen=false;
	    		
	    		if ((iInactivity_timeout > 0 && timeVariant >= timeout)
		    			|| (iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)))
		    	{
	    			// Marks a pending PIN entry in shared EASSync state before starting
	    			// PausePinEntry with request code 25, whose result onActivityResult checks for
	    			// a wipe.
	    			EASSync.bPinEntry = true;
			    	if (EASSync.iDeviceWipe == -1)
			    		EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;				
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
		    	}
	    	}
	    	else
	    	{
	    		// With the screen on, a REMEMBER_PIN of 0 always asks. A value of 24 asks when
	    		// LAST_LOGIN differs from today's day of month as text, so day 7 is compared with
	    		// "7". A value of 1, 3 or 5 asks once the elapsed time reaches the timeout.
	    		if (iPromptPin == 0 || (iPromptPin == 24 && !sLastLogin.equals(cal.get(Calendar.DAY_OF_MONTH)+""))
		    			|| (timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)))
		    	{
	    			EASSync.bPinEntry = true;
			    	if (EASSync.iDeviceWipe == -1)
			    		EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;				
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
		    	}
	    	}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// On success the cursor was already closed above, so it is only closed here when an
			// exception came first.
			if (mAccountCursor != null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if (accountDao != null)
				accountDao.close();
		}
	}
	
	@Override
    protected void onPause() 
    {
		super.onPause();
		isFinish = this.isFinishing();
		// Raising this flag and storing the pause time lets onResume run pause() and measure the
		// time away. onActivityResult lowers the flag again, so coming back from a screen this one
		// started does not ask for the PIN.
		EASSync.flgOnPause = true;
		Calendar cal=Calendar.getInstance();
    	cal.setTime(cal.getTime());
    	pauseTimeout = cal.getTimeInMillis();
    }
	
	/*** Finishes the activity on a remote wipe*/
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent) 
        {
			// Closes this screen on the wipe broadcast and resets shared navigation state, putting
			// a menu counter of 3 back to 1.
			SearchGAL.this.finish();
			StringUtil.flgInsideApp = false;
			if(EASSync.iMenuCounter == 3)
				EASSync.iMenuCounter = 1;
        }
	};
	@Override
    protected void onStop() 
    {
		super.onStop();
		try
		{
			// Unregistering a receiver that is not registered throws IllegalArgumentException, so
			// failures are ignored. The screen receiver stays registered until onDestroy or the
			// back key.
			this.unregisterReceiver(mWipeReceiver);
		}
		catch (Exception e)
		{}
	}
	
	/**Registers the remote wipe and screen receivers on resume*/
	@Override
    protected void onResume() 
    {
		super.onResume();
		// Call for Remote Wipe
		this.registerReceiver((mWipeReceiver), new IntentFilter("com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		this.registerReceiver(mReceiver,filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(mReceiver,filter1);
		// Runs the PIN check only when onPause raised the flag and nothing has cleared it since.
		if (EASSync.flgOnPause)
		{
			EASSync.flgOnPause = false;
			pause();
		}
    }
	
	/**Remove the receiver*/
	
	@Override
	protected void onDestroy() 
    {
		// Only a destroy that was not already finishing at pause time clears flgInsideApp.
		if (!isFinish)
    		StringUtil.flgInsideApp = false;
		EASController.TOMAINMENU=true;
		try
		{
			this.unregisterReceiver(mReceiver);
		}
		catch (Exception e)
		{}
		super.onDestroy();
	}
	
	/**
	 * Handles the back key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Any key first clears TOMAINMENU. Only back sets it again and drops the screen receiver
		// before the default handling, which finishes the activity.
		EASController.TOMAINMENU = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				EASController.TOMAINMENU = true;
				try
				{
					EASSync.flgOnPause = false;
					unregisterReceiver(this.mReceiver);
				}
				catch (Exception e)
				{

				}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Validates the GAL search string
	 */
	private void handleSearch()
	{
		EditText txtSearch = (EditText)findViewById(R.id.txtContactSearch);
		sGALQuery = txtSearch.getText().toString();
		
		// The checks run in order, so an empty string gets its own message. With type 14, "abc" is
		// refused for needing 4 characters; with other types, "ab" is refused for needing 3. A
		// string that passes the length checks goes through StringUtil.textValidation, and a true
		// result rejects it.
		if (sGALQuery.length()==0)
			showDialog("Enter the search string");
		else if (account.getAccount_Type() == 14 && sGALQuery.length() < 4)
			showDialog("Your search string must contain at least 4 characters");
		else if (sGALQuery.length() < 3)
			showDialog("Your search string must contain at least 3 characters");
		else if (StringUtil.textValidation(sGALQuery))
			showDialog(this.getString(R.string.search_alert));
		else
		{		
			// A new search typed by the user allows one automatic provisioning retry again.
			provisionRetried = false;
			callGALSearch();
		}
	}
	
	/**
	 * Set the Return value for the respective task 
	 */
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) 
    {
        super.onActivityResult(requestCode, resultCode, intent);
        try
        {
        	// onActivityResult runs before onResume, so clearing the flag here keeps a return from
        	// the progress, list or PIN screens from triggering pause().
        	EASSync.flgOnPause = false;
        	// A wipe during any child screen ends this one after removing the screen receiver.
        	if (PolicyHandler.flgWipe)
    		{
        		try
                 {
                   unregisterReceiver(mReceiver);
                 }
                 catch(Exception e)
                 {}  
        		finish();   // calling finish() to finish the activity
    		}
        	else
        	{
		        switch (requestCode) 
		        {
			        // Request 11 is the contact list. For the compose and filter actions, an OK
			        // result is passed back unchanged to the caller of this screen, and this
			        // screen closes.
			        case 11:
			        	if ((mAction.equalsIgnoreCase(ACTION_COMPOSE_MAIL) || mAction.equalsIgnoreCase(ACTION_EMAIL_FILTERS)) && 
			        			(resultCode == Activity.RESULT_OK))
			        	{
							setResult(RESULT_OK, intent);
							finish();
			        	}
			        	break;
			        // Request 25 is PausePinEntry; only a wipe flag ends the screen here.
			        case 25:
			        	if (PolicyHandler.flgWipe)
			    		{
			        		try
			                 {
			                   unregisterReceiver(mReceiver);
			                 }
			                 catch(Exception e)
			                 {}
			        		finish();   // calling finish() to finish the activity
			    		}
			        	break;
			    	 default:
			        	break;
		        }
        	}
        }
        catch (Exception e)
        {}
    }
	
	/**Show the Dialog based on the respective scenarios*/
	void showDialog(String stmt)
    {
    	AlertDialog dialog = new AlertDialog.Builder(SearchGAL.this)
		.setTitle(R.string.search_label)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(stmt)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				// After a wipe, dismissing any alert closes the screen.
				if (PolicyHandler.flgWipe)
					SearchGAL.this.finish();
			}
		})
		.create();
    	dialog.show();
    }

	
	
    /**
	 *Progressbar view called to show the Dialog and redirect to the  progress bar page
	 */
	
	void callGALSearch()
	{
		// Clears the cancel flag that both handlers check, then opens ProgressView with request
		// code 33 so that later code can close it with finishActivity(33).
		EASSync.mIsProgressBarCancelled = false;
		Intent i = new Intent(SearchGAL.this, ProgressView.class);
        String sTitle = this.getString(R.string.msg_searching_contacts);
        if (CLASS.trim().equals("OWA"))
        	sTitle = this.getString(R.string.msg_searching_OWA_contacts);
		i.putExtra("PROGRESSBAR_LABEL", sTitle);
		this.startActivityForResult(i, 33);
    	// The search runs on a new thread so the UI thread stays free; its results return only
    	// through mHandler and mProgressViewLabelHandler.
    	new Thread() {
            public void run()
            {
                handleSearchRequest();
            }
        }.start();
	}
	
	/** Handles the search request */
    private void handleSearchRequest()
    {
    	try {
    		SyncCommand cmd = new SyncCommand();
			cmd.account = account;
			// Both handlers were created on the UI thread, so messages the sync code sends to them
			// are handled there.
			cmd.handler = mHandler;
	        cmd.context = mApplication.getApplicationContext();
	        cmd.app = mApplication;
	        cmd.progressHandler = mProgressViewLabelHandler;
	        	
    		// A wiped device cannot search
    		if (PolicyHandler.flgWipe)
    		{
    			// With the wipe flag set, the progress screen is closed and a what 0 error is
    			// posted, which mHandler shows as a dialog.
    			finishActivity(33);
    			Message msgObj = new Message();
    			Bundle data = new Bundle();
    			data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
    			msgObj.setData(data);
    			msgObj.what = 0;
    			mHandler.sendMessage(msgObj);
    		}
    		else
    		{
	    		// Set only by mHandler's retry, so the policy step runs just before the repeated
	    		// search and not on a first attempt.
	    		if (provisionRetryPending)
				{
	    			provisionRetryPending = false;
	    			EASController.getInstance(mApplication, account.getEmailAddress()).handlePolicy(account, mProgressViewLabelHandler);
				}
	    			
	    		// "GAL" sends command type 115 and any other CLASS sends 116. Both carry the same
	    		// query, and mHandler treats replies 115 and 116 the same way.
	    		if (CLASS.trim().equals("GAL"))
		    	{
	    			cmd.cmdType = 115;
	    			cmd.data = sGALQuery;
		    	}
	    		else
	    		{
	    			cmd.cmdType = 116;
	    			cmd.data = sGALQuery;
	    		}
	        	SyncManager.getInstance(account.getEmailAddress()).execute(cmd);	
    		}
        }
        catch (EASException e) 
        {
        	// Failures from the sync layer reach the user the same way as the wipe case, as a what
        	// 0 message carrying the exception text.
        	finishActivity(33);
        	Message msgObj = new Message();
        	Bundle data = new Bundle();
        	data.putString("errMsg", e.getMessage());
        	msgObj.setData(data);
        	msgObj.what = 0;
        	mHandler.sendMessage(msgObj);
        }
    }
    
    /** Handler for Updation the count value in the progress bar dialog */
	Handler mProgressViewLabelHandler = new Handler()
	{
    	public void handleMessage(Message msg)
    	{
    		// Progress updates are forwarded by their what code to ProgressView's static handler,
    		// unless the user cancelled the progress screen.
    		if (!EASSync.mIsProgressBarCancelled)
    		{
	    		ProgressView.mHandler.sendEmptyMessage(msg.what);
    		}
    	}
    };
	
	/**Redirect to the Contact List page if suppose the result is Obtained*/
	private Handler mHandler = new Handler()
    {
		public void handleMessage(Message msg) 
        {
			// The progress screen is closed for every reply, whether success or error.
			finishActivity(33);
            switch (msg.what)
            {
            	case 0:
            		// The first "Device Provisioning required" or "Synchronization not enabled"
            		// error starts one silent retry; any other error, or a second one, is shown. A
            		// provisioning error also clears the stored policy before the retry, and
            		// handleSearchRequest then calls handlePolicy.
            		if (!provisionRetried && (msg.getData().getString("errMsg").equals("Device Provisioning required") || msg.getData().getString("errMsg").equals("Synchronization not enabled")))
            		{
            			provisionRetried = true;
            			provisionRetryPending = true;
            			
            			if (msg.getData().getString("errMsg").equals("Device Provisioning required"))
        					account.setPolicy("");
            			
        				callGALSearch();
        			}
        			else
        				showDialog(msg.getData().getString("errMsg"));
            		break;
            	case 115:
            	case 116:
            		// A successful reply is acted on only while the screen is in the foreground
            		// and not cancelled. It then posts message 1 to itself to build and show the
            		// results.
            		if (!EASSync.flgOnPause)
            		{
	    				finishActivity(33);
	            		if (!EASSync.mIsProgressBarCancelled){
	            			mHandler.sendEmptyMessage(1);	
	            		}
            		}
            		break;
            	case 1:
            		 getContacts();
            		 // No results means no list, an empty list, or a blank first entry; a contact
            		 // with no name parts yields an empty string in the plain format.
            		 if(CONTACTS == null || CONTACTS.size() == 0 || CONTACTS.get(0).trim().length() == 0)
            		 {
            			 
            			AlertDialog dialog = new AlertDialog.Builder(SearchGAL.this)
            			  .setTitle(R.string.search_results_label)
            			    .setIcon(android.R.drawable.ic_dialog_alert)
            			    .setMessage(R.string.no_result_found)
                			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                			    public void onClick(DialogInterface dialog, int which) {
                			    }
                			 })
                			  .create();
                			dialog.show();
                	}
                    else{
                    	// Results go to GALContactList with request code 11, along with the action
                    	// extras and CLASS "OWA" when set, so that its chosen result can be passed
                    	// back in onActivityResult.
                    	Intent i = new Intent(mContext,GALContactList.class);
                		
                		Bundle extra = new Bundle();
                		extra.putString(ACTIVITY_ACTION, mAction);
                		extra.putString(ACTION_SPECIFIC, mActionSpecific);
                    	extra.putStringArrayList("GALContacts", CONTACTS);
                    	i.putExtras(extra);
                    	if (CLASS.trim().equals("OWA"))
                    		i.putExtra("CLASS", "OWA");
                    	startActivityForResult(i, 11);
                    }
                    break;
            	default:
            		super.handleMessage(msg);	
            }
        }
    };
    
    /**Builds the contact list from the GAL search results*/    
    void getContacts()
    {
		// When the search left no results array, CONTACTS keeps its previous value, so case 1 may
		// reuse an older list or see null.
		if (GALContactList.cGAL == null)
			return;
		int len = GALContactList.cGAL.length;
    	CONTACTS = null;
    	CONTACTS = new ArrayList<String>();
    	for (int i=0; i<len; i++)
    		{
		    	 // Name parts are joined with spaces and empty ones are skipped. First "A", an
		    	 // empty middle and last "B" give "A B"; a middle name with no last name leaves a
		    	 // trailing space.
		    	 StringBuffer sTemp = new StringBuffer();
		    	 try
		    	 {
			    	// A null field throws NullPointerException and the contact is skipped, but
			    	// entries already added for it stay in the list.
			    	if (GALContactList.cGAL[i].getFirstName().length() > 0)
			    		sTemp.append(GALContactList.cGAL[i].getFirstName()+" ");
			    	if (GALContactList.cGAL[i].getMiddleName().length() > 0)
			    		sTemp.append(GALContactList.cGAL[i].getMiddleName()+" ");
			    	if (GALContactList.cGAL[i].getLastName().length() > 0)
			    		sTemp.append(GALContactList.cGAL[i].getLastName());
			    	
			    	sTemp.toString();
			    	
			    	// For the compose and filter actions, each non-empty e-mail field becomes its
			    	// own entry: the name, then the address in angle brackets. One contact can
			    	// therefore give up to three entries or none, while other actions give one
			    	// name-only entry per contact.
			    	if (mAction.equalsIgnoreCase(ACTION_COMPOSE_MAIL) || mAction.equalsIgnoreCase(ACTION_EMAIL_FILTERS))
			    	{
			    		String sEmail;
			    		if (GALContactList.cGAL[i].getEmail1().length() > 0)
			    		{
			    			sEmail = sTemp.toString()+" <"+GALContactList.cGAL[i].getEmail1()+">";
			    			CONTACTS.add(sEmail);		    			
			    		}
			    		if (GALContactList.cGAL[i].getEmail2().length() > 0)
			    		{
			    			sEmail = sTemp.toString()+" <"+GALContactList.cGAL[i].getEmail2()+">";
			    			CONTACTS.add(sEmail);		    					    			
			    		}
			    		if (GALContactList.cGAL[i].getEmail3().length() > 0)
			    		{
			    			sEmail = sTemp.toString()+" <"+GALContactList.cGAL[i].getEmail3()+">";
			    			CONTACTS.add(sEmail);		    								    			
			    		}
			    	}	
			    	else
			    		CONTACTS.add(sTemp.toString());
		    	 }
		    	 catch( NullPointerException e)
		    	 {
		    		 // Skip this entry and keep the remaining results.
		    		 continue;
		    	 }
    		}
    }
    
    private void log(String msg)
    {
    }
}
