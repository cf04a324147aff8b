/*
 * Shows three sync switches (direct push, periodic sync and reminders) and saves each one as a 0/1
 * column in the DB_EAS_SETTINGS table chosen by AccountUtils.ihashCode(). onCreate reads the
 * stored values into iDP, iSH and iReminders and checks the toggles to match. A toggle click opens
 * a confirm dialog. OK calls SetDP, SetSH or SetReminders to write the value, while cancel or back
 * puts the toggle back. Turning on one sync mode while the other is stored on first runs
 * overlapchack, which compares the active schedules by weekday and hour. Static sTemp, iDialog and
 * isDestroy let a dialog closed in onDestroy reopen in the next instance. onPause stamps the time,
 * and onResume may call pause(), which can start PausePinEntry.
 */
package com.galmeren.eas.tabco.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ToggleButton;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.ScheduleBean;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class AlertStatus extends Activity {

	ToggleButton tglDP;
	ToggleButton tglPS;
	ToggleButton tglAR;
	Button btnSetDP;
	Button btnCancelDP;
	StringUtil util= new StringUtil();
	/**
	 * Stored DIRECT_PUSH value, 1 for on. SetDP flips this value, not the toggle, because the
	 * click has already flipped the toggle by the time the dialog confirms.
	 */
	private int iDP=0;
	/**
	 * Stored PERIODIC_SYNC value, 1 for on. SetSH flips it in the same way SetDP flips iDP.
	 */
	private int iSH=0;
	/**
	 * Stored REMINDERS value. The reminders OK handler overwrites it from the toggle just before
	 * SetReminders writes it.
	 */
	int iReminders = 0;
	public String buttonName="";
	Context currentContext;
	/**
	 * Static so it outlives this instance. onDestroy sets it when a dialog was still showing, and
	 * the next onCreate reads it and clears it.
	 */
	static boolean isDestroy = false;
	public boolean overlap=false;
	String synctype="";
	int records=0;
	int len=0;
	/**
	 * Static array of the periodic sync rows, reloaded by every overlapchack call.
	 */
	public static ScheduleBean[] eBean=null;
	ScheduleBean beandp=null;
	ScheduleBean beansh=null;
	AlertDialog dialog;
	/**
	 * Message of the last dialog shown, kept across recreation so that dialog can be rebuilt.
	 */
	static String sTemp = "";
	/**
	 * Kind of the last dialog: 0 is the overlap warning, 1 direct push, 2 periodic sync, 3
	 * reminders. The start value -1 matches no restore case.
	 */
	static int iDialog = -1;
	/**
	 * These two flags record which toggle's on-click raised the overlap warning, so that warning's
	 * OK unchecks the right one.
	 */
	public boolean directpush=false;
	public boolean shedulesync=false;
	/**
	 * Wall-clock milliseconds of the last onPause. pause() measures the elapsed time from here.
	 */
	long pauseTimeout = 0;
	/**
	 * Set by mReceiver when the screen turns off and cleared when it turns on. pause() reads it
	 * and resets it to choose which PIN rules apply.
	 */
	boolean flgScreen = false;
	/**
	 * Result of isFinishing() captured in onPause, read later in onDestroy.
	 */
	private boolean isFinish;
  
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AccountDAO acd = new AccountDAO(this);
		try{
			
			// Cleared so the onResume right after creation does not run the PIN check in pause().
			EASSync.flgOnPause = false;
			currentContext = this;
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.alert_status);
			//Initullize Controls
			tglDP = (ToggleButton)findViewById(R.id.tglBtnDirectPush);
			tglPS = (ToggleButton)findViewById(R.id.tglBtnPeriodicSync);
			tglAR = (ToggleButton)findViewById(R.id.tglBtnAlertsReminders);
			
			
			// Only seeds the field; each toggle click computes overlap again from fresh rows.
			overlap=overlapchack();
			eBean=getSchedules();
			log("overlap..."+overlap);
			//Get Direct Push Setting from Database
			Cursor mSettingCursor  = acd.select(currentContext, "DB_EAS_SETTINGS"+ AccountUtils.ihashCode());
			// Any failure here is swallowed. Values not yet read stay 0, so their toggles start
			// unchecked.
			try
			{
				mSettingCursor.moveToFirst();
				iDP=mSettingCursor.getInt(mSettingCursor.getColumnIndexOrThrow("DIRECT_PUSH"));
				iSH=mSettingCursor.getInt(mSettingCursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
				iReminders=mSettingCursor.getInt(mSettingCursor.getColumnIndexOrThrow("REMINDERS"));
			}catch(Exception e ){}
			mSettingCursor.close();
			log("iDP: "+iDP);
			//Set Toggle Button Direct Push status
			if( iDP==1) {
					tglDP.setChecked(true);
			}
			if( iSH==1) {
				tglPS.setChecked(true);
			}
			if( iReminders==1) {
				tglAR.setChecked(true);
			}
			//Toggle Button Direct Push OnCLick Event 
		
			
			tglDP.setOnClickListener(new OnClickListener() {
				
				// By now the toggle already shows its new state, so isChecked() means direct push
				// is being turned on. If periodic sync is stored on and the active schedules
				// overlap, the overlap warning replaces the confirm dialog. Turning it off never
				// checks for overlap.
				public void onClick(View v) {
					overlap=overlapchack();
					log("overlap dp..."+overlap);
					if(tglDP.isChecked()){
						directpush=true;
						shedulesync=false;
						if(overlap==true && iSH==1)
							showalertDialog(getResources().getString(R.string.alert_overlapping),1);
						else
							showDialog(getString(R.string.directpush_alert_message_ON),1);
						}
						else
							showDialog(getString(R.string.directpush_alert_message_OFF),1);
				}
			});
			
			tglPS.setOnClickListener(new OnClickListener() {
				
				// Mirrors the direct push click. Turning periodic sync on while direct push is
				// stored on and the schedules overlap shows the overlap warning.
				public void onClick(View v) {
					overlap=overlapchack();
					log("overlap sh..."+overlap);
					if(tglPS.isChecked()){
						shedulesync=true;
						directpush=false;
						if(overlap==true && iDP==1)
							showalertDialog(getResources().getString(R.string.alert_overlapping),2);
						else
							showSHDialog(getString(R.string.periodicsync_alert_message_ON),2);
						}
						else
							showSHDialog(getString(R.string.periodicsync_alert_message_OFF),2);
				}
			});
			
			tglAR.setOnClickListener(new OnClickListener() {
				
				// Reminders take no overlap check; every click goes to the confirm dialog with
				// which 3.
				public void onClick(View v) {
					buttonName = getString(R.string.label_reminder);
					String msg;
					if(tglAR.isChecked()) {
						 msg = getString(R.string.alerts_reminders_alert_message_ON);
					}
					else {
						 msg = getString(R.string.alerts_reminders_alert_message_OFF);
					}
					showAlertDialog(msg, 3);
				}
			});//- End  : Toggle Button Direct Push OnCLick Event
			
			//- Reopen the dialog that was dismissed when the activity was destroyed
			if(isDestroy)
			{
				// Cleared first, so only the next recreation reopens the dialog.
				isDestroy = false;
				// Every restored dialog gets which 0, so its back key reverts no toggle, since
				// each toggle already shows the stored value.
				switch (iDialog)
				{
				case 0:
					showalertDialog(sTemp,0);
					break;
				case 1:
					showDialog(sTemp,0);
					break;
				case 2:
					showSHDialog(sTemp,0);
					break;
				case 3:
					showAlertDialog(sTemp,0);
					break;
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			if(acd != null)
				acd.close();
		}
		
		
	}

	 //- Show Alert Dialoge
	 //sMsg = Message to Show in Dialogue
	 //which = which button Calle Dialoge
	 void showAlertDialog(String sMsg, final int which)
	 {
		 // Stored before building, so onDestroy can hand this message and kind 3 to the next
		 // instance.
		 sTemp = sMsg;
		 iDialog = 3;
		 dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.label_warning)
			.setMessage(sMsg)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							
							log("tglAR.isChecked(): "+tglAR.isChecked());
							// The toggle already holds the chosen state, so OK copies it into
							// iReminders. The setChecked calls only reassert it before the value
							// is written.
							if (tglAR.isChecked()) {
								iReminders = 1;
								tglAR.setChecked(true);
							}
							else {
								iReminders = 0;
								tglAR.setChecked(false);
							}
							SetReminders();
						}
			})
			.setNegativeButton(R.string.cancel_button, 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Flips the toggle back to undo the click that opened this dialog.
							// Unlike the direct push and periodic sync cancels, it does not
							// consult a stored value.
							setResult(RESULT_CANCELED);
							if (tglAR.isChecked()) {
								tglAR.setChecked(false);
							}
							else {
								 tglAR.setChecked(true);
							}
						}
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					// Back unregisters the screen receiver, ignoring the failure if it is not
					// registered. It then flips the toggle named by which. Returning false still
					// lets the dialog handle the key and close.
					if(keyCode == KeyEvent.KEYCODE_BACK)
					{
						try {
							unregisterReceiver(mReceiver);
						} catch (Exception e) {
						}
							
						switch (which)
						{
						case 1:
							if (tglDP.isChecked()) {
								tglDP.setChecked(false);
							}
							else{
								 tglDP.setChecked(true);
							}
							break;
						case 2:
							if (tglPS.isChecked()) {
								tglPS.setChecked(false);
							}
							else{
								 tglPS.setChecked(true);
							}
							break;
						case 3:
							if (tglAR.isChecked()) {
								tglAR.setChecked(false);
							}
							else{
								 tglAR.setChecked(true);
							}
							break;

						default:
							break;
						}
					}
					
					return false;
				}
			})			
			.create();
			dialog.show();
			
	 }
	 
	 //- End: Show Alert Dialoge
	 
	 
	 //- Show Alert Dialoge
	 //sMsg = Message to Show in Dialogue
	 //which = which button Calle Dialoge
	 void showalertDialog(String sMsg, final int which)
	 {
		 sTemp = sMsg;
		 // Kind 0 marks the overlap warning for restoring after recreation.
		 iDialog = 0;
		 dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.label_warning)
			.setMessage(sMsg)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							 
							 log("directpush"+directpush);
							 log("shedulesync"+shedulesync);
								 // OK unchecks the toggle whose click raised the warning. Nothing
								 // is written, so the stored settings stay unchanged. This dialog
								 // has no cancel button.
								 if (directpush) {
									 tglDP.setChecked(false);
									 directpush=false;
							  }
					
							 if (shedulesync) {
								  tglPS.setChecked(false);
								  shedulesync=false;
							  }
								
						}
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					// Same back handling as the reminders dialog: drop the receiver, then flip the
					// toggle named by which.
					if(keyCode == KeyEvent.KEYCODE_BACK)
					{
						try {
							unregisterReceiver(mReceiver);
						} catch (Exception e) {
						}
							
						switch (which)
						{
						case 1:
							if (tglDP.isChecked()) {
								tglDP.setChecked(false);
							}
							else{
								 tglDP.setChecked(true);
							}
							break;
						case 2:
							if (tglPS.isChecked()) {
								tglPS.setChecked(false);
							}
							else{
								 tglPS.setChecked(true);
							}
							break;
						case 3:
							if (tglAR.isChecked()) {
								tglAR.setChecked(false);
							}
							else{
								 tglAR.setChecked(true);
							}
							break;

						default:
							break;
						}
					}
					
					return false;
				}
			})			
			.create();
			dialog.show();
			
	 }
	 
	 //- End: Show Alert Dialoge
		
	 
	//Check pause condition and ask for the PIN when the timeout has passed
	void pause() {
		AccountDAO acd = new AccountDAO(this);

		Cursor mAccountCursor = null;
		try {
			// Reads the first row of the account table. A missing row or column throws, the
			// exception is printed, and the PIN check is skipped.
			mAccountCursor = acd.select(AlertStatus.this,
					"DB_EAS_ACCOUNT"
							+ com.galmeren.eas.util.AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();

			String sLastLogin = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_TYPE"));

			long timeout = 0;

			// A positive inactivity time sets the timeout. With server type "2.5" it counts
			// minutes, so 5 gives 300000 ms; otherwise it counts seconds, so 5 gives 5000 ms.
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5"))
					timeout = (iInactivity_timeout * 60) * 1000;
				else
					timeout = iInactivity_timeout * 1000;
			} else {
				// With no inactivity time, only prompt values 1, 3 and 5 give a timeout, read as
				// minutes: 3 gives 180000 ms. Any other value leaves the timeout at 0.
				if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)
					timeout = (iPromptPin * 60) * 1000;
			}

			mAccountCursor.close();

			/** Time elapsed since pause **/
			Calendar cal = Calendar.getInstance();
			// Milliseconds since the last onPause.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
			/* Check for Screen On/Off **/
			if (flgScreen) {
				// Clearing the flag lets the next pause start from a screen-on state unless the
				// receiver sees the screen go off again.
				flgScreen = false;
				// After a screen-off, a positive INACTIVE_TIME decides on elapsed time alone. A
				// value of -1 also needs prompt 1, 3 or 5. Any other value, such as 0, never asks
				// for the PIN in this branch.
				if ((iInactivity_timeout > 0 && timeVariant >= timeout)
						|| (iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin == 1
								|| iPromptPin == 3 || iPromptPin == 5))) {
					// These shared EASSync flags are set before the PIN screen starts. iDeviceWipe
					// becomes 3 only while it is still -1, so any other value is kept.
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(AlertStatus.this,
							PausePinEntry.class);
					/* Start PIN activity */
					startActivityForResult(iAccount,
							25);
				}
			} else {
				/** Pause Restriction check **/
				if (iPromptPin == 0
						|| (iPromptPin == 24 && !sLastLogin.equals(String
								.valueOf(cal.get(Calendar.DATE))))
						|| (timeVariant >= timeout && (iPromptPin == 1
								|| iPromptPin == 3 || iPromptPin == 5))) {
					// With the screen left on, prompt 0 asks on every check. Prompt 24 asks when
					// LAST_LOGIN differs from today's day of month, for example "7" on the 7th.
					// Prompts 1, 3 and 5 ask once the elapsed time reaches the timeout.
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(AlertStatus.this,
							PausePinEntry.class);
					/* Start PIN activity */
					startActivityForResult(iAccount,
							25);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// On the normal path the cursor is already closed, so this closes it only when an
			// exception came first.
			if (mAccountCursor != null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if (acd != null)
				acd.close();
		}

	}
	
	protected void onPause() {
		super.onPause();
		
			// Captured here for onDestroy, which cannot tell on its own how this pause began.
			isFinish=isFinishing();
		// Tells onResume that it follows a real pause, so the PIN check should run.
		EASSync.flgOnPause = true;
		
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		cal.setTime(date);
		pauseTimeout = cal.getTimeInMillis();
	
	}

	
	protected void onResume() {

		super.onResume();
	
	    // Screen on/off broadcasts reach only receivers registered in code, so one receiver is
	    // registered for both actions on every resume. A single unregisterReceiver call removes
	    // both filters.
	    IntentFilter local = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(mReceiver, local);
        IntentFilter local1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, local1);
		// onCreate and onActivityResult clear this flag, so a fresh launch or a return from the
		// PIN screen skips the check.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Only the screen-off state matters to pause(). Screen-on resets the flag so a later
	        // ordinary pause uses the screen-on rules.
	        if( intent.getAction().equals(Intent.ACTION_SCREEN_OFF) ){
	            flgScreen = true; // true
	        }else if( intent.getAction().equals(Intent.ACTION_SCREEN_ON) ){
	        	flgScreen = false; // false
	        }
	    }
	};

	
	protected void onDestroy() {
		// StringUtil.flgInsideApp is cleared only when the last onPause saw the activity not
		// finishing.
		if(!isFinish)
		StringUtil.flgInsideApp= false;

		EASController.TOMAINMENU = true;
		
		//- Hide already opened Dialog
		if(dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
			isDestroy = true;
		}
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// for example after a back key has already dropped it, so the failure is ignored.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		
		super.onDestroy();

	}
	
	
	//- Back key returns to the main menu
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back flags a return to the main menu and drops the screen receiver, then the default
		// handling finishes the activity.
		case KeyEvent.KEYCODE_BACK:
			EASController.TOMAINMENU = true;
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
		break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// onResume runs again after this result, so clearing the flag keeps pause() from prompting
		// a second time.
		EASSync.flgOnPause = false;
		// A wipe flag ends this screen whatever request returned.
		if (PolicyHandler.flgWipe) {
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
			finish();
		} else {
			switch (requestCode) {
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
	}
	
	
	void showDialog(String sMsg, final int which)
	 {
		 sTemp = sMsg;
		 // Kind 1 marks the direct push confirm dialog for restoring after recreation.
		 iDialog = 1;
		 dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.label_warning)
			.setMessage(sMsg)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							 
							 log("tglDP.isChecked().."+tglDP.isChecked());
							
							 // SetDP flips the stored iDP rather than reading the toggle, so OK
							 // applies the change the click proposed.
							 SetDP();
						}
			})
			.setNegativeButton(R.string.cancel_button,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							setResult(RESULT_CANCELED);
							// Cancel forces the toggle back to the stored direct push value.
							if(iDP == 1) 
								tglDP.setChecked(true);
							else 
								tglDP.setChecked(false);
						}
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					// Back drops the screen receiver and then adjusts the toggle named by which
					// before the dialog closes.
					if(keyCode == KeyEvent.KEYCODE_BACK)
					{
						try {
							unregisterReceiver(mReceiver);
						} catch (Exception e) {
						}
							
						switch (which)
						{
						case 1:
							if (tglDP.isChecked()) {
								tglDP.setChecked(false);
							}
							else{
								 tglDP.setChecked(true);
							}
							break;
						case 2:
							if (tglPS.isChecked()) {
								tglPS.setChecked(false);
							}
							else{
								 tglPS.setChecked(false);
							}
							break;
						case 3:
							if (tglAR.isChecked()) {
								tglAR.setChecked(true);
							}
							else{
								 tglAR.setChecked(false);
							}
							break;

						default:
							break;
						}
					}
					
					return false;
				}
			})			
			.create();
			dialog.show();
			
	 }
	
	
	void showSHDialog(String sMsg, final int which)
	 {
		 sTemp = sMsg;
		 // Kind 2 marks the periodic sync confirm dialog for restoring after recreation.
		 iDialog = 2;
		 dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.label_warning)
			.setMessage(sMsg)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
								// SetSH flips the stored iSH, applying the change the click
								// proposed.
								SetSH();
						}
			})
			.setNegativeButton(R.string.cancel_button,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							setResult(RESULT_CANCELED);
							// Cancel forces the toggle back to the stored periodic sync value.
							if(iSH == 1) 
								tglPS.setChecked(true);
							else 
								tglPS.setChecked(false);
						}
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					// Same back handling as the reminders dialog, applied here to the periodic
					// sync flow.
					if(keyCode == KeyEvent.KEYCODE_BACK)
					{
						try {
							unregisterReceiver(mReceiver);
						} catch (Exception e) {
						}
							
						switch (which)
						{
						case 1:
							if (tglDP.isChecked()) {
								tglDP.setChecked(false);
							}
							else{
								 tglDP.setChecked(true);
							}
							break;
						case 2:
							if (tglPS.isChecked()) {
								tglPS.setChecked(false);
							}
							else{
								 tglPS.setChecked(true);
							}
							break;
						case 3:
							if (tglAR.isChecked()) {
								tglAR.setChecked(false);
							}
							else{
								 tglAR.setChecked(true);
							}
							break;

						default:
							break;
						}
					}
					
					return false;
				}
			})			
			.create();
			dialog.show();
			
	 }
	 
	 //- End: Show Alert Dialogue 
	 
	 //- Click Event Funtions ------------------------------------------------------------//
	 
	 
	 public void SetDP()
	 {
		 AccountDAO acd = new AccountDAO(this);
		 
		 try{
			// Turning off puts false for the selected account into both PingHandler.DIRECT_PUSH
			// and PingService.iDP and stores 0. Turning on puts true and stores 1.
			if(iDP==1){
				
				PingHandler.DIRECT_PUSH.put(AccountUtils.selectedAccount,
						false);
				tglDP.setChecked(false);
				iDP=0;
				PingService.iDP.put(AccountUtils.selectedAccount,
						false);
				
				
		    }
			else
			{
				PingHandler.DIRECT_PUSH.put(AccountUtils.selectedAccount,
						true);
				tglDP.setChecked(true);
				iDP=1;
				PingService.iDP.put(AccountUtils.selectedAccount,
						true);
			}
				 
			log("in showDialog() iDP: "+iDP);
			//Update Direct push Value in Settings Table
			
			String[] KEY= {"DIRECT_PUSH"};
			String[] VALUES = {String.valueOf(iDP)};
			
			// Writes only the DIRECT_PUSH column. A failure here is printed and skips the alarm
			// reset and service start below.
			acd.update( currentContext, "DB_EAS_SETTINGS"+  AccountUtils.ihashCode(),
					KEY, VALUES );
			KEY = null;
			VALUES = null;
			
			// The selected account's schedule alarm is stopped and then set up again with
			// onCreate. PingService then receives ACTION_CHECK_MAIL with the account in the EMAIL
			// extra.
			Schedulealarm.instance(getApplication(), AccountUtils.selectedAccount).stopalarm(AccountUtils.selectedAccount);
			Schedulealarm.instance(getApplication(), AccountUtils.selectedAccount).onCreate(AccountUtils.selectedAccount);
			Intent iPing = new Intent(currentContext, PingService.class);
			iPing.putExtra("EMAIL", AccountUtils.selectedAccount);
			iPing.setAction("ACTION_CHECK_MAIL");
			currentContext.startService(iPing);
		 }catch(Exception e){
			 e.printStackTrace();			 
		 }
		 finally
		 {
			 if(acd != null)
				 acd.close();
		 }
	 }
	 
	 public void SetSH()
	 {
		 AccountDAO acd = new AccountDAO(this);
		 
		 try{
			// Flips the stored periodic sync value and the toggle together. No ping maps or
			// service change here.
			if(iSH==1){
				tglPS.setChecked(false);
				iSH=0;
		    }
		else{
				tglPS.setChecked(true);
				iSH=1;
			}
				 
			//Update Periodic sync Value in Settings Table
			
			String[] KEY= {"PERIODIC_SYNC"};
			String[] VALUES = {String.valueOf(iSH)};
			
			acd.update( currentContext, "DB_EAS_SETTINGS"+  AccountUtils.ihashCode(),
								   KEY, VALUES);
			KEY = null;
			VALUES = null;
			// The schedule alarm is stopped and set up again, as after a direct push change, but
			// PingService is not started.
			Schedulealarm.instance(getApplication(), AccountUtils.selectedAccount).stopalarm(AccountUtils.selectedAccount);
			Schedulealarm.instance(getApplication(), AccountUtils.selectedAccount).onCreate(AccountUtils.selectedAccount);
		 }catch(Exception e){
			 e.printStackTrace();			 
		 }
		 finally
		 {
			 if(acd != null)
				 acd.close();
		 }
	 }
	 
	 
	 //check overlap between the active direct push and scheduled sync schedules
	 
	 
	
	  public boolean overlapchack()
		{
			 // Reloads the schedules, then takes the first DirectPush row and the first
			 // ScheduleSync row.
			 boolean chk=false;
			 eBean=getSchedules();
			 beandp=getdpbean();
			 beansh=getshbean();
			 // Overlap is possible only when both schedules have iSyncActive 1. Otherwise the
			 // result stays false.
			 if(beansh.iSyncActive==1 && beandp.iSyncActive==1)
					{ 
				 chk=chechdayoverlap(beandp,beansh);
					}
			
		return chk;
		}
		public ScheduleBean getdpbean()
		{
			ScheduleBean b1=new ScheduleBean();
			if(eBean!=null)
			{
			// Returns the first row whose sync type is "DirectPush". With no such row, or no rows
			// loaded, it returns a new ScheduleBean.
			len=eBean.length;
				
				for(int ii=0;ii<len;ii++)
				{if(eBean[ii].getSyncType().equals("DirectPush")) 
					{
					b1=new ScheduleBean();
					b1=eBean[ii];
					return b1;
					}
				}
						
				return b1;
			}
			else
				return b1;
			
		}
		public ScheduleBean getshbean()
		{
			ScheduleBean b1=new ScheduleBean();
			if(eBean!=null)
			{
			// Same lookup as getdpbean, but for the first "ScheduleSync" row.
			len=eBean.length;
				
				for(int ii=0;ii<len;ii++)
				{if(eBean[ii].getSyncType().equals("ScheduleSync")) 
					{
					b1=eBean[ii];
					return b1;
					}
				}
						
				return b1;
			}
			else
				return b1;
			
		}
		//Select All records from PERIODIC SYNC table.
		public ScheduleBean[] getSchedules()
		{	
			
			// If a step fails, the exception is printed and whatever was built is returned. That
			// is null when the row count failed; otherwise it is an array whose unread slots stay
			// null.
			ScheduleBean[] bean = null;
			
			AccountDAO acd = new AccountDAO(this);
			Cursor mCursor=null;
			
			int i=0;
			try
			{
				int count = acd.getRows( getApplicationContext(), "DB_EAS_PERIODIC_SYNC" + AccountUtils.ihashCode() );
				// The array is sized from a separate row count before the rows are read.
				bean = new ScheduleBean[count];	
				mCursor  = acd.select( null, "DB_EAS_PERIODIC_SYNC" + AccountUtils.ihashCode() );
				
				if(mCursor.moveToFirst())
					{
							do
					{
					
						// Each cursor row fills the next slot with its key, sync type, start and
						// end hour, days, frequency, active flag and day selection.
						bean[i] = new ScheduleBean();
						
						bean[i].SetKey( mCursor.getInt( mCursor.getColumnIndexOrThrow("KEY")));
						bean[i].SetSyncType( mCursor.getString( mCursor.getColumnIndexOrThrow("SYNC_TYPE")));
						bean[i].setiSyncStartTime( mCursor.getInt( mCursor.getColumnIndexOrThrow("START_TIME")));
						bean[i].setiSyncEndTime( mCursor.getInt( mCursor.getColumnIndexOrThrow("END_TIME")));
						bean[i].setiSyncdays( mCursor.getInt( mCursor.getColumnIndexOrThrow("SYNC_DAYS")));
						bean[i].setiSyncFrequency( mCursor.getInt( mCursor.getColumnIndexOrThrow("FREQUENCY")));
						bean[i].setiSyncActive( mCursor.getInt( mCursor.getColumnIndexOrThrow("ISACTIVE")));
						bean[i].setdayselection( mCursor.getString( mCursor.getColumnIndexOrThrow("DAY_SELECTION")));
						
						// Advances only after a row is fully read, so it ends equal to the number
						// of rows filled.
						i++;
					}while(mCursor.moveToNext());
				
				
					}
			}catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{	
				
				if(mCursor != null)
					mCursor.close();
						
				if(acd != null)
					acd.close();
			
			}
			return bean;
		}
		
		//check day wise overlap
		public boolean chechdayoverlap(ScheduleBean dp,ScheduleBean sh)
		{
			Vector dpv,shv;
			boolean dayoverlap=false;
			 // daysScheduler expands each SYNC_DAYS value into a Vector. A day counts as shared
			 // only when the sync vector contains the string form of a push element.
			 dpv = util.daysScheduler(dp.getiSyncdays());
			 shv = util.daysScheduler(sh.getiSyncdays());
			 int k=0,counter=0;
			for(k=0;k<dpv.size();k++)
			{
				if(shv.contains(dpv.elementAt(k).toString()))
					counter++;
			}
			
			// One shared day is enough to go on and compare hours; with none, the result is false.
			if(counter>0)
			{dayoverlap=CheckTimeoverlap(dp,sh);}
			return dayoverlap;
	}
	//Check Time overlap 
	public boolean CheckTimeoverlap( ScheduleBean dp,ScheduleBean sh)
	{
		boolean isOVLap=false;
		Vector currectHour, storedHour;
		//- Vector for storing current time range
		currectHour = expandHours(dp.getiSyncStartTime(), dp.getiSyncEndTime() );
		//- Vector for storing time range stored in database 
		storedHour = expandHours( sh.getiSyncStartTime(), sh.getiSyncEndTime() );
		
		for ( int ii=0; ii<currectHour.size(); ii++ )
		{
			// Vector.contains compares the boxed Integers with equals. The first common hour ends
			// the search.
			if ( storedHour.contains( currectHour.elementAt(ii) ) )
			{
				isOVLap = true;
				break;
			}
		}
		return(isOVLap);
	}
	
	private Vector expandHours( int startTime, int endTime )
	{
		// Lists the hours from startTime up to, but not including, endTime, wrapping past 23 to 0.
		// For 9 to 17 it gives 9 through 16, and for 22 to 2 it gives 22, 23, 0, 1. Both hours
		// must lie in 0 to 23, or the loop never reaches endTime.
		int hour = startTime;
		Vector hours = new Vector();
		hours.addElement( hour );
		
		do{
			hour++;
			if ( hour == 24 ) 
				hour = 0;
			
			if ( hour != endTime )
				hours.addElement( hour );
			else
				break;
			}while(true);
			
			// When start equals end the loop has already run a full day, for example 5 through 4.
			// The start hour is then added once more, giving 25 entries that cover every hour.
			if ( startTime == endTime )
				hours.addElement( hour );
			
			return hours;
}
	//- End: Click Event Functions ------------------------------------------------------//
	 
	
	 
	 public void SetReminders()
	 {
		 AccountDAO acd = new AccountDAO(this);
		 
		 try{
			{
				// Writes only the REMINDERS column, with no alarm or service change.
				log("in SetReminders iReminders: "+iReminders);
				//Update Reminders Values to Settings Table
				String[] KEY= {"REMINDERS"};
				String[] VALUES = {String.valueOf(iReminders)};
				acd.update( currentContext, "DB_EAS_SETTINGS"+  AccountUtils.ihashCode(),
								       KEY, VALUES);
				KEY = null;
				VALUES = null;
				
			}
		 }catch(Exception e){
			 e.printStackTrace();			 
		 }
		 finally
		 {
			 if(acd != null)
				 acd.close();
		 }
	 }
	 
	 /**
	  * Discards its argument, so every log call in this class has no effect.
	  */
	 private void log(String string) {
		}


	
}
