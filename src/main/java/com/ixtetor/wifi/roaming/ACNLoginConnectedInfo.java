/*
 * Holds a login URL and a WISPr location name as plain mutable fields; the fields are
 * package-private, so same-package code can also set them directly.
 */
package com.ixtetor.wifi.roaming;

public class ACNLoginConnectedInfo {
	String loginURL;
	String wisprLocationName;
	
	public String getLoginURL() {
		return loginURL;
	}
	public String getWisprLocationName() {
		return wisprLocationName;
	}
	public void setLoginURL(String loginURL) {
		this.loginURL = loginURL;
	}
	public void setWisprLocationName(String wisprLocationName) {
		this.wisprLocationName = wisprLocationName;
	}
}
