/*
 * OverlayItem that carries its own marker drawable, set in the constructor; PinItemizedOverlay
 * passes a null pin for positions it cannot resolve.
 */
package jp.co.galsalia.WifiConnect;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * ピンの情報格納用クラス
 *<br>
 * アイコン、名称、位置情報を保持する
 */
class PinOverlayItem extends OverlayItem {

	PinOverlayItem(GeoPoint point, String title, String snippet, Drawable pin) {
		super(point, title, snippet);
    	setMarker(pin);
	}
}
