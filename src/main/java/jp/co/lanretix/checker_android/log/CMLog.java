/*
 * Records a timed series of network measurements for one session and summarizes its throughput
 * when the session ends. startLog resets all buffers, reads TrafficStats baselines, starts the
 * signal-strength listener and the WiMAX broadcast receiver, takes a first sample and schedules a
 * daemon Timer that posts makeLogDetail to a Handler every Gap seconds. Each sample fills slot
 * curDetailIdx of the detailArray ring with a timestamp, network type, KiB counted since the start
 * and cell or Wi-Fi details, and appends RX and TX throughput to tpArray and txTpArray. It then
 * moves to the next slot, where the listener and receiver write until the following sample.
 * stopLog releases these resources, fills ResultData, computes statistics with getTp and hands a
 * clone to the caller; getLogDetail and clearLog then work only in the STOP_DONE state.
 */
package jp.co.lanretix.checker_android.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.lanretix.checker_android.debug.DebugLog;
import jp.co.lanretix.checker_android.service.MgrService;
import jp.co.lanretix.checker_android.system.SystemServices;

/**
 * This class manages the log data of communication measurement.<br>
 * <ol>
 * <li>Log data of signal that owns communication measurement
 * <li>Log data of communication quality that owns communication measurement
 * </ol>
 * Communication measurement log is generated every cycle designated by the user; it starts with startLog()
 * <br>and the generation of the log ends with stopLog().<br>
 * The log is held in a ring buffer of CMLog.CMLogDetail elements.<br>
 * <br>
 * When the ring buffer is full, the oldest log entry is overwritten by the new one.<br>
 * <br>
 * The details of the log are retrieved by calling getLogDetail.
 */
public class CMLog {
    /**
     * Slot count of the detailArray ring, slots 0..120. Once makeLogNum reaches this count, each
     * new sample overwrites the oldest slot and getDetailTopIdx switches to its wrap-around
     * arithmetic.
     */
    private static final int LOG_RANGE_MAX = 121;
    /**
     * Capacity of tpArray and txTpArray, which do not wrap: every sample takes the next index, and
     * makeLogDetail cancels the timer when the index reaches this count so later ticks add
     * nothing.
     */
    private static final int TP_ARRAY_MAX = 3720;

    /**
     * Written to every RX and TX statistic by getTp(TP_KIND_INVALID) for voice sessions, matching
     * the -2.0 that makeLogDetail stores per sample when commKind is a voice kind.
     */
    public static final int TP_INVALID = -2;
    private static final int TP_KBYTE_DIVISION = 1024;
    private static final int TP_KBIT_MULTIPLIER = 8;
    private static final double CDMA_BASE_POS_DIVISION = 14400.0;

	/**
	 * getTp drops trailing samples below this value from the statistics, and it applies
	 * TP_RX_DATASIZE_THRESHOLD to both the RX and the TX array.
	 */
	private static final int TP_RX_DATASIZE_THRESHOLD = 16;
	private static final int TP_TX_DATASIZE_THRESHOLD = 16;
    
    /**
     * Values of status. startLog moves to BEFORE_STOP and stopLog to STOP_DONE; startLog refuses
     * only BEFORE_STOP, while getLogDetail and clearLog accept only STOP_DONE.
     */
    private static final int BEFORE_START = 0;
    private static final int BEFORE_STOP = 1;
    private static final int STOP_DONE = 2;

    /**
     * Return codes of the public methods; EFAILED covers a null argument or a system service or
     * Wi-Fi info that cannot be obtained.
     */
    private static final int SUCCESS = 0;
    private static final int EBADSTATE = 2;
    private static final int EFAILED = 3;

    /**
     * Arguments to getTp choosing which sample array to summarize; TP_KIND_INVALID instead marks
     * every statistic of both directions as TP_INVALID.
     */
    private static final int TP_KIND_RX = 0;
    private static final int TP_KIND_TX = 1;
    private static final int TP_KIND_INVALID = 2;

    /**
     * commKind values for voice calls; for these makeLogDetail records -2.0 throughput, stopLog
     * skips the statistics and getErrorCode asks the service about call deterioration.
     */
    public static final int NETWORK_TYPE_VOICE_SEND = 0;
    public static final int NETWORK_TYPE_VOICE_RECV = 1;
    private static final int NETWORK_DETERIORATION_NORMAL_END = 0;
    private static final int NETWORK_DETERIORATION_ERROR = 1;

    /**
     * getCdmaEcio and getEvdoEcio report tenths of a dB, so dividing by 10 gives dB, e.g. -75
     * becomes -7.5.
     */
    private static final int ECIO_DIVISION = 10;
    
    /**
     * Positions in the space-separated text of SignalStrength.toString() that getLTEInformation
     * reads as RSRP and RSRQ.
     */
    private static final int INDEX_LTEINFO_RSRP = 9;
    private static final int INDEX_LTEINFO_RSRQ = 10;
    
    private static final String TAG = "CMLog";
    
    private MgrService mService;
    /**
     * Summary of the current or last session. startLog never resets it, so the getters keep
     * returning the previous session's statistics until stopLog recomputes them.
     */
    private CMLogResult ResultData;
    /**
     * Collects references to ring slots each time getLogDetail runs, and stopLog empties it.
     */
    private List LogDetail;
    /**
     * Sampling period in seconds: the timer fires every Gap*1000 ms and each throughput value
     * divides a size difference by Gap.
     */
    private int Gap;
    /**
     * History span passed to getReturnDetailDataNum, in the same unit as Gap, giving Range/Gap + 1
     * entries.
     */
    private int Range;
    private int status;

    /**
     * Ring of samples. curDetailIdx is the slot the next sample fills and the slot the listener
     * and receiver write into meanwhile; makeLogNum counts every sample since startLog and is
     * never capped at the ring size.
     */
    CMLogDetail[] detailArray = new CMLogDetail[LOG_RANGE_MAX];
    int curDetailIdx;
    private int makeLogNum;

    /**
     * RX throughput per sample, in KiB times 8 per second; -1 marks the first sample and samples
     * inside tpDelay, -2 marks voice sessions. curTpIdx and recTpNum advance together.
     */
    private double[] tpArray = new double[TP_ARRAY_MAX];
    private int curTpIdx;
    private int recTpNum;
    
    private double[] txTpArray = new double[TP_ARRAY_MAX];
    private int curTxTpIdx;
    private int recTxTpNum;

    private TelephonyManager tm = null;
    private ConnectivityManager cm = null;
    private WifiManager wm = null;
    private WifiInfo wi = null;
    private Timer tim = null;
    /**
     * Created in the constructor, so it posts to the Looper of the thread that built this CMLog;
     * the timer task goes through it so makeLogDetail runs on that thread.
     */
    Handler hndl = null;

    /**
     * Seconds after the start during which makeLogDetail records -1 RX throughput instead of a
     * measured value.
     */
    private int tpDelay;

    /**
     * commSystem keeps the last network type other than -1 from getCommSystem, startCommSystem the
     * first such type; both stay -1 until one is seen.
     */
    private int commSystem;
    private int startCommSystem;
    private int commKind;
    
    /**
     * Wi-Fi details from the latest sample whose network type was WiFi; stopLog copies them into
     * ResultData.
     */
    private String wifiBssid;
    private String wifiSsid;
    private String wifiApIpAddress;
    /**
     * Latest RSSI received by bcReceiver; makeLogDetail puts it in RSSIWifi while commSystem is
     * WiMAX.
     */
    int wimaxSignalStrength;
    
    /**
     * TrafficStats byte counters read in startLog; each sample subtracts them so its sizes count
     * only traffic since the start.
     */
    private long Total3GDataSizeBase;
    private long TotalDataSizeBase;
    private long TxTotal3GDataSizeBase;
    private long TxTotalDataSizeBase;
    
    /**
     * Cumulative KiB of the latest sample, -1 after the first one; stopLog reports these as the
     * session totals.
     */
    private long TotalDataSize;
    private long TxTotalDataSize;

    /**
     * Broadcast action and extra key taken from intentStrings[0] and [1]; bcReceiver matches the
     * action and reads the RSSI under the key.
     */
    String wiMaxIntentFilterVal;
    String wiMaxIntentExtraRssi;
	private IntentFilter itFilter;

    /**
     * CMLog constructor.
     * Initialize array that holds the communication measurement log.
     * @param service Service class object that manages the telephone terminal
     * @param expiredDetailCycle Cycle to hold communication measurement log as detail
     * @param expiredTotalCycle Cycle to show communication measurement log in master list
     * @param intentStrings string that defined broadcast intent
     */
    public CMLog( MgrService service, int expiredDetailCycle, int expiredTotalCycle, String[] intentStrings ) {
        // Only prepares buffers and settings; no listener, receiver or timer is started until
        // startLog.
        DebugLog.LOGD(TAG, "start - createInstance( MgrService, Context, int, int, String[])");
        mService = service;

        // Both fields are still null in a new instance, so these checks always allocate.
        if(null == ResultData) {
            ResultData = new CMLogResult();
            ResultData.ScanList = new ArrayList();
        }

        if(null == LogDetail) {
            LogDetail = new ArrayList();
        }

        int i;
        // Every slot gets an object up front, so makeLogDetail, the listener and the receiver
        // write fields without null checks.
        for(i=0;i<LOG_RANGE_MAX;i++) {
            if(null == detailArray[i]) {
                detailArray[i] = new CMLogDetail();
            }
        }

        // Handler() binds to the calling thread's Looper and throws if that thread has none, so
        // the constructor must run on a thread with a Looper.
        hndl = new Handler();

        Gap = expiredDetailCycle;
        Range = expiredTotalCycle;

        // intentStrings must hold at least two elements.
        wiMaxIntentFilterVal = intentStrings[0];
        wiMaxIntentExtraRssi = intentStrings[1];
        
        tm = null;
        status = BEFORE_START;
        curDetailIdx = 0;
        makeLogNum = 0;
        curTpIdx = 0;
        recTpNum = 0;
        curTxTpIdx = 0;
        recTxTpNum = 0;
        commSystem = -1;
        startCommSystem = -1;
        commKind = -1;
        wifiBssid = null;
        wifiSsid = null;
        wifiApIpAddress = null;
        wimaxSignalStrength = 0;
        wifiBssid = null;
        
        TotalDataSize = 0;
        TxTotalDataSize = 0;
        DebugLog.LOGD(TAG, "end4 - createInstance( MgrService, Context, int, int, String[])");
    }

    /**
     * Returns the slot of the oldest of the newest returnDetailDataNum samples, so getLogDetail
     * can read forward from it with wrap-around; CurrentIdx is the last written slot. Not full:
     * makeLogNum 8 and a request for 3 give CurrentIdx 7 and result 5, covering slots 5, 6, 7.
     * Full: curDetailIdx 5 and a request for 10 give CurrentIdx 4 and 121 - (10 - 4) + 1 = 116,
     * covering slots 116..120 and 0..4.
     */
    private int getDetailTopIdx(int returnDetailDataNum){
		DebugLog.LOGD(TAG, "start - getDetailTopIdx(int)");
        int ret = 0;
        int CurrentIdx = 0;

        if(0 == makeLogNum) {
            CurrentIdx = 0;
        } else {
            if(0 == curDetailIdx) {
                CurrentIdx = LOG_RANGE_MAX-1;
            } else {
                CurrentIdx = curDetailIdx - 1;
            }
        }

        // A request at least as large as the count starts at slot 0, which holds the first sample
        // while nothing has been overwritten.
        if(makeLogNum < LOG_RANGE_MAX) {
            if(returnDetailDataNum >= makeLogNum) {
                ret = 0;
            } else {
                ret = CurrentIdx - returnDetailDataNum + 1;
            }
        } else {
            // Wrap-around is needed only when the window reaches back past slot 0 into the tail of
            // the array.
            if(returnDetailDataNum <= (CurrentIdx + 1)) {
                ret = CurrentIdx - returnDetailDataNum + 1;
            } else {
                ret = LOG_RANGE_MAX - (returnDetailDataNum - CurrentIdx) + 1;
            }
        }
		DebugLog.LOGD(TAG, "end1 - getDetailTopIdx(int)");
        return ret;
    }
    
    private int getErrorCode(){
		// Only voice sessions get an error code: 1 when the service reports deterioration since
		// ResultData.StartDateTime, 0 otherwise and for every data session.
		DebugLog.LOGD(TAG, "start - getErrorCode()");
    	int ret = 0;
    	
    	if(CMLog.NETWORK_TYPE_VOICE_SEND == commKind || CMLog.NETWORK_TYPE_VOICE_RECV == commKind) {
    		if(mService.getTelDeterioration(ResultData.StartDateTime)) {
	    		ret = NETWORK_DETERIORATION_ERROR;
    		} else {
    			ret = NETWORK_DETERIORATION_NORMAL_END;
    		}
    	}
		DebugLog.LOGD(TAG, "end1 - getErrorCode()");
    	return ret; 
    }
    
    final void getLTEInformation(SignalStrength signalStrength, List<Integer> lteInformations){
		// Always appends exactly two values, RSRP then RSRQ, taken as tokens 9 and 10 of the
		// space-split SignalStrength text; a missing token yields 1. A token that is not a plain
		// integer makes Integer.valueOf throw NumberFormatException.
		DebugLog.LOGD(TAG, "start - getLTEInformation( SignalStrength, List<Integer>)");
    	String signalStrengthStr;
    	String[] splitString;

    	signalStrengthStr = signalStrength.toString();
    	splitString = signalStrengthStr.split( " " );
    	if( INDEX_LTEINFO_RSRP < splitString.length ){
    		lteInformations.add( Integer.valueOf(splitString[INDEX_LTEINFO_RSRP]) );
    	} else {
    		lteInformations.add( Integer.valueOf( 1 ) );
    	}
    	if( INDEX_LTEINFO_RSRQ < splitString.length ){
    		lteInformations.add( Integer.valueOf(splitString[INDEX_LTEINFO_RSRQ]) );
    	} else {
    		lteInformations.add( Integer.valueOf( 1 ) );
    	}
		DebugLog.LOGD(TAG, "end1 - getLTEInformation( SignalStrength, List<Integer>)");
    }
    
    private int getReturnDetailDataNum(int range) {
		// One entry per Gap of the span plus the current one, capped at the samples taken; e.g.
		// range 60 and Gap 5 give 13, but with only 4 samples the result is 4. Gap must not be
		// zero.
		DebugLog.LOGD(TAG, "start - getReturnDetailDataNum(int)");
        int ret = (range / Gap) + 1;

       if(makeLogNum < ret) {
            ret = makeLogNum;
        }
		DebugLog.LOGD(TAG, "end1 - getReturnDetailDataNum(int)");

        return ret;
    }

    private double getTilePer(double tp[],int tile_percent,int top,int recNum) {
		// Linear-interpolation percentile over the recNum sorted values starting at index top;
		// recNum must be at least 2. q is the percent between neighbours and r/100 the position
		// below the target. E.g. recNum 5 at 90 percent: q 25, r 360, position 3, result tp[top+3]
		// + (tp[top+4] - tp[top+3]) * (90 - 75) / 25, i.e. 60 percent of the way to the next
		// value.
		DebugLog.LOGD(TAG, "start - getTilePer(double tp[], int tile_percent, int top, int recNum)");
        double ret = 0.0;
        double q = 0.0;
        double r = 0.0;

       q = 100.0/(recNum - 1);
        r = (recNum - 1) * tile_percent;
        
       // An exact hit needs no interpolation, e.g. recNum 11 at 10 percent gives r = 100 and
       // returns tp[top+1].
       if(r % 100 == 0) {
			DebugLog.LOGD(TAG, "end1 - getTilePer(double tp[], int tile_percent, int top, int recNum)");
            return tp[top + (int)r/100];
        }
        // The last array index has no right neighbour, so its value is returned as is.
        if((top + (int)r/100) >= (TP_ARRAY_MAX - 1)) {
            ret = tp[top + (int)r/100];
        } else if((top + (int)r/100) > top ){
            ret = tp[top + (int)r/100] + (tp[top + (int)r/100 + 1] - tp[top + (int)r/100]) * (tile_percent - ((top + (int)r/100) - top) * q)/q;
        } else {
            // Position 0: the fraction is tile_percent / q, e.g. recNum 5 at 10 percent moves
            // 10/25 = 0.4 of the way from tp[top] to tp[top+1].
            ret = tp[top + (int)r/100] + (tp[top + (int)r/100 + 1] - tp[top + (int)r/100]) * ((double)tile_percent)/q;
        }
 		DebugLog.LOGD(TAG, "end2 - getTilePer(double tp[], int tile_percent, int top, int recNum)");

        return ret;
    }
    
    private void getTp(int kind) {
		// Fills ResultData's min, max, median, average and 10th/90th percentiles for one
		// direction. Values are first reset to 0 so each early return leaves zeros; samples before
		// the first positive one and trailing samples below the threshold are left out, and the
		// rest are sorted and summarized.
		DebugLog.LOGD(TAG, "start - getTp(int)");
        double[] tp_array = null;
        int rec_num = 0;
        
        //音声通話の場合はTPを算出せず、無効値"-2"を設定
        switch(kind) {
            // RX and TX each reset only their own fields, so stopLog calls this once per
            // direction.
            case TP_KIND_RX:
            	tp_array = tpArray;
            	rec_num = recTpNum;
                
            	ResultData.TPmin=0.0;
            	ResultData.TPmax=0.0;
            	ResultData.TPmedi=0.0;
            	ResultData.TPave=0.0;
            	ResultData.TP10per=0.0;
            	ResultData.TP90per=0.0;
                break;
                
            case TP_KIND_TX:
            	tp_array = txTpArray;
            	rec_num = recTxTpNum;
                
            	ResultData.TxTPmin=0.0;
            	ResultData.TxTPmax=0.0;
            	ResultData.TxTPmedi=0.0;
            	ResultData.TxTPave=0.0;
            	ResultData.TxTP10per=0.0;
            	ResultData.TxTP90per=0.0;
                break;
            
            case TP_KIND_INVALID:
            	ResultData.TPmin = TP_INVALID;
            	ResultData.TPmax = TP_INVALID;
            	ResultData.TPmedi = TP_INVALID;
            	ResultData.TPave = TP_INVALID;
            	ResultData.TP10per = TP_INVALID;
            	ResultData.TP90per = TP_INVALID;
            	
            	ResultData.TxTPmin = TP_INVALID;
            	ResultData.TxTPmax = TP_INVALID;
            	ResultData.TxTPmedi = TP_INVALID;
            	ResultData.TxTPave = TP_INVALID;
            	ResultData.TxTP10per = TP_INVALID;
            	ResultData.TxTP90per = TP_INVALID;
            	
            	tp_array = null;
            	rec_num = 0;
                break;
                
            // An unknown kind zeroes both directions and, with rec_num 0, returns at once.
            default:
            	ResultData.TPmin=0.0;
            	ResultData.TPmax=0.0;
            	ResultData.TPmedi=0.0;
            	ResultData.TPave=0.0;
            	ResultData.TP10per=0.0;
            	ResultData.TP90per=0.0;
            	
            	ResultData.TxTPmin=0.0;
            	ResultData.TxTPmax=0.0;
            	ResultData.TxTPmedi=0.0;
            	ResultData.TxTPave=0.0;
            	ResultData.TxTP10per=0.0;
            	ResultData.TxTP90per=0.0;
            	
            	tp_array = null;
            	rec_num = 0;
                break;
        }
        
        // Also reached by TP_KIND_INVALID and the default case, whose rec_num is 0.
        if(rec_num == 0){
            DebugLog.LOGD(TAG, "end1 - getTp(int)");
            return;
        }
        
        int i;
        int beg;
        double tp_min;
        double tp_max;
        double tp_ave;
        double tp_medi;
        double tp_10per;
        double tp_90per;
        double sumTp=0.0;
        int validTpNum = 0;
        int tp_zero_num;
        boolean invalidTp = true;

    	//最初に0より大きくなったTPの位置を探し、0以上のTPが存在するかをチェック
        tp_zero_num=0;
        // Finds tp_zero_num, the first positive sample; any sample of 0 or more met before the
        // loop breaks clears invalidTp. E.g. samples -1, -1, 0, 0 have no positive value but clear
        // invalidTp, so they take the else branch and end with zeros.
        for(i=0;i<rec_num;i++){
            if(tp_array[i] >= 0 ) 
                invalidTp = false;
            if(tp_array[i]>0) {
                tp_zero_num = i;
                break;
            }
        }
        
        //0以上のTPが一度も測定できなかった場合
        if(i==rec_num && invalidTp){
            // Reached only when no sample is positive and every sample is negative; all six
            // statistics then get the same fixed value 989898.9.
            tp_min = 989898.9;
            tp_max = 989898.9;
            tp_ave = 989898.9;
            tp_medi= 989898.9;
            tp_10per =989898.9;
            tp_90per =989898.9;
        }else{
            //末尾のTP_RX_DATASIZE_THRESHOLD未満のTPは集計対象外とし、集計対象数をカウント(validTpNum)
            //TPが一度もTP_RX_DATASIZE_THRESHOLD以上にならなかった場合は結果を0のままとする
            validTpNum=rec_num - tp_zero_num;
            // Walks back from the newest sample, dropping each one below the threshold until one
            // at or above it. E.g. rec_num 10, tp_zero_num 2 and the last two samples below 16
            // leave validTpNum 6, covering indexes 2..7; low samples in the middle stay in.
            for(i = rec_num - 1 ;i >= tp_zero_num; i--) {
                if(tp_array[i] >= TP_RX_DATASIZE_THRESHOLD){
                    break;
                }
                validTpNum--;
            }

            // No sample after the first positive one reaches the threshold, so the zeros set at
            // the top stay.
            if(0>=validTpNum){
    			DebugLog.LOGD(TAG, "end2 - getTp(int)");
                return;
            }
            
            // A separate array keeps tpArray in sample order, which sorting in place would lose.
            double[] calc_tp=new double[TP_ARRAY_MAX];

    		//集計対象となるTPデータを集計データに格納
    		//集計対象外のTPデータは負の無限大を入れる
    		sumTp=0.0;
            // The copy is padded with negative infinity to the full array length. The ascending
            // sort then moves the validTpNum measured values to the top end, from index beg onward.
            for(i = 0; i < TP_ARRAY_MAX; i++){
                if(i < validTpNum){
                    calc_tp[i]=tp_array[i+tp_zero_num];
                    sumTp += calc_tp[i];
                }else{
                    calc_tp[i]=Double.NEGATIVE_INFINITY;
                }
            }

            Arrays.sort(calc_tp);
            
            // After the sort the measured values occupy beg..TP_ARRAY_MAX-1 in ascending order,
            // e.g. 6 values sit at 3714..3719.
            beg = TP_ARRAY_MAX - validTpNum;

            tp_min=calc_tp[beg];
            tp_max=calc_tp[TP_ARRAY_MAX-1];
            // The average covers the same values as the other statistics, summed while copying.
            tp_ave = sumTp/validTpNum;
            
            // getTilePer needs at least two values, so a single sample serves as every statistic.
            if(1 == validTpNum) {
                tp_medi = calc_tp[beg];
                tp_10per = calc_tp[beg];
                tp_90per = calc_tp[beg];
            } else {
                // Even count: mean of the two middle values, e.g. validTpNum 4 averages
                // calc_tp[beg+1] and calc_tp[beg+2]; an odd count of 5 takes calc_tp[beg+2].
                if(validTpNum%2 == 0){
                    tp_medi = (calc_tp[beg+(validTpNum/2)-1]+calc_tp[beg+(validTpNum/2)])/2;
                } else {
                    tp_medi = calc_tp[beg+(validTpNum/2)];
                }
                tp_10per =getTilePer(calc_tp,10,beg,validTpNum);
                tp_90per =getTilePer(calc_tp,90,beg,validTpNum);
            }
        }

        // Only RX and TX get here, since the other kinds return with rec_num 0.
        switch(kind) {
            case TP_KIND_RX:
            	ResultData.TPmin=tp_min;
            	ResultData.TPmax=tp_max;
            	ResultData.TPmedi=tp_medi;
            	ResultData.TPave=tp_ave;
            	ResultData.TP10per=tp_10per;
            	ResultData.TP90per=tp_90per;
                break;
            case TP_KIND_TX:
            	ResultData.TxTPmin=tp_min;
            	ResultData.TxTPmax=tp_max;
            	ResultData.TxTPmedi=tp_medi;
            	ResultData.TxTPave=tp_ave;
            	ResultData.TxTP10per=tp_10per;
            	ResultData.TxTP90per=tp_90per;
                break;
        }
		DebugLog.LOGD(TAG, "end3 - getTp(int)");
    }

    final void makeLogDetail(){
		// Takes one sample: called once by startLog and then on each timer tick through hndl. It
		// fills the current ring slot, appends one RX and one TX throughput value, advances
		// curDetailIdx with wrap-around, prepares the next slot and increments makeLogNum.
		DebugLog.LOGD(TAG, "start - makeLogDetail()");
        // -1 stays as the throughput for samples that have no size difference yet.
        long totalDataSizeDiff = -1;
        long TxtotalDataSizeDiff = -1;

        double rx_tp_per_eight_sec = -1;
        double tx_tp_per_eight_sec = -1; 
        
        Calendar c = Calendar.getInstance();
        
        // Once clear() has nulled mService, ticks that still arrive end here without sampling.
        if(mService == null) {
            DebugLog.LOGD(TAG, "end1 - makeLogDetail()");
            return;
        }

        // The slot being filled, kept so its signal values can be copied to the next slot after
        // the index moves.
        int tmp_detail_idx = curDetailIdx;

        long cur_time_msec = System.currentTimeMillis();
        Date myDate = new Date(cur_time_msec);

        c.setTimeInMillis(cur_time_msec);
        int msec = c.get(Calendar.MILLISECOND);
        
        // Timestamp of 14 digits plus one digit of tenths of a second: 457 ms appends "4", and
        // below 100 ms "0" is appended because the millisecond text has fewer than three digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        if( msec < 100 ){
        	detailArray[curDetailIdx].DateTime = sdf.format(myDate) + "0";
        }else{
        	detailArray[curDetailIdx].DateTime = sdf.format(myDate) + Integer.toString(msec).substring(0,1);
        }
        
        //通信システム取得
        int commSystemInfo=SystemServices.getCommSystem(mService,commKind);
        // -1 means no type could be determined; the raw value still goes into NetworkType, but
        // commSystem and startCommSystem keep only valid types.
        if( -1 != commSystemInfo ){
        	commSystem=commSystemInfo;
            if( -1 == startCommSystem ){
            	startCommSystem = commSystemInfo;
            }
        }
        
        detailArray[curDetailIdx].NetworkType = commSystemInfo;
        
        // The first sample stores -1 sizes, so a session stopped right after it reports -1 totals.
        if(makeLogNum == 0){
            detailArray[curDetailIdx].DataSize = -1;
            TotalDataSize = detailArray[curDetailIdx].DataSize;
            detailArray[curDetailIdx].TxDataSize = -1;
            TxTotalDataSize = detailArray[curDetailIdx].TxDataSize;
        }else{
        	// CDMA1x, CDMAEVDO, LTE and UNKNOWN use the mobile counters, every other type the
        	// device totals; the choice follows commSystem, the last valid type. Bytes since
        	// startLog are divided by 1024 with truncation, giving cumulative whole KiB.
        	if(commSystem == CMLogDetail.CDMA1x ||
        			commSystem == CMLogDetail.CDMAEVDO ||
        			commSystem == CMLogDetail.LTE ||
        			commSystem == CMLogDetail.UNKNOWN) {
                detailArray[curDetailIdx].DataSize = (TrafficStats.getMobileRxBytes() - Total3GDataSizeBase) / 1024;
                TotalDataSize = detailArray[curDetailIdx].DataSize;
                detailArray[curDetailIdx].TxDataSize = (TrafficStats.getMobileTxBytes() - TxTotal3GDataSizeBase)/ 1024;
                TxTotalDataSize = detailArray[curDetailIdx].TxDataSize;
        	}else{
        		detailArray[curDetailIdx].DataSize = (TrafficStats.getTotalRxBytes() - TotalDataSizeBase) / 1024;
        		TotalDataSize = detailArray[curDetailIdx].DataSize;
        		detailArray[curDetailIdx].TxDataSize = (TrafficStats.getTotalTxBytes() - TxTotalDataSizeBase) / 1024;
        		TxTotalDataSize = detailArray[curDetailIdx].TxDataSize;
        	}
        }
        // Voice sessions store -2.0 in both directions for every sample.
        if( ((NETWORK_TYPE_VOICE_SEND == commKind) || (NETWORK_TYPE_VOICE_RECV == commKind)) ){
        	rx_tp_per_eight_sec=-2.0;
        	tx_tp_per_eight_sec=-2.0;
        }else{
            // Samples keep -1 until makeLogNum*Gap exceeds tpDelay; e.g. Gap 1 and delay 5 give -1
            // for samples 0..5, and sample 6 is the first measured one. TX throughput stays at its
            // -1 default in this branch.
            if(makeLogNum*Gap <= tpDelay) {
            	rx_tp_per_eight_sec = -1;
            } else {
                if(makeLogNum == 0) {
                	rx_tp_per_eight_sec = -1;
                } else {
                	// In slot 0 after a wrap, the previous sample is in the last slot of the
                	// array.
                	if((makeLogNum > 0) && (curDetailIdx == 0)) {
                        totalDataSizeDiff = detailArray[curDetailIdx].DataSize - detailArray[LOG_RANGE_MAX-1].DataSize;
                        TxtotalDataSizeDiff = detailArray[curDetailIdx].TxDataSize - detailArray[LOG_RANGE_MAX-1].TxDataSize;
                    } else if(1 == makeLogNum) {
                        totalDataSizeDiff = detailArray[curDetailIdx].DataSize;
                        TxtotalDataSizeDiff = detailArray[curDetailIdx].TxDataSize;
                    } else {
                        totalDataSizeDiff = detailArray[curDetailIdx].DataSize - detailArray[curDetailIdx-1].DataSize;
                        TxtotalDataSizeDiff = detailArray[curDetailIdx].TxDataSize - detailArray[curDetailIdx-1].TxDataSize;
                    }
                    // KiB per sample period converted by *8 / Gap, e.g. 250 KiB over Gap 2 gives
                    // 1000.
                    rx_tp_per_eight_sec = (double)totalDataSizeDiff / Gap * TP_KBIT_MULTIPLIER;
                    tx_tp_per_eight_sec = (double)TxtotalDataSizeDiff / Gap * TP_KBIT_MULTIPLIER;
                }
            }
        }
        
        //取得したTPを格納
        tpArray[curTpIdx] = rx_tp_per_eight_sec;
        // Both arrays take one value per sample, so their indexes and counts stay equal.
        curTpIdx++;
        recTpNum++;
        txTpArray[curTxTpIdx] = tx_tp_per_eight_sec;
        curTxTpIdx++;
        recTxTpNum++;
        
        //TP配列が満杯になったらタイマ解放
        if(curTpIdx >= TP_ARRAY_MAX) {
            // Stops further ticks once the arrays are full; status stays BEFORE_STOP until
            // stopLog.
            if(tim != null) {
                tim.cancel();
            }
            tim = null;
        }

        //通信システムに応じた不変情報を取得
        detailArray[curDetailIdx].BSID = SystemServices.getBaseStationId(mService);
        detailArray[curDetailIdx].SID = SystemServices.getSystemId(mService);
        detailArray[curDetailIdx].NID = SystemServices.getNetworkId(mService);
        detailArray[curDetailIdx].LatCDMA = (double)SystemServices.getBaseStationLatitude(mService)/CDMA_BASE_POS_DIVISION;
        detailArray[curDetailIdx].LonCDMA = (double)SystemServices.getBaseStationLongitude(mService)/CDMA_BASE_POS_DIVISION;

        // startLog assigns tm before its first call to this method.
        detailArray[curDetailIdx].ComStatus = tm.getDataState();
        
        // Wi-Fi fields are filled only when this sample's type is WiFi; other samples keep the
        // null and -1 values set when the slot became current.
        if(detailArray[curDetailIdx].NetworkType == CMLogDetail.WiFi) {
            wm=(WifiManager)mService.getSystemService(Context.WIFI_SERVICE);
            if(wm != null){
            	wi = (WifiInfo)wm.getConnectionInfo();
            	if(wi != null){
            		detailArray[curDetailIdx].BSSID = wi.getBSSID();
            		wifiBssid = wi.getBSSID();
    	    		DebugLog.LOGI(TAG, "BSSID: " + wifiBssid);
    	    		detailArray[curDetailIdx].SSID = wi.getSSID();
    	    		wifiSsid = wi.getSSID();
    	    		DebugLog.LOGI(TAG, "SSID: " + wifiSsid);
    	    		int ipAddress = wi.getIpAddress();
    	    		// Builds the dotted text from the int's lowest byte first, so the low byte
    	    		// becomes the first field.
    	    		wifiApIpAddress = (ipAddress>>(8*0) & 0xff) + "." +
                                   (ipAddress>>(8*1) & 0xff) + "." +
                                   (ipAddress>>(8*2) & 0xff) + "." +
                                   (ipAddress>>(8*3) & 0xff);
    	    		detailArray[curDetailIdx].wifiApIpAddress = wifiApIpAddress;
    	    		DebugLog.LOGD(TAG, "IP_Address: " + wifiApIpAddress);
    	    		detailArray[curDetailIdx].LinkSpeed = wi.getLinkSpeed();
    	    		DebugLog.LOGI(TAG, "LinkSpeed: " + wi.getLinkSpeed());
    	    		detailArray[curDetailIdx].ComStatusWifi = wm.getWifiState();
    	    		DebugLog.LOGI(TAG, "WiFi_Status" + wm.getWifiState());
    	    		detailArray[curDetailIdx].RSSIWifi = wi.getRssi();
    	    		DebugLog.LOGI(TAG, "WiFi_Signal" + wi.getRssi());
            	} else {
            		DebugLog.LOGI(TAG, "WifiInfo = null");
            	}
            } else {
            	DebugLog.LOGI(TAG, "WifiManager = null");
            }
        }
        
        // Follows commSystem, the last valid type, and uses the value last received by bcReceiver.
        if(CMLogDetail.WiMAX == commSystem) {
        	detailArray[curDetailIdx].RSSIWifi = wimaxSignalStrength;
        }
        
        //受信信号強度が初期値-1のままの場合は0に変更
        if(detailArray[curDetailIdx].RSSIWifi == -1) {
            // -1 is the no-reading value set for a new slot; it is reported as 0.
            detailArray[curDetailIdx].RSSIWifi = 0;
        }

        // Moves to the next slot, from 120 back to 0; that slot may still hold a sample taken 121
        // ticks earlier.
        if(curDetailIdx + 1 >= LOG_RANGE_MAX) {
            curDetailIdx = 0;
        } else {
            curDetailIdx++;
        }
        // Reset so Wi-Fi values of an overwritten sample are not kept and RSSIWifi -1 again means
        // no reading.
        detailArray[curDetailIdx].BSSID = null;
        detailArray[curDetailIdx].SSID = null;
        detailArray[curDetailIdx].wifiApIpAddress = null;
        detailArray[curDetailIdx].LinkSpeed = -1;
        detailArray[curDetailIdx].ComStatusWifi = -1;
        detailArray[curDetailIdx].RSSIWifi = -1;
        
        // Once any reading has arrived, signal values are carried forward, so a period without a
        // listener callback repeats the last reading.
        if(detailArray[tmp_detail_idx].isSignalStrengthChanged) {
            detailArray[curDetailIdx].EcIo1x = detailArray[tmp_detail_idx].EcIo1x;
            detailArray[curDetailIdx].EcIoDo = detailArray[tmp_detail_idx].EcIoDo;
            detailArray[curDetailIdx].RSSI1x = detailArray[tmp_detail_idx].RSSI1x;
            detailArray[curDetailIdx].RSSIDo = detailArray[tmp_detail_idx].RSSIDo;
            detailArray[curDetailIdx].SNR = detailArray[tmp_detail_idx].SNR;
            detailArray[curDetailIdx].RSRP = detailArray[tmp_detail_idx].RSRP;
            detailArray[curDetailIdx].RSRQ = detailArray[tmp_detail_idx].RSRQ;
            detailArray[curDetailIdx].isSignalStrengthChanged = true;
        }
        
        // Never capped, so getDetailTopIdx and getReturnDetailDataNum can tell a full ring from a
        // partial one.
        makeLogNum++;
		DebugLog.LOGD(TAG, "end2 - makeLogDetail()");
    }

	/**
	 * Registered by startLog and removed by releaseMakeLogResource. Each callback overwrites the
	 * signal fields of the current slot, so the last callback before a sample is the one kept.
	 */
	public PhoneStateListener psListener = new PhoneStateListener() {
		
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			DebugLog.LOGD(TAG, "start - PhoneStateListener::onSignalStrengthsChanged( SignalStrength)");
			
			// Stored in dB after dividing the tenths by ECIO_DIVISION.
			detailArray[curDetailIdx].EcIo1x = (double)signalStrength.getCdmaEcio() / ECIO_DIVISION;
            detailArray[curDetailIdx].EcIoDo = (double)signalStrength.getEvdoEcio() / ECIO_DIVISION;
            detailArray[curDetailIdx].RSSI1x = signalStrength.getCdmaDbm();
            detailArray[curDetailIdx].RSSIDo = signalStrength.getEvdoDbm();
            detailArray[curDetailIdx].SNR = signalStrength.getEvdoSnr();

            List<Integer> lteInformations;
            lteInformations = new ArrayList<Integer>();
            // getLTEInformation always supplies two elements, so get(0) and get(1) exist.
            getLTEInformation( signalStrength, lteInformations );
            detailArray[curDetailIdx].RSRP = lteInformations.get( 0 );
            detailArray[curDetailIdx].RSRQ = lteInformations.get( 1 );
            lteInformations.clear();
            
            // Marks the slot so makeLogDetail copies these values into the next slot.
            detailArray[curDetailIdx].isSignalStrengthChanged=true;
			DebugLog.LOGD(TAG, "end1 - PhoneStateListener::onSignalStrengthsChanged( SignalStrength)");
			
		}
    };
    
    /**
     * Registered in startLog with a filter for the WiMAX action and unregistered in stopLog. The
     * RSSI goes into the current slot and into wimaxSignalStrength, which later samples reuse
     * while commSystem is WiMAX; a missing extra gives 0.
     */
    private BroadcastReceiver bcReceiver = new BroadcastReceiver(){
    	@Override
        public void onReceive( Context context, Intent intent ) {
			DebugLog.LOGD(TAG, "start - onReceive( Context, Intent)");
    		//WiMAX受信信号値通知インテントの受信
    		if(intent.getAction().equals(wiMaxIntentFilterVal)){
    			detailArray[curDetailIdx].RSSIWifi = intent.getIntExtra(wiMaxIntentExtraRssi, 0);
    			wimaxSignalStrength = detailArray[curDetailIdx].RSSIWifi;
	    		DebugLog.LOGI(TAG, "WiMAX受信信号強度　変化　value -> " + wimaxSignalStrength);
    		}
    		
			DebugLog.LOGD(TAG, "end1 - onReceive( Context, Intent)");
    	}
    };
    
    /**
     * Clear MgrService object.
     */
    public void clear(){
        // From here on makeLogDetail returns at once on every call, so pending timer ticks record
        // nothing.
        mService = null;
    }

    /**
     * Clear log information.
     * @return Return code.
     *         - SUCCESS : success
     *         - EBADSTATE : Bad state
     */
    public int clearLog() {
		// Allowed only after stopLog. It resets every slot and both throughput arrays but keeps
		// curDetailIdx, makeLogNum and ResultData, so the getters still return the last results
		// and getLogDetail returns as many entries as before, with emptied fields.
		DebugLog.LOGD(TAG, "start - clearLog()");
        int ret = EBADSTATE;

        if(STOP_DONE == status) {
            // Slot fields get the same values startLog uses.
            for(int i = 0; i < LOG_RANGE_MAX; i++) {
                detailArray[i].DateTime = null;
                detailArray[i].EcIo1x = 0.0;
                detailArray[i].EcIoDo = 0.0;
                detailArray[i].RSSI1x = 0;
                detailArray[i].RSSIDo = 0;
                detailArray[i].SNR = 0;
                detailArray[i].isSignalStrengthChanged = false;
                detailArray[i].BSID = 0;
                detailArray[i].SID = 0;
                detailArray[i].NID = 0;
                detailArray[i].DataSize = 0;
                detailArray[i].TxDataSize = 0;
                detailArray[i].NetworkType = 0;
                detailArray[i].ComStatus = 0;
                detailArray[i].LatCDMA = 0.0;
                detailArray[i].LonCDMA = 0.0;
                detailArray[i].BSSID = null;
                detailArray[i].SSID = null;
                detailArray[i].wifiApIpAddress = null;
                detailArray[i].LinkSpeed = -1;
                detailArray[i].ComStatusWifi = -1;
                detailArray[i].RSSIWifi = -1;
                detailArray[i].RSRP = 0;
                detailArray[i].RSRQ = 0;
            }

            for(int i = 0; i < TP_ARRAY_MAX; i++) {
                tpArray[i] = 0.0;
                txTpArray[i] = 0.0;
            }

            ret = SUCCESS;
			DebugLog.LOGD(TAG, "end2 - clearLog()");
            return ret;
        }
		DebugLog.LOGD(TAG, "end1 - clearLog()");

        return ret;
    }
    
    /**
     * Copy the detail of communication measurement measuring log in CMLogData class object.
     * @param logData The CMLogData class object.
     * @return Return code
     *         - SUCCESS : success
     *         - EBADSTATE : The log hasn't been ended
     *         - EFAILED : Failure
     */
    public int getLogDetail( CMLogData logData ) {
		// Returns the newest Range/Gap + 1 samples, at most makeLogNum, oldest first. logData
		// receives clones, so later ring changes do not reach it, while LogDetail receives the
		// slot objects themselves. A null logData fails before the state is checked.
		DebugLog.LOGD(TAG, "start - getLogDetail(CMLogData)");
        int ret = SUCCESS;

        if(null == logData) {
			DebugLog.LOGD(TAG, "end1 - getLogDetail(CMLogData)");
            return EFAILED;
        }

        // Before stopLog the ring is still being written by the timer, listener and receiver.
        if(STOP_DONE == status) {
            int curIdx = 0;
            int nextIdx = 0;
            int returnDetailDataNum = 0;
            List logDetail = new ArrayList();

            returnDetailDataNum = getReturnDetailDataNum(Range);

            nextIdx = getDetailTopIdx(returnDetailDataNum);

            for(int i=0; i < returnDetailDataNum; i++) {
                // Wraps from the last slot to 0, e.g. a top index of 116 reads 116..120, then 0
                // onward.
                if(nextIdx >= LOG_RANGE_MAX) {
                    nextIdx = 0;
                }

                curIdx = nextIdx;
                LogDetail.add(detailArray[curIdx]);
                logDetail.add(detailArray[curIdx].clone());
                nextIdx++;
            }
            
            // Detail保持
            logData.detail = logDetail;
			
        } else {
			DebugLog.LOGD(TAG, "end2 - getLogDetail(CMLogData)");
            return EBADSTATE;
        }
		DebugLog.LOGD(TAG, "end3 - getLogDetail(CMLogData)");

        return ret;
    }

    /**
     * Get the status of communication measurement log.
     * @return State of log
     */
    public int getStatus() {
		// BEFORE_START (0) until the first startLog, BEFORE_STOP (1) while recording, STOP_DONE
		// (2) after stopLog.
		DebugLog.LOGD(TAG, "start - getStatus()");
    	DebugLog.LOGD(TAG, "end1 - getStatus()");
        return status;
    }

    /**
     * Get the 10 percentile value of communication quality in measurement period.
     * @return 10 percentile value of communication quality in measurement period
     */
    public double getTP10per() {
		// Set by getTp during stopLog: interpolated 10th percentile of the kept RX samples, 0 when
		// no sample reaches the threshold, TP_INVALID for voice sessions.
		DebugLog.LOGD(TAG, "start - getTP10per()");
		DebugLog.LOGD(TAG, "end1 - getTP10per()");
        return ResultData.TP10per;
    }

    /**
     * Get the 90 percentile value of communication quality in measurement period.
     * @return 90 percentile value of communication quality in measurement period
     */
    public double getTP90per() {
		// Interpolated 90th percentile, with the same filtering and special values as the 10th.
		DebugLog.LOGD(TAG, "start - getTP90per()");
		DebugLog.LOGD(TAG, "end1 - getTP90per()");
        return ResultData.TP90per;
    }

    /**
     * Get the average value of communication quality in measurement period.
     * @return Average value of communication quality in measurement period
     */
    public double getTPave() {
		// Mean of the kept samples only, the same set the percentiles use, not of every recorded
		// sample.
		DebugLog.LOGD(TAG, "start - getTPave()");
		DebugLog.LOGD(TAG, "end1 - getTPave()");
        return ResultData.TPave;
    }

    /**
     * Get the maximum value of communication quality in measurement period.
     * @return Maximum value of communication quality in measurement period
     */
    public double getTPmax() {
		// Largest kept sample; 0 or TP_INVALID under the same conditions as the other statistics.
		DebugLog.LOGD(TAG, "start - getTPmax()");
		DebugLog.LOGD(TAG, "end1 - getTPmax()");
        return ResultData.TPmax;
    }

    /**
     * Get the median value of communication quality in measurement period.
     * @return Median value of communication quality in measurement period
     */
    public double getTPmedi() {
		// Middle value for an odd count, mean of the two middle values for an even one.
		DebugLog.LOGD(TAG, "start - getTPmedi)");
		DebugLog.LOGD(TAG, "end1 - getTPmedi()");
        return ResultData.TPmedi;
    }

    /**
     * Get the minimum value of communication quality in measurement period.
     * @return Minimum value of communication quality in measurement period
     */
    public double getTPmin() {
		// Smallest kept sample; low values in the middle of the run are kept and can be the
		// minimum.
		DebugLog.LOGD(TAG, "start - getTPmin()");
        DebugLog.LOGD(TAG, "end1 - getTPmin()");
        return ResultData.TPmin;
    }

    /**
     * Get the 10 percentile value of upload communication quality (Transmission throughput) in measurement period.
     * @return 10 percentile value of upload communication quality in measurement period
     */
    public double getTxTP10per() {
		// TX statistics come from getTp(TP_KIND_TX) over txTpArray, with the same threshold and
		// special values as RX.
		DebugLog.LOGD(TAG, "start - getTxTP10per()");
		DebugLog.LOGD(TAG, "end1 - getTxTP10per()");
        return ResultData.TxTP10per;
    }

    /**
     * Get the 90 percentile value of upload communication quality (Transmission throughput) in measurement period.
     * @return 90 percentile value of upload communication quality in measurement period
     */
    public double getTxTP90per() {
		// Interpolated 90th percentile of the kept TX samples.
		DebugLog.LOGD(TAG, "start - getTxTP90per()");
		DebugLog.LOGD(TAG, "end1 - getTxTP90per()");
        return ResultData.TxTP90per;
    }

    /**
     * Get the average value of upload communication quality (Transmission throughput) in measurement period.
     * @return Average value of upload communication quality in measurement period
     */
    public double getTxTPave() {
		// Mean of the kept TX samples.
		DebugLog.LOGD(TAG, "start - getTxTPave()");
		DebugLog.LOGD(TAG, "end1 - getTxTPave()");
        return ResultData.TxTPave;
    }

    /**
     * Get the maximum value of upload communication quality (Transmission throughput) in measurement period.
     * @return Maximum value of upload communication quality in measurement period
     */
    public double getTxTPmax() {
		// Largest kept TX sample.
		DebugLog.LOGD(TAG, "start - getTxTPmax()");
		DebugLog.LOGD(TAG, "end1 - getTxTPmax()");
        return ResultData.TxTPmax;
    }

    /**
     * Get the median value of upload communication quality (Transmission throughput) in measurement period.
     * @return Median value of upload communication quality in measurement period
     */
    public double getTxTPmedi() {
		// Median of the kept TX samples.
		DebugLog.LOGD(TAG, "start - getTxTPmedi()");
		DebugLog.LOGD(TAG, "end1 - getTxTPmedi()");
        return ResultData.TxTPmedi;
    }

    /**
     * Get the minimum value of upload communication quality (Transmission throughput) in measurement period.
     * @return Minimum value of upload communication quality in measurement period
     */
    public double getTxTPmin() {
		// Smallest kept TX sample.
		DebugLog.LOGD(TAG, "start - getTxTPmin()");
		DebugLog.LOGD(TAG, "end1 - getTxTPmin()");
        return ResultData.TxTPmin;
    }

    /**
     * Release generating resource of communication measurement log.
     * Release the timer object generated in startLog method and stop listening to signal strengths.
     */
    public void releaseMakeLogResource() {
		// Leaves the broadcast receiver and status alone; stopLog handles those. Setting tim to
		// null lets startLog create a new Timer, since a cancelled Timer cannot be scheduled
		// again.
		DebugLog.LOGD(TAG, "start - releaseMakeLogResource()");
        if(tim != null) {
            tim.cancel();
            tim = null;
        }

        if( tm != null ){
        	// LISTEN_NONE stops psListener from receiving signal-strength callbacks.
        	tm.listen( psListener, PhoneStateListener.LISTEN_NONE );
        }
		DebugLog.LOGD(TAG, "end1 - releaseMakeLogResource()");
    }

    /**
     * Start communication measurement log.
     * Log is written to detailArray.
     * @param k Type of measurement.
     * @param delay Delay ordered by user.
     * @return Return code
     *         - SUCCESS : success
     *         - EBADSTATE : already being logged
     *         - EFAILED : Failure to obtain resource
     */
    public int startLog(int k , int delay) {
		// k becomes commKind and decides voice or data handling; delay becomes tpDelay in seconds.
		DebugLog.LOGD(TAG, "start - startLog(int, int)");
    	DebugLog.LOGI(TAG, "============= startLog k=" + k);
        int i = 0;
        
        // Stored even when the call is refused below.
        tpDelay = delay;

        // Starting again from STOP_DONE is allowed and discards the finished session's ring and
        // arrays.
        if(BEFORE_STOP == status) {
			DebugLog.LOGD(TAG, "end1 - startLog(int, int)");
            return EBADSTATE;
        }

        commKind = k;

        // The reset happens before the resource checks, so a failed start still leaves empty
        // buffers.
        for(i = 0; i < LOG_RANGE_MAX; i++) {
            detailArray[i].DateTime = null;
            detailArray[i].EcIo1x = 0.0;
            detailArray[i].EcIoDo = 0.0;
            detailArray[i].RSSI1x = 0;
            detailArray[i].RSSIDo = 0;
            detailArray[i].SNR = 0;
            detailArray[i].isSignalStrengthChanged = false;
            detailArray[i].BSID = 0;
            detailArray[i].SID = 0;
            detailArray[i].NID = 0;
            detailArray[i].DataSize = 0;
            detailArray[i].TxDataSize = 0;
            detailArray[i].NetworkType = 0;
            detailArray[i].ComStatus = 0;
            detailArray[i].LatCDMA = 0.0;
            detailArray[i].LonCDMA = 0.0;
            detailArray[i].BSSID = null;
            detailArray[i].SSID = null;
            detailArray[i].wifiApIpAddress = null;
            detailArray[i].LinkSpeed = -1;
            detailArray[i].ComStatusWifi = -1;
            detailArray[i].RSSIWifi = -1;
            detailArray[i].RSRP = 0;
            detailArray[i].RSRQ = 0;
        }

        for(i = 0; i < TP_ARRAY_MAX; i++) {
            tpArray[i] = 0.0;
            txTpArray[i] = 0.0;

        }

        curDetailIdx = 0;
        makeLogNum = 0;
        curTpIdx = 0;
        recTpNum = 0;
        curTxTpIdx = 0;
        recTxTpNum = 0;
        commSystem = -1;
        startCommSystem = -1;
        wifiBssid = null;
        wifiSsid = null;
        wifiApIpAddress = null;
        wimaxSignalStrength = 0;
        
        TotalDataSize = 0;
        TxTotalDataSize = 0;

        // Each failure returns EFAILED with status unchanged and nothing registered.
        tm = (TelephonyManager)mService.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm == null) {
            return EFAILED;
        }
        
        // A null cell location counts as failure, so no session starts without cell information.
        if( null == tm.getCellLocation() ){
			DebugLog.LOGD(TAG, "end2 - startLog(int, int)");
        	return EFAILED;
        }

        cm=(ConnectivityManager)mService.getSystemService( Context.CONNECTIVITY_SERVICE );
        if(cm == null) {
        	DebugLog.LOGD(TAG, "end3 - startLog(int, int)");
        	return EFAILED;
        }

        wm=(WifiManager)mService.getSystemService( Context.WIFI_SERVICE );
        if(wm == null) {
        	DebugLog.LOGD(TAG, "end4 - startLog(int, int)");
        	return EFAILED;
        }

        // Only checks availability here; makeLogDetail reads fresh connection info for each WiFi
        // sample.
        wi = (WifiInfo)wm.getConnectionInfo();
        if(wi == null) {
        	DebugLog.LOGD(TAG, "end5 - startLog(int, int)");
        	return EFAILED;
        }

        // Baselines are read just before the first sample, which stores -1 sizes rather than
        // differences.
        TotalDataSizeBase = TrafficStats.getTotalRxBytes();
        TxTotalDataSizeBase = TrafficStats.getTotalTxBytes();
        Total3GDataSizeBase = TrafficStats.getMobileRxBytes();
        TxTotal3GDataSizeBase = TrafficStats.getMobileTxBytes();
        
        // From here signal callbacks start filling slot 0.
        tm.listen( psListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS );
        
        //インテントの登録（WiMAX強度）
        itFilter = new IntentFilter();
        
        //WiMAX受信信号値通知インテントの登録
    	if(wiMaxIntentFilterVal != null){
    		// With no action the filter matches no broadcasts, and a null action is only logged.
    		itFilter.addAction(wiMaxIntentFilterVal);
    	}else{
    		DebugLog.LOGE(TAG, "wiMaxIntentFilterVal is null ");
    	}
    	
        mService.registerReceiver(bcReceiver, itFilter);
        // Status changes before the first sample, and from here the call ends with SUCCESS.
        status = BEFORE_STOP;

        // The first sample fills slot 0, so its timestamp becomes the session start.
        makeLogDetail();
        ResultData.StartDateTime = detailArray[0].DateTime;

        if(tim == null) {
            // Daemon timer, so it does not keep the process alive.
            tim = new Timer(true);
        }

        // Fixed-rate scheduling: the first tick comes after Gap seconds, then one every Gap
        // seconds. The task only posts to hndl, so makeLogDetail runs on the handler's thread, not
        // the Timer's.
        tim.scheduleAtFixedRate(new TimerTask() {

            public void run() {
                hndl.post(new Runnable() {
                    public void run() {
                        makeLogDetail();
                    }
                });
            }
        },
        Gap*1000,
        Gap*1000);

		DebugLog.LOGD(TAG, "end6 - startLog(int, int)");

        return SUCCESS;
    }

    /**
     * Stop communication measurement log.
     * @param logData CMLogData class object saving log.(Used in UI side)
     * @return Return code
     *         - SUCCESS : success
     *         - EBADSTATE : not being logged yet
     *         - EFAILED : Failure
     */
    public int stopLog(CMLogData logData) {
		DebugLog.LOGD(TAG, "start - stopLog(CMLogData)");
    	// Ends a BEFORE_STOP session, builds the summary and hands it to logData; a null logData
    	// fails before the state is checked.
    	DebugLog.LOGI(TAG, "============= stopLog ld=" + logData);
        
        if(null == logData) {
			DebugLog.LOGD(TAG, "end1 - stopLog(CMLogData)");
            return EFAILED;
        }

        if(BEFORE_STOP != status) {
			DebugLog.LOGD(TAG, "end2 - stopLog(CMLogData)");
            return EBADSTATE;
        }

        // Stops new samples and signal callbacks before reading the final values, then unregisters
        // the WiMAX receiver.
        releaseMakeLogResource();
        
        mService.unregisterReceiver(bcReceiver);

        ResultData.wifiBssid = wifiBssid;
        ResultData.wifiSsid = wifiSsid;
        ResultData.wifiApIpAddress = wifiApIpAddress;
        ResultData.NetworkType = commKind;
        // The last written slot is the one before curDetailIdx, wrapping to 120 when the index is
        // 0.
        if(curDetailIdx == 0) {
            ResultData.EndDateTime = detailArray[LOG_RANGE_MAX-1].DateTime;
        } else {
            ResultData.EndDateTime = detailArray[curDetailIdx-1].DateTime;
        }
        
        // Uses StartDateTime set by startLog from the first sample.
        ResultData.NetworkDeterioration = getErrorCode();
        
        // Cumulative KiB of the last sample, -1 if only the first sample was taken.
        ResultData.TotalDataSize = TotalDataSize;
        ResultData.TxTotalDataSize = TxTotalDataSize;
        
        // NetworkType was just set from commKind, so this tests the session kind.
        if((ResultData.NetworkType != NETWORK_TYPE_VOICE_SEND) && (NETWORK_TYPE_VOICE_RECV != ResultData.NetworkType)) {
            getTp(TP_KIND_RX);
            getTp(TP_KIND_TX);
        } else {
            getTp(TP_KIND_INVALID);
        }

    	ResultData.CommSystem = commSystem;
    	ResultData.StartCommSystem = startCommSystem;
    	// ErrorCode is always 0 here; deterioration goes into NetworkDeterioration.
    	ResultData.ErrorCode=0;
    	// The caller gets the object returned by ResultData.clone(), while ResultData stays in
    	// this instance for the getters.
    	logData.result = ResultData.clone();

        LogDetail.clear();
        // getLogDetail and clearLog are accepted from now on, and startLog may begin a new
        // session.
        status = STOP_DONE;
		DebugLog.LOGD(TAG, "end3 - stopLog(CMLogData)");

        return SUCCESS;
    }

    /**
     * One entry of the communication measurement log.
     */
    public class CMLogDetail implements Cloneable {

    	//ネットワークタイプ定数
        public static final int CDMA1x =0;
        /**
         * NetworkType holds the getCommSystem result. makeLogDetail reads mobile counters for
         * CDMA1x, CDMAEVDO, LTE and UNKNOWN and device totals for any other code, reads Wi-Fi
         * details when a sample's code is WiFi, and takes the broadcast RSSI while commSystem is
         * WiMAX.
         */
        public static final int CDMAEVDO=1;
        public static final int WiFi=2;

        public static final int WiMAX=3;
        public static final int LTE=4;
        public static final int WIFI_CONNECT=5;
        public static final int WIFI_DISCONNECT=6;

        public static final int UNKNOWN=9;

    	//コンストラクタ
        public CMLogDetail() {
        }
    	
        /**
         * 時刻
         */
        public String DateTime;

        /**
         * 1XEcIo（dB)
         */
        public double EcIo1x;

        /**
         * DoEcIo（dB)
         */
        public double EcIoDo;

        /**
         * 1XRssi（dBm)
         */
        public int RSSI1x;

        /**
         * DoRssi（dBm)
         */
        public int RSSIDo;

        /**
         * Snr
         */
        public int SNR;

        /**
         * 信号状態変化フラグ
         */
        public boolean isSignalStrengthChanged;

        /**
         * 基地局ID
         */
        public int BSID;

        /**
         * システムID
         */
        public int SID;

        /**
         * ネットワークID
         */
        public int NID;

        /**
         * RX方向のデータサイズ
         */
        public long DataSize;

        /**
         * TX方向のデータサイズ
         */
        public long TxDataSize;

        /**
         * ネットワークタイプ
         */
        public int NetworkType;

        /**
         * 基地局緯度
         */
        public double LatCDMA;

        /**
         * 基地局経度
         */
        public double LonCDMA;

        /**
         * 通信状態(Data)
         * DataStateを取得します。
         */
        public int ComStatus;

        /**
         * 通信状態(WiFi)
         * WifiStateを取得します。
         */
        public int ComStatusWifi;

        /**
         * BSSID
         */
        public String BSSID;

        /**
         * SSID
         */
        public String SSID;

        /**
         * wifiApIpAddress
         */
        public String wifiApIpAddress;

        /**
         * LinkSpeed
         */
        public int LinkSpeed;

        /**
         * RSSI(Wifi)
         * WifiInfoから受信信号強度を取得
         */
        public int RSSIWifi;
        
        /**
         * RSRP(LTE)
         * Indicates value of RSRP [dBm]
         */
        public int RSRP;
        
        /**
         * RSRQ(LTE)
         * Indicates value of RSRQ [dB]
         */
        public int RSRQ;

        /**
         * Builds a new instance field by field instead of calling super.clone(), so no
         * CloneNotSupportedException can arise. String fields are assigned by reference, and being
         * immutable they are simply shared. As an inner class, the new object belongs to the same
         * outer CMLog.
         */
        @Override
        protected CMLogDetail clone(){
            DebugLog.LOGD(CMLog.class.getSimpleName(), "start - clone()");
        	CMLogDetail newDetail = new CMLogDetail();

        	if( this.DateTime != null ){
        		newDetail.DateTime = this.DateTime;
        	}
        	newDetail.EcIo1x = this.EcIo1x;
        	newDetail.EcIoDo = this.EcIoDo;
        	newDetail.BSID = this.BSID;
        	newDetail.SID = this.SID;
        	newDetail.NID = this.NID;
        	newDetail.RSSI1x = this.RSSI1x;
        	newDetail.RSSIDo = this.RSSIDo;
        	newDetail.SNR = this.SNR;
        	newDetail.DataSize = this.DataSize;
        	newDetail.TxDataSize = this.TxDataSize;
        	newDetail.NetworkType = this.NetworkType;
            newDetail.ComStatus = this.ComStatus;
        	newDetail.LatCDMA = this.LatCDMA;
        	newDetail.LonCDMA = this.LonCDMA;
            if( this.BSSID != null ){
            	newDetail.BSSID = this.BSSID;
        	}
            if( this.SSID != null ){
            	newDetail.SSID = this.SSID;
        	}
            if( this.wifiApIpAddress != null ){
            	newDetail.wifiApIpAddress = this.wifiApIpAddress;
        	}
            newDetail.LinkSpeed = this.LinkSpeed;
            newDetail.ComStatusWifi = this.ComStatusWifi;
            newDetail.RSSIWifi = this.RSSIWifi;
            newDetail.RSRP = this.RSRP;
            newDetail.RSRQ = this.RSRQ;
        	newDetail.isSignalStrengthChanged = this.isSignalStrengthChanged;
        	
            DebugLog.LOGD(CMLog.class.getSimpleName(), "end1 - clone()");
        	return newDetail;
        }
    }
}
