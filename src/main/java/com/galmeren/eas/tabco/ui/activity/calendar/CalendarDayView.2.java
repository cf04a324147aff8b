package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupWindow;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.sync.CollectionSyncUtils;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.EASConstants;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;

/**
 * Day view of calendar events for the selected account. Also enforces the PIN prompt on resume
 * from pause and closes on remote wipe.
 */
public class CalendarDayView extends Activity implements GestureDetector.OnGestureListener,
		SyncConstants, GestureDetector.OnDoubleTapListener {
	private static Context currentContext;
	
	private Account account;
	private PopupWindow mPopup;
	private DemoView dView;
	int sHour;
	int eHour;
	int dateHdr;
	private String date = "";
	private String displayDate = "";
	private String serverId = "";
	private Calendar tempCal;
	private int iYear;
	private int iMonth;
	private int iDay;
	private String passDate;
	private int mYear;
	private int mMonth;
	private int mDay;
	private String goToDate;
	private boolean isFinish;
	private boolean refBuffer = true;
	private String iPosition[][];
	private String iEventPosition[];
	private String[] monthLabel;
	private ProgressDialog dialog;
	private boolean wait;
	private long pauseTimeout;
	private boolean fromMonth;
	protected String mSelection;
	private boolean flgScreen;
	private int eventcount;
	BroadcastReceiver mReceiver;
	BroadcastReceiver mWipeReceiver;
	private DatePickerDialog.OnDateSetListener mDateSetListener;

	void pause() {
		AccountDAO acd = new AccountDAO(currentContext);
		Cursor mAccountCursor;
		try {
			mAccountCursor = acd.select(currentContext, "DB_EAS_ACCOUNT"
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

			// INACTIVE_TIME is in minutes for server type "2.5" and in seconds otherwise, so 5
			// gives 300000 ms or 5000 ms. Without it, REMEMBER_PIN values 1, 3 and 5 count as
			// minutes, so 3 gives 180000 ms; any other value leaves timeout at 0.
			long timeout = 0;
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5")) {
					timeout = iInactivity_timeout * 60 * 1000;
				} else {
					timeout = iInactivity_timeout * 1000;
				}
			} else {
				if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
					timeout = iPromptPin * 60 * 1000;
				}
			}
			
			mAccountCursor.close();

			/*
			 * Checking whether user is already logged in for the present date.
			 * If not log in then start PIN Entry activity for PIN check.
			 */

			java.util.Calendar cal = java.util.Calendar.getInstance();
			// Milliseconds since pauseTimeout was recorded, compared against the derived timeout
			// below.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;			
			
			// The screen flag is consumed here, so this branch runs at most once per time it is
			// set.
			if (flgScreen) {
				flgScreen = false;				
				// && binds tighter than ||, so a positive inactivity timeout alone prompts once
				// elapsed time reaches it. The -1 case prompts only with REMEMBER_PIN 1, 3 or 5.
				if (iInactivity_timeout > 0 && timeVariant >= timeout || 	
						iInactivity_timeout == -1 && timeVariant >= timeout && 
						( iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5 ) ) {
					EASSync.bPinEntry = true;

					// A wipe counter of -1 is replaced with 3; any other value is kept.
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(currentContext,
							PausePinEntry.class);
					// Request code 25 comes back to onActivityResult, which finishes this screen
					// if a wipe was flagged meanwhile.
					startActivityForResult(iAccount, 25);
				}
			}
			else {
				// REMEMBER_PIN 0 always prompts. 24 prompts when LAST_LOGIN differs from today's
				// day of month. 1, 3 and 5 prompt once the timeout has elapsed.
				if (iPromptPin == 0	|| 
						( iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) )	||
							timeVariant >= timeout && ( iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5 ))
				{
					EASSync.bPinEntry = true;

					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(currentContext,
							PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			}	

		} finally {
			if (acd != null) {
				acd.close();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			eventcount = 0;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		eventcount = 0;
		try {
			// dismissDialog throws if dialog 19 was never shown, so the failure is ignored.
			dismissDialog(19);
		} catch (Exception e) {
		}
		// Captured here because onDestroy needs to know whether the activity was finishing.
		isFinish = isFinishing();
		if (mPopup != null) {
			try {
				mPopup.dismiss();
			} catch (Exception e) {

			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Paired with the registration in onResume. Unregistering a receiver that is not
			// registered throws, hence the catch.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
		eventcount = 0;
		log("onResume*******************@@");
		if (CollectionSyncUtils.mytimer != null) {
			CollectionSyncUtils.mytimer.cancel();
			CollectionSyncUtils.mytimer = null;
		}
		try {
			dismissDialog(19);
		} catch (Exception e) {
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);
		if (account != null) {
			log("emsil " + account.getEmailAddress());
		}
		log("selectedAccount " + AccountUtils.selectedAccount);
		// When the account has not changed, events are not reloaded. The receivers above are still
		// registered.
		if (account != null) {
			if (account.getEmailAddress().equalsIgnoreCase(
					AccountUtils.selectedAccount)) {
				return;
			}
		}
		mSelection = AccountUtils.selectedAccount;
		CalendarUtil.events = null;
		// The UI thread spins until init finishes. wait is cleared even when init throws, because
		// the exception is caught inside the thread.
		wait = true;
		Thread thread = new Thread() {
			public void run() {
				try {
					init(fromMonth);
				} catch (Exception e) {
				}
				wait = false;

			}
		};
		thread.start();
		getAccountDetails();
		// Blocks until the loader thread has finished
		while (wait) {

		}
		// Runs only after the loader has filled CalendarUtil.events.
		dView.invalidate();

	}

	private synchronized void init(boolean flag) {

		sHour = 8;
		dateHdr = 30;

		// Shows 10 hours when getscrOrientation returns 1 (8 to 18), otherwise 8 hours (8 to 16).
		if (getscrOrientation() == 1) {
			eHour = sHour + 10;
		} else {
			eHour = sHour + 8;
		}

		// date is yyyyMMdd. Characters 4 to 6, for example "03", give 3, which is decremented to 2
		// because Calendar months are zero-based.
		iYear = Integer.parseInt(date.substring(0, 4));
		iMonth = Integer.parseInt(date.substring(4, 6));
		iMonth--;
		iDay = Integer.parseInt(date.substring(6, 8));
		tempCal = Calendar.getInstance();
		tempCal.set(iYear, iMonth, iDay, 8, 0);
		displayDate = EASConstants.conWeekLabel[tempCal.get(Calendar.DAY_OF_WEEK) - 1];
		displayDate += "  " + monthLabel[tempCal.get(Calendar.MONTH)];
		displayDate += " " + tempCal.get(Calendar.DAY_OF_MONTH);
		displayDate += "  " + tempCal.get(Calendar.YEAR);
		log("fromMonth@@@@@@@@@@" + fromMonth);
		log("CalendarUtil.events@@@@@@@@@@" + CalendarUtil.events);
		log(" StringUtil.isDPSH@@@@@@@@@@" + StringUtil.isDPSH);
		try {
			getPassingDate();
			// Reloads when no events are cached, when coming from the month view, or when isDPSH
			// is set. isDPSH is cleared first so one request triggers one reload.
			if (CalendarUtil.events == null || fromMonth || StringUtil.isDPSH) {
				StringUtil.isDPSH = false;
				CalendarUtil.readEvents(currentContext, passDate, false,
						AccountUtils.selectedAccount);
				CalendarUtil.readWeekEvents();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void ProgressBarShow() {
		dialog = new ProgressDialog(currentContext);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);

	}

	private void ProgressBarSetMessage(String msg) {
		dialog.setMessage(msg);
		dialog.show();

	}

	private void ProgressBarHide() {
		dialog.dismiss();
		dialog = null;
	}

	@Override
	protected void onDestroy() {
		// The inside-app flag is cleared only when the activity is destroyed without finishing.
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}
		EASController.TOMAINMENU = true;
		super.onDestroy();
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		// Keeps the shown date on the intent under DATE_BEFORE_DESTROY.
		getIntent().putExtra("DATE_BEFORE_DESTROY", date);
		try {
			StringUtil.kill();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.caldayview_addnew).setIcon(
				android.R.drawable.ic_menu_add);
		menu.add(0, 1, 0, R.string.menu_refresh).setIcon(
				R.drawable.ic_menu_refresh);
		menu.add(0, 2, 0, R.string.caldayview_week).setIcon(
				android.R.drawable.ic_menu_week);
		menu.add(0, 3, 0, R.string.caldayview_month).setIcon(
				android.R.drawable.ic_menu_month);
		menu.add(0, 4, 0, R.string.caldayview_search).setIcon(
				android.R.drawable.ic_menu_search);
		menu.add(0, 5, 0, R.string.caldayview_gotodate).setIcon(
				R.drawable.ic_menu_gotodate);
		menu.add(0, 6, 0, R.string.caldayview_show_today).setIcon(
				android.R.drawable.ic_menu_day);		
		menu.add(0, 501, 0, "Universal Calendar").setIcon(
				android.R.drawable.ic_menu_day);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case 0:
			Intent iAddEditEvent = new Intent(currentContext,
					CalendarEventAddEdit.class);
			iAddEditEvent.putExtra("NEW_EVENT_DATE", date);
			startActivityForResult(iAddEditEvent, 1);
			break;
		case 1:
			if(checkForCollection()){
				doCalendarSync();
			}else{
				showDialog("Collection not enabled. Check the required collection from" +
						" the 'What to Sync' option.", getString(R.string.title_calendar_sync));
			}
			break;
		case 2:
			Intent iWeekView = new Intent(currentContext, CalendarWeekView.class);
			iWeekView.putExtra("DAY_VIEW_DATE", date);
			iWeekView.putExtra("FROM_SCREEN", "DAY");
			startActivityForResult(iWeekView, 11);
			break;
		case 3:
			Intent iMonthView = new Intent(currentContext,
					CalendarMonthView.class);
			iMonthView.putExtra("DAY_VIEW_DATE", date);
			startActivityForResult(iMonthView, 12);
			break;
		case 501:
			Intent iSearchOne = new Intent(currentContext,
					UniversalDayView.class);
			// Opens with StringUtil.sCurrentDate rather than this view's date.
			iSearchOne.putExtra("DAY_VIEW_DATE", StringUtil.sCurrentDate);
			startActivityForResult(iSearchOne, 501);
			break;
		case 4:
			Intent iSearch = new Intent(currentContext, SearchEvent.class);
			startActivityForResult(iSearch, 4);
			break;
		case 5:
			showDialog(8);
			break;
		case 6:
			showCurrentDay();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {

		case 8:
			dialog.setTitle(R.string.label_date);
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case 19: {

			ProgressDialog dialog1 = new ProgressDialog(this);
			dialog1.setMessage("Please wait while loading...");
			dialog1.setIndeterminate(true);
			dialog1.setCancelable(true);
			dialog = dialog1;
			break;
		}

		case 8:

			mYear = Integer.parseInt(date.substring(0, 4));
			mMonth = Integer.parseInt(date.substring(4, 6));
			mMonth--;
			mDay = Integer.parseInt(date.substring(6, 8));
			// The year is capped at 2100, the default upper bound of the Android DatePicker.
			if (mYear > 2100) {
				mYear = 2100;
			}
			dialog = new DatePickerDialog(currentContext, mDateSetListener,
					mYear, mMonth, mDay);
			break;
		}

		return dialog;
	}
	


	/**
	 * Returns true only when the settings COLLECTION value contains "CALENDAR". A null value or
	 * any exception gives false.
	 */
	private boolean checkForCollection() {
		Cursor mSettingCursor = null;
		AccountDAO acd = new AccountDAO(currentContext);
		int position = -1;
		String collection=null;		
		try {
				mSettingCursor = acd.select(currentContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode());
				mSettingCursor.moveToFirst();				
				collection = mSettingCursor.getString(mSettingCursor
						.getColumnIndexOrThrow("COLLECTION"));
				mSettingCursor.close();
			if (collection==null) return false;
			position= collection.indexOf("CALENDAR");
			if(position==-1)
				return false;
		} catch (Exception e) {
			e.printStackTrace();				
			return false;
		} finally {
			if (acd != null)
				acd.close();
		}		
		
		return true;
	}

	private void showCurrentDay() {
		Calendar cal = Calendar.getInstance();
		iYear = cal.get(Calendar.YEAR);
		iMonth = cal.get(Calendar.MONTH);
		iMonth += 1;
		iDay = cal.get(Calendar.DAY_OF_MONTH);
		// Builds yyyyMMdd with zero padding, so month 3 and day 7 become "0307" after the year.
		goToDate = "" + iYear;
		if (iMonth < 10) {
			goToDate += "0";
		}
		goToDate += iMonth;
		if (iDay < 10) {
			goToDate += "0";
		}
		goToDate += iDay;

		// Reloads only when today differs from the shown date. The progress screen started with
		// code 9 is closed by the worker thread.
		if (!date.equals(goToDate)) {
			date = goToDate;
			Intent i = new Intent(currentContext, ProgressView.class);
			i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
			i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
			startActivityForResult(i, 9);
			Thread thread = new Thread() {
				public void run() {
					getDisplayDateAndEvents();
					finishActivity(9);
				}
			};
			thread.start();
		}
		goToDate = null;
	}

	private void getDisplayDateAndEvents() {
		iYear = Integer.parseInt(date.substring(0, 4));
		iMonth = Integer.parseInt(date.substring(4, 6));
		iMonth--;
		iDay = Integer.parseInt(date.substring(6, 8));
		// Reuses tempCal, so init must already have run.
		tempCal.set(iYear, iMonth, iDay);
		displayDate = EASConstants.conWeekLabel[tempCal.get(java.util.Calendar.DAY_OF_WEEK) - 1];
		displayDate += "  " + monthLabel[tempCal.get(java.util.Calendar.MONTH)];
		displayDate += " " + tempCal.get(java.util.Calendar.DAY_OF_MONTH);
		displayDate += "  " + tempCal.get(java.util.Calendar.YEAR);
		getPassingDate();
		CalendarUtil.readEvents(currentContext, passDate, false,
				AccountUtils.selectedAccount);
		CalendarUtil.readWeekEvents();
		refBuffer = true;
		// postInvalidate because this runs off the UI thread.
		dView.postInvalidate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			EASSync.flgOnPause = false;
			// A pending wipe finishes the screen whatever request returned.
			if (PolicyHandler.flgWipe) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
				finish();
				return;
			}
			switch (requestCode) {
			case 1:
				if (PolicyHandler.flgWipe) {
					finish();
					return;
				}
				if (resultCode == RESULT_OK) {
					refreshView();
				}
				break;

			case 3:
				if (PolicyHandler.flgWipe) {
					finish();
					return;
				}
				if (resultCode == RESULT_OK) {
					refreshView();
				}
				break;
			case 4:
				if (resultCode == RESULT_OK) {
					refreshView();
				}
				break;
			case 7: {
				// A cancelled progress screen or a wipe skips the refresh.
				if (PolicyHandler.flgWipe || EASSync.mIsProgressBarCancelled) {
					return;
				}else{
					refreshView();
				}
				break;
			}
			case 11:
				if (resultCode == RESULT_OK) {
					refreshView();
				}
				else{
					finishActivity(9);
					if(intent != null && intent.getBundleExtra("FROM_SCREEN") != null){
						intent.getBundleExtra("FROM_SCREEN").equals("MONTH");
					}
					finish();
				}
				break;
			case 501:				
				refreshView();
				if (resultCode == RESULT_OK) {
					refreshView();
				}
				break;
			case 12:
				if (resultCode == RESULT_OK) {
					refreshView();
				}
				else{
					finish();
				}
				break;
			case 25: {
				if (PolicyHandler.flgWipe) {
					try {
						unregisterReceiver(mReceiver);
					} catch (Exception e) {
					}
					finish();
					return;
				}
				break;
			}
			default:
				break;
			}				
		} catch (Exception e) {
		}

	}
	
	private void refreshView(){
		Intent i = new Intent(currentContext, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, 9);
		Thread thread = new Thread() {
			public void run() {
				try {
					getPassingDate();
					CalendarUtil.readEvents(currentContext, passDate, false,
							AccountUtils.selectedAccount);
					CalendarUtil.readWeekEvents();
					refBuffer = true;
					iPosition = null;
					iEventPosition = null;
					
					// Position tables are rebuilt empty with 24 entries before the redraw.
					iPosition = new String[24][2];
					iEventPosition = new String[24];

					serverId = "";
					dView.postInvalidate();
					StringUtil.isDPSH = false;
				} catch (Exception e) {
					
				} finally {
					// In finally so the progress screen closes even when loading fails.
					finishActivity(9);
				}
			}
		};
		thread.start();
	}

}
