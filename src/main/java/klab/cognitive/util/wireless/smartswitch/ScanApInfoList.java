/*
 * Keeps a list of access-point candidates in native code and exposes it through thin Java methods.
 * The constructor allocates the native list. update splits configured networks into EAP and
 * non-EAP groups before handing them over, and update_param reloads the priority weights.
 * getSelectAp asks the native side for a chosen ScanApInfo, given a ConnectHistoryManager. clear
 * and finish call the native clear and delete routines.
 */
package klab.cognitive.util.wireless.smartswitch;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ScanApInfoList {
	//--------------------------------------------------------------------------
	// methods
	//--------------------------------------------------------------------------
	private native void alloc_info_list(Class kind_of);

	private native void update_info_list(List networks, List eap_networks, List select_networks, int ssid_num);

	@SuppressWarnings("unused")
	private native boolean checkState_info_list(int netid, int status);

	private native boolean checkState_info_list2(int netid, int rssi24, int rssi5, String ssid, boolean is_eap, boolean check);

	private native boolean isExists_info_list(int netid);

	private native void clear_info_list();

	private native void delete_info_list();

	private native ScanApInfo getSelectAp_info_list(ConnectHistoryManager history_manager, boolean select_flg);

	private native void alloc_info_add_param(String ssid_param, int weight);

	private native void alloc_info_clear_param();

	public final boolean isExists(int netid) {
		return isExists_info_list(netid);
	}

	public final boolean checkState(int netid, String selected_bssid, boolean is_select, boolean check) {
		// check chooses the WirelessChk RSSI source: get_rssi_m when true and get_rssi_f when
		// false. Each is queried with the arguments 2000 and 5000, and check itself is forwarded
		// unchanged.
		if (check) {
			return checkState_info_list2(netid, WirelessChk.get_rssi_m(2000), WirelessChk.get_rssi_m(5000), selected_bssid, is_select, true);
		}

		return checkState_info_list2(netid, WirelessChk.get_rssi_f(2000), WirelessChk.get_rssi_f(5000), selected_bssid, is_select, false);
	}

	public final void update(List networks, List select_networks) {
		List networks_ = new ArrayList();
		List eap_networks = new ArrayList();
		for (Iterator it = networks.iterator(); it.hasNext();) {
			WifiConfiguration conf = (WifiConfiguration) it.next();
			WirelessData.indLog("update(), conf.ssid=" + conf.SSID);
			WirelessData.indLog("update(), conf.allowedKeyManagement.get(KeyMgmt.WPA_EAP)=" + conf.allowedKeyManagement
					.get(KeyMgmt.WPA_EAP));
			// A configuration goes to eap_networks only when its allowed key management includes
			// WPA_EAP; every other one, open networks included, goes to networks_.
			if (conf.allowedKeyManagement.get(KeyMgmt.WPA_EAP)) {
				eap_networks.add(conf);
			} else {
				networks_.add(conf);
			}
		}

		// WirelessChk.get_ssid_num() is read anew on every call.
		update_info_list(networks_, eap_networks, select_networks, WirelessChk.get_ssid_num());
	}

	public final void clear() {
		clear_info_list();
	}

	public final void finish() {
		delete_info_list();
	}

	public final void update_param() {
		// Old parameters are cleared first, so repeated calls replace the priority set instead of
		// adding to it. Each Priority from WirelessChk.get_pri then contributes its ssid and
		// weight.
		alloc_info_clear_param();

		for (int ndx = 0, pri_num = WirelessChk.get_pri_num(); ndx < pri_num; ++ndx) {
			alloc_info_add_param(WirelessChk.get_pri(ndx).getSsid(), WirelessChk.get_pri(ndx).getWeight());
		}
	}

	public final ScanApInfo getSelectAp(ConnectHistoryManager history_manager, boolean select_flg) {
		return getSelectAp_info_list(history_manager, select_flg);
	}

	ScanApInfoList() {
		// The native list is allocated with the ScanApInfo class object, the type that getSelectAp
		// returns.
		alloc_info_list(ScanApInfo.class);
	}

}
