/*
 * Shows one month as a six-row, seven-column grid of dates with event subjects in each day, and
 * lets the user pick a day to open the day, week, add-event and search screens. The shared
 * `calendar` field holds the selected date. `initMonthDate` turns it into `dateboard` using
 * `getStartDate`, `getNoOfDaysinMonth` and `storeDate`. `fillEventDetails` loads `eventsBuffer`
 * and `daysubs` through `CalendarUtil`, and `DemoView.onDraw` paints all of these and records each
 * cell's rectangle in `iPosition` for tap and long-press hit tests. Every month reload runs on a
 * worker thread while a `ProgressView` screen started with request code `MONTH_PROGRESS_BAR` is
 * shown, and the thread closes it with `finishActivity`. `onPause` stamps the time, and the next
 * `onResume` calls `pause()`, which may ask for the PIN again.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/* Implements month UI activity
 * 
 */
public class CalendarMonthView extends Activity implements
GestureDetector.OnGestureListener,
View.OnClickListener,
View.OnCreateContextMenuListener{
	/**
	 * Receives every touch from onTouchEvent and calls back into onFling, onLongPress and
	 * onSingleTapUp on this activity.
	 */
	private GestureDetector gestureScanner;
	/**
	 * A fling must travel more than this many pixels along one axis before onFling changes the
	 * month.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	/**
	 * The fling speed on the same axis must also exceed this many pixels per second.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Options menu ids; SEARCH_ID is also the request code for the search screen, so
	 * onActivityResult matches it.
	 */
	private final int ADD_ID = Menu.FIRST;
	private final int DAY_ID = Menu.FIRST + 1;
	private final int WEEK_ID = Menu.FIRST + 2;
	private final int GO_TODATE_ID = Menu.FIRST + 3;
	private final int SEARCH_ID = Menu.FIRST + 4; 
	/**
	 * Context menu ids, handled by onMenuItemClick, which only shows a toast.
	 */
	private final int AddEvent=4;
	private final int DayView=5;
	/**
	 * Request code for the ProgressView screen; worker threads close it with finishActivity, and
	 * onActivityResult treats code 11 as needing no action.
	 */
	private final int MONTH_PROGRESS_BAR=11;
	/**
	 * Indexed by column, so column 0 is Sunday, matching Calendar.DAY_OF_WEEK minus 1.
	 */
	private static String[] weekLabel = { "Sun", "Mon", "Tue", "Wed", "Thu",  "Fri", "Sat" },
	btnLbl = { " Add", " Today", " week", "Goto" };

	
	/**
	 * Row (Y) and column (X) in dateboard of the highlighted cell; key, tap and long-press
	 * handlers move them together with calendar.
	 */
	private int iMovingX, iMovingY;
	private int touchX = 0, touchY = 0;
	/**
	 * Set while the long-press dialog is open so a second long press cannot stack another one;
	 * cleared on cancel, on choosing an option and in onActivityResult.
	 */
	private boolean doubleTrigger = false;

	 
	private static HashMap<String, String> daysubs = null;
	Context curContxt;
	DemoView demoview, demoviewMenu;
	private LinearLayout caldaylayout;
	/**
	 * Request codes for child screens; DatePickerDialog is a dialog id, so sharing the value 1
	 * with reqWeek does not clash.
	 */
	private final int reqAdd = 0;
	private final int DatePickerDialog = 1;
	private final int reqWeek = 1, reqDay = 2;
	/**
	 * Copied from isFinishing() in onPause so onDestroy can tell a user exit from the system
	 * destroying the screen.
	 */
	private boolean isFinish;

	private String sDate, sYear, sMonth, sDay;
	private int nextDay;
	/**
	 * Grid cells of day 1 and of the last day; the D-pad handlers compare the moved selection
	 * against them to detect leaving the month.
	 */
	private int firstRow, firstColumn, lastRow, lastColumn, lastDate;
	private String[] conWeekLabel = { "Sunday", "Monday", "Tuesday",
			"Wednesday", "Thursday", "Friday", "Saturday" };
	private int mYear = 0, mMonth = 0, mDay = 0;
	private String[] monthLabel = { "January", "February", "March",
			"April", "May", "June", "July", "August", "September",
			"October", "November", "December" };
	/**
	 * iDays is the number of blank cells before day 1, iMarginGap is the day whose cell becomes
	 * firstRow and firstColumn, and focusDay is the day storeDate should select, reset to 0 once
	 * placed.
	 */
	private int iDays, iDays_Fixed = 7, iMarginGap = 1, iMonth, focusDay = 0, ht = 0;
	private int whichday = 0;
	/**
	 * Six weeks by seven days; a cell holds 0 when it lies outside the month.
	 */
	private int[][] dateboard = null;
	/**
	 * One entry per drawn date cell, holding left, top and day number; onDraw fills them in
	 * row-major order.
	 */
	private float[][] iPosition = new float[42][3];
	private int cMovingX = -1, cMovingY = -1;
	private String pDate = "", bunDate = "";
	/**
	 * The selected date. Both the UI thread and the worker threads change it, and every date
	 * passed to other screens comes from it through calDate.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Today's date, captured once when the activity is created and used only for the today
	 * highlight.
	 */
	private int presentDate = calendar.get(Calendar.DATE), presentMonth = calendar
	.get(Calendar.MONTH), presentYear = calendar.get(Calendar.YEAR);
	/**
	 * Measured view size; width also positions the right-arrow tap zone in onSingleTapUp.
	 */
	private float width = 0, height = 0;
	private int[] days = new int[42];
	/**
	 * xpos and ypos are the cell width and height. dateGridst is the height of the header, 30 px
	 * of title bar plus 30 px of weekday strip.
	 */
	private float xpos = 0, ypos = 0, dateGridst = 60;
	private int[] eventsBuffer = null;
	private ProgressDialog pgDialog = null;	
	/**
	 * Wall-clock milliseconds at the last onPause; pause() subtracts it from the current time.
	 */
	private long pauseTimeout = 0L;
	/**
	 * True after a SCREEN_OFF broadcast; pause() checks it and clears it.
	 */
	private boolean flgScreen = false;

	
	/**
	 * Tracks whether the screen is
	 * off or
	 * on
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		// Registered in onResume for both SCREEN_ON and SCREEN_OFF.
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {

				flgScreen = true;

			}else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {

				flgScreen = false;

			}

		}

	};
	
	/**
	 * Closes the screen on remote wipe of the device
	 */  
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {

		// Registered in onResume for the remote-wipe action and unregistered in onStop.
		@Override
		public void onReceive(Context context, Intent intent) {
			
			finish();

			StringUtil.flgInsideApp = false;

			if (EASSync.iMenuCounter == 3)
				EASSync.iMenuCounter = 1;

		}

	};


	/**
	 * Restores the selected date from the extras, shows the progress screen, builds the grid and
	 * loads events on a worker thread, and attaches the drawing view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EASSync.flgOnPause = false;
		curContxt = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		gestureScanner = new GestureDetector(this);



		// DATE_BEFORE_DESTROY takes precedence over DAY_VIEW_DATE; both are yyyyMMdd strings.
		Bundle bundle = this.getIntent().getExtras();

		setContentView(R.layout.calendar_dayview);
		caldaylayout = (LinearLayout) findViewById(R.id.calView);

		if (bundle != null) {
			try { 
				if (bundle.getString("DATE_BEFORE_DESTROY") != null)
					bunDate = bundle.getString("DATE_BEFORE_DESTROY");
				else
					bunDate = bundle.getString("DAY_VIEW_DATE");


				// Characters 0-3 are the year, 4-5 the month (minus 1 because Calendar months
				// start at 0), and 6-7 the day; any parse error is swallowed and today stays
				// selected.
				calendar.set(Integer.parseInt(bunDate.substring(0, 4)),
						Integer.parseInt(bunDate.substring(4, 6)) - 1, Integer
						.parseInt(bunDate.substring(6, 8)));
			} catch (Exception e) {
			}
		}


		Intent i = new Intent(CalendarMonthView.this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, MONTH_PROGRESS_BAR);
		
		// initMonthDate and fillEventDetails are synchronized on the activity, the same lock
		// onDraw takes, so a draw sees each of them either before or after it runs.
		new Thread() {
			public void run() {
				initMonthDate();
				fillEventDetails(); 	
				finishActivity(MONTH_PROGRESS_BAR);
			}
		}.start();



		// The grid is drawn by this view inside the calView layout.
		demoview = new DemoView(curContxt);

		demoview.setBackgroundColor(Color.WHITE);
		caldaylayout.addView(demoview);
		
		

	}//End of onCreate() method
	
	/**
	 * Reads the account row to decide whether to show PausePinEntry (request code 25) after the
	 * app has been in the background.
	 */
	void pause(){
		AccountDAO acd = new AccountDAO(this);
		Cursor mAccountCursor = null;
		try {
			  mAccountCursor = acd.select(this,"DB_EAS_ACCOUNT"+AccountUtils.ihashCode());
			  mAccountCursor.moveToFirst();
			  String sLastLogin =  mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			  int iPromptPin =  mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			  int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			  String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
		      long timeout = 0;
		      
		      // A positive INACTIVE_TIME is in minutes for server type "2.5" and in seconds
		      // otherwise; for example 5 gives 300000 ms with "2.5" and 5000 ms otherwise.
		      if(iInactivity_timeout > 0){
			  
					if (sServerType.equals("2.5")) {

						timeout = iInactivity_timeout * 60 * 1000;

					} else {

						timeout = iInactivity_timeout * 1000;

					}
		      
		      }else{
		    	  
		    	  // Without an inactivity time, REMEMBER_PIN values 1, 3 and 5 are minutes; for
		    	  // example 3 gives 180000 ms.
		    	  if(iPromptPin == 1 || iPromptPin==3 || iPromptPin == 5){
		    		  
		    		  timeout = iPromptPin * 60 * 1000;
		    	  }
		    	  
		      }
		  
			  mAccountCursor.close();
				  
				Calendar cal = Calendar.getInstance();

				long timeVariant = cal.getTimeInMillis() - pauseTimeout;

				// If the screen went off, the prompt appears when a positive inactivity time has
				// elapsed, or when INACTIVE_TIME is -1 and the REMEMBER_PIN minutes have elapsed.
				if (flgScreen) {

					flgScreen = false;

					if ((iInactivity_timeout > 0 && timeVariant >= timeout
							|| iInactivity_timeout == -1
							&& timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5))){

						// These EASSync flags are set before every PIN screen launch in this
						// method.
						EASSync.bPinEntry = true;

						if (EASSync.iDeviceWipe == -1) {
							EASSync.iDeviceWipe = 3;
						}

						EASSync.iPass_Exp = 1;

						Intent iAccount = new Intent(this, PausePinEntry.class);

						startActivityForResult(iAccount, 25);

					} 
				} else if ((iPromptPin == 0)
						|| (iPromptPin == 24 && !sLastLogin.equals(String
								.valueOf(cal.get(Calendar.DAY_OF_MONTH))))
								|| ((timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)))) {

					// With the screen left on, the prompt appears when REMEMBER_PIN is 0, when it
					// is 24 and LAST_LOGIN differs from today's day of month, or when it is 1, 3
					// or 5 and that many minutes have elapsed.
					EASSync.bPinEntry = true;

					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}

					EASSync.iPass_Exp = 1;

					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
		}
		catch (Exception e) {
			// An empty cursor makes the column reads throw; the error is printed and no prompt is
			// shown.
			e.printStackTrace();
		}finally {
			// Closes the cursor if the exception skipped the earlier close, then the DAO.
			if (mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if (acd != null) {
				acd.close();	
			}
		}
 


	}

	/**
	 * Sets EASSync.flgOnPause so the next onResume runs pause(), unless onActivityResult clears it
	 * first when a child screen returns.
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
	 * The wipe receiver is dropped here; mReceiver is dropped in onDestroy or on the back key.
	 * Errors from a receiver that is not registered are ignored.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		try
		{
			unregisterReceiver(mWipeReceiver);
		}catch(Exception e){
		}

	}



	/**
	 * Receivers are registered again on every resume; mReceiver gets one registration per screen
	 * action.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(
				"android.intent.action.SCREEN_ON");
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(
				"android.intent.action.SCREEN_OFF");
		registerReceiver(mReceiver, filter1);


		// onActivityResult runs before onResume and clears the flag, so coming back from this
		// app's own child screens does not trigger the PIN check.
		if (EASSync.flgOnPause) {

			EASSync.flgOnPause = false;

			pause();
		}


	}
		
	@Override
	protected void onDestroy() {
		// Only a destroy that was not a user finish clears StringUtil.flgInsideApp.
		if(!isFinish)
			StringUtil.flgInsideApp = false;

		super.onDestroy();
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {

		}

		// Writes the selected date into this activity's intent under the key onCreate reads first.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		this.getIntent().putExtra("DATE_BEFORE_DESTROY",
				sdf.format(calendar.getTime()));
	}

	/**
	 * Touches on the activity are handled only as gestures.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureScanner.onTouchEvent(event);
	}

	/**
	 * Builds the month key yyyyMM01 (month index 2 gives "03"), reads that month's events for the
	 * selected account, then takes the month buffer and the day subjects before CalendarUtil's
	 * subjects are cleared.
	 */
	private synchronized void fillEventDetails() {
		String sDate = "" + calendar.get(Calendar.YEAR);
		int iMonth = calendar.get(Calendar.MONTH);
		iMonth++;
		if (iMonth < 10) {
			sDate += "0";
		}

		sDate += iMonth;

		sDate += "01";
		CalendarUtil.readEvents(curContxt, sDate, true, AccountUtils.selectedAccount); 
		eventsBuffer = null;

		if (eventsBuffer != null) {
			eventsBuffer = null;
		}
		eventsBuffer = CalendarUtil.getEventMonthBuffer(sDate);
		if (daysubs != null) {
			daysubs = null;
		}

		daysubs = CalendarUtil.getdaysSubjects();
		CalendarUtil.clearSubjects();

	}

	/**
	 * iDays is the weekday of day 1 minus 1: a Sunday start gives 0 and a Saturday start gives 6.
	 * storeDate needs iDays, lastDate and focusDay, so it must run last.
	 */
	public synchronized void initMonthDate() {

		focusDay = calendar.get(Calendar.DAY_OF_MONTH);

		iDays = getStartDate() - 1;
		lastDate = getNoOfDaysinMonth(calendar.get(Calendar.MONTH));
		storeDate();
	}

	/**
	 * Fills the 6x7 board row by row; a cell gets a date only after iDays blanks and until
	 * lastDate. Example: with 30 days starting on Wednesday, iDays is 3, day 1 sits at row 0
	 * column 3, and day 30 sits at cell 32, row 4 column 4.
	 */
	public void storeDate() {
		if (dateboard != null) {
			dateboard = null;
		}

		dateboard = new int[6][iDays_Fixed];
		whichday = 0;

		this.pDate = "" + calendar.get(Calendar.YEAR);
		if (this.iMonth < 10) {
			pDate += "0";
		}
		pDate += calendar.get(Calendar.MONTH);
		cMovingX = -1;
		cMovingY = -1;
		nextDay = 1;
		for (int p = 0; p < 6; p++) {
			for (int q = 0; q < iDays_Fixed; q++) {
				if (whichday < iDays || nextDay > lastDate) {
					dateboard[p][q] = 0;
				} else {
					dateboard[p][q] = nextDay;
					// The selection starts on day 1 and moves to focusDay when that cell is
					// reached; focusDay is always a day of this month.
					if (dateboard[p][q] == iMarginGap) {
						firstRow = p;
						firstColumn = q;
						iMovingX = q;
						iMovingY = p;
					}
					if (focusDay != 0) {
						if (dateboard[p][q] == focusDay) {
							iMovingX = q;
							iMovingY = p;
							focusDay = 0;
						}
					}
					if (pDate.equals(calendar.get(Calendar.YEAR)
							+ calendar.get(Calendar.MONTH))) {
						if (nextDay == calendar.get(Calendar.DATE)) {
							cMovingX = q;
							cMovingY = p;
						}
					}
					// lastRow also sets how many rows onDraw spreads over the view height.
					if (dateboard[p][q] == lastDate) {
						lastRow = p;
						lastColumn = q;
					}

					nextDay++;
				}
				whichday++;
			}
		}
	}

	/**
	 * Formats the selected date as M/d/yyyy, parses it back, moves to day 1 and returns
	 * Calendar.DAY_OF_WEEK (1 for Sunday through 7 for Saturday); it returns 0 only if parsing
	 * fails.
	 */
	public int getStartDate() {
		int weekday = 0;
		Date date;
		int iDateh = calendar.get(Calendar.DATE);
		int iMonthh = calendar.get(Calendar.MONTH);
		iMonthh++;
		int iYearr = calendar.get(Calendar.YEAR);
		String sample = Integer.toString(iMonthh) + "/"
		+ Integer.toString(iDateh) + "/" + Integer.toString(iYearr);
		SimpleDateFormat sdformat = new SimpleDateFormat("MM/dd/yyyy");
		try {
			date = sdformat.parse(sample);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.set(Calendar.DATE, 1);

			weekday = cal.get(Calendar.DAY_OF_WEEK);


		} catch (ParseException e) {
			e.printStackTrace();
		}
		return weekday;
	}
 
	/**
	 * Takes a zero-based month. February uses the Gregorian leap rule on calendar's current year,
	 * so 2000 gives 29 and 1900 gives 28; unknown values fall to 31.
	 */
	public int getNoOfDaysinMonth(int month) {

		int i = 0;
		switch (month) {
		// January,March,May,July,August,October,December  31 days
		default:
		case 0:
		case 2:
		case 4:
		case 6:
		case 7:
		case 9:
		case 11:
			i = 31;
			break;
			// February 28 days Or 29 days For Leap Years
		case 1:
			if ((calendar.get(Calendar.YEAR) % 4 == 0)
					&& (calendar.get(Calendar.YEAR) % 100 != 0)
					|| (calendar.get(Calendar.YEAR) % 400 == 0)) {
				i = 29;
			} else {
				i = 28;
			}
			break;
			// April,June,September,November 30 days
		case 3:
		case 5:
		case 8:
		case 10:
			i = 30;
			break;
		}
		return i;
	}

	/**
	 * Creates the dialog without showing it; ProgressBarSetMessage and ProgressBarHide use
	 * pgDialog, so this must be called first.
	 */
	private void ProgressBarShow() {

		pgDialog = new ProgressDialog(CalendarMonthView.this);
		pgDialog.setIndeterminate(true);
		pgDialog.setCancelable(false);

	}

	@SuppressWarnings("unused")
	private void ProgressBarSetMessage(String msg) {

		pgDialog.setMessage(msg);
		pgDialog.show();

	}

	@SuppressWarnings("unused")
	private void ProgressBarHide() {

		pgDialog.dismiss();
		pgDialog = null;

	}

	/**
	 * Each D-pad move shifts calendar by the same number of days as the highlight. When the
	 * highlight leaves the month's cells, changeMonth rebuilds the grid around calendar, which is
	 * already in the adjacent month, and focusDay re-selects it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back drops the screen receiver and the shared event cache, then default handling closes
		// the screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			
			try {

				unregisterReceiver(mReceiver);

			} catch (Exception e) {

			}
			CalendarUtil.events=null;
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

			// Opened for a result because onActivityResult finishes this screen when the day view
			// returns.
			Intent iDayView = new Intent(curContxt, CalendarDayView.class);
			iDayView.putExtra("DAY_VIEW_DATE", calDate());
			iDayView.putExtra("FROM_SCREEN", "MONTH");
			startActivityForResult(iDayView, reqDay);

		}else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

			// Example: last day at row 4 column 4 and the highlight at row 3 column 5 (day 24 when
			// the month starts on Wednesday). Down gives row 4 column 5, past lastColumn, and
			// calendar moves to day 1 of the next month.
			iMovingY++;
			calendar.add(Calendar.DATE, 7);
			if (iMovingY > lastRow) {

				changeMonth();

				return super.onKeyDown(keyCode, event);
			} else if (iMovingY == this.lastRow) {
				if (iMovingX > this.lastColumn) {
					changeMonth();
					return super.onKeyDown(keyCode, event);
				}
			}


		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

			// Moving left from column 0 wraps to column 6 of the row above; row -1, or a column
			// before firstColumn on firstRow, means a date before day 1.
			iMovingX--;
			calendar.add(Calendar.DATE, -1);
			if (iMovingX < 0) {
				iMovingX = 6;
				iMovingY--;
			}

			if (iMovingX == 6 && iMovingY == -1) {
				changeMonth();
				return super.onKeyDown(keyCode, event);
			} else if (iMovingY == firstRow) {
				if (iMovingX < firstColumn) {
					changeMonth();
					return super.onKeyDown(keyCode, event);
				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

			// Moving right from column 6 wraps to column 0 of the next row; a row past lastRow, or
			// a column past lastColumn on lastRow, means a date after the last day.
			iMovingX++;
			calendar.add(Calendar.DATE, 1);
			if (iMovingX > 6) {
				iMovingX = 0;
				iMovingY++;
			}
			if (iMovingX == 0 && iMovingY > lastRow) {
				changeMonth();

				return super.onKeyDown(keyCode, event);
			} else {
				if (iMovingX > lastColumn && iMovingY == lastRow) {
					changeMonth();

					return super.onKeyDown(keyCode, event);
				}
			}


		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

			iMovingY--;
			calendar.add(Calendar.DATE, -7);
			// Day 1 is always in row 0 because iDays is at most 6, so row 0 left of firstColumn is
			// the previous month.
			if (iMovingY == 0 && iMovingX < firstColumn) {
				changeMonth();
				return super.onKeyDown(keyCode, event);
			} else if (iMovingY == -1) {
				changeMonth();
				return super.onKeyDown(keyCode, event);
			}


		} 

		// Reached only when the selection stays inside the month; the month-change paths return
		// early and their worker thread posts the redraw.
		demoview.invalidate();

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does not move calendar itself; callers set the new date first, and this only rebuilds and
	 * reloads for it.
	 */
	public void changeMonth() {
		Intent i = new Intent(CalendarMonthView.this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, MONTH_PROGRESS_BAR);
		
		new Thread() {
			public void run() {
				initMonthDate();
				fillEventDetails();
				demoview.postInvalidate();
				finishActivity(MONTH_PROGRESS_BAR);
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, ADD_ID, 0, "New").setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, DAY_ID, 0, "Day").setIcon(android.R.drawable.ic_menu_day);
		menu.add(0, WEEK_ID, 0, "Week")
		.setIcon(android.R.drawable.ic_menu_week);
		menu.add(0, GO_TODATE_ID, 0, "Select Date")
		.setIcon(R.drawable.ic_menu_gotodate);
		menu.add(0, SEARCH_ID, 0, "Event Search")
		.setIcon(android.R.drawable.ic_menu_search);

		return true;
	}

	/**
	 * Day replaces this screen, while Week and Add wait for a result. Go To Date caps the year at
	 * 2100 before showing the picker.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case ADD_ID:
			Intent iAddEvent = new Intent(curContxt,
					CalendarEventAddEdit.class);
			iAddEvent.putExtra("NEW_EVENT_DATE", calDate());

			startActivityForResult(iAddEvent, reqAdd);

			break;

		case WEEK_ID:
			Intent iWeekView = new Intent(curContxt, CalendarWeekView.class);
			iWeekView.putExtra("DAY_VIEW_DATE", calDate());
			startActivityForResult(iWeekView, reqWeek);

			break;

		case DAY_ID:
			Intent iDayView = new Intent(curContxt, CalendarDayView.class);
			iDayView.putExtra("DAY_VIEW_DATE", calDate());
			iDayView.putExtra("FROM_SCREEN", "MONTH");
			finish();
			startActivity(iDayView);
			break;

		case GO_TODATE_ID:
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DATE);
			if (mYear > 2100)
				mYear = 2100;

			showDialog(DatePickerDialog);
			break;

		case SEARCH_ID:

			Intent iSearch = new Intent(curContxt, SearchEvent.class);
			startActivityForResult(iSearch, SEARCH_ID);
			break;

		}

		return super.onContextItemSelected(item);
	}

	/* Set Date picker */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// The picked date becomes the selection; initMonthDate then places the highlight on that
		// day.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			calendar.set(mYear, mMonth, mDay);

			Intent i = new Intent(CalendarMonthView.this, ProgressView.class);
			i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
			i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
			startActivityForResult(i, MONTH_PROGRESS_BAR);
			
			new Thread() {
				public void run() {
					initMonthDate();
					fillEventDetails();

					demoview.postInvalidate();

					finishActivity(MONTH_PROGRESS_BAR);
				}
			}.start();

		}
	};		

	/**
	 * Only id 1 builds a dialog; onPrepareDialog refreshes its date every time it is shown.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DatePickerDialog:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);

		}
		return null;
	}

	// for getting Date format into string of yyyyMMdd
	public String calDate() {
		// Month and day are padded to two digits but the year is not; month index 0 and day 5 give
		// the year followed by "0105".
		int iretDate;
		String retDate = "";
		iretDate = calendar.get(Calendar.YEAR);
		retDate += iretDate;
		iretDate = calendar.get(Calendar.MONTH);
		iretDate++;
		if (iretDate < 10)
			retDate += "0";
		retDate += iretDate;
		iretDate = calendar.get(Calendar.DATE);
		if (iretDate < 10)
			retDate += "0";
		retDate += iretDate;
		return retDate;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DatePickerDialog:
			dialog.setTitle(R.string.label_date);
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * Clears flgOnPause so the next onResume skips the PIN check, then finishes on a pending wipe
	 * or handles the result by request code; any exception is swallowed.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		
		try{
		EASSync.flgOnPause = false;
		
		if(PolicyHandler.flgWipe)
		{
			try
			{
				unregisterReceiver(mReceiver);
			}
			catch (Exception e) {

			}
			finish();
		}
		else
		{
			doubleTrigger = false;
			switch (requestCode) {

			// A saved new event reloads the month so it appears in the grid.
			case reqAdd:

				if (resultCode == Activity.RESULT_OK) {
					EASSync.flgOnPause = false;
					refreshContent();
				}
				break;
			// Passes a successful week-view result up to this screen's caller and closes this
			// screen.
			case reqWeek:
				if (resultCode == Activity.RESULT_OK) {
					setResult(Activity.RESULT_OK);
				}

				this.finish();
				break;
			case reqDay:
				this.finish();
				break;
			case SEARCH_ID:
				if (resultCode == Activity.RESULT_OK) {
					refreshContent();
				}
				break;
				case 11:
						
				break;
				
			// Back from the PIN screen; a wipe raised meanwhile closes this screen.
			case 25:
				
				
				if(PolicyHandler.flgWipe)
				{
					try
					{
						unregisterReceiver(mReceiver);
					}
					catch (Exception e) {

					}
					finish();
				}
				
			break;

			// Any other request code closes this screen whatever the result.
			default:

				if (resultCode == Activity.RESULT_OK) {
					finish();
				}

				finish();
				break;
			}
		}
		}catch (Exception e) {

		}

	}// End of onActivityResult() method
	
	
	/**
	 * Rebuilds the current month and reloads its events without changing the selected date.
	 */
	private void refreshContent(){
		
		Intent i = new Intent(CalendarMonthView.this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, MONTH_PROGRESS_BAR);
		
		new Thread() {
			public void run() {
				initMonthDate();
				fillEventDetails();
				
				demoview.postInvalidate();
				finishActivity(MONTH_PROGRESS_BAR);
			}
		}.start();
		
	}

	/**
	 * Draws the whole month screen from the activity's fields.
	 */
	private class DemoView extends View {

		public DemoView(Context context) {
			super(context);

		}

		/**
		 * Holds the activity lock while reading dateboard, eventsBuffer and daysubs. Layout: a 30
		 * px blue title bar with arrows, a 30 px weekday strip, then lastRow + 1 rows sharing the
		 * rest of the height.
		 */
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			synchronized (CalendarMonthView.this) {
			int i, wks, dys, tc, iPrevmnt = 1, iNnxmnth = 1;
			Paint paint = new Paint();
			String s;
			// Length of the previous month for the grey leading numbers; January wraps to
			// December.
			int tmpMonth = calendar.get(Calendar.MONTH), prevMonthDays = 0;
			if (tmpMonth == 0) {
				prevMonthDays = getNoOfDaysinMonth(11);
			} else {
				prevMonthDays = getNoOfDaysinMonth(--tmpMonth);
			}
			width = getMeasuredWidth();
			height = getMeasuredHeight();
			paint.setAntiAlias(true);
			
			int pass = 1;
			xpos = width / 7;
			// Example: height 660 with lastRow 4 gives five rows of 600 / 5 = 120 px.
			ypos = (height - (dateGridst)) / (float) (lastRow + 1);
			RectF r = new RectF();
			r.left = 0;
			r.right = width;
			r.top = 0;
			r.bottom = dateGridst / (float) 2;
			canvas.drawBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.bluebar), null, r, paint);

			r.left = 10;
			r.top = 2;
			r.right = 50;
			r.bottom = dateGridst / (float) 2 - 2;
			canvas.drawBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.arrowleft), null, r, paint);
			r.left = width - 50;
			r.top = 2;
			r.right = width - 10;
			r.bottom = dateGridst / (float) 2 - 2;
			canvas.drawBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.arrowright), null, r, paint);

			paint.setColor(Color.WHITE);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// Computed from the default text size before the title size of 18 is set, and used for
			// the weekday strip fill.
			float tmpSize = (paint.getTextSize() - 2)
					* getResources().getDisplayMetrics().density;
			paint.setTextSize(18);
			paint.setAntiAlias(true);
			paint.setTextAlign(Align.CENTER);

			canvas.drawText(
					monthLabel[calendar.get(Calendar.MONTH)] + " "
					+ Integer.toString(calendar.get(Calendar.YEAR)),
					width / (float) 2, 20, paint);
			paint.setTextSize(tmpSize);
			paint.setAntiAlias(false);
			paint.setColor(Color.rgb(115, 24, 24));
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Align.LEFT);
			canvas.drawRect(0, dateGridst / 2, width, dateGridst, paint);
			for (i = 0; i < 7; i++) {

				paint.setTextSize(15);
				paint.setColor(Color.WHITE);
				paint.setAntiAlias(true);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				canvas.drawText(weekLabel[i], (xpos * i) + 10,
						dateGridst - 10, paint);
				paint.setAntiAlias(false);
			}
			paint.setColor(Color.LTGRAY);
			paint.setStyle(Paint.Style.STROKE);
			tc = 0;
			canvas.drawLine(0, dateGridst, width, dateGridst, paint);
			// pass is the 1-based row number, always dys + 1.
			for (dys = 0; dys < 6; dys++) {
				for (wks = 0; wks < 7; wks++) {
					if (dateboard[dys][wks] != 0) {

						// Selected (gold) wins over today (green), which wins over plain grey.
						if (wks == iMovingX && dys == iMovingY) {
							paint.setColor(Color.rgb(255, 215, 0));
						} else if (dateboard[dys][wks] == presentDate
								&& calendar.get(Calendar.MONTH) == presentMonth
								&& calendar.get(Calendar.YEAR) == presentYear) {

							paint.setColor(Color.rgb(200, 230, 81));
						} else {
							paint.setColor(Color.LTGRAY);
							paint.setAlpha(2184);
						}

						// tc counts only cells that hold a date, so after the increment it equals
						// that cell's day number.
						iPosition[tc][0] = (xpos * (wks)) + 0.5f;
						iPosition[tc][1] = (ypos * (pass - 1)) + dateGridst + 0.5f;
						iPosition[tc][2] = dateboard[dys][wks];
						tc++;



						paint.setStyle(Paint.Style.FILL);
						canvas.drawRect((xpos * (wks)) + 0.5f, (ypos * (pass - 1)) + dateGridst+ 0.5f, (xpos * (wks)) + xpos - 0.5f, (ypos* (pass - 1))+ ypos + dateGridst - 0.5f, paint);
						paint.setColor(Color.rgb(105, 183, 209));

						// The left eighth of the cell is a blue strip; subjects are drawn to its
						// right and clipped to xtext2. With xpos 100 in column 0, xtext is 12 and
						// xtext2 is 75.5.
						float xtext = (xpos * (wks)) + xpos/8 - 0.5f;
						float xtext2 = ((xpos * (wks)) + xpos - 0.5f)-xtext-12;
						log("xtext2---->"+xtext2);
						// The strip runs from 5 px below the cell top to 30 px above the cell
						// bottom.
						canvas.drawRect((xpos * (wks)) + 2, (ypos * (pass - 1)) + dateGridst + 5, xtext - 0.5f,	(ypos * (pass - 1)) + ypos + dateGridst - 30, paint);
						paint.setTextSize(20);
						paint.setColor(Color.rgb(49, 79, 79));
						paint.setAntiAlias(true);
						paint.setTypeface(Typeface.DEFAULT);
						// ypos * pass + 50 equals the cell top plus ypos minus 10, so the day
						// number sits 10 px above the cell bottom.
						canvas.drawText(
								Integer.toString(dateboard[dys][wks]),
								(xpos * (wks)) + 15, (ypos * (pass)) + 50,
								paint);
						paint.setAntiAlias(false);

						
						// eventsBuffer[day] == day marks a day with events. A null buffer, an
						// index past its end or a missing map entry throws here and the cell shows
						// no subjects.
						try {
							if (eventsBuffer[tc] == dateboard[dys][wks]) {
								paint.setColor(Color.BLACK);
								paint.setTextSize(12);
								paint.setTypeface(Typeface.DEFAULT);
								paint.setAntiAlias(true);
								boolean printonce = false;
								if (daysubs != null) {
									String subject = (String) daysubs
									.get(((Integer) eventsBuffer[tc]).toString());
									String stemp[] = null;
									String subjects[] = null;
									if (subject.indexOf(31) > 0) {
										subjects = ((String) daysubs
												.get(((Integer) eventsBuffer[tc])
														.toString()))
														.split("\u001f");
									} else {
										subjects = new String[1];
										subjects[0] = subject;
									}

									if (subjects != null) {

										for (i = 0; i < subjects.length; i++) {

											if (subjects[i].indexOf(30) > 0) {
												stemp = subjects[i]
												                 .split("\u001e");
											} else {
												stemp = new String[1];
												stemp[0] = subjects[i];
											}

											short sh = -1;
											String subj = "";
											if (stemp.length > 1) {
												try {
													sh = (short) Integer
													.parseInt(stemp[0]);
												} catch (NumberFormatException e) {
												}
												subj = stemp[1];
											} else {
												sh = 1;
												subj = stemp[0];
											}
											// Cuts the subject to the characters that fit in
											// xtext2 and appends "..".
											if (paint.measureText(subj) > xtext2) {
												subj = subj.substring(0, paint
														.breakText(subj, true,
																xtext2, null))
																+ "..";
											}
											// Subject lines are 15 px apart, starting 5 px below
											// the cell top, with each baseline 10 px lower.
											float y = ((ypos * (pass - 1) + dateGridst) + 5)
											+ (i * 15); 
											// Once a line would reach the lower part of the cell,
											// it draws "(+n)" once with the events left, counting
											// the current one: with 4 events overflowing at i = 2
											// it shows "(+2)".
											if ((y + 30) >= ((ypos * (pass - 1)) + ypos + dateGridst- 30)) {
												if (!printonce) {

													printonce = true;
													paint.setColor(Color.BLACK);

													canvas.drawText(
															"(+"
															+ (subjects.length - i)
															+ ")", xtext + 2,
															y + 10, paint);
												}
											} else {
												paint.setColor(Color.BLACK);

												canvas.drawText(subj,
														xtext + 2, y + 10,
														paint);
											}

											// Divides the blue strip into 24 equal steps and draws
											// a tick sh steps down; with ypos 120 the strip is 85
											// px tall, so sh 12 lands about 42.5 px below its top.
											if (sh > -1) 
											{

												float y1 = (((ypos * (pass - 1))
														+ ypos + dateGridst - 30) - ((ypos * (pass - 1))
																+ dateGridst + 5)) / 24f;
												y1 = (ypos * (pass - 1))
												+ dateGridst
												+ 5
												+ (sh * y1);

												paint.setColor(Color.rgb(64,
														14, 2));
												canvas.drawLine((xpos * (wks))
														+ 2, y1, xtext - 0.5f,
														y1, paint);
											}
										}
									}
								}
							}
						} catch (Exception e) {

						}
					} else {
						// Blank cells get grey numbers only in the first and last grid rows: the
						// first row counts up to the previous month's end (31 days with iDays 3
						// gives 29, 30, 31), and the last row counts 1, 2, 3 and onward.
						if (pass == 1 || pass == lastRow + 1) {
							if (iDays != 0 && pass == 1) {
								paint.setColor(Color.rgb(211, 211, 211));
								paint.setTextSize(20);
								paint.setTypeface(Typeface.DEFAULT);
								paint.setAntiAlias(true);
								canvas
								.drawText(
										Integer
										.toString((prevMonthDays - iDays)
												+ iPrevmnt++),
												(xpos * (wks)) + 5,
												(ypos * (pass))
												+ 50, paint);
								paint.setAntiAlias(false);
							} else {
								if (pass == lastRow + 1) {
									paint.setColor(Color.rgb(211, 211, 211));
									paint.setAntiAlias(true);
									paint.setTypeface(Typeface.DEFAULT);
									canvas.drawText(Integer
											.toString(iNnxmnth++), (xpos * (wks))
											+ 5, (ypos * (pass)) + 50,
											paint);
									paint.setAntiAlias(false);
								}
							}
						}
					}
				}
				pass++;
			}
			}
		}

		/**
		 * Offers the same two ids the activity's onMenuItemClick handles.
		 */
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {

			menu.add(0, AddEvent, 0, "Add Event").setIcon(
					android.R.drawable.ic_menu_add);
			menu.add(0, DayView, 0, "Day View").setIcon(
					android.R.drawable.ic_menu_day);

		}

	}

	/**
	 * Discards its text.
	 */
	private static void log(String text) {
	}

	@Override
	public void onClick(View arg0) {
		

	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		menu.add(0, AddEvent, 0, "New").setIcon(
				android.R.drawable.ic_menu_add);
		menu.add(0, DayView, 0, "Day").setIcon(
				android.R.drawable.ic_menu_day);
	}

	/**
	 * Both known ids only show a toast; other ids return false so default handling runs.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		Toast mToast;
		switch (item.getItemId()) {

		case AddEvent:

			mToast = Toast.makeText(this.curContxt, "Add event",
					Toast.LENGTH_LONG);
			mToast.show();
			break;

		case DayView:

			mToast = Toast.makeText(this.curContxt, "Day View",
					Toast.LENGTH_LONG);
			mToast.show();
			break;

		default:
			return false;
		}

		return true;

	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A horizontal fling is checked first: right-to-left goes to the next month and left-to-right
	 * to the previous one. Otherwise an upward fling goes to the next month and a downward one to
	 * the previous. Exceptions are swallowed and the event is never reported as consumed.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {

			log("e1.getY() - e2.getY()::" + (e1.getY() - e2.getY()));
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

				next();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

				prev();
			} else {
				if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

					Intent i = new Intent(CalendarMonthView.this, ProgressView.class);
					i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
					i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
					startActivityForResult(i, MONTH_PROGRESS_BAR);
					
					
					new Thread() {
						public void run() {
							// Moving the month and rebuilding under one lock keeps onDraw from
							// pairing the new date with the old grid; the redraw is posted because
							// this is not the UI thread.
							synchronized (CalendarMonthView.this) {
								calendar.add(Calendar.MONTH, 1);
								initMonthDate();
								fillEventDetails();
							}

							demoview.postInvalidate();
							finishActivity(MONTH_PROGRESS_BAR);
						}
					}.start();
				} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

					Intent i = new Intent(CalendarMonthView.this, ProgressView.class);
					i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
					i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
					startActivityForResult(i, MONTH_PROGRESS_BAR);
					
					
					new Thread() {
						public void run() {
							synchronized (CalendarMonthView.this) {
								calendar.add(Calendar.MONTH, -1);
								initMonthDate();
								fillEventDetails();
							}

							demoview.postInvalidate();
							finishActivity(MONTH_PROGRESS_BAR);
						}
					}.start();
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * The touch y is shifted up 25 px before hit testing, as in onSingleTapUp. A hit on a date
	 * cell selects that day, and the dialog then opens for whatever date calendar holds, even with
	 * no hit.
	 */
	public void onLongPress(MotionEvent e) {

		/* Add event on longtap */
		CharSequence[] addItems = { "Show Day", "New" };
		int touchX = (int) e.getX();
		int touchY = (int) e.getY() - (int) 25;
		if (!this.doubleTrigger) {
			this.doubleTrigger = true;
			for (int f = 0; f < 42; f++) {
				// A matching cell with a day above 0 ends the scan; the inner break only leaves
				// the column loop.
				if (touchX >= iPosition[f][0]
				                          && touchX <= iPosition[f][0] + xpos) {
					if (touchY >= iPosition[f][1]
					                          && touchY <= iPosition[f][1] + ypos) {
						if (iPosition[f][2] > 0) {
							for (int g = 0; g < 6; g++) {
								for (int y = 0; y < 7; y++) {
									if (dateboard[g][y] == iPosition[f][2]) {
										int tmpMonth = calendar.get(Calendar.MONTH);
										int tmpYear = calendar.get(Calendar.YEAR);
										calendar.set(tmpYear, tmpMonth,
												dateboard[g][y]);
										iMovingY = g;
										iMovingX = y;
										demoview.invalidate();
										break;
									}
								}
							}
							break;
						}
					}
				}
			}
			showOnTouchConMenu(addItems);
		}
	}

	public void adWhirlGeneric() {

	}

	/**
	 * DAY_OF_WEEK runs 1 to 7 from Sunday, so subtracting 1 indexes conWeekLabel. cancel() also
	 * runs cancelListener, so doubleTrigger is cleared however the dialog closes.
	 */
	private void showOnTouchConMenu(final CharSequence[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(conWeekLabel[calendar.get(Calendar.DAY_OF_WEEK) - 1]
				+ ", " + monthLabel[calendar.get(Calendar.MONTH)]
				                    + " "
				                    + Integer.toString(calendar.get(Calendar.DATE)));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				dialog.cancel();
				contMenuAction(items[item]);
			}
		});
		AlertDialog alert = builder.create();
		alert.setOnCancelListener(cancelListener);
		alert.show();
	}

	/**
	 * Matches on the label text, so it must equal the strings in onLongPress's addItems.
	 */
	private void contMenuAction(CharSequence option) {
		if (option.equals("Show Day")) {
			Intent iDayView = new Intent(curContxt, CalendarDayView.class);
			iDayView.putExtra("DAY_VIEW_DATE", calDate());
			iDayView.putExtra("FROM_SCREEN", "MONTH");
			doubleTrigger = false;
			startActivityForResult(iDayView, reqDay);

		} else if (option.equals("New")) {
			Intent iAddEvent = new Intent(curContxt,
					CalendarEventAddEdit.class);
			iAddEvent.putExtra("NEW_EVENT_DATE", calDate());
			doubleTrigger = false;

			startActivityForResult(iAddEvent, reqAdd);
		}
	}

	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface arg0) {

			doubleTrigger = false;
		}
	};

	public void onShowPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/**
	 * After the 25 px shift, taps with y below 70 pick the previous month when x is below 60 and
	 * the next month when x is within 45 px of the right edge. Other taps on a date cell select it
	 * and replace this screen with its day view.
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP) {
			int touchX = (int) e.getX();
			int touchY = (int) e.getY() - (int) 25;
			if (touchX < 60 && touchY < 70) {

				prev();
			} else if (touchX > width - 45 && touchY < 70) {

				next();
			} else {

				for (int f = 0; f < 42; f++) {
					if (touchX >= iPosition[f][0]
					                          && touchX <= iPosition[f][0] + xpos) {
						if (touchY >= iPosition[f][1]
						                          && touchY <= iPosition[f][1] + ypos) {
							if (iPosition[f][2] > 0) {
								for (int g = 0; g < 6; g++) {
									for (int y = 0; y < 7; y++) {
										if (dateboard[g][y] == iPosition[f][2]) {
											int tmpMonth = calendar.get(Calendar.MONTH);
											int tmpYear = calendar.get(Calendar.YEAR);
											calendar.set(tmpYear, tmpMonth,
													dateboard[g][y]);
											iMovingY = g;
											iMovingX = y;
											demoview.invalidate();
											Intent iDayView = new Intent(
													curContxt,
													CalendarDayView.class);
											iDayView.putExtra("DAY_VIEW_DATE",
													calDate());
											iDayView.putExtra("FROM_SCREEN",
													"MONTH");
											finish();
											startActivity(iDayView);

											break;
										}
									}
								}
								break;
							}
						}
					}
				}
				demoview.invalidate();
			}
		}
		return true;
	}

	/**
	 * Calendar.add keeps the day within the new month, so day 31 plus one month into a 30-day
	 * month becomes day 30, and the highlight follows it.
	 */
	private void next() {
		Intent i = new Intent(CalendarMonthView.this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, MONTH_PROGRESS_BAR);
		
		
		new Thread() {
			public void run() {
				synchronized (CalendarMonthView.this) {
					calendar.add(Calendar.MONTH, 1);
					initMonthDate();
					fillEventDetails();
				}

				demoview.postInvalidate();
				finishActivity(MONTH_PROGRESS_BAR);
			}
		}.start();
	}

	/**
	 * Mirror of next(): the month goes back one, clamping the day in the same way.
	 */
	private void prev(){
		Intent i = new Intent(CalendarMonthView.this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, MONTH_PROGRESS_BAR);
		
		new Thread() {
			public void run() {
				synchronized (CalendarMonthView.this) {
					calendar.add(Calendar.MONTH, -1);
					initMonthDate();
					fillEventDetails();
				}

				demoview.postInvalidate();
				finishActivity(MONTH_PROGRESS_BAR);
			}
		}.start();
	}
}
