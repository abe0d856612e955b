package jp.co.galsalia.WifiConnect;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Saves the chosen security level when a row is clicked.
 */
class WifiConnectPrefSecurity$2 implements AdapterView.OnItemClickListener
{
    private final ListView spotView;
    private final SharedPreferences defaultPrefs;
    private final SharedPreferences switchPrefs;
	
final  WifiConnectPrefSecurity activity;
            /** OnItemClickListenerの実装 */


	 WifiConnectPrefSecurity$2( WifiConnectPrefSecurity  pactivity,
	 SharedPreferences pdefaultPrefs,SharedPreferences pswitchPrefs,ListView pspotView)
	{
		this.activity=pactivity;
        defaultPrefs=pdefaultPrefs;
        switchPrefs=pswitchPrefs;
        spotView=pspotView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Rows map to values in reverse: row 0 → 2, row 1 → 1, row 2 → 0. onCreate restores the
        // check with the same mapping. Any other position, such as a footer, changes nothing.
        switch(position)
		{
            case 0:
                defaultPrefs.edit().putInt("security", 2).commit();
                // Both preference files get the same value, so they must stay in step if levels
                // are added.
                switchPrefs.edit().putInt("security", 2).commit();

                /** リストビュー2を表示（Enabled状態）にする */
                spotView.setEnabled(true);

            	/** リストビュー2を再描画する */
                spotView.invalidateViews();

                /** セキュリティ設定エラーメッセージを一旦抑制 */
                defaultPrefs.edit().putBoolean("security_errorMessage_flg", false).commit();

                break;
            case 1:
                defaultPrefs.edit().putInt("security", 1).commit();
                switchPrefs.edit().putInt("security", 1).commit();

                /** リストビュー2を表示（Enabled状態）にする */
                spotView.setEnabled(true);

            	/** リストビュー2を再描画する */
                spotView.invalidateViews();

                /** セキュリティ設定エラーメッセージを一旦抑制 */
                defaultPrefs.edit().putBoolean("security_errorMessage_flg", false).commit();

                break;
            case 2:
                defaultPrefs.edit().putInt("security", 0).commit();
                switchPrefs.edit().putInt("security", 0).commit();

                /** リストビュー2を非表示（Disabled状態）にする */
                spotView.setEnabled(false);

            	/** リストビュー2を再描画する */
                spotView.invalidateViews();

                /** セキュリティ設定エラーメッセージを一旦抑制 */
                defaultPrefs.edit().putBoolean("security_errorMessage_flg", false).commit();

                break;
            default:
				break;
            }
    }
}
