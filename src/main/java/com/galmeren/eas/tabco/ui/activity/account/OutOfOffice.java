/*
 * Shows and edits the current account's out-of-office auto-reply. onCreate seeds the checkbox,
 * radio buttons and the message and date fields from the stored SettingsExpList.vOOF values. The
 * settings and date-picker screens send their choices back through onActivityResult. OK opens a
 * progress screen and runs handlesetOOFResponse on a worker thread, which calls
 * EASController.setOOFSettings and posts the outcome to mHandler on the UI thread. mHandler shows
 * a dialog or retries once. Separately, onPause stamps the time, a screen-off receiver sets a
 * flag, and onResume calls pause() to decide whether to demand PIN re-entry; a wipe broadcast
 * closes the screen.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;

public class OutOfOffice extends Activity {
	Context currentcontext;
	CheckBox cbEnabled;
	private boolean isFinish;
	Application mApplication;
	/**
	 * isEnabled is set only when OK is pressed with the None radio checked, and is never cleared
	 * afterwards; it turns a checked box into state 1 rather than 2 in handlesetOOFResponse.
	 * isSettingsSet becomes true only after the settings screen returns data.
	 */
	boolean isEnabled = false,isSettingsSet = false;
	String mInternalMsg = "",mExternalMsg = "";
	boolean mInsideSender = false,mExtKnownSender = false,mExtUnknownSender = false;
	/**
	 * The state value sent to the server: 0 is off, 1 is on with the None choice, 2 is on with the
	 * Custom choice. The click handlers update it, and handlesetOOFResponse recomputes it when
	 * flgNoChange is false.
	 */
	int oOFState = 0;
	String mStartDate= "",mEndDate= "",mStartTime= "",mEndTime= "";
	protected static final int OUTOFOFFICESETTINGS = 0;
	protected static final int OUTOFOFFICEDATEPICKER = 1;
	/**
	 * The last values returned by the date picker. They are passed back to the picker so that it
	 * reopens on the previous choice, and they stay empty until the picker has returned once.
	 */
	String tempStartDate= "",tempEndDate= "",tempStartTime= "",tempEndTime= "";
	/**
	 * Set by mHandler before a retry, so that the next worker run calls handlePolicy before
	 * resending the settings.
	 */
	boolean flg449 = false;
	/**
	 * Limits the error-driven resend to one per OK press; the OK handler clears it.
	 */
	boolean oofRetried = false;
	Account account = null;
	/**
	 * Set only after a successful update, so that closing the dialog also closes this screen.
	 */
	boolean oof = false;
	 /**
	  * Wall-clock milliseconds taken in onPause; pause() subtracts this value from the current
	  * time to get how long the screen was away.
	  */
	 long pauseTimeout = 0L;
	  /**
	   * flgScreen is true after a screen-off broadcast, which puts pause() on its stricter branch.
	   * flgNoChange is true once Custom has been clicked, and makes handlesetOOFResponse send the
	   * picked date range instead of the stored one.
	   */
	  boolean flgScreen = false;
 	  boolean flgNoChange = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared so that the first onResume after creation does not run the PIN check in pause().
		EASSync.flgOnPause = false;
		account= SettingsExpList.mAccount;
		 isSettingsSet = false;
		currentcontext = this;
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mApplication = this.getApplication();
		setContentView(R.layout.oof_layout);
		cbEnabled = (CheckBox) findViewById(R.id.checkBoxEnabled);
		final RadioButton buttonNone = (RadioButton) findViewById(R.id.RadioButtonNone);
		final RadioButton buttonCustom = (RadioButton) findViewById(R.id.RadioButtonCustom);
		final Button btnSettings = (Button)findViewById(R.id.btnSettingsGeneral);
		log("vOOF: " + SettingsExpList.vOOF);
		if(SettingsExpList.vOOF.size() > 0) {
			// Element 1 holds the stored state; any value other than "0" counts as enabled.
			if (!SettingsExpList.vOOF.elementAt(1).trim().equals("0")) {
				cbEnabled.setChecked(true);
				oOFState = 1;
			}
		}
		
		if (SettingsExpList.vOOF.size() > 0) setDateTime();
		flgNoChange = false;
		if(cbEnabled.isChecked()){
			buttonNone.setEnabled(true);
			buttonCustom.setEnabled(true);
			 // Reached only after the box was checked from a non-empty vector. A stored "1"
			 // selects None; otherwise a non-empty start time at element 15 selects Custom. Only
			 // when neither holds is the settings button enabled here.
			 if (SettingsExpList.vOOF.elementAt(1).trim().equals("1")) {
				buttonNone.setChecked(true);
			} else if (SettingsExpList.vOOF.elementAt(15).trim().length() > 0) {
				buttonCustom.setChecked(true);
			} else {
				btnSettings.setEnabled(true);
			}
		}else{
			buttonNone.setEnabled(false);
			buttonCustom.setEnabled(false);
			btnSettings.setEnabled(false);
		}
		
		cbEnabled.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				log("cbEnabled.isChecked(): " + cbEnabled.isChecked());
				if(cbEnabled.isChecked()){
					buttonNone.setEnabled(true);
					buttonCustom.setEnabled(true);
					buttonNone.requestLayout();
					btnSettings.setEnabled(true);
					// Turning the feature on with no radio selected falls back to None, so a state
					// always has a matching radio.
					if(!buttonNone.isChecked() && !buttonCustom.isChecked()){
						buttonNone.setChecked(true);
					}
					oOFState = 1;
				}else{
					buttonNone.setEnabled(false);
					buttonCustom.setEnabled(false);
					btnSettings.setEnabled(false);
					 oOFState = 0;
				}
				cbEnabled.requestFocusFromTouch();
			}
		});	
		buttonCustom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oOFState = 2; 
				// From here on, handlesetOOFResponse builds the dates from the picker fields
				// rather than from the stored vector.
				flgNoChange = true;
 			 	buttonNone.setChecked(false);
				Intent iDatePicker = new Intent(OutOfOffice.this,
						OutOfOfficeDatePicker.class);
				iDatePicker.putExtra("START_DATE", tempStartDate);
				iDatePicker.putExtra("END_DATE", tempEndDate);
				iDatePicker.putExtra("START_TIME", tempStartTime);
				iDatePicker.putExtra("END_TIME", tempEndTime);
				startActivityForResult(iDatePicker, OUTOFOFFICEDATEPICKER);
				buttonCustom.requestFocusFromTouch();
			}
		});
		buttonNone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oOFState = 1; 
 			 	buttonNone.setChecked(true);
				buttonCustom.setChecked(false);
				buttonNone.requestFocusFromTouch();
			}
		});
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iOutOfOfcSettings = new Intent(OutOfOffice.this,
						OutOfOfficeSettings.class);
				// Messages are passed only after the settings screen has returned once. Values
				// that setDateTime loaded from the vector are not passed, because only a settings
				// result sets isSettingsSet.
				iOutOfOfcSettings.putExtra("ALREADY_SET", isSettingsSet);
				if (isSettingsSet == true) {
					iOutOfOfcSettings.putExtra("INTERNAL_MSG", mInternalMsg);
					iOutOfOfcSettings.putExtra("EXTERNAL_MSG", mExternalMsg);
					iOutOfOfcSettings.putExtra("SENDER_INSIDE", mInsideSender);
					iOutOfOfcSettings.putExtra("EXTERNAL_KNOWN_SENDER",
							mExtKnownSender);
					iOutOfOfcSettings.putExtra("EXTERNAL_UNKNOWN_SENDER",
							mExtUnknownSender);
				}
				iOutOfOfcSettings.putExtra("OOF_ENABLED", cbEnabled.isChecked());
				startActivityForResult(iOutOfOfcSettings, OUTOFOFFICESETTINGS);
				btnSettings.requestFocus();
			}
		});
		Button btnOk = (Button) findViewById(R.id.btnOofOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(buttonNone.isChecked()) {
					isEnabled = true;
					}
				// Resetting the retry flag gives each OK press its own single resend for a
				// provisioning or sync-not-enabled reply.
				oofRetried = false;
				callSetOOF();
			}
		});
		Button btnCancel = (Button) findViewById(R.id.btnOofCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// unregisterReceiver throws IllegalArgumentException when the receiver is no
					// longer registered, so the exception is swallowed.
					unregisterReceiver(mReceiver);
				}catch(Exception e){}
				OutOfOffice.this.setResult(RESULT_CANCELED);
				OutOfOffice.this.finish();
			}
		});
	}
	
	  /**
	   * Decides whether to show PausePinEntry after a pause. It reads the account row for the PIN
	   * mode, the inactivity limit, the server type and the last login day. A positive limit is
	   * minutes for server type "2.5" and seconds otherwise: a limit of 5 gives 300000 ms or 5000
	   * ms. With no positive limit, PIN modes 1, 3 and 5 give that many minutes, so mode 3 gives
	   * 180000 ms. Every other case leaves the timeout at 0.
	   */
	  void pause() {
	        AccountDAO acd = new AccountDAO(this);
	        Cursor mAccountCursor = null;
	        try {
	            mAccountCursor = acd.select(
	                    this,
	                    "DB_EAS_ACCOUNT"
	                            + AccountUtils.ihashCode());
	            mAccountCursor.moveToFirst();
	            String sLastLogin = mAccountCursor.getString(mAccountCursor
	                    .getColumnIndexOrThrow("LAST_LOGIN"));

	            int iPromptPin = mAccountCursor.getInt(mAccountCursor
	                    .getColumnIndexOrThrow("REMEMBER_PIN"));

	            int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor
	                    .getColumnIndexOrThrow("INACTIVE_TIME"));
	            String sServerType = mAccountCursor.getString(mAccountCursor
	                    .getColumnIndexOrThrow("SERVER_TYPE"));

	            long timeout = 0l;
	            if (iInactivity_timeout > 0) {
	                if (sServerType.equals("2.5"))
	                    timeout = iInactivity_timeout * 60 * 1000;
	                else
	                    timeout = iInactivity_timeout * 1000;
	            } else {
	                if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
	                    timeout = iPromptPin * 60 * 1000;
	                }
	            }

	            mAccountCursor.close();
	            Calendar cal = Calendar.getInstance();
	            long timeVariant = cal.getTimeInMillis() - pauseTimeout;
	            // After a screen-off, only an elapsed timeout prompts, and the flag is consumed.
	            // Otherwise mode 0 always prompts, and mode 24 prompts when the stored last-login
	            // value differs from today's day of the month.
	            if (flgScreen) {
	                flgScreen = false;
	                if ((iInactivity_timeout > 0 && timeVariant >= timeout)
	                        || (iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin == 1
	                                || iPromptPin == 3 || iPromptPin == 5))) {
	                    EASSync.bPinEntry = true;
	                    // -1 appears to mean no wipe state is recorded yet. Only in that case is 3
	                    // written, so an existing value is left alone.
	                    if (EASSync.iDeviceWipe == -1) {
	                        EASSync.iDeviceWipe = 3; // Pin Entry
	                    }
	                    EASSync.iPass_Exp = 1;
	                    Intent iAccount = new Intent(this, PausePinEntry.class);
	                    startActivityForResult(iAccount, 25);
	                }
	            } else if (iPromptPin == 0
	                    || (iPromptPin == 24 && !sLastLogin.equals(String
	                            .valueOf(cal.get(Calendar.DATE))))
	                    || (timeVariant >= timeout
	                    && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5))) {
	                EASSync.bPinEntry = true;
	                if (EASSync.iDeviceWipe == -1) {
	                    EASSync.iDeviceWipe = 3; // Pin Entry
	                }
	                EASSync.iPass_Exp = 1;
	                Intent iAccount = new Intent(this, PausePinEntry.class);
	                startActivityForResult(iAccount, 25);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            if (mAccountCursor != null && !mAccountCursor.isClosed())
	                mAccountCursor.close();
	            if (acd != null)
	                acd.close();
	        }
	    }
	  
	  @Override
	    protected void onPause() {
	        super.onPause();
	        // Recorded here because isFinishing() can only be read while the activity is still
	        // live. onDestroy uses it to tell a user exit from a system teardown.
	        isFinish = isFinishing();
	        EASSync.flgOnPause = true;
	        Calendar cal = Calendar.getInstance();
	        cal.setTime(cal.getTime());
	        pauseTimeout = cal.getTimeInMillis();
	    }
	  
	    @Override
	    protected void onStop() {
	        super.onStop();
	        try{
	            unregisterReceiver(mWipeReceiver);
	            }catch(Exception e){}
	    }
	  
	    @Override
	    protected void onResume() {
	        super.onResume();
	        // Receivers registered here pair with onStop for the wipe receiver; mReceiver is
	        // unregistered on Cancel, Back, wipe, success or destroy instead.
	        registerReceiver(mWipeReceiver, new IntentFilter(
	                "com.galmeren.eas.remotewipe"));
	        
	        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	        registerReceiver(mReceiver, filter);
	        IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	        registerReceiver(mReceiver, filter1);

	        // onActivityResult runs before onResume and clears this flag, so returning from this
	        // screen's own sub-screens skips the PIN check; a pause from leaving the app does not.
	        if (EASSync.flgOnPause) {
	            EASSync.flgOnPause = false;
	            pause();
	        }
	    }
	    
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
	  
	    @Override
	    protected void onDestroy() {
	        // The shared in-app flag is cleared only when the activity was not finishing at its
	        // last pause, that is, when the system destroyed it.
	        if(!isFinish) StringUtil.flgInsideApp = false;
	        try {
	            unregisterReceiver(mReceiver);
	        } catch (Exception e) {
	  
	        }
	        super.onDestroy();
	      }
	    
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	            try {
	                unregisterReceiver(mReceiver);
	            } catch (Exception e) {
	  
	            }
	            break;
	        }

	        return super.onKeyDown(keyCode, event);
	    }
	    
	    BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	// Closes this screen when the remote-wipe broadcast arrives while it is visible;
	        	// onStop unregisters it again.
	        	finish();
	        	StringUtil.flgInsideApp = false;
	        	// Menu counter 3 is reset to 1; any other value is left as it is.
	        	if(EASSync.iMenuCounter == 3) EASSync.iMenuCounter = 1;
	        }
	    };
	    /**
	     * Passed to handlePolicy so that progress codes reach ProgressView's handler. It stops
	     * relaying once the progress screen has been cancelled.
	     */
	    Handler mProgressViewLabelHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            if (!EASSync.mIsProgressBarCancelled) {
	                ProgressView.mHandler.sendEmptyMessage(msg.what);
	            }
	        }
	    };
	    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			EASSync.flgOnPause = false;
			// A wipe during any sub-screen closes this screen and ignores the returned data.
			if(PolicyHandler.flgWipe){
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {}
				finish();
			}else{
				switch (requestCode) {
				case OUTOFOFFICESETTINGS:
					// A null intent, as from a back press in the sub-screen, keeps the previous
					// values.
					if (intent != null) {
						mInternalMsg = intent.getStringExtra("INTERNAL_MSG");
						mExternalMsg = intent.getStringExtra("EXTERNAL_MSG");
						mInsideSender = intent.getBooleanExtra("SENDER_INSIDE",
								false);
						mExtKnownSender = intent.getBooleanExtra(
								"EXTERNAL_KNOWN_SENDER", false);
						mExtUnknownSender = intent.getBooleanExtra(
								"EXTERNAL_UNKNOWN_SENDER", false);
						isSettingsSet = true;
					}
					break;
				case OUTOFOFFICEDATEPICKER:
					if (intent != null) {
						mStartDate = intent.getStringExtra("START_DATE");
						// Copied into the temp fields as well, so that the next picker launch
						// starts from this choice.
						tempStartDate = mStartDate;
						mEndDate = intent.getStringExtra("END_DATE");
						tempEndDate = mEndDate;
						mStartTime = intent.getStringExtra("START_TIME");
						tempStartTime = mStartTime;
						mEndTime = intent.getStringExtra("END_TIME");
						tempEndTime = mEndTime;
					}
					break;
				// Result of PausePinEntry launched by pause(); the screen closes only if the PIN
				// step led to a wipe.
				case 25:
	                if (PolicyHandler.flgWipe) {
	                    try {
	                        unregisterReceiver(mReceiver);
	                    } catch (Exception e) {
	      
	                    }
	                    finish();
	                }
	                break;
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Loads the reply settings from the stored vector, whose odd indices 3 to 17 hold the flags,
	 * messages and times. A flag counts as set only when it is exactly "1", and an empty message
	 * keeps the current field. Both external messages go into mExternalMsg, so when both are
	 * present the one at index 13 wins. Start and end go from a UTC server string to milliseconds
	 * and back to a local string, then become MM-dd-yyyy and HH:mm for the picker.
	 */
	void setDateTime() {
		// Set INSIDE_SENDER
		if (SettingsExpList.vOOF.elementAt(3).trim().equals("1")) {
			mInsideSender = true;
		}
		// Set INTERNAL_MSG
		if (SettingsExpList.vOOF.elementAt(5).trim().length() > 0) {
			mInternalMsg = SettingsExpList.vOOF.elementAt(5)
					.toString();
		}
		// Set EXTERNAL toKnownSender
		if (SettingsExpList.vOOF.elementAt(7).trim().equals("1")) {
			mExtKnownSender = true;
		}
		// Set KNOWN_EXTERNAL_MSG
		if (SettingsExpList.vOOF.elementAt(9).trim().length() > 0) {
			mExternalMsg = SettingsExpList.vOOF.elementAt(9)
					.toString();
		}
		// Set EXTERNAL toUnknownSender
		if (SettingsExpList.vOOF.elementAt(11).trim().equals("1")) {
			mExtUnknownSender = true;
		}
		// Set UNKNOWN_EXTERNAL_MSG
		if (SettingsExpList.vOOF.elementAt(13).trim().length() > 0) {
			mExternalMsg = SettingsExpList.vOOF.elementAt(13)
					.toString();
		}
		// Set START_DATE
		if (SettingsExpList.vOOF.elementAt(15).trim().length() > 0) {
			long time = CalculateDays.instance(this)
				.convertUTC_YYYYMMDDTHHMMSS(SettingsExpList.vOOF.elementAt(15).trim());
			String sStartDate = CalculateDays.instance(this).convertTimeL_G_L(time, false);
			// Positions 0-4, 4-6 and 6-8 hold year, month and day, and 9-11 and 11-13 hold hour
			// and minute. Each part is padded to two digits, so "20150305T0930" gives
			// "03-05-2015" and "09:30".
			int sYear = Integer.parseInt(sStartDate.substring(0, 4));
			int sMonth = Integer.parseInt(sStartDate.substring(4, 6));
			int sDate = Integer.parseInt(sStartDate.substring(6, 8));
			mStartDate = pad2(sMonth) + "-" + pad2(sDate) + "-" + sYear;
			int sHH = Integer.parseInt(sStartDate.substring(9, 11));
			int sMM = Integer.parseInt(sStartDate.substring(11, 13));
			mStartTime = pad2(sHH) + ":" + pad2(sMM);
		}

		// Set END_DATE
		if (SettingsExpList.vOOF.elementAt(17).trim().length() > 0) {
			long time = CalculateDays.instance(this)
				.convertUTC_YYYYMMDDTHHMMSS(SettingsExpList.vOOF.elementAt(17).trim());
			String sEndDate = CalculateDays.instance(this).convertTimeL_G_L(time, false);
			int sYear = Integer.parseInt(sEndDate.substring(0, 4));
			int sMonth = Integer.parseInt(sEndDate.substring(4, 6));
			int sDate = Integer.parseInt(sEndDate.substring(6, 8));
			mEndDate = pad2(sMonth) + "-" + pad2(sDate) + "-" + sYear;
			int sHH = Integer.parseInt(sEndDate.substring(9, 11));
			int sMM = Integer.parseInt(sEndDate.substring(11, 13));
			mEndTime = pad2(sHH) + ":" + pad2(sMM);
		}
	}
	 /**
	  * Reverses the picker formats: "MM-dd-yyyy" and "HH:mm" are reordered into
	  * "yyyyMMddTHHmm00Z". A time of "09:30" becomes "093000" after the T. The result is then
	  * converted to milliseconds. It throws ArrayIndexOutOfBoundsException if either string lacks
	  * its separators.
	  */
	 private long convetDateToLong(String sDate,String sTime){
	        String[] sDateArr = sDate.split("-");
	        String[] sTimeArr = sTime.split(":");
	        String date = sDateArr[2];
	        
	        date += sDateArr[0];
	        date +=  sDateArr[1];
	        date += "T";
	        log("date: " +  date);
	        date += sTimeArr[0];
	        date += sTimeArr[1];
	        date += "00";
	        date += "Z";
	        long lData =  CalculateDays.instance(currentcontext).convertYYYYMMDDHHMMSS_Millisecond(date);
	        sDateArr = null;
	        sTimeArr = null;
	   	 return lData;
	 }
	    /**
	     * Inserts separators into the converted local-time string. For a string laid out as
	     * yyyyMMddTHHmmss, taking 6 to 11 keeps the day, the T and the hour together, which gives
	     * yyyy-MM-ddTHH:mm:ss followed by ".000Z".
	     */
	    private String  getDateTime(long ltime){
	    	String sDate="";
	    	String date = CalculateDays.instance(currentcontext).convertTimeL_G_L(ltime, true);
	    	sDate += date.substring(0, 4);sDate += "-";
	    	sDate += date.substring(4, 6);sDate += "-";
	    	sDate += date.substring(6, 11);sDate += ":";
	    	sDate += date.substring(11, 13);sDate += ":";
	    	sDate += date.substring(13, 15);
	    	sDate += ".000Z";
	    	return sDate;
	    }
	    /**
	     * Request code 9 identifies the progress screen, which the worker closes with
	     * finishActivity(9) on every path except the wipe broadcast. The network call runs off the
	     * UI thread, and its result returns through mHandler.
	     */
	    void callSetOOF(){
	        Intent i = new Intent(this, ProgressView.class);
	        i.putExtra("PROGRESSBAR_LABEL", getString(R.string.update_oof_settings));
	        startActivityForResult(i, 9);
	        new Thread() {
	            public void run() {
	            	handlesetOOFResponse();
	            }
	        }.start();
	    }
		private void handlesetOOFResponse() {
			 // A partial wake lock keeps the CPU running during the server exchange. Each path
			 // releases it before closing the progress screen.
			 PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
		                "RemoSync Tag");
		        wl.acquire();
		        try {
		            EASSync.mIsProgressBarCancelled = false;
		            // check for handle policy;
		            if (flg449) {
		                flg449 = false;
		                EASController.getInstance(mApplication, account.getEmailAddress())
		                        .handlePolicy(account, mProgressViewLabelHandler);

		            }
		            Message msgObj = new Message();
		            Bundle data = new Bundle();
		            if (PolicyHandler.flgWipe) {
		                wl.release();
		                finishActivity(9);
		                data.putString(
		                        "errMsg",
		                        "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
		                msgObj.setData(data);
		                msgObj.what = 0;
		                mHandler.sendMessage(msgObj);
		            } else {
		            	String sSendStart, sSendEnd;
		            	// Without a Custom click, the stored start and end strings at 15 and 17
		            	// are sent back as they are, and an empty vector sends empty strings.
		            	if(!flgNoChange){
						// OOF State
						if (cbEnabled.isChecked()) {
							if (isEnabled)
								oOFState = 1;
							else
								oOFState = 2;
						} else {
							oOFState = 0;
						}
						mStartDate = SettingsExpList.vOOF.size() > 0 ? SettingsExpList.vOOF.elementAt(15).trim() : "";
						mEndDate = SettingsExpList.vOOF.size() > 0 ? SettingsExpList.vOOF.elementAt(17).trim() : "";
						sSendStart = mStartDate;
						sSendEnd = mEndDate;
		            	}else{
		            		 // If either end of the range is missing, both are replaced by today,
		            		 // from 00:00 to 23:59.
		            		 if (mStartDate.length() == 0 || mEndDate.length() == 0) setTodayDate();
		            		 log("mStartDate: " + mStartDate);
		            		 long lStartDateTime = convetDateToLong(mStartDate,mStartTime);
		            		 long lEndDateTime = convetDateToLong(mEndDate,mEndTime);
		            		 sSendStart = getDateTime(lStartDateTime);
		            		 log("mStartDate AFTER: " + sSendStart);
		            		 sSendEnd = getDateTime(lEndDateTime);
		            	}
						// Check Notification Settings
						int[] iEnabled = new int[3];
						if (mInsideSender)
							iEnabled[0] = 1;
						else
							iEnabled[0] = 0;
						if (mExtKnownSender)
							iEnabled[1] = 1;
						else
							iEnabled[1] = 0;
						if (mExtUnknownSender)
							iEnabled[2] = 1;
						else
							iEnabled[2] = 0;

			              boolean set = EASController
			                        .getInstance(mApplication)
			                        .setOOFSettings(mApplication.getApplicationContext(), account,
			                                mInternalMsg, mExternalMsg,
			                                String.valueOf(oOFState), iEnabled,
			                                sSendStart, sSendEnd);
			                
			                wl.release();
			                finishActivity(9);
			                // Settings the server refused show as an error; a cancelled update shows nothing.
			                data.putString("errMsg", "Out of office settings were not updated");
			                msgObj.setData(data);
			                // A cancelled progress bar reports 1 even on failure; mHandler then
			                // shows nothing for either outcome.
			                msgObj.what = set || EASSync.mIsProgressBarCancelled ? 1 : 0;
			                mHandler.sendMessage(msgObj);
			            
		            }
		        } catch (EASException e) {
		            wl.release();
		            finishActivity(9);
		            Message msgObj = new Message();
		            Bundle data = new Bundle();
		            data.putString("errMsg", e.getMessage());
		            msgObj.setData(data);
		            msgObj.what = 0;
		            mHandler.sendMessage(msgObj);
		        } catch (RuntimeException e) {
		            if (wl.isHeld()) wl.release();
		            finishActivity(9);
		        }
		    }
		 /**
		  * Created on the UI thread during construction, so the worker thread's messages are
		  * handled there. Code 0 carries "errMsg", and code 1 means success or cancellation.
		  */
		 Handler mHandler = new Handler() {
		        @Override
		        public void handleMessage(Message msg) {
		            switch (msg.what) {
		            case 0:
						// These two server messages resend the request instead of showing an
						// error. The provisioning message also clears the stored policy first. The
						// retry runs once, on a new background thread behind the progress screen.
						if (!oofRetried && (msg.getData().getString("errMsg").equals("Device Provisioning required")
								|| msg.getData().getString("errMsg").equals("Synchronization not enabled"))) {
		                    oofRetried = true;
		                    // The policy flag is not raised after a wipe, so the retry then takes
		                    // the wipe path in handlesetOOFResponse instead of calling
		                    // handlePolicy.
		                    if(!PolicyHandler.flgWipe) flg449 = true;
		                    if(msg.getData().getString("errMsg").equals("Device Provisioning required"))account.setPolicy("");
		                    callSetOOF();
		                } else {
		                	showDialog(msg.getData().getString("errMsg"),"ERROR");
		                }
		                break;
		            case 1:
		                if(!EASSync.mIsProgressBarCancelled) {
		                oof = true;
		                showDialog("Updated out of office settings successfully","Out Of Office");
		                }
		                break;
		            }
		        }
		    };
			 /**
			  * OK closes this screen only after a wipe or a successful update. After other errors
			  * the user stays here to change the settings and try again.
			  */
			 void showDialog(String stmt, String sDialogLabel) {
			        AlertDialog dialog = new AlertDialog.Builder(currentcontext).setTitle(sDialogLabel)
			                .setIcon(android.R.drawable.ic_dialog_alert).setMessage(stmt)
			                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialog, int whichButton) {
			                    	if(PolicyHandler.flgWipe || oof){
							            try{
							            	unregisterReceiver(mReceiver);
							            }catch(Exception e){}
				                    	finish();
			                    	}
			                    }
			                }).create();
			        dialog.show();
			    }
			 void setTodayDate() {
				 Calendar start = Calendar.getInstance();
					String sMM = "",sDD = "";
					// Calendar.MONTH counts from 0, hence the +1. Month and day are padded to two
					// digits so that convetDateToLong can split them into fixed fields.
					if ((start.get(Calendar.MONTH) + 1 < 10)) {
						sMM = "0" + (start.get(Calendar.MONTH) + 1);
					} else {
						sMM = "" + (start.get(Calendar.MONTH) + 1);
					}
					if ((start.get(Calendar.DATE) < 10)) {
						sDD = "0" + start.get(Calendar.DATE);
					} else {
						sDD = start.get(Calendar.DATE) + "";
					}
					mStartDate = sMM  + "-" + sDD + "-" + start.get(Calendar.YEAR) ;
					mEndDate = mStartDate;
					mStartTime = "00:00";
					mEndTime = "23:59";
			 }
			/**
			 * Left-pads single digits: 7 becomes "07" and 12 stays "12".
			 */
			private static String pad2(int value) {
				return (value < 10 ? "0" : "") + value;
			}
			/**
			 * Has an empty body, so the calls only build their argument strings.
			 */
			private static void log(String msg) {
			}
}
