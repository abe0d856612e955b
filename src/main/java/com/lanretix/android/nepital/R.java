package com.lanretix.android.nepital;

/** リソースID 自動生成 */
public final class R {}
