/*
 * Groups int constants for the hardware's operating mode, slide-switch position and setting-lamp
 * state, each group using -1 as its error value.
 */
package com.lanretix.android.nepital.network.data;

/** 
 * キューブハードの設定クラス
 *
 */
public final class CubeHwSetting {
	/**
	 * MODE.ROUTER and SWITCH.ROUTER are both 1, and MODE.BRIDGE and SWITCH.AP are both 2, so a
	 * value alone does not show which group it came from.
	 */
	public final class MODE {
		public final static int ERROR = -1;
		/** AUTオート */
		public final static int ROUTER = 1;
		/** Bridgeブリッジ */
		public final static int BRIDGE = 2;
	}
	
	/** スライドスイッチ状態 */
	public final class SWITCH {
		public final static int ERROR = -1;
		
		/** オートモード */
		public final static int ROUTER = 1;
		/** Bridgeモード */
		public final static int AP = 2;
		/** Omitモード */
		public final static int AUTO = 3;
		
	}
	
	public final class SETTINGLAMP {
		public final static int ERROR = -1;
		
		/** SetupMode */
		public final static int ORANGE_FLASH = 1;
		/** Up&Runningメンテナンス開始成功 */
		public final static int GREEN = 2;
		
		/**
		 * Lamp codes jump from 2 to 11–14 and then 99, so they cannot serve as a dense index.
		 */
		public final static int EXTINCTION = 11;
		public final static int RED = 12;
		public final static int SETTING_ORANGE = 13;
		public final static int ORANGE = 14;
		public final static int OTHER = 99;
		
	}
}
