/*
 * Lets the user create a calendar event or edit a stored one, then save it only to the local
 * database, save it and run a calendar sync, or send it as a meeting request to invitees. onCreate
 * reads the account and fills the form, either from the database row named by the SERVERID extra
 * or from a suggested date and hour; it then wires the pickers and buttons. Each save path runs a
 * chain of checks and then populateEventDetails, which builds eventBean from the form and writes
 * it. Start and end are kept as local "yyyyMMddTHHmmss" strings in startTime and endTime; the
 * pickers edit them in place, and they are converted to GMT only when the bean is built. Server
 * work runs on plain threads through SyncManager and reports to mHandler, which chains follow-up
 * commands, closes the progress screen started with request code 2 and finishes the activity.
 * Lifecycle callbacks record the pause time and screen state so that onResume can ask for the PIN
 * again.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Contacts;
import android.text.Selection;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.calendar.EventReminder;
import com.galmeren.eas.calendar.RecursiveEvent;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.database.ContactDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.AutoCompleteCommaSeparatedView;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.tabco.ui.activity.contact.SearchGAL;
import com.galmeren.eas.tabco.ui.activity.email.ContactCompose;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.Base64;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One screen serves both adding and editing. Edit mode is marked by a non-empty serverId together
 * with eventBeanPre loaded from the database, and most branches below test one or both of them.
 */
public class CalendarEventAddEdit extends Activity implements SyncConstants {

	TextView lblInvitee, lblStartTime, lblEndTime, lblReq, lblResource, lblOptional;

	/**
	 * The date fields show the locale's short date format and the hour fields show "hh:mm aaa"
	 * text; neither is parsed back, because startTime and endTime stay the source of truth.
	 */
	EditText editTxtStartDateTime, editTxtEndDateTime, editTxtReminder, editTxtRecurrence, textLocation, textNotes,
			editTxtStartHour, editTxtEndHour;

	CheckBox chkBoxAllDayEvent, chkBoxInvitee;

	Button btnInvite, btnSavePhone, btnSaveServer, btnReset;

	AutoCompleteCommaSeparatedView editTxtReq, editTxtResource, editTxtOptional;

	TextView txtTones;

	ToggleButton tglVibrate;

	/**
	 * Extra keys read back from result intents under REQ_CODE_START_DATE_TIME and
	 * REQ_CODE_END_DATE_TIME: the display text goes to the field and the stored form replaces
	 * startTime or endTime.
	 */
	private static final String DATE_FORMAT_DISPLAY = "DATE_DISPLAY";
	private static final String DATE_FORMAT_STORE = "DATE_STORE";
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. Code 2 is used
	 * directly for the ProgressView screen and code 25 for the PIN screen.
	 */
	static final int REQ_CODE_START_DATE_TIME = 0;
	static final int REQ_CODE_END_DATE_TIME = 1;
	static final int REQ_CODE_REMINDER = 3;
	static final int REQ_CODE_RINGTONE = 4;
	private static final int DELETE_EVENT = 5;
	/**
	 * Scratch objects shared by the picker listeners and adjustEndDateTime; each user sets them,
	 * uses them and sets them back to null, so they carry no state between calls and are touched
	 * only on the UI thread.
	 */
	SimpleDateFormat formatter1, formatter2;
	Calendar cal;
	/**
	 * Has the same value as DELETE_EVENT, which does not clash because DELETE_EVENT is an
	 * options-menu item id, not a request code.
	 */
	static final int REQ_CODE_LOOKUP = 5;
	String eventSubject = "";
	String eventLoc = "";
	String eventNotes = "";
	/**
	 * Local start and end as 15-character "yyyyMMddTHHmmss" strings: index 8 is the 'T', the date
	 * is characters 0 to 7 and the time is from index 9. For example, 2:30 pm ends in "T143000".
	 * Every substring call on these fields depends on this layout.
	 */
	String startTime = "";
	String endTime = "";
	/**
	 * Empty for a new event. getServerID fills it from the temporary table on the first save, and
	 * later saves reuse that value.
	 */
	String serverId = "";
	String sUID = "";
	String sSensitivity = "";
	String sBusyStatus = "";
	String eventStatus = "";
	/**
	 * Copied from the stored row's EDITABLE column; getEditEvent turns an empty value into "N",
	 * and populateEventDetails turns "T" into "N" when notes are not appended.
	 */
	String sEditEvent = "";
	String sOrgName = "";
	String sOrgEmail = "";
	String sTimeZone = "";
	String sReminder = "";
	/**
	 * Scratch for joining the three attendee lists into one '~'-separated string in
	 * populateEventDetails.
	 */
	String statusREQ = "";
	String statusRES = "";
	/**
	 * Scratch shared by the three getAttendees methods; each resets both fields at the start and
	 * end, so no value survives between calls.
	 */
	String textATT = "";
	String[] asReATT = null;
	/**
	 * Hold the resource, optional and required lists. separateAttendes leaves them comma-joined
	 * for display, while seprateAddress leaves them '~'-separated for validation; their form
	 * depends on which of the two ran last.
	 */
	String sResource = "";
	String sOptional = "";
	String sRequired = "";
	/**
	 * Null when the intent has no FETCH_NOTES extra. When present, it replaces the stored notes in
	 * fillUpEventDetails and suppresses the confirmation before a server save.
	 */
	String fetchNotes = "";
	String sAllDayEvent;

	/**
	 * Rebuilt from the form by every populateEventDetails call, including the dry run made by
	 * validateReminder.
	 */
	EventBean eventBean = null;
	private Account account = null;
	/**
	 * The event as loaded from the database, with start and end converted to local time. It stays
	 * null for a new event, which decides how notes are merged, how the row is written and which
	 * meeting requests are sent.
	 */
	EventBean eventBeanPre = null;
	Cursor mCursor;
	Context currentContext;
	long lSTime;
	long lETime;
	/**
	 * Set when the stored notes were too long to show; the edited text is then appended to the
	 * stored notes instead of replacing them.
	 */
	boolean bTextMore = false;

	/**
	 * Result code of checkAddress: the tens digit names the list (1 required, 2 optional, 3
	 * resource) and the units digit names the failed check, which the message switch in
	 * saveAndSendInvitation turns into text.
	 */
	int iAttType = 0;
	String attID = "";
	/**
	 * Scratch for validateAddress, kept as fields rather than locals; they are meaningful only
	 * during one call.
	 */
	boolean isValidFlagVA = false;
	String[] asEmailAddVA = null;
	int index1bccVA = -1, index2bccVA = -1;
	int vSizeIDVA = 0;

	/**
	 * Values for the date and time pickers. Months are zero-based as DatePicker expects, while
	 * hours are 0 to 23.
	 */
	private int mStartYear;
	private int mStartMonth;
	private int mStartDay;
	private int mEndYear;
	private int mEndMonth;
	private int mEndDay;
	private int mStartHour;
	private int mStartMin;
	private int mEndHour;
	private int mEndMin;
	private static final String REMINDER_VALUE_SET = "REMINDER";
	/**
	 * Set to 3 by the cancel-meeting menu item and otherwise left at 0; showConfirmDialog treats 0
	 * as delete and 3 as cancel.
	 */
	int inviteeType = 0;
	/**
	 * Progress label read by callCalendarSync. saveAndSendInvitation sets it to the send or update
	 * text before the invitee-choice dialog can call callCalendarSync.
	 */
	String message = "";

	private static final String ADD_FILTER = "ADD_FILTER";
	private static final String ACTIVITY_ACTION = "ACTION";
	private static final String ACTION_EDIT_EVENT = "email_filters";
	Application mApplication;
	/**
	 * When true, the next sync thread calls handlePolicy before sending; mHandler sets it when
	 * retrying after a provisioning or sync-disabled error.
	 */
	boolean flg449 = false;
	/**
	 * Limits the retry in mHandler to one per activity instance, so a repeating error ends in the
	 * error dialog instead of looping.
	 */
	boolean policyRetried = false;
	/**
	 * Copy of isFinishing() taken in onPause, used by onDestroy to tell a finish from a system
	 * teardown.
	 */
	private boolean isFinish;
	/**
	 * URI string of the chosen notification tone, taken from the picker result or the stored
	 * event. When opening the picker, empty and "DEFAULT" are treated as no current tone.
	 */
	String ringTonePath = null;
	/**
	 * Which invitee field receives a contact lookup result: 0 required, 1 resource, 2 optional,
	 * matching the tags set in onCreate.
	 */
	int selectedInviteeType = 0;
	private static final int SEARCH_CORP_DIRECTORY = 11;
	/**
	 * -1 until the invitee-choice dialog is answered; 0 sends updates only to added and removed
	 * attendees, and any other value sends the update to everyone.
	 */
	int attendeesFilter = -1;
	private static final int START_DATE_PICKER = 7;
	private static final int START_TIME_PICKER = 8;
	private static final int END_DATE_PICKER = 9;
	private static final int END_TIME_PICKER = 10;
	private static final int CANCEL_MEETING = 6;
	private static final int MENU_SEARCH_OWA = 13;
	int pos = 0;
	String dispDateTime = "";

	ArrayList<String> nativeContacts = null;
	/**
	 * Recurrence layout shared with CalendarRecurrenceTypes: 0 type, 1 interval, 2 day of week, 3
	 * day in month, 4 instance, 5 month, 6 until, 7 occurrences, 8 start, 9 end. A null entry 0
	 * means no recurrence has been set up yet.
	 */
	String recurrenceDetails[] = new String[10];
	private static final int REQ_CODE_RECURRENCE = 12;
	/**
	 * Copy of the account id for the thread in saveAndSendEvent, which reads this field rather
	 * than the method parameter.
	 */
	private String accountID = null;
	Context curCont;
	String[] recurrenceArray = null;
	/**
	 * Partial wake lock held while a sync command runs. The worker threads acquire it, and
	 * mHandler releases it on any message if it is still held.
	 */
	private WakeLock wl;
	/**
	 * Wall-clock milliseconds at the last onPause, from which pause() measures how long the screen
	 * was away.
	 */
	long pauseTimeout = 0;
	/**
	 * Set by mReceiver when the screen turns off and cleared when it turns on; pause() picks
	 * between its two timeout rules with it and clears it.
	 */
	boolean flgScreen = false;
	String selRecur;
	/**
	 * Hour chosen by the caller for a new event, or -1 to default to the hour after the current
	 * one.
	 */
	int sel_hour = -1;
	/**
	 * Date of a new event as an eight-character "yyyyMMdd" string from the NEW_EVENT_DATE extra;
	 * setStartAndEndDates appends the time to it.
	 */
	String eventDate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The application context goes to CalculateDays and EventReminder, while currentContext
		// (the activity) is used for dialogs, DAOs and intents.
		curCont = getApplication();
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Cleared so that the first onResume after creation does not run the PIN check in pause().
		EASSync.flgOnPause = false;

		setContentView(R.layout.calendar_event_edit);
		recurrenceArray = getResources().getStringArray(R.array.recurrence_array);
		currentContext = this;
		mApplication = getApplication();
		// StringUtil.init must run before loadNativeContacts and getEventFromDB, which decrypt
		// stored fields through StringUtil; the matching kill is the last step of onCreate.
		try
		{
			StringUtil.init();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Must run before the adapter below is built, because the adapter is made from
		// nativeContacts.toArray().
		loadNativeContacts();
		// The reminder field also offers the fixed list built in onCreateContextMenu on a long
		// press.
		registerForContextMenu(findViewById(R.id.txtCalEditReminder));

		TextView lbl = (TextView) findViewById(R.id.lblCalendarEdit);

		lblInvitee = (TextView) findViewById(R.id.lblCalEditInvite);
		textSubject = (EditText) findViewById(R.id.txtCalEditSubject);
		textSubject.requestFocus();
		textSubject.setFocusable(true);
		textLocation = (EditText) findViewById(R.id.txtCalEditLocation);
		textNotes = (EditText) findViewById(R.id.txtCalEditNotes);
		textNotes.setNextFocusDownId(R.id.btnCalEditSaveonServer);
		editTxtStartDateTime = (EditText) findViewById(R.id.txtCalEditStartTime);
		editTxtEndDateTime = (EditText) findViewById(R.id.txtCalEditEndTime);
		editTxtStartHour = (EditText) findViewById(R.id.txtCalEditStartHour);
		editTxtEndHour = (EditText) findViewById(R.id.txtCalEditEndHour);
		editTxtReminder = (EditText) findViewById(R.id.txtCalEditReminder);
		editTxtRecurrence = (EditText) findViewById(R.id.txtCalEditRecurrence);
		chkBoxAllDayEvent = (CheckBox) findViewById(R.id.chckCalEditAllDayEvent);
		chkBoxInvitee = (CheckBox) findViewById(R.id.chckCalEditInvite);
		editTxtReq = (AutoCompleteCommaSeparatedView) findViewById(R.id.txtCalEditRequired);
		// Tags "0", "1" and "2" are parsed by listenerLookup into selectedInviteeType, which
		// onActivityResult uses to pick the field that receives the looked-up address.
		editTxtReq.setTag("0");
		ArrayAdapter nativeContactsAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line,
				nativeContacts.toArray());
		editTxtReq.setAdapter(nativeContactsAdapter);
		editTxtReq.setSingleLine();
		editTxtResource = (AutoCompleteCommaSeparatedView) findViewById(R.id.txtCalEditResource);
		editTxtResource.setTag("1");
		editTxtResource.setAdapter(nativeContactsAdapter);
		editTxtResource.setSingleLine();
		editTxtOptional = (AutoCompleteCommaSeparatedView) findViewById(R.id.txtCalEditOptional);
		editTxtOptional.setTag("2");
		editTxtOptional.setAdapter(nativeContactsAdapter);
		editTxtOptional.setSingleLine();
		lblStartTime = (TextView) findViewById(R.id.lblCalEditStartTime);
		lblEndTime = (TextView) findViewById(R.id.lblCalEditEndTime);
		lblReq = (TextView) findViewById(R.id.lblCalEditRequired);
		lblResource = (TextView) findViewById(R.id.lblCalEditResource);
		lblOptional = (TextView) findViewById(R.id.lblCalEditOptional);

		btnInvite = (Button) findViewById(R.id.btnCalEditInvitebyMail);
		btnSavePhone = (Button) findViewById(R.id.btnCalEditSaveonPhone);
		btnSaveServer = (Button) findViewById(R.id.btnCalEditSaveonServer);
		btnReset = (Button) findViewById(R.id.btnCalEditReset);
		txtTones = (Button) findViewById(R.id.txtCalEditTones);
		tglVibrate = (ToggleButton) findViewById(R.id.tglBtnCalEditVibrate);

		// Fills account, which the account-type check below, the menus and every save path read,
		// so it has to run before any of them.
		getAccountDetails();

		// Accounts of type 14 get no invitee checkbox or label, so those events are saved without
		// attendees unless the invitee extra or a directory search turns the fields on.
		if (account.getAccount_Type() == 14)
		{
			chkBoxInvitee.setVisibility(View.GONE);
			lblInvitee.setVisibility(View.GONE);
		}

		Bundle editBun = getIntent().getExtras();
		if (editBun != null)
		{
			serverId = editBun.getString("SERVERID");
			try
			{
				// getString returns null when the extra is absent, which is the value later checks
				// rely on to mean "no fetched notes".
				fetchNotes = editBun.getString("FETCH_NOTES");
			}
			catch (Exception excep)
			{

			}
			// Edit mode: the row is loaded first, and fillUpEventDetails then copies it into the
			// form and sets startTime, endTime and recurrenceDetails from it.
			if (serverId != null && !serverId.equals(""))
			{
				lbl.setText("Edit Event");
				getEventFromDB();
				fillUpEventDetails();
			}
			else
			{
				// A missing extra becomes "" so that later equals checks and getServerID treat it
				// as a new event.
				serverId = "";
				lbl.setText("New Event");
				editTxtReminder.setText("None");
				editTxtRecurrence.setText("Once");

				eventDate = editBun.getString("NEW_EVENT_DATE");

				// SEL_HOUR is read only when SEL_POS is true; otherwise setStartAndEndDates uses
				// the hour after the current one.
				if (editBun.getBoolean("SEL_POS"))
					sel_hour = editBun.getInt("SEL_HOUR");

				setStartAndEndDates();
			}
		}

		lbl.setVisibility(View.VISIBLE);
		// onDestroy writes INVITEE_CHECKED into this intent, so an activity recreated with the
		// same intent shows the invitee fields again.
		if (getIntent() != null && getIntent().getBooleanExtra("INVITEE_CHECKED", false))
		{
			setInviteeDetails();
		}
		chkBoxInvitee.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{

				if (chkBoxInvitee.isChecked())
				{
					setInviteeDetails();
				}
				else
				{
					unSetInviteeDetails();
				}
				chkBoxInvitee.requestFocusFromTouch();
			}
		});

		chkBoxAllDayEvent.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Hour fields are shown or hidden only for "Once", because a recurring event
				// already hides all date and time fields and unchecking must not bring them back.
				if (chkBoxAllDayEvent.isChecked())
				{
					if (editTxtRecurrence.getText().toString().equals("Once"))
					{
						editTxtStartHour.setVisibility(View.GONE);
						editTxtEndHour.setVisibility(View.GONE);
					}
				}
				else
				{
					if (editTxtRecurrence.getText().toString().equals("Once"))
					{
						editTxtStartHour.setVisibility(View.VISIBLE);
						editTxtEndHour.setVisibility(View.VISIBLE);
					}
				}
				chkBoxAllDayEvent.requestFocusFromTouch();
			}
		});

		btnSavePhone.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					saveEventOnPhone(AccountUtils.selectedAccount);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		btnSaveServer.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				log("btnsaveserver");
				// A confirmation is shown only when editing a stored event whose EDITABLE value is
				// "T" and no FETCH_NOTES text was passed in; otherwise the save starts at once.
				if (serverId != null && !serverId.equals("") && eventBeanPre != null && eventBeanPre.getEditableEvent().equals("T") && fetchNotes == null)
				{
					showConfirmation();
				}
				else
				{
					try
					{
						saveAndSendEvent(AccountUtils.selectedAccount);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});

		btnInvite.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					saveAndSendInvitation(AccountUtils.selectedAccount);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		btnReset.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Calls this class's no-argument showDialog, the discard confirmation, not
				// Activity.showDialog(int).
				showDialog();
			}
		});

		editTxtStartDateTime.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Activity.showDialog(int) builds the picker through onCreateDialog only the first
				// time for each id, then reuses it and refreshes it through onPrepareDialog.
				showDialog(START_DATE_PICKER);
				editTxtStartDateTime.requestFocusFromTouch();
			}
		});

		editTxtStartHour.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				showDialog(START_TIME_PICKER);
				editTxtStartHour.requestFocusFromTouch();
			}
		});

		editTxtEndDateTime.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				showDialog(END_DATE_PICKER);
				editTxtEndDateTime.requestFocusFromTouch();
			}
		});

		editTxtEndHour.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				showDialog(END_TIME_PICKER);
				editTxtEndHour.requestFocusFromTouch();
			}
		});

		tglVibrate.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				tglVibrate.requestFocusFromTouch();
			}
		});

		editTxtReminder.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// The dialog opens only on ACTION_UP, and returning true consumes every touch so
				// the field's own touch handling does not run; the click listener below covers
				// activation without touch.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					editTxtReminder.requestFocusFromTouch();
					showReminderDialog();
				}
				return true;
			}
		});

		editTxtReminder.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				editTxtReminder.requestFocusFromTouch();
				showReminderDialog();
			}
		});

		editTxtRecurrence.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					editTxtRecurrence.requestFocusFromTouch();
					showRecurrenceDialog();
				}
				return true;
			}
		});

		editTxtRecurrence.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				editTxtRecurrence.requestFocusFromTouch();
				showRecurrenceDialog();
			}
		});

		txtTones.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
				// The picker opens on the current tone unless none has been chosen or the stored
				// value is "DEFAULT"; the choice comes back under REQ_CODE_RINGTONE.
				if (ringTonePath != null && !ringTonePath.equals("") && !ringTonePath.equals("DEFAULT"))
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringTonePath));
				else
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
				startActivityForResult(intent, REQ_CODE_RINGTONE);
			}
		});

		txtTones.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				// uri is never assigned, so a long press always opens the picker with nothing
				// preselected.
				String uri = null;
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
				if (uri != null)
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(uri));
				else
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
				startActivityForResult(intent, REQ_CODE_RINGTONE);
				return true;
			}
		});
		// Pairs with the init at the start of onCreate.
		StringUtil.kill();
	}

	/**
	 * Warns with the notes string resource before a server save of an editable event. OK runs
	 * saveAndSendEvent; the dialog has no negative button, so dismissing it is the only way to
	 * skip the save.
	 */
	void showConfirmation()
	{

		AlertDialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Warning").setMessage(R.string.notes).setPositiveButton(
						android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								try
								{
									saveAndSendEvent(AccountUtils.selectedAccount);

								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}).create();
		dialog.show();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// flgInsideApp is cleared only when the activity is destroyed without finishing, judged by
		// the isFinishing() value recorded in the last onPause.
		if (!(isFinish))
		{
			StringUtil.flgInsideApp = false;
		}
		try
		{
			// unregisterReceiver throws when the receiver is not registered, which happens after
			// the back key or reset paths have already unregistered it.
			unregisterReceiver(mReceiver);
		}
		catch (Exception e)
		{

		}
		// Saved into the intent so that a recreation from the same intent can restore the invitee
		// fields in onCreate.
		if (chkBoxInvitee.isChecked())
			getIntent().putExtra("INVITEE_CHECKED", true);
		else
			getIntent().putExtra("INVITEE_CHECKED", false);
		try
		{
			StringUtil.kill();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		// Writes the picked date over the first eight characters of startTime and keeps the time
		// part. For example, month index 2 and day 5 produce "…0305" as the date's month and day;
		// the field shows the locale date format.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			formatter1 = new SimpleDateFormat("MM-dd-yyyy");
			formatter2 = new SimpleDateFormat("yyyyMMdd");

			mStartYear = year;
			mStartMonth = monthOfYear;
			mStartDay = dayOfMonth;
			cal = Calendar.getInstance();
			cal.set(mStartYear, mStartMonth, mStartDay);
			dispDateTime = formatter1.format(cal.getTime());
			editTxtStartDateTime.setText(DateFormat.getDateFormat(currentContext).format(cal.getTime()));
			dispDateTime = null;
			dispDateTime = formatter2.format(cal.getTime());
			startTime = startTime.replace(startTime.substring(0, 8), dispDateTime);

			formatter1 = null;
			formatter2 = null;
			dispDateTime = null;
			cal = null;

			// Moving the start past the end pushes the end to thirty minutes after the start.
			adjustEndDateTime();
		}
	};

	private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		// Unlike the start listeners, this does not call adjustEndDateTime, so an end date before
		// the start is only caught by validateDetails at save time.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			formatter1 = new SimpleDateFormat("MM-dd-yyyy");
			formatter2 = new SimpleDateFormat("yyyyMMdd");
			mEndYear = year;
			mEndMonth = monthOfYear;
			mEndDay = dayOfMonth;
			cal = Calendar.getInstance();
			cal.set(mEndYear, mEndMonth, mEndDay);
			dispDateTime = formatter1.format(cal.getTime());
			editTxtEndDateTime.setText(DateFormat.getDateFormat(currentContext).format(cal.getTime()));
			dispDateTime = null;
			dispDateTime = formatter2.format(cal.getTime());
			endTime = endTime.replace(endTime.substring(0, 8), dispDateTime);

			formatter1 = null;
			formatter2 = null;
			cal = null;
			dispDateTime = null;
		}
	};

	private TimePickerDialog.OnTimeSetListener mStartTimeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		// hourOfDay runs from 0 to 23. For 14:05 the field shows "02:05 PM" and the time part of
		// startTime becomes "140500"; substring(9) is the whole time part being replaced.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			mStartHour = hourOfDay;
			mStartMin = minute;

			formatter2 = new SimpleDateFormat("hh:mm aaa");
			formatter1 = new SimpleDateFormat("HHmmss");

			cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, 0);
			dispDateTime = formatter2.format(cal.getTime());
			editTxtStartHour.setText(dispDateTime);
			dispDateTime = null;
			dispDateTime = formatter1.format(cal.getTime());
			startTime = startTime.replace(startTime.substring(9), dispDateTime);

			formatter1 = null;
			formatter2 = null;
			cal = null;
			dispDateTime = null;
			adjustEndDateTime();
		}
	};

	private TimePickerDialog.OnTimeSetListener mEndTimeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		// Same as the start time listener but for endTime, and without the end adjustment.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			mEndHour = hourOfDay;
			mEndMin = minute;

			formatter2 = new SimpleDateFormat("hh:mm aaa");
			formatter1 = new SimpleDateFormat("HHmmss");

			cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, 0);
			dispDateTime = formatter2.format(cal.getTime());
			editTxtEndHour.setText(dispDateTime);
			dispDateTime = null;
			dispDateTime = formatter1.format(cal.getTime());
			endTime = endTime.replace(endTime.substring(9), dispDateTime);

			formatter2 = null;
			formatter1 = null;
			cal = null;
			dispDateTime = null;
		}
	};

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case START_DATE_PICKER:
			{
				mStartYear = Integer.parseInt(startTime.substring(0, 4));
				mStartMonth = Integer.parseInt(startTime.substring(4, 6));
				mStartMonth--;
				mStartDay = Integer.parseInt(startTime.substring(6, 8));

				dialog = new DatePickerDialog(this, mStartDateSetListener, mStartYear, mStartMonth, mStartDay);
				break;
			}
			case START_TIME_PICKER:
			{
				mStartHour = Integer.parseInt(startTime.substring(9, 11));
				mStartMin = Integer.parseInt(startTime.substring(11, 13));

				dialog = new TimePickerDialog(this, mStartTimeSetListener, mStartHour, mStartMin, false);
				break;
			}
			case END_DATE_PICKER:
			{
				mEndYear = Integer.parseInt(endTime.substring(0, 4));
				mEndMonth = Integer.parseInt(endTime.substring(4, 6));
				mEndMonth--;
				mEndDay = Integer.parseInt(endTime.substring(6, 8));
				dialog = new DatePickerDialog(this, mEndDateSetListener, mEndYear, mEndMonth, mEndDay);
				break;
			}
			case END_TIME_PICKER:
			{
				mEndHour = Integer.parseInt(endTime.substring(9, 11));
				mEndMin = Integer.parseInt(endTime.substring(11, 13));
				Log.d("calendar event", "............onCreateDialog........mEndHour............" + mEndHour);
				Log.d("calendar event", "............onCreateDialog..........mEndMin.........." + mEndMin);
				dialog = new TimePickerDialog(this, mEndTimeSetListener, mEndHour, mEndMin, false);
				break;
			}
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
			case START_DATE_PICKER:
			{
				dialog.setTitle(R.string.label_date);
				((DatePickerDialog) dialog).updateDate(mStartYear, mStartMonth, mStartDay);
				break;
			}
			case START_TIME_PICKER:
			{
				dialog.setTitle(R.string.label_date);
				((TimePickerDialog) dialog).updateTime(mStartHour, mStartMin);
				break;
			}
			case END_DATE_PICKER:
			{
				dialog.setTitle(R.string.label_date);
				((DatePickerDialog) dialog).updateDate(mEndYear, mEndMonth, mEndDay);
				break;
			}
			case END_TIME_PICKER:
			{
				dialog.setTitle(R.string.label_date);
				((TimePickerDialog) dialog).updateTime(mEndHour, mEndMin);
				break;
			}
		}
	}

	private void adjustEndDateTime()
	{
		lSTime = CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(startTime);
		lETime = CalculateDays.instance(currentContext).convertYYYYMMDDHHMMSS_Millisecond(endTime);

		if (lSTime > lETime)
		{
			log("Updating the end date");

			lETime = lSTime + (30 * 60 * 1000);
			formatter1 = new SimpleDateFormat("MM-dd-yyyy");
			formatter2 = new SimpleDateFormat("hh:mm aaa");
			cal = Calendar.getInstance();
			cal.setTimeInMillis(lETime);
			dispDateTime = formatter1.format(cal.getTime());
			editTxtEndDateTime.setText(DateFormat.getDateFormat(currentContext).format(cal.getTime()));
			dispDateTime = null;
			dispDateTime = formatter2.format(cal.getTime());
			editTxtEndHour.setText(dispDateTime);
			endTime = CalculateDays.instance(currentContext).convertMilliSecond_YYYYMMDDHHMMSS(lETime);
			mEndHour = Integer.parseInt(endTime.substring(9, 11));
			mEndMin = Integer.parseInt(endTime.substring(11, 13));
			dispDateTime = null;

			formatter1 = null;
			formatter2 = null;
			cal = null;
		}
	}

	private void showReminderDialog()
	{
		final String reminderArray[] = getResources().getStringArray(R.array.reminder_array);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(reminderArray, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				dialog.cancel();
				editTxtReminder.setText(reminderArray[item]);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showRecurrenceDialog()
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(recurrenceArray, getRecurrencePos(), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				editTxtRecurrence.setText(recurrenceArray[item]);
				if (editTxtRecurrence.getText().toString().equals("Once"))
				{
					editTxtStartDateTime.setVisibility(View.VISIBLE);
					editTxtStartHour.setVisibility(View.VISIBLE);
					editTxtEndDateTime.setVisibility(View.VISIBLE);
					editTxtEndHour.setVisibility(View.VISIBLE);
					lblStartTime.setVisibility(View.VISIBLE);
					lblEndTime.setVisibility(View.VISIBLE);
				}
				else
				{
					editTxtStartDateTime.setVisibility(View.GONE);
					editTxtStartHour.setVisibility(View.GONE);
					editTxtEndDateTime.setVisibility(View.GONE);
					editTxtEndHour.setVisibility(View.GONE);
					lblStartTime.setVisibility(View.GONE);
					lblEndTime.setVisibility(View.GONE);
				}
				if (!(item <= 0))
				{
					Intent iRec = new Intent(currentContext, CalendarRecurrenceTypes.class);
					iRec.putExtra("REC_TYPE", recurrenceArray[item]);
					iRec.putExtra("REC_SDATE", startTime);
					iRec.putExtra("REC_EDATE", endTime);
					if (recurrenceDetails[0] != null)
						iRec.putExtra("REC_DETAILS", recurrenceDetails);
					startActivityForResult(iRec, REQ_CODE_RECURRENCE);
				}
				dialog.cancel();

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private int getRecurrencePos()
	{
		pos = 0;
		selRecur = editTxtRecurrence.getText().toString().trim();
		for (pos = 0; (pos < recurrenceArray.length) && !recurrenceArray[pos].equals(selRecur); pos++)
			;
		selRecur = null;
		return pos;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		AlertDialog dialog;
		boolean flag;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				try
				{
					// The screen receiver is removed before the dialog and registered again if the
					// user answers No.
					unregisterReceiver(mReceiver);
				}
				catch (Exception e)
				{

				}
				flag = checkMissingInfo();
				if (flag)
				{
					dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
							"Warning").setMessage(R.string.discard)
							.setPositiveButton("Yes", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									setResult(RESULT_OK);
									finish();
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
									registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
								}
							}).create();
					dialog.show();
					return true;
				}
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	private void loadNativeContacts()
	{
		ContactDAO cnd = new ContactDAO(this);
		try
		{
			Uri mContacts = Contacts.ContactMethods.CONTENT_URI;
			String[] projection = new String[] { Contacts.ContactMethods.PERSON_ID, Contacts.People.NAME,
					Contacts.ContactMethods.KIND, Contacts.ContactMethods.DATA
			};
			String selection = Contacts.ContactMethods.KIND + "=" + Contacts.KIND_EMAIL;
			Cursor managedCursor = managedQuery(mContacts, projection, selection, null,
					"person ASC");
			nativeContacts = new ArrayList<String>();
			if (managedCursor.moveToFirst())
			{
				int emailColumn = managedCursor.getColumnIndex(Contacts.ContactMethods.DATA);
				do
				{
					String name = managedCursor
							.getString(managedCursor.getColumnIndex(Contacts.People.NAME));
					String email = managedCursor.getString(emailColumn);
					email = name + " " + email;
					if (!nativeContacts.contains(email))
						nativeContacts.add(email);
				} while (managedCursor.moveToNext());
			}
			if (managedCursor != null)
			{
				stopManagingCursor(managedCursor);
				managedCursor.close();
			}

			// The table name is suffixed with AccountUtils.ihashCode(), the same per-account
			// naming used for the account, settings and calendar tables below.
			String tableNameCE = "DB_EAS_CONTACT_REFERENCE" + AccountUtils.ihashCode();
			managedCursor = cnd.selectActiveContact(tableNameCE);
			if (managedCursor.moveToFirst())
			{
				do
				{
					String name, email;
					String sEmail = StringUtil.AESDecription(managedCursor.getString(
							managedCursor.getColumnIndex("EMAIL1"))).trim();
					name = managedCursor.getString(
							managedCursor.getColumnIndex("FNAME")).trim()
							+ " "
							+ managedCursor.getString(
									managedCursor.getColumnIndex("MNAME")).trim()
							+ " "
							+ managedCursor.getString(
									managedCursor.getColumnIndex("LNAME")).trim();
					email = name.trim() + " " + sEmail;

					if (sEmail.length() > 0)
					{
						if (!nativeContacts.contains(email))
							nativeContacts.add(email);
					}

					sEmail = StringUtil.AESDecription(managedCursor.getString(
							managedCursor.getColumnIndex("EMAIL2"))).trim();
					email = name.trim() + " " + sEmail;

					if (sEmail.length() > 0)
					{
						if (!nativeContacts.contains(email))
							nativeContacts.add(email);
					}

					sEmail = StringUtil.AESDecription(managedCursor.getString(
							managedCursor.getColumnIndex("EMAIL2"))).trim();
					email = name.trim() + " " + sEmail;

					if (sEmail.length() > 0)
					{
						if (!nativeContacts.contains(email))
							nativeContacts.add(email);
					}
				} while (managedCursor.moveToNext());
			}
			if (managedCursor != null)
				managedCursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cnd != null)
			{
				cnd.close();
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		if (v.getId() == R.id.txtCalEditReminder)
		{
			menu.clear();
			menu.clearHeader();
			menu.add(0, 0, 0, "None");
			menu.add(0, 1, 0, "On Time");
			menu.add(0, 2, 0, "5 mins");
			menu.add(0, 3, 0, "10 mins");
			menu.add(0, 4, 0, "15 mins");
			menu.add(0, 5, 0, "30 mins");
			menu.add(0, 6, 0, "1 hour");
			menu.add(0, 7, 0, "2 hours");
			menu.add(0, 8, 0, "3 hours");
			menu.add(0, 9, 0, "4 hours");
			menu.add(0, 10, 0, "8 hours");
			menu.add(0, 11, 0, "0.5 day");
			menu.add(0, 12, 0, "1 day");
			menu.add(0, 13, 0, "2 days");
			menu.add(0, 14, 0, "3 days");
			menu.add(0, 15, 0, "1 week");
			menu.add(0, 16, 0, "2 weeks");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 0:
				editTxtReminder.setText(item.getTitle().toString());
				break;
			case 1:
				editTxtReminder.setText(item.getTitle().toString());
				break;
			case 2:
				editTxtReminder.setText(item.getTitle().toString());
				break;
			case 3:
				editTxtReminder.setText(item.getTitle().toString());
				break;
			case 4:
				editTxtReminder.setText(item.getTitle().toString());
				break;
			case 5:
				editTxtReminder.setText(item.getTitle().toString());
				break;
			case 6:
				editTxtReminder.setText(item.getTitle().toString());
				break;
			case 7:
				editTxtReminder.setText(item.getTitle().toString());
				break;
			case 8:
				editTxtReminder.setText(item.getTitle().toString());
				break;
			case 9:
				editTxtReminder.setText(item.getTitle().toString());
				break;
			case 10:
				editTxtReminder.setText(item.getTitle().toString());
				break;
			case 11:
				editTxtReminder.setText(item.getTitle().toString());
				break;
			case 12:
				editTxtReminder.setText(item.getTitle().toString());
				break;
			case 13:
				editTxtReminder.setText(item.getTitle().toString());
				break;
			case 14:
				editTxtReminder.setText(item.getTitle().toString());
				break;
			case 15:
				editTxtReminder.setText(item.getTitle().toString());
				break;
			case 16:
				editTxtReminder.setText(item.getTitle().toString());
				break;
			default:
				this.finish();
		}
		return true;

	}

	private void setStartAndEndDates()
	{
		this.startTime = eventDate;

		int iHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The default is the hour after the current one; hour 24 rolls over into the next day below.
		iHour++;

		if (sel_hour != -1)
			iHour = sel_hour;

		log("iHour::" + iHour);

		startTime = startTime + "T";

		if (iHour < 10)
			startTime = startTime + "0";

		startTime = startTime + iHour;
		startTime = startTime + "0000";
		startTime = CalculateDays.instance(curCont).convertMilliSecond_YYYYMMDDHHMMSS(CalculateDays.instance(curCont).convertYYYYMMDDHHMMSS_Millisecond(startTime)).substring(0, 15);

		// The end keeps the start's date and hour (the first 11 characters) and sets the minutes
		// to 30.
		endTime = startTime.substring(0, 11);
		endTime = endTime + "3000";

		// The hour fields show the text from index 11 of getEventViewTime's result.
		dispDateTime = CalculateDays.instance(curCont).getEventViewTime(startTime);
		editTxtStartDateTime.setText(getFormattedDateFromString(startTime));
		editTxtStartHour.setText(dispDateTime.substring(11));
		dispDateTime = null;

		dispDateTime = CalculateDays.instance(curCont).getEventViewTime(endTime);
		editTxtEndDateTime.setText(getFormattedDateFromString(endTime));
		editTxtEndHour.setText(dispDateTime.substring(11));
		dispDateTime = null;
	}

	private String getFormattedDateFromString(String strDate)
	{
		int iYear = Integer.parseInt(strDate.substring(0, 4));
		int iMonth = Integer.parseInt(strDate.substring(4, 6));
		iMonth--;
		int iDate = Integer.parseInt(strDate.substring(6, 8));

		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.YEAR, iYear);
		cal.set(Calendar.MONTH, iMonth);
		cal.set(Calendar.DAY_OF_MONTH, iDate);

		return (DateFormat.getDateFormat(currentContext).format(cal.getTime()));
	}

	void pause()
	{
		AccountDAO acd = new AccountDAO(this);
		Cursor mAccountCursor = null;
		try
		{
			String tableName = "DB_EAS_ACCOUNT" + AccountUtils.ihashCode();
			mAccountCursor = acd.select(this, tableName);
			mAccountCursor.moveToFirst();
			String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));

			long timeout = 0;
			String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));

			if (iInactivity_timeout > 0)
			{
				if (sServerType.equals("2.5"))
					timeout = (iInactivity_timeout * 60 * 1000);
				else
					timeout = (iInactivity_timeout * 1000);
			}
			else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)
				timeout = (iPromptPin * 60 * 1000);

			mAccountCursor.close();

			Calendar cal = Calendar.getInstance();
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
			// After the screen was turned off, only the elapsed time counts, under the inactivity
			// rule or, when INACTIVE_TIME is -1, under the REMEMBER_PIN rule.
			if (flgScreen)
			{
				flgScreen = false;
				if ((iInactivity_timeout > 0 && timeVariant >= timeout)
						|| (iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)))
				{
					// Flags shared with EASSync are set before the PIN screen starts; its result
					// comes back as request code 25.
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			}
			else
			{
				// Without a screen-off, REMEMBER_PIN 0 always prompts, 24 prompts when LAST_LOGIN
				// differs from today's day-of-month number (for example "14" against 15), and 1, 3
				// or 5 prompt once the timeout has passed.
				if (iPromptPin == 0
						|| (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DATE))))
						|| (timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)))
				{
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (mAccountCursor != null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if (acd != null)
				acd.close();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		isFinish = isFinishing();
		EASSync.flgOnPause = true;

		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		try
		{
			unregisterReceiver(mWipeReceiver);
		}
		catch (Exception e)
		{

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		IntentFilter filterwipe = new IntentFilter("com.galmeren.eas.remotewipe");
		registerReceiver(mWipeReceiver, filterwipe);

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);

		if (EASSync.flgOnPause)
		{
			EASSync.flgOnPause = false;
			pause();
		}
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
			{
				flgScreen = true;
			}
			else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
			{
				flgScreen = false;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		try
		{
			EASSync.flgOnPause = false;
			if (PolicyHandler.flgWipe)
			{
				try
				{
					unregisterReceiver(mReceiver);
				}
				catch (Exception excep)
				{

				}
				finish();
			}
			else
			{

				switch (requestCode)
				{

					case REQ_CODE_START_DATE_TIME:
						if (intent != null)
						{
							Bundle extras = intent.getExtras();
							editTxtStartDateTime.setText(extras
									.getString(DATE_FORMAT_DISPLAY));
							startTime = extras.getString(DATE_FORMAT_STORE);
						}
						break;
					case REQ_CODE_END_DATE_TIME:
						if (intent != null)
						{
							Bundle extras = intent.getExtras();
							editTxtEndDateTime.setText(extras
									.getString(DATE_FORMAT_DISPLAY));
							endTime = extras.getString(DATE_FORMAT_STORE);
						}
						break;
					// The progress screen started with code 2 returns nothing to handle.
					case 2:
						break;
					case REQ_CODE_REMINDER:
						if (intent != null)
						{
							Bundle extras = intent.getExtras();
							editTxtReminder.setText(extras.getString(REMINDER_VALUE_SET));
						}
						break;
					case REQ_CODE_LOOKUP:
						if (intent != null)
						{
							String addedValue = intent.getStringExtra(ADD_FILTER);
							// The looked-up address is appended to the chosen field, with a comma
							// added unless the field is empty or already ends in ',' or ';'. With
							// "A" in the field and "B" returned, the field becomes "A,B" and the
							// cursor moves to the end.
							if (addedValue != null && addedValue.length() > 0)
							{
								String invitees;
								Spannable spanText;
								switch (selectedInviteeType)
								{
									case 0:
										invitees = editTxtReq.getText().toString();
										if (!invitees.endsWith(";") && !invitees.endsWith(",") && invitees.length() != 0)
											invitees = invitees + ",";
										editTxtReq.setText(invitees + addedValue);
										spanText = editTxtReq.getText();
										Selection.setSelection(spanText, spanText.length());
										break;
									case 1:
										invitees = editTxtResource.getText().toString();
										if (!invitees.endsWith(";") && !invitees.endsWith(",") && invitees.length() != 0)
											invitees = invitees + ",";
										editTxtResource.setText(invitees + addedValue);
										spanText = editTxtResource.getText();
										Selection.setSelection(spanText, spanText.length());
										break;
									case 2:
										invitees = editTxtOptional.getText().toString();
										if (!invitees.endsWith(";") && !invitees.endsWith(",") && invitees.length() != 0)
											invitees = invitees + ",";
										editTxtOptional.setText(invitees + addedValue);
										spanText = editTxtOptional.getText();
										Selection.setSelection(spanText, spanText.length());
										break;

								}
							}
						}
						break;

					case REQ_CODE_RINGTONE:
						if (intent != null)
						{
							if (resultCode == RESULT_OK)
							{
								// A null picked URI, for example when no tone is chosen, leaves
								// the previous ringTonePath in place.
								Uri uri = (Uri) intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
								if (uri != null)
								{
									ringTonePath = uri.toString();
								}
							}
						}
						break;
					case REQ_CODE_RECURRENCE:
						log("REQ_CODE_RECURRENCE");
						if (resultCode == RESULT_OK)
						{
							if (intent != null)
							{
								log("RESULT_OK");
								// The recurrence screen returns the whole details array, including
								// the start and end it settled on in entries 8 and 9, which
								// replace startTime and endTime.
								recurrenceDetails = intent.getStringArrayExtra("REC_DETAILS");
								startTime = recurrenceDetails[8];
								endTime = recurrenceDetails[9];
								log("occ Count::" + recurrenceDetails[7]);
							}
						}
						else if (recurrenceDetails[0] == null)
							editTxtRecurrence.setText("Once");
						editTxtRecurrence.requestFocusFromTouch();
						break;
					case 25:
						// Result of the PIN screen: only a wipe flagged during it finishes the
						// activity.
						if (PolicyHandler.flgWipe)
						{
							try
							{
								unregisterReceiver(mReceiver);
							}
							catch (Exception excep)
							{

							}
							finish();
						}
						break;
					// Unknown request codes finish the activity.
					default:
						this.finish();
				}
			}
		}
		catch (Exception excep)
		{
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (account.getAccount_Type() != 14 && account.getAccount_Type() != 17)
		{
			MenuItem item = menu.findItem(SEARCH_CORP_DIRECTORY);
			item.setEnabled(true);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (eventBeanPre != null)
		{
			if (eventBeanPre.getMeetingStatus().equals("0"))
				menu.add(0, DELETE_EVENT, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
			else
				menu.add(0, CANCEL_MEETING, 0, R.string.calevent_cancel).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		}

		if (account.getAccount_Type() != 14 && account.getAccount_Type() != 17)
		{
			menu.add(0, SEARCH_CORP_DIRECTORY, 0, R.string.search_corp_dir).setIcon(android.R.drawable.ic_menu_search);
		}

		if (!account.getServerType().equals("2.5"))
		{
			menu.add(0, MENU_SEARCH_OWA, 0, "Search OWA Contacts").setIcon(android.R.drawable.ic_menu_search);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case DELETE_EVENT:
				showConfirmDialog();
				break;

			case CANCEL_MEETING:
				inviteeType = 3;
				showConfirmDialog();
				break;

			case SEARCH_CORP_DIRECTORY:
			{
				chkBoxInvitee.setChecked(true);
				setInviteeDetails();
				Intent intent = new Intent(currentContext, SearchGAL.class);
				selectedInviteeType = 0;
				if (editTxtResource.isFocused())
				{
					selectedInviteeType = 1;
				}
				else if (editTxtOptional.isFocused())
				{
					selectedInviteeType = 2;
				}
				else
				{
					editTxtReq.requestFocus();
				}

				intent.putExtra(ACTIVITY_ACTION, ACTION_EDIT_EVENT);
				startActivityForResult(intent, REQ_CODE_LOOKUP);
				break;
			}
			case MENU_SEARCH_OWA:
			{
				chkBoxInvitee.setChecked(true);
				setInviteeDetails();
				Intent inte = new Intent(currentContext, SearchGAL.class);
				selectedInviteeType = 0;
				if (editTxtResource.isFocused())
				{
					selectedInviteeType = 1;
				}
				else if (editTxtOptional.isFocused())
				{
					selectedInviteeType = 2;
				}
				else
				{
					editTxtReq.requestFocus();
				}
				// Same flow as the directory search, with the extra "CLASS" set to "OWA" for
				// SearchGAL.
				inte.putExtra("CLASS", "OWA");
				inte.putExtra(ACTIVITY_ACTION, ACTION_EDIT_EVENT);
				startActivityForResult(inte, REQ_CODE_LOOKUP);
				break;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void showConfirmDialog()
	{
		String message = "";
		if (inviteeType == 0)
			message = getString(R.string.delete_event_confirm);
		else if (inviteeType == 3)
			message = getString(R.string.cancel_event_confirm);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warning");
		builder.setIcon(android.R.drawable.ic_dialog_alert).setMessage(message).setCancelable(false)
				.setPositiveButton(getString(R.string.ok_button),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{

								if (inviteeType == 0)
								{
									deleteEvent(AccountUtils.selectedAccount);
									setResult(RESULT_OK);
									finish();
								}
								else
								{
									setResult(RESULT_OK);
									sendCancelInvitation(AccountUtils.selectedAccount);
								}
							}
						}).setNegativeButton(getString(R.string.cancel_button),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	Handler mSyncNowLabelHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			if (!(EASSync.mIsProgressBarCancelled))
				ProgressView.mHandler.sendEmptyMessage(msg.what);
		}
	};

	void showDialog()
	{
		AlertDialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
				"Warning").setMessage(R.string.discard).setPositiveButton("Yes",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						try
						{
							unregisterReceiver(mReceiver);
						}
						catch (Exception e)
						{

						}
						finish();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		}).create();
		dialog.show();
	}

	private void deleteEvent(String accountID)
	{
		CalendarDAO cld = new CalendarDAO(currentContext);
		try
		{
			StringUtil.init();
			if (eventBeanPre.getEventStatus().equals("1"))
			{
				String tablenames = "DB_EAS_CALENDAR_TEMP" + AccountUtils.ihashCode(accountID);
				cld.delLocalEvent(tablenames, "SERVERID", eventBeanPre.getServerID());
				cld.deleteCalendarEvent(eventBeanPre.getServerID(), accountID);
			}
			else if (eventBeanPre.getEventStatus().equals("2"))
			{
				cld.updateOfflineType(eventBeanPre.getServerID(), "Delete", account.getEmailAddress());
				cld.deleteCalendarEvent(eventBeanPre.getServerID(), accountID);
			}
			else
			{
				cld.addUpdateOfflineEvent(eventBeanPre, "Delete", true, accountID);
				cld.deleteCalendarEvent(eventBeanPre.getServerID(), accountID);
			}
			if (!eventBeanPre.getReminder().equals(""))
				EventReminder.instance(curCont).deleteReminder(eventBeanPre.getServerID(), accountID);
			CalendarUtil.bufferStartDate = "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cld != null)
				cld.close();
			StringUtil.kill();
		}
	}

	/**
	 * Start and end are first converted to GMT strings on eventBeanPre. The event is then removed
	 * locally, and a background thread sends the cancellation. Command 150 goes out only when the
	 * event had attendees; either way the follow-up sync comes from mHandler.
	 */
	private void sendCancelInvitation(final String accountID)
	{
		// eventBeanPre was loaded in local time; converting it first means the offline record
		// written by deleteEvent and the cancellation command both carry the GMT form.
		eventBeanPre.setStartDateTime(CalculateDays.instance(curCont).convertTimeL_G_L(
				eventBeanPre.getlongStartDateTime(), true));
		eventBeanPre.setEndDateTime(CalculateDays.instance(curCont).convertTimeL_G_L(
				eventBeanPre.getlongEndDateTime(), true));

		// The event is removed on the device before the network work starts, so it is gone locally
		// even if sending fails.
		deleteEvent(accountID);
		Intent i = new Intent(getApplicationContext(), ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.dialog_cancel));
		startActivityForResult(i, 2);

		new Thread()
		{
			@Override
			public void run()
			{

				// Runs on the worker thread; the wake lock is released by mHandler, or directly on
				// the wipe and error paths.
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
				wl.acquire();
				final Message msgObj = new Message();
				Bundle data = new Bundle();
				try
				{
					if (flg449)
					{
						flg449 = false;
						EASController.getInstance(mApplication, account.getEmailAddress()).handlePolicy(account, mSyncNowLabelHandler);
					}
					if (PolicyHandler.flgWipe)
					{
						wl.release();
						finishActivity(2);
						data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
						msgObj.setData(data);
						msgObj.what = 0;
						mHandler.sendMessage(msgObj);
					}
					else
					{
						// The cancellation (command 150) goes to the stored attendee list, and its
						// reply to mHandler starts the follow-up calendar sync.
						if (!eventBeanPre.getAttendees().equals(""))
						{
							AccountUtils.Manualsyncruning.put(account.getEmailAddress(), true);

							SyncCommand cmd = new SyncCommand();
							cmd.account = account;
							cmd.handler = mHandler;
							cmd.context = currentContext;
							cmd.app = getApplication();
							cmd.cmdType = 150;
							cmd.eventbean = eventBeanPre;
							cmd.inviteeType = inviteeType;
							cmd.data = eventBeanPre.getAttendees();
							cmd.progressHandler = mSyncNowLabelHandler;
							SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
						}
						else
						{
							// No one to tell: go on to the follow-up sync as after a sent cancellation.
							mHandler.sendEmptyMessage(150);
						}
					}

				}
				catch (EASException excep)
				{
					wl.release();
					finishActivity(2);
					data.putString("errMsg", excep.getMessage());
					msgObj.setData(data);
					msgObj.what = 0;
					mHandler.sendMessage(msgObj);
				}
			}
		}.start();
	}

	private void getEventFromDB()
	{
		CalendarDAO cld = new CalendarDAO(currentContext);
		try
		{
			String tableName = "DB_EAS_CALENDAR_MAIN" + AccountUtils.ihashCode();
			mCursor = cld.selectEventById(tableName, "SERVERID", serverId);

			if (mCursor != null)
			{
				if (mCursor.moveToFirst())
				{
					eventBeanPre = new EventBean();
					eventBeanPre.setTitle(mCursor.getString(mCursor.getColumnIndexOrThrow("TITLE")));
					eventBeanPre.setServerID(mCursor.getString(mCursor.getColumnIndexOrThrow("SERVERID")));
					eventBeanPre.setTimeZone(mCursor.getString(mCursor.getColumnIndexOrThrow("TIMEZONE")));
					eventBeanPre.setStartDateTime(mCursor.getString(mCursor.getColumnIndexOrThrow("STARTTIME")));
					eventBeanPre.setUID(mCursor.getString(mCursor.getColumnIndexOrThrow("USERID")));
					eventBeanPre.setOrganizerName(StringUtil.AESDecription(mCursor.getString(mCursor.getColumnIndexOrThrow("ORGANIZER_NAME")))); // Decrypt field
					eventBeanPre.setOrganizerEmail(StringUtil.AESDecription(mCursor.getString(mCursor.getColumnIndexOrThrow("ORGANIZER_EMAIL")))); // Decrypt field
					eventBeanPre.setEndDateTime(mCursor.getString(mCursor.getColumnIndexOrThrow("ENDTIME")));
					eventBeanPre.setRecurType(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_TYPE")));
					eventBeanPre.setRecurInterval(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_INTERVAL")));
					eventBeanPre.setRecurOccurence(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
					eventBeanPre.setRecurDayOFWeek(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
					eventBeanPre.setRecurDayInMonth(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
					eventBeanPre.setRecurInstance(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_INSTANCE")));
					eventBeanPre.setRecurMonth(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_MONTH")));
					eventBeanPre.setRecurUntil(mCursor.getString(mCursor.getColumnIndexOrThrow("RECUR_UNTIL")));
					eventBeanPre.setAllDayEvent(Integer.toString(mCursor.getInt(mCursor.getColumnIndexOrThrow("ALL_DAY"))));
					eventBeanPre.setReminder(mCursor.getString(mCursor.getColumnIndexOrThrow("REMINDER")));
					eventBeanPre.setMeetingStatus(Integer.toString(mCursor.getInt(mCursor.getColumnIndexOrThrow("MEETING_STATUS"))));
					eventBeanPre.setAttendees(StringUtil.AESDecription(mCursor.getString(mCursor.getColumnIndexOrThrow("ATTENDEES")))); // Decrypt field
					eventBeanPre.setLocation(StringUtil.AESDecription(mCursor.getString(mCursor.getColumnIndexOrThrow("LOCATION")))); // Decrypt field
					eventBeanPre.setTimeStamp(mCursor.getString(mCursor.getColumnIndexOrThrow("TIMESTAMP")));
					eventBeanPre.setNotes(StringUtil.AESDecription(mCursor.getString(mCursor.getColumnIndexOrThrow("NOTES")))); // Decrypt field
					eventBeanPre.setSensitivity(mCursor.getString(mCursor.getColumnIndexOrThrow("SENSITIVITY")));
					eventBeanPre.setBusyStatus(mCursor.getString(mCursor.getColumnIndexOrThrow("BUSY_STATUS")));
					eventBeanPre.setEventStatus(mCursor.getString(mCursor.getColumnIndexOrThrow("EVENT_STATUS")));
					eventBeanPre.setEditableEvent(mCursor.getString(mCursor.getColumnIndexOrThrow("EDITABLE")));
					eventBeanPre.setEventTone(mCursor.getString(mCursor.getColumnIndexOrThrow("EVENT_TONE")));
					eventBeanPre.setEventVibration(mCursor.getString(mCursor.getColumnIndexOrThrow("EVENT_VIB")));
					// Start and end are first stored as read and then replaced by the local time
					// from convertTimeGtoL, which is given both the long value and the stored
					// string.
					eventBeanPre.setStartDateTime(CalculateDays.instance(curCont).convertTimeGtoL(eventBeanPre.getlongStartDateTime(), false, eventBeanPre.getStartDateTime()));

					eventBeanPre.setEndDateTime(CalculateDays.instance(curCont).convertTimeGtoL(eventBeanPre.getlongEndDateTime(), false, eventBeanPre.getEndDateTime()));
				}
				mCursor.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cld != null)
				cld.close();
		}
	}

	private void fillUpEventDetails()
	{
		if (eventBeanPre != null)
		{
			setUID(eventBeanPre.getUID());
			setSubject(eventBeanPre.getTitle());
			setLocation(eventBeanPre.getLocation());
			setStartEndTimes(eventBeanPre.getStartDateTime(), eventBeanPre.getEndDateTime());
			setEventReminder(eventBeanPre.getReminder().trim());
			setAllDayEvent(eventBeanPre.getAllDayEvent());
			String preRecType = eventBeanPre.getRecurType();
			log("preRecType::" + preRecType);
			if (preRecType == null || preRecType.equals(""))
				editTxtRecurrence.setText("Once");
			else
			{
				if (preRecType.equals("0"))
					editTxtRecurrence.setText("Daily");
				else if (preRecType.equals("1"))
					editTxtRecurrence.setText("Weekly");
				else if (preRecType.equals("2") || preRecType.equals("3"))
					editTxtRecurrence.setText("Monthly");
				else if (preRecType.equals("5") || preRecType.equals("6"))
					editTxtRecurrence.setText("Yearly");

				// Fills recurrenceDetails in the shared layout so the recurrence screen and
				// updateRecurrence see the stored rule; empty stored values stay null.
				recurrenceDetails[0] = preRecType;
				recurrenceDetails[1] = eventBeanPre.getRecurInterval();
				preRecType = eventBeanPre.getRecurDayOFWeek();
				if (!preRecType.equals(""))
					recurrenceDetails[2] = preRecType;
				preRecType = eventBeanPre.getRecurDayInMonth();
				if (!preRecType.equals(""))
					recurrenceDetails[3] = preRecType;
				preRecType = eventBeanPre.getRecurInstance();
				if (!preRecType.equals(""))
					recurrenceDetails[4] = preRecType;
				preRecType = eventBeanPre.getRecurMonth();
				if (!preRecType.equals(""))
					recurrenceDetails[5] = preRecType;
				preRecType = eventBeanPre.getRecurUntil();
				if (!preRecType.equals(""))
					recurrenceDetails[6] = preRecType;
				preRecType = eventBeanPre.getRecurOccurence();
				if (!preRecType.equals(""))
					recurrenceDetails[7] = preRecType;

				// Runs after setStartEndTimes, so entries 8 and 9 hold the local strings it has
				// just set.
				recurrenceDetails[8] = startTime;
				recurrenceDetails[9] = endTime;
				editTxtStartDateTime.setVisibility(View.GONE);
				editTxtStartHour.setVisibility(View.GONE);
				editTxtEndDateTime.setVisibility(View.GONE);
				editTxtEndHour.setVisibility(View.GONE);
				lblStartTime.setVisibility(View.GONE);
				lblEndTime.setVisibility(View.GONE);
			}

			if (!eventBeanPre.getAttendees().equals(""))
			{
				chkBoxInvitee.setChecked(true);
				setInviteeDetails();
				separateAttendes(eventBeanPre.getAttendees());
				editTxtReq.setText(sRequired);
				editTxtResource.setText(sResource);
				editTxtOptional.setText(sOptional);
			}
			setSensitivity(eventBeanPre.getSensitivity());
			setOrganizerName(eventBeanPre.getOrganizerName());
			setOrganizerEmail(eventBeanPre.getOrganizerEmail());

			if (fetchNotes != null)
			{
				eventBeanPre.setNotes(fetchNotes);
			}
			final int bodyLen = eventBeanPre.getNotes().length();
			log("************** bodyLength() " + bodyLen);

			// The notes box is left empty in every case. bTextMore is set only for servers other
			// than "2.5" when the notes are at least 2,048 and under 5,120 characters long; 3,000
			// characters, for example, sets it, so new text is appended to the stored notes when
			// saving.
			if (bodyLen >= 2 * 1024)
			{
				if (account.getServerType().equals("2.5"))
				{
					bTextMore = false;
					setNotes("");
				}
				else
				{
					if (bodyLen >= 5 * 1024)
						bTextMore = false;
					else
						bTextMore = true;
					setNotes("");
				}
			}
			else
			{
				log("*** getNotes() " + getNotes());
				log("*** eventBeanPre.getNotes() " + eventBeanPre.getNotes());
				bTextMore = false;
				setNotes("");
			}

			setEditEvent(eventBeanPre.getEditableEvent());
			// A stored status of "1" is kept, and every other value becomes "2";
			// populateEventDetails uses this to choose how the row is written.
			if (eventBeanPre.getEventStatus().equals("1"))
				setEventStatus("1");
			else
				setEventStatus("2");
			setTimeZone(eventBeanPre.getTimeZone());
			ringTonePath = eventBeanPre.getEventTone();
			log("ringTonePath::" + ringTonePath);
			// Only the exact text "Yes" checks the vibrate toggle.
			if (eventBeanPre.getEventVibration().equals("Yes"))
				tglVibrate.setChecked(true);
		}
	}

	private void saveEventOnPhone(String accountID) throws Exception
	{
		if (checkForCollection())
		{
			if (checkMissingInfo())
			{
				if (!checkValid())
				{
					if (checkCacheRange())
					{
						if (validateDetails())
						{
							if (validateReminder(accountID))
							{
								populateEventDetails(true, accountID);
								setResult(RESULT_OK);
								finish();
							}
							else
							{
								showAlertDialog(getString(R.string.reminder_alert));
							}
						}
						else
						{
							if (chkBoxAllDayEvent.isChecked())
								showAlertDialog("End Date must be greater than the Start Date");
							else
								showAlertDialog("End Time must be greater than the Start Time");
						}
					}
					else
					{
						showAlertDialog(currentContext.getResources().getString(
								R.string.event_cache_alert));
					}
				}
				else
				{
					showAlertDialog(getString(R.string.search_alert));
				}
			}
			else
			{
				showAlertDialog(getString(R.string.event_miss_info));
			}
		}
		else
		{
			showAlertDialog("Collection not enabled. Check the required collection from the 'What to Sync' option.");
		}
	}

	private void saveAndSendEvent(String accountId) throws Exception
	{
		accountID = accountId;
		if (checkForCollection())
		{
			if (checkMissingInfo())
			{
				if (!checkValid())
				{
					if (checkCacheRange())
					{
						if (validateDetails())
						{
							if (validateReminder(accountID))
							{
								populateEventDetails(true, accountID);
								Intent progressIntent = new Intent(this, ProgressView.class);
								progressIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.syncing_calendar));
								startActivityForResult(progressIntent, 2);
								new Thread()
								{
									@Override
									public void run()
									{
										// Direct push and scheduled sync are switched off for the
										// account and a manual sync is marked as running; mHandler
										// switches push back on when the sync ends.
										PingHandler.DIRECT_PUSH.put(accountID, false);
										AccountUtils.Manualsyncruning.put(accountID, true);
										Schedulealarm.SCHEDULE_SYNC.put(accountID, false);
										if (EASSync.poling)
										{
										}
										handleCalendarSync();
									}
								}.start();
							}
							else
							{
								showAlertDialog(getString(R.string.reminder_alert));
							}
						}
						else
						{
							if (chkBoxAllDayEvent.isChecked())
								showAlertDialog("End Date must be greater than the Start Date");
							else
								showAlertDialog("End Time must be greater than the Start Time");
						}
					}
					else
					{
						showAlertDialog(currentContext.getResources().getString(
								R.string.event_cache_alert));
					}
				}
				else
				{
					showAlertDialog(getString(R.string.search_alert));
				}
			}
			else
			{
				showAlertDialog(getString(R.string.event_miss_info));
			}
		}
		else
		{
			showAlertDialog("Collection not enabled. Check the required collection from the 'What to Sync' option.");
		}
	}

	boolean checkValid()
	{
		boolean flg = false;
		if (StringUtil.textValidation(textSubject.getText().toString().trim()))
			flg = true;
		else if (StringUtil.textValidation(textLocation.getText().toString().trim()))
			flg = true;
		else if (StringUtil.textValidation(textNotes.getText().toString().trim()))
			flg = true;
		return flg;
	}

	private void saveAndSendInvitation(String accountID) throws Exception
	{
		if (checkForCollection())
		{
			if (checkMissingInfo())
			{
				if (checkCacheRange())
				{
					if (validateDetails())
					{
						if (inviteeExists())
						{
							// Each list is re-split on ';', ',' and space into '~'-separated form
							// for the checks that follow.
							seprateAddress(editTxtReq.getText().toString().trim(), editTxtOptional.getText().toString().trim(), editTxtResource.getText().toString().trim());
							if (checkForSeparators())
							{
								showAlertDialog("Email address must be seperated with a comma, a semicolon or a space");
							}
							else
							{
								// indexOf is a substring test, so the account's address anywhere
								// inside any of the three lists blocks the invitation.
								int ind = sRequired.indexOf(account.getEmailAddress());
								if (ind == -1)
								{
									ind = sOptional.indexOf(account.getEmailAddress());
								}
								if (ind == -1)
								{
									ind = sResource.indexOf(account.getEmailAddress());
								}
								if (ind == -1)
								{
									if (checkAddress())
									{
										String message = "";
										// The tens digit of iAttType picks the list name and the
										// units digit picks the reason. For example, an optional
										// entry with no '@' gives 22 and the text "does not
										// contain the "@" sign".
										switch (iAttType)
										{
											case 11:
											case 12:
											case 13:
											case 14:
											case 15:
												message = "Required: Your email message can not be sent because the address " + attID;
												switch (iAttType)
												{

													case 12:
														message += " does not contain the \"@\" sign.";
														break;

													case 11:
													case 13:
													case 14:
														message += " is incorrect/invalid";
														break;

													case 15:
														message += " contains more than one \"@\" sign.";
														break;
												}
												break;

											case 21:
											case 22:
											case 23:
											case 24:
											case 25:
												message = "Optional: Your email message can not be sent because the address " + attID;
												switch (iAttType)
												{

													case 22:
														message += " does not contain the \"@\" sign.";
														break;

													case 21:
													case 23:
													case 24:
														message += " is incorrect/invalid";
														break;

													case 25:
														message += " contains more than one \"@\" sign.";
														break;
												}
												break;

											case 31:
											case 32:
											case 33:
											case 34:
											case 35:
												message = "Resource: Your email message can not be sent because the address " + attID;
												switch (iAttType)
												{

													case 32:
														message += " does not contain the \"@\" sign.";
														break;

													case 31:
													case 33:
													case 34:
														message += " is incorrect/invalid";
														break;

													case 35:
														message += " contains more than one \"@\" sign.";
														break;
												}
												break;

										}
										showAlertDialog(message);
									}
									else
									{
										if (validateReminder(accountID))
										{

											populateEventDetails(true, accountID);
											// This assigns the message field rather than the local
											// declared in the branch above; callCalendarSync later
											// uses it as the progress label.
											if (eventBeanPre == null)
												message = getString(R.string.send_invitation);
											else
												message = getString(R.string.update_invitation);
											// The attendee-choice dialog appears only when editing
											// an event that had attendees, still has some and
											// gained or lost at least one.
											if (eventBeanPre != null && !eventBeanPre.getAttendees().equals("") && !eventBean.getAttendees().equals("")
													&& (checkAddedInvitee(eventBean.getAttendees()).length() > 0
													|| checkDeletedInvitee(eventBean.getAttendees()).length() > 0))
											{
												showInviteeDialog();
											}
											else
											{
												Intent i = new Intent(getApplicationContext(), ProgressView.class);
												i.putExtra("PROGRESSBAR_LABEL", message);
												startActivityForResult(i, 2);
												new Thread()
												{
													@Override
													public void run()
													{
														log("Before Send Invite");

														// The request is sent on this thread before the sync
														// starts; progress code 8 goes to the progress
														// screen between the two steps.
														sendMeetingRequest();
														ProgressView.mHandler.sendEmptyMessage(8);
														PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), false);
														Schedulealarm.SCHEDULE_SYNC.put(account.getEmailAddress(), false);

														AccountUtils.Manualsyncruning.put(account.getEmailAddress(), true);
														if (EASSync.poling)
														{
														}
														handleCalendarSync();

													}

												}.start();
											}

										}
										else
										{
											showAlertDialog(getString(R.string.reminder_alert));
										}
									}
								}
								else
								{
									showAlertDialog("The Organizer cannot be included in the Invitee list");
								}
							}
						}
						else
						{
							showAlertDialog(currentContext.getResources().getString(
									R.string.invitee_miss_info));
						}
					}
					else
					{
						if (chkBoxAllDayEvent.isChecked())
							showAlertDialog("End Date must be greater than the Start Date");
						else
							showAlertDialog("End Time must be greater than the Start Time");
					}
				}
				else
				{
					showAlertDialog(currentContext.getResources().getString(
							R.string.event_cache_alert));
				}
			}
			else
			{
				showAlertDialog(getString(R.string.event_miss_info));
			}
		}
		else
		{
			showAlertDialog("Collection not enabled. Check the required collection from the 'What to Sync' option.");
		}
	}

	private boolean checkForCollection()
	{
		boolean flgColl = false;
		AccountDAO acd = new AccountDAO(this);
		try
		{

			Cursor mSettingCursor;
			mSettingCursor = acd.select(currentContext,
					"DB_EAS_SETTINGS" + AccountUtils.ihashCode());
			mSettingCursor.moveToFirst();
			String sCollection = mSettingCursor.getString(mSettingCursor.getColumnIndexOrThrow("COLLECTION"));
			mSettingCursor.close();
			if (sCollection != null)
				flgColl = sCollection.indexOf("CALENDAR") != -1 ? true : false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (acd != null)
			{
				acd.close();
			}
		}
		return flgColl;
	}

	private boolean validateDetails()
	{
		boolean retVal = true;
		if (chkBoxAllDayEvent.isChecked())
		{
			lSTime = CalculateDays.instance(curCont).convertYYYYMMDDToMilliS(startTime);
			lETime = CalculateDays.instance(curCont).convertYYYYMMDDToMilliS(endTime);
		}
		else
		{
			lSTime = CalculateDays.instance(curCont).convertYYYYMMDDHHMMSS_Millisecond(startTime);
			lETime = CalculateDays.instance(curCont).convertYYYYMMDDHHMMSS_Millisecond(endTime);
		}
		if (lSTime > lETime)
			retVal = false;
		return retVal;
	}

	private boolean inviteeExists()
	{
		boolean retVal = false;
		if (!(editTxtReq.getText().toString().trim().equals(""))
				|| !(editTxtOptional.getText().toString().trim().equals(""))
				|| !(editTxtResource.getText().toString().trim().equals("")))
		{
			retVal = true;
		}

		return retVal;
	}

	private boolean checkCacheRange()
	{
		boolean retVal = false;
		if ((startTime.substring(0, 8).compareTo(StringUtil.iCalendarCacheDate.substring(0, 8))) >= 0)
			retVal = true;
		return retVal;
	}

	private boolean checkMissingInfo()
	{
		boolean retVal;
		if (!(textSubject.getText().toString().trim().equals(""))
				|| !(textLocation.getText().toString().trim().equals(""))
				|| !(textNotes.getText().toString().trim().equals("")))
			retVal = true;
		else
			retVal = false;
		return retVal;
	}

	private boolean validateReminder(String accountID) throws Exception
	{
		boolean isValidate = true;
		if (chkBoxAllDayEvent.isChecked()
				&& ((editTxtRecurrence.getText().toString().equals("Daily")) || (editTxtRecurrence.getText().toString().equals("Weekly")))
				&& !(editTxtReminder.getText().toString().equals("None")))
		{

			populateEventDetails(false, accountID);

			RecursiveEvent reccur = new RecursiveEvent(currentContext);
			EventBean evenbeanT[] = null;
			if (eventBean.getRecurType().equals("0") || eventBean.getRecurType().equals("1"))
			{
				String sdDa = eventBean.getStartDateTime();
				String edDa = CalculateDays.instance(currentContext).getEndDate(sdDa, 30, true);

				evenbeanT = reccur.splitRecursiveEvent(eventBean, 0, sdDa, edDa);
				reccur.relVariables();
				if (evenbeanT != null)
				{
					long startCurrEventTime = 0, endPrevEventTime = 0, diff = 0;
					int reminder = 0, iSize = 0;
					iSize = evenbeanT.length;
					if (iSize > 0)
					{
						reminder = Integer.parseInt(evenbeanT[0].getReminder());

						if (iSize > 1)
						{
							for (int i = 1; i < iSize; i++)
							{
								endPrevEventTime = evenbeanT[i - 1].getlongEndDateTime();
								startCurrEventTime = evenbeanT[i].getlongStartDateTime();
								diff = (int) (startCurrEventTime - endPrevEventTime);
								if (diff < reminder)
								{
									isValidate = false;
									break;
								}
							}
						}
					}
				}
				evenbeanT = null;
			}

		}
		return isValidate;
	}

	private void showAlertDialog(String message)
	{
		final String finMesg = message;
		AlertDialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).create();
		dialog.setTitle("Calendar");
		dialog.setMessage(message);
		dialog.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (finMesg.equals(getString(R.string.invitee_miss_info)))
				{
					editTxtReq.requestFocus();
				}
				else
				{
					textSubject.requestFocus();
				}
			}
		});
		dialog.show();
	}

	private void showInviteeDialog()
	{
		final CharSequence[] items = { "Send updates only to added or deleted attendees",
				"Send updates to all attendees" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("Choose one of the following:");
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				log("item ::" + item);
				attendeesFilter = item;
				dialog.cancel();
				callCalendarSync();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void populateEventDetails(boolean flag, String accountID) throws Exception
	{
		CalendarDAO cld = new CalendarDAO(currentContext);
		try
		{
			StringUtil.init();
			eventBean = new EventBean();
			eventBean.setTitle(getSubject());
			log("serverId::" + serverId);
			eventBean.setServerID(serverId);
			eventBean.setTimeZone(getTimeZone());
			// Start and end are converted to GMT here; for all-day events getGMT also snaps them
			// to midnight and moves the end to the next day.
			eventBean.setStartDateTime(getGMT(startTime, true));
			eventBean.setUID(getUID());
			eventBean.setOrganizerEmail(getOrganizerEmail());
			eventBean.setOrganizerName(getOrganizerName());
			eventBean.setEndDateTime(getGMT(endTime, false));

			eventBean.setReminder(getEventReminder());
			eventBean.setAllDayEvent(getAllDayEvent());
			String editedNotes = getNotes();
			updateRecurrence();
			if (eventBeanPre == null)
			{
				// A new event keeps its line breaks and has carriage returns turned into spaces.
				eventBean.setNotes(editedNotes.replaceAll("\r", " "));

			}
			else if (bTextMore)
			{
				String temp = "";

				if (account.getServerType().equals("2.5"))
				{
					temp = eventBeanPre.getNotes().replaceAll("\r", " ").replaceAll("\n", " ") + "\n" + editedNotes.replaceAll("\r", " ").replaceAll("\n", " ");
					eventBean.setNotes(temp);
				}
				else
				{
					temp = eventBeanPre.getNotes().replaceAll("\r", " ").replaceAll("\n", " ") + "\n" + editedNotes.replaceAll("\r", " ").replaceAll("\n", " ");
					eventBean.setNotes(temp);

				}
				// The dry run of validateReminder keeps the flag for the save that follows it.
				if (flag)
					bTextMore = false;
				temp = null;
			}
			else
			{

				// When notes are not appended, an editable "T" event is saved as "N". Short stored
				// notes (under 2,048 characters) are still combined with the new text; otherwise
				// only the new text is kept.
				if (sEditEvent.equals("T"))
				{
					sEditEvent = "N";
				}
				if (eventBeanPre.getNotes().length() > 0 && eventBeanPre.getNotes().length() < 2 * 1024)
				{
					String temp = "";
					if (account.getServerType().equals("2.5"))
					{
						temp = eventBeanPre.getNotes().replaceAll("\r", " ").replaceAll("\n", " ") + "\n" + editedNotes.replaceAll("\r", " ").replaceAll("\n", " ");
						eventBean.setNotes(temp);
					}
					else
					{

						temp = eventBeanPre.getNotes().replaceAll("\r", " ").replaceAll("\n", " ") + "\n" + editedNotes.replaceAll("\r", " ").replaceAll("\n", " ");
						eventBean.setNotes(temp);
					}
					temp = null;
				}
				else
				{
					if (account.getServerType().equals("2.5"))
						eventBean.setNotes(getNotes().replaceAll("\r", " ").replaceAll("\n", " "));
					else
						eventBean.setNotes(getNotes().replaceAll("\r", " "));
				}
			}
			eventBean.setLocation(getLocation());

			if (chkBoxInvitee.isChecked())
			{
				// Checked invitee fields that are all empty save the event with no attendees and
				// meeting status "0".
				if (editTxtReq.getText().toString().trim().equals("")
						&& editTxtResource.getText().toString().trim().equals("")
						&& editTxtOptional.getText().toString().trim().equals(""))
				{
					eventBean.setAttendees("");
					eventBean.setMeetingStatus("0");
				}
				else
				{
					// Each address becomes four '~' fields ending in its type (1 required, 2
					// optional, 3 resource), and the lists are joined with '~'. Required "A;B"
					// plus optional "C" gives "A~A~0~1~B~B~0~1~C~C~0~2".
					statusREQ = "";
					statusREQ = getAttendeesRequired();
					statusRES = getAttendeesOptional();
					if (!statusRES.equals(""))
					{
						if (!statusREQ.equals(""))
							statusREQ = statusREQ + "~";
						statusREQ = statusREQ + statusRES;
					}
					statusRES = getAttendeesResource();

					if (!statusRES.equals(""))
					{
						if (!statusREQ.equals(""))
							statusREQ = statusREQ + "~";
						statusREQ = statusREQ + statusRES;
					}
					statusRES = null;
					if (statusREQ.equals(""))
						eventBean.setAttendees("");
					else
					{
						log("attendees::" + statusREQ);
						eventBean.setAttendees(statusREQ);
					}
					eventBean.setMeetingStatus("1");
					statusREQ = null;
				}
			}
			else
			{
				eventBean.setAttendees("");
				eventBean.setMeetingStatus("0");
			}

			// The timestamp is the current time in the GMT form.
			eventBean.setTimeStamp(CalculateDays.instance(getApplicationContext()).convertTimeL_G_L(
					System.currentTimeMillis(), true));
			eventBean.setSensitivity(getSensitivity());
			eventBean.setBusyStatus(getBusyStatus());
			eventBean.setEditableEvent(getEditEvent());
			eventBean.setEventStatus(getEventStatus());

			log("ringtone path during add:" + ringTonePath);
			if (ringTonePath != null)
				eventBean.setEventTone(ringTonePath);
			if (tglVibrate.isChecked())
				eventBean.setEventVibration("Yes");
			else
				eventBean.setEventVibration("No");
			if (flag)
			{
				// New event: the offline "Add" record is written before getServerID reads the
				// newest id from the temporary table; that id is then written back to the offline
				// record and used for the main row.
				if (eventBeanPre == null)
				{
					log("During add from client" + eventBean.getTimeZone());
					cld.addUpdateOfflineEvent(eventBean, "Add", true, account.getEmailAddress());
					eventBean.setServerID(getServerID());
					cld.updateOfflineEventServerId(eventBean.getServerID(), account.getEmailAddress());
					cld.addCalendarEvent(eventBean, account.getEmailAddress());
				}
				else
				{
					// eventStatus "1" edits a record kept only in the temporary table. Status "2"
					// with a stored "0" is the first edit of a server event and creates an
					// "Update" record, while later edits update it. Both server cases drop stored
					// exceptions when either version recurs.
					if (eventBean.getEventStatus().equals("1"))
					{
						log("During client event edit");
						cld.addUpdateOfflineEvent(eventBean, "Add", false, account.getEmailAddress());
						cld.updateCalendarEvent(eventBean, account.getEmailAddress());
					}
					else if (eventBean.getEventStatus().equals("2") && eventBeanPre.getEventStatus().equals("0"))
					{
						log("During server event first time edit");
						if (!eventBean.getRecurType().equals("") || !eventBeanPre.getRecurType().equals(""))
						{
							cld.deleteException(eventBean.getServerID(), accountID);
						}
						cld.addUpdateOfflineEvent(eventBean, "Update", true, account.getEmailAddress());
						cld.updateCalendarEvent(eventBean, account.getEmailAddress());
					}
					else
					{
						log("During server event second time edit");
						if (!eventBean.getRecurType().equals("") || !eventBeanPre.getRecurType().equals(""))
						{
							cld.deleteException(eventBean.getServerID(), accountID);
						}
						cld.addUpdateOfflineEvent(eventBean, "Update", false, account.getEmailAddress());
						cld.updateCalendarEvent(eventBean, account.getEmailAddress());
					}
				}

				if (!eventBean.getReminder().equals(""))
				{
					if (eventBeanPre == null)
					{
						EventReminder.instance(curCont).addUpdateReminder(eventBean, true, accountID);

						// For type 14 accounts, a new recurring event with a reminder also stores
						// its tone under "CAL_TONE" in the account's preferences.
						if (!eventBean.getRecurType().equals("") && account != null && account.getAccount_Type() == 14)
						{
							String prefName = "ACCOUNTSETS" + AccountUtils.ihashCode(account.getEmailAddress());
							SharedPreferences ace = curCont.getSharedPreferences(prefName, 0);
							SharedPreferences.Editor editor = ace.edit();
							log("eventBean.getEventTone()" + eventBean.getEventTone());
							editor.putString("CAL_TONE", eventBean.getEventTone());
							editor.commit();
						}

					}
					else
					{
						EventReminder.instance(curCont).addUpdateReminder(eventBean, false, accountID);
					}
				}

				// Recurring events, before or after the edit, invalidate the cached recurrence
				// range.
				if (!eventBean.getRecurType().equals("") || (eventBeanPre != null && !eventBeanPre.getRecurType().equals("")))
				{
					StringUtil.recursiveStartDate = "";
					StringUtil.recursiveEndDate = "";
				}
				CalendarUtil.bufferStartDate = "";

			}
		}
		finally
		{
			if (cld != null)
			{
				cld.close();
			}
			StringUtil.kill();
		}
	}

	private void updateRecurrence()
	{
		if (!editTxtRecurrence.getText().toString().equals("Once"))
		{
			if ((recurrenceDetails[0].equals("0")) && (recurrenceDetails[2] != null))
			{
				recurrenceDetails[0] = "1";
			}

			eventBean.setRecurType(recurrenceDetails[0]);
			eventBean.setRecurInterval(recurrenceDetails[1] != null ? recurrenceDetails[1] : "");
			eventBean.setRecurDayOFWeek(recurrenceDetails[2] != null ? recurrenceDetails[2] : "");
			eventBean.setRecurDayInMonth(recurrenceDetails[3] != null ? recurrenceDetails[3] : "");
			eventBean.setRecurInstance(recurrenceDetails[4] != null ? recurrenceDetails[4] : "");
			eventBean.setRecurMonth(recurrenceDetails[5] != null ? recurrenceDetails[5] : "");
			eventBean.setRecurUntil(recurrenceDetails[6] != null ? getRecurrenceGMT(recurrenceDetails[6]) : "");
			eventBean.setRecurOccurence(recurrenceDetails[7] != null ? recurrenceDetails[7] : "");
		}
	}

	private String getServerNotes()
	{
		return this.textNotes.getText().toString().trim();
	}

	private String getAttendeesRequired()
	{
		textATT = "";
		asReATT = null;
		textATT = editTxtReq.getText().toString().trim();
		if (!(textATT.equals("")))
		{
			textATT = textATT.replace(';', '~');
			textATT = textATT.replace(',', '~');
			textATT = textATT.replace(' ', '~');
			asReATT = textATT.split("~+");
		}
		textATT = "";
		if (asReATT != null)
		{
			for (int j = 0; j < asReATT.length; j++)
			{
				if (j != 0)
					textATT += "~";
				textATT += asReATT[j];
				textATT += "~";
				textATT += asReATT[j];
				textATT += "~0~1";
			}
		}
		asReATT = null;
		return textATT;
	}

	private String getAttendeesOptional()
	{
		textATT = "";
		asReATT = null;
		textATT = editTxtOptional.getText().toString().trim();
		if (!(textATT.equals("")))
		{
			textATT = textATT.replace(';', '~');
			textATT = textATT.replace(',', '~');
			textATT = textATT.replace(' ', '~');
			asReATT = textATT.split("~+");
		}
		textATT = "";
		if (asReATT != null)
		{
			for (int j = 0; j < asReATT.length; j++)
			{
				if (j != 0)
					textATT += "~";
				textATT += asReATT[j];
				textATT += "~";
				textATT += asReATT[j];
				textATT += "~0~2";
			}
		}
		asReATT = null;
		return textATT;
	}

	public String getAttendeesResource()
	{
		textATT = "";
		asReATT = null;
		textATT = editTxtResource.getText().toString().trim();
		if (!(textATT.equals("")))
		{
			textATT = textATT.replace(';', '~');
			textATT = textATT.replace(',', '~');
			textATT = textATT.replace(' ', '~');
			asReATT = textATT.split("~+");
		}
		textATT = "";
		if (asReATT != null)
		{
			for (int j = 0; j < asReATT.length; j++)
			{
				if (j != 0)
					textATT += "~";
				textATT += asReATT[j];
				textATT += "~";
				textATT += asReATT[j];
				textATT += "~0~3";
			}
		}
		asReATT = null;
		return textATT;
	}

	void callCalendarSync()
	{

		EASSync.mIsProgressBarCancelled = false;
		Intent i = new Intent(curCont, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", message);
		startActivityForResult(i, 2);
		new Thread()
		{
			@Override
			public void run()
			{
				PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), false);
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(), true);
				Schedulealarm.SCHEDULE_SYNC.put(account.getEmailAddress(), false);
				if (EASSync.poling)
				{
				}
				sendMeetingRequest();
				ProgressView.mHandler.sendEmptyMessage(8);
				handleCalendarSync();
			}
		}.start();
	}

	private void handleCalendarSync()
	{
		EASSync.mIsProgressBarCancelled = false;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();
		try
		{
			if (flg449)
			{
				flg449 = false;
				EASController.getInstance(mApplication, account.getEmailAddress()).handlePolicy(account, mSyncNowLabelHandler);
			}
			final Message msgObj = new Message();
			Bundle data = new Bundle();
			if (PolicyHandler.flgWipe)
			{
				finishActivity(2);
				wl.release();
				data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msgObj.setData(data);
				msgObj.what = 0;
				mHandler.sendMessage(msgObj);
			}
			else
			{

				SyncCommand cmd = new SyncCommand();
				cmd.account = account;
				cmd.handler = mHandler;
				cmd.context = currentContext;
				cmd.app = getApplication();
				cmd.cmdType = 109;
				cmd.progressHandler = mSyncNowLabelHandler;
				if (!EASSync.mIsProgressBarCancelled)
				{
					SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
					AccountUtils.Manualsyncruning.put(account.getEmailAddress(), true);

				}
				else
					finishActivity(2);

			}

		}

		catch (EASException excep)
		{

			finishActivity(2);
			wl.release();
			final Message msgObj = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", excep.getMessage());
			msgObj.setData(data);
			msgObj.what = 0;
			mHandler.sendMessage(msgObj);
			// After a failed sync the ping service is restarted with START_SYNC.
			Intent intent1 = new Intent(currentContext, PingService.class);
			intent1.setAction("START_SYNC");
			currentContext.startService(intent1);
		}
	}

	void showDialog(String stmt, String sDialogLabel)
	{
		AlertDialog dialog = new AlertDialog.Builder(currentContext).setTitle(sDialogLabel).setIcon(
				android.R.drawable.ic_dialog_alert).setMessage(stmt).setPositiveButton(
				android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						setResult(RESULT_OK);
						finish();
					}
				}).create();
		dialog.show();
	}

	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			SyncKeyDAO syd = new SyncKeyDAO(currentContext);
			try
			{
				Message msgObj = new Message();
				Bundle data = new Bundle();
				// Whatever the message, the wake lock taken by the worker thread is released if
				// still held.
				if (wl != null && wl.isHeld())
					wl.release();
				switch (msg.what)
				{
					case 1:
						// Success: the activity finishes with RESULT_OK, with a toast unless the
						// progress screen was cancelled. Push is switched back on, the manual-sync
						// mark is cleared and the ping service is restarted for the selected
						// account.
						EASSync.flgOnPause = false;
						log("EASSync.mIsProgressBarCancelled::" + EASSync.mIsProgressBarCancelled);
						if (EASSync.mIsProgressBarCancelled)
						{
							setResult(RESULT_OK);
							finish();
						}
						else
						{
							final Toast toast = Toast.makeText(currentContext, msg.getData().getString("Msg"), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
							toast.show();
							setResult(RESULT_OK);
							finish();
						}
						PingHandler.DIRECT_PUSH.put(AccountUtils.selectedAccount, true);
						AccountUtils.Manualsyncruning.put(AccountUtils.selectedAccount, false);
						final Intent intent = new Intent(currentContext, PingService.class);
						intent.setAction("START_SYNC");
						intent.putExtra("EMAIL", AccountUtils.selectedAccount);
						currentContext.startService(intent);
						break;
					// "Device Provisioning required" and "Synchronization not enabled" are retried
					// once through callCalendarSync. flg449 makes the retry run handlePolicy first,
					// unless a wipe is pending. A provisioning error also clears the stored policy
					// so that it is fetched again.
					case 0:
						if (!policyRetried && (msg.getData().getString("errMsg").equals("Device Provisioning required") || msg.getData().getString("errMsg").equals("Synchronization not enabled")))
						{
							policyRetried = true;
							if (!(PolicyHandler.flgWipe))
							{
								flg449 = true;
							}
							if (msg.getData().getString("errMsg").equals("Device Provisioning required"))
								account.setPolicy("");
							callCalendarSync();
						}
						else
						{
							// Error that is not retried: push comes back on, the error is stored
							// in the Calendar sync key unless it is the wipe text, and the
							// progress screen is replaced by the error dialog.
							PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), true);
							AccountUtils.Manualsyncruning.put(account.getEmailAddress(), false);

							if (!msg.getData().getString("errMsg").equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization."))
							{
								String[] KEY = { "ERROR" };

								String[] VALUES = { msg.getData().getString("Msg") };

								syd.updateSyncKey(currentContext,
										"Calendar",
										KEY, VALUES, account.getEmailAddress());

								KEY = null;
								VALUES = null;
							}
							finishActivity(2);
							showDialog(msg.getData().getString("errMsg"), "ERROR");
						}
						break;
					case 147:
						// Reply to the calendar sync that follows a meeting request or
						// cancellation; it is reported as success.
						log("##REQUEST_CALENDAR_AFTER_MEETING");
						log("trying to kill progress bar 1");
						finishActivity(2);
						data.putString("Msg", "Calendar Synchronization completed successfully");
						msgObj.setData(data);
						msgObj.what = 1;
						mHandler.sendMessage(msgObj);
						break;
					case 109:
						finishActivity(2);
						data.putString("Msg", "Calendar Synchronization completed successfully");
						msgObj.setData(data);
						msgObj.what = 1;
						mHandler.sendMessage(msgObj);
						break;
					case 150:
						// Reply to a cancellation; it starts command 147, whose reply arrives as
						// the case above.
						log("##REQUEST_MEETING_REQ");
						SyncCommand cmd = new SyncCommand();
						cmd.account = account;
						cmd.handler = mHandler;
						cmd.context = currentContext;
						cmd.app = getApplication();
						cmd.cmdType = 147;
						cmd.progressHandler = mSyncNowLabelHandler;
						SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
						break;
				}
			}
			catch (Exception excep)
			{
				excep.printStackTrace();
			}
			finally
			{
				if (syd != null)
					syd.close();
			}
		}
	};

	private void sendMeetingRequest()
	{
		try
		{
			if (eventBeanPre == null)
			{
				if (!eventBean.getAttendees().equals(""))
				{
					EASController.getInstance(mApplication).sendCalendarMeetingRequest(account, eventBean, 1, eventBean.getAttendees());
				}
			}
			else
			{
				if (!eventBean.getAttendees().equals(""))
				{
					if (attendeesFilter == 0)
					{
						String originalAttendees = eventBean.getAttendees();
						eventBean.setAttendees(checkAddedInvitee(originalAttendees));
						if (!eventBean.getAttendees().equals(""))
						{
							EASController.getInstance(mApplication).sendCalendarMeetingRequest(account, eventBean, 1, eventBean.getAttendees());
						}
						eventBean.setAttendees(checkDeletedInvitee(originalAttendees));
						if (!eventBean.getAttendees().equals(""))
						{
							EASController.getInstance(mApplication).sendCalendarMeetingRequest(account, eventBean, 3, eventBean.getAttendees());
						}
						eventBean.setAttendees(originalAttendees);
					}
					else
					{
						EASController.getInstance(mApplication).sendCalendarMeetingRequest(account, eventBean, 2, eventBean.getAttendees());
					}
				}

				if (attendeesFilter != 0)
				{
					String originalAttendees = eventBean.getAttendees();
					eventBean.setAttendees(checkDeletedInvitee(originalAttendees));
					if (!eventBean.getAttendees().equals(""))
					{
						EASController.getInstance(mApplication).sendCalendarMeetingRequest(account, eventBean, 3, eventBean.getAttendees());
					}
					eventBean.setAttendees(originalAttendees);
				}
			}
		}
		catch (EASException excep)
		{
		}
	}

	private String checkAddedInvitee(String mainAtt)
	{
		String IDADD = "";
		if (eventBeanPre != null)
		{
			int d = 0;
			int s = 0;
			String[] lInvitee = (String[]) null;
			int size, size2;
			size = size2 = 0;
			boolean istrue = false;
			String invitee[] = eventBeanPre.getAttendees().split("~");
			size2 = invitee.length;
			if (mainAtt != null)
			{
				lInvitee = mainAtt.split("~");
				size = lInvitee.length;
			}
			for (s = 0; s < size; s += 4)
			{
				istrue = false;
				for (d = 0; d < size2; d += 4)
				{
					if (lInvitee[s].equals(invitee[d]))
					{
						istrue = true;
						break;
					}
				}

				if (!istrue)
				{
					IDADD += lInvitee[s];
					IDADD += "~";
					IDADD += lInvitee[s];
					IDADD += "~0";
					IDADD += "~";
					IDADD += lInvitee[s + 3];
					IDADD += "~";
				}
			}
			if (IDADD.length() != 0)
				IDADD = IDADD.substring(0, IDADD.length() - 1);
			invitee = null;
			lInvitee = null;
		}
		log("IDADD::" + IDADD);
		return IDADD;
	}

	private String checkDeletedInvitee(String mainAtt)
	{
		String ID = "";

		if (eventBeanPre != null)
		{
			int d = 0;
			int s = 0;
			String[] lInvitee = (String[]) null;

			int size, size2;
			size = size2 = 0;

			boolean istrue = false;
			String[] invitee = (String[]) null;
			if (!eventBeanPre.getAttendees().equals(""))
			{
				invitee = eventBeanPre.getAttendees().split("~");
				size2 = invitee.length;
			}

			if (mainAtt != null)
			{
				lInvitee = mainAtt.split("~");
				size = lInvitee.length;
			}

			if (lInvitee.equals(""))
			{
				log("canceling meeting to all invitees:");
				for (s = 0; s < size; s += 4)
				{
					ID += invitee[s];
					ID += ",";
				}
			}
			else
			{
				for (d = 0; d < size2; d += 4)
				{
					istrue = false;
					for (s = 0; s < size; s += 4)
					{
						if (invitee[d].equals(lInvitee[s]))
						{
							istrue = true;
							break;
						}
					}
					if (!istrue)
					{
						ID += invitee[d];
						ID += "~";
						ID += invitee[d];
						ID += "~0";
						ID += "~1";
						ID += "~";
					}
				}
			}
			lInvitee = null;
			invitee = null;
			if (ID.length() != 0)
				ID = ID.substring(0, ID.length() - 1);
		}
		return ID;
	}

	private void setUID(String uid)
	{
		sUID = uid;
	}

	private void setSubject(String title)
	{
		log("title::" + title);
		textSubject.setText(title);
	}

	private void setLocation(String location)
	{
		textLocation.setText(location);
	}

	private void setStartEndTimes(String sTime, String eTime)
	{
		if (eventBeanPre.getAllDayEvent().equals("1"))
		{
			long timeInMillis = CalculateDays.instance(curCont).convertYYYYMMDDHHMMSS_Millisecond(eTime) - (1000 * 60 * 60 * 24);
			eTime = CalculateDays.instance(curCont).convertMilliSecond_YYYYMMDDHHMMSS(timeInMillis);
		}
		dispDateTime = CalculateDays.instance(curCont).getEventViewTime(sTime);
		editTxtStartDateTime.setText(getFormattedDateFromString(sTime));
		editTxtStartHour.setText(dispDateTime.substring(11));
		dispDateTime = null;

		dispDateTime = CalculateDays.instance(curCont).getEventViewTime(eTime);
		editTxtEndDateTime.setText(getFormattedDateFromString(eTime));
		editTxtEndHour.setText(dispDateTime.substring(11));
		startTime = sTime;
		endTime = eTime;
		dispDateTime = null;

	}

	private void setSensitivity(String sensitivity)
	{
		sSensitivity = sensitivity;
	}

	private void setOrganizerName(String orgName)
	{
		sOrgName = orgName;
	}

	private void setOrganizerEmail(String orgEmail)
	{
		sOrgEmail = orgEmail;
	}

	private void setNotes(String notes)
	{
		textNotes.setText(notes);

	}

	private void setEditEvent(String editEvent)
	{
		sEditEvent = editEvent;
	}

	private void setEventStatus(String eventstatus)
	{
		if (eventstatus.equals("0"))
			eventStatus = "2";
		else if (eventstatus.equals("2"))
			eventStatus = "2";
		else
			eventStatus = "1";
	}

	private void setTimeZone(String timeZone)
	{
		sTimeZone = timeZone;
	}

	private void setEventReminder(String reminder)
	{
		setRemDispFormat(reminder);
	}

	private void setAllDayEvent(String allDayEvent)
	{
		if (allDayEvent.equals("1"))
		{
			chkBoxAllDayEvent.setChecked(true);
			editTxtStartHour.setVisibility(View.GONE);
			editTxtEndHour.setVisibility(View.GONE);
		}
	}

	private String getSubject()
	{
		this.eventSubject = this.textSubject.getText().toString().trim();
		return this.eventSubject;
	}

	private String getServerID()
	{
		CalendarDAO cld = new CalendarDAO(currentContext);
		int clientId = 0;
		try
		{

			if (serverId.equals(""))
			{
				String tableName = "DB_EAS_CALENDAR_TEMP" + AccountUtils.ihashCode();
				mCursor = cld.getLatestId(tableName);
				if (mCursor != null)
				{
					if (mCursor.moveToFirst())
					{
						clientId = mCursor.getInt(0);
						log("max clientId from DB::" + clientId);
					}
					mCursor.close();

				}
				else
					log("cursor is null");
				serverId = Integer.toString(clientId);
			}
			log("latest serverId::" + serverId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cld != null)
				cld.close();
		}
		return serverId;
	}

	private String getUID()
	{
		if (sUID.equals(""))
		{
			sUID = buildUIDforEvent();
		}
		return sUID;
	}

	private String buildUIDforEvent()
	{
		String data = "";
		data += getSubject();
		data += startTime;
		data += endTime;
		data += System.currentTimeMillis();
		byte auth[] = data.getBytes();
		data = Base64.encode(auth, 0, auth.length);
		int ch = data.length();
		if (ch > 64)
		{
			data = data.substring(0, 64);
		}
		else if (ch != 64)
		{
			ch = 64 - ch;
			for (int i = 0; i < ch; i++)
				data += "0";
		}
		auth = null;
		return data;
	}

	private String getNotes()
	{

		eventNotes = textNotes.getText().toString().trim();

		return eventNotes;
	}

	private String getLocation()
	{
		eventLoc = this.textLocation.getText().toString().trim();
		return eventLoc;
	}

	private String getTimeZone()
	{

		if (sTimeZone != null)
		{
			if (sTimeZone.equals(""))
			{
				sTimeZone = StringUtil.sTimeZoneValue;
			}
		}
		else
		{
			sTimeZone = StringUtil.sTimeZoneValue;
		}

		if (sTimeZone == null || sTimeZone.equals("") || sTimeZone.trim().length() == 0)
		{
			sTimeZone = CalendarUtil.setGetDateAndTimeZone(curCont, account.getEmailAddress());
		}

		return sTimeZone;
	}

	private String getSensitivity()
	{
		if (sSensitivity.equals(""))
			sSensitivity = "0";
		return sSensitivity;
	}

	private String getBusyStatus()
	{
		if (sBusyStatus.equals(""))
			sBusyStatus = "2";
		return sBusyStatus;
	}

	private String getEventStatus()
	{
		if (eventStatus.equals(""))
			eventStatus = "1";
		return eventStatus;
	}

	private String getEditEvent()
	{
		if (sEditEvent.equals(""))
		{
			sEditEvent = "N";
		}
		return sEditEvent;
	}

	private String getOrganizerName()
	{
		if (sOrgName.equals(""))
		{
			sOrgName = account.getUserName();
		}
		return sOrgName;
	}

	private String getOrganizerEmail()
	{
		if (sOrgEmail.equals(""))
		{
			sOrgEmail = account.getEmailAddress();
		}
		return sOrgEmail;
	}

	private String getEventReminder()
	{
		sReminder = editTxtReminder.getText().toString();
		sReminder = getReminderInMins(sReminder.trim());
		return sReminder;
	}

	private String getAllDayEvent()
	{
		sAllDayEvent = "0";
		if (chkBoxAllDayEvent.isChecked())
		{
			log("all day checked");
			sAllDayEvent = "1";
		}
		return sAllDayEvent;
	}

	private void getAccountDetails()
	{
		AccountDAO acd = new AccountDAO(this);
		try
		{
			this.account = new Account();
			Cursor mAccountCursor;
			String tableName = "DB_EAS_ACCOUNT" + AccountUtils.ihashCode();
			mAccountCursor = acd.select(currentContext, tableName);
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
			mAccountCursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (acd != null)
				acd.close();
		}

	}

	private String getGMT(String localTime, boolean flag)
	{
		if (chkBoxAllDayEvent.isChecked())
		{
			if (flag)
			{
				localTime = localTime.substring(0, 9);
				localTime = localTime + "000000";
			}
			else
			{
				long timeInMillis = CalculateDays.instance(curCont).convertYYYYMMDDToMilliS(localTime) + (1000 * 60 * 60 * 24);
				localTime = CalculateDays.instance(curCont).convertMilliSToYYYYMMDD(timeInMillis);
				localTime = localTime + "T000000";
			}
			log("in allday event::" + localTime);
		}
		return CalculateDays.instance(curCont).convertTimeL_G_L(CalculateDays.instance(curCont).convertYYYYMMDDHHMMSS_Millisecond(localTime), true);
	}

	private String getRecurrenceGMT(String localTime)
	{
		return CalculateDays.instance(curCont).convertTimeL_G_L(CalculateDays.instance(curCont).convertYYYYMMDDHHMMSS_Millisecond(localTime), true);
	}

	private String getReminderInMins(String reminder)
	{
		String rem = "";
		if (reminder.equals("On Time"))
			rem = "0";
		else if (reminder.equals("5 mins"))
			rem = "5";
		else if (reminder.equals("10 mins"))
			rem = "10";
		else if (reminder.equals("15 mins"))
			rem = "15";
		else if (reminder.equals("30 mins"))
			rem = "30";
		else if (reminder.equals("1 hour"))
			rem = "60";
		else if (reminder.equals("2 hours"))
			rem = "120";
		else if (reminder.equals("3 hours"))
			rem = "180";
		else if (reminder.equals("4 hours"))
			rem = "240";
		else if (reminder.equals("8 hours"))
			rem = "480";
		else if (reminder.equals("0.5 day"))
			rem = "720";
		else if (reminder.equals("1 day"))
			rem = "1440";
		else if (reminder.equals("2 days"))
			rem = "2880";
		else if (reminder.equals("3 days"))
			rem = "4320";
		else if (reminder.equals("1 week"))
			rem = "10080";
		else if (reminder.equals("2 weeks"))
			rem = "20160";

		log("reminder in mins::" + rem);
		return rem;
	}

	private void setRemDispFormat(String reminder)
	{
		if (reminder.equals(""))
			editTxtReminder.setText("None");
		else if (reminder.equals("0"))
			editTxtReminder.setText("On Time");
		else if (reminder.equals("5"))
			editTxtReminder.setText("5 mins");
		else if (reminder.equals("10"))
			editTxtReminder.setText("10 mins");
		else if (reminder.equals("15"))
			editTxtReminder.setText("15 mins");
		else if (reminder.equals("30"))
			editTxtReminder.setText("30 mins");
		else if (reminder.equals("60"))
			editTxtReminder.setText("1 hour");
		else if (reminder.equals("120"))
			editTxtReminder.setText("2 hours");
		else if (reminder.equals("180"))
			editTxtReminder.setText("3 hours");
		else if (reminder.equals("240"))
			editTxtReminder.setText("4 hours");
		else if (reminder.equals("480"))
			editTxtReminder.setText("8 hours");
		else if (reminder.equals("720"))
			editTxtReminder.setText("0.5 day");
		else if (reminder.equals("1440"))
			editTxtReminder.setText("1 day");
		else if (reminder.equals("2880"))
			editTxtReminder.setText("2 days");
		else if (reminder.equals("4320"))
			editTxtReminder.setText("3 days");
		else if (reminder.equals("10080"))
			editTxtReminder.setText("1 week");
		else if (reminder.equals("20160"))
			editTxtReminder.setText("2 weeks");

	}

	private void separateAttendes(String Attendess)
	{
		sResource = "";
		sOptional = "";
		sRequired = "";
		String address = "";
		String[] asInvitee = Attendess.split("~");
		int siz = asInvitee.length;

		// each attendee takes four fields; the fourth holds its type
		for (int d = 0; d < siz; d += 4)
		{
			address = asInvitee[d];
			if (asInvitee[d + 3].equals("3"))
			{
				sResource += address;
				sResource += ",";
			}
			else if (asInvitee[d + 3].equals("2"))
			{
				sOptional += address;
				sOptional += ",";
			}
			else
			{
				sRequired += address;
				sRequired += ",";
			}
		}
		if (sResource.length() > 0)
			sResource = sResource.substring(0, sResource.length() - 1);
		if (sOptional.length() > 0)
			sOptional = sOptional.substring(0, sOptional.length() - 1);
		if (sRequired.length() > 0)
			sRequired = sRequired.substring(0, sRequired.length() - 1);
		asInvitee = null;
		address = null;
	}

	private void setInviteeDetails()
	{
		btnInvite.setVisibility(View.VISIBLE);
		btnSaveServer.setVisibility(View.GONE);
		textNotes.setNextFocusDownId(R.id.btnCalEditInvitebyMail);
		lblReq.setVisibility(View.VISIBLE);
		editTxtReq.setVisibility(View.VISIBLE);
		lblResource.setVisibility(View.VISIBLE);
		editTxtResource.setVisibility(View.VISIBLE);
		lblOptional.setVisibility(View.VISIBLE);
		editTxtOptional.setVisibility(View.VISIBLE);
		this.chkBoxInvitee.setNextFocusDownId(editTxtReq.getId());
	}

	private void unSetInviteeDetails()
	{
		btnInvite.setVisibility(View.GONE);
		btnSaveServer.setVisibility(View.VISIBLE);
		textNotes.setNextFocusDownId(R.id.btnCalEditSaveonServer);
		lblReq.setVisibility(View.GONE);
		editTxtReq.setVisibility(View.GONE);
		lblResource.setVisibility(View.GONE);
		editTxtResource.setVisibility(View.GONE);
		lblOptional.setVisibility(View.GONE);
		editTxtOptional.setVisibility(View.GONE);
		this.chkBoxInvitee.setNextFocusDownId(this.txtTones.getId());
	}

	private void seprateAddress(String addREQ, String addOPT, String addRES)
	{

		if (!(addREQ.equals("")))
		{
			sRequired = addREQ.replace(';', '~').replace(',', '~').replace(' ', '~');
		}
		else
			sRequired = "";
		if (!(addOPT.equals("")))
		{
			sOptional = addOPT.replace(';', '~').replace(',', '~').replace(' ', '~');
		}
		else
			sOptional = "";
		if (!(addRES.equals("")))
		{
			sResource = addRES.replace(';', '~').replace(',', '~').replace(' ', '~');
		}
		else
			sResource = "";
	}

	private boolean checkForSeparators()
	{
		boolean sepFalg = false;
		if (!(sepFalg))
		{
			if (!(sRequired.equals("")))
			{
				sepFalg = validateDelimiters(sRequired);
			}
		}
		if (!(sepFalg))
		{
			if (!(sOptional.equals("")))
			{
				sepFalg = validateDelimiters(sOptional);
			}
		}
		if (!(sepFalg))
		{
			if (!(sResource.equals("")))
				sepFalg = validateDelimiters(sResource);
		}
		return sepFalg;
	}

	private boolean validateDelimiters(String address)
	{
		boolean validFlag = false;
		int esize = 0;
		String[] emailAdd = address.split("~");
		esize = emailAdd.length;
		for (int i = 0; i < esize; i++)
		{
			if (emailAdd[i].trim().length() > 0)
			{
				if (emailAdd[i].trim().indexOf("@") != emailAdd[i].trim().lastIndexOf("@"))
				{
					validFlag = true;
					break;
				}
			}
		}
		emailAdd = null;
		return validFlag;
	}

	private boolean checkAddress()
	{
		boolean isTrue = false;
		iAttType = 0;

		if (!(isTrue))
		{
			if (!(sRequired.equals("")))
			{
				iAttType = 1;
				isTrue = validateAddress(sRequired);
			}
		}
		if (!(isTrue))
		{
			if (!(sOptional.equals("")))
			{
				iAttType = 2;
				isTrue = validateAddress(sOptional);
			}
		}
		if (!(isTrue))
		{
			if (!(sResource.equals("")))
			{
				iAttType = 3;
				isTrue = validateAddress(sResource);
			}
		}
		return isTrue;
	}

	private boolean validateAddress(String emailAdd)
	{

		isValidFlagVA = false;
		asEmailAddVA = emailAdd.split("~");
		vSizeIDVA = asEmailAddVA.length;
		attID = "";
		for (int i = 0; i < vSizeIDVA; i++)
		{
			if (asEmailAddVA[i].trim().length() > 0)
			{
				index1bccVA = -1;
				index2bccVA = -1;
				index1bccVA = asEmailAddVA[i].trim().indexOf("@");
				index2bccVA = asEmailAddVA[i].trim().indexOf(".");
				if (index1bccVA == 0)
				{
					switch (iAttType)
					{
						case 1:
							iAttType = 11;
							isValidFlagVA = true;
							break;
						case 2:
							iAttType = 21;
							isValidFlagVA = true;

							break;
						case 3:
							iAttType = 31;
							isValidFlagVA = true;
							break;
					}
				}

				if (!(isValidFlagVA))
				{
					if (index1bccVA < 0)
					{
						switch (iAttType)
						{
							case 1:
								iAttType = 12;
								isValidFlagVA = true;
								break;
							case 2:
								iAttType = 22;
								isValidFlagVA = true;
								break;
							case 3:
								iAttType = 32;
								isValidFlagVA = true;
								break;
						}
					}
				}
				if (!(isValidFlagVA))
				{
					if (index2bccVA < 0)
					{
						switch (iAttType)
						{
							case 1:
								iAttType = 13;
								isValidFlagVA = true;
								break;
							case 2:
								iAttType = 23;
								isValidFlagVA = true;
								break;
							case 3:
								iAttType = 33;
								isValidFlagVA = true;
								break;
						}
					}
				}
				if (!(isValidFlagVA))
				{
					if (asEmailAddVA[i].trim().length() == index2bccVA + 1)
					{
						switch (iAttType)
						{
							case 1:
								iAttType = 14;
								isValidFlagVA = true;
								break;
							case 2:
								iAttType = 24;
								isValidFlagVA = true;
								break;
							case 3:
								iAttType = 34;
								isValidFlagVA = true;
								break;
						}
					}
				}
				if (!(isValidFlagVA))
				{
					if ((index1bccVA + 1) == index2bccVA)
					{
						switch (iAttType)
						{
							case 1:
								iAttType = 14;
								isValidFlagVA = true;
								break;
							case 2:
								iAttType = 24;
								isValidFlagVA = true;
								break;
							case 3:
								iAttType = 34;
								isValidFlagVA = true;
								break;
						}
					}
				}
				if (isValidFlagVA)
				{
					attID = "\"" + asEmailAddVA[i] + "\"";
				}
			}
		}
		asEmailAddVA = null;
		return isValidFlagVA;
	}

	private static void log(String msg)
	{

	}

	/**
	 * The subject field; its text becomes the title, and it is where focus returns after most
	 * alerts.
	 */
	EditText textSubject;

	View.OnClickListener listenerLookup = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(CalendarEventAddEdit.this, ContactCompose.class);
			selectedInviteeType = Integer.parseInt((String) v.getTag());
			intent.putExtra(ACTIVITY_ACTION, ACTION_EDIT_EVENT);
			startActivityForResult(intent, REQ_CODE_LOOKUP);
		}
	};

	BroadcastReceiver mWipeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			CalendarEventAddEdit.this.finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3)
				EASSync.iMenuCounter = 1;
		}
	};
}
