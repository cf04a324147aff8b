/*
 * Holds static string helpers (token splitting, character-class checks, a yyyyMMdd date string,
 * percent-escaping and charset conversion) and instance helpers that read, seed and describe sync
 * schedule rows through AccountDAO. createBundle reads the DIRECT_PUSH and PERIODIC_SYNC flags
 * from the settings table, loads the matching schedule rows into the static eBean array and turns
 * them into one text line stored under SCHEDULE_LIST. DefaultPresent refills eBean and then asks
 * getdefdp and getdefsh whether the two rows written by insertintoDB still hold their seeded
 * values. Encryption goes through javax.crypto with a static key and cipher that init builds on
 * first use and kill clears. tok and tokonize keep their scan position in shared static fields, so
 * calls to them must not overlap.
 */
package com.galmeren.eas.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.galmeren.eas.account.ScheduleBean;
import com.galmeren.eas.database.AccountDAO;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The static members are used without an instance, while the schedule methods use the instance
 * fields daysIndex, hours and sdays, so they need an object.
 */
public class StringUtil {
	public static boolean bNotification = true;
	public static boolean bNotificationTrial = false;
    public static short shAccountType = -1;
    public static boolean BillingSupported = false;
	 
	private static final String ALGORITHM = "AES";
	
	private static Key key = null;
	private static Cipher cipher = null;
	private static String decryptedValue = null;
	private static String encryptedValue = null;
	/**
	 * Bundle key under which createBundle stores the schedule text.
	 */
	final static public String SCHEDULE_LIST = "SCHEDULE_LIST"; 
	/**
	 * Hold the Base64-decoded input and raw output of the most recent AESDecription call until
	 * kill clears them.
	 */
	static byte[] decordedValue = null;
	static byte[] decValue = null;

    /*Provicing external access for  ScheduleBean array */
	public static ScheduleBean[] eBean=null; 
	
	private static Vector<String> vCollection = null;
	/**
	 * Scan positions shared by tok and tokonize; they are reset at the start of each call.
	 */
	static int start = 0, end = 0;			// Start and End of Token
	static String temp = null;	 			// Temp variable 
	static StringBuffer sBuffer = null; 	// String Buffer
	static int iLen = 0;
	/**
	 * Written only by setCurrentDate, as eight digits year, month, day.
	 */
	public static String sCurrentDate = ""; //Mobile Device Date year, month and day
	static Date date = null;
	static int idate=0;  
	public static int iTimeZone_RawOffset = 0;
	public static int iTimeZone_RawOffset_WODL = 0;
	public static String sTimeZoneData = "";
	public static Vector vTimeZoneData = null;
	public static String recursiveStartDate = "", recursiveEndDate = "";
	public static int addEventCount = 0;
	public static String sTimeZoneValue = "";
	public static boolean bFetchMore = false;
	public static String iCalendarCacheDate = "";
	public static int addTaskCount = 0;
	public static String taskSortType = "";
	public static boolean calendarLaunch = false;
	public static boolean isDPSH = false;

	public static boolean flgRemOpen = false;

    public static boolean flgRemTaskOpen = false;
	public static boolean flgInsideApp = false;
    public static boolean flgSubscriptionSupported = false;
    public static String orderID = null;
    public static boolean receiverSyncSchedule = false; 
    public static boolean fromNotification = false;
    public static int totContactCount = 0;
	/***********************Tokonize********************************/
	
		public static Vector<String> tokonize ( String sep , String str , boolean bSpecial ) {
				// A fresh vector per call, so results from earlier calls are never changed.
				Vector<String> vCol   = new Vector<String>();
				start = 0;
				// Empty input finds no separator and yields an empty tail, so an empty vector
				// comes back.
				end   = str.indexOf(sep, start);
				temp  = "";
				while (end > -1) {
					temp = str.substring(start, end);
					if ( temp.length() > 0 ) {
						String info="";
						int index = 0;
						// When bSpecial is false, index stays 0 and info stays empty, so the piece
						// is added whole.
						if (bSpecial) {
							index = temp.indexOf("\u001e");
							try {
								info = temp.substring(index+1,temp.length());
							} catch (StringIndexOutOfBoundsException ex) {}
						}
						if (index > -1 && info.length() != 0) {
							temp = str.substring(start,start+index+1);
							vCol.addElement(temp);
							vCol.addElement(info);
						} else {
							vCol.addElement(temp);
						}
					}
					// start is set to end, not end plus one, so each later piece begins with the
					// separator. In the example above the tail is "|c", and for "a||b" the middle
					// piece is "|".
					start = end;
					end = str.indexOf(sep, end+1);  
					temp = null;
				}
				// Whatever follows the last separator is added unless it is empty.
				temp = str.substring(start);
				if ( temp.length() > 0 ) {
					vCol.addElement(temp);	
				}
				temp = null;
				return vCol;
			
		}
		 /********True if the string has digits and letters and no special characters**********/
		  public static boolean checkAlphaNumeric0(String str){
			  boolean num=false, alpha=false, splchar=false;			  
			  // Bytes come from the default charset, so a non-ASCII character may become bytes
			  // outside all three ranges and count as none of the groups.
			  byte[] cc=str.getBytes();
			for (int i = 0; i <cc.length; i++) {
				if((cc[i] >= 48) && (cc[i] <=57))
					num=true;
				if (((cc[i] >=65) && (cc[i] <=90)) || ((cc[i] >=97) && (cc[i] <=122)) )
					alpha=true;
				// These ranges cover ASCII punctuation from '!' to '}' other than digits and
				// letters; space and '~' are in none of them and do not make the result false.
				// "abc123" gives true, while "abc-1" gives false because of '-'.
				if (((cc[i] >=33) && (cc[i] <=47)) || ((cc[i] >=58) && (cc[i] <=64)) || ((cc[i] >=91) && (cc[i] <= 96)) || ((cc[i] >=123) && (cc[i] <=125)))
					splchar=true;
				
			} 
			// Needs at least one digit and at least one letter, so an empty string or a string of
			// letters only gives false.
			return ((num && alpha) && !splchar);
		  }
		  
		  public static boolean checkNumeric(String str){
			  boolean num=false, alpha=false, splchar=false; 
			  byte[] cc=str.getBytes();
			for (int i = 0; i <cc.length; i++) {
				if((cc[i] >= 48) && (cc[i] <=57))
					num=true;
				if (((cc[i] >=65) && (cc[i] <=90)) || ((cc[i] >=97) && (cc[i] <=122)) )
					alpha=true;
				if (((cc[i] >=33) && (cc[i] <=47)) || ((cc[i] >=58) && (cc[i] <=64)) || ((cc[i] >=91) && (cc[i] <= 96)) || ((cc[i] >=123) && (cc[i] <=125)))
					splchar=true;
				
			} 	
			cc=null;
			// True only for at least one digit with no letters and no listed punctuation, so "123"
			// and "12 3" pass and "" fails.
			return ((num && !alpha) && !splchar);
		  }
		  
		  public static boolean checkAlphaNumeric2(String str){
			  boolean num=false, alpha=false, splchar=false;			 
			  byte[] cc=str.getBytes();
			
			  for (int i = 0; i <cc.length; i++) {
				if((cc[i] >= 48) && (cc[i] <=57))
					num=true;
				if (((cc[i] >=65) && (cc[i] <=90)) || ((cc[i] >=97) && (cc[i] <=122)) )
					alpha=true;
				if (((cc[i] >=33) && (cc[i] <=47)) || ((cc[i] >=58) && (cc[i] <=64)) || ((cc[i] >=91) && (cc[i] <= 96)) || ((cc[i] >=123) && (cc[i] <=125)))
					splchar=true;
				
			} 	
			
			// Reduces to at least one digit with no listed punctuation; letters neither help nor
			// hurt, so "a1" and "1" both give true.
			return ((num || (num && alpha)) && !splchar);
		  }
		  
		  public static void setCurrentDate(){
			  Calendar cal = Calendar.getInstance();
			  idate = cal.get(Calendar.YEAR);
			  sCurrentDate = ""+idate;
			  // Calendar months run from 0, hence the increment; month index 2 becomes "03".
			  idate = cal.get(Calendar.MONTH);
			  idate++;
			  // Month and day are zero-padded to two digits, so the result always has eight
			  // characters for a four-digit year.
			  if(idate<10) sCurrentDate += "0";
			  sCurrentDate += idate;
			  idate = cal.get(Calendar.DAY_OF_MONTH);
			  if(idate<10) sCurrentDate += "0";
			  sCurrentDate += idate;
		  }
		  
		public static Vector tok ( String sep , String str ) {
			// Each call replaces the shared vector with a new one, so a vector returned earlier is
			// not cleared by later calls.
			vCollection = new Vector();
			start = 0;
			end = str.indexOf(sep, start);
			temp = "";
			while (end > -1) {
				try {
					// Each piece is trimmed, and empty pieces between separators are kept as "".
					// tok(",", "a, ,b,") yields "a", "", "b".
					temp = str.substring(start, end).trim();
				}catch ( StringIndexOutOfBoundsException ex ) {
					if ( temp == null ) {
						temp = "";
					}
				}
				vCollection.addElement(temp);
				// Unlike tokonize, the scan resumes after the separator, so separators never
				// appear in the output.
				start = end + 1; 
				end = str.indexOf(sep, start);  
				temp = null;
			}
			try {
				temp = str.substring(start).trim();
			}catch ( StringIndexOutOfBoundsException ex ) {
				if ( temp == null ) {
					temp = "";
				}
			}
			// A trailing empty piece, such as the one after a final separator, is dropped.
			if ( temp.length() > 0 ) {
				vCollection.addElement(temp);	
			}
			temp = null;
			return vCollection;
		}
		
		/*******For getting the selected days for a perticular event*******/
		Vector daysIndex, vScheduledDays;
		public String selectedDays(int daycount) {
			// Each selected day name is followed by one space, so daycount 65 gives "Sun Sat ".
			Vector vScheduledDaysCount = daysScheduler(daycount);
			StringBuffer daysbuff = new StringBuffer(); 
			for( int n = 0; n < vScheduledDaysCount.size(); n++) {
				daysbuff.append(vScheduledDaysCount.elementAt(n).toString());
				daysbuff.append(" ");
			}
			
			return daysbuff.toString();
		}
        /**
         * Index is the hour of day from 0 to 23, e.g. 13 maps to "1 PM"; getBoth and getone index
         * it with stored start and end times, which must stay in that range.
         */
        private final String[] hours = {"12 AM", "1 AM", "2 AM", "3 AM", "4 AM", "5 AM", "6 AM","7 AM", "8 AM", "9 AM", "10 AM", "11 AM", "12 PM","1 PM", "2 PM", "3 PM", "4 PM", "5 PM", "6 PM","7 PM", "8 PM", "9 PM", "10 PM", "11 PM"};
		
		// Bit n of daycount selects sdays[n]
		public  Vector daysScheduler(int daycount) {
			// This local vector hides the instance field of the same name; only daysIndex is
			// stored on the object.
			Vector vScheduledDays = new Vector();
			daysIndex = new Vector();
			int n = 0;
			// Only the low seven bits are read, bit n picking sdays[n]. For 127 all seven names
			// are returned; for 69 (1+4+64) Sun, Tue and Sat are returned, and their indexes 0, 2
			// and 6 go into daysIndex.
			byte b=(byte) daycount;
			while (n <= 6) {
			if ((byte)(b & 0x01) == 1) {
			String selectedDays = sdays[n];
			vScheduledDays.addElement(selectedDays);
			daysIndex.addElement( n );
			}
			b >>= 1;
			n++;
			}
			return vScheduledDays;
			}
		
		/**
		 * Order must match the bit weights used by customDays and daysScheduler, Sunday being bit
		 * 0.
		 */
		public String[] sdays = { "Sun", "Mon", "Tue",
				"Wed", "Thu", "Fri", "Sat" };
		
		public int customDays(int[] SDays) {
				// SDays must hold at least seven entries; only the value 1 marks a day, any other
				// value leaves it out.
				int days[] = {SDays[0],SDays[1],SDays[2],SDays[3],
				SDays[4],SDays[5],SDays[6]}; 
				int dayvalue=0;
					      // Day i adds 2 to the power i, the inverse of daysScheduler:
					      // {1,0,1,0,0,0,1} gives 1+4+64 = 69.
					      if(days[0]==1){
				         dayvalue+=1;
				      } if(days[1]==1){
				         dayvalue+=2;
				      } if(days[2]==1){
				         dayvalue+=4;
				      } if(days[3]==1){
				         dayvalue+=8;
				      } if(days[4]==1){
				         dayvalue+=16;
				      } if(days[5]==1){
				         dayvalue+=32;
				      } if(days[6]==1){
				         dayvalue+=64;
				      }
				 return dayvalue;
			}
		
		   /**
		    * Lists hours from startTime to endTime inclusive, wrapping from 23 to 0: (22, 2) gives
		    * 22, 23, 0, 1, 2. Equal bounds walk the full day, so (5, 5) gives 5 through 23, 0
		    * through 4 and 5 again, 25 entries. endTime must be in 0 to 23, or the loop never
		    * ends.
		    */
		   public Vector expandHours1(int startTime, int endTime) {
				   int hour = startTime;
				   Vector hours = new Vector();
	                hours.addElement(hour);
	               while (true) {
	            	   if( ++hour == 24 ) {
	                       hour = 0;
	                       
	                   }
	                   if (hour == endTime) {
	                       hours.addElement(hour);
	                       break;
	                   } else {
	                       hours.addElement(hour);

	                   }
	              }
	                   return hours;  

	    }
		/**
		 * Same walk as expandHours1 but endTime is left out: (22, 2) gives 22, 23, 0, 1. Equal
		 * bounds still add the end, so (5, 5) yields 25 entries. endTime must lie in 0 to 23 for
		 * the loop to stop.
		 */
		public Vector expandHours(int startTime, int endTime) {
			   int hour = startTime;
			   Vector hours = new Vector();
                hours.addElement(hour);
               while (true) {
            	   if( ++hour == 24 ) {
                       hour = 0;
                       
                   }
                   if (hour == endTime) {
                	   if ( startTime == endTime )
                	   hours.addElement(hour);
                       break;
                   } else {
                       hours.addElement(hour);

                   }
              }
                   return hours;  

    }

		                            /**
			 		                 * Builds a Bundle with the scheduled sync information.
			 		                 * The text depends on which of DirectPush and Schedule sync
			 		                 * are enabled in the settings table.
			 		               */
		                         public Bundle createBundle(Context currentContext){
                         	        // Closed in the finally block below, on success and on failure
                         	        // alike.
                         	        AccountDAO acd = new AccountDAO(currentContext); 
			            	            	String mPeriodicSync = "";
			            					Bundle bundle = new Bundle();	      
			            				
			            				try {
			            					
			            					  // Only the first row of the per-account settings
			            					  // table is read; the table name carries the
			            					  // AccountUtils.ihashCode() suffix.
			            					  Cursor mSettingCursor = acd.select(currentContext, "DB_EAS_SETTINGS"+AccountUtils.ihashCode());
			            					  int iDP, iSH;
			            					  try {
			            					  mSettingCursor.moveToFirst();
			            					  iDP = mSettingCursor.getInt(mSettingCursor.getColumnIndexOrThrow("DIRECT_PUSH"));
			            					  iSH = mSettingCursor.getInt(mSettingCursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
			            					  } finally {
			            					  mSettingCursor.close();
			            					  }
			            					  
			            					  /*************Both the modes are active********************/
			            					  
			            					  if(iDP==1 && iSH==1){
                                              
			            						  // Both modes take every schedule row, so the text
			            						  // may list more than one schedule.
			            						  eBean= getSchedules(currentContext);
                                                  mPeriodicSync= getBoth(eBean);
			            					  }
			            					  
			            					  /*************Only DP is active********************/
			            					  
			            					  else if(iDP==1 && iSH==0){
			            						  String scheduletype ="DirectPush"; 
			            						  // Each single-mode branch loads only the first row
			            						  // whose SYNC_TYPE matches.
			            						  eBean= getSchedules(currentContext, scheduletype );
                                                  mPeriodicSync = getone(eBean);
			            					  }
			            					  
			            					  /*************Only SH is active********************/
			            					  
			            					  else if(iDP==0 && iSH==1){
			            						  String scheduletype ="ScheduleSync"; 
			            						  eBean= getSchedules(currentContext, scheduletype );
                                                  mPeriodicSync=getone(eBean);
			            					  }
			            					  
			            					  /*************Both the modes are Inactive********************/
			            					  
			            					  else if(iDP==0 && iSH==0) {
			            						  // Clears the shared array, so a later getdefdp or
			            						  // getdefsh call finds no rows.
			            						  eBean=null;
			            						  mPeriodicSync="No Schedules";
			            					  }
			            				 // When any step above throws, this line is skipped and
			            				 // the returned bundle has no SCHEDULE_LIST entry.
			            				 bundle.putString(SCHEDULE_LIST, mPeriodicSync);
			            				} catch (Exception ex) { ex.printStackTrace(); 
			            				} finally {
			            					if(acd != null) {
			            						acd.close();
			            					}
			            				}
			            				return bundle; 
			            			}
                         	
		                          /**
		                           * Builds a line per row of the form type, days, start-end,
		                           * frequency. " and " follows only the first row, so two rows
		                           * read "Direct Push Every day 12 AM-11 PM  and Periodic Sync
		                           * ...".
		                           */
		                          public String getBoth(ScheduleBean[] eBean){
		                        	
		                        	  StringBuffer buf=new StringBuffer();
		                              if(eBean!=null){    

			            					 int len = eBean.length;
			            					 for (int i =0; i<len ;i++){
		                                      String SFreq ="";
		            						  int Stime = eBean[i].getiSyncStartTime();
		            						  int Etime = eBean[i].getiSyncEndTime();
		            						  String STIME = hours[Stime];
		            						  String ETIME = hours[Etime];
		            						  int Freq = eBean[i].getiSyncFrequency();
		            						  // Only ScheduleSync rows show a frequency, and only
		            						  // 15, 30, 60, 120 or 240 minutes have a label; any
		            						  // other value leaves it empty.
		            						  if(eBean[i].getSyncType().equals("ScheduleSync"))
		            						  {
		        								  if(Freq == 15)
		                                      SFreq=("15 Min");
		        								  else if(Freq == 30)
		                                         SFreq=("30 Min");
		        								  else if(Freq == 60)
		                                         SFreq=("1 Hr");
		        								  else if(Freq == 120)
		                                         SFreq=("2 Hrs");
		        								  else if(Freq == 240)
		                                          SFreq=("4 Hrs");
		                                      }
		                                       else
		                     	                SFreq="";
		            						  String syncday;
		            								  // "Every" and "Week" are fixed labels; any other
		            								  // selection is spelled out from the SYNC_DAYS bits
		            								  // via selectedDays.
		            								  if(eBean[i].getdayselection().equals("Every")) 
		            							          syncday="Every day";
		            								  else if(eBean[i].getdayselection().equals("Week")) 
		            							          syncday="Week Days";
		            								  else
		            								       syncday=selectedDays(eBean[i].getiSyncdays());
		            						  String stype;
		                                      if(eBean[i].getSyncType().equals("ScheduleSync"))
		                                       stype="Periodic Sync";    
		                                       else
		                                       stype="Direct Push";
		                                      String and="";
                                              // Tied to position 0, not to the row count, so a
                                              // single row still ends with " and " and a third row
                                              // gets no joiner.
                                              if(i==0) 
                                              and = " and ";                           
		                   	                String type=stype+" "+syncday+" "+STIME+"-"+ETIME+" "+SFreq+and;
		                   	               
		                   	                 buf.append(type);
		            				 
		            			 }
		                              }
		            			 return buf.toString();
		            		}
		                          
                         	 /**
                         	  * Uses the same layout as getBoth, but ends every entry with one
                         	  * space instead of joining with " and "; the one-element array from
                         	  * the typed getSchedules may hold null when no row matched.
                         	  */
                         	 public String getone(ScheduleBean[] eBean){
	                        	  StringBuffer buf=new StringBuffer();
	                        	  if(eBean!=null){    
		            					
		            					 int len = eBean.length;
		            					 for (int i =0; i<len ;i++){
		                                 String SFreq ="";
		               					 int Stime = eBean[i].getiSyncStartTime();
		            						  int Etime = eBean[i].getiSyncEndTime();
		            	             String STIME = hours[Stime];
		               					 String ETIME = hours[Etime];
		            	              int Freq = eBean[i].getiSyncFrequency();
		             

		               					 if(eBean[i].getSyncType().equals("ScheduleSync")){
		            				if(Freq == 15)
		                     SFreq=("15 Min");
		            				else if(Freq == 30)
		                    SFreq=("30 Min");
		            				else if(Freq == 60)
		                    SFreq=("1 Hr");
		            				else if(Freq == 120)
		                    SFreq=("2 Hrs");
		            				else if(Freq == 240)
		                    SFreq=("4 Hrs");
		               					}
		               					else
		               					SFreq="";
		               					 String syncday;
		               					if(eBean[i].getdayselection().equals("Every")) 
		               						syncday="Every day";
		               						else if(eBean[i].getdayselection().equals("Week")) 
		               							syncday="Week Days";
		               							else
		               							syncday=selectedDays(eBean[i].getiSyncdays());
		               					 String stype;
		                          if(eBean[i].getSyncType().equals("ScheduleSync"))
		                          stype="Periodic Sync";    
		                          else
		                          stype="Direct Push";               
		                         String type=stype+" "+syncday+" "+STIME+"-"+ETIME+" "+SFreq+" ";
		                          buf.append(type);
		               	
		           			}
		                         }
		           			return buf.toString();
		           			
		                     }
			    
                         private ScheduleBean[] getSchedules(Context currentContext) {
             				ScheduleBean[] eBean = null;
             				int i = 0;
             				AccountDAO acd = new AccountDAO(currentContext);
             				try {
             					// The array is sized from the row count before the rows are read;
             					// a failure here leaves eBean null, and a failure mid-read leaves
             					// the remaining slots null.
             					int count = acd.getRows(currentContext, "DB_EAS_PERIODIC_SYNC"+AccountUtils.ihashCode());
             					eBean = new ScheduleBean[count];
             					Cursor mCursor = acd.select(currentContext, "DB_EAS_PERIODIC_SYNC"+AccountUtils.ihashCode());
             					try {
             					// Rows fill the array in cursor order, one bean per row, with the
             					// column values copied into the bean setters.
             					if(mCursor.moveToFirst()){
             						do {                        						
             							 eBean[i] = new ScheduleBean();
             							 eBean[i].SetKey(mCursor.getInt(mCursor.getColumnIndexOrThrow("KEY")));
             							 eBean[i].SetSyncType(mCursor.getString(mCursor.getColumnIndexOrThrow("SYNC_TYPE")));
             							 eBean[i].setiSyncStartTime(mCursor.getInt(mCursor.getColumnIndexOrThrow("START_TIME")));
             							 eBean[i].setiSyncEndTime(mCursor.getInt(mCursor.getColumnIndexOrThrow("END_TIME")));
             							 eBean[i].setiSyncdays(mCursor.getInt(mCursor.getColumnIndexOrThrow("SYNC_DAYS")));
             							 eBean[i].setiSyncFrequency(mCursor.getInt(mCursor.getColumnIndexOrThrow("FREQUENCY")));
             							 eBean[i].setiSyncActive(mCursor.getInt(mCursor.getColumnIndexOrThrow("ISACTIVE")));
             							 eBean[i].setdayselection(mCursor.getString(mCursor.getColumnIndexOrThrow("DAY_SELECTION")));
             							 i++; 
                					} while(mCursor.moveToNext());
                					}
             					} finally {
                				mCursor.close();	
             					}
             				} catch (Exception e) {
             					e.printStackTrace();
             				}finally {
             					if(acd != null) {
             						acd.close();
             					}
             				}
             				return eBean;
             		     }	
                         /********With Parameter********/
                         private ScheduleBean[] getSchedules(Context currentContext, String scheduletype) {
             				// Holds at most one bean; the slot stays null when no row has the
             				// requested SYNC_TYPE.
             				ScheduleBean[] eBean = new ScheduleBean[1];
             				int i = 0;
             				AccountDAO acd = new AccountDAO(currentContext);
             				try {
             					Cursor mCursor = acd.select(currentContext, "DB_EAS_PERIODIC_SYNC"+AccountUtils.ihashCode());
             					try {
             					if(mCursor.moveToFirst()) {
                        					do {  
                        						if(scheduletype.equals(mCursor.getString(mCursor.getColumnIndexOrThrow("SYNC_TYPE")))) {
                        							eBean[i] = new ScheduleBean();
                        							eBean[i].SetKey(mCursor.getInt(mCursor.getColumnIndexOrThrow("KEY")));
                        							eBean[i].SetSyncType(mCursor.getString(mCursor.getColumnIndexOrThrow("SYNC_TYPE")));
                        							eBean[i].setiSyncStartTime(mCursor.getInt(mCursor.getColumnIndexOrThrow("START_TIME")));
                        							eBean[i].setiSyncEndTime(mCursor.getInt(mCursor.getColumnIndexOrThrow("END_TIME")));
                        							eBean[i].setiSyncdays(mCursor.getInt(mCursor.getColumnIndexOrThrow("SYNC_DAYS")));
                        							eBean[i].setiSyncFrequency(mCursor.getInt(mCursor.getColumnIndexOrThrow("FREQUENCY")));
                        							eBean[i].setiSyncActive(mCursor.getInt(mCursor.getColumnIndexOrThrow("ISACTIVE")));
                        							eBean[i].setdayselection(mCursor.getString(mCursor.getColumnIndexOrThrow("DAY_SELECTION")));
                        							i++;               						
                                    	               	    	                       			     
    						                     // Stops at the first matching row, so later rows of
    						                     // the same type are never read.
    						                     break; 
                        						}
                        					} while(mCursor.moveToNext());
                					}
             					} finally {
                				mCursor.close();	
             					}
             				} catch (Exception e) {
             					e.printStackTrace();
             				}finally {
             					if(acd != null) {
             						acd.close();
             					}
             				}
             				return eBean;
             			}
			    
             		        
             			public void insertintoDB(Context currentContext){
             					// Column names in the order the VALUES slots below are filled.
             					String[] KEY = { "SYNC_TYPE",
             							         "START_TIME",
             							         "END_TIME",
             							         "SYNC_DAYS",
             							         "FREQUENCY",
             							         "ISACTIVE",
             							         "DAY_SELECTION"};        
        		                   ScheduleBean sh = new ScheduleBean();

        		                   String[] VALUES = new String[7];
            		               sh.SetSyncType("DirectPush");
            					   sh.setiSyncStartTime(0);
            					   sh.setiSyncEndTime(23);
            					   // 127 sets all seven day bits, matching the "Every" selection
            					   // stored in slot 6.
            					   sh.setiSyncdays(127);
        						   sh.setiSyncActive(1);
        						   
             						    VALUES[0] = sh.getSyncType(); 
        							    VALUES[1] = String.valueOf(sh.getiSyncStartTime());
        							    VALUES[2] = String.valueOf(sh.getiSyncEndTime());
        							    VALUES[3] = String.valueOf(sh.getiSyncdays());
        							    // No frequency is set on this bean, so this slot holds
        							    // whatever the new bean returns.
        							    VALUES[4] = String.valueOf(sh.getiSyncFrequency());
    									VALUES[5] = String.valueOf(sh.getiSyncActive());
    									VALUES[6] = "Every";
    								AccountDAO acd = new AccountDAO(currentContext);
                                try {    								
                                	  // If this first insert throws, the ScheduleSync row is never
                                	  // written.
                                	  acd.insert(currentContext, "DB_EAS_PERIODIC_SYNC"+AccountUtils.ihashCode(), KEY, VALUES);
                                      sh = new ScheduleBean();
                                	  sh.SetSyncType("ScheduleSync");
                                	    // These values (23 to 0, frequency 60, all days, inactive)
                                	    // are the ones getdefsh checks for.
                                	    sh.setiSyncStartTime(23);
                                	    sh.setiSyncEndTime(0);
                                	    sh.setiSyncdays(127);
                                	    sh.setiSyncFrequency(60);
                                	    sh.setiSyncActive(0);
                                	    // All seven slots are overwritten, so reusing the array
                                	    // from the first insert leaves nothing behind.
                                	    VALUES[0] = sh.getSyncType(); 
    							    VALUES[1] = String.valueOf(sh.getiSyncStartTime());
    							    VALUES[2] = String.valueOf(sh.getiSyncEndTime());
    							    VALUES[3] = String.valueOf(sh.getiSyncdays());
    							    VALUES[4] = String.valueOf(sh.getiSyncFrequency());
									VALUES[5] = String.valueOf(sh.getiSyncActive());
									VALUES[6] = "Every";
									acd.insert(currentContext, "DB_EAS_PERIODIC_SYNC"+AccountUtils.ihashCode(), KEY, VALUES);
                                	} catch (Exception exp) {
     							exp.printStackTrace();
    						   } finally {
    							if(acd != null)
    								acd.close();
    						}
             			}
				
			public boolean DefaultPresent(Context currentContext){
				boolean def=false;
				// Refills the shared eBean from every row before both checks run, and replaces any
				// array createBundle left there.
				eBean= getSchedules(currentContext);
				boolean defdp =getdefdp();
		        boolean defsh = getdefsh();
		        if(defdp && defsh)
		        def=true;
		        return def;
		  }
		  
		  
		   public boolean getdefdp(){
	         boolean defdp=false;
	         
	         // 127 means all seven day bits set, the value insertintoDB writes.
	         int syncday2 = 127;
	          
	           if(eBean!=null){
				 int len = eBean.length;
				 for (int i =0; i<len ;i++){
					 if(eBean[i].getSyncType().equals("DirectPush")){
						    int dpstime = eBean[i].getiSyncStartTime();  
							int dpetime = eBean[i].getiSyncEndTime();  
						    String days= eBean[i].getdayselection();
						  
						    // Matches the DirectPush row as seeded by insertintoDB: 0 to 23, all
						    // days, "Every"; the active flag and frequency are not compared.
						    if((dpstime==0 && dpetime==23) && syncday2==eBean[i].getiSyncdays() && days.equals("Every")){
						    	defdp=true;
						    	break;
						    }
					 }
				 }
	           }
	         
	        return defdp; 
	         
	      }
			     
			     public boolean getdefsh(){
			          String shday;
			           boolean shdef = false;
			           int syncday2 = 127;	          
		         	    
		           if(eBean!=null){
					 int len1 = eBean.length;
					 for (int i =0; i<len1 ;i++){
						 
						 if(eBean[i].getSyncType().equals("ScheduleSync")){
							    int shstime = eBean[i].getiSyncStartTime(); 
								int shetime = eBean[i].getiSyncEndTime();   
						        shday = eBean[i].getdayselection(); 
						       int freq= eBean[i].getiSyncFrequency();
						      
						       // Matches the ScheduleSync row as seeded: 23 to 0, frequency 60,
						       // all days, "Every"; the active flag is not compared.
						       if((shstime==23 && shetime==0) && freq==60 && syncday2==eBean[i].getiSyncdays() && shday.equals("Every")){
						    	  shdef = true; 
						    	  break;
						       }
						 }
					 }
					
		           }
		      
		      return shdef;
		  }
			    
			  /*************True if the string contains a non-ASCII byte********************/ 
			     
			   public static boolean textValidation(String str ){
				   boolean bValidation=false;
				   
				   // Converted with the default charset; when that is UTF-8, every byte of a
				   // non-ASCII character is negative. An empty string gives false.
				   byte[] cc=str.getBytes();
				   for(int i =0;i<cc.length;i++){
					   
					   if(cc[i]<0 || cc[i]>127 ){
						   bValidation=true;
						   break;
					   }
					   else {
						   
						   bValidation=false;
					   }
				   }
				   return bValidation;
			   }
			   public static boolean bEnableEcryption = true;// When false, decryption is skipped
			   /**
			    * Synchronized because key, cipher and encryptedValue are static and shared with
			    * AESDecription and init. A null input is returned unchanged.
			    */
			   public static synchronized String AESEncription(String valueToEnc) {
				   if(valueToEnc != null) {
			       // Builds the key and cipher lazily on first use, or again after kill has
			       // cleared them.
			       if(key == null || cipher == null) {
			       	try {
						init();
					} catch (Exception e) {
						e.printStackTrace();
					}
			       }
	                   // Reset first so a failure below, including a cipher that init could not
	                   // build, returns "" rather than an earlier result.
	                   encryptedValue = "";
	                   try {
	                       cipher.init(Cipher.ENCRYPT_MODE, key);
	                       // Plain text is turned into bytes with the default charset, and the
	                       // cipher output is returned as Base64 text through this package's
	                       // Base64 helper.
	                       final byte[] encValue = cipher.doFinal(valueToEnc.getBytes());
	                       encryptedValue = Base64.encode(encValue, 0, encValue.length);
	                   } catch(Exception e) {
	                       e.printStackTrace();
	                   }
	                   valueToEnc = encryptedValue;
			    }
			   return valueToEnc;
			   }
			   		   
			   private static void log(String str) {
			}
			   
			   /*************The string is descrypted perform on to the Bytes ********************/ 
				
				   
				   public static synchronized String AESDecription(String encryptedValue) 
				   {
				       //just in case if there is no encryprted value and wants to decrypt
				       //then no need to make initializations
				       if(encryptedValue != null) {
				       // Lazy setup, the same as in AESEncription; if init fails, the null cipher
				       // makes the try below fail and null is returned.
				       if(key == null || cipher == null) {
				       	try {
							init();
						} catch (Exception e) {
							e.printStackTrace();
						}
				       }
				       // When bEnableEcryption is false the input comes back unchanged, so stored
				       // values are then read as plain text.
				       if(bEnableEcryption) {
				           // The parameter hides the static encryptedValue field, so only
				           // decryptedValue is reset here; any failure below returns null.
				           decryptedValue = null;
				           try {

				               cipher.init(Cipher.DECRYPT_MODE, key);
				               decordedValue = Base64.decode(encryptedValue);
				               decValue = cipher.doFinal(decordedValue);
				               // Bytes are decoded with the default charset, mirroring the
				               // getBytes call in AESEncription.
				               decryptedValue = new String(decValue);
				           } catch(Exception e) {
				               // log has an empty body, so only the stack trace is printed.
				               log("encryptedValue"+encryptedValue);
				               e.printStackTrace();
				           }

				           return decryptedValue;
				       } else
				           return encryptedValue;
				       } else
				           return encryptedValue;

				   }
				   
				   /*************Initialization********************/
				   
				   public static synchronized void init() throws Exception {
					      if(key != null) key = null;
					      // Both the cipher name and the key bytes come from Base64 literals
					      // through this package's Base64 helper; the decoded name is used for the
					      // key spec and the cipher lookup alike.
					      String keystr = new String(Base64.decode("QUVT"));
					       key = new SecretKeySpec(Base64.decode("VGofs0ulXHTfP3LtwDKudf=="), keystr);
					       cipher = Cipher.getInstance(keystr);
				   }
				   /**
				    * After this, the next AESEncription or AESDecription call runs init again.
				    */
				   public static synchronized void kill() {
					       key = null;
					       cipher = null;
					       decryptedValue = null;
					       encryptedValue = null;
					       decordedValue = null;
					       decValue = null;
				   }
				  /* Encoding of text to URL encoded format */
					public static String URLEncoder(String str) {
						if (str != null) {
							char tmpChar;
							StringBuffer sBuffer = new StringBuffer ( str.length ( ) );
							for ( int ix = 0; ix < str.length ( ); ix++ ) {
								tmpChar = str.charAt ( ix);
								switch ( tmpChar ) {
									default:	// including a-z A-Z 0-9
										sBuffer.append ( tmpChar ); 
										break;
									case ':':
										sBuffer.append ( "%3A" ); 
										break;
									case '/':
										sBuffer.append ( "%2F" );
										break;
									case '`':
										sBuffer.append ( "%60" ); 
										break;
									case '$':
										sBuffer.append ( "%24" ); 
										break;
									case '^':
										sBuffer.append ( "%5E" ); 
										break;
									case '+':
										sBuffer.append ( "%2B" ); 
										break;
									case ' ':
										sBuffer.append ( "%20" ); 
										break;
									case '=':
										sBuffer.append ( "%3D" ); 
										break;
									case '\n': 		// When Enter "\n" will change to %0A
										sBuffer.append ( "%0A" );
										break;
									case '\r': 		// When Enter one more "\r" will change to %0D
										sBuffer.append ( "%0D" );
										break;
									case '%':		// percentage sign
										sBuffer.append ( "%25" ); 
										break;
									case '#':		// Number Sign
										sBuffer.append ( "%23" ); 
										break;
									case '&':		// ampersand
										sBuffer.append ( "%26" ); 
										break;
									case ',':		// comma
										sBuffer.append ( "%2C" ); 
										break;
									case ';':		// semi colon
										sBuffer.append ( "%3B" ); 
										break;
									case '<':		// less-than sign
										sBuffer.append ( "%3C" ); 
										break;
									case '>':		// greater-than sign
										sBuffer.append ( "%3E" ); 
										break;
									case '?':		// Question 
										sBuffer.append ( "%3F" ); 
										break;
									case '\\':		// Back Slash
										sBuffer.append ( "%5C" ); 
										break;
									case '|':		// pipe sign i.e or symbol
										sBuffer.append ( "%7C" ); 
										break;
									case '[':		// starting braucket
										sBuffer.append ( "%5B" ); 
										break;
									case ']':		// Ending braucket
										sBuffer.append ( "%5D" ); 
										break;
									case '{':		// starting breace
										sBuffer.append ( "%7B" ); 
										break;
									case '}':		// Ending breace
										sBuffer.append ( "%7D" ); 
										break;
									case '~':		// tilde
										sBuffer.append ( "%7E" ); 
										break;
									case '-':		// Hiphen 
										sBuffer.append ( "%2D" ); 
										break;
								}
							}
							return sBuffer.toString ( );
						} 
						return null;
					}
					
					private static byte[] encode(Charset charset, String s) {
			            if (s == null) return null;
			            // The bytes of the encoded text run from position 0 to the limit, which
			            // gives the exact output length.
			            final ByteBuffer bb = charset.encode(CharBuffer.wrap(s));
			            // Copied into an array of exactly limit bytes, because the buffer's
			            // backing array can be longer than its content.
			            byte b[] = new byte[bb.limit()];
			            bb.get(b);
			            return b;
			        }

			        private static String decode(Charset charset, byte[] b) {
			            if (b == null) return null;
			            CharBuffer cb =charset.decode(ByteBuffer.wrap(b));
			            // The decoded buffer starts at position 0, so its length is the number of
			            // decoded chars; reading only that many leaves out spare capacity in the
			            // backing array.
			            return new String(cb.array(), 0, cb.length());
			        }

					public static final Charset UTF_8 = Charset.forName("UTF-8");
			        public static final Charset ASCII = Charset.forName("US-ASCII");

					/**
					 * Null input gives null, as encode returns early.
					 */
					public static byte[] toUtf8(String s) {
			            return encode(UTF_8, s);
					}
					public static long iniTime = 0;
}
