/*
 * Stand-in for libNetProbe, the native library of com.obterex.sdk.net_probe.NetProbe, which is not
 * in the tree. It probes for real, as far as a process without privileges can:
 * - ping: the time a TCP connect to the address's port takes, in ms (a refusal counts: the answer
 *   came back from the address); -1 where nothing answers within 2 s;
 * - traceroute: UDP probes with a growing TTL, the hops named by the ICMP errors that come back
 *   (IP_RECVERR, as tracepath does), up to the address or the magic number of hops; a hop that
 *   does not answer within 1 s is "*".
 * Each probe runs on a thread of its own and reports to NetProbe.onNativePingCallback(msg, ms, id)
 * or onNativeTraceRouteCallback(json, id). IPv4 only.
 * Built by Maven (pom.xml) with gcc into target/native/libNetProbe.so.
 */
#include <jni.h>

#include <errno.h>
#include <fcntl.h>
#include <linux/errqueue.h>
#include <netdb.h>
#include <netinet/in.h>
#include <arpa/inet.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define MAX_ADDRS 64
#define IP_LEN 256

static JavaVM *g_vm;
static jclass g_class;
static jmethodID g_ping_cb;
static jmethodID g_trace_cb;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static int g_initialized;
static int g_max_hops = 32;
static struct { char ip[IP_LEN]; int port; } g_addrs[MAX_ADDRS];
static int g_addr_count;

struct job { char ip[IP_LEN]; int id; int trace; };

static double now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

static int resolve(const char *host, int type, struct sockaddr_in *out) {
    struct addrinfo hints, *res;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_INET;
    hints.ai_socktype = type;
    if (getaddrinfo(host, NULL, &hints, &res) != 0) {
        return -1;
    }
    memcpy(out, res->ai_addr, sizeof *out);
    freeaddrinfo(res);
    return 0;
}

/* The port jniAddIPAddr gave for ip; it comes right after jniPing, so wait for it a little. */
static int port_of(const char *ip) {
    for (int tries = 0; tries < 50; tries++) {
        pthread_mutex_lock(&g_lock);
        for (int i = 0; i < g_addr_count; i++) {
            if (strcmp(g_addrs[i].ip, ip) == 0) {
                int port = g_addrs[i].port;
                pthread_mutex_unlock(&g_lock);
                return port;
            }
        }
        pthread_mutex_unlock(&g_lock);
        usleep(10000);
    }
    return -1;
}

static int tcp_ping(const char *ip, int port, char *msg, size_t len) {
    struct sockaddr_in addr;
    if (port <= 0 || resolve(ip, SOCK_STREAM, &addr) != 0) {
        snprintf(msg, len, "{\"ip\":\"%s\",\"port\":%d,\"error\":\"%s\"}", ip, port,
                 port <= 0 ? "no port" : "unknown host");
        return -1;
    }
    addr.sin_port = htons(port);
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) {
        snprintf(msg, len, "{\"ip\":\"%s\",\"port\":%d,\"error\":\"%s\"}", ip, port, strerror(errno));
        return -1;
    }
    fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
    double start = now_ms();
    int err = 0;
    if (connect(fd, (struct sockaddr *) &addr, sizeof addr) != 0) {
        err = errno;
        if (err == EINPROGRESS) {
            struct pollfd pfd = {fd, POLLOUT, 0};
            if (poll(&pfd, 1, 2000) == 1) {
                socklen_t size = sizeof err;
                getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &size);
            } else {
                err = ETIMEDOUT;
            }
        }
    }
    int latency = (int) (now_ms() - start + 0.5);
    close(fd);
    if (err != 0 && err != ECONNREFUSED) {
        snprintf(msg, len, "{\"ip\":\"%s\",\"port\":%d,\"error\":\"%s\"}", ip, port, strerror(err));
        return -1;
    }
    snprintf(msg, len, "{\"ip\":\"%s\",\"port\":%d,\"latency\":%d}", ip, port, latency);
    return latency;
}

/* One probe with this TTL: 1 a hop answered, 2 the address answered, 0 no answer, -1 an error. */
static int probe_hop(struct sockaddr_in *dst, int ttl, char *hop, double *ms) {
    int fd = socket(AF_INET, SOCK_DGRAM, 0);
    if (fd < 0) {
        return -1;
    }
    int on = 1;
    setsockopt(fd, SOL_IP, IP_RECVERR, &on, sizeof on);
    setsockopt(fd, SOL_IP, IP_TTL, &ttl, sizeof ttl);
    struct sockaddr_in to = *dst;
    to.sin_port = htons(33434 + ttl);
    int result = -1;
    if (connect(fd, (struct sockaddr *) &to, sizeof to) == 0) {
        double start = now_ms();
        send(fd, "netprobe", 8, 0);
        struct pollfd pfd = {fd, POLLIN | POLLERR, 0};
        result = 0;
        while (result == 0 && poll(&pfd, 1, 1000) == 1) {
            char buf[512], control[512];
            struct sockaddr_in from;
            struct iovec iov = {buf, sizeof buf};
            struct msghdr mh = {0};
            mh.msg_name = &from;
            mh.msg_namelen = sizeof from;
            mh.msg_iov = &iov;
            mh.msg_iovlen = 1;
            mh.msg_control = control;
            mh.msg_controllen = sizeof control;
            if (recvmsg(fd, &mh, MSG_ERRQUEUE) < 0) {
                if (recv(fd, buf, sizeof buf, 0) >= 0) { /* a UDP answer from the address itself */
                    inet_ntop(AF_INET, &dst->sin_addr, hop, IP_LEN);
                    result = 2;
                }
                break;
            }
            for (struct cmsghdr *c = CMSG_FIRSTHDR(&mh); c; c = CMSG_NXTHDR(&mh, c)) {
                if (c->cmsg_level != SOL_IP || c->cmsg_type != IP_RECVERR) {
                    continue;
                }
                struct sock_extended_err *ee = (struct sock_extended_err *) CMSG_DATA(c);
                if (ee->ee_origin != SO_EE_ORIGIN_ICMP) {
                    continue;
                }
                struct sockaddr_in *offender = (struct sockaddr_in *) SO_EE_OFFENDER(ee);
                inet_ntop(AF_INET, &offender->sin_addr, hop, IP_LEN);
                result = ee->ee_type == 11 ? 1 : 2; /* time exceeded: a hop; unreachable: the end */
            }
        }
        *ms = now_ms() - start;
    }
    close(fd);
    return result;
}

static void trace_route(const char *ip, char *out, size_t len) {
    struct sockaddr_in dst;
    size_t n = snprintf(out, len, "{\"ip\":\"%s\",\"traceroute\":[", ip);
    if (resolve(ip, SOCK_DGRAM, &dst) != 0) {
        snprintf(out + n, len - n, "],\"error\":\"unknown host\"}");
        return;
    }
    int silent = 0;
    for (int ttl = 1; ttl <= g_max_hops && silent < 3 && n < len - 128; ttl++) {
        char hop[IP_LEN] = "*";
        double ms = 0;
        int r = probe_hop(&dst, ttl, hop, &ms);
        if (r < 0) {
            break;
        }
        silent = r == 0 ? silent + 1 : 0;
        if (r == 0) {
            n += snprintf(out + n, len - n, "%s{\"hop\":%d,\"ip\":\"*\"}", ttl > 1 ? "," : "", ttl);
        } else {
            n += snprintf(out + n, len - n, "%s{\"hop\":%d,\"ip\":\"%s\",\"time\":%.2f}", ttl > 1 ? "," : "", ttl, hop, ms);
        }
        if (r == 2) {
            break;
        }
    }
    snprintf(out + n, len - n, "]}");
}

static void *run_job(void *arg) {
    struct job *job = arg;
    JNIEnv *env;
    char msg[8192];
    int latency = 0;
    if (job->trace) {
        trace_route(job->ip, msg, sizeof msg);
    } else {
        latency = tcp_ping(job->ip, port_of(job->ip), msg, sizeof msg);
    }
    pthread_mutex_lock(&g_lock);
    jmethodID method = !g_initialized ? NULL : job->trace ? g_trace_cb : g_ping_cb;
    pthread_mutex_unlock(&g_lock);
    if (method != NULL && (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL) == JNI_OK) {
        jstring text = (*env)->NewStringUTF(env, msg);
        if (job->trace) {
            (*env)->CallStaticVoidMethod(env, g_class, method, text, job->id);
        } else {
            (*env)->CallStaticVoidMethod(env, g_class, method, text, latency, job->id);
        }
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
        }
        (*g_vm)->DetachCurrentThread(g_vm);
    }
    free(job);
    return NULL;
}

static jint start_job(JNIEnv *env, jstring ip, jint id, int trace) {
    struct job *job = calloc(1, sizeof *job);
    const char *text = (*env)->GetStringUTFChars(env, ip, NULL);
    snprintf(job->ip, IP_LEN, "%s", text);
    (*env)->ReleaseStringUTFChars(env, ip, text);
    job->id = id;
    job->trace = trace;
    pthread_t thread;
    pthread_attr_t attr;
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    int err = pthread_create(&thread, &attr, run_job, job);
    pthread_attr_destroy(&attr);
    if (err != 0) {
        free(job);
        return -1;
    }
    return 0;
}

static void keep_class(JNIEnv *env, jclass clazz) {
    if (g_class == NULL) {
        g_class = (*env)->NewGlobalRef(env, clazz);
    }
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_obterex_sdk_net_1probe_NetProbe_##name

NATIVE(jboolean, jniIsInitialize)(JNIEnv *env, jclass clazz) {
    return g_initialized ? JNI_TRUE : JNI_FALSE;
}

NATIVE(void, jniInstantiate)(JNIEnv *env, jclass clazz) {
    keep_class(env, clazz);
    pthread_mutex_lock(&g_lock);
    g_initialized = 1;
    g_addr_count = 0;
    pthread_mutex_unlock(&g_lock);
}

NATIVE(void, jniDestroy)(JNIEnv *env, jclass clazz) {
    pthread_mutex_lock(&g_lock);
    g_initialized = 0;
    g_ping_cb = NULL;
    g_trace_cb = NULL;
    g_addr_count = 0;
    pthread_mutex_unlock(&g_lock);
}

NATIVE(jstring, jniVersion)(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "netprobe-stand-in 1.0");
}

NATIVE(void, jniSetMagicNum)(JNIEnv *env, jclass clazz, jint num) {
    g_max_hops = num < 1 ? 1 : num > 64 ? 64 : num;
}

NATIVE(void, jniSetPingCallback)(JNIEnv *env, jclass clazz) {
    keep_class(env, clazz);
    g_ping_cb = (*env)->GetStaticMethodID(env, g_class, "onNativePingCallback", "(Ljava/lang/String;II)V");
}

NATIVE(void, jniSetTraceRouteCallback)(JNIEnv *env, jclass clazz) {
    keep_class(env, clazz);
    g_trace_cb = (*env)->GetStaticMethodID(env, g_class, "onNativeTraceRouteCallback", "(Ljava/lang/String;I)V");
}

NATIVE(void, jniStartService)(JNIEnv *env, jclass clazz) {
    /* nothing to start: the rounds are driven from Java, each one pings and traces again */
}

NATIVE(void, jniAddIPAddr)(JNIEnv *env, jclass clazz, jstring ip, jint port) {
    const char *text = (*env)->GetStringUTFChars(env, ip, NULL);
    pthread_mutex_lock(&g_lock);
    int i = 0;
    while (i < g_addr_count && strcmp(g_addrs[i].ip, text) != 0) {
        i++;
    }
    if (i < MAX_ADDRS) {
        snprintf(g_addrs[i].ip, IP_LEN, "%s", text);
        g_addrs[i].port = port;
        if (i == g_addr_count) {
            g_addr_count++;
        }
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, ip, text);
}

NATIVE(jint, jniPing)(JNIEnv *env, jclass clazz, jstring ip, jint id) {
    return start_job(env, ip, id, 0);
}

NATIVE(jint, jniTraceRoute)(JNIEnv *env, jclass clazz, jstring ip, jint id) {
    return start_job(env, ip, id, 1);
}

NATIVE(void, jniClearIPAddr)(JNIEnv *env, jclass clazz) {
    pthread_mutex_lock(&g_lock);
    g_addr_count = 0;
    pthread_mutex_unlock(&g_lock);
}
