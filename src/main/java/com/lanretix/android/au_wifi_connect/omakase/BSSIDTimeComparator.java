/*
 * Orders BSSIDInfo by getTime(), oldest first, for eviction; the long difference is clamped to int
 * range because a plain cast of, say, 3,000,000,000 would wrap and flip the sign.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import java.util.Comparator;

/**
 * BSSIDInfoの比較メソッド<BR>
 * データが古いかどうかを判定する
 *
 */
class BSSIDTimeComparator implements Comparator<BSSIDInfo> {
	public int compare(BSSIDInfo e1, BSSIDInfo e2) {
		long ret = e1.getTime() - e2.getTime();

		if (ret > 0) {
			if (ret > Integer.MAX_VALUE) {
				return Integer.MAX_VALUE;
			} else {
				return (int)ret;
			}
		} else if (ret < 0) {
			if (ret < Integer.MIN_VALUE) {
				return Integer.MIN_VALUE;
			} else {
				return (int)ret;
			}
		}
		return 0;
	}
}
