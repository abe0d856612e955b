/*
 * Wraps a native estimation engine loaded from the SHKEngine library and feeds it accelerometer
 * samples. The constructor creates the engine and loads its standard model, and frees the engine
 * again if the model cannot be set. Callers push each [X, Y, Z] reading through setAccInfo, which
 * scales it to integers, stores it in a small mirrored history, records its magnitude, and derives
 * the vector acc according to accUsage. doWorkShaka then hands acc to the engine with a time of
 * day and, when the engine reports an update, copies its outputs into an SHKResult. The methods
 * that touch this shared state are synchronized on the driver.
 */
package jp.nortara.lib.android.shaka.driver;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import jp.nortara.lib.android.common.LogCatDebug;

/**
 * SHKDriver.java
 */
public class SHKDriver {
	
	/*- enum Method ------------------------------------------------------------------------------*/
	
	public enum AccUsageType {
		/**
		 * PAIR and PAIR2 both carry type 3, so toType(3) returns PAIR, the first match in
		 * declaration order.
		 */
		RECENT(1, "直近"),
		AVERAGE(2, "直近 2 つの平均"),
		PAIR(3, "直近 * 0.1 + 一つ前 * 0.9"),
		PAIR2(3, "直近 * 0.5 + 一つ前 * 0.5")
		;
		
		/**
		 * この型を構築する.
		 * @param argType 種別を指定する.
		 * @param argComment コメントを指定する.
		 */
		private AccUsageType(int argType, String argComment) {
			type = argType;
			comment = argComment;
		}
		
		/**
		 * 種別情報からこの型を構築する.
		 * @param argType 種別を指定する.
		 * @return この型またはnullを返す.
		 */
		public static AccUsageType toType(int argType) {
			// Linear search in declaration order; a number that no constant carries, such as 0,
			// yields null.
			for (AccUsageType t : values()) {
				if (t.type == argType) {
					return t;
				}
			}
			return null;
		}
		
		/**
		 * アクセス処理: コメント
		 * @return コメントを返す.
		 */
		public final String getComment() {
			return comment;
		}
		
		/**
		 * アクセス処理: タイプ
		 * @return タイプを返す.
		 */
		public final int getType() {
			return type;
		}
		
		/*- member valriable -----------------------------------------------------------------*/
		
		private int type;
		private String comment;
		
	}
	
	/*- code ---------------------------------------------------------------------------------- */
	
	public SHKDriver(Context argContext, int argEngineType,
			String argMessageType, AccUsageType argAccUsageType) {
		// Engine creation must return exactly 1 before the model step runs. If the standard model
		// cannot be set, the engine just created is freed before the exception is thrown.
		// RuntimeExceptions are logged and rethrown unchanged; any other exception is logged and
		// wrapped.
		LogCatDebug.d(this.getClass(), "called");

		try{
			// This must be non-null, because setAccInfo switches on it and a switch on a null enum
			// throws NullPointerException.
			accUsage = argAccUsageType;
			
			int result;
			/* Engine コンストラクタ呼び出し */
			LogCatDebug.d(this.getClass(), "SHKEngineCreate(accUsage: " + accUsage + ")");
			result = SHKEngineCreate(argEngineType);
			if( result != 1 ) {
				throw new RuntimeException("**Err** SHKEngineCreate failed(result: " + result + ")");
			}
			LogCatDebug.d(this.getClass(), "SHKEngineCreate => finish");
	
			/* Logic に学習param設定 */
			if( !SHKEngineSetStandardModel() ){
				SHKEngineFree();
				throw new RuntimeException("**Err** SHKEngineSetModelFromData failed 0");
			}
		}catch(RuntimeException e) {
			LogCatDebug.w(e);
			throw e;
		}catch(Exception e) {
			LogCatDebug.w(e);
			throw new RuntimeException("**Err** SHKEngineCreate general failed" , e);
		}
	}
	
	/*- public method ----------------------------------------------------------------------------*/
	
	/**
	 * 現在の加速度積算リストをクリアする.
	 */
	public synchronized void clearAccSummary() {
		accSummaryAry.clear();
	}
	
	/**
	 * Work処理を実行する.<br>
	 * @return 推定結果情報を返す.
	 */
	public SHKResult doWorkShaka() {
		// Uses the current wall-clock milliseconds, which jpnUpTime reduces to a time of day.
		return doWorkShaka(System.currentTimeMillis());
	}
	
	/**
	 * SHKEngine 解放
	 */
	public synchronized void free(){
		LogCatDebug.d(this.getClass());
		try{
			// Any failure is rethrown as a RuntimeException that does not carry the original
			// exception as its cause.
			SHKEngineFree();
		}catch(Exception e){
			throw new RuntimeException("**Err** SHKEngineFree General Failer");
		}
	}
	
	/**
	 * 現在の加速度積算リストを取得して、リストをクリアする.
	 * @return リストのコピーを返す.
	 */
	public synchronized List getAccSummary() {
		// Copy and clear run under the same lock as setAccInfo, so no sample can be added between
		// the two steps and lost.
		List acc = new ArrayList(accSummaryAry);
		clearAccSummary();
		return acc;
	}
	
	/**
	 * 内部状態をリセットする
	 */
	public synchronized void reset(){
		LogCatDebug.d(this.getClass());
		try{
			SHKEngineReset();
		}catch(Exception e){
			throw new RuntimeException("**Err** SHKEngineReset General Failer");
		}
	}
	
	/**
	 * 加速度情報を設定する.
	 * @param arrayAcc [XYZ]を指定する.
	 */
	public synchronized void setAccInfo(float[] arrayAcc) {
		// Each call handles one sample. For example, a reading of (0, 0, 9.8) is scaled by 101.97
		// and truncated to (0, 0, 999); the squared sum 998001 then gives a magnitude of 999.
		accSummary = 0;
		for (int i = 0; i < 3; i++) {
			// The sample goes into the current row (2 or 3) and into a mirror row two below it (0
			// or 1). Rows idx-2 and idx-1 therefore hold the latest two samples without
			// wrap-around arithmetic, with zeros standing in before the second sample.
			accHistory[accHistoryIndex][i] = (int)(arrayAcc[i] * 101.97);
			accHistory[accHistoryIndex - ACC_HISTORY_NUM][i] = accHistory[accHistoryIndex][i];
			accSummary += accHistory[accHistoryIndex][i] * accHistory[accHistoryIndex][i];
		}
		accSummary = (int)Math.sqrt(accSummary);
		
		// The magnitude list grows with every sample until getAccSummary or clearAccSummary
		// empties it.
		accSummaryAry.add(accSummary);
		
		switch (accUsage) {
		case RECENT:
			// acc now refers to the history row itself rather than a copy, so it changes when that
			// row is rewritten two samples later.
			acc = accHistory[accHistoryIndex];
			break;
			
		// Sums rows idx-2 and idx-1, which hold the current and previous samples, then divides
		// with integer truncation: X values 999 and 1000 give 1999 / 2 = 999.
		case AVERAGE:
			for (int i = 0; i < 3; i++) {
				acc[i] = 0;
				for (int j = accHistoryIndex - ACC_HISTORY_NUM; j < accHistoryIndex; j++) {
					acc[i] += accHistory[j][i];
				}
			}
			for (int i = 0; i < 3; i++) {
				acc[i] = acc[i] / ACC_HISTORY_NUM;
			}
			break;
			
		// Row idx-1 holds the previous sample at both points of the cycle: row 1 mirrors row 3
		// when idx is 2, and row 2 was the last row written when idx is 3. The previous sample is
		// weighted 0.9 and the current one 0.1, so a previous 1000 and a current 0 give 900.
		case PAIR:
			for (int i = 0; i < 3; i++) {
				acc[i] = (int)(accHistory[accHistoryIndex - ACC_HISTORY_NUM + 1][i] * 0.9 + accHistory[accHistoryIndex][i] * 0.1);
			}
			break;
			
		case PAIR2:
			for (int i = 0; i < 3; i++) {
				acc[i] = (int)(accHistory[accHistoryIndex - ACC_HISTORY_NUM + 1][i] * 0.5 + accHistory[accHistoryIndex][i] * 0.5);
			}
			break;
			
		}
		
		// The index alternates between 2 and 3. After 3 it reaches 4, which equals 2 *
		// ACC_HISTORY_NUM, and is set back to 2.
		accHistoryIndex++;
		if (accHistoryIndex >= 2 * ACC_HISTORY_NUM) {
			accHistoryIndex = 2;
		}
	}

	/*- (private)member method -------------------------------------------------------------------*/
	
	/**
	 * Home時刻をJPN時刻に補正する.
	 * @param argTime 時刻を指定する.
	 * @return 補正された時刻を返す.
	 */
	private int jpnUpTime( long argTime ){
		// Adds nine hours (32,400,000 ms) to epoch milliseconds and keeps the remainder of one day
		// (86,400,000 ms), giving milliseconds past midnight at that offset. For non-negative
		// input the result stays below 86,400,000 and so fits an int; for example, argTime 0 gives
		// 32,400,000.
		return (int)((argTime + 9*60*60*1000) % 86400000) ;
	}
	
	/*- (native)member method --------------------------------------------------------------------*/
	
	/**
	 * Work処理を実行する.
	 * @param argTime 時間を指定する.
	 * @return 更新時は推定結果情報, 非更新時はnullを返す.
	 */
	private synchronized SHKResult doWorkShaka(long argTime){
		
		//加速度入力 .SHKEngine::DoWorkが実行されるタイミングでのみ,有効
		SHKEngineSetAccInfo(jpnUpTime(argTime), acc[0], acc[1], acc[2]);
		
		//work実行
		SHKResult shakaResult = null;
		// Engine outputs are read only when SHKDoWork returns true; otherwise the caller receives
		// null and has no new estimate.
		if(SHKDoWork()){
			shakaResult =  new SHKResult();
			// These native reads all run inside this synchronized method, so no other driver call
			// can reach the engine between SHKDoWork and the last read.
			shakaResult.setStartTime(SHKEngineGetTime());
			// SHKResult stores a null date or mode string from the engine as an empty string.
			shakaResult.setStartTimeString(SHKEngineGetDate());
			shakaResult.setEstimateMode(SHKEngineGetEstimateMode());
			
			//power spectrum
			shakaResult.setRawPowerSpectrum(SHKEngineGetRawPowerSpectrum());
			shakaResult.setRawPowerSpectrumNorm(SHKEngineGetRawPowerSpectrumNorm());
			shakaResult.setSymbolizedId(SHKEngineGetSymbolizedId());
			shakaResult.setSymbolizedSpectrum(SHKEngineGetSymbolizedPowerSpectrum());
			
			//free-state
			shakaResult.setSymbolizedWeight(SHKEngineGetSymbolizedWeight());
			shakaResult.setSymbolizedWeightTopIndex(SHKEngineGetSymbolizedWeightTopIndex());
			
			shakaResult.setSummarySymbolizedWeight(SHKEngineGetSummarySymbolizedWeight());
			shakaResult.setSummarySymbolizedWeightInputNum(SHKEngineGetSummarySymbolizedWeightInputNum());
			shakaResult.setSummarySymbolizedWeightTopIndex(SHKEngineGetSummarySymbolizedWeightTopIndex());
			shakaResult.setSummarySymbolizedWeightTopValue(SHKEngineGetSummarySymbolizedWeightTopValue());
			
			//active-state
			shakaResult.setRunActive(SHKEngineIsRunActive());
			shakaResult.setRunActiveCounter(SHKEngineGetRunActiveCounter());
			shakaResult.setRunActiveValueSummary(SHKEngineGetRunActiveValueSummary());

			shakaResult.setWalkCnt(SHKEngineGetWalkCnt());
			// SHKResult defaults these to 0.0, but on an update they are overwritten with whatever
			// the engine returns.
			shakaResult.setBaseLat(SHKEngineGetBaseLat());
			shakaResult.setBaseLon(SHKEngineGetBaseLon());
			shakaResult.setGpsLat(SHKEngineGetGpsLat());
			shakaResult.setGpsLon(SHKEngineGetGpsLon());
		}
		return shakaResult;
	}
	
	/*- (native)member variable ------------------------------------------------------------------*/
	
	//native code
	
	/**
	 * 動作状態の文字列を返す.
	 */
	private synchronized native String SHKEngineGetEstimateMode();
	private synchronized native boolean SHKEngineIsUpdateSensorSetting();
	private synchronized native boolean SHKEngineGetAccEnable();
	private synchronized native boolean SHKEngineGetSectorEnable();
	private synchronized native boolean SHKEngineGetBatteryEnable();
	private synchronized native boolean SHKEngineGetWalkCntEnable();
	private synchronized native boolean SHKEngineGetGpsEnable();
	private synchronized native boolean SHKEngineGetMicEnable();
	private synchronized native boolean SHKEngineGetOperationEnable();
	private synchronized native int SHKEngineGetInterval();
	private synchronized native String SHKEngineGetMajority();
	
	private synchronized native int[] SHKEngineGetRawPowerSpectrum();
	private synchronized native int SHKEngineGetRawPowerSpectrumNorm();
	
	//free-state
	private synchronized native int[] SHKEngineGetSymbolizedWeight();
	private synchronized native int[] SHKEngineGetSymbolizedPowerSpectrum();
	
	private synchronized native int SHKEngineGetSymbolizedWeightTopIndex();
	private synchronized native int SHKEngineGetSymbolizedId();
	
	private synchronized native double[] SHKEngineGetSummarySymbolizedWeight();
	private synchronized native int SHKEngineGetSummarySymbolizedWeightTopIndex();
	private synchronized native double SHKEngineGetSummarySymbolizedWeightTopValue();
	private synchronized native int SHKEngineGetSummarySymbolizedWeightInputNum();
	private synchronized native String SHKEngineGetSymbolizedMoveStatus();
	
	//active-state
	private synchronized native int SHKEngineIsRunActive();
	private synchronized native int SHKEngineGetRunActiveCounter();
	private synchronized native double SHKEngineGetRunActiveValueSummary();
	private synchronized native String SHKEngineGetTrust();
	private synchronized native int SHKEngineGetTime();
	private synchronized native String SHKEngineGetDate();
	private synchronized native int SHKEngineGetWalkCnt();
	private synchronized native double SHKEngineGetBaseLat();
	private synchronized native double SHKEngineGetBaseLon();
	private synchronized native double SHKEngineGetGpsLat();
	private synchronized native double SHKEngineGetGpsLon();
	
	//native processing
	/**
	 * SHKEngine 生成
	 */
	private synchronized native int SHKEngineCreate(int argMode);
	/**
	 * SHKEngine 解放
	 */
	private synchronized native void SHKEngineFree();
	
	/**
	 * 加速度情報入力
	 * @param argAccTime <=時刻を指定する.
	 * @param argAccX 加速度情報(X)を指定する.
	 * @param argAccY 加速度情報(Y)を指定する.
	 * @param argAccZ 加速度情報(Z)を指定する.
	 */
	private synchronized native boolean SHKEngineSetAccInfo(int argAccTime, int argAccX, int argAccY, int argAccZ);
	
	/**
	 * Config設定.
	 * @param modelPath 教師データ(model)を指定する.
	 * @param dataPath 教師データ(data)を指定する.
	 * @param type 種別を指定する.
	 * @return (True)成功, (False)失敗
	 */
	private synchronized native boolean SHKEngineSetModel(String modelPath, String dataPath, int type);
	/**
	 * The constructor treats a false result as failure and frees the engine.
	 */
	private synchronized native boolean SHKEngineSetStandardModel();
	
	/**
	 * モデルデータを設定する.
	 */
	private synchronized native boolean SHKEngineSetModelFromData(
			String stringModel,
			String stringData,
			int statusNum,
			int accDelayType,
			int weightBufNum,
			int dataFileType,
			int[] arrayClassesMap,
			byte[] arrayDatas,
			double[] arrayPcaMeans,
			double[] arrayPcaTrans
			);
	//native processing
	/**
	 * 動作の実行
	 * @return (1)success, (0)failer.
	 */
	private synchronized native boolean SHKDoWork();
	/**
	 * 推定処理情報リセット
	 */
	private synchronized native boolean SHKEngineReset();
	
	/**
	 * バッテリー情報
	 * @param argTime		<=時刻を指定する.
	 * @param argLevelData	<=レベルデータを指定する.
	 * @param argLevelSize	<=レベルサイズを指定する.
	 * @param argVoltage	<=電圧を指定する.
	 * @param argVoltageData	<=電圧のデータを指定する.
	 */
	private synchronized native boolean SHKEngineSetBatteryInfo(int argTime, byte[] argLevelData, int argLevelSize, int argVoltage, byte[] argVoltageData);
	
	private synchronized native boolean SHKEngineSetWalkCntInfo(int argTime, int argWalkCnt);
	
	private synchronized native boolean SHKEngineSetGpsInfo(int argTime, double argLat, double argLon);
	
	private synchronized native boolean SHKEngineSetSectorInfo(int argTime, int argInfoType, int argStandId, double argBaseLat, double argBaseLon, boolean argFixed);
	
	private synchronized native boolean SHKEngineSetMicData(int argTime, byte[] argAudioData, int argBufferSize);
	private synchronized native boolean SHKEngineSetMicFeature(int argTime, int argAudioFeatureData);
	private synchronized native boolean SHKEngineSetCorrectMoveStatus(String argCorrectMoveStatus);
	
	/*- (final)member variable -------------------------------------------------------------------*/
	
	private static final int ACC_HISTORY_NUM = 2;
	
	/*- (member)static method --------------------------------------------------------------------*/
	
	static {
		// Runs once at class initialisation, before any instance exists, so the native methods are
		// bound before use. If the library cannot be found, loading fails with an
		// UnsatisfiedLinkError.
		System.loadLibrary("SHKEngine");
	}
	
	/*- (member)variable -------------------------------------------------------------------------*/
	
	private SHKResult result;
	private Class thisClass = this.getClass();
	private SHKInterface serviceHandler = null;
	private Timer timerShaka = null;
	
	/**
	 * The constructor overwrites this default with its argument.
	 */
	public AccUsageType accUsage = AccUsageType.AVERAGE;
	
	/**
	 * Holds boxed Integer magnitudes, one per setAccInfo call.
	 */
	private List accSummaryAry = new ArrayList(); //加速度ノルムの履歴.
	
	/**
	 * Every row starts as zeros, so the first AVERAGE or PAIR result mixes in a zero previous
	 * sample.
	 */
	private int[][] accHistory = new int[2 * ACC_HISTORY_NUM][3];
	private int accHistoryIndex = ACC_HISTORY_NUM;
	/**
	 * This is the vector doWorkShaka sends to the engine; it stays (0, 0, 0) until setAccInfo
	 * first runs.
	 */
	private int[] acc = new int[3];
	private int accSummary = 0;
}
