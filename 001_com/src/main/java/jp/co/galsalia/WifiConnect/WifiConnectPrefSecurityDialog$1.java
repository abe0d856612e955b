package jp.co.galsalia.WifiConnect;

import android.content.DialogInterface;
import android.content.Intent;

class WifiConnectPrefSecurityDialog$1 implements DialogInterface.OnClickListener
{
	final WifiConnectPrefSecurityDialog dialog;

	WifiConnectPrefSecurityDialog$1(WifiConnectPrefSecurityDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface di, int which)
	{
		Intent intent = new Intent();
		// The package name comes from the target_spot_homeunit resource; only the class name is
		// fixed here.
		intent.setClassName(dialog.getString(R.string.target_spot_homeunit),
							"jp.co.galsalia.WifiConnect.WifiConnectPrefSecurity");
        dialog.startActivity(intent);
        // Finishing means Back does not return to the dialog.
        dialog.finish();
	}
}
