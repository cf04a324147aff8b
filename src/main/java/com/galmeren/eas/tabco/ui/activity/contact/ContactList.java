/*
 * Shows the contacts stored for the selected account as a list with a search box, an account
 * spinner and navigation buttons, and lets the user view, edit, delete, sync or copy contacts into
 * the phone's own address book. Loading runs on worker threads: loadContacts fills the static
 * contactFetchBean array and the parallel aName, aPhone and flgCheck arrays, then posts numbered
 * messages to mHandler, which builds adapters and sets texts on the main thread. Much state is
 * shared through public static fields, and a list position is also the index into
 * contactFetchBean. After any change the activity finishes and starts a fresh copy of itself. A
 * progress screen started with request code CONTACT_LIST is closed again with
 * finishActivity(CONTACT_LIST).
 */
package com.galmeren.eas.tabco.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the touch listener for the four navigation buttons and as the item-selected listener for
 * the account spinner.
 */
public class ContactList extends Activity implements SyncConstants, View.OnTouchListener, AdapterView.OnItemSelectedListener
{		
	/**
	 * Read by the MENU_VIEW result handler: when neither this nor flgDel is set after the view
	 * screen returns, the list is not reloaded; that handler clears it.
	 */
	public static boolean flgAddEdit 				= false;	
	/**
	 * Makes loadContacts read the database again and is cleared there; the ADD_CONTACT result sets
	 * it.
	 */
	public static boolean flgDel 					= false;
	/**
	 * Suggestion strings for the search box, one per listed contact; its size also caps adding at
	 * 2000 and is the second title number in search mode.
	 */
	public static ArrayList<String> arrContacts 				= null;
	ArrayAdapter ContactsAdapter;
	/**
	 * Number of usable entries in contactFetchBean after loadContacts trims unfilled tail slots; 0
	 * means the list shows one placeholder row, which the click and menu handlers test for.
	 */
	public static int count							= 0;
	AutoCompleteTextView txtContact;			
	ContactListAdapter adptrContacts			= null;
	/**
	 * Full record of the contact last chosen, read by fetchContacts; AddToNative(false) copies
	 * this record.
	 */
	public static ContactBean contactBean 		= null;
	/**
	 * Search results array, dropped whenever the list is created or a search returns.
	 */
	public static ContactBean[] contactSearchBean	= null;
	/**
	 * Summary records in list order; a row position is the index into this array.
	 */
	public static ContactBean[] contactFetchBean 	= null;
	/**
	 * Row position of the long-pressed or key-selected contact, or -1 when the list reports no
	 * selection.
	 */
	private int mSelectedItemId					= 0;
	/**
	 * Menu item ids; MENU_VIEW is also a request code, so the MENU_VIEW case of onActivityResult
	 * handles returns from the view screen.
	 */
	private final int MENU_ADD					= 1;
	private final int MENU_VIEW					= 2;
	private final int MENU_EDIT					= 3;
	private final int MENU_DELETE				= 4;
	private final int MENU_REFRESH				= 5;
	/**
	 * Request codes; CONTACT_LIST serves both the progress screen and restarted copies of this
	 * list, so finishActivity(CONTACT_LIST) closes whatever child was started with it.
	 */
	private final int ADD_CONTACT				= 6;
	private final int EDIT_CONTACT				= 7;
	private final int DELETE_CONTACT			= 8;
	private final int CONTACT_LIST				= 9;
	private final int MENU_CALL					= 10;
	private final int MENU_SMS					= 11;
	private final int SEND_SMS					= 12;	
	private final int MENU_NATIVE				= 13;
	private final int MENU_NATIVE_ALL			= 14;	
	private final int SEARCH_CON				= 15;
	private final int MENU_SEARCH_OWA			= 16;
	private final int MENU_UNIVERSAL_CONTACTS	= 17;
	
	
	/**
	 * Cleared by the MENU_VIEW result; loadContacts uses its own parameter of the same name
	 * instead of this field.
	 */
	public static boolean flgSearch				= false;
	/**
	 * When true, loadContacts marks every row as checked in flgCheck; nearly every action clears
	 * it first.
	 */
	public static boolean flgSelectAll			= false;
	/**
	 * Trimmed search text taken from the suggestion box when a search starts and passed on to the
	 * results screen.
	 */
	public static String sQuery					= "";	
	
	/**
	 * Id of the progress dialog built in onCreateDialog; onTouch shows it with the literal 19, and
	 * onPause and onResume dismiss it.
	 */
	private static final int DIALOG2_KEY		= 19;
	/**
	 * Title and search text are computed on worker threads and applied by mHandler cases 6, 8, 9
	 * and 7.
	 */
	private static String title					= null;
	private static String txftext				= null;
	boolean flgKeydown 							= false;
	/**
	 * Set by the single retry in mHandler case 0 so the next handleContactSync runs the policy
	 * step before syncing; cleared when used.
	 */
	boolean flg449 								= false;
	/**
	 * Limits that retry to one per refresh; MENU_REFRESH clears it again.
	 */
	boolean policyRetried						= false;
	Account account								= new Account();		
	/**
	 * Parallel arrays with one slot per row, rebuilt by loadContacts; the list adapter reads names
	 * and phones, while delete and the phone copy read flgCheck.
	 */
	private String aName[]						= null;
	private String aPhone[]						= null;
	private boolean flgCheck[]					= null;
	ListView mListView;
	boolean flgResults							= false;
	/**
	 * Time in milliseconds at the last onPause, used by pause() to measure how long the screen was
	 * away.
	 */
	long pauseTimeout 							= 0;   	
	/**
	 * True once the screen has turned off since the last PIN check; set by mReceiver and cleared
	 * by pause() and accountPin().
	 */
	boolean flgScreen							= false;
	/**
	 * Labelled number for the context-menu contact, such as "Work 555 1234"; the call and SMS
	 * handlers cut off the label.
	 */
	String sPhoneNumber							= null;
	protected ArrayAdapter<String> maAdapter;
	protected int mPos;
	private Spinner spinner						= null;
	private CollectionSyncUtils con				= null;
	/**
	 * Touch gate for the navigation buttons: onTouch acts only while it is 0 and then raises it;
	 * pause, resume, focus gain and setEventZero reset it.
	 */
	private int eventcount						= 0;	
    private static boolean MDMNative			= true;
    private static Context pingContext 			= null ; 
    /**
     * Partial wake lock held during a manual sync, acquired in handleContactSync.
     */
    PowerManager.WakeLock wl;
    TextView txtLabel;
    Context mycontext;
    private boolean isFinish;
    Context mContext;
    /**
     * Email of the account last shown, compared in onResume with AccountUtils.selectedAccount to
     * decide whether to reload the account.
     */
    protected static String mSelection;

	/**
	 * Builds the cancelable indeterminate progress dialog for DIALOG2_KEY; any other id falls
	 * through to the platform default.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG2_KEY:
            dialog = new ProgressDialog(this);
            ((ProgressDialog)dialog).setMessage("Please wait while loading...");
            ((ProgressDialog)dialog).setIndeterminate(true);
            ((ProgressDialog)dialog).setCancelable(true);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
	
	/**
	 * Stops and drops the shared CollectionSyncUtils timer whenever this screen comes back, as
	 * onCreate and onResume also do.
	 */
	@Override    	
	protected void onRestart() {
		super.onRestart();    	
		if(CollectionSyncUtils.mytimer!=null)
		{	
			CollectionSyncUtils.mytimer.cancel();
			CollectionSyncUtils.mytimer = null;
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		// Clearing the static result arrays means loadContacts reads the database afresh for each
		// new instance.
		EASSync.flgOnPause 		= false;
		contactSearchBean		= null;
		contactFetchBean 		= null;
		if(CollectionSyncUtils.mytimer!=null)
		{	
			CollectionSyncUtils.mytimer.cancel();
			CollectionSyncUtils.mytimer = null;
		}	
		mContext 				= getApplication( );
		// requestFeature has to run before setContentView, otherwise the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.contact_list);
		txtLabel 				= (TextView)findViewById(R.id.lblContacts);
		final ImageView img = (ImageView)findViewById(R.id.imgContact);
		findViewById(R.id.titlelay).setVisibility(View.VISIBLE);
		img.setImageResource(android.R.drawable.ic_menu_search);
		
		loadAccount( );		
		Button People = (Button) findViewById(R.id.eml1);
		People.setVisibility(View.VISIBLE);
		People.setClickable(true);	
		People.setFocusable(true);		
		People.setEnabled(true);
		People.setOnTouchListener(this);
		
		Button dayview = (Button) findViewById(R.id.cal1);
		dayview.setClickable(true);
		dayview.setFocusable(true);		
		dayview.setEnabled(true);
		dayview.setOnTouchListener(this);
		
		Button MM = (Button) findViewById(R.id.rs1);
		MM.setVisibility(View.VISIBLE);
		MM.setClickable(true);
		MM.setFocusable(true);		
		MM.setEnabled(true);
		MM.setOnTouchListener(this);
		
		Button Task = (Button) findViewById(R.id.ts1);
		
		// The tasks button is shown and wired only for account types 13 and 17; for any other type
		// it is removed from layout with GONE.
		switch(account.getAccount_Type())
		{
			case 13:
			case 17:
			Task.setVisibility(View.VISIBLE);
			Task.setClickable(true);
			Task.setFocusable(true);
			Task.setEnabled(true);
			Task.setOnTouchListener(this);
			  break;
			default:
			Task.setVisibility(View.GONE);
			break;	
		}
		
		mycontext =this;
		txtLabel 				= (TextView)findViewById(R.id.lblContacts);
		final ImageView img1 = (ImageView)findViewById(R.id.imgContact);
		img1.setImageResource(android.R.drawable.ic_menu_search);
		// When the MDMUSER preferences forbid multiple accounts and hold an email, that email
		// becomes the selected account before the spinner is built, so the spinner starts on it.
		SharedPreferences accountslist = getSharedPreferences("ACCOUNTS", 0);
		HashMap <String, String> mp = (HashMap<String, String>) accountslist.getAll();
		SharedPreferences mdm = getSharedPreferences("MDMUSER", 0);
		boolean ma = mdm.getBoolean("ALLOW_MULTIPLEACC", true);
		String mdmemail = null;
		if(!ma)
		{
			mdmemail = mdm.getString("EMAIL", null);
		}
		String mailidlist[] = new String[mp.size()];
		Collection<String> listCol = mp.values();
		ArrayList<String> listOfCookies = new ArrayList<String>(listCol);		 
		if(!ma && mdmemail!=null)
		{
			List<String> ls = new ArrayList<String>();
			ls.add(mdmemail);
			AccountUtils.selectedAccount=mdmemail;

		}
		// Builds the spinner and sets mPos and mSelection before any contact loading starts.
		refreshSpinnerView();

		// The progress screen opens first; the loader thread closes it with
		// finishActivity(CONTACT_LIST) on success and on failure.
		Intent i1 = new Intent(this, com.galmeren.eas.tabco.ui.activity.ProgressView.class);
		i1.putExtra("PROGRESSBAR_LABEL", getString(R.string.status_loading_contacts));
		i1.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i1, CONTACT_LIST);
		
		txtContact = (AutoCompleteTextView)findViewById(R.id.txtContact);
		txtContact.setHint(R.string.default_contact);		
		sQuery				= "";
		// Loading runs on this worker thread, which first spins until any running contact sync
		// clears PingHandler.flgContactSync.
		new Thread() {
			
			public void run() {	
				
				// wait until a running contact sync has finished
				while(PingHandler.flgContactSync)
				{
					
				}
			try
			{
				// loadContacts reads the SEARCH and QUERY extras; with SEARCH true and exactly one
				// match it finishes this screen and opens that contact directly.
				if(account==null)
					loadAccount( );
				 log("onCreate account"+account );
				loadContacts( getIntent().getBooleanExtra("SEARCH",false), getIntent().getStringExtra("QUERY"));
				txftext 			= sQuery;
				// Posts 7 (search text), then 2 (suggestion adapter) and later 3; loadContacts has
				// already posted 5, which builds adptrContacts, and the handler runs messages in
				// posting order, so the adapter exists when case 3 runs.
				mHandler.sendEmptyMessage(7);
				ContactsAdapter 	= new ArrayAdapter (mContext,android.R.layout.simple_dropdown_item_1line, arrContacts.toArray());
				mHandler.sendEmptyMessage(2);	
				// Choosing a suggestion and tapping the search icon behave alike: empty text shows
				// a prompt, anything else opens the results screen with request code SEARCH_CON.
				txtContact.setOnItemClickListener(new AdapterView.OnItemClickListener(){					
	    			public void onItemClick(AdapterView <?>arg0, View arg1, int arg2, long arg3) 
	    			{	 
	    	                 flgSelectAll	= false; 	    	                 
	    	                 sQuery = ((AutoCompleteTextView) findViewById(R.id.txtContact)).getText().toString().trim();	    	          
	     	        		
	    	                 if(sQuery.length()==0)
	    	                	 showDialog("Enter the search string");
	     	        		else
	     	        			searchContact();
	    	        }    
				});
				img1.setOnClickListener(new View.OnClickListener() 
				{			      
	    			public void onClick(View v) 
	    			{	    				
	    				flgSelectAll	= false;
	    				sQuery = ((AutoCompleteTextView) findViewById(R.id.txtContact)).getText().toString().trim();
	    				
 	        		
	    				  if(sQuery.length()==0)
	    					  showDialog("Enter the search string");
		        		else
		        			searchContact( );
				    	        
	    			}
					} );
				mListView = (ListView) findViewById(R.id.listcontacts);			
				mListView.setCacheColorHint(0);
				// A tap while count is 0 hits the placeholder row and does nothing; otherwise the
				// position indexes contactFetchBean, the full record is read by its client id, and
				// the view screen receives the position as ID.
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{	
					public void onItemClick(AdapterView<?> arg0,View view, int pos, long id) 
					{			
						flgSelectAll	= false;
						log("...........onItemClick............list pos...."+pos);
						if(count==0)
						{
							return;
						}
						
						contactBean = fetchContacts((Integer.parseInt(contactFetchBean[pos].getClientId()) ));		
						log("...........onItemClick...........ClientId...."+contactBean.getClientId());
						
						Intent iConView 	= new Intent(mContext, ViewContact.class);	
						Bundle bView 		= new Bundle();
						bView.putBoolean("SEARCH",false);						
						bView.putInt("ID",pos);
						iConView.putExtras(bView);					
						startActivityForResult(iConView, MENU_VIEW);				
					}     	
				});				
				// Long press only records the row position for onCreateContextMenu; returning
				// false lets the context menu open as usual.
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
	        	{	          
	    			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,	int arg2, long arg3) 
	    			{ 
	    				mSelectedItemId = (int)arg3;
	    				log("........setOnItemLongClickListener......list pos...."+mSelectedItemId);	    			
	    				return false;					
	    			}				
	        	});
				
				
				// Skipped when a search found exactly one contact, because loadContacts has then
				// already finished this screen and opened that contact.
				if(count!=1 || !getIntent().getBooleanExtra("SEARCH",false))
	            {
					if(aName.length==0)					
						return;
					mHandler.sendEmptyMessage(3);
					registerForContextMenu(mListView);
	            }
				
				finishActivity(CONTACT_LIST);	

			} catch(Exception e) {
				// Any failure closes the progress screen and hands the exception message to
				// mHandler case 0 for display.
				e.printStackTrace( );	
				finishActivity(CONTACT_LIST);
				Message msgObj 	= new Message();
				Bundle data 	= new Bundle();
				data.putString("errMsg",e.getMessage());
				msgObj.setData(data);
				msgObj.what 	= 0;
				mHandler.sendMessage(msgObj);
			}
		} }.start();		
	}
	

	/**
	 * isFinish, captured in onPause, tells whether this instance is finishing; flgInsideApp is
	 * cleared only when it is not. TOMAINMENU is set true either way.
	 */
	@Override
	protected void onDestroy() {		
		if(!isFinish)
			StringUtil.flgInsideApp=false;
		EASController.TOMAINMENU =true;
		
		super.onDestroy();		
		finishActivity(33);
		try
		{
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is ignored here and at the other unregister calls in this class.
			unregisterReceiver(mReceiver);
		}
		catch(Exception ex)
		{
		}
		
	}

	/**
	 * Alert titled with the search label; its OK button finishes the screen when
	 * PolicyHandler.flgWipe is set and otherwise just closes the alert.
	 */
	void showDialog(String stmt)
	{
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.search_label)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(stmt)
		.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{							
				
				if(PolicyHandler.flgWipe)
				{					
					try
		            {					
		            unregisterReceiver(mReceiver);
		            }
		            	catch(Exception ex)
		            	{

		            	}					
					finish();
					
				}
			}
		})
		.create();
		dialog.show();			
	}
	
	/**
	 * Replaces account with a fresh Account before querying, so after any failure the field holds
	 * an empty Account rather than the previous one. The table name comes from
	 * AccountUtils.ihashCode() and only the first row is read.
	 */
	void loadAccount( )
	{		
		AccountDAO acd = new AccountDAO(this);	
		
		try
		{  			
			account 		= null;
			account			= new Account();
			Cursor mAccountCursor = acd.select(mContext,"DB_EAS_ACCOUNT"+AccountUtils.ihashCode());
			try {
						
			mAccountCursor.moveToFirst();			
			account.setServerURL(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_NAME")));			
			account.setSSL(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("SSL")));			
			account.setUserName(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("USERNAME")));			
			account.setPassword(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PASSWORD")));			
			account.setDomain(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE")));         	
			account.setPolicy(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("POLICY")) );         	
			account.setEmailAddress(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("EMAIL")));			 
			account.setIgnoreSSL(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("IGNORE_SSL")));			 
			account.setPIN(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PIN")));			 
			account.setConfirmPIN(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("CONFIRM_PIN")));
			// CONTACT_NATIVE has its own try because getColumnIndexOrThrow throws
			// IllegalArgumentException for an absent column; the contact preference then keeps the
			// Account default and the account type is still read.
			try
			{
				account.setContactPref_Type(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("CONTACT_NATIVE")));			
			}
			catch(IllegalArgumentException ex)			
			{			
			}
			account.setAccount_Type(mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			} finally {
				mAccountCursor.close();
			}
		} catch(Exception e) {
			e.printStackTrace( );
		} finally {
			if(acd != null)
				acd.close();			
		}
	}

	/**
	 * Reads every active contact row of the current account into contactFetchBean in cursor order;
	 * company name and the three phone columns go through StringUtil.AESDecription, while names
	 * are stored as read.
	 */
	private void loadContactsFromDb( )  throws Exception
	{	
		EmailDAO emd = new EmailDAO(mContext);		
		Cursor cur = null;		

		try
		{
			/*
			 * Retrieve the contact details
			 */			
			if( (account== null) || (account.getEmailAddress().length()==0) )
				loadAccount();
			
			// The table name is derived from the account email, which is why a missing or empty
			// email triggers loadAccount just above.
			cur = emd.selectActiveContact("DB_EAS_CONTACT_REFERENCE"+AccountUtils.ihashCode(account.getEmailAddress()));
						
			// The array is sized from the cursor count before the loop. If the progress screen is
			// cancelled midway, the remaining slots stay null, which loadContacts checks for at
			// the last slot.
			contactFetchBean 		= new ContactBean[cur.getCount()];	
			int i =0;
		
			if (cur.moveToFirst() ) 
			{
				do 
				{						
					// Once the progress screen is cancelled the loop still walks the cursor but
					// fills no more slots, so i stops advancing and the tail of the array stays
					// null.
					if(!EASSync.mIsProgressBarCancelled)
					{
						contactFetchBean[i] 	= new ContactBean();				
						
						contactFetchBean[i].setClientId(getString(cur,"_id"));
						contactFetchBean[i].setServerId(getString(cur,"SERVERID"));
						contactFetchBean[i].setFirstName(getString(cur,"FNAME"));
						contactFetchBean[i].setMiddleName(getString(cur,"MNAME"));
						contactFetchBean[i].setLastName(getString(cur,"LNAME"));
						contactFetchBean[i].setCompanyName(StringUtil.AESDecription(getString(cur,"COMPANYNAME")));
											
						contactFetchBean[i].setPhone(2,StringUtil.AESDecription(getString(cur,"HOME")));
						contactFetchBean[i].setPhone(3,StringUtil.AESDecription(getString(cur,"MOBILE")));
						contactFetchBean[i].setPhone(5,StringUtil.AESDecription(getString(cur,"WORK")));		
						contactFetchBean[i].setStatus(cur.getInt(cur.getColumnIndex("STATUS")));
						i++;
					}
								
				} while (cur.moveToNext());				
			}			
		} finally {
			if( cur != null)
				cur.close();
			if(emd != null)
				emd.close();
		}
	}

	
	/**
	 * Returns the trimmed column text, or "" when the cursor is null, the column is missing or the
	 * value is null; the null value surfaces as a NullPointerException from trim() and is caught.
	 */
	private static final String getString(Cursor cur, String label) {
		String temp = "";
		try {
			if(cur != null){
				temp = cur.getString(cur.getColumnIndex(label)).trim();
			}		
		} catch(NullPointerException nul){			
			temp = "";
			nul.printStackTrace( );
		} catch(Exception e) {		
			temp = "";
			e.printStackTrace( );
		}		
		return temp;
	}
	
	/**
	 * Turns contactFetchBean into list data: loads from the database when needed, fixes count,
	 * fills aName, aPhone, flgCheck and, outside search mode, arrContacts, sets the title, and
	 * then opens the single search match or posts message 5 to rebuild the list adapter. Runs on
	 * worker threads and from pingHandler.
	 */
	private void loadContacts(boolean flgSearch, String sQuery) throws Exception
	{				
		if((contactFetchBean == null) || flgDel )
		{
			flgDel = false;
			loadContactsFromDb();			
		}
		
		// count starts as the array length and is lowered below when the tail is unfilled.
		count = contactFetchBean.length;
		
		// A null last slot means the last database load was cut short by the progress cancel flag
		// and left the array unfilled, so it is loaded again. Slots still unfilled after that are
		// left out of count.
		if ((count > 0) && (contactFetchBean[count - 1] == null))
		{
			loadContactsFromDb();			
			count = contactFetchBean.length;
			// For example, a length of 10 with slots 8 and 9 still null after the reload gives
			// count 8.
			while ((count > 0) && (contactFetchBean[count - 1] == null))
				count--;
		}	

		// Outside search mode the suggestion list is rebuilt from scratch; in search mode the
		// existing list is kept and its size becomes the title's second number.
		if(!flgSearch )
			arrContacts = new ArrayList<String>( );
		
		// With no contacts the arrays get one slot holding an empty name and the no-contacts text,
		// so the list shows a single placeholder row while count stays 0.
		if( count == 0) {
			
			aName 				= new String[1];
			aPhone 				= new String[1];
			flgCheck 			= new boolean[1];
			aName[0] 			= "";
			aPhone[0] 			= getString(R.string.no_contacts);
			flgResults 			= true;
			

			if(!flgSearch)
			{
				// The title pairs the listed count with 2000, the same limit MENU_ADD enforces; 12
				// contacts give the label followed by " ( 12/2000 )".
				title 			=  mycontext.getString(R.string.contact_list)  + " ( "+ 0 + "/" + 2000 + " )";
				mHandler.sendEmptyMessage(6);
			}
			else
			{
				title 			= mycontext.getString(R.string.contact_list)  + " ( "+ 0 + "/" + arrContacts.size() + " )";
				mHandler.sendEmptyMessage(6);
			}						
		} else {
			
			aName 	= new String[count];
			aPhone 	= new String[count];	
			flgCheck 	= new boolean[count];
			
			if(!flgSearch)
			{
				title = mycontext.getString(R.string.contact_list)  + " ( "+ count + "/" + 2000  + " )";
				mHandler.sendEmptyMessage(6);
			}
			else
			{
				title =  mycontext.getString(R.string.contact_list)  + " ( "+ count + "/" + arrContacts.size() + " )";
				mHandler.sendEmptyMessage(6);	
			}			
		}		
		log(" contactFetchBean "+contactFetchBean);
		for (int i = 0; i < count; i ++ ) 
		{			
			
			//suggestion box
			String sName 		= "";
			// Suggestions use only the first word of each name part: first "Mary Ann", empty
			// middle and last "Lee" give "Mary  Lee", the double space surviving trim because it
			// is inside.
			String fname[] 		= contactFetchBean[i].getFirstName().trim().split(" ");
			String mname[] 		= contactFetchBean[i].getMiddleName().trim().split(" ");
			String lname[] 		= contactFetchBean[i].getLastName().trim().split(" ");
			
			sName  				= fname[0]+" "+mname[0]+" "+lname[0];
			sName				= sName.trim();

			// The row label keeps every word; when all three name parts are empty it falls back to
			// the company name if one exists.
			aName[i]			= contactFetchBean[i].getFirstName().trim() + " " + contactFetchBean[i].getMiddleName().trim() +
									" " + contactFetchBean[i].getLastName().trim();

			if((aName[i].trim().length()==0) && (contactFetchBean[i].getCompanyName().length()>0) )
			{
				aName[i]=contactFetchBean[i].getCompanyName();
			}
			
			if(!flgSearch )
			{				
				if(arrContacts == null)
					arrContacts		= new ArrayList<String>( );
				arrContacts.add(sName);
			}		
			
			// The row shows an unlabelled number chosen by getLabelPhoneNumber.
			aPhone[i]	= getLabelPhoneNumber(contactFetchBean[i]);
			
			if(flgSelectAll)
     			flgCheck[i]			= true;
			else 
				flgCheck[i]			= false;
		}
		// A search with exactly one match skips the list: when the screen is not paused it
		// finishes itself and opens that contact at position 0.
		if(count==1 && flgSearch)
		{
		if(!EASSync.flgOnPause)
		{
			finishActivity(CONTACT_LIST);	
			finish();
			 try
             {
			 unregisterReceiver(mReceiver);
			 }
			 catch(Exception ex)
			 {
				 
			 }
		flgSelectAll	= false;						
		Intent iConView 	= new Intent(mContext, ViewContact.class);	
		Bundle bView 		= new Bundle();
		bView.putBoolean("SEARCH",false);						
		bView.putInt("ID",0);
		iConView.putExtras(bView);					
		startActivityForResult(iConView, MENU_VIEW);
		}		
	   }
		else
		{
			// Otherwise mHandler case 5 rebuilds the list adapter on the main thread.
			mHandler.sendEmptyMessage(5);	
		}
			
	}
		
	/**
	 * Same alert as the one-argument form but with a caller-chosen title; nothing is shown once
	 * the progress screen has been cancelled.
	 */
	void showDialog(String stmt, String sDialogLabel)
	{
		if(EASSync.mIsProgressBarCancelled)
			return;
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(sDialogLabel)
		.setMessage(stmt)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{							
				
				if(PolicyHandler.flgWipe)
				{					
					try
		            {					
		            unregisterReceiver(mReceiver);
		            }
		            	catch(Exception ex)
		            	{

		            	}					
					finish();
					
				}
			}
		})
		.create();
		dialog.show();			
	}

	/**
	 * Runs after a long press stored mSelectedItemId. It returns early for an empty adapter or the
	 * placeholder row, reads the full record to title the menu with the non-empty name parts, and
	 * offers call and SMS only when getPhoneNumber finds a number. The phone-copy item follows the
	 * MDMUSER CONTACT_NATIVE preference, true when unset.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{	
		if(adptrContacts.getCount() == 0)
			return;
		
			menu.clear();
			if(count==0)
				return;
			String sName;			
			log("........onCreateContextMenu....."+"mSelectedItemId...."+mSelectedItemId);
			contactBean = fetchContacts((Integer.parseInt(contactFetchBean[mSelectedItemId].getClientId()) ));
			sName 		= "";
			
			if( contactBean.getFirstName().trim().length()>0 ) 
	        	sName = contactBean.getFirstName().trim();
			
	        if( contactBean.getMiddleName().trim().length()>0 ) 
	        	sName = sName + " " + contactBean.getMiddleName().trim();
	                
	        if( contactBean.getLastName().trim().length()>0) 
	        	sName = sName + " " + contactBean.getLastName().trim();
			menu.setHeaderTitle(sName.trim());
			
			// The number keeps its label, such as "Work 555 1234"; the call and SMS handlers cut
			// everything before the first space.
			sPhoneNumber	= getPhoneNumber(contactBean);			
			if(sPhoneNumber.trim().length() >0 ) {
				menu.add(0, MENU_CALL, 	0, 		R.string.menu_call);
				menu.add(0, MENU_SMS, 		0, 		R.string.menu_sms);
			}					
			menu.add(0, MENU_VIEW, 	0, 		R.string.menu_view);															
			menu.add(0, MENU_EDIT, 	0, 		R.string.calevent_edit);				
			menu.add(0, MENU_DELETE, 0, 		R.string.menu_delete);
			
			SharedPreferences mdm = mContext.getSharedPreferences("MDMUSER", 0);
			if(mdm.getBoolean("CONTACT_NATIVE", true)){	
				menu.add(0, MENU_NATIVE, 	0, 		R.string.native_button);				
			}			
	}
	
	/**
	 * Acts on the row in mSelectedItemId, passing it as the ID extra to the view and edit screens
	 * or straight to deleteContact.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{	
		flgSelectAll	= false;		
		switch(item.getItemId()) 
		{					
			case MENU_VIEW 	:
				 Intent iConView 	= new Intent(mContext, ViewContact.class);	
				 Bundle bView 		= new Bundle();
				 bView.putBoolean("SEARCH",false);						
				 bView.putInt("ID",mSelectedItemId);
				 iConView.putExtras(bView);					
				 startActivityForResult(iConView, MENU_VIEW);
				
				break;			
			case MENU_EDIT 	:
				Intent iContact 			= new Intent(getApplication( ), AddEditContact.class);	
				Bundle bViewContact 		= new Bundle();
				bViewContact.putBoolean("SEARCH",false);
				bViewContact.putInt("ID",mSelectedItemId);
				iContact.putExtras(bViewContact);							
				startActivityForResult(iContact, EDIT_CONTACT);	
							
				break;				
			case MENU_DELETE 	:				
				deleteContact(mSelectedItemId);				
				break;
			case MENU_CALL 	:
				performDial(sPhoneNumber);
				break;
			case MENU_SMS 	:
				// Keeps the text from the first space on and trims it when passed on: "Work 555
				// 1234" becomes "555 1234".
				sPhoneNumber = sPhoneNumber.substring(sPhoneNumber.indexOf(" "), sPhoneNumber.length() );
				Intent iSms							= new Intent(mContext, SendSMS.class);
				Bundle bPhone						= new Bundle();
				bPhone.putString("PHONE",sPhoneNumber.trim());
				iSms.putExtras(bPhone);				
				startActivityForResult(iSms, SEND_SMS);
				break;	
				
			case MENU_NATIVE :				
				// A -1 selection asks the user to pick a contact; otherwise a yes/no prompt guards
				// callNative(false), which copies contactBean as read by onCreateContextMenu.
				if( mSelectedItemId  == -1 )
				{					
					AlertDialog dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.contact_list)
					.setMessage(R.string.select_one_contact)
					.setPositiveButton(android.R.string.ok, null)
					.create();
					dialog.show();					
				} 
				else
				{
					AlertDialog dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.contact_list)
					.setMessage(R.string.duplicate_contacts)
					.setPositiveButton("Yes",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							callNative(false);
						}
					})
					.setNegativeButton("No",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{

			}
		})			
		.create();
			dialog.show();

	}				
				break;		
		}		
		return true;
	}
	
	//suggestion box: typed keys start a search text in the suggestion field
	@Override
	public boolean onKeyDown( final int keyCode, KeyEvent msg )
	{			
		// Every key first sets TOMAINMENU false; BACK sets it true again. Printable keys replace
		// the whole search text with that one character and focus the box, so typing from the list
		// starts a fresh search string; the event then still goes to the platform handler.
		EASController.TOMAINMENU =false;
		try
		{
			switch(keyCode)
			{				
				// BACK clears the chosen contact and the search text and drops the screen
				// receiver; super.onKeyDown then handles the back press itself.
				case KeyEvent.KEYCODE_BACK:					
					EASController.TOMAINMENU =true;
						log("......contactBean...null................");
						contactBean = null;	
						txtContact.setText("");					
						txtContact.requestFocus();
						      
						try 
						{
							unregisterReceiver(mReceiver);						
						}
						catch(Exception e)
						{
						
						}
					
					
					break;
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
				// Down records the selected row, or -1, in mSelectedItemId and moves focus into
				// the list, but only while there are suggestion entries.
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if( (arrContacts != null) && (arrContacts.size() > 0) )
					{
						ListView listView 		= (ListView) findViewById(R.id.listcontacts);	
						long selectedId 		= listView.getSelectedItemId();
						mSelectedItemId 		= selectedId == AdapterView.INVALID_ROW_ID ? -1 : (int)selectedId;
						listView.requestFocus();
					}
					break;
				case KeyEvent.KEYCODE_PLUS: 	
					txtContact.setText("+");
					txtContact.requestFocus();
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
				case KeyEvent.KEYCODE_MINUS:
					txtContact.setText("-");
					txtContact.requestFocus();
					break;					
				case KeyEvent.KEYCODE_EQUALS:
					txtContact.setText("=");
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

				case KeyEvent.KEYCODE_SLASH:
					txtContact.setText("/");
					txtContact.requestFocus();
					break;

				case KeyEvent.KEYCODE_AT:
					txtContact.setText("@");
					txtContact.requestFocus();
					break;

				case KeyEvent.KEYCODE_COMMA:
					txtContact.setText(",");
					txtContact.requestFocus();
					break;

				
				case KeyEvent.KEYCODE_PERIOD: 	    				 
					txtContact.setText(".");
					txtContact.requestFocus();	
					break;

				default:
					break;
				}
			
		}
		catch(NullPointerException e)
		{
			e.printStackTrace( );
		}
		return super.onKeyDown(keyCode, msg);
	}
	/**
	 * Every key release refreshes mSelectedItemId from the list selection when suggestions exist.
	 * DEL on the focused list deletes the last checked row if any is checked, otherwise the
	 * selected row; with neither it asks for a selection. With row 4 selected and row 2 checked,
	 * deleteContact(2) runs.
	 */
	@Override
	public boolean onKeyUp( final int keyCode, KeyEvent msg )
	{
		if( (arrContacts != null) && (arrContacts.size() > 0) )
		{
			ListView listView 		= (ListView) findViewById(R.id.listcontacts);	
			long selectedId 		= listView.getSelectedItemId();
			mSelectedItemId 		= selectedId == AdapterView.INVALID_ROW_ID ? -1 : (int)selectedId;		
			
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_DEL:		
					if(listView.isFocused() ) 
					{						
						int iCheck 	= 0;	
						int id		= mSelectedItemId;
					
						for(int i = 0; i < flgCheck.length; i ++ )
						{						
							if(flgCheck[i])
							{
								id = i;
								iCheck = 1;
							}
						}
						if( mSelectedItemId != -1 )
						{												
							deleteContact(id);							
						} 
						else if( iCheck > 0 )
						{
							deleteContact(id);
						}
						else 
						{
							AlertDialog dialog = new AlertDialog.Builder(this)
									.setTitle(R.string.contact_list)
									.setMessage(R.string.select_item)
									.setPositiveButton(android.R.string.ok, null)
									.create();
							dialog.show();						
						}
					}					
					break;	
				default:				
					break;			
			}
		}
		return super.onKeyUp(keyCode, msg);
	}
	/**
	 * Rebuilt each time the menu opens. Refresh and add are always present; the contact items
	 * appear only when count is non-zero, and a selected row is read into contactBean so the
	 * phone-copy item acts on it.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{	
		menu.clear();		
		menu.add(0, MENU_REFRESH, 	0, R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh);	
		menu.add(0, MENU_ADD, 		0, R.string.caldayview_addnew).setIcon(android.R.drawable.ic_menu_add);
		
		if(count!=0)
		{
			ListView listView 	= (ListView) findViewById(R.id.listcontacts);				
			long selectedId 	= listView.getSelectedItemId();
			final int id 		= selectedId == AdapterView.INVALID_ROW_ID ? -1 : (int)selectedId;
			if(id != -1)
				contactBean = fetchContacts((Integer.parseInt(contactFetchBean[id].getClientId()) ));
			menu.add(0, MENU_VIEW, 		0, R.string.menu_view).setIcon(android.R.drawable.ic_menu_view);

			menu.add(0, MENU_EDIT, 		0, R.string.calevent_edit).setIcon(android.R.drawable.ic_menu_edit);

			menu.add(0, MENU_DELETE, 	0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);

			// A server type other than "2.5" gets one search label; with "2.5" the search item
			// appears only for account type 15, under a different label. Both use MENU_SEARCH_OWA.
			if(!account.getServerType().equals("2.5"))
			{
				menu.add(0, MENU_SEARCH_OWA, 	0, "Search OWA Contacts").setIcon(android.R.drawable.ic_menu_search);
			}
			else if(account.getAccount_Type() == 15)
			{
				menu.add(0, MENU_SEARCH_OWA, 	0, "Search GAL Contacts").setIcon(android.R.drawable.ic_menu_search);
			}			

			SharedPreferences mdm = mContext.getSharedPreferences("MDMUSER", 0);
			if(mdm.getBoolean("CONTACT_NATIVE", true))
			{				
				menu.add(0, MENU_NATIVE, 	0, R.string.native_button).setIcon(android.R.drawable.ic_menu_save);
				menu.add(0, MENU_NATIVE_ALL, 	0, "Add All To Phone").setIcon(android.R.drawable.ic_menu_save); 
			}
			menu.add(0, MENU_UNIVERSAL_CONTACTS, 0, "Universal Contacts").setIcon(android.R.drawable.ic_menu_view);

		}		
		return super.onPrepareOptionsMenu(menu);	
	}

	/**
	 * The list selection position, or -1, is the target of view, edit, delete and single copy;
	 * those actions also refuse while the search box has focus.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{		
		ListView listView 		= (ListView) findViewById(R.id.listcontacts);				
		long selectedId 		= listView.getSelectedItemId();
		final int id 			= selectedId == AdapterView.INVALID_ROW_ID ? -1 : (int)selectedId;
		
		switch(item.getItemId())
		{				
			case MENU_ADD 	:
				flgSelectAll	= false;
				int len = 0;
				if(arrContacts != null)
					len = arrContacts.size();
				
				// Adding is allowed while fewer than 2000 suggestion entries exist; a null
				// arrContacts counts as 0.
				if(len < 2000)
				{				
					Intent iCon 			= new Intent(this, AddEditContact.class);	
					Bundle bAddContact 		= new Bundle();
					bAddContact.putBoolean("SEARCH",false);
					bAddContact.putInt("ID",-1);
					startActivityForResult(iCon, ADD_CONTACT);
				} 
				else 
				{
					AlertDialog dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.contact_list)
					.setMessage(R.string.addressbook_full)
					.setPositiveButton(android.R.string.ok, null)
					.create();
					dialog.show();					
				}	
				
				break;		
			case MENU_VIEW 	:
				flgSelectAll	= false;
				if( id  != -1 && !txtContact.isFocused())
				{	
					Intent iConView 		= new Intent(mContext, ViewContact.class);	
					Bundle bView 			= new Bundle();
					bView.putBoolean("SEARCH",false);
					bView.putInt("ID",id);
					iConView.putExtras(bView);					
					startActivityForResult(iConView, MENU_VIEW);	
					
				}
				else 
				{
					AlertDialog dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.contact_list)
					.setMessage(R.string.select_one_contact)
					.setPositiveButton(android.R.string.ok, null)
					.create();
					dialog.show();					
				}
								
				break;
			case MENU_EDIT 	:
				flgSelectAll	= false;
				if( id  != -1 && !txtContact.isFocused() )
				{
					Intent iContact 	= new Intent(this, AddEditContact.class);	
					Bundle bViewContact = new Bundle();
					bViewContact.putBoolean("SEARCH",false);
					bViewContact.putInt("ID",id);
					iContact.putExtras(bViewContact);
					
					startActivityForResult(iContact, EDIT_CONTACT);
				}
				else 
				{
					AlertDialog dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.contact_list)
					.setMessage(R.string.select_one_contact)
					.setPositiveButton(android.R.string.ok, null)
					.create();
					dialog.show();					
				}
					
				break;				
			case MENU_DELETE 	:
				flgSelectAll	= false;
				if( id  != -1 && !txtContact.isFocused())
				{
					deleteContact(id);	
					
				}
				else 
				{
					AlertDialog dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.contact_list)
					.setMessage(R.string.select_one_contact)
					.setPositiveButton(android.R.string.ok, null)
					.create();
					dialog.show();					
				}
				break;												
			case MENU_REFRESH 	:	
				flgSelectAll	= false;				
				// Syncs only when the settings COLLECTION text contains CONTACT. Resetting
				// ContactParser.iCounter and policyRetried gives this refresh a fresh progress
				// count and its own single retry in mHandler case 0.
				if( checkForCollection( ) )				
				{					
					ContactParser.iCounter = 0;	
					policyRetried = false;
					callContactSync();							
				}				
				else 
				{									
					AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.menu_refresh)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("Collection not enabled. Check the required collection " +
							    "from the 'What to Sync' option.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{
						}
					})			
					.create();
					dialog.show();	
				}
				
				break;
			case MENU_NATIVE 	:				
				flgSelectAll	= false;
				if( id  == -1 || txtContact.isFocused() )
				{					
					AlertDialog dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.contact_list)
					.setMessage(R.string.select_one_contact)
					.setPositiveButton(android.R.string.ok, null)
					.create();
					dialog.show();					
				} 
				else
				{
					AlertDialog dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.contact_list)
					.setMessage(R.string.duplicate_contacts)
					.setPositiveButton("Yes",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							callNative(false);
						}
					})
					.setNegativeButton("No",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{

			}
		})		
		.create();
		dialog.show();
	}				
				break;				
			// After confirmation copies every cached contact to the phone through
			// callNative(true).
			case MENU_NATIVE_ALL:				
			flgSelectAll	= false;
				AlertDialog dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.all_contacts)
				.setPositiveButton("Yes",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						callNative(true);
					}
				})
				.setNegativeButton("No",null)		
				.create();
				dialog.show();				
				break;		
			case MENU_SEARCH_OWA:
				Intent intent = new Intent(mContext, SearchGAL.class);
				// The CLASS extra holds one of two literal values, chosen by whether the account
				// type is 15.
				if(account.getAccount_Type() == 15){
					intent.putExtra("CLASS", "GAL");	
				}
				else{
					intent.putExtra("CLASS", "OWA");	
				}				
				startActivityForResult(intent,0);				
				break;
			case MENU_UNIVERSAL_CONTACTS:
				flgSelectAll	= false;
				// Started without a request code, so its return triggers no reload here.
				Intent iConOne 		= new Intent(this, UniversalContacts.class);	
				Bundle bViewContactOne 		= new Bundle();
				bViewContactOne.putBoolean("SEARCH",false);
				bViewContactOne.putString("QUERY","");
				iConOne.putExtras(bViewContactOne);							
				startActivity(iConOne);	
				break;
		}		
		return super.onContextItemSelected(item);
	}	
	
	/**
	 * Runs before onResume when a child returns and clears EASSync.flgOnPause first, so onResume
	 * skips the PIN check in pause() after a child of this list closes. A pending wipe finishes
	 * the screen. Edits, adds, deletes and searches take effect by finishing and starting a fresh
	 * ContactList, whose onCreate reloads from the database.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
		EASSync.flgOnPause=false;
		if(PolicyHandler.flgWipe)
		{					
			try
            {					
            unregisterReceiver(mReceiver);
            }
            	catch(Exception ex)
            	{

            	}					
			finish();
			return;
		}
		switch(requestCode) 
		{			
			case MENU_VIEW :
				flgSelectAll	= false;				
				
				// Returning from the view screen reloads only if that screen set flgAddEdit or
				// flgDel.
				if( !flgAddEdit && !flgDel )
					return;
				
				flgSearch 		= false;
				flgAddEdit 		= false;
				
				try
				{
				unregisterReceiver(mReceiver);
				}
				catch(Exception ex)
				{

				}			
				finish();	
				Intent iList 	= new Intent(mContext, ContactList.class);
				Bundle bViewContact 	= new Bundle();
				bViewContact.putBoolean("SEARCH",false);
				bViewContact.putString("QUERY", "");
				iList.putExtras(bViewContact);				
				startActivityForResult(iList, CONTACT_LIST);	
				break;
						
			case ADD_CONTACT:
				flgSelectAll	= false;
				flgAddEdit 		= false;			
				// flgDel makes the next loadContacts read the database again.
				flgDel 			= true;	

				try
				{
					unregisterReceiver(mReceiver);
				}
				catch(Exception ex)
				{

				}			
				finish();	
				Intent iList1 	= new Intent(mContext, ContactList.class);
				Bundle bViewContact1 	= new Bundle();
				bViewContact1.putBoolean("SEARCH",false);
				bViewContact1.putString("QUERY", "");
				iList1.putExtras(bViewContact1);
				
				startActivityForResult(iList1, CONTACT_LIST);
				break;
				
			case EDIT_CONTACT:
				flgSelectAll	= false;
				flgAddEdit 		= false;

				try
				{
					unregisterReceiver(mReceiver);
				}
				catch(Exception ex)
				{

				}			
				finish();	
				Intent iList3 	= new Intent(mContext, ContactList.class);
				Bundle bViewContact3 	= new Bundle();
				bViewContact3.putBoolean("SEARCH",false);
				bViewContact3.putString("QUERY", "");
				iList3.putExtras(bViewContact3);
				
				startActivityForResult(iList3, CONTACT_LIST);
				break;
				
			// The results screen returned: the search array is dropped and a new list starts with
			// the last query as QUERY and SEARCH false.
			case SEARCH_CON :
				flgSelectAll	= false;
				contactSearchBean 	= null;
				
				try
				{
				unregisterReceiver(mReceiver);
				}
				catch(Exception ex)
				{

				}	
				finish();	
				
				Intent iList2 	= new Intent(mContext, ContactList.class);
				Bundle bViewContact2 	= new Bundle();
				bViewContact2.putBoolean("SEARCH",false);
				bViewContact2.putString("QUERY", sQuery);
				iList2.putExtras(bViewContact2);				
				startActivityForResult(iList2, CONTACT_LIST);	
				break;	
				
			// Request code 25 is the PIN screen started by pause() and accountPin(); only a
			// pending wipe acts on its result.
			case 25: 				
				if(PolicyHandler.flgWipe)
				{					
					try
		            {					
		            unregisterReceiver(mReceiver);
		            }
		            	catch(Exception ex)
		            	{

		            	}					
					finish();		        	        	    		
					break;
				}
			break;	
		}
		}
		catch(Exception ex)
		{
			
		}
	}	

	
	/**
	 * Records screen off and on in flgScreen for the PIN checks. onResume registers it for both
	 * actions, and many exit paths unregister it and ignore the error when it is not registered.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() 
	{
		public void onReceive(Context context, Intent intent) 
		{	
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
			{				
				flgScreen 		= true;
				
			} else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {				
				flgScreen 		= false;
			}
		}	 
	};
	
	
	/**
	 * Registered in onResume for the remote-wipe action and unregistered in onStop; on receipt it
	 * finishes the screen, clears flgInsideApp and moves EASSync.iMenuCounter from 3 back to 1.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() 
	{
		public void onReceive(Context context, Intent intent) 
		{			
			finish();
			StringUtil.flgInsideApp = false;
			
			if( EASSync.iMenuCounter == 3 )
				EASSync.iMenuCounter = 1;	
		}	 
	};
	
	
	/**
	 * Decides on a return to the foreground whether to demand the PIN. It reads LAST_LOGIN,
	 * REMEMBER_PIN, INACTIVE_TIME and SERVER_TYPE from the first account row, derives a timeout in
	 * milliseconds and compares it with the time since pauseTimeout. When a PIN is due it sets the
	 * shared EASSync flags and opens PausePinEntry with request code 25.
	 */
	void pause( )
	{
		AccountDAO acd 				= new AccountDAO(this);		
		
		Cursor mAccountCursor = null;
		try
		{			
			mAccountCursor 		= acd.select(this,"DB_EAS_ACCOUNT"+AccountUtils.ihashCode());			
			mAccountCursor.moveToFirst();
			String sLastLogin 			= mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));			
			int iPromptPin 				= mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));			
			int iInactivity_timeout 	= mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));			
			String sServerType 			= mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));			
			long timeout 				= 0;			
			// A positive INACTIVE_TIME is multiplied by 60000 for server type "2.5" and by 1000
			// otherwise, so 5 gives 300000 ms or 5000 ms. Without it, REMEMBER_PIN 1, 3 or 5
			// counts as minutes, so 3 gives 180000 ms; other values leave 0.
			if( iInactivity_timeout > 0 )
			{
				if( sServerType.equals("2.5") )
					timeout = iInactivity_timeout *60*1000;			
				else
					timeout = iInactivity_timeout *1000;
			}
			else
			{	
				if(iPromptPin == 1 || iPromptPin == 3 ||
				        			iPromptPin == 5 ) {			
			        		timeout = iPromptPin*60*1000;
			        	}
			}			
			mAccountCursor.close();			
			Calendar cal 				= Calendar.getInstance();
			long timeVariant 			= cal.getTimeInMillis()-pauseTimeout;
	        	
			// If the screen went off meanwhile, a PIN is due when a positive INACTIVE_TIME has
			// elapsed, or when INACTIVE_TIME is -1, REMEMBER_PIN is 1, 3 or 5 and that many
			// minutes have passed. flgScreen is cleared so the next check starts fresh.
			if(flgScreen)
			{
				
				flgScreen 				= false;
				if( (iInactivity_timeout > 0 && timeVariant >= timeout) || 
					(iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin == 1 || 
	        		iPromptPin == 3 || iPromptPin == 5) ) ) {
	        		
	        		EASSync.bPinEntry 		= true;
	        		
	        		// iDeviceWipe becomes 3 only while it still holds -1, so any other value is
	        		// kept.
	        		if(EASSync.iDeviceWipe == -1)
		    			EASSync.iDeviceWipe = 3;
	        		
	        		EASSync.iPass_Exp 	= 1;	        		
	        		Intent iAccount 	= new Intent(this, PausePinEntry.class);		    			
	    			startActivityForResult(iAccount, 25);
	    			
	        	}
			} else {
            	// With the screen left on, REMEMBER_PIN 0 asks every time, 24 asks when LAST_LOGIN
            	// differs from today's day of month as text, and 1, 3 or 5 ask once the timeout
            	// has passed; that timeout is the one derived above, so a positive INACTIVE_TIME
            	// decides it even here.
            	if(iPromptPin == 0 || (iPromptPin == 24 &&		
            		!sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) ) ) || 		
            		(timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 ||				
            		iPromptPin == 5) ) ) { 						
	        		EASSync.bPinEntry 		= true;
	        		
	        		if(EASSync.iDeviceWipe == -1)
		    			EASSync.iDeviceWipe = 3;
	        		
	        		EASSync.iPass_Exp 	= 1;	        		
	        		Intent iAccount 	= new Intent(this, PausePinEntry.class);		    			
	    			startActivityForResult(iAccount, 25);
	        	}
			}
		
	   }	
	   catch (Exception ex) 	
	   {			
			ex.printStackTrace( );
	   } finally { 		
	   		if (mAccountCursor != null && !mAccountCursor.isClosed())
	   			mAccountCursor.close();
	   		if (acd != null) 
	   			acd.close();		
	   }
	}

	/**
	 * Stores isFinishing() for onDestroy, hides the progress dialog, sets EASSync.flgOnPause and
	 * records the pause time that pause() measures from.
	 */
	@Override
	protected void onPause() {
		super.onPause();	
		eventcount=0;
		isFinish=isFinishing();
		try{			
			dismissDialog(DIALOG2_KEY); 
	    } catch (Exception e) { /*ignore*/ } 
		EASSync.flgOnPause=true;
		Calendar cal 	= Calendar.getInstance();		
		cal.setTime( cal.getTime( ) );	
		pauseTimeout 	= cal.getTimeInMillis();	
	}
	
	@Override
	protected void onStop() {
		super.onStop();					
		try
		{		
		unregisterReceiver(mWipeReceiver);		
		}		
		catch(Exception em)		
		{		    	
		}	
	}
	
	/**
	 * Registers the wipe receiver, stops the shared timer, resets the touch gate and registers the
	 * screen receiver. When the selected account changed elsewhere, the account and tasks button
	 * are refreshed. If flgOnPause is still set, no child result cleared it, so the PIN check in
	 * pause() runs.
	 */
	@Override
	protected void onResume() {
		super.onResume();	
		log("onResume@@@@@@@@@");
		
		registerReceiver(mWipeReceiver,new IntentFilter("com.galmeren.eas.remotewipe"));
		
		if(CollectionSyncUtils.mytimer!=null)
		{	
			CollectionSyncUtils.mytimer.cancel();
			CollectionSyncUtils.mytimer = null;
		}	
		
		eventcount=0;
		try{			
			dismissDialog(DIALOG2_KEY); 
	    } catch (Exception e) { /*ignore*/ } 
		
		//broad cast receiver for screen on off
		IntentFilter filter   		= new IntentFilter(Intent.ACTION_SCREEN_ON);		
		registerReceiver(mReceiver, filter);		
		IntentFilter filterOff    	= new IntentFilter(Intent.ACTION_SCREEN_OFF);		
		registerReceiver(mReceiver, filterOff);
		
		// The != compares String references, so the reload also runs when both hold equal text in
		// different String objects.
		if(mSelection==null||mSelection!=AccountUtils.selectedAccount)
		{
			mSelection=AccountUtils.selectedAccount;
			loadAccount();
			Button Task = (Button) findViewById(R.id.ts1);			
			switch(account.getAccount_Type())
			{
				case 13:
				case 17:
				Task.setVisibility(View.VISIBLE);
				Task.setOnTouchListener(this);
				  break;
				default:
				Task.setVisibility(View.GONE);
				break;	
			}
		}
		if(EASSync.flgOnPause)
    	{
    		EASSync.flgOnPause = false;    				
    		pause( );
    	}
	}
	/**
	 * Lets another class reopen the navigation touch gate.
	 */
	public void setEventZero()
	{
		eventcount=0;
	}
	
	/**
	 * Returns true only when the first settings row's COLLECTION text contains "CONTACT"; a null
	 * value, a missing row or any exception gives false.
	 */
	private boolean checkForCollection( ) 
	{	
		AccountDAO acd = new AccountDAO(this);		
		String sCollection = null;
		try 
		{
			Cursor mSettingCursor = acd.select(this,"DB_EAS_SETTINGS"+AccountUtils.ihashCode());			
			mSettingCursor.moveToFirst();
			sCollection = mSettingCursor.getString(mSettingCursor.getColumnIndexOrThrow("COLLECTION"));			
			mSettingCursor.close();
			
			if(sCollection == null) {
				return false;
			}						
			int i = sCollection.indexOf("CONTACT");
			
			if(i != -1)	{					
				return true;								
			} else {				
				return false;
			}		
		} catch(Exception e) {			
			e.printStackTrace( );
		} finally {

			if(acd != null) {
				acd.close();
			}			
		}	
		return false;
	}

	/**
	 * Gaining window focus reopens the navigation touch gate, so a button works again after a
	 * dialog or child screen closes.
	 */
	@Override
	public void onWindowFocusChanged (boolean hasFocus)		
	{
		super.onWindowFocusChanged (hasFocus);
		if(hasFocus)
		{
			eventcount=0;
		}
	}
	
	/**
	 * Asks for confirmation, then handles each checked row and afterwards row id: a contact with
	 * an empty server id is deleted from the local table, while one with a server id is kept with
	 * status 2 through updateConactReference. contactFetchBean is then cleared and a fresh list is
	 * started.
	 */
	private void deleteContact(int id) 
	{
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.menu_delete)
		.setMessage(R.string.delete_warning)
		.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				ContactDAO cnd = new ContactDAO(mContext);				
				try 
				{
					// StringUtil.init and StringUtil.kill bracket the database work here, as in
					// fetchContacts.
					StringUtil.init();					
					int len = flgCheck.length;
					for(int i = 0; i < len; i ++ ) 
					{
						if( flgCheck[i] )
						{	
							
							log("i@@@......deleteContact...: "+i);
							if(contactFetchBean[i].getServerId().trim().length()==0)
							 {
								 log("i@@@......ServerId zero...: ");	
								 cnd.deleteRow( "DB_EAS_CONTACT_REFERENCE"+AccountUtils.ihashCode(account.getEmailAddress()), "_id", contactFetchBean[i].getClientId());
							 }
							 else
							 {
								 log("i@@@......ServerId ...: ");
								 contactFetchBean[i].setStatus(2);								 
								 cnd.updateConactReference(contactFetchBean[i], true,account.getEmailAddress());
							 }							
							 
						}
					}	
					// This inner try swallows failures for row id, including the unregister call,
					// so the restart below still runs.
					try 
					{
						 if(contactFetchBean[id].getServerId().trim().length()==0)
						 {
								log("......ServerId zero...: ");
								cnd.deleteRow( "DB_EAS_CONTACT_REFERENCE"+AccountUtils.ihashCode(account.getEmailAddress()), "_id", contactFetchBean[id].getClientId());
							}
						 else
						 {
							 log("i@@@......ServerId ...: ");
							 contactFetchBean[id].setStatus(2);								 
							 cnd.updateConactReference(contactFetchBean[id], true,account.getEmailAddress());
						 }	
						 unregisterReceiver(mReceiver);
					} 
					catch(Exception ex) {				
					}			
					contactFetchBean = null;
					
					finish();	
					flgSelectAll	= false;
					Intent iList 	= new Intent(mContext, ContactList.class);
					Bundle bViewContact 	= new Bundle();
					bViewContact.putBoolean("SEARCH",false);
					bViewContact.putString("QUERY", "");
					iList.putExtras(bViewContact);			
					startActivityForResult(iList, CONTACT_LIST);
					
				} catch(Exception e) {
					e.printStackTrace( );
				} finally {
					if(cnd != null)
						cnd.close();
					StringUtil.kill();
				}
			}
		})
		.setNegativeButton(R.string.cancel_button,null)
		.create();
		dialog.show();	
	}
	
	/**
	 * Takes a labelled number such as "Mobile +1 (555) 123", drops the label up to the first space
	 * and every character other than digits and plus, and dials "tel:+1555123" directly with
	 * ACTION_CALL. flgOnPause is set first, and onActivityResult clears it on return.
	 */
	void performDial(String sPhoneNumber)
	{
		EASSync.flgOnPause		= true;
		sPhoneNumber 			= sPhoneNumber.substring(sPhoneNumber.indexOf(" "), sPhoneNumber.length() );
        try 
        {         	
            String sPhn					= cleanupPhoneNumber(sPhoneNumber);        	
        	startActivityForResult(new Intent(Intent.ACTION_CALL, 
            		Uri.parse("tel:" + sPhn.trim())), 1);        			
        }         	
        catch (Exception ex)         
       {
        }
	}
	
	 private String cleanupPhoneNumber(String phone){
	        // Every character except the digits 0 to 9 and the plus sign is removed, so
	        // " +1 (234) 567" becomes "+1234567".
	        return phone.replaceAll("[^0-9+]", "");
	    }
	 
	

	/**
	 * Picks one labelled number, checking phone slots in the order 2 Mobile, 4 Work, 1 Home, 3
	 * Other, 0 Fax, and returns "" when all are empty. A non-empty result has the label and a
	 * space before the number, which callers cut off at the first space.
	 */
	public static String getPhoneNumber(ContactBean conBean)	
	{
		String sPhone	= "";
		String aPhone[] = conBean.getPhone();
		Log.d("","aPhone: " + aPhone.length);
		for (String ns : aPhone) Log.d("","NS: " + ns);						
		if ( (aPhone!= null) && ( aPhone.length > 0 ) )
		{
			if (((aPhone[2] != null) && (aPhone[2].trim().length() > 0) ) )
			{				
				sPhone 			= "Mobile " + aPhone[2].trim();				
			} 
			else if (((aPhone[4] != null) &&  (aPhone[4].trim().length() > 0 ) ) )
			{
				sPhone 			= "Work " + aPhone[4].trim().trim();				
			} 
			else if (((aPhone[1] != null) && ( aPhone[1].trim().length() > 0) ))
			{
				sPhone			=  "Home "+aPhone[1].trim();	
			}
			else if (((aPhone[3] != null) && ( aPhone[3].trim().length() > 0) ))
			{
				sPhone			=  "Other "+aPhone[3].trim();	
			} 
			else if (((aPhone[0] != null) && ( aPhone[0].trim().length() > 0)  ))
			{
				sPhone			=  "Fax "+aPhone[0].trim().trim();	
			}
		}
		return sPhone;
	}
	
	/**
	 * Unlabelled number for a list row, checking only slots 2, 1 and 4 in that order; with slot 2
	 * empty and slots 1 and 4 both set, the row shows slot 1 while getPhoneNumber picks slot 4.
	 */
	private static String getLabelPhoneNumber(ContactBean conBean)	
	{
		String sPhone	= "";
		String aPhone[] = conBean.getPhone();
		if ( (aPhone!= null) && ( aPhone.length > 0 ) )
		{
			if (((aPhone[2] != null) && (aPhone[2].trim().length() > 0) ) )
			{
				sPhone 			= aPhone[2].trim();
				
			} 			
			else if (((aPhone[1] != null) && ( aPhone[1].trim().length() > 0) ))
			{
				sPhone			=  aPhone[1].trim();	
			} 			
			else if (((aPhone[4] != null) &&  (aPhone[4].trim().length() > 0 ) ) )
			{
				sPhone 			= aPhone[4].trim().trim();
				
			} 
		}
		return sPhone;
	}

				
	/**
	 * Opens the progress screen, clears the cancel flag and, on a worker thread, marks this
	 * account as in manual sync with push and scheduled sync off before handleContactSync;
	 * mHandler case 0 turns push back on and clears the manual flag.
	 */
	private void callContactSync() 
	{
		Intent i = new Intent(this, com.galmeren.eas.tabco.ui.activity.ProgressView.class);
    	i.putExtra("PROGRESSBAR_LABEL",getString(R.string.alert_synchronizing));    	
    	startActivityForResult(i, CONTACT_LIST);	
    	
    	
    	EASSync.mIsProgressBarCancelled=false;
		new Thread() 
		{   	
			public void run() {					
				
				PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), false);					
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(), true);
				Schedulealarm.SCHEDULE_SYNC.put(account.getEmailAddress(), false);
				if(EASSync.poling)
				{
				}
				
				handleContactSync();
				
		    }
		} .start();
		
	}
	
	/**
	 * Runs on the worker thread under a partial wake lock. When flg449 is set the policy step runs
	 * first. A pending wipe reports the wipe message through mHandler case 0; otherwise a
	 * SyncCommand of type 107 goes to the account's SyncManager with mHandler for results and
	 * mSyncNowLabelHandler for progress.
	 */
	private void handleContactSync( )
	{		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is stored in a field and released on the wipe path, in the EASException
		// handler, or by mHandler case 0 or 107 after the sync reports back.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();
		try 
		{			
			if (flg449)
    		{
    			flg449 = false;
    			EASController.getInstance(getApplication(), account.getEmailAddress()).handlePolicy(account,mSyncNowLabelHandler); 
			}			
			
			// Check whether Wipe is to be performed
			Message msgObj = new Message( );
			Bundle data = new Bundle();
			// On a pending wipe the lock is released here at once and no sync command is sent.
			if(PolicyHandler.flgWipe)
			{	
				finishActivity(CONTACT_LIST);
				wl.release();
				data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");					
				msgObj.setData(data);
				msgObj.what = 0;
				mHandler.sendMessage(msgObj);
				
			}		
		
			else
			{	
				SyncCommand cmd = new SyncCommand();
		    	cmd.account 	= account;
		    	cmd.handler 	= mHandler;
		    	cmd.context 	= mContext;
		    	cmd.app 		= getApplication( );
		    	cmd.cmdType 	= 107;
		    	cmd.progressHandler = mSyncNowLabelHandler;
				// mHandler case 107 is the path that closes the progress screen and releases the
				// wake lock after a completed sync.
				SyncManager.getInstance(account.getEmailAddress() ).execute(cmd);
			}			
			
		} 
		catch(EASException e) 
		{
						
			e.printStackTrace();
			finishActivity(CONTACT_LIST);
			wl.release();
			e.printStackTrace( );
			Message msgObj = new Message( );
			Bundle data = new Bundle();
			data.putString("errMsg", e.getMessage() );					
			msgObj.setData(data);
			msgObj.what = 0;
			mHandler.sendMessage(msgObj);
			PingHandler.afterFinish(AccountUtils.selectedAccount);
			
		} 
		
	}	
	
	/**
	 * Relays progress codes to ProgressView.mHandler unchanged unless the progress screen was
	 * cancelled.
	 */
	Handler mSyncNowLabelHandler = new Handler()
	{
		@Override 
		public void handleMessage(Message msg) 
		{	
			if(!EASSync.mIsProgressBarCancelled)
			{
				ProgressView.mHandler.sendEmptyMessage(msg.what);	
			}
		};   		
    };
	
    
    /**
     * Copies contacts into the phone address book on a worker thread behind a progress screen.
     * With flgAll the cached contact list of the selected account is loaded first and progress
     * code 33 is relayed; without it the single contactBean is copied. Both paths close the
     * progress screen and post 4, which clears flgSelectAll.
     */
    void callNative(boolean flgAll) {
    	
    	if(flgAll)
    	{
    		 Intent intent 			= new Intent(this, com.galmeren.eas.tabco.ui.activity.ProgressView.class);
    	     intent.putExtra("PROGRESSBAR_LABEL",getString(R.string.status_loading_contacts));    	
    	     startActivityForResult(intent, CONTACT_LIST);
    	     
    	     EASSync.mIsProgressBarCancelled=false;
    		new Thread() {
    			public void run() {		
    				
    				ContactUtils.loadContacts(mContext,AccountUtils.selectedAccount);
    				mSyncNowLabelHandler.sendEmptyMessage( 33 );
     	       
    				AddToNative(flgAll);     					  
                    finishActivity(CONTACT_LIST);
                    mHandler.sendEmptyMessage(4);
    		    }
    		} .start();
    		
    	}
    	else
    	{
	    	 Intent intent 				= new Intent(this, com.galmeren.eas.tabco.ui.activity.ProgressView.class);
	    	 intent.putExtra("PROGRESSBAR_LABEL",getString(R.string.label_storing)+getString(R.string.label_space_contact));    	
	    		startActivityForResult(intent, CONTACT_LIST);
	    		
	    		EASSync.mIsProgressBarCancelled=false;
	    		new Thread() {
	    			public void run() {		
	    				
	    				AddToNative(flgAll);     					  
	                   finishActivity(CONTACT_LIST);
	                   mHandler.sendEmptyMessage(4);    							
	    		    }
	    		} .start();
    	}    	
	}
   
    /**
     * Entry point for other classes: stores the context and asks pingHandler to reload the list on
     * this activity's handler thread.
     */
    public void pingContacts(Context ctxt) {
    	
    	pingContext = ctxt ;
    	pingHandler.sendEmptyMessage(0);
    }  
    
	/**
	 * Reruns loadContacts outside search mode, reusing contactFetchBean unless flgDel is set;
	 * errors go to mHandler case 0.
	 */
	Handler pingHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			try {								
				log("pingHandler ");				
				
				loadContacts( false,"");
			} catch(Exception e) {
     			e.printStackTrace( );
     			
     			Message msgObj = new Message( );
      			Bundle data = new Bundle();
      			data.putString("errMsg", e.getMessage() );											
      			msgObj.setData(data);
      			msgObj.what = 0;
      			mHandler.sendMessage(msgObj);    							
     		}
		};
	};	

	/**
	 * Main-thread dispatcher for work posted by loader and sync threads: 0 shows an error, 107
	 * ends a sync, 1 restarts the list, 2 and 3 attach the suggestion and list adapters, 4 clears
	 * select-all, 5 rebuilds the list adapter, and 6 to 9 apply title or search text. A SyncKeyDAO
	 * is opened for every message and closed in finally; only case 0 writes with it.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{				
			SyncKeyDAO syd = new SyncKeyDAO(mContext);
			Message msgObj = new Message( );
			Bundle data = new Bundle();
			
			try
			{
				try{
				switch ( msg.what ) 
				{
					case 0:
						// wl is null when no sync ran and already released when handleContactSync
						// sent the error itself, hence both checks.
						if(wl != null && wl.isHeld())
							wl.release();
				try{
					// Both error tests run only when getData and errMsg are non-null. A
					// NullPointerException here is caught below, and then the only effect is
					// that the progress screen closes.
					if(!policyRetried && msg.getData()!=null && msg.getData().getString( "errMsg" ) != null && 
								(msg.getData().getString( "errMsg" ).equals("Device Provisioning required") 
								||	msg.getData().getString( "errMsg" ).equals("Synchronization not enabled")))
							{	
								// The first "Device Provisioning required" or "Synchronization not
								// enabled" error after a refresh triggers one silent retry: flg449
								// makes that retry run the policy step unless a wipe is pending,
								// and a provisioning error also clears the stored policy.
								policyRetried = true;
								if(!PolicyHandler.flgWipe)
								{
									flg449 = true;
								}
								if(msg.getData().getString( "errMsg" ).equals("Device Provisioning required"))
								account.setPolicy("");
														
								
								callContactSync( );
								return;
							}					
														
							// Any other error ends the manual sync: push is turned back on, the
							// manual flag cleared, the message stored as the Contacts ERROR
							// sync-key value unless it is the wipe message, and shown in an alert.
							PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), true);		
							AccountUtils.Manualsyncruning.put(account.getEmailAddress(), false);
							if(msg.getData() != null && msg.getData().getString( "errMsg" ) != null && 
									!msg.getData().getString( "errMsg" ).equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization."))
							{
								String KEY[]  = new String[1];
								String VALUES[]  = new String[1];						
								KEY[0] = "ERROR";							
								VALUES[0] = msg.getData().getString( "errMsg" );
								syd.updateSyncKey(mContext, "Contacts", KEY, VALUES,account.getEmailAddress());	
								KEY = null;
							}							
							showDialog(msg.getData().getString( "errMsg" ), "ERROR");														
				}catch (NullPointerException e) {
					finishActivity(CONTACT_LIST);
					e.printStackTrace();
				}
							return;
					// Sync finished: closes the progress screen and wake lock, queues case 1 to
					// restart the list and clears the manual sync flag for the selected account.
					case 107:
						finishActivity(CONTACT_LIST);
						wl.release();
						data.putString("Msg", getString( R.string.sync_completed_msg ));					
						msgObj.setData( data );
						msgObj.what = 1;						
						mHandler.sendMessage( msgObj );									
						AccountUtils.Manualsyncruning.put(AccountUtils.selectedAccount, false);
						PingHandler.afterFinish(AccountUtils.selectedAccount);
									    
						return;
						
					// Restarts the list with the contact cache cleared so the new instance reads
					// the synced data; the success toast is skipped when the progress screen was
					// cancelled.
					case 1:     
						try{
							unregisterReceiver(mReceiver);
						} catch(Exception e) {				
						}
						finish();
						
						flgSelectAll	= false;
						ContactUtils.cacheContactBean = null;
						Intent iList = new Intent(mContext, ContactList.class);
						Bundle bViewContact = new Bundle();
						bViewContact.putBoolean("SEARCH",false);
						bViewContact.putString("QUERY", "");
						iList.putExtras(bViewContact);			
						startActivityForResult(iList, CONTACT_LIST);
						if(!EASSync.mIsProgressBarCancelled)
						{
							Toast success = Toast.makeText(getBaseContext(),R.string.sync_completed_msg, Toast.LENGTH_LONG);
							success.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
							success.show( );
						}
						return;
												
					// Attaches the suggestion adapter that the loader thread built to the search
					// box.
					case 2:
						
						ContactsAdapter.notifyDataSetChanged();
						txtContact.setAdapter(ContactsAdapter);	
						
						return;
					case 3:
						adptrContacts.notifyDataSetChanged();
						mListView.setAdapter(adptrContacts);					
	        		
						return;
					case 4:
						flgSelectAll=false;
						return;
					
					// Builds a new adapter over the current aName and aPhone, detaches the old one
					// before attaching it, and closes the loading progress screen.
					case 5:     
						adptrContacts 			= null;
						adptrContacts 			= new ContactListAdapter(mContext, aName, aPhone);
						
						ListView list = (ListView) findViewById(R.id.listcontacts);
						
						list.setCacheColorHint(0);
						
						try
						{
							list.removeAllViewsInLayout();
							list.setAdapter(null);     
				        	list.requestLayout();
						}
						catch(Exception ex)
						{
							
						}
						list.setAdapter(adptrContacts);
						list.setTextFilterEnabled(true);
						list.getParent().requestLayout();
				        finishActivity(CONTACT_LIST);
						return;
					
					// Cases 6, 8 and 9 all show the title computed by loadContacts.
					case 6:     
			    		txtLabel.setText(title);
			    		return;
					
					case 7:     						  
					    txtContact.setText( txftext );					    
					    return;
					    
					case 8:     
			    		  txtLabel.setText(title);			    		
					    return;	
					case 9:     						
						txtLabel.setText(title);
					    return;	
			 	}
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			finally
			{
				if(syd != null)
					syd.close();
			}
		}	
	};
	
	/**
	 * Reads one contact by row id from the current account's contact table, passing every field
	 * except names, ids and status through StringUtil.AESDecription. Returns null when no row
	 * matches or any step fails.
	 */
	public ContactBean fetchContacts(int rowId) 
	{
		ContactDAO cnd 		= new ContactDAO(mContext);
		Cursor cur 			= null;
		ContactBean conBeanArr 	= null;
		
		try 
		{	
			StringUtil.init();
			cur = cnd.selectContact("DB_EAS_CONTACT_REFERENCE"+AccountUtils.ihashCode(account.getEmailAddress()), rowId);
			
			int iCount 	= cur.getCount();
			
			if(iCount != 0) {
			
			if (cur.moveToFirst() ) 
			{
					conBeanArr 	= new ContactBean();			
					
					conBeanArr.setClientId(getString(cur,"_id"));
					conBeanArr.setServerId(getString(cur, "SERVERID"));
					conBeanArr.setFirstName(getString(cur, "FNAME"));
					conBeanArr.setMiddleName(getString(cur, "MNAME"));
					conBeanArr.setLastName(getString(cur, "LNAME"));					
					conBeanArr.setJobTitle(StringUtil.AESDecription(getString(cur, "JOBTITLE")));
					conBeanArr.setOfficeLocation(StringUtil.AESDecription(getString(cur, "OFFICELOCATION")));
					conBeanArr.setCompanyName(StringUtil.AESDecription(getString(cur, "COMPANYNAME")));	
										
					conBeanArr.setPhone(1,StringUtil.AESDecription(getString(cur,"FAX")));
					conBeanArr.setPhone(2,StringUtil.AESDecription(getString(cur,"HOME")));
					conBeanArr.setPhone(3,StringUtil.AESDecription(getString(cur,"MOBILE")));
					conBeanArr.setPhone(4,StringUtil.AESDecription(getString(cur,"OTHER")));
					conBeanArr.setPhone(5,StringUtil.AESDecription(getString(cur,"WORK")));
										
					conBeanArr.setEmail1(StringUtil.AESDecription(getString(cur,"EMAIL1")));
					conBeanArr.setEmail2(StringUtil.AESDecription(getString(cur,"EMAIL2")));
					conBeanArr.setEmail3(StringUtil.AESDecription(getString(cur,"EMAIL3")));
					conBeanArr.setIMAddress(StringUtil.AESDecription(getString(cur,"IM_ADDRESS")));
					// WEBPAGE has its own try, so a failure there leaves the rest of the record
					// filled.
					try
					{					 					
						conBeanArr.setWebpage(StringUtil.AESDecription(getString(cur,"WEBPAGE")));
					}
					catch(Exception ex)
					{
						
					}
					
					// Addresses are stored as home 1, work 2 and other 3; AddToNative reads them
					// back from getAddress as slots 0 to 4, 5 to 9 and 10 to 14.
					conBeanArr.setAddress(1,StringUtil.AESDecription(getString(cur,"HOMEADD_STREET")),
													(StringUtil.AESDecription(getString(cur,"HOMEADD_CITY"))),
													(StringUtil.AESDecription(getString(cur,"HOMEADD_STATE"))),
													(StringUtil.AESDecription(getString(cur,"HOMEADD_COUNTRY"))),
													(StringUtil.AESDecription(getString(cur,"HOMEADD_POSTALCODE"))));

					conBeanArr.setAddress(2,StringUtil.AESDecription(getString(cur,"WORKADD_STREET")),
															(StringUtil.AESDecription(getString(cur,"WORKADD_CITY"))),
															(StringUtil.AESDecription(getString(cur,"WORKADD_STATE"))),
															(StringUtil.AESDecription(getString(cur,"WORKADD_COUNTRY"))),
															(StringUtil.AESDecription(getString(cur,"WORKADD_POSTALCODE"))));

					conBeanArr.setAddress(3,StringUtil.AESDecription(getString(cur,"OTHERADD_STREET")),
														(StringUtil.AESDecription(getString(cur,"OTHERADD_CITY"))),
														(StringUtil.AESDecription(getString(cur,"OTHERADD_STATE"))),
														(StringUtil.AESDecription(getString(cur,"OTHERADD_COUNTRY"))),
														(StringUtil.AESDecription(getString(cur,"OTHERADD_POSTALCODE"))));

					conBeanArr.setNotes(StringUtil.AESDecription(getString(cur,"NOTES")));
					
					conBeanArr.setStatus(cur.getInt(cur.getColumnIndex("STATUS")));									  
			}
			}
		} catch(Exception e) {
			e.printStackTrace( );
		} finally {
			if(cnd != null)
				cnd.close();
			if(cur != null)
				cur.close();			
			StringUtil.kill();
		}		
		
		return conBeanArr;
	}
	/**
	 * Opens the results screen with the current sQuery; its return arrives as SEARCH_CON.
	 */
	void searchContact( )
	{
		Intent iList = new Intent(mContext, ContactSearchResults.class);
		Bundle bViewContact = new Bundle();
		
		bViewContact.putString("QUERY", sQuery);		
		iList.putExtras(bViewContact);			
		startActivityForResult(iList, SEARCH_CON);
	}
	
	/**
	 * Discards its message, so log calls have no effect beyond building the string.
	 */
	private void log(String msg)
	{
	}
	
	 /**
	  * Writes contacts into the phone address book through the legacy Contacts provider. Both
	  * branches first make sure the group named in allGroupsCriteria exists, creating it and
	  * querying again when missing. Each copied contact becomes a new person row joined to that
	  * group, with phones by type, up to three emails and home, work and other postal addresses.
	  */
	 private void AddToNative(boolean flgAll) 
	    {
	    	
	    	if(flgAll)
	    	{
		    	ContentResolver cr = getContentResolver();	     
		 		String allGroupsCriteria = "name='RemoSync'";
		 			
		 		String[] PROJECTION = new String[] {Contacts.Groups._ID,Contacts.Groups.NAME,Contacts.Groups.SYSTEM_ID };
		 		Cursor cur = cr.query(Contacts.Groups.CONTENT_URI,PROJECTION,
		 							allGroupsCriteria, null, "name");
		 		
		 		// A zero count means the group is missing, so it is inserted and looked up again.
		 		if (cur.getCount() == 0) 
		 		{
		 			// create the RemoSync group and look it up again
		 			Uri uriGroups = Contacts.Groups.CONTENT_URI;
		 			ContentValues groupValues = new ContentValues();
		 			groupValues.put("name", "RemoSync");
		 			getContentResolver().insert(uriGroups, groupValues);
		 			groupValues.clear( );
		 			cur.close();
		 			cur = cr.query(Contacts.Groups.CONTENT_URI,PROJECTION,
		 							allGroupsCriteria, null, "name");
		 			cur.moveToFirst();
		 			cur.getInt(0);
		 		}
		 		else
		 		{
		 			cur.moveToFirst();
		 			cur.getInt(0);
		 		}
		 		
		 		cur.close();
		    	
		    	Uri uri				= Contacts.People.CONTENT_URI;
		    	ContentValues values = new ContentValues();
		    	Uri phoneUri 		= Uri.withAppendedPath(uri, "phones");
				Uri emailUri = 			Uri.withAppendedPath(uri, "contact_methods");
				// All mode walks flgCheck's length and reads ContactUtils.cacheContactBean at the
				// same index, so the cache needs at least as many entries as listed rows; the loop
				// stops early once the progress screen is cancelled.
				int len = flgCheck.length;
				ContactBean[] conBeanArr1 	= ContactUtils.cacheContactBean;
				
				StringUtil.totContactCount = len;
				ContactParser.iCounter = 0;
				for(int i = 0; i < len && !EASSync.mIsProgressBarCancelled; i++)
				{
					if(flgAll || flgCheck[i] )
					{
					log("........i....."+i);
					// Each contact in all mode sends progress code 31 and raises
					// ContactParser.iCounter, measured against totContactCount set above.
					if(flgAll)
					{
					mSyncNowLabelHandler.sendEmptyMessage( 31 );
					ContactParser.iCounter++;
					}
					
					values = new ContentValues();	    		
			 		String sHome	= "";
			 		String sWork	= "";
			 		String sOther	= "";
			    	
			    	String aPhone[] 		= conBeanArr1[i].getPhone();
			    	String[]				sAdd = 	conBeanArr1[i].getAddress( );
					String SHOME_STREET 	= sAdd[0];
					String SHOME_CITY 		= sAdd[1];
					String SHOME_STATE 		= sAdd[2];
					String SHOME_COUNTRY 	= sAdd[3];
					String SHOME_POSTALCODE = sAdd[4];
					String SWORK_STREET 	= sAdd[5];
					String SWORK_CITY 		= sAdd[6];
					String SWORK_STATE 		= sAdd[7];
					String SWORK_COUNTRY 	= sAdd[8];
					String SWORK_POSTALCODE = sAdd[9];
					String SOTHER_STREET 	= sAdd[10];
					String SOTHER_CITY 		= sAdd[11];
					String SOTHER_STATE 	= sAdd[12];
					String SOTHER_COUNTRY 	= sAdd[13];
					String SOTHER_POSTALCODE = sAdd[14]; 
					
					String sName = "";
					if( conBeanArr1[i].getFirstName().trim().length()>0 ) 
			        	sName = conBeanArr1[i].getFirstName().trim();
					
			        if( conBeanArr1[i].getMiddleName().trim().length()>0 ) 
			        	sName = sName + " " + conBeanArr1[i].getMiddleName().trim();
			                
			        if( conBeanArr1[i].getLastName().trim().length()>0) 
			        	sName = sName + " " + conBeanArr1[i].getLastName().trim();
			        
					 values.put("name", sName.trim());				 	
					 Uri uri3 		= cr.insert(Contacts.People.CONTENT_URI, values);
					 values.clear( );
					 
					 Uri pUri = Uri.withAppendedPath(uri3, "phones");
					 Uri emUri = Uri.withAppendedPath(uri3, "contact_methods");

				 	// The new person's _id is read back from the inserted URI so it can be added
				 	// to the group.
				 	Cursor mCursor = cr.query (uri3, null, null, null, null);
		 			 mCursor.moveToLast();
		 			 int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
					 mCursor.close();	
					 
					 Contacts.People.addToGroup(cr, id, "RemoSync");
					 
					 // Phone slots map to provider types as 2 mobile, 1 home, 4 work, 0 work fax
					 // and 3 other; empty slots are skipped.
					 if( aPhone[2].trim().length() >0 )
					 {					 	
						 values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_MOBILE);	
							values.put(Contacts.Phones.NUMBER, aPhone[2].trim() );	
							cr.insert(pUri, values);	
							
						 values.clear( );					
					 }
					 
					if( aPhone[1].trim().trim().length() >0 )
					  {						
							values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_HOME);	
							values.put(Contacts.Phones.NUMBER, aPhone[1].trim() );	
							cr.insert(pUri, values);	
							
							values.clear( );					
					   }
					 
					 if( aPhone[4].trim().length() >0 )
					 {	
						 values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_WORK);	
							values.put(Contacts.Phones.NUMBER, aPhone[4].trim() );	
							cr.insert(pUri, values);	
							
							values.clear( );					
					 }
					 
					 if( aPhone[0].trim().length() >0 )
					 {	
						 values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_FAX_WORK);	
							values.put(Contacts.Phones.NUMBER, aPhone[0].trim() );	
							cr.insert(pUri, values);	
							
							values.clear( );					
					}
					 
					 if( aPhone[3].trim().length() >0 )
					 {	
						 values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_OTHER);	
							values.put(Contacts.Phones.NUMBER, aPhone[3].trim() );	
							cr.insert(pUri, values);	
							
							values.clear( );					
					} 
					 
					// Emails 1, 2 and 3 are stored as home, work and other email methods.
					if( conBeanArr1[i].getEmail1().trim().length() >0 )
						 {	
							values.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
							values.put(Contacts.ContactMethods.DATA, conBeanArr1[i].getEmail1());
							values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_HOME);
							cr.insert(emUri, values);	
							values.clear( );																	
						}	
					
					if( conBeanArr1[i].getEmail2().trim().length() >0 )
						 {	
							values.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
							values.put(Contacts.ContactMethods.DATA, conBeanArr1[i].getEmail2());
							values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_WORK);
							cr.insert(emUri, values);	
							values.clear( );																	
						}	
					
					if( conBeanArr1[i].getEmail3().trim().length() >0 )
						 {	
							values.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
							values.put(Contacts.ContactMethods.DATA, conBeanArr1[i].getEmail3());
							values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_OTHER);
							cr.insert(emUri, values);	
							values.clear( );																	
						}	
					
					
					 // Each address joins its non-empty parts, each followed by a newline: street
					 // "1 Main", city "Town", empty state, country "X" and empty postal code give
					 // "1 Main\nTown\nX\n".
					 if( SHOME_STREET.trim().length()>0 )
						  	{ 
						    	sHome	= sHome + SHOME_STREET+"\n";	
						  	}
					 
					 if(SHOME_CITY.trim().length()>0) 
					 {
					    	sHome		+= SHOME_CITY + "\n";				    
					 }		    
					    if(SHOME_STATE.trim().length()>0) 
					    {
					    	sHome		+= SHOME_STATE + "\n";				    
					    }		    
					    if( SHOME_COUNTRY.trim().length()>0) 
					    {
					    	sHome		+= SHOME_COUNTRY + "\n";				    
					    }		    
					    if( SHOME_POSTALCODE.trim().length()>0) 
					    {
					    	sHome		+= SHOME_POSTALCODE + "\n";		    
					    }					    
					 
					if( SWORK_STREET.trim().length()>0 )
					  	{ 
					    	sWork	= sWork + SWORK_STREET+ "\n";	
					  	}
					 
					 if(SWORK_CITY.trim().length()>0) 
					 {
					    	sWork	= sWork + SWORK_CITY + "\n";				    
					 }		    
					    if(SWORK_STATE.trim().length()>0) 
					    {
					    	sWork	= sWork + SWORK_STATE + "\n";				    
					    }		    
					    if( SWORK_COUNTRY.trim().length()>0) 
					    {
					    	sWork	= sWork + SWORK_COUNTRY + "\n";				    
					    }		    
					    if( SWORK_POSTALCODE.trim().length()>0) 
					    {
					    	sWork	= sWork + SWORK_POSTALCODE + "\n";		    
					    }
					    
					if( SOTHER_STREET.trim().length()>0 )
					  	{ 
					    	sOther	= sOther + SOTHER_STREET+ "\n";	
					  	}
					 
					 if(SOTHER_CITY.trim().length()>0) 
					 {
					    	sOther	= sOther + SOTHER_CITY + "\n";				    
					 }		    
					    if(SOTHER_STATE.trim().length()>0) 
					    {
					    	sOther	= sOther + SOTHER_STATE + "\n";				    
					    }		    
					    if( SOTHER_COUNTRY.trim().length()>0) 
					    {
					    	sOther	= sOther + SOTHER_COUNTRY + "\n";				    
					    }		    
					    if( SOTHER_POSTALCODE.trim().length()>0) 
					    {
					    	sOther	= sOther + SOTHER_POSTALCODE + "\n";		    
					    }
					    
					  if( sHome.trim().length()>0 )
							 {	
								values.put(Contacts.ContactMethods.KIND, Contacts.KIND_POSTAL);
								values.put(Contacts.ContactMethods.DATA, sHome);
								values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_HOME);
								cr.insert(emUri, values);	
								values.clear( );																	
							}	
						
						if( sWork.trim().length() >0 )
						 {	
							values.put(Contacts.ContactMethods.KIND, Contacts.KIND_POSTAL);
							values.put(Contacts.ContactMethods.DATA, sWork);
							values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_WORK);
							cr.insert(emUri, values);	
							values.clear( );																	
						}	
						
						if( sOther.trim().length() >0 )
						 {	
							values.put(Contacts.ContactMethods.KIND, Contacts.KIND_POSTAL);
							values.put(Contacts.ContactMethods.DATA, sOther);
							values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_OTHER);
							cr.insert(emUri, values);	
							values.clear( );																	
						}	
					}
				}
				conBeanArr1 = null;
				
	    	}
	    	else
	    	{	
	    		ContentResolver cr = getContentResolver();	     
		 		String allGroupsCriteria = "name='RemoSync'";
		 			
		 		String[] PROJECTION = new String[] {Contacts.Groups._ID,Contacts.Groups.NAME,Contacts.Groups.SYSTEM_ID };
		 		Cursor cur = cr.query(Contacts.Groups.CONTENT_URI,PROJECTION,
		 							allGroupsCriteria, null, "name");
		 		
		 		if (cur.getCount() == 0) 
		 		{
		 			// create the RemoSync group and look it up again
		 			Uri uriGroups = Contacts.Groups.CONTENT_URI;
		 			ContentValues groupValues = new ContentValues();
		 			groupValues.put("name", "RemoSync");
		 			getContentResolver().insert(uriGroups, groupValues);
		 			groupValues.clear( );
		 			cur = cr.query(Contacts.Groups.CONTENT_URI,PROJECTION,
		 							allGroupsCriteria, null, "name");
		 			cur.moveToFirst();
		 			cur.getInt(0);
		 		}
		 		else
		 		{
		 			cur.moveToFirst();
		 			cur.getInt(0);
		 		}
		 		
		 		cur.close();    	
		    	
		    	Uri uri				= Contacts.People.CONTENT_URI;
		    	ContentValues values = new ContentValues();
		    	Uri phoneUri 		= Uri.withAppendedPath(uri, "phones");
				Uri emailUri = 			Uri.withAppendedPath(uri, "contact_methods");
				
				// Single mode copies contactBean once, unless the progress screen was already
				// cancelled.
				if(!EASSync.mIsProgressBarCancelled)
				{
				values = new ContentValues();	    		
		 		String sHome	= "";
		 		String sWork	= "";
		 		String sOther	= "";
		    	
		    	String aPhone[] 		= contactBean.getPhone();
		    	String[]				sAdd = 	contactBean.getAddress( );
				String SHOME_STREET 	= sAdd[0];
				String SHOME_CITY 		= sAdd[1];
				String SHOME_STATE 		= sAdd[2];
				String SHOME_COUNTRY 	= sAdd[3];
				String SHOME_POSTALCODE = sAdd[4];
				String SWORK_STREET 	= sAdd[5];
				String SWORK_CITY 		= sAdd[6];
				String SWORK_STATE 		= sAdd[7];
				String SWORK_COUNTRY 	= sAdd[8];
				String SWORK_POSTALCODE = sAdd[9];
				String SOTHER_STREET 	= sAdd[10];
				String SOTHER_CITY 		= sAdd[11];
				String SOTHER_STATE 	= sAdd[12];
				String SOTHER_COUNTRY 	= sAdd[13];
				String SOTHER_POSTALCODE = sAdd[14];
				
				String sName = "";
				if( contactBean.getFirstName().trim().length()>0 ) 
		        	sName = contactBean.getFirstName().trim();
				
		        if( contactBean.getMiddleName().trim().length()>0 ) 
		        	sName = sName + " " + contactBean.getMiddleName().trim();
		                
		        if( contactBean.getLastName().trim().length()>0) 
		        	sName = sName + " " + contactBean.getLastName().trim();
				
				 values.put("name", sName.trim());	
				 uri 		= cr.insert(Contacts.People.CONTENT_URI, values);
				 values.clear( );
				 
				 phoneUri = Uri.withAppendedPath(uri, "phones");
				 emailUri = Uri.withAppendedPath(uri, "contact_methods");

				 Cursor mCursor =cr.query (uri, null, null, null, null);
		 			 mCursor.moveToLast();
		 			 int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
					 mCursor.close();		
					 
					 Contacts.People.addToGroup(cr, id, "RemoSync");
					 
					 if( aPhone[2].trim().length() >0 )
					 {					 	
						 values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_MOBILE);	
							values.put(Contacts.Phones.NUMBER, aPhone[2].trim() );	
							cr.insert(phoneUri, values);	
							
							values.clear( );					
					 }
					 
					if( aPhone[1].trim().trim().length() >0 )
					  {						
							values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_HOME);	
							values.put(Contacts.Phones.NUMBER, aPhone[1].trim() );	
							cr.insert(phoneUri, values);	
							
							values.clear( );					
					   }
					 
					 if( aPhone[4].trim().length() >0 )
					 {	
						 values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_WORK);	
							values.put(Contacts.Phones.NUMBER, aPhone[4].trim() );	
							cr.insert(phoneUri, values);	
							
							values.clear( );					
					 }
					 
					 if( aPhone[0].trim().length() >0 )
					 {	
						 values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_FAX_WORK);	
							values.put(Contacts.Phones.NUMBER, aPhone[0].trim() );	
							cr.insert(phoneUri, values);	
							
							values.clear( );					
					}
					 
					 if( aPhone[3].trim().length() >0 )
					 {	
						 values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_OTHER);	
							values.put(Contacts.Phones.NUMBER, aPhone[3].trim() );	
							cr.insert(phoneUri, values);	
							
							values.clear( );					
					} 
					 
					if( contactBean.getEmail1().trim().length() >0 )
						 {	
							values.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
							values.put(Contacts.ContactMethods.DATA, contactBean.getEmail1());
							values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_HOME);
							cr.insert(emailUri, values);	
							values.clear( );																	
						}	
					
					if( contactBean.getEmail2().trim().length() >0 )
						 {	
							values.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
							values.put(Contacts.ContactMethods.DATA, contactBean.getEmail2());
							values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_WORK);
							cr.insert(emailUri, values);	
							values.clear( );																	
						}	
					
					if( contactBean.getEmail3().trim().length() >0 )
						 {	
							values.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
							values.put(Contacts.ContactMethods.DATA, contactBean.getEmail3());
							values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_OTHER);
							cr.insert(emailUri, values);	
							values.clear( );																	
						}					
					
					// The single-contact path also writes the web page and, below, the
					// organization through ContactsContract.Data, using the legacy person id as
					// RAW_CONTACT_ID.
					if( contactBean.getWebpage().trim().length() >0 )
					 {	
						
						 values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
						 values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
						 values.put(ContactsContract.CommonDataKinds.Website.URL, contactBean.getWebpage().trim());
						 cr.insert(ContactsContract.Data.CONTENT_URI, values);
						 values.clear( );																			
					} 
					
					// Inserting the contacts Organization details
					
    if(contactBean.getCompanyName().trim().length()>0 || contactBean.getJobTitle().trim().length()>0)
    { 
    	// The organization row is written when company or job title is non-empty, with TYPE_WORK
    	// and only the non-empty columns set.
    	values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        if(contactBean.getCompanyName().trim().length()>0)
        {
        	values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, contactBean.getCompanyName().trim());
        }
        if(contactBean.getJobTitle().trim().length()>0)
        {
        	values.put(ContactsContract.CommonDataKinds.Organization.TITLE, contactBean.getJobTitle().trim());
        }
        	int addCompType = ContactsContract.CommonDataKinds.Organization.TYPE_WORK;
       
        values.put(ContactsContract.CommonDataKinds.Organization.TYPE, addCompType);
        
        cr.insert(ContactsContract.Data.CONTENT_URI, values);
		values.clear( );			
    }					
					
				 if( SHOME_STREET.trim().length()>0 )
				  	{ 
				    	sHome	= sHome + SHOME_STREET+"\n";	
				  	}
				 if(SHOME_CITY.trim().length()>0) 
				 {
				    	sHome		+= SHOME_CITY + "\n";				    
				 }		    
			    if(SHOME_STATE.trim().length()>0) 
			    {
			    	sHome		+= SHOME_STATE + "\n";				    
			    }		    
			    if( SHOME_COUNTRY.trim().length()>0) 
			    {
			    	sHome		+= SHOME_COUNTRY + "\n";				    
			    }		    
			    if( SHOME_POSTALCODE.trim().length()>0) 
			    {
			    	sHome		+= SHOME_POSTALCODE + "\n";		    
			    }					    
				 
				if( SWORK_STREET.trim().length()>0 )
				  	{ 
				    	sWork	= sWork + SWORK_STREET+ "\n";	
				  	}
				 if(SWORK_CITY.trim().length()>0) 
				 {
				    	sWork	= sWork + SWORK_CITY + "\n";				    
				 }		    
			    if(SWORK_STATE.trim().length()>0) 
			    {
			    	sWork	= sWork + SWORK_STATE + "\n";				    
			    }		    
			    if( SWORK_COUNTRY.trim().length()>0) 
			    {
			    	sWork	= sWork + SWORK_COUNTRY + "\n";				    
			    }		    
			    if( SWORK_POSTALCODE.trim().length()>0) 
			    {
			    	sWork	= sWork + SWORK_POSTALCODE + "\n";		    
			    }
				    
				if( SOTHER_STREET.trim().length()>0 )
				  	{ 
				    	sOther	= sOther + SOTHER_STREET+ "\n";	
				  	}
				 if(SOTHER_CITY.trim().length()>0) 
				 {
				    	sOther	= sOther + SOTHER_CITY + "\n";				    
				 }		    
			    if(SOTHER_STATE.trim().length()>0) 
			    {
			    	sOther	= sOther + SOTHER_STATE + "\n";				    
			    }		    
			    if( SOTHER_COUNTRY.trim().length()>0) 
			    {
			    	sOther	= sOther + SOTHER_COUNTRY + "\n";				    
			    }		    
			    if( SOTHER_POSTALCODE.trim().length()>0) 
			    {
			    	sOther	= sOther + SOTHER_POSTALCODE + "\n";		    
			    }
			    
			    log("sHome " + sHome);
			    log("sWork " + sWork);
			    log("sOther " + sOther);
					
				 if( sHome.trim().length()>0 )
					 {	
						values.put(Contacts.ContactMethods.KIND, Contacts.KIND_POSTAL);
						values.put(Contacts.ContactMethods.DATA, sHome);
						values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_HOME);
						cr.insert(emailUri, values);	
						values.clear( );																	
					}	
				
				if( sWork.trim().length() >0 )
				 {	
					values.put(Contacts.ContactMethods.KIND, Contacts.KIND_POSTAL);
					values.put(Contacts.ContactMethods.DATA, sWork );
					values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_WORK);
					cr.insert(emailUri, values);	
					values.clear( );																	
				}	
				
				if( sOther.trim().length() >0 )
				 {	
					values.put(Contacts.ContactMethods.KIND, Contacts.KIND_POSTAL);
					values.put(Contacts.ContactMethods.DATA, sOther);
					values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_OTHER);
					cr.insert(emailUri, values);	
					values.clear( );																	
				}	
				}				
	    	}
	    }

	/**
	 * Handles the navigation buttons: the first touch after the gate opens shows the progress
	 * dialog (19 is DIALOG2_KEY) and launches mail, tasks, calendar or the main menu through a
	 * CollectionSyncUtils built lazily for the current account. Later touches return false until
	 * eventcount is reset, and nothing launches once the screen is finishing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flgStatus=false;
		
		log(""+v.getId()+"R.id.eml1"+R.id.eml1);
		if(con==null)
			con=new CollectionSyncUtils(this, account);
		
		// only the first touch is handled until the counter is reset
		if(eventcount==0)
		{
			eventcount++;
			if(!isFinishing())
		{
		switch(v.getId())
		{		
			case R.id.eml1:
				flgStatus 				= true;
				showDialog(19);
				EASSync.mIsProgressBarCancelled=false;
				con.launchEmail();
				break;
				
			case R.id.ts1:
				flgStatus 				= true;
				showDialog(19);
				EASSync.mIsProgressBarCancelled=false;
				con.launchTasks();
				break;
				
			case R.id.cal1:
				flgStatus 				= true;
				showDialog(19);
				EASSync.mIsProgressBarCancelled=false;
				con.launchCalendar();
				break;	
				
			case R.id.rs1:
				log("launch mainmenu");
				flgStatus 				= true;
				showDialog(19);
				EASSync.mIsProgressBarCancelled=false;
				con.launchMainMenu();
				break;
		}
		}
		}
		return flgStatus;		
		
	}	
	
	/**
	 * Reloads the list for a newly selected account: behind the progress screen a worker thread
	 * clears contactFetchBean, runs loadContacts outside search mode, which posts message 5 for
	 * the list, and resets the search text and suggestions.
	 */
	private void refreshThread( )
	{	
		log("refresh thread __________>>>>");
		
		sQuery = ""; 
		
		Intent i1 = new Intent(this, com.galmeren.eas.tabco.ui.activity.ProgressView.class);
		i1.putExtra("PROGRESSBAR_LABEL", getString(R.string.status_loading_contacts));
		i1.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		 startActivityForResult(i1, CONTACT_LIST);	
		new Thread() {				
			public void run() {	
			if(account==null)
			
				loadAccount( );
			contactFetchBean = null;
			try
			{
				log("refreshThread ");
				loadContacts( false,"");
				txftext 			= sQuery;
				mHandler.sendEmptyMessage(7);
				ContactsAdapter 	= new ArrayAdapter (mContext,android.R.layout.simple_dropdown_item_1line, arrContacts.toArray());
				mHandler.sendEmptyMessage(2);						
				txtContact.setOnItemClickListener(new AdapterView.OnItemClickListener(){					
	    			public void onItemClick(AdapterView <?>arg0, View arg1, int arg2, long arg3) 
	    			{	 
	    	                 flgSelectAll	= false; 	    	                 
	    	                 sQuery = ((AutoCompleteTextView) findViewById(R.id.txtContact)).getText().toString().trim();	    	          
	    	                 if(sQuery.length()==0)
	    	                	 showDialog("Enter the search string");
	     	        		else
	     	        			searchContact();
	    	        }    
				});
				mListView = (ListView) findViewById(R.id.listcontacts);			
				mListView.setCacheColorHint(0);		
				finishActivity(CONTACT_LIST);	
			} catch(Exception e) {
				e.printStackTrace( );										
				 Message msgObj = new Message( );
				Bundle data = new Bundle();
				data.putString("errMsg", e.getMessage() );											
				msgObj.setData(data);
				msgObj.what = 0;
				mHandler.sendMessage(msgObj);    
			}	
		} } .start( );
	}
	
	/**
	 * Same PIN decision as pause(), but the timeout is REMEMBER_PIN hours and elapsed time runs
	 * from StringUtil.iniTime; INACTIVE_TIME only picks which rule applies.
	 */
	private void accountPin( )
	{		
		AccountDAO acd = new AccountDAO(this);	
		
		Cursor mAccountCursor = null;
		try
		{			
			mAccountCursor 		= acd.select(mContext,"DB_EAS_ACCOUNT"+AccountUtils.ihashCode());			
			mAccountCursor.moveToFirst();
			String sLastLogin 			= mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));			
			int iPromptPin 				= mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));			
			int iInactivity_timeout 	= mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));			
			String sServerType 			= mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));			
			long timeout 				= 0;	
			// REMEMBER_PIN 3 gives 3 x 3600000 = 10800000 ms.
			timeout 					= iPromptPin *60*60* 1000;
					
			mAccountCursor.close();			
			Calendar cal 				= Calendar.getInstance();
			long timeVariant 			= cal.getTimeInMillis()-StringUtil.iniTime;
	        	
			if(flgScreen)
			{				
				flgScreen 				= false;
				if( (iInactivity_timeout > 0 && timeVariant >= timeout) || 
					(iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin == 1 || 
	        		iPromptPin == 3 || iPromptPin == 5) ) ) {	        		
	        		EASSync.bPinEntry 		= true;	        		
	        		if(EASSync.iDeviceWipe == -1)
		    			EASSync.iDeviceWipe = 3;	        		
	        		EASSync.iPass_Exp 	= 1;	        		
	        		Intent iAccount 	= new Intent(this, PausePinEntry.class);		    			
	    			startActivityForResult(iAccount, 25);	    			
	        	}
			} else {
            	if(iPromptPin == 0 || (iPromptPin == 24 &&		
            		!sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) ) ) || 		
            		(timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 ||
            		iPromptPin == 5) ) ) { 						
	        		EASSync.bPinEntry 		= true;	        		
	        		if(EASSync.iDeviceWipe == -1)
		    			EASSync.iDeviceWipe = 3;	        		
	        		EASSync.iPass_Exp 	= 1;	        		
	        		Intent iAccount 	= new Intent(this, PausePinEntry.class);		    			
	    			startActivityForResult(iAccount, 25);
	        	}
			}					
	   }	
	   catch (Exception ex) 	
	   {			
			ex.printStackTrace( );
	   } finally { 		
	   		if (mAccountCursor != null && !mAccountCursor.isClosed())
	   			mAccountCursor.close();
	   		if (acd != null) 
	   			acd.close();		
	   }
	}	
    /**
     * Fills the account spinner from the accounts list table: each email without character code 31
     * gets an inflated row tagged with the full email, and mPos becomes its position among kept
     * rows when it matches the selected account ignoring case. mSelection is set before
     * setSelection(mPos), so the resulting onItemSelected call finds no change.
     */
    private void refreshSpinnerView(){
    	spinner=(Spinner)findViewById(R.id.Spinner03);
    	spinner.setVisibility(View.VISIBLE);
    	spinner.getLayoutParams();
    	    ArrayList<View> accounts = new  ArrayList<View>();     
    	    AccountsInfo ai= new AccountsInfo(getApplicationContext());	
    	    String[] projection = new String[] { 		
            		"EMAIL",       		
            		"ISDEFAULT",       			            					
            };
    	    Cursor acur =null;
	// This local count shadows the field and numbers only the kept rows.
	int count=0;
	try
	{
		acur=ai.select(null, "DB_EAS_ACCOUNTSLIST", projection);
		LayoutInflater inflater= getLayoutInflater();
	    
	     if(acur.moveToFirst())
	     {
	     do
	     {
	    	 String accemail=acur.getString(acur.getColumnIndex("EMAIL"));
	    	 // entries containing the 0x1F separator character are skipped
	    	 if(accemail.indexOf(31)<0){
	    	 View view =new View(this);		    	 
		     View linearLayout=inflater.inflate(R.layout.spinnerentry, null);
		     TextView tv=(TextView)linearLayout.findViewById(R.id.accnameTv);
			     String accname= acur.getString(acur.getColumnIndex("EMAIL"));
			     int ind=accname.indexOf(31);
			     linearLayout.setTag(accname);
			     if(accname.equalsIgnoreCase(AccountUtils.selectedAccount))
			     {
			    	 mPos=count;
			     }
			     if(ind>0){accname=accname.substring(0, ind);}
			     tv.setText(accname);
			     accounts.add(linearLayout);
		    	 count++;
	    	 }
	     }
	     while(acur.moveToNext());
	     }
	}catch(Exception ex)
	{
		ex.printStackTrace( );
	}
	finally
	{
		if(acur!=null)
			acur.close();
		if(ai!=null)
			ai.close();
	}
    	// The adapter receives the prebuilt rows and copies their text and tag into the views the
    	// spinner shows.
    	AccountsSpinAdapter asm = new AccountsSpinAdapter(this,R.layout.spinnerentry, R.id.accnameTv, accounts);
    	asm.setDropDownViewResource(R.layout.spinnerentry);
    	spinner.setAdapter(asm);
    	spinner.setOnItemSelectedListener(this);
    	mSelection=AccountUtils.selectedAccount;           
    	spinner.setSelection(mPos);
    	
		
    }
	
	
	/**
	 * The row tag holds the full email. Picking a different account switches
	 * AccountUtils.selectedAccount, drops the static contact caches and the cached email list,
	 * reloads the account and list, runs the hour-based PIN check and updates the tasks button.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long row)
	{		
		mPos=pos;
		String selMessage=v.getTag().toString();
		mSelection=selMessage;
		log("onItemSelected ContactList.this.mSelection"+mSelection);
		if(!AccountUtils.selectedAccount.equalsIgnoreCase(mSelection))
		{
			AccountUtils.selectedAccount=mSelection;				
			account=null;
			contactSearchBean			= null;			
			contactBean 				= null;
			arrContacts 				= null;
			PingService.cacheEmailList = null;
			loadAccount( );
			refreshThread();
			accountPin();			
			Button Task = (Button) findViewById(R.id.ts1);			
			switch(account.getAccount_Type())
			{
				case 13:
				case 17:
				Task.setVisibility(View.VISIBLE);
				Task.setOnTouchListener(this);
				  break;
				default:
				Task.setVisibility(View.GONE);
				break;	
			}
		}
		else
		{
			log("in elseeeeeeeeeeeeeeeeeeeeeeee");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{				
		log("noting selected");
	}
	   
	    /**
	     * Holds the rows built by refreshSpinnerView and copies their text and tag into recycled
	     * or newly inflated views, so onItemSelected reads the email from whichever view it
	     * receives.
	     */
	    private class AccountsSpinAdapter extends ArrayAdapter<View>
	    {
	    	private final ArrayList<View> msgList;
	    	private final Context act;
	    	
	    	public AccountsSpinAdapter(Context context, int resource,
					int textViewResourceId, ArrayList<View> objects) {
				super(context, resource, textViewResourceId, objects);
				msgList=objects;
				act=context;
			}
    	@Override
    	public int getCount(){
    		return msgList.size();
    	}
    	
    	@Override
    	public View getItem(int position){
    		return msgList.get(position);
    	}
    	
    	@Override
    	public long getItemId(int position) {
    	             return msgList.get(position).getId();
    	    }
    	@Override
    	public View getDropDownView(int position, View convertView,ViewGroup parent)
    		
            {
    		
            if(convertView == null) {
                convertView = ((Activity)act).getLayoutInflater().inflate(R.layout.spinnerentry, null);
            }
            View acc=msgList.get(position);
            TextView tv=(TextView)convertView.findViewById(R.id.accnameTv);
            tv.setText(((TextView)acc.findViewById(R.id.accnameTv)).getText().toString());
            convertView.setTag(acc.getTag());
            return convertView;
        }
    	
    	@Override
    	public View getView(int position, View convertView,ViewGroup parent)
    			
    	        {
    		View acc=msgList.get(position);
    	    	
    		if(convertView == null) {
                convertView = ((Activity)act).getLayoutInflater().inflate(R.layout.spinnerentry, null);
            }
    		
            TextView tv=(TextView)convertView.findViewById(R.id.accnameTv); 
            
            Log.d("AccountsSpinAdapter ","accname "+ ((TextView)acc.findViewById(R.id.accnameTv)).getText().toString());
            Log.d("AccountsSpinAdapter ","accname "+ acc.getTag().toString());
            tv.setText(((TextView)acc.findViewById(R.id.accnameTv)).getText().toString());
            convertView.setTag(acc.getTag());
            return convertView;
        }
    
    }
   
    /**
     * List adapter over the parallel name and phone arrays; getItemId returns the position, which
     * is why getSelectedItemId and long-press ids index contactFetchBean directly.
     */
    private class ContactListAdapter extends BaseAdapter 
    {
		private final Context mContext;
		private final String[] aName ;
		private final String[] aPhone;		
		private ArrayList<ContactView> contactList  	= new ArrayList<ContactView>();
					
		public ContactListAdapter(Context context, String[] name, String[] phone) {
			mContext 	= context;			
			aName 		= name;	
			aPhone 		= phone;
		}
		@Override
		public int getCount() {
			return aName.length;
		}

		@Override
		public Object getItem(int position) {
			return contactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled ContactView just gets new texts; a fresh one gets the position as its view
		 * id.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ContactView sv;
			if (convertView == null) 
			{
				sv = new ContactView(mContext, aName[position],aPhone[position],position);
				
			} else {
				sv = (ContactView) convertView;
				try
				{
				sv.setTitle(aName[position]);
				sv.setPhone(aPhone[position]);
				}
				catch(Exception ex)
				{
					
				}
			}
			return sv;
		}

		public void add(ContactView itmv) {
			contactList.add(itmv);
		}

	}
    /**
     * Row view with a bold name at the left and the number right-aligned beside it; ids 25 and 50
     * are local to the row and give the RIGHT_OF rule a view to refer to.
     */
    private class ContactView extends RelativeLayout 
	{
	
		private TextView mName 					= null;
		private TextView mPhone 				= null;
		
		public ContactView(Context context, String title, String Phno,int id) 
		{
			super(context);
			final int width = getWidth()/2;
			final int phoneId = 50;
			final int name = 25;
			mName = new TextView(context);
			mName.setTextSize(14);
			mName.setText(title);
			mName.setHorizontallyScrolling(true);
			mName.setTypeface(mName.getTypeface(), Typeface.BOLD);
			mName.setTextColor(Color.WHITE);
			mName.setMinHeight(40);
			mName.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			mName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			mName.setMarqueeRepeatLimit(-1);
			mName.setSingleLine();
			mName.setId(name);
			
			LayoutParams param1 =new LayoutParams(LayoutParams.WRAP_CONTENT, 45);
			param1.leftMargin=15;
			param1.addRule(ALIGN_PARENT_LEFT);
			addView(mName,param1);
			
			
			mPhone=new TextView(context);
			mPhone.setText(Phno);
			mPhone.setTextSize(14);
			mPhone.setMinHeight(40);
			mPhone.setTextColor(Color.WHITE);
			mPhone.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			mPhone.setTypeface(mPhone.getTypeface(),Typeface.BOLD);
			mPhone.setId(phoneId);
			
			LayoutParams param2 =new LayoutParams(width, 45);
			param2.addRule(RIGHT_OF,name);
				param2.addRule(ALIGN_PARENT_RIGHT);
			param2.rightMargin=15;
			addView(mPhone,param2);
			setId(id);
		}
		public void setTitle(String title)
		{
			mName.setText(title);
		}
		
		public void setPhone(String words)
		{
			mPhone.setText(words);
		}
	}
   }
