/*
 * Loads one account's active contacts from the database into the static cacheContactBean array,
 * one ContactBean per cursor row. loadContacts opens an EmailDAO, runs the query and copies each
 * column through getString, which trims values and turns missing or null values into "". When
 * StringUtil.bEnableEcryption is set, most fields also pass through StringUtil.AESDecription; the
 * row ID, server ID, names and status are copied as read. StringUtil.init runs before reading and
 * StringUtil.kill runs in finally, where the cursor and DAO are also closed.
 */
package com.galmeren.eas.contact;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

/**This  class is used to load Contact information from DB into the memory*/
public class ContactUtils {
	
	 /**
	  * Each loadContacts call replaces this once its query returns. The array is assigned before
	  * it is filled, so readers may see a partly built array.
	  */
	 public static ContactBean[] cacheContactBean = null;
	 
     /*
     * Method Name : loadContacts()
     * Reads the contact information From the DB to the ContactBean[] array.
     * 
     */
    public static void loadContacts(Context mContext,String accountID ) {
        // Created outside the try so the finally block can close it on every path.
        EmailDAO emd = new EmailDAO(mContext);
        Cursor cur = null;
        try {
            // Runs before any AESDecription call and is paired with StringUtil.kill in finally.
            StringUtil.init();
            // The name passed to the query joins a fixed prefix with AccountUtils.ihashCode of the
            // account ID, so each account gets its own name.
            cur = emd.selectActiveContact("DB_EAS_CONTACT_REFERENCE"+AccountUtils.ihashCode(accountID));
            int i = 0;
            // Sized to the row count, and i walks it in cursor order. A query with no rows leaves
            // a zero-length array.
            cacheContactBean = new ContactBean[cur.getCount()];
            
            if (cur.moveToFirst()) {
            	
            	// The flag is checked once per load, so every row of one load takes the same
            	// branch.
            	if(StringUtil.bEnableEcryption){ 
            		
            		 do {
					cacheContactBean[i] = new ContactBean();
					cacheContactBean[i].setClientId(getString(cur, "_id"));
					cacheContactBean[i].setServerId(getString(cur,"SERVERID"));
					
					cacheContactBean[i].setFirstName(getString(cur,"FNAME"));
					cacheContactBean[i].setMiddleName(getString(cur,"MNAME"));
					cacheContactBean[i].setLastName(getString(cur,"LNAME"));
					
					cacheContactBean[i].setJobTitle(StringUtil.AESDecription(getString(cur,"JOBTITLE")));
					cacheContactBean[i].setOfficeLocation(StringUtil.AESDecription(getString(cur,"OFFICELOCATION")));
					cacheContactBean[i].setCompanyName(StringUtil.AESDecription(getString(cur,"COMPANYNAME")));
					
					cacheContactBean[i].setPhone(1,StringUtil.AESDecription(getString(cur,"FAX")));
					cacheContactBean[i].setPhone(2,StringUtil.AESDecription(getString(cur,"HOME")));
					cacheContactBean[i].setPhone(3,StringUtil.AESDecription( getString(cur,"MOBILE")));
					cacheContactBean[i].setPhone(4,StringUtil.AESDecription(getString(cur,"OTHER")));
					cacheContactBean[i].setPhone(5,StringUtil.AESDecription(getString(cur,"WORK")));
					
					cacheContactBean[i].setEmail1(StringUtil.AESDecription(getString(cur,"EMAIL1")));
					cacheContactBean[i].setEmail2(StringUtil.AESDecription( getString(cur,"EMAIL2")));
					cacheContactBean[i].setEmail3(StringUtil.AESDecription(getString(cur,"EMAIL3")));
					
					cacheContactBean[i].setIMAddress(StringUtil.AESDecription(getString(cur,"IM_ADDRESS")));
					// Has its own try, so a failure here leaves the webpage at its initial "" and
					// the row still loads.
					try{
						cacheContactBean[i].setWebpage(StringUtil.AESDecription(getString(cur,"WEBPAGE")));
					}catch (Exception e) {}
					
					cacheContactBean[i].setAddress(1, StringUtil.AESDecription(getString(cur,"HOMEADD_STREET")), StringUtil.AESDecription(getString(cur,"HOMEADD_CITY")), 
				    		StringUtil.AESDecription(getString(cur,"HOMEADD_STATE")), StringUtil.AESDecription(getString(cur,"HOMEADD_COUNTRY")), StringUtil.AESDecription(getString(cur,"HOMEADD_POSTALCODE")));
					
					cacheContactBean[i].setAddress(2, StringUtil.AESDecription(getString(cur,"WORKADD_STREET")), StringUtil.AESDecription(getString(cur,"WORKADD_CITY")), 
				    		StringUtil.AESDecription(getString(cur,"WORKADD_STATE")), StringUtil.AESDecription(getString(cur,"WORKADD_COUNTRY")), StringUtil.AESDecription(getString(cur,"WORKADD_POSTALCODE")));
					
					cacheContactBean[i].setAddress(3, StringUtil.AESDecription(getString(cur,"OTHERADD_STREET")), StringUtil.AESDecription(getString(cur,"OTHERADD_CITY")), 
				    		StringUtil.AESDecription(getString(cur,"OTHERADD_STATE")), StringUtil.AESDecription(getString(cur,"OTHERADD_COUNTRY")), StringUtil.AESDecription(getString(cur,"OTHERADD_POSTALCODE")));
					
					cacheContactBean[i].setNotes(StringUtil.AESDecription(getString(cur,"NOTES")));
					
					// Read with getInt instead of getString, so it is neither trimmed nor
					// decrypted.
					cacheContactBean[i].setStatus(cur.getInt(cur.getColumnIndex("STATUS")));
					i++;
            		 }while (cur.moveToNext());
					
            	}else{
            		
            		 // Same column-to-field mapping as the branch above, without decryption.
            		 do {
					cacheContactBean[i] = new ContactBean();
					cacheContactBean[i].setClientId(getString(cur, "_id"));
					cacheContactBean[i].setServerId(getString(cur,"SERVERID"));
					
					cacheContactBean[i].setFirstName(getString(cur,"FNAME"));
					cacheContactBean[i].setMiddleName(getString(cur,"MNAME"));
					cacheContactBean[i].setLastName(getString(cur,"LNAME"));
					
					cacheContactBean[i].setJobTitle(getString(cur,"JOBTITLE"));
					cacheContactBean[i].setOfficeLocation(getString(cur,"OFFICELOCATION"));
					cacheContactBean[i].setCompanyName(getString(cur,"COMPANYNAME"));
					
					cacheContactBean[i].setPhone(1,getString(cur,"FAX"));
					cacheContactBean[i].setPhone(2, getString(cur,"HOME"));
					cacheContactBean[i].setPhone(3, getString(cur,"MOBILE"));
					cacheContactBean[i].setPhone(4, getString(cur,"OTHER"));
					cacheContactBean[i].setPhone(5, getString(cur,"WORK"));
					
					cacheContactBean[i].setEmail1(getString(cur,"EMAIL1"));
					cacheContactBean[i].setEmail2( getString(cur,"EMAIL2"));
					cacheContactBean[i].setEmail3(getString(cur,"EMAIL3"));
					
					cacheContactBean[i].setIMAddress(getString(cur,"IM_ADDRESS") );
					try{
						// Has its own try, so a failure here leaves the webpage at "" and the row
						// still loads.
						cacheContactBean[i].setWebpage(getString(cur,"WEBPAGE"));
					}catch (Exception e) {}
					
					cacheContactBean[i].setAddress(1, getString(cur,"HOMEADD_STREET"), getString(cur,"HOMEADD_CITY"), 
				    		getString(cur,"HOMEADD_STATE"), getString(cur,"HOMEADD_COUNTRY"), getString(cur,"HOMEADD_POSTALCODE"));
					
					cacheContactBean[i].setAddress(2, getString(cur,"WORKADD_STREET"), getString(cur,"WORKADD_CITY"), 
				    		getString(cur,"WORKADD_STATE"), getString(cur,"WORKADD_COUNTRY"), getString(cur,"WORKADD_POSTALCODE"));
					
					cacheContactBean[i].setAddress(3, getString(cur,"OTHERADD_STREET"), getString(cur,"OTHERADD_CITY"), 
				    		getString(cur,"OTHERADD_STATE"), getString(cur,"OTHERADD_COUNTRY"), getString(cur,"OTHERADD_POSTALCODE"));
					
					cacheContactBean[i].setNotes(getString(cur,"NOTES"));
					
					// Read with getInt directly, as in the decrypting branch.
					cacheContactBean[i].setStatus(cur.getInt(cur.getColumnIndex("STATUS")));
					i++;
            		 }while (cur.moveToNext());
            	}
               
            }
            
            
        } catch (Exception e) {
            // Any exception ends the load with no report, but finally still runs. If it happens
            // mid-loop, rows already built stay in the cache and later slots stay null.
            return;
        } finally {
            // The cursor is closed before the DAO that produced it.
            if (cur != null)
                cur.close();
            if (emd != null)
                emd.close();
            // Runs on success and on failure, ending the StringUtil.init pairing.
            StringUtil.kill();
        }
    }
    
    /**
     * Never returns null: a null cursor, a missing column or a null value all give "".
     */
    private static final String getString(Cursor cur, String label) {
        String temp = "";
        if (cur != null) {
            try {
                // A null column value makes trim throw NullPointerException. That exception, and
                // any failure from the column lookup, is caught below and turned into "".
                temp = cur.getString(cur.getColumnIndex(label)).trim();
            } catch (NullPointerException e) {
                temp = "";
                e.printStackTrace();
            } catch (Exception e) {
                temp = "";
                e.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Empty body, so calls produce no output.
     */
    private static void log(String msg) {
    }
    
}
