/*
 * Shows one contact as a list of tappable actions (call, text, email, website, map) and offers
 * edit and delete for local contacts. The contact is taken from static fields on ContactList or
 * GALContactList, chosen by the "CLASS", "SEARCH" and "ID" extras. getDetails fills three parallel
 * lists: row label, row text and icon id. ContactAdapter draws rows from those lists, and
 * callRequiredMethod picks the action from the row's icon id. Static EASSync flags, the stored
 * pause time and the screen-state receiver decide in onResume whether pause() asks for the PIN
 * again.
 */
package com.galmeren.eas.tabco.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.contact.ContactBean;
import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.ContactDAO;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.account.PausePinEntry;
import com.galmeren.eas.tabco.ui.activity.email.ComposeEmail;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ViewContact extends Activity {

	Context mContext; 
	ContactBean conBean = null;
	ContactAdapter adptrContact = null;
	/**
	 * These three lists stay parallel: index i in each describes the same row, and mImg also
	 * serves as the action key in callRequiredMethod.
	 */
	ArrayList <String> mSections = new ArrayList<String>();
	ArrayList <String> mDetail = new ArrayList<String>();
	ArrayList <Integer> mImg = new ArrayList<Integer>();
	/**
	 * Index into GALContactList.cGAL or ContactList.contactSearchBean, depending on the extras; it
	 * is also passed on to the edit screen and to the restarted view.
	 */
	int mSelectedItem;
	/**
	 * Static, so the value from the latest onCreate on the non-OWA path is shared by every
	 * instance; it hides edit and delete.
	 */
	private static boolean universalContact = false;
	private boolean isFinish;
	/**
	 * The MENU_EDIT and CONTACT_LIST values double as request codes, so onActivityResult switches
	 * on them.
	 */
	private final int MENU_EDIT = 1; 
	private final int MENU_DELETE = 2; 
	private final int SEND_SMS = 3; 
	private final int SEND_MAIL = 4; 
	private final int CONTACT_LIST = 5; 
	private final int CALL = 6;
	private Account account = null;
	boolean flgSearch;
	String flgSearchQuery = null;
	int position = -1;
	/**
	 * Wall-clock millis recorded in onPause; pause() subtracts it from the current time to get the
	 * time spent away.
	 */
	long pauseTimeout = 0;
	/**
	 * Set by mReceiver when the screen turns off; pause() reads it to choose the screen-off PIN
	 * rule and then clears it.
	 */
	boolean flgScreen = false;
    String CLASS = "";
    public static final int DIALOG_IMPORTING_WORDLIST = 0;
    ListView mListView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			
			// With no contact bean at all, the method returns before any layout or listener is
			// set.
			if(ContactList.contactBean == null && ContactList.contactSearchBean == null)
				return;
			EASSync.flgOnPause = false;
			setContentView(R.layout.contact_view);
			mContext = getApplication();
			 
			if(getIntent() != null)
			{
				if(getIntent().getStringExtra("CLASS") != null)
				{
					if(getIntent().getStringExtra("CLASS").length() >0)
						CLASS = getIntent().getStringExtra("CLASS").toString();
				}
			}
			
			mSelectedItem = getIntent().getIntExtra("ID", -1);
			// "OWA" contacts come from the GAL array and skip the search and universal extras.
			if(CLASS.equals("OWA"))
				conBean = GALContactList.cGAL[mSelectedItem];
			else { 	
					flgSearch = getIntent().getBooleanExtra("SEARCH", false);
					universalContact = getIntent().getBooleanExtra("UNIVERSAL", false);
					if(getIntent().getStringExtra("SEARCHQUERY") != null)
						flgSearchQuery = getIntent().getStringExtra("SEARCHQUERY");
					log("** flgSearch " + flgSearch);
					conBean = null;
					// Without the search flag the single selected bean is used and the ID extra is
					// ignored.
					if(flgSearch == false)
						conBean = ContactList.contactBean;
					else conBean = ContactList.contactSearchBean[mSelectedItem];
			}
			mListView = (ListView)findViewById(R.id.listcontact);
			// Rows are built before the title because loadContact does not depend on it, and the
			// click listeners below are attached only when a bean exists.
			loadContact();
			registerForContextMenu(mListView);
			mListView.setCacheColorHint(0);
			
			if(conBean != null)
			{
				TextView title = (TextView)findViewById(R.id.lblcontacts);
				// Each name part is cut to 50 characters and followed by a space; for example
				// first "Ann", empty middle and last "Lee" give "Ann Lee ".
				String sName = "";
				if(conBean.getFirstName().trim().length() > 0)
				{
					if(conBean.getFirstName().trim().length() > 50)
						sName = conBean.getFirstName().substring(0, 50) + " ";
					else sName = conBean.getFirstName() + " ";
				}
				if(conBean.getMiddleName().trim().length() > 0)
				{
					if(conBean.getMiddleName().trim().length() > 50)
						sName = sName + conBean.getMiddleName().substring(0, 50) + " ";
					else sName = sName + conBean.getMiddleName() + " ";
				}
				if(conBean.getLastName().trim().length() > 0)
				{
					if(conBean.getLastName().trim().length() > 50)
						sName = sName + conBean.getLastName().substring(0, 50) + " ";
					else sName = sName + conBean.getLastName() + " ";
				}
				title.setText(sName);
				ScrollView sc =(ScrollView)findViewById(R.id.scrol);
				ViewGroup.LayoutParams params = sc.getLayoutParams();
				// The scroll area grows by 10 for names under 50 characters, otherwise by 50, so
				// the title has room.
				if(sName.length() < 50)
					params.height = params.height +10; 
				else params.height = params.height +50; 
	
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int pos,
							long id) {
						log("...............1111111111...............");
						position = pos;
						callRequiredMethod(pos);
					}
				});
	
	
				// Returning false leaves the long press unconsumed, so it falls through to the
				// context menu registered above.
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						return false;
					}
				});
	
	
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends rows in a fixed order: calls, texts, emails, IM, company, addresses, notes and
	 * website. A row is added only when its trimmed value is non-empty. An exception stops the
	 * fill at that point, and the rows already added stay.
	 */
	void getDetails()
	{
		String [] sPhone = conBean.getPhone();
		String [] sAdd = conBean.getAddress();
		String sHome = "";
		String sWork = "";
		String sOther = ""; 
		try
		{
			// The labels pair phone index 2 with Mobile, 4 with Work, 1 with Home, 3 with Other
			// and 0 with Fax; the same order is reused for the text rows.
			if(sPhone[2].trim().length() > 0)
			{
				mSections.add("Call Mobile");
				mDetail.add(sPhone[2].trim());
				mImg.add(android.R.drawable.sym_action_call);
			}
			if(sPhone[4].trim().length() > 0)
			{
				mSections.add("Call Work");
				mDetail.add(sPhone[4].trim());
				mImg.add(android.R.drawable.sym_action_call);
			}
			if(sPhone[1].trim().length() > 0)
			{
				mSections.add("Call Home");
				mDetail.add(sPhone[1].trim());
				mImg.add(android.R.drawable.sym_action_call);
			}
			if(sPhone[3].trim().length() > 0)
			{
				mSections.add("Call Other");
				mDetail.add(sPhone[3].trim());
				mImg.add(android.R.drawable.sym_action_call);
			}
			if(sPhone[0].trim().length() > 0)
			{
				mSections.add("Call Fax");
				mDetail.add(sPhone[0].trim());
				mImg.add(android.R.drawable.sym_action_call);
			}

			if(sPhone[2].trim().length() > 0)
			{
				mSections.add("Text Mobile");
				mDetail.add(sPhone[2].trim());
				mImg.add(R.drawable.sym_action_sms);
			}
			if(sPhone[4].trim().length() > 0)
			{
				mSections.add("Text Work");
				mDetail.add(sPhone[4].trim());
				mImg.add(R.drawable.sym_action_sms);
			}
			if(sPhone[1].trim().length() > 0)
			{
				mSections.add("Text Home");
				mDetail.add(sPhone[1].trim());
				mImg.add(R.drawable.sym_action_sms);
			}
			if(sPhone[3].trim().length() > 0)
			{
				mSections.add("Text Other");
				mDetail.add(sPhone[3].trim());
				mImg.add(R.drawable.sym_action_sms);
			}
			if(sPhone[0].trim().length() > 0)
			{
				mSections.add("Text Fax");
				mDetail.add(sPhone[0].trim());
				mImg.add(R.drawable.sym_action_sms);
			}
			if(conBean.getEmail1().trim().length() > 0)
			{
				mSections.add("Email1");
				mDetail.add(conBean.getEmail1().trim());
				mImg.add(android.R.drawable.sym_action_email);
			}

			// The account type must be loaded here because it decides whether Email2 and Email3
			// are listed.
			getAccountDetails();
			if(account.getAccount_Type() != 14)
			{
				
				if(conBean.getEmail2().trim().length() > 0)
				{
					mSections.add("Email2");
					mDetail.add(conBean.getEmail2().trim());
					mImg.add(android.R.drawable.sym_action_email);
				}
				if(conBean.getEmail3().trim().length() > 0)
				{
					mSections.add("Email3");
					mDetail.add(conBean.getEmail3().trim());
					mImg.add(android.R.drawable.sym_action_email);
				}
			}
			if(conBean.getIMAddress().trim().length() > 0)
			{
				mSections.add("IM Chat");
				mDetail.add(conBean.getIMAddress().trim());
				mImg.add(android.R.drawable.sym_action_chat);
			}
			// The company row shows the job title and office location on two lines under the
			// company name.
			if(conBean.getCompanyName().trim().length() > 0)
			{
				mSections.add(conBean.getCompanyName().trim());
				mDetail.add(conBean.getJobTitle().trim() + "\n" + conBean.getOfficeLocation().trim());
				mImg.add(R.drawable.sym_action_organization);
			}
			// The address array holds five parts per block: indices 0-4 home, 5-9 work and 10-14
			// other. Each non-empty part ends its own line.
			if(sAdd[0].trim().length() > 0)
				sHome = sAdd[0] + "\n";
			if(sAdd[1].trim().length() > 0)
				sHome = sHome + sAdd[1] + "\n";
			if(sAdd[2].trim().length() > 0)
				sHome = sHome + sAdd[2] + "\n";
			if(sAdd[3].trim().length() > 0)
				sHome = sHome + sAdd[3] + "\n";
			if(sAdd[4].trim().length() > 0)
				sHome = sHome + sAdd[4] + "\n";

			if(sAdd[5].trim().length() > 0)
				sWork = sAdd[5] + "\n";
			if(sAdd[6].trim().length() > 0)
				sWork = sWork + sAdd[6] + "\n";
			if(sAdd[7].trim().length() > 0)
				sWork = sWork + sAdd[7] + "\n";
			if(sAdd[8].trim().length() > 0)
				sWork = sWork + sAdd[8] + "\n";
			if(sAdd[9].trim().length() > 0)
				sWork = sWork + sAdd[9] + "\n";

			if(sAdd[10].trim().length() > 0)
				sOther = sAdd[10] + "\n";
			if(sAdd[11].trim().length() > 0)
				sOther = sOther + sAdd[11] + "\n";
			if(sAdd[12].trim().length() > 0)
				sOther = sOther + sAdd[12] + "\n";
			if(sAdd[13].trim().length() > 0)
				sOther = sOther + sAdd[13] + "\n";
			if(sAdd[14].trim().length() > 0)
				sOther = sOther + sAdd[14] + "\n";
			if(sHome.trim().length() > 0)
			{
				mSections.add("Home Address");
				mDetail.add(sHome.trim());
				mImg.add(R.drawable.sym_action_map);
			}
			if(sWork.trim().length() > 0)
			{
				mSections.add("Work Address");
				mDetail.add(sWork.trim());
				mImg.add(R.drawable.sym_action_map);
			}
			if(sOther.trim().length() > 0)
			{
				mSections.add("Other Address");
				mDetail.add(sOther.trim());
				mImg.add(R.drawable.sym_action_map);
			}
			if(conBean.getNotes().trim().length() > 0)
			{
				mSections.add("Notes");
				mDetail.add(conBean.getNotes().trim());
				mImg.add(R.drawable.sym_note);
			}
			// Website shares its icon with Notes, so callRequiredMethod tells it apart by its
			// label.
			if(conBean.getWebpage().trim().length() > 0)
			{
				mSections.add("Website");
				mDetail.add(conBean.getWebpage().trim());
				mImg.add(R.drawable.sym_note);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Because getDetails appends without clearing the lists, calling this again would duplicate
	 * every row; onCreate calls it once.
	 */
	void loadContact()
	{
		getDetails();
		mListView.removeAllViewsInLayout();
		mListView.setAdapter(null);
		mListView.requestLayout();
		adptrContact = null;
		adptrContact = new ContactAdapter(mContext);
		mListView.setAdapter(adptrContact);
		mListView.requestLayout();
		mListView.getParent().requestLayout();
	}

	/**
	 * Dispatches on the row's icon id and runs the matching action with the row's detail text.
	 * Rows that match no branch, such as Notes and company, do nothing.
	 */
	void callRequiredMethod(int pos)
	{
		int method = mImg.get(pos);
		String section = mSections.get(pos);
		if(method == android.R.drawable.sym_action_call)
		{
			// Setting flgOnPause makes the next onResume run the PIN check after the call app
			// returns. Failures to start the call are ignored.
			EASSync.flgOnPause = true;
			try
			{
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(new StringBuilder("tel:").append(mDetail.get(pos).trim()).toString())));
			}
			catch (Exception e) {
			}
		}
		else if(method == R.drawable.sym_action_sms)
		{
			Intent iSms = new Intent(mContext, SendSMS.class); 
			Bundle bPhone = new Bundle(); 
			bPhone.putString("PHONE", mDetail.get(pos).trim());
			iSms.putExtras(bPhone);
			// Request code 3 only reaches the wipe check in onActivityResult.
			startActivityForResult(iSms, 3);
		}
		else if(method == android.R.drawable.sym_action_email)
		{
			// A true result from the helper means the address was rejected, so an alert is shown
			// instead of the composer.
			if(validateEmailAddress(mDetail.get(pos).trim()) == true)
			{
				new AlertDialog.Builder(this)
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle(R.string.contact_title)
		        .setMessage(R.string.alert_NotValid_Email)
				.setPositiveButton(android.R.string.ok, null)
			    .create()
				.show();
			}
			else
			{
				Intent intentOne = new Intent(this, ComposeEmail.class);
				Bundle bundle = new Bundle(); 
				bundle.putInt("COMPOSE_TYPE", 3);
				// Compose type 3 receives the address with any display name and angle brackets
				// removed.
				bundle.putString("GAL_ADDRESS", cleanupEmailAddress(mDetail.get(pos).trim()));
				intentOne.putExtras(bundle);
				startActivityForResult(intentOne, 4);
			}
		}
		else if(section != null && section.equalsIgnoreCase("Website"))
		{
			// This branch is matched by label and placed before the map branch, since the Website
			// icon is the same as the Notes icon.
			try 
			{
				String url = mDetail.get(pos).trim();
				if(!(url.startsWith("https://") || url.startsWith("http://")))
    				url = "http://" + url;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}

		}
		else if(method == R.drawable.sym_action_map)
		{
			// Looks up at most two matches for the address text and opens the first as a geo URI.
			// A lookup failure or an empty result lands in a catch, and no map opens.
			Geocoder gc = new Geocoder(this);
			try {
			    List<Address> addresses= gc.getFromLocationName(mDetail.get(pos).trim(), 2); 
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setData(Uri.parse("geo:"+addresses.get(0).getLatitude()+","+addresses.get(0).getLongitude()));
				startActivity(intent);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} 
	}

	/**
	 * Serves rows straight from the activity's parallel lists, so the count is mSections.size()
	 * and the item and id are both the position.
	 */
	private class ContactAdapter extends BaseAdapter {

		public ContactAdapter(Context context)
		{
		}
		
		@Override
		public int getCount() {
			return mSections.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ContactView sv;
			// Recycled rows only get new label, text and icon; the view id set in the constructor
			// keeps the position it was first built for.
			if (convertView == null) {
				sv = new ContactView(mContext, mSections.get(position), mDetail.get(position), mImg.get(position), position);
			} else {
				sv = (ContactView) convertView;
				sv.setTitle(mSections.get(position));
				sv.setPhone(mDetail.get(position));
				sv.setImageResource(mImg.get(position));
			}

			return sv;
		}
		
		/**
		 * Row layout: the icon sits in a horizontal container with id 100 on the left, the label
		 * with id 25 sits right of it, and the detail text sits below the label.
		 */
		private class ContactView extends RelativeLayout {

			public TextView label;
			public TextView data;
			public ImageView actionIcon = null;
			
			
			public ContactView(Context context, String title, String words, int imgId, int id) {
				super(context);
				actionIcon = new ImageView( context.getApplicationContext());
				actionIcon.setImageResource(imgId);
				actionIcon.setVisibility(ImageView.VISIBLE);
				actionIcon.setMaxHeight(100);

				LinearLayout linLay = new LinearLayout(context);
				linLay.setOrientation(LinearLayout.HORIZONTAL);
				linLay.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				linLay.addView(actionIcon);
				// The label and detail rules below refer to this id 100.
				linLay.setId(100);
				
				LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				param.addRule(ALIGN_PARENT_BOTTOM);
				param.addRule(ALIGN_PARENT_LEFT);
				param.topMargin = 4;
				param.leftMargin = 10;
				
				addView(linLay, param);

				LayoutParams param1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				param1.addRule(RelativeLayout.RIGHT_OF, 100);
				param1.leftMargin = 20;

				label = new TextView(context);
				label.setTextSize(18f);
				label.setText(title);
				label.setHorizontallyScrolling(true);
				label.setTextColor(Color.WHITE);
				label.setMinHeight(30);
				label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				label.setMarqueeRepeatLimit(-1);
				// The detail text's BELOW rule refers to this id 25.
				label.setId(25);
				addView(label, param1);

				LayoutParams param2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				param2.addRule(RelativeLayout.RIGHT_OF, 100);
				param2.addRule(RelativeLayout.BELOW, 25);
				param2.leftMargin = 20;
				
				data = new TextView(context);
				data.setText(words);
				data.setTextSize(14f);
				data.setMinHeight(30);
				data.setTypeface(data.getTypeface(), 0);
				addView(data, param2);
				// The row view's id is set to its list position.
				setId(id);
			}


			public void setTitle(String title) {
				label.setText(title);
			}

			public void setPhone(String words) {
				data.setText(words);
			}

			public void setImageResource(int imgId)
			{
				actionIcon.setImageResource(imgId);
			}
		}
	}
	
	// Returns true when the address is NOT valid.
	private boolean validateEmailAddress(String emailAdd)
	{
		boolean isValidFlag = false;
		int index1bcc = emailAdd.trim().indexOf("@");
		int index2bcc = emailAdd.trim().indexOf(".");
		// The loop counts '@' characters, with a minimum of 1: no '@' gives 1, one '@' gives 1 and
		// "a@b@c" gives 2. A count above 1 is rejected.
		int atcount = emailAdd.trim().indexOf("@");
		int count=0;
		do
		{
			atcount = emailAdd.trim().indexOf("@" , atcount+1);
			count++;
		}while(atcount != -1);
		
		if(emailAdd.length() == 0 )
			isValidFlag = true;
		else if(count > 1)
			isValidFlag = true;
		else if(index1bcc < 0 || index2bcc < 0 || index1bcc > 0 || index2bcc >0 || index2bcc == 0)
		{
			// Every possible value of the first-dot index passes the test above, so any non-empty
			// address with a single '@' gets here. A missing or leading '@', an empty domain, or a
			// missing or leading first dot are rejected.
			if(index1bcc <= 0) 	//@ not found or leading in Email address
				isValidFlag = true;
			else if(index1bcc > 0) // @ is found 
			{
				String sub = emailAdd.trim().substring(index1bcc+1);
				if(sub.length() == 0)
					isValidFlag = true;
				else if(index2bcc < 0 || index2bcc == 0) //. not found or leading in Email address
					isValidFlag = true;
				else if(index2bcc > 0)
				{
					String Email = emailAdd.trim();
					String dotstr = Email.substring(index2bcc);
					String str = Email.substring(index1bcc, Email.length());
					String strat = Email.substring(0, index1bcc+1);
					int dotindex = str.indexOf(".");
					String lastdot = Email.substring(Email.lastIndexOf(".")+1);
					int dotindexat = strat.indexOf(".@");
					int atdot = str.indexOf("@.");
					int numberofdot = str.indexOf("..");
					if(dotstr.length() == 1)
						isValidFlag = true;
					else if((dotindexat > 0) || (atdot != -1 ))
						isValidFlag = true;
					else if( lastdot.length() == 0)
						isValidFlag = true;
					else if(dotindex < 0)
						isValidFlag = true;
					else if(numberofdot > 0)
						isValidFlag = true;
					else if(index1bcc > 0 &&  emailAdd.length() > 0 ) 
					{
						// The local part before '@' is checked for ".." separately, since
						// numberofdot only looked after the '@'.
						String Emaill = emailAdd.substring(0,index1bcc);
						if(Emaill.indexOf("..") > 0)
							isValidFlag = true;
					}
				}
			}
		}
		return isValidFlag;		
	}
	
	/**
	 * Builds a comma-joined list of bare addresses. Each piece split on ',' or ';' contributes the
	 * text inside <...>, or the whole piece when it has '@' and no brackets, or an empty string
	 * otherwise.
	 */
	private String cleanupEmailAddress ( String adds){
		String cleanedUpVal = "";
		String[] addsArray = adds.replaceAll("\".*?\"", "").split("[,;]");//split the addresses into its component parts
		for (int i =0; i<addsArray.length;i++ ){
			// The comma is added only after some text has been collected, so leading pieces with
			// no address add nothing.
			if (cleanedUpVal.length()>0){
				cleanedUpVal+=",";
			}else
				cleanedUpVal="";
			
			String temp = "";
			if (addsArray[i].indexOf("<") > -1){
				temp = addsArray[i].substring(addsArray[i].indexOf("<")+1);
			}
			if(temp.indexOf(">") >-1){
				temp = temp.substring(0,temp.indexOf(">"));
			}
			if (addsArray[i].indexOf("<") == -1 && addsArray[i].indexOf(">") == -1 && addsArray[i].indexOf("@") > -1){
				temp = addsArray[i];
			}
			cleanedUpVal+=temp;		
		}
		return cleanedUpVal;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The delete key offers deletion only for contacts that are neither universal nor from
		// OWA.
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_DEL :
			if(universalContact == false && !CLASS.equals("OWA"))
				deleteContact(mSelectedItem);
			break;

		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) { 
		// The menu is rebuilt each time it is shown; universal and OWA contacts get no items.
		menu.clear();
        if(universalContact == false)
        {
        	if(CLASS.equals("OWA"))
        		return super.onPrepareOptionsMenu(menu);
        	menu.add(0, MENU_EDIT, 0, R.string.calevent_edit).setIcon(android.R.drawable.ic_menu_edit);
        	menu.add(0, MENU_DELETE, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
        }
		return super.onPrepareOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) { 
	        // Editing passes the same index and search flag so the editor can load the same static
	        // bean; its result restarts this screen.
	        case MENU_EDIT: 
	        	Intent iContact = new Intent(this, AddEditContact.class);
	        	Bundle bViewContact = new Bundle();
	        	bViewContact.putInt("ID", mSelectedItem);
	        	bViewContact.putBoolean("SEARCH", flgSearch);
	        	iContact.putExtras(bViewContact);
	        	startActivityForResult(iContact, MENU_EDIT);
	            break; 
	        case MENU_DELETE: 
	        	deleteContact(mSelectedItem);
	            break;
	        }
		return super.onContextItemSelected(item);
	}
	

	/**
	 * Runs before onResume when a child screen returns. Resetting flgOnPause here stops the
	 * onResume PIN check for returns from this screen's own children. A pending wipe finishes the
	 * screen before the request code is considered.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try 
		{
			EASSync.flgOnPause = false;
			if(PolicyHandler.flgWipe)
			{
				try
				{
					unregisterReceiver(mReceiver);
				}
				catch (Exception e) {
				}
				finish();
				return;
			}
			switch (requestCode) 
			{
				case MENU_EDIT:
				{
					try
					{
						unregisterReceiver(mReceiver);
					}
					catch (Exception e) {
					}
					// After an edit the screen finishes and reopens with the same index so the
					// rows are rebuilt. The new intent carries only ID, plus SEARCH when
					// searching, and no CLASS, UNIVERSAL or query.
					finish();
					if(flgSearch)
					{
						Intent iConView = new Intent(mContext, ViewContact.class);
						Bundle bView = new Bundle();
						bView.putInt("ID", mSelectedItem);
						bView.putBoolean("SEARCH", true);
						iConView.putExtras(bView);
						startActivityForResult(iConView, MENU_EDIT);
					}
					else
					{
						Intent iConView = new Intent(mContext, ViewContact.class);
						Bundle bView = new Bundle();
						bView.putInt("ID", mSelectedItem);
						iConView.putExtras(bView);
						startActivityForResult(iConView, MENU_EDIT);
					}
					break;
				}
				// The search results screen opened after a delete has returned, so this view
				// closes too.
				case CONTACT_LIST:
				{
					finish();
					break;
				}
				// Request 25 is the PIN screen started by pause(); a wipe flagged meanwhile closes
				// this view.
				case 25:
					if(PolicyHandler.flgWipe)
					{
						try
						{
							unregisterReceiver(mReceiver);
						}
						catch (Exception e) {
						}
						finish();
					}
					break;
			}
		} catch (Exception e) {
		}
	}


	// Asks for the PIN again when the inactivity or remember-PIN timeout has elapsed.
	void pause() {
		// Reads the first account row and compares the time since onPause against a timeout. If
		// the timeout has passed, it sets the EASSync PIN flags and starts PausePinEntry with
		// request 25.
		AccountDAO acd = new AccountDAO(this);
		Cursor mAccountCursor = null;
		try
		{
			String sLastLogin;
			int iPromptPin;
			int iInactivity_timeout;
			String sServerType;
			mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT"+AccountUtils.ihashCode());
			mAccountCursor.moveToFirst();
			sLastLogin = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
			iPromptPin = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			iInactivity_timeout = mAccountCursor.getInt(mAccountCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			sServerType = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SERVER_TYPE"));
			long timeout = 0;
			
			// INACTIVE_TIME counts minutes when SERVER_TYPE is "2.5", otherwise seconds; for
			// example 5 gives 300000 ms or 5000 ms. Without it, REMEMBER_PIN values 1, 3 or 5 are
			// used as minutes. The product is computed as int, so it holds only up to 35791
			// minutes.
			if(iInactivity_timeout > 0){
				if (sServerType.equals("2.5"))
					timeout = iInactivity_timeout*60*1000;
				else timeout = iInactivity_timeout*1000;
			}else{
				if(iPromptPin == 1 || iPromptPin == 3
					  || iPromptPin == 5)
					timeout = iPromptPin*60*1000;
			}
			
			mAccountCursor.close();
			Calendar cal = Calendar.getInstance();
			// Example: REMEMBER_PIN 3 and INACTIVE_TIME 0 give a timeout of 180000 ms; returning
			// after 4 minutes gives timeVariant 240000, which reaches it.
			long timeVariant = (cal.getTimeInMillis() - pauseTimeout);
			
			
			// After the screen was off, only an elapsed inactivity timeout, or INACTIVE_TIME -1
			// with an elapsed 1, 3 or 5 minute timeout, triggers the prompt.
			if(flgScreen)
			{
				flgScreen = false;
				if((iInactivity_timeout > 0 && timeVariant >= timeout) || ((iInactivity_timeout == -1 && timeVariant >= timeout) && (iPromptPin == 1 || iPromptPin == 3
						|| iPromptPin == 5)))
				{			
					EASSync.bPinEntry = true;
					if(EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
						Intent iAccount = new Intent(this, PausePinEntry.class);
						startActivityForResult(iAccount, 25);
				}
			}
			else
			{
				// Otherwise, REMEMBER_PIN 0 always prompts, 24 prompts when LAST_LOGIN differs
				// from today's day of month, and 1, 3 or 5 prompt once their minutes have elapsed.
				if((iPromptPin == 0) || ((iPromptPin == 24) && (!sLastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))))
					|| (timeVariant >= timeout) && (iPromptPin == 1 || iPromptPin == 3
						|| iPromptPin == 5))
				{
					EASSync.bPinEntry = true;
					if(EASSync.iDeviceWipe == -1)
						EASSync.iDeviceWipe = 3;
					EASSync.iPass_Exp = 1;
						Intent iAccount = new Intent(this, PausePinEntry.class);
						startActivityForResult(iAccount, 25);
				}
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(mAccountCursor != null && !mAccountCursor.isClosed())
				mAccountCursor.close();
			if(acd != null)
				acd.close();
		}
	}

	
	

	/**
	 * Records whether the activity is finishing for onDestroy and marks the time and flag that the
	 * next onResume uses to decide on a PIN check.
	 */
	protected void onPause() {
		super.onPause();
		isFinish = isFinishing();
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeout = cal.getTimeInMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try
		{
			// Pairs with the registration in onResume; unregistering a receiver that isn't
			// registered throws, so the exception is ignored.
			unregisterReceiver(mWipeReceiver);
		}
		catch (Exception e) {
		}
	}

	protected void onResume() {
		super.onResume();
		// Receivers are registered on every resume, before the PIN check, so wipe and screen
		// events are seen while visible.
		registerReceiver(mWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		IntentFilter filter;
		filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter1);
		// The flag is cleared before pause() runs, so the check happens once per return.
		if(EASSync.flgOnPause)
		{
			EASSync.flgOnPause = false;
			pause();
		}
	}

	protected void onDestroy() {
		// Only when the system destroys the activity without it finishing is the app marked as no
		// longer inside.
		if(!isFinish)
			StringUtil.flgInsideApp = false;
		try
		{
			unregisterReceiver(mReceiver);
		}
		catch (Exception e) {
		}
		super.onDestroy();
		adptrContact = null; 
	}

	/**
	 * Tracks screen on and off into flgScreen for the next pause() check.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver(){


		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				flgScreen  = true;
		        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
		        	flgScreen  = false;
		        }
			
		}			                                                         
	};

	/**
	 * A remote wipe broadcast closes this view and clears the in-app flag.
	 */
	BroadcastReceiver mWipeReceiver = new BroadcastReceiver(){


		public void onReceive(Context context, Intent intent) {
			finish();
			StringUtil.flgInsideApp = false;
			if(EASSync.iMenuCounter == 3)
				EASSync.iMenuCounter = 1;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		
		// Back stops screen tracking before the activity closes.
		case KeyEvent.KEYCODE_BACK :
			try
			{
				unregisterReceiver(mReceiver);
			}
			catch (Exception e) {
			}
			break;
		
		case KeyEvent.KEYCODE_CALL :
			try
			{
				ListView listView = ((ListView)findViewById(R.id.listcontact));
				long selectedId = listView.getSelectedItemId();
				// Row ids equal positions, so the selected id is the row index; with no selection
				// pos is -1 and the lookup throws into the catch, so nothing is dialed.
				int pos = selectedId == AdapterView.INVALID_ROW_ID ? -1 : (int)selectedId;
				if(mImg.get(pos) == android.R.drawable.sym_action_call)
					callRequiredMethod(pos);
			}
			catch (Exception e) {
			}
			break;


		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Asks for confirmation first; only OK changes data, and the id argument is not read because
	 * the bean in conBean is used.
	 */
	private void deleteContact(final int id)
	{
		final AlertDialog dialog = new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.menu_delete)
        .setMessage(R.string.delete_warning)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
            	 ContactDAO cnd = new ContactDAO(mContext); 
        		try
        		{
        			StringUtil.init();
					// A contact without a server id exists only locally and its reference row is
					// deleted by client id. Otherwise it is marked with status 2 and updated, and
					// the list is told a change happened.
					if(conBean.getServerId().trim().length() == 0)
						cnd.deleteRow("DB_EAS_CONTACT_REFERENCE"+AccountUtils.ihashCode(), BaseColumns._ID, conBean.getClientId());
					else
					{
						conBean.setStatus(2);
						cnd.updateConactReference(conBean, true, AccountUtils.selectedAccount);
						ContactList.flgAddEdit = true;
					}
					ContactList.flgDel = true;
					try
					{
						unregisterReceiver(mReceiver);
					}
					catch (Exception e) {
					}
					// From a search, the results screen is reopened with the saved query, or an
					// empty one, and its return finishes this view through CONTACT_LIST.
					if(flgSearch)
					{
						Intent iList = new Intent(mContext, ContactSearchResults.class);
						Bundle bViewContact = new Bundle();
						bViewContact.putBoolean("SEARCH", true);
						if(flgSearchQuery != null)
							bViewContact.putString("QUERY", flgSearchQuery);
						else bViewContact.putString("QUERY", "");
						iList.putExtras(bViewContact);
		        		startActivityForResult(iList, CONTACT_LIST);
					}
					else
						finish();
        		}
        		catch (Exception e) {
        			e.printStackTrace();
				}
        		finally
        		{
        			if(cnd != null)
        				cnd.close();
        			// kill pairs with the init above and runs even when the delete fails.
        			StringUtil.kill();
        		}
             }
        })
 		.setNegativeButton(R.string.cancel_button, null).create();
		dialog.show();
	}

	/**
	 * Fills a new Account with only the account type from the first account row. The inner finally
	 * closes the cursor and the outer one closes the DAO, even when the read throws.
	 */
	private void getAccountDetails() {
		
		AccountDAO acd = new AccountDAO(getApplicationContext());
		try {
			 account=new Account();
			 Cursor mAccountCursor = acd.select(this, "DB_EAS_ACCOUNT"+AccountUtils.ihashCode());
			 try {
			 mAccountCursor.moveToFirst();	
			 account.setAccount_Type(mAccountCursor.getShort(mAccountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			 }finally{
				mAccountCursor.close();
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(acd != null){
				acd.close();
			}
		}
	}
	/**
	 * Has an empty body, so the log calls above produce no output.
	 */
	private void log(String msg)
	{
		
	}
}
