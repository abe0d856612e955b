/*
 * Holds int codes for which explanation page is shown and which mark appears, each group using -1
 * as its error value.
 */
package com.lanretix.android.nepital.network.data;

/** 表示用パラメータ設定クラス。
 * アクティビティを超えて表示パラメータが必要なものだけ設定。
 * フラグメントを跨がないパラメータは基本、フラグメント側で保持してください。
 *
 */
public class DisplayParams {
    public final class VIEW {
        public final static int ERROR = -1;
        
        // 説明ページ
        public final static int SP = 11;
        /**
         * Page codes run from 11 to 14, while mark codes run from 1 to 3.
         */
        public final static int CUBE = 12;
        public final static int LAN = 13;
        public final static int MODEM = 14;
        
    }
    
    public final class MARK {
        public final static int ERROR = -1;
        
        // 説明ページ
        /** OK〇*/
        public final static int OK = 1;
        /** NG× */
        public final static int NG = 2;
        public final static int Q = 3;
        
        
    }
}
