/*
 * Stand-in for the native library "ccastnet" (the audio server maker's JNI library behind
 * com.eldavan.libwadc.LibWadc), which is not part of this project.
 *
 * Only the natives that the Java code calls are here. It listens on UDP 127.0.0.1:<port>
 * (Java system property "ccastnet.port", default 47800) for the datagrams that the audio
 * server stand-in (stubs/java/standin/AudioServer.java) sends:
 *
 *   announcement: "ANN\t<server name>\t<count>\t<name 0>\t<left 0>\t<right 0>\t<name 1>..."
 *                 (text, UTF-8; levels 0..100)
 *   audio frame:  "FRM\t<channel index>\t<sequence>\n" followed by the frame's bytes
 *
 * "Server found" means an announcement arrived within the last 2 seconds. While recording,
 * the current channel's frame bytes are appended to the file given to ccnetStartRecord.
 * Audio output (osl*, OpenSL on a phone) is a device: those calls do nothing.
 */
#include <jni.h>

#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define DEFAULT_PORT 47800
#define MAX_CHANNELS 64
#define MAX_NAME 256
#define FOUND_WINDOW_NS 2000000000LL

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;      /* the state below */
static pthread_mutex_t lifecycle = PTHREAD_MUTEX_INITIALIZER; /* one init or close at a time */
static pthread_t listener;
static int listening;          /* listener thread started */
static volatile int running;   /* listener thread keeps going */
static int sock = -1;

static long long last_announce_ns; /* 0: none since init */
static char server_name[MAX_NAME];
static int channel_count;
static char channel_names[MAX_CHANNELS][MAX_NAME];
static int channel_levels[MAX_CHANNELS][2];
static int current_channel = -1;
static int playing;
static FILE *record_file;
static long long record_frames;

static long long now_ns(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

/* Caller holds the lock. */
static int server_found_locked(void)
{
    return last_announce_ns != 0 && now_ns() - last_announce_ns < FOUND_WINDOW_NS;
}

/* Copies the next tab-separated field of [*p, end) into out; returns 0 at the end. */
static int next_field(const char **p, const char *end, char *out, size_t outsize)
{
    const char *s = *p;
    const char *e;
    size_t n;

    if (s > end)
        return 0;
    e = memchr(s, '\t', (size_t) (end - s));
    if (e == NULL)
        e = end;
    n = (size_t) (e - s);
    if (n >= outsize)
        n = outsize - 1;
    memcpy(out, s, n);
    out[n] = '\0';
    *p = e + 1;
    return 1;
}

static int clamp_level(const char *s)
{
    long v = strtol(s, NULL, 10);
    return v < 0 ? 0 : v > 100 ? 100 : (int) v;
}

static void handle_announcement(const char *buf, size_t len)
{
    const char *p = buf + 4; /* after "ANN\t" */
    const char *end = buf + len;
    char name[MAX_NAME], field[MAX_NAME];
    char names[MAX_CHANNELS][MAX_NAME];
    int levels[MAX_CHANNELS][2];
    int count, i;

    if (!next_field(&p, end, name, sizeof name) || !next_field(&p, end, field, sizeof field))
        return;
    count = atoi(field);
    if (count < 0 || count > MAX_CHANNELS)
        return;
    for (i = 0; i < count; i++) {
        if (!next_field(&p, end, names[i], sizeof names[i]))
            return;
        levels[i][0] = next_field(&p, end, field, sizeof field) ? clamp_level(field) : 0;
        levels[i][1] = next_field(&p, end, field, sizeof field) ? clamp_level(field) : 0;
    }

    pthread_mutex_lock(&lock);
    snprintf(server_name, sizeof server_name, "%s", name);
    channel_count = count;
    memcpy(channel_names, names, sizeof names[0] * (size_t) count);
    memcpy(channel_levels, levels, sizeof levels[0] * (size_t) count);
    if (current_channel < 0 || current_channel >= count)
        current_channel = count > 0 ? 0 : -1;
    last_announce_ns = now_ns();
    pthread_mutex_unlock(&lock);
}

static void handle_frame(const char *buf, size_t len)
{
    const char *nl = memchr(buf, '\n', len);
    int idx;

    if (nl == NULL)
        return;
    idx = atoi(buf + 4); /* after "FRM\t" */

    pthread_mutex_lock(&lock);
    if (record_file != NULL && idx == current_channel && server_found_locked()) {
        size_t n = len - (size_t) (nl + 1 - buf);
        if (fwrite(nl + 1, 1, n, record_file) == n) {
            fflush(record_file);
            record_frames++;
        }
    }
    pthread_mutex_unlock(&lock);
}

static void *listen_loop(void *arg)
{
    static char buf[65536];
    (void) arg;

    while (running) {
        ssize_t n = recv(sock, buf, sizeof buf, 0);
        if (n < 4)
            continue; /* timeout (to look at running again), error or runt */
        if (memcmp(buf, "ANN\t", 4) == 0)
            handle_announcement(buf, (size_t) n);
        else if (memcmp(buf, "FRM\t", 4) == 0)
            handle_frame(buf, (size_t) n);
    }
    return NULL;
}

/* System.getProperty("ccastnet.port"), default DEFAULT_PORT. */
static int configured_port(JNIEnv *env)
{
    int port = DEFAULT_PORT;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get;
    jstring key, value;

    if (sys == NULL)
        return port;
    get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    key = (*env)->NewStringUTF(env, "ccastnet.port");
    if (get == NULL || key == NULL)
        return port;
    value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
    if (value != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, value, NULL);
        if (s != NULL) {
            long v = strtol(s, NULL, 10);
            if (v > 0 && v < 65536)
                port = (int) v;
            (*env)->ReleaseStringUTFChars(env, value, s);
        }
    }
    return port;
}

/* A Java String from UTF-8 bytes (NewStringUTF wants modified UTF-8). */
static jstring utf8_string(JNIEnv *env, const char *s)
{
    jsize n = (jsize) strlen(s);
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor;
    jstring charset;

    if (bytes == NULL || string_class == NULL)
        return NULL;
    (*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) s);
    ctor = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
    charset = (*env)->NewStringUTF(env, "UTF-8");
    if (ctor == NULL || charset == NULL)
        return NULL;
    return (jstring) (*env)->NewObject(env, string_class, ctor, bytes, charset);
}

JNIEXPORT jstring JNICALL
Java_com_eldavan_libwadc_LibWadc_ccnetInit(JNIEnv *env, jobject self, jstring data_path, jint buffer_ms)
{
    char msg[160];
    struct sockaddr_in addr;
    struct timeval tv = { 0, 100000 };
    int port = configured_port(env);
    int s;
    (void) self; (void) data_path; (void) buffer_ms;

    pthread_mutex_lock(&lifecycle);
    pthread_mutex_lock(&lock);
    if (listening) {
        pthread_mutex_unlock(&lock);
        pthread_mutex_unlock(&lifecycle);
        return (*env)->NewStringUTF(env, "already listening");
    }
    s = socket(AF_INET, SOCK_DGRAM, 0);
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_port = htons((unsigned short) port);
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (s < 0 || setsockopt(s, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv) != 0
            || bind(s, (struct sockaddr *) &addr, sizeof addr) != 0) {
        snprintf(msg, sizeof msg, "error: udp 127.0.0.1:%d: %s", port, strerror(errno));
        if (s >= 0)
            close(s);
        pthread_mutex_unlock(&lock);
        pthread_mutex_unlock(&lifecycle);
        return (*env)->NewStringUTF(env, msg);
    }
    sock = s;
    running = 1;
    if (pthread_create(&listener, NULL, listen_loop, NULL) != 0) {
        running = 0;
        close(sock);
        sock = -1;
        pthread_mutex_unlock(&lock);
        pthread_mutex_unlock(&lifecycle);
        return (*env)->NewStringUTF(env, "error: no listener thread");
    }
    listening = 1;
    pthread_mutex_unlock(&lock);
    pthread_mutex_unlock(&lifecycle);
    snprintf(msg, sizeof msg, "listening on udp 127.0.0.1:%d", port);
    return (*env)->NewStringUTF(env, msg);
}

JNIEXPORT jint JNICALL
Java_com_eldavan_libwadc_LibWadc_ccnetClose(JNIEnv *env, jobject self)
{
    int was_listening;
    (void) env; (void) self;

    pthread_mutex_lock(&lifecycle);
    pthread_mutex_lock(&lock);
    was_listening = listening;
    running = 0;
    listening = 0;
    pthread_mutex_unlock(&lock);
    if (was_listening) {
        pthread_join(listener, NULL); /* recv wakes up within 100 ms */
        close(sock);
        sock = -1;
    }

    pthread_mutex_lock(&lock);
    if (record_file != NULL) {
        fclose(record_file);
        record_file = NULL;
    }
    last_announce_ns = 0;
    server_name[0] = '\0';
    channel_count = 0;
    current_channel = -1;
    playing = 0;
    pthread_mutex_unlock(&lock);
    pthread_mutex_unlock(&lifecycle);
    return 0;
}

JNIEXPORT jboolean JNICALL
Java_com_eldavan_libwadc_LibWadc_ccnetServerFound(JNIEnv *env, jobject self)
{
    int found;
    (void) env; (void) self;
    pthread_mutex_lock(&lock);
    found = server_found_locked();
    pthread_mutex_unlock(&lock);
    return found ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_com_eldavan_libwadc_LibWadc_ccnetGetServerName(JNIEnv *env, jobject self)
{
    char name[MAX_NAME];
    int found;
    (void) self;
    pthread_mutex_lock(&lock);
    found = server_found_locked();
    snprintf(name, sizeof name, "%s", server_name);
    pthread_mutex_unlock(&lock);
    return found ? utf8_string(env, name) : NULL;
}

JNIEXPORT jint JNICALL
Java_com_eldavan_libwadc_LibWadc_ccnetGetChannelCount(JNIEnv *env, jobject self)
{
    int count;
    (void) env; (void) self;
    pthread_mutex_lock(&lock);
    count = server_found_locked() ? channel_count : 0;
    pthread_mutex_unlock(&lock);
    return count;
}

JNIEXPORT jstring JNICALL
Java_com_eldavan_libwadc_LibWadc_ccnetGetChannelName(JNIEnv *env, jobject self, jint idx)
{
    char name[MAX_NAME];
    int ok;
    (void) self;
    pthread_mutex_lock(&lock);
    ok = idx >= 0 && idx < channel_count;
    if (ok)
        snprintf(name, sizeof name, "%s", channel_names[idx]);
    pthread_mutex_unlock(&lock);
    return ok ? utf8_string(env, name) : NULL;
}

JNIEXPORT jint JNICALL
Java_com_eldavan_libwadc_LibWadc_ccnetGetCurrentChannelIndex(JNIEnv *env, jobject self)
{
    int ch;
    (void) env; (void) self;
    pthread_mutex_lock(&lock);
    ch = current_channel;
    pthread_mutex_unlock(&lock);
    return ch;
}

/* An index the server does not have is ignored, as a device would. */
JNIEXPORT void JNICALL
Java_com_eldavan_libwadc_LibWadc_ccnetSetChannel(JNIEnv *env, jobject self, jint idx)
{
    (void) env; (void) self;
    pthread_mutex_lock(&lock);
    if (idx >= 0 && idx < channel_count)
        current_channel = idx;
    pthread_mutex_unlock(&lock);
}

/* lr 0: left, otherwise right; 0..100, 0 for an unknown channel. */
JNIEXPORT jint JNICALL
Java_com_eldavan_libwadc_LibWadc_ccnetGetChannelLevel(JNIEnv *env, jobject self, jint idx, jint lr)
{
    int level = 0;
    (void) env; (void) self;
    pthread_mutex_lock(&lock);
    if (idx >= 0 && idx < channel_count && server_found_locked())
        level = channel_levels[idx][lr == 0 ? 0 : 1];
    pthread_mutex_unlock(&lock);
    return level;
}

JNIEXPORT void JNICALL
Java_com_eldavan_libwadc_LibWadc_ccnetAudioPlay(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    pthread_mutex_lock(&lock);
    playing = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_eldavan_libwadc_LibWadc_ccnetAudioStop(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    pthread_mutex_lock(&lock);
    playing = 0;
    pthread_mutex_unlock(&lock);
}

/* 0: recording into filename; -1: already recording; -3: the file could not be opened. */
JNIEXPORT jint JNICALL
Java_com_eldavan_libwadc_LibWadc_ccnetStartRecord(JNIEnv *env, jobject self, jstring filename)
{
    const char *path;
    int result;
    (void) self;

    if (filename == NULL)
        return -3;
    path = (*env)->GetStringUTFChars(env, filename, NULL);
    if (path == NULL)
        return -3;
    pthread_mutex_lock(&lock);
    if (record_file != NULL) {
        result = -1;
    } else {
        record_file = fopen(path, "ab");
        record_frames = 0;
        result = record_file != NULL ? 0 : -3;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, filename, path);
    return result;
}

/* 0: stopped; -1: was not recording. */
JNIEXPORT jint JNICALL
Java_com_eldavan_libwadc_LibWadc_ccnetStopRecord(JNIEnv *env, jobject self)
{
    int result = -1;
    (void) env; (void) self;
    pthread_mutex_lock(&lock);
    if (record_file != NULL) {
        fclose(record_file);
        record_file = NULL;
        result = 0;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jlong JNICALL
Java_com_eldavan_libwadc_LibWadc_ccnetgetRecordFrames(JNIEnv *env, jobject self)
{
    long long frames;
    (void) env; (void) self;
    pthread_mutex_lock(&lock);
    frames = record_frames;
    pthread_mutex_unlock(&lock);
    return (jlong) frames;
}

JNIEXPORT jboolean JNICALL
Java_com_eldavan_libwadc_LibWadc_ccnetisRecording(JNIEnv *env, jobject self)
{
    int recording;
    (void) env; (void) self;
    pthread_mutex_lock(&lock);
    recording = record_file != NULL;
    pthread_mutex_unlock(&lock);
    return recording ? JNI_TRUE : JNI_FALSE;
}

/* Audio output is the phone's OpenSL engine: a device, nothing to do here. */
JNIEXPORT void JNICALL
Java_com_eldavan_libwadc_LibWadc_oslCreateEngine(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}

JNIEXPORT void JNICALL
Java_com_eldavan_libwadc_LibWadc_oslCreateBufferQueueAudioPlayer(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}

JNIEXPORT void JNICALL
Java_com_eldavan_libwadc_LibWadc_oslClose(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}
