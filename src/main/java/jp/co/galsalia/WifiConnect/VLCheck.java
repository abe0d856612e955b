package jp.co.galsalia.WifiConnect;

/**
 * The VL check that WifiConnectService and WifiConnectPref keep a field of; nothing calls it.
 */
class VLCheck {
}
