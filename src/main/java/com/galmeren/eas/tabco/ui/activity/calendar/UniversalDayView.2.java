package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.view.Menu;
import android.view.MenuItem;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.EASConstants;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;
import java.util.Vector;

public class UniversalDayView extends Activity implements GestureDetector.OnGestureListener, SyncConstants {

	private static Context currentContext;
	private static Vector<String> vacc = null;
	private Account account;
	// Controls
	private DemoView dView;
	private EventBean eventBean;
	private String goToDate;
	private int iDay;
	private int iMonth;
	private int iYear;
	private boolean isFinish;
	private Application mApplication;
	private int mDay;
	private int mMonth;
	private int mYear;
	private String passDate;
	private Calendar tempCal;
	PowerManager.WakeLock wl;
	private String date = "";
	private String displayDate = "";
	private String serverId = "";
	private boolean refBuffer = true;
	private String[][] iPosition;
	private String[] iEventPosition;
	private String[] monthLabel;
	private boolean flg449;
	private ProgressDialog dialog;
	private int inviteeType;
	BroadcastReceiver mReceiver;
	private DatePickerDialog.OnDateSetListener mDateSetListener;
	Handler mHandler;
	Handler mSyncNowLabelHandler;

	@Override
	protected void onDestroy() {
		// The in-app flag is cleared only when the screen is not closing through its own isFinish
		// path.
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}

		EASController.TOMAINMENU = true;
		super.onDestroy();
		// The receiver may already have been unregistered in onActivityResult on the wipe path;
		// unregistering twice throws, so the exception is ignored.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}

		// Stores the day being shown in this activity's intent before teardown.
		getIntent().putExtra("DATE_BEFORE_DESTROY", date);
		try {
			StringUtil.kill();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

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
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Each target screen uses its own request code so onActivityResult can tell the results
        // apart; 9 is kept for the progress screen that worker threads close.
        switch (item.getItemId()) {
            case 0 :
                Intent iAddEditEvent = new Intent(currentContext, CalendarEventAddEdit.class);
                iAddEditEvent.putExtra("NEW_EVENT_DATE", date);
                startActivityForResult(iAddEditEvent, 1);
                break;
            case 1 :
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
			Cursor mSettingCursor = acd.select(currentContext,
					"DB_EAS_SETTINGS" + AccountUtils.ihashCode());
			// Only the first settings row is read. A null COLLECTION, a missing row or any other
			// exception all count as "calendar not enabled".
			mSettingCursor.moveToFirst();	
			String sCollection = mSettingCursor.getString(mSettingCursor.getColumnIndexOrThrow("COLLECTION"));
			mSettingCursor.close();
			
			if (sCollection == null)
				return false;
			
			// This is a substring match, so any COLLECTION value that contains "CALENDAR" enables
			// the sync.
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

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 8:
			// onCreateDialog runs once per id, so the picker is reset from mYear, mMonth and mDay
			// each time it is shown.
			dialog.setTitle(R.string.label_date);
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case 8:
			// date is held as "yyyyMMdd": characters 0-3 are the year, 4-5 the month (01..12) and
			// 6-7 the day.
			mYear = Integer.parseInt(date.substring(0, 4));
			mMonth = Integer.parseInt(date.substring(4, 6));
			// DatePickerDialog expects a 0-based month, so "03" becomes 2.
			mMonth--;
			mDay = Integer.parseInt(date.substring(6, 8));
			// The year shown in the picker is capped at 2100; later years are clamped rather than
			// rejected.
			if (mYear > 2100) {
				mYear = 2100;
			}
			dialog = new DatePickerDialog(currentContext, mDateSetListener,
					mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}

	private void showCurrentDay() {

		Calendar cal = Calendar.getInstance();
		iYear = cal.get(Calendar.YEAR);
		iMonth = cal.get(Calendar.MONTH);
		iMonth++;
		iDay = cal.get(Calendar.DAY_OF_MONTH);

		// Zero-pads month and day so goToDate matches the "yyyyMMdd" form of date; for example,
		// month 3 and day 7 give "...0307".
		goToDate = "" + iYear;
		if (iMonth < 10) {
			goToDate += "0";
		}
		goToDate += iMonth;
		if (iDay < 10) {
			goToDate += "0";
		}
		goToDate += iDay;

		// Reloads only when the day changes; if today is already shown, no progress screen is
		// opened.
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
					// Closes the ProgressView opened with request code 9 once loading is done on
					// the worker thread.
					finishActivity(9);
				}
			}.start();
		}
		goToDate = null;
	}

	private void getDisplayDateAndEvents() {
		iYear = Integer.parseInt(date.substring(0, 4));
		iMonth = Integer.parseInt(date.substring(4, 6));
		iMonth--;
		iDay = Integer.parseInt(date.substring(6, 8));

		tempCal.set(iYear, iMonth, iDay);
		// DAY_OF_WEEK runs 1..7 with Sunday as 1, so subtracting 1 gives a 0-based index into
		// conWeekLabel; MONTH is already 0-based for monthLabel.
		displayDate = EASConstants.conWeekLabel[tempCal.get(Calendar.DAY_OF_WEEK) - 1];
		displayDate += "  " + monthLabel[tempCal.get(Calendar.MONTH)];
		displayDate += " " + tempCal.get(Calendar.DATE);
		displayDate += "  " + tempCal.get(Calendar.YEAR);

		getPassingDate();
		// vacc is static and filled once, then shared by every instance. An empty accounts table
		// leaves it empty but non-null, so it is not read again.
		if (vacc == null)
			refillVector();

		CalendarUtil.readMultipleEvents(currentContext, passDate, false, vacc);
		CalendarUtil.readWeekEvents();
		refBuffer = true;
		// postInvalidate is used because this runs off the UI thread; refBuffer tells the view to
		// rebuild from the freshly read events.
		dView.postInvalidate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			EASSync.flgOnPause = false;
			// After a data wipe, any returning result closes this screen, whatever the request
			// code.
			if (PolicyHandler.flgWipe) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
				finish();
			} else {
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

				case 11:
					if (resultCode == RESULT_OK) {
						refreshView();
					} else {
						// Closes any progress screen that is still open before leaving after a
						// non-OK week-view result.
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
				// Replaces the 24-row position tables and clears serverId, so nothing is selected
				// after a refresh; Enter and Del do nothing until an event is chosen again.
				iPosition = null;
				iEventPosition = null;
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

	private void handleCalendarSync() {
		wl = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		// The wake lock is released here only on the wipe and EASException paths; the normal path
		// returns with it still held after handing the command to SyncManager.
		wl.acquire();
		try {
			// flg449 is a one-shot: it is cleared before the policy is handled, so the policy step
			// runs at most once per flag set.
			if (flg449) {
				flg449 = false;
				EASController.getInstance(mApplication, account.getEmailAddress())
						.handlePolicy(account, mSyncNowLabelHandler);
			}
			Message msgObj = new Message();
			Bundle data = new Bundle();
			
			if (PolicyHandler.flgWipe) {
				finishActivity(2);
				wl.release();
				data
						.putString(
								"errMsg",
								"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msgObj.setData(data);
				// mHandler receives errors as what = 0, with the text under "errMsg".
				msgObj.what = 0;
				mHandler.sendMessage(msgObj);
			}
            else {
                SyncCommand cmd = new SyncCommand();
                cmd.account = account;
                cmd.handler = mHandler;
                cmd.context = currentContext;
                cmd.app = getApplication();
                cmd.cmdType = 109;
                cmd.progressHandler = mSyncNowLabelHandler;
                SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
                // Marks a manual sync as running for this address after the command is queued.
                AccountUtils.Manualsyncruning.put(account.getEmailAddress(), true);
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

			// After an EASException, PingService is asked to start syncing again for the selected
			// account.
			Intent intent = new Intent(currentContext, PingService.class);
			intent.setAction("START_SYNC");
			intent.putExtra("EMAIL", AccountUtils.selectedAccount);
			currentContext.startService(intent);
		}
	}

	void showDialog(String stmt, String sDialogLabel) {
		AlertDialog alertDialog = (new AlertDialog.Builder(currentContext))
				.setTitle(sDialogLabel).setIcon(
						android.R.drawable.ic_dialog_alert).setMessage(stmt)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The OK button closes the screen only after a wipe; otherwise it
								// just dismisses the alert.
								if (PolicyHandler.flgWipe) {
									finish();
								}
							}
						}).create();
		alertDialog.show();
	}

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

	private void handleEventDisplay() {
		// With no event selected there is nothing to open.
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
        case KeyEvent.KEYCODE_DEL :
            if (serverId == null || serverId.equals("")) {
                return super.onKeyUp(keyCode, event);
            } else {
                getEventFromDB(serverId, AccountUtils.selectedAccount);
                // Meeting status "0" maps to delete (0), "1" to cancel (3) and "3" to decline (6);
                // any other status leaves inviteeType at its previous value, so the dialog repeats
                // the last action chosen.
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
		// Every key, including a handled Del, is still passed on to the superclass.
		return super.onKeyUp(keyCode, event);
	}

	private void showConfirmDialog() {

		String message = "";
		// inviteeType starts at 0, so the delete message is the default.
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
						// Type 0 deletes the event; types 3 and 6 both go through
						// sendCancelInvitation.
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
}
