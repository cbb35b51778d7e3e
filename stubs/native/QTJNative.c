/*
 * QTJNative stand-in: a plain stand-in for Apple's QuickTime and for the
 * QTJNative library of QuickTime for Java, on hosts that have neither.
 * It is not QuickTime: it plays
 *  - Apple's Java VM: JNI_OnLoad sets java.vendor to "Apple Inc.";
 *  - QuickTime 7.6 with QuickTime VR, and no QuickDraw 3D;
 *  - one main screen of 1024 x 768, offscreen GWorlds of 32-bit pixels;
 *  - the Memory Manager: every address is an int offset into one arena,
 *    never 0; a pointer is the offset of a block, a handle the offset of a
 *    4-byte master pointer that holds a block's offset;
 *  - movies, movie controllers, sprites, curves and vector streams, atom
 *    containers, an empty effects list, a standard parameter dialog that
 *    confirms at once (nobody is there to press its buttons), and files
 *    opened for real with the OS (a file spec is the file's path as a C string).
 * A bad id or index answers paramErr. Only the calls that the library reaches
 * on this host are here.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <unistd.h>

/* the JNI headers that javac -h writes for the classes with natives */
#include "quicktime_QTSession.h"
#include "quicktime_io_OpenedFile.h"
#include "quicktime_io_QTFile.h"
#include "quicktime_jdirect_QTNative.h"
#include "quicktime_qd_GDevice.h"
#include "quicktime_qd_PixMap.h"
#include "quicktime_qd_QDGraphics.h"
#include "quicktime_std_anim_Sprite.h"
#include "quicktime_std_image_Curve.h"
#include "quicktime_std_image_VectorStream.h"
#include "quicktime_std_movies_AtomContainer.h"
#include "quicktime_std_movies_AtomData.h"
#include "quicktime_std_movies_EffectsList.h"
#include "quicktime_std_movies_FullScreen.h"
#include "quicktime_std_movies_Movie.h"
#include "quicktime_std_movies_MovieController.h"
#include "quicktime_std_movies_MultiMovieController.h"
#include "quicktime_std_movies_ParameterDialog.h"
#include "quicktime_std_movies_QTGetExternalMovieRecord.h"
#include "quicktime_util_QTBuild.h"
#include "quicktime_util_QTByteObject.h"
#include "quicktime_util_QTUtils.h"
#include "quicktime_util_QTVector.h"
#include "quicktime_util_RawEncodedImage.h"

enum {
	noErr = 0, tmfoErr = -42, fnfErr = -43, ioErr = -36, paramErr = -50,
	memFullErr = -108, gestaltUndefSelectorErr = -5551, codecParameterDialogConfirm = -8986
};

#define kScreenWidth 1024
#define kScreenHeight 768
#define kQTVersion 0x07600000
#define kBuild 1

/* ---- the arena ---- */

#define kArenaSize (1 << 30)
#define kBase 0x10000
#define kMagic 0x51544a4e

enum { kFree, kPtr, kMaster, kHandleData, kDevice, kGWorld, kFullScreen, kMovie,
	kController, kCurve, kSprite, kDialog };

typedef struct {
	int magic;
	int kind;
	int size;
	int cap;
} Header;

static char *arena;
static int arenaTop = kBase;
static pthread_mutex_t arenaLock = PTHREAD_MUTEX_INITIALIZER;

static Header *header(int addr)
{
	return (Header *)(arena + addr - sizeof(Header));
}

/* The block at addr if it is one of that kind, else NULL. */
static Header *block(int addr, int kind)
{
	Header *h;
	if (addr < kBase + (int)sizeof(Header) || addr >= arenaTop || (addr & 7) != 0)
		return NULL;
	h = header(addr);
	return h->magic == kMagic && h->kind == kind ? h : NULL;
}

/* Allocates a block, reusing the first free block that is large enough. */
static int newBlock(int size, int kind, int clear)
{
	int addr = 0, a;
	if (size < 0 || size > kArenaSize)
		return 0;
	pthread_mutex_lock(&arenaLock);
	for (a = kBase + sizeof(Header); a < arenaTop; a += header(a)->cap + sizeof(Header)) {
		if (header(a)->kind == kFree && header(a)->cap >= size) {
			addr = a;
			break;
		}
	}
	if (addr == 0) {
		int cap = size > 0 ? (size + 7) & ~7 : 8;	/* no block is empty: each has its own address */
		if (cap <= kArenaSize - arenaTop - (int)sizeof(Header)) {
			addr = arenaTop + sizeof(Header);
			header(addr)->magic = kMagic;
			header(addr)->cap = cap;
			arenaTop = addr + cap;
		}
	}
	if (addr != 0) {
		header(addr)->kind = kind;
		header(addr)->size = size;
		if (clear)
			memset(arena + addr, 0, size);
	}
	pthread_mutex_unlock(&arenaLock);
	return addr;
}

static void freeBlock(int addr, int kind)
{
	pthread_mutex_lock(&arenaLock);
	if (block(addr, kind))
		header(addr)->kind = kFree;
	pthread_mutex_unlock(&arenaLock);
}

static void throwBounds(JNIEnv *env, const char *what)
{
	jclass c = (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException");
	if (c)
		(*env)->ThrowNew(env, c, what);
}

/* The memory of len bytes at addr, or NULL (and an exception) outside the arena. */
static char *mem(JNIEnv *env, int addr, int len)
{
	if (addr < kBase || len < 0 || addr > arenaTop - len) {
		throwBounds(env, "address outside QuickTime memory");
		return NULL;
	}
	return arena + addr;
}

static int *field(int addr, int index)
{
	return (int *)(arena + addr) + index;
}

static int newHandle(int size, int clear)
{
	int h = newBlock(4, kMaster, 0), data = newBlock(size, kHandleData, clear);
	if (h == 0 || data == 0)
		return 0;
	*field(h, 0) = data;
	return h;
}

/* The block a handle holds, or 0 if h is no handle. */
static int deref(int h)
{
	return block(h, kMaster) ? *field(h, 0) : 0;
}

static int handleSize(int h)
{
	return block(h, kMaster) ? header(deref(h))->size : 0;
}

static void disposeHandle(int h)
{
	if (block(h, kMaster)) {
		freeBlock(deref(h), kHandleData);
		freeBlock(h, kMaster);
	}
}

static int setHandleSize(int h, int size)
{
	int old = deref(h), data;
	if (old == 0)
		return paramErr;
	if (size <= header(old)->cap) {
		header(old)->size = size;
		return noErr;
	}
	data = newBlock(size, kHandleData, 0);
	if (data == 0)
		return memFullErr;
	memcpy(arena + data, arena + old, header(old)->size);
	*field(h, 0) = data;
	freeBlock(old, kHandleData);
	return noErr;
}

static int copyHandle(int h)
{
	int size = handleSize(h), copy = newHandle(size, 0);
	if (copy != 0)
		memcpy(arena + deref(copy), arena + deref(h), size);
	return copy;
}

static void setOut(JNIEnv *env, jintArray out, jint value)
{
	(*env)->SetIntArrayRegion(env, out, 0, 1, &value);
}

/* Hands out what was just made, or memFullErr if it could not be. */
static jshort made(JNIEnv *env, jintArray out, int id)
{
	if (id == 0)
		return memFullErr;
	setOut(env, out, id);
	return noErr;
}

/* ---- Java arrays, addressed by byte offset ---- */

/* Copies n bytes between v and an array at a byte offset: into the array if write. */
static void arrayAccess(JNIEnv *env, jarray a, int elSize, int offset, void *v, int n, int write)
{
	char *p;
	if (offset < 0 || offset > (*env)->GetArrayLength(env, a) * elSize - n) {
		throwBounds(env, "offset outside the array");
		return;
	}
	p = (*env)->GetPrimitiveArrayCritical(env, a, NULL);
	if (write)
		memcpy(p + offset, v, n);
	else
		memcpy(v, p + offset, n);
	(*env)->ReleasePrimitiveArrayCritical(env, a, p, write ? 0 : JNI_ABORT);
}

#define ARRAY_GET(CLS, NAME, ARR, EL, T) \
	JNIEXPORT T JNICALL Java_quicktime_util_##CLS##_##NAME(JNIEnv *env, jclass c, ARR a, jint offset) \
	{ T v = 0; arrayAccess(env, a, EL, offset, &v, sizeof v, 0); return v; }
#define ARRAY_SET(CLS, NAME, ARR, EL, T) \
	JNIEXPORT void JNICALL Java_quicktime_util_##CLS##_##NAME(JNIEnv *env, jclass c, ARR a, jint offset, T v) \
	{ arrayAccess(env, a, EL, offset, &v, sizeof v, 1); }

ARRAY_GET(QTByteObject, getShortFromArray, jbyteArray, 1, jshort)
ARRAY_GET(QTByteObject, getIntFromArray, jbyteArray, 1, jint)
ARRAY_GET(QTByteObject, getLongFromArray, jbyteArray, 1, jlong)
ARRAY_GET(QTByteObject, getFloatFromArray, jbyteArray, 1, jfloat)
ARRAY_GET(QTByteObject, getDoubleFromArray, jbyteArray, 1, jdouble)
ARRAY_SET(QTByteObject, setShortInArray, jbyteArray, 1, jshort)
ARRAY_SET(QTByteObject, setIntInArray, jbyteArray, 1, jint)
ARRAY_SET(QTByteObject, setLongInArray, jbyteArray, 1, jlong)
ARRAY_SET(QTByteObject, setFloatInArray, jbyteArray, 1, jfloat)
ARRAY_SET(QTByteObject, setDoubleInArray, jbyteArray, 1, jdouble)

ARRAY_GET(QTUtils, getShortFromArray___3BI, jbyteArray, 1, jshort)
ARRAY_GET(QTUtils, getShortFromArray___3II, jintArray, 4, jshort)
ARRAY_GET(QTUtils, getShortFromArray___3FI, jfloatArray, 4, jshort)
ARRAY_SET(QTUtils, setShortInArray___3BIS, jbyteArray, 1, jshort)
ARRAY_SET(QTUtils, setShortInArray___3IIS, jintArray, 4, jshort)
ARRAY_SET(QTUtils, setShortInArray___3FIS, jfloatArray, 4, jshort)
ARRAY_GET(QTUtils, getIntFromArray___3BI, jbyteArray, 1, jint)
ARRAY_GET(QTUtils, getIntFromArray___3II, jintArray, 4, jint)
ARRAY_GET(QTUtils, getIntFromArray___3FI, jfloatArray, 4, jint)
ARRAY_SET(QTUtils, setIntInArray___3BII, jbyteArray, 1, jint)
ARRAY_SET(QTUtils, setIntInArray___3III, jintArray, 4, jint)
ARRAY_SET(QTUtils, setIntInArray___3FII, jfloatArray, 4, jint)
ARRAY_GET(QTUtils, getLongFromArray___3BI, jbyteArray, 1, jlong)
ARRAY_GET(QTUtils, getLongFromArray___3II, jintArray, 4, jlong)
ARRAY_GET(QTUtils, getLongFromArray___3FI, jfloatArray, 4, jlong)
ARRAY_SET(QTUtils, setLongInArray___3BIJ, jbyteArray, 1, jlong)
ARRAY_SET(QTUtils, setLongInArray___3IIJ, jintArray, 4, jlong)
ARRAY_SET(QTUtils, setLongInArray___3FIJ, jfloatArray, 4, jlong)

/* ---- memory at an address ---- */

#define PTR_GET(CLS, NAME, T) \
	JNIEXPORT T JNICALL Java_quicktime_##CLS##_##NAME(JNIEnv *env, jclass c, jint addr, jint offset) \
	{ T v = 0; char *p = mem(env, addr + offset, sizeof v); if (p) memcpy(&v, p, sizeof v); return v; }
#define PTR_SET(CLS, NAME, T) \
	JNIEXPORT void JNICALL Java_quicktime_##CLS##_##NAME(JNIEnv *env, jclass c, jint addr, jint offset, T v) \
	{ char *p = mem(env, addr + offset, sizeof v); if (p) memcpy(p, &v, sizeof v); }
#define NATIVE_GET(NAME, T) \
	JNIEXPORT T JNICALL Java_quicktime_jdirect_QTNative_##NAME(JNIEnv *env, jclass c, jint addr) \
	{ T v = 0; char *p = mem(env, addr, sizeof v); if (p) memcpy(&v, p, sizeof v); return v; }
#define NATIVE_SET(NAME, T) \
	JNIEXPORT void JNICALL Java_quicktime_jdirect_QTNative_##NAME(JNIEnv *env, jclass c, jint addr, T v) \
	{ char *p = mem(env, addr, sizeof v); if (p) memcpy(p, &v, sizeof v); }

PTR_GET(util_QTUtils, getShortFromPointer, jshort)
PTR_GET(util_QTUtils, getIntFromPointer, jint)
PTR_GET(util_QTUtils, getLongFromPointer, jlong)
PTR_SET(util_QTUtils, setShortInPointer, jshort)
PTR_SET(util_QTUtils, setIntInPointer, jint)
PTR_SET(util_QTUtils, setLongInPointer, jlong)
PTR_GET(std_movies_QTGetExternalMovieRecord, getByteFromPointer, jbyte)

NATIVE_GET(getByte, jbyte)
NATIVE_GET(getShort, jshort)
NATIVE_GET(getInt, jint)
NATIVE_GET(getLong, jlong)
NATIVE_GET(getFloat, jfloat)
NATIVE_GET(getDouble, jdouble)
NATIVE_SET(setByte, jbyte)
NATIVE_SET(setShort, jshort)
NATIVE_SET(setInt, jint)

static void blockMove(JNIEnv *env, jint src, jint dest, jint n)
{
	char *s = mem(env, src, n), *d = s ? mem(env, dest, n) : NULL;
	if (d)
		memmove(d, s, n);
}

static void pointerToArray(JNIEnv *env, jint addr, jbyteArray dest, jint destOffset, jint n)
{
	char *p = mem(env, addr, n);
	if (p)
		(*env)->SetByteArrayRegion(env, dest, destOffset, n, (jbyte *)p);
}

JNIEXPORT jint JNICALL Java_quicktime_jdirect_QTNative_NewPtr(JNIEnv *env, jclass c, jint size, jboolean clear)
{
	return newBlock(size, kPtr, clear);
}

JNIEXPORT void JNICALL Java_quicktime_jdirect_QTNative_DisposePtr(JNIEnv *env, jclass c, jint ptr)
{
	freeBlock(ptr, kPtr);
}

JNIEXPORT jint JNICALL Java_quicktime_jdirect_QTNative_NewHandle(JNIEnv *env, jclass c, jint size, jboolean clear)
{
	return newHandle(size, clear);
}

JNIEXPORT void JNICALL Java_quicktime_jdirect_QTNative_DisposeHandle(JNIEnv *env, jclass c, jint h)
{
	disposeHandle(h);
}

JNIEXPORT jint JNICALL Java_quicktime_jdirect_QTNative_GetHandleSize(JNIEnv *env, jclass c, jint h)
{
	return handleSize(h);
}

/* a block moves only when its handle is made to grow; the stand-in keeps no lock state */
JNIEXPORT void JNICALL Java_quicktime_jdirect_QTNative_HLock(JNIEnv *env, jclass c, jint h)
{
}

JNIEXPORT void JNICALL Java_quicktime_jdirect_QTNative_HUnlock(JNIEnv *env, jclass c, jint h)
{
}

JNIEXPORT jint JNICALL Java_quicktime_jdirect_QTNative_derefHandle(JNIEnv *env, jclass c, jint h)
{
	return deref(h);
}

JNIEXPORT void JNICALL Java_quicktime_jdirect_QTNative_BlockMove(JNIEnv *env, jclass c, jint src, jint dest, jint n)
{
	blockMove(env, src, dest, n);
}

JNIEXPORT void JNICALL Java_quicktime_util_QTVector_BlockMove(JNIEnv *env, jclass c, jint src, jint dest, jint n)
{
	blockMove(env, src, dest, n);
}

JNIEXPORT void JNICALL Java_quicktime_jdirect_QTNative_copyPointerToArray(JNIEnv *env, jclass c,
		jint addr, jbyteArray dest, jint destOffset, jint n)
{
	pointerToArray(env, addr, dest, destOffset, n);
}

JNIEXPORT void JNICALL Java_quicktime_std_movies_QTGetExternalMovieRecord_copyPointerToArray(JNIEnv *env, jclass c,
		jint src, jint offset, jbyteArray dest, jint destOffset, jint n)
{
	pointerToArray(env, src + offset, dest, destOffset, n);
}

JNIEXPORT void JNICALL Java_quicktime_jdirect_QTNative_copyArrayToPointer___3BIII(JNIEnv *env, jclass c,
		jbyteArray src, jint srcOffset, jint addr, jint n)
{
	char *p = mem(env, addr, n);
	if (p)
		(*env)->GetByteArrayRegion(env, src, srcOffset, n, (jbyte *)p);
}

JNIEXPORT void JNICALL Java_quicktime_jdirect_QTNative_copyArrayToPointer___3IIII(JNIEnv *env, jclass c,
		jintArray src, jint srcOffset, jint addr, jint n)
{
	char *p = mem(env, addr, n * 4);
	if (p)
		(*env)->GetIntArrayRegion(env, src, srcOffset, n, (jint *)p);
}

JNIEXPORT void JNICALL Java_quicktime_util_RawEncodedImage_copyArrayToPointer(JNIEnv *env, jclass c,
		jintArray src, jint srcOffset, jint destPtr, jint destOffset, jint byteCount)
{
	char *p = mem(env, destPtr + destOffset, byteCount);
	if (p)
		(*env)->GetIntArrayRegion(env, src, srcOffset, byteCount / 4, (jint *)p);
}

JNIEXPORT jshort JNICALL Java_quicktime_util_RawEncodedImage_getShortFromHandle(JNIEnv *env, jclass c, jint h, jint offset)
{
	char *p = mem(env, deref(h) + offset, 2);
	return p ? *(jshort *)p : 0;
}

JNIEXPORT jshort JNICALL Java_quicktime_qd_PixMap_getShortFromHandle(JNIEnv *env, jclass c, jint h, jint offset)
{
	return Java_quicktime_util_RawEncodedImage_getShortFromHandle(env, c, h, offset);
}

JNIEXPORT jint JNICALL Java_quicktime_util_RawEncodedImage_getIntFromHandle(JNIEnv *env, jclass c, jint h, jint offset)
{
	char *p = mem(env, deref(h) + offset, 4);
	return p ? *(jint *)p : 0;
}

/* ---- the session ---- */

static int mainDevice;	/* its gdRect: top, left, bottom, right */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	jclass system;
	jmethodID setProperty;
	arena = mmap(NULL, kArenaSize, PROT_READ | PROT_WRITE, MAP_PRIVATE | MAP_ANONYMOUS | MAP_NORESERVE, -1, 0);
	if (arena == MAP_FAILED || (*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_4) != JNI_OK)
		return JNI_ERR;
	mainDevice = newBlock(8, kDevice, 1);
	((short *)(arena + mainDevice))[2] = kScreenHeight;
	((short *)(arena + mainDevice))[3] = kScreenWidth;
	/* play Apple's VM, the only one QTSession takes on a host that is not Windows */
	system = (*env)->FindClass(env, "java/lang/System");
	setProperty = (*env)->GetStaticMethodID(env, system, "setProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	(*env)->CallStaticObjectMethod(env, system, setProperty,
			(*env)->NewStringUTF(env, "java.vendor"), (*env)->NewStringUTF(env, "Apple Inc."));
	return JNI_VERSION_1_4;
}

JNIEXPORT jint JNICALL Java_quicktime_util_QTBuild_QTJNativeBuild(JNIEnv *env, jclass c)
{
	return kBuild;
}

JNIEXPORT jshort JNICALL Java_quicktime_QTSession_Gestalt(JNIEnv *env, jclass c, jint selector, jintArray result)
{
	if (selector == 0x7174696d) /* 'qtim' */
		setOut(env, result, kQTVersion);
	else if (selector == 0x71747672) /* 'qtvr': present */
		setOut(env, result, 1);
	else
		return gestaltUndefSelectorErr;
	return noErr;
}

JNIEXPORT jshort JNICALL Java_quicktime_QTSession_EnterMovies(JNIEnv *env, jclass c)
{
	return noErr;
}

JNIEXPORT void JNICALL Java_quicktime_QTSession_ExitMovies(JNIEnv *env, jclass c)
{
}

/* ---- QuickDraw: the main screen, GWorlds and their pixel maps ---- */

JNIEXPORT jint JNICALL Java_quicktime_qd_GDevice_GetMainDevice(JNIEnv *env, jclass c)
{
	return mainDevice;
}

/* A GWorld holds its pixel map handle and its pixels. */
JNIEXPORT jshort JNICALL Java_quicktime_qd_QDGraphics_NewGWorld(JNIEnv *env, jclass c, jintArray gw,
		jint pixelFormat, jshortArray boundsRect, jint cTable, jint device, jint flags)
{
	jshort r[4];
	int width, height, rowBytes, world, pixMap, pm;
	(*env)->GetShortArrayRegion(env, boundsRect, 0, 4, r);
	width = r[3] - r[1];
	height = r[2] - r[0];
	rowBytes = (width * 4 + 15) & ~15;
	if (width <= 0 || height <= 0 || rowBytes > 0x3fff || (device != 0 && !block(device, kDevice)))
		return paramErr;
	world = newBlock(8, kGWorld, 1);
	pixMap = newHandle(50, 1);
	if (world == 0 || pixMap == 0)
		return memFullErr;
	*field(world, 1) = newBlock(rowBytes * height, kPtr, 1);
	*field(world, 0) = pixMap;
	pm = deref(pixMap);
	*field(pm, 0) = *field(world, 1);		/* baseAddr */
	*(short *)(arena + pm + 4) = 0x8000 | rowBytes;	/* rowBytes, flagged as a PixMap */
	memcpy(arena + pm + 6, r, 8);			/* bounds */
	*(short *)(arena + pm + 14) = 4;		/* pmVersion: baseAddr32, offscreen */
	setOut(env, gw, world);
	return noErr;
}

JNIEXPORT jint JNICALL Java_quicktime_qd_QDGraphics_GetGWorldPixMap(JNIEnv *env, jclass c, jint world)
{
	return block(world, kGWorld) ? *field(world, 0) : 0;
}

JNIEXPORT void JNICALL Java_quicktime_qd_QDGraphics_DisposeGWorld(JNIEnv *env, jclass c, jint world)
{
	if (block(world, kGWorld)) {
		freeBlock(*field(world, 1), kPtr);
		disposeHandle(*field(world, 0));
		freeBlock(world, kGWorld);
	}
}

JNIEXPORT jint JNICALL Java_quicktime_util_RawEncodedImage_GetPixBaseAddr(JNIEnv *env, jclass c, jint pixMap)
{
	return deref(pixMap) ? *field(deref(pixMap), 0) : 0;
}

/* ---- full screen on the main screen ---- */

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_FullScreen_BeginFullScreen(JNIEnv *env, jclass c,
		jintArray restoreState, jint device, jshortArray width, jshortArray height, jint surface0,
		jint surface1, jint flags)
{
	jshort w, h;
	if (device != 0 && device != mainDevice)
		return paramErr;
	(*env)->GetShortArrayRegion(env, width, 0, 1, &w);
	(*env)->GetShortArrayRegion(env, height, 0, 1, &h);
	if (w == 0 && h == 0) {
		w = kScreenWidth;
		h = kScreenHeight;
	}
	w = w < kScreenWidth ? w : kScreenWidth;
	h = h < kScreenHeight ? h : kScreenHeight;
	(*env)->SetShortArrayRegion(env, width, 0, 1, &w);
	(*env)->SetShortArrayRegion(env, height, 0, 1, &h);
	return made(env, restoreState, newBlock(0, kFullScreen, 0));
}

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_FullScreen_EndFullScreen(JNIEnv *env, jclass c, jint token, jint flags)
{
	if (!block(token, kFullScreen))
		return paramErr;
	freeBlock(token, kFullScreen);
	return noErr;
}

/* ---- movies and movie controllers ---- */

/* A controller holds: the current movie (0 for none), the count of its
   movies, their capacity, and the pointer to the list of them. */
enum { kCurrent, kCount, kCapacity, kList };

static int moviesError = noErr;

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_Movie_NewMovie(JNIEnv *env, jclass c, jintArray movie)
{
	return made(env, movie, newBlock(0, kMovie, 0));
}

JNIEXPORT void JNICALL Java_quicktime_std_movies_Movie_DisposeMovie(JNIEnv *env, jclass c, jint movie)
{
	freeBlock(movie, kMovie);
}

static int newController(int movie)
{
	int mc = newBlock(16, kController, 1);
	if (mc == 0 || (*field(mc, kList) = newBlock(4 * 4, kPtr, 0)) == 0)
		return 0;
	*field(mc, kCapacity) = 4;
	if (movie != 0) {
		*field(*field(mc, kList), 0) = movie;
		*field(mc, kCount) = 1;
		*field(mc, kCurrent) = movie;
	}
	return mc;
}

static int indexOfMovie(int mc, int movie)
{
	int i;
	for (i = 0; i < *field(mc, kCount); i++)
		if (*field(*field(mc, kList), i) == movie)
			return i;
	return -1;
}

static int setMovie(int mc, int movie)
{
	int n, list;
	if (!block(mc, kController) || (movie != 0 && !block(movie, kMovie)))
		return paramErr;
	if (movie != 0 && indexOfMovie(mc, movie) < 0) {
		n = *field(mc, kCount);
		if (n == *field(mc, kCapacity)) {
			if ((list = newBlock(8 * n, kPtr, 0)) == 0)
				return memFullErr;
			memcpy(arena + list, arena + *field(mc, kList), 4 * n);
			freeBlock(*field(mc, kList), kPtr);
			*field(mc, kList) = list;
			*field(mc, kCapacity) = 2 * n;
		}
		*field(*field(mc, kList), n) = movie;
		*field(mc, kCount) = n + 1;
	}
	*field(mc, kCurrent) = movie;
	return noErr;
}

static int removeMovie(int mc)
{
	if (!block(mc, kController))
		return paramErr;
	*field(mc, kCurrent) = 0;
	return noErr;
}

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_MovieController_NewMovieController(JNIEnv *env, jclass c,
		jintArray controller, jint movie, jint flags)
{
	if (!block(movie, kMovie))
		return paramErr;
	return made(env, controller, newController(movie));
}

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_MovieController_OpenADefaultComponent(JNIEnv *env, jclass c,
		jint type, jint subType, jintArray ci)
{
	if (type != 0x706c6179) /* 'play' */
		return paramErr;
	return made(env, ci, newController(0));
}

JNIEXPORT jint JNICALL Java_quicktime_std_movies_MovieController_MCSetMovie(JNIEnv *env, jclass c,
		jint mc, jint movie, jint window, jint where)
{
	return setMovie(mc, movie);
}

JNIEXPORT jint JNICALL Java_quicktime_std_movies_MultiMovieController_MCSetMovie(JNIEnv *env, jclass c,
		jint mc, jint movie, jint window, jint where)
{
	return setMovie(mc, movie);
}

JNIEXPORT jint JNICALL Java_quicktime_std_movies_MovieController_MCRemoveMovie(JNIEnv *env, jclass c, jint mc)
{
	return removeMovie(mc);
}

JNIEXPORT jint JNICALL Java_quicktime_std_movies_MultiMovieController_MCRemoveMovie(JNIEnv *env, jclass c, jint mc)
{
	return removeMovie(mc);
}

JNIEXPORT void JNICALL Java_quicktime_std_movies_MovieController_DisposeMovieController(JNIEnv *env, jclass c, jint mc)
{
	if (block(mc, kController)) {
		freeBlock(*field(mc, kList), kPtr);
		freeBlock(mc, kController);
	}
}

JNIEXPORT jint JNICALL Java_quicktime_std_movies_MultiMovieController_MCMovieChanged(JNIEnv *env, jclass c,
		jint mc, jint movie)
{
	return block(mc, kController) && indexOfMovie(mc, movie) >= 0 ? noErr : paramErr;
}

JNIEXPORT jint JNICALL Java_quicktime_std_movies_MultiMovieController_MCGetIndMovie(JNIEnv *env, jclass c,
		jint mc, jshort index)
{
	if (!block(mc, kController) || index < 0 || index >= *field(mc, kCount)) {
		moviesError = paramErr;
		return 0;
	}
	moviesError = noErr;
	return *field(*field(mc, kList), index);
}

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_MultiMovieController_GetMoviesError(JNIEnv *env, jclass c)
{
	return moviesError;
}

JNIEXPORT jint JNICALL Java_quicktime_std_movies_MultiMovieController_MCRemoveAllMovies(JNIEnv *env, jclass c, jint mc)
{
	if (!block(mc, kController))
		return paramErr;
	*field(mc, kCount) = 0;
	*field(mc, kCurrent) = 0;
	return noErr;
}

JNIEXPORT jint JNICALL Java_quicktime_std_movies_MultiMovieController_MCRemoveAMovie(JNIEnv *env, jclass c,
		jint mc, jint movie)
{
	int i = block(mc, kController) ? indexOfMovie(mc, movie) : -1, *list;
	if (i < 0)
		return paramErr;
	list = field(*field(mc, kList), 0);
	memmove(list + i, list + i + 1, 4 * (*field(mc, kCount) - i - 1));
	*field(mc, kCount) -= 1;
	if (*field(mc, kCurrent) == movie)
		*field(mc, kCurrent) = 0;
	return noErr;
}

/* ---- sprites ---- */

JNIEXPORT jshort JNICALL Java_quicktime_std_anim_Sprite_NewSprite(JNIEnv *env, jclass c, jintArray sprite, jint imageData)
{
	int s;
	if (imageData < kBase || imageData >= arenaTop)
		return paramErr;
	if ((s = newBlock(4, kSprite, 0)) != 0)
		*field(s, 0) = imageData;
	return made(env, sprite, s);
}

JNIEXPORT void JNICALL Java_quicktime_std_anim_Sprite_DisposeSprite(JNIEnv *env, jclass c, jint sprite)
{
	freeBlock(sprite, kSprite);
}

JNIEXPORT jshort JNICALL Java_quicktime_util_RawEncodedImage_GetSpriteProperty(JNIEnv *env, jclass c,
		jint sprite, jint property, jintArray value)
{
	if (!block(sprite, kSprite) || property != 3) /* kSpritePropertyImageDataPtr */
		return paramErr;
	setOut(env, value, *field(sprite, 0));
	return noErr;
}

/* ---- curves: vector streams of atoms, each a big-endian size and type and its data ---- */

static void putBigEndian(char *p, int v)
{
	p[0] = v >> 24;
	p[1] = v >> 16;
	p[2] = v >> 8;
	p[3] = v;
}

static int getBigEndian(const char *p)
{
	const unsigned char *u = (const unsigned char *)p;
	return (u[0] << 24) | (u[1] << 16) | (u[2] << 8) | u[3];
}

JNIEXPORT jshort JNICALL Java_quicktime_std_image_Curve_OpenCurveComponent(JNIEnv *env, jclass c, jintArray ci)
{
	return made(env, ci, newBlock(0, kCurve, 0));
}

JNIEXPORT jshort JNICALL Java_quicktime_std_image_Curve_CloseComponent(JNIEnv *env, jclass c, jint ci)
{
	if (!block(ci, kCurve))
		return paramErr;
	freeBlock(ci, kCurve);
	return noErr;
}

JNIEXPORT jshort JNICALL Java_quicktime_std_image_VectorStream_CurveCreateVectorStream(JNIEnv *env, jclass c,
		jint ci, jintArray stream)
{
	if (!block(ci, kCurve))
		return paramErr;
	return made(env, stream, newHandle(0, 0));
}

JNIEXPORT jshort JNICALL Java_quicktime_std_image_Curve_CurveAddAtomToVectorStream(JNIEnv *env, jclass c,
		jint ci, jint atomType, jint atomSize, jint atomData, jint stream)
{
	int end = handleSize(stream), err;
	char *data;
	if (!block(ci, kCurve) || !block(stream, kMaster) || (data = mem(env, atomData, atomSize)) == NULL)
		return paramErr;
	if ((err = setHandleSize(stream, end + 8 + atomSize)) != noErr)
		return err;
	putBigEndian(arena + deref(stream) + end, 8 + atomSize);
	putBigEndian(arena + deref(stream) + end + 4, atomType);
	memcpy(arena + deref(stream) + end + 8, arena + atomData, atomSize);
	return noErr;
}

JNIEXPORT jint JNICALL Java_quicktime_std_movies_AtomData_CurveGetAtomDataFromVectorStream(JNIEnv *env, jclass c,
		jint ci, jint stream, jint level, jintArray size, jintArray data)
{
	int at = 0, end = handleSize(stream);
	if (!block(ci, kCurve) || !block(stream, kMaster) || level < 0)
		return paramErr;
	for (; at < end && level > 0; level--)
		at += getBigEndian(arena + deref(stream) + at);
	if (at >= end)
		return paramErr;
	setOut(env, size, getBigEndian(arena + deref(stream) + at) - 8);
	setOut(env, data, deref(stream) + at + 8);
	return noErr;
}

/* ---- atom containers, effects and the standard parameter dialog ---- */

/* A new container: 12 reserved bytes, then the empty root atom 'sean'. */
static int newAtomContainer(void)
{
	int h = newHandle(32, 1);
	if (h != 0) {
		putBigEndian(arena + deref(h) + 12, 20);
		putBigEndian(arena + deref(h) + 16, 0x7365616e);	/* 'sean' */
		putBigEndian(arena + deref(h) + 20, 1);			/* atom id */
	}
	return h;
}

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_AtomContainer_QTNewAtomContainer(JNIEnv *env, jclass c, jintArray out)
{
	return made(env, out, newAtomContainer());
}

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_AtomContainer_QTCopyAtom(JNIEnv *env, jclass c,
		jint container, jint atom, jintArray target)
{
	if (!block(container, kMaster) || atom != 0) /* only kParentAtomIsContainer */
		return paramErr;
	return made(env, target, copyHandle(container));
}

/* this host has no effects: its list is an empty container */
JNIEXPORT jshort JNICALL Java_quicktime_std_movies_EffectsList_QTGetEffectsList(JNIEnv *env, jclass c,
		jintArray out, jint minSources, jint maxSources, jint flags)
{
	return Java_quicktime_std_movies_AtomContainer_QTNewAtomContainer(env, c, out);
}

/* every effect of this host runs in real time */
JNIEXPORT jshort JNICALL Java_quicktime_std_movies_ParameterDialog_QTGetEffectSpeed(JNIEnv *env, jclass c,
		jint description, jintArray speed)
{
	if (!block(description, kMaster))
		return paramErr;
	setOut(env, speed, 0); /* effectIsRealtime */
	return noErr;
}

/* A dialog holds its parameters, its title (a Pascal string) and its preview pictures. */
#define kMaxPreviews 8
enum { kParameters, kPreviews, kTitle = kPreviews + kMaxPreviews };

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_ParameterDialog_QTCreateStandardParameterDialog(JNIEnv *env,
		jclass c, jint effectList, jint parameters, jint options, jintArray dialogRef)
{
	int d;
	if (!block(effectList, kMaster) || !block(parameters, kMaster))
		return paramErr;
	if ((d = newBlock(4 * kTitle + 256, kDialog, 1)) != 0)
		*field(d, kParameters) = parameters;
	return made(env, dialogRef, d);
}

/* pdActionSetPreviewPicture (6): the source index from 1 and its picture */
JNIEXPORT jshort JNICALL Java_quicktime_std_movies_ParameterDialog_QTStandardParameterDialogDoAction__II_3I(JNIEnv *env,
		jclass c, jint dialog, jint action, jintArray param)
{
	jint p[2];
	(*env)->GetIntArrayRegion(env, param, 0, 2, p);
	if (!block(dialog, kDialog) || action != 6 || p[0] < 1 || p[0] > kMaxPreviews || !block(p[1], kMaster))
		return paramErr;
	*field(dialog, kPreviews + p[0] - 1) = p[1];
	return noErr;
}

/* pdActionSetDialogTitle (8): a Pascal string */
JNIEXPORT jshort JNICALL Java_quicktime_std_movies_ParameterDialog_QTStandardParameterDialogDoAction__II_3B(JNIEnv *env,
		jclass c, jint dialog, jint action, jbyteArray title)
{
	int n = (*env)->GetArrayLength(env, title);
	if (!block(dialog, kDialog) || action != 8 || n > 256)
		return paramErr;
	(*env)->GetByteArrayRegion(env, title, 0, n, (jbyte *)field(dialog, kTitle));
	return noErr;
}

/* no events come: a null event */
JNIEXPORT jboolean JNICALL Java_quicktime_std_movies_ParameterDialog_GetNextEvent(JNIEnv *env, jclass c,
		jshort mask, jbyteArray event)
{
	jbyte none[16] = { 0 };
	(*env)->SetByteArrayRegion(env, event, 0, 16, none);
	return JNI_FALSE;
}

/* nobody is there to press the buttons: the dialog confirms at once */
JNIEXPORT jshort JNICALL Java_quicktime_std_movies_ParameterDialog_QTIsStandardParameterDialogEvent(JNIEnv *env,
		jclass c, jbyteArray event, jint dialog)
{
	return block(dialog, kDialog) ? codecParameterDialogConfirm : paramErr;
}

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_ParameterDialog_QTDismissStandardParameterDialog(JNIEnv *env,
		jclass c, jint dialog)
{
	if (!block(dialog, kDialog))
		return paramErr;
	freeBlock(dialog, kDialog);
	return noErr;
}

/* ---- files: a file spec is a path as a C string; a file's refnum indexes the open files ---- */

#define kMaxFiles 256
static int openFiles[kMaxFiles];	/* the OS descriptor + 1, 0 when closed */

static short openFile(JNIEnv *env, jbyteArray spec, jbyte permission, jshortArray refnum)
{
	int n = (*env)->GetArrayLength(env, spec), fd;
	short i;
	char path[4097] = { 0 };
	if (n > 4096)
		return paramErr;
	(*env)->GetByteArrayRegion(env, spec, 0, n, (jbyte *)path);
	for (i = 0; i < kMaxFiles && openFiles[i] != 0; i++)
		;
	if (i == kMaxFiles)
		return tmfoErr;
	/* fsRdWrPerm, fsWrPerm, else fsRdPerm */
	fd = open(path, permission == 3 ? O_RDWR : permission == 2 ? O_WRONLY : O_RDONLY);
	if (fd < 0)
		return errno == ENOENT ? fnfErr : ioErr;
	openFiles[i] = fd + 1;
	i++;
	(*env)->SetShortArrayRegion(env, refnum, 0, 1, &i);
	return noErr;
}

static short closeFile(short refnum)
{
	if (refnum < 1 || refnum > kMaxFiles || openFiles[refnum - 1] == 0)
		return paramErr;
	close(openFiles[refnum - 1] - 1);
	openFiles[refnum - 1] = 0;
	return noErr;
}

JNIEXPORT jshort JNICALL Java_quicktime_io_OpenedFile_OpenMovieFile(JNIEnv *env, jclass c,
		jbyteArray spec, jshortArray refnum, jbyte permission)
{
	return openFile(env, spec, permission, refnum);
}

JNIEXPORT jshort JNICALL Java_quicktime_io_OpenedFile_FSpOpenDF(JNIEnv *env, jclass c,
		jbyteArray spec, jbyte permission, jshortArray refnum)
{
	return openFile(env, spec, permission, refnum);
}

JNIEXPORT jshort JNICALL Java_quicktime_io_OpenedFile_CloseMovieFile(JNIEnv *env, jclass c, jshort refnum)
{
	return closeFile(refnum);
}

JNIEXPORT jshort JNICALL Java_quicktime_io_OpenedFile_FSClose(JNIEnv *env, jclass c, jshort refnum)
{
	return closeFile(refnum);
}

/* an alias record is the file spec of its target */
JNIEXPORT jshort JNICALL Java_quicktime_io_QTFile_ResolveAlias(JNIEnv *env, jclass c, jint alias, jbyteArray target)
{
	int n = handleSize(alias);
	char path[4097] = { 0 };
	struct stat st;
	if (!block(alias, kMaster) || n >= (*env)->GetArrayLength(env, target) || n > 4096)
		return paramErr;
	memcpy(path, arena + deref(alias), n);
	if (stat(path, &st) != 0)
		return fnfErr;
	(*env)->SetByteArrayRegion(env, target, 0, strlen(path) + 1, (jbyte *)path);
	return noErr;
}
