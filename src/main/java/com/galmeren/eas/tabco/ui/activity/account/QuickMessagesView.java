/*
 * Shows the stored quick messages as a list and lets the user add, edit or delete them or, in pick
 * mode, hand one back to the calling screen as subject or body text. onCreate fills the
 * quickMessages map from the quick-messages table, then loadQuickMessages builds one row view per
 * entry into QuickMsgsAdapter. Taps, the context menu, the options menu and the delete key all
 * recover a message's database id from its row's text view tag. Adding and editing go through
 * AddEditQuickMessages, and onActivityResult then reloads the list or restarts the screen. The
 * lifecycle methods register screen and wipe receivers, and pause() uses the onPause timestamp and
 * static EASSync flags to decide on resume whether to demand the PIN.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class QuickMessagesView extends Activity {

	/**
	 * These values serve both as request codes and as ACTION extras; an ACTION of 0 means manage
	 * mode and 1 means pick mode.
	 */
	private static final int ADD_QUICK_MSG = 0;
	private static final int EDIT_QUICK_MSG= 1;
	private static final int DELETE_QUICK_MSG = 2;
	/**
	 * MENU_ADD refuses when the map holds more than 19 entries, so a 20th message can be added but
	 * a 21st cannot.
	 */
	private static final int QUICK_MSG_MAX_LIMIT = 20;
	private static final String ACTION = "ACTION";
	/**
	 * Bundle keys of the result returned to the caller in pick mode, one for subject text and one
	 * for body text.
	 */
	private static final String KEY_ADD_QMSG_SUB = "ADD_QUICKMSG_SUB";
	private static final String KEY_ADD_QMSG_BODY = "ADD_QUICKMSG_BODY";
	private static final int MENU_ADD = 0;
	private static final int MENU_EDIT = 1;
	private static final int MENU_DELETE = 2;
	private static final int MENU_ADD_SUBJ = 3;
	private static final int MENU_ADD_BODY = 4;
	
	/**
	 * Lets anonymous listeners and dialogs refer to the activity without writing
	 * QuickMessagesView.this.
	 */
	final Context currentContext = this;
	/**
	 * Maps each database ID, as a string, to its message text; rows are shown in the map's
	 * iteration order, not database order.
	 */
	HashMap<String, String> quickMessages = null;
	int mAction = 0;
	int lastSelectedItem = 0;
	/**
	 * View id of the long-pressed row, saved when the context menu opens so onContextItemSelected
	 * can find that row again after the menu closes.
	 */
	private long mSelectedItemId = 0;
	/**
	 * Captured in onPause and read in onDestroy to tell a user-initiated finish from other
	 * teardown.
	 */
	private boolean isFinish;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing the shared flag means the first onResume of a new instance skips the PIN check
		// in pause().
		EASSync.flgOnPause = false;
        // The window feature must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_quickmessages);
		
		quickMessages = new HashMap<String, String>();
		// The map must exist before it is filled; the list is built only after mAction is known.
		getQuickMsgsFromDB();
		if(getIntent() != null) {
			mAction = getIntent().getIntExtra(ACTION, 0);
		}
		
		loadQuickMessages();
		log("mAction::"+mAction+ " quickMessages::"+ quickMessages);
		// In manage mode an empty list returns early, so the placeholder row gets no click
		// listener and no context menu.
		if(mAction == 0) {
			if((quickMessages == null) || (quickMessages.size() == 0)) {
				return;
			}
			ListView mListView = (ListView) findViewById(R.id.listQuickMessages);
			mListView.setCacheColorHint(0);
			mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
					// The adapter's item id is the row's view id, which loadQuickMessages set to
					// its position, so findViewById reaches the row; its first child holds the
					// database id as its tag.
					LinearLayout layout = (LinearLayout) findViewById((int) id);
					String selId = (String)layout.getChildAt(0).getTag();
					String selMessage = ((TextView)layout.getChildAt(0)).getText().toString();
					
					log("ITEM CLICK::" + selId + "::" + selMessage);
					Intent iEditQuikMsg = new Intent(currentContext, AddEditQuickMessages.class);
					iEditQuikMsg.putExtra(ACTION, EDIT_QUICK_MSG);
					iEditQuikMsg.putExtra("SELECTED_ID", selId);
					iEditQuikMsg.putExtra("SELECTED_MSG", selMessage);
					// The EDIT_QUICK_MSG branch of onActivityResult re-reads the table and
					// rebuilds the list.
					startActivityForResult(iEditQuikMsg, EDIT_QUICK_MSG);
				}
			});
			registerForContextMenu(mListView);
		}
		else if(mAction == 1) {
			if((quickMessages == null) || (quickMessages.size() == 0)) {
				return;
			}
			ListView mListView = (ListView) findViewById(R.id.listQuickMessages);
			mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
					LinearLayout layout = (LinearLayout) findViewById((int) id);
					String tag = (String)layout.getChildAt(0).getTag();
					String selMessage = ((TextView)layout.getChildAt(0)).getText().toString();
					// An ACTION_FOCUS of 0 returns the text under the subject key; any other
					// value, such as 2, returns it under the body key.
					int action_focus = getIntent().getIntExtra("ACTION_FOCUS", 0);
					Intent iQmsg = new Intent();
					Bundle bundle = new Bundle();
					if(action_focus == 0)
						bundle.putString(KEY_ADD_QMSG_SUB,	selMessage);
					else
						bundle.putString(KEY_ADD_QMSG_BODY,	selMessage);
					iQmsg.putExtras(bundle);
					setResult(RESULT_OK,iQmsg);
					finish();
				}
			});
			registerForContextMenu(mListView);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// When there are no messages, no items are added, so long-pressing the placeholder shows
		// no menu.
		if((quickMessages == null) || (quickMessages.size() == 0)) {
			return;
		}
		
		AdapterContextMenuInfo adptrMenuInfo = (AdapterContextMenuInfo) menuInfo;
		// targetView is the row's LinearLayout, whose id equals its list position.
		mSelectedItemId = adptrMenuInfo.targetView.getId();
		// The menu is cleared so that repeated long presses never show duplicate items.
		menu.clear();
		menu.add(0, MENU_EDIT, 0, R.string.calevent_edit);
		menu.add(0, MENU_DELETE, 0, R.string.menu_delete);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Uses the same row lookup as a tap, keyed by the id saved when the menu opened.
		LinearLayout layout = (LinearLayout) findViewById((int) mSelectedItemId);
		String selId = (String)layout.getChildAt(0).getTag();
		String selMessage = ((TextView)layout.getChildAt(0)).getText().toString();
		final String selectedId = selId;
		final String selectedMessage = selMessage;
		switch (item.getItemId()) {
		case MENU_EDIT: {
			Intent iEditQuikMsg = new Intent(currentContext, AddEditQuickMessages.class);
			iEditQuikMsg.putExtra(ACTION, EDIT_QUICK_MSG);
			iEditQuikMsg.putExtra("SELECTED_ID", selectedId);
			iEditQuikMsg.putExtra("SELECTED_MSG", selectedMessage);
			startActivityForResult(iEditQuikMsg, EDIT_QUICK_MSG);
		}
			break;
		// Deletion waits for the user to confirm in a dialog.
		case MENU_DELETE:
			deleteQuickMsg(selectedId);
			break;
		}
		return true;
	}
	
	/**
	 * Adds every row of the quick-messages table to the map, keyed by ID; the map is not cleared,
	 * so existing keys are only replaced.
	 */
	private void getQuickMsgsFromDB() {
		EmailDAO emd = new EmailDAO(QuickMessagesView.this);
		try {
			Cursor mEmailCursor = emd.selectAll("DB_EAS_QUICK_MESSAGES");
			// On an empty table moveToFirst returns false and nothing is added.
			if (mEmailCursor.moveToFirst()) 
			{
				do {
					int id = mEmailCursor.getInt(mEmailCursor.getColumnIndexOrThrow("ID"));
					quickMessages.put(String.valueOf(id), mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("QUICK_MESSAGES_NAME")));
				} while(mEmailCursor.moveToNext());
			}
			mEmailCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			if( emd != null ){
				emd.close();
			}
		}
	}
	
	/**
	 * Resets the list and then shows either a placeholder adapter or one prebuilt row per message.
	 */
	private void loadQuickMessages() {
		
		ListView list = (ListView) findViewById(R.id.listQuickMessages);
		list.removeAllViewsInLayout();
		list.setAdapter(null);
		list.requestLayout();
		
		// With no messages, the list shows the entries of the no_quick_msgs string array instead.
		if((quickMessages == null) || (quickMessages.size() == 0)) {
			ArrayAdapter<String> aa;
			aa = new ArrayAdapter<String>(currentContext, android.R.layout.simple_list_item_1,currentContext.getResources().getStringArray(R.array.no_quick_msgs));
			list.setAdapter(aa);
			list.requestLayout();
			list.getParent().requestLayout();
			return;
		}


		QuickMsgsAdapter adptrMsgs = new QuickMsgsAdapter(this);
		// Snapshot of the keys so that index i can pair a row position with a database id.
		String[] keys = new String[quickMessages.size()];
		quickMessages.keySet().toArray(keys); 

		// Each row's id is its position, its text view's tag the message's database id
		for(int i=0;i<quickMessages.size();i++) {
			LinearLayout linearLayout = new LinearLayout(QuickMessagesView.this);
			TextView tv = new TextView(QuickMessagesView.this);
			// Every selection path reads this tag to find the database row to edit or delete.
			tv.setTag(keys[i]);
			tv.setText(quickMessages.get(keys[i]));
			tv.setTextColor(Color.WHITE);
			tv.setMinHeight(40);
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			 LayoutParams.FILL_PARENT,
			 LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			linearLayout.addView(tv, params);
			// Setting the id to the position makes getItemId(i) return i; for example, the third
			// row gets id 2.
			linearLayout.setId(i);
			adptrMsgs.add(linearLayout);
		}

		list.setAdapter(adptrMsgs);

		// The list and its parent are both asked to re-measure after the adapter is swapped.
		list.requestLayout();
		list.getParent().requestLayout();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt each time the menu opens, based on mode, emptiness and whether a row has
		// keyboard or trackball selection.
		menu.clear();
		if((quickMessages == null) || (quickMessages.size() == 0)) {
			if (mAction == 1) {
				// Pick mode offers nothing when there are no messages, so returning false
				// suppresses the menu.
				return false;
			}
			menu.add(0, MENU_ADD, 0, R.string.caldayview_addnew).setIcon(
					android.R.drawable.ic_menu_add);
			return true;
		}
		ListView list = (ListView) findViewById(R.id.listQuickMessages);
		if(mAction == 1) {
			// Pick mode shows its add-to-subject and add-to-body items only while a row is
			// selected.
			if(list.getSelectedView() == null) {
				return false;
			}else {
				menu.add(0, MENU_ADD_SUBJ, 0, R.string.add_to_sub).setIcon(android.R.drawable.ic_menu_add);
				menu.add(0, MENU_ADD_BODY, 0, R.string.add_to_body).setIcon(android.R.drawable.ic_menu_add);
			}
		} else { 
			// Manage mode always offers Add, and offers Edit and Delete only when a row is
			// selected.
			if(list.getSelectedView() == null) {
				menu.add(0, MENU_ADD, 0, R.string.caldayview_addnew).setIcon(
						android.R.drawable.ic_menu_add);
				return true;
			}else {
				menu.add(0, MENU_ADD, 0, R.string.caldayview_addnew).setIcon(
						android.R.drawable.ic_menu_add);
				menu.add(0, MENU_EDIT, 0, R.string.calevent_edit).setIcon(
						android.R.drawable.ic_menu_edit);
				menu.add(0, MENU_DELETE, 0, R.string.menu_delete).setIcon(
						android.R.drawable.ic_menu_delete);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
		String selId = "";
		String selMessage = "";
		// Every item except Add needs the selected row, resolved through its item id, view id and
		// tag just as a tap does; if that lookup throws, the catch below swallows the exception
		// and no action runs.
		if(item.getItemId() != MENU_ADD) {
			ListView list = (ListView) findViewById(R.id.listQuickMessages);
			long id = list.getSelectedItemId();
			LinearLayout layout = (LinearLayout) findViewById((int)id);
			selId = (String)layout.getChildAt(0).getTag();
			selMessage = ((TextView)layout.getChildAt(0)).getText().toString();
		}
		final String selectedId = selId;
		final String selectedMessage = selMessage;
		switch (item.getItemId()) {
		case MENU_ADD:{
			// For example, with 20 stored messages 20 > 19 holds, so the warning is shown and no
			// add screen starts.
			if(quickMessages.size() > QUICK_MSG_MAX_LIMIT-1) {
				 new AlertDialog.Builder(this)
			        .setTitle(R.string.label_new_quick_message)
			        .setIcon(android.R.drawable.ic_dialog_alert)
			        .setMessage(R.string.quick_message_maxlimit_warning)
			        .setPositiveButton(android.R.string.ok, null)
			        .create().show();
				return true;
			}
			Intent iAddQuikMsg = new Intent(currentContext, AddEditQuickMessages.class);
			iAddQuikMsg.putExtra(ACTION, ADD_QUICK_MSG);
			// On return, the ADD_QUICK_MSG branch of onActivityResult restarts this screen in
			// manage mode.
			startActivityForResult(iAddQuikMsg, ADD_QUICK_MSG);
			break;
		} case MENU_EDIT: {
			Intent iEditQuikMsg = new Intent(currentContext, AddEditQuickMessages.class);
			iEditQuikMsg.putExtra(ACTION, EDIT_QUICK_MSG);
			iEditQuikMsg.putExtra("SELECTED_ID", selectedId);
			iEditQuikMsg.putExtra("SELECTED_MSG", selectedMessage);
			startActivityForResult(iEditQuikMsg, EDIT_QUICK_MSG);
			break;
		} case MENU_DELETE: {
			deleteQuickMsg(selectedId);
			break;
		} case MENU_ADD_SUBJ: {
			// Returns the message in the same way as a pick-mode tap, but the menu item rather
			// than ACTION_FOCUS chooses the key.
			Intent iQmsg = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(KEY_ADD_QMSG_SUB,	selectedMessage);
			iQmsg.putExtras(bundle);
			setResult(RESULT_OK,iQmsg);
			finish();
			break;
		} case MENU_ADD_BODY: {
			Intent iQmsgBody = new Intent();
			Bundle bundleBody = new Bundle();
			bundleBody.putString(KEY_ADD_QMSG_BODY,	selectedMessage);
			iQmsgBody.putExtras(bundleBody);
			setResult(RESULT_OK,iQmsgBody);
			finish();
			break;
		}
		}
	} catch(Exception e){
	
	}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Asks for confirmation before deleting; Cancel only dismisses the dialog.
	 */
	private void deleteQuickMsg(final String selectedId) {
		Dialog dialog = new AlertDialog.Builder(this).setTitle(
				R.string.quick_msgs).setIcon(
				android.R.drawable.ic_dialog_alert).setMessage(
				R.string.delete_warning).setPositiveButton(R.string.ok_button,
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EmailDAO emd = new EmailDAO(QuickMessagesView.this);
						try {
							// Removes the row whose ID column matches the tag value.
							emd.deleteRow("DB_EAS_QUICK_MESSAGES", "ID", selectedId);
							// Starts a fresh instance in the same mode so it reads the reduced
							// table; this instance waits underneath until the DELETE_QUICK_MSG
							// result arrives.
							Intent i = new Intent(currentContext, QuickMessagesView.class);
							i.putExtra(ACTION, mAction);
							startActivityForResult(i, DELETE_QUICK_MSG);
						} catch (Exception e) {
							e.printStackTrace();
						} finally
						{
							if( emd != null ){
								emd.close();
							}
						}

					}
				}).setNegativeButton(R.string.cancel_button,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		dialog.show();

	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bReturn = false;
		switch(keyCode) {
		
		// The delete key opens the delete confirmation for the selected row and reports the key as
		// handled only then; with no selection it returns false without calling super.
		case KeyEvent.KEYCODE_DEL:
			try{
			ListView list = (ListView) findViewById(R.id.listQuickMessages);
			if(list.getSelectedView() != null) {
				long id = list.getSelectedItemId();
				LinearLayout layout = (LinearLayout) findViewById((int)id);
				final String selId = (String)layout.getChildAt(0).getTag();
				deleteQuickMsg(selId);
				bReturn = true;
			}
			}catch(Exception e)
			{
			}
			break;
		default:
			bReturn = super.onKeyUp(keyCode, event);
		}
		return bReturn;
	}

	/**
	 * Set by mReceiver when the screen turns off and cleared when it turns on; pause() reads it
	 * and resets it.
	 */
	boolean flgScreen = false;
	/**
	 * Wall-clock milliseconds taken at the last onPause, used by pause() to measure time away.
	 */
	long pauseTimeout = 0;
	
	// Asks for the PIN again when the account's inactivity or prompt rules say so
	void pause() {
		// Reads the first row of the account table named by DB_EAS_ACCOUNT plus
		// AccountUtils.ihashCode().
		AccountDAO acd = new AccountDAO( QuickMessagesView.this );
		Cursor mAccountCursor = null;
		try {
			mAccountCursor = acd.select(QuickMessagesView.this,   "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			
			// If INACTIVE_TIME is positive, it counts minutes when SERVER_TYPE is "2.5" and
			// seconds otherwise, so 5 gives 300000 ms or 5000 ms; otherwise a REMEMBER_PIN of 1, 3
			// or 5 gives that many minutes, such as 180000 ms for 3; in all other cases the
			// timeout is 0.
			long timeout = 0;

			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5")) {
					timeout = iInactivity_timeout * 60 * 1000;
				} else {
					timeout = (iInactivity_timeout * 1000);
				}
			} else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
				timeout = iPromptPin * 60 * 1000;
			}
			mAccountCursor.close();
			
			Calendar cal = Calendar.getInstance();
			// Milliseconds since the last onPause.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
			
			// After a screen-off, a PIN is required once the elapsed time reaches the timeout,
			// either through a positive INACTIVE_TIME or through an INACTIVE_TIME of -1 with a
			// REMEMBER_PIN of 1, 3 or 5.
			if (flgScreen) {
				flgScreen = false;
				
				if ((iInactivity_timeout > 0) && timeVariant >= timeout) {
					// Each prompt path sets the same shared EASSync flags before starting
					// PausePinEntry with request code 25; iDeviceWipe is changed only when it is
					// -1.
					EASSync.bPinEntry = true;
					if ( EASSync.iDeviceWipe == -1 ) EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;

					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
				else if (iInactivity_timeout == -1 && timeVariant >= timeout) {
					// For prompt for pin for after 1, 3 and 5 minutes
					if ((iPromptPin == 1) || (iPromptPin == 3) || (iPromptPin == 5)) {
						EASSync.bPinEntry = true;
						if ( EASSync.iDeviceWipe == -1 ) EASSync.iDeviceWipe = 3;
						EASSync.iPass_Exp = 1;

						Intent iAccount = new Intent(this, PausePinEntry.class);
						startActivityForResult(iAccount, 25);
					}
				}
			} else {
				// With the screen left on, a REMEMBER_PIN of 0 prompts on every return, and 24
				// prompts when LAST_LOGIN differs from today's day of month, for example a stored
				// "14" on the 15th.
				if (iPromptPin == 0) {
					EASSync.bPinEntry = true;
					if ( EASSync.iDeviceWipe == -1 ) EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;

					Intent iAccount = new Intent(QuickMessagesView.this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);

				} else {
					if (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))) {
						EASSync.bPinEntry = true;
						if ( EASSync.iDeviceWipe == -1 ) EASSync.iDeviceWipe = 3;
						EASSync.iPass_Exp = 1;

						Intent iAccount = new Intent(this, PausePinEntry.class);
						startActivityForResult(iAccount, 25);
					} else if ((timeVariant >= timeout) && ((iPromptPin == 1) || (iPromptPin == 3) || (iPromptPin == 5))) {
						EASSync.bPinEntry = true;
						if ( EASSync.iDeviceWipe == -1 ) EASSync.iDeviceWipe = 3;
						EASSync.iPass_Exp = 1;

						Intent iAccount = new Intent(this, PausePinEntry.class);
						startActivityForResult(iAccount,
								25);
					}
				}
			}
			} catch (Exception e) {
			// Any failure, such as an empty account table, is printed and no prompt is shown; the
			// cursor and the DAO are still closed.
			e.printStackTrace();
		} finally
		{
			if(mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if( acd != null ){
				acd.close();
			}
		}
	}

	/**
	 * Keeps flgScreen in step with the screen-off and screen-on broadcasts.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				flgScreen = true;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				flgScreen = false;
			}
		}
	};

	/**
	 * On the remote-wipe broadcast, closes the screen, clears the in-app flag and sets a menu
	 * counter of 3 back to 1.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp = false;
    		if ( EASSync.iMenuCounter == 3 ) EASSync.iMenuCounter = 1;
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Recorded here because onDestroy uses it to tell a normal finish from other teardown.
		isFinish = isFinishing();
		// Makes the next onResume run pause(); onCreate and onActivityResult clear the flag, so
		// returning from a screen started here, whose result is delivered before onResume, skips
		// the PIN check.
		EASSync.flgOnPause = true;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Pairs with the registration in onResume; the exception thrown when the receiver is
			// not registered is swallowed.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Receivers are registered on every resume, so wipe and screen events are seen only while
		// the activity is in use.
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);
		
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the in-app flag only when the activity was not finishing at its last pause.
		if (!isFinish)
			StringUtil.flgInsideApp = false;
		EASController.TOMAINMENU = true;
		try {
			// mReceiver may already have been unregistered by the back key or by a wipe, so the
			// resulting exception is swallowed.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {}
		super.onDestroy();	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key other than back leaves TOMAINMENU false; back sets it true and also unregisters
		// mReceiver early.
		EASController.TOMAINMENU = false;
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				try {
					EASController.TOMAINMENU = true;
					unregisterReceiver(mReceiver);
				} catch (Exception e) {}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			EASSync.flgOnPause = false;
			// Once a wipe has been flagged, the screen closes whatever request returned.
			if ( PolicyHandler.flgWipe ) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {}
				finish();
			} else {
				switch (requestCode) {
				case ADD_QUICK_MSG:
					// Closes this instance and relaunches it in manage mode, so the new message is
					// read from the table.
					finish();
					Intent i = new Intent(currentContext, QuickMessagesView.class);
					i.putExtra(ACTION, ADD_QUICK_MSG);
					startActivity(i);
					break;
					
				case DELETE_QUICK_MSG:
					// A nested instance started after a delete has returned. This one passes
					// RESULT_OK and the nested result's data up and closes, so only the refreshed list remains.
					setResult(RESULT_OK, intent);
					finish();
					break;
					
				case EDIT_QUICK_MSG:
					// Re-reads the table into the existing map and rebuilds the rows in place.
					getQuickMsgsFromDB();
					loadQuickMessages();
					break;
					
				// Returning from PausePinEntry closes the screen only if a wipe is flagged by
				// then.
				case 25:
					if ( PolicyHandler.flgWipe ) {
						try {
							unregisterReceiver(mReceiver);
						} catch (Exception e) {}
						finish();
					}
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Has an empty body, so log calls produce no output.
	 */
	private static void log(String msg) {
	}
	
	/**
	 * Holds prebuilt row views and returns each from getView without using convertView, so every
	 * row stays its own view and can be found by its id.
	 */
	public class QuickMsgsAdapter extends BaseAdapter {

		private ArrayList<LinearLayout> msgList = new ArrayList<LinearLayout>();

		public QuickMsgsAdapter(Context context) {
		}

		public int getCount() {
			return msgList.size();
		}

		public Object getItem(int position) {
			return msgList.get(position);
		}

		public long getItemId(int position) {
			// The item id is the row's view id, which loadQuickMessages sets to its position.
			return msgList.get(position).getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return msgList.get(position);

		}

		public void add(LinearLayout itmv) {
			msgList.add(itmv);
		}

	}
}
