package com.lanretix.android.nepital.network.connection;

/**
 * ステータス更新処理をキャンセルしたと重複の例外を表す例外です
 */
public class CheckConnection$CancelTaskException extends Exception {

	private static final long serialVersionUID = 11L;

	/** チェッククラス */
	final CheckConnection connection;

	/**
	 * コンストラクタ
	 * @param connection チェッククラス
	 */
	public CheckConnection$CancelTaskException(final CheckConnection connection) {
		super();
		// Holds the CheckConnection that raised it; there is no message or cause.
		this.connection = connection;
	}

}
