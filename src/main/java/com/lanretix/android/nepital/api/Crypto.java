/*
 * AES-encrypts text into uppercase hex and decrypts either hex or raw bytes back into text. The
 * key is the default-charset bytes of a string, so it must encode to 16, 24 or 32 bytes or cipher
 * init fails. toHex and toByte convert between bytes and two-character pairs, and sneakyThrow lets
 * the decrypt methods rethrow checked cipher errors without declaring them.
 */
package com.lanretix.android.nepital.api;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

//暗号化クラス
public class Crypto {

	private static final String HEX = "0123456789ABCDEF";
	private static final String AES = "AES";
	
	// 暗号化
	public static String encrypt(String decryptionKey, String sourceText) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, NoSuchPaddingException, IllegalBlockSizeException {		

		// Both plaintext and key use the platform default charset, and decrypt relies on the same
		// default to rebuild the text.
		byte[] sourceBytes = sourceText.getBytes();
		byte[] keyBytes = decryptionKey.getBytes();
		SecretKeySpec key = new SecretKeySpec(keyBytes, AES);
		
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.ENCRYPT_MODE, key);	
		byte[] encrypted = cipher.doFinal(sourceBytes);
		
		String returnStr = toHex(encrypted);
		
		return returnStr;
	}

	// 復号化
	public static String decrypt( String decryptionKey, String sourceText ) {

		byte[] sourceBytes = toByte(sourceText);
		byte[] keyBytes = decryptionKey.getBytes();
		SecretKeySpec key = new SecretKeySpec(keyBytes, AES);

		Cipher cipher;
		byte[] decrypted;
		try {
			cipher = Cipher.getInstance(AES);
			cipher.init(Cipher.DECRYPT_MODE, key);
			decrypted = cipher.doFinal(sourceBytes);
		}
		catch (Exception e) {
			// sneakyThrow always throws, and the `throw` on its return value only satisfies the
			// compiler's definite-return check.
			throw Crypto.<RuntimeException>sneakyThrow(e);
		}

		String returnStr = new String(decrypted);

		return returnStr;
	}

	// 復号化
	public static String decrypt( String decryptionKey, byte[] sourceBytes ) {

		byte[] keyBytes = decryptionKey.getBytes();
		SecretKeySpec key = new SecretKeySpec(keyBytes, AES);

		Cipher cipher;
		byte[] decrypted;
		try {
			cipher = Cipher.getInstance(AES);
			cipher.init(Cipher.DECRYPT_MODE, key);
			decrypted = cipher.doFinal(sourceBytes);
		}
		catch (Exception e) {
			throw Crypto.<RuntimeException>sneakyThrow(e);
		}

		String returnStr = new String(decrypted);

		return returnStr;
	}
	

	// -----------------------------------------------
	// toHexString
	// -----------------------------------------------
	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}

	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	/**
	 * An odd-length input drops its last character, so "0A1" gives one byte {0x0A}. A non-hex pair
	 * throws NumberFormatException.
	 */
	public static byte[] toByte(String hexString) {

		int len = hexString.length() / 2;
		byte[] result = new byte[len];

		for (int i = 0; i < len; i++) {
			String pair = hexString.substring(2 * i, 2 * i + 2);
			Integer num = Integer.valueOf(pair, 16);
			// byteValue keeps the low eight bits, so "FF" (255) becomes -1.
			result[i] = num.byteValue();
		}
		return result;
	}

	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		// The buffer is sized for exactly two hex digits per byte.
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private static void appendHex(StringBuffer sb, byte b) {
		// Masking after the shift undoes sign extension, so for -1 (0xFF) the shift gives -1 and
		// the mask gives 15, producing "FF".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}	

	// rethrows the original exception unchanged, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
