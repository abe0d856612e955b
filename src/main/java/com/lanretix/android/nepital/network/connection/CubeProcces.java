package com.lanretix.android.nepital.network.connection;

import com.lanretix.android.massnepital.util.LogUtil;

import java.util.LinkedList;

public class CubeProcces {

	/** logcat用TAG */
	private static final String TAG = CubeProcces.class.getSimpleName();

	/** iwcontrolプロセス */
	public static final String IWCONTROL = "iwcontrol";

	/**
	 * The helpers here return this value when a value cannot be read.
	 */
	public static final int INVALID_TIME = -1;

	/** システムの稼働時間を表示するコマンド */
	private static final String CAT_PROC_UPTIME = "cat /proc/uptime";

	/**
	 * プロセスの稼働時間を取得します
	 * @param cubeId キューブのID
	 * @param procName プロセス名
	 * @return プロセス稼働時間（ミリ秒）
	 */
	public static int getElapsedTimeMills(int cubeId, String procName) {
		// Each read is retried once if negative; a second failed start time read returns INVALID_TIME.
		float sysTime = getUptimeSeconds(cubeId);
		int startTicks = getStartTime(cubeId, procName);
		if (sysTime < 0) {
			sysTime = getUptimeSeconds(cubeId);
		}

		// 取得失敗（-1）は割り算の前に判定する
		if (startTicks < 0) {
			startTicks = getStartTime(cubeId, procName);
		}
		if (startTicks < 0) {
			return INVALID_TIME;
		}
		// The start time is in clock ticks, divided by 100 here. For example, an uptime of 1234.56
		// s and 12345 ticks give about 1111110 ms.
		float startTime = startTicks / 100f;

		return (int) ((sysTime - startTime) * 1000);
	}

	/**
	 * 指定したプロセス名のPIDを取得します
	 * @param procName PIDを取得するプロセス名
	 * @return プロセスのPID
	 */
	private static String getPid(int cubeId, String procName) {
		String ret = null;

		try {
			LinkedList<String> result = CubeUtil.getCubeSysCommand(cubeId, "cat var/run/"
					+ procName + ".pid");

			if (result != null) {
				// A reply with no lines throws in getFirst, which is caught, so null is returned.
				ret = result.getFirst().trim();
			}
		} catch (Exception e) {
			LogUtil.d(TAG, "pid failure: " + String.valueOf(e.getClass()));
		}

		return ret;
	}

	/**
	 * PIDを指定してstatを取得します
	 * @param pid 指定するプロセスのPID
	 * @return statの内容
	 */
	private static String getStat(int cubeId, String pid) {
		String ret = null;

		try {
			LinkedList<String> result = CubeUtil.getCubeSysCommand(cubeId, "cat proc/"
					+ pid + "/stat");

			if (result != null) {
				ret = result.getFirst();
			}
		} catch (Exception e) {
			LogUtil.d(TAG, "stat failure: " + String.valueOf(e.getClass()));
		}

		return ret;
	}

	/**
	 * statからプロセスの開始時間を割り出します
	 * @param procName statを取得するプロセス名
	 * @return 開始時間（取得できない場合は-1）
	 */
	private static int getStartTime(int cubeId, String procName) {
		int ret = -1;

		String pid = getPid(cubeId, procName);
		if (pid != null) {
			String stat = getStat(cubeId, pid);
			if (stat != null) {
				// Field 22 of a Linux stat line is the start time in clock ticks since boot. A
				// short or non-numeric line throws out of this method.
				String[] splited = stat.split("\\s");
				ret = Integer.parseInt(splited[21]);
			}
		}

		return ret;
	}

	/**
	 * キューブの稼働時間を取得します
	 * @return キューブ稼働時間
	 */
	private static float getUptimeSeconds(int cubeId) {
		float ret = INVALID_TIME;

		try {
			LinkedList<String> result = CubeUtil.getCubeSysCommand(cubeId,
					CAT_PROC_UPTIME);
			if (result != null && result.size() > 0) {
				// The first field of /proc/uptime is the number of seconds since boot.
				String[] splited = result.getFirst().split("\\s");
				ret = Float.parseFloat(splited[0]);
			}
		} catch (Exception e) {
			LogUtil.d(TAG, "uptome failure: " + String.valueOf(e.getClass()));
		}

		return ret;
	}
}
