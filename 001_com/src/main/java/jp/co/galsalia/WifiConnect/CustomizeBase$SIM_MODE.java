package jp.co.galsalia.WifiConnect;

/** SIMカード情報の抽象化用 */
public enum CustomizeBase$SIM_MODE{
	/** AU */
	AU,
	/** au SIM以外 */
	NOT_AU,	
	/** SIM無し */
	NOT_SIM,
}
