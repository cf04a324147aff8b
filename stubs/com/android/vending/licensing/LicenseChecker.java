// A stand-in for the old market licensing library's checker (the market's licence service can't be had).
// The app never builds one or runs a check with it; it only releases it.
package com.android.vending.licensing;

public class LicenseChecker {

	public synchronized void onDestroy() {
	}
}
