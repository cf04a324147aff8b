/*
 * Copies the security policy in a provisioning response onto an Account and then saves that
 * account. The response arrives already split into a vector of string tokens. For server type
 * "2.5", handlePolicy reads the values from a parameter string in element 12 using getKeyValue.
 * For other server types it reads the token that follows each tag in the vector. Password length
 * and complexity fall back to defaults, and the method records whether either of them changed.
 * handleAccount then writes the account to its table, either inserting a new row plus an
 * accounts-list entry or updating the existing row; resp is instance state that getKeyValue reads,
 * so it is set at the start of each run and cleared at the end.
 */
package com.galmeren.eas.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.AccountsInfo;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;
import com.galmeren.tabcoemail.provider.AESEncryption;

import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

public class PolicyHandler {

	 /**
	  * Token vector of the response being handled. handlePolicy and handlePolicyAck assign it from
	  * their argument and set it to null when they finish, and getKeyValue reads element 12 of it.
	  */
	 private Vector<String> resp;
	 /**
	  * Tag markers for the non-2.5 branch; when a marker is found in the vector, the token right
	  * after it is parsed as that setting's value.
	  */
	 String DEV_PASS_ENABLED = "";
     String ALP_NUM_REQ ="";
     String PASS_RECOVER_ENABLE ="";
     String DEV_ECR_ENABLE ="";
     String ATT_ENABLE ="";
     String MIN_PASS_LENGTH ="";
     String INACT_TIME ="";
     String MAX_FAILED_ATTEMPTS ="";
     String MAX_ATT_SIZE ="";
     String ALLOW_SIMP_DEV_PASS ="";
     String DEV_PASS_EXP ="";
	public static PolicyHandler instance = null;
	

	/**
	 * Creates one shared handler on the first call and returns it afterwards. The null check has
	 * no locking, and the public constructor still allows separate instances.
	 */
	public static PolicyHandler inStance()
	{
		if(instance == null)
			instance = new PolicyHandler();
		return instance;
	} 
	
	public PolicyHandler()
	{
		resp = new Vector<String>();
	}
	
	/**
	 * Set to true when the response carries the wipe marker. It is static, and nothing in this
	 * class sets it back to false.
	 */
	public static boolean flgWipe = false;
	
	/**
	 * Exceptions from the status lookups and from getKeyValue propagate to the caller. In the
	 * non-2.5 branch each tag's parse is caught and logged, so one bad value does not stop the
	 * rest from being read.
	 */
	public void handlePolicy(Context mContext,Account account,Vector<String> vResp) throws Exception
	{
		resp = vResp;
		
		log("handlePolicy resp: " + resp);
		
		// Fallbacks for a missing or unusable setting: a minimum length of 4 and a complexity of
		// 1.
		int DefaultPassLength = 4;
		int DefaultPassComplex = 1;
		
		
		int statusIndex = -1;
		String status1 = "";
		String status2 = "";
		{
			// Paired with StringUtil.kill at the end of the method; an exception in between skips
			// the kill.
			StringUtil.init();
			// The tokens after the first and after the last occurrence of the marker are both read
			// as status codes. With a single occurrence they are the same token, and the policy is
			// parsed only if both equal "1".
			status1 = resp.elementAt(resp.indexOf("") + 1).trim();
			status2 = resp.elementAt(resp.lastIndexOf("") + 1).trim();
			log(resp.indexOf("") + "status1" + status1);
			log(resp.lastIndexOf("") + "status2" + status2);
			
			
			// A response with more than 11 tokens carries policy data and is parsed fully. A
			// shorter one only updates the policy key or resets the defaults in the else branch.
			if(resp.size() > 11)
			{
				if(status1.equals("1") && status2.equals("1")){
					statusIndex = resp.indexOf("");
					account.getPolicy();
					
					// Captured before parsing so the change check after the branch can compare the
					// old values with the new ones.
					int oldMinPassLength = account.getMinPassLength();
					int oldPassComplexcity = account.getPassComplexcity();
					
					String newPolicy = resp.elementAt(statusIndex + 1).toString();
					log("newPolicy " + newPolicy);
					if(!newPolicy.startsWith("")){
						account.setPolicy(newPolicy);
						log("setPolicy " + newPolicy);
					}

					int deviceWipeIndex = resp.indexOf("");
					
					log("deviceWipeIndex: " + deviceWipeIndex);
					
					// When the wipe marker is present, no policy values are read, but the account
					// is still saved further down.
					if(deviceWipeIndex > 0){
						flgWipe = true;
					}else{
						// Server type "2.5" sends every setting as a parm element inside one
						// string. Other server types send each setting as a separate tag token
						// followed by its value token.
						if(account.getServerType().equals("2.5"))
						{
							String key = "<parm name=\"AEFrequencyType\" value=\"";
							account.setAEFrqType(getKeyValue(key));		

							key = "<parm name=\"AEFrequencyValue\" value=\"";
							account.setAEFrqValue(getKeyValue(key));		

							key = "<parm name=\"DeviceWipeThreshold\" value=\"";
							account.setDeviceWipe(getKeyValue(key));		

							key = "<parm name=\"MinimumPasswordLength\" value=\"";
							int tempLength = getKeyValue(key);		
							// getKeyValue returns -1 for an absent parm, so only length and
							// complexity get defaults; the three setters above receive -1
							// unchanged.
							if(tempLength == -1)
							{
								tempLength = DefaultPassLength;
							}
							account.setMinPassLength(tempLength);		
							
							key = "<parm name=\"PasswordComplexity\" value=\"";							
							tempLength = getKeyValue(key);			
							if(tempLength == -1)
							{
								tempLength = DefaultPassComplex;
							}
							account.setPassComplexcity(tempLength);

						}
						else
						//policy values for server versions other than 2.5
						{
							log("2007 policy " + resp);	
							
							//value for policy tag DEV_PASS_ENABLED
							int index = resp.indexOf(DEV_PASS_ENABLED);
							// The test is index > 0, so a tag found in the first position is
							// treated as absent, and this pattern repeats for every tag below.
							if(index > 0){
								try
								{
									int temp = Integer.parseInt(resp.elementAt(index + 1));
									account.setPassEnabled(temp);
								}catch(Exception e)
								{
									log("Exception: " + e.getMessage());
								}
							}
							
							//value for policy tag ALP_NUM_REQ

							index = resp.indexOf(ALP_NUM_REQ);
							if(index > 0){
								try
								{
									int temp = Integer.parseInt(resp.elementAt(index + 1));
									// The server flag is inverted into the complexity field: 1
									// stores 0, while 0, any other number, a parse failure or a
									// missing tag all store 1.
									if(temp == 0){
										account.setPassComplexcity(1);
									}else if(temp == 1){
										account.setPassComplexcity(0);
									}else{
										account.setPassComplexcity(1);
									}
								}catch(Exception e)
								{
									log("Exception: " + e.getMessage());
									account.setPassComplexcity(1);
								}
							}else{
								account.setPassComplexcity(1);
							}
							
							//value for policy tag DEV_ECR_ENABLE

							index = resp.indexOf(DEV_ECR_ENABLE);
							if(index > 0){
								try
								{
									int temp = Integer.parseInt(resp.elementAt(index + 1));
									account.setDeviceEncrypt(temp);
								}
								catch(Exception e)
								{
									log("Exception: " + e.getMessage());
								}
							}
							
							//value for policy tag ATT_ENABLE

							index = resp.indexOf(ATT_ENABLE);
							if(index > 0){
								try
								{
									int temp = Integer.parseInt(resp.elementAt(index + 1));
									account.setAttEnabled(temp);
								}
								catch(Exception e)
								{
									log("Exception: " + e.getMessage());
								}
							}
							
							//value for policy tag MIN_PASS_LENGTH

							index = resp.indexOf(MIN_PASS_LENGTH);						
							if(index > 0){
								try
								{
									int temp = Integer.parseInt(resp.elementAt(index + 1));
									// Zero or a negative value is replaced by the default, so 0
									// stores 4 and 6 stores 6.
									if(temp > 0){
										account.setMinPassLength(temp);
									}else{
										account.setMinPassLength(DefaultPassLength);
									}
								}catch(Exception e)
								{
									log("Exception: " + e.getMessage());
									account.setMinPassLength(DefaultPassLength);
								}
							}else{
								account.setMinPassLength(DefaultPassLength);
							}
							
							//value for policy tag INACT_TIME

							index = resp.indexOf(INACT_TIME);
							if(index > 0){
								try
								{
									int temp = Integer.parseInt(resp.elementAt(index + 1));
									// Inactivity time shares the AEFrqValue field that the 2.5
									// branch fills from AEFrequencyValue. handleAccount writes it
									// to both POLICY_AEFrqValue and INACTIVE_TIME.
									account.setAEFrqValue(temp);
								}
								catch(Exception e)
								{
									log("Exception: " + e.getMessage());						
								}
							}
							
							//value for policy tag MAX_FAILED_ATTEMPTS

							index = resp.indexOf(MAX_FAILED_ATTEMPTS);
							if(index > 0){
								try
								{
									int temp = Integer.parseInt(resp.elementAt(index + 1));
									// The maximum number of failed attempts is stored as the
									// device-wipe threshold.
									account.setDeviceWipe(temp);
								}
								catch(Exception e)
								{
									log("Exception: " + e.getMessage());		
								}
							}
							
							//value for policy tag ALLOW_SIMP_DEV_PASS

							index = resp.indexOf(ALLOW_SIMP_DEV_PASS);
							if(index > 0){
								try
								{
									int temp = Integer.parseInt(resp.elementAt(index + 1));
									account.setSimplePass(temp);
								}
								catch(Exception e)
								{
									log("Exception: " + e.getMessage());		
								}
							}
							
							//value for policy tag MAX_ATT_SIZE

							index = resp.indexOf(MAX_ATT_SIZE);
							if(index > 0){
								try
								{
									// Parsed as a long, unlike the other settings, which are
									// parsed as ints.
									long temp = Long.parseLong(resp.elementAt(index + 1));
									account.setAttSize(temp);
								}
								catch(Exception e)
								{
									log("Exception: " + e.getMessage());
								}
							}else if(index == -1){
								// Only an absent tag resets the size to -1; a tag at position 0
								// leaves the earlier value in place.
								account.setAttSize(-1L);		
							}
							
							//value for policy tag DEV_PASS_EXP

							index = resp.indexOf(DEV_PASS_EXP);
							// A parse failure here is ignored silently and keeps the earlier
							// expiration, while an absent tag stores -1.
							if(index > 0){
								try
								{
									int temp = Integer.parseInt(resp.elementAt(index + 1));
									account.setPassExpiration(temp);
								}
								catch(Exception e)
								{
									
								}
							}else if(index == -1){
								account.setPassExpiration(-1);
							}
						}
					}
					log("account.getMinPassLength() " + account.getMinPassLength());
					log(account.getHasNewPolicy() + " oldMinPassLength " + oldMinPassLength);
					log("oldPassComplexcity " + oldPassComplexcity);
					log("account.getPassComplexcity() " + account.getPassComplexcity());
					
					// The comparison runs only when all four values are known (none is -1);
					// otherwise the trailing else clears the flag. If length or complexity
					// changed, the flag is set and the old pair is saved, so a change from length
					// 4 to 6 stores MIN_PASS_LENGTH=4.
					if(oldMinPassLength!=-1 && oldPassComplexcity!=-1 && account.getMinPassLength()!=-1 && account.getPassComplexcity()!=-1)
					if(oldMinPassLength == account.getMinPassLength() && oldPassComplexcity == account.getPassComplexcity())
						account.setHasNewPolicy(0);
					else{
						account.setHasNewPolicy(1);
						log("     account.setHasNewPolicy" + account.getHasNewPolicy());
						
						// The preferences file name includes the hashed email, so each account
						// keeps its own record of the previous settings.
						SharedPreferences polchanges = mContext.getSharedPreferences("CHANGEDPOLICIES"+AccountUtils.ihashCode(account.getEmailAddress()), Context.MODE_PRIVATE);
                   	 	SharedPreferences.Editor editor = polchanges.edit();
                   	 	editor.putInt("PASS_COMPLEXCITY", oldPassComplexcity);
                   	 	editor.putInt("MIN_PASS_LENGTH", oldMinPassLength);
                   	 	editor.commit();
                    
					}
					else
						account.setHasNewPolicy(0);
				}
			}
			else{
				// In a short response with no status marker, either the wipe flag is raised, or
				// the policy key is cleared and length and complexity are reset to 4 and 1.
				statusIndex = resp.indexOf("");
				if(statusIndex < 0){
					if(resp.indexOf("") > -1){
						flgWipe = true;
					}else{	
						account.setHasNewPolicy(0);
						account.setPolicy("");
						account.setMinPassLength(4);
						account.setPassComplexcity(1);			
					}
				}else if(statusIndex > 0){
					// Here the status is the token before the marker, not after it as in the long
					// branch. A non-numeric token throws out of handlePolicy.
					int statusValue = Integer.parseInt(resp.elementAt(statusIndex - 1).toString());
					if(statusValue == 1){
						String newPolicy = resp.elementAt(statusIndex + 1).toString();
						
						account.setPolicy(newPolicy);	
							
					}
				}
			}
		}
		
		log(" calling handle account" + account.getPolicy());
		log(" calling handle getHasNewPolicy" + account.getHasNewPolicy());
		
		
		// Reached on every path that does not throw, including the wipe case and a status other
		// than 1.
		handleAccount(account,mContext);
		
		resp = null;
		
		StringUtil.kill();		
	}
	
	/**
	 * Writes the account to the per-account table named by the hash of the email, using 29
	 * parallel key/value slots. An existing row keeps its stored LAST_LOGIN and REMEMBER_PIN. Each
	 * table write and the preference commit are skipped while EASSync.mIsProgressBarCancelled is
	 * set, and any exception is printed and swallowed.
	 */
	public static void handleAccount(Account account,Context mContext)
	{
		   AccountDAO acd = null;
		   acd = new AccountDAO(mContext);
		  
		    try{
		    	// KEY and VALUES are parallel, with VALUES[i] being the column value for KEY[i],
		    	// so both must keep 29 entries in the same order.
		    	String[] KEY = new String[29];
		    	String[] VALUES = new String[29];		    
		    	
		    	KEY[0] = "SERVER_NAME";
		    	KEY[1] = "SSL";
		        KEY[2] = "USERNAME";
		        KEY[3] = "PASSWORD";
		        KEY[4] = "DOMAIN";
		        KEY[5] = "EMAIL";
		        KEY[6] = "SERVER_TYPE";
		        KEY[7] = "POLICY_AEFrqType";
		        KEY[8] = "POLICY_AEFrqValue";
		        KEY[9] = "MIN_PASS_LENGTH";
		        KEY[10] = "PASS_COMPLEXCITY";
		        KEY[11] = "DEVICE_WIPE"; 
		        KEY[12] = "POLICY"; 
		        KEY[13] = "HAS_NEW_POLICY";
		        KEY[14] = "DEV_PASS_ENABLED";
		        KEY[15] = "DEV_ENCRYPT";
		        KEY[16] = "ATT_ENABLED";
		        KEY[17] = "INACTIVE_TIME";
		        KEY[18] = "MAX_ATT_SIZE";
		        KEY[19] = "ALLOW_SIMPLE_PASS";
		        KEY[20] = "REMEMBER_PIN";
		        KEY[21] = "LAST_LOGIN";
		        KEY[22] = "SIGNATURE";
		        KEY[23] = "DEVICE_PASSWORD_EXPIRATION";
		        KEY[24] = "IGNORE_SSL";
		        KEY[25] = "PIN";
		        KEY[26] = "CONFIRM_PIN";
		        KEY[27] = "ACCOUNT_TYPE";
		        KEY[28] = "CONTACT_NATIVE";
		        
		        // Slots 3 and 21-28 are filled later, differently for the insert and update paths.
		        VALUES[0] = account.getServerURL();
		        VALUES[1] = String.valueOf(account.getSSL());
		        VALUES[2] = account.getUserName();
		        VALUES[4] = account.getDomain();
		        VALUES[5] = account.getEmailAddress();
		        VALUES[6] = account.getServerType();
		        VALUES[7] = String.valueOf(account.getAEFrqType());
		        VALUES[8] = String.valueOf(account.getAEFrqValue());
		        VALUES[9] = String.valueOf(account.getMinPassLength());
		        VALUES[10] = String.valueOf(account.getPassComplexcity());
		        VALUES[11] = String.valueOf(account.getDeviceWipe());  
		        VALUES[12] = account.getPolicy();
		        VALUES[13] = String.valueOf(account.getHasNewPolicy());	  
		        VALUES[14] = String.valueOf(account.getPassEnabled());	    
		        VALUES[15] = String.valueOf(account.getDeviceEncrypt());		    
		        VALUES[16] = String.valueOf(account.getAttEnabled());
		        // INACTIVE_TIME repeats the value in slot 8, since both come from AEFrqValue.
		        VALUES[17] = String.valueOf(account.getAEFrqValue());
		        VALUES[18] = String.valueOf(account.getAttMaxSize());
		        VALUES[19] = String.valueOf(account.getSimplePass());
		        VALUES[20] = String.valueOf(account.getRememberPin());
		        
		        log("inactivity time " +account.getAEFrqValue());
		        log("account.getMinPassLength() " +account.getMinPassLength());
		        log("account.getPassComplexcity() " +account.getPassComplexcity());
		        
		    	
		    	// ACCOUNTS maps an index string to an email address, and the next index used is
		    	// the current number of entries.
		    	SharedPreferences accountslist = mContext.getSharedPreferences("ACCOUNTS", Context.MODE_PRIVATE);
		    	
          	  	Map<String, ?> mp = accountslist.getAll();
          	  	
          	  	SharedPreferences.Editor editor = accountslist.edit();
          	  	
          
          	  	if(mp != null)
          	  	{		
          	  		int ind = mp.size();    				
          	  		String indexing = ind+""; 
          	  	
          	  	}
		        
		      // Whether the lookup by EMAIL returns any row decides between insert and update.
		      Cursor mAccountCursor = acd.select(mContext, "" + AccountUtils.ihashCode(VALUES[5]),KEY[5], VALUES[5]);
		        
		        
		        //set the encrypted password
       
				AESEncryption AES = new AESEncryption();
				try {
					AES.initp();
				} catch(Exception e){
					e.printStackTrace();
				}
		        // A new account gets its password through Encryptp, an accounts-list entry and a
		        // CONTACT_NATIVE of 0.
		        if(mAccountCursor.getCount() == 0) {
		        	
		        	VALUES[3] = AES.Encryptp(account.getPassword());
		        	if(AES != null)
		        		AES.kill();
					
					Calendar cal = Calendar.getInstance();
					// Stores only the day of the month (e.g. 17), not a full date.
					VALUES[21] = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
					VALUES[22] = account.getSignature();
					VALUES[23] = String.valueOf(account.getPassExpiration());
					VALUES[24] = String.valueOf(account.getIgnoreSSL());
					
					log("account.getPIN() " + account.getPIN());
					log("account.getConfirmPIN() " + account.getConfirmPIN());
					
					VALUES[25] = account.getPIN();
			        VALUES[26] = account.getConfirmPIN();
			        VALUES[27] = Integer.toString(account.getAccount_Type());
			        VALUES[28] = Integer.toString(0);
			        
			        if (!com.galmeren.eas.tabco.ui.activity.EASSync.mIsProgressBarCancelled)
		        	acd.insert(mContext,
		                    "" + AccountUtils.ihashCode(VALUES[5]),
		                    KEY,
		                    VALUES);
		            
		         
		            // With two accounts already listed, the new email is stored under key "2".
		            editor.putString(mp.size()+"", VALUES[5]);
		            			       			           
		            if (!com.galmeren.eas.tabco.ui.activity.EASSync.mIsProgressBarCancelled)
		            	editor.commit();
		            
		            
					// Now we insert the Account list.
					AccountsInfo ai = new AccountsInfo(mContext);
					
					KEY = new String[1];
					KEY[0] = "EMAIL";
					try{
						String[] insert_keys = {"EMAIL", "ISDEFAULT", "USERNAME"};
						String[] insert_values = new String[insert_keys.length];
						insert_values[0] = account.getEmailAddress();//email address.
						insert_values[1] = "";//Is default is left blank to start with.
						insert_values[2] = account.getEmailAddress();
						Cursor acur = ai.select("DB_EAS_ACCOUNTSLIST", "ISDEFAULT", "1");
						
						// The first account added to the list becomes the default with ISDEFAULT
						// 1; every later one gets 0.
						if(acur.getCount()==0)
							insert_values[1] = String.valueOf(1);
						else  insert_values[1] = String.valueOf(0);
						acur.close();
						
						log(insert_values[0] + " values to be inserted accountlist " + insert_values[1]);
							        		
						if (!com.galmeren.eas.tabco.ui.activity.EASSync.mIsProgressBarCancelled)
							ai.insert(mContext, "DB_EAS_ACCOUNTSLIST", insert_keys, insert_values);
						log("values inserted accountlist");
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						ai.close();
					}
					
		            
		        } else {
		        	
		        	// The update path takes the password as account.getPassword returns it,
		        	// without calling Encryptp.
		        	VALUES[3] = account.getPassword();
		        	mAccountCursor.moveToFirst();
		        	String lst_time = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("LAST_LOGIN"));
		        	// A null column becomes the text "null" through String.valueOf.
		        	String pin_set = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
		        	VALUES[20] = String.valueOf(pin_set);
		        	VALUES[21] = lst_time;
					VALUES[22] = account.getSignature();
					VALUES[23] = String.valueOf(account.getPassExpiration());
					VALUES[24] = String.valueOf(account.getIgnoreSSL());
					
					VALUES[25] = account.getPIN();
			        VALUES[26] = account.getConfirmPIN();
			        VALUES[27] = Integer.toString(account.getAccount_Type());
			        // Unlike the insert path, an update keeps the account's contact preference
			        // instead of writing 0.
			        VALUES[28] = Integer.toString(account.getContactPref_Type());
			        
			        if (!com.galmeren.eas.tabco.ui.activity.EASSync.mIsProgressBarCancelled)
		        	acd.update(mContext,
		                    "" + AccountUtils.ihashCode(VALUES[5]),
		                    KEY,
		                    VALUES);
		        	
		        }
		        
		        mAccountCursor.close();
		        mAccountCursor = null;
		        KEY = null;
		        VALUES = null;
		        
		    }catch(Exception e){
		    	e.printStackTrace();
		    } finally{
		    	if(acd != null)
		    		acd.close();
		    }
	}
	
	/**
	 * Looks for key in the string at element 12 of resp and parses the text between the end of key
	 * and the next quote. For example, data containing MinimumPasswordLength with value "6" yields
	 * 6. Returns -1 when key is absent or starts at position 0, and a non-numeric value throws
	 * NumberFormatException to handlePolicy.
	 */
	private int getKeyValue(String key)
	{
		String data = resp.elementAt(12).toString();
		
		int temp = -1;
		
		int startIndex = data.indexOf(key);
		if(startIndex > 0){
			startIndex = startIndex + key.length();
			int endIndex = data.indexOf("\"", startIndex + 1);
			temp = Integer.parseInt(data.substring(startIndex, endIndex));
		}
		
		return temp;
	}

	/**
	 * When the token before the status marker is 1, the token after it is compared with the stored
	 * policy key, and the has-new-policy flag is set on the Account only. The update then writes
	 * just the POLICY column, even when nothing changed, and errors are printed and swallowed.
	 */
	public void handlePolicyAck(Context mContext,Account account,Vector<String> vResp)
	{
		AccountDAO acd = new AccountDAO(mContext);
		
		try
		{
			resp = vResp;
			
			log("handlePolicyAck resp: " + resp);
			
			int statusIndex = resp.indexOf("");
			if(statusIndex > 0){
				int statusValue = Integer.parseInt(resp.elementAt(statusIndex - 1).toString());
				if(statusValue == 1){
					String oldPolicy = account.getPolicy();
					String newPolicy = resp.elementAt(statusIndex + 1).toString();
					if(!newPolicy.startsWith("")){
						if(!oldPolicy.equals(newPolicy)){
							account.setHasNewPolicy(1);
							account.setPolicy(newPolicy);
						}else{
							account.setHasNewPolicy(0);
						}
					}
				}
			}
			log("New Policy: " + account.getPolicy());
			
			String[] KEY = new String[1];
	    	String[] VALUES = new String[1];		    
	    	
	    	KEY[0] = "POLICY";
	    	
	    	VALUES[0] = account.getPolicy();
	    	
	    	acd.update(mContext,
                   "" + AccountUtils.ihashCode(account.getEmailAddress()),
                   KEY,
                   VALUES);
	    	
	    	resp = null;
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			if(acd != null)
	    		acd.close();
		}
	}

	/**
	 * The body is empty, so every log call has no effect, although its string argument is still
	 * built.
	 */
	public static void log(String str)
	{
	}
}
