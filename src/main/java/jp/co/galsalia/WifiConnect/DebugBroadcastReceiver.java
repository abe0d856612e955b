/*
 * A broadcast receiver with an empty onReceive, so every broadcast delivered to it is ignored.
 */
package jp.co.galsalia.WifiConnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DebugBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
