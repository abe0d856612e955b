/*
 * Finds the name of the network interface that owns a Wi-Fi IPv4 address passed as an int. Both
 * byte orders are tried, so the int may arrive in either order.
 */
package klab.cognitive.util.wireless.smartswitch;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

class WifiUtils {
	private static int byteArrayToInt(byte[] buf, int offset) {
		if (buf == null || buf.length - offset < 4) {
			return -1;
		}

		return 
		   ((buf[offset] & 0xff) << 24) +
		   ((buf[offset + 1] & 0xff) << 16) +
		   ((buf[offset + 2] & 0xff) << 8) +
		   (buf[offset + 3] & 0xff);
	}

	/**
	 * WIFIのインターフェース名を取得
	 * @param wifiIpAddress Wi-Fi IPアドレス
	 * @return インターフェース名（見つからない場合は空文字）
	 */
	public static String getWifiNetworkInterface(int wifiIpAddress){
		String wifiNetworkInterface = "";
		try {
			for (Enumeration<NetworkInterface> networkInterfaceEnum = NetworkInterface
					.getNetworkInterfaces(); networkInterfaceEnum
					.hasMoreElements();) {
				NetworkInterface networkInterface = networkInterfaceEnum
						.nextElement();
				for (Enumeration<InetAddress> inetAddrEnum = networkInterface
						.getInetAddresses(); inetAddrEnum.hasMoreElements();) {
					InetAddress inetAddres = inetAddrEnum.nextElement();


					int inetAddressInt = byteArrayToInt(inetAddres.getAddress(), 0);
					// Reversing turns 0x0201A8C0 into 0xC0A80102, so an address given in either
					// order matches.
					int wifiIPAddressBigEndian = Integer.reverseBytes(wifiIpAddress);

					if (inetAddressInt == wifiIpAddress ||
						inetAddressInt == wifiIPAddressBigEndian){
						return networkInterface
								.getName();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Empty string when no address matches or enumeration throws.
		return wifiNetworkInterface;
	}
}
