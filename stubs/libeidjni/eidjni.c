// Stand-in for the vendor's native eID library libeidjni (System.loadLibrary("eidjni")). Only the
// natives the app calls are here: scpInit and the two callback registrations (the reader init),
// scpAuthentication (the environment check), readCardJNI (the NfcB resident-ID read, driven by the
// ContactlessCardReader stand-in), SM4DecryptJNI and encryptJNI (SM4-ECB with PKCS#7 padding under
// a session key made at scpInit). They call back into com.valnoto.jni.EIDReadCardJNI as the Java
// side expects: onHttpCallback and getTimeMillis for HTTPS, eidSendOUT for the eID server link and
// apduFun for the card.
//
// readCardJNI relays between the eID server and the card: it sends the request id, and each server
// reply is either an APDU for the card (whose response is sent back), "000000" followed by the
// record (hex) that completes the read, or an error code written as hex digits with F for the
// minus sign (F13012 is -13012).
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const uint8_t SBOX[256] = {
    0xd6, 0x90, 0xe9, 0xfe, 0xcc, 0xe1, 0x3d, 0xb7, 0x16, 0xb6, 0x14, 0xc2, 0x28, 0xfb, 0x2c, 0x05,
    0x2b, 0x67, 0x9a, 0x76, 0x2a, 0xbe, 0x04, 0xc3, 0xaa, 0x44, 0x13, 0x26, 0x49, 0x86, 0x06, 0x99,
    0x9c, 0x42, 0x50, 0xf4, 0x91, 0xef, 0x98, 0x7a, 0x33, 0x54, 0x0b, 0x43, 0xed, 0xcf, 0xac, 0x62,
    0xe4, 0xb3, 0x1c, 0xa9, 0xc9, 0x08, 0xe8, 0x95, 0x80, 0xdf, 0x94, 0xfa, 0x75, 0x8f, 0x3f, 0xa6,
    0x47, 0x07, 0xa7, 0xfc, 0xf3, 0x73, 0x17, 0xba, 0x83, 0x59, 0x3c, 0x19, 0xe6, 0x85, 0x4f, 0xa8,
    0x68, 0x6b, 0x81, 0xb2, 0x71, 0x64, 0xda, 0x8b, 0xf8, 0xeb, 0x0f, 0x4b, 0x70, 0x56, 0x9d, 0x35,
    0x1e, 0x24, 0x0e, 0x5e, 0x63, 0x58, 0xd1, 0xa2, 0x25, 0x22, 0x7c, 0x3b, 0x01, 0x21, 0x78, 0x87,
    0xd4, 0x00, 0x46, 0x57, 0x9f, 0xd3, 0x27, 0x52, 0x4c, 0x36, 0x02, 0xe7, 0xa0, 0xc4, 0xc8, 0x9e,
    0xea, 0xbf, 0x8a, 0xd2, 0x40, 0xc7, 0x38, 0xb5, 0xa3, 0xf7, 0xf2, 0xce, 0xf9, 0x61, 0x15, 0xa1,
    0xe0, 0xae, 0x5d, 0xa4, 0x9b, 0x34, 0x1a, 0x55, 0xad, 0x93, 0x32, 0x30, 0xf5, 0x8c, 0xb1, 0xe3,
    0x1d, 0xf6, 0xe2, 0x2e, 0x82, 0x66, 0xca, 0x60, 0xc0, 0x29, 0x23, 0xab, 0x0d, 0x53, 0x4e, 0x6f,
    0xd5, 0xdb, 0x37, 0x45, 0xde, 0xfd, 0x8e, 0x2f, 0x03, 0xff, 0x6a, 0x72, 0x6d, 0x6c, 0x5b, 0x51,
    0x8d, 0x1b, 0xaf, 0x92, 0xbb, 0xdd, 0xbc, 0x7f, 0x11, 0xd9, 0x5c, 0x41, 0x1f, 0x10, 0x5a, 0xd8,
    0x0a, 0xc1, 0x31, 0x88, 0xa5, 0xcd, 0x7b, 0xbd, 0x2d, 0x74, 0xd0, 0x12, 0xb8, 0xe5, 0xb4, 0xb0,
    0x89, 0x69, 0x97, 0x4a, 0x0c, 0x96, 0x77, 0x7e, 0x65, 0xb9, 0xf1, 0x09, 0xc5, 0x6e, 0xc6, 0x84,
    0x18, 0xf0, 0x7d, 0xec, 0x3a, 0xdc, 0x4d, 0x20, 0x79, 0xee, 0x5f, 0x3e, 0xd7, 0xcb, 0x39, 0x48,
};
static const uint32_t FK[4] = {0xa3b1bac6, 0x56aa3350, 0x677d9197, 0xb27022dc};

static uint8_t session_key[16];
static int have_key = 0;
static char app_id[64];
static int env_code = 0;

static uint32_t rotl(uint32_t x, int n) { return (x << n) | (x >> (32 - n)); }

static uint32_t tau(uint32_t a) {
    return ((uint32_t) SBOX[a >> 24] << 24) | ((uint32_t) SBOX[(a >> 16) & 0xff] << 16)
            | ((uint32_t) SBOX[(a >> 8) & 0xff] << 8) | SBOX[a & 0xff];
}

static void sm4_round_keys(const uint8_t key[16], uint32_t rk[32]) {
    uint32_t k[36];
    for (int i = 0; i < 4; i++) {
        k[i] = ((uint32_t) key[4 * i] << 24 | (uint32_t) key[4 * i + 1] << 16
                | (uint32_t) key[4 * i + 2] << 8 | key[4 * i + 3]) ^ FK[i];
    }
    for (int i = 0; i < 32; i++) {
        uint32_t ck = 0;
        for (int j = 0; j < 4; j++) ck = (ck << 8) | (uint8_t) ((4 * i + j) * 7);
        uint32_t b = tau(k[i + 1] ^ k[i + 2] ^ k[i + 3] ^ ck);
        k[i + 4] = k[i] ^ b ^ rotl(b, 13) ^ rotl(b, 23);
        rk[i] = k[i + 4];
    }
}

// One 16-byte block; decrypt runs the round keys backwards.
static void sm4_block(const uint32_t rk[32], int decrypt, const uint8_t in[16], uint8_t out[16]) {
    uint32_t x[36];
    for (int i = 0; i < 4; i++) {
        x[i] = (uint32_t) in[4 * i] << 24 | (uint32_t) in[4 * i + 1] << 16 | (uint32_t) in[4 * i + 2] << 8 | in[4 * i + 3];
    }
    for (int i = 0; i < 32; i++) {
        uint32_t b = tau(x[i + 1] ^ x[i + 2] ^ x[i + 3] ^ rk[decrypt ? 31 - i : i]);
        x[i + 4] = x[i] ^ b ^ rotl(b, 2) ^ rotl(b, 10) ^ rotl(b, 18) ^ rotl(b, 24);
    }
    for (int i = 0; i < 4; i++) {
        uint32_t v = x[35 - i];
        out[4 * i] = v >> 24; out[4 * i + 1] = v >> 16; out[4 * i + 2] = v >> 8; out[4 * i + 3] = v;
    }
}

static void make_session_key(void) {
    FILE *f = fopen("/dev/urandom", "rb");
    size_t n = f ? fread(session_key, 1, sizeof session_key, f) : 0;
    if (f) fclose(f);
    for (size_t i = n; i < sizeof session_key; i++) session_key[i] = (uint8_t) rand();
    have_key = 1;
}

static int hex_val(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

// Returns the decoded length, or -1 for odd length or a non-hex character.
static long from_hex(const char *hex, uint8_t *out) {
    size_t len = strlen(hex);
    if (len % 2) return -1;
    for (size_t i = 0; i < len; i += 2) {
        int h = hex_val(hex[i]), l = hex_val(hex[i + 1]);
        if (h < 0 || l < 0) return -1;
        out[i / 2] = (uint8_t) (h << 4 | l);
    }
    return (long) (len / 2);
}

static void to_hex(const uint8_t *in, size_t len, char *out) {
    static const char digits[] = "0123456789ABCDEF";
    for (size_t i = 0; i < len; i++) {
        out[2 * i] = digits[in[i] >> 4];
        out[2 * i + 1] = digits[in[i] & 0xf];
    }
    out[2 * len] = 0;
}

static jstring new_string(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }

static int has_method(JNIEnv *env, jobject thiz, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    if (m == NULL) (*env)->ExceptionClear(env);
    return m != NULL;
}

JNIEXPORT jint JNICALL Java_com_valnoto_jni_EIDReadCardJNI_scpInit(JNIEnv *env, jobject thiz, jstring addrIp,
        jint addrPort, jstring appid, jstring rsaPukey) {
    if (addrIp == NULL) return -13008;
    const char *id = (*env)->GetStringUTFChars(env, addrIp, NULL);
    snprintf(app_id, sizeof app_id, "%s", id);
    (*env)->ReleaseStringUTFChars(env, addrIp, id);
    env_code = addrPort;
    make_session_key();
    return 0;
}

JNIEXPORT jint JNICALL Java_com_valnoto_jni_EIDReadCardJNI_scpRegisterGtCallback(JNIEnv *env, jobject thiz) {
    return has_method(env, thiz, "onHttpCallback", "([BLjava/lang/String;)Ljava/lang/String;")
            && has_method(env, thiz, "getTimeMillis", "()J") ? 0 : -13008;
}

JNIEXPORT jint JNICALL Java_com_valnoto_jni_EIDReadCardJNI_scpRegisterSocketCallback(JNIEnv *env, jobject thiz) {
    return has_method(env, thiz, "eidSendOUT", "([B)Ljava/lang/String;")
            && has_method(env, thiz, "apduFun", "([B)[B") ? 0 : -13008;
}

// Posts the app id and environment code to <host>:<port>/scp/auth; a reply with "result":"00"
// passes, an empty one is a network error (-20004) and any other refuses the app id (-13003).
JNIEXPORT jint JNICALL Java_com_valnoto_jni_EIDReadCardJNI_scpAuthentication(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jlong now = (*env)->CallLongMethod(env, thiz, (*env)->GetMethodID(env, cls, "getTimeMillis", "()J"));
    char body[256];
    int n = snprintf(body, sizeof body, "{\"appid\":\"%s\",\"envCode\":%d,\"time\":%lld}", app_id, env_code, (long long) now);
    jbyteArray data = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, data, 0, n, (const jbyte *) body);
    jstring reply = (*env)->CallObjectMethod(env, thiz,
            (*env)->GetMethodID(env, cls, "onHttpCallback", "([BLjava/lang/String;)Ljava/lang/String;"),
            data, new_string(env, "/scp/auth"));
    if (reply == NULL || (*env)->GetStringUTFLength(env, reply) == 0) return -20004;
    const char *r = (*env)->GetStringUTFChars(env, reply, NULL);
    int ok = strstr(r, "\"result\":\"00\"") != NULL;
    (*env)->ReleaseStringUTFChars(env, reply, r);
    return ok ? 0 : -13003;
}

JNIEXPORT jint JNICALL Java_com_valnoto_jni_EIDReadCardJNI_readCardJNI(JNIEnv *env, jobject thiz, jstring requestId,
        jstring addrIp, jstring addrPort, jint addrPortSsl, jlong socketTimeout, jint gtTimeout, jint retryTime,
        jint selectApp, jstring name, jint verifyPin, jstring pin, jint getPinCount, jstring rsaPukey,
        jstring keyIndex, jobject result, jint photoReturn, jint photoLen, jint gbk) {
    if (requestId == NULL || result == NULL) return -13008;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID send = (*env)->GetMethodID(env, cls, "eidSendOUT", "([B)Ljava/lang/String;");
    jmethodID apdu = (*env)->GetMethodID(env, cls, "apduFun", "([B)[B");
    const char *id = (*env)->GetStringUTFChars(env, requestId, NULL);
    jsize idLen = (jsize) strlen(id);
    jbyteArray out = (*env)->NewByteArray(env, idLen);
    (*env)->SetByteArrayRegion(env, out, 0, idLen, (const jbyte *) id);
    (*env)->ReleaseStringUTFChars(env, requestId, id);
    int code = -13012;
    for (int step = 0; step < 256; step++) {
        jstring reply = (*env)->CallObjectMethod(env, thiz, send, out);
        if ((*env)->ExceptionCheck(env) || reply == NULL || (*env)->GetStringUTFLength(env, reply) == 0) {
            (*env)->ExceptionClear(env);
            code = -20004;
            break;
        }
        const char *r = (*env)->GetStringUTFChars(env, reply, NULL);
        size_t len = strlen(r);
        if (strncmp(r, "000000", 6) == 0) {
            jclass rc = (*env)->GetObjectClass(env, result);
            (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, rc, "reqId", "Ljava/lang/String;"), requestId);
            (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, rc, "data", "Ljava/lang/String;"), new_string(env, r + 6));
            (*env)->ReleaseStringUTFChars(env, reply, r);
            code = 0;
            break;
        }
        if (r[0] == 'F' && len <= 8) {
            code = -atoi(r + 1);
            (*env)->ReleaseStringUTFChars(env, reply, r);
            break;
        }
        uint8_t *cmd = malloc(len / 2 + 1);
        long n = from_hex(r, cmd);
        (*env)->ReleaseStringUTFChars(env, reply, r);
        if (n <= 0) {
            free(cmd);
            break;
        }
        jbyteArray c = (*env)->NewByteArray(env, (jsize) n);
        (*env)->SetByteArrayRegion(env, c, 0, (jsize) n, (const jbyte *) cmd);
        free(cmd);
        (*env)->DeleteLocalRef(env, out);
        out = (*env)->CallObjectMethod(env, thiz, apdu, c);
        if ((*env)->ExceptionCheck(env) || out == NULL) {
            (*env)->ExceptionClear(env);
            code = -53001;
            break;
        }
        (*env)->DeleteLocalRef(env, c);
        (*env)->DeleteLocalRef(env, reply);
    }
    return code;
}

JNIEXPORT jbyteArray JNICALL Java_com_valnoto_jni_EIDReadCardJNI_SM4DecryptJNI(JNIEnv *env, jobject thiz,
        jstring contentHex, jint contentLen) {
    if (!have_key) make_session_key();
    const char *hex = contentHex ? (*env)->GetStringUTFChars(env, contentHex, NULL) : "";
    uint8_t *buf = malloc(strlen(hex) / 2 + 16);
    long n = from_hex(hex, buf);
    if (contentHex) (*env)->ReleaseStringUTFChars(env, contentHex, hex);
    long plain = 0;
    if (n > 0 && n % 16 == 0) {
        uint32_t rk[32];
        sm4_round_keys(session_key, rk);
        for (long i = 0; i < n; i += 16) sm4_block(rk, 1, buf + i, buf + i);
        int pad = buf[n - 1];
        plain = pad >= 1 && pad <= 16 ? n - pad : 0;
    }
    jbyteArray res = (*env)->NewByteArray(env, (jsize) plain);
    (*env)->SetByteArrayRegion(env, res, 0, (jsize) plain, (const jbyte *) buf);
    free(buf);
    return res;
}

// Type 2 gives the session key itself (the key announcement that heads each frame to the
// server); any other type encrypts the hex input and gives the hex ciphertext, or "-13009" when
// the input is not hex.
JNIEXPORT jstring JNICALL Java_com_valnoto_jni_EIDReadCardJNI_encryptJNI(JNIEnv *env, jobject thiz, jstring str,
        jint algorithmType, jint r) {
    if (!have_key) make_session_key();
    char key_hex[33];
    if (algorithmType == 2) {
        to_hex(session_key, sizeof session_key, key_hex);
        return new_string(env, key_hex);
    }
    const char *hex = str ? (*env)->GetStringUTFChars(env, str, NULL) : "";
    size_t len = strlen(hex);
    uint8_t *buf = malloc(len / 2 + 16);
    long n = from_hex(hex, buf);
    if (str) (*env)->ReleaseStringUTFChars(env, str, hex);
    if (n < 0) {
        free(buf);
        return new_string(env, "-13009");
    }
    int pad = 16 - (int) (n % 16);
    memset(buf + n, pad, pad);
    n += pad;
    uint32_t rk[32];
    sm4_round_keys(session_key, rk);
    for (long i = 0; i < n; i += 16) sm4_block(rk, 0, buf + i, buf + i);
    char *out = malloc(2 * n + 1);
    to_hex(buf, n, out);
    jstring res = new_string(env, out);
    free(buf);
    free(out);
    return res;
}
