/*
 * Hash helpers: MD5 digests rendered as lowercase hex, uppercase hex or Base64, and SHA-256
 * rendered as uppercase hex. LoginApi uses toMd5 on the signing certificate and bin2hex on the
 * sign input.
 */
package com.draberen.gamesdk.login;

import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5
{
    public static String toMd5Upper(byte[] bytes)
    {
        return toMd5(bytes).toUpperCase();
    }

    public static String toMd5(byte[] bytes)
    {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(bytes);
            byte[] messageDigest = algorithm.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte element : messageDigest) {
            	// A single-digit value gets a leading zero so each byte gives exactly two hex
            	// characters; 0x0A becomes 0a, not a.
            	String str = Integer.toHexString(0xFF & element);
            	if(str.length() == 1){
            		hexString.append("0").append(Integer.toHexString(0xFF & element));
            	}else{
            		hexString.append(Integer.toHexString(0xFF & element));
            	}
                
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException nsae) {
            throw new RuntimeException(nsae);
        }
    }
    
    private static String toHex(byte[] data)
    {
    	StringBuilder hexString = new StringBuilder();
    	for (byte element : data) {
        	String str = Integer.toHexString(0xFF & element);
        	if(str.length() == 1){
        		hexString.append("0").append(Integer.toHexString(0xFF & element));
        	}else{
        		hexString.append(Integer.toHexString(0xFF & element));
        	}
        }
    	return hexString.toString();
    }
    public static String md5Base64(byte[] bytes) {
    	try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(bytes);
			// NO_WRAP keeps the Base64 text on one line; a 16-byte MD5 digest encodes to 24
			// characters.
			return new String(Base64.encode(algorithm.digest(), Base64.NO_WRAP));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
    
    private static byte[] sha256(String data) {
    	
        MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("SHA-256");
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        messageDigest.reset();
        // getBytes uses the platform default charset.
        return messageDigest.digest(data.getBytes());
    }
     
    public static String bin2hex(String data) {
        byte[] digest = sha256(data);
        // BigInteger drops leading zero bytes, so padding with zeros to twice the digest length
        // (64 for SHA-256) restores them; %X makes the hex uppercase.
        return String.format("%0" + (digest.length * 2) + "X", new BigInteger(1, digest));
    }
	
}
