/*
 * Compile-time boolean switches gathered in one class, each of them currently set to false.
 */
package com.lanretix.android.nepital;

public class Setting {

    public static final boolean isDevelop = false;

    // DisplayToastの表示をON:true, OFF:false
    public static final boolean isDisplayNepitalToast = false;
    public static final boolean isTest = false;
    public static final boolean isSingleApplication = false;
}
