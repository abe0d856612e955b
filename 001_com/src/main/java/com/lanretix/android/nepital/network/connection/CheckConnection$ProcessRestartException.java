package com.lanretix.android.nepital.network.connection;

/**
 * ステータス更新処理をやり直すを恐れを示す例外です
 */
public class CheckConnection$ProcessRestartException extends Exception {

	private static final long serialVersionUID = 1L;

	/** チェッククラス */
	final CheckConnection connection;

	/**
	 * コンストラクタ
	 * @param connection チェッククラス
	 */
	public CheckConnection$ProcessRestartException(final CheckConnection connection) {
		super();
		// Holds the CheckConnection that raised it; there is no message or cause.
		this.connection = connection;
	}

}
