/*
 * Lets the user pick a start hour, an end hour and, on the periodic-sync tab, a sync frequency for
 * one account's auto-sync schedule, then stores the choice and restarts the schedule alarm.
 * onCreate reads the current mode flags from the account's settings table and the schedule values
 * passed in the launching Intent. It then seeds three TextViews whose tags hold list indexes and
 * wires step buttons that cycle those indexes. Apply runs ScheckFrequnecy on the sync tab and then
 * updatesyncschedule, which consults getOnOFF and BothOnOFF to decide whether to ask before
 * switching modes, writes the row through Add or update, and ends in showlist. The tab named in
 * AutoSyncSettings.curTabID steers most of the branches.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.ScheduleBean;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

/**
 * Class to set the TIME and FREQUENCY
 */
public class AutosyncTimeSettings extends Activity {

	/**
	 * Holds this activity so dialog callbacks and helper methods can pass it to AccountDAO and
	 * showlist.
	 */
	Context currentContext;
	/**
	 * Kept as fields for the focus wiring in onCreate; the other buttons are looked up locally.
	 */
	Button btnDecETime, btnSet, btnIncFreq;
	private boolean isFinish;
	StringUtil util = new StringUtil();
	/**
	 * Labels indexed by hour of day, 0 to 23; the start and end TextViews keep that index as their
	 * tag and show hours[tag].
	 */
	private final String[] hours = { "12 AM", "1 AM", "2 AM", "3 AM", "4 AM",
			"5 AM", "6 AM", "7 AM", "8 AM", "9 AM", "10 AM", "11 AM", "12 PM",
			"1 PM", "2 PM", "3 PM", "4 PM", "5 PM", "6 PM", "7 PM", "8 PM",
			"9 PM", "10 PM", "11 PM" };
	/**
	 * Labels indexed 0 to 4. update, Add and ScheckFrequnecy turn the shown label back into 15,
	 * 30, 60, 120 or 240 minutes by string comparison, so these texts must match those comparisons
	 * exactly.
	 */
	private final String[] frequency = { "15 Min", "30 Min", "1 Hr", "2 Hrs", "4 Hrs" };
	String mStartHour = null;
	String mEndHour = null;
	String mFrequency = null;
	/**
	 * Hour indexes received in the Intent; onCreate may replace them with defaults before seeding
	 * the views.
	 */
	int dbStime = 0;
	int dbEtime = 0;
	int Daycount = 1;
	/**
	 * SYNC_DAYS value written by update and Add; being a field, it keeps its previous value when
	 * no day option matches.
	 */
	int selected = 0;
	/**
	 * Names the schedule row that update rewrites, matched on the SYNC_TYPE column.
	 */
	String synctype = "";
	/**
	 * One-slot key and value arrays used by the confirmation dialogs in updatesyncschedule for
	 * single-column writes to the settings table; the first dialog replaces them with fresh
	 * one-slot arrays between its two writes.
	 */
	public String VALUES[] = new String[1];
	public String KEY[] = new String[1];
	/**
	 * Holds "every", "week", "custom" or empty; when empty, update falls back to syncday from the
	 * Intent.
	 */
	String selectedradio = "";
	String syncday = "";
	int customcount = 0;
	int frequencyval = 0;
	int freqindex = 0;
	/**
	 * Start index from the Intent, not changed afterwards; -1 makes updatesyncschedule insert a
	 * new row through Add instead of calling update. The methods that read the views declare their
	 * own local stime.
	 */
	int stime = 0;

	/**
	 * Mirror the DIRECT_PUSH and PERIODIC_SYNC flags, 1 meaning on, read once in onCreate to
	 * choose how the views are seeded.
	 */
	public int iDP = 0;
	public int iSH = 0;

	public static ScheduleBean[] eBean = null;
	/**
	 * Names of the Intent extras read in onCreate; the launching activity must use the same names.
	 */
	public static final String SCHEDULE_LIST = "SCHEDULE_LIST";
	public static final String STIME = "STIME";
	public static final String ETIME = "ETIME";
	public static final String ALLDAYCOUNT = "ALLDAYCOUNT";
	public static final String SYNCTYPE = "SYNCTYPE";
	public static final String SELECTEDRADIO = "SELECTEDRADIO";
	public static final String DBDAY = "DBDAY";
	public static final String CUSTOMDAY = "CUSTOMDAY";
	public static final String FREQUENCY = "FREQUENCY";

	/**
	 * Request code for the ScheduledList launch in showlist.
	 */
	private static final int SCHEDULELIST= 11;
	private static final int AUTO_SYNC= 4;
	/**
	 * Set to 1 when the sync tab is applied and 2 for direct push. updatesyncschedule sets it and
	 * the OK handler of its first dialog reads it later, so it must not change in between; being
	 * static, it is shared by every instance.
	 */
	public static int seting = 0;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		currentContext = this;
		// Open the Schedule DB
		AccountDAO acd = new AccountDAO(this);

		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		try
		{
			// Everything up to the Cancel listener sits in this one try, so any exception thrown
			// here is printed and the remaining setup steps are skipped; the DAO is closed in
			// finally either way.
			setContentView(R.layout.autosync_timesetting);

			// SETTINGS
			TextView lblSync = (TextView) findViewById(R.id.lblAutosyncTimeSettings);

			btnDecETime = (Button) findViewById(R.id.btnDecAutosyncEndtime);
			btnSet = (Button) findViewById(R.id.btnSetAutosyncTimeSetting);
			btnIncFreq = (Button) findViewById(R.id.btnIncFrequency);

			// On the direct-push tab, focus moves from the end-time decrement straight to the Set
			// button and back; on the sync tab, the frequency increment button points up to the
			// end-time decrement.
			if(AutoSyncSettings.curTabID == "tab_DP"){
				lblSync.setText(R.string.autosync_directpush);
				btnDecETime.setNextFocusDownId(R.id.btnSetAutosyncTimeSetting);
				btnSet.setNextFocusUpId(R.id.btnDecAutosyncEndtime);
			}
			else if(AutoSyncSettings.curTabID == "tab_SYNC"){
				lblSync.setText(R.string.autosync_scheduledsync);      		
				btnIncFreq.setNextFocusUpId(R.id.btnDecAutosyncEndtime);
			}
			// Fetch the synced values from DB (the first row of the result)
			Cursor mSettingCursor = acd.select(currentContext, "DB_EAS_SETTINGS"+AccountUtils.ihashCode());	
			try {
				// Only the first row of the settings table is read; the cursor is closed in
				// finally even when a column lookup throws.
				mSettingCursor.moveToFirst();

				iDP = mSettingCursor.getInt(mSettingCursor.getColumnIndexOrThrow("DIRECT_PUSH"));
				iSH = mSettingCursor.getInt(mSettingCursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
			} finally {
				mSettingCursor.close();
			}
			
			// stime and dbStime both start from the same STIME extra, but only dbStime may be
			// replaced by defaults below.
			Bundle extras = this.getIntent().getExtras();
			stime = extras.getInt(STIME);
			dbStime = extras.getInt(STIME);
			dbEtime = extras.getInt(ETIME);
			Daycount = extras.getInt(ALLDAYCOUNT);
			synctype = extras.getString(SYNCTYPE);
			selectedradio = extras.getString(SELECTEDRADIO);
			syncday = extras.getString(DBDAY);
			customcount = extras.getInt(CUSTOMDAY);
			frequencyval = extras.getInt(FREQUENCY);

			log("customcount@@@@@"+customcount);
			log("iDP@@@@@"+iDP);
			log("iSH@@@@@"+iSH);

			// Frequency UI parameters
			LinearLayout lnrFreq = (LinearLayout)findViewById(R.id.lnrLayoutFreq);
			// Only the sync tab makes the frequency row visible; on other tabs its visibility is
			// left as the layout defines it.
			if(AutoSyncSettings.curTabID.equalsIgnoreCase("tab_SYNC"))
				lnrFreq.setVisibility(View.VISIBLE);

			final TextView txtVwStart = (TextView)findViewById(R.id.tvAutosyncStarttime);
			final TextView txtVwEnd = (TextView)findViewById(R.id.tvAutosyncEndtime);
			final TextView txtFreq = (TextView)findViewById(R.id.tvFrequency);

			log("selected 123..."+selectedradio);
			log("Daycount 123..."+Daycount);
			log("dbStime@@@@@"+dbStime);
			log("dbEtime@@@@@"+dbEtime);

			// Maps stored minutes to an index into frequency. Any other value, including 0, leaves
			// freqindex at 0, so the view shows "15 Min". Example: 120 gives index 3, "2 Hrs".
			if(frequencyval == 15)
				freqindex = 0;
			else if(frequencyval == 30)
				freqindex = 1;
			else if(frequencyval == 60)
				freqindex = 2;
			else if(frequencyval == 120)
				freqindex = 3;
			else if(frequencyval == 240)
				freqindex = 4;

			log("freqindex 123..."+freqindex);
			log("Daycount if..."+(iDP == 1));
			log("Daycount if..."+iDP);


			// Branches are tried in order and the first match seeds the views. An empty
			// selectedradio keeps the passed-in hours. Every branch indexes hours directly, so
			// dbStime and dbEtime must lie in 0 to 23.
			if(selectedradio.equals("")){
				txtVwStart.setTag(String.valueOf(dbStime));
				txtVwStart.setText(hours[dbStime]);

				txtVwEnd.setTag(String.valueOf(dbEtime));
				txtVwEnd.setText(hours[dbEtime]);

				txtFreq.setTag(String.valueOf(freqindex));
				txtFreq.setText(frequency[freqindex]);
			}
			else if(iSH == 1 && AutoSyncSettings.curTabID.equalsIgnoreCase("tab_SYNC")){
				txtVwStart.setTag(String.valueOf(dbStime));
				txtVwStart.setText(hours[dbStime]);

				txtVwEnd.setTag(String.valueOf(dbEtime));
				txtVwEnd.setText(hours[dbEtime]);

				txtFreq.setTag(String.valueOf(freqindex));
				txtFreq.setText(frequency[freqindex]);

				log("Daycount if..."+iSH);
			}
			else if(iDP == 1){
				txtVwStart.setTag(String.valueOf(dbStime));
				txtVwStart.setText(hours[dbStime]);

				txtVwEnd.setTag(String.valueOf(dbEtime));
				txtVwEnd.setText(hours[dbEtime]);

				txtFreq.setTag(String.valueOf(freqindex));
				txtFreq.setText(frequency[freqindex]);

				log("Daycount if..."+iDP);
			}
			else if(iDP == 0){
				dbStime = 9;
				dbEtime = 19;

				txtVwStart.setTag(String.valueOf(dbStime));
				txtVwStart.setText(hours[dbStime]);

				txtVwEnd.setTag(String.valueOf(dbEtime));
				txtVwEnd.setText(hours[dbEtime]);

				txtFreq.setTag(String.valueOf(freqindex));
				txtFreq.setText(frequency[freqindex]);

				log("iDP if..."+iDP);
			}
			else if(iSH == 0 && AutoSyncSettings.curTabID.equalsIgnoreCase("tab_SYNC")){
				dbStime = 19;
				dbEtime = 9;
				freqindex = 2;

				txtVwStart.setTag(String.valueOf(dbStime));
				txtVwStart.setText(hours[dbStime]);

				txtVwEnd.setTag(String.valueOf(dbEtime));
				txtVwEnd.setText(hours[dbEtime]);

				txtFreq.setTag(String.valueOf(freqindex));
				txtFreq.setText(frequency[freqindex]);

				log("iSH if..."+iSH);
			}
			else{
				txtVwStart.setTag(String.valueOf(dbStime));
				txtVwStart.setText(hours[dbStime]);

				txtVwEnd.setTag(String.valueOf(dbEtime));
				txtVwEnd.setText(hours[dbEtime]);

				txtFreq.setTag(String.valueOf(freqindex));
				txtFreq.setText(frequency[freqindex]);
			}

			// The step buttons read the tag, not the text, as the current index and write both
			// back together, so later parsing of the tag matches the label. Stepping up from 23
			// wraps to 0, 11 PM to 12 AM.
			Button btnIncrement = (Button) findViewById(R.id.btnIncAutosyncStarttime);
			btnIncrement.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fetch the the textview tag and convert it to integer, store it in the index
					int index = Integer.parseInt((String) txtVwStart.getTag());
					// If the value is at the end, go back to the starting. Otherwise, go to next entry
					if (index == 23) {
						txtVwStart.setText(hours[0]);
						txtVwStart.setTag("0");
					} else {
						txtVwStart.setText(hours[index + 1]);
						txtVwStart.setTag(String.valueOf(index + 1));
					}
				}
			});

			// Stepping down from 0 wraps to 23, 12 AM back to 11 PM.
			Button btnDecrement = (Button) findViewById(R.id.btnDecAutosyncStarttime);
			btnDecrement.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fetch the the textview tag and convert it to integer, store it in the index
					int index = Integer.parseInt((String) txtVwStart.getTag());
					// If the value is at the start, go to the end of the list. Otherwise, go to the previous entry
					if (index == 0) {
						txtVwStart.setText(hours[23]);
						txtVwStart.setTag("23");
					} else {
						txtVwStart.setText(hours[index - 1]);
						txtVwStart.setTag(String.valueOf(index - 1));
					}
				}
			});

			// Same wrap-around stepping as the start buttons, applied to the end hour.
			Button btnEndIncrement = (Button) findViewById(R.id.btnIncAutosyncEndtime);
			btnEndIncrement.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fetch the the textview tag and convert it to integer, store it in the index
					int index = Integer.parseInt((String) txtVwEnd.getTag());
					// If the value is at the end, go back to the starting. Otherwise, go to next entry
					if (index == 23) {
						txtVwEnd.setText(hours[0]);
						txtVwEnd.setTag("0");
					} else {
						txtVwEnd.setText(hours[index + 1]);
						txtVwEnd.setTag(String.valueOf(index + 1));
					}
				}
			});

			Button btnEndDecrement = (Button) findViewById(R.id.btnDecAutosyncEndtime);
			btnEndDecrement.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fetch the the textview tag and convert it to integer, store it in the index
					int index = Integer.parseInt((String) txtVwEnd.getTag());
					// If the value is at the start, go to the end of the list. Otherwise, go to the previous entry
					if (index == 0) {
						txtVwEnd.setText(hours[23]);
						txtVwEnd.setTag("23");
					} else {
						txtVwEnd.setText(hours[index - 1]);
						txtVwEnd.setTag(String.valueOf(index - 1));
					}
				}
			});

			// Steps through the five entries and wraps from index 4, "4 Hrs", to 0, "15 Min".
			Button btnFreqInc = (Button) findViewById(R.id.btnIncFrequency);
			btnFreqInc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fetch the the textview tag and convert it to integer, store it in the index
					int index = Integer.parseInt((String) txtFreq.getTag());
					// If the value is at the end, go back to the starting. Otherwise, go to next entry
					if (index == 4) {
						txtFreq.setText(frequency[0]);
						txtFreq.setTag("0");
					} else {
						txtFreq.setText(frequency[index + 1]);
						txtFreq.setTag(String.valueOf(index + 1));
					}
				}
			});

			// Steps down and wraps from index 0, "15 Min", to 4, "4 Hrs".
			Button btnFreqDec = (Button) findViewById(R.id.btnDecFrequency);
			btnFreqDec.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fetch the the textview tag and convert it to integer, store it in the index
					int index = Integer.parseInt((String) txtFreq.getTag());
					// If the value is at the start, go to the end of the list. Otherwise, go to the previous entry
					if (index == 0) {
						txtFreq.setText(frequency[4]);
						txtFreq.setTag("4");
					} else {
						txtFreq.setText(frequency[index - 1]);
						txtFreq.setTag(String.valueOf(index - 1));
					}
				}
			});

			// Read for the "Apply" button click
			Button btnSetGeneral = (Button) findViewById(R.id.btnSetAutosyncTimeSetting);
			// On the sync tab the window must pass ScheckFrequnecy before anything is stored.
			// Direct push stores frequency 0, so no check is run there.
			btnSetGeneral.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((AutoSyncSettings.curTabID.equalsIgnoreCase("tab_SYNC"))){
						boolean checkfrq = ScheckFrequnecy();
						if(checkfrq){
							// Update the values to the DB
							updatesyncschedule();
						}else{
							showDialog(getResources().getString(R.string.alert_NotValid_Frequency));
						}
						
					}else{
						// Update the values to the DB
						updatesyncschedule();
					}
				}
			});

			// Read for the "Cancel" button click
			Button btnCancelGeneral = (Button) findViewById(R.id.btnCancelAutosyncTimeSetting);
			// Returns RESULT_CANCELED without writing anything.
			btnCancelGeneral.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally{
			if (acd != null) acd.close();
		}
	}

	@Override
	protected void onPause() {
		// isFinishing is captured here so onDestroy knows whether the activity was closing on
		// request at its last pause.
		isFinish = isFinishing();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// When the activity is destroyed without having been finishing at its last pause, the
		// shared StringUtil.flgInsideApp flag is cleared; a normal finish leaves it set.
		if(!isFinish)
			StringUtil.flgInsideApp=false;
		super.onDestroy();
	}
	
	/** Method to check the start and end times for the given schedule type */
	public boolean checkTimings(String scheduletype){
		// Returns true only for the full-span window of each type: 11 PM to 12 AM for ScheduleSync
		// and 12 AM to 11 PM for DirectPush. Any other pair or type name gives false. It reads the
		// view tags, so it reflects what is shown now.
		boolean time = false;

		final TextView txtVwStart = (TextView)findViewById(R.id.tvAutosyncStarttime);
		final TextView txtVwEnd = (TextView)findViewById(R.id.tvAutosyncEndtime);

		int stime = Integer.parseInt(txtVwStart.getTag().toString());
		int etime = Integer.parseInt(txtVwEnd.getTag().toString());

		if(scheduletype.equals("ScheduleSync")){
			if(stime == 23 && etime == 0){
				time = true;
			}
		}else if(scheduletype.equals("DirectPush")){
			if(stime == 0 && etime == 23){
				time = true;
			}		
		}

		return time;
	}
	
	/** Error Dialog */
	void showDialog(String stmt){
		// The OK button finishes the activity only when PolicyHandler.flgWipe is set; otherwise it
		// just dismisses the dialog and the user can keep editing.
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.title_account_setup)
		.setMessage(stmt)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				if(PolicyHandler.flgWipe)
					finish();
			}
		}
		)
		.create();
		dialog.show();
	}

	/** Method to save the schedule and switch Direct Push / Periodic Sync, asking for confirmation when needed */
	public void updatesyncschedule()
	{
		String mess="";
		// Open the Auto Schedule DB
		final AccountDAO acd= new AccountDAO(currentContext);

		try
		{
			String Type ="";
			if(AutoSyncSettings.curTabID.equalsIgnoreCase("tab_SYNC"))
				Type = "ScheduleSync";
			else
				Type = "DirectPush";

			// getOnOFF reads the flag of the opposite mode, so pushOn is 1 when applying this mode
			// would have to turn the other one off.
			int pushOn = 0;

			if(AutoSyncSettings.curTabID.equalsIgnoreCase("tab_SYNC")){
				pushOn = getOnOFF(Type);
				// Records which mode the dialog should enable, because its OK handler runs after
				// this method has returned.
				seting = 1;
				mess = "Direct Push will be turned OFF, Proceed?";
			}	
			else{
				pushOn = getOnOFF(Type);
				seting = 2;
				mess = "Periodic Sync will be turned OFF, Proceed?";
			}
			log("pushOn......"+pushOn);

			// Three outcomes. If the other mode is on, the user is asked before it is switched
			// off. If both modes are off, the user is asked before this one is turned on.
			// Otherwise this mode is already on and the schedule is saved without asking. Cancel
			// in either dialog leaves the database untouched.
			if(pushOn == 1){
				// Dialog to confirm turning the other sync mode off
				AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.Alert)
				.setMessage(mess)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						// The schedule row is written before the mode flags are switched.
						// Everything must be stored before showlist reschedules the alarm. acd was
						// closed when updatesyncschedule returned, so it is opened again here.
						acd.open();
						// An stime of -1 from the Intent means no row exists yet, so Add inserts
						// one; otherwise update rewrites the row for synctype. Both open their own
						// DAO.
						if(stime == -1){
							Add();
						}else{
							update();
						}

						// Turns the other mode off and this one on, one column per update call.
						// Example: applying the sync tab while direct push is on writes
						// DIRECT_PUSH=0, then PERIODIC_SYNC=1.
						if(seting == 1)
						{
							KEY[0] = "DIRECT_PUSH";
							VALUES[0] = "0";
							acd.update(currentContext, "DB_EAS_SETTINGS"+AccountUtils.ihashCode(), KEY, VALUES);
							// The one-slot arrays are replaced before the second write, so the
							// second call gets new arrays rather than the ones passed to the
							// first.
							KEY = null;
							VALUES = null;

							KEY = new String[1];
							VALUES = new String[1];

							KEY[0] = "PERIODIC_SYNC";
							VALUES[0] = "1";
							acd.update(currentContext, "DB_EAS_SETTINGS"+AccountUtils.ihashCode(), KEY, VALUES);
						}else{
							KEY[0] = "PERIODIC_SYNC";
							VALUES[0] = "0";
							acd.update(currentContext, "DB_EAS_SETTINGS"+AccountUtils.ihashCode(), KEY, VALUES);
							KEY = null;
							VALUES = null;

							KEY = new String[1];
							VALUES = new String[1];

							KEY[0] = "DIRECT_PUSH";
							VALUES[0] = "1";
							acd.update(currentContext, "DB_EAS_SETTINGS"+AccountUtils.ihashCode(), KEY, VALUES);
						}
						acd.close();
						
						showlist(currentContext);
					}
				}
				)
				.setNegativeButton(R.string.cancel_button,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

					}
				}
				)
				.create();
				dialog.show();
			}
			else
			{
				// True only when both mode flags are 0.
				boolean onoff = BothOnOFF();
				if(onoff){

					if(AutoSyncSettings.curTabID.equalsIgnoreCase("tab_SYNC"))
						mess = "Periodic Sync will be turned ON, Proceed?";
					else
						mess = "Direct Push will be turned ON, Proceed?";

					// Dialog to confirm turning the selected sync mode on
					AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.Alert)
					.setMessage(mess)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok,

							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Here the flag is written before the schedule row. Both are written
							// before showlist. acd is opened again, as in the dialog above.
							acd.open();
							// Only this tab's flag is set to 1; BothOnOFF has just found the other
							// flag at 0.
							if(AutoSyncSettings.curTabID.equalsIgnoreCase("tab_SYNC")){
								KEY[0] = "PERIODIC_SYNC";
								VALUES[0] = "1";
								acd.update(currentContext, "DB_EAS_SETTINGS"+AccountUtils.ihashCode(), KEY, VALUES);
							}
							else{
								KEY[0] = "DIRECT_PUSH";
								VALUES[0] = "1";
								acd.update(currentContext, "DB_EAS_SETTINGS"+AccountUtils.ihashCode(), KEY, VALUES);
							}
							acd.close();

							if(stime == -1)
							{
								Add();
							}
							else
							{
								update();
							}

							showlist(currentContext);

						}
					}
					)
					.setNegativeButton(R.string.cancel_button,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}
					)
					.create();
					dialog.show();
				}
				else{
					// This mode is already on, so only the schedule row is written before the list
					// is reopened.
					if(stime == -1){
						Add();
					}else{
						update();
					}
					showlist(currentContext);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (acd != null) acd.close();
		}

	}

	/** Method to get the ONOFF status of any of the schedules */
	public int getOnOFF(String STYPE){
		// Cross-reads the first settings row: ScheduleSync returns DIRECT_PUSH and DirectPush
		// returns PERIODIC_SYNC. Any other type name, or any exception, returns 0.
		final AccountDAO acd= new AccountDAO(currentContext);
		int onoff = 0;
		try
		{

			Cursor mAccountCursor = acd.select(currentContext, "DB_EAS_SETTINGS"+AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();

			try {
			if (STYPE.equals("ScheduleSync"))	
				onoff = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("DIRECT_PUSH"));
			else if(STYPE.equals("DirectPush")){
				onoff = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("PERIODIC_SYNC"));	
			}

			} finally {
				mAccountCursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (acd != null) acd.close();
		}
		return onoff;
	}

	/** Method to know if both DP and SH are OFF or not */
	public boolean BothOnOFF(){
		// Returns true only when the first row has both DIRECT_PUSH and PERIODIC_SYNC at 0; a
		// failure to read returns false.
		final AccountDAO acd= new AccountDAO(currentContext);
		int dpon, shon;
		boolean bothoff = false;
		try
		{

			Cursor mAccountCursor = acd.select(currentContext, "DB_EAS_SETTINGS"+AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();

			try {
				dpon = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("DIRECT_PUSH"));
				shon = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
			} finally {
				mAccountCursor.close();
			}

			if(dpon == 0 && shon == 0)
				bothoff = true;

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (acd != null) acd.close();
		}
		return bothoff;
	}
	
	/** To update the changed values to the schedule DB */
	public void update(){

		// Rewrites the row whose SYNC_TYPE equals synctype from the Intent with the hours from the
		// view tags, the day selection and the frequency, then sets RESULT_OK. On any exception
		// the result is left unset.
		final AccountDAO acd= new AccountDAO(currentContext);
		try
		{
			String DAY_SELECTION = "Every";
			int freq = 0;
			String sColName = "SYNC_TYPE";

			final TextView txtVwStart = (TextView)findViewById(R.id.tvAutosyncStarttime);
			final TextView txtVwEnd = (TextView)findViewById(R.id.tvAutosyncEndtime);
			final TextView txtFreq = (TextView)findViewById(R.id.tvFrequency);

			mStartHour = txtVwStart.getText().toString();
			mEndHour = txtVwEnd.getText().toString();
			mFrequency = txtFreq.getText().toString();

			int stime = Integer.parseInt(txtVwStart.getTag().toString());
			int etime = Integer.parseInt(txtVwEnd.getTag().toString());

			// Frequency comes from the label text and only when the passed-in synctype is
			// ScheduleSync; anything else stores 0. Example: "2 Hrs" becomes 120.
			if(synctype.equals("ScheduleSync")){
				if(mFrequency.equals("15 Min"))
					freq = 15;
				else if(mFrequency.equals("30 Min"))
					freq = 30;
				else if(mFrequency.equals("1 Hr"))
					freq = 60;
				else if(mFrequency.equals("2 Hrs"))
					freq = 120;
				else if(mFrequency.equals("4 Hrs"))
					freq = 240;
			}else{
				freq = 0;
			}

			log("stime1111.."+stime);
			log("etime1111.."+etime);
			log("freq.."+freq);
			log("selectedradio.."+selectedradio);

			// An empty selectedradio falls back to syncday from the Intent; a syncday other than
			// Every, Week or Custom keeps the default Every.
			if(selectedradio.equals("")){
				if(syncday.equals("Every")){
					DAY_SELECTION = "Every";
				}
				else if(syncday.equals("Week")){
					DAY_SELECTION = "Week";
				}
				else if(syncday.equals("Custom")){
					DAY_SELECTION = "Custom";
				}
			}
			else if(selectedradio.equals("every")){
				DAY_SELECTION = "Every";
			}
			else if(selectedradio.equals("week")){
				DAY_SELECTION = "Week";
			}
			else if(selectedradio.equals("custom") || selectedradio.equals("")){
				DAY_SELECTION = "Custom";
			}

			log("DAY_SELECTION.."+DAY_SELECTION);

			String[] KEY = new String[6];
			String[] VALUES = new String[6];

			KEY[0] = "START_TIME";
			KEY[1] = "END_TIME";
			KEY[2] = "SYNC_DAYS";
			KEY[3] = "FREQUENCY";
			KEY[4] = "ISACTIVE";
			KEY[5] = "DAY_SELECTION";

			// SYNC_DAYS is 127 for every, 62 for week and customcount from the Intent for custom.
			// If nothing matches, selected keeps its earlier value.
			if(selectedradio.equals("")){
				if(syncday.equals("Every"))
					selected = 127;
				else if(syncday.equals("Week"))
					selected = 62;
				else if(syncday.equals("Custom"))
					selected = customcount;
			}
			else if(selectedradio.equals("every"))
				selected = 127;
			else if(selectedradio.equals("week"))
				selected = 62;
			else if(selectedradio.equals("custom"))
				selected = customcount;

			VALUES[0] = String.valueOf(stime);
			VALUES[1] = String.valueOf(etime);
			VALUES[2] = String.valueOf(selected);
			VALUES[3] = String.valueOf(freq);
			// ISACTIVE is written as 1 on every save.
			VALUES[4] = String.valueOf(1);
			VALUES[5] = DAY_SELECTION;

			// KEY and VALUES must stay aligned index for index; the row is chosen by SYNC_TYPE
			// equal to synctype.
			acd.update("DB_EAS_PERIODIC_SYNC"+AccountUtils.ihashCode(), sColName, synctype, currentContext, KEY, VALUES);

			this.setResult(RESULT_OK);

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (acd != null) acd.close();
		}
	}

	/** Method to add a schedule to the DB */
	public void Add(){
		// Inserts a new row of seven columns whose type is taken from the current tab rather than
		// the Intent. Unlike update, it does not set an activity result.
		final AccountDAO acd= new AccountDAO(currentContext);
		try {

			int freq = 0;
			String DAY_SELECTION = "Every";

			final TextView txtVwStart = (TextView)findViewById(R.id.tvAutosyncStarttime);
			final TextView txtVwEnd = (TextView)findViewById(R.id.tvAutosyncEndtime);
			final TextView txtFreq = (TextView)findViewById(R.id.tvFrequency);

			mStartHour = txtVwStart.getText().toString();
			mEndHour = txtVwEnd.getText().toString();
			mFrequency = txtFreq.getText().toString();

			int stime = Integer.parseInt(txtVwStart.getTag().toString());
			int etime = Integer.parseInt(txtVwEnd.getTag().toString());

			// Same label-to-minutes mapping as update, but keyed on the current tab instead of
			// synctype.
			if(AutoSyncSettings.curTabID.equalsIgnoreCase("tab_SYNC")){
				if(mFrequency.equals("15 Min"))
					freq = 15;
				else if(mFrequency.equals("30 Min"))
					freq = 30;
				else if(mFrequency.equals("1 Hr"))
					freq = 60;
				else if(mFrequency.equals("2 Hrs"))
					freq = 120;
				else if(mFrequency.equals("4 Hrs"))
					freq = 240;
			}else{
				freq = 0;
			}

			log("stime add.."+stime);
			log("etime add.."+etime);
			log("freq add .."+freq);
			log("selectedradio.."+selectedradio);

			// Here an empty selectedradio maps to Custom with no syncday fallback, while selected
			// is assigned only for the three named options, so in that case it keeps its earlier
			// value.
			if(selectedradio.equals("every"))
				DAY_SELECTION = "Every";
			else if(selectedradio.equals("week"))
				DAY_SELECTION = "Week";
			else if(selectedradio.equals("custom") || selectedradio.equals(""))
				DAY_SELECTION = "Custom";

			if(selectedradio.equals("every"))
				selected = 127;
			else if(selectedradio.equals("week"))
				selected = 62;
			else if(selectedradio.equals("custom"))
				selected = customcount;

			String syntype ="";
			if(AutoSyncSettings.curTabID.equalsIgnoreCase("tab_SYNC"))
				syntype = "ScheduleSync";
			else
				syntype = "DirectPush";

			String[] KEY = new String[7];
			String[] VALUES = new String[7];

			KEY[0] = "SYNC_TYPE";
			KEY[1] = "START_TIME";
			KEY[2] = "END_TIME";
			KEY[3] = "SYNC_DAYS";
			KEY[4] = "FREQUENCY";
			KEY[5] = "ISACTIVE";
			KEY[6] = "DAY_SELECTION";

			VALUES[0] = syntype;
			VALUES[1] = String.valueOf(stime);
			VALUES[2] = String.valueOf(etime);
			VALUES[3] = String.valueOf(selected);
			VALUES[4] = String.valueOf(freq);
			VALUES[5] = String.valueOf(1);
			VALUES[6] = DAY_SELECTION;

			acd.insert(currentContext, "DB_EAS_PERIODIC_SYNC"+AccountUtils.ihashCode(), KEY, VALUES);
			log("add schedule.......");
			KEY = null;
			VALUES = null;

		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (acd != null) acd.close();
		}
	}

	/** Method to check the frequency against the start and end times */
	public boolean ScheckFrequnecy(){

		boolean notvalid = false;
		// Stays 0 for any label outside the five known ones; then the window check below passes
		// for every positive diff.
		int freq = 0;

		final TextView txtVwStart = (TextView)findViewById(R.id.tvAutosyncStarttime);
		final TextView txtVwEnd = (TextView)findViewById(R.id.tvAutosyncEndtime);
		final TextView txtFreq = (TextView)findViewById(R.id.tvFrequency);

		mStartHour = txtVwStart.getText().toString();
		mEndHour = txtVwEnd.getText().toString();
		mFrequency = txtFreq.getText().toString();

		int stime = Integer.parseInt(txtVwStart.getTag().toString());
		int etime = Integer.parseInt(txtVwEnd.getTag().toString());

		log("stime1111.."+stime);
		log("etime1111.."+etime);

		if(mFrequency.equals("15 Min"))
			freq = 15;
		else if(mFrequency.equals("30 Min"))
			freq = 30;
		else if(mFrequency.equals("1 Hr"))
			freq = 60;
		else if(mFrequency.equals("2 Hrs"))
			freq = 120;
		else if(mFrequency.equals("4 Hrs"))
			freq = 240;

		// diff counts hours and is multiplied by 60 below so it can be compared with freq in
		// minutes; a window crossing midnight gives a negative diff.
		int diff = etime - stime;
		log("diff.."+diff);
		log("freq.."+freq);

		// Returns false, despite its name, only when the window is shorter than the frequency in
		// minutes: 9 AM to 11 AM with "4 Hrs" returns false, with "2 Hrs" true. A diff that is
		// zero or negative, such as 7 PM to 9 AM, always returns true.
		if(diff < 0)
		{
			notvalid=true;
		}
		else if(diff > 0)
		{
			if(diff * 60 < freq)
			{
				notvalid=false;
			}
			else
			{
				notvalid= true;
			}
		}
		else if(diff == 0)
		{
			notvalid= true;
		}
		
		log("notvalid.."+notvalid);
		return notvalid;
	}

	/** Method to launch the scheduled List */
	public void showlist(Context currentContext){
				
		// finish only marks this activity for closing, so the calls below still run. ScheduledList
		// is started for result with the bundle built by util.createBundle.
		finish();
		
		Intent auto = new Intent(this, ScheduledList.class);
		Bundle bundle = util.createBundle(currentContext);
		auto.putExtras(bundle);
		startActivityForResult(auto, SCHEDULELIST);
		
		// Stops and then re-creates the selected account's alarm through the same
		// Schedulealarm.instance call; stopalarm runs before onCreate.
		Schedulealarm.instance(getApplication(), AccountUtils.selectedAccount).stopalarm(AccountUtils.selectedAccount);
		Schedulealarm.instance(getApplication(), AccountUtils.selectedAccount).onCreate(AccountUtils.selectedAccount);
	}

	// Logging is disabled
	private static void log(String msg)
	{
	}
}
