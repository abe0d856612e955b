package jp.co.galsalia.au_home_spot;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import jp.co.galsalia.WifiConnect.CneControl;
import jp.co.galsalia.WifiConnect.Customize;
import jp.co.galsalia.net.NetvNetworkConnection;
import jp.co.galsalia.net.NetvNetworkConnection.ERROR_CODE;
import jp.co.galsalia.net.NetvNetworkConnection.WLANControlParam;
import jp.co.galsalia.net.NetvWifiManager;

/**
 * Joins the setup access point found by SearchActivity, reads the home access point's settings
 * from its setup page (AUTH_URL, digest authentication; key=value lines SSIDn, PASSn, Securityn,
 * Frequencyn, MACaddressn for n = 1, 2, and SearchURL, StatusURL, PPPoEURL, SmartPhoneURL), stores
 * them as networks and in the preferences ApParameter reads, then shows CompleteActivity. The
 * timeout leads to ErrorActivity and back to EndActivity; every exit undoes SearchActivity's pauses.
 */
public class AuthActivity extends Activity {

	boolean isAppFinish;
	String CubeCallType;
	boolean EndCheck;
	NetvWifiManager Wifi;
	CneControl CneCon;

	private final int TIME_OUT = 0;
	private final int AUTH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_auth);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Customize.init(this);
		CneCon = new CneControl();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isAppFinish = extras.getBoolean("AppFinish", false);
			CubeCallType = extras.getString(getString(R.string.CubeCallType));
		}

		// The setup access point hands out no address, so the fixed one is used while on it.
		if (!Debug.NO_IP_STATIC) {
			NetvWifiManager.setStaticIP(getContentResolver(), StaticData.STATIC_IP, StaticData.STATIC_GATEWAY,
					StaticData.STATIC_NETMASK, StaticData.STATIC_DNS1, StaticData.STATIC_DNS2);
		}
		Wifi = new NetvWifiManager(getApplicationContext(), null);
		int keyMgmt = StaticData.AUTH_KEYMGMT == 1 ? WifiConfiguration.KeyMgmt.WPA_PSK : WifiConfiguration.KeyMgmt.NONE;
		Wifi.enableNetwork(Wifi.addConfig(StaticData.AUTH_SSID, StaticData.AUTH_KEY, keyMgmt, StaticData.AUTH_ALGORITHM, StaticData.AUTH_STEALTH), true);

		TimerHandler.sendEmptyMessageDelayed(TIME_OUT, StaticData.SEARCH_TIME_OUT);
		TimerHandler.sendEmptyMessageDelayed(AUTH, StaticData.AUTH_DELAY_TIME);
	}

	Handler TimerHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			if (msg.what == TIME_OUT) {
				leave(new Intent(AuthActivity.this, ErrorActivity.class).putExtra("param", getString(R.string.error10))
						.putExtra("param2", getString(R.string.error16)));
			} else if (msg.what == AUTH && !EndCheck) {
				NetvNetworkConnection conn = new NetvNetworkConnection(AuthActivity.this);
				conn.setHttpAuth(StaticData.DIGEST_AUTH_ID, StaticData.DIGEST_AUTH_PASSWORD);
				conn.get(StaticData.AUTH_URL, SetupPage);
			}
		}
	};

	NetvNetworkConnection.CallbackHandler SetupPage = new NetvNetworkConnection.CallbackHandler() {
		@Override
		public void callbackHandler(WLANControlParam param) {
			if (EndCheck) {
				return;
			}
			// Until the join completes the page does not answer, so it is asked again until the timeout.
			if (param.code != ERROR_CODE.ERROR_NO_ERROR || param.result_data == null) {
				TimerHandler.sendEmptyMessageDelayed(AUTH, StaticData.AUTH_RETRY_TIME);
				return;
			}
			Bundle ap = new Bundle();
			for (String line : param.result_data.split("\n")) {
				String[] kv = line.trim().split("=", 2);
				if (kv.length == 2) {
					ap.putString(kv[0], kv[1]);
				}
			}
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AuthActivity.this);
			SharedPreferences.Editor edit = pref.edit();
			String homeSSIDs = pref.getString("HomeSSIDs", null);
			Intent intent = new Intent(AuthActivity.this, CompleteActivity.class);
			int netId = -1;
			for (int i = 2; i >= 1; i--) {
				String ssid = ap.getString("SSID" + i);
				String mac = ap.getString("MACaddress" + i);
				if (ssid == null || mac == null) {
					continue;
				}
				String key = ssid + mac.toLowerCase();
				if (!ApParameter.isHomeSsid(AuthActivity.this, key)) {
					homeSSIDs = homeSSIDs == null ? key : homeSSIDs + "," + key;
				}
				edit.putString(key + "sURL", ap.getString("SearchURL", "No_Support"));
				edit.putString(key + "cURL", ap.getString("StatusURL", "No_Support"));
				edit.putString(key + "pURL", ap.getString("PPPoEURL", "No_Support"));
				edit.putString(key + "spURL", ap.getString("SmartPhoneURL", "No_Support"));
				String pass = ap.getString("PASS" + i, "");
				int mgmt = ap.getString("Security" + i, "").contains("PSK") ? WifiConfiguration.KeyMgmt.WPA_PSK : WifiConfiguration.KeyMgmt.NONE;
				netId = Wifi.addConfig(ssid, pass, mgmt, 0, false);
				intent.putExtra("SSID" + i, ssid.getBytes()).putExtra("PASS" + i, pass.getBytes());
				intent.putExtra("Security" + i, ap.getString("Security" + i)).putExtra("Frequency" + i, ap.getString("Frequency" + i));
				intent.putExtra("CUBE", Customize.isCube(mac));
			}
			if (homeSSIDs == null || !intent.hasExtra("CUBE")) {
				leave(new Intent(AuthActivity.this, ErrorActivity.class).putExtra("param", getString(R.string.error10)));
				return;
			}
			// isHomeSsid reads at most MAX_SSID_COUNT entries, so the oldest ones are dropped.
			while (homeSSIDs.split(",").length > StaticData.MAX_SSID_COUNT) {
				homeSSIDs = homeSSIDs.substring(homeSSIDs.indexOf(',') + 1);
			}
			edit.putString("HomeSSIDs", homeSSIDs).commit();
			Wifi.enableNetwork(netId, true);
			leave(intent);
		}
	};

	/**
	 * Runs once, on the first exit: drops the setup network, resumes auto login and CnE, lets the
	 * home status check run again and starts the next screen, if any.
	 */
	final synchronized void leave(Intent next) {
		if (EndCheck) {
			return;
		}
		EndCheck = true;
		TimerHandler.removeMessages(TIME_OUT);
		TimerHandler.removeMessages(AUTH);
		Wifi.removeConfig(StaticData.AUTH_SSID);
		NetvWifiManager.clearStaticIP(getContentResolver());
		sendBroadcast(new Intent("com.lanretix.android.nepital").putExtra("mode", "restart"));
		CneCon.resumeCne(this);
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("home_status_check_stop", false).commit();
		if (next != null) {
			next.putExtra("AppFinish", isAppFinish);
			next.putExtra(getString(R.string.CubeCallType), CubeCallType);
			startActivity(next);
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leave(new Intent(this, EndActivity.class));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		leave(null);
	}
}
