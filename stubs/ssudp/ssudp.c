/*
 * Stand-in for the robot maker's native link library libssudp: the JNI natives of SSUDPClient
 * (robot link, events, LAN discovery), SSUDPVoip (voice) and FFmpeg (video decoder).
 * The link is a TCP connection to the stand-in robot (stubs/robot) at the address that the Java
 * system properties ssudp.robot.host (default 127.0.0.1) and ssudp.robot.port (default 6000)
 * give; voice and discovery go by UDP to the same host and port number.
 * - Stream frames: tag byte, 24-bit little-endian length, payload. A link opens with a login
 *   frame (tag 0) holding "cid\npassword\nudpport"; the robot answers tag 0 with one byte,
 *   0 = accepted.
 * - Voice datagrams: channel byte (0 = audio), 12 prefix bytes (a sequence number), then 8 kHz
 *   16-bit little-endian PCM; that is the "codec" of both voice directions.
 * - Video frames (0x0E, 0x0F): width and height (16-bit little-endian), scale s, then an I420
 *   picture of width/s x height/s that the decoder enlarges s times.
 * - Discovery: the datagram "discover" is answered with the robot's cid.
 * Handles index one table of objects (clients, links, discoverers, codecs, decoders); an id is
 * never 0 or -1 and is not reused soon, so a late call with an old id finds nothing.
 */
#include <jni.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <arpa/inet.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define N 256
#define EVENTS 32

struct obj {
	int id, busy, dead, fd;	/* fd: TCP socket of a link, UDP socket of a client or discoverer */
	int client, link, sts;	/* a link's client; a client's link and link state */
	int ev[EVENTS], evn;	/* a client's pending event codes */
	int w, h, seq;		/* decoder picture size; discover wait in w; voice sequence */
	time_t login;
	long long last;		/* discoverer: time of the last probe, ms */
	char cid[32], pwd[64];
	struct sockaddr_in robot;
};

static struct obj objs[N];
static pthread_mutex_t wr[N];	/* one writer at a time per link, so frames never interleave */
static int gen;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	for (int i = 0; i < N; i++)
		pthread_mutex_init(&wr[i], NULL);
	return JNI_VERSION_1_6;
}

static struct obj *get(int id)	/* under lock */
{
	struct obj *o = &objs[id & (N - 1)];
	return id > 0 && o->id == id && !o->dead ? o : NULL;
}

static struct obj *alloc(void)
{
	pthread_mutex_lock(&lock);
	for (int i = 0; i < N; i++) {
		struct obj *o = &objs[++gen & (N - 1)];
		if (!o->id) {
			memset(o, 0, sizeof *o);
			o->id = (gen % 0x7fffff + 1) << 8 | (gen & (N - 1));
			o->fd = -1;
			pthread_mutex_unlock(&lock);
			return o;
		}
	}
	pthread_mutex_unlock(&lock);
	return NULL;
}

static void release(struct obj *o)	/* under lock, nobody inside */
{
	if (o->fd >= 0)
		close(o->fd);
	o->id = 0;
}

static void kill(struct obj *o)	/* under lock; wakes whoever waits on it */
{
	o->dead = 1;
	if (o->fd >= 0)
		shutdown(o->fd, SHUT_RDWR);
	pthread_cond_broadcast(&cond);
	if (!o->busy)
		release(o);
}

static struct obj *hold(int id)	/* keeps the object's socket open until drop */
{
	pthread_mutex_lock(&lock);
	struct obj *o = get(id);
	if (o)
		o->busy++;
	pthread_mutex_unlock(&lock);
	return o;
}

static void drop(struct obj *o)
{
	pthread_mutex_lock(&lock);
	if (!--o->busy && o->dead)
		release(o);
	pthread_mutex_unlock(&lock);
}

static void event(struct obj *c, int code, int sts)	/* under lock */
{
	c->sts = sts;
	if (c->evn < EVENTS)
		c->ev[c->evn++] = code;
	pthread_cond_broadcast(&cond);
}

static void post(int id, int code, int sts)
{
	pthread_mutex_lock(&lock);
	struct obj *c = get(id);
	if (c)
		event(c, code, sts);
	pthread_mutex_unlock(&lock);
}

static void le32(unsigned char *p, int v)
{
	p[0] = v;
	p[1] = v >> 8;
	p[2] = v >> 16;
	p[3] = v >> 24;
}

static long long now_ms(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static void copy_string(JNIEnv *env, jstring v, char *out, int n)
{
	out[0] = 0;
	if (v) {
		const char *s = (*env)->GetStringUTFChars(env, v, NULL);
		snprintf(out, n, "%s", s);
		(*env)->ReleaseStringUTFChars(env, v, s);
	}
}

static void prop(JNIEnv *env, const char *name, const char *def, char *out, int n)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID m = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	copy_string(env, (*env)->CallStaticObjectMethod(env, sys, m, (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, def)), out, n);
}

static void robot_addr(JNIEnv *env, struct sockaddr_in *a)
{
	char host[256], port[16];
	struct addrinfo hints = {.ai_family = AF_INET}, *r;
	prop(env, "ssudp.robot.host", "127.0.0.1", host, sizeof host);
	prop(env, "ssudp.robot.port", "6000", port, sizeof port);
	memset(a, 0, sizeof *a);
	a->sin_family = AF_INET;
	if (!getaddrinfo(host, NULL, &hints, &r)) {
		*a = *(struct sockaddr_in *)r->ai_addr;
		freeaddrinfo(r);
	}
	a->sin_port = htons(atoi(port));
}

static int send_all(int fd, const void *p, int len)
{
	for (int n, done = 0; done < len; done += n)
		if ((n = send(fd, (const char *)p + done, len - done, MSG_NOSIGNAL)) <= 0)
			return -1;
	return len;
}

#define CLIENT(name) Java_www_glinkwin_com_glink_ssudp_SSUDPClient_##name

JNIEXPORT jint JNICALL CLIENT(ssudpNewClient)(JNIEnv *env, jobject self, jobject cfg)
{
	jclass cls = (*env)->GetObjectClass(env, cfg);
	struct obj *c = alloc();
	if (!c)
		return 0;
	copy_string(env, (*env)->GetObjectField(env, cfg, (*env)->GetFieldID(env, cls, "strcid", "Ljava/lang/String;")), c->cid, sizeof c->cid);
	copy_string(env, (*env)->GetObjectField(env, cfg, (*env)->GetFieldID(env, cls, "strpwd", "Ljava/lang/String;")), c->pwd, sizeof c->pwd);
	c->fd = socket(AF_INET, SOCK_DGRAM, 0);	/* voice to and from the robot */
	struct sockaddr_in any = {.sin_family = AF_INET};
	bind(c->fd, (struct sockaddr *)&any, sizeof any);
	return c->id;
}

JNIEXPORT jint JNICALL CLIENT(ssudpSetRoute)(JNIEnv *env, jobject self, jint h, jint ip, jint gw, jint mask)
{
	return 0;	/* the robot's address comes from the setting */
}

/* Logs in with the client's cid and password; returns the link handle, 0 when refused or unreachable. */
JNIEXPORT jint JNICALL CLIENT(ssudpConnect)(JNIEnv *env, jobject self, jint h)
{
	struct obj *c = hold(h), *l;
	struct sockaddr_in a, me;
	socklen_t n = sizeof me;
	struct timeval tv = {5, 0};
	unsigned char login[128], ans[5] = {0};
	int fd, len, one = 1;
	if (!c)
		return 0;
	robot_addr(env, &a);
	getsockname(c->fd, (struct sockaddr *)&me, &n);
	post(h, 1, 1);
	fd = socket(AF_INET, SOCK_STREAM, 0);
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
	setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
	if (connect(fd, (struct sockaddr *)&a, sizeof a)) {
		close(fd);
		post(h, 0, 0);	/* host offline */
		drop(c);
		return 0;
	}
	post(h, 1, 8);
	len = snprintf((char *)login + 4, sizeof login - 4, "%s\n%s\n%d", c->cid, c->pwd, ntohs(me.sin_port));
	le32(login, len << 8);
	if (send_all(fd, login, len + 4) < 0 || recv(fd, ans, 5, MSG_WAITALL) != 5 || ans[4] || !(l = alloc())) {
		close(fd);
		post(h, ans[4] ? 8 : 0, 0);	/* refused password, or no answer */
		drop(c);
		return 0;
	}
	tv.tv_sec = 0;
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
	setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
	setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
	l->fd = fd;
	l->client = h;
	pthread_mutex_lock(&lock);
	c->robot = a;
	c->link = l->id;
	c->login = time(NULL);
	event(c, 1, 9);
	pthread_mutex_unlock(&lock);
	drop(c);
	return l->id;
}

/* Sends one whole frame; -1 when the link is gone. */
JNIEXPORT jint JNICALL CLIENT(ssudpSend)(JNIEnv *env, jobject self, jint h, jbyteArray buf, jint len, jint timeout)
{
	struct obj *l = hold(h);
	int ret;
	if (!l)
		return -1;
	jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
	pthread_mutex_lock(&wr[l->id & (N - 1)]);
	ret = send_all(l->fd, b, len);
	pthread_mutex_unlock(&wr[l->id & (N - 1)]);
	(*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
	drop(l);
	return ret;
}

/* Waits for up to len bytes; -1 when the link is closed or disconnected meanwhile. */
JNIEXPORT jint JNICALL CLIENT(ssudpRecv)(JNIEnv *env, jobject self, jint h, jbyteArray buf, jint off, jint len, jint timeout)
{
	struct obj *l = hold(h);
	char tmp[32768];
	int n;
	if (!l)
		return -1;
	n = recv(l->fd, tmp, len < (int)sizeof tmp ? len : (int)sizeof tmp, 0);
	drop(l);
	if (n <= 0)
		return -1;
	(*env)->SetByteArrayRegion(env, buf, off, n, (jbyte *)tmp);
	return n;
}

/* One event: the client's handle and the event code, both 32-bit little-endian. */
JNIEXPORT jint JNICALL CLIENT(ssudpGetEvent)(JNIEnv *env, jobject self, jint h, jbyteArray buf, jint max, jint timeout)
{
	struct timespec ts;
	unsigned char b[8];
	int code = -1;
	clock_gettime(CLOCK_REALTIME, &ts);
	ts.tv_nsec += 500000000L;
	ts.tv_sec += ts.tv_nsec / 1000000000L;
	ts.tv_nsec %= 1000000000L;
	pthread_mutex_lock(&lock);
	struct obj *c = get(h);
	if (!c || !c->evn) {
		pthread_cond_timedwait(&cond, &lock, &ts);
		c = get(h);
	}
	if (c && c->evn) {
		code = c->ev[0];
		memmove(c->ev, c->ev + 1, --c->evn * sizeof c->ev[0]);
	}
	pthread_mutex_unlock(&lock);
	if (code < 0 || max < 8)
		return 0;
	le32(b, h);
	le32(b + 4, code);
	(*env)->SetByteArrayRegion(env, buf, 0, 8, (jbyte *)b);
	return 8;
}

/* One datagram from the robot, or 0 after a short wait. */
JNIEXPORT jint JNICALL CLIENT(ssudpUdpRecv)(JNIEnv *env, jobject self, jint h, jbyteArray buf, jint max, jint timeout)
{
	struct obj *c = hold(h);
	char tmp[4096];
	int n = 0;
	if (!c) {
		usleep(200000);
		return 0;
	}
	struct pollfd p = {.fd = c->fd, .events = POLLIN};
	if (poll(&p, 1, 200) > 0)
		n = recv(c->fd, tmp, max < (int)sizeof tmp ? max : (int)sizeof tmp, MSG_DONTWAIT);
	drop(c);
	if (n <= 0)
		return 0;
	(*env)->SetByteArrayRegion(env, buf, 0, n, (jbyte *)tmp);
	return n;
}

JNIEXPORT jint JNICALL CLIENT(ssudpGetLinkSts)(JNIEnv *env, jobject self, jint h)
{
	pthread_mutex_lock(&lock);
	struct obj *c = get(h);
	int sts = c ? c->sts : 0;
	pthread_mutex_unlock(&lock);
	return sts;
}

/* Seconds since the login. */
JNIEXPORT jint JNICALL CLIENT(ssudpGetLoginDate)(JNIEnv *env, jobject self, jint h)
{
	pthread_mutex_lock(&lock);
	struct obj *c = get(h);
	int s = c && c->link ? (int)(time(NULL) - c->login) : 0;
	pthread_mutex_unlock(&lock);
	return s;
}

static void unlink_client(struct obj *c)	/* under lock */
{
	struct obj *l = get(c->link);
	if (l)
		kill(l);
	c->link = 0;
	event(c, 1, 0);
}

JNIEXPORT jint JNICALL CLIENT(ssudpDisconnect)(JNIEnv *env, jobject self, jint h)
{
	pthread_mutex_lock(&lock);
	struct obj *l = get(h), *c = l ? get(l->client) : NULL;
	if (c && c->link == h)
		unlink_client(c);
	else if (l)
		kill(l);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL CLIENT(ssudpConnectReset)(JNIEnv *env, jobject self, jint h)
{
	pthread_mutex_lock(&lock);
	struct obj *c = get(h);
	if (c)
		unlink_client(c);
	pthread_mutex_unlock(&lock);
	return c ? 0 : -1;
}

JNIEXPORT jint JNICALL CLIENT(ssudpClose)(JNIEnv *env, jobject self, jint h)
{
	pthread_mutex_lock(&lock);
	struct obj *c = get(h), *l = c ? get(c->link) : NULL;
	if (l)
		kill(l);
	if (c)
		kill(c);
	pthread_mutex_unlock(&lock);
	return 0;
}

/* New cid and password for the next login. */
JNIEXPORT jint JNICALL CLIENT(ssudpClientReConfig)(JNIEnv *env, jobject self, jint h, jbyteArray cid, jbyteArray pwd)
{
	pthread_mutex_lock(&lock);
	struct obj *c = get(h);
	if (c) {
		int n = (*env)->GetArrayLength(env, cid), m = (*env)->GetArrayLength(env, pwd);
		memset(c->cid, 0, sizeof c->cid);
		memset(c->pwd, 0, sizeof c->pwd);
		(*env)->GetByteArrayRegion(env, cid, 0, n < (int)sizeof c->cid ? n : (int)sizeof c->cid - 1, (jbyte *)c->cid);
		(*env)->GetByteArrayRegion(env, pwd, 0, m < (int)sizeof c->pwd ? m : (int)sizeof c->pwd - 1, (jbyte *)c->pwd);
	}
	pthread_mutex_unlock(&lock);
	return c ? 0 : -1;
}

JNIEXPORT jint JNICALL CLIENT(ssudpHelp)(JNIEnv *env, jobject self)
{
	puts("ssudp stand-in: TCP link and UDP voice/discovery to the robot at ssudp.robot.host:ssudp.robot.port");
	return 0;
}

JNIEXPORT jint JNICALL CLIENT(ssudpDiscoverInit)(JNIEnv *env, jclass cls)
{
	struct obj *d = alloc();
	if (!d)
		return -1;
	d->fd = socket(AF_INET, SOCK_DGRAM, 0);
	d->w = 300;
	return d->id;
}

JNIEXPORT jint JNICALL CLIENT(ssudpDiscoverTimeout)(JNIEnv *env, jclass cls, jint h, jint ms)
{
	pthread_mutex_lock(&lock);
	struct obj *d = get(h);
	if (d)
		d->w = ms;
	pthread_mutex_unlock(&lock);
	return d ? 0 : -1;
}

/* Sends a probe to the robot at most once per interval (ms). */
JNIEXPORT jint JNICALL CLIENT(ssudpDiscoverScan)(JNIEnv *env, jclass cls, jint h, jint interval, jint mask, jint ip)
{
	struct obj *d = hold(h);
	struct sockaddr_in a;
	if (!d)
		return -1;
	if (!d->last || now_ms() - d->last >= interval) {
		d->last = now_ms();
		robot_addr(env, &a);
		sendto(d->fd, "discover", 8, 0, (struct sockaddr *)&a, sizeof a);
	}
	drop(d);
	return 0;
}

/* 0 and one robot's cid (NUL-terminated) and address when an answer comes within the timeout. */
JNIEXPORT jint JNICALL CLIENT(ssudpDiscoverResult)(JNIEnv *env, jclass cls, jint h, jbyteArray cid, jbyteArray ip, jbyteArray type)
{
	struct obj *d = hold(h);
	struct sockaddr_in from;
	socklen_t fl = sizeof from;
	char ans[64] = {0}, addr[64] = {0};
	int n = -1, max = (*env)->GetArrayLength(env, cid) - 1;
	if (!d)
		return -1;
	struct pollfd p = {.fd = d->fd, .events = POLLIN};
	if (poll(&p, 1, d->w) > 0)
		n = recvfrom(d->fd, ans, sizeof ans - 1, MSG_DONTWAIT, (struct sockaddr *)&from, &fl);
	drop(d);
	if (n <= 0)
		return -1;
	inet_ntop(AF_INET, &from.sin_addr, addr, sizeof addr);
	(*env)->SetByteArrayRegion(env, cid, 0, (n < max ? n : max) + 1, (jbyte *)ans);
	(*env)->SetByteArrayRegion(env, ip, 0, strlen(addr) + 1, (jbyte *)addr);
	return 0;
}

JNIEXPORT jint JNICALL CLIENT(ssudpDiscoverFree)(JNIEnv *env, jclass cls, jint h)
{
	pthread_mutex_lock(&lock);
	struct obj *d = get(h);
	if (d)
		kill(d);
	pthread_mutex_unlock(&lock);
	return 0;
}

#define VOIP(name) Java_www_glinkwin_com_glink_ssudp_SSUDPVoip_##name

static jint new_obj(void)
{
	struct obj *o = alloc();
	return o ? o->id : 0;
}

static jint free_obj(jint h)
{
	pthread_mutex_lock(&lock);
	struct obj *o = get(h);
	if (o)
		kill(o);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL VOIP(ssudpVoipNewDecoder)(JNIEnv *env, jobject self, jint codec) { return new_obj(); }
JNIEXPORT jint JNICALL VOIP(ssudpVoipNewEncoder)(JNIEnv *env, jobject self, jint codec) { return new_obj(); }
JNIEXPORT jint JNICALL VOIP(ssudpVoipFreeCodec)(JNIEnv *env, jobject self, jint h) { return free_obj(h); }

/* The PCM after the 13-byte prefix of a robot datagram, as samples. */
JNIEXPORT jint JNICALL VOIP(ssudpVoipDecoderShort)(JNIEnv *env, jobject self, jint h, jbyteArray in, jint off, jint len, jshortArray out)
{
	int n = (len - 13) / 2, max = (*env)->GetArrayLength(env, out);
	unsigned char b[4096];
	jshort s[2048];
	if (n > max)
		n = max;
	if (n > 2048)
		n = 2048;
	if (n <= 0)
		return 0;
	(*env)->GetByteArrayRegion(env, in, off + 13, 2 * n, (jbyte *)b);
	for (int i = 0; i < n; i++)
		s[i] = (jshort)(b[2 * i] | b[2 * i + 1] << 8);
	(*env)->SetShortArrayRegion(env, out, 0, n, s);
	return n;
}

/* Sends microphone samples to the robot as one channel-0 datagram. */
static jint voip_send(JNIEnv *env, jint link, jshortArray pcm, jint n, jint off)
{
	struct obj *l = hold(link), *c;
	unsigned char d[13 + 2 * 2041] = {0};
	jshort s[2041];
	int r = -1;
	if (!l)
		return -1;
	if ((c = hold(l->client))) {
		if (n > 2041)
			n = 2041;
		(*env)->GetShortArrayRegion(env, pcm, off, n, s);
		le32(d + 1, c->seq++);
		for (int i = 0; i < n; i++) {
			d[13 + 2 * i] = s[i];
			d[14 + 2 * i] = s[i] >> 8;
		}
		if (sendto(c->fd, d, 13 + 2 * n, 0, (struct sockaddr *)&c->robot, sizeof c->robot) >= 0)
			r = n;
		drop(c);
	}
	drop(l);
	return r;
}

JNIEXPORT jint JNICALL VOIP(ssudpVoipSend)(JNIEnv *env, jobject self, jint enc, jint link, jshortArray pcm, jint n, jint off)
{
	return voip_send(env, link, pcm, n, off);
}

JNIEXPORT jint JNICALL VOIP(ssudpVoipAecSend)(JNIEnv *env, jobject self, jint enc, jint link, jshortArray pcm, jint n, jint off, jint vgain)
{
	return voip_send(env, link, pcm, n, off);
}

#define FF(name) Java_www_glinkwin_com_glink_decoder_FFmpeg_##name

JNIEXPORT jint JNICALL FF(ffmpegNew)(JNIEnv *env, jobject self, jint w, jint h)
{
	struct obj *o = alloc();
	if (!o)
		return 0;
	o->w = w;
	o->h = h;
	return o->id;
}

JNIEXPORT jint JNICALL FF(ffmpegFree)(JNIEnv *env, jobject self, jint h) { return free_obj(h); }

JNIEXPORT jint JNICALL FF(ffmpegReset)(JNIEnv *env, jobject self, jint h, jint w, jint hh)
{
	pthread_mutex_lock(&lock);
	struct obj *o = get(h);
	if (o) {
		o->w = w;
		o->h = hh;
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL FF(ffmpegGetSize)(JNIEnv *env, jobject self, jint h)
{
	pthread_mutex_lock(&lock);
	struct obj *o = get(h);
	int r = o ? o->w << 16 | o->h : 0;
	pthread_mutex_unlock(&lock);
	return r;
}

/*
 * Decodes the frame in buf[ix, end) into tightly packed I420 planes: (1 << 24 | end) for a
 * picture, (2 << 24 | ix) when the picture size changed (the next call decodes it), -1 for a frame
 * that is not one whole picture.
 */
JNIEXPORT jint JNICALL FF(ffmpegDecoderYUV)(JNIEnv *env, jobject self, jint h, jbyteArray buf, jint ix, jint end, jbyteArray y, jbyteArray u, jbyteArray v)
{
	struct obj *o = hold(h);
	unsigned char hd[5], *in, *out, *p, *q;
	int w, hh, s, size, ret = -1;
	if (!o)
		return -1;
	if (end - ix >= 5) {
		(*env)->GetByteArrayRegion(env, buf, ix, 5, (jbyte *)hd);
		w = hd[0] | hd[1] << 8;
		hh = hd[2] | hd[3] << 8;
		s = hd[4];
		size = w * hh;
		if (s && w > 0 && hh > 0 && w <= 1920 && hh <= 1080 && !(w % (2 * s)) && !(hh % (2 * s))
				&& end - ix == 5 + size / (s * s) * 3 / 2 && (*env)->GetArrayLength(env, y) >= size
				&& (*env)->GetArrayLength(env, u) >= size / 4 && (*env)->GetArrayLength(env, v) >= size / 4) {
			if (w != o->w || hh != o->h) {
				o->w = w;
				o->h = hh;
				ret = 2 << 24 | ix;
			} else {
				in = malloc(end - ix);
				out = malloc(size * 3 / 2);
				(*env)->GetByteArrayRegion(env, buf, ix, end - ix, (jbyte *)in);
				p = in + 5;
				q = out;
				for (int pl = 0; pl < 3; pl++) {
					int W = pl ? w / 2 : w, H = pl ? hh / 2 : hh, SW = W / s;
					for (int r = 0; r < H; r++)
						for (int c = 0; c < W; c++)
							*q++ = p[r / s * SW + c / s];
					p += SW * (H / s);
				}
				(*env)->SetByteArrayRegion(env, y, 0, size, (jbyte *)out);
				(*env)->SetByteArrayRegion(env, u, 0, size / 4, (jbyte *)out + size);
				(*env)->SetByteArrayRegion(env, v, 0, size / 4, (jbyte *)out + size + size / 4);
				free(in);
				free(out);
				ret = 1 << 24 | end;
			}
		}
	}
	drop(o);
	return ret;
}
