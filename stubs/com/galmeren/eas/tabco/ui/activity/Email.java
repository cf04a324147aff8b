// A stand-in for the embedded POP/IMAP mail module's application class, which is not in this build: with no mail
// accounts there are no mail services to turn on or off.
package com.galmeren.eas.tabco.ui.activity;

import android.content.Context;

public class Email {

	public static void setServicesEnabled(Context context) {
	}
}
