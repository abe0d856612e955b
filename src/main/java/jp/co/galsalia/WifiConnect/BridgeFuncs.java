package jp.co.galsalia.WifiConnect;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.iharder.Base64;

/**
 * Encryption of what the app stores itself, loaded by CryptUtil through reflection: Ex/Dx turn a
 * value into Base64 text and back, Kx gives the stored name of a preference key.
 */
public class BridgeFuncs {
	private static SecretKeySpec key;

	static {
		Ix();
	}

	public static void Ix() {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			key = new SecretKeySpec(digest.digest("jp.co.galsalia.WifiConnect.BridgeFuncs".getBytes("UTF-8")), 0, 16, "AES");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String Ex(String value) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeBytes(cipher.doFinal(value.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Text that this class did not make is handed back as it is. */
	public static String Dx(String value) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.decode(value)), "UTF-8");
		} catch (Exception e) {
			DebugLog.err(BridgeFuncs.class, "Dx," + e);
			return value;
		}
	}

	/** Keeps the name's prefix up to its first '_' (userid_, password_), which WifiConnectPrefAp matches on. */
	public static String Kx(String name) {
		int prefix = name.indexOf('_') + 1;
		return name.substring(0, prefix) + Ex(name.substring(prefix));
	}
}
