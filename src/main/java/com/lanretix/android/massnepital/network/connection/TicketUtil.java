/*
 * Stores a ticket ID, an error code and the save time in Stored preferences. It also checks
 * whether a saved time is within one week and derives an offline ticket ID from a ticket ID.
 */
package com.lanretix.android.massnepital.network.connection;

import android.content.Context;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.data.Stored;

public class TicketUtil {
	private static final String TAG = TicketUtil.class.getSimpleName();

	/**
	 * チケットの有効期限を確認する.<br>
	 * 一週間
	 * 
	 * @return チケットが有効期限内の場合 =true
	 */
	public static boolean isTicketInTime(Context context, Long timestampTicket) {

		long mas = System.currentTimeMillis();
		// A week is 604,800,000 ms, which fits in an int. A ticket saved 6 days ago gives
		// 518,400,000 and counts as in time, while the 0L default from getErrorTimestamp is out of
		// time. A null timestampTicket throws on unboxing.
		if (mas - timestampTicket < 7 * 24 * 60 * 60 * 1000) {
			return true;
		} else {
			return false;
		}
	}

	public static String getTicketId(Context context) {
		return Stored.get(context).getString("TicketId", null);
	}

	public static Long getErrorTimestamp(Context context) {
		return Stored.get(context).getLong("TicketTimestamp", 0L);
	}

	public static String getErrorCode(Context context) {
		return Stored.get(context).getString("TicketErrorCode",
				null);
	}

	public static void saveTicketId(Context context, String ticketIdString,
			String ticketErrorCode) {
		LogUtil.d(TAG,
				String.format("ticketId: %s errorCode %s", ticketIdString,
						ticketErrorCode));
		// One commit writes all three keys, so the stored timestamp always belongs to the stored
		// ID and error code.
		Stored.get(context).edit()
		.putString("TicketId", ticketIdString)
		.putString("TicketErrorCode", ticketErrorCode)
		.putLong("TicketTimestamp", System.currentTimeMillis())
		.commit();
	}

	/**
	 * チケットIDよりオフライン用のチケットIDを生成
	 */
	public static String getOfflineTicketId(String ticketId) {
		StringBuffer offlineTicket = new StringBuffer();
		offlineTicket.append("X-");
		// Every underscore becomes 0, so AB_C gives X-AB0C, while ABC gives X-ABC00; a null
		// ticketId throws.
		if (ticketId.contains("_")) {
			offlineTicket.append(ticketId.replace("_", "0"));
		} else {
			offlineTicket.append(ticketId);
			offlineTicket.append("00");
		}
		return offlineTicket.toString();
	}
}
