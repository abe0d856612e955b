/*
 * Help menu built from the qanda preference XML. A tap on the item keyed "wifi" opens the second
 * help screen. A tap on "home" opens a FAQ page in an external viewer.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class WifiConnectQandA extends PreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/** Preferenceの設定を画面に適用 */
		addPreferencesFromResource(R.xml.qanda);

	}

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen prefScreen, Preference prefs)
    {
        // Stays false for items without a key; only keyed items return the result from the
        // superclass.
        boolean ret = false;

        /** Preferenceの処理を実行。*/
        boolean result = super.onPreferenceTreeClick(prefScreen, prefs);

        /** Preferenceの設定を参照しキー値が設定されている場合、インテントを設定。*/
        if(prefs != null && prefs.getKey() != null)
        {
            /** 設定項目をチェック */
        	if(prefs.getKey().equals("wifi"))
            {
            	/** Q&A画面に遷移 */
                Intent setIntent = new Intent(this, WifiConnectQandASecond.class);
                startActivity(setIntent);
            }
        	// Each key is tested separately, so exactly one matching key starts exactly one
        	// activity.
        	if(prefs.getKey().equals("home"))
            {
            	/** FAQページをブラウザで表示 */
                Intent setIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.carrier.example/wifi/wifi_home_spot/faq.html"));
                startActivity(setIntent2);
            }
            ret = result;
        }
        return ret;
    }
}
