/*
 * Replacement of the password keyboard's native library libpp_encrypt.so (outside code that cannot be
 * had here). Built for this machine by the build and shipped as the asset that InitKeyboard loads.
 * It encrypts for real and reversibly with the key set by initLibrary: each entered digit becomes a
 * non-zero byte that depends on its position, and a password or info string is the bytes XORed with a
 * keyed stream, written as letters a-p (so no plain digit shows).
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>
#include <stdlib.h>

static uint8_t key[16];

static uint8_t stream(int pos) {
	uint32_t x = 2166136261u;
	for (int i = 0; i < 16; i++) {
		x = (x ^ key[i]) * 16777619u;
	}
	x ^= (uint32_t) pos * 2654435761u;
	x ^= x >> 15;
	x *= 2246822519u;
	x ^= x >> 13;
	return (uint8_t) x;
}

/* digit '0'..'9' at pos -> 1..255, different digits at one pos give different bytes */
static uint8_t digit_byte(uint8_t digit, int pos) {
	return (uint8_t) (1 + (((digit - '0') * 25 + stream(pos + 64)) % 250));
}

static uint8_t byte_digit(uint8_t b, int pos) {
	return (uint8_t) ('0' + ((b - 1 + 250 - stream(pos + 64) % 250) % 250) / 25);
}

/* A copy of a Java byte array (at least one byte long), its length in *n; the caller frees it. */
static uint8_t *bytes(JNIEnv *env, jbyteArray a, jsize *n) {
	*n = (*env)->GetArrayLength(env, a);
	uint8_t *b = malloc(*n > 0 ? *n : 1);
	(*env)->GetByteArrayRegion(env, a, 0, *n, (jbyte *) b);
	return b;
}

JNIEXPORT void JNICALL Java_cn_pp_pwdkeyboard_InitKeyboard_setKey(JNIEnv *env, jclass cls, jbyteArray k) {
	memset(key, 0, sizeof key);
	jsize n = (*env)->GetArrayLength(env, k);
	(*env)->GetByteArrayRegion(env, k, 0, n < 16 ? n : 16, (jbyte *) key);
}

/* Encrypts the last count plain digits of buf, which stand right before its zero padding. */
JNIEXPORT jbyteArray JNICALL Java_cn_pp_pwdkeyboard_InitKeyboard_encryptDigit(JNIEnv *env, jobject self,
		jbyteArray buf, jint count) {
	jsize n;
	uint8_t *b = bytes(env, buf, &n);
	int end = n;
	while (end > 0 && b[end - 1] == 0) {
		end--;
	}
	if (count > end) {
		count = end;
	}
	jbyteArray out = (*env)->NewByteArray(env, count);
	for (int i = 0; i < count; i++) {
		int pos = end - count + i;
		uint8_t e = digit_byte(b[pos], pos);
		(*env)->SetByteArrayRegion(env, out, i, 1, (jbyte *) &e);
	}
	free(b);
	return out;
}

static jstring seal(JNIEnv *env, const uint8_t *plain, int n) {
	char *s = malloc(2 * n + 1);
	for (int i = 0; i < n; i++) {
		uint8_t c = plain[i] ^ stream(i);
		s[2 * i] = (char) ('a' + (c >> 4));
		s[2 * i + 1] = (char) ('a' + (c & 15));
	}
	s[2 * n] = 0;
	jstring r = (*env)->NewStringUTF(env, s);
	free(s);
	return r;
}

/* The digits behind the encrypted digit bytes, sealed with the key. */
JNIEXPORT jstring JNICALL Java_cn_pp_pwdkeyboard_InitKeyboard_encryptPassword(JNIEnv *env, jobject self,
		jbyteArray enc) {
	jsize n;
	uint8_t *b = bytes(env, enc, &n);
	for (int i = 0; i < n; i++) {
		b[i] = byte_digit(b[i], i);
	}
	jstring r = seal(env, b, n);
	free(b);
	return r;
}

JNIEXPORT jstring JNICALL Java_cn_pp_pwdkeyboard_InitKeyboard_encryptInfo(JNIEnv *env, jobject self,
		jbyteArray info) {
	jsize n;
	uint8_t *b = bytes(env, info, &n);
	jstring r = seal(env, b, n);
	free(b);
	return r;
}
