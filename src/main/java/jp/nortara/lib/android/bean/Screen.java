/*
 * Asks the system PowerManager whether the screen is on and returns that flag; context must be
 * non-null.
 */
package jp.nortara.lib.android.bean;

import android.content.Context;
import android.os.PowerManager;

/**
 * スクリーン情報bean
 *
 *
 */
public class Screen {

	/**
	 * スクリーンが点灯しているか
	 * @param context
	 * @return
	 */
	public static boolean isScreenOn(Context context) {

        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        boolean rt = powerManager.isScreenOn();

        return rt;

	}

}
