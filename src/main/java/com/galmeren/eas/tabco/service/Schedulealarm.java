package com.galmeren.eas.tabco.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.ScheduleBean;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.email.EmailBean;
import com.galmeren.eas.email.FolderBean;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.email.EmailExpList;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each instance has its own schedule fields, looper thread and handler, but eBean, both context
 * fields and SCHEDULE_SYNC are static, so every instance reads and writes the same copies.
 */
public class Schedulealarm implements SyncConstants {

	/**
	 * Both factories store the same Context in both fields, and only when the one passed is
	 * non-null; since the fields are static, every instance uses whichever context was stored
	 * last.
	 */
	static Context mContext, mApplication;
	/**
	 * Overwritten by IntialliseSchedule and DefaultPresent. Because it is static, loading one
	 * account's rows replaces any other account's rows, so an evaluation must load and use them
	 * without another account's evaluation in between; onCreate and setNextSchedule hold the class
	 * lock for this.
	 */
	public static ScheduleBean[] eBean = null;
	/**
	 * Backs only the two-context factory and is kept apart from the per-address instances in
	 * saMap.
	 */
	private static Schedulealarm instance = null;
	/**
	 * One instance per email address. removeInstance sets this to null once it becomes empty, and
	 * the email-address factory recreates it on the next call.
	 */
	private static ConcurrentHashMap<String, Schedulealarm> saMap = new ConcurrentHashMap<String, Schedulealarm>();
	/**
	 * Indexed by Date.getDay(), where 0 is Sunday. The day name picked here is matched with
	 * contains against the Vector from util.daysScheduler, so both must use the same spelling.
	 */
	private final String[] days = new String[] { "Sun", "Mon", "Tue", "Wed",
			"Thu", "Fri", "Sat" };
	private EmailBean pingEmailBean = null;
	public ArrayList arrPing = new ArrayList();
	/**
	 * Per-account switch for scheduled sync. The Syncronise methods and the collection helpers
	 * issue a command only when the entry is TRUE; makeSchedulesynctoTrue sets it, and the handler
	 * clears it once the last collection in the chain is done.
	 */
	public static ConcurrentHashMap<String, Boolean> SCHEDULE_SYNC = new ConcurrentHashMap<String, Boolean>();

	ScheduleBean dp;
	ScheduleBean sh;
	Toast mToast;
	/**
	 * dayOfWeek and dayTime are refreshed from a new Date by each schedule path; dayTime is the
	 * hour of day, 0 to 23, from Date.getHours.
	 */
	int len = 0, DPStime = 0, DPEtime = 0, SHStime = 0, SHEtime = 0,
			dayOfWeek, dayTime;
	String sCollection;
	Calendar calendar, current, calendarwithfreq;
	Vector dpDays = new Vector();
	Vector shDays = new Vector();
	StringUtil util = new StringUtil();
	Date dd;
	Account account = new Account();
	/**
	 * The 0/1 settings flags read by StartSchedule. directpushstart reads them afterwards to
	 * decide whether dpstart runs.
	 */
	private int iDP = 0, iSH = 0;
	/**
	 * Counts network-error retries for this instance. The shown code only increments it, so once
	 * it reaches 3, later network errors no longer retry for as long as the instance lives.
	 */
	int errSHNetwork = 0;
	/** Set when a scheduled run has provisioned once again; a new scheduled run clears it. */
	boolean policyRetried = false;
	/**
	 * Assigned on the looper thread after that thread starts, so it can still be null right after
	 * the constructor returns. Sync commands carry it as their result handler.
	 */
	private Handler mHandler;
	/**
	 * While true, the schedule-sync paths still arm their alarms but skip calling Syncronise.
	 */
	public static boolean CUSTOM_CLICKED = false;
	/**
	 * Started by the constructor, and its Looper runs until removeInstance quits it, so each
	 * instance keeps one live thread.
	 */
	private LooperThread looperThread = new LooperThread();

	/**
	 * Each construction starts a thread, which is why both factories cache instances instead of
	 * creating them per call.
	 */
	Schedulealarm() {
		looperThread.start();
	}

	/**
	 * Creates the shared instance lazily on first call. The contexts are assigned only then, and
	 * only if application is non-null; later calls return the cached instance and leave the
	 * contexts unchanged. cntxt is not used.
	 */
	public static Schedulealarm instance(Context cntxt, Context application) {
		if (instance == null) {
			if (application != null) {
				mContext = application;
				mApplication = application;
			}

			instance = new Schedulealarm();
		}
		return instance;
	}

	/**
	 * static method to get an instance of the class
	 * 
	 * @param app
	 *            - instance of extended Application
	 * @param emailAddress
	 *            - specify which account is needed
	 * @return instance
	 */
	public static Schedulealarm instance(Context app, String emailAddress) {
		// removeInstance may have dropped the map when the last address was removed.
		if (saMap == null) {
			saMap = new ConcurrentHashMap<String, Schedulealarm>();
		}
		Schedulealarm sa = null;
		// The contexts are overwritten on every call with a non-null app, for all instances.
		if (app != null) {
			mContext = app;
			mApplication = app;
		}
		// The first call for an address creates and stores an instance, with its own looper
		// thread; later calls return the stored one. A null address makes ConcurrentHashMap throw
		// NullPointerException.
		if (saMap != null && !saMap.containsKey(emailAddress)) {

			sa = new Schedulealarm();
			saMap.put(emailAddress, sa);

		} else {
			sa = saMap.get(emailAddress);
		}
		return sa;
	}

	/**
	 * Runs one full evaluation for the account under a partial wake lock, so the device stays
	 * awake while the alarms are computed. The instance lock and the class lock together keep this
	 * evaluation from interleaving with another one that shares the static eBean.
	 */
	public void onCreate(String accountID) {
		/***
		 * wake lock, takes care of starting the polling process.
		 */
		PowerManager pm = (PowerManager) mApplication
				.getSystemService(Context.POWER_SERVICE);
		WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"RemoSync SSTAG");
		// The lock is released in finally, so it is dropped even when scheduling throws.
		wl.acquire();

		AccountDAO acd = new AccountDAO(mContext);
		try {
			// This DAO is only held open around the evaluation; StartSchedule and getSchedules
			// create their own.
			acd.open(mContext);
			synchronized (this) {
				synchronized (Schedulealarm.class) {
					IntialliseSchedule(accountID);
					StartSchedule(accountID);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acd != null) {
				acd.close();
			}
			wl.release();
		}
	}

	public void IntialliseSchedule(String accountID) {
		// getSchedules returns null when the query fails before the array is built. The bean
		// getters then return a fresh ScheduleBean instead of a stored row.
		eBean = getSchedules(accountID);

	}

	/***
	 * Method to initialize the directpush details from the DB
	 */
	public ScheduleBean getdpbean() {

		// When eBean is null or has no DirectPush row, a fresh ScheduleBean comes back. Callers
		// compare its start time with -1 to decide whether any hours or days are computed.
		ScheduleBean b1 = new ScheduleBean();

		if (eBean != null) {
			len = eBean.length;
			for (int i = 0; i < len; i++) {
				// The first DirectPush row wins. As a side effect, its hours are also copied into
				// DPStime and DPEtime. A row whose SYNC_TYPE is null makes equals throw here.
				if (eBean[i].getSyncType().equals("DirectPush")) {
					b1 = new ScheduleBean();
					DPStime = eBean[i].getiSyncStartTime();
					DPEtime = eBean[i].getiSyncEndTime();
					b1 = eBean[i];
					break;
				}
			}
			return b1;
		} else {
			return b1;
		}

	}

	/***
	 * Method to initialize the schedulesync details from the DB
	 */
	public ScheduleBean getshbean() {
		// Same lookup as getdpbean but for the first ScheduleSync row, and it updates no hour
		// fields.
		ScheduleBean b1 = new ScheduleBean();
		if (eBean != null) {
			len = eBean.length;
			for (int i = 0; i < len; i++) {
				if (eBean[i].getSyncType().equals("ScheduleSync")) {
					b1 = eBean[i];
					break;
				}
			}
			return b1;
		} else {
			return b1;
		}
	}

	/***
	 * Method reads the directpush and periodic sync settings and starts the
	 * matching schedule
	 */
	public void StartSchedule(String accountID) {

		// Reads the account's settings row, then dispatches by the two flags. If both flags are 0,
		// nothing is armed and any pending alarm stays as it was.
		AccountDAO acd = new AccountDAO(mContext);
		try {
			// The table name is the prefix joined to AccountUtils.ihashCode of the account id. If
			// the table is empty, getInt throws after moveToFirst, and the catch ends the method
			// with no new alarm.
			Cursor mSettingCursor = acd.select("DB_EAS_SETTINGS"
					+ AccountUtils.ihashCode(accountID));
			mSettingCursor.moveToFirst();

			iDP = mSettingCursor.getInt(mSettingCursor
					.getColumnIndexOrThrow("DIRECT_PUSH"));
			iSH = mSettingCursor.getInt(mSettingCursor
					.getColumnIndexOrThrow("PERIODIC_SYNC"));
			mSettingCursor.close();
			log("iDP: " + iDP);
			log("iSH: " + iSH);

			// Both flags on: default schedules take the plain direct-push path. Custom schedules
			// go to StartDPCustom, which weighs direct push against scheduled sync.
			if (iDP == 1 && iSH == 1) {
				// DefaultPresent reloads eBean from the database before testing it.
				boolean defaultExit = DefaultPresent(accountID);
				log("defaultExit:123: ::::: " + defaultExit);
				log("receiver::::: " + StringUtil.receiverSyncSchedule);
				if (defaultExit) {
					startDirectpush(accountID);
				} else {
					StartDPCustom(accountID);
				}
			}

			// Only scheduled sync on: run or arm it by its own hours and days.
			if (iSH == 1 && iDP == 0) {
				shedulesynctostart(accountID);
			}

			// Only direct push on: default schedules turn it on at once, and custom ones are
			// filtered by hours and days in directpushstart.
			if (iSH == 0 && iDP == 1) {
				boolean defaultExit = DefaultPresent(accountID);
				log("defaultExit:123: ::::: " + defaultExit);
				log("receiver::::: " + StringUtil.receiverSyncSchedule);

				if (defaultExit) {
					startDirectpush(accountID);
				} else {
					directpushstart(accountID);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acd != null) {
				acd.close();
			}
		}
	}

	/****
	 * Method sets the Alarm to the receiver class
	 *****/
	public void Customscheduleset(String accountID) {
		// Arms the receiver for whichever of today's direct-push and scheduled-sync start hours
		// comes next, or for tomorrow when both have passed. Example: dp 9, sh 14, now 10:30.
		// Since 9 is before 14 and now is not before 9, it checks 14, finds it ahead, and arms
		// 14:00.
		dp = new ScheduleBean();
		dp = getdpbean();
		int dpStime = dp.getiSyncStartTime();

		sh = new ScheduleBean();
		sh = getshbean();
		int shStime = sh.getiSyncStartTime();

		// Only HOUR_OF_DAY is changed on these calendars, so they keep the current minutes and
		// seconds. The hourofday checks are what exclude a start hour equal to the current hour.
		Calendar current = Calendar.getInstance();
		Calendar currshsync = Calendar.getInstance();
		currshsync.set(Calendar.HOUR_OF_DAY, shStime);

		Calendar currdp = Calendar.getInstance();
		currdp.set(Calendar.HOUR_OF_DAY, dpStime);
		int hourofday = current.get(Calendar.HOUR_OF_DAY);
		log("hourofday" + hourofday);
		log("dptime first....." + currdp.before(currshsync));

		if (currdp.before(currshsync)) {
			if (current.before(currdp) && (hourofday != dpStime)) {
				setDBtimetoReceiver(dpStime, accountID);
				log("future directpush.....");
			} else {
				if (current.before(currshsync) && (hourofday != shStime)) {
					setDBtimetoReceiver(shStime, accountID);
					log("future sync.....");
				} else {
					log("directpush to next day.....");
					// Both start hours are behind: tomorrow at the direct-push start.
					syncalarmTOnextday(dpStime, accountID);
				}

			}
		} else {

			// The scheduled-sync start is earlier than or equal to the direct-push start, so it is
			// tried first, with the same fallbacks in swapped order.
			if (current.before(currshsync) && (hourofday != shStime)) {
				setDBtimetoReceiver(shStime, accountID);
				log("future schedulesync.....");
			} else {
				if (current.before(currdp) && (hourofday != dpStime)) {
					setDBtimetoReceiver(dpStime, accountID);
					log("future directpush.....");
				} else {
					log("schedulesync to next day.....");
					syncalarmTOnextday(shStime, accountID);
				}

			}

		}

	}

	/**** Method to check the default value ****/
	public boolean DefaultPresent(String accountID) {
		// True only when both the direct-push row and the schedule-sync row match their default
		// patterns. A missing row makes the whole result false.
		boolean def = false;
		eBean = getSchedules(accountID);
		boolean defdp = getdefdp();
		boolean defsh = getdefsh();
		if (defdp && defsh) {
			def = true;
		}

		return def;
	}

	/*** Method checks whether the directpush schedule is the default one **/
	public boolean getdefdp() {
		// syncday holds the value the row's days field must equal for the default; the row must
		// also run from hour 0 to 23 with day selection "Every".
		boolean defdp = false;
		int syncday = 127, dpstime, dpetime;
		String days;
		if (eBean != null) {
			int len = eBean.length;
			for (int i = 0; i < len; i++) {
				if (eBean[i].getSyncType().equals("DirectPush")) {
					dpstime = eBean[i].getiSyncStartTime();
					dpetime = eBean[i].getiSyncEndTime();
					days = eBean[i].getdayselection();
					if ((dpstime == 0) && (dpetime == 23)
							&& (syncday == eBean[i].getiSyncdays())
							&& (days.equals("Every"))) {
						// Returns on the first matching row; a non-matching DirectPush row does
						// not stop the scan.
						return true;
					}
				}
			}
			return defdp;
		} else {
			return defdp;
		}

	}

	/*** Method checks whether the schedulesync schedule is the default one **/
	public boolean getdefsh() {
		// The schedule-sync default is start 23, end 0, frequency 60, the same days value and
		// selection "Every".
		int shstime, shetime, freq;
		int syncday = 127;
		String shday;
		boolean shdef = false;
		if (eBean != null) {
			int len = eBean.length;
			for (int i = 0; i < len; i++) {
				if (eBean[i].getSyncType().equals("ScheduleSync")) {
					shstime = eBean[i].getiSyncStartTime();
					shetime = eBean[i].getiSyncEndTime();
					freq = eBean[i].getiSyncFrequency();
					shday = eBean[i].getdayselection();

					if ((shstime == 23) && (shetime == 0) && (freq == 60)
							&& (syncday == eBean[i].getiSyncdays())
							&& (shday.equals("Every"))) {
						return true;
					}
				}
			}
			return shdef;
		} else {
			return shdef;
		}

	}

	/**
	 * method to get the CustomED details from the DB and set to the calender
	 * and DBTime based on the calender value/...
	 **/
	public void StartDPCustom(String accountID) {
		// The path for both features being enabled with a custom schedule. All three per-account
		// flags start false and are set again by whichever branch matches the current day and
		// hour, so a failed branch leaves direct push and scheduled sync off.
		log("Starting custom ScheduleSync for--> " + accountID);
		SCHEDULE_SYNC.put(accountID, false);
		PingService.iDP.put(accountID, false);
		PingHandler.DIRECT_PUSH.put(accountID, false);
		dp = new ScheduleBean();
		dp = getdpbean();

		calendar = Calendar.getInstance();
		current = Calendar.getInstance();

		int dpstime = dp.getiSyncStartTime();
		int dpetime = dp.getiSyncEndTime();
		log("dp start time.." + dp.getiSyncStartTime());
		log("dp end time.." + dp.getiSyncEndTime());
		log("sync days end time.." + dp.getiSyncdays());

		Vector dphours = new Vector();

		String ddday;
		// Hours and days are expanded only for a row with a start time. Otherwise dphours stays
		// empty, while dpDays keeps whatever an earlier call stored in the field.
		if (dpstime != -1) {
			dphours = util.expandHours1(dp.getiSyncStartTime(),
					dp.getiSyncEndTime());
			dpDays = util.daysScheduler(dp.getiSyncdays());
		}
		dd = new Date();
		// The deprecated Date getters give the local day index 0 to 6 and hour 0 to 23 used for
		// all checks below.
		dayOfWeek = dd.getDay();

		dayTime = dd.getHours();
		int curmin = dd.getMinutes();
		ddday = days[dd.getDay()];
		log("hours" + dphours);
		log("dpDays" + dpDays);
		log("ddday...." + ddday);
		log("dayTime" + dayTime);

		ScheduleBean sh = new ScheduleBean();
		sh = getshbean();
		int shstime = sh.getiSyncStartTime();
		int shetime = sh.getiSyncEndTime();
		Vector shhours = new Vector();

		if (shstime != -1) {
			shhours = util.expandHours1(sh.getiSyncStartTime(),
					sh.getiSyncEndTime());
			shDays = util.daysScheduler(sh.getiSyncdays());
		}
		log("sh hours" + shhours);
		log("sh shDays" + shDays);
		/********* checking the setting for Directpush ************/

		if (dpDays.size() > 0 && dpDays.contains(ddday) && dpstime != -1) {

			/**** check for the filter for dp and return true or false *******/
			boolean valid = false;
			// The current hour counts only if it is in the expanded hour list and is either the
			// start hour or before the end hour. Example: dp 8 to 18 at 12, with 12 in the list,
			// is valid; at 18 it is not.
			if (dphours.contains(dayTime) && dayTime == dpstime) {

				valid = true;

			} else if (dphours.contains(dayTime) && dayTime < dpetime) {
				valid = true;
			}
			log("valid!!.." + valid);

			if (dphours.contains(dayTime) && valid) {

				/*
				 * compare the dp time and sync time the set the alarm to recall
				 * the same method
				 */
				try {
					PingService.iDP.put(accountID, true);
					PingHandler.DIRECT_PUSH.put(accountID, true);
					SCHEDULE_SYNC.put(accountID, false);

					// Cancels the account's pending plain alarm before the one-minute CALL_PING
					// alarm is armed.
					stopalarm(accountID);
					Calendar current = Calendar.getInstance();
					Calendar currdp = Calendar.getInstance();
					// currdp is today at the end hour with the current minutes. If now is earlier,
					// the ping alarm fires in a minute; otherwise the next alarm is tomorrow at
					// the start hour.
					currdp.set(Calendar.HOUR_OF_DAY, dpetime);

					if (current.before(currdp)) {
						log(" dpetime: " + dpetime);
						setDPAfterOneMinute(accountID);
					} else {
						syncalarmTOnextday(dpstime, accountID);
					}
				} catch (Exception e) {
				}

			} else {
				log("dp end time reached for custom dp");

				PingService.iDP.put(accountID, false);
				PingHandler.DIRECT_PUSH.put(accountID, false);
				// Direct push is not active this hour, so scheduled sync is tried for today.
				if (shDays.size() > 0 && shDays.contains(ddday)
						&& shstime != -1) {

					// Sync runs in any listed hour except the end hour itself.
					if (shhours.contains(dayTime) && dayTime != shetime) {
						makeSchedulesynctoTrue(accountID);
						PingService.iDP.put(accountID, false);
						PingHandler.DIRECT_PUSH.put(accountID, false);
						int DBFreq = sh.getiSyncFrequency();
						log("DBFreq@@@@@@@@@@@@.." + DBFreq);

						// 15 and 30 move to the next quarter or half hour; 60, 120 and 240 move to
						// a whole later hour. Any other frequency leaves calendarwithfreq at the
						// value from an earlier call.
						if (DBFreq == 15 || DBFreq == 30) {
							calendarwithfreq = setNexttime(DBFreq, curmin);

						} else if (DBFreq == 60 || DBFreq == 120
								|| DBFreq == 240) {
							calendarwithfreq = calendarwithHr(DBFreq);
						}
						if (dayTime != shetime) {
							log("calendar................................."
									+ curmin);
							setcalendartoReceiver(calendarwithfreq, accountID);

							// This lookup uses the email of the shared account field, which the
							// last Syncronise filled, not accountID. The sync runs when that entry
							// is absent or false and CUSTOM_CLICKED is false.
							if (PingHandler.DIRECT_PUSH.get(account
									.getEmailAddress()) != null) {
								if (PingHandler.DIRECT_PUSH.get(account
										.getEmailAddress()) == false) {
									if (CUSTOM_CLICKED == false) {
										Syncronise(DBFreq, accountID);
									}
								}
							} else {
								if (CUSTOM_CLICKED == false) {
									Syncronise(DBFreq, accountID);
								}
							}

						}
					} else {
						// No sync hour now, so the receiver is armed for the next direct-push or
						// sync start.
						setCustomalaram(dpstime, shstime, accountID);
					}
				} else {
					setCustomalaram(dpstime, shstime, accountID);
				}
			}
		} else {
			// Direct push is not scheduled today, so scheduled sync decides first.
			if (shDays.size() > 0 && shDays.contains(ddday) && shstime != -1) {
				PingService.iDP.put(accountID, false);
				PingHandler.DIRECT_PUSH.put(accountID, false);
				if (shhours.contains(dayTime) && dayTime != shetime) {
					makeSchedulesynctoTrue(accountID);
					PingService.iDP.put(accountID, false);
					PingHandler.DIRECT_PUSH.put(accountID, false);
					int DBFreq = sh.getiSyncFrequency();
					log("DBFreq@@@@@@@@@@@@.." + DBFreq);

					if (DBFreq == 15 || DBFreq == 30) {
						calendarwithfreq = setNexttime(DBFreq, curmin);

					} else if (DBFreq == 60 || DBFreq == 120 || DBFreq == 240) {
						calendarwithfreq = calendarwithHr(DBFreq);
					}
					if (dayTime != shetime) {
						log("calendar................................."
								+ curmin);
						setcalendartoReceiver(calendarwithfreq, accountID);

						if (PingHandler.DIRECT_PUSH.get(account
								.getEmailAddress()) != null) {
							if (PingHandler.DIRECT_PUSH.get(account
									.getEmailAddress()) == false) {
								if (CUSTOM_CLICKED == false) {
									Syncronise(DBFreq, accountID);
								}
							}
						} else {
							if (CUSTOM_CLICKED == false) {
								Syncronise(DBFreq, accountID);
							}
						}

					}
				} else {

					// Outside the sync hours, direct push may still be inside its own window.
					log("sh time is not there for custom sh");
					if (dpDays.size() > 0 && dpDays.contains(ddday)
							&& dpstime != -1) {
						// Direct push continues until today's end hour, when the receiver
						// re-evaluates.
						if (dphours.contains(dayTime) && dayTime < dpetime) {
							/** to continue the dp **/
							try {
								PingService.iDP.put(accountID, true);
								SCHEDULE_SYNC.put(accountID, false);
								stopalarm(accountID);
								setDBtimetoReceiver(dpetime, accountID);
							} catch (Exception e) {
							}

						} else {
							setdpCustomalaram(dpstime, shstime, accountID);
						}
					} else {
						setdpCustomalaram(dpstime, shstime, accountID);
					}
				}
			} else {
				log("days are not there in both dp and sh @@@@@@@@");
				// Neither feature runs today, so only the next start time is armed.
				Customscheduleset(accountID);
			}
		}
	}

	/**
	 * Picks the next start when scheduled sync takes priority. Example: sh 7, dp 20. At 9 the sync
	 * start has passed and 20 is ahead, so it arms 20:00. At 21 both have passed, and since 7 is
	 * before 20 it arms tomorrow at 7.
	 */
	public void setdpCustomalaram(int dpstime, int shstime, String accountID) {
		Calendar current = Calendar.getInstance();
		Calendar currshsync = Calendar.getInstance();
		currshsync.set(Calendar.HOUR_OF_DAY, shstime);

		Calendar currdp = Calendar.getInstance();
		currdp.set(Calendar.HOUR_OF_DAY, dpstime);
		int hourofday = current.get(Calendar.HOUR_OF_DAY);

		if (current.before(currshsync)) {

			// When the sync start is still ahead, it is armed unless its hour is the current one;
			// in that case the direct-push start is armed instead, if that hour differs.
			if (currshsync.before(currdp) && (hourofday != shstime)) {
				setDBtimetoReceiver(shstime, accountID);
			} else {

				if (current.before(currshsync) && (hourofday != shstime)) {
					setDBtimetoReceiver(shstime, accountID);
				} else {
					if (hourofday != dpstime) {
						setDBtimetoReceiver(dpstime, accountID);
					}
				}

			}

		} else {
			log("current dp***********" + current.before(currdp));
			if (current.before(currdp)) {
				if (hourofday != dpstime) {
					setDBtimetoReceiver(dpstime, accountID);
				}
			} else {
				if (currshsync.before(currdp)) {
					syncalarmTOnextday(shstime, accountID);
				} else {
					syncalarmTOnextday(dpstime, accountID);
				}

			}

		}
	}

	/**
	 * The mirror of setdpCustomalaram with direct push tried first. Example: dp 6, sh 13, now 10:
	 * the dp start has passed and 13 is ahead, so it arms 13:00. At 15 it arms tomorrow at 6,
	 * since 6 is before 13.
	 */
	public void setCustomalaram(int dpstime, int shtime, String accountID) {
		Calendar current = Calendar.getInstance();
		Calendar currdp = Calendar.getInstance();
		currdp.set(Calendar.HOUR_OF_DAY, dpstime);
		Calendar currsync = Calendar.getInstance();
		currsync.set(Calendar.HOUR_OF_DAY, shtime);
		int hourofday = current.get(Calendar.HOUR_OF_DAY);
		log("......" + currdp.before(currsync));

		if (current.before(currdp)) {

			if (currdp.before(currsync) && (hourofday != dpstime)) {
				setDBtimetoReceiver(dpstime, accountID);
			} else {

				if (current.before(currdp) && (hourofday != dpstime)) {
					setDBtimetoReceiver(dpstime, accountID);
				} else {
					if (hourofday != shtime) {
						setDBtimetoReceiver(shtime, accountID);
					}
				}

			}

		} else {
			log("current***" + current.before(currsync));
			if (current.before(currsync)) {
				if (hourofday != shtime) {
					setDBtimetoReceiver(shtime, accountID);
				}
			} else {
				if (currdp.before(currsync)) {
					syncalarmTOnextday(dpstime, accountID);
				} else {
					syncalarmTOnextday(shtime, accountID);
				}

			}

		}

	}

	/**********
	 * Method to initialize the directpush and set after 1 minute (Normal flow)
	 ***************/
	public void startDirectpush(String accountID) {
		// The default-schedule path: direct push is switched on without any hour or day filter.
		// The expanded hours, days and day name are computed here only for the log.
		SCHEDULE_SYNC.put(accountID, false);
		PingService.iDP.put(accountID, false);
		PingHandler.DIRECT_PUSH.put(accountID, false);
		dp = new ScheduleBean();
		dp = getdpbean();

		calendar = Calendar.getInstance();
		current = Calendar.getInstance();

		int dpstime = dp.getiSyncStartTime();
		int dpetime = dp.getiSyncEndTime();
		log("current time to set.." + current);
		log("dp start time.." + dpstime);
		log("dp end time.." + dpetime);

		Vector dphours = new Vector();

		String ddday;
		if (dpstime != -1) {
			dphours = util.expandHours1(dp.getiSyncStartTime(),
					dp.getiSyncEndTime());
			dpDays = util.daysScheduler(dp.getiSyncdays());
		}
		dd = new Date();
		dayOfWeek = dd.getDay();

		dayTime = dd.getHours();
		ddday = days[dd.getDay()];
		log("hours" + dphours);
		log("dpDays" + dpDays);
		log("ddday...." + ddday);
		log("dayTime" + dayTime);

		try {

			PingService.iDP.put(accountID, true);
			PingHandler.DIRECT_PUSH.put(accountID, true);
			SCHEDULE_SYNC.put(accountID, false);
			// setDPAfterOneMinute adds its minute to the calendar field, which was reset to now at
			// the start of this method.
			setDPAfterOneMinute(accountID);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**** Method to set the receiver for today's schedulesync start time ****/
	public void syncalarm(String accountID) {
		// Arms today's scheduled-sync start at minute 0. Seconds and milliseconds keep their
		// current values; example: at 10:15:30 with start 14, the alarm is 14:00:30. A time
		// already past arms nothing.
		sh = new ScheduleBean();
		sh = getshbean();
		int shstime = sh.getiSyncStartTime();
		Intent intents = null;
		PendingIntent sender = null;
		AlarmManager am = null;
		calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, shstime);
		calendar.set(Calendar.MINUTE, 0);
		intents = new Intent(mContext, Schedulereceiver.class);
		intents.setType(accountID);
		intents.addCategory(accountID);
		// Request code 0 and flags 0, with the account id as type and category. PendingIntent
		// matching compares type and categories, so each account has one slot, and setting it
		// again replaces that account's pending alarm.
		sender = PendingIntent.getBroadcast(mContext, 0, intents, 0);
		am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		log("calendar schedule:" + calendar);
		long setTime = calendar.getTimeInMillis();
		calendar = Calendar.getInstance();
		log("set time :" + (setTime >= calendar.getTimeInMillis()));

		if (setTime >= calendar.getTimeInMillis()) {
			am.set(AlarmManager.RTC_WAKEUP, setTime, sender);
		}
	}

	/**
	 * Turns scheduled sync on only when the receiver flag is on and no manual sync is running for
	 * the account. It also clears policyRetried, so a new run may provision once again.
	 */
	public void makeSchedulesynctoTrue(String accountID) {

		dd = new Date();
		int curmin = dd.getMinutes();

		log("EASSync.Manualsyncruning...."
				+ String.valueOf(AccountUtils.Manualsyncruning.get(accountID)));
		log("receiverSyncSchedule" + StringUtil.receiverSyncSchedule);
		if (StringUtil.receiverSyncSchedule != false) {
			if ((AccountUtils.Manualsyncruning.get(accountID) == null)
					|| AccountUtils.Manualsyncruning.get(accountID) == false) {
				SCHEDULE_SYNC.put(accountID, true);
				policyRetried = false;
			}
		}

	}

	/*** Method to pass the next alarm to the Receiver******/
	public void setcalendartoReceiver(Calendar current, String accountID) {

		// Arms the given time in the account's receiver slot, unless it is already past.
		Intent intents = new Intent(mContext, Schedulereceiver.class);
		intents.setType(accountID);
		intents.addCategory(accountID);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intents,
				0);
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		long setTime = current.getTimeInMillis();
		calendar = Calendar.getInstance();
		log("set time :" + (setTime >= calendar.getTimeInMillis()));

		if (setTime >= calendar.getTimeInMillis()) {
			am.set(AlarmManager.RTC_WAKEUP, setTime, sender);
		}
		log("set time to reciver:" + current);
	}

	/*** Method to pass the next alarm to the Receiver (with hr set)******/
	public void setDBtimetoReceiver(int time, String accountID) {

		// Arms today at the given hour, minute 0, with the current seconds kept. Example: hour 18
		// at 17:40:12 arms 18:00:12. The same hour at 18:05 is past, so nothing is armed.
		current = Calendar.getInstance();
		calendar = Calendar.getInstance();

		calendar.set(Calendar.YEAR, current.get(Calendar.YEAR));
		calendar.set(Calendar.MONTH, current.get(Calendar.MONTH));
		calendar.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));
		calendar.set(Calendar.HOUR_OF_DAY, time);
		calendar.set(Calendar.MINUTE, 0);
		log("setDBtimetoReceiver:" + calendar);

		Intent intents = new Intent(mContext, Schedulereceiver.class);
		intents.setType(accountID);
		intents.addCategory(accountID);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intents,
				0);
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		long setTime = calendar.getTimeInMillis();
		calendar = Calendar.getInstance();
		log("set time :" + setTime + " : "
				+ calendar.getTimeInMillis()
				+ (setTime < calendar.getTimeInMillis() ? false : true));

		if (setTime >= calendar.getTimeInMillis()) {
			am.set(AlarmManager.RTC_WAKEUP, setTime, sender);
		}
		// calendar is reset to the target time only for the log; the current field was also
		// overwritten above.
		calendar.setTimeInMillis(setTime);
		log("After the DP is set: " + calendar.getTime().toString());
	}

	/*** Method to pass the next alarm to the Receiver (with min set)******/
	public void setDPAfterOneMinute(String accountID) {

		// Requires the calendar field to hold the base time, since the minute is added to it
		// rather than to now; the three callers reset it to now first. The CALL_PING action makes
		// this a separate PendingIntent from the plain slot, and it is armed without a past-time
		// check.
		current = Calendar.getInstance();
		log("setDBtimetoReceiver:" + calendar);

		Intent intents = new Intent(mContext, Schedulereceiver.class);
		intents.setAction("CALL_PING");
		intents.setType(accountID);
		intents.addCategory(accountID);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intents,
				0);
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		long setTime = calendar.getTimeInMillis() + 60000; // 1min
		am.set(AlarmManager.RTC_WAKEUP, setTime, sender);
		calendar.setTimeInMillis(setTime);
		log("After the DP is set: " + calendar.getTime().toString());
	}

	/*****
	 * Method is called when the Scheduled job to be run ie., the Synchronising
	 * process to be done
	 **/
	public void Syncronise(int DBFreq, String accountID) {
		// Loads the account and collection list, then, when the frequency is one of 15, 30, 60,
		// 120 or 240 and SCHEDULE_SYNC is TRUE, starts the first collection's command. mHandler's
		// cases start the remaining collections as each one finishes.
		FolderBean FB = new FolderBean();
		FB.setFName("Inbox");
		// Emailnotification later reads this list, so it is emptied before a new run.
		PingHandler.instance(accountID).arrPing = new ArrayList();
		String[] KEY = new String[1];
		String[] VALUES = new String[1];
		AccountDAO acd = new AccountDAO(mContext);
		SyncKeyDAO syd = new SyncKeyDAO(mContext);
		Cursor mAccountCursor = null;

		try {

			mAccountCursor = acd.select("DB_EAS_ACCOUNT"
					+ AccountUtils.ihashCode(accountID));
			mAccountCursor.moveToFirst();

			// Filled into the shared account field, which the collection helpers and the handler
			// read later.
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
			account.setPolicy(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("POLICY")));
			account.setIgnoreSSL(mAccountCursor.getInt(mAccountCursor
					.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setEmailAddress(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("EMAIL")));
			account.setPIN(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("PIN")));
			account.setConfirmPIN(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("CONFIRM_PIN")));
			account.setAccount_Type(mAccountCursor.getShort(mAccountCursor
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			// The CONTACT_NATIVE column may be absent; the IllegalArgumentException from
			// getColumnIndexOrThrow is swallowed, and the field keeps its previous value.
			try {
				account.setContactPref_Type(mAccountCursor
						.getInt(mAccountCursor
								.getColumnIndexOrThrow("CONTACT_NATIVE")));
			} catch (IllegalArgumentException iae) {

			}

			mAccountCursor.close();

			mAccountCursor = acd.select(mApplication, "DB_EAS_SETTINGS"
					+ AccountUtils.ihashCode(accountID));
			mAccountCursor.moveToFirst();

			// Kept in a field because the handler reads it to pick the next collection.
			sCollection = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("COLLECTION"));
			mAccountCursor.close();

			log("Syncronise SCHEDULE_SYNC.............." + SCHEDULE_SYNC);
			log("EASSync.Manualsyncruning.."
					+ String.valueOf(AccountUtils.Manualsyncruning.get(accountID))
					+ sCollection);

			if (DBFreq == 15 || DBFreq == 30 || DBFreq == 60 || DBFreq == 120
					|| DBFreq == 240) {

				log("false..............");
				if (SCHEDULE_SYNC.get(accountID) != null) {
					if (SCHEDULE_SYNC.get(accountID) == true) {
						EASSync.poling = true;
						EASSync.mIsProgressBarCancelled = false;

						// Only the first collection found in the order EMAIL, CONTACT, CALENDAR,
						// TASKS is started here.
						if (sCollection.contains("EMAIL")) {
							try {

								SyncCommand cmd = new SyncCommand();
								cmd.account = account;
								cmd.handler = mHandler;
								cmd.context = mContext;
								cmd.app = mApplication;
								cmd.cmdType = 151; // email sync
								cmd.data = "Inbox";
								cmd.folderID = FB.getFsid();
								cmd.progressHandler = null;
								SyncManager.getInstance(account.getEmailAddress()).execute(
										cmd);

							} catch (Exception e) {
								// A sync-key mismatch is stored as ERROR for Inbox and the run
								// ends quietly. Any other message is rethrown and reaches the
								// outer catch.
								if (e.getMessage()
										.equals("Synchronization key mismatch or invalid synchronization key")) {
									KEY[0] = "ERROR";
									VALUES[0] = e.getMessage();
									syd.updateSyncKey(mApplication,
											"Inbox", KEY, VALUES, accountID);

								} else {
									throw new EASException(e.getMessage());
								}
							}
						} else if (sCollection.contains("CONTACT")) {
							contactSync();
						} else if (sCollection.contains("CALENDAR")) {
							calendarSync();
						} else if (sCollection.contains("TASKS")) {
							taskSync();
						}
					}
				}
			}
		} catch (Exception exp) {
			log("ERROR: " + exp.getMessage());
			// Clears the stored policy and provisions again, once per scheduled run. callPolicy
			// itself re-runs sync unless a wipe was flagged, and then this call runs it again.
			if (!policyRetried && ("Device Provisioning required".equals(exp.getMessage())
					|| "Invalid request".equals(exp.getMessage()))) {
				// The flag is set before calling out, so the nested Syncronise calls cannot
				// provision again in the same run.
				policyRetried = true;
				account.setPolicy("");
				callPolicy(account, DBFreq);
				Syncronise(DBFreq, accountID);
			} else if ("Network not available, Try again later".equals(
					exp.getMessage())) {
				// Retries while the instance counter is below 3, so after the first error there
				// are at most three retries per instance.
				if (errSHNetwork < 3) {
					errSHNetwork = errSHNetwork + 1;
					Syncronise(DBFreq, accountID);
				} else {
					// Turning off the receiver flag stops makeSchedulesynctoTrue from switching
					// scheduled sync on until the flag is set again.
					StringUtil.receiverSyncSchedule = false;
				}

			} else {
				// Any other error cancels the account's alarm and runs the whole evaluation again.
				callNextSchedule(accountID);
			}
		} finally {
			// An exception may leave the settings cursor open, so it is closed here if still open.
			if (mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if (acd != null) {
				acd.close();
			}
			if (syd != null) {
				syd.close();
			}
		}
	}

	/** to check and call the next Scheduledalarm **/
	void callNextSchedule(String accountID) {
		// setNextSchedule reloads the schedules and arms a fresh alarm under its own wake lock.
		log("After the Schedule Sync check for next alarm......");
		stopalarm(accountID);
		setNextSchedule(accountID);
	}

	/** To handle the policy and restart the sync. ***/
	void callPolicy(Account account, int DBFreq) {
		// Provisions again through the controller. If that fails, the account's SCHEDULE_SYNC goes
		// false, so the Syncronise call below reads the flag and issues no command.
		try {
			EASController controller = EASController.getInstance(mApplication,
					account.getEmailAddress());
			controller.handlePolicy(account, null);
		} catch (EASException e) {
			EASSync.poling = false;
			SCHEDULE_SYNC.put(account.getEmailAddress(), false);
		}

		// A set wipe flag is consumed here and no sync follows. A DBFreq of -1 selects the variant
		// without a frequency check.
		if (PolicyHandler.flgWipe == false) {
			if (DBFreq != -1) {
				Syncronise(DBFreq, account.getEmailAddress());
			} else {
				Syncronise(account.getEmailAddress());
			}

		} else {
			PolicyHandler.flgWipe = false;
		}
	}

	/**
	 * Same loading as the frequency variant, but with no frequency check; used for the
	 * end-of-window sync and for retries. Failures of the email command go through
	 * handlePingException instead of being rethrown.
	 */
	public void Syncronise(String accountID) {
		FolderBean FB = new FolderBean();
		FB.setFName("Inbox");
		PingHandler.instance(accountID).arrPing = new ArrayList();
		AccountDAO acd = new AccountDAO(mContext);
		SyncKeyDAO syd = new SyncKeyDAO(mContext);
		Cursor mAccountCursor = null;

		try {
			mAccountCursor = acd.select("DB_EAS_ACCOUNT"
					+ AccountUtils.ihashCode(accountID));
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
			account.setPolicy(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("POLICY")));
			account.setEmailAddress(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("EMAIL")));
			account.setAccount_Type(mAccountCursor.getShort(mAccountCursor
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			try {
				account.setContactPref_Type(mAccountCursor
						.getInt(mAccountCursor
								.getColumnIndexOrThrow("CONTACT_NATIVE")));
			} catch (IllegalArgumentException iae) {

			}

			mAccountCursor.close();

			mAccountCursor = acd.select(mApplication, "DB_EAS_SETTINGS"
					+ AccountUtils.ihashCode(accountID));
			mAccountCursor.moveToFirst();

			String sCollection = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("COLLECTION"));
			mAccountCursor.close();

			if (SCHEDULE_SYNC.get(accountID) != null) {
				if (SCHEDULE_SYNC.get(accountID) == true) {

					EASSync.poling = true;
					EASSync.mIsProgressBarCancelled = false;

					if (SCHEDULE_SYNC.get(accountID) != null) {
						if (SCHEDULE_SYNC.get(accountID) == true) {
							EASSync.poling = true;
							EASSync.mIsProgressBarCancelled = false;
							if (sCollection.contains("EMAIL")) {
								try {

									SyncCommand cmd = new SyncCommand();
									cmd.account = account;
									cmd.handler = mHandler;
									cmd.context = mContext;
									cmd.app = mApplication;
									cmd.cmdType = 151; // email sync
									cmd.data = "Inbox";
									cmd.folderID = FB.getFsid();
									cmd.progressHandler = null;
									SyncManager.getInstance(account.getEmailAddress())
											.execute(cmd);
								} catch (Exception e) {
									// The Inbox collection name lets handlePingException record a
									// sync-key mismatch before choosing a retry.
									handlePingException(syd, "Inbox",
											e.getMessage(), account.getEmailAddress());
								}

							} else if (sCollection.contains("CONTACT")) {

								contactSync();
							} else if (sCollection.contains("CALENDAR")) {
								calendarSync();
							} else if (sCollection.contains("TASKS")) {
								taskSync();
							}

						}
					}
				}
			}
		} catch (Exception exp) {
			if (!policyRetried && ("Device Provisioning required".equals(exp.getMessage())
					|| "Invalid request".equals(exp.getMessage()))) {
				policyRetried = true;
				account.setPolicy("");
				callPolicy(account, -1);
				Syncronise(accountID);
			} else if ("Network not available, Try again later".equals(
					exp.getMessage())) {
				if (errSHNetwork < 3) {
					errSHNetwork = errSHNetwork + 1;
					Syncronise(accountID);
				} else {
					// Unlike the frequency variant, exhausted retries here re-run the schedule
					// evaluation instead of turning off the receiver flag.
					callNextSchedule(accountID);
				}

			} else {
				callNextSchedule(accountID);
			}
		} finally {
			if (mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if (acd != null) {
				acd.close();
			}
			if (syd != null) {
				syd.close();
			}
		}
	}

	/**
	 * reloads the inbox list or creates notifications for the new mails
	 **/
	public void Emailnotification(String accountID) {
		// Runs at the end of a sync chain. If the inbox view is open for this account, the list is
		// reloaded once; otherwise each collected mail with a non-blank sender gets its own
		// notification.
		int iSize = PingHandler.instance(accountID).arrPing.size();
		if (iSize > 0) {
			log(accountID + "PING isInbox:...scedulealrm....<>.."
					+ PingHandler.isInbox + AccountUtils.selectedAccount);

			if (PingHandler.isInbox && accountID.equalsIgnoreCase(AccountUtils.selectedAccount)) {
				EmailExpList.loadMails(mApplication);
			} else {

				for (int i = 0; i < iSize; i++) {
					pingEmailBean = new EmailBean();

					pingEmailBean = PingHandler.instance(accountID).arrPing
							.get(i);

					if (pingEmailBean.getFrom().trim().length() > 0) {
						PingService.sendNotification(pingEmailBean, mApplication,
								"Email", accountID);
					}
				}
			}
		}
	}

	/**
	 * method to get the CustomED details from the DB and set to the calender
	 * and DBTime based on the calender value only for the directpush
	 **/

	public void directpushstart(String accountID) {
		// The direct-push-only path for a custom schedule. Inside the window it enables push and
		// arms the one-minute ping. Outside it, it clears all flags and hands over to dpstart.
		log("directpushstart..........................." + accountID);
		SCHEDULE_SYNC.put(accountID, false);
		PingService.iDP.put(accountID, false);
		PingHandler.DIRECT_PUSH.put(accountID, false);
		dp = new ScheduleBean();
		dp = getdpbean();

		calendar = Calendar.getInstance();
		current = Calendar.getInstance();

		int dpstime = dp.getiSyncStartTime();
		int dpetime = dp.getiSyncEndTime();
		log("current time to set.." + current);
		log("dp start time.." + dpstime);
		log("dp end time.." + dpetime);

		Vector dphours = new Vector();

		String ddday;
		if (dpstime != -1) {
			dphours = util.expandHours1(dp.getiSyncStartTime(),
					dp.getiSyncEndTime());
			dpDays = util.daysScheduler(dp.getiSyncdays());
		}
		dd = new Date();
		dayOfWeek = dd.getDay();

		dayTime = dd.getHours();
		ddday = days[dd.getDay()];
		log("hours" + dphours);
		log("dpDays" + dpDays);
		log("ddday...." + ddday);
		log("dayTime" + dayTime);

		if (dpDays.size() > 0 && dpDays.contains(ddday) && dpstime != -1) {
			boolean valid = false;
			// Unlike StartDPCustom, any listed hour other than the end hour is valid, not only
			// hours before it.
			if (dphours.contains(dayTime) && dayTime == dpstime) {
				valid = true;
			} else if (dphours.contains(dayTime) && dayTime != dpetime) {
				valid = true;
			}

			log("valid!!.." + valid);

			// A row with no end hour never enables push here.
			if (dphours.contains(dayTime) && valid && dpetime != -1) {
				/*
				 * enable the directpush and set the next alarm
				 */

				try {
					PingService.iDP.put(accountID, true);
					PingHandler.DIRECT_PUSH.put(accountID, true);
					SCHEDULE_SYNC.put(accountID, false);
					Calendar current = Calendar.getInstance();
					Calendar currdp = Calendar.getInstance();
					currdp.set(Calendar.HOUR_OF_DAY, dpetime);

					if (current.before(currdp)) {
						setDPAfterOneMinute(accountID);
					} else {
						syncalarmTOnextday(dpstime, accountID);
					}
				} catch (Exception e) {
				}

			} else {
				log("end time reached.");
				PingService.iDP.put(accountID, false);
				PingHandler.DIRECT_PUSH.put(accountID, false);
				SCHEDULE_SYNC.put(accountID, false);
				// StartSchedule calls this method only from its iSH 0, iDP 1 branch, so on that
				// path the test holds.
				if (iDP == 1 && iSH == 0) {
					dpstart(accountID);
				}
			}
		} else {
			// With no direct-push row, nothing is armed at all.
			if (dpstime != -1) {
				log("not containe days ");
				PingService.iDP.put(accountID, false);
				PingHandler.DIRECT_PUSH.put(accountID, false);
				SCHEDULE_SYNC.put(accountID, false);
				if (iDP == 1 && iSH == 0) {
					dpstart(accountID);
				}
			}

		}
	}

	/*** Method to check for the alarm setting with Filter********/
	public void shedulesynctostart(String accountID) {
		// The scheduled-sync-only path. Inside a listed hour it switches sync on, arms the next
		// frequency tick and runs the sync. Outside, it arms today's or tomorrow's start.
		log("shedulesynctostart................");
		PingService.iDP.put(accountID, false);
		PingHandler.DIRECT_PUSH.put(accountID, false);
		ScheduleBean sh = new ScheduleBean();
		sh = getshbean();
		dd = new Date();
		dayOfWeek = dd.getDay();
		dayTime = dd.getHours();
		int curmin = dd.getMinutes();

		int shstime = sh.getiSyncStartTime();
		int shetime = sh.getiSyncEndTime();
		Vector shhours = new Vector();

		String ddday;
		if (shstime != -1) {
			shhours = util.expandHours1(sh.getiSyncStartTime(),
					sh.getiSyncEndTime());
			shDays = util.daysScheduler(sh.getiSyncdays());
		}

		ddday = days[dd.getDay()];
		log("sh dayTime" + dayTime);
		log("sh hours" + shhours);
		log("sh shDays" + shDays);
		log("sh ddday...." + ddday);
		if (shDays.size() > 0 && shDays.contains(ddday) && shstime != -1) {

			// Unlike StartDPCustom, the end hour counts as in window here; the end-hour case is
			// handled below.
			if (shhours.contains(dayTime)) {

				log("EASSync.Manualsyncruning.."
						+ String.valueOf(AccountUtils.Manualsyncruning.get(accountID)));

				makeSchedulesynctoTrue(accountID);
				PingService.iDP.put(accountID, false);
				PingHandler.DIRECT_PUSH.put(accountID, false);
				int DBFreq = sh.getiSyncFrequency();
				log("DBFreq@@@@@@@@@@@@.." + DBFreq);

				if (DBFreq == 15 || DBFreq == 30) {
					calendarwithfreq = setNexttime(DBFreq, curmin);
				} else if (DBFreq == 60 || DBFreq == 120 || DBFreq == 240) {
					calendarwithfreq = calendarwithHr(DBFreq);
				}
				// In the end hour, the next alarm is tomorrow's start. A final sync runs only when
				// the evaluation happens at minute 0. Example: end 18 at 18:00 arms tomorrow and
				// syncs, while at 18:20 it only arms tomorrow.
				if (dayTime != shetime) {
					/* set the next alarm to receiver class */
					setcalendartoReceiver(calendarwithfreq, accountID);
					/* syncronise method - to start the main schedulesync */
					log("PingHandler.DIRECT_PUSH schedule:"
							+ PingHandler.DIRECT_PUSH + "CUSTOM_CLICKED::"
							+ CUSTOM_CLICKED);

					if (PingHandler.DIRECT_PUSH.get(account.getEmailAddress()) != null) {
						if (PingHandler.DIRECT_PUSH
								.get(account.getEmailAddress()) == false) {
							if (CUSTOM_CLICKED == false)
								Syncronise(DBFreq, accountID);
						}
					} else {
						if (CUSTOM_CLICKED == false) {
							Syncronise(DBFreq, accountID);
						}
					}
				} else {
					log("end time reached......");

					syncalarmTOnextday(shstime, accountID);
					if ((dayTime == shetime) && (curmin == 0)) {
						if (CUSTOM_CLICKED == false)
							Syncronise(accountID);
					}
				}
			} else {
				// Before today's start hour, today's start is armed; later, tomorrow's.
				Calendar current = Calendar.getInstance();
				Calendar currsync = Calendar.getInstance();
				currsync.set(Calendar.HOUR_OF_DAY, shstime);
				log("future" + current.before(currsync));

				if (current.before(currsync)) {
					syncalarm(accountID);
				} else {
					syncalarmTOnextday(shstime, accountID);
				}

			}
		} else {
			// Not a sync day, or no start time: tomorrow at the start hour.
			syncalarmTOnextday(shstime, accountID);
		}
	}

	/**** Method to set the next alarm to next day ****/

	public void syncalarmTOnextday(int shstime, String accountID) {
		// Arms tomorrow at the hour, minute 0, keeping the current seconds. Example: at 21:10:05
		// with hour 7, it arms tomorrow 07:00:05. For hours 0 to 23 that time is always later than
		// now, so the check passes.
		Intent intents;
		PendingIntent sender;
		AlarmManager am;
		calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, shstime);
		calendar.set(Calendar.MINUTE, 0);
		intents = new Intent(mContext, Schedulereceiver.class);
		intents.setType(accountID);
		intents.addCategory(accountID);
		sender = PendingIntent.getBroadcast(mContext, 0, intents, 0);
		am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		log("syncalarmTOnextday:" + calendar);
		long setTime = calendar.getTimeInMillis();
		calendar = Calendar.getInstance();
		log("set time :" + (setTime >= calendar.getTimeInMillis()));

		if (setTime >= calendar.getTimeInMillis()) {
			am.set(AlarmManager.RTC_WAKEUP, setTime, sender);
		}
	}

	/* set the next alarm time with freq-time */
	public Calendar setNexttime(int dbfreq, int curmins) {
		// Returns the next quarter-hour or half-hour mark within the current hour, with seconds
		// kept. Example: 10:37 with 15 gives 10:45; 10:50 with 30 sets minute 60, which the
		// lenient Calendar rolls over to 11:00. Other frequencies return the current time.
		Calendar current = Calendar.getInstance();
		Calendar calendarfreq = Calendar.getInstance();

		dd = new Date();
		// The shared dayTime field is refreshed here as a side effect.
		dayTime = dd.getHours();

		calendarfreq.set(Calendar.YEAR, current.get(Calendar.YEAR));
		calendarfreq.set(Calendar.MONTH, current.get(Calendar.MONTH));
		calendarfreq.set(Calendar.DAY_OF_MONTH,
				current.get(Calendar.DAY_OF_MONTH));
		calendarfreq.set(Calendar.HOUR_OF_DAY, dayTime);

		if (dbfreq == 15) {
			if (curmins < 15) {
				calendarfreq.set(Calendar.MINUTE, 15);
			} else if (curmins < 30) {
				calendarfreq.set(Calendar.MINUTE, 30);
			} else if (curmins < 45) {
				calendarfreq.set(Calendar.MINUTE, 45);
			} else if (curmins < 60) {
				calendarfreq.set(Calendar.MINUTE, 60);
			}
		} else if (dbfreq == 30) {
			if (curmins < 30) {
				calendarfreq.set(Calendar.MINUTE, 30);
			} else if (curmins < 60) {
				calendarfreq.set(Calendar.MINUTE, 60);
			}
		}

		return calendarfreq;
	}

	/* set the next alarm time with freq-hour */
	public Calendar calendarwithHr(int dbcurmins) {
		// Returns the hour 1, 2 or 4 hours ahead for a frequency of 60, 120 or 240, at minute 0
		// with seconds kept. Example: 14:20 with 120 gives 16:00. At 21 with 240, hour 25 rolls
		// over to 01:00 the next day.
		Calendar current = Calendar.getInstance();
		Calendar calendarfreq = Calendar.getInstance();
		int Hrday = 0;
		dd = new Date();
		int dayTime = dd.getHours();
		log("dayTime......." + dayTime);
		int curmin = dd.getMinutes();
		int dayofmonth = current.get(Calendar.DAY_OF_MONTH);
		int Month = current.get(Calendar.MONTH);
		log("dayofmonth......." + dayofmonth);
		log("Month......." + Month);

		calendarfreq.set(Calendar.YEAR, current.get(Calendar.YEAR));
		calendarfreq.set(Calendar.MONTH, current.get(Calendar.MONTH));
		calendarfreq.set(Calendar.DAY_OF_MONTH,
				current.get(Calendar.DAY_OF_MONTH));

		// to check for the day of month(Jan to Dec)
		if (dayTime == 23) {
			if (dbcurmins == 60) {
				Hrday = 0;
			} else if (dbcurmins == 120) {
				Hrday = 1;
			} else if (dbcurmins == 240) {
				Hrday = 3;
			}

			calendarfreq.add(Calendar.DAY_OF_MONTH, 1);
			calendarfreq.set(Calendar.HOUR_OF_DAY, Hrday);
			calendarfreq.set(Calendar.MINUTE, 0);
		} else {
			if (dbcurmins == 60) {
				dayTime = dayTime + 1;
			} else if (dbcurmins == 120) {
				dayTime = dayTime + 2;
			} else if (dbcurmins == 240) {
				dayTime = dayTime + 4;
			}

			calendarfreq.set(Calendar.HOUR_OF_DAY, dayTime);
			calendarfreq.set(Calendar.MINUTE, 0);
		}

		return calendarfreq;
	}

	/**
	 * method to get the CustomED details from the DB and set to the calender
	 * and DBTime based on the calender value and start the directpush at the
	 * specified time
	 **/
	public void dpstart(String accountID) {
		// Direct push only, after the window check in directpushstart has failed. Inside a listed
		// hour other than the end hour, push is enabled and the receiver is armed for the end
		// hour. Outside the window, today's or tomorrow's start is handled instead.
		dp = new ScheduleBean();
		SCHEDULE_SYNC.put(accountID, false);
		log("dpstart...............");
		dp = getdpbean();

		calendar = Calendar.getInstance();
		current = Calendar.getInstance();

		int dpstime = dp.getiSyncStartTime();
		int dpetime = dp.getiSyncEndTime();

		Vector dphours = new Vector();

		String ddday;
		if (dpstime != -1) {
			dphours = util.expandHours1(dp.getiSyncStartTime(),
					dp.getiSyncEndTime());
			dpDays = util.daysScheduler(dp.getiSyncdays());
		}
		dd = new Date();
		dayOfWeek = dd.getDay();

		dayTime = dd.getHours();
		ddday = days[dd.getDay()];

		if (dpDays.size() > 0 && dpDays.contains(ddday) && dpstime != -1) {

			if (dphours.contains(dayTime) && dayTime != dpetime) {
				try {
					PingService.iDP.put(accountID, true);
					PingHandler.DIRECT_PUSH.put(accountID, true);
					// When start equals end, the end-hour alarm would fall in the current hour, so
					// tomorrow's start is armed instead.
					if (dpstime != dpetime) {
						/** set the next alarm to receiver class **/
						Intent intents = new Intent(mContext,
								Schedulereceiver.class);
						intents.setType(accountID);
						intents.addCategory(accountID);
						PendingIntent sender = PendingIntent.getBroadcast(
								mContext, 0, intents, 0);
						AlarmManager am = (AlarmManager) mContext
								.getSystemService(Context.ALARM_SERVICE);
						// Today at the end hour with the current minutes kept; this alarm is set
						// without a past-time check.
						calendar.set(Calendar.HOUR_OF_DAY, dpetime);
						long firstTime = calendar.getTimeInMillis();
						am.set(AlarmManager.RTC_WAKEUP, firstTime, sender);

					} else {
						Setdptonextdayonlydp(dpstime, accountID);
					}
					log("dpstart final@@@@..." + calendar);
				} catch (Exception e) {
				}
			} else {
				SCHEDULE_SYNC.put(accountID, false);
				PingService.iDP.put(accountID, false);
				PingHandler.DIRECT_PUSH.put(accountID, false);

				Calendar current = Calendar.getInstance();
				Calendar currsync = Calendar.getInstance();
				currsync.set(Calendar.HOUR_OF_DAY, dpstime);
				log("future" + current.before(currsync));

				// Example: start 9 and now 7:30; currsync is 9:30, so setdptoToday runs.
				if ((current.before(currsync)) && (dayTime != dpetime)) {
					/** start the directpush for today **/
					setdptoToday(dpstime, accountID);
				} else {
					/** set the next alarm to next day **/
					Setdptonextday(dpstime, accountID);
				}
			}
		} else {
			Setdptonextday(dpstime, accountID);
		}
	}

	/*** method to start the directpush when today's start time is still ahead *****/
	public void setdptoToday(int dpstime, String accountID) {
		// Arms nothing: when today's start at minute 0 is not yet past, startDP is called at once.
		log("setdptoToday...........");
		SCHEDULE_SYNC.put(accountID, false);
		PingService.iDP.put(accountID, false);
		PingHandler.DIRECT_PUSH.put(accountID, false);
		log("dpstime :" + dpstime);
		calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, dpstime);
		calendar.set(Calendar.MINUTE, 0);
		Intent intents = new Intent(mContext, Schedulereceiver.class);
		intents.setType(accountID);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intents,
				0);
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		long setTime = calendar.getTimeInMillis();
		calendar = Calendar.getInstance();
		log("set time :"
				+ (setTime >= calendar.getTimeInMillis() ? true : false));

		if (setTime >= calendar.getTimeInMillis()) {
			startDP(accountID);
		}
		log("setdptoToday.." + calendar + "dp ::" + PingHandler.DIRECT_PUSH);
	}

	/*** method to set the next alarm to next day *****/
	public void Setdptonextday(int dpstime, String accountID) {
		// Switches all three flags off and arms tomorrow at the start hour. Minutes are not reset:
		// at 19:42 with start 8, it arms tomorrow at 08:42.
		log("Setdptonextday...........");
		PingService.iDP.put(accountID, false);
		PingHandler.DIRECT_PUSH.put(accountID, false);
		SCHEDULE_SYNC.put(accountID, false);
		calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, dpstime);
		Intent intents = new Intent(mContext, Schedulereceiver.class);
		intents.setType(accountID);
		intents.addCategory(accountID);

		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intents,
				0);
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		long firstTime = calendar.getTimeInMillis();
		calendar = Calendar.getInstance();
		log("set time :"
				+ (firstTime < calendar.getTimeInMillis() ? false : true));

		if (firstTime >= calendar.getTimeInMillis()) {
			am.set(AlarmManager.RTC_WAKEUP, firstTime, sender);
		}
		log("Setdptonextday.." + calendar + "dp ::" + PingHandler.DIRECT_PUSH);
	}

	/*** method to set the next alarm to next day, directpush flags untouched *****/
	public void Setdptonextdayonlydp(int dpstime, String accountID) {
		// Same timing as Setdptonextday, but the flags are left as dpstart set them, so push stays
		// on.
		log("Setdptonextday...........");
		calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, dpstime);
		Intent intents = new Intent(mContext, Schedulereceiver.class);
		intents.setType(accountID);
		intents.addCategory(accountID);

		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intents,
				0);
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		long firstTime = calendar.getTimeInMillis();
		calendar = Calendar.getInstance();
		log("set time :" + (firstTime >= calendar.getTimeInMillis()));

		if (firstTime >= calendar.getTimeInMillis()) {
			am.set(AlarmManager.RTC_WAKEUP, firstTime, sender);
		}
		log("Setdptonextday.." + calendar + "dp ::" + PingHandler.DIRECT_PUSH);
	}

	/**
	 * Builds one bean per row of the account's periodic-sync table; an empty table gives a
	 * zero-length array. If a read fails, the method returns null when the query failed, or a
	 * partly filled array when a later row failed.
	 */
	public ScheduleBean[] getSchedules(String accountID) {
		ScheduleBean[] bean = null;
		AccountDAO acd = new AccountDAO(mContext);
		try {

			Cursor mCursor = acd.select("DB_EAS_PERIODIC_SYNC"
					+ AccountUtils.ihashCode(accountID));
			int i = 0;
			bean = new ScheduleBean[mCursor.getCount()];
			if (mCursor.moveToFirst()) {
				do {
					bean[i] = new ScheduleBean();
					bean[i].SetKey(mCursor.getInt(mCursor
							.getColumnIndexOrThrow("KEY")));
					bean[i].SetSyncType(mCursor.getString(mCursor
							.getColumnIndexOrThrow("SYNC_TYPE")));
					bean[i].setiSyncStartTime(mCursor.getInt(mCursor
							.getColumnIndexOrThrow("START_TIME")));
					bean[i].setiSyncEndTime(mCursor.getInt(mCursor
							.getColumnIndexOrThrow("END_TIME")));
					bean[i].setiSyncdays(mCursor.getInt(mCursor
							.getColumnIndexOrThrow("SYNC_DAYS")));
					bean[i].setiSyncFrequency(mCursor.getInt(mCursor
							.getColumnIndexOrThrow("FREQUENCY")));
					bean[i].setiSyncActive(mCursor.getInt(mCursor
							.getColumnIndexOrThrow("ISACTIVE")));
					bean[i].setdayselection(mCursor.getString(mCursor
							.getColumnIndexOrThrow("DAY_SELECTION")));
					i = i + 1;
				} while (mCursor.moveToNext());
			}
			mCursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acd != null) {
				acd.close();
			}
		}
		return bean;

	}

	/******* To stop the Alarm ********/
	public synchronized void stopalarm(String accountID) {

		// Cancels the account's plain receiver slot. The CALL_PING alarm carries an action, so it
		// is a different PendingIntent and stays pending.
		Intent intent = new Intent(mContext, Schedulereceiver.class);
		intent.setType(accountID);
		intent.addCategory(accountID);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent,
				0);
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);

	}

	/**
	 * Same evaluation as onCreate, but serialised on the instance by the synchronized method plus
	 * the class lock.
	 */
	public synchronized void setNextSchedule(String accountID) {
		PowerManager pm = (PowerManager) mApplication
				.getSystemService(Context.POWER_SERVICE);
		WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"RemoSync SSTAG");
		wl.acquire();

		AccountDAO acd = new AccountDAO(mContext);
		try {
			acd.open(mContext);
			synchronized (Schedulealarm.class) {
				IntialliseSchedule(accountID);
				StartSchedule(accountID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acd != null) {
				acd.close();
			}
			wl.release();
		}
	}

	/** To start the Directpush **/
	private void startDP(String accountID) {
		// The wake lock covers only this method, since finally releases it.
		PowerManager pm = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"RemoSync SSTAG");
		wl.acquire(System.currentTimeMillis() + 300000);
		try {

			// If push is already marked running or a manual sync is in progress, the receiver is
			// re-armed in five minutes; otherwise the ping service starts now with the account's
			// address.
			if (PingHandler.DIRECT_PUSH.get(accountID) != null
					&& PingHandler.DIRECT_PUSH.get(accountID) == true) {
				// ping already running, retry later
				callAfter5Min(mContext, accountID);
			} else if (AccountUtils.Manualsyncruning.get(accountID) != null
					&& AccountUtils.Manualsyncruning.get(accountID) != false) {
				// manual sync running, retry later
				callAfter5Min(mContext, accountID);
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, PingService.class);
				intent.putExtra("EMAIL", accountID);
				EASSync.lastPingCompleted = true;
				intent.setAction("CALL_PING");
				mContext.startService(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			wl.release();
		}
	}

	/**
	 * Re-arms the account's plain receiver slot 300000 ms, five minutes, from now, replacing any
	 * alarm pending in that slot.
	 */
	void callAfter5Min(Context cntxt, String accountID) {
		Calendar current = Calendar.getInstance();
		long setTime = current.getTimeInMillis() + 300000;

		Intent intents = new Intent(cntxt, Schedulereceiver.class);
		intents.setType(accountID);
		intents.addCategory(accountID);
		PendingIntent sender = PendingIntent.getBroadcast(cntxt, 0, intents, 0);
		AlarmManager am = (AlarmManager) cntxt
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, setTime, sender);
	}

	// logging is disabled
	private void log(String msg) {
	}

	// contactSync() and handle ping exception
	private void contactSync() throws EASException {
		// Issues the contacts command only when the account's SCHEDULE_SYNC is TRUE, keyed by the
		// shared account field. A sync-key mismatch is stored as ERROR for Contacts, and any other
		// failure is rethrown as EASException. poling is cleared once execute returns.
		SyncKeyDAO syd = new SyncKeyDAO(mApplication);
		EmailDAO emd = new EmailDAO(mApplication);
		try {
			String[] KEY = new String[1];
			String[] VALUES = new String[1];

			EASSync.poling = true;
			EASSync.mIsProgressBarCancelled = false;

			try {

				if (SCHEDULE_SYNC.get(account.getEmailAddress()) != null) {
					if (SCHEDULE_SYNC.get(account.getEmailAddress()) == true) {
						SyncCommand cmd = new SyncCommand();
						cmd.account = account;
						cmd.handler = mHandler;
						cmd.context = mApplication;
						cmd.app = mApplication;
						cmd.cmdType = 154; // contacts sync
						SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
					}
				}
			} catch (Exception e) {
				if (e.getMessage().equals(
						"Synchronization key mismatch or invalid synchronization key")) {
					KEY[0] = "ERROR";
					VALUES[0] = e.getMessage();
					syd.updateSyncKey(mApplication, "Contacts",
							KEY, VALUES, account.getEmailAddress());
				} else {
					throw new EASException(e.getMessage());
				}
			}
			EASSync.poling = false;
		} finally {
			if (syd != null) {
				syd.close();
			}
			if (emd != null) {
				emd.close();
			}
		}
	}

	// calendarSync() and handle ping exception
	private void calendarSync() throws EASException {
		// Same as contactSync for calendar, but poling is not set to true first.
		SyncKeyDAO syd = new SyncKeyDAO(mApplication);
		EmailDAO emd = new EmailDAO(mApplication);
		try {
			String[] KEY = new String[1];
			String[] VALUES = new String[1];
			try {

				if (SCHEDULE_SYNC.get(account.getEmailAddress()) != null) {
					if (SCHEDULE_SYNC.get(account.getEmailAddress()) == true) {
						SyncCommand cmd = new SyncCommand();
						cmd.account = account;
						cmd.handler = mHandler;
						cmd.context = mApplication;
						cmd.app = mApplication;
						cmd.cmdType = 156; // calendar sync
						SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
					}
				}
			} catch (Exception e) {
				if (e.getMessage().equals(
						"Synchronization key mismatch or invalid synchronization key")) {
					KEY[0] = "ERROR";
					VALUES[0] = e.getMessage();
					syd.updateSyncKey(mApplication, "Calendar",
							KEY, VALUES, account.getEmailAddress());
				} else {
					throw new EASException(e.getMessage());
				}
			}
			EASSync.poling = false;
		} finally {
			if (syd != null) {
				syd.close();
			}
			if (emd != null) {
				emd.close();
			}
		}
	}

	// taskSync() and handle ping exception
	private void taskSync() throws EASException {
		// Same pattern for tasks; poling is not changed here.
		SyncKeyDAO syd = new SyncKeyDAO(mApplication);
		EmailDAO emd = new EmailDAO(mApplication);
		try {
			String[] KEY = new String[1];
			String[] VALUES = new String[1];
			try {

				if (SCHEDULE_SYNC.get(account.getEmailAddress()) != null) {
					if (SCHEDULE_SYNC.get(account.getEmailAddress()) == true) {
						SyncCommand cmd = new SyncCommand();
						cmd.account = account;
						cmd.handler = mHandler;
						cmd.context = mApplication;
						cmd.app = mApplication;
						cmd.cmdType = 158; // tasks sync
						SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
					}
				}
			} catch (Exception e) {
				if (e.getMessage().equals(
						"Synchronization key mismatch or invalid synchronization key")) {
					KEY[0] = "ERROR";
					VALUES[0] = e.getMessage();
					syd.updateSyncKey(mApplication, "Tasks", KEY,
							VALUES, account.getEmailAddress());
				} else {
					throw new EASException(e.getMessage());
				}
			}

		} finally {
			if (syd != null) {
				syd.close();
			}
			if (emd != null) {
				emd.close();
			}
		}
	}

	/**
	 * method to handle ping exception
	 * **/
	public void handlePingException(SyncKeyDAO syd, String collName,
			String msg, String accountID) {
		// Called with a null message, msg.equals throws; the handler's catch passes String.valueOf
		// of the message, so that path always supplies a non-null string.
		log("handlePingException");
		String[] KEY = new String[1];
		String[] VALUES = new String[1];
		// An empty collection name skips the sync key update. The message decides what follows;
		// a provisioning message provisions again only once per scheduled run.
		if (collName.length() > 0) {
			if (msg.equals("Synchronization key mismatch or invalid synchronization key")) {
				KEY[0] = "ERROR";
				VALUES[0] = msg;
				syd.updateSyncKey(mApplication, collName, KEY,
						VALUES, accountID);
			}
		}

		if (!policyRetried && (msg.equals("Device Provisioning required")
				|| msg.equals("Invalid request"))) {
			policyRetried = true;
			account.setPolicy("");
			account.setPolicy("");
			callPolicy(account, -1);
			Syncronise(accountID);
		} else if (msg.equals("Network not available, Try again later")) {
			// Shares errSHNetwork with the Syncronise methods, so all retries of an instance count
			// toward the same limit of 3.
			if (errSHNetwork < 3) {
				errSHNetwork = errSHNetwork + 1;
				VALUES = null;
				KEY = null;
				Syncronise(accountID);
			} else {
				callNextSchedule(accountID);
			}

		} else {
			callNextSchedule(accountID);
		}
	}

	/**
	 * Removing an instance also quits the looper thread of the removed instance.
	 */
	public static void removeInstance(String emailAddress) {
		// Null addresses are ignored. Quitting the Looper ends the removed instance's thread, and
		// dropping the empty map makes the next factory call create a new one.
		if (saMap != null && emailAddress != null) {
			Schedulealarm sa = saMap.remove(emailAddress);
			if (sa != null && sa.mHandler != null) {
				sa.mHandler.getLooper().quit();
			}
			if (saMap.size() == 0) {
				saMap = null;
			}
		}
	}

	/**
	 * Gives each instance a thread with its own Looper, so sync results are handled in order on
	 * that thread, and the next collection's command is issued from there.
	 */
	class LooperThread extends Thread {
		public void run() {
			Looper.prepare();

			// The no-argument Handler binds to the Looper that Looper.prepare just created on this
			// thread.
			mHandler = new Handler() {				
				public void handleMessage(Message msg) {
					SyncKeyDAO syd = new SyncKeyDAO(mApplication);
					EmailDAO emd = new EmailDAO(mApplication);
					try {
					switch (msg.what) {
					// email sync done, continue with the next collection
					case 151: {

						// Reads the sCollection field from the last Syncronise call and starts the
						// next collection in the order CONTACT, CALENDAR, TASKS; when none remain,
						// the run ends here.
						if (sCollection.contains("CONTACT")) {
							contactSync();
						} else if (sCollection.contains("CALENDAR")) {
							calendarSync();
						} else if (sCollection.contains("TASKS")) {
							taskSync();
						} else {
							EASSync.poling = false;
							// Ending the run clears poling, the account's SCHEDULE_SYNC entry and
							// the receiver flag, then reports new mail.
							SCHEDULE_SYNC.put(msg.getData().getString("EMAIL"),
									false);
							StringUtil.receiverSyncSchedule = false;
							log("SCHEDULE_SYNC.............." + SCHEDULE_SYNC);
							Emailnotification(msg.getData().getString("EMAIL"));
						}
						break;
					}

					// email sync failed
					case 153: {
						String lst = "";

						// The failure cases pass the server message with the collection name, so a
						// sync-key mismatch is recorded for that collection before the retry
						// choice.
						lst = msg.getData().getString("errMsg");
						handlePingException(syd, "Inbox", lst, msg.getData()
								.getString("EMAIL"));
						break;
					}
					// contacts sync done, continue with the next collection
					case 154: {

						if (sCollection.contains("CALENDAR")) {
							calendarSync();
						} else if (sCollection.contains("TASKS")) {
							taskSync();
						} else {
							EASSync.poling = false;
							SCHEDULE_SYNC.put(msg.getData().getString("EMAIL"),
									false);
							StringUtil.receiverSyncSchedule = false;
							log("SCHEDULE_SYNC.............." + SCHEDULE_SYNC);
							Emailnotification(msg.getData().getString("EMAIL"));
						}
						break;
					}

					// contacts sync failed
					case 155: {
						String lst = "";

						lst = msg.getData().getString("errMsg");
						handlePingException(syd, "Contacts", lst, msg.getData()
								.getString("EMAIL"));
						break;
					}
					// calendar sync done, continue with the next collection
					case 156: {
						if (sCollection.contains("TASKS")) {
							taskSync();
						} else {
							EASSync.poling = false;
							SCHEDULE_SYNC.put(msg.getData().getString("EMAIL"),
									false);
							StringUtil.receiverSyncSchedule = false;
							log("SCHEDULE_SYNC.............." + SCHEDULE_SYNC);
							Emailnotification(msg.getData().getString("EMAIL"));
						}
						break;
					}

					// calendar sync failed
					case 157: {
						String lst = "";

						lst = msg.getData().getString("errMsg");
						handlePingException(syd, "Calendar", lst, msg.getData()
								.getString("EMAIL"));
						break;
					}
					// tasks sync done, schedule sync finished
					case 158: {
						EASSync.poling = false;
						SCHEDULE_SYNC.put(msg.getData().getString("EMAIL"),
								false);
						StringUtil.receiverSyncSchedule = false;
						log("SCHEDULE_SYNC.............." + SCHEDULE_SYNC);
						Emailnotification(msg.getData().getString("EMAIL"));
						break;
					}

					// tasks sync failed
					case 159: {
						String lst = "";

						lst = msg.getData().getString("errMsg");
						handlePingException(syd, "Tasks", lst, msg.getData()
								.getString("EMAIL"));
						break;
					}
					}
					
					} catch (Exception e) {
						e.printStackTrace();
						log("Exception in ping new handler" + e.getMessage());
						// An empty collection name skips the sync-key update; String.valueOf turns
						// a null message into the text "null".
						handlePingException(syd, "", String.valueOf(e.getMessage()), msg
								.getData().getString("EMAIL"));
					} finally {
						// Each message opens and closes its own DAOs.
						if (syd != null) {
							syd.close();
						}
						if (emd != null) {
							emd.close();
						}
					}
				}
			};
			// Blocks here and dispatches messages until removeInstance quits the Looper.
			Looper.loop();

		}
	}

}
