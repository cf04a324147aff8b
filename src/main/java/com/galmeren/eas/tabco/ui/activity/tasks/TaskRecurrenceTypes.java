/*
 * Edits a task's recurrence: onCreate reads the type (Daily, Weekly, Monthly or Yearly), the start
 * date and an eleven-slot detail array from the extras, then shows that type's views and fills
 * them. Done validates the fields, rebuilds the array, moves the start date to the first matching
 * day and returns the array under REC_DETAILS. The field cal holds the start date while the
 * per-type loaders run, and setEndDateDetails then turns it into the end date, so that call must
 * stay after them. A screen-state receiver and the onPause/onResume pair decide when to launch the
 * PIN entry screen.
 */
package com.galmeren.eas.tabco.ui.activity.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class TaskRecurrenceTypes extends Activity
{
	/**
	 * The click listeners in onCreate keep these buttons mutually exclusive. Each listener
	 * unchecks the other buttons in the same pattern set or end-condition set.
	 */
	RadioButton rdbDailyIntDay, rdbDailyWeekDay, rdbWeekly, rdbDayOfMonth, rdbMonthlyInstance,rdbMonthOfYear, rdbYearlyInstance,
				rdbRegenerate, rdbNoEndDate, rdbEndAfter, rdbEndByDate;
	EditText edtTxtWeeklyInt, edtTxtWeekDays, edtTxtDailyInt, edtTxtDayOfMonth, edtTxtDayOfMonthInt,
			edtTxtMonthlyInstance, edtTxtMonthlyWeekDays, edtTxtMonthlyInt, edtTxtYearlyDayOfMonth,
			edtTxtMonthOfYear, edtTxtYearlyInstance, edtTxtYearlyWeekDays, edtTxtYearlyInstanceMonths,
			edtTxtStartTime, edtTxtRegenInt, edtTxtOcc, edtTxtEndDate;
	TextView lblTitle, lblEveryDay, lblDailyDays, lblWeekDay, lblWeekIntStart, lblWeekIntEnd,
			 lblDayOfMonth, lblDayOfMonthEvery, lblMonthOfMonths, lblMonthInstance, 
			 lblMonthInstanceEvery, lblInstanceOfMonths, lblMonthOfYear, lblYearlyInstance, 
			 lblYearlyOf, lblRegenTxt;
	Button btnDone;
	SimpleDateFormat sdf1;
	/**
	 * cal starts as the parsed start date and, after setEndDateDetails, holds the end date shown
	 * in the End by field. calStart is a separate copy of the start date that Done moves forward
	 * to the first occurrence.
	 */
	Calendar cal,calEnd,calStart;
	/**
	 * These are scratch results shared by the lookup helpers. Each helper resets them before use,
	 * so their values mean something only right after the call that set them.
	 */
	int pos,dayCount;
	Context mContext;
	AlertDialog alert;
	AlertDialog.Builder builder;
	String recur_date,recur_type,selDays="",weekName;
	String end_time,selInstance;
	/**
	 * Holds the checked state of the weekday multi-choice dialog, indexed like weekdays_array with
	 * Sunday first. updateCheckedDays rewrites it from the text field before each dialog opens.
	 */
	private final boolean[] checkedDays={true,false,false,false,false,false,false};
	private final String[] weekdays_array={"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
	private final String[] instance_array={"first","second","third","fourth","last"};
	/**
	 * getRecurringDetails maps the first three labels to the masks 127, 62 and 65. The seven
	 * weekday names map to single bits through getWeekDayCount.
	 */
	private final String[] monthly_weekdays_array={"day","weekday","weekend day","Sunday","Monday","Tuesday",
												   "Wednesday","Thursday","Friday","Saturday"};
	private final String[] months_array={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug",
										"Sep","Oct","Nov","Dec"};
	/**
	 * Slots, as this code reads and writes them: 0 pattern code, 1 interval, 2 weekday bitmask, 3
	 * day of month, 4 instance number 1 to 5, 5 month 1 to 12, 6 end-by date, 7 occurrence count,
	 * 8 and 9 start and end timestamps, 10 regenerate flag. A null slot means not set.
	 */
	String[] recur_details=new String[11];
	String recur_end_date,eve_start_time,eve_end_time;
	private static final int START_DATE_PICKER = 0;
	private static final int END_DATE_PICKER = 1;
	private boolean isFinish;
	/**
	 * Holds the wall-clock millis recorded in onPause; pause() measures elapsed time from it.
	 */
	long pauseTimeout=0;
	/**
	 * flgScreen becomes true once the screen turns off while the receiver is registered. validate
	 * tells getRecurringDetails that validateDetails failed on a zero or empty value, not on an
	 * invalid yearly day.
	 */
	boolean flgScreen=false,validate=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing the shared pause flag keeps the first onResume after creation from running the
		// PIN check.
		EASSync.flgOnPause=false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.task_recurrence);
        mContext=this;
        lblEveryDay=(TextView)findViewById(R.id.lblTaskEveryDay);
        lblDailyDays=(TextView)findViewById(R.id.lblTaskDays);
        lblWeekDay=(TextView)findViewById(R.id.lblTaskEveryWeekDay);
        lblWeekIntStart=(TextView)findViewById(R.id.lblTaskWeekIntStart);
        lblWeekIntEnd=(TextView)findViewById(R.id.lblTaskWeekIntEnd);
        lblDayOfMonth=(TextView)findViewById(R.id.lblTaskDayOfMonth);
        lblDayOfMonthEvery=(TextView)findViewById(R.id.lblTaskDayOfMonthEvery);
        lblMonthOfMonths=(TextView)findViewById(R.id.lblTaskDayOfMonthOfMonths);
        lblMonthInstance=(TextView)findViewById(R.id.lblTaskMonthInstance);
        lblMonthInstanceEvery=(TextView)findViewById(R.id.lblTaskMonthlyInstanceEvery);
        lblInstanceOfMonths=(TextView)findViewById(R.id.lblTaskMonthlyInstanceOfMonths);
        lblMonthOfYear=(TextView)findViewById(R.id.lblTaskMonthOfYear);
        lblYearlyInstance=(TextView)findViewById(R.id.lblTaskYearlyInstance);
        lblYearlyOf=(TextView)findViewById(R.id.lblTaskYearlyOf);
        
        edtTxtDailyInt=(EditText)findViewById(R.id.txtDailyInt);
        edtTxtWeeklyInt=(EditText)findViewById(R.id.txtTaskWeekInt);
        edtTxtWeekDays=(EditText)findViewById(R.id.txtTaskWeekDays);
        edtTxtDayOfMonth=(EditText)findViewById(R.id.txtTaskDayOfMonth);
        edtTxtDayOfMonthInt=(EditText)findViewById(R.id.txtTaskDayOfMonthInt);
        edtTxtMonthlyInstance=(EditText)findViewById(R.id.txtTaskMonthlyInstance);
        edtTxtMonthlyWeekDays=(EditText)findViewById(R.id.txtTaskMonthlyWeekDay);
        edtTxtMonthlyInt=(EditText)findViewById(R.id.txtTaskMonthlyInstanceInt);
        edtTxtMonthOfYear=(EditText)findViewById(R.id.txtTaskMonthsOfYear);
        edtTxtYearlyDayOfMonth=(EditText)findViewById(R.id.txtTaskYearlyDayOfMonth);
        edtTxtYearlyInstance=(EditText)findViewById(R.id.txtTaskYearlyInstance);
        edtTxtYearlyWeekDays=(EditText)findViewById(R.id.txtTaskYearlyWeekDay);
        edtTxtYearlyInstanceMonths=(EditText)findViewById(R.id.txtTaskYearlyInstanceMonths);
        
        edtTxtStartTime=(EditText)findViewById(R.id.txtTaskRecStartTime);
        edtTxtRegenInt=(EditText)findViewById(R.id.txtRegenerateInt);
        lblRegenTxt=(TextView)findViewById(R.id.lblTaskRegenText);
        edtTxtOcc=(EditText)findViewById(R.id.txtOccCount);
        edtTxtEndDate=(EditText)findViewById(R.id.txtEndDate);
        
        rdbDailyIntDay=(RadioButton)findViewById(R.id.radio_every_day);
        rdbDailyWeekDay=(RadioButton)findViewById(R.id.radio_every_weekday);
        rdbWeekly=(RadioButton)findViewById(R.id.radio_week);
        rdbDayOfMonth=(RadioButton)findViewById(R.id.radio_dayofmonth);
        rdbMonthlyInstance=(RadioButton)findViewById(R.id.radio_month_instance);
        rdbMonthOfYear=(RadioButton)findViewById(R.id.radio_monthofyear);
        rdbYearlyInstance=(RadioButton)findViewById(R.id.radio_yearly_instance);
        rdbRegenerate=(RadioButton)findViewById(R.id.radio_regenerate);
        rdbNoEndDate=(RadioButton)findViewById(R.id.radio_noend_day);
        rdbEndAfter=(RadioButton)findViewById(R.id.radio_end_after);
        rdbEndByDate=(RadioButton)findViewById(R.id.radio_end_by);
        btnDone=(Button)findViewById(R.id.btnRecDone);
        lblTitle=(TextView)findViewById(R.id.lblTaskRecurTitle);
        // All population below depends on these extras. REC_DETAILS is optional; without it the
        // array keeps eleven null slots, and the loaders treat that as a new pattern.
        Bundle recBun=getIntent().getExtras();
	    if(recBun!=null)
	    {
	    	recur_type=recBun.getString("REC_TYPE");
	    	recur_date=recBun.getString("REC_SDATE");
	    	end_time=recBun.getString("REC_EDATE");
	    	if(recBun.getStringArray("REC_DETAILS")!=null)
	    			recur_details=recBun.getStringArray("REC_DETAILS");
	    	// This must run before the per-type loaders, because they read the weekday and month
	    	// of cal as the start date.
	    	setCurrentDateDetails();
	    	// Each branch makes only its own type's widgets visible and sets the unit text of the
	    	// regenerate label. Widgets for the other types keep their layout visibility.
	    	if(recur_type.equals("Daily"))
	    	{
	    		lblTitle.setText("Recurrence:Daily");
	    		lblEveryDay.setVisibility(View.VISIBLE);
	    		lblDailyDays.setVisibility(View.VISIBLE);
	    		lblWeekDay.setVisibility(View.VISIBLE);
	    		edtTxtDailyInt.setVisibility(View.VISIBLE);
	    		rdbDailyIntDay.setVisibility(View.VISIBLE);
	    		rdbDailyWeekDay.setVisibility(View.VISIBLE);
	    		lblRegenTxt.setText("day(s) after each task is completed");
	    		getDailyDetails();
	    	}
	    	else if(recur_type.equals("Weekly"))
	    	{
	    		lblTitle.setText("Recurrence:Weekly");
	    		lblWeekIntStart.setVisibility(View.VISIBLE);
	    		lblWeekIntEnd.setVisibility(View.VISIBLE);
	    		edtTxtWeeklyInt.setVisibility(View.VISIBLE);
	    		edtTxtWeekDays.setVisibility(View.VISIBLE);
	    		rdbWeekly.setVisibility(View.VISIBLE);
	    		lblRegenTxt.setText("week(s) after each task is completed");
	    		getWeeklyDetails();
	    	}
	    	else if(recur_type.equals("Monthly"))
	    	{
	    		lblTitle.setText("Recurrence:Monthly");
	    		lblDayOfMonth.setVisibility(View.VISIBLE);
	    		lblDayOfMonthEvery.setVisibility(View.VISIBLE);
	    		lblMonthOfMonths.setVisibility(View.VISIBLE);
	    		lblMonthInstance.setVisibility(View.VISIBLE);
	    		lblMonthInstanceEvery.setVisibility(View.VISIBLE);
	    		lblInstanceOfMonths.setVisibility(View.VISIBLE);
	    		edtTxtDayOfMonth.setVisibility(View.VISIBLE);
	    		edtTxtDayOfMonthInt.setVisibility(View.VISIBLE);
	    		edtTxtMonthlyInstance.setVisibility(View.VISIBLE);
	    		edtTxtMonthlyWeekDays.setVisibility(View.VISIBLE);
	    		edtTxtMonthlyInt.setVisibility(View.VISIBLE);
	    		rdbDayOfMonth.setVisibility(View.VISIBLE);
	    		rdbMonthlyInstance.setVisibility(View.VISIBLE);
	    		lblRegenTxt.setText("month(s) after each task is completed");
	    		getMonthlyDetails();
	    	}
	    	else if(recur_type.equals("Yearly"))
	    	{
	    		lblTitle.setText("Recurrence:Yearly");
	    		lblMonthOfYear.setVisibility(View.VISIBLE);
	    		lblYearlyInstance.setVisibility(View.VISIBLE);
	    		lblYearlyOf.setVisibility(View.VISIBLE);
	    		edtTxtMonthOfYear.setVisibility(View.VISIBLE);
	    		edtTxtYearlyDayOfMonth.setVisibility(View.VISIBLE);
	    		edtTxtYearlyInstance.setVisibility(View.VISIBLE);
	    		edtTxtYearlyWeekDays.setVisibility(View.VISIBLE);
	    		edtTxtYearlyInstanceMonths.setVisibility(View.VISIBLE);
	    		rdbMonthOfYear.setVisibility(View.VISIBLE);
	    		rdbYearlyInstance.setVisibility(View.VISIBLE);
	    		lblRegenTxt.setText("year(s) after each task is completed");
	    		getYearlyDetails();
	    	}
	    }
	    // This runs after the loaders because it shifts cal to the end date.
	    setEndDateDetails();
	    // The pattern listeners below act like a radio group. Clicking one option unchecks the
	    // other options for the same type and the Regenerate option.
	    rdbDailyIntDay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rdbDailyWeekDay.setChecked(false);
				rdbRegenerate.setChecked(false);
				rdbDailyIntDay.requestFocusFromTouch();
				
			}
		});
	    rdbDailyWeekDay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rdbDailyIntDay.setChecked(false);
				rdbRegenerate.setChecked(false);
				rdbDailyWeekDay.requestFocusFromTouch();
			}
		});
	    rdbWeekly.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rdbRegenerate.setChecked(false);
				rdbWeekly.requestFocusFromTouch();
			}
		});
	    
	    rdbNoEndDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rdbEndAfter.setChecked(false);
				rdbEndByDate.setChecked(false);
				rdbNoEndDate.requestFocusFromTouch();
			}
		});
	    rdbEndAfter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rdbNoEndDate.setChecked(false);
				rdbEndByDate.setChecked(false);
				rdbEndAfter.requestFocusFromTouch();
			}
		});
	    rdbEndByDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rdbNoEndDate.setChecked(false);
				rdbEndAfter.setChecked(false);
				rdbEndByDate.requestFocusFromTouch();
			}
		});
	    
	    // The text field works as a button: a tap opens a chooser, and the chooser writes the
	    // choice back into the field.
	    edtTxtWeekDays.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showWeekDaysDialog();
			}
		});
	    
	    rdbDayOfMonth.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rdbMonthlyInstance.setChecked(false);
				rdbRegenerate.setChecked(false);
				rdbDayOfMonth.requestFocusFromTouch();
			}
		});
	    rdbMonthlyInstance.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rdbDayOfMonth.setChecked(false);
				rdbRegenerate.setChecked(false);
				rdbMonthlyInstance.requestFocusFromTouch();
			}
		});
	    edtTxtMonthlyInstance.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showMonthlyInstance();
			}
		});
	    edtTxtMonthlyWeekDays.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showMonthlyWeekDays();
			}
		});
	    
	    rdbMonthOfYear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rdbYearlyInstance.setChecked(false);
				rdbRegenerate.setChecked(false);
				rdbMonthOfYear.requestFocusFromTouch();
			}
		});
	    rdbYearlyInstance.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rdbMonthOfYear.setChecked(false);
				rdbRegenerate.setChecked(false);
				rdbYearlyInstance.requestFocusFromTouch();
			}
		});
	    
	    edtTxtMonthOfYear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showMonthsDialog();
			}
		});
	    edtTxtYearlyInstance.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showYearlyInstance();
			}
		});
	    edtTxtYearlyWeekDays.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showYearlyWeekDays();
			}
		});
	    edtTxtYearlyInstanceMonths.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showInstanceMonthsDialog();
			}
		});
	    
	    // The date fields open the managed picker dialogs by id, and onPrepareDialog refreshes the
	    // shown date before each opening.
	    edtTxtEndDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(END_DATE_PICKER);
			}
		});
	    
	    // The receiver is unregistered before the result is built, because a successful Done
	    // finishes the activity. The catch absorbs the exception thrown when the receiver is not
	    // registered.
	    btnDone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try{
				unregisterReceiver(mReceiver);
				}catch(Exception e){
				}
				getRecurringDetails();
			}
		});
	    
	    edtTxtStartTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(START_DATE_PICKER);
			}
		});
	    
	    // All four types share Regenerate, so it unchecks whichever pattern buttons belong to the
	    // current type.
	    rdbRegenerate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(recur_type.equals("Daily"))
				{
					rdbDailyIntDay.setChecked(false);
					rdbDailyWeekDay.setChecked(false);
				}
				else if(recur_type.equals("Weekly"))
				{
					rdbWeekly.setChecked(false);
				}
				else if(recur_type.equals("Monthly"))
				{
					rdbDayOfMonth.setChecked(false);
					rdbMonthlyInstance.setChecked(false);
				}
				else if(recur_type.equals("Yearly"))
				{
					rdbMonthOfYear.setChecked(false);
					rdbYearlyInstance.setChecked(false);
				}
				rdbRegenerate.requestFocusFromTouch();
			}
		});

	}
	/**
	 * Tracks screen off and on, so that pause() applies the screen-off rules only when the screen
	 * went off during the pause.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if(action.equals(Intent.ACTION_SCREEN_OFF)){
	            flgScreen=true;
	        }else if(action.equals(Intent.ACTION_SCREEN_ON)){
	            
	            flgScreen=false;
	        }
	    }
	};
	/**
	 * Reads the first account row and decides whether to start PausePinEntry with request code 25.
	 * A positive INACTIVE_TIME gives the timeout: multiplied to minutes when SERVER_TYPE is the
	 * string "2.5", to seconds otherwise. Otherwise REMEMBER_PIN of 1, 3 or 5 gives that many
	 * minutes. Example: INACTIVE_TIME 5 with another server type gives 5000 ms.
	 */
	void pause(){
        AccountDAO acd=new AccountDAO(this);
        Cursor mAccountCursor=null;
        try {
            mAccountCursor=acd.select(this, "DB_EAS_ACCOUNT"+AccountUtils.ihashCode());
            mAccountCursor.moveToFirst();
            String sLastLogin=mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
            int iPromptPin=mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
            int iInactivity_timeout=mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
            String sServerType=mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
            long timeout=0;
            if(iInactivity_timeout>0){
                if(sServerType.equals("2.5")){
                    timeout=iInactivity_timeout*60*1000;
                }else{
                    timeout=iInactivity_timeout*1000;
                }
            }else{
                if(iPromptPin==1 || iPromptPin==3 || iPromptPin==5){
                    timeout=iPromptPin*60*1000;
                }
            }
            mAccountCursor.close();
            Calendar cal = Calendar.getInstance();
            long timeVariant=cal.getTimeInMillis()-pauseTimeout;
            // Screen-off path. Because && binds tighter than ||, the condition reads as (positive
            // inactivity timeout and elapsed >= timeout) or (inactivity timeout -1, elapsed >=
            // timeout and REMEMBER_PIN 1, 3 or 5). flgScreen is reset so the next pause starts
            // clean.
            if(flgScreen){
                flgScreen=false;
                if(iInactivity_timeout>0 && timeVariant>=timeout || iInactivity_timeout==-1 && timeVariant>=timeout && (iPromptPin==1 || iPromptPin==3 || iPromptPin==5)){
                 // The shared EASSync flags are set before the PIN screen starts. iDeviceWipe is
                 // replaced only when it holds -1.
                 EASSync.bPinEntry = true;
                    if (EASSync.iDeviceWipe==-1) {
                	    EASSync.iDeviceWipe = 3;
                    }
				    EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
                    startActivityForResult(iAccount,25);
                }
            }else{
				if(iPromptPin==0 || (iPromptPin==24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))) || (timeVariant>=timeout && (iPromptPin==1 || iPromptPin==3 || iPromptPin==5))){
					EASSync.bPinEntry = true;
	                if (EASSync.iDeviceWipe==-1) {
	                	EASSync.iDeviceWipe = 3;
	                }
	                EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
	                startActivityForResult(iAccount,25);
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(mAccountCursor!=null && !mAccountCursor.isClosed())
                mAccountCursor.close();
            if(acd!=null)
                acd.close();
        }
    }
	@Override
    protected void onPause(){
        super.onPause();
        // onDestroy needs to know whether the activity was finishing when it paused, so
        // isFinishing is captured here.
        isFinish=isFinishing();
        EASSync.flgOnPause=true;
        Calendar cal=Calendar.getInstance();
        cal.setTime(cal.getTime());
        // pause() compares against this stamp on the next resume.
        pauseTimeout=cal.getTimeInMillis();
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        // The same receiver is registered twice, once per action. A single unregisterReceiver call
        // removes both registrations.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(mReceiver, filter);
        IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter1);
        // onPause sets flgOnPause, and onCreate and onActivityResult clear it. The check therefore
        // runs only when resuming from a pause that nothing else has handled.
        if(EASSync.flgOnPause){
            EASSync.flgOnPause=false;
            pause();
        }
    }
    @Override
    protected void onDestroy(){
        // StringUtil.flgInsideApp is cleared only when the activity was not finishing at its last
        // pause.
        if(!isFinish){
            StringUtil.flgInsideApp=false;
        }
        try{    
             unregisterReceiver(mReceiver);
         }catch(Exception e){}
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
        // Back finishes the activity through the superclass. The receiver is unregistered first,
        // and the catch covers the case where it is already gone.
        case KeyEvent.KEYCODE_BACK:
            try{
                unregisterReceiver(mReceiver);
            }catch(Exception e){}
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try{
			// Clearing the flag keeps the return from the PIN screen from starting another check
			// in onResume. When PolicyHandler.flgWipe is set, the activity unregisters and closes.
			EASSync.flgOnPause=false;
		 	if(PolicyHandler.flgWipe){
		 		unregisterReceiver(mReceiver);
				this.finish();
		 	}
		 }catch(Exception e){}
	}
	/**
	 * Parses recur_date by fixed positions: year at 0 to 3, month at 5 to 6, day at 8 to 9, with
	 * any separators between them. Hours, minutes and seconds are zeroed, so the later ISO output
	 * ends in T00:00:00. calStart gets its own copy because cal is later reused for the end date.
	 */
	private void setCurrentDateDetails()
	{
		cal=Calendar.getInstance();
		cal.set(Calendar.YEAR,Integer.parseInt(recur_date.substring(0,4)));
		cal.set(Calendar.MONTH,Integer.parseInt(recur_date.substring(5,7))-1);
		cal.set(Calendar.DAY_OF_MONTH,Integer.parseInt(recur_date.substring(8,10)));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		sdf1=new SimpleDateFormat("EEE M/d/yyyy");
		
		edtTxtStartTime.setText(sdf1.format(cal.getTime()));
		calStart=Calendar.getInstance();
		calStart.setTimeInMillis(cal.getTimeInMillis());
		sdf1=null;
	}
	/**
	 * Code "0" is daily. A set slot 2 selects every-weekday, and a set slot 10 selects regenerate;
	 * otherwise slot 1 is the every-N-days interval. Any other code, including a null slot 0,
	 * falls back to every-day with the layout's default interval.
	 */
	private void getDailyDetails()
	{
		if(recur_details[0]!=null && recur_details[0].equals("0"))
		{
			if(recur_details[2]!=null)
			{
				rdbDailyWeekDay.setChecked(true);
			}
			else if(recur_details[10]!=null)
			{
				rdbRegenerate.setChecked(true);
				edtTxtRegenInt.setText(recur_details[1]);
			}
			else
			{
				rdbDailyIntDay.setChecked(true);
				edtTxtDailyInt.setText(recur_details[1]);
			}
		}
		else
			rdbDailyIntDay.setChecked(true);
	}
	/**
	 * Code "1" without the regenerate flag rebuilds the day list from the slot 2 mask through
	 * CalculateDays.daysScheduler. Each entry's text goes through getWeekDayName, and the trailing
	 * comma is dropped. Otherwise the days field defaults to the start date's weekday, read from
	 * cal before setEndDateDetails changes it.
	 */
	private void getWeeklyDetails()
	{
		if(recur_details[0]!=null && recur_details[0].equals("1"))
		{
			if(recur_details[10]==null)
			{
				String text="";
				Vector vWeekDays;
				vWeekDays=CalculateDays.instance(mContext).daysScheduler(Integer.parseInt(recur_details[2]));
				for(int p=0;p<vWeekDays.size();p++)
					text+=(getWeekDayName(vWeekDays.get(p).toString()))+",";
				if(text.charAt(text.length()-1)==',')
					text=text.substring(0,text.length()-1);
				edtTxtWeekDays.setText(text);
				rdbWeekly.setChecked(true);
				edtTxtWeeklyInt.setText(recur_details[1]);
			}
			else
			{
				rdbRegenerate.setChecked(true);
				edtTxtRegenInt.setText(recur_details[1]);
				edtTxtWeekDays.setText(weekdays_array[cal.get(Calendar.DAY_OF_WEEK)-1]);
			}
		}
		else
		{
			edtTxtWeekDays.setText(weekdays_array[cal.get(Calendar.DAY_OF_WEEK)-1]);
			rdbWeekly.setChecked(true);
		}
	}
	/**
	 * Maps a three-letter abbreviation to the full name used in weekdays_array. Unmatched input
	 * returns whatever weekName held from the previous call, which is null on first use.
	 */
	private String getWeekDayName(String name)
	{
		if(name.equals("Sun"))
			weekName="Sunday";
		else if(name.equals("Mon"))
			weekName="Monday";
		else if(name.equals("Tue"))
			weekName="Tuesday";
		else if(name.equals("Wed"))
			weekName="Wednesday";
		else if(name.equals("Thu"))
			weekName="Thursday";
		else if(name.equals("Fri"))
			weekName="Friday";
		else if(name.equals("Sat"))
			weekName="Saturday";
		return weekName;
	}
	
	/**
	 * Code "2" is day-of-month, or regenerate when slot 10 is set. Code "3" is an instance
	 * pattern: slot 4 indexes instance_array, and getWeekDaysNameByValue turns the slot 2 mask
	 * into a label. The day-of-month field always shows the start date's day, not slot 3.
	 */
	private void getMonthlyDetails()
	{
		if(recur_details[0]!=null && (recur_details[0].equals("2") || recur_details[0].equals("3")))
		{
			if(recur_details[0].equals("2"))
			{
				if(recur_details[10]!=null)
				{
					rdbRegenerate.setChecked(true);
					edtTxtRegenInt.setText(recur_details[1]);
					rdbRegenerate.requestFocus();
				}
				else
				{
					rdbDayOfMonth.setChecked(true);
					edtTxtDayOfMonthInt.setText(recur_details[1]);
				}
			}
			else
			{
				rdbMonthlyInstance.setChecked(true);
				// Slot 4 is 1-based, so "2" shows "second".
				edtTxtMonthlyInstance.setText(instance_array[Integer.parseInt(recur_details[4])-1]);
				edtTxtMonthlyWeekDays.setText(getWeekDaysNameByValue(recur_details[2]));
				edtTxtMonthlyInt.setText(recur_details[1]);
			}
		}
		else
		{
			rdbDayOfMonth.setChecked(true);
			edtTxtMonthlyWeekDays.setText(weekdays_array[cal.get(Calendar.DAY_OF_WEEK)-1]);
		}
		edtTxtDayOfMonth.setText(cal.get(Calendar.DAY_OF_MONTH)+"");
	}
	/**
	 * Decodes single-bit masks plus three combined ones. 62 is Monday to Friday (2+4+8+16+32), 65
	 * is Sunday plus Saturday (1+64), and 127 is all seven days. Any other value, such as a
	 * two-day mask, returns an empty string.
	 */
	private String getWeekDaysNameByValue(String val)
	{
		selDays="";
		
		switch(Integer.parseInt(val))
		{
			case 1:
				selDays="Sunday";
				break;
			case 2:
				selDays="Monday";
				break;
			case 4:
				selDays="Tuesday";
				break;
			case 8:
				selDays="Wednesday";
				break;
			case 16:
				selDays="Thursday";
				break;
			case 32:
				selDays="Friday";
				break;
			case 62:
				selDays="weekday";
				break;
			case 64:
				selDays="Saturday";
				break;
			case 65:
				selDays="weekend day";
				break;
			case 127:
				selDays="day";
				break;
		}
		return selDays;
	}
	/**
	 * Code "5" is a fixed month and day, or regenerate when slot 10 is set. Code "6" is an
	 * instance pattern decoded like the monthly one. The month and day fields always come from the
	 * start date in cal, not from slots 3 and 5.
	 */
	private void getYearlyDetails()
	{
		if(recur_details[0]!=null && (recur_details[0].equals("5") || recur_details[0].equals("6")))
		{
			if(recur_details[0].equals("5"))
			{
				if(recur_details[10]!=null)
				{
					rdbRegenerate.setChecked(true);
					edtTxtRegenInt.setText(recur_details[1]);
					rdbRegenerate.requestFocus();
				}
				else
				{
					rdbMonthOfYear.setChecked(true);
				}
			}
			else
			{
				rdbYearlyInstance.setChecked(true);
				edtTxtYearlyInstance.setText(instance_array[Integer.parseInt(recur_details[4])-1]);
				edtTxtYearlyWeekDays.setText(getWeekDaysNameByValue(recur_details[2]));
			}
		}
		else
		{
			rdbMonthOfYear.setChecked(true);
			edtTxtYearlyWeekDays.setText(weekdays_array[cal.get(Calendar.DAY_OF_WEEK)-1]);
		}
		edtTxtMonthOfYear.setText(months_array[cal.get(Calendar.MONTH)]);
		edtTxtYearlyDayOfMonth.setText(cal.get(Calendar.DAY_OF_MONTH)+"");
		edtTxtYearlyInstanceMonths.setText(months_array[cal.get(Calendar.MONTH)]);
	}
	/**
	 * Turns cal into the end date, by default three months after the start. If slot 6 holds an
	 * end-by date, that stored date replaces the default. Slot 7 selects End after and fills in
	 * its count. With neither, or with no stored pattern, No end date is checked.
	 */
	private void setEndDateDetails()
	{
		sdf1=new SimpleDateFormat("EEE M/d/yyyy");
		cal.add(Calendar.MONTH,3);
		if(recur_details[0]!=null)
		{
			if(recur_details[6]!=null)
			{
				rdbEndByDate.setChecked(true);
				// The stored end date is parsed by the same fixed positions as the start date, and
				// the time part after position 10 is ignored.
				cal.set(Calendar.YEAR,Integer.parseInt(recur_details[6].substring(0,4)));
				cal.set(Calendar.MONTH,Integer.parseInt(recur_details[6].substring(5,7))-1);
				cal.set(Calendar.DAY_OF_MONTH,Integer.parseInt(recur_details[6].substring(8,10)));
			}
			else if(recur_details[7]!=null)
			{
				rdbEndAfter.setChecked(true);
				edtTxtOcc.setText(recur_details[7]);
			}
			else
				rdbNoEndDate.setChecked(true);
		}
		else
			rdbNoEndDate.setChecked(true);
		edtTxtEndDate.setText(sdf1.format(cal.getTime()));
		sdf1=null;
	}
	/**
	 * The multi-choice list edits checkedDays in place. Set copies the ticks to the text field
	 * only if at least one day is ticked; otherwise a warning appears, and its OK reopens the
	 * chooser. Cancel leaves the field unchanged, and the next opening resyncs checkedDays from
	 * the field.
	 */
	private void showWeekDaysDialog()
	{
		updateCheckedDays();
		builder = new AlertDialog.Builder(this);
        builder.setMultiChoiceItems(weekdays_array, checkedDays, new DialogInterface.OnMultiChoiceClickListener() 
        {
        		public void onClick(DialogInterface dialog, int which,boolean isChecked) 
        			{
        				checkedDays[which] = isChecked;
        			}
        }).setPositiveButton("Set", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            				if(isWeekDayChecked())
            				{
            					dialog.cancel();
            					setWeekDays();
            				}
            				else
            				{
            					AlertDialog dialogWarning = new AlertDialog.Builder(mContext).create();
            					dialogWarning.setMessage(getString(R.string.select_one_day));
            					dialogWarning.setButton("OK", new DialogInterface.OnClickListener() {
            			            public void onClick(DialogInterface dialog, int which) {
            			            	dialog.cancel();
            			            	showWeekDaysDialog();
            			            }
            			        });
            					dialogWarning.show();
            				}
        }       }).setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                 dialog.cancel();
            }
        });
        alert = builder.create();
        alert.show();	
	}
	/**
	 * Clears all flags, then sets the flag for each comma-separated name that exactly matches a
	 * weekdays_array entry. Unknown names and the empty string are ignored.
	 */
	private void updateCheckedDays()
	{
		for(int k=0;k<checkedDays.length;k++)
		{
			checkedDays[k]=false;
		}
		String[] selected_days=edtTxtWeekDays.getText().toString().split(",");
		for(int i=0;i<selected_days.length;i++)
		{
			for(int j=0;j<weekdays_array.length;j++)
			{
				if(selected_days[i].equals(weekdays_array[j]))
				{
					checkedDays[j]=true;
					break;
				}
			}
		}
	}
	private boolean isWeekDayChecked()
	{
		boolean status=false;
		for(int i=0;i<checkedDays.length;i++)
		{
			if(checkedDays[i])
			{
				status=true;
				break;
			}
		}
		return status;
	}
	/**
	 * Joins the ticked names in Sunday-first order: Monday and Wednesday ticked give
	 * "Monday,Wednesday". adjustDateAsPerWeekDays relies on this ascending order. The only caller
	 * runs this after isWeekDayChecked, so selDays is not empty when its last character is read.
	 */
	private void setWeekDays()
	{
		selDays="";
		for(int k=0;k<checkedDays.length;k++)
		{
			if(checkedDays[k])
				selDays+=weekdays_array[k]+",";
		}
		if(selDays.charAt(selDays.length()-1)==',')
			selDays=selDays.substring(0,selDays.length()-1);
		edtTxtWeekDays.setText(selDays);
		
	}
	/**
	 * Opens a single-choice chooser preselected from the field's current text. Picking an item
	 * writes it back to the field and closes the dialog.
	 */
	private void showMonthlyInstance()
	{
		 builder = new AlertDialog.Builder(this);
	     builder.setSingleChoiceItems(instance_array, getInstancePos(), new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int item) {
	    	        edtTxtMonthlyInstance.setText(instance_array[item]);
	    	        dialog.cancel();
	    	    }
	    	});
	     alert = builder.create();
	     alert.show();
	}
	/**
	 * Linear search for the field's text; text not found in the array returns the array length.
	 */
	private int getInstancePos()
	{
		selInstance=edtTxtMonthlyInstance.getText().toString().trim();
		pos=0;
		while(pos<instance_array.length && !instance_array[pos].equals(selInstance))
		{
			pos++;
		}
		selInstance=null;
		return pos;
	}
	/**
	 * Offers the three group labels as well as the seven weekdays, so the field may hold "day",
	 * "weekday" or "weekend day".
	 */
	private void showMonthlyWeekDays()
	{
		 builder = new AlertDialog.Builder(this);
	     builder.setSingleChoiceItems(monthly_weekdays_array, getWeekDaysPos(), new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int item) {
	    	        edtTxtMonthlyWeekDays.setText(monthly_weekdays_array[item]);
	    	        dialog.cancel();
	    	    }
	    	});
	     alert = builder.create();
	     alert.show();
	}
	private int getWeekDaysPos()
	{
		selInstance=edtTxtMonthlyWeekDays.getText().toString().trim();
		pos=0;
		while(pos<monthly_weekdays_array.length && !monthly_weekdays_array[pos].equals(selInstance))
		{
			pos++;
		}
		selInstance=null;
		return pos;
	}
	/**
	 * Month chooser for the fixed-date yearly option, using the short names that
	 * getMonthValueByName and getDaysByMonth expect.
	 */
	private void showMonthsDialog()
	{
		 builder = new AlertDialog.Builder(this);
	     builder.setSingleChoiceItems(months_array, getMonthsPos(), new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int item) {
	    	        edtTxtMonthOfYear.setText(months_array[item]);
	    	        dialog.cancel();
	    	    }
	    	});
	     alert = builder.create();
	     alert.show();
	}
	private int getMonthsPos()
	{
		selInstance=edtTxtMonthOfYear.getText().toString().trim();
		pos=0;
		while(pos<months_array.length && !months_array[pos].equals(selInstance))
		{
			pos++;
		}
		selInstance=null;
		return pos;
	}
	/**
	 * Yearly counterpart of showMonthlyInstance; it writes to the yearly instance field.
	 */
	private void showYearlyInstance()
	{
		 builder = new AlertDialog.Builder(this);
	     builder.setSingleChoiceItems(instance_array, getYearlyInstancePos(), new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int item) {
	    	        edtTxtYearlyInstance.setText(instance_array[item]);
	    	        dialog.cancel();
	    	    }
	    	});
	     alert = builder.create();
	     alert.show();
	}
	private int getYearlyInstancePos()
	{
		selInstance=edtTxtYearlyInstance.getText().toString().trim();
		pos=0;
		while(pos<instance_array.length && !instance_array[pos].equals(selInstance))
		{
			pos++;
		}
		selInstance=null;
		return pos;
	}
	/**
	 * Yearly counterpart of showMonthlyWeekDays, offering the same labels.
	 */
	private void showYearlyWeekDays()
	{
		 builder = new AlertDialog.Builder(this);
	     builder.setSingleChoiceItems(monthly_weekdays_array, getYearlyWeekDaysPos(), new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int item) {
	    	        edtTxtYearlyWeekDays.setText(monthly_weekdays_array[item]);
	    	        dialog.cancel();
	    	    }
	    	});
	     alert = builder.create();
	     alert.show();
	}
	private int getYearlyWeekDaysPos()
	{
		selInstance=edtTxtYearlyWeekDays.getText().toString().trim();
		pos=0;
		while(pos<monthly_weekdays_array.length && !monthly_weekdays_array[pos].equals(selInstance))
		{
			pos++;
		}
		selInstance=null;
		return pos;
	}
	/**
	 * Month chooser for the yearly instance option; getRecurringDetails reads its result into slot
	 * 5.
	 */
	private void showInstanceMonthsDialog()
	{
		 builder = new AlertDialog.Builder(this);
	     builder.setSingleChoiceItems(months_array, getInstanceMonthsPos(), new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int item) {
	    	        edtTxtYearlyInstanceMonths.setText(months_array[item]);
	    	        dialog.cancel();
	    	    }
	    	});
	     alert = builder.create();
	     alert.show();
	}
	private int getInstanceMonthsPos()
	{
		selInstance=edtTxtYearlyInstanceMonths.getText().toString().trim();
		pos=0;
		while(pos<months_array.length && !months_array[pos].equals(selInstance))
		{
			pos++;
		}
		selInstance=null;
		return pos;
	}
	/**
	 * Done triggers this. After validateDetails passes, a fresh array is built from the checked
	 * options for recur_type, and calStart is moved to the first occurrence. checkForRange then
	 * decides between returning the result and showing a range warning. A failed validation shows
	 * the non-zero message when validate is set and the yearly alert otherwise, then clears
	 * validate.
	 */
	private void getRecurringDetails()
	{
		if(validateDetails())
		{
			// A new array drops every slot loaded at start-up, so an old end date or regenerate
			// flag cannot carry into the result.
			recur_details=null;
			recur_details=new String[11];
			if(recur_type.equals("Daily"))
			{
				recur_details[0]="0";
				if(rdbDailyIntDay.isChecked())
					recur_details[1]=edtTxtDailyInt.getText().toString().trim();
				else if(rdbRegenerate.isChecked())
				{
					recur_details[10]="1";
					recur_details[1]=edtTxtRegenInt.getText().toString().trim();
				}
				else
				{
					recur_details[1]="1";
					recur_details[2]="62";
					if(calStart.get(Calendar.DAY_OF_WEEK)==1)
						calStart.add(Calendar.DATE, 1);
					else if(calStart.get(Calendar.DAY_OF_WEEK)==7)
						calStart.add(Calendar.DATE, 2);
				}
			}
			else if(recur_type.equals("Weekly"))
			{
				recur_details[0]="1";
				if(rdbRegenerate.isChecked())
				{
					recur_details[10]="1";
					recur_details[1]=edtTxtRegenInt.getText().toString().trim();
				}
				else
				{
					recur_details[1]=edtTxtWeeklyInt.getText().toString().trim();
					// The start date is adjusted before the mask is computed, and both read the
					// same days field.
					adjustDateAsPerWeekDays();
					recur_details[2]=getDayOfWeeksValue()+"";
				}
				log("day Of Week::"+recur_details[2]);
			}
			else if(recur_type.equals("Monthly"))
			{
				// Regenerate shares code "2" with day-of-month but leaves slot 3 null.
				// adjustMonthlyStartDate uses that null to tell the two apart.
				String dayType;
				if(rdbDayOfMonth.isChecked())
				{
					recur_details[0]="2";
					recur_details[1]=edtTxtDayOfMonthInt.getText().toString().trim();
					recur_details[3]=edtTxtDayOfMonth.getText().toString().trim();
				}
				else if(rdbRegenerate.isChecked())
				{
					recur_details[0]="2";
					recur_details[10]="1";
					recur_details[1]=edtTxtRegenInt.getText().toString().trim();
				}
				else
				{
					recur_details[0]="3";
					recur_details[1]=edtTxtMonthlyInt.getText().toString().trim();
					dayType=edtTxtMonthlyWeekDays.getText().toString().trim();
					// The label picks the mask: "day" 127, "weekday" 62, "weekend day" 65, and a
					// single weekday its own bit, such as Thursday 16.
					if(dayType.equals("day"))
						recur_details[2]="127";
					else if(dayType.equals("weekday"))
						recur_details[2]="62";
					else if(dayType.equals("weekend day"))
						recur_details[2]="65";
					else
						recur_details[2]=getWeekDayCount(dayType)+"";
					log("Monthly dayOfWeek::"+recur_details[2]);
					dayType=edtTxtMonthlyInstance.getText().toString().trim();
					// Slot 4 is 1-based, from "first" 1 to "last" 5.
					recur_details[4]=getMonthlyYearlyInstance(dayType)+"";
				}
				adjustMonthlyStartDate();
			}
			else if(recur_type.equals("Yearly"))
			{
				String dayType;
				// Yearly patterns default to interval 1; only regenerate overwrites it, from its
				// own field.
				recur_details[1]="1";
				if(rdbMonthOfYear.isChecked())
				{
					recur_details[0]="5";
					recur_details[3]=edtTxtYearlyDayOfMonth.getText().toString().trim();
					// The month name becomes a 1-based number, so "Mar" gives 3.
					recur_details[5]=getMonthValueByName(edtTxtMonthOfYear.getText().toString())+"";
				}
				else if(rdbRegenerate.isChecked())
				{
					recur_details[0]="5";
					recur_details[10]="1";
					recur_details[1]=edtTxtRegenInt.getText().toString().trim();
				}
				else
				{
					recur_details[0]="6";
					dayType=edtTxtYearlyWeekDays.getText().toString().trim();
					if(dayType.equals("day"))
						recur_details[2]="127";
					else if(dayType.equals("weekday"))
						recur_details[2]="62";
					else if(dayType.equals("weekend day"))
						recur_details[2]="65";
					else
						recur_details[2]=getWeekDayCount(dayType)+"";
					log("Yearly dayOfWeek::"+recur_details[2]);
					dayType=edtTxtYearlyInstance.getText().toString().trim();
					recur_details[4]=getMonthlyYearlyInstance(dayType)+"";
					recur_details[5]=getMonthValueByName(edtTxtYearlyInstanceMonths.getText().toString())+"";
				}
				adjustYearlyStartDate();
			}
			if(checkForRange())
			{
				
				// The start is formatted in the device's default time zone with a literal ".000Z"
				// suffix, and the end time is set to the same string.
				sdf1=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
				eve_start_time=sdf1.format(calStart.getTime());
				eve_end_time=eve_start_time;
				sdf1=null;
				// The end date takes its day from cal and its time part from the start string.
				// substring(10) keeps everything from the T onward.
				sdf1=new SimpleDateFormat("yyyy-MM-dd");
				recur_end_date=sdf1.format(cal.getTime());
				recur_end_date+=eve_start_time.substring(10);
				sdf1=null;
				
				log("eve_start_time::"+eve_start_time);
				log("eve_end_time::"+eve_end_time);
				recur_details[8]=eve_start_time;
	    		recur_details[9]=eve_end_time;
				// Only the chosen end condition fills its slot, so No end date leaves slots 6 and
				// 7 null.
				if(rdbEndAfter.isChecked())
				{
					recur_details[7]=edtTxtOcc.getText().toString().trim();
				}
				else if(rdbEndByDate.isChecked())
				{
					// End-by dates are stored one day later by rewriting the two day digits: "09"
					// becomes "10". A single-digit result is zero-padded, so day 08 becomes "09".
					int itemp=Integer.parseInt(recur_end_date.substring(8,10))+1;
					String temp;
					if(itemp<10)
						temp="0"+itemp;
					else
						temp=""+itemp;
					recur_end_date=recur_end_date.substring(0,8)+
					 temp+recur_end_date.substring(10,recur_end_date.length());
					log("recur_end_date::"+recur_end_date);
					recur_details[6]=recur_end_date;
				}
			
				Intent i=new Intent();
	    		i.putExtra("REC_DETAILS", recur_details);
				setResult(RESULT_OK, i);
				finish();
			}
			else
			{
				showAlertDialog(getString(R.string.recur_range_alert));
			}
		}
		else{
			if(validate)
				showAlertDialog("Enter NonZero value");
			else{
				showAlertDialog(getString(R.string.yearly_recur_alert));
		}
			validate=false;
		}
		
	}
	/**
	 * Checks the fields of the selected option for the current type. An empty interval or day
	 * field gets a default (1, or the start day for day-of-month), unless End after is checked
	 * with a count of 0 or empty. A typed 0, or such an End after count, sets validate and fails.
	 * Only isDaysValid's rejection returns false without setting validate.
	 */
	private boolean validateDetails()
	{
		boolean result=false;
		// str is the End after count; it is examined only when End after is checked.
		String str = edtTxtOcc.getText().toString().trim();
		if(recur_type.equals("Daily"))
		{
			if(rdbRegenerate.isChecked())
			{
				
				selDays=edtTxtRegenInt.getText().toString().trim();
				if(selDays.equals("")){
					if((rdbEndAfter.isChecked() && str.equals("0")) || (rdbEndAfter.isChecked() && str.equals(""))){
						validate=true;
						return result;
					}
					edtTxtRegenInt.setText("1");
				}else{
					if(rdbRegenerate.isChecked() && selDays.equals("0")){
						validate=true;
						return result;
					}else if(rdbEndAfter.isChecked() && (str.equals("0") || str.equals(""))){
						validate=true;
						return result;
					}
				}
			}
			else
			{
				selDays=edtTxtDailyInt.getText().toString().trim();
				if(selDays.equals("")){
					if((rdbEndAfter.isChecked() && str.equals("0")) || (rdbEndAfter.isChecked() && str.equals(""))){
						validate=true;
						return result;
					}
					edtTxtDailyInt.setText("1");
				}else{
					if(rdbDailyIntDay.isChecked() && selDays.equals("0")){
						validate=true;
						return result;
					}else if(rdbEndAfter.isChecked() && (str.equals("0") || str.equals(""))){
						validate=true;
						return result;
					}
				}
			}
		}
		else if(recur_type.equals("Weekly"))
		{
			if(rdbRegenerate.isChecked())
			{
				selDays=edtTxtRegenInt.getText().toString().trim();
				if(selDays.equals("")){
					if((rdbEndAfter.isChecked() && str.equals("0")) || (rdbEndAfter.isChecked() && str.equals(""))){
						validate=true;
						return result;
					}
					edtTxtRegenInt.setText("1");
				}else{
					if(rdbRegenerate.isChecked() && selDays.equals("0")){
						validate=true;
						return result;
					}else if(rdbEndAfter.isChecked() && (str.equals("0") || str.equals(""))){
						validate=true;
						return result;
					}
				}
			}
			else
			{
				selDays=edtTxtWeeklyInt.getText().toString().trim();
				if(selDays.equals("")){
					if((rdbEndAfter.isChecked() && str.equals("0")) || (rdbEndAfter.isChecked() && str.equals(""))){
						validate=true;
						return result;
					}
					edtTxtWeeklyInt.setText("1");
				}else{
					if(rdbWeekly.isChecked() && selDays.equals("0")){
						validate=true;
						return result;
					}else if(rdbEndAfter.isChecked() && (str.equals("0") || str.equals(""))){
						validate=true;
						return result;
					}
				}
			}
		}
		else if(recur_type.equals("Monthly"))
		{
			if(rdbDayOfMonth.isChecked()) 
			{
				// An empty day of month falls back to the start date's day, 0 fails, and a value
				// over 31 is rewritten as 31. The End after count is checked once, on the interval
				// field below.
				selDays=edtTxtDayOfMonth.getText().toString().trim();
				if(selDays.equals("")){
					if((rdbEndAfter.isChecked() && str.equals("0")) || (rdbEndAfter.isChecked() && str.equals(""))){
						validate=true;
						return result;
					}
					edtTxtDayOfMonth.setText(calStart.get(Calendar.DAY_OF_MONTH)+"");
				}else{
					if(selDays.equals("0")){
						validate=true;
						return result;
					}else if(Integer.parseInt(selDays)>31)
						edtTxtDayOfMonth.setText("31");
				}
				selDays=edtTxtDayOfMonthInt.getText().toString().trim();
				if(selDays.equals("")){
					if((rdbEndAfter.isChecked() && str.equals("0")) || (rdbEndAfter.isChecked() && str.equals(""))){
						validate=true;
						return result;
					}
					edtTxtDayOfMonthInt.setText("1");
				}else{
					if(selDays.equals("0")){
						validate=true;
						return result;
					}else if(rdbEndAfter.isChecked() && (str.equals("0") || str.equals(""))){
						validate=true;
						return result;
					}
				}
			}
			else if(rdbRegenerate.isChecked())
			{
				selDays=edtTxtRegenInt.getText().toString().trim();
				if(selDays.equals("")){
					if((rdbEndAfter.isChecked() && str.equals("0")) || (rdbEndAfter.isChecked() && str.equals(""))){
						validate=true;
						return result;
					}
					edtTxtRegenInt.setText("1");
				}else{
					if(rdbRegenerate.isChecked() && selDays.equals("0")){
						validate=true;
						return result;
					}else if(rdbEndAfter.isChecked() && (str.equals("0") || str.equals(""))){
						validate=true;
						return result;
					}
				}
			}
			else
			{
				selDays=edtTxtMonthlyInt.getText().toString().trim();
				if(selDays.equals("")){
					if((rdbEndAfter.isChecked() && str.equals("0")) || (rdbEndAfter.isChecked() && str.equals(""))){
						validate=true;
						return result;
					}
					edtTxtMonthlyInt.setText("1");
				}else{
					if(selDays.equals("0")){
						validate=true;
						return result;
					}else if(rdbEndAfter.isChecked() && (str.equals("0") || str.equals(""))){
						validate=true;
						return result;
					}
				}
			}	
		}	
		else if(recur_type.equals("Yearly"))
		{
			if(rdbMonthOfYear.isChecked()) 
			{
				// In this chain the clamp to 31 is reached only when End after is not checked.
				// isDaysValid then compares the day with the chosen month's length.
				selDays=edtTxtYearlyDayOfMonth.getText().toString().trim();
				if(selDays.equals("")){
					if((rdbEndAfter.isChecked() && str.equals("0")) || (rdbEndAfter.isChecked() && str.equals(""))){
						validate=true;
						return result;
					}
					edtTxtYearlyDayOfMonth.setText("1");
				}else{
					if(selDays.equals("0")){
						validate=true;
						return result;
					}
					else if(rdbEndAfter.isChecked()){
						if(str.equals("0") || str.equals("")){
							validate=true;
							return result;
						}
					}
					else if(Integer.parseInt(selDays)>31)
						edtTxtYearlyDayOfMonth.setText("31");
				}
				if(!isDaysValid())
				{
					return result;
				}
			}
			else if(rdbYearlyInstance.isChecked()) 
			{
				// The instance option has no numeric field of its own, so only the End after count
				// is checked.
				if(rdbEndAfter.isChecked() && (str.equals("0") || str.equals(""))){
					validate=true;
					return result;
				}
			}
			else if(rdbRegenerate.isChecked())
			{
				selDays=edtTxtRegenInt.getText().toString().trim();
				if(selDays.equals("")){
					if((rdbEndAfter.isChecked() && str.equals("0")) || (rdbEndAfter.isChecked() && str.equals(""))){
						validate=true;
						return result;
					}
					edtTxtRegenInt.setText("1");
				}else{
					if(rdbRegenerate.isChecked() && selDays.equals("0")){
						validate=true;
						return result;
					}else if(rdbEndAfter.isChecked() && (str.equals("0") || str.equals(""))){
						validate=true;
						return result;
					}
				}
			}
		}	
		return true;
	}
	/**
	 * Moves calStart to the first selected weekday on or after it, using DAY_OF_WEEK numbers 1
	 * (Sunday) to 7. If the start falls after the last selected day, it wraps to the first
	 * selected day of the next week. Example: a Friday (6) start with Monday,Wednesday selected.
	 * Wednesday (4) is before 6, so it adds 7-6+2 = 3 days and reaches Monday.
	 */
	private void adjustDateAsPerWeekDays()
	{
		String[] selDays=edtTxtWeekDays.getText().toString().split(",");
		int selVal=getWeekDayValue(selDays[selDays.length-1]);
		int curVal=calStart.get(Calendar.DAY_OF_WEEK);
		if(curVal<=selVal)
		{
			for(int dayIdx=0;dayIdx<selDays.length;dayIdx++)
			{
				selVal=getWeekDayValue(selDays[dayIdx]);
				if(curVal<=selVal)
				{
					calStart.add(Calendar.DATE, selVal-curVal);
					break;
				}
			}
		}
		else
		{
			selVal=getWeekDayValue(selDays[0]);
			calStart.add(Calendar.DATE, 7-curVal+selVal);
		}
		selDays=null;
		
	}
	/**
	 * Returns the 1-based position in weekdays_array, which matches Calendar.DAY_OF_WEEK: Sunday 1
	 * through Saturday 7. An unknown name gives 8.
	 */
	private int getWeekDayValue(String val)
	{
		pos=0;
		while(pos<weekdays_array.length && !weekdays_array[pos].equals(val))
		{
			pos++;
		}
		pos++;
		return pos;
	}
	/**
	 * Combines the days by summing their distinct bits, so "Monday,Wednesday" gives 2+8 = 10.
	 */
	private int getDayOfWeeksValue()
	{
		pos=0;
		String[] selDays=edtTxtWeekDays.getText().toString().split(",");
		for(int p=0;p<selDays.length;p++)
		{
			pos+=getWeekDayCount(selDays[p]);
		}
		selDays=null;
		return pos;
	}
	/**
	 * Returns the bit for one weekday name, from Sunday 1 doubling up to Saturday 64. Any other
	 * text, such as "day", gives 0.
	 */
	private int getWeekDayCount(String val)
	{
		dayCount=0;
		if(val.equals("Sunday"))
			dayCount=1;
		else if(val.equals("Monday"))
			dayCount=2;
		else if(val.equals("Tuesday"))
			dayCount=4;
		else if(val.equals("Wednesday"))
			dayCount=8;
		else if(val.equals("Thursday"))
			dayCount=16;
		else if(val.equals("Friday"))
			dayCount=32;
		else if(val.equals("Saturday"))
			dayCount=64;
		return dayCount;
	}
	/**
	 * Rejects a yearly day beyond the chosen month's length, such as day 31 with "Apr" (30).
	 */
	private boolean isDaysValid()
	{
		selDays=edtTxtMonthOfYear.getText().toString();
		pos=Integer.parseInt(edtTxtYearlyDayOfMonth.getText().toString().trim());
		if(pos>getDaysByMonth(selDays))
			return false;
		else
			return true;
	}
	/**
	 * Gives month lengths by short name. "Feb" and any unknown name fall into the 28-day branch.
	 */
	private int getDaysByMonth(String monthName)
	{
		if(monthName.equals("Jan") || monthName.equals("Mar")
		|| monthName.equals("May") || monthName.equals("Jul")
		|| monthName.equals("Aug") || monthName.equals("Oct")
		|| monthName.equals("Dec"))
			dayCount=31;
		else if(monthName.equals("Apr") || monthName.equals("Jun")
		|| monthName.equals("Sep") || monthName.equals("Nov"))
			dayCount=30;
		else
			dayCount=28;
		return dayCount;
	}
	private void showAlertDialog(String message)
	{
		alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Warning");
		alert.setMessage(message);
		alert.setButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	             dialog.cancel();
	            }
	        });
		alert.show();
	}
	/**
	 * Returns a 1-based instance number, from "first" 1 to "last" 5; unknown text gives 6.
	 */
	private int getMonthlyYearlyInstance(String val)
	{
		pos=0;
		while(pos<instance_array.length && !instance_array[pos].equals(val))
		{
			pos++;
		}
		pos++;
		return pos;
	}
	/**
	 * With slot 3 set, the start moves to that day in the same month if the day has not passed,
	 * else to next month. A start on day 20 with target 15 goes to the 15th of the next month. For
	 * the instance pattern, the target day is recomputed for next month when the start is past it.
	 * Regenerate leaves the start unchanged.
	 */
	private void adjustMonthlyStartDate()
	{
		if(recur_details[3]!=null)
		{
			int dom=Integer.parseInt(recur_details[3]);
			if(calStart.get(Calendar.DAY_OF_MONTH)<=dom)
			{
				calStart.set(Calendar.DAY_OF_MONTH, dom);
			}
			else
			{
				calStart.add(Calendar.MONTH, 1);
				calStart.set(Calendar.DAY_OF_MONTH, dom);
			}
		}
		else if(!rdbRegenerate.isChecked())
		{
			int curDate,calcDate;
			// curDate must be read before getDateByInstance runs, because that call sets calStart
			// to the 1st of its month.
			curDate=calStart.get(Calendar.DAY_OF_MONTH);
			calcDate=getDateByInstance();
			if(curDate<=calcDate){
				calStart.set(Calendar.DAY_OF_MONTH, calcDate);
			}
			else{
				calStart.add(Calendar.MONTH, 1);
				calcDate=getDateByInstance();
				calStart.set(Calendar.DAY_OF_MONTH, calcDate);
			}
		}
	}
	// Lays out the month of calStart as a 6x7 week grid and picks the day matching the selected instance and weekday mask.
	private int getDateByInstance()
	{
		// k is the next day number to place and whichday counts grid cells row by row. iDate first
		// holds the column of the 1st, DAY_OF_WEEK minus 1, so column 0 is Sunday.
		int k=1,iDate,p,q,dayOfWeek=0,lastDate,count=0,whichday=0;
		Vector weekDays=CalculateDays.instance(mContext).daysScheduler(Integer.parseInt(recur_details[2]));
		int instance=Integer.parseInt(recur_details[4]);
		instance--;
		calStart.set(Calendar.DAY_OF_MONTH, 1);
		iDate=calStart.get(Calendar.DAY_OF_WEEK);
		iDate--;
		// February gains one day in leap years, meaning years divisible by 4 but not by 100, or
		// divisible by 400.
		lastDate=CalculateDays.instance(mContext).getDaysInMonth(calStart.get(Calendar.MONTH));
		p=calStart.get(Calendar.YEAR);
		if (calStart.get(Calendar.MONTH) == Calendar.FEBRUARY && ((p % 4 == 0 && p % 100 != 0)|| p % 400 == 0))
			lastDate++;
		// Cells before the 1st and after the last day stay 0. Example: a 30-day month starting on
		// Wednesday puts 1 to 4 in row 0 columns 3 to 6 and 5 to 11 in row 1. The rows continue
		// until 26 to 30 fill row 4 columns 0 to 4, and row 5 stays all zero.
		int dateboard[][]=new int[6][7];
		for (p=0; p<6; p++)
		{
			for (q=0; q<7; q++,whichday++)
			{
				if(whichday<iDate||k>lastDate){
					dateboard[p][q]=0;
				}
				else{
					dateboard[p][q]=k++;
				}
			}
		}
		// iDate is reset to -1, which is returned when no branch finds a day.
		iDate=-1;
		// With one weekday in the mask, the instance selects a row in that weekday's column. First
		// uses row 0, or row 1 when row 0 is empty there. Last takes the first non-empty of rows
		// 5, 4, 3. Second to fourth shift down one row when row 0 is empty. Example: a month
		// starting Wednesday has 0 in Monday's row 0, so second Monday is row 2, day 13.
		if(weekDays.size()==1)
		{
			dayOfWeek=CalculateDays.instance(mContext).getDay(weekDays.elementAt(0).toString());
			dayOfWeek--;
			if(instance==0)
			{
				if(dateboard[instance][dayOfWeek]==0)
					iDate=dateboard[instance+1][dayOfWeek];
				else
					iDate=dateboard[instance][dayOfWeek];
			}
			else if(instance==4)
			{
				if(dateboard[instance+1][dayOfWeek]!=0)
					iDate=dateboard[instance+1][dayOfWeek];
				else
				{
					if(dateboard[instance][dayOfWeek]==0)
						iDate=dateboard[instance-1][dayOfWeek];
					else
						iDate=dateboard[instance][dayOfWeek];
				}
			}
			else
			{
				if(dateboard[0][dayOfWeek]==0)
				instance++;
				if(dateboard[instance][dayOfWeek]==0)
					iDate=dateboard[instance-1][dayOfWeek];
				else
					iDate=dateboard[instance][dayOfWeek];
			}
		}
		else if(weekDays.size()==5)
		{
			if(instance<4)
			{
				for(p=0;p<4;p++)
				{
					for(q=1;q<6;q++){	
							if(dateboard[p][q]!=0){
								// The inner break ends only the column loop; the iDate>0 check
								// after it ends the row loop.
								if(count==instance){
									iDate=dateboard[p][q];
									break;
								}
								else 
									count++;
							}
						}
						if(iDate>0)
							break;
				}
			}
			else
			{	
				if(dateboard[instance+1][1]!=0)
					instance=instance+1;
				if(dateboard[instance][1]==0)
					instance=instance-1;
				for(q=5;q>=1;q--){
					if(dateboard[instance][q]!=0){
						iDate=dateboard[instance][q];
						break;
					}
				}
			}
		}
		else if(weekDays.size()==7)
		{
			if(instance<4)
			{
				for(p=0;p<4;p++)
				{
					for(q=0;q<7;q++){	
							if(dateboard[p][q]!=0){
								if(count==instance){
									iDate=dateboard[p][q];
									break;
								}
								else 
									count++;
							}
						}
						if(iDate>0)
							break;
				}
			}
			else
			{	
				if(dateboard[instance+1][0]!=0)
					instance=instance+1;
				if(dateboard[instance][0]==0)
					instance=instance-1;
				for(q=6;q>=0;q--){
					if(dateboard[instance][q]!=0){
						iDate=dateboard[instance][q];
						break;
					}
				}
			}
		}
		else
		{
			if(instance<4)
			{
				for(p=0;p<4;p++)
				{
					for(q=0;q<7;q+=6){	
							if(dateboard[p][q]!=0){
								if(count==instance){
									iDate=dateboard[p][q];
									break;
								}
								else 
									count++;
							}
						}
						if(iDate>0)
							break;
				}
			}
			else
			{	
				if(dateboard[instance+1][0]!=0)
					instance=instance+1;
				if(dateboard[instance][0]==0)
					instance=instance-1;
				for(q=6;q>=0;q-=6){
					if(dateboard[instance][q]!=0){
						iDate=dateboard[instance][q];
						break;
					}
				}
			}
		}
		return iDate;
	}
	/**
	 * Returns a 1-based month number, from "Jan" 1 to "Dec" 12; unknown text gives 13.
	 */
	private int getMonthValueByName(String val)
	{
		pos=0;
		while(pos<months_array.length && !months_array[pos].equals(val))
		{
			pos++;
		}
		pos++;
		return pos;
	}
	/**
	 * Compares the start's 1-based month with slot 5. An earlier month jumps forward within the
	 * year. The same month keeps the year if the target day has not passed. A later month moves to
	 * next year. With slot 3 set the target is that day; otherwise, unless regenerate is checked,
	 * getDateByInstance computes it for the target month and year.
	 */
	private void adjustYearlyStartDate()
	{
		int moy=0,dom,actDate,actMonth;
		actDate=calStart.get(Calendar.DAY_OF_MONTH);
		actMonth=calStart.get(Calendar.MONTH);
		actMonth++;
		if(recur_details[5]!=null)
			moy=Integer.parseInt(recur_details[5]);
		if(recur_details[3]!=null)
		{
			dom=Integer.parseInt(recur_details[3]);
			if(actMonth<moy)
			{
				calStart.set(Calendar.MONTH,moy-1);
				calStart.set(Calendar.DAY_OF_MONTH,dom);
			}
			else if(actMonth==moy)
			{
				if(actDate<=dom)
				{
					calStart.set(Calendar.DAY_OF_MONTH, dom);
				}
				else
				{
					calStart.add(Calendar.YEAR, 1);
					calStart.set(Calendar.DAY_OF_MONTH, dom);
				}
			}
			else if(actMonth>moy)
			{
				calStart.add(Calendar.YEAR, 1);
				calStart.set(Calendar.MONTH,moy-1);
				calStart.set(Calendar.DAY_OF_MONTH, dom);
			}
		}
		else if(!rdbRegenerate.isChecked())
		{
			if(actMonth<moy)
			{
				calStart.set(Calendar.MONTH,moy-1);
				dom=getDateByInstance();
				calStart.set(Calendar.DAY_OF_MONTH,dom);
			}
			else if(actMonth==moy)
			{
				dom=getDateByInstance();
				// getDateByInstance has already moved calStart to the 1st, but actDate still holds
				// the original day.
				if(actDate<=dom)
				{
					calStart.set(Calendar.DAY_OF_MONTH, dom);
				}
				else
				{
					calStart.add(Calendar.YEAR, 1);
					// After the year changes, the instance day is recomputed, because weekdays
					// fall on different dates each year.
					dom=getDateByInstance();
					calStart.set(Calendar.DAY_OF_MONTH, dom);
				}
			}
			else if(actMonth>moy)
			{
				calStart.add(Calendar.YEAR, 1);
				calStart.set(Calendar.MONTH,moy-1);
				dom=getDateByInstance();
				calStart.set(Calendar.DAY_OF_MONTH, dom);
			}
		}
	}
	/**
	 * Applies only with End by checked. The adjusted start must not be later than cal, the end
	 * date, and equal instants pass.
	 */
	private boolean checkForRange()
	{
		if(rdbEndByDate.isChecked())
		{
			if(calStart.getTimeInMillis()<=cal.getTimeInMillis())
				return true;
			else
				return false;
		}
		else
			return true;
	}
	/**
	 * The body is empty, so the log calls in getRecurringDetails produce no output.
	 */
	private static void log(String msg) {
	}	

	/**
	 * Sets the start date from the picker, keeping calStart's time of day, and shows it in the
	 * display format used in onCreate.
	 */
	private DatePickerDialog.OnDateSetListener mStartDateSetListener =
        new DatePickerDialog.OnDateSetListener() {

		
		public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
			sdf1=new SimpleDateFormat("EEE M/d/yyyy");
			calStart.set(year, monthOfYear, dayOfMonth);
			edtTxtStartTime.setText(sdf1.format(calStart.getTime()));
			sdf1=null;
        }
    };
    /**
     * Replaces the end date in cal. On Done, checkForRange and the stored end date both read it.
     */
    private DatePickerDialog.OnDateSetListener mEndDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
			sdf1=new SimpleDateFormat("EEE M/d/yyyy");
			cal.set(year, monthOfYear, dayOfMonth);
			edtTxtEndDate.setText(sdf1.format(cal.getTime()));
			sdf1=null;
        }
    };
    /**
     * These are managed dialogs, created once per id and then reused, so the date given here
     * matters only for the first showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog=null;
        switch (id) {
        case START_DATE_PICKER:
           dialog = new DatePickerDialog(
        	this,
        	mStartDateSetListener,
            calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH),
            calStart.get(Calendar.DAY_OF_MONTH));
           return dialog;
        case END_DATE_PICKER:
            dialog = new DatePickerDialog(
            this,
            mEndDateSetListener,
            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH));
            return dialog;
            
        }
        return null;
    }
    /**
     * Runs before every showing and resets the picker to the current calStart or cal. The picker
     * therefore reflects later changes, such as a start moved by Done before its range check
     * failed.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        	case START_DATE_PICKER:
        	{
        		dialog.setTitle(R.string.label_date);
                ((DatePickerDialog) dialog).updateDate(
                		calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH),
                        calStart.get(Calendar.DAY_OF_MONTH));
                break;
        	}
            case END_DATE_PICKER:
               dialog.setTitle(R.string.label_date);
               ((DatePickerDialog) dialog).updateDate(
                       cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                       cal.get(Calendar.DAY_OF_MONTH));
               break;
        }
    }

}
