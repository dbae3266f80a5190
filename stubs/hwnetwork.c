/*
 * Plain stand-in for the native engine "hwnetwork" that UserAgentProxy loads. It is not the real
 * engine (message server client, call signalling, media, HTTP) and rebuilds none of it: it keeps
 * what the SDK hands it in one agent per handle and answers the registered listeners from that
 * alone, on the calling thread, so that every service of the SDK can run and be tested. Only its
 * HTTP requests go out for real, handed on to libcurl, each on a thread of its own.
 */
#include <jni.h>
#include <stdarg.h>
#include <stddef.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>
#include <curl/curl.h>
#include <sys/time.h>
#include <unistd.h>
#include "com_solrofen_im_UserAgentProxy.h"

#define F(name) Java_com_solrofen_im_UserAgentProxy_##name
#define AGENT(ptr, fail) agent *a = (agent *) (intptr_t) (ptr); if (!a) return fail
#define STR "Ljava/lang/String;"

enum { USER, CONNECT, CALL, MESSAGE, MEDIA, GENERIC, KINDS };

typedef struct {
    jlong id;
    char *uuid, *sender;
} arrival;

typedef struct {
    jobject listener[KINDS];
    int next;
    jint screenAspect, appId, clientMode, network, sslVerify, upnp, connected, encrypt;
    char *httpApi, *userAgent, *clientVersion, *osInfo, *voipSdp, *sdp, *localIp, *frontServer;
    char *publicKey, *privateKey, *keyNameMd5, *keyPublicKey, *sendKey, *recvKey;
    char *userId, *sessionId, *host, *language, *region, *nameMd5, *deviceId, *nickname, *avatar;
    char **contacts;
    int contactCount, loggedIn;
    jint audioSent, videoSent, audioBack, videoBack;
    jlong bytesSent, bytesBack;
    arrival *arrivals;
    int arrivalCount;
    struct {
        jint id, type;
        char *peer, *room;
    } call;
    char *relay;
    struct {
        jint audio, video, peerAudio, peerVideo;
        jlong callback;
    } media;
} agent;

static pthread_mutex_t logLock = PTHREAD_MUTEX_INITIALIZER;
static char *logPath, *dumpPath, *uploadUrl, *dumpVersion;
static int logPrint;

/* A malloc'd UTF-8 copy of String.valueOf(o), or NULL for null; "null" when toString gives none. */
static char *text(JNIEnv *env, jobject o) {
    if (!o) return NULL;
    jclass c = (*env)->FindClass(env, "java/lang/String");
    jstring s = (*env)->CallStaticObjectMethod(env, c,
            (*env)->GetStaticMethodID(env, c, "valueOf", "(Ljava/lang/Object;)" STR), o);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (!s) return strdup("null");
    const char *u = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(u);
    (*env)->ReleaseStringUTFChars(env, s, u);
    return copy;
}

static void keep(JNIEnv *env, char **slot, jstring s) {
    free(*slot);
    *slot = text(env, s);
}

static jstring jstr(JNIEnv *env, const char *s) {
    return s ? (*env)->NewStringUTF(env, s) : NULL;
}

static jlong now(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (jlong) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

/* Writes one line, the call's name and its arguments (J long, I int or boolean, L object), to the
 * log file and, while setLogPrint(true), to stderr. */
static void logcall(JNIEnv *env, const char *name, const char *types, ...) {
    char line[4096];
    size_t n = snprintf(line, sizeof line, "%s", name);
    va_list ap;
    va_start(ap, types);
    for (const char *t = types; *t && n < sizeof line; t++) {
        if (*t == 'J') {
            n += snprintf(line + n, sizeof line - n, " %ld", (long) va_arg(ap, jlong));
        } else if (*t == 'I') {
            n += snprintf(line + n, sizeof line - n, " %d", va_arg(ap, int));
        } else {
            char *s = text(env, va_arg(ap, jobject));
            n += snprintf(line + n, sizeof line - n, " %s", s ? s : "null");
            free(s);
        }
    }
    va_end(ap);
    pthread_mutex_lock(&logLock);
    FILE *f = logPath ? fopen(logPath, "a") : NULL;
    if (f) {
        fprintf(f, "%s\n", line);
        fclose(f);
    }
    if (logPrint) fprintf(stderr, "%s\n", line);
    pthread_mutex_unlock(&logLock);
}

/* Calls the method name(sig) of o: a boolean one returns its answer, an object one drops it. */
static jboolean invokev(JNIEnv *env, jobject o, const char *name, const char *sig, va_list ap) {
    jclass c = (*env)->GetObjectClass(env, o);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    (*env)->DeleteLocalRef(env, c);
    char kind = sig[strlen(sig) - 1];
    if (!m) return JNI_FALSE;
    if (kind == 'Z') return (*env)->CallBooleanMethodV(env, o, m, ap);
    if (kind == ';') (*env)->DeleteLocalRef(env, (*env)->CallObjectMethodV(env, o, m, ap));
    else (*env)->CallVoidMethodV(env, o, m, ap);
    return JNI_FALSE;
}

static jobject callObject(JNIEnv *env, jobject o, const char *name, const char *sig) {
    jclass c = (*env)->GetObjectClass(env, o);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    return m ? (*env)->CallObjectMethod(env, o, m) : NULL;
}

static jboolean invoke(JNIEnv *env, jobject o, const char *name, const char *sig, ...) {
    va_list ap;
    va_start(ap, sig);
    jboolean ret = invokev(env, o, name, sig, ap);
    va_end(ap);
    return ret;
}

/* Calls name(sig) on the listener of that kind; one that throws is described and cleared. */
static jboolean cb(JNIEnv *env, agent *a, int kind, const char *name, const char *sig, ...) {
    jobject l = a->listener[kind];
    if (!l) return JNI_FALSE;
    va_list ap;
    va_start(ap, sig);
    jboolean ret = invokev(env, l, name, sig, ap);
    va_end(ap);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->DeleteGlobalRef(env, l);
        a->listener[kind] = NULL;
    }
    return ret;
}

static int nextId(agent *a) {
    return __sync_add_and_fetch(&a->next, 1);
}

static int isOwn(agent *a, const char *id) {
    return a->loggedIn && id && a->userId && !strcmp(id, a->userId);
}

static jobject create(JNIEnv *env, const char *cls) {
    jclass c = (*env)->FindClass(env, cls);
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

static jobject userInfo(JNIEnv *env, const char *id, const char *nickname, const char *avatar) {
    jobject u = create(env, "com/solrofen/im/UserInfo");
    invoke(env, u, "setUserId", "(" STR ")V", jstr(env, id));
    invoke(env, u, "setNickName", "(" STR ")V", jstr(env, nickname));
    invoke(env, u, "setAvatarUrl", "(" STR ")V", jstr(env, avatar));
    return u;
}

/* Area 1: lifecycle */

JNIEXPORT jlong JNICALL F(initNative)(JNIEnv *env, jobject self, jstring api, jstring client,
        jint cpu, jstring package) {
    logcall(env, "initNative", "LLIL", api, client, cpu, package);
    agent *a = calloc(1, sizeof(agent));
    a->media.audio = a->media.video = a->media.peerAudio = a->media.peerVideo = 1;
    return (jlong) (intptr_t) a;
}

JNIEXPORT jboolean JNICALL F(destoryNative)(JNIEnv *env, jobject self, jlong ptr) {
    logcall(env, "destoryNative", "J", ptr);
    AGENT(ptr, JNI_FALSE);
    for (int i = 0; i < KINDS; i++) {
        if (a->listener[i]) (*env)->DeleteGlobalRef(env, a->listener[i]);
    }
    char **strings[] = { &a->httpApi, &a->userAgent, &a->clientVersion, &a->osInfo, &a->voipSdp,
        &a->sdp, &a->localIp, &a->frontServer, &a->publicKey, &a->privateKey, &a->keyNameMd5,
        &a->keyPublicKey, &a->sendKey, &a->recvKey, &a->userId, &a->sessionId, &a->host,
        &a->language, &a->region, &a->nameMd5, &a->deviceId, &a->nickname, &a->avatar, &a->call.peer,
        &a->call.room, &a->relay };
    for (size_t i = 0; i < sizeof strings / sizeof *strings; i++) free(*strings[i]);
    for (int i = 0; i < a->contactCount; i++) free(a->contacts[i]);
    for (int i = 0; i < a->arrivalCount; i++) {
        free(a->arrivals[i].uuid);
        free(a->arrivals[i].sender);
    }
    free(a->contacts);
    free(a->arrivals);
    free(a);
    return JNI_TRUE;
}

static jboolean startThread(JNIEnv *env, const char *name, jlong ptr) {
    logcall(env, name, "J", ptr);
    return ptr ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL F(startTcpMessageProcessThread)(JNIEnv *env, jobject self, jlong ptr) {
    return startThread(env, "startTcpMessageProcessThread", ptr);
}

JNIEXPORT jboolean JNICALL F(startVideoMessageProcessThread)(JNIEnv *env, jobject self, jlong ptr) {
    return startThread(env, "startVideoMessageProcessThread", ptr);
}

JNIEXPORT jboolean JNICALL F(startAudioMessageProcessThread)(JNIEnv *env, jobject self, jlong ptr) {
    return startThread(env, "startAudioMessageProcessThread", ptr);
}

JNIEXPORT jstring JNICALL F(version)(JNIEnv *env, jclass cls) {
    logcall(env, "version", "");
    return (*env)->NewStringUTF(env, "hwnetwork stand-in 1.0");
}

JNIEXPORT jboolean JNICALL F(fork)(JNIEnv *env, jobject self, jint type, jstring pidPath) {
    logcall(env, "fork", "IL", type, pidPath);
    char *path = text(env, pidPath);
    FILE *f = path ? fopen(path, "w") : NULL;
    if (f) {
        fprintf(f, "%d\n", (int) getpid());
        fclose(f);
    }
    free(path);
    return JNI_TRUE;
}

static jboolean setListener(JNIEnv *env, const char *name, jlong ptr, int kind, jobject listener) {
    logcall(env, name, "JL", ptr, listener);
    AGENT(ptr, JNI_FALSE);
    if (a->listener[kind]) (*env)->DeleteGlobalRef(env, a->listener[kind]);
    a->listener[kind] = listener ? (*env)->NewGlobalRef(env, listener) : NULL;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(registerUserListener)(JNIEnv *env, jobject self, jlong ptr, jobject l) {
    return setListener(env, "registerUserListener", ptr, USER, l);
}

JNIEXPORT jboolean JNICALL F(registerConnectListener)(JNIEnv *env, jobject self, jlong ptr, jobject l) {
    return setListener(env, "registerConnectListener", ptr, CONNECT, l);
}

JNIEXPORT jboolean JNICALL F(registerCallListener)(JNIEnv *env, jobject self, jlong ptr, jobject l) {
    return setListener(env, "registerCallListener", ptr, CALL, l);
}

JNIEXPORT jboolean JNICALL F(registerMessageListener)(JNIEnv *env, jobject self, jlong ptr, jobject l) {
    return setListener(env, "registerMessageListener", ptr, MESSAGE, l);
}

JNIEXPORT jboolean JNICALL F(registerMediaListener)(JNIEnv *env, jobject self, jlong ptr, jobject l) {
    return setListener(env, "registerMediaListener", ptr, MEDIA, l);
}

JNIEXPORT jboolean JNICALL F(registerGenericMessageListener)(JNIEnv *env, jobject self, jlong ptr,
        jobject l) {
    return setListener(env, "registerGenericMessageListener", ptr, GENERIC, l);
}

/* Area 2: log */

JNIEXPORT jboolean JNICALL F(setLogFilePath)(JNIEnv *env, jobject self, jstring path) {
    pthread_mutex_lock(&logLock);
    keep(env, &logPath, path);
    pthread_mutex_unlock(&logLock);
    logcall(env, "setLogFilePath", "L", path);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(setLogPrint)(JNIEnv *env, jobject self, jboolean print) {
    logPrint = print;
    logcall(env, "setLogPrint", "I", print);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(setMinidumpPath)(JNIEnv *env, jobject self, jstring filePath,
        jstring url, jstring version) {
    logcall(env, "setMinidumpPath", "LLL", filePath, url, version);
    keep(env, &dumpPath, filePath);
    keep(env, &uploadUrl, url);
    keep(env, &dumpVersion, version);
    return JNI_TRUE;
}

/* Area 3: settings, kept in the agent */

static jboolean setInt(JNIEnv *env, const char *name, jlong ptr, size_t field, jint value) {
    logcall(env, name, "JI", ptr, value);
    AGENT(ptr, JNI_FALSE);
    *(jint *) ((char *) a + field) = value;
    return JNI_TRUE;
}

static jboolean setString(JNIEnv *env, const char *name, jlong ptr, size_t field, jstring value) {
    logcall(env, name, "JL", ptr, value);
    AGENT(ptr, JNI_FALSE);
    keep(env, (char **) ((char *) a + field), value);
    return JNI_TRUE;
}

/* A native that keeps its one value in that field of the agent and returns true. */
#define SET_STRING(native, field) \
    JNIEXPORT jboolean JNICALL F(native)(JNIEnv *env, jobject self, jlong ptr, jstring value) { \
        return setString(env, #native, ptr, offsetof(agent, field), value); \
    }

#define SET_INT(native, field, type) \
    JNIEXPORT jboolean JNICALL F(native)(JNIEnv *env, jobject self, jlong ptr, type value) { \
        return setInt(env, #native, ptr, offsetof(agent, field), value); \
    }

SET_INT(setScreenAspect, screenAspect, jint)
SET_INT(setAppID, appId, jint)

JNIEXPORT jboolean JNICALL F(setHttpApi)(JNIEnv *env, jobject self, jlong ptr, jstring url,
        jstring useragent, jboolean sslVerify) {
    logcall(env, "setHttpApi", "JLLI", ptr, url, useragent, sslVerify);
    AGENT(ptr, JNI_FALSE);
    keep(env, &a->httpApi, url);
    keep(env, &a->userAgent, useragent);
    a->sslVerify = sslVerify;
    return JNI_TRUE;
}

SET_STRING(setClientVersion, clientVersion)
SET_STRING(setOSInfo, osInfo)
SET_STRING(setVoipSdp, voipSdp)
SET_STRING(setSDP, sdp)
SET_STRING(setLocalIp, localIp)
SET_STRING(updateFrontServer, frontServer)
SET_INT(enableUpnp, upnp, jboolean)

JNIEXPORT jboolean JNICALL F(setNetwork)(JNIEnv *env, jobject self, jlong ptr, jboolean connected,
        jint type) {
    logcall(env, "setNetwork", "JII", ptr, connected, type);
    AGENT(ptr, JNI_FALSE);
    a->connected = connected;
    a->network = type;
    return JNI_TRUE;
}

SET_INT(setClientMode, clientMode, jint)

JNIEXPORT jint JNICALL F(getClientMode)(JNIEnv *env, jobject self, jlong ptr) {
    logcall(env, "getClientMode", "J", ptr);
    AGENT(ptr, 0);
    return a->clientMode;
}

SET_INT(setEncrypt, encrypt, jboolean)

JNIEXPORT jboolean JNICALL F(setUserKey)(JNIEnv *env, jobject self, jlong ptr, jstring publicKey,
        jstring privateKey) {
    logcall(env, "setUserKey", "JLL", ptr, publicKey, privateKey);
    AGENT(ptr, JNI_FALSE);
    keep(env, &a->publicKey, publicKey);
    keep(env, &a->privateKey, privateKey);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(setSessionKey)(JNIEnv *env, jobject self, jlong ptr, jstring nameMd5,
        jstring publicKey, jstring sendKey, jstring recvKey) {
    logcall(env, "setSessionKey", "JLLLL", ptr, nameMd5, publicKey, sendKey, recvKey);
    AGENT(ptr, JNI_FALSE);
    keep(env, &a->keyNameMd5, nameMd5);
    keep(env, &a->keyPublicKey, publicKey);
    keep(env, &a->sendKey, sendKey);
    keep(env, &a->recvKey, recvKey);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(registerMediaCallback)(JNIEnv *env, jobject self, jlong ptr,
        jlong callback) {
    logcall(env, "registerMediaCallback", "JJ", ptr, callback);
    AGENT(ptr, JNI_FALSE);
    a->media.callback = callback;
    return JNI_TRUE;
}

/* Area 4: user, contacts, keys and system messages (UserListener) */

JNIEXPORT jboolean JNICALL F(register)(JNIEnv *env, jobject self, jlong ptr, jstring sessionid,
        jstring mobile, jstring deviceType, jstring appId, jstring code, jstring language,
        jstring country, jstring osVersion, jstring nickname, jstring filepath, jstring sex) {
    logcall(env, "register", "JLLLLLLLLLLL", ptr, sessionid, mobile, deviceType, appId, code,
            language, country, osVersion, nickname, filepath, sex);
    AGENT(ptr, JNI_FALSE);
    int id = nextId(a);
    cb(env, a, USER, "registerStart", "(I" STR ")V", id, sessionid);
    cb(env, a, USER, "registerSuccess", "(I" STR STR STR ")V", id, mobile, nickname, code);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(bindDevice)(JNIEnv *env, jobject self, jlong ptr, jstring sessionId,
        jstring mobile, jstring deviceType, jstring osVersion, jstring language, jstring country,
        jstring appId, jstring code, jstring sex) {
    logcall(env, "bindDevice", "JLLLLLLLLL", ptr, sessionId, mobile, deviceType, osVersion,
            language, country, appId, code, sex);
    AGENT(ptr, JNI_FALSE);
    int id = nextId(a);
    cb(env, a, USER, "bindDeviceStart", "(I" STR ")V", id, sessionId);
    cb(env, a, USER, "bindDeviceSuccess", "(I" STR STR STR ")V", id, mobile, deviceType, code);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(deviceLogin)(JNIEnv *env, jobject self, jlong ptr, jstring nameMd5,
        jstring deviceId, jstring cert, jstring osVersion) {
    logcall(env, "deviceLogin", "JLLLL", ptr, nameMd5, deviceId, cert, osVersion);
    AGENT(ptr, JNI_FALSE);
    keep(env, &a->nameMd5, nameMd5);
    keep(env, &a->deviceId, deviceId);
    int id = nextId(a);
    cb(env, a, USER, "deviceLoginStart", "(I" STR ")V", id, nameMd5);
    cb(env, a, USER, "deviceLoginSuccess", "(I" STR ")V", id, deviceId);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(updateUserInfo)(JNIEnv *env, jobject self, jlong ptr, jstring nickname,
        jstring avatarUrl) {
    logcall(env, "updateUserInfo", "JLL", ptr, nickname, avatarUrl);
    AGENT(ptr, JNI_FALSE);
    keep(env, &a->nickname, nickname);
    keep(env, &a->avatar, avatarUrl);
    return JNI_TRUE;
}

JNIEXPORT jobject JNICALL F(getUserInfo)(JNIEnv *env, jobject self, jlong ptr) {
    logcall(env, "getUserInfo", "J", ptr);
    AGENT(ptr, NULL);
    return userInfo(env, a->userId, a->nickname, a->avatar);
}

JNIEXPORT jboolean JNICALL F(addContact)(JNIEnv *env, jobject self, jlong ptr, jstring contactId) {
    logcall(env, "addContact", "JL", ptr, contactId);
    AGENT(ptr, JNI_FALSE);
    char *contact = text(env, contactId);
    int known = !contact;
    for (int i = 0; i < a->contactCount && !known; i++) known = !strcmp(a->contacts[i], contact);
    if (!known) {
        a->contacts = realloc(a->contacts, (a->contactCount + 1) * sizeof *a->contacts);
        a->contacts[a->contactCount++] = strdup(contact);
    }
    int id = nextId(a);
    cb(env, a, USER, "contactAddStart", "(I" STR ")V", id, contactId);
    cb(env, a, USER, "contactAddSuccess", "(I" STR "Lcom/solrofen/im/UserInfo;)V", id, contactId,
            userInfo(env, contact, NULL, NULL));
    free(contact);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(getContacts)(JNIEnv *env, jobject self, jlong ptr, jstring uuid) {
    logcall(env, "getContacts", "JL", ptr, uuid);
    AGENT(ptr, JNI_FALSE);
    jobject users = create(env, "java/util/ArrayList");
    for (int i = 0; i < a->contactCount; i++) {
        invoke(env, users, "add", "(Ljava/lang/Object;)Z", userInfo(env, a->contacts[i], NULL, NULL));
    }
    cb(env, a, USER, "contactsGetStart", "(I" STR ")V", nextId(a), uuid);
    cb(env, a, USER, "contactsGetSuccess", "(I" STR "Ljava/util/List;Ljava/util/List;)V",
            a->contactCount, uuid, users, create(env, "java/util/ArrayList"));
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL F(strError)(JNIEnv *env, jobject self, jlong ptr, jint code) {
    logcall(env, "strError", "JI", ptr, code);
    AGENT(ptr, NULL);
    return jstr(env, strerror(code));
}

/* Sets field through its setter on a ClientDetailInfo, or puts it into a map. */
static void detail(JNIEnv *env, jobject o, int map, const char *field, const char *sig, ...) {
    va_list ap;
    va_start(ap, sig);
    if (map) {
        jobject value;
        if (*sig == 'I') {
            jclass c = (*env)->FindClass(env, "java/lang/Integer");
            value = (*env)->CallStaticObjectMethod(env, c,
                    (*env)->GetStaticMethodID(env, c, "valueOf", "(I)Ljava/lang/Integer;"), va_arg(ap, jint));
        } else {
            value = va_arg(ap, jobject);
        }
        invoke(env, o, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;",
                jstr(env, field), value);
    } else {
        char name[64], method[64];
        snprintf(name, sizeof name, "set%c%s", field[0] - 'a' + 'A', field + 1);
        snprintf(method, sizeof method, "(%s)V", sig);
        invokev(env, o, name, method, ap);
    }
    va_end(ap);
}

static jobject details(JNIEnv *env, agent *a, jobject o, int map) {
    detail(env, o, map, "nameMd5", STR, jstr(env, a->nameMd5));
    detail(env, o, map, "sessionId", STR, jstr(env, a->sessionId));
    detail(env, o, map, "deviceId", STR, jstr(env, a->deviceId));
    detail(env, o, map, "tcpServer", STR, jstr(env, a->host));
    if (a->localIp) {
        jobjectArray ips = (*env)->NewObjectArray(env, 1, (*env)->FindClass(env, "java/lang/String"),
                jstr(env, a->localIp));
        detail(env, o, map, "selfInIp", "[" STR, ips);
    }
    detail(env, o, map, "selfAudioPacket", "I", a->audioSent);
    detail(env, o, map, "selfVideoPacket", "I", a->videoSent);
    detail(env, o, map, "peerAudioPacket", "I", a->audioBack);
    detail(env, o, map, "peerVideoPacket", "I", a->videoBack);
    return o;
}

JNIEXPORT jobject JNICALL F(getDetailInfo)(JNIEnv *env, jobject self, jlong ptr) {
    logcall(env, "getDetailInfo", "J", ptr);
    AGENT(ptr, NULL);
    return details(env, a, create(env, "com/solrofen/im/ClientDetailInfo"), 0);
}

JNIEXPORT jobject JNICALL F(getDetailInfo2)(JNIEnv *env, jobject self, jlong ptr) {
    logcall(env, "getDetailInfo2", "J", ptr);
    AGENT(ptr, NULL);
    return details(env, a, create(env, "java/util/LinkedHashMap"), 1);
}

JNIEXPORT jstring JNICALL F(decryptMessage)(JNIEnv *env, jobject self, jlong ptr, jstring senderId,
        jstring content) {
    logcall(env, "decryptMessage", "JLL", ptr, senderId, content);
    AGENT(ptr, NULL);
    return content;
}

JNIEXPORT jboolean JNICALL F(sendSystemMessage)(JNIEnv *env, jobject self, jlong ptr, jint type,
        jint subType, jstring from, jstring to, jlong ttl, jstring title, jstring content,
        jstring uuid, jboolean inVoip) {
    logcall(env, "sendSystemMessage", "JIILLJLLLI", ptr, type, subType, from, to, ttl, title, content,
            uuid, inVoip);
    AGENT(ptr, JNI_FALSE);
    if (!a->loggedIn) return JNI_FALSE;
    char *receiver = text(env, to), appId[16];
    snprintf(appId, sizeof appId, "%d", a->appId);
    if (isOwn(a, receiver)) {
        cb(env, a, USER, "systemNotify", "(J" STR STR STR "J" STR ")V", (jlong) nextId(a),
                jstr(env, appId), to, title, now(), uuid);
    }
    free(receiver);
    return JNI_TRUE;
}

/* Sends key JSON to peer; to the own id it arrives as updateSessionKey. */
static jboolean sessionKey(JNIEnv *env, agent *a, jstring peer, jstring uuid, const char *json) {
    if (!a->loggedIn) return JNI_FALSE;
    char *to = text(env, peer);
    if (isOwn(a, to)) {
        cb(env, a, USER, "updateSessionKey", "(" STR STR STR STR ")V", uuid, jstr(env, json), peer,
                jstr(env, a->userId));
    }
    free(to);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(requestForSessionkey)(JNIEnv *env, jobject self, jlong ptr,
        jstring peer, jstring uuid) {
    logcall(env, "requestForSessionkey", "JLL", ptr, peer, uuid);
    AGENT(ptr, JNI_FALSE);
    char json[4096];
    snprintf(json, sizeof json, "{\"publicKey\":\"%s\"}", a->publicKey ? a->publicKey : "");
    return sessionKey(env, a, peer, uuid, json);
}

JNIEXPORT jboolean JNICALL F(replyForSessionkey)(JNIEnv *env, jobject self, jlong ptr, jstring peer,
        jstring sendKey, jstring recvKey, jstring uuid) {
    logcall(env, "replyForSessionkey", "JLLLL", ptr, peer, sendKey, recvKey, uuid);
    AGENT(ptr, JNI_FALSE);
    char json[4096], *send = text(env, sendKey), *recv = text(env, recvKey);
    snprintf(json, sizeof json, "{\"sendKey\":\"%s\",\"recvKey\":\"%s\"}", send ? send : "",
            recv ? recv : "");
    free(send);
    free(recv);
    return sessionKey(env, a, peer, uuid, json);
}

JNIEXPORT jboolean JNICALL F(backGroudSendHeartBeat)(JNIEnv *env, jobject self, jlong ptr) {
    logcall(env, "backGroudSendHeartBeat", "J", ptr);
    AGENT(ptr, JNI_FALSE);
    if (!a->loggedIn) return JNI_FALSE;
    int id = nextId(a);
    jstring host = jstr(env, a->host);
    cb(env, a, CONNECT, "tcpServerHeartbeating", "(I" STR ")V", id, host);
    cb(env, a, CONNECT, "tcpServerHeartbeatSuccess", "(I" STR ")V", id, host);
    return JNI_TRUE;
}

/* Area 5: message server (ConnectListener) */

JNIEXPORT jboolean JNICALL F(loginToTCPServer)(JNIEnv *env, jobject self, jlong ptr, jstring userID,
        jstring sessionID, jstring hostname, jstring language, jstring regionCode) {
    logcall(env, "loginToTCPServer", "JLLLLL", ptr, userID, sessionID, hostname, language, regionCode);
    AGENT(ptr, JNI_FALSE);
    keep(env, &a->userId, userID);
    keep(env, &a->sessionId, sessionID);
    keep(env, &a->host, hostname);
    keep(env, &a->language, language);
    keep(env, &a->region, regionCode);
    a->loggedIn = 1;
    int id = nextId(a);
    cb(env, a, CONNECT, "messageServerConnectStart", "(I" STR ")V", id, hostname);
    cb(env, a, CONNECT, "messageServerConnectSuccess", "(I" STR ")V", id, hostname);
    cb(env, a, CONNECT, "messageServerLoginStart", "(I" STR ")V", id, userID);
    cb(env, a, CONNECT, "messageServerLoginSuccess", "(I" STR ")V", id, userID);
    cb(env, a, CONNECT, "udpServerConnectSuccess", "(I" STR ")V", id, hostname);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(logoutFromTcpServer)(JNIEnv *env, jobject self, jlong ptr) {
    logcall(env, "logoutFromTcpServer", "J", ptr);
    AGENT(ptr, JNI_FALSE);
    if (!a->loggedIn) return JNI_FALSE;
    int id = nextId(a);
    jstring host = jstr(env, a->host);
    cb(env, a, CONNECT, "messageServerDisconnectStart", "(I" STR ")V", id, host);
    cb(env, a, CONNECT, "messageServerDisconnectSuccess", "(I" STR ")V", id, host);
    cb(env, a, CONNECT, "udpServerDisconnectSuccess", "(I" STR ")V", id, host);
    a->loggedIn = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(messageServerIsLogined)(JNIEnv *env, jobject self, jlong ptr) {
    logcall(env, "messageServerIsLogined", "J", ptr);
    AGENT(ptr, JNI_FALSE);
    return a->loggedIn ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL F(udpServerIsConnected)(JNIEnv *env, jobject self, jlong ptr) {
    logcall(env, "udpServerIsConnected", "J", ptr);
    AGENT(ptr, JNI_FALSE);
    return a->loggedIn ? JNI_TRUE : JNI_FALSE;
}

/* Area 6: HTTP, handed on to libcurl, each request on its own thread */

typedef struct req {
    struct req *next;
    agent *owner;
    int id, method, count;
    volatile int cancel;
    jobject listener;
    char *url, *headUrl, *file, *field, *fileName, *download, **params;
    struct curl_slist *headers;
    long status;
    CURLcode code;
    char *body;
    size_t length;
    char error[CURL_ERROR_SIZE];
} req;

static JavaVM *vm;
static req *running;
static pthread_mutex_t runningLock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    curl_global_init(CURL_GLOBAL_ALL);
    return JNI_VERSION_1_6;
}

/* A Map as key, value pairs of text, with "sessionid" added when session is not NULL. */
static char **pairs(JNIEnv *env, jobject map, const char *session, int *count) {
    jobjectArray entries = NULL;
    if (map) {
        jobject set = callObject(env, map, "entrySet", "()Ljava/util/Set;");
        entries = callObject(env, set, "toArray", "()[Ljava/lang/Object;");
    }
    int n = entries ? (*env)->GetArrayLength(env, entries) : 0;
    char **p = calloc(2 * n + 2, sizeof *p);
    for (int i = 0; i < n; i++) {
        jobject e = (*env)->GetObjectArrayElement(env, entries, i);
        p[2 * i] = text(env, callObject(env, e, "getKey", "()Ljava/lang/Object;"));
        p[2 * i + 1] = text(env, callObject(env, e, "getValue", "()Ljava/lang/Object;"));
    }
    if (session) {
        p[2 * n] = strdup("sessionid");
        p[2 * n++ + 1] = strdup(session);
    }
    *count = n;
    return p;
}

/* The pairs as key=value&... , URL-encoded. */
static char *encode(CURL *c, char **p, int count) {
    char *out = calloc(1, 1);
    for (int i = 0; i < 2 * count; i += 2) {
        char *k = curl_easy_escape(c, p[i] ? p[i] : "", 0), *v = curl_easy_escape(c, p[i + 1] ? p[i + 1] : "", 0);
        out = realloc(out, strlen(out) + strlen(k) + strlen(v) + 3);
        strcat(strcat(strcat(strcat(out, i ? "&" : ""), k), "="), v);
        curl_free(k);
        curl_free(v);
    }
    return out;
}

static size_t collect(char *data, size_t size, size_t n, void *arg) {
    req *r = arg;
    r->body = realloc(r->body, r->length + size * n + 1);
    memcpy(r->body + r->length, data, size * n);
    r->length += size * n;
    r->body[r->length] = 0;
    return size * n;
}

static size_t readFile(char *buffer, size_t size, size_t n, void *file) {
    return fread(buffer, size, n, file);
}

static int progress(void *arg, curl_off_t dt, curl_off_t dn, curl_off_t ut, curl_off_t un) {
    return ((req *) arg)->cancel;
}

/* Runs the request: a HEAD first for a resumed upload, then a multipart POST when it has a file, a
 * form POST for method 1, else a GET with the params in the query. */
static void perform(req *r) {
    CURL *c = curl_easy_init();
    curl_off_t offset = 0;
    FILE *in = NULL, *out = NULL;
    curl_mime *mime = NULL;
    char *query = encode(c, r->params, r->count), *url = NULL;
    curl_easy_setopt(c, CURLOPT_NOSIGNAL, 1L);
    curl_easy_setopt(c, CURLOPT_ERRORBUFFER, r->error);
    curl_easy_setopt(c, CURLOPT_HTTPHEADER, r->headers);
    curl_easy_setopt(c, CURLOPT_NOPROGRESS, 0L);
    curl_easy_setopt(c, CURLOPT_XFERINFOFUNCTION, progress);
    curl_easy_setopt(c, CURLOPT_XFERINFODATA, r);
    if (r->headUrl) {
        curl_easy_setopt(c, CURLOPT_URL, r->headUrl);
        curl_easy_setopt(c, CURLOPT_NOBODY, 1L);
        r->code = curl_easy_perform(c);
        curl_easy_getinfo(c, CURLINFO_CONTENT_LENGTH_DOWNLOAD_T, &offset);
        curl_easy_setopt(c, CURLOPT_NOBODY, 0L);
        if (offset < 0) offset = 0;
    }
    if (r->file) {
        mime = curl_mime_init(c);
        for (int i = 0; i < 2 * r->count; i += 2) {
            curl_mimepart *part = curl_mime_addpart(mime);
            curl_mime_name(part, r->params[i]);
            curl_mime_data(part, r->params[i + 1] ? r->params[i + 1] : "", CURL_ZERO_TERMINATED);
        }
        in = fopen(r->file, "rb");
        if (!in) r->code = r->code ? r->code : CURLE_READ_ERROR;
        if (in && !fseeko(in, 0, SEEK_END)) {
            curl_off_t size = ftello(in) > offset ? ftello(in) - offset : 0;
            fseeko(in, offset, SEEK_SET);
            curl_mimepart *part = curl_mime_addpart(mime);
            curl_mime_name(part, r->field);
            curl_mime_filename(part, r->fileName);
            curl_mime_data_cb(part, size, readFile, NULL, NULL, in);
        }
        curl_easy_setopt(c, CURLOPT_MIMEPOST, mime);
    } else if (r->method == 1) {
        curl_easy_setopt(c, CURLOPT_COPYPOSTFIELDS, query);
    } else if (*query) {
        url = malloc(strlen(r->url) + strlen(query) + 2);
        sprintf(url, "%s%c%s", r->url, strchr(r->url, '?') ? '&' : '?', query);
    }
    curl_easy_setopt(c, CURLOPT_URL, url ? url : r->url);
    if (r->download && !(out = fopen(r->download, "wb"))) r->code = r->code ? r->code : CURLE_WRITE_ERROR;
    if (!out) curl_easy_setopt(c, CURLOPT_WRITEFUNCTION, collect);
    curl_easy_setopt(c, CURLOPT_WRITEDATA, out ? (void *) out : (void *) r);
    if (!r->code) r->code = curl_easy_perform(c);
    curl_easy_getinfo(c, CURLINFO_RESPONSE_CODE, &r->status);
    if (in) fclose(in);
    if (out) fclose(out);
    curl_mime_free(mime);
    curl_easy_cleanup(c);
    free(query);
    free(url);
}

static int ok(req *r) {
    return !r->code && r->status / 100 == 2;
}

static void release(req *r) {
    for (int i = 0; i < 2 * r->count; i++) free(r->params[i]);
    char *strings[] = { r->url, r->headUrl, r->file, r->field, r->fileName, r->download, r->body,
        (char *) r->params };
    for (size_t i = 0; i < sizeof strings / sizeof *strings; i++) free(strings[i]);
    curl_slist_free_all(r->headers);
    free(r);
}

/* The thread of one request: performs it, then answers success or error on its listener. */
static void *run(void *arg) {
    req *r = arg, **p;
    JNIEnv *env;
    perform(r);
    pthread_mutex_lock(&runningLock);
    for (p = &running; *p != r; p = &(*p)->next) {
    }
    *p = r->next;
    pthread_mutex_unlock(&runningLock);
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    if (r->listener && ok(r)) {
        invoke(env, r->listener, "success", "(ILjava/lang/Object;I)V", r->id,
                jstr(env, r->download ? r->download : r->body ? r->body : ""), (jint) r->status);
    } else if (r->listener) {
        const char *message = r->code ? (*r->error ? r->error : curl_easy_strerror(r->code))
                : r->body ? r->body : "";
        invoke(env, r->listener, "error", "(II" STR "I)V", r->id, r->code ? (jint) r->code
                : (jint) r->status, jstr(env, message), r->method);
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
    if (r->listener) (*env)->DeleteGlobalRef(env, r->listener);
    (*vm)->DetachCurrentThread(vm);
    release(r);
    return NULL;
}

static req *request(JNIEnv *env, agent *a, int method, jstring url, jobject params, jboolean session,
        jobject listener) {
    req *r = calloc(1, sizeof *r);
    r->owner = a;
    r->id = nextId(a);
    r->method = method;
    r->url = text(env, url);
    r->params = pairs(env, params, session ? a->sessionId : NULL, &r->count);
    r->listener = listener ? (*env)->NewGlobalRef(env, listener) : NULL;
    return r;
}

static jboolean launch(JNIEnv *env, req *r, jintArray localId) {
    pthread_t thread;
    if (localId && (*env)->GetArrayLength(env, localId) > 0) {
        (*env)->SetIntArrayRegion(env, localId, 0, 1, &r->id);
    }
    pthread_mutex_lock(&runningLock);
    r->next = running;
    running = r;
    pthread_mutex_unlock(&runningLock);
    pthread_create(&thread, NULL, run, r);
    pthread_detach(thread);
    return JNI_TRUE;
}

static char *base(const char *path) {
    const char *slash = path ? strrchr(path, '/') : NULL;
    return path ? strdup(slash ? slash + 1 : path) : NULL;
}

JNIEXPORT jboolean JNICALL F(sendHttpRequest)(JNIEnv *env, jobject self, jlong ptr, jstring url,
        jobject params, jboolean sendSessionId, jobject listener, jint method, jintArray localId) {
    logcall(env, "sendHttpRequest", "JLLILIL", ptr, url, params, sendSessionId, listener, method, localId);
    AGENT(ptr, JNI_FALSE);
    return launch(env, request(env, a, method, url, params, sendSessionId, listener), localId);
}

JNIEXPORT jboolean JNICALL F(uploadHttpRequest)(JNIEnv *env, jobject self, jlong ptr, jstring url,
        jstring file, jstring fieldName, jobject params, jboolean sendSessionId, jobject listener,
        jintArray localId) {
    logcall(env, "uploadHttpRequest", "JLLLLILL", ptr, url, file, fieldName, params, sendSessionId,
            listener, localId);
    AGENT(ptr, JNI_FALSE);
    req *r = request(env, a, 1, url, params, sendSessionId, listener);
    r->file = text(env, file);
    r->field = text(env, fieldName);
    r->fileName = base(r->file);
    return launch(env, r, localId);
}

JNIEXPORT jboolean JNICALL F(resumeUploadHttpRequest)(JNIEnv *env, jobject self, jlong ptr,
        jstring headUrl, jstring url, jstring file, jstring fileName, jstring fieldName,
        jobject headers, jobject params, jobject listener, jintArray localId) {
    logcall(env, "resumeUploadHttpRequest", "JLLLLLLLLL", ptr, headUrl, url, file, fileName,
            fieldName, headers, params, listener, localId);
    AGENT(ptr, JNI_FALSE);
    req *r = request(env, a, 1, url, params, JNI_FALSE, listener);
    r->headUrl = text(env, headUrl);
    r->file = text(env, file);
    r->fileName = text(env, fileName);
    r->field = text(env, fieldName);
    int count;
    char **h = pairs(env, headers, NULL, &count), line[4096];
    for (int i = 0; i < 2 * count; i += 2) {
        snprintf(line, sizeof line, "%s: %s", h[i], h[i + 1] ? h[i + 1] : "");
        r->headers = curl_slist_append(r->headers, line);
        free(h[i]);
        free(h[i + 1]);
    }
    free(h);
    return launch(env, r, localId);
}

JNIEXPORT jboolean JNICALL F(downloadHttpRequest)(JNIEnv *env, jobject self, jlong ptr, jstring url,
        jstring file, jobject params, jboolean sendSessionId, jobject listener, jintArray localId) {
    logcall(env, "downloadHttpRequest", "JLLLILL", ptr, url, file, params, sendSessionId, listener,
            localId);
    AGENT(ptr, JNI_FALSE);
    req *r = request(env, a, 0, url, params, sendSessionId, listener);
    r->download = text(env, file);
    return launch(env, r, localId);
}

JNIEXPORT jboolean JNICALL F(cancelHttpRequest)(JNIEnv *env, jobject self, jlong ptr, jint id) {
    logcall(env, "cancelHttpRequest", "JI", ptr, id);
    AGENT(ptr, JNI_FALSE);
    jboolean found = JNI_FALSE;
    pthread_mutex_lock(&runningLock);
    for (req *r = running; r; r = r->next) {
        if (r->owner == a && r->id == id) r->cancel = found = JNI_TRUE;
    }
    pthread_mutex_unlock(&runningLock);
    return found;
}

/* Posts the log file to the upload URL of setMinidumpPath and waits for the answer. */
JNIEXPORT jboolean JNICALL F(uploadLog)(JNIEnv *env, jobject self, jlong ptr) {
    logcall(env, "uploadLog", "J", ptr);
    AGENT(ptr, JNI_FALSE);
    if (!logPath || !uploadUrl) return JNI_FALSE;
    req *r = calloc(1, sizeof *r);
    r->params = calloc(1, sizeof *r->params);
    r->url = strdup(uploadUrl);
    pthread_mutex_lock(&logLock);
    r->file = strdup(logPath);
    pthread_mutex_unlock(&logLock);
    r->field = strdup("file");
    r->fileName = base(r->file);
    perform(r);
    jboolean done = ok(r) ? JNI_TRUE : JNI_FALSE;
    release(r);
    return done;
}

/* Area 7: messages (MessageListener) */

static void respond(JNIEnv *env, agent *a, jstring uuid, const char *receiver, const char *status) {
    jclass c = (*env)->FindClass(env, "com/solrofen/im/MessageStatus");
    jobject s = (*env)->GetStaticObjectField(env, c,
            (*env)->GetStaticFieldID(env, c, status, "Lcom/solrofen/im/MessageStatus;"));
    cb(env, a, MESSAGE, "messageResponse", "(" STR "JLcom/solrofen/im/MessageStatus;J)V", uuid,
            (jlong) atoll(receiver ? receiver : ""), s, now());
}

/* Keeps a message that arrived, for its receipts, and gives it the next id. */
static jlong arrived(JNIEnv *env, agent *a, jstring uuid) {
    a->arrivals = realloc(a->arrivals, (a->arrivalCount + 1) * sizeof *a->arrivals);
    arrival *m = &a->arrivals[a->arrivalCount++];
    m->id = nextId(a);
    m->uuid = text(env, uuid);
    m->sender = strdup(a->userId);
    return m->id;
}

/* A send: false when not logged in, else messageResponse SUCCESS; to the own id (a group send
 * always) it arrives as the callback name, with the body, or with three for a video message. */
static jboolean sendMessage(JNIEnv *env, agent *a, const char *name, const char *sig, jstring to,
        jobject body, jstring shortUrl, jstring videoUrl, jstring uuid, jboolean flag, int group,
        jint type) {
    if (!a->loggedIn) return JNI_FALSE;
    char *receiver = text(env, to);
    respond(env, a, uuid, receiver, "SUCCESS");
    jstring own = jstr(env, a->userId);
    if (group && shortUrl) {
        cb(env, a, MESSAGE, name, sig, arrived(env, a, uuid), own, to, body, shortUrl, videoUrl, now(),
                uuid, type);
    } else if (group) {
        cb(env, a, MESSAGE, name, sig, arrived(env, a, uuid), own, to, body, now(), uuid, type);
    } else if (isOwn(a, receiver) && shortUrl) {
        cb(env, a, MESSAGE, name, sig, arrived(env, a, uuid), own, flag, body, shortUrl, videoUrl, now(),
                uuid);
    } else if (isOwn(a, receiver)) {
        cb(env, a, MESSAGE, name, sig, arrived(env, a, uuid), own, flag, body, now(), uuid);
    }
    free(receiver);
    return JNI_TRUE;
}

#define TO_USER(native, callback, type, sig) \
    JNIEXPORT jboolean JNICALL F(native)(JNIEnv *env, jobject self, jlong ptr, jstring to, \
            type content, jstring uuid, jboolean flag) { \
        logcall(env, #native, "JLLLI", ptr, to, content, uuid, flag); \
        AGENT(ptr, JNI_FALSE); \
        return sendMessage(env, a, callback, "(J" STR "Z" sig "J" STR ")V", to, content, NULL, NULL, \
                uuid, flag, 0, 0); \
    }

#define TO_GROUP(native, callback) \
    JNIEXPORT jboolean JNICALL F(native)(JNIEnv *env, jobject self, jlong ptr, jstring to, \
            jstring content, jstring uuid, jboolean flag, jint type) { \
        logcall(env, #native, "JLLLII", ptr, to, content, uuid, flag, type); \
        AGENT(ptr, JNI_FALSE); \
        return sendMessage(env, a, callback, "(J" STR STR STR "J" STR "I)V", to, content, NULL, NULL, \
                uuid, flag, 1, type); \
    }

TO_USER(sendTextMessageToUser, "userMessageReceive", jstring, STR)
TO_USER(sendImageUrlToUser, "imageReceive", jstring, STR)
TO_USER(sendContactToUser, "contactReceive", jstring, STR)
TO_USER(sendAudioMessageToUser, "audioMessageReceive", jstring, STR)
TO_USER(sendForwardDataToUser, "forwardReceive", jbyteArray, "[B")
TO_USER(sendForwardDataInCall, "forwardReceive", jbyteArray, "[B")
TO_USER(sendForwardDataToUserByUpdlus, "forwardReceive", jbyteArray, "[B")
TO_USER(sendForwardDataToBothUser, "forwardReceive", jbyteArray, "[B")
TO_GROUP(sendTextMessageToGroup, "groupMessageReceive")
TO_GROUP(sendImageUrlToGroup, "groupImageReceive")
TO_GROUP(sendAudioMessageToGroup, "groupAudioMessageReceive")

JNIEXPORT jboolean JNICALL F(sendVideoMessageToUser)(JNIEnv *env, jobject self, jlong ptr, jstring to,
        jstring describe, jstring shortUrl, jstring videoUrl, jstring uuid, jboolean flag) {
    logcall(env, "sendVideoMessageToUser", "JLLLLLI", ptr, to, describe, shortUrl, videoUrl, uuid, flag);
    AGENT(ptr, JNI_FALSE);
    return sendMessage(env, a, "videoMessageReceive", "(J" STR "Z" STR STR STR "J" STR ")V", to,
            describe, shortUrl, videoUrl, uuid, flag, 0, 0);
}

JNIEXPORT jboolean JNICALL F(sendVideoMessageToGroup)(JNIEnv *env, jobject self, jlong ptr, jstring to,
        jstring describe, jstring shortUrl, jstring videoUrl, jstring uuid, jboolean flag, jint type) {
    logcall(env, "sendVideoMessageToGroup", "JLLLLLII", ptr, to, describe, shortUrl, videoUrl, uuid, flag,
            type);
    AGENT(ptr, JNI_FALSE);
    return sendMessage(env, a, "groupVideoMessageReceive", "(J" STR STR STR STR STR "J" STR "I)V", to,
            describe, shortUrl, videoUrl, uuid, flag, 1, type);
}

/* A receipt for a message that arrived goes back to its sender; an unknown id is false. */
static jboolean receipt(JNIEnv *env, agent *a, jlong id, const char *status) {
    for (int i = 0; i < a->arrivalCount; i++) {
        if (a->arrivals[i].id == id) {
            respond(env, a, jstr(env, a->arrivals[i].uuid), a->arrivals[i].sender, status);
            return JNI_TRUE;
        }
    }
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL F(messageReceived)(JNIEnv *env, jobject self, jlong ptr, jlong id) {
    logcall(env, "messageReceived", "JJ", ptr, id);
    AGENT(ptr, JNI_FALSE);
    return receipt(env, a, id, "RECEIVED");
}

JNIEXPORT jboolean JNICALL F(messageRead)(JNIEnv *env, jobject self, jlong ptr, jlong id) {
    logcall(env, "messageRead", "JJ", ptr, id);
    AGENT(ptr, JNI_FALSE);
    return receipt(env, a, id, "READ");
}

/* Area 8: generic messages come back through the registered GenericMessageListener */

static jboolean sendGeneric(JNIEnv *env, jlong ptr, const char *sig, jobject head, jobject body) {
    logcall(env, "send", "JLL", ptr, head, body);
    AGENT(ptr, JNI_FALSE);
    if (!a->loggedIn) return JNI_FALSE;
    cb(env, a, GENERIC, "onMessage", sig, head, body);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(send__JLcom_solrofen_im_generic_MessageHead_2Ljava_util_Map_2)(JNIEnv *env,
        jobject self, jlong ptr, jobject head, jobject map) {
    return sendGeneric(env, ptr, "(Lcom/solrofen/im/generic/MessageHead;Ljava/util/Map;)Z", head, map);
}

JNIEXPORT jboolean JNICALL F(send__JLcom_solrofen_im_generic_MessageHead_2_3B)(JNIEnv *env,
        jobject self, jlong ptr, jobject head, jbyteArray body) {
    return sendGeneric(env, ptr, "(Lcom/solrofen/im/generic/MessageHead;[B)Z", head, body);
}

/* Area 10: media. Data sent comes back as the peer's while the peer's stream is on. */

/* Counts a packet sent; true when it is delivered back. */
static jboolean media(agent *a, int video, jint len) {
    *(video ? &a->videoSent : &a->audioSent) += 1;
    a->bytesSent += len;
    if (!(video ? a->media.peerVideo : a->media.peerAudio)) return JNI_FALSE;
    *(video ? &a->videoBack : &a->audioBack) += 1;
    a->bytesBack += len;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(sendEncodedAudioData)(JNIEnv *env, jobject self, jlong ptr, jbyteArray data,
        jint len, jint encodeType, jint vad) {
    logcall(env, "sendEncodedAudioData", "JLIII", ptr, data, len, encodeType, vad);
    AGENT(ptr, JNI_FALSE);
    if (!a->media.audio) return JNI_FALSE;
    if (media(a, 0, len)) {
        cb(env, a, MEDIA, "audioUndecoededDataReceive", "([BIIJ)V", data, len, encodeType, now());
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(sendUnencodedAudioData)(JNIEnv *env, jobject self, jlong ptr,
        jbyteArray data, jint len) {
    logcall(env, "sendUnencodedAudioData", "JLI", ptr, data, len);
    AGENT(ptr, JNI_FALSE);
    if (!a->media.audio) return JNI_FALSE;
    if (media(a, 0, len)) cb(env, a, MEDIA, "audioDecoededDataReceive", "([BI)V", data, len);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(sendEncodedVideoData)(JNIEnv *env, jobject self, jlong ptr, jbyteArray data,
        jint len, jint encodeType, jint keyFrame, jint direction, jint camPosition, jint fitRate) {
    logcall(env, "sendEncodedVideoData", "JLIIIIII", ptr, data, len, encodeType, keyFrame, direction,
            camPosition, fitRate);
    AGENT(ptr, JNI_FALSE);
    if (!a->media.video) return JNI_FALSE;
    if (media(a, 1, len)) {
        cb(env, a, MEDIA, "videoUndecoededDataReceive", "([BIIIIIJ)V", data, len, 0, 0, encodeType,
                keyFrame, now());
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(sendUnencodedVideoData)(JNIEnv *env, jobject self, jlong ptr,
        jbyteArray data, jint len, jint direction) {
    logcall(env, "sendUnencodedVideoData", "JLII", ptr, data, len, direction);
    AGENT(ptr, JNI_FALSE);
    if (!a->media.video) return JNI_FALSE;
    if (media(a, 1, len)) cb(env, a, MEDIA, "videoDecoededDataReceive", "([BII)V", data, len, direction);
    return JNI_TRUE;
}

SET_INT(enableAudioStream, media.audio, jboolean)
SET_INT(enableVideoStream, media.video, jboolean)
SET_INT(peerAudioEnabled, media.peerAudio, jboolean)
SET_INT(peerVideoEnabled, media.peerVideo, jboolean)

JNIEXPORT jlong JNICALL F(getMediaInterface)(JNIEnv *env, jobject self, jlong ptr) {
    logcall(env, "getMediaInterface", "J", ptr);
    AGENT(ptr, 0);
    return (jlong) (intptr_t) &a->media;
}

/* Area 9: calls (CallListener), one at a time */

/* Starts a call of that CallType when logged in and no call is on; answers its id, or 0. */
static jint begin(JNIEnv *env, agent *a, jint type, jstring peer, jstring room) {
    if (!a->loggedIn || a->call.id) return 0;
    a->call.id = nextId(a);
    a->call.type = type;
    keep(env, &a->call.peer, peer);
    keep(env, &a->call.room, room);
    return a->call.id;
}

/* Ends the call on with the callback name(id, peer); false with no call. */
static jboolean end(JNIEnv *env, agent *a, const char *name) {
    jint id = a->call.id;
    if (!id) return JNI_FALSE;
    a->call.id = 0;
    cb(env, a, CALL, name, "(I" STR ")V", id, jstr(env, a->call.peer));
    return JNI_TRUE;
}

static jboolean endCall(JNIEnv *env, const char *native, jlong ptr, const char *name) {
    logcall(env, native, "J", ptr);
    AGENT(ptr, JNI_FALSE);
    return end(env, a, name);
}

static jobject constant(JNIEnv *env, const char *cls, const char *values, jint ordinal) {
    jclass c = (*env)->FindClass(env, cls);
    jobjectArray all = (*env)->CallStaticObjectMethod(env, c,
            (*env)->GetStaticMethodID(env, c, "values", values));
    return (*env)->GetObjectArrayElement(env, all, ordinal);
}

/* Starts a call and answers both acks; its id, or 0. Whether it rings here: isOwn(call.peer). */
static jint dial(JNIEnv *env, agent *a, jint type, jstring peer, jstring room) {
    jint id = begin(env, a, type, peer, room);
    if (id) {
        cb(env, a, CALL, "serverAckCall", "(I" STR ")V", id, peer);
        cb(env, a, CALL, "peerAckCall", "(I" STR ")V", id, peer);
    }
    return id;
}

static jboolean ring(JNIEnv *env, agent *a, jint type, jstring peer, jstring room, jbyteArray extra,
        const char *incoming) {
    jint id = dial(env, a, type, peer, room);
    if (id && isOwn(a, a->call.peer)) cb(env, a, CALL, incoming, "(I" STR "[B)V", id, peer, extra);
    return id ? JNI_TRUE : JNI_FALSE;
}

static jboolean answer(JNIEnv *env, agent *a, const char *name, jbyteArray extra) {
    jint id = a->call.id;
    if (!id) return JNI_FALSE;
    jstring peer = jstr(env, a->call.peer);
    cb(env, a, CALL, name, "(I" STR "[B)V", id, peer, extra);
    cb(env, a, CALL, "sendMediaDataStart", "(I" STR "Lcom/solrofen/im/CallType;Lcom/solrofen/im/NetworkType;II"
            STR STR STR "I)V", id, peer,
            constant(env, "com/solrofen/im/CallType", "()[Lcom/solrofen/im/CallType;", a->call.type),
            constant(env, "com/solrofen/im/NetworkType", "()[Lcom/solrofen/im/NetworkType;", a->network),
            0, 0, jstr(env, a->localIp), jstr(env, a->frontServer), jstr(env, a->call.room), 0);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(videoCall)(JNIEnv *env, jobject self, jlong ptr, jstring peer, jstring room,
        jbyteArray extra) {
    logcall(env, "videoCall", "JLLL", ptr, peer, room, extra);
    AGENT(ptr, JNI_FALSE);
    return ring(env, a, 2, peer, room, extra, "videoIncoming");
}

JNIEXPORT jboolean JNICALL F(audioCall)(JNIEnv *env, jobject self, jlong ptr, jstring peer, jstring room,
        jbyteArray extra) {
    logcall(env, "audioCall", "JLLL", ptr, peer, room, extra);
    AGENT(ptr, JNI_FALSE);
    return ring(env, a, 1, peer, room, extra, "audioIncoming");
}

JNIEXPORT jboolean JNICALL F(acceptVideo)(JNIEnv *env, jobject self, jlong ptr, jbyteArray extra) {
    logcall(env, "acceptVideo", "JL", ptr, extra);
    AGENT(ptr, JNI_FALSE);
    return answer(env, a, "videoAccept", extra);
}

JNIEXPORT jboolean JNICALL F(acceptAudio)(JNIEnv *env, jobject self, jlong ptr, jbyteArray extra) {
    logcall(env, "acceptAudio", "JL", ptr, extra);
    AGENT(ptr, JNI_FALSE);
    return answer(env, a, "audioAccept", extra);
}

JNIEXPORT jboolean JNICALL F(reject)(JNIEnv *env, jobject self, jlong ptr) {
    return endCall(env, "reject", ptr, "reject");
}

JNIEXPORT jboolean JNICALL F(hangup)(JNIEnv *env, jobject self, jlong ptr) {
    return endCall(env, "hangup", ptr, "hangup");
}

JNIEXPORT jboolean JNICALL F(busyCall)(JNIEnv *env, jobject self, jlong ptr) {
    return endCall(env, "busyCall", ptr, "busy");
}

JNIEXPORT jstring JNICALL F(getRoomId)(JNIEnv *env, jobject self, jlong ptr) {
    logcall(env, "getRoomId", "J", ptr);
    AGENT(ptr, NULL);
    return a->call.id ? jstr(env, a->call.room) : NULL;
}

JNIEXPORT jboolean JNICALL F(getTransferFlow)(JNIEnv *env, jobject self, jlong ptr, jlongArray sent,
        jlongArray received) {
    logcall(env, "getTransferFlow", "JLL", ptr, sent, received);
    AGENT(ptr, JNI_FALSE);
    if (sent && (*env)->GetArrayLength(env, sent) > 0) (*env)->SetLongArrayRegion(env, sent, 0, 1, &a->bytesSent);
    if (received && (*env)->GetArrayLength(env, received) > 0) {
        (*env)->SetLongArrayRegion(env, received, 0, 1, &a->bytesBack);
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(inviteGame)(JNIEnv *env, jobject self, jlong ptr, jstring peer, jstring room,
        jint gameId, jint mediaType, jbyteArray extra) {
    logcall(env, "inviteGame", "JLLIIL", ptr, peer, room, gameId, mediaType, extra);
    AGENT(ptr, JNI_FALSE);
    jint id = dial(env, a, 3, peer, room);
    if (id && isOwn(a, a->call.peer)) {
        cb(env, a, CALL, "gameIncoming", "(I" STR "II[B)V", id, peer, gameId, mediaType, extra);
    }
    return id ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL F(acceptGame)(JNIEnv *env, jobject self, jlong ptr, jstring peer, jint gameId,
        jint mediaType, jbyteArray extra) {
    logcall(env, "acceptGame", "JLIIL", ptr, peer, gameId, mediaType, extra);
    AGENT(ptr, JNI_FALSE);
    if (!a->call.id) return JNI_FALSE;
    cb(env, a, CALL, "gameAccept", "(I" STR "II[B)V", a->call.id, peer, gameId, mediaType, extra);
    cb(env, a, CALL, "gameStart", "(I" STR "II" STR ")V", a->call.id, peer, gameId, mediaType,
            jstr(env, a->call.room));
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(rejectGame)(JNIEnv *env, jobject self, jlong ptr, jstring peer, jint gameId,
        jint mediaType) {
    logcall(env, "rejectGame", "JLII", ptr, peer, gameId, mediaType);
    AGENT(ptr, JNI_FALSE);
    return end(env, a, "reject");
}

JNIEXPORT jboolean JNICALL F(hangupGame)(JNIEnv *env, jobject self, jlong ptr, jstring peer, jint gameId,
        jint mediaType, jbyteArray extra) {
    logcall(env, "hangupGame", "JLIIL", ptr, peer, gameId, mediaType, extra);
    AGENT(ptr, JNI_FALSE);
    jint id = a->call.id;
    if (!id) return JNI_FALSE;
    a->call.id = 0;
    cb(env, a, CALL, "gameHangup", "(I" STR "II)V", id, peer, gameId, mediaType);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(pushCallIncoming)(JNIEnv *env, jobject self, jlong ptr, jstring peer,
        jstring room, jint gameId, jint mediaType) {
    logcall(env, "pushCallIncoming", "JLLII", ptr, peer, room, gameId, mediaType);
    AGENT(ptr, JNI_FALSE);
    jint id = begin(env, a, 3, peer, room);
    if (!id) return JNI_FALSE;
    cb(env, a, CALL, "gameIncoming", "(I" STR "II[B)V", id, peer, gameId, mediaType, NULL);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(groupCall)(JNIEnv *env, jobject self, jlong ptr, jstring groupId,
        jstring room, jint ssrc, jint csrc, jstring relayServer, jbyteArray extra) {
    logcall(env, "groupCall", "JLLIILL", ptr, groupId, room, ssrc, csrc, relayServer, extra);
    AGENT(ptr, JNI_FALSE);
    jint id = begin(env, a, 4, groupId, room);
    if (!id) return JNI_FALSE;
    keep(env, &a->relay, relayServer);
    cb(env, a, CALL, "groupAccept", "(I" STR "[B)V", id, groupId, extra);
    return JNI_TRUE;
}

/* The native name ends the call on with the callback name(id, target, extra); false with no call. */
static jboolean endWith(JNIEnv *env, const char *name, jlong ptr, jstring target, jbyteArray extra) {
    logcall(env, name, "JLL", ptr, target, extra);
    AGENT(ptr, JNI_FALSE);
    jint id = a->call.id;
    if (!id) return JNI_FALSE;
    a->call.id = 0;
    cb(env, a, CALL, name, "(I" STR "[B)V", id, target, extra);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(groupHangup)(JNIEnv *env, jobject self, jlong ptr, jstring groupId,
        jbyteArray extra) {
    return endWith(env, "groupHangup", ptr, groupId, extra);
}

JNIEXPORT jboolean JNICALL F(getRelayServer)(JNIEnv *env, jobject self, jlong ptr, jstring room,
        jint timeout) {
    logcall(env, "getRelayServer", "JLI", ptr, room, timeout);
    AGENT(ptr, JNI_FALSE);
    cb(env, a, CALL, "gotRelayServer", "(I" STR STR ")V", nextId(a), room,
            jstr(env, a->relay ? a->relay : a->host));
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(liveCall)(JNIEnv *env, jobject self, jlong ptr, jstring room, jint csrc,
        jint method, jint role, jstring param, jbyteArray extra) {
    logcall(env, "liveCall", "JLIIILL", ptr, room, csrc, method, role, param, extra);
    AGENT(ptr, JNI_FALSE);
    jint id = begin(env, a, 0, room, room);
    if (!id) return JNI_FALSE;
    cb(env, a, CALL, "liveAccept", "(I" STR "[B)V", id, room, extra);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(liveHangup)(JNIEnv *env, jobject self, jlong ptr, jstring room,
        jbyteArray extra) {
    return endWith(env, "liveHangup", ptr, room, extra);
}
