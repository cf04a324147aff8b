/*
 * Shows either a web page or an email attachment: with a "URL" extra it loads the page in the
 * WebView, and with attachment extras it decrypts the locally stored attachment into a file under
 * the app's external "rs" folder and opens it in an external viewer through ACTION_VIEW. When no
 * stored row exists, callGetAtt checks the extension, shows ProgressView (request 9) and downloads
 * on a background thread through EASController, which posts message 0 (error) or 1 (done) to
 * mHandler. onPause records a timestamp and flag that onResume turns into a pause() check, which
 * may launch PausePinEntry (request 25). State is shared through static fields of EASSync,
 * PolicyHandler and EmailExpList, and two broadcast receivers track screen on/off and a
 * remote-wipe action.
 */
package com.galmeren.eas.tabco.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.tabco.provider.AttachmentProvider;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;
import com.galmeren.tabcoemail.provider.AESEncryption;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.apache.commons.io.IOUtils;

public class WebViewDisplay extends Activity {

	/**
	 * Hidden when a URL is loaded.
	 */
	ImageView iv = null;
	/**
	 * Set only when a URL extra was loaded; onRestart then closes the screen with RESULT_OK.
	 */
	boolean isUrlLoaded = false;

	/**
	 * Request codes for startActivityForResult; onActivityResult finishes this screen when either
	 * comes back.
	 */
	private static final int FILES_SAVE_ACTIVITY = 1;
	private static final int FILES_PICK_ACTIVITY = 2;
	/**
	 * Static, so the name and reference set in onCreate stay visible to the download thread and to
	 * mHandler.
	 */
	private static String attName = "";
	private static String attRef = "";
	public static Application mApplication;
	/**
	 * Passed to the download request; 0 when the ATT_SIZE extra is absent.
	 */
	public static int attSize = 0;
	public static int attDownloadedSize = 0;
	/**
	 * Reset at the start of each download and set when ProgressView returns after a user cancel;
	 * message 1 then only closes the screen.
	 */
	private static boolean downloadCancelled = false;
	/**
	 * When true, pressing OK on the error dialog also finishes the activity.
	 */
	private boolean downloadFailed = false;
	private static String ERROR_TITLE = "";
	/**
	 * Starts as the provider's base URI and is replaced by the row-specific URI once the stored
	 * attachment is found.
	 */
	private Uri uri;
	
	/**
	 * Captured in onPause; onDestroy clears StringUtil.flgInsideApp only when the activity was not
	 * finishing at that point.
	 */
	private boolean isFinish;

	/**
	 * Set when starting the viewer throws, including when no app handles the file type; reset in
	 * onCreate.
	 */
	public static boolean flgAttViewer = false;
	/**
	 * Makes the next download run handlePolicy before fetching; set by mHandler when the server
	 * asks for provisioning.
	 */
	private boolean flg449 = false;
	/**
	 * Limits the provisioning retry to one per activity instance, so a repeated server error ends
	 * in a dialog instead of a loop.
	 */
	private boolean policyRetried = false;
	/**
	 * Written on the download thread before message 1 is sent, and read by mHandler when handling
	 * that message.
	 */
	private boolean flgResult = false;
	private String sMailID = "";
	/**
	 * Wall-clock milliseconds of the last onPause, used by pause() to measure time away.
	 */
	private long pauseTimeout = 0L;
	/**
	 * True between a screen-off and the next screen-on; pause() reads it to choose its rule set
	 * and clears it.
	 */
	private boolean flgScreen=false;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
			{
				flgScreen=true;
				
			}else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
			{
				flgScreen=false;
				
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log(" on create WebViewDisplay  ");
		// requestFeature must run before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Cleared so the first onResume does not run the PIN check from pause().
		EASSync.flgOnPause=false;
		flgAttViewer = false;
		ERROR_TITLE = getString(R.string.error_label);
		mApplication = getApplication();
		setContentView(R.layout.webviewdisplay);
		uri = AttachmentProvider.CONTENT_URI;
		
		log(" on create 1  "+ getIntent().getStringExtra("URL"));
		
		WebView wv = (WebView) findViewById(R.id.web_display);

		iv = (ImageView) findViewById(R.id.img_display);
		isUrlLoaded = false;
		// URL mode: the page is loaded and the image view removed; the attachment path below can
		// still run if both attachment extras are also present.
		if(getIntent().getStringExtra("URL")!=null)
		{
			String url = getIntent().getStringExtra("URL");
			wv.loadUrl(url);
			isUrlLoaded = true;
			iv.setVisibility(View.GONE);
		}
	
		// Attachment mode needs both a name and a server reference.
		if(getIntent().getStringExtra("ATT_NAME")!=null && getIntent().getStringExtra("ATT_REF")!=null)
		{
			// A progress bar cancelled earlier is consumed here and the screen closes at once.
			if(EASSync.mIsProgressBarCancelled)
			{
				EASSync.mIsProgressBarCancelled=false;
			finish();
			return;
			}
			sMailID = getIntent().getStringExtra("MAILID");
			 attName = getIntent().getStringExtra("ATT_NAME");
			 attRef = getIntent().getStringExtra("ATT_REF");
			 attSize = getIntent().getIntExtra("ATT_SIZE", 0);
			wv.setVisibility(View.GONE);
		
			
			// The key is the text after the first dot, trimmed, e.g. "report.v2.pdf" gives
			// "v2.pdf"; a name without a dot gives the whole name, since indexOf returns -1.
			Cursor cur = AttachmentProvider.SQL(sMailID,attName.substring(attName.indexOf(".")+1, attName.length()).trim());
			log("wv display cur.getCount():" + cur.getCount());
			// No matching row means the attachment is not stored locally, so it is downloaded
			// first.
			if (cur.getCount() == 0) {
				
				callGetAtt();

			} else {

				cur.moveToFirst();
				// Only the first matching row's ID is used to build the content URI.
				uri = AttachmentProvider.getAttachmentUri(cur.getString(cur.getColumnIndex("ID")));

				log("______uri___________: " + uri.toString());

				AESEncryption AES = new AESEncryption();
				try {
					// A failed key setup is only printed; the copy below still runs.
					AES.initnp();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Decrypted copies are written to the "rs" folder under the app's external files
				// directory.
				File tempdir = new File(getExternalFilesDir(null)+"/rs/");
				if(!tempdir.exists())
				{
					log("is directory created "+tempdir.mkdirs());
					
					try{File files1= attachmentFile();
					files1.delete();
					}catch(Exception e)
					{}
				}
				// attachmentFile keeps only the last path part of the name, so the copy stays
				// inside the rs folder.
				File file = attachmentFile();
				Log.d("Legacyconversio ", "attachingment is string " + uri.toString());
				Log.d("Legacyconversio ", "attachingment is string " + file.getName());
				InputStream  in = null;
				OutputStream out = null;
				boolean copied = false;
				try {
					in = this.getContentResolver().openInputStream(uri);
					out = new FileOutputStream(file);
					// The stored content is read through the decrypting stream; out is closed
					// before copied is set, so a failed flush also counts as a failure.
					IOUtils.copy(AES.fisDecrypt(in), out);
					out.close();
					copied = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Closing again in finally covers the exception paths; a second close of out
					// is quietly ignored.
					IOUtils.closeQuietly(in);
					IOUtils.closeQuietly(out);
				}
				// On failure the cursor is closed here because the method returns early, and
				// downloadFailed makes the dialog's OK close the screen.
				if (!copied) {
					cur.close();
					downloadFailed = true;
					showDialog(getString(R.string.attachment_failure_msg), ERROR_TITLE);
					return;
				}
				Uri atturi = Uri.fromFile(file);
				try{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The MIME type comes from the attachment name so the system can pick a matching
				// viewer.
				intent.setDataAndType(atturi, EmailUtils.type(attName));
				// Lets the chosen viewer read the file URI.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// When the viewer returns, onActivityResult finishes this screen.
				startActivityForResult(intent, FILES_PICK_ACTIVITY);
				}catch (ActivityNotFoundException e) {
					log("ActivityNotFoundException: " + uri);
					e.printStackTrace();
					flgAttViewer = true;
				}catch (Exception e) {
					log(" Exception: " + uri);
					e.printStackTrace();
					flgAttViewer = true;
				}
				
			}
			// Closes the cursor after either the download was started or the viewer was launched.
			cur.close();
		}	

	}
	
	
/**
 * Decides whether coming back to this screen must ask for the PIN. INACTIVE_TIME above 0 sets the
 * timeout (minutes for server type "2.5", e.g. 5 gives 300000 ms; seconds otherwise, 5 gives 5000
 * ms); otherwise REMEMBER_PIN 1, 3 or 5 is taken as minutes, e.g. 3 gives 180000 ms. Any
 * exception, such as an empty account cursor, skips the prompt; finally closes the cursor and DAO.
 */
void pause() 
{

		AccountDAO acd=new AccountDAO(this);
		Cursor mAccountCursor = null;
		try{
		mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
		mAccountCursor.moveToFirst();
		String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
		int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
		int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
		String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
		long timeout = 0L;
		if (iInactivity_timeout > 0)
		{
			
			if (sServerType.equals("2.5")) {
				timeout = iInactivity_timeout * 60 * 1000;
			} else {
				timeout = iInactivity_timeout * 1000;
			}

		} else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
			
			timeout = iPromptPin * 60 * 1000;
			
		}
		mAccountCursor.close();
		Calendar cal = Calendar.getInstance();
		
		// Milliseconds since the last onPause.
		long timeVariant = (cal.getTimeInMillis() - pauseTimeout);
		
		
		
		if (flgScreen) {
			flgScreen = false;
			// && binds tighter than ||, so this prompts when INACTIVE_TIME is above 0 and the
			// timeout has passed, or when INACTIVE_TIME is -1, REMEMBER_PIN is 1, 3 or 5 and the
			// timeout has passed.
			if (iInactivity_timeout > 0 && timeVariant >= timeout || iInactivity_timeout == -1 && timeVariant >=timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)){
				EASSync.bPinEntry = true;
				// iDeviceWipe is set to 3 only when it was still -1, leaving any other count as it
				// is.
				if(EASSync.iDeviceWipe == -1){
					EASSync.iDeviceWipe = 3;
				}
				EASSync.iPass_Exp = 1;
				Intent iAccount = new Intent(this, com.galmeren.eas.tabco.ui.activity.account.PausePinEntry.class);
				startActivityForResult(iAccount, 25);
			}
			
		} else {
			
			// Without a screen-off: REMEMBER_PIN 0 prompts on every return, 24 prompts when
			// LAST_LOGIN differs from today's day of month, and 1, 3 or 5 prompt once the timeout
			// has passed, e.g. 200 s away with 3 gives 200000 >= 180000.
			if ((iPromptPin == 0) || (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DATE))))|| (timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5))) 
			{
				EASSync.bPinEntry = true;
				if(EASSync.iDeviceWipe == -1){
					EASSync.iDeviceWipe = 3;
				}
				EASSync.iPass_Exp = 1;
				Intent iAccount = new Intent(this, PausePinEntry.class);
				startActivityForResult(iAccount, 25);
			}
			
		}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mAccountCursor!=null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if(acd!=null){
			acd.close();
			}
		}
}

	@Override
	protected void onPause() {
		
		super.onPause();
		
		
				// Recorded for onDestroy, which cannot ask isFinishing reliably at that point.
				isFinish = isFinishing();
			// Tells onResume to run pause(); onActivityResult clears it, so returning from the
			// viewer, progress bar or PIN screen does not prompt.
			EASSync.flgOnPause=true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Pairs with registration in onResume; the exception is ignored when the receiver is
			// not registered.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception ignore) {
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
		// The wipe receiver lives from onResume to onStop.
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);
		// The PIN check only runs after an onPause that was not followed by onActivityResult.
		if(EASSync.flgOnPause){
			EASSync.flgOnPause=false;
			pause();	}

    }
	
	/**
	 * On a remote-wipe broadcast the screen closes, the in-app flag is cleared and menu counter 3
	 * is put back to 1.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp=false;
			
			if(EASSync.iMenuCounter==3)
			{
				EASSync.iMenuCounter=1;
			}
		}
	};
	@Override
	protected void onDestroy() {
		if(!isFinish)
		{
		StringUtil.flgInsideApp=false;}
		try {
			// The back key may have already unregistered this receiver, so the error is ignored.
			unregisterReceiver(mReceiver);
		} catch (Exception ignore) {
		}
		
		super.onDestroy();
		// Static reference cleared; code reading mApplication afterwards sees null.
		mApplication = null;
		mReceiver = null;
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				// The screen receiver is dropped as soon as back is pressed; onDestroy tolerates
				// the second unregister.
				unregisterReceiver(mReceiver);
			} catch (Exception ignore) {
			}
			break;
		
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * To start attachment download
	 */
	void callGetAtt() {
		
		// Case-insensitive allow-list on the end of the name; anything else shows the format error
		// and, through downloadFailed, closes the screen on OK.
		if(!(attName.toLowerCase().endsWith(".png")||attName.toLowerCase().endsWith(".jpg")|| attName.toLowerCase().endsWith(".jpeg") || attName.toLowerCase().endsWith(".bmp") || attName.toLowerCase().endsWith(".bmp") || attName.toLowerCase().endsWith(".gif") || attName.toLowerCase().endsWith(".gif") || attName.toLowerCase().endsWith(".doc")
				|| attName.toLowerCase().endsWith(".docx")||attName.toLowerCase().endsWith(".xml")||attName.toLowerCase().endsWith(".docm")||attName.toLowerCase().endsWith(".dotm")||attName.toLowerCase().endsWith(".txt")||attName.toLowerCase().endsWith(".xls")||attName.toLowerCase().endsWith(".xlsx")
				||attName.toLowerCase().endsWith(".xlsm")||attName.toLowerCase().endsWith(".pdf")||attName.toLowerCase().endsWith(".pdfx")||attName.toLowerCase().endsWith(".ppt")||attName.toLowerCase().endsWith(".pptx")||attName.toLowerCase().endsWith(".pptm")||attName.toLowerCase().endsWith(".ics")))
		
		{
			downloadFailed = true;
			showDialog(getString(R.string.error_attachment_format), ERROR_TITLE);
		}
		else{
			try {
				callGetAttachment();
			} catch (Exception ignore) {
			}
		}
		
	}
	/**
	 * Start a progress bar while downloading
	 */
	private void callGetAttachment() {
		
		// Reset before each attempt, including the provisioning retry from mHandler.
		downloadCancelled = false;
		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.processing_msg));
		// Request 9 lets onActivityResult learn whether the user cancelled the progress bar.
		startActivityForResult(i, 9);
		// The network call runs off the UI thread; results come back through mHandler.
		new Thread() {

			@Override
			public void run() {
				handleGetAttachment();
			}
		}.start();
	}
	/**
	 * Handler for the Attachment get request 
	 */
	private void handleGetAttachment() {
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Keeps the CPU running during the download; each branch below releases it before posting
        // its result.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
        wl.acquire();
		try {

			EASSync.mIsProgressBarCancelled = false;

			// Set after a provisioning error, so the account policy is renegotiated before
			// retrying.
			if (flg449) {
				flg449 = false;
				EASController.getInstance(mApplication, EmailExpList.mAccount.getEmailAddress()).handlePolicy(EmailExpList.mAccount, mProgressViewLabelHandler);
			}
			log("PolicyHandler.flgWipe:" + PolicyHandler.flgWipe);
			Message msgObj = new Message();
			Bundle data = new Bundle();
			// After a wipe a fixed error is posted; it matches neither retry text in mHandler, so
			// it ends in a dialog.
			if (PolicyHandler.flgWipe) {
				finishActivity(9);
				wl.release();
				data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msgObj.setData(data);
				msgObj.what = 0;
				mHandler.sendMessage(msgObj);
			} else {

				// Code 22 is relayed to ProgressView to change its label.
				mProgressViewLabelHandler.sendEmptyMessage(22);
				// The extension key is derived the same way as in onCreate so the stored row can
				// be found again in mHandler.
				flgResult = EASController.getInstance(mApplication, EmailExpList.mAccount.getEmailAddress()).handleGetAttachment(EmailExpList.mAccount, attName.substring(attName.indexOf(".")+1, attName.length()).trim(), attRef, attSize, sMailID, "GetAttachment");
				finishActivity(9);
				
				wl.release();
				msgObj.setData(data);
				msgObj.what = 1;
				mHandler.sendMessage(msgObj);
			}

		} catch (EASException e) {
			downloadFailed = true;
			finishActivity(9);
			wl.release();
			Message msgObj = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", e.getMessage());
			msgObj.setData(data);
			msgObj.what = 0;
			mHandler.sendMessage(msgObj);

		} 

	}
	/**
	 * Progress bar handler to handle the progress message
	 */
	Handler mProgressViewLabelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Progress updates are dropped once the user has cancelled.
			if (!EASSync.mIsProgressBarCancelled) {
				ProgressView.mHandler.sendEmptyMessage(msg.what);
			}
		}
	};
	/**
	 * Handler to handle the result of attachment download
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				{
					if (!EASSync.mIsProgressBarCancelled) {
						// The two listed server errors trigger one retry: direct push is turned
						// off for the account, the policy is cleared only for the provisioning
						// error, and the download restarts with flg449 set.
						if (!policyRetried && (msg.getData().getString("errMsg").equals("Device Provisioning required") || msg.getData().getString("errMsg").equals("Synchronization not enabled"))) {
							policyRetried = true;
							PingHandler.DIRECT_PUSH.put(EmailExpList.mAccount.getEmailAddress(), false);
							flg449 = true;
							if (msg.getData().getString("errMsg").equals("Device Provisioning required")) {
								EmailExpList.mAccount.setPolicy("");
							}
							callGetAttachment();
						} else {
							showDialog(msg.getData().getString("errMsg"), ERROR_TITLE);
						}
					}
				

			}
			break;
			case 1:

				{
					if (!EASSync.mIsProgressBarCancelled) {

						if (downloadCancelled) {
							finish();
						} else {

							if (flgResult) {
								
								
								// Same extension allow-list as callGetAtt.
								if(attName.toLowerCase().endsWith(".png")||attName.toLowerCase().endsWith(".jpg")|| attName.toLowerCase().endsWith(".jpeg") || attName.toLowerCase().endsWith(".bmp") || attName.toLowerCase().endsWith(".bmp") || attName.toLowerCase().endsWith(".gif") || attName.toLowerCase().endsWith(".gif") || attName.toLowerCase().endsWith(".doc")
										|| attName.toLowerCase().endsWith(".docx")||attName.toLowerCase().endsWith(".xml")||attName.toLowerCase().endsWith(".docm")||attName.toLowerCase().endsWith(".dotm")||attName.toLowerCase().endsWith(".txt")||attName.toLowerCase().endsWith(".xls")||attName.toLowerCase().endsWith(".xlsx")
										||attName.toLowerCase().endsWith(".xlsm")||attName.toLowerCase().endsWith(".pdf")||attName.toLowerCase().endsWith(".pdfx")||attName.toLowerCase().endsWith(".ppt")||attName.toLowerCase().endsWith(".pptx")||attName.toLowerCase().endsWith(".pptm")||attName.toLowerCase().endsWith(".ics")){
										
									// The screen finishes before the viewer is started, so
									// failures below are reported with a toast.
									finish();
									
									try{
										// Re-reads the row the download just stored; an empty
										// cursor throws and lands in the catch below.
										Cursor cur = AttachmentProvider.SQL(sMailID,attName.substring(attName.indexOf(".")+1, attName.length()).trim());
										cur.moveToFirst();
										uri = AttachmentProvider.getAttachmentUri(cur.getString(cur.getColumnIndex("ID")));
										cur.close();
	
										AESEncryption AES = new AESEncryption();
									
										try {
											AES.initnp();
										} catch (Exception e) {
											e.printStackTrace();
										}
										File tempdir = new File(getExternalFilesDir(null)+"/rs/");
										if(!tempdir.exists())
										{
											log("is directory created "+tempdir.mkdirs());
									
											try{File files1= attachmentFile();
											files1.delete();
											}catch(Exception e)
											{}
									
										}
										File file = attachmentFile();
									
										Log.d("Legacyconversio ", "attachingment is string " + uri.toString());
										Log.d("Legacyconversio ", "attachingment is string " + file.getName());
										InputStream  in = null;
										OutputStream out = null;
										boolean copied = false;
										try {
											in = getContentResolver().openInputStream(uri);
											out = new FileOutputStream(file);
											IOUtils.copy(AES.fisDecrypt(in), out);
											out.close();
											copied = true;
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										} finally {
											IOUtils.closeQuietly(in);
											IOUtils.closeQuietly(out);
										}
										// The screen is already finishing, so a toast tells of the failed copy.
										if (!copied) {
											Toast.makeText(getApplicationContext(), R.string.attachment_failure_msg, Toast.LENGTH_LONG).show();
											return;
										}
										
											Uri atturi = Uri.fromFile(file);
										
										
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_VIEW);
											intent.setDataAndType(atturi, EmailUtils.type(attName));
											intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
											
											startActivityForResult(intent, FILES_PICK_ACTIVITY);
										

									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
										log("ActivityNotFoundException: " + uri);
										flgAttViewer = true;
										
										
									} catch (Exception e) {
										e.printStackTrace();
										log(" Exception: " + uri);
										flgAttViewer = true;
									}
									
								}else{
									
									downloadFailed = true;
									showDialog(getString(R.string.error_attachment_format), ERROR_TITLE);
								}
							} else {

								// The download returned false, so the failure dialog is shown and
								// OK closes the screen.
								downloadFailed = true;
								showDialog(getString(R.string.attachment_failure_msg), ERROR_TITLE);
							}
						}
					} else {
				
						// The cancel is consumed so the next attachment screen does not close at
						// once in onCreate.
						EASSync.mIsProgressBarCancelled = false;
						finish();
					}
				}
			
				break;
			}
		}
	};
	/**
	 * Shows an error dialog unless the screen is already finishing; OK closes the screen after a
	 * failed download or a wipe, and back in the dialog closes it too.
	 */
	void showDialog(String stmt,String sDialogLabel) {
		
		AlertDialog dialog = new AlertDialog.Builder(WebViewDisplay.this).setTitle(sDialogLabel).setIcon(android.R.drawable.ic_dialog_alert).setMessage(stmt).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				if (downloadFailed) {
					finish();
				}
				if (PolicyHandler.flgWipe) {
					finish();
				}
				dialog.dismiss();

			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}

				// Any key press dismisses the dialog.
				dialog.dismiss();
				return false;
			}
		}).create();

		if (!isFinishing()) {
			dialog.show();
		}
	
	}

	@Override
	protected void onRestart() {
		
		super.onRestart();
		// In URL mode, coming back to this screen ends it with RESULT_OK.
		if(isUrlLoaded)
		{
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Releasing back closes the screen; the pressed event already unregistered the screen
		// receiver.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		
		log("1111111111111111111111 keyCode "+keyCode);
		
		return super.onKeyUp(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			
			// Cleared so the following onResume does not treat returning from a child screen as a
			// pause.
			EASSync.flgOnPause=false;

			// After a wipe the screen closes whatever request returned.
			if (PolicyHandler.flgWipe) {

				unregisterReceiver(mReceiver);
				finish();

			} else {

				switch (requestCode) {
				case FILES_SAVE_ACTIVITY:
					finish();
					break;
				case FILES_PICK_ACTIVITY:
					finish();
					break;
				// A cancelled progress bar marks the download cancelled, so a late message 1 only
				// closes the screen.
				case 9: {
					if (EASSync.mIsProgressBarCancelled) {
						downloadCancelled = true;
						finish();
					}
				}
					break;

				}

			}

		} catch (Exception ignore) {
		}

	}
	
	
	
	/**
	 * Logging is a no-op, though the argument strings are still built.
	 */
	private void log(String s){}

	/**
	 * Local file for the current attachment, kept inside the rs folder
	 */
	private File attachmentFile() {
		File dir = new File(getExternalFilesDir(null)+"/rs");
		String name = new File(attName).getName();
		if (name.equals("..") || name.equals(".")) {
			name = "_";
		}
		return new File(dir, name);
	}


}
