/*
 * Encrypts and decrypts byte arrays using the same key literal and algorithm name as
 * AESEncryption.init(), and stores the ciphertext as Base64 text bytes. Encrypt and Decrypt each
 * call init() first when key or cipher is null, and kill() clears both so the next call rebuilds
 * them. Decryption runs only while StringUtil.bEnableEcryption is set; encryption ignores the
 * flag.
 */
package com.galmeren.tabcoemail.provider;

import com.android.vending.licensing.util.Base64;
import com.galmeren.eas.util.StringUtil;

import java.io.IOException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NativeEncrypt  {

	public static long iniTime = 0;
	private Key key;
	private Cipher cipher;
	private String encryptedValue;
	private static byte[] decryptedValue;
	byte[] decordedValue;
	byte[] decValue;

    /**
     * Returns the Base64 text of the ciphertext as default-charset bytes. Null input, or an init
     * that left key or cipher null, returns the input unchanged.
     */
    public byte[] Encrypt(byte[] valueToEnc) {
            if (key == null || cipher == null) {
                    try {
                            init();
                    } catch (Exception e) {
                            e.printStackTrace();
                    }
            }
            if (key != null && cipher != null && valueToEnc != null) {
                    try {
                            cipher.init(Cipher.ENCRYPT_MODE, key);
                            byte[] encValue = cipher.doFinal(valueToEnc);
                            encryptedValue = Base64.encode(encValue);
                    } catch (Exception e) {                    	
                            e.printStackTrace();
                    }
                    return encryptedValue.getBytes();
            }
            return valueToEnc;
    }
    
    public byte[] Decrypt(byte[] encryptedValue) {
            if (key == null || cipher == null) {
                    try {
                            init();
                    } catch (Exception e) {
                            e.printStackTrace();
                    }
            }
            
            // The input must be Base64 text such as Encrypt produces. Any decode or cipher failure
            // returns null rather than the input.
            if(encryptedValue != null && StringUtil.bEnableEcryption){
            decryptedValue = null;
                    
                    try {
                            cipher.init(Cipher.DECRYPT_MODE, key);
                            decordedValue = Base64.decode(encryptedValue);
                            decValue = cipher.doFinal(decordedValue);
                    } catch (Exception e) {
                            decValue = null;
                            e.printStackTrace();
                    }
                    return decValue; 
            }
            else
                    return encryptedValue;
    }
    
    public void init() throws Exception 
    {
    	generateKey();
	    cipher = Cipher.getInstance(new String(Base64.decode("QUVT")));
    }
    
    public void kill()
	{
    	key = null;
    	cipher = null;
    	decryptedValue = null;
    	encryptedValue = null;
    	decordedValue = null; 
    	decValue = null; 
	}

    /**
     * Decodes the key literal with the eas Base64 class, while the data in Encrypt and Decrypt
     * goes through the licensing Base64 class.
     */
    private void generateKey() throws IOException 
    {
        if(key != null)
		{
			key = null;
		}
    	key = new SecretKeySpec(com.galmeren.eas.util.Base64.decode("VGofs0ulXHTfP3LtwDKudf=="),
				new String(com.galmeren.eas.util.Base64.decode("QUVT")));
    }
}
