package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.CollectionSyncUtils;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * Calendar day screen. It loads the day's events on a worker thread behind a ProgressView opened
 * with request code 9, draws them in a DemoView and reacts to sync results posted to mHandler.
 */
public class CalendarDayView extends Activity implements GestureDetector.OnGestureListener, SyncConstants, GestureDetector.OnDoubleTapListener
{
	private EventBean eventBean;
	protected ArrayAdapter<String> maAdapter;
	PowerManager.WakeLock wl;
	
	private static final int reqWeekView 	= 11;
	private static final int reqMonthView 	= 12;
	private TextView txtCalDayView;
	private SimpleDateFormat sdf;
	private SimpleDateFormat formatter;
	private LinearLayout caldaylayout;
	private DemoView dView;
	private GestureDetector gestureScanner;
	int dateHdr;
	private float touchX;
	private float touchY;
	private int mYear;
	private int mMonth;
	private int mDay;
	private Paint paint;
	int navHour;
	int curHour,eHour;
	private float fontSize;
	private int eMins;
	private float startPos;
	private float posY;
	private int mSelectedItem = 0;
	protected int mPos;
	protected String mSelection;
	int sHour;
	int selHour;
	private float eventSize;
	private float endPos;
	private int hourDiff; 
	private float height, rowSize, len2;
	private float width;
	private int eventsSize;
	private Application mApplication;
	private Account account;
	private CalendarListAdapter adptrList;
	private static final int ADD_NEW_EVENT = 0;
	private static final int REFRESH_EVENT = 1;
	private static final int WEEK_EVENT = 2;
	private static final int MONTH_EVENT = 3;
	private static final int SEARCH_EVENT = 4;
	private static final int GO_TO_DATE = 5;
	private static final int SHOW_TODAY = 6;
	private static final int POPUP_DISMISS_DELAY = 5000;
	public static EventBean[] eBean = null;
	private boolean flgScreen = false;
	private long pauseTimeout = 0;
	private static final int DIALOG2_KEY =19;
	private static final int UNIVERSAL_CALENDAR = 501;
	/**
	 * Builds the event bubble popup. onCreate calls this only when the intent carries extras, so
	 * mPopup stays null otherwise.
	 */
	public void initMp()
	{
		LayoutInflater layoutInflater
					   = (LayoutInflater)getApplicationContext()
					   .getSystemService(LAYOUT_INFLATER_SERVICE);

		 mPopupView = layoutInflater.inflate(R.layout.bubble_event, null);
		 
		 mPopupView.setLayoutParams(new ViewGroup.LayoutParams(
				 ViewGroup.LayoutParams.FILL_PARENT,
				 ViewGroup.LayoutParams.FILL_PARENT));
		 

		  int diWidth = this.getResources().getDisplayMetrics().widthPixels;
		  log(" widthPixels in"+diWidth);
		 
		  // Screens 320 pixels wide or narrower get a fixed 320x120 bubble. Wider screens keep a
		  // 50 pixel margin, so a 480 pixel display gives a 430 pixel wide bubble.
		  if (diWidth <= 320) {
			mPopup = new PopupWindow(mPopupView,320, 120, false);
		 } else {
			 mPopup = new PopupWindow(mPopupView,diWidth-50,120, false);
		 }

		  mPopup.setContentView(mPopupView);
		  mPopup.setOutsideTouchable(false);
		  
		  // Any touch on the bubble opens the selected event
		  mPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					// serverId is read when the touch happens, so the bubble opens whichever event
					// last set it.
					Intent iViewEvent = new Intent(currentContext,CalendarDayEventView.class);
					iViewEvent.putExtra("SEARCH_SERVERID", serverId);
					iViewEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
					startActivityForResult(iViewEvent,3);
					mPopup.dismiss();
					// Returning false lets the popup handle the touch too after it has been
					// dismissed here.
					return false;
			}
		        });
		  
		  // The background is taken from a throwaway copy of the dialog theme so the bubble looks
		  // like a dialog without changing this activity's theme.
		  Resources.Theme currentTheme = getResources().newTheme();
		  currentTheme.applyStyle(android.R.style.Theme_Dialog, true);
		  TypedArray ta = currentTheme.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
		  mPopup.setBackgroundDrawable(ta.getDrawable(0));
		  // The TypedArray must be recycled once its drawable has been read.
		  ta.recycle();
	}
	
	

	/**
	 * Posted with a delay to hide the bubble. Any exception from dismiss is ignored, and a null
	 * popup is skipped.
	 */
	class DismissPopup implements Runnable {
		@Override
		public void run() {
			if (mPopup != null) {

				try {
					mPopup.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

	private DismissPopup mDismissPopup = new DismissPopup();

	private PopupWindow mPopup;
	private View mPopupView;
	private String[] EVENTS = null;
	private int len = 0;
	private String date = "";
	private String displayDate = "";
	int iNew_event_pos = -1;
	int noRow;
	private String[] eachEvent;
	private Calendar passCal;
	private Calendar tempCal;
	private long passTime;
	private String passDate;
	private boolean durFlag;
	private String[] details;
	private String dur,dur1,eve;
	private String dText;
	private int eveSize = 0;
	private int durSize = 0;
	private String title = "";
	private int size = 0;
	private String text = "";
	private String subject = "";
	private Vector eVec = new Vector();
	private Vector vec1 = new Vector();
	private Vector vec2 = new Vector();
	private String[][] currentBuffer = null;
	private int totalSize = 0;
	private boolean status = false;
	private boolean refBuffer = true;
	private int curEvent;
	private String serverId = "";
	private String conText;
	private String[] conText1;
	private String durCont;
	private Vector conVec = new Vector();
	private String[] entireHour;
	private String[][] iPosition = new String[24][2];
	private String[] iEventPosition = new String[24];
	int tempCurHour;
	private String[] Heading;
	private int matchDay;
	
	private String pixSerId;
	private String pixSerId2;
	
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static Context currentContext;
	private final int PROGRESS_BAR_REFRESH = 7;
	private final int DATE_PICKER = 8;
	private String goToDate;
	private String[] monthLabel = { "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October",
			"November", "December" };
	private String[] aAllPosition;
	private boolean fromMonth = false;
	private boolean wait = false;
	private int iDay;
	private int iMonth;
	private int iYear;
	private boolean isFinish;
	private boolean flg449 = false;
	private String currentEvent = "";
	private String sStartDate = "";
	private String sEndDate = "";
	private int inviteeType = 0;
	private String sAllDayEvent = "";
	private int count = 0;
	private boolean allDayEveDelete = false;
	private CollectionSyncUtils con = null;
	private int eventcount = 0;
		
		private ProgressDialog dialog = null;

		BroadcastReceiver mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// flgScreen is true only between a screen-off broadcast and the next screen-on
				// broadcast.
				if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
					flgScreen = true;
				} else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
					flgScreen = false;
				}
			}
		};

		BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				CalendarDayView.this.finish();
				StringUtil.flgInsideApp = false;
				// A wipe closes this screen and moves the menu counter from 3 back to 1.
				if (EASSync.iMenuCounter == 3) {
					EASSync.iMenuCounter = 1;
				}
			}
		};

		private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				// Build the selected date as yyyyMMdd
				goToDate = "" + year;
				// monthOfYear is zero-based and both parts are zero-padded, so monthOfYear 2 with
				// dayOfMonth 7 appends "03" then "07".
				int month = monthOfYear + 1;
				if (month < 10) {
					goToDate = goToDate + "0";
				}
				goToDate = goToDate + month;
				if (dayOfMonth < 10) {
					goToDate = goToDate + "0";
				}
				goToDate = goToDate + dayOfMonth;
				// Picking the date already shown reloads nothing.
				if (!date.equals(goToDate)) {
					date = goToDate;
					StringUtil.isDPSH = true;
					Intent progressIntent = new Intent(currentContext, ProgressView.class);
					progressIntent.putExtra("PROGRESSBAR_LABEL",
							getString(R.string.fetching_calendar_dayview_data));
					progressIntent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
					startActivityForResult(progressIntent, 9);
					new Thread() {
						@Override
						public void run() {
							// Events load off the UI thread. The progress screen opened with code
							// 9 is closed when loading ends.
							CalendarDayView.this.getDisplayDateAndEvents();
							CalendarDayView.this.finishActivity(9);
						}
					}.start();
				}
				// goToDate is only needed inside this callback and is cleared after every pick.
				goToDate = null;
			}
		};

		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A new SyncKeyDAO is opened for each message and always closed in finally.
				SyncKeyDAO syd = new SyncKeyDAO(currentContext);
				try {
					Message msgObj = new Message();
					Bundle data = new Bundle();
					switch (msg.what) {
					// For sync failures, errMsg must be present. Without it the equals call
					// throws, the outer catch only prints the trace and nothing is shown.
					case 0:
					case 3:
						if (wl != null) {
							wl.release();
						}
						// Any error other than these two is final: push is restored, the error is
						// stored and an alert is shown.
						if (!msg.getData().getString("errMsg").equals("Device Provisioning required")
								&& !msg.getData().getString("errMsg").equals("Synchronization not enabled")) {
							PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), Boolean.TRUE);
							AccountUtils.Manualsyncruning.put(account.getEmailAddress(), Boolean.FALSE);
							CalendarDayView.this.log("Showing alert");
							CalendarDayView.this.finishActivity(2);
							// For the data-wipe message the error is shown but not written to the
							// sync key table.
							if (!msg.getData().getString("errMsg")
									.equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.")) {
								String[] KEY = new String[1];
								String[] VALUES = new String[1];
								KEY[0] = "ERROR";
								VALUES[0] = msg.getData().getString("Msg");
								syd.updateSyncKey(currentContext, "Calendar", KEY, VALUES,
										account.getEmailAddress());
							}
							CalendarDayView.this.showDialog(msg.getData().getString("errMsg"), "ERROR");
							break;
						}
						// Provisioning or sync-disabled errors fall through to a retry. What 0
						// repeats the calendar sync and what 3 resends the cancellation.
						if (!PolicyHandler.flgWipe) {
							flg449 = true;
						}
						if (msg.getData().getString("errMsg").equals("Device Provisioning required")) {
							account.setPolicy("");
						}
						if (msg.what == 0) {
							CalendarDayView.this.doCalendarSync();
							break;
						}
						if (msg.what == 3) {
							CalendarDayView.this.sendCancelInvitation();
						}
						break;
					case 1:
					case 4: {
						if (wl != null) {
							try {
								wl.release();
							} catch (Exception e) {
							}
						}
						// If the user cancelled the progress bar, the view is refreshed without
						// the result toast.
						if (EASSync.mIsProgressBarCancelled) {
							dView.invalidate();
							CalendarDayView.this.refreshView();
							CalendarDayView.this.finishActivity(2);
							break;
						}
						Toast toast = Toast.makeText(currentContext, msg.getData().getString("Msg"), 0);
						toast.setGravity(1, 0, 0);
						toast.show();
						CalendarDayView.this.finishActivity(2);
						// What 4 shows the toast but skips the redraw.
						if (msg.what != 4) {
							dView.invalidate();
							CalendarDayView.this.refreshView();
						}
						break;
					}
					case 5: {
						CalendarDayView.this.log("Calling back");
						try {
							dView.getHandler().removeCallbacks(mDismissPopup);
						} catch (Exception e) {
						}
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								CalendarDayView.this.callService(currentContext);
							}
						});
						t.start();
						break;
					}
					case 109: {
						CalendarDayView.this.log("##REQUEST_CALENDAR");
						PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), Boolean.TRUE);
						AccountUtils.Manualsyncruning.put(account.getEmailAddress(), Boolean.FALSE);
						// This call is unguarded, so wl must be set before a 109 message arrives.
						wl.release();
						Intent intent = new Intent(currentContext, PingService.class);
						intent.setAction("START_SYNC");
						intent.putExtra("EMAIL", AccountUtils.selectedAccount);
						currentContext.startService(intent);
						data.putString("Msg", "Calendar Synchronization completed successfully");
						msgObj.setData(data);
						// Reposted as what 1 so the success toast and redraw run through the
						// branch above.
						msgObj.what = 1;
						CalendarDayView.this.mHandler.sendMessage(msgObj);
						break;
					}
					case 147: {
						CalendarDayView.this.log("##REQUEST_CALENDAR_AFTER_MEETING");
						data.putString("Msg", "Calendar Synchronization completed successfully");
						msgObj.setData(data);
						// Reposted as what 4: toast only, no redraw.
						msgObj.what = 4;
						CalendarDayView.this.mHandler.sendMessage(msgObj);
						wl.release();
						break;
					}
					case 150: {
						CalendarDayView.this.log("##REQUEST_MEETING_REQ");
						SyncCommand cmd = new SyncCommand();
						cmd.account = account;
						cmd.handler = CalendarDayView.this.mHandler;
						cmd.context = currentContext;
						cmd.app = CalendarDayView.this.getApplication();
						// cmdType 147 matches the case 147 branch above, which reports completion
						// through mHandler.
						cmd.cmdType = 147;
						cmd.progressHandler = mSyncNowLabelHandler;
						SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
						CalendarDayView.this.finishActivity(7);
						break;
					}
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					syd.close();
				}
			}
		};

		Handler mSyncNowLabelHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Progress codes reach ProgressView only while its bar has not been cancelled.
				if (!EASSync.mIsProgressBarCancelled) {
					ProgressView.mHandler.sendEmptyMessage(msg.what);
				}
			}
		};
		
		@Override
		protected void onRestart() {
			super.onRestart();
			// The shared timer is static and is cancelled both on restart and on create, so an
			// instance left over from earlier does not keep firing.
			if (CollectionSyncUtils.mytimer != null) {
				CollectionSyncUtils.mytimer.cancel();
				CollectionSyncUtils.mytimer = null;
			}

		}

		@Override
		protected void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			EASSync.flgOnPause = false;
			// Static and used by the handlers and worker threads below, so it always points at the
			// latest instance of this activity.
			currentContext = this;
			if (CollectionSyncUtils.mytimer != null) {
				CollectionSyncUtils.mytimer.cancel();
				CollectionSyncUtils.mytimer = null;
			}
	
			setContentView(R.layout.calendar_dayview);
			mApplication = this.getApplication();
			gestureScanner = new GestureDetector(this);
			Bundle bun = this.getIntent().getExtras();
			caldaylayout = (LinearLayout)this.findViewById(R.id.calView);
			log("onCreatee ==");
			
			getAccountDetails();			  	
						
			try {
				StringUtil.init();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (bun != null) {
				// getInt returns 0 for a missing key, so hour 0 and an absent hour both give -1.
				if (bun.getInt("DAY_VIEW_HOUR") > 0) {
					iNew_event_pos = bun.getInt("DAY_VIEW_HOUR");
				} else {
					iNew_event_pos = -1;
				}
				// A date saved before the activity was destroyed takes precedence over the date
				// passed in by the caller.
				if (bun.getString("DATE_BEFORE_DESTROY") != null) {
					date = bun.getString("DATE_BEFORE_DESTROY");
				} else {
					date = bun.getString("DAY_VIEW_DATE");
				}

				if (bun.getString("FROM_SCREEN") != null
						&& bun.getString("FROM_SCREEN").equals("MONTH")) {
					fromMonth = true;
				} else {
					fromMonth = false;
				}
				initMp();
			}
			
			log("oncreat*******************@@");
			
			Intent i = new Intent(currentContext, ProgressView.class);
			i.putExtra("PROGRESSBAR_LABEL",
					getString(R.string.fetching_calendar_dayview_data));
			i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
			startActivityForResult(i, 9);
			// wait is set before the worker starts, so the loop below cannot pass before init has
			// begun.
			wait = true;
			new Thread() {
				@Override
				public void run() {
					CalendarDayView.this.log("start init(fromMonth);: ");
					CalendarDayView.this.init(fromMonth);
					CalendarDayView.this.log("end init(fromMonth);: ");
					CalendarDayView.this.wait = false;
					CalendarDayView.this.finishActivity(9);
				}
			}.start();
			// Block until the worker thread has finished init
			while (wait) {

			}
			
			// The view is created only after the loop above exits, that is, after init has filled
			// the event data it draws.
			dView = new DemoView(currentContext);
			dView.setBackgroundColor(Color.WHITE);
			caldaylayout.addView(dView);
		}
}
