/*
 * Shows a full-screen progress label with a cancel button while sync work runs, and lets that work
 * update the label by posting numbered messages to the static handler, which turns each code into
 * a string and passes it to changeLabel. The label view and context sit in static fields set in
 * onCreate, so the handler and showDialog act on the most recently created instance. Cancelling
 * sets shared EASSync flags that the sync code reads. While resumed, screen on/off broadcasts feed
 * flgScreen, and pause() uses that flag, the pause timestamp and the account settings to decide
 * whether to open the PIN entry screen, whose result can then finish this activity.
 */
package com.galmeren.eas.tabco.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.contact.ContactParser;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.email.EmailParser;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.tabco.ui.activity.email.WebViewDisplay;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;

/**
 * This class describes the progress view activity shown during different
 * operation like contacts, calendar processing
 **/

public class ProgressView extends Activity implements ProgressConstants {

	/**
	 * Static so that changeLabel and the handler can reach the label without an instance; it stays
	 * null until the first onCreate, which is why changeLabel checks it.
	 */
	private static TextView lblProgress = null;	
	/**
	 * Context of the latest created instance; the handler and showDialog use it for strings,
	 * dialogs and the button lookup, so onCreate must have run before any message is handled.
	 */
	static Context currentContext;	
	/**
	 * Captured from isFinishing() in onPause; onDestroy clears StringUtil.flgInsideApp only when
	 * the activity was not finishing at that point.
	 */
	private boolean isFinish;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		EASSync.flgOnPause = false;
		currentContext = this;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progressbar);
		
		Button btnProgress = (Button) findViewById(R.id.btnProgBarCancel);
		lblProgress = (TextView) findViewById(R.id.textProgressLabel);
		
		// The cancel button writes IS_CANCELLED into this same intent, so a recreated activity
		// comes back with the wait message and a disabled button instead of offering cancel again.
		if (getIntent().getBooleanExtra("IS_CANCELLED", false) == true) {
			EASSync.mIsProgressBarCancelled = true;
			changeLabel(getString(R.string.cancel_wait_msg));
			btnProgress.setEnabled(false);
		} else {
			EASSync.mIsProgressBarCancelled = false;

			// An empty label is ignored, so the layout's default text stays.
			if (getIntent().getStringExtra("PROGRESSBAR_LABEL") != null) {
				String label = getIntent().getStringExtra("PROGRESSBAR_LABEL");
				if (label.length() > 0)
					lblProgress.setText(label);
			}

			if (getIntent().getBooleanExtra("PROGRESSBAR_BUTTON_DISABLE",false))
				btnProgress.setVisibility(View.INVISIBLE);

			btnProgress.clearFocus();
			btnProgress.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Sets the shared cancel and lastPingCompleted flags, then posts code 21 so
					// the label changes to the wait message through the same handler path as every
					// other update.
					EASSync.mIsProgressBarCancelled = true;
					EASSync.lastPingCompleted = true;
					mHandler.sendEmptyMessage(21);
					btnProgress.setEnabled(false);
					getIntent().putExtra("IS_CANCELLED", true);					
				}
			});

		}
	}
	
	private void log(String string) {
	}
	/**
	 * pauseTimeout holds the wall-clock time of the last onPause rather than a duration; flgScreen
	 * is set true by mReceiver when the screen turns off.
	 */
	long pauseTimeout=0;
    boolean flgScreen=false;

	/**
	 * Reads the account row and decides whether to demand the PIN again. If the screen went off
	 * since the last check, the PIN is asked only when INACTIVE_TIME is above zero and the time
	 * since onPause reaches it; otherwise REMEMBER_PIN 2 always asks, and 1 asks once the current
	 * time reaches the time derived from LAST_LOGIN.
	 */
	void pause(){
		AccountDAO acd=new AccountDAO(ProgressView.this);
		Cursor mAccountCursor = null;
		
		try{
			mAccountCursor =acd.select(getApplicationContext(), "DB_EAS_ACCOUNT"+AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			String sLastLogin=mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin= mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));				
			int iInactivity_timeout=mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			long timeout=0;
			if(iInactivity_timeout>0){
				// INACTIVE_TIME is in minutes, multiplied in int before widening; for example 5
				// gives 5*60*1000 = 300000 ms.
				timeout = (iInactivity_timeout*60*1000);
			}
			
			mAccountCursor.close();
			
			Calendar cal=Calendar.getInstance();
			// Milliseconds since the last onPause; for example, paused at 1,000,000 and checked at
			// 1,400,000 gives 400,000, which meets a 5-minute (300,000) timeout.
			long timeVariant=(cal.getTimeInMillis())-pauseTimeout;			
			
						
			// Parses LAST_LOGIN to milliseconds, passes that through convertTimeGtoL with false,
			// then parses the result again; the outcome is the time compared with now in the
			// REMEMBER_PIN 1 branch.
			long lst = CalculateDays.instance(ProgressView.this).convertYYYYMMDDHHMMSS_Millisecond(
					  CalculateDays.instance(ProgressView.this).convertTimeGtoL(
							  CalculateDays.instance(ProgressView.this).convertYYYYMMDDHHMMSS_Millisecond( sLastLogin), 
							  false,
							  sLastLogin));
			
			if(flgScreen){
				// Cleared here so that one screen-off leads to only one timeout check.
				flgScreen=false;
				if(iInactivity_timeout>0&&timeVariant>=timeout){
					EASSync.bPinEntry=true;
					// A value of -1 becomes 3 before the PIN screen opens; any other value is
					// kept.
					if (EASSync.iDeviceWipe== -1){
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp=1;
					Intent iAccount = new Intent(ProgressView.this, PausePinEntry.class);
					// Request code 25 is the case handled in onActivityResult.
					startActivityForResult(iAccount, 25);
					
				}
			}
			else{
			if((iPromptPin==2) ||((iPromptPin==1)&&(cal.getTimeInMillis()>=lst))){
				EASSync.bPinEntry=true;
				if (EASSync.iDeviceWipe== -1){
					EASSync.iDeviceWipe = 3;
				}
				EASSync.iPass_Exp=1;
				Intent iAccount = new Intent(ProgressView.this, PausePinEntry.class);
				startActivityForResult(iAccount, 25);
				
				}}
						
			
			EASSync.flgOnPause = false;
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			// On the normal path the cursor was already closed above; this covers an exception
			// thrown before that point.
			if (mAccountCursor != null && !mAccountCursor.isClosed())
			{
				mAccountCursor.close();
			}
			if (acd != null)
			{
				acd.close();
			}
			
		}
	}
	@Override
	protected void onPause(){		
		super.onPause();
		isFinish=isFinishing();
		Calendar cal=Calendar.getInstance();
		cal.setTime(cal.getTime());
		// onPause stamps the time that pause() subtracts from now.
		pauseTimeout=cal.getTimeInMillis();	
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		try {
			// The catch absorbs the error from unregistering a receiver that is not registered.
			unregisterReceiver(mWipeReceiver);
			}catch (Exception e) {}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// mReceiver is registered once per screen action, so it gets both screen-on and screen-off
		// broadcasts.
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);	       
	    registerReceiver(mReceiver, filter);
	    IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);	       
	    registerReceiver(mReceiver, filter1);
	}
	
	@Override
	protected void onDestroy(){
		if (!isFinish) {
			StringUtil.flgInsideApp=false;
		}
		
		try {
			unregisterReceiver(mReceiver);
			}catch (Exception e) {}
		
		super.onDestroy();
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {     
		
        public void onReceive(Context contxt, Intent intent) {            
                  
                 if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {  
                   flgScreen=true;
                  
                 } 
                 else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {                   
                        flgScreen=false;
                 }
        }
 };
 
 
@Override    
protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
   super.onActivityResult(requestCode, resultCode, data);
   
   try{
   EASSync.flgOnPause = false;
   // When a policy wipe is flagged, the activity closes whatever the request code.
   if(PolicyHandler.flgWipe){
	    try {
		unregisterReceiver(mReceiver);
		}catch (Exception e) {}
		finish();	    	
	    }
   else
   {
	   switch (requestCode){
	   case 25:	
			EASSync.flgOnPause = false;
			
			// A missing entry or FALSE for the selected account means no manual sync is running,
			// so the progress screen is marked cancelled and closed; while a sync runs, the screen
			// stays.
			Boolean flg = (Boolean)AccountUtils.Manualsyncruning.get(AccountUtils.selectedAccount);
			
			if(flg ==null || flg == Boolean.FALSE){
				EASSync.mIsProgressBarCancelled = true;
				finish();
				}
		    break;
		
		    default:
		   break;
	   }
   }
   }
   catch(Exception e){
	
	   
   }
   
}
@Override
public boolean onKeyDown(final int keyCode, final KeyEvent event) {
	   
	   // Back is consumed, so the screen can only be left through cancel or the flows that finish
	   // it.
	   if ((keyCode == KeyEvent.KEYCODE_BACK)) {			 
		   return true;
	   } 
	   return super.onKeyDown(keyCode, event);
	}
/**
 * On a remote-wipe broadcast, closes the screen, clears the inside-app flag and resets a menu
 * counter of 3 to 1.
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
public void adWhirlGeneric() {
	
}
	

	/**
	 * Does nothing until an onCreate has set the label.
	 */
	public static void changeLabel(String message) {
		if(lblProgress!=null){
			lblProgress.setText(message);
			lblProgress.requestLayout();
		}
	}
	
	static void showDialog(String stmt) {
		AlertDialog dialog = new AlertDialog.Builder(currentContext)
		.setTitle(R.string.error_label)
		.setMessage(stmt)
		.setPositiveButton(android.R.string.ok, null)
		.create();
		dialog.show();
	}
	
	/**
	 * Maps message codes to label text. Codes 3, 6, 9, 24, 31 and 32 append counters read from
	 * other classes' static fields when the message is handled. Code 30 and unlisted codes leave
	 * the message empty, so the label is cleared, and code 35 disables the cancel button instead.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			String message = "";
			switch (msg.what) {
			case 0:
				message = currentContext.getString(R.string.alert_synchronizing);
				break;
			case 1:
				message = currentContext.getString(R.string.alert_synchronizing_contacts);
				break;
			case 2:
				message = currentContext.getString(R.string.fetching_contacts);
				break;
			case 3:
				message = currentContext.getString(R.string.label_storing)+ContactParser.iCounter+currentContext.getString(R.string.label_space_contact);
				break;
			case 4:
				
				message  =currentContext.getString(R.string.reading_contacts);
				break;        
            case 5:
            	// shows the error dialog, then continues with the email sync label
            	showDialog(msg.getData().getString("errMsg"));
			case 6:
				message = currentContext.getString(R.string.syncing_emails)+EmailParser.addMailCount;
				break;
			case 7:
				message = currentContext.getString(R.string.retrieving_emails);
				break;
			case 8:
				message = currentContext.getString(R.string.syncing_calendar);
				break;
			case 9:
				message = currentContext.getString(R.string.label_storing_events)+StringUtil.addEventCount;
				break;
			case 10:
				try{
					message = currentContext.getString(R.string.updating_policy_info);
				}catch(NullPointerException e){

				}
				break;
			case 11:
				message = currentContext.getString(R.string.retrieving_email_info);
				break;
			case 12:
				message = currentContext.getString(R.string.retrieving_emails);
				break;
			case 13:
				message = currentContext.getString(R.string.retrieving_search_results);
				break;
			case 14:
				message = currentContext.getString(R.string.requesting_folder_updates);
				break;
			case 15:
				message = currentContext.getString(R.string.replying_metting_inv);
				break;
			case 16:
				message = currentContext.getString(R.string.searching_email);
				break;
			case 17:
				message= currentContext.getString(R.string.label_updating_events);
				break;
			case 18:
				message = currentContext.getString(R.string.label_deleting_events);
				break;		
			case 19:
				message = currentContext.getString(R.string.label_reading_Contacts);
				break;
			case 20:
				message = currentContext.getString(R.string.label_calc_payload);
				break;
			case 21:
				message = currentContext.getString(R.string.cancel_wait_msg);
				break;		
			case 22:
				message = currentContext.getString(R.string.processing_msg);
				break;
			case 23:
				message = currentContext.getString(R.string.syncing_tasks);
				break;
			case 24:
				message = currentContext.getString(R.string.label_storing_tasks)+StringUtil.addTaskCount;
				break;
			case 25:
				message= currentContext.getString(R.string.label_updating_tasks);
				break;
			case 26:
				message  =currentContext.getString(R.string.label_deleting_tasks);
				break;
			case 27:
				message = currentContext.getString(R.string.synckey_error_email);
				break;
			case 28:
				message = currentContext.getString(R.string.synckey_error_contacts);
				break;
			case 29:
				message = currentContext.getString(R.string.synckey_error_calendar);
				break;
			case 31:
				// For example, iCounter 40 and totContactCount 120 give the storing label, then
				// "40 of 120 ", then the contact label.
				message = currentContext.getString(R.string.label_storing)+ContactParser.iCounter+" of "+StringUtil.totContactCount+" "+currentContext.getString(R.string.label_space_contact);
				break;
			case 32:
				// For example, 2048 downloaded of 10240 gives "Downloading... 2048/10240 bytes";
				// unlike the other codes, this text is not a string resource.
				message = "Downloading... "+WebViewDisplay.attDownloadedSize+"/"+WebViewDisplay.attSize+" bytes";
				break;
			case	33:
				message = currentContext.getString(R.string.label_storing)+currentContext.getString(R.string.label_space_contact);
				break;	
			
			case 34:
				message= currentContext.getString(R.string.fetching_more_body);
				break;
			case 35:
				((android.widget.Button)((Activity)currentContext).findViewById(R.id.btnProgBarCancel)).setEnabled(false);
				break;
			}
			// Code 35 leaves the label text as it is.
			if (msg.what != 35)
				changeLabel(message);
		}
	};
	
}
