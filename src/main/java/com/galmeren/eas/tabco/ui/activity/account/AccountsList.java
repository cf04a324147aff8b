/*
 * Lists the device's stored accounts from the DB_EAS_ACCOUNTSLIST table and lets the user open
 * one, add a new one, set one as the default, or delete one. refreshListView rebuilds every row as
 * a LinearLayout whose tag holds the full stored EMAIL value, and the click and menu handlers read
 * the account back from that tag. Deletion first updates the accounts table and the "ACCOUNTS"
 * preferences through the two setDefault overloads, then tears down the account on a background
 * thread. A screen on/off receiver sets flgScreen, which accountPin and pause read to decide
 * whether to launch PausePinEntry. The static accountID and selId fields carry the long-pressed
 * row from onCreateContextMenu to onContextItemSelected.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.AccountHandler;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.contact.ContactUtils;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.service.Schedulereceiver;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.Email;
import com.galmeren.eas.tabco.ui.activity.MenuGrid;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.ProviderList;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;
import com.galmeren.tabcoemail.AccountBackupRestore;
import com.galmeren.tabcoemail.SecurityPolicy;
import com.galmeren.tabcoemail.mail.MessagingException;
import com.galmeren.tabcoemail.mail.Store;
import com.galmeren.tabcoemail.provider.EmailContent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AccountsList extends Activity {
	/**
	 * View id given to each row's name label in the unrestricted branch of refreshListView.
	 */
	private static final int  TEXTView = 3012;
	/**
	 * Used both as the dialog id that callProvider shows when extra accounts are blocked and as
	 * the key offset in setDefault that leaves key "0" free for the chosen account.
	 */
	private static final short BLKACC = 1;
	/**
	 * Set to true by either setDefault overload once no account is left; the deletion paths then
	 * finish this activity and raise PolicyHandler.flgWipe. It is static, so it outlives this
	 * instance.
	 */
	private static boolean isfinish = false;
	/**
	 * Written by onCreateContextMenu from the long-pressed row's tag and read by
	 * onContextItemSelected, because the selected menu item does not carry the row.
	 */
	private static  String  accountID=null;
	private static String selId=null;

	private Application mapp;
	/**
	 * Wall-clock time in milliseconds of the last onPause; pause() measures the elapsed inactivity
	 * against it.
	 */
	private long pauseTimeout = 0;
	/**
	 * True between a screen-off and the next screen-on broadcast. accountPin and pause also clear
	 * it once they have used it.
	 */
	private boolean flgScreen = false;
	private ListView accountlistView = null;	
	private final int ADD_ID = Menu.FIRST;
	private final int EDIT_ID = Menu.FIRST + 1;
	private final int DEL_ID = Menu.FIRST + 2;
	private final int SETDEF_ID = Menu.FIRST + 3;
	/**
	 * The values left in the "ACCOUNTS" preferences after setDefault removes the target account,
	 * in the order they are written back.
	 */
	private List<String> accountsList = null;
	private AccountsAdapter adptrMsgs;
	private HashMap<String, String> mp;
	/**
	 * Row count of the accounts table at the last refresh. Below 3, the add button is made visible
	 * and the context menu offers "add".
	 */
	private int size = -1;
	private Context context;
	private DeleteAccountTask mDeleteAccountTask;
	private EmailContent.Account mSelectedContextAccount;

	@Override
	protected void onPause() {
		super.onPause();
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		// Saved so that pause() can compare the current time with the moment the activity left the
		// foreground.
		pauseTimeout = cal.getTimeInMillis();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context =this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mapp = getApplication();
		Log.d("AccountsList","MAP "+mp);

		setContentView(R.layout.view_quickmessages);

		TextView Title = (TextView) findViewById(R.id.lblViewQuickMsgs);
		Title.setText(R.string.accounts_grid);
		Title.setTypeface(Title.getTypeface(), Typeface.BOLD);
		Title.setMinHeight(50);
		Title.setTextSize(25);

		accountlistView = (ListView) findViewById(R.id.listQuickMessages);
		Button addacc = (Button) findViewById(R.id.btnadd);
		addacc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				callProvider();
			}
		});
		// Tracks screen on/off for the PIN checks. It is unregistered in onDestroy, or earlier
		// when a wipe result arrives, and both unregister calls ignore the exception thrown if it
		// is already gone.
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, screenFilter);

		// Builds the list once at creation; later rebuilds come from the setDefault overloads.
		refreshListView();
	}

	private void refreshListView() {
		SharedPreferences accountslist = this.getSharedPreferences("ACCOUNTS",
				Context.MODE_PRIVATE);

		// The preference snapshot is not used to build the rows; the rows come only from the
		// accounts table below.
		mp = (HashMap<String, String>) accountslist.getAll();
		String[] ss = new String[mp.size()];
		SharedPreferences mdm = context.getSharedPreferences("MDMUSER",
				Context.MODE_PRIVATE);
		// An MDM profile can forbid multiple accounts (default true, so allowed) and name an
		// EMAIL. When both apply, only table rows whose EMAIL contains that value are listed, and
		// they get no default-account marker.
		boolean s = mdm.getBoolean("ALLOW_MULTIPLEACC", true);
		String Email=mdm.getString("EMAIL", null);

		adptrMsgs = null;
		// A fresh adapter on each refresh discards the old rows, so changes to the table appear
		// after any setDefault call.
		adptrMsgs = new AccountsAdapter(this);
		AccountsInfo  ai = new AccountsInfo(context);
		Cursor acur=null;
		 String [] projection = new String[2];
		projection[0]="EMAIL";
		projection[1]="ISDEFAULT";
		try{
		int count = 0;
		// Both branches run the same query. The first filters by the MDM email; the second lists
		// every row and marks the default one.
		if( Email!=null && s==false )
		{
			acur = ai.select(null,	 "DB_EAS_ACCOUNTSLIST",  projection);
			size =acur.getCount();

			log("acur.getCount()"+size);

			if (acur.moveToFirst()) {

				do{


					String accname=acur.getString(acur.getColumnIndex("EMAIL"));
					log("accname"+accname);
					log("Email"+Email);
					if(accname.contains(Email))
					{

						int defacc= acur.getInt(acur.getColumnIndex("ISDEFAULT"));
						// count increments only for rows that are shown, so the first visible row
						// gets id 1, the next id 2, and so on. The click handler uses this id to
						// find the row again.
						count++;
						LinearLayout linearLayout;
						final TextView tv ;
						LinearLayout.LayoutParams params;

						linearLayout=new LinearLayout(this);
						tv = new TextView(this);
						params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

						log(accname+"default account --->"+defacc);


						// Only ind > 0 truncates. "Work" + char 31 + "42" is shown as "Work",
						// while a value with no separator, or one that starts with it, is shown
						// whole.
						int ind = accname.indexOf(31);// char 31 separates the display name from the account id


						// The tag is set before truncation, so it keeps the full value including
						// the separator and suffix that deleteAccount and the click handler parse.
						linearLayout.setTag(accname);

						if (ind > 0) {
							accname = accname.substring(0, ind);
						}

						tv.setText(accname);
						tv.setTextColor(Color.WHITE);
						tv.setMinHeight(40);
						tv.setTextSize(21);
						tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
						tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
						params.leftMargin = 10;
						linearLayout.setMinimumHeight(60);
						linearLayout.addView(tv, params);
						// Becomes the adapter's item id through getItemId and is looked up with
						// findViewById on click.
						linearLayout.setId(count);
						adptrMsgs.add(linearLayout);
						log("set view to adaptor ");
					}

				}while( acur.moveToNext());

			}}
		else{
		acur = ai.select(null,	 "DB_EAS_ACCOUNTSLIST",  projection);
		size =acur.getCount();

		log("acur.getCount()"+size);

		if (acur.moveToFirst()) {

			do{
				count++;
				LinearLayout linearLayout;
				final TextView tv ;
				LinearLayout.LayoutParams params;

				linearLayout=new LinearLayout(context);
				tv = new TextView(context);
			    params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				String accname=acur.getString(acur.getColumnIndex("EMAIL"));
				 int defacc= acur.getInt(acur.getColumnIndex("ISDEFAULT"));
				 log(accname+"default account --->"+defacc);


				// Same display rule as the filtered branch: text before the first char 31 is shown
				// only when the separator is not at position 0.
				int ind = accname.indexOf(31);// char 31 separates the display name from the account id


				linearLayout.setTag(accname);

				if (ind > 0) {
					accname = accname.substring(0, ind);
				}

				tv.setText(accname);
				tv.setTextColor(Color.WHITE);
				tv.setMinHeight(40);
				tv.setTextSize(21);
				tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
				// Every row's label gets the same fixed id (3012); only the row layouts carry
				// distinct ids.
				tv.setId(TEXTView);
				// The row whose ISDEFAULT is 1 gets a leading arrow image and a 6px label margin.
				// Other rows get a 30px margin instead of the image.
				if(defacc==1){

					LinearLayout.LayoutParams imps = new LinearLayout.LayoutParams ( LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					imps.topMargin=6 ;
					ImageView im = new ImageView(context);
					im.setBackgroundResource(R.drawable.arrow);
					linearLayout.addView(im,imps );
					params.leftMargin = 6;
				}
				else{params.leftMargin = 30;}
				linearLayout.setMinimumHeight(60);
				linearLayout.addView(tv, params);
				linearLayout.setId(count);
				adptrMsgs.add(linearLayout);
				log("set view to adaptor ");

			}while( acur.moveToNext());

		}}
		}catch(Exception e)
		{
			// Any failure is only printed. The adapter keeps the rows built so far and is still
			// attached below.
			e.printStackTrace();
		}
		finally
		{
			// Both the cursor and the helper are closed even after a failure. acur stays null if
			// select was never reached.
			if(acur!=null)
			acur.close();
			if(ai!=null)
			ai.close();
		}


		// Set the list adapter for the ListView
		if (accountlistView == null)
			accountlistView = (ListView) findViewById(R.id.listQuickMessages);

		accountlistView.setAdapter(adptrMsgs);
		log("set adaptor to list");
		accountlistView.setFocusable(true);
		accountlistView.requestFocus();
		accountlistView.setCacheColorHint(Color.TRANSPARENT);
		accountlistView.setClickable(true);
		accountlistView.setLongClickable(true);

		// The id passed here is the adapter's getItemId, which is the row layout's view id
		// (count), so findViewById returns that row and its tag.
		accountlistView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long id) {

				// The id is the view id given to the row layout
				LinearLayout layout = (LinearLayout) findViewById((int) id);
				// The full tag value becomes the app-wide selected account that the screens
				// launched next read.
				AccountUtils.selectedAccount = layout.getTag().toString();

				log("AccountUtils.selectedAccount"+AccountUtils.selectedAccount);

				// The counter advances by 2, and landing on 3 is pushed to 4. For example, 1
				// becomes 3 and then 4, while 0 becomes 2. mWipeReceiver resets 3 back to 1.
				EASSync.iMenuCounter = EASSync.iMenuCounter + 2;
				if (EASSync.iMenuCounter == 3) {
					EASSync.iMenuCounter++;
				}


				// Cached email, calendar and contact data belongs to the previous account, so it
				// is cleared before MenuGrid loads data for the new one.
				PingService.cacheEmailList = null;
				CalendarUtil.events = null;
				CalendarUtil.bufferEndDate = null;
				CalendarUtil.bufferStartDate  = null;
				CalendarUtil.curEvents = null;
				CalendarUtil.allDayEvent = null;
				CalendarUtil.durBuffer = null;
				CalendarUtil.durDayBuffer = null;
				CalendarUtil.eventBuffer = null;
				CalendarUtil.eventDayBuffer = null;
				CalendarUtil.eventsException = null;
				CalendarUtil.eventsREC = null;
				ContactUtils.cacheContactBean= null;
				PingService.cacheEmailList = null;

				Intent iAccount = new Intent(AccountsList.this, MenuGrid.class);

				// Request code 33 is closed both before and after MenuGrid is launched with
				// request code 9.
				finishActivity(33);

				startActivityForResult(iAccount, 9);
				// Only values without the char 31 separator go through the PIN check.
				if(AccountUtils.selectedAccount.indexOf(31)==-1)
				accountPin();

				finishActivity(33);

			}

		});
		// Drops the preference snapshot once the list is built.
		mp= null;

		// With fewer than 3 accounts the add button is shown. Nothing here hides it again when the
		// count reaches 3.
		if (size < 3) {
			Button addacc = (Button) findViewById(R.id.btnadd);
			addacc.setVisibility(View.VISIBLE);
		}
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		this.registerForContextMenu(accountlistView);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 7 comes from ProviderList (callProvider), and request 25 comes from
		// PausePinEntry (accountPin and pause).
		switch (requestCode) {

		case 7:
			if (resultCode == RESULT_OK) {

				// A successful add is passed up to the caller and this list closes.
				setResult(RESULT_OK);
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_CANCELED);
				// A cancelled add still closes the list if AccountSaveSuccess reported a save. The
				// flag is reset so the next cancel does not close it.
				if (AccountSaveSuccess.successState) {
					AccountSaveSuccess.successState = false;
					finish();
				}
			}
			break;    
		case 25 :
			// After a PIN failure that set the wipe flag, the screen receiver is released early
			// and the list closes.
			if(PolicyHandler.flgWipe){
				try{
				unregisterReceiver(mReceiver);	
				}catch(Exception e)
				{}
				finish(); 
			}
			break;
		}

	}

	@Override
	protected void onDestroy() {
		try{
		unregisterReceiver(mReceiver);
		}catch(Exception e)
		{}
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		

		accountlistView.getSelectedItemPosition();

		// These locals hide the static fields, so the options-menu path reads the row under the
		// keyboard/trackball selection without disturbing what the context menu stored.
		String accountID = null;
		String selId =null;
		LinearLayout layout =(LinearLayout) accountlistView.getSelectedView();

		if(layout!=null){

			selId = (String) layout.getTag();
			accountID = layout.getTag().toString();
		}
		log("accountSelected"+accountID);


		switch (item.getItemId()) {

		case ADD_ID:
			callProvider();
			break;
		case DEL_ID:
			// Delete and set-default are skipped when no row is selected, because selId stays
			// null.
			if(selId!=null)
			deleteAccount(selId ,accountID );
			break;
		case SETDEF_ID:
			if(selId!=null)
			setDefault( accountID, false);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onContextItemSelected(MenuItem item) {

		// accountID and selId here are the static values stored by onCreateContextMenu for the row
		// that was long-pressed.
		log("accountSelected"+accountID);
		switch (item.getItemId()) {
		case ADD_ID:
			callProvider();
			break;
		case DEL_ID:
			deleteAccount( selId ,accountID);
			break;
		case SETDEF_ID:
			setDefault( accountID, false);
			break;

		}
		return super.onContextItemSelected(item);
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) { 
		// Clearing first stops items from an earlier long press from piling up.
		menu.clear();
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;			

		LinearLayout layout = (LinearLayout) info.targetView;
		// Both values are read from the row layout's tag, which holds the full account value.
		selId =(String) layout.getTag();
		accountID  =layout.getTag().toString();


		menu.setHeaderTitle("Accounts Options");
		// The "add" entry appears only while fewer than 3 accounts were listed at the last
		// refresh.
		if (size < 3) {
			menu.add(0, ADD_ID, 0, R.string.menu_add);
		}
		menu.add(0, SETDEF_ID, 0, R.string.menu_setdefault);
		menu.add(0, DEL_ID, 0, R.string.menu_delete);

		super.onCreateContextMenu(menu, v, menuInfo);		

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		// The position is negative when no row has selection focus, and then the menu stays empty.
		int selectindex = accountlistView.getSelectedItemPosition();
		if (selectindex >= 0) {
			menu.add(0, SETDEF_ID, 0, R.string.menu_setdefault);
			menu.add(0, DEL_ID, 0, R.string.menu_delete);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		// The wipe receiver registered next is paired with the unregister in onStop.
		super.onResume();
		
		/* Broadcast receiver to get the event of Remote Wipe */
		registerReceiver(mWipeReceiver, new IntentFilter( "com.galmeren.eas.remotewipe") );		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try{
		unregisterReceiver(mWipeReceiver);
		}catch(Exception e)
		{}
	}

	/**
	 * Discards every message, so each log(...) call in this class has no effect.
	 */
	private void log(String string) {
	}

	/**
	 * On a remote-wipe broadcast the list closes and the app is marked as no longer inside; a menu
	 * counter of 3 is reset to 1.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver(){    
		@Override    
		public void onReceive(Context context, Intent intent){

			finish();		  
			StringUtil.flgInsideApp = false;
			if( EASSync.iMenuCounter==3)
			{
				EASSync.iMenuCounter = 1;
			}		  
		}    
	};

	/**
	 * Only the screen on/off actions registered in onCreate reach here. They toggle flgScreen for
	 * the PIN checks.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver(){    
		@Override    
		public void onReceive(Context context, Intent intent){
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				flgScreen = true;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				flgScreen = false;
			}
		}    
	};

	/**
	 * Order matters. The progress screen opens with request 9, then the table and the preferences
	 * are updated (possibly setting isfinish), and then a background thread removes the account's
	 * data, closes the progress screen and finishes the activity if nothing is left.
	 */
	private void deleteAccount(final String key ,final String accountID) {
		log("delete account "+accountID);
	 	EASSync.mIsProgressBarCancelled = false;
	 	// Reset so that a flag left over from an earlier deletion cannot finish the activity
	 	// early.
	 	isfinish = false;
		final Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.account_reset_info));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, 9);

		// Removes the row from the accounts table and, if it was the default, promotes the first
		// remaining row.
		setDefault( accountID, true);
		// Removes the same value from the "ACCOUNTS" preferences and re-keys the rest.
		setDefault(key, accountID, true);

		new Thread() {
			public void run() {
				if(EASSync.poling) {
				}

				// A separator after position 0 marks an account held in the email provider. The
				// text after it must parse as a long; for example, "Work" + char 31 + "42" gives
				// account id 42.
				int us = accountID.indexOf(31);
				if (us > 0) {
					// the part after the separator is the email account id
					log(" deleteing other account "+accountID);
					long accid = Long.parseLong(accountID.substring(us + 1));
					mSelectedContextAccount = EmailContent.Account.restoreAccountWithId(AccountsList.this, accid);
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// Clears notification id 1 before the account is removed.
					notificationManager.cancel(1);
					// Failing to delete the store's content is only printed; the cached store, the
					// provider row and the backup are still handled.
					try {
						Store.getInstance(mSelectedContextAccount.getStoreUri(AccountsList.this),
								getApplication(), null).delete();
					} catch (MessagingException e) {
						e.printStackTrace();
					}
					// Drops the cached Store so that a later getInstance for this URI builds a new
					// one instead of returning the deleted account's.
					Store.removeInstance(mSelectedContextAccount.getStoreUri(AccountsList.this));
					Uri uri = ContentUris.withAppendedId(
							EmailContent.Account.CONTENT_URI, mSelectedContextAccount.mId);
					getContentResolver().delete(uri, null, null);
					AccountBackupRestore.backupAccounts(AccountsList.this);
					SecurityPolicy.getInstance(AccountsList.this).reducePolicies();
				} else {
					// For other accounts, the intent is rebuilt with the same component, action,
					// type and category used when the ping alarm was scheduled, so the matching
					// PendingIntent is found and cancelled. Any exception in this cleanup is
					// ignored.
					try {
						Intent intents = new Intent(mapp, Schedulereceiver.class);
						intents.setAction("CALL_PING");
						intents.setType(accountID);
						intents.addCategory(accountID);
						PendingIntent sender = PendingIntent.getBroadcast(mapp, 0, intents, 0);
						AlarmManager am = (AlarmManager) mapp.getSystemService(Context.ALARM_SERVICE);
						am.cancel(sender);
						Schedulealarm.instance(mapp, accountID).stopalarm(accountID);
						AccountHandler.instance().handleDeleteTables(context, accountID);
					} catch (Exception e) {
					}
				}

				// Closes the progress screen opened with request code 9.
				finishActivity(9);

				// isfinish was set by setDefault when the last account was deleted, so the list
				// closes and the wipe flag is raised.
				if (isfinish) {
					StringUtil.flgInsideApp = false;
					PolicyHandler.flgWipe=true;
					finish();
					EASSync.flgOnPause=false;
				}
			}
		}.start();

	}

	/**
	 * Async task for deleting an account in the background without hanging the
	 * UI.
	 */
	private class DeleteAccountTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Provider row id of the account, used to build the delete URI.
		 */
		private final long mAccountId;
		private final String mAccountUri;
		private final Activity current;
		/**
		 * The stored account value passed to setDefault so that the accounts table and the default
		 * are updated too.
		 */
		private final String sAccountid;

		protected void onPreExecute() {
			super.onPreExecute();

			// Opens the same progress screen as deleteAccount, under request code 9, which
			// onPostExecute closes.
			Intent i = new Intent(current, ProgressView.class);
			i.putExtra("PROGRESSBAR_LABEL",
					getString(R.string.account_reset_info));
			i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
			startActivityForResult(i, 9);

		}

		public DeleteAccountTask(long accountId, String accountUri,
				Activity act, String accid) {
			mAccountId = accountId;
			mAccountUri = accountUri;
			current = act;
			sAccountid = accid;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The store content is deleted before the cached instance is removed, because
				// getInstance may return that cached Store.
				Store.getInstance(mAccountUri, getApplication(),
						null).delete();

				// Remove the Store object in memory (so it cannot be
				// restored)
				Store.removeInstance(mAccountUri);

				// Remove the account from the database
				Uri uri = ContentUris.withAppendedId(
						EmailContent.Account.CONTENT_URI, mAccountId);
				getContentResolver().delete(uri, null, null);

				// Update the backup (side copy) of the accounts
				AccountBackupRestore.backupAccounts(AccountsList.this);

				SecurityPolicy.getInstance(AccountsList.this)
						.reducePolicies();

				// Runs last, after the provider-side removal; any exception before it skips it
				// silently.
				setDefault( sAccountid, true);

			} catch (Exception e) {
			}

			// Runs whether or not the deletion threw.
			Email.setServicesEnabled(AccountsList.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			isCancelled();

			finishActivity(9);

			// Same end-of-deletion handling as deleteAccount: with no account left, the activity
			// finishes and the wipe flag is set.
			if (isfinish) {
				StringUtil.flgInsideApp = false;
				PolicyHandler.flgWipe=true;
				current.finish();
				EASSync.flgOnPause=false;
				
			}
		}
	}

	/**
	 * With delete true, this removes the account's rows from the accounts table and, if the
	 * removed account was the default, promotes the first remaining row. With delete false, it
	 * makes this account the only default. Both paths end by rebuilding the list.
	 */
	private void setDefault(String accountID,boolean delete) {

		AccountsInfo ai = new AccountsInfo(context);
		try{
			if(delete)
			{
				String [] projection = new String[2];
				projection[0]="EMAIL";
				projection[1]="ISDEFAULT";

				 Cursor acur = ai.select("DB_EAS_ACCOUNTSLIST",  "ISDEFAULT", "1");
// Only the first row with ISDEFAULT = 1 is checked, compared case-insensitively with the account
// being removed.
boolean isDefault=false;
				 if (acur.moveToFirst()) {
					 isDefault = accountID.equalsIgnoreCase( acur.getString(acur.getColumnIndexOrThrow("EMAIL")) );
				 }
				 acur.close();
				ai.deleteRow("DB_EAS_ACCOUNTSLIST", "EMAIL",accountID);

				acur = ai.select(null,	 "DB_EAS_ACCOUNTSLIST",  projection);
				// An empty table after the delete means the last account is gone, so isfinish is
				// set.
				if(acur.moveToFirst()) {
					if(isDefault)
					{
						// the first remaining account becomes the default
						String nextEmail = 	acur.getString(acur.getColumnIndexOrThrow("EMAIL"));
						String[] keys = { "ISDEFAULT" };
						String[] Values = {String.valueOf(1) };

						ai.update( "DB_EAS_ACCOUNTSLIST", "EMAIL", nextEmail, null,
								keys, Values);
						acur.close();
					}
					else{//if this is not a default account
						  acur.close();
					}
				}
				else{
					acur.close();
					isfinish=true;
				}

			}
			else{
				String[] keys = { "ISDEFAULT" };
				String[] values = { String.valueOf(0) };
				String[] Values = {String.valueOf(1) };
				// First turns every ISDEFAULT = 1 row to 0, then sets 1 on the chosen EMAIL,
				// leaving exactly one default if that EMAIL exists.
				boolean check = ai.update( "DB_EAS_ACCOUNTSLIST", "ISDEFAULT",
						String.valueOf(1), null, keys, values);// setting other accounts to non
																// default

				log("seeting all non default"+check);
				check = ai.update("DB_EAS_ACCOUNTSLIST", "EMAIL",
						accountID, null, keys, Values);

				log(check+"updating default account"+accountID);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(ai!=null)
			ai.close();
		}
		// Runs even if the update failed, so the list reflects whatever the table now holds.
		refreshListView();
	}

	/**
	 * Rewrites the "ACCOUNTS" preferences as consecutive string keys "0", "1", and so on. For
	 * example, deleting B from {"0":A,"1":B,"2":C} leaves A and C under "0" and "1" in HashMap
	 * iteration order. With delete false, accountID is put at "0" and the rest start at "1".
	 */
	private void setDefault(String key, String accountID, boolean delete) {

		SharedPreferences accountslist = getSharedPreferences("ACCOUNTS",
				MODE_PRIVATE);
		mp = (HashMap<String, String>) accountslist.getAll();
		// With no stored entries, nothing is rewritten and only the list is refreshed.
		if (mp.size() > 0) {

			// Removes one entry whose value equals accountID; if none matches, the map is
			// unchanged.
			mp.values().remove(accountID);
			accountsList = null;
			accountsList = new ArrayList<String>(mp.values());
			mp = null;

				SharedPreferences.Editor editor = accountslist.edit();
				// The editor is cleared before the rewrite, so no old key survives.
				editor.clear();
				short delta = 0;
				if (!delete) {
					delta = BLKACC;
					editor.putString("0", accountID);
				}
				for (int i = 0; i < accountsList.size(); i++)
					editor.putString(String.valueOf(i+delta), accountsList.get(i));
				editor.commit();

			if(delete)
			{
				// set new default account after deletion
				mp = (HashMap<String, String>) accountslist.getAll();
				if (mp.size() > 0) {
					// After a delete, the entry now under key "0" becomes the selected account.
					AccountUtils.selectedAccount = mp.get("0");  
				}
				else
				{
					accountslist.edit();
					editor.clear();
					editor.commit();
					// No preference entry is left, so the deletion flow will close the activity.
					isfinish = true;
				}
			}

		}
		refreshListView();

	}

	/**
	 * Only dialog id 1 (BLKACC, from callProvider) is built; any other id or any failure returns
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		try {
			switch (id) {

			case 1:
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(R.string.Alert);
				alertDialog
						.setMessage(R.string.adminblk_ma)
						.setPositiveButton(R.string.ok_button,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								}).setCancelable(true);

				dialog = alertDialog.create();
				return dialog;

			}
		} catch (Exception e) {
			return null;
		}

		return null;
	}

	/**
	 * Holds row views that were built in advance. getView returns the stored view and ignores
	 * convertView, so each row keeps its own view and tag, and getItemId returns the row's view id
	 * for the click handler.
	 */
	private class AccountsAdapter extends BaseAdapter {

		private ArrayList<LinearLayout> msgList;

		public AccountsAdapter(Context context) {
			msgList = new ArrayList<LinearLayout>();
		}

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
	 * Adding is allowed unless the MDM profile sets ALLOW_MULTIPLEACC to false. The result arrives
	 * in onActivityResult under request 7.
	 */
	private void callProvider() {
		SharedPreferences mdm = context.getSharedPreferences("MDMUSER",Context.MODE_PRIVATE);
		boolean s=mdm.getBoolean("ALLOW_MULTIPLEACC", true);
		if(s==true)
		{
		Intent iAccount = new Intent(getApplicationContext(),
				ProviderList.class);
		Bundle bundle = new Bundle();

		bundle.putInt("ACTION", 31);
		iAccount.putExtras(bundle);
		startActivityForResult(iAccount, 7);
		}
		else showDialog(BLKACC);
	}
	
	
	/**
	 * Decides from the current account's settings and the time elapsed since StringUtil.iniTime
	 * whether to launch PausePinEntry (request 25). Any failure, such as an empty cursor, is only
	 * printed.
	 */
	private void accountPin() {

		AccountDAO acd = new AccountDAO(this);
		Cursor mAccountCursor = null;
		try {
			mAccountCursor = acd.select( context, "DB_EAS_ACCOUNT"
					+ AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();

			String sLastLogin = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin= mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("INACTIVE_TIME"));
			mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_TYPE"));
			
			// REMEMBER_PIN is read as hours; for example, 3 gives 3 * 3,600,000 = 10,800,000 ms.
			// The product is computed in int, so it is exact only up to 596 hours.
			long timeout = (60 * 60 * 1000 * iPromptPin);//Configured Hours

			mAccountCursor.close();
			final Calendar cal = Calendar.getInstance();
			long timeNow = cal.getTimeInMillis();
			long timeVariant = timeNow - StringUtil.iniTime;

			// After a screen-off, && binds before ||. A positive INACTIVE_TIME alone prompts once
			// the time has passed, while -1 also needs REMEMBER_PIN to be 1, 3 or 5.
			if (flgScreen) {
				flgScreen = false;
				if ((iInactivity_timeout > 0 && timeVariant >= timeout) || (iInactivity_timeout == -1 && timeVariant >= timeout) && (iPromptPin==1 || iPromptPin==3 || iPromptPin==5)) {
					// The EASSync flags are set before launch; iDeviceWipe is set to 3 only when
					// it is still -1.
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1)
					{
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					final Intent iAccount = new Intent(this,	 PausePinEntry.class); 
					startActivityForResult(iAccount, 25);
				}
			} else {
				// Without a screen-off, REMEMBER_PIN 0 always prompts. 24 prompts when LAST_LOGIN
				// differs from today's day of month, and 1, 3 or 5 prompt once the timeout has
				// elapsed.
				if ((iPromptPin==0) || (iPromptPin==24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DATE)))) || (timeVariant >= timeout) && (iPromptPin==1 || iPromptPin==3 || iPromptPin==5)) {
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1)
					{
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					final Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			// Closes the cursor only if the success path has not already closed it.
			if(mAccountCursor!=null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if(acd!=null)
				acd.close();
		}

	}

	/**
	 * Same prompt rules as accountPin, but elapsed time is measured from the last onPause, and the
	 * timeout comes from INACTIVE_TIME before REMEMBER_PIN.
	 */
	void pause() {
		AccountDAO acd = new AccountDAO(context);
		try {
			Cursor mAccountCursor = acd.select(context, "DB_EAS_ACCOUNT"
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
			
			// A positive INACTIVE_TIME is minutes for server type "2.5" and seconds otherwise; for
			// example, 5 gives 300,000 ms or 5,000 ms.
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5")) {
					timeout = 60 * 1000 * iInactivity_timeout;
				} else {
					timeout = 1000 * iInactivity_timeout;
				}
			} else if(iPromptPin==1 || iPromptPin==3 || iPromptPin==5)
				timeout =  60*1000 * iPromptPin; // in minutes

			
			mAccountCursor.close();
			final Calendar cal = Calendar.getInstance();
			long timeNow = cal.getTimeInMillis();
			// pauseTimeout is 0 until the first onPause, in which case this is the full current
			// time in milliseconds.
			long timeVariant = timeNow - pauseTimeout;

			if (flgScreen) {
				flgScreen = false;
				if ((iInactivity_timeout > 0 && timeVariant >= timeout) || (iInactivity_timeout == -1 && timeVariant >= timeout) &&(iPromptPin==1 || iPromptPin==3 || iPromptPin==5)) {
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1)
					{
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					final Intent iAccount = new Intent(context,	 PausePinEntry.class); 
					startActivityForResult(iAccount, 25);
				}
			} else {
				if ((iPromptPin==0) ||	(iPromptPin==24 &&!sLastLogin.equals(String.valueOf(cal.get(Calendar.DATE)))) || (timeVariant >= timeout) && (iPromptPin==1 || iPromptPin==3 || iPromptPin==5)) {
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1)
					{
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					final Intent iAccount = new Intent(context,PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			}
		} finally {
			if (acd != null)
				acd.close();
		}
	}

	/**
	 * Loads the provider account, clears notification id 1, and hands the removal to
	 * DeleteAccountTask along with the account's store URI.
	 */
	private void onDeleteAccount(long accountId, String Accountid) {
			mSelectedContextAccount = EmailContent.Account.restoreAccountWithId(this, accountId);
			NotificationManager notificationManager =    (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1);

			mDeleteAccountTask = (DeleteAccountTask) new DeleteAccountTask(
					mSelectedContextAccount.mId,
					mSelectedContextAccount.getStoreUri(this), this, Accountid).execute();
		}
	
}
