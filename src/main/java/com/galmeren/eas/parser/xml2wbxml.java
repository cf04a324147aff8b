/*
 * Turns an XML text into a Vector of decimal number strings, using the code-page tag tables held
 * by CodePages. It first scans the first chunk of the input for tokens that declare code pages,
 * mapping each prefix to a hex page id. The second token of that chunk fixes the starting page. It
 * then emits a header, page switches, tag values looked up in the current page's table, text as
 * code points, and a closing pair of values.
 */
package com.galmeren.eas.parser;

import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.util.StringUtil;

import java.util.Hashtable;
import java.util.Vector;

public class xml2wbxml {
	
	private static  xml2wbxml instance = null;

	public static xml2wbxml instance() {
		if(instance == null) {
			instance = new xml2wbxml();
		}
		return instance;
	}

	public Vector<String> parseData(String xml)throws EASException
	{
		Vector<String> vReq = new Vector<String>();
		
		Vector<String> vTemp = StringUtil.tokonize("", xml, true);

		int len = vTemp.size();
		
		String xmlChunk = vTemp.elementAt(0).toString();
		Vector<String> vXML = StringUtil.tokonize("", xmlChunk, false); 
		
		Hashtable<String, String> hCodepage = new Hashtable<String, String>(5);
		String sFirstCodepage = "";
		
		try
		{
	
			int vXML_size = vXML.size();
			for(int i = 0;i<vXML_size;i++)
			{
				String sVal = vXML.elementAt(i).toString();

				String subCodepage = "";
				int xmlnsind = sVal.indexOf("");
				if (xmlnsind > -1)
				{
					String sPage = sVal.substring(xmlnsind, sVal.length());
					if (sPage.indexOf("") > -1)
					{
						
						// The page name is cut out at fixed offsets, and a token containing ':' is
						// cut one character shorter. The part before '=' becomes the prefix, and
						// the text starting two characters after '=' becomes the name.
						sPage = sVal.substring(6, sVal.length()-2);
						
						if (sPage.indexOf(":") > -1)
						{
							sPage = sVal.substring(6, sVal.length()-3);
						}

						subCodepage = sPage.substring(0, sPage.indexOf("="));
						sPage = sPage.substring(sPage.indexOf("=")+2, sPage.length());
						
					}
					else if (sPage.indexOf(":") > -1)
					{
						sPage = sVal.substring(7, sPage.indexOf(":"));
					}
					else
					{
						sPage = sVal.substring(7, sVal.length()-2);
					}
					if (i == 1)
					{
						sFirstCodepage = sPage.trim();
					}

					String[][] CP = CodePages.instance().getCodePage();
					int TAGTABLE_len = CP.length;
					for(int t = 0; t<TAGTABLE_len;t++)
					{
						if (sPage.trim().equalsIgnoreCase(CP[t][0]))
						{
							if (subCodepage.trim().length() > 0)
							{
								hCodepage.put(subCodepage, CP[t][1]);
								break;
							}
							hCodepage.put(sPage, CP[t][1]);
							break;
						}
					}
					
				}
			}

			// If the starting page name has no table entry, get returns null and parseInt throws
			// NumberFormatException. For example, id "1" parses to 1.
			int iFirstCodepage = Integer.parseInt(hCodepage.get(sFirstCodepage), 16);
			
			int iCodepage = iFirstCodepage;
			
			int iPrvCodePage = iCodepage;
			
			vReq.addElement("3");
			vReq.addElement("1");
			vReq.addElement("106");
			// A nonzero first page adds two "0" entries before the page value, so page 1 gives
			// 3,1,106,0,0,1 while page 0 gives 3,1,106,0.
			if (iCodepage != 0)
			{
				vReq.addElement("0");
				vReq.addElement("0");
			}
			vReq.addElement(Integer.toString(iCodepage));
			
			String sTemp = "";
			String sStart = "";
			String sEnd = "";
			
			for (int i = 0; i < len; i++)
			{
				if (i == 0)
				{
					sTemp = vXML.elementAt(0).toString() + '\u001E';
				}
				else
				{
					sTemp = vTemp.elementAt(i).toString();
				}

				// The exception here is ignored, so a one-character token keeps sEnd from the
				// previous token and an empty token keeps both values.
				try
				{
					sStart = sTemp.substring(0,1);
					sEnd = sTemp.substring(1,2);
				}
				catch (StringIndexOutOfBoundsException exc)
				{
				}
				if (sStart.equals("") && sEnd.equals("/"))
				{ // End tag.
					vReq.addElement("1");
				}
				else if (sStart.equals("") && sEnd.equals("!"))
				{ // Nothing is emitted for this token.
				}
				else
				{
					if (sStart.equals(""))
					{// Tag.
						String sTag = sTemp.substring(1, sTemp.length()-1);
						if (sTag.indexOf(":") > -1)
						{//Change code page.
							// A prefixed tag takes its page from hCodepage. A "0" followed by the
							// page is emitted only when that page differs from the previous one.
							iPrvCodePage = iCodepage;
							String sKey = sTag.substring(0, sTag.indexOf(":"));
							String sValue = (String)hCodepage.get(sKey);
							iCodepage = Integer.parseInt(sValue, 16);
							sTag = sTag.substring(sTag.indexOf(":") + 1, sTag.length());

							if (iPrvCodePage != iCodepage)
							{//Switch Code page.
								iPrvCodePage = iCodepage;
								vReq.addElement("0");
								vReq.addElement(Integer.toString(iCodepage));
							}

						}
						else
						{
							// An unprefixed tag falls back to the first page and emits a switch
							// back when needed, except for token 0, whose page is already in the
							// header.
							iCodepage = iFirstCodepage;
							if (iPrvCodePage != iCodepage && i != 0)
							{//Switch back to the first code page.
								iPrvCodePage = iCodepage;
								vReq.addElement("0");
								vReq.addElement(Integer.toString(iCodepage));
							}
						}


						boolean isEndTag = false;
						// A slash in the tag drops its last character. Only tags without a slash
						// get 64 added, so a table value of "05" gives 69, or 5 for a slashed tag.
						if (sTag.indexOf("/") > -1){
							sTag = sTag.substring(0, sTag.length()-1);
							isEndTag = true;
						}
						//Tag table of the current code page.
						String[][] CP = (String[][]) CodePages.instance().getCodePage(iCodepage);
						int CP_len = CP.length;
						for (int j = 0; j < CP_len; j++)
						{
							// A row with a null name ends the search. A tag with no match emits
							// nothing, and an unparsable id is skipped so later rows are still
							// tried.
							if (CP[j][0] == null)
							{
								break;
							}
							if (CP[j][0].equalsIgnoreCase(sTag.trim()))
							{
								try
								{
									int hexValue = Integer.parseInt(CP[j][1], 16);
									
									if (!isEndTag)
									{
										hexValue = hexValue + 64;
									}
									
									vReq.addElement(Integer.toString(hexValue));
									break;
								}
								catch (NumberFormatException exc)
								{
								}
							}
						}
					}

					else
					{//Text
						// Text is framed by "3" and "0", with one decimal code point per character
						// in between, so "Hi" becomes 3,72,105,0. charCount steps over both halves
						// of a surrogate pair.
						vReq.addElement("3");
						try
						{
							int iLen = sTemp.length();
							for (int j = 0; j < iLen; j += Character.charCount(sTemp.codePointAt(j)))
							{
								vReq.addElement(""+sTemp.codePointAt(j));
							}
						}
						catch (Exception exc)
						{
						}
						catch(OutOfMemoryError e)
						{
							throw new EASException(e.getMessage());
						}
						vReq.addElement("0");
					}
				}
			}
			
			vReq.addElement("13");
			vReq.addElement("10");
			
			
	
		}
		catch (Throwable exc1)
		{	
			throw exc1;
		}
		
		return vReq;
	}
	
	
	/**
	   * This method is used to make parser object null
	   * 
	   */
	public static void makeParsernull(){
		// Clears the shared parser so the next instance() call builds a new one, and destroys
		// CodePages at the same point.
		instance = null;
		CodePages.destroy();

	}
	
	private void log(String msg){
	}
}
