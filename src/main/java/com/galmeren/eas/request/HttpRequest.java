/*
 * Opens an HttpURLConnection to the URL of the Request given to the constructor and returns that
 * same Request; an I/O failure is only printed.
 */
package com.galmeren.eas.request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
	
	private Request req = null;
	public HttpRequest() {
		
	}
	public HttpRequest(Request request) {
		this.req = request;
	}
	
	public Request openHttpConnection()
	{
		HttpURLConnection urlc = null;
		try {
			URL url = new URL(req.getRequestUrl());
			urlc = (HttpURLConnection) url.openConnection();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return req;
	}
}
