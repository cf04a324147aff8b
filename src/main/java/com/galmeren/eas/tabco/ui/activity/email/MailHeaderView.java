/*
 * Builds one mail list row entirely in code from an EmailBean. It picks sender or recipient text,
 * formats the date, chooses meeting, flag, attachment and priority icons, and shortens the subject
 * and body. The pieces are placed by RelativeLayout rules that refer to each other's ids, which
 * are offset by the row index. The constructor reads shared state from EmailExpList, SearchMail
 * and ServerFolder to choose folder behaviour and theme colours. For inbox-like folders it adds a
 * check image and then handles touches itself, toggling the row's selection through EmailExpList
 * and swapping the check image to match.
 */
package com.galmeren.eas.tabco.ui.activity.email;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.email.EmailBean;
import com.galmeren.eas.tabco.ui.activity.R;

import org.jsoup.Jsoup;

public class MailHeaderView extends RelativeLayout
{
	/**
	 * Shared by all rows and overwritten by each constructor with the current screen width in
	 * pixels; it is used only to cap the subject width.
	 */
	private static int diWidth;
    /**
     * Id bases for child views. Most are offset by the row index so that layout rules can name
     * siblings in the same row. The flag, attachment and check ids are fixed, which works because
     * lookups go through this row's own findViewById.
     */
    private static final int BASE_ID_VALUE = 3000;
    private static final int BODY_ID_BASE = 9999;
    private static final int MAIL_ICON_ID_BASE = 7000;
    private static final int SUBJECT_ID_BASE = 55555;
    private static final int IMAGE_FLAG_ID = 100000;
    private static final int IMAGE_ATTMENT_ID = 200000;
    private static final int ICON_LIST_ID = 50000;
    private static final int CHECK_BOX_ID_BASE = 300011;
    
    public boolean mIsChecked = false;
    public boolean mSelected;
    /**
     * Extra touch width, in dp, added to the right of the check image when deciding whether a
     * touch falls in the check column.
     */
    private static final float CHECKMARK_PAD = 10;
    /**
     * Set on ACTION_DOWN and cleared on cancel or when the down has already toggled selection, so
     * ACTION_UP toggles only after a down that stayed pending.
     */
    private boolean mDownEvent;
    /**
     * mCheckRight is computed on the first touch, once layout has given the check image a
     * position, and is reused after that.
     */
    private boolean mCachedViewPositions;
    private int mCheckRight;
    private static final int CHECKICON_ID_BASE = 15000;
    private final int SUBJECT_TRUNCATION_CHARS_DEVICE_SPECIFIC = 90;
    private final int BODY_TRUNCATION_CHARS_DEVICE_SPECIFIC = 90;
    /**
     * Character budget for the subject. It starts at the 320-width value, may be raised for wider
     * screens, then drops by 5 for a long date and by 1 for each status icon.
     */
    private int subjTruncationChars =SUBJECT_TRUNCATION_CHARS_DEVICE_SPECIFIC;
    
    /**
     * Pixel width given to the sender line; it is widened for the 480 and 800 widths.
     */
    private int FROM_ADDRESS_WIDTH = 250;
    
    private String[] sMonths = null;
    
    private String bodyline=null;
    private boolean mAllowBatch = true;
    /**
     * True only for folders that get a check image; onTouchEvent looks that image up, so it
     * handles touches only when this is set.
     */
    private boolean bInbox=false;
    
    /**
     * Records the screen width but adds no children, so the row stays empty.
     */
    public MailHeaderView(Context context){
    	super(context);
    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
    	diWidth = dm.widthPixels;
    }
    
    /**
     * A mailPopImapEAS of "2.5" uses the raw body text, and any other value treats the body as
     * HTML. iCount becomes this view's id and offsets the child ids.
     */
    public MailHeaderView(Context context, EmailBean getContents, int iCount, String mailPopImapEAS){
    	super(context);
    	DisplayMetrics dm = new DisplayMetrics();
		dm=context.getResources().getDisplayMetrics();
		diWidth = dm.widthPixels;    
    	// Widths other than 320, 480 or 800 keep the defaults of 90 characters and 250 px.
    	if(EmailExpList.width == 320)
    		subjTruncationChars = SUBJECT_TRUNCATION_CHARS_DEVICE_SPECIFIC;
    	else if(EmailExpList.width == 480){
    		subjTruncationChars = 105;
    		FROM_ADDRESS_WIDTH = 425;
    	}
    	else if(EmailExpList.width == 800){
    		subjTruncationChars = 148;
    		FROM_ADDRESS_WIDTH = 675;
    	}
    	sMonths = context.getResources().getStringArray(R.array.MONTH_NAME);
		
		boolean bCalendar = false;
 		
 		String txtFromAddStr = getContents.getFrom();
		
 		// Drafts and outbox show the recipient instead of the sender. Otherwise the same swap
 		// applies when the search folder name is "Sent Items".
 		if (EmailExpList.mSelectedFolderName != null && EmailExpList.mSelectedFolderName.startsWith("tab_personal") && ( EmailExpList.mSelectedFolderName.equalsIgnoreCase("tab_personal_drafts") || EmailExpList.mSelectedFolderName.equalsIgnoreCase("tab_personal_outbox") ))
  			txtFromAddStr = getContents.getTO(); 
		
 		else if (SearchMail.sFolderName.equals("Sent Items"))
 			txtFromAddStr = getContents.getTO();
 		
 		// Checked on its own, so a server folder with the recipient option on shows TO whatever
 		// the branch above decided.
 		if (EmailExpList.mSelectedFolderName != null && EmailExpList.mSelectedFolderName.equals("tab_server") && ServerFolder.isToDisplayed)
 			txtFromAddStr = getContents.getTO();
		
 		// Keeps only the display part: the text before the first "<", with double quotes turned
 		// into spaces and then trimmed. A value with no "<" is kept whole.
 		if(txtFromAddStr != null){
			if( txtFromAddStr.indexOf("<") > -1 ){
				txtFromAddStr = txtFromAddStr.substring(0,txtFromAddStr.indexOf("<"));
				
			}
			txtFromAddStr=txtFromAddStr.replace('"',' ');
			txtFromAddStr = txtFromAddStr.trim();
		}
		
		String subjectStr = getContents.getSubject();
		String dateStr = "";
		
		// Search results carry a date string that checkForDate reorders. Other folders format the
		// long date, and -1 leaves the date empty.
		if(EmailExpList.mSelectedFolderName != null && EmailExpList.mSelectedFolderName.equalsIgnoreCase("SEARCH_MAIL")){
			String sDate = getContents.getSearchDate();
			dateStr = checkForDate(sDate);
		} else {
			if(getContents.getDate() != -1L)
				dateStr = CalculateDays.instance(context).getEmailDateTime(getContents.getDate());
		}
		
		boolean isIconPresent = false;
		
		// Longer date text takes more room, so the budget drops by 5. For example, width 480 gives
		// 105, a long date makes it 100, and flag, attachment and high priority bring it to 97, so
		// a 120-character subject keeps its first 97.
		if(dateStr.length() > 6)
			subjTruncationChars -= 5;
		
		String isRead = getContents.getReadStatus();
		//Now we get to the icon for each line of the list
		ImageView mailIcon=new ImageView(context);
		
		// Meeting mail classes get a meeting icon and mark the row as calendar. Any other class
		// leaves the icon without an image, but it is still added because the icon strip is placed
		// below its id.
		if(getContents.getMailClass().equals("IPM.Schedule.Meeting.Request")){
			bCalendar = true;
			mailIcon.setImageResource(R.drawable.meeting_request);
		}else if(getContents.getMailClass().equals("IPM.Schedule.Meeting.Canceled") || getContents.getMailClass().equals("IPM.Schedule.Meeting.Resp.Neg")){
			mailIcon.setImageResource(R.drawable.meeting_decline);
			bCalendar = true;
		}else if(getContents.getMailClass().equals("IPM.Schedule.Meeting.Resp.Pos")){
			mailIcon.setImageResource(R.drawable.meeting_accept);
			bCalendar = true;
		}else if(getContents.getMailClass().equals("IPM.Schedule.Meeting.Resp.Tent")){
			mailIcon.setImageResource(R.drawable.meeting_tentative);
			bCalendar = true;
		}
		
		mailIcon.setId(MAIL_ICON_ID_BASE + iCount);
        LayoutParams paramsMailIcon = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsMailIcon.topMargin = 8;
		TextView txtFromAdd = new TextView(context);
        txtFromAdd.setText(txtFromAddStr);
        txtFromAdd.setTextSize(18);
        // Theme 1 uses light text; any other theme uses dark text.
        if(EmailExpList.SelectedTheme == 1)
        	   txtFromAdd.setTextColor(Color.WHITE);
        else
        	txtFromAdd.setTextColor(Color.BLACK);
        txtFromAdd.setId(BASE_ID_VALUE + iCount);
        txtFromAdd.setMaxLines(1);
    	txtFromAdd.setHorizontallyScrolling(true);
        txtFromAdd.setEllipsize(TruncateAt.MARQUEE);
    	txtFromAdd.setMarqueeRepeatLimit(-1);
          
        // Unread mail ("0") overrides the theme colour with green and bold, so this has to come
        // after the theme colour is set.
        if(isRead.equals("0")){
        	txtFromAdd.setTextColor(getResources().getColor(R.color.bgreen1));
            txtFromAdd.setTypeface(txtFromAdd.getTypeface(), Typeface.BOLD);
        }
        
        LayoutParams paramAddress = getParamsForSubjAddress(iCount);
        
        paramAddress.topMargin = 5;
        paramAddress.leftMargin = 33;
        paramAddress.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        
        // Replaces the wrap-content width from getParamsForSubjAddress, so long names are cut at a
        // fixed pixel width.
        paramAddress.width = FROM_ADDRESS_WIDTH;
        
        paramsMailIcon.leftMargin = 5;
        addView(mailIcon,paramsMailIcon);
        addView(txtFromAdd,paramAddress);
        isIconPresent = false;
		//attachment and flag

		LinearLayout linLay = new LinearLayout(context);
		linLay.setOrientation(LinearLayout.HORIZONTAL);
		linLay.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = 1;
		lp1.rightMargin = 0;
        // Flag value 2 shows a flag and 1 a completed flag; other values show nothing. Each icon
        // shown costs the subject one character.
        if(getContents.getFlag() == 2) { //FLAG
        	ImageView imgFlag = new ImageView(context);
        	imgFlag.setImageResource(R.drawable.flag);
        	imgFlag.setId(IMAGE_FLAG_ID);
        	linLay.addView(imgFlag,lp1);
        	isIconPresent = true;
	        subjTruncationChars--;
        }else if(getContents.getFlag() == 1){ //DONE
        	ImageView imgFlag = new ImageView(context);
        	imgFlag.setImageResource(R.drawable.flag_complete);
        	imgFlag.setId(IMAGE_FLAG_ID);
        	linLay.addView(imgFlag,lp1);
        	isIconPresent = true;
	        subjTruncationChars--;
        }
        // Any non-empty attachment details add an attachment icon, whose image depends on the
        // theme.
        if(getContents.getAttachmentDetails().length() > 0) {//attachment present
        	ImageView imgAtt = new ImageView(context);
        	if(EmailExpList.SelectedTheme == 1)
        		imgAtt.setImageResource(R.drawable.attach);
        	else
        		imgAtt.setImageResource(R.drawable.attachment);
        		imgAtt.setId(IMAGE_ATTMENT_ID);
        	linLay.addView(imgAtt,lp1);
        	
        	isIconPresent = true;
        	subjTruncationChars--;
        }
        // Always created, but added only for priority 0 (low) or 2 (high); any other priority adds
        // nothing.
        ImageView imgHigh = new ImageView(context);
        if(getContents.getMailPriority() == 0){//Low priority
        	imgHigh.setImageResource(R.drawable.lowpriority);
        	linLay.addView(imgHigh,lp1);
        	isIconPresent = true;
        	subjTruncationChars--;
        }
        else if(getContents.getMailPriority() == 2){//High priority
        	imgHigh.setImageResource(R.drawable.highpriority);
        	linLay.addView(imgHigh,lp1);
        	isIconPresent = true;
        	subjTruncationChars--;
        }
        
        linLay.setId(ICON_LIST_ID+iCount);
        LayoutParams paramLayout = getParamsForIcon(iCount);
        paramLayout.leftMargin = 0;
        // Non-meeting rows push the icon strip down 30 px, while meeting rows keep it close under
        // the meeting icon.
        if ( bCalendar == false )
        	paramLayout.topMargin = 30;
        addView(linLay,paramLayout);
        
        //subject	
        TextView txtSubjectObj = new TextView(context); 
        // For example, a 480 px screen gives 480 * 3 / 4 - 10 = 350 px.
        txtSubjectObj.setMaxWidth(diWidth * 3 / 4 - 10);
        // The cut happens before layout, so the end ellipsis appears only if the shortened text
        // still overflows the maximum width.
        if(subjectStr.length() > subjTruncationChars){
    		subjectStr = subjectStr.substring(0, subjTruncationChars);
    	}
        txtSubjectObj.setText(subjectStr);
        txtSubjectObj.setTextSize(15);
        if(EmailExpList.SelectedTheme == 1)
    	   txtSubjectObj.setTextColor(Color.LTGRAY);
        else
    	    txtSubjectObj.setTextColor(Color.DKGRAY);
        
        	txtSubjectObj.setEllipsize(TruncateAt.END);
        	txtSubjectObj.setSingleLine(true);
        txtSubjectObj.setId(SUBJECT_ID_BASE + iCount);
        txtSubjectObj.setLines(1);
        LayoutParams paramsSubj = getParamsForSubjAddress(iCount);
        paramsSubj.addRule(RelativeLayout.BELOW, BASE_ID_VALUE+iCount);
        paramsSubj.leftMargin = 33;
        paramsSubj.topMargin = 5;
        paramsSubj.width = LayoutParams.WRAP_CONTENT;
        paramsSubj.height = LayoutParams.WRAP_CONTENT;
        
        String bodyText=null;
        boolean bBodyEx = false;
                	         		           
        // For "2.5", a null body or the "{no text body}" placeholder becomes an empty string.
        if(mailPopImapEAS.equals("2.5")) {
        	bodyText = getContents.getBody();
        	if ( bodyText == null || bodyText.trim().equalsIgnoreCase("{no text body}"))
        		bodyText = "";
        }
        else {
        	try {
        		// Jsoup reduces the HTML to its visible text. StackOverflowError is caught on its
        		// own because it is an Error, not an Exception. Any failure, or a null result,
        		// falls back to the already shortened subject.
        		bodyText = Jsoup.parse(getContents.getBody()).body().text();
        	} catch(StackOverflowError e) {
        		bBodyEx = true;
        	} catch(Exception ex) {
        		bBodyEx = true;
        	}

        	if ( ((bodyText==null) || bBodyEx) )
        		bodyText = subjectStr;
        }
        
        // The body is capped at 90 characters and then trimmed.
        if((bodyText != null) && (bodyText.length() > this.BODY_TRUNCATION_CHARS_DEVICE_SPECIFIC))
        	bodyText = bodyText.substring(0,this.BODY_TRUNCATION_CHARS_DEVICE_SPECIFIC).trim();
        
        TextView txtBodyObj = new TextView(context); 
        txtBodyObj.setText(bodyText);
        txtBodyObj.setTextSize(15);
        if(EmailExpList.SelectedTheme == 1)
     	   txtBodyObj.setTextColor(Color.LTGRAY);
        else
     	   txtBodyObj.setTextColor(Color.DKGRAY);
        
        	txtBodyObj.setEllipsize(TruncateAt.END);
        	txtBodyObj.setSingleLine(true);
        txtBodyObj.setId(BODY_ID_BASE + iCount);
        
        TextView txtDateObj = new TextView(context);
        txtDateObj.setText(dateStr);
        txtDateObj.setTextSize(13);
        	txtDateObj.setEllipsize(TruncateAt.END);
        	txtDateObj.setSingleLine(true);
        
        if(EmailExpList.SelectedTheme == 1)
           	    txtDateObj.setTextColor(Color.WHITE);
        else
        	   txtDateObj.setTextColor(Color.DKGRAY);
        if(isRead.equals("0")){
        	txtDateObj.setTextColor(getResources().getColor(R.color.bgreen1));
            txtDateObj.setTypeface(txtDateObj.getTypeface(), Typeface.BOLD);
        }
        // The date sits under the sender line at the right edge, 10 px in.
        LayoutParams paramDate =new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        paramDate.addRule(RelativeLayout.BELOW, BASE_ID_VALUE+iCount);
        paramDate.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramDate.rightMargin = 10;
        paramDate.topMargin = 7;
        
        // The body goes below the subject, aligned with it at left margin 33.
        LayoutParams paramsBod =  getParamsForSubjAddress(iCount);
        paramsBod.addRule(RelativeLayout.BELOW, SUBJECT_ID_BASE+iCount);
        paramsBod.leftMargin = 33;
		
        addView(txtSubjectObj,paramsSubj);
        addView(txtDateObj,paramDate);
		
		// Only these folder names get a check image and the custom touch handling.
		if (getContents.getFolderName().equals("Inbox") || getContents.getFolderName().equals("tab_personal_deleted") ||
				getContents.getFolderName().equals("tab_personal_drafts") || getContents.getFolderName().equals("tab_personal_outbox") || 
				getContents.getFolderName().equals("tab_personal_archive") ){
			bInbox = true;
			final ImageView imgSelect = new ImageView(context);
		  	imgSelect.setBackgroundColor(getResources().getColor(R.color.lslategrey));
			// mChecked holds row indices as strings, so a row selected earlier is drawn checked
			// again.
			if ( ( EmailExpList.mChecked != null ) && (EmailExpList.mChecked.contains(iCount+"")))
				imgSelect.setImageResource(R.drawable.btn_check_buttonless_dark_on1);
			else
				imgSelect.setImageResource(R.drawable.btn_check_buttonless_dark_off1);
			imgSelect.setId(CHECKICON_ID_BASE);
			RelativeLayout.LayoutParams paramsCheck = getParamsForCheck(iCount); 
			
			// With no status icons the strip is empty, so a top margin of 19 instead of 3 keeps
			// the check lower in the row.
			if(!isIconPresent)
				paramsCheck.topMargin = 19;
			
			addView(imgSelect,paramsCheck);
		}
        
    	addView(txtBodyObj,paramsBod);
         
        // The row id equals iCount, and onTouchEvent passes getId() to the EmailExpList selection
        // calls.
        setId(iCount);//id for email selection
        setGravity(Gravity.CENTER);
    }
    
    /**
     * Returns fresh wrap-content params with a 10 px left margin; each caller adds its own rules
     * and margins.
     */
    private RelativeLayout.LayoutParams getParamsForSubjAddress(int iCount)
    {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        param.leftMargin = 10;
        param.width = LayoutParams.WRAP_CONTENT;
        param.height = LayoutParams.WRAP_CONTENT;
        return param;
        
    }
    
    /**
     * Places the icon strip at the left edge, directly below this row's mail icon.
     */
    private RelativeLayout.LayoutParams getParamsForIcon(int iCount)
    {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param.addRule(RelativeLayout.BELOW, MAIL_ICON_ID_BASE+iCount);
        param.topMargin = 5;
        param.leftMargin = 0;
       
        return param;
    }
    
    /**
     * Pins the check image to the left and bottom, below the icon strip. The top margin is 3
     * unless the constructor raises it.
     */
    private RelativeLayout.LayoutParams getParamsForCheck(int iCount)
    {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.addRule(RelativeLayout.BELOW, ICON_LIST_ID+iCount);
        param.topMargin = 3;
        param.leftMargin = 1;
        param.bottomMargin = 2;
        return param;
    }
    
    // Converts a "yyyy-mm-dd..." date into "mm-dd-yyyy"
    final String checkForDate(String sDate){
    	try{
	    	if(sDate != null){
		    	sDate = sDate.substring(0, 10);
		    	String asDate[] = sDate.split("-");
		    	sDate = asDate[1] + "-" + asDate[2] + "-" + asDate[0];
	    	} else {
	    		sDate = "";
	    	}
    	} catch(Exception ex){
    	}
    	return sDate;
    }
    
    private void log(String data) {
    }
    
    /**
     * Callers use this fixed id to find the check image inside a row.
     */
    public int getCheckedIconID(){
    	return CHECKICON_ID_BASE;
    }	
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean bReturnVal = false;
    	
    	// Rows without a check image keep the default touch handling.
    	if ( bInbox == false ) 
    		return super.onTouchEvent(event);
    	
    	int x = (int) event.getX();
    	
    	// For example, at density 1.5 the offset is (int)(10 * 1.5 + 0.5) = 15 px past the check
    	// image's right edge.
    	if ( mCachedViewPositions == false ) {
    		float paddingScale = getContext().getResources().getDisplayMetrics().density;
    		int offset = (int) (CHECKMARK_PAD * paddingScale + 0.5);
    		mCheckRight = findViewById(CHECKICON_ID_BASE).getRight() + offset; 
    		mCachedViewPositions = true;
    	}
    	
    	switch(event.getAction())
    	{
	    	case MotionEvent.ACTION_DOWN:
	    		mDownEvent = true;
	    		// A down in the check column only claims the gesture; the toggle waits for
	    		// ACTION_UP.
	    		if ( mAllowBatch && ( x <= mCheckRight)){
	    			bReturnVal = true;
	    			
	    		} else if ( EmailExpList.verifySelected(getId()) ){
			    	bReturnVal = true;
	    			ImageView imgSelect = (ImageView)findViewById(CHECKICON_ID_BASE);
	    			if ( EmailExpList.updateSelected( getId() ) )
	    				imgSelect.setImageResource(R.drawable.btn_check_buttonless_dark_on1);
	    			else
	    				imgSelect.setImageResource(R.drawable.btn_check_buttonless_dark_off1);
	    			mDownEvent = false;
    			}
	    		break;
	    	case MotionEvent.ACTION_UP:
	    			// Toggles only when both the down and the up fall inside the check column.
	    			if ( mDownEvent && mAllowBatch && ( x <= mCheckRight)){
	    				// Flips the local flag, while the drawn image follows updateSelected's
	    				// return value.
	    				mSelected = !mSelected ? true : false;
		    			ImageView imgSelect = (ImageView)findViewById(CHECKICON_ID_BASE);
	    				if ( EmailExpList.updateSelected( getId() ) )
    						imgSelect.setImageResource(R.drawable.btn_check_buttonless_dark_on1);
	    				else
	    					imgSelect.setImageResource(R.drawable.btn_check_buttonless_dark_off1);
	    			}	
	    		break;
	    	case MotionEvent.ACTION_CANCEL:
	    		mDownEvent = false;
	    		break;
    	}
    	
    	// Consumed events trigger a redraw and return true; others go to the default
    	// RelativeLayout handling.
    	if ( bReturnVal )
    		postInvalidate();
    	else 
    		return super.onTouchEvent(event);
    	return bReturnVal;
    }
}
