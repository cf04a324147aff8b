/*
 * Decides whether a user's device may run the app by asking EASController.deviceCheck about the
 * given user ID and turning the reply into a Policy.LicenseResponse. Only two exact replies,
 * compared after trimming and ignoring case, give NOT_LICENSED. A null ID, a null reply, any
 * exception or any other reply gives LICENSED.
 */
package com.android.vending.licensing;

import android.app.Application;

import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.sync.EASController;

public class GalmerenDeviceLimiter implements DeviceLimiter{
	/**
	 * Static, so each new instance replaces the Application that every instance passes to
	 * EASController.
	 */
	private static Application mApplication;
	private String userID = null;
	private String RESULT = null;
	
	protected GalmerenDeviceLimiter(Application application){
		mApplication = application;
	}
	
    @Override
    public Policy.LicenseResponse isDeviceAllowed(String userId) {
    	userID = userId;
    	// Reset to empty first, so a null userId skips the server call and falls through to
    	// LICENSED instead of reusing an earlier reply.
    	RESULT = "";
    		
		try {
			if(userID != null){	
				RESULT = EASController.getInstance(mApplication).deviceCheck(userID);
			}	
		
			} catch (EASException easEx) {
				 return Policy.LicenseResponse.LICENSED;
			}catch(Exception e){
				 return Policy.LicenseResponse.LICENSED;
			} 
			 
			if(RESULT == null){
				return Policy.LicenseResponse.LICENSED;
			}else if(RESULT.trim().equalsIgnoreCase("OK|Success|Disabled|AuthFailed|") || RESULT.trim().equalsIgnoreCase("OK|Success|Disabled|Expired|")){
				return Policy.LicenseResponse.NOT_LICENSED;
			}else{
				 return Policy.LicenseResponse.LICENSED;
			}
			
    }
    
    protected void log(String str){
    	
    }
}
