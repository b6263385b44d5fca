/*
 * Stand-in for the native map engine libnavicore: the objects part. Annotations, marks and every
 * kind of overlay share one record, which keeps what is set and the values each was made with.
 * The route and arrow handles of the navigation side are kept, not read.
 */
#include <math.h>
#include <stdlib.h>
#include <string.h>

#include "navicore.h"

#define J(cls, name) JNICALL Java_com_ellaza_map_##cls##_native##name
#define OVERLAY_HIT_PX 10.0
#define AREA_NONE 0
#define AREA_ICON 1

static Obj *newObj(int isAnnotation)
{
	Obj *o = calloc(1, sizeof(Obj));
	o->isAnnotation = isAnnotation;
	o->clickable = 1;
	o->f[F_SCALE] = 1;
	return o;
}

void destroyObj(Obj *o)
{
	if (o->owner)
		listRemove(o->isAnnotation ? &o->owner->annos : &o->owner->ovls, o);
	free(o->xs);
	free(o->ys);
	free(o->palette);
	for (int i = 0; i < S_COUNT; i++)
		free(o->s[i]);
	free(o);
}

static void addPoint(Obj *o, double x, double y)
{
	o->xs = realloc(o->xs, (o->n + 1) * sizeof(double));
	o->ys = realloc(o->ys, (o->n + 1) * sizeof(double));
	o->xs[o->n] = x;
	o->ys[o->n] = y;
	o->n++;
}

static Obj *withPoints(JNIEnv *e, jintArray xa, jintArray ya, jboolean nds)
{
	Obj *o = newObj(0);
	jint n = xa ? (*e)->GetArrayLength(e, xa) : 0;
	jint *xs = n ? (*e)->GetIntArrayElements(e, xa, NULL) : NULL;
	jint *ys = n ? (*e)->GetIntArrayElements(e, ya, NULL) : NULL;
	for (int i = 0; i < n; i++)
		addPoint(o, toWorld(xs[i], nds), toWorld(ys[i], nds));
	if (n) {
		(*e)->ReleaseIntArrayElements(e, xa, xs, JNI_ABORT);
		(*e)->ReleaseIntArrayElements(e, ya, ys, JNI_ABORT);
	}
	return o;
}

static void setPalette(JNIEnv *e, Obj *o, jintArray p)
{
	free(o->palette);
	o->palette = NULL;
	o->paletteLen = p ? (*e)->GetArrayLength(e, p) : 0;
	if (o->paletteLen) {
		o->palette = malloc(o->paletteLen * sizeof(int));
		(*e)->GetIntArrayRegion(e, p, 0, o->paletteLen, (jint *)o->palette);
	}
}

static void bitmapSize(JNIEnv *e, Obj *o, jobject bmp)
{
	jclass c;
	if (bmp == NULL)
		return;
	c = (*e)->GetObjectClass(e, bmp);
	o->i[I_IMGW] = (*e)->CallIntMethod(e, bmp, (*e)->GetMethodID(e, c, "getWidth", "()I"));
	o->i[I_IMGH] = (*e)->CallIntMethod(e, bmp, (*e)->GetMethodID(e, c, "getHeight", "()I"));
	(*e)->DeleteLocalRef(e, c);
}

/* Of the points, else the center +/- the radius, else the position. */
static void boundingBox(const Obj *o, double b[4])
{
	double r = o->hasRadius ? o->radius : 0;
	b[0] = o->px - r;
	b[1] = o->py - r;
	b[2] = o->px + r;
	b[3] = o->py + r;
	if (o->n > 0) {
		b[0] = b[2] = o->xs[0];
		b[1] = b[3] = o->ys[0];
		for (int i = 1; i < o->n; i++) {
			b[0] = fmin(b[0], o->xs[i]);
			b[1] = fmin(b[1], o->ys[i]);
			b[2] = fmax(b[2], o->xs[i]);
			b[3] = fmax(b[3], o->ys[i]);
		}
	}
}

/* Hits within OVERLAY_HIT_PX of the bounding box on screen; gives the world point clicked. */
int overlayHit(const Obj *o, double x, double y, double *wx, double *wy)
{
	double b[4], s[4] = { INFINITY, INFINITY, -INFINITY, -INFINITY }, sx, sy;
	const Camera *c;
	if (o->owner == NULL)
		return 0;
	c = &o->owner->cam;
	boundingBox(o, b);
	for (int i = 0; i < 4; i++) {
		world2Screen(c, b[(i & 1) ? 2 : 0], b[(i & 2) ? 3 : 1], &sx, &sy);
		s[0] = fmin(s[0], sx);
		s[1] = fmin(s[1], sy);
		s[2] = fmax(s[2], sx);
		s[3] = fmax(s[3], sy);
	}
	if (x < s[0] - OVERLAY_HIT_PX || x > s[2] + OVERLAY_HIT_PX
			|| y < s[1] - OVERLAY_HIT_PX || y > s[3] + OVERLAY_HIT_PX)
		return 0;
	screen2World(c, x, y, wx, wy);
	return 1;
}

/* Value pairs kept in the record's slots */
#define INT_PAIR(cls, set, get, slot) \
	JNIEXPORT void J(cls, set)(JNIEnv *e, jclass c, jlong h, jint v) { O(h)->i[slot] = v; } \
	JNIEXPORT jint J(cls, get)(JNIEnv *e, jclass c, jlong h) { return O(h)->i[slot]; }
#define BOOL_PAIR(cls, set, get, slot) \
	JNIEXPORT void J(cls, set)(JNIEnv *e, jclass c, jlong h, jboolean v) { O(h)->i[slot] = v; } \
	JNIEXPORT jboolean J(cls, get)(JNIEnv *e, jclass c, jlong h) { return O(h)->i[slot] != 0; }
#define FLOAT_PAIR(cls, set, get, slot) \
	JNIEXPORT void J(cls, set)(JNIEnv *e, jclass c, jlong h, jfloat v) { O(h)->f[slot] = v; } \
	JNIEXPORT jfloat J(cls, get)(JNIEnv *e, jclass c, jlong h) { return O(h)->f[slot]; }
#define STRING_PAIR(cls, set, get, slot) \
	JNIEXPORT void J(cls, set)(JNIEnv *e, jclass c, jlong h, jstring v) { setStr(e, &O(h)->s[slot], v); } \
	JNIEXPORT jstring J(cls, get)(JNIEnv *e, jclass c, jlong h) { return getStr(e, O(h)->s[slot]); }

/* ---- StylizedObject and Mark ---- */

JNIEXPORT jboolean J(StylizedObject, SetStyleClass)(JNIEnv *e, jclass c, jlong h, jstring v)
{
	setStr(e, &O(h)->s[S_STYLECLASS], v);
	return JNI_TRUE;
}

JNIEXPORT jstring J(StylizedObject, GetStyleClass)(JNIEnv *e, jclass c, jlong h)
{
	return getStr(e, O(h)->s[S_STYLECLASS]);
}

STRING_PAIR(Mark, SetTitle, GetTitle, S_TITLE)
STRING_PAIR(Mark, SetSubtitle, GetSubtitle, S_SUBTITLE)

JNIEXPORT void J(Mark, SetPosition)(JNIEnv *e, jclass c, jlong h, jint x, jint y, jboolean nds)
{
	O(h)->px = toWorld(x, nds);
	O(h)->py = toWorld(y, nds);
}

JNIEXPORT jobject J(Mark, GetPosition)(JNIEnv *e, jclass c, jlong h, jboolean nds)
{
	return makePoint(e, O(h)->px, O(h)->py, nds);
}

JNIEXPORT void J(Mark, SetClickable)(JNIEnv *e, jclass c, jlong h, jboolean v) { O(h)->clickable = v; }
JNIEXPORT jboolean J(Mark, IsClickable)(JNIEnv *e, jclass c, jlong h) { return O(h)->clickable; }
JNIEXPORT void J(Mark, SetHidden)(JNIEnv *e, jclass c, jlong h, jboolean v) { O(h)->hidden = v; }
JNIEXPORT jboolean J(Mark, IsHidden)(JNIEnv *e, jclass c, jlong h) { return O(h)->hidden; }
JNIEXPORT void J(Mark, SetTag)(JNIEnv *e, jclass c, jlong h, jint v) { O(h)->tag = v; }
JNIEXPORT jint J(Mark, GetTag)(JNIEnv *e, jclass c, jlong h) { return O(h)->tag; }
JNIEXPORT jboolean J(Mark, IsSelected)(JNIEnv *e, jclass c, jlong h) { return O(h)->selected; }
JNIEXPORT void J(Mark, ShowCallout)(JNIEnv *e, jclass c, jlong h, jboolean v) { O(h)->callout = v; }

JNIEXPORT void J(Mark, SetCalloutStyle)(JNIEnv *e, jclass c, jlong h, jint titleSize, jint subtitleSize,
		jint titleColor, jint subtitleColor, jint titleHigh, jint subtitleHigh, jint left, jint right,
		jfloat ax, jfloat ay)
{
	int v[8] = { titleSize, subtitleSize, titleColor, subtitleColor, titleHigh, subtitleHigh, left, right };
	memcpy(O(h)->calloutInts, v, sizeof(v));
	O(h)->calloutAnchor[0] = ax;
	O(h)->calloutAnchor[1] = ay;
}

JNIEXPORT jobject J(Mark, GetCalloutStyle)(JNIEnv *e, jclass c, jlong h)
{
	int *v = O(h)->calloutInts;
	return newObject(e, "com/ellaza/map/CalloutStyle", "(IIIIIIIIFF)V", v[0], v[1], v[2], v[3], v[4],
			v[5], v[6], v[7], O(h)->calloutAnchor[0], O(h)->calloutAnchor[1]);
}

/* ---- Annotation and CustomAnnotation ---- */

JNIEXPORT jlong J(Annotation, Create)(JNIEnv *e, jclass c, jint icon, jint x, jint y, jint area,
		jfloat vx, jfloat vy, jboolean nds)
{
	Obj *o = newObj(1);
	o->px = toWorld(x, nds);
	o->py = toWorld(y, nds);
	o->i[I_ICON] = icon;
	o->i[I_AREA] = area;
	o->f[F_VX] = vx;
	o->f[F_VY] = vy;
	return H(o);
}

JNIEXPORT void J(Annotation, Destroy)(JNIEnv *e, jclass c, jlong h)
{
	destroyObj(O(h));
}

INT_PAIR(Annotation, SetZLevel, GetZLevel, I_ZLEVEL)
BOOL_PAIR(Annotation, EnableDrop, IsDropEnabled, I_DROP)

JNIEXPORT void J(Annotation, SetIcon)(JNIEnv *e, jclass c, jlong h, jint icon, jfloat vx, jfloat vy)
{
	O(h)->i[I_ICON] = icon;
	O(h)->f[F_VX] = vx;
	O(h)->f[F_VY] = vy;
}

JNIEXPORT jint J(Annotation, GetIconId)(JNIEnv *e, jclass c, jlong h)
{
	return O(h)->i[I_ICON];
}

JNIEXPORT void J(Annotation, SetIconText)(JNIEnv *e, jclass c, jlong h, jstring text, jint attr, jfloat vx, jfloat vy)
{
	setStr(e, &O(h)->s[S_TEXT], text);
	O(h)->i[I_TEXTATTR] = attr;
	O(h)->f[F_TEXTVX] = vx;
	O(h)->f[F_TEXTVY] = vy;
}

JNIEXPORT jstring J(Annotation, GetIconText)(JNIEnv *e, jclass c, jlong h)
{
	return getStr(e, O(h)->s[S_TEXT]);
}

JNIEXPORT void J(Annotation, SetIconTextSize)(JNIEnv *e, jclass c, jlong h, jint v)
{
	O(h)->i[I_TEXTSIZE] = v;
}

/* Area.icon when the annotation's screen position lies in the rect. */
JNIEXPORT jint J(Annotation, HitTest)(JNIEnv *e, jclass c, jlong h, jint l, jint t, jint r, jint b)
{
	double x, y;
	if (O(h)->owner == NULL)
		return AREA_NONE;
	world2Screen(&O(h)->owner->cam, O(h)->px, O(h)->py, &x, &y);
	return x >= l && x < r && y >= t && y < b ? AREA_ICON : AREA_NONE;
}

JNIEXPORT void J(Annotation, SetSelected)(JNIEnv *e, jclass c, jlong h, jboolean v)
{
	O(h)->selected = v;
}

JNIEXPORT jlong J(CustomAnnotation, Create)(JNIEnv *e, jclass c, jint group, jint x, jint y, jint priority,
		jfloat ax, jfloat ay, jobject bmp, jboolean alpha, jboolean nds)
{
	Obj *o = O(Java_com_ellaza_map_Annotation_nativeCreate(e, c, 0, x, y, AREA_ICON, ax, ay, nds));
	o->i[I_GROUP] = group;
	o->i[I_PRIORITY] = priority;
	o->i[I_ALPHA] = alpha;
	bitmapSize(e, o, bmp);
	return H(o);
}

JNIEXPORT void J(CustomAnnotation, SetCustomIcon)(JNIEnv *e, jclass c, jlong h, jfloat ax, jfloat ay,
		jobject bmp, jboolean alpha)
{
	O(h)->f[F_VX] = ax;
	O(h)->f[F_VY] = ay;
	O(h)->i[I_ALPHA] = alpha;
	bitmapSize(e, O(h), bmp);
}

/* ---- Overlay ---- */

JNIEXPORT void J(Overlay, Destroy)(JNIEnv *e, jclass c, jlong h)
{
	destroyObj(O(h));
}

INT_PAIR(Overlay, SetColor, GetColor, I_COLOR)
INT_PAIR(Overlay, SetLayer, GetLayer, I_LAYER)

JNIEXPORT jint J(Overlay, GetIndex)(JNIEnv *e, jclass c, jlong h)
{
	return O(h)->owner ? listIndex(&O(h)->owner->ovls, O(h)) : -1;
}

JNIEXPORT jint J(Overlay, HitTest)(JNIEnv *e, jclass c, jlong h, jint x, jint y, jobject grabbed, jboolean nds)
{
	double wx, wy;
	jclass pc;
	if (!overlayHit(O(h), x, y, &wx, &wy))
		return 0;
	pc = (*e)->GetObjectClass(e, grabbed);
	(*e)->SetIntField(e, grabbed, (*e)->GetFieldID(e, pc, "x", "I"), (jint)lround(fromWorld(wx, nds)));
	(*e)->SetIntField(e, grabbed, (*e)->GetFieldID(e, pc, "y", "I"), (jint)lround(fromWorld(wy, nds)));
	(*e)->DeleteLocalRef(e, pc);
	return 1;
}

JNIEXPORT void J(Overlay, SetSelected)(JNIEnv *e, jclass c, jlong h, jboolean v)
{
	O(h)->selected = v;
}

JNIEXPORT jobject J(Overlay, GetBoundingBox)(JNIEnv *e, jclass c, jlong h, jboolean nds)
{
	double b[4];
	boundingBox(O(h), b);
	return makeRect(e, b[0], b[1], b[2], b[3], nds);
}

/* ---- ArrowOverlay ---- */

JNIEXPORT jlong J(ArrowOverlay, Create)(JNIEnv *e, jclass c, jlong points, jint count)
{
	Obj *o = newObj(0);
	o->ext = points;
	o->i[I_EXTCOUNT] = count;
	return H(o);
}

JNIEXPORT jlong J(ArrowOverlay, CreateWithPoints)(JNIEnv *e, jclass c, jintArray xs, jintArray ys, jboolean closed)
{
	Obj *o = withPoints(e, xs, ys, JNI_FALSE);
	o->i[I_CLOSED] = closed;
	return H(o);
}

FLOAT_PAIR(ArrowOverlay, SetWidth, GetWidth, F_WIDTH)

/* ---- CircleOverlay ---- */

JNIEXPORT jlong J(CircleOverlay, Create)(JNIEnv *e, jclass c, jint x, jint y, jfloat radius, jboolean nds)
{
	Obj *o = newObj(0);
	o->px = toWorld(x, nds);
	o->py = toWorld(y, nds);
	o->radius = toWorld(radius, nds);
	o->hasRadius = 1;
	o->i[I_STYLE] = 3;
	return H(o);
}

JNIEXPORT void J(CircleOverlay, SetStyle)(JNIEnv *e, jclass c, jlong h, jint v)
{
	O(h)->i[I_STYLE] = v;
}

INT_PAIR(CircleOverlay, SetBorderColor, GetBorderColor, I_BORDERCOLOR)
FLOAT_PAIR(CircleOverlay, SetBorderWidth, GetBorderWidth, F_BORDERWIDTH)
INT_PAIR(CircleOverlay, SetBorderStyle, GetBorderStyle, I_BORDERSTYLE)

JNIEXPORT void J(CircleOverlay, SetRadius)(JNIEnv *e, jclass c, jlong h, jfloat v, jboolean nds)
{
	O(h)->radius = toWorld(v, nds);
}

JNIEXPORT jfloat J(CircleOverlay, GetRadius)(JNIEnv *e, jclass c, jlong h, jboolean nds)
{
	return fromWorld(O(h)->radius, nds);
}

JNIEXPORT void J(CircleOverlay, SetCenter)(JNIEnv *e, jclass c, jlong h, jint x, jint y, jboolean nds)
{
	Java_com_ellaza_map_Mark_nativeSetPosition(e, c, h, x, y, nds);
}

JNIEXPORT jobject J(CircleOverlay, GetCenter)(JNIEnv *e, jclass c, jlong h, jboolean nds)
{
	return makePoint(e, O(h)->px, O(h)->py, nds);
}

/* ---- ColorfulPolylineOverlay ---- */

JNIEXPORT jlong J(ColorfulPolylineOverlay, Create)(JNIEnv *e, jclass c, jintArray xs, jintArray ys,
		jbyteArray indices, jintArray palette, jint merge, jboolean closed, jboolean nds)
{
	Obj *o = withPoints(e, xs, ys, nds);
	setPalette(e, o, palette);
	o->i[I_MERGE] = merge;
	o->i[I_CLOSED] = closed;
	return H(o);
}

JNIEXPORT void J(ColorfulPolylineOverlay, SetPallette)(JNIEnv *e, jclass c, jlong h, jintArray p)
{
	setPalette(e, O(h), p);
}

JNIEXPORT jintArray J(ColorfulPolylineOverlay, GetPallette)(JNIEnv *e, jclass c, jlong h)
{
	jintArray a = (*e)->NewIntArray(e, O(h)->paletteLen);
	(*e)->SetIntArrayRegion(e, a, 0, O(h)->paletteLen, (jint *)O(h)->palette);
	return a;
}

/* ---- IconOverlay ---- */

JNIEXPORT jlong J(IconOverlay, Create)(JNIEnv *e, jclass c, jstring image, jboolean adjust)
{
	Obj *o = newObj(0);
	setStr(e, &o->s[S_FILE], image);
	o->i[I_ADJUST] = adjust;
	return H(o);
}

JNIEXPORT jlong J(IconOverlay, CreateWithBitmap)(JNIEnv *e, jclass c, jobject bmp, jboolean adjust)
{
	Obj *o = newObj(0);
	bitmapSize(e, o, bmp);
	o->i[I_ADJUST] = adjust;
	return H(o);
}

JNIEXPORT void J(IconOverlay, SetImage)(JNIEnv *e, jclass c, jlong h, jstring image)
{
	setStr(e, &O(h)->s[S_FILE], image);
}

JNIEXPORT void J(IconOverlay, MarkAsAnimated)(JNIEnv *e, jclass c, jlong h, jint count, jstring pattern)
{
	O(h)->i[I_SUBIMAGES] = count;
	setStr(e, &O(h)->s[S_ANIM], pattern);
}

FLOAT_PAIR(IconOverlay, SetScaleFactor, GetScaleFactor, F_SCALE)
FLOAT_PAIR(IconOverlay, SetOrientAngle, GetOrientAngle, F_ANGLE)
BOOL_PAIR(IconOverlay, KeepSizeDespiteDistance, IsKeepSizeDespiteDistance, I_KEEPSIZE)

JNIEXPORT void J(IconOverlay, SetPosition)(JNIEnv *e, jclass c, jlong h, jint x, jint y)
{
	Java_com_ellaza_map_Mark_nativeSetPosition(e, c, h, x, y, JNI_FALSE);
}

JNIEXPORT jobject J(IconOverlay, GetPosition)(JNIEnv *e, jclass c, jlong h)
{
	return makePoint(e, O(h)->px, O(h)->py, JNI_FALSE);
}

/* ---- ModelOverlay ---- */

JNIEXPORT jlong J(ModelOverlay, Create)(JNIEnv *e, jclass c, jstring file, jboolean visible)
{
	Obj *o = newObj(0);
	setStr(e, &o->s[S_FILE], file);
	o->i[I_VISIBLE] = visible;
	return H(o);
}

INT_PAIR(ModelOverlay, SetSize, GetSize, I_SIZE)
INT_PAIR(ModelOverlay, SetHeading, GetHeading, I_HEADING)
FLOAT_PAIR(ModelOverlay, SetScaleFactor, GetScaleFactor, F_SCALE)

/* ---- PointsOverlay ---- */

JNIEXPORT jlong J(PointsOverlay, Create)(JNIEnv *e, jclass c, jint type, jboolean visible, jint pw, jint ph,
		jfloat minIndex, jfloat maxIndex)
{
	Obj *o = newObj(0);
	o->i[I_TYPE] = type;
	o->i[I_VISIBLE] = visible;
	o->i[I_POINTW] = pw;
	o->i[I_POINTH] = ph;
	o->f[F_MININDEX] = minIndex;
	o->f[F_MAXINDEX] = maxIndex;
	return H(o);
}

JNIEXPORT void J(PointsOverlay, AddPoint)(JNIEnv *e, jclass c, jlong h, jint x, jint y, jint image, jstring value)
{
	addPoint(O(h), x, y);
}

JNIEXPORT void J(PointsOverlay, ClearPoints)(JNIEnv *e, jclass c, jlong h)
{
	O(h)->n = 0;
}

/* ---- PolygonOverlay ---- */

JNIEXPORT jlong J(PolygonOverlay, Create)(JNIEnv *e, jclass c, jintArray xs, jintArray ys, jboolean nds)
{
	return H(withPoints(e, xs, ys, nds));
}

INT_PAIR(PolygonOverlay, SetStyle, GetStyle, I_STYLE)
INT_PAIR(PolygonOverlay, SetBorderColor, GetBorderColor, I_BORDERCOLOR)
FLOAT_PAIR(PolygonOverlay, SetBorderWidth, GetBorderWidth, F_BORDERWIDTH)
INT_PAIR(PolygonOverlay, SetBorderStyle, GetBorderStyle, I_BORDERSTYLE)

/* ---- PolylineOverlay ---- */

JNIEXPORT jlong J(PolylineOverlay, Create)(JNIEnv *e, jclass c, jintArray xs, jintArray ys, jboolean seg, jboolean nds)
{
	Obj *o = withPoints(e, xs, ys, nds);
	o->i[I_SEGINFO] = seg;
	return H(o);
}

/* A new polyline along the points of another object. */
JNIEXPORT jlong J(PolylineOverlay, CreateWithSegmentInfo)(JNIEnv *e, jclass c, jlong src, jboolean seg)
{
	Obj *o = newObj(0);
	if (src != 0) {
		for (int i = 0; i < O(src)->n; i++)
			addPoint(o, O(src)->xs[i], O(src)->ys[i]);
		o->px = O(src)->px;
		o->py = O(src)->py;
	}
	o->i[I_SEGINFO] = seg;
	return H(o);
}

INT_PAIR(PolylineOverlay, SetStrokeStyle, GetStrokeStyle, I_STROKE)
INT_PAIR(PolylineOverlay, SetOutlineColor, GetOutlineColor, I_OUTLINE)
FLOAT_PAIR(PolylineOverlay, SetWidth, GetWidth, F_WIDTH)

/* ---- RouteOverlay ---- */

JNIEXPORT jlong J(RouteOverlay, Create)(JNIEnv *e, jclass c, jlong route)
{
	Obj *o = newObj(0);
	o->ext = route;
	return H(o);
}

FLOAT_PAIR(RouteOverlay, SetWidth, GetWidth, F_WIDTH)
INT_PAIR(RouteOverlay, SetOutlineColor, GetOutlineColor, I_OUTLINE)
BOOL_PAIR(RouteOverlay, EnableArrow, IsArrowEnabled, I_ARROW)
INT_PAIR(RouteOverlay, SetArrowColor, GetArrowColor, I_ARROWCOLOR)
FLOAT_PAIR(RouteOverlay, SetArrowIntervalFactor, GetArrowIntervalFactor, F_ARROWINT)
BOOL_PAIR(RouteOverlay, EnableTmcColors, IsTmcColorsEnabled, I_TMCCOLORS)
INT_PAIR(RouteOverlay, SetDrawStyle, GetDrawStyle, I_DRAWSTYLE)
INT_PAIR(RouteOverlay, SetPassedColor, GetPassedColor, I_PASSED)

/* ---- TrackOverlay ---- */

JNIEXPORT jlong J(TrackOverlay, Create)(JNIEnv *e, jclass c, jstring path)
{
	Obj *o = newObj(0);
	setStr(e, &o->s[S_FILE], path);
	return H(o);
}

INT_PAIR(TrackOverlay, SetOutlineColor, GetOutlineColor, I_OUTLINE)
FLOAT_PAIR(TrackOverlay, SetWidth, GetWidth, F_WIDTH)

/* ---- DataCache: there is no map data, so no old cache to drop ---- */

JNIEXPORT void JNICALL Java_com_ellaza_mapdal_DataCache_nativeDestroyOldCache(JNIEnv *e, jclass c) {}
