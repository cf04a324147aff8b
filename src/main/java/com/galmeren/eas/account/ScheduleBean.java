/*
 * Holds one sync schedule as plain values: type, start and end time, days, frequency, an active
 * flag, a key and a day-selection string, all read and written through getters and setters with no
 * checks.
 */
package com.galmeren.eas.account;

public class ScheduleBean {
	 private String Synctype = "";
	 /**
	  * -1 marks every int field as not yet set, and the strings start out empty.
	  */
	 private int iSyncStartTime = -1;
	 private int iSyncEndTime = -1;
	 private int iSyncdays = -1;
	 private int iSyncFrequency= -1;
	 /**
	  * iSyncActive, key and dayselection are public, so callers can also change them without going
	  * through their setters.
	  */
	 public int iSyncActive = -1;
	 public int key = -1;
	 public String dayselection = "";
 		
	   public void SetKey(int keyval)
		{
		   key = keyval;		    
		}
		public int getKey()
		{
		   return key;	    
		}

		public void SetSyncType(String SyncType)
 		{
 		    this.Synctype=SyncType;
 		}
 	    public String getSyncType()
 		 {
 		   return Synctype;
 		  }
 		public void setiSyncStartTime (int time)
 		{
 			this.iSyncStartTime = time;
 			
 		}
 		public int getiSyncStartTime()
 		{
 			return iSyncStartTime;
 			
 		}
 		public void setiSyncEndTime (int etime)
 		{
 			this.iSyncEndTime = etime;
 			
 		}
 		public int getiSyncEndTime()
 		{
 			return iSyncEndTime;
 			
 		}

 		public void setiSyncdays(int syndays)
 		  {
 			  this.iSyncdays=syndays;
 		  }
 		public int getiSyncdays()
 		  {
 			  return iSyncdays;
 		  }
 		public void setiSyncFrequency(int freq)
 		{
 			  this.iSyncFrequency=freq;
 		}
 		public int getiSyncFrequency()
 		  {
 			  return iSyncFrequency;
 		  }
 		public void setiSyncActive(int active)
 		{
 		this.iSyncActive = active;
 		}
 		
 		public int getiSyncActive()
 		{
 		return iSyncActive;
 		}

 		public  String getdayselection(){
 			return dayselection;
 		}
 		public void setdayselection(String sel){
 			dayselection=sel;
 		}
}
