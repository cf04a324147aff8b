/*
 * Shows an introduction screen whose done button starts UserSelection with an ACTION extra of 6
 * under request code 7. When that activity returns OK or canceled, this screen passes the same
 * result to its own caller and closes.
 */
package com.galmeren.eas.tabco.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

public class Introduction extends Activity {

	ComponentName mDeviceAdmins;
	Context currentContext = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
	    final Introduction introduction = this;
		
		final RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.menulayout);
		
		//Button to start setup process
		Button btnDone = (Button) this.findViewById(R.id.btnIntroDone);
		
		
		btnDone.setOnClickListener(new View.OnClickListener() { 
			
			public void onClick(View v) {
				Intent iAccount = new Intent(introduction, UserSelection.class);
				
				Bundle bundle = new Bundle();
				
				bundle.putInt("ACTION", 6);
				
				iAccount.putExtras(bundle);
				
				// Request code 7 is the one onActivityResult matches on.
				startActivityForResult(iAccount, 7);
			}
		} );
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	
        	// Finishes on Back and still passes the key on to the base class.
        	finish();
        
        }

        return super.onKeyDown(keyCode, event);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			case 7 :
				
			// Result codes other than OK and canceled leave this screen open.
			if (resultCode  == RESULT_OK) {
				
				setResult(RESULT_OK);
				finish(); }
			
			else if (resultCode  == RESULT_CANCELED ) {
				setResult(RESULT_CANCELED);
				finish(); }
						
		}
	}
    private void log(String msg) {
    }

}
