package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.KeyEvent;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.calendar.EventReminder;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

public class CalendarDayView extends Activity implements
		GestureDetector.OnGestureListener, SyncConstants,
		GestureDetector.OnDoubleTapListener

{

	private Application mApplication;
	private static Context currentContext;
	private String date = "";
	PowerManager.WakeLock wl;
	Handler mHandler;
	private boolean flg449;
	private EventBean eventBean;
	int iNew_event_pos = -1;
	private String serverId = "";
	private boolean allDayEveDelete;
	private Account account;
	private int inviteeType;
	private ProgressDialog dialog;
	int tempCurHour;
	private DemoView dView;
	Handler mSyncNowLabelHandler;

	/**
	 * Resets the cancel flag and reloads the account before the progress view opens. The worker
	 * thread reads the account that is loaded here.
	 */
	private void doCalendarSync() {

		EASSync.mIsProgressBarCancelled = false;

		getAccountDetails();

		Intent i = new Intent(currentContext, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.alert_synchronizing));
		// Request code 2 is the one finishActivity(2) closes in handleCalendarSync.
		startActivityForResult(i, 2);

		Thread td = new Thread() {
			@Override
			public void run() {

				// Direct push is switched off for this address before the manual sync starts.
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
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();

		try {

			// Start Provision Request
			if (flg449) {
				flg449 = false;
				// The flag is cleared before provisioning runs, so one 449 response triggers at
				// most one policy request even if later sync attempts follow.
				EASController.getInstance(mApplication, account.getEmailAddress()).handlePolicy(
						account, mSyncNowLabelHandler);
			}

			// Start calendar Sync request
			Message msgObj = new Message();
			Bundle data = new Bundle();

			// After a wipe no sync command is queued. The progress view started with request code
			// 2 is closed and the error goes to mHandler as what 0 with an "errMsg" string.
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
				SyncCommand cmd = new SyncCommand();
				cmd.account = account;
				cmd.handler = mHandler;
				cmd.context = currentContext;
				cmd.app = getApplication();
				cmd.cmdType = 109;
				cmd.progressHandler = mSyncNowLabelHandler;

				SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
				// Marks a manual sync as running for this address once the command is handed to
				// SyncManager.
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(),
						true);
			}
		} catch (EASException e) {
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
		AlertDialog dialog = new AlertDialog.Builder(currentContext).setTitle(
				sDialogLabel).setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(stmt).setPositiveButton(
						android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// OK closes the activity only after a wipe. Otherwise it just
								// dismisses the dialog.
								if (PolicyHandler.flgWipe) {
									finish();
								}
							}
						}).create();
		dialog.show();
	}

	private void getAccountDetails() {
		// Read details from account table
		AccountDAO acd = new AccountDAO(this);
		log("getAccountDetails");
		if (null != account) {
			log("getAccountDetails" + account.getEmailAddress());
		}
		try {
			// A fresh Account replaces the old one before reading. If the query fails or returns
			// no row, the exception is caught and account stays non-null with unset fields.
			account = null;
			account = new Account();
			Cursor mAccountCursor = acd.select(currentContext,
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
		}
	}

	private void handleEventDisplay() {
		Intent iDispEvent = new Intent(currentContext, CalendarDayEventView.class);
		iDispEvent.putExtra("SELECTED_SERVERID", serverId);
		iDispEvent.putExtra("SELECTED_DATE", date);
		iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
		startActivityForResult(iDispEvent, 3);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {
			// The view is redrawn and the key still reaches super.onKeyUp, so the default back
			// handling runs.
			dView.invalidate();
			break;
		}
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER: {
			// Enter and centre open an event only when one is selected, which means serverId is
			// non-empty.
			if (null != serverId && !serverId.equals("")) {
				handleEventDisplay();
			}
			break;
		}
		case KeyEvent.KEYCODE_DEL: {
			if (null != serverId && !serverId.equals("")) {
				getEventFromDB(serverId, AccountUtils.selectedAccount);
				// Meeting status maps to inviteeType: "0" gives 0 (delete), "1" gives 3 (cancel),
				// "3" gives 6 (decline). Any other status leaves inviteeType at its previous
				// value. If no row matched, eventBean also keeps the previous event.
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

	private void showConfirmDialog() {
		String message = "";
		// For any inviteeType other than 0, 3 or 6 the dialog message stays empty.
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
								// Only type 0 deletes the event locally. Types 3 and 6 both go to
								// sendCancelInvitation.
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

	private void deleteEvent(String accountID) {
		CalendarDAO cld = new CalendarDAO(currentContext);
		try {

			StringUtil.init();
			// The offline "Delete" record is written before the local row is removed, so the
			// deletion can still be sent to the server by the sync started below.
			cld.addUpdateOfflineEvent(eventBean, "Delete",true,accountID);

			cld.deleteCalendarEvent(eventBean.getServerID(),accountID);

			// delete Exception Table
			if (!eventBean.getRecurType().equals("")) {
				cld.deleteException(eventBean.getServerID(),accountID);
				StringUtil.recursiveStartDate = "";
				StringUtil.recursiveEndDate = "";
			}

			if (!eventBean.getReminder().equals("")) {
				EventReminder.instance(currentContext).deleteReminder(eventBean.getServerID(),accountID);
				Cursor mCursor = cld.getRequiredReminders("REM_STATUS", "FIRED",accountID);

				// Notification id 0 is cancelled only when no reminder with status FIRED remains
				// for the account.
				if (mCursor.getCount()==0) {

					NotificationManager notificationManager = (NotificationManager) currentContext
							.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(0);
				}

				mCursor.close();

			}
			// Any value other than "0" marks an all-day event. The hour and new-event position
			// then restart at 0.
			if (!eventBean.getAllDayEvent().equals("0")) {
				allDayEveDelete = true;
				tempCurHour = 0;
				iNew_event_pos = 0;
			}

			// Runs the sync after the local delete so the queued offline change is pushed.
			doCalendarSync();
			EASSync.flgOnPause = false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cld != null)
				cld.close();

		}
	}

	private void deleteMeeting(String accountID) {
		CalendarDAO cld = new CalendarDAO(currentContext);
		try {

			// Status "1" removes the row from the TEMP table. Status "2" retypes the existing
			// offline record to "Delete". Any other status adds a new offline delete record. Every
			// branch removes the main calendar row.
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
			
			// Cleared after a meeting delete, whichever status branch ran.
			CalendarUtil.bufferStartDate = "";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cld != null)
				cld.close();

		}
	}

	private void getEventFromDB(String serverid, String accountID) {
		Cursor mCursor;
		CalendarDAO cld = new CalendarDAO(currentContext);
		try {
			// init must precede the AESDecription calls below. kill in finally pairs with it on
			// every path.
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
					// ALL_DAY and MEETING_STATUS are read as ints and stored as decimal strings,
					// so callers compare them with "0", "1" or "3".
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
					
					// Start and end are overwritten with the convertTimeGtoL result. Callers
					// therefore see converted times, not the stored column values.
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
			StringUtil.kill();
		}
	}

}
