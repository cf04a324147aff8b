/*
 * Lets the user edit the recurrence rule of a calendar event and returns it to the caller as a
 * ten-slot string array. onCreate reads the pattern type, the start and end strings and any
 * earlier array from the launching intent. It parses them into calendar fields, shows only the
 * widgets for that pattern and fills them from the stored array or from the start date. Done or
 * Back runs getRecurringDetails, which validates the fields, encodes the pattern, moves the start
 * to the first matching occurrence and finishes with the array as the result. Between pause and
 * resume, the screen-state receiver and the account's timeout settings decide whether a PIN screen
 * is started first.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.widget.TimePicker;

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

public class CalendarRecurrenceTypes extends Activity 
{
	/**
	 * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on the same
	 * literal numbers 0 to 3, so a new id must be added in all three places.
	 */
	private static final int START_DATE_PICKER = 0;
    private static final int START_TIME_PICKER = 1;
    private static final int END_DATE_PICKER = 2;
    private static final int END_TIME_PICKER = 3;
    
    /**
     * cal is first the recurrence start set by setCurrentDateDetails, then setEndDateDetails and
     * the end date picker turn it into the end-by date. calStart is the event start that the
     * adjust methods move to the first occurrence. calEnd contributes only its time of day to the
     * result.
     */
    Calendar cal,calStart,calEnd;
    /**
     * Rebuilt with a new pattern before each use and set to null afterwards, so no method may rely
     * on a pattern left by an earlier call.
     */
    SimpleDateFormat sdf1;
	
	AlertDialog alert;
	AlertDialog.Builder builder;
	private boolean isFinish;
	Context mContext;
	Button btnDone;
	
	TextView lblTitle,lblEveryDay,lblDailyDays,lblWeekDay,lblWeekIntStart,lblWeekIntEnd,
		     lblDayOfMonth,lblDayOfMonthEvery,lblMonthOfMonths,lblMonthInstance,
		     lblMonthInstanceEvery,lblInstanceOfMonths,lblMonthOfYear,lblYearlyInstance,
		     lblYearlyOf;
	EditText edtTxtDailyInt,edtTxtWeeklyInt,edtTxtWeekDays,edtTxtDayOfMonth,edtTxtDayOfMonthInt,
		     edtTxtMonthlyInstance,edtTxtMonthlyWeekDays,edtTxtMonthlyInt,edtTxtMonthOfYear,
		     edtTxtYearlyDayOfMonth,edtTxtYearlyInstance,edtTxtYearlyWeekDays,
		     edtTxtYearlyInstanceMonths,edtTxtStartHour,edtTxtEndHour,edtTxtStartTime,
		     edtTxtOcc,edtTxtEndDate;
	RadioButton rdbDailyIntDay,rdbDailyWeekDay,rdbDayOfMonth,rdbMonthlyInstance,rdbMonthOfYear,
		        rdbYearlyInstance,rdbNoEndDate,rdbEndAfter,rdbEndByDate;
	
	/**
	 * Besides holding the weekly day list, selDays is reused as scratch text by validateDetails,
	 * isDaysValid and getWeekDaysNameByValue, so its value only means something right after the
	 * method that wrote it.
	 */
	String recur_type,recur_date,recur_end_date,end_time,eve_start_time,eve_end_time,selDays="",selInstance,weekName;
	/**
	 * Slots: 0 pattern code (0 daily, 1 weekly, 2 monthly by date, 3 monthly by instance, 5 yearly
	 * by date, 6 yearly by instance), 1 interval, 2 weekday bit mask, 3 day of month, 4 instance 1
	 * to 5, 5 month 1 to 12, 6 end-by date, 7 occurrence count, 8 event start, 9 event end. A null
	 * slot 0 means no earlier rule came in.
	 */
	String[] recur_details=new String[10];
	/**
	 * Index 0 is Sunday, matching weekdays_array; the multi-choice dialog writes into this array
	 * directly, which is why updateCheckedDays rebuilds it from the text field before every
	 * showing.
	 */
	private final boolean[] checkedDays = { true, false, false,false, false, false, false};
	private final String[] weekdays_array = { "Sunday","Monday", "Tuesday",
            "Wednesday", "Thursday", "Friday","Saturday"};
	private final String[] instance_array = { "first","second", "third",
            "fourth", "last" };
	/**
	 * The first three entries stand for groups of days and are stored as masks 127 (all seven
	 * bits), 62 (Monday to Friday, 2+4+8+16+32) and 65 (Sunday plus Saturday, 1+64); the named
	 * days map to single bits through getWeekDayCount.
	 */
	private final String[] monthly_weekdays_array = { "day","weekday", "weekend day",
			 "Sunday","Monday", "Tuesday",
            "Wednesday", "Thursday", "Friday","Saturday" };
	private final String[] months_array = {"Jan","Feb","Mar","Apr","May","Jun",
			"Jul","Aug","Sep","Oct","Nov","Dec"};
	/**
	 * Shared results of the lookup methods; each lookup resets pos or dayCount before writing it,
	 * so the values never carry meaning between calls.
	 */
	int pos,dayCount;
	/**
	 * Wall-clock milliseconds recorded in onPause; pause() subtracts it from the current time to
	 * get how long the screen was away.
	 */
	long pauseTimeout=0; 	
	/**
	 * flgScreen is set by mReceiver when the screen turns off and consumed by pause(); validate
	 * tells getRecurringDetails which warning to show after validateDetails returns false.
	 */
	boolean flgScreen=false,validate=false; 
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                // Only the two screen actions registered in onResume reach this receiver; a
                // screen-off while away switches pause() to its inactivity-timeout rule.
                if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {				  
                    flgScreen=true;
                } else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {				 
                    flgScreen=false;
                }
        }
	};
	
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		 @Override
		 public void onReceive(Context context, Intent intent) {
		  // Runs on the remote-wipe action registered in onResume: the screen closes, flgInsideApp
		  // is cleared and EASSync.iMenuCounter drops from 3 to 1.
		  finish();
		  StringUtil.flgInsideApp = false;
		  if (EASSync.iMenuCounter == 3) {
		   EASSync.iMenuCounter = 1;
		  }
		 }
		};	
		
	//For Date Picker ---------->	
	private DatePickerDialog.OnDateSetListener mStartDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
		
		public void onDateSet(DatePicker view, int year, 
                               int monthOfYear, int dayOfMonth) {
			
			// Changes only the calendar date of calStart and keeps its time of day; the field
			// shows a weekday abbreviation, then month/day/year without leading zeros.
			sdf1 = new SimpleDateFormat("EEE M/d/yyyy");
			calStart.set(year, monthOfYear, dayOfMonth);
			edtTxtStartTime.setText(sdf1.format(calStart.getTime()));
			sdf1=null;
		}
	};	
	//<---------------
	
	//For Time Picker ---------->
	private TimePickerDialog.OnTimeSetListener mStartTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			
			// 12-hour text with an AM/PM marker, so an hour of 14 and minute 5 show as 02:05 PM.
			sdf1 = new SimpleDateFormat("hh:mm aaa");			
			calStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calStart.set(Calendar.MINUTE, minute);
			edtTxtStartHour.setText(sdf1.format(calStart.getTime()));
			sdf1=null;
		}
	};
	
	private DatePickerDialog.OnDateSetListener mEndDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
		
		public void onDateSet(DatePicker view, int year, 
                               int monthOfYear, int dayOfMonth) {
			
			sdf1 = new SimpleDateFormat("EEE M/d/yyyy");
			// The end date picker writes to cal, the end-by date, not to calEnd; checkForRange and
			// the end-by string in getRecurringDetails both read cal.
			cal.set(year, monthOfYear, dayOfMonth);
			edtTxtEndDate.setText(sdf1.format(cal.getTime()));
			sdf1=null;
		}
	};	
	//<---------------
	
	//For Time Picker ---------->
	private TimePickerDialog.OnTimeSetListener mEndTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
		
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			
			sdf1 = new SimpleDateFormat("hh:mm aaa");			
			// Only hour and minute are set, because getRecurringDetails later copies calStart's
			// date into calEnd.
			calEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calEnd.set(Calendar.MINUTE, minute);
			edtTxtEndHour.setText(sdf1.format(calEnd.getTime()));
			sdf1=null;
		}
	};
	//<---------------
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Cleared so that the onResume following this first creation does not run the PIN check in
        // pause().
        EASSync.flgOnPause=false;        
        // Window features must be requested before setContentView installs the layout.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calendar_recurrence);
        mContext=this;
        
        //get the labels
        lblEveryDay=(TextView)findViewById(R.id.lblCalEveryDay);
        lblDailyDays=(TextView)findViewById(R.id.lblCalDays);
        lblWeekDay=(TextView)findViewById(R.id.lblCalEveryWeekDay);
        lblWeekIntStart=(TextView)findViewById(R.id.lblCalWeekIntStart);
        lblWeekIntEnd=(TextView)findViewById(R.id.lblCalWeekIntEnd);
        lblDayOfMonth=(TextView)findViewById(R.id.lblCalDayOfMonth);
        lblDayOfMonthEvery=(TextView)findViewById(R.id.lblCalDayOfMonthEvery);
        lblMonthOfMonths=(TextView)findViewById(R.id.lblCalDayOfMonthOfMonths);
        lblMonthInstance=(TextView)findViewById(R.id.lblCalMonthInstance);
        lblMonthInstanceEvery=(TextView)findViewById(R.id.lblCalMonthlyInstanceEvery);
        lblInstanceOfMonths=(TextView)findViewById(R.id.lblCalMonthlyInstanceOfMonths);
        lblMonthOfYear=(TextView)findViewById(R.id.lblCalMonthOfYear);
        lblYearlyInstance=(TextView)findViewById(R.id.lblCalYearlyInstance);
        lblYearlyOf=(TextView)findViewById(R.id.lblCalYearlyOf);
        
        //get the edit text
        edtTxtDailyInt=(EditText)findViewById(R.id.txtDailyInt);
        edtTxtWeeklyInt=(EditText)findViewById(R.id.txtCalWeekInt);
        edtTxtWeekDays=(EditText)findViewById(R.id.txtCalWeekDays);
        edtTxtDayOfMonth=(EditText)findViewById(R.id.txtCalDayOfMonth);
        edtTxtDayOfMonthInt=(EditText)findViewById(R.id.txtCalDayOfMonthInt);
        edtTxtMonthlyInstance=(EditText)findViewById(R.id.txtCalMonthlyInstance);
        edtTxtMonthlyWeekDays=(EditText)findViewById(R.id.txtCalMonthlyWeekDay);
        edtTxtMonthlyInt=(EditText)findViewById(R.id.txtCalMonthlyInstanceInt);
        edtTxtMonthOfYear=(EditText)findViewById(R.id.txtCalMonthsOfYear);
        edtTxtYearlyDayOfMonth=(EditText)findViewById(R.id.txtCalYearlyDayOfMonth);
        edtTxtYearlyInstance=(EditText)findViewById(R.id.txtCalYearlyInstance);
        edtTxtYearlyWeekDays=(EditText)findViewById(R.id.txtCalYearlyWeekDay);
        edtTxtYearlyInstanceMonths=(EditText)findViewById(R.id.txtCalYearlyInstanceMonths);
        edtTxtStartHour=(EditText)findViewById(R.id.txtCalRecStartHour);
        edtTxtEndHour=(EditText)findViewById(R.id.txtCalRecEndHour);
        edtTxtStartTime=(EditText)findViewById(R.id.txtCalRecStartTime);
        edtTxtOcc=(EditText)findViewById(R.id.txtOccCount);
        edtTxtEndDate=(EditText)findViewById(R.id.txtEndDate);
        
        //get radio button object
        rdbDailyIntDay=(RadioButton)findViewById(R.id.radio_every_day);
        rdbDailyWeekDay=(RadioButton)findViewById(R.id.radio_every_weekday);
        rdbDayOfMonth=(RadioButton)findViewById(R.id.radio_dayofmonth);
        rdbMonthlyInstance=(RadioButton)findViewById(R.id.radio_month_instance);
        rdbMonthOfYear=(RadioButton)findViewById(R.id.radio_monthofyear);
        rdbYearlyInstance=(RadioButton)findViewById(R.id.radio_yearly_instance);
        rdbNoEndDate=(RadioButton)findViewById(R.id.radio_noend_day);
        rdbEndAfter=(RadioButton)findViewById(R.id.radio_end_after);
        rdbEndByDate=(RadioButton)findViewById(R.id.radio_end_by);
        
        //get the button
        btnDone=(Button)findViewById(R.id.btnRecDone);
        
        //Title
        lblTitle=(TextView)findViewById(R.id.lblCalRecurTitle);  
        
        //get the bundle info if exist
        Bundle recBun=getIntent().getExtras(); 
        // Without extras no pattern section is made visible and the parsing and prefilling below
        // are skipped.
        if(recBun!=null)
        {
        	recur_type=recBun.getString("REC_TYPE");
        	recur_date=recBun.getString("REC_SDATE");
        	end_time=recBun.getString("REC_EDATE");
        	
        	// An array is present when the screen is reopened for a rule built earlier; otherwise
        	// the fresh array, all null, sends every prefill method to its default branch.
        	if(recBun.getStringArray("REC_DETAILS")!=null) // During second time
        	{
        		log("During second time");
        		recur_details=recBun.getStringArray("REC_DETAILS");
        	}
        	
        	// Must run before the prefill methods and setEndDateDetails, which all read cal or
        	// calStart.
        	setCurrentDateDetails();
        	
        	//set the recurrence type
        	if(recur_type.equals("Daily"))
        	{
        		lblTitle.setText("Recurrence:Daily");
        		lblEveryDay.setVisibility(TextView.VISIBLE);//for daily
        		lblDailyDays.setVisibility(TextView.VISIBLE);//for daily
        		lblWeekDay.setVisibility(TextView.VISIBLE);//for daily
        		edtTxtDailyInt.setVisibility(EditText.VISIBLE);//for daily
        		rdbDailyIntDay.setVisibility(RadioButton.VISIBLE); //for daily
        		rdbDailyWeekDay.setVisibility(RadioButton.VISIBLE); //for daily
        		
        		getDailyDetails();
        	}
        	
        	else if(recur_type.equals("Weekly"))
        	{
        		lblTitle.setText("Recurrence:Weekly");
        		lblWeekIntStart.setVisibility(TextView.VISIBLE);//for weekly
        		lblWeekIntEnd.setVisibility(TextView.VISIBLE);//for weekly
        		edtTxtWeeklyInt.setVisibility(EditText.VISIBLE); //for weekly
        		edtTxtWeekDays.setVisibility(EditText.VISIBLE); //for weekly
        		
        		getWeeklyDetails();
        	}
        	
        	else if(recur_type.equals("Monthly"))
        	{
        		lblTitle.setText("Recurrence:Monthly");
        		lblDayOfMonth.setVisibility(TextView.VISIBLE);//for monthly
        		lblDayOfMonthEvery.setVisibility(TextView.VISIBLE);//for monthly
        		lblMonthOfMonths.setVisibility(TextView.VISIBLE); //for monthly
        		lblMonthInstance.setVisibility(TextView.VISIBLE); //for monthly
        		lblMonthInstanceEvery.setVisibility(TextView.VISIBLE); //for monthly
        		lblInstanceOfMonths.setVisibility(TextView.VISIBLE); //for monthly
        		edtTxtDayOfMonth.setVisibility(EditText.VISIBLE); //for monthly
        		edtTxtDayOfMonthInt.setVisibility(EditText.VISIBLE); //for monthly
        		edtTxtMonthlyInstance.setVisibility(EditText.VISIBLE); //for monthly
        		edtTxtMonthlyWeekDays.setVisibility(EditText.VISIBLE); //for monthly
        		edtTxtMonthlyInt.setVisibility(EditText.VISIBLE);//for monthly
        		rdbDayOfMonth.setVisibility(RadioButton.VISIBLE); //for monthly
        		rdbMonthlyInstance.setVisibility(RadioButton.VISIBLE); //for monthly
        		
        		getMonthlyDetails();
        	}
        	
        	else if(recur_type.equals("Yearly"))
        	{
        		lblTitle.setText("Recurrence:Yearly");
        		lblMonthOfYear.setVisibility(TextView.VISIBLE); //for yearly
        		lblYearlyInstance.setVisibility(TextView.VISIBLE); //for yearly
        		lblYearlyOf.setVisibility(TextView.VISIBLE); //for yearly
        		edtTxtMonthOfYear.setVisibility(EditText.VISIBLE); //for yearly
        		edtTxtYearlyDayOfMonth.setVisibility(EditText.VISIBLE); //for yearly
        		edtTxtYearlyInstance.setVisibility(EditText.VISIBLE); //for yearly
        		edtTxtYearlyWeekDays.setVisibility(EditText.VISIBLE); //for yearly
        		edtTxtYearlyInstanceMonths.setVisibility(EditText.VISIBLE); //for yearly
        		rdbMonthOfYear.setVisibility(RadioButton.VISIBLE); //for yearly
        		rdbYearlyInstance.setVisibility(RadioButton.VISIBLE); //for yearly
        		
        		getYearlyDetails();
        	}        
        } 
        
        // Runs after the pattern branch because it moves cal three months ahead or to the stored
        // end-by date, while the branches still read the start day from cal.
        setEndDateDetails(); // set the end date
        
        //to handle click listener for radio button
        rdbDailyIntDay.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				rdbDailyWeekDay.setChecked(false);
				rdbDailyIntDay.requestFocusFromTouch();
			}
        });
        
        rdbDailyWeekDay.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				rdbDailyIntDay.setChecked(false);
				rdbDailyWeekDay.requestFocusFromTouch();
			}
        });
        
        rdbNoEndDate.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				rdbEndAfter.setChecked(false);
				rdbEndByDate.setChecked(false);
				rdbNoEndDate.requestFocusFromTouch();
			}
        });
        
        rdbEndAfter.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				rdbNoEndDate.setChecked(false);
				rdbEndByDate.setChecked(false);
				rdbEndAfter.requestFocusFromTouch();
			}
        });
        
        rdbEndByDate.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				rdbNoEndDate.setChecked(false);
				rdbEndAfter.setChecked(false);
				rdbEndByDate.requestFocusFromTouch();
			}
        });
        
        //to get the week days for weekly recurrence
        edtTxtWeekDays.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {

				showWeekDaysDialog();
			}	
        });
        
        rdbDayOfMonth.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				rdbMonthlyInstance.setChecked(false);
				rdbDayOfMonth.requestFocusFromTouch();
			}
        });
        
        rdbMonthlyInstance.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				rdbDayOfMonth.setChecked(false);
				rdbMonthlyInstance.requestFocusFromTouch();
			}
        });
        
        //Monthly Instance
        edtTxtMonthlyInstance.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				showMonthlyInstance();
			}
        });
        
        //Monthly Week Days
        edtTxtMonthlyWeekDays.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				showMonthlyWeekDays();
			}
        });
       
        //Get Months of Year
        rdbMonthOfYear.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				rdbYearlyInstance.setChecked(false);
				rdbMonthOfYear.requestFocusFromTouch();
			}
        });
        
        rdbYearlyInstance.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				rdbMonthOfYear.setChecked(false);
				rdbYearlyInstance.requestFocusFromTouch();
			}
        });
        
        edtTxtMonthOfYear.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				showMonthsDialog();
			}
        });
        
        //Yearly Instance
        edtTxtYearlyInstance.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				showYearlyInstance();
			}
        });
        
        //Yearly Week Days
        edtTxtYearlyWeekDays.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				showYearlyWeekDays();
			}
        });
        
        //Yearly Month of instance
        edtTxtYearlyInstanceMonths.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				showInstanceMonthsDialog();
			}
        });
        
        //END DATE
        edtTxtEndDate.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				
				showDialog(END_DATE_PICKER);
			}
        });
        
        //to get data back
        btnDone.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {	
				
				try
				{
					// Removed before leaving; the catch covers a receiver that is no longer
					// registered, for which unregisterReceiver throws.
					unregisterReceiver(mReceiver);
				}
				catch(Exception e){}
				
				getRecurringDetails();
			}
        });
        
        //for start Hour
        edtTxtStartHour.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				
				showDialog(START_TIME_PICKER);
			}
        	
        });
        
      //for end Hour
        edtTxtEndHour.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				
				showDialog(END_TIME_PICKER);
			}
        	
        });
        
        //for Start time
        edtTxtStartTime.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				
				showDialog(START_DATE_PICKER);
			}
        	
        });        
    }
             
    /**
     * Reads the current account row and decides whether the PIN screen must be shown after a
     * return; a prompt starts PausePinEntry with request code 25, which onActivityResult checks.
     */
    void pause()
	{
		Cursor mAccountCursor = null;
		AccountDAO acd= new AccountDAO(mContext);
		try{
			mAccountCursor= acd.select(this, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			long timeout = 0;
			
			// INACTIVE_TIME counts minutes when SERVER_TYPE is "2.5" and seconds otherwise, so 5
			// gives 300000 ms or 5000 ms. Without an inactivity timeout, REMEMBER_PIN values 1, 3
			// and 5 are taken as minutes (3 gives 180000 ms); any other value leaves timeout at 0.
			if(iInactivity_timeout > 0)
			{
				if(sServerType.equals("2.5"))
					timeout = iInactivity_timeout*60*1000;
				else
					timeout = iInactivity_timeout*1000;
			}
			else
			{
				if(iPromptPin == 1 || iPromptPin == 3 || iPromptPin==5)
					timeout = iPromptPin*60*1000;
			}
			
			mAccountCursor.close();
			Calendar cal = Calendar.getInstance();
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
			
			// After a screen-off the flag is consumed, and the prompt needs either a positive
			// inactivity timeout that has elapsed, or an INACTIVE_TIME of -1 together with an
			// elapsed 1, 3 or 5 minute PIN interval.
			if(flgScreen)
			{
				flgScreen = false;
				if((iInactivity_timeout > 0 && timeVariant >= timeout) || (iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin==5)))
				{
					// Both prompt branches set the same flags; EASSync.iDeviceWipe is changed to 3
					// only when it is still -1.
					EASSync.bPinEntry = true;
					if(EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					
					EASSync.iPass_Exp = 1;

					Intent iAccount = new Intent (this, PausePinEntry.class);				
					startActivityForResult(iAccount, 25);
				}
			}
			else
			{
				// Without a screen-off, the prompt comes when REMEMBER_PIN is 0, when it is 24 and
				// LAST_LOGIN differs from today's day of month, or when a 1, 3 or 5 minute
				// interval has elapsed since onPause.
				if(iPromptPin == 0 || (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))) || (timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin==5 )))
				{
					EASSync.bPinEntry = true;
					if(EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent (this, PausePinEntry.class);				
					startActivityForResult(iAccount, 25);
				}
			}
		}
		catch(Exception e)
		{
			
			// Any failure, such as an empty cursor or a missing column, is only printed, and then
			// no PIN screen is started.
			e.printStackTrace();
		}
		finally
		{
			// The cursor may already be closed by the normal path, hence the isClosed test; the
			// DAO is closed on every path.
			if(mAccountCursor!=null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if(acd!=null)
				acd.close();
		}
	}
    
    @Override
	protected void onPause() {

		super.onPause();
		// Captured here so onDestroy can tell a destruction caused by finish() from one the system
		// starts.
		isFinish = isFinishing();
		EASSync.flgOnPause=true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		// Start of the away period measured by pause().
		pauseTimeout=cal.getTimeInMillis();	
	}

	@Override
	protected void onStop() {

		super.onStop();
		try {
			// Pairs with the registration in onResume, so the wipe receiver is only active while
			// the screen is visible.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {

		}
	}
    
    @Override
	protected void onResume() {

		super.onResume();
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);
		
		// flgOnPause is true only after an onPause not followed by onActivityResult, so the PIN
		// check runs on real returns to this screen.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}
	}
	
	@Override
	protected void onDestroy() {

		if (!isFinish) {
			// Set false only when the activity is destroyed without having called finish().
			StringUtil.flgInsideApp = false;
		}
		try{
			unregisterReceiver(mReceiver);
		}catch(Exception e){}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		try {
			// onActivityResult runs before onResume, so clearing the flag here keeps the return
			// from the PIN screen from triggering pause() again.
			EASSync.flgOnPause = false;
			// A wipe flag raised while the PIN screen was open closes this screen regardless of
			// the request code.
			if(PolicyHandler.flgWipe) {
				try{
					unregisterReceiver(mReceiver);
				}catch(Exception e){}
				finish();
			}  else {
				switch (requestCode) {
				case (25):
					if(PolicyHandler.flgWipe) {
						try{
							unregisterReceiver(mReceiver);
						}catch(Exception e){}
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
    
    //to select the week days
    private void showWeekDaysDialog()
    {
    	// Resyncs from the text so that toggles made in an earlier, cancelled dialog are
    	// discarded.
    	updateCheckedDays(); 
     	builder = new AlertDialog.Builder(this);
     	builder.setMultiChoiceItems(weekdays_array, checkedDays,
                new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checkedDays[which] = isChecked;
                    }
                })
     	.setPositiveButton("Set", new DialogInterface.OnClickListener() {
     		public void onClick(DialogInterface dialog, int whichButton) {
     			// At least one day is required; the warning's OK reopens the picker, which
     			// restores the checks from the unchanged text field.
     			if(isWeekDayChecked())
     			{	
     				dialog.cancel();
     				setWeekDays();
     			}
     			else
     			{
     				AlertDialog dialogWarning =new AlertDialog.Builder(mContext).create();
                    dialogWarning.setMessage(getString(R.string.select_one_day));
                    dialogWarning.setButton("OK", new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int which) {
                            	 	dialog.cancel();
                            	 	showWeekDaysDialog();
                            }
                    });
                    dialogWarning.show();
     			}
     		}
     	})
     	.setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
     		public void onClick(DialogInterface dialog, int whichButton) {
     			dialog.cancel();
     		}
     	});
     	alert = builder.create();
     	alert.show();
    }

    /**
     * Names must match weekdays_array exactly; unmatched pieces, including the single empty piece
     * of an empty field, leave every entry false.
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

	//check for atleast one day is checked
	private boolean isWeekDayChecked() {
		
		boolean status = false;
		for(int i=0;i<checkedDays.length;i++)
		{
			if(checkedDays[i])
			{
				status = true;
				break;
			}
		}
		
		return status;
	}

	// to set the selected week days
	private void setWeekDays() {
		
		// Joins the checked days in Sunday-to-Saturday order, so Friday and Monday give
		// "Monday,Friday". At least one day must be checked, which the Set handler ensures, since
		// an empty string has no last character to test.
		selDays="";
		for(int k=0;k<checkedDays.length;k++)
		{
			if(checkedDays[k])
			{
				selDays=selDays+weekdays_array[k]+",";
			}
		}
		
		if(selDays.charAt(selDays.length()-1) ==',')
		{
			selDays=selDays.substring(0,selDays.length()-1);
		}
		
		edtTxtWeekDays.setText(selDays);
	}
	
	private void showMonthlyInstance() {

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
	 * Returns the index of the field's text so the list opens with it selected; when nothing
	 * matches, the result is the array length, 5, which names no entry.
	 */
	private int getInstancePos() {

		selInstance = edtTxtMonthlyInstance.getText().toString().trim();
		pos = 0;
		while (pos < instance_array.length) {
			if (instance_array[pos].equals(selInstance)) {
				break;
			}
			pos++;
		}
		selInstance = null;
		return pos;
	 }
	
	private void showMonthlyWeekDays() {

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

	/**
	 * Same lookup over monthly_weekdays_array; an unmatched text gives 10.
	 */
	private int getWeekDaysPos() {

		selInstance = edtTxtMonthlyWeekDays.getText().toString().trim();
		pos = 0;
		while (pos < monthly_weekdays_array.length) {
			if (monthly_weekdays_array[pos].equals(selInstance)) {
				break;
			}
			pos++;
		}
		selInstance = null;
		return pos;
	}
	
	private void showMonthsDialog() {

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

	/**
	 * Same lookup over months_array; an unmatched text gives 12.
	 */
	private int getMonthsPos() {

		selInstance = edtTxtMonthOfYear.getText().toString().trim();
		pos = 0;
		while (pos < months_array.length) {
			if (months_array[pos].equals(selInstance)) {
				break;
			}
			pos++;
		}
		selInstance = null;
		return pos;
	}
	
	private void showYearlyInstance() {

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

	/**
	 * Lookup for the yearly instance field; an unmatched text gives 5.
	 */
	private int getYearlyInstancePos() {
		
		selInstance = edtTxtYearlyInstance.getText().toString().trim();
		pos = 0;
		while (pos < instance_array.length) {
			if (instance_array[pos].equals(selInstance)) {
				break;
			}
			pos++;
		}
		selInstance = null;
		return pos;
	}
	
	private void showYearlyWeekDays() {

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

	/**
	 * Lookup for the yearly weekday field over monthly_weekdays_array.
	 */
	private int getYearlyWeekDaysPos() {

		selInstance = edtTxtYearlyWeekDays.getText().toString().trim();
		pos = 0;
		while (pos < monthly_weekdays_array.length) {
			if (monthly_weekdays_array[pos].equals(selInstance)) {
				break;
			}
			pos++;
		}
		selInstance = null;
		return pos;
	}
	
	private void showInstanceMonthsDialog() {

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

	/**
	 * Lookup for the yearly instance month field over months_array.
	 */
	private int getInstanceMonthsPos() {

		selInstance = edtTxtYearlyInstanceMonths.getText().toString().trim();
		pos = 0;
		while (pos < months_array.length) {
			if (months_array[pos].equals(selInstance)) {
				break;
			}
			pos++;
		}
		selInstance = null;
		return pos;
	}
	
	/**
	 * Both strings are read by position: characters 0-3 are the year, 4-5 the month (1-based,
	 * hence the -1), 6-7 the day, character 8 is skipped, 9-10 are the hour and 11-12 the minute;
	 * seconds are set to 0. A shorter string or non-digits throw from substring or parseInt.
	 */
	private void setCurrentDateDetails()
	{
		//to set current data 
		cal=Calendar.getInstance();
		
		//set as per recur start date and time
		cal.set(Calendar.YEAR, Integer.parseInt(recur_date.substring(0, 4)));
    	cal.set(Calendar.MONTH, Integer.parseInt(recur_date.substring(4, 6))-1);
    	cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(recur_date.substring(6, 8)));
    	cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(recur_date.substring(9, 11)));
    	cal.set(Calendar.MINUTE, Integer.parseInt(recur_date.substring(11, 13)));
    	cal.set(Calendar.SECOND, 0);
    	
    	//this will be used for date format
    	calStart=Calendar.getInstance();
    	// A separate instance with the same millis, so later moves of calStart leave cal
    	// untouched.
    	calStart.setTimeInMillis(cal.getTimeInMillis());
    	
    	//to set the recur end time
    	calEnd=Calendar.getInstance();
    	// The date parsed here is later replaced by calStart's date, so only the hour and minute
    	// of end_time reach the result.
    	calEnd.set(Calendar.YEAR, Integer.parseInt(end_time.substring(0, 4)));
    	calEnd.set(Calendar.MONTH, Integer.parseInt(end_time.substring(4, 6))-1);
    	calEnd.set(Calendar.DAY_OF_MONTH, Integer.parseInt(end_time.substring(6, 8)));
    	calEnd.set(Calendar.HOUR_OF_DAY, Integer.parseInt(end_time.substring(9, 11)));
    	calEnd.set(Calendar.MINUTE, Integer.parseInt(end_time.substring(11, 13)));
    	calEnd.set(Calendar.SECOND, 0);
    	
    	sdf1 = new SimpleDateFormat("EEE M/d/yyyy");
		edtTxtStartTime.setText(sdf1.format(calStart.getTime()).toString());
		sdf1=null;
		
		sdf1 = new SimpleDateFormat("hh:mm aaa");
		edtTxtStartHour.setText(sdf1.format(calStart.getTime()).toString());
		edtTxtEndHour.setText(sdf1.format(calEnd.getTime()).toString());
	}
	
	/**
	 * For a stored weekly rule, CalculateDays.daysScheduler expands the mask in slot 2 into
	 * entries whose text is matched against "Sun" to "Sat"; the full names are joined with commas.
	 * Otherwise the start's own weekday is preselected.
	 */
	private void getWeeklyDetails()
	{
		if(recur_details[0]!=null && recur_details[0].equals("1"))
		{
			String text = "";
			Vector vWeekDays = CalculateDays.instance(mContext).daysScheduler(Integer.parseInt(recur_details[2]));	
			 
			for(int p=0;p<vWeekDays.size();p++)
	    	{
	    		text = text + getWeekDayName(vWeekDays.get(p).toString()) + ",";
	    	}
			
			if(text.charAt(text.length()-1) ==',')
			{
				text=text.substring(0,text.length()-1);
			}
			edtTxtWeekDays.setText(text);
			edtTxtWeeklyInt.setText(recur_details[1]);
		}
		else
		{
    		// Worked example: a Wednesday start has DAY_OF_WEEK 4, so index 3 selects "Wednesday".
    		int dayOfWeek=cal.get(Calendar.DAY_OF_WEEK); //Constant of Calendar class returns 1 for Sunday, 2 for Monday,...
    		dayOfWeek--;
			edtTxtWeekDays.setText(weekdays_array[dayOfWeek]);
		}
	}
	
	/**
	 * An abbreviation outside the seven returns whatever weekName held after the previous call, or
	 * null on the first call.
	 */
	private String getWeekDayName(String name)
	{
		if(name.equals("Sun"))
			weekName = "Sunday";
		else if(name.equals("Mon"))
			weekName = "Monday";
		else if(name.equals("Tue"))
			weekName = "Tuesday";
		else if(name.equals("Wed"))
			weekName = "Wednesday";
		else if(name.equals("Thu"))
			weekName = "Thursday";
		else if(name.equals("Fri"))
			weekName = "Friday";
		else if(name.equals("Sat"))
			weekName = "Saturday";
		
		return weekName;
	}
	
	/**
	 * Type "3" stores the instance 1-based, so slot 4 "2" selects instance_array[1], "second";
	 * slot 2 is turned back into text by getWeekDaysNameByValue, so "62" shows "weekday". The
	 * day-of-month field always shows the start date's day, whichever branch ran.
	 */
	private void getMonthlyDetails()
	{
		if(recur_details[0]!=null && (recur_details[0].equals("2") || recur_details[0].equals("3")))
		{
			if(recur_details[0].equals("2"))
			{
				rdbDayOfMonth.setChecked(true);
				edtTxtDayOfMonthInt.setText(recur_details[1]);
			}
			else
			{
				rdbMonthlyInstance.setChecked(true);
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
		
		edtTxtDayOfMonth.setText(""+cal.get(Calendar.DAY_OF_MONTH));
	}
	
	private void getYearlyDetails()
	{
		// Codes "5" and "6" mark a stored yearly rule; the month and day fields below are always
		// filled from the start date, even for a stored rule.
		if(recur_details[0]!=null && (recur_details[0].equals("5") || recur_details[0].equals("6")))
		{
			if(recur_details[0].equals("5"))
			{
				rdbMonthOfYear.setChecked(true);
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
		edtTxtYearlyDayOfMonth.setText(""+cal.get(Calendar.DAY_OF_MONTH));
		edtTxtYearlyInstanceMonths.setText(months_array[cal.get(Calendar.MONTH)]);
	}
	
	/**
	 * The default end-by date is three months after the start. A stored slot 6 replaces its year,
	 * month and day, read with the same yyyyMMdd prefix layout as the start. A stored count in
	 * slot 7 selects end-after instead, and the date field then still shows the three-month
	 * default.
	 */
	private void setEndDateDetails()
	{
		sdf1 = new SimpleDateFormat("EEE M/d/yyyy");
		
		cal.add(Calendar.MONTH, 3);
		if(recur_details[0]!=null)
		{
			if(recur_details[6]!=null)
			{
				rdbEndByDate.setChecked(true);
				cal.set(Calendar.YEAR, Integer.parseInt(recur_details[6].substring(0, 4)));
		    	cal.set(Calendar.MONTH, Integer.parseInt(recur_details[6].substring(4, 6))-1);
		    	cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(recur_details[6].substring(6, 8)));
			}
			else if(recur_details[7]!=null)
			{
				rdbEndAfter.setChecked(true);
				edtTxtOcc.setText(recur_details[7]);
			}
			else
			{
				rdbNoEndDate.setChecked(true);
			}
		}
		else
		{
			rdbNoEndDate.setChecked(true);
		}
		
		edtTxtEndDate.setText(sdf1.format(cal.getTime()).toString());
		sdf1=null;
	}
	
	
	
	/**
	 * showDialog calls this once per id and keeps the dialog it returns; onPrepareDialog refreshes
	 * the values on every showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog=null;
		switch(id)
		{
		case 0 :
			dialog = new DatePickerDialog(
                    this,
                    mStartDateSetListener,
                    calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH),
                    calStart.get(Calendar.DAY_OF_MONTH));
			break;
		case 1 :
			dialog = new TimePickerDialog(this,
                    mStartTimeSetListener, calStart.get(Calendar.HOUR_OF_DAY), calStart.get(Calendar.MINUTE),
                    false);
			break;
		case 2 :
			dialog = new DatePickerDialog(
                    this,
                    mEndDateSetListener,
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));
			break;
		case 3 :
			dialog = new TimePickerDialog(this,
                    mEndTimeSetListener, calEnd.get(Calendar.HOUR_OF_DAY), calEnd.get(Calendar.MINUTE),
                    false);
			break;
		default:
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		// Resets each picker to the current calendar value, so a dialog kept from an earlier
		// showing reflects changes made since, such as cal moved by setEndDateDetails.
		super.onPrepareDialog(id, dialog);
		
		switch(id)
		{
		case 0 :
			dialog.setTitle(R.string.label_date);
			((DatePickerDialog) dialog).updateDate(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH),
            		calStart.get(Calendar.DAY_OF_MONTH));
			break;
		case 1 :
			dialog.setTitle("Time");
			((TimePickerDialog) dialog).updateTime(calStart.get(Calendar.HOUR_OF_DAY), calStart.get(Calendar.MINUTE));
			break;
		case 2 :
			dialog.setTitle(R.string.label_date);
			((DatePickerDialog) dialog).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
            		cal.get(Calendar.DAY_OF_MONTH));
			break;
		case 3 :
			dialog.setTitle("Time");
			((TimePickerDialog) dialog).updateTime(calEnd.get(Calendar.HOUR_OF_DAY), calEnd.get(Calendar.MINUTE));
			break;			
		}
	}
	private void getDailyDetails()
	{
		if(recur_details[0]!=null && recur_details[0].equals("0"))
		{
			// A mask in slot 2 marks the every-weekday choice, since getRecurringDetails writes
			// slot 2 for daily rules only in that case.
			if(recur_details[2]!=null)
			{
				rdbDailyWeekDay.setChecked(true);
			}
			else
			{
				rdbDailyIntDay.setChecked(true);
				edtTxtDailyInt.setText(recur_details[1]);
			}
		}
		else
		{
			rdbDailyIntDay.setChecked(true);
		}
	}
	
	private void getRecurringDetails()
	{
		if(validateDetails())
		{
			// A fresh array drops every slot of the incoming rule, so an end-by date or count from
			// before cannot leak into a rule that no longer uses it.
			recur_details=null;
			recur_details=new String[10];
			
			if(recur_type.equals("Daily"))
			{
				recur_details[0]="0";//type
				if(rdbDailyIntDay.isChecked())
				{
					recur_details[1]=edtTxtDailyInt.getText().toString().trim(); // interval
				}
				else
				{
					// Every weekday is stored as interval 1 with mask 62 (Monday to Friday); a
					// Sunday start moves one day and a Saturday start two, both landing on the
					// next Monday.
					recur_details[1]="1"; //interval
					recur_details[2]="62"; //day of week
					if(calStart.get(Calendar.DAY_OF_WEEK)==1)
					{	
						calStart.add(Calendar.DAY_OF_MONTH, 1);
					}
					else if(calStart.get(Calendar.DAY_OF_WEEK)==7)
					{
						calStart.add(Calendar.DAY_OF_MONTH, 2);
					}
				}
			}
			else if(recur_type.equals("Weekly"))
			{
				recur_details[0]="1"; //type
				recur_details[1]=edtTxtWeeklyInt.getText().toString().trim(); //interval
				// The start is moved to the first selected day before the mask is built; both read
				// the comma list in edtTxtWeekDays, e.g. "Monday,Wednesday" gives 2+8 = 10.
				adjustDateAsPerWeekDays();
				recur_details[2]=""+getDayOfWeeksValue(); // day of Week
				log("day Of Week::" + recur_details[2]);
			}
			else if(recur_type.equals("Monthly"))
			{
				if(rdbDayOfMonth.isChecked())
				{
					recur_details[0]="2"; //type
					recur_details[1]=edtTxtDayOfMonthInt.getText().toString().trim(); //interval
					recur_details[3]=edtTxtDayOfMonth.getText().toString().trim(); //day of month
				}
				else
				{
					recur_details[0]="3"; //type
					recur_details[1]=edtTxtMonthlyInt.getText().toString().trim(); //interval
					String dayType=edtTxtMonthlyWeekDays.getText().toString().trim();//day of week
					
					// The three group names become fixed masks; a single day name becomes its own
					// bit, e.g. "Thursday" gives 16.
					if(dayType.equals("day"))
					{	
						recur_details[2]="127";
					}
					else if(dayType.equals("weekday"))
					{	
						recur_details[2]="62";
					}
					else if(dayType.equals("weekend day"))
					{	
						recur_details[2]="65";
					}
					else
					{
						recur_details[2]=""+getWeekDayCount(dayType);
					}
					log("Monthly dayOfWeek::"+recur_details[2]); 
					dayType=edtTxtMonthlyInstance.getText().toString().trim(); // instance
					// Stored 1-based: "first" gives 1, "last" gives 5.
					recur_details[4]=""+getMonthlyYearlyInstance(dayType);
				}	
				// Runs after slots 2 to 4 are filled, because adjustMonthlyStartDate picks the
				// by-date or by-instance search from whether slot 3 is set.
				adjustMonthlyStartDate();
			}
			else if(recur_type.equals("Yearly"))
			{
				// Yearly rules always use interval 1; there is no field for it.
				recur_details[1]="1"; //interval
				if(rdbMonthOfYear.isChecked())
				{
					recur_details[0]="5"; //type
					recur_details[3]=edtTxtYearlyDayOfMonth.getText().toString().trim(); //day of month
					recur_details[5]=""+getMonthValueByName(edtTxtMonthOfYear.getText().toString()); // month of year
					
				}
				else
				{
					recur_details[0]="6"; //type

					String dayType=edtTxtYearlyWeekDays.getText().toString().trim();//day of week
					
					if(dayType.equals("day"))
					{	
						recur_details[2]="127";
					}
					else if(dayType.equals("weekday"))
					{	
						recur_details[2]="62";
					}
					else if(dayType.equals("weekend day"))
					{	
						recur_details[2]="65";
					}
					else
					{
						recur_details[2]=""+getWeekDayCount(dayType);
					}
					log("Yearly dayOfWeek::"+recur_details[2]); 
					dayType=edtTxtYearlyInstance.getText().toString().trim(); // instance
					recur_details[4]=""+getMonthlyYearlyInstance(dayType);
					recur_details[5]=""+getMonthValueByName(edtTxtYearlyInstanceMonths.getText().toString()); //month of year
				}
				// Needs slot 5 and either slot 3 or slots 2 and 4, all filled just above.
				adjustYearlyStartDate();
			}      			
			
			// Only an end-by date before the adjusted start fails here; the rule is then not
			// returned and the screen stays open.
			if(checkForRange())
			{
				// The event end takes the adjusted start's date and keeps its own time of day.
				calEnd.set(Calendar.YEAR, calStart.get(Calendar.YEAR));
		    	calEnd.set(Calendar.MONTH, calStart.get(Calendar.MONTH));
		    	calEnd.set(Calendar.DAY_OF_MONTH, calStart.get(Calendar.DAY_OF_MONTH));
		    	
		    	// Only hours are compared: a start at 22:00 with an end at 01:00 moves the end to
		    	// the next day.
		    	if(calStart.get(Calendar.HOUR_OF_DAY)>calEnd.get(Calendar.HOUR_OF_DAY))
					calEnd.add(Calendar.DAY_OF_MONTH,1);
		    
				sdf1= new SimpleDateFormat("yyyyMMdd'T'HHmmss");
				eve_start_time=sdf1.format(calStart.getTime());
				eve_end_time=sdf1.format(calEnd.getTime());
				sdf1=null;
				
				//get the recur_end_date
				sdf1 = new SimpleDateFormat("yyyyMMdd");
				recur_end_date=sdf1.format(cal.getTime());
				// The end-by text takes cal's yyyyMMdd and appends the start's 'T' and time from
				// character 8 on, so it carries the start's time of day.
				recur_end_date=recur_end_date+""+eve_start_time.substring(8);
				sdf1=null;
				
				log("eve_start_time::"+eve_start_time);
				log("eve_end_time::"+eve_end_time);
				
				recur_details[8]=eve_start_time;//eve_start_date
				recur_details[9]=eve_end_time;//eve_end_date
				
				//end options
				if(rdbEndAfter.isChecked())
					recur_details[7]=edtTxtOcc.getText().toString().trim();
				else if(rdbEndByDate.isChecked())
				{
					log("recur_end_date::"+recur_end_date);
					recur_details[6]=recur_end_date; 
				}
				
				// The caller receives the whole array under the same key it passes in, so
				// reopening the screen with this extra prefills it.
				Intent i = new Intent();
				i.putExtra("REC_DETAILS", recur_details);
				setResult(RESULT_OK, i);
				finish();
			}
			else
			{
				showAlertDialog(getString(R.string.recur_range_alert));
			}
		}
		else
		{
			// validate is set by every zero-or-empty failure; a failure without it comes from
			// isDaysValid, which gets the yearly alert.
			if(validate)
				showAlertDialog("Enter NonZero value");
			else
				showAlertDialog(getString(R.string.yearly_recur_alert));
			
			validate=false;
		}
	}
	
	/**
	 * Moves calStart forward to the first selected day on or after it, or wraps to the first
	 * selected day of next week. Example: a Friday start (6) with "Monday,Wednesday" wraps by
	 * (7-6)+2 = 3 days to Monday; a Tuesday start (3) with "Monday,Thursday" moves 5-3 = 2 days.
	 * The list is expected in Sunday-to-Saturday order.
	 */
	private void adjustDateAsPerWeekDays()
	{
		String[] selDays=edtTxtWeekDays.getText().toString().split(",");
		int selVal=getWeekDayValue(selDays[selDays.length-1]);
		int curVal=calStart.get(Calendar.DAY_OF_WEEK);
		
		if(curVal<=selVal)
		{	
			for(int i=0;i<selDays.length;i++)
			{
				selVal=getWeekDayValue(selDays[i]);
				if(curVal<=selVal)
				{
					calStart.add(Calendar.DAY_OF_MONTH, selVal-curVal);
					break;
				}
			}
		}
		else
		{
			selVal=getWeekDayValue(selDays[0]);
			calStart.add(Calendar.DAY_OF_MONTH,(7-curVal)+selVal);
		}
		selDays=null;
	}
	
	/**
	 * Maps a full name to its Calendar.DAY_OF_WEEK number, Sunday 1 to Saturday 7; an unknown name
	 * yields 8.
	 */
	private int getWeekDayValue(String val)
	{
		pos=0;
		while(pos < weekdays_array.length )
		{
    		if(weekdays_array[pos].equals(val))
    		{
    			break;
    		}
    		pos++;
		}
    	return pos+=1;
	}
	
	/**
	 * Sums one bit per listed day, so "Sunday,Saturday" gives 1+64 = 65.
	 */
	private int getDayOfWeeksValue()
	{
		pos=0;	
		String[] selDays = edtTxtWeekDays.getText().toString().split(",");
		for(int p=0;p<selDays.length;p++)
		{
			pos+=getWeekDayCount(selDays[p]);
		}
		selDays=null;
		return pos;	
	}
	
	/**
	 * Each day is one bit, doubling from Sunday 1 to Saturday 64, so a sum of distinct days
	 * identifies them; unknown text gives 0.
	 */
	private int getWeekDayCount(String val)
	{
		dayCount=0;
		if(val.equals("Sunday"))
		{
			dayCount=1;
		}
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
	 * "first" yields 1 up to "last" at 5; unmatched text yields 6.
	 */
	private int getMonthlyYearlyInstance(String val)
	{
		pos=0;
		while(pos < instance_array.length)
		{
    		if(instance_array[pos].equals(val))
    		{
    			break;
    		}
    		pos++;
		}
    	return pos+=1;
	}
	
	private void adjustMonthlyStartDate()
	{
		// By date: a start on the 10th with day 15 stays in its month on the 15th; with day 5 it
		// moves to the 5th of the next month.
		if(recur_details[3]!=null)
		{
			int dom=Integer.parseInt(recur_details[3]);
			if(calStart.get(Calendar.DAY_OF_MONTH)<=dom)
			{
				calStart.set(Calendar.DATE, dom);
			}
			else
			{
				calStart.add(Calendar.MONTH, 1);
				calStart.set(Calendar.DATE, dom);
			}
		}
		else
		{
			// curDate must be read first, because getDateByInstance resets calStart's day to 1
			// while building its grid.
			int curDate=calStart.get(Calendar.DAY_OF_MONTH);
			int calcDate=getDateByInstance();
			if(curDate <= calcDate)
			{
				calStart.set(Calendar.DATE, calcDate);
			}
			else
			{
				// The instance date is recomputed after the month changes, since the weekday
				// layout differs from month to month.
				calStart.add(Calendar.MONTH, 1);
				calcDate=getDateByInstance();
				calStart.set(Calendar.DATE, calcDate);
			}
		}
	}
	
	private void adjustYearlyStartDate()
	{
		// moy is 1-based from slot 5, and actMonth is converted from Calendar's 0-based month to
		// match. actDate and actMonth are read before any change, because getDateByInstance resets
		// the day to 1.
		int moy=Integer.parseInt(recur_details[5]);
		int actDate=calStart.get(Calendar.DAY_OF_MONTH);
		int actMonth=calStart.get(Calendar.MONTH);
		actMonth++;
		
		if(recur_details[3]!=null)
		{
			int dom=Integer.parseInt(recur_details[3]);
			if(actMonth<moy)
			{
				calStart.set(Calendar.MONTH, moy-1);
				calStart.set(Calendar.DAY_OF_MONTH, dom);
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
				// Example: a start in month 8 with moy 3 has passed this year's date, so the year
				// advances and MONTH becomes 2, the 0-based form of month 3, before the day is
				// set.
				calStart.add(Calendar.YEAR, 1);
				calStart.set(Calendar.MONTH, moy-1);
				calStart.set(Calendar.DAY_OF_MONTH, dom);
			}
		}
		else
		{
			if(actMonth<moy)
			{
				calStart.set(Calendar.MONTH,moy-1);
				int dom = getDateByInstance();
				calStart.set(Calendar.DAY_OF_MONTH, dom);
			}
			else if(actMonth==moy)
			{
				int dom = getDateByInstance();
				if(actDate<=dom)
				{
					calStart.set(Calendar.DAY_OF_MONTH, dom);
				}
				else
				{
					calStart.add(Calendar.YEAR, 1);
					dom = getDateByInstance();
					calStart.set(Calendar.DAY_OF_MONTH, dom);
				}
			}
			else if(actMonth>moy)
			{
				calStart.add(Calendar.YEAR, 1);
				calStart.set(Calendar.MONTH,moy-1);
				int dom = getDateByInstance();
				calStart.set(Calendar.DAY_OF_MONTH, dom);
			}
		}
	}
	
	/**
	 * Returns the day of calStart's month for the instance in slot 4 of the weekday set in slot 2,
	 * or -1 if none is found. It has the side effect of leaving calStart on day 1 of its month, so
	 * callers must set the day afterwards.
	 */
	private int getDateByInstance()
	{
		Vector weekDays= CalculateDays.instance(mContext).daysScheduler(Integer.parseInt(recur_details[2]));
		int instance=Integer.parseInt(recur_details[4]);
		instance--;
		calStart.set(Calendar.DAY_OF_MONTH, 1);
		int iDate=calStart.get(Calendar.DAY_OF_WEEK);
		iDate--;
		
		// Month length comes from CalculateDays and gains one day for February when the year is
		// divisible by 4 but not by 100, or divisible by 400.
		int lastDate=CalculateDays.instance(mContext).getDaysInMonth(calStart.get(Calendar.MONTH));
		//for leap year
		pos=calStart.get(Calendar.YEAR);
		if(calStart.get(Calendar.MONTH)==Calendar.FEBRUARY && (((pos%4==0) && (pos%100!=0)) || (pos%400==0)))
			lastDate++;
		
		// Six weeks by seven days with column 0 for Sunday; cells before the first and after the
		// last day are 0. Six rows suffice, since a 31-day month starting on a Saturday needs 6 +
		// 31 = 37 cells, more than five rows hold. For a 30-day month starting on a Wednesday, row
		// 0 is 0,0,0,1,2,3,4 and row 4 is 26 to 30 then two zeros.
		int dateboard[][]= new int[6][7];
		int whichday=0;	
		int k=1;
		
		for(int p=0;p<6;p++)
		{
			for(int q=0;q<7;q++)
			{
				if(whichday>=iDate && k<=lastDate)
					dateboard[p][q]=k++;
				else
					dateboard[p][q]=0;
				whichday++;
			}
		}
		
		iDate=-1;
		int count=0;
		
		// One weekday, whose column is CalculateDays.getDay minus 1. In the Wednesday-start month
		// above, column 1 is empty in row 0, so "first" takes row 1 (6). "third" shifts from row 2
		// to row 3 (20). "last" tries row 5, then row 4, then row 3.
		if(weekDays.size()==1)
		{
			int dayOfWeek=CalculateDays.instance(mContext).getDay(weekDays.elementAt(0).toString());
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
				if(instance < 4 && dateboard[0][dayOfWeek]==0)
					instance++;
				
				if(dateboard[instance][dayOfWeek]==0)
					iDate=dateboard[instance-1][dayOfWeek];
				else
					iDate=dateboard[instance][dayOfWeek];
			}
		}
		else
		{	
			// Five days use columns 1 to 5 and seven days use all columns; both count non-empty
			// cells row by row up to the instance. In the Wednesday-start month, "second weekday"
			// skips two empty cells, counts the 1st, then returns 2.
			if(weekDays.size()==5)
			{
				if(instance < 4)
				{
					for(int p=0;p<4;p++)
					{
						for(int q=1;q<6;q++)
						{
							if(dateboard[p][q]!=0 )
							{
								if(count==instance)
								{
									iDate=dateboard[p][q];
									break;
								}
								count++;
							}
						}
						if(iDate>0)
							break;
					}
				}
				else
				{
					// For "last", the week used is row 5 when it has its first day of the set
					// filled, stepping back to row 4 when that cell is empty; its days are then
					// scanned from the right for the latest date.
					if(dateboard[instance+1][1]!=0)
						instance++;
					if(dateboard[instance][1]==0)
						instance--;
					for(int q=5;q>=1;q--)
					{
						if(dateboard[instance][q]!=0)
						{
							iDate=dateboard[instance][q];
							break;
						}
					}
				}
			}
			else if(weekDays.size()==7)
			{
				if(instance < 4)
				{
					for(int p=0;p<4;p++)
					{
						for(int q=0;q<7;q++)
						{
							if(dateboard[p][q]!=0 )
							{
								if(count==instance)
								{
									iDate=dateboard[p][q];
									break;
								}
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
						instance++;
					if(dateboard[instance][0]==0)
						instance--;
					for(int q=6;q>=0;q--)
					{
						if(dateboard[instance][q]!=0)
						{
							iDate=dateboard[instance][q];
							break;
						}
					}
				}
			}
			else
			{
				// Any other size is treated as the weekend pair, stepping between columns 0 and 6
				// only.
				if(instance < 4)
				{
					for(int p=0;p<4;p++)
					{
						for(int q=0;q<7;q+=6)
						{
							if(dateboard[p][q]!=0 )
							{
								if(count==instance)
								{
									iDate=dateboard[p][q];
									break;
								}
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
						instance++;
					if(dateboard[instance][0]==0)
						instance--;
					for(int q=6;q>=0;q-=6)
					{
						if(dateboard[instance][q]!=0)
						{
							iDate=dateboard[instance][q];
							break;
						}
					}
				}
			}
		}
		return iDate;		
	}
	
	/**
	 * Inverse of the mask encoding used by getRecurringDetails; masks not listed give an empty
	 * string.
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
		case 64:
			selDays="Saturday";
			break;		
		case 62:
			selDays="weekday";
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
	 * "Jan" gives 1 up to "Dec" at 12; unmatched text gives 13.
	 */
	private int getMonthValueByName(String val)
	{
		pos=0;
    	while(pos < months_array.length )
		{
    		if(months_array[pos].equals(val))
    		{
    			break;
    		}
    		pos++;
		}
    	return pos+=1;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result=true;
		switch(keyCode) 
    	{
    	// Back is routed through getRecurringDetails and not passed to super.onKeyDown, so the
    	// screen finishes only when the rule validates; otherwise the warning keeps it open.
    	case KeyEvent.KEYCODE_BACK:
    		
    		try
			{
				unregisterReceiver(mReceiver);
			}
			catch(Exception e){}
    		
    		getRecurringDetails();
    		result=false;
    		break;
    	default:
    		result=super.onKeyDown(keyCode,event);
    	}
		return result;
	}
	
	/**
	 * Returns false for a zero value or a missing occurrence count, setting validate first. Empty
	 * intervals are filled with defaults in the fields, which are read later, so it must run
	 * before getRecurringDetails reads them.
	 */
	private boolean validateDetails() //validation for all the options
	{
		String str=edtTxtOcc.getText().toString().trim();
		if(recur_type.equals("Daily"))
		{	
			selDays=edtTxtDailyInt.getText().toString().trim();
			if(selDays.equals(""))
			{
				// An empty interval is accepted and filled with 1, unless end-after is chosen with
				// an empty or zero count.
				if((rdbEndAfter.isChecked() && str.equals("0")) || (rdbEndAfter.isChecked() && str.equals("")))
				{
					validate=true;
					return false;
				}
				
				edtTxtDailyInt.setText("1");
				return true;
			}
			else if((rdbDailyIntDay.isChecked() && selDays.equals("0")))
			{
				validate=true;
				return false;
			}
			else if(rdbEndAfter.isChecked() && (str.equals("0") || str.equals("")))
			{
				validate=true;
				return false;
			}
			
			return true;
		}
		else if(recur_type.equals("Weekly"))
		{		
			selDays=edtTxtWeeklyInt.getText().toString().trim();
			if(selDays.equals(""))
			{
				if((rdbEndAfter.isChecked() && str.equals("0")) || (rdbEndAfter.isChecked() && str.equals("")))
				{
					validate=true;
					return false;
				}
				
				edtTxtWeeklyInt.setText("1");
				return true;
			}
			else if(selDays.equals("0"))
			{
				validate=true;
				return false;
			}
			else if(rdbEndAfter.isChecked() && (str.equals("0") || str.equals("")))
			{
				validate=true;
				return false;
			}
			
			return true;
		}
		else if(recur_type.equals("Monthly"))
		{	
			if(rdbDayOfMonth.isChecked())
			{	
				selDays=edtTxtDayOfMonth.getText().toString().trim();
				if(selDays.equals(""))
				{
					if((rdbEndAfter.isChecked() && str.equals("0")) || (rdbEndAfter.isChecked() && str.equals("")))
					{
						validate=true;
						return false;
					}
					
					// An empty day of month defaults to the start's day; a value above 31 is cut
					// down to 31.
					edtTxtDayOfMonth.setText(""+calStart.get(Calendar.DAY_OF_MONTH));
					
				}
				else if(selDays.equals("0"))
				{
					validate=true;
					return false;
				}
				else
				{
					if(Integer.parseInt(selDays) > 31)
						edtTxtDayOfMonth.setText("31");
				}
				
				selDays=edtTxtDayOfMonthInt.getText().toString().trim();
				if(selDays.equals(""))
				{
					if((rdbEndAfter.isChecked() && str.equals("0")) || (rdbEndAfter.isChecked() && str.equals("")))
					{
						validate=true;
						return false;
					}
					
					edtTxtDayOfMonthInt.setText("1");
				}
				else if(selDays.equals("0"))
				{
					validate=true;
					return false;
				}
				else if(rdbEndAfter.isChecked() && (str.equals("0") || str.equals("")))
				{
					validate=true;
					return false;
				}
			}
			else
			{
				selDays=edtTxtMonthlyInt.getText().toString().trim();
				if(selDays.equals(""))
				{
					if((rdbEndAfter.isChecked() && str.equals("0")) || (rdbEndAfter.isChecked() && str.equals("")))
					{
						validate=true;
						return false;
					}
					
					edtTxtMonthlyInt.setText("1");
				}
				else if(selDays.equals("0"))
				{
					validate=true;
					return false;
				}
				else if(rdbEndAfter.isChecked() && (str.equals("0") || str.equals("")))
				{
					validate=true;
					return false;
				}
			}
			
			return true;
		}
		else if(recur_type.equals("Yearly"))
		{
			// Only the by-date yearly choice checks its day field; the by-instance choice checks
			// just the occurrence count.
			if(rdbMonthOfYear.isChecked())
			{	
				selDays=edtTxtYearlyDayOfMonth.getText().toString().trim();
				
				if(selDays.equals(""))
				{
					if((rdbEndAfter.isChecked() && str.equals("0")) || (rdbEndAfter.isChecked() && str.equals("")))
					{
						validate=true;
						return false;
					}
					
					edtTxtYearlyDayOfMonth.setText("1");
				}
				else if(selDays.equals("0"))
				{
					validate=true;
					return false;
				}
				else if(rdbEndAfter.isChecked())
				{
					if(str.equals("0") || str.equals(""))
					{
						validate=true;
						return false;
					}
				}
				else
				{
					// The cut to 31 runs only in the branch where end-after is not chosen.
					if(Integer.parseInt(selDays) > 31)
						edtTxtYearlyDayOfMonth.setText("31");
				}
				
				// Returning false here without setting validate makes getRecurringDetails show the
				// yearly alert.
				if(!isDaysValid())
				{
					return false;
				}
			}
			else if(rdbEndAfter.isChecked() && (str.equals("0") || str.equals("")))
			{
				validate=true;
				return false;
			}
			
			return true;
		}
		return true;
	}
	
	/**
	 * Compares the yearly day with the chosen month's length: "Feb" with 29 or "Apr" with 31
	 * fails.
	 */
	private boolean isDaysValid() //to check the days
	{
		selDays= edtTxtMonthOfYear.getText().toString();
		pos=Integer.parseInt(edtTxtYearlyDayOfMonth.getText().toString().trim());
		if(pos<=getDaysByMonth(selDays))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * February always counts 28 days here, and any name outside the two lists also falls into that
	 * branch.
	 */
	private int getDaysByMonth(String monthName) //to get the days by month
	{
		if(monthName.equals("Jan") || monthName.equals("Mar") || monthName.equals("May") || monthName.equals("Jul") || monthName.equals("Aug") || monthName.equals("Oct") || monthName.equals("Dec"))
		{
			dayCount=31; // for january, march,may,july,august,october,december is 31 days
		}
		else if(monthName.equals("Apr") || monthName.equals("Jun") || monthName.equals("Sep") || monthName.equals("Nov"))
		{
			dayCount=30; // for april, june,september,november is 30 days
		}
		else
		{
			dayCount=28; // for Feb is 28 days
		}
		
		return dayCount;
	}
	
	private void showAlertDialog(String message)
	{
		// Generic warning with a single OK button that only closes it.
		alert=new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).create();
		alert.setTitle("Warning");
		alert.setMessage(message);
		alert.setButton("OK", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
	    	}
		});
		alert.show();
	}
		
	private boolean checkForRange()
	{
		boolean valid=true;
		if(rdbEndByDate.isChecked())
		{	
			// Only the end-by choice is checked: a start after the end-by moment fails, while
			// equal times pass; end-after and no-end always pass.
			if(calStart.getTimeInMillis()> cal.getTimeInMillis())
			{
				valid =false;
			}
		}
		
		return valid;
	}
	
	/**
	 * Discards its message, so every log call in this class has no effect.
	 */
	private static void log(String msg)
	{
	}
}
