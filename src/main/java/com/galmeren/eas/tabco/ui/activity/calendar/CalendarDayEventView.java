/*
 * Loads one calendar event by server id from the account's DB_EAS_CALENDAR_MAIN table, shows it,
 * and lets the user edit, delete, cancel or answer it. The account row is read before the event,
 * because both table names are built from sAccount. Meeting mails go through SyncManager as
 * REQUEST_MEETING_REQ commands. mHandler receives the result, retries one provisioning error, and
 * either closes the screen or shows an error dialog. While the screen is open, pause() decides on
 * each resume whether the PIN screen must appear, using the time of the last onPause and the
 * screen-off state.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;

/**
 * Shows one event, opened by server id (SELECTED_SERVERID or SEARCH_SERVERID) for the account in
 * EMAIL. Offers edit and delete, and for meetings cancel, accept, tentative and decline. Closes
 * with RESULT_OK after a change so the caller reloads its events.
 */
public class CalendarDayEventView extends Activity implements SyncConstants {
	TextView subject, location, startTime, endTime, allDay, reminder, recurrence, organizer,
			required, optional, resource, notes;
	/**
	 * Filled by getAccountDetails from the account row. It is used to send meeting mails and to
	 * pick which menu items show.
	 */
	Account account;
	Context context;
	/** The stored row: texts decrypted, times as stored (GMT). */
	EventBean eventBean;
	/**
	 * sAccount starts as the EMAIL extra and may be replaced in the universal view; every table
	 * name here is built from it.
	 */
	String sAccount, serverId;
	/**
	 * flg449 makes the next send fetch the policy first, and flgDeleted is set once deleteEvent
	 * runs. flgRemView marks a view opened from a reminder, which skips the pause and PIN
	 * handling. flgScreen is true after a screen-off broadcast.
	 */
	boolean flg449 = false, flgDeleted = false, flgRemView = false, flgScreen = false;
	/**
	 * Cleared by every user action, so each action gets at most one automatic retry.
	 */
	boolean policyRetried = false;
	/**
	 * Kept so that a retry from mHandler resends the same kind of meeting mail.
	 */
	int meetingType;
	/**
	 * Time of the last onPause in milliseconds. It is 0 until the first pause, which makes the
	 * elapsed time in pause() very large.
	 */
	long pauseTimeout = 0;
	/**
	 * Acquired by the send thread. It is released by mHandler when the result or error arrives, or
	 * by the thread itself on an early error.
	 */
	PowerManager.WakeLock wl;
	/**
	 * EDIT_EVENT, DELETE_EVENT and CANCEL_MEETING are menu item ids; MEETING_BAR and EDIT_SCREEN
	 * are request codes of started screens.
	 */
	private static final int EDIT_EVENT = 0, DELETE_EVENT = 1, CANCEL_MEETING = 2,
							 MEETING_BAR = 3, EDIT_SCREEN = 4;
	/** Reminder minutes in the order of R.array.reminder_array. */
	private static final String[] REM_MINS = { "", "0", "5", "10", "15", "30", "60", "120", "180",
			"240", "480", "720", "1440", "2880", "4320", "10080", "20160" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_event_view);
		context = this;
		subject = (TextView) findViewById(R.id.txtCalEventViewSubject);
		location = (TextView) findViewById(R.id.txtCalEventViewLocation);
		startTime = (TextView) findViewById(R.id.txtCalEventViewStartTime);
		endTime = (TextView) findViewById(R.id.txtCalEventViewEndTime);
		allDay = (TextView) findViewById(R.id.txtCalEventViewAllDayEvent);
		reminder = (TextView) findViewById(R.id.txtCalEventViewReminder);
		recurrence = (TextView) findViewById(R.id.txtCalEventViewRecurrence);
		organizer = (TextView) findViewById(R.id.txtCalEventViewOrganizer);
		required = (TextView) findViewById(R.id.txtCalEventViewRequired);
		optional = (TextView) findViewById(R.id.txtCalEventViewOptional);
		resource = (TextView) findViewById(R.id.txtCalEventViewResource);
		notes = (TextView) findViewById(R.id.txtCalEventViewNotes);
		// Accept (4) and tentative (5) send at once. Decline goes through the confirm dialog
		// because it also removes the event from the device.
		findViewById(R.id.btnAcpt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				policyRetried = false;
				sendMeetingRequest(4);
			}
		});
		findViewById(R.id.btnTentative).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				policyRetried = false;
				sendMeetingRequest(5);
			}
		});
		findViewById(R.id.decline).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showConfirmDialog(6);
			}
		});

		Intent intent = getIntent();
		flgRemView = intent.getBooleanExtra("REM_VIEW", false);
		sAccount = intent.getStringExtra("EMAIL");
		serverId = intent.getStringExtra("SELECTED_SERVERID");
		// A search result passes its id as SEARCH_SERVERID instead.
		if (serverId == null)
			serverId = intent.getStringExtra("SEARCH_SERVERID");
		// The occurrence loaded for the calling screen; in the universal view it also names the
		// account the event belongs to.
		EventBean loaded = findLoadedEvent(intent.getStringExtra("SELECTED_DATE"));
		// Must run before getAccountDetails and readEvent, which read the tables of sAccount. A
		// loaded event with an empty account id keeps the EMAIL extra.
		if (intent.getBooleanExtra("UNIV", false) && loaded != null && !loaded.getAccountId().equals(""))
			sAccount = loaded.getAccountId();
		getAccountDetails();
		if (!flgRemView) {
			// Clears any earlier pause mark, so the first onResume here does not run pause() for
			// the switch into this screen.
			EASSync.flgOnPause = false;
		}
		readEvent();
		// eventBean stays null when no row has this server id or the read failed before the row
		// was found.
		if (eventBean == null) {
			Toast.makeText(context, R.string.event_not_present, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (flgRemView) {
			// The reminder that opened this view has been seen.
			CalendarDAO cld = new CalendarDAO(context);
			try {
				cld.deleteReminder("REM_STATUS", "FIRED", "SERVERID", serverId, sAccount);
			} finally {
				cld.close();
			}
		}
		// A non-recurring event ignores the loaded copy, so its times come from the stored row.
		if (eventBean.getRecurType().equals(""))
			loaded = null;
		fillUpDetails(loaded, intent.getStringExtra("STARTDATE"), intent.getStringExtra("ENDDATE"));
	}

	/**
	 * The loaded event with this server id, preferring the occurrence on the given date.
	 */
	private EventBean findLoadedEvent(String selDate) {
		// CalendarUtil.events is the static array of events loaded by the calendar screens; a null
		// array gives no match.
		EventBean[] events = CalendarUtil.events;
		EventBean found = null;
		if (events == null || serverId == null)
			return null;
		for (int i = 0; i < events.length; i++) {
			if (events[i].getServerID().equals(serverId)) {
				// Only the first eight characters of SELECTED_DATE are compared, as a prefix of
				// the occurrence's start. The first such occurrence wins; otherwise the first
				// event with the server id is returned.
				if (selDate != null && selDate.length() >= 8
						&& events[i].getStartDateTime().startsWith(selDate.substring(0, 8)))
					return events[i];
				if (found == null)
					found = events[i];
			}
		}
		return found;
	}

	private void readEvent() {
		CalendarDAO cld = new CalendarDAO(context);
		try {
			// StringUtil.init and the kill in finally bracket the AES decryption of the organizer,
			// attendees, location and notes columns; the other columns are read as stored.
			StringUtil.init();
			Cursor mCursor = cld.selectEventById("DB_EAS_CALENDAR_MAIN" + AccountUtils.ihashCode(sAccount),
					"SERVERID", serverId);
			if (mCursor.moveToFirst()) {
				eventBean = new EventBean();
				eventBean.setTitle(mCursor.getString(mCursor.getColumnIndexOrThrow("TITLE")));
				eventBean.setServerID(mCursor.getString(mCursor.getColumnIndexOrThrow("SERVERID")));
				eventBean.setTimeZone(mCursor.getString(mCursor.getColumnIndexOrThrow("TIMEZONE")));
				eventBean.setStartDateTime(mCursor.getString(mCursor.getColumnIndexOrThrow("STARTTIME")));
				eventBean.setUID(mCursor.getString(mCursor.getColumnIndexOrThrow("USERID")));
				eventBean.setOrganizerName(StringUtil.AESDecription(mCursor.getString(mCursor.getColumnIndexOrThrow("ORGANIZER_NAME"))));
				eventBean.setOrganizerEmail(StringUtil.AESDecription(mCursor.getString(mCursor.getColumnIndexOrThrow("ORGANIZER_EMAIL"))));
				eventBean.setEndDateTime(mCursor.getString(mCursor.getColumnIndexOrThrow("ENDTIME")));
				eventBean.setRecurType(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_TYPE")));
				eventBean.setRecurInterval(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_INTERVAL")));
				eventBean.setRecurOccurence(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
				eventBean.setRecurDayOFWeek(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
				eventBean.setRecurDayInMonth(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
				eventBean.setRecurInstance(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_INSTANCE")));
				eventBean.setRecurMonth(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_MONTH")));
				eventBean.setRecurUntil(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_UNTIL")));
				// ALL_DAY and MEETING_STATUS are read as numbers and kept as strings, so later
				// checks compare them with "1" and "3".
				eventBean.setAllDayEvent(Integer.toString(mCursor.getInt(mCursor.getColumnIndexOrThrow("ALL_DAY"))));
				eventBean.setReminder(mCursor.getString(mCursor.getColumnIndexOrThrow("REMINDER")));
				eventBean.setMeetingStatus(Integer.toString(mCursor.getInt(mCursor.getColumnIndexOrThrow("MEETING_STATUS"))));
				eventBean.setAttendees(StringUtil.AESDecription(mCursor.getString(mCursor.getColumnIndexOrThrow("ATTENDEES"))));
				eventBean.setLocation(StringUtil.AESDecription(mCursor.getString(mCursor.getColumnIndexOrThrow("LOCATION"))));
				eventBean.setTimeStamp(mCursor.getString(mCursor.getColumnIndexOrThrow("TIMESTAMP")));
				eventBean.setNotes(StringUtil.AESDecription(mCursor.getString(mCursor.getColumnIndexOrThrow("NOTES"))));
				eventBean.setSensitivity(mCursor.getString(mCursor.getColumnIndexOrThrow("SENSITIVITY")));
				eventBean.setBusyStatus(mCursor.getString(mCursor.getColumnIndexOrThrow("BUSY_STATUS")));
				eventBean.setEventStatus(mCursor.getString(mCursor.getColumnIndexOrThrow("EVENT_STATUS")));
				eventBean.setEditableEvent(mCursor.getString(mCursor.getColumnIndexOrThrow("EDITABLE")));
				eventBean.setEventTone(mCursor.getString(mCursor.getColumnIndexOrThrow("EVENT_TONE")));
				eventBean.setEventVibration(mCursor.getString(mCursor.getColumnIndexOrThrow("EVENT_VIB")));
			}
			mCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cld.close();
			StringUtil.kill();
		}
	}

	/**
	 * Times are shown in local time: the occurrence's own for a recurring event that is loaded,
	 * STARTDATE / ENDDATE when the caller passed them.
	 */
	private void fillUpDetails(EventBean occurrence, String sStart, String sEnd) {
		CalculateDays cd = CalculateDays.instance(context);
		EventBean shown = occurrence != null ? occurrence : eventBean;
		// Start and end come from the occurrence when one is given; otherwise the stored GMT times
		// are converted to local time.
		String start = occurrence != null ? occurrence.getStartDateTime()
				: cd.convertTimeGtoL(eventBean.getlongStartDateTime(), false, eventBean.getStartDateTime());
		String end = occurrence != null ? occurrence.getEndDateTime()
				: cd.convertTimeGtoL(eventBean.getlongEndDateTime(), false, eventBean.getEndDateTime());
		// A non-empty STARTDATE or ENDDATE extra overrides both of these.
		if (sStart != null && sStart.length() > 0)
			start = sStart;
		if (sEnd != null && sEnd.length() > 0)
			end = sEnd;
		subject.setText(shown.getTitle());
		location.setText(shown.getLocation());
		startTime.setText(cd.getEventViewTime(start));
		endTime.setText(cd.getEventViewTime(end));
		allDay.setText(shown.getAllDayEvent().equals("1") ? "Yes" : "No");
		String[] remNames = getResources().getStringArray(R.array.reminder_array);
		// The text starts as the raw minutes and is replaced by the matching reminder_array name.
		// For example, "15" is REM_MINS index 4, so remNames[4] shows; an empty reminder matches
		// index 0; a value not in the list, such as 45, shows as "45 mins".
		String rem = shown.getReminder().trim();
		reminder.setText(rem + " mins");
		for (int i = 0; i < REM_MINS.length; i++) {
			if (REM_MINS[i].equals(rem))
				reminder.setText(remNames[i]);
		}
		// RECUR_TYPE 0 daily, 1 weekly, 2 and 3 monthly, 5 and 6 yearly.
		String recurType = eventBean.getRecurType();
		// Any other type, empty included, leaves position 0 of recurrence_array.
		int pos = 0;
		if (recurType.equals("0"))
			pos = 1;
		else if (recurType.equals("1"))
			pos = 2;
		else if (recurType.equals("2") || recurType.equals("3"))
			pos = 3;
		else if (recurType.equals("5") || recurType.equals("6"))
			pos = 4;
		recurrence.setText(getResources().getStringArray(R.array.recurrence_array)[pos]);
		String org = eventBean.getOrganizerName();
		// With both set, name "N" and address "a@b" show as "N <a@b>"; with only the address, the
		// address alone shows.
		if (!eventBean.getOrganizerEmail().equals(""))
			org = org.equals("") ? eventBean.getOrganizerEmail() : org + " <" + eventBean.getOrganizerEmail() + ">";
		organizer.setText(org);
		// Attendees are stored as email~name~status~type~ per attendee; type 2 optional, 3 resource.
		String req = "", opt = "", res = "";
		String[] att = eventBean.getAttendees().split("~");
		// For example, "a@b~A~0~1~c@d~C~0~2~" splits into eight parts, giving required a@b and
		// optional c@d. The loop condition drops an incomplete trailing group, and any type other
		// than 2 and 3 counts as required.
		for (int d = 0; d + 3 < att.length; d += 4) {
			if (att[d + 3].equals("3"))
				res += (res.equals("") ? "" : ",") + att[d];
			else if (att[d + 3].equals("2"))
				opt += (opt.equals("") ? "" : ",") + att[d];
			else
				req += (req.equals("") ? "" : ",") + att[d];
		}
		required.setText(req);
		optional.setText(opt);
		resource.setText(res);
		notes.setText(shown.getNotes());
		// A received meeting request can be answered.
		findViewById(R.id.lnrLayoutMeetingEventButtons).setVisibility(
				eventBean.getMeetingStatus().equals("3") ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Meeting status 1: the user organizes it; 3: a received meeting, answered with the buttons.
		menu.clear();
		// The menu is rebuilt each time it opens. A missing event or a received meeting gets no
		// items, because the buttons answer those.
		if (eventBean == null || eventBean.getMeetingStatus().equals("3"))
			return true;
		// Account type 14 gets no edit item for recurring events.
		if (!(account.getAccount_Type() == 14 && !eventBean.getRecurType().equals("")))
			menu.add(0, EDIT_EVENT, 0, R.string.calevent_edit).setIcon(android.R.drawable.ic_menu_edit);
		// A meeting the user organizes is cancelled with a mail; any other event is deleted.
		if (eventBean.getMeetingStatus().equals("1"))
			menu.add(0, CANCEL_MEETING, 0, R.string.calevent_cancel).setIcon(android.R.drawable.ic_menu_delete);
		else
			menu.add(0, DELETE_EVENT, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case EDIT_EVENT:
			// The editor finds the event by SERVERID; its result returns to onActivityResult as
			// EDIT_SCREEN.
			Intent iEdit = new Intent(context, CalendarEventAddEdit.class);
			iEdit.putExtra("SERVERID", serverId);
			startActivityForResult(iEdit, EDIT_SCREEN);
			return true;
		case DELETE_EVENT:
			showConfirmDialog(0);
			return true;
		case CANCEL_MEETING:
			showConfirmDialog(3);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * type 0 deletes the event here; 3 (cancel) and 6 (decline) also tell the other party.
	 */
	private void showConfirmDialog(final int type) {
		// The dialog text follows the type: 0 is delete, 3 is cancel, and anything else is
		// decline.
		int message = type == 0 ? R.string.delete_event_confirm
				: type == 3 ? R.string.cancel_event_confirm : R.string.decline_event_confirm;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Event View");
		builder.setIcon(android.R.drawable.ic_dialog_alert).setMessage(message).setCancelable(false)
				.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The event is removed from the device for every type before any mail is
						// sent; the send then uses the eventBean still held in memory.
						deleteEvent();
						if (type == 0) {
							setResult(RESULT_OK);
							finish();
						} else {
							policyRetried = false;
							sendMeetingRequest(type);
						}
					}
				}).setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * Removes the event from the device and queues its deletion for the next calendar sync.
	 */
	private void deleteEvent() {
		// Set first, so showDialog closes with RESULT_OK even if a step below fails.
		flgDeleted = true;
		CalendarDAO cld = new CalendarDAO(context);
		String email = account.getEmailAddress();
		try {
			// Status 1 (created here, never synced) only lives in the temp table; status 2 already
			// has an offline record; any other event gets a new offline Delete.
			if (eventBean.getEventStatus().equals("1")) {
				cld.delLocalEvent("DB_EAS_CALENDAR_TEMP" + AccountUtils.ihashCode(email), "SERVERID", serverId);
			} else if (eventBean.getEventStatus().equals("2")) {
				cld.updateOfflineType(serverId, "Delete", email);
			} else {
				cld.addUpdateOfflineEvent(eventBean, "Delete", true, email);
			}
			cld.deleteCalendarEvent(serverId, email);
			// A recurring event also loses its stored exceptions, and the cached recurrence dates
			// are cleared.
			if (!eventBean.getRecurType().equals("")) {
				cld.deleteException(serverId, email);
				StringUtil.recursiveStartDate = "";
				StringUtil.recursiveEndDate = "";
			}
			if (!eventBean.getReminder().equals("")) {
				EventReminder.instance(context).deleteReminder(serverId, email);
				Cursor mCursor = cld.getRequiredReminders("REM_STATUS", "FIRED", email);
				// Notification id 0 is cancelled only when the account has no fired reminder left.
				if (mCursor.getCount() == 0) {
					NotificationManager notificationManager = (NotificationManager) getApplication()
							.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(0);
				}
				mCursor.close();
			}
			CalendarUtil.bufferStartDate = "";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cld.close();
		}
	}

	/**
	 * Sends the meeting mail of the given kind (3 cancel, 4 accept, 5 tentative, 6 decline) on the
	 * account's sync thread.
	 */
	private void sendMeetingRequest(final int type) {
		meetingType = type;
		// Reset so that the progress screen and mSyncNowLabelHandler show progress for this send.
		EASSync.mIsProgressBarCancelled = false;
		Intent i = new Intent(context, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(type == 3 ? R.string.dialog_cancel
				: type == 6 ? R.string.dialog_decline : R.string.sending_meeting_response));
		// The progress screen stays up while the work below runs on a new thread.
		startActivityForResult(i, MEETING_BAR);
		new Thread() {
			public void run() {
				Message msgObj = new Message();
				Bundle data = new Bundle();
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// The partial wake lock keeps the CPU running until mHandler or an early exit
				// below releases it.
				wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
				wl.acquire();
				try {
					// Set by a provisioning retry; the policy is fetched on this thread before the
					// mail is queued.
					if (flg449) {
						flg449 = false;
						EASController.getInstance(getApplication(), account.getEmailAddress()).handlePolicy(account,
								mSyncNowLabelHandler);
					}
					// After a data wipe nothing is sent, and the error goes to mHandler with what
					// = 0.
					if (PolicyHandler.flgWipe) {
						finishActivity(MEETING_BAR);
						wl.release();
						data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
						msgObj.setData(data);
						msgObj.what = 0;
						mHandler.sendMessage(msgObj);
						return;
					}
					// An event without attendees has nobody to tell, so it is reported as done at
					// once.
					if (eventBean.getAttendees().equals("")) {
						msgObj.what = REQUEST_MEETING_REQ;
						mHandler.sendMessage(msgObj);
						return;
					}
					SyncCommand cmd = new SyncCommand();
					cmd.account = account;
					cmd.handler = mHandler;
					cmd.context = context;
					cmd.app = getApplication();
					cmd.cmdType = REQUEST_MEETING_REQ;
					cmd.eventbean = eventBean;
					cmd.inviteeType = type;
					cmd.data = eventBean.getAttendees();
					cmd.progressHandler = mSyncNowLabelHandler;
					// execute only queues the command. SyncManager later sends mHandler what =
					// REQUEST_MEETING_REQ on success, or 0 with errMsg on failure.
					SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
				} catch (EASException e) {
					finishActivity(MEETING_BAR);
					wl.release();
					data.putString("errMsg", e.getMessage());
					msgObj.setData(data);
					msgObj.what = 0;
					mHandler.sendMessage(msgObj);
				}
			}
		}.start();
	}

	/**
	 * Passes the sync's progress codes on to ProgressView unless the user has cancelled the
	 * progress screen.
	 */
	Handler mSyncNowLabelHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!EASSync.mIsProgressBarCancelled)
				ProgressView.mHandler.sendEmptyMessage(msg.what);
		}
	};

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_MEETING_REQ:
				if (wl != null && wl.isHeld())
					wl.release();
				finishActivity(MEETING_BAR);
				// RESULT_OK lets the caller reload its events.
				setResult(RESULT_OK);
				finish();
				break;
			case 0:
				finishActivity(MEETING_BAR);
				if (wl != null && wl.isHeld())
					wl.release();
				// These two errors are retried once, the first after the policy is fetched again.
				if (!policyRetried && (msg.getData().getString("errMsg").equals("Device Provisioning required")
						|| msg.getData().getString("errMsg").equals("Synchronization not enabled"))) {
					// For example, a first "Device Provisioning required" sets policyRetried, sets
					// flg449 (unless a wipe happened) and clears the stored policy, then resends.
					// Either listed error makes the retry fetch the policy again, and a second
					// failure goes to showDialog.
					policyRetried = true;
					if (!PolicyHandler.flgWipe)
						flg449 = true;
					if (msg.getData().getString("errMsg").equals("Device Provisioning required"))
						account.setPolicy("");
					sendMeetingRequest(meetingType);
				} else {
					showDialog(msg.getData().getString("errMsg"), "ERROR");
				}
				break;
			}
		}
	};

	void showDialog(String stmt, String sDialogLabel) {
		new AlertDialog.Builder(context).setTitle(sDialogLabel).setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(stmt).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// A cancelled or declined meeting is already gone from the device.
						if (flgDeleted)
							setResult(RESULT_OK);
						// After any other error the dialog just closes and the event stays shown.
						if (flgDeleted || PolicyHandler.flgWipe)
							finish();
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Returning from any started screen is not treated as leaving the app, so onResume will
		// not run pause() for it.
		EASSync.flgOnPause = false;
		if (PolicyHandler.flgWipe) {
			try {
				// Unregistering a receiver that is not registered throws, hence the empty catch.
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
			finish();
			return;
		}
		// The editor's change is shown by the caller, which reloads on RESULT_OK.
		if (requestCode == EDIT_SCREEN && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Reads the account's lock settings and starts PausePinEntry (request 25) when the user must
	 * enter the PIN again.
	 */
	void pause() {
		AccountDAO acd = new AccountDAO(this);
		Cursor mAccountCursor = null;
		try {
			mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(sAccount));
			mAccountCursor.moveToFirst();
			String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			mAccountCursor.close();
			long timeout = 0;
			if (iInactivity_timeout > 0) {
				// INACTIVE_TIME counts minutes on server type "2.5" and seconds otherwise: 5 gives
				// 300000 ms or 5000 ms. Without it, REMEMBER_PIN 1, 3 or 5 means that many
				// minutes; 3, for example, gives 180000 ms.
				timeout = sServerType.equals("2.5") ? iInactivity_timeout * (60 * 1000) : iInactivity_timeout * 1000;
			} else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
				timeout = iPromptPin * (60 * 1000);
			}
			Calendar cal = Calendar.getInstance();
			// Milliseconds since the last onPause.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
			boolean prompt;
			if (flgScreen) {
				flgScreen = false;
				// After a screen-off the inactivity timeout decides, and INACTIVE_TIME -1 falls
				// back to the REMEMBER_PIN minutes.
				prompt = (iInactivity_timeout > 0 && timeVariant >= timeout)
						|| (iInactivity_timeout == -1 && timeVariant >= timeout
								&& (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5));
			} else {
				// Otherwise REMEMBER_PIN 0 always prompts, 24 prompts when LAST_LOGIN differs from
				// today's day of month, and 1, 3 or 5 prompt once that many minutes have passed.
				prompt = iPromptPin == 0
						|| (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))))
						|| (timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5));
			}
			if (prompt) {
				EASSync.bPinEntry = true;
				if (EASSync.iDeviceWipe == -1) {
					EASSync.iDeviceWipe = 3;
				}
				EASSync.iPass_Exp = 1;
				startActivityForResult(new Intent(this, PausePinEntry.class), 25);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mAccountCursor != null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			acd.close();
		}
	}

	/**
	 * Taken in onPause, so onDestroy knows whether the activity was closed by finish().
	 */
	private boolean isFinish;

	@Override
	protected void onPause() {
		super.onPause();
		isFinish = isFinishing();
		// A reminder view records no pauses, so it never prompts for the PIN.
		if (!flgRemView) {
			EASSync.flgOnPause = true;
			pauseTimeout = Calendar.getInstance().getTimeInMillis();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// The wipe receiver listens only while the screen is visible; onResume registers it
			// again.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		// The screen receiver gets both actions. It is unregistered on destroy, on the back key
		// and after a wipe.
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		// Runs the PIN check only when this screen was paused and the mark was not cleared since
		// by a child screen's return.
		if (EASSync.flgOnPause && !flgRemView) {
			EASSync.flgOnPause = false;
			pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (!isFinish) {
			// A destroy that did not follow finish() also marks the app as no longer inside.
			StringUtil.flgInsideApp = false;
		}
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				// pause() uses the inactivity rules only while this flag is true.
				flgScreen = true;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				flgScreen = false;
			}
		}
	};

	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// A remote wipe broadcast closes this screen at once.
			finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3) {
				EASSync.iMenuCounter = 1;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// The screen receiver is dropped on back before the activity finishes; the catch
				// covers the case where it is already gone.
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getAccountDetails() {
		AccountDAO acd = new AccountDAO(this);
		try {
			// A new Account is filled from the first DB_EAS_ACCOUNT row of sAccount. On error it
			// keeps whatever fields were set so far.
			account = new Account();
			Cursor mAccountCursor = acd.select(context, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(sAccount));
			try {
			mAccountCursor.moveToFirst();
			account.setServerURL(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSSL(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("SSL")));
			account.setUserName(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setEmailAddress(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("EMAIL")));
			account.setPolicy(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("POLICY")));
			account.setIgnoreSSL(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setPIN(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PIN")));
			account.setConfirmPIN(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("CONFIRM_PIN")));
			account.setAccount_Type(mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			} finally {
				mAccountCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			acd.close();
		}
	}
}
