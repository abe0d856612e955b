/*
 * Checked exception of this package that carries no message or cause.
 */
package com.lanretix.android.massnepital.network.connection;

class ProcessRestartException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProcessRestartException() {
	}
}
