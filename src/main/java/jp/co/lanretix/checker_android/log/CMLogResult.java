/*
 * Holds one summary as public mutable fields: Wi-Fi BSSID, SSID and AP address, start and end time
 * strings, totals with TP* and TxTP* statistics, communication-system and network codes, and a raw
 * scan list. clone() returns a copy and then resets this instance through clear(), so one call
 * both takes a snapshot and empties the source.
 */
package jp.co.lanretix.checker_android.log;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanretix.checker_android.debug.DebugLog;

/**
 * サマリー情報 (保存項目定義)<br>
 */
public class CMLogResult implements Cloneable{

	private static final String TAG = "CMLogResult";

	public int ErrorCode;
	public String wifiBssid;
	public String wifiSsid;
	public String wifiApIpAddress;
	public String StartDateTime;
	public String EndDateTime;
	public long TotalDataSize;
	public double TPmin;
	public double TP10per;
	public double TPmedi;
	public double TP90per;
	public double TPmax;
	public double TPave;
	public long TxTotalDataSize;
	public double TxTPmin;
	public double TxTP10per;
	public double TxTPmedi;
	public double TxTP90per;
	public double TxTPmax;
	public double TxTPave;
	public int CommSystem;
	public int StartCommSystem;
	public List ScanList;
	public int NetworkDeterioration;
	public int NetworkType;

	/**
	 * Sets every field to 0, 0.0 or null, except ScanList, which is emptied in place. The same
	 * list object stays attached, and any holder of a reference to it sees it empty.
	 */
	private void clear(){
		DebugLog.LOGD(TAG, "start - clear()");
		NetworkDeterioration = 0;
		NetworkType = 0;
		StartDateTime = null;
		EndDateTime = null;
		ErrorCode = 0;
		wifiBssid = null;
		wifiSsid = null;
		wifiApIpAddress = null;
		TotalDataSize = 0;
		TPmin = 0.0;
		TP10per = 0.0;
		TPmedi = 0.0;
		TP90per = 0.0;
		TPmax = 0.0;
		TPave = 0.0;
		TxTotalDataSize = 0;
		TxTPmin = 0.0;
		TxTP10per = 0.0;
		TxTPmedi = 0.0;
		TxTP90per = 0.0;
		TxTPmax = 0.0;
		TxTPave = 0.0;
		CommSystem = 0;
		StartCommSystem = 0;
		if( ScanList != null){
			ScanList.clear();
		}
		DebugLog.LOGD(TAG, "end1 - clear()");
	}

	/**
	 * Builds the copy field by field instead of calling super.clone, so no
	 * CloneNotSupportedException can arise; the String fields share references, which is harmless
	 * because String is immutable.
	 */
	protected CMLogResult clone(){
		DebugLog.LOGD(TAG, "start - clone()");
		CMLogResult temp = new CMLogResult();
		temp.NetworkDeterioration = this.NetworkDeterioration;
		temp.NetworkType = this.NetworkType;
		if ( this.StartDateTime != null ) {
			temp.StartDateTime = this.StartDateTime;
		}
		if ( this.EndDateTime != null ) {
			temp.EndDateTime = this.EndDateTime;
		}
		temp.ErrorCode = this.ErrorCode;
		if ( this.wifiBssid != null ) {
			temp.wifiBssid = this.wifiBssid;
		}
		if ( this.wifiSsid != null ) {
			temp.wifiSsid = this.wifiSsid;
		}
		if ( this.wifiApIpAddress != null ) {
			temp.wifiApIpAddress = this.wifiApIpAddress;
		}
		temp.TotalDataSize = this.TotalDataSize;
		temp.TPmin = this.TPmin;
		temp.TP10per = this.TP10per;
		temp.TPmedi = this.TPmedi;
		temp.TP90per = this.TP90per;
		temp.TPmax = this.TPmax;
		temp.TPave = this.TPave;
		temp.TxTotalDataSize = this.TxTotalDataSize;
		temp.TxTPmin = this.TxTPmin;
		temp.TxTP10per = this.TxTP10per;
		temp.TxTPmedi = this.TxTPmedi;
		temp.TxTP90per = this.TxTP90per;
		temp.TxTPmax = this.TxTPmax;
		temp.TxTPave = this.TxTPave;
		temp.CommSystem = this.CommSystem;
		temp.StartCommSystem = this.StartCommSystem;
		if ( this.ScanList != null ) {
			// A new list is required because clear() below empties this.ScanList in place, and a
			// shared list would leave the copy empty too; the elements themselves are still
			// shared.
			temp.ScanList = new ArrayList(this.ScanList);
		}
		// Resetting after the copy means that, once clone() returns, this object holds only zeros
		// and nulls and the returned object holds the values.
		clear();
		DebugLog.LOGD(TAG, "end1 - clone()");
		return temp;
	}
}
