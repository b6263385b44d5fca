/*
 * Stand-in for the native map engine libnavicore, which these machines do not have.
 * It draws nothing and holds no map data: it keeps what the Java side sets, works out the camera
 * and the coordinates with a small model, and calls the listener back as the engine does.
 * renderer.c holds the renderers (MapRenderer), objects.c the annotations, marks and overlays.
 */
#ifndef NAVICORE_H
#define NAVICORE_H

#include <jni.h>
#include <stdint.h>

/* World (GCJ-02) units are 1/100000 degree; NDS has 2^32/360 units a degree. */
#define NDS_PER_WORLD (4294967296.0 / 360.0 / 100000.0)
#define METERS_PER_UNIT 1.1131949
#define MAX_POINTERS 10
#define MAX_LAYERS 16
#define URL_TYPES 8
#define CONFIGS 16

#define H(p) ((jlong)(intptr_t)(p))
#define O(h) ((Obj *)(intptr_t)(h))
#define R(h) ((Renderer *)(intptr_t)(h))

typedef struct Renderer Renderer;

/* Integer, float and string values an object keeps, by slot. */
enum { I_COLOR, I_LAYER, I_ZLEVEL, I_ICON, I_AREA, I_TEXTATTR, I_TEXTSIZE, I_DROP, I_STYLE,
	I_BORDERCOLOR, I_BORDERSTYLE, I_STROKE, I_OUTLINE, I_KEEPSIZE, I_SIZE, I_HEADING, I_ARROW,
	I_ARROWCOLOR, I_TMCCOLORS, I_DRAWSTYLE, I_PASSED, I_VISIBLE, I_GROUP, I_PRIORITY, I_IMGW,
	I_IMGH, I_ALPHA, I_TYPE, I_POINTW, I_POINTH, I_SUBIMAGES, I_CLOSED, I_MERGE, I_SEGINFO,
	I_ADJUST, I_EXTCOUNT, I_COUNT };
enum { F_VX, F_VY, F_TEXTVX, F_TEXTVY, F_BORDERWIDTH, F_WIDTH, F_SCALE, F_ANGLE, F_ARROWINT,
	F_MININDEX, F_MAXINDEX, F_COUNT };
enum { S_TITLE, S_SUBTITLE, S_STYLECLASS, S_TEXT, S_FILE, S_ANIM, S_COUNT };

/* One record serves every mark: annotations and each kind of overlay. */
typedef struct Obj {
	int isAnnotation;
	Renderer *owner;
	long order;
	double px, py;
	double *xs, *ys;
	int n;
	double radius;
	int hasRadius;
	int clickable, hidden, tag, selected, callout;
	int calloutInts[8];
	float calloutAnchor[2];
	int *palette;
	int paletteLen;
	jlong ext;
	int i[I_COUNT];
	float f[F_COUNT];
	char *s[S_COUNT];
} Obj;

typedef struct {
	Obj **a;
	int n, cap;
} List;

typedef struct {
	double cx, cy, z, heading, elev;
	int vp[4];
	double sx, sy, dpi;
} Camera;

struct Renderer {
	Camera cam, pending;
	int anim;
	double zmin, zmax;
	int hasBound;
	double bound[4];
	jobject listener;
	int cameraEvents, displayEvents;
	int nptr, ptrId[MAX_POINTERS];
	double ptrX[MAX_POINTERS], ptrY[MAX_POINTERS];
	int gestures[8];
	List annos, ovls;
	long counter;
	int basic, satellite, tmc, userRaster, building, indoor, tmcHighlight, panorama, background;
	int satProvider, tmcInterval, dataMode, quality, floor;
	float highestBuildingZoom;
	char *styleClass, *styleSheet, *urlPrefix[URL_TYPES];
	int wmtsEnabled[MAX_LAYERS], wmtsParams[MAX_LAYERS][8];
	int config[CONFIGS][2];
	char *panoCity, *panoSite;
	int panoHeading, panoX, panoY, panoTilt, panoRotX, panoRotY;
	float panoZoom;
};

/* Shared helpers */
void setStr(JNIEnv *e, char **dst, jstring s);
jstring getStr(JNIEnv *e, const char *s);
jobject newObject(JNIEnv *e, const char *cls, const char *sig, ...);
jobject makePoint(JNIEnv *e, double x, double y, jboolean nds);
jobject makeRect(JNIEnv *e, double l, double t, double r, double b, jboolean nds);
double toWorld(double v, jboolean nds);
double fromWorld(double v, jboolean nds);

void screen2World(const Camera *c, double x, double y, double *wx, double *wy);
void world2Screen(const Camera *c, double wx, double wy, double *x, double *y);

int listIndex(const List *l, const Obj *o);
void listRemove(List *l, const Obj *o);

int overlayHit(const Obj *o, double x, double y, double *wx, double *wy);
void destroyObj(Obj *o);

#endif
