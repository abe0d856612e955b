/*
 * Orders CellBSSIDInfo entries by their cell's getTime(), oldest first, for cellTable eviction,
 * clamping the long difference into int range so a gap beyond Integer.MAX_VALUE ms (about 24.8
 * days) cannot wrap and reverse the order.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import java.util.Comparator;

/**
 * CellBSSIDInfoの比較メソッド<BR>
 * データが古いかどうかを判定する
 *
 */
class CellTimeComparator implements Comparator<CellBSSIDInfo> {
	public int compare(CellBSSIDInfo e1, CellBSSIDInfo e2) {
		long ret = e1.getOmakaseCellInfo().getTime() - e2.getOmakaseCellInfo().getTime();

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
