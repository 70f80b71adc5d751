/* Stand-in for the native signalling library signal_sdk: the wxsignal natives as a TCP client of stubs/receiver/Receiver.java. */
/*
 * One session per Login, served by its own reader thread, which calls wxsignalcb's static methods.
 * Frames both ways: a 4-byte big-endian length, then a header of tab-separated fields, '\n', and
 * the body (message content, raw bytes).
 *   to the server:   LOGIN userId userName deviceId deviceType | JOIN groupId | MSG recverId msgId type binary +body | LOGOUT
 *   from the server: LOGIN code userId loginId time | JOIN code operId userId groupId time
 *                    | JOINNTY/LEAVENTY deviceType count userId loginId groupId userName deviceId timeGJoin time
 *                    | MSG senderId recverId msgId type binary time +body | ACK code msgId recverId type time
 *                    | LOGOUT code userId loginId time
 * A link that drops after login is logged in again up to WxSDK.reLoginMaxCount times (when
 * WxSDK.mReLogin), then OnDisconnect is called.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <stdlib.h>
#include <stdarg.h>
#include <stdio.h>
#include <unistd.h>
#include <fcntl.h>
#include <poll.h>
#include <errno.h>
#include <sys/time.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <arpa/inet.h>

#define S 256
typedef struct sess {
  int fd, refs, deviceType;
  volatile int live, logged;
  char ip[S], user[S], name[S], dev[S], group[S], loginId[S];
  int port;
  pthread_mutex_t wm; /* guards fd swaps and writes */
} sess;

static JavaVM *vm;
static jclass cb, sdk;
static sess *cur;
static pthread_mutex_t mx = PTHREAD_MUTEX_INITIALIZER;

static long long now_ms(void) { struct timeval t; gettimeofday(&t, NULL); return (long long)t.tv_sec * 1000 + t.tv_usec / 1000; }

static void unref(sess *s) {
  pthread_mutex_lock(&mx); int z = --s->refs == 0; pthread_mutex_unlock(&mx);
  if (z) { if (s->fd >= 0) close(s->fd); pthread_mutex_destroy(&s->wm); free(s); }
}

/* Copies a Java string, tabs and newlines made spaces so it fits in a header field. */
static void jcopy(JNIEnv *env, jstring js, char *dst) {
  dst[0] = 0;
  if (!js) return;
  const char *u = (*env)->GetStringUTFChars(env, js, NULL);
  snprintf(dst, S, "%s", u);
  (*env)->ReleaseStringUTFChars(env, js, u);
  for (char *p = dst; *p; p++) if (*p == '\t' || *p == '\n') *p = ' ';
}

static int writeall(int fd, const char *b, size_t n) {
  while (n > 0) { ssize_t w = send(fd, b, n, MSG_NOSIGNAL); if (w <= 0) return -1; b += w; n -= w; }
  return 0;
}

static int sendframe(sess *s, const char *head, const char *body, size_t blen) {
  size_t hl = strlen(head), n = hl + 1 + blen;
  unsigned char len[4] = {n >> 24, n >> 16, n >> 8, n};
  int r = -1;
  pthread_mutex_lock(&s->wm);
  if (s->fd >= 0)
    r = (writeall(s->fd, (char *)len, 4) || writeall(s->fd, head, hl) || writeall(s->fd, "\n", 1)
         || (blen && writeall(s->fd, body, blen))) ? -1 : 0;
  pthread_mutex_unlock(&s->wm);
  return r;
}

static int readall(int fd, char *b, size_t n) {
  while (n > 0) { ssize_t r = recv(fd, b, n, 0); if (r <= 0) return -1; b += r; n -= r; }
  return 0;
}

/* Connects with a timeout of timeOut ms; returns the socket or -1. */
static int dial(const char *ip, int port, int timeOut) {
  struct sockaddr_in a; memset(&a, 0, sizeof a);
  a.sin_family = AF_INET; a.sin_port = htons(port);
  if (inet_pton(AF_INET, ip, &a.sin_addr) != 1) return -1;
  int fd = socket(AF_INET, SOCK_STREAM, 0);
  if (fd < 0) return -1;
  fcntl(fd, F_SETFL, O_NONBLOCK);
  if (connect(fd, (struct sockaddr *)&a, sizeof a) < 0) {
    struct pollfd p = {fd, POLLOUT, 0}; int e = 0; socklen_t l = sizeof e;
    if (errno != EINPROGRESS || poll(&p, 1, timeOut > 0 ? timeOut : 5000) != 1
        || getsockopt(fd, SOL_SOCKET, SO_ERROR, &e, &l) || e) { close(fd); return -1; }
  }
  fcntl(fd, F_SETFL, 0);
  int one = 1; setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
  return fd;
}

static jstring js(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s ? s : ""); }

static void call(JNIEnv *env, const char *name, const char *sig, ...) {
  jmethodID m = (*env)->GetStaticMethodID(env, cb, name, sig);
  if (m) { va_list ap; va_start(ap, sig); (*env)->CallStaticVoidMethodV(env, cb, m, ap); va_end(ap); }
  if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
}

static int sdkint(JNIEnv *env, const char *name, const char *sig) {
  jfieldID f = (*env)->GetStaticFieldID(env, sdk, name, sig);
  if (!f) { (*env)->ExceptionClear(env); return 0; }
  return sig[0] == 'Z' ? (*env)->GetStaticBooleanField(env, sdk, f) : (*env)->GetStaticIntField(env, sdk, f);
}

#define I(k) atoi(f[k])
#define L(k) ((jlong)atoll(f[k]))

/* Handles one frame from the server; returns -1 when the session is to end. */
static int dispatch(JNIEnv *env, sess *s, char *buf, int n, int relogin) {
  char *nl = memchr(buf, '\n', n);
  if (!nl) return 0;
  *nl = 0;
  char *body = nl + 1; int blen = n - (int)(body - buf);
  char *f[16] = {0}; int c = 0;
  for (char *p = buf; p && c < 16; c++) { f[c] = p; p = strchr(p, '\t'); if (p) *p++ = 0; }
  for (int i = c; i < 16; i++) f[i] = "0";
  int r = 0;
  (*env)->PushLocalFrame(env, 32);
  if (!strcmp(f[0], "LOGIN")) {
    int code = I(1);
    if (code == 0) {
      snprintf(s->loginId, S, "%s", f[3]);
      s->logged = 1;
      if (relogin && s->group[0]) { char h[S + 8]; snprintf(h, sizeof h, "JOIN\t%s", s->group); sendframe(s, h, NULL, 0); }
    } else r = -1;
    call(env, "OnLogin", "(ILjava/lang/String;Ljava/lang/String;JI)V", code, js(env, f[2]), js(env, f[3]), L(4), relogin);
  } else if (!strcmp(f[0], "JOIN")) {
    if (I(1) == 0) snprintf(s->group, S, "%s", f[4]);
    call(env, "OnGroupJoin", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;J)V",
         I(1), js(env, f[2]), js(env, f[3]), js(env, f[4]), L(5));
  } else if (!strcmp(f[0], "JOINNTY")) {
    call(env, "OnGroupJoinNty", "(IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
         "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;JJ)V",
         I(1), I(2), js(env, f[3]), js(env, f[3]), js(env, f[4]), js(env, f[5]), js(env, f[6]), js(env, ""),
         js(env, ""), js(env, f[7]), L(8), L(9));
  } else if (!strcmp(f[0], "LEAVENTY")) {
    call(env, "OnGroupLeaveNty", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
         "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IIIJJ)V",
         js(env, f[3]), js(env, f[3]), js(env, f[5]), js(env, f[4]), js(env, f[6]), js(env, ""), js(env, ""),
         js(env, f[7]), I(1), 0, I(2), L(8), L(9));
  } else if (!strcmp(f[0], "MSG")) {
    jbyteArray b = (*env)->NewByteArray(env, blen);
    (*env)->SetByteArrayRegion(env, b, 0, blen, (jbyte *)body);
    call(env, "OnMessage", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;JJJJZZ[BJ)V",
         js(env, f[1]), js(env, f[2]), js(env, ""), js(env, f[3]), L(4), L(4), (jlong)0, (jlong)0,
         (jboolean)(I(5) != 0), (jboolean)0, b, L(6));
  } else if (!strcmp(f[0], "ACK")) {
    call(env, "OnMessageAck", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;IIJJ)V",
         I(1), js(env, f[2]), js(env, s->user), js(env, f[3]), I(4), 0, L(5), L(5));
  } else if (!strcmp(f[0], "LOGOUT")) {
    call(env, "OnLogout", "(ILjava/lang/String;Ljava/lang/String;J)V", I(1), js(env, f[2]), js(env, f[3]), L(4));
    r = -1;
  }
  (*env)->PopLocalFrame(env, NULL);
  return r;
}

/* Reads frames until the link ends; returns -1 if it ended by a refused login or a logout. */
static int serve(JNIEnv *env, sess *s, int relogin) {
  char h[4 * S + 64];
  snprintf(h, sizeof h, "LOGIN\t%s\t%s\t%s\t%d", s->user, s->name, s->dev, s->deviceType);
  if (sendframe(s, h, NULL, 0)) return 0;
  for (;;) {
    unsigned char len[4];
    if (readall(s->fd, (char *)len, 4)) return 0;
    int n = len[0] << 24 | len[1] << 16 | len[2] << 8 | len[3];
    if (n <= 0 || n > (64 << 20)) return 0;
    char *buf = malloc(n);
    if (!buf || readall(s->fd, buf, n)) { free(buf); return 0; }
    /* after a logout only the server's answer to it is still passed on */
    int r = s->live || !strncmp(buf, "LOGOUT\t", 7) ? dispatch(env, s, buf, n, relogin) : 0;
    free(buf);
    if (r) return -1;
  }
}

/* Swaps the session's socket; a new one is refused (closed) once the session was ended. */
static int setfd(sess *s, int fd) {
  pthread_mutex_lock(&s->wm);
  if (s->fd >= 0) close(s->fd);
  if (fd >= 0 && !s->live) { close(fd); fd = -1; }
  s->fd = fd;
  pthread_mutex_unlock(&s->wm);
  return fd;
}

static void *run(void *a) {
  sess *s = a; JNIEnv *env;
  (*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL);
  int relogin = 0, timeOut = sdkint(env, "mTimeOut", "I");
  for (;;) {
    int fd = dial(s->ip, s->port, timeOut);
    int ended = -1;
    if (setfd(s, fd) >= 0) {
      ended = serve(env, s, relogin);
      setfd(s, -1);
    }
    int was = s->logged;
    s->logged = 0;
    if (!s->live) break;
    if (fd < 0 || (!was && ended == 0)) { /* no answer to this login */
      (*env)->PushLocalFrame(env, 8);
      call(env, "OnLogin", "(ILjava/lang/String;Ljava/lang/String;JI)V", -1, js(env, s->user), js(env, ""),
           (jlong)now_ms(), relogin);
      (*env)->PopLocalFrame(env, NULL);
    }
    if (relogin == 0 && (!was || ended)) break; /* first login failed, or the server ended the session */
    if (was) relogin = 0;
    int max = sdkint(env, "mReLogin", "Z") ? sdkint(env, "reLoginMaxCount", "I") : 0;
    if (++relogin > max) { call(env, "OnDisconnect", "(I)V", -1); break; }
    call(env, "StartReLogin", "(I)V", relogin);
    usleep(1000 * 1000);
    if (!s->live) break;
  }
  (*vm)->DetachCurrentThread(vm);
  unref(s);
  return NULL;
}

/* Takes the current session out of use; the caller holds the returned reference. */
static sess *detach(void) {
  pthread_mutex_lock(&mx);
  sess *s = cur; cur = NULL;
  if (s) s->live = 0;
  pthread_mutex_unlock(&mx);
  return s;
}

static void end(sess *s, int sayLogout) {
  if (!s) return;
  int sent = sayLogout && s->logged && sendframe(s, "LOGOUT", NULL, 0) == 0;
  s->logged = 0;
  pthread_mutex_lock(&s->wm);
  if (s->fd >= 0) shutdown(s->fd, sent ? SHUT_WR : SHUT_RDWR);
  pthread_mutex_unlock(&s->wm);
  unref(s);
}

JNIEXPORT jint JNICALL Java_com_quanodor_signal_wxsignal_Init(JNIEnv *env, jobject o, jint serverId, jint workers) {
  (*env)->GetJavaVM(env, &vm);
  if (!cb) cb = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/quanodor/signal/wxsignalcb"));
  if (!sdk) sdk = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "org/signal/sdk/WxSDK"));
  return cb && sdk ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_quanodor_signal_wxsignal_UnInit(JNIEnv *env, jobject o) {
  end(detach(), 0);
  return 0;
}

JNIEXPORT jint JNICALL Java_com_quanodor_signal_wxsignal_GetConnectStatus(JNIEnv *env, jobject o) {
  pthread_mutex_lock(&mx);
  int r = cur && cur->logged;
  pthread_mutex_unlock(&mx);
  return r;
}

JNIEXPORT jint JNICALL Java_com_quanodor_signal_wxsignal_Login(JNIEnv *env, jobject o, jstring appGuid, jint appType,
    jstring appId, jstring userId, jstring userName, jstring extInfo, jstring appToken, jstring deviceId,
    jstring localIp, jstring publicIp, jint publicPort) {
  if (!cb) Java_com_quanodor_signal_wxsignal_Init(env, o, 0, 1);
  sess *s = calloc(1, sizeof *s);
  s->fd = -1; s->refs = 2; s->live = 1; s->deviceType = appType; s->port = publicPort;
  pthread_mutex_init(&s->wm, NULL);
  jcopy(env, publicIp, s->ip);
  jcopy(env, userId, s->user); jcopy(env, userName, s->name); jcopy(env, deviceId, s->dev);
  end(detach(), 1);
  pthread_mutex_lock(&mx); cur = s; pthread_mutex_unlock(&mx);
  pthread_t t;
  if (pthread_create(&t, NULL, run, s)) { end(detach(), 0); unref(s); return -1; }
  pthread_detach(t);
  return 0;
}

JNIEXPORT jint JNICALL Java_com_quanodor_signal_wxsignal_Logout(JNIEnv *env, jobject o) {
  sess *s = detach();
  if (!s) return -1;
  end(s, 1);
  return 0;
}

/* Returns -1 when there is no session or the link is down (logging in again). */
static jint sendcur(const char *head, const char *body, size_t blen) {
  pthread_mutex_lock(&mx);
  sess *s = cur; if (s) s->refs++;
  pthread_mutex_unlock(&mx);
  if (!s) return -1;
  int r = s->logged ? sendframe(s, head, body, blen) : -1;
  unref(s);
  return r;
}

JNIEXPORT jint JNICALL Java_com_quanodor_signal_wxsignal_GroupJoin(JNIEnv *env, jobject o, jint type, jstring sdkId, jstring groupId) {
  char g[S], h[S + 8];
  jcopy(env, sdkId, g);
  snprintf(h, sizeof h, "JOIN\t%s", g);
  return sendcur(h, NULL, 0);
}

JNIEXPORT jint JNICALL Java_com_quanodor_signal_wxsignal_SendMsg(JNIEnv *env, jobject o, jstring src, jstring dst,
    jstring msgId, jbyteArray content, jlong type, jlong timeCreate, jlong timeRemove, jboolean binary, jboolean silence) {
  char d[S], m[S], h[3 * S];
  jcopy(env, dst, d); jcopy(env, msgId, m);
  snprintf(h, sizeof h, "MSG\t%s\t%s\t%lld\t%d", d, m, (long long)type, binary ? 1 : 0);
  jsize n = content ? (*env)->GetArrayLength(env, content) : 0;
  char *b = malloc(n + 1);
  if (n) (*env)->GetByteArrayRegion(env, content, 0, n, (jbyte *)b);
  jint r = sendcur(h, b, n);
  free(b);
  return r;
}
