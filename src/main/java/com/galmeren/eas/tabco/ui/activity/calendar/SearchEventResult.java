/*
 * Lists the calendar events that match a search text for the selected account and opens the tapped
 * or DPAD-chosen event in CalendarDayEventView. The search text comes from the launching intent,
 * and getSearchResults fills both the list adapter and serverIds in the same row order, so a row's
 * position can be used to look up its server id. Lifecycle methods share static flags with
 * EASSync: onPause stamps pauseTimeout and sets EASSync.flgOnPause, and the next onResume then
 * runs pause() to decide whether the PIN screen must be shown first.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

public class SearchEventResult extends Activity {
	private static final int VIEW_EVENT=0;
	/**
	 * Stays "" when the intent has no extras; otherwise it takes whatever the SEARCH_TEXT extra
	 * holds.
	 */
	String searchText="";
	Cursor mCursor;
	/**
	 * One server id per result row, indexed by list position; it has length 0 when the search
	 * finds nothing.
	 */
	String[] serverIds;
	Context context;
	/**
	 * Last position reported by the list's item-selected listener; DPAD center or Enter opens this
	 * row.
	 */
	int mSelectedItem =0;
	/**
	 * Wall-clock milliseconds at the last onPause, used by pause() to measure how long the
	 * activity was away.
	 */
	long pauseTimeout=0;
	/**
	 * Set by the screen-off broadcast and cleared by screen-on, or by pause() once it has been
	 * acted on.
	 */
	boolean flgScreen=false;
	/**
	 * Captured in onPause because onDestroy needs to know whether the activity was finishing by
	 * choice.
	 */
	private boolean isFinish;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared here so a fresh start does not run the PIN check meant for returning from the
		// background.
		EASSync.flgOnPause=false;
		context=this;
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.search_event_view);
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)  
			searchText=bundle.getString("SEARCH_TEXT");  
		getSearchResults();
	}	
	/**
	 * Decides from the first account row whether to demand the PIN again, and launches
	 * PausePinEntry with request code 25 if so; any failure is only printed.
	 */
	void pause()
	{ 
		AccountDAO acd= new AccountDAO(SearchEventResult.this);

		Cursor mAccountCursor=null;
		try{
			mAccountCursor=acd.select(SearchEventResult.this, "DB_EAS_ACCOUNT"+AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			String sLastLogin=mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin=mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout=mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType=mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			long timeout=0;
			// INACTIVE_TIME is scaled by server type, e.g. 5 gives 5*60*1000 = 300000 ms for "2.5"
			// but 5*1000 = 5000 ms otherwise.
			if(iInactivity_timeout>0)
			{
				if(sServerType.equals("2.5"))
					timeout=(iInactivity_timeout*60)*1000;	
				else
					timeout=iInactivity_timeout*1000;
			}

			else if(iPromptPin==1 || iPromptPin==3 || iPromptPin==5)
			{
				// Reached only when INACTIVE_TIME is not positive; REMEMBER_PIN 1, 3 or 5 counts
				// as minutes, e.g. 3 gives 180000 ms, and any other value leaves timeout at 0.
				timeout=(iPromptPin*60)*1000;
			}
			mAccountCursor.close();

			java.util.Calendar cal=java.util.Calendar.getInstance();
			// Elapsed time since the last onPause, compared against timeout below.
			long timeVariant=cal.getTimeInMillis()-pauseTimeout;
			if(flgScreen)
			{
				flgScreen=false;

				// After a screen-off, the PIN is asked only when the inactivity period has run
				// out, or when INACTIVE_TIME is -1 and the 1/3/5-minute period has run out.
				if((iInactivity_timeout>0 && timeVariant>=timeout) || (iInactivity_timeout==-1 && timeVariant>=timeout && (iPromptPin==1 || iPromptPin==3 || iPromptPin==5)))
				{	
					EASSync.bPinEntry=true;
					// Only a value of -1 is replaced; any other value is left as it is.
					if(EASSync.iDeviceWipe==-1)
						EASSync.iDeviceWipe=3;
					EASSync.iPass_Exp=1;
					Intent iAccount = new Intent(SearchEventResult.this, PausePinEntry.class);
					startActivityForResult(iAccount,25);
				}

			}
			else if(iPromptPin==0 || (iPromptPin==24 && !sLastLogin.equals(String.valueOf(cal.get(java.util.Calendar.DAY_OF_MONTH)))) 
					|| (timeVariant>=timeout && (iPromptPin==1 || iPromptPin==3 || iPromptPin==5)))
			{	
				// With the screen left on, the PIN is asked on every resume for REMEMBER_PIN 0,
				// once per day for 24 (LAST_LOGIN compared with today's day of month), or when the
				// 1/3/5-minute period has elapsed.
				EASSync.bPinEntry=true;
				if(EASSync.iDeviceWipe==-1)
					EASSync.iDeviceWipe=3;
				EASSync.iPass_Exp=1;
				Intent iAccount = new Intent(SearchEventResult.this, PausePinEntry.class);
				startActivityForResult(iAccount,25);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			// The cursor is normally closed already; this covers an exception thrown before that
			// close.
			if(mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if(acd != null){
				acd.close();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Records whether this pause leads to finishing, for onDestroy.
		isFinish=isFinishing();
		EASSync.flgOnPause=true;
		java.util.Calendar cal =java.util.Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout=cal.getTimeInMillis(); 
	}
	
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
		// Registered on every resume; mWipeReceiver is removed in onStop, mReceiver in onDestroy,
		// on Back or on wipe.
		registerReceiver(mWipeReceiver,new IntentFilter("com.galmeren.eas.remotewipe"));
		IntentFilter filter=new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1=new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);
		// onActivityResult runs before onResume and clears this flag, so returning from the event
		// view or the PIN screen skips the check.
		if(EASSync.flgOnPause)
		{
			EASSync.flgOnPause=false;
			pause();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Leaves StringUtil.flgInsideApp alone when the user finished the activity, and clears it
		// when the system destroys it.
		if(!isFinish)
			StringUtil.flgInsideApp=false;
		try{
			unregisterReceiver(mReceiver);
		}catch(Exception e){
		}
		super.onDestroy();
	}


	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			try{
				// The unregister call is wrapped because it throws when the receiver is already
				// unregistered.
				unregisterReceiver(mReceiver);
			}catch(Exception e){
			}
			break;			
		}
		return super.onKeyDown(keyCode, event);
	}

	
	BroadcastReceiver mReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only records screen state; pause() reads it on the next resume.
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
			SearchEventResult.this.finish();
			StringUtil.flgInsideApp=false;
			if(EASSync.iMenuCounter==3)
				EASSync.iMenuCounter=1;
		}
	};
	
	/**This Method is calling a search query by the search text
	 * After getting the result will add to the view **/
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
			// Cursor of events matching searchText for AccountUtils.selectedAccount.
			mCursor = cld.getSearchResult(searchText, AccountUtils.selectedAccount);
			serverIds=new String[mCursor.getCount()];

			if( mCursor.moveToFirst() )
			{
				do 
				{
					// Stored at index i, which is also the position of the row added below.
					serverIds[i]=mCursor.getString(mCursor.getColumnIndexOrThrow("SERVERID"));
					title = mCursor.getString(mCursor.getColumnIndexOrThrow("TITLE"));

					reminder=mCursor.getString(mCursor.getColumnIndexOrThrow("REMINDER"));
					eventStatus=mCursor.getString(mCursor.getColumnIndexOrThrow("EVENT_STATUS"));	

					CalendarEventListView eventList=new CalendarEventListView(context, title, reminder, eventStatus, i);
					eventList.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							// The clicked view's id is taken as the row position into serverIds.
							handleEventDisplay(v.getId());
						}
					});
					adptrList.add(eventList);
					i++;

				} while (mCursor.moveToNext());
			}
			else{
				// With no matches, a single message row is shown with no click listener, and
				// serverIds stays empty.
				CalendarEventListView eventList=new CalendarEventListView(context, getResources().getString(R.string.calendar_no_result));
				adptrList.add(eventList);
			}	

			// Replaces any earlier adapter, so calling this again rebuilds the whole list and
			// serverIds.
			listViewEvents.setAdapter(adptrList);

			listViewEvents.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener (){

				@Override
				public void onItemSelected(AdapterView parentView,
						View childView, int position, long id) {
					mSelectedItem=position;
				}

				@Override
				public void onNothingSelected(AdapterView parentView) {
				}
			});
			listViewEvents.setFocusable(true);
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

	/**This method used to check which Item is selected and invoke Display activity 
	 * @param pos position of the selected event**/
	private void handleEventDisplay(int pos)
	{

		String selId=	serverIds[pos];
		log("serID::"+selId);
		Intent iDispEvent = new Intent(SearchEventResult.this, CalendarDayEventView.class);
		iDispEvent.putExtra("SEARCH_SERVERID", selId);
		iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
		startActivityForResult(iDispEvent, VIEW_EVENT);		
	}

	/**This Method used to handle DPAD selection 
	 * On selection will call the Private method to display the selected item **/
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			log("in DPAD CENTER");
			// The guard stops an index into an empty array when only the no-result row is shown.
			if( serverIds!=null && serverIds.length > 0 )
			{	
				handleEventDisplay(mSelectedItem);
			}
			// The key is consumed even when nothing opens, so the superclass never sees it.
			bHandled = true;
			break;
		}

		if (bHandled) {
			return bHandled;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/** Handles the return from the day view **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent iIntent)
	{
		super.onActivityResult(requestCode, resultCode, iIntent);
		try{
			EASSync.flgOnPause=false;    	
			// During a wipe, the activity unregisters mReceiver and closes instead of handling the
			// result.
			if(PolicyHandler.flgWipe)
			{	
				try{
					unregisterReceiver(mReceiver);
				}catch(Exception e){
				}
				finish();
			}
			else
			{
				switch(requestCode){
				case VIEW_EVENT:
					if(resultCode==Activity.RESULT_OK) 
					{
						log("inside of RESULT_OK");
						// RESULT_OK from the event view is passed on to this activity's caller,
						// and the search is re-run so edited or deleted events are shown.
						setResult(RESULT_OK);
						getSearchResults();
					}
					break;
				}
			}
		}
		catch(Exception e){
		}
	}
	
	/**
	 * Discards its message, so log calls have no effect.
	 */
	private void log(String msg)
	{
	}
}
