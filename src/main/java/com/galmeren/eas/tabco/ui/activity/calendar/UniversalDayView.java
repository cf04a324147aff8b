/*
 * Shows one calendar day as a grid of hour rows with an all-day banner on top, for the events of
 * every account listed in DB_EAS_ACCOUNTSLIST. The yyyyMMdd string in date drives loading.
 * getPassingDate turns it into passDate, CalendarUtil reads events into its static day and hour
 * buffers, fillEventsBuffer packs the visible hours into currentBuffer columns, and
 * DemoView.onDraw paints them while recording hit areas in iPosition and iEventPosition. Touch,
 * fling and key handlers read those hit areas and tempCal to select events by server id. Loads run
 * on worker threads behind a ProgressView opened with request code 9, and resuming after a pause
 * may ask for the PIN.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.calendar.EventReminder;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.sync.CollectionSyncUtils;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.EASConstants;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * Receives tap, fling and long-press callbacks from the GestureDetector built in onCreate. Its
 * fields are shared between the UI thread and the loader threads that onCreate, refreshView,
 * showCurrentDay, the date picker and doLeftRightOperation start.
 */
public class UniversalDayView extends Activity implements GestureDetector.OnGestureListener,
		SyncConstants {
	/**
	 * Menu ids; they equal the literal ids that onCreateOptionsMenu registers and
	 * onOptionsItemSelected switches on: 0 add, 1 refresh, 2 week, 3 month, 4 search, 5 go to
	 * date, 6 today.
	 */
	private static final int WEEK_EVENT = 2;

	private static final int MONTH_EVENT = 3;
	private static final int SEARCH_EVENT = 4;
	private static final int GO_TO_DATE = 5;
	private static final int SHOW_TODAY = 6;

	private static final int REFRESH_EVENT = 1;

	private static final int ADD_NEW_EVENT = 0;
	/**
	 * Request codes for the month and week views; onOptionsItemSelected and onActivityResult use
	 * the same values 12 and 11 as literals.
	 */
	private static final int reqMonthView = 12;
	private static final int reqWeekView = 11;
	/**
	 * Matches the 5000 ms delay that updateEventDetails waits before mDismissPopup closes the
	 * event bubble.
	 */
	private static final int POPUP_DISMISS_DELAY = 5000;
	public static EventBean[] eBean = null;
	private LinearLayout caldaylayout;
	/**
	 * Horizontal extent of the column being drawn in onDraw: startPos is its left x and endPos its
	 * right x before the 3-pixel gap.
	 */
	private float startPos;
	private float touchY;
	private float touchX;
	private float endPos;
	/**
	 * Measured size of DemoView, refreshed on each draw; onSingleTapUp reads width to place the
	 * next-day tap zone.
	 */
	private float width;
	private float height;
	/**
	 * Height of one hour row in pixels, recomputed in onDraw from the view height, the header and
	 * noRow.
	 */
	private float rowSize;
	private String durCont;
	private String dur;
	private int durSize = 0;
	private String dur1;
	private String[] eachEvent;
	private Calendar passCal;

	private String[] details;
	private String eve;
	private int eveSize = 0;
	private Vector eVec = new Vector();
	private String text = "";
	/**
	 * Parts of the date string; most methods store iMonth zero-based for Calendar, but
	 * showCurrentDay keeps it one-based and getPassingDate reuses iDay for a weekday offset.
	 */
	private int iDay;
	private int iMonth;
	private int iYear;
	/**
	 * Selected day and hour: its HOUR_OF_DAY is the highlighted row and its DAY_OF_MONTH indexes
	 * CalendarUtil's day buffers. It is created in init and only moved afterwards.
	 */
	private Calendar tempCal;
	private float len2;
	/**
	 * Split of sAllDayEvent: even indices hold server ids, odd indices the titles shown in the
	 * banner.
	 */
	private String[] Heading;
	private EventBean eventBean;
	private String goToDate;
	/**
	 * First hour shown in the grid; init starts it at 8, and scrolling keeps eHour minus sHour
	 * constant.
	 */
	int sHour;
	private float fontSize;
	private SimpleDateFormat formatter;
	private String passDate;
	private long passTime;
	private int matchDay;
	private Paint paint;
	private float posY;
	private String title = "";
	private String subject = "";
	/**
	 * Set to this activity in onCreate; intents, DAOs and dialogs in this class use it as their
	 * context.
	 */
	private static Context currentContext;
	private String[] conText1;
	private String dText;
	private GestureDetector gestureScanner;
	int selHour;
	private String pixSerId2;
	private String pixSerId;
	private String conText;

	private String serverId = "";
	private String date = "";
	private String displayDate = "";
	/**
	 * Banner hit data written by onDraw: one x boundary per all-day box plus one past the last
	 * box, then a y limit in the last slot.
	 */
	private String[] aAllPosition;
	private int hourDiff;
	/**
	 * Hour after the last one shown; init sets it to 18 or 16 and onFling never lets it pass 24.
	 */
	int eHour;
	/**
	 * Height in pixels of the header bar that holds the date and the arrows.
	 */
	int dateHdr;
	/**
	 * Hour of the row onDraw is painting; durationExtends reads it to look one hour ahead.
	 */
	int navHour;
	private float eventSize;
	private int eMins;
	private String[] entireHour;
	/**
	 * Number of hour rows drawn, 10 in portrait and 8 otherwise, set at the start of each draw;
	 * fillEventsBuffer and extendDuration iterate over this many hours.
	 */
	int noRow;
	/**
	 * Column of the selected event inside currentBuffer for the selected hour.
	 */
	private int curEvent;
	private TextView txtCalDayView;
	private SimpleDateFormat sdf;
	private Vector conVec = new Vector();
	private Vector vec1 = new Vector();
	private Vector vec2 = new Vector();
	private String[] EVENTS = null;
	private int len = 0;
	private int mSelectedItem = 0;
	/**
	 * Hour to select on the next draw; a value above 0 moves tempCal there once, and -1 means
	 * none.
	 */
	int iNew_event_pos = -1;
	private DismissPopup mDismissPopup = new DismissPopup();
	private int eventsSize;
	private static final int UNIVERSAL_CALENDAR = 501;

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;

	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private Application mApplication;
	/**
	 * Event bubble built in initMp, which onCreate calls only when the intent carries extras.
	 */
	private PopupWindow mPopup;
	private View mPopupView;
	/**
	 * Set to -1 while the all-day banner has the keyboard focus instead of an hour row; otherwise
	 * it holds the hour the keys last moved from.
	 */
	int tempCurHour;

	private int size = 0;

	private boolean durFlag;

	private String[][] currentBuffer = null;
	/**
	 * Column count of currentBuffer: the largest number of entries found in any visible hour.
	 */
	private int totalSize = 0;
	private boolean status = false;

	/**
	 * Marks that currentBuffer and the hit areas need rebuilding; onDraw sets it to true on entry,
	 * so each draw refills the buffer and rewrites iPosition and iEventPosition.
	 */
	private boolean refBuffer = true;
	/**
	 * Banner cursor: after a key selects Heading[i] it holds i plus 1, so it is odd while an id is
	 * selected.
	 */
	private int count = 0;
	/**
	 * Set by deleteEvent for a deleted all-day event, so the next draw moves the selection to hour
	 * 0.
	 */
	private boolean allDayEveDelete = false;

	int curHour;
	protected String mSelection;
	protected ArrayAdapter<String> maAdapter;
	protected int mPos;
	private boolean isFinish;
	/**
	 * Email addresses whose events are read; init and refillVector rebuild it and leave out any
	 * address containing character 31.
	 */
	private static Vector<String> vacc = null;
	private CollectionSyncUtils con = null;

	/**
	 * Top and bottom y of each drawn hour row as strings, indexed by hour; rows outside the
	 * visible window stay null.
	 */
	private String[][] iPosition = new String[24][2];
	/**
	 * Per hour, the hit rectangles of its events as entries left&right&top&bottom&serverId joined
	 * by ~; getServerIdByPixels parses them.
	 */
	private String[] iEventPosition = new String[24];
	private String[] monthLabel = new String[] { "January", "February", "March", "April", "May", "June",
			"July", "August", "September", "October", "November", "December" };

	private Account account;
	private CalendarListAdapter adptrList;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * When set, handleCalendarSync first asks EASController to handle the account policy, then
	 * clears it.
	 */
	private boolean flg449 = false;
	/**
	 * Progress dialog shared by ProgressBarShow, showProgress and cancelProgress.
	 */
	private ProgressDialog dialog = null;
	private boolean fromMonth = false;
	/**
	 * Time in ms of the last onPause; pause measures elapsed time against it to decide whether the
	 * PIN must be entered again.
	 */
	private long pauseTimeout = 0L;
	/**
	 * Set by mReceiver when the screen turns off, and cleared when it turns on or when pause reads
	 * it; it selects the rule that pause applies.
	 */
	private boolean flgScreen = false;
	private String currentEvent = "";
	private String sStartDate = "";
	private String sEndDate = "";
	/**
	 * Action chosen for the selected meeting: 0 delete, 3 cancel, 6 decline, set from
	 * MEETING_STATUS 0, 1 and 3.
	 */
	private int inviteeType = 0;
	private String sAllDayEvent = "";
	private int eventcount = 0;
	private Spinner spinner = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bun;
		// Clearing the flag keeps the first onResume from running the PIN check in pause.
		EASSync.flgOnPause = false;
		currentContext = UniversalDayView.this;
		// Dropping the shared event cache makes init read the events again instead of reusing
		// those of an earlier screen.
		CalendarUtil.events = null;
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_dayview);
		mApplication = getApplication();
		gestureScanner = new GestureDetector(this);

		Intent bd;
		bun = getIntent().getExtras();

		// Shows the progress screen under request code 9; the loader thread below closes it with
		// finishActivity(9) once init returns.
		bd = new Intent(currentContext, ProgressView.class);
		bd.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.fetching_calendar_dayview_data));
		bd.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		UniversalDayView.this.startActivityForResult(bd, 9);
		log("progress bar started----->");

		caldaylayout = (LinearLayout) findViewById(R.id.calView);
		// Loads the current account row before any sync or delete code reads account.
		getAccountDetails();
		try {
			StringUtil.init();

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bun != null) {

			// An hour of 0 is treated like a missing one, so the grid keeps its default selection.
			if (bun.getInt("DAY_VIEW_HOUR") > 0) {
				iNew_event_pos = bun.getInt("DAY_VIEW_HOUR");
			} else
				iNew_event_pos = -1;

			// A date that onDestroy saved into this intent takes precedence over the one the
			// caller sent.
			if (bun.getString("DATE_BEFORE_DESTROY") != null) {
				date = bun.getString("DATE_BEFORE_DESTROY");
			} else {
				date = bun.getString("DAY_VIEW_DATE");
			}

			// Coming from the month view forces init to reload events even when CalendarUtil still
			// holds some.
			if (bun.getString("FROM_SCREEN") != null
					&& bun.getString("FROM_SCREEN").equals("MONTH")) {
				fromMonth = true;
			} else
				fromMonth = false;

			// Builds the event bubble; this only happens when extras were passed.
			initMp();
		}
		// Reading events can take time, so it runs off the UI thread; init is synchronized on the
		// activity.
		new Thread() {
			public void run() {
				init(fromMonth);
				finishActivity(9);
				log("End: " + System.currentTimeMillis());
			}
		}.start();

		// The drawing view; onDraw reads the buffers the loader threads fill, and later loads call
		// postInvalidate on it.
		dView = new DemoView(currentContext);
		dView.setBackgroundColor(Color.WHITE);
		caldaylayout.addView(dView);

	}

	public void initMp() {
		// Inflates the bubble layout whose title, icons, time and location updateEventDetails
		// fills.
		mPopupView = ((LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bubble_event,
				null);
		mPopupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// Bubble width: screens up to 320 pixels wide get exactly 320 and wider ones lose 50, so
		// 480 gives 430; the height is fixed at 120.
		int diWidth = getResources().getDisplayMetrics().widthPixels;
		log(" widthPixels in" + diWidth);
		if (diWidth <= 320)
			diWidth = 320;
		else
			diWidth = diWidth - 50;

		// Created not focusable, so key presses keep reaching the activity while the bubble shows.
		mPopup = new PopupWindow(mPopupView, diWidth, 120, false);
		mPopup.setContentView(mPopupView);

		mPopup.setOutsideTouchable(false);
		// Any touch on the bubble opens the selected event, when there is one, and closes the
		// bubble; returning false lets the popup handle the touch as well.
		mPopup.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (serverId != null && !serverId.equals("")) {

					Intent iViewEvent = new Intent(currentContext,
							CalendarDayEventView.class);

					iViewEvent.putExtra("SEARCH_SERVERID", serverId);

					iViewEvent.putExtra("UNIV", true);
					iViewEvent.putExtra("EMAIL", AccountUtils.selectedAccount);

					startActivityForResult(iViewEvent, 3);

				}
				mPopup.dismiss();

				return false; // true if the listener has consumed the event,
				// false otherwise
			}

		});

		// Borrows the window background of the platform dialog theme so the bubble looks like a
		// dialog; the TypedArray is recycled once the drawable is read.
		Resources.Theme dialogTheme = getResources().newTheme();
		dialogTheme.applyStyle(android.R.style.Theme_Dialog, true);
		TypedArray ta = dialogTheme
				.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		Drawable dialogBg = ta.getDrawable(0);
		mPopup.setBackgroundDrawable(dialogBg);
		ta.recycle();

	}

	/**
	 * Closes the bubble; updateEventDetails posts it with a 5000 ms delay and removes any pending
	 * run before posting again. Errors from dismissing a window that is already gone are ignored.
	 */
	class DismissPopup implements Runnable {
		public void run() {
			if (mPopup != null) {
				try {
					mPopup.dismiss();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Decides after a resume whether the PIN must be entered again, from the account's
	 * REMEMBER_PIN, INACTIVE_TIME, SERVER_TYPE and LAST_LOGIN and the time since onPause. When the
	 * PIN is needed it sets EASSync.bPinEntry, sets iPass_Exp to 1, turns iDeviceWipe from -1 into
	 * 3 and starts PausePinEntry with request code 25.
	 */
	void pause() {
		Cursor mAccountCursor = null;
		long timeout = 0L;
		AccountDAO acd = new AccountDAO(currentContext);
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
			String sServerType = mAccountCursor
					.getString(mAccountCursor
							.getColumnIndexOrThrow("SERVER_TYPE"));

			// Timeout in ms: a positive INACTIVE_TIME counts minutes for server type 2.5 and
			// seconds otherwise, so 5 gives 300000 or 5000; failing that, REMEMBER_PIN 1, 3 or 5
			// counts minutes, so 3 gives 180000. Any other case leaves 0.
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5"))
					timeout = iInactivity_timeout * 60 * 1000;
				else
					timeout = iInactivity_timeout * 1000;
			} else if ((iPromptPin == 1)
					|| (iPromptPin == 3)
					|| (iPromptPin == 5)) {

				timeout = iPromptPin * 60 * 1000;
			}
			mAccountCursor.close();
			Calendar cal = Calendar.getInstance();
			// Milliseconds spent paused, measured from the value onPause stored.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;

			// After the screen went off, only the timeouts count: a positive INACTIVE_TIME, or
			// INACTIVE_TIME -1 with REMEMBER_PIN 1, 3 or 5. Otherwise REMEMBER_PIN 0 always asks,
			// 24 asks when LAST_LOGIN differs from today's day of month, and 1, 3 or 5 ask once
			// the timeout has passed.
			if (flgScreen) {
				flgScreen = false;

				if (((iInactivity_timeout > 0) && (timeVariant >= timeout))
						|| ((iInactivity_timeout == -1)
								&& (timeVariant >= timeout) && ((iPromptPin == 1)
								|| (iPromptPin == 3) || (iPromptPin == 5)))) {
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(currentContext,
							PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			} else if ((iPromptPin == 0)
					|| ((iPromptPin == 24)
							&& !(sLastLogin.equals(String.valueOf(cal
									.get(Calendar.DATE)))))
					|| ((timeVariant >= timeout) && ((iPromptPin == 1)
							|| (iPromptPin == 3) || (iPromptPin == 5)))) {
				EASSync.bPinEntry = true;
				if (EASSync.iDeviceWipe == -1)
					EASSync.iDeviceWipe = 3;
				EASSync.iPass_Exp = 1;
				Intent iAccount = new Intent(currentContext, PausePinEntry.class);
				startActivityForResult(iAccount, 25);
			}

		} finally {
			// The cursor is normally closed above; this covers an exception thrown before that
			// point.
			if (mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}

			if (acd != null) {
				acd.close();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved so onDestroy can tell whether the activity was finishing when it went away.
		isFinish = isFinishing();

		// Closes the bubble so it does not outlive the visible activity.
		if (mPopup != null) {
			try {
				mPopup.dismiss();
			} catch (Exception e) {

			}
		}

		// Tells onResume to run the PIN check in pause, and records the pause time that check
		// measures against.
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();
	}

	/**
	 * Undoes the wipe receiver registration made in onResume; the exception is ignored when the
	 * receiver is not registered.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * Registered in onResume for both screen actions; the screen state chooses which PIN rule
	 * pause applies.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {

				flgScreen = true;
			} else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {

				flgScreen = false;

			}

		}
	};

	/**
	 * Closes the day view when the remote wipe broadcast arrives and resets the app-wide flags
	 * that track being inside the app.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3)
				EASSync.iMenuCounter = 1;
		}
	};

	/**
	 * Called when the go-to-date picker is confirmed; monthOfYear arrives zero-based.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			// build the selected date as yyyyMMdd
			goToDate = "" + year;
			// Month and day are zero-padded to two digits, so month index 2 and day 7 give the
			// year followed by 0307.
			int month = monthOfYear + 1;
			if (month < 10)
				goToDate = goToDate + "0";
			goToDate = goToDate + month;
			if (dayOfMonth < 10)
				goToDate = goToDate + "0";
			goToDate = goToDate + dayOfMonth;

			// Reloading only when the day changed avoids a needless fetch; isDPSH marks that the
			// shared cache must be refreshed.
			if (!date.equals(goToDate)) {
				date = goToDate;
				StringUtil.isDPSH = true;
				Intent progress = new Intent(currentContext, ProgressView.class);
				progress.putExtra("PROGRESSBAR_LABEL",
						getString(R.string.fetching_calendar_dayview_data));
				progress.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
				startActivityForResult(progress, 9);
				// getDisplayDateAndEvents reads the database, so it runs off the UI thread and
				// this thread then closes the progress screen.
				new Thread() {
					public void run() {
						getDisplayDateAndEvents();
						finishActivity(9);
					}
				}.start();
			}
			goToDate = null;
		}
	};

	/**
	 * Target of sync result messages; the error text, when any, sits under errMsg in the message
	 * data and is only logged here. It closes the SyncKeyDAO it opens.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SyncKeyDAO syd = new SyncKeyDAO(currentContext);
			log("IN Handler: " + msg.getData().getString("errMsg"));
			log("IN Handler1: " + msg.what);
			try {
				new Message();
				new Bundle();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (syd != null) {
					syd.close();
				}
			}
		}
	};

	/**
	 * Forwards sync progress codes to ProgressView's handler unless the user cancelled the
	 * progress bar.
	 */
	Handler mSyncNowLabelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!EASSync.mIsProgressBarCancelled) {
				ProgressView.mHandler.sendEmptyMessage(msg.what);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Registered here and unregistered in onStop, so the wipe broadcast only closes the view
		// between those two calls.
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
		// The same receiver is registered with two filters, one per screen action.
		IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");

		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(
				"android.intent.action.SCREEN_OFF");

		registerReceiver(mReceiver, filter1);
		// The flag is set by onPause and cleared by onCreate and onActivityResult, so returning
		// from one of this screen's own child activities skips the PIN check.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}

	}

	/**
	 * Prepares the first day shown: the visible hour window, tempCal, the header text, the account
	 * list and, when needed, the event cache. It runs on the loader thread that onCreate starts.
	 */
	private synchronized void init(boolean flag) {
		sHour = 8;
		dateHdr = 30;
		// getscrOrientation returns a Configuration orientation, and Surface.ROTATION_90 has the
		// value 1 that ORIENTATION_PORTRAIT also has, so portrait shows hours 8 to 17 (eHour 18)
		// and other orientations hours 8 to 15 (eHour 16).
		if (getscrOrientation() == Surface.ROTATION_90) {
			eHour = sHour + 10;

		} else {
			eHour = sHour + 8;
		}

		// date is yyyyMMdd; Calendar months are zero-based, hence the decrement below.
		iYear = Integer.parseInt(date.substring(0, 4));
		iMonth = Integer.parseInt(date.substring(4, 6));

		iMonth--;

		iDay = Integer.parseInt(date.substring(6, 8));
		tempCal = Calendar.getInstance();
		// Hour 8 equals sHour, so the first visible row starts out selected.
		tempCal.set(iYear, iMonth, iDay, 8, 0);
		// The header reads weekday, month name, day and year, with double spaces before the month
		// and before the year.
		displayDate = EASConstants.conWeekLabel[tempCal.get(Calendar.DAY_OF_WEEK) - 1];
		displayDate = displayDate + "  " + monthLabel[tempCal.get(Calendar.MONTH)];

		displayDate = displayDate + " " + tempCal.get(Calendar.DATE);
		displayDate = displayDate + "  " + tempCal.get(Calendar.YEAR);

		vacc = null;
		vacc = new Vector<String>();
		AccountsInfo ai = new AccountsInfo(getApplicationContext());

		String cols[] = { "EMAIL", "ISDEFAULT" };
		Cursor acur;
		try {
			acur = ai.select(null, "DB_EAS_ACCOUNTSLIST", cols);
			if (acur.moveToFirst()) {
				do {
					// Addresses containing character 31 are left out, the same rule that
					// refillVector applies.
					if (acur.getString(acur
							.getColumnIndex("EMAIL"))
							.indexOf(31) < 0) {
						vacc.addElement(acur.getString(acur
								.getColumnIndex("EMAIL")));
					}

				} while (acur.moveToNext());
			}
			acur.close();
		} catch (Exception e1) {
		} finally {
			if (ai != null) {
				ai.close();
			}

		}

		// passDate must be computed before the read, which receives it. Any exception here is
		// dropped and the cache stays as it was.
		try {
			getPassingDate();
			log("vacc " + vacc);

			// The cache is read again when it is empty, when arriving from the month view, or when
			// isDPSH asks for it; readWeekEvents always follows readMultipleEvents.
			if (CalendarUtil.events == null || fromMonth || StringUtil.isDPSH) {
				StringUtil.isDPSH = false;
				CalendarUtil.readMultipleEvents(currentContext,
						passDate, false, vacc);
				CalendarUtil.readWeekEvents();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Creates an indeterminate, non-cancelable dialog without showing it; ProgressBarSetMessage
	 * shows it and ProgressBarHide dismisses it and drops the reference, so the three must be
	 * called in that order.
	 */
	private void ProgressBarShow() {
		dialog = new ProgressDialog(currentContext);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);

	}

	private void ProgressBarSetMessage(String message) {
		dialog.setMessage(message);
		dialog.show();
	}

	private void ProgressBarHide() {
		dialog.dismiss();
		dialog = null;
	}

	/**
	 * Partial wake lock that handleCalendarSync acquires before handing the sync to SyncManager;
	 * that method releases it on its wipe and error paths.
	 */
	PowerManager.WakeLock wl;
	private final int PROGRESS_BAR_REFRESH = 7;
	private final int DATE_PICKER = 8;

	private DemoView dView;


	@Override
	protected void onDestroy() {
		// isFinish comes from onPause; when the activity goes away without having been finishing
		// at that pause, the app-wide inside-app flag is cleared.
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}

		EASController.TOMAINMENU = true;
		super.onDestroy();
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}

		// Saving the date in the intent lets a recreated activity, which reads DATE_BEFORE_DESTROY
		// in onCreate, reopen the same day.
		getIntent().putExtra("DATE_BEFORE_DESTROY", date);
		try {
			// Balances the StringUtil.init call in onCreate.
			StringUtil.kill();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Rebuilds vacc from DB_EAS_ACCOUNTSLIST for loaders that find it null; a database error
	 * leaves vacc empty but not null.
	 */
	private void refillVector() {
		vacc = null;
		vacc = new Vector<String>();
		AccountsInfo ai = new AccountsInfo(getApplicationContext());
		String[] projection = { "EMAIL", "ISDEFAULT" };
		try {
			Cursor acur = ai.select(null, "DB_EAS_ACCOUNTSLIST", projection);
			if (acur.moveToFirst()) {
				do {
					// skip entries whose address contains the unit separator character
					if (acur.getString(acur.getColumnIndex("EMAIL")).indexOf(31) < 0) {
						vacc.addElement(acur.getString(acur
								.getColumnIndex("EMAIL")));
					}
				} while (acur.moveToNext());
			}
			acur.close();
		} catch (Exception e) {
		} finally {
			if (ai != null) {
				ai.close();
			}
		}
	}
	
    /**
     * Item ids 0 to 6 and UNIVERSAL_CALENDAR (501) are exactly the cases onOptionsItemSelected
     * handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, R.string.caldayview_addnew).setIcon(android.R.drawable.ic_menu_add);
        menu.add(0, 1, 0, R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh);
        menu.add(0, 2, 0, R.string.caldayview_week).setIcon(android.R.drawable.ic_menu_week);
        menu.add(0, 3, 0, R.string.caldayview_month).setIcon(android.R.drawable.ic_menu_month);
        menu.add(0, 4, 0, R.string.caldayview_search).setIcon(android.R.drawable.ic_menu_search);
        menu.add(0, 5, 0, R.string.caldayview_gotodate).setIcon(R.drawable.ic_menu_gotodate);
        menu.add(0, 6, 0, R.string.caldayview_show_today).setIcon(android.R.drawable.ic_menu_day);
        menu.add(0, UNIVERSAL_CALENDAR, 0, "Universal Calendar").setIcon(android.R.drawable.ic_menu_day);
        return true;
    }
    
    /**
     * Each view switch passes the current date and uses a request code that onActivityResult
     * handles: 1 add, 11 week, 12 month, 4 search, 501 universal calendar. Go to date opens dialog
     * 8, built by onCreateDialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case 0 :
                Intent iAddEditEvent = new Intent(currentContext, CalendarEventAddEdit.class);
                iAddEditEvent.putExtra("NEW_EVENT_DATE", date);
                startActivityForResult(iAddEditEvent, 1);
                break;
            case 1 :
            	// A refresh only starts when the account's COLLECTION setting includes the
            	// calendar; otherwise the user is told how to enable it.
            	if (checkForCollection()){
            		doCalendarSync();
            	}
            	else{
            		showDialog("Collection not enabled. Check the required collection from the 'What to Sync' option.", getString(R.string.title_calendar_sync));
            	}
                break;
            case 2 :
                Intent iWeekView = new Intent(currentContext, CalendarWeekView.class);
                iWeekView.putExtra("DAY_VIEW_DATE", date);
                iWeekView.putExtra("FROM_SCREEN", "DAY");
                startActivityForResult(iWeekView, 11);
                break;
            case 3 :
                Intent iMonthView = new Intent(currentContext, CalendarMonthView.class);
                iMonthView.putExtra("DAY_VIEW_DATE", date);
                startActivityForResult(iMonthView, 12);
                break;
            case 4 :
                Intent iSearch = new Intent(currentContext, SearchEvent.class);
                startActivityForResult(iSearch, 4);
                break;
            case 5 :
                showDialog(8);
                break;
            case 6 :
                showCurrentDay();
                break;
            case 501 :
                Intent iSearchOne = new Intent(currentContext, UniversalCalendar.class);
                iSearchOne.putExtra("SEARCH_TEXT", "");
                startActivityForResult(iSearchOne, 501);
                break;
            default :
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    
	// Checks whether the calendar collection is enabled in the account settings
	private boolean checkForCollection(){
		boolean bReturn = false;
		
		AccountDAO acd = new AccountDAO(currentContext);		
		try {
			// Reads the first settings row of the selected account; any database error, including
			// an empty table, makes the method return false.
			Cursor mSettingCursor = acd.select(currentContext,
					"DB_EAS_SETTINGS" + AccountUtils.ihashCode());
			mSettingCursor.moveToFirst();	
			String sCollection = mSettingCursor.getString(mSettingCursor.getColumnIndexOrThrow("COLLECTION"));
			mSettingCursor.close();
			
			if (sCollection == null)
				return false;
			
			// A substring test, so any COLLECTION value containing CALENDAR counts; a null value
			// returns early, and finally still closes the DAO.
			int i = sCollection.indexOf("CALENDAR");
			if (i != -1)
				bReturn = true;

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (acd != null)
				acd.close();
		}
		return bReturn;
	}

	/**
	 * Runs before each showing of a managed dialog; for the date picker it moves the wheels to
	 * mYear, mMonth and mDay, fields that onCreateDialog, onDateSet and dispTime also write.
	 */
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

	/**
	 * Dialog 8 is created once per activity from date; years past 2100 are clamped to 2100 before
	 * the picker is built.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case 8:
			mYear = Integer.parseInt(date.substring(0, 4));
			mMonth = Integer.parseInt(date.substring(4, 6));
			mMonth--;
			mDay = Integer.parseInt(date.substring(6, 8));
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
	 * Jumps to today. iMonth is made one-based here to build the yyyyMMdd string, so month 3 and
	 * day 7 give the year followed by 0307; nothing loads when today is already shown, and tempCal
	 * is moved later by getDisplayDateAndEvents on the worker thread.
	 */
	private void showCurrentDay() {

		Calendar cal = Calendar.getInstance();
		iYear = cal.get(Calendar.YEAR);
		iMonth = cal.get(Calendar.MONTH);
		iMonth++;
		iDay = cal.get(Calendar.DAY_OF_MONTH);

		goToDate = "" + iYear;
		if (iMonth < 10) {
			goToDate += "0";
		}
		goToDate += iMonth;
		if (iDay < 10) {
			goToDate += "0";
		}
		goToDate += iDay;

		if (!date.equals(goToDate)) {
			date = goToDate;

			Intent i = new Intent(currentContext, ProgressView.class);
			i.putExtra("PROGRESSBAR_LABEL",
					getString(R.string.fetching_calendar_dayview_data));
			i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
			startActivityForResult(i, 9);
			new Thread() {
				@Override
				public void run() {
					getDisplayDateAndEvents();
					finishActivity(9);
				}
			}.start();
		}
		goToDate = null;
	}

	/**
	 * Reloads the day named by date: tempCal takes the new day but keeps its hour, the header text
	 * is rebuilt, the week around passDate is read, and postInvalidate schedules the redraw from
	 * off the UI thread.
	 */
	private void getDisplayDateAndEvents() {
		iYear = Integer.parseInt(date.substring(0, 4));
		iMonth = Integer.parseInt(date.substring(4, 6));
		iMonth--;
		iDay = Integer.parseInt(date.substring(6, 8));

		tempCal.set(iYear, iMonth, iDay);
		displayDate = EASConstants.conWeekLabel[tempCal.get(Calendar.DAY_OF_WEEK) - 1];
		displayDate += "  " + monthLabel[tempCal.get(Calendar.MONTH)];
		displayDate += " " + tempCal.get(Calendar.DATE);
		displayDate += "  " + tempCal.get(Calendar.YEAR);

		getPassingDate();
		if (vacc == null)
			refillVector();

		CalendarUtil.readMultipleEvents(currentContext, passDate, false, vacc);
		CalendarUtil.readWeekEvents();
		refBuffer = true;
		dView.postInvalidate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			// Clearing the flag here, before onResume runs, keeps a return from a child screen
			// from asking for the PIN.
			EASSync.flgOnPause = false;
			// A wipe recorded while away closes the view, whichever screen returned.
			if (PolicyHandler.flgWipe) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
				finish();
			} else {
				// The codes match this class's startActivityForResult calls: 1 add, 11 week, 25
				// PIN, 12 month, 3 event view, 501 universal calendar, 4 search; an OK result
				// reloads the day.
				switch (requestCode) {
				case 7:
					if (!PolicyHandler.flgWipe && !EASSync.mIsProgressBarCancelled) {
						refreshView();
					}
					break;
				case 1:
					if (PolicyHandler.flgWipe) {
						finish();
						return;
					} else {
						if (resultCode == RESULT_OK) {
							refreshView();
						}
						return;
					}

				// Leaving the week view without OK closes this view as well, after closing any
				// progress screen.
				case 11:
					if (resultCode == RESULT_OK) {
						refreshView();
					} else {
						finishActivity(9);
						if (intent != null) {
							if (intent.getBundleExtra("FROM_SCREEN") != null) {
								intent.getBundleExtra("FROM_SCREEN").equals("MONTH");
							}
						}
						finish();
					}
					break;
				case 25:
					if (PolicyHandler.flgWipe) {
						try {
							unregisterReceiver(mReceiver);
						} catch (Exception e) {
						}
						finish();
					}
					return;

				// Leaving the month view without OK closes this view too.
				case 12:
					if (resultCode == RESULT_OK) {
						refreshView();
					} else {
						finish();
					}
					break;
				case 3:
					if (!PolicyHandler.flgWipe) {
						if (resultCode == RESULT_OK) {
							refreshView();
						}
					} else {
						finish();
					}
					break;
				case 501:
					if (resultCode == RESULT_OK) {
						refreshView();
					}
					// falls through
				case 4:
					if (resultCode == RESULT_OK) {
						refreshView();
					}
					break;
				}
			}
		} catch (Exception exception) {
			
		}
	}

	/**
	 * Reloads the current day's week after a child screen reports a change. The worker drops the
	 * old hit areas and the selection before redrawing, so no stale server id stays highlighted,
	 * and clears isDPSH.
	 */
	private synchronized void refreshView() {
		Intent i = new Intent(currentContext, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.fetching_calendar_dayview_data));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, 9);
		new Thread() {
			@Override
			public void run() {
				getPassingDate();
				if (vacc == null)
					refillVector();
				CalendarUtil.readMultipleEvents(currentContext, passDate, false,
						vacc);
				CalendarUtil.readWeekEvents();
				refBuffer = true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				serverId = "";
				dView.postInvalidate();
				StringUtil.isDPSH = false;
				finishActivity(9);
			}
		}.start();
	}

	private void doCalendarSync() {
	}

	/**
	 * Starts a manual calendar sync for account while holding the partial wake lock.
	 */
	private void handleCalendarSync() {
		wl = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();
		try {
			// A pending policy request is served before the sync command is built.
			if (flg449) {
				flg449 = false;
				EASController.getInstance(mApplication, account.getEmailAddress())
						.handlePolicy(account, mSyncNowLabelHandler);
			}
			Message msgObj = new Message();
			Bundle data = new Bundle();
			
			// After a wipe no command is sent: the error text goes to mHandler with what 0 and the
			// wake lock is released.
			if (PolicyHandler.flgWipe) {
				finishActivity(2);
				wl.release();
				data
						.putString(
								"errMsg",
								"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msgObj.setData(data);
				msgObj.what = 0;
				mHandler.sendMessage(msgObj);
			}
            else {
                // Command type 109 goes to the account's SyncManager with mHandler for results and
                // mSyncNowLabelHandler for progress; the account is then marked as running a
                // manual sync.
                SyncCommand cmd = new SyncCommand();
                cmd.account = account;
                cmd.handler = mHandler;
                cmd.context = currentContext;
                cmd.app = getApplication();
                cmd.cmdType = 109;
                cmd.progressHandler = mSyncNowLabelHandler;
                SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
                AccountUtils.Manualsyncruning.put(account.getEmailAddress(), true);
            }
		} catch (EASException e) {
			// On an EAS error the progress screen with request code 2 is closed, the lock
			// released, the message sent to mHandler, and PingService asked to START_SYNC for the
			// selected account.
			finishActivity(2);
			wl.release();
			Message msgObj = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", e.getMessage());
			msgObj.setData(data);
			msgObj.what = 0;
			mHandler.sendMessage(msgObj);

			Intent intent = new Intent(currentContext, PingService.class);
			intent.setAction("START_SYNC");
			intent.putExtra("EMAIL", AccountUtils.selectedAccount);
			currentContext.startService(intent);
		}
	}

	/**
	 * Overloads Activity.showDialog with a one-button alert; pressing OK finishes the view when a
	 * wipe has been flagged.
	 */
	void showDialog(String stmt, String sDialogLabel) {
		AlertDialog alertDialog = (new AlertDialog.Builder(currentContext))
				.setTitle(sDialogLabel).setIcon(
						android.R.drawable.ic_dialog_alert).setMessage(stmt)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (PolicyHandler.flgWipe) {
									finish();
								}
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * Fills a new Account from the first row of the selected account's DB_EAS_ACCOUNT table. On an
	 * error the fields read so far stay set and the rest keep their defaults; the DAO is closed
	 * either way.
	 */
	private void getAccountDetails() {
		AccountDAO acd = new AccountDAO(this);
		try {
			account = null;
			account = new Account();
			Cursor mAccountCursor = acd
					.select(currentContext, "DB_EAS_ACCOUNT"
							+ AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();

			account.setServerURL(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSSL(mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("SSL")));
			account.setUserName(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setEmailAddress(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("EMAIL")));
			account.setPolicy(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("POLICY")));

			account.setIgnoreSSL(mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("IGNORE_SSL")));

			account.setPIN(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("PIN")));
			account.setConfirmPIN(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("CONFIRM_PIN")));
			account.setAccount_Type(mAccountCursor.getShort(mAccountCursor
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			mAccountCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acd != null) {
				acd.close();
			}
		}
	}

	/**
	 * Opens the selected event in CalendarDayEventView with request code 3; without a selection
	 * the key press does nothing.
	 */
	private void handleEventDisplay() {
		if (serverId == null || serverId.equals("")) {
			return;
		} else {
			Intent iDispEvent = new Intent(currentContext,
					CalendarDayEventView.class);
			iDispEvent.putExtra("SELECTED_SERVERID", serverId);
			iDispEvent.putExtra("SELECTED_DATE", date);
			iDispEvent.putExtra("UNIV", true);
			iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
			startActivityForResult(iDispEvent, 3);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK :
            dView.invalidate();
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER :
        case KeyEvent.KEYCODE_ENTER :
            handleEventDisplay();
            break;
        // Delete works on the selected event: it is read from the database and its MEETING_STATUS
        // 0, 1 or 3 picks delete, cancel or decline; other values keep the last inviteeType.
        case KeyEvent.KEYCODE_DEL :
            // Without a selection the key goes straight to the default handling.
            if (serverId == null || serverId.equals("")) {
                return super.onKeyUp(keyCode, event);
            } else {
                getEventFromDB(serverId, AccountUtils.selectedAccount);
                if (eventBean.getMeetingStatus().equals("0")) {
                    inviteeType = 0;
                }
                else if (eventBean.getMeetingStatus().equals("1")) {
                    inviteeType = 3;
                }
                else if (eventBean.getMeetingStatus().equals("3")) {
                    inviteeType = 6;
                }
                showConfirmDialog();
            }

            break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Asks before acting on the selected event, with text chosen by inviteeType; the dialog cannot
	 * be dismissed with Back. OK deletes when inviteeType is 0 and calls sendCancelInvitation for
	 * the other values.
	 */
	private void showConfirmDialog() {

		String message = "";
		if (inviteeType == 0) {
			message = getString(R.string.delete_event_confirm);
		} else if (inviteeType == 3) {
			message = getString(R.string.cancel_event_confirm);
		} else if (inviteeType == 6) {
			message = getString(R.string.decline_event_confirm);
		}
		final String dialogMessage = message;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Day View");
		builder.setIcon(android.R.drawable.ic_dialog_alert).setMessage(
				dialogMessage).setCancelable(false).setPositiveButton(
				getString(R.string.ok_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (inviteeType == 0) {
							deleteEvent(AccountUtils.selectedAccount);

						} else {
							sendCancelInvitation();
						}

					}
				}).setNegativeButton(getString(R.string.cancel_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Delete the selected event from the DB.
	 */
	private void deleteEvent(String userName) {
		CalendarDAO cld = new CalendarDAO(currentContext);
		try {			
			Cursor mCursor;
			StringUtil.init();
			
			// register the delete as an offline operation
			cld.addUpdateOfflineEvent(eventBean, "Delete", true, userName);

			// delete event from the database
			cld.deleteCalendarEvent(eventBean.getServerID(), userName);

			// delete exceptions from the database if it is a recurring event
			if (!eventBean.getRecurType().equals("")) {
				// For a recurring event its exceptions are deleted too, and the shared recurrence
				// range in StringUtil is cleared.
				cld.deleteException(eventBean.getServerID(), userName);
				StringUtil.recursiveStartDate = "";
				StringUtil.recursiveEndDate = "";
			}

			// Delete reminder from the database if it is added
			if (!eventBean.getReminder().equals("")) {
				// The reminder is dropped, and when no fired reminder is left the notification
				// with id 0 is cancelled.
				EventReminder.instance(currentContext).deleteReminder(
						eventBean.getServerID(), userName);
				mCursor = cld.getRequiredReminders("REM_STATUS", "FIRED", userName);
				if (mCursor.getCount() == 0) {
					NotificationManager mNotifMgr = (NotificationManager) currentContext
							.getSystemService(NOTIFICATION_SERVICE);
					mNotifMgr.cancel(0);
				}
				mCursor.close();
			}

			// For an all-day event, tempCurHour leaves banner mode and the next draw selects hour
			// 0, since onDraw sets tempCal to iNew_event_pos when allDayEveDelete is set.
			if (!(eventBean.getAllDayEvent().equals("0"))) {
				allDayEveDelete = true;
				tempCurHour = 0;
				iNew_event_pos = 0;
			}

			doCalendarSync();
			// Clearing flgOnPause keeps the next onResume from asking for the PIN.
			EASSync.flgOnPause = false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cld != null) 
				cld.close(); 
		}
	}

	/**
	 * Deletes a meeting according to its EVENT_STATUS: 1 removes it from the temp table and the
	 * main table, 2 turns its pending offline operation into a delete, anything else queues a new
	 * offline delete. Exceptions, reminders and the notification are then cleaned as in
	 * deleteEvent, and CalendarUtil's buffer start date is cleared.
	 */
	private void deleteMeeting(String userName) {
		CalendarDAO cld = new CalendarDAO(currentContext);
		try {
			Cursor mCursor;

			if (eventBean.getEventStatus().equals("1")) {
				cld.delLocalEvent("DB_EAS_CALENDAR_TEMP" + AccountUtils.ihashCode(userName), "SERVERID", eventBean
						.getServerID());
				cld.deleteCalendarEvent(eventBean.getServerID(), userName);
			}
			else if (eventBean.getEventStatus().equals("2")) {
				cld.updateOfflineType(eventBean.getServerID(), "Delete", userName);
				cld.deleteCalendarEvent(eventBean.getServerID(), userName);
			}
			else {
				cld.addUpdateOfflineEvent(eventBean, "Delete", true, userName);
				cld.deleteCalendarEvent(eventBean.getServerID(), userName);
			}

			if (!eventBean.getRecurType().equals("")) {
				cld.deleteException(eventBean.getServerID(), userName);
				StringUtil.recursiveStartDate = "";
				StringUtil.recursiveEndDate = "";
			}

			if (!eventBean.getReminder().equals("")) {
				EventReminder.instance(currentContext).deleteReminder(
						eventBean.getServerID(), userName);
				mCursor = cld.getRequiredReminders("REM_STATUS", "FIRED", userName);
				if (mCursor.getCount() == 0) {
					NotificationManager mNotifMgr = (NotificationManager) currentContext
							.getSystemService(NOTIFICATION_SERVICE);
					mNotifMgr.cancel(0);
				}
				mCursor.close();
			}

			CalendarUtil.bufferStartDate = "";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cld != null) 
				cld.close(); 
		}
	}

	/**
	 * Get the event details from DB for selected event to an eventBean
	 */
	private void getEventFromDB(String serverid, String userName) {
		// eventBean is replaced only when a row with that server id exists; when none does, it
		// keeps the previous event.
		CalendarDAO cld = new CalendarDAO(currentContext);
		try {
			StringUtil.init();
			Cursor mCursor = cld.selectEventById("DB_EAS_CALENDAR_MAIN"
					+ AccountUtils.ihashCode(userName), "SERVERID", serverid);

			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					eventBean = new EventBean();

					eventBean.setTitle(mCursor.getString(mCursor
							.getColumnIndexOrThrow("TITLE")));
					eventBean
							.setServerID(mCursor.getString(mCursor
									.getColumnIndexOrThrow("SERVERID")));
					eventBean.setTimeZone(mCursor.getString(mCursor
							.getColumnIndexOrThrow("TIMEZONE")));

					eventBean.setStartDateTime(mCursor.getString(mCursor
							.getColumnIndexOrThrow("STARTTIME")));

					eventBean.setUID(mCursor.getString(mCursor
							.getColumnIndexOrThrow("USERID")));
					// Organizer, attendee, location and notes columns pass through
					// StringUtil.AESDecription; the other columns are copied as read.
					eventBean.setOrganizerName(StringUtil.AESDecription(mCursor
							.getString(mCursor
									.getColumnIndexOrThrow("ORGANIZER_NAME"))));
					eventBean
							.setOrganizerEmail(StringUtil.AESDecription(mCursor
									.getString(mCursor
											.getColumnIndexOrThrow("ORGANIZER_EMAIL"))));
					eventBean.setEndDateTime(mCursor.getString(mCursor
							.getColumnIndexOrThrow("ENDTIME")));
					eventBean.setRecurType(mCursor.getString(mCursor
							.getColumnIndexOrThrow("RECUR_TYPE")));
					eventBean.setRecurInterval(mCursor.getString(mCursor
							.getColumnIndexOrThrow("RECUR_INTERVAL")));
					eventBean.setRecurOccurence(mCursor.getString(mCursor
							.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
					eventBean.setRecurDayOFWeek(mCursor.getString(mCursor
							.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
					eventBean.setRecurDayInMonth(mCursor.getString(mCursor
							.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
					eventBean.setRecurInstance(mCursor.getString(mCursor
							.getColumnIndexOrThrow("RECUR_INSTANCE")));
					eventBean.setRecurMonth(mCursor.getString(mCursor
							.getColumnIndexOrThrow("RECUR_MONTH")));
					eventBean.setRecurUntil(mCursor.getString(mCursor
							.getColumnIndexOrThrow("RECUR_UNTIL")));
					// ALL_DAY and MEETING_STATUS are read as integers and stored as decimal
					// strings, which callers compare with "0", "1" and "3".
					eventBean.setAllDayEvent(Integer.toString(mCursor
							.getInt(mCursor.getColumnIndexOrThrow("ALL_DAY"))));
					eventBean.setReminder(mCursor.getString(mCursor
							.getColumnIndexOrThrow("REMINDER")));
					eventBean
							.setMeetingStatus(Integer.toString(mCursor.getInt(mCursor
									.getColumnIndexOrThrow("MEETING_STATUS"))));
					eventBean.setAttendees(StringUtil.AESDecription(mCursor
							.getString(mCursor
									.getColumnIndexOrThrow("ATTENDEES"))));
					eventBean.setLocation(StringUtil.AESDecription(mCursor
							.getString(mCursor.getColumnIndexOrThrow("LOCATION"))));
					eventBean.setTimeStamp(mCursor.getString(mCursor
							.getColumnIndexOrThrow("TIMESTAMP")));
					eventBean.setNotes(StringUtil.AESDecription(mCursor.getString(mCursor
							.getColumnIndexOrThrow("NOTES"))));
					eventBean.setSensitivity(mCursor.getString(mCursor
							.getColumnIndexOrThrow("SENSITIVITY")));
					eventBean.setBusyStatus(mCursor.getString(mCursor
							.getColumnIndexOrThrow("BUSY_STATUS")));
					eventBean.setEventStatus(mCursor.getString(mCursor
							.getColumnIndexOrThrow("EVENT_STATUS")));
					eventBean.setEditableEvent(mCursor.getString(mCursor
							.getColumnIndexOrThrow("EDITABLE")));
					eventBean.setEventTone(mCursor.getString(mCursor
							.getColumnIndexOrThrow("EVENT_TONE")));
					eventBean.setEventVibration(mCursor.getString(mCursor
							.getColumnIndexOrThrow("EVENT_VIB")));

					log("AAA: " + eventBean.getStartDateTime());
					// Converting the GMT start and end date time to local date time
					eventBean
							.setStartDateTime(CalculateDays
									.instance(currentContext)
									.convertTimeGtoL(eventBean.getlongStartDateTime(),
											false, eventBean.getStartDateTime()));

					eventBean
							.setEndDateTime(CalculateDays
									.instance(currentContext)
									.convertTimeGtoL(eventBean.getlongEndDateTime(),
											false, eventBean.getEndDateTime()));
				}

				mCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cld != null) 
				cld.close(); 
			// kill runs even after an error, balancing the init at the top.
			StringUtil.kill();
		}
	}
	

	private void sendCancelInvitation() {
	}

	/**
	 * Formats a yyyyMMdd string as MON dd,yyyy: month 03 and day 07 give MAR 07, then a comma and
	 * the year, with Today prefixed when it equals StringUtil.sCurrentDate.
	 */
	private String getFullDate(String curDate) {
		String fullDate = "";
		if (curDate.equals(StringUtil.sCurrentDate)) {
			fullDate = "Today ";
		}
		fullDate += getMonthName(Integer.parseInt(curDate.substring(4, 6)));
		fullDate += " " + curDate.substring(6, 8);
		fullDate += "," + curDate.substring(0, 4);
		return fullDate;
	}

	/**
	 * Maps 1 to 12 onto JAN to DEC; any other value gives an empty string.
	 */
	private String getMonthName(int mValue) {
		String monthName = "";
		switch (mValue - 1) {
		case 0:
			monthName = "JAN";
			break;
		case 1:
			monthName = "FEB";
			break;
		case 2:
			monthName = "MAR";
			break;
		case 3:
			monthName = "APR";
			break;
		case 4:
			monthName = "MAY";
			break;
		case 5:
			monthName = "JUN";
			break;
		case 6:
			monthName = "JUL";
			break;
		case 7:
			monthName = "AUG";
			break;
		case 8:
			monthName = "SEP";
			break;
		case 9:
			monthName = "OCT";
			break;
		case 10:
			monthName = "NOV";
			break;
		case 11:
			monthName = "DEC";
			break;
		}
		return monthName;
	}
	
	
	private void log(String msg) {
	}
	

	/**
	 * Reached when the activity handles configuration changes itself; the next draw recomputes
	 * rows and hit areas for the new size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		refBuffer = true;
		dView.invalidate();
		log("newConfig: " + newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	// Positioning the events according to their start and end position if two
	// events came for a single cell
	private float gettingNextEventCoordinates(int navHour, int column, Vector values) {
		// values holds, in order, eventSize, startPos, endPos, height, width, rowSize and the
		// row's top y, as onDraw adds them; only slots 0, 1, 2 and 6 are read.
		float eventSize = Float.valueOf(values.elementAt(0).toString());
		float startPos = Float.valueOf(values.elementAt(1).toString());
		float endPos = Float.valueOf(values.elementAt(2).toString());
		Float.valueOf(values.elementAt(3).toString());
		Float.valueOf(values.elementAt(4).toString());
		Float.valueOf(values.elementAt(5).toString());
		float yCord1 = Float.valueOf(values.elementAt(6).toString());
		String strTmp = currentBuffer[navHour][column];

		// For an occupied next cell the next column starts where the current one ends, plus 25
		// only when column is 0 and the entry has more than three fields; onDraw passes a+1, so it
		// gets endPos. An empty or "null" cell returns startPos unchanged, which onDraw takes as
		// the sign to stretch the current event across the whole width.
		if (strTmp != null && !strTmp.equals("null")) {
			String[] internvalCheck = strTmp.split("\u001d");
			if (internvalCheck.length == 3) {
				if (column == 0) {
					if (!durationExtends(internvalCheck[0])) {
						Integer.parseInt(internvalCheck[1]);
					}
				} else if (!durationExtends(internvalCheck[0])) {
					Integer.parseInt(internvalCheck[1]);
				}
				startPos = endPos;
				endPos = startPos + eventSize;
			} else {
				if (column == 0) {
					if (Integer.parseInt(internvalCheck[1]) < 30) {
						int endEventMin = Integer.parseInt(internvalCheck[3]);
						if (!durationExtends(internvalCheck[0]) && endEventMin > 0
								&& endEventMin <= 30) {
							float yCord2;
							if (noRow == 8)
								yCord2 = yCord1 - 10;
							else
								yCord2 = yCord1 - 15;
						}
					}
					log("7 endPos  " + endPos);
					endPos = endPos + 25;
					log("8 endPos  " + endPos);
				} else if (Integer.parseInt(internvalCheck[1]) < 30) {
					int endEventMin = Integer.parseInt(internvalCheck[3]);
					if (!durationExtends(internvalCheck[0]) && endEventMin > 0
							&& endEventMin <= 30) {
					}
				}
				startPos = endPos;
				endPos = startPos + eventSize;
			}
		} else {
			log("---------- IN  MMETHODDDDD ELSEEEEEEEEE  -------------------------");
		}
		// Example: with startPos 50 and endPos 215 the call returns 215 for a filled cell and 50
		// for an empty one.
		return startPos;
	}
	/**
	 * Update the event details for the selected event into the Popup
	 */
	private void updateEventDetails() {
		try {
			if (eventBean != null) {
				// Cancels the pending close, so a newly selected event keeps its bubble for a full
				// 5 seconds.
				dView.getHandler().removeCallbacks(mDismissPopup);

				String tmp = eventBean.getTitle();
				// Titles over 25 characters are cut to 22 plus ..., so a 30-character title shows
				// as 25 characters; an empty title shows as No Title.
				if (tmp.length() > 25) {
					tmp = tmp.substring(0, 22);
					tmp += "...";
				}
				if (tmp.length() < 1) {
					tmp = "No Title";
				}
				TextView title = (TextView) mPopupView
						.findViewById(R.id.event_title);
				if (tmp == null && tmp == "")
					tmp = "";
				title.setText(tmp);

				ImageView reminder = (ImageView) mPopupView
						.findViewById(R.id.reminder_icon);
				// The reminder and repeat icons appear only when the event has a reminder or a
				// recurrence type.
				if (eventBean.getReminder().length() > 0)
					reminder.setVisibility(View.VISIBLE);
				else
					reminder.setVisibility(View.GONE);

				ImageView repeat = (ImageView) mPopupView
						.findViewById(R.id.repeat_icon);
				if (eventBean.getRecurType().length() > 0)
					repeat.setVisibility(View.VISIBLE);
				else
					repeat.setVisibility(View.GONE);

				tmp = dispTime(eventBean.getStartDateTime(), eventBean
						.getEndDateTime());
				
				TextView time = (TextView) mPopupView.findViewById(R.id.time);
				if (tmp == null && tmp == "")
					tmp = "";
				time.setText(tmp);

				// The location is cut the same way as the title.
				tmp = eventBean.getLocation();
				if (tmp != null && tmp.length() > 25) {
					tmp = tmp.substring(0, 22);
					tmp += "...";
				}
				TextView where = (TextView) mPopupView.findViewById(R.id.where);
				where.setVisibility(View.VISIBLE);
				if (tmp == null && tmp == "")
					tmp = "";
				where.setText(tmp);

				// Nothing is shown while the activity is finishing; otherwise the bubble sits at
				// the bottom of the view, 20 pixels in.
				if (!isFinishing()) {
					mPopup.showAtLocation(dView, Gravity.BOTTOM, 20, 0);
				}

				// Schedules mDismissPopup on the view's handler.
				dView.postDelayed(mDismissPopup, 5000L);
			}
		} catch (Exception e) {
			// Any error, such as a null title, only prints the trace and leaves the bubble as it
			// was.
			e.printStackTrace();
		}
	}

	/**
	 * Displays the time from start date time and end date time
	 */
	private String dispTime(String stTime, String endTime) {
		
		// Builds the bubble's time text from two local date-times shaped as yyyyMMdd, one more
		// character, then HH and mm; it returns null when either string is empty.
		Calendar stCal = Calendar.getInstance();
		Calendar etCal = Calendar.getInstance();
		String tSMins, tEMins;
		if ((stTime.length() != 0) && (endTime.length() != 0)) {
			dText = null;
			// Parsing reuses mYear, mMonth and mDay, the same fields the date picker dialog reads.
			mYear = Integer.parseInt(stTime.substring(0, 4));
			mMonth = Integer.parseInt(stTime.substring(4, 6));
			mMonth = mMonth - 1;
			mDay = Integer.parseInt(stTime.substring(6, 8));
			int dispTimeStartHour = Integer.parseInt(stTime.substring(9, 11));
			int mMins = Integer.parseInt(stTime.substring(11, 13));

			stCal.set(mYear, mMonth, mDay, dispTimeStartHour, mMins);

			mYear = Integer.parseInt(endTime.substring(0, 4));
			mMonth = Integer.parseInt(endTime.substring(4, 6));
			mMonth = mMonth - 1;
			mDay = Integer.parseInt(endTime.substring(6, 8));
			int dispTimeEndHour = Integer.parseInt(endTime.substring(9, 11));
			mMins = Integer.parseInt(endTime.substring(11, 13));

			etCal.set(mYear, mMonth, mDay, dispTimeEndHour, mMins);

			// Minutes are zero-padded, so 5 becomes 05.
			if (stCal.get(Calendar.MINUTE) < 10) {
				tSMins = "0" + stCal.get(Calendar.MINUTE);
			} else {
				tSMins = "" + stCal.get(Calendar.MINUTE);
			}
			if (etCal.get(Calendar.MINUTE) < 10) {
				tEMins = "0" + etCal.get(Calendar.MINUTE);
			} else {
				tEMins = "" + etCal.get(Calendar.MINUTE);
			}

			// Same day: start and end times with the end's weekday and the month and day.
			// Calendar.HOUR is 0 for both midnight and noon, so the raw hour tells them apart:
			// 00:30 shows as 0:30AM, 12:05 as 12:05PM and 14:00 as 2:00PM.
			if ((etCal.get(Calendar.DATE) == stCal.get(Calendar.DATE))
					&& (etCal.get(Calendar.MONTH) == stCal.get(Calendar.MONTH))
					&& (etCal.get(Calendar.YEAR) == (stCal.get(Calendar.YEAR)))) {
				dText = Integer.toString((stCal.get(Calendar.HOUR)) == 0 ? dispTimeStartHour == 12 ? 12 : 0
						: (stCal.get(Calendar.HOUR))) + ":" + tSMins
						+ (((stCal.get(Calendar.AM_PM)) == 0) ? "AM" : "PM");
				dText += " - ";
				dText += Integer.toString((etCal.get(Calendar.HOUR)) == 0 ? dispTimeEndHour == 12 ? 12 : 0
						: (etCal.get(Calendar.HOUR)))
						+ ":"
						+ tEMins
						+ (((etCal.get(Calendar.AM_PM)) == 0) ? "AM" : "PM")
						+ ", "
						+ EASConstants.weekLabel[(etCal.get(Calendar.DAY_OF_WEEK)) - 1] + ", "
						+ monthLabel[(etCal.get(Calendar.MONTH))] + " "
						+ Integer.toString(stCal.get(Calendar.DATE)) + " ";
			} else if (!eventBean.getAllDayEvent().equals("0")) {
				// Multi-day all-day events show 00:00 with the AM or PM of each end plus weekday,
				// month and day of both; this branch reads eventBean, so it must be set before the
				// call.
				dText = "00:00"
						+ (((stCal.get(Calendar.AM_PM)) == 0) ? "AM" : "PM")
						+ ", "
						+ EASConstants.weekLabel[(stCal.get(Calendar.DAY_OF_WEEK)) - 1]
						+ ", "
						+ monthLabel[(stCal.get(Calendar.MONTH))]
						+ " "
						+ Integer.toString(stCal.get(Calendar.DATE))
						+ " "
						+ " - "
						+ "00"
						+ ":"
						+ "00"
						+ (((etCal.get(Calendar.AM_PM)) == 0) ? "AM" : "PM")
						+ ", "
						+ EASConstants.weekLabel[(etCal.get(Calendar.DAY_OF_WEEK)) - 1]
						+ ", "
						+ monthLabel[(etCal.get(Calendar.MONTH))]
						+ " "
						+ Integer.toString(etCal.get(Calendar.DATE)) + " ";
			} else { // Time is only checked here
				// Other multi-day events give full weekday and date on both sides, and the years
				// too when month or year differ.
				if ((etCal.get(Calendar.MONTH) == stCal.get(Calendar.MONTH))
						&& (etCal.get(Calendar.YEAR) == (stCal.get(Calendar.YEAR)))) {
					dText = Integer.toString((stCal.get(Calendar.HOUR)) == 0 ? dispTimeStartHour == 12 ? 12 : 0
							: (stCal.get(Calendar.HOUR))) + ":" + tSMins
							+ (((stCal.get(Calendar.AM_PM)) == 0) ? "AM" : "PM") + ", "
							+ EASConstants.weekLabel[(stCal.get(Calendar.DAY_OF_WEEK)) - 1] + ", "
							+ monthLabel[(stCal.get(Calendar.MONTH))] + " "
							+ Integer.toString(stCal.get(Calendar.DATE)) + " ";
					dText += " - ";
					dText += Integer.toString((etCal.get(Calendar.HOUR)) == 0 ? dispTimeEndHour == 12 ? 12 : 0
							: (etCal.get(Calendar.HOUR)))
							+ ":"
							+ tEMins
							+ (((etCal.get(Calendar.AM_PM)) == 0) ? "AM" : "PM")
							+ ", "
							+ EASConstants.weekLabel[(etCal.get(Calendar.DAY_OF_WEEK)) - 1]
							+ ", "
							+ monthLabel[(etCal.get(Calendar.MONTH))]
							+ " "
							+ Integer.toString(etCal.get(Calendar.DATE)) + " ";
				} else {
					dText = Integer.toString((stCal.get(Calendar.HOUR)) == 0 ? dispTimeStartHour == 12 ? 12 : 0
							: (stCal.get(Calendar.HOUR))) + ":" + tSMins
							+ (((stCal.get(Calendar.AM_PM)) == 0) ? "AM" : "PM") + ", "
							+ EASConstants.weekLabel[(stCal.get(Calendar.DAY_OF_WEEK)) - 1] + ", "
							+ monthLabel[(stCal.get(Calendar.MONTH))] + " "
							+ Integer.toString(stCal.get(Calendar.DATE)) + " ";
					dText += "," + Integer.toString(stCal.get(Calendar.YEAR))
							+ " - ";
					dText += Integer.toString((etCal.get(Calendar.HOUR)) == 0 ? dispTimeEndHour == 12 ? 12 : 0
							: (etCal.get(Calendar.HOUR)))
							+ ":"
							+ tEMins
							+ (((etCal.get(Calendar.AM_PM)) == 0) ? "AM" : "PM")
							+ ", "
							+ EASConstants.weekLabel[(etCal.get(Calendar.DAY_OF_WEEK)) - 1]
							+ ", "
							+ monthLabel[(etCal.get(Calendar.MONTH))]
							+ " "
							+ Integer.toString(etCal.get(Calendar.DATE))
							+ " ";
					dText += "," + Integer.toString(etCal.get(Calendar.YEAR));
				}
			}
		} else {
			return null;
		}
		return dText;
	}
	/**
	 * Returns a Configuration orientation constant (portrait 1, landscape 2, square 3); only when
	 * the configuration leaves it undefined is it derived from the display's width and height.
	 */
	public int getscrOrientation() {
		Display display = getWindowManager().getDefaultDisplay();
		int orientation = display.getOrientation();

		Configuration config = getResources().getConfiguration();
		orientation = config.orientation;

		if (orientation == Configuration.ORIENTATION_UNDEFINED) {
			if (display.getWidth() == display.getHeight()) {
				orientation = Configuration.ORIENTATION_SQUARE;
			} else {
				if (display.getWidth() < display.getHeight()) {
					orientation = Configuration.ORIENTATION_PORTRAIT;
				} else {
					orientation = Configuration.ORIENTATION_LANDSCAPE;
				}
			}
		}
		return orientation;
	}



	/**
	 * Function for handling different key down operation for different key
	 * values like(left,right,up,down)
	 * 
	 * @param keyCode
	 *            - variable to hold keyCode values
	 * @param event
	 *            - instance of KeyEvent
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		
		// Only Back marks a return to the main menu; any key first closes the bubble.
		EASController.TOMAINMENU = false;
		if (mPopup.isShowing())
			mPopup.dismiss();
		String sDay;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			{
			EASController.TOMAINMENU = true;
			try {
				// Back from a view opened by the month view sets isDPSH, so the next load reads
				// the cache again.
				if (fromMonth) {
					StringUtil.isDPSH = true;
				}
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
			this.finishActivity(9);
			// yyyyMMdd strings compare in date order, so this asks whether today lies outside the
			// buffered interval, and if so message 5 goes to mHandler. The key is not consumed, so
			// the default handling then closes the view.
			if ((StringUtil.sCurrentDate.compareTo(CalendarUtil.intervalStart)) <= 0
					|| (StringUtil.sCurrentDate.compareTo(CalendarUtil.intervalEnd)) >= 0) {
				Message msg = new Message();
				msg.what = 5;
				mHandler.sendMessage(msg);
			}
			break;
			}
		case KeyEvent.KEYCODE_DPAD_UP:

			// With all-day events shown, Up from hour 0 enters banner mode (tempCurHour -1); Up
			// inside the window moves one row, and Up on the top row scrolls the window one hour
			// while above hour 0. Example: sHour 8, eHour 18 and hour 8 become 7, 17 and 7.
			if (sAllDayEvent.trim().length() > 0) {
				

			curHour = tempCal.get(Calendar.HOUR_OF_DAY);
			selHour = curHour;

			if (selHour <= 0) {
				tempCurHour = -1;
				count = 0;
			} else
				tempCurHour = curHour;

			selHour -= 1;
			
			refBuffer=false;
			if (curHour > sHour) {
				tempCal.add(Calendar.HOUR_OF_DAY, -1);
				doUpDownOperation();
				dView.invalidate();
			} else if ((curHour == sHour) && (curHour > 0)) {
				tempCal.add(Calendar.HOUR_OF_DAY, -1);
				--sHour;
				--eHour;
				refBuffer=true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			} else if (tempCurHour == -1) {
				serverId = Heading[0];
				count++;
				dView.invalidate();
			}
			break;
			}
			// Without all-day events Up only moves or scrolls, stopping at hour 0.
			curHour = tempCal.get(Calendar.HOUR_OF_DAY);
			selHour = curHour;
			selHour -= 1;
			refBuffer=false;
			if (curHour > sHour) {
				tempCal.add(Calendar.HOUR_OF_DAY, -1);
				doUpDownOperation();
				dView.invalidate();
			} else if ((curHour == sHour) && (curHour > 0)) {
				tempCal.add(Calendar.HOUR_OF_DAY, -1);
				--sHour;
				--eHour;
				refBuffer=true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			}
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:

			// From banner mode Down returns to the current hour and selects its first event;
			// otherwise it moves one row, or scrolls the window one hour when on the last row and
			// below hour 23. Example: eHour 18 and hour 17 give sHour 9, eHour 19 and hour 18.
			if (sAllDayEvent.trim().length() > 0) {
				

				if (tempCurHour == -1) {
					curHour = tempCal.get(Calendar.HOUR_OF_DAY);
					tempCurHour = curHour;
					selHour = curHour;

					selHour += 1;
					refBuffer=false;
					doUpDownOperation();
					count = 0;
					dView.invalidate();
					break;
				} else {
					curHour = tempCal.get(Calendar.HOUR_OF_DAY);
					tempCurHour = curHour;
					selHour = curHour;

					selHour += 1;
					refBuffer=false;
					if (curHour < eHour - 1) {
						tempCal.add(Calendar.HOUR_OF_DAY, 1);
						doUpDownOperation();
						dView.invalidate();
					} else if ((curHour == eHour - 1) && (curHour < 23)) {
						tempCal.add(Calendar.HOUR_OF_DAY, 1);
						++sHour;
						++eHour;
						refBuffer=true;
						iPosition = null;
						iEventPosition = null;
						iPosition = new String[24][2];
						iEventPosition = new String[24];
						fillEventsBuffer();
						doUpDownOperation();
						dView.invalidate();
					}
				break;
			 }
		    }
			
			// The same move and scroll, used when the day has no all-day events.
			curHour = tempCal.get(Calendar.HOUR_OF_DAY);
			selHour = curHour;
			selHour += 1;
			refBuffer=false;
			if (curHour < eHour - 1) {
				tempCal.add(Calendar.HOUR_OF_DAY, 1);
				doUpDownOperation();
				dView.invalidate();
			} else if ((curHour == eHour - 1) && (curHour < 23)) {
				tempCal.add(Calendar.HOUR_OF_DAY, 1);
				++sHour;
				++eHour;
				refBuffer=true;
				iPosition = null;
				iEventPosition = null;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			{
			// In banner mode Left moves to the previous all-day event: with count 3 it selects
			// Heading[0] and leaves count 1. When count drops to 0 the banner is left for the
			// current hour.
			if (tempCurHour == -1) {
				count--;
				if (count > 0) {
					serverId = Heading[count - 2];
					count--;
					dView.invalidate();
					break;
				}

				 curHour = tempCal.get(Calendar.HOUR_OF_DAY);
				tempCurHour = curHour;
				selHour = curHour;

				selHour += 1;

			}
			
			log(""+"curEvent: "+curEvent);
			log(""+"(totalSize-1: "+(totalSize-1));
			// Left moves one column while the selected column is past the first; otherwise it goes
			// to the previous day, rebuilds sAllDayEvent from CalendarUtil.allDayEvent, refills
			// the buffer and selects the first event of the same hour.
			if ((curEvent != 0) && (curEvent < totalSize) && tempCurHour!=-1) {
				doLeftOperation();
				dView.invalidate();
			} else {
				date = CalendarUtil.getBufferDate(date, -1);
				tempCal.add(Calendar.DAY_OF_MONTH, -1);
				refBuffer=true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				sAllDayEvent="";
				doLeftRightOperation();
				
				sDay = tempCal.get(Calendar.DAY_OF_MONTH) + "";
				final int  vSize=CalendarUtil.allDayEvent.size();
				for(int x=0; x<vSize; x+=2){
					if(CalendarUtil.allDayEvent.elementAt(x).toString().equals(sDay)){
						sAllDayEvent=sAllDayEvent+CalendarUtil.allDayEvent.elementAt(x+1)+'\u001f';
					}
				}
				
				fillEventsBuffer();
				dView.invalidate();
				doUpDownOperation();
				dView.invalidate();
			}
			
				break;
				
			}
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			{
				
				 // In banner mode Right moves to the next all-day event while there are at least
				 // two: count 1 selects Heading[2] and becomes 3. Past the last one it leaves the
				 // banner with curEvent and totalSize at 0, so the branch below goes to the next
				 // day.
				 if (tempCurHour == -1) {
					 if(count<=Heading.length - 2 && (Heading.length/2)>1  ){
						 serverId = Heading[count + 1];
							count += 2;
							dView.invalidate();
							break;
					 }
					 
						curHour = tempCal.get(Calendar.HOUR_OF_DAY);
						tempCurHour = curHour;
						selHour = curHour;

						selHour += 1;
						curEvent=0;
						totalSize=0;

					}
				log(""+"curEvent: "+curEvent);
				log(""+"(totalSize-1: "+(totalSize-1));
				// Right moves one column while one is left to the right; otherwise it opens the
				// next day the same way Left opens the previous one.
				if (curEvent < totalSize - 1) {
					doRightOperation();
					dView.invalidate();
				} else {
					date = CalendarUtil.getBufferDate(date, 1);
					tempCal.add(Calendar.DAY_OF_MONTH, 1);
					refBuffer=true;
					iPosition = new String[24][2];
					iEventPosition = new String[24];
					sAllDayEvent="";
					doLeftRightOperation();

					sDay = tempCal.get(Calendar.DAY_OF_MONTH) + "";
					final int  vSize=CalendarUtil.allDayEvent.size();
					for(int x=0; x<vSize; x+=2){
						if(CalendarUtil.allDayEvent.elementAt(x).toString().equals(sDay)){
							sAllDayEvent=sAllDayEvent+CalendarUtil.allDayEvent.elementAt(x+1)+'\u001f';
						}
					}
					
					fillEventsBuffer();
					dView.invalidate();
					doUpDownOperation();
					dView.invalidate();
				}
					break;
				
				
			}

		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// Enter opens the selected event when the key comes up, in onKeyUp.
			break;
		default:
			break;
		}
		// Keys are never consumed here, so the default handling also sees them; for Back that
		// closes the activity.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Function for moving to the next event of the selected hour, or to the
	 * next date when there is none
	 */
	private void doRightOperation() {
		 serverId = "";
		curEvent++;
		boolean done = false;
		// An empty cell after the selected column ends the hour's events, so the view moves to the
		// next day; past the last column nothing moves but the selection is cleared.
		if (curEvent < totalSize) {
			text = currentBuffer[tempCal.get(Calendar.HOUR_OF_DAY)][curEvent];
			if (text != null) {
				details = text.split("\u001d");
				serverId = details[0];
			} else
				done = true;
		}

		if (done) {
			date = CalendarUtil.getBufferDate(date, 1);
			tempCal.add(Calendar.DAY_OF_MONTH, 1);
			refBuffer=true;
			iPosition = new String[24][2];
			iEventPosition = new String[24];
			
			doLeftRightOperation();
			fillEventsBuffer();
			doUpDownOperation();
			dView.invalidate();
		}
		details = null;
		text = null;
	}

	/**
	 * Steps one column back, or two when curEvent equals totalSize, and never below 0; an empty
	 * cell at the new column moves the view to the previous day.
	 */
	private void doLeftOperation() {
			serverId="";
			if(curEvent==totalSize)
				curEvent-=2;
			else if(curEvent>0)
				curEvent--;
		    boolean done=false;
			
				if(curEvent<totalSize){
					text=currentBuffer[tempCal.get(Calendar.HOUR_OF_DAY)][curEvent];
					if(text!=null){
					details=text.split("\u001d");
					serverId=details[0];
					}
					else  done=true;
				}
				

			
			if(done){
				date = CalendarUtil.getBufferDate(date, -1);
				tempCal.add(Calendar.DAY_OF_MONTH, -1);
				refBuffer=true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				doLeftRightOperation();
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			}
			details=null;
			text=null;
		}

	/**
	 * Function for handling up and down operation by selecting the first event
	 * of the selected hour
	 */
	private void doUpDownOperation() {
		 
		serverId = "";
		curEvent = 0;
		// Selects the first non-empty column of the selected hour; when the hour has none,
		// serverId stays empty and curEvent ends at totalSize.
		while (curEvent < totalSize) {
			text = currentBuffer[tempCal.get(Calendar.HOUR_OF_DAY)][curEvent];
			if (text != null) {
				details = text.split("\u001d");
				serverId = details[0];
				break;
			}
			 
			curEvent++;
		}
		details = null;
		text = null;

		dView.postInvalidate();
	}

	/**
	 * Function for handling left and right operation to show date on left and
	 * right
	 */
	private void doLeftRightOperation() {
		// Rebuilds the header from tempCal and clears the selection.
		displayDate = EASConstants.conWeekLabel[tempCal.get(Calendar.DAY_OF_WEEK) - 1];
		displayDate += "  ";
		displayDate += monthLabel[tempCal.get(Calendar.MONTH)];
		displayDate += " " + tempCal.get(Calendar.DAY_OF_MONTH);
		displayDate += "  " + tempCal.get(Calendar.YEAR);
		serverId = "";
		// A date equal to intervalStart or intervalEnd triggers the read; any other date is served
		// from the cache and only redrawn.
		if (date.equals(CalendarUtil.intervalStart) || date.equals(CalendarUtil.intervalEnd)) {
			// the buffered interval ends here, so fetch events for the new range
			Intent i = new Intent(currentContext, ProgressView.class);
			i.putExtra("PROGRESSBAR_LABEL",
					getString(R.string.fetching_calendar_dayview_data));
			i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);

			startActivityForResult(i, 9);

			new Thread() {
				@Override
				public void run() {
				// isDPSH is set on the worker thread before the read; refreshView clears it again.
				StringUtil.isDPSH=true;
					getPassingDate();

					
					if(vacc==null){
						
						refillVector();
					}
					CalendarUtil.readMultipleEvents(currentContext,
							passDate, false,vacc);
					 CalendarUtil.readWeekEvents();
					dView.postInvalidate();
					finishActivity(9);
				}
			}.start();
		} else {
			dView.invalidate();
		}
	}


	/**
	 * Function to handle different ontouch listener
	 */

	public boolean onTouchEvent(MotionEvent e) {

		// All touches go to the GestureDetector, which calls onDown, onSingleTapUp, onFling and
		// onLongPress on this activity.
		return gestureScanner.onTouchEvent(e);
	}

	/**
	 * Function for moving to next day view
	 */
	public void next() {
		// Moves one day forward; doLeftRightOperation reloads when the buffered interval ends, and
		// the next draw refills the buffer.
		date = CalendarUtil.getBufferDate(date, 1);
		tempCal.add(Calendar.DAY_OF_MONTH, 1);
		refBuffer=true;
		iPosition = new String[24][2];
		iEventPosition = new String[24];
		doLeftRightOperation();
	}

	/**
	 * Function for moving to previous day view
	 */
	public void prev() {
		// Moves one day back, with the same reload rule as next.
		date = CalendarUtil.getBufferDate(date, -1);
		tempCal.add(Calendar.DAY_OF_MONTH, -1);
		refBuffer=true;
		iPosition = new String[24][2];
		iEventPosition = new String[24];
		doLeftRightOperation();
	}

	/**
	 * Function to handle different fling operation which are left,right,up and
	 * down
	 * 
	 * @param e1
	 *            -instance of first motion event
	 * @param e2
	 *            -instance of second motion event
	 * @param velocityX
	 *            -variable to hold shifting value of x axis
	 * @param velocityY
	 *            -variable to hold shifting value of y-axis
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A horizontal swipe over 120 pixels at more than 200 pixels per second changes the day,
		// leftwards to the next and rightwards to the previous; vertical swipes with the same
		// limits move the hour window by 3 while keeping its size.
		if ((e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) > 200) {
			next();
		} else if ((e2.getX() - e1.getX()) > 120 && Math.abs(velocityX) > 200) {
			prev();
		} else if (((e1.getY() - e2.getY()) > 120 && Math.abs(velocityY) > 200)) {
			// Swiping up shows later hours; eHour stops at 24 and the last visible hour is
			// selected. Example: sHour 8 and eHour 18 become 11 and 21 with hour 20 selected, then
			// 14 and 24.
			hourDiff = eHour - sHour;
			if (eHour <= 21) {
				eHour += 3;
				sHour = eHour - hourDiff;
				tempCal.set(Calendar.HOUR_OF_DAY, eHour - 1);
				refBuffer=true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			} else if (eHour > 21 && eHour < 24) {
				eHour = 24;
				sHour = eHour - hourDiff;
				tempCal.set(Calendar.HOUR_OF_DAY, eHour - 1);
				refBuffer=true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			}
		} else if (((e2.getY() - e1.getY()) > 120 && Math.abs(velocityY) > 200)) {
			// Swiping down shows earlier hours; sHour stops at 0 and the first visible hour is
			// selected. Example: sHour 2 and eHour 12 become 0 and 10.
			hourDiff = eHour - sHour;
			if (sHour >= 3) {
				sHour -= 3;
				eHour = sHour + hourDiff;
				tempCal.set(Calendar.HOUR_OF_DAY, sHour);
				refBuffer=true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			} else if (sHour > 0 && sHour < 3) {
				sHour = 0;
				eHour = sHour + hourDiff;
				tempCal.set(Calendar.HOUR_OF_DAY, sHour);
				refBuffer=true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			}
		}
		return false;
	}

	public void onLongPress(MotionEvent e) {
		AccountDAO accountDao = new AccountDAO(this);
		
		try {
			CharSequence[] duplicate = { "New" };
			float touchX,touchY;
			int iAllLen,index=0;

			touchX = e.getX();
			touchY = e.getY();

			// Finds the event under the finger from the hit areas of the last draw, and the hour
			// row under it, which becomes the hour selected on the next draw.
			pixSerId = getServerIdByPixels((float) touchX, (float) touchY);
			for (int j = 0; j < 24; j++) {
				if (iPosition[j][0] != null
						&& (touchY >= Float.parseFloat(iPosition[j][0]) && (touchY <= Float
								.parseFloat(iPosition[j][1])))) {
					iNew_event_pos = j;
					break;
				}
			}

			String serverid = getServerIdByPixels((float) touchX, (float) touchY);
			// Touches above the banner's y limit are matched against its x boundaries; with a
			// single all-day event any x past its left boundary picks it.
			if (sAllDayEvent.trim().length() > 0) {
				iAllLen = aAllPosition.length;
				if (touchY <= Float.parseFloat(aAllPosition[iAllLen - 1])) {
					iAllLen = iAllLen - 1;
					for (int i = 0; i < iAllLen; i++) {
						
						if (iAllLen > 2) {
							if (touchX >= Float.parseFloat(aAllPosition[i])
									&& touchX <= Float
											.parseFloat(aAllPosition[i + 1])) {
								serverid = Heading[index];
							}
						} else {
							if (touchX >= Float.parseFloat(aAllPosition[i])) {
								serverid = Heading[0];
								break;
							}
						}
						index+=2;
					}
				}
				
			}

			// Every branch below offers the same single View choice; the meeting branches also set
			// inviteeType to 3 or 6 from MEETING_STATUS 1 or 3.
			if (!serverid.equals("")) {
				
				getEventFromDB(serverid, AccountUtils.selectedAccount);
				account = new Account();
				// Only ACCOUNT_TYPE is read from the account row here.
				Cursor mAccountCursor = accountDao.select(currentContext, "DB_EAS_ACCOUNT"
						+ AccountUtils.ihashCode());
				mAccountCursor.moveToFirst();
				account.setAccount_Type(mAccountCursor.getShort(mAccountCursor.
						getColumnIndexOrThrow("ACCOUNT_TYPE")));
				mAccountCursor.close();
				
				if (eventBean != null&& !eventBean.getMeetingStatus().equals("0")) {
					// on touch of event
					if (eventBean.getMeetingStatus().equals("1")) {
						inviteeType = 3;
						CharSequence[] editItems = { "View" };
						showOnTouchDialog(editItems, serverid);
					} else if (eventBean.getMeetingStatus().equals("3")) {

						inviteeType = 6;
						CharSequence[] editItems = { "View" };
						showOnTouchDialog(editItems, serverid);
					}
				} else if (account.getAccount_Type() != 14) {
					CharSequence[] editItems = { "View" };
					showOnTouchDialog(editItems, serverid);
				} else if (account.getAccount_Type() == 14
						&& eventBean.getRecurType().equalsIgnoreCase("")) {
					CharSequence[] editItems = { "View" };
					showOnTouchDialog(editItems, serverid);
				} else if (account.getAccount_Type() == 14
						&& !eventBean.getRecurType().equalsIgnoreCase("")) {
					CharSequence[] editItems = { "View" };
					showOnTouchDialog(editItems, serverid);
				}
			}

		} catch (Exception ex) {
			
			ex.printStackTrace();
		}finally{
			if (accountDao != null) {
				accountDao.close();
			}
		}
	}

	/**
	 * Shows items as a list; picking one closes the list and passes the chosen text and the server
	 * id to doRequiredAction.
	 */
	private void showOnTouchDialog(final CharSequence[] items, final String servId){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        dialog.cancel();
		        doRequiredAction(items[item], servId);
		    }
		});

		AlertDialog alert1 = builder.create();
		alert1.show();
	}
	
	/**
	 * Only the View choice with a non-empty id acts, opening the event in CalendarDayEventView
	 * with request code 3.
	 */
	private void doRequiredAction(CharSequence option, String servId) {
		
		if (option.equals("View") && servId != null && !servId.equals("")) {
			Intent iDispEvent = new Intent(currentContext,
					CalendarDayEventView.class);

			iDispEvent.putExtra("SELECTED_SERVERID", servId);
			iDispEvent.putExtra("SELECTED_DATE", date);
			iDispEvent.putExtra("UNIV", true);
			iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);

			startActivityForResult(iDispEvent, 3);
		}
	}

	public boolean onSingleTapUp(MotionEvent e) {

		touchX = e.getX();
		touchY = e.getY();
		boolean flgView = false;

		log((width-45) +"touchX " + touchX);
		log("touchY " + touchY);

		// Taps with y between 50 and 195 and x below 60 or within 45 pixels of the right edge
		// change the day.
		if (touchX < 60 && (touchY < 195 && touchY > 50)) {
			prev();
		} else if (touchX > (width-45) && (touchY < 195 && touchY > 50)) {
			next();
		} else {
			
			// hit areas are offset by 30 pixels against the touch position
			touchY = touchY + 30;
			pixSerId = getServerIdByPixels(touchX, touchY);
			
			// The row under the tap becomes the selected hour; a tapped event opens in
			// CalendarDayEventView, otherwise the hour's first event is selected.
			for (int p = 0; p < 24; p++) {
				if (iPosition[p][0] != null
						&& (touchY >= Float.parseFloat(iPosition[p][0]))
						&& (touchY <= Float.parseFloat(iPosition[p][1]))) {
					tempCal.set(Calendar.HOUR_OF_DAY, p);
					
					if (pixSerId != null && !pixSerId.equals("")) {
						serverId = pixSerId;
						
						flgView = true;
						Intent iDispEvent = new Intent(currentContext,
								CalendarDayEventView.class);

						iDispEvent.putExtra("SELECTED_SERVERID", pixSerId);
						iDispEvent.putExtra("SELECTED_DATE", date);
						iDispEvent.putExtra("UNIV", true);
						iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);

						startActivityForResult(iDispEvent, 3);
					} else {
						pixSerId = getEventonHour(p);
						if (pixSerId != null && !pixSerId.equals(""))
							serverId = pixSerId;
						doUpDownOperation();
					}
					dView.invalidate();
					break;
				}
			}
			
			// When no event opened, taps above the banner's y limit are matched against the
			// all-day boxes as in onLongPress and open the event found.
			if (!flgView && sAllDayEvent.trim().length() > 0) {
				int iAllLen = aAllPosition.length;
				int r = 0;
				if(touchY <= Float.parseFloat(aAllPosition[iAllLen-1])){
					iAllLen = iAllLen-1;
					for (int q = 0; q < iAllLen; q++) {
						if(iAllLen > 2){
							if(touchX >= Float.parseFloat(aAllPosition[q]) && touchX <= Float.parseFloat(aAllPosition[q+1])){
								serverId = Heading[r];
								if (serverId != null && !serverId.equals("")) {
									Intent iDispEvent = new Intent(currentContext,
											CalendarDayEventView.class);

									iDispEvent.putExtra("SELECTED_SERVERID", serverId);
									iDispEvent.putExtra("SELECTED_DATE", date);
									iDispEvent.putExtra("UNIV", true);
									iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);

									startActivityForResult(iDispEvent, 3);
								}
							}
							
						} else{
							if(touchX >= Float.parseFloat(aAllPosition[q])){
								serverId = Heading[0];
								if (serverId != null && !serverId.equals("")) {
									Intent iDispEvent = new Intent(currentContext,
											CalendarDayEventView.class);

									iDispEvent.putExtra("SELECTED_SERVERID", serverId);
									iDispEvent.putExtra("SELECTED_DATE", date);
									iDispEvent.putExtra("UNIV", true);
									iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);

									startActivityForResult(iDispEvent, 3);
								}
								break;
							}
						}
						r+=2;
					}
				}
			}

		}
		// The tap is always reported as consumed.
		return true;
	}
	
	/**
	 * Returns the id whose hit rectangle contains the point, or an empty string. Entries are
	 * left&right&top&bottom&id, so one with 50.0, 237.0, 120.0 and 197.0 matches x 100 and y 150.
	 * Within an hour the first match wins, a match in a later hour replaces it, and "null" parts
	 * are skipped.
	 */
	private String getServerIdByPixels(float x, float y) {

		pixSerId2 = "";

		for (int g = 0; g < 24; g++) {

			if (iEventPosition[g] != null) {
				entireHour = iEventPosition[g].split("~");
				
				for (int h = 0; h < entireHour.length; h++) {

					if (entireHour[h].equals("null"))
						continue;

					eachEvent = entireHour[h].toString().split("&");

					if ((x >= Float.parseFloat(eachEvent[0]))
							&& (x <= Float.parseFloat(eachEvent[1]))
							&& (y >= Float.parseFloat(eachEvent[2]))
							&& (y <= Float.parseFloat(eachEvent[3]))) {

						pixSerId2 = eachEvent[4];
						break;
					}
					
				}
				
			}
		}

		entireHour = null;
		eachEvent = null;
		
		return pixSerId2;
	}

	/**
	 * Returns the id in the first column of the given hour, or an empty string when that cell is
	 * empty or the buffer has no columns.
	 */
	private String getEventonHour(int hour) {

		pixSerId2 = "";

		if (totalSize > 0) {

			text = currentBuffer[hour][0];
			if (text != null) {

				details = text.split("\u001d");
				pixSerId2 = details[0];
			}
		}

		return pixSerId2;
	}

	private void fillEventsBuffer() {
		try {

			int startHour = sHour;

			dur = "";
			eve = "";
			totalSize = 0;
			text = "";

			boolean flgNull = false;

			// The first pass sizes the columns: totalSize becomes the largest sum of duration and
			// event entries over the noRow hours from sHour, wrapping from 23 to 0, so hours with
			// 1+2 and 0+1 entries give 3 columns. Before the first draw noRow is 0 and no column
			// is made.
			for (int i = 0; i < noRow; i++) {

				durSize = 0;
				eveSize = 0;

				eve = CalendarUtil.eventDayBuffer[tempCal.get(Calendar.DAY_OF_MONTH)][startHour];
				dur = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DAY_OF_MONTH)][startHour];

				if (dur != null) {
					vec1 = StringUtil.tok("\u001f", dur);
					durSize = vec1.size();
				}

				if (eve != null) {
					vec2 = StringUtil.tok("\u001f", eve);
					eveSize = vec2.size();
				}

				if ((durSize + eveSize) > totalSize) {
					totalSize = durSize + eveSize;
				}

				startHour = startHour + 1;

				if (startHour > 23) {
					startHour = 0;
				}

			}

			startHour = sHour;

			// a leading "null" element in the event buffer stands for the all day event
			if (sHour == 0 && sAllDayEvent.trim().length() > 0 && eveSize > 0) {
				if (vec2.elementAt(0).toString().equals("null")) {
					flgNull = true;
					totalSize = totalSize - 1;
				}
			}
			
			// Rows for all 24 hours are allocated so hour numbers can index them directly.
			currentBuffer = new String[24][totalSize];

			for (int j = 0; j < noRow; j++) {

				durSize = 0;
				eveSize = 0;

				eve = CalendarUtil.eventDayBuffer[tempCal.get(Calendar.DAY_OF_MONTH)][startHour];
				dur = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DAY_OF_MONTH)][startHour];

				if (dur != null) {
					vec1 = StringUtil.tok("\u001f", dur);
					durSize = vec1.size();
				}

				if (eve != null) {

					vec2 = StringUtil.tok("\u001f", eve);

					if (flgNull) {
						eveSize = vec2.size() - 1;
					} else {
						eveSize = vec2.size();
					}

				}

				// Duration entries keep their own column index d unless that cell is taken or the
				// same text is already in the hour, and are copied down to the later hours where
				// the event continues.
				for (int d = 0; d < durSize; d++) {

					text = vec1.elementAt(d).toString();
					details = text.split("\u001d");

					if ((currentBuffer[startHour][d] == null)
							&& (!isTextExists(startHour, text))) {

						currentBuffer[startHour][d] = text;

						extendDuration(startHour + 1, d, text, details[0],
								j, false);
					}

				}
				text = "";

				// Event entries take the first free column; extendDuration then fills the same
				// column in the following hours with the matching duration entry.
				for (int k = 0; k < eveSize; k++) {

					if (flgNull) {
						text = vec2.elementAt(k + 1).toString();
					} else {
						text = vec2.elementAt(k).toString();
					}

					details = text.split("\u001d");

					for (int c = 0; c < totalSize; c++) {

						if (currentBuffer[startHour][c] != null) {
							continue;
						}

						currentBuffer[startHour][c] = text;

						extendDuration(startHour + 1, c, text, details[0],
								j, true);

						break;
					}
				}
				startHour = startHour + 1;

				if (startHour > 23) {
					startHour = 0;
				}

			}

			dur = "";
			eve = "";

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies an entry down its column while inc, starting at the row of the start hour, stays
	 * below noRow, so from row 2 of 10 it checks the next 8 hours. A cell is written only where
	 * durDayBuffer lists the id in that hour and the text is not already in the row; events (flag
	 * true) take that hour's own duration entry, duration entries copy text unchanged.
	 */
	private void extendDuration(int hour, int pos, String text,
			String serId, int inc, boolean flag) {

		dText = "";

		while (inc < noRow) {

			if (nextOccurrence(serId, hour)) {

				if (flag) {
					dText = getContent(serId, hour);

					if (!isTextExists(hour, text)) {
						currentBuffer[hour][pos] = dText;
					}
				} else if (!isTextExists(hour, text)) {
					currentBuffer[hour][pos] = text;
				}
			}

			hour = hour + 1;
			inc = inc + 1;
		}

		dText = "";

	}

	/**
	 * True when durDayBuffer lists serverId in hour hr of the shown day; hours past 23 give false,
	 * which keeps extendDuration from indexing past the buffer.
	 */
	private boolean nextOccurrence(String serverId, int hr) {

		boolean flag = false;

		dur1 = null;

		if (hr <= 23) {

			dur1 = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DAY_OF_MONTH)][hr];

			if (dur1 != null) {
				flag = isServerIdExists(dur1, serverId);
			} else {
				dur1 = "";
			}

		} else {
			dur1 = "";
		}

		return flag;
	}

	/**
	 * Scans every column of the hour for an identical entry string.
	 */
	private boolean isTextExists(int hour, String text) {

		status = false;

		for (int b = 0; b < totalSize; b++) {

			if (currentBuffer[hour][b] != null) {

				if (currentBuffer[hour][b].equals(text)) {
					status = true;
				}
			}

		}

		return status;
	}

	public boolean isServerIdExists(String text, String serId) {

		status = false;

		conVec = StringUtil.tok("\u001f", text);

		for (int i = 0; i < conVec.size(); i++) {

			conText = conVec.elementAt(i).toString();
			conText1 = conText.split("\u001d");

			if (conText1[0].equals(serId)) {
				status = true;
			}

		}

		conText = "";

		return status;
	}

	/**
	 * Returns the duration entry for serId in that hour, the last one when it appears more than
	 * once, or an empty string.
	 */
	private String getContent(String serId, int hour) {

		durCont = "";
		dur1 = "";

		if (hour <= 23) {
			dur1 = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DAY_OF_MONTH)][hour];

			if (dur1 != null) {

				conVec = StringUtil.tok("\u001f", dur1);

				for (int m = 0; m < conVec.size(); m++) {

					conText = conVec.elementAt(m).toString();
					conText1 = conText.split("\u001d");

					if (conText1[0].equals(serId)) {

						durCont = conText;
					}

				}
			}
		}

		dur1 = "";
		return durCont;
	}

	/**
	 * True when the event also appears in the duration buffer of the hour after navHour, so the
	 * draw code extends its box to the row's bottom; for navHour 23 it is false. It depends on
	 * onDraw having set navHour for the row being drawn.
	 */
	private boolean durationExtends(String serverId) {

		boolean flag = false;

		dur1 = "";

		if ((navHour + 1) <= 23) {

			dur1 = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DAY_OF_MONTH)][navHour + 1];

			if (dur1 != null) {
				flag = isServerIdExists(dur1, serverId);
			} else {
				dur1 = "";
			}

		}

		return flag;
	}

	/**
	 * Paints the day grid and records the hit areas the touch handlers use; all its state lives in
	 * the enclosing activity.
	 */
	private class DemoView extends View {
		public DemoView(Context context) {
			super(context);

		}

		/**
		 * View.onConfigurationChanged exists from API level 8, so the super call is skipped on
		 * older platforms; the next draw rebuilds the layout.
		 */
		public void onConfigurationChanged(Configuration newConfig) {
			refBuffer = true;
			dView.invalidate();
			log("newConfig: DemoView " + newConfig.orientation);
			if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
				super.onConfigurationChanged(newConfig);
			}
		}

		protected void onDraw(Canvas canvas) {
			log("Canvas onDraw");
			super.onDraw(canvas);
			// Forcing refBuffer here makes every draw refill currentBuffer and rewrite the hit
			// areas.
			refBuffer = true;
			paint = new Paint();
			paint.setStyle(Paint.Style.FILL);

			height = this.getMeasuredHeight();
			width = this.getMeasuredWidth();

			float f = width;
			float scrValue;

			// Portrait uses the height and 10 rows, other orientations the width and 8. Above 1200
			// pixels the first branch runs; the two branches differ in where the rows and banner
			// sit and how the hit areas are offset.
			if (getscrOrientation() == 1) {
				scrValue = height;
				noRow = 10;

			} else {
				scrValue = width;
				noRow = 8;
			}
			if (scrValue > 1200) {
				// Example: height 1300 with 10 rows gives rowSize 127 and a first row line at 157.
				rowSize = (height - dateHdr) / noRow; // dividing screen into noRow rows.
				posY = rowSize + dateHdr; // where the first row starts.
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setColor(Color.GRAY);
				paint.setAntiAlias(true);
				RectF r = new RectF();

				r.left = 0;
				r.right = width;
				r.top = 0;
				r.bottom = dateHdr;
				// Header bar, with the previous-day arrow at x 10 to 50 and the next-day arrow
				// from 50 to 10 pixels before the right edge.
				Bitmap abmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.bluebar);
				canvas.drawBitmap(abmp, null, r, paint);

				// previous day
				r.left = 10;
				r.top = 2;
				r.right = 50;
				r.bottom = dateHdr - 2;
				Bitmap abmpPrev = BitmapFactory.decodeResource(getResources(),
						R.drawable.arrowleft);

				canvas.drawBitmap(abmpPrev, null, r, paint);

				r.left = width - 50;
				r.top = 2;
				r.right = width - 10;
				r.bottom = dateHdr - 2;
				Bitmap abmpNext = BitmapFactory.decodeResource(getResources(),
						R.drawable.arrowright);

				canvas.drawBitmap(abmpNext, null, r, paint);

				// draw date
				paint.setColor(Color.WHITE);
				// tempSize is the paint's default text size scaled by screen density; it becomes
				// the base for event text once the date is drawn at size 16.
				float dpi = getResources().getDisplayMetrics().density;
				float tempSize = paint.getTextSize();
				tempSize = tempSize * dpi;
				paint.setAntiAlias(true);

				paint.setTextSize(16);
				paint.setTextAlign(Paint.Align.CENTER);

				canvas.drawText(displayDate, width / 2, 20, paint);
				paint.setTextAlign(Paint.Align.LEFT);
				fontSize = paint.getFontSpacing();

				paint.setTextSize(tempSize);

				// fill events buffer
				if (refBuffer) {
					// Filled after the header but before the grid, so the event loop below sees
					// the current layout.
					fillEventsBuffer();
				}

				// clear the grid area
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL);

				canvas.drawRect(0, dateHdr, width, height, paint);

				String allEvent;
				String shr = tempCal.get(Calendar.DAY_OF_MONTH) + "";
				int iSize = 0;
				sAllDayEvent = "";
				// CalendarUtil.allDayEvent holds day-of-month and value pairs; the values for this
				// day are joined into sAllDayEvent.
				if (CalendarUtil.allDayEvent != null) {
					iSize = CalendarUtil.allDayEvent.size();
				}
				for ( int x=0;x<iSize;x+=2) {
					allEvent = CalendarUtil.allDayEvent.elementAt(x).toString();
					if (allEvent.equals(shr)) {
						sAllDayEvent = sAllDayEvent
						+ CalendarUtil.allDayEvent.elementAt(x+1) + '\u001f';
					}
				}

				// The banner is grey while it holds the keyboard focus and black otherwise; each
				// all-day event gets an equal share of the width, orange when selected.
				if (sAllDayEvent.trim().length() > 0) {

					if (tempCurHour == -1) {
						paint.setColor(Color.LTGRAY);
						canvas.drawRect(0, dateHdr, width, posY - rowSize / 2
								- 10, paint);
					} else {
						paint.setColor(Color.BLACK);
						canvas.drawRect(0, dateHdr, width, posY - rowSize / 2
								- 10, paint);
					}

					paint.setColor(Color.WHITE);
					paint.setAntiAlias(true);

					paint.setTextSize(3 + tempSize);

					Heading = sAllDayEvent.split("\u001f");
					int len = Heading.length / 2;
					if (len > 0) {
						// Example: width 720 and two all-day events give boxes 360 wide, and
						// aAllPosition gets 10, 370 and 730, then the y limit.
						eventSize = width / len;
					}
					startPos = 0;
					endPos = eventSize;
					int iLen = Heading.length;
					
					aAllPosition = new String[len + 2];
					int j = 0;
					for (int i = 0; i < iLen; i = i + 2) {
						if (Heading[i].equals(serverId) && (tempCurHour == -1)) {
							paint.setColor(Color.rgb(255, 165, 0));
						} else {
							paint.setColor(Color.rgb(132, 112, 255));
						}

						canvas.drawRect(startPos, dateHdr, endPos - 3, posY
								- rowSize / 2 - 10, paint);
						paint.setColor(Color.WHITE);
						subject = Heading[i + 1];
						// breakText counts the characters that fit in the box less 15 pixels;
						// longer titles are cut there and get two dots appended.
						len2 = (eventSize / fontSize) * 2;
						len2 = paint.breakText(subject, true, endPos - 15
								- startPos, null);
						if (len2 < subject.length()) {
							try {
								subject = subject.substring(0, (int) len2)
										+ "..";
							} catch (Exception ignore) {
							}

						}
						aAllPosition[j] = Float.toString(startPos + 10);
						j++;
						paint.setTextSize(3 + tempSize);
						canvas.drawText(subject, startPos + 4, posY - rowSize
								/ 2 - 15, paint);
						startPos = endPos;
						endPos += eventSize;
						aAllPosition[j] = Float.toString(startPos + 10);
					}

					// Setting the hours Row
					if (noRow == 8) {
						// With a banner the rows shrink to leave it room, by 20 extra pixels with
						// 8 rows and 30 with 10. Example: height 1300 and 10 rows give rowSize 124
						// and a first row line at 209.
						rowSize = (height - (dateHdr + 20)) / noRow; // dividing screen into noRow rows.
						posY = rowSize + rowSize / 2 + dateHdr - 7; // where the first
																	// row starts.
						aAllPosition[j + 1] = Float.toString(posY
								+ (-rowSize - 7));
					} else {
						rowSize = (height - (dateHdr + 30)) / noRow; // dividing screen into noRow rows.
						posY = rowSize + rowSize / 2 + dateHdr - 7; // where the first
																	// row starts.
						aAllPosition[j + 1] = Float.toString(posY
								+ (-rowSize - 24));
					}
				}

				// Code for writing the hours
				for (int hour = 0; hour < noRow; hour++) {

					String AMPM = "";

					// A requested hour moves the selection once, before the first row is painted.
					if (iNew_event_pos > 0) {
						tempCal.set(Calendar.HOUR_OF_DAY, iNew_event_pos);
						iNew_event_pos = -1;
					}
					// After an all-day delete iNew_event_pos is 0 here, so the selection moves to
					// hour 0.
					if (allDayEveDelete == true) {
						tempCal.set(Calendar.HOUR_OF_DAY, iNew_event_pos);
						iNew_event_pos = -1;
						allDayEveDelete = false;
					}
					// Rows count up from sHour; the selected hour is highlighted unless the banner
					// has the focus.
					navHour = sHour + hour;

					if (navHour == tempCal.get(Calendar.HOUR_OF_DAY)
							&& tempCurHour != -1) {
						paint.setColor(Color.LTGRAY);
					} else {
						paint.setColor(Color.WHITE);
					}

					canvas.drawRect(0, (posY - rowSize), 50, posY, paint);
					paint.setColor(Color.rgb(70, 130, 180));
					paint.setAntiAlias(true);
					paint.setTextSize(15);

					if (navHour < 12) {

						AMPM = EASConstants.hoursLabel[navHour] + " AM";

					} else {
						AMPM = EASConstants.hoursLabel[navHour] + " PM";
					}
						
					// A five-character label starts at x 4 and longer ones at x 7.
					if (AMPM.length()==5)
						canvas.drawText(AMPM, 4, posY - rowSize / 2, paint); // hour label
					else
						canvas.drawText(AMPM, 7, posY - rowSize / 2, paint); // hour label
											

					paint.setColor(Color.GRAY);
					canvas.drawLine(50, posY, width, posY, paint); // separate row
					if (navHour == tempCal.get(Calendar.HOUR_OF_DAY)
							&& tempCurHour != -1) {
						paint.setColor(Color.LTGRAY);
						canvas.drawRect(50, posY - rowSize, width, posY - 1,
								paint); // highlight current hour

					}

					// In this branch a row's hit band runs from its top to its bottom line.
					if (refBuffer) {
						iPosition[navHour][0] = Float.toString(posY - rowSize);
						iPosition[navHour][1] = Float.toString(posY);
						log("iPosition[navHour][1]"
								+ iPosition[navHour][1]);
					}

					// Writing the events.
					len2 = 0;
					text = "";
					subject = "";
					// Columns share the width right of the 50-pixel hour labels, and the first
					// column gets 25 extra pixels. Example: width 480 and 2 columns give eventSize
					// 215, so column 0 spans 50 to 237 and column 1 240 to 452.
					eventSize = width - 50;
					if (totalSize > 0) {
						eventSize = (width - 50) / totalSize;
					}
					startPos = 50;
					endPos = eventSize;
					eMins = 0;
					int a;
					float tempCheckingWidth = width - 50;
					for (a = 0; a < totalSize; a++) {
						Vector testingVector = new Vector();
						testingVector.add(eventSize);
						testingVector.add(startPos);
						testingVector.add(endPos);
						testingVector.add(height);
						testingVector.add(width);
						testingVector.add(rowSize);
						testingVector.add(posY - rowSize);
						float fNextStartPosition = 0f;
						// When the next column is empty, gettingNextEventCoordinates returns
						// startPos unchanged and this event stretches across the whole event area.
						if (a + 1 < totalSize) {
							fNextStartPosition = gettingNextEventCoordinates(
									navHour, a + 1, testingVector);
						}
						if (a + 1 < totalSize
								&& fNextStartPosition == startPos) {
							eventSize = tempCheckingWidth;
							endPos = eventSize;
						}

						text = currentBuffer[navHour][a];

						if ((text != null) && (!text.equals("null"))) {
							// iEventPosition[navHour] holds
							// startPos&endPos&top&bottom&eventId entries joined by ~

							details = text.split("\u001d");
							// The selected event is orange; others are coloured by whether
							// details[2] is 0.
							if (details[0].equals(serverId)) {
								paint.setColor(Color.rgb(255, 165, 0));
							} else if (Integer.parseInt(details[2]) == 0) {
								paint.setColor(Color.rgb(100, 149, 237));
							} else {
								paint.setColor(Color.rgb(60, 179, 113));
							}

							durFlag = false;
							// Three-field entries continue an event from an earlier hour and carry
							// no title. They fill the row when the event goes on into the next
							// hour; otherwise details[1] from 1 to 30 fills the top half and other
							// values nearly the whole row.
							if (details.length == 3) {

								if (a == 0) {
									if (durationExtends(details[0])) {
										canvas.drawRect(startPos, posY
												- rowSize, endPos + 25 - 3,
												posY, paint);

										if (refBuffer) {
											// The first column replaces the hour's hit entry and
											// later columns append with ~; hit tops are the box
											// top plus 10.
											iEventPosition[navHour] = (Float
													.toString(startPos))
													+ "&"
													+ (Float.toString(endPos
															+ 25 - 3))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}

									} else {
										eMins = Integer.parseInt(details[1]);
										if (eMins > 0 && eMins <= 30) {
											canvas.drawRect(startPos, posY
													- rowSize, endPos + 25 - 3,
													posY - rowSize / 2, paint);
											if (refBuffer) {
												iEventPosition[navHour] = (Float
														.toString(startPos)
														+ "&"
														+ (Float.toString(endPos
																+ 25 - 3))
														+ "&"
														+ (Float.toString((posY - rowSize)
																+ 10))
														+ "&"
														+ (Float.toString((posY - rowSize)
																+ 10
																+ ( rowSize / 2)+ dateHdr))
														+ "&"
														+ details[0]).toString();
											}

										} else {
											canvas.drawRect(startPos, posY
													- rowSize, endPos + 25 - 3,
													posY - 2, paint);
											if (refBuffer) {
												iEventPosition[navHour] = (Float
														.toString(startPos)
														+ "&"
														+ (Float.toString(endPos
																+ 25 - 3))
														+ "&"
														+ (Float.toString((posY - rowSize)
																+ 10))
														+ "&"
														+ (Float.toString((posY - rowSize)
																+ 10
																+ rowSize - 2))
														+ "&"
														+ details[0]).toString();
											}
										}
									}
									endPos += 25;

								} else {
									if (durationExtends(details[0])) {
										canvas.drawRect(startPos, posY
												- rowSize, endPos - 3, posY,
												paint);
										if (refBuffer) {
											iEventPosition[navHour] = iEventPosition[navHour]
													+ "~"
													+ (Float.toString(startPos))
													+ "&"
													+ (Float.toString(endPos - 3))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									} else {
										eMins = Integer.parseInt(details[1]);
										if (eMins > 0 && eMins <= 30) {
											canvas.drawRect(startPos, posY
													- rowSize, endPos - 3, posY
													- rowSize / 2, paint);
											if (refBuffer) {
												iEventPosition[navHour] = iEventPosition[navHour]
														+ "~"
														+ (Float
																.toString(startPos))
														+ "&"
														+ (Float
																.toString(endPos - 3))
														+ "&"
														+ (Float
																.toString((posY - rowSize)
																		+ 10))
														+ "&"
														+ (Float.toString((posY - rowSize)
																+ 10 + rowSize / 2))
														+ "&"
														+ details[0];
											}
										} else {
											canvas.drawRect(startPos, posY
													- rowSize, endPos - 3,
													posY - 2, paint);
											if (refBuffer) {
												iEventPosition[navHour] = iEventPosition[navHour]
														+ "~"
														+ (Float
																.toString(startPos))
														+ "&"
														+ (Float
																.toString(endPos - 3))
														+ "&"
														+ (Float
																.toString((posY - rowSize)
																		+ 10))
														+ "&"
														+ (Float.toString((posY - rowSize)
																+ 10 + rowSize - 2))
														+ "&"
														+ details[0];
											}

										}
									}
								}
								startPos = endPos;
								endPos += eventSize;
							} else {

								// Titled entries: details[1] of 30 or more draws the lower half;
								// otherwise the box starts at the row top and ends short of the
								// bottom when details[3] lies in 1 to 30 and the event does not
								// continue.
								if (a == 0) {
									if (Integer.parseInt(details[1]) >= 30) {
										canvas.drawRect(startPos, posY
												- (rowSize / 2) - 5, endPos
												+ 25 - 3, posY, paint);
										if (refBuffer) {
											iEventPosition[navHour] = (Float
													.toString(startPos))
													+ "&"
													+ (Float.toString(endPos
															+ 25 - 3))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + (rowSize / 2) - 5))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									} else {
										eMins = Integer.parseInt(details[3]);
										if (durationExtends(details[0])
												|| eMins <= 0 || eMins > 30) {
											canvas.drawRect(startPos, posY
													- rowSize + 2, endPos + 25
													- 3, posY, paint);
										} else {
											durFlag = true;

											if (noRow == 8) {
												canvas.drawRect(startPos, posY
														- rowSize + 2, endPos
														+ 25 - 3, posY
														- (15 - 5), paint);
											} else {

												canvas.drawRect(startPos, posY
														- rowSize + 2, endPos
														+ 25 - 3, posY
														- (20 - 5), paint);
											}

										}
										if (refBuffer) {
											iEventPosition[navHour] = (Float
													.toString(startPos))
													+ "&"
													+ (Float.toString(endPos
															+ 25 - 3))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + 2))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									}
									endPos += 25;

								} else {
									if (Integer.parseInt(details[1]) >= 30) {
										canvas.drawRect(startPos, posY
												- (rowSize / 2) - 5,
												endPos - 3, posY, paint);
										if (refBuffer) {
											iEventPosition[navHour] += "~"
													+ (Float
															.toString(startPos))
													+ "&"
													+ (Float
															.toString(endPos - 3))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + (rowSize / 2) - 5))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									} else {
										eMins = Integer.parseInt(details[3]);
										if (durationExtends(details[0])
												|| eMins <= 0 || eMins > 30) {
											canvas.drawRect(startPos, posY
													- rowSize + 2, endPos - 3,
													posY, paint);
										} else {
											durFlag = true;
											if (noRow == 8) {
												canvas.drawRect(startPos, posY
														- rowSize + 2,
														endPos - 3, posY
																- (15 - 5),
														paint);
											} else {
												canvas.drawRect(startPos, posY
														- rowSize + 2,
														endPos - 3, posY
																- (20 - 5),
														paint);
											}

										}
										if (refBuffer) {
											iEventPosition[navHour] += "~"
													+ (Float
															.toString(startPos))
													+ "&"
													+ (Float
															.toString(endPos - 3))
													+ "&"
													+ (Float
															.toString((posY - rowSize)
																	+ 10 + 2))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									}
								}

								paint.setColor(Color.WHITE);

								paint.setTextSize(3 + tempSize);
								// The title, details[4], is truncated to the box width less 15
								// pixels and placed by the same half-row rules.
								subject = details[4];
								len2 = (eventSize / fontSize) * 2 - 1;
								len2 = paint.breakText(subject, true, endPos
										- 15 - startPos, null);
								if (len2 < subject.length()) {
									try {
										subject = subject.substring(0,
												(int) len2)
												+ "..";
									} catch (StringIndexOutOfBoundsException ignore) {
									}
								}
								if (Integer.parseInt(details[1]) >= 30) {
									canvas.drawText(subject, startPos + 5, posY
											- 5, paint); // event
								} else {
									if (durFlag) {
										if (noRow == 8) {
											canvas.drawText(subject, startPos
													+ 5, posY - 15, paint); // event
										} else {
											canvas.drawText(subject, startPos
													+ 5, posY - 20, paint); // event
										}
									} else {
										canvas.drawText(subject, startPos + 5,
												posY - 10, paint); // event
									}
								}
								startPos = endPos;
								endPos += eventSize;
							}

						} else {
							// An empty column still advances the x positions, including the first
							// column's 25 extra pixels, so later columns keep their places.
							if (a == 0) {
								endPos += 25;
							}
							startPos = endPos;
							endPos += eventSize;
						}
					}

					posY += rowSize; // setting up the posY for the next row

				}
				// A selected event is read again and shown in the bubble after each draw.
				if ((serverId != null) && (!serverId.equals(""))
						&& (!serverId.equals("null"))) {
					getEventFromDB(serverId, AccountUtils.selectedAccount);
					updateEventDetails();

				}

			} else {

				// Smaller screens, for example height 800 with 10 rows, give rowSize 77 and a
				// first row line at 107.
				rowSize = (height - dateHdr) / noRow; // dividing screen into noRow rows.

				posY = rowSize + dateHdr; // where the first row starts.

				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setColor(Color.GRAY);
				paint.setAntiAlias(true);
				RectF r = new RectF();

				r.left = 0;
				r.right = width;
				r.top = 0;
				r.bottom = dateHdr;
				Bitmap abmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.bluebar);
				canvas.drawBitmap(abmp, null, r, paint);

				// previous day
				r.left = 10;
				r.top = 2;
				r.right = 50;
				r.bottom = dateHdr - 2;
				Bitmap abmpPrev = BitmapFactory.decodeResource(getResources(),
						R.drawable.arrowleft);

				canvas.drawBitmap(abmpPrev, null, r, paint);

				r.left = width - 50;
				r.top = 2;
				r.right = width - 10;
				r.bottom = dateHdr - 2;
				Bitmap abmpNext = BitmapFactory.decodeResource(getResources(),
						R.drawable.arrowright);

				canvas.drawBitmap(abmpNext, null, r, paint);

				// draw date
				paint.setColor(Color.WHITE);
				float dpi = getResources().getDisplayMetrics().density;
				float tempSize = paint.getTextSize();
				tempSize = tempSize * dpi;
				paint.setAntiAlias(true);

				paint.setTextSize(16);
				paint.setTextAlign(Paint.Align.CENTER);

				canvas.drawText(displayDate, width / 2, 20, paint);
				paint.setTextAlign(Paint.Align.LEFT);
				fontSize = paint.getFontSpacing();

				paint.setTextSize(tempSize);

				// fill events buffer
				if (refBuffer) {

					fillEventsBuffer();
				}
				// clear the grid area
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(0, dateHdr, width, height, paint);

				String allEvent;
				String shr = tempCal.get(Calendar.DAY_OF_MONTH) + "";
				int iSize = 0;
				sAllDayEvent = "";
				if (CalendarUtil.allDayEvent != null) {
					iSize = CalendarUtil.allDayEvent.size();
				}
				for ( int x=0;x<iSize;x+=2) {
					allEvent = CalendarUtil.allDayEvent.elementAt(x).toString();
					if (allEvent.equals(shr)) {
						sAllDayEvent = sAllDayEvent
						+ CalendarUtil.allDayEvent.elementAt(x+1) + '\u001f';
					}
				}
				// The same banner as above, reaching from the header down to 10 pixels above the
				// first row line.
				if (sAllDayEvent.trim().length() > 0) {
					if (tempCurHour == -1) {
						paint.setColor(Color.LTGRAY);
					} else {
						paint.setColor(Color.BLACK);
					}
					canvas.drawRect(0, dateHdr, width, posY - 10, paint);
					paint.setColor(Color.WHITE);
					paint.setAntiAlias(true);

					paint.setTextSize(3 + tempSize);
					Heading = sAllDayEvent.split("\u001f");
					int len = Heading.length / 2;
					if (len > 0) {
						eventSize = width / len;
					}
					startPos = 0;
					endPos = eventSize;
					int iLen = Heading.length;
					aAllPosition = new String[len + 2];
					int j = 0;
					for (int i=0; i < iLen; i = i + 2) {

						if ((Heading[i]).equals(serverId) && (tempCurHour == -1)) {
							paint.setColor(Color.rgb(255, 165, 0));
						} else {
							paint.setColor(Color.rgb(132, 112, 255));
						}

						canvas.drawRect(startPos, dateHdr, endPos - 3, posY
								- 11, paint);
						paint.setColor(Color.WHITE);
						subject = Heading[i + 1];
						len2 = (eventSize / fontSize) * 2;
						len2 = paint.breakText(subject, true, endPos - 15
								- startPos, null);
						if (len2 < subject.length()) {
							try {
								subject = subject.substring(0, (int) len2)
										+ "..";
							} catch (Exception ignore) {
							}
						}
						aAllPosition[j] = Float.toString(startPos + 10);
						++j;
						paint.setTextSize(3 + tempSize);
						canvas.drawText(subject, startPos + 4, posY - 20, paint);
						startPos = endPos;
						endPos += eventSize;
						aAllPosition[j] = Float.toString(startPos + 10);
					}
					// Setting the hours Row
					if (noRow == 8) {
						// With a banner the first row line sits two rows below the header less 7
						// pixels, so height 800 and 10 rows give rowSize 74 and a line at 171.
						rowSize = (height - (dateHdr + 20)) / noRow; // dividing screen into noRow rows.
						posY = (2 * rowSize) + dateHdr - 7; // where the first
															// row starts.
						aAllPosition[j + 1] = Float.toString(posY
								+ (rowSize - 7));
					} else {
						rowSize = (height - (dateHdr + 30)) / noRow; // dividing screen into noRow rows.
						posY = (2 * rowSize) + dateHdr - 7; // where the first
															// row starts.
						aAllPosition[j + 1] = Float.toString(posY
								+ (rowSize - 24));
					}
				}
				// Code for writing the hours
				for (int hour = 0; hour < noRow; hour++) {

					String AMPM = "";
					if (iNew_event_pos > 0) {
						tempCal.set(Calendar.HOUR_OF_DAY, iNew_event_pos);
						iNew_event_pos = -1;
					}
					if (allDayEveDelete == true) {
						tempCal.set(Calendar.HOUR_OF_DAY, iNew_event_pos);
						iNew_event_pos = -1;
						allDayEveDelete = false;
					}
					navHour = sHour + hour;
					if (navHour == tempCal.get(Calendar.HOUR_OF_DAY)
							&& tempCurHour != -1) {
						paint.setColor(Color.LTGRAY);
					} else {
						paint.setColor(Color.WHITE);
					}
					canvas.drawRect(0, (posY - rowSize), 50, posY, paint);

					paint.setColor(Color.rgb(70, 130, 180));
					paint.setAntiAlias(true);

					paint.setTextSize(15);
					if (navHour < 12) {
						AMPM = EASConstants.hoursLabel[navHour] + " AM";
					} else {
						AMPM = EASConstants.hoursLabel[navHour] + " PM";
					}
					if (AMPM.length() == 5)
						canvas.drawText(AMPM, 4, posY - rowSize / 2, paint); // hour label
					else
						canvas.drawText(AMPM, 7, posY - rowSize / 2, paint); // hour label
					paint.setColor(Color.GRAY);
					log("drawLine posy " + posY);
					canvas.drawLine(50, posY, width, posY, paint); // separate
																	// row
					if (navHour == tempCal.get(Calendar.HOUR_OF_DAY)
							&& tempCurHour != -1) {
						paint.setColor(Color.LTGRAY);

						canvas.drawRect(50, posY - rowSize, width, posY - 1,
								paint); // highlight current hour

					}

					// Here the stored band starts at the row line posY and ends a row lower,
					// unlike the other branch.
					if (refBuffer) {

						log(navHour + "posY" + posY);
						log("rowSize" + rowSize);
						iPosition[navHour][0] = Float.toString(posY);
						iPosition[navHour][1] = Float.toString(posY + rowSize);
						log("iPosition[navHour][1]"
								+ iPosition[navHour][1]);
					}

					// Writing the events.
					len2 = 0;
					text = "";
					subject = "";
					eventSize = width - 50;
					if (totalSize > 0) {

						eventSize = (width - 50) / totalSize;

					}
					startPos = 50;
					endPos = eventSize;
					eMins = 0;
					float tempCheckingWidth = width - 50;
					int a;
					for (a = 0; a < totalSize; a++) {
						Vector testingVector = new Vector();
						testingVector.add(eventSize);
						testingVector.add(startPos);
						testingVector.add(endPos);
						testingVector.add(height);
						testingVector.add(width);
						testingVector.add(rowSize);
						testingVector.add(posY);
						float fNextStartPosition = 0f;
						if (a + 1 < totalSize) {
							log("------------------ End Postion ---------- "
									+ gettingNextEventCoordinates(navHour,
											a + 1, testingVector));
							fNextStartPosition = gettingNextEventCoordinates(
									navHour, a + 1, testingVector);
						}
						if (a + 1 < totalSize
								&& fNextStartPosition == startPos) {
							eventSize = tempCheckingWidth;
							endPos = eventSize;
						}
						text = currentBuffer[navHour][a];
						if ((text != null) && (!text.equals("null"))) {
							details = text.split("\u001d");
							if (details[0].equals(serverId)) {
								paint.setColor(Color.rgb(255, 165, 0));
							} else if (Integer.parseInt(details[2]) == 0) {
								paint.setColor(Color.rgb(100, 149, 237));
							} else {
								paint.setColor(Color.rgb(60, 179, 113));

							}
							durFlag = false;
							if (details.length == 3) {

								if (a == 0) {
									if (durationExtends(details[0])) {
										canvas.drawRect(startPos, posY
												- rowSize, endPos + 25 - 3,
												posY, paint);
										if (refBuffer) {

											iEventPosition[navHour] = (Float
													.toString(startPos))
													+ "&"
													+ (Float.toString(endPos
															+ 25 - 3))
													+ "&"
													+ (Float.toString(posY
															+ 10))
													+ "&"
													+ (Float.toString(posY
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}

									} else {
										eMins = Integer.parseInt(details[1]);

										if (eMins > 0 && eMins <= 30) {
											canvas.drawRect(startPos, posY
													- rowSize, endPos + 25 - 3,
													posY - rowSize / 2, paint);
											if (refBuffer) {
												iEventPosition[navHour] = (Float
														.toString(startPos)
														+ "&"
														+ (Float.toString(endPos
																+ 25 - 3))
														+ "&"
														+ (Float.toString(posY
																+ 10))
														+ "&"
														+ (Float.toString(posY
																+ 10
																+ rowSize / 2 + dateHdr))
														+ "&"
														+ details[0]).toString();
											}
										} else {
											canvas.drawRect(startPos, posY
													- rowSize, endPos + 25 - 3,
													posY - 2, paint);
											if (refBuffer) {
												iEventPosition[navHour] = (Float
														.toString(startPos)
														+ "&"
														+ (Float.toString(endPos
																+ 25 - 3))
														+ "&"
														+ (Float.toString(posY
																+ 10))
														+ "&"
														+ (Float.toString(posY
																+ 10
																+ rowSize - 2))
														+ "&"
														+ details[0]).toString();
											}
										}
									}
									endPos += 25;

								} else {

									if (durationExtends(details[0])) {
										canvas.drawRect(startPos, posY
												- rowSize, endPos - 3, posY,
												paint);
										if (refBuffer) {
											iEventPosition[navHour] = iEventPosition[navHour]
													+ "~"
													+ (Float.toString(startPos))
													+ "&"
													+ (Float.toString(endPos - 3))
													+ "&"
													+ (Float.toString(posY
															+ 10))
													+ "&"
													+ (Float.toString(posY
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									} else {
										eMins = Integer.parseInt(details[1]);

										if (eMins > 0 && eMins <= 30) {
											canvas.drawRect(startPos, posY
													- rowSize, endPos - 3, posY
													- rowSize / 2, paint);
											if (refBuffer) {
												iEventPosition[navHour] = iEventPosition[navHour]
														+ "~"
														+ (Float
																.toString(startPos))
														+ "&"
														+ (Float
																.toString(endPos - 3))
														+ "&"
														+ (Float
																.toString(posY
																		+ 10))
														+ "&"
														+ (Float.toString(posY
																+ 10 + rowSize / 2))
														+ "&"
														+ details[0];
											}
										} else {
											canvas.drawRect(startPos, posY
													- rowSize, endPos - 3,
													posY - 2, paint);
											if (refBuffer) {
												iEventPosition[navHour] = iEventPosition[navHour]
														+ "~"
														+ (Float
																.toString(startPos))
														+ "&"
														+ (Float
																.toString(endPos - 3))
														+ "&"
														+ (Float
																.toString(posY
																		+ 10))
														+ "&"
														+ (Float.toString(posY
																+ 10 + rowSize - 2))
														+ "&"
														+ details[0];
											}

										}
									}
								}
								startPos = endPos;
								endPos += eventSize;
							} else {

								if (a == 0) {
									if (Integer.parseInt(details[1]) >= 30) {
										canvas.drawRect(startPos, posY
												- (rowSize / 2) - 5, endPos
												+ 25 - 3, posY, paint);
										if (refBuffer) {
											iEventPosition[navHour] = (Float
													.toString(startPos))
													+ "&"
													+ (Float.toString(endPos
															+ 25 - 3))
													+ "&"
													+ (Float.toString(posY
															+ 10 + (rowSize / 2) - 5))
													+ "&"
													+ (Float.toString(posY
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									} else {
										eMins = Integer.parseInt(details[3]);
										if (durationExtends(details[0])
												|| eMins <= 0 || eMins > 30) {
											canvas.drawRect(startPos, posY
													- rowSize + 2, endPos + 25
													- 3, posY, paint);
										} else {
											durFlag = true;

											if (noRow == 8) {

												canvas.drawRect(startPos, posY
														- rowSize + 2, endPos
														+ 25 - 3, posY - 10,
														paint);
											} else {

												canvas.drawRect(startPos, posY
														- rowSize + 2, endPos
														+ 25 - 3, posY - 15,
														paint);
											}
										}

										if (refBuffer) {
											iEventPosition[navHour] = (Float
													.toString(startPos))
													+ "&"
													+ (Float.toString(endPos
															+ 25 - 3))
													+ "&"
													+ (Float.toString(posY
															+ 10 + 2))
													+ "&"
													+ (Float.toString(posY
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									}
									endPos += 25;

								} else {
									if (Integer.parseInt(details[1]) >= 30) {
										canvas.drawRect(startPos, posY
												- (rowSize / 2) - 5,
												endPos - 3, posY, paint);
										if (refBuffer) {
											iEventPosition[navHour] += "~"
													+ (Float
															.toString(startPos))
													+ "&"
													+ (Float
															.toString(endPos - 3))
													+ "&"
													+ (Float.toString(posY
															+ 10 + (rowSize / 2) - 5))
													+ "&"
													+ (Float.toString(posY
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									} else {
										eMins = Integer.parseInt(details[3]);
										if (durationExtends(details[0])
												|| eMins <= 0 || eMins > 30) {
											canvas.drawRect(startPos, posY
													- rowSize + 2, endPos - 3,
													posY, paint);
										} else {
											durFlag = true;
											if (noRow == 8) {
												canvas.drawRect(startPos, posY
														- rowSize + 2,
														endPos - 3, posY - 10,
														paint);

											} else {
												canvas.drawRect(startPos, posY
														- rowSize + 2,
														endPos - 3, posY - 15,
														paint);
											}
										}

										if (refBuffer) {
											iEventPosition[navHour] += "~"
													+ (Float
															.toString(startPos))
													+ "&"
													+ (Float
															.toString(endPos - 3))
													+ "&"
													+ (Float
															.toString(posY
																	+ 10 + 2))
													+ "&"
													+ (Float.toString(posY
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									}
								}

								paint.setColor(Color.WHITE);

								paint.setTextSize(3 + tempSize);
								subject = details[4];
								len2 = (eventSize / fontSize) * 2 - 1;
								len2 = paint.breakText(subject, true, endPos
										- 15 - startPos, null);
								if (len2 < subject.length()) {
									try {

										subject = subject.substring(0,
												(int) len2)
												+ "..";
									} catch (StringIndexOutOfBoundsException ignore) {
									}
								}
								if (Integer.parseInt(details[1]) >= 30) {
									canvas.drawText(subject, startPos + 5, posY
											- 5, paint); // event
								} else {
									if (durFlag) {
										if (noRow == 8) {
											canvas.drawText(subject, startPos
													+ 5, posY - 15, paint); // event
										} else {
											canvas.drawText(subject, startPos
													+ 5, posY - 20, paint); // event
										}
									} else {
										canvas.drawText(subject, startPos + 5,
												posY - 10, paint); // event
									}
								}
								startPos = endPos;
								endPos += eventSize;
							}

						} else {
							if (a == 0) {
								endPos += 25;
							}
							startPos = endPos;
							endPos += eventSize;
						}
					}
					posY += rowSize; // setting up the posY for the next row

				}

				if ((serverId != null) && (!serverId.equals(""))
						&& (!serverId.equals("null"))) {
					getEventFromDB(serverId, AccountUtils.selectedAccount);
					updateEventDetails();
				}
			}
			// Closes StringUtil after the draw; getEventFromDB opens and closes it on its own.
			StringUtil.kill();
		}

	}

	/**
	 * Returning true lets the GestureDetector go on to report taps, flings and long presses for
	 * this touch.
	 */
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * Derives passDate, the yyyyMMdd date of the Wednesday in the week holding date, which the
	 * loaders pass to readMultipleEvents. It steps back DAY_OF_WEEK minus 1 days of 86400000 ms to
	 * Sunday, then forward 3 days, so a Friday (DAY_OF_WEEK 6) goes back 5 days and forward 3.
	 */
	private synchronized void getPassingDate() {

		passCal = Calendar.getInstance();

		iYear = Integer.parseInt(date.substring(0, 4));
		iMonth = Integer.parseInt(date.substring(4, 6));

		iMonth = iMonth - 1;

		iDay = Integer.parseInt(date.substring(6, 8));

		passCal.set(iYear, iMonth, iDay);

		passTime = passCal.getTimeInMillis();

		iDay = passCal.get(Calendar.DAY_OF_WEEK);

		iDay = iDay - 1;

		passTime = passTime - (iDay * 86400000L);

		passTime = passTime + 259200000L;

		passCal.setTimeInMillis(passTime);

		sdf = new SimpleDateFormat("yyyyMMdd");

		passDate = sdf.format(passCal.getTime());

		sdf = null;

		passCal = null;

	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	/**
	 * Asks PingService to cache calendar data for the selected account, then closes any progress
	 * dialog.
	 */
	void callService(Context mContext) {
		
		Intent iPing = new Intent(mContext, PingService.class);
		iPing.setAction("CACHE_CALENDAR_DATA");
		iPing.putExtra("EMAIL", AccountUtils.selectedAccount);
		mContext.startService(iPing);
		
		cancelProgress();

	}
	
	/**
	 * Shows a blank indeterminate dialog with the custom progress layout; cancelProgress closes
	 * it.
	 */
	public void showProgress() {

		dialog = new ProgressDialog(currentContext);
		dialog = ProgressDialog.show(this, "", "", true);
		dialog.setContentView(R.layout.progress);
	}

	/**
	 * Does nothing when no dialog is open; otherwise cancels it and drops the reference.
	 */
	public void cancelProgress() {

		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}


	public void adWhirlGeneric() {
		
	}
}
