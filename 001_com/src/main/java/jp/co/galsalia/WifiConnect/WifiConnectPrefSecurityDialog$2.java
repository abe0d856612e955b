package jp.co.galsalia.WifiConnect;

import android.content.DialogInterface;

class WifiConnectPrefSecurityDialog$2 implements DialogInterface.OnClickListener
{
 	final  WifiConnectPrefSecurityDialog dialog;

	WifiConnectPrefSecurityDialog$2(WifiConnectPrefSecurityDialog dialog)
	{
		this.dialog=dialog;
	}
    
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Declining only closes the activity. spot_alert keeps whatever the checkbox last stored.
		this.dialog.finish();
	}
    
}
