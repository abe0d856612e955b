/*
 * Constants for the KDDI account login flow: account type strings, au link type names, result
 * codes for each failure case, and local error codes. It also holds the Bundle keys for the
 * returned access token and secret, and the parameter names sent when requesting a token. Case
 * result codes run from 0xB to 0x13 (11 to 19), and 0 is success. Local error codes take 1 and 3
 * to 8, so the two numeric sets never overlap.
 */
package com.lanretix.market.auth;

/**
 * The annotation only suppresses unused-member warnings and changes no values.
 */
@SuppressWarnings("unused")
public class AuthConstants {

  /** KDDIアカウントの動的種別 */
  public static final String ACCOUNT_TYPE_APP           = "com.lanretix.market.auoneid";

  /** KDDIアカウントの動的種別 */
  public static final String ACCOUNT_TYPE_AST_AUONEID   = "com.lanretix.ast.auoneid";

  /** KDDIアカウントの動的種別(au本体向け) */
  public static final String ACCOUNT_TYPE_AST_AU        = "com.lanretix.ast.au";

  /** au連携種別(トークン) */
  public static final String AUTH_TYPE_AU_TOKEN         = "au_token";

  /** au連携種別(トークン) */
  public static final String AUTH_TYPE_AUONE_TOKEN      = "auone_token";

  /** au連携種別(openid) */
  public static final String AUTH_TYPE_OPEN_ID          = "OpenID";

  /** au連携種別(ezno) */
  public static final String AUTH_TYPE_EZNO             = "EZNO";

  /** ケース別エラーコード：サーバーエラー */
  public static final int    RESULT_SERVER_ERROR        = 0xB;

  /** ケース別エラーコード：バージョンアップ必要 */
  public static final int    RESULT_NEED_VERSION_UP     = 0xC;

  /** ケース別エラーコード：ユーザ認証失敗 */
  public static final int    RESULT_USER_AUTH_ERROR     = 0xD;

  /** ケース別エラーコード：サーバメンテナンス中 */
  public static final int    RESULT_SERVER_MAINTENANCE  = 0xE;

  /** ケース別エラーコード：アカウントエラー */
  public static final int    RESULT_ACCOUNT_ERROR       = 0xF;

  /** ケース別エラーコード：システムエラー */
  public static final int    RESULT_SYSTEM_ERROR        = 0x10;

  /** ケース別エラーコード：トークン取得失敗 */
  public static final int    RESULT_TOKEN_GET_ERROR     = 0x11;

  /** ケース別エラーコード：CAPTCHA認証失敗 */
  public static final int    RESULT_CAPTCHA_AUTH_ERROR  = 0x12;

  /** ケース別エラーコード：アップデート中 */
  public static final int    RESULT_UPDATING            = 0x13;

  /** ケース別エラーコード：Success */
  public static final int    RESULT_SUCCESS             = 0;

  /**
   * Local error codes start at 1; no constant here uses 2.
   */
  public static final int    ERROR_CODE_REMOTE_EXCEPTION = 1;

  public static final int    ERROR_CODE_NETWORK_ERROR = 3;

  public static final int    ERROR_CODE_CANCELED      = 4;

  // 受け取ったレスポンスが正しくない場合、例(JSONの形式など)
  public static final int    ERROR_CODE_INVALID_RESPONSE = 5;

  public static final int    ERROR_CODE_UNSUPPORTED_OPERATION = 6;

  // 受け取った引数が正しくない場合、例(ActivityのNull)
  public static final int    ERROR_CODE_BAD_ARGUMENTS = 7;

  // サーバーに送るリクエストが間違っている場合、例(JSON文字列が生成できなかった場合)
  public static final int    ERROR_CODE_BAD_REQUEST   = 8;

  // Bundleから取り出すキー
  public static final String AUTH_RESULT_KEY_TOKEN        = "accesstoken";

  /**
   * Read this together with AUTH_RESULT_KEY_TOKEN: the token and its secret arrive in the same
   * Bundle.
   */
  public static final String AUTH_RESULT_KEY_TOKEN_SECRET = "accesstoken_secret";

  // トークンを取得するためのパラメータ
  /** OAuthトークンの有効期限を指定する場合に使用 */
  public static final String AUTH_PARAM_REFRESH       = "refresh";

  /** APIの権限チェックに使用 */
  public static final String AUTH_PARAM_CONSUMER_ID   = "consumer_key";

  /** APIの権限チェックに使用 */
  public static final String AUTH_PARAM_CONSUMER_KEY  = "consumer_secret";

}
