/*
 * A separate provider class that selects the widget4 layout, with inherited behavior.
 */
package jp.co.galsalia.WifiConnect;

public class WifiConnectWidget4 extends WifiConnectWidget {
	// WifiConnectWidget4はWifiConnectWidgetでコントロールする。
}
