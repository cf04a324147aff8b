/*
 * Account auto-sync settings screen with two tabs, one for direct push and one for scheduled sync,
 * each offering every-day, weekly and custom radio choices. On create it reads the account's
 * DIR_PUSH and PERIODIC_SYNC flags from the settings table and loads a ScheduleBean from the
 * periodic-sync table. It then checks the radio that matches the bean's day selection. Each tab
 * change reloads the bean for that tab's sync type and re-applies the selection. The set buttons
 * pack the bean into a Bundle and start AutosyncTimeSettings or SyncChooseDays for a result. A
 * RESULT_OK from that child is passed back to this activity's caller, and this activity then
 * finishes.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.ScheduleBean;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Vector;

/**
 * UI for Auto Sync Settings
 * */
public class AutoSyncSettings extends TabActivity {

	/**
	 * Static state shared across instances: alldaycount holds the day-selection index computed in
	 * ShowRadioselection, and the tab IDs are updated by the tab listener.
	 */
	public static boolean daysSelect = false;
	public static int alldaycount = 0;
	public static String curTabID ="";
	public static String prevTabID="";
	public static int currentdaycount = 0;
	TabHost mTabHost;
	Bundle bundledp;
	/**
	 * Captured in onPause and read in onDestroy, because isFinishing() is checked at pause time
	 * rather than at destroy time.
	 */
	private boolean isFinish;
	// Local Values
	public static final String STIME = "STIME";
	/**
	 * Keys under which createBundle and createDFBundle store values for the child settings
	 * activities.
	 */
	public static final String ETIME = "ETIME";
	public static final String SYNCTYPE = "SYNCTYPE";
	public static final String DBDAY= "DBDAY";
	public static final String CUSTOMDAY= "CUSTOMDAY";
	public static final String ALLDAYCOUNT= "ALLDAYCOUNT";
	public static final String SELECTEDRADIO= "SELECTEDRADIO";
	public static final String FREQUENCY= "FREQUENCY";
	/**
	 * Also used as the column name when reading the direct-push flag from the settings cursor in
	 * onCreate.
	 */
	public static final String DIR_PUSH = "DIRECT_PUSH";
	public static final String SCHEDULED_SYNC = "SCHEDULED_SYNC";
	public static final String SYNC_DAILY = "SYNC_DAILY";
	public static final String SYNC_WEEKLY = "SYNC_WEEKLY";
	public static final String SYNC_CUSTOM = "SYNC_CUSTOM";
	public static final String PUSH_DAILY = "PUSH_DAILY";
	public static final String PUSH_WEEKLY = "PUSH_WEEKLY";
	public static final String PUSH_CUSTOM = "PUSH_CUSTOM";

	private static final int DIALOG_CHOOSEDAYS = 1;
	/**
	 * Request codes for startActivityForResult. onActivityResult treats every one of them the same
	 * way.
	 */
	private static final int DPDAYSETTINGS = 1;
	private static final int DPWEEKSETTINGS = 2;
	private static final int DPCUSSETTINGS = 3;
	private static final int SHDAYSETTINGS = 4;
	private static final int SHWEEKSETTINGS = 5;
	private static final int SHCUSSETTINGS = 6;
	private static final int DPTIMEDAYSETTINGS = 7;
	RadioButton rBtnDaily;
	RadioButton rBtnWeekly;
	RadioButton rBtnCustom;
	RadioButton rBtnDailySsync;
	RadioButton rBtnWeeklySsync,rBtnCustomSsync;
	Context currentContext;
	RadioGroup radioGpSsync;
	RadioGroup radioGpPush;
	String mDirectPush = "";
	private String mDaysCollection = "MON,TUE,WED,THU,FRI,SAT,SUN";
	String mScheduleSync = "";
	ScheduleBean bean = null;
	public  Vector daysIndex = null;
	/**
	 * Flags read from the settings row in onCreate. ShowRadioselection restores a tab's radio only
	 * when that tab's flag is 1.
	 */
	public int iDP = 0;
	public int iSH = 0;
	int DAYCOUNT = 0;
	/**
	 * Set to "every", "week" or "custom" by the radio click listeners and forwarded under
	 * SELECTEDRADIO. It stays empty until the user clicks a radio.
	 */
	String selectedradio = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AccountDAO acd = new AccountDAO(this);
		try {
			// requestFeature must run before setContentView, or the framework throws.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.auto_sync);
			
			currentContext=this;
			mTabHost = getTabHost();
		
			// These tab tags are what the tab-change listener compares against.
			mTabHost.addTab(mTabHost.newTabSpec("tab_DP").setIndicator(
					getString(R.string.autosync_directpush))
					.setContent(R.id.layoutDpush));

			mTabHost.addTab(mTabHost.newTabSpec("tab_SYNC").setIndicator(
					getString(R.string.autosync_scheduledsync)).setContent(
					R.id.layoutDsync));
		
			mTabHost.setCurrentTab(0);
			final TextView lblSync = (TextView) findViewById(R.id.lblSzAsHome);
			lblSync.setText(R.string.autosync_directpush);
			// Set by hand because the change listener is attached later, so the initial tab never
			// passes through it.
			curTabID = "tab_DP";
			// The table name carries the AccountUtils.ihashCode() suffix. A missing column throws
			// from getColumnIndexOrThrow, and the outer catch handles it.
			Cursor mSettingCursor = acd.select(currentContext,"DB_EAS_SETTINGS"+AccountUtils.ihashCode());
			mSettingCursor.moveToFirst();
			iDP = mSettingCursor.getInt(mSettingCursor.getColumnIndexOrThrow(DIR_PUSH));
			iSH = mSettingCursor.getInt(mSettingCursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
			mSettingCursor.close();
			log("iDP......."+iDP+"iSH......."+iSH);
			
			// Both branches load the DirectPush bean, because the first visible tab is direct
			// push.
			if (iDP == 1)
			{
				bean = getbeanbycolumn("DirectPush");
				
			}else
			{
				bean = getbeanbycolumn("DirectPush");
			}		
		
			// On each switch, records the previous and current tab, updates the header label,
			// reloads the bean from the database for that tab's sync type, and re-applies the
			// radio selection.
			mTabHost.setOnTabChangedListener(new OnTabChangeListener(){
				@Override
				public void onTabChanged(String tabId) {
					log("tabId 000000.."+tabId);
					prevTabID = curTabID;
					curTabID = tabId;
					if(curTabID == "tab_DP")
						lblSync.setText(R.string.autosync_directpush);
					else if(curTabID == "tab_SYNC")
						lblSync.setText(R.string.autosync_scheduledsync);
					
					if(tabId.equalsIgnoreCase("tab_DP"))
					{
						if (iDP == 1)
						{
							bean = getbeanbycolumn("DirectPush");
							
						}
						else if (iDP == 0)
							bean = getbeanbycolumn("DirectPush");
						ShowRadioselection(bean);
					}
					else if(tabId.equalsIgnoreCase("tab_SYNC"))
					{
						if (iSH == 1)
						{
							bean = getbeanbycolumn("ScheduleSync");
							
						}else if (iSH == 0)
						{
							bean = getbeanbycolumn("ScheduleSync");
						}
					
						ShowRadioselection(bean);
					}
				   
				}
			});
			// Applies the initial selection for the direct-push tab using the bean loaded above.
			ShowRadioselection(bean);
			// The radio listeners only record selectedradio and take focus. The set buttons later
			// read the checked state through the RadioGroup.
			final RadioButton everyday = (RadioButton) findViewById(R.id.radioDpevDay);
			everyday.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedradio = "every";
					
					everyday.requestFocusFromTouch();
				}
			}); 
			final RadioButton radioGpPush = (RadioButton) findViewById(R.id.radioDpwkDay);
			radioGpPush.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedradio = "week";
					
					radioGpPush.requestFocusFromTouch();
				}
			}); 
			final RadioButton radiocustom = (RadioButton) findViewById(R.id.radioDpcustom);
			radiocustom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedradio = "custom";
					
					radiocustom.requestFocusFromTouch();
				}
			}); 
			final RadioButton severyday = (RadioButton) findViewById(R.id.radioSzevDay);
			severyday.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedradio = "every";
					
					severyday.requestFocusFromTouch();
				}
			}); 
			final RadioButton sradioGpPush = (RadioButton) findViewById(R.id.radioSzwkDay);
			sradioGpPush.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedradio = "week";
					
					sradioGpPush.requestFocusFromTouch();
				}
			}); 
			final RadioButton sradiocustom = (RadioButton) findViewById(R.id.radioSzcustom);
			sradiocustom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedradio = "custom";
					log("selectedradio....."+selectedradio);
				
					sradiocustom.requestFocusFromTouch();
				}
			});
			//PushSetting Button
			Button btnPSt = (Button) findViewById(R.id.btnSzPsSet);
			// If none of the three push radios is checked, an alert is shown instead of opening a
			// child screen.
			btnPSt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!everyday.isChecked() && !radioGpPush.isChecked() 
							&& !radiocustom.isChecked()) 
						showDialog(getString(R.string.select_scheduletype));
					else
						performpushAction();
				}
			});
			Button btnSst = (Button) findViewById(R.id.btnSzShSet);
		
			btnSst.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!severyday.isChecked() && !sradioGpPush.isChecked() 
							&& !sradiocustom.isChecked()) 
						showDialog(getString(R.string.select_scheduletype));
					else
						performSyncAction();
				}
			});
			
		}catch(Exception e){			
			// Any setup failure is printed, and the screen keeps whatever was built so far. The
			// finally block always closes the DAO.
			e.printStackTrace();
		} finally {
			if(acd != null) {
				acd.close();
			}
		}
	}
	@Override
	protected void onPause() {
		isFinish = isFinishing();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
	   // When the activity was not finishing at pause time, StringUtil.flgInsideApp is cleared
	   // here.
	   if (!isFinish)
			StringUtil.flgInsideApp = false;
		super.onDestroy();
	}
	/**
	 * Overload taking a message string, separate from the framework's showDialog(int). Pressing OK
	 * finishes the activity only while PolicyHandler.flgWipe is set.
	 */
	void showDialog(String stmt) {
		AlertDialog dialog= new AlertDialog.Builder(this)
		.setTitle(R.string.label_chooseday).setMessage(stmt)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok,
		new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			if(PolicyHandler.flgWipe){ finish();}
		}
		}).create();
		dialog.show();
	}
	
		/**
		 * Maps the checked push radio to a PUSH_* label. Daily and weekly both open
		 * AutosyncTimeSettings under DPTIMEDAYSETTINGS. Custom opens SyncChooseDays under
		 * DPCUSSETTINGS. Every branch adds DIR_PUSH=true, and with no radio checked the default
		 * case does nothing.
		 */
		private void performpushAction() {
			RadioGroup radioGpPush = (RadioGroup) findViewById(R.id.RadioGPush);
			currentdaycount = bean.getiSyncdays();
			switch (radioGpPush.getCheckedRadioButtonId()) {
			case R.id.radioDpevDay:
				mDirectPush = PUSH_DAILY;
				Intent iDaily = new Intent(currentContext,AutosyncTimeSettings.class);
				bundledp = createBundle(bean);
				iDaily.putExtras(bundledp);
				iDaily.putExtra(DIR_PUSH, true);
				startActivityForResult(iDaily,DPTIMEDAYSETTINGS);
				break;
			case R.id.radioDpwkDay:
				mDirectPush = PUSH_WEEKLY;
				Intent iWeekly = new Intent(currentContext,AutosyncTimeSettings.class);
				bundledp = createBundle(bean);
				iWeekly.putExtras(bundledp);
				iWeekly.putExtra(DIR_PUSH, true);
				startActivityForResult(iWeekly,DPTIMEDAYSETTINGS);
				break;
			case R.id.radioDpcustom:
				mDirectPush = PUSH_CUSTOM;
				Intent iCustom = new Intent(currentContext,SyncChooseDays.class);
				bundledp = createBundle(bean);
				iCustom.putExtras(bundledp);
				iCustom.putExtra(DIR_PUSH, true);
				startActivityForResult(iCustom,DPCUSSETTINGS);
				break;
			default:
			}
		
		}
			
	/**
	 * Copies the bean's times, days, type, day selection and frequency, plus the current
	 * selectedradio. CUSTOMDAY is always 0 because syncdaycount is never changed. Example: a bean
	 * with start 7, end 18 and days 127 gives STIME 7, ETIME 18 and ALLDAYCOUNT 127.
	 */
	private Bundle createBundle(ScheduleBean bean) {

		int syncdaycount=0;
		Bundle bundle = new Bundle();
		bundle.putInt(STIME, bean.getiSyncStartTime());
		bundle.putInt(ETIME, bean.getiSyncEndTime());
		bundle.putInt(ALLDAYCOUNT,bean.getiSyncdays());
		bundle.putString(SYNCTYPE, bean.getSyncType());
		log("bean.getdayselection()....."+bean.getdayselection());
		bundle.putString(DBDAY,bean.getdayselection());
		bundle.putInt(CUSTOMDAY,syncdaycount);
		bundle.putString(SELECTEDRADIO,selectedradio);
		bundle.putInt(FREQUENCY,bean.getiSyncFrequency());
		return bundle;
	}	
	
	/**
	 * Builds a bundle from fixed values only, without reading any bean.
	 */
	private Bundle createDFBundle() {

		Bundle bundle = new Bundle();
		bundle.putInt(STIME, 7);
		bundle.putInt(ETIME,18);
		bundle.putInt(ALLDAYCOUNT, 127);
	
		return bundle;
	}	
	
	
/**
 * Maps the day selection to an index: "Every" gives 0, "Week" gives 1, and any other string gives
 * 2. It checks the matching radio only in the group whose sync type and flag both match, and
 * otherwise leaves the radios unchanged. Example: type "ScheduleSync", selection "Week" and iSH 1
 * check radioSzwkDay.
 */
public void ShowRadioselection(ScheduleBean bean)
{
	
		if(bean.getdayselection().equals("Every"))
			alldaycount = 0;
		else if(bean.getdayselection().equals("Week"))
			alldaycount = 1;
		else
			alldaycount = 2;
		
		currentdaycount = bean.getiSyncdays();
	
	if(bean != null && bean.getSyncType().equals("DirectPush") &&  iDP==1)
	{	
		switch (alldaycount) {
		
		case 0:
			RadioButton rb = (RadioButton) findViewById(R.id.radioDpevDay);
	        rb.setSelected(true);
	        rb.setChecked(true);
	        break;
	
		case 1:
			RadioButton rb1 = (RadioButton) findViewById(R.id.radioDpwkDay);
	        rb1.setSelected(true);
	        rb1.setChecked(true);
	        break;
	        
		case 2:
			RadioButton rb2 = (RadioButton) findViewById(R.id.radioDpcustom);
	        rb2.setSelected(true);
	        rb2.setChecked(true);
	        break;
	        } 
	}else if(bean != null && bean.getSyncType().equals("ScheduleSync") && iSH==1)
	{
		switch (alldaycount) {
		
		case 0:
			RadioButton  srb = (RadioButton) findViewById(R.id.radioSzevDay);
	        srb.setSelected(true);
	        srb.setChecked(true);
	        break;
	
		case 1:
			RadioButton  srb1 = (RadioButton) findViewById(R.id.radioSzwkDay);
	        srb1.setSelected(true);
	        srb1.setChecked(true);
	        break;
	        
		case 2:
			RadioButton  srb2 = (RadioButton) findViewById(R.id.radioSzcustom);
	        srb2.setSelected(true);
	        srb2.setChecked(true);
	        break;
	        } 
	}
}
	/**
	 * Same dispatch as performpushAction but for the sync group. Only the daily branch adds
	 * SCHEDULED_SYNC=true. Weekly and custom use their own request codes and carry no flag extra.
	 */
	private void performSyncAction() {

		RadioGroup radioGpPush = (RadioGroup) findViewById(R.id.RadioGsync);
		switch (radioGpPush.getCheckedRadioButtonId()) {
			
			case R.id.radioSzevDay:
				mScheduleSync = SYNC_DAILY;
				Intent iDaily = new Intent(currentContext,AutosyncTimeSettings.class);
				bundledp = createBundle(bean);
				iDaily.putExtras(bundledp);
				iDaily.putExtra(SCHEDULED_SYNC, true);
				startActivityForResult(iDaily,SHDAYSETTINGS);
				break;
			case R.id.radioSzwkDay:
				mScheduleSync = SYNC_WEEKLY;
				Intent iWeekly = new Intent(currentContext,AutosyncTimeSettings.class);
				bundledp = createBundle(bean);
				iWeekly.putExtras(bundledp);
				
				startActivityForResult(iWeekly,SHWEEKSETTINGS);
				break;
			case R.id.radioSzcustom:
				mScheduleSync = SYNC_CUSTOM;
				Intent iCustom = new Intent(currentContext,SyncChooseDays.class);
				bundledp = createBundle(bean);
				iCustom.putExtras(bundledp);
				startActivityForResult(iCustom,SHCUSSETTINGS);
				break;
			default:
			}
		}
		
	/**
	 * Queries the periodic-sync table for rows whose SYNC_TYPE equals STYPE and reads only the
	 * first row. It replaces the bean field as a side effect and returns the same object. With no
	 * matching row, a freshly constructed bean with no fields set is returned.
	 */
	public ScheduleBean getbeanbycolumn(String STYPE)
	{
		AccountDAO acd = new AccountDAO(this);
		try {
			String sColumn = "SYNC_TYPE";
			
			Cursor mCursor = acd.select(currentContext,"DB_EAS_PERIODIC_SYNC"+AccountUtils.ihashCode(), sColumn, STYPE);
			// Assigned before the row check, so callers never receive the previous tab's bean.
			bean = new ScheduleBean();
			if (mCursor.moveToFirst())
			{
				log("setiSyncdays 34534534");
				bean.SetKey(mCursor.getInt(mCursor.getColumnIndexOrThrow("KEY")));
				bean.setiSyncStartTime(mCursor.getInt(mCursor.getColumnIndexOrThrow("START_TIME")));
				bean.setiSyncEndTime(mCursor.getInt(mCursor.getColumnIndexOrThrow("END_TIME")));
				bean.setiSyncdays(mCursor.getInt(mCursor.getColumnIndexOrThrow("SYNC_DAYS")));
				bean.setiSyncFrequency(mCursor.getInt(mCursor.getColumnIndexOrThrow("FREQUENCY")));
				bean.setiSyncActive(mCursor.getInt(mCursor.getColumnIndexOrThrow("ISACTIVE")));
				bean.SetSyncType(STYPE);
				bean.setdayselection(mCursor.getString(mCursor.getColumnIndexOrThrow("DAY_SELECTION")));
				
			}
		
			mCursor.close();
			
		}catch(Exception e){
			// On failure, the bean is returned as filled so far and the DAO is still closed.
			e.printStackTrace();
		}finally {
			if(acd != null) {
				acd.close();
			}
		}
		return bean;
	}
	
	/**
	 * For each position in the dialog's list, sets the checked state from the checked array at
	 * that index.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		boolean[] checked = { true, true, true, true };
		
		AlertDialog ad = (AlertDialog)dialog;
		
		ListView lv = ad.getListView();
		
		for (int i = 0; i < lv.getCount(); i++) {  
		      
			lv.setItemChecked(i, checked[i]);
		    
		}  
		
	}
	
	/**
	 * Lists hours from startTime to endTime inclusive, wrapping from 23 to 0. Example: 22 and 2
	 * give 22, 23, 0, 1, 2. Equal bounds such as 5 and 5 go all the way round, giving 25 entries.
	 * The loop stops only if endTime is in 0 to 23.
	 */
	private Vector expandHours1(int startTime, int endTime) {

		int hour = startTime;
		Vector hours = new Vector();
		hours.addElement(hour);
		
		do {
			if(++hour == 24) {
				hour = 0;
			}
			if(hour==endTime){
				hours.addElement(hour);break;
			}
			hours.addElement(hour);
		} while(true);
		
		return hours;
	}
	
	
	/**
	 * Empty body, so every log call in this class discards its message.
	 */
	private static void log(String msg) {
	}	
	/**
	 * For every known request code, a RESULT_OK from the child makes this activity return
	 * RESULT_OK with no data and finish. Any other result leaves this screen open for another
	 * choice.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		 switch (requestCode) {
	        case DPDAYSETTINGS:
	            if (resultCode == RESULT_OK) {
	            	setResult(RESULT_OK, null);
	    			finish();
	            }
	           break; 	      
	        case DPWEEKSETTINGS:
	            if (resultCode == RESULT_OK) {
	            	setResult(RESULT_OK, null);
	    			finish();
	            }
	           break;     
	        case DPCUSSETTINGS:
	            if (resultCode == RESULT_OK) {
	            	setResult(RESULT_OK, null);
        			finish();
	            }
	           break;  
	        case SHDAYSETTINGS:
	            if (resultCode == RESULT_OK) {
	            	setResult(RESULT_OK, null);
	    			finish();
	            }
	           break;  
	        case SHWEEKSETTINGS:
	            if (resultCode == RESULT_OK) {
	            	setResult(RESULT_OK, null);
	    			finish();
	            }
	           break;  
	        case SHCUSSETTINGS:
	            if (resultCode == RESULT_OK) {
	            	setResult(RESULT_OK, null);
	    			finish();
	            }
	           break;
	        case DPTIMEDAYSETTINGS:
	            if (resultCode == RESULT_OK) {
	            	setResult(RESULT_OK, null);
	    			finish();
	            }
	           break;
	        } 
	    }
}
