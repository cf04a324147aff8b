/*
 * Shows an out-of-office form with an internal and an external reply text and two external-sender
 * checkboxes, and returns the edited values to the caller as a result intent. The form is filled
 * either from the launching intent's extras or from the shared SettingsExpList.vOOF vector. While
 * the screen is visible it also applies the account's PIN lock: onPause records the time and
 * raises EASSync.flgOnPause, and onResume then calls pause(), which reads the account row and may
 * start PausePinEntry. A screen on/off receiver feeds the flgScreen flag that this decision uses,
 * and a remote-wipe broadcast closes the screen.
 */
package com.galmeren.eas.tabco.ui.activity.account;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;

public class OutOfOfficeSettings extends Activity {

    /**
     * Holds the value of isFinishing() taken in onPause; onDestroy clears StringUtil.flgInsideApp
     * only when it is false, that is, when the activity is destroyed without having been finishing
     * at pause.
     */
    private boolean isFinish;
    private boolean isInsideOrg =false;
    private boolean isKnwnExternalSenders=false;
    private boolean isUnKnwnExternalSenders=false;
    String mIntTxtMsg=null;
    String mExtTxtMsg=null;

    /**
     * Wall-clock milliseconds of the last onPause; pause() subtracts it from the current time to
     * get how long the screen was away.
     */
    long pauseTimeout = 0;
    /**
     * Set by mReceiver on screen off and cleared on screen on; pause() clears it once used, so a
     * later resume falls back to the other set of rules.
     */
    boolean flgScreen = false;

    /**
     * Registered in onResume for both screen actions and unregistered in several places, each
     * inside a try/catch because unregisterReceiver throws when the receiver is not registered.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                flgScreen = true;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                flgScreen = false;
            }
        }

    };

    /**
     * Fires on the app's remote-wipe broadcast, closes this screen and resets EASSync.iMenuCounter
     * from 3 to 1.
     */
    BroadcastReceiver mWipeReceiver  = new BroadcastReceiver()  {
        @Override
        public void onReceive(Context context, Intent intent)  {
            finish();
            StringUtil.flgInsideApp = false;
            if (EASSync.iMenuCounter == 3) {
                EASSync.iMenuCounter = 1;
            }
        }
    };
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared here so that the first onResume does not run the PIN check.
        EASSync.flgOnPause = false;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.oof_settings);

        final EditText eTextInternal = (EditText)findViewById(R.id.editTextInternal);
        final EditText eTextExternal = (EditText)findViewById(R.id.editTextExternal);
        
        eTextInternal.setHint(R.string.editTextInternal);
        eTextExternal.setHint(R.string.editTextExternal);
        final CheckBox extKnwnSenders = (CheckBox)findViewById(R.id.chckofsetExterK);
        final CheckBox extUnKnwnSenders = (CheckBox)findViewById(R.id.chckofsetExterUk);

        boolean oof = getIntent().getBooleanExtra("OOF_ENABLED", false);
        boolean isAlreadySet = getIntent().getBooleanExtra("ALREADY_SET", false);


        // When the caller already holds settings, the checkbox states and texts come straight from
        // the extras and the checkboxes keep their default enabled state; otherwise the checkboxes
        // are enabled only if OOF_ENABLED is true, and the values come from vOOF.
        if(isAlreadySet){
            extKnwnSenders.setChecked(getIntent().getBooleanExtra("EXTERNAL_KNOWN_SENDER", false)) ;
            extUnKnwnSenders.setChecked(getIntent().getBooleanExtra("EXTERNAL_UNKNOWN_SENDER", false)) ;
            eTextInternal.setText(getIntent().getStringExtra("INTERNAL_MSG"));
            eTextExternal.setText(getIntent().getStringExtra("EXTERNAL_MSG")); 
        } else {
            if (oof){
                extKnwnSenders.setEnabled(true);
                extUnKnwnSenders.setEnabled(true);
            }
            else{
                extKnwnSenders.setEnabled(false);
                extUnKnwnSenders.setEnabled(false);
            }

            // vOOF is read by fixed index, so when it is non-empty it must hold at least 14
            // elements. Index 3 equal to "1" lets a non-blank index 5 become the internal text,
            // and indexes 7 and 11 equal to "1" tick the known and unknown checkboxes. Indexes 9
            // and then 13 fill the external text, so a non-blank 13 overrides 9.
            if (SettingsExpList.vOOF.size() > 0) {
            if (SettingsExpList.vOOF.elementAt(3).toString().trim().equals("1")) {
                if(SettingsExpList.vOOF.elementAt(5).toString().trim().length()>0)
                     eTextInternal.setText(SettingsExpList.vOOF.elementAt(5).toString());
            }
            if (SettingsExpList.vOOF.elementAt(7).toString().trim().equals("1")) {
                extKnwnSenders.setChecked(true);
            }

            if ((SettingsExpList.vOOF.elementAt(9).toString().trim().length() > 0)) {
                eTextExternal.setText(SettingsExpList.vOOF.elementAt(9).toString());
            }
            if (SettingsExpList.vOOF.elementAt(11).toString().trim().equals("1")) {
                extUnKnwnSenders.setChecked(true);
            }
            if ((SettingsExpList.vOOF.elementAt(13).toString().trim().length() > 0)) {
                if(SettingsExpList.vOOF.elementAt(13).toString().trim().length()>0)
                   eTextExternal.setText(SettingsExpList.vOOF.elementAt(13).toString());
            }
            }
        }
        
        // The click handlers only copy the checkbox state into fields and move focus; the result
        // intent reads the checkboxes directly.
        extKnwnSenders.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(extKnwnSenders.isChecked()){
                  isKnwnExternalSenders = true;
				  if(isInsideOrg) {
				  }
                }
				else{
		          isKnwnExternalSenders = false;
				}
				extKnwnSenders.requestFocusFromTouch();	
			}			
		});
        extUnKnwnSenders.setOnClickListener(new View.OnClickListener(){
        @Override
			public void onClick(View v) {
            	if(extUnKnwnSenders.isChecked()){
            		isUnKnwnExternalSenders =true;
            		if(isKnwnExternalSenders){
            		}
                        }
            	else{
            		isUnKnwnExternalSenders =false;
            	}
            	extUnKnwnSenders.requestFocusFromTouch();    	            	
			}            
        });
       
       
        Button btnSet=(Button)findViewById(R.id.btnoffStSet);
        // Unregisters the screen receiver before finishing, then returns both texts and both
        // checkbox states with RESULT_OK; SENDER_INSIDE is always true.
        btnSet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       try{
                         OutOfOfficeSettings.this.unregisterReceiver(mReceiver);
                        }
                         catch(Exception ex){}
                         mIntTxtMsg = eTextInternal.getText().toString();
                        mExtTxtMsg = eTextExternal.getText().toString();
                        Intent i = new Intent();
                        i.putExtra("INTERNAL_MSG", mIntTxtMsg);
                        i.putExtra("EXTERNAL_MSG", mExtTxtMsg);
                        i.putExtra("SENDER_INSIDE", true);
                        i.putExtra("EXTERNAL_KNOWN_SENDER", extKnwnSenders.isChecked());
                       i.putExtra("EXTERNAL_UNKNOWN_SENDER", extUnKnwnSenders.isChecked());
                        setResult(RESULT_OK, i);
                        finish();
                    }
        });

        Button btnCancel = (Button)findViewById(R.id.btnoffStCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            OutOfOfficeSettings.this.unregisterReceiver(mReceiver);
                        }
                        catch(Exception ex){}
                        // Cancel returns no data to the caller.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
        });
    }

	/**
	 * Decides from the single account row whether coming back to this screen needs a PIN; it runs
	 * only from onResume after an onPause.
	 */
	void pause() {
        AccountDAO acd = new AccountDAO(this);
        Cursor mAccountCursor = null;
        try {
            mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());  
            mAccountCursor.moveToFirst();
            String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
            int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
            int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
            String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
            long timeout = 0; 
            // Worked through, the timeout is in milliseconds. INACTIVE_TIME 5 gives 300000 when
            // the server type is "2.5" and 5000 otherwise. With no inactivity timeout,
            // REMEMBER_PIN 1, 3 or 5 gives 60000, 180000 or 300000, and any other value leaves 0.
            if (iInactivity_timeout > 0) {
                // Protocol 2.5 stores the inactivity timeout in minutes, later ones in seconds
                if (sServerType.equals("2.5"))
                    timeout =  iInactivity_timeout * 60  * 1000;
                else
                    timeout =  iInactivity_timeout * 1000;
            } else {
                if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)
                    timeout =  iPromptPin * 60  * 1000;
            }
            mAccountCursor.close();

            Calendar cal = Calendar.getInstance();
            // Milliseconds since the last onPause: for example, paused at 1000000 and resumed at
            // 1200000 gives 200000, which does not reach a 300000 timeout.
            long timeVariant =  cal.getTimeInMillis() - pauseTimeout;

            // After a screen-off, only the timeout matters: a prompt needs either a positive
            // INACTIVE_TIME and enough elapsed time, or INACTIVE_TIME of -1 with REMEMBER_PIN 1, 3
            // or 5 and enough elapsed time.
            if (flgScreen) {
                flgScreen = false;
                if ((iInactivity_timeout > 0 && timeVariant >= timeout)||
                        (iInactivity_timeout == -1 && timeVariant >= timeout &&
                        (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5))) {
                    // Both prompt paths set the same shared state: bPinEntry on, iDeviceWipe
                    // defaulted to 3 while it is still -1, and iPass_Exp 1. PausePinEntry then
                    // starts under request code 25.
                    EASSync.bPinEntry = true;
                    if(EASSync.iDeviceWipe == -1) {
                        EASSync.iDeviceWipe =  3;
                    }
                    EASSync.iPass_Exp = 1;
                    Intent iAccount = new Intent(this, PausePinEntry.class);
                    startActivityForResult(iAccount, 25);
                }
            } else if (iPromptPin == 0 ||
                    (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DATE)))) ||
                    (timeVariant >= timeout &&
                    (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5))) {
                // Without a screen-off, REMEMBER_PIN 0 always prompts, 24 prompts when LAST_LOGIN
                // differs from today's day of the month, and 1, 3 or 5 prompt once the elapsed
                // time reaches the timeout.
                EASSync.bPinEntry = true;
                if(EASSync.iDeviceWipe == -1) {
                    EASSync.iDeviceWipe =  3;
                }
                EASSync.iPass_Exp = 1;
                Intent iAccount = new Intent(this, PausePinEntry.class);
                startActivityForResult(iAccount, 25);
            }
        } catch(Exception e) {
            // Any failure while reading the row, such as an empty cursor, is printed and skips the
            // prompt.
            e.printStackTrace();
        }  finally {
            // On success the cursor is already closed above, so this closes it only when an
            // exception came first.
            if (mAccountCursor != null && !mAccountCursor.isClosed()) {
                mAccountCursor.close();
            }
            if (acd != null) {
                acd.close();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFinish = isFinishing();
        // The flag together with the timestamp arms the check that onResume runs.
        EASSync.flgOnPause = true;
        Calendar cal = Calendar.getInstance();
        cal.setTime(cal.getTime());
        pauseTimeout =  cal.getTimeInMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Paired with the registration in onResume.
            unregisterReceiver(mWipeReceiver);
        } catch(Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
        
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(mReceiver, filter);

        IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter1);

        // This is true only after an onPause that onCreate or onActivityResult has not cleared, so
        // coming back from PausePinEntry does not prompt again at once.
        if (EASSync.flgOnPause) {
            EASSync.flgOnPause = false;
            pause();
        }

    }

    @Override
    protected void onDestroy() {
        if (isFinish == false) {
            StringUtil.flgInsideApp = false;
        }
        
        try {
        	unregisterReceiver(mReceiver);
        } catch(Exception e) { }
        
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            // Back unregisters the screen receiver and then falls through to the default break;
            // every key still goes to the superclass.
            case KeyEvent.KEYCODE_BACK:
                try {
                    unregisterReceiver(mReceiver);
                } catch(Exception ex) {
                }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            default:
            	break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
        	EASSync.flgOnPause = false;
            // A wipe flagged while the PIN screen was open closes this screen; the case for
            // request code 25 repeats the same check.
            if (PolicyHandler.flgWipe == true) {
                try {
                    unregisterReceiver(mReceiver);
                } catch(Exception e) {
                }
                finish();
            } else {
                switch(requestCode) {
                    case 25:
                        if (PolicyHandler.flgWipe == true) {
                            try {
                                unregisterReceiver(mReceiver);
                            } catch(Exception e) {
                            }
                            finish();
                        }
                        break;
                }
            }
        } catch(Exception e) {
        }
    }
    /**
     * Empty logging hook.
     */
    private static void log(String msg) {
    }
}
