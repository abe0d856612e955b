/*
 * Routes Android-style short-named logging calls to the log4j root logger. The caller's tag goes
 * in the argument log4j treats as the logger class name, so an appender can read it back as the
 * tag. Null or empty messages are dropped before they reach log4j, and every method returns 0.
 */
package com.ixtetor.wifi.utility;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ACNLog {
	public static final boolean release = false;
	/**
	 * Logs each stack frame as its own debug line; the exception's message itself is not written.
	 */
	public static int d(String tag, Exception ex) {
		if (ex != null) {
			StackTraceElement[] stack = ex.getStackTrace();
			for (int i = 0; i < stack.length; i++) {
				d(tag, stack[i].toString());
			}
		}
		return 0;
	}
	public static int d(String tag, String msg) {
		if (!ACNUtility.isStringEmptyOrNull(msg)) {
			Logger.getRootLogger().log(tag, Level.DEBUG, msg, null);
		}
		return 0;
	}
	
	
	public static int e(String tag, Exception ex) {
		if (ex != null) {
			StackTraceElement[] stack = ex.getStackTrace();
			for (int i = 0; i < stack.length; i++) {
				e(tag, stack[i].toString());
			}
		}
		return 0;
	}
	public static int e(String tag, String msg) {
		if (!ACNUtility.isStringEmptyOrNull(msg)) {
			Logger.getRootLogger().log(tag, Level.ERROR, msg, null);
		}
		return 0;
	}
	public static int i(String tag, String msg) {
		if (!ACNUtility.isStringEmptyOrNull(msg)) {
			Logger.getRootLogger().log(tag, Level.INFO, msg, null);
		}
		return 0;
	}
	/**
	 * Logs at DEBUG, the same level as d.
	 */
	public static int v(String tag, String msg) {
		if (!ACNUtility.isStringEmptyOrNull(msg)) {
			Logger.getRootLogger().log(tag, Level.DEBUG, msg, null);
		}
		return 0;
	}
	public static int w(String tag, String msg) {
		if (!ACNUtility.isStringEmptyOrNull(msg)) {
			Logger.getRootLogger().log(tag, Level.WARN, msg, null);
		}
		return 0;
	}
}
