/*
 * Orders scan results by signal level, strongest first.
 */
package klab.cognitive.util.wireless.smartswitch;

import android.net.wifi.ScanResult;

import java.io.Serializable;
import java.util.Comparator;

public class ScanResultComparator implements Serializable,Comparator<ScanResult> {
	
	@Override
    public int compare(ScanResult arg0, ScanResult arg1) {
        // Example: levels -40 and -70 give -70 - (-40) = -30, so the -40 result sorts first.
        return arg1.level - arg0.level;
    }
}
