/*
 * Stores and reads the user's agreement choice as an int under one key in the private "checker"
 * preferences. write stores 1 or 0, and isAgreed treats any positive value as agreed, including
 * the default returned when nothing has been stored.
 */
package jp.co.lanretix.checker_android.util;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.lanretix.checker_android.debug.DebugLog;

/**
 * 同意状況を確認するユーティリティクラス
 *
 */
public class CheckAgreement {

	//ＴＡＧ
	private static final String TAG = CheckAgreement.class.getSimpleName();

	//同意状況の初期値
	private static final int INITIAL = 2;
	//ユーザーが同意した状態値
	private static final int AGREED = 1;
	//拒否した状態値
	private static final int DISAGREED = 0;

	//共通保存Shared Preferencesキー
	private static final String KEY_LICENCE_AGREED = "permission_agreed";

	/**
	 * 同意しているかどうかを確認する。
	 * @param context
	 * @return 確認結果（true:同意している、もしくは初期(ユーザーが選択していない)の場合、false:ユーザーが同意しない場合）
	 */
	public static boolean isAgreed(Context context){
		DebugLog.LOGD(TAG,"start - isAgreed(Context)");
		final String TAG2 = TAG;
		final String STR_PREFS_KEY = "checker";

		boolean result = false;

		SharedPreferences prefs = context.getSharedPreferences(STR_PREFS_KEY,Context.MODE_PRIVATE);

		// A missing key yields INITIAL (2), which passes the test below, so a user who has never
		// chosen counts as agreed.
		int agreed = prefs.getInt(KEY_LICENCE_AGREED,INITIAL);

		if(agreed>0){
			DebugLog.LOGD(TAG2,"end1 - isAgreed(Context)");
			result = true;
		}else{
			DebugLog.LOGD(TAG2,"end2 - isAgreed(Context)");
		}

		return result;

	}

	/**
	 * 共通保存Shared Preferencesへ同意状況を書き込む。
	 * @param context
	 * @param agree 同意時(true)/不同意時(false)
	 */
	public static void write(Context context, boolean agree) {
		DebugLog.LOGD(TAG,"start - writeAgreed(Context, boolean)");
		final String TAG2 = TAG;
		final String STR_PREFS_KEY = "checker";

		SharedPreferences prefs = context.getSharedPreferences(STR_PREFS_KEY,Context.MODE_PRIVATE);

		int makeAgree = DISAGREED;
		if(agree){
			makeAgree = AGREED;
		}

		// commit writes synchronously before returning, so an isAgreed call made right after sees
		// the new value.
		prefs.edit().putInt(KEY_LICENCE_AGREED,makeAgree).commit();

		DebugLog.LOGD(TAG2,"end1 - writeAgreed(Context, boolean)");
	}

}
