/*
 * Shows the calendar reminders whose status is FIRED, for every listed account, and lets the user
 * open the matching event or dismiss one reminder or all of them. onCreate starts a background
 * trial-day count in saveDate, wires the billing service and a purchase observer, and builds the
 * list through showFiredReminders. Each row's LinearLayout is tagged with the event SERVERID and
 * its TextView with the account EMAIL; the click, context-menu and options-menu handlers copy
 * these tags into sServerID and sAccountID before acting. Owned-item lookups and billing callbacks
 * update static flags in EASSync and StringUtil, and isAppAllowed sends messages to mHandler to
 * show a purchase dialog. onPause records a timestamp that onResume passes to pause(), together
 * with the screen-off flag, to decide whether to demand a PIN.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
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
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.database.LicenseDAO;
import com.galmeren.eas.tabco.ui.activity.BillingService;
import com.galmeren.eas.tabco.ui.activity.Consts;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.PurchaseDatabase;
import com.galmeren.eas.tabco.ui.activity.PurchaseObserver;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.ResponseHandler;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Only one copy of this screen is meant to be open at a time, tracked by StringUtil.flgRemOpen.
 * onCreate calls finish() at once when the flag is already set, and every path that closes the
 * list clears the flag first.
 */
public class CalendarReminderView extends Activity {
	
	/**
	 * Menu item IDs. VIEW_REMINDER is also the request code for CalendarDayEventView, so
	 * onActivityResult's VIEW_REMINDER case handles the return from that screen.
	 */
	private static final int DISMISS_REMINDER = 1;
	private static final int DISMISS_ALL_REMINDER = 2;
	private static final int VIEW_REMINDER = 3;
	
	/**
	 * Set in onCreate before showFiredReminders runs. The DAOs, the notification manager and the
	 * dialogs inside listener callbacks all use this context instead of an anonymous inner-class
	 * `this`.
	 */
	private Context currentcontexxt;
	
	/**
	 * Holds the FIRED reminders of the account currently being read in showFiredReminders. It is
	 * closed after each account and again at the start of the next rebuild.
	 */
	Cursor mCursor ;
	int mSelectedItemId;
	/**
	 * Copied from isFinishing() in onPause. onDestroy clears StringUtil.flgInsideApp only when the
	 * activity was destroyed without being asked to finish.
	 */
	private boolean isFinish ;
	
	private HashMap<String, String> mp;
	
	/**
	 * Wall-clock milliseconds of the last onPause; 0 means there is nothing to check.
	 * onActivityResult resets it to 0, so returning from a child screen skips the PIN check in the
	 * following onResume.
	 */
	long pauseTimeout = 0 ;
	/**
	 * Set by mReceiver when the screen turns off and cleared when it turns on. pause() reads it to
	 * choose between the screen-off rule and the normal rule, and clears it afterwards.
	 */
	boolean flgScreen = false ;
	private long cst = 0;
	
	/**
	 * Event server ID taken from the tag of the chosen row. Together with sAccountID it names the
	 * reminder to delete or the event to open.
	 */
	private String sServerID ;
	
	/**
	 * Handler created on the main thread. The purchase observer uses it, and
	 * doInitializeOwnedItems posts its results through it back from the worker thread.
	 */
	private Handler bHandler;
	
	private BillingService mBillingService;
	
	private PurchaseDatabase mPurchaseDatabase ;
	
	/**
	 * Product IDs known to be owned. The set is filled from the purchase database and from
	 * purchase-state callbacks, and it is checked against the three product IDs in the posted
	 * Runnable of doInitializeOwnedItems.
	 */
	private Set<String> mOwnedItems = new HashSet<String>();
	
	/**
	 * Product ID used for the one-time in-app purchase. It is also the default bill in the
	 * purchase dialogs and the ID that doInitializeOwnedItems compares without regard to case.
	 */
	private String license = "con2012tab";
	
	/**
	 * Account type taken from the launching intent; it stays -1 when the extra is absent.
	 */
	private short shAccountType = -1;
	
	private String sAccountID=null;
	
	/**
	 * Static result of the last purchase-state change: 1 after PURCHASED, 0 after CANCELED or
	 * REFUNDED, and -1 until one of those arrives.
	 */
	private static short purchased = -1;  
	
 	/**
 	 * Preference key that is set true once a restore of transactions succeeds. After that,
 	 * restoreDatabase no longer asks for a restore.
 	 */
 	private static final String DB_INITIALIZED = "db_initialized";
	
	/**
	 * Dialog IDs for onCreateDialog. They belong to a different namespace from the menu item IDs
	 * above, so sharing the value 3 with VIEW_REMINDER causes no clash.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 3;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 4;
	private static final int DIALOG_BILLING_NOT_LICENSED = 5; 
	private static final int DIALOG_NOT_BILLED = 6;
	private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 8;
	/**
	 * Static flags written by saveDate on its background thread and read by isAppAllowed. Both are
	 * reset to false at the start of every saveDate call.
	 */
	private static boolean daychanged = false;
	private static boolean lincnseExpired = false;
	/**
	 * Whole days elapsed since the stored S_DATE. It stays -1 until saveDate reads an existing
	 * licence row.
	 */
	private int noOfDays=-1;
	
	private CalReminderViewPurchaseObserver mCalReminderViewPurchaseObserver;
	
	/**
	 * Registered in onResume, once for screen-on and once for screen-off. It is unregistered on
	 * Back, on wipe, on billing failure and in onDestroy.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
					flgScreen = true;
				else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
					flgScreen = false;
		}
	};
	
	 protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     // finish() only schedules the close, so a duplicate launch still runs the rest of this
	     // method.
	     if(StringUtil.flgRemOpen)
	     {
	    	 finish();
	     }
	     // requestFeature must come before setContentView further down, or the window rejects it.
	     getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	     sAccountID = getIntent().getStringExtra("EMAIL");
	     try
	     {
	    	 // getShortExtra returns the given default of -1 when the extra is missing. The catch
	    	 // keeps a value of another type from stopping startup.
	    	 shAccountType = getIntent().getShortExtra("ACCOUN_TYPE", Short.valueOf("-1"));
	     }catch (Exception e) {
	     }

	     // saveDate uses the database, so it runs off the main thread. Its flags may not be set
	     // yet when the first owned-items result reaches isAppAllowed.
	     new Thread(new Runnable(){
				@Override
				public void run() {
					try
					{
						saveDate();
					}
					catch (Exception e) {
					}
				}
			}).start();
	    	
	     bHandler = new Handler();

		 mCalReminderViewPurchaseObserver = new CalReminderViewPurchaseObserver(bHandler);

		 mBillingService = new BillingService();
	     
	     mBillingService.setContext(this);
	     
	     mPurchaseDatabase = new PurchaseDatabase(this);
	    
	     // The observer must be registered before billing replies arrive. onStop unregisters it
	     // and onStart registers it again.
	     ResponseHandler.register(mCalReminderViewPurchaseObserver);
	     
	     // If in-app billing cannot be checked, the cannot-connect dialog is shown. When it can,
	     // subscription support is probed as well, so the purchase dialogs can later offer
	     // subscription choices.
	     if (!mBillingService.checkBillingSupported("inapp")) {
	         showDialog(DIALOG_CANNOT_CONNECT_ID);
	     }else
	    	 {
		    	 EASSync.flgBillingSupport = true;
		    	 
		    	 if(mBillingService.checkBillingSupported("subs"))
	    		 {
	    			 StringUtil.flgSubscriptionSupported = true ;
	    		 }
	    	 }
	     
	    	// This flag is set only after billing setup. Every close path below clears it so that
	    	// the next reminder launch is not turned away.
	    	StringUtil.flgRemOpen = true;
	    	
	    	currentcontexxt = this;
	    	
	     	setContentView(R.layout.eventreminder);
	     	showFiredReminders();
	 }
	 
	 /**
	  * The long-pressed row is a LinearLayout whose first child is the TextView. The reminder's
	  * account and server ID are read from their tags before the Dismiss and View items are
	  * offered.
	  */
	 public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuInfo) {
		 final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		 LinearLayout layout = (LinearLayout) info.targetView;
		 sAccountID = layout.getChildAt(0).getTag().toString();
		 sServerID = layout.getTag().toString();
		 log("c--------->sAccountID<--------->"+sAccountID);
		 log("c--------->sServerID<--------->"+sServerID);
		 menu.add(0, DISMISS_REMINDER, 0, R.string.dismiss);
		 menu.add(0, VIEW_REMINDER, 0, R.string.menu_view);
	 }
	 
	 /**
	  * Dismiss asks for confirmation and then deletes the FIRED reminder for sServerID under
	  * sAccountID. View opens the event screen, or shows a "not present" message when the event
	  * row is gone.
	  */
	 public boolean onContextItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
			case DISMISS_REMINDER:
			{
				AlertDialog mAlert = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
	 			.setTitle(R.string.dismiss).setMessage(R.string.dismiss_war)
	 			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CalendarDAO cld = new CalendarDAO(currentcontexxt);	
						try
						{
							cld.deleteReminder("REM_STATUS","FIRED","SERVERID",sServerID,sAccountID);
							ListView remList = (ListView) findViewById(R.id.listEventReminder);
							// The count is taken before the list is rebuilt, so a value of 1 means
							// the row just deleted was the last. In that case notification 0 is
							// cancelled and the screen closes instead of redrawing an empty list.
							if(remList.getCount()==1)
							{
								StringUtil.flgRemOpen = false;
								NotificationManager nm = (NotificationManager) currentcontexxt.getSystemService(Context.NOTIFICATION_SERVICE);
								nm.cancel(0);
								finish();
							}
							else
							{
								showFiredReminders();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally
						{
							if (cld != null) {
								cld.close();
							}
						}
			 		}
				}).setNegativeButton("No", null).create();
				mAlert.show();
				break;
			}
			case VIEW_REMINDER:
			{
				CalendarDAO cld = new CalendarDAO(currentcontexxt);	
				try
				{
					// Events live in a table for each account, named "DB_EAS_CALENDAR_MAIN"
					// followed by AccountUtils.ihashCode of the account email.
					Cursor mCursor = cld.selectEventById("DB_EAS_CALENDAR_MAIN"+ AccountUtils.ihashCode(sAccountID),"SERVERID",sServerID);
					if (mCursor.moveToFirst()) {
						Intent iDispEvent = new Intent(currentcontexxt, CalendarDayEventView.class);
						iDispEvent.putExtra("SELECTED_SERVERID",sServerID);
						// The event's STARTTIME is passed as SELECTED_DATE. REM_VIEW marks the
						// event screen as opened from a reminder.
						iDispEvent.putExtra("SELECTED_DATE",mCursor.getString(mCursor.getColumnIndexOrThrow("STARTTIME")));
						iDispEvent.putExtra("REM_VIEW", true);
						iDispEvent.putExtra("EMAIL", sAccountID);
						mCursor.close();
						startActivityForResult(iDispEvent, VIEW_REMINDER);
					} else {
						mCursor.close();
						new AlertDialog.Builder(this).setMessage(R.string.event_not_present).setPositiveButton(android.R.string.ok, null).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally
				{
					if(cld!=null)
					cld.close();
				}
				break;
			}
		}
		 return true;
	 }
	 
	 /**
	  * The menu is rebuilt each time it opens. View, Dismiss and Dismiss all are added only when
	  * getSelectedItemId() is above -1, so with no selected row the menu is empty.
	  */
	 public boolean onPrepareOptionsMenu(Menu menu) {
		 menu.clear();
			ListView remList = (ListView) findViewById(R.id.listEventReminder);
			log("id=======>"+remList.getSelectedItemId());
			if (remList.getSelectedItemId() > -1) {
				menu.add(0, VIEW_REMINDER, 0, R.string.menu_view).setIcon( android.R.drawable.ic_menu_view);
				menu.add(0, DISMISS_REMINDER, 0, R.string.dismiss)
				.setIcon(android.R.drawable.ic_menu_delete);
				menu.add(0, DISMISS_ALL_REMINDER, 0, R.string.dismiss_all_button)
				.setIcon(android.R.drawable.ic_menu_delete);
			}
			return true;
	 }
	 
	 public boolean onOptionsItemSelected(MenuItem item) {
	        boolean toReturn = true;
	        CalendarDAO cld = new CalendarDAO(currentcontexxt);	
	        ListView remList = (ListView) findViewById(R.id.listEventReminder);
	        // The row ID, the account tag and the server tag are all read from the selected row
	        // before the switch, so every branch acts on that row.
	        int id = (int) remList.getSelectedItemId();
	        LinearLayout layout = (LinearLayout) remList.getSelectedView();
	        sAccountID = layout.getChildAt(0).getTag().toString();
	        sServerID = layout.getTag().toString();
	        log("--------->sAccountID<--------->"+sAccountID);
	        log("--------->sServerID<--------->"+sServerID);
	        try
	        {
				switch (item.getItemId()) {
					case VIEW_REMINDER:
					{
						Cursor mCursor = cld.selectEventById("DB_EAS_CALENDAR_MAIN"+ AccountUtils.ihashCode(sAccountID),"SERVERID",sServerID);
						// An empty cursor means the event has left the account's calendar table.
						// The cursor is closed on both branches before the next screen or the
						// alert is shown.
						if (mCursor.getCount()>0) {
							mCursor.moveToFirst();
							Intent iDispEvent = new Intent(currentcontexxt, CalendarDayEventView.class);
							iDispEvent.putExtra("SELECTED_SERVERID",sServerID);
							iDispEvent.putExtra("SELECTED_DATE",mCursor.getString(mCursor.getColumnIndexOrThrow("STARTTIME")));
							iDispEvent.putExtra("REM_VIEW", true);
							iDispEvent.putExtra("EMAIL", sAccountID);
							mCursor.close();
							startActivityForResult(iDispEvent, VIEW_REMINDER);
						} else {
							mCursor.close();
							new AlertDialog.Builder(this).setMessage(R.string.event_not_present).setPositiveButton(android.R.string.ok, null).show();
						}
						break;
					}
					case DISMISS_REMINDER:
					{
						// The String overload of showDialog in this class does the deletion after
						// the user confirms. It is not the framework's showDialog(int).
						showDialog(getString(R.string.dismiss_war), false, id);
						break;
					}
					case DISMISS_ALL_REMINDER:
					{
						showDialog(getString(R.string.dismiss_all_war), true, -1);
						break;
					}
					default:
					{
						toReturn = super.onOptionsItemSelected(item);
					}	
				}
	        }
			catch (Exception e) {
				e.printStackTrace();
				// After an error the menu item falls back to the default Activity handling.
				toReturn = super.onOptionsItemSelected(item);
			} finally {
				if(cld!=null)
					cld.close();
			}
			return toReturn;
	 }
	 /**
	  * Reads the first account row and decides whether to start PausePinEntry, with request code
	  * 25. The timeout comes from INACTIVE_TIME when it is positive: minutes for server type
	  * "2.5", otherwise seconds. For example, INACTIVE_TIME 5 gives 300000 ms for type "2.5" and
	  * 5000 ms for any other type. Otherwise REMEMBER_PIN 1, 3 or 5 is read as minutes, so 3 gives
	  * 180000 ms. Any other value leaves the timeout at 0.
	  */
	 void pause() {
			AccountDAO acd=new AccountDAO(this);
			Cursor mAccountCursor = null;
			try
			{
				// The account table name is "DB_EAS_ACCOUNT" plus the no-argument
				// AccountUtils.ihashCode(); only its first row is used.
				mAccountCursor = acd.select(this,"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
				mAccountCursor.moveToFirst();
				String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
				int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
				long timeout = 0;
				
				if(iInactivity_timeout>0){
					if(sServerType.equals("2.5"))
					{
						timeout = iInactivity_timeout*60*1000;
					}
					else
					{
						timeout = iInactivity_timeout*1000;
					}
				}else{
					if(iPromptPin==1||iPromptPin==3||iPromptPin==5){
						timeout = iPromptPin*60*1000;
					}
				}
				mAccountCursor.close();
				
				Calendar cal = Calendar.getInstance();
				
		 		// Time since the last onPause. For example, a pause 200000 ms ago with a 180000 ms
		 		// timeout meets the "variant >= timeout" test.
		 		final long variant = cal.getTimeInMillis()- pauseTimeout ;
				
				// Screen-off case: a PIN is demanded when a positive INACTIVE_TIME has elapsed, or
				// when INACTIVE_TIME is -1, REMEMBER_PIN is 1, 3 or 5 and that many minutes have
				// passed.
				if(flgScreen){
					flgScreen = false;
					if((iInactivity_timeout > 0 && variant >= timeout)
							|| (iInactivity_timeout == -1 && variant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5))){
						// Both prompt paths set the same EASSync state before starting
						// PausePinEntry. iDeviceWipe is changed only while it is still -1.
						EASSync.bPinEntry = true;
						if(EASSync.iDeviceWipe ==-1){
							EASSync.iDeviceWipe = 3;
						}
						EASSync.iPass_Exp = 1;
				 		Intent iAccount = new Intent(this, PausePinEntry.class);
						startActivityForResult(iAccount,25);						
					}
					  
				}else{
					// Screen-on case: REMEMBER_PIN 0 always prompts. REMEMBER_PIN 24 prompts when
					// LAST_LOGIN differs from today's day of month, for example a stored "14" on
					// the 15th. REMEMBER_PIN 1, 3 or 5 prompts once its minutes have elapsed.
					if((iPromptPin==0)
							||(iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))))
							||(variant >= timeout && (iPromptPin==1||iPromptPin==3||iPromptPin==5)))
					{
						EASSync.bPinEntry = true;
						if(EASSync.iDeviceWipe ==-1){
							EASSync.iDeviceWipe = 3;
						}
						EASSync.iPass_Exp = 1;
				 		Intent iAccount = new Intent(this, PausePinEntry.class);
						startActivityForResult(iAccount,25);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}finally
			{
				// The cursor may already be closed on the normal path, so it is closed here only
				// if it is still open; the DAO is always closed.
				if(mAccountCursor!=null && !mAccountCursor.isClosed())
					mAccountCursor.close();
				if(acd!=null)
					acd.close();
			}
		}
	 	protected void onPause() {
			super.onPause();
			
			// isFinishing() is sampled here because by the time onDestroy runs it can no longer
			// tell a user finish from a system teardown.
			isFinish = isFinishing();
			Calendar cal = Calendar.getInstance();
		    cal.setTime(cal.getTime());
			// This timestamp is what pause() measures inactivity from when the activity resumes.
			pauseTimeout = cal.getTimeInMillis();
		}
	 	
	 	protected void onResume() {
			super.onResume();
			// The wipe receiver is registered on every resume and unregistered on every stop, so
			// it is active only while the screen is visible.
			registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));			
			
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			registerReceiver(mReceiver, filter);
			
			IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			registerReceiver(mReceiver, filter1);

			// After onCreate, pauseTimeout is still 0, so the first resume never asks for a PIN.
			if (pauseTimeout > 0) {
				pause();
			}
		}
	 	
	 	/**
	 	 * Listens for the app's remote-wipe broadcast. It closes the screen, marks the app as
	 	 * left, and moves EASSync.iMenuCounter back to 1 when it is 3.
	 	 */
	 	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
				StringUtil.flgInsideApp = false;
				if (EASSync.iMenuCounter == 3) {
					EASSync.iMenuCounter = 1;
				}
			}
		};
			
			protected void onDestroy() {
				
				if (!isFinish) {
					StringUtil.flgInsideApp = false;
				}
				
				// mReceiver may already have been unregistered by Back, by a wipe or by a billing
				// failure. Unregistering it twice throws IllegalArgumentException, which is why
				// the call is wrapped.
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
				super.onDestroy();
				
				// Billing resources are released here: the observer is unregistered, the purchase
				// database is closed and the billing service is unbound.
				ResponseHandler.unregister(mCalReminderViewPurchaseObserver);
				if(mPurchaseDatabase != null)
					mPurchaseDatabase.close();
				if(mBillingService !=null)
					mBillingService.unbind();
			}
	 
	 	public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
						try{
							// Back clears flgRemOpen so that the next reminder launch is allowed.
							// The key still goes to super, which closes the activity.
							StringUtil.flgRemOpen = false;
							unregisterReceiver(mReceiver);
						}
						catch (Exception e) {
						}
				break;
			}
			return super.onKeyDown(keyCode, event);
		}
	 	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			// Clearing the timestamp makes the onResume that follows skip pause(), so returning
			// from a child screen never asks for the PIN.
			pauseTimeout = 0;
			CalendarDAO cld = new CalendarDAO(currentcontexxt);	
			try
			{
				// A wipe carried out while a child screen was open closes this screen before any
				// result is handled.
				if (PolicyHandler.flgWipe) {
					try{
						unregisterReceiver(mReceiver);
					}
					catch (Exception e) {
					}
					finish();
					return;
				}
				switch (requestCode) {
					case VIEW_REMINDER:
					{
						ListView remList = (ListView) findViewById(R.id.listEventReminder);
						// Returning from a viewed event removes that reminder from this screen:
						// with one row left the notification is cancelled and the screen closes,
						// otherwise the list is rebuilt.
						if(remList.getCount()==1)
						{
							StringUtil.flgRemOpen = false;
							NotificationManager nm = (NotificationManager) currentcontexxt.getSystemService(Context.NOTIFICATION_SERVICE);
							nm.cancel(0);
							finish();
						}
						else
						{
							showFiredReminders();
						}
						break;
					}
					// Return from PausePinEntry. The screen stays open unless the PIN screen led
					// to a wipe.
					case 25:
					{
						if (PolicyHandler.flgWipe) {
							try{
								unregisterReceiver(mReceiver);
							}
							catch (Exception e) {
							}
							finish();
						}
						break;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			} finally
			{
				if(cld!=null)
					cld.close();
			}
		}
	 	
	 	/**
	 	 * Builds a new adapter on every call from the FIRED reminders of every account in
	 	 * DB_EAS_ACCOUNTSLIST. Each row shows the title, a line break, then the start time
	 	 * formatted by CalculateDays.getReminderDisplayTime. When no rows are found, the screen
	 	 * closes and EASSync is started instead. Errors while reading accounts are swallowed, so
	 	 * only the rows gathered before the error are shown.
	 	 */
	 	private void showFiredReminders() {
	 		int i=0;
	 		LinearLayout linearLayout;
	 		CalendarDAO cld = new CalendarDAO(currentcontexxt);
	 		try {
	 			ReminderListAdapter rlAdapter = new ReminderListAdapter(this);
	 			
	 			try {
					AccountsInfo ai = new AccountsInfo(currentcontexxt);
					String[] projection = { "EMAIL" };
					try {
						Cursor acur = ai.select(null,"DB_EAS_ACCOUNTSLIST", projection);
						// Closes the reminder cursor left from a previous build before new ones
						// are opened.
						if(mCursor!=null)
							mCursor.close();
						if (acur.moveToFirst()) {
							// A continue inside this do-while still evaluates acur.moveToNext(),
							// so a skipped entry does not stall the loop.
							do {
								// skip entries containing the 0x1F separator character
								if(acur.getString(acur.getColumnIndex("EMAIL")).indexOf(31) >= 0)
								 	continue;
								mCursor = cld.getRequiredReminders("REM_STATUS","FIRED",acur.getString(acur.getColumnIndex("EMAIL")));
								if(mCursor.moveToFirst()){
									do{
										StringBuffer sb = new StringBuffer();
								 		sb.append(mCursor.getString(mCursor.getColumnIndexOrThrow("TITLE")));
								 		sb.append("\n");
								 		String dispTime = CalculateDays.instance(currentcontexxt).getReminderDisplayTime(mCursor.getString(mCursor.getColumnIndexOrThrow("STARTTIME")));
								 			sb.append(dispTime);
								 			linearLayout = new LinearLayout(this);
								 			TextView tv = new TextView(this);
								 			// These two tags are the only link between a row and
								 			// its reminder. Every click and menu handler reads
								 			// them back, so changing the row layout means changing
								 			// those handlers too.
								 			tv.setTag(acur.getString(acur.getColumnIndex("EMAIL")));
								 			linearLayout.setTag(mCursor.getString(mCursor.getColumnIndexOrThrow("SERVERID")));
								 			tv.setText(sb.toString());
								 			tv.setTextColor(Color.WHITE);
								 			tv.setMinHeight(40);
								 			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
								 			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
								 			// The text fills the row width, wraps its height and
								 			// sits 5 pixels from the left edge.
								 			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								 			params.leftMargin = 5;
								 			linearLayout.addView(tv, params);
								 			linearLayout.setId(i);
								 			rlAdapter.add(linearLayout);
								 			}while (mCursor.moveToNext());
								 	}
									if (mCursor != null) {
										mCursor.close();
									}
								}
									while (acur.moveToNext());
								}
							if (acur != null) {
								acur.close();
							}
						} catch (Exception e) {
						} finally {
							if (ai != null)
								ai.close();
						}
						
					} catch (Exception e) {
					}
					// An empty adapter means there is nothing left to remind. Clearing flgRemOpen
					// before finishing lets later reminders open this screen again.
					if (rlAdapter.getCount() > 0) {
			 			ListView remList = (ListView) findViewById(R.id.listEventReminder);
			 			remList.setCacheColorHint(0);
			 			remList.setAdapter(rlAdapter);
			 			remList.setClickable(true);
			 			remList.setLongClickable(true);
			 			// A tap opens the event the same way as the View menu item, using the tags
			 			// of the tapped row.
			 			remList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			 					LinearLayout layout = (LinearLayout) arg1;
			 					sAccountID = ((TextView) layout.getChildAt(0)).getTag().toString();
			 					sServerID = layout.getTag().toString();
			 					 
			 					CalendarDAO cld = new CalendarDAO(currentcontexxt);
			 					try
			 					{
				 					StringBuffer sb = new StringBuffer();
				 					Cursor mCursor = cld.selectEventById("DB_EAS_CALENDAR_MAIN"+ AccountUtils.ihashCode(sAccountID),"SERVERID",sServerID);
				 					if (mCursor.moveToFirst()) {
				 						Intent iDispEvent = new Intent(currentcontexxt, CalendarDayEventView.class);
				 						iDispEvent.putExtra("SELECTED_SERVERID",sServerID);
				 						iDispEvent.putExtra("SELECTED_DATE",mCursor.getString(mCursor.getColumnIndexOrThrow("STARTTIME")));
				 						iDispEvent.putExtra("REM_VIEW", true);
										iDispEvent.putExtra("EMAIL", sAccountID);
				 						mCursor.close();
				 						startActivityForResult(iDispEvent, VIEW_REMINDER);
				 					} 
				 					else {
				 						if (mCursor != null) {
				 							mCursor.close();
				 						}
				 						new AlertDialog.Builder(currentcontexxt).setMessage(R.string.event_not_present).setPositiveButton(android.R.string.ok, null).show();
				 					}
			 					}
			 					catch (Exception e) {
									e.printStackTrace();
								}finally
								{
									if(cld!=null)
										cld.close();
								}
			 				 }
		 					 });
			 			// Registering the list lets a long press open the menu built in
			 			// onCreateContextMenu.
			 			registerForContextMenu( remList);
			 			// Returning false leaves the long press unconsumed, so the context menu
			 			// still opens after the row ID is stored.
			 			remList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			 				public boolean onItemLongClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
			 					mSelectedItemId = (int) arg3;
			 					return false;
			 				}
				 		});
	 		}
	 			else{
				StringUtil.flgRemOpen = false;
				finish();
				Intent inte = new Intent(this,EASSync.class);
				startActivity(inte);	
	 		}
	 		} catch (Exception e) {
	 			e.printStackTrace();
	 		}
	 		finally
			{
				if(cld!=null)
					cld.close();
			}
	 	}
	 	
	 	/**
	 	 * Builds the dialogs requested by showDialog(int). Exceptions are swallowed, and any ID
	 	 * not matched here returns null.
	 	 */
	 	protected Dialog onCreateDialog(int id) {
			switch (id) {
			case DIALOG_CANNOT_CONNECT_ID:
				try {
					return createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
				}catch (Exception e) {
				}
				break;
			case DIALOG_BILLING_NOT_SUPPORTED_ID:
				try {
					return createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
				}catch (Exception e) {
				}
				break;
			case DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID:
				try {
					return createDialog(R.string.subscriptions_not_supported_title, R.string.subscriptions_not_supported_message);
				}catch (Exception e) {
				}
				break;
				case DIALOG_BILLING_NOT_LICENSED:
				{
					try {
				 		// With subscriptions supported, the user picks from
				 		// R.array.licensing_values. Position 0 is monthly "tcon_m_subs", position
				 		// 1 is yearly "tcon_a_sub" and position 2 is the one-time in-app license.
				 		// Position 0 is checked in advance, so confirming without a choice
				 		// requests the monthly subscription.
				 		if(StringUtil.flgSubscriptionSupported)
				 		{
					 		 AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
								 	.setSingleChoiceItems(R.array.licensing_values, 0, null)	 	
								 	.setPositiveButton(R.string.buylic_button,
									 		new DialogInterface.OnClickListener() {
									         public void onClick(DialogInterface dialog, int which) {
												 	AlertDialog ad = (AlertDialog) dialog;
													ListView lv = ad.getListView();
													SparseBooleanArray arrayCheckedItem = lv .getCheckedItemPositions();
													String type = "inapp";
													String bill = license;
													if (arrayCheckedItem.get(0)) {
														log("monthly selected");
														type = "subs";
														bill = "tcon_m_subs";
													} else if (arrayCheckedItem.get(1)) {
														log("yearly selected");
														type = "subs";
														bill = "tcon_a_sub";
													} else if (arrayCheckedItem.get(2)) {
														log("one time selected");
														type = "inapp";
														bill = license;
													}
													// requestPurchase returning false means the request
													// could not be sent, and the billing-not-supported
													// dialog follows.
													if (!mBillingService.requestPurchase(bill,	type, null)) {
														showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
													}
										             dialog.dismiss();
										         }
									     }
								 	)
								 	.setNegativeButton(R.string.quit_button,
								 			new DialogInterface.OnClickListener() {
								         public void onClick(DialogInterface dialog, int which) {
								        	 dialog.dismiss();
								        	 StringUtil.flgInsideApp = false;
												EASSync.iMenuCounter = 1;
												finish();
												StringUtil.flgInsideApp = false;
												if (EASSync.iMenuCounter == 3) {
													EASSync.iMenuCounter = 1;
												}
								         }
								     }
								 	)
								 	.setCancelable(false)
								 	.setOnKeyListener(new DialogInterface.OnKeyListener() {
										@Override
										public boolean onKey(DialogInterface dialog,
												int keyCode, KeyEvent event) {
											return true;
										}	
									})
								 	.create();
								 return dialog;
				 		}
						else
						{
							 // Without subscription support, only the one-time in-app license is
							 // offered.
							 int msg = R.string.unlicensed_dialog_billingbody;
							 AlertDialog dialog = new AlertDialog.Builder(this)
								 	.setTitle(R.string.unlicensed_dialog_title)
								 	.setMessage(msg)
								 	.setPositiveButton(R.string.buylic_button,
									     new DialogInterface.OnClickListener() {
										     public void onClick(final DialogInterface dialog, int which) {
												 	if (!mBillingService.requestPurchase(license,"inapp", null)) {
														showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
													}
										            dialog.dismiss();				         }
								     	}
								 	)
								 	.setNegativeButton(R.string.quit_button,
								         new DialogInterface.OnClickListener() {
												         public void onClick(final DialogInterface dialog, int which) {
												        	 dialog.dismiss();
												        	 StringUtil.flgInsideApp = false;
															EASSync.iMenuCounter = 1;
															finish();
															StringUtil.flgInsideApp = false;
															if (EASSync.iMenuCounter == 3) {
																EASSync.iMenuCounter = 1;
															}
												         }
								     })
								     .setCancelable(false)
								     .setOnKeyListener(new DialogInterface.OnKeyListener() {
											@Override
											public boolean onKey(DialogInterface dialog,
													int keyCode, KeyEvent event) {
												return true;
											}	
										})
										.create();
								 return dialog;
						}
					} catch (Exception e) {
					}
				}
				break;
				// Same purchase choices as the unlicensed dialog. Here the negative button only
				// closes the dialog and the dialog can be cancelled, so the user may keep using
				// the screen.
				case DIALOG_NOT_BILLED:
				{
					try {
						log("called DIALOG_NOT_BILLED");
				 		if(StringUtil.flgSubscriptionSupported)
				 		{
					 		 AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
								 	.setSingleChoiceItems(R.array.licensing_values, 0, null)	 	
								 	.setPositiveButton(R.string.buylic_button,
									 		new DialogInterface.OnClickListener() {
									         public void onClick(DialogInterface dialog, int which) {
												 	AlertDialog ad = (AlertDialog) dialog;
													ListView lv = ad.getListView();
													SparseBooleanArray arrayCheckedItem = lv .getCheckedItemPositions();
													String type = "inapp";
													String bill = license;
													if (arrayCheckedItem.get(0)) {
														log("monthly selected");
														type = "subs";
														bill = "tcon_m_subs";
													} else if (arrayCheckedItem.get(1)) {
														log("yearly selected");
														type = "subs";
														bill = "tcon_a_sub";
													} else if (arrayCheckedItem.get(2)) {
														log("one time selected");
														type = "inapp";
														bill = license;
													}
													if (!mBillingService.requestPurchase(bill,	type, null)) {
														showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
													}
										             dialog.dismiss();
										         }
									     }
								 	)
								 	.setNegativeButton(R.string.buylater_button,null)
								 	.setCancelable(true)
								 	.create();
								 return dialog;
				 		}
						else
						{
							 int msg = R.string.unlicensed_dialog_billingbody;
							 AlertDialog dialog = new AlertDialog.Builder(this)
								 	.setTitle(R.string.unlicensed_dialog_title)
								 	.setMessage(msg)
								 	.setPositiveButton(R.string.buylic_button,
									     new DialogInterface.OnClickListener() {
										     public void onClick(final DialogInterface dialog, int which) {
												 	if (!mBillingService.requestPurchase(license,"inapp", null)) {
														showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
													}
										            dialog.dismiss();				         }
								     	}
								 	)
								 	.setNegativeButton(R.string.buylater_button,null)
								 	.setCancelable(true)
								 	.create();
								 return dialog;
						}
					} catch (Exception e) {
					}
				}
				break;
			}
			return null;
		}
	 	
	 /**
	  * Warning dialog for billing problems. The help URL has its locale placeholders filled in,
	  * and "learn more" opens that URL in a viewer, clears the open and inside-app flags and
	  * closes this screen. The key listener consumes every key.
	  */
	 private Dialog createDialog(int titleId, int messageId) {
			String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
			final Uri helpUri = Uri.parse(helpUrl);  
				
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
						startActivity(intent);
						 
						try
						{
							StringUtil.flgRemOpen = false;
							unregisterReceiver(mReceiver);
						}
						catch (Exception e) {
						}
						
						StringUtil.flgInsideApp = false;
						finish();
						StringUtil.flgInsideApp = false;
						if (EASSync.iMenuCounter == 3) {
							EASSync.iMenuCounter = 1;
						}
					}
				});
			return builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			}).create();
		}
	 	/**
	 	 * Only the %lang% and %region% placeholders are replaced, using the lower-cased default
	 	 * locale. For example, a template "help/%lang%_%region%" becomes "help/en_us" for English
	 	 * in the US; strings without placeholders are returned unchanged.
	 	 */
	 	private String replaceLanguageAndRegion(String str) {
			if (str.contains("%lang%") || str.contains("%region%")) {
				Locale locale = Locale.getDefault();
	
				str = str.replace("%lang%", locale.getLanguage().toLowerCase());
				str = str.replace("%region%", locale.getCountry().toLowerCase());
			}
	
			return str;
		}
	 	/**
	 	 * Confirmation dialog for the options menu. With flgAll set it clears every fired
	 	 * reminder; otherwise it deletes the one named by sServerID and sAccountID, which the
	 	 * caller has just set from the selected row.
	 	 */
	 	void showDialog(String stmt, final boolean flgAll, final int id) {
	 		AlertDialog mAlert = new AlertDialog.Builder(this)
	 			.setIcon(android.R.drawable.ic_dialog_alert)
	 			.setTitle(R.string.dismiss)
	 			.setMessage(stmt)
	 			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (flgAll) {
			 				dismissFiredReminders();
			 			} else {
			 				ListView remList = (ListView) findViewById(R.id.listEventReminder);
			 				CalendarDAO cld = new CalendarDAO(currentcontexxt);	
							try
							{
								cld.deleteReminder("REM_STATUS","FIRED","SERVERID",sServerID,sAccountID);
								// The count is read before any rebuild, so 1 means the last
								// reminder was just removed and the screen closes.
								if(remList.getCount()==1)
								{
									StringUtil.flgRemOpen = false;
									NotificationManager nm = (NotificationManager) currentcontexxt.getSystemService(Context.NOTIFICATION_SERVICE);
									nm.cancel(0);
									finish();
								}
								else
								{
									showFiredReminders();
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally
							{
								if (cld != null) {
									cld.close();
								}
							}
			 			}
			 		}
				}).setNegativeButton("No", null).create();
			mAlert.show();
	 	}
	 	
	 	/**
	 	 * The purchase database is queried on a worker thread, and any failure is dropped
	 	 * silently.
	 	 */
	 	private void initializeOwnedItems() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try
					{
						doInitializeOwnedItems();
					}
					catch (Exception e) {
					}
				}
			}).start();
		}
	 	
	 	/**
	 	 * onStop unregisters the observer, so it is registered again here and the owned items are
	 	 * reloaded, except when EASSync.flgFromInsideApp is set.
	 	 */
	 	protected void onStart() {
			super.onStart();
			log("#####onStart()##########");
			if(!EASSync.flgFromInsideApp){
				ResponseHandler.register(mCalReminderViewPurchaseObserver);
				initializeOwnedItems();
			}
		}
	 	
	 	/**
	 	 * Runs on the worker thread. It resets flgBilling, reads each purchased "_id" and sets the
	 	 * billing flags early when the one-time license is found. The final decision happens in
	 	 * the Runnable posted to bHandler, which runs on the main thread.
	 	 */
	 	private void doInitializeOwnedItems() {
			EASSync.flgBilling = false ;
			Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
			// With no cursor, nothing is posted, so isAppAllowed is not called from this path.
			if (cursor == null) {
				return;
			}

			final Set<String> ownedItems = new HashSet<String>();
			try {
				int productIdCol = cursor.getColumnIndexOrThrow("_id");
				while (cursor.moveToNext()) {
					final String productId = cursor.getString(productIdCol);
					log(" from db productId" + productId);
					ownedItems.add(productId);
					
					if(productId.equalsIgnoreCase(license))
					{
						EASSync.flgBilling = true;
						StringUtil.bNotification = true ;
					}
				}
			} finally {
				cursor.close();
			}
			log("ownedItems" + ownedItems);
			log("mOwnedItems" + mOwnedItems);
			if (bHandler != null) {
				bHandler.post(new Runnable() {
					@Override
					public void run() {
						
						mOwnedItems.addAll(ownedItems);
						log("mOwnedItems in run" + String.valueOf(mOwnedItems));
						
						// Owning any one of the three products (the one-time license, the monthly
						// subscription or the yearly subscription) counts as billed. Only after
						// the flags are settled does isAppAllowed decide whether to prompt.
						if(!mOwnedItems.contains(license) && !mOwnedItems.contains("tcon_m_subs") && !mOwnedItems.contains("tcon_a_sub"))
						{
							EASSync.flgBilling = false;
							StringUtil.bNotification = false ;
						}else
						{
							EASSync.flgBilling = true ;
							StringUtil.bNotification = true ;
						}
						isAppAllowed();
					}
				});
			}
		}
	 	
	 	/**
	 	 * Asks the billing service to restore transactions only until one restore succeeds.
	 	 * onRestoreTransactionsResponse then stores DB_INITIALIZED in this activity's private
	 	 * preferences.
	 	 */
	 	private void restoreDatabase() {
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
			if (!initialized) {
				mBillingService.restoreTransactions();
			}
		}
	 	
	 	/**
	 	 * Receives billing results through ResponseHandler on the handler given to it. It updates
	 	 * mOwnedItems and the shared billing flags.
	 	 */
	 	private class CalReminderViewPurchaseObserver extends PurchaseObserver {

	 		public CalReminderViewPurchaseObserver(Handler handler) {
				super(CalendarReminderView.this, handler);
			}
	 		
	 		@Override
			public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,int quantity, long purchaseTime, String developerPayload) {
				try
				{
					// PURCHASED marks the item owned and turns billing on. CANCELED and REFUNDED
					// remove the item and turn billing off, and CANCELED also clears
					// flgTrialCheck.
					if (purchaseState == Consts.PurchaseState.PURCHASED) {
						mOwnedItems.add(itemId);
						EASSync.flgBilling = true;
						StringUtil.bNotification = true;
						purchased = 1;
					}else if (purchaseState == Consts.PurchaseState.CANCELED) {
						StringUtil.bNotification = false;
						EASSync.flgBilling = false;
						EASSync.flgTrialCheck = false ;
						mOwnedItems.remove(itemId);
						purchased = 0;
					}else if (purchaseState == Consts.PurchaseState.REFUNDED) {
						purchased = 0;
						EASSync.flgBilling = false;
						StringUtil.bNotification = false;
						mOwnedItems.remove(itemId);
					}
				}
				catch (Exception e) {
				}
			}

			@Override
			public void onRequestPurchaseResponse(BillingService.RequestPurchase request,Consts.ResponseCode responseCode) {
				// A purchase request that the user cancelled, or that ended with any result other
				// than RESULT_OK, closes the screen after clearing the open and notification
				// flags. A RESULT_OK response leaves the screen open.
				if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED){
					StringUtil.bNotification = false ;
					StringUtil.flgInsideApp = false;
					
					try{
						StringUtil.flgRemOpen = false;
						unregisterReceiver(mReceiver);
					}
					catch (Exception e) {
					}
					
					finish();
					StringUtil.flgInsideApp = false;
				}else if (responseCode != Consts.ResponseCode.RESULT_OK)
				{
					try{
						StringUtil.flgRemOpen = false;
						unregisterReceiver(mReceiver);
					}
					catch (Exception e) {
					}
					StringUtil.bNotification = false ;
					StringUtil.flgInsideApp = false;
					finish();
					StringUtil.flgInsideApp = false;
				}
			}

			@Override
			public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
				if (responseCode == Consts.ResponseCode.RESULT_OK) {
					// Update the shared preferences so that we don't perform
					// a RestoreTransactions again.
					SharedPreferences prefs = getPreferences(MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean(DB_INITIALIZED, true);
					edit.commit();
				}
			}

			
			@Override
			public void onBillingSupported(boolean supported,String type) {
				// A null type is treated as in-app. If in-app is supported, a first restore is
				// started; if not, a warning is shown. Any type other than "inapp" or "subs" shows
				// the subscriptions warning, while "subs" is ignored here.
				if (type == null ||type.equals("inapp")) {
					if (supported) {
						restoreDatabase();
			        } 
					else {
						showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
					}
				}
				else if(!type.equals("subs")) {
					showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
				}
			}
	 	}
	 	/**
	 	 * Acts only when billing is off and saveDate reported an expired trial or a new day.
	 	 * Expiry queues message 13. Otherwise, if billing is supported, message 14 is queued. For
	 	 * example, noOfDays 14 gives message 13, and a change from 2 to 3 days gives message 14.
	 	 * Nothing is sent when EASSync.flgFromInsideApp is set.
	 	 */
	 	public void isAppAllowed(){
	 		if (!EASSync.flgBilling && (lincnseExpired || daychanged)) {
	 			
	 			if(!EASSync.flgBilling && lincnseExpired)
	 			{
	 				if(!EASSync.flgFromInsideApp)
		 			{
	 					Message msg = new Message() ;
	 					msg.what = 13 ;
			 			mHandler.sendMessage(msg);
		 			}
	 			} else if(!EASSync.flgBilling && EASSync.flgBillingSupport)
		 		{
		 			if(!EASSync.flgFromInsideApp)
		 			{
		 				Message msg = new Message() ;
	 					msg.what = 14 ;
			 			mHandler.sendMessage(msg);
		 			}
		 		}
	 		}
	 	}
	 	
	 	// message 13 shows the unlicensed dialog, message 14 the not-billed dialog
	 	Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					// Messages can arrive after the screen has begun closing, and a dialog is
					// shown only on a window that is not finishing.
					if(!isFinishing())
					{
						switch(msg.what)
						{
							case 13:
							{
								showDialog(DIALOG_BILLING_NOT_LICENSED);
								break; 
							}
							case 14:
							{
								showDialog(DIALOG_NOT_BILLED);
								break;
							}
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		 /**
		  * Keeps the trial-day count in DB_PURCHASE. With no rows, the table is recreated with
		  * S_DATE set to now and NOOFDAYS set to 0, and the day counts as changed. Otherwise the
		  * first row is read and the stored day count is updated only when it differs or the trial
		  * has expired.
		  */
		 private void saveDate() {
			daychanged = false;
			lincnseExpired = false;
			LicenseDAO ld = new LicenseDAO(getApplicationContext());
			try
			{
				Calendar c = Calendar.getInstance();
				long today = c.getTimeInMillis();
				if (ld.getCount(getApplicationContext(), "DB_PURCHASE") < 1) {
					daychanged = true;
					lincnseExpired = false;
					ld.drop(getApplicationContext());
					ld.create(getApplicationContext());
					String KEY[] = new String[2];
					String VALUES[] = new String[2];
					KEY[0] = "S_DATE";
					VALUES[0] = new StringBuilder(String.valueOf(today)).toString();
					KEY[1] = "NOOFDAYS";
					VALUES[1] = "0";
					ld.insert("DB_PURCHASE", KEY, VALUES);
				} else {
					Cursor lcur = ld.select(getApplicationContext(), "DB_PURCHASE");
					long Startdate = 0;
					int pastdays = 0;
					if (lcur.moveToFirst()) {
						Startdate = Long.parseLong(lcur.getString(lcur.getColumnIndex("S_DATE")));
						pastdays = Integer.parseInt(lcur.getString(lcur.getColumnIndex("NOOFDAYS")));
					}
					lcur.close();
					// Integer division by 86400000 ms rounds down to whole days. For example, a
					// gap of 1300000000 ms gives 15 days, which is above 13 and so marks the
					// licence expired; a gap of 5 days with 4 stored only marks a day change.
					noOfDays = (int) ((today - Startdate) / (24 * 60 * 60 * 1000));
					if (noOfDays > 13) {
						lincnseExpired = true;
						daychanged = true;
					} else if (noOfDays != pastdays) {
						daychanged = true;
					}

					if (daychanged || lincnseExpired) {
						String KEY[] = new String[1];
						String VALUES[] = new String[1];
						KEY[0] = "NOOFDAYS";
						VALUES[0] = new StringBuilder(String.valueOf(noOfDays)).toString();
						ld.update("DB_PURCHASE", KEY, VALUES);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			} finally
			{
				if(ld!=null)
					ld.close();
			}
		}
		
		/**
		 * Holds the row views built in showFiredReminders. getView returns the stored view and
		 * ignores convertView, so each row keeps its own tagged layout. getItemId returns the row
		 * view's own ID.
		 */
		private class ReminderListAdapter extends BaseAdapter {
	 		private ArrayList<LinearLayout> msgList = new ArrayList<LinearLayout>();
	 		public ReminderListAdapter(Context context) {}
	 		public int getCount() {
	 			return msgList.size();
	 		}
	 		public Object getItem(int position) {
	 			return msgList.get(position);
	 		}
	 		public long getItemId(int position) {
	 			return msgList.get(position).getId();
	 		}
	 		public View getView(int position, View convertView, ViewGroup parent) {
	 			return msgList.get(position);
	 		}

 		public void add(LinearLayout itmv) {
 			msgList.add(itmv);
 		}
	 }

	 /**
	  * Deletes the FIRED reminders of every account, skipping entries that contain the separator,
	  * and cancels notification 0. The screen closes even when an error occurs.
	  */
	 private void dismissFiredReminders() {
		 CalendarDAO cld = new CalendarDAO(currentcontexxt);	 
	 		try {
				AccountsInfo ai = new AccountsInfo(currentcontexxt);
				String[] projection = { "EMAIL" };
				try {
					Cursor acur = ai.select(null,"DB_EAS_ACCOUNTSLIST", projection);
					if (acur.moveToFirst()) {
						do {
							// skip entries containing the 0x1F separator character
							if(acur.getString(acur.getColumnIndex("EMAIL")).indexOf(31) >= 0)
								continue;
							StringUtil.flgRemOpen = false;
							cld.deleteReminder("REM_STATUS","FIRED",acur.getString(acur.getColumnIndex("EMAIL")));
						} while (acur.moveToNext());
					}
					if (acur != null) {
						acur.close();
					}
				} catch (Exception e) {
				} finally {
					if (ai != null)
						ai.close();
				}
				NotificationManager nm = (NotificationManager) currentcontexxt.getSystemService(Context.NOTIFICATION_SERVICE);
	 			nm.cancel(0);
		 	} catch (Exception e) {
		 		e.printStackTrace();
		 	} finally {
		 		if (cld != null) {
		 			cld.close();
		 		}
			}
	 		finish();
	 }
	 
	 /**
	  * The wipe receiver and the purchase observer are released whenever the screen is hidden.
	  * Each call is wrapped because the item may already be unregistered.
	  */
	 protected void onStop() {
			super.onStop();
			try{
				unregisterReceiver(mWipeReceiver);
			}
			catch (Exception e) {
			}
			try{
				ResponseHandler.unregister(mCalReminderViewPurchaseObserver);
			}
			catch (Exception e) {
			}
		}

	/**
	 * The body is empty, so every log call in this class produces no output.
	 */
	private void log(String msg) {
	}
	
}
