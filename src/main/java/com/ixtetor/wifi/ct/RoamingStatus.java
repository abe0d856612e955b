package com.ixtetor.wifi.ct;

/**
 * Result of a Roamings operation.
 */
public enum RoamingStatus {
	ROAMING_NO_ERROR, ROAMING_FAILURE, ROAMING_LOGIN_ABORT, ROAMING_LOGIN_RADIUS_ERROR, ROAMING_ACCESS_NETWORK_ERROR
}
