/*
 * Holds one login provider's settings: its LoginType, display name, preference-key suffix and the
 * SSID entries it may join. CustomizeBase builds instances in init and finds them by type or key.
 * The SSID queries return false or -1 until CustomizeBase.inited is set. Each preference key is a
 * CustomizeBase prefix joined with pref_key, and the user ID and password keys are then passed
 * through CryptUtil.enckey.
 */
package jp.co.galsalia.WifiConnect;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomizeBase$PROVIDER {
    protected String name;
    protected String pref_key;
    protected boolean has_prefix_ssid;
    protected WLANControl.LoginType type;
    /**
     * CustomizeBase.SSID_SET entries, scanned in insertion order; the queries below stop at the
     * first hit.
     */
    protected ArrayList ssid_set = new ArrayList();
    
    /**
     * Instances made through this constructor always have has_prefix_ssid false.
     */
    CustomizeBase$PROVIDER(WLANControl.LoginType type, String name, String pref_key) {
        this(type, name, pref_key, false);
    }
    
    private CustomizeBase$PROVIDER(WLANControl.LoginType type, String name, String pref_key, boolean has_prefix_ssid) {
        this.type = type;
        this.name = name;
        this.pref_key = pref_key;
        this.has_prefix_ssid = has_prefix_ssid;
    }
    
    protected final boolean is_set_ssid() {
        if (!CustomizeBase.inited) return false;
        
        if (ssid_set == null) {
            return false;
        }
        
        Iterator ssid_it = ssid_set.iterator();
        while (ssid_it.hasNext()) {
            CustomizeBase.SSID_SET set = (CustomizeBase.SSID_SET) ssid_it.next();
            if (set.set_ssid) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * For a prefix entry "X" with ischeck false, "X1" matches and "X" does not; with ischeck true
     * only "X" does. Other entries need an exact, case-sensitive match.
     */
    protected final boolean is_match_ssid(String ssid, boolean ischeck) {
        if (!CustomizeBase.inited) return false;
        
        if (ssid_set == null) {
            return false;
        }
        
        // 前方一致指定のSSIDは(ischeckがfalseの場合)、前方一致かつ完全一致でない場合に一致とする
        Iterator ssid_it = ssid_set.iterator();
        while(ssid_it.hasNext()) {
            CustomizeBase.SSID_SET set = (CustomizeBase.SSID_SET) ssid_it.next();
            if (ischeck || !set.is_prefix) {
                if (set.ssid.equals(ssid)) {
                    return true;
                }
            }
            else {
                if (ssid.startsWith(set.ssid) && !set.ssid.equals(ssid)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    protected final String userid_key() {
        return CryptUtil.enckey(CustomizeBase.userid_key_pref() + pref_key);
    }
    
    protected final String password_key() {
        return CryptUtil.enckey(CustomizeBase.password_key_pref() + pref_key);
    }
    
    /**
     * E.g. pref_key "k" gives "manual_k"; the keys below follow the same pattern.
     */
    protected final String manual_key() {
        return CustomizeBase.manual_key_pref() + pref_key;
    }
    
    protected final String auto_key() {
        return CustomizeBase.auto_key_pref() + pref_key;
    }
    
    protected final String setssid_key() {
        return CustomizeBase.setssid_key_pref() + pref_key;
    }
    
    protected final String sound_key() {
        return CustomizeBase.sound_key_pref() + pref_key;
    }
    
    protected final String vibe_key() {
        return CustomizeBase.vibe_key_pref() + pref_key;
    }
    
    protected final String soundname_key() {
        return CustomizeBase.soundname_key_pref() + pref_key;
    }
    
    protected final int getSecurityLevel(String ssid) {
        if (!CustomizeBase.inited) return -1;
        
        if (ssid_set == null) {
            return -1;
        }
        
        Iterator ssid_it = ssid_set.iterator();
        while (ssid_it.hasNext()) {
            CustomizeBase.SSID_SET set = (CustomizeBase.SSID_SET) ssid_it.next();
            // Only the first entry with this exact SSID is used. E.g. a non-empty key with keymgmt
            // 1 gives 2, and with keymgmt 0 gives 1; an SSID that is not listed gives -1.
            if (set.ssid.equals(ssid)) {
                // 0:鍵なし 2:keymgmtが1または2 1:それ以外
                return (set.key.length() > 0 ? (set.keymgmt == 1 || set.keymgmt == 2 ? 2 : 1) : 0);
            }
        }
        return -1;
    }
}
