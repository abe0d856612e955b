/*
 * Shows and edits the settings for one access-point login type, which the launching intent's data
 * string selects, by loading one of several XML preference resources. It then walks the preference
 * tree once to attach a shared change listener and again to fill titles, summaries, enabled state
 * and checkbox state from the default SharedPreferences. onPreferenceTreeClick sets the
 * onSelecting and onSubPref flags, and onPause, onStop and onResume read them to decide whether
 * the user has really left or is only in a picker or sub-screen. While resumed the activity binds
 * to WifiConnectService. When the user really leaves, it calls setSSIDCheck on the service,
 * unbinds and finishes. On every pause, the AU settings are copied to the WI2, UQ and AU_EAP types
 * once an AU id and password are stored.
 */
package jp.co.galsalia.WifiConnect;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import jp.co.galsalia.WifiConnect.WLANControl.LoginType;

public class WifiConnectPrefAp extends PreferenceActivity implements OnClickListener {
	private static final boolean SIGNUP = true;

	/**
	 * Attached to every leaf preference by setupListener. It keeps the summary in step with the
	 * new value and returns true, so the framework then stores newValue. For a manual or auto key
	 * that Customize.is_set_ssid accepts, checking the box writes false to that key's setssid
	 * flag.
	 */
	private Preference.OnPreferenceChangeListener onPreferenceChangeListener = new OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String key = preference.getKey();

			// User ids are held in their stored form, and the summary shows CryptUtil.decrypt of
			// it. Empty text is shown as is, so decrypt is never called on an empty value.
			if(key.startsWith(Customize.userid_key_pref())) {
				String str = newValue.toString();
				if(str.length() > 0)
					preference.setSummary(CryptUtil.decrypt(str));
				else
					preference.setSummary(newValue.toString());
			} else if(key.startsWith(Customize.password_key_pref())) {
				// The password is never shown; any non-empty value displays as "***".
				if(newValue.toString().length() > 0)
					preference.setSummary("***");
				else
					preference.setSummary("");
			} else if(key.startsWith(Customize.manual_key_pref())) {
				if(Customize.is_set_ssid(key)) {
					if(newValue == Boolean.TRUE) {
						sp.edit().putBoolean(Customize.setssid_key(key), false).commit();
					}
				}
			} else if(key.startsWith(Customize.auto_key_pref())) {
				if(Customize.is_set_ssid(key)) {
					if(newValue == Boolean.TRUE) {
						sp.edit().putBoolean(Customize.setssid_key(key), false).commit();
					}
				}
			}

			// Unchecking a manual option also clears the matching auto option through
			// updateCheckBox, so auto is never left on while manual is off.
			if(key.startsWith(Customize.manual_key_pref()) && newValue == Boolean.FALSE) {
				updateCheckBox(key, false);
			}

			return true;
		}
	};

	/**
	 * Resolves the XML resource by name at runtime. If the name is unknown, the id is 0, nothing
	 * is added, and the screen may stay unset, which onCreate treats as an error.
	 */
	private void addPreferencesFromResource(String res_name) {
		int res_id = getResources().getIdentifier(res_name, "xml", getPackageName());
		if(res_id == 0) {
			DebugLog.err(this, "addPreferencesFromResource(),res not found name=" + res_name);
			return;
		}

		addPreferencesFromResource(res_id);
	}

	/**
	 * Copies six settings from src to dst in one commit. Flags default to false, and vibe and
	 * sound default to true. An enabled auto forces manual on in the destination: src
	 * manual=false, auto=true gives dst manual=true, auto=true. A missing sound name is not
	 * written, so dst keeps its own.
	 */
	private void copyPref(LoginType src, LoginType dst) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		boolean is_manual = sp.getBoolean(Customize.manual_key(src), false);
		boolean is_auto = sp.getBoolean(Customize.auto_key(src), false);
		boolean set_ssid = sp.getBoolean(Customize.setssid_key(src), false);
		String soundname = sp.getString(Customize.soundname_key(src), null);
		boolean vibe = sp.getBoolean(Customize.vibe_key(src), true);
		boolean sound = sp.getBoolean(Customize.sound_key(src), true);

		if(is_auto == true)
			is_manual = true;

		SharedPreferences.Editor e = sp.edit();

		e.putBoolean(Customize.manual_key(dst), is_manual);
		e.putBoolean(Customize.auto_key(dst), is_auto);
		e.putBoolean(Customize.setssid_key(dst), set_ssid);
		if(soundname != null)
			e.putString(Customize.soundname_key(dst), soundname);
		e.putBoolean(Customize.vibe_key(dst), vibe);
		e.putBoolean(Customize.sound_key(dst), sound);

		e.commit();
	}

	/**
	 * Runs only when both the AU id and the AU password are non-empty. For example, an id with an
	 * empty password copies nothing. It is called from onPause, from onResume after a sub-screen,
	 * and from onStop after a ringtone pick.
	 */
	private void copyPrefs() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String id = sp.getString(Customize.userid_key(LoginType.AU), "");
		String pw = sp.getString(Customize.password_key(LoginType.AU), "");

		if(id.length() > 0 && pw.length() > 0) {
			copyPref(LoginType.AU, LoginType.WI2);
			copyPref(LoginType.AU, LoginType.UQ);
			copyPref(LoginType.AU, LoginType.AU_EAP);
		}
	}

	// au認証・UQ認証の入力状態によって、マニュアル・自動の有効・無効設定
	private void enableLoginPreference(String loginType, boolean b) {
		final PreferenceManager pm = getPreferenceManager();
		Preference p;

		// Either preference may be absent from the loaded resource, so each lookup is
		// null-checked.
		p = pm.findPreference(Customize.manual_key(loginType));
		if(p != null)
			p.setEnabled(b);

		p = pm.findPreference(Customize.auto_key(loginType));
		if(p != null)
			p.setEnabled(b);
	}

	/**
	 * Any text containing '%' counts, and setupTitleAndSummary then passes it to String.format as
	 * a template.
	 */
	private boolean isFormatString(CharSequence s) {
		if(s == null) return false;
		if(s.toString().contains("%") == true) return true;
		return false;
	}

	/**
	 * Read from the launching intent, and stays INVALID_APPWIDGET_ID when the extra is absent. It
	 * is returned in the result and added to the reset_id group's intent.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private boolean first = false;
	/**
	 * onSelecting is set after a MyRingtonePreference click, and onSubPref after a click on
	 * reset_id, device_list, delete_my_device or security. While either is set, onPause neither
	 * unbinds nor finishes.
	 */
	private boolean onSelecting = false;
	private boolean onSubPref = false;

	/**
	 * Always sets the result with the widget id. On RESULT_OK it also broadcasts
	 * ACTION_APPWIDGET_UPDATE to WifiConnectWidget so the widget redraws with the new settings.
	 */
	private void setConfigureResult(int result) {
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		setResult(result, resultValue);

		if(result == RESULT_OK) {
			Intent configIntent = new Intent(this, WifiConnectWidget.class);
			configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			sendBroadcast(configIntent);
		}
	}

	/**
	 * Recurses into nested groups, so only leaf preferences receive the listener.
	 */
	private void setupListener(PreferenceGroup pg, OnPreferenceChangeListener listener) {
		final int size = pg.getPreferenceCount();
		for(int idx = 0; idx < size; idx++) {
			Preference p = pg.getPreference(idx);
			if(p instanceof PreferenceGroup)
				setupListener((PreferenceGroup) p, listener);
			else
				p.setOnPreferenceChangeListener(listener);
		}
	}

	/**
	 * Recursive walk that sets each group's extras and summary, then fills each leaf from storage.
	 * onResume calls it again to refresh values changed on sub-screens.
	 */
	private void setupPreferences(PreferenceGroup pg) {
		String str;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// 全Preferenceのエントリを走査して%sを含むPreferenceにPreferenceGroupのタイトルを設定する
		final int size = pg.getPreferenceCount();
		for(int idx = 0; idx < size; idx++) {
			Preference p = pg.getPreference(idx);
			if(p instanceof PreferenceGroup) {
				String key = p.getKey();

				// Gives the screen opened by reset_id the same widget id.
				if(key.equals("reset_id")) {
					Intent intent = p.getIntent();
					if(intent != null) {
						intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					}
				}
				if(key.equals("security")) {
					// A missing value defaults to 2 and shows the high summary. Values outside 0
					// to 2 show an empty summary.
					int level = sp.getInt("security", 2);
					switch(level) {
					case 0:
						p.setSummary(Customize.getString("security_au_low"));
						break;
					case 1:
						p.setSummary(Customize.getString("security_au_normal"));
						break;
					case 2:
						p.setSummary(Customize.getString("security_au_high"));
						break;
					default:
						p.setSummary("");
						break;
					}
				}
				setupPreferences((PreferenceGroup) p);
			} else {
				String key = p.getKey();

				if(key.startsWith(Customize.userid_key_pref())) {
					str = sp.getString(key, "");
					// The edit field receives the stored, undecrypted text, while the summary
					// shows the decrypted form.
					p.setSummary(str.length()>0?CryptUtil.decrypt(str):str);
					((MyEditTextPreference) p).setText(str);
				} else if(key.startsWith(Customize.password_key_pref())) {
					str = sp.getString(key, "");
					if(str.length() > 0) {
						p.setSummary("***");
						((MyEditTextPreference) p).setText(str);
					} else {
						p.setSummary("");
						((MyEditTextPreference) p).setText("");
					}
				} else if(key.startsWith(Customize.manual_key_pref())) {
					// マニュアルの有効・無効の設定
					String userid2 = sp.getString(Customize.userid_key(key), "");
					// Manual is enabled when this key's login type has both an id and a password
					// stored, or when both the SIM check and the device-model check in Customize
					// pass.
					String password2 = sp.getString(Customize.password_key(key), "");
					if((userid2.length() > 0 && password2.length() > 0)
					|| (Customize.isVer3Sim(Customize.getSubscriberId(this)) && Customize.isEapModel(Build.MODEL))) {
						p.setEnabled(true);
					} else {
						p.setEnabled(false);
					}
					// The title template is filled from the parent group, and the checkbox state
					// is taken from storage rather than from the XML default.
					setupTitleAndSummary(pg, p);
					updateCheckBox(p, key);
				} else if(key.startsWith(Customize.auto_key_pref())) {
					//自動の有効・無効の設定
					String userid2 = sp.getString(Customize.userid_key(key), "");
					// Same enabling rule as the manual option above.
					String password2 = sp.getString(Customize.password_key(key), "");
					if((userid2.length() > 0 && password2.length() > 0)
					|| (Customize.isVer3Sim(Customize.getSubscriberId(this)) && Customize.isEapModel(Build.MODEL))) {
						p.setEnabled(true);
					} else {
						p.setEnabled(false);
					}
					setupTitleAndSummary(pg, p);
					updateCheckBox(p, key);
				}
			}
		}
	}

	/**
	 * Fills the '%' placeholder in the title, the summary, and, for exact CheckBoxPreference
	 * instances only (subclasses are skipped), summaryOn and summaryOff, using the parent group's
	 * title. For example, group "UQ" and title "%s manual" give "UQ manual". It returns early when
	 * the group or its title is null.
	 */
	private void setupTitleAndSummary(PreferenceGroup pg, Preference p) {
		if(pg == null) return;

		CharSequence c = pg.getTitle();
		if(c == null) return;

		String title_name = c.toString();

		CharSequence t = p.getTitle();
		if(isFormatString(t) == true) {
			String title = t.toString();
			p.setTitle(String.format(title, title_name));
		}

		if(p.getClass().equals(CheckBoxPreference.class)) {
			CheckBoxPreference cbp = (CheckBoxPreference)p;

			CharSequence e = cbp.getSummaryOn();
			CharSequence f = cbp.getSummaryOff();
			if(isFormatString(e) == true) {
				String summary_on = e.toString();
				cbp.setSummaryOn(String.format(summary_on, title_name));
			}
			if(isFormatString(f) == true) {
				String summary_off = f.toString();
				cbp.setSummaryOff(String.format(summary_off, title_name));
			}
		}

		CharSequence e2 = p.getSummary();
		if(isFormatString(e2) == true) {
			String summary = e2.toString();
			p.setSummary(String.format(summary, title_name));
		}
	}

	private void updateCheckBox(Preference p, String key) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// An unset key reads as false, so the box starts unchecked.
		boolean b = sp.getBoolean(key, false);

		CheckBoxPreference cp = (CheckBoxPreference) p;
		if(cp != null)
			cp.setChecked(b);
	}

	private void updateCheckBox(String key, boolean b) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		final PreferenceManager pm = getPreferenceManager();
		// Both keys are derived from the given key, so one call clears or sets the manual and auto
		// pair together. Each is written with its own commit before the visible checkboxes are
		// updated.
		String m_key = Customize.manual_key(key);
		String a_key = Customize.auto_key(key);
		sp.edit().putBoolean(m_key, b).commit();
		sp.edit().putBoolean(a_key, b).commit();

		CheckBoxPreference cp = (CheckBoxPreference) pm.findPreference(m_key);
		if(cp != null)
			cp.setChecked(b);

		cp = (CheckBoxPreference) pm.findPreference(a_key);
		cp.setChecked(b);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Customize.init(this);

		// The widget id is kept when present, and the field's INVALID default is used otherwise.
		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		String name = getIntent().getDataString();
		onSelecting = false;
		onSubPref = false;
		// Without a data string there is no login type to show, so the activity ends.
		if(name == null) {
			DebugLog.err(this, "onCreate(),Invalid Parameter!!");
			finish();
			return;
		}

		if(name.length() > 0) {
			if(name.equals(getString(R.string.intent_data_au))) {
				String userid2;
				String password2;
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				userid2 = sp.getString(Customize.userid_key(LoginType.AU), "");
				password2 = sp.getString(Customize.password_key(LoginType.AU), "");

				// For AU, four resources are chosen by two tests: whether a SIM mode is detected,
				// and whether an id and password are both stored (signed up).
				if(Customize.getSimMode(Customize.getSubscriberId(this)) != CustomizeBase.SIM_MODE.NOT_SIM) {
					if(userid2.length() > 0 && password2.length() > 0)
						addPreferencesFromResource("prefap_au");
					else
						addPreferencesFromResource("prefap_au_not_signup");
				} else {
					if(userid2.length() > 0 && password2.length() > 0)
						addPreferencesFromResource("prefap_au_not_sim");
					else
						addPreferencesFromResource("prefap_au_not_sim_not_signup");
				}
			} else if(name.equals(getString(R.string.intent_data_wi2))) {
				addPreferencesFromResource("prefap_wi2");
			} else if(name.equals(getString(R.string.intent_data_uq))) {
				addPreferencesFromResource("prefap_uq");
			} else {
				DebugLog.err(this, "unknown prefap=" + name);
			}
		}

		PreferenceScreen ps = getPreferenceScreen();
		if(ps == null) {
			DebugLog.err(this, "onCreate(),getPreferenceScreen==null!!");
			finish();
			return;
		}

		// Listeners are attached before values are filled in. Both walks cover the whole tree,
		// including nested groups.
		setupListener(ps, onPreferenceChangeListener);
		setupPreferences(ps);

		if(first) {
			View v = View.inflate(this, R.layout.configure_activity, null);
			addContentView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

			Button btnConfigureOk = (Button) v.findViewById(R.id.ok);
			btnConfigureOk.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("Inited", true);

		String version = null;
		try {
		    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e2) {
		    e2.printStackTrace();
		}
		e.putString("config_version", version);
		e.commit();

		setConfigureResult(RESULT_OK);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		onSelecting = false;
		onSubPref = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Copying runs on every pause, including when leaving only for a picker or sub-screen.
		copyPrefs();
		if(onSelecting || onSubPref) return;

		// When nothing is bound, it tries to stop the service. A failed stop only logs.
		if(serviceConnection == null
		&& !stopService(new Intent(this, WifiConnectService.class))) {
			DebugLog.err(this, "onResume(),bindService fail");
			serviceConnection = null;
		}

		// If the service is connected, it is asked to recheck the SSID before unbinding. The
		// activity then finishes, so returning reopens it from scratch.
		if(serviceConnection != null) {
			if (wifiConnectService!= null) {
				wifiConnectService.setSSIDCheck();
				wifiConnectService = null;
			}
			unbindService(serviceConnection);
		}
		serviceConnection = null;
		finish();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Both flags are reset on every click, then set only by the clicked preference. A
		// preference without a key returns false even if the framework handled it.
		boolean ret = super.onPreferenceTreeClick(preferenceScreen, preference);
		onSelecting = false;
		onSubPref = false;

		if(preference == null || preference.getKey() == null) return false;

		if(preference.getClass().equals(MyRingtonePreference.class)) {
			onSelecting = true;
		}

		if(
			preference.getKey().equals("reset_id")				||
			preference.getKey().equals("device_list")			||
			preference.getKey().equals("delete_my_device")		){
				onSubPref = true;
		}

		if(
			preference.getKey().equals("security")				){
			onSubPref = true;
		}

		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Coming back from a sub-screen copies settings and rebuilds the displayed values from
		// storage.
		if(onSubPref == true) {
			copyPrefs();

			//DeviceList から戻ってきたときでも最新の状態に更新されるようにする
			PreferenceScreen ps = getPreferenceScreen();
			if (ps != null) {
				setupPreferences(ps);
			}
		}

		onSelecting = false;
		onSubPref = false;

		if(serviceConnection == null) {
			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName className, IBinder service) {
					wifiConnectService = ((WifiConnectService.MyBinder)service).getService();
				}
				@Override
				public void onServiceDisconnected(ComponentName className) {
					wifiConnectService = null;
				}
			};

			// Flags 0 means binding does not create the service. The time-stamped data URI gives
			// each bind intent distinct data.
			Intent intent = new Intent(this, WifiConnectService.class);
			intent.setData(Uri.parse("content://" + getClass().getName() + System.currentTimeMillis()));
			if(!bindService(intent, serviceConnection, 0)) {
				DebugLog.err(this, "onResume(),bindService fail");
				serviceConnection = null;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// After the ringtone picker, copying here carries the chosen sound to the other login
		// types.
		if(onSelecting) {
			onSelecting = false;
			copyPrefs();
		}
	}

	/**
	 * Non-null while a bind request is outstanding. onPause clears it, and onResume binds again
	 * only when it is null.
	 */
	private ServiceConnection serviceConnection = null;
	/**
	 * Set by the connection callbacks, and null until connected or after a disconnect.
	 */
	WifiConnectService wifiConnectService = null;
}
