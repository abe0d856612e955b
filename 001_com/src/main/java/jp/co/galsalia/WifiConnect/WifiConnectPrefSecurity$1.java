package jp.co.galsalia.WifiConnect;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Toggles the stored spot-alert flag when its footer row is clicked.
 */
class WifiConnectPrefSecurity$1 implements AdapterView.OnItemClickListener
{
    private final SharedPreferences defaultPrefs;
	private final ListView spotView;
final  WifiConnectPrefSecurity activity;
            /**
             * OnItemClickListenerの実装
             */


	 WifiConnectPrefSecurity$1( WifiConnectPrefSecurity  pactivity,SharedPreferences pdefaultPrefs,
	 ListView pspotView)
	{
		this.activity=pactivity;
        defaultPrefs=pdefaultPrefs;
        spotView=pspotView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // At security 0 the toggle is refused, and the check is reset from the stored value so the
        // click cannot change the display.
        if(defaultPrefs.getInt("security", 2) != 0)
		{
            defaultPrefs.edit().putBoolean("spot_alert", !defaultPrefs.getBoolean("spot_alert", true)).commit();
            // The check is set from the saved flag, not from the click, so the display matches
            // storage.
            spotView.setItemChecked(0, defaultPrefs.getBoolean("spot_alert", true));

            /** セキュリティ設定エラーメッセージを一旦抑制 */
            defaultPrefs.edit().putBoolean("security_errorMessage_flg", false).commit();

		}else{
            spotView.setItemChecked(0, defaultPrefs.getBoolean("spot_alert", true));
		}
    }
}
