/*
 * Stand-in for libNativeFuncs.so (klab.cognitive.util.wireless.smartswitch), whose source is not
 * part of this project. It supplies the smart switch's factory settings (taken from the carrier
 * SSIDs the app itself names), the reversible encoding that MyPreferences uses for its own
 * entries, and the candidate AP list of ScanApInfoList, which picks the best scanned AP of the
 * configured carrier networks by SSID priority and then by signal.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG(name) Java_klab_cognitive_util_wireless_smartswitch_##name
#define MAX_AP 64

typedef struct { const char *key; int value; } IntParam;
static const IntParam int_params[] = {
	{"M_RSSI", -70}, {"W_RSSI", -80}, {"F_RSSI", -75}, {"M5_RSSI", -72}, {"W5_RSSI", -82}, {"F5_RSSI", -77},
	{"LINKSPEED", 6}, {"SSID_NUM", 10}, {"T1_TIMER", 10}, {"T2_TIMER", 10}, {"T3_TIMER", 30}, {"T4_TIMER", 5},
	{"T5_TIMER", 60}, {"T6_TIMER", 60}, {"ERR_NUM", 3}, {"ERROR_RATE", 10}, {"PRI_NUM", 7}};
static const char *pri_ap[] = {"au_Wi-Fi2", "au_Wi-Fi", "Wi2premium_club", "Wi2_club", "UQ_Wi-Fi", "Wi2premium", "Wi2"};

typedef struct { int netid, rssi, freq, is_eap, weight; char ssid[64], bssid[32]; } Cand;
static Cand cands[MAX_AP];
static int ncand;
static struct { char ssid[64]; int weight; } params[MAX_AP];
static int nparam;
static char excluded[MAX_AP][32];
static int nexcl;
static int thr24 = -1000, thr5 = -1000;
static jclass info_class;
static jmethodID info_ctor;

JNIEXPORT void JNICALL PKG(BridgeFuncs_init_1funcs)(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL PKG(WirelessChk_init_1wirelesschk)(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL PKG(WirelessChk_finish_1wirelesschk)(JNIEnv *env, jclass cls) {}

JNIEXPORT jint JNICALL PKG(WirelessChk_get_1int_1init_1param)(JNIEnv *env, jclass cls, jstring jkey) {
	const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
	int value = 0, i;
	for (i = 0; i < (int)(sizeof(int_params) / sizeof(int_params[0])); i++)
		if (!strcmp(key, int_params[i].key)) value = int_params[i].value;
	if (!strncmp(key, "PRI_WEIGHT", 10)) value = 100 - 10 * atoi(key + 10);
	(*env)->ReleaseStringUTFChars(env, jkey, key);
	return value;
}

JNIEXPORT jstring JNICALL PKG(WirelessChk_get_1str_1init_1param)(JNIEnv *env, jclass cls, jstring jkey) {
	const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
	int i = strncmp(key, "PRI_AP", 6) ? -1 : atoi(key + 6);
	(*env)->ReleaseStringUTFChars(env, jkey, key);
	return (i >= 0 && i < 7) ? (*env)->NewStringUTF(env, pri_ap[i]) : NULL;
}

/* Each byte XOR mask, written as two hex digits; decoding reverses it. */
static jstring code(JNIEnv *env, jstring jstr, int mask, int decode, const char *prefix) {
	const char *s = (*env)->GetStringUTFChars(env, jstr, NULL);
	size_t n = strlen(s), i;
	char *out = calloc(2 * n + strlen(prefix) + 1, 1);
	unsigned int b;
	if (decode) {
		for (i = 0; 2 * i + 1 < n && sscanf(s + 2 * i, "%2x", &b) == 1; i++) out[i] = (char)(b ^ mask);
	} else {
		strcpy(out, prefix);
		for (i = 0; i < n; i++) sprintf(out + strlen(prefix) + 2 * i, "%02x", (unsigned char)s[i] ^ mask);
	}
	(*env)->ReleaseStringUTFChars(env, jstr, s);
	jstring res = (*env)->NewStringUTF(env, out);
	free(out);
	return res;
}
JNIEXPORT jstring JNICALL PKG(MyPreferences_enc_1str)(JNIEnv *env, jclass c, jstring s, jboolean a) { return code(env, s, 0x5a, 0, ""); }
JNIEXPORT jstring JNICALL PKG(MyPreferences_dec_1str)(JNIEnv *env, jclass c, jstring s, jboolean a) { return code(env, s, 0x5a, 1, ""); }
JNIEXPORT jstring JNICALL PKG(MyPreferences_key_1str)(JNIEnv *env, jclass c, jstring s) { return code(env, s, 0x3c, 0, "k"); }

JNIEXPORT void JNICALL PKG(ScanApInfoList_alloc_1info_1list)(JNIEnv *env, jobject self, jclass kind) {
	if (info_class) (*env)->DeleteGlobalRef(env, info_class);
	info_class = (*env)->NewGlobalRef(env, kind);
	info_ctor = (*env)->GetMethodID(env, kind, "<init>", "(ILjava/lang/String;Ljava/lang/String;IIZ)V");
	ncand = nexcl = 0;
}
JNIEXPORT void JNICALL PKG(ScanApInfoList_alloc_1info_1clear_1param)(JNIEnv *env, jobject self) { nparam = 0; }
JNIEXPORT void JNICALL PKG(ScanApInfoList_alloc_1info_1add_1param)(JNIEnv *env, jobject self, jstring ssid, jint weight) {
	if (ssid == NULL || nparam >= MAX_AP) return;
	const char *s = (*env)->GetStringUTFChars(env, ssid, NULL);
	snprintf(params[nparam].ssid, 64, "%s", s);
	params[nparam++].weight = weight;
	(*env)->ReleaseStringUTFChars(env, ssid, s);
}

static void get_str(JNIEnv *env, jobject obj, const char *field, char *buf, int len) {
	jclass c = (*env)->GetObjectClass(env, obj);
	jstring js = (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, c, field, "Ljava/lang/String;"));
	buf[0] = 0;
	if (js) {
		const char *s = (*env)->GetStringUTFChars(env, js, NULL);
		snprintf(buf, len, "%s", s);
		(*env)->ReleaseStringUTFChars(env, js, s);
	}
}
static int get_int(JNIEnv *env, jobject obj, const char *field) {
	return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "I"));
}
static int list_size(JNIEnv *env, jobject list) {
	return (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/List"), "size", "()I"));
}
static jobject list_get(JNIEnv *env, jobject list, int i) {
	return (*env)->CallObjectMethod(env, list, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/List"), "get", "(I)Ljava/lang/Object;"), i);
}
/* Network id of the configuration whose quoted SSID matches, or -1. */
static int find_conf(JNIEnv *env, jobject confs, const char *ssid) {
	char quoted[70], conf_ssid[70];
	int i, n = list_size(env, confs);
	snprintf(quoted, sizeof quoted, "\"%s\"", ssid);
	for (i = 0; i < n; i++) {
		jobject conf = list_get(env, confs, i);
		get_str(env, conf, "SSID", conf_ssid, sizeof conf_ssid);
		int id = strcmp(conf_ssid, quoted) ? -1 : get_int(env, conf, "networkId");
		(*env)->DeleteLocalRef(env, conf);
		if (id >= 0) return id;
	}
	return -1;
}
static int better(const Cand *a, const Cand *b) { return a->weight != b->weight ? a->weight > b->weight : a->rssi > b->rssi; }

JNIEXPORT void JNICALL PKG(ScanApInfoList_update_1info_1list)(JNIEnv *env, jobject self, jobject networks, jobject eap_networks, jobject scans, jint ssid_num) {
	int i, j, n = list_size(env, scans);
	ncand = 0;
	for (i = 0; i < n && ncand < MAX_AP; i++) {
		jobject sr = list_get(env, scans, i);
		Cand c;
		get_str(env, sr, "SSID", c.ssid, sizeof c.ssid);
		get_str(env, sr, "BSSID", c.bssid, sizeof c.bssid);
		c.rssi = get_int(env, sr, "level");
		c.freq = get_int(env, sr, "frequency");
		(*env)->DeleteLocalRef(env, sr);
		for (c.weight = -1, j = 0; j < nparam; j++)
			if (!strcmp(params[j].ssid, c.ssid)) c.weight = params[j].weight;
		c.is_eap = 0;
		if (c.weight < 0 || (c.netid = find_conf(env, networks, c.ssid)) < 0) {
			c.is_eap = 1;
			if (c.weight < 0 || (c.netid = find_conf(env, eap_networks, c.ssid)) < 0) continue;
		}
		for (j = ncand++; j > 0 && better(&c, &cands[j - 1]); j--) cands[j] = cands[j - 1];
		cands[j] = c;
	}
	if (ssid_num > 0 && ncand > ssid_num) ncand = ssid_num;
}

static int usable(const Cand *c) {
	int i;
	for (i = 0; i < nexcl; i++)
		if (!strcmp(excluded[i], c->bssid)) return 0;
	return c->rssi > (c->freq >= 5000 ? thr5 : thr24);
}
/* Sets the signal floor, leaves out the AP now requested (it failed or is being replaced) and
 * tells whether another usable candidate remains. */
JNIEXPORT jboolean JNICALL PKG(ScanApInfoList_checkState_1info_1list2)(JNIEnv *env, jobject self, jint netid, jint rssi24, jint rssi5, jstring cur_bssid, jboolean is_eap, jboolean check) {
	int i;
	thr24 = rssi24;
	thr5 = rssi5;
	if (cur_bssid != NULL && nexcl < MAX_AP) {
		const char *s = (*env)->GetStringUTFChars(env, cur_bssid, NULL);
		if (strcmp(s, "-")) snprintf(excluded[nexcl++], 32, "%s", s);
		(*env)->ReleaseStringUTFChars(env, cur_bssid, s);
	}
	for (i = 0; i < ncand; i++)
		if (usable(&cands[i])) return JNI_TRUE;
	return JNI_FALSE;
}
JNIEXPORT jboolean JNICALL PKG(ScanApInfoList_isExists_1info_1list)(JNIEnv *env, jobject self, jint netid) {
	int i;
	for (i = 0; i < ncand; i++)
		if (cands[i].netid == netid) return JNI_TRUE;
	return JNI_FALSE;
}
JNIEXPORT void JNICALL PKG(ScanApInfoList_clear_1info_1list)(JNIEnv *env, jobject self) { ncand = nexcl = 0; }
JNIEXPORT void JNICALL PKG(ScanApInfoList_delete_1info_1list)(JNIEnv *env, jobject self) {
	ncand = nexcl = nparam = 0;
	if (info_class) (*env)->DeleteGlobalRef(env, info_class);
	info_class = NULL;
}
/* Best usable candidate the history allows; with wispr set, only those that log in on the web
 * (not EAP). */
JNIEXPORT jobject JNICALL PKG(ScanApInfoList_getSelectAp_1info_1list)(JNIEnv *env, jobject self, jobject history, jboolean wispr) {
	int i;
	jmethodID is_select = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, history), "isSelect", "(Ljava/lang/String;Ljava/lang/String;)Z");
	for (i = 0; i < ncand; i++) {
		Cand *c = &cands[i];
		jstring ssid = (*env)->NewStringUTF(env, c->ssid), bssid = (*env)->NewStringUTF(env, c->bssid);
		if (usable(c) && !(wispr && c->is_eap) && (*env)->CallBooleanMethod(env, history, is_select, ssid, bssid))
			return (*env)->NewObject(env, info_class, info_ctor, c->netid, ssid, bssid, c->rssi, c->freq, (jboolean)c->is_eap);
		(*env)->DeleteLocalRef(env, ssid);
		(*env)->DeleteLocalRef(env, bssid);
	}
	return NULL;
}
