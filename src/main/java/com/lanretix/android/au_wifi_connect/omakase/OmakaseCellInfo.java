/*
 * Builds a serializable snapshot of a serving cell from either a CellLocation or a
 * CellIdentityLte/CellIdentityCdma object. The snapshot holds the base station id, network id,
 * latitude, longitude and capture time. Every value is read by reflection on getter names through
 * cdmaCellLocationMethodInt or cellInfoMethodInt. Static helpers use the same readers to decide
 * whether a raw cell object is unusable and whether two raw objects describe the same cell,
 * logging entry and exit through OmakaseDebugLog.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.telephony.CellLocation;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OmakaseCellInfo implements Serializable {

	/**
	 * Base station id (the LTE Ci for LTE identities); getKey turns it into the record's key and
	 * equals compares it.
	 */
	public int bsid;
	public int netid;
	/**
	 * Integer.MAX_VALUE here and in lon means the value was not read.
	 */
	public int lat;
	public int lon;
	/**
	 * Wall-clock milliseconds taken when the constructor finishes, returned by getTime.
	 */
	public long time;

	/**
	 * Records which constructor built the object, and equals requires it to match, so a
	 * CellLocation record and a cell-identity record never compare equal even with the same bsid.
	 */
	private int type;
	private static final int OMAKASE_CELL_TYPE_3G = 1; // 3G系cellInfo
	private static final int OMAKASE_CELL_TYPE_LTE = 2;// LTE系cellInfo

	public OmakaseCellInfo(CellLocation location) {

		// If any of the four reads fails, all four fields get the fallback values, overwriting any
		// already read; a null location also lands here through getClass, giving bsid -1 and
		// lat/lon MAX_VALUE.
		try {
			Class clazz = location.getClass();
			bsid = cdmaCellLocationMethodInt(location, clazz,
					"getBaseStationId");
			netid = cdmaCellLocationMethodInt(location, clazz, "getNetworkId");
			lat = cdmaCellLocationMethodInt(location, clazz,
					"getBaseStationLatitude");
			lon = cdmaCellLocationMethodInt(location, clazz,
					"getBaseStationLongitude");
		} catch (Exception e) {
			bsid = -1;
			netid = -1;
			lat = Integer.MAX_VALUE;
			lon = Integer.MAX_VALUE;
		}

		time = System.currentTimeMillis();

		type = OMAKASE_CELL_TYPE_3G;
	}

	public OmakaseCellInfo(Object cellInfo) {

		// 内部データ領域 初期化
		bsid = Integer.MAX_VALUE;
		netid = Integer.MAX_VALUE;
		lat = Integer.MAX_VALUE;
		lon = Integer.MAX_VALUE;

		//	reflect
		try {
			Class clazz = cellInfo.getClass();
			if (clazz != null) {

				String clsName = clazz.getName();

				// The LTE branch fills only bsid, so netid, lat and lon stay MAX_VALUE for LTE
				// records.
				if (clsName.equals("android.telephony.CellIdentityLte")) { // (for LTE)
					// CI = cell id
					bsid = cellInfoMethodInt(cellInfo, clazz, "getCi");
				} else if (clsName.equals("android.telephony.CellIdentityCdma")) { // (for 3G)
					bsid = cellInfoMethodInt(cellInfo, clazz, "getBasestationId");
					netid = cellInfoMethodInt(cellInfo, clazz, "getNetworkId");
					lat = cellInfoMethodInt(cellInfo, clazz, "getLatitude");
					lon = cellInfoMethodInt(cellInfo, clazz, "getLongitude");
				}
			}
		} catch (Exception e) {
			// ここでエラーが発生したらcellInfoが得られないのでどうしようもない(ぬるぽ)
		}
		time = System.currentTimeMillis();

		// Set to the LTE type for every input to this constructor, including CDMA identities and
		// null.
		type = OMAKASE_CELL_TYPE_LTE;
	}

	/*
	 * メソッド経由でint値を取得する reflect時 CDMA系用
	 * 
	 * 取得できない場合は例外をそのまま呼び出し元へ投げる
	 */
	static int cdmaCellLocationMethodInt(CellLocation instance, Class clazz,
			String methodStr) {

		// Any Throwable from lookup or invocation (NoSuchMethodException,
		// InvocationTargetException, ClassCastException, or a NullPointerException from unboxing a
		// null result) is rethrown unchanged, so callers must catch Exception even though no
		// checked exception is declared.
		try {
			Method mth = clazz.getMethod(methodStr);
			if (mth == null) {
				throw new Exception();
			}
			return (Integer) mth.invoke(instance);
		} catch (Throwable t) {
			// 検査例外も宣言せずにそのまま投げ直す
			throw sneakyThrow(t);
		}

	}

	/*
	 * メソッド経由でint値を取得する reflect時
	 * 
	 * ここはnullだと困るので例外で返す
	 */
	static int cellInfoMethodInt(Object clsInstance, Class clazz, String methodStr)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {

		int ret = Integer.MAX_VALUE;

		// getMethod finds public methods, inherited ones included; a missing name throws
		// NoSuchMethodException to the caller.
		Method mth = clazz.getMethod(methodStr);
		if (mth != null) {
			ret = (Integer) mth.invoke(clsInstance);
		}

		return ret;
	}

	/**
	 * equalsメソッド
	 * 
	 * @param cln
	 *            比較インスタンス
	 * @return true:一致 false:不一致
	 */
	public boolean equals(OmakaseCellInfo cln) {
		// Overloads rather than overrides Object.equals, so collections that call equals(Object)
		// do not use it; netid and time are not compared.
		return (((type == cln.type)
				&& (bsid == cln.bsid)
				&& (lat == cln.lat)
				&& (lon == cln.lon)) ? true : false);
	}

	/**
	 * Returns false for a null first argument or for mismatched or unsupported classes. Two LTE
	 * identities match on Ci, and two CDMA identities match on base station id, latitude and
	 * longitude. A reflection failure leaves the result true.
	 */
	static boolean isEqualsCellInfoLte(Object cellInfo1, Object cellInfo2) {

		boolean ret = true;

		OmakaseDebugLog.methodHeaderLog("OmakaseCellInfo#isEqualsCellInfoLte()");

		// cellinfo類の引数チェックは一旦省略

		if (cellInfo1 != null) {

			Class clazz1 = cellInfo1.getClass();
			Class clazz2 = cellInfo2.getClass();
			String clsNam1 = clazz1.getName();
			String clsNam2 = clazz2.getName();

			// 引数の型チェック
			if (!((clsNam1.equals("android.telephony.CellIdentityLte")) && (clsNam2
					.equals("android.telephony.CellIdentityLte")))) {
				// LTE or CDMA以外は実装しない

				if ((clsNam1.equals("android.telephony.CellIdentityCdma")) && (clsNam2
						.equals("android.telephony.CellIdentityCdma"))) {

					try {

						int bas1 = cellInfoMethodInt(cellInfo1, clazz1, "getBasestationId");
						int lat1 = cellInfoMethodInt(cellInfo1, clazz1, "getLatitude");
						int lon1 = cellInfoMethodInt(cellInfo1, clazz1, "getLongitude");
						int bas2 = cellInfoMethodInt(cellInfo2, clazz2, "getBasestationId");
						int lat2 = cellInfoMethodInt(cellInfo2, clazz2, "getLatitude");
						int lon2 = cellInfoMethodInt(cellInfo2, clazz2, "getLongitude");

						// BSID LATITUDE LONGITUDEの一致をチェックする
						ret = ((bas1 == bas2) && (lat1 == lat2) && (lon1 == lon2)) ? true
								: false;

					} catch (Exception e) {
						// 取得できない場合は一致扱いのまま
					}

				} else {
					ret = false; // LTE or CDMA以外は実装しない
				}

			} else {
				try {
					int ci1 = cellInfoMethodInt(cellInfo1, clazz1, "getCi");
					int ci2 = cellInfoMethodInt(cellInfo2, clazz2, "getCi");
					ret = (Integer.compare(ci1, ci2) == 0) ? true : false;
				} catch (Exception e) {
					// 取得できない場合は一致扱いのまま
				}

			}

		} else {
			ret = false; //cellinfoは有効じゃない
		}

		OmakaseDebugLog.methodFooterLog("OmakaseCellInfo#isEqualsCellInfoLte()",
				Boolean.toString(ret));

		return ret;

	}

	/**
	 * Classes other than LTE and CDMA identities count as invalid (true); a null argument throws
	 * NullPointerException from getClass, since nothing catches it.
	 */
	static boolean isInvalidCellInfo(Object cellInfo) {

		boolean ret = true;

		String clsName = null;

		Class clazz = cellInfo.getClass();

		// 念のため
		if (clazz != null) {
			clsName = clazz.getName();

			// LTE or cdma以外は実装しない
			if (clsName.equals("android.telephony.CellIdentityLte")) {
				ret = isInvalidCellInfoLte(cellInfo);
			} else if (clsName.equals("android.telephony.CellIdentityCdma")) {
				ret = isInvalidCellInfoCdma(cellInfo);
			}
		}

		return ret;
	}

	/**
	 * Valid only if bsid is between 1 and MAX_VALUE-1 and both coordinates differ from MAX_VALUE;
	 * e.g. bsid 0 gives true, and bsid 500 with lat MAX_VALUE gives true.
	 */
	static boolean isInvalidCellInfoCdma(Object cellInfo) {

		OmakaseDebugLog.methodHeaderLog("OmakaseCellInfo#isInvalidCellInfoCdma()");

		boolean ret = false;

		try {
			Class clazz = cellInfo.getClass();

			// もし BSID LAT LON が 取得できない場合 もしくは 異常値 ならreturn true
			int bsid = cellInfoMethodInt(cellInfo, clazz, "getBasestationId");
			int lat = cellInfoMethodInt(cellInfo, clazz, "getLatitude");
			int lon = cellInfoMethodInt(cellInfo, clazz, "getLongitude");

			if ((Integer.compare(bsid, 0x00) > 0)
					&& (Integer.compare(bsid, Integer.MAX_VALUE) != 0)) {
				if ((Integer.compare(lat, Integer.MAX_VALUE) == 0)
						|| (Integer.compare(lon, Integer.MAX_VALUE) == 0)) {
					ret = true;
				}
			} else {
				ret = true;
			}

		} catch (Exception e) {
			ret = true;
		}

		OmakaseDebugLog.methodFooterLog("OmakaseCellInfo#isInvalidCellInfoCdma()",
				Boolean.toString(ret));

		return ret;

	}

	/**
	 * Valid only when Ci lies between 1 and MAX_VALUE-1; a Ci of 0, a negative Ci or a failed read
	 * all give true.
	 */
	static boolean isInvalidCellInfoLte(Object cellInfo) {

		OmakaseDebugLog.methodHeaderLog("OmakaseCellInfo#isInvalidCellInfoLte()");

		boolean ret = false;

		try {
			Class clazz = cellInfo.getClass();

			int cid = cellInfoMethodInt(cellInfo, clazz, "getCi");
			if ((Integer.compare(cid, 0x00) > 0)
					&& (Integer.compare(cid, Integer.MAX_VALUE) != 0)) {
			} else {
				ret = true;
			}
		} catch (Exception e) {
			ret = true;
		}

		OmakaseDebugLog.methodFooterLog("OmakaseCellInfo#isInvalidCellInfoLte()",
				Boolean.toString(ret));

		return ret;
	}

	/**
	 * Applies the CDMA validity rule to a CellLocation; a null location or a CellLocation without
	 * these getters throws inside the try and yields true.
	 */
	static boolean isInvalidCellLocation(CellLocation location) {

		OmakaseDebugLog.methodHeaderLog("OmakaseCellInfo#isInvalidCellLocation()");

		boolean ret = false;

		try {

			//	取得したCellLocation(normally 2G)のCDMA_Cellの中身をリフレクション経由で取得しておく
			Class clazz = location.getClass();

			// もし BSID LAT LON が 取得できない場合 もしくは 異常値 ならreturn true
			int bsid = cdmaCellLocationMethodInt(location, clazz, "getBaseStationId");
			int lat = cdmaCellLocationMethodInt(location, clazz,
					"getBaseStationLatitude");
			int lon = cdmaCellLocationMethodInt(location, clazz,
					"getBaseStationLongitude");

			if ((Integer.compare(bsid, 0x00) > 0)
					&& (Integer.compare(bsid, Integer.MAX_VALUE) != 0)) {
				if ((Integer.compare(lat, Integer.MAX_VALUE) == 0)
						|| (Integer.compare(lon, Integer.MAX_VALUE) == 0)) {
					ret = true;
				}
			} else {
				ret = true;
			}

		} catch (Exception e) {
			ret = true;
		}

		OmakaseDebugLog.methodFooterLog("OmakaseCellInfo#isInvalidCellLocation()",
				Boolean.toString(ret));

		return ret;
	}

	/**
	 * キー(BSID)取得メソッド
	 * 
	 * @return BSIDの文字列
	 */
	public String getKey() {

		// Decimal form of bsid, so a fallback record from the CellLocation constructor yields
		// "-1".
		return Integer.toString(bsid);
	}

	/**
	 * 収集時間取得メソッド
	 * 
	 * @return 収集時間
	 */
	public long getTime() {
		return time;
	}

	/**
	 * T is inferred as RuntimeException at the call site and the cast is erased, so the original
	 * throwable propagates unchanged; the return type only lets callers write throw
	 * sneakyThrow(t).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
