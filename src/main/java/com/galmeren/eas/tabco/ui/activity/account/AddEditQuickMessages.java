/*
 * Shows a form for creating or editing one quick response text and saves it in the
 * DB_EAS_QUICK_MESSAGES table through EmailDAO. The launching intent picks the mode with the int
 * extra ACTION (0 adds a row, any other value updates the row named by SELECTED_ID) and prefills
 * the text from SELECTED_MSG. OK returns RESULT_OK only after a non-blank text is saved, and
 * Cancel returns RESULT_CANCELED. Across pauses, onPause stores the time and sets
 * EASSync.flgOnPause; the next onResume then calls pause(), which may start PausePinEntry. A wipe
 * broadcast closes the screen.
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
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.email.EmailUtils;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;

/**
 * Act as Add or Edit action for quick response
 * 
 */

public class AddEditQuickMessages extends Activity {
	/**
	 * Key of the int extra that selects the mode; the title label is set only for 0 or 1, but
	 * saving treats every non-zero value as an edit.
	 */
	private static final String ACTION = "ACTION";
	int mSelectedItem;
	Button btnOk, btnCancel;
	/**
	 * Static reference used to build EmailDAO in the OK handler; set in onCreate and cleared in
	 * onDestroy.
	 */
	static Context currentContext;
	EditText txtQuikMsg;
	TextView lblTitle;
	/**
	 * Holds isFinishing() from the last onPause, so onDestroy can tell a finishing close from any
	 * other destroy.
	 */
	private boolean isFinish ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared so the first onResume after creation does not run the PIN timeout check.
		EASSync.flgOnPause = false;
		String title;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_edit_quickmessage);
		currentContext = this;
		mSelectedItem = getIntent().getIntExtra(ACTION, 0);
		final String id= getIntent().getStringExtra("SELECTED_ID");
		final String msg= getIntent().getStringExtra("SELECTED_MSG");
		
		
		lblTitle = (TextView) findViewById(R.id.lblAddEditQuikMsg);
		
		txtQuikMsg = (EditText) findViewById(R.id.editTxtQuickMsg);
		txtQuikMsg.setText(msg);
		// title is kept for the alert shown when the text is blank; any non-zero mode uses the
		// edit string.
		if (mSelectedItem == 0) {
			title = getString(R.string.label_new_quick_message);
		}else{
			title = getString(R.string.label_edit_quick_message);
		}
		
		if (mSelectedItem == 0) {
			lblTitle.setText(R.string.label_new_quick_message);
			txtQuikMsg.setHint(R.string.new_quick_message);
		}else if (mSelectedItem == 1){
			lblTitle.setText(R.string.label_edit_quick_message);
		}
		
		
		
		btnOk = (Button) findViewById(R.id.btnQuikMsgOK);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				EmailDAO emd = new EmailDAO(currentContext);
				try {
					// KEYS and VALUES are parallel arrays: index 0 is the row ID, index 1 the
					// message text.
					String[] KEYS = new String[2];
					KEYS[0] = "ID";
					KEYS[1] = "QUICK_MESSAGES_NAME";
					String[] VALUES = new String[2];
					
					// Length is checked after trimming, so whitespace-only input shows the warning.
					if (txtQuikMsg.getText() != null && txtQuikMsg.getText().toString().trim().length() != 0) {
						int entryName = 0;
						VALUES[1] = txtQuikMsg.getText().toString().trim();
						
						if (mSelectedItem == 0) {
							// The new row's ID is the first one from the row count up that no row has.
							entryName= emd.getRows(AddEditQuickMessages.this, "DB_EAS_QUICK_MESSAGES");
							// Example: with IDs 0, 1 and 3 stored, a count of 3 makes the loop try
							// 3, find it taken and stop at 4.
							while (emd.count(AddEditQuickMessages.this, "DB_EAS_QUICK_MESSAGES", "ID", entryName + "") > 0)
								entryName++;
							VALUES[0] = entryName + "";
							emd.insert("DB_EAS_QUICK_MESSAGES", KEYS, VALUES);
						}else{
							VALUES[0] = id;
							// The ID column is written back with the same id, so only the message
							// text changes.
							emd.update("DB_EAS_QUICK_MESSAGES", KEYS, VALUES, "ID='"+id+"'");
						}
						// Reached only after a successful insert or update; blank input keeps the
						// screen open behind the warning.
						setResult(RESULT_OK);
						finish();
					}else {
						EmailUtils.showAlertDialog(AddEditQuickMessages.this, title, getString(R.string.warning_quick_message));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (emd != null)emd.close();
				}
				
			}
		});

		btnCancel = (Button) findViewById(R.id.btnQuikMsgCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Verify inactivity timeout for pausing and resume Email Main Screen ( RESET THE TIMEOUT PERIOD) (CALLED FROM onResume())
	 */
	boolean flgScreen = false;
	/**
	 * Example: INACTIVE_TIME 5 gives 300000 ms on server type "2.5" and 5000 ms otherwise;
	 * INACTIVE_TIME 0 with REMEMBER_PIN 3 gives 180000 ms. Any other combination leaves the
	 * timeout at 0.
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
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5")) {
					timeout = iInactivity_timeout * 60 * 1000;
				}else {
					timeout = iInactivity_timeout * 1000;	
				}
			}else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
				timeout = iPromptPin * 60 * 1000;
			}
			mAccountCursor.close();
			
			Calendar cal = Calendar.getInstance();
			// Milliseconds since the last onPause stored pauseTimeout.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
			
			// If the screen went off while paused, the PIN is asked for only when the timeout has
			// elapsed: either INACTIVE_TIME is positive, or it is -1 and REMEMBER_PIN is 1, 3 or
			// 5. The flag is reset either way.
			if (flgScreen){
				flgScreen = false;
				if (iInactivity_timeout > 0 && timeVariant >= timeout || iInactivity_timeout == -1 && timeVariant >= timeout
						&& (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)){
					EASSync.bPinEntry = true;
					// The wipe counter is set only when it is -1, so a value already in progress
					// is kept.
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					
					Intent iAccount = new Intent(AddEditQuickMessages.this, PausePinEntry.class);
					// Request code 25 is handled in onActivityResult.
					startActivityForResult(iAccount, 25);
				}
			}else if (iPromptPin == 0 || iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))
					|| timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)){
				EASSync.bPinEntry = true;
				if (EASSync.iDeviceWipe == -1) {
					EASSync.iDeviceWipe = 3;
				}
				EASSync.iPass_Exp = 1;
				
				Intent iAccount = new Intent(AddEditQuickMessages.this, PausePinEntry.class);
				startActivityForResult(iAccount, 25);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Closes the cursor here only when an exception skipped the earlier close.
			if (mAccountCursor != null && !mAccountCursor.isClosed())mAccountCursor.close();
			if (acd != null)acd.close();
		} 
	}
	

	/**
	 *  BROADCAST RECEIVER INSTANCES
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A wipe broadcast closes this screen and marks the app as left.
			finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3) {
				EASSync.iMenuCounter = 1;
			}
		}
	};
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// flgScreen is read and reset by pause() to choose which PIN rule applies.
			if (intent.getAction().equals("android.intent.action.SCREEN_OFF")){
				flgScreen = true;
		    }else if(intent.getAction().equals("android.intent.action.SCREEN_ON")) {
				flgScreen = false;
		    }
			
		}
	};
	
	/***
	 * Time in milliseconds when the activity was last paused
	 */
	long	pauseTimeout 		= 0;
	
	@Override
	protected void onPause() {
		super.onPause();
		isFinish = isFinishing();
				
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		// Stored so the next resume can measure how long the screen was paused.
		pauseTimeout = cal.getTimeInMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Failures such as the receiver not being registered are ignored.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The wipe receiver is registered on each resume and removed in onStop. The screen
		// receiver is removed only in onDestroy, on the back key, or after a wipe.
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(mReceiver, filter);   
        IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter1);
		// The check runs only on a resume that follows a pause; onCreate and onActivityResult
		// clear the flag, so returning from PIN entry does not prompt again.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}
	}

	@Override
	protected void onDestroy() {
		// The app is marked as left only when the last pause was not part of finishing.
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {}
		// Cleared only while it still refers to this instance, so a newer instance's context is
		// kept.
		if (currentContext == this) {
			currentContext = null;
		}
		super.onDestroy();
	}

	/**
	 *  Unregisters the screen receiver when the back key is pressed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				unregisterReceiver(mReceiver);
			}catch (Exception e) {
			}
			break;
		}
		
		// The back key still goes to the default handling, so the screen closes as usual.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Result from the PIN entry activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			EASSync.flgOnPause = false;
			// When a wipe is flagged, the screen closes whatever the request code.
			if (PolicyHandler.flgWipe) {
				try {
					unregisterReceiver(mReceiver);
				}catch (Exception e) {
				}
				finish();
			}else {
				switch (requestCode) {
				//ACTIVITY RESULT FROM PIN ENTER SCREEN
				case 25:
					if (PolicyHandler.flgWipe) {
						try {
							unregisterReceiver(mReceiver);
						} catch (Exception e) {
						}
						finish();
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			// Errors while handling the result are dropped silently.
			return;
		}
	}	
}
