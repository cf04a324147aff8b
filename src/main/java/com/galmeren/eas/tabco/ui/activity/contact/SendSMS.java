/*
 * An activity that lets the user write a text message to the number passed in the "PHONE" extra,
 * sends it, and shows sent and delivered status in toasts before finishing. onPause records the
 * pause time and sets EASSync.flgOnPause. onResume registers the wipe and screen receivers and,
 * when that flag is set, calls pause(). pause() reads the account row and decides whether to
 * launch PausePinEntry so the user enters the PIN again. A remote wipe broadcast, or
 * PolicyHandler.flgWipe being set after the PIN screen returns, closes the activity; static flags
 * in EASSync and StringUtil carry this state between activities.
 */
package com.galmeren.eas.tabco.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;

public class SendSMS extends Activity {
	Button        btnSendSMS;
	EditText      txtPhoneNo;
	EditText      txtMessage;
	/**
	 * Wall-clock milliseconds at the last onPause; pause() subtracts it from the current time to
	 * get how long the user was away.
	 */
	long 		  pauseTimeout = 0;
	/**
	 * Set true by a screen-off broadcast and false by screen-on; pause() uses it to pick the
	 * screen-off rule and then clears it.
	 */
	boolean		  flgScreen = false;
	/**
	 * Captured in onPause so onDestroy can tell a finish() call from a teardown by the system.
	 */
	private boolean isFinish;
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();		
			if(action.equals(Intent.ACTION_SCREEN_OFF)){
				flgScreen = true;
			} else if(action.equals(Intent.ACTION_SCREEN_ON)){
				flgScreen = false;
			}
		}
	};
	
	/**
	 * On the remote wipe broadcast, closes the activity, marks the user as outside the app and
	 * moves EASSync.iMenuCounter from 3 back to 1.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			SendSMS.this.finish();	
			StringUtil.flgInsideApp = false;
			if( EASSync.iMenuCounter == 3)
				EASSync.iMenuCounter = 1;
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Cleared so the first onResume after creation does not run the PIN check.
		EASSync.flgOnPause = false;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms);
		
		((EditText) findViewById(R.id.txtPhoneNo)).setText(getIntent().getStringExtra("PHONE"));
		
		btnSendSMS = (Button) findViewById(R.id.btnSendSMS);
		txtPhoneNo = (EditText) findViewById(R.id.txtPhoneNo);
		txtMessage = (EditText) findViewById(R.id.txtMessage);
		txtMessage.requestFocus();

		btnSendSMS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String phoneNo = txtPhoneNo.getText().toString();
				String message = txtMessage.getText().toString();
				// Both fields must be non-empty; otherwise a short warning toast is shown and
				// nothing is sent.
				if (phoneNo.length()>0 && message.length()>0)
					sendSMS(phoneNo, message);
				else
					Toast.makeText(getBaseContext(), 
							R.string.sms_warning,
							Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Reads the first row of the account table and decides from its PIN and inactivity settings
	 * whether to start PausePinEntry.
	 */
	void pause() {
		Cursor mAccountCursor = null;
		
		AccountDAO acd = new AccountDAO(this);
		try {
			// The account table name carries the AccountUtils.ihashCode() value as a suffix.
			String sTable = "DB_EAS_ACCOUNT" + AccountUtils.ihashCode();
			mAccountCursor = acd.select(this,sTable);
			mAccountCursor.moveToFirst();
			
			String sLastLogin = mAccountCursor.getString(
					mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));			
			int iPromptPin = mAccountCursor.getInt(
					mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor.getInt(
					mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType = mAccountCursor.getString(
					mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			
			long timeout = 0;
			// Timeout in ms: INACTIVE_TIME counts minutes when SERVER_TYPE is "2.5" and seconds
			// otherwise, so 5 gives 300000 or 5000. With no positive inactivity time, REMEMBER_PIN
			// 1, 3 or 5 counts minutes, so 3 gives 180000; any other value leaves timeout at 0.
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5"))
					timeout = ((iInactivity_timeout * 60) * 1000);
				else
					timeout = (iInactivity_timeout * 1000);
			} else if (iPromptPin==1 || iPromptPin==3 || iPromptPin==5) {
				timeout = (iPromptPin * 60) * 1000;
			}
			mAccountCursor.close();
				
			Calendar cal = Calendar.getInstance();
            long timeVariant = (cal.getTimeInMillis() - pauseTimeout);

			// After a screen-off, the PIN is asked only once the time away reaches the timeout,
			// either with a positive INACTIVE_TIME or with INACTIVE_TIME -1 and REMEMBER_PIN 1, 3
			// or 5. For example, INACTIVE_TIME -1, REMEMBER_PIN 3 and 200000 ms away prompt, since
			// 200000 >= 180000.
			if (flgScreen) {
				flgScreen = false;		
				if ((iInactivity_timeout > 0 &&  timeVariant >= timeout) || (iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin==1 || iPromptPin==3 || iPromptPin==5))) {
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(SendSMS.this,PausePinEntry.class);
					startActivityForResult(iAccount, AIN_CONSTANT);
				}			
			} else if ((iPromptPin == 0) || 
					(iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DATE))))||
					(timeVariant >= timeout && (iPromptPin==1 || iPromptPin==3 || iPromptPin==5))) {
				// Without a screen-off, REMEMBER_PIN 0 prompts on every resume, 24 prompts when
				// LAST_LOGIN differs from today's day of month, and 1, 3 or 5 prompt once the
				// timeout has passed. EASSync.iDeviceWipe is set to 3 only while it is -1.
				EASSync.bPinEntry = true;
				if (EASSync.iDeviceWipe == -1)
					EASSync.iDeviceWipe = 3;
				EASSync.iPass_Exp = 1;
				Intent iAccount = new Intent(SendSMS.this,PausePinEntry.class);
				startActivityForResult(iAccount, AIN_CONSTANT);
			}	
		} catch(Exception e) {
			// Any failure is logged and no PIN prompt is started. For example, an empty table
			// makes getString throw.
			e.printStackTrace();
		} finally {
			// Closes the cursor and the DAO on every path, including when the cursor fails.
			if(mAccountCursor != null) mAccountCursor.close();
			if(acd != null) acd.close();
		}
	}

    @Override
    protected void onPause() {
            super.onPause();
            
            isFinish = isFinishing();
            // Tells the next onResume that the activity came back from a pause, so the PIN check
            // runs.
            EASSync.flgOnPause = true;
            Calendar cal = Calendar.getInstance();
            cal.setTime(cal.getTime());
            pauseTimeout = cal.getTimeInMillis();
    }

   @Override
   protected void onStop() {
           super.onStop();
           try	{
        	   // Exceptions are swallowed because unregistering a receiver that is not registered
        	   // throws.
        	   unregisterReceiver(mWipeReceiver);
           }catch(Exception e){}
   }

	@Override
	protected void onResume() {
		super.onResume();
		// The receivers are registered on each resume; the wipe receiver is removed again in
		// onStop.
		IntentFilter iFilter = new IntentFilter("com.galmeren.eas.remotewipe");
		registerReceiver(mWipeReceiver, iFilter);
        
		// One mReceiver instance is registered for both screen actions and tells them apart by
		// action.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
        IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);
		
		
		// Clearing the flag before pause() means one pause yields at most one PIN check.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}
	}	

	@Override
	protected void onDestroy() {
		// When the activity is torn down without finishing, the user is marked as outside the app.
		if (!isFinish)
			StringUtil.flgInsideApp = false;
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {}
		// Also drops the sent and delivered status receivers of a pending send.
		unregisterSmsReceivers();
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){  
	    boolean result = true;
	    
	    switch(keyCode){
	        // Back asks whether to send. Yes uses the same empty-field check as the button, and No
	        // finishes with RESULT_OK. Returning true consumes the key, so the activity stays open
	        // until a choice is made.
	        case KeyEvent.KEYCODE_BACK:{
	        	try {
	        		unregisterReceiver(mReceiver);
				} catch (Exception e) {}
	        	
	        	AlertDialog ad = new AlertDialog.Builder(this)
	            .setMessage(R.string.send_sms)
	            .setTitle(R.string.sms_button)
	            .setIcon(android.R.drawable.ic_dialog_alert)                     
	            .setPositiveButton("Yes", new DialogInterface.OnClickListener(){
	                public void onClick(DialogInterface dialog, int which) { 
	                	String phoneNo = txtPhoneNo.getText().toString();
						String message = txtMessage.getText().toString();
						if (phoneNo.length()>0 && message.length()>0)
							sendSMS(phoneNo, message);						
						else
							Toast.makeText(getBaseContext(), 
									R.string.sms_warning,
									Toast.LENGTH_SHORT).show();
	                }  
	            })
	            .setNegativeButton("No", new DialogInterface.OnClickListener(){
	                @Override
					public void onClick(DialogInterface dialog, int whichButton) { 
	                	setResult(Activity.RESULT_OK);
						finish();
	                }  
	            }).create();
	            ad.show();
	            result = true;
	            break;
	        } 
	        default:{
	            result = super.onKeyDown(keyCode, event);  
	            break;
	        }
	    }
	    return result;
	}
	
	/**
	 * Request code for PausePinEntry, checked in onActivityResult.
	 */
	static final int AIN_CONSTANT = 25;
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        try{
        	// Cleared so the onResume that follows the PIN screen does not prompt again. When
        	// PolicyHandler.flgWipe is set, the activity finishes.
        	EASSync.flgOnPause = false;
        	if(PolicyHandler.flgWipe){
        		try {
        			unregisterReceiver(mReceiver);
        		} catch (Exception e) {}
            	finish();
        	} else {
        		switch(requestCode) {
	        		case AIN_CONSTANT:
	        			if(PolicyHandler.flgWipe){
	        				try {
	                			unregisterReceiver(mReceiver);
	        				} catch (Exception e) {}
	                    	finish();
	        			}
		    			break;
	        		default:
	        			break;
        		}
        	}
        } catch (Exception e) {
        }
	}
	
	/**
	 * Status receivers for the current send; each is null when not registered.
	 */
	private BroadcastReceiver mSentReceiver;
	private BroadcastReceiver mDeliveredReceiver;

	/**
	 * Unregisters and nulls each receiver, so repeated calls do nothing more.
	 */
	private void unregisterSmsReceivers() {
		if (mSentReceiver != null) {
			try {
				unregisterReceiver(mSentReceiver);
			} catch (Exception e) {}
			mSentReceiver = null;
		}
		if (mDeliveredReceiver != null) {
			try {
				unregisterReceiver(mDeliveredReceiver);
			} catch (Exception e) {}
			mDeliveredReceiver = null;
		}
	}

	private void sendSMS(String phoneNumber, String message)
    {        
        // Drops receivers from an earlier send, so only one sent/delivered pair listens at a time.
        unregisterSmsReceivers();
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        // The two PendingIntents use different actions, so the telephony results come back as
        // separate SMS_SENT and SMS_DELIVERED broadcasts that the filters below match.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
            new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
            new Intent(DELIVERED), 0);

        //---when the SMS has been sent---
        mSentReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                String msg = "";
                // A result code not listed here leaves msg empty, so the toast shows no text.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                    	msg = getString(R.string.sms_sent);
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    	msg = getString(R.string.generic_failure);
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                    	msg = getString(R.string.no_service);
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                    	msg = getString(R.string.null_pdu);
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    	msg = getString(R.string.radio_off);
                        break;
                }
                Toast success = Toast.makeText(getBaseContext(), msg, 
            			Toast.LENGTH_LONG);
                success.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                success.show();

                // Finishes as soon as the sent report arrives; onDestroy then unregisters both
                // status receivers.
                finish();
            }
        };
        registerReceiver(mSentReceiver, new IntentFilter(SENT));

        //---when the SMS has been delivered---
        mDeliveredReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
            	String msg = "";
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        msg = getString(R.string.sms_delivered);
                        break;
                    case Activity.RESULT_CANCELED:
                    	msg = getString(R.string.sms_not_delivered);
                        break;                        
                }
                Toast success = Toast.makeText(getBaseContext(), msg, 
            			Toast.LENGTH_LONG);
                success.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                success.show();
                
                finish();
                
            }
        };
        registerReceiver(mDeliveredReceiver, new IntentFilter(DELIVERED));      

        SmsManager sms = SmsManager.getDefault();
        // A null service centre address makes SmsManager use the device's default one.
        sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);        
    }
	
	/**
	 * Shows stmt in a dialog whose OK button finishes the activity with RESULT_OK.
	 */
	void showDialog(String stmt) {
		AlertDialog dialog=new AlertDialog.Builder(this)	
 		.setMessage(stmt)
 		.setTitle(R.string.sms_button)
 		.setIcon(android.R.drawable.ic_dialog_alert)                         
 		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
 		    public void onClick(DialogInterface dialog, int whichButton) { 
 		    		setResult(Activity.RESULT_OK);
					finish();
 		    }  
 		}) 		
 		.create();
 		dialog.show();
	}
		
}
