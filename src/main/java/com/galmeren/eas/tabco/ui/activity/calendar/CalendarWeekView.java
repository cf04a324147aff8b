package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.CalendarDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.EASConstants;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * Week grid: seven columns from Sunday to Saturday, with hour rows running from upHoursLimit
 * (first visible hour) to loHoursLimit - 1 (last visible hour). calendar holds the selected date
 * and hour, moved by keys, taps, long presses and flings. Event layout is rebuilt during onDraw
 * whenever refreshBuffer is true.
 */
public class CalendarWeekView  extends Activity implements OnGestureListener {
	
	private static Context currentContext;	
	/*edit menu*/
	private final int ADD_ID = 1;//-> Add Meeting							
	private final int Month_ID = 2; //-> Month
	private final int Day_ID = 3;//-> Day
	private final int SEARCH_ID = 4; //-> Search				  
	private final int GO_TODATE_ID = 5; //Go to Date						  	    
	
	//Bubble event popup content view
	private View mPopupView;
	//Bubble event popup view initializing
	private PopupWindow mPopup;
	//Stores event Id of Bubble event
	String mpopServerID = null;
	//Bubble event popup view setting
	private static final int POPUP_DISMISS_DELAY = 5000;
	//Bubble event popup dismiss handler
	private DismissPopup mDismissPopup = new DismissPopup();		
					
	//GestureDetector for on swipe and side scroller view.
	private GestureDetector gestureScanner;
	
	/**
	 * Horizontal and vertical fling thresholds: distance in px, velocity in px per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	//hour of day of the selected cell
	int hrofDay=0;
		
	private int eventCount = 0;	

	private LinearLayout caldaylayout;
	
	ProgressDialog MyDialog;
	Toast mToast;
	private View.OnTouchListener onTouchListener;
	
	//Store the present event details		
	private String toastDate;
	private String toastSub;
	private String currentEvent = "";
	
	//Splits the string array for comparison	
	private String[] details;
	private String eve;
	private String dur;	
	private int stMins;
	private int eMins;
	private String tSMins;
	private String tEMins;
	
	/**
	 * Dialog id 1. In onCreateDialog the case label is this int, while the constructor call there
	 * uses the DatePickerDialog class.
	 */
	private static final int DatePickerDialog = 1;
	private boolean doubleTrigger;	
	private boolean isFinish;
				
	private int eveSize;	
	private Vector vec1 = new Vector();
	private Vector vec2 = new Vector();	
		
	private String text = "";		
	
	private SimpleDateFormat formatter;	
		
	private Calendar calendar = Calendar.getInstance();
	private Calendar tcalendar = Calendar.getInstance();
	private Calendar stCal = Calendar.getInstance();
	private Calendar eCal = Calendar.getInstance();
		
	//Number of hour rows, header heights	
	private int hrDiv = 11;
	/**
	 * weekHdr is the 45 px top header and dtHdr the 40 px hour strip; drawing and every stored
	 * touch bound depend on both.
	 */
	private int weekHdr = 45;
	private int dtHdr = 40;	
	
	private String[] monthLabel = new String[]{
		"January", "February", "March", "April", "May",
		"June", "July", "August", "September",
		"October", "November", "December"};
		
	//Max,Min Hours display
	int loHoursLimit;
	int upHoursLimit;	
	
	//Activity context
	final Context curContxt = this;
	
	//Fill the upper column with current week values
	private int[] drawdate = new int[7];	
	//Store the Current Date in Int values
	private int presentYear;
	private int presentMonth;
	private int presentDate;
	
	private int eventsSize;		
	
	private String dur1;
	
	private String sidMatch = "";
	private String bunDate = "";	
	
	//Stores the entire duration Double event;
	private String durCont;
	private String[] conText1;
	private String conText;
	private Vector conVec = new Vector();
	private String dText;
		
	//Screen Height and Width
	private float width = -1; 
	private float height = -1;
		
	private String[][] currentBuffer = null;
	/**
	 * weekCurrentBuffer[DAY_OF_WEEK][hour][slot] holds the entry text drawn in that slot;
	 * isExtendible has the same shape and marks entries that continue into the next hour.
	 */
	private String[][][]weekCurrentBuffer = new String[8][25][25];
	private boolean[][][] isExtendible = new boolean[8][25][25];
	
	//column CellSize 
	private int totalSize = 0;
	private int[] weekCellSize = new int[8];
	
	//Width of each Cell.
	private float eventSize;
	//Cells start and end position.
	private float startPos;
	private float endPos;
	//Entire day Cells start and end position.
	private float cellTop;
	private float cellBottom; 
	
	//Check whether the array has next duration or not
	private boolean status = false;
	//set to true as default.
	private boolean scrollActive = true;
	
	private String[] eventDetails = new String[6];
	private int durSize = 0;	
	
	//Event Details in Month Bean.
	private String sStartDate="";
	private String sEndDate="";
	
	private ProgressDialog pgDialog = null;	
	
	//Week title, week month label;
	private String weekMonthLabel;
	private float weekFontSize;
	
	private final int WEEK_PROGRESS_BAR = 15;
	private final int reqAdd = 0;
	private final int reqMonth = 1;
	private final int reqDay = 2;
	private final int VIEW_EVENT = 16;
	private final int REFRESH_BAR = 17;
	private final int CONTENT_REFRESH = 18;
	
	private EventBean eventBean = null;
	
	int dxMove = 0;
	int dyMove = 0;	
	
	/**
	 * iPosition[column][hour] holds five strings: left x, right x, yyyyMMdd date, top y and bottom
	 * y.
	 */
	private String[][][] iPosition = new String[8][24][5];
	
	//For event on touch stored in pixel.
	private String[][] iEventPosition = new String[8][24];
	
	private int iNew_event_pos = 0;
	
	private boolean refreshBuffer = true;
	
	private String lastKey = "";							
	/**
	 * Slot cursor for keyboard selection in the selected hour; -2 means no slot chosen yet.
	 */
	private int evNow = -2;	
	private String tmp;
	
	//log display
	private static void log(String message)
	{		
	}  
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Flag boolean to detect whether user enters from application or Password screen  
        EASSync.flgOnPause = false;
        	                
        //Hide the ApplicationTitle
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //GestureDetector 
        gestureScanner = new GestureDetector(this);
     	        
        setContentView(R.layout.calendar_dayview);
        //Keep the current context
        currentContext = this;
        //Initialize the layout to inflate the dynamic view
        caldaylayout = (LinearLayout) findViewById(R.id.calView);
         
        Bundle bundle;
        try {
        	// A missing or malformed extra falls into the empty catch below. initMp and the date
        	// setup run only when extras are present.
        	bundle = getIntent().getExtras();
        	if(bundle!=null) {
        		//Extract distinct values from activities by implementing Bundle Objects
        		//get the before destroy date value for initialize the daily view calendar.
        		if (bundle.getString("DATE_BEFORE_DESTROY") != null)
        		{
        			bunDate = bundle.getString("DATE_BEFORE_DESTROY");
        		}
        		else
        		{
        			bunDate = bundle.getString("DAY_VIEW_DATE"); 
        		}
        		
        		// convert the date string and assign to the Present year, date and month.
        		presentYear = Integer.parseInt(bunDate.substring(0, 4));
        		// The date string is yyyyMMdd; Calendar months are 0-based, hence the -1.
        		presentMonth = Integer.parseInt(bunDate.substring(4, 6)) -1;
        		presentDate = Integer.parseInt(bunDate.substring(6, 8));
        		//Initialize the todat date to calendar
        		calendar.set(presentYear, presentMonth, presentDate);
        		tcalendar.set(presentYear, presentMonth, presentDate);  
        		//starts initialize Popup View
            	initMp();
        		if (bundle.getString("FROM_SCREEN")!=null && bundle.getString("FROM_SCREEN").equals("DAY")) {
        			fromDay = true;
        		}
        		else {
        			fromDay = false;
        		}
        	}        	
        }
        catch(Exception e)
		{
		}
		
        // The progress screen stays up until the load thread calls finishActivity. Events are read
        // from tcalendar's date, and only then does initWeekView set the window and header.
        Intent i = new Intent(CalendarWeekView.this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",getString(R.string.fetching_calendar_dayview_data));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, WEEK_PROGRESS_BAR);		
		
		new Thread(){
			public void run()
			{
				getCurrentWeekEvents(fromDay);
				initWeekView();
				finishActivity(WEEK_PROGRESS_BAR);
			}
		}.start();
		
		demoview= new DemoView(getApplication());
		demoview.setBackgroundColor(Color.WHITE);
       
        caldaylayout.addView(demoview);    
              
    }	
	//call the view class to draw the all cells row and the column at the each Layout view
	DemoView demoview;
	//call the view class to draw the all cells row and the column at the each Layout view
	private class DemoView extends View { 		
		
		public DemoView(Context context) {
			super(context);
		} 
		
		@Override
		protected void onDraw(Canvas canvas) {
		super.onDraw(canvas); 
		//Initialize the server id, when we swipe these value should be cleared 			
		mpopServerID = null;
		
		try {
		//Create paint object to create lines and background
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL); 
		
			//Set the Time with HoursLimit 
			tcalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), upHoursLimit, 0);
        
        	//find the last sunday before today or today
        	int dayofweek = tcalendar.get(Calendar.DAY_OF_WEEK); 
            // Column 0 must be Sunday; tcalendar keeps upHoursLimit as its hour while it walks
            // back.
            while (dayofweek!=Calendar.SUNDAY) {
            	tcalendar.add(Calendar.DATE, -1);
            	dayofweek = tcalendar.get(Calendar.DAY_OF_WEEK);	
            }
            
            // The measured view size drives the layout. The 40 px left strip (dtHdr) holds hour
            // labels and the rest is split into 7 day columns, e.g. 320 px wide gives (320 - 40) /
            // 7 = 40 px per column.
            width = getMeasuredWidth();
        	height = getMeasuredHeight();  
                      		  		
        	//create variable for storing the height and width of the cell 
    		float cellWidth = ((float) width - dtHdr)/7;
    		if(getscrOrientation() == Configuration.ORIENTATION_PORTRAIT)
        	{
    			hrDiv = 11;
        	}
        	else 
        	{
        		hrDiv = 9;          		
        	}          	
    	    
    	    // Portrait shows 11 hour rows and landscape 9, the same counts initWeekView sets
    	    // between the hour limits. A 480 px tall view gives (480 - 45) / 11 ≈ 39.5 px per
    	    // hour.
    	    float cellHeight = ((float) height - weekHdr)/hrDiv;
    		
    		//Filling the side bar color
    		paint.setAntiAlias(true);
    		paint.setColor(Color.rgb(240, 248, 255));          
    		canvas.drawRect(0, weekHdr, dtHdr, height, paint);			
    			
    		//Initialize week title       
            RectF r = new RectF();
            // The top 27 px hold the title bar; the strip from 27 to 45 px holds the day labels.
            r.left = 0;
            r.right = width;
            r.top = 0;
            r.bottom = (float)weekHdr*1.8f/3;
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bluebar), null, r, paint);
            
            //Initialize week title left arrow
            r.left = 10;
            // Arrows sit at x 10–50 and width-50 to width-10 inside the 27 px title bar (weekHdr ×
            // 1.8 / 3); onSingleTapUp uses wider tap zones.
            r.top = 2;
            r.right = 50;
            r.bottom = (float)weekHdr*1.8f/3-2;
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrowleft), null, r, paint);
            
            //Initialize week title right arrow
            r.left = width-50;
            r.top = 2;
            r.right = width-10;
            r.bottom = (float)weekHdr*1.8f/3-2;
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrowright), null, r, paint);
            
            paint.setColor(Color.WHITE);          
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            float smallTextSize = (float) ((paint.getTextSize() - 1) * (getResources().getDisplayMetrics().density));
            
            paint.setTextSize(14f);
            
            //display week title text
            paint.setAntiAlias(true);
            paint.setTextAlign(Align.CENTER);
            canvas.drawText(weekMonthLabel, width/2, 20, paint);
            //reset the paint
            paint.setTextAlign(Align.LEFT);
            paint.setAntiAlias(false);
          
            //Month Info display Rectangular background color
            paint.setColor(Color.rgb(115,24,24)); 
            canvas.drawRect(0,((float)weekHdr*1.8f)/3, width, weekHdr, paint);
            // hourNow is a field; durationExtends reads it during this pass.
            hourNow = 0;                    	    	            
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			for (int i = 0; i < 7; i++) {
				  paint.setTypeface(Typeface.DEFAULT_BOLD);
				  paint.setStyle(Paint.Style.FILL);
				  
		          // Initialize focus when user Press
		          if(dxMove == i) {
		        	  // dxMove is the focused column, 0 being Sunday.
		        	  paint.setColor(Color.BLACK);
		        	  canvas.drawRect(dtHdr+(i*cellWidth+0.5f), ((float)weekHdr*1.8f)/3, (i*cellWidth)+dtHdr+cellWidth-0.5f, weekHdr, paint);
		          }
		          float separator = (float) (((i*cellWidth)+dtHdr+cellWidth-0.5f)-((i*cellWidth+0.5f)+dtHdr))/4;	          
		          paint.setColor(Color.WHITE);
		        
		          paint.setAntiAlias(true);
		          paint.setTextSize(12f);
		          int endposM;
		          //if orientation is portrait, the width of column is limited.
		          if(getscrOrientation() == Configuration.ORIENTATION_PORTRAIT)
		          {
		        	    weekFontSize = paint.getTextSize();          	  		        	    
			        	paint.setTextSize(weekFontSize);
			        // Initialize weekLabel and drawdate
				        canvas.drawText(new StringBuilder().append(EASConstants.weekLabel[i]).append(Integer.toString(drawdate[i])).toString(),
				        		(i*(1+cellWidth))+dtHdr, weekHdr-5, paint);
				        endposM = 1;
				        paint.setTextSize(weekFontSize);
		          } 
				  else 
				    {
					  //print the weekLabel and date
					  canvas.drawText(new StringBuilder().append(EASConstants.weekLabel[i]).append(Integer.toString(drawdate[i])).toString(), (i*cellWidth)+dtHdr, weekHdr-5, paint);
					  endposM = 2;
				    }
		          
		          paint.setAntiAlias(false);
		          paint.setStyle(Paint.Style.FILL);
		          paint.setColor(Color.LTGRAY);	          
		          //store the date as yyyyMMdd string to go to current day list
                  tmp = "";
                  // The column date as yyyyMMdd, stored per cell in iPosition and parsed back by
                  // substring(0,4), (4,6) and (6,8) in the touch handlers.
                  tmp = Integer.toString(tcalendar.get(Calendar.YEAR));
                  if(tcalendar.get(Calendar.MONTH)+1 < 10) {
                  	tmp+="0";
                  }
                  tmp += Integer.toString(tcalendar.get(Calendar.MONTH)+1);
                  if(tcalendar.get(Calendar.DAY_OF_MONTH) < 10) {
                  	tmp+="0";
                  }
                  tmp += Integer.toString(tcalendar.get(Calendar.DAY_OF_MONTH));
                  log("tmp ---> " + tmp);
                  //Draw the separate row line for Date column
		          if(i != 0) {
		        	  canvas.drawLine(dtHdr+i*cellWidth, weekHdr, 
		        			  dtHdr+i*cellWidth,height , paint);
		          }
		          
		          //get events by current week   
		          if(refreshBuffer)
		          {
		        	  // Runs once per column while tcalendar is on that day. It fills that day's
		        	  // weekCurrentBuffer rows and weekCellSize before the hour rows below read
		        	  // them.
		        	  fillEventsBuffer(); 
		          }         	        	          	    	    		          		        
		          //Initialize the rectangle color
		          for (int pnt = 0; pnt < hrDiv; pnt++) {
		        	  
					  boolean printonce = false;
					  int otherevents = 0;
					  RectF countrect = new RectF();
					  float xf = -1f;
					  float yf = -1f; 
					  //hour now in calendar object
					  hourNow = upHoursLimit + pnt;
					  
					  if(hourNow ==  calendar.get(Calendar.HOUR_OF_DAY)) 
					   {
		        	    	paint.setStyle(Paint.Style.FILL); 
		        	    	paint.setColor(Color.BLACK);	  		        	    	
		        	    	canvas.drawRect(0,(pnt*cellHeight)+weekHdr, dtHdr,(pnt*cellHeight)+weekHdr+cellHeight, paint);
		        	    	paint.setStyle(Paint.Style.FILL); 
		        	    	paint.setColor(Color.WHITE);	        	    	
		              }
		             else 
		             {
		            	paint.setStyle(Paint.Style.FILL); 
		        	    paint.setColor(Color.rgb(70, 130, 180));
		             }
					  
		        	 //Initialize hour text
        	         paint.setTypeface(Typeface.DEFAULT_BOLD);        	         
        	         
        	         //get the paint value and set the hour text
        	         smallTextSize = paint.getTextSize();
        	         paint.setTextSize(smallTextSize);
					  
					  paint.setAntiAlias(true);
					  String AMPM;
					  if(hourNow < 12) {
						  AMPM = new StringBuilder().append(EASConstants.hoursLabel[hourNow]).append(" AM").toString();
					  }
					  else {
						  AMPM = new StringBuilder().append(EASConstants.hoursLabel[hourNow]).append(" PM").toString();
					  }	
        	          // Five-character hour labels start at x = 3, shorter ones at x = 6.
        	          if (AMPM.length() == 5)
                      {
        	        	  canvas.drawText(AMPM, 3, (pnt*cellHeight)+weekHdr+(float)cellHeight/2, paint);
                      }
                      else
                      {
                    	  canvas.drawText(AMPM, 6, (pnt*cellHeight)+weekHdr+(float)cellHeight/2, paint);
                      }
	       			
	       			  //Resetting paint
	       			  paint.setAntiAlias(false);
	       			  paint.setTextSize(smallTextSize);

		          //Highlight the selected hour of the selected day
		          if(hourNow ==  calendar.get(Calendar.HOUR_OF_DAY))		 
		          {		        	  
		        	  paint.setStyle(Paint.Style.FILL);
		        	  paint.setColor(Color.rgb(255,215,0));
		        	  paint.setAlpha(50); //filling alpha level
		        	  
		        	  float startPosY = (calendar.get(Calendar.DAY_OF_WEEK)-1)*cellWidth+0.5f;		        	  
		        	  canvas.drawRect(dtHdr+startPosY, (pnt*cellHeight)+weekHdr, (calendar.get(Calendar.DAY_OF_WEEK)-1)*cellWidth+0.5f+dtHdr+cellWidth, (pnt*cellHeight)+weekHdr+cellHeight, paint);
		        	  
		        	  //Thin grey outline
		        	  paint.setStyle(Paint.Style.STROKE);
		        	  paint.setColor(Color.DKGRAY);
		        	  paint.setAlpha(100); //stroke alpha level
		        	  startPosY = (calendar.get(Calendar.DAY_OF_WEEK)-1)*cellWidth+0.5f;		        	  
		        	  canvas.drawRect(dtHdr+startPosY, (pnt*cellHeight)+weekHdr, (calendar.get(Calendar.DAY_OF_WEEK)-1)*cellWidth+0.5f+dtHdr+cellWidth, (pnt*cellHeight)+weekHdr+cellHeight, paint);
		        	  paint.setStyle(Paint.Style.FILL);
		         }
		          
		          //Initialize hour column details
		          iPosition[i][hourNow][0] = Float.toString(i*cellWidth+dtHdr); //startpos
		          iPosition[i][hourNow][1] = Float.toString(i*cellWidth+dtHdr+cellWidth); //endpos
		          iPosition[i][hourNow][2] = tmp; //date string
		          // Top and bottom are stored 20 px below the drawn row. onLongPress and
		          // onSingleTapUp compare raw touch coordinates against these values, and
		          // iEventPosition uses the same 20 px shift, so both must change together.
		          iPosition[i][hourNow][3] = Float.toString(((pnt*cellHeight)+weekHdr)+20f); //cellTop
		          iPosition[i][hourNow][4] = Float.toString(((pnt*cellHeight)+cellHeight)+weekHdr+20f); //cellBottom
		          
                  //draw sunday color and line
		          if(tcalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) 
		          {		
		        	  // Only column 0 is on a Sunday. This draws each hour's bottom line across
		        	  // all seven columns at once.
		        	  paint.setColor(Color.rgb(176, 196, 222));	        			        	  
		        	  canvas.drawLine(dtHdr,(pnt*cellHeight)+cellHeight+weekHdr, width, (pnt*cellHeight)+cellHeight+weekHdr, paint);
		          }
                    	
		          // Buffers have 8 rows so that DAY_OF_WEEK (1 Sunday … 7 Saturday) indexes them
		          // directly; row 0 is not used.
		          int dwk;
		          dwk = tcalendar.get(Calendar.DAY_OF_WEEK);
		          	          			          	    					               				
		          if(weekCellSize[dwk] > 0)
		          {
		        	  // Each column is split evenly among the day's slots, e.g. a 40 px column
		        	  // with 4 slots gives 10 px per entry. With zero slots eventSize keeps its
		        	  // previous value, but then no entry is drawn.
		        	  eventSize = (cellWidth/weekCellSize[dwk]);
		          }
		          
		           startPos = (i*cellWidth+0.5f+dtHdr);
		           float textx = (i*cellWidth+0.5f+dtHdr);
		           
		           endPos = startPos + eventSize;
		           //Loop for creating Events name with dynamic height
		           for (int a = 0; a < weekCellSize[dwk]; a++)
		           {
		        	   	//Initialize text null.
		        	    text = null;
		        	    //get text from buffer
		        	    text = weekCurrentBuffer[dwk][hourNow][a];
		        	    
		        	    if(text != null) {
		        	    
			        	    log("___text____ " + text);
			        	    details = text.split("\u001D");			        	    
		        		        	    				
		        		//For double High Event with endPos Not equal to event_duration	
			        	  if(refreshBuffer)
				          {
			        		  // isExtendible is recomputed only on refresh passes; key-driven
			        		  // redraws reuse the stored flag. durationExtends reads the hourNow
			        		  // field and tcalendar's day of month. It must therefore run after
			        		  // hourNow is set for this row and while tcalendar is on this
			        		  // column's day.
			        		  isExtendible[dwk][hourNow][a] = durationExtends(details[0]);
				          }
			        	//Double event {Z 10:00-10:45}
			        	if(details.length == 3)
			        	{			        	 
	        			  //If Double event not next day continuous event should finish with eventHours
			        	  if(isExtendible[dwk][hourNow][a]==false)
			        	  {
			        		 //End time minutes, MIN
		        			 eMins = Integer.parseInt(details[1]);
		        			 
		        			 //30 minutes -> then make height to half
		        			 if(eMins > 0 && eMins <= 30)
		        			 {
		        				 // Duration entry ending in this hour with an end minute of 1 to
		        				 // 30: only the top half of the cell is used, and its touch area
		        				 // ends at cellHeight/2. An end minute of 0 or above 30 takes the
		        				 // full cell. So does any entry that continues into the next hour.
		        				 paint.setStyle(Paint.Style.FILL);
			        			 
			        			 // Orange marks the selected event (sidMatch) only in the column
			        			 // of the selected date. Drawing it records mpopServerID so the
			        			 // popup opens after the pass. The cell navigation methods set
			        			 // sidMatch to "nullnodata" when nothing is selected.
			        			 if(details[0].equals(sidMatch) && tcalendar.get(Calendar.DATE) == calendar.get(Calendar.DATE) )
			        			 {		        				
			        				 mpopServerID = sidMatch;	
			        				 paint.setColor(Color.rgb(255,165,0));
				        		 }
			        			 //final event draw the event status color			        			 
			        			 else if(Integer.parseInt(details[2]) == 0){
					        		  //pending color
					        		 paint.setColor(Color.rgb(100, 149, 237));
					        	 }else {
					        		  //Accepted color
					        		 paint.setColor(Color.rgb(60,179,113));
					        	 }	
			        			 
			        		  
			        			  if(refreshBuffer)
						          {
						        	  //check is it first element in bean array
						        	  if(iEventPosition[i][hourNow] == null)
						        	  {
						        		  // iEventPosition entries are
						        		  // "left&right&top&bottom&serverId". Several entries in
						        		  // one hour are joined with "~", and getServerIdByPixels
						        		  // splits them back in that order. The right edge is
						        		  // reduced by endposM: 1 in portrait, 2 in landscape.
						        		  iEventPosition[i][hourNow] = new StringBuilder()
								    		.append(Float.toString(startPos)).append("&").append(Float.toString(endPos-endposM)).append("&")
									    	.append(Float.toString((pnt*cellHeight)+weekHdr+(float)20)).append("&").append(Float.toString((pnt*cellHeight)+(float)cellHeight/2+weekHdr+(float)20)).append("&").
									    	append(details[0]).toString();		        				    	  
						        	  }
						        	  else
						        	  {
						        		  iEventPosition[i][hourNow] += new StringBuilder()
						        	  .append("~").append(Float.toString(startPos)).append("&").append(Float.toString(endPos-endposM)).append("&")
							    	 		.append(Float.toString((pnt*cellHeight)+weekHdr+(float)20)).append("&").append(Float.toString((pnt*cellHeight)+(float)cellHeight/2+weekHdr+(float)20)).append("&").
							    	 			append(details[0]).toString();
						        	  }
						          }
		        			 }
		        			 //After 30 minutes -> make full height
		        			 else
		        			 {
		        				 paint.setStyle(Paint.Style.FILL);
			        			 
			        			 if(details[0].equals(sidMatch) && tcalendar.get(Calendar.DATE) == calendar.get(Calendar.DATE) )
			        			 {
			        				 mpopServerID = sidMatch;
				        			 paint.setColor(Color.rgb(255,165,0));
				        		 }
			        			 //final event draw the event status color
			        			 else if(Integer.parseInt(details[2]) == 0){
					        		  //pending color
					        		 paint.setColor(Color.rgb(100, 149, 237));
					        	 }
			        			 else {
					        		  //Accepted color
					        		 paint.setColor(Color.rgb(60,179,113));
					        	 }
			        			   			        			 
			        			 //kept for the draw events on Activity
				        		 if(refreshBuffer)
						          {
				        			//check is it first element in bean array
						        	  if(iEventPosition[i][hourNow] == null)
						        	  {
						        	  // The touch area of a full-height last hour ends 2 px above
						        	  // the cell bottom (weekHdr - 2).
						        	  iEventPosition[i][hourNow] = new StringBuilder()
								    .append(Float.toString(startPos)).append("&").append(Float.toString(endPos-endposM)).append("&")
									    	.append(Float.toString((pnt*cellHeight)+weekHdr+(float)20)).append("&").append(Float.toString(((pnt*cellHeight)+cellHeight+(weekHdr-2))+(float)20)).append("&").
									    	append(details[0]).toString();
						        	  }
						        	  else
						        	  {
						        		  iEventPosition[i][hourNow] += new StringBuilder()
						        	  .append("~").append(Float.toString(startPos)).append("&").append(Float.toString(endPos-endposM)).append("&")
							    	 		.append(Float.toString((pnt*cellHeight)+weekHdr+(float)20)).append("&").append(Float.toString(((pnt*cellHeight)+cellHeight+(weekHdr-2))+(float)20)).append("&").
							    	 			append(details[0]).toString();
						        	  }
						          }
		        			 } 			        		   			        			   			       		  
					       }         		  
	        			  //next occurrence of a double event
			        	  else
			        	  {			        	 
	        				// The entry continues into the next hour, so it takes the whole cell.
	        				// A status of 0 uses the tentative color here instead of the pending
	        				// one.
	        				paint.setStyle(Paint.Style.FILL);
		        			
	        				if(details[0].equals(sidMatch) && tcalendar.get(Calendar.DATE) == calendar.get(Calendar.DATE))
		        			{
	        					mpopServerID = sidMatch;
		        				paint.setColor(Color.rgb(255,165,0));
		        			}
	        				//final event draw the event status color
		        			else if(Integer.parseInt(details[2]) == 0) {
		        				//Tentative color
		        				paint.setColor(Color.rgb(233,226,166));
		        			}
		        			else{
		        				//Accepted color
		        				paint.setColor(Color.rgb(60,179,113));
		        			}
	        				
	        				if(refreshBuffer)
					          {
	        			 		//check is it first element in bean array
					        	  if(iEventPosition[i][hourNow] == null)
					        	  {
			        			  iEventPosition[i][hourNow] = new StringBuilder()
					    .append(Float.toString(startPos)).append("&").append(Float.toString(endPos-endposM)).append("&")
						    	.append(Float.toString((pnt*cellHeight)+weekHdr+(float)20)).append("&").append(Float.toString(((pnt*cellHeight)+cellHeight+weekHdr)+(float)20)).append("&").
						    	append(details[0]).toString();
					        	  }
					        	  else
					        	  {
					        		  iEventPosition[i][hourNow] += new StringBuilder()
					        	  .append("~").append(Float.toString(startPos)).append("&").append(Float.toString(endPos-endposM)).append("&")
						    	 		.append(Float.toString((pnt*cellHeight)+weekHdr+(float)20)).append("&").append(Float.toString(((pnt*cellHeight)+cellHeight+weekHdr)+(float)20)).append("&").
						    	 			append(details[0]).toString();
					        	  }
					          }
	        				
			        	  }
				        	  
		                }		            	  
		            	
		                 //12-hour time Event with endPos Not equal to event_duration		                	
		                else 
		                {
		                	//Height should be half for 30 minutes diffenence e.g: 10:00 to 10:30;
		                	//extract stringtoken for end time minutes 00 - 30 only;
		                	eMins = Integer.parseInt(details[3]);
		                	stMins = Integer.parseInt(details[1]);		                	
		                	// Plain event: an end minute of 1 to 30 with no continuation gives the
		                	// top half. Otherwise a start minute of 30 or more gives the bottom
		                	// half, and anything else the full cell. Example: 10:00–10:30 is top
		                	// half; 10:45–11:00 is bottom half.
		                	if(eMins > 0 && eMins <= 30 && isExtendible[dwk][hourNow][a] == false)
		        			{
		        				cellTop = (pnt*cellHeight)+weekHdr;		        					        					        					        					        			
		        				cellBottom = (pnt*cellHeight)+(float)cellHeight/2+weekHdr;
		        			}
		        			
		                	else if(stMins >= 30)
		                	{
		                		cellTop = (pnt*cellHeight)+(float)cellHeight/2+weekHdr;
		                		cellBottom = (pnt*cellHeight)+cellHeight+weekHdr;
		                	}
		        			else
		        			{
		        				cellTop = (pnt*cellHeight)+weekHdr;
		        				cellBottom = (pnt*cellHeight)+cellHeight+weekHdr;		        				 		        			    		        				 
		        			}	
		        			
		        			paint.setStyle(Paint.Style.FILL);
		        			
		        			if(details[0].equals(sidMatch) && tcalendar.get(Calendar.DATE) == calendar.get(Calendar.DATE) )
		        			{	
		        				mpopServerID = sidMatch;
		        				paint.setColor(Color.rgb(255,165,0));
			        		}
		        			//final event draw the event status color
			        		else if(Integer.parseInt(details[2]) == 0)
			        		{
			        			 //pending color
			        			 paint.setColor(Color.rgb(100, 149, 237));
			        		}
		        			else 
			        		  {
			        			  //Accepted color
			        			 paint.setColor(Color.rgb(60,179,113));
			        		  }
		        			
		        			log("startPos" + startPos);
		        			log("cellTop" + cellTop);		    			 			    			 			    			 
		        			log("endPos" + endPos);
		        			log("endposM" + endposM);
		        			log("cellBottom"+cellBottom);
		        			
		        			//Writing Events Title		        			
		        			//Set the text to Black color
			        		int pc = paint.getColor();
			        		float ps = paint.getTextSize();
			        		paint.setColor(Color.BLACK);
			        		paint.setTextSize(12f);
			        		paint.setTypeface(Typeface.DEFAULT_BOLD);
			        		paint.setAntiAlias(true);
			        		String subject = details[4];		        		
			        		
			        		try {
			        			log("s subject " + subject);
			        			log("endPos  " + endPos);
			        			log("textx  " + textx);
			        			log("startPos" + startPos);		        			
			        		
			        			//Truncate the subject if it is wider than the column 
			        			if(paint.measureText(subject) > cellWidth - 12)
			        			{			        			
			        				subject = subject.substring(0, paint.breakText(subject, true, cellWidth-12, null));
			        				subject = new StringBuilder().append(subject).append("..").toString();
			        			}
			        		}
			        		catch(Exception e){
			        		}
			        							        		
			        		// Only the first plain event of an hour gets its subject, drawn at
			        		// cellTop + 20. Each further one repaints a white "(+n)" badge 35 px
			        		// below the first one's top, so the last badge shows the total extra
			        		// count. Both the count and printonce reset for every hour row.
			        		if(printonce==false)
			        		{
			        			printonce=true;
			        			xf = textx + 7;
			    	      		yf = cellTop + 35;
			        			canvas.drawText(subject, textx + 7, cellTop + 20, paint);		        				
			        		}
			        		else
			        		{		        			
			        			otherevents ++;
			        			String c = "(+"+otherevents+")";
			        			paint.setStyle(Paint.Style.FILL);
			        			paint.setColor(Color.WHITE);
			        			countrect.left = xf -2;
			        			countrect.right = paint.measureText(c) + xf + 5;
			        			countrect.top = yf - 10;
			        			countrect.bottom = yf+5;			        			
			        			log("c---->" + c);
			        			log("countrect.left " + countrect.left);
				    	 	    log("countrect.right " + countrect.right);
				    	 	    log("countrect.top " + countrect.top);
				    	 	    log("countrect.bottom " + countrect.bottom);	    	 	
			        			paint.setAntiAlias(true);
			        			canvas.drawRect(countrect, paint);
			        		    paint.setColor(Color.BLACK);
			        		    paint.setTextSize(12f);
			        		    paint.setTypeface(Typeface.DEFAULT_BOLD);
			        			canvas.drawText(c, xf, yf, paint);
			        		}		        			
			        		
			        		paint.setColor(pc);
			        		paint.setTextSize(ps);
			        		paint.setAntiAlias(false);
			        		  
		        			//kept for the jump events on Activity
			        		  if(refreshBuffer)
					          {
			        			  //check is it first element in bean array
					        	  if(iEventPosition[i][hourNow] == null)
					        	  {
					        		  iEventPosition[i][hourNow] = new StringBuilder()
							    		.append(Float.toString(startPos)).append("&").append(Float.toString(endPos-endposM)).append("&")
								    	.append(Float.toString((cellTop)+20)).append("&").append(Float.toString((cellBottom)+20)).append("&").
								    	append(details[0]).toString();
					        	  }
				        	  else
				        	  {
				        		  iEventPosition[i][hourNow] += new StringBuilder()
				        	  		.append("~").append(Float.toString(startPos)).append("&").append(Float.toString(endPos-endposM)).append("&")
					    	 		.append(Float.toString((cellTop)+20)).append("&").append(Float.toString((cellBottom)+20)).append("&").
					    	 				append(details[0]).toString();
				        	  }
					          }
		            	 }
		            	}
		            
		             // Slots advance by eventSize whether or not they held text, so an entry's
		             // horizontal position always follows its slot index.
		             startPos = endPos;
		             endPos = endPos+eventSize;
		             
		             details = null;		         	 
		           }
		          
		          
		          }		         
		          
		          // tcalendar starts on Sunday and advances one day per column, so column i is
		          // Sunday + i.
		          tcalendar.add(Calendar.DATE, 1);	          
			  }
			
			//Show the bubble popup for the selected event
			if(mpopServerID != null && mpopServerID != "" && !mpopServerID.equals("null")) {
				getEventBeanFromDB();
		    	updateEventDetails();					
			}						
		}
		catch(Exception e) {
		}
					
		// Re-enables key navigation once this pass is done.
		scrollActive = true;
		
		}	
	}
		
	//onPause() when back button key is pressed from event list
	@Override
	protected void onPause() {
		
		super.onPause();
		
		//true for unregister for receiver and isFinishing check work for remote wipe
		isFinish = isFinishing();
		
        //closing the popup view for bubble event
		if(mPopup != null) {
			try {
				mPopup.dismiss();					
			} catch(Exception e) {}
		}
        
		//boolean variable for pin entry from Pause function
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		// Time of the pause; pause() compares the elapsed time against the account timeout.
		pauseTimeout = cal.getTimeInMillis();
		
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		try
		{
			unregisterReceiver(mWipeReceiver);
		}
		catch(Exception e)
		{}
	}
	
	protected void onResume() {
		super.onResume();
		
		// The unregister calls elsewhere are wrapped because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		
		//Registering for SCREEN_ON state
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		
		//Registration for SCREEN_OFF state
		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter);
								
		// flgOnPause is set in onPause and cleared in onCreate and onActivityResult.
		// onActivityResult runs before onResume, so returning from this screen's own child
		// activities skips the PIN check. Any other return runs pause().
		if(EASSync.flgOnPause) {
        	EASSync.flgOnPause = false;
    	
        	pause();
		}
				
	}
	
	//Flag variable whether event screen is on or off
	private boolean flgScreen = false;
	
	//pauseTimeStamp variable to  compare the time
	private long pauseTimeout = 0;	
	
	//To unregister for the SCREEN state when app destroy
	protected void onDestroy() {
		//check finish for isFinishing to check is it remote wipe or not.
		if (isFinish == false)
		{	
			StringUtil.flgInsideApp = false;			
		}
		
		super.onDestroy();	
		
		//unregister screen on/off receiver
		try
		{
			unregisterReceiver(mReceiver);
		}
		catch(Exception e)
		{}
		
		super.onDestroy();
		
		/**
		 * Store the selected date for next time week view activity
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// The selected date is saved as yyyyMMdd on this activity's intent; onCreate prefers
		// DATE_BEFORE_DESTROY over DAY_VIEW_DATE.
		getIntent().putExtra("DATE_BEFORE_DESTROY", sdf.format(calendar.getTime()));
	}

	//Broadcast Receiver used for work on UI where Events needed to be handled only on the device screen is on 
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {			
			String action = intent.getAction();
			if (action.equals (Intent.ACTION_SCREEN_OFF))
			{
				flgScreen = true;				
			}
			else if (action.equals(Intent.ACTION_SCREEN_ON))
			{
				flgScreen = false;
			}
		}
	};
	
	//Broadcast Receiver closing the screen on remote wipe
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp = false;
			if (EASSync.iMenuCounter == 3)
			{
				EASSync.iMenuCounter = 1;
			}
		}
	};
		
	//Touch listener
	@Override
	public boolean onTouchEvent(MotionEvent ev) {		
		return gestureScanner.onTouchEvent(ev);
	}
	
	//Key navigation through the week cells
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Navigation keys go to super while scrollActive is false. onDraw sets it back to true
		// only after a full pass, so the previous move is painted before the next is taken.
		if(!scrollActive)
		{
			return super.onKeyDown(keyCode, event);
		}
		
		// Key moves reuse the current layout. Only the branches that reload the buffers set
		// refreshBuffer back to true.
		refreshBuffer = false;
		hrofDay = calendar.get(Calendar.HOUR_OF_DAY);
		
		if(mPopup.isShowing()) {
			mPopup.dismiss();
		}
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			try
			{
				unregisterReceiver(mReceiver);
			}
			catch(Exception e)
			{}
			// Back clears the shared event list; super.onKeyDown at the end handles the key
			// itself.
			CalendarUtil.events = null;
			finishActivity(9);
		}
		else if(keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER)
		{
			if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			{
				// The last visible hour is loHoursLimit - 1; inside the window the selection just
				// moves down one hour.
				if(hrofDay < loHoursLimit - 1)
				{
					scrollActive = false;
					calendar.add(Calendar.HOUR, 1);
					evNow = 0;
					cellnavUpDown();
					demoview.invalidate();
				}
				else if(hrofDay >= loHoursLimit - 1 && loHoursLimit <= 23)
				{
					// At the bottom edge the window scrolls down one hour and the buffers are
					// rebuilt. The progress screen (REFRESH_BAR) stays up until the thread calls
					// finishActivity. loHoursLimit <= 23 keeps the last visible hour at or below
					// 23.
					scrollActive = false;
					Intent i = new Intent(curContxt, ProgressView.class);
					i.putExtra("PROGRESSBAR_LABEL",getString(R.string.fetching_calendar_dayview_data));
					i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
					startActivityForResult(i, REFRESH_BAR);
					
					//thread for next hour buffer loading
					new Thread(){
						public void run()
						{
							calendar.add(Calendar.HOUR, 1);
							
							// Every reload allocates fresh arrays and sets refreshBuffer before
							// the redraw is posted. The next onDraw then rebuilds slots,
							// continuation flags and touch bounds.
							weekCurrentBuffer = new String[8][25][25];
							
							//initialize expendible array
							isExtendible = new boolean[8][25][25];
							
							//initializing event postion
							iEventPosition = new String[8][24];
							
							refreshBuffer = true;
							
							loHoursLimit++;
							upHoursLimit++;
							
							evNow = 0;
							cellnavUpDown();
							
							demoview.postInvalidate();
							finishActivity(REFRESH_BAR);
						}
					}.start();
				}
				lastKey = "down";
			}
			else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				scrollActive = false;
				if(evNow == -2)
				{
					// evNow -2 means no slot chosen yet: left starts from the day's last slot,
					// right from slot 0.
					evNow = weekCellSize[calendar.get(Calendar.DAY_OF_WEEK)];
				}
				cellNavLeft();
				
				//moved before the first day of the week -> load previous week
				if(dxMove < 0)
				{
					scrollActive = false;
					Intent i = new Intent(curContxt, ProgressView.class);
					i.putExtra("PROGRESSBAR_LABEL",getString(R.string.fetching_calendar_dayview_data));
					i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
					startActivityForResult(i, REFRESH_BAR);
					
					new Thread(){
						public void run()
						{
							weekCurrentBuffer = new String[8][25][25];
							
							//initialize expendible array
							isExtendible = new boolean[8][25][25];
							
							//initializing event postion
							iEventPosition = new String[8][24];
							
							refreshBuffer = true;
							
							updateDateHeaderArray(calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR));
							
							// After loading the previous week, focus lands on its Saturday column
							// (6); after the next week, on Sunday (0).
							dxMove = 6;
							
							// getCurrentWeekEvents derives the week from tcalendar, so tcalendar
							// is copied from calendar first.
							tcalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
							getCurrentWeekEvents(false);
							
							demoview.postInvalidate();
							evNow = -2;
							finishActivity(REFRESH_BAR);
						}
					}.start();
				}
				else
				{
					demoview.invalidate();
				}
				lastKey = "left";
			}
			else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				scrollActive = false;
				if(evNow == -2)
				{
					evNow = 0;
				}
				cellNavRight();
				
				//moved after the last day of the week -> load next week
				if(dxMove > 6)
				{
					scrollActive = false;
					Intent i = new Intent(curContxt, ProgressView.class);
					i.putExtra("PROGRESSBAR_LABEL",getString(R.string.fetching_calendar_dayview_data));
					i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
					startActivityForResult(i, REFRESH_BAR);
					
					new Thread(){
						public void run()
						{
							weekCurrentBuffer = new String[8][25][25];
							
							//initialize expendible array
							isExtendible = new boolean[8][25][25];
							
							//initializing event postion
							iEventPosition = new String[8][24];
							
							refreshBuffer = true;
							
							updateDateHeaderArray(calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR));
							
							dxMove = 0;
							
							tcalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
							getCurrentWeekEvents(false);
							
							demoview.postInvalidate();
							evNow = 0;
							finishActivity(REFRESH_BAR);
						}
					}.start();
				}
				else
				{
					demoview.invalidate();
				}
				lastKey = "right";
			}
			else if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
			{
				// The first visible hour is upHoursLimit. At that edge the window scrolls up one
				// hour, but only while upHoursLimit is at least 1.
				if(hrofDay > upHoursLimit)
				{
					scrollActive = false;
					calendar.add(Calendar.HOUR, -1);
					evNow = 0;
					cellnavUpDown();
					demoview.invalidate();
				}
				else if(hrofDay >= upHoursLimit && upHoursLimit >= 1)
				{
					scrollActive = false;
					Intent i = new Intent(curContxt, ProgressView.class);
					i.putExtra("PROGRESSBAR_LABEL",getString(R.string.fetching_calendar_dayview_data));
					i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
					startActivityForResult(i, REFRESH_BAR);
					
					//thread for previous hour buffer loading
					new Thread(){
						public void run()
						{
							calendar.add(Calendar.HOUR, -1);
							
							weekCurrentBuffer = new String[8][25][25];
							
							//initialize expendible array
							isExtendible = new boolean[8][25][25];
							
							//initializing event postion
							iEventPosition = new String[8][24];
							
							refreshBuffer = true;
							
							loHoursLimit--;
							upHoursLimit--;
							
							demoview.postInvalidate();
							evNow = 0;
							cellnavUpDown();
							finishActivity(REFRESH_BAR);
						}
					}.start();
				}
				lastKey = "up";
			}
		}
		else if(mpopServerID != null && !mpopServerID.equals(""))
		{
			//open the selected event
			Intent iDispEvent = new Intent(curContxt, CalendarDayEventView.class);
			// Center or Enter opens the highlighted event when there is one; otherwise it opens
			// the day view at the selected hour.
			iDispEvent.putExtra("SELECTED_SERVERID", mpopServerID);
			iDispEvent.putExtra("SELECTED_DATE", calDate());
			iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
			startActivityForResult(iDispEvent, VIEW_EVENT);
		}
		else
		{
			//open the day view for the selected hour
			Intent iDayView = new Intent(curContxt, CalendarDayView.class);
			iDayView.putExtra("DAY_VIEW_DATE", calDate());
			iDayView.putExtra("DAY_VIEW_HOUR", calendar.get(Calendar.HOUR_OF_DAY));
			startActivity(iDayView);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	//navigate to the next event cell on the right
	public void cellNavRight()
	{
		if(lastKey.equals("left"))
		{
			evNow += 2;
			try
			{
				if(mPopup.isShowing()) {
					mPopup.dismiss();
				}
			}
			catch(Exception e)
			{}
		}
		
		if(evNow > weekCellSize[calendar.get(Calendar.DAY_OF_WEEK)])
		{
			try
			{
				if(mPopup.isShowing()) {
					mPopup.dismiss();
				}
			}
			catch(Exception e)
			{}
			evNow = 0;
			sidMatch = "nullnodata";
			calendar.add(Calendar.DATE, 1);
			dxMove++;
		}
		
		// Reads slots 0 to weekCellSize inclusive and stops at the first non-empty one; evNow ends
		// one past it.
		while(evNow <= weekCellSize[calendar.get(Calendar.DAY_OF_WEEK)])
		{
			String Ttext = weekCurrentBuffer[calendar.get(Calendar.DAY_OF_WEEK)][calendar.get(Calendar.HOUR_OF_DAY)][evNow];
			evNow++;
			if(Ttext == null)
			{
				continue;
			}
			String[] serverId = Ttext.split("\u001D");
			if(serverId[0] != null || serverId[0] != "")
			{
				sidMatch = serverId[0];
				break;
			}
		}
	}
	
	//navigate to the next event cell on the left
	public void cellNavLeft()
	{
		if(lastKey.equals("right"))
		{
			try
			{
				if(mPopup.isShowing()) {
					mPopup.dismiss();
				}
			}
			catch(Exception e)
			{}
			evNow -= 2;
		}
		
		if(evNow < 0)
		{
			try
			{
				if(mPopup.isShowing()) {
					mPopup.dismiss();
				}
			}
			catch(Exception e)
			{}
			refreshBuffer = true;
			sidMatch = "nullnodata";
			calendar.add(Calendar.DATE, -1);
			dxMove--;
			evNow = weekCellSize[calendar.get(Calendar.DAY_OF_WEEK)];
		}
		
		while(evNow > -1)
		{
			String Ttext = weekCurrentBuffer[calendar.get(Calendar.DAY_OF_WEEK)][calendar.get(Calendar.HOUR_OF_DAY)][evNow];
			evNow--;
			if(Ttext == null)
			{
				continue;
			}
			String[] serverId = Ttext.split("\u001D");
			if(serverId[0] != null || serverId[0] != "")
			{
				sidMatch = serverId[0];
				break;
			}
		}
	}
	
	//navigate through cells with up down arrow keys.
	public void cellnavUpDown()
	{
		lastKey = "";
		evNow = 0;
		sidMatch = "nullnodata";
		
		while(evNow <= weekCellSize[calendar.get(Calendar.DAY_OF_WEEK)])
		{
			String Ttext = weekCurrentBuffer[calendar.get(Calendar.DAY_OF_WEEK)][calendar.get(Calendar.HOUR_OF_DAY)][evNow];
			evNow++;
			if(Ttext == null)
			{
				try
				{
					if(mPopup.isShowing()) {
						mPopup.dismiss();
					}
				}
				catch(Exception e)
				{}
				continue;
			}
			String[] serverId = Ttext.split("\u001D");
			if(serverId[0] != null || serverId[0] != "")
			{
				sidMatch = serverId[0];
				break;
			}
		}
	}
	
	//When perform on Fling
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		try {
			
			// Horizontal flings of more than 120 px at over 200 px/s change the week: right to
			// left goes forward, left to right goes back.
			if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
			{	
				next();
			} 
			else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
			{			
				prev();
			}			
			//next Hour
			else if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) 
			{
				//Min/Max Hours difference
		  		hourDiff = loHoursLimit - upHoursLimit;	
				
				//check upperHour limit less than 22 for transforble to 24
				if(loHoursLimit <= 21)
				{
					//increase the upper & lower hour limit for next 3 event
					loHoursLimit = loHoursLimit+3;
					//reset upper limit for difference between upper & lower limit
					upHoursLimit = loHoursLimit - hourDiff;
					// Vertical flings shift the window 3 hours, keep its size and select the last
					// visible hour. Example: limits 8 and 19 (rows 8–18) become 11 and 22 (rows
					// 11–21). A second fling becomes 13 and 24 (rows 13–23).
					calendar.set(Calendar.HOUR_OF_DAY, loHoursLimit-1);
					
					weekCurrentBuffer = null;
					weekCurrentBuffer = new String[8][25][25];
					
					//initialize expendible array
					isExtendible = null;
					isExtendible = new boolean[8][25][25];
					
					//initializing event postion
					iEventPosition = null;
					iEventPosition = new String[8][24];
					
					refreshBuffer = true;
					
					evNow = 0;
					//navigate through cells with up down arrow keys.
					cellnavUpDown();
					
					demoview.invalidate();
				}
				
				//check upperHour limit higher than 21 but below 24  for transforble to 24
				else if(loHoursLimit > 21 && loHoursLimit < 24)
				{
					//increase the upper limit value to 24
					loHoursLimit = 24;					
					upHoursLimit = loHoursLimit - hourDiff;
					calendar.set(Calendar.HOUR_OF_DAY, loHoursLimit - 1);
					
					weekCurrentBuffer = null;
					weekCurrentBuffer = new String[8][25][25];
					
					//initialize expendible array
					isExtendible = null;
					isExtendible = new boolean[8][25][25];
					
					//initializing event postion
					iEventPosition = null;
					iEventPosition = new String[8][24];
					
					refreshBuffer = true;
					
					evNow = 0;
					//navigate through cells with up down arrow keys.
					cellnavUpDown();
					
					demoview.invalidate();
				}
				
			}
			
			//previous hour
			else if(e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				//Min/Hour difference
		  		hourDiff = loHoursLimit - upHoursLimit;	
				
				//check upper limit greater than equal to 3
				if(upHoursLimit >= 3)
				{			
					//decrease the upper limit for 3 hours				
					upHoursLimit = upHoursLimit - 3;
					//reset the lower limit for difference between upper & lower limit
					loHoursLimit = upHoursLimit +  hourDiff;
					
					// Flinging down selects the new first visible hour. From an upHoursLimit of 1
					// or 2 the window snaps to start at 0.
					calendar.set(Calendar.HOUR_OF_DAY, upHoursLimit);
					
					weekCurrentBuffer = null;
					weekCurrentBuffer = new String[8][25][25];
					
					//initialize expendible array
					isExtendible = null;
					isExtendible = new boolean[8][25][25];
					
					//initializing event postion
					iEventPosition = null;
					iEventPosition = new String[8][24];
					
					refreshBuffer = true;
					
					evNow = 0;
					
					//navigate through cells with up down arrow keys.
					cellnavUpDown();
					
					demoview.invalidate();	
				}
				//upper limit is greater than 0 but less than 3 then it goes
				//to the first hour of the day
				else if(upHoursLimit > 0 && upHoursLimit < 3)
				{
					upHoursLimit = 0;
					//reset the lower limit for difference between upper & lower limit
					loHoursLimit = upHoursLimit + hourDiff;
					
					calendar.set(Calendar.HOUR_OF_DAY, upHoursLimit);
					
					weekCurrentBuffer = null;
					weekCurrentBuffer = new String[8][25][25];
					
					//initialize expendible array
					isExtendible = null;			
					isExtendible = new boolean[8][25][25];
					
					//initializing event postion
					iEventPosition = null;
					iEventPosition = new String[8][24];
					
					refreshBuffer = true;
					
					evNow = 0;
					
					//navigate through cells with up down arrow keys.
					cellnavUpDown();
					
					demoview.invalidate();	
				}
			}
		} catch(Exception e) {}
	
		return false;
	}
	
	/**
	 * Shows the progress screen, then moves calendar 7 days in a worker thread, resets the buffers
	 * and reloads. It posts a redraw and closes the progress screen with
	 * finishActivity(REFRESH_BAR). evNow -2 drops any keyboard slot selection.
	 */
	private void next()
	{
		evNow = -2;
		
		Intent i = new Intent(curContxt, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",getString(R.string.fetching_calendar_dayview_data));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, REFRESH_BAR);
		
		//thread for next week buffer loading
		new Thread(){
			public void run()
			{
				calendar.add(Calendar.DATE, +7);
				
				weekCurrentBuffer = new String[8][24][24];
			
				//initialize expendible array
				isExtendible = new boolean[8][25][25];
			
				//initializing event postion
				iEventPosition = new String[8][24];
			
				refreshBuffer = true;
							    	     	 
				//update header Date label
				updateDateHeaderArray(calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR)); 														
 					
				/* read event details from calendar db*/											    
				tcalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
					    
 				getCurrentWeekEvents(false);
 							  				 							 
				demoview.postInvalidate();
				
				finishActivity(REFRESH_BAR);
			}
		}.start();
	}

	private void prev()
	{
			evNow = -2;
			Intent i = new Intent(curContxt, ProgressView.class);
			i.putExtra("PROGRESSBAR_LABEL",getString(R.string.fetching_calendar_dayview_data));
			i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
			startActivityForResult(i, REFRESH_BAR);
			new Thread(){
				public void run()
				{			
					calendar.add(Calendar.DATE, -7);	
					weekCurrentBuffer = new String[8][24][24];
						
					//initialize expendible array
					isExtendible = new boolean[8][25][25];
			
					//initializing event postion
					iEventPosition = new String[8][24];
  					
					refreshBuffer = true;
 										
					updateDateHeaderArray(calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR));
					
					//Initialize the tcalendar object from calendar
					tcalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
					//get the previous weeks event details					    
					getCurrentWeekEvents(false);
					
					//refresh the graphical calendar with recalculation of events 				
					demoview.postInvalidate();
					finishActivity(REFRESH_BAR);					
				}
		}.start();
	}
	
	//onSingle tap up and down
	@Override
	public boolean onDown(MotionEvent event) {
		return true;
	}

	//LongPress()	
	@Override
	public void onLongPress(MotionEvent e) {
		
		// doubleTrigger stops a second long press from opening another dialog. It is cleared when
		// the dialog is cancelled (choosing an item also cancels it) and in onActivityResult.
		if(doubleTrigger == false)
		{
			doubleTrigger = true;
			
			//options when an event is under the touch
			CharSequence[] editItems = {
		        "View", "Show Day", "New"};
			
			//options when no event is under the touch
			CharSequence[] addItems = {
		        "Show Day", "New"};
	 		
			float touchX = e.getX();
	    	float touchY = e.getY();
	    	    	
	    	//get the selected time and date, when want to create a new meeting
	    	for (int f = 0; f < 7; f++) {
	    		// Hours 0 to 23 are checked. The matching cell moves calendar to its date and hour
	    		// and keeps that hour for "New".
	    		for (int p = 0; p < 24; p++) {
	    			if(iPosition[f][p][0] != null) {	    		    	
	    		    	if(touchX >= Float.parseFloat(iPosition[f][p][0]) && touchX <= Float.parseFloat(iPosition[f][p][1]) 
	    		    			&& touchY >= Float.parseFloat(iPosition[f][p][3]) && touchY <= Float.parseFloat(iPosition[f][p][4])) {
	    		    		
	    		    		presentYear = Integer.parseInt(iPosition[f][p][2].substring(0, 4));
	    		    		presentMonth = Integer.parseInt(iPosition[f][p][2].substring(4, 6)) - 1;
	    		    		presentDate = Integer.parseInt(iPosition[f][p][2].substring(6, 8));
	    		    		iNew_event_pos = p;
	    		    		calendar.set(presentYear, presentMonth, presentDate);
	    		    		calendar.set(Calendar.HOUR_OF_DAY, p);
	    		    	}   
	    		   }
	    	   }
	    	}	    	
	    	
	    	//reset the day, month and present year which is reset from previous event
	    	presentYear = 0;
	    	presentMonth = 0;
	    	presentDate = 0;
	    	
	    	String serverid = getServerIdByPixels(touchX, touchY);
	    	// An empty id means no event under the touch, which leaves out "View".
	    	if(serverid.equals(""))
	    		showOnTouchDialog(addItems, serverid);
	    	else
	    		showOnTouchDialog(editItems, serverid);
	    	
	    	
		}
	}
	
	//Show the options dialog for the touched cell
  	private void showOnTouchDialog(final CharSequence[] items, final String servId)
  	{
  		AlertDialog.Builder builder = new AlertDialog.Builder(this);
   		
  		if (calendar.get(Calendar.HOUR_OF_DAY) > 11)
  		{
  			builder.setTitle(new StringBuilder().append(EASConstants.hoursLabel[calendar.get(Calendar.HOUR_OF_DAY)]).append(":00").append("pm").append(", ").append(EASConstants.conWeekLabel[calendar.get(Calendar.DAY_OF_WEEK)-1]).toString());
  		}
  		else
  		{
  			builder.setTitle(new StringBuilder().append(EASConstants.hoursLabel[calendar.get(Calendar.HOUR_OF_DAY)]).append(":00").append("am").append(", ").append(EASConstants.conWeekLabel[calendar.get(Calendar.DAY_OF_WEEK)-1]).toString());
  		}
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	dialog.cancel();
            	//call the required function
            	doRequiredAction(items[item], servId);
            }
        });
        AlertDialog alert = builder.create();
        alert.setOnCancelListener(cancelListener);
        alert.show();
  	}
  	
  	//On cancel listener
  	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {		
		@Override
		public void onCancel(DialogInterface arg0) {
			//cancelled
			doubleTrigger = false;
		}
	};
	
  	//Perform the option chosen in the touch dialog
	private void doRequiredAction(CharSequence option, String serId) {
		
		// Options are matched by their label text, so these strings must equal the ones built in
		// onLongPress.
		if(option.equals("View")) {
			Intent iDispEvent = new Intent(curContxt, CalendarDayEventView.class);
			iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
			iDispEvent.putExtra("SEARCH_SERVERID", serId);
			iDispEvent.putExtra("SELECTED_DATE", calDate());
			startActivityForResult(iDispEvent,VIEW_EVENT);
		} else if(option.equals("Show Day")) {
			Intent iDayView = new Intent(curContxt, CalendarDayView.class);
    		iDayView.putExtra("DAY_VIEW_DATE", calDate());
			// The week view is finished before the day view starts, so the day view does not
			// return here.
			finish();
			doubleTrigger = false;
    		startActivity(iDayView);	    
		} else if(option.equals("New")) {
			//add meetings
	    	Intent iAddEvent = new Intent(curContxt, CalendarEventAddEdit.class);
    		iAddEvent.putExtra("NEW_EVENT_DATE", calDate());
    		iAddEvent.putExtra("SEL_POS", true);
    		iAddEvent.putExtra("SEL_HOUR", iNew_event_pos);
    		doubleTrigger = false;
			startActivityForResult(iAddEvent, reqAdd);
		}
	}	  
	
	/**
	 * Returns "" when no stored event rectangle contains the point. break only leaves the per-hour
	 * loop, so a match in a later hour overrides an earlier one.
	 */
	private String getServerIdByPixels(float x, float y)
	{
		String serverid = "";
		for (int f = 0; f < 7; f++)
		{
			for(int g = 0; g < 24; g++)
			{
				if(iEventPosition[f][g] != null)
				{
					String[] entireHour = iEventPosition[f][g].split("~");
					
					for (int h = 0; h < entireHour.length; h++)
					{
						String[] eachEvent = entireHour[h].toString().split("&");
						if(x >= Float.parseFloat(eachEvent[0]) && x <= Float.parseFloat(eachEvent[1]) 
			    			&& y >= Float.parseFloat(eachEvent[2]) && y <= Float.parseFloat(eachEvent[3])) 
						{
			    			serverid = eachEvent[4];
			    			break;	
						}
					}
				}
			}
		}
		return serverid;
	}
		  
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent event, float distanceX, float distanceY) { 
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {	
	}
	
	//onSingleTapUp() is called when single up is detected with the DayView Screen called
	@Override
	public boolean onSingleTapUp(MotionEvent e) {		
		try
		{				
			//To dismiss the Popup if it is displayed (event details)
			if(mPopup.isShowing()) {
				mPopup.dismiss();
			}								
			
		}
		catch(Exception re) { }
		
		float touchX = e.getX();
    	float touchY = e.getY();
    	
    	log(new StringBuilder().append(width-45f).append("touchX ").append(touchX).toString());		
		log("touchY " + touchY);
    	//Prev week button press	 
    	if(touchX < 60f && touchY < 70f)
    	{
    		// Arrow tap zones: x below 60 with y below 70 goes back a week; x beyond width - 45
    		// with y below 70 goes forward. Both are larger than the drawn arrows.
    		prev();
    	//next week button press
    	} else if(touchX > (width-45f) && touchY < 70f) {
    		next();    		    		
    	} else {
    		String serId = getServerIdByPixels(touchX, touchY);
	    	for (int f = 0; f < 7; f++) {
	    		for (int p = 0; p < 24; p++) {
	    			if(iPosition[f][p][0] != null) {	    		    	
	    		    	if(touchX >= Float.parseFloat(iPosition[f][p][0]) && touchX <= Float.parseFloat(iPosition[f][p][1]) 
	    		    			&& touchY >= Float.parseFloat(iPosition[f][p][3]) && touchY <= Float.parseFloat(iPosition[f][p][4])) {
	    		    		
	    		    		//assign x positon for changing the focus at drawing time
	    		    		dxMove = f;
	    		    		
	    		    		//get year, month and day of the selected day
	    		    		int iYear = Integer.parseInt(iPosition[f][p][2].substring(0, 4));
	    		    		int iMonth = Integer.parseInt(iPosition[f][p][2].substring(4, 6)) - 1;
	    		    		int iDate = Integer.parseInt(iPosition[f][p][2].substring(6, 8));	    		    		
	    		    		
	    		    		//set the calendar object to the date selected
    		    			calendar.set(iYear, iMonth, iDate);
    		    			calendar.set(Calendar.HOUR_OF_DAY, p);
	    		    				    		    		
	    		    		//if events exist
	    		    		if(!serId.equals(""))
	    		    		{
    		    				//initialize the daySearch server id for paint object change
	    		    			sidMatch = serId;
	    		    			// sidMatch is set so the event is drawn as selected when this view
	    		    			// repaints. A tap on an empty cell instead finishes the week and
	    		    			// opens the day view at that hour.
	    		    			Intent iDispEvent = new Intent(curContxt, CalendarDayEventView.class);
	    		    			iDispEvent.putExtra("SEARCH_SERVERID", serId);
	    		    			iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
		    					startActivityForResult(iDispEvent,VIEW_EVENT);
	    		    		} else {
	    		    			//setting null value for  server id
	    		    			sidMatch = null;	
	    		        		
	    		    			//for empty entry date time touch
	    		    			Intent iDayView = new Intent(curContxt, CalendarDayView.class);
	    		        		iDayView.putExtra("DAY_VIEW_DATE", calDate());
	    		        		iDayView.putExtra("DAY_VIEW_HOUR", calendar.get(Calendar.HOUR_OF_DAY));
	    		    			finish();
	    		        		startActivity(iDayView);
	    		    		}
	    		    		
	    		    		demoview.invalidate();
	    		    		break;
	    		    	}   
	    		   }
	    	   }
	    	}
    	}
		    	
	   		 return true;    	
	}	
	
	//hour currently drawn or checked
	private int hourNow = 0;
	
	/**
	 * True when the next hour's duration list, for the day of month tcalendar is on, holds the
	 * same server id. At hour 23 it is always false, so an entry never continues past the bottom
	 * of the day.
	 */
	private boolean durationExtends(String serverId) 
	{		
		dur1 = "";
		
		//checking for not pasting 24th hour.
		if((hourNow + 1) <= 23)
		{
			dur1 = CalendarUtil.durBuffer[tcalendar.get(Calendar.DATE)][hourNow+1];
	
			if(dur1 != null) 
			{
				return isServerIdExists(dur1, serverId);
			}
			else
				dur1 = "";				
		}
		else
			dur1 = "";

		return false;		
	}
	
	private void fillEventsBuffer()
	{	
			int startHour=upHoursLimit;
    		
    		currentBuffer = null;				
    		dur = "";
    		eve = "";	
    		totalSize = 0;
    		    				    				    		
    		text = ""; 		    		
    		for (int i = 0; i < hrDiv; i++)
    		{            
    			durSize = 0;
    			eveSize = 0;
    			
    			// Hours above 23 are not read; the hour counter wraps to 0 after 23.
    			if(startHour<24)
    			{
    				eve = CalendarUtil.eventBuffer[tcalendar.get(Calendar.DATE)][startHour];    			
    				dur = CalendarUtil.durBuffer[tcalendar.get(Calendar.DATE)][startHour];
    			}
	    				     
    			if(dur !=null) 
                {
                	vec1 = StringUtil.tok("\u001F", dur);
                	durSize = vec1.size();      
                }
                if(eve !=null) 
                {
                	vec2 = StringUtil.tok("\u001F", eve);
            		eveSize = vec2.size();
                }
        		
                //total row size with double and multiple Event
                if((durSize+eveSize) > totalSize) 
                {
					totalSize = durSize+eveSize;
					weekCellSize[tcalendar.get(Calendar.DAY_OF_WEEK)] = totalSize;
                }
                                               
                startHour++;
       			if(startHour>23)
       			{
       				startHour = 0;
       			}
       		}
    		
    		startHour=upHoursLimit;   
    	    currentBuffer = new String[24][totalSize];    	   	      	    
    	    for (int i = 0; i < hrDiv; i++)
    	    {            
    			durSize = 0;
    			eveSize = 0;
    			
    			if(startHour<24)
    			{
    				eve = CalendarUtil.eventBuffer[tcalendar.get(Calendar.DATE)][startHour];    			
    				dur = CalendarUtil.durBuffer[tcalendar.get(Calendar.DATE)][startHour];
    			}
    					     
    			if(dur !=null) 
                {
                	vec1 = StringUtil.tok("\u001F", dur);
                	durSize = vec1.size();      
                }
                if(eve !=null) 
                {
                	vec2 = StringUtil.tok("\u001F", eve);
            		eveSize = vec2.size();
                }
        		
                //double event added to current buffer
    			for (int j = 0; j < durSize; j++)
    			{
    				text = vec1.elementAt(j).toString();
    				details = text.split("\u001D");	
    				
    				// A duration entry keeps the slot matching its position in the hour's duration
    				// list. It is skipped when that slot is taken or the identical text is already
    				// in this hour. extendDuration then copies it down through the following hours
    				// in the same slot.
    				if(currentBuffer[startHour][j] == null && isTextExists(startHour, text) == false)
    					{
    						currentBuffer[startHour][j] = text;
    	    	    		weekCurrentBuffer[tcalendar.get(Calendar.DAY_OF_WEEK)][startHour][j] = text;
    	    	    		
    	    	    		//for extending duration events, we need another occurance of the event
    	    	    		//for specific duration
    	    	    		extendDuration(startHour+1, j, text, details[0], i, false);
    	    	    		
    					}    				
    	    	}
    			text = "";     		
    			//non double event added to current buffer
    			for (int k = 0; k < eveSize; k++)
    			{
    				text = vec2.elementAt(k).toString();
    				details = text.split("\u001D");	
    				
    				// A plain event takes the first free slot. extendDuration with flag true fills
    				// later hours of that slot with the matching duration entry from those hours,
    				// not with the event text.
    				for (int j = 0; j < totalSize; j++)
    				{    				    					    					
    					if(currentBuffer[startHour][j] == null)
    					{
    						currentBuffer[startHour][j] = text;
    	    	    		weekCurrentBuffer[tcalendar.get(Calendar.DAY_OF_WEEK)][startHour][j] = text;
    	    	    		
    	    	    		extendDuration(startHour+1, j, text, details[0], i, true);
    	    	    		break;
    					}
    	    	 	}    			
    	    	}
    			
                startHour++;
    			if(startHour>23)
    			{
    				startHour = 0;
    			}
    		}
    	    
    	    //reset the variable
    	    dur = "";
			eve = "";
	}
	
	/**
	 * Starting at the given hour, checks hrDiv - inc consecutive hours. Each hour whose duration
	 * list holds serId gets an entry in slot pos. The loop does not stop at the first hour without
	 * the id. Hours past 23 never write, because nextOccurrence returns false for them.
	 */
	private void extendDuration(int hour, int pos, String text, String serId, int inc, boolean flag)
	{
		dText = "";
		
		//fill the following hours where the event still occurs
		for (int i = inc; i < hrDiv; i++)
		{
			if(nextOccurrence(serId, hour))
			{
			   if(flag)
		       {
				  dText = getContent(serId, hour);
				  if(isTextExists(hour, text) == false)
				  {
					 currentBuffer[hour][pos] = dText; 
					 weekCurrentBuffer[tcalendar.get(Calendar.DAY_OF_WEEK)][hour][pos] = dText;
				  }
    	    	}
		        else
		        { 
		        	if(isTextExists(hour, text) == false)
					{
		        		currentBuffer[hour][pos] = text; 
		        		weekCurrentBuffer[tcalendar.get(Calendar.DAY_OF_WEEK)][hour][pos] = text;
		        	}
		        }	
			}
			hour = hour + 1;			
		}
		
		dText = "";
	}
	
	private String getContent(String serId, int hour)
	{
		durCont = "";	    	
    	dur1 = "";
    	
    	if(hour <= 23)
    	{    	
    		dur1 = CalendarUtil.durBuffer[tcalendar.get(Calendar.DATE)][hour];
    	
    		if(dur1 != null) 
    		{    			
    			conVec = StringUtil.tok("\u001F", dur1);
    			for (int m = 0; m < conVec.size(); m++) 
    			{
    				conText = conVec.elementAt(m).toString();
    				conText1 = conText.split("\u001D");	
    				
    				if(conText1[0].equals(serId)) 
    				{
    					durCont = conText;
    				} 				
    			}
    		}  
    	}
		
    	dur1 = "";
    	return durCont;
	}
	
	//check nextOccurrence of the Event with same ServerId 
	private boolean nextOccurrence(String serverId, int hr)
	{		
		dur1 = null;		
		
		//checking for not pasting 24th hour.
		if(hr <= 23)
			{
				dur1 = CalendarUtil.durBuffer[tcalendar.get(Calendar.DATE)][hr];
		
				if(dur1 != null) 
				{
					return isServerIdExists(dur1, serverId);
				}
				else
					dur1 = "";				
			}
		else
			dur1 = "";
		return false;
	}
	
	public boolean isServerIdExists(String text, String serId) {
		 
		status = false;
		//Vector new to store the current hour buffer value
		conVec = StringUtil.tok("\u001F", text);
		
		for (int i = 0; i < conVec.size(); i++) {
				  conText = conVec.elementAt(i).toString();
				  conText1 = conText.split("\u001D");
				  if(conText1[0].equals(serId)) 
				  {
					  status = true;
				  }
		}
		
		conText = "";
		return status;
	}
	
	private boolean isTextExists(int hour, String text)
	{
		status = false;		
		//status that it is double or continued events if status true
		for (int b = 0; b < totalSize; b++)
		{
			if(currentBuffer[hour][b]!=null && currentBuffer[hour][b].equals(text))
			{
				status = true;				
			}							
		}
		
		return status;
	}
	
	/**
	 * When the configuration orientation is undefined, falls back to the display size: equal sides
	 * give square, narrower than tall gives portrait, otherwise landscape.
	 */
	public int getscrOrientation() {
	       
		Display getOrient = getWindowManager().getDefaultDisplay();
	       getOrient.getOrientation();
	      
	       // Sometimes you may get undefined orientation Value is 0
	       // simple logic solves the problem compare the screen
	       // X,Y Co-ordinates and determine the Orientation in such cases
	       
	       Configuration config = getResources().getConfiguration();
	       int orientation = config.orientation;
	      
	       // Value 0 for ORIENTATION_UNDEFINED
	       if(orientation == Configuration.ORIENTATION_UNDEFINED){
	              if(getOrient.getWidth()==getOrient.getHeight()){
	                     orientation = Configuration.ORIENTATION_SQUARE;
	              } else{ 
	                     if(getOrient.getWidth() < getOrient.getHeight()){
	                            orientation = Configuration.ORIENTATION_PORTRAIT;
	                     }else { 
	                            orientation = Configuration.ORIENTATION_LANDSCAPE;
	                     }
	              }
	       }
	       return orientation; // Return value between 0-3
	}
	
	/*
	 Call to update the Date header when it initialize / user swipe to other screen. 
	 */
    public void updateDateHeaderArray(int month, int date, int year)
    {	
		Calendar cal = Calendar.getInstance();
		
		//set calendar object with the month, date, year
		cal.set(year, month, date);
				
	   	//go back to the last sunday
	   	int dayofweek = cal.get(Calendar.DAY_OF_WEEK); 

	   	while(dayofweek!=Calendar.SUNDAY)
	   	{
	    	cal.add(Calendar.DATE, -1);
	    	dayofweek = cal.get(Calendar.DAY_OF_WEEK);	
	   	}
				
		int monthDiff = cal.get(Calendar.MONTH);
				
		//Completing week header
		weekMonthLabel = new StringBuilder().append(monthLabel[monthDiff]).append(" ").append(Integer.toString(cal.get(Calendar.YEAR))).toString();
    	
    	for (int t = 0; t < 7; t++)
		{
			drawdate[t] = cal.get(Calendar.DATE);
			cal.add(Calendar.DATE, 1);   		
		}
		// The loop leaves cal on the following Sunday; one day back is the Saturday used for the
		// end label.
		cal.add(Calendar.DATE, -1); 
 		
		//check if the week ends in another month
		if(cal.get(Calendar.MONTH) != monthDiff)
		{
			weekMonthLabel = new StringBuilder().append(weekMonthLabel).append(" - ").append(monthLabel[cal.get(Calendar.MONTH)]).append(" ").append(Integer.toString(cal.get(Calendar.YEAR))).toString();
		}	
    }
	
    public void initWeekView()
    {
    	//get all the date from sunday to saturday for week view header
    	int dayofweek = calendar.get(Calendar.DAY_OF_WEEK); 

        while (dayofweek!=Calendar.SUNDAY) 
        {      	
            calendar.add(Calendar.DATE, -1);
            dayofweek = calendar.get(Calendar.DAY_OF_WEEK);	
        }
        
        //Calcuate the HoursLimit For OriantationChanged events
        upHoursLimit = 8;
        //PORTRAIT
        if(getscrOrientation() == Configuration.ORIENTATION_PORTRAIT) 
        {
        	// The window starts at hour 8. Portrait shows 11 hours (limit 19) and landscape 9
        	// (limit 17), matching hrDiv in onDraw. calendar is then reset to the present date at
        	// 8:00, and dxMove becomes that date's column.
        	loHoursLimit = upHoursLimit + 9 + 2;
    	}
        else
        {
        	loHoursLimit = upHoursLimit + 9;
        }   
        
        //initialize the label according to the date
        updateDateHeaderArray(calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR)); 
        
        //set the hour to 8AM initially
        calendar.set(presentYear, presentMonth, presentDate, 8, 0);
        
        //assign x and y positon for changing the focus
        dxMove = calendar.get(Calendar.DAY_OF_WEEK)-1;
        dyMove = calendar.get(Calendar.HOUR_OF_DAY);
        
    }
    
    //Read the current week events
    private void getCurrentWeekEvents(boolean isDay)
    {	
    	long lTime = tcalendar.getTimeInMillis();
		
		//get current day of the week value
		int dayOfWeek = tcalendar.get(Calendar.DAY_OF_WEEK);		
		--dayOfWeek;
		
		// Moves tcalendar to the Wednesday of its Sunday-started week. dayOfWeek runs from 0
		// (Sunday) to 6 (Saturday), and the step is (dayOfWeek - 3) days back. So Sunday goes 3
		// days forward, Saturday goes 3 days back, and Wednesday stays put. The 3-day term is
		// 259,200,000 ms, which still fits in int; only the first product is widened to long.
		lTime = lTime - (((long)24*60*60*1000 * (long)dayOfWeek)-1000*60*60*24*3);
		tcalendar.setTimeInMillis(lTime);
		//database format for read
		String weekDate = "";				
		// weekDate becomes the yyyyMMdd of that Wednesday, zero-padded (month index 0 gives "01"),
		// and is the key handed to CalendarUtil.readEvents. dayOfWeek is reused below as scratch
		// for the month and the day.
		weekDate += tcalendar.get(Calendar.YEAR);
		
		//month setter
		dayOfWeek = tcalendar.get(Calendar.MONTH) + 1;			
		if(dayOfWeek < 10) 
		{
			weekDate += "0";
		}
									
		weekDate += dayOfWeek;
		dayOfWeek = tcalendar.get(Calendar.DAY_OF_MONTH);			
		if(dayOfWeek < 10) 
		{
			weekDate += "0";
		}
		
		weekDate += dayOfWeek;
		
		// With isDay true nothing is read and the CalendarUtil buffers are drawn as they stand;
		// tcalendar has been moved to the Wednesday either way.
		if(!isDay)
		{
			CalendarUtil.readEvents(getApplication(), weekDate, false, AccountUtils.selectedAccount);
			CalendarUtil.readWeekEvents();
		}
	}
	
	/**
	 * Window size in hours (loHoursLimit - upHoursLimit), kept constant by vertical flings.
	 */
	private int hourDiff;
	/**
	 * ProgressBarSetMessage and ProgressBarHide use pgDialog, so ProgressBarShow must run first.
	 */
	private void ProgressBarShow() { 
		
		pgDialog = new ProgressDialog(this);        
		pgDialog.setIndeterminate(true);		
		pgDialog.setCancelable(false);
	};
	private void ProgressBarSetMessage(String msg) {
		
		pgDialog.setMessage(msg);        
		pgDialog.show();
	};
	private void ProgressBarHide() {
		pgDialog.dismiss();
		pgDialog = null;
	};
	
	public boolean onCreateOptionsMenu(Menu menu) {
	    	    	
			//Add the Menu values
	        menu.add(0, ADD_ID, 0, "New").setIcon(android.R.drawable.ic_menu_add);
			menu.add(0, Day_ID, 0, "Day").setIcon(android.R.drawable.ic_menu_day);
	        menu.add(0, Month_ID, 0, "Month").setIcon(android.R.drawable.ic_menu_month);
	        menu.add(0, GO_TODATE_ID, 0, "Select Date").setIcon(R.drawable.ic_menu_gotodate);
	        menu.add(0, SEARCH_ID, 0, "Event Search").setIcon(android.R.drawable.ic_menu_search);
	        
	        return true;
	    }
	
	public boolean onOptionsItemSelected(MenuItem item) {  
	   
		//if the bubble event popup is showing, dismiss it.
		if (mPopup != null && mPopup.isShowing())
		{
			mPopup.dismiss();
		}
		
		switch(item.getItemId()) {
		    //call the "add" sub-menu
		    case ADD_ID: 
		    	//Call add meetings
		    	Intent iAddEvent = new Intent(curContxt, CalendarEventAddEdit.class);
	    		iAddEvent.putExtra("NEW_EVENT_DATE", calDate());
				startActivityForResult(iAddEvent, reqAdd);
		        break;
		    //call the "month" sub-menu
		    case Month_ID: 
		    	Intent iMonthView = new Intent(curContxt, CalendarMonthView.class);
        		iMonthView.putExtra("DAY_VIEW_DATE", calDate());
        		startActivityForResult(iMonthView, reqMonth);
		        break;
		    //call the "day" sub-menu
		    case Day_ID:
		    	Intent iDayView = new Intent(curContxt, CalendarDayView.class);
        		iDayView.putExtra("DAY_VIEW_DATE", calDate());
    			// Finishes the week view before starting the day view.
    			finish();
        		startActivity(iDayView);	    	
		    	break;
		    case SEARCH_ID:
				Intent iSearch = new Intent(curContxt, SearchEvent.class);
				startActivityForResult(iSearch, SEARCH_ID);					
				break;
		    case GO_TODATE_ID:				
				mYear = calendar.get(Calendar.YEAR);
				mMonth = calendar.get(Calendar.MONTH);
				mDay = calendar.get(Calendar.DAY_OF_MONTH);
				
				//limit the year offered in the date picker to 2100
				if (mYear > 2100)
				{
					mYear = 2100;
				}
				showDialog(DatePickerDialog);
				break;
		}
		return super.onContextItemSelected(item);
	} 
	
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
     * @param id the key identifying the dialog displayed.
     * @return the Dialog object created from its builder. called only for the first time when 
     * the id is referenced.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
    
        
        switch(id) {
        case DatePickerDialog:
        	dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
        	break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }	
    
    /**
     * @param id the key identifying the dialog displayed.
     * @param dialog the dialog object that has been initialized. called every time
     * showDialog is invoked. Data is updated so the updated date is displayed.
     * 
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	
        switch (id) {            
        // Runs on every showDialog, so the date chosen in onOptionsItemSelected is applied even
        // after the dialog was created once.
        case DatePickerDialog: 
        	dialog.setTitle(R.string.label_date);
        	((DatePickerDialog)dialog).updateDate(mYear, mMonth, mDay);
                break;            
        }
    }
    
	/**
	 * Date Listener for the selected date.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {            	
            	
            	mYear = year;
            	mMonth = monthOfYear;
            	mDay = dayOfMonth;
            	calendar.set(mYear, mMonth, mDay);
            	
            	Intent i = new Intent(curContxt, ProgressView.class);
            	i.putExtra("PROGRESSBAR_LABEL",getString(R.string.fetching_calendar_dayview_data));
            	i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
            	startActivityForResult(i, REFRESH_BAR);

    			new Thread(){
    				public void run()
    				{
    					weekCurrentBuffer = new String[8][24][24];
    		    	     	
    					//initialize expendible array
    					isExtendible = new boolean[8][25][25];
    			
    					//initializing event postion
    					iEventPosition = new String[8][24];
    		
    					refreshBuffer = true;
    									    	     	
    			    	//update header Date label
    			    	updateDateHeaderArray(calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.YEAR)); 														
    	 					
    			    	/* read event details from calendar db*/											    
    			    	tcalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    			    	
    			    	dxMove = 0;
    			    	
    			    	//go back to the sunday of the selected week
    			    	int dayofweek = tcalendar.get(Calendar.DAY_OF_WEEK);
    			    	while (dayofweek != Calendar.SUNDAY)
    			    	{
    			    		calendar.add(Calendar.DATE, -1);
    			    		dayofweek = calendar.get(Calendar.DAY_OF_WEEK);
    			    	}
    								    
    		 			getCurrentWeekEvents(false);
    		 							  				 							 
    					demoview.postInvalidate();

    					finishActivity(REFRESH_BAR);
    				}
    			}.start();
            }
        };
	
	
	/**
	 * calendar's date as zero-padded yyyyMMdd, e.g. month index 2 and day 5 end in "0305".
	 */
	public String calDate() 
	{		
		String retDate = "";
		
		int iretDate = calendar.get(Calendar.YEAR);
		retDate += iretDate;
   		
   		iretDate = calendar.get(Calendar.MONTH) + 1;
   		
   		if(iretDate < 10)
   		{
   			retDate += "0";
   		}
   		
   		retDate += iretDate;
   		
   		iretDate = calendar.get(Calendar.DATE);
   		
   		if(iretDate < 10)
   		{
   			retDate += "0";
   		}
   		
   		retDate += iretDate;
		
		return retDate;
	}		
	
	public void releaseVariables()
	{
		weekCurrentBuffer = null;
		isExtendible = null;	
		weekCellSize = null;
		eventSize = 0;		
		conVec = null;	 
		iPosition = null;
		calendar = null;
		tcalendar = null; 
		drawdate = null;
		currentBuffer = null;		
	}
	
	/**
	 * True when FROM_SCREEN is "DAY"; onCreate then skips reading events.
	 */
	private boolean fromDay = false;
	//Called when the Activity started for result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try
		{
			//enable the application pause condition
			EASSync.flgOnPause = false;
		
			// A pending wipe finishes this screen, whatever the request code.
			if(PolicyHandler.flgWipe == true)
			{
				//unregister the broad cast receiver
				try
				{
					unregisterReceiver(mReceiver);
				}
				catch(Exception e)
				{}
				//finish the current activity
				finish();
			}
			else
			{
				//request code constants
		    	doubleTrigger = false;
		    	switch(requestCode) {	    		
		    		//When adding a new Meeting
		    		case reqAdd:
		    	    		    			
		    			if(resultCode == RESULT_OK) {
		    				refreshContent();
		    			}
		    			
		    			break;
		    		//when returning from month view		
		    		case reqMonth:		
		    			
		    			if(resultCode == RESULT_OK)
		    			{
		    				setResult(RESULT_OK);
		    			}
		    			 		    			
		    			// Returning from the month view always closes the week, forwarding an OK
		    			// result and marking FROM_SCREEN as MONTH on this activity's intent.
		    			getIntent().putExtra("FROM_SCREEN", "MONTH");
		    			finish();
		    			
		    			break;
		    		case VIEW_EVENT:
		    			
		    			if(resultCode == RESULT_OK) {
		    				refreshContent();
		    			}
		    			
		    			break;
		    		case SEARCH_ID:
		    			
		    			if(resultCode == RESULT_OK)
		    			{
		    				refreshContent();
		    			}
		    			
		    			break;
		    		//when showing day ovreview
		    		case reqDay:		    			
		    			//closing the current activity (returns to day view)
		    			finish();
		    			break;
		    		case REFRESH_BAR:
		    			break;		
		    		case CONTENT_REFRESH:
		    			
		    			// Arrives when refreshContent's thread has finished reading and closed its
		    			// progress screen; only then are the buffers reset and a redraw posted.
		    			weekCurrentBuffer = null;
		    			weekCurrentBuffer = new String[8][25][25];
		    			
		    			//initialize expendible array
		    			isExtendible = null;
		    			isExtendible = new boolean[8][25][25];
		    			
		    			//initializing event postion
		    			iEventPosition = null;
		    			iEventPosition = new String[8][24];
		    			
		    			refreshBuffer = true;		    			
		    			
		    			demoview.postInvalidate();
		    			
		    			break;
		    		case WEEK_PROGRESS_BAR: 
		    			break;
		    		case 25 :
		    			//Returning from the pin entry screen: finish if a remote wipe happened
		    			if(PolicyHandler.flgWipe == true)
		    			{
		    				//unregister the broad cast receiver
		    				try
		    				{
		    					unregisterReceiver(mReceiver);
		    				}
		    				catch(Exception e)
		    				{}
		    				//finish the current activity
		    				finish();
		    			}
		    			
		    			break;
		    		// Any other request code closes the week view, whatever the result.
		    		default:
		    			
		    			if(resultCode == RESULT_OK) {
		    				finish();
		    			}
		    			else {
		    				finish();
		    			}
		    			break;
		    	}
			}
		}
		catch(Exception e)
		{}
	}
	
	/**
	 * The older 5000 ms dismiss timer is removed first so it cannot close this popup early; a new
	 * one is posted at the end.
	 */
	private void updateEventDetails() {

		//Dismiss the popupView
		demoview.getHandler().removeCallbacks(mDismissPopup);
		
		String tmp = eventBean.getTitle();
		
		 // Titles over 25 characters become the first 22 plus "..." (25 in all); an empty title
		 // shows "No Title". The location is cut the same way.
		 if(tmp.length() > 25) {
			 
			 tmp = tmp.substring(0, 22);
	    		tmp = new StringBuilder().append(tmp).append("...").toString();
		 }
		 
		 if(tmp.length() < 1) {
		    		tmp = "No Title";
		    	}
		 
		 TextView titleView = (TextView) mPopupView.findViewById(R.id.event_title);
		 
		 
		 if(tmp != null || tmp != "") {
			
			 titleView.setText(tmp);			 

		   } else {
		    	
			   titleView.setText("");
		   }
		                   	
		 ImageView imageView = (ImageView) mPopupView.findViewById(R.id.reminder_icon);
		 
		 imageView.setVisibility(eventBean.getReminder().length() > 0?View.VISIBLE:View.GONE);				
		 
		 imageView = (ImageView) mPopupView.findViewById(R.id.repeat_icon);
		 
		 imageView.setVisibility(eventBean.getRecurType().length() > 0?View.VISIBLE:View.GONE);
		 
		 tmp = dispTime(eventBean.getStartDateTime(), eventBean.getEndDateTime());
		 
		 TextView timeView = (TextView) mPopupView.findViewById(R.id.time); 
		 
		 if(tmp != null || tmp != "") {
			 timeView.setText(tmp);
			 
		   } else {
		    	
			   timeView.setText("");
		}
		 
		 tmp = eventBean.getLocation();
		    	
		 if(tmp.length() > 25) {
		    			 
		    		tmp = tmp.substring(0, 22);
		    		tmp = new StringBuilder().append(tmp).append("...").toString();
		    }
		 

		 
		 	TextView whereView = (TextView) mPopupView.findViewById(R.id.where);
				whereView.setVisibility(TextView.VISIBLE);
				
				 if(tmp != null || tmp != "") {
					 whereView.setText(tmp);
					 
				   } else {
				    	
					 whereView.setText("");
				}
		 
				mPopup.showAtLocation(demoview, Gravity.BOTTOM, 20, 0);
				
		demoview.postDelayed(mDismissPopup, POPUP_DISMISS_DELAY);
	}
	
	class DismissPopup implements Runnable {
		public void run() {
	    	try {
	    		if(mPopup != null)
	    		{
	    			mPopup.dismiss();
	    		}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			
			}			
	   }
	//Build the display time text for the event popup
	private String dispTime(String stTime, String endTime)
	{
		
		// Calendar object to format the date
		Calendar stCal = Calendar.getInstance();
		// Both times are read as yyyyMMdd, one skipped character, then HHmm (hour at 9–11, minutes
		// at 11–13). An empty start or end string returns null.
		Calendar etCal = Calendar.getInstance();
		// Check the date
		if(stTime.length() != 0 && endTime.length() != 0)
		{
			// Store the date
			dText = null;
			
			/**
			 * To Display the Start Time of the event and End Time of the Event
			 */
			// setting up the starting and end time for the events.
			mYear = Integer.parseInt(stTime.substring(0,4));
			// get the month string and set it to month int value
			mMonth = Integer.parseInt(stTime.substring(4,6));
			--mMonth;
			// get the day string and set it as int
			mDay = Integer.parseInt(stTime.substring(6,8));
			// get the hour string and set it as int
			int dispTimeStartHour = Integer.parseInt(stTime.substring(9,11));
			// get the minutes string and set it as int
			int mMins = Integer.parseInt(stTime.substring(11,13));
			
			stCal.set(mYear, mMonth, mDay, dispTimeStartHour, mMins);
			
			// get year 
			mYear = Integer.parseInt(endTime.substring(0,4));
			// get month
			mMonth = Integer.parseInt(endTime.substring(4,6));
			// as month starts from 0
			--mMonth;
			// get day
			mDay = Integer.parseInt(endTime.substring(6,8));
			// convert hour into int value
			int dispTimeEndHour = Integer.parseInt(endTime.substring(9,11));
			// convert minutes into int value
			mMins = Integer.parseInt(endTime.substring(11,13));
			
			// set the time
			etCal.set(mYear, mMonth, mDay, dispTimeEndHour, mMins);
	
			// For displaying the minutes as 09, instead of 9
			String tSMins,tEMins;
			
			mMins = stCal.get(Calendar.MINUTE);
			if(mMins < 10)
				tSMins = "0" + mMins;
			else
				tSMins = "" + mMins;
			
			mMins = etCal.get(Calendar.MINUTE);
			if(mMins < 10)
				tEMins = "0" + mMins;
			else
				tEMins = "" + mMins;

			// time => startTime ~ endTime, for example 12:30 ~ 12:45
			// time => WED,Jan 17  12:00 AM ~ WED,Jan 18  08:15 AM
		   if(etCal.get(Calendar.DAY_OF_MONTH) == stCal.get(Calendar.DAY_OF_MONTH) 
		    		&& etCal.get(Calendar.MONTH) == stCal.get(Calendar.MONTH) 
		    		&& etCal.get(Calendar.YEAR) == stCal.get(Calendar.YEAR) )
		   {
			    // Calendar.HOUR is 0 at both noon and midnight, so the parsed hour tells them
			    // apart: 12:30 shows "12:30PM" and 00:15 shows "0:15AM". Same-day events show one
			    // date only.
			    dText = new StringBuilder()
			    .append(Integer.toString(stCal.get(Calendar.HOUR) == 0 ? (dispTimeStartHour == 12 ? 12 : 0) : stCal.get(Calendar.HOUR))).append(":").append(tSMins).
				    append(stCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM").append(" - ").
				    append(Integer.toString(etCal.get(Calendar.HOUR) == 0 ? ( dispTimeEndHour == 12 ? 12 : 0) : etCal.get(Calendar.HOUR))).append(":").append(tEMins).append(etCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM").append(", ").append(EASConstants.weekLabel[etCal.get(Calendar.DAY_OF_WEEK)-1]).append(", ").append(EASConstants.monthLabel[etCal.get(Calendar.MONTH)]).append(" ").append(Integer.toString(stCal.get(Calendar.DATE))).append(" ").
				    toString();
		   		
			}
		   else
		   {
			   // All-day events spanning days show 00:00 for both ends with their dates.
			   if(!eventBean.getAllDayEvent().equals("0"))			   
			   		{				   				 
					    dText = new StringBuilder()
					    .append("00:00").append(stCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM").append(", ").append(EASConstants.weekLabel[stCal.get(Calendar.DAY_OF_WEEK)-1]).append(", ").append(EASConstants.monthLabel[stCal.get(Calendar.MONTH)]).append(" ").append(Integer.toString(stCal.get(Calendar.DATE))).append(" ").
					    append(" - ").append("00").append(":").append("00").append(etCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM").append(", ").append(EASConstants.weekLabel[etCal.get(Calendar.DAY_OF_WEEK)-1]).append(", ").append(EASConstants.monthLabel[etCal.get(Calendar.MONTH)]).append(" ").append(Integer.toString(etCal.get(Calendar.DATE))).append(" ").
					    toString();						   
					}
			   	   else if(etCal.get(Calendar.MONTH) == stCal.get(Calendar.MONTH) 
			    		&& etCal.get(Calendar.YEAR) == stCal.get(Calendar.YEAR) )	
			   	   		{
			    		   
						    // Different days in the same month and year show both dates without
						    // the year.
						    dText = new StringBuilder()
					    .append(Integer.toString(stCal.get(Calendar.HOUR) == 0 ? (dispTimeStartHour == 12 ? 12 : 0) : stCal.get(Calendar.HOUR))).append(":").append(tSMins).
						    append(stCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM").append(", ").append(EASConstants.weekLabel[stCal.get(Calendar.DAY_OF_WEEK)-1]).append(", ").append(EASConstants.monthLabel[stCal.get(Calendar.MONTH)]).append(" ").append(Integer.toString(stCal.get(Calendar.DATE))).append(" ").
						    append(" - ").
						    append(Integer.toString(etCal.get(Calendar.HOUR) == 0 ? ( dispTimeEndHour == 12 ? 12 : 0) : etCal.get(Calendar.HOUR))).append(":").append(tEMins).append(etCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM").append(", ").append(EASConstants.weekLabel[etCal.get(Calendar.DAY_OF_WEEK)-1]).append(", ").append(EASConstants.monthLabel[etCal.get(Calendar.MONTH)]).append(" ").append(Integer.toString(etCal.get(Calendar.DATE))).append(" ").
						    toString();
			    		}
				   else
					   {
						   // Different months or years add the year to both dates.
						   dText = new StringBuilder().append(Integer.toString(stCal.get(Calendar.HOUR) == 0 ? (dispTimeStartHour == 12 ? 12 : 0) : stCal.get(Calendar.HOUR))).append(":").append(tSMins).
							    append(stCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM").append(", ").append(EASConstants.weekLabel[stCal.get(Calendar.DAY_OF_WEEK)-1]).append(", ").append(EASConstants.monthLabel[stCal.get(Calendar.MONTH)]).append(" ").append(Integer.toString(stCal.get(Calendar.DATE))).append(" ").append(",").append(Integer.toString(stCal.get(Calendar.YEAR))).
							    append(" - ").
							    append(Integer.toString(etCal.get(Calendar.HOUR) == 0 ? ( dispTimeEndHour == 12 ? 12 : 0) : etCal.get(Calendar.HOUR))).append(":").append(tEMins).append(etCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM").append(", ").append(EASConstants.weekLabel[etCal.get(Calendar.DAY_OF_WEEK)-1]).append(", ").append(EASConstants.monthLabel[etCal.get(Calendar.MONTH)]).append(" ").append(Integer.toString(etCal.get(Calendar.DATE))).append(" ").append(",").append(Integer.toString(etCal.get(Calendar.YEAR))).
							    toString();				   
					   }	   		   
			   
		   }
		}
		else
		{
			return null;
		}
		return dText;
	}	  
	
	//Initiate Pop up event details
	public void initMp() {
		
		mPopupView = ((LayoutInflater) curContxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		.inflate(R.layout.bubble_event, null);
			
		mPopupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		int diWidth =getResources().getDisplayMetrics().widthPixels;
		log(" widthPixels in" +diWidth);
		
		// Popup width is 320 px on screens up to 320 px wide, otherwise the screen width less 50;
		// the height is fixed at 120.
		if(diWidth <= 320)
		{
			diWidth = 320;
		}
		else
		{
			diWidth = diWidth - 50;
		}
		
		mPopup = new PopupWindow(mPopupView, diWidth, 120, false);
		
		mPopup.setContentView(mPopupView);
		mPopup.setOutsideTouchable(false);
		
		// Any touch on the popup opens the event for mpopServerID and closes the popup; returning
		// false lets the popup handle the touch as well.
		mPopup.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				//create intent for showing the view screen for the particular event
				Intent iViewEvent = new Intent(curContxt, CalendarDayEventView.class);
	    		iViewEvent.putExtra("SEARCH_SERVERID", mpopServerID);
	    		iViewEvent.putExtra("EMAIL", AccountUtils.selectedAccount);
	    		startActivityForResult(iViewEvent,VIEW_EVENT);	    					
				mPopup.dismiss();
				return false;
			}
		});
		//Use the dialog theme window background for the popup
		Resources.Theme dialogTheme = getResources().newTheme();
		dialogTheme.applyStyle(android.R.style.Theme_Dialog, true);
		TypedArray ta = dialogTheme.obtainStyledAttributes(new int[] { 
			android.R.attr.windowBackground });
		mPopup .setBackgroundDrawable(ta.getDrawable(0));
		ta.recycle();			
	}

	//Getting Events bean
	private void getEventBeanFromDB() {
	 // Create the DAO
	 CalendarDAO cld = new CalendarDAO(this);
	 
	 try {	 
		 // The events table is per account, suffixed with AccountUtils.ihashCode(); when no row
		 // matches, eventBean keeps its previous value.
		 Cursor mCursor = cld.selectEventById("DB_EAS_CALENDAR_MAIN" + AccountUtils.ihashCode(), "SERVERID", mpopServerID);

		 if (mCursor.moveToFirst()) {
	    			 // populate the event bean with the data from db
			 populateBean(mCursor);
		 }
		 		
		 // close the cursor
		 mCursor.close();		
	 	} catch (Exception e) {
	 		e.printStackTrace();
	 	} finally {
	 		if (cld != null) {
	 		cld.close();
	 		}	    	
	 	}
    }
	
	private void populateBean(Cursor lCursor){
		
    	// create a new bean object
    	eventBean = new EventBean();
    	
    	// populate the event beans with details
    	eventBean.setNotes(lCursor.getString(lCursor.getColumnIndexOrThrow("NOTES")));
    	eventBean.setTitle(lCursor.getString(lCursor.getColumnIndexOrThrow("TITLE")));
    	
    	eventBean.setAllDayEvent(lCursor.getInt(lCursor.getColumnIndexOrThrow("ALL_DAY")) + "");
    	
    	// Non-empty sStartDate or sEndDate override the row's times and are used without
    	// conversion. Times from the row go through convertTimeGtoL below, which reads the bean's
    	// current value, so the set must come first.
    	if(sStartDate.trim().length() == 0){
    		eventBean.setStartDateTime(lCursor.getString(lCursor.getColumnIndexOrThrow("STARTTIME")));	
    	} else {
    	
    	eventBean.setStartDateTime(sStartDate);
    	}
    	
    	if(sEndDate.trim().length() == 0){
    		eventBean.setEndDateTime(lCursor.getString(lCursor.getColumnIndexOrThrow("ENDTIME")));	
    	} else {
    	
    	eventBean.setEndDateTime(sEndDate);
    	}
    	if(sStartDate.trim().length() == 0){
    		eventBean.setStartDateTime(CalculateDays.instance(curContxt).convertTimeGtoL(eventBean.getlongStartDateTime(), false, eventBean.getStartDateTime()));
    	}
    	if(sEndDate.trim().length() == 0){
    		eventBean.setEndDateTime(CalculateDays.instance(curContxt).convertTimeGtoL(eventBean.getlongEndDateTime(), false, eventBean.getEndDateTime()));
    	}
    }
	
	//Ask for the pin again when resuming after the inactivity timeout
	void pause()
	{
		AccountDAO acd = new AccountDAO(this);

		Cursor mAccountCursor = null;
		try 
		{			
			mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			
			String sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));		
			
			long timeout = 0;
			
			if (iInactivity_timeout > 0)
			{
				if (sServerType.equals("2.5"))
				{
					timeout = iInactivity_timeout * 60 * 1000;
				}
				else
				{
					timeout = iInactivity_timeout * 1000;
				}				
			}
			else if (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)
			{
				timeout = iPromptPin * 60 * 1000;
			}
			
			mAccountCursor.close();
			
			Calendar cal = Calendar.getInstance();
			
			long timeVariant = cal.getTimeInMillis() - pauseTimeout;
			
			// After the screen went off, only the timeout rules apply; INACTIVE_TIME -1 falls back
			// to the REMEMBER_PIN minutes. Otherwise REMEMBER_PIN 0 always prompts, and 24 prompts
			// when LAST_LOGIN differs from today's day of month. 1, 3 and 5 prompt once the
			// elapsed time reaches the timeout.
			if(flgScreen)
			{
				flgScreen = false;
				
				if ((iInactivity_timeout > 0 && timeVariant >= timeout) || (iInactivity_timeout == -1 && timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)))
				{
					EASSync.bPinEntry = true;
					
					if (EASSync.iDeviceWipe == -1)
					{
						EASSync.iDeviceWipe = 3;
					}
					
					EASSync.iPass_Exp = 1;
					
					Intent iAccount = new Intent(this, PausePinEntry.class);
		  			startActivityForResult(iAccount,25);					
				}
									
			}
			else
			{			
				if (iPromptPin == 0 || (iPromptPin == 24 && !sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))) || (timeVariant >= timeout && (iPromptPin == 1 || iPromptPin == 3 || iPromptPin == 5)))
				{
					EASSync.bPinEntry = true;
					
					if (EASSync.iDeviceWipe == -1)
					{
						EASSync.iDeviceWipe = 3;
					}
					
					EASSync.iPass_Exp = 1;
					
					Intent iAccount = new Intent(this, PausePinEntry.class);
		  			startActivityForResult(iAccount,25);					
				}					
			}												
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (mAccountCursor != null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if (acd != null)
			{
				acd.close();
			}
		}
	}
		
	
	//Reload the week events after a change
	private void refreshContent() {
		
			Intent i = new Intent(curContxt, ProgressView.class);
			i.putExtra("PROGRESSBAR_LABEL",getString(R.string.fetching_calendar_dayview_data));
			i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
			startActivityForResult(i, CONTENT_REFRESH);
			new Thread(){
				public void run()
				{		    					
	    			//update header Date label
	    			updateDateHeaderArray(calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.YEAR)); 														
	 					
	    			//Initialize the tcalendar object from calendar
	    			tcalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	    								    
			 		getCurrentWeekEvents(false);
						
	 				finishActivity(CONTENT_REFRESH);
				}
			}.start();
		
	}
	
	public void adWhirlGeneric() {
	}
	
 }
