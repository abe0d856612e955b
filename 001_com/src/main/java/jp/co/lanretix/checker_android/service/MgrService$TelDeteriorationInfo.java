package jp.co.lanretix.checker_android.service;

public class MgrService$TelDeteriorationInfo {
    String date;
    public MgrService$TelDeteriorationInfo(String date, String text) {
        this.date = date;
    }
}
