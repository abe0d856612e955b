/*
 * Holds array resource ids as constant ints for Android lookups such as Resources.getStringArray.
 */
package com.lanretix.android.au_wifi_connect;

public final class R$array {

    /**
     * Lowest array id, 2131296256; ids don't follow the alphabetical field order, since
     * nepital_line_type, declared last, takes the next one, 2131296257.
     */
    public static final int eyecuration_sharp_device_id_array = 2131296256;

    public static final int nepital_display10_lamp_status = 2131296262;

    public static final int nepital_hint_message = 2131296263;

    public static final int nepital_line_adsl = 2131296259;

    public static final int nepital_line_cable_tv = 2131296260;

    public static final int nepital_line_optical = 2131296258;

    public static final int nepital_line_service = 2131296261;

    public static final int nepital_line_type = 2131296257;
}
