/*
 * Stand-in for the native library lib0x000008-KSL-0x01-01.so behind com.lanretix.android.au_wifi_connect.KSLJava
 * (encrypted files, KSL). Written from its Java callers. File format: a 128-byte header ("KSF", version, cipher)
 * followed by the data XORed with a position-keyed stream (splitmix64 of the block index), so that reads and writes
 * at any position work; memory encryption and gene cards use the same layout. Plain variants skip the cipher.
 * standin.CheckerServer opens the same format in Java.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define HDR 128
#define MAXH 64
#define KEY 0x4B534C2D53544E44ULL

enum { OK = 0, ERR = 1, NOT_INIT = 2, BAD_ARG = 3, NO_MEM = 4, KSF_HEADER = 6, NO_ENTRY = 8, EXISTS = 9, IO = 11, BAD_HANDLE = 28, TOO_MANY = 29 };

static int initialized;
static int fds[MAXH];
static int ciphers[MAXH];

static uint8_t ks(uint64_t pos) {
    uint64_t z = (KEY ^ (pos >> 3)) + 0x9E3779B97F4A7C15ULL;
    z = (z ^ (z >> 30)) * 0xBF58476D1CE4E5B9ULL;
    z = (z ^ (z >> 27)) * 0x94D049BB133111EBULL;
    z ^= z >> 31;
    return (uint8_t) (z >> ((pos & 7) * 8));
}

static void xorstream(uint8_t *p, jsize n, uint64_t pos) {
    for (jsize i = 0; i < n; i++) p[i] ^= ks(pos + i);
}

static void header(uint8_t *h, int cipher) {
    memset(h, 0, HDR);
    memcpy(h, "KSF", 3);
    h[3] = 1;
    h[4] = (uint8_t) cipher;
}

static int fd_of(jint h) {
    return (h < 1 || h > MAXH || fds[h - 1] < 0) ? -1 : fds[h - 1];
}

#define FN(name) JNICALL Java_com_lanretix_android_au_1wifi_1connect_KSLJava_##name

JNIEXPORT jint FN(KSLInit)(JNIEnv *env, jclass c, jobject ctx) {
    if (!initialized) {
        for (int i = 0; i < MAXH; i++) fds[i] = -1;
        initialized = 1;
    }
    return OK;
}

JNIEXPORT jint FN(KSLFinish)(JNIEnv *env, jclass c, jobject ctx) {
    return OK;
}

JNIEXPORT jint FN(KSLGetLibInfo)(JNIEnv *env, jclass c, jobject info) {
    jclass k = (*env)->GetObjectClass(env, info);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, k, "KLI_version", "I"), 1);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, k, "KLI_key_version", "I"), 1);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, k, "KLI_APG_ID", "I"), 8);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, k, "KLI_KSF_header_len", "I"), HDR);
    return OK;
}

/* flags: 0 read-only, 1 open existing, 2 open always, 3 create new, 4 truncate always */
JNIEXPORT jint FN(KSLOpenFile)(JNIEnv *env, jclass c, jstring jpath, jint flags, jintArray jh, jint cipher) {
    if (!initialized) return NOT_INIT;
    if (jpath == NULL || jh == NULL || flags < 0 || flags > 4) return BAD_ARG;
    int slot = 0;
    while (slot < MAXH && fds[slot] >= 0) slot++;
    if (slot == MAXH) return TOO_MANY;
    static const int modes[] = { O_RDONLY, O_RDWR, O_RDWR | O_CREAT, O_RDWR | O_CREAT | O_EXCL, O_RDWR | O_CREAT | O_TRUNC };
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int fd = open(path, modes[flags], 0600);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (fd < 0) return flags == 3 ? EXISTS : NO_ENTRY;
    uint8_t h[HDR];
    ssize_t n = pread(fd, h, HDR, 0);
    if (n == 0 && flags >= 2) {
        header(h, cipher);
        if (pwrite(fd, h, HDR, 0) != HDR) { close(fd); return IO; }
    } else if (n != HDR || memcmp(h, "KSF", 3) != 0) {
        close(fd);
        return KSF_HEADER;
    }
    lseek(fd, HDR, SEEK_SET);
    fds[slot] = fd;
    ciphers[slot] = h[4];
    jint out = slot + 1;
    (*env)->SetIntArrayRegion(env, jh, 0, 1, &out);
    return OK;
}

static jint io(JNIEnv *env, jint h, jbyteArray buf, jlong at, jintArray count, int wr, int plain) {
    int fd = fd_of(h);
    if (fd < 0) return BAD_HANDLE;
    if (buf == NULL || count == NULL) return BAD_ARG;
    jsize len = (*env)->GetArrayLength(env, buf);
    uint64_t pos = at >= 0 ? (uint64_t) at : (uint64_t) (lseek(fd, 0, SEEK_CUR) - HDR);
    uint8_t *p = malloc(len ? len : 1);
    if (p == NULL) return NO_MEM;
    ssize_t n;
    if (wr) {
        (*env)->GetByteArrayRegion(env, buf, 0, len, (jbyte *) p);
        if (!plain) xorstream(p, len, pos);
        n = at >= 0 ? pwrite(fd, p, len, HDR + at) : write(fd, p, len);
    } else {
        n = at >= 0 ? pread(fd, p, len, HDR + at) : read(fd, p, len);
        if (n > 0 && !plain) xorstream(p, (jsize) n, pos);
        if (n > 0) (*env)->SetByteArrayRegion(env, buf, 0, (jsize) n, (jbyte *) p);
    }
    free(p);
    if (n < 0) return IO;
    jint cnt = (jint) n;
    (*env)->SetIntArrayRegion(env, count, 0, 1, &cnt);
    return OK;
}

JNIEXPORT jint FN(KSLRead)(JNIEnv *env, jclass c, jint h, jbyteArray b, jintArray n) { return io(env, h, b, -1, n, 0, 0); }
JNIEXPORT jint FN(KSLReadPlain)(JNIEnv *env, jclass c, jint h, jbyteArray b, jintArray n) { return io(env, h, b, -1, n, 0, 1); }
JNIEXPORT jint FN(KSLWrite)(JNIEnv *env, jclass c, jint h, jbyteArray b, jintArray n) { return io(env, h, b, -1, n, 1, 0); }
JNIEXPORT jint FN(KSLWritePlain)(JNIEnv *env, jclass c, jint h, jbyteArray b, jintArray n) { return io(env, h, b, -1, n, 1, 1); }
JNIEXPORT jint FN(KSLPosRead)(JNIEnv *env, jclass c, jint h, jbyteArray b, jlong o, jintArray n) { return o < 0 ? BAD_ARG : io(env, h, b, o, n, 0, 0); }
JNIEXPORT jint FN(KSLPosReadPlain)(JNIEnv *env, jclass c, jint h, jbyteArray b, jlong o, jintArray n) { return o < 0 ? BAD_ARG : io(env, h, b, o, n, 0, 1); }
JNIEXPORT jint FN(KSLPosWrite)(JNIEnv *env, jclass c, jint h, jbyteArray b, jlong o, jintArray n) { return o < 0 ? BAD_ARG : io(env, h, b, o, n, 1, 0); }
JNIEXPORT jint FN(KSLPosWritePlain)(JNIEnv *env, jclass c, jint h, jbyteArray b, jlong o, jintArray n) { return o < 0 ? BAD_ARG : io(env, h, b, o, n, 1, 1); }

/* whence: 0 from the start of the data, 1 from the current position, 2 from the end */
JNIEXPORT jint FN(KSLSetPos)(JNIEnv *env, jclass c, jint h, jlong off, jint whence) {
    int fd = fd_of(h);
    if (fd < 0) return BAD_HANDLE;
    if (whence < 0 || whence > 2) return BAD_ARG;
    off_t r = lseek(fd, whence == 0 ? HDR + off : off, whence == 0 ? SEEK_SET : whence == 1 ? SEEK_CUR : SEEK_END);
    return r < HDR ? BAD_ARG : OK;
}

JNIEXPORT jint FN(KSLGetPos)(JNIEnv *env, jclass c, jint h, jlongArray pos) {
    int fd = fd_of(h);
    if (fd < 0) return BAD_HANDLE;
    jlong p = lseek(fd, 0, SEEK_CUR) - HDR;
    (*env)->SetLongArrayRegion(env, pos, 0, 1, &p);
    return OK;
}

JNIEXPORT jint FN(KSLFsync)(JNIEnv *env, jclass c, jint h) {
    int fd = fd_of(h);
    return fd < 0 ? BAD_HANDLE : fsync(fd) == 0 ? OK : IO;
}

JNIEXPORT jint FN(KSLClose)(JNIEnv *env, jclass c, jint h) {
    int fd = fd_of(h);
    if (fd < 0) return BAD_HANDLE;
    fds[h - 1] = -1;
    return close(fd) == 0 ? OK : IO;
}

JNIEXPORT jint FN(KSLGetFileInfo)(JNIEnv *env, jclass c, jint h, jobject info) {
    int fd = fd_of(h);
    struct stat st;
    if (fd < 0) return BAD_HANDLE;
    if (fstat(fd, &st) != 0) return IO;
    jclass k = (*env)->GetObjectClass(env, info);
    (*env)->SetLongField(env, info, (*env)->GetFieldID(env, k, "KFI_filelen", "J"), (jlong) st.st_size - HDR);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, k, "KFI_data_cipher", "I"), ciphers[h - 1]);
    return OK;
}

/* out receives header + encrypted data; cnt[0] its length */
static jint seal(JNIEnv *env, jbyteArray out, jbyteArray in, jintArray cnt, int cipher) {
    if (in == NULL || cnt == NULL) return BAD_ARG;
    jsize len = (*env)->GetArrayLength(env, in);
    jint total = HDR + len;
    if (out != NULL) {
        if ((*env)->GetArrayLength(env, out) < total) return BAD_ARG;
        uint8_t *p = malloc(total);
        if (p == NULL) return NO_MEM;
        header(p, cipher);
        (*env)->GetByteArrayRegion(env, in, 0, len, (jbyte *) p + HDR);
        xorstream(p + HDR, len, 0);
        (*env)->SetByteArrayRegion(env, out, 0, total, (jbyte *) p);
        free(p);
    }
    (*env)->SetIntArrayRegion(env, cnt, 0, 1, &total);
    return OK;
}

JNIEXPORT jint FN(KSLMemoryEncrypt)(JNIEnv *env, jclass c, jbyteArray out, jbyteArray in, jintArray cnt, jint cipher) {
    return !initialized ? NOT_INIT : out == NULL ? BAD_ARG : seal(env, out, in, cnt, cipher);
}

JNIEXPORT jint FN(KSLCreateGeneCard)(JNIEnv *env, jclass c, jbyteArray out, jbyteArray seed, jintArray cnt) {
    return !initialized ? NOT_INIT : seal(env, out, seed, cnt, 0);
}

JNIEXPORT jint FN(KSLMemoryDecrypt)(JNIEnv *env, jclass c, jbyteArray out, jbyteArray in, jintArray cnt) {
    if (!initialized) return NOT_INIT;
    if (out == NULL || in == NULL || cnt == NULL) return BAD_ARG;
    jsize len = (*env)->GetArrayLength(env, in);
    if (len < HDR) return KSF_HEADER;
    uint8_t *p = malloc(len);
    if (p == NULL) return NO_MEM;
    (*env)->GetByteArrayRegion(env, in, 0, len, (jbyte *) p);
    jint n = len - HDR;
    jint r = memcmp(p, "KSF", 3) != 0 ? KSF_HEADER : (*env)->GetArrayLength(env, out) < n ? BAD_ARG : OK;
    if (r == OK) {
        xorstream(p + HDR, n, 0);
        (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *) p + HDR);
        (*env)->SetIntArrayRegion(env, cnt, 0, 1, &n);
    }
    free(p);
    return r;
}
