package com.galmeren.eas.http;

import android.content.Context;
import android.util.Log;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.email.MIMEParser;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.exception.ErrorMessages;
import com.galmeren.eas.parser.CodePages;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.ui.activity.email.EmailUtils;
import com.galmeren.eas.util.Base64;
import com.galmeren.eas.util.EASConstants;
import com.galmeren.eas.util.StringUtil;
import com.galmeren.tabcoemail.mail.transport.SSLUtils;
import com.galmeren.tabcoemail.provider.AESEncryption;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * The HTTP side of an ActiveSync command: builds the URL and headers from the account, posts the
 * WBXML bytes (or the MIME text of a mail), and decodes the WBXML answer into the flat vector the
 * parsers index: one element per start tag (its bare name), one per text or opaque value, no end
 * tags. HTTP failures become EASException with the ErrorMessages texts.
 */
public class HttpConnection implements EASConstants {

	/** Attempts made; raised by each sendRequest and getVersion. */
	protected int counter = 0;
	protected int readTimeout = CONN_READ_TIMEOUT;

	private volatile HttpURLConnection conn = null;
	private volatile boolean flgAbort = false;
	private boolean flgFetchMore = false;
	private boolean flgMIME = false;
	private short mimeParser = 0;
	/** Text of the last airsyncbase:Data or email:MIMEData met while decoding. */
	private String sBodyData = null;

	public void setFetchMore(boolean fetchMore) {
		flgFetchMore = fetchMore;
	}

	public void setMIMEParser(short parser) {
		flgMIME = true;
		mimeParser = parser;
	}

	/** Disconnects the pending request; sendRequest then returns null. */
	public void abort() {
		flgAbort = true;
		HttpURLConnection con = conn;
		if (con != null) {
			con.disconnect();
		}
	}

	/**
	 * HTTP OPTIONS; element 0 of the answer is the MS-ASProtocolVersions header.
	 */
	public Vector<String> getVersion(Context context, Account account, String cmd)
			throws EASException {
		counter++;
		flgAbort = false;
		Vector<String> vResp = null;
		try {
			HttpURLConnection con = open(account, getUrl(account), OPTIONS, readTimeout);
			checkResponse(con.getResponseCode());
			String versions = con.getHeaderField(EAS_Version_Key);
			if (versions == null) {
				versions = con.getHeaderField(EAS_VERSION_KEY);
			}
			vResp = new Vector<String>();
			vResp.addElement(versions);
		} catch (IOException e) {
			handleIOException(e);
		} finally {
			close();
		}
		return vResp;
	}

	/**
	 * Posts one command. vReq holds the WBXML byte values from xml2wbxml; for GetAttachment it is
	 * {reference, name, size, mail id}, for SendMail/SmartReply/SmartForward {MIME text, query
	 * part of the replied item, save-in-sent flag}.
	 */
	public Vector<String> sendRequest(Context context, Account account, String cmd,
			Vector<String> vReq) throws EASException {
		counter++;
		flgAbort = false;
		sBodyData = null;
		Vector<String> vResp = null;
		String sCmd = cmd.trim();
		try {
			StringBuffer url = new StringBuffer(getUrl(account));
			url.append('?').append(EAS_CMD).append(sCmd);
			url.append(cAMPERSAND).append(EAS_USER).append(StringUtil.URLEncoder(account.getUserName()));
			url.append(cAMPERSAND).append(EAS_DEVICEID).append(account.getDeviceID());
			url.append(cAMPERSAND).append(EAS_DEVICETYPE).append(account.getDeviceType());

			byte[] body = null;
			String contentType = EAS_APPLICATION_VND;
			int timeout = readTimeout;
			boolean isAttachment = sCmd.equalsIgnoreCase(CMD_GETATTACHMENT);
			if (isAttachment) {
				url.append("&AttachmentName=").append(vReq.elementAt(0));
				timeout = (int) ATT_TIMEOUT;
			} else if (sCmd.equalsIgnoreCase(CMD_SENDMAIL) || sCmd.equalsIgnoreCase(CMD_SMART_REPLY)
					|| sCmd.equalsIgnoreCase(CMD_SMART_FWD)) {
				if (!sCmd.equalsIgnoreCase(CMD_SENDMAIL)) {
					url.append(vReq.elementAt(1));
				}
				url.append("&SaveInSent=").append(sONE.equals(vReq.elementAt(2)) ? "T" : "F");
				body = vReq.elementAt(0).getBytes("UTF-8");
				contentType = "message/rfc822";
				timeout = (int) ATT_TIMEOUT;
			} else {
				body = toBytes(vReq);
				if (sCmd.equals("Ping")) {
					timeout = PingService.PING_INTERVAL * 1000 + readTimeout;
				}
			}
			log("sendRequest " + url);

			HttpURLConnection con = open(account, url.toString(), POST, timeout);
			con.setRequestProperty(CONTENTTYPE, contentType);
			if (body != null) {
				con.setDoOutput(true);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			checkResponse(con.getResponseCode());

			vResp = new Vector<String>();
			if (isAttachment) {
				if (EmailUtils.saveAttachment(vReq.elementAt(3), con.getInputStream(),
						vReq.elementAt(1), Integer.parseInt(vReq.elementAt(2).trim()))) {
					vResp.addElement("Success");
				}
			} else {
				byte[] data = readAll(con.getInputStream());
				String type = con.getContentType();
				if (data.length > 0 && type != null && type.indexOf(EAS_APPLICATION_VND) > -1) {
					vResp = decode(data);
				}
				if (flgMIME) {
					vResp = parseMIME();
				} else if (flgFetchMore) {
					vResp = new Vector<String>();
					if (sBodyData != null) {
						vResp.addElement(sBodyData);
					}
				}
			}
		} catch (IOException e) {
			vResp = null;
			handleIOException(e);
		} catch (OutOfMemoryError e) {
			throw new EASException(ErrorMessages.ERR_OOM);
		} finally {
			close();
		}
		return vResp;
	}

	private String getUrl(Account account) {
		return (account.getSSL() == 1 ? HTTPS : HTTP) + account.getServerURL().trim() + EAS_ACTIVESYNC;
	}

	private HttpURLConnection open(Account account, String url, String method, int timeout)
			throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		if (con instanceof HttpsURLConnection) {
			boolean insecure = account.getIgnoreSSL() == 1;
			((HttpsURLConnection) con).setSSLSocketFactory(SSLUtils.getSSLSocketFactory(insecure));
			if (insecure) {
				((HttpsURLConnection) con).setHostnameVerifier(new HostnameVerifier() {
					public boolean verify(String hostname, SSLSession session) {
						return true;
					}
				});
			}
		}
		con.setRequestMethod(method);
		con.setConnectTimeout(CONN_TIMEOUT);
		con.setReadTimeout(timeout);
		con.setUseCaches(false);
		con.setInstanceFollowRedirects(false);
		con.setRequestProperty(AUTHORIZATION, getAuthorization(account));
		con.setRequestProperty(EAS_USERAGENT, account.getDeviceType());
		con.setRequestProperty(EAS_ACCEPT_LANG, EAS_EN_US);
		if (!method.equals(OPTIONS)) {
			if (account.getServerType().trim().length() > 0) {
				con.setRequestProperty(EAS_PROTOCOLVERSION, account.getServerType().trim());
			}
			String policy = account.getPolicy();
			con.setRequestProperty(EAS_POLICY, (policy == null || policy.trim().length() == 0) ? sZERO : policy.trim());
		}
		conn = con;
		return con;
	}

	/** Basic domain\\user:password; the account holds the password as AESEncryption.Encryptp stores it. */
	private String getAuthorization(Account account) {
		AESEncryption AES = new AESEncryption();
		try {
			AES.initp();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String password = AES.Decryptp(account.getPassword());
		AES.kill();
		if (password == null) {
			password = account.getPassword();
		}
		String user = account.getUserName();
		if (account.getDomain() != null && account.getDomain().trim().length() > 0) {
			user = account.getDomain().trim() + "\\" + user;
		}
		byte[] auth = (user + sColon + password).getBytes();
		return BASIC + Base64.encode(auth, 0, auth.length);
	}

	private void checkResponse(int code) throws EASException {
		log("response code " + code);
		if (code >= 200 && code < 300) {
			return;
		}
		switch (code) {
		case 302:
			throw new EASException(ErrorMessages.ERR_MOV_TEMP);
		case 400:
			throw new EASException(ErrorMessages.ERR_BAD_REQUEST);
		case 401:
			throw new EASException(ErrorMessages.ERR_UNAUTHORIZED);
		case 403:
			throw new EASException(ErrorMessages.ERR_FORBIDDEN);
		case 404:
			throw new EASException(ErrorMessages.ERR_NOT_FOUND);
		case 407:
			throw new EASException(ErrorMessages.ERR_PROXY);
		case 449:
			throw new EASException(ErrorMessages.ERR_NEED_PROVISIONING);
		case 500:
			throw new EASException(ErrorMessages.ERR_INTERNAL_SERVER);
		case 501:
			throw new EASException(ErrorMessages.ERR_NOT_IMPLEMENTED);
		case 503:
			throw new EASException(ErrorMessages.ERR_UNAVAILABLE);
		case 507:
			throw new EASException(ErrorMessages.ERR_DISK_SPACE);
		default:
			throw new EASException(ErrorMessages.ERR_PROTOCOL);
		}
	}

	/** After abort() the failure is the disconnect itself and the call just returns. */
	private void handleIOException(IOException e) throws EASException {
		if (flgAbort) {
			log("aborted");
			return;
		}
		e.printStackTrace();
		if (e instanceof SocketTimeoutException) {
			throw new EASException(ErrorMessages.ERR_NOSIGNAL);
		}
		if (e instanceof SSLException) {
			// The setup screens offer to ignore SSL on the handshake's own message.
			throw new EASException(e.getMessage());
		}
		throw new EASException(ErrorMessages.ERR_IOEXCEPTION);
	}

	private void close() {
		HttpURLConnection con = conn;
		conn = null;
		if (con != null) {
			con.disconnect();
		}
	}

	/** The request vector holds byte values; a text character (code point) above 127 goes out as UTF-8. */
	private byte[] toBytes(Vector<String> vReq) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(vReq.size());
		int len = vReq.size();
		for (int i = 0; i < len; i++) {
			int value = Integer.parseInt(vReq.elementAt(i).trim());
			if (value > 127) {
				bos.write(new String(Character.toChars(value)).getBytes("UTF-8"));
			} else {
				bos.write(value);
			}
		}
		return bos.toByteArray();
	}

	private byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		try {
			while ((read = in.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		return bos.toByteArray();
	}

	/** The MIME body goes to the file MIMEParser reads; element 0 is the body it picks. */
	private Vector<String> parseMIME() throws EASException {
		Vector<String> vResp = new Vector<String>();
		if (sBodyData != null) {
			try {
				FileOutputStream fos = new FileOutputStream("/data/data/com.galmeren.eas.tabco.ui.activity/mimemail.txt");
				fos.write(sBodyData.getBytes("UTF-8"));
				fos.close();
			} catch (IOException e) {
				throw new EASException(ErrorMessages.ERR_ERROR);
			}
			String sBody = new MIMEParser().parseMessage(mimeParser);
			vResp.addElement(sBody == null ? NULL_STRING : sBody);
		}
		return vResp;
	}

	/** WBXML to the flat vector, with the tag names of CodePages. */
	Vector<String> decode(byte[] data) throws EASException {
		Vector<String> vResp = new Vector<String>();
		int[] pos = { 0 };
		try {
			pos[0]++; // version
			if (readInt(data, pos) == 0) { // public id as a string table index
				readInt(data, pos);
			}
			readInt(data, pos); // charset, UTF-8 here
			int tableLen = readInt(data, pos);
			int tableStart = pos[0];
			pos[0] += tableLen;

			int page = 0;
			int lastPage = 0;
			int lastToken = 0;
			while (pos[0] < data.length) {
				int token = data[pos[0]++] & 0xFF;
				String text = null;
				switch (token) {
				case 0x00: // SWITCH_PAGE
					page = data[pos[0]++] & 0xFF;
					break;
				case 0x01: // END
					break;
				case 0x02: // ENTITY
					text = String.valueOf((char) readInt(data, pos));
					break;
				case 0x03: // STR_I
					text = readString(data, pos[0]);
					pos[0] = end(data, pos[0]) + 1;
					break;
				case 0x83: // STR_T
					text = readString(data, tableStart + readInt(data, pos));
					break;
				case 0xC3: // OPAQUE
					int len = readInt(data, pos);
					text = new String(data, pos[0], len, "UTF-8");
					pos[0] += len;
					break;
				case 0x40: case 0x41: case 0x42: // EXT_I_0..2
					pos[0] = end(data, pos[0]) + 1;
					break;
				case 0x80: case 0x81: case 0x82: // EXT_T_0..2
				case 0x04: // LITERAL
					readInt(data, pos);
					break;
				case 0xC0: case 0xC1: case 0xC2: // EXT_0..2
					break;
				default: // a tag; attributes (bit 0x80) are not used by ActiveSync
					lastPage = page;
					lastToken = token & 0x3F;
					vResp.addElement(tagName(page, lastToken));
					break;
				}
				if (text != null) {
					vResp.addElement(text);
					if ((lastPage == 0x11 && lastToken == 0x0B) || (lastPage == 0x02 && lastToken == 0x36)) {
						sBodyData = text;
					}
				}
			}
		} catch (IOException e) {
			throw new EASException(ErrorMessages.ERR_ERROR);
		} catch (IndexOutOfBoundsException e) {
			throw new EASException(ErrorMessages.ERR_ERROR);
		}
		return vResp;
	}

	private String tagName(int page, int token) {
		String[][] tags = CodePages.instance().getCodePage(page);
		for (int i = 0; i < tags.length; i++) {
			if (Integer.parseInt(tags[i][1], 16) == token) {
				return tags[i][0];
			}
		}
		return NULL_STRING;
	}

	/** mb_u_int32: seven bits a byte, high bit set on all but the last. */
	private int readInt(byte[] data, int[] pos) {
		int value = 0;
		int b;
		do {
			b = data[pos[0]++] & 0xFF;
			value = (value << 7) | (b & 0x7F);
		} while ((b & 0x80) != 0);
		return value;
	}

	/** Index of the NUL that ends the string at start. */
	private int end(byte[] data, int start) {
		int end = start;
		while (data[end] != 0) {
			end++;
		}
		return end;
	}

	private String readString(byte[] data, int start) throws IOException {
		return new String(data, start, end(data, start) - start, "UTF-8");
	}

	public void log(String msg) {
		if (ENABLE_LOG) {
			Log.d("HttpConnection", msg);
		}
	}
}
