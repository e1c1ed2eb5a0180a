/*
 * Stand-in for the promotion module's native library libadPromotion: not the real library.
 * Each method prints one line naming the call and its arguments (engine_log.c). The address
 * builders answer with addresses of the stand-in promotion server (stubs/server,
 * promo.example:10040) made from the arguments they get, and getKey with the stand-in's own
 * key, which that server also uses. Nothing here reproduces what the real library hides.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

void engine_log(JNIEnv *env, const char *name, const char *sig, ...);

/* "http://promo.example:10040/ppi/<path>?<name>=<value>&..." with the values percent-encoded. */
static jstring url(JNIEnv *env, const char *path, const char *names, ...) {
    char out[4096], name[32];
    size_t n = snprintf(out, sizeof out, "http://promo.example:10040/ppi/%s", path);
    va_list ap;
    va_start(ap, names);
    for (const char *p = names; *p && n < sizeof out - 8; ) {
        size_t k = strcspn(p, ",");
        snprintf(name, sizeof name, "%.*s", (int) k, p);
        p += k + (p[k] == ',');
        n += snprintf(out + n, sizeof out - n, "%c%s=", strchr(out, '?') ? '&' : '?', name);
        jstring s = va_arg(ap, jstring);
        if (s == NULL) continue;
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        for (const unsigned char *q = (const unsigned char *) c; *q && n < sizeof out - 4; q++) {
            if ((*q >= 'a' && *q <= 'z') || (*q >= 'A' && *q <= 'Z') || (*q >= '0' && *q <= '9') || strchr("-_.~", *q))
                out[n++] = *q;
            else
                n += snprintf(out + n, sizeof out - n, "%%%02X", *q);
        }
        out[n] = 0;
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    va_end(ap);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_dalritra_adPromotion_adPromotionAct_getKey(JNIEnv *env, jobject self, jint rangeIdx) {
    char key[16];
    engine_log(env, "getKey", "I", (jlong)rangeIdx);
    snprintf(key, sizeof key, "standin%d", rangeIdx % 10);
    return (*env)->NewStringUTF(env, key);
}

JNIEXPORT jstring JNICALL Java_com_dalritra_adPromotion_adPromotionAct_getPPIREG(JNIEnv *env, jobject self, jstring kakaoUsn, jstring devId, jstring devModel, jstring osVer, jstring countryCode, jstring tssn, jstring deviceToken, jstring appId, jstring userStore) {
    engine_log(env, "getPPIREG", "SSSSSSSSS", kakaoUsn, devId, devModel, osVer, countryCode, tssn, deviceToken, appId, userStore);
    return url(env, "register", "usn,dev,model,os,country,tssn,token,app,store", kakaoUsn, devId, devModel, osVer, countryCode, tssn, deviceToken, appId, userStore);
}

JNIEXPORT jstring JNICALL Java_com_dalritra_adPromotion_adPromotionAct_getBennerUrlPPI(JNIEnv *env, jobject self, jstring kakaoUsn, jstring devId, jstring devModel, jstring osVer, jstring countryCode, jstring tssn, jstring userStore, jstring appId) {
    engine_log(env, "getBennerUrlPPI", "SSSSSSSS", kakaoUsn, devId, devModel, osVer, countryCode, tssn, userStore, appId);
    return url(env, "banner", "usn,dev,model,os,country,tssn,store,app", kakaoUsn, devId, devModel, osVer, countryCode, tssn, userStore, appId);
}

JNIEXPORT jstring JNICALL Java_com_dalritra_adPromotion_adPromotionAct_getPPIREWARDLIST(JNIEnv *env, jobject self, jstring kakaoUsn, jstring tssn, jstring advertiserSsn, jstring timeKey) {
    engine_log(env, "getPPIREWARDLIST", "SSSS", kakaoUsn, tssn, advertiserSsn, timeKey);
    return url(env, "rewardlist", "usn,tssn,adv,timekey", kakaoUsn, tssn, advertiserSsn, timeKey);
}

JNIEXPORT jstring JNICALL Java_com_dalritra_adPromotion_adPromotionAct_getPPIITEM(JNIEnv *env, jobject self, jstring kakaoUsn, jstring eventId) {
    engine_log(env, "getPPIITEM", "SS", kakaoUsn, eventId);
    return url(env, "endreward", "usn,event", kakaoUsn, eventId);
}

JNIEXPORT jstring JNICALL Java_com_dalritra_adPromotion_adPromotionAct_getIsPlayedApp(JNIEnv *env, jobject self, jstring kakaoUsn, jstring platformSsn) {
    engine_log(env, "getIsPlayedApp", "SS", kakaoUsn, platformSsn);
    return url(env, "played", "usn,ssn", kakaoUsn, platformSsn);
}

JNIEXPORT jstring JNICALL Java_com_dalritra_adPromotion_adPromotionAct_getRegisterReward(JNIEnv *env, jobject self, jstring eventId, jstring kakaoUsn, jstring tssn, jstring pubSsn, jstring itemTitle, jstring itemStr) {
    engine_log(env, "getRegisterReward", "SSSSSS", eventId, kakaoUsn, tssn, pubSsn, itemTitle, itemStr);
    return url(env, "registerreward", "event,usn,tssn,pub,title,item", eventId, kakaoUsn, tssn, pubSsn, itemTitle, itemStr);
}
