/*
 * Shows a preference row whose text and alignment come from the unnamespaced "text" and "gravity"
 * XML attributes. They are applied on each bind to the view whose resource name is "line".
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 見た目に区切り線を挿入する、クラス。
 *
 */
public class LinePreference extends Preference{

	/**
	 * 表示するテキスト
	 */
	private String Text = "";
	/**
	 * 表示位置。初期は左寄せ
	 */
	private int Gra = Gravity.LEFT;

	/**
	 * @param context
	 * @param attrs
	 */
	public LinePreference(Context context, AttributeSet attrs) {
		super(context,attrs);
		Text = attrs.getAttributeValue(null, "text");

		String gra = attrs.getAttributeValue(null, "gravity");
		// Only the exact value "center" centres the text; any other value, or a missing attribute,
		// keeps LEFT.
		if(gra!=null && gra.equals("center")){
			Gra = Gravity.CENTER;
		}
	}

	/**
	 * Viewのセットアップ
	 * @param view
	 */
	@Override
	protected void onBindView(View view) {
		int resid = Customize.getId("line");
		// A resource id of 0 means there is no view to fill, so the row is bound unchanged.
		if(resid != 0) {
			TextView tv = (TextView) view.findViewById(resid);
			tv.setText(Text);
			tv.setGravity(Gra);
		}
		super.onBindView(view);
	}

	/**
	 * 表示するテキストを設定する
	 * @param text 表示するテキスト
	 */
	public void setText(String text) {
		Text = text;
	}
}
