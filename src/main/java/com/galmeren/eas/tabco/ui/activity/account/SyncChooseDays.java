/*
 * Lets the user pick weekdays for automatic sync, then passes the choice to AutosyncTimeSettings.
 * onCreate reads the current settings from the intent extras and pre-checks the boxes when the
 * stored day mode is "Custom". Set requires at least one checked day. It then fills the static
 * days array from the checkboxes and starts AutosyncTimeSettings for a result, using a bundle that
 * carries the incoming values on together with a recomputed CUSTOMDAY count. When that child
 * returns RESULT_OK, this activity also returns RESULT_OK and finishes.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.StringUtil;

import java.util.Vector;

public class SyncChooseDays extends Activity 
{
	/**
	 * Request codes for child activities. Only CUSTOM_ID is launched here, but onActivityResult
	 * treats both the same way.
	 */
	private static final int  SETDURATION               =  1;
	private static final int  CUSTOM_ID                 =  2;
	
	Context currentContext;
	private boolean isFinish;
	/**
	 * Extra keys, used both to read this activity's input and to build the bundle for
	 * AutosyncTimeSettings.
	 */
	public static final String FREQUENCY          ="FREQUENCY";
	public static final String STIME              ="STIME";
	public static final String ETIME              ="ETIME";
	public static final String ALLDAYCOUNT		  ="ALLDAYCOUNT";
	public static final String CUSTOMDAY		  ="CUSTOMDAY";
	public static final String SELECTEDRADIO      ="SELECTEDRADIO";
	public static final String SYNCTYPE           ="SYNCTYPE";
	public static final String DBDAY              ="DBDAY";

	CheckBox cbSun,cbMon,cbTue,cbWed,cbThu,cbFri,cbSat;
	
	boolean[] weekDays                            = new boolean[7];
	StringUtil util                       		  = new StringUtil();
	
	int dbStime			                          =0;
	int dbEtime			                          =0;
	/**
	 * Starts at 1 but is always replaced by the ALLDAYCOUNT extra in onCreate.
	 */
	int Daycount                                  = 1;
	String selectedradio                          ="";
	String synctype                               ="";
	String syncday                                ="";
	Vector SelectedDay							   =null;
       
	/**
	 * Value of util.customDays for the last days array built by oNsetClick.
	 */
	public int syncdaycount                       =0;
	int frequencyval                              =0;
	/**
	 * Per-weekday flags, index 0 Sunday through 6 Saturday: 1 for checked, 0 for unchecked. The
	 * array is static, so it is shared by every instance and overwritten on each Set.
	 */
	public static int  days []					  =new int[7];
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState); 
           
        currentContext = this;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sync_choosedays); 
        
        TextView lblSync       =(TextView)findViewById(R.id.lblChooseDays);
        
        //if autosync type is directpush..
        if(AutoSyncSettings.curTabID=="tab_DP") 
     	{
        	lblSync.setText(R.string.autosync_directpush);  
     	}
        //if autosync type is scheduledsync..
        else if(AutoSyncSettings.curTabID=="tab_SYNC")
        {
        	lblSync.setText(R.string.autosync_scheduledsync);
        	 
        }         
        // The launching intent must carry extras with a non-null DBDAY string, or onCreate throws
        // at the extras lookup or at syncday.equals.
        Bundle extras          =getIntent().getExtras();
        selectedradio          =extras.getString("SELECTEDRADIO");   
        dbStime                =extras.getInt(STIME);
        dbEtime                =extras.getInt(ETIME);
        Daycount               =extras.getInt(ALLDAYCOUNT);
        synctype               =extras.getString(SYNCTYPE);
        syncday                =extras.getString(DBDAY);
        frequencyval           =extras.getInt(FREQUENCY);
     
        Button btnSet         =(Button)findViewById(R.id.btnCdaysSet);
        Button btnCan         =(Button)findViewById(R.id.btnCdaysCancel); 
       
        // Only the "Custom" mode pre-checks days; in any other mode the boxes keep their layout
        // defaults.
        if(syncday.equals("Custom"))
        {
        	// work out the custom days from the day count
        	SelectedDay       =util.daysScheduler(Daycount);
        
        	
        }
        
       
        cbMon                   =(CheckBox)findViewById(R.id.chckCdaysMon);
        cbTue                   =(CheckBox)findViewById(R.id.chckCdaysTue);
        cbWed                   =(CheckBox)findViewById(R.id.chckCdaysWed);
        cbThu                   =(CheckBox)findViewById(R.id.chckCdaysThu);
        cbFri                   =(CheckBox)findViewById(R.id.chckCdaysFri);
        cbSat                   =(CheckBox)findViewById(R.id.chckCdaysSat);
        cbSun                   =(CheckBox)findViewById(R.id.chckCdaysSun);
        
      if(SelectedDay!=null)
      {
       // Each element is matched by its string form against three-letter day names. Unmatched
       // elements are ignored, and repeated names simply check the same box again.
       for(int n =0;n<SelectedDay.size();n++)
       {
    	String Day= SelectedDay.elementAt(n).toString();
    	
    	if(Day.equals("Sun"))
         {      
       	  cbSun.setChecked(true); 
       	 
        } 
    	
    	else if(Day.equals("Mon"))
        {      
       	  cbMon.setChecked(true); 
       	
        } 
       
       	else if(Day.equals("Tue"))
        {      
       	  cbTue.setChecked(true); 
       	
        } 
       
       	else if(Day.equals("Wed"))
        {      
       	  cbWed.setChecked(true); 
       	 
        } 
       	
       	else if(Day.equals("Thu"))
        {      
       	  cbThu.setChecked(true); 
       	
        } 
       
       	else if(Day.equals("Fri"))
        {      
       	  cbFri.setChecked(true); 
       	
        } 
       
       	else if(Day.equals("Sat"))
        {      
       	  cbSat.setChecked(true); 
       	
        } 
    	
    	   	  
        
        
       }
      }
                                                   
        // click listener for the button
        btnSet.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v)
            {
				//if atleast one day is selected process next..               	
           	 if(!cbMon.isChecked() && !cbTue.isChecked() && !cbWed.isChecked() 
           		
    				 && !cbThu.isChecked() && !cbFri.isChecked() 
    				 && !cbSat.isChecked() && !cbSun.isChecked())
           	 {
           		 showDialog(getString(R.string.select_day));
           	 }
           	 else
           	 {
           		oNsetClick();	 	
           	 }
			} 
		   });            
          // click listener for the button         
        btnCan.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v)
            {
				// returning 0 when cancel button is clicked
				 setResult(0,null);
                 finish();         	
          	           	  			
			} 
		   });
        // These listeners only move focus to the tapped box; the CheckBox toggles its own checked
        // state.
        cbMon.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
         	  cbMon.requestFocusFromTouch(); 
        
            }
        });
        
        cbTue.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {	
         	  cbTue.requestFocusFromTouch(); 	
			
            }
        });
        
        cbWed.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {	
         	  cbWed.requestFocusFromTouch();      	
			
            }
        });
        
        cbThu.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
         	  cbThu.requestFocusFromTouch(); 
        	
            }
        });
        
        cbFri.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
         	  cbFri.requestFocusFromTouch();  
        
            }
        });
        
        cbSat.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
         	  cbSat.requestFocusFromTouch();   
        	 
            }
        });
        
        cbSun.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
         	  cbSun.requestFocusFromTouch();   
        	 
            }
        });    
    }
    
    void showDialog(String stmt) 
    {
       AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.label_chooseday)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(stmt)
            .setPositiveButton(
                    android.R.string.ok, new DialogInterface.OnClickListener() 
                    {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	// OK closes this activity only while PolicyHandler.flgWipe is set; otherwise
                	// it just dismisses the dialog.
                	if(PolicyHandler.flgWipe) 
                	{
                		finish();	
                	}
                }
                   })
            .create();
            
        dialog.show();
    }
    
    private void oNsetClick() 
    {
    	  // The next screen is AutosyncTimeSettings, launched with CUSTOM_ID so onActivityResult
    	  // can forward its outcome.
    	  Intent iCustom=new Intent(currentContext,AutosyncTimeSettings.class);  
    	  
    	  // getting custom days as an int array
    	  days                 =getSelectedCustomdays();
    	  // createBundle computes days and the count again from the same checkboxes, so the bundle
    	  // gets the same CUSTOMDAY value as syncdaycount.
    	  syncdaycount         =util.customDays(days);
    	 
    	  Bundle bundledp=createBundle();
    	  iCustom.putExtras(bundledp);
          startActivityForResult(iCustom, CUSTOM_ID);
	}
    
    // to get selected days from the checkboxes    
    public int[] getSelectedCustomdays()
    {
    	 // Looks up the checkbox views again instead of using the fields, so the method still
    	 // works if it is called before onCreate has assigned them.
    	 cbSun             =(CheckBox)findViewById(R.id.chckCdaysSun);
    	 cbMon             =(CheckBox)findViewById(R.id.chckCdaysMon);
    	 cbTue             =(CheckBox)findViewById(R.id.chckCdaysTue);
    	 cbWed             =(CheckBox)findViewById(R.id.chckCdaysWed);
    	 cbThu             =(CheckBox)findViewById(R.id.chckCdaysThu);
    	 cbFri             =(CheckBox)findViewById(R.id.chckCdaysFri);
    	 cbSat             =(CheckBox)findViewById(R.id.chckCdaysSat);
    	
    	
    	 // With only Monday and Friday checked, days becomes {0,1,0,0,0,1,0}.
    	 if(cbSun.isChecked())
    		days[0]        =1;
    	 else
    	    days[0]        =0; 
    	 
    	if(cbMon.isChecked())
   		   days[1]          =1;
   	    else
   	   	   days[1]          =0; 
   	   	 
   	 	if(cbTue.isChecked())
  	   	days[2]          =1;
   	    else
  	   	 days[2]          =0;	
  	   
  	   	if(cbWed.isChecked())
  		 days[3]          =1;
  	    else
  		 days[3]          =0;	 
  	    
  	    if(cbThu.isChecked())
  		 days[4]          =1;
  	    else
  		 days[4]          =0;	
  	   
  	   	if(cbFri.isChecked())
  		 days[5]          =1;
  	    else
  		 days[5]          =0;	
  	    
  	    if(cbSat.isChecked())
  		 days[6]          =1;
  	    else
  		 days[6]          =0; 
  	   	 
  	  
  	  return days;
    	
    }
    
    /**
     * Copies the incoming extras through unchanged under the same keys, and adds CUSTOMDAY
     * computed from the checkboxes at the moment of the call.
     */
    private Bundle createBundle()
    {
    	Bundle bundle=new Bundle();
    	// put values to bundle int values
        bundle.putInt(STIME,dbStime);
        bundle.putInt(ETIME,dbEtime);
        bundle.putInt(ALLDAYCOUNT,Daycount);
                 
        // put values to bundle string values
        bundle.putString(SELECTEDRADIO,selectedradio);
        bundle.putString(SYNCTYPE,synctype);
        bundle.putString(DBDAY,syncday);
        
        // getting custom days as an int array
  	    days                  =getSelectedCustomdays();
  	    // The local syncdaycount hides the field of the same name, so this call does not update
  	    // the field.
  	    int syncdaycount      =util.customDays(days);
  	    
    	bundle.putInt(CUSTOMDAY,syncdaycount);
    	bundle.putInt(FREQUENCY,frequencyval);
    	  
    return bundle;	
    }
    // getting result..
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {        
        super.onActivityResult(requestCode, resultCode, intent);
        // Either request code returning RESULT_OK makes this activity return RESULT_OK and finish.
        // Any other result leaves it open so the user can change the days.
        switch(requestCode) 
        {
            case SETDURATION: 
        	if (resultCode == RESULT_OK) 
        	{   
        		  // returning RESULT_OK to autosync settings when start time and end time 
        		  // activities finished without cancel
        		  setResult(RESULT_OK,null);
                  finish();	
                  
        	}
               break; 
          case CUSTOM_ID: 
       	  if (resultCode == RESULT_OK) 
          { 
                    // returning RESULT_OK to autosync settings when start time and end time 
		  // activities finished without cancel
		  setResult(RESULT_OK,null);
                  finish();	
                  
   	  } 
          break; 
        }        
    }

     
    @Override
 	protected void onPause() 
 	{
 		// Records whether this pause is part of finishing, for use in onDestroy.
 		isFinish = isFinishing();
 		super.onPause();
 	}
 	@Override
 	protected void onDestroy()
 	{
 		// StringUtil.flgInsideApp is cleared only when the activity is destroyed without having
 		// been finishing at its last pause.
 		if (!isFinish) 
 		{
 			StringUtil.flgInsideApp = false;
 		}
 		super.onDestroy();
 	}
 		
		
    /**
     * Empty body: log messages are discarded.
     */
    private static void log(String msg) 
	{
	}
     
     
}
