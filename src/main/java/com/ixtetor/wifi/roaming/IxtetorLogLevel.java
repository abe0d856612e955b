package com.ixtetor.wifi.roaming;

/**
 * Log levels of the roaming SDK, the value of IXTETOR_OPTION_LOG_LEVEL.
 */
public enum IxtetorLogLevel {
	LOG_LEVEL_ERROR
}
