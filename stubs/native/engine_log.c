/*
 * Stand-in for the game's native engine (libmyst2, libadPromotion): not the real engine.
 * Every stand-in JNI method prints one line naming the call and its arguments, to stderr and,
 * when the system property "engine.log" names a file, appended to that file, so that a run or a
 * test can see what reached the engine.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char *s; size_t n, cap; } buf_t;

static void put(buf_t *b, const char *s, size_t n) {
    if (b->n + n + 1 > b->cap) {
        b->cap = (b->n + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->n, s, n);
    b->n += n;
    b->s[b->n] = 0;
}

static void puts_(buf_t *b, const char *s) { put(b, s, strlen(s)); }

static void put_jstring(JNIEnv *env, buf_t *b, jstring s) {
    if (s == NULL) { puts_(b, "null"); return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    puts_(b, c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static jstring call_string(JNIEnv *env, jobject o, const char *cls, const char *name) {
    jclass c = (*env)->FindClass(env, cls);
    jmethodID m = (*env)->GetMethodID(env, c, name, "()Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, o, m);
}

void engine_log(JNIEnv *env, const char *name, const char *sig, ...) {
    buf_t b = { NULL, 0, 0 };
    char num[32];
    va_list ap;
    puts_(&b, name);
    puts_(&b, "(");
    va_start(ap, sig);
    for (const char *c = sig; *c; c++) {
        if (c != sig) puts_(&b, ", ");
        if (*c == 'I' || *c == 'J') {
            snprintf(num, sizeof num, "%lld", (long long) va_arg(ap, jlong));
            puts_(&b, num);
        } else if (*c == 'Z') {
            puts_(&b, va_arg(ap, jlong) ? "true" : "false");
        } else if (*c == 'S') {
            put_jstring(env, &b, va_arg(ap, jstring));
        } else if (*c == 'B') {
            jbyteArray a = va_arg(ap, jbyteArray);
            if (a == NULL) { puts_(&b, "null"); continue; }
            jsize n = (*env)->GetArrayLength(env, a);
            jbyte *p = (*env)->GetByteArrayElements(env, a, NULL);
            for (jsize i = 0; i < n; i++) {
                snprintf(num, sizeof num, "%02x", (unsigned char) p[i]);
                puts_(&b, num);
            }
            (*env)->ReleaseByteArrayElements(env, a, p, JNI_ABORT);
        } else if (*c == 'O') {
            jobject o = va_arg(ap, jobject);
            if (o == NULL) { puts_(&b, "null"); continue; }
            jclass cls = (*env)->GetObjectClass(env, o);
            put_jstring(env, &b, call_string(env, cls, "java/lang/Class", "getName"));
        }
    }
    va_end(ap);
    puts_(&b, ")\n");

    fputs(b.s, stderr);
    fflush(stderr);

    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "engine.log"));
    if (path != NULL) {
        const char *p = (*env)->GetStringUTFChars(env, path, NULL);
        FILE *f = fopen(p, "a");
        if (f != NULL) {
            fputs(b.s, f);
            fclose(f);
        }
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    free(b.s);
}
