/*
 * Static logging helpers over android.util.Log at debug, error, info and warning levels, all
 * sharing one tag. Every method returns at once unless the public static ENABLE flag, false at
 * start, has been set to true. The Class overloads prefix the message with [SimpleName#method()],
 * reading the method name from index 3 of the current thread's stack trace, so they must be called
 * directly from the method being reported.
 */
package jp.nortara.lib.android.common;

import android.util.Log;

/**
 * ログクラス
 *
 *
 */
public class LogCat {

	/**
	 * Mutable and shared by every caller; changing it retags all later messages from this class.
	 */
	public static String TAG = "ShakaViewer";
	public static boolean ENABLE = false;

	/**
	 * Calls toString on o, so o must be non-null; the Class, Object overloads concatenate instead,
	 * so a null o prints as the text null.
	 */
	public static void d(Object o) {
		if (ENABLE) {
            Log.d(TAG, o.toString());
		}
	}

	public static void d(Class c) {
		if (ENABLE) {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			String tag = "[" + c.getSimpleName() + "#" + stack[3].getMethodName() + "()]";
            Log.d(TAG, tag);
		}
	}

	public static void d(Class c, Object o) {
		if (ENABLE) {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			String tag = "[" + c.getSimpleName() + "#" + stack[3].getMethodName() + "()]";
            Log.d(TAG, tag + " " + o);
		}
	}

	public static void e(Object o) {
		if (ENABLE) {
            Log.e(TAG, o.toString());
		}
	}

	public static void e(Class c) {
		if (ENABLE) {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			String tag = "[" + c.getSimpleName() + "#" + stack[3].getMethodName() + "()]";
            Log.e(TAG, tag);
		}
	}

	public static void e(Class c, Object o) {
		if (ENABLE) {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			String tag = "[" + c.getSimpleName() + "#" + stack[3].getMethodName() + "()]";
            Log.e(TAG, tag + " " + o);
		}
	}

	public static void i(Object o) {
		if (ENABLE) {
            Log.i(TAG, o.toString());
		}
	}

	public static void i(Class c) {
		if (ENABLE) {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			String tag = "[" + c.getSimpleName() + "#" + stack[3].getMethodName() + "()]";
            Log.i(TAG, tag);
		}
	}

	public static void i(Class c, Object o) {
		if (ENABLE) {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			String tag = "[" + c.getSimpleName() + "#" + stack[3].getMethodName() + "()]";
            Log.i(TAG, tag + " " + o);
		}
	}

	public static void w(Object o) {
		if (ENABLE) {
            Log.w(TAG, o.toString());
		}
	}

	/**
	 * Prints to standard error through printStackTrace rather than through Log, still only when
	 * ENABLE is true.
	 */
	public static void w(Throwable e) {
		if (ENABLE) {
            e.printStackTrace();
		}
	}

	public static void w(Class c) {
		if (ENABLE) {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			String tag = "[" + c.getSimpleName() + "#" + stack[3].getMethodName() + "() ";
            Log.w(TAG, tag);
		}
	}

	public static void w(Class c, Object o) {
		if (ENABLE) {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			String tag = "[" + c.getSimpleName() + "#" + stack[3].getMethodName() + "()]";
            Log.w(TAG, tag + " " + o);
		}
	}

}
