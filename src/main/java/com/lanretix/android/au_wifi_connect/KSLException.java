/*
 * Unchecked exception carrying a KSL status code, with a fixed English message chosen from that
 * code. KSL throws it for each nonzero status it gets back, and callers can read the code through
 * getErrorCode to compare with the ERR_ constants.
 */
package com.lanretix.android.au_wifi_connect;

public class KSLException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes run from 1 to 33 without gaps; KSL treats 0 as success, so it never throws with 0.
	 */
	public static final int ERR = 1;
	public static final int ERR_NOT_INITIALIZED = 2;
	public static final int ERR_INVALID_ARGUMENT = 3;
	public static final int ERR_NO_MEMORY = 4;
	public static final int ERR_CANT_DECRYPT = 5;
	public static final int ERR_KSF_HEADER = 6;
	public static final int ERR_CANT_INITIALIZE = 7;
	public static final int ERR_NO_ENTRY = 8;
	public static final int ERR_FILE_EXISTS = 9;
	public static final int ERR_NO_ACCESS = 10;
	public static final int ERR_DEVICE_IO = 11;
	public static final int ERR_INTR = 12;
	public static final int ERR_FILE_TOO_BIG = 13;
	public static final int ERR_NO_SPACE = 14;
	public static final int ERR_INVALID_ARGUMENT2 = 15;
	public static final int ERR_INTERNAL = 16;
	public static final int ERR_JNI = 17;
	public static final int ERR_BROKEN_FILE = 18;
	public static final int ERR_NO_SECURITY_INFO = 19;
	/**
	 * Eight consecutive codes, 20 to 27, whose descriptions only append the digit.
	 */
	public static final int ERR_SECSYS0 = 20;
	public static final int ERR_SECSYS1 = 21;
	public static final int ERR_SECSYS2 = 22;
	public static final int ERR_SECSYS3 = 23;
	public static final int ERR_SECSYS4 = 24;
	public static final int ERR_SECSYS5 = 25;
	public static final int ERR_SECSYS6 = 26;
	public static final int ERR_SECSYS7 = 27;
	public static final int ERR_INVALID_HANDLE = 28;
	public static final int ERR_TOO_MANY_OPEN_FILES = 29;
	/**
	 * Four consecutive codes, 30 to 33, described the same way as the security system codes.
	 */
	public static final int ERR_BAD_ENVIRONMENT0 = 30;
	public static final int ERR_BAD_ENVIRONMENT1 = 31;
	public static final int ERR_BAD_ENVIRONMENT2 = 32;
	public static final int ERR_BAD_ENVIRONMENT3 = 33;

	/**
	 * Static so the constructor can use it inside its super call, before the instance exists.
	 */
	public static String getDescriptionByErrorCode(int code) {
		String desc;
		switch (code) {
		case ERR:
			desc = "General error";
			break;
		case ERR_NOT_INITIALIZED:
			desc = "Not initialized";
			break;
		case ERR_INVALID_ARGUMENT:
			desc = "Invalid argument";
			break;
		case ERR_NO_MEMORY:
			desc = "Out of memory";
			break;
		case ERR_CANT_DECRYPT:
			desc = "Decryption failed";
			break;
		case ERR_KSF_HEADER:
			desc = "Broken header";
			break;
		case ERR_CANT_INITIALIZE:
			desc = "User Identification is not available";
			break;
		case ERR_NO_ENTRY:
			desc = "No backend storage";
			break;
		case ERR_FILE_EXISTS:
			desc = "File exists";
			break;
		case ERR_NO_ACCESS:
			desc = "No permission for access";
			break;
		case ERR_DEVICE_IO:
			desc = "Device I/O error";
			break;
		case ERR_INTR:
			desc = "Interrupted by signal";
			break;
		case ERR_FILE_TOO_BIG:
			desc = "Too big file size";
			break;
		case ERR_NO_SPACE:
			desc = "No space at all";
			break;
		case ERR_INVALID_ARGUMENT2:
			desc = "Invalid argument for backend";
			break;
		case ERR_INTERNAL:
			desc = "Internal error";
			break;
		case ERR_JNI:
			desc = "JNI error";
			break;
		case ERR_BROKEN_FILE:
			desc = "Broken file";
			break;
		case ERR_NO_SECURITY_INFO:
			desc = "No security information";
			break;
		case ERR_SECSYS0:
			desc = "Security system error 0";
			break;
		case ERR_SECSYS1:
			desc = "Security system error 1";
			break;
		case ERR_SECSYS2:
			desc = "Security system error 2";
			break;
		case ERR_SECSYS3:
			desc = "Security system error 3";
			break;
		case ERR_SECSYS4:
			desc = "Security system error 4";
			break;
		case ERR_SECSYS5:
			desc = "Security system error 5";
			break;
		case ERR_SECSYS6:
			desc = "Security system error 6";
			break;
		case ERR_SECSYS7:
			desc = "Security system error 7";
			break;
		case ERR_INVALID_HANDLE:
			desc = "Invalid handle";
			break;
		case ERR_TOO_MANY_OPEN_FILES:
			desc = "Maximum number of files have been opened";
			break;
		case ERR_BAD_ENVIRONMENT0:
			desc = "Environment error 0";
			break;
		case ERR_BAD_ENVIRONMENT1:
			desc = "Environment error 1";
			break;
		case ERR_BAD_ENVIRONMENT2:
			desc = "Environment error 2";
			break;
		case ERR_BAD_ENVIRONMENT3:
			desc = "Environment error 3";
			break;
		// Any code outside 1 to 33 still yields a message. For example, 34 gives "Unknown error
		// code: 34", and so does any negative value in the same form.
		default:
			desc = "Unknown error code: " + String.valueOf(code);
			break;
		}

		return desc;
	}

	/**
	 * Keeps the numeric code, because the message text alone does not identify codes that fall to
	 * the default case.
	 */
	private int reason;

	/**
	 * The description has to be computed inside the super call because super must run first, which
	 * is why the lookup is a static method.
	 */
	public KSLException(int errno) {
		super(getDescriptionByErrorCode(errno));
		this.reason = errno;
	}

	/**
	 * Returns the code exactly as passed in, even when it is not one of the ERR_ constants.
	 */
	public int getErrorCode() {
		return this.reason;
	}
}
