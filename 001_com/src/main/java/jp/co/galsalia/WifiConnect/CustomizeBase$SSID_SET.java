package jp.co.galsalia.WifiConnect;

/**
 * One SSID entry. priolity records its construction order and is the sort key used by
 * sort_ssid_set.
 */
public class CustomizeBase$SSID_SET {
    public WLANControl$LoginType type;
    public String ssid;
    public String key;
    public boolean set_ssid;
    public int keymgmt;
    public int algorithm;
    public boolean ignore_logout;
    public boolean stealth;
    public boolean is_prefix = false;
    // 登録優先順位
    public int priolity = 0;
    public String prefix;
    public String suffix;
    
    public CustomizeBase$SSID_SET(WLANControl$LoginType type, String ssid, String key, boolean set_ssid, int keymgmt, int algorithm) {
        this(type, ssid, key, set_ssid, keymgmt, algorithm, false, false, false);
    }
    
    public CustomizeBase$SSID_SET(WLANControl$LoginType type, String ssid, String key, boolean set_ssid, int keymgmt, int algorithm, boolean ignore_logout, boolean stealth) {
    	this(type, ssid, key, set_ssid, keymgmt, algorithm, ignore_logout, stealth, false);
    }
    
    public CustomizeBase$SSID_SET(WLANControl$LoginType type, String ssid, String key, boolean set_ssid, int keymgmt, int algorithm, boolean ignore_logout, boolean stealth, boolean is_prefix) {
        this.type = type;
        this.ssid = ssid;
        if (key != null) {
            // The key is decrypted once here. If decrypt yields null, the original string is kept,
            // and a null key stays null.
            this.key = CryptUtil.decrypt(key, true);
            if (this.key == null) this.key = key;
        } else {
            this.key = null;
        }
        this.set_ssid = set_ssid;
        this.keymgmt = keymgmt;
        this.algorithm = algorithm;
        this.ignore_logout = ignore_logout;
        this.stealth = stealth;
        this.is_prefix = is_prefix;
        // 登録優先順位
        CustomizeBase.cur_priolity++;
        // The counter is shared, so priority follows construction order across all providers,
        // starting at 1 after init() resets it.
        this.priolity = CustomizeBase.cur_priolity;
    }
}
