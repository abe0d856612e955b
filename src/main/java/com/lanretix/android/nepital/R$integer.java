package com.lanretix.android.nepital;

/** integer定義ID 自動生成 */
public final class R$integer {	
	/** ランダム範囲最小値 */
	public static final int interval_random_range_min = 2131427328;
	/** ランダム範囲最大値 */
	public static final int interval_random_range_max = 2131427329;
	/** 接続エラー時の間隔 */
	public static final int interval_connection_error =  2131427330;
}
