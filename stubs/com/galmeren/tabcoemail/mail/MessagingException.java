// A stand-in for the embedded POP/IMAP mail module's messaging error, which is not in this build.
package com.galmeren.tabcoemail.mail;

public class MessagingException extends Exception {
	private static final long serialVersionUID = 1L;

	public MessagingException(String message) {
		super(message);
	}
}
