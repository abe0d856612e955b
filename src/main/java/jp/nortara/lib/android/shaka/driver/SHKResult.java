package jp.nortara.lib.android.shaka.driver;

/**
 * SHKResult.java
 */
public class SHKResult {
	/**
	 * Snapshot of one engine update, filled field by field by SHKDriver. Each accessor locks the
	 * instance, so a single field is read whole, but reading several fields together is not atomic
	 * against concurrent setters.
	 */
	public SHKResult() {
	}
	
	private static final String EMPTY_STRING = "";
	
	/**
	 * Strings start as an empty string rather than null; the arrays stay null until their setters
	 * run.
	 */
	private int time = 0;
	private String timeString = EMPTY_STRING;
	private String mode = EMPTY_STRING;
	
	/**
	 * Arrays are kept by reference: setters store the caller's array and getters hand out that
	 * same array, so a change made through any holder is seen by all of them.
	 */
	private int[] rawPowerSpectrum;
	private int rawPowerSpectrumNorm;
	private int symbolizedId;
	private int[] symbolizedPowerSpectrum;
	
	private int[] symbolizedWeight;
	private int symbolizedWeightTopIndex;
	private double[] summarySymbolizedWeight;
	private int summarySymbolizedWeightTopIndex;
	private double summarySymbolizedWeightTopValue;
	private int summarySymbolizedWeightInputNum;
	
	/**
	 * 0 means not active and 1 means active, as the engine returns it.
	 */
	private int isRunActive;
	private int runActiveCounter;
	private double runActiveValueSummary;
	
	/**
	 * Walk count and coordinates stay 0 until set, so an unset value reads the same as a reported
	 * zero.
	 */
	private int walkCnt = 0;
	private double baseLat = 0.0;
	private double baseLon = 0.0;
	private double gpsLat = 0.0;
	private double gpsLon = 0.0;
	
	/**
	 * アクセス処理: CandidateLat
	 * @return CandidateLatを返す.
	 */
	public synchronized double getBaseLat() {
		return baseLat;
	}
	
	/**
	 * アクセス処理: CandidateLon
	 * @return CandidateLonを返す.
	 */
	public synchronized double getBaseLon() {
		return baseLon;
	}
	
	/**
	 * アクセス処理: 推定結果文字列
	 * @return 推定結果文字列を返す.
	 */
	public synchronized String getEstimateMode() {
		return mode;
	}
	
	/**
	 * アクセス処理: GpsLat
	 * @return GpsLatを返す.
	 */
	public synchronized double getGpsLat() {
		return gpsLat;
	}
	
	/**
	 * アクセス処理: GpsLon
	 * @return GpsLonを返す.
	 */
	public synchronized double getGpsLon() {
		return gpsLon;
	}
	
	/**
	 * アクセス処理: RawPowerSpectrum
	 * @return RawPowerSpectrumを返す.
	 */
	public synchronized int[] getRawPowerSpectrum() {
		// Returns the stored array itself, or null if the setter never ran.
		return rawPowerSpectrum;
	}
	
	/**
	 * アクセス処理: RawPowerSpectrumNorm
	 * @return RawPowerSpectrumNormを返す.
	 */
	public synchronized int getRawPowerSpectrumNorm() {
		return rawPowerSpectrumNorm;
	}
	
	
	/**
	 * アクセス処理: RunActive時のCounter
	 * @return CounterValueを返す.
	 */
	public synchronized int getRunActiveCounter() {
		return runActiveCounter;
	}
	
	/**
	 * アクセス処理: RunActive時のValueの累計値
	 * @return ValueSummaryを返す.
	 */
	public synchronized double getRunActiveValueSummary() {
		return runActiveValueSummary;
	}
	
	/**
	 * アクセス処理: 開始時刻
	 * @return 開始時刻を返す.
	 */
	public synchronized int getStartTime() {
		return time;
	}
	
	/**
	 * アクセス処理: 開始時刻文字列
	 * @return 開始時刻文字列を返す.
	 */
	public synchronized String getStartTimeString() {
		return timeString;
	}
	
	/**
	 * アクセス処理: SummarySymbolizedWeight
	 * @return SummarySymbolizedWeightを返す.
	 */
	public synchronized double[] getSummarySymbolizedWeight() {
		return summarySymbolizedWeight;
	}
	
	/**
	 * アクセス処理: SummarySymbolizedWeightの入力数
	 * @return SummarySymbolizedWeightInputNumを返す.
	 */
	public synchronized int getSummarySymbolizedWeightInputNum() {
		return summarySymbolizedWeightInputNum;
	}
	
	/**
	 * アクセス処理: SummarySymbolizedWeightのTopIndex
	 * @return SummarySymbolizedWeightTopIndexを返す.
	 */
	public synchronized int getSummarySymbolizedWeightTopIndex() {
		return summarySymbolizedWeightTopIndex;
	}
	
	/**
	 * アクセス処理: SummarySymbolizedWeightのTopValue
	 * @return SummarySymbolizedWeightTopValueを返す.
	 */
	public synchronized double getSummarySymbolizedWeightTopValue() {
		return summarySymbolizedWeightTopValue;
	}
	
	/**
	 * アクセス処理: 掛け算IDを示す数値
	 * @return SymbolizedIdを返す.
	 */
	public synchronized int getSymbolizedId() {
		return symbolizedId;
	}
	
	/**
	 * アクセス処理: SymbolizedSpectrum
	 * @return SymbolizedSpectrumを返す.
	 */
	public synchronized int[] getSymbolizedPowerSpectrum() {
		return symbolizedPowerSpectrum;
	}
	
	/**
	 * アクセス処理: SymbolizedWeight
	 * @return SymbolizedWeightを返す.
	 */
	public synchronized int[] getSymbolizedWeight() {
		return symbolizedWeight;
	}
	
	/**
	 * アクセス処理: SymbolizedWeightTopIndex
	 * @return SymbolizedWeightTopIndexを返す.
	 */
	public synchronized int getSymbolizedWeightTopIndex() {
		return symbolizedWeightTopIndex;
	}
	
	/**
	 * アクセス処理: 歩数カウント
	 * @return WalkCntを返す.
	 */
	public synchronized int getWalkCnt() {
		return walkCnt;
	}
	
	
	/**
	 * アクセス処理: RunActiveフラグ
	 * @return (0)NotActive, (1)Active
	 */
	public synchronized int isRunActive() {
		return isRunActive;
	}
	
	
	
	/**
	 * アクセス処理: CandidateLat
	 * @param argLat <=CandidateLatを指定する.
	 */
	public synchronized void setBaseLat(double argLat) {
		baseLat = argLat;
	}
	
	/**
	 * アクセス処理: CandidateLon
	 * @param argLon <=CandidateLonを指定する.
	 */
	public synchronized void setBaseLon(double argLon) {
		baseLon = argLon;
	}
	
	/**
	 * アクセス処理: 推定結果文字列
	 * @param argMode <=推定結果文字列を指定する.
	 */
	public synchronized void setEstimateMode(String argMode) {
		if (argMode != null) {
			// Copies the text and maps null to an empty string, so getEstimateMode never returns
			// null.
			mode = new String(argMode);
		}
		else {
			mode = EMPTY_STRING;
		}
	}
	
	/**
	 * アクセス処理: GpsLat
	 * @param argLat <= GpsLatを指定する.
	 */
	public synchronized void setGpsLat(double argLat) {
		gpsLat = argLat;
	}
	
	/**
	 * アクセス処理: GpsLon
	 * @param argLon <= GpsLonを指定する.
	 */
	public synchronized void setGpsLon(double argLon) {
		gpsLon = argLon;
	}
	
	/**
	 * アクセス処理: RawPowerSpectrum
	 * @param argRawPowerSpectrum <=RawPowerSpectrumを指定する.
	 */
	public synchronized void setRawPowerSpectrum(int[] argRawPowerSpectrum) {
		rawPowerSpectrum = argRawPowerSpectrum;
	}
	
	/**
	 * アクセス処理: RawPowerSpectrumNorm
	 * @param argRawPowerSpectrumNorm <=RawPowerSpectrumNormを指定する.
	 */
	public synchronized void setRawPowerSpectrumNorm(int argRawPowerSpectrumNorm) {
		rawPowerSpectrumNorm = argRawPowerSpectrumNorm;
	}
	
	/**
	 * アクセス処理: RunActive フラグ
	 * @param argRunActive <=RunActiveフラグを指定する.
	 */
	public synchronized void setRunActive(int argRunActive) {
		isRunActive = argRunActive;
	}
	
	/**
	 * アクセス処理: RunActive時のCounter
	 * @param argRunActiveCounter <=CounterValueを指定する.
	 */
	public synchronized void setRunActiveCounter(int argRunActiveCounter) {
		runActiveCounter = argRunActiveCounter;
	}
	
	/**
	 * アクセス処理: RunActive時のValueの累計値
	 * @param argRunActiveValueSummary <=ValueSummaryを指定する.
	 */
	public synchronized void setRunActiveValueSummary(double argRunActiveValueSummary) {
		runActiveValueSummary = argRunActiveValueSummary;
	}
	
	/**
	 * アクセス処理: 開始時刻
	 * @param argTime <=開始時刻を指定する.
	 */
	public synchronized void setStartTime(int argTime) {
		time = argTime;
	}
	
	/**
	 * アクセス処理: 開始時刻文字列
	 * @param argTimeString <=開始時刻文字列を指定する.
	 */
	public synchronized void setStartTimeString(String argTimeString) {
		if (argTimeString != null) {
			// Same null handling as setEstimateMode, so getStartTimeString never returns null.
			timeString = new String(argTimeString);
		}
		else {
			timeString = EMPTY_STRING;
		}
	}
	
	/**
	 * アクセス処理: SummarySymbolizedWeight
	 * @param argSummarySymbolizedWeight <=SummarySymbolizedWeightを指定する.
	 */
	public synchronized void setSummarySymbolizedWeight(double[] argSummarySymbolizedWeight) {
		summarySymbolizedWeight = argSummarySymbolizedWeight;
	}
	
	/**
	 * アクセス処理: SummarySymbolizedWeightの入力数
	 * @param argSummarySymbolizedWeightInputNum <=SummarySymbolizedWeightInputNumを指定する.
	 */
	public synchronized void setSummarySymbolizedWeightInputNum(int argSummarySymbolizedWeightInputNum) {
		summarySymbolizedWeightInputNum = argSummarySymbolizedWeightInputNum;
	}
	
	/**
	 * アクセス処理: SummarySymbolizedWeightのTopIndex
	 * @param argSummarySymbolizedWeightTopIndex <=SummarySymbolizedWeightTopIndexを指定する.
	 */
	public synchronized void setSummarySymbolizedWeightTopIndex(int argSummarySymbolizedWeightTopIndex) {
		summarySymbolizedWeightTopIndex = argSummarySymbolizedWeightTopIndex;
	}
	
	/**
	 * アクセス処理: SummarySymbolizedWeightのTopValue
	 * @param argSummarySymbolizedWeightTopValue <=summarySymbolizedWeightTopValueを指定する.
	 */
	public synchronized void setSummarySymbolizedWeightTopValue(double argSummarySymbolizedWeightTopValue) {
		summarySymbolizedWeightTopValue = argSummarySymbolizedWeightTopValue;
	}
	
	/**
	 * アクセス処理: 掛け算IDを示す数値
	 * @param argSymbolizedId <=SymbolizedIdを指定する.
	 */
	public synchronized void setSymbolizedId(int argSymbolizedId) {
		symbolizedId = argSymbolizedId;
	}
	
	/**
	 * アクセス処理: SymbolizedSpectrum
	 * @param argSymbolizedSpectrum <=SymbolizedSpectrumを指定する.
	 */
	public synchronized void setSymbolizedSpectrum(int[] argSymbolizedSpectrum) {
		symbolizedPowerSpectrum = argSymbolizedSpectrum;
	}
	
	/**
	 * アクセス処理: SymbolizedWeight
	 * @param argSymbolizedWeight <=SymbolizedWeightを指定する.
	 */
	public synchronized void setSymbolizedWeight(int[] argSymbolizedWeight) {
		symbolizedWeight = argSymbolizedWeight;
	}
	
	/**
	 * アクセス処理: SymbolizedWeightTopIndex
	 * @param argSymbolizedWeightTopIndex <=SymbolizedWeightTopIndexを指定する.
	 */
	public synchronized void setSymbolizedWeightTopIndex(int argSymbolizedWeightTopIndex) {
		symbolizedWeightTopIndex = argSymbolizedWeightTopIndex;
	}
	
	/**
	 * アクセス処理: 歩数カウント
	 * @param argWalkCnt <=WalkCntを指定する.
	 */
	public synchronized void setWalkCnt(int argWalkCnt) {
		walkCnt = argWalkCnt;
	}
	
}
