/*
 * Lets the user edit the direct push and periodic sync schedules of the selected account: hour
 * windows, days and, for periodic sync, a frequency. onCreate reads the schedule rows into the
 * static eBean and the two enable flags from the settings table. It then shows each hour or
 * frequency as a label whose view tag holds its index, and the +/- buttons step that index with
 * wrap-around. Day choice runs through numbered dialogs offering Every, Week or Custom, and Custom
 * opens a seven-day list whose picks land in dpdays or shdays. The update menu item rebuilds beans
 * from the tags and selections, validates them when both schedules are on, writes the rows and
 * flags, then closes the screen and restarts the alarm and PingService; the lifecycle methods and
 * two receivers decide when to show PausePinEntry after time away and close the screen on a remote
 * wipe broadcast.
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
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.ScheduleBean;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;
import java.util.Vector;

/**
 * Besides the constants, only eBean, dpdays and shdays are static, so they persist across
 * instances of this activity and are shared by all of them.
 */
public class Customschedule extends Activity {
	
	Context mContext;
	/**
	 * Item id of the only options-menu entry, added in onPrepareOptionsMenu and handled in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_UPDATE 				    = Menu.FIRST + 9;	
	/**
	 * Request code sent with the ScheduledList intent in showlist; onActivityResult only branches
	 * on code 25.
	 */
	private static final int SCHEDULELIST				       = Menu.FIRST +10;
	
	   
	/**
	 * Ids for showDialog(int); the literals 1 and 2 used by the day buttons in onCreate are the
	 * first two. Ids 1 and 2 build the single-choice Every/Week/Custom dialogs, and 3 and 4 build
	 * the seven-day multi-choice dialogs opened when Custom is confirmed.
	 */
	private static final int DIRECTPUSHPSYNCDAYS = 1;
	
    private static final int PERIODICSYNCDAYS = 2;
    private static final int DIRECTPUSHPDAYS 	= 3;
    
    private static final int PERIODICDAYS 	= 4;
    /**
     * Labels indexed by hour of day 0 to 23. The hour text views keep that index as a String tag,
     * so tag "13" shows "1 PM"; saving and validation read the tag, not the label.
     */
    private final String[] hours = { "12 AM", "1 AM", "2 AM", "3 AM", "4 AM", "5 AM", "6 AM", "7 AM", "8 AM",
            "9 AM", "10 AM", "11 AM", "12 PM", "1 PM", "2 PM", "3 PM", "4 PM",
            "5 PM", "6 PM", "7 PM", "8 PM", "9 PM", "10 PM", "11 PM" };
    /**
     * Labels indexed 0 to 4. SaveScheduleSync and ScheckFrequnecy match these exact strings to 15,
     * 30, 60, 120 and 240 minutes, and onCreate maps stored minutes back to the index.
     */
    private final String[] frequency = {"15 Min","30 Min","1 Hr","2 Hrs","4 Hrs"};
	/**
	 * Rows of the periodic sync table, set by IntialliseSchedule. The getters return its elements
	 * themselves, so edits made in onCreate to a bean taken from it reach the shared array.
	 */
	public  static ScheduleBean[] eBean =null;
	
    /**
     * Day choice of each schedule: 0 Every Day, 1 Week Days, 2 Custom. These are the positions in
     * the single-choice dialogs, and they pick the day value that SaveDirectpush and
     * SaveScheduleSync store.
     */
    int ishSelected = 0;
	int idpSelected=0;
	/**
	 * Reset to false at each OK of a seven-day dialog and set true by any checked day; still false
	 * at the end raises the select-one-day warning.
	 */
	boolean atleastOne 		= true;
	
	ScheduleBean beandp		 = null;
	ScheduleBean beansh		 = null;
      
    /**
     * Length of eBean, written by getdpbean and getshbean.
     */
    int len = 0;
    
    /**
     * 1 when the settings row marks direct push or periodic sync as on; set by intialisesettings
     * and Savesetting, and read in onCreate to check the boxes.
     */
    public int iDP=0;
    public int iSH=0;
    
    /**
     * Button label for the direct push day choice as loaded in onCreate. It is never changed
     * afterwards, so every Cancel handler restores selection and label to this loaded state rather
     * than to the last confirmed pick.
     */
    String dpsyncdays  = "";
    /**
     * Day names returned by util.daysScheduler, used by onPrepareDialog to pre-check the seven-day
     * lists; they stay null until a stored Custom selection fills them.
     */
    Vector dpSelectedDay = null;
    Vector shSelectedDay = null;
	String shsyncdays  = "";
	
	/**
	 * Bundle key set to "true" in showlist before ScheduledList starts.
	 */
	public static final String CUSTOMSAVE = "CUSTOMSAVE";
     
	/**
	 * Seven 0/1 flags per schedule, index 0 Sunday to 6 Saturday as onPrepareDialog maps day
	 * names. They are rewritten on each OK of a seven-day dialog and passed to util.customDays.
	 */
	public static int[] dpdays    = new int[7];
    public static int[] shdays    = new int[7];

	/**
	 * Stored frequency in minutes and its index in frequency; a stored value other than 15, 30,
	 * 60, 120 or 240 leaves the index at 0, shown as "15 Min".
	 */
	int frequencyval = 0;
	int freqindex =0;
	public int currentdaycount = 0;
	/**
	 * dpdaycount is the day value loaded from the database for a Custom choice (Cancel sets it to
	 * 127 or 62). dpokdaycount is util.customDays of the last confirmed seven-day pick and stays 0
	 * until there is one; saving prefers it unless it is 0. The sh pair below works the same way
	 * for periodic sync.
	 */
	public int dpdaycount = 0;
	public int dpokdaycount = 0;
	
	public int shdaycount = 0;
	public int shokdaycount = 0;
		
	/**
	 * Raw DAY_SELECTION strings ("Every", "Week" or other) as loaded. onPrepareDialog pre-checks
	 * days only when they equal "Custom", and the dialogs never update them.
	 */
	public String dpday = "";
	public String shday = "";
	/**
	 * Helper used by the dialogs and the save code for customDays, daysScheduler and createBundle.
	 */
	StringUtil util = new StringUtil();
	
	public int dbdpdays = 0;
	public int dbshdays = 0;
	
	/**
	 * Label text last read by the save and validation methods; only mFrequency takes part in a
	 * decision, matched against the frequency labels.
	 */
	String mStartHour       =  null;
    String mEndHour         =  null;
    String mFrequency = null;
    
    int idp = 0;
    int ish = 0;
    
    /**
     * Hour indexes 0 to 23 loaded for each schedule, used only to fill the text views and their
     * tags in onCreate.
     */
    int dpstime;
    int dpetime;
    
    int shstime; 
    int shetime;
    /**
     * Kept as fields so the click listeners and onOptionsItemSelected can read the check state.
     */
    CheckBox directpushcheck;
    CheckBox periodicsynccheck;
    
    /**
     * isFinishing() as seen in the last onPause; onDestroy clears StringUtil.flgInsideApp only
     * when it was false.
     */
    private boolean isFinish;
    /**
     * Wall-clock milliseconds at the last onPause; pause() measures the time away from it.
     */
    long pauseTimeout = 0;
	/**
	 * Set by mReceiver when the screen turns off, and cleared when it turns on or when pause()
	 * reads it; it selects which of the two PIN rules pause() applies.
	 */
	boolean flgScreen = false;
	
	/**
	 * Loads both schedules and the enable flags, fills the views, and wires every listener. The
	 * two calls at the top must run first: getdpbean and getshbean read eBean, which
	 * IntialliseSchedule sets, and the checkboxes use iDP and iSH from intialisesettings.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Cleared so the first onResume after creation skips the PIN check in pause(); only an
		// onPause sets it again.
		EASSync.flgOnPause = false;
		mContext=this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.customschedule);
		
		  IntialliseSchedule();
	        
		   intialisesettings();
		   
	    beandp = new ScheduleBean();
	    // Not null on return: getdpbean gives a fresh ScheduleBean when eBean is null or holds no
	    // DirectPush row.
	    beandp = getdpbean();
	    
	    log("beandp..."+beandp.getSyncType());
	    
	    dpstime = beandp.getiSyncStartTime();
	    dpetime = beandp.getiSyncEndTime();
	    
	    log("dpstime..."+dpstime);
	    log("dpetime..."+dpetime);
	    log("days..."+beandp.getiSyncdays());
	    
	      // A stored window of 0 to 23 is shown instead as 7 AM to 7 PM (hours[7] and hours[19]);
	      // the database keeps 0 to 23 until the user saves.
	      if(dpstime == 0 && dpetime == 23)
	      {
	    	  dpstime = 7;
	    	  dpetime = 19;
	      }
		   
	      dpday = beandp.getdayselection();
	      
	      // Any stored selection other than "Every" or "Week" is treated as Custom. dpdaycount is
	      // read only in that case, so it stays 0 for the other two.
	      if(beandp.getdayselection().equals("Every"))
	      {
	    	  dpsyncdays = "Every Day";
	    	  idpSelected = 0;
	      }
	      else if(beandp.getdayselection().equals("Week"))
	      {
	    	  dpsyncdays = "Week Days";
	    	  idpSelected = 1;
	      }
	      else
	      {
	    	  dpsyncdays = "Custom";
	    	  idpSelected = 2;
	    	  
	    	  dpdaycount = beandp.getiSyncdays();
	    	  
	    	  log("dpdaycount..."+dpdaycount);
	    	  
	      }
		 
	      log("idpSelected..."+idpSelected);
		   
		
		//AutoSync days
		Button btnspsyncdays = (Button)findViewById(R.id.dpsyncdaysbutton);
		btnspsyncdays.setText(dpsyncdays);
		
		       
        TextView txtdpVwStart    =  (TextView)  findViewById(R.id.tvAutosyncStarttime);
        // The tag carries the hour index that the +/- buttons step and that SaveDirectpush parses;
        // the text is only the label for it.
        txtdpVwStart.setTag(String.valueOf(dpstime));
        txtdpVwStart.setText(hours[dpstime]);
         
        TextView txtdpVwEndtime =  (TextView) findViewById(R.id.tvAutosyncEndtime);
        txtdpVwEndtime.setTag(String.valueOf(dpetime));
        txtdpVwEndtime.setText(hours[dpetime]);
        
        
          
         Button btndpIncstime = (Button)findViewById(R.id.btnIncAutosyncStarttime);
         Button btndpDecstime = (Button)findViewById(R.id.btnDecAutosyncStarttime);

         Button btndpIncetime = (Button)findViewById(R.id.btnIncdpEndtime);
         Button btndpDecsetime = (Button)findViewById(R.id.btnDecdpEndtime);

         // This local TextView shadows the String field dpsyncdays for the rest of onCreate. The
         // listener below toggles this view, while the dialog handlers in onCreateDialog still see
         // the String field.
         TextView dpsyncdays    = (TextView) findViewById(R.id.TextView01);
         
         TextView dpstimeHeading    = (TextView) findViewById(R.id.dpstimeHeading);
         TextView dpEndtimeheading    = (TextView) findViewById(R.id.dpEndtimeheading);
         TextView tvAutosyncStarttime    = (TextView) findViewById(R.id.tvAutosyncStarttime);
         TextView tvAutosyncEndtime    = (TextView) findViewById(R.id.tvAutosyncEndtime);
         
        
		 directpushcheck            = (CheckBox) findViewById(R.id.Directpushcheck);
		  // The enabled state of the controls changes only in the click listener below, so at load
		  // they keep the layout's state whatever the checkbox shows.
		  if(iDP == 1)
			  directpushcheck.setChecked(true);
		  
		
		  // Enables or disables every direct push control to match the new check state; the saved
		  // flag itself is written only by Savesetting during an update.
		  directpushcheck.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(directpushcheck.isChecked()){

					btnspsyncdays.setEnabled(true);
					btndpIncstime.setEnabled(true);
					btndpDecstime.setEnabled(true);
					btndpIncetime.setEnabled(true);
	                btndpDecsetime.setEnabled(true);
					dpsyncdays.setEnabled(true);
					dpstimeHeading.setEnabled(true);
					dpEndtimeheading.setEnabled(true);
					tvAutosyncStarttime.setEnabled(true);
					tvAutosyncEndtime.setEnabled(true);

				} else {

					btnspsyncdays.setEnabled(false);
					btndpIncstime.setEnabled(false);
					btndpDecstime.setEnabled(false);
					btndpIncetime.setEnabled(false);
	                btndpDecsetime.setEnabled(false);
					dpsyncdays.setEnabled(false);
					dpstimeHeading.setEnabled(false);
					dpEndtimeheading.setEnabled(false);
					tvAutosyncStarttime.setEnabled(false);
					tvAutosyncEndtime.setEnabled(false);			
				}
			}
			});
					 
		//Schedule sync
		    beansh = new ScheduleBean();
		    // Like getdpbean, this returns a fresh bean when no ScheduleSync row exists, so beansh
		    // is not null.
		    beansh = getshbean();
		    
		    log("beansh..."+beansh.getSyncType());
		    
		    shstime = beansh.getiSyncStartTime();
		    shetime = beansh.getiSyncEndTime();
		    
		    // An inactive periodic schedule is shown with an overnight default of 7 PM to 7 AM.
		    // When the bean came from eBean, setting iSyncActive here changes that shared element,
		    // because getshbean returns it directly.
		    if(beansh.iSyncActive==0)
		    {
		    	beansh.iSyncActive=1;
		    	shstime = 19;
	    	  shetime = 7;
		    }
		    
		    // Reverse of the label-to-minutes mapping in SaveScheduleSync; for example, a stored
		    // 120 gives index 3, shown as "2 Hrs".
		    frequencyval = beansh.getiSyncFrequency();
		    if(frequencyval==15)
		    	freqindex=0;
		    else if(frequencyval==30)
		    	freqindex=1;
		    else if(frequencyval==60)
		    	freqindex=2;
		    else if(frequencyval==120)
		    	freqindex=3;  	
		    else if(frequencyval==240)
		    	freqindex=4;
			       
		   dbshdays = beansh.getiSyncdays();
		   shday=beansh.getdayselection();
		   
		   // Same mapping as for direct push; shdaycount is loaded only for Custom.
		   if(beansh.getdayselection().equals("Every"))
		     {
		   	  shsyncdays = "Every Day";
		   	  ishSelected = 0;
		     }
		     else if(beansh.getdayselection().equals("Week"))
		     {
		   	  shsyncdays = "Week Days";
		   	  ishSelected = 1;
		     }
		     else
		     {
		   	  shsyncdays = "Custom";
		   	  ishSelected = 2;
		   	  shdaycount = beansh.getiSyncdays();
		     }
		     
		       
		  //Frequency Days
			 Button btnperiodicSyncdays = (Button)findViewById(R.id.periodicsyncdays);
			 btnperiodicSyncdays.setText(shsyncdays);
			 
			 TextView txtPeVwStart    =  (TextView) findViewById(R.id.tvperiodicStarttime);
			 txtPeVwStart.setTag(String.valueOf(shstime));
			 txtPeVwStart.setText(hours[shstime]);
			 
			 TextView txtPerioicVwEndtime =  (TextView)  findViewById(R.id.tvperiodicEndtime);
			 
			 txtPerioicVwEndtime.setTag(String.valueOf(shetime));
			 txtPerioicVwEndtime.setText(hours[shetime]);
			      
			  TextView txtFreq = (TextView) findViewById(R.id.tvfrequency);
			  // The tag holds the index into frequency that the frequency buttons step.
			  txtFreq.setTag(String.valueOf(freqindex));
			  txtFreq.setText(frequency[freqindex]);
			
			  Button btnPeriodicIncstime = (Button)findViewById(R.id.btnIncPeriodicStarttime);
			  Button btnPeriodicDecstime = (Button)findViewById(R.id.btnDecPeriodicStarttime);
			  
			  Button btnPeriodicIncetime = (Button)findViewById(R.id.btnIncshEndtime);
			  Button btnPeriodicDecsetime = (Button)findViewById(R.id.btnDecPeriodicEndtime);
			  
			  Button btnPeriodicIncfreq = (Button)findViewById(R.id.btnIncfrequency);
			  Button btnPeriodicDecfreq = (Button)findViewById(R.id.btnDecfrequency);
			     
			  TextView shstimeheading    = (TextView) findViewById(R.id.shstimeheading);
			  TextView shendtimeheading    = (TextView) findViewById(R.id.shendtimeheading);
			  TextView frequencyheading    = (TextView) findViewById(R.id.frequencyheading);
			  TextView tvperiodicStarttime    = (TextView) findViewById(R.id.tvperiodicStarttime);
			  TextView tvperiodicEndtime    = (TextView) findViewById(R.id.tvperiodicEndtime);
			  TextView tvfrequency    = (TextView) findViewById(R.id.tvfrequency);
			 
			     
			  periodicsynccheck            = (CheckBox) findViewById(R.id.Periodiccheck);
			  
			  // As with direct push, only the check mark is set here; the periodic controls keep
			  // the layout's enabled state until the box is clicked.
			  if(iSH == 1)
				  periodicsynccheck.setChecked(true);
			  
			  periodicsynccheck.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(periodicsynccheck.isChecked()){
							
							btnperiodicSyncdays.setEnabled(true);
							btnPeriodicIncstime.setEnabled(true);
							btnPeriodicDecstime.setEnabled(true);
							btnPeriodicIncetime.setEnabled(true);
			                btnPeriodicDecsetime.setEnabled(true);
							btnPeriodicIncfreq.setEnabled(true);
							btnPeriodicDecfreq.setEnabled(true);
							shstimeheading.setEnabled(true);
							shendtimeheading.setEnabled(true);
							frequencyheading.setEnabled(true);
							tvperiodicStarttime.setEnabled(true);
							tvperiodicEndtime.setEnabled(true);
							tvfrequency.setEnabled(true);

						} else {
							
							btnperiodicSyncdays.setEnabled(false);
							btnPeriodicIncstime.setEnabled(false);
							btnPeriodicDecstime.setEnabled(false);
							btnPeriodicIncetime.setEnabled(false);
			                btnPeriodicDecsetime.setEnabled(false);
							btnPeriodicIncfreq.setEnabled(false);
							btnPeriodicDecfreq.setEnabled(false);
							shstimeheading.setEnabled(false);
							shendtimeheading.setEnabled(false);
							frequencyheading.setEnabled(false);
							tvperiodicStarttime.setEnabled(false);
							tvperiodicEndtime.setEnabled(false);
							tvfrequency.setEnabled(false);

						}
					}
					});
			

			
			//Autosync Daybuton
			Button btndpsyncdays = (Button)findViewById(R.id.dpsyncdaysbutton);
			
			// showDialog(1) is DIRECTPUSHPSYNCDAYS; the dialog is built once in onCreateDialog and
			// refreshed in onPrepareDialog on each showing.
			btndpsyncdays.setOnClickListener(new OnClickListener() {
				    public void onClick(View v) {
					   showDialog(1);
				}
				});
			
			//Periodic Daybuton
			Button btnperiodicsyncdays = (Button)findViewById(R.id.periodicsyncdays);

			btnperiodicsyncdays.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 2 is PERIODICSYNCDAYS.
					showDialog(2);
				}
				});

			
			//Autosync incstime
			         
			  btndpIncstime.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
			   
		         // Steps the start hour forward with wrap-around: tag 23 ("11 PM") goes to 0 ("12
		         // AM"), and any other tag goes to tag+1.
		         int tag = Integer.parseInt((String)txtdpVwStart.getTag());
		         if(tag==23) {
		        	 txtdpVwStart.setText(hours[0]);
		        	 txtdpVwStart.setTag("0");
			     } else {
			    	 txtdpVwStart.setText(hours[tag+1]);
			    	 txtdpVwStart.setTag(String.valueOf(tag+1));
			     }
			  }
			});

			
			btndpDecstime.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 
		         // Steps back with wrap-around: tag 0 goes to 23 ("11 PM"). The end-hour and
		         // periodic hour buttons below follow the same pattern on their own views.
		         int tag = Integer.parseInt((String)txtdpVwStart.getTag());
		         if(tag==0) {
		        	 txtdpVwStart.setText(hours[23]);
		        	 txtdpVwStart.setTag("23");
		         } else {
		        	 txtdpVwStart.setText(hours[tag-1]);
		        	 txtdpVwStart.setTag(String.valueOf(tag-1));
		         }
			  }
			});
	
			
			
			btndpIncetime.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
			   
		         int tag = Integer.parseInt((String)txtdpVwEndtime.getTag());
		         if(tag==23) {
		        	 txtdpVwEndtime.setText(hours[0]);
		        	 txtdpVwEndtime.setTag("0");
			     } else {
			    	 txtdpVwEndtime.setText(hours[tag+1]);
			    	 txtdpVwEndtime.setTag(String.valueOf(tag+1));
			     }
			  }
			});
			
			
			btndpDecsetime.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 
		         int tag = Integer.parseInt((String)txtdpVwEndtime.getTag());
		         if(tag==0) {
		        	 txtdpVwEndtime.setText(hours[23]);
		        	 txtdpVwEndtime.setTag("23");
		         } else {
		        	 txtdpVwEndtime.setText(hours[tag-1]);
		        	 txtdpVwEndtime.setTag(String.valueOf(tag-1));
		         }
			  }
			});
			
			
			/**Periodic sync time and end time**/
			
			  btnPeriodicIncstime.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
			   
		         int tag = Integer.parseInt((String)txtPeVwStart.getTag());
		         if(tag==23) {
		        	 txtPeVwStart.setText(hours[0]);
		        	 txtPeVwStart.setTag("0");
			     } else {
			    	 txtPeVwStart.setText(hours[tag+1]);
			    	 txtPeVwStart.setTag(String.valueOf(tag+1));
			     }
			  }
			});

			
			btnPeriodicDecstime.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 
		         int tag = Integer.parseInt((String)txtPeVwStart.getTag());
		         if(tag==0) {
		        	 txtPeVwStart.setText(hours[23]);
		        	 txtPeVwStart.setTag("23");
		         } else {
		        	 txtPeVwStart.setText(hours[tag-1]);
		        	 txtPeVwStart.setTag(String.valueOf(tag-1));
		         }
			  }
			});
	
			
			
			btnPeriodicIncetime.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
			   
		         int tag = Integer.parseInt((String)txtPerioicVwEndtime.getTag());
		         if(tag==23) {
		        	 txtPerioicVwEndtime.setText(hours[0]);
		        	 txtPerioicVwEndtime.setTag("0");
			     } else {
			    	 txtPerioicVwEndtime.setText(hours[tag+1]);
			    	 txtPerioicVwEndtime.setTag(String.valueOf(tag+1));
			     }
			  }
			});
	
			
			btnPeriodicDecsetime.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 
		         int tag = Integer.parseInt((String)txtPerioicVwEndtime.getTag());
		         if(tag==0) {
		        	 txtPerioicVwEndtime.setText(hours[23]);
		        	 txtPerioicVwEndtime.setTag("23");
		         } else {
		        	 txtPerioicVwEndtime.setText(hours[tag-1]);
		        	 txtPerioicVwEndtime.setTag(String.valueOf(tag-1));
		         }
			  }
			});
			
			
			/**Frequency Incerese decrease**/
			
			btnPeriodicIncfreq.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
			   
		         // Cycles through the five frequencies: index 4 ("4 Hrs") wraps to 0 ("15 Min").
		         int tag = Integer.parseInt((String)txtFreq.getTag());
		         if(tag==4) {
		        	 txtFreq.setText(frequency[0]);
		        	 txtFreq.setTag("0");
			     } else {
			    	 txtFreq.setText(frequency[tag+1]);
			    	 txtFreq.setTag(String.valueOf(tag+1));
			     }
			  }
			});


			btnPeriodicDecfreq.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 
		         // Backward cycle: index 0 wraps to 4.
		         int tag = Integer.parseInt((String)txtFreq.getTag());
		         if(tag==0) {
		        	 txtFreq.setText(frequency[4]);
		        	 txtFreq.setTag("4");
		         } else {
		        	 txtFreq.setText(frequency[tag-1]);
		        	 txtFreq.setTag(String.valueOf(tag-1));
		         }
			  }
			});
	
		
	}
	
	/**
	 * Decides whether to demand the PIN again after the activity returns from the background,
	 * using the account row of DB_EAS_ACCOUNT plus the account hash. When it does, it sets the
	 * EASSync flags and starts PausePinEntry with request code 25, which onActivityResult handles.
	 * Any exception, such as a missing row or column, is printed and no PIN screen is shown.
	 */
	void pause() {
		AccountDAO acd = new AccountDAO(mContext);
		Cursor mAccountCursor = null;
		try {
			mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT"+ AccountUtils.ihashCode());
			// Only the first row is read; with no rows the getString below throws, and the catch
			// ends the check.
			mAccountCursor.moveToFirst();
			String sLastLogin = 
				mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin =
				mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout =
				mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType = 
				mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			
			// Milliseconds of allowed idle time. INACTIVE_TIME counts minutes when SERVER_TYPE is
			// "2.5" and seconds otherwise, so 5 gives 300000 or 5000. Without it, REMEMBER_PIN
			// values 1, 3 or 5 count minutes, so 3 gives 180000; any other value leaves 0.
			long timeout = 0;
			
			if(iInactivity_timeout>0)
			{
				if(sServerType.equals("2.5"))
					timeout = iInactivity_timeout*60*1000;
				else
					timeout = iInactivity_timeout*1000;
			}
				
			else if(iPromptPin==1 || iPromptPin==3 || iPromptPin==5)
				timeout = iPromptPin*60*1000;
			
			// Closed early; the finally block checks isClosed so the cursor is not closed twice.
			mAccountCursor.close();
			
			Calendar cal = Calendar.getInstance();				
			// Milliseconds since the last onPause.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
			
			// After a screen-off, the PIN is asked for only once the idle time is spent: with a
			// positive INACTIVE_TIME, or with INACTIVE_TIME -1 and REMEMBER_PIN 1, 3 or 5. &&
			// binds tighter than ||, so the first test means inactivity > 0 and elapsed >= timeout
			// together.
			if(flgScreen)
			{
				flgScreen = false;
				if(iInactivity_timeout>0 && timeVariant>=timeout ||
						(iInactivity_timeout==-1 && timeVariant>=timeout && (iPromptPin==1 || iPromptPin==3 || iPromptPin==5))) {
					EASSync.bPinEntry = true;
					// iDeviceWipe is set to 3 only while it still holds -1; any other value is
					// kept.
					if(EASSync.iDeviceWipe==-1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);	
				}
			}
			else
			{
				// Without a screen-off, REMEMBER_PIN 0 always asks, 24 asks when LAST_LOGIN is not
				// today's day of the month, and 1, 3 or 5 ask once the timeout has passed.
				if(iPromptPin==0 
						||(iPromptPin== 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))))
						|| (timeVariant>=timeout && (iPromptPin==1 || iPromptPin==3 || iPromptPin==5))) {
					EASSync.bPinEntry = true;
					if(EASSync.iDeviceWipe==-1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);			
				}
			}
				
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(mAccountCursor != null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if(acd != null) 
				acd.close();
		}
	}
	
	/**
	 * Marks the activity as paused so the next onResume runs pause(), and records the time that
	 * pause() measures from.
	 */
	@Override
    protected void onPause() {
		super.onPause();
		isFinish = isFinishing();  
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();
	}
	
	/**
	 * Pairs with the registration in onResume. Unregistering a receiver that is not registered
	 * throws IllegalArgumentException, which is swallowed here and at the other unregister calls.
	 */
	@Override
    protected void onStop() {
    	super.onStop();
    	try{
    		unregisterReceiver(mWipeReceiver);
    	}catch(Exception e) {
    	}
    }
    
	/**
	 * Tracks screen on and off in flgScreen. It is registered in onResume and unregistered in
	 * onDestroy, on Back, before a menu update, and when a wipe result finishes the activity.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
				flgScreen = true;
			else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
				flgScreen = false;
		}
	};
	
	/**
	 * Handles the "com.galmeren.eas.remotewipe" broadcast while the activity is between onResume
	 * and onStop: it finishes the activity, clears StringUtil.flgInsideApp and resets
	 * EASSync.iMenuCounter from 3 to 1.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Customschedule.this.finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3) {
				EASSync.iMenuCounter = 1;
			}
		}
	};
	
	/**
	 * Registers both receivers on every resume, then runs the PIN check once if an onPause
	 * happened since the last check.
	 */
	@Override
    protected void onResume() {
    	super.onResume();
    	
    	registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
    	
    	IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		
		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter);
   
		if(EASSync.flgOnPause==true)
		{
			// Cleared before the check so it runs only once per pause; onActivityResult also
			// clears it, so returning from PausePinEntry does not start another check.
			EASSync.flgOnPause = false;
			pause();
		}
    }
	
	@Override
	protected void onDestroy() {
		if(!isFinish)
			StringUtil.flgInsideApp = false;
		
		try{
			unregisterReceiver(mReceiver);
		}catch(Exception e) {
		}
		super.onDestroy();
	}
	
	/**
	 * Back unregisters mReceiver first; every key, Back included, then goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				try{
					unregisterReceiver(mReceiver);
				} catch(Exception e) {
					
				}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/* 
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		try{
	    	 //Off this flag 
	    	EASSync.flgOnPause = false;

			// A wipe flagged by PolicyHandler while the child activity was open ends this screen
			// as well.
			if(PolicyHandler.flgWipe)
	    	{
	    		try{
					unregisterReceiver(mReceiver);
				} catch(Exception e) {
					
				}
	    		finish();
	    	}
			else
			{
				switch(requestCode) 
	    		{
					case 25 :
						if(PolicyHandler.flgWipe){
				    		try{
								unregisterReceiver(mReceiver);
							} catch(Exception e) {
								
							}
				    		finish();
						}
					break;
	    		}
			}
		}catch(Exception e) {
		}
	}
	

	/** 
	 * Callback to create the sync-day selection dialogs.
	 */
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialogperiodic = null;
		 
		 // The framework calls this once per id and caches the dialog. Later showDialog calls
		 // reuse it and run only onPrepareDialog, which is why the check marks are restored there.
		 switch (id) {
		 
	        case DIRECTPUSHPSYNCDAYS:	      	        	
	        	
	        	log ("onCreateDialog DIRECTPUSHPSYNCDAYS..........."+idpSelected);
	        	
	        	dialogperiodic = new AlertDialog.Builder(this)
	            .setTitle(R.string.syncdays)
	            .setSingleChoiceItems(R.array.syncdays, idpSelected, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	// The selection is read from the list's checked positions, not from
	                	// whichButton; the first checked of 0, 1 and 2 wins.
	                	AlertDialog ad = (AlertDialog) dialog;
	             		ListView lv = ad.getListView();
	             		lv.getCheckedItemPositions();
	             		if(lv.getCheckedItemPositions().get(0))
	             			idpSelected=0;
	             	    else if(lv.getCheckedItemPositions().get(1))
	             	    	idpSelected=1;
	             	    else if(lv.getCheckedItemPositions().get(2))
	             	    	idpSelected=2;
	             		
	             		log("idpSelected..........."+idpSelected);
	                }
	            })
	            .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {  
	                	
	                	String dpsyncdasy = "";
	                	Button btndpSyncdays = (Button)findViewById(R.id.dpsyncdaysbutton);
	             		if(idpSelected==0)
	                 	{
	                 		dpsyncdasy = "Every Day";
	                 	}
	                 	else if(idpSelected==1)
	                 	{                		
	                 		dpsyncdasy = "Week Days";
	                 	}
	                 	else if(idpSelected==2)
	                 	{
	                 		dpsyncdasy = "Custom";
	                 	}
	             		
	             		// Custom defers the label: the seven-day dialog sets "Custom" on its own
	             		// OK, while idpSelected already holds 2.
	             		if(idpSelected==2)
	             		{
	             	    	showDialog(DIRECTPUSHPDAYS);
	             		}
	             		else
	             		{
	             			btndpSyncdays.setText(dpsyncdasy);
	             		}
	                	
	                }
	            }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                
	                	
	             		String dptype = "";
	             		Button btndpSyncdays = (Button)findViewById(R.id.dpsyncdaysbutton);
	             		// Restores the state loaded in onCreate through the String field
	             		// dpsyncdays. For Every or Week it also resets dpdaycount to 127 or 62,
	             		// the same values SaveDirectpush stores for those choices; for Custom,
	             		// dpdaycount keeps its value.
	             		if(dpsyncdays.equals("Every Day"))
	                 	{
	                 		dptype = "Every Day";
	                 		dpdaycount = 127;
	                 		idpSelected=0 ;
	                 	}
	                 	else if(dpsyncdays.equals("Week Days"))
	                 	{
	                 		dptype = "Week Days";
	                 		dpdaycount = 62;
	                 		idpSelected=1;
	                 	}
	                 	else if(dpsyncdays.equals("Custom"))
	                 	{
	                 		dptype = "Custom";
	                 		idpSelected=2;
	                 	}
	             		
	             		
	             		btndpSyncdays.setText(dptype);
	                }
	            })
	            .create();
	        	
	            break;
	        
	        case PERIODICSYNCDAYS:
	        	
	        	 dialogperiodic = new AlertDialog.Builder(this)
	            .setTitle(R.string.syncdays)
	            .setSingleChoiceItems(R.array.syncdays, ishSelected, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	
	                	AlertDialog ad = (AlertDialog) dialog;
	             		ListView lv = ad.getListView();
	             		lv.getCheckedItemPositions();
	             		if(lv.getCheckedItemPositions().get(0))
	             			ishSelected=0;
	             	    else if(lv.getCheckedItemPositions().get(1))
	             	    	ishSelected=1;
	             	    else if(lv.getCheckedItemPositions().get(2))
	             	    	ishSelected=2;
	             		
	             		
	             		log("iSelected..........."+ishSelected);
	                }
	            })
	            .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) { 
	                	
	                	String dpsyncdasy = "";                	
	                	Button btnperiodicSyncdays = (Button)findViewById(R.id.periodicsyncdays);
	                	
	             		if(ishSelected==0)
	                 	{
	                 		dpsyncdasy = "Every Day";
	                 	}
	                 	else if(ishSelected==1)
	                 	{                		
	                 		dpsyncdasy = "Week Days";
	                 	}
	                 	else if(ishSelected==2)
	                 	{
	                 		dpsyncdasy = "Custom";
	                 	}
	                	
	             		if(ishSelected==2)
	             		{
	             	    	// PERIODICDAYS then sets the label on its own OK.
	             	    	showDialog(PERIODICDAYS); 
	             		}
	             		else
	             		{
	             			btnperiodicSyncdays.setText(dpsyncdasy);
	             		}
	                	
	                }
	            }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	             		
	             		String shtype = "";
	             		
	             		Button btndpSyncdays = (Button)findViewById(R.id.periodicsyncdays);
	             		
	             		if(shsyncdays.equals("Every Day"))
	                 	{
	                 		shtype = "Every Day";
	                 		shdaycount = 127;
	                 		ishSelected =0;
	                 	}
	                 	else if(shsyncdays.equals("Week Days"))
	                 	{
	                 		shtype = "Week Days";
	                 		shdaycount = 62;
	                 		ishSelected=1;
	                 	}
	                 	else if(shsyncdays.equals("Custom"))
	                 	{
	                 		shtype = "Custom";
	                 		ishSelected=2;
	                 	}
	             		
	             		
	             		
	             		btndpSyncdays.setText(shtype);
	             		
	                }
	            })
	            .create();
	        	
	            break;
	        	
	            
	        case DIRECTPUSHPDAYS:
	        	
	        	dialogperiodic = new AlertDialog.Builder(this)
	            .setTitle(R.string.choose_days)
	            .setMultiChoiceItems(R.array.Days, null,
	                    new DialogInterface.OnMultiChoiceClickListener() {
	                // The ListView keeps the check state itself; the positive button reads it.
	                public void onClick(DialogInterface dialog, int whichButton,
	                        boolean isChecked) {
	        			AlertDialog ad = (AlertDialog) dialog;
	                    ad.getListView();
	                }
	            })
	            .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	
	                	// Rebuilds dpdays from positions 0 to 6, so Mon and Wed checked give
	                	// {0,1,0,1,0,0,0}, and stores util.customDays of it in dpokdaycount, which
	                	// SaveDirectpush prefers over dpdaycount.
	                	atleastOne = false;
	                	 AlertDialog ad = (AlertDialog) dialog;
	                  	 ListView lv = ad.getListView();
	                  	 SparseBooleanArray arrayCheckedItem = lv.getCheckedItemPositions();
	                	 
	                  	 if(arrayCheckedItem.get(0))
	                  	   {
	                  		 atleastOne = true;
	                  		 dpdays[0] = 1;
	                  	   }
	                  	   else
	                  		 dpdays[0]=0;
	                  	   
	                  	   if(arrayCheckedItem.get(1))
	                  	   {
	                  		atleastOne = true;
	                  		dpdays[1]=1;
	                  	   }
	                  	   else
	                  		dpdays[1]=0;
	                  	   
	                  	   if(arrayCheckedItem.get(2))
	                  	   { 
	                  		dpdays[2]=1; 
	                  		atleastOne = true;
	                  		
	                  	   }
	                  	   else
	                  		dpdays[2]=0;
	                  	   
	                  	   if(arrayCheckedItem.get(3))
	                  	   { 
	                  		atleastOne = true;
	                  		dpdays[3]=1;
	                  	   }
	                  	   else
	                  		dpdays[3]=0;
	                  	   if(arrayCheckedItem.get(4))
	                  	   { 
	                  		atleastOne = true;
	                  		dpdays[4]=1;
	                  	   }
	                  	   else
	                  		dpdays[4]=0;
	                  	   if(arrayCheckedItem.get(5))
	                  	   { 
	                  		atleastOne = true;
	                  		dpdays[5]=1;
	                  	   }
	                  	   else
	                  		dpdays[5]=0;
	                  	   if(arrayCheckedItem.get(6))
	                  	   { 
	                  		atleastOne = true;
	                  		dpdays[6]=1;
	                  	   }
	                  	   else
	                  		dpdays[6]=0;
	                  	 
	                  	  dpokdaycount = util.customDays(dpdays);
	                  	
	                // With no day checked, a warning appears whose OK reopens the
	                // Every/Week/Custom dialog; idpSelected stays 2 and the label is not changed.
	                if(atleastOne == false)
	                {
	                   AlertDialog dialogWarning = new AlertDialog.Builder(mContext)
	                   .setTitle(R.string.customschedule)
	                   .setIcon(android.R.drawable.ic_dialog_alert)
	                   .setMessage(R.string.select_one_day)
	                   .setNeutralButton(android.R.string.ok,new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which) {
	                	   showDialog(DIRECTPUSHPSYNCDAYS);  
	                   }
	               })
	            .create();
	            dialogWarning.show(); 
	            
	            }
	            else
	            {
	            	Button btndpSyncdays = (Button)findViewById(R.id.dpsyncdaysbutton);
	            	btndpSyncdays.setText("Custom");
	            }
	            
	           }
	        }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
	        	 public void onClick(DialogInterface dialog, int whichButton) { 
	        		 
	        		 AlertDialog adp = (AlertDialog) dialog;
                  	 ListView lvp = adp.getListView();
                  	 lvp.getCheckedItemPositions();
                  	 
                  	 
                  	 
                  	// onPrepareDialog only ever sets items to checked, so clearing all seven here
                  	// is what removes unconfirmed picks before the dialog is shown again.
                  	lvp.setItemChecked(0, false);
                    lvp.setItemChecked(1, false);
                 	lvp.setItemChecked(2, false);
                  	lvp.setItemChecked(3, false);
                  	lvp.setItemChecked(4, false);
                  	lvp.setItemChecked(5, false);
                  	lvp.setItemChecked(6, false);
	        		 
	             		String dptype = "";
	             		Button btndpSyncdays = (Button)findViewById(R.id.dpsyncdaysbutton);
	             		// Falls back to the loaded choice, as the single-choice Cancel does.
	             		if(dpsyncdays.equals("Every Day"))
	                 	{
	                 		dptype = "Every Day";
	                 		dpdaycount = 127;
	                 		idpSelected=0;
	                 	}
	                 	else if(dpsyncdays.equals("Week Days"))
	                 	{
	                 		dptype = "Week Days";
	                 		dpdaycount = 62;
	                 		idpSelected=1;
	                 	}
	                 	else if(dpsyncdays.equals("Custom"))
	                 	{
	                 		dptype = "Custom";
	                 		idpSelected=2;
	                 	}
	             		
	             		
	             		
	             		btndpSyncdays.setText(dptype);
	                	
	             }
	         })
            .create();

      	break;
      	
      	
        case PERIODICDAYS:
        	
        	// Mirror of DIRECTPUSHPDAYS for periodic sync: it fills shdays and shokdaycount, and
        	// its warning reopens PERIODICSYNCDAYS.
        	dialogperiodic = new AlertDialog.Builder(this)
            .setTitle(R.string.choose_days)
            .setMultiChoiceItems(R.array.Days, null,
                    new DialogInterface.OnMultiChoiceClickListener() {
                public void onClick(DialogInterface dialog, int whichButton,
                        boolean isChecked) {
        			AlertDialog ad = (AlertDialog) dialog;
                    ad.getListView();
                }
            })
            .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	
                	atleastOne = false;
                	 AlertDialog ad = (AlertDialog) dialog;
                  	 ListView lv = ad.getListView();
                  	 SparseBooleanArray arrayCheckedItem = lv.getCheckedItemPositions();
                	 
                  	 if(arrayCheckedItem.get(0))
                  	   {
                  		 atleastOne = true;
                  		 shdays[0] = 1;
                  	   }
                  	   else
                  		 shdays[0]=0;
                  	   
                  	   if(arrayCheckedItem.get(1))
                  	   {
                  		atleastOne = true;
                  		shdays[1]=1;
                  	   }
                  	   else
                  		shdays[1]=0;
                  	   
                  	   if(arrayCheckedItem.get(2))
                  	   { 
                  		shdays[2]=1;
                  		atleastOne = true;
                  	   }
                  	   else
                  		shdays[2]=0;
                  	   
                  	   if(arrayCheckedItem.get(3))
                  	   { 
                  		atleastOne = true;
                  		shdays[3]=1;
                  	   }
                  	   else
                  		shdays[3]=0;
                  	   if(arrayCheckedItem.get(4))
                  	   { 
                  		atleastOne = true;
                  		shdays[4]=1;
                  	   }
                  	   else
                  		shdays[4]=0;
                  	   if(arrayCheckedItem.get(5))
                  	   { 
                  		atleastOne = true;
                  		shdays[5]=1;
                  	   }
                  	   else
                  		shdays[5]=0;
                  	   if(arrayCheckedItem.get(6))
                  	   { 
                  		atleastOne = true;
                  		shdays[6]=1;
                  	   }
                  	   else
                  		shdays[6]=0;          
                  	 shokdaycount = util.customDays(shdays);
                  	
                    if(atleastOne == false)
                    {
                       AlertDialog dialogWarning = new AlertDialog.Builder(mContext)
                       .setTitle(R.string.customschedule)
                       .setIcon(android.R.drawable.ic_dialog_alert)
                       .setMessage(R.string.select_one_day)
                       .setNeutralButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                    	   showDialog(PERIODICSYNCDAYS);  
                       }
                   })
                .create();
                dialogWarning.show(); 
                
                }
                else
                {
                	Button btnperiodicsyncdays = (Button)findViewById(R.id.periodicsyncdays);
                	btnperiodicsyncdays.setText("Custom");
                }
                
               }
            }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            	 public void onClick(DialogInterface dialog, int whichButton) { 
            		 
            		 
            		 AlertDialog ad = (AlertDialog) dialog;
                  	 ListView lv = ad.getListView();
                  	 lv.getCheckedItemPositions();
                  	 
                  	 
                  	 
                	 // Same reset as the direct push Cancel, so the next showing starts from the
                	 // checks that onPrepareDialog sets.
                	 lv.setItemChecked(0, false);
                	 lv.setItemChecked(1, false);
                	 lv.setItemChecked(2, false);
                  	lv.setItemChecked(3, false);
                  	 lv.setItemChecked(4, false);
                  	lv.setItemChecked(5, false);
                  	 lv.setItemChecked(6, false);
                  	 
		            	 String shtype = "";
		            	 Button btndpSyncdays = (Button)findViewById(R.id.periodicsyncdays);
		            	 if(shsyncdays.equals("Every Day"))
		                 	{
		                 		shtype = "Every Day";
		                 		shdaycount = 127;
		                 		ishSelected = 0;
		                 	}
		                 	else if(shsyncdays.equals("Week Days"))
		                 	{
		                 		shtype = "Week Days";
		                 		shdaycount = 62;
		                 		ishSelected = 1;
		                 	}
		                 	else if(shsyncdays.equals("Custom"))
		                 	{
		                 		shtype = "Custom";
		                 		ishSelected = 2;
		                 	}
		            		
		            		
		            		
		            		btndpSyncdays.setText(shtype);
		                	
            	 }
            })
       .create();

     break;
      	
		 }
		// Null for an id not handled above.
		return dialogperiodic;   
	}
	
	  
	
	/**
	 * Runs before every showing of a cached dialog and copies the current selection back into its
	 * list.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		super.onPrepareDialog(id, dialog);
		
		 switch (id) {
	        case DIRECTPUSHPSYNCDAYS:
	        	 
	        	 log ("preparedailog..........::"+idpSelected);
	        	 AlertDialog addp = (AlertDialog) dialog;
				 ListView list = addp.getListView();
				 log ("count..........::"+list.getCount());
				 
				// Marks exactly the item for idpSelected and clears the other two.
				if(idpSelected==0)
				{
					list.setItemChecked(0, true);
					list.setItemChecked(1, false);
					list.setItemChecked(2, false);
				}
				else if(idpSelected==1)
				{
					list.setItemChecked(0, false);
					list.setItemChecked(1, true);
					list.setItemChecked(2, false);
				}
				else if(idpSelected==2)
				{
					list.setItemChecked(0, false);
					list.setItemChecked(1, false);
					list.setItemChecked(2, true);
				}
				 
				list.setItemChecked(idpSelected, true);
	        	
	        	break;
	        case PERIODICSYNCDAYS:
	        	
	        	log ("preparedailog..........::"+ishSelected);
	        	AlertDialog adsh = (AlertDialog) dialog;
				ListView listsh = adsh.getListView();
				
					if(ishSelected==0)
					{
						listsh.setItemChecked(0, true);
						listsh.setItemChecked(1, false);
						listsh.setItemChecked(2, false);
					}
					else if(ishSelected==1)
					{
						listsh.setItemChecked(0, false);
						listsh.setItemChecked(1, true);
						listsh.setItemChecked(2, false);
					}
					else if(ishSelected==2)
					{
						listsh.setItemChecked(0, false);
						listsh.setItemChecked(1, false);
						listsh.setItemChecked(2, true);
					}
				 
				listsh.setItemChecked(ishSelected, true);
				
				break;
				
	        case DIRECTPUSHPDAYS:
	        	
	        	AlertDialog ad = (AlertDialog) dialog;
				ListView lv = ad.getListView();
				
				log("dpdaycount@@@@@@@@::"+dpdaycount);
				log("dpokdaycount@@@@@@@@::"+dpokdaycount);
				
				// Pre-checks days only when the stored selection is Custom. A newer confirmed pick
				// (dpokdaycount non-zero and different) wins over the loaded value; with nothing
				// confirmed yet, dpokdaycount is 0 and the loaded dpdaycount is shown. For a
				// stored Every or Week, nothing is checked on the first showing.
				if(dpday.equals("Custom"))
				{
					if(dpokdaycount!=0 && dpokdaycount!=dpdaycount)
						dpSelectedDay =  util.daysScheduler(dpokdaycount);
					else
						dpSelectedDay =  util.daysScheduler(dpdaycount);	
				}	
				
				log("dpSelectedDay::"+dpSelectedDay);
				
				if(dpSelectedDay!=null)
				{
					for(int n=0;n<dpSelectedDay.size();n++)
					{
						// Each name from "Sun" to "Sat" checks positions 0 to 6, and other strings
						// are ignored; items are only checked here, never cleared.
						String Day = dpSelectedDay.elementAt(n).toString();
						 		
					  		
					  			if(Day.equals("Sun"))
					  				lv.setItemChecked(0, true);
					  			else if(Day.equals("Mon"))
					  				lv.setItemChecked(1, true);
					  			else if(Day.equals("Tue"))
					  				lv.setItemChecked(2, true);
					  			else if(Day.equals("Wed"))
					  				lv.setItemChecked(3, true);
					  			else if(Day.equals("Thu"))
					  				lv.setItemChecked(4, true);
					  			else if(Day.equals("Fri"))
					  				lv.setItemChecked(5, true);
					  			else if(Day.equals("Sat"))
					  				lv.setItemChecked(6, true);
					  				
					  	               
					 
					}
				}
				
				 break;
	        
	        case PERIODICDAYS : 
	        	 
	        	 AlertDialog adp = (AlertDialog) dialog;
				ListView lvp = adp.getListView();
				
				 log("shdaycount@@@@@@@@::"+shdaycount);
				 log("shokdaycount@@@@@@@@::"+shokdaycount);
				 log("shday@@@@@@@@::"+shday);
				 
					// Same rules for periodic sync, using shday, shokdaycount and shdaycount.
					if(shday.equals("Custom"))
					{
						if(shokdaycount!=0 && shokdaycount!=shdaycount)
							shSelectedDay =  util.daysScheduler(shokdaycount);
						else
							shSelectedDay =  util.daysScheduler(shdaycount);	
					}	
					
					log("shSelectedDay::"+shSelectedDay);
					
					if(shSelectedDay!=null)
					{
						for(int n=0;n<shSelectedDay.size();n++)
						{
							String Day = shSelectedDay.elementAt(n).toString();
							 		
						  		
						  			if(Day.equals("Sun"))
						  				lvp.setItemChecked(0, true);
						  			else if(Day.equals("Mon"))
						  				lvp.setItemChecked(1, true);
						  			else if(Day.equals("Tue"))
						  				lvp.setItemChecked(2, true);
						  			else if(Day.equals("Wed"))
						  				lvp.setItemChecked(3, true);
						  			else if(Day.equals("Thu"))
						  				lvp.setItemChecked(4, true);
						  			else if(Day.equals("Fri"))
						  				lvp.setItemChecked(5, true);
						  			else if(Day.equals("Sat"))
						  				lvp.setItemChecked(6, true);
						  				
						  	               
						 
						}
					}
	        	 break;
		
	        
		 }
		
	}
	
//Get the settings for Direct push and Periodic Sync
	public void intialisesettings()
	{
		// Reads DIRECT_PUSH and PERIODIC_SYNC from the first row of the account's settings table
		// into iDP and iSH. On any failure both keep their current values, 0 on first load, so the
		// boxes start unchecked.
		AccountDAO acd = new AccountDAO(mContext);
		try{
		Cursor mSettingCursor = acd.select(mContext,"DB_EAS_SETTINGS"+AccountUtils.ihashCode());

		mSettingCursor.moveToFirst();
		iDP = mSettingCursor.getInt(mSettingCursor.getColumnIndexOrThrow("DIRECT_PUSH"));
		iSH = mSettingCursor.getInt(mSettingCursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
		
		mSettingCursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(acd != null) acd.close();
		}
	}
	
//Get the sync schedule values from DB and Initialise it 
	public void IntialliseSchedule() 
	{
		// Replaces the static eBean; it becomes null if the table query throws.
		eBean = getSchedules();
		log(".....eBean....."+eBean);
	
	}

//get the direct push bean
	public ScheduleBean getdpbean()
	{
		// Returns the first eBean element whose type is "DirectPush", as the element itself rather
		// than a copy, or a new empty bean when there is none or eBean is null.
		ScheduleBean result = new ScheduleBean();
		if(eBean!=null)
		{
			len = eBean.length;
			log("len....."+len);
			for(int i=0;i<len;i++)
			{
				if(eBean[i].getSyncType().equals("DirectPush"))
				{
					result = new ScheduleBean();
					result = eBean[i];
					break;
				}
			}
		}
		
		
		return result;
		
	}
	
//get the Fequency sync bean
	public ScheduleBean getshbean()
	{
// Same search for the type "ScheduleSync".
ScheduleBean result = new ScheduleBean();
		
		if(eBean!=null)
		{
			len = eBean.length;
			log("len....."+len);
			for(int i=0;i<len;i++)
			{
				if(eBean[i].getSyncType().equals("ScheduleSync"))
				{
					result = eBean[i];
					break;
				}
			}
		}

		return result;
		
	}

	//Get the schedule values
	public ScheduleBean[] getSchedules()
	{
		
		// Builds one bean per row of the account's periodic sync table, with the array sized from
		// the row count. Returns null if the query throws. If a column is missing,
		// getColumnIndexOrThrow throws IllegalArgumentException and the array comes back with its
		// unfilled entries null.
		ScheduleBean[] bean=null;
		AccountDAO acd = new AccountDAO(mContext);
		
		try{
			Cursor mCursor = acd.select("DB_EAS_PERIODIC_SYNC"+AccountUtils.ihashCode());
			bean = new ScheduleBean[mCursor.getCount()];
			int i = 0;
			if(mCursor.moveToFirst())
			{
				do
				{
					bean[i] = new ScheduleBean();					
					bean[i].SetKey(mCursor.getInt(mCursor.getColumnIndexOrThrow("KEY")));
					bean[i].SetSyncType(mCursor.getString(mCursor.getColumnIndexOrThrow("SYNC_TYPE")));
					bean[i].setiSyncStartTime(mCursor.getInt(mCursor.getColumnIndexOrThrow("START_TIME")));
					bean[i].setiSyncEndTime(mCursor.getInt(mCursor.getColumnIndexOrThrow("END_TIME")));
					bean[i].setiSyncdays(mCursor.getInt(mCursor.getColumnIndexOrThrow("SYNC_DAYS")));				
					bean[i].setiSyncFrequency(mCursor.getInt(mCursor.getColumnIndexOrThrow("FREQUENCY")));
					bean[i].setiSyncActive(mCursor.getInt(mCursor.getColumnIndexOrThrow("ISACTIVE")));
					bean[i].setdayselection(mCursor.getString(mCursor.getColumnIndexOrThrow("DAY_SELECTION")));
					
					i++;
				}
				while(mCursor.moveToNext());
			}

			mCursor.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(acd != null) acd.close();
			}
			return bean;
		
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is rebuilt on each opening, so it holds only the update item.
		menu.clear();
		menu.add(0,MENU_UPDATE,0,R.string.updatesync).setIcon(android.R.drawable.ic_menu_add);
		
		return super.onPrepareOptionsMenu(menu);

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case MENU_UPDATE :
				 try{
						// mReceiver is dropped before validation, so it stays unregistered even
						// when an alert blocks the save.
						unregisterReceiver(mReceiver);
					} catch(Exception e) {
						
					}
				final boolean overlap;
				final boolean checkfrq;
			{
				
				// With both on, the schedules must not share a day and an hour, and the periodic
				// window must pass ScheckFrequnecy; only then are both rows and the flags written
				// and showlist called.
				if(directpushcheck.isChecked() && periodicsynccheck.isChecked()){
					beandp = new ScheduleBean();
							beandp = SaveDirectpush();
					
							beansh = new ScheduleBean();
							beansh = SaveScheduleSync();
					
					overlap=chechdayoverlap(beandp, beansh);
					
					if(overlap){
						showDialog(getResources().getString(R.string.alert_overlapping_schedules));
						
					} else{
						
						 checkfrq = ScheckFrequnecy();
						 
						 if(checkfrq){
							 update(beandp);
							 update(beansh);
							 Savesetting();
							 showlist(mContext);
						 } else{
							 showDialog(getResources().getString(R.string.alert_NotValid_Frequency));
						 }
						
					}
					
					
				} else if(directpushcheck.isChecked()){
					// With one schedule on, no overlap or frequency check runs, and the same holds
					// for the periodic-only branch below. The other schedule's row is left as
					// stored, and Savesetting records it as off.
					beandp = new ScheduleBean();
					beandp = SaveDirectpush();
					
					update(beandp);
					
					Savesetting();
					
					showlist(mContext);
						
				} else if(periodicsynccheck.isChecked()){
					beansh = new ScheduleBean();
					beansh = SaveScheduleSync();
					
					update(beansh);
					Savesetting();
					
					showlist(mContext);
					
					} else if(!directpushcheck.isChecked() && !periodicsynccheck.isChecked() ){
						
						// With neither on, nothing is saved and only an alert is shown.
						showDialog(getResources().getString(R.string.alert_select));
					}
	
			}
				 break;
				 
		}
		
		return super.onContextItemSelected(item);
		
		
	}
	
	/**
	 * Shows a one-button alert with the given message; OK only dismisses it.
	 */
	void showDialog(String stmt) {
		AlertDialog dialog = new AlertDialog.Builder(this)
	    .setTitle(R.string.customschedule)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setMessage(stmt)
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	
	    	         
	        }
	    })
	    .create();

    /* Show the Alert dialog */
    dialog.show();
	}
	public void showlist(Context currentContext)
	{
		// finish() only marks the activity to close, and the rest of this method still runs. It
		// opens ScheduledList with the CUSTOMSAVE flag, restarts the alarm and starts PingService
		// with action START_SYNC, all for AccountUtils.selectedAccount.
		finish();
		Intent auto = new Intent(this, ScheduledList.class);
		
		Bundle bundle = util.createBundle(currentContext);
        bundle.putString(CUSTOMSAVE,"true");
        auto.putExtras(bundle);
		
		startActivityForResult(auto, SCHEDULELIST);	
		
		Schedulealarm.CUSTOM_CLICKED = true;
		
		// stopalarm and then onCreate, in that order, on the instance for the selected account.
		Schedulealarm.instance(getApplication(), AccountUtils.selectedAccount).stopalarm(AccountUtils.selectedAccount);
		Schedulealarm.instance(getApplication(), AccountUtils.selectedAccount).onCreate(AccountUtils.selectedAccount);	

		Intent intent = new Intent(currentContext,PingService.class);
		intent.putExtra("EMAIL",AccountUtils.selectedAccount);
		intent.setAction("START_SYNC");
		currentContext.startService(intent);
	
	}
	
	//Save the direct push values
public ScheduleBean SaveDirectpush()
{
	// Builds a new bean from the screen and also replaces the beandp field. Days come from
	// idpSelected: Every stores 127, Week stores 62, and Custom stores the confirmed dpokdaycount
	// or, when that is 0, the loaded dpdaycount.
	beandp = new ScheduleBean();
	
	 log ("idpSelected..."+idpSelected);
	 
	 if(idpSelected==0)
     {
		 beandp.setdayselection("Every");
		 beandp.setiSyncdays(127);
     }
     else if(idpSelected==1)
     {
    	 beandp.setdayselection("Week");
    	 beandp.setiSyncdays(62);
     }
     else if(idpSelected==2)
     {
    	 beandp.setdayselection("Custom");
    	 log ("dpdaycount..."+dpdaycount);
    	 if(dpokdaycount==0)
    		 beandp.setiSyncdays(dpdaycount);
    	 else
    		 beandp.setiSyncdays(dpokdaycount);
     }
	
	
	  TextView txtVwStart    =  (TextView) findViewById(R.id.tvAutosyncStarttime);
	  TextView txtVwEnd      =  (TextView) findViewById(R.id.tvAutosyncEndtime);
	 
	  mStartHour = txtVwStart.getText().toString();
	  mEndHour = txtVwEnd.getText().toString();
	
	  // Hours are parsed from the tags, not the labels; no frequency is set on a direct push bean.
	  int stime    = Integer.parseInt(txtVwStart.getTag().toString());
	  int etime 	= Integer.parseInt(txtVwEnd.getTag().toString());
	    
	    beandp.setiSyncStartTime(stime);
	    beandp.setiSyncEndTime(etime);
	    
	   
	      beandp.SetSyncType("DirectPush");
	 
	return beandp;
	
}
//Save the periodic values
public ScheduleBean SaveScheduleSync()
{	
	// Same as SaveDirectpush for the periodic schedule, plus the frequency in minutes parsed from
	// the label.
	beansh = new ScheduleBean();
	
	
	 if(ishSelected==0)
     {
		 beansh.setdayselection("Every");
		 beansh.setiSyncdays(127);
     }
     else if(ishSelected==1)
     {
    	 beansh.setdayselection("Week");
    	 beansh.setiSyncdays(62);
     }
     else if(ishSelected==2)
     {
    	 beansh.setdayselection("Custom");
    	 
    	 if(shokdaycount==0)
    		 beansh.setiSyncdays(shdaycount);
    	 else
    		 beansh.setiSyncdays(shokdaycount);
    		 
     }
	 
	 TextView txtVwStart    =  (TextView) findViewById(R.id.tvperiodicStarttime);
	  TextView txtVwEnd      =  (TextView) findViewById(R.id.tvperiodicEndtime);
	  TextView txtFreq = (TextView) findViewById(R.id.tvfrequency);
	 
	  mStartHour = txtVwStart.getText().toString();
	  mEndHour = txtVwEnd.getText().toString();
	  mFrequency = txtFreq.getText().toString();
	
	  int stime    = Integer.parseInt(txtVwStart.getTag().toString());
	  int etime 	= Integer.parseInt(txtVwEnd.getTag().toString());
	    
	    beansh.setiSyncStartTime(stime);
	    beansh.setiSyncEndTime(etime);
	    beansh.SetSyncType("ScheduleSync");
	    int freq = 0;
	    
	    if(mFrequency.equals("15 Min"))
	    	freq =  15;
	    else if(mFrequency.equals("30 Min"))
	    	freq = 30;
	    else if(mFrequency.equals("1 Hr"))
	    	freq = 60;
	    else if(mFrequency.equals("2 Hrs"))
	    	freq = 120;
	    else if(mFrequency.equals("4 Hrs"))
	    	freq = 240;
	    
	    // A label that is not one of the five leaves freq at 0.
	    beansh.setiSyncFrequency(freq);
	   
	return beansh;
}
	
	/**
	 * Returns true when the window is empty or runs past midnight (diff <= 0), or when its length
	 * is at least freq minutes. It returns false only when the window is shorter than freq. For
	 * example, start 9, end 11 and "4 Hrs" give false, "2 Hrs" true. The update branch saves only
	 * when this returns true.
	 */
	public boolean ScheckFrequnecy(){
		boolean notvalid = false;
		
		TextView txtVwStart    =  (TextView) findViewById(R.id.tvperiodicStarttime);
		  TextView txtVwEnd      =  (TextView) findViewById(R.id.tvperiodicEndtime);
		  TextView txtFreq = (TextView) findViewById(R.id.tvfrequency);
		 
		  mStartHour = txtVwStart.getText().toString();
		  mEndHour = txtVwEnd.getText().toString();
		  mFrequency = txtFreq.getText().toString();
		
		  int stime    = Integer.parseInt(txtVwStart.getTag().toString());
		  int etime 	= Integer.parseInt(txtVwEnd.getTag().toString());
	  
		  int freq = 0;
		    
		 		  
		    // Minutes, the values that SaveScheduleSync stores. The labels must match the strings in
		    // frequency[] exactly.
		    if(mFrequency.equals("15 Min"))
		    	freq =  15;
		    else if(mFrequency.equals("30 Min"))
		    	freq = 30;
		    else if(mFrequency.equals("1 Hr"))
		    	freq = 60;
		    else if(mFrequency.equals("2 Hrs"))
		    	freq = 120;
		    else if(mFrequency.equals("4 Hrs"))
		    	freq = 240;
		    
		  // Hours are 0 to 23, so diff ranges from -23 to 23; start 22 and end 23 with "2 Hrs"
		  // give 60 < 120 and therefore false.
		  int diff = etime - stime;
		    
		    log("diff.."+diff);
		    log("freq.."+freq);
		    
		    if(diff<0){
		    	notvalid = true;
		    	
		    	
		    } else if (diff>0){
		    	if(diff * 60 < freq){
		    		notvalid= false;
		    		
		    	} else{
		    		notvalid= true;
		    	}
		    } else if(diff==0){		    	    	
		    	notvalid= true;
		    }	
		    
		    return notvalid;
		
	}
	
		
	public void Savesetting ()
	{
		
		// Writes the current check states as "1" or "0" to DIRECT_PUSH and PERIODIC_SYNC in the
		// settings table and updates iDP and iSH to match. Errors are printed and the write is
		// skipped.
		AccountDAO acd = new AccountDAO(mContext);
		try{
   		 	
				directpushcheck            = (CheckBox) findViewById(R.id.Directpushcheck);
				periodicsynccheck          =  (CheckBox) findViewById(R.id.Periodiccheck);
				
				if(directpushcheck.isChecked())
					iDP = 1;
				else
					iDP = 0;
				
				if(periodicsynccheck.isChecked())
					iSH = 1;
				else
					iSH = 0;
				
				String[] KEY = new String[2];
				String[] VALUES = new String[2];
				
				KEY[0]="DIRECT_PUSH";
				VALUES[0]=String.valueOf(iDP);
					
				KEY[1]="PERIODIC_SYNC";
				VALUES[1]=String.valueOf(iSH);
						
				acd.update(mContext,"DB_EAS_SETTINGS"+AccountUtils.ihashCode(),
						   KEY,VALUES);
			
				KEY = null;
				VALUES = null;
				
	        }catch(Exception e){
	    	
	        	e.printStackTrace();}
	        finally{
	        		if(acd != null)	acd.close();
	        }
	}
	    	
	
	//Update the schedule row matching the bean's sync type
	public void update(ScheduleBean bean)
	{
		 // Writes six columns to the periodic sync row whose SYNC_TYPE equals the bean's type, so
		 // the bean must carry "DirectPush" or "ScheduleSync". ISACTIVE is always written as 1,
		 // and setResult(RESULT_OK) follows only if the update call returns without throwing.
		 AccountDAO acd = new AccountDAO(mContext);
		 try{
				  String sColName  = "SYNC_TYPE";				  
				  String[] KEY = new String[6]; 
						  
				  KEY[0]= "START_TIME";
				  KEY[1]= "END_TIME";
				  KEY[2]= "SYNC_DAYS";
				  KEY[3]= "FREQUENCY";
				  KEY[4]= "ISACTIVE";
				  KEY[5]= "DAY_SELECTION";
				  
				  String[] VALUES = new String[6];
				  VALUES[0]= String.valueOf(bean.getiSyncStartTime());
				  VALUES[1]= String.valueOf(bean.getiSyncEndTime());
				  VALUES[2]= String.valueOf(bean.getiSyncdays());
				  VALUES[3]= String.valueOf(bean.getiSyncFrequency());
				  VALUES[4]= String.valueOf(1);
				  VALUES[5]= bean.getdayselection();
			
				  acd.update("DB_EAS_PERIODIC_SYNC"+AccountUtils.ihashCode(),sColName,bean.getSyncType(),mContext,KEY,VALUES);
			
				  setResult(RESULT_OK);
					
				  KEY = null;
				  VALUES = null;
		      }catch(Exception e){
			   e.printStackTrace();
		      }
		      finally{
		        if(acd != null)	acd.close();
	          }
	}
	
	
	public boolean chechdayoverlap(ScheduleBean dp,ScheduleBean sh)
	{
		// Overlap needs both a shared day and a shared hour. This counts the day names common to
		// both day values and, if there are any, defers to CheckTimeoverlap; with no shared day,
		// the hours are never compared.
		boolean dayoverlap = false;
		
		Vector dpv= util.daysScheduler(dp.getiSyncdays()); 
		Vector shv=util.daysScheduler(sh.getiSyncdays());
		
		int counter = 0;
		for(int k =0;k<dpv.size();k++)
		{
			if(shv.contains(dpv.elementAt(k).toString()))
			{
				counter=counter+1;
			}
		}
		
		if(counter>0)
		{
			dayoverlap = CheckTimeoverlap(dp,sh);
		}
			
		
		
		return dayoverlap;
		
	}
	public boolean CheckTimeoverlap(ScheduleBean dp,ScheduleBean sh)
	{
		// Expands both windows into hour lists and reports a clash when any hour is in both. With
		// the defaults, 7 to 19 gives hours 7 to 18 and 19 to 7 gives hours 19 to 23 and 0 to 6,
		// so there is no clash because end hours are excluded.
		boolean isOVLap = false;
		
		Vector currectHour = expandHours(dp.getiSyncStartTime(), dp.getiSyncEndTime());
		Vector storedHour = expandHours(sh.getiSyncStartTime(), sh.getiSyncEndTime());
		
		
		for(int ii = 0; ii < currectHour.size(); ii++)
		{
			if (storedHour.contains(currectHour.elementAt(ii)))
			{
				isOVLap = true;
				break;
			}
	    }
		
		return isOVLap;
		
	}
	private Vector expandHours(int startTime, int endTime)
	{
		// Lists hours from startTime up to, but not including, endTime, wrapping at 24, so (22, 2)
		// gives 22, 23, 0, 1. When start equals end, the walk goes all the way round and also adds
		// the end, giving 25 entries with startTime twice. endTime must be 0 to 23, or the loop
		// never reaches it.
		int hour = startTime;
		Vector<Integer> hours = new Vector<Integer>();
		hours.addElement(hour);
		while(true)
		{
			hour++;
			if(hour == 24)
				hour = 0;
			if(hour == endTime)
			{
				if (startTime == endTime)
					hours.addElement(hour);
				return hours;
			}
			hours.addElement(hour);
		}
	}
	
	
	/**
	 * The body is empty, so every log call in this class produces no output.
	 */
	private static void log(String msg) {
	}
	
	
}
