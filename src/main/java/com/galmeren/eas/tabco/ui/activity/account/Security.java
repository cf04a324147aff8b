/*
 * Lets the user change the PIN prompt policy, the SSL flag and optionally the PIN for the account
 * stored in the table "DB_EAS_ACCOUNT" plus AccountUtils.ihashCode(). onCreate reads the first row
 * of that table into fields and uses them to set the radio buttons and checkbox. The Set button
 * runs getSecurityDetails, which checks the typed old PIN against the stored one and then calls
 * handlePin for the length and complexity rules. Only when every check passes does it write the
 * row and finish. Any failed check shows a dialog and leaves the screen open.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

public class Security extends Activity
{
    /**
     * PIN prompt policy: 0 never, 1 daily, 2 on launch, the same codes read from REMEMBER_PIN. If
     * no radio button is checked it keeps its previous value, which starts at 0.
     */
    int            mPinSetting     = 0;
    String         mOldPin         = "";
    /**
     * Stored PIN, loaded in onCreate. A typed old PIN must equal it after trimming.
     */
    String         mDBOldPin       = "";
    String         mNewPin         = "";
    boolean        mIsSsl          = false;
    /**
     * Minimum new-PIN length and complexity code from the account row, used by handlePin; a
     * complexity of -1, or any value outside 0 to 2, matches no case.
     */
    int            iPassLength     = 0;
    int            iComplexcity    = -1;
    String         sConfirmMsg     = "";
    Context        currentcontext;
    private boolean isFinish;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	currentcontext = this;
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	AccountDAO acd   = new  AccountDAO(this);
    	Cursor mAccountCursor = null;
    	try
        {
    		// The same table name is built again in getSecurityDetails, so the read and the writes
    		// use the same account table.
    		mAccountCursor = acd.select(currentcontext,
    				"DB_EAS_ACCOUNT" + AccountUtils.ihashCode()); 
            // Only the first row is read. On an empty table the getInt call throws, the catch
            // prints the error, and the layout and listeners below are never set up.
            mAccountCursor.moveToFirst();
            int iPin = mAccountCursor.getInt(
                mAccountCursor.
                getColumnIndexOrThrow("REMEMBER_PIN")
                );
            mDBOldPin = mAccountCursor.getString(
                	mAccountCursor.getColumnIndexOrThrow("PIN")
                	);
            iPassLength = mAccountCursor.getInt(
            	mAccountCursor.getColumnIndexOrThrow(
            		"MIN_PASS_LENGTH")
            	);
            iComplexcity = mAccountCursor.getInt(
            	mAccountCursor.getColumnIndexOrThrow(
            		"PASS_COMPLEXCITY")
            	);
            mIsSsl = mAccountCursor.getInt(
            	mAccountCursor.getColumnIndexOrThrow("SSL")
            	) == 1;
 
            // The cursor is closed as soon as its values are copied; the finally block checks
            // isClosed, so it is not closed twice.
            mAccountCursor.close();
            setContentView(R.layout.security);
            ((CheckBox)findViewById(R.id.checkBxSecSsl)).setChecked(mIsSsl);
            log("iPin: " + iPin);
            // Codes 0 and 1 select Never and Daily; every other value, such as 2, falls through to
            // On launch.
            if (iPin == 0){
                ((RadioButton)findViewById(R.id.radioBtnSecPinNever)).
                    setChecked(true);
            }
            else if (iPin == 1) {
            	((RadioButton)findViewById(R.id.radioBtnSecPinDaily)).
                    setChecked(true);
            }
            else {
                ((RadioButton)findViewById(R.id.radioBtnSecPinLaunch)).
                    setChecked(true);
            }
            Button btnCancel = (Button)findViewById(R.id.btnSecCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancel writes nothing and still reports RESULT_OK with no data, the same
                    // result code as a successful save.
                    setResult(RESULT_OK, null);
                    finish();
                }
            });

            Button btnSet = (Button)findViewById(R.id.btnSecSet);
            btnSet.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getSecurityDetails();
                }
            });
        }
    	catch (Exception e)
    	{
    		e.printStackTrace(); 
    	}
    	finally {
    		if (mAccountCursor != null && !mAccountCursor.isClosed())
    			mAccountCursor.close();
    		if(acd != null)
    		{
    			acd.close();
    		}
    	}
    }
    protected void onPause() 
 	{
 		// Records whether this pause is part of finishing, so onDestroy can tell a normal finish
 		// from any other destroy.
 		isFinish = isFinishing();
 		super.onPause();
 	}
 	protected void onDestroy()
 	{
 		// The flag is cleared only when the activity is destroyed without having been finishing at
 		// its last pause.
 		if (!isFinish) 
 		{
 			StringUtil.flgInsideApp = false;
 		}
 		super.onDestroy();
 	}
    private void getSecurityDetails()
    {
        AccountDAO acd   = new  AccountDAO(this);
        try
        {
            RadioGroup radioGpSecurity =
                (RadioGroup)findViewById(R.id.radioGpSecurity);
            // Maps the checked button to the codes used in REMEMBER_PIN.
            switch(radioGpSecurity.getCheckedRadioButtonId())
            {
                case R.id.radioBtnSecPinLaunch:
                	mPinSetting = 2;
                    break;
                case R.id.radioBtnSecPinDaily:
                	mPinSetting = 1;
                    break;
                case R.id.radioBtnSecPinNever:
                	mPinSetting = 0;
                    break;
                default:
                    break;
            }
            EditText txtOldPin = (EditText) findViewById(R.id.txtSecOldPin);
            mOldPin = txtOldPin.getText().toString();
            EditText txtNewPin = (EditText) findViewById(R.id.txtSecNewPin);
            mNewPin = txtNewPin.getText().toString();
            CheckBox chkSsl = (CheckBox) findViewById(R.id.checkBxSecSsl);
            mIsSsl = chkSsl.isChecked();
            // Typing in either PIN field forces the old-PIN check. With stored PIN "1234", old ""
            // and new "99", the trimmed old PIN "" differs from "1234", so the mismatch dialog
            // appears. Leaving both fields blank skips the check.
            if((mOldPin.trim().length() != 0 || mNewPin.trim().length() != 0) &&
                    !mOldPin.trim().equals(mDBOldPin))
            {
                showDialog(getResources().getString(R.string.pin_mismatch));
                EditText oPin = (EditText)findViewById(R.id.txtSecOldPin);
                oPin.requestFocus();
            }
            else if(handlePin())
            {
                // handlePin returned true, so it has already set sConfirmMsg to the rule that
                // failed.
                showDialog(sConfirmMsg);
                EditText nPin = (EditText)findViewById(R.id.txtSecNewPin);
                nPin.requestFocus();
            }
            else 
            {
            	// The PIN is changed only when both fields are non-blank. PIN and CONFIRM_PIN both
            	// get the trimmed new PIN, and SSL is stored as "1" or "0".
            	if(mOldPin.trim().length() != 0 && mNewPin.trim().length() != 0)
                { 
                	String[] KEY = new String[4]; 
            		String[] VALUES = new String[4]; 
            		KEY[0] = "REMEMBER_PIN"; 
            		KEY[1] = "PIN"; 
            		KEY[2] = "CONFIRM_PIN"; 
            		KEY[3] = "SSL"; 
            		VALUES[0] = String.valueOf(mPinSetting); 
            		VALUES[1] = mNewPin.trim(); 
            		VALUES[2] = mNewPin.trim(); 
            		VALUES[3] = mIsSsl ? "1" : "0"; 
            		
            		acd.update(currentcontext,
					"DB_EAS_ACCOUNT" + AccountUtils.ihashCode(),KEY, VALUES);
                }	
                else
                {
                	// With a blank PIN field only the prompt policy and SSL flag are written, so
                	// the stored PIN stays as it was.
                	String[] KEY = new String[2]; 
            		String[] VALUES = new String[2]; 
            		KEY[0] = "REMEMBER_PIN";
            		KEY[1] = "SSL";
            		VALUES[0] = String.valueOf(mPinSetting); 
            		VALUES[1] = mIsSsl ? "1" : "0"; 
            		
            		acd.update(currentcontext,
					"DB_EAS_ACCOUNT" + AccountUtils.ihashCode(), 
					KEY,
					VALUES);
                }
                // The activity is closed only after a write has been attempted; a failing update
                // ends in the catch, and the screen stays open.
                setResult(RESULT_OK, null);
                finish();
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace(); 
        }
        finally {
    		if(acd != null)
    		{
    			acd.close();
    		}
    	}
    }
    /**
     * Returns true and sets sConfirmMsg when the new PIN breaks a rule; the checks run only when
     * the old PIN is non-blank. The length rule is tested first: with iPassLength 4 and new PIN
     * "12", the message is warning_pin_1 + "4" + warning_pin_2, and the complexity check is
     * skipped.
     */
    private boolean handlePin()
    {
        boolean flgConfirm= false;
        if(mOldPin.trim().length() != 0 &&
            mNewPin.trim().length() < iPassLength)
        {
            sConfirmMsg =
                getString(R.string.warning_pin_1) +
                iPassLength +
                getString(R.string.warning_pin_2);
            flgConfirm = true;
        }
        else  if(mOldPin.trim().length() != 0)
        {
            switch (iComplexcity)
            {
                case 0:
                    // The complexity helpers get mNewPin untrimmed, while the value stored is
                    // trimmed.
                    if(!StringUtil.checkAlphaNumeric0(mNewPin))
                    {
                        sConfirmMsg = getString(R.string.pin_alphanumeric_alert);
                        flgConfirm = true;
                    }
                    break;
                case 1:
                    if(!StringUtil.checkNumeric(mNewPin))
                    {
                        sConfirmMsg = getString(R.string.pin_numeric_alert);
                        flgConfirm  = true;
                    }
                    break;
                case 2:
                    if(!StringUtil.checkAlphaNumeric2(mNewPin))
                    {
                        sConfirmMsg = getString(R.string.pin_numeric_alpha_alert);
                        flgConfirm      = true;
                    }
                    break;
				default:
					break;
            }
        }
        return flgConfirm;
    }
    /**
     * Returns true for null or "", and false for any other string, including whitespace.
     */
    public static boolean isEmpty(String s)
    {
        return(s != null ? s.equals("") : true);
    }
    void showDialog(String stmt)
    {
        // The OK button has no listener, so it only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.security_label)
            .setMessage(stmt)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.ok, null)
            .create();
        dialog.show();
    }
    /**
     * Empty body: log messages are discarded.
     */
    private static void log(String s)
    {
    }//end of log   
}
