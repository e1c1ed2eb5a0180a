/*
 * Stand-in for the game's native engine library libmyst2: not the real engine. Each JNI method
 * that the Java code declares prints one line naming the call and its arguments (engine_log.c)
 * and returns a neutral value; it calls nothing back.
 */
#include <jni.h>

void engine_log(JNIEnv *env, const char *name, const char *sig, ...);

JNIEXPORT void JNICALL Java_com_dalritra_fileDownload_MyFileDownloadManager_onComplete(JNIEnv *env, jobject self, jint inThis, jint result) {
    engine_log(env, "onComplete", "II", (jlong)inThis, (jlong)result);
}

JNIEXPORT jboolean JNICALL Java_com_dalritra_funtero_FunteroMain_procBackButtonNative(JNIEnv *env, jobject self) {
    engine_log(env, "procBackButtonNative", "");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_dalritra_funtero_FunteroMain_setServerUrl(JNIEnv *env, jobject self, jstring url) {
    engine_log(env, "setServerUrl", "S", url);
}

JNIEXPORT void JNICALL Java_com_dalritra_funtero_FunteroMain_setStoreKitEvent(JNIEnv *env, jobject self, jint cmdId) {
    engine_log(env, "setStoreKitEvent", "I", (jlong)cmdId);
}

JNIEXPORT void JNICALL Java_com_dalritra_funtero_FunteroMain_setStoreKitEventWithMsg(JNIEnv *env, jobject self, jint cmdId, jstring msg) {
    engine_log(env, "setStoreKitEventWithMsg", "IS", (jlong)cmdId, msg);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_audio_GofAudioBridge_EmulateEndCallBackAfterImpl(JNIEnv *env, jobject self, jint callBackPtr, jint runtime) {
    engine_log(env, "EmulateEndCallBackAfterImpl", "II", (jlong)callBackPtr, (jlong)runtime);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_audio_GofAudioBridge_EndCallBack(JNIEnv *env, jobject self, jint callBackPtr) {
    engine_log(env, "EndCallBack", "I", (jlong)callBackPtr);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_audio_GofAudioClip_audioPlaybackEnded(JNIEnv *env, jobject self, jint callBackPtr) {
    engine_log(env, "audioPlaybackEnded", "I", (jlong)callBackPtr);
}

JNIEXPORT jboolean JNICALL Java_com_dalritra_gof2d_http_GofHttpListener_httpNoNeedToVerifySSLCerts(JNIEnv *env, jobject self, jint senderKey) {
    engine_log(env, "httpNoNeedToVerifySSLCerts", "I", (jlong)senderKey);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dalritra_gof2d_http_GofHttpListener_httpSSLCertFingerprintMatches(JNIEnv *env, jobject self, jint senderKey, jbyteArray fingerprint) {
    engine_log(env, "httpSSLCertFingerprintMatches", "IB", (jlong)senderKey, fingerprint);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_http_GofHttpListener_httpDidFailWithError(JNIEnv *env, jobject self, jint senderKey, jstring message) {
    engine_log(env, "httpDidFailWithError", "IS", (jlong)senderKey, message);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_http_GofHttpListener_httpDidFinishArray(JNIEnv *env, jobject self, jint senderKey, jbyteArray val, jint recvLen) {
    engine_log(env, "httpDidFinishArray", "IBI", (jlong)senderKey, val, (jlong)recvLen);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_http_GofHttpListener_httpDidFinishError(JNIEnv *env, jobject self, jint senderKey, jstring val) {
    engine_log(env, "httpDidFinishError", "IS", (jlong)senderKey, val);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_http_GofHttpListener_httpDidFinishString(JNIEnv *env, jobject self, jint senderKey, jstring val) {
    engine_log(env, "httpDidFinishString", "IS", (jlong)senderKey, val);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_http_GofHttpListener_httpDidReceiveData(JNIEnv *env, jobject self, jint senderKey, jint recvLen) {
    engine_log(env, "httpDidReceiveData", "II", (jlong)senderKey, (jlong)recvLen);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_http_GofHttpListener_httpDidReceiveResponse(JNIEnv *env, jobject self, jint senderKey, jint iStatusCode, jobject response) {
    engine_log(env, "httpDidReceiveResponse", "IIO", (jlong)senderKey, (jlong)iStatusCode, response);
}

JNIEXPORT jboolean JNICALL Java_com_dalritra_gof2d_http_Myst2HttpListener_httpNoNeedToVerifySSLCerts(JNIEnv *env, jobject self, jint key) {
    engine_log(env, "httpNoNeedToVerifySSLCerts", "I", (jlong)key);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dalritra_gof2d_http_Myst2HttpListener_httpSSLCertFingerprintMatches(JNIEnv *env, jobject self, jint key, jbyteArray fingerprint_) {
    engine_log(env, "httpSSLCertFingerprintMatches", "IB", (jlong)key, fingerprint_);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_http_Myst2HttpListener_httpDidFailWithError(JNIEnv *env, jobject self, jint key, jstring emsg) {
    engine_log(env, "httpDidFailWithError", "IS", (jlong)key, emsg);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_http_Myst2HttpListener_httpDidFinishArray(JNIEnv *env, jobject self, jint key, jbyteArray result_as_data, jint recvLen) {
    engine_log(env, "httpDidFinishArray", "IBI", (jlong)key, result_as_data, (jlong)recvLen);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_http_Myst2HttpListener_httpDidFinishError(JNIEnv *env, jobject self, jint key, jstring emsg) {
    engine_log(env, "httpDidFinishError", "IS", (jlong)key, emsg);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_http_Myst2HttpListener_httpDidFinishString(JNIEnv *env, jobject self, jint key, jstring result_as_str) {
    engine_log(env, "httpDidFinishString", "IS", (jlong)key, result_as_str);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_http_Myst2HttpListener_httpDidReceiveData(JNIEnv *env, jobject self, jint key, jint recvLen) {
    engine_log(env, "httpDidReceiveData", "II", (jlong)key, (jlong)recvLen);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_http_Myst2HttpListener_httpDidReceiveResponse(JNIEnv *env, jobject self, jint key, jint responseCode, jobject response) {
    engine_log(env, "httpDidReceiveResponse", "IIO", (jlong)key, (jlong)responseCode, response);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_main_GofManager_CacheJNI(JNIEnv *env, jobject self) {
    engine_log(env, "CacheJNI", "");
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_main_GofManager_InitJNI(JNIEnv *env, jobject self) {
    engine_log(env, "InitJNI", "");
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_main_GofManager_ResumeFramework(JNIEnv *env, jobject self, jint in_mode, jint in_w, jint in_h) {
    engine_log(env, "ResumeFramework", "III", (jlong)in_mode, (jlong)in_w, (jlong)in_h);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_main_GofManager_StartFramework(JNIEnv *env, jobject self, jint in_w, jint in_h, jboolean in_suppress_hd) {
    engine_log(env, "StartFramework", "IIZ", (jlong)in_w, (jlong)in_h, (jlong)in_suppress_hd);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_main_GofManager_SuspendFramework(JNIEnv *env, jobject self, jint in_mode) {
    engine_log(env, "SuspendFramework", "I", (jlong)in_mode);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_main_GofManager_changedDeviceToken(JNIEnv *env, jobject self) {
    engine_log(env, "changedDeviceToken", "");
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_main_GofManager_destroyApp(JNIEnv *env, jobject self) {
    engine_log(env, "destroyApp", "");
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_main_GofManager_setAppEnv(JNIEnv *env, jobject self, jstring appName, jstring bundleId, jstring appId, jstring productId, jstring storeVersion, jint versionCode) {
    engine_log(env, "setAppEnv", "SSSSSI", appName, bundleId, appId, productId, storeVersion, (jlong)versionCode);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_main_GofManager_ReleaseJNI(JNIEnv *env, jclass self) {
    engine_log(env, "ReleaseJNI", "");
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_sys_GofError_OnError(JNIEnv *env, jclass self, jint type, jstring message) {
    engine_log(env, "OnError", "IS", (jlong)type, message);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_sys_GofManagerBase_GotWebViewJNI(JNIEnv *env, jobject self, jint callback_key, jobject wv) {
    engine_log(env, "GotWebViewJNI", "IO", (jlong)callback_key, wv);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_sys_GofManagerBase_NotifyGCMExist(JNIEnv *env, jobject self, jint count) {
    engine_log(env, "NotifyGCMExist", "I", (jlong)count);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_sys_GofManagerBase_regTouchHookCB(JNIEnv *env, jobject self, jint cb_func, jint cb_arg) {
    engine_log(env, "regTouchHookCB", "II", (jlong)cb_func, (jlong)cb_arg);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_sys_GofProgressJNICancel_ProgressCanceled(JNIEnv *env, jobject self, jint param) {
    engine_log(env, "ProgressCanceled", "I", (jlong)param);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_sys_GofTouch_hookCB(JNIEnv *env, jobject self, jint session, jint kind, jint x, jint y, jint saved_x, jint saved_y) {
    engine_log(env, "hookCB", "IIIIII", (jlong)session, (jlong)kind, (jlong)x, (jlong)y, (jlong)saved_x, (jlong)saved_y);
}

JNIEXPORT jint JNICALL Java_com_dalritra_gof2d_sys_GofWebViewJNIListener_javaScriptCall(JNIEnv *env, jobject self, jint callback_key, jstring functionName, jstring arg) {
    engine_log(env, "javaScriptCall", "ISS", (jlong)callback_key, functionName, arg);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dalritra_gof2d_sys_GofWebViewJNIListener_pageError(JNIEnv *env, jobject self, jint callback_key, jstring url, jint errorcode, jstring errorMessage) {
    engine_log(env, "pageError", "ISIS", (jlong)callback_key, url, (jlong)errorcode, errorMessage);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dalritra_gof2d_sys_GofWebViewJNIListener_shouldStartLoad(JNIEnv *env, jobject self, jint callback_key, jstring url) {
    engine_log(env, "shouldStartLoad", "IS", (jlong)callback_key, url);
    return 0;
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_sys_GofWebViewJNIListener_dismiss(JNIEnv *env, jobject self, jint callback_key, jstring dismiss_value) {
    engine_log(env, "dismiss", "IS", (jlong)callback_key, dismiss_value);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_sys_GofWebViewJNIListener_pageLoadFinish(JNIEnv *env, jobject self, jint callback_key, jstring url) {
    engine_log(env, "pageLoadFinish", "IS", (jlong)callback_key, url);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_sys_GofWebViewJNIListener_pageLoadStart(JNIEnv *env, jobject self, jint callback_key, jstring url) {
    engine_log(env, "pageLoadStart", "IS", (jlong)callback_key, url);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_textfield_GofTextField_TFkeyboardDismissed(JNIEnv *env, jobject self, jint peer, jboolean committing, jstring s) {
    engine_log(env, "TFkeyboardDismissed", "IZS", (jlong)peer, (jlong)committing, s);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_textfield_GofTextField_TFonChanged(JNIEnv *env, jobject self, jint peer, jstring s) {
    engine_log(env, "TFonChanged", "IS", (jlong)peer, s);
}

JNIEXPORT void JNICALL Java_com_dalritra_gof2d_view_MyRenderer_runLoop(JNIEnv *env, jobject self, jint cnt, jbyteArray touchBuffer) {
    engine_log(env, "runLoop", "IB", (jlong)cnt, touchBuffer);
}

JNIEXPORT void JNICALL Java_com_dalritra_google_GoogleActivity_RetrieveIapUnprocessedTransaction(JNIEnv *env, jobject self, jstring transactId, jstring infos) {
    engine_log(env, "RetrieveIapUnprocessedTransaction", "SS", transactId, infos);
}

JNIEXPORT void JNICALL Java_com_dalritra_google_GoogleActivity_gotTTPVerifyInfo(JNIEnv *env, jobject self, jstring orderNo) {
    engine_log(env, "gotTTPVerifyInfo", "S", orderNo);
}

JNIEXPORT void JNICALL Java_com_dalritra_google_GoogleActivity_gotVerifyInfo(JNIEnv *env, jobject self, jstring signedData, jstring signature) {
    engine_log(env, "gotVerifyInfo", "SS", signedData, signature);
}

JNIEXPORT void JNICALL Java_com_dalritra_kakao_KakaoHandler_onLocalUserInfo(JNIEnv *env, jobject self, jboolean val, jint errCode, jstring errString) {
    engine_log(env, "onLocalUserInfo", "ZIS", (jlong)val, (jlong)errCode, errString);
}

JNIEXPORT void JNICALL Java_com_dalritra_kakao_KakaoHandler_onLoginResult(JNIEnv *env, jobject self, jboolean val, jint errCode, jstring errString) {
    engine_log(env, "onLoginResult", "ZIS", (jlong)val, (jlong)errCode, errString);
}

JNIEXPORT void JNICALL Java_com_dalritra_kakao_KakaoHandler_onLogoutResult(JNIEnv *env, jobject self, jboolean val, jint errCode, jstring errString) {
    engine_log(env, "onLogoutResult", "ZIS", (jlong)val, (jlong)errCode, errString);
}

JNIEXPORT void JNICALL Java_com_dalritra_kakao_KakaoHandler_onRegisterResult(JNIEnv *env, jobject self, jboolean val, jint errCode, jstring errString) {
    engine_log(env, "onRegisterResult", "ZIS", (jlong)val, (jlong)errCode, errString);
}

JNIEXPORT void JNICALL Java_com_dalritra_kakao_KakaoHandler_onUnregisterResult(JNIEnv *env, jobject self, jboolean val, jint errCode, jstring errString) {
    engine_log(env, "onUnregisterResult", "ZIS", (jlong)val, (jlong)errCode, errString);
}

JNIEXPORT void JNICALL Java_com_dalritra_myView_GLMultiWebView_setMultiWebViewShown(JNIEnv *env, jobject self, jboolean shown) {
    engine_log(env, "setMultiWebViewShown", "Z", (jlong)shown);
}

JNIEXPORT void JNICALL Java_com_dalritra_util_FttAddressBook_Close(JNIEnv *env, jobject self) {
    engine_log(env, "Close", "");
}

JNIEXPORT void JNICALL Java_com_dalritra_util_FttAddressBook_SetContactInfo(JNIEnv *env, jobject self, jstring name, jstring phoneNo) {
    engine_log(env, "SetContactInfo", "SS", name, phoneNo);
}
