/*
 * Entry point reached through a URI. Without the nepital query parameter, it opens the server
 * address plus a resource path in a viewing activity. With the parameter, it starts ActivityStart
 * with the started-from-URL flag and a launch_from value, which defaults to a fixed string when
 * the URI has none. Exceptions are printed, and the activity finishes in every case.
 */
package com.lanretix.android.nepital;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanretix.android.nepital.network.connection.NepitalUtil;

public class UrlclickActivity extends BaseActivity {

    private static final String PARAM_NEPITAL = "nepital";
    public static final String START_FROM_URL = "start_from_url";
    public static final String TAG = "UrlclickActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = this.getIntent().getData();
        String query = uri.getQueryParameter(PARAM_NEPITAL);
        String launchFromparam = uri.getQueryParameter("launch_from");
        try {
            String nepitalServer = NepitalUtil.getNepitalServer(this);

            Intent intent;
            if (query == null) {
                uri = Uri.parse(nepitalServer + getString(R.string.nepital_web_click));
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else {
                intent = new Intent(UrlclickActivity.this,ActivityStart.class);
                intent.putExtra(START_FROM_URL, true);
                if(launchFromparam != null){
                    intent.putExtra("launch_from",launchFromparam);
                }else{
                    intent.putExtra("launch_from","nepital_access_log(0)");
                }
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
