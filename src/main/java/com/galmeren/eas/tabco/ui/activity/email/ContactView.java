package com.galmeren.eas.tabco.ui.activity.email;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One list row: a checkbox with a contact label placed to its right.
 */
public class ContactView extends RelativeLayout {
	/**
	 * Child ids are base + x, so for x = 5 they are checkbox 3005, label 2005 and row 4005. The
	 * ranges stay apart only while x is between 0 and 999.
	 */
	public static final int 				CBOX_BASE_CONTACT 	= 3000;
	public static final int 				LBL_BASE_CONTACT 	= 2000;
	public static final int 				LIST_VIEW_BASE_CONTACT 	= 4000;
	private boolean 						mChecked 			= false;
	private String 							mContact 			= "";
	
	public ContactView(Context context, String contact, int x) {
		super(context);
		
		CheckBox cb 						= new CheckBox(context);
		cb.setId(CBOX_BASE_CONTACT + x);
		cb.setClickable(true);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener () {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				arg0.requestLayout();
				Log.d("CHECKLISTENER", "arg1:" + arg1);
				// mChecked follows the checkbox through this listener.
				mChecked = arg1;
			}
		});
		addView(cb, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		TextView txtFromAdd = new TextView(context);
		txtFromAdd.setText(contact);
		mContact = contact;
		txtFromAdd.setTextSize(18);
		txtFromAdd.setTextColor(Color.WHITE);
		txtFromAdd.setId(LBL_BASE_CONTACT + x);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The label's position depends on the checkbox id set above.
		param.addRule(RelativeLayout.RIGHT_OF, CBOX_BASE_CONTACT + x);
		param.leftMargin = 5;
		param.topMargin = 10;
		param.addRule(RelativeLayout.ALIGN_BASELINE);
		addView(txtFromAdd, param);
		setId(LIST_VIEW_BASE_CONTACT + x);
	}
	
	/**
	 * Function to get boolean value whether the contact is checked or not
	 */
	public boolean isChecked() {
		return mChecked;
	}
	
	/**
	 * Function to set boolean value whether the contact is checked or not, on the checkbox too
	 */
	public void setChecked(boolean isChecked) {
		this.mChecked = isChecked;
		((CheckBox) getChildAt(0)).setChecked(isChecked);
	}
	
	/**
	 * Function to get the contact value
	 */
	public String getContact() {
		return mContact;
	}
	
	/**
	 * Function to set the contact value
	 */
	public void setContact(String contact) {
		this.mContact = contact;
	}

	/**
	 * Constructor creating a view with an empty contact
	 */
	public ContactView(Context context) {
		this(context, "", 0);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
}
