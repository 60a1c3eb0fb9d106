/* Stand-in for the native Windows VPN client's JNI library (VPNJavaLaunch.dll), which cannot be had here.
 * It implements NativeJNI's natives with no tunnel behind them: it keeps the tunnel's state and tells the
 * page of each change as the client does, through NativeJNI's strStatus, strInfo and NotifyWebJS(). */
#include <jni.h>
#include <stdio.h>

static const char *statusText[] = { "Disconnected", "Connecting", "Connected" };
static int status = 0;
static char info[512] = "";

static const char *text(int n)
{
	return n >= 0 && n <= 2 ? statusText[n] : "Unknown";
}

/* sets the status and hands it, with the last address, to the page */
static void tell(JNIEnv *env, jobject obj, int newStatus)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	status = newStatus;
	(*env)->SetStaticObjectField(env, cls, (*env)->GetStaticFieldID(env, cls, "strStatus", "Ljava/lang/String;"), (*env)->NewStringUTF(env, text(status)));
	(*env)->SetStaticObjectField(env, cls, (*env)->GetStaticFieldID(env, cls, "strInfo", "Ljava/lang/String;"), (*env)->NewStringUTF(env, info));
	(*env)->CallVoidMethod(env, obj, (*env)->GetMethodID(env, cls, "NotifyWebJS", "()V"));
}

static void connect(JNIEnv *env, jobject obj, jstring vsAddr, jint vsPort)
{
	const char *addr = (*env)->GetStringUTFChars(env, vsAddr, NULL);
	snprintf(info, sizeof info, "%s:%d", addr, (int) vsPort);
	(*env)->ReleaseStringUTFChars(env, vsAddr, addr);
	tell(env, obj, 2);
}

JNIEXPORT jboolean JNICALL Java_NativeJNI_DLLInitialize(JNIEnv *env, jobject obj)
{
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_NativeJNI_DLLUninitialize(JNIEnv *env, jobject obj)
{
	status = 0;
}

JNIEXPORT void JNICALL Java_NativeJNI_StartVPN(JNIEnv *env, jobject obj, jstring vsAddr, jint vsPort, jstring session, jstring url, jstring version, jlong flag)
{
	connect(env, obj, vsAddr, vsPort);
}

JNIEXPORT void JNICALL Java_NativeJNI_DetectAndInstall(JNIEnv *env, jobject obj, jstring vsAddr, jint vsPort, jstring session, jstring url, jstring version, jstring language, jlong flag)
{
	const char *strUrl = (*env)->GetStringUTFChars(env, url, NULL);
	const char *strVersion = (*env)->GetStringUTFChars(env, version, NULL);
	const char *strLanguage = (*env)->GetStringUTFChars(env, language, NULL);
	printf("VPN client: installing version %s, language %s, from %s (flag %d)\n", strVersion, strLanguage, strUrl, (int) flag);
	fflush(stdout);
	(*env)->ReleaseStringUTFChars(env, url, strUrl);
	(*env)->ReleaseStringUTFChars(env, version, strVersion);
	(*env)->ReleaseStringUTFChars(env, language, strLanguage);
	connect(env, obj, vsAddr, vsPort);
}

JNIEXPORT void JNICALL Java_NativeJNI_StopVPN(JNIEnv *env, jobject obj)
{
	tell(env, obj, 0);
}

JNIEXPORT jlong JNICALL Java_NativeJNI_GetVPNStatus(JNIEnv *env, jobject obj)
{
	return status;
}

JNIEXPORT jstring JNICALL Java_NativeJNI_GetVPNStatusString(JNIEnv *env, jobject obj, jint iStatus)
{
	return (*env)->NewStringUTF(env, text(iStatus));
}

/* no translations here: the key itself is the label */
JNIEXPORT jstring JNICALL Java_NativeJNI_GetUILanguage(JNIEnv *env, jobject obj, jstring strSection, jstring strKey)
{
	return strKey;
}

JNIEXPORT void JNICALL Java_NativeJNI_SaveFFProxySetting(JNIEnv *env, jobject obj, jint nFlag, jstring strProxySetting, jstring strAddress)
{
	const char *setting = (*env)->GetStringUTFChars(env, strProxySetting, NULL);
	const char *addr = (*env)->GetStringUTFChars(env, strAddress, NULL);
	printf("VPN client: Firefox proxy setting (flag %d) for %s: %s\n", (int) nFlag, addr, setting);
	fflush(stdout);
	(*env)->ReleaseStringUTFChars(env, strProxySetting, setting);
	(*env)->ReleaseStringUTFChars(env, strAddress, addr);
}

JNIEXPORT void JNICALL Java_NativeJNI_BrowserExitNotify(JNIEnv *env, jobject obj, jint nFlag)
{
	printf("VPN client: browser exit (flag %d)\n", (int) nFlag);
	fflush(stdout);
}
