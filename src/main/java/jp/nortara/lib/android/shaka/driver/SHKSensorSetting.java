package jp.nortara.lib.android.shaka.driver;

/**
 * SHKSensorSetting.java
 */
public class SHKSensorSetting {
	
	/*- (private)variable ------------------------------------------------------------------------*/
	
	private int interval = 0;
	/**
	 * Holds the per-sensor enable flags and the interval. Every flag starts false and the interval
	 * 0, so a new instance enables nothing. Each accessor locks the instance, so a value is read
	 * whole, but several values are not read as one set.
	 */
	private boolean accEnable = false;
	private boolean sectorEnable = false;
	private boolean batteryEnable = false;
	private boolean walkCntEnable = false;
	private boolean gpsEnable = false;
	private boolean micEnable = false;
	private boolean operationEnable = false;
	
	/*- (public)method ---------------------------------------------------------------------------*/
	
	/**
	 * アクセス処理: 設定値(加速度)
	 * @return (True)取得trigger, (False)非取得trigger
	 */
	public synchronized boolean getAccEnable() {
		return accEnable;
	}
	
	/**
	 * アクセス処理: 設定値(電池)
	 * @return (True)取得trigger, (False)非取得trigger
	 */
	public synchronized boolean getBatteryEnable() {
		return batteryEnable;
	}
	
	/**
	 * アクセス処理: 設定値(GPS)
	 * @return (True)取得trigger, (False)非取得trigger
	 */
	public synchronized boolean getGpsEnable() {
		return gpsEnable;
	}
	
	/**
	 * アクセス処理: 設定値(インターバル)
	 * @return 設定値を返す.
	 */
	public synchronized int getInterval() {
		return interval;
	}
	
	/**
	 * アクセス処理: 設定値(マイク)
	 * @return (True)取得trigger, (False)非取得trigger
	 */
	public synchronized boolean getMicEnable() {
		return micEnable;
	}
	
	/**
	 * アクセス処理: 設定値(操作)
	 * @return (True)取得trigger, (False)非取得trigger
	 */
	public synchronized boolean getOperationEnable() {
		return operationEnable;
	}
	
	/**
	 * アクセス処理: 設定値(Sector)
	 * @return (True)取得trigger, (False)非取得trigger
	 */
	public synchronized boolean getSectorEnable() {
		return sectorEnable;
	}
	
	/**
	 * アクセス処理: 設定値(歩数)
	 * @return (True)取得trigger, (False)非取得trigger
	 */
	public synchronized boolean getWalkCntEnable() {
		return walkCntEnable;
	}
	
	/**
	 * アクセス処理: 設定値(加速度)
	 * @param argEnable <=(True)取得trigger, (False)非取得triggerを指定する.
	 */
	public synchronized void setAccEnable(boolean argEnable) {
		accEnable = argEnable;
	}
	
	/**
	 * アクセス処理: 設定値(電池)
	 * @param argEnable <=(True)取得trigger, (False)非取得triggerを指定する.
	 */
	public synchronized void setBatteryEnable(boolean argEnable) {
		batteryEnable = argEnable;
	}
	
	/**
	 * アクセス処理: 設定値(GPS)
	 * @param argEnable <=(True)取得trigger, (False)非取得triggerを指定する.
	 */
	public synchronized void setGpsEnable(boolean argEnable) {
		gpsEnable = argEnable;
	}
	
	/**
	 * アクセス処理: 設定値(インターバル)
	 * @param argInterval <=設定値を指定する.
	 */
	public synchronized void setInterval(int argInterval) {
		interval = argInterval;
	}
	
	/**
	 * アクセス処理: 設定値(マイク)
	 * @param argEnable <=(True)取得trigger, (False)非取得triggerを指定する.
	 */
	public synchronized void setMicEnable(boolean argEnable) {
		micEnable = argEnable;
	}
	
	/**
	 * アクセス処理: 設定値(操作)
	 * @param argEnable <=(True)取得trigger, (False)非取得triggerを指定する.
	 */
	public synchronized void setOperationtEnable(boolean argEnable) {
		// The setter for operationEnable is spelled setOperationtEnable, and callers must use that
		// exact name.
		operationEnable = argEnable;
	}
	
	/**
	 * アクセス処理: 設定値(Sector)
	 * @param argEnable <=(True)取得trigger, (False)非取得triggerを指定する.
	 */
	public synchronized void setSectorEnable(boolean argEnable) {
		sectorEnable = argEnable;
	}
	
	/**
	 * アクセス処理: 設定値(歩数)
	 * @param argEnable <=(True)取得trigger, (False)非取得triggerを指定する.
	 */
	public synchronized void setWalkCntEnable(boolean argEnable) {
		walkCntEnable = argEnable;
	}
	
}
