package jp.co.galsalia.WifiConnect;

import android.view.View;
import android.widget.Button;

	/** 出現待機処理Handlerスレッドインタフェースの実装 */
class WifiConnectQandASecond$1 implements Runnable
{
	final WifiConnectQandASecond second;

	WifiConnectQandASecond$1(WifiConnectQandASecond second)
	{
		this.second=second;
	}

	@Override
	public void run()
	{
		 // A delayed post can still run after onDestroy has cleared webview. This check stops it
		 // from touching the views then.
		 if(second.webview!=null)
		 {
			 /** インスタンスを取得 */
			 Button button01=(Button)second.findViewById(R.id.Button01);
			 Button button02=(Button)second.findViewById(R.id.Button02);

			 /** ボタンにリスナ追加 */
			 button01.setOnClickListener(second);
			 button02.setOnClickListener(second);

			 /** ボタンの表示 */
			 button01.setVisibility(View.VISIBLE);
			 button02.setVisibility(View.VISIBLE);
		 }
	}

};
