/*
 * Runs push (ping) and scheduled sync for Exchange accounts as a started service, dispatching each
 * incoming Intent by its action string in onStartCommand and, through a similar set of branches,
 * in onStart. Ping requests go through startPingRunner, which reads the account and its settings
 * in enablePing and hands them to EASController; failures fall back to syncronization, which
 * re-arms Schedulealarm, or to a two-minute wake-up alarm. The airplane-mode setting decides
 * between starting a ping and clearing the per-account push and schedule flags. Static fields and
 * maps carry state that other classes read, and sendNotification posts a status-bar notification
 * with a fixed id per item type.
 */
package com.galmeren.eas.tabco.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.calendar.EventReminder;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.email.EmailBean;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncKey;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.email.EmailExpList;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Processes the Intent Actions for push (ping) and scheduled sync of the
 * Exchange accounts and displays Notifications for new items.
 */

public class PingService extends Service{
	
	/**
	 * Action strings matched against Intent.getAction(); SCHEDULER is compared with
	 * equalsIgnoreCase, while every other action is matched with equals and so must arrive in
	 * exactly this case.
	 */
	private static final String CALL_PING = "CALL_PING";
	private static final String ACTION_SYNCSCHEDULER = "SCHEDULER";
	private static final String ACTION_CHECK_MAIL = "ACTION_CHECK_MAIL";
	public static final String ACTION_START_SYNC = "START_SYNC";
	private static final String ACTION_BOOT_COMPLETED = "BOOT_COMPLETED";
	private static final String ACTION_REMINDER_DATE_CHANGED = "REMINDER_DATE_CHANGED";
	private static final String ACTION_CANCEL = "CANCEL";
	private static final String ACTION_RESCHEDULE = "RESCHEDULE";
	private static final String ACTION_CACHE_CALENDAR_DATA = "CACHE_CALENDAR_DATA";
	private static final String ACTION_RESET_CALENDAR_TIMEZONE = "RESET_CALENDAR_TIMEZONE";
	private static final String ACTION_CALENDAR_CACHE_DATE_CHANGED = "CALENDAR_CACHE_DATE_CHANGED";
	
	public static int PING_INTERVAL = 15 * 60;
	/**
	 * Created once per service instance, so every client that binds receives the same binder
	 * object.
	 */
	private final IBinder mBinder = new LocalBinder();
	private NotificationManager mNM;
	/**
	 * Per-account flag, keyed by account ID, telling whether the DIRECT_PUSH setting was non-zero
	 * on the last enablePing; the airplane-mode branches force it to false. A ConcurrentHashMap
	 * because worker threads started here write to it.
	 */
	public static ConcurrentHashMap<String, Boolean> iDP = new ConcurrentHashMap<String, Boolean>();
	/**
	 * True when the DB_EAS_SYNCKEY table of the account most recently read by enablePing held at
	 * least one row; being static, the last account read decides its value.
	 */
	public static boolean flgFilderSync = false;	
	/**
	 * sCollection, sRingtone and bVibrate are written by enablePing while holding the
	 * PingService.class monitor, the same monitor the static synchronized sendNotification holds
	 * when it rewrites sRingtone and bVibrate.
	 */
	public static String sCollection = "";
	public static String sRingtone = "";
	public static boolean bVibrate = false;
	public static Ringtone tone;
	/**
	 * airplanemode holds the system setting name that is looked up; Airmode keeps the last value
	 * read and is returned again when a later lookup fails.
	 */
	public static String airplanemode = "";
	public static int Airmode = 0;
	/**
	 * Counts consecutive non-provisioning ping failures; it is shared by all accounts and goes
	 * back to 0 once a third retry has been used up.
	 */
	public static int errNetwork = 0;
	int planemode;
	/**
	 * Account ID from the EMAIL extra of the latest onStartCommand, replaced by "" when absent;
	 * the helpers treat an empty ID as "every account in DB_EAS_ACCOUNTSLIST".
	 */
	private String accountID;
	/**
	 * Static so that the static sendNotification can open an AccountDAO; assigned in onCreate and
	 * again at the start of each command.
	 */
	public static Application mApplication;
	
	public static EmailBean[] cacheEmailList = null;
	public static int unreadCount = 0;
	/**
	 * Both DAOs are recreated for every start command and closed in that command's finally block.
	 */
	AccountDAO acd;
	SyncKeyDAO syd;
	/**
	 * Forwards only the message code to the ProgressView handler, and drops it once the user has
	 * cancelled the progress bar; built in a field initializer, so it is bound to the thread that
	 * constructs the service.
	 */
	Handler mProgressViewLabelHandler = new Handler(){
        public void handleMessage(Message msg){
        	if(!EASSync.mIsProgressBarCancelled){
        		ProgressView.mHandler.sendEmptyMessage(msg.what);        		
        	}
        }
    };
    
    @Override
	public void onCreate() {
			// Caches the notification service and the Application, which the static members use as
			// their context.
			mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mApplication = getApplication();

	}
	/**
	 * Class to give away a handle to this service for a client's use
	 *
	 */
	public class LocalBinder extends Binder {
		/**
		 * Returns the enclosing service so that a client in the same process can call its methods
		 * directly; a plain Binder gives no cross-process interface.
		 */
		PingService getService() {
			return PingService.this;
		}
	}
		
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	
	
	@Override
	public void onDestroy() {
	}
	/**
	 * This method sends an intent to the same service (with the Action:
	 * ACTION_CHECK_MAIL)
	 *  
	 */
	public void OnResume() {
		// Not a lifecycle callback: it sends CHECK_MAIL for the current accountID through
		// startService, so the request passes the airplane-mode check in onStartCommand before
		// startPingRunner runs.
		Intent i = new Intent();
		i.setClass(mApplication, PingService.class);
		i.setAction(ACTION_CHECK_MAIL);
		i.putExtra("EMAIL", accountID);
		mApplication.startService(i);		
        log("OnResume");
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId){
		try {
			mApplication = getApplication();
			acd = new AccountDAO(mApplication);
			syd = new SyncKeyDAO(mApplication);

			// A partial wake lock keeps the CPU running while the command is dispatched and is
			// released in the finally block, so each background thread started below takes a wake
			// lock of its own.
			PowerManager pmngr = (PowerManager) getSystemService(POWER_SERVICE);
			final PowerManager.WakeLock wl = pmngr.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
			wl.acquire();				
				try{	
					if (intent != null) {
						accountID = intent.getStringExtra("EMAIL");			
					}
					
					// When the intent is null the field keeps the previous command's account; in a
					// freshly created instance it is null and becomes "", which selects all
					// accounts.
					if(accountID == null){
						accountID = "";
					}
              log("ping servue accountID" + accountID);
					if ((intent != null) && (intent.getAction() != null)) {

						log("###"+intent.getAction().length());
						log("###1"+intent.getAction());
						log("###onStartCommand 1 accountID "+accountID);
						// Read here, before the worker thread starts, because the thread only
						// captures final locals.
						final boolean flg_date_change = intent.getBooleanExtra("DATE_CHANGED", false);
						// The scheduler branch clears the cached time-zone strings in StringUtil
						// before readCalTimeZoneData, so that data is reloaded on every scheduled
						// run whatever the airplane mode.
						if (intent.getAction().equalsIgnoreCase(ACTION_SYNCSCHEDULER)) {

							log("planemode 123222: " + planemode);
							planemode = getairplanemode();
							log("planemode 123: " + planemode);
							log("in ACTION_SYNCSCHEDULER");
							StringUtil.sTimeZoneData = "";
							StringUtil.vTimeZoneData = null;
							StringUtil.sTimeZoneValue="";
							CalculateDays cd  = CalculateDays.instance(mApplication);								
							cd.readCalTimeZoneData();

							// The airplane_mode_on setting reads 1 when airplane mode is on:
							// polling stops and the account is marked off in all three maps, so
							// neither push nor scheduled sync sees it as active.
							if (planemode == 1) {
								cancel();
								iDP.put(accountID, false);
								PingHandler.DIRECT_PUSH.put(accountID, false);
								Schedulealarm.SCHEDULE_SYNC.put(accountID, false);
							} else if (planemode == 0) {
								// The account ID to sync is copied when the thread is started, so
								// a later start command cannot change the account it syncs.
								final String schedAccountID = accountID;
								// The sync runs on its own thread so that onStartCommand can
								// return; the outer wake lock is released at that point, which is
								// why the thread acquires a second one and releases it in its
								// finally block.
								Thread th = new Thread() {
									public void run() {
										PowerManager pmngr = (PowerManager) mApplication
												.getSystemService(POWER_SERVICE);
										final PowerManager.WakeLock wl = pmngr
												.newWakeLock(
														PowerManager.PARTIAL_WAKE_LOCK,
														"RemoSync SSTAG");
										wl.acquire();
										try {

											// When DATE_CHANGED is set, the first row of
											// DB_EAS_ACCOUNT<hash> is copied into an Account; any
											// failure, including an empty table where reading from
											// the cursor throws, is swallowed, and the sync below
											// still runs.
											if (flg_date_change) {

												Account account = new Account();
												try {
													Cursor mAccountCursor = acd
															.select("DB_EAS_ACCOUNT"+ AccountUtils.ihashCode(accountID));
													mAccountCursor
															.moveToFirst();
													account .setServerURL(mAccountCursor
																	.getString(mAccountCursor
																			.getColumnIndexOrThrow("SERVER_NAME")));
													account.setSSL(mAccountCursor
															.getInt(mAccountCursor
																	.getColumnIndexOrThrow("SSL")));
													account .setUserName(mAccountCursor
																	.getString(mAccountCursor
																			.getColumnIndexOrThrow("USERNAME")));
													account.setPassword(mAccountCursor
															.getString(mAccountCursor
																	.getColumnIndexOrThrow("PASSWORD")));
													account.setDomain(mAccountCursor
															.getString(mAccountCursor
																	.getColumnIndexOrThrow("DOMAIN")));
													account .setServerType(mAccountCursor
																	.getString(mAccountCursor
																			.getColumnIndexOrThrow("SERVER_TYPE")));
													account .setPolicy(mAccountCursor
																	.getString(mAccountCursor
																			.getColumnIndexOrThrow("POLICY")));
													account.setIgnoreSSL(mAccountCursor
															.getInt(mAccountCursor
																	.getColumnIndexOrThrow("IGNORE_SSL")));
													account.setEmailAddress(mAccountCursor
															.getString(mAccountCursor
																	.getColumnIndexOrThrow("EMAIL")));
													account.setPIN(mAccountCursor
															.getString(mAccountCursor
																	.getColumnIndexOrThrow("PIN")));
													account .setConfirmPIN(mAccountCursor
																	.getString(mAccountCursor
																			.getColumnIndexOrThrow("CONFIRM_PIN")));
													account .setAccount_Type((short) mAccountCursor
																	.getShort(mAccountCursor
																			.getColumnIndexOrThrow("ACCOUNT_TYPE")));
													// CONTACT_NATIVE may be missing from the table:
													// getColumnIndexOrThrow then throws
													// IllegalArgumentException, and only that exception
													// is ignored.
													try {
														account .setContactPref_Type(mAccountCursor
																		.getInt(mAccountCursor
																				.getColumnIndexOrThrow("CONTACT_NATIVE")));
													} catch (IllegalArgumentException illEx) {
													}

													mAccountCursor.close();
													getString(R.string.android_version);
												} catch (Exception e) {
												}
											}

											// Set to true before syncronization runs; the
											// airplane-mode paths of CHECK_MAIL and CALL_PING set
											// it back to false.
											StringUtil.receiverSyncSchedule = true;
											syncronization(schedAccountID);
										} catch (IllegalStateException ex) {

										} catch (Exception e) {

										} finally {
											wl.release();
										}
									}
								};
								th.start();
							}
						} else if (ACTION_CHECK_MAIL.equals(intent .getAction())) {
							log("ACTION_CHECK_MAIL......,,,,,,,,....");
							planemode = getairplanemode();
							log("planemode 123:........ " + planemode);
							if (planemode == 1) {
								cancel();
								iDP.put(accountID, false);
								PingHandler.DIRECT_PUSH.put(accountID, false);
								Schedulealarm.SCHEDULE_SYNC.put(accountID, false);
								StringUtil.receiverSyncSchedule = false;
							} else if (planemode == 0) {
								startPingRunner(accountID);
							}
						} else if (CALL_PING.equals(intent.getAction())) {
							log("CALL_PING");
							planemode = getairplanemode();
							log("planemode 123: " + planemode);
							if (planemode == 1) {
								cancel();
								iDP.put(accountID, false);
								PingHandler.DIRECT_PUSH.put(accountID, false);
								Schedulealarm.SCHEDULE_SYNC.put(accountID, false);
								StringUtil.receiverSyncSchedule = false;
							} else if (planemode == 0) {
								startPingRunner(accountID);
							}
						} else if (ACTION_RESCHEDULE.equals(intent.getAction())) {
	
						} else if (ACTION_CANCEL.equals(intent.getAction())) {
	
						} else if (ACTION_BOOT_COMPLETED .equals(intent .getAction())) {
							// With an empty accountID this fans out to every listed account on a
							// background thread; otherwise it runs on this thread.
							setAlarmForLatestReminder(accountID);
						} else if (ACTION_REMINDER_DATE_CHANGED .equals(intent .getAction())) {
							checkForReminderRange(accountID);
						} else if (ACTION_CACHE_CALENDAR_DATA.equals(intent.getAction())) {
							log("in ACTION_CACHE_CALENDAR_DATA");
							StringUtil.sTimeZoneData   = "";
							StringUtil.vTimeZoneData = null;
							StringUtil.sTimeZoneValue="";
							CalculateDays cd  = CalculateDays.instance(mApplication);								
							cd.readCalTimeZoneData();
							// The time-zone cache is emptied and reloaded first, and only then is
							// StringUtil.isDPSH raised.
							StringUtil.isDPSH = true;
						}else if(ACTION_RESET_CALENDAR_TIMEZONE.equals(intent.getAction())){
	
							// Runs off the main thread and acts only when the account table has
							// rows; a getRows failure leaves count at 0, so nothing happens. It
							// opens its own SyncKeyDAO and closes it, instead of using syd, which
							// the outer finally closes when onStartCommand returns.
							Thread t= new Thread(new Runnable() {
								@Override
								public void run() {
									int count = 0;
									try {
										count = acd
												.getRows(
														mApplication,
														"DB_EAS_ACCOUNT"
																+ AccountUtils.ihashCode(accountID));
									} catch (Exception e) {
									}
									if (count > 0) {
										log("in ACTION_RESET_CALENDAR_TIMEZONE");
										StringUtil.sTimeZoneData   = "";
										StringUtil.sTimeZoneValue="";
										StringUtil.vTimeZoneData= null;
										CalculateDays cd = CalculateDays.instance(mApplication);
										cd.readCalTimeZoneData();
										SyncKeyDAO sy = new SyncKeyDAO(mApplication);
										try {
											sy.selectKey(mApplication, "Calendar",accountID);
											// The key is read from SyncKey.instance() right after
											// selectKey for this account's Calendar collection,
											// and setDateAndTimeZone runs only when that key,
											// trimmed, is not "0".
											if(!SyncKey.instance().getCollectionSyncKey().trim().equals("0")){
												
												CalendarUtil.setDateAndTimeZone(mApplication, accountID);									
												StringUtil.isDPSH = true;
											}
										}finally{
											sy.close();
										}
	
									
									
									}
	
								}
							});
	
							t.start();	
						}else if(ACTION_CALENDAR_CACHE_DATE_CHANGED.equals(intent
								.getAction())){
	
							// The same account-exists and Calendar-key gate as the branch above,
							// but evaluated on the calling thread with the command's own acd and
							// syd.
							int count = 0;
							try {
								count = acd.getRows(
										mApplication,
										"DB_EAS_ACCOUNT"
												+ AccountUtils
														.ihashCode(accountID));
							} catch (Exception e) {
	
							}
							if (count > 0) {
								syd.selectKey(mApplication, "Calendar",
										accountID);
								if(!SyncKey.instance().getCollectionSyncKey().trim().equals("0")){
								log("CACHE DATE CHANGED");
								cal = Calendar.getInstance();
								// yyyyMMdd strings of equal length sort in date order, so
								// compareTo >= 0 means today has reached or passed
								// CalendarUtil.intervalEnd, and only then is isDPSH raised.
								sdf = new SimpleDateFormat("yyyyMMdd");
								String curDate = sdf.format(cal.getTime()).toString();
								cal = null;
								sdf= null;
								if(curDate.compareTo(CalendarUtil.intervalEnd) >= 0){
									StringUtil.isDPSH = true;
								}							
							}
							}		
	
						}else if (ACTION_START_SYNC.equals(intent.getAction())) {
							// Goes straight to syncronization without checking airplane mode.
							syncronization(accountID);
						} else {
							log("In Else " + intent.getAction());
	
						}
					} else {
						// Reached for a null intent, which a START_STICKY restart delivers, or for
						// an intent without an action; it applies the same airplane-mode choice as
						// CHECK_MAIL for the field accountID.
						planemode = getairplanemode();
						if (planemode == 1) {
							cancel();
							iDP.put(accountID, false);
							PingHandler.DIRECT_PUSH.put(accountID, false);
							Schedulealarm.SCHEDULE_SYNC.put(accountID, false);
						} else if (planemode == 0) {
							startPingRunner(accountID);
						}
					}
				} catch (Exception e) {
					log("Exception 456#");
					e.printStackTrace();
				} finally {
					// Runs on both normal exit and exception, so the DAOs are closed and the wake
					// lock is released; the outer catch below swallows failures in the setup steps
					// before the inner try.
					if (acd != null) {
						acd.close();
					}
					if (syd != null) {

						syd.close();
					}
					wl.release();
				}			
			
		} catch (Exception e) {
			
		}
		// START_STICKY asks the system to recreate the service after it is killed and to call
		// onStartCommand again, possibly with a null intent, which resumes pinging through the
		// branch above.
		return START_STICKY;	
	}  
    
	
	/**
	 * Used only by the CACHE_DATE_CHANGED branches, which set them and then null them again within
	 * the same call.
	 */
	SimpleDateFormat sdf;
	Calendar cal;
	int iDate;
	String passDate;
	long passTime;
	@Override 
    public void onStart(final Intent intent,final int startId) {
		super.onStart(intent,startId);
		log("onStart");		
    	try {
    		mApplication = getApplication();
			acd = new AccountDAO(mApplication);
			syd = new SyncKeyDAO(mApplication);

			PowerManager pmngr = (PowerManager) getSystemService(POWER_SERVICE);
			final PowerManager.WakeLock wl = pmngr.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
			wl.acquire();
			
				try{				
					log("mApplication 123: "+mApplication);
					log("intent intent.getAction()1111111111:"+(intent != null ? intent.getAction() : null));
					if ((intent == null) || (intent.getAction() == null)) {
						planemode = getairplanemode();
						if (planemode == 1) {
							cancel();
							iDP.put(accountID, false);
							PingHandler.DIRECT_PUSH.put(accountID, false);
							Schedulealarm.SCHEDULE_SYNC.put(accountID, false);
						} else if (planemode == 0) {
							startPingRunner(AccountUtils.selectedAccount);
						}	
					}else if ((intent != null) && (intent.getAction() != null)) {

						log("###"+intent.getAction().length());
						log("###1"+intent.getAction());
						// This local shadows the field and holds the raw EMAIL extra, so unlike
						// onStartCommand a missing extra stays null rather than becoming "".
						final String accountID = intent.getStringExtra("EMAIL");
						if (intent.getAction().equalsIgnoreCase(ACTION_SYNCSCHEDULER)) {

							log("planemode 123222: " + planemode);
							planemode = getairplanemode();
							log("planemode 123: " + planemode);
							log("in ACTION_SYNCSCHEDULER");
							StringUtil.sTimeZoneData = "";
							StringUtil.vTimeZoneData = null;
							StringUtil.sTimeZoneValue="";
							CalculateDays cd  = CalculateDays.instance(mApplication);								
							cd.readCalTimeZoneData();

							if (planemode == 1) {
								cancel();
								iDP.put(accountID, false);
								PingHandler.DIRECT_PUSH.put(accountID, false);
								Schedulealarm.SCHEDULE_SYNC.put(accountID, false);
							} else if (planemode == 0) {
								Thread th = new Thread() {
									public void run() {
										PowerManager pmngr = (PowerManager) mApplication
												.getSystemService(POWER_SERVICE);
										final PowerManager.WakeLock wl = pmngr
												.newWakeLock(
														PowerManager.PARTIAL_WAKE_LOCK,
														"RemoSync SSTAG");
										wl.acquire();
										try {
											 // Read on the worker thread from the captured final
											 // intent.
											 boolean flg_date_change = intent.getBooleanExtra("DATE_CHANGED", false);

											if (flg_date_change) {

												Account account = new Account();
												try {
													Cursor mAccountCursor = acd
															.select("DB_EAS_ACCOUNT"+ AccountUtils.ihashCode(accountID));
													mAccountCursor
															.moveToFirst();
													account .setServerURL(mAccountCursor
																	.getString(mAccountCursor
																			.getColumnIndexOrThrow("SERVER_NAME")));
													account.setSSL(mAccountCursor
															.getInt(mAccountCursor
																	.getColumnIndexOrThrow("SSL")));
													account .setUserName(mAccountCursor
																	.getString(mAccountCursor
																			.getColumnIndexOrThrow("USERNAME")));
													account.setPassword(mAccountCursor
															.getString(mAccountCursor
																	.getColumnIndexOrThrow("PASSWORD")));
													account.setDomain(mAccountCursor
															.getString(mAccountCursor
																	.getColumnIndexOrThrow("DOMAIN")));
													account .setServerType(mAccountCursor
																	.getString(mAccountCursor
																			.getColumnIndexOrThrow("SERVER_TYPE")));
													account .setPolicy(mAccountCursor
																	.getString(mAccountCursor
																			.getColumnIndexOrThrow("POLICY")));
													account.setIgnoreSSL(mAccountCursor
															.getInt(mAccountCursor
																	.getColumnIndexOrThrow("IGNORE_SSL")));
													account.setEmailAddress(mAccountCursor
															.getString(mAccountCursor
																	.getColumnIndexOrThrow("EMAIL")));
													account.setPIN(mAccountCursor
															.getString(mAccountCursor
																	.getColumnIndexOrThrow("PIN")));
													account .setConfirmPIN(mAccountCursor
																	.getString(mAccountCursor
																			.getColumnIndexOrThrow("CONFIRM_PIN")));
													account .setAccount_Type((short) mAccountCursor
																	.getShort(mAccountCursor
																			.getColumnIndexOrThrow("ACCOUNT_TYPE")));
													try {
														account .setContactPref_Type(mAccountCursor
																		.getInt(mAccountCursor
																				.getColumnIndexOrThrow("CONTACT_NATIVE")));
													} catch (IllegalArgumentException illEx) {
													}

													mAccountCursor.close();
													getString(R.string.android_version);
												} catch (Exception e) {
												}
											}

											StringUtil.receiverSyncSchedule = true;
											syncronization(accountID);
										} catch (IllegalStateException ex) {

										} catch (Exception e) {

										} finally {
											wl.release();
										}
									}
								};
								th.start();
							}
						} else if (ACTION_CHECK_MAIL.equals(intent .getAction())) {
							log("ACTION_CHECK_MAIL......,,,,,,,,....");
							planemode = getairplanemode();
							log("planemode 123:........ " + planemode);
							if (planemode == 1) {
								cancel();
								iDP.put(accountID, false);
								PingHandler.DIRECT_PUSH.put(accountID, false);
								Schedulealarm.SCHEDULE_SYNC.put(accountID, false);
								StringUtil.receiverSyncSchedule = false;
							} else if (planemode == 0) {
								startPingRunner(accountID);
							}
						} else if (CALL_PING.equals(intent.getAction())) {
							log("CALL_PING");
							planemode = getairplanemode();
							log("planemode 123: " + planemode);
							if (planemode == 1) {
								cancel();
								iDP.put(accountID, false);
								PingHandler.DIRECT_PUSH.put(accountID, false);
								Schedulealarm.SCHEDULE_SYNC.put(accountID, false);
								StringUtil.receiverSyncSchedule = false;
							} else if (planemode == 0) {
								startPingRunner(accountID);
							}
						} else if (ACTION_RESCHEDULE.equals(intent.getAction())) {
	
						} else if (ACTION_CANCEL.equals(intent.getAction())) {
							// stopSelf(startId) stops the service only if startId belongs to the
							// most recent start request, so a later command keeps it running.
							cancel();
							stopSelf(startId);
						} else if (ACTION_BOOT_COMPLETED .equals(intent .getAction())) {
							// Only a given account is handled here; there is no fan-out over all
							// accounts as in setAlarmForLatestReminder.
							if(accountID!=null){
								try {
									EventReminder.instance( mApplication).setAlarmForLatestReminder(accountID);
								} catch (Exception ex) {
								}
							}
						} else if (ACTION_REMINDER_DATE_CHANGED .equals(intent .getAction())) {
							try {
								EventReminder.instance( mApplication).checkForReminderRange(accountID);
							} catch (Exception ex) {
							}
						} else if (ACTION_CACHE_CALENDAR_DATA.equals(intent.getAction())) {
							log("in ACTION_CACHE_CALENDAR_DATA");
							StringUtil.sTimeZoneData   = "";
							StringUtil.vTimeZoneData = null;
							StringUtil.sTimeZoneValue="";
							CalculateDays cd  = CalculateDays.instance(mApplication);								
							cd.readCalTimeZoneData();
							StringUtil.isDPSH = true;
						}else if(ACTION_RESET_CALENDAR_TIMEZONE.equals(intent.getAction())){
	
							Thread t= new Thread(new Runnable() {
								@Override
								public void run() {
									int count = 0;
									try {
										count = acd
												.getRows(
														mApplication,
														"DB_EAS_ACCOUNT"
																+ AccountUtils.ihashCode(accountID));
									} catch (Exception e) {
									}
									if (count > 0) {
										log("in ACTION_RESET_CALENDAR_TIMEZONE");
										StringUtil.sTimeZoneData   = "";
										StringUtil.vTimeZoneData = null;		
										StringUtil.sTimeZoneValue="";
										CalculateDays cd = CalculateDays.instance(mApplication);
										cd.readCalTimeZoneData();
										SyncKeyDAO sy = new SyncKeyDAO(mApplication);
										try {
											sy.selectKey(mApplication, "Calendar",accountID);
											if(!SyncKey.instance().getCollectionSyncKey().trim().equals("0")){
												
												CalendarUtil.setDateAndTimeZone(mApplication, accountID);									
												StringUtil.isDPSH = true;
											}
										}finally{
											sy.close();
										}
	
									
									
									}
	
								}
							});
	
							t.start();	
						}else if(ACTION_CALENDAR_CACHE_DATE_CHANGED.equals(intent
								.getAction())){
	
							int count = 0;
							try {
								count = acd.getRows(
										mApplication,
										"DB_EAS_ACCOUNT"
												+ AccountUtils
														.ihashCode(accountID));
							} catch (Exception e) {
	
							}
							if (count > 0) {
								syd.selectKey(mApplication, "Calendar",
										accountID);
								if(!SyncKey.instance().getCollectionSyncKey().trim().equals("0")){
								log("CACHE DATE CHANGED");
								cal = Calendar.getInstance();
								sdf = new SimpleDateFormat("yyyyMMdd");
								String curDate = sdf.format(cal.getTime()).toString();
								cal = null;
								sdf= null;
								if(curDate.compareTo(CalendarUtil.intervalEnd) >= 0){
									StringUtil.isDPSH = true;
								}							
							}
							}		
	
						}else if (ACTION_START_SYNC.equals(intent.getAction())) {
							syncronization(accountID);
						} else {
							log("In Else " + intent.getAction());
	
						}
					}
				} catch (Exception e) {
					log("Exception 456#");
					e.printStackTrace();
				} finally {
					if (acd != null) {
						acd.close();
					}
					if (syd != null) {

						syd.close();
					}
					wl.release();
				}			
			
		} catch (Exception e) {
			
		}  	
    
	}
	
	/**
	 * Marks the account as not pinging, then pings either the one account or every listed account
	 * on a new thread; any failure other than EASException, which enablePing handles itself, falls
	 * back to a scheduled sync for that account.
	 */
	private void startPingRunner(final String accountID) {

		PingHandler.isPinging.put(accountID, false);
		
		if(accountID!=null && accountID.length()!=0){
			Thread t = new Thread(){
				public void run(){
					try {
						enablePing(accountID);					
					} catch (IllegalStateException ex) {
						syncronization(accountID);
					}catch (Exception e) {
						e.printStackTrace();
						log("Exception##: " + e.getMessage());
						syncronization(accountID);
					}
				}
			};
			t.start();
		} else {
			Thread t = new Thread(){
				public void run(){
					try{
						// Walks DB_EAS_ACCOUNTSLIST, skipping EMAIL values that contain the
						// character with code 31, and pings each remaining account in turn on this
						// one thread, so each enablePing call returns before the next row is read.
						AccountsInfo ai = new AccountsInfo(getApplicationContext());
						String[] projection = new String[] { "EMAIL" };
						Cursor acur;
						try {
							acur = ai.select(null, "DB_EAS_ACCOUNTSLIST", projection);
							if (acur.moveToFirst()) {

								do{
									if (acur.getString(acur.getColumnIndex("EMAIL")).indexOf(31) < 0) {

										String temp = null;
										try{
											temp = acur.getString(acur.getColumnIndex("EMAIL"));
											enablePing(temp);
										}catch (IllegalStateException ex) {
											// temp is still null if reading the EMAIL column
											// threw, in which case there is no account to fall
											// back to and no sync is scheduled.
											if(temp != null)
											syncronization(temp);									
										}catch (Exception e) {
											e.printStackTrace();
											log("Exception##: " + e.getMessage());
											if(temp != null)
											syncronization(temp);
										}
									}
									}while(acur.moveToNext());
							}
							if (acur != null)
								acur.close();
						} catch (Exception e) {
						}
						finally{
							if(ai!=null)
								ai.close();
				        
						}
					} catch (Exception e) {
						
					}
				}
			};
			t.start();
		}
	}
	
	
	/**
	 * This method stops polling and creates the PendingIntent for the
	 * CANCEL action.
	 */
	private void cancel(){	
		// Turns off EASSync polling and obtains a PendingIntent for the CANCEL action addressed by
		// explicit package and class name; PendingIntent.getService only creates or looks up that
		// PendingIntent.
		EASSync.poling = false;
		Intent i = new Intent();		
		i.setClassName("com.android.eas","com.galmeren.eas.service.PingService");
        i.setAction(ACTION_CANCEL);
        PendingIntent.getService(this, 0, i, 0);	        
	}
	
	/**
	 * This method enables the Ping process
	 */
	void enablePing(String accountID) {		
			// Reads three per-account tables whose names end in AccountUtils.ihashCode(accountID):
			// the account row into an Account, the settings row into iDP and the static alert
			// fields, and the sync-key table into flgFilderSync. It then calls EASController.ping
			// unless a manual sync is running. EASException is handled here; any other exception
			// propagates to startPingRunner after the finally block closes the cursor and the DAO.
			Account account = new Account();
			AccountDAO acd = new AccountDAO(mApplication);
			Cursor mAccountCursor = null;
			try {
								
				mAccountCursor = acd.select("DB_EAS_ACCOUNT"
								+AccountUtils.ihashCode(accountID));				
					// The result of moveToFirst is not checked: with an empty table the following
					// getString throws, which is not an EASException, so startPingRunner catches
					// it and falls back to syncronization.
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
				account.setIgnoreSSL(mAccountCursor.getInt(mAccountCursor
						.getColumnIndexOrThrow("IGNORE_SSL")));
				account.setEmailAddress(mAccountCursor.getString(mAccountCursor
						.getColumnIndexOrThrow("EMAIL")));
				account.setPIN(mAccountCursor.getString(mAccountCursor
						.getColumnIndexOrThrow("PIN")));
				account.setConfirmPIN(mAccountCursor.getString(mAccountCursor
						.getColumnIndexOrThrow("CONFIRM_PIN")));
				
				try {
					account.setContactPref_Type(mAccountCursor
							.getInt(mAccountCursor
									.getColumnIndexOrThrow("CONTACT_NATIVE")));
				} catch (IllegalArgumentException illEx) {
				}
				account.setAccount_Type((short) mAccountCursor
						.getShort(mAccountCursor
								.getColumnIndexOrThrow("ACCOUNT_TYPE")));
				mAccountCursor.close();
				
				mAccountCursor = acd.select("DB_EAS_SETTINGS"+AccountUtils.ihashCode(accountID));
				mAccountCursor.moveToFirst();
			 // DIRECT_PUSH 0 stores false for this account, and any other value stores true.
			 int iDp = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("DIRECT_PUSH"));
			 
			 // Recreated when null so that the put calls below cannot fail on a missing map.
			 if (iDP == null) {
					iDP = new ConcurrentHashMap<String, Boolean>();
				}
			 
			 if (iDp == 0) {
					iDP.put(accountID, false);
				} else {
					iDP.put(accountID,true);
				}
			 
			 // Held while the three alert fields are written so that sendNotification, which holds
			 // the same class monitor, never runs between these writes.
			 synchronized (PingService.class) {
			 sCollection = mAccountCursor.getString(mAccountCursor
			 .getColumnIndexOrThrow("COLLECTION"));
			 sRingtone = mAccountCursor.getString(mAccountCursor
			 .getColumnIndexOrThrow("MAIL_ALERT_TONE"));
			 bVibrate = mAccountCursor.getString(mAccountCursor
					 .getColumnIndexOrThrow("MAIL_ALERT_VIBRATE")).equalsIgnoreCase("1");
			 }
			 mAccountCursor.close();
			 
			 mAccountCursor = acd.select("DB_EAS_SYNCKEY"+AccountUtils.ihashCode(accountID));
			 mAccountCursor.moveToFirst();
			 flgFilderSync=false;
			 // Any row in the sync-key table sets the flag; an empty table leaves it false.
			 if(mAccountCursor.getCount()>0){
			 flgFilderSync=true;
			 }
			 mAccountCursor.close();
			
			log("isPinging@@@@@@@:.........."+PingHandler.isPinging.get(accountID)+AccountUtils.Manualsyncruning.get(account.getEmailAddress()));
			// The ping is skipped while AccountUtils.Manualsyncruning marks a manual sync for this
			// email address; a missing entry counts as no manual sync.
			if(AccountUtils.Manualsyncruning.get(account.getEmailAddress())==null||
					AccountUtils.Manualsyncruning.get(account.getEmailAddress())==Boolean.FALSE){				
				EASController.getInstance(mApplication,
			account.getEmailAddress()).ping(mApplication,
					account);		
		}
	} catch (EASException e) {
		// Every EASException first marks the last ping as completed, turns off polling and clears
		// isPinging for the account, so a later start can ping again.
		log("123 # EASException");
		EASSync.lastPingCompleted = true;	
		log("ERROR222: " + e.getMessage()+errNetwork);
		EASSync.poling = false;

		PingHandler.isPinging.put(
				accountID, false);
		// For the provisioning message the stored policy is cleared and callPolicy runs the policy
		// exchange, which restarts the ping when it succeeds.
		if (e.getMessage().equals("Device Provisioning required")) {
			account.setPolicy("");
			callPolicy(account);
		} else {
			// Trace: errNetwork 0, 1 and 2 each lead to an increment and an immediate new ping;
			// the next failure finds 3, resets the counter to 0 and schedules a wake-up instead,
			// so one failing account gets three quick retries.
			if (errNetwork < 3) {
				log("#####");
				errNetwork++;
				startPingRunner(accountID);
			} else {
				errNetwork = 0;							
				callNextTimeWake(accountID);
			}
		}
		
	}finally{
		if(mAccountCursor!=null)
			mAccountCursor.close();
		if(acd!=null)
			acd.close();
	}
		
		
	}
	
	private static void log(String msg) {
		Log.d("PingService....",msg);
	}
	
	/**
	 * Runs the policy exchange; on EASException it schedules a wake-up in two minutes and returns,
	 * otherwise it restarts pinging unless PolicyHandler.flgWipe is set, in which case it clears
	 * the flag and does not ping.
	 */
	void callPolicy(Account account){
		try {
			EASController.getInstance(mApplication, account.getEmailAddress()).handlePolicy(account, null);
		} catch (EASException e) {
			callNextTimeWake(account.getEmailAddress());
			return;
		}
		if(!PolicyHandler.flgWipe ){
			startPingRunner(account.getEmailAddress());						
		} else {
			PolicyHandler.flgWipe = false;
		}				
		
	}
	
	/**
	 * Schedules a one-shot broadcast to Schedulereceiver two minutes from now, for example now +
	 * 2*60*1000 = now + 120000 ms.
	 */
	void callNextTimeWake(String accID){        	
    	Calendar current = Calendar.getInstance();            	           	
    	AlarmManager am;
    	
    	long setTime = current.getTimeInMillis()+2*60*1000;
    	Intent intents = new Intent(mApplication, Schedulereceiver.class);
    	// PendingIntent matching compares type and categories but not extras, so putting the
    	// account ID in both gives each account its own PendingIntent despite the shared request
    	// code 0.
    	intents.setType(accID);        	        	
    	intents.addCategory(accID);
    	// With flags 0 an equal existing PendingIntent is reused, and AlarmManager.set cancels any
    	// alarm already set for that same PendingIntent, so an account has at most one such
    	// pending wake-up.
    	PendingIntent  sender = PendingIntent.getBroadcast(mApplication, 0,
    			intents, 0);
		
    	 
    	am = (AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE);
    	// RTC_WAKEUP uses wall-clock time and wakes the device if it is asleep when the alarm
    	// fires.
    	am.set(AlarmManager.RTC_WAKEUP,setTime , sender);
    }
    
    /**
	 * Shows a Notification in the Android Notification Bar for new mail,
	 * contacts, events or tasks of an account. Mail notifications are shown
	 * only if the account has no alert filters or the sender is one of them.
	 * 
	 * @param pingEmailBean
	 * 					The new mail, used for "Email" notifications
	 * 
	 * @param application
	 * 					Context used to reach the notification service
	 * 
	 * @param sType
	 * 					"Email", "Contacts", "Calendar" or "Tasks"
	 * 
	 * @param accountID
	 * 					The account the notification belongs to
     * 
     */
	public static synchronized void sendNotification(EmailBean pingEmailBean,
			Context application, String sType, String accountID) {
		
		log("Before notifying......,,,,,,,,,,,,,,,,,,"+accountID);
		int len = 0;		
		boolean flgFilter = false;
		// Opens the DAO with the static mApplication rather than the context passed in, so it
		// relies on the service having been created first.
		AccountDAO acd = new AccountDAO(mApplication);
		try {
			Cursor mAccountCursor = acd.select("DB_EAS_SETTINGS" + AccountUtils.ihashCode(accountID));
			try {
			mAccountCursor.moveToFirst();
			sRingtone = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("MAIL_ALERT_TONE"));

			String sVibrate = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("MAIL_ALERT_VIBRATE"));

			String sAlertsFrom = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("EMAIL_ALERT_FILTERS"));

			if (sType.equalsIgnoreCase("Email")) {
				String aAlertsFrom[] = sAlertsFrom.split(",");
				len = aAlertsFrom.length;
				Vector<String> vAlertsFrom = new Vector<String>();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						if (aAlertsFrom[i].trim().length() > 0) {
							vAlertsFrom.addElement(aAlertsFrom[i].trim());
						}
					}
				}
				String sFrom;
				if(pingEmailBean.getFrom().indexOf("<")>-1){
					sFrom = pingEmailBean.getFrom().substring(pingEmailBean.getFrom().indexOf("<")+1, pingEmailBean.getFrom().length()-1);
				}else{
					sFrom = pingEmailBean.getFrom();
				}
				if (vAlertsFrom.contains(sFrom)) {
					flgFilter = true;
				}
				len = vAlertsFrom.size();
				aAlertsFrom = null;
			}
			// The vibrate flag and the tone are refreshed from this account's settings on every
			// call, overwriting whatever enablePing stored.
			bVibrate = sVibrate.equalsIgnoreCase("1");
			} finally {
				mAccountCursor.close();
			}

			// The notification is shown when no filters are set, which includes every non-Email
			// type since len stays 0 for them, or when the sender matched a filter.
			if ((len > 0 && flgFilter) || len == 0) {

				NotificationManager notifMgr = (NotificationManager) application
						.getSystemService(NOTIFICATION_SERVICE);
				// Prepare TickerText
				int icon = R.drawable.unread;
				// An unrecognised type keeps the unread icon and an empty ticker text.
				CharSequence tickerText = "";
				if (sType.trim().equals("Email")) {
					tickerText = "You have new RemoSync mail from "
							+ pingEmailBean.getFrom();
				} else if (sType.trim().equals("Contacts")) {
					icon = R.drawable.contacts;
					tickerText = "You have new RemoSync Contacts";
				} else if (sType.trim().equals("Calendar")) {
					icon = R.drawable.calendar;
					tickerText = "You have new RemoSync Events";
				} else if(sType.trim().equals("Tasks")) {
					log("task notification.....,,,,,,,,,,,,,,,,,,");
					icon = R.drawable.icon_task;
					tickerText = "You have new RemoSync Tasks";
				}

				// Setup the notification object
				long when = System.currentTimeMillis();
				Notification notif = new Notification(icon, tickerText, when);
				if (bVibrate) { 
				// Android reads the pattern as alternating off and on durations in milliseconds:
				// start at once, vibrate 100, pause 200, vibrate 300.
				long[] vibrate = { 0, 100, 200, 300 };
				notif.vibrate = vibrate;
				}
				// FLAG_AUTO_CANCEL removes the notification when the user taps it; the sound is
				// the stored tone string parsed as a Uri.
				notif.flags |= Notification.FLAG_AUTO_CANCEL;
				notif.sound = Uri.parse(sRingtone);

				// Define what the notification further means when clicked
				Intent notificationIntent;
				// Only mail opens a screen, EmailExpList, with ACTION=PING; the other types get an
				// intent with no target component.
				if (sType.equalsIgnoreCase("Email")) {
					notificationIntent = new Intent(application, EmailExpList.class);
					notificationIntent.putExtra("ACTION", "PING");
					notificationIntent.addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					notificationIntent
							.addFlags(
									Intent.FLAG_ACTIVITY_NEW_TASK);

				} else {
					notificationIntent = new Intent();
				}
				notificationIntent.putExtra("EMAIL", accountID);
				// Setting the action and category to the account ID makes the PendingIntent differ
				// per account; with request code 0 and flags 0, an equal PendingIntent would be
				// reused with its old extras, so the EMAIL extra alone would not tell accounts
				// apart.
				if(accountID!=null){
					
					notificationIntent.setAction(accountID);
					notificationIntent.addCategory(accountID);
				}
				PendingIntent contentIntent = PendingIntent.getActivity(
						application, 0, notificationIntent, 0);

				// Fixed ids 1, 2, 3 and 4 (the last for Tasks and any other type) mean a new
				// notification of a type replaces the previous one of that type, whatever its
				// account.
				if (sType.equalsIgnoreCase("Email")) {
					log("Email notifying......,,,,,,,,,,,,,,,,,,"+accountID);
					notif.setLatestEventInfo(application,
							pingEmailBean.getFrom(), 
							pingEmailBean.getSubject(), 
							contentIntent);
					// Pass the Notification to the NotificationManager:
					notifMgr.notify(1, notif);
				} else if (sType.trim().equals("Contacts")) {
					notif.setLatestEventInfo(application, tickerText, "",
							contentIntent);
					notifMgr.notify(2, notif);
				} else if (sType.trim().equals("Calendar")) {
					notif.setLatestEventInfo(application, tickerText, "",
							contentIntent);
					notifMgr.notify(3, notif);
				} else {
					notif.setLatestEventInfo(application, tickerText, "",
							contentIntent);
					notifMgr.notify(4, notif);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acd != null)
				acd.close();
		}
		log("After notifying......");
	}
	


	    
	    /**
	     * For a non-empty account that still has rows in its account table, clears its
	     * SCHEDULE_SYNC flag and re-arms Schedulealarm; an empty ID does the same for every listed
	     * account. A failing getRows counts as zero rows, so no alarm is touched.
	     */
	    void syncronization(String accountID) { 

	    	if (Schedulealarm.SCHEDULE_SYNC == null) {
				Schedulealarm.SCHEDULE_SYNC = new ConcurrentHashMap<String, Boolean>();
			}
	    	
	    	// Filled in when unset because Schedulealarm.instance receives it as its context.
	    	if(mApplication == null) {
				mApplication = getApplication();
			}
	    	if(accountID!=null && accountID.length()!=0){
	    		AccountDAO ac = new AccountDAO(this.getApplicationContext());	    		
	    		int icount = 0;		
	    		try {
	    			icount = ac.getRows(this,"DB_EAS_ACCOUNT"+AccountUtils.ihashCode(accountID));
	    		} catch (Exception e) {
	    			
	    		} finally {
	    			if (ac != null) {

	    				ac.close();
	    			}
	    		}
	    		if (icount > 0) {
					
					// stopalarm runs before setNextSchedule, so the existing alarm is stopped
					// before the next one is set.
					Schedulealarm.SCHEDULE_SYNC.put(accountID, false);

					Schedulealarm.instance(mApplication, accountID).stopalarm(
							accountID);
					Schedulealarm.instance(mApplication, accountID).setNextSchedule(
							accountID);					
				}
	    	} else {
	    	AccountsInfo ai = new AccountsInfo(this.getApplicationContext());	    	
	    	AccountDAO acd = new AccountDAO(this.getApplicationContext());
	    	
			String[] projection = new String[] {"EMAIL"};
			Cursor acur;
			try{
				try {
					acur = ai.select(null, "DB_EAS_ACCOUNTSLIST", projection);
					if(acur.moveToFirst()){
						
						do{
							
							// Rows whose EMAIL contains the character with code 31 are skipped, as
							// in startPingRunner; a failure for one account is swallowed so that
							// the loop moves on to the next.
							if(acur.getString(acur.getColumnIndex("EMAIL")).indexOf(31) < 0) {
								int icount = 0;		
								try {
									icount = acd.getRows(this,"DB_EAS_ACCOUNT"+AccountUtils.ihashCode(acur.getString(acur.getColumnIndex("EMAIL"))));
								} catch (Exception e) {
									
								}
								try{
									if (icount > 0) {
										
										Schedulealarm.SCHEDULE_SYNC.put(acur.getString(acur.getColumnIndex("EMAIL")), false);
										Schedulealarm.instance(mApplication,acur.getString(acur.getColumnIndex("EMAIL"))).stopalarm(acur.getString(acur.getColumnIndex("EMAIL")));
										Schedulealarm.instance(mApplication,acur.getString(acur.getColumnIndex("EMAIL"))).setNextSchedule(acur.getString(acur.getColumnIndex("EMAIL")));
									}
								}catch(Exception ex){
									
								}
							}
							}while(acur.moveToNext());
					}
					
					if(acur != null)
						acur.close();
				} catch (Exception e) {
					
				}

			}finally{
				if (acd != null) {
					acd.close();
				}
				if(ai!=null)
					ai.close();

			}	    	
	    	}
	    }

		/**
		 * Returns the airplane_mode_on system setting, 1 when on and 0 when off; if the lookup
		 * throws, the static Airmode from an earlier call is returned, which is 0 if no lookup has
		 * yet succeeded.
		 */
		public int getairplanemode() {

			Settings s = new Settings();
			ContentResolver cr;

			try {

				Settings.System s1 = new Settings.System();
				airplanemode = "airplane_mode_on";
				cr = getContentResolver();

				Airmode = s1.getInt(cr, airplanemode);

			} catch (Exception e) {
				e.printStackTrace();

			}

			return Airmode;
		}
		
		/**
		 * A given account is handled on the calling thread; an empty or null ID walks every listed
		 * account on a new thread, skipping EMAIL values containing character code 31 and ignoring
		 * per-account failures.
		 */
		private void setAlarmForLatestReminder(final String accountID){
			if(accountID!=null && accountID.length()!=0){
				try {

					EventReminder.instance( mApplication).setAlarmForLatestReminder(accountID);
				} catch (Exception ex) {

				}
			}else{
				Thread t = new Thread(){
					public void run(){
						AccountsInfo ai = new AccountsInfo(mApplication);
						String[] projection = new String[] {"EMAIL"};
						Cursor acur = null;
						try{
							acur = ai.select(null, "DB_EAS_ACCOUNTSLIST", projection);
							if(acur.moveToFirst()){
								
								do{
									if(acur.getString(acur.getColumnIndex("EMAIL")).indexOf(31) < 0) {
										try {
											EventReminder.instance( mApplication).setAlarmForLatestReminder(
												acur.getString(acur.getColumnIndex("EMAIL")));
										} catch (Exception e) {
										}
									}
								}while(acur.moveToNext());
							}
						}catch(Exception ex){
							
						}finally{
							if(acur != null)
								acur.close();
							if(ai != null)
								ai.close();
						}							
					}
				};
				
				t.start();				
			}
		}

		/**
		 * Works like setAlarmForLatestReminder but calls EventReminder.checkForReminderRange:
		 * directly for a given account, or on a background thread for every listed account, each
		 * failure swallowed so the remaining accounts are still checked.
		 */
		private void checkForReminderRange(final String accountID){
			if(accountID!=null && accountID.length()!=0){
				try {

					EventReminder.instance( mApplication).checkForReminderRange(accountID);
				} catch (Exception ex) {

				}
			}else{
				Thread t = new Thread(){
					public void run(){
						AccountsInfo ai = new AccountsInfo(mApplication);
						String[] projection = new String[] {"EMAIL"};
						Cursor acur = null;
						try{
							acur = ai.select(null, "DB_EAS_ACCOUNTSLIST", projection);
							if(acur.moveToFirst()){
								
								do{
									if(acur.getString(acur.getColumnIndex("EMAIL")).indexOf(31) < 0) {
										try {
											EventReminder.instance( mApplication).checkForReminderRange(
												acur.getString(acur.getColumnIndex("EMAIL")));
										} catch (Exception e) {
										}
									}
								}while(acur.moveToNext());
							}
							if(acur != null)
								acur.close();
							
						}catch(Exception ex){
							
						}finally{
							if(acur != null)
								acur.close();
							if(ai != null)
								ai.close();
						}
					}
				};
				
				t.start();				
			}
		}
}
