/*
 * A service that turns Wi‑Fi system broadcasts and app-defined connect, auth and logout broadcasts
 * into steps on a QualityCheckParam tracker. onCreate builds the tracker. onStart reads the flags
 * that allow uploads, and on a button-click action with "ON" it creates the Wi‑Fi manager wrapper
 * and registers the receiver; "OFF" stops the service. Broadcasts pass through the receiver to the
 * handler, so the Event methods run one at a time.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;

public class WirelessSwitchServiceQcOnly extends Service
{
	/**
	 * Replaced on each onStart that carries an intent; the tracker uploads reports only while both
	 * are true.
	 */
	boolean             isLTE;
	boolean             isQualityCheck;

	/**
	 * Null until "ON" is handled. The receiver is registered only then, so tracker calls that use
	 * it come afterwards.
	 */
	CompatibleWifiManager  wifiManager        = null;
	WirelessSwitchServiceQcOnly$QualityCheckParam   QCParam;
	/**
	 * Supplicant state from the previous event, used to spot association failing right after it
	 * began.
	 */
	private SupplicantState LastSupplicantState;

	private WirelessSwitchServiceQcOnly$ApSwitchReceiver apSwitchReceiver = null;

	public static final String WIFI_CONNECT_START = "klab.cognitive.util.wireless.smartswitch.ACTION_CONNECT_START";
	public static final String WIFI_CONNECT_END   = "klab.cognitive.util.wireless.smartswitch.ACTION_CONNECT_END";
	public static final String WIFI_LOGOUT        = "klab.cognitive.util.wireless.smartswitch.ACTION_LOGOUT";

	/**
	 * Wi‑Fi being disabled closes any tracked attempt and reports it.
	 */
	final void EventWifiStateChaged(Intent intent)
	{
		WirelessSwitchServiceQcOnly$WirelessData.startLog("WirelessSwitchService EventWifiStateChaged");

		int wstate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog EventWifiStateChaged state-" + wstate);

		if(WifiManager.WIFI_STATE_DISABLED == wstate)
		{
			WirelessSwitchServiceQcOnly$WirelessData.indLog("WirelessSwitchService EventWifiStateChaged State DISABLED");
			QCParam.end();
		}

		WirelessSwitchServiceQcOnly$WirelessData.endLog("WirelessSwitchService EventWifiStateChaged");
	}

	/**
	 * Calls updateSsid first so the identity is fresh before any phase change. COMPLETED starts
	 * DHCP. DISCONNECTED straight after ASSOCIATING or ASSOCIATED counts as a failed association
	 * and ends the attempt.
	 */
	final void EventSupplicantStateChaged(Intent intent)
	{
		WirelessSwitchServiceQcOnly$WirelessData.startLog("WirelessSwitchService EventSupplicantStateChaged");

		SupplicantState networkInfo = (SupplicantState)intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

		WirelessSwitchServiceQcOnly$WirelessData.indLog("WirelessSwitchService EventSupplicantStateChaged SupplicantState-" + networkInfo.toString());
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog EventSupplicantStateChaged SupplicantState-" + networkInfo.toString());

		QCParam.updateSsid();

		if(networkInfo.equals(SupplicantState.COMPLETED))
		{
			QCParam.startDhcp();
		}

		if(LastSupplicantState != null)
		{
			if(networkInfo.equals(SupplicantState.DISCONNECTED))
			{
				if(LastSupplicantState.equals(SupplicantState.ASSOCIATING) || LastSupplicantState.equals(SupplicantState.ASSOCIATED))
				{
					QCParam.end();
				}
			}
		}
		// Entering association starts L2 with no explicit target. startL2 ignores repeats while
		// tracking, so ASSOCIATING followed by ASSOCIATED starts only one attempt.
		if(networkInfo.equals(SupplicantState.ASSOCIATING) || networkInfo.equals(SupplicantState.ASSOCIATED))
		{
			QCParam.startL2(null, null);
		}
		// Saved after the checks so the disconnect test above compares against the previous event.
		LastSupplicantState = networkInfo;
		WirelessSwitchServiceQcOnly$WirelessData.endLog("WirelessSwitchService EventSupplicantStateChaged");
	}

	/**
	 * A connected network whose supplicant is COMPLETED ends DHCP, and a disconnected network
	 * closes the attempt. Events with no network info are ignored.
	 */
	final void EventNetStateChaged(Intent intent)
	{
		WirelessSwitchServiceQcOnly$WirelessData.startLog("WirelessSwitchService EventNetStateChaged");

		NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		if(networkInfo != null)
		{
			WifiInfo info = wifiManager.getConnectionInfo();
			SupplicantState suppState = info.getSupplicantState();

			WirelessSwitchServiceQcOnly$WirelessData.indLog("WirelessSwitchService EventNetStateChaged NetState-" + networkInfo.getState().toString() + " SupplicantState-" + suppState.toString());
			WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog EventNetStateChaged NetState-" + networkInfo.getState().toString() + " SupplicantState-" + suppState.toString());
			WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog EventNetStateChaged ssid-" + info.getSSID());

			QCParam.updateSsid();

			if(networkInfo.getState().equals(NetworkInfo.State.CONNECTED))
			{
				if(suppState != null)
				{
					if(suppState.equals(SupplicantState.COMPLETED))
					{
						QCParam.endDhcp();
					}
				}
			}
			else
			if(networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED))
			{
				QCParam.end();
			}

			WirelessSwitchServiceQcOnly$WirelessData.endLog("WirelessSwitchService EventNetStateChaged");
		}
	}

	final void EventAuthStart()
	{
		WirelessSwitchServiceQcOnly$WirelessData.startLog("WirelessSwitchService EventAuthStart");

		// QC
		QCParam.startL3();

		WirelessSwitchServiceQcOnly$WirelessData.endLog("WirelessSwitchService EventAuthStart");
	}

	/**
	 * A missing result extra is treated as AUTH_NG.
	 */
	final void EventAuthEnd(Intent intent)
	{
		WirelessSwitchServiceQcOnly$WirelessData.startLog("WirelessSwitchService EventAuthEnd");

		int result = intent.getIntExtra(WirelessSwitchServiceQcOnly$WirelessData.AUTH_RESULT, WirelessSwitchServiceQcOnly$WirelessData.AUTH_NG);

		// QC
		QCParam.endL3(result);

		WirelessSwitchServiceQcOnly$WirelessData.endLog("WirelessSwitchService EventAuthEnd");
	}

	/**
	 * Target from the connect-start broadcast; when both values are present it locks the tracked
	 * identity.
	 */
	final void connectStart(String ssid, String bssid)
	{
		WirelessSwitchServiceQcOnly$WirelessData.startLog("WirelessSwitchService.select_wifi");
		QCParam.startL2(ssid, bssid);
		WirelessSwitchServiceQcOnly$WirelessData.endLog("WirelessSwitchService select_wifi");
	}

	/**
	 * "ON" recreates the Wi‑Fi wrapper each time but registers the receiver only once.
	 */
	final void EventStateAction(String status)
	{
		WirelessSwitchServiceQcOnly$WirelessData.startLog("WirelessSwitchService EventStateAction flag :" + status);

		if("OFF".equals(status))
		{
			// stop
			stopSelf();
		}
		else if("ON".equals(status))
		{
			wifiManager = new CompatibleWifiManager((WifiManager)getSystemService(WIFI_SERVICE));
			if(apSwitchReceiver == null)
			{
				registerBroadcast();
			}
		}

		WirelessSwitchServiceQcOnly$WirelessData.endLog("WirelessSwitchService EventStateAction");
	}

	private void registerBroadcast()
	{
		WirelessSwitchServiceQcOnly$WirelessData.startLog("WirelessSwitchService registerBroadcast");

		if(apSwitchReceiver == null)
		{
			// The handler is created here, on the thread that calls onStart, and the receiver
			// posts every intent to it.
			apSwitchReceiver = new WirelessSwitchServiceQcOnly$ApSwitchReceiver(this, new WirelessSwitchServiceQcOnly$ReceiveHandler(this));
		}

		// receive broadcast
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WirelessSwitchServiceQcOnly$WirelessData.WIFI_AUTH_START);
		filter.addAction(WirelessSwitchServiceQcOnly$WirelessData.WIFI_AUTH_END);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WIFI_CONNECT_START);
		filter.addAction(WIFI_CONNECT_END);
		filter.addAction(WIFI_LOGOUT);
		filter.addAction(WirelessSwitchServiceQcOnly$WirelessData.ACTION_BTNCLICK);
		registerReceiver(apSwitchReceiver, filter);

		WirelessSwitchServiceQcOnly$WirelessData.endLog("WirelessSwitchService registerBroadcast");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		WirelessSwitchServiceQcOnly$WirelessData.startLog("WirelessSwitchService onCreate");
		super.onCreate();

		QCParam = new WirelessSwitchServiceQcOnly$QualityCheckParam(this, this);
		LastSupplicantState = null;

		WirelessSwitchServiceQcOnly$WirelessData.endLog("WirelessSwitchService onCreate");
	}

	@Override
	public void onDestroy()
	{
		WirelessSwitchServiceQcOnly$WirelessData.startLog("WirelessSwitchService onDestroy");
		// Guarded because the receiver exists only if "ON" was handled, and unregistering a
		// receiver that was never registered throws.
		if(apSwitchReceiver != null)
		{
			unregisterReceiver(apSwitchReceiver);
		}
		super.onDestroy();
		WirelessSwitchServiceQcOnly$WirelessData.endLog("WirelessSwitchService onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		WirelessSwitchServiceQcOnly$WirelessData.startLog("WirelessSwitchService OnStart");
		if(intent != null)
		{
			WirelessSwitchServiceQcOnly$WirelessData.indLog("WirelessSwitchService onStart receive:" + intent.getAction());

			String SwitchType = intent.getStringExtra("switch");
			// Missing extras default to false, so a start intent without them turns uploads off.
			isLTE = intent.getBooleanExtra("lte", false);
			isQualityCheck = intent.getBooleanExtra("is_quality_check", false);
			if(WirelessSwitchServiceQcOnly$WirelessData.ACTION_BTNCLICK.equals(intent.getAction()))
			{
				WirelessSwitchServiceQcOnly$WirelessData.indLog("WirelessSwitchService onStart receive ACTION_BTN: " + SwitchType);
				EventStateAction(SwitchType);
			}

			WirelessSwitchServiceQcOnly$WirelessData.endLog("WirelessSwitchService OnStart");
		}
	}

	/**
	 * On API 17 and later it strips one pair of surrounding double quotes, for example "\"Home\""
	 * gives "Home"; an unquoted SSID is returned unchanged.
	 */
	final String getSSID17(WifiInfo info)
	{
		String ssid = info.getSSID();
		if(Build.VERSION.SDK_INT >= 17)
		{
			// API 17 and later wrap the SSID in double quotes
			if(ssid.startsWith("\"") && ssid.endsWith("\""))
			{
				return ssid.substring(1, ssid.length() - 1);
			}
		}
		return ssid;
	}
}
