/*
 * Drives the mail compose screen for one account read from the local database: new mail, reply,
 * reply-all, forward, mail to an address found in a directory search, and reopened drafts and
 * outbox mails, chosen by the COMPOSE_TYPE extra. onCreate copies the source mail out of static
 * lists held by EmailExpList, SearchMailList or ServerFolder, fills the fields and wires the
 * buttons. Send validates the recipients and calls callSendMail, whose worker thread sends through
 * EASController, resends whatever is left in the outbox and reports success or failure to
 * mHandler. Save Draft and the back key reuse InitTask, which saves in onPreExecute when back is
 * set and otherwise loads address suggestions in the background. Lifecycle callbacks share static
 * flags with EASSync to decide, when the screen comes back, whether PausePinEntry must ask for the
 * PIN.
 */
package com.galmeren.eas.tabco.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Contacts;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.contact.ContactBean;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.ContactDAO;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.email.EmailBean;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.tabco.provider.AttachmentProvider;
import com.galmeren.eas.tabco.ui.activity.AutoCompleteCommaSeparatedView;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.tabco.ui.activity.account.QuickMessagesView;
import com.galmeren.eas.tabco.ui.activity.contact.SearchGAL;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * Implements the focus listener so that, for account type 13 only, onFocusChange records which
 * field has focus and toggles the directory search button.
 */
public class ComposeEmail extends Activity implements View.OnFocusChangeListener {

	private static final int EMAIL_VIEW_CODE = 0;
	private static final int DOWNLOADATT = 1;
	/**
	 * Static handle to the running instance, set in onCreate; mHandler, showDialog(String) and
	 * InitTask use it to set the result, finish, show dialogs and build the suggestion adapter.
	 */
	private static Context currentContext = null;

	/**
	 * Values held in mPriority: 1 high, 3 normal, 5 low. PRIORITY_MAIL shares the value 5 but
	 * serves as the menu item id that onPrepareOptionsMenu adds as the literal 5 and
	 * onOptionsItemSelected matches to open the priority dialog.
	 */
	private static final int PRIORITY_HIGH = 1;
	private static final int PRIORITY_NORMAL = 3;
	private static final int PRIORITY_LOW = 5;
	private static final int PRIORITY_MAIL = 5;

	private static final int SFORWARD = 0;

	/**
	 * Only the first entry is passed to the content picker as its MIME type.
	 */
	private static final String[] ACCEPTABLE_ATTACHMENT_SEND_TYPES = { "image/*", "video/*" };
	private static final int PICK_REQUEST_CODE = 1;
	private static final int ACTIVITY_REQUEST_PICK_ATTACHMENT = 3;
	/**
	 * 1 * 1048576 bytes (1 MiB); addAttachment applies it both to a single file and to the total
	 * of all files in attachmentList.
	 */
	private static final int MAX_ATTACHMENT_UPLOAD_SIZE = (int) (1 * 1048576);
	/**
	 * Filled on the GalRequest worker thread by handleSearchRequest and read afterwards in
	 * GalRequest.onPostExecute on the UI thread.
	 */
	ArrayList<ContactBean> GalContacts;

	private static final int MENU_SEARCH_OWA = 10;

	/**
	 * QUICK_MESSAGE_MAIL is a menu item id while QUICK_MESSAGES below is the request code for the
	 * QuickMessagesView result; both are 2 but are matched in different switches.
	 */
	private static final int QUICK_MESSAGE_MAIL = 2;
	private static final String KEY_QMSG_SUB = "ADD_QUICKMSG_SUB";
	private static final String KEY_QMSG_BODY = "ADD_QUICKMSG_BODY";
	/**
	 * Extra keys for the recipient and quick-message values that SearchGAL and QuickMessagesView
	 * return and that ACTION_SPECIFIC uses to name the target field.
	 */
	private static final String KEY_TO = "ADD_TO";
	private static final String KEY_CC = "ADD_CC";
	private static final String KEY_BCC = "ADD_BCC";
	private static final String KEY_COMPOSE_TYPE = "COMPOSE_TYPE";

	private static final int SEARCH_CORP_DIRECTORY = 8;

	private static final int ATTACHMENT_MAIL = 6;

	private static final int SEND_OPTIONS_MAIL = 7;
	private static final int QUICK_MESSAGES = 2;

	/**
	 * Dialog ids for showDialog(int); onCreateDialog matches EMAIL_WARNING and DIALOG_GAL_SEARCH
	 * by their literal values 2 and 3.
	 */
	private static final int DIALOG_PRIORITY = 0;
	private static final int DIALOG_SEND_OPTION = 1;
	private static final int EMAIL_WARNING = 2;
	private static final int DIALOG_GAL_SEARCH = 3;

	/**
	 * Directory search text, taken from the search dialog on each Search click and read by
	 * handleSearch and handleSearchRequest.
	 */
	private static String sGALQuery = "";

	private ArrayList<String> nativeContacts = null;
	ArrayAdapter nativeContactsAdapter;
	AutoCompleteCommaSeparatedView txtTo;
	AutoCompleteCommaSeparatedView txtShowCC;
	AutoCompleteCommaSeparatedView txtShowBCC;
	/**
	 * Send option chosen in DIALOG_SEND_OPTION: 0 or 1; onPrepareDialog re-checks the matching
	 * row.
	 */
	private int priorityvalue = 0;
	private Attachment attachment = null;
	private String REPLY = "Reply";
	private String REPLY_ALL = "Reply All";
	private String FORWARD = "Forward";
	private Account account = null;
	/**
	 * Compose mode read from the intent in onCreate: -1 new, 0 reply, 1 reply all, 2 forward, 3
	 * new mail to GAL_ADDRESS, 4 reopened draft, 5 reopened outbox mail. callSendMail forces it to
	 * 5 once it starts resending the outbox.
	 */
	private short composeType = -1;
	/**
	 * Command name handed to handleSendMail; set to SmartReply or SmartForward in onCreate and the
	 * send option dialog, and switched back to SendMail for the .ics case in callSendMail.
	 */
	private String command = "SendMail";
	private static final String MAILID = "MAILID";
	private int mPriority = 3;
	/**
	 * Copy of the mail being answered, forwarded or reopened; stays null for new mail and compose
	 * type 3, which loadMailBean and saveDraft check before copying from it.
	 */
	private EmailBean mailBean = null;
	/**
	 * Quoted header block of the source mail; callSendMail appends it after the typed text for
	 * SmartReply and SmartForward, and drafts carry it in the read-status field.
	 */
	private String mailHdr = "";
	private ArrayList<Attachment> attachmentList = null;
	private Application mApplication;
	/**
	 * When true, the next send thread or directory search calls handlePolicy first and clears it;
	 * mHandler sets it before a provisioning resend.
	 */
	private boolean policyPending = false;
	/** Set when a failed send has been resent once after provisioning; cleared by the user's Send. */
	private boolean policyRetried = false;
	/**
	 * isFinishing() as seen in the last onPause; onDestroy clears StringUtil.flgInsideApp only
	 * when this was false.
	 */
	private boolean isFinish;
	/**
	 * Static bean of the mail being sent; mHandler reads it on failure to decide the message and
	 * to store it in the outbox.
	 */
	private static EmailBean sendEmailBean = null;
	private static final int ADD_CC_MAIL = 4;
	private static final int ADD_BCC_MAIL = 9;
	private AutoCompleteCommaSeparatedView autoCsvTo = null;
	private AutoCompleteCommaSeparatedView autoCsvCc = null;
	private AutoCompleteCommaSeparatedView autoCsvBcc = null;
	/**
	 * For drafts (type 4) decides in saveDraft whether the stored draft is rewritten or the screen
	 * just closes; the text watcher sets it and the prefill resets it.
	 */
	private boolean mDraftNeedsSaving = false;
	private static final int PROG_DIALOG = 19;
	private EditText txtSub = null;
	private EditText txtBody = null;
	/**
	 * Sender of the source mail before cleanupEmailAddress stripped it; put back into mailBean
	 * after send, save, discard and back.
	 */
	private String tempFrom = "";
	/**
	 * Wall-clock time in milliseconds at the last onPause; pause() subtracts it from the current
	 * time to get the time away.
	 */
	private long pauseTimeout = 0;
	/**
	 * Set by mReceiver on screen-off and cleared on screen-on; pause() uses it to choose between
	 * its two prompt rules and clears it.
	 */
	private boolean flgScreen = false;
	private boolean frwdflg = false;
	private Dialog dialog;
	/**
	 * True when any of the five fields holds non-blank text; saveDraft treats the screen as empty
	 * when it is false and subject and body are empty too.
	 */
	private boolean flgcheck = false;

	/**
	 * Last URI picked as an attachment; saveDraft stores it as the draft's local attachment
	 * details when attachmentList is not empty.
	 */
	private Uri attachmetUri = null;
	/**
	 * Local row id from the LOCALDB_ID extra, or -1 when the extra is absent or not a number; used
	 * as the draft id and to delete an outbox mail after sending.
	 */
	private int db_id = -1;
	/**
	 * Switches InitTask from loading suggestions to saving the draft; set by Save Draft and the
	 * back key.
	 */
	private boolean back = false;

	/**
	 * View id of the field that last gained or lost focus, or -1; a directory search hit is
	 * appended to this field.
	 */
	private int focusedField = -1;



	/**
	 * Builds the screen in order: load the account, find the fields, start the suggestion load,
	 * attach the watcher, read the compose type and source mail, prefill by type, then wire Send,
	 * Save Draft and Discard. The compose type is set before any prefill so the watcher sees the
	 * right mode while setText runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the pause flag so the first onResume of this screen does not run the PIN check in
		// pause().
		EASSync.flgOnPause=false;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.compose_email);
		attachmentList = new ArrayList<Attachment>();
		currentContext = this;
		mApplication = getApplication();

		try
		{
			// Paired with StringUtil.kill in onDestroy; a failure is only logged so the screen
			// still opens.
			StringUtil.init();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// Must run before the account-type switch below and before any prefill that reads the
		// signature or address.
		loadAccount();

		txtTo = (AutoCompleteCommaSeparatedView) findViewById(R.id.txtComposeTo);
		txtShowCC = (AutoCompleteCommaSeparatedView) findViewById(R.id.txtComposeCc);
		txtShowBCC = (AutoCompleteCommaSeparatedView) findViewById(R.id.txtComposeBcc);
		Button btnGAL = (Button) findViewById(R.id.btnGAL);
		btnGAL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showGalSearchDialog();
			}
		});

		// Native contacts for auto completion are loaded in the background
		try
		{
			// With back still false, this InitTask loads suggestions in doInBackground and
			// attaches one adapter to To, CC and BCC in onPostExecute.
			InitTask loadnative = new InitTask();
			loadnative.execute(currentContext);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		TextView mainLabel = (TextView) findViewById(R.id.lblComposeMail);
		autoCsvTo = txtTo;
		txtTo.setHint(R.string.mail_to);
		txtTo.setSingleLine();
		txtTo.setTag(KEY_TO);
		txtTo.setTextColor(Color.BLACK);
		txtBody = (EditText) findViewById(R.id.txtComposeMail);
		txtBody.setHint(R.string.mail_body);
		txtSub = (EditText) findViewById(R.id.txtComposeSubject);
		txtSub.setHint(R.string.mail_subject);
		autoCsvCc = txtShowCC;
		txtShowCC.setHint(R.string.show_cc);
		txtShowCC.setTextColor(Color.BLACK);
		txtShowCC.setTag(KEY_CC);
		txtShowCC.setSingleLine();
		autoCsvBcc = txtShowBCC;
		txtShowBCC.setHint(R.string.show_bcc);
		txtShowBCC.setSingleLine();
		txtShowBCC.setTextColor(Color.BLACK);
		txtShowBCC.setTag(KEY_BCC);

		// Only account type 13 gets the focus listener and a visible directory button; for every
		// other type focusedField stays -1 and the button is hidden.
		switch (account.getAccount_Type())
		{
		case 13:
			txtTo.setOnFocusChangeListener(this);
			txtShowCC.setOnFocusChangeListener(this);
			txtShowBCC.setOnFocusChangeListener(this);
			txtSub.setOnFocusChangeListener(this);
			txtBody.setOnFocusChangeListener(this);

			if (btnGAL.getVisibility() == View.GONE)
			{
				btnGAL.setVisibility(View.VISIBLE);
			}
			break;
		default:
			if (btnGAL.getVisibility() == View.VISIBLE)
			{
				btnGAL.setVisibility(View.GONE);
			}
			break;
		}

		//For mail auto save 
		TextWatcher watcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int before, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// For modes -1 to 3 the draft flag follows the content: set when some field has
				// text and the intent has no SLIDED=true extra. For drafts and outbox mails (4 and
				// 5) every edit marks the draft dirty, which is why the prefill clears the flag
				// afterwards.
				if (composeType >= -1 && composeType <=3)
				{
					if (txtShowCC.getText().toString().trim().length() > 0)
					{
						txtShowCC.setVisibility(View.VISIBLE);
					}

					if (txtShowBCC.getText().toString().trim().length() > 0)
					{
						txtShowBCC.setVisibility(View.VISIBLE);
					}

					if (txtTo.getText().toString().trim().length() > 0 
							|| txtShowCC.getText().toString().trim().length() > 0 
							|| txtShowBCC.getText().toString().trim().length() > 0 
							|| txtSub.getText().toString().trim().length() > 0
							|| txtBody.getText().toString().trim().length() > 0)
					{
						flgcheck = true;
					}
					else
					{
						flgcheck = false; 
					}

					// onDestroy puts SLIDED=true on this intent, so edits seen after that leave
					// the flag false.
					if (flgcheck && (!getIntent().getBooleanExtra("SLIDED", false)))
					{
						mDraftNeedsSaving = true;
					}
					else
					{
						mDraftNeedsSaving = false;
					}
				}
				else
				{
					mDraftNeedsSaving = true;
				}
			}

			public void afterTextChanged(Editable s) {
			}
		};

		txtTo.addTextChangedListener(watcher);
		txtShowCC.addTextChangedListener(watcher);
		txtShowBCC.addTextChangedListener(watcher);
		txtBody.addTextChangedListener(watcher);
		txtSub.addTextChangedListener(watcher);

		Button btnSend = (Button) findViewById(R.id.btnComposeSend);
		Button btnSaveDraft = (Button) findViewById(R.id.btnComposeSaveAsDraft);
		Button btnDiscard = (Button) findViewById(R.id.btnComposeDiscard);

		composeType = (short) getIntent().getIntExtra(KEY_COMPOSE_TYPE, -1);
		log("------------ composeType "+composeType);
		Bundle extras = getIntent().getExtras();

		try
		{
			// A missing extras bundle or a non-numeric value both land in the catch and give -1.
			db_id = Integer.parseInt(extras.getString("LOCALDB_ID"));
		}catch (Exception e1)
		{
			db_id = -1; 
		}

		String galToAddress="";

		log(" composeType @@@@@@@@@@@ "+composeType);

		// MAILID is a position in whichever in-memory list matches
		// EmailExpList.mSelectedFolderName, so the folder name must still describe the list the
		// caller indexed.
		if (composeType != -1 && composeType != 3)
		{
			int mEmailIndex = Integer.parseInt(extras.getString(MAILID));
			if (EmailExpList.mSelectedFolderName.equalsIgnoreCase("SEARCH_MAIL"))
			{
				log( " isFromSearch "+SearchMailList.emailBean[mEmailIndex].isFromSearch());
				mailBean = EmailUtils.getAssignedMailBean(SearchMailList.emailBean[mEmailIndex]);
				mailBean.setFromSearch(1);

			}
			else if ( EmailExpList.mSelectedFolderName.startsWith("tab_personal"))
			{
				mailBean = EmailUtils.getAssignedMailBean(EmailExpList.mSelectedFolder.mails.get(mEmailIndex));  
				if(db_id != -1)
				{
					mailBean.setID(""+db_id);
				}
				// Stored priority 2 maps to high (1) and 0 to low (5); any other stored value
				// keeps the default 3.
				if (mailBean.getMailPriority() == 2)
				{
					mPriority = PRIORITY_HIGH;
				}
				if (mailBean.getMailPriority() == 0)
				{
					mPriority = PRIORITY_LOW;
				}

				mailBean.getAttachmentDetails().length();

			}
			else if (EmailExpList.mSelectedFolderName.equalsIgnoreCase("tab_server"))
			{
				mPriority = PRIORITY_NORMAL;
				mailBean = EmailUtils.getAssignedMailBean(ServerFolder.serverFldrEmailList[mEmailIndex]);
			}
			else if (EmailExpList.mSelectedFolderName.startsWith("tab_inbox"))
			{
				mailBean = EmailUtils.getAssignedMailBean(EmailExpList.mSelectedFolder.mails.get(mEmailIndex));

				EmailDAO em = new EmailDAO(getApplicationContext());
				try
				{
					// Loads BODY_MORE for this mail from the per-account email table and decrypts
					// it into moreBody, which loadMailBean and callSendMail use for account type
					// 15 .ics mails; any failure is ignored and compose opens without it.
					Cursor emCursor = em.select("DB_EAS_EMAIL" + AccountUtils.ihashCode(account.getEmailAddress()) , MAILID, mailBean.getMailID());
					if(emCursor.moveToFirst())
					{
						mailBean.setMoreBody(StringUtil.AESDecription(emCursor.getString(emCursor.getColumnIndexOrThrow("BODY_MORE"))));
					}
					emCursor.close();
				}
				catch (Exception e1){}
				finally
				{
					em.close();
				}
				mPriority = PRIORITY_NORMAL;
				mailBean.getAttachmentDetails().length();
			}
			else
			{
				log(" ---------------------------------------- ");
				mailBean = EmailUtils.getAssignedMailBean(EmailExpList.mSelectedFolder.mails.get(mEmailIndex));


			}

			tempFrom = mailBean.getFrom();
			// Drafts keep their addresses as stored; other modes reduce To, From and CC to bare
			// addresses. tempFrom is taken first so the original From can be put back later.
			if (composeType == 4)
			{
				mailBean.setTO(mailBean.getTO());
				mailBean.setFrom(mailBean.getFrom());
				mailBean.setCC(mailBean.getCC());
				mailBean.setBCC(mailBean.getBCC());
			}
			else
			{
				mailBean.setTO(cleanupEmailAddress(mailBean.getTO()));
				mailBean.setFrom(cleanupEmailAddress(mailBean.getFrom()));
				mailBean.setCC(cleanupEmailAddress(mailBean.getCC()));
			}

			String sdate = "";
			log("EmailExpList.mSelectedFolderName"+EmailExpList.mSelectedFolderName);
			// Search results carry their own date string; other mails format the numeric date
			// through buildEmailDate.
			if (EmailExpList.mSelectedFolderName.equalsIgnoreCase("SEARCH_MAIL"))
			{
				if (mailBean.getSearchDate().trim().length() > 0)
				{
					sdate = CalculateDays.instance(getApplication()).convertingSearchMailDate(mailBean.getSearchDate());
				}
			}
			else
			{
				sdate = CalculateDays.instance(getApplication()).buildEmailDate(mailBean.getDate(), true, false);
			}

			mailHdr = "\n\n-----Original Message-----\nFrom: " + mailBean.getFrom() + "\nTo: " + mailBean.getTO();
			if (mailBean.getCC().trim().length() > 0)
			{
				mailHdr += "\nCc: " + mailBean.getCC();
			}
			mailHdr += "\nSubject: " + mailBean.getSubject();
			if (sdate.length() > 0)
			{
				mailHdr += "\nDate: " + sdate;
			}


			// Reply, reply-all and forward store the header in the read-status field and record
			// the mode as typeOfSend, so a saved draft keeps both; drafts and outbox mails read
			// the header back from that field.
			if (composeType >= 0 && composeType < 3)
			{
				mailBean.setReadStatus(mailHdr);
				mailBean.setTypeOfSend(composeType);
			}
			else
			{
				mailHdr = mailBean.getReadStatus();
			}
		}
		else if (composeType ==3)
		{       
			galToAddress = extras.getString("GAL_ADDRESS");

		}
		int selection = 0;
		switch (composeType)
		{
		// Reply: To is the cleaned sender. Subject keeps an existing re: prefix in any case,
		// otherwise gets RE: (Lunch becomes RE: Lunch, Re: Lunch stays).
		case 0:
			command = "SmartReply";
			txtTo.setText(mailBean.getFrom());
			String subj = mailBean.getSubject();
			if (subj != null && subj.toLowerCase().startsWith("re:"))
			{
				txtSub.setText(subj);
			}
			else
			{
				txtSub.setText("RE: " + subj);
			}
			mainLabel.setText(REPLY);
			txtBody.setText("");
			txtBody.requestFocus();
			selection = txtBody.length();
			txtBody.setSelection(selection, selection);
			// A signature replaces the empty body with two blank lines and the signature, leaving
			// room above it to type.
			if (account.getSignature() != null && account.getSignature().length() > 0)
			{
				txtBody.setText("\n\n" + account.getSignature());

			}
			break;

		case 1:
			command = "SmartReply";
			String toAdds = "";
			String[] toAddList = mailBean.getTO().split("[,;]");
			for (int i = 0; i < toAddList.length; i++)
			{
				if (toAddList[i].equalsIgnoreCase(account.getEmailAddress()))
				{
					continue;
				}
				if (toAdds.indexOf(toAddList[i]) == -1)
				{
					toAdds = toAdds.length() == 0 ? "" : toAdds + ",";
					toAdds += toAddList[i];
				}
			}
			if (toAdds.indexOf(mailBean.getFrom()) == -1)
			{
				toAdds = toAdds.length() == 0 ? "" : toAdds + ",";
				toAdds += mailBean.getFrom();
			}
			txtTo.setText(toAdds);

			txtBody.setText("");
			txtBody.requestFocus();
			selection = txtBody.length();
			txtBody.setSelection(selection, selection);
			if (account.getSignature() != null && account.getSignature().length() > 0)
			{
				txtBody.setText("\n\n" + account.getSignature());
			}
			String subjAll = mailBean.getSubject();
			if (subjAll != null && subjAll.toLowerCase().startsWith("re:"))
			{
				txtSub.setText(subjAll);
			}
			else
			{
				txtSub.setText("RE: " + subjAll);
			}

			// CC keeps each original CC entry not already contained in ccAdd or in the new To, and
			// the CC field is shown.
			if (mailBean.getCC().length() > 0)
			{
				String[] ccAddList = mailBean.getCC().split("[,;]");
				String ccAdd = "";
				for (int i = 0; i < ccAddList.length; i++)
				{
					if (ccAdd.indexOf(ccAddList[i]) == -1 && toAdds.indexOf(ccAddList[i]) == -1)
					{
						ccAdd = ccAdd.length() == 0 ? "" : ccAdd + ",";
						ccAdd += ccAddList[i];
					}

				}
				txtShowCC.setText(ccAdd);
				txtShowCC.setVisibility(View.VISIBLE);
			}
			mainLabel.setText(REPLY_ALL);

			break;
		// Forward keeps an existing fw: or fwd: prefix in any case, otherwise prefixes FW:.
		case 2:
			command = "SmartForward";
			txtBody.setText("");
			if (account.getSignature() != null && account.getSignature().length() > 0)
			{
				txtBody.setText("\n\n" + account.getSignature());
			}

			String subjFw = mailBean.getSubject();          
			if (subjFw != null && (subjFw.toLowerCase().startsWith("fw:") || subjFw.toLowerCase().startsWith("fwd:")))
			{
				txtSub.setText(subjFw);
			}
			else
			{
				txtSub.setText("FW: " + subjFw);
			}                       
			mainLabel.setText(FORWARD);
			break;
		// Draft: the command follows the stored typeOfSend: 0 and 1 give SmartReply, 2 gives
		// SmartForward unless the server type is 2.5, which uses SmartReply; any other value keeps
		// SendMail.
		case 4:
			try
			{
				log("mailBean.getTypeOfSend()" + mailBean.getTypeOfSend());
				switch (mailBean.getTypeOfSend())
				{
				case 0:
				case 1:
					command = "SmartReply";
					break;
				case 2:
					if (!account.getServerType().equals("2.5"))
					{
						command = "SmartForward";
					}
					else
					{
						command = "SmartReply";
					}
					break;
				default:
					break;
				}
				log("command " + command);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			// falls through: drafts and outbox mails show their stored fields
		case 5:
			txtTo.setText(mailBean.getTO());			 
			// Focus goes to the first empty field among To and subject; otherwise to the end of
			// the body. The draft flag is cleared because the setText calls above ran the watcher.
			selection = txtTo.length();
			if ((mailBean.getCC() != null) && (mailBean.getCC().length() > 0))
			{
				txtShowCC.setVisibility(View.VISIBLE);
			}
			if ((mailBean.getBCC() != null) && (mailBean.getBCC().length() > 0))
			{
				txtShowBCC.setVisibility(View.VISIBLE);
			}

			txtShowCC.setText(mailBean.getCC());
			txtShowBCC.setText(mailBean.getBCC());                  
			txtSub.setText(mailBean.getSubject());
			txtBody.setText(mailBean.getBody());
			if (selection == 0)
			{
				txtTo.requestFocus();
			}
			else if (txtSub.length() == 0)
			{
				txtSub.requestFocus();
			}
			else
			{
				txtBody.requestFocus();
				txtBody.setSelection(txtBody.length(), txtBody.length());
			}
			mDraftNeedsSaving = false;
			break; 
		// Mail to a directory address: To is the GAL_ADDRESS extra and focus ends on the subject.
		case 3:
			txtBody.setText("");
			if (account.getSignature() != null && account.getSignature().length() > 0)
			{
				txtBody.setText("\n\n" + account.getSignature());
				txtBody.requestFocus();
				txtBody.setSelection(selection, selection);
			}     
			txtSub.setText("");
			txtTo.setText(galToAddress);
			txtSub.requestFocus();
			break;
		}
		// New mail: focus goes to the first empty field; the signature is set afterwards and the
		// flag cleared because that setText runs the watcher.
		if (composeType == -1)
		{
			txtBody.setText("");
			if (txtTo.length() == 0)
			{
				txtTo.requestFocus();
			}
			else if ( txtSub.length() == 0)
			{
				txtSub.requestFocus();
			}
			else
			{
				txtBody.requestFocus();
				selection = txtBody.length(); 
				txtBody.setSelection(selection, selection);
			}
			if (account.getSignature() != null && account.getSignature().length() > 0)
			{
				txtBody.setText("\n\n" + account.getSignature());
			}
			mDraftNeedsSaving = false;
		}
		txtTo.setVisibility(View.VISIBLE);

		// Each of To, CC and BCC is split on commas and semicolons and every part must pass
		// isValidEmailAddress; the first bad part shows EMAIL_WARNING and stops. Any non-blank
		// field counts as having a recipient.
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String addlist = "";
				String[] adds;
				boolean atleast1Add = false;

				addlist = txtTo.getText().toString().trim();
				adds = addlist.split("[,;]");
				if (addlist.length() > 0)
				{
					for (int i = 0; i < adds.length; i++)
					{
						if (!isValidEmailAddress(adds[i]))
						{
							showDialog(EMAIL_WARNING);
							return;
						}
						atleast1Add = true;
					}
				}
				addlist = txtShowCC.getText().toString().trim();
				adds = addlist.split("[,;]");
				if (addlist.length() > 0)
				{
					for (int i = 0; i < adds.length; i++)
					{
						if (!isValidEmailAddress(adds[i]))
						{
							showDialog(EMAIL_WARNING);
							return;
						}
						atleast1Add = true;
					}
				}
				addlist = txtShowBCC.getText().toString().trim();
				adds = addlist.split("[,;]");
				if (addlist.length() > 0)
				{
					for (int i = 0; i < adds.length; i++)
					{
						if (!isValidEmailAddress(adds[i]))
						{
							showDialog(EMAIL_WARNING);
							return;
						}
						atleast1Add = true;
					}
				}
				// No recipient in any field: warn and move focus to To.
				if (!atleast1Add)
				{
					AlertDialog dialog = new AlertDialog.Builder(ComposeEmail.this)
					.setTitle(R.string.comp_mail)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.address_warning)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							autoCsvTo.requestFocus();
						}
					}).create();
					dialog.show();
				}
				else
				{
					EditText txtBody = (EditText) findViewById(R.id.txtComposeMail);
					String mailBody = txtBody.getText().toString();
					EditText txtSub = (EditText) findViewById(R.id.txtComposeSubject);
					// Blank body and blank subject need a Yes before sending; otherwise the send
					// starts at once.
					if (mailBody.trim().length() == 0 && txtSub.getText().toString().trim().length() == 0 )
					{
						AlertDialog dialog = new AlertDialog.Builder(ComposeEmail.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.comp_mail)
						.setMessage(R.string.email_body_warning)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								policyRetried = false;
								callSendMail();
								if(tempFrom != null && mailBean != null)
								{
									mailBean.setFrom(tempFrom);
								}
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								return;
							}
						}).create();
						dialog.show();
					}
					else
					{
						try
						{
							// mReceiver may not be registered at this point, so the failure is
							// ignored; onResume registers it again.
							unregisterReceiver(mReceiver);	
						}
						catch (Exception e){}
						policyRetried = false;
						callSendMail();
						if(tempFrom != null && mailBean != null)
						{
							mailBean.setFrom(tempFrom);
						}
					}
				}
			}
		});

		// Setting back makes the new InitTask save the draft in onPreExecute on the UI thread and
		// skip the suggestion load.
		btnSaveDraft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try
				{
					back=true;	


					InitTask saveDraf = new InitTask();
					saveDraf.execute(currentContext);
					if(tempFrom != null && mailBean != null)
					{
						mailBean.setFrom(tempFrom);
					}				
					unregisterReceiver(mReceiver);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		btnDiscard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	/**
	 * Discard confirmation. For a reopened draft the caller gets MAIL_SEND_ACTION 0 with RESULT_OK
	 * before the screen closes; other modes just finish.
	 */
	void showDialog()
	{
		AlertDialog dialog = new AlertDialog.Builder(ComposeEmail.this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.title_send_mail)
		.setMessage(R.string.discard)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				
				if(tempFrom != null && mailBean != null)
				{
					mailBean.setFrom(tempFrom);
				}
				try
				{
					unregisterReceiver(mReceiver);	
				}
				catch (Exception e){}
				
				if (composeType == 4)
				{
					Intent i = new Intent();
					i.putExtra("MAIL_SEND_ACTION", 0);
					setResult(Activity.RESULT_OK, i);			
				}
				finish();
			}
		})
		.setNegativeButton("No", null).create();
		dialog.show();
	}

	/**
	 * Decides after a return to the screen whether PausePinEntry must run (request 25). Timeout:
	 * INACTIVE_TIME above 0 counts minutes for server type 2.5 and seconds otherwise (5 gives
	 * 300000 or 5000 ms); else REMEMBER_PIN 1, 3 or 5 counts minutes (3 gives 180000 ms). Any
	 * exception, such as a missing account row, is logged and no prompt is shown.
	 */
	void pause()
	{		
		AccountDAO   acd;
		acd = new AccountDAO(ComposeEmail.this);
		Cursor mAccountCursor = null;
		try {

			mAccountCursor = acd.select(this,
					"DB_EAS_ACCOUNT" +  AccountUtils.ihashCode() );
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
				if (sServerType.equals("2.5"))
				{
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

			// After a screen-off the prompt needs the elapsed time to reach the timeout, through
			// INACTIVE_TIME above 0, or INACTIVE_TIME -1 with REMEMBER_PIN 1, 3 or 5.
			if (flgScreen)
			{
				flgScreen = false;
				if ((iInactivity_timeout>0 && timeVariant >= timeout)
						|| (iInactivity_timeout==-1 && timeVariant >= timeout 
						&& (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)))
				{				
					// Each prompt path sets the same EASSync state before starting PausePinEntry;
					// iDeviceWipe is raised to 3 only from -1.
					EASSync.bPinEntry = true;
					if(EASSync.iDeviceWipe == -1){
						EASSync.iDeviceWipe = 3;}
					EASSync.iPass_Exp = 1;


					Intent iAccount = new Intent(this,PausePinEntry.class);
					startActivityForResult(iAccount, 25);				
				}
			}
			else
			{
				// Without a screen-off, REMEMBER_PIN 0 always prompts. Because && binds tighter
				// than ||, the next test is either 24 with LAST_LOGIN not equal to today's day of
				// month, or 1, 3 or 5 with the timeout reached.
				if (iPromptPin == 0)
				{
					EASSync.bPinEntry = true;
					if(EASSync.iDeviceWipe == -1){
						EASSync.iDeviceWipe = 3; }
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this,PausePinEntry.class);
					startActivityForResult(iAccount, 25);

				}
				else if (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))
						|| (timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)))
				{
					EASSync.bPinEntry = true;
					if(EASSync.iDeviceWipe == -1){
						EASSync.iDeviceWipe = 3;}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this,PausePinEntry.class);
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
			{
				acd.close();
			}   
		}
	}


	/**
	 * Registered in onResume for both screen actions, so pause() can tell a screen-off from a
	 * switch to another screen.
	 */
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


	/**
	 * Marks the pause in EASSync so the next onResume runs pause(), and stores the pause time it
	 * measures from.
	 */
	@Override
	protected void onPause()
	{		
		super.onPause();
		isFinish = isFinishing();
		EASSync.flgOnPause=true;    
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout= cal.getTimeInMillis(); 
	}


	/**
	 * The wipe receiver is registered only between onResume and onStop.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		try
		{
			unregisterReceiver(mWipeReceiver);	 
		}
		catch (Exception e){}
	}


	/**
	 * Both screen filters register the same mReceiver. The PIN check runs once per pause because
	 * the flag is cleared first; onActivityResult, which runs before onResume, clears it too, so
	 * returning from this screen's own child activities skips the check.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);

		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);

		if(EASSync.flgOnPause)
		{
			EASSync.flgOnPause = false;
			pause();	    	
		}
	}


	/**
	 * A remote-wipe broadcast closes the compose screen at once and clears the in-app flag; a menu
	 * counter of 3 is reset to 1.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{	    		
			finish();
			StringUtil.flgInsideApp=false;
			if (EASSync.iMenuCounter==3){EASSync.iMenuCounter=1;}

		}
	};


	/**
	 * StringUtil.flgInsideApp is cleared only when the activity was not finishing at its last
	 * pause.
	 */
	@Override
	protected void onDestroy()
	{
		if (!isFinish) {
			StringUtil.flgInsideApp=false;
		}

		try
		{
			unregisterReceiver(mReceiver);	 
		}
		catch (Exception e){}
		getIntent().putExtra("SLIDED",true);
		try
		{
			StringUtil.kill();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * Runs on the UI thread from InitTask.onPreExecute and returns true once the draft is written.
	 * With nothing typed the screen just closes and false is returned.
	 */
	private boolean saveDraft() throws Exception
	{
		boolean success = false;
		if(!flgcheck && txtSub.getText().length() <= 0 && txtBody.getText().length()<=0)
		{
			finish();
		}
		else
		{
			EmailBean emailBean = loadMailBean();
			Calendar cal = Calendar.getInstance();
			String val = CalculateDays.instance(this).convertTimeL_G_L(cal.getTimeInMillis(), true);
			EmailUtils.convertUTC_YYYYMMDDTHHMMSS(val);
			emailBean.setDate(cal.getTimeInMillis());
			// Reusing the source mail's local id makes the draft store address the same row.
			if (mailBean != null && mailBean.getID() != null)
			{
				log("saving to draft mailBean.getID()" + mailBean.getID());
				emailBean.setID(mailBean.getID());

			}
			// For a forward on a 2.5 server the draft body holds the typed text, the header and
			// the original body; otherwise the typed text alone.
			if (composeType < 3 && mailBean != null &&  mailBean.getBody() != null && mailBean.getBody().trim().length() >= 0)
			{
				if (account.getServerType().equals("2.5") && composeType == 2)
				{
					emailBean.setBody(emailBean.getBody() + "\n\n" + mailHdr + "\n\n" + mailBean.getBody());
				}
				else
				{
					emailBean.setBody(emailBean.getBody());
				}

			}
			// Priority mapping for storage: mPriority 1 (high) becomes 2 and 5 (low) becomes 0,
			// while 3 stays 3. New mail reaches the same result through the check inside the
			// branch below.
			if(emailBean.getMailPriority() == 1 && composeType != -1)
			{
				emailBean.setMailPriority(2);
			}
			EditText txt = (EditText) findViewById(R.id.txtComposeMail);	
			if (composeType != 4)
			{
				if (attachmentList.size() > 0)
				{
					emailBean.setLocalAttachmentDetails(""+attachmetUri);
				}
				if (emailBean.getMailPriority() == 5 || emailBean.getMailPriority() == 0)
				{
					emailBean.setMailPriority(0);
				}
				if(emailBean.getMailPriority() == 1)
				{
					if(composeType == -1)
					{
						emailBean.setMailPriority(2);
					}
					else
					{
						emailBean.setMailPriority(1);
					}
				}
				// Non-draft modes, outbox included, add a new row to the drafts folder.
				// dispatchMessage runs mHandler case 4 on this thread right away, showing the
				// toast and finishing.
				EmailUtils.addToLocalFolder(this, emailBean, "tab_personal_drafts", "", AccountUtils.selectedAccount);
				Message msgObj = new Message();
				Bundle data = new Bundle();
				msgObj.setData(data);
				msgObj.what = 4;
				mHandler.dispatchMessage(msgObj);
				emailBean.setMailPriority(3);
				success = true;

			}
			else if (composeType == 4)
			{
				if (mDraftNeedsSaving && emailBean.getMailPriority() == 5)
				{
					emailBean.setMailPriority(0);
				}
				log("mDraftNeedsSaving:" + mDraftNeedsSaving);
				if (mDraftNeedsSaving)
				{
					emailBean.setFolderName("tab_personal_drafts");
					EmailUtils.updateLocalFolder(this, emailBean, AccountUtils.selectedAccount);

					Message msgObj = new Message();
					Bundle data = new Bundle();
					msgObj.setData(data);
					msgObj.what = 4;
					mHandler.dispatchMessage(msgObj);
				}
				else
				{
					finish();
				}
				success = true;
			}
		}
		return success;
	}

	/**
	 * Opens ProgressView for request 9 with its button disabled, then does the work on a new
	 * thread under a partial wake lock. Every exit path releases the lock and closes ProgressView
	 * before posting to mHandler: 1 sent, 2 wipe, 0 failure.
	 */
	private void callSendMail()
	{


		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.msg_sending_mail));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, 9);
		EASSync.mIsProgressBarCancelled = false;
		Thread th = new Thread()
		{
			public void run()
			{
				Message msgObj = new Message();
				Bundle data = new Bundle();
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
				wl.acquire();
				try
				{
					// A resend after a provisioning failure applies the policy before anything
					// else.
					if (policyPending)
					{
						policyPending = false;
						EASController.getInstance(mApplication,account.getEmailAddress()).handlePolicy(account, mProgressViewLabelHandler);
					}

					if (PolicyHandler.flgWipe)
					{
						wl.release();
						finishActivity(9);
						data.putString("errMsg","Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
						msgObj.setData(data);
						msgObj.what = 2;
						mHandler.sendMessage(msgObj);
					}
					else
					{
						log("command" + command);
						sendEmailBean = loadMailBean();

						// Reply and forward bodies become typed text, two newlines, the header,
						// two newlines, then for account type 14 the original plain text. For type
						// 15 with an .ics attachment and the body {no text body}, moreBody is
						// appended and the mail goes out as SendMail.
						if (command.equalsIgnoreCase("SmartForward") || command.equalsIgnoreCase("SmartReply"))
						{
							StringBuffer body = new StringBuffer();  
							body.append(sendEmailBean.getBody());
							body.append("\n\n");
							body.append(mailHdr);
							body.append("\n\n");


							if (account.getAccount_Type() == 14)
							{
								body.append(sendEmailBean.getPlainText());
							}
							else if (account.getAccount_Type() == 15 && sendEmailBean.getAttachmentDetails().indexOf(".ics") > 0  && sendEmailBean.getPlainText().trim().equalsIgnoreCase("{no text body}"))
							{
								body.append(sendEmailBean.getMoreBody());
								command = "SendMail";

							}
							sendEmailBean.setBody(body.toString());
						}

						// The send date is the current time, converted to UTC text and back to a
						// number; the outbox resends below reuse it.
						Calendar cal = Calendar.getInstance();
						String val = CalculateDays.instance(ComposeEmail.this).convert_UTC_MilliSecond_YYYYMMDDHHMMSS(cal.getTimeInMillis());
						long time = EmailUtils.convertUTC_YYYYMMDDTHHMMSS(val);

						sendEmailBean.setDate(time);	
							
						// A cancelled progress view skips only the new mail; the outbox resend
						// below still runs.
						if (!EASSync.mIsProgressBarCancelled)
						{
							// The open Outbox mail is sent: it leaves the Outbox and is not retried below.
							// If the send reports it unsent, it stays there for the retry below.
							if (EASController.getInstance(mApplication,account.getEmailAddress()).handleSendMail(account, sendEmailBean, command, EmailUtils.getSaveSentItemSetting(ComposeEmail.this, AccountUtils.selectedAccount), attachmentList) && composeType == 5)
							{
								EmailUtils.deleteLocalFolderMail(currentContext, ""+db_id, "tab_personal_outbox", AccountUtils.selectedAccount);
							}
						}
						attachmentList = null;
						// Retry whatever is still waiting in the outbox
						EmailBean[] list = EmailUtils.readMails(ComposeEmail.this, "DATE", "tab_personal_outbox", AccountUtils.selectedAccount);
						int size = list.length;
						if (size > 0)
						{
							// Forcing mode 5 makes mHandler report MAIL_SEND_ACTION 2 and keeps a
							// failure from adding outbox mails to the outbox again. Each mail goes
							// out with its own stored command and no attachment list, and its
							// plain text is stripped of HTML unless the server type is 2.5.
							composeType = 5;
							for (int i = 0; i < size; i++)
							{       
								sendEmailBean = list[i];
								sendEmailBean.setTypeOfSend((short) 5);
								if (!EmailExpList.mAccount.getServerType().equals("2.5"))
								{
									try{
										sendEmailBean.setPlainText(Html.fromHtml(sendEmailBean.getPlainText()).toString());
									}catch (Exception e){}
								}
								sendEmailBean.setDate(time);
								if (EASController.getInstance(mApplication,account.getEmailAddress()).handleSendMail(account, sendEmailBean, sendEmailBean.getCmd(), EmailUtils.getSaveSentItemSetting(ComposeEmail.this, AccountUtils.selectedAccount), null))
								{
									EmailUtils.deleteLocalFolderMail(currentContext, list[i].getID(), "tab_personal_outbox", AccountUtils.selectedAccount);
								}
							}
						}
						list = null;
						wl.release();
						finishActivity(9);
						data.putString("errMsg", getString(R.string.sync_completed_msg));
						msgObj.setData(data);
						msgObj.what = 1;
						mHandler.sendMessage(msgObj);
					}
				}
				catch (Exception e)
				{
					// Any exception becomes message 0 with its text followed by Mail not sent,
					// saved in outbox.; mHandler stores the mail unless the mode is 5.
					e.printStackTrace();
					wl.release();
					finishActivity(9);
					data.putString("errMsg",e.getMessage() + " Mail not sent, saved in outbox.");
					msgObj.setData(data);
					msgObj.what = 0;
					mHandler.sendMessage(msgObj);
				}
			}
		};
		th.start();
	}

	/**
	 * Forwards progress codes to ProgressView's static handler while the progress view has not
	 * been cancelled.
	 */
	Handler mProgressViewLabelHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (!EASSync.mIsProgressBarCancelled)
			{
				ProgressView.mHandler.sendEmptyMessage(msg.what);
			}
		}
	};


	/**
	 * Runs on the UI thread for results from the send thread, saveDraft and the directory search.
	 */
	public Handler mHandler = new Handler()
	{
		@Override  
		public void handleMessage(Message msg)
		{
			Intent i = new Intent();
			log(" msg "+msg.what);
			log(" msg "+msg.getData());

			switch (msg.what)
			{
			case 1 : // mail sent
				// Success tells the caller 2 when outbox mails were sent and 1 otherwise, then
				// closes the screen.
				if (composeType == 5)
				{
					i.putExtra("MAIL_SEND_ACTION", 2);
				}
				else
				{
					i.putExtra("MAIL_SEND_ACTION", 1);
				}
				((Activity)currentContext).setResult(Activity.RESULT_OK, i);
				((Activity)currentContext).finish();
				Toast success = Toast.makeText(getBaseContext(), R.string.mail_sent_successfully, Toast.LENGTH_LONG);
				success.show();
				break;
			case 4 : // draft saved
				Toast toastDraftSave = Toast.makeText(getApplication(), getString(R.string.auto_save_toast), Toast.LENGTH_SHORT);
				toastDraftSave.show();
				finish();
				break;
			case 0 : // sending failed
				i.putExtra("MAIL_SEND_ACTION", 1);
				// The send thread appends " Mail not sent, saved in outbox." to the server's
				// message, so the messages are matched by their start. These two trigger one
				// resend per send. The policy is applied first unless a wipe is pending, and for
				// provisioning the stored policy is cleared.
				if(!policyRetried && (msg.getData().getString("errMsg").startsWith("Device Provisioning required") || msg.getData().getString("errMsg").startsWith("Synchronization not enabled")))
				{           
					policyRetried = true;
					if (!PolicyHandler.flgWipe)
					{
						policyPending = true;
					}

					if (msg.getData().getString("errMsg").startsWith("Device Provisioning required"))
					{
						account.setPolicy("");
					}
					// The resend runs the whole callSendMail again with a new progress view;
					// policyRetried stops a second resend.
					callSendMail();
				}
				else
				{
					((Activity)currentContext).setResult(Activity.RESULT_CANCELED, i);
					String message;
					boolean flg = false;
					// An Unexpected error on a mail with a server mail id shows the deleted-mail
					// warning. The out-of-memory message is not stored in the outbox and, through
					// showDialog(String), keeps the screen open.
					if ((sendEmailBean.getMailID() != null && sendEmailBean.getMailID().length()>0) && msg.getData().getString("errMsg").startsWith("Unexpected error"))
					{
						message = getString(R.string.warning_mail_not_send_deleted);
					}
					else if (msg.getData().getString("errMsg").startsWith("Device is running Out of Memory, remove some of the attachments and try again"))
					{
						message = "Device is running Out of Memory, remove some of the attachments and try again";
						flg = true;
					}
					else
					{
						message = msg.getData().getString("errMsg");
					}
					if (composeType != 5 && !flg)
					{
						try
						{
							EmailUtils.addToLocalFolder(currentContext, sendEmailBean, "tab_personal_outbox", command, AccountUtils.selectedAccount);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					showDialog(message);
				}
				break;
			// Wipe or directory search error: hide the search progress dialog if shown, then
			// report the text.
			case 2: 
			{
				try
				{
					dismissDialog(PROG_DIALOG);
				}catch(Exception e){}
				showDialog(msg.getData().getString("errMsg"));
				break;
			}
			}
		}
	};


	/**
	 * Shown only while the progress view has not been cancelled. OK closes the screen except for
	 * the out-of-memory text, so the user can remove attachments and retry.
	 */
	void showDialog(String stmt)
	{
		if(!EASSync.mIsProgressBarCancelled)
		{
			AlertDialog dialog = new AlertDialog.Builder(currentContext)
			.setTitle(R.string.title_send_mail)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(stmt)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (!(stmt.equals("Device is running Out of Memory, remove some of the attachments and try again")))
					{
						((Activity)currentContext).finish();
					}
				}
			}).create();
			dialog.show();
		}
	}

	/**
	 * Used for directory search messages; when the wipe flag is set, OK also closes the screen.
	 */
	void showDialogu(String stmt)
	{
		AlertDialog dialog = new AlertDialog.Builder(ComposeEmail.this)
		.setTitle(R.string.search_label)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(stmt)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if (PolicyHandler.flgWipe)
				{
					finish();
				}
				return;
			}
		}).create();
		dialog.show();
	}

	/**
	 * Builds a fresh search dialog each time and keeps it in the dialog field, which GalRequest
	 * later fills with results and closes on a pick. Search and Clear start disabled and enable
	 * from three characters: ab disables them, abc enables them.
	 */
	private void showGalSearchDialog()
	{
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.gal_autoedit);
		TextWatcher watcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int before, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				log("onTextChanged s "+s);                
				log("start "+start);
				log("before   "+before);
				log("count   "+count);



			}

			public void afterTextChanged(Editable s)
			{
				log("s   "+s);                

				if (s.length() <= 2 )
				{
					((Button) dialog.findViewById(R.id.btn_searchgal)).setEnabled(false);
					((Button) dialog.findViewById(R.id.btn_cleartxt)).setEnabled(false);
				}
				else
				{
					((Button) dialog.findViewById(R.id.btn_searchgal)).setEnabled(true);
					((Button) dialog.findViewById(R.id.btn_cleartxt)).setEnabled(true);
				}
			}
		};
		EditText txtSearch = (EditText) dialog.findViewById(R.id.etgal);
		txtSearch.addTextChangedListener(watcher);
		Button button =(Button)dialog.findViewById(R.id.btn_searchgal);

		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				EditText txtSearch = (EditText) dialog.findViewById(R.id.etgal);
				log("txtsearch "+txtSearch);

				sGALQuery=((EditText) txtSearch).getText().toString();
				handleSearch();
			}
		});
		Button cancelbtn =(Button)dialog.findViewById(R.id.btn_cleartxt);

		cancelbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{

				((EditText) dialog.findViewById(R.id.etgal)).setText("");
			}
		});
		((Button) dialog.findViewById(R.id.btn_searchgal)).setEnabled(false);
		((Button) dialog.findViewById(R.id.btn_cleartxt)).setEnabled(false);
		dialog.setTitle("Search for");
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * The menu is rebuilt on every open, with CC and BCC labelled hide or add from their current
	 * visibility. Every mode from -1 to 5 gets the same items: types 14 and 16 get no attachment
	 * item; other types get it, plus the directory item unless the type is 15 or 17. Search OWA is
	 * added unless the server type is 2.5.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();

		EditText txtShowCC = (EditText) findViewById(R.id.txtComposeCc);
		EditText txtShowBCC = (EditText) findViewById(R.id.txtComposeBcc);

		String sCC, sBCC;
		if (txtShowCC.getVisibility() == View.VISIBLE)
		{
			sCC = getString(R.string.mail_hide_cc);
		}
		else
		{
			sCC = getString(R.string.mail_add_cc);
		}
		if (txtShowBCC.getVisibility() == View.VISIBLE)
		{
			sBCC = getString(R.string.mail_hide_bcc);
		}
		else
		{
			sBCC = getString(R.string.mail_add_bcc);
		}
		short accType = account.getAccount_Type();
		switch (composeType)
		{
		case -1:
			if (accType == 16 || accType == 14)
			{
				menu.add(0, SEARCH_CORP_DIRECTORY, 0, R.string.search_corp_dir).setIcon(R.drawable.ic_menu_search);
				menu.add(0, ADD_CC_MAIL, 0, sCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
				menu.add(0, ADD_BCC_MAIL, 0, sBCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
				menu.add(0, 5, 0, R.string.mail_priority).setIcon(R.drawable.ic_menu_priority);
				menu.add(0, QUICK_MESSAGE_MAIL, 0, R.string.mail_quick_msg).setIcon(R.drawable.ic_menu_add_quick_msg);
				if (!(account.getServerType().equals("2.5")))
				{
					menu.add(0, MENU_SEARCH_OWA, 0, "Search OWA Contacts").setIcon(android.R.drawable.ic_menu_search);
				}
			}
			else{
				menu.add(0, QUICK_MESSAGE_MAIL, 0, R.string.mail_quick_msg).setIcon(R.drawable.ic_menu_add_quick_msg);
				menu.add(0, ADD_CC_MAIL, 0, sCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
				menu.add(0, ADD_BCC_MAIL, 0, sBCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
				menu.add(0, 5, 0, R.string.mail_priority).setIcon(R.drawable.ic_menu_priority);
				menu.add(0, ATTACHMENT_MAIL, 0, R.string.mail_attachments).setIcon(R.drawable.ic_menu_attachments);
				if ((accType != 17) && (accType != 15))
				{    					    					
					menu.add(0, SEARCH_CORP_DIRECTORY, 0, R.string.search_corp_dir).setIcon(R.drawable.ic_menu_search);
				}    
				if (!(account.getServerType().equals("2.5")))
				{
					menu.add(0, MENU_SEARCH_OWA, 0, "Search OWA Contacts").setIcon(android.R.drawable.ic_menu_search);
				}
			}
			break;
		case 0:
		case 1:
		case 2:
			if (accType == 16 || accType == 14)
			{
				menu.add(0, SEARCH_CORP_DIRECTORY, 0, R.string.search_corp_dir).setIcon(R.drawable.ic_menu_search);
				menu.add(0, ADD_CC_MAIL, 0, sCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
				menu.add(0, ADD_BCC_MAIL, 0, sBCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
				menu.add(0, 5, 0, R.string.mail_priority).setIcon(R.drawable.ic_menu_priority);
				menu.add(0, QUICK_MESSAGE_MAIL, 0, R.string.mail_quick_msg).setIcon(R.drawable.ic_menu_add_quick_msg);
				if (!(account.getServerType().equals("2.5")))
				{
					menu.add(0, MENU_SEARCH_OWA, 0, "Search OWA Contacts").setIcon(android.R.drawable.ic_menu_search);
				}
			}
			else{
				menu.add(0, QUICK_MESSAGE_MAIL, 0, R.string.mail_quick_msg).setIcon(R.drawable.ic_menu_add_quick_msg);
				menu.add(0, ADD_CC_MAIL, 0, sCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
				menu.add(0, ADD_BCC_MAIL, 0, sBCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
				menu.add(0, 5, 0, R.string.mail_priority).setIcon(R.drawable.ic_menu_priority);
				menu.add(0, ATTACHMENT_MAIL, 0, R.string.mail_attachments).setIcon(R.drawable.ic_menu_attachments);
				if ((accType != 17) && (accType != 15))
				{    					    					
					menu.add(0, SEARCH_CORP_DIRECTORY, 0, R.string.search_corp_dir).setIcon(R.drawable.ic_menu_search);
				}  
				if (!(account.getServerType().equals("2.5")))
				{
					menu.add(0, MENU_SEARCH_OWA, 0, "Search OWA Contacts").setIcon(android.R.drawable.ic_menu_search);
				}
			}
			break;
		case 3:	             
		case 4:
		case 5:
			if (accType == 16 || accType == 14 )
			{
				menu.add(0, SEARCH_CORP_DIRECTORY, 0, R.string.search_corp_dir).setIcon(R.drawable.ic_menu_search);
				menu.add(0, ADD_CC_MAIL, 0, sCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
				menu.add(0, ADD_BCC_MAIL, 0, sBCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
				menu.add(0, 5, 0, R.string.mail_priority).setIcon(R.drawable.ic_menu_priority);
				menu.add(0, QUICK_MESSAGE_MAIL, 0, R.string.mail_quick_msg).setIcon(R.drawable.ic_menu_add_quick_msg);
				if (!(account.getServerType().equals("2.5")))
				{
					menu.add(0, MENU_SEARCH_OWA, 0, "Search OWA Contacts").setIcon(android.R.drawable.ic_menu_search);
				}
			}
			else{
				menu.add(0, QUICK_MESSAGE_MAIL, 0, R.string.mail_quick_msg).setIcon(R.drawable.ic_menu_add_quick_msg);
				menu.add(0, ADD_CC_MAIL, 0, sCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
				menu.add(0, ADD_BCC_MAIL, 0, sBCC).setIcon(R.drawable.ic_menu_add_cc_bcc);
				menu.add(0, 5, 0, R.string.mail_priority).setIcon(R.drawable.ic_menu_priority);
				menu.add(0, ATTACHMENT_MAIL, 0, R.string.mail_attachments).setIcon(R.drawable.ic_menu_attachments);
				if ((accType != 17) && (accType != 15))
				{    					    					
					menu.add(0, SEARCH_CORP_DIRECTORY, 0, R.string.search_corp_dir).setIcon(R.drawable.ic_menu_search);
				}    			    
				if (!(account.getServerType().equals("2.5")))
				{
					menu.add(0, MENU_SEARCH_OWA, 0, "Search OWA Contacts").setIcon(android.R.drawable.ic_menu_search);
				}   
			}
			break;
		}
		return true;
	}

	/**
	 * The menu id 5 reaches PRIORITY_MAIL; ids not listed fall through to onContextItemSelected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		switch (item.getItemId())
		{
		case SEND_OPTIONS_MAIL:
			showDialog(DIALOG_SEND_OPTION);
			setResult(Activity.RESULT_OK);
			handled = true;
			break;
		case QUICK_MESSAGE_MAIL:
			Intent iQuickMsg = new Intent(this, QuickMessagesView.class);
			iQuickMsg.putExtra("ACTION", 1);
			// ACTION_FOCUS 0 means subject and 1 body; with neither focused the extra is left out.
			if (txtSub.isFocused())
			{
				iQuickMsg.putExtra("ACTION_FOCUS", 0);
			}
			else if (txtBody.isFocused())
			{
				iQuickMsg.putExtra("ACTION_FOCUS", 1);
			}
			startActivityForResult(iQuickMsg, QUICK_MESSAGES);
			handled = true;
			break;
		case ADD_CC_MAIL:
			EditText txtShowCC = (EditText) findViewById(R.id.txtComposeCc);
			if (txtShowCC.getVisibility() == View.VISIBLE)
			{
				txtShowCC.setVisibility(View.GONE);
			}
			else
			{
				txtShowCC.setVisibility(View.VISIBLE);
				txtShowCC.requestFocus();
			}
			handled = true;
			break;
		case ADD_BCC_MAIL:
			EditText txtShowBCC1 = (EditText) findViewById(R.id.txtComposeBcc);
			if (txtShowBCC1.getVisibility() == View.VISIBLE)
			{
				txtShowBCC1.setVisibility(View.GONE);
			}
			else
			{
				txtShowBCC1.setVisibility(View.VISIBLE);
				txtShowBCC1.requestFocus();
			}
			handled = true;
			break;
		case PRIORITY_MAIL:
			showDialog(DIALOG_PRIORITY);
			setResult(Activity.RESULT_OK);
			handled = true;
			break;
		case ATTACHMENT_MAIL:
			int accType = account.getAccount_Type();
			// Types 14 and 16 never reach the picker, matching the menu that omits the item for
			// them.
			if ((accType != 14) && (accType != 16) )
			{
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE); 
				i.setType(ACCEPTABLE_ATTACHMENT_SEND_TYPES[0]);
				startActivityForResult(Intent.createChooser(i, null), ACTIVITY_REQUEST_PICK_ATTACHMENT);
			}

			handled = true;
			break;
		// ACTION_SPECIFIC names the focused recipient field, defaulting to To, so the result under
		// request 0 is appended to it.
		case SEARCH_CORP_DIRECTORY:
			Intent intent1 = new Intent(currentContext, SearchGAL.class);
			intent1.putExtra("ACTION", "compose_email");
			log("FOCUS::" + autoCsvTo.isFocused() + " CC:" + autoCsvCc.isFocused() + " BCC:" + autoCsvBcc.isFocused());
			String actionSpecific1 = KEY_TO;
			if (autoCsvCc.isFocused())
			{
				actionSpecific1 = KEY_CC;
			}
			else if (autoCsvBcc.isFocused())
			{
				actionSpecific1 = KEY_BCC;
			}
			else
			{
				autoCsvTo.requestFocus();
			}
			intent1.putExtra("ACTION_SPECIFIC", actionSpecific1);
			startActivityForResult(intent1, 0);
			handled = true;
			break;

		case MENU_SEARCH_OWA:
			Intent inte = new Intent(currentContext, SearchGAL.class);
			inte.putExtra("CLASS", "OWA");
			inte.putExtra("ACTION", "compose_email");
			String actionSpecific2 = KEY_TO;
			if (autoCsvCc.isFocused())
			{
				actionSpecific2 = KEY_CC;
			}
			else if (autoCsvBcc.isFocused())
			{
				actionSpecific2 = KEY_BCC;
			}
			else
			{
				autoCsvTo.requestFocus();
			}
			inte.putExtra("ACTION_SPECIFIC", actionSpecific2);
			startActivityForResult(inte, 0);
			handled = true;
			break;
		default:
			handled = super.onContextItemSelected(item);
			break;
		}

		return handled;
	}

	/**
	 * Builds a fresh bean from the fields and, when a source mail exists, copies its identity,
	 * attachments, date and header-carrying read status. The body is set only when non-empty and
	 * the priority comes from mPriority; an exception leaves a partly filled bean.
	 */
	private EmailBean loadMailBean()
	{
		EmailBean eBean = new EmailBean();
		String mailBody;

		try
		{
			AutoCompleteTextView txtTo = (AutoCompleteTextView) findViewById(R.id.txtComposeTo);
			EditText txtBody = (EditText) findViewById(R.id.txtComposeMail);
			mailBody = txtBody.getText().toString();
			EditText txtSub = (EditText) findViewById(R.id.txtComposeSubject);
			AutoCompleteTextView txtShowCC = (AutoCompleteTextView) findViewById(R.id.txtComposeCc);
			AutoCompleteTextView txtShowBCC = (AutoCompleteTextView) findViewById(R.id.txtComposeBcc);
			eBean.setTO(txtTo.getText().toString());
			eBean.setCC(txtShowCC.getText().toString());
			eBean.setBCC(txtShowBCC.getText().toString());
			eBean.setSubject(txtSub.getText().toString());
			if (mailBean != null)
			{
				eBean.setFrom(mailBean.getFrom());
				eBean.setCollection(mailBean.getCollectionID());
				eBean.setMailID(mailBean.getMailID());
				eBean.setTypeOfSend(mailBean.getTypeOfSend());
				eBean.setID(mailBean.getID());
				eBean.setFromSearch(mailBean.isFromSearch());
				eBean.setAttachmentDetails(mailBean.getAttachmentDetails());
				eBean.setLocalAttachmentDetails(mailBean.getLocalAttachmentDetails());
				eBean.setDate(mailBean.getDate());
				eBean.setReadStatus(mailBean.getReadStatus());
				// Type 15 .ics mails with {no text body} carry moreBody, converted from HTML to
				// text when it contains <html.
				if ((account.getAccount_Type() == 15)  && mailBean.getAttachmentDetails().indexOf(".ics") > 0  && (mailBean.getPlainText().trim().equalsIgnoreCase("{no text body}")))
				{
					if(mailBean.getMoreBody().toLowerCase().indexOf("<html") > -1 )
					{
						try{
							eBean.setMoreBody(Html.fromHtml(mailBean.getMoreBody()).toString());
						}catch (Exception e){
							eBean.setMoreBody(mailBean.getMoreBody());
						}
					}
					else
					{
						eBean.setMoreBody(mailBean.getMoreBody());
					}
				}
				try {
					if (mailBean.getPlainText().length() > 0){
						eBean.setPlainText(mailBean.getPlainText());
					}
				}catch (Exception e) {}
			}

			try
			{
				if (mailBody.length() > 0)
				{
					eBean.setBody(mailBody);
				}
			}
			catch (Exception e)
			{
			}

			eBean.setMailPriority(mPriority);
		}
		catch (Exception io)
		{
		}

		return eBean;

	}

	/**
	 * Priority rows: mPriority 1 checks row 0, 5 row 2, anything else row 1. Send options:
	 * priorityvalue 1 checks row 1, anything else row 0. The lists are single-choice, so the last
	 * setItemChecked(true) decides the shown row.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
		case DIALOG_PRIORITY:
			AlertDialog ad = (AlertDialog) dialog;
			ListView lv = ad.getListView();

			boolean checkValues[] = new boolean[4];
			int position = 0;
			log(" mPriority " + mPriority);
			if (mPriority == PRIORITY_LOW)
			{
				checkValues[2] = true;
				position = 2;
			}
			else if (mPriority == PRIORITY_HIGH)
			{
				checkValues[0] = true;
				position = 0;
			}
			else
			{
				checkValues[1] = true;
				position = 1;
			}

			for (int i = 0; i < lv.getCount(); i++)
			{
				lv.setItemChecked(i, checkValues[i]);
			}
			lv.setItemChecked(3, false);
			lv.setItemChecked(position, true);
			break;
		case DIALOG_SEND_OPTION:

			boolean checkValuesSend[] = new boolean[3];
			int positionSend = 0;

			AlertDialog adSend = (AlertDialog) dialog;
			ListView lvSend = adSend.getListView();
			lvSend.setClickable(true);

			if (priorityvalue == 0)
			{
				checkValuesSend[0] = true;
				positionSend = 0;
			}
			else if (priorityvalue == 1)
			{
				checkValuesSend[1] = true;
				positionSend = 1;
			}
			else
			{
				checkValuesSend[0] = true;
				positionSend = 0;
			}
			for (int i = 0; i < lvSend.getCount(); i++)
			{
				lvSend.setItemChecked(i, checkValuesSend[i]);
			}
			lvSend.setItemChecked(2, true);
			lvSend.setItemChecked(positionSend, true);
			break;
		}
	}

	/**
	 * Each id's dialog is built once and later refreshed in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder builder;
		AlertDialog alertDialog = null;
		switch (id)
		{
		case DIALOG_PRIORITY:
			builder = new AlertDialog.Builder(this);
			alertDialog = builder.setTitle(R.string.mail_priority).setSingleChoiceItems(R.array.priority, 1, null).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{

					AlertDialog ad = (AlertDialog) dialog;
					ListView lv = ad.getListView();
					SparseBooleanArray arrayCheckedItem = lv.getCheckedItemPositions();
					// Checked row 0 gives high, 1 normal, 2 low; with none checked mPriority keeps
					// its value.
					if (arrayCheckedItem.get(0))
					{
						mPriority = PRIORITY_HIGH;
					}
					else if (arrayCheckedItem.get(1))
					{
						mPriority = PRIORITY_NORMAL;
					}
					else if (arrayCheckedItem.get(2))
					{
						mPriority = PRIORITY_LOW;
					}
					dialog.dismiss();
				}
			}).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
				}
			}).create();
			break;
		case DIALOG_SEND_OPTION:

			// Send options exist only for reply, reply-all and forward; other modes return null.
			int arrayId = 0;
			if (composeType == 0 || composeType == 1)
			{
				arrayId = R.array.send_option_reply;
			}
			else if (composeType == 2)
			{
				arrayId = R.array.send_option_forward;
			}
			else
			{
				break;
			}
			builder = new AlertDialog.Builder(this);
			alertDialog = builder.setTitle(R.string.mail_send_options).setSingleChoiceItems(arrayId, 0, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton(R.string.set_button, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					AlertDialog adSend = (AlertDialog) dialog;
					ListView lvSend = adSend.getListView();
					int pos = lvSend.getCheckedItemPosition();
					SparseBooleanArray arrayCheckedItem = lvSend.getCheckedItemPositions();
					if (arrayCheckedItem.get(0))
					{
						priorityvalue = 0;
					}
					else if (arrayCheckedItem.get(1))
					{
						priorityvalue = 1;
					}
					// Row 1 sets frwdflg; any other row clears the body if frwdflg was set, and
					// sets SmartReply for account type 14 or any server type but 2.5.
					if (pos == 1)
					{
						frwdflg = true;
						EditText txtBody = (EditText) findViewById(R.id.txtComposeMail);
						txtBody.setText(txtBody.getText().toString());
					}
					else
					{
						if (frwdflg)
						{
							frwdflg = false;
							EditText txtBody = (EditText) findViewById(R.id.txtComposeMail);
							txtBody.setText("");
						}
						if (account.getAccount_Type() == 14 || !account.getServerType().equals("2.5"))
						{
							command = "SmartReply";
						}
					}
				}
			}).setNegativeButton(R.string.cancel_button, null).create();
			break;
		case 2:
			alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.comp_mail)
					.setPositiveButton(R.string.ok_button, null)
					.setMessage(R.string.email_address_warning).create();
			break;
		// Back dismisses this dialog even though it is not cancelable; its Search and Clear
		// handlers are empty.
		case 3:
			alertDialog = new AlertDialog.Builder(this).setView(
					getLayoutInflater().inflate(R.layout.gal_autoedit, null)).setPositiveButton(
							R.string.search_string, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).setNegativeButton(R.string.clear_label, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									boolean consumed = false;
									switch (keyCode) {
									case KeyEvent.KEYCODE_BACK:
										consumed = true;
										dialog.dismiss();
										break;
									}
									return consumed;
								}
							}
					).create();
			break;

		case PROG_DIALOG:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("Searching the Global Address List");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			alertDialog = dialog;
			break;
		}

		return alertDialog;
	}

	/**
	 * flgOnPause is cleared first so returning from a child does not run the PIN check in the
	 * following onResume. After a wipe the screen closes whatever the request was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		try
		{
			EASSync.flgOnPause=false;


			if (PolicyHandler.flgWipe)
			{
				unregisterReceiver(mReceiver);
				finish();
			}
			else
			{
				switch (requestCode)
				{
				case 0:
					if (intent != null)
					{
						Bundle extras = intent.getExtras();
						AutoCompleteTextView txtAddTo = (AutoCompleteTextView) findViewById(R.id.txtComposeTo);
						String to = extras.getString(KEY_TO);

						String prev;
						if (to != null && to.trim().length() > 0)
						{
							prev = txtAddTo.getText().toString();
							if (!prev.endsWith(";") && !prev.endsWith(",") && prev.length() != 0)
							{
								prev = prev + ",";
							}
							txtAddTo.setText(prev + to.trim());
						}
						Spannable spanText = txtAddTo.getText();
						Selection.setSelection(spanText, spanText.length());
						if (extras.getString(KEY_CC) != null && extras.getString(KEY_CC).trim().length() > 0)
						{
							AutoCompleteTextView txtAddCc = (AutoCompleteTextView) findViewById(R.id.txtComposeCc);
							prev = txtAddCc.getText().toString();
							if (!prev.endsWith(";") && !prev.endsWith(",") && prev.length() != 0)
							{
								prev = prev + ",";
							}
							txtAddCc.setText(prev + extras.getString(KEY_CC));
							txtAddCc.setVisibility(View.VISIBLE);
							spanText = txtAddCc.getText();
							Selection.setSelection(spanText, spanText.length());
						}
						if (extras.getString(KEY_BCC) != null && extras.getString(KEY_BCC).trim().length() > 0)
						{
							AutoCompleteTextView txtAddBcc = (AutoCompleteTextView) findViewById(R.id.txtComposeBcc);
							prev = txtAddBcc.getText().toString();
							if (!prev.endsWith(";") && !prev.endsWith(",") && prev.length() != 0)
							{
								prev += ",";
							}
							txtAddBcc.setText(prev + extras.getString(KEY_BCC));
							txtAddBcc.setVisibility(View.VISIBLE);
							spanText = txtAddBcc.getText();
							Selection.setSelection(spanText, spanText.length());
						}
					}
					break;
				case DOWNLOADATT:
					if (resultCode == RESULT_OK)
					{					
						Uri u = intent.getData();
						if (u != null)
						{
							String path = u.toString();
							if (path.toLowerCase().startsWith("file://"))
							{
								// The selected item is a local file: get its path
								path = (new File(URI.create(path))).getAbsolutePath();
							}
						}
					}
					break;
				// Quick text replaces the current selection, after swapping a reversed one.
				// Subject Hello world with 6 to 11 selected and text there gives Hello there with
				// the cursor at 11.
				case QUICK_MESSAGES:
					if (intent != null)
					{
						Bundle extras = intent.getExtras();
						if (intent != null && intent.getExtras() != null)
						{
							EditText txtAddSub = (EditText) findViewById(R.id.txtComposeSubject);
							if (extras.getString(KEY_QMSG_SUB) != null)
							{
								int start=txtAddSub.getSelectionStart();
								int end=txtAddSub.getSelectionEnd();
								String subj = txtAddSub.getText().toString();
								if(end<start){
									int temp = end;
									end = start;
									start = temp;

								}
								String stTmpSub =extras.getString(KEY_QMSG_SUB);
								txtAddSub.setText(subj.substring(0,start) + stTmpSub + subj.substring(end));
								txtAddSub.setSelection(start + stTmpSub.length());
								txtAddSub.requestFocus();
							}

							if (extras.getString(KEY_QMSG_BODY) != null)
							{
								EditText txtAddMail = (EditText) findViewById(R.id.txtComposeMail);
								String mailContent = txtAddMail.getText().toString();
								String stTmpBdy =extras.getString(KEY_QMSG_BODY);
								int start=txtAddMail.getSelectionStart();
								int end=txtAddMail.getSelectionEnd();
								if(end<start){
									int temp = end;
									end = start;
									start = temp;

								}

								txtAddMail.setText(mailContent.substring(0,start) + stTmpBdy+ mailContent.substring(end));
								txtAddMail.setSelection(start + stTmpBdy.length());
								txtAddMail.requestFocus();
							}

						}
					}
					break;
				case ACTIVITY_REQUEST_PICK_ATTACHMENT:
					if (intent != null)
					{
						addAttachment(intent.getData());
					}
					break;

				case 9 : // ProgressView
					break;
				case 25 ://PausePinEntry
					if (PolicyHandler.flgWipe)
					{
						unregisterReceiver(mReceiver);
						finish();
					}	
					break;
				// Any request code not listed closes the screen; exceptions from the handling are
				// swallowed.
				default:
					finish();
					break;
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Runs on the InitTask worker thread. Entries are name, space, address: first from the
	 * platform contact methods, then from the account's active contacts with decrypted EMAIL1 and
	 * EMAIL2, skipping empty addresses and exact duplicates. An exception leaves the list partly
	 * filled.
	 */
	private void loadNativeContacts()
	{
		ContactDAO cnd = new ContactDAO(this);

		try
		{

			Uri mContacts = Contacts.ContactMethods.CONTENT_URI; 
			String[] projection = new String[] 
			                                 { "person", "name", "kind", "data"}; 
			Cursor managedCursor= managedQuery(mContacts, projection, // Which columns to return 
					"kind=1",       // Only email entries 
					null,       // Selection arguments (none) 
					"person ASC");     // Ordering 

			nativeContacts = new ArrayList<String>();
			if (managedCursor.moveToFirst())
			{
				int emailColumn = managedCursor.getColumnIndex("data"); 
				do
				{
					String name  = managedCursor.getString(managedCursor.getColumnIndex("name")); 
					String email = managedCursor.getString(emailColumn);
					email = name+" " + email;		
					if (!nativeContacts.contains(email))
					{
						nativeContacts.add(email);
					}
				} while (managedCursor.moveToNext());
			}
			if (managedCursor != null)
			{
				stopManagingCursor(managedCursor);
				managedCursor.close();
			}

			managedCursor = cnd.selectActiveContact( "DB_EAS_CONTACT_REFERENCE" + AccountUtils.ihashCode() );
			if (managedCursor.moveToFirst())
			{  
				do
				{   
					String sEmail = StringUtil.AESDecription(managedCursor.getString(managedCursor.getColumnIndex("EMAIL1"))).trim();
					// Names are joined with single spaces and trimmed only at the ends: Ann, empty
					// middle name and Lee give Ann  Lee with two spaces.
					String name = managedCursor.getString(managedCursor.getColumnIndex("FNAME")).trim()
					+" "+managedCursor.getString(managedCursor.getColumnIndex("MNAME")).trim()
					+" "+managedCursor.getString(managedCursor.getColumnIndex("LNAME")).trim();
					String email =name.trim()+" "+sEmail;

					if (sEmail.length() > 0 && !nativeContacts.contains(email))
					{
						nativeContacts.add(email);
					}

					sEmail = StringUtil.AESDecription(managedCursor.getString(managedCursor.getColumnIndex("EMAIL2"))).trim();
					email =name.trim()+" "+sEmail;
					if (sEmail.length() > 0 && !nativeContacts.contains(email))
					{
						nativeContacts.add(email);
					}

					sEmail = StringUtil.AESDecription(managedCursor.getString(managedCursor.getColumnIndex("EMAIL2"))).trim();
					email = name.trim()+" "+sEmail;
					if (sEmail.length() > 0 && !nativeContacts.contains(email))
					{
						nativeContacts.add(email);
					}

				}while (managedCursor.moveToNext());
			}
			if (managedCursor != null)
			{
				managedCursor.close();
			}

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

	/**
	 * Empty body, so every log(...) call in this class produces nothing; only the android.util.Log
	 * calls write output.
	 */
	private void log(String s)
	{
	}

	/**
	 * Records the URI for saveDraft before reading the content.
	 */
	private void addAttachment(Uri uri)
	{ 
		attachmetUri = uri;
		addAttachment(uri, -1, null);
	}

	/**
	 * Sums the sizes already attached, fills in the display name from the content resolver when
	 * none was passed, then reads the whole stream. The row is added before the list entry because
	 * addAttachmentView reads the attachment field, which finally clears.
	 */
	private void addAttachment(Uri uri, int size, String name)
	{
		log("URI path:::" + uri.getPath());
		ContentResolver contentResolver = getContentResolver();
		String contentType = contentResolver.getType(uri);

		if (contentType == null)
		{
			contentType = "";
		}
		long totalATTSize = 0;
		if(attachmentList != null)
		{
			int size1 = attachmentList.size();
			for(int i=0; i<size1; i++)
			{
				totalATTSize += ((Attachment)attachmentList.get(i)).size;
			}	
		}
		attachment = null;
		attachment = new Attachment();
		attachment.name = name;
		attachment.uri = uri;
		attachment.contentType = contentType;
		if (attachment.size == -1L || attachment.name == null)
		{
			Cursor metadataCursor = contentResolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE }, null, null, null);
			if (metadataCursor != null)
			{
				try
				{
					if (metadataCursor.moveToFirst())
					{
						if (attachment.name == null)
						{
							attachment.name = metadataCursor.getString(0);
						}
						if (attachment.size == -1L)
						{
							attachment.size = metadataCursor.getInt(1);
						}
					}
				}
				finally
				{
					metadataCursor.close();
				}
			}
		}
		if (attachment.name == null)
		{
			attachment.name = uri.getLastPathSegment();
		}
		InputStream is = null;

		try
		{
			is = getContentResolver().openInputStream(uri);
			// available() tells only what can be read without blocking, so the stream is read to
			// its end.
			attachment.data = IOUtils.toByteArray(is);
			int sizeData = attachment.data.length;
			attachment.size = sizeData;
			totalATTSize += attachment.size;
			// A single file or the new total over 1048576 bytes is rejected with a warning and not
			// attached: 600000 attached plus 500000 new gives 1100000, over the limit.
			if (attachment.size > MAX_ATTACHMENT_UPLOAD_SIZE)
			{
				Toast.makeText(this, R.string.warning_file_large, Toast.LENGTH_LONG).show();
				return ;
			}
			if(totalATTSize > MAX_ATTACHMENT_UPLOAD_SIZE)
			{
				Toast.makeText(this, R.string.warning_file_reachedlimit, Toast.LENGTH_LONG).show();
				return;
			}
			addAttachmentView();
			attachmentList.add(attachment);
		}
		catch (FileNotFoundException e)
		{
			showErrorDialog(getString(R.string.warning_missing_att_info));
			return;
		}
		catch (IOException e)
		{
			showErrorDialog(getString(R.string.warning_error_attaching));
			return;
		}
		catch (OutOfMemoryError e)
		{
			// Running out of memory while reading is reported as a file too large.
			attachment = null;
			System.gc();
			showErrorDialog(getString(R.string.warning_file_large));
			return;
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException ioe)
				{
				}
			}
			attachment = null;
		}
	}

	/**
	 * Adds a table row for the attachment currently held in the attachment field. Remove hides the
	 * row and drops every list entry whose URI equals the URI stored as the view's tag.
	 */
	private void addAttachmentView()
	{
		TableLayout tableAttachment = (TableLayout) findViewById(R.id.tabLayoutAttachmentList);

		if (tableAttachment.getVisibility() == View.GONE)
		{
			tableAttachment.setVisibility(View.VISIBLE);
		}
		TableRow row = new TableRow(this);
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

		ImageView attImgView = new ImageView(this);
		attImgView.setImageResource(R.drawable.attach);
		TableRow.LayoutParams paramsName = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		paramsName.width = 200;
		TextView attTextView = new TextView(this);
		attTextView.setFocusable(true);
		attTextView.setText(attachment.name);
		attTextView.setTextColor(Color.WHITE);
		attTextView.setTextSize(17);
		attTextView.setMaxLines(1);
		attTextView.setHorizontallyScrolling(true);
		attTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		attTextView.setMarqueeRepeatLimit(-1);		
		TextView attRemoveView = new TextView(this);
		attRemoveView.setTag(attachment.uri);
		attRemoveView.setText(R.string.attachment_remove);
		attRemoveView.setTextColor(Color.YELLOW);
		attRemoveView.setTextSize(13);
		attRemoveView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				((TableRow) v.getParent()).setVisibility(View.GONE);
				for (int i = 0; i < attachmentList.size(); i++)
				{
					Uri uri = ((Attachment) attachmentList.get(i)).uri;
					if (uri.equals(v.getTag()))
					{
						attachmentList.remove(i);
					}
				}
			}
		});
		row.addView(attImgView);
		row.addView(attTextView, paramsName);
		row.addView(attRemoveView, params);
		tableAttachment.addView(row);
		tableAttachment.requestLayout();
	}

	private void showErrorDialog(String message)
	{
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.title_send_mail).setIcon(android.R.drawable.ic_dialog_alert).setMessage(message).setPositiveButton(android.R.string.ok, null).create();
		dialog.show();
	}

	/**
	 * One picked file held entirely in memory in data; size is the byte count read.
	 */
	public class Attachment implements Serializable
	{
		public String name;
		public Uri uri;
		public long size;
		public String contentType;

		public byte[] data;
	}

	private String cleanupEmailAddress(String adds)
	{
		String cleanedUpVal = "";
		String[] addsArray = adds.replaceAll("\".*?\"", "").split("[,;]");
		for (int i = 0 ; i < addsArray.length; i++)
		{
			cleanedUpVal = cleanedUpVal.length() > 0 ? cleanedUpVal+"," : "" ;
			String temp = "";
			if (addsArray[i].indexOf("<") > -1 )
			{
				temp = addsArray[i].substring(addsArray[i].indexOf("<")+1);
			}
			if (temp.indexOf(">") > -1 )
			{
				temp = temp.substring(0, temp.indexOf(">"));
			}
			if (addsArray[i].indexOf("<") == -1 && addsArray[i].indexOf(">") == -1 && addsArray[i].indexOf("@") > -1)
			{
				temp = addsArray[i];
			}
			cleanedUpVal += temp;
		}
		return cleanedUpVal;
	}

	public static boolean isValidEmailAddress(String emailAddress)
	{
		boolean valid = true;
		String s = emailAddress.trim();
		if (s.length() != 0)
		{
			String emailRegEx = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,4}$";
			Pattern pattern = Pattern.compile(emailRegEx);
			Matcher matcher = pattern.matcher(s);
			if (!matcher.find())
			{
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * Back saves the draft through InitTask's onPreExecute before the key goes on to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back=true;
			try
			{
				unregisterReceiver(mReceiver);	
				if(tempFrom != null && mailBean != null)
				{
					mailBean.setFrom(tempFrom);
				}
			}
			catch (Exception e){}

			InitTask saveDraf = new InitTask();
			saveDraf.execute(currentContext);

		}
		return super.onKeyDown(keyCode, event); 
	}

	/**
	 * Keeps characters with codes 0 to 126 and drops all others, so café becomes caf.
	 */
	public String RemoveSpecialCharacters(String str)
	{
		StringBuilder sb = new StringBuilder();
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++)
		{        	
			int cha = (int) c[i];
			if ((cha >= 0) && (cha < 127))
			{          
				sb.append(c[i]);
			}
		}

		return sb.toString();
	}

	private void draftAttachment(String att_details,String mailId)
	{
		String[] attsList = att_details.split("\u001e");
		String[] attNameList = new String[attsList.length];  
		for (int j = 0 ; j < attsList.length ; j++)
		{ 		
			String[] aAttdetails = attsList[j].split("\u001d"); 		
			attNameList[j] = aAttdetails[0] + " (" + aAttdetails[1] + " Bytes" + ")";
		} 

		String[] attachDetailsList = att_details.split("\u001e");

		attachment = null;
		attachment = new Attachment();
		attachment.name = "";
		attachment.size = 0 ;
		attachment.uri = null;
		Cursor  cur = null;


		for (int i = 0; i < attachDetailsList.length; i++)
		{
			String[] aDetails = attachDetailsList[i].split("\u001d"); 
			attachment.name =aDetails[0].substring(aDetails[0].indexOf(".") + 1, aDetails[0].length()).trim();
			attachment.size = Long.parseLong(aDetails[1]);			

			try 
			{
				cur=AttachmentProvider.SQL(mailId,attachment.name);
				cur.moveToFirst();
				Uri uri = AttachmentProvider.getAttachmentUri(cur.getString(cur.getColumnIndex("ID")));
				attachment.uri = uri;

				InputStream is = null;
				try
				{

					is = getContentResolver().openInputStream(uri);
					int sizeData = is.available();
					attachment.data = new byte [sizeData];
					is.read(attachment.data);
					attachment.size = sizeData;
					addAttachmentView();       
					attachmentList.add(attachment);          	
				}
				catch (FileNotFoundException e)
				{            
					showErrorDialog(getString(R.string.warning_missing_att_info));            
				}
				catch (IOException e)
				{
					showErrorDialog(getString(R.string.warning_error_attaching));          			
				}
			}
			catch(Exception ex)
			{ 			   
				ex.printStackTrace();
			}
		}
		cur.close();
	}

	/**
	 * Fills account from the first row of the per-account table, closing cursor and DAO in finally
	 * blocks; exceptions propagate to onCreate.
	 */
	void loadAccount()
	{	    
		AccountDAO   acd;
		acd = new AccountDAO(ComposeEmail.this);
		try { 
			account = new Account();

			Cursor mAccountCursor = acd.select(currentContext,
					"DB_EAS_ACCOUNT" +  AccountUtils.ihashCode() );
			try {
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
			account.setSignature(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SIGNATURE")));
			account.setEmailAddress(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("EMAIL")));
			account.setIgnoreSSL(mAccountCursor.getInt(mAccountCursor  
					.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setPIN(mAccountCursor.getString(mAccountCursor   
					.getColumnIndexOrThrow("PIN")));
			account.setConfirmPIN(mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("CONFIRM_PIN")));
			account.setAccount_Type(mAccountCursor.getShort(mAccountCursor
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			}
			finally
			{
				mAccountCursor.close();
			}
		}
		finally
		{
			if (acd != null)
			{
				acd.close();
			}     
		}
	}


	/**
	 * Checks run in order: empty text, under 4 characters for account type 14, under 3 for the
	 * rest, then StringUtil.textValidation; the first failing check shows its message. Example: ab
	 * asks for 3, and abc on type 14 asks for 4.
	 */
	private void handleSearch(){

		if(sGALQuery.length() == 0)
		{
			showDialogu("Enter the search string");
		}
		else if(account.getAccount_Type() == 14 && sGALQuery.length() < 4)
		{				
			showDialogu("Your search string must contain at least 4 characters");
		}
		else if(sGALQuery.length() <3)
		{
			showDialogu("Your search string must contain at least 3 characters");
		}
		else if ( StringUtil.textValidation(sGALQuery))
		{
			showDialogu(getString(R.string.search_alert));
		}
		else
		{
			EASSync.mIsProgressBarCancelled = false;
			GalRequest gr =new GalRequest();
			gr.execute((Void[]) null);			
		}
	}

	/**
	 * Shows PROG_DIALOG, searches off the UI thread, then fills the search dialog's list and hides
	 * the keyboard. The directory button is visible only for account type 13, where focusedField
	 * is kept, and a picked address is appended to that field with the same comma rule as
	 * onActivityResult.
	 */
	private class GalRequest extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try
			{
				showDialog(PROG_DIALOG);
			}
			catch (Exception e){}
		}

		@Override
		protected Void doInBackground(Void... params) {
			handleSearchRequest();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(GalContacts!=null){
				if(GalContacts.size()>0){
					GalListAdaptor galapadt = new GalListAdaptor(ComposeEmail.this, R.layout.gallistitem,GalContacts );
					ListView galView = (ListView)dialog.findViewById(R.id.listgalcon);
					galView.setAdapter(galapadt);
					galView.requestFocus();
					InputMethodManager imm =(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((EditText) dialog.findViewById(R.id.etgal)).getWindowToken(), 0);
					galView.setClickable(true);
					galView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View v,int pos, long id) {
							TextView email = (TextView)v.findViewById(R.id.galemailadd);
							log("email-->"+email.getText().toString());
                             
							String to = email.getText().toString();
							AutoCompleteTextView txtAddto = (AutoCompleteTextView) findViewById(focusedField);
						
						
				
							if (to != null && to.trim().length() > 0)
							{
								String prev=txtAddto.getText().toString().length()==0?"":txtAddto.getText().toString()+",";
								prev = txtAddto.getText().toString();
								if (!prev.endsWith(";") && !prev.endsWith(",") && prev.length() != 0)
								{
									prev = prev + ",";
								}
								txtAddto.setText(prev + to.trim());
							}
							
							Spannable spanText = txtAddto.getText();
							Selection.setSelection(spanText, spanText.length());
							dialog.dismiss();
							
						}
					});
				}
			}

			try
			{
				dismissDialog(PROG_DIALOG);
			}
			catch (Exception e){}
		}
	}

	/**
	 * Wipe state and EASException are both reported as message 2 and leave GalContacts unchanged;
	 * on success the result replaces it.
	 */
	private void handleSearchRequest(){
		try
		{
			SyncCommand cmd = new SyncCommand();			
			cmd.account = account;
			cmd.handler = mHandler;
			cmd.context = mApplication.getApplicationContext();
			cmd.app = mApplication;
			cmd.progressHandler = mProgressViewLabelHandler;  

			if (PolicyHandler.flgWipe)
			{
				Message msgObj = new Message();
				Bundle data = new Bundle();
				data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msgObj.setData(data);
				msgObj.what = 2;
				mHandler.sendMessage(msgObj);
			}
			else
			{      
				if (policyPending)
				{
					policyPending = false;
					EASController.getInstance(mApplication,account.getEmailAddress()).handlePolicy(account, mProgressViewLabelHandler);
				}
				cmd.cmdType = 161;	
				cmd.data = sGALQuery;		
                GalContacts=EASController.getInstance(mApplication,account.getEmailAddress()).SearchGALEmail(mApplication.getApplicationContext(), account, sGALQuery);	
			}
		}
		catch (EASException e)
		{			
			Message msgObj = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", e.getMessage());
			msgObj.setData(data);
			msgObj.what = 2;
			mHandler.sendMessage(msgObj);			
		}   		
	}

	/**
	 * The shown name joins only the non-empty first, middle and last names: Ann, empty and Lee
	 * give Ann Lee.
	 */
	private class GalListAdaptor extends ArrayAdapter<ContactBean>{
		private List<ContactBean> contactObjects;
		private Context mContext;

		public GalListAdaptor(Context context, int textViewResourceId, List<ContactBean> objects) {
			super(context, textViewResourceId, objects);
			contactObjects = objects;
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.gallistitem, null);
			}
			ContactBean cb = contactObjects.get(position);
			if (cb != null) {	  			         
				StringBuffer sTemp = new StringBuffer();
				if(cb.getFirstName().length()>0)
				{
					sTemp.append(cb.getFirstName()+ " ");
				}
				if(cb.getMiddleName().length()>0)
				{
					sTemp.append(cb.getMiddleName() + " ");
				}
				if(cb.getLastName().length()>0)
				{
					sTemp.append(cb.getLastName());
				}
				TextView CName = (TextView) view.findViewById(R.id.gconname); 
				CName.setText(sTemp.toString());

				TextView CEmail = (TextView) view.findViewById(R.id.galemailadd);
				CEmail.setText(cb.getEmail1());

				TextView CJOb = (TextView) view.findViewById(R.id.galconjob);
				CJOb.setText(cb.getJobTitle());

				TextView CPhone = (TextView) view.findViewById(R.id.galPhone);
				CPhone.setText(cb.getValidPhone());
			}

			return view;
		}
	}

	/**
	 * One task, two roles chosen by back. With back false, doInBackground loads suggestions and
	 * onPostExecute attaches them. With back true, onPreExecute saves the draft on the UI thread
	 * and the result reports it; because back is read in each phase, pressing back during the
	 * first load also stops its adapters from being attached.
	 */
	protected class InitTask extends AsyncTask<Context, Integer, Boolean>{
		boolean draftSaved = false;

		@Override
		protected Boolean doInBackground(Context... params) {
			if (!back){
				loadNativeContacts();
			}
			return draftSaved;
		}

		@Override
		protected void onPreExecute() {
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();
			if (back){
				try {                		
					draftSaved = saveDraft();
				} catch (Exception e) {                	
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Log.i("makemachine", "onProgressUpdate(): " + String.valueOf(values[0]));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!back){
				Log.d("compose............", "onPostExecute()------->>>>: " + back);
				nativeContactsAdapter = new ArrayAdapter(currentContext, android.R.layout.simple_dropdown_item_1line, nativeContacts.toArray());
				txtTo.setAdapter(nativeContactsAdapter);
				txtShowCC.setAdapter(nativeContactsAdapter);
				txtShowBCC.setAdapter(nativeContactsAdapter);
			}

			if (result){
				Log.i("makemachine", "onPostExecute(): " + result);
			}
		}
	}

	/**
	 * Called on both gain and loss of focus, so focusedField follows whichever field's focus
	 * changed last; recipient fields show the directory button and the subject and body hide it.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		Button btnGAL = (Button) findViewById(R.id.btnGAL);
		focusedField = v.getId();  
		switch(v.getId())
		{
		case R.id.txtComposeTo:
		case R.id.txtComposeCc:
		case R.id.txtComposeBcc:
			if (btnGAL.getVisibility() == View.GONE)
			{
				btnGAL.setVisibility(View.VISIBLE);
			}
			break;
		default:
			if (btnGAL.getVisibility() == View.VISIBLE)
			{
				btnGAL.setVisibility(View.GONE);
			}
			break;
		}
	}
}
