/* Stand-in for the app's native library NativeFuncs, which WifiConnectWidgetView loads on ARM ABIs
   (Robolectric reports armeabi-v7a). Its functions are done in Java (jp.co.galsalia.WifiConnect.BridgeFuncs),
   so the library only has to load. Built by gcc during the build into target/native. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
