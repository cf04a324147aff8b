/*
 * Runs a contact search against the local contact tables and shows the matches as a two-line list
 * of name and phone. The search covers the current account, or, when the UNIVERSAL extra is set,
 * each account listed in the ACCOUNTS preferences. A worker thread started in onCreate fills the
 * shared ContactList.contactSearchBean array together with the parallel aName, aPhone and flgCheck
 * arrays, whose indices equal list positions; viewing, deleting and copying to the platform
 * address book then read those arrays by position. A ProgressView opened with request code
 * CONTACT_LIST stays up while loading and is closed through finishActivity. Add, edit and delete
 * rerun the search by finishing and launching a new instance with the same QUERY and UNIVERSAL
 * extras, while onPause records the time that pause() later uses to decide whether PausePinEntry
 * must be shown.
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
import android.provider.Contacts;
import android.text.TextUtils;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Per-screen state lives in instance fields, but the search scope and account list are static, so
 * they are shared by every instance, including the new instance each rerun launches.
 */
public class ContactSearchResults extends Activity {
	
	/**
	 * Set from the UNIVERSAL extra in onCreate and passed on unchanged in each rerun intent, so a
	 * rerun keeps the same scope.
	 */
	private static boolean universalContact=false;
	/**
	 * Filled by readingMultipleAccounts with the values, not the keys, of the ACCOUNTS
	 * preferences; loadUniversalContacts opens one cursor per entry.
	 */
	private static Vector<String> accountList;
	/**
	 * Created on the loading thread; its row count comes from aName, so it must not reach the list
	 * before aName is assigned.
	 */
	ContactListAdapter adptrContacts;
	Context mContext;
	ListView mListView;
	TextView txtLabel;
	/**
	 * aName, aPhone and flgCheck are parallel arrays indexed by list position, matching
	 * ContactList.contactSearchBean; when nothing matches they hold one placeholder row instead.
	 */
	String[] aName=null;
	String[] aPhone=null;
	/**
	 * Search text from the QUERY extra, kept so reruns repeat the same search.
	 */
	String sQuery="";
	/**
	 * Captured in onPause from isFinishing(); onDestroy clears StringUtil.flgInsideApp only when
	 * the activity was not finishing at that moment.
	 */
	private boolean isFinish;
	
	/**
	 * Menu item IDs and activity request codes share one value space and all fifteen differ: with
	 * Menu.FIRST equal to 1 they run from 1 to 15, e.g. MENU_VIEW is 2 and CONTACT_LIST is 9.
	 * MENU_VIEW also serves as the request code for ViewContact, which onActivityResult matches
	 * on.
	 */
	private final int 
	MENU_ADD=Menu.FIRST,
	MENU_VIEW=Menu.FIRST+1,
	MENU_EDIT=Menu.FIRST+2,
	MENU_DELETE=Menu.FIRST+3,
	MENU_REFRESH=Menu.FIRST+4,
	ADD_CONTACT=6,
	EDIT_CONTACT=7,
	DELETE_CONTACT=8,
	CONTACT_LIST=9,
	MENU_CALL=Menu.FIRST+9,
	MENU_SMS=Menu.FIRST+10,
	SEND_SMS=12,
	MENU_NATIVE=Menu.FIRST+12,
	MENU_NATIVE_ALL=Menu.FIRST+13,
	SEARCH_CON=Menu.FIRST+14;

	/**
	 * Row targeted by the context menu or the DEL key; -1 means no selection, the value
	 * getSelectedItemPosition reports when nothing is selected.
	 */
	private int mSelectedItemId=0;
	/**
	 * Number of matched rows; 0 means the arrays hold only the placeholder, and the click, context
	 * and options handlers test it before acting.
	 */
	int len=0;
	/**
	 * Reset to false after most actions.
	 */
	boolean flgSelectAll=false;
	/**
	 * One mark per row; marked rows are the ones deleteContact removes and AddToNative copies when
	 * not copying all.
	 */
	boolean[] flgCheck=null;

	/**
	 * Opens the progress screen first, then loads on a worker thread so the queries and the
	 * per-field StringUtil.AESDecription calls stay off the UI thread; the loader closes the
	 * progress screen itself. StringUtil.init here pairs with StringUtil.kill in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared so the first onResume does not treat the launch as a return from the background
		// and run the PIN check.
		EASSync.flgOnPause=false;
		mContext=getApplication();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_search_list);
		sQuery=getIntent().getStringExtra("QUERY");
		universalContact  = getIntent().getBooleanExtra("UNIVERSAL",false);
		log("sQuery: "+sQuery);
		txtLabel=(TextView)findViewById(R.id.lblContacts);
		Intent i = new Intent(this,ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",getString(R.string.status_loading_contacts));
		// Request code CONTACT_LIST lets both loaders, including their error paths, close this
		// screen through finishActivity(CONTACT_LIST).
		startActivityForResult(i, CONTACT_LIST);
		
		try {
			StringUtil.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new Thread() {
			public void run() {
				
				if(universalContact)
				{
					loadUniversalContacts();	
				}
				else
				{
					loadContacts();
				}

				// Listeners are attached only after loading ends, so a click cannot reach arrays
				// that are still being built.
				mListView = (ListView) findViewById(R.id.listcontacts);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						// len is 0 when only the placeholder row is shown, so tapping it opens
						// nothing. The position is sent as ID together with SEARCH=true; positions
						// equal indices into ContactList.contactSearchBean.
						if(len!=0)
						{
							Intent iConView = new Intent(mContext,ViewContact.class);
							Bundle bView = new Bundle();
							bView.putBoolean("SEARCH", true);
							bView.putInt("ID", pos);
							iConView.putExtras(bView);
							startActivityForResult(iConView,MENU_VIEW);
						}
						return;
					}
				});

				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
					public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
						// getItemId returns the position, so id is the row index here. Returning
						// false lets the long press go on to open the context menu registered
						// below.
						mSelectedItemId=(int) id;
						return false;

					}
				});

				// The adapter is handed over through mHandler so setAdapter runs on the UI thread;
				// the context menu is registered whenever the adapter reports rows, which includes
				// the one-row placeholder.
				if(adptrContacts!=null && adptrContacts.getCount()!=0)
				{
					mHandler.sendEmptyMessage(0);
					registerForContextMenu(mListView);
				}
			}
		}.start();

	}

	/**
	 * Decides after a return from the background whether PausePinEntry must be shown, using the
	 * account row's LAST_LOGIN, REMEMBER_PIN, INACTIVE_TIME and SERVER_TYPE and the time since
	 * onPause. The timeout is INACTIVE_TIME in minutes when SERVER_TYPE is "2.5" and in seconds
	 * otherwise; when INACTIVE_TIME is not positive, a REMEMBER_PIN of 1, 3 or 5 gives that many
	 * minutes. An exception, such as on an empty cursor, is printed and no prompt follows.
	 */
	void pause() {
		AccountDAO acd=new AccountDAO(this);
		Cursor mAccountCursor=null;
		try
		{
			mAccountCursor = acd.select(this,"DB_EAS_ACCOUNT"+AccountUtils.ihashCode());

			mAccountCursor.moveToFirst();
			String sLastLogin=mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin=mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout=mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType=mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			long timeout=0;
			// Example: INACTIVE_TIME 5 gives 300000 ms on a "2.5" server and 5000 ms otherwise;
			// INACTIVE_TIME 0 with REMEMBER_PIN 3 gives 180000 ms; any other combination leaves
			// timeout at 0.
			if(iInactivity_timeout>0)
			{
				if(sServerType.equals("2.5"))
					timeout=iInactivity_timeout*60*1000;
				else
					timeout=iInactivity_timeout*1000;
			}
			else if(iPromptPin==1 || iPromptPin==3 || iPromptPin==5)
				timeout=iPromptPin*60*1000;

			mAccountCursor.close();

			Calendar cal=Calendar.getInstance();
			// Milliseconds since the last onPause; pauseTimeout is 0 if onPause never ran, which
			// makes this the full current time.
			long  timeVariant = cal.getTimeInMillis()-pauseTimeout;
			// flgScreen is set by mReceiver when the screen went off. In that case only elapsed
			// time counts: a positive INACTIVE_TIME, or INACTIVE_TIME of -1 with REMEMBER_PIN 1, 3
			// or 5. The flag is reset so the next resume takes the other branch.
			if(flgScreen){
				flgScreen=false;
				if((iInactivity_timeout>0 && timeVariant>=timeout)||
						(iInactivity_timeout==-1 && timeVariant>=timeout &&(iPromptPin==1 || iPromptPin==3 || iPromptPin==5)))
				{
					EASSync.bPinEntry=true;
					if(EASSync.iDeviceWipe==-1)
						EASSync.iDeviceWipe=3;
					EASSync.iPass_Exp=1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					// Request code 25 is matched in onActivityResult, which finishes this screen
					// if a wipe was flagged in the meantime.
					startActivityForResult(iAccount, 25);
				}

			}
			else if(iPromptPin==0 || (iPromptPin==24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DATE)))) || ((timeVariant>=timeout &&(iPromptPin==1 || iPromptPin==3 || iPromptPin==5))))
			{
				// Reached when the screen did not go off. REMEMBER_PIN 0 prompts on every return,
				// and 24 prompts when LAST_LOGIN differs from today's day of month. 1, 3 or 5
				// prompt once the elapsed time reaches the timeout. Example: REMEMBER_PIN 3, no
				// inactivity setting, away 4 minutes: 240000 is at least 180000, so the PIN screen
				// opens.
				EASSync.bPinEntry=true;
				if(EASSync.iDeviceWipe==-1)
					EASSync.iDeviceWipe=3;
				EASSync.iPass_Exp=1;
				Intent iAccount = new Intent(this, PausePinEntry.class);
				startActivityForResult(iAccount, 25);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			// The normal path already closed the cursor; this covers an exception thrown before
			// that close.
			if(mAccountCursor!=null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if(acd!=null)
				acd.close();
		}
	}

	/**
	 * Stores the pause time that pause() measures against and sets EASSync.flgOnPause so the next
	 * onResume runs the PIN check.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isFinish = this.isFinishing();
		EASSync.flgOnPause=true;
		Calendar cal=Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout=cal.getTimeInMillis();
		
	}
	
	/**
	 * The empty catch absorbs the IllegalArgumentException the platform throws when the receiver
	 * is not currently registered.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			ContactSearchResults.this.unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {

		} 

	}
	/**
	 * onActivityResult runs before onResume and clears EASSync.flgOnPause, so returning from a
	 * child screen opened here skips the PIN check; other returns reach pause().
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
		
		// mReceiver is registered once per action so it hears both screen off and screen on,
		// keeping flgScreen current.
		IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter("android.intent.action.SCREEN_OFF");
		registerReceiver(mReceiver, filter1);
		if(EASSync.flgOnPause)
		{
			EASSync.flgOnPause=false;
			pause();
		}
		
	}
	/**
	 * StringUtil.kill balances StringUtil.init in onCreate; mReceiver may already be unregistered
	 * by the back key or a rerun, hence the swallowed exception.
	 */
	@Override
	protected void onDestroy() {
		if(!isFinish){
			StringUtil.flgInsideApp=false;
		}
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {

		}
		try {
			StringUtil.kill();
		} catch (Exception e) {
			e.printStackTrace();
	
		}
		super.onDestroy();
	}

	/**
	 * Back unregisters the screen receiver, then hands the key to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			try
			{
				unregisterReceiver(mReceiver);
			}catch(Exception e)
			{
	
			}
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the loading thread. It queries ContactDAO.selectSearchContact with sQuery, sizes the
	 * shared arrays from the row count and builds one ContactBean per row. It then either opens
	 * the single match directly or hands the adapter to the list on the UI thread. Most text
	 * columns pass through StringUtil.AESDecription after trimming, while the ID and name columns
	 * are stored as read. Any exception closes the progress screen; the DAO and cursor are closed
	 * in finally.
	 */
	private void loadContacts() {
		ContactDAO cnd=new ContactDAO(mContext);
		Cursor cur=null;
		try{
			adptrContacts=new ContactListAdapter(mContext);
			cur=cnd.selectSearchContact(sQuery);

			len=cur.getCount();
			// With no match, one placeholder row shows an empty name and the no-result text while
			// len stays 0, so click and menu handlers ignore it.
			if(len==0)
			{
				aName=new String[1];
				aPhone=new String[1];
				flgCheck=new boolean[1];
				aName[0]="";
				aPhone[0]=getString(R.string.calendar_no_result);

				runOnUiThread(new Runnable() {
					public void run() {
						txtLabel.setText(getString(R.string.contact_list)+"( "+0+" )");
					}
				});
			}
			else
			{
				aName=new String[len];
				aPhone=new String[len];
				flgCheck=new boolean[len];
				runOnUiThread(new Runnable() {
					public void run() {
						// len is a field, so the Runnable reads its value when it runs on the UI
						// thread.
						txtLabel.setText(getString(R.string.contact_list)+" ( "+len+" )");
					}
				});
			}

			// Sized to len, so with no match the shared array is empty while aName still has one
			// placeholder row.
			ContactList.contactSearchBean=new ContactBean[len];
			int i=0;
			if(cur.moveToFirst()){

				do{
					// continue in a do-while jumps to moveToNext, so after cancellation the
					// remaining rows are walked without building beans and i stops advancing.
					if(EASSync.mIsProgressBarCancelled)
						continue;
					ContactList.contactSearchBean[i]=new ContactBean();

					ContactList.contactSearchBean[i].setClientId(cur.getString(cur.getColumnIndex("_id")).trim());
					ContactList.contactSearchBean[i].setServerId(cur.getString(cur.getColumnIndex("SERVERID")).trim());
					ContactList.contactSearchBean[i].setFirstName(cur.getString(cur.getColumnIndex("FNAME")).trim());
					ContactList.contactSearchBean[i].setMiddleName(cur.getString(cur.getColumnIndex("MNAME")).trim());
					ContactList.contactSearchBean[i].setLastName(cur.getString(cur.getColumnIndex("LNAME")).trim());
					ContactList.contactSearchBean[i].setJobTitle(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("JOBTITLE")).trim()));
					ContactList.contactSearchBean[i].setOfficeLocation(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("OFFICELOCATION")).trim()));
					ContactList.contactSearchBean[i].setCompanyName(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("COMPANYNAME")).trim()));	
					ContactList.contactSearchBean[i].setPhone(1,StringUtil.AESDecription(cur.getString(cur.getColumnIndex("FAX")).trim()));
					ContactList.contactSearchBean[i].setPhone(2,StringUtil.AESDecription(cur.getString(cur.getColumnIndex("HOME")).trim()));
					ContactList.contactSearchBean[i].setPhone(3,StringUtil.AESDecription(cur.getString(cur.getColumnIndex("MOBILE")).trim()));
					ContactList.contactSearchBean[i].setPhone(4,StringUtil.AESDecription(cur.getString(cur.getColumnIndex("OTHER")).trim()));
					ContactList.contactSearchBean[i].setPhone(5,StringUtil.AESDecription(cur.getString(cur.getColumnIndex("WORK")).trim()));
					ContactList.contactSearchBean[i].setEmail1(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("EMAIL1")).trim()));
					ContactList.contactSearchBean[i].setEmail2(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("EMAIL2")).trim()));
					ContactList.contactSearchBean[i].setEmail3(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("EMAIL3")).trim()));
					ContactList.contactSearchBean[i].setIMAddress(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("IM_ADDRESS")).trim()));
					ContactList.contactSearchBean[i].setAddress(1,
							StringUtil.AESDecription(cur.getString(cur.getColumnIndex("HOMEADD_STREET")).trim()),
							StringUtil.AESDecription(cur.getString(cur.getColumnIndex("HOMEADD_CITY")).trim()),
							StringUtil.AESDecription(cur.getString(cur.getColumnIndex("HOMEADD_STATE")).trim()),
							StringUtil.AESDecription(cur.getString(cur.getColumnIndex("HOMEADD_COUNTRY")).trim()),
							StringUtil.AESDecription(cur.getString(cur.getColumnIndex("HOMEADD_POSTALCODE")).trim()));
					ContactList.contactSearchBean[i].setAddress(2,
							StringUtil.AESDecription(cur.getString(cur.getColumnIndex("WORKADD_STREET")).trim()),
							StringUtil.AESDecription(cur.getString(cur.getColumnIndex("WORKADD_CITY")).trim()),
							StringUtil.AESDecription(cur.getString(cur.getColumnIndex("WORKADD_STATE")).trim()),
							StringUtil.AESDecription(cur.getString(cur.getColumnIndex("WORKADD_COUNTRY")).trim()),
							StringUtil.AESDecription(cur.getString(cur.getColumnIndex("WORKADD_POSTALCODE")).trim()));
					ContactList.contactSearchBean[i].setAddress(3,
							StringUtil.AESDecription(cur.getString(cur.getColumnIndex("OTHERADD_STREET")).trim()),
							StringUtil.AESDecription(cur.getString(cur.getColumnIndex("OTHERADD_CITY")).trim()),
							StringUtil.AESDecription(cur.getString(cur.getColumnIndex("OTHERADD_STATE")).trim()),
							StringUtil.AESDecription(cur.getString(cur.getColumnIndex("OTHERADD_COUNTRY")).trim()),
							StringUtil.AESDecription(cur.getString(cur.getColumnIndex("OTHERADD_POSTALCODE")).trim()));
					ContactList.contactSearchBean[i].setNotes(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("NOTES")).trim()));
					ContactList.contactSearchBean[i].setStatus(cur.getInt(cur.getColumnIndex("STATUS")));

					// WEBPAGE is read in its own try so a failure on that column leaves the bean
					// without a webpage instead of ending the load.
					try
					{
						ContactList.contactSearchBean[i].setWebpage(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("WEBPAGE")).trim()));
					}catch(Exception e)
					{
					}

					// The list title joins all three name parts with single spaces even when a
					// part is empty, e.g. "Ann", "" and "Lee" give "Ann  Lee".
					String sName=cur.getString(cur.getColumnIndex("FNAME")).trim()+" "+cur
							.getString(cur.getColumnIndex("MNAME")).trim()+" "+cur.getString(cur.getColumnIndex("LNAME")).trim();
					aName[i]=sName;
					// The line shown under the name is whatever ContactList.getPhoneNumber picks
					// from the bean just filled.
					aPhone[i]=ContactList.getPhoneNumber(ContactList.contactSearchBean[i]);
					flgCheck[i]=false;
					i++;
				}while(cur.moveToNext());
			}

			// A single match skips the list: the progress screen and this activity are closed and
			// ViewContact opens on index 0 of the shared array.
			if(len==1)
			{
				finishActivity(CONTACT_LIST);
				finish();
				try
				{
					unregisterReceiver(mReceiver);
				}catch(Exception e)
				{

				}
				Intent iConView = new Intent(mContext,ViewContact.class);
				Bundle bView = new Bundle();
				bView.putBoolean("SEARCH", true);
				bView.putInt("ID", 0);
				iConView.putExtras(bView);
				startActivityForResult(iConView,MENU_VIEW);
			}
			else{
				// A new adapter replaces the one made above; both read aName, which is complete by
				// now.
				adptrContacts=new ContactListAdapter(mContext);
				// Only the main thread may touch the views, so the list is filled there.
				runOnUiThread(new Runnable() {
					public void run() {
						ListView list = (ListView)findViewById(R.id.listcontacts);
						if (list!=null) {
							list.setCacheColorHint(0);
							// Clearing the adapter and requesting a layout before setting it again
							// makes the list rebuild its rows from the new arrays.
							list.removeAllViewsInLayout();
							list.setAdapter(null);
							list.requestLayout();
							list.setAdapter(adptrContacts);
							list.setTextFilterEnabled(true);
							list.setScrollingCacheEnabled(true);
							list.getParent().requestLayout();
							finishActivity(CONTACT_LIST);

						} else {
							finishActivity(CONTACT_LIST);
						}
					}
				});
			}
		}catch(Exception e){
			finishActivity(CONTACT_LIST);
			e.printStackTrace();
		}
		finally
		{
			if(cnd!=null)
				cnd.close();
			if(cur!=null)
				cur.close();
		}
	}

	/**
	 * Same flow as loadContacts, but one cursor per account from readingMultipleAccounts, with the
	 * rows of all accounts laid end to end in one set of arrays. len is summed over all cursors
	 * first so the arrays can be sized before any row is read; e.g. accounts with 3 and 2 matches
	 * give len 5, the first filling indices 0 to 2 and the second 3 to 4.
	 */
	private void loadUniversalContacts() {
		ContactDAO cnd=new ContactDAO(mContext);
		Cursor[] aCur=null;
		try{
			adptrContacts=new ContactListAdapter(mContext);
			readingMultipleAccounts();
			aCur=new Cursor[accountList.size()];
			for(int k=0;k<accountList.size();k++)
			{

				aCur[k]=cnd.selectSearchContact(sQuery,accountList.elementAt(k));
				// A null cursor adds nothing to len and is skipped in the row loop.
				if(aCur[k]!=null)
				{
					// len is added to, not assigned, so it relies on starting at 0 in a new
					// instance.
					len=len+aCur[k].getCount();
				}
			}

			Cursor cur=null;
			if(len==0)
			{
				aName=new String[1];
				aPhone=new String[1];
				flgCheck=new boolean[1];
				aName[0]="";
				aPhone[0]=getString(R.string.calendar_no_result);

				runOnUiThread(new Runnable() {
					public void run() {
						txtLabel.setText(getString(R.string.contact_list)+"( "+0+" )");
					}
				});
			}
			else
			{
				aName=new String[len];
				aPhone=new String[len];
				flgCheck=new boolean[len];
				runOnUiThread(new Runnable() {
					public void run() {
						txtLabel.setText(getString(R.string.contact_list)+" ( "+len+" )");
					}
				});
			}

			ContactList.contactSearchBean=new ContactBean[len];
			int i=0;
			for(int j=0;j<aCur.length;j++)
			{
				cur=aCur[j];
				// i keeps counting across cursors, which places each account's rows after the
				// previous account's.
				if(cur!=null && cur.moveToFirst()){
					do{

						if(EASSync.mIsProgressBarCancelled)
							continue;
						ContactList.contactSearchBean[i]=new ContactBean();

						ContactList.contactSearchBean[i].setClientId(cur.getString(cur.getColumnIndex("_id")).trim());
						ContactList.contactSearchBean[i].setServerId(cur.getString(cur.getColumnIndex("SERVERID")).trim());
						ContactList.contactSearchBean[i].setFirstName(cur.getString(cur.getColumnIndex("FNAME")).trim());
						ContactList.contactSearchBean[i].setMiddleName(cur.getString(cur.getColumnIndex("MNAME")).trim());
						ContactList.contactSearchBean[i].setLastName(cur.getString(cur.getColumnIndex("LNAME")).trim());
						ContactList.contactSearchBean[i].setJobTitle(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("JOBTITLE")).trim()));
						ContactList.contactSearchBean[i].setOfficeLocation(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("OFFICELOCATION")).trim()));
						ContactList.contactSearchBean[i].setCompanyName(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("COMPANYNAME")).trim()));	
						ContactList.contactSearchBean[i].setPhone(1,StringUtil.AESDecription(cur.getString(cur.getColumnIndex("FAX")).trim()));
						ContactList.contactSearchBean[i].setPhone(2,StringUtil.AESDecription(cur.getString(cur.getColumnIndex("HOME")).trim()));
						ContactList.contactSearchBean[i].setPhone(3,StringUtil.AESDecription(cur.getString(cur.getColumnIndex("MOBILE")).trim()));
						ContactList.contactSearchBean[i].setPhone(4,StringUtil.AESDecription(cur.getString(cur.getColumnIndex("OTHER")).trim()));
						ContactList.contactSearchBean[i].setPhone(5,StringUtil.AESDecription(cur.getString(cur.getColumnIndex("WORK")).trim()));
						ContactList.contactSearchBean[i].setEmail1(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("EMAIL1")).trim()));
						ContactList.contactSearchBean[i].setEmail2(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("EMAIL2")).trim()));
						ContactList.contactSearchBean[i].setEmail3(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("EMAIL3")).trim()));
						ContactList.contactSearchBean[i].setIMAddress(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("IM_ADDRESS")).trim()));
						ContactList.contactSearchBean[i].setAddress(1,
								StringUtil.AESDecription(cur.getString(cur.getColumnIndex("HOMEADD_STREET")).trim()),
								StringUtil.AESDecription(cur.getString(cur.getColumnIndex("HOMEADD_CITY")).trim()),
								StringUtil.AESDecription(cur.getString(cur.getColumnIndex("HOMEADD_STATE")).trim()),
								StringUtil.AESDecription(cur.getString(cur.getColumnIndex("HOMEADD_COUNTRY")).trim()),
								StringUtil.AESDecription(cur.getString(cur.getColumnIndex("HOMEADD_POSTALCODE")).trim()));
						ContactList.contactSearchBean[i].setAddress(2,
								StringUtil.AESDecription(cur.getString(cur.getColumnIndex("WORKADD_STREET")).trim()),
								StringUtil.AESDecription(cur.getString(cur.getColumnIndex("WORKADD_CITY")).trim()),
								StringUtil.AESDecription(cur.getString(cur.getColumnIndex("WORKADD_STATE")).trim()),
								StringUtil.AESDecription(cur.getString(cur.getColumnIndex("WORKADD_COUNTRY")).trim()),
								StringUtil.AESDecription(cur.getString(cur.getColumnIndex("WORKADD_POSTALCODE")).trim()));
						ContactList.contactSearchBean[i].setAddress(3,
								StringUtil.AESDecription(cur.getString(cur.getColumnIndex("OTHERADD_STREET")).trim()),
								StringUtil.AESDecription(cur.getString(cur.getColumnIndex("OTHERADD_CITY")).trim()),
								StringUtil.AESDecription(cur.getString(cur.getColumnIndex("OTHERADD_STATE")).trim()),
								StringUtil.AESDecription(cur.getString(cur.getColumnIndex("OTHERADD_COUNTRY")).trim()),
								StringUtil.AESDecription(cur.getString(cur.getColumnIndex("OTHERADD_POSTALCODE")).trim()));

						try
						{
							ContactList.contactSearchBean[i].setWebpage(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("WEBPAGE")).trim()));
						}catch(Exception e)
						{

						}
						ContactList.contactSearchBean[i].setNotes(StringUtil.AESDecription(cur.getString(cur.getColumnIndex("NOTES")).trim()));
						ContactList.contactSearchBean[i].setStatus(cur.getInt(cur.getColumnIndex("STATUS")));

						String sName=cur.getString(cur.getColumnIndex("FNAME")).trim()+" "+cur
								.getString(cur.getColumnIndex("MNAME")).trim()+" "+cur.getString(cur.getColumnIndex("LNAME")).trim();
						aName[i]=sName;
						aPhone[i]=ContactList.getPhoneNumber(ContactList.contactSearchBean[i]);
						flgCheck[i]=false;
						i++;
					}while(cur.moveToNext());
					// Each cursor is closed as soon as its rows are read; the finally block closes
					// any still open, such as after an exception.
					try
					{
						aCur[j].close();
						cur.close();
					}catch(Exception e){}
				}
			}
			// Same single-match shortcut as in loadContacts.
			if(len==1)
			{
				finishActivity(CONTACT_LIST);
				finish();
				try
				{
					unregisterReceiver(mReceiver);
				}catch(Exception e)
				{

				}
				Intent iConView = new Intent(mContext,ViewContact.class);
				Bundle bView = new Bundle();
				bView.putBoolean("SEARCH", true);
				bView.putInt("ID", 0);
				iConView.putExtras(bView);
				startActivityForResult(iConView,MENU_VIEW);
			}
			else{
				adptrContacts=new ContactListAdapter(mContext);
				// Only the main thread may touch the views, so the list is filled there.
				runOnUiThread(new Runnable() {
					public void run() {
						ListView list = (ListView)findViewById(R.id.listcontacts);
						if (list!=null) {
							list.setCacheColorHint(0);
							list.removeAllViewsInLayout();
							list.setAdapter(null);
							list.requestLayout();
							list.setAdapter(adptrContacts);
							list.setTextFilterEnabled(true);
							list.setScrollingCacheEnabled(true);
							list.getParent().requestLayout();
							finishActivity(CONTACT_LIST);

						} else {
							finishActivity(CONTACT_LIST);
						}
					}
				});
			}
		}catch(Exception e){
			finishActivity(CONTACT_LIST);
			e.printStackTrace();
		}
		finally
		{
			if(cnd!=null)
				cnd.close();
			// isClosed is checked so cursors closed in the loop are not closed again.
			if(aCur!=null)
			{
				for(int k=0;k<aCur.length;k++)
				{
					if(aCur[k]!=null && !aCur[k].isClosed())
						aCur[k].close();
				}
			}
		}
	}

	/**
	 * Asks for confirmation, then removes every marked row plus the row at id. A contact with an
	 * empty server ID is deleted outright from the account's reference table; otherwise its status
	 * is set to 2 and the row updated. Afterwards the shared contact data is reloaded on a worker
	 * thread and this search reruns with the same query and scope.
	 */
	private void deleteContact(final int id) {
		AlertDialog dialog =  new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.menu_delete)
		.setMessage(R.string.delete_warning)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				ContactDAO cnd=new ContactDAO(mContext);
				try
				{
					StringUtil.init();
					// This local len shadows the field and counts flgCheck entries, including the
					// single placeholder when nothing matched.
					int len=flgCheck.length;
					log("** mSelectedItemId "+mSelectedItemId);
					for(int i=0;i<len;i++)
					{
						if(flgCheck[i])
						{

							if(ContactList.contactSearchBean[i].getServerId().trim().length()==0)
								cnd.deleteRow("DB_EAS_CONTACT_REFERENCE"+AccountUtils.ihashCode(),
										"_id",
										ContactList.contactSearchBean[i].getClientId());
							else
							{
								// status 2 marks the contact as deleted for the next sync
								ContactList.contactSearchBean[i].setStatus(2);
								cnd.updateConactReference(ContactList.contactSearchBean[i],true,AccountUtils.selectedAccount);	
							}
						}
					}
					// The row at id gets its own try so an index such as -1 is absorbed without
					// stopping the reload below.
					try
					{
						if(ContactList.contactSearchBean[id].getServerId().trim().length()==0)
							cnd.deleteRow("DB_EAS_CONTACT_REFERENCE"+AccountUtils.ihashCode(),
									"_id",
									ContactList.contactSearchBean[id].getClientId());
						else
						{
							ContactList.contactSearchBean[id].setStatus(2);
							cnd.updateConactReference(ContactList.contactSearchBean[id],true,AccountUtils.selectedAccount);
						}

					}catch(Exception e)
					{

					}
					Intent i = new Intent(mContext,ProgressView.class);
					i.putExtra("PROGRESSBAR_LABEL",getString(R.string.status_loading_contacts));
					startActivityForResult(i, CONTACT_LIST);

					// The reload runs off the UI thread while ProgressView is shown; a cancelled
					// progress screen is just closed and this screen stays as it is.
					new Thread(){
						public void run(){
							ContactUtils.loadContacts(mContext, AccountUtils.selectedAccount);
							if(EASSync.mIsProgressBarCancelled)
							{
								finishActivity(CONTACT_LIST);
							}else{
								finishActivity(CONTACT_LIST);
								finish();
								try
								{
									unregisterReceiver(mReceiver);
								}catch(Exception e)
								{

								}
								flgSelectAll=false;
								Intent iList = new Intent(mContext,ContactSearchResults.class);
								Bundle bViewContact =  new Bundle();
								bViewContact.putBoolean("SEARCH", true);
								bViewContact.putString("QUERY",sQuery);
								bViewContact.putBoolean("UNIVERSAL",universalContact);
								iList.putExtras(bViewContact);
								startActivityForResult(iList,CONTACT_LIST);


							}
						}

					}.start();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// finally runs right after the worker thread is started; it does not wait for
					// the reload.
					if(cnd!=null)
						cnd.close();
					StringUtil.kill();
				}	

			}
		})
		.setNegativeButton(R.string.cancel_button, null)
		.create();
		dialog.show();
	}

	/**
	 * Keeps the text after the first space of the string from ContactList.getPhoneNumber, strips
	 * it to digits and "+", and starts a call; e.g. "Mobile: +1 555-0100" becomes "+15550100".
	 * flgOnPause is set before leaving so the call counts as a pause.
	 */
	void performDial(String sPhoneNumber){
		EASSync.flgOnPause=true;
		String s=sPhoneNumber.substring(sPhoneNumber.indexOf(" "),sPhoneNumber.length());
		try{
			String s1 = cleanupPhoneNumber(s);
			startActivityForResult(new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + s1.trim())), 1);
		}
		catch(Exception ex){
		}
	}

	/**
	 * Keeps digits and "+" only: "+1 (555) 010-9999" becomes "+15550109999".
	 */
	private String cleanupPhoneNumber(String phone){
		return phone.replaceAll("[^0-9+]", "");
	}

	/**
	 * Shows ProgressView, then copies contacts to the platform address book on a worker thread:
	 * flgAll true copies every search result, false only rows marked in flgCheck. The progress
	 * screen is closed when the copy ends or is cancelled.
	 */
	void callNative(final boolean flgAll) {

		Intent intent = new Intent(this, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", new StringBuilder(String.valueOf(getString(R.string.label_storing))).append(getString(R.string.label_space_contact)).toString());
		startActivityForResult(intent, CONTACT_LIST);
		(new Thread() {
			public void run() {
				AddToNative(flgAll);
				flgSelectAll=false;
				finishActivity(CONTACT_LIST);
			}
		}).start();
	}

	/**
	 * Uses the android.provider.Contacts API: it makes sure a group with the fixed name in the
	 * query exists, then for each chosen contact inserts a person, adds it to that group and
	 * inserts its phones, e-mails and postal addresses as child rows. Blank fields are skipped.
	 * Cancelling stops before the next contact; contacts already inserted stay.
	 */
	private void AddToNative(boolean flgAll) {

		ContentResolver cr = getContentResolver();

		String PROJECTION[] = (new String[] {
				"_id", "name", "system_id"
		});
		Cursor cursor = cr.query(Contacts.Groups.CONTENT_URI, PROJECTION, "name='RemoSync'", null, "name");

		// No group with that name yet, so it is inserted and queried again so the cursor points at
		// the new row.
		if(cursor.getCount() == 0)
		{
			Uri uriGroups = Contacts.Groups.CONTENT_URI;
			ContentValues values1 = new ContentValues();
			values1.put("name", "RemoSync");
			getContentResolver().insert(uriGroups, values1);
			values1.clear();
			cursor.close();
			cursor = cr.query(Contacts.Groups.CONTENT_URI, PROJECTION, "name='RemoSync'", null, "name");
			cursor.moveToFirst();
			cursor.getInt(0);
		} else
		{
			cursor.moveToFirst();
			cursor.getInt(0);
		}
		cursor.close();

		// Indices here match flgCheck, since both come from the same rows.
		int len=ContactList.contactSearchBean.length;
		ContactBean[] conBeanArr=ContactList.contactSearchBean;
		for(int i=0;i<len;i++)
		{
			if(EASSync.mIsProgressBarCancelled)
				return;
			if(flgAll || flgCheck[i])
			{
				ContentValues values = new ContentValues();
				String phone[]=conBeanArr[i].getPhone();
				String sAdd[]=conBeanArr[i].getAddress();
				String sHome="";
				String sWork="";
				String sOther="";
				String sName="";
				// Blank name parts are skipped to avoid double spaces, e.g. "Ann", "" and "Lee"
				// give "Ann Lee".
				if(conBeanArr[i].getFirstName().trim().length()>0)
					sName=conBeanArr[i].getFirstName().trim();
				if(conBeanArr[i].getMiddleName().trim().length()>0)
					sName=sName+" "+conBeanArr[i].getMiddleName().trim();
				if(conBeanArr[i].getLastName().trim().length()>0)
					sName=sName+" "+conBeanArr[i].getLastName().trim();

				values.put("name", sName.trim());
				Uri uri5 = cr.insert(Contacts.People.CONTENT_URI, values);
				values.clear();

				Uri phoneUri = Uri.withAppendedPath(uri5, "phones");
				Uri email_address_Uri = Uri.withAppendedPath(uri5, "contact_methods");

				// The new person's _id is read back from the returned URI because addToGroup takes
				// a numeric ID.
				Cursor mCursor= cr.query(uri5, null, null, null, null);
				mCursor.moveToLast();
				int contact_id= mCursor.getInt(mCursor.getColumnIndex("_id"));
				mCursor.close();
				Contacts.People.addToGroup(cr, contact_id, "RemoSync");

				// phone types: 1 home, 2 mobile, 3 work, 4 work fax, 7 other
				if(phone[2].trim().length()>0)
				{
					// Each phone slot becomes one row under the person's phones, in the slot order
					// 2, 1, 4, 0, 3, and only when not blank.
					values.put("type", 2);
					values.put("number", phone[2].trim());
					cr.insert(phoneUri, values);
					values.clear();
				}
				if(phone[1].trim().trim().length()>0)
				{
					values.put("type", 1);
					values.put("number", phone[1].trim());
					cr.insert(phoneUri, values);
					values.clear();
				}
				if(phone[4].trim().length()>0)
				{
					values.put("type", 3);
					values.put("number", phone[4].trim());
					cr.insert(phoneUri, values);
					values.clear();
				}
				if(phone[0].trim().length()>0)
				{
					values.put("type", 4);
					values.put("number", phone[0].trim());
					cr.insert(phoneUri, values);
					values.clear();
				}
				if(phone[3].trim().length()>0)
				{
					values.put("type", 7);
					values.put("number", phone[3].trim());
					cr.insert(phoneUri, values);
					values.clear();
				}
				// contact method kind 1 is e-mail
				if(conBeanArr[i].getEmail1().trim().length()>0)
				{
					values.put("kind", 1);
					// The stored address is the untrimmed value; only the emptiness test trims.
					// Types 1 to 3 follow the e-mail slot number.
					values.put("data", conBeanArr[i].getEmail1());
					values.put("type", 1);
					cr.insert(email_address_Uri, values);
					values.clear();
				}
				if(conBeanArr[i].getEmail2().trim().length()>0)
				{
					values.put("kind", 1);
					values.put("data", conBeanArr[i].getEmail2());
					values.put("type", 2);
					cr.insert(email_address_Uri, values);
					values.clear();
				}
				if(conBeanArr[i].getEmail3().trim().length()>0)
				{
					values.put("kind", 1);
					values.put("data", conBeanArr[i].getEmail3());
					values.put("type", 3);
					cr.insert(email_address_Uri, values);
					values.clear();
				}
				// The fifteen address parts form three blocks of five, home 0 to 4, work 5 to 9
				// and other 10 to 14, each kept part ending in a newline. Example: street "1 Main
				// St" and city "Springfield" with the rest blank give "1 Main St\nSpringfield\n".
				if(sAdd[0].trim().length()>0)
					sHome=sAdd[0]+"\n";
				if(sAdd[1].trim().length()>0)
					sHome=sHome+sAdd[1]+"\n";
				if(sAdd[2].trim().length()>0)
					sHome=sHome+sAdd[2]+"\n";
				if(sAdd[3].trim().length()>0)
					sHome=sHome+sAdd[3]+"\n";
				if(sAdd[4].trim().length()>0)
					sHome=sHome+sAdd[4]+"\n";
				if(sAdd[5].trim().length()>0)
					sWork=sAdd[5]+"\n";
				if(sAdd[6].trim().length()>0)
					sWork=sWork+sAdd[6]+"\n";
				if(sAdd[7].trim().length()>0)
					sWork=sWork+sAdd[7]+"\n";
				if(sAdd[8].trim().length()>0)
					sWork=sWork+sAdd[8]+"\n";
				if(sAdd[9].trim().length()>0)
					sWork=sWork+sAdd[9]+"\n";
				if(sAdd[10].trim().length()>0)
					sOther=sAdd[10]+"\n";
				if(sAdd[11].trim().length()>0)
					sOther=sOther+sAdd[11]+"\n";
				if(sAdd[12].trim().length()>0)
					sOther=sOther+sAdd[12]+"\n";
				if(sAdd[13].trim().length()>0)
					sOther=sOther+sAdd[13]+"\n";
				if(sAdd[14].trim().length()>0)
					sOther=sOther+sAdd[14]+"\n";

				// contact method kind 2 is a postal address
				if(sHome.trim().length()>0)
				{
					// Addresses go to the same contact_methods path as e-mails, told apart by
					// kind; types 1, 2 and 3 mark the home, work and other blocks.
					values.put("kind", 2);
					values.put("data", sHome);
					values.put("type", 1);
					cr.insert(email_address_Uri, values);
					values.clear();
				}
				if(sWork.trim().length()>0)
				{
					values.put("kind", 2);
					values.put("data", sWork);
					values.put("type", 2);
					cr.insert(email_address_Uri, values);
					values.clear();
				}
				if(sOther.trim().length()>0)
				{
					values.put("kind", 2);
					values.put("data", sOther);
					values.put("type", 3);
					cr.insert(email_address_Uri, values);
					values.clear();
				}
			}
		}
	}

	/**
	 * Builds the long-press menu for the row stored in mSelectedItemId by the long-click listener.
	 * With only the placeholder row (len 0) the menu stays empty, which keeps the lookups off the
	 * empty ContactList.contactSearchBean.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if(adptrContacts.getCount()!=0){
			menu.clear();
			if(len!=0)
			{
				// Header title is built as in AddToNative, skipping blank name parts.
				String sName="";
				if(ContactList.contactSearchBean[mSelectedItemId].getFirstName().trim().length()>0)
					sName=ContactList.contactSearchBean[mSelectedItemId].getFirstName().trim();
				if(ContactList.contactSearchBean[mSelectedItemId].getMiddleName().trim().length()>0)
					sName=sName+" "+ContactList.contactSearchBean[mSelectedItemId].getMiddleName().trim();
				if(ContactList.contactSearchBean[mSelectedItemId].getLastName().trim().length()>0)
					sName=sName+" "+ContactList.contactSearchBean[mSelectedItemId].getLastName().trim();
				menu.setHeaderTitle(sName.trim());
				menu.add(0, MENU_VIEW, 0, R.string.menu_view);
				menu.add(0, MENU_NATIVE, 0, R.string.native_button);
			}
		}
	}

	/**
	 * Acts on the row in mSelectedItemId and always reports the item as handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		flgSelectAll=false;
		switch (item.getItemId()) {

		case MENU_EDIT :
			Intent iContact = new Intent(getApplication(), AddEditContact.class);
			Bundle bViewContact =  new Bundle();
			bViewContact.putBoolean("SEARCH", true);
			bViewContact.putInt("ID", mSelectedItemId);
			iContact.putExtras(bViewContact);
			startActivityForResult(iContact,EDIT_CONTACT);
			break;

		case MENU_VIEW :
			Intent iConView = new Intent(mContext,ViewContact.class);
			Bundle bView = new Bundle();
			bView.putBoolean("SEARCH", true);
			bView.putInt("ID", mSelectedItemId);
			iConView.putExtras(bView);
			startActivityForResult(iConView,MENU_VIEW);
			break;

		case MENU_DELETE :
			deleteContact(mSelectedItemId);
			break;

		case MENU_CALL : 
			String sNumber=ContactList.getPhoneNumber(ContactList.contactSearchBean[mSelectedItemId]);
			performDial(sNumber);
			break;

		case MENU_SMS : 
			String phNVal=ContactList.getPhoneNumber(ContactList.contactSearchBean[mSelectedItemId]);
			// The text after the first space, trimmed, is passed as PHONE to SendSMS.
			String sPhoneNumber=phNVal.substring(phNVal.indexOf(" "),phNVal.length());
			Intent iSms = new Intent(mContext,SendSMS.class);
			Bundle bPhone =  new Bundle();

			bPhone.putString("PHONE",sPhoneNumber.trim());
			iSms.putExtras(bPhone);
			startActivityForResult(iSms,SEND_SMS);
			break;


		case MENU_NATIVE : 
			// All marks are cleared first so callNative(false) copies exactly the one selected
			// contact.
			for(int i=0;i<flgCheck.length;i++)
			{
				flgCheck[i]=false;
			}
			
			// mSelectedItemId is -1 when no row is selected, and then a notice is shown instead.
			if(mSelectedItemId==-1)
			{
				AlertDialog dialog =  new AlertDialog.Builder(ContactSearchResults.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.select_one_contact)
				.setPositiveButton(android.R.string.ok, null)
				.create();
				dialog.show();
			}
			else
			{
				flgCheck[mSelectedItemId]=true;
				AlertDialog dialog =  new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.duplicate_contacts)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						callNative(false);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();
				dialog.show();
			}
			break;

		}
		return true;
	}


	/**
	 * Every key release stores the list's current selection in mSelectedItemId. For DEL while the
	 * list has focus, id ends as the last marked row if any are marked, else the selected row;
	 * e.g. marks at 1 and 4 give id 4, and deleteContact also removes every marked row. With
	 * nothing selected or marked id stays -1 and a notice is shown.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		ListView listView=(ListView)findViewById(R.id.listcontacts);
		mSelectedItemId=listView.getSelectedItemPosition();
		switch (keyCode) {

		case KeyEvent.KEYCODE_DEL:
			if(listView.isFocused()){
				int id = mSelectedItemId;
				int itemCount=0;
				for(int i=0;i<flgCheck.length;i++)
				{
					if(flgCheck[i])
					{
						id=i;
						itemCount++;
					}
				}
				if(id==-1)
				{
					AlertDialog dialog =  new AlertDialog.Builder(this)
					.setTitle(R.string.contact_list)
					.setMessage(R.string.select_item)
					.setPositiveButton(android.R.string.ok, null)
					.create();
					dialog.show();
				}
				else
				{
					deleteContact(id);
				}
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}	

	/**
	 * Rebuilt before every display, so the items appear only while real results (len above 0) are
	 * listed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if(len!=0)
		{
			menu.add(0, MENU_VIEW, 0, R.string.menu_view).setIcon(android.R.drawable.ic_menu_view);
			menu.add(0, MENU_NATIVE, 0, R.string.native_button).setIcon(android.R.drawable.ic_menu_save);	
			menu.add(0, MENU_NATIVE_ALL, 0, R.string.native_all_button).setIcon(android.R.drawable.ic_menu_save);	
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The target row is the list's selected position, -1 when nothing is selected, as is usual
	 * after touch input.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ListView listView=(ListView)findViewById(R.id.listcontacts);
		int id = listView.getSelectedItemPosition();
		Intent iCon;
		Bundle bAddContact;

		switch (item.getItemId()) {
		case MENU_ADD:
			flgSelectAll=false;
			// This local len shadows the field; at 2000 or more entries in
			// ContactList.contactFetchBean only the addressbook_full notice is shown.
			int len=0;
			if(ContactList.contactBean!=null)
				len=ContactList.contactFetchBean.length;
			if(len<2000){

				iCon = new Intent(this, AddEditContact.class);
				bAddContact =  new Bundle();
				bAddContact.putBoolean("SEARCH", true);
				bAddContact.putInt("ID", -1);
				startActivityForResult(iCon,ADD_CONTACT);
			}else{
				AlertDialog dialog =  new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.addressbook_full)
				.setPositiveButton(android.R.string.ok, null)
				.create();
				dialog.show();
			}
			break;

		case MENU_EDIT :
			flgSelectAll=false;

			Intent iContact = new Intent(this, AddEditContact.class);
			Bundle bViewContact =  new Bundle();
			bViewContact.putBoolean("SEARCH", true);
			bViewContact.putInt("ID", id);
			iContact.putExtras(bViewContact);
			startActivityForResult(iContact,EDIT_CONTACT);
			break;

		case MENU_VIEW :
			flgSelectAll=false;
			if(id==-1)
			{
				new AlertDialog.Builder(this)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.select_one_contact)
				.setPositiveButton(android.R.string.ok, null)
				.create().show();
				break;
			}
			Intent iConView = new Intent(mContext,ViewContact.class);
			Bundle bView = new Bundle();
			bView.putBoolean("SEARCH", true);
			bView.putInt("ID", id);
			iConView.putExtras(bView);
			startActivityForResult(iConView,MENU_VIEW);
			break;

		case MENU_DELETE :
			flgSelectAll=false;
			deleteContact(id);
			break;

		case MENU_NATIVE : 
			flgSelectAll=false;
			// As in the context menu, marks are reset so only the selected row is copied.
			for(int i=0;i<flgCheck.length;i++)
			{
				flgCheck[i]=false;
			}
			if(id==-1)
			{
				AlertDialog dialog1 =  new AlertDialog.Builder(this)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.select_one_contact)
				.setPositiveButton(android.R.string.ok, null)
				.create();
				dialog1.show();
			}
			else
			{
				flgCheck[id]=true;
				AlertDialog dialog1 =  new AlertDialog.Builder(this)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.duplicate_contacts)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						callNative(false);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();
				dialog1.show();
			}
			break;

		case MENU_NATIVE_ALL : 
			flgSelectAll=false;

			// MENU_NATIVE_ALL ignores the marks: callNative(true) copies every search result.
			AlertDialog dialog1 =  new AlertDialog.Builder(this)
			.setTitle(R.string.contact_list)
			.setMessage(R.string.all_contacts)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					callNative(true);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})

			.create();
			dialog1.show();
			break;

		case SEARCH_CON : 
			flgSelectAll=false;
			// Finishing returns to the screen that started this search.
			finish();
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Runs for each child screen this activity started; clearing EASSync.flgOnPause keeps the
	 * following onResume from showing the PIN screen. A pending wipe in PolicyHandler.flgWipe
	 * finishes this screen whatever returned. Exceptions are swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			EASSync.flgOnPause=false;
			if(PolicyHandler.flgWipe)
			{
				try
				{
					unregisterReceiver(mReceiver);
				}catch(Exception e)
				{

				}
				finish();

			}
			else
			{
				Intent iList;
				Bundle bViewContact;
				switch(requestCode){

				// After an add or edit the search reruns by finishing and starting a new instance
				// with the same QUERY and UNIVERSAL, so the list reflects the change.
				case ADD_CONTACT:
					flgSelectAll=false;
					ContactList.flgAddEdit=false;
					try
					{
						unregisterReceiver(mReceiver);
					}catch(Exception e)
					{

					}
					finish();
					iList = new Intent(mContext,ContactSearchResults.class);
					bViewContact =  new Bundle();
					bViewContact.putString("QUERY",sQuery);
					bViewContact.putBoolean("UNIVERSAL",universalContact);
					iList.putExtras(bViewContact);
					startActivityForResult(iList,CONTACT_LIST);
					break;

				case EDIT_CONTACT:
					flgSelectAll=false;
					ContactList.flgAddEdit=false;
					try
					{
						unregisterReceiver(mReceiver);
					}catch(Exception e)
					{

					}
					finish();
					iList = new Intent(mContext,ContactSearchResults.class);
					bViewContact =  new Bundle();
					bViewContact.putString("QUERY",sQuery);
					bViewContact.putBoolean("UNIVERSAL",universalContact);
					iList.putExtras(bViewContact);
					startActivityForResult(iList,CONTACT_LIST);
					break;	

				case MENU_VIEW:
					flgSelectAll=false;
					// The search reruns only when ContactList.flgAddEdit is set on return; the
					// flag is cleared first so it applies once.
					if(ContactList.flgAddEdit)
					{
						ContactList.flgAddEdit=false;
						try
						{
							unregisterReceiver(mReceiver);
						}catch(Exception e)
						{

						}
						finish();
						iList = new Intent(mContext,ContactSearchResults.class);
						bViewContact =  new Bundle();
						bViewContact.putString("QUERY",sQuery);
						bViewContact.putBoolean("UNIVERSAL",universalContact);
						iList.putExtras(bViewContact);
						startActivityForResult(iList,CONTACT_LIST);
					}
					break;

				// Result of PausePinEntry, which pause() starts with request code 25.
				case 25:
					if(PolicyHandler.flgWipe)
					{
						try
						{
							unregisterReceiver(mReceiver);
						}catch(Exception e)
						{

						}
						finish();
					}
					break;		
				}
			}
		}catch(Exception e)
		{
		}

	}

	/**
	 * Rebuilds accountList from each value in the ACCOUNTS shared preferences, cast to String. The
	 * do-while calls next() before hasNext(), so an empty preferences file throws at once and the
	 * outer catch leaves the list empty, giving loadUniversalContacts zero cursors and len 0.
	 */
	@SuppressWarnings("unchecked")
	private void readingMultipleAccounts() {
		accountList=null;
		accountList=new Vector<String>();
		try
		{
			SharedPreferences accountslist=mContext.getSharedPreferences("ACCOUNTS", 0);
			Map<String,String> mp=(Map<String,String>)accountslist.getAll();
			Set<Map.Entry<String,String>> s=mp.entrySet();
			Iterator<Map.Entry<String,String>> is=s.iterator();
			do
			{
				Map.Entry<String,String> en=is.next();
				try
				{
					accountList.add(en.getValue());
				}catch(IllegalStateException e)
				{
				}catch(Exception e)
				{
					e.printStackTrace();
					log("Exception##: "+e.getMessage());
				}
			}while(is.hasNext());
		}catch(Exception e)
		{
		}
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there; message 0 attaches
	 * adptrContacts to mListView.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				mListView.setAdapter(adptrContacts);
			}

		}
	};

	/**
	 * The body is empty, so log calls have no effect.
	 */
	private void log(String msg) {
	

	}

	/**
	 * Records whether the screen went off; pause() reads flgScreen and then resets it.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
				flgScreen=true;

			} else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
				flgScreen=false;

			}
		}
	};
	/**
	 * Wall-clock milliseconds of the last onPause, compared with the current time in pause().
	 */
	long pauseTimeout=0;
	boolean flgScreen=false;

	/**
	 * Registered in onResume for "com.galmeren.eas.remotewipe" and unregistered in onStop.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		// Finishes this screen and clears StringUtil.flgInsideApp on any broadcast it receives; an
		// EASSync.iMenuCounter of 3 is set back to 1.
		@Override
		public void onReceive(Context context, Intent intent) {
			ContactSearchResults.this.finish();
			StringUtil.flgInsideApp=false;
			if(EASSync.iMenuCounter==3){
				EASSync.iMenuCounter=1;
			}
		}
	};

	/**
	 * Row count and row text come straight from the outer aName and aPhone arrays; contactList
	 * only backs getItem and grows only through add.
	 */
	private class ContactListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<ContactView> contactList=new ArrayList<ContactView>();

		public ContactListAdapter(Context context) {
			mContext=context;
		}

		/**
		 * In the placeholder case aName has one entry, so the list shows one row.
		 */
		public int getCount() {
			return aName==null?0:aName.length;
		}

		public Object getItem(int position) {
			return contactList.get(position);
		}

		/**
		 * The position doubles as the ID, which the long-click listener stores in mSelectedItemId.
		 */
		public long getItemId(int position) {
			return position;

		}

		/**
		 * A recycled ContactView is reused by resetting its two texts; a new one is built only
		 * when none is offered.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactView sv;
			if (convertView == null) 
			{
				sv = new ContactView(mContext,aName[position],aPhone[position],position);
			} else 
			{
				sv = (ContactView)convertView;
				sv.setTitle(aName[position]);	
				sv.setPhone(aPhone[position]);
			}
			return sv;
		}	

		public void add(ContactView itmv){
			contactList.add(itmv);
		}
	}

	/**
	 * Two-line row: a bold white single-line name that scrolls as a marquee when too long, with
	 * the phone text laid out below it.
	 */
	private class ContactView extends RelativeLayout {
		private TextView mName;
		private TextView mPhone;

		public ContactView(Context context, String title,String words,int id) {
			super(context);

			// Child IDs 25 and 50 only need to differ inside this layout; the BELOW rule finds the
			// name view by 25.
			int phoneId=50;
			int name=25;
			mName = new TextView(context);
			mName.setTextSize(18);
			mName.setText(title);
			mName.setHorizontallyScrolling(true);
			mName.setTypeface(mName.getTypeface(), Typeface.BOLD);

			mName.setTextColor(Color.WHITE);
			mName.setMinHeight(30);
			mName.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			mName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// -1 repeats the marquee without limit.
			mName.setMarqueeRepeatLimit(-1);

			mName.setSingleLine();
			mName.setId(name);
			RelativeLayout.LayoutParams param1 =new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			addView(mName,param1);

			mPhone = new TextView(context);
			mPhone.setText(words);
			mPhone.setTextSize(14);
			mPhone.setMinHeight(30);
			mPhone.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

			mPhone.setTypeface(mPhone.getTypeface(), Typeface.BOLD);

			mPhone.setId(phoneId);
			RelativeLayout.LayoutParams param2 =new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			param2.addRule(RelativeLayout.BELOW,name);
			addView(mPhone,param2);
			// The row's own ID is its list position.
			setId(id);

		}

		public void setTitle(String title) {
			mName.setText(title);
		}

		public void setPhone(String words) {
			mPhone.setText(words);
		}

	}
}
