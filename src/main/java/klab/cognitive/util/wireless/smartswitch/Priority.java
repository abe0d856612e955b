/*
 * Mutable pair of an SSID and an integer weight. ScanApInfoList.update_param reads each one
 * through WirelessChk.get_pri and passes both values to native code.
 */
package klab.cognitive.util.wireless.smartswitch;

final class Priority {
	//--------------------------------------------------------------------------
	// properties
	//--------------------------------------------------------------------------
	private String ssid;
	private int weight;
	
	
    public final String getSsid() {
		return ssid;
	}

    public final int getWeight() {
		return weight;
	}

    public final void setSsid(String ssid) {
		this.ssid = ssid;
	}

    public final void setWeight(int weight) {
		this.weight = weight;
	}
}
