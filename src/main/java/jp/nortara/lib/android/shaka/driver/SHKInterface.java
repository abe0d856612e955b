package jp.nortara.lib.android.shaka.driver;

/**
 * SHKInterface.java
 */
public interface SHKInterface {
	/**
	 * 送信するセンサーSetting情報を通知する.
	 * @param sensorSetting <=センサーsetting情報を指定する.
	 */
	public void onSensorInfo(SHKSensorSetting sensorSetting);
	
	/**
	 * 送信するShaka推定結果情報を通知する.
	 * @param shakaResult <=Shaka推定結果情報を指定する.
	 */
	public void onResultInfo(SHKResult shakaResult);
}
