/*
 * Shows the current account's sync schedule text and a two-row list for choosing between a custom
 * schedule and the default direct-push schedule. onCreate reads DIRECT_PUSH and PERIODIC_SYNC from
 * the per-account settings table, shows the text passed in the SCHEDULE_LIST extra, and binds
 * ScheduledListAdapter, whose ScheduleView rows pick their radio icon from that text. Row 0 opens
 * Customschedule for a result; row 1, once confirmed, switches the settings to direct push,
 * replaces the periodic sync rows and restarts this screen and the schedule alarm. onPause stamps
 * the time, and onResume calls pause() to decide from the account's inactivity and PIN settings
 * whether PausePinEntry must be shown, using screen on/off broadcasts.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.ScheduleBean;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduledList extends Activity {
			
	    public static final String CUSTOMSAVE = "CUSTOMSAVE";
	    private static final int CUSTOM_ID = 0;
	    private static final int SCHEDULELIST = 11;
	    private static final int CUSTOM_SCHEDULE = 1;
	    
	    public static ScheduleBean eBean[] = null;
	    
	    private Context mContext;
	    
	    StringUtil util = new StringUtil();
	    
	    Context currentContext = this;
	    
	    /**
	     * iDP and iSH hold the DIRECT_PUSH and PERIODIC_SYNC flags read in onCreate, and stay 0 if
	     * that read fails.
	     */
	    int iDP = 0,iSH = 0;
	    
	    ScheduledListAdapter adapter = null;
	    
	    String items[];
	    
	    /**
	     * Slist holds the schedule text from the extras, replaced by direct_push_message when it
	     * is the all-day direct-push text; dpmess keeps that replacement and stays empty
	     * otherwise, and ScheduleView compares the two to decide which row looks selected.
	     */
	    String Slist="";
		/**
		 * pauseTimeout is the wall-clock time in ms of the last onPause; flgScreen is set by the
		 * screen-off broadcast and used once by pause().
		 */
		long pauseTimeout = 0;
		boolean flgScreen = false;
		
		/**
		 * isFinishing() is captured in onPause; onDestroy clears StringUtil.flgInsideApp only when
		 * the activity was not finishing at that point.
		 */
		private boolean isFinish;
		
		private String dpmess="";
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // flgOnPause is cleared on creation so the first onResume skips the PIN check; onPause
	        // sets it again for later resumes.
	        EASSync.flgOnPause = false;
	        Schedulealarm.CUSTOM_CLICKED=false;
	        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.scheduled_list);
	        currentContext = this;
	        
	        	       
	        AccountDAO acd = new AccountDAO(currentContext);
	        Cursor mSettingCursor = null;
	        try
	        {
	        	// Settings live in a per-account table named with AccountUtils.ihashCode(). A
	        	// failed read is logged and leaves the values at 0, so the list is still set up.
	        	try
	        	{
	        	mSettingCursor = acd.select(currentContext,"DB_EAS_SETTINGS" + AccountUtils.ihashCode());
	        	mSettingCursor.moveToFirst();
			    iDP = mSettingCursor.getInt(mSettingCursor.getColumnIndexOrThrow("DIRECT_PUSH"));
	        	iSH = mSettingCursor.getInt(mSettingCursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
	        	}
	        	catch(Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	        	finally
	        	{
	        		if(mSettingCursor != null)
	        			mSettingCursor.close();
	        	}
			    log("iDP@@@@@@@@: "+iDP);
			    log("iSH@@@@@@@@: "+iSH);
			    
	            TextView txtDisplay = (TextView)findViewById(R.id.txtScheduledList);
	            
				Bundle extras = getIntent().getExtras();
				
				if( extras != null )
				{
					if( extras.getString("SCHEDULE_LIST") != null)
					{
						log(":::"+extras.getString("SCHEDULE_LIST"));
						Slist = extras.getString("SCHEDULE_LIST").trim();
					}
				}
				
				log("::Slist :"+Slist);
				
				// Any schedule text that starts with the all-day direct-push phrase is shown as
				// the localized direct_push_message instead.
				if(Slist.startsWith("Direct Push Every day 12 AM-11 PM"))
				{
					Slist = getString(R.string.direct_push_message);
					dpmess = Slist;
				}
				
				log("::Slist :"+Slist);
	            txtDisplay.setText(Slist);
	            
				Intent extra = getIntent();
				String customsaved = extra.getExtras() != null ? extra.getExtras().getString(CUSTOMSAVE) : null;
				log("customsaved" +customsaved);
				if( customsaved != null )
				{
					if( customsaved.equals("true") )
					{
					}
					else
					{
					}
				}
	            
				items = this.getResources().getStringArray(R.array.sheduled_sync_list);
				
				// loadSchedules builds the adapter field that the next lines bind to the list.
				loadSchedules();
							    		
				ListView lv = (ListView) findViewById(R.id.listViewScheduledList);
				lv.setAdapter(adapter);
				lv.setCacheColorHint(0x00000000);
				
				lv.setOnItemClickListener(
				    new AdapterView.OnItemClickListener(){
				        public void onItemClick(AdapterView<?> adptrView, View view, int pos, long id ) {
				        	
				        	AccountDAO acd = new AccountDAO(currentContext);
				        	try
				        	{
				         	  log( "adptrView::" + pos+":::"+id+":::"+view.getId());
				         			         
				         	  // Positions are compared with CUSTOM_ID (0) and CUSTOM_SCHEDULE (1);
				         	  // row 0 starts Customschedule with request code CUSTOM_SCHEDULE,
				         	  // which onActivityResult handles.
				         	  if( pos==CUSTOM_ID )
				         	  {
				         		   Intent iCustom = new Intent(currentContext,Customschedule.class);
				                   startActivityForResult(iCustom,CUSTOM_SCHEDULE);
				         	  }
				         	  else if(pos==CUSTOM_SCHEDULE )
				         	  {
				         		  // The settings are read again here into locals that shadow the
				         		  // fields. If direct push is already on and util.DefaultPresent
				         		  // reports a default schedule, tapping row 1 does nothing;
				         		  // otherwise a confirmation dialog is shown.
				         		  boolean dExit=util.DefaultPresent(currentContext);
				         		 log("dExit......"+dExit);
						          Cursor Cursor1 = acd.select(currentContext,"DB_EAS_SETTINGS" + AccountUtils.ihashCode());
								  Cursor1.moveToFirst();
							      int iDP = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("DIRECT_PUSH"));
						          int iSH = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("PERIODIC_SYNC"));
								  Cursor1.close();
				         		  if(iDP ==1 &&  dExit)
				         			  return;
				         		  
				         		 String mess="Default schedule will be turned ON, Proceed?";
					         	 AlertDialog dialog = new AlertDialog.Builder(ScheduledList.this)
					 			 				.setTitle(R.string.Alert)
					 			 				.setIcon(android.R.drawable.ic_dialog_alert)
					 			 				.setMessage(mess)
					 			 				.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					 			 					public void onClick(DialogInterface dialog, int whichButton) {
					 			 						AccountDAO acd = new AccountDAO(currentContext);
					 			 						try
					 			 						{
					 			 							// On OK the settings are switched to direct push on
					 			 							// and periodic sync off, all of the account's
					 			 							// DB_EAS_PERIODIC_SYNC rows are deleted and
					 			 							// util.insertintoDB writes new ones, then showlist
					 			 							// restarts the screen. The dialog runs after the
					 			 							// click handler's DAO is closed, so it opens its
					 			 							// own.
					 			 							UpdateDPandschedule();
							 				         		  acd.deleteAll(currentContext,"DB_EAS_PERIODIC_SYNC" + AccountUtils.ihashCode());
							 					         	 util.insertintoDB(currentContext);
							 					         	 showlist();
						 					         	 }
				 			 					        catch(Exception e)
				 			 						{
				 			 							e.printStackTrace();
				 			 						}
				 			 						finally
				 			 						{
				 			 							if(acd != null)
				 			 							{
				 			 								acd.close();
				 			 								  acd = null;
				 			 							}
				 			 						}
					 			 							
					 			 					}
					 			 				}).setNegativeButton(R.string.cancel_button,
					 			 						new DialogInterface.OnClickListener() {
					 			 							public void onClick(DialogInterface dialog, int whichButton) {
					 			 							}
					 			 						}).create();
					 			 			dialog.show();				         			
				         		 return;
				         	  }
				         	  
				         	}
				           finally
				          {
				        	  // The click handler's DAO is closed on every path, including both
				        	  // early returns.
				        	  if(acd !=null)
				        	  {
				        		  acd.close();
				        		  acd=null;
				        	  }
				          }
				        }
				});
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
	        finally
	        {
	        	if(acd != null)
				{
	        		acd.close();
					  acd = null;
				}
	        }
		}

void loadSchedules() {
			// Each call makes a new adapter; the list's child views are removed and its adapter
			// cleared before the new one is set, and layout is requested on the list and on its
			// parent.
			adapter = new ScheduledListAdapter(currentContext);
			ListView lv = (ListView) findViewById(R.id.listViewScheduledList);
			if (lv != null) {
				lv.removeAllViewsInLayout();
				lv.setAdapter(null);
				lv.requestLayout();
				lv.setAdapter(adapter);
				lv.setTextFilterEnabled(true);
				lv.getParent().requestLayout();
			}
}

	private TextView getTextView(String str) {
		TextView view = new TextView(this);
		view.setText(str);
		view.setTextColor(0xffffffff);
		view.setTextSize(18);
		view.setMinHeight(50);
		view.setGravity(Gravity.CENTER_VERTICAL);
		new ImageView(currentContext).setImageResource(android.R.drawable.radiobutton_on_background);
		return view;
	}

	/**
	 * A row with a bold single-line marquee title and a radio icon pinned to the bottom right. The
	 * title gets id 25 so that the icon's LEFT_OF rule can refer to it.
	 */
	private class ScheduleView extends RelativeLayout {
		private TextView  mName;
		private ImageView actionIcon;
		
		public ScheduleView(Context context, String title, int id) {
			super(context);
			int name=25;
			mName = new TextView(context);
			mName.setTextSize(18);
			mName.setText( title );
			mName.setHorizontallyScrolling(true);
			mName.setTypeface(mName.getTypeface(), Typeface.BOLD);
			mName.setTextColor(0xffffffff);
			mName.setMinHeight(150);
			mName.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			//ellipsize
			 mName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			 mName.setMarqueeRepeatLimit(-1);
			mName.setSingleLine();
			mName.setId(name);

			RelativeLayout.LayoutParams param1 =  
		            new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 75);
			addView(mName,param1);
			
			actionIcon = new ImageView(context);
			actionIcon.setImageResource(R.drawable.btn_radio_on);
			
			RelativeLayout.LayoutParams param =  
		            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 75);
			param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			param.addRule(RelativeLayout.LEFT_OF, name);
			param.rightMargin = 5;
			addView(actionIcon,param);
			setId(id);
		}

		public void setTitle(String title , int position ) {
			mName.setText(title);
			// Row 0 shows off and row 1 on only when dpmess is non-empty and equals Slist;
			// otherwise row 0 is on and row 1 off. For example, the extra "Direct Push Every day
			// 12 AM-11 PM" becomes dpmess in onCreate, so row 1 appears selected.
			if( position == 0  )
			{
				if(!TextUtils.isEmpty(dpmess) && Slist.trim().equalsIgnoreCase(dpmess))
					actionIcon.setImageResource(R.drawable.btn_radio_off);
				else
					actionIcon.setImageResource(R.drawable.btn_radio_on);
			}
			else if( position == 1  )
			{
			
				if(!TextUtils.isEmpty(dpmess) && Slist.trim().equalsIgnoreCase(dpmess))
					actionIcon.setImageResource(R.drawable.btn_radio_on);
				else
					actionIcon.setImageResource(R.drawable.btn_radio_off);
			}
			
			
			
		}
	}

	public class ScheduledListAdapter extends BaseAdapter {
		
		private ArrayList<ScheduleView> syncHdrList = null;
		
		public ScheduledListAdapter(Context context) {
			
			syncHdrList = new ArrayList<ScheduleView>();
			mContext = context;
		}

		public int getCount() {
			// The row count comes from the items string array, while getItem reads syncHdrList.
			return items.length;
		}

		public Object getItem(int position) {
			return syncHdrList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public void add(ScheduleView itmv){
			syncHdrList.add(itmv);
		}
		

		public View getView(int position, View convertView, ViewGroup parent) {
			ScheduleView sv=null;
			
			// A recycled row is reused and only its title and icon are updated; a new row also
			// takes its position as its view id.
			if( convertView == null ){
				sv = new ScheduleView(mContext, items[position],position);
				sv.setTitle(items[position],position);
			}else{
				sv = (ScheduleView)convertView;
				sv.setTitle(items[position],position);
			}
			return sv;
		}
	}
			
public void showlist(){
	// This instance finishes and a new ScheduledList is started with a bundle from
	// util.createBundle; then the selected account's schedule alarm is stopped and set up again,
	// and PingHandler.afterFinish is called for that account.
	finish();
	Intent auto = new Intent(this,ScheduledList.class);
	Bundle bundle= util.createBundle(currentContext) ;
	auto.putExtras(bundle);
	startActivityForResult(auto,SCHEDULELIST);
	Schedulealarm.instance(getApplication(),AccountUtils.selectedAccount).stopalarm(AccountUtils.selectedAccount);
	Schedulealarm.instance(getApplication(),AccountUtils.selectedAccount).onCreate(AccountUtils.selectedAccount);
	PingHandler.afterFinish(AccountUtils.selectedAccount);
	}
			
	public void UpdateDPandschedule()
	{
		AccountDAO acd = new AccountDAO(mContext);
		try
		{
			String VALUES[] = new String[2];
			String KEY[] = new String[2];
			 KEY[0] = "DIRECT_PUSH";
			 VALUES[0] = "1";
			 KEY[1] = "PERIODIC_SYNC";
			 VALUES[1] = "0";
			 // DIRECT_PUSH becomes 1 and PERIODIC_SYNC 0 in the account's settings row; failures
			 // are only printed, so the caller goes on to the delete and insert.
			 acd.update(currentContext,"DB_EAS_SETTINGS" + AccountUtils.ihashCode(), KEY, VALUES);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(acd != null)
			{
				acd.close();
				  acd = null;
			}
		}
	}

	
	
	
	
	
void pause() 
    {	
    	AccountDAO acd = new AccountDAO(this);
    	Cursor mAccountCursor = null;
    	try
    	{
    		mAccountCursor = acd.select("DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
    		mAccountCursor.moveToFirst();
    		String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
    		int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));        
            int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
            String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
            
            // timeout is in ms. A positive INACTIVE_TIME counts minutes when SERVER_TYPE is "2.5"
            // and seconds otherwise: 5 gives 300000 or 5000. Otherwise a REMEMBER_PIN of 1, 3 or 5
            // counts minutes, so 3 gives 180000; any other value leaves 0.
            long timeout = 0;
	        	if(iInactivity_timeout > 0)
	        	{
	        		if(sServerType.equals("2.5"))
	        			timeout = iInactivity_timeout * 60 * 1000;
	        		else
	        			timeout = iInactivity_timeout * 1000;
	
	        	}
	        	else
	        	{
		        	if(iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5 )
		        	{
		        		timeout = iPromptPin * 60 * 1000;
		        		
		        	}
	        	}
	        mAccountCursor.close();
			Calendar cal = Calendar.getInstance();
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
				
			// After a screen-off, the PIN screen depends only on elapsed time: with a positive
			// INACTIVE_TIME, or with INACTIVE_TIME -1 and a REMEMBER_PIN of 1, 3 or 5. flgScreen
			// is cleared first so one screen-off is used once.
			if(flgScreen)
			{
				flgScreen = false;
	        	if(iInactivity_timeout > 0)
		        {
					if(timeVariant >= timeout)
					{
	        			// Each PIN path sets bPinEntry and iPass_Exp, turns an iDeviceWipe of -1
	        			// into 3, and starts PausePinEntry with request code 25.
	        			EASSync.bPinEntry = true;    
	        			if(EASSync.iDeviceWipe == -1)
        					EASSync.iDeviceWipe = 3;
        	    		EASSync.iPass_Exp = 1;
				    	Intent iAccount = new Intent(this, PausePinEntry.class);
		        	  	startActivityForResult(iAccount, 25);	        					
		        	}
		        }
	        	else if(iInactivity_timeout == -1)
	        	{
					if(timeVariant >= timeout)
					{
	        			if(iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5 )
			        	{
							EASSync.bPinEntry = true;      
							if(EASSync.iDeviceWipe == -1)
	        					EASSync.iDeviceWipe = 3;
	        	    		EASSync.iPass_Exp = 1;
					    	Intent iAccount = new Intent(this, PausePinEntry.class);
			        	  	startActivityForResult(iAccount, 25);
			        	}
					}
	        	}
			}
			else if(iPromptPin == 0 || (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))) ||
					(timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)))
	        {
				EASSync.bPinEntry = true;    
				if(EASSync.iDeviceWipe == -1)
					EASSync.iDeviceWipe = 3;
		    	EASSync.iPass_Exp = 1;
    			Intent iAccount = new Intent(this, PausePinEntry.class);
        	  	startActivityForResult(iAccount, 25);
	        }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		// The main path may already have closed the cursor, so it is checked before closing.
    		if(mAccountCursor != null && !mAccountCursor.isClosed())
    			mAccountCursor.close();
    		if(acd != null)
			{
				acd.close();
				  acd = null;
			}
    	}
    }

	
	
	protected void onPause() 
    {
        super.onPause();
        isFinish = isFinishing();
        EASSync.flgOnPause = true;
    	// setTime(getTime()) leaves the time unchanged; pauseTimeout gets the current ms, which
    	// pause() subtracts from the time at resume.
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(cal.getTime());
    	pauseTimeout = cal.getTimeInMillis();
    	
    }
    
	
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		  public void onReceive(Context context, Intent remoteWipe) {
			  finish();
			  StringUtil.flgInsideApp = false;
			  if(EASSync.iMenuCounter == 3)
				  EASSync.iMenuCounter = 1;
		  	}
	  };
	 
	  BroadcastReceiver mReceiver = new BroadcastReceiver() 
	    {
	    	public void onReceive(Context context, Intent intent) 
	    	{
	    		// Screen off sets flgScreen for the next pause() check; screen on clears it again.
	    		if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
	    		{
	    			flgScreen = true;    						
	    		}
	    		else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
	    		{
	    			flgScreen = false;
	    		}
	    	}
	    };
	
		protected void onStop() {
	        super.onStop();
	        try {
	        	 unregisterReceiver(mWipeReceiver);
	        } catch (Exception e) {}
	    }
		
		protected void onResume()
	    {
	        super.onResume();
	        registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	        
	        IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	        registerReceiver(mReceiver, localIntentFilter);
	        IntentFilter localIntentFilter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	        registerReceiver(mReceiver, localIntentFilter1);
	        
	        // The PIN check runs only on resumes after an onPause that followed creation or a
	        // returned result, since onCreate and onActivityResult clear flgOnPause.
	        if(EASSync.flgOnPause)
	        {
	        	EASSync.flgOnPause = false;
		        pause();
	        }
	    }
	    
	    protected void onDestroy()
	    {
	    	if(!isFinish)
	    		StringUtil.flgInsideApp = false;
	    	try
	    	{
	    		unregisterReceiver(mReceiver);
			  }
			  catch(Exception e){}
	        super.onDestroy();
	    }
	    
		 public boolean onKeyDown(int keyCode, KeyEvent event)
		 {
		  	switch (keyCode)
			 {
				 case KeyEvent.KEYCODE_BACK:
					 try
					 {
						// The back key unregisters the screen receiver before default handling;
						// the exception when it is already unregistered is ignored.
						unregisterReceiver(mReceiver);
					 }
					 catch(Exception e){}
					break;
			}
			return super.onKeyDown(keyCode, event);
		 }
				
		private static void log(String msg) {
		}
		
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        try
	        {
	        	// Clearing flgOnPause keeps the resume after a child activity from running the PIN
	        	// check. When PolicyHandler.flgWipe is set, the screen only closes.
	        	EASSync.flgOnPause = false;
	        	if(PolicyHandler.flgWipe)
	        	{
	        		try
	        		{
	        			unregisterReceiver(mReceiver);
	        		}
	        		catch(Exception e){}
	        		finish();
	        	}
	        	else{
			        switch (requestCode) {
				        // An OK result for request code 1 or 0 is passed up as RESULT_OK and this
				        // screen closes; results for codes 11 and 25 are ignored.
				        case CUSTOM_SCHEDULE:
					        if (resultCode == RESULT_OK)
					        {
					        	setResult(RESULT_OK, null);
			 					finish();
					        }
					        break;
				        case CUSTOM_ID:
				        	if (resultCode == RESULT_OK)
					        {
					        	setResult(RESULT_OK, null);
			 					finish();
					        }
				        	break;
			        }
	        	}
	        }
	        catch(Exception e)
	        {}
	     }
	        
}
