/*
 * Shows two time pickers, for a start and an end time, each preset to an hour passed in the intent
 * extras. Set reads both pickers' hours and minutes into fields and returns RESULT_OK with no data
 * intent. Cancel returns 0. onPause and onDestroy use the same finishing check as the other
 * account screens to clear StringUtil.flgInsideApp.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;

import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.StringUtil;

public class SyncDuration extends Activity {

    /**
     * All three dialog ids share the value 0.
     */
    static final int         stTIME_DIALOG_ID      =  0; 
    static final int         endTIME_DIALOG_ID     =  0; 
    static final int         TIME_DIALOG_ID        =  0;
    public static final String STIME               ="STIME";
    public static final String ETIME               ="ETIME";
    
    private boolean isFinish;
    private int stHour;
    private int stminute;
    private int endHour;
    private int endMinute;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState); 
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sync_duration); 
        int stime        =0;
        int etime        =0;
        
        final TimePicker tmpSdStime  =(TimePicker)findViewById(R.id.szDuSTimepick);
        final TimePicker tmpSdEtime  =(TimePicker)findViewById(R.id.szDuETimepick);
        log("stime 131..."+stime);
        log("etime.3213.."+etime);
        Bundle extras        =getIntent().getExtras();
        // A missing STIME or ETIME extra falls back to hour 16. The intent must carry an extras
        // bundle, or getInt is called on null.
        stime                =extras.getInt(STIME, 16);
        etime                =extras.getInt(ETIME, 16);
        log("stime..."+stime);
        log("etime..."+etime);
        // Only the hour is preset; the minutes keep the picker's own initial value.
        tmpSdStime.setCurrentHour(stime); // setting current hour from the passed times, 16 by default
        tmpSdEtime.setCurrentHour(etime);
        
       
        Button btSet        =(Button)findViewById(R.id.btnSzDusSet);
        btSet.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v)
            {
				 // The chosen times are kept only in this instance's fields; setResult below
				 // passes no data back.
				 stHour    = tmpSdStime.getCurrentHour();
				 stminute  = tmpSdStime.getCurrentMinute();
               
        		 endHour   = tmpSdEtime.getCurrentHour();
                 endMinute = tmpSdEtime.getCurrentMinute();
                 setResult(RESULT_OK, null);
                 finish(); 			
			} 
		   });
        
        Button btCan        =(Button)findViewById(R.id.btnSzDuCancel);
        btCan.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v)
            {
				 // A result code of 0 is the same value as RESULT_CANCELED.
				 setResult(0, null);
                 finish();          	  
          	           	  			
			} 
		   });
    }
    @Override
 	protected void onPause() 
 	{
 		isFinish = isFinishing();
 		super.onPause();
 	}
 	@Override
 	protected void onDestroy()
 	{
 		// Cleared only when the activity is destroyed without having been finishing at its last
 		// pause.
 		if (!isFinish) 
 		{
 			StringUtil.flgInsideApp = false;
 		}
 		super.onDestroy();
 	}
 	
    private static void log(String msg) 
	{
	}
    
}
