/*
 * Holds static contact arrays and a shared instance created on the first call to instance() and
 * reused after that.
 */
package com.galmeren.eas.contact;

/*** This class store contact static information */

public class ContactUtil {
	public static ContactBean[] contactBean = null;
	public static ContactUtil instance = null;
	public static ContactBean[] conBeanGlobal = null;
	public static String[] arrContacts = null;
	
	public static ContactUtil instance(){
		if(instance == null ){
			    instance = new ContactUtil();
		}
		
		return instance;
		
	}
		
	
}
