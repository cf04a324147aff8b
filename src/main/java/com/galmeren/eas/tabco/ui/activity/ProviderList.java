/*
 * Shows a grid of three email provider choices and starts the matching account setup: index 0
 * opens AccountSettings directly, the Google choice opens it after the user confirms an alert, and
 * index 2 starts the generic new-account setup. A tap on a row's button and D-pad center on the
 * grid run the same switch, sharing the static accountType and a bundle that carries the caller's
 * ACTION extra. Every setup start passes request code 7, and its result decides whether this list
 * finishes and what result it returns.
 */
package com.galmeren.eas.tabco.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.galmeren.eas.tabco.ui.activity.account.AccountSaveSuccess;
import com.galmeren.eas.tabco.ui.activity.account.AccountSettings;
import com.galmeren.eas.util.StringUtil;
import com.galmeren.tabcoemail.activity.setup.AccountSetupBasics;

/**
 * This class describes List of Providers Menu. 
 **/
public class ProviderList extends Activity {

	/**
	 * Provider code chosen last: 17, 15 or 18, or -1 before any choice. Being static, it carries
	 * over between instances, so a position outside 0 to 2 repeats the previous choice.
	 */
	public static short accountType = -1;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.prividerlistmenu);
		
		// Needs the starting intent to carry extras with an ACTION value.
		mAction = getIntent().getExtras().getInt("ACTION");
		// One bundle is reused for every AccountSettings launch, so ACTION and provider=true go
		// with each one.
		bundle.putInt("ACTION", mAction);
		bundle.putBoolean("provider", true);
		
		GridView item = (GridView) findViewById(R.id.ListView01);
		item.setAdapter(new EfficientAdapter(this));
		item.setDrawSelectorOnTop(false);
		item.setFocusable(true);
		item.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(final AdapterView<?> parentView,
					final View childView, final int position, final long id) {
				// Remembers the focused grid item, because the key listener has no position of its
				// own.
				pos = position;
			}

			public void onNothingSelected(final AdapterView<?> parentView) {
			}
		});

			item.setOnKeyListener(new View.OnKeyListener() {
				
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Acting only on ACTION_UP runs one press once; returning false lets the grid
					// also handle the key.
					if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
						
						switch (pos) {
						
						case 0:
							accountType = 17;//Grop Email Hotmail		
							
							break;
						case 1:
							accountType = 15;//Group Email Google gmail								
							showAlertDailog(getString(R.string.google_alert));
							break;
						case 2:
							accountType = 18;//Group Other									
							break;
						default:
							break;

						}
						
						if(accountType == 18){
							onAddNewAccount();
						}
						else if(accountType != 15){
							Intent iAccount = new Intent(getApplicationContext(), AccountSettings.class);
							bundle.putShort("Account Type", accountType);
							iAccount.putExtras(bundle);
							startActivityForResult(iAccount, 7);
						}
					}
					
					
					return false;
				}
			});
			
		
	}
	int pos = -1;
	private final Bundle bundle = new Bundle();
	private int mAction = -1;
	
	private void showAlertDailog(String stmt){
		 
		AlertDialog  quitDialog = new AlertDialog.Builder(ProviderList.this).setTitle("Alert Dailog")  
		  .setMessage(stmt)   
		  .setIcon(android.R.drawable.ic_dialog_alert)  
		  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { 
		        public void onClick(DialogInterface dialog, int whichButton) { 
		        	// Sets 15 again before launching, so the Google type is used whatever
		        	// accountType holds when OK is pressed.
		        	accountType = 15;
		        	Intent iAccount = new Intent(getApplicationContext(), AccountSettings.class);
					bundle.putShort("Account Type", accountType);
					iAccount.putExtras(bundle);
					startActivityForResult(iAccount, 7);
		        	dialog.dismiss();
		        } 
		    }) .create();
		  quitDialog.show();
		
	}	
	private static final String[] menu_items = new String[] {
		"Hotmail, Live, Outlook",
		"GMail, Google Apps", 
		 "Other Email" };

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Activity con;

		public EfficientAdapter(Activity context) {
			con = context;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return menu_items.length;
		}

		/**
		 * The position serves as both item and id, since the adapter has no backing objects.
		 */
		public Object getItem(final int position) {
			return position;
		}

		public long getItemId(final int position) {
			return position;
		}

		/**
		 * Recycles row views through ViewHolder, but resets the text, id and listener on every
		 * call because a recycled view may have shown another position.
		 */
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			if (view == null) {
				view = (View) mInflater.inflate(R.layout.providerlistcontents,
								null);
				holder = new ViewHolder();
				
				holder.text2 = (Button) view.findViewById(R.id.TextView02);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.text2.setText(menu_items[position]);
			// The button id is set to the row position so the click listener's switch on v.getId()
			// maps back to the choice.
			holder.text2.setId(position);
			holder.text2.setFocusable(true);
			holder.text2.setClickable(true);
			holder.text2.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
						switch (v.getId()) {
						case 0:
							accountType = 17;//Grop Email Hotmail		
							
							break;
						case 1:
							accountType = 15;//Group Email Google gmail								
							showAlertDailog(getString(R.string.google_alert));
							break;
						case 2:
							accountType = 18;//Group Other									
							break;
						default:
							break;

						}
						
						if(accountType == 18){
							onAddNewAccount();
						}
						else if(accountType != 15){
							Intent iAccount = new Intent(con, AccountSettings.class);
							bundle.putShort("Account Type", accountType);
							iAccount.putExtras(bundle);
							// Started through con, so the result comes back to this activity's
							// onActivityResult under code 7.
							con.startActivityForResult(iAccount, 7);
						}
					
				}
			});

			return view;
		}

		class ViewHolder {
			Button text2;

		}

	}

	
	private void log(final String msg) {
		Log.d("Providerlist ", msg);
	}
	
	
	private void onAddNewAccount() {
		AccountSetupBasics.actionNewAccount(ProviderList.this,
				7);
	}
	
	@Override    
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	   
	   switch (requestCode){
	   case 7:		
		    // RESULT_OK is passed on and closes the list. A cancel is passed on but closes the
		    // list only when AccountSaveSuccess.successState is set, and that flag is cleared so
		    // it acts once.
		    if(resultCode == RESULT_OK){		  
		    	this.setResult(RESULT_OK);
		        finish();
		    }
		    else if(resultCode == RESULT_CANCELED){
		    	this.setResult(RESULT_CANCELED);
		    	if(AccountSaveSuccess.successState){
		    		AccountSaveSuccess.successState = false;
		    		finish();
		    	}
		    }
		  
	    break;
	default:
		break;
	   }
	}
	
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp=false;
						
		}
	};
}
