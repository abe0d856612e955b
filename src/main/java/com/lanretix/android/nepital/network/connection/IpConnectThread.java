package com.lanretix.android.nepital.network.connection;

/** 通信チェック用スレッド */
class IpConnectThread extends Thread {

    /** サイトアドレス */
    String site;

    /**
     * 通信チェック結果
     *     true  : 成功
     *     false : 失敗
     */
    boolean result = false;

    /**
     * コンストラクタ
     * @param _site テスト接続するアドレス
     *              この接続が成功するかどうかで通信チェック結果が変わる
     */
    IpConnectThread(String _site) {
        // run() writes result on this thread. Read it only after join() returns, which makes the
        // write visible.
        super();
        site = _site;
    }

    /** スレッド処理でHTTP接続を行う */
    @Override
    public void run() {
        // HTTP接続をして通信チェック
        result = InternetUtil.isHttpConnected(site);
    }
}
