// A stand-in for the maker's licence/MDM/billing server, which can't be had: it refuses every check.
package com.galmeren.eas.sync;

public class VendorServer {
	private static VendorServer instance = null;

	public static VendorServer instance() {
		if (instance == null)
			instance = new VendorServer();
		return instance;
	}

	/** Licence check: the device is always refused (read as not licensed). */
	public String deviceCheck(String userId) {
		return "OK|Success|Disabled|AuthFailed|";
	}

	/** Billing check: never paid. */
	public String deviceBillingCheck(short purchased) {
		return "Failed|Unpaid|";
	}

	/** Group membership check: always refused. */
	public String groupmemberCheck(String phone, String deviceId, String carrier) {
		return "Failed|Not a group member|";
	}
}
