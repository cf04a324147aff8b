/*
 * Holds one mail account's server settings, credentials and policy values as plain mutable fields,
 * each read and written through its own getter and setter with no validation or cross-field
 * checks. String fields start empty, and most policy integers start at -1, so an unset policy can
 * be told apart from a real zero. Nothing here locks, so sharing one instance across threads needs
 * outside synchronization.
 */
package com.galmeren.eas.account;

public class Account {
	/**
	 * Setters store whatever they receive, including null, so after a null is set every String
	 * getter except getEmailAddress can return null.
	 */
	private String SERVER_URL = "", USER_NAME = "",	PASSWORD = "",	EMAIL_ADDRESS = "",
			DOMAIN = "", PIN = "", CONFIRM_PIN = "", AUTHARIZATIOIN = "", DEVICE_TYPE = "", 
			SERVER_TYPE = "", SIGNATURE = "", DEVICE_ID = "", POLICY = "";
	/**
	 * TIME_ZONE defaults to 4, and SYNC_CONFLICTS and DISPLAY_THEME to 1. The policy values use -1
	 * as the unset marker, while SSL, REMEMBER_PIN, LAST_LOGIN, DEV_ENCRYPT and similar flags
	 * start at 0.
	 */
	private int SSL = 0, SYNC_CONFLICTS = 1, DISPLAY_THEME = 1, REMEMBER_PIN = 0, TIME_ZONE = 4,
	POLICY_AEFrqType = -1, POLICY_AEFrqValue = -1, MIN_PASS_LENGTH = -1, 
	PASS_COMPLEXCITY = -1, DEVICE_WIPE = -1, LAST_LOGIN = 0, HAS_NEW_POLICY = 0,
	DEV_PASS_ENABLED = -1, DEV_ENCRYPT = 0, ATT_ENABLED = -1, INACTIVE_TIME = 0,ALLOW_SIMPLE_PASS = 0, PASS_EXPIRATION = -1;
	/**
	 * The only long field; it stays -1 until setAttSize is called.
	 */
	private long MAX_AAT_SIZE=-1;
	/**
	 * Stored as short: setIgnoreSSL and setContactPref_Type narrow their int arguments into these
	 * fields.
	 */
	private short IGNORE_SSL = 0, ACCOUNT_TYPE = -1, CON_SYNCPREF = -1;
	
	public void setServerURL(String serverUrl){
		this.SERVER_URL = serverUrl;
	}
	
	public void setUserName(String userName){
		this.USER_NAME = userName;
	}
	
	public void setPassword(String password){
		this.PASSWORD = password;
	}
	
	public void setEmailAddress(String emailAddress){
		this.EMAIL_ADDRESS = emailAddress;
	}
	
	public void setDomain(String domain){
		this.DOMAIN = domain;
	}
	
	public void setPIN(String pin){
		this.PIN = pin;
	}
	
	public void setConfirmPIN(String cPin){
		this.CONFIRM_PIN = cPin;
	}
	
	public void setSSL(int ssl){
		this.SSL = ssl;
	}
	
	public void setRememberPin(int remPin){
		this.REMEMBER_PIN = remPin;
	}
	
	public void setAuth(String auth){
		this.AUTHARIZATIOIN = auth;
	}
	
	public void setDeviceType(String deviceType){
		this.DEVICE_TYPE = deviceType;
	}
	
	public void setServerType(String serverType){
		this.SERVER_TYPE = serverType;
	}
	
	public void setSignature(String signature){
		this.SIGNATURE = signature;
	}
	
	public void setDeviceID(String deviceID){
		this.DEVICE_ID = deviceID;
	}
	
	public void setLastLogin(int time){
		this.LAST_LOGIN = time;
	}
	
	// Policy 
	
	public void setTimeZone(int timeZone){
		this.TIME_ZONE = timeZone;
	}
	
	public void setAEFrqType(int aeFrqType){
		this.POLICY_AEFrqType = aeFrqType;
	}
	
	public void setAEFrqValue(int aeFrqValue){
		this.POLICY_AEFrqValue = aeFrqValue;
	}
	
	public void setMinPassLength(int minPassLength){
		this.MIN_PASS_LENGTH = minPassLength;
	}
	
	public void setPassComplexcity(int passComplex){
		this.PASS_COMPLEXCITY = passComplex;
	}
	
	public void setDeviceWipe(int devieWipe){
		this.DEVICE_WIPE = devieWipe;
	}
	
	/**
	 * Stores the policy text as given. It is not parsed into, or kept in step with, the separate
	 * policy fields such as MIN_PASS_LENGTH or DEVICE_WIPE.
	 */
	public void setPolicy(String policy){
		this.POLICY = policy;
	}
	
	public void setHasNewPolicy(int hasNew){
		this.HAS_NEW_POLICY = hasNew;
	}
			
	public void setSyncConflict(int syncConflict){
		this.SYNC_CONFLICTS = syncConflict;
	}
	
	public String getServerURL(){
		return this.SERVER_URL;
	}
	
	public String getUserName(){
		return this.USER_NAME;
	}
	
	public String getPassword(){
		return this.PASSWORD;
	}
	
	/**
	 * The only getter that normalizes its value: a null address becomes an empty string and
	 * surrounding whitespace is stripped, so " user@host " comes back as "user@host".
	 */
	public String getEmailAddress(){
		return this.EMAIL_ADDRESS != null ? EMAIL_ADDRESS.trim() : "";
	}
	
	public String getDomain(){
		return this.DOMAIN;
	}
	
	public String getPIN(){
		return this.PIN;
	}
	
	public String getConfirmPIN(){
		return this.CONFIRM_PIN;
	}
	
	public int getSSL(){
		return this.SSL;
	}
	
	public int getRememberPin(){
		return this.REMEMBER_PIN;
	}
	
	public String getAuth(){
		return this.AUTHARIZATIOIN;
	}
	
	public String getDeviceType(){
		return this.DEVICE_TYPE;
	}
	
	public String getServerType(){
		return this.SERVER_TYPE;
	}
	
	public String getSignature(){
		return this.SIGNATURE;
	}
	
	public int getLastLogin(){
		return this.LAST_LOGIN;
	}
	
	public String getDeviceID(){
		return this.DEVICE_ID;
	}
	
	public int getSyncConflict(){
		return this.SYNC_CONFLICTS;
	}
	
	public int getMinPassLength(){
		return this.MIN_PASS_LENGTH;
	}
	
	public int getPassComplexcity(){
		return this.PASS_COMPLEXCITY;
	}
	
	public int getAEFrqType(){
		return this.POLICY_AEFrqType;
	}
	
	public int getAEFrqValue(){
		return this.POLICY_AEFrqValue;
	}
	
	public int getDeviceWipe(){
		return this.DEVICE_WIPE;
	}
	
	public String getPolicy(){
		return this.POLICY;
	}
	
	public int getHasNewPolicy(){
		return this.HAS_NEW_POLICY;
	}
	
	public int getPassEnabled(){
		return this.DEV_PASS_ENABLED;
	}
	
	public void setPassEnabled(int passEnable){
		this.DEV_PASS_ENABLED = passEnable;
	}
	
	public int getDeviceEncrypt(){
		return this.DEV_ENCRYPT;
	}
	
	public void setDeviceEncrypt(int encrypt){
		this.DEV_ENCRYPT = encrypt;
	}
	
	public int getAttEnabled(){
		return this.ATT_ENABLED;
	}
	
	public void setAttEnabled(int attEnabled){
		this.ATT_ENABLED = attEnabled;
	}
	
	public int getInActiveTime(){
		return this.INACTIVE_TIME;
	}
	
	public void setInActiveTime(int time){
		this.INACTIVE_TIME = time;
	}
	
	/**
	 * Pairs with setAttSize below, even though the two names differ.
	 */
	public long getAttMaxSize(){
		return this.MAX_AAT_SIZE;
	}
	
	public void setAttSize(long attSize){
		this.MAX_AAT_SIZE = attSize;
	}
	
	public int getSimplePass(){
		return this.ALLOW_SIMPLE_PASS;
	}
	public void setSimplePass(int pass){		
		this.ALLOW_SIMPLE_PASS = pass;
	}
	
	public int getPassExpiration(){
		return this.PASS_EXPIRATION;
	}
	public void setPassExpiration(int pass){		
		this.PASS_EXPIRATION = pass;
	}
	
	/**
	 * Widens the stored short back to int, so callers get the value that survived the cast in
	 * setIgnoreSSL, not necessarily the one passed in.
	 */
	public int getIgnoreSSL(){
		return this.IGNORE_SSL;
	}
	public void setIgnoreSSL(int ignoreSsl){
		// The cast keeps only the low 16 bits: 1 stays 1, but 65537 becomes 1 and 32768 becomes
		// -32768, with no error raised.
		this.IGNORE_SSL = (short) ignoreSsl;
	}
	
	public short getAccount_Type(){
		return this.ACCOUNT_TYPE;
	}
	/**
	 * Takes a short directly, unlike setContactPref_Type below, which accepts an int and casts it.
	 */
	public void setAccount_Type(short acc_type){
		this.ACCOUNT_TYPE = acc_type;
	}
	
	public short getContactPref_Type(){
		return this.CON_SYNCPREF;
	}
	public void setContactPref_Type(int acc_type){
		// Same narrowing as setIgnoreSSL: values outside -32768 to 32767 wrap around instead of
		// failing.
		this.CON_SYNCPREF = (short) acc_type;
	}
}
