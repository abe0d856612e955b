/*
 * Routes each incoming launch to the next screen. It trims the stored transition history, stores
 * any passed session id and clears stored process preferences. It then picks a target:
 * ActivityProcessIn for Wi-Fi byte extras or a lanconfig string, ActivityMenu for a URL start, and
 * otherwise a choice driven by the family-chain URL. Every branch ends in
 * sendStopBroadcastAndStartActivity, which forwards one flag, starts the target and finishes this
 * activity.
 */
package com.lanretix.android.nepital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.data.EyecurationSession;
import com.lanretix.android.nepital.network.data.FamilyChain;
import com.lanretix.android.nepital.network.data.Stored;

/**
 * キューブに対して中継的な処理を受け持つアクティビティ。
 * キューブの接続情報をインテントにより受け取り、次のアクティビティにそれを中継する。
 */
public class ActivityStart extends BaseActivity {
    public static final String EXTRA_FROM_TOOL = "FROM_TOOL";
    private static final String TAG = "ActivityStart";
    public static final String EXCEPTION = "exception";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        SharedPreferences prefs = Stored.get(this.getApplicationContext());
        String history = prefs.getString("ScreenTransitionHistory", "");
        // Once the history exceeds 1024 characters, its first 512 are dropped: 1500 characters
        // become the last 988.
        if (history.length() > 1024) {
            // 1024文字以上は削る
            history = history.substring(512);
            prefs.edit().putString("ScreenTransitionHistory", history).commit();
        }
        String id = intent.getStringExtra("EyecurationSessionId");
        // The id must be at least two characters long; a shorter or missing id leaves the stored
        // session unchanged.
        if (id != null && id.length() > 1) {
            new EyecurationSession(getApplicationContext()).setId(id);
        }

        Stored.clearProcePreferences(this.getApplicationContext());

        Intent nextIntent = null;

        byte[] ssid1 = intent
                .getByteArrayExtra("SSID1");
        byte[] pass1 = intent
                .getByteArrayExtra("PASS1");
        if (ssid1 != null) {
            // A missing or empty password becomes an empty array, so a PASS extra is always sent
            // with its SSID.
            if (pass1 == null || pass1.length <= 0) {
                pass1 = new byte[0];
            }
            nextIntent = new Intent(this, ActivityProcessIn.class);
            nextIntent.putExtra("SSID1", ssid1);
            nextIntent.putExtra("PASS1", pass1);
        }

        byte[] ssid2 = intent
                .getByteArrayExtra("SSID2");
        byte[] pass2 = intent
                .getByteArrayExtra("PASS2");
        if (ssid2 != null) {
            if (pass2 == null || pass2.length <= 0) {
                pass2 = new byte[0];
            }
            // Either SSID alone is enough; when both are given, they travel in the same intent.
            if (nextIntent == null) {
                nextIntent = new Intent(this, ActivityProcessIn.class);
            }
            nextIntent.putExtra("SSID2", ssid2);
            nextIntent.putExtra("PASS2", pass2);
        }

        if (nextIntent != null) {
            // Wi-Fi 設定情報が与えられたとき
            launchFrom = getString(R.string.nepital_launch_from_setting_button);
            sendStopBroadcastAndStartActivity(nextIntent);
        } else if (intent.hasExtra("lanconfig")) {
            // LAN Config 文字列が与えられたとき
            String lanconfig = intent.getStringExtra("lanconfig");
            nextIntent = new Intent(this, ActivityProcessIn.class);
            nextIntent.putExtra("lanconfig", lanconfig);

            sendStopBroadcastAndStartActivity(nextIntent);
        } else if (intent.hasExtra("start_from_url")) {
            launchFrom = intent.getStringExtra("launch_from");
            sendStopBroadcastAndStartActivity(new Intent(this,
                    ActivityMenu.class));
        } else {
            final FamilyChain chain = new FamilyChain(getApplicationContext());
            String s = getIntent().getStringExtra("nepitalOverUrl");
            chain.setUrl(s);
            LogUtil.d(TAG, "nepitalOverUrl: " + getIntent().getStringExtra("nepitalOverUrl"));
            Intent menu = new Intent(this, ActivityMenu.class);
            // The single-top flag survives only if menu is not replaced below.
            menu.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // A positive value means a launch from the camera. 95 keeps the menu unless mode is
            // "CheckConnection". Any other positive value selects the massnepital screen and
            // stores a maker string: 1 and 2 each map to their own value, and everything else maps
            // to "other".
            int ver = chain.getFromEyecuration();
            if (ver > 0) {
                launchFrom = getString(R.string.nepital_launch_from_camera);
                if (ver == 95) {
                    String fromWhere = getIntent().getStringExtra("mode");
                    if (fromWhere != null && fromWhere.equals("CheckConnection")) {
                        menu = new Intent(this, ActivityProcessIn.class);
                    }
                } else {
                    menu = new Intent(this, com.lanretix.android.massnepital.ActivityProcessIn.class);
                    String type = "other";
                    if (ver == 1) {
                        type = "nec";
                    } else if (ver == 2) {
                        type = "buffalo";
                    }
                    com.lanretix.android.massnepital.network.data.Stored.get(this).edit()
                            .putString("selected_maker", type).commit();
                }
            } else {
                if (intent.hasExtra(EXTRA_FROM_TOOL)) {
                    launchFrom = intent.getStringExtra(EXTRA_FROM_TOOL);
                } else {
                    launchFrom = getString(R.string.nepital_launch_from_unknown);
                }
            }
            sendStopBroadcastAndStartActivity(menu);
        }
    }

    private void sendStopBroadcastAndStartActivity(Intent goNextIntent) {
        // The flag is forwarded only when it is true. ACTION_VIEW is set on every target intent.
        boolean isBroadcastNotStop = getIntent().getBooleanExtra(
                "IS_BROADCAST_NOT_STOP", false);
        if (isBroadcastNotStop) {
            goNextIntent.putExtra("IS_BROADCAST_NOT_STOP", isBroadcastNotStop);
        }
        goNextIntent.setAction(Intent.ACTION_VIEW);
        startActivity(goNextIntent);
        finish();
    }
}
