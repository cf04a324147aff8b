// A stand-in for the old market licensing library's device limiter, which GalmerenDeviceLimiter implements.
package com.android.vending.licensing;

public interface DeviceLimiter {

	Policy.LicenseResponse isDeviceAllowed(String userId);
}
