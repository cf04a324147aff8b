/*
 * Holds an outgoing request's URL, method, post data and headers, plus a response code and body
 * that are only read here. Headers are kept in a map, so adding the same key again replaces its
 * value.
 */
package com.galmeren.eas.request;

import java.util.HashMap;

public class Request {

	private String postdata;
	private String url;
	private HashMap<String, String> headers = new HashMap<String, String>();
	private int responsecode;
	private String responsedata;
	private String requestmethod;
	
	public void setUrl(String surl) {
		url = surl;
	}
	public void setPostdata(String spostdata) {
		postdata = spostdata;
	}
	public void setMethod(String url) {
		requestmethod = url;
	}
	public void addHeader(String key, String Value) {
		headers.put(key, Value);
	}
	
	public String getResponsedata() {
		
		return responsedata;
	}
	public int getResponseCode() {
		return responsecode;
	}
	public String getRequestUrl() {
		return url;
	}
}
