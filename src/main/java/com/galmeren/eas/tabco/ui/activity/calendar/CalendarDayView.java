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
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.calendar.EventReminder;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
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
 * The activity is its own gesture listener and double-tap listener, so one GestureDetector
 * delivers flings, long presses, single taps and double taps straight to the methods below.
 */
public class CalendarDayView extends Activity implements GestureDetector.OnGestureListener, SyncConstants, GestureDetector.OnDoubleTapListener
{
	/**
	 * The event most recently loaded by getEventFromDB. The key-delete, long-press, popup, delete
	 * and cancel paths all read this one instance, so each must load it for the intended server id
	 * before acting on it.
	 */
	private EventBean eventBean;
	protected ArrayAdapter<String> maAdapter;
	/**
	 * A partial wake lock that handleCalendarSync or the cancel worker creates anew before each
	 * request. The handler cases and the error paths release it, and a later request replaces the
	 * reference.
	 */
	PowerManager.WakeLock wl;
	
	/**
	 * These request codes belong to the week and month screens. onOptionsItemSelected and
	 * onActivityResult use the matching literal values 11 and 12 instead of these names.
	 */
	private static final int reqWeekView 	= 11;
	private static final int reqMonthView 	= 12;
	private TextView txtCalDayView;
	/**
	 * Created inside getPassingDate with the yyyyMMdd pattern and set back to null after one use.
	 */
	private SimpleDateFormat sdf;
	private SimpleDateFormat formatter;
	private LinearLayout caldaylayout;
	private DemoView dView;
	private GestureDetector gestureScanner;
	/**
	 * Height in pixels of the date header band; init sets it to 30. Every row position, all-day
	 * strip and hit box in onDraw is offset by it.
	 */
	int dateHdr;
	private float touchX;
	private float touchY;
	private int mYear;
	private int mMonth;
	private int mDay;
	private Paint paint;
	/**
	 * Hour of the row that onDraw is currently painting. durationExtends reads this field, so its
	 * answer is tied to the row being drawn.
	 */
	int navHour;
	/**
	 * curHour is scratch space for key navigation. eHour is one past the last visible hour, so the
	 * visible window runs from sHour to eHour - 1.
	 */
	int curHour,eHour;
	private float fontSize;
	private int eMins;
	private float startPos;
	private float posY;
	private int mSelectedItem = 0;
	protected int mPos;
	protected String mSelection;
	/**
	 * First visible hour. init starts it at 8; key scrolling moves it together with eHour, and
	 * flings keep eHour - sHour unchanged.
	 */
	int sHour;
	int selHour;
	private float eventSize;
	private float endPos;
	private int hourDiff; 
	private float height, rowSize, len2;
	private float width;
	private int eventsSize;
	/**
	 * The Application passed to EASController when a policy request is needed before a sync.
	 */
	private Application mApplication;
	private Account account;
	private CalendarListAdapter adptrList;
	/**
	 * Menu item ids. onCreateOptionsMenu and onOptionsItemSelected use the matching literals 0 to
	 * 6.
	 */
	private static final int ADD_NEW_EVENT = 0;
	private static final int REFRESH_EVENT = 1;
	private static final int WEEK_EVENT = 2;
	private static final int MONTH_EVENT = 3;
	private static final int SEARCH_EVENT = 4;
	private static final int GO_TO_DATE = 5;
	private static final int SHOW_TODAY = 6;
	/**
	 * Matches the 5000 ms delay that updateEventDetails passes to postDelayed to hide the event
	 * bubble.
	 */
	private static final int POPUP_DISMISS_DELAY = 5000;
	public static EventBean[] eBean = null;
	/**
	 * mReceiver sets this when the screen turns off and clears it when the screen turns on. pause
	 * and accountPin read it and reset it to false before deciding whether to ask for the PIN.
	 */
	private boolean flgScreen = false;
	private long pauseTimeout = 0;
	/**
	 * Id of the cancelable loading dialog built in onCreateDialog. onPause and onResume dismiss it
	 * by the literal 19 and ignore the error raised when it was never shown.
	 */
	private static final int DIALOG2_KEY =19;
	/**
	 * Menu id and request code of the universal day view entry; the menu and onActivityResult use
	 * the literal 501.
	 */
	private static final int UNIVERSAL_CALENDAR = 501;
	/**
	 * Builds the event bubble popup once and wires it up. Any touch on the bubble opens the event
	 * held in serverId, and the bubble takes the dialog window background of the platform theme.
	 * updateEventDetails fills and shows this popup, and the DismissPopup runnable hides it.
	 */
	public void initMp()
	{
		LayoutInflater layoutInflater
					   = (LayoutInflater)getApplicationContext()
					   .getSystemService(LAYOUT_INFLATER_SERVICE);

		 // Inflated a single time. updateEventDetails later looks up the title, time, location and
		 // icon views inside this same view, so the layout must contain those ids.
		 mPopupView = layoutInflater.inflate(R.layout.bubble_event, null);
		 
		 mPopupView.setLayoutParams(new ViewGroup.LayoutParams(
				 ViewGroup.LayoutParams.FILL_PARENT,
				 ViewGroup.LayoutParams.FILL_PARENT));
		 

		  int diWidth = this.getResources().getDisplayMetrics().widthPixels;
		  log(" widthPixels in"+diWidth);
		 
		  // Screens up to 320 px wide get a fixed 320 px bubble, and wider screens get their width
		  // less 50, so a 480 px screen gives a 430 px bubble. The height is 120 px either way.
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
					// The bubble opens whatever serverId holds at the moment of the touch, which
					// is the latest selection. It uses request code 3, so a RESULT_OK reply from
					// the event screen triggers refreshView.
					Intent iViewEvent = new Intent(currentContext,CalendarDayEventView.class);
					iViewEvent.putExtra("SEARCH_SERVERID", serverId);
					iViewEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
					startActivityForResult(iViewEvent,3);
					// Returning false leaves the touch unconsumed, so the popup still processes it
					// after the dismiss call.
					mPopup.dismiss();
					return false;
			}
		        });
		  
		  // A separate theme with Theme_Dialog applied supplies the dialog window background. This
		  // styles the bubble like a dialog without changing the activity's own theme.
		  Resources.Theme currentTheme = getResources().newTheme();
		  currentTheme.applyStyle(android.R.style.Theme_Dialog, true);
		  TypedArray ta = currentTheme.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
		  mPopup.setBackgroundDrawable(ta.getDrawable(0));
		  // The TypedArray is recycled after the drawable has been read from it, as the platform
		  // requires for obtained style attributes.
		  ta.recycle();
	}
	
	

	/**
	 * Runnable that hides the bubble when the delay from updateEventDetails runs out. Any failure
	 * from dismiss, for example when the window is already gone, is ignored.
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

	/**
	 * A single shared instance, because removeCallbacks matches runnables by identity and must be
	 * able to cancel the pending hide before a new one is posted.
	 */
	private DismissPopup mDismissPopup = new DismissPopup();

	private PopupWindow mPopup;
	private View mPopupView;
	private String[] EVENTS = null;
	private int len = 0;
	/**
	 * The shown day as yyyyMMdd. init, onCreateDialog, getDisplayDateAndEvents and getPassingDate
	 * all cut it with fixed substrings, so it needs at least 8 digits.
	 */
	private String date = "";
	/**
	 * Header text (weekday, month name, day and year), drawn centred in the date band by onDraw.
	 */
	private String displayDate = "";
	/**
	 * Hour to select on the next draw, or -1 for none. onDraw applies a positive value to tempCal
	 * and then resets it. Long press and double tap store the touched hour here so that a new
	 * event starts at that hour.
	 */
	int iNew_event_pos = -1;
	/**
	 * Number of hour rows drawn, set by onDraw to 10 in portrait and 8 in landscape.
	 * fillEventsBuffer and extendDuration walk this many rows, so the field must be set by a draw
	 * before those methods give a full grid.
	 */
	int noRow;
	private String[] eachEvent;
	/**
	 * Scratch calendar for getPassingDate, set back to null after each use.
	 */
	private Calendar passCal;
	/**
	 * The selected day and hour. Its date follows the date string, and its HOUR_OF_DAY is the
	 * highlighted row in onDraw and the row the navigation helpers read from currentBuffer.
	 */
	private Calendar tempCal;
	private long passTime;
	/**
	 * yyyyMMdd of the mid-week day that getPassingDate computes; it is passed to
	 * CalendarUtil.readEvents.
	 */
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
	/**
	 * Scratch vectors. vec1 holds the split duration entries of one hour and vec2 the split event
	 * entries, both reused across calls of fillEventsBuffer.
	 */
	private Vector eVec = new Vector();
	private Vector vec1 = new Vector();
	private Vector vec2 = new Vector();
	private String[][] currentBuffer = null;
	/**
	 * The largest column count needed by any visible hour. Every row is laid out with this many
	 * equal slots.
	 */
	private int totalSize = 0;
	private boolean status = false;
	/**
	 * When true, onDraw refills the buffer and records pixel bounds for hit testing. onDraw sets
	 * it to true at its own start, so every draw does both.
	 */
	private boolean refBuffer = true;
	/**
	 * Column of the selection within the selected hour. doUpDownOperation leaves it at totalSize
	 * when the hour has no event.
	 */
	private int curEvent;
	/**
	 * Server id of the selected event, or "" for none. onDraw paints the matching cell orange and
	 * loads that event into the bubble.
	 */
	private String serverId = "";
	private String conText;
	private String[] conText1;
	private String durCont;
	private Vector conVec = new Vector();
	private String[] entireHour;
	/**
	 * For each hour, the top and bottom y of its row as strings, written during a draw. Taps and
	 * presses compare the touch against these values. Each reset replaces the array, so every
	 * entry stays null until the next draw fills it.
	 */
	private String[][] iPosition = new String[24][2];
	/**
	 * For each hour, hit boxes joined by "~", each of the form left&right&top&bottom&serverId.
	 * Appending with += to a slot that is still null produces a leading "null" piece, which
	 * getServerIdByPixels skips.
	 */
	private String[] iEventPosition = new String[24];
	/**
	 * -1 while the all-day strip is selected instead of an hour row; otherwise it holds the
	 * selected hour.
	 */
	int tempCurHour;
	private String[] Heading;
	private int matchDay;
	
	private String pixSerId;
	private String pixSerId2;
	
	/**
	 * Fling thresholds in pixels and pixels per second. onFling uses the literal values 120 and
	 * 200.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Static handle to the running instance, set first in onCreate. Worker threads, handlers and
	 * dialogs use it to build intents, DAOs and toasts.
	 */
	private static Context currentContext;
	/**
	 * Request code 7 is the progress screen of the cancel and decline flow, and 8 is the
	 * date-picker dialog id. The code uses the literal values.
	 */
	private final int PROGRESS_BAR_REFRESH = 7;
	private final int DATE_PICKER = 8;
	/**
	 * Scratch yyyyMMdd string built by the date listener and by showCurrentDay, and cleared after
	 * each use.
	 */
	private String goToDate;
	/**
	 * Indexed by Calendar.MONTH, which is zero-based, so index 0 is January.
	 */
	private String[] monthLabel = { "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October",
			"November", "December" };
	/**
	 * The left x + 10 of each all-day slot, then the right end + 10 of the last slot, and finally
	 * the strip's bottom y in the last element. Taps, long presses and double taps use it to map a
	 * touch to a Heading entry.
	 */
	private String[] aAllPosition;
	/**
	 * True when the screen was opened from the month view. init then re-reads events even when a
	 * cache exists.
	 */
	private boolean fromMonth = false;
	/**
	 * Set before a loader thread starts and cleared by that thread while the main thread spins on
	 * it. Declaring it volatile makes the worker's write visible to the spinning loop.
	 */
	private volatile boolean wait = false;
	private int iDay;
	private int iMonth;
	private int iYear;
	/**
	 * The value of isFinishing() recorded in onPause. onDestroy uses it to tell whether the
	 * activity was finishing when it paused.
	 */
	private boolean isFinish;
	/**
	 * When set, the next sync or cancel calls handlePolicy first and clears the flag. mHandler
	 * sets it before its retry unless PolicyHandler.flgWipe is set.
	 */
	private boolean flg449 = false;
	/**
	 * Limits the provisioning or sync-disabled retry in mHandler to one per user action. The
	 * refresh menu item and the confirm dialog reset it.
	 */
	private boolean policyRetried = false;
	private String currentEvent = "";
	private String sStartDate = "";
	private String sEndDate = "";
	/**
	 * The action chosen for the selected event: 0 deletes it, 3 cancels the meeting and 6 declines
	 * it. showConfirmDialog, its OK button and sendCancelInvitation all branch on these values.
	 */
	private int inviteeType = 0;
	private String sAllDayEvent = "";
	/**
	 * Position in Heading while the strip is selected. It stays one past the selected id's index
	 * and moves in steps of 2.
	 */
	private int count = 0;
	/**
	 * Set when an all-day event is deleted. On the next draw the selection moves to hour 0 and
	 * this flag is cleared.
	 */
	private boolean allDayEveDelete = false;
	private CollectionSyncUtils con = null;
	private int eventcount = 0;
		
		private ProgressDialog dialog = null;

		/**
		 * Tracks screen power state for the PIN checks. Screen off sets flgScreen, screen on
		 * clears it. The receiver is registered in onResume and unregistered in onDestroy and on
		 * the back key.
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
		 * Reacts to the wipe broadcast registered in onResume. It closes this screen, marks the
		 * app as left, and sets EASSync.iMenuCounter back from 3 to 1.
		 */
		BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				CalendarDayView.this.finish();
				StringUtil.flgInsideApp = false;
				if (EASSync.iMenuCounter == 3) {
					EASSync.iMenuCounter = 1;
				}
			}
		};

		/**
		 * Receives the date picker's choice. It stores the choice in mYear, mMonth and mDay,
		 * builds a yyyyMMdd string, and reloads the day only when that string differs from date.
		 */
		private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				// Build the selected date as yyyyMMdd
				goToDate = "" + year;
				// DatePicker months are zero-based, so 1 is added before padding. For monthOfYear
				// 2 and dayOfMonth 5 the string gains "03" and then "05".
				int month = monthOfYear + 1;
				if (month < 10) {
					goToDate = goToDate + "0";
				}
				goToDate = goToDate + month;
				if (dayOfMonth < 10) {
					goToDate = goToDate + "0";
				}
				goToDate = goToDate + dayOfMonth;
				// Only a different day triggers a reload. isDPSH is raised for the readers that
				// check it. ProgressView opens with request 9, and the worker closes it with
				// finishActivity(9) after getDisplayDateAndEvents returns.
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
							CalendarDayView.this.getDisplayDateAndEvents();
							CalendarDayView.this.finishActivity(9);
						}
					}.start();
				}
				goToDate = null;
			}
		};

		/**
		 * Runs on the main thread and receives results from the sync and meeting commands as well
		 * as messages this class posts to itself. Code 0 reports a sync error, 3 a cancel error, 1
		 * and 4 success, 5 a cache request, and 109, 147 and 150 the command types set in this
		 * class.
		 */
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Opened for every message and closed in the finally block, even for messages that
				// never use it.
				SyncKeyDAO syd = new SyncKeyDAO(currentContext);
				try {
					Message msgObj = new Message();
					Bundle data = new Bundle();
					switch (msg.what) {
					case 0:
					case 3:
						if (wl != null && wl.isHeld()) {
							wl.release();
						}
						// && binds tighter than ||, so the error is shown at once when a retry has
						// already happened or when the message is neither of the two retryable
						// texts. Example: the wipe text sent by handleCalendarSync matches neither
						// text, so it is shown without a retry.
						if (policyRetried || !msg.getData().getString("errMsg").equals("Device Provisioning required")
								&& !msg.getData().getString("errMsg").equals("Synchronization not enabled")) {
							// Hands the account back to push and clears the manual-sync mark that
							// handleCalendarSync set.
							PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), Boolean.TRUE);
							AccountUtils.Manualsyncruning.put(account.getEmailAddress(), Boolean.FALSE);
							CalendarDayView.this.log("Showing alert");
							CalendarDayView.this.finishActivity(2);
							// Every shown error except the wipe text is stored under the ERROR key
							// of the Calendar sync-key row. The value comes from the message's Msg
							// entry, not from errMsg.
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
						// Provisioning or sync-disabled errors fall through to one retry. What 0
						// repeats the calendar sync and what 3 resends the cancellation.
						policyRetried = true;
						// Because of this flag, the retried handleCalendarSync or cancel worker
						// calls handlePolicy before sending its command.
						if (!PolicyHandler.flgWipe) {
							flg449 = true;
						}
						// On a provisioning error the account's policy string is cleared before
						// the retry starts.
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
					// Success path for a sync (code 1) and for the meeting flow (code 4). Both
					// release the wake lock and ignore a failure to release it.
					case 1:
					case 4: {
						if (wl != null) {
							try {
								wl.release();
							} catch (Exception e) {
							}
						}
						// If the user cancelled the progress screen, no toast is shown, but the
						// day is still redrawn and refreshed.
						if (EASSync.mIsProgressBarCancelled) {
							dView.invalidate();
							CalendarDayView.this.refreshView();
							CalendarDayView.this.finishActivity(2);
							break;
						}
						// Duration 0 is Toast.LENGTH_SHORT, and gravity 1 is
						// Gravity.CENTER_HORIZONTAL.
						Toast toast = Toast.makeText(currentContext, msg.getData().getString("Msg"), 0);
						toast.setGravity(1, 0, 0);
						toast.show();
						CalendarDayView.this.finishActivity(2);
						// Code 4 skips the refresh here. In that flow case 150 has already closed
						// request 7, and onActivityResult refreshes the view for that request
						// code.
						if (msg.what != 4) {
							dView.invalidate();
							CalendarDayView.this.refreshView();
						}
						break;
					}
					// Cancels the pending bubble hide, then asks PingService on a background
					// thread to cache calendar data.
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
					// Code 109 is the cmdType handleCalendarSync sends. Push is switched back on,
					// PingService is restarted for the selected account, and a code 1 message
					// follows to show the success toast and refresh the day.
					case 109: {
						CalendarDayView.this.log("##REQUEST_CALENDAR");
						PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), Boolean.TRUE);
						AccountUtils.Manualsyncruning.put(account.getEmailAddress(), Boolean.FALSE);
						wl.release();
						Intent intent = new Intent(currentContext, PingService.class);
						intent.setAction("START_SYNC");
						intent.putExtra("EMAIL", AccountUtils.selectedAccount);
						currentContext.startService(intent);
						data.putString("Msg", "Calendar Synchronization completed successfully");
						msgObj.setData(data);
						msgObj.what = 1;
						CalendarDayView.this.mHandler.sendMessage(msgObj);
						break;
					}
					// Code 147 is the follow-up command queued by case 150. It reports success as
					// code 4, which skips the refresh, and releases the wake lock.
					case 147: {
						CalendarDayView.this.log("##REQUEST_CALENDAR_AFTER_MEETING");
						data.putString("Msg", "Calendar Synchronization completed successfully");
						msgObj.setData(data);
						msgObj.what = 4;
						CalendarDayView.this.mHandler.sendMessage(msgObj);
						wl.release();
						break;
					}
					// Code 150 is the cmdType sendCancelInvitation sends. This case queues a
					// second command of type 147 with the same handlers and closes the request 7
					// progress screen.
					case 150: {
						CalendarDayView.this.log("##REQUEST_MEETING_REQ");
						SyncCommand cmd = new SyncCommand();
						cmd.account = account;
						cmd.handler = CalendarDayView.this.mHandler;
						cmd.context = currentContext;
						cmd.app = CalendarDayView.this.getApplication();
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
					// Any failure while handling a message is only printed, and no message is
					// posted in its place.
					e.printStackTrace();
				} finally {
					syd.close();
				}
			}
		};

		/**
		 * Forwards the progress codes of a running command to ProgressView's static handler,
		 * unless the user has cancelled the progress screen.
		 */
		Handler mSyncNowLabelHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!EASSync.mIsProgressBarCancelled) {
					ProgressView.mHandler.sendEmptyMessage(msg.what);
				}
			}
		};
		
		/**
		 * Whenever the screen comes back, a pending CollectionSyncUtils timer is cancelled and
		 * cleared; onCreate and onResume do the same.
		 */
		@Override
		protected void onRestart() {
			super.onRestart();
			if (CollectionSyncUtils.mytimer != null) {
				CollectionSyncUtils.mytimer.cancel();
				CollectionSyncUtils.mytimer = null;
			}

		}

		/**
		 * Sets up the screen. It reads the day, the preselected hour and the source screen from
		 * the extras, loads events on a worker thread behind a ProgressView with request 9 while
		 * the main thread waits, and only then adds the drawing view.
		 */
		@Override
		protected void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			EASSync.flgOnPause = false;
			// Set first, because initMp, the worker thread and the receivers all reach the
			// activity through this static field.
			currentContext = this;
			if (CollectionSyncUtils.mytimer != null) {
				CollectionSyncUtils.mytimer.cancel();
				CollectionSyncUtils.mytimer = null;
			}
	
			setContentView(R.layout.calendar_dayview);
			mApplication = this.getApplication();
			// The GestureDetector constructor also registers this activity as its double-tap
			// listener, because it checks whether the listener implements that interface.
			gestureScanner = new GestureDetector(this);
			Bundle bun = this.getIntent().getExtras();
			caldaylayout = (LinearLayout)this.findViewById(R.id.calView);
			log("onCreatee ==");
			
			// Fills account from the account table; the handler, sync and cancel paths read its
			// email address and settings.
			getAccountDetails();			  	
						
			try {
				StringUtil.init();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A DAY_VIEW_HOUR above 0 preselects that hour on the first draw. DATE_BEFORE_DESTROY,
			// which onDestroy writes into the intent, takes precedence over DAY_VIEW_DATE.
			if (bun != null) {
				if (bun.getInt("DAY_VIEW_HOUR") > 0) {
					iNew_event_pos = bun.getInt("DAY_VIEW_HOUR");
				} else {
					iNew_event_pos = -1;
				}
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
				// The bubble popup is built only when extras were passed.
				initMp();
			}
			
			log("oncreat*******************@@");
			
			// The loading screen uses request code 9, which the worker closes with
			// finishActivity(9) once init returns.
			Intent i = new Intent(currentContext, ProgressView.class);
			i.putExtra("PROGRESSBAR_LABEL",
					getString(R.string.fetching_calendar_dayview_data));
			i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
			startActivityForResult(i, 9);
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
			
			// The view is created after the wait, so init has already set date, tempCal and
			// displayDate when the first draw happens.
			dView = new DemoView(currentContext);
			dView.setBackgroundColor(Color.WHITE);
			caldaylayout.addView(dView);
		}


	/**
	 * Decides whether to show the PIN screen after the app returns, using LAST_LOGIN,
	 * REMEMBER_PIN, INACTIVE_TIME and SERVER_TYPE from the account row. When a PIN is needed it
	 * sets EASSync flags and starts PausePinEntry with request 25, which onActivityResult checks
	 * only for a wipe.
	 */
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

			// The inactivity time counts in minutes when SERVER_TYPE is "2.5" and in seconds
			// otherwise, so a value of 5 gives 300000 ms or 5000 ms. Without an inactivity value,
			// REMEMBER_PIN 1, 3 or 5 gives that many minutes, and any other value leaves the
			// timeout at 0.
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
			// Elapsed milliseconds since pauseTimeout, compared with the timeout below.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;			
			
			// After the screen went off, the PIN is asked for when a positive inactivity time has
			// elapsed, or when the inactivity value is -1, REMEMBER_PIN is 1, 3 or 5 and that many
			// minutes have elapsed. && binds before ||.
			if (flgScreen) {
				flgScreen = false;				
				if (iInactivity_timeout > 0 && timeVariant >= timeout || 	
						iInactivity_timeout == -1 && timeVariant >= timeout && 
						( iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5 ) ) {
					// The global EASSync flags are set before PausePinEntry starts with request
					// 25. An iDeviceWipe of -1 is replaced by 3, and other values are kept.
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
			else {
				// With the screen on, REMEMBER_PIN 0 always asks; 24 asks when LAST_LOGIN differs
				// from the current day-of-month number; and 1, 3 or 5 ask once that many minutes
				// have passed.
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
			// The cursor is closed on the normal path; the DAO is closed here on every path.
			if (acd != null) {
				acd.close();
			}
		}
	}

	/**
	 * Regaining focus resets eventcount, as onPause and onResume also do.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			eventcount = 0;
		}
	}

	/**
	 * Hides the loading dialog and the event bubble when the screen leaves the foreground, and
	 * records isFinishing() for onDestroy. Failures from dismissing a dialog or popup that is not
	 * showing are ignored.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		eventcount = 0;
		try {
			dismissDialog(19);
		} catch (Exception e) {
		}
		isFinish = isFinishing();
		if (mPopup != null) {
			try {
				mPopup.dismiss();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Unregisters the wipe receiver registered in onResume. The error raised for a receiver that
	 * is not registered is ignored.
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
	 * Registers the wipe and screen-state receivers and cancels any CollectionSyncUtils timer. It
	 * then reloads the day only when the globally selected account differs from the account this
	 * screen holds.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The wipe receiver is registered on every resume and removed again in onStop.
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
		// One receiver handles both screen actions through two registrations, so flgScreen follows
		// the latest broadcast.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);
		if (account != null) {
			log("emsil " + account.getEmailAddress());
		}
		log("selectedAccount " + AccountUtils.selectedAccount);
		// When account already matches AccountUtils.selectedAccount, nothing is reloaded.
		// Otherwise the event cache is cleared and init runs on a worker thread, while
		// getAccountDetails reloads account on the main thread before it spins on wait.
		if (account != null) {
			if (account.getEmailAddress().equalsIgnoreCase(
					AccountUtils.selectedAccount)) {
				return;
			}
		}
		mSelection = AccountUtils.selectedAccount;
		CalendarUtil.events = null;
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
		// Redraws after the wait ends, so the newly selected account's events are painted.
		dView.invalidate();

	}

	/**
	 * Sets the visible hour window and the header text from date, then reads events when needed.
	 * It is synchronized with getPassingDate and runs on worker threads from onCreate, onResume
	 * and the account listener.
	 */
	private synchronized void init(boolean flag) {

		sHour = 8;
		dateHdr = 30;

		// getscrOrientation returns 1 for portrait, where onDraw uses 10 rows; landscape uses 8
		// rows, so eHour becomes 18 or 16.
		if (getscrOrientation() == 1) {
			eHour = sHour + 10;
		} else {
			eHour = sHour + 8;
		}

		// date is yyyyMMdd. A month part of "03" gives iMonth 2, because Calendar months are
		// zero-based.
		iYear = Integer.parseInt(date.substring(0, 4));
		iMonth = Integer.parseInt(date.substring(4, 6));
		iMonth--;
		iDay = Integer.parseInt(date.substring(6, 8));
		tempCal = Calendar.getInstance();
		// Hour 8 equals sHour, so the first visible row starts out selected.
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
			// Events are read only when there is no cache, when the screen was opened from the
			// month view, or when isDPSH requests it. isDPSH is cleared first, so one request
			// causes one read.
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

	/**
	 * Creates the indeterminate, non-cancelable dialog without showing it. ProgressBarSetMessage
	 * shows it and ProgressBarHide dismisses and clears it, so the three must be called in that
	 * order; showProgress and cancelProgress use the same field.
	 */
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

	/**
	 * Clears flgInsideApp only when the activity was not finishing at onPause, sets TOMAINMENU,
	 * stops the screen-state receiver, and calls StringUtil.kill.
	 */
	@Override
	protected void onDestroy() {
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}
		EASController.TOMAINMENU = true;
		super.onDestroy();
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		// Stores the shown day in the launch intent under the key that onCreate reads before
		// DAY_VIEW_DATE.
		getIntent().putExtra("DATE_BEFORE_DESTROY", date);
		try {
			StringUtil.kill();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Item ids 0 to 6 and 501 match the cases of onOptionsItemSelected.
	 */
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
		// Item 501 opens the universal day view; its title is a literal string rather than a
		// resource.
		menu.add(0, 501, 0, "Universal Calendar").setIcon(
				android.R.drawable.ic_menu_day);

		return true;
	}

	/**
	 * Dispatches menu choices. Add opens the editor for the shown date with request 1, and refresh
	 * syncs only when the calendar collection is enabled. Week, month, universal and search
	 * screens open with their request codes, go-to-date shows dialog 8, and show-today jumps to
	 * the current day.
	 */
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
				// A fresh refresh resets policyRetried, so a provisioning error gets its one retry
				// again.
				policyRetried = false;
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
			// The universal view opens on StringUtil.sCurrentDate rather than on the shown date.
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

	/**
	 * Dialog 8 is created once and then reused, so each showing moves the picker to mYear, mMonth
	 * and mDay. dispTime and the date listener also write those fields, so the picker opens on
	 * whichever of them wrote last.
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
	 * Builds dialog 19, a cancelable loading spinner, and dialog 8, a date picker seeded from
	 * date. Other ids return null.
	 */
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
			// Years past 2100 are clamped: a year part of 2150 opens the picker at 2100.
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
	 * Returns true only when the COLLECTION value of the settings row contains "CALENDAR". A null
	 * value, a missing row or any exception gives false, and the DAO is closed in every case.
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

	/**
	 * Jumps to today. It builds today's yyyyMMdd and reloads on a worker behind ProgressView
	 * request 9 only when that day is not already shown.
	 */
	private void showCurrentDay() {
		Calendar cal = Calendar.getInstance();
		iYear = cal.get(Calendar.YEAR);
		iMonth = cal.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so 1 is added before padding to two digits.
		iMonth += 1;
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

	/**
	 * Runs on a worker thread after date changes. It moves tempCal to the new day, rebuilds the
	 * header text, re-reads the week around the day, and asks for a full rebuild on the next draw.
	 */
	private void getDisplayDateAndEvents() {
		iYear = Integer.parseInt(date.substring(0, 4));
		iMonth = Integer.parseInt(date.substring(4, 6));
		iMonth--;
		iDay = Integer.parseInt(date.substring(6, 8));
		// set(y, m, d) keeps tempCal's hour, so the selected hour carries over to the new day.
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
		// Uses postInvalidate because this method runs on a worker thread.
		dView.postInvalidate();
	}

	/**
	 * Reacts to child screens returning. A wipe closes this screen. An editor, event view or
	 * search returning RESULT_OK refreshes the day, and the week and month screens close this one
	 * unless they return RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			EASSync.flgOnPause = false;
			// A device wipe flagged by any child screen closes this screen before any other
			// handling.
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
				if (PolicyHandler.flgWipe || EASSync.mIsProgressBarCancelled) {
					return;
				}else{
					refreshView();
				}
				break;
			}
			// Returning from the week screen with anything other than RESULT_OK also closes this
			// screen; the month screen (12) does the same.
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
			// The universal view refreshes the day whatever its result.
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
			// After the PIN screen, only a wipe needs action here.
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
	
	/**
	 * Re-reads events for the week around date on a worker thread behind ProgressView request 9.
	 * It clears the hit tables and the selection and posts a redraw; the progress screen closes in
	 * finally, even when the read fails.
	 */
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
					
					// Fresh arrays drop the old row bounds and hit boxes. They stay null until the
					// posted draw fills them.
					iPosition = new String[24][2];
					iEventPosition = new String[24];

					// The selection is cleared because the events may have changed.
					serverId = "";
					dView.postInvalidate();
					StringUtil.isDPSH = false;
				} catch (Exception e) {
					
				} finally {
					finishActivity(9);
				}
			}
		};
		thread.start();
	}

	/**
	 * Starts a manual calendar sync. It clears the cancel flag, reloads account, shows
	 * ProgressView with request 2, and calls handleCalendarSync on a worker thread.
	 */
	private void doCalendarSync() {

		EASSync.mIsProgressBarCancelled = false;

		getAccountDetails();

		Intent i = new Intent(currentContext, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.alert_synchronizing));
		// Request 2 is the progress screen that the handler and handleCalendarSync close with
		// finishActivity(2).
		startActivityForResult(i, 2);

		Thread td = new Thread() {
			@Override
			public void run() {

				// Direct push is switched off for the account before the sync. The error branch of
				// handler case 0 and case 109 switch it back on.
				PingHandler.DIRECT_PUSH
						.put(account.getEmailAddress(), false);
				if (EASSync.poling) {
				}
				handleCalendarSync();
			}
		};
		td.start();
	}

	/**
	 * Handles calendar Sync.
	 */
	private void handleCalendarSync() {
		// Runs on the doCalendarSync worker thread. It takes a fresh partial wake lock that the
		// handler's cases 0, 1, 109 and 147 and the error branches here release.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();

		try {

			// Start Provision Request
			if (flg449) {
				flg449 = false;
				EASController.getInstance(mApplication, account.getEmailAddress()).handlePolicy(
						account, mSyncNowLabelHandler);
			}

			// Start calendar Sync request
			Message msgObj = new Message();
			Bundle data = new Bundle();

			// On a wipe no command is sent. The wipe text goes to handler code 0, which shows it
			// without retrying because it matches neither retryable text.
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
			} else {
				// Type 109 matches the handler case that restarts PingService and reports success.
				// The manual-sync mark set after execute is cleared by the handler's error branch
				// and by case 109.
				SyncCommand cmd = new SyncCommand();
				cmd.account = account;
				cmd.handler = mHandler;
				cmd.context = currentContext;
				cmd.app = getApplication();
				cmd.cmdType = 109;
				cmd.progressHandler = mSyncNowLabelHandler;

				SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(),
						true);
			}
		} catch (EASException e) {
			// A sync error is routed through handler code 0, which may retry once, and PingService
			// is restarted right away.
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
	 * To show all dialog messages.
	 */
	void showDialog(String stmt, String sDialogLabel) {
		// Shows an alert with the given message and title. Pressing OK finishes the screen only
		// while PolicyHandler.flgWipe is set.
		AlertDialog dialog = new AlertDialog.Builder(currentContext).setTitle(
				sDialogLabel).setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(stmt).setPositiveButton(
						android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (PolicyHandler.flgWipe) {
									finish();
								}
							}
						}).create();
		dialog.show();
	}

	/**
	 * Rebuilds account from the first row of the account table for AccountUtils.ihashCode().
	 * Failures are printed, and the DAO and cursor are closed in finally.
	 */
	private void getAccountDetails() {
		// Read details from account table
		AccountDAO acd = new AccountDAO(this);
		Cursor mAccountCursor = null;
		log("getAccountDetails");
		if (null != account) {
			log("getAccountDetails" + account.getEmailAddress());
		}
		try {
			// A new Account is built on each call, so values set on the old one are dropped. If
			// reading fails midway, the new object keeps only the fields set so far.
			account = null;
			account = new Account();
			mAccountCursor = acd.select(currentContext,
					"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();

			// Get all the account details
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
			log("getAccountDetails" + account.getEmailAddress());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acd != null)
				acd.close();
			acd = null;
			if (mAccountCursor != null && !mAccountCursor.isClosed())
				mAccountCursor.close();
		}
	}

	/**
	 * Opens the selected event with request 3, whose RESULT_OK triggers refreshView.
	 */
	private void handleEventDisplay() {
		Intent iDispEvent = new Intent(currentContext, CalendarDayEventView.class);
		iDispEvent.putExtra("SELECTED_SERVERID", serverId);
		iDispEvent.putExtra("SELECTED_DATE", date);
		iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
		startActivityForResult(iDispEvent, 3);
	}

	/**
	 * Acts on key release. Back redraws, Enter and centre open the selected event, and Delete
	 * loads the selected event, picks the action from its meeting status and asks for
	 * confirmation.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {
			dView.invalidate();
			break;
		}
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER: {
			// Enter and centre act here on key up, after onKeyDown has already hidden the bubble.
			if (null != serverId && !serverId.equals("")) {
				handleEventDisplay();
			}
			break;
		}
		case KeyEvent.KEYCODE_DEL: {
			// Meeting status "0" maps to delete (0), "1" to cancel (3) and "3" to decline (6). Any
			// other status keeps the previous inviteeType.
			if (null != serverId && !serverId.equals("")) {
				getEventFromDB(serverId, AccountUtils.selectedAccount);
				if (eventBean.getMeetingStatus().equals("0")) {
					inviteeType = 0;
				} else if (eventBean.getMeetingStatus().equals("1")) {
					inviteeType = 3;
				} else if (eventBean.getMeetingStatus().equals("3")) {
					inviteeType = 6;
				}
				showConfirmDialog();
			}

			break;
		}
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Asks for confirmation with a message chosen by inviteeType. OK deletes the event when
	 * inviteeType is 0 and otherwise sends the cancellation or decline; the dialog cannot be
	 * dismissed without a button.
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

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Day View");
		builder.setIcon(android.R.drawable.ic_dialog_alert).setMessage(message)
				.setCancelable(false).setPositiveButton(
						getString(R.string.ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// A confirmed action starts with a fresh retry allowance.
								policyRetried = false;
								if (inviteeType == 0) {
									deleteEvent(AccountUtils.selectedAccount);
								} else {
									sendCancelInvitation();
								}
							}
						}).setNegativeButton(getString(R.string.cancel_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Deletes the event held in eventBean, then starts a sync. It needs getEventFromDB to have
	 * loaded that event first, and failures are printed with the DAO closed in finally.
	 */
	private void deleteEvent(String accountID) {
		CalendarDAO cld = new CalendarDAO(currentContext);
		try {

			StringUtil.init();
			// An offline Delete record for the event is stored before the local row is removed.
			cld.addUpdateOfflineEvent(eventBean, "Delete",true,accountID);

			cld.deleteCalendarEvent(eventBean.getServerID(),accountID);

			// delete Exception Table
			if (!eventBean.getRecurType().equals("")) {
				// Recurring events also lose their exception rows, and the recurrence dates kept
				// in StringUtil are cleared.
				cld.deleteException(eventBean.getServerID(),accountID);
				StringUtil.recursiveStartDate = "";
				StringUtil.recursiveEndDate = "";
			}

			// The event's reminder is removed; when no FIRED reminders remain, notification 0 is
			// cancelled.
			if (!eventBean.getReminder().equals("")) {
				EventReminder.instance(currentContext).deleteReminder(eventBean.getServerID(),accountID);
				Cursor mCursor = cld.getRequiredReminders("REM_STATUS", "FIRED",accountID);

				if (mCursor.getCount()==0) {

					NotificationManager notificationManager = (NotificationManager) currentContext
							.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(0);
				}

				mCursor.close();

			}
			// Deleting an all-day event moves the selection to hour 0 on the next draw through
			// allDayEveDelete, since iNew_event_pos is 0 and not above 0.
			if (!eventBean.getAllDayEvent().equals("0")) {
				allDayEveDelete = true;
				tempCurHour = 0;
				iNew_event_pos = 0;
			}

			// The sync starts right away; doCalendarSync does its own work on a background thread.
			doCalendarSync();
			EASSync.flgOnPause = false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cld != null)
				cld.close();

		}
	}

	/**
	 * Removes a meeting locally before a cancel or decline is sent. EVENT_STATUS "1" removes the
	 * row from the temporary table, "2" turns the existing offline entry into a Delete, and any
	 * other value adds a new Delete record. The main row is removed in each case.
	 */
	private void deleteMeeting(String accountID) {
		CalendarDAO cld = new CalendarDAO(currentContext);
		try {

			if (eventBean.getEventStatus().equals("1")) {
				cld.delLocalEvent("DB_EAS_CALENDAR_TEMP"+AccountUtils.ihashCode(accountID), "SERVERID", eventBean.getServerID());
				cld.deleteCalendarEvent(eventBean.getServerID(),accountID);
				
			} else if (eventBean.getEventStatus().equals("2")) {
				cld.updateOfflineType(eventBean.getServerID(), "Delete" ,accountID);
				cld.deleteCalendarEvent(eventBean.getServerID(),accountID);
			} else {
				cld.addUpdateOfflineEvent(eventBean, "Delete",true,accountID);
				cld.deleteCalendarEvent(eventBean.getServerID(),accountID);
			}
			// delete Exception Table
			if (!eventBean.getRecurType().equals("")) {
				cld.deleteException(eventBean.getServerID(),accountID);
				StringUtil.recursiveStartDate = "";
				StringUtil.recursiveEndDate = "";
			}

			if (!eventBean.getReminder().equals("")) {
				EventReminder.instance(currentContext).deleteReminder(eventBean.getServerID(),accountID);
				Cursor mCursor = cld.getRequiredReminders("REM_STATUS","FIRED",accountID);

				if (mCursor.getCount() == 0) {

					NotificationManager notificationManager = (NotificationManager) currentContext
							.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(0);
				}
				mCursor.close();
			}
			
			// CalendarUtil.bufferStartDate is cleared after the removal.
			CalendarUtil.bufferStartDate = "";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cld != null)
				cld.close();

		}
	}

	/**
	 * Loads one event row by server id from the main calendar table into a new eventBean. When no
	 * row matches, eventBean keeps its previous value, and failures are only printed.
	 */
	private void getEventFromDB(String serverid, String accountID) {
		Cursor mCursor;
		CalendarDAO cld = new CalendarDAO(currentContext);
		try {
			StringUtil.init();
			mCursor = cld.selectEventById("DB_EAS_CALENDAR_MAIN"+AccountUtils.ihashCode(accountID), "SERVERID",serverid);
			if (null != mCursor) {
				if (mCursor.moveToFirst()) {
					eventBean = new EventBean();

					eventBean.setTitle(mCursor.getString(mCursor
							.getColumnIndexOrThrow("TITLE")));
					eventBean.setServerID(mCursor.getString(mCursor
							.getColumnIndexOrThrow("SERVERID")));
					eventBean.setTimeZone(mCursor.getString(mCursor
									.getColumnIndexOrThrow("TIMEZONE")));
					eventBean.setStartDateTime(mCursor.getString(mCursor
							.getColumnIndexOrThrow("STARTTIME")));
					eventBean.setUID(mCursor.getString(mCursor
							.getColumnIndexOrThrow("USERID")));
					// Organizer name and email, attendees, location and notes pass through
					// StringUtil.AESDecription between the StringUtil.init above and the kill in
					// finally.
					eventBean.setOrganizerName(StringUtil.AESDecription(mCursor.getString(mCursor
							.getColumnIndexOrThrow("ORGANIZER_NAME"))));
					eventBean.setOrganizerEmail(StringUtil.AESDecription(mCursor.getString(mCursor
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
					eventBean.setAllDayEvent(Integer.toString(mCursor.getInt(mCursor
							.getColumnIndexOrThrow("ALL_DAY"))));
					eventBean.setReminder(mCursor.getString(mCursor
							.getColumnIndexOrThrow("REMINDER")));
					eventBean.setMeetingStatus(Integer.toString(mCursor.getInt(mCursor
									.getColumnIndexOrThrow("MEETING_STATUS"))));
					eventBean.setAttendees(StringUtil.AESDecription(mCursor.getString(mCursor
							.getColumnIndexOrThrow("ATTENDEES"))));
					eventBean.setLocation(StringUtil.AESDecription(mCursor.getString(mCursor
							.getColumnIndexOrThrow("LOCATION"))));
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
					log("AAA: "+eventBean.getStartDateTime());
					
					// Start and end are replaced with the results of convertTimeGtoL, which takes
					// the raw values read above as input.
					eventBean
							.setStartDateTime(CalculateDays.instance(currentContext)
									.convertTimeGtoL(eventBean
											.getlongStartDateTime(), false,
											eventBean.getStartDateTime()));
					eventBean.setEndDateTime(CalculateDays.instance(currentContext)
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
			// StringUtil.kill runs even when reading fails, pairing with the init at the top.
			StringUtil.kill();
		}
	}

    /**
     * Sends a meeting cancellation (inviteeType 3) or decline (any other value) for eventBean
     * behind ProgressView request 7. The local removal, policy check and command all run on a
     * worker thread.
     */
    private void sendCancelInvitation() {
	String message;
	if (inviteeType == 3) {
	    message = getString(R.string.dialog_cancel);
	} else {
	    message = getString(R.string.dialog_decline);
	}
	getAccountDetails();
	// Start and end are converted with convertTimeL_G_L before the command carries eventBean.
	eventBean.setStartDateTime(CalculateDays.instance(currentContext).convertTimeL_G_L(eventBean.getlongStartDateTime(), true));
	eventBean.setEndDateTime(CalculateDays.instance(currentContext).convertTimeL_G_L(eventBean.getlongEndDateTime(), true));
	Intent intent = new Intent(currentContext, ProgressView.class);
	intent.putExtra("PROGRESSBAR_LABEL", message);
	// Request 7 is the progress screen that the worker or handler case 150 closes.
	startActivityForResult(intent, 7);

	Thread thread = new Thread() {
	    public void run() {
		// The meeting is removed locally before the server request is sent.
		deleteMeeting(AccountUtils.selectedAccount);

		PingHandler.DIRECT_PUSH.put(AccountUtils.selectedAccount, Boolean.FALSE);
		if (EASSync.poling) {
		}
		Message msgObj = new Message();
		Bundle data = new Bundle();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();
		try {
		    if (flg449) {
			flg449 = false;
			EASController.getInstance(getApplication(), account.getEmailAddress()).handlePolicy(account, mSyncNowLabelHandler);
		    }
		    if (PolicyHandler.flgWipe) {
			finishActivity(7);
			wl.release();
			data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
			msgObj.setData(data);
			msgObj.what = 3;
			mHandler.sendMessage(msgObj);
		    }
		    else {
			// With attendees, the cancel or decline goes out as cmdType 150, carrying the event,
			// the inviteeType and the attendee list. Without attendees nothing is sent, and the
			// screen closes with RESULT_OK.
			if (!eventBean.getAttendees().equals("")) {
			    AccountUtils.Manualsyncruning.put(account.getEmailAddress(), Boolean.TRUE);
			    SyncCommand cmd = new SyncCommand();
			    cmd.account = account;
			    cmd.handler = mHandler;
			    cmd.context = currentContext;
			    cmd.app = getApplication();
			    cmd.cmdType = 150;
			    cmd.eventbean = eventBean;
			    cmd.inviteeType = inviteeType;
			    cmd.data = eventBean.getAttendees();
			    cmd.progressHandler = mSyncNowLabelHandler;
			    SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
			} else {
			    finishActivity(7);
			    wl.release();
			    setResult(RESULT_OK);
			    finish();
			}
		    }
		} catch (EASException e) {
		    // Errors go to handler code 3, which may run this method once more after a
		    // provisioning or sync-disabled error.
		    finishActivity(7);
		    wl.release();
		    data.putString("errMsg", e.getMessage());
		    msgObj.setData(data);
		    msgObj.what = 3;
		    mHandler.sendMessage(msgObj);
		}
	    }
	};
	thread.start();
    }

    /**
     * Has an empty body, so the log calls throughout produce no output, although their message
     * strings are still built.
     */
    private void log(String msg) {
    }

    /**
     * Formats a yyyyMMdd string as month abbreviation, day and year, with "Today " in front when
     * it equals StringUtil.sCurrentDate. A month part of 03 and a day part of 05 give "MAR 05,"
     * followed by the four year digits.
     */
    private String getFullDate(String curDate) {
	String fullDate = "";
	if (curDate.equals(StringUtil.sCurrentDate)) {
	    fullDate = "Today ";
	}
	fullDate = fullDate + getMonthName(Integer.parseInt(curDate.substring(4, 6)));
	fullDate = fullDate + " " + curDate.substring(6, 8);
	fullDate = fullDate + "," + curDate.substring(0, 4);
	return fullDate;
    }

    /**
     * Maps a 1-based month number to a three-letter name; values outside 1 to 12 give "".
     */
    private String getMonthName(int mValue) {
	String monthName = "";
	switch (mValue-1) {
	    case 0: monthName = "JAN";
	    break;
	    case 1: monthName = "FEB";
	    break;
	    case 2: monthName = "MAR";
	    break;
	    case 3: monthName = "APR";
	    break;
	    case 4: monthName = "MAY";
	    break;
	    case 5: monthName = "JUN";
	    break;
	    case 6: monthName = "JUL";
	    break;
	    case 7: monthName = "AUG";
	    break;
	    case 8: monthName = "SEP";
	    break;
	    case 9: monthName = "OCT";
	    break;
	    case 10: monthName = "NOV";
	    break;
	    case 11: monthName = "DEC";
	    break;
	}
	return monthName;
    }

    /**
     * Predicts where column col of row navHour would start, following the same stepping rules
     * onDraw uses. vall carries eventSize, startPos and endPos at indices 0 to 2 and the row's
     * posY at 6. onDraw compares the result with its own startPos: an empty or "null" cell returns
     * startPos unchanged, which makes onDraw widen the current entry.
     */
    private float gettingNextEventCoordinates(int navHour, int col, Vector vall) {
	float eventSize = Float.valueOf(vall.elementAt(0).toString());
	float startPos = Float.valueOf(vall.elementAt(1).toString());
	float endPos = Float.valueOf(vall.elementAt(2).toString());
	Float.valueOf(vall.elementAt(3).toString());
	Float.valueOf(vall.elementAt(4).toString());
	Float.valueOf(vall.elementAt(5).toString());
	float posY = Float.valueOf(vall.elementAt(6).toString());
	String text = currentBuffer[navHour][col];
	if (text != null && !text.equals("null")) {
	    String[] details = text.split("\u001d");
	    if (details.length == 3) {
		if (col == 0) {
		    if (!durationExtends(details[0])) {
			Integer.parseInt(details[1]);
		    }
		} else {
		    if (!durationExtends(details[0])) {
			Integer.parseInt(details[1]);
		    }
		}    
		// A three-field entry moves the start to the current end.
		startPos = endPos;
		endPos = startPos + eventSize;
	    } else {
		if (col == 0) {
		    if (Integer.parseInt(details[1]) < 30) {
			int eMins = Integer.parseInt(details[3]);
			if (!durationExtends(details[0]) && eMins > 0 && eMins <= 30) {
			    if (noRow == 8) {
				posY = posY - 10;
			    } else {
				posY = posY - 15;
			    }
			}
		    }
		    // Column 0 of a longer entry is 25 px wider, matching onDraw.
		    endPos += 25;
		    startPos = endPos;
		    endPos = startPos + eventSize;
		} else {
		    if (Integer.parseInt(details[1]) < 30) {
			int eMins = Integer.parseInt(details[3]);
			if (!durationExtends(details[0]) && eMins > 0 && eMins <= 30) {
			}
		    }
		    startPos = endPos;
		    endPos = startPos + eventSize;
		}
	    }
	} 
	// Only startPos is returned, so the posY changes above do not reach the caller.
	return startPos;
    }
    /**
     * Fills the bubble from eventBean and shows it at the bottom of the view, then schedules the
     * hide. onDraw calls it after each draw with a selection, so every redraw re-shows the bubble
     * and restarts the 5000 ms timer.
     */
    private void updateEventDetails() {
	try {
	    {
		if (eventBean != null) {
		    dView.getHandler().removeCallbacks(mDismissPopup);

		    // Update the popup display
		    String tmp = eventBean.getTitle();
		    // Titles longer than 25 characters become the first 22 plus "...", so 30 characters
		    // become 25. An empty title shows "No Title".
		    if (tmp.length() > 25) {
			String tmp1 = tmp.substring(0, 22);
			tmp = tmp1 + "...";
		    }
		    if (tmp.length() < 1) {
			tmp = "No Title";
		    }
		    TextView titleView = (TextView) mPopupView.findViewById(R.id.event_title);
		    if (tmp == null && tmp == "") tmp = "";
		    titleView.setText(tmp);

		    ImageView imageView = (ImageView) mPopupView.findViewById(R.id.reminder_icon);
		    imageView.setVisibility(eventBean.getReminder().length() > 0 ? View.VISIBLE : View.GONE);

		    ImageView imageView1 = (ImageView) mPopupView.findViewById(R.id.repeat_icon);
		    imageView1.setVisibility(eventBean.getRecurType().length() > 0 ? View.VISIBLE : View.GONE);

		    String tmp1 = dispTime(eventBean.getStartDateTime(), eventBean.getEndDateTime());
		    TextView timeView = (TextView) mPopupView.findViewById(R.id.time);
		    if (tmp1 == null && tmp1 == "") tmp1 = "";
		    timeView.setText(tmp1);

		    String tmp2 = eventBean.getLocation();
		    // Locations are shortened the same way; a null location is passed to setText
		    // unchanged.
		    if (tmp2 != null && tmp2.length() > 25) {
			String tmp3 = tmp2.substring(0, 22);
			tmp2 = tmp3 + "...";
		    }
		    TextView whereView = (TextView) mPopupView.findViewById(R.id.where);
		    whereView.setVisibility(View.VISIBLE);
		    if (tmp2 == null && tmp2 == "") tmp2 = "";
		    whereView.setText(tmp2);

		    // The popup is not shown while the activity is finishing, but the hide is still
		    // scheduled.
		    if (!isFinishing()) {
			mPopup.showAtLocation(dView, Gravity.BOTTOM, 20, 0);
		    }
		    dView.postDelayed(mDismissPopup, 5000);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Builds the bubble's time line from two strings whose characters 0 to 7 are yyyyMMdd, 9 to 10
     * the hour and 11 to 12 the minutes. It also overwrites mYear, mMonth and mDay with the end
     * date.
     */
    private String dispTime(String stTime, String endTime) {
	Calendar stCal = Calendar.getInstance();
	Calendar etCal = Calendar.getInstance();
	if (stTime.length() != 0 && endTime.length() != 0) {
	    log("stTime " + stTime);
	    log("endTime " + endTime);
	    dText = null;
	    mYear = Integer.parseInt(stTime.substring(0, 4));
	    mMonth = Integer.parseInt(stTime.substring(4, 6));
	    mMonth -= 1;
	    mDay = Integer.parseInt(stTime.substring(6, 8));
	    // Index 8 is skipped, so the hour is read from 9 to 11 and the minutes from 11 to 13.
	    int dispTimeStartHour = Integer.parseInt(stTime.substring(9,11));
	    int mMins = Integer.parseInt(stTime.substring(11,13));
	    stCal.set(mYear,mMonth,mDay,dispTimeStartHour,mMins);

	    mYear = Integer.parseInt(endTime.substring(0, 4));
	    mMonth = Integer.parseInt(endTime.substring(4, 6));
	    mMonth -= 1;
	    mDay = Integer.parseInt(endTime.substring(6, 8));
	    int dispTimeEndHour = Integer.parseInt(endTime.substring(9,11));
	    mMins = Integer.parseInt(endTime.substring(11,13));
	    etCal.set(mYear,mMonth,mDay,dispTimeEndHour,mMins);

	    String tSMins = "";
	    mMins = stCal.get(Calendar.MINUTE);
	    tSMins = (mMins < 10) ? "0" + mMins : tSMins+mMins;

	    String tEMins = "";
	    mMins = etCal.get(Calendar.MINUTE);
	    tEMins = (mMins < 10) ? "0" + mMins : tEMins+mMins;
	    if (etCal.get(Calendar.DATE) == stCal.get(Calendar.DATE) && etCal.get(Calendar.MONTH) == stCal.get(Calendar.MONTH) && etCal.get(Calendar.YEAR) == stCal.get(Calendar.YEAR)) {
		// Calendar.HOUR gives 0 for both noon and midnight, so the parsed hour decides the label:
		// 12 prints 12 and 0 prints 0. Example: 12:05 gives "12:05PM" and 00:05 gives "0:05AM".
		dText = Integer.toString((stCal.get(Calendar.HOUR) == 0)? (dispTimeStartHour == 12)?12: 0 : stCal.get(Calendar.HOUR))	+ ":"+ tSMins +  ((stCal.get(Calendar.AM_PM) == 0) ? "AM" : "PM") + " - " +
			Integer.toString( (etCal.get(Calendar.HOUR) == 0)? (dispTimeEndHour == 12)?12 : 0 : etCal.get(Calendar.HOUR)) +
			 ":"+ tEMins+  ((etCal.get(Calendar.AM_PM) == 0) ? "AM" : "PM") + ", " +   EASConstants.weekLabel[etCal.get(Calendar.DAY_OF_WEEK)-1] + ", " + monthLabel[etCal.get(Calendar.MONTH)] + " " +  Integer.toString(stCal.get(Calendar.DATE)) + " ";
	    } else {
		// When the days differ, an all-day event (ALL_DAY not "0") prints "00:00" at both ends
		// with weekday and date. Other events print both times with weekday and date, and add the
		// years only when the months or years differ.
		if (eventBean.getAllDayEvent().equals("0") == false) {
		    dText =     "00:00" + ((stCal.get(Calendar.AM_PM) == 0) ? "AM" : "PM") + ", " + EASConstants.weekLabel[stCal.get(Calendar.DAY_OF_WEEK)-1] + ", " + monthLabel[stCal.get(Calendar.MONTH)] + " " + Integer.toString(stCal.get(Calendar.DATE)) + " " +
		    " - " + "00" + ":"+ "00" +  ((etCal.get(Calendar.AM_PM) == 0) ? "AM" : "PM") + ", " + EASConstants.weekLabel[etCal.get(Calendar.DAY_OF_WEEK)-1] + ", " + monthLabel[etCal.get(Calendar.MONTH)] + " " + Integer.toString(etCal.get(Calendar.DATE)) + " ";
		} else if (etCal.get(Calendar.MONTH) == stCal.get(Calendar.MONTH) && etCal.get(Calendar.YEAR) == stCal.get(Calendar.YEAR)) {
		    dText = Integer.toString( (stCal.get(Calendar.HOUR) == 0)? (dispTimeStartHour == 12)?12 : 0 : stCal.get(Calendar.HOUR)) +
			 ":" + tSMins + ((stCal.get(Calendar.AM_PM) == 0) ? "AM" : "PM" )+", " + EASConstants.weekLabel[stCal.get(Calendar.DAY_OF_WEEK)-1] + ", " + monthLabel[stCal.get(Calendar.MONTH)] + " " + Integer.toString(stCal.get(Calendar.DATE)) + " " +
			" - " + Integer.toString( (etCal.get(Calendar.HOUR) == 0)? (dispTimeEndHour == 12)?12 : 0 : etCal.get(Calendar.HOUR)) +
			 ":"+ tEMins +  ((etCal.get(Calendar.AM_PM) == 0) ? "AM" : "PM") + ", " + EASConstants.weekLabel[etCal.get(Calendar.DAY_OF_WEEK)-1] + ", " + monthLabel[etCal.get(Calendar.MONTH)] + " " + Integer.toString(etCal.get(Calendar.DATE)) + " ";
		}else {
		    dText =     Integer.toString( (stCal.get(Calendar.HOUR) == 0)? (dispTimeStartHour == 12)?12 : 0 : stCal.get(Calendar.HOUR)) + ":" +tSMins +  ((stCal.get(Calendar.AM_PM) == 0) ? "AM" : "PM") + ", " + EASConstants.weekLabel[stCal.get(Calendar.DAY_OF_WEEK)-1] + ", " + monthLabel[stCal.get(Calendar.MONTH)] + " " + Integer.toString(stCal.get(Calendar.DATE)) + " " +
		    "," +   Integer.toString(stCal.get(Calendar.YEAR))+
			 " - " + Integer.toString((etCal.get(Calendar.HOUR) == 0)? (dispTimeEndHour == 12)?12 : 0 : etCal.get(Calendar.HOUR)) + ":"+ tEMins +((etCal.get(Calendar.AM_PM) == 0) ? "AM" : "PM") + ", " + EASConstants.weekLabel[etCal.get(Calendar.DAY_OF_WEEK)-1] + ", " + monthLabel[etCal.get(Calendar.MONTH)] + " " + Integer.toString(etCal.get(Calendar.DATE)) + " " +
			 ","+    Integer.toString(etCal.get(Calendar.YEAR))  ;
		}
	    }
	    log(" dText " + dText );
	    return dText ;
	}
	// An empty start or end string gives null.
	return null;
    }

    /**
     * Returns the configuration's orientation. When that is undefined, it compares display width
     * and height: equal gives square, narrower gives portrait, and anything else landscape. init
     * compares the result with 1, the portrait value.
     */
    public int getscrOrientation() {
	Display getOrient  = getWindowManager().getDefaultDisplay();
	getOrient.getOrientation();
	Configuration config = getResources().getConfiguration();
	int orientation = config.orientation;
	if(orientation == Configuration.ORIENTATION_UNDEFINED) {
	    if(getOrient.getWidth() == getOrient.getHeight()) {
		orientation = Configuration.ORIENTATION_SQUARE;
	    } else {
		if(getOrient.getWidth() < getOrient.getHeight()) {
		    orientation = Configuration.ORIENTATION_PORTRAIT;
		} else {
		    orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
	    }
	}
	return orientation;
    }

	/**
	 * Handles key presses: back leaves the screen, up and down move the selected hour and scroll
	 * the window, and left and right move between columns, between all-day events, or to the
	 * previous or next day.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		EASController.TOMAINMENU = false;
		// Any key press hides the bubble.
		if (mPopup.isShowing())
			mPopup.dismiss();

		String sDay;

		switch (keyCode) {

		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// ENTER opens the selected event when the key comes up, in onKeyUp.
			break;

		case KeyEvent.KEYCODE_BACK:

			// Back re-enables TOMAINMENU after the reset above, raises isDPSH when the screen was
			// opened from the month view, stops the screen-state receiver and closes any request 9
			// progress screen.
			EASController.TOMAINMENU = true;
			try {
				if (fromMonth)
					StringUtil.isDPSH = true;
				unregisterReceiver(mReceiver);
			} catch (Exception e) {

			}
			this.finishActivity(9);

			// Only reload through the service when today lies outside the loaded interval
			if (StringUtil.sCurrentDate.compareTo(CalendarUtil.intervalStart) > 0
					&& StringUtil.sCurrentDate.compareTo(CalendarUtil.intervalEnd) < 0) {
			} else {
				// Reached when today is not strictly inside the loaded interval; yyyyMMdd strings
				// compare in date order because every part has a fixed width. The pending bubble
				// hide is dropped before PingService is asked to cache data.
				try{
				if(mDismissPopup !=null)
					dView.getHandler().removeCallbacks(mDismissPopup);
				}catch(Exception ee){
				
				}
				callService(currentContext);
			}
			break;

		case KeyEvent.KEYCODE_DPAD_UP:

			// With all-day events present, pressing up at the top can select the all-day strip.
			if (sAllDayEvent.trim().length() > 0) {
				curHour = tempCal.get(Calendar.HOUR_OF_DAY);

				selHour = curHour;
				// Only a press at hour 0 reaches the strip. tempCurHour becomes -1, and since hour
				// 0 is neither above sHour nor a scrollable top row, the last branch below selects
				// Heading[0] and sets count to 1.
				if (selHour <= 0) {
					tempCurHour = -1;
					count = 0;
				} else
					tempCurHour = curHour;
				selHour--;
				refBuffer = false;
				// Inside the window the selection moves up one hour. At the top row the window
				// scrolls up one hour: with sHour 8 and the selection at 8, both become 7 and the
				// buffer is rebuilt.
				if (curHour > sHour) {
					tempCal.add(Calendar.HOUR_OF_DAY, -1);
					doUpDownOperation();
					dView.invalidate();
				} else if (curHour == sHour && curHour > 0) {
					tempCal.add(Calendar.HOUR_OF_DAY, -1);
					sHour--;
					eHour--;
					refBuffer = true;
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
			} else {
				curHour = tempCal.get(Calendar.HOUR_OF_DAY);

				selHour = curHour;

				selHour--;
				refBuffer = false;
				if (curHour > sHour) {
					tempCal.add(Calendar.HOUR_OF_DAY, -1);
					doUpDownOperation();
					dView.invalidate();
				} else if (curHour == sHour && curHour > 0) {
					tempCal.add(Calendar.HOUR_OF_DAY, -1);
					sHour--;
					eHour--;
					refBuffer = true;
					iPosition = new String[24][2];
					iEventPosition = new String[24];
					fillEventsBuffer();
					doUpDownOperation();
					dView.invalidate();
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:

			// Pressing down from the strip returns to the hour row in tempCal without moving it;
			// otherwise the selection moves down or the window scrolls.
			if (sAllDayEvent.trim().length() > 0) {
				if (tempCurHour == -1) {
					curHour = tempCal.get(Calendar.HOUR_OF_DAY);
					tempCurHour = curHour;
					selHour = curHour;
					selHour++;
					refBuffer = false;
					doUpDownOperation();
					count = 0;

					dView.invalidate();
				} else {

					curHour = tempCal.get(Calendar.HOUR_OF_DAY);
					tempCurHour = curHour;
					selHour = curHour;
					selHour++;
					refBuffer = false;
					// At the last row the window scrolls: with eHour 18 and the selection at 17,
					// the window becomes 9 to 18 and hour 18 is selected. Hour 23 is the lowest
					// row the selection can reach.
					if (curHour < eHour - 1) {
						tempCal.add(Calendar.HOUR_OF_DAY, 1);
						doUpDownOperation();
						dView.invalidate();
					} else if (curHour == eHour - 1 && curHour < 23) {
						tempCal.add(Calendar.HOUR_OF_DAY, 1);
						sHour++;
						eHour++;
						refBuffer = true;
						iPosition = null;
						iEventPosition = null;
						iPosition = new String[24][2];
						iEventPosition = new String[24];

						fillEventsBuffer();
						doUpDownOperation();
						dView.invalidate();
					}
				}
			} else {

				curHour = tempCal.get(Calendar.HOUR_OF_DAY);

				selHour = curHour;

				selHour++;
				refBuffer = false;
				if (curHour < eHour - 1) {
					tempCal.add(Calendar.HOUR_OF_DAY, 1);
					doUpDownOperation();
					dView.invalidate();
				} else if (curHour == eHour - 1 && curHour < 23) {
					tempCal.add(Calendar.HOUR_OF_DAY, 1);
					sHour++;
					eHour++;
					refBuffer = true;
					iPosition = null;
					iEventPosition = null;
					iPosition = new String[24][2];
					iEventPosition = new String[24];

					fillEventsBuffer();
					doUpDownOperation();
					dView.invalidate();
				}
			}
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:

			// count sits one past the selected id's index. After the decrement, a positive count
			// selects the id two places back; at 0 the strip is left.
			if (tempCurHour == -1) {
				count--;
				if (count > 0) {

					serverId = Heading[count - 2];
					count--;
					dView.invalidate();
				} else {

					curHour = tempCal.get(Calendar.HOUR_OF_DAY);
					tempCurHour = curHour;
					selHour = curHour;
					selHour++;
					// Leaving the strip moves to the previous column when one exists, and
					// otherwise to the previous day.
					if (curEvent != 0 && curEvent < totalSize
							&& tempCurHour != -1) {
						doLeftOperation();
						dView.invalidate();
					} else {
						// A day change keeps date and tempCal in step and resets the position
						// arrays. It then rebuilds sAllDayEvent from the day-of-month and entry
						// pairs in CalendarUtil.allDayEvent.
						date = CalendarUtil.getBufferDate(date, -1);
						tempCal.add(Calendar.DATE, -1);

						refBuffer = true;
						iPosition = new String[24][2];
						iEventPosition = new String[24];
						sAllDayEvent = "";
						doLeftRightOperation();
						sDay = "" + tempCal.get(Calendar.DATE);
						int vSize = CalendarUtil.allDayEvent.size();
						for (int x = 0; x < vSize; x = x + 2) {
							if (CalendarUtil.allDayEvent.elementAt(x)
									.toString().equals(sDay))
								sAllDayEvent = sAllDayEvent
										+ CalendarUtil.allDayEvent
												.elementAt(x + 1) + '\37';
						}
						fillEventsBuffer();
						dView.invalidate();
						doUpDownOperation();
						dView.invalidate();

					}

				}
			} else {
				// In an hour row, left moves back one column while one exists, and otherwise to
				// the previous day.
				if (curEvent != 0 && curEvent < totalSize && tempCurHour != -1) {
					doLeftOperation();
					dView.invalidate();
				} else {
					date = CalendarUtil.getBufferDate(date, -1);
					tempCal.add(Calendar.DATE, -1);

					refBuffer = true;
					iPosition = new String[24][2];
					iEventPosition = new String[24];
					sAllDayEvent = "";
					doLeftRightOperation();
					sDay = "" + tempCal.get(Calendar.DATE);
					int vSize = CalendarUtil.allDayEvent.size();
					for (int x = 0; x < vSize; x = x + 2) {
						if (CalendarUtil.allDayEvent.elementAt(x).toString()
								.equals(sDay))
							sAllDayEvent = sAllDayEvent
									+ CalendarUtil.allDayEvent.elementAt(x + 1)
									+ '\37';
					}
					fillEventsBuffer();
					dView.invalidate();
					doUpDownOperation();
					dView.invalidate();

				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (tempCurHour == -1) {

				// Right steps to the next all-day id while one remains. Ids sit at even positions,
				// so count + 1 is its index.
				if (count <= Heading.length - 2 && Heading.length / 2 > 1) {

					serverId = Heading[count + 1];
					count++;
					count++;
					dView.invalidate();
				} else {

					curHour = tempCal.get(Calendar.HOUR_OF_DAY);
					tempCurHour = curHour;
					selHour = curHour;
					selHour++;
					// With curEvent and totalSize both reset to 0 the column test fails, so
					// leaving the strip to the right goes to the next day.
					curEvent = 0;
					totalSize = 0;
					if (curEvent < totalSize - 1) {
						doRightOperation();
						dView.invalidate();
					} else {
						date = CalendarUtil.getBufferDate(date, 1);
						tempCal.add(Calendar.DATE, 1);

						refBuffer = true;
						iPosition = new String[24][2];
						iEventPosition = new String[24];
						sAllDayEvent = "";
						doLeftRightOperation();
						sDay = "" + tempCal.get(Calendar.DATE);
						int vSize = CalendarUtil.allDayEvent.size();
						for (int x = 0; x < vSize; x = x + 2) {
							if (CalendarUtil.allDayEvent.elementAt(x)
									.toString().equals(sDay))
								sAllDayEvent = sAllDayEvent
										+ CalendarUtil.allDayEvent
												.elementAt(x + 1) + '\37';
						}
						fillEventsBuffer();
						dView.invalidate();
						doUpDownOperation();
						dView.invalidate();

					}

				}

			} else {
				// In an hour row, right moves to the next column up to the last one, then to the
				// next day.
				if (curEvent < totalSize - 1) {
					doRightOperation();
					dView.invalidate();
				} else {
					date = CalendarUtil.getBufferDate(date, 1);
					tempCal.add(Calendar.DATE, 1);

					refBuffer = true;
					iPosition = new String[24][2];
					iEventPosition = new String[24];
					sAllDayEvent = "";
					doLeftRightOperation();
					sDay = "" + tempCal.get(Calendar.DATE);
					int vSize = CalendarUtil.allDayEvent.size();
					for (int x = 0; x < vSize; x = x + 2) {
						if (CalendarUtil.allDayEvent.elementAt(x).toString()
								.equals(sDay))
							sAllDayEvent = sAllDayEvent
									+ CalendarUtil.allDayEvent.elementAt(x + 1)
									+ '\37';
					}
					fillEventsBuffer();
					dView.invalidate();
					doUpDownOperation();
					dView.invalidate();

				}
			}
			break;
		default:
			break;
		}
		// super.onKeyDown runs for every key, including those handled above.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Moves the selection one column right within the selected hour. A null cell at the new column
	 * moves to the next day instead. Past the last column nothing is selected and serverId stays
	 * "".
	 */
	private void doRightOperation() {
		serverId = "";
		curEvent++;
		boolean flg = false;
		if (curEvent < totalSize) {
			text = currentBuffer[tempCal.get(Calendar.HOUR_OF_DAY)][curEvent];
			if (text != null) {
				details = text.split("\u001d");
				serverId = details[0];
			} else {
				flg = true;
			}
		}
		if (flg) {
			date = CalendarUtil.getBufferDate(date, 1);
			tempCal.add(Calendar.DATE, 1);
			refBuffer = true;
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
	 * Moves the selection one column left. From totalSize it steps back two columns, from any
	 * other positive column one; a null cell moves to the previous day.
	 */
	private void doLeftOperation() {
		serverId = "";
		if (curEvent == totalSize)
			curEvent -= 2;
		else if (curEvent > 0)
			curEvent--;

		boolean flg = false;
		if (curEvent < totalSize) {
			text = currentBuffer[tempCal.get(Calendar.HOUR_OF_DAY)][curEvent];
			if (text != null) {
				details = text.split("\u001d");
				serverId = details[0];
			} else {
				flg = true;
			}
		}

		if (flg) {
			date = CalendarUtil.getBufferDate(date, -1);
			tempCal.add(Calendar.DATE, -1);
			refBuffer = true;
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
	 * Selects the first non-empty column in tempCal's hour. If the hour is empty, curEvent ends at
	 * totalSize and serverId stays "". postInvalidate lets the method be called from any thread.
	 */
	private void doUpDownOperation() {
		serverId = "";

		curEvent = 0;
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
	 * Rebuilds the header text from tempCal and clears the selection after a day change. At the
	 * edges of the loaded interval it re-reads events on a worker behind ProgressView request 9;
	 * otherwise it only redraws.
	 */
	private void doLeftRightOperation() {

		displayDate = EASConstants.conWeekLabel[tempCal
				.get(Calendar.DAY_OF_WEEK) - 1];
		displayDate = displayDate + "  ";
		displayDate = displayDate + monthLabel[tempCal.get(Calendar.MONTH)];
		displayDate = displayDate + " " + tempCal.get(Calendar.DATE);
		displayDate = displayDate + "  " + tempCal.get(Calendar.YEAR);

		serverId = "";

		// At the edge of the loaded interval the events are read again in the background
		if (date.equals(CalendarUtil.intervalStart)
				|| date.equals(CalendarUtil.intervalEnd)) {

			Intent i = new Intent(currentContext, ProgressView.class);
			i.putExtra("PROGRESSBAR_LABEL",
					getString(R.string.fetching_calendar_dayview_data));
			i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);

			startActivityForResult(i, 9);
			new Thread() {
				@Override
				public void run() {
					StringUtil.isDPSH = true;
					getPassingDate();
					CalendarUtil.readEvents(currentContext, passDate, false,AccountUtils.selectedAccount);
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
	 * Every touch goes to the gesture detector, which calls the listener methods of this class.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return gestureScanner.onTouchEvent(e);
	}

	/**
	 * next and prev move one day forward or back, keeping date and tempCal in step. The redraw
	 * started by doLeftRightOperation rebuilds the buffer.
	 */
	public void next() {
		date = CalendarUtil.getBufferDate(date, 1);
		tempCal.add(Calendar.DATE, 1);
		refBuffer = true;
		iPosition = new String[24][2];
		iEventPosition = new String[24];
		doLeftRightOperation();
	}

	public void prev() {
		date = CalendarUtil.getBufferDate(date, -1);
		tempCal.add(Calendar.DATE, -1);
		refBuffer = true;
		iPosition = new String[24][2];
		iEventPosition = new String[24];
		doLeftRightOperation();
	}

	/**
	 * A horizontal fling longer than 120 px and faster than 200 px/s changes the day: a
	 * right-to-left fling moves forward and a left-to-right fling moves back. Vertical flings
	 * scroll the hour window by 3 hours.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
			next();
		} else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
			prev();
		} else if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 200) {

			// An upward fling shows 3 later hours and keeps the window size: sHour 8 and eHour 18
			// become 11 and 21, and hour 20 is selected. From eHour 22 or 23 the window stops at
			// 24, and at 24 nothing changes.
			hourDiff = eHour - sHour;
			if (eHour <= 21) {
				eHour += 3;
				sHour = eHour - hourDiff;
				tempCal.set(Calendar.HOUR_OF_DAY, eHour - 1);
				refBuffer = true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			} else if (eHour > 21 && eHour < 24) {
				eHour = 24;
				sHour = eHour - hourDiff;
				tempCal.set(Calendar.HOUR_OF_DAY, eHour - 1);
				refBuffer = true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			}
		} else if (e2.getY() - e1.getY() > 120 && Math.abs(velocityY) > 200) {

			// A downward fling shows 3 earlier hours, stops at sHour 0, and selects the new first
			// hour.
			hourDiff = eHour - sHour;
			if (sHour >= 3) {
				sHour -= 3;
				eHour = sHour + hourDiff;
				tempCal.set(Calendar.HOUR_OF_DAY, sHour);
				refBuffer = true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			} else if (sHour > 0 && sHour < 3) {
				sHour = 0;
				eHour = sHour + hourDiff;
				tempCal.set(Calendar.HOUR_OF_DAY, sHour);
				refBuffer = true;
				iPosition = new String[24][2];
				iEventPosition = new String[24];
				fillEventsBuffer();
				doUpDownOperation();
				dView.invalidate();
			}
		}

		// Returning false leaves the event unconsumed.
		return false;
	}

	/**
	 * Offers actions for the pressed spot. An empty spot offers only New; an event offers New and
	 * View plus Edit, Delete, Cancel Meeting or Decline Meeting, depending on its meeting status
	 * and the account type. The touched hour is kept for New.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		AccountDAO acd = new AccountDAO(this);
		try {

			CharSequence[] addItems = { "New" };
			final float touchX = e.getX();
			final float touchY = e.getY();
			pixSerId = getServerIdByPixels(touchX, touchY);

			// Remember the first hour row that contains the touch point
			for (int p = 0; p < 24; p++) {
				if (iPosition[p][0] != null)
					if (touchY >= Float.parseFloat(iPosition[p][0])
							&& touchY <= Float.parseFloat(iPosition[p][1])) {
						iNew_event_pos = p;
						break;
					}
			}

			// serverid starts as the event under the touch; a touch inside the all-day strip
			// replaces it.
			String serverid = getServerIdByPixels(touchX, touchY);

			if (sAllDayEvent.trim().length() > 0) {
				int iAllLen = aAllPosition.length;
				int r = 0;

				// The last element of aAllPosition is the strip's bottom y. Above it, with two or
				// more all-day events, each range between neighbouring x-positions maps to
				// Heading[r], with r stepping by 2; with a single event, any x past its start
				// selects it.
				if (touchY <= Float.parseFloat(aAllPosition[iAllLen - 1])) {
					iAllLen = iAllLen - 1;
					for (int q = 0; q < iAllLen; q++) {

						if (iAllLen > 2) {
							if (touchX >= Float.parseFloat(aAllPosition[q])
									&& touchX <= Float
											.parseFloat(aAllPosition[q + 1])) {

								serverid = Heading[r];

							}
						} else {
							if (touchX >= Float.parseFloat(aAllPosition[q])) {

								serverid = Heading[0];
								break;
							}
						}
						r = r + 2;
					}
				}
			}

			if (serverid.equals(""))
				showOnTouchDialog(addItems, serverid);
			else {
				getEventFromDB(serverid, AccountUtils.selectedAccount);

				// account is replaced by an Account that carries only the account type.
				// doCalendarSync and sendCancelInvitation reload the full record through
				// getAccountDetails.
				account = new Account();
				Cursor mAccountCursor = acd
						.select(currentContext, "DB_EAS_ACCOUNT"+AccountUtils.ihashCode());
				mAccountCursor.moveToFirst();

				account.setAccount_Type(mAccountCursor.getShort(mAccountCursor
						.getColumnIndexOrThrow("ACCOUNT_TYPE")));

				mAccountCursor.close();

				// Meeting status 1 offers Cancel Meeting and status 3 offers Decline Meeting;
				// other non-zero statuses show no menu. Status 0 falls through to the account-type
				// checks, where type 14 drops Edit for recurring events.
				if (null != eventBean
						&& !eventBean.getMeetingStatus().equals("0")) {
					if (eventBean.getMeetingStatus().equals("1")) {
						this.inviteeType = 3;
						CharSequence[] editItems = { "New", "View", "Edit",
								"Cancel Meeting" };
						showOnTouchDialog(editItems, serverid);
					} else if (eventBean.getMeetingStatus().equals("3")) {
						this.inviteeType = 6;
						CharSequence[] editItems = { "New", "View",
								"Decline Meeting" };
						showOnTouchDialog(editItems, serverid);
					}
				} else if (account.getAccount_Type() != 14) {
					CharSequence[] editItems = { "New", "View", "Edit",
							"Delete" };
					showOnTouchDialog(editItems, serverid);
				} else if (account.getAccount_Type() == 14
						&& eventBean.getRecurType().equalsIgnoreCase(
								"")) {
					CharSequence[] editItems = { "New", "View", "Edit",
							"Delete" };
					showOnTouchDialog(editItems, serverid);

				} else if (account.getAccount_Type() == 14
						&& !eventBean.getRecurType()
								.equalsIgnoreCase("")) {
					CharSequence[] editItems = { "New", "View", "Delete" };
					showOnTouchDialog(editItems, serverid);

				}
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {

			if (null != acd) {
				acd.close();
			}
		}

	}
	
	/**
	 * Shows the given labels as a list and passes the chosen label and the captured server id to
	 * doRequiredAction.
	 */
	private void showOnTouchDialog(final CharSequence[] items, final String servId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.cancel();
				doRequiredAction(items[item], servId);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Dispatches on the label text, so the strings must match those built in onLongPress exactly.
	 * New uses the hour kept in iNew_event_pos; the delete-type labels set inviteeType before
	 * asking for confirmation.
	 */
	private void doRequiredAction(CharSequence option, String serId) {
		if (option.equals("New")) {
			Intent iAddEditEvent = new Intent(currentContext,
					CalendarEventAddEdit.class);
			iAddEditEvent.putExtra("NEW_EVENT_DATE",date);
			iAddEditEvent.putExtra("SEL_POS",true);
			iAddEditEvent.putExtra("SEL_HOUR",iNew_event_pos);
			startActivityForResult(iAddEditEvent, 1);
		} else if (option.equals("View")) {
			Intent iDispEvent = new Intent(currentContext,
					CalendarDayEventView.class);
			iDispEvent.putExtra("SELECTED_SERVERID", serId);
			iDispEvent.putExtra("SELECTED_DATE", date);
			iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
			startActivityForResult(iDispEvent, 3);
		} else if (option.equals("Edit")) {
			Intent iDispEvent = new Intent(currentContext,
					CalendarEventAddEdit.class);
			iDispEvent.putExtra("SERVERID", serId);
			startActivityForResult(iDispEvent, 1);
		} else if (option.equals("Delete") || option.equals("Cancel Meeting")
				|| option.equals("Decline Meeting")) {
			if (option.equals("Delete"))
				inviteeType = 0;
			else if (option.equals("Cancel Meeting"))
				inviteeType = 3;
			else if (option.equals("Decline Meeting"))
				inviteeType = 6;
			showConfirmDialog();
		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {}

	public boolean onSingleTapUp(MotionEvent e) {

		// Taps near the left edge (x under 60) or the right edge (x over width - 45), with y
		// between 50 and 195, change the day. Other taps select or open events.
		touchX = e.getX();
		touchY = e.getY();
		// For Previous Selection
		if ((touchX < 60) && (touchY < 195) && (touchY > 50)) {
			prev();
		}// For Next Selection
		else if ((touchX > (width - 45)) && (touchY < 195) && (touchY > 50)) {
			next();
		} else {
			pixSerId = getServerIdByPixels(touchX, touchY);
			boolean flgView = false;
			for (int p = 0; p < 24; p++) {
				// A tap on an event opens it with request 3. A tap on an empty part of a row
				// selects that hour and, through getEventonHour, its first event.
				if (iPosition[p][0] != null && (touchY >= Float.parseFloat(iPosition[p][0])) && (touchY <= Float.parseFloat(iPosition[p][1]))) {
					tempCal.set(Calendar.HOUR_OF_DAY, p);
					if (!pixSerId.equals("")) {
						serverId = pixSerId;
						flgView = true;
						Intent iDispEvent = new Intent(currentContext, CalendarDayEventView.class);
						iDispEvent.putExtra("SELECTED_SERVERID", pixSerId);
						iDispEvent.putExtra("SELECTED_DATE", date);
						iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
						startActivityForResult(iDispEvent, 3);
					} //else blank area selected (no event)
					else {
						pixSerId = getEventonHour(p);
						if (!pixSerId.equals("")) {
							serverId = pixSerId;
						}
						doUpDownOperation();
					}
					dView.invalidate();
					break;
				}
			}
			// A tap that opened nothing is tested against the all-day strip the same way as in
			// onLongPress, and opens the matching all-day event.
			if (!flgView) {
				if (sAllDayEvent.trim().length() > 0) {
					int iAllLen = aAllPosition.length;
					int r = 0;
					//Check whether selected area lies in the all-day line
					if (touchY <= Float.parseFloat(aAllPosition[iAllLen - 1])) {
						iAllLen--;
						for (int q = 0; q < iAllLen; q++) {
							if (iAllLen > 2) {
								if (touchX >= Float.parseFloat(aAllPosition[q]) && touchX <= Float.parseFloat(aAllPosition[q + 1])) {
									serverId = Heading[r];	
									Intent iDispEvent = new Intent(currentContext, CalendarDayEventView.class);
									iDispEvent.putExtra("SELECTED_SERVERID", serverId);
									iDispEvent.putExtra("SELECTED_DATE", date);
									iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
									startActivityForResult(iDispEvent, 3);								
								}
							} else {
								if (touchX >= Float.parseFloat(aAllPosition[q])) {
									serverId = Heading[0];	
									Intent iDispEvent = new Intent(currentContext, CalendarDayEventView.class);
									iDispEvent.putExtra("SELECTED_SERVERID", serverId);
									iDispEvent.putExtra("SELECTED_DATE", date);
									iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
									startActivityForResult(iDispEvent, 3);
									return true;
								}
							}
							r += 2;
						}
					}
				}
			}
		}
		return true;
	}

	// Code to get ServerId by using clicking pixels
	private String getServerIdByPixels(float x, float y) {
		// Returns the server id whose recorded hit box contains the point, or "" when none does.
		// It parses the strings that onDraw wrote to iEventPosition.
		pixSerId2 = "";
		for (int g = 0; g < 24; g++) {
			if (iEventPosition[g] != null) {
				entireHour = iEventPosition[g].split("~");
				for (int h = 0; h < entireHour.length; h++) {
					// A "null" piece comes from appending to an empty slot during drawing and
					// carries no bounds.
					if (!entireHour[h].equals("null")) {
						eachEvent = entireHour[h].toString().split("&");
						// Check whether the point lies inside this event's bounds
						if ((x >= Float.parseFloat(eachEvent[0])) && (x <= Float.parseFloat(eachEvent[1])) && (y >= Float.parseFloat(eachEvent[2])) && (y <= Float.parseFloat(eachEvent[3]))) {
							pixSerId2 = eachEvent[4];
							// break leaves only the inner loop, so a match in a later hour
							// replaces an earlier one.
							break;
						}
					}
				}
			}
		}
		entireHour = null;
		eachEvent = null;
		return pixSerId2;
	}

	/**
	 * Returns the id in column 0 of the given hour, or "" when that cell is empty or the grid has
	 * no columns.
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

	// Code to fill events for a day
	private void fillEventsBuffer() {
		// Rebuilds currentBuffer for the visible rows of tempCal's day from CalendarUtil's day
		// buffers. The first pass sizes the grid and the second places the entries. Failures in
		// the second pass are printed and leave the grid partly filled.
		try {
			int startHour = sHour;
			dur = "";
			eve = "";
			totalSize = 0;
			text = "";
			log(CalendarUtil.eventDayBuffer+"tempCal"+tempCal);

			// The first pass walks the visible hours from sHour, wrapping past 23 to 0, and keeps
			// the largest sum of duration and event entries as totalSize. Example: an hour with
			// one duration entry and two events needs 3 columns.
			for (int i = 0; i < noRow; i++) {
				try {
					durSize = 0;
					eveSize = 0;					
					// The day buffers are indexed by day of month and then hour.
					eve = CalendarUtil.eventDayBuffer[tempCal.get(Calendar.DATE)][startHour];
					dur = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DATE)][startHour];
					if(dur != null){
						vec1 = StringUtil.tok("\u001f",dur);						
						durSize = vec1.size();
					}
					if (eve != null) {
						vec2 = StringUtil.tok("\u001f",eve);
						eveSize = vec2.size();
					}
					if((durSize+eveSize) > totalSize){
						totalSize = durSize+eveSize;
					}
					startHour++;
					if (startHour > 23)
						startHour = 0;
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			
			// At hour 0 a leading "null" entry stands for the all-day events; skip it
			boolean flgNull = false;
			if (sHour == 0 && sAllDayEvent.trim().length() > 0 && eveSize > 0 && vec2.elementAt(0).toString().equals("null")) {
				flgNull = true;
				totalSize--;
			}

			startHour = sHour;
			// The second pass fills the grid. Duration entries keep their own column index j and
			// are skipped when the hour already holds the same text.
			currentBuffer = new String[24][totalSize];
			for (int i = 0; i < noRow; i++) {
				durSize = 0;
				eveSize = 0;				
				eve = CalendarUtil.eventDayBuffer[tempCal.get(Calendar.DATE)][startHour];
				dur = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DATE)][startHour];
				if(dur != null){
					vec1 = StringUtil.tok("\u001f",dur);						
					durSize = vec1.size();
				}
				if (eve != null) {
					vec2 = StringUtil.tok("\u001f",eve);
					if(flgNull) {
						eveSize = vec2.size()-1;
					}
					else {						
						eveSize = vec2.size();
					}
				}
				for (int j = 0; j < durSize; j++) {
					text = vec1.elementAt(j).toString();
					details = text.split("\u001d");
					if(currentBuffer[startHour][j] == null && (!isTextExists(startHour,text))){
						currentBuffer[startHour][j] = text;
						// extendDuration copies the entry into the same column of the later hours
						// where it appears again.
						extendDuration(startHour+1,j,text,details[0],i,false);	
					}
				}
				text = "";
				// Event entries take the first free column of the hour.
				for(int k = 0; k < eveSize; k++){
					if(flgNull) {
						text = vec2.elementAt(k+1).toString();
					}
					else {						
						text = vec2.elementAt(k).toString();
					}
					details = text.split("\u001d");
					for(int j = 0; j < totalSize; j++){
						if(currentBuffer[startHour][j] == null){
							currentBuffer[startHour][j] = text;
							extendDuration(startHour+1,j,text,details[0],i,true);
							break;
						}
					}
				}
				startHour++;
				if (startHour > 23)
					startHour = 0;
			}
			dur = "";
			eve = "";			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies an entry down column pos for each later visible hour whose duration list still holds
	 * serId. Event entries take that hour's own duration text from getContent, and duration
	 * entries take the same text. A cell that already holds the text is left alone.
	 */
	private void extendDuration(int hour, int pos, String text, String serId, int inc, boolean flag) {
		boolean check = false;
		dText="";
		// inc is the row index of the starting hour, so the walk covers at most the remaining
		// visible rows. Hours past 23 are rejected by nextOccurrence.
		for(;inc < noRow; inc++){
			check = nextOccurrence(serId,hour);
			if(check){
				if(flag) {
					dText = getContent(serId,hour);
					if (!isTextExists(hour,text))
						currentBuffer[hour][pos] = dText;
				}
				else {					
					if(!isTextExists(hour,text))
						currentBuffer[hour][pos] = text;
				}
			}
			hour = hour + 1;
		}
		dText="";
		return;
	}

	/**
	 * True when hour hr is at most 23 and its duration list holds an entry for serverId. dur1 is
	 * scratch space shared with getContent and durationExtends.
	 */
	private boolean nextOccurrence(String serverId, int hr) {
		boolean flag = false;
		dur1 = null;
		if (hr <= 23) {
			dur1 = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DATE)][hr];
			if (dur1 != null) 
				flag = isServerIdExists(dur1,serverId);	
			else
				dur1 = "";	
		}
		else
			dur1 = "";	
		return flag;
	}

	/**
	 * True when any column of the hour holds exactly this text.
	 */
	private boolean isTextExists(int hour,String text){
		status = false;
		for(int b = 0; b < totalSize; b++){
			if(currentBuffer[hour][b] != null && currentBuffer[hour][b].equals(text)){
				status = true;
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
	 * Returns the full text of the last entry for serId in the hour's duration list, or "" when
	 * there is none or the hour is past 23.
	 */
	private String getContent(String serId,int hour) {
		durCont = "";
		dur1 = "";
		if (hour <= 23) {
			dur1 = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DATE)][hour];
			if (dur1 != null) {
				conVec = StringUtil.tok("\u001f", dur1);
				for (int m = 0; m < conVec.size(); m++) {
					conText = conVec.elementAt(m).toString();
					conText1 = conText.split("\u001d");
					if (conText1[0].equals(serId)) 
						durCont = conText;
				}				
			}
		}
		dur1 = "";
		return durCont;
	}

	/**
	 * Tells whether the event continues into the hour after navHour. onDraw and
	 * gettingNextEventCoordinates rely on navHour being the row in progress. At navHour 23 it
	 * gives false.
	 */
	private boolean durationExtends(String serverId) {
		boolean flag = false;
		dur1 = "";
		if ((navHour + 1) <= 23) {
			dur1 = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DATE)][navHour + 1];
			if (dur1 != null) 
				flag = isServerIdExists(dur1,serverId);				
			else
				dur1 = "";
		}
		return flag;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}


	/**
	 * Computes passDate as the yyyyMMdd of the Wednesday in the Sunday-to-Saturday week that
	 * contains date. Example: for a Saturday, DAY_OF_WEEK 7 takes it back 6 days and then forward
	 * 3. The steps are fixed 24-hour amounts in int milliseconds, and 6 days is 518400000, within
	 * int range.
	 */
	private synchronized void getPassingDate(){
		passCal = Calendar.getInstance();
		iYear = Integer.parseInt(date.substring(0,4));
		iMonth = Integer.parseInt(date.substring(4, 6));
		iMonth -= 1;
		iDay = Integer.parseInt(date.substring(6, 8));
		passCal.set(iYear, iMonth, iDay);

		passTime = passCal.getTimeInMillis();
		// Move back to the first day of the week
		iDay = passCal.get(Calendar.DAY_OF_WEEK);
		iDay = iDay - 1;
		passTime = passTime - (iDay * 1000 * 60 * 60 *24);
		// Then forward three days
		passTime = passTime + (1000 * 60 * 60 * 3 * 24);
		passCal.setTimeInMillis(passTime);
		sdf = new SimpleDateFormat("yyyyMMdd");
		passDate = sdf.format(passCal.getTime());
		sdf = null;
		passCal = null;

	}

	/**
	 * Shows a progress dialog with the custom progress layout; cancelProgress closes it and clears
	 * the field.
	 */
	public void showProgress() {
		dialog = new ProgressDialog(currentContext);
		dialog = ProgressDialog.show(this, "", "",true);
		dialog.setContentView(R.layout.progress);
	}

	public void cancelProgress() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}
	
	/**
	 * Asks PingService to cache calendar data for the selected account.
	 */
	void callService(Context mContext) {
		Intent iPing = new Intent(mContext, PingService.class);
		iPing.setAction("CACHE_CALENDAR_DATA");
		iPing.putExtra("EMAIL", AccountUtils.selectedAccount);
		mContext.startService(iPing);
	}
	
    /**
     * View that paints the hour rows and the events of the shown day.
     */
	private class DemoView extends View {
		public DemoView(Context context) {
			 super(context);
		}

		/**
		 * A configuration change forces a buffer rebuild and a redraw. super is called only when
		 * the SDK level string parses to 8 or more.
		 */
		public void onConfigurationChanged(Configuration newConfig) {
			refBuffer = true;
			dView.invalidate();
			CalendarDayView.this.log("newConfig: DemoView " + newConfig.orientation);
			if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
				super.onConfigurationChanged(newConfig);
			}
		}

        /**
         * Paints the header, the all-day strip and the visible hour rows with their events. While
         * drawing it records row bounds in iPosition and event hit boxes in iEventPosition, then
         * reloads the selected event into the bubble.
         */
        protected void onDraw(Canvas canvas) {
            log("Canvas onDraw");
            super.onDraw(canvas);

            refBuffer = true;
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            height = this.getMeasuredHeight();
            width = this.getMeasuredWidth();

            float lineBegin = 50;

            float checkingPon = width;
            float tempHeight;
            // The height in portrait, or the width in landscape, chooses between two layouts. Both
            // draw the same parts but record row and hit bounds at different y positions.
            if (getscrOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                tempHeight = height;
                noRow = 10;
            } else {
                tempHeight = width;
                noRow = 8;
            }
            if (tempHeight > 1200) {
                // Example: height 1280 with 10 rows gives rowSize 125, so the first row ends at
                // posY 155.
                rowSize = (height - dateHdr) / noRow;
                posY = rowSize + dateHdr;
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setColor(Color.GRAY);
                paint.setAntiAlias(true);

                RectF r = new RectF();
                r.left = 0;
                r.right = width;
                r.top = 0;
                r.bottom = dateHdr;
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bluebar), null, r,
                        paint);

                r.left = 10;
                r.top = 2;
                r.right = 50;
                r.bottom = dateHdr - 2;
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrowleft),
                        null, r, paint);

                r.left = width - 50;
                r.top = 2;
                r.right = width - 10;
                r.bottom = dateHdr - 2;
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrowright), null,
                        r, paint);

                paint.setColor(Color.WHITE);
                // The default text size scaled by screen density, used for event titles after the
                // 16 px header text.
                float tempSize = paint.getTextSize() * getResources().getDisplayMetrics().density;

                paint.setAntiAlias(true);
                paint.setTextSize(16);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(displayDate, width / 2, 20, paint);
                paint.setTextAlign(Paint.Align.LEFT);

                fontSize = paint.getFontSpacing();
                paint.setTextSize(tempSize);

                // refBuffer was set just above, so the grid is rebuilt on every draw.
                if (refBuffer) fillEventsBuffer();

                /***
                 * main canvas color
                 */
                paint.setColor(Color.WHITE);

                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(0, dateHdr, width, height, paint);

                String sDay = "" + tempCal.get(Calendar.DAY_OF_MONTH);

                // sAllDayEvent is rebuilt from CalendarUtil.allDayEvent, whose elements come in
                // pairs: a day-of-month string, then an entry.
                sAllDayEvent = "";
                int vSize = 0;
                if (CalendarUtil.allDayEvent != null) vSize = CalendarUtil.allDayEvent.size();

                for (int x = 0; x < vSize; x += 2) {
                    if (CalendarUtil.allDayEvent.elementAt(x).toString().equals(sDay)) {
                        sAllDayEvent += CalendarUtil.allDayEvent.elementAt(x + 1) + "\u001F";
                    }
                }

                // The strip background is light grey while the strip is selected and black
                // otherwise. Each all-day event gets an equal-width slot.
                if (sAllDayEvent.trim().length() > 0) {
                    if (tempCurHour == -1) {
                        paint.setColor(Color.LTGRAY);
                        canvas.drawRect(0, dateHdr, width, posY - rowSize / 2 - 10, paint);
                    } else {
                        paint.setColor(Color.BLACK);
                        canvas.drawRect(0, dateHdr, width, posY - rowSize / 2 - 10, paint);
                    }
                    paint.setColor(Color.WHITE);
                    paint.setAntiAlias(true);
                    paint.setTextSize(3 + tempSize);
                    Heading = sAllDayEvent.split("\u001f");
                    // len counts the all-day events, since each has an id and a title.
                    int len = Heading.length / 2;
                    if (len > 0) eventSize = width / len;
                    startPos = 0;
                    endPos = eventSize;

                    int iLen = Heading.length;
                    aAllPosition = new String[len + 2];

                    int j = 0;
                    for (int i = 0; i < iLen; i += 2) {

                        if (Heading[i].equals(serverId) && tempCurHour == -1) {
                            paint.setColor(Color.rgb(255, 165, 0));
                        } else {
                            paint.setColor(Color.rgb(132, 112, 255));

                        }
                        canvas.drawRect(startPos, dateHdr, endPos - 3, posY - rowSize / 2 - 10, paint);
                        paint.setColor(Color.WHITE);
                        subject = Heading[i + 1];
                        // breakText returns how many characters fit in the slot less 15 px. Longer
                        // titles are cut there and get "..".
                        len2 = eventSize / fontSize * 2;
                        len2 = paint.breakText(subject, true, endPos - 15 - startPos, null);

                        if (len2 < subject.length()) {
                            try {
                                subject = subject.substring(0, (int) len2) + "..";
                            } catch (Exception e) {
                            }
                        }

                        aAllPosition[j] = Float.toString(startPos + 10);
                        j++;
                        paint.setTextSize(3 + tempSize);
                        canvas.drawText(subject, startPos + 4, posY - rowSize / 2 - 15, paint);
                        startPos = endPos;
                        endPos += eventSize;
                        aAllPosition[j] = Float.toString(startPos + 10);
                    }
                    // After the strip, rows shrink to make room. With height 1280, 10 rows and
                    // dateHdr 30, rowSize becomes 122, posY 206, and the strip bottom stored for
                    // hit tests is 206 - 122 - 24 = 60.
                    if (noRow == 8) {
                        rowSize = (height - (dateHdr + 20)) / noRow;
                        posY = rowSize + rowSize / 2 + dateHdr - 7;
                        aAllPosition[j + 1] = Float.toString(posY + (-rowSize - 7));
                    } else {
                        rowSize = (height - (dateHdr + 30)) / noRow;
                        posY = rowSize + rowSize / 2 + dateHdr - 7;
                        aAllPosition[j + 1] = Float.toString(posY + (-rowSize - 24));
                    }
                }
                for (int i = 0; i < noRow; i++) {
                    // A pending hour from the intent, a long press or a double tap is applied
                    // once, on the first row pass.
                    if (iNew_event_pos > 0) {
                        tempCal.set(Calendar.HOUR_OF_DAY, iNew_event_pos);
                        iNew_event_pos = -1;
                    }
                    if (allDayEveDelete) {
                        tempCal.set(Calendar.HOUR_OF_DAY, iNew_event_pos);
                        iNew_event_pos = -1;
                        allDayEveDelete = false;
                    }
                    // Rows are numbered from sHour, and durationExtends reads navHour.
                    navHour = sHour + i;

                    if ((navHour == tempCal.get(Calendar.HOUR_OF_DAY)) && tempCurHour != -1) {
                        paint.setColor(Color.LTGRAY);
                    } else {
                        paint.setColor(Color.WHITE);
                    }
                    canvas.drawRect(0, posY - rowSize, lineBegin, posY, paint);
                    paint.setColor(Color.rgb(70, 130, 180)); // STEEL_BLUE
                    paint.setAntiAlias(true);
                    paint.setTextSize(15);
                    String AMPM;
                    if (navHour < 12) {
                        AMPM = EASConstants.hoursLabel[navHour] + " AM";
                    } else {
                        AMPM = EASConstants.hoursLabel[navHour] + " PM";
                    }
                    // Labels of exactly five characters start at x 4; all others start at x 7.
                    if (AMPM.length() == 5) {
                        canvas.drawText(AMPM, 4, posY - rowSize / 2, paint);
                    } else {
                        canvas.drawText(AMPM, 7, posY - rowSize / 2, paint);
                    }

                    paint.setColor(Color.GRAY);
                    canvas.drawLine(lineBegin, posY, width, posY, paint);
                    if ((navHour == tempCal.get(Calendar.HOUR_OF_DAY)) && tempCurHour != -1) {
                        paint.setColor(Color.LTGRAY);
                        canvas.drawRect(lineBegin, posY - rowSize, width, posY - 1, paint);
                    }
                    // In this layout, row bounds are recorded as posY - rowSize to posY.
                    if (refBuffer) {
                        iPosition[navHour][0] = Float.toString(posY - rowSize);
                        iPosition[navHour][1] = Float.toString(posY);
                        log("iPosition[navHour][1]" + iPosition[navHour][1]);
                    }

                    len2 = 0;
                    text = "";
                    subject = "";
                    // Columns share the width right of the 50 px label band. Example: width 480
                    // and totalSize 2 give eventSize 215. Column 0 spans 50 to 237 (25 px extra
                    // less a 3 px gap), then endPos becomes 240 and column 1 spans 240 to 452.
                    eventSize = width - lineBegin;

                    if (totalSize > 0) {
                        eventSize = (width - lineBegin) / totalSize;
                    }

                    startPos = lineBegin;
                    endPos = eventSize;
                    eMins = 0;
                    float tempCheckingWidth = width - lineBegin;
                    for (int j = 0; j < totalSize; j++) {
                        Vector<Float> testingVector = new Vector<Float>();
                        testingVector.add(eventSize);
                        testingVector.add(startPos);
                        testingVector.add(endPos);
                        testingVector.add(height);
                        testingVector.add(width);
                        testingVector.add(rowSize);
                        testingVector.add(posY - rowSize);

                        // When the next column would start where this one does, as when it is
                        // empty, this entry widens to the full width. With width 480 it becomes
                        // 430, and column 0 reaches 452.
                        if (j + 1 < totalSize
                                && gettingNextEventCoordinates(navHour, j + 1, testingVector) == startPos) {
                            eventSize = tempCheckingWidth;
                            endPos = eventSize;
                        }
                        text = currentBuffer[navHour][j];

                        if (text != null && !text.equals("null")) {
                            details = text.split("\u001d");

                            // The selected event is orange. Otherwise the third field picks one of
                            // two colours, with 0 giving the blue one.
                            if (details[0].equals(serverId)) {
                                paint.setColor(Color.rgb(255, 165, 0));
                            } else if (Integer.parseInt(details[2]) == 0) {
                                paint.setColor(Color.rgb(100, 149, 237));
                            } else {
                                paint.setColor(Color.rgb(60, 179, 113));

                            }
                            durFlag = false;

                            // For three-field entries, when the event does not continue into the
                            // next hour and the second field is 1 to 30, only the top half of the
                            // row is filled.
                            if (details.length == 3) {
                                if (j == 0) {
                                    if (!durationExtends(details[0])) {
                                        eMins = Integer.parseInt(details[1]);
                                        if (eMins > 0 && eMins <= 30) {
                                            canvas.drawRect(startPos, posY - rowSize, endPos + 25 - 3, posY
                                                    - rowSize / 2, paint);
                                            if (refBuffer) {
                                                iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                        + Float.toString(endPos + 25 - 3) + "&"
                                                        + Float.toString(posY - rowSize + 10) + "&"
                                                        + Float.toString(posY - rowSize + 10 + rowSize / 2 + dateHdr) + "&"
                                                        + details[0];
                                            }

                                        } else {
                                            canvas.drawRect(startPos, posY - rowSize, endPos + 25 - 3, posY - 2,
                                                    paint);
                                            if (refBuffer) {
                                                iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                        + Float.toString(endPos + 25 - 3) + "&"
                                                        + Float.toString(posY - rowSize + 10) + "&"
                                                        + Float.toString(posY - rowSize + 10 + rowSize - 2) + "&"
                                                        + details[0];

                                            }
                                        }
                                    } else {
                                        canvas.drawRect(startPos, posY - rowSize, endPos + 25 - 3, posY, paint);
                                        if (refBuffer) {
                                            iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                    + Float.toString(endPos + 25 - 3) + "&"
                                                    + Float.toString(posY - rowSize + 10) + "&"
                                                    + Float.toString(posY - rowSize + 10 + rowSize) + "&"
                                                    + details[0];
                                        }
                                    }

                                    // Column 0 is 25 px wider, so the next column starts 25 px
                                    // later.
                                    endPos += 25;
                                } else {
                                    if (!durationExtends(details[0])) {
                                        eMins = Integer.parseInt(details[1]);
                                        if (eMins > 0 && eMins <= 30) {
                                            canvas.drawRect(startPos, posY - rowSize, endPos - 3, posY - rowSize
                                                    / 2, paint);
                                            if (refBuffer) {
                                                iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                        + Float.toString(endPos - 3) + "&"
                                                        + Float.toString(posY - rowSize + 10) + "&"
                                                        + Float.toString(posY - rowSize + 10 + rowSize / 2) + "&"
                                                        + details[0];
                                            }
                                        } else {
                                            canvas
                                                    .drawRect(startPos, posY - rowSize, endPos - 3, posY - 2, paint);
                                            if (refBuffer) {
                                                iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                        + Float.toString(endPos - 3) + "&"
                                                        + Float.toString(posY - rowSize + 10) + "&"
                                                        + Float.toString(posY - rowSize + 10 + rowSize - 2) + "&"
                                                        + details[0];
                                            }
                                        }
                                    } else {
                                        canvas.drawRect(startPos, posY - rowSize, endPos - 3, posY, paint);
                                        if (refBuffer) {
                                            iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                    + Float.toString(endPos - 3) + "&"
                                                    + Float.toString(posY - rowSize + 10) + "&"
                                                    + Float.toString(posY - rowSize + 10 + rowSize) + "&"
                                                    + details[0];
                                        }
                                    }
                                }
                                startPos = endPos;
                                endPos += eventSize;
                            } else {
                                // For longer entries, a second field of 30 or more fills the lower
                                // half. Otherwise a fourth field of 1 to 30, with no continuation,
                                // lifts the bottom by 10 px in landscape or 15 px in portrait.
                                if (j == 0) {
                                    if (Integer.parseInt(details[1]) >= 30) {
                                        canvas.drawRect(startPos, posY - rowSize / 2 - 5, endPos + 25 - 3, posY,
                                                paint);
                                        if (refBuffer) {
                                            iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                    + Float.toString(endPos + 25 - 3) + "&"
                                                    + Float.toString(posY - rowSize + 10 + rowSize / 2 - 5) + "&"
                                                    + Float.toString(posY - rowSize + 10 + rowSize) + "&"
                                                    + details[0];
                                        }
                                    } else {
                                        eMins = Integer.parseInt(details[3]);
                                        if (!durationExtends(details[0]) && eMins > 0 && eMins <= 30) {
                                            durFlag = true;
                                            if (noRow == 8) {
                                                canvas.drawRect(startPos, 2 + (posY - rowSize), endPos + 25 - 3,
                                                        posY - 10, paint);
                                                float eventBottom = posY - 10;
                                            } else {
                                                canvas.drawRect(startPos, 2 + (posY - rowSize), endPos + 25 - 3,
                                                        posY - 15, paint);
                                                float eventBottom = posY - 15;
                                            }
                                        } else {
                                            canvas.drawRect(startPos, 2 + (posY - rowSize), endPos + 25 - 3, posY,
                                                    paint);
                                        }
                                        if (refBuffer) {
                                            iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                    + Float.toString(endPos + 25 - 3) + "&"
                                                    + Float.toString(posY - rowSize + 10 + 2) + "&"
                                                    + Float.toString(posY - rowSize + 10 + rowSize) + "&"
                                                    + details[0];
                                        }
                                    }

                                    endPos += 25;
                                } else {
                                    if (Integer.parseInt(details[1]) >= 30) {
                                        canvas.drawRect(startPos, posY - rowSize / 2 - 5, endPos - 3, posY,
                                                paint);
                                        if (refBuffer) {
                                            iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                    + Float.toString(endPos - 3) + "&"
                                                    + Float.toString(posY - rowSize + 10 + rowSize / 2 - 5) + "&"
                                                    + Float.toString(posY - rowSize + 10 + rowSize) + "&"
                                                    + details[0];
                                        }
                                    } else {

                                        eMins = Integer.parseInt(details[3]);
                                        if (!durationExtends(details[0]) && eMins > 0 && eMins <= 30) {
                                            durFlag = true;
                                            if (noRow == 8) {
                                                canvas.drawRect(startPos, 2 + (posY - rowSize), endPos - 3,
                                                        posY - 10, paint);
                                            } else {
                                                canvas.drawRect(startPos, 2 + (posY - rowSize), endPos - 3,
                                                        posY - 15, paint);
                                            }
                                        } else {
                                            canvas.drawRect(startPos, 2 + (posY - rowSize), endPos - 3, posY,
                                                    paint);
                                        }
                                        if (refBuffer) {
                                            iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                    + Float.toString(endPos - 3) + "&"
                                                    + Float.toString(posY - rowSize + 10 + 2) + "&"
                                                    + Float.toString(posY - rowSize + 10 + rowSize) + "&"
                                                    + details[0];
                                        }

                                    }
                                }
                                paint.setColor(Color.WHITE);

                                paint.setTextSize(3 + tempSize);

                                // The fifth field is the title, cut to fit like the all-day
                                // titles.
                                subject = details[4];
                                len2 = (eventSize / fontSize * 2) - 1;
                                len2 = paint.breakText(subject, true, endPos - 15 - startPos, null);

                                if (len2 < subject.length()) {
                                    try {
                                        subject = subject.substring(0, (int) len2) + "..";
                                    } catch (StringIndexOutOfBoundsException e) {
                                    }

                                }
                                // The title's height follows the bar: near the bottom for
                                // lower-half bars, higher for shortened ones.
                                if (Integer.parseInt(details[1]) >= 30) {
                                    canvas.drawText(subject, startPos + 5, posY - 5, paint);
                                } else {
                                    if (durFlag) {
                                        if (noRow == 8) {
                                            canvas.drawText(subject, startPos + 5, posY - 15, paint);
                                        } else {
                                            canvas.drawText(subject, startPos + 5, posY - 20, paint);
                                        }
                                    } else {
                                        canvas.drawText(subject, startPos + 5, posY - 10, paint);
                                    }
                                }
                                startPos = endPos;
                                endPos += eventSize;
                            }

                        } else {
                            // Empty cells still advance the layout, including the 25 px extra for
                            // column 0.
                            if (j == 0) {
                                endPos += 25;
                            }
                            startPos = endPos;
                            endPos += eventSize;
                        }
                    }
                    posY += rowSize;
                }

                /***
                 * Load and show the details of the selected event
                 */
                if (serverId != null && !serverId.equals("") && !serverId.equals("null")) {
                    // Each draw with a selection reloads the event and re-shows the bubble, which
                    // restarts its hide timer.
                    getEventFromDB(serverId, AccountUtils.selectedAccount);
                    updateEventDetails();
                }
                // StringUtil.kill runs again after the draw, as in getEventFromDB.
                StringUtil.kill();
            } else {
                // The smaller layout. Example: height 800 with 10 rows gives rowSize 77 and a
                // first posY of 107.
                rowSize = (height - dateHdr) / noRow;
                posY = rowSize + dateHdr;
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setColor(Color.GRAY);
                paint.setAntiAlias(true);

                RectF r = new RectF();
                r.left = 0;
                r.right = width;
                r.top = 0;
                r.bottom = dateHdr;
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bluebar), null, r,
                        paint);

                r.left = 10;
                r.top = 2;
                r.right = 50;
                r.bottom = dateHdr - 2;
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrowleft),
                        null, r, paint);

                r.left = width - 50;
                r.top = 2;
                r.right = width - 10;
                r.bottom = dateHdr - 2;
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrowright), null,
                        r, paint);

                paint.setColor(Color.WHITE);
                float tempSize = paint.getTextSize() * getResources().getDisplayMetrics().density;

                paint.setAntiAlias(true);
                paint.setTextSize(16);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(displayDate, width / 2, 20, paint);
                paint.setTextAlign(Paint.Align.LEFT);

                fontSize = paint.getFontSpacing();
                paint.setTextSize(tempSize);

                if (refBuffer) fillEventsBuffer();

                /***
                 * main canvas color
                 */
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(0, dateHdr, width, height, paint);

                String sDay = "" + tempCal.get(Calendar.DAY_OF_MONTH);

                sAllDayEvent = "";
                int vSize = 0;
                if (CalendarUtil.allDayEvent != null) vSize = CalendarUtil.allDayEvent.size();

                for (int x = 0; x < vSize; x += 2) {
                    if (CalendarUtil.allDayEvent.elementAt(x).toString().equals(sDay)) {
                        sAllDayEvent += CalendarUtil.allDayEvent.elementAt(x + 1) + "\u001F";
                    }
                }

                // The strip here ends 10 px above the first row's posY.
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
                    if (len > 0) eventSize = width / len;
                    startPos = 0;
                    endPos = eventSize;

                    int iLen = Heading.length;
                    aAllPosition = new String[len + 2];

                    int j = 0;
                    for (int i = 0; i < iLen; i += 2) {

                        if (Heading[i].equals(serverId) && tempCurHour == -1) {
                            paint.setColor(Color.rgb(255, 165, 0));
                        } else {
                            paint.setColor(Color.rgb(132, 112, 255));

                        }
                        canvas.drawRect(startPos, dateHdr, endPos - 3, posY - 11, paint);
                        paint.setColor(Color.WHITE);
                        subject = Heading[i + 1];
                        len2 = eventSize / fontSize * 2;
                        len2 = paint.breakText(subject, true, endPos - 15 - startPos, null);

                        if (len2 < subject.length()) {
                            try {
                                subject = subject.substring(0, (int) len2) + "..";
                            } catch (Exception e) {
                            }
                        }

                        aAllPosition[j] = Float.toString(startPos + 10);
                        j++;
                        paint.setTextSize(3 + tempSize);
                        canvas.drawText(subject, startPos + 4, posY - 20, paint);
                        startPos = endPos;
                        endPos += eventSize;
                        aAllPosition[j] = Float.toString(startPos + 10);
                    }
                    // With the strip present: height 800, 10 rows and dateHdr 30 give rowSize 74
                    // and posY 2 * 74 + 23 = 171, and the stored strip bottom is 171 + 74 - 24 =
                    // 221.
                    if (noRow == 8) {
                        rowSize = (height - (dateHdr + 20)) / noRow;
                        posY = 2 * rowSize + dateHdr - 7;
                        aAllPosition[j + 1] = Float.toString(posY + (rowSize - 7));
                    } else {
                        rowSize = (height - (dateHdr + 30)) / noRow;
                        posY = 2 * rowSize + dateHdr - 7;
                        aAllPosition[j + 1] = Float.toString(posY + (rowSize - 24));
                    }
                }
                for (int i = 0; i < noRow; i++) {
                    if (iNew_event_pos > 0) {
                        tempCal.set(Calendar.HOUR_OF_DAY, iNew_event_pos);
                        iNew_event_pos = -1;
                    }
                    if (allDayEveDelete) {
                        tempCal.set(Calendar.HOUR_OF_DAY, iNew_event_pos);
                        iNew_event_pos = -1;
                        allDayEveDelete = false;
                    }
                    navHour = sHour + i;

                    if ((navHour == tempCal.get(Calendar.HOUR_OF_DAY)) && tempCurHour != -1) {
                        paint.setColor(Color.LTGRAY);
                    } else {
                        paint.setColor(Color.WHITE);
                    }
                    canvas.drawRect(0, posY - rowSize, lineBegin, posY, paint);
                    paint.setColor(Color.rgb(70, 130, 180)); // STEEL_BLUE
                    paint.setAntiAlias(true);
                    paint.setTextSize(15);
                    String AMPM;
                    if (navHour < 12) {
                        AMPM = EASConstants.hoursLabel[navHour] + " AM";
                    } else {
                        AMPM = EASConstants.hoursLabel[navHour] + " PM";
                    }
                    if (AMPM.length() == 5) {
                        canvas.drawText(AMPM, 4, posY - rowSize / 2, paint);
                    } else {
                        canvas.drawText(AMPM, 7, posY - rowSize / 2, paint);
                    }

                    paint.setColor(Color.GRAY);

                    log("drawLine posy " + posY);
                    canvas.drawLine(lineBegin, posY, width, posY, paint);
                    if ((navHour == tempCal.get(Calendar.HOUR_OF_DAY)) && tempCurHour != -1) {
                        paint.setColor(Color.LTGRAY);
                        canvas.drawRect(lineBegin, posY - rowSize, width, posY - 1, paint);
                    }
                    // Row bounds here are recorded as posY to posY + rowSize, and the hit boxes
                    // below use the same posY base.
                    if (refBuffer) {
                        log(navHour + "posY" + posY);
                        log("rowSize" + rowSize);
                        iPosition[navHour][0] = Float.toString(posY);
                        iPosition[navHour][1] = Float.toString(posY + rowSize);
                        log("iPosition[navHour][1]" + iPosition[navHour][1]);

                    }

                    len2 = 0;
                    text = "";
                    subject = "";
                    eventSize = width - lineBegin;

                    if (totalSize > 0) {
                        eventSize = (width - lineBegin) / totalSize;
                    }

                    startPos = lineBegin;
                    endPos = eventSize;
                    eMins = 0;
                    float tempCheckingWidth = width - lineBegin;
                    for (int j = 0; j < totalSize; j++) {
                        Vector<Float> testingVector = new Vector<Float>();
                        testingVector.add(eventSize);
                        testingVector.add(startPos);
                        testingVector.add(endPos);
                        testingVector.add(height);
                        testingVector.add(width);
                        testingVector.add(rowSize);
                        testingVector.add(posY);

                        // The same widening test as in the other layout, but the vector carries
                        // posY itself rather than posY - rowSize.
                        if (j + 1 < totalSize) {
                            log("------------------ End Postion ---------- "
                                    + gettingNextEventCoordinates(navHour, j + 1, testingVector));
                            if (gettingNextEventCoordinates(navHour, j + 1, testingVector) == startPos) {
                                eventSize = tempCheckingWidth;
                                endPos = eventSize;
                            }
                        }
                        text = currentBuffer[navHour][j];

                        if (text != null && !text.equals("null")) {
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
                                if (j == 0) {
                                    if (!durationExtends(details[0])) {
                                        eMins = Integer.parseInt(details[1]);
                                        if (eMins > 0 && eMins <= 30) {
                                            canvas.drawRect(startPos, posY - rowSize, endPos + 25 - 3, posY
                                                    - rowSize / 2, paint);
                                            if (refBuffer) {
                                                iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                        + Float.toString(endPos + 25 - 3) + "&"
                                                        + Float.toString(posY + 10) + "&"
                                                        + Float.toString(posY + 10 + rowSize / 2 + dateHdr) + "&"
                                                        + details[0];
                                            }

                                        } else {
                                            canvas.drawRect(startPos, posY - rowSize, endPos + 25 - 3, posY - 2,
                                                    paint);
                                            if (refBuffer) {
                                                iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                        + Float.toString(endPos + 25 - 3) + "&"
                                                        + Float.toString(posY + 10) + "&"
                                                        + Float.toString(posY + 10 + rowSize - 2) + "&"
                                                        + details[0];

                                            }
                                        }
                                    } else {
                                        canvas.drawRect(startPos, posY - rowSize, endPos + 25 - 3, posY, paint);
                                        if (refBuffer) {
                                            iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                    + Float.toString(endPos + 25 - 3) + "&"
                                                    + Float.toString(posY + 10) + "&"
                                                    + Float.toString(posY + 10 + rowSize) + "&" + details[0];
                                        }
                                    }

                                    endPos += 25;
                                } else {
                                    if (!durationExtends(details[0])) {
                                        eMins = Integer.parseInt(details[1]);
                                        if (eMins > 0 && eMins <= 30) {
                                            canvas.drawRect(startPos, posY - rowSize, endPos - 3, posY - rowSize
                                                    / 2, paint);
                                            if (refBuffer) {
                                                iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                        + Float.toString(endPos - 3) + "&"
                                                        + Float.toString(posY + 10) + "&"
                                                        + Float.toString(posY + 10 + rowSize / 2) + "&"
                                                        + details[0];
                                            }
                                        } else {
                                            canvas
                                                    .drawRect(startPos, posY - rowSize, endPos - 3, posY - 2, paint);
                                            if (refBuffer) {
                                                iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                        + Float.toString(endPos - 3) + "&"
                                                        + Float.toString(posY + 10) + "&"
                                                        + Float.toString(posY + 10 + rowSize - 2) + "&"
                                                        + details[0];
                                            }
                                        }
                                    } else {
                                        canvas.drawRect(startPos, posY - rowSize, endPos - 3, posY, paint);
                                        if (refBuffer) {
                                            iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                    + Float.toString(endPos - 3) + "&"
                                                    + Float.toString(posY + 10) + "&"
                                                    + Float.toString(posY + 10 + rowSize) + "&" + details[0];
                                        }
                                    }
                                }
                                startPos = endPos;
                                endPos += eventSize;
                            } else {
                                if (j == 0) {
                                    if (Integer.parseInt(details[1]) >= 30) {
                                        canvas.drawRect(startPos, posY - rowSize / 2 - 5, endPos + 25 - 3, posY,
                                                paint);
                                        if (refBuffer) {
                                            iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                    + Float.toString(endPos + 25 - 3) + "&"
                                                    + Float.toString(posY + 10 + rowSize / 2 - 5) + "&"
                                                    + Float.toString(posY + 10 + rowSize) + "&" + details[0];
                                        }
                                    } else {
                                        eMins = Integer.parseInt(details[3]);
                                        if (!durationExtends(details[0]) && eMins > 0 && eMins <= 30) {
                                            durFlag = true;
                                            if (noRow == 8) {
                                                canvas
                                                        .drawRect(startPos, 2 + (posY - rowSize), endPos + 25 - 3, posY - 10,
                                                                paint);
                                                float eventBottom = posY - 10;
                                            } else {
                                                canvas
                                                        .drawRect(startPos, 2 + (posY - rowSize), endPos + 25 - 3, posY - 15,
                                                                paint);
                                                float eventBottom = posY - 15;
                                            }
                                        } else {
                                            canvas.drawRect(startPos, 2 + (posY - rowSize), endPos + 25 - 3, posY,
                                                    paint);
                                        }
                                        if (refBuffer) {
                                            iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                    + Float.toString(endPos + 25 - 3) + "&"
                                                    + Float.toString(posY + 10 + 2) + "&"
                                                    + Float.toString(posY + 10 + rowSize) + "&" + details[0];
                                        }
                                    }

                                    endPos += 25;
                                } else {
                                    if (Integer.parseInt(details[1]) >= 30) {
                                        canvas.drawRect(startPos, posY - rowSize / 2 - 5, endPos - 3, posY,
                                                paint);
                                        if (refBuffer) {
                                            iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                    + Float.toString(endPos - 3) + "&"
                                                    + Float.toString(posY + 10 + rowSize / 2 - 5) + "&"
                                                    + Float.toString(posY + 10 + rowSize) + "&" + details[0];
                                        }
                                    } else {

                                        eMins = Integer.parseInt(details[3]);
                                        if (!durationExtends(details[0]) && eMins > 0 && eMins <= 30) {
                                            durFlag = true;
                                            if (noRow == 8) {
                                                canvas
                                                        .drawRect(startPos, 2 + (posY - rowSize), endPos - 3, posY - 10,
                                                                paint);
                                            } else {
                                                canvas
                                                        .drawRect(startPos, 2 + (posY - rowSize), endPos - 3, posY - 15,
                                                                paint);
                                            }
                                        } else {
                                            canvas.drawRect(startPos, 2 + (posY - rowSize), endPos - 3, posY,
                                                    paint);
                                        }
                                        if (refBuffer) {
                                            iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                    + Float.toString(endPos - 3) + "&"
                                                    + Float.toString(posY + 10 + 2) + "&"
                                                    + Float.toString(posY + 10 + rowSize) + "&" + details[0];
                                        }

                                    }
                                }
                                paint.setColor(Color.WHITE);

                                paint.setTextSize(3 + tempSize);

                                subject = details[4];
                                len2 = (eventSize / fontSize * 2) - 1;
                                len2 = paint.breakText(subject, true, endPos - 15 - startPos, null);

                                if (len2 < subject.length()) {
                                    try {
                                        subject = subject.substring(0, (int) len2) + "..";
                                    } catch (StringIndexOutOfBoundsException e) {
                                    }

                                }
                                if (Integer.parseInt(details[1]) >= 30) {
                                    canvas.drawText(subject, startPos + 5, posY - 5, paint);
                                } else {
                                    if (durFlag) {
                                        if (noRow == 8) {
                                            canvas.drawText(subject, startPos + 5, posY - 15, paint);
                                        } else {
                                            canvas.drawText(subject, startPos + 5, posY - 20, paint);
                                        }
                                    } else {
                                        canvas.drawText(subject, startPos + 5, posY - 10, paint);
                                    }
                                }
                                startPos = endPos;
                                endPos += eventSize;
                            }

                        } else {
                            if (j == 0) {
                                endPos += 25;
                            }
                            startPos = endPos;
                            endPos += eventSize;
                        }
                    }
                    posY += rowSize;
                }

                /***
                 * Load and show the details of the selected event
                 */
                if (serverId != null && !serverId.equals("") && !serverId.equals("null")) {
                    // As in the other layout, the selected event is reloaded and the bubble
                    // re-shown on each draw.
                    getEventFromDB(serverId, AccountUtils.selectedAccount);
                    updateEventDetails();
                }
                StringUtil.kill();
            }

        }
	}

	public void adWhirlGeneric() {}
	
	/**
	 * Finds the touched hour and any event or all-day entry under the touch, using the same tests
	 * as onLongPress. A double tap on an empty spot opens the add screen for that hour with
	 * request 1; on an event it does nothing further.
	 */
	public boolean onDoubleTap(MotionEvent arg0) {
		float touchX =   arg0.getX();
        float touchY = arg0.getY();
        pixSerId = getServerIdByPixels(touchX, touchY);
        for (int p = 0; p < 24; p++) {
             if ((iPosition[p][0] != null) && (touchY >= Float.parseFloat(iPosition[p][0])) && (touchY <= Float.parseFloat(iPosition[p][1]))) {
		            iNew_event_pos = p;
		            break;
             }
        }
        
       String serverid = getServerIdByPixels(touchX, touchY);
		if (sAllDayEvent.trim().length() > 0) {
			int iAllLen = aAllPosition.length;
			int r = 0;
			if (touchY <= Float.parseFloat(aAllPosition[iAllLen - 1])) {
				iAllLen--;
				for (int q = 0; q < iAllLen; q++) {
					if (iAllLen > 2) {
						if (touchX >= Float.parseFloat(aAllPosition[q]) && touchX <= Float.parseFloat(aAllPosition[q + 1])) {				
							serverid = Heading[r];
						}
					} else {
						if (touchX >= Float.parseFloat(aAllPosition[q])) {
							serverid = Heading[0];	
							break;
						}	
					}
				r += 2;
				}
			}
		}
        if(serverid.equals("")) {
            Intent iAddEditEvent = new Intent(currentContext,CalendarEventAddEdit.class);
			iAddEditEvent.putExtra("NEW_EVENT_DATE",date);
			iAddEditEvent.putExtra("SEL_POS",true);
			iAddEditEvent.putExtra("SEL_HOUR",iNew_event_pos);
			startActivityForResult(iAddEditEvent, 1);   
        }
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent arg0) {
		return false;
	}

	/**
	 * Returns false; single taps are handled in onSingleTapUp.
	 */
	public boolean onSingleTapConfirmed(MotionEvent arg0) {
		return false;
	}
	// Shows the pin entry screen when the account's pin settings require it
	private void accountPin() {
		AccountDAO acd = new AccountDAO(this);
		Cursor mAccountCursor = null;
		try {
			mAccountCursor = acd.select(currentContext, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			// Here REMEMBER_PIN counts hours, so 3 gives 10800000 ms, measured from
			// StringUtil.iniTime rather than pauseTimeout.
			long timeout = iPromptPin*60*60*1000;
			mAccountCursor.close();
			Calendar cal = Calendar.getInstance();
			long timeVariant = cal.getTimeInMillis() - StringUtil.iniTime;
			
			// After a screen-off, a positive inactivity time, or an inactivity value of -1 with
			// REMEMBER_PIN 1, 3 or 5, asks for the PIN once the timeout has passed. With the
			// screen on, REMEMBER_PIN 0 always asks, 24 asks when LAST_LOGIN differs from today's
			// date number, and 1, 3 or 5 ask after the timeout.
			if(flgScreen){
				flgScreen = false;
				if (iInactivity_timeout > 0 && timeVariant >= timeout) {
					
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(CalendarDayView.this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);	
				} else if (iInactivity_timeout == -1 && timeVariant >= timeout) {
					if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
						
						EASSync.bPinEntry = true;
						if (EASSync.iDeviceWipe == -1) {
							EASSync.iDeviceWipe = 3;
						}
						EASSync.iPass_Exp = 1;
						Intent iAccount = new Intent(CalendarDayView.this, PausePinEntry.class);
						startActivityForResult(iAccount, 25);	
					}
				}
			} else if (iPromptPin == 0 || (iPromptPin == 24 && (!sLastLogin.equals(String.valueOf(cal.get(Calendar.DATE)))))) {
				
				EASSync.bPinEntry = true;
				if (EASSync.iDeviceWipe == -1) {
					EASSync.iDeviceWipe = 3;
				}
				EASSync.iPass_Exp = 1;
				Intent iAccount = new Intent(CalendarDayView.this, PausePinEntry.class);
				startActivityForResult(iAccount, 25);	
			} else if (timeVariant >= timeout) {
				if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
					
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(CalendarDayView.this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if(acd != null) {
				acd.close();
			}
		}
	}

    /**
     * Switches the shown calendar when a different account is picked from an adapter view. Picking
     * the account that is already selected does nothing.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        Activity mLocalContext;
        ArrayAdapter<String> mLocalAdapter;

        public myOnItemSelectedListener(Activity c, ArrayAdapter<String> ad) {
            mLocalContext = c;
            mLocalAdapter = ad;
        }

        public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
            mPos = pos;
            mSelection = parent.getItemAtPosition(pos).toString();

            // Only a change of account reloads. The global selection is updated and the cache
            // cleared, init runs on a worker while this thread spins, and after the redraw the
            // account is reloaded and the PIN check runs.
            if (!AccountUtils.selectedAccount.equalsIgnoreCase(mSelection)) {
                AccountUtils.selectedAccount = mSelection;
                CalendarUtil.events = null;
                wait = true;

                new Thread() {
                    public void run() {

                        try {
                            init(fromMonth);
                        } catch (Exception e) {
                        }
                        wait = false;
                    }
                }.start();
                while (wait) {
                }
                dView.invalidate();
                log("onItemSelected");
                getAccountDetails();
                accountPin();
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }
}
