/*
 * Turns server responses for the contact module into ContactBean objects. Each response arrives as
 * a Vector of tokens, and each record in it starts at a marker token followed by tag/value pairs.
 * Lookup results go into the shared static array GALContactList.cGAL (parseGALResponse,
 * parseOWAResponse) or into a returned list (parseGALResponseforEmail). For sync,
 * ParseSyncResponse must run first: it strips header and wrapper tokens and then hands the rest to
 * SyncContacts, which adds, changes or deletes rows through ContactDAO and can copy added contacts
 * into the platform Contacts provider through callNative. The single instance from instance()
 * keeps tag, value and address scratch values in fields, so one parse must finish before another
 * starts on it.
 */
package com.galmeren.eas.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.Contacts;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.database.ContactDAO;
import com.galmeren.eas.sync.FolderSync;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.contact.ContactList;
import com.galmeren.eas.tabco.ui.activity.contact.GALContactList;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This class is used to parse server responses in the contact module.
 * 
 */
public class ContactParser {
	
	/**
	 * Shared instance, created on the first call to instance() and reused after that.
	 */
	static ContactParser instance = null;
	
	public static int iMaxContacts = -1; 
	/**
	 * Page count computed by setMaxPages as ceil(total / 25) for totals 1..300; it stays -1 until
	 * set, and totals outside that range leave it unchanged.
	 */
	public static int iMaxPages = -1;	
	/**
	 * Page of the latest lookup, set by both GAL parsers through setCurrentPage; -1 until the
	 * first parse.
	 */
	public static short iCurrentPage = -1;
	
	/**
	 * Incremented once for each add-type record that SyncContacts sees, whether or not it is
	 * stored; this class does not reset it.
	 */
	public static int iCounter = 0;
	
	// Holds the context of other classes from which methods of this instance have been called  
   	private static Context nContext = null;	
	
	/**
	 * Scratch positions of delimiters in an email value, used by SyncContacts and set back to 0 in
	 * a finally block after each email tag.
	 */
	int iQIndexStart = 0;
	int iQIndexEnd = 0;
	int iTagStart = 0;
	int iTagEnd = 0;
	
	int iAddCount = 0;
	int iUpdCount = 0;
	int iDelCount = 0;
	
	/**
	 * Token just before a record's marker; SyncContacts compares it to choose add, change or
	 * delete for that record.
	 */
	String sRespType = null; 

	/**
	 * Text of the result-count token in the lookup parsers, cut down to its numeric part before
	 * Integer.parseInt.
	 */
	String sTemp = null;
	
	String sTag = null;
	
	String sTagValue = null;	
	
	/**
	 * Record being filled by SyncContacts and parseGALResponse; the other two parsers build their
	 * records in locals.
	 */
	ContactBean contactBean = null;
	
	/**
	 * Address parts are collected one tag at a time and passed to setAddress only after a record
	 * ends (home slot 1, business slot 2, other slot 3), so tag order inside a record does not
	 * matter.
	 */
	String sHomeStreet = null;
	String sHomeCity = null;
	String sHomeState = null;
	String sHomeCountry = null;
	String sHomePostalCode = null;
	
	String sBusinessStreet = null;
	String sBusinessCity = null;
	String sBusinessState = null;
	String sBusinessCountry = null;
	String sBusinessPostalCode = null;
	
	String sOtherStreet = null;
	String sOtherCity = null;
	String sOtherState = null;
	String sOtherCountry = null;
	String sOtherPostalCode = null;
	
	/**
	 * Note text for the current sync record; it is reset for each record so one contact's note
	 * cannot carry over to the next.
	 */
	String sNote = null;

	/***
	 * Static method to return singleton instance of class
	 * @return	ContactParser instance
	 */
	public static ContactParser instance() {
		// Lazy creation; later calls return the same object and its scratch fields.
		if (instance == null) {
			instance = new ContactParser();
		}
		return instance;
	}	

	/**
	 * This method parses the GAL response from the server into GALContactList.cGAL. 
	 * @param vResp
	 */
	public void parseGALResponse(Vector vResp) {

		// Position of the next free slot in GALContactList.cGAL.
		int iBean = 0;
		int vAddSize = vResp.size();
		// Index of the first record marker; each record runs from one marker up to the next.
		int initialValue = vResp.indexOf("");

		int finalValue = 0;

		sTag = "";
		sTagValue = "";
		sTemp = "";
		
		int index;

		// When the count token is present, its following element holds the count; the text after
		// the first match of the searched substring is kept, and if there is no match indexOf
		// gives -1 and substring(0) keeps the whole token.
		if (vResp.contains("")) {
			sTemp = vResp.elementAt(vResp.indexOf("") + 1).toString();
			index = sTemp.indexOf("");
			sTemp = sTemp.substring(index + 1);
		}
		
		// Fallback when the count is found near the end of the response
		try
		{
			// Second place to look for the count, four elements before the end; if the vector has
			// fewer than four elements, elementAt throws and the empty catch keeps the earlier
			// value.
			if (vResp.elementAt(vResp.size()-4).toString().contains(""))
			{
				sTemp = vResp.elementAt(vResp.indexOf("") + 1).toString();
				index = sTemp.indexOf("");
				sTemp = sTemp.substring(index + 1);
			}
		}
		catch(Exception e){}
		
		
		// Range is count + 1, and it decides both the page and the array size; for example, a
		// count of 74 gives 75, which is page 3.
		index = Integer.parseInt(sTemp) + 1;
		
		setCurrentPage(index);
		
		// Earlier results are dropped before the array for this response is built.
		GALContactList.cGAL = null;
		
		// Up to 50 the array holds the whole range, for example 40 slots for 40. Above 50 it holds
		// only the current 25-entry page, for example getGAL_ArraySize(130) = 5. Math.max turns a
		// negative count into an empty array.
		if (index > 50) 
		{				
			GALContactList.cGAL = new ContactBean[getGAL_ArraySize(index)];
		}
		else {
			GALContactList.cGAL = new ContactBean[Math.max(0, index)];
		}

		// finalValue starts at 0, so at least one record is read. The loop ends after the record
		// that ran to the end of the vector, because finalValue then equals its size.
		while (finalValue < vAddSize) {
			contactBean = null;
			contactBean = new ContactBean();

			// The record ends at the next marker, or at the end of the vector when there are no
			// more markers.
			finalValue = vResp.indexOf("", initialValue + 1);
			if (finalValue == -1) {
				finalValue = vResp.size();
			}

			// With a marker at 4 and the next at 11, k is 10 and j takes 5, 7, 9, reading pairs
			// (5,6), (7,8), (9,10). Each value therefore stays inside its own record.
			int k = finalValue - 1;

			for (int j = initialValue + 1; j < k; j += 2) {
				sTag = vResp.elementAt(j).toString();
				sTagValue = vResp.elementAt(j + 1).toString().trim();
				// trim only removes edge whitespace; this also removes carriage returns inside the
				// value, such as in multi-line fields.
				sTagValue = sTagValue.replaceAll("\r", "");

				// Each known tag calls one setter. Phone numbers go to slots 5, 3 and 2. The last
				// branch also writes the first name, so when both first-name tags appear, the
				// later pair wins.
				if (sTag.equals("")) {
					contactBean.setFirstName(sTagValue);
				} else if (sTag.equals("")) {
					contactBean.setMiddleName(sTagValue);
				} else if (sTag.equals("")) {
					contactBean.setLastName(sTagValue);
				}
				
				else if (sTag.equals("")) {
					contactBean.setEmail1(sTagValue);
				}
				else if (sTag.equals("")) {
					contactBean.setCompanyName(sTagValue);
				}
				else if (sTag.equals("")) {
					contactBean.setJobTitle(sTagValue);
				}
				else if (sTag.equals("")) {
					contactBean.setOfficeLocation(sTagValue);
				}
				else if (sTag.equals("")) {
					contactBean.setPhone(5, sTagValue);
					
				} 
				else if (sTag.equals("")) {
					contactBean.setPhone(3, sTagValue);
					
				} 
				else if (sTag.equals("")) {
					contactBean.setPhone(2, sTagValue);
					
				} 
				
				else if (sTag.equals("")) {
					contactBean.setFirstName(sTagValue);
				} 
				
			}
			// Records beyond the array size are parsed but dropped; if fewer records arrive than
			// slots, the trailing slots stay null.
			if (iBean < GALContactList.cGAL.length) {
				GALContactList.cGAL[iBean] = contactBean;
			}
			
			iBean += 1;
			// The next record starts at the marker that ended this one.
			initialValue = finalValue;
		}
		
		// Clears the shared scratch fields so they do not hold this response's strings.
		sTagValue = null;
		contactBean = null;
		sTag = null;
		sTemp = null;
		
	}
	
	
	/**
	 * This method parses the GAL response from the server for e-mail lookups. 
	 * @param vResp
	 * @return the parsed contacts
	 */
	public ArrayList<ContactBean> parseGALResponseforEmail(Vector vResp) {

		// Counts records but does not limit the result; every record, even one with no known tag,
		// becomes a list entry.
		int iBean = 0;
		int vAddSize = vResp.size();
		int initialValue = vResp.indexOf("");

		int finalValue = 0;

		sTag = "";
		sTagValue = "";
		sTemp = "";
		
		int index;

		if (vResp.contains("")) {
			sTemp = vResp.elementAt(vResp.indexOf("") + 1).toString();
			index = sTemp.indexOf("");
			sTemp = sTemp.substring(index + 1);
		}
		
		// Fallback when the count is found near the end of the response
		try
		{
			if (vResp.elementAt(vResp.size()-4).toString().contains(""))
			{
				sTemp = vResp.elementAt(vResp.indexOf("") + 1).toString();
				index = sTemp.indexOf("");
				sTemp = sTemp.substring(index + 1);
			}
		}
		catch(Exception e){}
		
		// Updates iCurrentPage the same way as parseGALResponse but does not touch
		// GALContactList.cGAL.
		index = Integer.parseInt(sTemp) + 1;
		
		setCurrentPage(index);
		
		// This local hides the field of the same name, which is why the cleanup below uses
		// this.contactBean.
		ContactBean contactBean = null;
		ArrayList<ContactBean> GalContacts = new ArrayList<ContactBean>();

		while (finalValue < vAddSize) {
			contactBean = new ContactBean();
			
			finalValue = vResp.indexOf("", initialValue + 1);
			
			if (finalValue == -1) 
			{
				finalValue = vResp.size();
			}

			int k = finalValue - 1;

			// Pairs are read with the same stride-2 loop as parseGALResponse.
			for (int j = initialValue + 1; j < k; j += 2) 
			{
				sTag = vResp.elementAt(j).toString();
				sTagValue = vResp.elementAt(j + 1).toString().trim();
				sTagValue = sTagValue.replaceAll("\r", "");

				// The two empty branches still match their tags, so those values are ignored
				// instead of falling through to later branches.
				if (sTag.equals("")) {
					contactBean.setFirstName(sTagValue);
				} else if (sTag.equals("")) {
					contactBean.setMiddleName(sTagValue);
				} else if (sTag.equals("")) {
					contactBean.setLastName(sTagValue);
				}				
				else if (sTag.equals("")) {
					contactBean.setEmail1(sTagValue);
				}
				else if (sTag.equals("")) {
					// not used for e-mail lookups
				}
				else if (sTag.equals("")) {
					contactBean.setJobTitle(sTagValue);
				}
				else if (sTag.equals("")) {
					// not used for e-mail lookups
				}
				else if (sTag.equals("")) {
					contactBean.setPhone(5, sTagValue);
					
				} 
				else if (sTag.equals("")) {
					contactBean.setPhone(3, sTagValue);
					
				} 
				else if (sTag.equals("")) {
					contactBean.setPhone(2, sTagValue);
					
				} 
				else if (sTag.equals("")) {
					contactBean.setFirstName(sTagValue);
				} 
				
			}
			
			// Each record is appended in response order.
			GalContacts.add(contactBean);
			
			iBean += 1;
			initialValue = finalValue;
		}
		
		sTagValue = null;
		this.contactBean = null;
		sTag = null;
		sTemp = null;
		
		return GalContacts;
	}
	

	/**
	 * Sets the number of pages for the given total, 25 entries per page.
	 * @param iTotal
	 */
	private void setMaxPages(int iTotal) 
	{		
		// Buckets of 25: for example, 130 gives 6 and 25 gives 1. Totals of 0 or less, or above
		// 300, leave iMaxPages unchanged.
		if (iTotal > 275 && iTotal <= 300)
		{
			iMaxPages = 12;
		}
		else if (iTotal > 250 && iTotal <= 275)
		{
			iMaxPages = 11;
		}
		else if (iTotal > 225 && iTotal <= 250)
		{
			iMaxPages = 10;
		}
		else if (iTotal > 200 && iTotal <= 225)
		{
			iMaxPages = 9;
		}
		else if (iTotal > 175 && iTotal <= 200)
		{
			iMaxPages = 8;
		}
		else if (iTotal > 150 && iTotal <= 175)
		{
			iMaxPages = 7;
		}
		else if (iTotal > 125 && iTotal <= 150)
		{
			iMaxPages = 6;
		}
		else if (iTotal > 100 && iTotal <= 125)
		{
			iMaxPages = 5;
		}	
		else if (iTotal > 75 && iTotal <= 100)
		{
			iMaxPages = 4;
		}
		else if (iTotal > 50 && iTotal <= 75)
		{
			iMaxPages = 3;
		}
		else if (iTotal > 25 && iTotal <= 50)
		{
			iMaxPages = 2;
		}
		else if (iTotal > 0 && iTotal <= 25)
		{
			iMaxPages = 1;
		}		
	}

	/**
	 * Same 25-entry buckets as setMaxPages, called with count + 1: a count of 75 gives 76, which
	 * is page 4, while 74 gives page 3.
	 */
	private void setCurrentPage(int iRange) 
	{		
		if (iRange > 275 && iRange <= 300)
		{
			iCurrentPage = 12;
		}
		else if (iRange > 250 && iRange <= 275)
		{
			iCurrentPage = 11;
		}
		else if (iRange > 225 && iRange <= 250)
		{
			iCurrentPage = 10;
		}
		else if (iRange > 200 && iRange <= 225)
		{
			iCurrentPage = 9;
		}
		else if (iRange > 175 && iRange <= 200)
		{
			iCurrentPage = 8;
		}
		else if (iRange > 150 && iRange <= 175)
		{
			iCurrentPage = 7;
		}
		else if (iRange > 125 && iRange <= 150)
		{
			iCurrentPage = 6;
		}
		else if (iRange > 100 && iRange <= 125)
		{
			iCurrentPage = 5;
		}	
		else if (iRange > 75 && iRange <= 100)
		{
			iCurrentPage = 4;
		}
		else if (iRange > 50 && iRange <= 75)
		{
			iCurrentPage = 3;
		}
		else if (iRange > 25 && iRange <= 50)
		{
			iCurrentPage = 2;
		}
		else if (iRange > 0 && iRange <= 25)
		{
			iCurrentPage = 1;
		}		
	}	
		
	/**
	 * Number of entries on the page that contains iValue: iValue minus the bucket's lower edge, or
	 * a full 25 when iValue sits exactly on an edge. For example, 130 gives 5 and 150 gives 25.
	 * Values up to 25, or above 300, give 0.
	 */
	private int getGAL_ArraySize(int iValue) {
		
		int iSize = 0;
		
		if (iValue > 25)
		{
			if (iValue > 25 && iValue <= 50)
			{
				if (iValue == 50)
				{
					iSize = 25;
				}
				else
				{
					iSize = iValue - 25;
				}				
			}
			else if (iValue > 50 && iValue <= 75)
			{
				if (iValue == 75)
				{
					iSize = 25;
				}
				else
				{
					iSize = iValue - 50;
				}			
			}
			else if (iValue > 75 && iValue <= 100)
			{
				if (iValue == 100)
				{
					iSize = 25;
				}
				else
				{
					iSize = iValue - 75;
				}			
			}
			else if (iValue > 100 && iValue <= 125)
			{
				if (iValue == 125)
				{
					iSize = 25;
				}
				else
				{
					iSize = iValue - 100;
				}			
			}
			else if (iValue > 125 && iValue <= 150)
			{
				if (iValue == 150)
				{
					iSize = 25;
				}
				else
				{
					iSize = iValue - 125;
				}			
			}
			else if (iValue > 150 && iValue <= 175)
			{
				if (iValue == 175)
				{
					iSize = 25;
				}
				else
				{
					iSize = iValue - 150;
				}			
			}
			else if (iValue > 175 && iValue <= 200)
			{
				if (iValue == 200)
				{
					iSize = 25;
				}
				else
				{
					iSize = iValue - 175;
				}			
			}
			else if (iValue > 200 && iValue <= 225)
			{
				if (iValue == 225)
				{
					iSize = 25;
				}
				else
				{
					iSize = iValue - 200;
				}			
			}
			else if (iValue > 225 && iValue <= 250)
			{
				if (iValue == 250)
				{
					iSize = 25;
				}
				else
				{
					iSize = iValue - 225;
				}			
			}
			else if (iValue > 250 && iValue <= 275)
			{
				if (iValue == 275)
				{
					iSize = 25;
				}
				else
				{
					iSize = iValue - 250;
				}			
			}
			else if (iValue > 275 && iValue <= 300)
			{
				if (iValue == 300)
				{
					iSize = 25;
				}
				else
				{
					iSize = iValue - 275;
				}			
			}
		}
		return iSize;
	}

	/**
	 *This method parses OWA response from the server.
	 * 
	 * @param vResp
	 */
	public void parseOWAResponse(Vector vResp) {

		// The first seven tokens are a fixed header and are removed from the caller's Vector
		// before any marker search; a vector shorter than seven throws
		// ArrayIndexOutOfBoundsException.
		for (int m = 0; m < 7; m++) {
			vResp.removeElementAt(0);
		}

		int iBean = 0;
		int vAddSize = vResp.size();
		int initialValue = vResp.indexOf("");
		int finalValue = 0;
		
		sTemp = "";

		if (vResp.contains("")) {
			sTemp = vResp.elementAt(vResp.indexOf("") + 1).toString();
			int index = sTemp.indexOf("");
			sTemp = sTemp.substring(index + 1);
		}
		// The array is limited by both count + 1 and the number of tokens, and is never negative;
		// for example, a count of 10 with 200 tokens gives 11 slots.
		int iCount = Integer.parseInt(sTemp) + 1;
		GALContactList.cGAL = new ContactBean[Math.max(0, Math.min(iCount, vAddSize))];

		while (finalValue < vAddSize) {
			// Address parts are reset for each record so blank fields do not inherit the previous
			// contact's values.
			sHomeStreet = "";
			sHomeCity = "";
			sHomeState = "";
			sHomeCountry = "";
			sHomePostalCode = "";
			
			sBusinessStreet = "";
			sBusinessCity = "";
			sBusinessState = "";
			sBusinessCountry = "";
			sBusinessPostalCode = "";
			
			sOtherStreet = "";
			sOtherCity = "";
			sOtherState = "";
			sOtherCountry = "";
			sOtherPostalCode = "";
			
			ContactBean contactBean = new ContactBean();

			finalValue = vResp.indexOf("", initialValue + 1);
			if (finalValue == -1) {
				finalValue = vResp.size();
			}

			int k = finalValue - 1;

			for (int j = initialValue + 1; j < k; j += 2) {
				sTag = vResp.elementAt(j).toString();
				sTagValue = vResp.elementAt(j + 1).toString().trim();

				if (sTag.equals("")) {
					contactBean.setFirstName(sTagValue);
				}

				else if (sTag.equals("")) {
					contactBean.setMiddleName(sTagValue);
				}

				else if (sTag.equals("")) {
					contactBean.setLastName(sTagValue);
				}

				else if (sTag.equals("")) {
					// A decorated email value is cut down to the text between a pair of
					// delimiters. The first kind is tried first, then the second kind, and a
					// delimiter at position 0 does not count because of the > 0 test. A value with
					// neither delimiter is stored as is.
					int iQIndexStart = sTagValue.indexOf("");
					int iQIndexEnd = sTagValue.indexOf("");
					int iTagStart = sTagValue.indexOf("");
					int iTagEnd = sTagValue.indexOf("");

					if (iTagStart > 0) {
						sTagValue = sTagValue
								.substring(iTagStart + 1, iTagEnd);
					} else if (iQIndexStart > 0) {
						sTagValue = sTagValue.substring(iQIndexStart + 1,
								iQIndexEnd);
					}

					contactBean.setEmail1(sTagValue);
				}

				else if (sTag.equals("")) {
					int iQIndexStart = sTagValue.indexOf("");
					int iQIndexEnd = sTagValue.indexOf("");
					int iTagStart = sTagValue.indexOf("");
					int iTagEnd = sTagValue.indexOf("");

					if (iTagStart > 0) {
						sTagValue = sTagValue
								.substring(iTagStart + 1, iTagEnd);
					} else if (iQIndexStart > 0) {
						sTagValue = sTagValue.substring(iQIndexStart + 1,
								iQIndexEnd);
					}

					contactBean.setEmail2(sTagValue);
				}

				else if (sTag.equals("")) {
					int iQIndexStart = sTagValue.indexOf("");
					int iQIndexEnd = sTagValue.indexOf("");
					int iTagStart = sTagValue.indexOf("");
					int iTagEnd = sTagValue.indexOf("");

					if (iTagStart > 0) {
						sTagValue = sTagValue
								.substring(iTagStart + 1, iTagEnd);
					} else if (iQIndexStart > 0) {
						sTagValue = sTagValue.substring(iQIndexStart + 1,
								iQIndexEnd);
					}

					contactBean.setEmail3(sTagValue);
				}

				else if (sTag.equals("")) {
					// Phone tags fill slots 1, 2, 3, 5 and 4 of the bean's phone array.
					contactBean.setPhone(1, sTagValue);
				}

				else if (sTag.equals("")) {
					contactBean.setPhone(2, sTagValue);
				}

				else if (sTag.equals("")) {
					contactBean.setPhone(3, sTagValue);
				}

				else if (sTag.equals("")) {
					contactBean.setPhone(5, sTagValue);
				}

				else if (sTag.equals("")) {
					contactBean.setPhone(4, sTagValue);
				} 
				
				else if (sTag.equals("")) {
					contactBean.setWebpage(sTagValue);
				}

				else if (sTag.equals("")) {
					sHomeStreet = sTagValue;
				}

				else if (sTag.equals("")) {
					sHomeCity = sTagValue;
				}

				else if (sTag.equals("")) {
					sHomeState = sTagValue;
				}

				else if (sTag.equals("")) {
					sHomeCountry = sTagValue;
				} 
				
				else if (sTag.equals("")) {
					sHomePostalCode = sTagValue;
				} 

				else if (sTag.equals("")) {
					sBusinessStreet = sTagValue;
				}

				else if (sTag.equals("")) {
					sBusinessCity = sTagValue;
				}

				else if (sTag.equals("")) {
					sBusinessState = sTagValue;
				}

				else if (sTag.equals("")) {
					sBusinessCountry = sTagValue;
				} 
				
				else if (sTag.equals("")) {
					sBusinessPostalCode = sTagValue;
				} 		
				

				else if (sTag.equals("")) {
					sOtherStreet = sTagValue;
				}

				else if (sTag.equals("")) {
					sOtherCity = sTagValue;
				}

				else if (sTag.equals("")) {
					sOtherState = sTagValue;
				}

				else if (sTag.equals("")) {
					sOtherCountry = sTagValue;
				} 
				
				else if (sTag.equals("")) {
					sOtherPostalCode = sTagValue;
				} 				

				else if (sTag.equals("")) {
					contactBean.setJobTitle(sTagValue);
				}

				else if (sTag.equals("")) {
					contactBean.setOfficeLocation(sTagValue);
				}

				else if (sTag.equals("")) {
					contactBean.setCompanyName(sTagValue);
				} 
				
				else if (sTag.equals("")) {
					contactBean.setAnniversary(sTagValue);
				} 
				
				else if (sTag.equals("")) {
					contactBean.setIMAddress(sTagValue);
				} 	
				
			}
			
			// Addresses are assembled once all pairs of the record are read.
			contactBean.setAddress(1, sHomeStreet, sHomeCity, sHomeState, sHomeCountry, sHomePostalCode);
			contactBean.setAddress(2, sBusinessStreet, sBusinessCity, sBusinessState, sBusinessCountry, sBusinessPostalCode);
			contactBean.setAddress(3, sOtherStreet, sOtherCity, sOtherState, sOtherCountry, sOtherPostalCode);

			// Same limit as parseGALResponse: records past the array size are parsed and
			// discarded.
			if (iBean < GALContactList.cGAL.length) {
				GALContactList.cGAL[iBean] = contactBean;
			}
			
			iBean += 1;
			initialValue = finalValue;
		}
		
		// Release variables
		
		sTag = null;
		// Clears scratch fields; contactBean here was a local, so the field is not touched.
		sHomeStreet = null;
		sTagValue = null;
		sHomeCity = null;
		sHomeState = null;
		sHomeCountry = null;
		sHomePostalCode = null;
		
		sBusinessStreet = null;
		sBusinessCity = null;
		sBusinessState = null;
		sBusinessCountry = null;
		sBusinessPostalCode = null;
		
		sOtherPostalCode = null;
		sOtherStreet = null;
		sOtherCity = null;
		sOtherState = null;
		sOtherCountry = null;
	}
	
	/**
	 * Parse res for Sync operation 
	 * 
	 * @param cr
	 * @param vResp
	 * @param iConflict
	 * @param account
	 * @throws Exception 
	 */
	public void ParseSyncResponse(Context mContext, Vector<String> vResp,ContentResolver cr, int iConflict, Account account,Handler handler) throws Exception {
		// The sync key must be read before the header is stripped, because stripping removes its
		// marker.
		String sSynckey = "";
		int iCmdPosition = 0;

		// Takes the element right after the first sync-key marker; the key is saved only after the
		// records are applied.
		sSynckey = vResp.elementAt(vResp.indexOf("") + 1).toString();

		// drop the header up to and including the command marker
		iCmdPosition = vResp.indexOf("");
		// iCmdPosition is fixed before the loop, so exactly iCmdPosition + 1 head elements are
		// removed; for example, a marker at 5 removes 6. If the marker is absent, indexOf gives -1
		// and nothing is removed.
		for (int i = 0; i <= iCmdPosition; i++) 
		{
			vResp.removeElementAt(0);
		}

		// Each match removes the token and then its following value; both removals use the same
		// index because the Vector shifts left after the first one.
		while (vResp.contains("")) 
		{
			iCmdPosition = vResp.indexOf("");
			vResp.removeElementAt(iCmdPosition);
			vResp.removeElementAt(iCmdPosition);
		}

		while (vResp.contains("")) 
		{
			iCmdPosition = vResp.indexOf("");
			vResp.removeElementAt(iCmdPosition);
			vResp.removeElementAt(iCmdPosition);
		}

		while (vResp.contains("")) 
		{
			iCmdPosition = vResp.indexOf("");
			vResp.removeElementAt(iCmdPosition);
			vResp.removeElementAt(iCmdPosition);
		}

		// Only the token itself is removed here, because it has no value to drop.
		while (vResp.contains("")) 
		{
			vResp.removeElementAt(vResp.indexOf(""));
		}

		while (vResp.contains("")) 
		{
			iCmdPosition = vResp.indexOf("");
			vResp.removeElementAt(iCmdPosition);
			vResp.removeElementAt(iCmdPosition);
		}

		// The cleaned vector now starts with record data that SyncContacts walks marker by marker.
		SyncContacts(cr, vResp, iConflict, account,handler,mContext);

		// When the user cancelled, or the key starts with the given prefix, updateSyncKeys is not
		// called and the stored key stays as it was.
		if (!EASSync.mIsProgressBarCancelled && !sSynckey.startsWith(""))
		{
			FolderSync.inStance().updateSyncKeys(mContext,"",sSynckey,account.getEmailAddress());
		}
	}
	
	/**
	 * This method is used to synchronize the contacts from the response 
	 * 
	 * @param cr
	 * @param vResp
	 * @param iConflict
	 * @param account
	 * @param handler 
	 * @throws Exception 
	 */
	public void SyncContacts(ContentResolver cr, Vector<String> vResp, int iConflict, Account account, Handler handler, Context mContext) throws Exception {

		int vAddSize = vResp.size();
		int initialValue = vResp.indexOf("");
		int finalValue = 0;

		// callNative reads the context from this static field, so it only works after SyncContacts
		// has stored it.
		nContext = mContext;

		// Mode 0 opens private preferences; a flag in them (default true) allows copying to the
		// platform store.
		SharedPreferences mdm = mContext.getSharedPreferences("", 0);

		log("" + vResp);
		
		// Create a DAO object for Local DB 
		ContactDAO cnd = new ContactDAO(mContext);
		
		try {
		
		   // StringUtil.init is matched by StringUtil.kill in the finally block, which runs even
		   // when an exception leaves this method.
		   StringUtil.init();
		   
		   // Number of active local contacts in this account's table, whose name comes from a hash
		   // of the email address; it is the starting point for the 2000-row limit on adds.
		   Cursor c = cnd.selectActiveContact(""+AccountUtils.ihashCode(account.getEmailAddress()));
		   int count = c.getCount();
		   c.close();
		
			// Cancellation is checked once per record, so a cancel stops before the next record
			// and not in the middle of one.
			while (finalValue < vAddSize && !EASSync.mIsProgressBarCancelled) {

				contactBean = new ContactBean();
				sRespType = "";
				
				sHomeStreet = "";
				sHomeCity = "";
				sHomeState = "";
				sHomeCountry = "";
				sHomePostalCode = "";
				
				sBusinessStreet = "";
				sBusinessCity = "";
				sBusinessState = "";
				sBusinessCountry = "";
				sBusinessPostalCode = "";
				
				sOtherStreet = "";
				sOtherCity = "";
				sOtherState = "";
				sOtherCountry = "";
				sOtherPostalCode = "";
				
				sNote = "";

				// The response type decides which database operation takes place
				
				finalValue = vResp.indexOf("", initialValue + 1);

				if (finalValue == -1) {
					finalValue = vResp.size();
				}

				int k = finalValue - 1;

				// Unlike the lookup parsers, this loop starts at the marker and steps by one, so
				// every token is tested as a tag with the next token as its value; a value is used
				// only when the token before it matches a known tag.
				for (int j = initialValue; j < k; j++) 
				{
					// The type is the token just before the record's marker and is the same for
					// every pair in the record.
					sRespType = vResp.elementAt(initialValue - 1).toString();
					sTag = vResp.elementAt(j).toString();
					sTagValue = vResp.elementAt(j + 1).toString().trim();	
					sTagValue = sTagValue.replaceAll("\r", "");

					if (sTag.equals("")) 
					{
						contactBean.setServerId(sTagValue);
					}

					// Extract the bare address from a decorated value
					else if (sTag.equals("")) 
					{
						// After the delimiter cut, a value that contains a further character after
						// position 0 keeps only the text between that character and the last
						// character. If a substring call fails, for example because a closing
						// delimiter is missing and the end index is -1, the empty catch leaves the
						// email unset, and the finally block resets the shared indexes.
						iQIndexStart = sTagValue.indexOf("");
						iQIndexEnd = sTagValue.indexOf("");

						iTagStart = sTagValue.indexOf("");
						iTagEnd = sTagValue.indexOf("");
						
						try
						{
							if (iTagStart > 0) 
							{
								sTagValue = sTagValue.substring(iTagStart + 1, iTagEnd);
							} 
							else if (iQIndexStart > 0) 
							{
								sTagValue = sTagValue.substring(iQIndexStart + 1, iQIndexEnd);
							}
							
							if (sTagValue.indexOf("") > 0)
							{
								sTagValue = sTagValue.substring(sTagValue.indexOf("")+1, sTagValue.length() - 1);
							}
							
							contactBean.setEmail1(sTagValue);
						}
						catch(Exception e){}
						finally
						{
						    // Reset the indexes 
							iQIndexStart = 0;
							iQIndexEnd = 0;
							iTagStart = 0;
							iTagEnd = 0;
						}
					}

					// Extract the bare address from a decorated value
					else if (sTag.equals("")) 
					{

						// Same three-step extraction as the first email, stored as email 2.
						iQIndexStart = sTagValue.indexOf("");
						iQIndexEnd = sTagValue.indexOf("");

						iTagStart = sTagValue.indexOf("");
						iTagEnd = sTagValue.indexOf("");
						
						try
						{
							if (iTagStart > 0) 
							{
								sTagValue = sTagValue.substring(iTagStart + 1, iTagEnd);
							} 
							else if (iQIndexStart > 0) 
							{
								sTagValue = sTagValue.substring(iQIndexStart + 1,
										iQIndexEnd);
							}
							
							if (sTagValue.indexOf("") > 0)
							{
								sTagValue = sTagValue.substring(sTagValue.indexOf("")+1, sTagValue.length() - 1);
							}	
						    
							contactBean.setEmail2(sTagValue);
						}
						catch(Exception e){}
						finally
						{
						    // Reset the indexes 
							iQIndexStart = 0;
							iQIndexEnd = 0;
							iTagStart = 0;
							iTagEnd = 0;
						}

					}

					else if (sTag.equals("")) 
					{

						// Same extraction again, stored as email 3.
						iQIndexStart = sTagValue.indexOf("");
						iQIndexEnd = sTagValue.indexOf("");

						iTagStart = sTagValue.indexOf("");
						iTagEnd = sTagValue.indexOf("");

						try
						{
							if (iTagStart > 0) 
							{
								sTagValue = sTagValue.substring(iTagStart + 1, iTagEnd);
							} 
							else if (iQIndexStart > 0) 
							{
								sTagValue = sTagValue.substring(iQIndexStart + 1, iQIndexEnd);
							}
							
							if (sTagValue.indexOf("") > 0)
							{
								sTagValue = sTagValue.substring(sTagValue.indexOf("")+1, sTagValue.length() - 1);
							}	
							
							contactBean.setEmail3(sTagValue);
						}
						catch(Exception e){}
						finally
						{
						    // Reset the indexes 
							iQIndexStart = 0;
							iQIndexEnd = 0;
							iTagStart = 0;
							iTagEnd = 0;
						}
					}

					else if (sTag.equals("")) 
					{
						// Phone tags fill slots 1 to 5; one phone-like tag in between is matched
						// and ignored.
						contactBean.setPhone(1, sTagValue);
					} 
					
					else if (sTag.equals("")) 
					{
						contactBean.setPhone(2, sTagValue);
					}

					else if (sTag.equals("")) 
					{
						// this tag is skipped
					}
					
					else if (sTag.equals("")) 
					{		
						contactBean.setPhone(3, sTagValue);
					} 					
					else if (sTag.equals("")) 
					{
						contactBean.setPhone(4, sTagValue);	
					} 					
					else if (sTag.equals("")) 
					{
						contactBean.setPhone(5, sTagValue);
					} 
					else if (sTag.equals("") || sTag.equals("")) 
					{
					    // For one server type, a non-blank value under either note tag becomes the
					    // note; for other types only one of the two tags counts. setNotes runs
					    // whenever either tag appears, so a blank value resends the last kept
					    // note, or the empty reset value.
					    if (account.getServerType().trim().equals("")){
					        if (sTagValue.trim().length() > 0) {
						        sNote = sTagValue;
					        }
					    }
					    else {
						    if (sTag.equals("")) 
						    {	
						    	if (sTagValue.trim().length() > 0) {
							        sNote = sTagValue;
						    	}
						    }
					    }

						contactBean.setNotes(sNote);
					}
					
					else if (sTag.equals("")) {		
						contactBean.setWebpage(sTagValue);
					}				
					
					else if (sTag.equals("")) 
					{
						sHomeStreet = sTagValue;

					} 
					else if (sTag.equals("")) 
					{
						sHomeCity = sTagValue;						

					} 
					else if (sTag.equals("")) 
					{
						sHomeState = sTagValue;						

					} 
					else if (sTag.equals("")) 
					{
						sHomeCountry = sTagValue;						

					}
					else if (sTag.equals("")) 
					{
						sHomePostalCode = sTagValue;						
					}
					else if (sTag.equals("")) 
					{
						sBusinessStreet = sTagValue;

					}
					else if (sTag.equals("")) 
					{
						sBusinessCity = sTagValue;						

					} 
					else if (sTag.equals("")) 
					{
						sBusinessState = sTagValue;						

					}
					else if (sTag.equals("")) 
					{
						sBusinessCountry = sTagValue;		

					} 
					else if (sTag.equals("")) 
					{
						sBusinessPostalCode = sTagValue;						
					}
					else if (sTag.equals("")) 
					{
						sOtherStreet = sTagValue;

					}
					else if (sTag.equals("")) 
					{
						sOtherCity = sTagValue;						

					}
					else if (sTag.equals("")) 
					{
						sOtherState = sTagValue;						

					}
					else if (sTag.equals("")) 
					{
						sOtherCountry = sTagValue;						
					}
					else if (sTag.equals("")) 
					{
						sOtherPostalCode = sTagValue;						
					}				
					
					else if (sTag.equals("")) 
					{
						contactBean.setFirstName(sTagValue);
					}
					else if (sTag.equals("")) 
					{
						contactBean.setMiddleName(sTagValue);
					}
					else if (sTag.equals("")) 
					{
						contactBean.setLastName(sTagValue);
					}
					
					else if (sTag.equals("")) 
					{
						contactBean.setJobTitle(sTagValue);
					}
					
					else if (sTag.equals("")) 
					{
						contactBean.setOfficeLocation(sTagValue);
					}
					
					else if (sTag.equals("")) 
					{
						contactBean.setCompanyName(sTagValue);
					}
					else if (sTag.equals("")) 
					{
						contactBean.setAnniversary(sTagValue);

					}
					else if (sTag.equals("")) 
					{
						contactBean.setIMAddress(sTagValue);

					}					
				

				}
				
				// The parts are reset for each record, so they are not null here; trimming keeps
				// stray whitespace out of the stored address.
				contactBean.setAddress(1, sHomeStreet.trim(), sHomeCity.trim(), sHomeState.trim(), sHomeCountry.trim(), sHomePostalCode.trim());
				contactBean.setAddress(2, sBusinessStreet.trim(), sBusinessCity.trim(), sBusinessState.trim(), sBusinessCountry.trim(), sBusinessPostalCode.trim());
				contactBean.setAddress(3, sOtherStreet.trim(), sOtherCity.trim(), sOtherState.trim(), sOtherCountry.trim(), sOtherPostalCode.trim());

				// The cursor must move on before the add/change/delete branch, because the change
				// branch uses continue; without this step the loop would read the same record
				// again and again.
				initialValue = finalValue;

				if (sRespType.equals("")) {
					iCounter+=1;
					
					// Inserts stop once the local table reaches 2000 rows. count grows with each
					// insert, so rows added earlier in this call count toward the limit.
					if (count < 2000) {
						if (handler !=null){
						   // Message 3 is sent to the handler for each contact stored.
						   handler.sendEmptyMessage(3);
						}
				
						// Any local row with the same server id is deleted first, so a repeated
						// add replaces the row instead of duplicating it.
						if (cnd.tableExists(""+AccountUtils.ihashCode(account.getEmailAddress()))) {
							// The record may already exist locally, so drop it before inserting
							cnd.deleteRow(""+AccountUtils.ihashCode(account.getEmailAddress()), "", contactBean.getServerId());
						}
						
						cnd.insertConactReference(contactBean, account.getEmailAddress());
						
						count +=1;
			            // The contact is copied to the platform store only when the account's
			            // contact preference type is 1 and the preference flag is true.
			            if (account.getContactPref_Type() == 1)
						{
						   if (mdm != null)
			               {
			                  boolean b = mdm.getBoolean("", true);

							   if (b)
				 	           {
					              callNative(contactBean);						   
				               }
			               }
						}
					}
				} else {
					
					if (sRespType.equals("")) 
					{
						
						try
						{
							// Reads the local row's status for this server id; if there is no row,
							// the cursor access throws and the record is skipped through the empty
							// catch.
							Cursor cur = cnd.selectContact(""+AccountUtils.ihashCode(account.getEmailAddress()),"", contactBean.getServerId());
							cur.moveToFirst();

							int status = cur.getInt(cur.getColumnIndex(""));
							
							cur.close();

							cur = null;

							// With iConflict 0, rows in status 1 keep their local version. Rows in
							// status 2 are never overwritten by a change.
							if (iConflict == 0) {
								
								if (status == 1) 
								{
									continue;
								}
							}

							if (status == 2) 
							{
								continue;
							}

							cnd.updateConactReference(contactBean, false, account.getEmailAddress());
						}
						catch(Exception e) {}

					} 
					else if (sRespType.equals(""))
					{
						try
						{
							// Deletes by server id; failures are ignored and the loop goes on to
							// the next record.
							cnd.deleteRow(""+AccountUtils.ihashCode(account.getEmailAddress()),"",contactBean.getServerId());
						}
						catch(Exception e) {}						
					}
				}
			}
			contactBean = null;
		} finally {
			
			// Close all the remaining operation 
			
			if (cnd != null) {
				// The DAO is closed on every exit, including when an exception leaves the loop.
				cnd.close();
			}
			
			// Release the memory held by the String Util 
			StringUtil.kill();
		}
	}

	/**
	 * Copies one contact into the legacy platform Contacts provider. It makes sure a group exists,
	 * inserts the person, adds it to the group, and then adds phone and contact-method rows. Any
	 * exception is printed and swallowed, so rows inserted before a failure remain.
	 */
	private void callNative(ContactBean contactBean) {
		
		
		ContentResolver cr = null;
		
		String[] ss = new String[1];
		Uri uri = null;

		String[] aPhone = new String[1];

		String sName = " ";

		try {

			String[] fname = contactBean.getFirstName().trim().split(" ");
			String[] mname = contactBean.getMiddleName().trim().split(" ");
			String[] lname = contactBean.getLastName().trim().split(" ");

			sName = fname[0] + " " + mname[0] + " " + lname[0];

			ss[0] = sName;

			aPhone[0] = ContactList.getPhoneNumber(contactBean);
			// Uses the context stored by SyncContacts; if none is stored, the exception is caught
			// below.
			cr = nContext.getContentResolver();

			String[] PROJECTION = new String[] { "", "", "" };

			Cursor cursor = cr.query(Contacts.Groups.CONTENT_URI, PROJECTION,
					"", null, "");

			// If the group query finds nothing, a group is inserted and the query is run again.
			if (cursor.getCount() == 0) 
			{
				Uri uriGroups = Contacts.Groups.CONTENT_URI;
				ContentValues values1 = new ContentValues();
				values1.put("", "");
				nContext.getContentResolver().insert(uriGroups, values1);
				values1.clear();
				cursor = cr.query(Contacts.Groups.CONTENT_URI, PROJECTION, "", null,"");
				cursor.moveToFirst();

				cursor.getInt(0);
			} 
			else 
			{
				cursor.moveToFirst();								
				cursor.getInt(0);
				
			}	
			
			cursor.close();
			
			uri = Contacts.People.CONTENT_URI;
			ContentValues values = new ContentValues();
			
			Uri.withAppendedPath(uri, "");
			Uri.withAppendedPath(uri, "");

			// A cancelled sync stops here; the group step has already run.
			if (!EASSync.mIsProgressBarCancelled) 
			{
				String sAddress = "";
				String sAdd1 = "";
				String sAdd2 = "";

				aPhone = contactBean.getPhone();
				String[] sAdd = contactBean.getAddress();

				sName = "";

				// Blank name parts are skipped and the others are joined with single spaces; for
				// example, Ann, blank, Lee gives "Ann Lee".
				if (contactBean.getFirstName().trim().length() > 0) 
				{
					sName = contactBean.getFirstName().trim();
				}

				if (contactBean.getMiddleName().trim().length() > 0) 
				{
					sName = sName + " "	+ contactBean.getMiddleName().trim();
				}

				if (contactBean.getLastName().trim().length() > 0) 
				{
					sName = sName + " " + contactBean.getLastName().trim();
				}
												
				values.put("", sName.trim());

                // insert returns the new person's URI; phone rows go under P3 and email and postal
                // rows under P4.
                uri = cr.insert(Contacts.People.CONTENT_URI, values);

				values.clear();

				Uri P3 = Uri.withAppendedPath(uri, "");
				Uri P4 = Uri.withAppendedPath(uri, "");
				
				// The person's id is read back from the new row to add it to the group.
				Cursor mCursor=cr.query(uri,null,null,null,null);
				mCursor.moveToLast();
				
				int id = mCursor.getInt(mCursor.getColumnIndex(""));
				mCursor.close();
				
				Contacts.People.addToGroup(cr, id,"");

				// Bean phone slots map to provider type codes in this order: slot 2 to 2, 1 to 1,
				// 4 to 3, 0 to 4, 3 to 7. The bean's phone array needs at least five entries.
				if (aPhone[2].trim().length() > 0) 
				{
					values.put("", 2);
					values.put("", aPhone[2].trim());
					cr.insert(P3, values);
					values.clear();
				}
				if (aPhone[1].trim().trim().length() > 0) 
				{
					values.put("", 1);
					values.put("", aPhone[1].trim());
					cr.insert(P3, values);
					values.clear();
				}

				if (aPhone[4].trim().length() > 0) 
				{
					values.put("", 3);
					values.put("", aPhone[4].trim());
					cr.insert(P3, values);
					values.clear();
				}

				if (aPhone[0].trim().length() > 0) 
				{
					values.put("", 4);
					values.put("", aPhone[0].trim());
					cr.insert(P3, values);
					values.clear();
				}
				if (aPhone[3].trim().length() > 0) 
				{
					values.put("", 7);
					values.put("", aPhone[3].trim());
					cr.insert(P3, values);
					values.clear();
				}

				// Email 1 is stored as home, email 2 as work and email 3 as other; blank addresses
				// are not inserted.
				if (contactBean.getEmail1().trim().length() > 0) 
				{
					values.put("", Contacts.KIND_EMAIL);
					values.put("", contactBean.getEmail1());
					values.put("", Contacts.ContactMethodsColumns.TYPE_HOME);
					cr.insert(P4, values);
					values.clear();
				}
				if (contactBean.getEmail2().trim().length() > 0) 
				{
					values.put("", Contacts.KIND_EMAIL);
					values.put("", contactBean.getEmail2());
					values.put("", Contacts.ContactMethodsColumns.TYPE_WORK);
					cr.insert(P4, values);
					values.clear();
				}
				if (contactBean.getEmail3().trim().length() > 0) 
				{
					values.put("", Contacts.KIND_EMAIL);
					values.put("", contactBean.getEmail3());
					values.put("", Contacts.ContactMethodsColumns.TYPE_OTHER);
					cr.insert(P4, values);
					values.clear();
				}
				//Address

				if (sAdd[0].trim().length() > 0)
					sAddress = sAdd[0] + "\n";

				if (sAdd[1].trim().length() > 0)
					sAddress += sAdd[1] + "\n";

				if (sAdd[2].trim().length() > 0)
					sAddress += sAdd[2] + "\n";
				if (sAdd[3].trim().length() > 0)
					sAddress += sAdd[3] + "\n";
				if (sAdd[4].trim().length() > 0)
					sAddress += sAdd[4] + "\n";
				
				if (sAdd[5].trim().length() > 0)
					sAdd1 = sAdd[5] + "\n";

				if (sAdd[6].trim().length() > 0)
					sAdd1 += sAdd[6] + "\n";

				if (sAdd[7].trim().length() > 0)
					sAdd1 += sAdd[7] + "\n";
				if (sAdd[8].trim().length() > 0)
					sAdd1 += sAdd[8] + "\n";
				if (sAdd[9].trim().length() > 0)
					sAdd1 += sAdd[9] + "\n";
				
				if (sAdd[10].trim().length() > 0)
					sAdd2 = sAdd[10] + "\n";

				if (sAdd[11].trim().length() > 0)
					sAdd2 += sAdd[11] + "\n";

				if (sAdd[12].trim().length() > 0)
					sAdd2 += sAdd[12] + "\n";
				if (sAdd[13].trim().length() > 0)
					sAdd2 += sAdd[13] + "\n";
				if (sAdd[14].trim().length() > 0)
					sAdd2 += sAdd[14] + "\n";
				

				// A block becomes a postal row only if it has non-blank text.
				if (sAddress.trim().length() > 0)
				// Home
				{
					values.put("", Contacts.KIND_POSTAL);
					values.put("", sAddress);
					values.put("", android.provider.Contacts.ContactMethodsColumns.TYPE_HOME);
					cr.insert(P4, values);
					values.clear();
				}

				if (sAdd1.trim().length() > 0)
				// Work
				{
					values.put("", Contacts.KIND_POSTAL);
					values.put("", sAdd1);
					values.put("", android.provider.Contacts.ContactMethodsColumns.TYPE_WORK);
					cr.insert(P4, values);
					values.clear();
				}

				if (sAdd2.trim().length() > 0)
				// other
				{
					values.put("", Contacts.KIND_POSTAL);
					values.put("", sAdd2);
					values.put("", android.provider.Contacts.ContactMethodsColumns.TYPE_OTHER);
					cr.insert(P4, values);
					values.clear();
				}

			} 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
	}
	
	/**
	 * Nulls the shared string and bean fields between parses; the index ints, counters and page
	 * values are not changed.
	 */
	public void cleanVariable()
	{
		sRespType = null; 

		sTemp = null;
		
		sTag = null;
		
		sTagValue = null;	
		
		contactBean = null;
		
		sHomeStreet = null;
		sHomeCity = null;
		sHomeState = null;
		sHomeCountry = null;
		sHomePostalCode = null;
		
		sBusinessStreet = null;
		sBusinessCity = null;
		sBusinessState = null;
		sBusinessCountry = null;
		sBusinessPostalCode = null;
		
		sOtherStreet = null;
		sOtherCity = null;
		sOtherState = null;
		sOtherCountry = null;
		sOtherPostalCode = null;
		
		sNote = null;
		
	}
	
	/**
	 * Logging hook; does nothing.
	 * 
	 * @param msg
	 */
	private void log(String msg) {
	}

}
