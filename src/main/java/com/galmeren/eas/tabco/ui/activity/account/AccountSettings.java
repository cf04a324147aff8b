/*
 * Collects the connection details, password and signature of one sync account, validates them, and
 * drives its setup or update. onCreate reads the launch extras and fills the shared account
 * object, either from the stored row (action 5) or from per-type defaults. It also wires the
 * buttons: OK runs full setup for actions 6 and 31, or updateAccount for action 5. Setup writes
 * settings and schedule rows on a worker thread and sends a SyncCommand whose results reach
 * mHandler, which moves on to PinPrompt or to error handling. Lifecycle callbacks and static flags
 * in EASSync and PolicyHandler add a PIN check after pauses and a remote-wipe exit.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.AccountHandler;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.ScheduleBean;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.service.Schedulealarm;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.ProviderList;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;
import com.galmeren.tabcoemail.provider.AESEncryption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * One Account instance, account, is filled from the screen by getInfo. It is then read and changed
 * by the button handlers, by the worker threads started in handleAccountSetup and
 * handleAccountPassword, and by mHandler, so its fields carry state between those steps.
 */
public class AccountSettings extends Activity implements SyncConstants
{

	/**
	 * These four keys name the extras read back from the Advanced result in onActivityResult and
	 * written by createBundle for PinPrompt, so both directions use the same strings.
	 */
	public static final String KEY_SYNC_COLLECTION = "SYNC_COLLECTION";

	public static final String KEY_MAIL_SETTINGS = "MAIL_SETTINGS";

	public static final String KEY_DIRECT_PUSH = "DIRECT_PUSH";

	public static final String KEY_PERIODIC_SYNC = "PERIODIC_SYNC";

	/**
	 * Dialog id for which onCreateDialog builds an indeterminate progress dialog that the user
	 * cannot cancel.
	 */
	private static final int PROG_DIALOG = 19;

	private String mSignature = "";

	/**
	 * Default collection list written to the COLLECTION column by updateAdvancedInfo and sent by
	 * createBundle; it is replaced by whatever the Advanced result carries.
	 */
	private String mSyncCollection = "EMAIL,CONTACT,CALENDAR,TASKS";

	/**
	 * Used instead of mSyncCollection for account types 14, 15 and 16; it leaves out TASKS.
	 */
	private String mSyncLotusZimbraCollection = "EMAIL,CONTACT,CALENDAR";

	/**
	 * These sync values are kept as strings because they go straight into DB_EAS_SETTINGS columns
	 * and bundle extras; for a new account onCreate resets mMailSettings to "2" or "3" by type.
	 */
	private String mDirectPush = "1";

	private String mPeriodicSync = "0";

	private String mMailSettings = "2";

	/**
	 * Launch action from the ACTION extra: 5 loads and updates the stored account, while 6 and 31
	 * run the full setup path and delete the created tables on failure.
	 */
	private int mAction = 5;

	private Account account = new Account();

	private Context mContext;

	private Application mApplication;

	/**
	 * Partial wake lock held from handlePolicy or handleFolderPolicy until mHandler receives a
	 * message other than 2, or until the command throws.
	 */
	PowerManager.WakeLock wl;

	TextView title;

	/**
	 * Row count of the account table; a nonzero count enables loading the stored account in
	 * onCreate and the PIN check after a pause.
	 */
	int iRecord = 0;

	/**
	 * These sOld fields are a snapshot of the stored values taken in onCreate and stay empty for a
	 * new account. getInfo's results are compared with them to choose between full setup, a
	 * password check and a single-column update.
	 */
	String sOldServer = "";

	int iOldSSL = 0;

	String sOldUser = "";

	String sOldDomain = "";

	String sOldEmail = "";

	String sOldSignature = "";

	String sOldPass = "";

	/**
	 * Wall-clock milliseconds recorded in onPause; pause() subtracts this from the current time to
	 * get the time spent away.
	 */
	long pauseTimeout = 0;

	/**
	 * Set by mReceiver when the screen turns off; pause() reads and clears it to choose which set
	 * of conditions triggers the PIN prompt.
	 */
	boolean flgScreen = false;

	/**
	 * Request code used when pause() starts PausePinEntry.
	 */
	final int PAUSE_PIN_PROMPT = 10;

	private final int AUTODIS_DIALOGUE = 11;

	/**
	 * Account type from the launch extras, replaced by the stored type when an existing account is
	 * loaded. It drives field hiding, the mail setting, the collection choice and the email copy
	 * in getInfo.
	 */
	short accountType = -1;
	/**
	 * When true, onCreate skips setParameters, so the widgets keep their layout text and the
	 * type-specific values set below.
	 */
	boolean isProvider = false;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.accountsettings);
		AccountDAO acd = new AccountDAO(this);

		// Cleared so the first onResume does not run a PIN check armed by an earlier screen's
		// pause.
		EASSync.flgOnPause = false;

		try
		{
			Bundle extras = getIntent().getExtras();
			// The launch intent must carry extras, as actionStart supplies; ACTION, "Account Type"
			// and "provider" are read from them.
			mAction = extras.getInt("ACTION");
			accountType = extras.getShort("Account Type");
			isProvider = extras.getBoolean("provider", false);
			log("__________________>>accountType" + accountType);
			title = (TextView) findViewById(R.id.lblAccSettings);
			mContext = getApplicationContext();

			mApplication = getApplication();
			// A failure to count rows is swallowed and leaves iRecord at 0, which sends onCreate
			// down the new-account path.
			try
			{
				iRecord = acd.getRows(mContext,
						"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());	
			}
			catch (Exception e)
			{
			}

			log(" mAction " + mAction);
			log(" iRecord " + iRecord);

			// Only the edit action with a stored row loads the account from the database; every
			// other combination uses the per-type defaults in the else branch.
			if (mAction == 5 && iRecord > 0)
			{
				try
				{
					// StringUtil.init here is paired with StringUtil.kill in this method's finally
					// block.
					StringUtil.init();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				Cursor mAccountCursor = acd.select(mContext,
						"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());

				// Only the first row of the account table is read.
				mAccountCursor.moveToFirst();

				sOldServer = mAccountCursor.getString(mAccountCursor
						.getColumnIndexOrThrow("SERVER_NAME"));
				account.setServerURL(sOldServer);

				// ------------------------ SSL ----------------------------

				iOldSSL = mAccountCursor.getInt(mAccountCursor
						.getColumnIndexOrThrow("SSL"));
				account.setSSL(iOldSSL);

				// ------------------------ User Name ----------------------------

				sOldUser = mAccountCursor.getString(mAccountCursor
						.getColumnIndexOrThrow("USERNAME"));
				account.setUserName(sOldUser);

				// --------------------- Password -----------------------------

				log("DBManager.PASSWORD  "
						+ mAccountCursor.getString(mAccountCursor
								.getColumnIndexOrThrow("PASSWORD")));
				// The stored password is decrypted between initp and kill. A failure in initp is
				// only printed, and decryption is still attempted.
				AESEncryption AES = new AESEncryption();
				try
				{
					AES.initp();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				sOldPass = AES.Decryptp(mAccountCursor.getString(mAccountCursor
						.getColumnIndexOrThrow("PASSWORD")));
				if (AES != null)
				{
					AES.kill();
				}

				log("sOldPass " + sOldPass);
				account.setPassword(sOldPass);

				// -------------- Domain -----------------------------

				sOldDomain = mAccountCursor.getString(mAccountCursor
						.getColumnIndexOrThrow("DOMAIN"));
				account.setDomain(sOldDomain);

				// ---------- Server Type ----------------------------------

				account.setServerType(mAccountCursor
						.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE")));

				// ----------- Email Address -------------------------------

				sOldEmail = mAccountCursor.getString(mAccountCursor
						.getColumnIndexOrThrow("EMAIL"));
				account.setEmailAddress(sOldEmail);

				// --------------------- Signatuure -----------------------------

				sOldSignature = mAccountCursor.getString(mAccountCursor
						.getColumnIndexOrThrow("SIGNATURE"));
				// A null signature becomes empty so that the sOldSignature.equals comparison in
				// updateAccount cannot fail on it.
				if (sOldSignature == null)
					sOldSignature = "";
				account.setSignature(sOldSignature);
				// Each load clears the ignore-SSL flag; it is set to 1 only by the Yes answer in
				// showDialogYesNo.
				account.setIgnoreSSL(0);

				account.setPIN(mAccountCursor.getString(mAccountCursor
						.getColumnIndexOrThrow("PIN")));

				account.setConfirmPIN(mAccountCursor.getString(mAccountCursor
						.getColumnIndexOrThrow("CONFIRM_PIN")));

				// getColumnIndexOrThrow throws IllegalArgumentException when CONTACT_NATIVE is
				// absent; that case keeps the Account's own default contact preference.
				try
				{

					account.setContactPref_Type(mAccountCursor.getInt(mAccountCursor
							.getColumnIndexOrThrow("CONTACT_NATIVE")));
				}
				catch (IllegalArgumentException e)
				{
				}

				account.setAccount_Type(mAccountCursor.getShort(mAccountCursor
						.getColumnIndexOrThrow("ACCOUNT_TYPE")));
				// Publishes the stored type to the static ProviderList.accountType, which
				// handleAccountSetup copies back onto the account before provisioning.
				ProviderList.accountType = account.getAccount_Type();

				mAccountCursor.close();

				// The stored type replaces the value from the extras, so later type checks follow
				// the saved account.
				accountType = account.getAccount_Type();
			}
			else
			{
				// Hotmail (17) and Gmail (15) use mail setting "3", all others "2"
				if (accountType != 17 && accountType != 15)
				{
					mMailSettings = "2";
				}

				else
				{
					mMailSettings = "3";
				}

				// Adjusts hints and visibility per type. For 17 and 15 the server text is
				// prefilled and hidden, SSL is forced on and hidden, the email field is hidden,
				// and the user-name label asks for an email address.
				switch (accountType)
				{
				case 14:
					((EditText) findViewById(R.id.txtAccSetServer))
							.setHint("traveler.lotus.com/servlet/traveler");
					break;

				case 16:
					((EditText) findViewById(R.id.txtAccSetServer)).setHint("testzimbra.com");
					break;

				case 17:
					account.setServerURL("m.hotmail.com");
					TextView ex = (TextView) findViewById(R.id.ex_textView1);
					ex.setVisibility(View.VISIBLE);
					ex.setTextColor(android.graphics.Color.WHITE);
					account.setSSL(1);
					ex.setText(" example@hotmail.com  or  example@live.com");
					((CheckBox) findViewById(R.id.chckBxAccSetSsl)).setChecked(true);
					((TextView) findViewById(R.id.lblAccSetServer)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.lblAccSetDomain)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.lblAccSetEmailAdd)).setVisibility(View.GONE);
					((CheckBox) findViewById(R.id.chckBxAccSetSsl)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.lblAccSetUsername)).setText(R.string.email_address_string);
					((EditText) findViewById(R.id.txtAccSetServer)).setText("m.hotmail.com");
					((EditText) findViewById(R.id.txtAccSetServer)).setVisibility(View.GONE);
					((EditText) findViewById(R.id.txtAccSetDomain)).setVisibility(View.GONE);
					((EditText) findViewById(R.id.txtAccSetEmailAdd)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.lblAccSetSsl)).setVisibility(View.GONE);
					break;
				case 15:
					account.setServerURL("m.google.com");
					account.setSSL(1);
					((EditText) findViewById(R.id.txtAccSetDomain))
							.setHint("Blank if not known");
					TextView ex1 = (TextView) findViewById(R.id.ex_textView1);
					ex1.setVisibility(View.VISIBLE);
					ex1.setTextColor(android.graphics.Color.WHITE);
					ex1.setText("  example@gmail.com  or  example@business.com");
					((CheckBox) findViewById(R.id.chckBxAccSetSsl)).setChecked(true);
					((TextView) findViewById(R.id.lblAccSetServer)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.lblAccSetEmailAdd)).setVisibility(View.GONE);
					((CheckBox) findViewById(R.id.chckBxAccSetSsl)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.lblAccSetUsername)).setText(R.string.email_address_string);
					((EditText) findViewById(R.id.txtAccSetServer)).setText("m.google.com");
					((EditText) findViewById(R.id.txtAccSetServer)).setVisibility(View.GONE);
					((EditText) findViewById(R.id.txtAccSetEmailAdd)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.lblAccSetSsl)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.lblAccSetDomain)).setVisibility(View.GONE);
					((EditText) findViewById(R.id.txtAccSetDomain)).setVisibility(View.GONE);
					break;

				}

				// For a new account the type from the extras is stored on the account object.
				account.setAccount_Type(accountType);
			}

			log("provider b" + isProvider);

			// Copies the account values into the widgets; for a new account of type 17 this writes
			// m.hotmail.com into the hidden server field, and the user fields stay empty.
			if (!isProvider)
			{
				setParameters();
			}

			// The email address keys the stored account, so the field is locked while an existing
			// account is edited.
			if (mAction == 5 && iRecord > 0)
			{
				((EditText) findViewById(R.id.txtAccSetEmailAdd)).setFocusable(false);
				((EditText) findViewById(R.id.txtAccSetEmailAdd)).setEnabled(false);

			}

			Button btnAdvance = (Button) findViewById(R.id.btnAccSetAdvance);
			// The signature widgets are hidden for the setup actions; getInfo reads the signature
			// only for action 5.
			if (mAction == 6
					|| mAction == 31)
			{
				((EditText) findViewById(R.id.txtAccSetSignature)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.lblAccSetSignature)).setVisibility(View.GONE);
			}
			btnAdvance.setFocusable(true);
			btnAdvance.setOnClickListener(new View.OnClickListener()
			{

				// Opens Advanced only after getInfo accepts the fields and at least one connection
				// value differs from the stored snapshot; with nothing changed it shows a warning
				// instead. For a new account the snapshot is empty, so any filled form differs.
				public void onClick(View v)
				{
					if (getInfo() == false)
					{
						btnAdvance.requestFocusFromTouch();
						return;
					}

					if (sOldServer.trim().equals(account.getServerURL().trim())
							&& iOldSSL == account.getSSL()
							&& sOldUser.equals(account.getUserName())
							&& sOldDomain.equals(account.getDomain())
							&& sOldEmail.equals(account.getEmailAddress()))
					{
						Button btnOk = (Button) findViewById(R.id.btnAccSetOk);
						if (btnOk != null)
							btnOk.setClickable(true);
						AlertDialog dialog = new AlertDialog.Builder(AccountSettings.this)
								.setTitle(R.string.title_account_setup)
								.setMessage(R.string.warning_advanced)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton(android.R.string.ok, null).create();

						dialog.show();
						return;

					}
					else
					{
						// The shared selected account is taken from the email field before
						// Advanced starts with request code 0. onActivityResult then copies that
						// screen's settings into the sync fields.
						AccountUtils.selectedAccount = ((EditText) findViewById(R.id.txtAccSetEmailAdd))
								.getText().toString();
						Intent i = new Intent(mContext, Advanced.class);
						startActivityForResult(i, 0);
					}
					btnAdvance.requestFocusFromTouch();
				}

			});

			final CheckBox cbSSL = (CheckBox) findViewById(R.id.chckBxAccSetSsl);
			cbSSL.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					cbSSL.requestFocusFromTouch();
				}

			});

			Button btnCancel = (Button) findViewById(R.id.btnAccSetCancel);
			btnCancel.setOnClickListener(new View.OnClickListener()
			{

				// Asks before clearing: Yes empties the fields through resetTextViews and moves
				// focus to the server field, while No leaves them as they are.
				public void onClick(View v)
				{
					final AlertDialog dialog;
					Button btnOk = (Button) findViewById(R.id.btnAccSetOk);
					if (btnOk != null)
						btnOk.setClickable(true);
					dialog = new AlertDialog.Builder(AccountSettings.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.title_account_setup)
							.setMessage(R.string.account_clear_alert)
							.setPositiveButton("Yes", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									resetTextViews();
									EditText txtSerAddress = (EditText) findViewById(R.id.txtAccSetServer);
									txtSerAddress.requestFocus();
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener()
							{

								public void onClick(DialogInterface dialog, int whichButton)
								{
								}
							}).create();
					dialog.show();

				}

			});

			final Button btnOk = (Button) findViewById(R.id.btnAccSetOk);
			btnOk.setFocusable(true);
			btnOk.setOnClickListener(new View.OnClickListener()
			{

				// Disabled at once so a second tap cannot start a second run. showDialog,
				// showDialogYesNo, the alert dialogs and onResume make it clickable again,
				// including after a failed getInfo.
				public void onClick(View v)
				{
					btnOk.setClickable(false);
					switch (mAction)
					{
					// Setup path: validate, select the account, prepare its data tables, write
					// settings, replace the periodic-sync rows with defaults, then provision in
					// handleAccountSetup. Case 31 runs the same steps.
					case 6:

						if (getInfo() == false)
							break;

						AccountUtils.selectedAccount = account.getEmailAddress().trim();
						AccountHandler.instance().handleDataTables(mContext,
								AccountUtils.selectedAccount);

						updateAdvancedInfo();
						int records = 0;
						try
						{
							records = acd.getRows(mContext, "DB_EAS_PERIODIC_SYNC"
									+ AccountUtils.ihashCode());
						}
						catch (Exception e)
						{
						}

						// Existing periodic-sync rows are deleted so insertSyncsettingsintoDB
						// starts from an empty table; records is zeroed so the insert below runs.
						if (records > 0)
						{
							acd.delete("DB_EAS_PERIODIC_SYNC" + AccountUtils.ihashCode());
							records = 0;
						}

						if (records == 0)
							insertSyncsettingsintoDB(mDirectPush, mPeriodicSync);

						handleAccountSetup();

						break;

					case 5:
						updateAccount();
						break;

					case 31:
						if (getInfo() == false)
							break;
						AccountUtils.selectedAccount = account.getEmailAddress().trim();
						AccountHandler.instance().handleDataTables(mContext,
								AccountUtils.selectedAccount);

						updateAdvancedInfo();

						int iRow = 0;
						try
						{
							iRow = acd.getRows(mContext, "DB_EAS_PERIODIC_SYNC"
									+ AccountUtils.ihashCode());
						}
						catch (Exception e)
						{
						}

						if (iRow > 0)
						{
							acd.delete("DB_EAS_PERIODIC_SYNC" + AccountUtils.ihashCode());
							iRow = 0;
						}

						if (iRow == 0)

							insertSyncsettingsintoDB(mDirectPush, mPeriodicSync);

						handleAccountSetup();

						break;
						}

				}

			});

		}
		finally
		{
			// Closes the DAO and releases StringUtil when onCreate ends, whether normally or by an
			// exception.
			if (acd != null)
				acd.close();
			StringUtil.kill();
		}
	}

	/**
	 * Empties the user fields. For type 17 the server, SSL, domain and signature are kept, because
	 * those widgets hold the fixed hidden values.
	 */
	private void resetTextViews()
	{
		((EditText) findViewById(R.id.txtAccSetPassword)).setText("");
		((EditText) findViewById(R.id.txtAccSetUsername)).setText("");
		((EditText) findViewById(R.id.txtAccSetEmailAdd)).setText("");
		if (accountType != 17)
		{
			((EditText) findViewById(R.id.txtAccSetServer)).setText("");
			((CheckBox) findViewById(R.id.chckBxAccSetSsl)).setChecked(false);
			((EditText) findViewById(R.id.txtAccSetDomain)).setText("");
			((EditText) findViewById(R.id.txtAccSetSignature)).setText("");
		}
	}

	/**
	 * Pushes the account values into the widgets. The SSL box is only checked here, never cleared,
	 * so a box already checked stays checked when SSL is 0.
	 */
	private void setParameters()
	{
		((EditText) findViewById(R.id.txtAccSetServer)).setText(account.getServerURL());
		if (account.getSSL() == 1)
			((CheckBox) findViewById(R.id.chckBxAccSetSsl)).setChecked(true);
		((EditText) findViewById(R.id.txtAccSetUsername)).setText(account.getUserName());
		((EditText) findViewById(R.id.txtAccSetPassword)).setText(account.getPassword());
		((EditText) findViewById(R.id.txtAccSetDomain)).setText(account.getDomain());
		((EditText) findViewById(R.id.txtAccSetEmailAdd)).setText(account.getEmailAddress());
		((EditText) findViewById(R.id.txtAccSetSignature)).setText(account.getSignature());
	}

	private boolean getInfo()
	{
		boolean validation = true;

		// Overwrites iOldSSL with the SSL value the account holds before the checkbox is read
		// below.
		iOldSSL = account.getSSL();

		account.setServerURL(((EditText) findViewById(R.id.txtAccSetServer)).getText().toString()
				.trim());

		CheckBox cb = (CheckBox) findViewById(R.id.chckBxAccSetSsl);
		if (cb.isChecked())
			account.setSSL(1);
		else
			account.setSSL(0);

		account.setUserName(((EditText) findViewById(R.id.txtAccSetUsername)).getText().toString()
				.trim());
		account.setPassword(((EditText) findViewById(R.id.txtAccSetPassword)).getText().toString()
				.trim());
		log("text pass    " + account.getPassword());
		account.setDomain(((EditText) findViewById(R.id.txtAccSetDomain)).getText().toString()
				.trim());
		account.setEmailAddress(((EditText) findViewById(R.id.txtAccSetEmailAdd)).getText()
				.toString().trim());
		// Types 17 and 15 hide the email field, so the user name typed there doubles as the email
		// address.
		if (accountType == 17 || accountType == 15)
			account.setEmailAddress(account.getUserName());

		// Here validation being true means a required field is empty; domain and signature may be
		// blank.
		if (account.getServerURL().trim().length() == 0
				|| account.getUserName().trim().length() == 0
				|| account.getPassword().trim().length() == 0
				|| account.getEmailAddress().trim().length() == 0)
		{
			validation = true;
		}
		else
		{
			validation = false;

		}

		// The signature is read untrimmed and only for action 5.
		if (mAction == 5)
		{
			mSignature = ((EditText) findViewById(R.id.txtAccSetSignature)).getText().toString();
			log("mSignature   " + mSignature);
			account.setSignature(mSignature);
		}

		if (validation == true)
		{
			showDialog(getResources().getString(R.string.alert_no_information));
			if (account.getServerURL().trim().length() == 0)
				((EditText) findViewById(R.id.txtAccSetServer)).requestFocus();
			else if (account.getUserName().trim().length() == 0)
				((EditText) findViewById(R.id.txtAccSetUsername)).requestFocus();
			else if (account.getPassword().trim().length() == 0)
				((EditText) findViewById(R.id.txtAccSetPassword)).requestFocus();
			else if (account.getEmailAddress().trim().length() == 0)
				((EditText) findViewById(R.id.txtAccSetEmailAdd)).requestFocus();
			else if (account.getDomain().trim().length() == 0)
				((EditText) findViewById(R.id.txtAccSetDomain)).requestFocus();
			return false;
		}

		// For action 5 the email field is locked and this result is ignored, so the lookup of
		// already configured accounts cannot block editing the account itself.
		boolean[] valid = validateEmailAddress(account.getEmailAddress().trim());
		if (valid[0] && mAction != 5)
		{

			if (valid[1])
			{
				showDialog(getResources().getString(R.string.account_exist));
				((EditText) findViewById(R.id.txtAccSetEmailAdd)).requestFocus();
			}
			else
			{
				showDialog(getResources().getString(R.string.alert_NotValid_Email));
				EditText emailText = ((EditText) findViewById(R.id.txtAccSetEmailAdd));
				emailText.requestFocus();
			}

			return false;

		}

		return true;
	}

	/**
	 * Writes the ten DB_EAS_SETTINGS columns from the current sync fields, inserting when the
	 * table is empty and updating otherwise. Example: type 16 stores the shorter collection list
	 * with SAVE_SENT_MESSAGES "0", while type 15 stores the shorter list but keeps "1". Errors are
	 * printed, and the DAO is closed in every case.
	 */
	private void updateAdvancedInfo()
	{
		// get the database
		AccountDAO acd = new AccountDAO(mContext);
		int records;
		try
		{
			String[] KEY = {"COLLECTION", "DIRECT_PUSH", "PERIODIC_SYNC",
					"EMAIL_FILTERS", "SAVE_SENT_MESSAGES", "MAIL_ALERT_VIBRATE",
					"MAIL_ALERT_TONE", "EMAIL_ALERT_FILTERS",
					"REMINDERS", "EMAIL"};

			String[] VALUES = new String[10];
			VALUES[0] = mSyncCollection;
			VALUES[1] = mDirectPush + "";
			VALUES[2] = mPeriodicSync + "";
			VALUES[3] = mMailSettings + "";
			VALUES[4] = "1";
			switch (accountType)
			{
			case 14:
			case 16:
				VALUES[0] = mSyncLotusZimbraCollection;
				VALUES[4] = "0";
				break;
			case 15:
				VALUES[0] = mSyncLotusZimbraCollection;
				break;

			}
			VALUES[5] = "0";
			VALUES[6] = "";
			VALUES[7] = "";
			VALUES[8] = "1";
			VALUES[9] = AccountUtils.selectedAccount;
			records = acd.getRows(mContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode());

			if (records == 0)
				acd.insert(mContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode(), KEY, VALUES);
			else
				acd.update(mContext, "DB_EAS_SETTINGS" + AccountUtils.ihashCode(),
						KEY, VALUES);

			// Clears Advanced's static selection flag once the values are saved.
			Advanced.isValuesSelected = false;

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

	/**
	 * For PROG_DIALOG builds a progress dialog reading "Trying to detect settings" that cannot be
	 * cancelled; every other id goes to the Activity default.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		case PROG_DIALOG:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage("Trying to detect settings");
			progress.setIndeterminate(true);
			progress.setCancelable(false);

			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Handles OK for action 5, acting on the first change found in this order: connection fields,
	 * password, signature. A changed server, SSL, user, domain or email asks for confirmation and
	 * reruns full setup, and a new password is validated online. A new signature is saved with a
	 * confirmation dialog; otherwise only DOMAIN is rewritten and the screen closes with
	 * RESULT_OK.
	 */
	private void updateAccount()
	{
		AccountDAO acd = new AccountDAO(mContext);
		try
		{

			log(" sOldPass: " + sOldPass);
			log(" account.getPassword(): " + account.getPassword());

			if (getInfo() == false)
			{
				log(" account.getPassword(): " + account.getPassword());
				return;
			}

			if (!sOldServer.trim().equals(account.getServerURL().trim())
					|| iOldSSL != account.getSSL() || !sOldUser.equals(account.getUserName())
					|| !sOldDomain.equals(account.getDomain())
					|| !sOldEmail.equals(account.getEmailAddress()))
			{
				int stmt;
				// Types 14, 16 and 15 get a different reset warning text from the other types.
				if (account.getAccount_Type() == 14 || account.getAccount_Type() == 16
						|| account.getAccount_Type() == 15)
					stmt = R.string.account_reset_alert_zim_lot;
				else
					stmt = R.string.account_reset_alert;

				Button btnOk = (Button) findViewById(R.id.btnAccSetOk);
				if (btnOk != null)
					btnOk.setClickable(true);
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.title_account_setup)
						.setMessage(stmt)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener()
								{

									public void onClick(DialogInterface dialog, int whichButton)
									{

										handleAccountSetup();

									}

								}).setNegativeButton(R.string.cancel_button, null).create();
				dialog.show();

				return;
			}

			// sOldPass can be null when decryption returned null; in that case the password branch
			// is skipped.
			if (sOldPass != null && !(sOldPass.equals(account.getPassword())))
			{
				log("sOldPass  == " + sOldPass);
				log("spass  == " + account.getPassword());
				handleAccountPassword();
				return;
			}

			// Reached only when the connection fields and the password both match the snapshot.
			if (!(sOldSignature.equals(account.getSignature())))
			{
				try
				{
					String[] VALUES = new String[1];
					String[] KEY = {"SIGNATURE"};
					VALUES[0] = account.getSignature();
					acd.update(mContext, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(), KEY,
							VALUES);
					VALUES = null;
					KEY = null;

					Button btnOk = (Button) findViewById(R.id.btnAccSetOk);
					if (btnOk != null)
						btnOk.setClickable(true);
					AlertDialog dialog = new AlertDialog.Builder(this)
							.setTitle(R.string.title_account_setup)
							.setMessage(R.string.account_signature)
							.setIcon(android.R.drawable.ic_dialog_alert)

							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener()
									{

										// OK and Back both finish with RESULT_OK; the key listener
										// returns false, so the dialog still handles the key
										// itself.
										public void onClick(DialogInterface dialog, int whichButton)
										{

											setResult(RESULT_OK);
											finish();

										}

									}).setOnKeyListener(new DialogInterface.OnKeyListener()
							{

								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
								{

									if (keyCode == KeyEvent.KEYCODE_BACK)
									{

										setResult(RESULT_OK);
										finish();

									}
									return false;
								}

							}).create();
					dialog.show();
				}
				catch (Exception e)
				{
				}

			}
			else
			{
				// With no signature change, the DOMAIN column is rewritten and the activity closes
				// with RESULT_OK.
				try
				{
					String[] VALUES = new String[1];
					String[] KEY = {"DOMAIN"};
					VALUES[0] = account.getDomain();
					acd.update(mContext, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(), KEY,
							VALUES);
					VALUES = null;
					KEY = null;
					setResult(RESULT_OK);
					finish();

				}
				catch (Exception e)
				{
				}

			}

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

	/**
	 * Builds the extras for PinPrompt: the collection list chosen by the account's type (the
	 * shorter list for 14, 15 and 16), the push, periodic and mail settings, and ACTION. The keys
	 * match those read back from the Advanced result.
	 */
	private Bundle createBundle()
	{
		Bundle bundle = new Bundle();
		log("&&&&&&&&&&2 account.getAccount_Type() " + accountType);

		if (account != null)
		{
			log("&&&&&&&&&&7 account.getAccount_Type() " + account.getAccount_Type());
			switch (account.getAccount_Type())
			{
			case 14:
			case 16:
			case 15:
				bundle.putString(KEY_SYNC_COLLECTION, mSyncLotusZimbraCollection);
				break;

			default:
				bundle.putString(KEY_SYNC_COLLECTION, mSyncCollection);
				break;
			}
		}
		else
		{
			switch (accountType)
			{
			case 14:
			case 16:
			case 15:
				bundle.putString(KEY_SYNC_COLLECTION, mSyncLotusZimbraCollection);
				break;

			default:
				bundle.putString(KEY_SYNC_COLLECTION, mSyncCollection);
				break;

			}
		}
		bundle.putString(KEY_DIRECT_PUSH, mDirectPush);
		bundle.putString(KEY_PERIODIC_SYNC, mPeriodicSync);
		bundle.putString(KEY_MAIL_SETTINGS, mMailSettings);

		bundle.putInt("ACTION", mAction);

		return bundle;
	}

	/**
	 * Decides whether to demand the PIN after the activity returns from the background. The
	 * timeout comes from INACTIVE_TIME when it is positive, or else from REMEMBER_PIN values 1, 3
	 * or 5 taken as minutes. Example: REMEMBER_PIN 3, INACTIVE_TIME 0 and 200 s away with the
	 * screen on give a 180000 ms timeout against 200000 ms elapsed, so PausePinEntry starts.
	 */
	void pause()
	{
		AccountDAO acd = new AccountDAO(mContext);
		Cursor mAccountCursor = null;
		try
		{
			mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT"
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
			long timeout = 0;
			if (iInactivity_timeout > 0)
			{
				// protocol 2.5 stores the inactivity timeout in minutes, later versions in seconds
				if (sServerType.equals("2.5"))
				{
					// Example: INACTIVE_TIME 5 gives 300000 ms for server type "2.5" and 5000 ms
					// for any other type.
					timeout = iInactivity_timeout * 60 * 1000;
				}
				else
				{
					timeout = iInactivity_timeout * 1000;

				}
			}
			else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)
			{
				timeout = iPromptPin * 60 * 1000;
			}

			mAccountCursor.close();
			Calendar cal = Calendar.getInstance();

			long timeVariant = cal.getTimeInMillis() - pauseTimeout;

			// After a screen-off only an expired timeout prompts: either a positive INACTIVE_TIME,
			// or INACTIVE_TIME -1 with REMEMBER_PIN 1, 3 or 5, where the timeout came from
			// REMEMBER_PIN.
			if (flgScreen)
			{
				flgScreen = false;

				if ((iInactivity_timeout > 0 && timeVariant >= timeout)
						|| (iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin == 1
								|| iPromptPin == 3 || iPromptPin == 5)))
				{

					// Sets the shared EASSync flags before PausePinEntry starts; iDeviceWipe
					// changes to 3 only while it is still -1.
					EASSync.bPinEntry = true;

					if (EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;

					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, PAUSE_PIN_PROMPT);
				}
			}
			else if (iPromptPin == 0
					|| (iPromptPin == 24 && !sLastLogin.equals("" + cal.get(Calendar.DAY_OF_MONTH)))
					|| (timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)))
			{

				// Reached without a screen-off when REMEMBER_PIN is 0 (prompt on every return),
				// when it is 24 and LAST_LOGIN differs from today's day of the month, or when it
				// is 1, 3 or 5 and the elapsed time has reached the timeout.
				EASSync.bPinEntry = true;
				if (EASSync.iDeviceWipe == -1)
					EASSync.iDeviceWipe = 3;
				EASSync.iPass_Exp = 1;

				Intent iAccount = new Intent(this, PausePinEntry.class);
				startActivityForResult(iAccount, PAUSE_PIN_PROMPT);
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

	boolean isFinish;

	/**
	 * isFinishing is captured here because onDestroy needs to know whether the activity was
	 * finishing when it paused.
	 */
	protected void onPause()
	{
		super.onPause();

		isFinish = isFinishing();
		// Only a stored account arms the PIN check: the static flag and pauseTimeout are read back
		// in onResume and pause().
		if (iRecord > 0)
		{
			EASSync.flgOnPause = true;
			Calendar cal = Calendar.getInstance();
			cal.setTime(cal.getTime());
			pauseTimeout = cal.getTimeInMillis();
		}

	}

	/**
	 * Re-enables OK, registers the wipe receiver and the screen receiver (once per filter, both
	 * with the same receiver), and runs pause() when onPause armed the flag and nothing cleared it
	 * since.
	 */
	protected void onResume()
	{
		super.onResume();
		log("onResume@@@@@@@@@");
		Button btnOk = (Button) findViewById(R.id.btnAccSetOk);
		if (btnOk != null)
			btnOk.setClickable(true);
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter);

		if (iRecord > 0 && EASSync.flgOnPause)
		{
			EASSync.flgOnPause = false;
			pause();
		}

	}

	/**
	 * Unregisters the wipe receiver registered in onResume; an error from unregistering is
	 * ignored.
	 */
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

	/**
	 * Clears StringUtil.flgInsideApp only when the activity was not finishing at pause time. The
	 * screen receiver is unregistered here unless Back or a wipe result did it earlier; the
	 * resulting error is ignored.
	 */
	protected void onDestroy()
	{
		if (!isFinish)
			StringUtil.flgInsideApp = false;
		try
		{
			unregisterReceiver(mReceiver);

		}
		catch (Exception e)
		{
		}
		super.onDestroy();
	}

	/**
	 * Tracks screen state into flgScreen, which pause() consumes.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF))
			{
				flgScreen = true;
			}
			else if (action.equals(Intent.ACTION_SCREEN_ON))
			{
				flgScreen = false;
			}

		}
	};

	/**
	 * On the remote-wipe broadcast registered in onResume, closes this screen, clears the
	 * inside-app flag and moves EASSync.iMenuCounter from 3 to 1.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context content, Intent intent)
		{
			AccountSettings.this.finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3)
				EASSync.iMenuCounter = 1;
		}
	};

	/**
	 * Back clears the inside-app flag and unregisters the screen receiver before the default key
	 * handling runs; other keys pass straight through.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		AccountDAO acd = new AccountDAO(mContext);

		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			try
			{
				StringUtil.flgInsideApp = false;
				unregisterReceiver(mReceiver);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		}

		if (acd != null)
			acd.close();

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles results from the child screens. Android calls this before onResume, so clearing
	 * EASSync.flgOnPause first keeps a return from Advanced, ProgressView or PinPrompt from
	 * raising the PIN prompt.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		EASSync.flgOnPause = false;
		try
		{

			// A wipe flagged during provisioning closes this screen whatever the request code.
			if (PolicyHandler.flgWipe)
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
			else
				switch (requestCode)
				{

				// Result of Advanced: copies its four settings into the fields used by
				// updateAdvancedInfo and createBundle, and a missing key becomes null. Focus then
				// moves to OK.
				case 0:
					if (null != intent && null != intent.getExtras())
					{

						Bundle extras = intent.getExtras();
						mSyncCollection = extras.getString(KEY_SYNC_COLLECTION);
						mDirectPush = extras.getString(KEY_DIRECT_PUSH);
						mPeriodicSync = extras.getString(KEY_PERIODIC_SYNC);
						mMailSettings = extras.getString(KEY_MAIL_SETTINGS);

					}

					((Button) findViewById(R.id.btnAccSetOk)).setFocusableInTouchMode(true);
					((Button) findViewById(R.id.btnAccSetOk)).requestFocusFromTouch();
					break;

				// Result of PinPrompt, started from mHandler: RESULT_OK closes this screen and
				// forwards the intent when it flags PROCESS_ERROR, while other results keep the
				// form open.
				case 25:

					if (resultCode == RESULT_OK)
					{
						if (intent != null && intent.getBooleanExtra("PROCESS_ERROR", false) == true)
							setResult(RESULT_OK, intent);
						else
							setResult(RESULT_OK);
						finish();
					}
					break;

				// Request 9 closes the screen on any result, forwarding a PROCESS_ERROR intent on
				// RESULT_OK.
				case 9:

					if (resultCode == RESULT_OK)
					{
						if (intent != null && intent.getBooleanExtra("PROCESS_ERROR", false) == true)
							setResult(RESULT_OK, intent);
						else
							setResult(RESULT_OK);
						finish();
					}
					else
					{
						finish();

					}
					break;
				}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Shows ProgressView under request 33, which finishActivity(33) closes later, then prepares
	 * and provisions the account on a new thread. The thread turns off direct push and scheduled
	 * sync for this address and marks a manual sync running; mHandler clears that mark again when
	 * a result arrives.
	 */
	private void handleAccountSetup()
	{

		log("handleAccountSetup******************");

		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_version_info));
		startActivityForResult(i, 33);
		new Thread()
		{
			public void run()
			{

				AccountDAO acd = new AccountDAO(mContext);
				try
				{
					try
					{
						StringUtil.init();
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
					PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), false);
					Schedulealarm.SCHEDULE_SYNC.put(account.getEmailAddress(), false);
					AccountUtils.Manualsyncruning.put(account.getEmailAddress(), true);
					if (EASSync.poling)
					{
					}

					// REMEMBER_PIN 24 is set on every setup; pause() then prompts whenever
					// LAST_LOGIN's day differs from today's.
					account.setRememberPin(24);
					// Only an account with a stored server and a server type gets its
					// notifications cancelled, the PingService tone stopped and its settings
					// tables reset before the settings are rewritten.
					if (sOldServer.trim().length() > 0 && account.getServerType().trim().length() > 0)
					{
						NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						mNM.cancelAll();

						try
						{
							if (PingService.tone.isPlaying())
								PingService.tone.stop();
						}

						catch (Exception e)
						{
						}

						AccountHandler.instance().handleEASSettingsTables(mContext,
								AccountUtils.selectedAccount);
						updateAdvancedInfo();
					}

					int records = 0;
					try
					{
						records = acd.getRows(mContext, "DB_EAS_PERIODIC_SYNC"
								+ AccountUtils.ihashCode(account.getEmailAddress()));
					}
					catch (SQLiteException e)
					{
					}

					if (records > 0)
					{
						acd.delete("DB_EAS_PERIODIC_SYNC" + AccountUtils.ihashCode(account
								.getEmailAddress()));
						records = 0;
					}

					if (records == 0)

						insertSyncsettingsintoDB(mDirectPush, mPeriodicSync);
					// With no domain the server type is forced to "2.5" before policy handling.
					if (account.getDomain().trim().length() == 0)
						account.setServerType("2.5");

					// Restores the type from the static ProviderList.accountType that onCreate set
					// when loading a stored account.
					account.setAccount_Type(ProviderList.accountType);
					PolicyHandler.handleAccount(account, mContext);

					AESEncryption AES = new AESEncryption();
					try
					{
						AES.initp();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// A password that does not decrypt is taken as plain text and encrypted, so
					// the account holds the encrypted form whether the password came from the form
					// or from the stored row.
					if (account.getPassword() != null && AES.Decryptp(account.getPassword()) == null)
					{
						account.setPassword(AES.Encryptp(account.getPassword()));
					}
					if (AES != null)
					{
						AES.kill();
					}
					// handlePolicy runs on this worker thread; its outcome reaches mHandler, which
					// was created on the main thread.
					handlePolicy();
				}
				finally
				{
					if (acd != null)
						acd.close();
					StringUtil.kill();
				}

			}

		}.start();

	}

	/**
	 * Acquires the wake lock kept in wl, clears the policy and sends a SyncCommand for this
	 * account to its SyncManager. Command 100 is chosen for type 13 or any domain; 144 for server
	 * m.hotmail.com, which also sets type 17, minimum password length 4 and complexity 1; 101
	 * otherwise. mHandler has cases with the same numbers, and message 2 first switches the
	 * progress label while leaving the lock held.
	 */
	private void handlePolicy()
	{
		log("@@@@@@@@@@handlePolicy******************");

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();

		SyncCommand cmd = null;

		try
		{
			EASSync.mIsProgressBarCancelled = false;

			account.setPolicy("");
			log("handle policy");

			cmd = new SyncCommand();

			cmd.account = account;
			cmd.handler = mHandler;
			cmd.context = mApplication.getApplicationContext();
			cmd.app = mApplication;
			log("account " + account.getPassword());
			log("getAccount_Type " + account.getAccount_Type());
			if (account.getAccount_Type() == 13 || account.getDomain().trim().length() != 0)
			{
				cmd.cmdType = 100;
				mHandler.sendEmptyMessage(2);
			}
			else if (account.getServerURL().equals("m.hotmail.com"))
			{
				account.setAccount_Type((short) 17);
				account.setMinPassLength(4);
				account.setPassComplexcity(1);
				account.setAccount_Type((short) 17);
				mHandler.sendEmptyMessage(2);
				cmd.cmdType = 144;
			}
			else
			{
				mHandler.sendEmptyMessage(2);
				cmd.cmdType = 101;

			}
			log("@@@@@@@@@@handlePolicycmd.cmdType ******************" + cmd.cmdType);
			SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
			log("completed sync");
		}
		catch (Exception e)
		{
			// On failure the lock is released here and the error goes to mHandler as code 0 with
			// errMsg.
			e.printStackTrace();
			wl.release();
			wl = null;

			Message msgObj = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", e.getMessage());
			msgObj.setData(data);
			msgObj.what = 0;
			mHandler.sendMessage(msgObj);
		}
	}

	/**
	 * Retry used by mHandler when an error contains "601": it sends command 144 with the same
	 * password rules as the m.hotmail.com branch of handlePolicy. Unlike handlePolicy, a failure
	 * here also closes ProgressView.
	 */
	private void handleFolderPolicy()
	{
		log("@@@@@@@@@@handlePolicy******************");

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();

		SyncCommand cmd = null;

		try
		{
			EASSync.mIsProgressBarCancelled = false;

			account.setPolicy("");
			log("handle policy");

			cmd = new SyncCommand();

			cmd.account = account;
			cmd.handler = mHandler;
			cmd.context = mApplication.getApplicationContext();
			cmd.app = mApplication;
			log("account " + account.getPassword());
			log("getAccount_Type " + account.getAccount_Type());

			account.setMinPassLength(4);
			account.setPassComplexcity(1);
			mHandler.sendEmptyMessage(2);
			cmd.cmdType = 144;
			log("@@@@@@@@@@handlePolicycmd.cmdType ******************" + cmd.cmdType);
			SyncManager.getInstance(account.getEmailAddress()).execute(cmd);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log(e.toString());
			wl.release();
			wl = null;
			finishActivity(33);
			Message msgObj = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", e.getMessage());
			log("@@@@@@@@@@handlePolicycmd.cmdType ******************" + e.getMessage());
			msgObj.setData(data);
			msgObj.what = 0;
			mHandler.sendMessage(msgObj);
		}
	}

	/**
	 * Relays label codes to ProgressView.mHandler and drops them once the progress view was
	 * cancelled; handlePassword passes this handler to folderSync.
	 */
	Handler mProgressViewLabelHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (!EASSync.mIsProgressBarCancelled)
			{
				ProgressView.mHandler.sendEmptyMessage(msg.what);
			}
		}
	};

	/**
	 * Main-thread state machine for provisioning results: 0 error, 100, 101 and 144 command
	 * results, 2 progress label, 1 policy done, 3 password saved. Each code except 2 releases the
	 * wake lock first, so the lock spans from handlePolicy to its first result. Exceptions are
	 * swallowed and printed only for code 0, and the DAO is closed on each message.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			AccountDAO acd = new AccountDAO(mContext);
			log("Account Settings Handler: " + msg.what);
			if (wl != null && msg.what != 2)
			{
				wl.release();
				wl = null;
			}
			try
			{
				switch (msg.what)
				{
				// sync error
				case 0:
					((EditText) findViewById(R.id.txtAccSetServer)).requestFocus();
					// A missing error text is replaced by empty text so the string checks below
					// cannot fail on null.
					if (msg.getData().getString("errMsg") == null)
						msg.getData().putString("errMsg", "");
					// Certificate trust errors close the progress view and ask whether to retry
					// with SSL checks ignored.
					if ((msg.getData() != null && msg.getData().getString("errMsg")
							.equalsIgnoreCase("Not trusted server certificate"))
							|| (msg.getData().getString("errMsg")
									.contains("Trust anchor for certification path not found"))
							|| (msg.getData().getString("errMsg").contains("No peer")))
					{
						finishActivity(33);
						showDialogYesNo(getString(R.string.unsupported_ssl));
					}

					else if (msg.getData() != null && msg.getData().getString("errMsg").contains("601"))
					{
						// An error text containing "601" starts the folder-policy retry instead of
						// an error dialog.
						handleFolderPolicy();
					}
					else
					{
						finishActivity(33);
						AccountUtils.Manualsyncruning.put(account.getEmailAddress(), false);
						showDialog(msg.getData().getString("errMsg"));
						// For the setup actions the half-created tables are deleted, and the
						// account list is renumbered by fixAccountDB.
						if (mAction == 6
								|| mAction == 31)
						{
							AccountHandler.instance().handleDeleteTables(mContext,
									account.getEmailAddress());
							fixAccountDB();
						}
					}

					break;

				// version request finished
				case 100:

					log("REQUEST_VERSION");

					// Version result: unless the progress view was cancelled, clears the
					// manual-sync mark and continues with code 1. After a cancel, the setup
					// actions remove their tables and the progress view is closed.
					if (!EASSync.mIsProgressBarCancelled)
					{
						if (!EASSync.mIsProgressBarCancelled)
						{
						
							AccountUtils.Manualsyncruning.put(account.getEmailAddress(), false);
							mHandler.sendEmptyMessage(1);
						}
						else
						{
							if (mAction == 6 || mAction == 31)
							{
								AccountHandler.instance().handleDeleteTables(mContext,
										account.getEmailAddress());
								fixAccountDB();
							}
							finishActivity(33);
						}
					}
					else
					{
						if (mAction == 6
								|| mAction == 31)
						{
							AccountHandler.instance().handleDeleteTables(mContext,
									account.getEmailAddress());
							fixAccountDB();
						}
						finishActivity(33);
					}
					break;

				case 144:

					// Applies the fixed password rules and saves the account through PolicyHandler
					// between StringUtil init and kill, then continues with code 1 as if policy
					// had finished.
					StringUtil.init();
					account.setMinPassLength(4);
					account.setPassComplexcity(1);
					PolicyHandler.handleAccount(account, mContext);
					AccountUtils.Manualsyncruning.put(account.getEmailAddress(), false);
					mHandler.sendEmptyMessage(1);

					StringUtil.kill();

					break;
				case 101:

					AccountUtils.Manualsyncruning.put(account.getEmailAddress(), false);
					mHandler.sendEmptyMessage(1);

					break;

				// progress label update
				case 2:
					ProgressView.changeLabel(getString(R.string.fetching_server_policy_info));
					break;

				// policy provisioning finished
				case 1:

					Cursor mCursor;
					if (PolicyHandler.flgWipe)
					{
						showDialog("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
					}
					else
					{

						// The password-policy columns are read here only for logging. PinPrompt
						// starts with request 25 and the extras from createBundle, and the
						// progress view is closed after it.
						mCursor = acd.select(mContext, "DB_EAS_ACCOUNT"
								+ AccountUtils.ihashCode());
						mCursor.moveToFirst();
						int iPassEnabled = mCursor.getInt(mCursor
								.getColumnIndexOrThrow("DEV_PASS_ENABLED"));
						int iComplexcity = mCursor.getInt(mCursor
								.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
						mCursor.close();

						log("iPassEnabled: " + iPassEnabled);
						log("iComplexcity: " + iComplexcity);

						Intent i = new Intent(mContext, PinPrompt.class);
						Bundle bundle = createBundle();
						i.putExtras(bundle);
						startActivityForResult(i, 25);
						finishActivity(33);

					}

					break;

				// password updated
				case 3:

					if (PolicyHandler.flgWipe)
					{
						finishActivity(33);
						showDialog("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
						break;
					}

					// account holds the password that handlePassword encrypted, so that value is
					// stored as it is.
					String[] VALUES = new String[2];
					String[] KEY = {"PASSWORD"};

					VALUES[0] = account.getPassword();
					acd.update(mContext, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode(), KEY,
							VALUES);
					Toast success = Toast.makeText(getBaseContext(), R.string.pass_updated_msg,
							Toast.LENGTH_LONG);
					success.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					success.show();
					finish();

					break;

				default:
					super.handleMessage(msg);
					break;

				}

			}
			catch (Exception e)
			{
				if (msg.what == 0)
					e.printStackTrace();
			}

			finally
			{
				if (acd != null)
					acd.close();
			}

		}

	};

	/**
	 * Overload taking message text, separate from Activity.showDialog(int). It does nothing once
	 * the activity is finishing, re-enables OK, and its OK button closes the screen only after a
	 * wipe.
	 */
	void showDialog(String stmt)
	{
		if (!isFinishing())
		{
			Button btnOk = (Button) findViewById(R.id.btnAccSetOk);
			if (btnOk != null)
				btnOk.setClickable(true);
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.title_account_setup)
					.setMessage(stmt)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							if (PolicyHandler.flgWipe)
								finish();

						}
					}).create();

			dialog.show();
		}
	}

	/**
	 * Yes sets the ignore-SSL flag and restarts handleAccountSetup; No deletes the account tables
	 * and renumbers the stored account list.
	 */
	void showDialogYesNo(String stmt)
	{
		if (!isFinishing())
		{
			Button btnOk = (Button) findViewById(R.id.btnAccSetOk);
			if (btnOk != null)
				btnOk.setClickable(true);
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.title_account_setup))
					.setMessage(stmt)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()

					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							account.setIgnoreSSL(1);
							handleAccountSetup();
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							AccountHandler.instance().handleDeleteTables(mContext,account.getEmailAddress());
							fixAccountDB();
						}
					}).create();

			dialog.show();
		}
	}

	// ------------------------------------------------------------------------
	// Email address validation; [0] is set when invalid, [1] when the account already exists
	private boolean[] validateEmailAddress(String emailAdd)
	{
		// The checks run on the trimmed text, but the empty test and the final local-part slice
		// use emailAdd untrimmed.
		boolean[] isValidFlag = new boolean[2];
		int index1bcc = emailAdd.trim().indexOf("@");
		int index2bcc = emailAdd.trim().indexOf(".");
		int count = 0;
		int atcount = 0;

		atcount = emailAdd.trim().indexOf("@");
		count = 0;
		do
		{
			atcount = emailAdd.trim().indexOf("@", atcount + 1);
			count++;
		}
		while (atcount != -1);

		if (emailAdd.length() == 0)
		{
			isValidFlag[0] = true;

		}
		else if (count > 1)
		{
			isValidFlag[0] = true;
		}

		else if (index1bcc < 0 || index2bcc < 0 || index1bcc > 0 || index2bcc > 0 || index2bcc == 0)
		{
			if (index1bcc <= 0)
			{
				isValidFlag[0] = true;
			}

			else if (index1bcc > 0)
			{
				String sub = emailAdd.trim().substring(index1bcc + 1);
				if (sub.length() == 0)
				{
					isValidFlag[0] = true;
				}
				else if (index2bcc < 0 || index2bcc == 0)
				{
					isValidFlag[0] = true;
				}
				else if (index2bcc > 0)
				{
					String Email = emailAdd.trim();
					String dotstr = Email.substring(index2bcc);
					String str = Email.substring(index1bcc, Email.length());
					String strat = Email.substring(0, index1bcc + 1);
					int dotindex = str.indexOf(".");
					String lastdot = Email.substring(Email.lastIndexOf(".") + 1);
					int dotindexat = strat.indexOf(".@");
					int atdot = str.indexOf("@.");
					int numberofdot = str.indexOf("..");
					if (dotstr.length() == 1)
					{
						isValidFlag[0] = true;
					}

					else if (dotindexat > 0 || atdot != -1)
					{
						isValidFlag[0] = true;
					}
					else if (lastdot.length() == 0)
					{
						isValidFlag[0] = true;
					}
					else if (dotindex < 0)
					{
						isValidFlag[0] = true;
					}
					else if (numberofdot > 0)
					{
						isValidFlag[0] = true;
					}
					else if (index1bcc > 0 && emailAdd.length() > 0)
					{
						String Emaill = emailAdd.substring(0, index1bcc);
						if (Emaill.indexOf("..") > 0)
							isValidFlag[0] = true;

					}

				}
			}

		}
		// Only a syntactically valid address is looked up by USERNAME in DB_EAS_ACCOUNTSLIST. A
		// match sets both flags, so [0] is true whenever [1] is; lookup errors are ignored and
		// leave the address accepted.
		if (isValidFlag[0] == false)
		{
			// check whether the account is already configured
			AccountsInfo ai = new AccountsInfo(this);
			try
			{
				Cursor acur = ai.select("DB_EAS_ACCOUNTSLIST",
						"USERNAME", emailAdd);
				if (acur.moveToFirst())
				{
					isValidFlag[1] = true;
				}
				if (acur != null)
				{
					acur.close();
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				if (ai != null)
				{
					ai.close();
				}
			}

			if (isValidFlag[1] == true)
			{
				isValidFlag[0] = true;
			}
		}
		return isValidFlag;
	}

	/**
	 * Inserts two default schedule rows: an active DirectPush row for hours 0 to 23, and an
	 * inactive ScheduleSync row from 23 to 0 with frequency 60. Both rows get SYNC_DAYS 127 and
	 * DAY_SELECTION "Every". Callers delete the existing rows first; the first row's FREQUENCY is
	 * whatever ScheduleBean returns when unset.
	 */
	public void insertSyncsettingsintoDB(String mDirectPush, String mPeriodicSync)
	{

		AccountDAO acd = new AccountDAO(mContext);
		try
		{
			String[] KEY = {"SYNC_TYPE", "START_TIME",
					"END_TIME", "SYNC_DAYS", "FREQUENCY",
					"ISACTIVE", "DAY_SELECTION"};

			ScheduleBean sh = new ScheduleBean();
			String[] VALUES = new String[7];

			sh.SetSyncType("DirectPush");
			sh.setiSyncStartTime(0);
			sh.setiSyncEndTime(23);
			sh.setiSyncdays(127);
			sh.setiSyncActive(1);

			VALUES[0] = sh.getSyncType();
			VALUES[1] = String.valueOf(sh.getiSyncStartTime());
			VALUES[2] = String.valueOf(sh.getiSyncEndTime());
			VALUES[3] = String.valueOf(sh.getiSyncdays());
			VALUES[4] = String.valueOf(sh.getiSyncFrequency());
			VALUES[5] = String.valueOf(sh.getiSyncActive());
			VALUES[6] = "Every";
			acd.insert(mContext, "DB_EAS_PERIODIC_SYNC"
					+ AccountUtils.ihashCode(account.getEmailAddress()), KEY, VALUES);

			VALUES = null;

			ScheduleBean sh1 = new ScheduleBean();

			sh1.SetSyncType("ScheduleSync");
			sh1.setiSyncStartTime(23);
			sh1.setiSyncEndTime(0);
			sh1.setiSyncdays(127);
			sh1.setiSyncFrequency(60);
			sh1.setiSyncActive(0);
			VALUES = new String[8];

			VALUES[0] = sh1.getSyncType();
			VALUES[1] = String.valueOf(sh1.getiSyncStartTime());
			VALUES[2] = String.valueOf(sh1.getiSyncEndTime());
			VALUES[3] = String.valueOf(sh1.getiSyncdays());
			VALUES[4] = String.valueOf(sh1.getiSyncFrequency());
			VALUES[5] = String.valueOf(sh1.getiSyncActive());
			VALUES[6] = "Every";
			acd.insert(mContext, "DB_EAS_PERIODIC_SYNC" + AccountUtils.ihashCode(), KEY,
					VALUES);

			VALUES = null;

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

	/**
	 * Shows ProgressView under request 33. On a new thread it turns off direct push and scheduled
	 * sync and marks a manual sync running before handlePassword checks the new password.
	 */
	private void handleAccountPassword()
	{

		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.pass_validating_info));
		startActivityForResult(i, 33);
		new Thread()
		{
			public void run()
			{
				PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), false);
				AccountUtils.Manualsyncruning.put(account.getEmailAddress(), true);
				Schedulealarm.SCHEDULE_SYNC.put(account.getEmailAddress(), false);
				if (EASSync.poling)
				{
				}
				handlePassword();

			}
		}.start();

	}

	/**
	 * Encrypts the new password into account, then contacts the server: folderSync for
	 * m.hotmail.com, handleVersion otherwise. Success closes the progress view, turns direct push
	 * back on, restarts PingService for the selected account and posts 3 so mHandler stores the
	 * password. An EASException posts 0 with its message and still restarts PingService.
	 */
	private void handlePassword()
	{
		Message msgObj = new Message();
		Bundle data = new Bundle();

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// This wake lock is a local variable released in this method; mHandler's release of the
		// field wl does not affect it.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();

		AESEncryption AES = new AESEncryption();
		try
		{
			AES.initp();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			EASSync.mIsProgressBarCancelled = false;

			account.setPolicy("");

			String[] VALUES = new String[2];
			String[] KEY = {"PASSWORD"};

			VALUES[0] = AES.Encryptp(account.getPassword());
			account.setPassword(VALUES[0]);

			if (account.getServerURL().equals("m.hotmail.com"))
			{
				EASController.getInstance(mApplication, account.getEmailAddress()).folderSync(
						account, mProgressViewLabelHandler);
			}
			else
			{

				EASController.getInstance(mApplication, account.getEmailAddress()).handleVersion(
						account);

			}
			finishActivity(33);
			wl.release();

			PingHandler.DIRECT_PUSH.put(account.getEmailAddress(), true);
			Schedulealarm.SCHEDULE_SYNC.put(account.getEmailAddress(), false);
			AccountUtils.Manualsyncruning.put(account.getEmailAddress(), false);
			Intent intent = new Intent(mContext, PingService.class);

			intent.setAction("START_SYNC");
			intent.putExtra("EMAIL", AccountUtils.selectedAccount);
			mContext.startService(intent);

			mHandler.sendEmptyMessage(3);

		}
		catch (EASException e)
		{
			wl.release();
			data.putString("errMsg", e.getMessage());
			msgObj.setData(data);
			msgObj.what = 0;
			mHandler.sendMessage(msgObj);
			Intent intent = new Intent(mContext, PingService.class);

			intent.setAction("START_SYNC");
			intent.putExtra("EMAIL", AccountUtils.selectedAccount);
			mContext.startService(intent);

		}
		finally
		{
			if (AES != null)
			{
				AES.kill();
			}
		}
	}

	/**
	 * On a background thread, renumbers the ACCOUNTS preferences when entries exist but key "0"
	 * does not. Values are rewritten under "0", "1" and so on in the map's iteration order,
	 * skipping nulls; for example {"1": a} becomes {"0": a}.
	 */
	private void fixAccountDB()
	{
		new Thread()
		{

			public void run()
			{

				SharedPreferences accountslist;

				int i = 0;

				accountslist = mContext.getSharedPreferences("ACCOUNTS", 0);

				Map<String, String> mp = (Map<String, String>) accountslist.getAll();

				// renumber the stored accounts from "0" when the first key is missing
				if (mp.size() > 0 && mp.get("0") == null)
				{
					Set<Map.Entry<String, String>> s = mp.entrySet();

					Iterator<Map.Entry<String, String>> is = s.iterator();

					SharedPreferences.Editor acedit = accountslist.edit();
					acedit.clear();
					// The loop is entered only with a non-empty map, so the first next() has an
					// element; the clear and the puts take effect together at commit.
					do
					{
						try
						{

							Map.Entry<String, String> e = is.next();

							if (e.getValue() != null)
							{
								acedit.putString(String.valueOf(i), e.getValue());
								i++;
							}

						}
						catch (Exception e)
						{
						}
					}

					while (is.hasNext());

					acedit.commit();

				}
			}
		}.start();
	}

	/**
	 * Starts this activity with the caller's bundle as extras; onCreate needs ACTION and also
	 * reads "Account Type" and "provider" from them.
	 */
	public static void actionStart(Activity fromActivity, Bundle b)
	{
		Intent i = new Intent(fromActivity, AccountSettings.class);
		i.putExtras(b);
		fromActivity.startActivity(i);
	}

	private void log(String msg)
	{
	}

	@SuppressWarnings("unused")
	private class DetectSettings extends AsyncTask<String, String, String[]>
	{

		private boolean isCancelled = false;

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			isCancelled = true;
			try
			{
				dismissDialog(19);
			}
			catch (Exception e)
			{
			}

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				showDialog(PROG_DIALOG);
			}
			catch (Exception e)
			{
			}

		}

		protected String[] doInBackground(String... params)
		{

			String sfullServername = "https://autodiscover.";
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPostExecute(String... params)
		{
		}

		private void sendAutoDiscoverReuest(String surl, String requestdata)
		{
			String output;

			URL url;
			HttpURLConnection hconn;
			OutputStreamWriter out;

			try
			{

				url = new URL(surl);
				log("url  " + surl.toString());
				hconn = (HttpURLConnection) url.openConnection();
				hconn.setDoOutput(true);
				hconn.setRequestProperty("Content-Type", "application/vnd.ms-sync.xml");
				out = new OutputStreamWriter(hconn.getOutputStream());

				out.write(requestdata);
				out.flush();

				log("autodiscover getResponseCode  " + hconn.getResponseCode());
				BufferedReader rd = new BufferedReader(new InputStreamReader(hconn.getInputStream()));
				StringBuffer sb = new StringBuffer();
				String line;
				while ((line = rd.readLine()) != null)
					sb.append(line);

				output = sb.toString();

				log("autodiscover response  " + output);
				rd.close();
				out.close();
				hconn.disconnect();

			}
			catch (IOException e)
			{

			}
			catch (Exception e)
			{
			}
		}

	}

	private void showAutoDiscover()
	{
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.autodis_main);

		Button button = (Button) dialog.findViewById(R.id.btnautodis);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
	}
}
