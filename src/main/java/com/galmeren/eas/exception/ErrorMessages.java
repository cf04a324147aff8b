package com.galmeren.eas.exception;

/**
 * Interface containing the constants which represents EAS related error
 * messages.
 * 
 *
 */
public interface ErrorMessages {

    /** Unavailable */
    String ERR_UNAVAILABLE = "Service Unavailable";

    /** Internal server error */
    String ERR_INTERNAL_SERVER = "Unexpected error";

    /** No network available */
    String ERR_NO_NETWORK = "Network not available, Try again later";

    /** Unauthorized server error */
    String ERR_UNAUTHORIZED = "Authorization failure, Invalid Credentials";

    /** Resource moved temporary to any other location. */
    String ERR_MOV_TEMP = "Moved temporarily";

    /** Forbidden */
    String ERR_FORBIDDEN = "Synchronization not enabled";

    /** Not implemented */
    String ERR_NOT_IMPLEMENTED = "Unable to authenticate the user, please check account settings";

    /** Bad request */
    String ERR_BAD_REQUEST = "Invalid request";

    /** Not found */
    String ERR_NOT_FOUND = "URI not found";

    /** Need device provisioning */
    String ERR_NEED_PROVISIONING = "Device Provisioning required";

    /** Proxy error */
    String ERR_PROXY = "Proxy Error";

    /** Server error */
    String ERR_ERROR = "Error processing the response";

    /** Mailbox full */
    String ERR_DISK_SPACE = "The user's mailbox is full";

    /** Protocol error */
    String ERR_PROTOCOL = "Protocol error, please try again later";

    /** Sync Key Mismatch */
    String ERR_SYNCKEY_MISMATCH = "Synchronization key mismatch or invalid synchronization key";

    /** No response from server */
    String ERR_NOSIGNAL = "No response from server, try again later";
    /** Sync protocol version does not support */
    String UNSUPPORTED_PROT_VERSION = "Client does not support the protocol version";

    /** Cancelled */
    String CANCELLED = "Message Send Cancelled";
    
    /** Response Time Out exception. */
    String ERR_RESPONSE_TIMEOUT = "Server not available. Try again later";

    /** Certificate Exception */
    String ERR_SECURITYEXCEPTION = "Certificate failed verification, make "
            + "sure the Root Certificate is Installed & Enabled on the "
            + "device or Check if the SSL settings are correct";

    /** Error out of memory */
    String ERR_OOM = "Device is running Out of Memory, remove some "
            + "of the attachments and try again";

    /** IO Exceptoin */
    String ERR_IOEXCEPTION = "Unable to connect please check your account "
            + "details or try again later";

    /** Error message for parsing null as integer */
    String ERR_PARSE_NULL = "unable to parse 'null' as integer";

}
