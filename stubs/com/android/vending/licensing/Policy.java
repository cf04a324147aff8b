// A stand-in for the old market licensing library's policy: only the licence answers the app reads.
package com.android.vending.licensing;

public interface Policy {

	enum LicenseResponse {
		LICENSED, NOT_LICENSED
	}
}
