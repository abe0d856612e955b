/*
 * Checked exception carrying no message or cause; its only constructor takes no arguments.
 */
package com.lanretix.android.nepital.network.connection;

class CubeNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public CubeNotFoundException() {
	}

}
