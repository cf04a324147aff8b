/*
 * Holds four folder strings that start as "" and pass straight through their setters and getters,
 * with no null substitution.
 */
package com.galmeren.eas.email;

/****************************************************************************************************
 * Description	: This file holds the getters and setters for the folder details.				*
 ****************************************************************************************************/

public class FolderBean {
	private String sFSid  = "";
	private String sFPid = "";
	private String sFType = "";
	private String sFName = "";
	public void setFsid(String sid){
		this.sFSid=sid;
	}
	public void setFPid(String Pid){
		this.sFPid=Pid;
	}
	public void setFType(String FType){
		this.sFType=FType;
	}
	public void setFName(String FName){
		this.sFName=FName;
	}
	public String getFsid(){
		return sFSid;
	}
	public String getFPid(){
		return sFPid;
	}
	public String getFType(){
		return sFType;
	}
	public String getFName(){
		return sFName;
	}
	/**
	 * Sets all four fields to null, not "", so after a reset each getter returns null until its
	 * setter runs again, unlike a new bean.
	 */
	public void resetFolderBean(){
		sFName = null;
		sFPid = null;
		sFSid = null;
		sFType = null;
	}
	
	private void log(String msg) {
	}
	
}
