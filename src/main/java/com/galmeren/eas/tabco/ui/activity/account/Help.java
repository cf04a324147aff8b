/*
 * Shows a help screen whose rows come from a string-array resource; tapping a row opens an alert
 * dialog with the matching help text, and the support row can start an email compose screen. The
 * lifecycle callbacks share static flags with EASSync, EASController, StringUtil and
 * PolicyHandler. onPause records the pause time and sets EASSync.flgOnPause; onResume, if that
 * flag is still set, runs pause() to decide from the stored account settings whether to launch
 * PausePinEntry. A screen on/off receiver feeds flgScreen into that decision, and a remote-wipe
 * broadcast, or a wipe flag seen when a child activity returns, closes the screen.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.email.ComposeEmail;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;
import com.galmeren.tabcoemail.activity.MessageCompose;

import java.util.ArrayList;
import java.util.Calendar;

public class Help extends Activity {

	private static final String GAL_ADDRESS = "GAL_ADDRESS";
	private static final String KEY_COMPOSE_TYPE = "COMPOSE_TYPE";

	private boolean isFinish;
	private StringUtil util = new StringUtil();
	private Context currentContext = null;
	private long pauseTimeout = 0;
	private boolean flgScreen = false;

	private Account account = new Account();
	private short accounttype = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.flgOnPause = false;
		this.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.help);
		currentContext = this;
		Bundle bun = getIntent().getExtras();

		if (bun != null) {
			// Bundle.getShort returns 0 for a missing key, so accounttype stays -1 only when the
			// intent has no extras at all.
			accounttype = bun.getShort("CONFIGURED_ACCOUNT_TYPE");
		}
		ListView lv = (ListView) findViewById(R.id.listViewHelpList);
		lv.setCacheColorHint(0);
		HelpListItemAdapter adapter = new HelpListItemAdapter(this);
		String[] arrayHelp = getResources().getStringArray(R.array.help_list);
		// Each string becomes one row whose index is also its view id and list position, matching
		// the cases of the click switch below, so reordering the array changes which dialog each
		// row opens.
		for (int i = 0; i < arrayHelp.length; i++) {
			HelpListItemView view = new HelpListItemView(getApplication(),
					arrayHelp[i], i);
			adapter.add(view);
		}
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adptrView, View view, int pos,
					long id) {
				log("adptrView::" + pos + ":::" + id + ":::"
						+ view.getId());
				// Positions above 5 match no case and do nothing.
				switch (pos) {
				case 0:
					showDialog(getString(R.string.acc_setup_help), 
							getString(R.string.title_account_setup));
					break;
				case 1:
					// Account types 14, 15 and 16 get the alternate sync help text
					if (accounttype == 14 || accounttype == 16 || accounttype == 15) {
						showDialog(getString(R.string.lotus_zimbra_sync_help),
								getString(R.string.sync_label));
						break;
					}

					showDialog(getString(R.string.sync_help),
							getString(R.string.sync_label));
					break;
				case 2:
					showDialog(getString(R.string.conflict_res_help),
							getString(R.string.conflict_label));
					break;
				case 3:
					showDialog(getString(R.string.security_help),
							getString(R.string.pin_security_label));
					break;
				case 4:
					final String[] atts = { getString(R.string.support_help) };
					AlertDialog dialog = new AlertDialog.Builder(Help.this)
							.setTitle(R.string.support_label)
							.setItems(atts, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dia, int which) {
									// With no selected account, choosing the support item does
									// nothing.
									if (AccountUtils.selectedAccount != null) {
										// The selected-account string uses the character with code
										// 31 as a separator. When it appears after the first
										// character, the text after it is parsed as a long account
										// id, e.g. "name" + char 31 + "42" gives 42; a non-numeric
										// tail throws NumberFormatException.
										if (AccountUtils.selectedAccount.indexOf(31) > 0) {
											MessageCompose
													.actionCompose(
															Help.this,
															"mailto:support@vendor.example",
															Long.parseLong(AccountUtils.selectedAccount
																	.substring(AccountUtils.selectedAccount
																			.indexOf(31) + 1)));
										} else {
											// Without the separator, ComposeEmail opens with
											// compose type 3 and the support help string under
											// GAL_ADDRESS. Its result returns with request code 2,
											// which onActivityResult only passes through the wipe
											// check.
											Intent intent = new Intent(
													Help.this,
													ComposeEmail.class);
											Bundle bundle = new Bundle();
											bundle.putInt(KEY_COMPOSE_TYPE,
													3);
											bundle.putString(
													GAL_ADDRESS,
													getString(R.string.support_help));
											intent.putExtras(bundle);
											startActivityForResult(intent, 2);
										}
									}
								}
							})
							.setPositiveButton(R.string.ok_button, null)
							.create();
					dialog.show();
					break;
				case 5:
					showDialog(getString(R.string.about_details),
							getString(R.string.about_label));
					break;
				}
			}
		});

	}

	/**
	 * Reads the account row from the table named "DB_EAS_ACCOUNT" plus AccountUtils.ihashCode()
	 * and derives an idle timeout in milliseconds. It compares that with the time since onPause
	 * and, when due, sets the EASSync PIN flags and launches PausePinEntry with request code 25.
	 * Any failure, including an empty cursor, is only printed, so no PIN screen appears.
	 */
	void pause() {
		AccountDAO acd = new AccountDAO(this);
		Cursor mAccountCursor = null;
		try {
			mAccountCursor = acd.select(this,
					"DB_EAS_ACCOUNT" + AccountUtils.ihashCode());

			mAccountCursor.moveToFirst();
			String sLastLogin = mAccountCursor.getString(
					mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor.getInt(
					mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor.getInt(
					mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));

			String sServerType = mAccountCursor.getString(mAccountCursor
					.getColumnIndexOrThrow("SERVER_TYPE"));

			long timeout = 0;

			// A positive INACTIVE_TIME counts minutes when SERVER_TYPE is "2.5" and seconds
			// otherwise: 5 gives 300000 ms or 5000 ms. Otherwise a REMEMBER_PIN of 1, 3 or 5
			// counts minutes, e.g. 3 gives 180000 ms; any other value leaves timeout at 0.
			if (iInactivity_timeout > 0) {
				if (sServerType.equals("2.5")) {
					timeout = iInactivity_timeout * 60 * 1000;
				} else {
					timeout = iInactivity_timeout * 1000;
				}

			} else {
				if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5) {
					timeout = iPromptPin * 60 * 1000;
				}
			}
			mAccountCursor.close();
			Calendar cal = Calendar.getInstance();
			// Milliseconds elapsed since onPause stored pauseTimeout.
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;

			// A screen-off broadcast arrived since the last check; clearing the flag sends the
			// next resume down the other branch.
			if (flgScreen) { // Press Power on/off button
				flgScreen = false;

				// Prompts when a positive INACTIVE_TIME has elapsed, or when INACTIVE_TIME is -1
				// and a 1, 3 or 5 minute REMEMBER_PIN has elapsed.
				if ((iInactivity_timeout > 0) && (timeVariant >= timeout)
						|| (iInactivity_timeout == -1 && (timeVariant >= timeout) && (iPromptPin == 1
								|| iPromptPin == 3 || iPromptPin == 5))) {

					EASSync.bPinEntry = true;
					// iDeviceWipe is set to 3 only while it holds -1, so an existing value is
					// kept.
					if (EASSync.iDeviceWipe == -1) {
						EASSync.iDeviceWipe = 3;
					}

					EASSync.iPass_Exp = 1;

					Intent iAccount = new Intent(this, PausePinEntry.class);
					startActivityForResult(iAccount, 25);
				}

			} else {
				// Without a screen-off, REMEMBER_PIN 0 always prompts. A value of 24 prompts when
				// LAST_LOGIN differs from today's day of month as text (day 7 is compared with
				// "7"). Values 1, 3 and 5 prompt once timeout has passed.
				if ((iPromptPin == 0)
						|| ((iPromptPin == 24) && (!sLastLogin.equals(String
								.valueOf(cal.get(Calendar.DATE)))))
						|| ((timeVariant >= timeout) && (iPromptPin == 1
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

			if (mAccountCursor != null) {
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

		// Captured here so onDestroy can tell a screen the user finished from one the system
		// destroyed.
		isFinish = isFinishing();
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		// The wall-clock time in milliseconds that pause() measures elapsed time against.
		pauseTimeout = cal.getTimeInMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Exceptions are swallowed because unregistering a receiver that is not registered
			// throws IllegalArgumentException.
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both receivers are registered on every resume; mReceiver gets separate registrations for
		// screen on and screen off.
		registerReceiver(mWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);

		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);

		// onPause sets this flag, and onCreate and onActivityResult clear it. Android calls
		// onActivityResult before onResume, so returning from a child activity started here skips
		// the PIN check, while resuming from elsewhere runs it.
		if (EASSync.flgOnPause) {

			EASSync.flgOnPause = false;
			pause();

		}
	}

	@Override
	protected void onDestroy() {
		// flgInsideApp is cleared only when the activity was not finishing at pause time.
		if (!isFinish) {
			StringUtil.flgInsideApp = false;
		}
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press resets TOMAINMENU; only back sets it and drops the screen receiver
		// before the default handling finishes the activity.
		EASController.TOMAINMENU = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				EASController.TOMAINMENU = true;
				unregisterReceiver(mReceiver);

			} catch (Exception e) {
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			EASSync.flgOnPause = false;
			// A pending wipe flag closes this screen whichever child activity returned.
			if (PolicyHandler.flgWipe) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
				finish();
			} else {
				switch (requestCode) {
				case 25: {
					if (PolicyHandler.flgWipe) {
						try {
							unregisterReceiver(mReceiver);
						} catch (Exception e) {
						}

						finish();
					}
					break;
				}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Records screen off and on so pause() can choose the power-button branch.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				flgScreen = true;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				flgScreen = false;
			}
		}
	};

	/**
	 * On the remote-wipe broadcast the screen closes, flgInsideApp is cleared and a menu counter
	 * of 3 is reset to 1.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3) {
				EASSync.iMenuCounter = 1;
			}
		}
	};

	/**
	 * Shows the text under the given title with an OK button whose listener only lets the dialog
	 * close.
	 */
	void showDialog(String stmt, String label) {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(label)
				.setMessage(stmt)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dia,
									int which) {
							}
						}).create();
		dialog.show();
	}

	/**
	 * On a background thread, deletes through the content resolver the SIM contacts, each contact
	 * by lookup key, all raw contacts and the call log. Each step has its own try block, so a
	 * failure in one does not stop the rest.
	 */
	void wipeNativeContacts() {

		Thread t = new Thread(new Runnable() {
			public void run() {
				ContentResolver cr = currentContext.getContentResolver();
				try {
					Uri simUri = Uri.parse("content://icc/adn");
					cr.delete(simUri, null,null);	

				} catch (Exception e) {

				}
				Cursor cursor = null;
				try {
					cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,null,null,null,null);

					// A null cursor throws here and is caught, skipping the per-contact deletes.
					while (cursor.moveToNext()) {
						String lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));
						Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
						cr.delete(lookupUri, null,null);
					}
					cursor.close();					

				} catch (Exception e) {

				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				try {
					Log.d("Fortress:", "wipeNativeContacts ");
					Uri uri = ContactsContract.RawContacts.CONTENT_URI;
					// With CALLER_IS_SYNCADAPTER set to true, the contacts provider removes raw
					// contact rows outright instead of only marking them deleted.
					uri = uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
							"true").build();
					cr.delete(uri, null, null);
				} catch (Exception e) {		
					e.printStackTrace();
					Log.d("", "Exception while Contacts Delete " + e.getMessage());
				}

				try {
					Uri CALLLOG_URI = Uri.parse("content://call_log/calls");
					cr.delete(CALLLOG_URI,null,null);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("", "Exception while Contacts Delete " + e.getMessage());
				}
			}

		});

		t.start();

	}

	/**
	 * Debug helper method.
	 */
	private static void log(final String msg) {

	}

	/**
	 * A row showing the expander icon followed by 21sp white text; its id is the row index and its
	 * tag is the text.
	 */
	public class HelpListItemView extends LinearLayout {

		public HelpListItemView(Context context) {
			super(context);
		}

		public HelpListItemView(Context context, String sHelp, int id) {
			super(context);

			this.setOrientation(HORIZONTAL);

			ImageView imgIcon = new ImageView(context);
			imgIcon.setImageResource(R.drawable.expander_ic_minimized);
			addView(imgIcon);

			TextView tv = new TextView(context);
			tv.setText(sHelp);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(21f);
			LayoutParams params = new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			addView(tv, params);

			setMinimumHeight(60);
			setId(id);
			setTag(sHelp);
			setGravity(Gravity.CENTER_VERTICAL
					| Gravity.LEFT);

		}

	}

	/**
	 * Holds prebuilt row views in add order. getView returns the stored view for a position and
	 * ignores convertView, and each item id equals its position.
	 */
	public class HelpListItemAdapter extends BaseAdapter {

		private ArrayList<HelpListItemView> helpViewList = new ArrayList<HelpListItemView>();

		public HelpListItemAdapter(Context context) {

		}

		@Override
		public int getCount() {

			return helpViewList.size();
		}

		@Override
		public Object getItem(int position) {

			return helpViewList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return helpViewList.get(position);
		}

		public void add(HelpListItemView itmv) {
			helpViewList.add(itmv);
		}

	}
}
