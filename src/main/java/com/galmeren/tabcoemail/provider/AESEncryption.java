/*
 * Encrypts and decrypts strings and streams with a javax.crypto Cipher whose key and cipher live
 * in instance fields. Each public method fills these fields lazily through one of the init methods
 * when they are null. The string methods run the cipher over getBytes() and Base64-encode the
 * result, and reverse both steps on decryption. The stream methods wrap a caller's stream in a
 * CipherInputStream or CipherOutputStream, keyed by initnp() with the ivBytes IV. Because key and
 * cipher are shared, a later call that finds them set reuses whichever init ran last, until kill()
 * clears them.
 */
package com.galmeren.tabcoemail.provider;

import com.galmeren.eas.util.Base64;
import com.galmeren.eas.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryption  {

	public static long iniTime = 0;
	/**
	 * Shared by every mode: set by init(), initp() or initnp(), and null again after kill().
	 */
	private Key key;
	private Cipher cipher;
	private String encryptedValue;
	private String decryptedValue;
	private byte[] decordedValue;
	private byte[] decValue;
	private CipherInputStream cis = null;
	private CipherOutputStream cos = null;
	/**
	 * Set only by initnp(). The stream methods re-run initnp() while it is null, and kill() leaves
	 * it set.
	 */
	private IvParameterSpec ivSpec ;
	// 3DES key bytes (placeholder)
	byte[] iv = new byte[8];
    
	/**
	 * Sixteen bytes, the block size the AES/CTR cipher from initnp() needs for its IV; it is used
	 * only through ivSpec.
	 */
	byte[] ivBytes = new byte[]
			{0,1,2,3,0,1,2,3,0,0,0,0,0,0,0,1};
	// AES key bytes (placeholder)
	byte[] keyBytes = new byte[24];
    /**
     * Null input is returned as is. Otherwise init() runs lazily, and if key or cipher is still
     * null afterwards the plain input comes back unchanged. getBytes() here and new String() in
     * Decrypt both use the platform default charset, so both ends must share it.
     */
    public String Encrypt(String valueToEnc) {
        if(valueToEnc != null ){
            if (key == null || cipher == null) {
                    try {
                            init();
                    } catch (Exception e) {
                            e.printStackTrace();
                    }
            }

            if (key != null && cipher != null ) {
                    // Reset to empty so that an exception during encryption returns "" instead of
                    // a value left over from an earlier call.
                    encryptedValue = "";
                    try {
                            cipher.init(Cipher.ENCRYPT_MODE, key);
                            byte[] encValue = cipher.doFinal(valueToEnc
                                            .getBytes());
                            encryptedValue = Base64.encode(encValue, 0, encValue.length);
                    } catch (Exception e) {
                            e.printStackTrace();
                    }
                    return encryptedValue;
            }
            return valueToEnc;
        }
        else
            return valueToEnc;
    }
    
    public String Decrypt(String encryptedValue) {
            if(encryptedValue != null ){
                    if (key == null || cipher == null) {
                            try {
                                    init();
                            } catch (Exception e) {
                                    e.printStackTrace();
                            }
                    }
                    
                    // Unlike Encrypt, decryption is gated on the global flag; with the flag off,
                    // the input is returned unchanged.
                    if(StringUtil.bEnableEcryption){
                        decryptedValue = null;
                        try {
                                cipher.init(Cipher.DECRYPT_MODE, key);
                                decordedValue = Base64.decode(encryptedValue);
                                decValue = cipher.doFinal(decordedValue);
                                decryptedValue = new String(decValue);
                        } catch(IOException e){
                            return encryptedValue;
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                        return decryptedValue;
                    }
                    else
                    return encryptedValue;
            }
            else
                    return encryptedValue;
    }
    
    /**
     * Builds the key from a fixed Base64 literal and the cipher from a Base64-encoded algorithm
     * name, decoding both on every call. It is used by Encrypt, Decrypt, Decryptp and the
     * OutputStream overload of fisDecrypt.
     */
    public void init() throws Exception 
    {
    	key = new SecretKeySpec(Base64.decode("VGofs0ulXHTfP3LtwDKudf=="),
				new String(Base64.decode("QUVT")));
	    cipher = Cipher.getInstance(new String(Base64.decode("QUVT")));
    }
    
    /**
     * Same as init() but with a different key literal; only Encryptp calls it.
     */
    public void initp() throws Exception 
    {
    	key = new SecretKeySpec(Base64.decode("VGurd3ukITItQ5TglEsvmM=="),
				new String(Base64.decode("QUVT")));
	    cipher = Cipher.getInstance(new String(Base64.decode("QUVT")));
    }

    
    public void initDes() throws Exception 
    {    	
    	key = new SecretKeySpec(iv,"3DES");
	    cipher = Cipher.getInstance("3DES");
    }
    
    public void initnp() throws Exception 
    {
		   
    	   ivSpec = new IvParameterSpec(ivBytes);
		   // Requests the BC provider by name. If that provider is not installed, getInstance
		   // throws, the caller prints the trace, and key and cipher keep their previous values.
		   cipher = Cipher.getInstance("AES/CTR/NoPadding","BC");
	    
	    key = new SecretKeySpec(keyBytes,
			new String(Base64.decode("QUVT")));	    
    }
    

    public String Encryptp(String valueToEnc) {
    	// Returns the input unchanged when the global flag is off; otherwise behaves like Encrypt,
    	// but keys itself lazily through initp().
    	if(StringUtil. bEnableEcryption)
    	{
    		if(valueToEnc != null ){
    			if (key == null || cipher == null) {
    				try {
    					initp();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    			
    			if (key != null && cipher != null ) {
    				encryptedValue = "";
    				try {
    					cipher.init(Cipher.ENCRYPT_MODE, key);
    					byte[] encValue = cipher.doFinal(valueToEnc
    							.getBytes());
    					encryptedValue = Base64.encode(encValue, 0, encValue.length);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				return encryptedValue;
    			}
    			return valueToEnc;
    		}
    		else
    			return valueToEnc;
    	}
    	else
    		return valueToEnc;
	}

    public String Decryptp(String encryptedValue) {
    	if(encryptedValue != null ){
			// A fresh instance is keyed here by init(), not initp(). Decrypting Encryptp output
			// therefore needs an instance already keyed by initp(), for example one that ran
			// Encryptp first. Unlike Decrypt, this method ignores the global flag.
			if (key == null || cipher == null) {
				try {
					init();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			{
				decryptedValue = null;
				try {
					cipher.init(Cipher.DECRYPT_MODE, key);
					decordedValue = Base64.decode(encryptedValue);
					decValue = cipher.doFinal(decordedValue);
					decryptedValue = new String(decValue);
				} catch(IOException e){
					return encryptedValue;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return decryptedValue;
			}
		}
		else
			return encryptedValue;
	}
    
    /**
     * Clears key, cipher and the cached values so the next call re-runs an init method; ivSpec and
     * the stored streams are kept.
     */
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
   	 * Returns a stream that encrypts whatever is written to it into fos; closing it finishes the
   	 * cipher and closes fos. The stream is also kept in the cos field. Only key and IV errors are
   	 * caught; other exceptions propagate.
   	 */
   	public CipherOutputStream fisEncrypt(OutputStream fos)
   	{
   		if ((key == null || cipher == null || ivSpec == null)) 
   		{
   			try {
   				initnp();
   			} catch (Exception e) {
   				e.printStackTrace();
   			}
   		}
   		
   		try {
			cipher.init(Cipher.ENCRYPT_MODE, key,ivSpec);
			cos = new CipherOutputStream(fos,cipher);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
   		return cos;
   	}
   	
   	/**
   	 * Same as fisEncrypt but holds the stream in a local variable, so a key or IV error returns
   	 * null.
   	 */
   	public OutputStream fosEncrypt(OutputStream fos)
   	{
   		if ((key == null || cipher == null || ivSpec == null)) 
   		{
   			try {
   				initnp();
   			} catch (Exception e) {
   				e.printStackTrace();
   			}
   		}
   		
   		OutputStream cos = null;
   		try {
			cipher.init(Cipher.ENCRYPT_MODE, key,ivSpec);
			cos = new CipherOutputStream(fos,cipher);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
   		return cos;
   	}
   	
   	  /**
   	   * Reading from the returned stream yields fis decrypted with the same key and IV as
   	   * fisEncrypt, so it inverts streams written by fisEncrypt or fosEncrypt.
   	   */
   	  public CipherInputStream fisDecrypt(InputStream fis)
   	    {
   			if ((key == null || cipher == null || ivSpec == null)) 
   			{
   				try {
   					initnp();
   				} catch (Exception e) {
   					e.printStackTrace();
   				}
   			}
   	        try {
				cipher.init(Cipher.DECRYPT_MODE, key,ivSpec);
				cis = new CipherInputStream(fis,cipher);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}
	        return cis;
	    }
	   	/**
	   	 * Decrypts bytes written to the returned stream into fos, keyed by init() with no IV. It
	   	 * checks only key and cipher, so after a stream method has run it reuses the key and
	   	 * cipher that initnp() left behind.
	   	 */
	   	public OutputStream fisDecrypt(OutputStream fos)
	   	{
	   		if ((key == null || cipher == null )) 
	   		{
	   			try {
	   				init();
	   			} catch (Exception e) {
	   				e.printStackTrace();
	   			}
	   		}
	   		
	   		try {
				cipher.init(Cipher.DECRYPT_MODE, key);
				cos = new CipherOutputStream(fos,cipher);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			}
	   		return cos;
	   	}
}
