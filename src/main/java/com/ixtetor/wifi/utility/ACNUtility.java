/*
 * Static helpers map RSSI to a signal level, do Triple DES with Base64 text, format and parse
 * times in one shared pattern, and tidy path and MAC strings. Decrypt, encrypt and date-parse
 * errors are caught, logged through ACNLog and returned as null or -1.
 */
package com.ixtetor.wifi.utility;

import android.text.TextUtils;

import org.apache.commons.codec.binary.Base64;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ACNUtility {
	final private static String TAG = "ACNUtility";
	/*
	 * min and max signal strength used for level calculation
	 */
	private final static   int MIN_RSSI = -100;
	private final static   int MAX_RSSI = -55;
    
	/**
	 * Shared by getCurrentTime, toDate and toDateLong, so a string from getCurrentTime parses back
	 * with the other two; Z is a numeric zone offset.
	 */
	private final static String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss Z";

	public static int calculateSignalLevel(int rssi, int numLevels) {
		if (rssi <= MIN_RSSI)
			return 0;
		else if (rssi >= MAX_RSSI)
			return numLevels - 1;
		else {
			int inputRange = (MAX_RSSI - MIN_RSSI);
			int outputRange = (numLevels - 1);
			// Both divisions are integer: with numLevels 5, rssi -80 gives 45/4 = 11 per level,
			// then 20/11 = 1.
			return (rssi - MIN_RSSI) / (inputRange / outputRange);
		}
	}

	public static String decrypteUseBase643DES(String encryptedMessage,String macKey,String iv){

		String ret = null;
		if(encryptedMessage == null){
			ACNLog.d(TAG,"secretText is null");
			return ret;
		}else if(macKey == null){
			ACNLog.d(TAG,"keyStr is null");
			return ret;
		}else if(iv == null){
			ACNLog.d(TAG,"ivStr is null");
			return ret;
		}

		byte []ecryptedData =  Base64.decodeBase64(encryptedMessage.getBytes());

		if(ecryptedData != null){
			try{
				// Key and IV are the strings' bytes in the platform charset; a key or IV of the
				// wrong length makes init throw, which the catch turns into null.
				byte []decryKey = macKey.getBytes();
				SecretKeySpec secretKey = new SecretKeySpec(decryKey, "DESede");
				IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
				Cipher cipherDecrypt = Cipher.getInstance("DESede/CBC/PKCS5Padding");
				cipherDecrypt.init(Cipher.DECRYPT_MODE, secretKey,ivSpec);

				// A wrong key or corrupted input surfaces as an exception here and is also
				// returned as null.
				byte[] decryptedTextBytes = cipherDecrypt.doFinal(ecryptedData);
				ret =  new String(decryptedTextBytes);
			}catch(Exception e){
				ACNLog.d(TAG,"Failed to do 3DES decrypt");
				ACNLog.d(TAG,e);
				ret = null;
			}
		}
		return ret;
	}

	public static String encryptUse3DESBase64(String srcStr,String macKey,String iv){

		String ret = null;
		byte[] encryptedTextBytes; 

		if(srcStr == null){
			ACNLog.d(TAG,"plainText is null");
			return ret;
		}else if(macKey == null){
			ACNLog.d(TAG,"keyStr is null");
			return ret;
		}else if(iv == null){
			ACNLog.d(TAG,"ivStr is null");
			return ret;
		}

		try{
			byte []encryKey = macKey.getBytes();

			SecretKeySpec secretKey = new SecretKeySpec(encryKey, "DESede");
			IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
			Cipher cipherEncrypt = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			cipherEncrypt.init(Cipher.ENCRYPT_MODE, secretKey,ivSpec);  
			encryptedTextBytes = cipherEncrypt.doFinal(srcStr.getBytes()); 
		}catch(Exception e){
			e.printStackTrace();	
			ACNLog.d(TAG,"Failed to do 3DES encrypt with message: " + e.toString());
			ACNLog.d(TAG,e);
			return ret;
		}
		// The ciphertext is returned as Base64 text, which decrypteUseBase643DES reads back with
		// the same key and IV.
		ret = new Base64().encodeToString(encryptedTextBytes);

		return ret;
	}

	public static String getCurrentTime() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
		return sdf.format(cal.getTime());
	}

	public static String getFileNameFromPath(String path){
		String ret = null;
		if(isStringEmptyOrNull(path)){
			ACNLog.d(TAG,"path is null");
			return ret;
		}
		String []array = path.split("/");
		// Takes the text after the last slash: "a/b/c.txt" gives "c.txt"; split drops trailing
		// empty parts, so "a/b/" gives "b".
		ret = array[array.length-1];
		return ret;
	}

	public static boolean isStringEmptyOrNull(String srcString){
		// Only null and length zero count; a string of spaces is not empty.
		return (srcString == null) ? true : (srcString.length() == 0);
	}

	public static Date toDate(String date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT);
		Date d = null;
		try {
			d = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			ACNLog.e(TAG, "Error date format");	
		}

		return d; 
	}

	public static long toDateLong(String date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT);
		Date d = null;
		try {
			d = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			ACNLog.e(TAG, "Error date format");	
			// -1 marks a parse failure here, while toDate returns null in the same case.
			return -1;
		}

		return d.getTime();
	}
	
	public static String trimMAC(String mac) {
		if (TextUtils.isEmpty(mac))
			return null;
		// Strips colon and dash separators and upper-cases, so "aa:bb-cc" becomes "AABBCC"; null
		// or empty input gives null.
		return mac.replace(":", "").replace("-", "").toUpperCase();
	}

}
