/*
 * A stand-in for the Exchange ActiveSync server, which can't be had here: a plain HTTP server on
 * 127.0.0.1 for the requests that reach a server (OPTIONS, GetAttachment, SendMail, SmartReply,
 * SmartForward). Tests start it on a free port and set an account's server to
 * "127.0.0.1:" + getPort() with SSL off.
 */
package com.galmeren.eas.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;

public class ExchangeStandIn implements HttpHandler {

	public static final String VERSIONS = "2.0,2.1,2.5,12.0,12.1";
	public static final String COMMANDS = "Sync,SendMail,SmartForward,SmartReply,GetAttachment,GetHierarchy,"
			+ "CreateCollection,DeleteCollection,MoveCollection,FolderSync,FolderCreate,FolderDelete,"
			+ "FolderUpdate,MoveItems,GetItemEstimate,MeetingResponse,Search,Settings,Ping,ItemOperations,"
			+ "Provision,ResolveRecipients,ValidateCert";

	private HttpServer server;
	private final Hashtable<String, byte[]> attachments = new Hashtable<String, byte[]>();
	/** What the mail commands brought: {command, query, MIME text}. */
	private final Vector<String[]> sent = new Vector<String[]>();
	private String authorization = null;
	/** Milliseconds to wait before answering, so a client can run into its time-out. */
	public volatile int delay = 0;

	public ExchangeStandIn start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** With credentials set, a request without them is answered 401. */
	public void setCredentials(String domainUser, String password) {
		authorization = "Basic " + java.util.Base64.getEncoder().encodeToString((domainUser + ":" + password).getBytes());
	}

	public void putAttachment(String name, byte[] data) {
		attachments.put(name, data);
	}

	public Vector<String[]> getSent() {
		return sent;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			if (delay > 0) {
				Thread.sleep(delay);
			}
		} catch (InterruptedException e) {
		}
		byte[] body = readAll(ex.getRequestBody());
		String query = ex.getRequestURI().getRawQuery();
		String cmd = param(query, "Cmd");
		if (!ex.getRequestURI().getPath().equalsIgnoreCase("/Microsoft-Server-ActiveSync")) {
			answer(ex, 404, null);
		} else if (authorization != null && !authorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"127.0.0.1\"");
			answer(ex, 401, null);
		} else if (ex.getRequestMethod().equals("OPTIONS")) {
			ex.getResponseHeaders().add("MS-Server-ActiveSync", "8.3");
			ex.getResponseHeaders().add("MS-ASProtocolVersions", VERSIONS);
			ex.getResponseHeaders().add("MS-ASProtocolCommands", COMMANDS);
			answer(ex, 200, null);
		} else if (!ex.getRequestMethod().equals("POST") || cmd == null) {
			answer(ex, 400, null);
		} else if (cmd.equals("GetAttachment")) {
			byte[] data = attachments.get(param(query, "AttachmentName"));
			if (data == null) {
				answer(ex, 500, null);
			} else {
				ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
				answer(ex, 200, data);
			}
		} else if (cmd.equals("SendMail") || cmd.equals("SmartReply") || cmd.equals("SmartForward")) {
			sent.addElement(new String[] { cmd, query, new String(body, "UTF-8") });
			answer(ex, 200, null);
		} else {
			answer(ex, 501, null);
		}
	}

	private static String param(String query, String name) {
		if (query != null) {
			String[] parts = query.split("&");
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].startsWith(name + "=")) {
					return parts[i].substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	private static void answer(HttpExchange ex, int code, byte[] data) throws IOException {
		ex.sendResponseHeaders(code, data == null ? -1 : data.length);
		if (data != null) {
			OutputStream out = ex.getResponseBody();
			out.write(data);
			out.close();
		}
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bos.write(buffer, 0, read);
		}
		in.close();
		return bos.toByteArray();
	}
}
