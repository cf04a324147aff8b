/*
 * Lets the user choose whether new mail vibrates and pick notification tones for mail, calendar
 * and task alerts. onCreate reads the vibrate flag and mail tone from the account settings table,
 * and the calendar and task tones from a preferences file. It then wires the buttons. Each tone
 * picker's result is saved at once in onActivityResult, while Set saves the vibrate flag together
 * with the mail tone. Alongside this, onPause stamps the time and raises the shared
 * EASSync.flgOnPause flag. The next onResume then runs pause(), which may launch PausePinEntry
 * depending on elapsed time, account timeout settings and whether the screen went off.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;

/**
 * Activity used to allow the user to specify how he will be alerted when new e-mail arrives.
 */
public class NewMailAlerts extends Activity {

    public static final String ALERT_DOORBELL = "ALERT_DOORBELL";
    public static final String ALERT_BEEP = "ALERT_BEEP";
    public static final String ALERT_NEVER = "ALERT_NEVER";

    /**
     * Request codes for the three tone pickers, matched in onActivityResult; 25 is used for the
     * PIN screen, so these must not take that value.
     */
    public static final int Set_Ringtone = 1;
    public static final int Set_CalRingtone = 6;
    public static final int Set_TaskRingtone = 7;
    
    String malertType = "";
    boolean nmaVib = false;
    /**
     * Vibrate choice, loaded from MAIL_ALERT_VIBRATE and replaced by the checkbox state when Set
     * is pressed.
     */
    boolean chckEmVibrate = false;
    /**
     * Mail tone as a URI string; an empty string means no tone, and it is stored in
     * MAIL_ALERT_TONE.
     */
    String ringToneUri = "";
    /**
     * Calendar and task tones are kept in the preferences keys CAL_TONE and TASK_TONE rather than
     * in the settings table.
     */
    String ringCalendarToneUri = "";
    String ringTaskToneUri = "";
    /**
     * Wall-clock milliseconds taken at the last onPause; pause() measures elapsed time from it.
     */
    long pauseTimeout = 0;
	/**
	 * Set true by the screen-off broadcast and cleared by screen-on or by pause(), which picks its
	 * prompt rule from it.
	 */
	boolean flgScreen = false;
	
	Context mContext;	
	/**
	 * Captured in onPause so onDestroy can tell a finish() from a system teardown.
	 */
	private boolean isFinish;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared so the onResume that follows creation does not run the PIN check, even if
        // another screen left the shared flag set.
        EASSync.flgOnPause = false;
        mContext= this;
        
		// Must run before setContentView or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Load the layout ..
		AccountDAO acd = new AccountDAO(mContext);
		try {
			setContentView(R.layout.newmailalerts);
			
			// The file name is suffixed with AccountUtils.ihashCode(); onActivityResult builds the
			// same name, so both must agree.
			SharedPreferences ace = mContext.getSharedPreferences("ACCOUNTSETS"+ AccountUtils.ihashCode(),
					Context.MODE_PRIVATE);
			ringCalendarToneUri = ace.getString("CAL_TONE", "");
			ringTaskToneUri = ace.getString("TASK_TONE", "");
			Cursor mAccountCursor= acd.select(mContext, 
    				"DB_EAS_SETTINGS" + AccountUtils.ihashCode());
    	
			mAccountCursor.moveToFirst();
			String isVibrate= mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow(
					"MAIL_ALERT_VIBRATE"));						 
			ringToneUri= mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow(
					"MAIL_ALERT_TONE"));
    			
			log("ringToneUri: " + ringToneUri);
    			
			mAccountCursor.close();
    		
			// Only the string "1" (any case) turns vibrate on; null, empty or "0" leave it off.
			if(isVibrate != null && isVibrate.length()>0 && isVibrate.equalsIgnoreCase("1")){
				chckEmVibrate=true;
			}
			CheckBox cbVibrate = (CheckBox) findViewById(R.id.ChckEmNmailVibrate);
			cbVibrate.setChecked(chckEmVibrate);
			cbVibrate.setOnClickListener( new View.OnClickListener(){
				public void onClick(View v)
				{
					cbVibrate.requestFocusFromTouch();
				}
			});
			// Handle "Set" button ...
			Button btnSet = (Button) findViewById(R.id.btnEmMailAlertsSet);
			// Set writes the checkbox state and the current mail tone together, then returns
			// RESULT_OK; if the update throws, the activity stays open and no result is set.
			btnSet.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
    				
					AccountDAO acd = new AccountDAO(mContext);
					try {
						//Picking up new values
						try{
							//unregister the screen off receiver..
            				try{
            					// unregisterReceiver throws IllegalArgumentException when the
            					// receiver is not registered, so the error is swallowed; the same
            					// receiver is also unregistered in onDestroy and elsewhere.
            					unregisterReceiver(mReceiver);
            				}catch(Exception ee){}
    				
    						//updating the database with the vibrate & tone
    						CheckBox cb = (CheckBox) findViewById(R.id.ChckEmNmailVibrate);
    				    	chckEmVibrate = cb.isChecked();
    						
				   			String[] KEY = { "MAIL_ALERT_VIBRATE",
				   					"MAIL_ALERT_TONE" };
				   			// Stored as "1" or "0", the form the check in onCreate expects.
				   			String[] VALUES = {(chckEmVibrate)?1+"":0+"", ringToneUri};
				   			acd.update(mContext, 
				   					"DB_EAS_SETTINGS" + AccountUtils.ihashCode(), KEY, VALUES);
    						
				   			setResult(RESULT_OK,null);
				   			finish();
    		        
						} catch (Exception e) {
							e.printStackTrace();
						}
					} finally {
						if(acd != null)
				    		acd.close();
					}
				}
			});
    		
			// Handle "Cancel" button ...
			Button btnCan = (Button) findViewById(R.id.btnEmMailAlertsCancel);
			// Cancel discards only the checkbox change; tones already picked were saved when the
			// picker returned.
			btnCan.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					//unregister the screen off receiver..
					try{
						unregisterReceiver(mReceiver);
					}catch(Exception ee){}
					setResult(RESULT_CANCELED,null);
					finish();
				}
			});
    		
			/* Handle the mail alert tone button */
			Button btnChooseTone = (Button) findViewById(R.id.btnAlertstonechooser);
			btnChooseTone.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// The picker is limited to notification sounds, and the current tone is
					// preselected only when one is stored.
					Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
							RingtoneManager.TYPE_NOTIFICATION);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
					// Set the option currently selected
					if(ringToneUri != null && ringToneUri.length() > 0) {
						Uri uri = Uri.parse(ringToneUri);
						intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
					}
					startActivityForResult(intent, Set_Ringtone);
					btnChooseTone.requestFocus();
				}
			});
			
			// Same picker for the calendar tone, stored under CAL_TONE.
			Button btnChooseTone1 = (Button) findViewById(R.id.btnAlertstonechooser1);
			btnChooseTone1.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
							RingtoneManager.TYPE_NOTIFICATION);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
					// Set the option currently selected
					if(ringCalendarToneUri != null && ringCalendarToneUri.length() > 0) {
						Uri uri = Uri.parse(ringCalendarToneUri);
						intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
					}
					startActivityForResult(intent, Set_CalRingtone);
					btnChooseTone1.requestFocus();
				}
			});
			
			// Same picker for the task tone, stored under TASK_TONE.
			Button btnChooseTone2 = (Button) findViewById(R.id.btnAlertstonechooser2);
			btnChooseTone2.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
							RingtoneManager.TYPE_NOTIFICATION);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
					// Set the option currently selected
					if(ringTaskToneUri != null && ringTaskToneUri.length() > 0) {
						Uri uri = Uri.parse(ringTaskToneUri);
						intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
					}
					startActivityForResult(intent, Set_TaskRingtone);
					btnChooseTone2.requestFocus();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(acd != null)
	    		acd.close();
		}
    }

	/**
	 * Reads the first account row, turns its timeout settings into milliseconds, and compares them
	 * with the time since the last onPause. When a rule matches, it sets the shared EASSync flags
	 * and starts PausePinEntry with request code 25.
	 */
	void pause(){
		AccountDAO acd = new AccountDAO(this);
		Cursor mAccountCursor = null;
		try{
			mAccountCursor = acd.select(this, 
					"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
					
			String sLastLogin= "";
			int iPromptPin = 1;
			long timeout=0;long timeVariant=0;
			int iInactivity_timeout = 0;
			String sServerType= "2.5";
			
			sLastLogin= mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow(
					"LAST_LOGIN"));
			iPromptPin= mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow(
					"REMEMBER_PIN"));	
			iInactivity_timeout= mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow(
					"INACTIVE_TIME"));
			sServerType= mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow(
					"SERVER_TYPE"));
	   			
			// A positive INACTIVE_TIME is minutes for server type "2.5" and seconds otherwise: 5
			// gives 300000 ms or 5000 ms. The product is formed in int, so values above 35791
			// minutes overflow before widening to long.
			if(iInactivity_timeout > 0){
				if(sServerType.equals("2.5")){
					/**
					 * convert iInactivity_timeout into milliseconds for eas 2.5
					 * (i.e. time stored in minutes)
					 */
					timeout= iInactivity_timeout * 60 * 1000;
				}else{
					/**
					 * convert iInactivity_timeout into milliseconds for other eas versions
					 * (i.e. time stored in seconds)
					 */
					timeout= iInactivity_timeout * 1000;
				}
			}
			else{
				// Without an inactivity timeout, REMEMBER_PIN values 1, 3 and 5 are minutes (3
				// gives 180000 ms); any other value leaves timeout at 0.
				if(iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)
					timeout= iPromptPin * 60 * 1000;
			}
	    	
			mAccountCursor.close();
	    	
			Calendar cal= Calendar.getInstance();
			timeVariant= cal.getTimeInMillis() - pauseTimeout;
	    	// After a screen-off, a prompt needs either a positive INACTIVE_TIME with elapsed time
	    	// reaching the timeout, or INACTIVE_TIME of -1 with REMEMBER_PIN 1, 3 or 5 and elapsed
	    	// time reaching the timeout. The flag is reset so the next resume uses the other
	    	// branch.
	    	if(flgScreen){
	    		flgScreen = false;
	    		if((iInactivity_timeout > 0 && timeVariant >= timeout) || 
	    				(iInactivity_timeout==-1 && timeVariant >= timeout && 
	    				(iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5))){
	    			EASSync.bPinEntry = true;
	    			// The wipe counter is set to 3 only when it is still -1, so a running count is
	    			// kept.
	    			if(EASSync.iDeviceWipe == -1)
	    				EASSync.iDeviceWipe = 3;
	    			EASSync.iPass_Exp = 1;
				   	Intent iAccount = new Intent(this,PausePinEntry.class);
					startActivityForResult(iAccount, 25);
	    		}
	    	}
	    	else
	    	{
				// Otherwise a prompt follows for REMEMBER_PIN 0 on every resume, and for 24 when
				// LAST_LOGIN differs from today's day of month (for example "6" on the 7th). It
				// also follows for 1, 3 or 5 once the timeout elapses: with INACTIVE_TIME 0 and
				// REMEMBER_PIN 3, a 200000 ms gap exceeds 180000 ms and prompts.
				if(iPromptPin == 0 || (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))) ||
						(timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5))){
					EASSync.bPinEntry = true;
					if(EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
				   	Intent iAccount = new Intent(this,PausePinEntry.class);
					startActivityForResult(iAccount, 25);
	    		}
	    	}
		}catch(Exception e){
	    	e.printStackTrace();
	    }finally{
	    	// The normal path already closed the cursor, so it is closed here only when an
	    	// exception came first.
	    	if(mAccountCursor != null && !mAccountCursor.isClosed())
	    		mAccountCursor.close();
	    	if(acd != null)
	    		acd.close();
	    }
	}
	
	@Override
    protected void onPause()
	{
		super.onPause();
		// isFinishing is read here while it still reflects whether finish() was called.
		isFinish = isFinishing();
		// The shared flag tells the next onResume to run pause().
		EASSync.flgOnPause = true;
		Calendar cal= Calendar.getInstance();
		// To get date
		cal.setTime(cal.getTime());
		pauseTimeout= cal.getTimeInMillis();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
        //unregister the device wipe receiver..
        try{
        	unregisterReceiver(mWipeReceiver);
        }catch(Exception e){}
	}
	
	@Override
    protected void onResume()
	{ 
		super.onResume();
        //register to receive the device wipe broadcast..
        registerReceiver(mWipeReceiver, new IntentFilter(
        		"com.galmeren.eas.remotewipe"));
		
		//register the screen off/on receiver..
		IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// One receiver is registered under two filters; a single unregisterReceiver call removes
		// both.
		registerReceiver(mReceiver, screenOnFilter);
		IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, screenOffFilter);
		
		// The flag is cleared before pause() runs, so one onPause triggers at most one check.
		if(EASSync.flgOnPause)
		{
			EASSync.flgOnPause = false;
			pause();
		}
	}

	@Override
	protected void onDestroy()
	{
		// The in-app flag is cleared only when the activity is destroyed without having been
		// finished.
		if(!isFinish)
			StringUtil.flgInsideApp = false;
		
		try{
			unregisterReceiver(mReceiver);
		}catch(Exception e){}
		super.onDestroy();
	}
	
	
	// Screen ON/OFF Receiver.
	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		// Only the latest screen state is kept: if the screen goes off and back on before
		// resuming, flgScreen is false and the non-screen rules apply.
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
				flgScreen = true;
			else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
				flgScreen = false;
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//unregister the screen off/on receiver..
		switch (keyCode) {
			// Back removes the screen receiver before the default handling closes the activity.
			case KeyEvent.KEYCODE_BACK:
				try{
					unregisterReceiver(mReceiver);
				}catch(Exception ee){}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * This broadcast receiver is triggered when there is a remote device wipe.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			//finish the current activity..
			finish();
			// A remote wipe also clears the in-app flag and moves menu counter 3 back to 1.
			StringUtil.flgInsideApp = false;
			if(EASSync.iMenuCounter == 3)
				EASSync.iMenuCounter = 1;
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try
		{
			// Results arrive before onResume, and returning from a picker or the PIN screen paused
			// this activity. Clearing the flag stops onResume from running the PIN check again.
			EASSync.flgOnPause = false;
			Uri uri = null;
			// While a wipe is flagged, any returning result just closes the screen.
			if(PolicyHandler.flgWipe)
			{
				//unregister the screen off/on receiver..
				try{
					unregisterReceiver(mReceiver);
				}catch(Exception ee){}
				finish();
			}
			else
			{
				log(" requestCode "+requestCode);
				switch (requestCode) {
				case Set_Ringtone:
					AccountDAO acd = new AccountDAO(mContext);
					try {
						// A cancelled picker changes nothing; choosing silence returns a null URI,
						// which is stored as an empty string.
						if (resultCode == RESULT_OK) {
							try {
								uri = intent
										.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
								if (uri != null) {
									ringToneUri = uri.toString();
								} else {
									ringToneUri = "";
								}
								if(ringToneUri == null)
									ringToneUri = "";
									
								// The mail tone is saved at once, whatever Set or Cancel does
								// later.
								String[] KEY = { "MAIL_ALERT_TONE" };
								String[] VALUES = { ringToneUri };
								acd.update(mContext, "DB_EAS_SETTINGS"
										+ AccountUtils.ihashCode(), KEY, VALUES);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} finally {
						if (acd != null)
							acd.close();
					}
					break;
				case Set_CalRingtone:
					if (resultCode == RESULT_OK) {
						try {
							uri = intent
									.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
							if (uri != null) {
								ringCalendarToneUri = uri.toString();
							} else {
								ringCalendarToneUri = "";
							}
							if(ringCalendarToneUri == null)
								ringCalendarToneUri = "";
								
							// The calendar tone goes to the same preferences file that onCreate
							// reads.
							SharedPreferences ace = mContext.getSharedPreferences("ACCOUNTSETS"+ AccountUtils.ihashCode(),
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = ace.edit();
							editor.putString("CAL_TONE", ringCalendarToneUri);
							editor.commit();
						} catch (Exception e) {
						}
					}
					break;
				case Set_TaskRingtone:
					if (resultCode == RESULT_OK) {
						try {
							uri = intent
									.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
							if (uri != null) {
								ringTaskToneUri = uri.toString();
							} else {
								ringTaskToneUri = "";
							}
							if(ringTaskToneUri == null)
								ringTaskToneUri = "";
								
							String[] KEY = { "CAL_ALERT_TONE" };
							String[] VALUES = { ringTaskToneUri };
							SharedPreferences ace = mContext.getSharedPreferences("ACCOUNTSETS"+ AccountUtils.ihashCode(),
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = ace.edit();
							// Only TASK_TONE is written; the key and value arrays above are not
							// used.
							editor.putString("TASK_TONE", ringTaskToneUri);
							editor.commit();
						} catch (Exception e) {
						}
					}
					break;
				// When the PIN screen returns, the activity closes only if a wipe was flagged.
				case 25:
					if(PolicyHandler.flgWipe)
					{
						//unregister the screen off/on receiver..
						try{
							unregisterReceiver(mReceiver);
						}catch(Exception ee){}
						finish();
					}
					break;
				}
			}
		}catch(Exception e){}
	}
	
	/**
	 * Messages passed here produce no output.
	 */
	private void log(String message)
	{
	}

}
