/*
 * Stands in for MP4Util's native libraries (libicareMp4 with libfaac and libCameraShooting), which
 * can't be had: G.711 A-law decode and encode, and a plain MP4 (ISO-BMFF) writer that keeps the
 * H.264 Annex-B frames as an avc1 track and the PCM16 8 kHz mono audio as a 'sowt' track.
 * h264tomp4Convert muxes an Annex-B H.264 file the same way. One recording at a time, as the
 * callers' signatures imply; a conversion has its own writer.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ---- G.711 A-law ---- */
static unsigned char alaw_enc(int pcm)
{
	int mask = 0xD5, seg = 0, aval;
	pcm >>= 3;
	if (pcm < 0) {
		mask = 0x55;
		pcm = -pcm - 1;
	}
	while (seg < 8 && pcm >= (0x20 << seg))
		seg++;
	if (seg >= 8)
		return 0x7F ^ mask;
	aval = seg << 4;
	aval |= seg < 2 ? (pcm >> 1) & 0xF : (pcm >> seg) & 0xF;
	return aval ^ mask;
}

static int alaw_dec(int a)
{
	int t, seg;
	a ^= 0x55;
	t = (a & 0xF) << 4;
	seg = (a & 0x70) >> 4;
	if (seg == 0)
		t += 8;
	else if (seg == 1)
		t += 0x108;
	else
		t = (t + 0x108) << (seg - 1);
	return (a & 0x80) ? t : -t;
}

static int min(int a, int b) { return a < b ? a : b; }

/* out: PCM16 little-endian; returns its length in bytes */
JNIEXPORT jint JNICALL Java_com_lib_icare_mp4_MP4Util_decodeG711A(JNIEnv *env, jclass c, jbyteArray out, jint outSize, jbyteArray in, jint inLen)
{
	int n = min(min(inLen, (*env)->GetArrayLength(env, in)), min(outSize, (*env)->GetArrayLength(env, out)) / 2), i;
	jbyte *s, *d;
	if (n <= 0)
		return 0;
	s = (*env)->GetByteArrayElements(env, in, NULL);
	d = (*env)->GetByteArrayElements(env, out, NULL);
	for (i = 0; i < n; i++) {
		int v = alaw_dec((unsigned char)s[i]);
		d[2 * i] = (jbyte)v;
		d[2 * i + 1] = (jbyte)(v >> 8);
	}
	(*env)->ReleaseByteArrayElements(env, in, s, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, out, d, 0);
	return 2 * n;
}

/* in: PCM16 little-endian of inLen bytes; returns the count of A-law bytes put in out */
JNIEXPORT jint JNICALL Java_com_lib_icare_mp4_MP4Util_encodeG711A(JNIEnv *env, jclass c, jbyteArray out, jint outLen, jbyteArray in, jint inLen)
{
	int n = min(min(inLen, (*env)->GetArrayLength(env, in)) / 2, min(outLen, (*env)->GetArrayLength(env, out))), i;
	jbyte *s, *d;
	if (n <= 0)
		return 0;
	s = (*env)->GetByteArrayElements(env, in, NULL);
	d = (*env)->GetByteArrayElements(env, out, NULL);
	for (i = 0; i < n; i++)
		d[i] = (jbyte)alaw_enc((short)((s[2 * i] & 0xFF) | (s[2 * i + 1] << 8)));
	(*env)->ReleaseByteArrayElements(env, in, s, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, out, d, 0);
	return n;
}

/* ---- MP4 writer ---- */
typedef struct {
	unsigned *size, *off, *dur;
	unsigned char *key;
	int n, cap;
} Track;

typedef struct {
	FILE *f;
	Track v, a;
	unsigned char sps[256], pps[256];
	int spsl, ppsl, w, h;
} Mp4;

static Mp4 rec;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER; /* for the box buffer B */
static unsigned char *B;
static int bl, bc, stk[16], sp;

static void put(const void *p, int n)
{
	if (bl + n > bc)
		B = realloc(B, bc = 2 * (bl + n));
	memcpy(B + bl, p, n);
	bl += n;
}
static void u8(int v) { unsigned char ch = (unsigned char)v; put(&ch, 1); }
static void u16(int v) { u8(v >> 8); u8(v); }
static void u32(unsigned v) { u16(v >> 16); u16(v & 0xFFFF); }
static void zeros(int n) { while (n-- > 0) u8(0); }
static void box(const char *t) { stk[sp++] = bl; u32(0); put(t, 4); }
static void fbox(const char *t, unsigned vf) { box(t); u32(vf); }
static void end(void)
{
	int s = stk[--sp], n = bl - s;
	B[s] = n >> 24; B[s + 1] = n >> 16; B[s + 2] = n >> 8; B[s + 3] = n;
}

static void add(Track *t, unsigned size, unsigned off, unsigned dur, int key)
{
	if (t->n == t->cap) {
		t->cap = t->cap ? 2 * t->cap : 256;
		t->size = realloc(t->size, t->cap * sizeof(unsigned));
		t->off = realloc(t->off, t->cap * sizeof(unsigned));
		t->dur = realloc(t->dur, t->cap * sizeof(unsigned));
		t->key = realloc(t->key, t->cap);
	}
	t->size[t->n] = size; t->off[t->n] = off; t->dur[t->n] = dur; t->key[t->n++] = (unsigned char)key;
}

static unsigned total(Track *t)
{
	unsigned s = 0;
	int i;
	for (i = 0; i < t->n; i++)
		s += t->dur[i];
	return s;
}

/* index just past the next 00 00 01 at or after i, or n */
static int next_nal(const unsigned char *b, int i, int n)
{
	for (; i + 2 < n; i++)
		if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1)
			return i + 3;
	return n;
}

/* one access unit: its NAL units go to mdat with 4-byte lengths; SPS and PPS go to avcC */
static int vframe(Mp4 *m, const unsigned char *b, int n, int fps)
{
	int s = next_nal(b, 0, n), size = 0, key = 0;
	long off = ftell(m->f);
	while (s < n) {
		int e = next_nal(b, s, n), end = e < n ? e - 3 : n, t = b[s] & 0x1F;
		unsigned char len[4];
		while (end > s && b[end - 1] == 0)
			end--;
		if (t == 7 && !m->spsl && end - s <= 256)
			memcpy(m->sps, b + s, m->spsl = end - s);
		else if (t == 8 && !m->ppsl && end - s <= 256)
			memcpy(m->pps, b + s, m->ppsl = end - s);
		else if (t != 7 && t != 8 && t != 9 && end > s) {
			len[0] = (end - s) >> 24; len[1] = (end - s) >> 16; len[2] = (end - s) >> 8; len[3] = end - s;
			fwrite(len, 1, 4, m->f);
			fwrite(b + s, 1, end - s, m->f);
			size += 4 + end - s;
			key |= t == 5;
		}
		s = e;
	}
	if (size)
		add(&m->v, size, (unsigned)off, 90000 / (fps > 0 ? fps : 25), key);
	return size;
}

static void matrix(void)
{
	u32(0x10000); u32(0); u32(0); u32(0); u32(0x10000); u32(0); u32(0); u32(0); u32(0x40000000);
}

static void trak(Mp4 *m, int id, Track *t, int video, unsigned scale, unsigned dur)
{
	int i, j;
	box("trak");
	fbox("tkhd", 3); u32(0); u32(0); u32(id); u32(0); u32((unsigned)(dur * 1000.0 / scale)); zeros(8);
	u16(0); u16(0); u16(video ? 0 : 0x100); u16(0); matrix(); u32(video ? m->w << 16 : 0); u32(video ? m->h << 16 : 0); end();
	box("mdia");
	fbox("mdhd", 0); u32(0); u32(0); u32(scale); u32(dur); u16(0x55C4); u16(0); end();
	fbox("hdlr", 0); u32(0); put(video ? "vide" : "soun", 4); zeros(12); u8(0); end();
	box("minf");
	if (video) {
		fbox("vmhd", 1); zeros(8); end();
	} else {
		fbox("smhd", 0); zeros(4); end();
	}
	box("dinf"); fbox("dref", 0); u32(1); fbox("url ", 1); end(); end(); end();
	box("stbl");
	fbox("stsd", 0); u32(1);
	if (video) {
		box("avc1"); zeros(6); u16(1); zeros(16); u16(m->w); u16(m->h); u32(0x480000); u32(0x480000); u32(0); u16(1);
		zeros(32); u16(0x18); u16(0xFFFF);
		box("avcC"); u8(1); u8(m->spsl > 3 ? m->sps[1] : 66); u8(m->spsl > 3 ? m->sps[2] : 0); u8(m->spsl > 3 ? m->sps[3] : 30);
		u8(0xFF); u8(0xE1); u16(m->spsl); put(m->sps, m->spsl); u8(1); u16(m->ppsl); put(m->pps, m->ppsl); end();
		end();
	} else {
		box("sowt"); zeros(6); u16(1); zeros(8); u16(1); u16(16); u16(0); u16(0); u32(8000u << 16); end();
	}
	end();
	if (video) {
		for (i = 0, j = 0; i < t->n; i++)
			j += i == 0 || t->dur[i] != t->dur[i - 1];
		fbox("stts", 0); u32(j);
		for (i = 0; i < t->n; i = j) {
			for (j = i; j < t->n && t->dur[j] == t->dur[i]; j++)
				;
			u32(j - i); u32(t->dur[i]);
		}
		end();
		for (i = 0, j = 0; i < t->n; i++)
			j += t->key[i];
		fbox("stss", 0); u32(j);
		for (i = 0; i < t->n; i++)
			if (t->key[i])
				u32(i + 1);
		end();
		fbox("stsc", 0); u32(1); u32(1); u32(1); u32(1); end();
		fbox("stsz", 0); u32(0); u32(t->n);
		for (i = 0; i < t->n; i++)
			u32(t->size[i]);
		end();
	} else {
		/* PCM: one sample per 2-byte frame, each call's block a chunk */
		fbox("stts", 0); u32(1); u32(dur); u32(1); end();
		fbox("stsc", 0); u32(t->n);
		for (i = 0; i < t->n; i++) {
			u32(i + 1); u32(t->dur[i]); u32(1);
		}
		end();
		fbox("stsz", 0); u32(2); u32(dur); end();
	}
	fbox("stco", 0); u32(t->n);
	for (i = 0; i < t->n; i++)
		u32(t->off[i]);
	end();
	end(); end(); end(); end();
}

static int open_mp4(Mp4 *m, const char *path, int w, int h)
{
	static const unsigned char head[] = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
		'i', 's', 'o', 'm', 'a', 'v', 'c', '1', 0, 0, 0, 8, 'm', 'd', 'a', 't' };
	if (m->f || !(m->f = fopen(path, "wb")))
		return 0;
	fwrite(head, 1, sizeof(head), m->f);
	m->w = w; m->h = h; m->spsl = m->ppsl = 0; m->v.n = m->a.n = 0;
	return 1;
}

static void close_mp4(Mp4 *m)
{
	unsigned vd = total(&m->v), ad = total(&m->a), ms, mdat;
	if (!m->f)
		return;
	pthread_mutex_lock(&lock);
	mdat = (unsigned)ftell(m->f) - 24;
	ms = (unsigned)(vd / 90.0 > ad / 8.0 ? vd / 90.0 : ad / 8.0);
	bl = sp = 0;
	box("moov");
	fbox("mvhd", 0); u32(0); u32(0); u32(1000); u32(ms); u32(0x10000); u16(0x100); zeros(10); matrix(); zeros(24);
	u32(m->a.n ? 3 : 2); end();
	trak(m, 1, &m->v, 1, 90000, vd);
	if (m->a.n)
		trak(m, 2, &m->a, 0, 8000, ad);
	end();
	fwrite(B, 1, bl, m->f);
	fseek(m->f, 24, SEEK_SET);
	bl = 0; u32(mdat);
	fwrite(B, 1, 4, m->f);
	pthread_mutex_unlock(&lock);
	fclose(m->f);
	m->f = NULL;
}

/* returns 1 when the file is open for writing */
JNIEXPORT jint JNICALL Java_com_lib_icare_mp4_MP4Util_initMp4Encoder(JNIEnv *env, jclass c, jstring path, jint w, jint h)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int r = open_mp4(&rec, p, w, h);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return r;
}

JNIEXPORT void JNICALL Java_com_lib_icare_mp4_MP4Util_closeMp4Encoder(JNIEnv *env, jclass c)
{
	close_mp4(&rec);
}

/* an H.264 access unit at fps frames a second; returns the bytes written */
JNIEXPORT jint JNICALL Java_com_lib_icare_mp4_MP4Util_mp4VEncode(JNIEnv *env, jclass c, jbyteArray data, jint len, jint fps)
{
	jbyte *b;
	int r;
	len = min(len, (*env)->GetArrayLength(env, data));
	if (!rec.f || len <= 0)
		return -1;
	b = (*env)->GetByteArrayElements(env, data, NULL);
	r = vframe(&rec, (unsigned char *)b, len, fps);
	(*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
	return r;
}

/* PCM16 8 kHz mono; returns the bytes written */
JNIEXPORT jint JNICALL Java_com_lib_icare_mp4_MP4Util_mp4AEncode(JNIEnv *env, jclass c, jbyteArray pcm, jint len)
{
	len = min(len, (*env)->GetArrayLength(env, pcm)) & ~1;
	if (!rec.f || len <= 0)
		return -1;
	add(&rec.a, len, (unsigned)ftell(rec.f), len / 2, 0);
	{
		jbyte *b = (*env)->GetByteArrayElements(env, pcm, NULL);
		fwrite(b, 1, len, rec.f);
		(*env)->ReleaseByteArrayElements(env, pcm, b, JNI_ABORT);
	}
	return len;
}

/* returns 0 when the H.264 file became an MP4 with at least one frame */
JNIEXPORT jint JNICALL Java_com_lib_icare_mp4_MP4Util_h264tomp4Convert(JNIEnv *env, jclass c, jstring h264path, jstring mp4path)
{
	const char *ip = (*env)->GetStringUTFChars(env, h264path, NULL), *op = (*env)->GetStringUTFChars(env, mp4path, NULL);
	FILE *f = fopen(ip, "rb");
	Mp4 m = { 0 };
	unsigned char *b = NULL;
	long n = 0;
	int r = -1, s, au;
	if (f && !fseek(f, 0, SEEK_END) && (n = ftell(f)) > 0 && (b = malloc(n)) && !fseek(f, 0, SEEK_SET) && fread(b, 1, n, f) == (size_t)n && open_mp4(&m, op, 0, 0)) {
		for (s = next_nal(b, 0, n), au = s - 3; s < n;) {
			int e = next_nal(b, s, n), t = b[s] & 0x1F;
			if (t == 1 || t == 5) {
				int end = e < n ? e - 3 : n;
				vframe(&m, b + au, end - au, 25);
				au = end;
			}
			s = e;
		}
		r = m.v.n ? 0 : -1;
		close_mp4(&m);
	}
	free(m.v.size); free(m.v.off); free(m.v.dur); free(m.v.key);
	if (f)
		fclose(f);
	free(b);
	(*env)->ReleaseStringUTFChars(env, h264path, ip);
	(*env)->ReleaseStringUTFChars(env, mp4path, op);
	return r;
}
