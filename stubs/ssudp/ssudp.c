/*
 * Stand-in for the robot maker's native link library libssudp (the natives of SSUDPClient).
 * This first cut keeps client handles and never reaches a robot: connect fails, reads wait
 * until the handle is closed.
 */
#include <jni.h>
#include <pthread.h>
#include <time.h>

#define MAX_CLIENTS 64

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static int used[MAX_CLIENTS + 1];

static void wait_ms(int ms)
{
	struct timespec ts;
	clock_gettime(CLOCK_REALTIME, &ts);
	ts.tv_sec += ms / 1000;
	ts.tv_nsec += (ms % 1000) * 1000000L;
	if (ts.tv_nsec >= 1000000000L) {
		ts.tv_sec++;
		ts.tv_nsec -= 1000000000L;
	}
	pthread_mutex_lock(&lock);
	pthread_cond_timedwait(&wake, &lock, &ts);
	pthread_mutex_unlock(&lock);
}

#define CLIENT(name) Java_www_glinkwin_com_glink_ssudp_SSUDPClient_##name

JNIEXPORT jint JNICALL CLIENT(ssudpNewClient)(JNIEnv *env, jobject self, jobject cfg)
{
	int h;
	pthread_mutex_lock(&lock);
	for (h = 1; h <= MAX_CLIENTS && used[h]; h++)
		;
	if (h > MAX_CLIENTS)
		h = 0;
	else
		used[h] = 1;
	pthread_mutex_unlock(&lock);
	return h;
}

JNIEXPORT jint JNICALL CLIENT(ssudpSetRoute)(JNIEnv *env, jobject self, jint h, jint ip, jint gw, jint mask) { return 0; }
JNIEXPORT jint JNICALL CLIENT(ssudpConnect)(JNIEnv *env, jobject self, jint h) { wait_ms(200); return 0; }
JNIEXPORT jint JNICALL CLIENT(ssudpSend)(JNIEnv *env, jobject self, jint link, jbyteArray buf, jint len, jint timeout) { return -1; }
JNIEXPORT jint JNICALL CLIENT(ssudpRecv)(JNIEnv *env, jobject self, jint link, jbyteArray buf, jint off, jint len, jint timeout) { return -1; }
JNIEXPORT jint JNICALL CLIENT(ssudpDisconnect)(JNIEnv *env, jobject self, jint link) { return 0; }
JNIEXPORT jint JNICALL CLIENT(ssudpGetEvent)(JNIEnv *env, jobject self, jint h, jbyteArray buf, jint max, jint timeout) { wait_ms(100); return 0; }
JNIEXPORT jint JNICALL CLIENT(ssudpUdpRecv)(JNIEnv *env, jobject self, jint h, jbyteArray buf, jint max, jint timeout) { wait_ms(100); return 0; }
JNIEXPORT jint JNICALL CLIENT(ssudpGetLinkSts)(JNIEnv *env, jobject self, jint h) { return 0; }
JNIEXPORT jint JNICALL CLIENT(ssudpGetLoginDate)(JNIEnv *env, jobject self, jint h) { return 0; }
JNIEXPORT jint JNICALL CLIENT(ssudpConnectReset)(JNIEnv *env, jobject self, jint h) { return -1; }
JNIEXPORT jint JNICALL CLIENT(ssudpClientReConfig)(JNIEnv *env, jobject self, jint h, jbyteArray cid, jbyteArray pwd) { return -1; }
JNIEXPORT jint JNICALL CLIENT(ssudpHelp)(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT jint JNICALL CLIENT(ssudpClose)(JNIEnv *env, jobject self, jint h)
{
	pthread_mutex_lock(&lock);
	if (h > 0 && h <= MAX_CLIENTS)
		used[h] = 0;
	pthread_cond_broadcast(&wake);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL CLIENT(ssudpDiscoverInit)(JNIEnv *env, jclass cls) { return -1; }
JNIEXPORT jint JNICALL CLIENT(ssudpDiscoverFree)(JNIEnv *env, jclass cls, jint h) { return 0; }
JNIEXPORT jint JNICALL CLIENT(ssudpDiscoverScan)(JNIEnv *env, jclass cls, jint h, jint interval, jint mask, jint ip) { return -1; }
JNIEXPORT jint JNICALL CLIENT(ssudpDiscoverResult)(JNIEnv *env, jclass cls, jint h, jbyteArray cid, jbyteArray ip, jbyteArray type) { return -1; }
JNIEXPORT jint JNICALL CLIENT(ssudpDiscoverTimeout)(JNIEnv *env, jclass cls, jint h, jint ms) { return 0; }
