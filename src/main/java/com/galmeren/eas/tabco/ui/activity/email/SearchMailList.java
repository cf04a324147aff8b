/*
 * Shows the mail headers held in the static emailBean array as a search-results list, under a
 * title bar built in code from the "SQUERY" extra. onCreate lays out the screen and calls
 * callMailList, which fills a MailHeaderAdapter and posts a message so the Handler binds that
 * adapter and the row-click listener. Tapping a row, the Enter or centre key, or a context or
 * options menu entry starts ReadMail or ComposeEmail with a mail id in the MAILID extra. onPause
 * stamps the time and sets EASSync.flgOnPause, so the next onResume runs pause() to decide whether
 * PausePinEntry must ask for the PIN, using screen on/off broadcasts; a remote-wipe broadcast
 * closes the screen.
 */
package com.galmeren.eas.tabco.ui.activity.email;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.email.EmailBean;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.Calendar;

public class SearchMailList extends Activity{
	/**
	 * Bundle key for the mail id, always sent as a decimal string, whether it came from a row
	 * view's id or from the list's selected item id.
	 */
	public static final String MAILID = "MAILID";
  /**
   * Bundle key read by ComposeEmail: 0 for reply, 1 for reply all, 2 for forward; plain compose
   * sends no bundle at all.
   */
  private static final String KEY_COMPOSE_TYPE = "COMPOSE_TYPE";

  private ListView listViewMail;
  private MailHeaderAdapter adptrMail;
  private Context currentContext;

  /**
   * View id of the last tapped or long-pressed row; stays -1 until then, and onKeyUp opens a mail
   * only once it is 0 or more.
   */
  private int mSelectedItem = -1;
  /**
   * Must hold the search results before onCreate runs, because callMailList reads its length; null
   * entries in the array are skipped.
   */
  public static EmailBean[] emailBean = null;

  private final int REPLY_ID = 1;
  private final int REPLY_ALL_ID = 2;
  private final int FORWARD_ID = 3;
  private final int COMPOSE_ID = 4;

  private final int REQ_CODE_READMAIL = 1;
  private final int REQ_CODE_REPLY = 2;
  private final int REQ_CODE_REPLYALL = 3;
  private final int REQ_CODE_FORWARD = 4;
  private final int REQ_CODE_COMPOSE = 4;
	/**
	 * Captured in onPause so onDestroy knows whether the activity was finishing when it last
	 * paused.
	 */
	private boolean isFinish;
	/**
	 * Wall-clock millis of the last onPause; pause() subtracts it from the current time to get the
	 * time spent away.
	 */
	private long pauseTimeout = 0;
	/**
	 * Created on the thread that builds the activity, so handleMessage runs there; the message
	 * content is ignored and it only binds the adapter that callMailList built.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			listViewMail = (ListView) findViewById(R.id.listInbox);
			registerForContextMenu(listViewMail);
			listViewMail.setAdapter(adptrMail);

			listViewMail.setClickable(true);
			listViewMail.setLongClickable(true);

			listViewMail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView,
						View childView, int position, long id) {
					// The row view's id, not the list position, becomes the mail id passed on to
					// ReadMail.
					mSelectedItem = childView.getId();
					log("mSelectedItem::" + mSelectedItem + "::" + position);
					handleMailDisplay();
				}
			});

		}
	};

	public void adWhirlGeneric() {
	}

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
		// Cleared so the first onResume after creation does not run the PIN check.
		EASSync.flgOnPause = false;

		// requestFeature has to come before setContentView, or the window rejects it at runtime.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		currentContext = this;

		// Stores the same folder marker that handleMailDisplay sends as the FOLDER extra.
		EmailExpList.mSelectedFolderName = "SEARCH_MAIL";
		setContentView(R.layout.maillist);
		String searchQuery = "";
		if (getIntent().getStringExtra("SQUERY") != null) {
			searchQuery = getIntent().getStringExtra("SQUERY");
		}
		// An empty or absent query leaves only the results label; a query abc gives the label,
		// then label_for, then 'abc' in quotes.
		if (searchQuery.length() == 0) {
			searchQuery = "";
		} else {
			searchQuery = getString(R.string.label_for) + "'" + searchQuery
					+ "'";
		}

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.listMail);

		TextView title = new TextView(this);
		title.setText(getString(R.string.search_results_label) + searchQuery);
		// This fixed id is what the BELOW rule on the list refers to further down.
		title.setId(10000);
		title.setTextColor(0xffffffff);
		title.setBackgroundResource(R.drawable.bluebar);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 40);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(title, params);

		listViewMail = (ListView) findViewById(R.id.listInbox);
		RelativeLayout.LayoutParams paramslistViewMail = (RelativeLayout.LayoutParams) listViewMail
				.getLayoutParams();
		paramslistViewMail.addRule(RelativeLayout.BELOW, 10000);
		paramslistViewMail.topMargin = 15;

		// The list is removed and added back with the edited params so the BELOW rule and 15-pixel
		// top margin take effect under the 40-pixel title.
		layout.removeView(listViewMail);
		layout.addView(listViewMail, paramslistViewMail);
		listViewMail.requestLayout();
		// A transparent cache hint keeps the themed background visible while the list scrolls.
		listViewMail.setCacheColorHint(0x00000000);

		if (EmailExpList.SelectedTheme == 1) {
			listViewMail.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background37));
		} else {
			listViewMail.setBackgroundColor(0xffcccccc);
		}
		layout.requestLayout();
		callMailList();
  }
  // Asks for the PIN again once the configured inactivity or PIN timeout has passed.
  void pause() {
		AccountDAO acd = new AccountDAO(this);
		Cursor mAccountCursor = null;
		try {
			// The account table name includes AccountUtils.ihashCode(); any failure here or in the
			// reads below, such as an empty cursor, is caught and only printed, so no prompt is
			// shown.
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
			// Example: INACTIVE_TIME 5 on server type "2.5" gives 5*60*1000 = 300000 ms, on any
			// other type 5000 ms; INACTIVE_TIME 0 with REMEMBER_PIN 3 gives 180000 ms; every other
			// case leaves 0.
			long timeout = 0;
			if (iInactivity_timeout > 0) {
				if(sServerType.equals("2.5")){
					timeout = iInactivity_timeout * 60 * 1000;
				}else{
					timeout = iInactivity_timeout * 1000;
				}
			} else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
				timeout = iPromptPin * 60 * 1000;
			}
			mAccountCursor.close();
			Calendar cal = Calendar.getInstance();

			// Milliseconds since the last onPause.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
			// After a screen-off broadcast the flag is consumed here, and the PIN is asked only if
			// a positive inactivity timeout has passed, or INACTIVE_TIME is -1 and the 1, 3 or 5
			// minute window has passed.
			if (flgScreen) {
				flgScreen = false;
				if ((iInactivity_timeout > 0 && timeVariant >= timeout)
						|| (iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin == 1
								|| iPromptPin == 3 || iPromptPin == 5))) {
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					// Request code 25 gets no special case in onActivityResult and falls to its
					// default branch.
					startActivityForResult(iAccount, 25);
				}
			} else {
				// Without a screen-off, REMEMBER_PIN 0 always prompts, 24 prompts when LAST_LOGIN
				// differs from today's day of month, and 1, 3 or 5 prompt once the computed
				// timeout has passed.
				if (iPromptPin == 0
						|| (iPromptPin == 24 && !sLastLogin.equals(String
								.valueOf(cal.get(Calendar.DAY_OF_MONTH))))
						|| (timeVariant >= timeout && (iPromptPin == 1
								|| iPromptPin == 3 || iPromptPin == 5))) {
					EASSync.bPinEntry = true;
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}
					EASSync.iPass_Exp = 1;
					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the cursor when an exception skipped the close above.
			if (mAccountCursor != null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if (acd != null) {
				acd.close();
			}
		}
	}
  @Override
	protected void onPause() {
		super.onPause();
		isFinish = isFinishing();
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		// Stamps the pause time that pause() later measures against.
		pauseTimeout = cal.getTimeInMillis();
		
	}
  @Override
  protected void onStop() {
  	super.onStop();
  	try {
			// Unregistering throws if the receiver is not registered, so the error is swallowed;
			// the wipe receiver is registered only between onResume and onStop.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {
		}
  	
  }
  @Override
	protected void onResume() {
		super.onResume();
		// Both receivers are registered again on every resume; mReceiver listens for screen on and
		// screen off.
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);

		// The PIN check runs only when an onPause has happened since the flag was last cleared;
		// onCreate and onActivityResult both clear it.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			pause();
		}
	}
  @Override
	protected void onDestroy() {
		// flgInsideApp is cleared only when the activity was not finishing at its last pause.
		if(!isFinish) {
			StringUtil.flgInsideApp = false;
		}
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
		listViewMail=null;
		mReceiver=null;
	}
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				// pause() reads this flag and resets it; a later screen-on broadcast clears it
				// first.
				flgScreen = true;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				flgScreen = false;
			}
		}

	};
	private boolean flgScreen = false;
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A remote-wipe broadcast closes this screen, clears flgInsideApp and sets a menu
			// counter of 3 back to 1.
			SearchMailList.this.finish();
			StringUtil.flgInsideApp = false;
			if(EASSync.iMenuCounter == 3) {
				EASSync.iMenuCounter = 1;
			}
		}
	};
  public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
      {
    	try {
	    	// The back key drops the screen receiver early; the later unregister in onDestroy then
	    	// throws and is swallowed, and super.onKeyDown still handles the key.
	    	unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
      }
      break;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      {
        break;
      }
      default:
        break;
    }

    return super.onKeyDown(keyCode, event);
  }

  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Centre and Enter are always consumed here, even when no row has been chosen.
    boolean result = true;

    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER: {
        if (mSelectedItem >= 0)
          handleMailDisplay();
        break;
      }
      default: {
        result = super.onKeyUp(keyCode, event);
        break;
      }
    }
    return result;
  }


  void callMailList() {
    adptrMail = new MailHeaderAdapter(currentContext);

    int j = 0;

	// A null emailBean throws here, before any row is built.
	int len = emailBean.length;

	for (j = 0; j < len; j++) {
	
		String sFrom;
		if (emailBean[j] != null) {
			sFrom = emailBean[j].getFrom();
			if(sFrom.indexOf("<")  > -1 ){
	    		sFrom = sFrom.substring(0, sFrom.indexOf("<"));
	    	}
			StringUtil.setCurrentDate();

			// Each header view gets its bean and its index in the array.
			MailHeaderView menuView = new MailHeaderView(currentContext,
					emailBean[j], j, "");
			adptrMail.add(menuView);
		}
	}


    // Binding the adapter is left to the handler's message rather than done directly.
    handler.sendEmptyMessage(0);
  }
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    AdapterView.AdapterContextMenuInfo adptrMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // A long-press records the pressed row's view id, which onContextItemSelected then sends as
    // the mail id.
    mSelectedItem = adptrMenuInfo.targetView.getId();

    menu.clear();
    menu.clearHeader();
    menu.add(0, REPLY_ID, 0, R.string.menu_reply);
    menu.add(0, REPLY_ALL_ID, 0, R.string.meu_reply_all);
    menu.add(0, FORWARD_ID, 0, R.string.menu_forward);
    menu.add(0, COMPOSE_ID, 0, R.string.comp_mail);
  }
  public boolean onContextItemSelected(MenuItem item) {
    log("CREATE CONTEXT MENU:" + mSelectedItem);

    Intent intent = new Intent(currentContext, ComposeEmail.class);
    Bundle bundle = new Bundle();

    bundle.putString(MAILID, mSelectedItem + "");
    int requestCode = 0;
    // Reply, reply all and forward send the compose type and mail id; compose starts ComposeEmail
    // with no extras.
    switch (item.getItemId()) {
      case REPLY_ID: {
        requestCode = REQ_CODE_REPLY;
        bundle.putInt(KEY_COMPOSE_TYPE, 0);
        bundle.putString(MAILID, String.valueOf(mSelectedItem));
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        break;
      }
      case REPLY_ALL_ID: {
        requestCode = REQ_CODE_REPLYALL;
        bundle.putInt(KEY_COMPOSE_TYPE, 1);
        bundle.putString(MAILID, String.valueOf(mSelectedItem));
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        break;
      }
      case FORWARD_ID: {
        requestCode = REQ_CODE_FORWARD;
        bundle.putInt(KEY_COMPOSE_TYPE, 2);
        bundle.putString(MAILID, String.valueOf(mSelectedItem));
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        break;
      }
      case COMPOSE_ID: {
        requestCode = REQ_CODE_COMPOSE;
        Intent compMailIntent = new Intent(this, ComposeEmail.class);
    		startActivityForResult(compMailIntent, requestCode);
        break;
      } 
    }
    // Reports the item as handled for any id, even ones not in the switch.
    return true;
  }
  void handleMailDisplay(){
	  Intent iViewMail = new Intent(currentContext, ReadMail.class);
      Bundle bViewMail = new Bundle();
      // ReadMail gets the search folder marker, a display path string and the chosen mail id.
      bViewMail.putString("FOLDER", "SEARCH_MAIL");
      bViewMail.putString("FOLDER_PATH", this.getString(R.string.search_string));
      bViewMail.putString(MAILID, String.valueOf(mSelectedItem));
      iViewMail.putExtras(bViewMail);
      startActivityForResult(iViewMail, REQ_CODE_READMAIL);
  }
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    boolean result = false;
    menu.clear();

    // With no rows no menu is shown; otherwise reply, reply all and forward appear only while the
    // list has a focused row (selected id not negative), and compose always appears.
    if (adptrMail.getCount() == 0) {		
			result = false;
		} else {
			if (listViewMail != null) {
				listViewMail = null;
			}

			listViewMail = (ListView) findViewById(R.id.listInbox);
			if (listViewMail.getSelectedItemId() > -1) {
				menu.add(0, REPLY_ID, 0,
						R.string.menu_reply).setIcon(R.drawable.ic_menu_reply);
				menu.add(0, REPLY_ALL_ID, 0,
						R.string.meu_reply_all).setIcon(
						R.drawable.ic_menu_replyall);
				menu.add(0, FORWARD_ID, 0,
						R.string.menu_forward).setIcon(
						R.drawable.ic_menu_forward);
			}
			menu.add(0, COMPOSE_ID, 0,
					R.string.comp_mail).setIcon(R.drawable.ic_menu_compose);

			result = true;
		}

    return result;
  }
  public boolean onOptionsItemSelected(MenuItem item) {
	  listViewMail = (ListView) findViewById(R.id.listInbox);
    // Uses the list's focused selection, not mSelectedItem, so a row only tapped by touch counts
    // as nothing selected (-1) and brings up the select-one alert.
    long selectedItem = listViewMail.getSelectedItemId();
    log(" onOptionsItemSelected :" + selectedItem);
    boolean result = true;
    switch (item.getItemId()) {
      case REPLY_ID: {
        if (selectedItem < 0) {
        	EmailUtils.showAlertDialog(this, 
                this.getString(R.string.menu_reply),
                this.getString(R.string.select_one_mail)); 
        } else {
          Intent iReply = new Intent(this, ComposeEmail.class);
          Bundle bReply = new Bundle();
          bReply.putInt(KEY_COMPOSE_TYPE, 0);
          bReply.putString(MAILID, String.valueOf(selectedItem));
          iReply.putExtras(bReply);
          startActivityForResult(iReply, REQ_CODE_REPLY);
        }
        break;
      }
      case REPLY_ALL_ID: {
        if (selectedItem < 0) {
        	EmailUtils.showAlertDialog(this, 
                this.getString(R.string.meu_reply_all),
                this.getString(R.string.select_one_mail)); 
        } else {
          Intent iReplyAll = new Intent(this, ComposeEmail.class);
          Bundle bReplyAll = new Bundle();
          bReplyAll.putInt(KEY_COMPOSE_TYPE, 1);
          bReplyAll.putString(MAILID, String.valueOf(selectedItem));
          iReplyAll.putExtras(bReplyAll);
          startActivityForResult(iReplyAll, REQ_CODE_REPLYALL);
        }
        break;
      }
      case FORWARD_ID: {
        if (selectedItem < 0) {
        	EmailUtils.showAlertDialog(this, 
                this.getString(R.string.menu_forward),
                this.getString(R.string.select_one_mail)); 
        } else {
          Intent iForward = new Intent(this, ComposeEmail.class);
          Bundle bForward = new Bundle();
          bForward.putInt(KEY_COMPOSE_TYPE, 2);
          bForward.putString(MAILID, String.valueOf(selectedItem));
          iForward.putExtras(bForward);
          startActivityForResult(iForward, REQ_CODE_FORWARD);
        }
        break;
      }
      case COMPOSE_ID: {
      	Intent compMailIntent = new Intent(this, ComposeEmail.class);
    		startActivityForResult(compMailIntent,
    				REQ_CODE_COMPOSE);
        break;
      }
      default: {
        // Any other item is handed to the context-menu handler of the base class.
        result = super.onContextItemSelected(item);
        break;
      }
    }

    return result;
  }
  @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
    try {
	EASSync.flgOnPause = false;
      // After a wipe the screen receiver is dropped and the activity finishes; otherwise the
      // switch does nothing for any request code.
      if (PolicyHandler.flgWipe) {
			unregisterReceiver(mReceiver);
			finish();
		} else {
      switch (requestCode) {
        case REQ_CODE_READMAIL: {
          break;
        }
        default: {
          break;
        }
      }
		}
    } catch (Exception e) {
	}
  }
	/**
	 * Log messages are discarded.
	 */
	private void log(String msg) {
	}

}
