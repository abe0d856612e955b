package jp.co.galsalia.WifiConnect;

/**
 * DISCONNECTING and CONNECTING are transitional. The callbacks always settle them into CONNECT or
 * DISCONNECT.
 */
public enum WifiConnectService$CurrentMode
{
    UNKNOWN,
    DISCONNECT,
    CONNECT,
    DISCONNECTING,
    CONNECTING
}
