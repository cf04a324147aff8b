/*
 * Asks for the account password on a screen the back key cannot dismiss, and compares the entry
 * with the stored password decrypted from the single account row. A match resets the failure
 * counters and moves on to PinPrompt, whose result closes this screen. Each mismatch raises
 * EASSync.iDeviceWipePassCount, and at the limit set by EASSync.iDeviceWipe the account's tables
 * are dropped on a background thread behind a progress screen. A remote-wipe broadcast received
 * while the screen is visible also closes it.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.AccountHandler;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;
import com.galmeren.tabcoemail.provider.AESEncryption;

public class PasswordEntry extends Activity {

    Context context;
    private boolean isFinish;
    /**
     * Set before each warning dialog so that the dialog's OK button clears the password field.
     */
    boolean flgSec = false;
    BroadcastReceiver mWipeReceiver  = new BroadcastReceiver()  {
        @Override
        public void onReceive(Context context, Intent intent)  {
            finish();
            StringUtil.flgInsideApp = false;
            if (EASSync.iMenuCounter == 3) {
                EASSync.iMenuCounter = 1;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pinentry);
        AccountDAO acd = new AccountDAO(context);
       try {
       	((TextView)findViewById(R.id.lblSecurityTitle)).setText(R.string.pass_string);
            String sAccount;
            AESEncryption AES;
            Cursor mAccountCursor;
            // EMAIL and PASSWORD come from the first row; the cursor is closed right after use,
            // and the DAO is closed in the finally block.
            mAccountCursor = acd.select(context, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
            mAccountCursor.moveToFirst();
            sAccount = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("EMAIL"));  
            AES = new  AESEncryption();
            // A failing initp is only printed, and decryption is still attempted.
            try {
                    AES.initp();
            } catch (Exception e1) {
                    e1.printStackTrace();
            }
            final String mDBOldPass = AES.Decryptp(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PASSWORD")));
            if(AES != null) AES.kill();
            mAccountCursor.close();
            TextView lblPassDIsplay = (TextView)findViewById(R.id.txtPinLabel);
            lblPassDIsplay.setText("Enter your " +  sAccount +" Account Password");
            TextView txtlblPass = (TextView)findViewById(R.id.txtPin);
            txtlblPass.setText(R.string.pass_lbl);
            final Button btnOk = (Button)findViewById(R.id.BtnPinDlg);
            btnOk.setOnClickListener(new View.OnClickListener() { 
                @Override
                public void onClick(View v) {
                    try {
                        EditText txtPass = (EditText)findViewById(R.id.editTxtPin);
                        String mPass = txtPass.getText().toString();
                        // Both sides are trimmed, so spaces around the password never count.
                        if (!mDBOldPass.trim().equals(mPass.trim())) {
                        	EASSync.iDeviceWipePassCount++;     
                        	// Worked through with iDeviceWipe at 3: the first mismatch shows the
                        	// mismatch dialog (1 <= 1) and the second shows the data-wipe warning
                        	// (2 == 2). The third resets both counters and then the account.
                        	if(EASSync.iDeviceWipePassCount <= EASSync.iDeviceWipe - 2) {
                        		flgSec = true;
                        		showDialog(getString(R.string.password_mismatch));
                        	} else if(EASSync.iDeviceWipePassCount == EASSync.iDeviceWipe - 1) {
                        		flgSec = true;
                        		showDialog(getString(R.string.data_wipe));
                        	} else {
                        		EASSync.iDeviceWipeCount = 0;
                        		EASSync.iDeviceWipePassCount = 0;
                        		callResetAccount();
                        	}        
                        } else {
                        	EASSync.iDeviceWipePassCount = 0;
                        	//login success.
                        	EASSync.iDeviceWipeCount = 0;
                            // On success these flags are set for PinPrompt, and its result under
                            // request code 25 finishes this screen.
                            EASSync.flgOnPause = true;
                            EASSync.bpassentry = true;
                            Intent i = new Intent(context, PinPrompt.class);
                            i.putExtra("IS_PIN", true);
                            startActivityForResult(i, 25);
                        }
                    } catch(Exception e) { 
                    	e.printStackTrace();
                    }
                }
            });	
        } finally {
            if(acd != null) {
                acd.close();
            }
            StringUtil.kill();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that the check cannot be skipped.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 25:
                log("Request code @@@@ " + requestCode);
                finish();
                break;
        }
    }
    /**
     * Starts ProgressView under request code 9 with its button disabled. A worker thread then
     * turns off direct push for the selected account, drops its tables, and closes the progress
     * screen with finishActivity(9). Finally it clears bPinEntry, sets PolicyHandler.flgWipe and
     * finishes with RESULT_OK.
     */
    private void callResetAccount() {
    	EASSync.mIsProgressBarCancelled = false;
        Intent i = new Intent(this, ProgressView.class);
        i.putExtra("PROGRESSBAR_LABEL", getString(R.string.account_reset_info));
        i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
        startActivityForResult(i, 9);

        new Thread() {
            @Override
            public void run() {
                PingHandler.DIRECT_PUSH.put(AccountUtils.selectedAccount,Boolean.FALSE);
                if (EASSync.poling) {
                }
                AccountHandler.instance().handleDropTables(context, AccountUtils.selectedAccount);
                finishActivity(9);
                EASSync.bPinEntry = false;
                PolicyHandler.flgWipe = true;
                setResult(RESULT_OK);
                finish();
            }
        }.start();    
    }
    /**
     * Shows a modal alert with the given text; OK clears the input only when flgSec is set.
     */
    void showDialog(String stmt) {
    	AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.security_label)
        .setMessage(stmt)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int whichButton) {
            	 if(flgSec) {
            		 flgSec = false;
            		 ((EditText)findViewById(R.id.editTxtPin)).setText("");
            	 }
             }       
        })
        .create();
    	dialog.show();
    }
    public static void log(String msg) {
    }
    @Override
    protected void onPause() {
        // Taken before super.onPause so that onDestroy can tell a finishing exit from a destroy by
        // the system.
        isFinish = isFinishing();
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
        try
        {
            unregisterReceiver(mWipeReceiver);
        }
        catch(Exception e) {
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and unregistered in onStop, where the try/catch absorbs an
        // unregister of a receiver that is not registered.
        registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
    }
    @Override
    protected void onDestroy() {
        if(isFinish == false) {
            StringUtil.flgInsideApp = false;
        }
        super.onDestroy();
    }
}
