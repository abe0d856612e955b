/*
 * Holds the library's fixed settings as interface constants: asset file names for models and
 * datasets, plus the status count, buffer size, delay type, sleep flag and library type that
 * ActivitySettingView displays. The String, int, double and boolean values are compile-time
 * constants copied into each class that reads them, so changing one means rebuilding those
 * classes.
 */
package jp.nortara.lib.android.shaka.common;

/**
 * DefineRaw.java
 */
public interface DefineRaw {
	public static final String ASSETS_MODEL_RUNDOMFOREST_ACTIVE = "summary_weight_1-3_active.model";
	public static final String ASSETS_MODEL_RUNDOMFOREST_PASSIVE = "summary_weight_1-3_passive.model";
	public static final String ASSETS_STATUS_5_DATASET = "status5_active_dataset.arff";
	public static final String ASSETS_STATUS_5_ACTIVE_DATASET = "summary_weight_1-3_active.arff";
	public static final String ASSETS_STATUS_6_DATASET = "status6_dataset.arff";
	public static final String ASSETS_STATUS_7_DATASET = "status7_dataset.arff";
	
	public static final LibType LIB_TYPE = LibType.NORMAL;
	public static final int STATUS_NUM = 5;
	public static final double WEIGHT_BUF_NUM = 10.0;
	public static final boolean IS_USE_ACTIVE_FLAG = true;
	public static final int ACC_DELAY_TYPE = 2;
	public static final boolean IS_ENABLE_SLEEP = true;
	
	public enum LibType {TEST, NORMAL}
}
