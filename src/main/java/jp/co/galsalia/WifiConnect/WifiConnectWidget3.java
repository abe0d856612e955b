/*
 * A separate provider class that selects the widget3 layout, with inherited behavior.
 */
package jp.co.galsalia.WifiConnect;

public class WifiConnectWidget3 extends WifiConnectWidget {
	// WifiConnectWidget3はWifiConnectWidgetでコントロールする。
}
