/*
 * Reads one MIME message from a fixed file and returns a single body string. parseMessage resets
 * two buffers, then fills them: directly for a single-part message, or through parseBodyParts for
 * multipart ones. parseBodyParts walks nested parts recursively and decodes each text part with
 * getTxtPart using its declared charset. HTML is preferred; with no HTML, the plain text is
 * returned behind a marker character. Bodies that look like calendar invites are cut to one
 * VCALENDAR block and parsed with ical4j for an X-ALT-DESC value; if that throws, string cleanup
 * pulls out a DESCRIPTION summary or the HTML or body section instead.
 */
package com.galmeren.eas.email;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Property;

import org.apache.james.mime4j.message.BodyPart;
import org.apache.james.mime4j.message.Entity;
import org.apache.james.mime4j.message.Message;
import org.apache.james.mime4j.message.Multipart;
import org.apache.james.mime4j.message.TextBody;

public class MIMEParser {
	/**
	 * Both buffers are created fresh by each parseMessage call; parseBodyParts appends into
	 * whatever that call set up.
	 */
	private StringBuffer txtBody;
	private StringBuffer htmlBody;
	
	/**
	 * Returns mBody as it stood when the try block ended. If the file is missing, a
	 * FileNotFoundException, which is an IOException, is caught before mBody is assigned, so the
	 * result is null.
	 */
	public String parseMessage(short i) {
		txtBody = new StringBuffer();
		htmlBody = new StringBuffer();
		FileInputStream fis = null;
		String mBody = null;
		String description = "";
		try{
			
			
			// The message must already be written at this path before the call.
			File file = new File("/data/data/com.galmeren.eas.tabco.ui.activity/mimemail.txt");
			fis = new FileInputStream(file);
			Message mimeMsg = new Message(fis);
			
			mimeMsg.getHeader().getField("X-Priority");
			
			
			if(mimeMsg.isMultipart()){
				Multipart mp = (Multipart)mimeMsg.getBody();
				parseBodyParts(mp);
			}else{
				// Any single-part type other than text/html goes to the plain-text buffer; both
				// branches trim.
				if(!mimeMsg.isMimeType("text/html")){
					mBody = getTxtPart(mimeMsg).trim();
					txtBody.append(mBody);
					mimeMsg = null;
				}else{
					mBody = getTxtPart(mimeMsg).trim();
					htmlBody.append(mBody);
					mimeMsg = null;
				}
			}
			// marker prefixed to plain-text bodies
			char ATTACH_DATA = '\u001f';
			

			// HTML wins whenever any was collected. With none, the result is the marker followed
			// by the text: plain text "Hi" gives the marker then "Hi", and no text at all gives
			// the marker alone.
			mBody = htmlBody.toString();
	
			if(mBody.length() == 0){
				mBody = ATTACH_DATA + txtBody.toString();
			}
		
			// Both checks are case-insensitive, and both substrings must appear before calendar
			// handling runs.
			if(mBody.toLowerCase().indexOf("begin:vcalendar") > -1 && mBody.toLowerCase().indexOf("outlook") > -1){
				try{
					
					// Drops the marker so the text handed to ical4j starts with the calendar
					// itself.
					if(mBody.startsWith(String.valueOf(ATTACH_DATA)))
						mBody = mBody.substring(1);
					
					// Cuts at the first end:vcalendar and re-appends it in upper case, dropping
					// anything after it. If the text contains none, indexOf gives -1, substring
					// throws, and the catch below takes over.
					mBody = mBody.substring(0,mBody.toLowerCase().indexOf("end:vcalendar"));
					mBody +="END:VCALENDAR";
					
					CalendarBuilder builder = new CalendarBuilder();
					ByteArrayInputStream calendarStream = new ByteArrayInputStream(mBody.getBytes("utf-8"));
				    
					net.fortuna.ical4j.model.Calendar calendar = builder.build(calendarStream);

					// Every component and property is printed. Each X-ALT-DESC property, matched
					// case-insensitively, replaces mBody, so the last one wins; with none, mBody
					// stays the trimmed calendar text.
					for (Iterator<Component> components = calendar.getComponents().iterator(); components.hasNext();) {
						Component component = (Component)components.next();
						System.out.println("Component [" + component.getName() + "]");
						for (Iterator<Property> properties = component.getProperties().iterator(); properties.hasNext();) {
							Property property = (Property)properties.next();
							System.out.println("Property [" + property.getName() + ", " + property.getValue() + "]");
							
								if(property.getName().toUpperCase().equals("X-ALT-DESC")){
									mBody = property.getValue();
								}
								
						}

					}
				}catch (Exception e) {
					// Fallback when parsing fails: unfold lines first, so the keyword searches
					// below see whole values.
					mBody = normalizeText(mBody);
					
						mBody = mBody.replace("< ", '<' + "");
						mBody = mBody.replaceAll("< ", '<' + "");
						mBody = mBody.replace(" >", '>'+""); 
						mBody = mBody.replaceAll(" >", '>'+""); 
					
						// Matches only after position 0. The text is cut from DESCRIPTION, then
						// from "When", then up to DTEND, so "DESCRIPTION:When: Mon\, 10am\nRoom 2
						// DTEND" becomes "When: Mon, 10am Room 2 ".
						if(mBody.indexOf("DESCRIPTION") > 0){
							description = mBody.substring(mBody.indexOf("DESCRIPTION"));
						}
						
						if(description.indexOf("When") > 0){
							description = description.substring(description.indexOf("When"));
						}
						if(description.indexOf("DTEND") > 0){
									description = description.substring(0,description.indexOf("DTEND"));
						}
						
						if(description.length() > 0){
							description = description.replace("\\,", ",");
							description = description.replace("\\n", " ");
							description = description.replace("\\n\\n", " ");
							description = description.replace("\\", " ");
							mBody = ATTACH_DATA + description;
						}else{
							// With no DESCRIPTION summary, take everything from the last "<html"
							// and strip newlines, escaped-n sequences, stray "< /FONT>" and spaced
							// "&" forms before trimming the end.
							int HTMLINDEX = mBody.toLowerCase().lastIndexOf("<html");
							String HTMLEND = "</html>";
							if(HTMLINDEX > -1){
								
								mBody = mBody.substring(HTMLINDEX);
							try{
									mBody = mBody.replace("\n", "");
									mBody = mBody.replace("\n\n", "");
									mBody = mBody.replace("\\n", "");
									mBody = mBody.replace("\\n\\n", "");
									mBody = mBody.replaceAll("\n", "");
									mBody = mBody.replaceAll("\n\n" , "");
									mBody = mBody.replaceAll("\\n\\n", "");
									mBody = mBody.replaceAll("\\n", "");
									mBody = mBody.replace("\\ n ", "");
									mBody = mBody.replaceAll("\\ n ", "");
									mBody = mBody.replace("< /FONT>", "");
									mBody = mBody.replaceAll("< /FONT>", "");
									mBody = mBody.replace("\\ n ", "");
									mBody = mBody.replace('\\', ' ');
									
									mBody = mBody.replace(" & ; ","&");
									mBody = mBody.replace("& ;","&");
									mBody = mBody.replaceAll("& ;","&");
									mBody = mBody.replace("&;","&");
									mBody = mBody.replaceAll("&;","&");
							}catch(Exception ex){
								ex.printStackTrace();
							}
									
									int HTMLEndIndex = mBody.toLowerCase().lastIndexOf(HTMLEND);
									// Keeps text up to the last </html> and re-appends it.
									// Otherwise a split closing tag is handled: "text</ html>" is
									// cut before "html>" and then before the last "<", leaving
									// "text".
									if(HTMLEndIndex > 0){
										mBody = mBody.substring(0, HTMLEndIndex)+HTMLEND;
									}else{
										HTMLEndIndex = mBody.toLowerCase().lastIndexOf("html>");
										if(HTMLEndIndex > 1){
											mBody = mBody.substring(0, HTMLEndIndex);
											mBody = mBody.substring(0, mBody.lastIndexOf("<"));
										}
									}
							}else{
								// With no html tag, a body tag found past position 0 is kept and
								// wrapped as "<HTML>...</body>"; if neither is found, the unfolded
								// text is returned as is.
								HTMLINDEX = mBody.toLowerCase().lastIndexOf("<body");
								if(HTMLINDEX > 0){
									HTMLEND = "</body>";
									int HTMLEndIndex = mBody.toLowerCase().indexOf(HTMLEND);
									mBody = mBody.substring(HTMLINDEX);
									mBody = "<HTML>" + mBody + HTMLEND;
								}
							}
						}
					
				}
			}
			
			
			
	
			
		}catch(IOException ioe){
			ioe.printStackTrace();
		}catch(Exception ee){
			
			Log.d("MIMEparser", "Exception "  );
			ee.printStackTrace();
		}finally{
			// The stream is closed whether parsing succeeded or failed; a failed close is only
			// printed.
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return mBody;
	}
	
	
	/**
	 * Appends text/plain and text/html parts to their buffers in document order, so several parts
	 * of one type are joined. Nested multiparts are walked by recursion.
	 */
	private void parseBodyParts(Multipart mp) throws IOException {
		
		
		for(BodyPart part :mp.getBodyParts()){
			
			if(part.isMimeType("text/plain")){
				String mBody = getTxtPart(part);
				txtBody.append(mBody);
			}else if (part.isMimeType("text/html")) {
                String html = getTxtPart(part);
                htmlBody.append(html);
            }else if (part.getDispositionType() != null && !part.getDispositionType().equals("")){

			}
			if(part.isMultipart()){
				 	parseBodyParts((Multipart)part.getBody());
			}
		
		}
		
        
	}
	
	/**
	 * Writes the raw body bytes, then decodes them with the part's charset. If decoding with that
	 * name throws, UTF-8 is used; if getCharset yields null or empty, the platform default is
	 * used.
	 */
	private String getTxtPart(Entity part) throws IOException{
		TextBody tb = (TextBody)part.getBody();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		tb.writeTo(baos);
		String charset = part.getCharset();
		String finString;
		if(charset != null && charset.length() > 0)
			try {
				finString = baos.toString(charset);
			} catch (Exception e) {
				finString = baos.toString("UTF-8");
			}
		
		else
			finString = baos.toString();
		
		return finString;
	}
	
	/**
	 * Turns CRLF and lone CR into LF, then removes each LF followed by a space, which joins folded
	 * lines: "Hello\r\n World" becomes "HelloWorld".
	 */
	private static String normalizeText(String calEvent) {
		calEvent = calEvent.replaceAll("\r\n", "\n");
		calEvent = calEvent.replaceAll("\r", "\n");
		calEvent = calEvent.replaceAll("\n ", "");
	
		
		return calEvent;
	}
}
