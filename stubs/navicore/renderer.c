/*
 * Stand-in for the native map engine libnavicore: the renderer part, MapRenderer's native
 * methods. A plain model of the camera (center, zoom level, heading, elevation, viewport, view
 * shift), its conversions between screen and world, touch, and the lists of annotations and
 * overlays. Nothing is drawn and there is no map data.
 */
#include <math.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

#include "navicore.h"

#define FN(name) JNICALL Java_com_ellaza_map_MapRenderer_native##name
#define HIT_PX 20.0

/* CameraSetting bits */
#define CS_CENTER 0x01
#define CS_ZOOM (0x02 | 0x80)
#define CS_HEADING 0x04
#define CS_ELEVATION 0x08
#define CS_VIEWPORT 0x10
#define CS_VIEWSHIFT 0x20
#define CS_DPI 0x40
#define TOUCH_SINGLE_CLICKED 1

/* ---- shared helpers ---- */

void setStr(JNIEnv *e, char **dst, jstring s)
{
	free(*dst);
	*dst = NULL;
	if (s != NULL) {
		const char *c = (*e)->GetStringUTFChars(e, s, NULL);
		*dst = strdup(c);
		(*e)->ReleaseStringUTFChars(e, s, c);
	}
}

jstring getStr(JNIEnv *e, const char *s)
{
	return s ? (*e)->NewStringUTF(e, s) : NULL;
}

jobject newObject(JNIEnv *e, const char *cls, const char *sig, ...)
{
	va_list ap;
	jclass c = (*e)->FindClass(e, cls);
	jobject o;
	va_start(ap, sig);
	o = (*e)->NewObjectV(e, c, (*e)->GetMethodID(e, c, "<init>", sig), ap);
	va_end(ap);
	(*e)->DeleteLocalRef(e, c);
	return o;
}

double toWorld(double v, jboolean nds)
{
	return nds ? v / NDS_PER_WORLD : v;
}

double fromWorld(double v, jboolean nds)
{
	return nds ? v * NDS_PER_WORLD : v;
}

jobject makePoint(JNIEnv *e, double x, double y, jboolean nds)
{
	return newObject(e, nds ? "com/ellaza/mapdal/NdsPoint" : "android/graphics/Point", "(II)V",
			(jint)lround(fromWorld(x, nds)), (jint)lround(fromWorld(y, nds)));
}

jobject makeRect(JNIEnv *e, double l, double t, double r, double b, jboolean nds)
{
	return newObject(e, nds ? "com/ellaza/mapdal/NdsRect" : "android/graphics/Rect", "(IIII)V",
			(jint)lround(fromWorld(l, nds)), (jint)lround(fromWorld(t, nds)),
			(jint)lround(fromWorld(r, nds)), (jint)lround(fromWorld(b, nds)));
}

static void listInsert(List *l, int i, Obj *o)
{
	if (l->n == l->cap) {
		l->cap = l->cap ? l->cap * 2 : 8;
		l->a = realloc(l->a, l->cap * sizeof(Obj *));
	}
	if (i < 0 || i > l->n)
		i = l->n;
	memmove(&l->a[i + 1], &l->a[i], (l->n - i) * sizeof(Obj *));
	l->a[i] = o;
	l->n++;
}

int listIndex(const List *l, const Obj *o)
{
	for (int i = 0; i < l->n; i++)
		if (l->a[i] == o)
			return i;
	return -1;
}

void listRemove(List *l, const Obj *o)
{
	int i = listIndex(l, o);
	if (i >= 0) {
		memmove(&l->a[i], &l->a[i + 1], (l->n - i - 1) * sizeof(Obj *));
		l->n--;
	}
}

/* ---- the camera ---- */

static double scaleOf(const Camera *c)
{
	return pow(2.0, 10.0 - c->z);
}

static void anchorOf(const Camera *c, double *ax, double *ay)
{
	*ax = c->vp[0] + (c->vp[2] - c->vp[0]) * c->sx;
	*ay = c->vp[1] + (c->vp[3] - c->vp[1]) * c->sy;
}

void screen2World(const Camera *c, double x, double y, double *wx, double *wy)
{
	double ax, ay, s = scaleOf(c), h = c->heading * M_PI / 180.0, dx, up;
	anchorOf(c, &ax, &ay);
	dx = x - ax;
	up = ay - y;
	*wx = c->cx + (dx * cos(h) + up * sin(h)) * s;
	*wy = c->cy + (up * cos(h) - dx * sin(h)) * s;
}

void world2Screen(const Camera *c, double wx, double wy, double *x, double *y)
{
	double ax, ay, s = scaleOf(c), h = c->heading * M_PI / 180.0;
	double east = (wx - c->cx) / s, north = (wy - c->cy) / s;
	anchorOf(c, &ax, &ay);
	*x = ax + east * cos(h) - north * sin(h);
	*y = ay - (east * sin(h) + north * cos(h));
}

static void callListener(JNIEnv *e, Renderer *r, const char *name, const char *sig, ...)
{
	va_list ap;
	jclass c;
	if ((*e)->ExceptionCheck(e))
		return;
	c = (*e)->GetObjectClass(e, r->listener);
	va_start(ap, sig);
	(*e)->CallVoidMethodV(e, r->listener, (*e)->GetMethodID(e, c, name, sig), ap);
	va_end(ap);
	(*e)->DeleteLocalRef(e, c);
}

static void needsDisplay(JNIEnv *e, Renderer *r)
{
	if (r->displayEvents)
		callListener(e, r, "onNeedsDisplay", "()V");
}

/* Changes go to the pending camera between beginAnimations and commitAnimations. */
static Camera *target(Renderer *r)
{
	return r->anim ? &r->pending : &r->cam;
}

static double clamp(double v, double lo, double hi)
{
	return v < lo ? lo : (v > hi ? hi : v);
}

/* Zoom level inside its range, center inside the bound area. */
static void keepInRange(Renderer *r, Camera *c)
{
	c->z = clamp(c->z, r->zmin, r->zmax);
	if (r->hasBound) {
		c->cx = clamp(c->cx, r->bound[0], r->bound[2]);
		c->cy = clamp(c->cy, r->bound[1], r->bound[3]);
	}
}

static int cameraDiff(const Camera *a, const Camera *b)
{
	int f = 0;
	if (a->cx != b->cx || a->cy != b->cy)
		f |= CS_CENTER;
	if (a->z != b->z)
		f |= CS_ZOOM;
	if (a->heading != b->heading)
		f |= CS_HEADING;
	if (a->elev != b->elev)
		f |= CS_ELEVATION;
	if (memcmp(a->vp, b->vp, sizeof(a->vp)) != 0)
		f |= CS_VIEWPORT;
	if (a->sx != b->sx || a->sy != b->sy)
		f |= CS_VIEWSHIFT;
	if (a->dpi != b->dpi)
		f |= CS_DPI;
	return f;
}

static void fireCameraChanged(JNIEnv *e, Renderer *r, int flags)
{
	if (!flags)
		return;
	if (r->cameraEvents)
		callListener(e, r, "onCameraChanged", "(I)V", flags);
	needsDisplay(e, r);
}

/* Ends a change to the target camera that started from old. */
static void changed(JNIEnv *e, Renderer *r, const Camera *old)
{
	Camera *c = target(r);
	keepInRange(r, c);
	if (!r->anim)
		fireCameraChanged(e, r, cameraDiff(old, c));
}

#define CAM Camera *c = target(r), old = *c
#define DONE changed(e, r, &old)

static void zoomAt(Renderer *r, Camera *c, double z, double x, double y)
{
	double w0x, w0y, w1x, w1y;
	screen2World(c, x, y, &w0x, &w0y);
	c->z = z;
	keepInRange(r, c);
	screen2World(c, x, y, &w1x, &w1y);
	c->cx += w0x - w1x;
	c->cy += w0y - w1y;
}

/* Centers the world area in the screen rect, at the largest zoom level at which it fits. */
static void fit(JNIEnv *e, Renderer *r, double x1, double y1, double x2, double y2,
		double l, double t, double rt, double b)
{
	CAM;
	double ox, oy, s = 0;
	if (rt > l && b > t)
		s = fmax(fabs(x2 - x1) / (rt - l), fabs(y2 - y1) / (b - t));
	if (s > 0)
		c->z = 10.0 - log2(s);
	keepInRange(r, c);
	screen2World(c, (l + rt) / 2, (t + b) / 2, &ox, &oy);
	c->cx = (x1 + x2) / 2 - (ox - c->cx);
	c->cy = (y1 + y2) / 2 - (oy - c->cy);
	DONE;
}

/* ---- create and destroy ---- */

JNIEXPORT jlong FN(Create)(JNIEnv *e, jclass cls, jint l, jint t, jint rt, jint b, jobject listener)
{
	Renderer *r = calloc(1, sizeof(Renderer));
	Camera c = { 0, 0, 10, 0, 90, { l, t, rt, b }, 0.5, 0.5, 1 };
	r->cam = c;
	r->zmax = 17;
	r->listener = (*e)->NewGlobalRef(e, listener);
	r->cameraEvents = r->displayEvents = 1;
	for (int i = 0; i < 8; i++)
		r->gestures[i] = 1;
	r->basic = 1;
	return H(r);
}

static void freeList(List *l)
{
	for (int i = 0; i < l->n; i++) {
		l->a[i]->owner = NULL;
		destroyObj(l->a[i]);
	}
	free(l->a);
}

JNIEXPORT void FN(Destroy)(JNIEnv *e, jclass cls, jlong h)
{
	Renderer *r = R(h);
	freeList(&r->annos);
	freeList(&r->ovls);
	(*e)->DeleteGlobalRef(e, r->listener);
	free(r->styleClass);
	free(r->styleSheet);
	free(r->panoCity);
	free(r->panoSite);
	for (int i = 0; i < URL_TYPES; i++)
		free(r->urlPrefix[i]);
	free(r);
}

/* Nothing to draw, no data to load, cache or give back. */
JNIEXPORT void FN(Draw)(JNIEnv *e, jclass cls, jlong h) {}
JNIEXPORT void FN(DrawWithRefreshingPOI)(JNIEnv *e, jclass cls, jlong h) {}
JNIEXPORT void FN(SwitchToBackground)(JNIEnv *e, jclass cls, jlong h) {}
JNIEXPORT void FN(SwitchToForeground)(JNIEnv *e, jclass cls, jlong h) {}
JNIEXPORT void FN(RestoreGLContext)(JNIEnv *e, jclass cls, jlong h) {}
JNIEXPORT void FN(OnRenderContextLost)(JNIEnv *e, jclass cls, jlong h) {}
JNIEXPORT void FN(Reload)(JNIEnv *e, jclass cls, jlong h) {}
JNIEXPORT void FN(ClearCache)(JNIEnv *e, jclass cls, jlong h) {}
JNIEXPORT void FN(CompactCache)(JNIEnv *e, jclass cls, jlong h) {}
JNIEXPORT void FN(ClearUserWmtsLayerCache)(JNIEnv *e, jclass cls, jlong h, jint layer) {}

JNIEXPORT void FN(EnableCameraEvents)(JNIEnv *e, jclass cls, jlong h, jboolean cam, jboolean disp)
{
	R(h)->cameraEvents = cam;
	R(h)->displayEvents = disp;
}

/* ---- the camera ---- */

JNIEXPORT void FN(SetViewport)(JNIEnv *e, jclass cls, jlong h, jint l, jint t, jint rt, jint b, jboolean anim)
{
	Renderer *r = R(h);
	CAM;
	c->vp[0] = l;
	c->vp[1] = t;
	c->vp[2] = rt;
	c->vp[3] = b;
	DONE;
}

JNIEXPORT jobject FN(GetViewport)(JNIEnv *e, jclass cls, jlong h)
{
	int *v = R(h)->cam.vp;
	return newObject(e, "android/graphics/Rect", "(IIII)V", v[0], v[1], v[2], v[3]);
}

/* A camera value that is set and read as it is */
#define CAMERA_VALUE(set, get, field) \
	JNIEXPORT void FN(set)(JNIEnv *e, jclass cls, jlong h, jfloat v) \
	{ \
		Renderer *r = R(h); \
		CAM; \
		c->field = v; \
		DONE; \
	} \
	JNIEXPORT jfloat FN(get)(JNIEnv *e, jclass cls, jlong h) { return R(h)->cam.field; }

CAMERA_VALUE(SetZoomLevel, GetZoomLevel, z)
CAMERA_VALUE(SetElevation, GetElevation, elev)
CAMERA_VALUE(SetHeading, GetHeading, heading)
CAMERA_VALUE(SetDpiFactor, GetDpiFactor, dpi)
CAMERA_VALUE(SetViewShift, GetViewShift, sy)

JNIEXPORT void FN(Pan)(JNIEnv *e, jclass cls, jlong h, jfloat x, jfloat y)
{
	Renderer *r = R(h);
	CAM;
	double ax, ay;
	anchorOf(c, &ax, &ay);
	screen2World(c, ax - x, ay - y, &c->cx, &c->cy);
	DONE;
}

JNIEXPORT void FN(PanTo)(JNIEnv *e, jclass cls, jlong h, jfloat x, jfloat y)
{
	Renderer *r = R(h);
	CAM;
	screen2World(c, x, y, &c->cx, &c->cy);
	DONE;
}

JNIEXPORT void FN(SetCenter)(JNIEnv *e, jclass cls, jlong h, jint x, jint y, jboolean nds)
{
	Renderer *r = R(h);
	CAM;
	c->cx = toWorld(x, nds);
	c->cy = toWorld(y, nds);
	DONE;
}

JNIEXPORT jobject FN(GetCenter)(JNIEnv *e, jclass cls, jlong h, jboolean nds)
{
	return makePoint(e, R(h)->cam.cx, R(h)->cam.cy, nds);
}

JNIEXPORT void FN(SetBoundArea)(JNIEnv *e, jclass cls, jlong h, jint l, jint t, jint rt, jint b)
{
	Renderer *r = R(h);
	CAM;
	r->hasBound = 1;
	r->bound[0] = fmin(l, rt);
	r->bound[1] = fmin(t, b);
	r->bound[2] = fmax(l, rt);
	r->bound[3] = fmax(t, b);
	DONE;
}

JNIEXPORT jobject FN(GetBoundArea)(JNIEnv *e, jclass cls, jlong h)
{
	double *b = R(h)->bound;
	return makeRect(e, b[0], b[1], b[2], b[3], JNI_FALSE);
}

JNIEXPORT void FN(SetScale)(JNIEnv *e, jclass cls, jlong h, jfloat s)
{
	Renderer *r = R(h);
	CAM;
	if (s > 0)
		c->z = 10.0 - log2(s);
	DONE;
}

JNIEXPORT jfloat FN(GetScale)(JNIEnv *e, jclass cls, jlong h)
{
	return scaleOf(&R(h)->cam);
}

JNIEXPORT void FN(ZoomIn)(JNIEnv *e, jclass cls, jlong h, jfloat by)
{
	Renderer *r = R(h);
	CAM;
	c->z += by;
	DONE;
}

JNIEXPORT void FN(ZoomOut)(JNIEnv *e, jclass cls, jlong h, jfloat by)
{
	Renderer *r = R(h);
	CAM;
	c->z -= by;
	DONE;
}

/* There is no map data, so every special level is the top of the default range. */
JNIEXPORT jfloat FN(GetZoomLevelOf)(JNIEnv *e, jclass cls, jint levelCase)
{
	return 17;
}

JNIEXPORT jfloat FN(ZoomLevel2Scale)(JNIEnv *e, jclass cls, jfloat level)
{
	return pow(2.0, 10.0 - level);
}

JNIEXPORT void FN(SetZoomLevelRange)(JNIEnv *e, jclass cls, jlong h, jfloat lo, jfloat hi)
{
	Renderer *r = R(h);
	CAM;
	r->zmin = lo;
	r->zmax = hi;
	DONE;
}

JNIEXPORT jobject FN(GetZoomLevelRange)(JNIEnv *e, jclass cls, jlong h)
{
	return newObject(e, "com/ellaza/map/Vector2DF", "(FF)V", R(h)->zmin, R(h)->zmax);
}

JNIEXPORT void FN(SetZoomLevelAtPoint)(JNIEnv *e, jclass cls, jlong h, jfloat z, jint x, jint y)
{
	Renderer *r = R(h);
	CAM;
	zoomAt(r, c, z, x, y);
	DONE;
}

/* No terrain or buildings limit the tilt. */
JNIEXPORT jfloat FN(ZoomLevel2MinElevation)(JNIEnv *e, jclass cls, jlong h, jfloat level)
{
	return 0;
}

JNIEXPORT void FN(FitWorldArea)(JNIEnv *e, jclass cls, jlong h, jint x1, jint y1, jint x2, jint y2)
{
	int *v = target(R(h))->vp;
	fit(e, R(h), x1, y1, x2, y2, v[0], v[1], v[2], v[3]);
}

JNIEXPORT void FN(FitWorldAreaToRect)(JNIEnv *e, jclass cls, jlong h, jint x1, jint y1, jint x2, jint y2,
		jint l, jint t, jint rt, jint b, jboolean nds)
{
	fit(e, R(h), toWorld(x1, nds), toWorld(y1, nds), toWorld(x2, nds), toWorld(y2, nds), l, t, rt, b);
}

JNIEXPORT void FN(SetViewShiftXY)(JNIEnv *e, jclass cls, jlong h, jfloat x, jfloat y)
{
	Renderer *r = R(h);
	CAM;
	c->sx = x;
	c->sy = y;
	DONE;
}

JNIEXPORT jobject FN(GetViewShiftXY)(JNIEnv *e, jclass cls, jlong h)
{
	return newObject(e, "com/ellaza/map/Vector2DF", "(FF)V", R(h)->cam.sx, R(h)->cam.sy);
}

JNIEXPORT jobject FN(GetWorldRect)(JNIEnv *e, jclass cls, jlong h, jboolean nds)
{
	const Camera *c = &R(h)->cam;
	double b[4] = { INFINITY, INFINITY, -INFINITY, -INFINITY }, x, y;
	for (int i = 0; i < 4; i++) {
		screen2World(c, c->vp[(i & 1) ? 2 : 0], c->vp[(i & 2) ? 3 : 1], &x, &y);
		b[0] = fmin(b[0], x);
		b[1] = fmin(b[1], y);
		b[2] = fmax(b[2], x);
		b[3] = fmax(b[3], y);
	}
	return makeRect(e, b[0], b[1], b[2], b[3], nds);
}

JNIEXPORT jobject FN(GetMapState)(JNIEnv *e, jclass cls, jlong h)
{
	const Camera *c = &R(h)->cam;
	return newObject(e, "com/ellaza/map/MapState", "(IIFFFIIIIF)V", (jint)lround(c->cx),
			(jint)lround(c->cy), c->heading, c->z, c->elev, c->vp[0], c->vp[1], c->vp[2], c->vp[3], c->sy);
}

JNIEXPORT void FN(SetMapState)(JNIEnv *e, jclass cls, jlong h, jint cx, jint cy, jfloat heading, jfloat z,
		jfloat elev, jint l, jint t, jint rt, jint b, jfloat shift)
{
	Renderer *r = R(h);
	CAM;
	Camera n = { cx, cy, z, heading, elev, { l, t, rt, b }, c->sx, shift, c->dpi };
	*c = n;
	DONE;
}

JNIEXPORT void FN(CopyMapState)(JNIEnv *e, jclass cls, jlong h, jlong src)
{
	Renderer *r = R(h);
	CAM;
	*c = R(src)->cam;
	DONE;
}

/* ---- animation batches ---- */

JNIEXPORT void FN(BeginAnimations)(JNIEnv *e, jclass cls, jlong h)
{
	Renderer *r = R(h);
	if (!r->anim) {
		r->pending = r->cam;
		r->anim = 1;
	}
}

JNIEXPORT void FN(CommitAnimations)(JNIEnv *e, jclass cls, jlong h, jint duration, jint type)
{
	Renderer *r = R(h);
	Camera old = r->cam;
	if (!r->anim)
		return;
	r->anim = 0;
	r->cam = r->pending;
	fireCameraChanged(e, r, cameraDiff(&old, &r->cam));
	callListener(e, r, "onCameraAnimationEnded", "()V");
}

JNIEXPORT void FN(CancelAnimations)(JNIEnv *e, jclass cls, jlong h)
{
	R(h)->anim = 0;
}

JNIEXPORT jboolean FN(IsInAnimation)(JNIEnv *e, jclass cls, jlong h)
{
	return R(h)->anim;
}

/* ---- conversions ---- */

JNIEXPORT jobject FN(Screen2World)(JNIEnv *e, jclass cls, jlong h, jfloat x, jfloat y, jboolean nds)
{
	double wx, wy;
	screen2World(&R(h)->cam, x, y, &wx, &wy);
	return makePoint(e, wx, wy, nds);
}

JNIEXPORT jobject FN(World2screen)(JNIEnv *e, jclass cls, jlong h, jint x, jint y, jboolean nds)
{
	double sx, sy;
	world2Screen(&R(h)->cam, toWorld(x, nds), toWorld(y, nds), &sx, &sy);
	return newObject(e, "android/graphics/PointF", "(FF)V", sx, sy);
}

static int inViewport(const Camera *c, double x, double y)
{
	return x >= c->vp[0] && x < c->vp[2] && y >= c->vp[1] && y < c->vp[3];
}

JNIEXPORT jboolean FN(IsPointVisible)(JNIEnv *e, jclass cls, jlong h, jint x, jint y, jboolean nds)
{
	double sx, sy;
	world2Screen(&R(h)->cam, toWorld(x, nds), toWorld(y, nds), &sx, &sy);
	return inViewport(&R(h)->cam, sx, sy);
}

JNIEXPORT jboolean FN(IsRectVisible)(JNIEnv *e, jclass cls, jlong h, jint x1, jint y1, jint x2, jint y2, jboolean nds)
{
	const Camera *c = &R(h)->cam;
	double b[4] = { INFINITY, INFINITY, -INFINITY, -INFINITY }, x, y;
	for (int i = 0; i < 4; i++) {
		world2Screen(c, toWorld((i & 1) ? x2 : x1, nds), toWorld((i & 2) ? y2 : y1, nds), &x, &y);
		b[0] = fmin(b[0], x);
		b[1] = fmin(b[1], y);
		b[2] = fmax(b[2], x);
		b[3] = fmax(b[3], y);
	}
	return b[0] < c->vp[2] && b[2] >= c->vp[0] && b[1] < c->vp[3] && b[3] >= c->vp[1];
}

JNIEXPORT jfloat FN(UnitWorld2Screen)(JNIEnv *e, jclass cls, jlong h, jfloat unit, jboolean nds)
{
	return toWorld(unit, nds) / scaleOf(&R(h)->cam);
}

JNIEXPORT jfloat FN(UnitScreen2World)(JNIEnv *e, jclass cls, jlong h, jfloat unit, jboolean nds)
{
	return fromWorld(unit * scaleOf(&R(h)->cam), nds);
}

JNIEXPORT jint FN(Meter2Pixel)(JNIEnv *e, jclass cls, jlong h, jint meters)
{
	return (jint)lround(meters / (scaleOf(&R(h)->cam) * METERS_PER_UNIT));
}

JNIEXPORT jfloat FN(GetTraditionalMapScale)(JNIEnv *e, jclass cls, jlong h)
{
	const Camera *c = &R(h)->cam;
	return scaleOf(c) * METERS_PER_UNIT / (0.0254 / (160.0 * c->dpi));
}

/* ---- annotations ---- */

static double annoDistance(const Renderer *r, const Obj *a, double x, double y)
{
	double sx, sy;
	world2Screen(&r->cam, a->px, a->py, &sx, &sy);
	return hypot(sx - x, sy - y);
}

/* Annotations within HIT_PX of the point, topmost (highest z-level, then last added) first. */
static int hitAnnotations(const Renderer *r, double x, double y, Obj **out)
{
	int n = 0;
	for (int i = 0; i < r->annos.n; i++) {
		Obj *a = r->annos.a[i];
		int j;
		if (annoDistance(r, a, x, y) > HIT_PX)
			continue;
		j = n++;
		while (j > 0 && (out[j - 1]->i[I_ZLEVEL] < a->i[I_ZLEVEL]
				|| (out[j - 1]->i[I_ZLEVEL] == a->i[I_ZLEVEL] && out[j - 1]->order < a->order))) {
			out[j] = out[j - 1];
			j--;
		}
		out[j] = a;
	}
	return n;
}

static void adopt(JNIEnv *e, Renderer *r, List *l, Obj *o, int index)
{
	if (o->owner)
		listRemove(o->isAnnotation ? &o->owner->annos : &o->owner->ovls, o);
	o->owner = r;
	o->order = ++r->counter;
	listInsert(l, index, o);
	needsDisplay(e, r);
}

static void release(JNIEnv *e, Renderer *r, List *l, Obj *o, int destroy)
{
	if (listIndex(l, o) < 0)
		return;
	listRemove(l, o);
	o->owner = NULL;
	if (destroy)
		destroyObj(o);
	needsDisplay(e, r);
}

static void moveAll(JNIEnv *e, Renderer *r, List *dst, List *src)
{
	while (src->n > 0)
		adopt(e, r, dst, src->a[0], -1);
}

JNIEXPORT void FN(AddAnnotation)(JNIEnv *e, jclass cls, jlong h, jobject anno, jlong a)
{
	adopt(e, R(h), &R(h)->annos, O(a), -1);
}

JNIEXPORT void FN(RemoveAnnotation)(JNIEnv *e, jclass cls, jlong h, jobject anno, jlong a)
{
	release(e, R(h), &R(h)->annos, O(a), 1);
}

JNIEXPORT void FN(DetachAnnotation)(JNIEnv *e, jclass cls, jlong h, jlong a)
{
	release(e, R(h), &R(h)->annos, O(a), 0);
}

JNIEXPORT void FN(MoveAnnotations)(JNIEnv *e, jclass cls, jlong h, jlong src)
{
	moveAll(e, R(h), &R(h)->annos, &R(src)->annos);
}

JNIEXPORT void FN(SelectAnnotation)(JNIEnv *e, jclass cls, jlong h, jlong a)
{
	List *l = &R(h)->annos;
	for (int i = 0; i < l->n; i++)
		l->a[i]->selected = (l->a[i] == O(a));
}

JNIEXPORT jlongArray FN(HitTestAnnotations)(JNIEnv *e, jclass cls, jlong h, jint x, jint y)
{
	Renderer *r = R(h);
	Obj **hits = malloc((r->annos.n + 1) * sizeof(Obj *));
	int n = hitAnnotations(r, x, y, hits);
	jlongArray out = (*e)->NewLongArray(e, n);
	for (int i = 0; i < n; i++) {
		jlong v = H(hits[i]);
		(*e)->SetLongArrayRegion(e, out, i, 1, &v);
	}
	free(hits);
	return out;
}

/* ---- overlays ---- */

JNIEXPORT void FN(AddOverlay)(JNIEnv *e, jclass cls, jlong h, jobject ov, jlong o)
{
	adopt(e, R(h), &R(h)->ovls, O(o), -1);
}

JNIEXPORT void FN(InsertOverlayAtIndex)(JNIEnv *e, jclass cls, jlong h, jobject ov, jlong o, jint index)
{
	adopt(e, R(h), &R(h)->ovls, O(o), index);
}

JNIEXPORT void FN(RemoveOverlay)(JNIEnv *e, jclass cls, jlong h, jobject ov, jlong o)
{
	release(e, R(h), &R(h)->ovls, O(o), 1);
}

JNIEXPORT void FN(DetachOverlay)(JNIEnv *e, jclass cls, jlong h, jlong o)
{
	release(e, R(h), &R(h)->ovls, O(o), 0);
}

JNIEXPORT void FN(MoveOverlays)(JNIEnv *e, jclass cls, jlong h, jlong src)
{
	moveAll(e, R(h), &R(h)->ovls, &R(src)->ovls);
}

static void reorder(JNIEnv *e, Renderer *r, Obj *o, int index)
{
	if (listIndex(&r->ovls, o) < 0)
		return;
	listRemove(&r->ovls, o);
	listInsert(&r->ovls, index, o);
	needsDisplay(e, r);
}

JNIEXPORT void FN(BringOverlayToTop)(JNIEnv *e, jclass cls, jlong h, jlong o)
{
	reorder(e, R(h), O(o), -1);
}

JNIEXPORT void FN(SendOverlayToBack)(JNIEnv *e, jclass cls, jlong h, jlong o)
{
	reorder(e, R(h), O(o), 0);
}

JNIEXPORT void FN(ExchangeOverlayIndices)(JNIEnv *e, jclass cls, jlong h, jlong a, jlong b)
{
	List *l = &R(h)->ovls;
	int i = listIndex(l, O(a)), j = listIndex(l, O(b));
	if (i >= 0 && j >= 0) {
		l->a[i] = O(b);
		l->a[j] = O(a);
		needsDisplay(e, R(h));
	}
}

/* ---- touch ---- */

static int pointer(Renderer *r, int id)
{
	for (int i = 0; i < r->nptr; i++)
		if (r->ptrId[i] == id)
			return i;
	return -1;
}

static jint *ints(JNIEnv *e, jintArray a)
{
	return (*e)->GetIntArrayElements(e, a, NULL);
}

static void freeInts(JNIEnv *e, jintArray a, jint *v)
{
	(*e)->ReleaseIntArrayElements(e, a, v, JNI_ABORT);
}

JNIEXPORT jboolean FN(OnTouchDown)(JNIEnv *e, jclass cls, jlong h, jint count, jintArray xa, jintArray ya, jintArray ida)
{
	Renderer *r = R(h);
	jint *xs = ints(e, xa), *ys = ints(e, ya), *ids = ints(e, ida);
	jboolean hit;
	for (int i = 0; i < count; i++) {
		int p = pointer(r, ids[i]);
		if (p < 0 && r->nptr < MAX_POINTERS)
			p = r->nptr++;
		if (p >= 0) {
			r->ptrId[p] = ids[i];
			r->ptrX[p] = xs[i];
			r->ptrY[p] = ys[i];
		}
	}
	hit = JNI_FALSE;
	for (int i = 0; count > 0 && i < r->annos.n; i++)
		if (annoDistance(r, r->annos.a[i], xs[0], ys[0]) <= HIT_PX)
			hit = JNI_TRUE;
	freeInts(e, xa, xs);
	freeInts(e, ya, ys);
	freeInts(e, ida, ids);
	return hit;
}

/* One finger pans the map under it; two fingers zoom by log2 of the change in their distance. */
JNIEXPORT void FN(OnTouchMove)(JNIEnv *e, jclass cls, jlong h, jint count, jintArray xa, jintArray ya, jintArray ida)
{
	Renderer *r = R(h);
	jint *xs = ints(e, xa), *ys = ints(e, ya), *ids = ints(e, ida);
	int p = count > 0 ? pointer(r, ids[0]) : -1, q = count > 1 ? pointer(r, ids[1]) : -1;
	if (count == 1 && p >= 0) {
		CAM;
		double w0x, w0y, w1x, w1y;
		screen2World(c, r->ptrX[p], r->ptrY[p], &w0x, &w0y);
		screen2World(c, xs[0], ys[0], &w1x, &w1y);
		c->cx += w0x - w1x;
		c->cy += w0y - w1y;
		DONE;
	} else if (p >= 0 && q >= 0) {
		double d0 = hypot(r->ptrX[p] - r->ptrX[q], r->ptrY[p] - r->ptrY[q]);
		double d1 = hypot(xs[0] - xs[1], ys[0] - ys[1]);
		if (d0 > 0 && d1 > 0) {
			CAM;
			c->z += log2(d1 / d0);
			DONE;
		}
	}
	for (int i = 0; i < count; i++) {
		int k = pointer(r, ids[i]);
		if (k >= 0) {
			r->ptrX[k] = xs[i];
			r->ptrY[k] = ys[i];
		}
	}
	freeInts(e, xa, xs);
	freeInts(e, ya, ys);
	freeInts(e, ida, ids);
}

JNIEXPORT void FN(OnTouchUp)(JNIEnv *e, jclass cls, jlong h, jint count, jintArray xa, jintArray ya, jintArray ida)
{
	Renderer *r = R(h);
	jint *ids = ints(e, ida);
	for (int i = 0; i < count; i++) {
		int p = pointer(r, ids[i]);
		if (p >= 0) {
			r->nptr--;
			r->ptrId[p] = r->ptrId[r->nptr];
			r->ptrX[p] = r->ptrX[r->nptr];
			r->ptrY[p] = r->ptrY[r->nptr];
		}
	}
	freeInts(e, ida, ids);
}

JNIEXPORT void FN(OnTouchCancelled)(JNIEnv *e, jclass cls, jlong h, jint count, jintArray xa, jintArray ya, jintArray ida)
{
	Java_com_ellaza_map_MapRenderer_nativeOnTouchUp(e, cls, h, count, xa, ya, ida);
}

JNIEXPORT void FN(ResetTouch)(JNIEnv *e, jclass cls, jlong h)
{
	R(h)->nptr = 0;
}

static int shown(const Obj *o)
{
	return !o->hidden && o->clickable;
}

/* The topmost shown, clickable annotation, else the topmost overlay hit, else a deselection. */
static void click(JNIEnv *e, Renderer *r, double x, double y)
{
	Obj **hits = malloc((r->annos.n + 1) * sizeof(Obj *));
	int n = hitAnnotations(r, x, y, hits);
	double wx, wy;
	for (int i = 0; i < n; i++) {
		if (shown(hits[i])) {
			Obj *a = hits[i];
			free(hits);
			for (int k = 0; k < r->annos.n; k++)
				r->annos.a[k]->selected = 0;
			a->selected = 1;
			callListener(e, r, "onAnnotationSelected", "(J)V", H(a));
			callListener(e, r, "onAnnotationClicked", "(JI)V", H(a), TOUCH_SINGLE_CLICKED);
			return;
		}
	}
	free(hits);
	for (int i = r->ovls.n - 1; i >= 0; i--) {
		Obj *o = r->ovls.a[i];
		if (shown(o) && overlayHit(o, x, y, &wx, &wy)) {
			o->selected = 1;
			callListener(e, r, "onOverlaySelected", "(JII)V", H(o), (jint)lround(wx), (jint)lround(wy));
			callListener(e, r, "onOverlaySelectedNds", "(JII)V", H(o),
					(jint)lround(fromWorld(wx, 1)), (jint)lround(fromWorld(wy, 1)));
			callListener(e, r, "onOverlayClicked", "(JI)V", H(o), TOUCH_SINGLE_CLICKED);
			return;
		}
	}
	for (int i = 0; i < r->annos.n; i++) {
		if (r->annos.a[i]->selected) {
			r->annos.a[i]->selected = 0;
			callListener(e, r, "onAnnotationDeselected", "(J)V", H(r->annos.a[i]));
		}
	}
	for (int i = 0; i < r->ovls.n; i++) {
		if (r->ovls.a[i]->selected) {
			r->ovls.a[i]->selected = 0;
			callListener(e, r, "onOverlayDeselected", "(J)V", H(r->ovls.a[i]));
		}
	}
}

JNIEXPORT void FN(OnTouchClicked)(JNIEnv *e, jclass cls, jlong h, jint x, jint y)
{
	click(e, R(h), x, y);
}

JNIEXPORT void FN(OnTap)(JNIEnv *e, jclass cls, jlong h, jfloat x, jfloat y)
{
	click(e, R(h), x, y);
}

JNIEXPORT void FN(OnTouchDoubleClicked)(JNIEnv *e, jclass cls, jlong h, jint x, jint y)
{
	Renderer *r = R(h);
	CAM;
	zoomAt(r, c, c->z + 1, x, y);
	DONE;
}

JNIEXPORT void FN(EnableOptionalGesture)(JNIEnv *e, jclass cls, jlong h, jint g, jboolean on)
{
	R(h)->gestures[g & 7] = on;
}

JNIEXPORT jboolean FN(IsOptionalGestureEnabled)(JNIEnv *e, jclass cls, jlong h, jint g)
{
	return R(h)->gestures[g & 7];
}

/* ---- layers and settings ---- */

#define BOOL_PAIR(set, get, field) \
	JNIEXPORT void FN(set)(JNIEnv *e, jclass cls, jlong h, jboolean v) { R(h)->field = v; } \
	JNIEXPORT jboolean FN(get)(JNIEnv *e, jclass cls, jlong h) { return R(h)->field; }
#define INT_PAIR(set, get, field) \
	JNIEXPORT void FN(set)(JNIEnv *e, jclass cls, jlong h, jint v) { R(h)->field = v; } \
	JNIEXPORT jint FN(get)(JNIEnv *e, jclass cls, jlong h) { return R(h)->field; }

BOOL_PAIR(EnableBasicMap, IsBasicMapEnabled, basic)
BOOL_PAIR(EnableSatelliteMap, IsSatelliteMapEnabled, satellite)
BOOL_PAIR(EnableTmc, IsTmcEnabled, tmc)
BOOL_PAIR(EnableUserRasterMap, IsUserRasterMapEnabled, userRaster)
BOOL_PAIR(EnableBuilding, IsBuildingEnabled, building)
BOOL_PAIR(EnableIndoorMode, IsIndoorModeEnabled, indoor)
BOOL_PAIR(HighlightTmc, IsTmcHighlighted, tmcHighlight)
BOOL_PAIR(EnablePanoramaMode, IsPanoramaMode, panorama)
BOOL_PAIR(EnableBackground, IsBackgroundEnabled, background)
INT_PAIR(SetSatellitePicProvider, GetSatellitePicProvider, satProvider)
INT_PAIR(SetTmcRefreshInterval, GetTmcRefreshInterval, tmcInterval)
INT_PAIR(SetDataMode, GetDataMode, dataMode)
INT_PAIR(SetRenderQuality, GetRenderQuality, quality)
INT_PAIR(SetCurrentUserRasterFloor, GetCurrentUserRasterFloor, floor)

JNIEXPORT void FN(SetHighestBuildingZoom)(JNIEnv *e, jclass cls, jlong h, jfloat v)
{
	R(h)->highestBuildingZoom = v;
}

JNIEXPORT jfloat FN(GetHighestBuildingZoom)(JNIEnv *e, jclass cls, jlong h)
{
	return R(h)->highestBuildingZoom;
}

JNIEXPORT void FN(SetDataUrlPrefix)(JNIEnv *e, jclass cls, jlong h, jint type, jstring url)
{
	if (type >= 0 && type < URL_TYPES)
		setStr(e, &R(h)->urlPrefix[type], url);
}

JNIEXPORT jboolean FN(LoadStyleSheet)(JNIEnv *e, jclass cls, jlong h, jstring file)
{
	setStr(e, &R(h)->styleSheet, file);
	return R(h)->styleSheet != NULL && R(h)->styleSheet[0] != '\0';
}

JNIEXPORT jboolean FN(SetStyleClass)(JNIEnv *e, jclass cls, jlong h, jstring s)
{
	setStr(e, &R(h)->styleClass, s);
	return JNI_TRUE;
}

JNIEXPORT jstring FN(GetStyleClass)(JNIEnv *e, jclass cls, jlong h)
{
	return getStr(e, R(h)->styleClass);
}

/* Keeps the layer's parameters; true when they name a URL format or a listener. */
JNIEXPORT jboolean FN(SetUserWmtsLayerParam)(JNIEnv *e, jclass cls, jlong h, jint layer, jboolean gcj02,
		jint candidate, jint from, jint to, jint cacheHours, jint projection, jboolean opaque,
		jboolean highPrecision, jstring urlFormat, jstring hosts, jstring argSeq, jobject listener)
{
	int hasSource = listener != NULL
			|| (urlFormat != NULL && (*e)->GetStringUTFLength(e, urlFormat) > 0);
	if (layer >= 0 && layer < MAX_LAYERS) {
		int p[8] = { gcj02, candidate, from, to, cacheHours, projection, opaque, highPrecision };
		memcpy(R(h)->wmtsParams[layer], p, sizeof(p));
	}
	return hasSource;
}

JNIEXPORT void FN(EnableUserWmtsLayer)(JNIEnv *e, jclass cls, jlong h, jint layer, jboolean on)
{
	if (layer >= 0 && layer < MAX_LAYERS)
		R(h)->wmtsEnabled[layer] = on;
}

JNIEXPORT jboolean FN(IsUserWmtsLayerEnabled)(JNIEnv *e, jclass cls, jlong h, jint layer)
{
	return layer >= 0 && layer < MAX_LAYERS && R(h)->wmtsEnabled[layer];
}

/* Defaults: GCJ-02, web Mercator, opaque, data on the default zoom range. */
JNIEXPORT void FN(SetDefaultUserWmtsLayerParam)(JNIEnv *e, jclass cls, jobject param)
{
	jclass c = (*e)->GetObjectClass(e, param);
	jmethodID set = (*e)->GetMethodID(e, c, "set", "(ZIIIIIZZLjava/lang/String;)V");
	(*e)->CallVoidMethod(e, param, set, JNI_TRUE, 0, 0, 17, 0, 1, JNI_TRUE, JNI_FALSE, NULL);
	(*e)->DeleteLocalRef(e, c);
}

static void setConfig(Renderer *r, jint type, jint a, jint b)
{
	if (type >= 0 && type < CONFIGS) {
		r->config[type][0] = a;
		r->config[type][1] = b;
	}
}

JNIEXPORT void FN(SetConfigInt)(JNIEnv *e, jclass cls, jlong h, jint type, jint v)
{
	setConfig(R(h), type, v, 0);
}

JNIEXPORT void FN(SetConfigInt2)(JNIEnv *e, jclass cls, jlong h, jint type, jint a, jint b)
{
	setConfig(R(h), type, a, b);
}

JNIEXPORT void FN(SetConfigBoolean)(JNIEnv *e, jclass cls, jlong h, jint type, jboolean v)
{
	setConfig(R(h), type, v, 0);
}

/* No user raster data: state none, no areas. */
JNIEXPORT jobject FN(GetUserRasterAreaAt)(JNIEnv *e, jclass cls, jlong h, jint x, jint y)
{
	jclass area = (*e)->FindClass(e, "com/ellaza/map/MapRenderer$URasterArea");
	jobjectArray none = (*e)->NewObjectArray(e, 0, area, NULL);
	(*e)->DeleteLocalRef(e, area);
	return newObject(e, "com/ellaza/map/MapRenderer$URasterData",
			"(I[Lcom/ellaza/map/MapRenderer$URasterArea;)V", 0, none);
}

JNIEXPORT void FN(SetPanoramaSite)(JNIEnv *e, jclass cls, jlong h, jstring city, jstring site, jint heading,
		jint x, jint y, jfloat zoom, jint tilt)
{
	Renderer *r = R(h);
	setStr(e, &r->panoCity, city);
	setStr(e, &r->panoSite, site);
	r->panoHeading = heading;
	r->panoX = x;
	r->panoY = y;
	r->panoZoom = zoom;
	r->panoTilt = tilt;
}

JNIEXPORT void FN(RotatePanorama)(JNIEnv *e, jclass cls, jlong h, jint dx, jint dy)
{
	R(h)->panoRotX += dx;
	R(h)->panoRotY += dy;
}

JNIEXPORT void FN(ZoomInPanorama)(JNIEnv *e, jclass cls, jlong h, jfloat by)
{
	R(h)->panoZoom += by;
}

/* Custom icons: each registration gets a new id above 0. */
static jint lastIconId = 0;

JNIEXPORT jint FN(RegisterCustomIconWithBuffer)(JNIEnv *e, jclass cls, jobject bmp)
{
	return ++lastIconId;
}

JNIEXPORT jint FN(RegisterCustomIconWithFile)(JNIEnv *e, jclass cls, jstring file)
{
	return ++lastIconId;
}

/* Nothing is kept of an icon but its id, so there is nothing more to forget. */
JNIEXPORT void FN(UnregisterCustomIcon)(JNIEnv *e, jclass cls, jint id) {}
