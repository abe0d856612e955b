/*
 * Holds a WiFi log intent with its time in numeric and string form.
 */
package jp.co.lanretix.checker_android.service;

import android.content.Intent;

public class MgrService$WiFiLogInfo {
    public Intent intent = null;
    public long curTime;
    public String curTimeStr = null;
}
