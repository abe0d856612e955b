/*
 * Manages saved Wi-Fi network profiles, connection queries and an optional listener for Wi-Fi
 * broadcasts. Every method works through one CompatibleWifiManager, built in the constructor
 * around the system WifiManager; after finish() that field is null. The listener filters
 * broadcasts by supplicant state and passes the rest to a NetworkStatusChangeHandler.
 * pauseMonitor/resumeMonitor toggle that registration, and a handled flag keeps it balanced.
 * Profile methods build WifiConfiguration objects with setConfig and retry with setConfig2 when
 * the manager returns -1. Query methods combine scan results, configured networks and the SSID
 * classification from Customize, always comparing SSIDs in their double-quoted form.
 */
package jp.co.galsalia.WifiConnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.co.galsalia.WifiConnect.CustomizeBase.SSID_SET;

public class WifiControl {

    /**
     * Callback for Wi-Fi broadcasts that pass the receiver's supplicant-state filter; action is
     * never null here, since a missing action arrives as an empty string.
     */
    public interface NetworkStatusChangeHandler {
        void callbackHandler(String action, final SupplicantState supl_state);
    }
    /**
     * Also decides whether the receiver is used at all: the constructors, pauseMonitor,
     * resumeMonitor and finish only touch registration when this is non-null.
     */
    NetworkStatusChangeHandler networkStatusChangeHandler = null;
    /**
     * Built only when a handler is given, so resumeMonitor cannot register later for an instance
     * created without one.
     */
    private IntentFilter filter = null;
    private Context main_context = null;
    /**
     * Shared by all methods; finish sets it to null, and most public methods then dereference it
     * without a check.
     */
    CompatibleWifiManager  wifiManager=null;
    /**
     * True while broadcastReceiver is registered with main_context; checked before every register
     * or unregister so neither happens twice.
     */
    private boolean handled = false;
    /**
     * Reads the current supplicant state on each broadcast and drops the event during transient
     * states, so the handler does not see intermediate noise. Events with an unreadable connection
     * info are dropped too.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // finish() nulls wifiManager, so a broadcast delivered after it ends here.
            if (wifiManager == null) {
                DebugLog.err(this, "broadcastReceiver,wifiManager==null");
                return;
            }
                android.net.wifi.WifiInfo info = null;
                try {
                    info = wifiManager.getConnectionInfo();
                } catch (Exception e) {
                    DebugLog.err(this, "broadcastReceiver,getConnectionInfo error");
                }
                if (info == null) {
                    DebugLog.err(this, "broadcastReceiver,getConnectionInfo==null,return");
                    return;
                }
                // Read once before branching; every filter below tests this snapshot, not the
                // state at callback time.
                SupplicantState supl_state = info.getSupplicantState();
                // Normalised so the equals chain cannot throw and the handler always gets a
                // non-null action.
                if (action==null) action = "";
                if( action.equals( ConnectivityManager.CONNECTIVITY_ACTION ) ) {
                    // Only Wi-Fi connectivity changes reach the handler; other network types
                    // return early.
                    NetworkInfo networkInfo = (NetworkInfo) intent
                            .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null) {
                        if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) return;
                        // Blocks the receiver thread up to 10 x 100 ms = 1 s until isConnected()
                        // reports TYPE_WIFI, so the handler can read the connected SSID. After the
                        // limit it forwards the event anyway.
                        if (networkInfo.isConnected()) {
                            for (int i=0; i<10; i++) {
                                if (isConnected()==ConnectivityManager.TYPE_WIFI) break;
                                try {
                                    Thread.sleep( 100 );
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else if( action.equals( WifiManager.RSSI_CHANGED_ACTION ) ) {
                    // RSSI updates are ignored while associating or scanning.
                    if (supl_state == SupplicantState.ASSOCIATING
                            || supl_state == SupplicantState.SCANNING) {
                        return;
                    }
                } else if( action.equals( WifiManager.SCAN_RESULTS_AVAILABLE_ACTION ) ) {
                    // Scan results are ignored during association or a WPA handshake.
                    if (supl_state == SupplicantState.ASSOCIATING
                            || supl_state == SupplicantState.FOUR_WAY_HANDSHAKE
                            || supl_state == SupplicantState.GROUP_HANDSHAKE) {
                        return;
                    }
                } else if( action.equals( WifiManager.WIFI_STATE_CHANGED_ACTION ) ) {
                    wifiManager.isWifiEnabled();
                } else {
                    // Covers NETWORK_STATE_CHANGED_ACTION, ACTION_PICK_WIFI_NETWORK and any other
                    // action, and drops them during association, scanning or either handshake.
                    if (supl_state == SupplicantState.ASSOCIATING
                            || supl_state == SupplicantState.SCANNING
                            || supl_state == SupplicantState.FOUR_WAY_HANDSHAKE
                            || supl_state == SupplicantState.GROUP_HANDSHAKE) {
                        return;
                    }
                }
                // Runs on the receiver's thread; the handler can be null after finish().
                if (networkStatusChangeHandler!=null) {
                    networkStatusChangeHandler.callbackHandler(action, supl_state);
                }
            }
    };
    private final boolean NEW_VERSION = true;

    /**
     * Registers the receiver right away when a handler is given; with a null handler the instance
     * only offers the query and configuration methods.
     */
    public WifiControl(Context context,
                       NetworkStatusChangeHandler handler) {
        main_context = context;
        networkStatusChangeHandler = handler;

        if( networkStatusChangeHandler != null ) {
            filter = new IntentFilter();
            filter.addAction( WifiManager.NETWORK_STATE_CHANGED_ACTION );
            filter.addAction( WifiManager.SCAN_RESULTS_AVAILABLE_ACTION );
            filter.addAction( WifiManager.WIFI_STATE_CHANGED_ACTION );
            filter.addAction( WifiManager.ACTION_PICK_WIFI_NETWORK );
            filter.addAction( ConnectivityManager.CONNECTIVITY_ACTION );
            filter.addAction( WifiManager.RSSI_CHANGED_ACTION );
            // Registered before wifiManager is assigned, so a broadcast arriving in between hits
            // the null check in onReceive.
            context.registerReceiver( broadcastReceiver, filter );
            handled = true;
        }

        wifiManager = new CompatibleWifiManager( (WifiManager)main_context.getSystemService( Context.WIFI_SERVICE ) );
    }

    /**
     * Same as the two-argument constructor, but not_handle = true builds the filter without
     * registering, leaving registration to resumeMonitor().
     */
    public WifiControl(Context context,
                       NetworkStatusChangeHandler handler,
                       boolean not_handle) {
        main_context = context;
        networkStatusChangeHandler = handler;

        if( networkStatusChangeHandler != null ) {
            filter = new IntentFilter();
            filter.addAction( WifiManager.NETWORK_STATE_CHANGED_ACTION );
            filter.addAction( WifiManager.SCAN_RESULTS_AVAILABLE_ACTION );
            filter.addAction( WifiManager.WIFI_STATE_CHANGED_ACTION );
            filter.addAction( WifiManager.ACTION_PICK_WIFI_NETWORK );
            filter.addAction( ConnectivityManager.CONNECTIVITY_ACTION );
            filter.addAction( WifiManager.RSSI_CHANGED_ACTION );
            // handled mirrors the actual registration so a later pauseMonitor/finish does not
            // unregister a receiver that was never registered.
            if (!not_handle) {
                context.registerReceiver( broadcastReceiver, filter );
                handled = true;
            } else {
                handled = false;
            }
        }

        wifiManager = new CompatibleWifiManager( (WifiManager)main_context.getSystemService( Context.WIFI_SERVICE ) );
    }

    /**
     * Fills a WifiConfiguration for one of three modes chosen by keymgmt: 1 PSK, 2 EAP with AKA,
     * anything else open or WEP. It returns false only when EAP setup is impossible or reflection
     * fails. Bits are only ever set and never cleared, so on a reused configuration bits from an
     * earlier mode stay set. Unused WEP slots get the literal two-quote string here; setConfig2
     * uses null instead.
     */
    private boolean setConfig(WifiConfiguration config,
                              String ssid, String key,
                              int keymgmt, int algorithm,
                              String identity, String anonymous_identity,
                              boolean stelth) {
        // Android stores SSIDs in double quotes; for example ssid MyNet becomes "MyNet" with the
        // quotes included, the same form the matching loops build.
        config.SSID = "\"" + ssid + "\"";

        if (keymgmt == 1) {  //KEY_MGMT_WPA_PSK
            config.preSharedKey = key;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        } else if (keymgmt == 2) {   //KEY_MGMT_WPA_EAP
            // SDK 4 and below have no EAP support here, so the caller gets false with the config
            // only partly filled.
            if (Build.VERSION.SDK_INT <= 4) { //Android1.6
                return false;
            } else if (Build.VERSION.SDK_INT > 17) { //Android4.3
                // From SDK 18 on, the EAP method is set on the WifiEnterpriseConfig held in the
                // public enterpriseConfig field; the class and its members are looked up by
                // reflection.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                try {
                    Class<?> class_wifi_ent = Class.forName("android.net.wifi.WifiEnterpriseConfig");
                    Class<?> class_Eap = null;
                    // Finds the nested Eap class by its binary name; if it is missing, false is
                    // returned before any enterprise setting is written.
                    for (Class<?> inner_class : class_wifi_ent.getClasses()) {
                        if (inner_class.getName().equals("android.net.wifi.WifiEnterpriseConfig$Eap")) {
                            class_Eap = inner_class;
                            break;
                        }
                    }
                    if (class_Eap==null) return false;
                    // Reads the static AKA constant, which is passed as the int argument of
                    // setEapMethod.
                    Field field_AKA = class_Eap.getField("AKA");
                    field_AKA.setAccessible(true);
                    Object obj_AKA = field_AKA.get(class_Eap);
                    int value_AKA = ((Integer)obj_AKA).intValue();

                    Field class_wifi_enterprise_config = null;
                    for (Field field : WifiConfiguration.class.getFields()) {
                        if (field.getName().trim().equals("enterpriseConfig")) {
                            class_wifi_enterprise_config = field;
                            break;
                        }
                    }
                    if (class_wifi_enterprise_config==null) return false;

                    // Takes the first declared method named setEapMethod, matched by name only and
                    // not by signature.
                    Method setEapMethod = null;
                    int pri = -1;
                    for (int i = 0; i < class_wifi_ent.getDeclaredMethods().length; i++) {
                        Method method = class_wifi_ent.getDeclaredMethods()[i];
                        if (method.getName().equals("setEapMethod")) {
                            pri = i;
                            break;
                        }
                    }
                    if (pri==-1) {
                        return false;
                    }
                    setEapMethod = class_wifi_ent.getDeclaredMethods()[pri];
                    // Invokes on the config's existing enterpriseConfig instance; any reflection
                    // or invocation error falls to the catch block and returns false.
                    Object wifi_ent_obj = class_wifi_enterprise_config.get(config);
                    setEapMethod.invoke(wifi_ent_obj, value_AKA);
                } catch (Exception e) {
                    DebugLog.err(this, "addConfig43,exception=" + e);
                    return false;
                }
            } else {  //Android2.0-4.2
                // SDK 5 to 17 keep enterprise settings in the enterpriseFields array; each entry's
                // varName picks what to write: "eap" gets AKA and "pcsc" gets an empty value, all
                // others stay unchanged.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                try {
                    // getDeclaredField throws when the field does not exist, so on platforms
                    // without it the catch block returns false.
                    Field field = config.getClass().getDeclaredField("enterpriseFields");
                    Object array_enterpriseFields = field.get(config);
                    if (array_enterpriseFields != null) {
                        for (int j = 0; j < Array.getLength(array_enterpriseFields); j++) {
                            Object enterpriseField_set_value = Array.get(array_enterpriseFields, j);
                            Field varNameField = enterpriseField_set_value.getClass().getDeclaredField("varName");
                            varNameField.setAccessible(true);
                            String varName_value = (String) varNameField.get(enterpriseField_set_value);
                            Method method = enterpriseField_set_value.getClass().getDeclaredMethod("setValue", new Class[]{String.class});
                            if (varName_value.equals("eap")) {
                                method.invoke(enterpriseField_set_value, "AKA");
                            } else if (varName_value.equals("pcsc")) {
                                method.invoke(enterpriseField_set_value, "");
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.err(this, "addConfig,exception=" + e);
                    return false;
                }
            }
        } else {
            // A null or empty key gives an open network: key management NONE and all four WEP
            // slots cleared.
            if (key == null) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.wepKeys[0] = "\"\"";
                config.wepKeys[1] = "\"\"";
                config.wepKeys[2] = "\"\"";
                config.wepKeys[3] = "\"\"";
                config.wepTxKeyIndex = 0;
            } else if (key.length() == 0) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.wepKeys[0] = "\"\"";
                config.wepKeys[1] = "\"\"";
                config.wepKeys[2] = "\"\"";
                config.wepKeys[3] = "\"\"";
                config.wepTxKeyIndex = 0;
            } else {
                // A non-empty key is used as WEP key 0 verbatim, so the caller must supply it in
                // the format the platform expects.
                config.wepKeys[0] = key;
                config.wepKeys[1] = "\"\"";
                config.wepKeys[2] = "\"\"";
                config.wepKeys[3] = "\"\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            }
        }
        // Only ever sets hiddenSSID; a false stelth leaves any earlier true value in place.
        if (stelth) {
            config.hiddenSSID = true;
        }
        // Every configuration written here is marked ENABLED; enableConfigs overrides this with
        // DISABLED after the call.
        config.status = WifiConfiguration.Status.ENABLED;
        return true;
    }

    /**
     * Fallback twin of setConfig, used by addConfig and enableConfigs when the manager rejects the
     * first attempt with -1. The only difference is that unused WEP slots are null rather than the
     * two-quote string.
     */
    private boolean setConfig2(WifiConfiguration config,
                              String ssid, String key,
                              int keymgmt, int algorithm,
                              String identity, String anonymous_identity,
                              boolean stelth) {
        config.SSID = "\""+ssid+"\"";

        if (keymgmt==1) {  //KEY_MGMT_WPA_PSK
            config.preSharedKey = key;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        } else if (keymgmt==2) {   //KEY_MGMT_WPA_EAP
            if (Build.VERSION.SDK_INT <= 4) { //Android1.6
                return false;
            } else if (Build.VERSION.SDK_INT>17) { //Android4.3
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                try {
                    Class<?> class_wifi_ent = Class.forName("android.net.wifi.WifiEnterpriseConfig");
                    Class<?> class_Eap = null;
                    for (Class<?> inner_class : class_wifi_ent.getClasses()) {
                        if (inner_class.getName().equals("android.net.wifi.WifiEnterpriseConfig$Eap")) {
                            class_Eap = inner_class;
                            break;
                        }
                    }
                    if (class_Eap==null) return false;
                    Field field_AKA = class_Eap.getField("AKA");
                    field_AKA.setAccessible(true);
                    Object obj_AKA = field_AKA.get(class_Eap);
                    int value_AKA = ((Integer)obj_AKA).intValue();

                    Field class_wifi_enterprise_config = null;
                    for (Field field : WifiConfiguration.class.getFields()) {
                        if (field.getName().trim().equals("enterpriseConfig")) {
                            class_wifi_enterprise_config = field;
                            break;
                        }
                    }
                    if (class_wifi_enterprise_config==null) return false;

                    Method setEapMethod = null;
                    int pri = -1;
                    for (int i = 0; i < class_wifi_ent.getDeclaredMethods().length; i++) {
                        Method method = class_wifi_ent.getDeclaredMethods()[i];
                        if (method.getName().equals("setEapMethod")) {
                            pri = i;
                            break;
                        }
                    }
                    if (pri==-1) return false;
                    setEapMethod = class_wifi_ent.getDeclaredMethods()[pri];
                    Object wifi_ent_obj = class_wifi_enterprise_config.get(config);
                    setEapMethod.invoke(wifi_ent_obj, value_AKA);
                } catch (Exception e) {
                    DebugLog.err(this,"addConfig43,exception="+e);
                    return false;
                }
            } else {  //Android2.0-4.2
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                try {
                    Field field = config.getClass().getDeclaredField("enterpriseFields");
                    Object array_enterpriseFields = field.get(config);
                    if (array_enterpriseFields!=null) {
                        for(int j = 0; j < Array.getLength(array_enterpriseFields); j++) {
                            Object enterpriseField_set_value = Array.get(array_enterpriseFields, j);
                            Field varNameField = enterpriseField_set_value.getClass().getDeclaredField("varName");
                            varNameField.setAccessible(true);
                            String varName_value = (String)varNameField.get(enterpriseField_set_value);
                            Method method = enterpriseField_set_value.getClass().getDeclaredMethod("setValue", new Class[]{String.class});
                            if (varName_value.equals("eap")) {
                                method.invoke(enterpriseField_set_value, "AKA");
                            }
                            else if(varName_value.equals("pcsc")) {
                                method.invoke(enterpriseField_set_value, "");
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.err(this,"addConfig,exception="+e);
                    return false;
                }
            }
        } else {
            // Clearing slots to null instead of the quoted empty string is what sets this variant
            // apart for the retry.
            if (key==null) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.wepKeys[0] = null;
                config.wepKeys[1] = null;
                config.wepKeys[2] = null;
                config.wepKeys[3] = null;
                config.wepTxKeyIndex = 0;
            } else if (key.length()==0) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.wepKeys[0] = null;
                config.wepKeys[1] = null;
                config.wepKeys[2] = null;
                config.wepKeys[3] = null;
                config.wepTxKeyIndex = 0;
            } else {
                config.wepKeys[0] = key;
                config.wepKeys[1] = null;
                config.wepKeys[2] = null;
                config.wepKeys[3] = null;
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            }
        }
        if (stelth) {
            config.hiddenSSID = true;
        }
        config.status = WifiConfiguration.Status.ENABLED;
        return true;
    }
    /**
     * Sorts SSID_SET entries in place, highest priolity first: with priolity 3 and 5 the
     * comparator returns 5 - 3 = 2, so the entry with 5 comes first.
     */
    private static void sortByPriority(final ArrayList configurations) {
        Collections.sort(configurations, new Comparator<SSID_SET>() {

            @Override
            public int compare(SSID_SET object1, SSID_SET object2) {
                return object2.priolity - object1.priolity;
            }
        });
    }

    /**
     * Same descending order for WifiConfiguration.priority. Java overload resolution picks the
     * ArrayList overload for an ArrayList argument, so callers cast to List to reach this one.
     */
    private static void sortByPriority(final List configurations) {
        Collections.sort(configurations, new Comparator<WifiConfiguration>() {

            @Override
            public int compare(WifiConfiguration object1, WifiConfiguration object2) {
                return object2.priority - object1.priority;
            }
        });
    }

    /**
     * Creates or updates the saved profile for ssid and returns its network id, or -1 on failure.
     * A failed first attempt is retried once with setConfig2. On success the configuration is
     * saved and the network enabled without disabling others.
     */
    public int addConfig( String ssid,
                          String key, int  keymgmt, int  algorithm, String identity,
                          String anonymous_identity, boolean stelth) {
        int new_network_id = -1;

        // A null configured list or a null ssid returns -1 before anything is changed.
        List<WifiConfiguration> wifi_network_list = wifiManager.getConfiguredNetworks();
        if (wifi_network_list==null||ssid==null) {
            DebugLog.err(this,"addConfig,getConfiguredNetworks=null");
            return new_network_id;
        }

        // Quoted to match the stored form, so ssid Net is compared against "Net" with quotes.
        String quoted_ssid = "\""+ssid+"\"";
        boolean update = false;
        int max_priority = 0;
        WifiConfiguration cfg = null;
        // With duplicate SSIDs the last match is updated. max_priority is taken over all entries,
        // matching or not.
        for (WifiConfiguration config : wifi_network_list) {
            if (config.SSID != null && config.SSID.equals(quoted_ssid)) {
                update = true;
                cfg = config;
            }
            if (max_priority<config.priority) {
                max_priority = config.priority;
            }
        }
        // A new profile goes above every saved one: with priorities 2 and 7 it gets 8. An updated
        // profile keeps its old priority.
        if (!update) {
            cfg = new WifiConfiguration();
            cfg.priority = max_priority+1;
            cfg.networkId = -1;
        }

        // The return value is ignored; a config left half set after an EAP failure is still passed
        // on to the manager.
        setConfig(cfg, ssid, key, keymgmt, algorithm,
                identity,
                anonymous_identity, stelth);
        if (update) {
            new_network_id = wifiManager.updateNetwork(cfg);
        } else {
            new_network_id = wifiManager.addNetwork(cfg);
        }
        // The same cfg object is rewritten by setConfig2. Only the WEP slots change, because all
        // bitset bits from the first pass stay set.
        if (new_network_id==-1) {
            setConfig2(cfg, ssid, key, keymgmt, algorithm,
                    identity,
                    anonymous_identity, stelth);
            if (update) {
                new_network_id = wifiManager.updateNetwork(cfg);
            } else {
                new_network_id = wifiManager.addNetwork(cfg);
            }
        }
        // Any non-negative id counts as success; enableNetwork with false leaves other networks
        // enabled.
        if (new_network_id>=0) {
            wifiManager.saveConfiguration();
            wifiManager.enableNetwork(new_network_id, false);
        }

        return new_network_id;
    }

    /**
     * For AUTO the ssid argument is ignored and the currently connected SSID is used. Any other
     * login type must equal the type Customize derives from the given ssid.
     */
    public boolean checkSSID( String ssid, WLANControl.LoginType logintype) {
        boolean r = false;
        if (logintype==WLANControl.LoginType.AUTO) {
            ssid = connectedSSID();
            if (ssid!=null) {
                if (Customize.getTypeFromSSID( ssid)!=WLANControl.LoginType.INVALID) {
                    r = true;
                }
            }
        }else if (logintype==Customize.getTypeFromSSID( ssid)){
            r = true;
        }

        return r;
    }

    /**
     * True when the SSID's security level from Customize is at least the "security" preference,
     * which defaults to 2: level 3 against the default passes, level 1 fails.
     */
    public boolean checkSecurity(String ssid) {
        boolean r = false;
        if (Customize.getSecurityLevelFromSSID( ssid)>=PreferenceManager.getDefaultSharedPreferences(main_context).getInt("security", 2)) {
            r = true;
        }
        return r;
    }

    /**
     * True only if at least one visible SSID has a valid login type and none of them passes
     * checkSecurity. The first one that passes resets the result to false and stops the scan.
     */
    public boolean checkSecurityError() {
        boolean r = false;
        if (wifiManager.getConnectionInfo()==null) {
            return r;
        }
        List<ScanResult> results = wifiManager.getScanResults();
        if (results==null) {
            return r;
        }
        // Results with a null SSID are skipped, so they never change the outcome.
        for (Iterator<ScanResult> iterator = results.iterator(); iterator.hasNext(); ) {
            ScanResult result = iterator.next();
            if (result==null||result.SSID==null) continue;
            if (Customize.getTypeFromSSID( result.SSID)!=WLANControl.LoginType.INVALID) {
                if(!checkSecurity(result.SSID)) {
                    r = true;
                } else {
                    r = false;
                    break;
                }
            }
        }
        return r;
    }

    /**
     * Null unless the active network is Wi-Fi, even if the Wi-Fi interface still has connection
     * info.
     */
    public String connectedBSSID() {
        String r = null;
        if (isConnected()==ConnectivityManager.TYPE_WIFI) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                r = info.getBSSID();
            }
        }
        return r;
    }

    /**
     * Returns -1 when the active network is not Wi-Fi or the connected SSID has an INVALID type.
     * Otherwise the RSSI is mapped to a level from 0 to 5.
     */
    public int connectedRSSI() {
        int r = -1;
        if (isConnected()==ConnectivityManager.TYPE_WIFI) {
            String ssid = connectedSSID();
            if (Customize.getTypeFromSSID( ssid)!=WLANControl.LoginType.INVALID) {
                WifiInfo info = wifiManager.getConnectionInfo();
                int level = info.getRssi();
                // An RSSI of 0 is treated as no reading and keeps -1; for a real reading such as
                // -60 dBm, calculateSignalLevel(level, 6) returns a bucket in 0..5.
                if (level != 0) {
                    r = WifiManager.calculateSignalLevel(level, 6);
                }
            }
        }
        return r;
    }

    /**
     * Returns the connected SSID without quotes when the active network is Wi-Fi, otherwise null.
     */
    public String connectedSSID() {
        String r = null;
        if (isConnected()==ConnectivityManager.TYPE_WIFI) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                r = info.getSSID();
                // From SDK 17 the platform returns SSIDs wrapped in quotes, so "Net" becomes Net;
                // earlier versions return the bare name and are left unchanged.
                if (Build.VERSION.SDK_INT >= 17) {
                    if( r.startsWith("\"") && r.endsWith("\"") ){
                        r = r.substring(1, r.length()-1);
                    }
                }
            }
        }
        return r;
    }

    /**
     * Like connectedSSID, but reads the Wi-Fi NetworkInfo directly rather than the active network,
     * so Wi-Fi can count as connected while mobile data is the active network.
     */
    public String connectionSSID() {
        String r =  null;
        ConnectivityManager cmg = (ConnectivityManager) main_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cmg.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean connected = false;
        // If Wi-Fi is not connected, it still counts when the active network is mobile and Wi-Fi's
        // detailed state is VERIFYING_POOR_LINK.
        if (info.isConnected()) {
            connected = true;
        } else {
            try {
                // The enum constant is looked up by reflection; on platforms without it
                // getDeclaredField throws, and the catch returns null.
                Field vpfield = NetworkInfo.DetailedState.class.getDeclaredField("VERIFYING_POOR_LINK");
                if (vpfield==null) {
                    return r;
                }
                // A null active network throws inside the try, and the method then returns null.
                NetworkInfo active_info = cmg.getActiveNetworkInfo();
                if (active_info.getType()==ConnectivityManager.TYPE_MOBILE) {
                    if (info.getDetailedState() == ((NetworkInfo.DetailedState) vpfield.get(null))) {
                        connected = true;
                    }
                }
            } catch (Exception e) {
                return r;
            }
        }

        if (connected) {
            // Same quote stripping as connectedSSID, so both methods return the same form.
            r = wifiManager.getConnectionInfo().getSSID();
            if (Build.VERSION.SDK_INT >= 17) {
                if( r.startsWith("\"") && r.endsWith("\"") ){
                    r = r.substring(1, r.length()-1);
                }
            }
        }
        return r;
    }

    /**
     * Goes through every saved network once and compares it against ssid_list by quoted SSID. With
     * delete_config a match is removed and an unmatched DISABLED network is re-enabled. Without it
     * a match is only disabled. A null list returns false, an empty list returns true untouched,
     * and otherwise the result is true once the configured list was read.
     */
    public boolean disableORdeleteConfigs(ArrayList<SSID_SET> ssid_list, boolean delete_config) {
        boolean r = true;
        if (ssid_list==null) {
            DebugLog.err(this,"disableORdeleteConfigs,ssid_list==null");
            return false;
        }
        // An empty list returns before anything is read or saved, so the re-enable pass below does
        // not run.
        if (ssid_list.size()==0) {
            return true;
        }
        List<WifiConfiguration> wifi_network_list = wifiManager.getConfiguredNetworks();
        if (wifi_network_list==null) {
            DebugLog.err(this,"disableORdeleteConfigs,getConfiguredNetworks=null");
            return false;
        }
        // Null configs and configs without an SSID are skipped and never re-enabled.
        for (WifiConfiguration config : wifi_network_list) {
            if (config==null) continue;
            if (config.SSID==null) continue;
            boolean r1 = false;
            for (Iterator<SSID_SET> iterator = ssid_list.iterator(); iterator.hasNext();) {
                SSID_SET data = iterator.next();
                if (data == null) continue;
                if (data.ssid == null) continue;
                String ssid = "\""+data.ssid+"\"";
                if (config.SSID.equals(ssid)) {
                    r1 = true;
                    // Removal uses the saved networkId; the first matching SSID_SET ends the inner
                    // loop.
                    if (delete_config) {
                        wifiManager.removeNetwork(config.networkId);
                    } else {
                        if (config.status != WifiConfiguration.Status.DISABLED) {
                            wifiManager.disableNetwork(config.networkId);
                        }
                    }
                    break;
                }
            }
            // In delete mode, networks outside the list that were left disabled, for example by an
            // earlier non-delete call, are enabled again without disabling the others.
            if (r1==false&&delete_config&&config.status == WifiConfiguration.Status.DISABLED) {
                config.status = WifiConfiguration.Status.ENABLED;
                wifiManager.enableNetwork(config.networkId, false);
            }
        }
        // Saved once after all removals and state changes; the return value is ignored.
        wifiManager.saveConfiguration();
        return r;
    }

    /**
     * Disconnects from any network, with no SSID filter.
     */
    public void disconnect() {
        disconnect(null);
    }

    /**
     * Does nothing when Wi-Fi is off or no BSSID is known. With a list it disconnects only if the
     * unquoted connected SSID equals one entry's ssid exactly.
     */
    public void disconnect(ArrayList<SSID_SET> ssid_list) {
        if (wifiManager!=null&&wifiManager.isWifiEnabled()) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                String bssid = info.getBSSID();
                if (bssid != null) {
                    // A null list means disconnect unconditionally; an empty list never matches,
                    // so nothing happens.
                    if (ssid_list != null) {
                        String ssid = connectedSSID();
                        boolean r = false;
                        if (ssid != null) {
                            for (SSID_SET data : ssid_list) {
                                if (ssid.equals(data.ssid)) {
                                    r = true;
                                    break;
                                }
                            }
                        }
                        if (r == false) {
                            return;
                        }
                    }
                    wifiManager.disconnect();
                }
            }
        }
    }

    /**
     * Rebuilds saved networks for ssid_list. Existing profiles for those SSIDs are removed first.
     * The remaining networks are ranked above the new ones, each ssid_list entry gets a new
     * DISABLED profile, and everything is written back and saved. Between stages it checks again
     * that Wi-Fi is still on and returns false if it was turned off.
     */
    public boolean enableConfigs(ArrayList<SSID_SET> ssid_list) {
        boolean r = false;
        if (ssid_list==null) {
            DebugLog.err(this,"enableConfigs,ssid_list==null");
            return false;
        }
        if (ssid_list.size()==0) {
            return true;
        }
        // The configured list can only be read and changed with Wi-Fi on, so this is checked
        // before each major stage.
        if (wifiManager.isWifiEnabled()==false) {
            DebugLog.err(this,"enableConfigs !isWifiEnabled() (1)");
            return false;
        }
        // Removes all saved profiles whose SSID is in the list and re-enables unmatched disabled
        // ones, so the steps below start from a list without stale copies.
        disableORdeleteConfigs(ssid_list, true);
        List<WifiConfiguration> wifi_network_list = wifiManager.getConfiguredNetworks();
        if (wifiManager.isWifiEnabled()==false) {
            DebugLog.err(this,"enableConfigs !isWifiEnabled() (2)");
            return false;
        }
        // an incomplete list is fetched once more after a short wait
        for (int i = 0; i < 2; i++) {
            // A list with a null entry or a null SSID is treated as incomplete: it is read again
            // after 1 s, and a second bad read returns false.
            if (wifi_network_list==null) break;
            boolean error = false;
            Iterator<WifiConfiguration> iterator = wifi_network_list.iterator();
            while (iterator.hasNext()) {
                WifiConfiguration config = iterator.next();
                if (config==null) {
                    error = true;
                    break;
                }
                if (config.SSID==null) {
                    error = true;
                    break;
                }
            }
            if (error==false) break;
            if (i>0) {
                DebugLog.err(this,"enableConfigs,getConfiguredNetworks check failed");
                return false;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            DebugLog.err(this,"enableConfigs,getConfiguredNetworks check retry");
            wifi_network_list = wifiManager.getConfiguredNetworks();
        }
        if (wifi_network_list==null) {
            DebugLog.err(this,"enableConfigs,getConfiguredNetworks=null");
            return false;
        }
        int current_network_id = -1;
        int current_priority = 0;
        // current_network_id is read so the current network's priority can be found in the loop
        // below.
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info!=null) {
            current_network_id = info.getNetworkId();
            connectedSSID();
        }
        if (wifiManager.isWifiEnabled()==false) {
            DebugLog.err(this,"enableConfigs !isWifiEnabled() (3)");
            return false;
        }
        // Copied into a new list so sorting does not reorder the manager's returned list.
        ArrayList<WifiConfiguration> config_list2 = new ArrayList<WifiConfiguration>();
        for (WifiConfiguration config : wifi_network_list) {
            config_list2.add(config);
            if (config.networkId==current_network_id) {
                current_priority = config.priority;
            }
        }
        // The cast selects the WifiConfiguration overload of sortByPriority; without it the
        // SSID_SET comparator would be used and fail on a WifiConfiguration.
        sortByPriority( (List) config_list2);
        int i = 0;
        ArrayList<WifiConfiguration> config_list1 = new ArrayList<WifiConfiguration>();
        for (WifiConfiguration config : config_list2) {
            config_list1.add(config);
        }
        // Sorted copy, so the caller's list keeps its order; entries with a higher priolity are
        // appended first.
        ArrayList<SSID_SET> ssid_list2 = new ArrayList<SSID_SET>(ssid_list);
        sortByPriority( ssid_list2);
        // For each requested SSID a matching entry already in config_list1 is reconfigured, marked
        // DISABLED and appended again. A new DISABLED profile with networkId -1 is appended in
        // every case. Adding right before break is safe because the iterator is not advanced
        // afterwards.
        for (SSID_SET data : ssid_list2) {
            Iterator<WifiConfiguration> iterator = config_list1.iterator();
            String ssid = "\""+data.ssid+"\"";
            while (iterator.hasNext()) {
                WifiConfiguration config = iterator.next();
                if (config.SSID!=null) {
                    if (config.SSID.equals(ssid))
                    {
                        // Identity fields are passed as empty strings; only ssid, key, keymgmt,
                        // algorithm and stealth come from SSID_SET.
                        setConfig(config,
                                data.ssid, data.key, data.keymgmt,data.algorithm,
                                "",
                                "",data.stealth);
                        config.status = WifiConfiguration.Status.DISABLED;
                        config_list1.add(config);
                        break;
                    }
                }
            }
            // networkId -1 marks this entry for addNetwork in the write loop; the other entries go
            // through updateNetwork.
            WifiConfiguration config = new WifiConfiguration();
            setConfig(config,
                    data.ssid, data.key, data.keymgmt,data.algorithm,
                    "",
                    "",data.stealth);
            config.status = WifiConfiguration.Status.DISABLED;
            config.networkId = -1;
            config_list1.add(config);
        }
        ssid_list2.clear();
        // Priorities count down by list position: with 4 entries they become 4, 3, 2, 1. Existing
        // networks stay on top in their old order and new SSID profiles get the lowest values. An
        // object listed twice keeps the value of its later position.
        i = config_list1.size();
        Iterator<WifiConfiguration> iterator1 = config_list1.iterator();
        while (iterator1.hasNext()) {
            WifiConfiguration config = iterator1.next();
            config.priority = i;
            i--;
        }
        for (WifiConfiguration config : config_list1) {
        }
        if (wifiManager.isWifiEnabled()==false) {
            DebugLog.err(this,"enableConfigs !isWifiEnabled() (5)");
            return false;
        }

        // Writes every entry back: new ones with addNetwork, existing ones with updateNetwork. A
        // failure is retried once with setConfig2, using the ssid_list entry whose quoted SSID
        // matches.
        Iterator<WifiConfiguration> iterator2 = config_list1.iterator();
        while (iterator2.hasNext()) {
            WifiConfiguration config = iterator2.next();
            // A failed add with no matching ssid_list entry, or a failed retry, is logged and the
            // loop goes on; only a failed update fallback returns false.
            if (config.networkId==-1) {
                config.networkId = wifiManager.addNetwork( config);
                if (config.networkId==-1) {
                    DebugLog.err(this,"enableConfigs addNetwork fail");
                    Iterator<SSID_SET> iterator = ssid_list.iterator();
                    while (iterator.hasNext()) {
                        SSID_SET data = iterator.next();
                        String ssid2 = "\""+data.ssid+"\"";
                        if (config.SSID!=null&&config.SSID.equals(ssid2)) {
                            setConfig2(config,
                                    data.ssid, data.key, data.keymgmt,data.algorithm,
                                    "",
                                    "",data.stealth);
                            config.networkId = wifiManager.addNetwork( config);
                            if (config.networkId==-1) {
                                DebugLog.err(this,"enableConfigs addNetwork fail2");
                            }
                            break;
                        }
                    }
                }
            } else {
                // When updateNetwork fails, the entry is rebuilt with setConfig2 and added as a
                // new network. Its networkId is replaced by the id the add returns.
                if (wifiManager.updateNetwork( config)==-1) {
                    DebugLog.err(this,"enableConfigs updateNetwork fail");
                    Iterator<SSID_SET> iterator = ssid_list.iterator();
                    while (iterator.hasNext()) {
                        SSID_SET data = iterator.next();
                        String ssid2 = "\""+data.ssid+"\"";
                        if (config.SSID!=null&&config.SSID.equals(ssid2)) {
                            setConfig2(config,
                                    data.ssid, data.key, data.keymgmt,data.algorithm,
                                    "",
                                    "",data.stealth);
                            config.networkId = wifiManager.addNetwork( config);
                            if (config.networkId==-1) {
                                DebugLog.err(this,"enableConfigs updateNetwork fail2");
                                return false;
                            }
                            break;
                        }
                    }
                }
            }
        }
        if (wifiManager.isWifiEnabled()==false) {
            DebugLog.err(this,"enableConfigs !isWifiEnabled() (6)");
            return false;
        }
        // The overall result is just whether the final save succeeded; skipped add failures
        // earlier do not change it.
        if (wifiManager.saveConfiguration()) {
            r = true;
        } else {
            r = false;
            DebugLog.err(this,"enableConfigs saveConfiguration failed");
        }
        return r;
    }

    /**
     * Passes straight through; does nothing once finish() has cleared wifiManager.
     */
    public void enableNetwork(int netId, boolean disableOthers){
        if (wifiManager != null) {
            wifiManager.enableNetwork(netId, disableOthers);
        }
    }

    /**
     * Unregisters the receiver if it is still registered, then drops all references. Most methods
     * use wifiManager without a null check, so the instance must not be used after this.
     */
    public void finish() {
        if( networkStatusChangeHandler != null) {
            if( handled ) {
                handled = false;
                main_context.unregisterReceiver( broadcastReceiver );
            }
        }

        // Nulling the handler also stops pauseMonitor/resumeMonitor from touching registration
        // afterwards.
        networkStatusChangeHandler = null;
        filter = null;
        wifiManager = null;
        main_context = null;
    }

    /**
     * Returns null when getConnectionInfo is null; otherwise the manager's scan list as is, which
     * can also be null.
     */
    public List<ScanResult> getScanResults() {
        List<ScanResult> r = null;
        if (wifiManager.getConnectionInfo()==null) {
            return r;
        }
        r = wifiManager.getScanResults();
        return r;
    }

    /**
     * True when a visible SSID has a valid login type. For AU_EAP the hit counts only if
     * Customize.isVer3Sim accepts the subscriber id from Customize.getSubscriberId and
     * Customize.isEapModel accepts Build.MODEL.
     */
    public boolean isCanConnectJapanSsid() {
        boolean r = false;
        List<ScanResult> scan_list = getScanResults();
        if (scan_list==null) return r;
        for (Iterator<ScanResult> iterator = scan_list.iterator(); iterator.hasNext(); ) {
            ScanResult result = iterator.next();
            WLANControl.LoginType logintype = CustomizeBase.getTypeFromSSID(result.SSID);
            if (logintype!=WLANControl.LoginType.INVALID) {
                boolean ok = true;
                // For any type other than AU_EAP, a valid type alone is enough; the first
                // acceptable result ends the scan.
                if (logintype==WLANControl.LoginType.AU_EAP) {
                    String codename = Customize.getSubscriberId(main_context);
                    if (Customize.isVer3Sim( codename)) {
                        ok = Customize.isEapModel(Build.MODEL);
                    } else {
                        ok = false;
                    }
                }
                if (ok) {
                    r = true;
                    break;
                }
            }
        }

        return r;
    }

    /**
     * True if some saved network's SSID matches a visible scan result whose SSID has a valid login
     * type. It checks every pair of saved network and scan result until the first match.
     */
    public boolean isConnectConfigured() {
        boolean r = false;
        List<WifiConfiguration> wifi_network_list = wifiManager.getConfiguredNetworks();
        if (wifi_network_list==null) {
            DebugLog.err(this,"isConnectConfigured,getConfiguredNetworks=null");
            return r;
        }
        List<ScanResult> scan_list = getScanResults();
        if (scan_list==null) return r;
        for (WifiConfiguration config : wifi_network_list) {
            for (Iterator<ScanResult> iterator = scan_list.iterator(); iterator.hasNext(); ) {
                ScanResult result = iterator.next();
                // The scan SSID is bare, so it is quoted to compare with the stored form: Net
                // becomes "Net" with quotes.
                String ssid = "\""+result.SSID+"\"";
                WLANControl.LoginType logintype = Customize.getTypeFromSSID(result.SSID);
                if (logintype!=WLANControl.LoginType.INVALID) {
                    if (config.SSID!=null&&config.SSID.equals(ssid)) {
                        r = true;
                        break;
                    }
                }
            }
            if (r) break;
        }
        return r;
    }

    /**
     * Same as isConnectConfigured without the login-type filter: any saved network that is
     * currently visible makes it true.
     */
    public boolean isConnectConfiguredAll() {
        boolean r = false;
        List<WifiConfiguration> wifi_network_list = wifiManager.getConfiguredNetworks();
        if (wifi_network_list==null) {
            DebugLog.err(this,"isConnectConfiguredAll,getConfiguredNetworks=null");
            return r;
        }
        List<ScanResult> scan_list = getScanResults();
        if (scan_list==null) return r;
        for (WifiConfiguration config : wifi_network_list) {
            for (Iterator<ScanResult> iterator = scan_list.iterator(); iterator.hasNext(); ) {
                ScanResult result = iterator.next();
                String ssid = "\""+result.SSID+"\"";
                if (config.SSID!=null&&config.SSID.equals(ssid)) {
                    r = true;
                    break;
                }
            }
            if (r) break;
        }
        return r;
    }

    /**
     * True as soon as one visible SSID has a login type other than INVALID; a null scan list gives
     * false.
     */
    public boolean isConnectLoginSsid() {
        boolean r = false;
        List<ScanResult> scan_list = getScanResults();
        if (scan_list==null) return r;
        for (Iterator<ScanResult> iterator = scan_list.iterator(); iterator.hasNext(); ) {
            ScanResult result = iterator.next();
            WLANControl.LoginType logintype = Customize.getTypeFromSSID(result.SSID);
            if (logintype!=WLANControl.LoginType.INVALID) {
                r = true;
                break;
            }
        }

        return r;
    }

    /**
     * Returns the active network type when connected (TYPE_WIFI is 1, TYPE_MOBILE is 0). It
     * returns -1 when there is no context or ConnectivityManager, and -2 when there is no active
     * network or it is not connected. Callers compare the result with TYPE_WIFI.
     */
    public int isConnected() {
        int r = -1;
        if (main_context==null) {
            return r;
        }
        ConnectivityManager connectivityManager  =(ConnectivityManager) main_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager)
        {
            return r;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (null == info)
        {
            // -2 tells "no connection" apart from -1, which means the status could not be checked
            // at all.
            r = -2;
            return r;
        }
        if (!info.isConnected())
        {
            r = -2;
            return r;
        }
        r = info.getType();

        return r;
    }

    /**
     * Always returns INVALID after logging; it never inspects any SSID.
     */
    final public WLANControl.LoginType isExistSSIDPrefix() {
        DebugLog.log(this,"Can't use isExistSSID()");
        return WLANControl.LoginType.INVALID;
    }

    /**
     * Reads straight from wifiManager, so calling it after finish() throws.
     */
    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Unregisters without dropping the filter or handler, so resumeMonitor can register again
     * later.
     */
    public void pauseMonitor() {
        if (main_context!=null&&networkStatusChangeHandler!=null) {
            if( handled ) {
                main_context.unregisterReceiver( broadcastReceiver );
                handled=false;
            }
        }
    }

    /**
     * Registers only if the filter exists, which needs a handler at construction. The handled flag
     * is set before registerReceiver, so repeated calls register only once.
     */
    public void resumeMonitor() {
        if(   main_context != null
            &&networkStatusChangeHandler != null
            &&filter != null){
            if( !handled ) {
                handled=true;
                main_context.registerReceiver( broadcastReceiver, filter );
            }
        }
    }

    /**
     * Returns true when a state change was requested, i.e. the wanted state differed from the
     * current one. It does not confirm that Wi-Fi actually switched.
     */
    final public boolean setWifiState(boolean enabled) {
        boolean r = false;
        boolean old = isWifiEnabled();
        if (old!=enabled) {
            wifiManager.setWifiEnabled( main_context, enabled);
            r = true;
        }
        return r;
    }
}
