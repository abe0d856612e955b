/*
 * A distinct provider class so WifiConnectWidgetView picks the widget2 layout.
 */
package jp.co.galsalia.WifiConnect;

public class WifiConnectWidget2 extends WifiConnectWidget {
	// WifiConnectWidget2はWifiConnectWidgetでコントロールする。
}
