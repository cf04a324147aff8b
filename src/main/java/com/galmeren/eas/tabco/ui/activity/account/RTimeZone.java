/*
 * Lets the user pick a meeting time zone from a single-choice list built from a string array
 * resource, and stores the choice in the DB_TIMEZONE table through TimeZoneDAO. onCreate reads the
 * stored id and checks the matching row. onListItemClick keeps position minus one in index and
 * shows a warning dialog for any row past the first. The save menu item writes index, empties
 * StringUtil's cached time zone fields and has CalculateDays reread its time zone data before the
 * screen closes. A remote wipe broadcast, registered while the screen is resumed, closes it.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galmeren.eas.calendar.CalculateDays;
import com.galmeren.eas.database.TimeZoneDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.StringUtil;

public class RTimeZone extends ListActivity {

	String[] timeZoneName;
	ListView listView;
	int index;
	static final String msg = "Please make sure that device time zone and application both should be same.";

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // c keeps the activity so the save path can hand it to CalculateDays.instance.
    c = this;
    timeZoneName = getResources().getStringArray(R.array.MEETING_TIMEZONE_NAME);
    setListAdapter(new ArrayAdapter<String>(this, R.layout.single_choice_list, timeZoneName));
    listView = getListView();
    listView.setItemsCanFocus(false);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // Stored ids are the position minus one, so the row to check is id + 1. A -1 from a failed
    // read checks the device time zone row, which is what CalculateDays reads it as.
    int id = getSavedID();
    // Ids below -1 leave no row checked and index at its default 0.
    if (id >= -1) {
      setSelection(id + 1);
      listView.setItemChecked(id + 1, true);
      index = id;
    }
  }
  
  Context c;

  @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.timezone_menu, menu);
        return true;
    }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      // The switch marks the two items it handles as consumed; any other item is passed to the
      // superclass.
      boolean accountsChanged = false;
      switch (item.getItemId()) {
          case R.id.save_timezone:
               saveTimeZone();
          	   // The cached time zone fields in StringUtil are emptied after the new id is written
          	   // and before CalculateDays rereads its time zone data.
          	   StringUtil.sTimeZoneData = "";
          	   StringUtil.vTimeZoneData = null;
          	   StringUtil.sTimeZoneValue = "";
          	   
          	   CalculateDays.instance(c).readCalTimeZoneData();
          	    
  			   finish();
               accountsChanged = true;
               break;
          case R.id.discard_timezone:
          	  finish();
          	  accountsChanged = true;
              break;
      }
      if (!accountsChanged) {
          accountsChanged = super.onOptionsItemSelected(item);
      }
      return accountsChanged;
  }

  protected void onDestroy()
  {
	  super.onDestroy();
  }
  
  private void saveTimeZone() 
  {
	TimeZoneDAO acd = new TimeZoneDAO(getApplicationContext());
	try
	{
		// index is set by onCreate from the saved id and by onListItemClick. If neither set it, it
		// is still 0, which stands for row 1.
		int id = index;
		// KEY and VALUES are parallel arrays: SELECTEDID gets index as text and OVERRIDE is reset
		// to "0" on every save, so picking row 3 stores "2".
		String KEY[] = new String[2];
		String VALUES[] = new String[2];
		KEY[0]="SELECTEDID";
		KEY[1]="OVERRIDE";
		log("index: " + index);
    	VALUES[0]=id + "";
    	VALUES[1] = "0";
    	// A count of -1 is taken to mean the table is not there yet, so it is created and a first
    	// row inserted; any other count updates the existing row.
    	if(acd.getCount(getApplicationContext(),"DB_TIMEZONE") == -1)
    	{
    		acd.create(getApplicationContext());
    		acd.insert("DB_TIMEZONE", KEY, VALUES);
    	}
    	else
    	{
    		acd.update("DB_TIMEZONE", KEY, VALUES);
    	}
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	finally
	{
		// The DAO is closed whether the write succeeded or threw; exceptions are only printed, so
		// the menu handler still finishes the screen.
		if(acd != null)
		{
			acd.close();
			  acd = null;
		}
	}
}
  
  private int getSavedID()
  {
	  TimeZoneDAO acd = new TimeZoneDAO(getApplicationContext());
	  try
		{
	    	// The finally block closes the DAO after the value is read and before it is returned.
	    	return acd.getSelectedId(getApplicationContext(),"DB_TIMEZONE");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(acd != null)
			{
				acd.close();
				  acd = null;
			}
		}
		// A failed read yields -1, the device time zone.
		return -1;
  }

  protected void onListItemClick(ListView l, View v, int position, long id) {
    log("position: " + position);
    // Row 0 maps to index -1 and shows no dialog; every other row warns that the device and app
    // time zones should match.
    index = position - 1;
    if(index >= 0)
    {
	    runOnUiThread(new Runnable() {
	          public void run() {
	        	  showDialog();
	    	        }
	        });
    }
  }
	
  
  /**
   * On the remote wipe action the screen closes, StringUtil.flgInsideApp is cleared and a menu
   * counter of 3 is reset to 1.
   */
  BroadcastReceiver mWipeReceiver = new BroadcastReceiver() {
		  public void onReceive(Context context, Intent remoteWipe) {
			  finish();
			  StringUtil.flgInsideApp = false;
			  if(EASSync.iMenuCounter == 3)
				  EASSync.iMenuCounter = 1;
		  	}
	  };
	  
  
  protected void onStop() {
      super.onStop();
      try {
      // The receiver is registered only in onResume; exceptions from unregistering are swallowed
      // so onStop does not fail when it is not registered.
      unregisterReceiver(mWipeReceiver);
      } catch (Exception e) {}
  }
  
	protected void onResume()
	{
      super.onResume();
      registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}
    
    private void log(String msg) {
    	Log.d("TIme ZOne", msg);
		
	}
    
    /**
     * The OK button's listener does nothing, so pressing it only dismisses the dialog.
     */
    void showDialog() {
  		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Time Zone")
  				.setMessage(msg).setIcon(android.R.drawable.ic_dialog_alert)
  				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
  					public void onClick(DialogInterface dialog, int whichButton) {
  						 
  						
  					}
  				}).create();
  		dialog.show();
  	}

}
