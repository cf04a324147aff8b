/*
 * Shows the events of every account stored in the "ACCOUNTS" preferences in one list, reusing the
 * search screen layout under a fixed header. onCreate shows ProgressView, then a worker thread
 * loads each account's events through CalendarDAO and hands the finished adapter to the UI thread
 * via mHandler before closing the progress screen. The PIN re-prompt works the same way: onPause
 * stamps pauseTimeout and sets EASSync.flgOnPause, onResume calls pause(), and broadcast receivers
 * track screen state and remote wipe. Rows are display-only here: no click opens an event.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class UniversalCalendar extends Activity {
	private static final int VIEW_EVENT=0;

	String searchText="";
	Cursor mCursor;
	String[] serverIds;
	Context context;
	int mSelectedItem =0;
	long pauseTimeout=0;
	boolean flgScreen=false;
	private boolean isFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.flgOnPause=false;

		context=this;
		Intent i = new Intent(getApplicationContext(), ProgressView.class );
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		// Request code 9 lets the worker thread close this progress screen with finishActivity(9).
		startActivityForResult(i, 9);    
		// requestFeature has to come before setContentView, which is why it follows the progress
		// launch rather than preceding layout setup.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.search_event_view);
		TextView headerVw=(TextView)findViewById(R.id.lblSearchEventView);
		headerVw.setText("Universal Calendar");

		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)  
			searchText=bundle.getString("SEARCH_TEXT");

		// Load events off the main thread, then close the progress screen
		new Thread(){
			public void run(){
				// Runs off the main thread; the view changes inside getSearchResults are posted
				// through mHandler.
				getSearchResults();
				mHandler.sendEmptyMessage(0);
				finishActivity(9);				
			}
		}.start();
	}	

	@Override
	protected void onPause() {
		super.onPause();
		// Records whether this pause leads to finishing, which onDestroy reads.
		isFinish=isFinishing();
		EASSync.flgOnPause=true;
		java.util.Calendar cal =java.util.Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout=cal.getTimeInMillis(); 
	}


	/**
	 * Created as a field initializer on the main thread, so Runnables posted to it run on the UI
	 * thread.
	 */
	Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			Message m=new Message();
			Bundle b=new Bundle();
			try {
				int eventFound=msg.what;
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onStop() {
		super.onStop();
		try{
			unregisterReceiver(mWipeReceiver);
		}
		catch(Exception e){}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mWipeReceiver,new IntentFilter("com.galmeren.eas.remotewipe"));
		IntentFilter filter=new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1=new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);
		// Cleared by onActivityResult when returning from the progress or PIN screen, so those
		// returns do not trigger pause().
		if(EASSync.flgOnPause)
		{
			EASSync.flgOnPause=false;
			pause();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears StringUtil.flgInsideApp only when the activity is destroyed without finishing.
		if(!isFinish)
			StringUtil.flgInsideApp=false;
		try{
			unregisterReceiver(mReceiver);
		}catch(Exception e){
		}
		super.onDestroy();
	}





	/**
	 * Same PIN decision as in the search screen: it reads the first account row, derives the
	 * timeout, and launches PausePinEntry with code 25 when required.
	 */
	void pause()
	{ 
		AccountDAO acd= new AccountDAO(UniversalCalendar.this);
		Cursor mAccountCursor=null;
		try{
			mAccountCursor=acd.select(UniversalCalendar.this, "DB_EAS_ACCOUNT"+AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			String sLastLogin=mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin=mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout=mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType=mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			long timeout=0;
			// For example, INACTIVE_TIME 2 gives 120000 ms on a "2.5" server and 2000 ms
			// otherwise; REMEMBER_PIN 5 alone gives 300000 ms.
			if(iInactivity_timeout>0)
			{
				if(sServerType.equals("2.5"))
					timeout=(iInactivity_timeout*60)*1000;	
				else
					timeout=iInactivity_timeout*1000;
			}

			else if(iPromptPin==1 || iPromptPin==3 || iPromptPin==5)
			{
				timeout=(iPromptPin*60)*1000;
			}
			mAccountCursor.close();
			java.util.Calendar cal=java.util.Calendar.getInstance();
			long timeVariant=cal.getTimeInMillis()-pauseTimeout;
			if(flgScreen)
			{
				flgScreen=false;
				// After a screen-off, only an expired inactivity period, or INACTIVE_TIME -1 with
				// an expired 1/3/5-minute period, asks for the PIN.
				if((iInactivity_timeout>0 && timeVariant>=timeout) || (iInactivity_timeout==-1 && timeVariant>=timeout && (iPromptPin==1 || iPromptPin==3 || iPromptPin==5)))
				{	
					EASSync.bPinEntry=true;
					if(EASSync.iDeviceWipe==-1)
						EASSync.iDeviceWipe=3;
					EASSync.iPass_Exp=1;
					Intent iAccount = new Intent(UniversalCalendar.this, PausePinEntry.class);
					startActivityForResult(iAccount,25);
				}

			}
			else if(iPromptPin==0 || (iPromptPin==24 && !sLastLogin.equals(String.valueOf(cal.get(java.util.Calendar.DAY_OF_MONTH)))) 
					|| (timeVariant>=timeout && (iPromptPin==1 || iPromptPin==3 || iPromptPin==5)))
			{	
				EASSync.bPinEntry=true;
				if(EASSync.iDeviceWipe==-1)
					EASSync.iDeviceWipe=3;
				EASSync.iPass_Exp=1;
				Intent iAccount = new Intent(UniversalCalendar.this, PausePinEntry.class);
				startActivityForResult(iAccount,25);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(mAccountCursor != null){
				mAccountCursor.close();
			}
			if(acd != null){
				acd.close();
			}
		}
	}


	BroadcastReceiver mReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only records screen state, for the next pause() call.
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
				flgScreen=true;
			else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
				flgScreen=false;
		}

	};	
	BroadcastReceiver mWipeReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A remote-wipe broadcast closes this screen and marks the app as left.
			UniversalCalendar.this.finish();
			StringUtil.flgInsideApp=false;
			if(EASSync.iMenuCounter==3)
				EASSync.iMenuCounter=1;
		}
	};


	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Unregistering is wrapped because it throws if the receiver is already gone.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			try{
				unregisterReceiver(mReceiver);
			}catch(Exception e){
			}
			break;			
		}
		return super.onKeyDown(keyCode, event);
	}


	private void getSearchResults()
	{ 
		CalendarDAO cld= new CalendarDAO(context);

		try{
			String title="";
			String reminder="";
			String eventStatus="";
			int i=0;

			CalendarListAdapter adptrList=new CalendarListAdapter(context);
			ListView listViewEvents=(ListView)findViewById(R.id.listEventSearch);
			listViewEvents.setCacheColorHint(0);
			// Account values read from shared preferences; empty when none are stored or reading
			// fails.
			Vector vAccounts=this.readingMultipleAccounts();
			int vAccountSize=vAccounts.size();
			// vAccountSize counts down while Iincrements walks the vector, so two accounts query
			// index 0 and then index 1.
			int Iincrements=0;
			if(vAccountSize>0){
				// Collect all events of every stored account
				while(vAccountSize>0){
					// An empty search text is passed so each account's query is not narrowed by
					// search text.
					mCursor = cld.getSearchResult("", vAccounts.elementAt(Iincrements).toString());
					if( mCursor.moveToFirst() )
					{
						do 
						{
							title = mCursor.getString(mCursor.getColumnIndexOrThrow("TITLE"));

							reminder=mCursor.getString(mCursor.getColumnIndexOrThrow("REMINDER"));
							eventStatus=mCursor.getString(mCursor.getColumnIndexOrThrow("EVENT_STATUS"));	

							// i keeps counting across accounts, so row indexes run on without
							// restarting; no click listener is set.
							CalendarEventListView eventList=new CalendarEventListView(context, title, reminder, eventStatus, i);
							adptrList.add(eventList);
							i++;

						} while (mCursor.moveToNext());
					}
					mCursor.close();
					vAccountSize-=1;
					Iincrements+=1;
				}
			}
			else{
				// With no stored accounts, one empty row is shown.
				CalendarEventListView eventList=new CalendarEventListView(context, "");
				adptrList.add(eventList);
			}
			// The list is a view, so it is set on the UI thread.
			mHandler.post(new Runnable(){
				public void run(){
					// Runs later on the UI thread, after the loading loop has finished.
					listViewEvents.setAdapter(adptrList);
					listViewEvents.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener (){
						@Override
						public void onItemSelected(AdapterView parentView, View childView, int position, long id) {
							mSelectedItem=position;
						}
						@Override
						public void onNothingSelected(AdapterView parentView) {
						}
					});
					listViewEvents.setFocusable(true);
				}
			});
			mCursor.close();			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(cld != null){
				cld.close();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent iIntent)
	{
		super.onActivityResult(requestCode, resultCode, iIntent);
		try{
			EASSync.flgOnPause=false;    	
			// A pending wipe closes the screen; no other result is handled here.
			if(PolicyHandler.flgWipe)
			{	
				try{
					unregisterReceiver(mReceiver);
				}catch(Exception e){
				}
				finish();
			}
		}
		catch(Exception e){
		}
	}


	private Vector readingMultipleAccounts(){
		Vector accountsVector=new Vector();
		try{
			// Each stored value is taken as one account identifier; the keys are ignored.
			SharedPreferences accountslist= context.getSharedPreferences("ACCOUNTS", Context.MODE_PRIVATE);
			Map<String, String> mp=(Map<String, String>) accountslist.getAll();
			Set<Map.Entry<String, String>> s=mp.entrySet();
			Iterator<Map.Entry<String, String>> is=s.iterator();
			while(is.hasNext()){
				Map.Entry<String, String> en=is.next();
				try{
					accountsVector.add(en.getValue());
				}
				catch(IllegalStateException e){continue;}
				catch(Exception e){
					e.printStackTrace();
					log("Exception##: "+e.getMessage());
					continue;
				}
			}
		}catch(Exception e){}
		// Returns the accounts collected before any error, possibly none.
		return accountsVector;
	}

	private void log(String msg){
	}
}
