/*
 * Keeps no state: every method body is empty, and isSelect accepts any ssid/bssid pair by
 * returning true.
 */
package klab.cognitive.util.wireless.smartswitch;

import android.content.Context;

public class ConnectHistoryManager {

	public ConnectHistoryManager(final Context context) {
	}

	public boolean isSelect(String ssid, String bssid) {
		return true;
	}

	public void connectStart(String ssid, String bssid) {

	}

	public void connectEnd() {

	}

	public void connectAuthFailure() {

	}

	public void connectFailure(String ssid, String bssid) {

	}

	public void connectComplete(String ssid, String bssid) {

	}

	public void readData() {

	}

	public void writeData() {

	}
}
