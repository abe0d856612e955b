/*
 * Encrypts and decrypts strings in two modes chosen by the overWriteKey flag. By default each call
 * is delegated by reflection to static methods of a bridge class whose name comes from
 * Customize.makeClassName; the static initializer resolves them and calls Ix once, and any failure
 * there throws RuntimeException so class initialization fails. With overWriteKey true the work is
 * done locally with AES/ECB/PKCS5Padding under a key that is the MD5 digest of BASE_KEY, and
 * ciphertext travels as Base64 text. Delegated calls rethrow reflective errors as
 * RuntimeException, while local cipher errors are logged and give null.
 */
package jp.co.galsalia.WifiConnect;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import net.iharder.Base64;

public class CryptUtil {
	/**
	 * Resolved once in the static block and shared by every call; they are invoked with a null
	 * target, as static methods.
	 */
	private static Method initMethod;
	private static Method encryptMethod;
	private static Method decryptMethod;
	private static Method enckeyMethod;

	/**
	 * Used only on the local overWriteKey path; its MD5 digest gives the 16-byte AES key, so
	 * encrypt and decrypt in that mode must derive it the same way.
	 */
	private final static String BASE_KEY = "Acme Connector";

	static {
		Class<?> bridgeFuncs = null;
        try {
        	// A missing bridge class stops initialization here instead of failing later on first
        	// use.
        	bridgeFuncs = Class.forName(Customize.makeClassName("BridgeFuncs"));
        } catch (ClassNotFoundException e) {
        	DebugLog.err(CryptUtil.class, "static,ClassNotFoundException="+e);
        	throw new RuntimeException(e);
        } catch (SecurityException e) {
        	DebugLog.err(CryptUtil.class, "static,SecurityException="+e);
        	throw new RuntimeException(e);
        }
        try {
			// Each method is looked up with exact parameter types: Ix takes none, the others one
			// String.
			initMethod  = bridgeFuncs.getMethod("Ix");
			encryptMethod = bridgeFuncs.getMethod("Ex", String.class);
			decryptMethod = bridgeFuncs.getMethod("Dx", String.class);
			enckeyMethod = bridgeFuncs.getMethod("Kx", String.class);
		} catch (SecurityException e) {
			DebugLog.err(CryptUtil.class, "static,SecurityException="+e);
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			DebugLog.err(CryptUtil.class, "static,NoSuchMethodException="+e);
			throw new RuntimeException(e);
		}
        try {
			initMethod.invoke(null);
		} catch (IllegalArgumentException e) {
			DebugLog.err(CryptUtil.class, "static,IllegalArgumentException="+e);
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			DebugLog.err(CryptUtil.class, "static,IllegalAccessException="+e);
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			DebugLog.err(CryptUtil.class, "static,InvocationTargetException="+e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * 復号化
	 * @return 復号化したStringデータ
	 */
	public static String decrypt(final String encryptString) {
		// Uses the bridge path.
		return decrypt(encryptString,false);
	}

	/**
	 * 復号化
	 * @return 復号化したStringデータ
	 */
	public static String decrypt(final String encryptString, final boolean overWriteKey) {
		// Empty input returns null; a null input throws NullPointerException from length().
		if (encryptString.length() <= 0) {
			return null;
		}

		if (!overWriteKey) {
			//復号化
			try {
				// The bridge result is cast to String, and reflective failures are rethrown
				// wrapped, unlike on the local path below.
				return (String) decryptMethod.invoke(null, encryptString);
			} catch (IllegalArgumentException e) {
				DebugLog.err(CryptUtil.class, "decrypt,IllegalArgumentException="+e);
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				DebugLog.err(CryptUtil.class, "decrypt,IllegalAccessException="+e);
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				DebugLog.err(CryptUtil.class, "decrypt,InvocationTargetException="+e);
				throw new RuntimeException(e);
			}
		}

		String resultValue = null;
		//復号化
		try {
			// Must match encrypt exactly: MD5 over BASE_KEY in the platform default charset.
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(BASE_KEY.getBytes());//パスワードを与える
			SecretKeySpec skeySpec = new SecretKeySpec(messageDigest.digest(), "AES");
			// 暗号化オブジェクト生成
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// 復号化モードでオブジェクト初期化
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			//復号化
			byte[] decryptValue = cipher.doFinal(Base64.decode(encryptString));

			//復号化されたStringに変換
			resultValue = new String(decryptValue);
		} catch (NoSuchAlgorithmException e) {
			// Cipher or Base64 failures, such as decoded data that is not a multiple of 16 bytes
			// or bad padding, are logged and leave resultValue null.
			DebugLog.err(CryptUtil.class, "decrypt,NoSuchAlgorithmException="+e);
		} catch (InvalidKeyException e) {
			DebugLog.err(CryptUtil.class, "decrypt,InvalidKeyException="+e);
		} catch (IllegalBlockSizeException e) {
			DebugLog.err(CryptUtil.class, "decrypt,IllegalBlockSizeException="+e);
		} catch (NoSuchPaddingException e) {
			DebugLog.err(CryptUtil.class, "decrypt,NoSuchPaddingException="+e);
		} catch (BadPaddingException e) {
			DebugLog.err(CryptUtil.class, "decrypt,BadPaddingException="+e);
		} catch (IOException ee) {
			DebugLog.err(CryptUtil.class, "decrypt,IOException="+ee);

		}
		return resultValue;
	}

	/**
	 * Only a bridge path exists: empty input gives null, anything else goes to Kx, and reflective
	 * failures are rethrown wrapped.
	 */
	public static String enckey(final String key) {
		if (key.length() <= 0) {
			return null;
		}

		//暗号化
		try {
			return (String) enckeyMethod.invoke(null, key);
		} catch (IllegalArgumentException e) {
			DebugLog.err(CryptUtil.class, "enckey,IllegalArgumentException="+e);
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			DebugLog.err(CryptUtil.class, "enckey,IllegalAccessException="+e);
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			DebugLog.err(CryptUtil.class, "enckey,InvocationTargetException="+e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * 暗号化
	 * @return 暗号化したStringデータ
	 */
	public static String encrypt(final String nomalString) {
		// Uses the bridge path.
		return encrypt(nomalString,false);
	}

	/**
	 * 暗号化
	 * @return 暗号化したStringデータ
	 */
	public static String encrypt(final String nomalString, final boolean overWriteKey) {
		// Stays null when a local cipher step throws, so callers get null both for empty input and
		// for local failures.
		String resultString = null;
		if (nomalString.length() <= 0) {
			return null;
		}

		if (!overWriteKey) {
			//暗号化
			try {
				return (String) encryptMethod.invoke(null, nomalString);
			} catch (IllegalArgumentException e) {
				DebugLog.err(CryptUtil.class, "encrypt,IllegalArgumentException="+e);
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				DebugLog.err(CryptUtil.class, "encrypt,IllegalAccessException="+e);
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				DebugLog.err(CryptUtil.class, "encrypt,InvocationTargetException="+e);
				throw new RuntimeException(e);
			}
		}

		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(BASE_KEY.getBytes());//パスワードを与える
			SecretKeySpec skeySpec = new SecretKeySpec(messageDigest.digest(), "AES");
			// PKCS5 padding adds 1 to 16 bytes, so a 3-byte input such as "abc" becomes one
			// 16-byte block and 24 Base64 characters, while a 16-byte input becomes two blocks and
			// 44 characters.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// 暗号化モードで初期化
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			//暗号化
			byte[] encryptValue = cipher.doFinal(nomalString.getBytes());
			//暗号化された文字列をBase64エンコード
			resultString = Base64.encodeBytes(encryptValue);
		} catch (NoSuchAlgorithmException e) {
			DebugLog.err(CryptUtil.class, "encrypt,NoSuchAlgorithmException="+e);
		} catch (InvalidKeyException e) {
			DebugLog.err(CryptUtil.class, "encrypt,InvalidKeyException="+e);
		} catch (IllegalBlockSizeException e) {
			DebugLog.err(CryptUtil.class, "encrypt,IllegalBlockSizeException="+e);
		} catch (NoSuchPaddingException e) {
			DebugLog.err(CryptUtil.class, "encrypt,NoSuchPaddingException="+e);
		} catch (BadPaddingException e) {
			DebugLog.err(CryptUtil.class, "encrypt,BadPaddingException="+e);
		}

		return resultString;
	}
}
