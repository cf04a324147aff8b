/*
 * Runs the screen where the user sets an account PIN and how often it is asked again. onCreate
 * loads the current PIN, complexity rule and minimum length from the account table, then fills the
 * form to match. The Done handler checks the entry with handlePin and writes the PIN, the
 * re-prompt code and the login day back to the table. It then either returns RESULT_OK to its
 * caller, or saves an account summary file and opens AccountSaveSuccess, whose result
 * onActivityResult passes back. Static flags shared with EASSync and StringUtil tie this screen to
 * the app's pause, PIN-entry and wipe state.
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
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class PinPrompt extends Activity {
	Context currentContext;
	RadioButton launchRadioButton;
	RadioButton oneMinuteRadioButton;
	RadioButton threeMinuteRadioButton;
	RadioButton fiveMinuteRadioButton;
	RadioButton dailyRadioButton;

	private boolean isFinish;

	private String mSyncCollection = "";
	private String mDirectPush = "1";
	private String mPeriodicSync = "1";
	private String mMailSettings = "";

	public static final String KEY_SYNC_COLLECTION = "SYNC_COLLECTION";
	public static final String KEY_DIRECT_PUSH = "DIRECT_PUSH";
	public static final String KEY_PERIODIC_SYNC = "PERIODIC_SYNC";
	public static final String KEY_MAIL_SETTINGS = "MAIL_SETTINGS";
	int iPass_Exp;
	int iComplexcity=-1;
	
	/**
	 * Set to true by handlePin when validation fails; the Done handler resets it to false before
	 * each check, and a true value shows the error dialog instead of saving.
	 */
	static boolean flgConfirm=false;
	/**
	 * Holds the REMEMBER_PIN code. The values 0, 1, 3, 5 and 24 map to the launch, one-, three-,
	 * five-minute and daily radio buttons.
	 */
	int sPropmtPin=-1;
	/**
	 * Wall-clock milliseconds taken in onPause, which pause() subtracts from the current time to
	 * get the time spent away.
	 */
	long pauseTimeout=0;
	boolean flgScreen=false;
	/**
	 * Set after a successful save so the next onPause does not raise EASSync.flgOnPause; that
	 * onPause clears it again.
	 */
	boolean flgDone=false;
	final int PAUSE_PIN_PROMPT=2;
	/**
	 * Replaced by the ACTION extra whenever extras exist, where a missing key reads as 0, so 5
	 * survives only when the intent has no extras. The value 31 forces createBundle to reload the
	 * settings and sends a save to AccountSaveSuccess.
	 */
	private int mAction=5;
	/**
	 * Set when the Done handler throws; onDestroy then clears StringUtil.flgInsideApp even if the
	 * activity was finishing.
	 */
	private static boolean onExcepxn = false;
	/**Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		EASSync.flgOnPause=false;
		currentContext=this;

		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// When IS_PIN is true, the loaded PIN values are blanked below, so no stored PIN can be
		// reused, and daily (24) is preselected.
		boolean isPin=getIntent().getBooleanExtra("IS_PIN", false);
		AccountDAO acd = new AccountDAO(currentContext);
		try {
			Cursor mCursor = acd.select(currentContext, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			// Only the first row is read, and the table must hold one for the getters below to
			// succeed.
			mCursor.moveToFirst();

			iPass_Exp = mCursor.getInt(mCursor.getColumnIndexOrThrow("DEVICE_PASSWORD_EXPIRATION"));
			iComplexcity=mCursor.getInt(mCursor.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
			String sPin=mCursor.getString(mCursor.getColumnIndexOrThrow("PIN"));
			String sConPin=mCursor.getString(mCursor.getColumnIndexOrThrow("CONFIRM_PIN"));
			sPropmtPin = mCursor.getInt(mCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			log("sPropmtPin@@@@@@@@@: "+ sPropmtPin);
			final int iPassLength=mCursor
			.getInt(mCursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
			
			mCursor.close();
			if(isPin)
			{
				sPin="";
				sConPin="";
				sPropmtPin=24;

			}
			String msg ="";
			// Complexity 0, 1 and 2 choose the label text. Any other value is forced to 2 with a
			// label showing 4, but the later length check still uses MIN_PASS_LENGTH.
			if(iComplexcity==0){
				msg=getString(R.string.pin_minimum_msg_1)+iPassLength+getString(R.string.pin_minimum_msg_alphanumeric);
			}else if(iComplexcity==1){
				msg=getString(R.string.pin_minimum_msg_1)+iPassLength+getString(R.string.pin_minimum_msg_numeric);
			}else if(iComplexcity==2){
				msg=getString(R.string.pin_minimum_msg_1)+iPassLength+getString(R.string.pin_minimum_msg_numeric_alpha);
			}else{
				iComplexcity=2;
				msg=getString(R.string.pin_minimum_msg_1)+"4"+getString(R.string.pin_minimum_msg_numeric_alpha);
			}
			setContentView(R.layout.pindialog);
			TextView lblPinDIsplay=(TextView) findViewById(R.id.txtPinLabel);
			lblPinDIsplay.setText(msg);
			final EditText txtPin=(EditText) findViewById(R.id.editTxtPin);
			final EditText txtCnfmPin=(EditText) findViewById(R.id.editCnfmTxtPin);
			launchRadioButton=(RadioButton) findViewById(R.id.radioBtnSecPinLaunch);
			oneMinuteRadioButton=(RadioButton) findViewById(R.id.radioBtnSecPinOne);
			threeMinuteRadioButton=(RadioButton) findViewById(R.id.radioBtnSecPinThree);
			fiveMinuteRadioButton=(RadioButton) findViewById(R.id.radioBtnSecPinFive);
			dailyRadioButton=(RadioButton) findViewById(R.id.radioBtnSecPinDaily);

			// A code of 0 with no stored PIN, such as a first setup, selects daily rather than
			// launch. Codes outside 0, 1, 3, 5 and 24 leave the buttons as the layout sets them.
			if(sPropmtPin==0 && (sPin==null || sPin.trim().length()==0))
			{
				dailyRadioButton.setChecked(true);
				launchRadioButton.setChecked(false);
				oneMinuteRadioButton.setChecked(false);
				threeMinuteRadioButton.setChecked(false);
				fiveMinuteRadioButton.setChecked(false);
			}
			else
			if(sPropmtPin==0){
				launchRadioButton.setChecked(true);
				oneMinuteRadioButton.setChecked(false);
				threeMinuteRadioButton.setChecked(false);
				fiveMinuteRadioButton.setChecked(false);
				dailyRadioButton.setChecked(false);
			}
			else if(sPropmtPin==1){
				oneMinuteRadioButton.setChecked(true);
				launchRadioButton.setChecked(false);
				threeMinuteRadioButton.setChecked(false);
				fiveMinuteRadioButton.setChecked(false);
				dailyRadioButton.setChecked(false);
			}
			else if(sPropmtPin==3){
				threeMinuteRadioButton.setChecked(true);
				launchRadioButton.setChecked(false);
				oneMinuteRadioButton.setChecked(false);
				fiveMinuteRadioButton.setChecked(false);
				dailyRadioButton.setChecked(false);
			}
			else if(sPropmtPin==5)
			{
				fiveMinuteRadioButton.setChecked(true);
				launchRadioButton.setChecked(false);
				oneMinuteRadioButton.setChecked(false);
				threeMinuteRadioButton.setChecked(false);
				dailyRadioButton.setChecked(false);
			}
			else if(sPropmtPin==24)
			{
				dailyRadioButton.setChecked(true);
				launchRadioButton.setChecked(false);
				oneMinuteRadioButton.setChecked(false);
				threeMinuteRadioButton.setChecked(false);
				fiveMinuteRadioButton.setChecked(false);
			}


			log("iComplexcity: "+ iComplexcity);
			if(iComplexcity==1)
			{
				// Numeric-only complexity switches both fields to a number keyboard.
				txtPin.setInputType(InputType.TYPE_CLASS_NUMBER);
				txtCnfmPin.setInputType(InputType.TYPE_CLASS_NUMBER);

			}

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// In PIN-entry mode the sync extras are ignored. The fields keep their defaults
				// ("", "1", "1", "") unless createBundle reloads them from the settings table.
				if(!EASSync.bPinEntry)
				{
					mSyncCollection = extras.getString(KEY_SYNC_COLLECTION);

					mDirectPush = extras.getString(KEY_DIRECT_PUSH);
					mPeriodicSync = extras.getString(KEY_PERIODIC_SYNC);
					mMailSettings = extras.getString(KEY_MAIL_SETTINGS);
				}
				mAction = extras.getInt("ACTION");
			}

			if(sPin==null)
				sPin="";
			if(sConPin==null)
				sConPin="";

			// Lengths and copies are captured in final locals so the anonymous click listener can
			// read them.
			final int iPin=sPin.trim().length();
			final int iConPin=sConPin.trim().length();
			final String sTempPin=sPin;
			final String sTempConfirmPIN=sConPin;
			Button btnOk=(Button) findViewById(R.id.BtnPinDlg);

			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
					try
					{
						log("pinprompt done button ");
						flgConfirm=false;

						String sEnterPIN = txtPin.getText().toString();
						String sConfirmPIN = txtCnfmPin.getText().toString();
						// handlePin runs before the empty-field fallback. Two empty fields first
						// set flgConfirm with the missing-information message, and the fallback
						// clears it only when both stored values are non-empty, putting them back
						// in place.
						String sConfirmMsg = handlePin(iPassLength,sEnterPIN.trim(), sConfirmPIN.trim());
						// Empty fields keep the previously stored PIN
						if(sEnterPIN.trim().length()==0 && sConfirmPIN.trim().length()==0)
						{
							if(iPin>0 && iConPin>0)
							{
								flgConfirm=false;
								sEnterPIN = sTempPin;
								sConfirmPIN = sTempConfirmPIN;	
							}
						}
						int i = 0;
						if(flgConfirm)
						{
							AlertDialog ad = new AlertDialog.Builder(currentContext).setTitle(R.string.pin_security_label)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(sConfirmMsg)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									txtPin.requestFocus();
								}
							}
							).create();
							ad.show();
						}else{
							EASSync.bpassentry=false;
							flgDone=true;
							// Turns the checked radio button into the REMEMBER_PIN code. If no
							// button is checked, sPropmtPin keeps the value loaded in onCreate.
							if(launchRadioButton.isChecked())
								sPropmtPin=0;
							else if(oneMinuteRadioButton.isChecked())
							{
								sPropmtPin=1;
							
								iPass_Exp=1;
							}
							else if(threeMinuteRadioButton.isChecked())
								sPropmtPin=3;
							else if(fiveMinuteRadioButton.isChecked())
								sPropmtPin=5;
							else if(dailyRadioButton.isChecked())
								sPropmtPin=24;
							
							// Only the day of the month is stored, for example "7" on the seventh,
							// not a full timestamp.
							String lastLoginDay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
							// Parallel key and value arrays filled in step by the counter i.
							// Exactly five pairs are added, matching the array size.
							String[] KEY = new String[5];
							String[] VALUES = new String[5];
							KEY[i] = "PIN";VALUES[i] = sEnterPIN;i++;
							KEY[i] = "CONFIRM_PIN";VALUES[i] = sConfirmPIN;i++;
							KEY[i] = "LAST_LOGIN";VALUES[i] = lastLoginDay;i++;
							KEY[i] = "REMEMBER_PIN";VALUES[i] = String.valueOf(sPropmtPin);i++;
							KEY[i] = "HAS_NEW_POLICY";VALUES[i] = "0";i++;
							
							AccountDAO acd = new AccountDAO(currentContext);
							try
							{
								acd.update(currentContext, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(), KEY, VALUES);
								KEY = null;
								VALUES = null;
			
							}
							finally {
								if (acd != null) 
									acd.close();
							}
							
							// In PIN-entry mode, with EASSync.flgsuccess unset and action not 31,
							// the screen returns RESULT_OK at once. Otherwise it writes the
							// summary file and starts AccountSaveSuccess with request code 1,
							// which onActivityResult handles.
							if(EASSync.bPinEntry && !EASSync.flgsuccess && mAction!=31) {
								EASSync.bPinEntry=false;
								setResult(RESULT_OK);
								finish();

							}else{
							writeToFile();
							Intent i1 = new Intent(currentContext,AccountSaveSuccess.class);
							Bundle bundle = createBundle();
							i1.putExtras(bundle);
							startActivityForResult(i1, 1);
							}

						}
					} 
					catch (Exception e) {
						log("Excception on selecting done buttion"+e.toString());
						e.printStackTrace();
						onExcepxn = true;
					}

				}
			});

		}
		finally {
			// This DAO is closed when onCreate returns, so the click handler opens its own DAO for
			// the update.
			if (acd != null) 
				acd.close();
		}
	}
	/**
	 * Builds the four sync settings for AccountSaveSuccess. When EASSync.flgsuccess is set or the
	 * action is 31, it first reloads them from the settings table and clears flgsuccess, so the
	 * reload happens once. Otherwise it uses the values taken from the extras or the defaults.
	 */
	private Bundle createBundle() {
		AccountDAO acd = new AccountDAO(currentContext);
		Bundle bundle = new Bundle();
		try{
			if(EASSync.flgsuccess || mAction == 31){
				EASSync.flgsuccess=false;
				Cursor mAccountCursor = acd.select(currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode());
				try{
				mAccountCursor.moveToFirst();
				mSyncCollection = mAccountCursor
				.getString(mAccountCursor
						.getColumnIndexOrThrow("COLLECTION"));

				mDirectPush = mAccountCursor
				.getString(mAccountCursor
						.getColumnIndexOrThrow("DIRECT_PUSH"));
				mPeriodicSync = mAccountCursor
				.getString(mAccountCursor
						.getColumnIndexOrThrow("PERIODIC_SYNC"));
				mMailSettings = mAccountCursor
				.getString(mAccountCursor
						.getColumnIndexOrThrow("EMAIL_FILTERS"));
				}finally{
					mAccountCursor.close();
				}

			}
			log("mSyncCollection" + mSyncCollection);
			bundle.putString(KEY_SYNC_COLLECTION, mSyncCollection);
			bundle.putString(KEY_DIRECT_PUSH, mDirectPush);
			bundle.putString(KEY_PERIODIC_SYNC, mPeriodicSync);
			bundle.putString(KEY_MAIL_SETTINGS, mMailSettings);
		}
		finally {
			if (acd != null) 
				acd.close();
		}
		return bundle;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		log("Pin Prompt requestCode: "  + requestCode);
		try{
			EASSync.flgOnPause=false;
			// When PolicyHandler.flgWipe is set, the screen-state receiver is removed and the
			// activity finishes without setting a result, skipping the request-code switch.
			if(PolicyHandler.flgWipe){
				try{
					unregisterReceiver(mReceiver);
				}catch(Exception e){
					
				}
				finish();
				return;
			}
			}catch(Exception e){
			
		}
		switch(requestCode)
		{
		// Result from AccountSaveSuccess. A cancel is passed on as a cancel. An OK forwards the
		// returned intent only when it carries PROCESS_ERROR set to true; otherwise it returns a
		// plain RESULT_OK.
		case 1:
			if(resultCode==Activity.RESULT_CANCELED){
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			}
			if(resultCode==Activity.RESULT_OK){
				if(data!=null && data.getBooleanExtra("PROCESS_ERROR", false)){
					setResult(Activity.RESULT_OK,data);
				}else{
				setResult(Activity.RESULT_OK);
				}
				finish();
			}
			break;
		// Request code 25 only closes this screen, with no result set.
		case 25:
			finish();
			break;
		default:
			break;
		}

	}
	/**
	 * Runs the checks in order: both fields filled, length at least the minimum, the two entries
	 * equal, then the complexity test in StringUtil. The first failure sets flgConfirm and gives
	 * the message. For example, with a minimum of 4, "12"/"12" fails on length and "1234"/"1235"
	 * fails on match. A return of "" means the entry passed.
	 */
	private String handlePin(int iPassLength,String sEnterPIN,String sConfirmPIN) {
		String sConfirmMsg="";
		if(!isEmpty(sEnterPIN) && ! isEmpty(sConfirmPIN)){
			if(sEnterPIN.length()<iPassLength){
				sConfirmMsg=getString(R.string.warning_pin_1)+iPassLength+getString(R.string.warning_pin_2);
				flgConfirm=true;
			}
			else if(!sEnterPIN.equals(sConfirmPIN)){
				sConfirmMsg="PIN do not match.";
				flgConfirm=true;
			}
			else{
				switch(iComplexcity){
				case 0:
					if(!StringUtil.checkAlphaNumeric0(sEnterPIN)){
						sConfirmMsg=getString(R.string.pin_minimum_msg_1)+iPassLength+getString(R.string.pin_minimum_msg_alphanumeric);
						flgConfirm=true;
					}
					break;
				case 1:
					if(!StringUtil.checkNumeric(sEnterPIN)){
						sConfirmMsg=getString(R.string.pin_minimum_msg_1)+iPassLength+getString(R.string.pin_minimum_msg_numeric);
						flgConfirm=true;
					}
					break;
				case 2:
					if(!StringUtil.checkAlphaNumeric2(sEnterPIN)){
						sConfirmMsg=getString(R.string.pin_minimum_msg_1)+iPassLength+getString(R.string.pin_minimum_msg_numeric_alpha);
						flgConfirm=true;
					}
					break;

				}
			}
		}else
		{
			sConfirmMsg="Missing information, Complete all fields.";
			flgConfirm=true;
		}
		return sConfirmMsg;
	}

	public static void log(String msg)
	{
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// For Back, the shared flags are cleared and the screen receiver removed. The break leaves
		// the switch, and the finally block clears the flags again before the default key handling
		// closes the activity.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				log("pinprompt KEYCODE_BACK");
				StringUtil.flgInsideApp = false;
				EASSync.flgOnPause=false;
				try{
					unregisterReceiver(mReceiver);
				}catch(Exception e){
					
				}
				break;

			} catch (Exception e) {
			}
			finally{
				StringUtil.flgInsideApp = false;
				EASSync.flgOnPause=false;
			}
		}
		return super.onKeyDown(keyCode, event);

	}
	public static boolean isEmpty(String s) {
		// Null counts as empty; whitespace does not, so callers trim the text first.
		return s != null ? s.equals("") : true;
	}
	/**
	 * Reads the last login, re-prompt code, inactivity timeout and server type, and works out a
	 * trigger interval in milliseconds. With INACTIVE_TIME 2, a SERVER_TYPE of "2.5" gives 120000
	 * and any other gives 2000. With no inactivity timeout and REMEMBER_PIN 3, it gives 180000.
	 */
	void pause(){
		AccountDAO acd = new AccountDAO(this);
		Cursor mAccountCursor = null;
		try {
			mAccountCursor = acd.select(this,"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			String sLastLogin	  = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin		  = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sPin			  = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PIN"));
			String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			
			long	longTriggerTime=0;
			if(iInactivity_timeout>0){
				// sServerType must not be null here; a null would throw, which the catch below
				// only prints.
				if(sServerType.equals("2.5")){
					longTriggerTime=iInactivity_timeout*60*1000;
				}else{
					longTriggerTime=iInactivity_timeout*1000;
				}
			}else if(iPromptPin==1 || iPromptPin==3 || iPromptPin==5){
				longTriggerTime=iPromptPin*60*1000;
			}
			mAccountCursor.close();
			Calendar cal = Calendar.getInstance();
			// Milliseconds since the last onPause.
			long currentMillis=cal.getTimeInMillis()-pauseTimeout;

			CalculateDays
					.instance(this)
					.convertYYYYMMDDHHMMSS_Millisecond(
							CalculateDays
									.instance(this)
									.convertTimeGtoL(
											CalculateDays.instance(this)
													.convertYYYYMMDDHHMMSS_Millisecond(sLastLogin),
											false, sLastLogin));
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(mAccountCursor!=null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if(acd!=null)
				acd.close();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved for onDestroy, which clears StringUtil.flgInsideApp only when the activity was not
		// finishing.
		isFinish=this.isFinishing();
		// Any pause that does not follow a save marks EASSync.flgOnPause, so the next onResume
		// runs pause().
		if(!flgDone)
		{
			EASSync.flgOnPause=true;
		}else
			flgDone=false;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();
	}
	@Override
	protected void onStop() {

		super.onStop();
		try{
			unregisterReceiver(mWipeReceiver);
		}catch(Exception e){
			
		}
	}
	@Override
	protected void onResume() {


		super.onResume();
		// The wipe receiver is registered on every resume and removed in onStop. Unregister calls
		// elsewhere catch and ignore the exception thrown for a receiver that is not registered.
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// The same screen receiver is registered once for each filter, screen-on and screen-off.
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);

		// The flag is cleared before pause() runs, so one pause is handled once.
		if(EASSync.flgOnPause)
		{
			EASSync.flgOnPause=false;
			pause();
		}

	}
	@Override
	protected void onDestroy() {
		if(!isFinish){
			StringUtil.flgInsideApp = false;
		}
		try{
			if(onExcepxn){
				StringUtil.flgInsideApp = false;
			}
			unregisterReceiver(mReceiver);
		}
		catch(Exception e)
		{}
		super.onDestroy();
	}
	/**
	 * Records in flgScreen whether the screen is off (true) or on (false).
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF))
			{
				flgScreen=true;
			} else if (action.equals(Intent.ACTION_SCREEN_ON))
				flgScreen=false;
		}
	};
	/**
	 * Closes this screen on the wipe broadcast, marks the app as left, and resets
	 * EASSync.iMenuCounter from 3 to 1.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp = false;
			if(EASSync.iMenuCounter == 3){
				EASSync.iMenuCounter = 1;
			}
		}
	};
	/**
	 * Joins ten account columns, from SERVER_NAME to REMEMBER_PIN, each followed by the separator
	 * character, including after the last one. The text is written to a temp file in the app's
	 * data folder, which is then renamed to account.txt. File errors are caught and ignored, so a
	 * failed write leaves no sign to the caller.
	 */
	void writeToFile(){
		AccountDAO acd = new AccountDAO(this);
		try{
			StringBuffer buf = new StringBuffer();
			Cursor mAccountCursor = acd.select(currentContext,"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());	
			try{
			mAccountCursor.moveToFirst();
			buf.append(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_NAME")));
			buf.append('\u001d');
			buf.append(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SSL")));
			buf.append('\u001d');
			buf.append(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("USERNAME")));
			buf.append('\u001d');
			buf.append(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("PASSWORD")));
			buf.append('\u001d');
			buf.append(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("DOMAIN")));
			buf.append('\u001d');
			buf.append(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("EMAIL")));
			buf.append('\u001d');
	
			buf.append(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("PIN")));
			buf.append('\u001d');
			buf.append(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_TYPE")));
			buf.append('\u001d');
			buf.append(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("IGNORE_SSL")));
			buf.append('\u001d');
			buf.append(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("REMEMBER_PIN")));
			buf.append('\u001d');
			}finally{
				mAccountCursor.close();
			}

			try {
				// The temp file's name starts with "account.txt" and gets a random suffix, so it
				// never has the same name as the final file before the rename.
				File file= File.createTempFile("account.txt", null, new File("/data/data/com.galmeren.eas.tabco.ui.activity/"));
				FileWriter fw = new FileWriter(file);

				BufferedWriter out = new BufferedWriter(fw);
				out.write(buf.toString());
				out.close();
				File accountFile= new File("/data/data/com.galmeren.eas.tabco.ui.activity/","account.txt");
				file.renameTo(accountFile);

			}
			catch (FileNotFoundException e) {

			}
			catch (IOException e) {

			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(acd!=null)
				acd.close();
		}

	}
}
