package jp.co.lanretix.checker_android.service;

/**
 * 列挙型の定義.<br>
 */
	/**
	 * 列挙型（ログ関連のエラー種別）.
	 */
	enum LOG_ERROR {
		/**
		 * Constants are in ordinal order, so reordering them changes their ordinals.
		 */
		SUCCESS,			// 正常終了
		ENOMEMORY,			// メモリ不足
		EBADSTATE,			// 不正ステート
		EFAILED,			// 失敗
	}
