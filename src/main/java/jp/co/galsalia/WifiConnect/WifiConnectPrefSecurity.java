/*
 * Settings screen for the connection security level and the spot-alert toggle, both kept in the
 * default SharedPreferences under "security" and "spot_alert". onCreate builds one ListView with
 * three single-choice level rows, then a header footer, then a nested one-row ListView for spot
 * alerts. The two click listeners share the spot ListView and the preference stores. Choosing a
 * level writes it to both the default store and a second private store, and enables or disables
 * the spot row. The spot listener toggles the alert only while the level is not 0.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class WifiConnectPrefSecurity extends Activity
{
	/**
	 * Row order runs opposite to the stored value: row 0 saves "security" = 2, row 1 saves 1 and
	 * row 2 saves 0.
	 */
	private static final CharSequence[] SECURITY_TYPE =
	{
		Html.fromHtml("<BIG>" + "①ｾｷｭﾘﾃｨ  高<br></BIG><SMALL><font color=\"Silver\">高度な暗号化方式（WPA2）のアクセスポイントのみ接続します</font></SMALL>"),
		Html.fromHtml("<BIG>" + "②ｾｷｭﾘﾃｨ  高 ～ 低<br></BIG><SMALL><font color=\"Silver\">WPA2方式に加え、簡易な暗号化方式（WEP）のアクセスポイントにも接続します</font></SMALL>"),
		Html.fromHtml("<BIG>" + "③ｾｷｭﾘﾃｨ  高 ～ なし<br></BIG><SMALL><font color=\"Silver\">WPA2/WEP方式に加え、暗号化で保護されていないアクセスポイントにも接続します</font></SMALL>")
	};

    private static final CharSequence[] SPOT_ALERT =
    {
		Html.fromHtml("<BIG>" + "スポット通知する<br></BIG><SMALL><font color=\"Silver\">接続対象以外のau Wi-Fi SPOTのアクセスポイントを検知した時に画面上部に通知します</font></SMALL>")
    };

    /**
     * Shown by MyAdapter.getItem in place of the SPOT_ALERT entry while the spot list is disabled;
     * it omits the silver font span.
     */
    static final CharSequence SPOT_ALERT2 = Html.fromHtml("<BIG>" + "スポット通知する<br></BIG><SMALL>" + "接続対象以外のau Wi-Fi SPOTのアクセスポイントを検知した時に画面上部に通知します</SMALL>");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.prefsecurity);

		/** PreferenceManager機能のインスタンス取得 */
		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		/** SmartSwitch機能でのPreference保存用のインスタンス取得 */
		final SharedPreferences switchPrefs = getSharedPreferences("klab.cognitive.util.wireless.smartswitch",
																	Context.MODE_PRIVATE);
		/** リストビューのインスタンス取得 */
		ListView mView = (ListView) findViewById(R.id.mListView);

		/** リストビューにフッターを追加 */
		TextView mHeader = new TextView(this, null, android.R.attr.listSeparatorTextViewStyle);
		// Added as a footer before spotView so that it appears above the spot row.
		mHeader.setText(this.getString(R.string.prefsecurity_header));
		// The header is added as a non-selectable footer, so tapping it does nothing.
		mView.addFooterView(mHeader, null, false);

		/** スポット通知のリストビュー作成 */
        final ListView spotView = new ListView(this);
        // Wrapped in MyAdapter so the row's look follows spotView's enabled state when the row is
        // redrawn.
        spotView.setAdapter(new WifiConnectPrefSecurity$MyAdapter(this, R.layout.itemlist, SPOT_ALERT));

        /** リストビュー選択可能モード指定.複数指定できる*/
        spotView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        /** リストビュー選択実装*/
        spotView.setItemChecked(0, defaultPrefs.getBoolean("spot_alert", true));

        /** リストビュー選択時のイベントリスナ追加 */
        spotView.setOnItemClickListener(new SpotAlertClickListener(this, defaultPrefs, spotView));

        /** リストビューの有効/無効指定 */
        spotView.setEnabled(defaultPrefs.getInt("security", 2) != 0);

        /** セキュリティ設定のリストビューにスポット通知のリストビューを追加 */
        mView.addFooterView(spotView);

        /** セキュリティ設定のアダプタを作成 */
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.itemlist2, SECURITY_TYPE);

        /** リストビューに設定したアダプタを指定 */
        mView.setAdapter(adapter);

        /** リストビューを単一選択モードに指定 */
        mView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        /** リスト選択実装 */
        switch(defaultPrefs.getInt("security", 2))
		{
		// The stored value picks the row: 0 checks row 2, 1 checks row 1, 2 checks row 0. Any
		// other value leaves no row checked.
		case 0:
	        mView.setItemChecked(2, true);
			break;
		case 1:
	        mView.setItemChecked(1, true);
			break;
		case 2:
	        mView.setItemChecked(0, true);
			break;
		}
        /** リストビュー選択時のイベントリスナ追加 */
        mView.setOnItemClickListener(new SecurityLevelClickListener(this, defaultPrefs, switchPrefs, spotView));
	}

	/**
	 * Handles taps on the spot-alert row by flipping the saved flag and making the check mark
	 * match the saved value.
	 */
	static class SpotAlertClickListener implements AdapterView.OnItemClickListener
	{
	    private final SharedPreferences defaultPrefs;
		private final ListView spotView;
	final  WifiConnectPrefSecurity activity;
	            /**
	             * OnItemClickListenerの実装
	             */


		 SpotAlertClickListener( WifiConnectPrefSecurity  pactivity,SharedPreferences pdefaultPrefs,
		 ListView pspotView)
		{
			this.activity=pactivity;
	        defaultPrefs=pdefaultPrefs;
	        spotView=pspotView;
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id)
	    {
	        // Alerts can change only when a security level other than 0 is saved; otherwise the
	        // saved value is re-applied, which undoes the toggle that the multiple-choice list
	        // made on the tap.
	        if(defaultPrefs.getInt("security", 2) != 0)
			{
	            // Flips the stored flag, for example true to false, then checks the row from the
	            // new stored value so the display matches what is saved.
	            defaultPrefs.edit().putBoolean("spot_alert", !defaultPrefs.getBoolean("spot_alert", true)).commit();
	            spotView.setItemChecked(0, defaultPrefs.getBoolean("spot_alert", true));

	            /** セキュリティ設定エラーメッセージを一旦抑制 */
	            defaultPrefs.edit().putBoolean("security_errorMessage_flg", false).commit();

			}else{
	            spotView.setItemChecked(0, defaultPrefs.getBoolean("spot_alert", true));
			}
	    }
	}

	/**
	 * Maps a tapped level row to its stored value and keeps the spot row's enabled state
	 * consistent with that level.
	 */
	static class SecurityLevelClickListener implements AdapterView.OnItemClickListener
	{
	    private final ListView spotView;
	    private final SharedPreferences defaultPrefs;
	    private final SharedPreferences switchPrefs;
	
	final  WifiConnectPrefSecurity activity;
	            /** OnItemClickListenerの実装 */


		 SecurityLevelClickListener( WifiConnectPrefSecurity  pactivity,
		 SharedPreferences pdefaultPrefs,SharedPreferences pswitchPrefs,ListView pspotView)
		{
			this.activity=pactivity;
	        defaultPrefs=pdefaultPrefs;
	        switchPrefs=pswitchPrefs;
	        spotView=pspotView;
		}

		/**
		 * Positions 0 to 2 are the adapter rows. The header footer is position 3 and spotView is
		 * position 4; both fall to the default case and change nothing.
		 */
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id)
	    {
	        switch(position)
			{
	            case 0:
	                defaultPrefs.edit().putInt("security", 2).commit();
	                // The same value goes to the second private store, so both stores stay in
	                // step.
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
	            // The lowest level saves 0, which is the value that disables spot alerts in both
	            // this listener and onCreate.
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
}
