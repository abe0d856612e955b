/*
 * Holds metadata about the SDK file: version string, file name, full path and last update time.
 * The setters store values as given, with no check that the file name and full path agree.
 */
package com.ixtetor.wifi.roaming;

public class IxtetorSDKInfo {
	private String version;
	private String fileName;
	private String fullFilePath;
	/**
	 * Stays 0 until set; no time unit is enforced here.
	 */
	private long lastUpdateTime;

	public String getFileName() {
		return fileName;
	}

	public String getFullFilePath() {
		return fullFilePath;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getVersion() {
		return version;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFullFilePath(String fullFilePath) {
		this.fullFilePath = fullFilePath;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
