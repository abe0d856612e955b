/*
 * Holds one access point's network id, SSID, BSSID, signal level, frequency and EAP flag. The
 * constructor sets every field once, and they are exposed only through getters;
 * ScanApInfoList.getSelectAp returns instances of this type.
 */
package klab.cognitive.util.wireless.smartswitch;

final class ScanApInfo {
	//--------------------------------------------------------------------------
	// properties
	//--------------------------------------------------------------------------
    private int netid = 0;
    private int rssi = 0;
    private int frequency = 0;
    private String ssid = null;
    private String bssid = null;
    private boolean is_eap = false;
    
    /**
     * The arguments come in the order netid, ssid, bssid, rssi, frequency, is_eap, which differs
     * from the field order, so callers must follow this signature.
     */
    public ScanApInfo(int netid, String ssid, String bssid, int rssi, int frequency, boolean is_eap) {
        this.netid = netid;
        this.rssi = rssi;
        this.frequency = frequency;
        this.ssid = ssid;
        this.bssid = bssid;
        this.is_eap = is_eap;
    }
    
    public final String getBssid() {
		return bssid;
	}

    public final int getFrequency() {
		return frequency;
	}

    public final int getNetid() {
		return netid;
	}

    public final int getRssi() {
		return rssi;
	}

    public final String getSsid() {
		return ssid;
	}

    public final boolean isEap() {
		return is_eap;
	}
}
