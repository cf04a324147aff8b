/*
 * Turns a text field into a multi-recipient entry where each suggestion completes only the
 * fragment after the last comma or semicolon. performFiltering cuts the field down to that
 * fragment before matching. replaceText, reached from a list pick or from onKeyUp, rewrites the
 * whole field as the earlier entries plus the chosen word and a trailing comma, or drops the
 * fragment if that word is already an earlier entry.
 */
package com.galmeren.eas.tabco.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import java.util.List;

/**
 * AutoComplete control accepting search-as-you-type recipient entry. This
 * control supports search-as-you-type for semi-colon and comma delimited
 * recipient entry.
 */
public class AutoCompleteCommaSeparatedView extends AutoCompleteTextView {
    /**
     * Member variable to hold the list of email addresses
     */
    private List<String> mEntries = null;
    
    Context ctxt = null;

    public AutoCompleteCommaSeparatedView(Context context) {
        super(context);
        this.ctxt = context;
    }

    public AutoCompleteCommaSeparatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctxt = context;
    }

    public AutoCompleteCommaSeparatedView(Context context, List<String> entries) {
        super(context);
        mEntries = entries;
        this.ctxt = context;
    }

    /**
     * Replaces the entry being typed with the last word of the selected
     * text followed by a comma, unless that entry is already present.
     * 
     * @param text
     *            The text to set
     */
    @Override
    protected void replaceText(CharSequence text) {

    	CharSequence value = text;

    	String aSpace[] = value.toString().split(" ");
    	
    	// Only the last space-separated word of the suggestion is kept, so "Sales Team" inserts
    	// "Team".
    	String sText = aSpace[aSpace.length - 1];
    	
    	// For "alpha, beta; ga" this gives ["alpha", " beta", " ga"], and prevString below becomes
    	// "alpha, beta;" with the fragment " ga" cut off.
    	String vals[] = this.getText().toString().split("[;,]");
    	
    	if (vals.length > 1) {
    		
    		String currentText = this.getText().toString();
    		
    		String lastChars = vals[vals.length -1];
    		
			String prevString = currentText.substring(0, currentText.length() - lastChars.length());
			
			boolean bFoundInExisting = false;
			
			// Only the completed entries are checked, trimmed and without regard to case, so
			// "Team" matches an existing " team".
			for (int i=0; i < vals.length - 1;  i++) {
				
				if (vals[i].trim().toUpperCase().equals(sText.toUpperCase())) {
					bFoundInExisting = true;
					break;
				}
			}
			if (!bFoundInExisting)
				value = prevString + sText + ",";
			else 
				value = prevString;
			
			
		}
    	else {
    		value =  sText + ",";
    	}
    	
    	aSpace = null;
        vals = null;

    	// AutoCompleteTextView.replaceText sets the entire field, which is why the earlier entries
    	// are rebuilt into value above.
    	super.replaceText(value);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Acts only when a drop-down row is highlighted, and the adapter's items must be
            // Strings for the cast to work.
            if (getListSelection() != -1) {
                String value = (String) getAdapter().getItem(getListSelection());
                replaceText(value);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        CharSequence value = text;
        	
        	//AutoDismiss
        	if (value.length() == 0) {
        		super.dismissDropDown();
        		return;
        	}
        	
        	// Each separator is stripped in turn, with and without a trailing space, so "alpha,
        	// beta;ga" filters on "ga".
        	if (value.toString().lastIndexOf(", ") > -1) {
        	    value = value.subSequence(value.toString().lastIndexOf(", ") + 2, value.toString()
        	            .length());
        	}

        	if (value.toString().lastIndexOf("; ") > -1) {
        	    value = value.subSequence(value.toString().lastIndexOf("; ") + 2, value.toString()
        	            .length());
        	}

        	if (value.toString().lastIndexOf(",") > -1) {
        	    value = value.subSequence(value.toString().lastIndexOf(",") + 1, value.toString()
        	            .length());
        	}

        	if (value.toString().lastIndexOf(";") > -1) {
        	    value = value.subSequence(value.toString().lastIndexOf(";") + 1, value.toString()
        	            .length());
        	}

        	// A field ending in a separator leaves nothing to match, so the drop-down closes.
        	if (value.length() == 0) {
        	    super.dismissDropDown();
        	} else {
        	    super.performFiltering(value, keyCode);
        	}

    }
}
