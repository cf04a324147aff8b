/*
 * Shows the selected account's tasks as an expandable list whose groups come from a string array
 * resource, and lets the user add, open, complete, reopen, delete and sort tasks and switch
 * accounts from a spinner. Expanding a group runs loadTasksFromDb on a worker thread, which reads
 * that group's filter through TasksUtil and hands the result to the UI thread through mHandler;
 * the static loadedTasksList holds the same array so menu actions can index it by child position.
 * Each edit writes the task and an offline change record through TaskDAO, then doTaskSync shows
 * ProgressView and runs a SyncCommand whose outcome arrives at mTaskHandler. Several statics
 * (mExpandedGroup, mSelection, loadedTasksList, mAccount) outlive one activity instance, and PIN
 * prompts are raised on resume or account switch from the stored account settings.
 */
package com.galmeren.eas.tabco.ui.activity.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.database.TaskDAO;
import com.galmeren.eas.email.FolderBean;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.CollectionSyncUtils;
import com.galmeren.eas.sync.EASController;
import com.galmeren.eas.sync.SyncCommand;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.tasks.RecursiveTasks;
import com.galmeren.eas.tasks.TaskBean;
import com.galmeren.eas.tasks.TasksUtil;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Besides the list callbacks, onTouch receives touches from the bottom navigation buttons and
 * onItemSelected receives choices from the account spinner.
 */
public class TaskExpList extends ExpandableListActivity implements SyncConstants , View.OnTouchListener, AdapterView.OnItemSelectedListener  {
	/**
	 * Menu item ids shared by the options and context menus; REFRESH_TASK also serves as the what
	 * code for a plain repaint in FolderMsgListHandler, and PROGRESS_BAR_REFRESH is the request
	 * code for ProgressView, so finishActivity(PROGRESS_BAR_REFRESH) can close it.
	 */
	private static final int ADD_NEW_TASK = 0;
	private static final int REFRESH_TASK = 1;
	private static final int PROGRESS_BAR_REFRESH = 4;
	private static final int MARK_COMPLETE = 5;
	private static final int DELETE_TASK = 6;
	private static final int MARK_IN_COMPLETE = 7;
	private static final int SORT_TYPE = 8;
	/**
	 * Id of the progress dialog that onTouch shows (as the literal 19) and that onPause and
	 * onResume dismiss.
	 */
	private static final int DIALOG2_KEY = 19;

	/**
	 * Rebuilt from the database by loadAccount and set to null whenever the selected account
	 * changes.
	 */
	public static Account mAccount = null;
    protected static String mSelection;
	private static FolderMsgListAdapter mAdapter = null;
	/**
	 * Static, so the open group index survives the activity being recreated; onCreate re-expands
	 * it when the intent carries ACTION_SLIDE, which onDestroy sets. -1 means no group is open.
	 */
	private static int mExpandedGroup = -1;
	private static ExpandableListView mListView = null;
	public static String mSelectedFolderName = "";
	/**
	 * The folder most recently cleared for loading, set by loadTasksFromDb and startRefreshThread.
	 */
	public static FolderInfo mSelectedFolder = null;
    /**
     * Child position of the last tapped task; handleTaskDisplay uses it both to index
     * loadedTasksList and as the TASK_POS extra.
     */
    private static int mSelectedItem=-1;

    /**
     * Created while the activity is constructed, so it runs on the main thread; worker loads route
     * every adapter change through it.
     */
    private FolderMsgListHandler mHandler = new FolderMsgListHandler();
	private LayoutInflater mInflater;
    /**
     * Position of the task that complete, reopen and delete act on; set from the context menu,
     * from the list's selected id in onOptionsItemSelected, or from the selected view's id on the
     * DEL key.
     */
    private long mSelectedItemId=0;
    private final Context currentContext = this;
    /**
     * One-shot flags for the retry in mTaskHandler: needsPolicyHandling makes the next
     * handleTaskSync run handlePolicy first, and policyRetried limits the automatic retry to one
     * per user action.
     */
    boolean needsPolicyHandling = false;
    boolean policyRetried = false;
    /**
     * curTask is the task being completed or reopened; recurTask holds its next occurrence between
     * createNextOccurrence and the end of doCompleteAction.
     */
    TaskBean curTask=null;
    TaskBean recurTask=null;
    String sortType="";
    /**
     * Parallel arrays: sortDisplay[i] is the label shown and sortBack[i] the sort key stored, so
     * both must keep the same length and order for getPosition and showSortItems.
     */
    String[] sortDisplay=new String[]{"Subject","Start Date","Due Date","Priority"};
    String[] sortBack=new String[]{"SUBJECT","START_DATE","DUE_DATE","PRIORITY"};
    /**
     * The array from the last load, in the same order as the open folder's tasks list, so a child
     * position indexes the same task in both.
     */
    public static TaskBean[] loadedTasksList=null;
    
    /**
     * Flat list position to select after the next what 0 repaint; -1 means scroll the open group's
     * header to the top instead.
     */
    long ReadDel = -1;
    protected int mPos;
    protected ArrayAdapter<String> maAdapter;
    public static FolderBean[] folderlist=null;
    public static int width=0;
    public static int height=0;
   
    /**
     * Wall-clock ms recorded in onPause; pause() measures idle time against it.
     */
    long pauseTimeout =0;
    /**
     * Set by mReceiver on screen off and cleared on screen on; pause() and accountPin choose their
     * rule by it and clear it after use.
     */
    boolean flgScreen=false;
    private Spinner spinner=null;
	private CollectionSyncUtils con=null;
	/**
	 * Touch debounce: onTouch acts only while this is 0, and onPause, onResume and regaining
	 * window focus reset it.
	 */
	private int eventcount=0;

    @Override
    protected Dialog onCreateDialog(int id) {
    final Dialog dialog;
    switch(id) {
    case DIALOG2_KEY:
    	ProgressDialog progressDialog = new ProgressDialog(this);
    	dialog = progressDialog;
    	progressDialog.setMessage("Please wait while loading...");
    	progressDialog.setIndeterminate(true);
    	progressDialog.setCancelable(true);
    break;
    default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
    }

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; the platform rejects the
		// request once content is set.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Stops and drops the shared CollectionSyncUtils timer, if any, before the screen is
        // built; onResume does the same.
        if (CollectionSyncUtils.mytimer != null) {
			CollectionSyncUtils.mytimer.cancel();
			CollectionSyncUtils.mytimer = null;
		}
		setContentView(R.layout.email_expandablelist);
        LinearLayout llparent = (LinearLayout) findViewById(R.id.titlelay);
		// 0 is View.VISIBLE.
		llparent.setVisibility(0);
	   
		loadAccount();
		
		// All four bottom buttons send touches to onTouch, which picks the target screen by view
		// id.
		Button people = (Button) findViewById(R.id.con1);
		people.setVisibility(Button.VISIBLE);
		people.setClickable(true);
		people.setFocusable(true);
		people.setEnabled(true);
		people.setOnTouchListener(this);
		
		
		Button MM = (Button) findViewById(R.id.rs1);
		MM.setVisibility(Button.VISIBLE);
		MM.setClickable(true);
		MM.setFocusable(true);
		MM.setEnabled(true);
		MM.setOnTouchListener(this);
	Button dayview = (Button) findViewById(R.id.cal1);
	dayview.setVisibility(Button.VISIBLE);
	dayview.setClickable(true);
	dayview.setFocusable(true);
	dayview.setEnabled(true);
	dayview.setOnTouchListener(this);
			
	Button Task= (Button) findViewById(R.id.eml1);
	Task.setVisibility(Button.VISIBLE);
	Task.setClickable(true);
	Task.setFocusable(true);
	Task.setEnabled(true);
	Task.setOnTouchListener(this);
				
		EASSync.flgOnPause=false;
		 width=this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		 height=this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
      RelativeLayout rlayout =(RelativeLayout) findViewById(R.id.exprellayout);
      rlayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.background37));
      SharedPreferences accountslist = getSharedPreferences("ACCOUNTS", MODE_PRIVATE);  
      HashMap<String,String> mp=(HashMap<String,String>) accountslist.getAll();
      String[] ss= new String[mp.size()];
      ArrayList<String> list=new ArrayList<String>(mp.values()); 
      
		// Fills the account spinner and sets mSelection to the current account, so the comparison
		// in onResume finds no change on first start.
		refreshSpinnerView();
		loadAccount();
		
		// A new adapter starts with every group empty and not loaded, so each group shows a
		// loading row until its load finishes.
		mAdapter = new FolderMsgListAdapter();
		mInflater = getLayoutInflater();
    	mListView = getExpandableListView();
		getExpandableListView().setGroupIndicator(getResources().getDrawable(R.drawable.expander_ic_folder));
		setListAdapter(mAdapter);
		mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		mListView.setLongClickable(true);
		mListView.setBackgroundColor(0);
		registerForContextMenu(mListView);
		// mExpandedGroup is reset to -1 before expanding so that onGroupExpand does not collapse
		// the group it is about to reopen; expandGroup then triggers onGroupExpand, which loads
		// the tasks.
		if(getIntent()!=null&&getIntent().getBooleanExtra("ACTION_SLIDE",false)){
			if(mExpandedGroup>-1){
            int groupposition=mExpandedGroup;
           
            mExpandedGroup=-1;
            mListView.expandGroup(groupposition);
			}
		}else{
			// A fresh start opens group 2, which loadTasksFromDb maps to the tab_today filter.
			mExpandedGroup=-1;
			mListView.expandGroup(2);
		}
		mListView.setCacheColorHint(0);
	}
	/**
	 * Decides from the stored account row whether to show PausePinEntry when the activity returns
	 * from the background, using the time since onPause. On a match it sets the EASSync PIN flags
	 * (iDeviceWipe becomes 3 only if it was -1) and starts PausePinEntry with request code 25,
	 * which onActivityResult does not act on. Any read failure, such as an empty cursor or a
	 * missing column, is only logged and no prompt appears.
	 */
	void pause()
	{
		AccountDAO acd = new AccountDAO(this);
		Cursor mAccountCursor = null;
		try {
			mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT"+ AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			String sLastLogin=mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int iPromptPin=mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int iInactivity_timeout=mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			String sServerType=mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			long timeout=0;
			// Timeout in ms: a positive INACTIVE_TIME counts minutes when SERVER_TYPE is "2.5" and
			// seconds otherwise, so 5 gives 300000 or 5000. Without it, a REMEMBER_PIN of 1, 3 or
			// 5 counts minutes (3 gives 180000); any other value leaves 0.
			if(iInactivity_timeout>0)
			{
				if(sServerType.equals("2.5"))
				{
					timeout=iInactivity_timeout*60*1000;
				}
				
				else
				{
			timeout=iInactivity_timeout*1000;
			
				}}
			else
			{
				if(iPromptPin==1||iPromptPin==3||iPromptPin==5)
					timeout=iPromptPin*60*1000;
			}

			mAccountCursor.close();
			Calendar cal=Calendar.getInstance();
			long timeVariant = cal.getTimeInMillis()-pauseTimeout;
			
			// After a screen-off, the prompt needs the timeout to have passed and either a
			// positive INACTIVE_TIME, or INACTIVE_TIME of -1 with REMEMBER_PIN 1, 3 or 5. The flag
			// is cleared so the next resume uses the other rule.
			if(flgScreen){
				flgScreen=false;
				if((iInactivity_timeout>0&&timeVariant>=timeout)||(iInactivity_timeout==-1&&timeVariant>=timeout&&(iPromptPin==1||iPromptPin==3||iPromptPin==5)))
				{
					
					  EASSync.bPinEntry=true;
					  if(EASSync.iDeviceWipe==-1)
					   {
						   EASSync.iDeviceWipe=3;
					   }
					  EASSync.iPass_Exp=1;
					  Intent iAccount = new Intent(TaskExpList.this, PausePinEntry.class);
					  this.startActivityForResult(iAccount, 25);
				}
			}
			else
			{
			// Otherwise the prompt shows when REMEMBER_PIN is 0, when it is 24 and LAST_LOGIN
			// differs from today's day of month as text, or when the timeout has passed with
			// REMEMBER_PIN 1, 3 or 5. With REMEMBER_PIN 0 it shows on every resume that reaches
			// this point.
			if(iPromptPin==0||(iPromptPin==24&&!sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))))||(timeVariant>=timeout&&(iPromptPin==1||iPromptPin==3||iPromptPin==5)))
			{
				
				  EASSync.bPinEntry=true;
				  if(EASSync.iDeviceWipe==-1)
				   {
					   EASSync.iDeviceWipe=3;
				   }
				  EASSync.iPass_Exp=1;
			
				   Intent iAccount = new Intent(TaskExpList.this, PausePinEntry.class);
				  this.startActivityForResult(iAccount, 25);
			}}
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			}
		finally {
			if(mAccountCursor!=null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if(acd!=null) {
				acd.close();
			}
		}
	}
	@Override
	protected void onPause() {
		
		super.onPause();
		eventcount=0;
		try
		{
			// dismissDialog throws when the dialog was never shown, hence the empty catch;
			// onResume does the same.
			dismissDialog(DIALOG2_KEY);
		}
		catch (Exception e) {
			// nothing here
		}
		isFinish=isFinishing();
		 EASSync.flgOnPause=true;
	  Calendar cal=Calendar.getInstance();
	  cal.setTime(cal.getTime());
	pauseTimeout= cal.getTimeInMillis();
	  }
  
  /**
   * On the remote-wipe broadcast the screen closes and StringUtil.flgInsideApp is cleared; a menu
   * counter of 3 is set back to 1. It is registered in onResume and unregistered in onStop, so it
   * only reacts while the screen is between those two calls.
   */
  BroadcastReceiver mWipeReceiver=new BroadcastReceiver(){
      public void onReceive(Context context, Intent intent) {
          finish();
          StringUtil.flgInsideApp=false;
          if(EASSync.iMenuCounter==3)
          {
          	EASSync.iMenuCounter=1;
          }
      }
  };
  
  
	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(mWipeReceiver);
		} catch (Exception e) {
			// nothing here
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	    registerReceiver(mWipeReceiver,new IntentFilter("com.galmeren.eas.remotewipe"));
      eventcount=0;
      if (CollectionSyncUtils.mytimer != null) {
			CollectionSyncUtils.mytimer.cancel();
			CollectionSyncUtils.mytimer = null;
      }
        try {
        	dismissDialog(DIALOG2_KEY);
        } catch (Exception e) {
        	// nothing here
        }
        
        // Screen on and off broadcasts drive flgScreen, which pause() reads on the next resume.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(mReceiver, filter);
        IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter1);
        

        
        	// When mSelection is null or is not the same String object as
        	// AccountUtils.selectedAccount, cached task and mail lists are dropped, the open group
        	// reloads and the account row is read again.
        	if(mSelection==null||mSelection!=AccountUtils.selectedAccount)
        		{
        			mSelection=AccountUtils.selectedAccount;
        		
        	mAccount=null;
        	PingService.cacheEmailList=null;
        	loadedTasksList=null;
        	startRefreshThread();
        	loadAccount();
        		}
        	// The flag is cleared before the check so one pause gives at most one prompt.
        	// onActivityResult runs before onResume and clears it too, so returning from this
        	// screen's own child activities skips the check.
        	if(EASSync.flgOnPause)
        	{EASSync.flgOnPause=false;
        		pause();
        	}
        }
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
		flgScreen=true;
		}
		else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			flgScreen=false;
		}	
	}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		EASController.TOMAINMENU = false;
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	EASController.TOMAINMENU = true;
	    	try
	    	{
	    		unregisterReceiver(mReceiver);
	    	}
	    	catch (Exception e) {
	    		// nothing here
	    	}
				break;
	    }

	    return super.onKeyDown(keyCode, event);
	}
	/**
	 * Copied from isFinishing() in onPause; onDestroy clears StringUtil.flgInsideApp only when it
	 * is false.
	 */
	boolean isFinish = false;
	@Override
	protected void onDestroy()
	{
		if(!isFinish)
		{
		StringUtil.flgInsideApp=false;}
		EASController.TOMAINMENU = true;
		super.onDestroy();
		try
	   	{
			unregisterReceiver(mReceiver);
	    }
	     catch (Exception e) {
	    	 // nothing here
		}
		// Marks ACTION_SLIDE on this activity's intent; onCreate reads it to re-open the saved
		// group instead of group 2.
		getIntent().putExtra("ACTION_SLIDE", true);
	}
	@Override
	public void onGroupExpand(int groupPosition) {
	super.onGroupExpand(groupPosition);
			log("groupPosition: " + groupPosition);
			ReadDel = -1;
		if(mExpandedGroup != -1 && mExpandedGroup != groupPosition)
		{
		mListView.collapseGroup(mExpandedGroup);
		mExpandedGroup = -1;
		}
		mExpandedGroup = groupPosition;
		new Thread(){
			public void run(){
				loadTasksFromDb();
}}.start();
		}
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,	int groupPosition, int childPosition, long id) {
			boolean result;
		// getChildId gives -1 for the loading or no-tasks row, so only real task rows open
		// TaskView; returning false lets the list handle the click itself.
		if(id >= 0)
		{
			mSelectedItem=childPosition;
				handleTaskDisplay();
				result = true;
				
		}
		else
		{
			result = false;
		}
			return result;
		}
		/**
		 * Loads the open group's tasks in two UI-thread steps around a database read: first the
		 * folder is emptied and marked not loaded, and the repaint shows the loading row; after
		 * TasksUtil.readTasks it gets the new list and isLoaded becomes true. A null or empty
		 * result leaves the list empty, so the adapter shows the no-tasks row.
		 */
		public synchronized void loadTasksFromDb()
		{
			try
			{
			// This runs on a worker thread and is synchronized, so overlapping reloads run one
			// after another. mExpandedGroup must be a valid index here; -1 makes get throw, and
			// the catch below logs it. The folder the adapter shows is changed only on the UI
			// thread, through mHandler, each change just before the message that repaints it.
			final FolderInfo folder =(FolderInfo)mAdapter.mFolders.get(mExpandedGroup);
			mSelectedFolder=folder;
			mHandler.post(new Runnable(){
				public void run(){
					folder.isLoaded = false;
					folder.tasks.clear();
				}});
			 mHandler.sendEmptyMessage(REFRESH_TASK);
			
            // The sort key comes from the static StringUtil.taskSortType, with SUBJECT when it is
            // empty; getPosition reads the sortType field to mark the current choice.
            if(StringUtil.taskSortType.equals(""))
			{sortType="SUBJECT";
			}
			else
			{	
			sortType=StringUtil.taskSortType;
			}
			TaskBean[] list=null;
						// Group index selects the filter name passed to readTasks. An index
						// outside 0 to 4 leaves list null, so the group ends loaded with no tasks
						// and loadedTasksList keeps its previous array.
						switch(mExpandedGroup)
				{
					case 0:
						mSelectedFolderName="tab_all";
						list= TasksUtil.readTasks(this.currentContext,"tab_all",sortType,AccountUtils.selectedAccount);
						loadedTasksList=list;
				
					break;
					case 1:
						mSelectedFolderName="tab_active";
						list= TasksUtil.readTasks(this.currentContext,"tab_active",sortType,AccountUtils.selectedAccount);
						loadedTasksList=list;
					break;
					case 2:
						mSelectedFolderName="tab_today";
						list= TasksUtil.readTasks(this.currentContext,"tab_today",sortType,AccountUtils.selectedAccount);
						loadedTasksList=list;
					break;
					case 3:
						mSelectedFolderName="tab_overdue";
						list= TasksUtil.readTasks(this.currentContext,"tab_overdue",sortType,AccountUtils.selectedAccount);
						loadedTasksList=list;
					break;
					
					case 4:
						mSelectedFolderName="tab_complete";
						list= TasksUtil.readTasks(this.currentContext,"tab_complete",sortType,AccountUtils.selectedAccount);
						loadedTasksList=list;
					break;
			    }
			final TaskBean[] loaded=list;
			mHandler.post(new Runnable(){
				public void run(){
					if(loaded!=null&&loaded.length>0)
					{
						// The new list wraps the loaded array while loadedTasksList keeps the
						// array itself, so both give the same task at the same position.
						folder.tasks=null;
						folder.tasks = new ArrayList<TaskBean>(Arrays.asList(loaded));
					}
					folder.isLoaded = true;
				}});
			// Both messages go to the same main-thread queue in order, so the list update above
			// runs before this repaint.
			mHandler.sendEmptyMessage(0);
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onGroupCollapse(int groupPosition) {
		super.onGroupCollapse(groupPosition);
		}
		/**
		 * Builds a fresh Account from the account table for the selected account. The cursor is
		 * closed in the inner finally and the DAO in the outer one; unlike pause(), any exception
		 * reaches the caller.
		 */
		private void loadAccount() {
			AccountDAO acd = new AccountDAO(this);
			try {
				mAccount = new Account();
				Cursor mAccountCursor = acd.select(currentContext, "DB_EAS_ACCOUNT"+ AccountUtils.ihashCode());
				try {
				mAccountCursor.moveToFirst();
				mAccount.setServerURL(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_NAME")));
				mAccount.setSSL(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("SSL")));
				mAccount.setUserName(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("USERNAME")));
				mAccount.setPassword(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PASSWORD")));
				mAccount.setDomain(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("DOMAIN")));
				mAccount.setServerType(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE")));
				mAccount.setEmailAddress(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("EMAIL")));
				mAccount.setPolicy(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("POLICY")));
				mAccount.setSignature(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SIGNATURE")));
				mAccount.setIgnoreSSL(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("IGNORE_SSL")));
				mAccount.setAttEnabled(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("ATT_ENABLED")));
				mAccount.setAttSize(mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("MAX_ATT_SIZE")));
				mAccount.setPIN(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("PIN")));
			
				mAccount.setConfirmPIN(mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("CONFIRM_PIN")));
				mAccount.setAccount_Type(mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
				} finally {
					mAccountCursor.close();
				}
			} 
			finally {
				if(acd!=null) {
					acd.close();
				}
			}
		}
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			menu.clear();
			menu.add(0,ADD_NEW_TASK,0,R.string.caldayview_addnew).setIcon(android.R.drawable.ic_menu_add);
		    menu.add(0,REFRESH_TASK,0,R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh);
		    
		    if(mListView.isGroupExpanded(mExpandedGroup)){
			menu.add(0,SORT_TYPE,0,R.string.menu_sort).setIcon(R.drawable.ic_menu_sort);
		    }
		    ExpandableListView eView = getExpandableListView();
		    // The task items are added only when exactly one of getSelectedId and
		    // getSelectedItemId is non-negative; getSelectedId then indexes loadedTasksList to
		    // pick Mark Complete or Mark Incomplete.
		    if( eView.getSelectedId() >= 0 || eView.getSelectedItemId() >= 0)
		    {if(eView.getSelectedId() < 0 || eView.getSelectedItemId() < 0)
		    {
				if(loadedTasksList[(int)eView.getSelectedId()].getComplete()==0)
				{
					menu.add(0,MARK_COMPLETE,0,"Mark Complete");
				}
				else
				{
					menu.add(0,MARK_IN_COMPLETE,0,"Mark Incomplete");
				}
			menu.add(0,DELETE_TASK,0,R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
		    }}
			return true;
		}
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			int type = ExpandableListView.getPackedPositionType(info.packedPosition);
			
			if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				ExpandableListView eView = getExpandableListView();
				long packedPosition = info.packedPosition;
				int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
				int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
				FolderInfo folder =	(FolderInfo) mAdapter.getGroup(groupPosition);
				if (folder.tasks != null	&& folder.tasks.size() != 0) {
					mSelectedItemId = childPosition;
					ReadDel = mSelectedItemId;
				menu.clear();
				menu.clearHeader();
    		if(loadedTasksList[(int)mSelectedItemId].getComplete()==0)
			{
    			menu.add(0,MARK_COMPLETE,0,"Mark Complete");
			}
			else
			{
				menu.add(0,MARK_IN_COMPLETE,0,"Mark Incomplete");
			}
			menu.add(0,DELETE_TASK,0,"Delete");
				}

			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			try{
				
				ExpandableListView eView = getExpandableListView();
				// mSelectedItemId is replaced by the list's selected id before dispatch, so the
				// task items here act on that id rather than on a position saved by the context
				// menu.
				mSelectedItemId = eView.getSelectedId();
				ReadDel = mSelectedItemId;
				switch (item.getItemId()) {
	        	case ADD_NEW_TASK:
	        		Intent iAdd=new Intent(this.currentContext, TaskAddEdit.class);
	        		startActivityForResult(iAdd, 1);
	        		return true;
	        	
	        	case REFRESH_TASK:
	        		// Sync runs only when the settings name the Tasks collection; otherwise an
	        		// alert explains, and OK closes the screen if a wipe is flagged.
	        		if(checkForCollection())
	        		{
	        		policyRetried = false;
	        		doTaskSync();
	        		}
	        		else
	        		{
	        			   AlertDialog dialog = new AlertDialog.Builder(this.currentContext).setTitle("Task List")
	     			   .setIcon(android.R.drawable.ic_dialog_alert)
	     			   .setMessage("Collection not enabled. Check the required collection from the 'What to Sync' option.")
	     			   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

	     				public void onClick(DialogInterface dialog, int whichButton) {
	     					if(PolicyHandler.flgWipe)
	     					{
	     						finish();
	     					}
	     				}
	     			    }
	     			   ).create();
	     			   dialog.show();
	        		}
	        		return true;
	        	
	        	case SORT_TYPE:
	        		showSortItems();
	        		return true;

		        case MARK_COMPLETE:					
		        	doCompleteAction();
	        		return true;
	        	
	        	case MARK_IN_COMPLETE:					
		        	doUnCompleteAction();
	        		return true;
	        	case DELETE_TASK:
	        		showConfirmDialog();
	        		return true;
	        			  
	        	}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return super.onOptionsItemSelected(item);
			}
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			try
			{
				switch (item.getItemId()) {
				case MARK_COMPLETE:
					doCompleteAction();
					return true;
			    case MARK_IN_COMPLETE:
					doUnCompleteAction();
					return true;
			    case DELETE_TASK:
					showConfirmDialog();
					return true;
			    
				}
				} 
			 catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DEL:
	        	log("KEYCODE_DEL");
	        	 boolean result=false;
	        	 if(getExpandableListView() != null && getExpandableListView().getSelectedView() != null)
	        	 {
	        		 long id = getExpandableListView().getSelectedView().getId();
	        			 // Delete is offered only when the list reports no selected item id but
	        			 // the selected view carries a non-negative id, which is then used as the
	        			 // task position.
	        			 if(getExpandableListView().getSelectedItemId() < 0 && id >= 0){
	 	        			 mSelectedItemId = (int)id;
	 	        			 showConfirmDialog();
	 	        			 result = true;
	        			 }
	        	 }
	        	 return result;
			}
			
			return super.onKeyUp(keyCode, event);
		}

		private boolean checkForCollection()
		{
			boolean result=false;
			
			AccountDAO acd = new AccountDAO(this);
			try {
				Cursor mSettingCursor = acd.select(currentContext, "DB_EAS_SETTINGS"+ AccountUtils.ihashCode());
				mSettingCursor.moveToFirst();
				String sCollection=mSettingCursor.getString(mSettingCursor.getColumnIndexOrThrow("COLLECTION"));
				
				mSettingCursor.close(); 
				if(sCollection==null){
					
				}
				else
				{
				  int cal=sCollection.indexOf("TASKS");
				   
				   if(cal!=-1)
					{
						result=true;
					}
			
				}}
			catch(Exception e)
			{
				e.printStackTrace();
				} 
			finally {
				if(acd!=null) {
					acd.close();
				}
			}
			return result;
		}
		private void doCompleteAction()throws Exception
		{
			TaskDAO tsd = new TaskDAO(currentContext);
			try {
				StringUtil.init();
			{
				ReadDel = mSelectedItemId;
				curTask=loadedTasksList[(int)mSelectedItemId];
				// A task without a start or due date gets today's local midnight, converted by
				// getUtcDate.
				if(curTask.getStartDate()==null)
				{
					setStartAndDueDates();
					curTask.setStartDate(startDate);
					curTask.setUtcStartDate(getUtcDate(startDate,true));
				}
				if(curTask.getDueDate()==null)
				{
					setStartAndDueDates();
					curTask.setDueDate(dueDate);
					curTask.setUtcDueDate(getUtcDate(dueDate,true));
				}
				// The status read before any change decides which offline record kind is written
				// below.
				int status=curTask.getTaskStatus();
				curTask.setComplete(1);
				log("doCompleteAction getSubject @@@@@@@@"+curTask.getSubject());
				curTask.setDateCompleted(getDateCompleted());
				if(curTask.getReminderTime()!=null&&!curTask.getReminderTime().equals(""))
				{
					curTask.setReminderTime(getUtcDate(curTask.getReminderTime(),true));
				}
				// complete was just set to 1, so this block runs on every call: the reminder flag
				// is cleared and any stored reminder row for the task's server id is deleted.
				if(curTask.getComplete()==1)
				{
					curTask.setReminderSet(0);
					if(curTask.getReminderTime()!=null)
						tsd.deleteReminder("SERVERID",curTask.getServerId(),mAccount.getEmailAddress());
				}
				
				
				if(curTask.getRecurType()!=null&&!curTask.getRecurType().equals(""))
				{
					// createNextOccurrence reads curTask's recurrence fields and start date. So it
					// must run before the fields below are cleared. After this, curTask is a
					// one-off completed task and only recurTask carries the series.
					createNextOccurrence();
					curTask.setRecurType("");
					curTask.setRecurInterval("");
			  		curTask.setRecurDayOFWeek("");
			  		curTask.setRecurDayInMonth("");
			  		curTask.setRecurInstance("");
			  		curTask.setRecurMonth("");
			  		curTask.setRecurUntil("");
			  		curTask.setRecurOccurence("");
			  		curTask.setRecurStart("");		
				}
				
				
				log("** recurTask "+recurTask);
			if(recurTask==null)
			{
				// Without a next occurrence: status 1 writes an "Add" offline record, status 0
				// becomes 2 with an "Update" record, and any other status writes an "Update"; the
				// boolean passed to addUpdateOfflineTask differs between these cases.
				if(status==1)
				{
					log(" Tas# 1");
					tsd.addUpdateOfflineTask(curTask,"Add",false,mAccount.getEmailAddress());
					tsd.addUpdateTask(curTask,false,mAccount.getEmailAddress());
				}
				else if(status==0)
				{
					log(" Tas# 2");
					curTask.setTaskStatus(2); //Just change to 2
					tsd.addUpdateOfflineTask(curTask,"Update",true,mAccount.getEmailAddress());
					tsd.addUpdateTask(curTask,false,mAccount.getEmailAddress());
				}
				else
				{
					log(" Tas# 3");
					tsd.addUpdateOfflineTask(curTask,"Update",false,mAccount.getEmailAddress());
					tsd.addUpdateTask(curTask,false,mAccount.getEmailAddress());
				}
			}
			else
			{
				
				// With a next occurrence, the completed copy is stored as a new task with status
				// 1, an "Add" offline record and the id from getServerID, while recurTask carries
				// the series forward as an "Update".
				curTask.setTaskStatus(1);//Add
				tsd.addUpdateOfflineTask(curTask,"Add",true,mAccount.getEmailAddress());
				
				
				curTask.setServerId(getServerID());
				
					tsd.updateOfflineTaskServerId(curTask.getServerId(),mAccount.getEmailAddress());
					
				
				
				tsd.addUpdateTask(curTask,true,mAccount.getEmailAddress());
			
				if(status==0)
				{
					    recurTask.setTaskStatus(2); //change to 2 for update
					    tsd.addUpdateOfflineTask(recurTask,"Update",true,mAccount.getEmailAddress());
					    tsd.addUpdateTask(recurTask,false,mAccount.getEmailAddress());
				}
				else
				{
					  tsd.addUpdateOfflineTask(recurTask,"Update",false,mAccount.getEmailAddress());
		    	      tsd.addUpdateTask(recurTask,false,mAccount.getEmailAddress());
				}
			}
			// Cleared so a later completion of a non-recurring task takes the plain branch.
			recurTask=null;
					policyRetried = false;
					doTaskSync();	
			}
			}
			finally {
					if(tsd != null) {
						tsd.close();
					}
			StringUtil.kill();}
		
		}
		
		private void doUnCompleteAction()throws Exception
		{
			TaskDAO tsd = new TaskDAO(currentContext);
			try {
				StringUtil.init();
			ReadDel = mSelectedItemId;
			curTask=loadedTasksList[(int)mSelectedItemId];
			int status=curTask.getTaskStatus();
			curTask.setComplete(0);
			curTask.setDateCompleted("");
			if(curTask.getReminderTime()!=null&&!curTask.getReminderTime().equals(""))
			{
				curTask.setReminderTime(getUtcDate(curTask.getReminderTime(),true));
			}
			if(status==1)
			{
				tsd.addUpdateOfflineTask(curTask,"Add",false,mAccount.getEmailAddress());
				tsd.addUpdateTask(curTask,false,mAccount.getEmailAddress());
			}
			else if(status==0)
			{
				curTask.setTaskStatus(2); //Just change to 2
				tsd.addUpdateOfflineTask(curTask,"Update",true,mAccount.getEmailAddress());
				tsd.addUpdateTask(curTask,false,mAccount.getEmailAddress());
			}
			else
			{
				tsd.addUpdateOfflineTask(curTask,"Update",false,mAccount.getEmailAddress());
				tsd.addUpdateTask(curTask,false,mAccount.getEmailAddress());
			}
			policyRetried = false;
			doTaskSync();		
			}
			finally {
					if(tsd != null) {
						tsd.close();
					}
			StringUtil.kill();}
				
		}
		

		/**
		 * Picking a label stores the matching sortBack key in StringUtil.taskSortType, where
		 * loadTasksFromDb reads it, and reloads the open group.
		 */
		private void showSortItems() {
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle(R.string.sort_by_dialog);

			    builder.setSingleChoiceItems(sortDisplay, getPosition(), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int item) {
			            dialog.cancel();
			            StringUtil.taskSortType=sortBack[item];
					    startRefreshThread();
			        }
			    });


		   AlertDialog alert = builder.create();

		    alert.show();
		}
		// index of the current sort type, or sortBack.length if none matches
		private int getPosition()
		{
			int pos;
			for(pos=0;pos<sortBack.length;pos++)
			{
				if(sortBack[pos].equals(sortType))
				{
					break;
				}
			}
			return pos;
		}
		/**
		 * The dialog cannot be dismissed by back; only OK runs doDeleteAction.
		 */
		private void showConfirmDialog() {
		String message=getString(R.string.delete_task_confirm);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setTitle("Task List");
		  builder.setIcon(android.R.drawable.ic_dialog_alert)
	       .setMessage(message)
	       .setCancelable(false)
	       
	       .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                   doDeleteAction();
	               }
	           })
	       .setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
	       });
	 
	   AlertDialog alert = builder.create();

	    alert.show();

		}
		private void doDeleteAction()
		{
			TaskDAO tsd = new TaskDAO(currentContext);
			try {
			{
			 // Row to reselect after the reload: with 5 loaded tasks, deleting position 2 gives
			 // ReadDel 3; it stays equal to mSelectedItemId only when that equals the array
			 // length.
			 if(loadedTasksList.length==mSelectedItemId )
    		   {
   				ReadDel=mSelectedItemId;
   			}
   			else
   			{
   				ReadDel=mSelectedItemId+1;
   			}
			
			int status=loadedTasksList[(int)mSelectedItemId].getTaskStatus();
			
			
			// Status 1 removes the task from the per-account temp table as well; status 2 changes
			// its existing offline record to "Delete"; any other status adds a new "Delete"
			// offline record.
			if(status==1)
			{
				tsd.delLocalTask("DB_EAS_TASK_TEMP"+AccountUtils.ihashCode(mAccount.getEmailAddress()),"SERVERID",loadedTasksList[(int)mSelectedItemId].getServerId());
				tsd.deleteTask(loadedTasksList[(int)mSelectedItemId].getServerId(),mAccount.getEmailAddress());
			}
			else if(status==2)
			{
				tsd.updateOfflineType(loadedTasksList[(int)mSelectedItemId].getServerId(),"Delete",mAccount.getEmailAddress());
				tsd.deleteTask(loadedTasksList[(int)mSelectedItemId].getServerId(),mAccount.getEmailAddress());	
			}
			else
			{
				tsd.addUpdateOfflineTask(loadedTasksList[(int)mSelectedItemId],"Delete",true,mAccount.getEmailAddress());
				tsd.deleteTask(loadedTasksList[(int)mSelectedItemId].getServerId(),mAccount.getEmailAddress());
			}
			
			tsd.deleteReminder("SERVERID",loadedTasksList[(int)mSelectedItemId].getServerId(),mAccount.getEmailAddress());
			//Cancelling notification
			Cursor mCursor = tsd.getRequiredReminders("REM_STATUS", "FIRED", mAccount.getEmailAddress());
			if(mCursor.getCount()==0)
			{
				NotificationManager nm=(NotificationManager)getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(5);
			}
			mCursor.close();
			
	         policyRetried = false;
	         doTaskSync();
			}
			}
			finally {
					if(tsd != null) {
						tsd.close();
					}
			}
		}
		
		/**
		 * Returns the first column of the first row from getLatestId on the per-account temp table
		 * as text; "0" when the cursor is null or empty or any exception occurs.
		 */
		private String getServerID() {
			int clientId = 0;
			TaskDAO tsd = new TaskDAO(currentContext);
			try {
				Cursor mCursor = tsd.getLatestId("DB_EAS_TASK_TEMP"+AccountUtils.ihashCode(mAccount.getEmailAddress()));
				
				if(mCursor!=null) {
				if(mCursor.moveToFirst()){
					clientId = mCursor.getInt(0);
					log("max clientId from DB::"+clientId);
				}
				mCursor.close();
			} else {
				log("cursor is null");
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
			finally {
					if(tsd != null) {
						tsd.close();
					}
			}
		return Integer.toString(clientId);
		}
		/**
		 * Builds recurTask from curTask's recurrence via RecursiveTasks and rewrites its four
		 * dates into the yyyy-MM-ddTHH:mm:00.000Z form. Any exception, for example a date shorter
		 * than 13 characters, is swallowed and recurTask keeps whatever it held by then.
		 */
		private void createNextOccurrence()
		{
        	 try
        	{
        	RecursiveTasks rTasks =new RecursiveTasks(currentContext);
        	 recurTask=rTasks.getNextOcurrenceTask(curTask.getRecurStart(),curTask,curTask.getStartDate());
        	log("** recurTask "+recurTask);
        	if(recurTask!=null)
        	{
        		
        		// Each date is read as a compact string with year at 0 to 4, month 4 to 6, day 6
        		// to 8, hour 9 to 11 and minute 11 to 13; seconds are always written as 00.
        		String calDate=recurTask.getUtcStartDate();
        		calDate=calDate.substring(0,4)+"-"+calDate.substring(4,6)+"-"+calDate.substring(6,8)+"T"+calDate.substring(9,11)+":"+calDate.substring(11,13)+":00.000Z";
        		recurTask.setUtcStartDate(calDate);
      		   calDate=recurTask.getStartDate();
    		   calDate=calDate.substring(0,4)+"-"+calDate.substring(4,6)+"-"+calDate.substring(6,8)+"T"+calDate.substring(9,11)+":"+calDate.substring(11,13)+":00.000Z";
    		   recurTask.setStartDate(calDate);
    		  	calDate=recurTask.getUtcDueDate();
  	        		calDate=calDate.substring(0,4)+"-"+calDate.substring(4,6)+"-"+calDate.substring(6,8)+"T"+calDate.substring(9,11)+":"+calDate.substring(11,13)+":00.000Z";
  	        		recurTask.setUtcDueDate(calDate);
  	      		   calDate=recurTask.getDueDate();
  	    		   calDate=calDate.substring(0,4)+"-"+calDate.substring(4,6)+"-"+calDate.substring(6,8)+"T"+calDate.substring(9,11)+":"+calDate.substring(11,13)+":00.000Z";
  	    		   recurTask.setDueDate(calDate);
  	    		 
        		   // The count includes the task just completed, so the next occurrence has one
        		   // less, never below 1: "3" becomes "2".
        		   if(recurTask.getRecurOccurence()!=null&&!recurTask.getRecurOccurence().equals(""))
        		   {
        			   int occ=Integer.parseInt(recurTask.getRecurOccurence());
        			   if(occ>1)
        				   occ=occ-1;
        			   recurTask.setRecurOccurence(""+occ);
        		   }
        		   // An occurrence count that has reached "1" (for example "2" decremented above)
        		   // clears every recurrence field, so the next occurrence is stored as a one-off
        		   // task.
        		   if((recurTask.getRecurOccurence()!=null&&!recurTask.getRecurOccurence().equals(""))&&recurTask.getRecurOccurence().equals("1"))
        		   {
        			   recurTask.setRecurType("");
        				recurTask.setRecurInterval("");
        		 	    recurTask.setRecurDayOFWeek("");
        		 		recurTask.setRecurDayInMonth("");
        		 		recurTask.setRecurInstance("");
        				recurTask.setRecurMonth("");
        		 		recurTask.setRecurUntil("");
        		 		 recurTask.setRecurOccurence("");
        		 		recurTask.setRecurStart("");
        		   }
        		
        		// curTask loses its server id so doCompleteAction can give it a new one and store
        		// it as a separate task.
        		curTask.setServerId("");
        	}
        	}
        	catch (Exception e) {
        		// ignored
			}		
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			
			super.onActivityResult(requestCode, resultCode, intent);	
			 
			 try
			 {
			EASSync.flgOnPause=false;
			 
			 if(PolicyHandler.flgWipe)
			 {
				     unregisterReceiver(mReceiver);
				     finish();
			 }
			
			 else
				 
				 	{
			 	switch(requestCode)
			 	{
			 	
				 case 1:
					if(resultCode==RESULT_OK)
					{
						startRefreshThread();
					}
					break;
				case 2:
					if(resultCode==RESULT_OK)
					{
						startRefreshThread();
					}
					break;
					
				case 3:
					if(resultCode==RESULT_OK)
					{
						startRefreshThread();
					}
					break;
				case 4:
					startRefreshThread();
					break;
					}				 	}
			 }
			 catch (Exception e) 
			 {
				e.printStackTrace();
			}
			
			
		}
		/**
		 * Clears the open folder synchronously on the UI thread, so the loading row appears at
		 * once, then reloads on a new thread; with no group open it only repaints.
		 */
		public void startRefreshThread()
		{
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}	
			if(mExpandedGroup != -1)
			{
				 try
					{
					FolderInfo folder =(FolderInfo)mAdapter.mFolders.get(mExpandedGroup);
					folder.isLoaded = false;
					mSelectedFolder=folder;
					folder.tasks.clear();
					mAdapter.notifyDataSetChanged();
					new Thread(){
						public void run(){
						loadTasksFromDb();
		}}.start();
					}
					catch (NullPointerException e) {
						e.printStackTrace();
					}
			}
		}
		private void handleTaskDisplay()
	    {String serverID=loadedTasksList[mSelectedItem].getServerId();
	    log("selected TASK ID::"+serverID);
	    Intent iView = new Intent(this.currentContext, TaskView.class);
	    iView.putExtra("TASK_POS", mSelectedItem);
	    iView.putExtra("EMAIL", AccountUtils.selectedAccount);
	    startActivityForResult(iView,3);
	    }
	    /**
	     * Opens ProgressView with request code PROGRESS_BAR_REFRESH and starts the sync on a new
	     * thread. DIRECT_PUSH for the account is set false here and set back true in
	     * mTaskHandler's cases 0 (on the no-retry path) and 148.
	     */
	    private void doTaskSync() {
	    EASSync.mIsProgressBarCancelled=false;
		Intent i = new Intent(currentContext, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",getString(R.string.alert_synchronizing));
 		startActivityForResult(i, PROGRESS_BAR_REFRESH);
	    		  
			Thread startSync = new Thread() { 
				public void run() { 
					PingHandler.DIRECT_PUSH.put(mAccount.getEmailAddress(),false);
					if(EASSync.poling)
					{
					}
					handleTaskSync();
				} 
		    }; 
		    startSync.start();	    
	    }
        PowerManager.WakeLock wl;
		/**
		 * Holds a partial wake lock for the sync. It is released here on a wipe or an
		 * EASException, or later by mTaskHandler in case 148, or in case 0 if still held. Each
		 * call replaces wl, so a retry takes a new lock.
		 */
		private void handleTaskSync() {
	    Message msgObj = new Message();
	    Bundle data = new Bundle();
	    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();
	    try {
	    	// handlePolicy runs at most once per request, before the SyncCommand, and only after
	    	// mTaskHandler asked for it.
	    	if(needsPolicyHandling) {
	    		needsPolicyHandling = false;
	    		EASController.getInstance(getApplication(), mAccount.getEmailAddress()).handlePolicy(mAccount, mSyncNowLabelHandler); // before sync happens
	    	}
	    	if(PolicyHandler.flgWipe)
	    	{
		    	finishActivity(PROGRESS_BAR_REFRESH);
		    	
		    	wl.release();
	    		data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
	    		msgObj.setData(data);
	    		msgObj.what = 0;
	    		mTaskHandler.sendMessage(msgObj);
	    	} else {
	    		// Manualsyncruning stays true for the account until mTaskHandler sets it false in
	    		// case 148 or on a final error.
	    		AccountUtils.Manualsyncruning.put(mAccount.getEmailAddress(), true);
	    		SyncCommand cmd = new SyncCommand();
		   		cmd.account = mAccount;
		   		cmd.handler = mTaskHandler;
		   		cmd.context = currentContext;
		   		cmd.app = getApplication();
		   		cmd.cmdType = 148;	
		   		cmd.progressHandler = mSyncNowLabelHandler; 
				SyncManager.getInstance(mAccount.getEmailAddress()).execute(cmd);
	    	}
		} catch (EASException e) {
	    	e.printStackTrace();
	    	finishActivity(PROGRESS_BAR_REFRESH);
	    	
	    	wl.release();
	    	data.putString("errMsg", e.getMessage());
	    	msgObj.setData(data);
	    	msgObj.what = 0;		
	    	mTaskHandler.sendMessage(msgObj);
	    }
	}
	    /**
	     * Runs on the main thread, as it is created with the activity. what 0 carries an error in
	     * "errMsg", what 1 a toast text in "Msg", and what 148 leads to the success toast. The
	     * SyncKeyDAO opened for each message is closed in finally.
	     */
	    Handler mTaskHandler = new Handler() {		
			public void handleMessage(Message msg) {
				SyncKeyDAO syd=new SyncKeyDAO(currentContext);
				try {
		  		 switch(msg.what)
		    	   {
		    	   case 0:
		    		 finishActivity(PROGRESS_BAR_REFRESH);
		    		 
		    		 // the sender may already have released the lock
		    		 if(wl.isHeld())
		    		  wl.release();
		    		 // These two errors trigger one automatic retry through doTaskSync with policy
		    		 // handling, unless a wipe is flagged. "Device Provisioning required" also
		    		 // clears the stored policy. Each retry acquires a new wake lock.
		    		 if(!policyRetried && (msg.getData().getString("errMsg").equals("Device Provisioning required")||msg.getData().getString("errMsg").equals("Synchronization not enabled")))
			    	   {
		    			 policyRetried = true;
		    			   
		    			 if(!PolicyHandler.flgWipe)
			    			{
		    				needsPolicyHandling = true;
			    			}

		    			 if(msg.getData().getString("errMsg").equals("Device Provisioning required"))
							{
		    					 mAccount.setPolicy("");
							}
		    		 
		    	    	     doTaskSync();

			    	   }
		    	      else
		    	     {
		    	     	 // Final error path: push and manual-sync flags are restored, the message
		    	     	 // is stored as the Tasks sync key ERROR value unless it is the wipe text
		    	     	 // built in handleTaskSync, and an alert shows it.
		    	     	 PingHandler.DIRECT_PUSH.put(mAccount.getEmailAddress(),true);
		    	       AccountUtils.Manualsyncruning.put(mAccount.getEmailAddress(), false);
		    	    	if(msg.getData().getString("errMsg").equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization."))
		    	    	{
		    	    	}
		    	    	else
		    	    	{
		    	    		String[] KEY=new String[1];
			    	      	String[] VALUES=new String[1];
			    	      	KEY[0]="ERROR";
			    	      	VALUES[0]=msg.getData().getString("errMsg");
				    	      syd.updateSyncKey(currentContext,"Tasks", KEY, VALUES,mAccount.getEmailAddress());
				    	      KEY=null;
				    	       VALUES=null;KEY=VALUES;
		    	    	}
		    	     
			    	  
		    	   	showDialog(msg.getData().getString("errMsg"),"ERROR");
		    	     }
		    		break;
		    	   case 1:
		    		   // The toast is skipped when the user cancelled the progress screen.
		    		   if(!EASSync.mIsProgressBarCancelled)
		    		   {
		   		Toast toast = Toast.makeText(currentContext, msg.getData().getString("Msg"), Toast.LENGTH_SHORT);
				   toast.setGravity(Gravity.CENTER_HORIZONTAL, 0,0);
					toast.show();}
		    		   break;
		    	   // Restarts PingService with START_SYNC for the selected account, closes the
		    	   // progress screen, releases the wake lock and posts a what 1 message to this
		    	   // handler for the success toast.
		    	   case 148:
		    		  
		    	    	Message msgObj = new Message();
		    			Bundle data = new Bundle();
		    			PingHandler.DIRECT_PUSH.put(AccountUtils.selectedAccount,true);
		    			AccountUtils.Manualsyncruning.put(mAccount.getEmailAddress(), false);
		    			Intent intent = new Intent(currentContext,PingService.class);
		            intent.setAction("START_SYNC");
		            
		            intent.putExtra("EMAIL", AccountUtils.selectedAccount);
		            currentContext.startService(intent);
		    			finishActivity(PROGRESS_BAR_REFRESH);
		    			
		    	    	wl.release();
		    			
		    			data.putString("Msg", "Tasks Synchronization completed successfully");
		    			msgObj.setData(data);
		    			msgObj.what = 1;		
		    			mTaskHandler.sendMessage(msgObj);	
		    		
		    		 break;
		    	   }}
		    		catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		finally {
		    			if(syd != null) {
		    				syd.close();
		    			}
		    		}
		    }  	   
		};

		/**
		 * Alert whose OK closes the screen when a wipe is flagged.
		 */
		void showDialog(String stmt,String sDialogLabel)
		{
			AlertDialog dialog = new AlertDialog.Builder(this.currentContext).setTitle(sDialogLabel)
			   .setIcon(android.R.drawable.ic_dialog_alert)
			   .setMessage(stmt)
			   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					if(PolicyHandler.flgWipe)
					{
						finish();
					}
				}
			    }
			   ).create();
			   dialog.show();	
		}
		/**
		 * Forwards each progress code to ProgressView's static handler, unless the progress screen
		 * was cancelled.
		 */
		Handler mSyncNowLabelHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(!EASSync.mIsProgressBarCancelled)
				{
				ProgressView.mHandler.sendEmptyMessage(msg.what); //to update progress label  
			}}
		};
		/**
		 * Discards its argument, so every log call in this class produces no output.
		 */
		protected void log(String msg) {
			}
			/**
			 * Scratch fields shared by getDateCompleted, setStartAndDueDates and getUtcDate; each
			 * method overwrites them and sets cal and sdf to null on return, so none of them keeps
			 * a value between calls.
			 */
			String utc_date;
			int iYear;
			int iMonth;
			int iDay;
			SimpleDateFormat sdf;
			Calendar cal;
	/**
	 * Returns today's local midnight after conversion by CalculateDays.convertTimeL_G_L, in the
	 * form yyyy-MM-ddTHH:mm:ss.000Z.
	 */
	private String getDateCompleted() {
		cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		log("--- dom"+cal.get(Calendar.DAY_OF_MONTH));
		utc_date = CalculateDays.instance(this.currentContext).convertTimeL_G_L(cal.getTimeInMillis(), true);
		log("completed date::"+utc_date);
		// The converted string is read as compact yyyyMMdd with hour at 9 to 11 and minute at 11
		// to 13; the month is 1-based in the text and 0-based in Calendar, so "03" sets 2.
		iYear = Integer.parseInt(utc_date.substring(0, 4));
		iMonth = Integer.parseInt(utc_date.substring(4, 6));
		iMonth = iMonth-1;
		iDay = Integer.parseInt(utc_date.substring(6, 8));
		cal.set(iYear, iMonth, iDay);
		
		iDay = Integer.parseInt(utc_date.substring(9, 11));
		cal.set(Calendar.HOUR_OF_DAY, iDay);
		
		iDay = Integer.parseInt(utc_date.substring(11, 13));
		cal.set(Calendar.MINUTE, iDay);
		
		cal.set(Calendar.SECOND, 0);
		// The trailing .000Z is literal text; the time is formatted in the default time zone and
		// no zone conversion happens in the formatter.
		sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
		utc_date = sdf.format(cal.getTime());
		log("server format::"+utc_date);
		cal=null;
			
		sdf = null;
		return utc_date;
	}
	private String startDate;
	private String dueDate;
	private String remTime;
	private String recurStart;
/**
 * Sets startDate and dueDate to today's 00:00:00 and remTime to today's 08:00:00, all formatted
 * with a literal .000Z, then sets recurStart.
 */
private void setStartAndDueDates()
{
	cal = Calendar.getInstance();
	cal.set(Calendar.HOUR_OF_DAY, 0);
	cal.set(Calendar.MINUTE, 0);
	cal.set(Calendar.SECOND, 0);
	sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
	startDate = sdf.format(cal.getTime());
	dueDate=startDate;
	
	cal.set(Calendar.HOUR_OF_DAY, 8);
	cal.set(Calendar.MINUTE, 0);
	cal.set(Calendar.SECOND, 0);
	remTime = sdf.format(cal.getTime());
	
	sdf = null;
	sdf = new SimpleDateFormat("hh:mm aaa");
	sdf = null;
	cal=null;
    setRecurrenceStartTime();
}
private void setRecurrenceStartTime() {
		// recurStart takes curTask's start date when the task has a recurrence start, and today's
		// startDate otherwise.
		if(curTask!=null&&curTask.getRecurStart()!=null&&!curTask.getRecurStart().equals("")){
			recurStart=curTask.getStartDate();
		}else{
			recurStart=startDate;
		}
}
/**
 * Parses curDate with year at 0 to 4, month 5 to 7 and day 8 to 10; with flag true it also takes
 * hour 11 to 13 and minute 14 to 16, with flag false the time is midnight. The result of
 * convertTimeL_G_L is then reformatted as in getDateCompleted.
 */
private String getUtcDate(String curDate, boolean flag) {
	log("curDate@@@@@@@@@@: "+curDate);
	cal = Calendar.getInstance();
	iYear = Integer.parseInt(curDate.substring(0, 4));
	iMonth = Integer.parseInt(curDate.substring(5, 7));
	iMonth = iMonth-1;
	iDay = Integer.parseInt(curDate.substring(8, 10));
	if(flag){
		cal.set(iYear, iMonth, iDay);
		iDay = Integer.parseInt(curDate.substring(11, 13));
		cal.set(Calendar.HOUR_OF_DAY, iDay);
		
		iDay = Integer.parseInt(curDate.substring(14, 16));
		cal.set(Calendar.MINUTE, iDay);
		cal.set(Calendar.SECOND, 0);
	 
	}else{
		cal.set(iYear, iMonth, iDay,0,0,0);
	}
	
	utc_date = CalculateDays.instance(TaskExpList.this.currentContext).convertTimeL_G_L(cal.getTimeInMillis(), true);
	iYear = Integer.parseInt(utc_date.substring(0, 4));
	iMonth = Integer.parseInt(utc_date.substring(4, 6));
	iMonth = iMonth-1;
	iDay = Integer.parseInt(utc_date.substring(6, 8));
	cal.set(iYear, iMonth, iDay);
	
	iDay = Integer.parseInt(utc_date.substring(9, 11));
	cal.set(Calendar.HOUR_OF_DAY, iDay);
	
	iDay = Integer.parseInt(utc_date.substring(11, 13));
	cal.set(Calendar.MINUTE, iDay);
	
	cal.set(Calendar.SECOND, 0);
	sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
	utc_date = sdf.format(cal.getTime());
	cal=null;
	sdf = null;
	return utc_date;
}

public void adWhirlGeneric() { 
 }


@Override
public boolean onTouch(View v, MotionEvent event) {
	
	log(v.getId()+"R.id.eml1"+R.id.eml1+"  "+eventcount);
	if(con==null)
    {
    	con=new CollectionSyncUtils(this, mAccount);
    }
    if(eventcount==0)
    	
    {
    	eventcount++;
    	if(!isFinishing())
    	{


     switch (v.getId())
     {
     case R.id.con1:
     	
     	showDialog(19);
			EASSync.mIsProgressBarCancelled=false;
	 	
			con.launchContacts();
     return true;
         
     case R.id.eml1:
    	
      	 showDialog(19);
   		
   		EASSync.mIsProgressBarCancelled=false;
   		con.launchEmail();
     
           return true;
     case R.id.rs1: 
     	
     			 showDialog(19);
     			EASSync.mIsProgressBarCancelled=false;
     			con.launchMainMenu();
    	 	
     	return true;
    	 case R.id.cal1:
    	    
    			 showDialog(19);
			EASSync.mIsProgressBarCancelled=false;
    		con.launchCalendar();
    	       
           	return true;

     }
    }
     
     }
     return false;
}
@Override
public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);
	if(hasFocus)
	{
		eventcount=0;
	}
}

/**
 * Same PIN decision as pause(), but elapsed time is measured from StringUtil.iniTime and the
 * timeout counts REMEMBER_PIN as hours: 3 gives 10800000 ms. Called after an account switch.
 */
private void accountPin()

 {
	 AccountDAO acd = new AccountDAO(this);
	 Cursor mAccountCursor = null;
	 try {
		 mAccountCursor = acd.select(currentContext, "DB_EAS_ACCOUNT"+ AccountUtils.ihashCode());
		 mAccountCursor.moveToFirst();
		 
		 String sLastLogin=mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
		 int iPromptPin=mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
		 int iInactivity_timeout=mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
		 String sServerType=mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
		 long timeout=iPromptPin*60*60*1000;
		 mAccountCursor.close();
		 Calendar cal=Calendar.getInstance();
		 long timeVariant = cal.getTimeInMillis()-StringUtil.iniTime;
		 if(flgScreen){
				flgScreen=false;
				if((iInactivity_timeout>0&&timeVariant>=timeout)||(iInactivity_timeout==-1&&timeVariant>=timeout&&(iPromptPin==1||iPromptPin==3||iPromptPin==5)))
				{
					
					 EASSync.bPinEntry=true;
					 if(EASSync.iDeviceWipe==-1)
					 {
						 EASSync.iDeviceWipe=3;
					 }
					 EASSync.iPass_Exp=1;
					 
						  Intent iAccount = new Intent(TaskExpList.this, PausePinEntry.class);
						 this.startActivityForResult(iAccount, 25);
				}
			}
		 else
		 {
		      if(iPromptPin==0||(iPromptPin==24&&!sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))))||(timeVariant>=timeout&&(iPromptPin==1||iPromptPin==3||iPromptPin==5)))
		   {
			   EASSync.bPinEntry=true;
			   if(EASSync.iDeviceWipe==-1)
			   {
				   EASSync.iDeviceWipe=3;
			   }
			   EASSync.iPass_Exp=1;
			   Intent iAccount = new Intent(TaskExpList.this, PausePinEntry.class);
			      this.startActivityForResult(iAccount, 25);
		   }
		 }
	 }
	 catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(mAccountCursor!=null && !mAccountCursor.isClosed()) {
				mAccountCursor.close();
			}
			if(acd!=null) {
				acd.close();
			}
		}
	}
/**
 * Fills the account spinner with one inflated row per account whose ACCOUNT_TYPE is neither 14 nor
 * 15, tags each row with its full account name, and selects the current account's row.
 */
private void refreshSpinnerView()
{
	spinner = (Spinner)findViewById(R.id.Spinner01);
	spinner.setVisibility(Button.VISIBLE);
	ViewGroup.LayoutParams lp = spinner.getLayoutParams();
	lp.width = ViewGroup.LayoutParams.FILL_PARENT;
   ArrayList<View> accounts= new ArrayList<View>();
   AccountsInfo ai=new AccountsInfo(this.getApplicationContext());
   AccountDAO acd = new AccountDAO(this.getApplicationContext());
   String[] projection = new String[] {
   		"EMAIL",
   		"ISDEFAULT",
   };
   Cursor acur=null;
   int count=0;
   try {
   	acur = ai.select(null, "DB_EAS_ACCOUNTSLIST",projection);
   	
      	LayoutInflater inflater = getLayoutInflater();
		if (acur.moveToFirst()) {
			do {
				// Accounts whose email contains character 31 are skipped here; for the others the
				// text before that character, when it appears past index 0, is shown.
				if(acur.getString(acur.getColumnIndex("EMAIL")).indexOf(31)>=0)
				continue;
				String accname=acur.getString(acur.getColumnIndex("EMAIL"));
				Cursor mAccountCursor = acd.select(this.currentContext, "DB_EAS_ACCOUNT"+ AccountUtils.ihashCode(accname));
				try {
				 mAccountCursor.moveToFirst();  
				 if(mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE"))!=14&&mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE"))!=15)
				 { 
					 View vv=new View(this);
						View linearLayout = inflater.inflate(R.layout.spinnerentry, null);
						TextView tv=(TextView)linearLayout.findViewById(R.id.accnameTv);
						int ind=accname.indexOf(31);
						linearLayout.setTag(accname);
						if(accname.equalsIgnoreCase(AccountUtils.selectedAccount))
						{
							// count rises only for rows actually added, so mPos matches the
							// adapter position of the current account.
							mPos=count;
						}
						if(ind>0)
						accname=accname.substring(0,ind);
						tv.setText(accname);
				
				
						accounts.add(linearLayout);
						log("set view to adaptor ");
						count++;
				 } 
				} finally {
					mAccountCursor.close();
				}
			} while (acur.moveToNext());
		}
		
	}
   catch (Exception e) {
   	e.printStackTrace();
   }
   finally {
	   	if(acur!=null)
	   	acur.close();
	   	if(ai!=null)
	   	ai.close();
	   	if(acd != null) {
	   		acd.close();
	   	}
   }
		// The inflated rows act as the data; the adapter copies their text and tag into its own
		// views.
		AccountsSpinAdapter asm = new AccountsSpinAdapter(this, R.layout.spinnerentry,R.id.accnameTv, accounts);
		asm.setDropDownViewResource(R.layout.spinnerentry);
		spinner.setAdapter(asm);
		spinner.setOnItemSelectedListener(this);
		mSelection=AccountUtils.selectedAccount;
		spinner.setSelection(mPos);

}
@Override
public void onItemSelected(AdapterView<?> parent, View v, int pos,
		long row) {
	mPos = pos;
	mSelection = v.getTag().toString();
	if(!AccountUtils.selectedAccount.equalsIgnoreCase(mSelection))
	{
		    AccountUtils.selectedAccount=mSelection;
			mAccount=null;
			PingService.cacheEmailList=null;
			startRefreshThread();
			loadAccount();
			accountPin();
	}
}
@Override
public void onNothingSelected(AdapterView<?> arg0) {
	
}

/**
 * Adapter over prebuilt row views; both getView and getDropDownView copy the stored row's label
 * and tag into a recycled or new spinnerentry view, so onItemSelected can read the account from
 * the tag.
 */
private class AccountsSpinAdapter extends ArrayAdapter<View> {
	private final ArrayList<View> msgList;
	private final Context act;


	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		if(convertView==null)
			convertView=((Activity)act).getLayoutInflater().inflate(R.layout.spinnerentry, null);
        View acc=msgList.get(position);
        TextView tv=(TextView)convertView.findViewById(R.id.accnameTv);
        tv.setText(((TextView)acc.findViewById(R.id.accnameTv)).getText().toString());
        convertView.setTag(acc.getTag());	
		return convertView;
	}
	public AccountsSpinAdapter(Context context, int resource,
			int textViewResourceId, ArrayList<View> objects) {
		super(context, resource, textViewResourceId, objects);
		msgList=(ArrayList<View>)objects;
		act=context;
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

    @Override
    public View getItem(int position) {
        return msgList.get(position);	 
    }
	
	@Override
	public long getItemId(int position) {
		// Returns the id of the stored row view, which refreshSpinnerView never sets.
		return msgList.get(position).getId();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null)
		  convertView = ((Activity)act).getLayoutInflater().inflate(R.layout.spinnerentry, null);

		View acc=msgList.get(position);
		TextView tv=(TextView)convertView.findViewById(R.id.accnameTv);
		Log.d("AccountsSpinAdapter ","accname "+((TextView)acc.findViewById(R.id.accnameTv)).getText().toString());
		Log.d("AccountsSpinAdapter ","accname "+acc.getTag().toString());
		tv.setText(((TextView)acc.findViewById(R.id.accnameTv)).getText().toString());
		convertView.setTag(acc.getTag());
		

        return convertView;

	}

}

 static class FooterView {
	    public TextView main;
	    public ProgressBar progress;
	}
 /**
  * what 0 repaints and then selects ReadDel, clearing it, or scrolls the open group's header to
  * the top when ReadDel is -1; REFRESH_TASK only repaints.
  */
 class FolderMsgListHandler extends Handler {
     @Override
     public void handleMessage(Message msg) {
     	switch (msg.what) {
     	case 0: 
		if (mAdapter != null) {
		mAdapter.notifyDataSetChanged();
		}
		int position = mListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(mExpandedGroup));
		if(ReadDel!=-1)
				{
				mListView.setSelection((int)ReadDel);
				mListView.requestFocus();
				ReadDel = -1;
				
			}
		else
		{
			mListView.setSelectionFromTop(position,0);
		}
		break;
     	case REFRESH_TASK:
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			}
		}
     }
}

/**
 * One group per entry of the tasks_folder_list array. loadTasksFromDb maps group indexes 0 to 4 to
 * filters, so the array order decides which tasks each group shows.
 */
class FolderMsgListAdapter extends BaseExpandableListAdapter {

        private ArrayList<FolderInfo> mFolders = new ArrayList<FolderInfo>();

        FolderMsgListAdapter() {
                String[] parentList=TaskExpList.this.getResources().getStringArray(R.array.tasks_folder_list);
                for (int i = 0; i < parentList.length; i++) {
                        FolderInfo fInfo = new FolderInfo();
                        fInfo.displayName = parentList[i];
                        fInfo.name =parentList[i];
                        fInfo.tasks = new ArrayList<TaskBean>();
                        mFolders.add(fInfo);
                }
        }
        
        public Object getChild(int groupPosition, int childPosition) {
                FolderInfo folder =(FolderInfo)getGroup(groupPosition);
                return folder.tasks.get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
                FolderInfo folder =(FolderInfo)getGroup(groupPosition);
                // The extra placeholder row past the last task gets id -1, which onChildClick
                // ignores.
                return (childPosition < folder.tasks.size())? childPosition:-1;
        }

		/**
		 * Rows for an empty folder show the no-tasks text once loaded, or a spinner with loading
		 * text while not loaded; otherwise a TaskListView for the task. Placeholder rows cannot
		 * take focus. Any error, including running out of memory, returns null.
		 */
		public View getChildView(int groupPosition, int childPosition,	boolean isLastChild, View convertView,	ViewGroup parent) {
	                
				View v = null;
				try {
				TaskExpList.this.log("111 convertView " + convertView);
		        FolderInfo folder =(FolderInfo)getGroup(groupPosition);
		                   if((folder.tasks != null && folder.tasks.size() == 0) && isLastChild)
		                {
		                	if(folder.isLoaded)
		                	{
		                		v = TaskExpList.this.mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		                		TextView main =((TextView) v.findViewById(android.R.id.text1));
		                		 main.setText(R.string.no_tasks);
		                		 main.setTextSize(15);
		                		 v.setFocusable(false);
		                		 v.setFocusableInTouchMode(false);
		                	}
		                	else
		                	{
		                		// The footer view carries its layout id as view id, so a recycled
		                		// footer can be recognised and reused.
		                		if(convertView != null && convertView.getId() == R.layout.folder_message_list_child_footer){
		                			v = convertView;
		                		}else{
		                		v = TaskExpList.this.mInflater.inflate(R.layout.folder_message_list_child_footer, parent, false);
		                		v.setId(R.layout.folder_message_list_child_footer);
		                		}
		                		ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress);
					        	progress.setVisibility(View.VISIBLE);
					        	((TextView) v.findViewById(R.id.main_text)).setText(R.string.status_loading_more);
					        	v.setFocusable(false);
		                		v.setFocusableInTouchMode(false);
		                	}

		                }
		                else if(folder.tasks != null && folder.tasks.size() == 0)
		                {
		                	TaskExpList.this.log("*********************** entered  error condition *************************");
		                	if(folder.isLoaded)
		                	{
		                		v = TaskExpList.this.mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		                		TextView main =((TextView) v.findViewById(android.R.id.text1));
		                		main.setText(R.string.no_tasks);
		                		main.setTextSize(15);
		                		v.setFocusable(false);
		                		 v.setFocusableInTouchMode(false);
		                	}
		                	else
		                	{
		                		v=TaskExpList.this.mInflater.inflate(R.layout.folder_message_list_child_footer, parent, false);
		                		v.setId(R.layout.folder_message_list_child_footer);
		                		ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress);
		                		TextView main = (TextView)v.findViewById(R.id.main_text);
		                		main.setText(R.string.status_loading_more);
		                		progress.setVisibility(View.VISIBLE);
		                		v.setFocusable(false);
		                		 v.setFocusableInTouchMode(false);
		                	}
		                }
		                else
		                {
		                	TaskBean tBean=folder.tasks.get(childPosition);
								v = new TaskListView(TaskExpList.this.currentContext,tBean,childPosition);
		                }
			} 
			catch (OutOfMemoryError e) {
				e.printStackTrace();
				v = null;
			}
			catch (Exception e) {
				e.printStackTrace();
				v = null;
			}
				return v;	
	           }
		
		public View newChildView(boolean isLastChild, ViewGroup parent) {

			TaskListView menuView = new TaskListView(TaskExpList.this.currentContext);
			return menuView;
		}
		/**
		 * One row per task once loaded; otherwise tasks plus one placeholder row. A loaded folder
		 * with 3 tasks gives 3, an empty one gives 1 for the no-tasks or loading row.
		 */
		public int getChildrenCount(int groupPosition) {
			FolderInfo folder= (FolderInfo)getGroup(groupPosition);                
			return (folder.isLoaded && folder.tasks.size() > 0)?folder.tasks.size(): folder.tasks.size()+1;
		}
		/**
		 * Out-of-range positions are clamped: -1 gives the first folder and anything at or past
		 * the size gives the last.
		 */
		public Object getGroup(int groupPosition) {
			if(groupPosition >= mFolders.size())
			{
				groupPosition = mFolders.size()-1;
			}
			if(groupPosition < 0)
			{
				groupPosition = 0;
			}
	        return mFolders.get(groupPosition);
		}
		public int getGroupCount() {	
			return mFolders.size();
		}
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		/**
		 * A new view is inflated on each call; its tag is the display name and its id the group
		 * position.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
		View convertView, ViewGroup parent) {

		FolderInfo folder =(FolderInfo)getGroup(groupPosition);
		View view = TaskExpList.this.mInflater.inflate(android.R.layout.simple_expandable_list_item_1,
		parent, false);
		String displayStr = folder.displayName;

		((TextView) view.findViewById(android.R.id.text1)).setText(displayStr);
		view.setTag(folder.displayName);
		view.setId(groupPosition);
		return view;
		}
		public boolean hasStableIds() {
		return true;
		}
		public boolean isChildSelectable(int groupPosition, int childPosition) {
		        // True for every row the group reports, placeholder row included.
		        return (childPosition < this.getChildrenCount(groupPosition));
		}
}
static class FolderView {
	public TextView folderName;
	public TextView folderStatus;
	public TextView newMessageCount;
}

/**
 * tasks is replaced or cleared only on the UI thread; isLoaded decides whether an empty list shows
 * the loading row or the no-tasks row.
 */
static class FolderInfo {
	public String name;
	public String displayName;
	public ArrayList<TaskBean> tasks;
	public boolean isLoaded = false;
	public boolean lastCheckFailed;
}



/**
 * Same account-switch steps as onItemSelected, but it reads the account name from the adapter
 * item's text rather than from a view tag.
 */
public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
    Activity mLocalContext;
    ArrayAdapter<String> mLocalAdapter;

    public myOnItemSelectedListener(Activity c, ArrayAdapter<String> ad) {
        mLocalContext = c;
        mLocalAdapter = ad;
    }

    public void onItemSelected(AdapterView<?> parent,
        View v, int pos, long row) {
    		mPos = pos;
		
    		mSelection = parent.getItemAtPosition(pos).toString();
    		if(!AccountUtils.selectedAccount.equalsIgnoreCase(mSelection))
    		{
    		    AccountUtils.selectedAccount=mSelection;
    			mAccount=null;
    			PingService.cacheEmailList=null;
    			startRefreshThread();
    			loadAccount();
    			accountPin();
    		}
			}

    public void onNothingSelected(AdapterView<?> parent) {
     
    }
}
}
