/*
 * Checks a remote parameter list for an update file meant for this device model, downloads it into
 * the app's "cne" folder when it is new, and reports the outcome by toast and by broadcast.
 * start() requests the list, ResultCheckFile parses it and either finishes or starts the file
 * download, and ResultUpdateFile finishes that download. Both callbacks end in complete() or
 * fail(), which close the progress dialog and broadcast the result. The instance keeps the
 * context, the manual flag, the dialog, the active connection and the intervals read from the
 * list, and the static getters read the saved intervals from default preferences.
 */
package jp.co.galsalia.WifiConnect;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.File;
import java.util.Random;

import jp.co.galsalia.net.NetvNetworkConnection;
import jp.co.galsalia.net.NetvNetworkConnection.CallbackHandler;
import jp.co.galsalia.net.NetvNetworkConnection.WLANControlParam;

public class WifiConnectCneUpdate {
	
	private static final String CNE_UPDATE_USER_AGENT_KEY    ="WifiConnectCneUpdate.CNE_UPDATE_USER_AGENT_KEY";
	static final String UPDATE_FILE_NAME_KEY                 ="WifiConnectCneUpdate.UPDATE_FILE_NAME_KEY";
	private static final String NEXT_TIME_KEY                ="WifiConnectCneUpdate.NEXT_TIME_KEY";
	private static final String DECENTRALIZATION_TIME_KEY    ="WifiConnectCneUpdate.DECENTRALIZATION_TIME_KEY";
	private static final String RETRY_TIME_KEY               ="WifiConnectCneUpdate.RETRY_TIME_KEY";
	private static final String RETRY_MAX_KEY                ="WifiConnectCneUpdate.RETRY_MAX_KEY";

	private static final String DOWNLOAD_URL        = "https://wifi-update.example/";
	
	/**
	 * 60*60*24*30 = 2,592,000, thirty times the 86,400 used for the daily defaults; getNextTime
	 * returns it until complete() has saved a parsed value.
	 */
	private static final int    DEFAULT_NEXT_TIME        = 60*60*24*30;
	private static final int    DEFAULT_DECENTRALIZATION_TIME    = 60*60*24;
	private static final int    DEFAULT_RETRY_TIME       = 60*60*24;
	
	private static final int    DEFAULT_RETRY_MAX = 2;

	private static BroadcastReceiver DebugReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
		}
	};
	
	/**
	 * Ends a manual or automatic run without an update: closes the dialog, cancels any pending
	 * connection, and always broadcasts DOWNLOAD_FAIL with the is_manual flag so receivers can
	 * tell the two runs apart.
	 */
	final void fail() {
		if (IsManual) {
			if (PDialog != null) {
				PDialog.dismiss();
				PDialog = null;
			}
		}
		
		if (NetworkConn != null) {
			NetworkConn.cancel(false);
			NetworkConn = null;
		}
		
		if (IsManual) {
			Toast.makeText(Con, R.string.update_file_download_fail, Toast.LENGTH_LONG).show();
		}
		
		Intent intent = new Intent("WifiConnectCneUpdateReceiver.DOWNLOAD_FAIL");
		intent.putExtra("is_manual", IsManual);
		Con.sendBroadcast(intent);
	}
	
	/**
	 * Ends a successful run; is_download is true when the model's file is present or was just
	 * fetched, false when the list offered nothing new.
	 */
	final void complete(boolean is_download) {
		SharedPreferences sp_settings = PreferenceManager.getDefaultSharedPreferences(Con);

		if (IsManual) {
			if (PDialog != null) {
				PDialog.dismiss();
				PDialog = null;
			}
		} else {
			// Only automatic runs store the intervals, so a manual check never shifts the
			// schedule; if parsing stopped early, the defaults or earlier values are saved.
			sp_settings.edit().putInt(NEXT_TIME_KEY, NextTime).commit();
			sp_settings.edit().putInt(RETRY_TIME_KEY, RetryTime).commit();
		}
		
		if (is_download) {
			WifiControl wc = new WifiControl(Con, null);
			// While Wi-Fi is connected the file is left in place and not applied; only the manual
			// toast tells the user to disconnect first.
			if (wc.connectedSSID() != null) {
				
				if (IsManual) {
					Toast.makeText(Con, R.string.update_file_download_success_wait_wifi_disconnect, Toast.LENGTH_LONG).show();
				}
				
			} else {
				// If applying the file fails, the run is reported through fail(), so no
				// DOWNLOAD_COMPLETE broadcast is sent.
				if (WifiConnectCneUpdateReceiver.setUpdateFile(Con) == false) {
					fail();
					return;
				}
				
				if (IsManual) {
					Toast.makeText(Con, R.string.update_file_download_success, Toast.LENGTH_LONG).show();
				}
				
			}
		} else {
			if (IsManual) {
				Toast.makeText(Con, R.string.update_file_latest, Toast.LENGTH_LONG).show();
			}
			// Clears the receiver's update-now flag only when there was nothing to download.
			sp_settings.edit().putBoolean("WifiConnectCneUpdateReceiver.UPDATE_NOW_KEY", false).commit();
		}

		Intent intent = new Intent("WifiConnectCneUpdateReceiver.DOWNLOAD_COMPLETE");
		intent.putExtra("is_manual", IsManual);
		Con.sendBroadcast(intent);
		
	}
	
	
	/**
	 * Runs after the file download; an error code or a missing result file both count as failure.
	 */
	NetvNetworkConnection.CallbackHandler ResultUpdateFile = new CallbackHandler() {
		
		public void callbackHandler(WLANControlParam param) {
			if (param.code != NetvNetworkConnection.ERROR_CODE.ERROR_NO_ERROR) {
				fail();
				return;
			}
			if (param.result_file == null) {
				fail();
				return;
			}
			
			complete(true);
		}
	};
	
	NetvNetworkConnection NetworkConn;
	
	/**
	 * Parses the downloaded list and decides whether a download is needed, using the
	 * preference-stored name of the last applied file.
	 */
	private NetvNetworkConnection.CallbackHandler ResultCheckFile = new NetvNetworkConnection.CallbackHandler() {
		
		public void callbackHandler(WLANControlParam param) {
			SharedPreferences sp_settings = PreferenceManager.getDefaultSharedPreferences(Con);
			
			if (param.result_data == null) {
				fail();
				return;
			}

			// Line 1: check interval, line 2: distribution duration, following lines: update file names
			String[] lines = param.result_data.split("\n");
			// Two header lines plus at least one file name are required; a list with only the two
			// headers fails instead of reporting "latest".
			if (lines.length < 3) {
				fail();
				return;
			}
			try {
				if (lines[0].startsWith("check_interval\t") == false) {
					fail();
					return;
				}
				// "check_interval\t" is 15 characters, so "check_interval\t86400" yields 86400; a
				// non-number throws and is caught as failure.
				NextTime = Integer.parseInt(lines[0].substring(15));
				
				if (lines[1].startsWith("dist_duration\t") == false) {
					fail();
					return;
				}
				// "dist_duration\t" is 14 characters long, and the value after it becomes
				// RetryTime.
				RetryTime = Integer.parseInt(lines[1].substring(14));
				
				String localCneFileName = sp_settings.getString(UPDATE_FILE_NAME_KEY, null);
				boolean is_file_check = false;
				// Only names that start with the model name and "_" and differ from the stored
				// name are considered; the first such name decides the outcome.
				for (int i = 2; i < lines.length; i++) {
					if (!lines[i].startsWith(Build.MODEL + "_") ||
						(localCneFileName != null && localCneFileName.equals(lines[i]) == true)) {
						continue;
					}

					File cneDir = new File(param.context.getFilesDir().getPath() + "/cne/");
					if ((cneDir.exists() == false)) {
						cneDir.mkdir();
					}
					File target = new File(cneDir, lines[i]);
					// A name whose canonical path leaves the cne folder, such as one containing
					// "../", is skipped.
					if (!target.getCanonicalPath().startsWith(cneDir.getCanonicalPath() + File.separator)) {
						continue;
					}
					// Every other regular file in the folder is deleted, so at most the matching
					// file remains.
					File[] files = cneDir.listFiles();
					for (File f : files) {
						if (f.isFile() == false) {
							continue;
						}
						if (f.getName().equals(lines[i]) == true) {
							is_file_check = true;
						} else {
							f.delete();
						}
					}
					// The file is already downloaded but not yet recorded, so it is handled as a
					// finished download without fetching it again.
					if (is_file_check) {
						complete(true);
						return;
					}
					
					NetworkConn = new NetvNetworkConnection(Con);
					NetworkConn.setRawString(CryptUtil.decrypt(param.context.getString(R.string.cne_file_check_param_key)));
					NetworkConn.setClientCert(R.raw.certificate, CryptUtil.decrypt("dSF/+0GFTNKt+GbcovwfwKUidIDy"));
					String ua = getUserAgent();
					if (ua == null) {
						Toast.makeText(Con, R.string.update_file_download_fail, Toast.LENGTH_LONG).show();
						return;
					}
					NetworkConn.setUserAgent(ua);
					// The file is saved under its own name in the cne folder, and ResultUpdateFile
					// continues the run.
					NetworkConn.get(DOWNLOAD_URL + lines[i], param.context.getFilesDir().getPath()+"/cne/", lines[i], ResultUpdateFile);
					return;
				}
				
				// No line named a new file for this model.
				complete(false);
				
			} catch (Exception e) {
				DebugLog.log(this, "WifiConnectCnE_LOG ResultCheckFile e=" + e.toString());
				fail();
				return;
			}

		}
		
	};
	
	/**
	 * Returns the stored user agent, or builds and stores one on first use.
	 */
	final String getUserAgent() {
		SharedPreferences sp_settings = PreferenceManager.getDefaultSharedPreferences(Con);

		String ua = sp_settings.getString(CNE_UPDATE_USER_AGENT_KEY, null);
		if (ua != null) {
			return ua;
		}
		
		ua = makeUserAgent(Con);
		return ua;
	}
	
	public static void setDebugReciver(WifiConnectService pThis) {
	}

	public static void unsetDebugReciver(WifiConnectService pThis) {
	}

	public static int getNextTime(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c).getInt(NEXT_TIME_KEY, DEFAULT_NEXT_TIME);
	}
	
	public static int getDecentralizationTime(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c).getInt(DECENTRALIZATION_TIME_KEY, DEFAULT_DECENTRALIZATION_TIME);
	}
	
	public static int getRetryTime(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c).getInt(RETRY_TIME_KEY, DEFAULT_RETRY_TIME);
	}
	
	public static int getRetryMax(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c).getInt(RETRY_MAX_KEY, DEFAULT_RETRY_MAX);
	}
	
	/**
	 * Builds a user agent from the OS release, the model and a number seeded from the device ID
	 * hash, so the same device gets the same number each time; null is returned if any part is
	 * missing.
	 */
	public static String makeUserAgent(Context c) {
		SharedPreferences sp_settings = PreferenceManager.getDefaultSharedPreferences(c);

		String ua = sp_settings.getString(CNE_UPDATE_USER_AGENT_KEY, null);
		if (ua != null) {
			return null;
		}
		
		String osv = android.os.Build.VERSION.RELEASE;
		if (osv == null) {
			return null;
		}
		String model = android.os.Build.MODEL;
		if (model == null) {
			return null;
		}
		String deviceid = ((TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (deviceid == null) {
			return null;
		}
		Random rand = new Random();
		rand.setSeed(deviceid.hashCode());
		String randomid = rand.nextLong()+"";
		if (randomid.length() > 20) {
			randomid = randomid.substring(0, 20);
		}
		ua = "Android" + osv + " " + model + " device="+randomid;
		// Saving it makes later getUserAgent calls return this value without rebuilding it.
		sp_settings.edit().putString(CNE_UPDATE_USER_AGENT_KEY, ua).commit();
		
		return ua;
	}

	public static void log(Context c) {
		SharedPreferences sp_settings = PreferenceManager.getDefaultSharedPreferences(c);
		sp_settings.getString(CNE_UPDATE_USER_AGENT_KEY, null);
	}
	
	Context   Con;
	
	private ProgressDialog PDialog = null;

	public WifiConnectCneUpdate(Context context) {
		Con = context;
	}

	private boolean IsManual;

	int NextTime = DEFAULT_NEXT_TIME;
	int RetryTime = DEFAULT_RETRY_TIME;
	

	/**
	 * Starts a check; a manual run shows a modal spinner that stays until complete(), fail() or
	 * close() dismisses it.
	 */
	public void start(boolean is_manual) {
		IsManual = is_manual;
		
		if (IsManual) {
			PDialog = new ProgressDialog(Con);
			PDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			PDialog.setMessage(Con.getString(R.string.update_check_message));
			PDialog.setCancelable(false);
			PDialog.show();
		}
		
		// The connection is kept in a field so fail() can cancel it while the request is pending.
		NetworkConn = new NetvNetworkConnection(Con);
		NetworkConn.setRawString(CryptUtil.decrypt(Con.getString(R.string.cne_file_check_param_key)));
		NetworkConn.setClientCert(R.raw.certificate, CryptUtil.decrypt("dSF/+0GFTNKt+GbcovwfwKUidIDy"));
		String ua = getUserAgent();
		if (ua == null) {
			fail();
			return;
		}
		NetworkConn.setUserAgent(ua);
		NetworkConn.get(DOWNLOAD_URL+"cne_param_check.tsv", ResultCheckFile);
		
	}

	/**
	 * Only dismisses the dialog; a pending request keeps running and still calls back.
	 */
	public void close() {
		if (IsManual) {
			if (PDialog != null) {
				PDialog.dismiss();
				PDialog = null;
			}
		}
	}

}
