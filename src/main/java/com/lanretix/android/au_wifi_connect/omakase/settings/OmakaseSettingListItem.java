package com.lanretix.android.au_wifi_connect.omakase.settings;

import java.util.BitSet;
import java.util.Vector;

/**
 * カスタムリストの項目(自動接続設定)を保持するクラス
 */
public class OmakaseSettingListItem {
	/**
	 * New items start enabled until setEnable changes it.
	 */
	private boolean mIsEnable = true;
	private BitSet  mKeyMgnt;
	private BitSet  mAuthAlgo;
	private String  mSSID = "";
	private String  mBSSID = "";
	/**
	 * Stays null until setSecurity is called. The info dialog shows whatever value is held here.
	 */
	private String  mSecurity=null;
	/**
	 * Milliseconds since the epoch, since the info dialog passes it to Date.setTime. It is 0 until
	 * set.
	 */
	private long    mTime;
	/**
	 * This field and the two BitSets hold the passed objects by reference. Later changes to those
	 * objects show through this item.
	 */
	private Vector  mCellVector;

	/**
	 * コンストラクタ
	 */
	public OmakaseSettingListItem() {
		// SSID and BSSID stay "" until their setters are called.
		super();
	}
	/**
	 * コンストラクタ
	 *
	 * @param ssid SSID
	 * @param bssid BSSID
	 */
	public OmakaseSettingListItem(String ssid, String bssid) {
		super();
		// Values are stored as given, and null is allowed. The adapter passes the SSID to the
		// row's text as is.
		mSSID = ssid;
		mBSSID = bssid;
	}
	/**
	 * 自動接続設定の認証アルゴリズムを取得する
	 * @return 認証アルゴリズム
	 */
	public BitSet authAlgo() {
		return mAuthAlgo;
	}
	/**
	 * 自動接続設定のBSSIDを取得する
	 * @return BSSID
	 */
	public String bssid() {
		return mBSSID;
	}
	/**
	 * 自動接続設定のセル情報を取得する
	 * @return セル情報
	 */
	public Vector cellVector() {
		return mCellVector;
	}
	/**
	 * 自動接続設定で保持するセキュリティ情報を返す
	 * @return セキュリティ情報
	 */
	public String getSecurity() {
		return mSecurity;
	}
	/**
	 * 自動接続設定の有効/無効を取得する
	 * @return 有効 true/無効 false
	 */
	public boolean isEnable() {
		return mIsEnable;
	}
	/**
	 * 自動接続設定のキーマネージを取得する
	 * @return キーマネージ
	 */
	public BitSet keyMgnt() {
		return mKeyMgnt;
	}
	/**
	 * 自動接続設定の認証アルゴリズムを設定する
	 * @param authAlgo 認証アルゴリズム
	 */
	public void setAuthAlgo(BitSet authAlgo) {
		mAuthAlgo = authAlgo;
	}
	/** 自動接続設定のBSSIDを設定する */
	public void setBSSID(String bssid) {
		mBSSID = bssid;
	}
	/**
	 * 自動接続設定のセル情報を設定する
	 * @param cellVector セル情報
	 */
	public void setCellVector(Vector cellVector) {
		mCellVector = cellVector;
	}
	/**
	 * 自動接続設定の有効/無効を設定する
	 * @param enable 有効は true/無効の場合は false
	 */
	public void setEnable(boolean enable) {
		mIsEnable = enable;
	}
	/**
	 * 自動接続設定のキーマネージを設定する
	 * @param keyMgnt キーマネージ
	 */
	public void setKeyMgnt(BitSet keyMgnt) {
		mKeyMgnt = keyMgnt;
	}
	/**
	 * 自動接続設定のSSIDを設定する
	 * @param ssid SSID
	 */
	public void setSSID(String ssid) {
		mSSID = ssid;
	}
	/**
	 * 自動接続設定で保持するセキュリティ情報をセットする
	 *
	 * @param security セキュリティ情報
	 */
	public void setSecurity( String security ) {
		mSecurity = security;
	}
	/**
	 * 自動接続設定の時間を設定する
	 * @param time 時間
	 */
	public void setTime(long time) {
		mTime = time;
	}
	/**
	 * 自動接続設定のSSIDを取得する
	 * @return SSID
	 */
	public String ssid() {
		return mSSID;
	}
	/**
	 * 自動接続設定の時間を取得する
	 * @return 時間
	 */
	public long time() {
		return mTime;
	}
}
