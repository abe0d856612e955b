/*
 * Carries one classification result with its intermediate data, and turns it into a CSV row whose
 * columns follow getHeader. DefineRaw.LIB_TYPE picks the columns. NORMAL writes the summary
 * fields, the raw FFT bins and their norm. TEST adds symbol weights, their summary, random-forest
 * scores and the per-tree rows. getHeader and toCsv have to be changed together, or header and
 * rows lose their column alignment.
 */
package jp.nortara.lib.android.shaka;

import java.util.Date;

import jp.nortara.lib.android.shaka.common.DefineRaw;
import jp.nortara.lib.android.shaka.surfaceView.MoveType;
import jp.nortara.lib.text.DefineString;

public class ResultBean implements DefineString{
	public String timeString;
	public Date time;
	public boolean isScreenOn;
	public int symbolizeId;
	public String outputTimeString;
	public Date outputTime;
	public boolean isSleep;
	public String activeReason;
	public int[] fftRaw;
	public double fftRawNorm;
	public int[] symbolizedPowerSpectrum;
	public int[] symbolizedWeight;
	/**
	 * The index fields start at the UNKNOWN index, so a row written before classification shows
	 * the unknown type.
	 */
	public int symbolizedWeightTopIndex = MoveType.UNKNOWN.getIndex();
	public int summarySymbolizedWeightInputNum;
	public double[] summarySymbolizedWeight;
	public int summarySymbolizedWeightTopIndex = MoveType.UNKNOWN.getIndex();
	public double[] randomForestResultArray;
	public double[][] randomForestResultArrays;
	public int randomForest = MoveType.UNKNOWN.getIndex();
	public int result = MoveType.UNKNOWN.getIndex();
	public String modelFileName;
	public int walkCount;
	public String mode;
	public int isActive;
	public int activeCounter;
	public double activeLevel;
	public float isActiveSummary;
	
	public ResultBean() {
		
	}
	
	public static String getHeader() {
		StringBuffer sb = new StringBuffer();
		switch(DefineRaw.LIB_TYPE) {
		case NORMAL:
			sb.append("timeString,time,isScreenOn,result,rf,symbolize,symbolId,outputTimeString,isSleeping, activeReason,walkCount,isActive,activeCounter,activeLevel");
	
			// The header names 16 FFT bins from 0.5 to 8.0 in steps of 0.5, plus the norm; toCsv
			// writes one column per fftRaw element, so rows line up only when fftRaw holds 16
			// values.
			sb.append(",fft0.5,fft1.0,fft1.5,fft2.0,fft2.5,fft3.0,fft3.5,fft4.0,fft4.5,fft5.0,fft5.5,fft6.0,fft6.5,fft7.0,fft7.5,fft8.0,fftNorm");
			break;
		case TEST:
			sb.append("timeString,time,isScreenOn,result,rf,symbolize,symbolId,outputTimeString,isSleeping, activeReason,walkCount,isActive,activeCounter,activeLevel");
	
			sb.append(",fft0.5,fft1.0,fft1.5,fft2.0,fft2.5,fft3.0,fft3.5,fft4.0,fft4.5,fft5.0,fft5.5,fft6.0,fft6.5,fft7.0,fft7.5,fft8.0,fftNorm");
			
			// These names expect 8 symbol weights, one input count, 8 summary weights and 5
			// random-forest scores, so the matching arrays need those lengths.
			sb.append(",simbolRu,simbolWa,simbolBi,simbolSt,simbolCa,simbolBu,simbolTr,simbolMo,simbolSummaryNum,simbolSummaryRu,simbolSummaryWa,simbolSummaryBi,simbolSummarySt,simbolSummaryCa,simbolSummaryBu,simbolSummaryTr,simbolSummaryMo,rfRu,rfWa,rfBi,rfSt,rfMo");
			
			// This adds ten blocks of five columns, named rf00 to rf09; for i = 3 the block is
			// rf03Ru through rf03Mo, and it lines up only when randomForestResultArrays is 10 rows
			// of 5.
			for(int i=0; i<10; i++) {
				String count = String.format("%02d", i);
				sb.append(",rf" + count + "Ru,rf" + count + "Wa,rf" + count + "Bi,rf" + count + "St,rf" + count + "Mo");
			}
			break;
		}
		return sb.toString();
	}
	
	public String toCsv() {
		StringBuffer sb = new StringBuffer();
		switch(DefineRaw.LIB_TYPE) {
		case NORMAL:
			// time and fftRaw must be set before this call. The time is written as epoch
			// milliseconds, booleans as 1 or 0, and index fields as their MoveType names through
			// toType.
			sb.append(timeString + "," + time.getTime() + "," + (isScreenOn ? 1 : 0)
					+ "," + MoveType.toType(result)
					+ "," + MoveType.toType(randomForest)
					+ "," + MoveType.toType(symbolizedWeightTopIndex)
					+ "," + symbolizeId
					+ "," + outputTimeString
					+ "," + (isSleep ? 1 : 0) 
					+ "," + activeReason
					+ "," + walkCount
					+ "," + isActive
					+ "," + activeCounter
					+ "," + activeLevel);
			
			for(int fft : fftRaw) {
				sb.append("," + fft);
			}

			sb.append("," + fftRawNorm);
			break;
		case TEST:
			sb.append(timeString + "," + time.getTime() + "," + (isScreenOn ? 1 : 0)
					+ "," + MoveType.toType(result)
					+ "," + MoveType.toType(randomForest)
					+ "," + MoveType.toType(symbolizedWeightTopIndex)
					+ "," + symbolizeId
					+ "," + outputTimeString
					+ "," + (isSleep ? 1 : 0)
					+ "," + activeReason
					+ "," + walkCount
					+ "," + isActive
					+ "," + activeCounter
					+ "," + activeLevel);
			
			for(int fft : fftRaw) {
				sb.append("," + fft);
			}

			sb.append("," + fftRawNorm);

			// In TEST mode every array field must be non-null, because each one is iterated with
			// no check.
			for(int weight : symbolizedWeight) {
				sb.append("," + weight);
			}
			
			sb.append("," + summarySymbolizedWeightInputNum);
			for(double weight : summarySymbolizedWeight) {
				sb.append("," + weight);
			}
			
			for(double result : randomForestResultArray) {
				sb.append("," + result);
			}
			
			// The rows are flattened in order, row by row, to match the rf00 through rf09 header
			// blocks.
			for(int i=0; i<randomForestResultArrays.length; i++) {
				for(int j=0; j<randomForestResultArrays[i].length; j++) {
					sb.append("," + randomForestResultArrays[i][j]);
				}
			}
			break;
		}
		
		return sb.toString();
	}
}
