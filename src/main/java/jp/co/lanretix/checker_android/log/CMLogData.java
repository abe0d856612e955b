/*
 * Pairs one summary header of CMLogResult with a raw list of measurement detail entries.
 */
package jp.co.lanretix.checker_android.log;

import java.util.List;

public class CMLogData {

    /**
     * ヘッダ部(ログ系)
     */
    public CMLogResult result;

    /**
     * 測定詳細部
     */
    public List detail;
}
