package com.ixtetor.wifi.roaming;

/**
 * Options of the roaming SDK, set through IxtetorRoaming.setOption.
 */
public enum IxtetorOption {
	IXTETOR_OPTION_LOG_LEVEL
}
