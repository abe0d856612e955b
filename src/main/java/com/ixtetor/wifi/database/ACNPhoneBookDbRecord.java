/*
 * Holds one phone-book entry as a plain mutable record: a network SSID, operator and country
 * names, login and user-name settings, pricing and timing values, and a growing list of optional
 * checking pages. Callers fill it through the setters and read it through the getters. The class
 * does no validation or conversion, so each getter returns exactly what was last set, or the Java
 * default (null, 0, 0.0f) if nothing was. dump writes the fields and every optional checking page
 * to the debug log.
 */
package com.ixtetor.wifi.database;

import com.ixtetor.wifi.roaming.data.ACNCheckingPage;
import com.ixtetor.wifi.utility.ACNLog;

import java.util.ArrayList;
import java.util.List;

public class ACNPhoneBookDbRecord {
	private static final String TAG = "ACNPhoneBookDbRecord";
	
	/**
	 * Record id, exposed as getId/setId rather than under the field's own name.
	 */
	private int _id;
	private String ssid;
	private String operatorName;
	private String countryName;
	private int ccbSSID;
	/**
	 * The three user-name fields are stored and returned as given; nothing here combines them.
	 */
	private String userNamePrefix, userNameSuffix, userNameFormat;
	private String wisprLoginParameters;
	private String userAgent;
	private String checkingPage;
	private String checkingPageContent;
	private String loginURLSubstr;
	/**
	 * Kept as an int, and this class gives its values no meaning.
	 */
	private int whiteListed;
	private int customizedProtocol;
	private String simWebServer;
	private float retailRate;
	private long commercialTime;
	private int roamingPriority;
	private String wepKey;
	private String fullName;
	private long expiredTime;
	/**
	 * Created with the record, so adding never meets a null list. It starts empty and keeps pages
	 * in the order they were added. It has no setter, so only addOptionalCheckingPage or a caller
	 * holding the returned list can change it.
	 */
	private List<ACNCheckingPage> optionCheckingPages = new ArrayList<ACNCheckingPage>();
	
	/**
	 * Appends without checking for null or duplicates. A null entry would make dump throw when it
	 * calls a method on it.
	 */
	public void addOptionalCheckingPage(ACNCheckingPage checkingPage) {
		optionCheckingPages.add(checkingPage);
	}
	
	/**
	 * Logs one debug line per field under TAG, then one line per optional checking page in
	 * insertion order. String concatenation prints unset strings as "null".
	 */
	public void dump() {
    	ACNLog.d(TAG, "id = " + _id);
    	ACNLog.d(TAG, "ssid = " + ssid);
    	ACNLog.d(TAG, "operatorName = " + operatorName);
    	ACNLog.d(TAG, "countryName = " + countryName);
    	ACNLog.d(TAG, "ccbSSID = " + ccbSSID);
    	ACNLog.d(TAG, "userNamePrefix = " + userNamePrefix);
    	ACNLog.d(TAG, "userNameSuffix = " + userNameSuffix);
    	ACNLog.d(TAG, "userNameFormat = " + userNameFormat);
    	ACNLog.d(TAG, "wisprLoginParameters = " + wisprLoginParameters);
    	ACNLog.d(TAG, "userAgent = " + userAgent);
    	ACNLog.d(TAG, "checkingPage = " + checkingPage);
    	ACNLog.d(TAG, "checkingPageContent = " + checkingPageContent);
    	ACNLog.d(TAG, "loginURLSubstr = " + loginURLSubstr);
    	ACNLog.d(TAG, "whiteListed = " + whiteListed);
    	ACNLog.d(TAG, "customizedProtocol = " + customizedProtocol);
    	ACNLog.d(TAG, "simWebServer = " + simWebServer);
    	ACNLog.d(TAG, "retailRate = " + retailRate);
    	ACNLog.d(TAG, "commercialTime = " + commercialTime);
    	ACNLog.d(TAG, "roamingPriority = " + roamingPriority);
    	ACNLog.d(TAG, "wepKey = " + wepKey);
    	ACNLog.d(TAG, "fullName = " + fullName);
    	
		// Each line shows the page's URI and content key. If no optional pages were added, nothing
		// is logged here.
		for (ACNCheckingPage cp : optionCheckingPages) {
			ACNLog.d(TAG, "URL: " + cp.getCheckingPageURI() + 
					" Key: " + cp.getCheckingPageContentKey());
		}
    }
	
	public int getCcbSSID() {
		return ccbSSID;
	}
	
	public String getCheckingPage() {
		return checkingPage;
	}
	
	public String getCheckingPageContent() {
		return checkingPageContent;
	}
	
	public long getCommercialTime() {
		return commercialTime;
	}
	
	public String getCountryName() {
		return countryName;
	}
	
	public int getCustomizedProtocol() {
		return customizedProtocol;
	}
	
	public long getExpiredTime() {
		return expiredTime;
	}

	public String getFullName() {
		return fullName;
	}
	
	public int getId() {
		return _id;
	}
	
	public String getLoginURLSubstr() {
		return loginURLSubstr;
	}
	
	public String getOperatorName() {
		return operatorName;
	}

	/**
	 * Returns the record's own list rather than a copy, so changes made through it show up in
	 * later dumps. The return type is a raw List, so callers must cast each element to
	 * ACNCheckingPage.
	 */
	public List getOptionalCheckingPages() {
		return optionCheckingPages;
	}
	
	public float getRetailRate() {
		return retailRate;
	}
	
	public int getRoamingPriority() {
		return roamingPriority;
	}
	
	/**
	 * The SSID accessors use the upper-case name SSID while the field is lower-case ssid.
	 */
	public String getSSID() {
		return ssid;
	}
	
	public String getSimWebServer() {
		return simWebServer;
	}
	
	public String getUserAgent() {
		return userAgent;
	}
	
	public String getUserNameFormat() {
		return userNameFormat;
	}
	
	public String getUserNamePrefix() {
		return userNamePrefix;
	}
	
	public String getUserNameSuffix() {
		return userNameSuffix;
	}
	
	public String getWepKey() {
		return wepKey;
	}
	
	public int getWhiteListed() {
		return whiteListed;
	}
	
	public String getWisprLoginParameters() {
		return wisprLoginParameters;
	}
	
	public void setCcbSSID(int ccbSSID) {
		this.ccbSSID = ccbSSID;
	}
	
	public void setCheckingPage(String checkingPage) {
		this.checkingPage = checkingPage;
	}
	
	public void setCheckingPageContent(String checkingPageContent) {
		this.checkingPageContent = checkingPageContent;
	}
	
	public void setCommercialTime(long commercialTime) {
		this.commercialTime = commercialTime;
	}
	
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	
	public void setCustomizedProtocol(int customizedProtocol) {
		this.customizedProtocol = customizedProtocol;
	}
	
	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}
	
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	
	public void setId(int id) {
		this._id = id;
	}
	
	public void setLoginURLSubstr(String loginURLSubstr) {
		this.loginURLSubstr = loginURLSubstr;
	}
	
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
	
	public void setRetailRate(float retailRate) {
		this.retailRate = retailRate;
	}
	
	public void setRoamingPriority(int roamingPriority) {
		this.roamingPriority = roamingPriority;
	}
	
	public void setSSID(String ssid) {
		this.ssid = ssid;
	}
	
	public void setSimWebServer(String simWebServer) {
		this.simWebServer = simWebServer;
	}
	
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	
	public void setUserNameFormat(String userNameFormat) {
		this.userNameFormat = userNameFormat;
	}
	
	public void setUserNamePrefix(String userNamePrefix) {
		this.userNamePrefix = userNamePrefix;
	}
	
	public void setUserNameSuffix(String userNameSuffix) {
		this.userNameSuffix = userNameSuffix;
	}
	
	public void setWepKey(String wepKey) {
		this.wepKey = wepKey;
	}
	
	public void setWhiteListed(int whiteListed) {
		this.whiteListed = whiteListed;
	}
	
	/**
	 * The parameter is named loginParameters but is stored in wisprLoginParameters.
	 */
	public void setWisprLoginParameters(String loginParameters) {
		this.wisprLoginParameters = loginParameters;
	}
}
