/*
 * Passes straight through to WifiOnActivity in this package, addressed by class name, with
 * "AppFinish" set to true. It forwards the enable-host-name extra only when one arrives, then
 * finishes without showing a layout.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WifiConnectCUBE extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        String strClassName = "jp.co.galsalia.au_home_spot.WifiOnActivity";
        Intent myintent = new Intent();
        myintent.setClassName( this.getPackageName(),strClassName );
        myintent.putExtra("AppFinish",true);
        Bundle bundle= this.getIntent().getExtras();
        if(bundle != null ){
        	String str_enable_host_name = bundle.getString(this.getString(R.string.INTENT_ENABLE_HOST_NAME));
        	if (str_enable_host_name != null){
        		myintent.putExtra(this.getString(R.string.INTENT_ENABLE_HOST_NAME), str_enable_host_name);
        	}
        }
        // CLEAR_TOP reuses an existing WifiOnActivity and removes activities above it, and
        // NEW_TASK starts it in its own task if needed.
        myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myintent);
        
        // Finishing right away keeps this screen out of the back stack.
        finish();
    } 
}
