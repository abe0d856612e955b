/*
 * Handles the result of an upload started by WifiConnectVisualizeiReceiver: it clears the
 * upload-in-progress flag, then asks the receiver to plan the next regular upload on success or a
 * retry on any other code.
 */
package jp.co.galsalia.WifiConnect;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.galsalia.net.NetvNetworkConnection;

	class UploadResultHandler implements NetvNetworkConnection.CallbackHandler {
		
		final private WifiConnectVisualizeiReceiver receiver;
		
		UploadResultHandler(WifiConnectVisualizeiReceiver r) {
			receiver = r;
		}

		@Override
		public void callbackHandler(NetvNetworkConnection.WLANControlParam param) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(param.context);
			// This literal equals the receiver's UPLOAD_NOW_KEY value; clearing it lets the
			// receiver's last onReceive branch accept new upload triggers again.
			pref.edit().putBoolean("VISUALIZE_UPLOAD_NOW_KEY", false).commit();
			if(param.code == NetvNetworkConnection.ERROR_CODE.ERROR_NO_ERROR) {
				receiver.setNextTimer(param.context);
			} else {
				receiver.setRetryTimer(param.context);
			}
		}

	}
