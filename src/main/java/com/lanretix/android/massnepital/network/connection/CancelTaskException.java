/*
 * Checked exception with no message, thrown by the checks when the listener's isContinue returns
 * false.
 */
package com.lanretix.android.massnepital.network.connection;

class CancelTaskException extends Exception {
	private static final long serialVersionUID = 11L;

	public CancelTaskException() {
	}
}
