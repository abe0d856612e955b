package com.ixtetor.wifi.ct;

/**
 * Plain holder for one hotspot. The caller sets SSID; Roamings.getHotspotInfo fills priority,
 * country, keys and operators. Priority stays 0 until filled and becomes -1 for an SSID the SDK
 * does not know. Nothing here sets others.
 */
public class HotspotInfo {
	private String SSID, country, keys, operators, others;
	private int priority;

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @return the keys
	 */
	public String getKeys() {
		return keys;
	}

	/**
	 * @return the operators
	 */
	public String getOperators() {
		return operators;
	}

	/**
	 * @return the others
	 */
	public String getOthers() {
		return others;
	}

	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * @return the sSID
	 */
	public String getSSID() {
		return SSID;
	}

	/**
	 * @param country
	 *            the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @param keys
	 *            the keys to set
	 */
	public void setKeys(String keys) {
		this.keys = keys;
	}

	/**
	 * @param operators
	 *            the operators to set
	 */
	public void setOperators(String operators) {
		this.operators = operators;
	}

	/**
	 * @param others
	 *            the others to set
	 */
	public void setOthers(String others) {
		this.others = others;
	}

	/**
	 * @param priority
	 *            the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * @param sSID
	 *            the sSID to set
	 */
	public void setSSID(String sSID) {
		SSID = sSID;
	}
}
