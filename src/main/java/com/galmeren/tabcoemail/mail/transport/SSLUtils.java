/*
 * Hands out one lazily created SSL socket factory per mode, secure or insecure, and reuses it on
 * later calls. The method is synchronized on the class, so concurrent first calls build each
 * factory only once.
 */
package com.galmeren.tabcoemail.mail.transport;

import android.net.SSLCertificateSocketFactory;

import javax.net.ssl.SSLSocketFactory;

/*
 * Provides cached ssl socket factories, either secure or insecure (no certificate checks)
 */
public class SSLUtils {
	private static SSLSocketFactory sInsecureFactory;
    private static SSLSocketFactory sSecureFactory;
    
    public static final synchronized SSLSocketFactory getSSLSocketFactory(
            boolean insecure) {
        final SSLSocketFactory factory;
        if (insecure) {
            if (sInsecureFactory == null) {
                // For both factories, 0 means no handshake timeout and null means no session
                // cache.
                sInsecureFactory = SSLCertificateSocketFactory.getInsecure(0, null);
            }
            factory = sInsecureFactory;
        } else {
            if (sSecureFactory == null) {
                sSecureFactory = SSLCertificateSocketFactory.getDefault(0, null);
            }
            
            factory = sSecureFactory;
        }
        return factory;
    }
}
