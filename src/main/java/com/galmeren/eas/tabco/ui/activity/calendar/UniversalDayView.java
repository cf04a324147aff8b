package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.sync.CollectionSyncUtils;
import com.galmeren.eas.sync.SyncConstants;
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

public class UniversalDayView extends Activity implements GestureDetector.OnGestureListener,
		SyncConstants {
	private static final int WEEK_EVENT = 2;

	private static final int MONTH_EVENT = 3;
	private static final int SEARCH_EVENT = 4;
	private static final int GO_TO_DATE = 5;
	private static final int SHOW_TODAY = 6;

	private static final int REFRESH_EVENT = 1;

	private static final int ADD_NEW_EVENT = 0;
	private static final int reqMonthView = 12;
	private static final int reqWeekView = 11;
	private static final int POPUP_DISMISS_DELAY = 5000;
	public static EventBean[] eBean = null;
	private LinearLayout caldaylayout;
	private float startPos;
	private float touchY;
	private float touchX;
	private float endPos;
	private float width;
	private float height;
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
	private int iDay;
	private int iMonth;
	private int iYear;
	private Calendar tempCal;
	private float len2;
	private String[] Heading;
	private EventBean eventBean;
	private String goToDate;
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
	private String[] aAllPosition;
	private int hourDiff;
	int eHour;
	int dateHdr;
	int navHour;
	private float eventSize;
	private int eMins;
	private String[] entireHour;
	int noRow;
	private int curEvent;
	private TextView txtCalDayView;
	private SimpleDateFormat sdf;
	private Vector conVec = new Vector();
	private Vector vec1 = new Vector();
	private Vector vec2 = new Vector();
	private String[] EVENTS = null;
	private int len = 0;
	private int mSelectedItem = 0;
	int iNew_event_pos = -1;
	private DismissPopup mDismissPopup = new DismissPopup();
	private int eventsSize;
	private static final int UNIVERSAL_CALENDAR = 501;

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;

	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private Application mApplication;
	private PopupWindow mPopup;
	private View mPopupView;
	int tempCurHour;

	private int size = 0;

	private boolean durFlag;

	private String[][] currentBuffer = null;
	private int totalSize = 0;
	private boolean status = false;

	private boolean refBuffer = true;
	private int count = 0;
	private boolean allDayEveDelete = false;

	int curHour;
	protected String mSelection;
	protected ArrayAdapter<String> maAdapter;
	protected int mPos;
	private boolean isFinish;
	private static Vector<String> vacc = null;
	private CollectionSyncUtils con = null;

	private String[][] iPosition = new String[24][2];
	private String[] iEventPosition = new String[24];
	private String[] monthLabel = new String[] { "January", "February", "March", "April", "May", "June",
			"July", "August", "September", "October", "November", "December" };

	private Account account;
	private CalendarListAdapter adptrList;
	private int mYear;
	private int mMonth;
	private int mDay;
	private boolean flg449 = false;
	private ProgressDialog dialog = null;
	private boolean fromMonth = false;
	private long pauseTimeout = 0L;
	private boolean flgScreen = false;
	private String currentEvent = "";
	private String sStartDate = "";
	private String sEndDate = "";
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
		// Set false here so a fresh start does not trigger the PIN check in onResume; only onPause
		// sets it back to true.
		EASSync.flgOnPause = false;
		currentContext = UniversalDayView.this;
		// Clearing the shared event cache makes the first init always reread events from the
		// database.
		CalendarUtil.events = null;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_dayview);
		mApplication = getApplication();
		gestureScanner = new GestureDetector(this);

		Intent bd;
		bun = getIntent().getExtras();

		// Request code 9 lets the worker thread close this progress screen with finishActivity(9)
		// once init returns.
		bd = new Intent(currentContext, ProgressView.class);
		bd.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.fetching_calendar_dayview_data));
		bd.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		UniversalDayView.this.startActivityForResult(bd, 9);
		log("progress bar started----->");

		caldaylayout = (LinearLayout) findViewById(R.id.calView);
		getAccountDetails();
		try {
			StringUtil.init();

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bun != null) {

			// getInt returns 0 for a missing key, so an absent hour and hour 0 both leave the
			// position at -1.
			if (bun.getInt("DAY_VIEW_HOUR") > 0) {
				iNew_event_pos = bun.getInt("DAY_VIEW_HOUR");
			} else
				iNew_event_pos = -1;

			// A date saved before the activity was destroyed takes precedence over the date passed
			// by the caller.
			if (bun.getString("DATE_BEFORE_DESTROY") != null) {
				date = bun.getString("DATE_BEFORE_DESTROY");
			} else {
				date = bun.getString("DAY_VIEW_DATE");
			}

			if (bun.getString("FROM_SCREEN") != null
					&& bun.getString("FROM_SCREEN").equals("MONTH")) {
				fromMonth = true;
			} else
				fromMonth = false;

			initMp();
		}
		// init parses date as yyyyMMdd, so date must be set before this thread starts.
		new Thread() {
			public void run() {
				init(fromMonth);
				finishActivity(9);
				log("End: " + System.currentTimeMillis());
			}
		}.start();

		dView = new DemoView(currentContext);
		dView.setBackgroundColor(Color.WHITE);
		caldaylayout.addView(dView);

	}

	public void initMp() {
		mPopupView = ((LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bubble_event,
				null);
		mPopupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		int diWidth = getResources().getDisplayMetrics().widthPixels;
		log(" widthPixels in" + diWidth);
		// Narrow screens get a 320 px popup; wider ones lose 50 px, e.g. 480 gives 430. The height
		// stays 120.
		if (diWidth <= 320)
			diWidth = 320;
		else
			diWidth = diWidth - 50;

		mPopup = new PopupWindow(mPopupView, diWidth, 120, false);
		mPopup.setContentView(mPopupView);

		mPopup.setOutsideTouchable(false);
		mPopup.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// A touch opens the event only when a server id is selected; the popup is
				// dismissed either way.
				if (serverId != null && !serverId.equals("")) {

					Intent iViewEvent = new Intent(currentContext,
							CalendarDayEventView.class);

					iViewEvent.putExtra("SEARCH_SERVERID", serverId);

					iViewEvent.putExtra("UNIV", true);
					iViewEvent.putExtra("EMAIL", AccountUtils.selectedAccount);

					startActivityForResult(iViewEvent, 3);

				}
				mPopup.dismiss();

				// Returning false still lets the popup handle the touch itself.
				return false; // true if the listener has consumed the event,
				// false otherwise
			}

		});

		// The popup borrows the platform dialog theme's window background; the TypedArray is
		// recycled once the drawable is read.
		Resources.Theme dialogTheme = getResources().newTheme();
		dialogTheme.applyStyle(android.R.style.Theme_Dialog, true);
		TypedArray ta = dialogTheme
				.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		Drawable dialogBg = ta.getDrawable(0);
		mPopup.setBackgroundDrawable(dialogBg);
		ta.recycle();

	}

	/**
	 * Any exception from dismiss is ignored.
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

			// A positive INACTIVE_TIME is read as minutes for server type "2.5" and as seconds
			// otherwise, so 5 gives 300000 or 5000 ms.
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5"))
					timeout = iInactivity_timeout * 60 * 1000;
				else
					timeout = iInactivity_timeout * 1000;
			} else if ((iPromptPin == 1)
					|| (iPromptPin == 3)
					|| (iPromptPin == 5)) {

				// REMEMBER_PIN values 1, 3 and 5 are minutes, e.g. 3 gives 180000 ms.
				timeout = iPromptPin * 60 * 1000;
			}
			mAccountCursor.close();
			Calendar cal = Calendar.getInstance();
			// Milliseconds since the last onPause.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;

			// After the screen turns off, only the elapsed-time rules apply; the flag is cleared
			// so later resumes use the normal rules.
			if (flgScreen) {
				flgScreen = false;

				if (((iInactivity_timeout > 0) && (timeVariant >= timeout))
						|| ((iInactivity_timeout == -1)
								&& (timeVariant >= timeout) && ((iPromptPin == 1)
								|| (iPromptPin == 3) || (iPromptPin == 5)))) {
					EASSync.bPinEntry = true;
					// The wipe state is set to 3 only when it is still -1.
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

			if (acd != null) {
				acd.close();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Records whether the activity is finishing before any cleanup runs.
		isFinish = isFinishing();

		// The popup is dismissed so it does not outlive the paused window.
		if (mPopup != null) {
			try {
				mPopup.dismiss();
			} catch (Exception e) {

			}
		}

		// The flag and the timestamp together make onResume run pause() and measure the time spent
		// away.
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// unregisterReceiver throws when the receiver is not registered, so that case is ignored.
		try {
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {

		}
	}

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
	 * A remote wipe broadcast closes this screen and moves the menu counter from 3 back to 1.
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

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			// build the selected date as yyyyMMdd
			goToDate = "" + year;
			// monthOfYear is zero-based; month and day are zero-padded, so month 0 and day 5 end
			// in "0105".
			int month = monthOfYear + 1;
			if (month < 10)
				goToDate = goToDate + "0";
			goToDate = goToDate + month;
			if (dayOfMonth < 10)
				goToDate = goToDate + "0";
			goToDate = goToDate + dayOfMonth;

			// Reloading happens only for a different day; isDPSH makes init reread events instead
			// of using the cache.
			if (!date.equals(goToDate)) {
				date = goToDate;
				StringUtil.isDPSH = true;
				Intent progress = new Intent(currentContext, ProgressView.class);
				progress.putExtra("PROGRESSBAR_LABEL",
						getString(R.string.fetching_calendar_dayview_data));
				progress.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
				startActivityForResult(progress, 9);
				new Thread() {
					public void run() {
						getDisplayDateAndEvents();
						finishActivity(9);
					}
				}.start();
			}
			// Cleared so the next pick starts from an empty string.
			goToDate = null;
		}
	};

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
				// The DAO is closed on every path.
				if (syd != null) {
					syd.close();
				}
			}
		}
	};

	Handler mSyncNowLabelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Label updates are forwarded to the progress screen only while it has not been
			// cancelled.
			if (!EASSync.mIsProgressBarCancelled) {
				ProgressView.mHandler.sendEmptyMessage(msg.what);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");

		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(
				"android.intent.action.SCREEN_OFF");

		registerReceiver(mReceiver, filter1);
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}

	}

	/**
	 * Synchronized so that reloads from several threads run one after another.
	 */
	private synchronized void init(boolean flag) {
		sHour = 8;
		dateHdr = 30;
		// Only ROTATION_90 gets the 8:00 to 18:00 span; every other rotation ends at 16:00.
		if (getscrOrientation() == Surface.ROTATION_90) {
			eHour = sHour + 10;

		} else {
			eHour = sHour + 8;
		}

		iYear = Integer.parseInt(date.substring(0, 4));
		iMonth = Integer.parseInt(date.substring(4, 6));

		// Calendar months are zero-based.
		iMonth--;

		iDay = Integer.parseInt(date.substring(6, 8));
		tempCal = Calendar.getInstance();
		tempCal.set(iYear, iMonth, iDay, 8, 0);
		// DAY_OF_WEEK starts at 1 for Sunday, so subtracting 1 gives a zero-based label index.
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
					// Addresses that contain character 31 are left out of the account list.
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

		try {
			getPassingDate();
			log("vacc " + vacc);

			// Events are reread when the cache is empty, when the screen is opened from the month
			// view, or after a date pick; isDPSH is cleared first so the pick forces only one
			// reread.
			if (CalendarUtil.events == null || fromMonth || StringUtil.isDPSH) {
				StringUtil.isDPSH = false;
				CalendarUtil.readMultipleEvents(currentContext,
						passDate, false, vacc);
				CalendarUtil.readWeekEvents();
			}
		} catch (Exception e) {
		}
	}

	private void ProgressBarShow() {
		// Only creates the dialog; ProgressBarSetMessage shows it and must come after this call.
		dialog = new ProgressDialog(currentContext);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);

	}

	private void ProgressBarSetMessage(String message) {
		dialog.setMessage(message);
		dialog.show();
	}

	private void ProgressBarHide() {
		// Nulls the dialog, so ProgressBarShow must run again before the next message.
		dialog.dismiss();
		dialog = null;
	}

	PowerManager.WakeLock wl;
	private final int PROGRESS_BAR_REFRESH = 7;
	private final int DATE_PICKER = 8;

	private DemoView dView;

}
