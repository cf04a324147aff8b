/*
 * Asks for a PIN and unlocks the account whose stored PIN matches it. The typed PIN is looked up
 * in a PIN-to-EMAIL map built from each account's table. A match selects that account and records
 * the login day. It then either finishes with RESULT_OK or, when the current account has a pending
 * new policy, opens PinPrompt for a new PIN. Wrong PINs raise a wrong-PIN counter held in EASSync,
 * shared with other screens. Below the limit it shows a warning; at the limit it hands over to
 * PasswordEntry. Every child activity's return is resolved in onActivityResult, and a remote-wipe
 * broadcast closes the screen while it is registered.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.AccountHandler;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * Returns RESULT_OK when unlocked and RESULT_CANCELED when closed with Back.
 */
public class PinEntry extends Activity {
	/**
	 * Dialog id passed to showDialog(int); onCreateDialog builds the matching dialog.
	 */
	private static final int WRONGPIN = 2;
	/**
	 * Maps each stored PIN to its account EMAIL; filled by getAccounts. If two accounts share a
	 * PIN, the one read last wins.
	 */
	private HashMap <String,String> accounts = null;
	Context context;
	/**
	 * Set when a wrong PIN is shown, so the first dialog OK or Cancel afterwards clears the PIN
	 * field once and resets it.
	 */
	boolean flgSec = false;
	final int PASSWORD_PROMPT = 1;
	private Vector<String> pins = null;
	/**
	 * HAS_NEW_POLICY of the current account row; stays -1 until onCreate reads it, and 1 means a
	 * new PIN must be set.
	 */
	private int hasnewPolicy = -1;
	/**
	 * Captured in onPause because onDestroy needs to know whether finish() had been requested.
	 */
	private boolean isFinish;

    public static void log(String msg) {
    }
	@Override
	protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	this.context=this;
    	EASSync.flgOnPause=false;
    	this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.pinentry);
    	if(accounts == null)
    		getAccounts();
    	int iComplexcity = -1;
    	int iPassLength = -1;
		AccountDAO acd = new AccountDAO(context);
		Cursor mAccountCursor = null;
		String mDBOldPin;
        int inComplexcity=-1;
        int inPassLength=-1;
		try {
			// Reads only the first row of the current account's table, for its PIN and password
			// policy values.
			mAccountCursor = acd.select(context,"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			mDBOldPin = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("PIN"));	
			iComplexcity = mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
			iPassLength = mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
			hasnewPolicy = mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("HAS_NEW_POLICY"));
			mAccountCursor.close();
		} finally {
			if (acd != null) {
				acd.close();
			}
		}
        // With a pending policy, the values saved in the CHANGEDPOLICIES preferences replace the
        // database ones.
        if(hasnewPolicy == 1) {
        	SharedPreferences polchanges = context.getSharedPreferences(
        			"CHANGEDPOLICIES"+AccountUtils.ihashCode(), MODE_PRIVATE);
        	inComplexcity=polchanges.getInt("PASS_COMPLEXCITY", -1);
        	inPassLength=polchanges.getInt("MIN_PASS_LENGTH", -1);
    	}
        // If either preference was found, both values are replaced, so a key absent from the
        // preferences becomes -1.
        if(inComplexcity!=-1||inPassLength!=-1){
        	iComplexcity = inComplexcity;
			iPassLength = inPassLength;
        }
    	String msg ="";
    	// Complexity picks the wording: 0 alphanumeric, 1 numeric, 2 numeric_alpha, anything else
    	// the plain label. Example: complexity 1 and length 4 give pin_minimum_msg_1 + "4" +
    	// pin_minimum_msg_numeric.
    	if(iComplexcity == 0)
    		msg = getString(R.string.pin_minimum_msg_1)+iPassLength+getString(R.string.pin_minimum_msg_alphanumeric);
    	else if(iComplexcity == 1)
    			msg = getString(R.string.pin_minimum_msg_1)+iPassLength+getString(R.string.pin_minimum_msg_numeric);
    	else if(iComplexcity == 2)
    		msg = getString(R.string.pin_minimum_msg_1)+iPassLength+getString(R.string.pin_minimum_msg_numeric_alpha);
    	else 
    		msg = getString(R.string.pin_dialog_label);
    	TextView lblPinDIsplay = (TextView)findViewById( R.id.txtPinLabel );
    	lblPinDIsplay.setText(msg);
    	// The text is set but the label stays hidden.
    	lblPinDIsplay.setVisibility(View.GONE);
    	final EditText txtPin = (EditText)findViewById( R.id.editTxtPin );
    	// A numeric stored PIN limits the field to digit input.
    	if(StringUtil.checkNumeric(mDBOldPin)) {
			txtPin.setKeyListener(new DigitsKeyListener());
    	}
    	Button btnOk = (Button)findViewById( R.id.BtnPinDlg );
    	btnOk.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			log("pinentry done button ");
				String mPin=txtPin.getText().toString();
				log("mPin: "+mPin.trim());
				log("mDBOldPin: "+mDBOldPin);
		    	if(accounts == null)
		    		getAccounts();
		    	// The trimmed input must equal a stored PIN exactly; no entry means a wrong PIN.
		    	if(accounts.get(mPin.trim()) == null){
		    		// The counter is static in EASSync, so wrong attempts carry across instances
		    		// of this screen.
		    		EASSync.iDeviceWipeCount++;
		    		log("EASSync.iDeviceWipe: "+EASSync.iDeviceWipe);
		    		log("EASSync.iDeviceWipeCount: "+EASSync.iDeviceWipeCount);
		    		// Example with iDeviceWipe 5: wrong PINs 1 to 4 show the WRONGPIN dialog. The
		    		// 5th makes the count 5, so PasswordEntry opens under request 1.
		    		if(EASSync.iDeviceWipe > EASSync.iDeviceWipeCount){
		    			flgSec = true;
		    			if(EASSync.iDeviceWipe > EASSync.iDeviceWipeCount)	{
		    				showDialog(WRONGPIN);
		    			}	else {
		    				showDialogOk(getString(R.string.pin_mismatch_first)+" "+EASSync.iDeviceWipeCount+" "+getString(R.string.pin_mismatch_second));  
		    			}
		    		}	else {
		    			Intent i = new Intent(context, PasswordEntry.class);
	            		startActivityForResult(i, 1);
		    		}
		    		((EditText)findViewById(R.id.editTxtPin)).requestFocus();
		    	} else {
		    		// The selected account becomes the EMAIL mapped to the entered PIN.
		    		AccountUtils.selectedAccount = accounts.get(mPin.trim());
		    		StringUtil.flgInsideApp = true;
		    		EASSync.flgPinClass = true;
		    		EASSync.iDeviceWipeCount = 0;
		    		log("EASSync.iPass_Exp: "+ EASSync.iPass_Exp);
	    			// Only the day of the month is stored, e.g. the 17th gives "17".
	    			String lst= String.valueOf(Calendar.getInstance().get(Calendar.DATE));
	    			String KEY[] = new String[1];
	    			String VALUES[] = new String[1];
	    			KEY[0]= "LAST_LOGIN";
	    			VALUES[0]= lst;
	    			AccountDAO acd = new AccountDAO(context);
	    			try {
	    				acd.update(PinEntry.this.context,"DB_EAS_ACCOUNT" + AccountUtils.ihashCode(), KEY, VALUES);
	    			} finally {
	    				if (acd != null) {
	    					acd.close();
	    				}
	    			}
	    			KEY = null;
	    			VALUES = null; 
		    		if(EASSync.flgOnPause) //returning from background
		    			EASSync.flgOnPause=false;
	        		// hasnewPolicy was read in onCreate and is not re-read for the account just
	        		// selected.
	        		if(hasnewPolicy == 1) { //new policy requires a new PIN
		    			EASSync.iDeviceWipePassCount = 0;
		    			EASSync.iDeviceWipeCount = 0;
		    			EASSync.bPinEntry=true;
						Intent i = new Intent(context, PinPrompt.class);
 		            	i.putExtra("IS_PIN", true);
						// Request 1 comes back to onActivityResult, which finishes this screen
						// with RESULT_OK.
						startActivityForResult(i,1);
	        		} else {
	        			PinEntry.this.setResult(Activity.RESULT_OK);
	        			PinEntry.this.finish();
	        		}
		    	}
			}
		});
	}
	/**
	 * Shows ProgressView under request 9 and drops the selected account's tables on a background
	 * thread. Then it closes the progress screen, sets PolicyHandler.flgWipe and finishes with
	 * RESULT_OK.
	 */
	private void callResetAccount() {
		EASSync.mIsProgressBarCancelled = false;
		Intent intent = new Intent(this, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.account_reset_info));
		intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(intent, 9);	
		new Thread () {
			public void run () {
				PingHandler.DIRECT_PUSH.put(AccountUtils.selectedAccount, false);
				if(EASSync.poling) {
				}
				AccountHandler.instance().handleDropTables(
						context, AccountUtils.selectedAccount);
				finishActivity(9);
            	EASSync.bPinEntry=false;
				PolicyHandler.flgWipe = true;
				PinEntry.this.setResult(Activity.RESULT_OK);
    			PinEntry.this.finish();
			}
		}.start();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Once a wipe is flagged, any returning child simply closes this screen.
		if(PolicyHandler.flgWipe) {
			PinEntry.this.finish();
		} else {
			switch ( requestCode ) {
		    	// Request 1 (PasswordEntry or PinPrompt) finishes with RESULT_OK whatever
		    	// resultCode the child returned.
		    	case 1:
			    	PinEntry.this.setResult(Activity.RESULT_OK);
        			PinEntry.this.finish();
			    	break;
		    	// Request 25 is the PinPrompt opened after a correct password. PROCESS_ERROR
		    	// passes the child's intent on; otherwise the screen closes only while
		    	// EASSync.bPinEntry is false.
		    	case (25):
		    		if(intent != null){
		    			if(intent.getBooleanExtra("PROCESS_ERROR", false)){
		    				PinEntry.this.setResult(Activity.RESULT_OK, intent);
		    				PinEntry.this.finish();
		    			} else if(!EASSync.bPinEntry){
			    			PinEntry.this.setResult(Activity.RESULT_OK);
		        			PinEntry.this.finish();
		    			}
		    		} else if(!EASSync.bPinEntry){
		    			PinEntry.this.setResult(Activity.RESULT_OK);
	        			PinEntry.this.finish();
		    		}
			    	break;
		    }
		}
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // BACK
    		this.setResult(RESULT_CANCELED);
    		log("pin entry KEYCODE_BACK");
    		PinEntry.this.finish();
            return true;
    	}
        return super.onKeyDown(keyCode, event);
    }
    @Override
	protected  void onPause() {
    	// isFinishing is read here because onDestroy needs the value. A destroy without a finish
    	// request, such as one started by the system, clears flgInsideApp.
    	isFinish = this.isFinishing();
    	super.onPause();
	}
    @Override
    protected  void onDestroy() {   
    	if(!isFinish) {
			StringUtil.flgInsideApp = false;
    	}
    	super.onDestroy();
    }
    /**
     * Overload taking text, unlike Activity.showDialog(int); its OK button clears the PIN field
     * only when flgSec is set.
     */
    void showDialog(String stmt){
    	final AlertDialog dialog = new AlertDialog.Builder(PinEntry.this)
        .setTitle(R.string.security_label)
        .setMessage(stmt)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
     	     	if(flgSec){
     	     		flgSec= false;
     	     		((EditText)findViewById(R.id.editTxtPin)).setText("");
     	     	}
			}
		})
        .create();
		dialog.show();
    }
    /**
     * OK leads to the password dialog; Cancel clears the PIN field when flgSec is set.
     */
    void showDialogYesNo(String stmt){
    	new AlertDialog.Builder(PinEntry.this)
        .setTitle(getString(R.string.security_label))
        .setMessage(stmt)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
                @SuppressWarnings("deprecation")
				public void onClick(DialogInterface dialog, int whichButton) {
                	showPasswordDialog();
                }
            }).setNegativeButton(android.R.string.cancel,
        		new DialogInterface.OnClickListener() {
	                @SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int whichButton) {
	                    if(flgSec){
		     	     		flgSec= false;
		     	     		((EditText)findViewById(R.id.editTxtPin)).setText("");
	                    }
	                }
            }).create().show();
    }
    /**
     * OK opens PasswordEntry under request 1, whose return closes this screen.
     */
    void showDialogOk(String stmt){
    	new AlertDialog.Builder(PinEntry.this)
        .setTitle(getString(R.string.security_label))
        .setMessage(stmt)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent i = new Intent(context, PasswordEntry.class);
        		startActivityForResult(i, 1);
			}
		})
        .create().show();
    }
    /**
     * Compares the typed password, untrimmed, with the trimmed EASSync.sPassword. It posts 0 to
     * mHandler on a match, after resetting the wrong-PIN count, and 1 otherwise.
     */
    void showPasswordDialog(){
		final View textEntryView = LayoutInflater.from(PinEntry.this).inflate(R.layout.password, null);
    	final AlertDialog dialog = new AlertDialog.Builder(PinEntry.this)
        .setTitle(R.string.security_label)
        .setView(textEntryView)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		log("EASSync.sPassword: "+ EASSync.sPassword);
                String sPassword = ((EditText) ((AlertDialog) dialog).findViewById(R.id.password_edit)).getText().toString();
                log("sPassword: "+ sPassword);
                Message msgObj = new Message();
                if(EASSync.sPassword.trim().equals(sPassword)) {
                	EASSync.iDeviceWipeCount=0;
                	msgObj.what = 0;
					mHandler.sendMessage(msgObj);
                } else {
                	msgObj.what = 1;
					mHandler.sendMessage(msgObj);
                }
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) { 
        	}
        }).create();
        dialog.show();
    }
    /**
     * Created with the activity on the main thread, so messages are handled there. Code 0 opens
     * PinPrompt under request 25, code 1 shows a wrong-password dialog.
     */
    Handler mHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
	            case 0: {
			    	Intent i = new Intent(context, PinPrompt.class);
	            	i.putExtra("IS_PIN", true);
	            	startActivityForResult(i,25);
	            	break;
	            }
	            case 1: {
	            	showDialog("Wrong password");
	            	break;
	            }
            }
        }
    };
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case WRONGPIN:
            dialog = new AlertDialog.Builder(PinEntry.this)
            .setTitle("Security")
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(R.string.pin_mismatch)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					((EditText)findViewById(R.id.editTxtPin)).setText("");
				}
			}).create();
        	break;
        default:
            dialog = null;
        }
        return dialog;
    }
    /**
     * Rebuilds the map from scratch: for every listed EMAIL, the first row of that account's table
     * gives its PIN. Any exception is swallowed, leaving a partial or empty map in which every PIN
     * counts as wrong.
     */
    private void getAccounts(){
    	accounts = null;
		AccountDAO acd = new AccountDAO(getApplicationContext());
		Cursor acur = null;
		accounts = new HashMap<String,String>();
		String[] projection = {"EMAIL"};
		AccountsInfo ai = new AccountsInfo(getApplicationContext());
		try {
			acur = ai.select(null, "DB_EAS_ACCOUNTSLIST", projection);
			if (acur.moveToFirst()) {
				do {
					// skip entries containing the 0x1F separator
					if(acur.getString(acur.getColumnIndex("EMAIL")).indexOf(31) < 0) {
					
						Cursor mAccountCursor = acd.select(context, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(acur.getString(acur.getColumnIndex("EMAIL"))));
						// Accounts whose table has no row get no entry.
						if(mAccountCursor.moveToFirst())
							accounts.put(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PIN")), acur.getString(acur.getColumnIndex("EMAIL")));
						mAccountCursor.close();
					}
				} while (acur.moveToNext());
			}
			if (acur != null) {
				acur.close();
			}
		} catch (Exception e) {
		} finally {
			if (acd != null) {
				acd.close();
			}
			if (ai != null) {
				ai.close();
			}
		}
    	log(" accounts  "+accounts);
    }

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Exceptions are ignored, so an unregister with no registration does no harm.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume and removed in onStop, so wipes are heard only while the
		// screen is visible.
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}
	
	/**
	 * A remote-wipe broadcast closes this screen, marks the app as left and resets a menu counter
	 * of 3 to 1.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() { 
		@Override 
		public void onReceive(Context context, Intent intent) {
			PinEntry.this.finish();
			StringUtil.flgInsideApp = false;
			if(EASSync.iMenuCounter == 3)
				EASSync.iMenuCounter = 1;
		}
	};

}
