/*
 * Stand-in for libSHKEngine.so, the motion-estimation engine behind
 * jp.nortara.lib.android.shaka.driver.SHKDriver, whose source is not part of this project. A plain
 * engine: it collects the acceleration magnitude (milli-g) of each work round and, every WINDOW
 * rounds, reports the device as moving ("walk") when the magnitude varies by more than
 * ACTIVE_SPREAD milli-g (standard deviation), counting steps as rises through the mean.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>

#define SHK(name) Java_jp_nortara_lib_android_shaka_driver_SHKDriver_##name
#define WINDOW 8
#define ACTIVE_SPREAD 100.0

static int created, time_ms, x, y, z, n, active, active_counter, walk_cnt, spectrum[WINDOW], top;
static double window[WINDOW], spread;

JNIEXPORT jint JNICALL SHK(SHKEngineCreate)(JNIEnv *env, jobject self, jint mode) {
	created = 1;
	n = active = active_counter = walk_cnt = 0;
	return 1;
}
JNIEXPORT jboolean JNICALL SHK(SHKEngineSetStandardModel)(JNIEnv *env, jobject self) { return created ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT void JNICALL SHK(SHKEngineFree)(JNIEnv *env, jobject self) { created = 0; }
JNIEXPORT jboolean JNICALL SHK(SHKEngineReset)(JNIEnv *env, jobject self) {
	n = active = active_counter = 0;
	return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL SHK(SHKEngineSetAccInfo)(JNIEnv *env, jobject self, jint t, jint ax, jint ay, jint az) {
	time_ms = t, x = ax, y = ay, z = az;
	return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL SHK(SHKDoWork)(JNIEnv *env, jobject self) {
	double mean = 0, var = 0;
	int i;
	window[n++] = sqrt((double)x * x + (double)y * y + (double)z * z);
	if (n < WINDOW) return JNI_FALSE;
	for (i = 0; i < WINDOW; i++) mean += window[i] / WINDOW;
	for (i = 0, top = 0; i < WINDOW; i++) {
		var += (window[i] - mean) * (window[i] - mean) / WINDOW;
		spectrum[i] = (int)fabs(window[i] - mean);
		if (spectrum[i] > spectrum[top]) top = i;
		if (i > 0 && window[i - 1] < mean && window[i] >= mean) walk_cnt++;
	}
	spread = sqrt(var);
	active = spread > ACTIVE_SPREAD;
	active_counter = active ? active_counter + 1 : 0;
	n = 0;
	return JNI_TRUE;
}
JNIEXPORT jint JNICALL SHK(SHKEngineGetTime)(JNIEnv *env, jobject self) { return time_ms; }
JNIEXPORT jstring JNICALL SHK(SHKEngineGetDate)(JNIEnv *env, jobject self) {
	char buf[16];
	snprintf(buf, sizeof buf, "%02d:%02d:%02d", time_ms / 3600000, time_ms / 60000 % 60, time_ms / 1000 % 60);
	return (*env)->NewStringUTF(env, buf);
}
JNIEXPORT jstring JNICALL SHK(SHKEngineGetEstimateMode)(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, active ? "walk" : "stay"); }
static jintArray ints(JNIEnv *env, const int *v, int len) {
	jintArray a = (*env)->NewIntArray(env, len);
	(*env)->SetIntArrayRegion(env, a, 0, len, v);
	return a;
}
static jdoubleArray doubles(JNIEnv *env, const double *v, int len) {
	jdoubleArray a = (*env)->NewDoubleArray(env, len);
	(*env)->SetDoubleArrayRegion(env, a, 0, len, v);
	return a;
}
JNIEXPORT jintArray JNICALL SHK(SHKEngineGetRawPowerSpectrum)(JNIEnv *env, jobject self) { return ints(env, spectrum, WINDOW); }
JNIEXPORT jint JNICALL SHK(SHKEngineGetRawPowerSpectrumNorm)(JNIEnv *env, jobject self) { return (int)spread; }
JNIEXPORT jint JNICALL SHK(SHKEngineGetSymbolizedId)(JNIEnv *env, jobject self) { return active; }
JNIEXPORT jintArray JNICALL SHK(SHKEngineGetSymbolizedPowerSpectrum)(JNIEnv *env, jobject self) { return ints(env, spectrum, WINDOW); }
JNIEXPORT jintArray JNICALL SHK(SHKEngineGetSymbolizedWeight)(JNIEnv *env, jobject self) {
	int w[2] = {active ? 0 : 100, active ? 100 : 0};
	return ints(env, w, 2);
}
JNIEXPORT jint JNICALL SHK(SHKEngineGetSymbolizedWeightTopIndex)(JNIEnv *env, jobject self) { return active; }
JNIEXPORT jdoubleArray JNICALL SHK(SHKEngineGetSummarySymbolizedWeight)(JNIEnv *env, jobject self) {
	double w[2] = {active ? 0 : 1, active ? 1 : 0};
	return doubles(env, w, 2);
}
JNIEXPORT jint JNICALL SHK(SHKEngineGetSummarySymbolizedWeightInputNum)(JNIEnv *env, jobject self) { return WINDOW; }
JNIEXPORT jint JNICALL SHK(SHKEngineGetSummarySymbolizedWeightTopIndex)(JNIEnv *env, jobject self) { return active; }
JNIEXPORT jdouble JNICALL SHK(SHKEngineGetSummarySymbolizedWeightTopValue)(JNIEnv *env, jobject self) { return 1.0; }
JNIEXPORT jint JNICALL SHK(SHKEngineIsRunActive)(JNIEnv *env, jobject self) { return active; }
JNIEXPORT jint JNICALL SHK(SHKEngineGetRunActiveCounter)(JNIEnv *env, jobject self) { return active_counter; }
JNIEXPORT jdouble JNICALL SHK(SHKEngineGetRunActiveValueSummary)(JNIEnv *env, jobject self) { return spread; }
JNIEXPORT jint JNICALL SHK(SHKEngineGetWalkCnt)(JNIEnv *env, jobject self) { return walk_cnt; }
JNIEXPORT jdouble JNICALL SHK(SHKEngineGetBaseLat)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jdouble JNICALL SHK(SHKEngineGetBaseLon)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jdouble JNICALL SHK(SHKEngineGetGpsLat)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jdouble JNICALL SHK(SHKEngineGetGpsLon)(JNIEnv *env, jobject self) { return 0; }
