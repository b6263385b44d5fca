/*
 * Wraps one native map renderer, held as a long handle, and exposes its camera, gesture, layer,
 * overlay and annotation operations to Java code. The constructor creates the native object and
 * gives it an InternalListener. Native events reach that adapter with raw handles, which are
 * resolved through two handle-keyed registries and forwarded to the caller's Listener as
 * Annotation, Overlay, Point or NdsPoint values. The native calls made by MapRenderer's methods
 * all run inside synchronized(NativeEnv.SyncObject), a single lock shared by every renderer and by
 * the static helpers. Overlays and annotations must be registered through add or insert before
 * their events can be resolved, and clearAll, also reached from finalize, invalidates them and
 * destroys the native renderer once.
 */
package com.ellaza.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.ellaza.mapdal.InitializationException;
import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NdsPoint;
import com.ellaza.mapdal.NdsRect;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class MapRenderer
{
	/**
	 * Prefix passed as the tag of every log line this class writes, including the lines written by
	 * the static helpers.
	 */
	private static final String TAG = "[MapRenderer]";
	
	/**
	 * Native renderer handle returned by nativeCreate and passed as the first argument of each
	 * instance-level native call. Zero means there is no native object: the field starts at 0, and
	 * clearAll resets it to 0 after nativeDestroy. That reset is how clearAll and finalize avoid
	 * destroying the same object twice.
	 */
	private long 											mMapRenderer = 0;
	/**
	 * Handle-to-wrapper registry for overlays. Native callbacks report only a long handle, so this
	 * map turns it back into the Overlay the caller added; a handle that is not found here is
	 * logged and dropped. Entries come from addOverlay, insertOverlayAtIndex and moveOverlays.
	 * They leave through removeOverlay, removeAllOverlays, detachOverlay, clearAll, or a
	 * moveOverlays into another renderer. Several of these paths touch the map outside the
	 * NativeEnv lock, which the concurrent map tolerates.
	 */
	private ConcurrentHashMap<Long, Overlay> 				mInternalOverlays = null;
	/**
	 * Same registry for annotations, keyed by each annotation's native handle. It is filled by
	 * addAnnotation and moveAnnotations and emptied by the matching remove, detach and clearAll
	 * paths. hitTestAnnotations and the annotation callbacks read it to resolve handles.
	 */
	private ConcurrentHashMap<Long, Annotation>  			mInternalAnnotations= null;
	
	/**
	 * Adapter created in the constructor and handed to nativeCreate; holding it in a field keeps
	 * it referenced for as long as this renderer lives.
	 */
	private InternalListener mInternalListener = null;
	/**
	 * Caller-supplied listener. Every forwarding method in the adapter calls it directly, so a
	 * non-null listener is required.
	 */
	private Listener mListener = null;
	
	/**
	 * Throws InitializationException when NativeEnv.isInited() is false, before any map or native
	 * object exists. Otherwise it creates both registries with an initial capacity of 4, wraps
	 * listener in an InternalListener, and creates the native renderer from the viewport's left,
	 * top, right and bottom edges.
	 */
	public MapRenderer(Rect viewport, Listener listener) throws Exception
	{
		if ( !NativeEnv.isInited() )
			throw new InitializationException(
					"NativeEnv is not initialized, so that MapRenderer cann't be initialized!");
		
		mInternalOverlays = new ConcurrentHashMap<Long, Overlay>( 4 );
		mInternalAnnotations = new ConcurrentHashMap<Long, Annotation>( 4 );
				
		mListener = listener;
		// Translates native callbacks for the caller. A handle-based event first resolves its
		// handle through the matching registry. When the handle is missing, for example because
		// the item was removed, detached or moved to another renderer, the event is logged as an
		// error and not forwarded, so the listener never receives a null Annotation or Overlay.
		// Events without handles are forwarded unchanged.
		mInternalListener = new InternalListener()
		{
			public void onNeedsDisplay() { mListener.onNeedsDisplay(); }
			public void onAnnotationClicked(long annotation, int touchUpType)
			{
				Annotation anno = mInternalAnnotations.get(annotation);
				if ( anno != null )
				{
					mListener.onAnnotationClicked(anno, touchUpType);
				}
				else
				{
					// Only this error line includes the unresolved handle; the other lookup
					// failures log just the method name.
					Logger.e( TAG, "[onAnnotationClicked] -> Annotation is null " + annotation);
				}
			}
			
			public void onAnnotationSelected(long annotation)
			{
				Annotation anno = mInternalAnnotations.get(annotation);
				if ( anno != null )
				{
					mListener.onAnnotationSelected(anno);
				}
				else
				{
					Logger.e( TAG, "[onAnnotationSelected] -> Annotation is null");
				}
			}
			
			public void onAnnotationDeselected(long annotation)
			{
				Annotation anno = mInternalAnnotations.get(annotation);
				if ( anno != null )
				{
					mListener.onAnnotationDeselected(anno);
				}
				else
				{
					Logger.e( TAG, "[onAnnotationDeselected] -> Annotation is null");
				}
			}
			
			public void onOverlayClicked(long overlay, int touchUpType)
			{
				Overlay o = mInternalOverlays.get(overlay);
				if ( o != null )
				{
					mListener.onOverlayClicked(o, touchUpType);
				}
				else
				{
					Logger.e( TAG, "[onOverlayClicked] -> Overlay is null");
				}
			}
			
			public void onOverlaySelected(long overlay, int x, int y)
			{
				Overlay o = mInternalOverlays.get(overlay);
				if ( o != null )
				{
					// The two ints arrive as separate arguments and are packed into a new Point
					// for each event; onOverlaySelectedNds wraps the same kind of pair in an
					// NdsPoint instead.
					mListener.onOverlaySelected(o, new Point(x, y) );
				}
				else
				{
					Logger.e( TAG, "[onOverlaySelected] -> Overlay is null");
				}
			}
			
			public void onOverlayDeselected(long overlay)
			{
				Overlay o = mInternalOverlays.get(overlay);
				if ( o != null )
				{
					mListener.onOverlayDeselected( o);
				}
				else
				{
					Logger.e( TAG, "[onOverlayDeselected] -> Overlay is null");
				}
			}
			
			public void onOverlaySelectedNds(long overlay, int x, int y)
			{
				Overlay o = mInternalOverlays.get(overlay);
				if ( o != null )
				{
					mListener.onOverlaySelectedNds(o,  new NdsPoint(x, y) );
				}
				else
				{
					Logger.e( TAG, "[onOverlaySelectedNds] -> Overlay is null");
				}
			}
			
			public void onPoiSelected(String text, int x, int y)
			{
				// POI events carry the POI text rather than a handle, so there is no registry
				// lookup and they are always forwarded. The plain variants build a Point from x
				// and y, and the Nds variants build an NdsPoint.
				mListener.onPoiSelected(text,  new Point(x, y) );
			}
			
			public void onPoiDeselected(String text, int x, int y)
			{
				mListener.onPoiDeselected(text,  new Point(x, y) );
			}
			
			public void onPoiSelectedNds(String text, int x, int y)
			{
				mListener.onPoiSelectedNds(text,  new NdsPoint(x, y) );
			}
			
			public void onPoiDeselectedNds(String text, int x, int y)
			{
				mListener.onPoiDeselectedNds(text,  new NdsPoint(x, y) );
			}
			
			// Camera, gesture, tile, data-version and user-raster events take primitive or array
			// arguments, which are passed to the listener as received, with no conversion or
			// filtering.
			public void onCameraChanged(int eventType) { mListener.onCameraChanged(eventType); }
			public void onCameraAnimationEnded() { mListener.onCameraAnimationEnded(); }
			public void onGestureAnimationEvent(boolean started) { mListener.onGestureAnimationEvent( started ); }
			public void onTileLoadingFinished() { mListener.onTileLoadingFinished(); }
			public void onLayerTilesLoaded(int[] layers) { mListener.onLayerTilesLoaded( layers ); }
			public void onOnlineDataVersionChecked(boolean newVersionFound) {
			    mListener.onOnlineDataVersionChecked( newVersionFound ); }
			public void onUserRasterDataUpdated(int state) { 
			    mListener.onUserRasterDataUpdated( state ); }
		};
		
		// Creation takes the shared lock like the other native calls in this class; the returned
		// handle is what every later instance method passes back to native code.
		synchronized (NativeEnv.SyncObject) {
			mMapRenderer = MapRenderer.nativeCreate(viewport.left, viewport.top,
					viewport.right, viewport.bottom, mInternalListener);
		}
	}
	
	/**
	 * Releases everything this renderer owns, in a fixed order. Each registered overlay is marked
	 * invalid and the overlay registry is emptied, then the same is done for annotations, and
	 * finally the native renderer is destroyed and the handle zeroed. The Java wrappers are only
	 * marked; no per-item native removal is issued before nativeDestroy. When the handle is
	 * already 0 the whole body is skipped, so repeated calls, and the call from finalize after an
	 * explicit one, do nothing.
	 */
	public void clearAll()
	{
		if ( mMapRenderer != 0 )
		{
			// The invalidation walks run outside the NativeEnv lock; only nativeDestroy itself is
			// locked.
			Iterator<Entry<Long, Overlay>> iterOv = mInternalOverlays.entrySet().iterator();
			while ( iterOv.hasNext() )
			{
				Entry<Long, Overlay> entry = iterOv.next();
				entry.getValue().setInvalid();
			}
			mInternalOverlays.clear();

			Iterator<Entry<Long, Annotation>> iterAnno = mInternalAnnotations.entrySet().iterator();
			while ( iterAnno.hasNext() )
			{
				Entry<Long, Annotation> entry = iterAnno.next();
				entry.getValue().setInvalid();
			}
			mInternalAnnotations.clear();		

			Logger.i( TAG, "Before - nativeDestroy" );
			synchronized (NativeEnv.SyncObject) {
				nativeDestroy(mMapRenderer);
			}
			Logger.i( TAG, "After - nativeDestroy" );
			// The != 0 guard at the top of this method relies on this reset after destruction.
			mMapRenderer = 0;
		}
	}

	/**
	 * Among this class's methods, only this one checks NativeEnv.enforceMainThread, and it does so
	 * before logging or reaching native code. The url is logged in full together with its type
	 * code.
	 */
	public void setDataUrlPrefix(int type, String url)
	{
		NativeEnv.enforceMainThread();
		
		Logger.i( 2, TAG, "[setDataUrlPrefix] -> urlType = " + type + ", value = " + url);
		
		synchronized (NativeEnv.SyncObject) {
			nativeSetDataUrlPrefix(mMapRenderer, type, url);
		}
	}
	
	/**
	 * Renders a frame through native code while holding the shared lock, so it cannot interleave
	 * with the native camera, overlay or annotation calls this class makes.
	 */
	public void draw()
	{
		synchronized (NativeEnv.SyncObject) {
			nativeDraw(mMapRenderer);
		}
	}
	
	/**绘制并强制更新POI标注*/
	public void drawWithRefreshingPOI()
	{
	    synchronized (NativeEnv.SyncObject) {
            nativeDrawWithRefreshingPOI(mMapRenderer);
        }
	}
	
	/**切换到后台模式*/
	protected void switchToBackground()
	{
		// Protected, so only this package and subclasses can switch modes. The debug lines before
		// and after bracket the locked native call, in both directions.
		Logger.d(TAG, "before switchToBackground");
		synchronized (NativeEnv.SyncObject) {
			nativeSwitchToBackground(mMapRenderer);
		}
		Logger.d(TAG, "after switchToBackground");
	}
	
	/**关闭background模式*/
	protected void switchToForeground()
	{
		Logger.d(TAG, "before switchToForeground");
		synchronized (NativeEnv.SyncObject) {
			nativeSwitchToForeground(mMapRenderer);
		}
		Logger.d(TAG, "after switchToForeground");
	}
	
	/**设置是否接收CameraChanged和NeedsDisplay事件。
	 * 
	 * @param onCameraChanged 是否接收CameraChanged事件
	 * @param onNeedsDisplay 是否接收NeedsDisplay事件
	 * */
	public void enableCameraEvents(boolean onCameraChanged, boolean onNeedsDisplay)
	{
	    Logger.d( 2, TAG, "[enableCameraEvents] enableOnCameraChanged = " + onCameraChanged + ", enableOnNeedsDisplay = " + onNeedsDisplay);
	    
	    synchronized (NativeEnv.SyncObject) {
            nativeEnableCameraEvents( mMapRenderer, onCameraChanged, onNeedsDisplay );
        }
	}
	
	/**加载样式表
	 *@param file 文件路径
	 *@return 是否加载成功
	 */
	public boolean loadStyleSheet(String file)
	{
		// The boolean from native code is returned straight from inside the synchronized block;
		// the log line records only the path, not the result.
		Logger.i( TAG, "[loadStyleSheet] -> filePath = " + file );
		synchronized (NativeEnv.SyncObject) {
			return nativeLoadStyleSheet( mMapRenderer, file );
		}
	}
	
	/**加载样式类
	 *@param styleClass 样式类名
	 *@return 是否加载成功
	 */
	public boolean setStyleClass(String styleClass)
	{
		Logger.i( TAG, "[setStyleClass] -> styleClass = " + styleClass );
		synchronized (NativeEnv.SyncObject) {
			return nativeSetStyleClass( mMapRenderer, styleClass );
		}
	}
	
	/**获取当前样式类名*/
	public String getStyleClass()
	{
		// Assigned inside the lock and logged after the lock is released, so the log call does not
		// extend the locked section.
		String ret = null;
		synchronized (NativeEnv.SyncObject) {
			ret = nativeGetStyleClass( mMapRenderer );
		}
		Logger.i( 2, TAG, "[getStyleClass] -> styleClass = " + ret );
		return ret;
	}
	
	/**
	 * Always passes true as the native animation flag, so this call is equivalent to
	 * setViewport(viewport, true).
	 */
	public void setViewport(Rect viewport)
	{
		Logger.i(TAG, "[setViewport] -> viewport is " + viewport.toShortString());
		
		synchronized (NativeEnv.SyncObject) {
			nativeSetViewport(mMapRenderer, viewport.left, viewport.top,
					viewport.right, viewport.bottom, true);
		}
	}
	
	public void setViewport(Rect viewport, boolean animation)
	{
		Logger.i(TAG, "[setViewport] -> viewport is " + viewport.toShortString() + ", reset = " + animation);
		
		synchronized (NativeEnv.SyncObject) {
			nativeSetViewport(mMapRenderer, viewport.left, viewport.top,
					viewport.right, viewport.bottom, animation);
		}
	}
	
	/**
	 * Both the native call and the log of the returned Rect run while the lock is held.
	 */
	public Rect getViewport()
	{
		synchronized (NativeEnv.SyncObject) {
			Rect viewport = nativeGetViewport(mMapRenderer);
			
			Logger.i(TAG, "[getViewport] -> viewport is " + viewport.toShortString());
			
			return viewport;
		}
	}

	/**
	 * The offset's int coordinates widen to the floats that nativePan takes. pan moves by an
	 * offset, whereas panTo below moves to a position.
	 */
	public void pan(Point offsetXY)
	{
		Logger.i( 2, TAG, "[pan] -> offset is " + offsetXY.toString() );
		
		synchronized (NativeEnv.SyncObject) {
			nativePan(mMapRenderer, offsetXY.x , offsetXY.y );		
		}
	}
	
	public void panTo(Point pos)
	{
		Logger.i( 2, TAG, "[panTo] -> position is " + pos.toString() );
		
		synchronized (NativeEnv.SyncObject) {
			// Same int-to-float widening as pan; here pos is a target position rather than a
			// delta.
			nativePanTo(mMapRenderer, pos.x, pos.y);
		}
	}
	
	/**设置当前地图的dpi系数；对地图内容缩放*/
	public void setDpiFactor(float dpiFactor)
	{
		Logger.i(TAG, "[setDpiFactor] -> factor = " + dpiFactor);
		
		synchronized (NativeEnv.SyncObject) {
			nativeSetDpiFactor(mMapRenderer, dpiFactor);
		}
	}
	/**获取当前地图的dpi系数*/
	public float getDpiFactor()
	{
		float factor;
		// Fetched under the lock and logged after release, as in getStyleClass.
		synchronized (NativeEnv.SyncObject) {
			factor = nativeGetDpiFactor(mMapRenderer);
		}
		Logger.i(TAG, "[getDpiFactor] -> factor = " + factor);
		return factor;
	}
		
	/**设置世界中心位置(GCJ-02)*/
	public void setWorldCenter(Point center)
	{
		Logger.i( 2, TAG, "[setWorldCenter] -> center is " + center.toString() );
		
		synchronized (NativeEnv.SyncObject) {
			// Both center setters share nativeSetCenter and differ only in the last flag: false
			// here selects GCJ-02 coordinates, and true in setWorldCenterNds selects NDS.
			nativeSetCenter(mMapRenderer, center.x, center.y, false);
		}
	}
	
	/**获取世界中心位置(GCJ-02)*/
	public Point getWorldCenter()
	{
		synchronized (NativeEnv.SyncObject) {
			// nativeGetCenter returns Object, and its concrete type follows the flag. A false flag
			// must therefore pair with a Point cast and true with an NdsPoint cast; otherwise the
			// cast throws ClassCastException.
			Point pos = (Point)nativeGetCenter(mMapRenderer, false);
			Logger.i( 2, TAG, "[getWorldCenter] -> center is " + pos.toString() );
			return pos;
		}
	}
	
	/**设置世界中心位置(NDS)*/
	public void setWorldCenterNds(NdsPoint center)
	{
		Logger.i( 2, TAG, "[setWorldCenterNds] -> center is " + center.toString() );
		
		synchronized (NativeEnv.SyncObject) {
			nativeSetCenter(mMapRenderer, center.x, center.y, true);
		}
	}
	
	/**获取世界中心位置(NDS)*/
	public NdsPoint getWorldCenterNds()
	{
		synchronized (NativeEnv.SyncObject) {
			NdsPoint pos = (NdsPoint)nativeGetCenter(mMapRenderer, true);
			Logger.i( 2, TAG, "[getWorldCenterNds] -> center is " + pos.toString() );
			return pos;
		}
	}
	
	/**设置矩形边界(GCJ-02)*/
	public void setBoundArea(Rect boundRect)
	{
		Logger.i( 2, TAG, "[setBoundArea] -> area is " + boundRect );
		
		synchronized (NativeEnv.SyncObject) {
			// The Rect is passed as its four separate edges, in left, top, right, bottom order.
			nativeSetBoundArea(mMapRenderer, boundRect.left, boundRect.top, boundRect.right, boundRect.bottom);
		}
	}
	
	/**获取矩形边界*/
	public Rect getBoundArea()
	{
		synchronized (NativeEnv.SyncObject) {
			return nativeGetBoundArea(mMapRenderer);
		}
	}
	
	/**设置地图缩放级别(scale)
	 * @see #setZoomLevel(float)*/ 
	public void setScale(float scale)
	{
		Logger.i( 2, TAG, "[setScale] -> scale = " + scale );
		
		synchronized (NativeEnv.SyncObject) {
			// zoomLevel2Scale converts a zoom level to a scale statically, so either form can be
			// derived from the other.
			nativeSetScale(mMapRenderer, scale);
		}
	}
	
	/**获取地图缩放级别(scale)*/
	public float getScale()
	{
		synchronized (NativeEnv.SyncObject) {
			float scale = nativeGetScale(mMapRenderer);
			Logger.i( 2, TAG, "[getScale] -> scale = " + scale );
			return scale;
		}
	}

	/**获取地图缩放级别 
	 * @return 当前地图的缩放级别
	 * @see {@link #getZoomLevelRange()}*/
	public float getZoomLevel()
	{
		synchronized (NativeEnv.SyncObject) {
			float zoomLevel = nativeGetZoomLevel(mMapRenderer);
			Logger.i( 2, TAG, "[getZoomLevel] -> zoomlevel = " + zoomLevel );
			return zoomLevel;
		}
	}
	
	/**设置地图的缩放级别(zoomlevel)
	 * @see {@link #getZoomLevel()} 
	 */
	public void setZoomLevel(float zoomLevel)
	{
		Logger.i( 2, TAG, "[setZoomLevel] -> zoomlevel = " + zoomLevel );
		
		synchronized (NativeEnv.SyncObject) {
			nativeSetZoomLevel(mMapRenderer, zoomLevel);
		}
	}
	
	public void zoomIn(float byLevel)
	{
		Logger.i( 2, TAG, "[zoomIn] -> zoomlevel = " + byLevel );
		
		synchronized (NativeEnv.SyncObject) {
			// zoomIn and zoomOut each pass byLevel unchanged to their own native function.
			nativeZoomIn(mMapRenderer, byLevel);
		}
	}
	
	public void zoomOut(float byLevel)
	{
		Logger.i( 2, TAG, "[zoomOut] -> zoomlevel = " + byLevel );
		
		synchronized (NativeEnv.SyncObject) {
			nativeZoomOut(mMapRenderer, byLevel);
		}
	}
	
	/**返回一些特殊的级别 参见levelcase
	 * */
	public static float getZoomLevelOf(int levelCase)
	{
		Logger.i( 2, TAG, "[getZoomLevelOf] -> levelCase is " + levelCase );

		float ret;
		synchronized (NativeEnv.SyncObject) {
			// Static, so no renderer handle is involved, only the levelCase code; the call still
			// takes the shared lock. The log records the requested case but not the returned
			// level.
			ret = nativeGetZoomLevelOf(levelCase);
		}
		
		return ret;
	}
	
	public static float zoomLevel2Scale(float level)
	{
		Logger.i( 2, TAG, "[zoomLevel2Scale] -> zoomLevel is " + level );

		float ret;
		synchronized (NativeEnv.SyncObject) {
			// Static conversion that is also locked; the result is returned without being logged.
			ret = nativeZoomLevel2Scale(level);
		}
		
		return ret;
	}
	
	public void setZoomLevelRange(Vector2DF range)
	{
		Logger.i( TAG, "[setZoomLevelRange] -> range is " + range.toString() );
		
		synchronized (NativeEnv.SyncObject) {
			// getX() is sent as the minimum level and getY() as the maximum, matching the
			// parameter names of nativeSetZoomLevelRange. A range of (3, 18) sends min 3 and max
			// 18.
			nativeSetZoomLevelRange(mMapRenderer, range.getX(), range.getY());
		}
	}
	
	public Vector2DF getZoomLevelRange()
	{
		synchronized (NativeEnv.SyncObject) {
			Vector2DF range = nativeGetZoomLevelRange(mMapRenderer);
			
			Logger.i( TAG, "[getZoomLevelRange] -> range is " + range.toString() );
			
			return range;
		}
	}
	
	public void setZoomLevelAtPoint(float byLevel, Point fixedPos)
	{
		Logger.i( 2, TAG, "[setZoomLevelAtPoint] -> level = " + byLevel +  ", pos is " + fixedPos.toString());

		synchronized (NativeEnv.SyncObject) {
			// fixedPos is split into x and y, which are sent after byLevel.
			nativeSetZoomLevelAtPoint(mMapRenderer, byLevel, fixedPos.x, fixedPos.y);
		}
	}
	
	/**获取当前地图仰角*/
	public float getElevation() 
	{
		synchronized (NativeEnv.SyncObject) {
			float elevation = nativeGetElevation(mMapRenderer);
			Logger.i( 2, TAG, "[getElevation] -> elevation = " + elevation );
			return elevation;
		}
	}
	
	/**设置地图仰角*/
	public void setElevation(float elevation)
	{
		Logger.i( 2, TAG, "[setElevation] -> elevation = " + elevation );
		
		synchronized (NativeEnv.SyncObject) {
			nativeSetElevation(mMapRenderer, elevation);
		}
	}
	
	/**获取地图旋转方向(heading)*/
	public float getHeading()
	{
		synchronized (NativeEnv.SyncObject) {
			float heading = nativeGetHeading(mMapRenderer);
			Logger.i( 2, TAG, "[getHeading] -> heading = " + heading );
			return heading;
		}
	}
	
	/**设置地图旋转方向(heading)*/
	public void setHeading(float heading)
	{
		Logger.i( 2, TAG, "[setHeading] -> heading = " + heading );
		
		synchronized (NativeEnv.SyncObject) {
			nativeSetHeading(mMapRenderer, heading);
		}
	}
	
	/**获取指定缩放级别对应的最小仰角*/
	public float zoomLevel2MinElevation(float zoomLevel)
	{
		synchronized (NativeEnv.SyncObject) {
			float elevation = nativeZoomLevel2MinElevation(mMapRenderer, zoomLevel);
			
			Logger.i( 2, TAG, "[zoomLevel2MinElevation] -> elevation = " + elevation);
			
			return elevation;
		}
	}
	
	/**fit world area 将屏幕变换到矩形范围内(area)*/
	public void fitWorldArea(Rect area)
	{
		Logger.d( TAG, "[fitWorldArea] -> area is " + area.toShortString() );
		
		synchronized (NativeEnv.SyncObject) {
			// The area's edges reach native code in left, top, right, bottom order, as x1, y1, x2,
			// y2.
			nativeFitWorldArea(mMapRenderer, area.left, area.top, area.right, area.bottom);
		}
	}
	
	/**fit world area 将屏幕变换到矩形范围内(area)并且对齐到矩形(fitToRect)(NDS)*/
	public void fitWorldAreaToRectNds(Rect area, Rect fitToRect)
	{ 
		Logger.i( TAG, "[fitWorldAreaToRectNds] -> area is " + area.toShortString() + ", fitToRect is " + fitToRect.toShortString());
		
		synchronized (NativeEnv.SyncObject) {
			// Both fit-to-rect variants send area's four edges and then fitToRect's four edges to
			// the same native function. Only the trailing flag differs: true here for NDS
			// coordinates, and false in fitWorldAreaToRect for GCJ-02.
			nativeFitWorldAreaToRect(mMapRenderer,
					 area.left, area.top, area.right, area.bottom,
					 fitToRect.left, fitToRect.top, fitToRect.right, fitToRect.bottom,
					 true);
		}
	}

	/**fit world area 将屏幕变换到矩形范围内(area)并且对齐到矩形(fitToRect)（GCJ-02）*/
	public void fitWorldAreaToRect(Rect area, Rect fitToRect)
	{
		Logger.i( TAG, "[fitWorldAreaToRect] -> area is " + area.toShortString() + ", fitToRect is " + fitToRect.toShortString());
		
		synchronized (NativeEnv.SyncObject) {
			nativeFitWorldAreaToRect(mMapRenderer,
					 area.left, area.top, area.right, area.bottom,
					 fitToRect.left, fitToRect.top, fitToRect.right, fitToRect.bottom,
					 false);
		}
	}
	
	public void setViewShift(float ratioBelowCenter)
	{
		Logger.i( TAG, "[setViewShift] -> ratioBelowCenter = " + ratioBelowCenter );
		
		synchronized (NativeEnv.SyncObject) {
			// Sets a single ratio for the shift below center. setViewShiftXY sets a left/top pair
			// instead, and getViewShiftXY returns that pair as a Vector2DF.
			nativeSetViewShift(mMapRenderer, ratioBelowCenter);
		}
	}
	
	public float getViewShift()
	{
		synchronized (NativeEnv.SyncObject) {
			float viewShift = nativeGetViewShift(mMapRenderer);
			Logger.i( 2, TAG, "[getViewShift] -> viewShift = " + viewShift );
			return viewShift;
		}
	}
	 
	public void setViewShiftXY(float left, float top)
	{
		Logger.i( TAG, "[setViewShiftXY] -> x = " + left + ", y = " + top );
		
		synchronized (NativeEnv.SyncObject) {
			nativeSetViewShiftXY(mMapRenderer, left, top);
		}
	}
	
	public Vector2DF getViewShiftXY()
	{
		synchronized (NativeEnv.SyncObject) {
			Vector2DF shift = nativeGetViewShiftXY(mMapRenderer);
			Logger.i( 2, TAG, "[getViewShiftXY] -> viewShift is " + shift.toString() );
			return shift;
		}
	}
	
	public Rect getWorldRect()
	{
		synchronized (NativeEnv.SyncObject) {
			// Same Object-returning pattern as the center getters: false yields a Rect, while
			// getWorldRectNds passes true and casts to NdsRect.
			Rect rect = (Rect)nativeGetWorldRect(mMapRenderer, false);
			Logger.i( TAG, "[getWorldRect] -> rect is " + rect.toShortString() );
			return rect;
		}
	}
	
	public NdsRect getWorldRectNds()
	{
		synchronized (NativeEnv.SyncObject) {
			NdsRect rect = (NdsRect)nativeGetWorldRect(mMapRenderer, true);
			Logger.i( TAG, "[getWorldRectNds] -> rect is " + rect.toShortString() );
			return rect;
		}
	}
	
	public MapState getMapState()
	{
		synchronized (NativeEnv.SyncObject) {
			MapState mapState = nativeGetMapState(mMapRenderer);
			Logger.i( 2, TAG, "[getMapState] -> state is " + mapState.toString() );
			return mapState;
		}
	}
	
	public void setMapState(MapState mapState)
	{
		Logger.i( 2, TAG, "[setMapState] -> state is " + mapState.toString() );
		
		synchronized (NativeEnv.SyncObject) {
			// MapState is flattened into primitives in the exact order of nativeSetMapState's
			// parameters: center x and y, heading, zoom level, elevation, viewport left, top,
			// right and bottom, then view shift. Any change here has to follow that signature,
			// because all these values are ints or floats and a swapped pair would still compile.
			nativeSetMapState(mMapRenderer,
					 mapState.worldCenter.x, mapState.worldCenter.y, mapState.heading, mapState.zoomLevel,
					 mapState.elevation, mapState.viewport.left, mapState.viewport.top,
					 mapState.viewport.right, mapState.viewport.bottom, mapState.viewShift);
		}
	}
	
	public void copyMapState(MapRenderer  sourceMapRenderer)
	{
		synchronized (NativeEnv.SyncObject) {
			// Reads the source renderer's private handle directly, which is allowed because both
			// objects are MapRenderer instances. The copy runs under the one global lock that both
			// renderers share.
			nativeCopyMapState(mMapRenderer, sourceMapRenderer.mMapRenderer);
		}
	}
	
	public void beginAnimations()
	{
		Logger.i( 2, TAG, "[beginAnimations]" );
		
		synchronized (NativeEnv.SyncObject) {
			nativeBeginAnimations(mMapRenderer);
		}
	}
	
	public void commitAnimations(int duration, int type)
	{
		Logger.i( 2, TAG, "[commitAnimations] -> duration = " + duration + ", type = " + type );
		
		// Durations below 100 are raised to 100 before the native call. For example,
		// commitAnimations(40, type) runs with 100, while 250 passes unchanged. The log line above
		// shows the caller's original value because it is written before this clamp.
		if ( duration < 100 ) duration = 100;
		
		synchronized (NativeEnv.SyncObject) {
			nativeCommitAnimations(mMapRenderer, duration, type);
		}
	}
	
	public void cancelAnimations()
	{
		Logger.i( 2, TAG, "[cancelAnimations]" );
		
		synchronized (NativeEnv.SyncObject) {
			nativeCancelAnimations(mMapRenderer);
		}
	}
	
	/**当前是否正处于动画状态
	 * @see #beginAnimations()
	 * @see #commitAnimations(int, int)
	 * @see #cancelAnimations()
	 */
	public boolean isInAnimation()
	{
		synchronized (NativeEnv.SyncObject) {
			boolean anim = nativeIsInAnimation(mMapRenderer);
			Logger.i( 2, TAG, "[isInAnimation] -> " + anim );
			return anim;
		}
	}
	
	public boolean onTouchDown(int count, int[] ids, int[] xs, int[] ys)
	{
		synchronized (NativeEnv.SyncObject) {
			// The public touch methods take ids, xs, ys, but native code receives xs, ys, ids;
			// count is passed through as given. The returned flag comes straight from native code,
			// and the log line describes it as whether an annotation was clicked.
			boolean b = nativeOnTouchDown(mMapRenderer, count, xs, ys, ids);
			Logger.i( 2, TAG, "[onTouchDown] -> Annotation clicked is " + b );	
			return b;
		}
	}
	
	public void onTouchMove(int count, int[] ids, int[] xs, int[] ys)
	{
		Logger.i( 2, TAG, "[onTouchMove]" );
		
		synchronized (NativeEnv.SyncObject) {
			nativeOnTouchMove(mMapRenderer, count, xs, ys, ids);
		}
	}
	
	public void onTouchUp(int count, int[] ids, int[] xs, int[] ys)
	{
		Logger.i( 2, TAG, "[onTouchUp]" );
		
		synchronized (NativeEnv.SyncObject) {
			nativeOnTouchUp(mMapRenderer, count, xs, ys, ids);
		}
	}
	
	public void onTouchCancelled(int count, int[] ids, int[] xs, int[] ys)
	{
		Logger.i( 2, TAG, "[onTouchCancelled]" );
		
		synchronized (NativeEnv.SyncObject) {
			nativeOnTouchCancelled(mMapRenderer, count, xs, ys, ids);
		}
	}
	
	public void onTap(Point ptTap)
	{
		Logger.i( 2, TAG, "[onTap]" );
		
		synchronized (NativeEnv.SyncObject) {
			// ptTap's int coordinates widen to the floats that nativeOnTap takes, whereas
			// onTouchClicked and onTouchDoubleClicked pass ints.
			nativeOnTap(mMapRenderer, ptTap.x, ptTap.y);
		}
	}
	
	public void resetTouch()
	{
		Logger.i( 2, TAG, "[resetTouch]" );
		
		synchronized (NativeEnv.SyncObject) {
			nativeResetTouch(mMapRenderer);
		}
	}
	
	/**手指在地图上单击事件*/
	public void onTouchClicked(Point p)
	{
		Logger.i( 2, TAG, "[onTouchClicked] -> pos is " + p.toString() );
		
		synchronized (NativeEnv.SyncObject) {
			nativeOnTouchClicked(mMapRenderer, p.x, p.y);
		}
	}
	
	/**手指在地图上双击事件*/
	public void onTouchDoubleClicked(Point p)
	{
		Logger.i( 2, TAG, "[onTouchDoubleClicked] -> pos is " + p.toString() );
		
		synchronized (NativeEnv.SyncObject) {
			nativeOnTouchDoubleClicked(mMapRenderer, p.x, p.y);
		}
	}
	
	public void enableOptionalGesture(int gesture, boolean enable)
	{
		// Gesture codes are plain ints sent one at a time; isOptionalGestureEnabled reads the
		// setting back for a single code.
		Logger.i( TAG, "[enableOptionalGesture] -> gesture is " + gesture + ", enable is " + enable);
		
		synchronized (NativeEnv.SyncObject) {
			nativeEnableOptionalGesture(mMapRenderer, gesture, enable);
		}
	}
	
	public boolean isOptionalGestureEnabled(int gesture)
	{
		synchronized (NativeEnv.SyncObject) {
			return nativeIsOptionalGestureEnabled(mMapRenderer, gesture);
		}
	}
	
	public Point screen2World(PointF screen)
	{
		synchronized (NativeEnv.SyncObject) {
			// Screen-to-world conversions return Object from native code: false here gives a
			// Point, true in screen2WorldNds gives an NdsPoint, and each caller casts to match its
			// flag. The world2screen direction always returns a PointF, so it needs no cast.
			Point pt = (Point)nativeScreen2World(mMapRenderer, screen.x, screen.y, false);
		
			Logger.i( 2, TAG, "[screen2World] -> world position is " + pt.toString() );
		
			return pt;
		}
	}
	
	public PointF world2screen(Point pos)
	{
		synchronized (NativeEnv.SyncObject) {
			PointF f = nativeWorld2screen(mMapRenderer, pos.x, pos.y, false);
	   
			Logger.i( 2, TAG, "[world2screen] -> screen position X = " + f.x + ", Y = " + f.y );
			return f;
		}
	}

	public PointF world2screenNds(NdsPoint pos)
	{
		synchronized (NativeEnv.SyncObject) {
			PointF f = nativeWorld2screen(mMapRenderer, pos.x, pos.y, true);
	                   
			Logger.i( 2, TAG, "[world2screenNds] -> screen position X = " + f.x + ", Y = " + f.y );
			return f;  
		}
	}
	
	public NdsPoint screen2WorldNds(PointF screen)
	{
		synchronized (NativeEnv.SyncObject) {
			NdsPoint pt = (NdsPoint)nativeScreen2World(mMapRenderer, screen.x, screen.y, true);
		
			Logger.i( 2, TAG, "[screen2WorldNds] -> world position is " + pt.toString() );
		
			return pt;
		}
	}
	
	public boolean isPointVisible(Point worldPos)
	{
		synchronized (NativeEnv.SyncObject) {
			// Visibility checks send the world coordinates plus the NDS flag; the rectangle
			// variants send left, top, right and bottom in that order.
			boolean b = nativeIsPointVisible(mMapRenderer, worldPos.x, worldPos.y, false);
		
			Logger.i( 2, TAG, "[isPointVisible] -> point " + worldPos.toString() + " visible is " + b );
		
			return b;
		}
	}
	
	public boolean isRectVisible(Rect worldRect)
	{
		synchronized (NativeEnv.SyncObject) {
			boolean b = nativeIsRectVisible(mMapRenderer, worldRect.left, worldRect.top, worldRect.right, worldRect.bottom, false);
		
			Logger.i( 2, TAG, "[isRectVisible] -> rect " + worldRect.toShortString() + " visible is " + b );
		
			return b;
		}
	}
	
	public boolean isPointVisibleNds(NdsPoint worldPos)
	{
		synchronized (NativeEnv.SyncObject) {
			boolean b = nativeIsPointVisible(mMapRenderer, worldPos.x, worldPos.y, true);
		
			Logger.i( 2, TAG, "[isPointVisibleNds] -> point " + worldPos.toString() +  " visible is " + b );
		
			return b;
		}
	}
	
	public boolean isRectVisibleNds(NdsRect worldRect)
	{
		synchronized (NativeEnv.SyncObject) {
			boolean b = nativeIsRectVisible(mMapRenderer, worldRect.left, worldRect.top, worldRect.right, worldRect.bottom, true);
			
			Logger.i( 2, TAG, "[isRectVisibleNds] -> rect " + worldRect.toShortString() + " visible is " + b );
		
			return b;
		}
	}
	
	public float unitWorld2Screen(float unit)
	{
		synchronized (NativeEnv.SyncObject) {
			// Converts a single length value from world units to screen units; the Nds variants
			// pass true for the same conversion in NDS units.
			float f = nativeUnitWorld2Screen(mMapRenderer, unit, false);
			
			Logger.i( 2, TAG, "[unitWorld2Screen] -> world unit = " + unit + ", screen Unit = " + f );
			
			return f;
		}
	}
	
	public float unitScreen2World(float unit)
	{
		synchronized (NativeEnv.SyncObject) {
			float f = nativeUnitScreen2World(mMapRenderer, unit, false);
		
			// The log labels f as the world value and the argument as the screen value, the
			// reverse of unitWorld2Screen, which matches the direction of this conversion.
			Logger.i( 2, TAG, "[unitScreen2World] -> world unit = " + f + ", screen Unit = " + unit );
		
			return f;
		}
	}
	
	public float unitWorld2ScreenNds(float unit)
	{
		synchronized (NativeEnv.SyncObject) {
			float f = nativeUnitWorld2Screen(mMapRenderer, unit, true);
		
			Logger.i( 2, TAG, "[unitWorld2ScreenNds] -> world unit = " + unit + ", screen Unit = " + f );
		
			return f;
		}
	}
	
	public float unitScreen2WorldNds(float unit)
	{
		synchronized (NativeEnv.SyncObject) {
			float f = nativeUnitScreen2World(mMapRenderer, unit, true);
		
			Logger.i( 2, TAG, "[unitScreen2WorldNds] -> world unit = " + f + ", screen Unit = " + unit );
		
			return f;
		}
	}
	
	public int  meter2Pixel(int meters)
	{
		synchronized (NativeEnv.SyncObject) {
			int pixel = nativeMeter2Pixel(mMapRenderer, meters);
		
			Logger.i( 2, TAG, "[meter2Pixel] -> pixel = " + pixel );
		
			return pixel; 
		}
	}
	
	public float getTraditionalMapScale()
	{
		synchronized (NativeEnv.SyncObject) {
			float scale = nativeGetTraditionalMapScale(mMapRenderer);
			
			Logger.i( 2, TAG, "[getTraditionalMapScale] -> scale = " + scale );
			
			return scale;
		}
	}
	
	/**添加Annotation，之后由MapRenderer管理其生命周期*/
	public void addAnnotation(Annotation anno)
	{
		// Registers anno only when its native handle is non-zero and not yet in the registry. The
		// registry entry and setCreated(false) are applied before the native add, so any callback
		// for this handle that arrives during or after the add can already be resolved. A second
		// add with the same handle only logs, leaving the first registration and the native state
		// as they were. A zero handle is logged as an error and nothing else happens.
		Logger.i( TAG, "[addAnnotation] -> annotation is " + anno + ", handle is " + anno.getAnnotation() );
		
		if ( anno.getAnnotation() != 0 )
		{
			if ( mInternalAnnotations.get( anno.getAnnotation() ) == null )
			{
				mInternalAnnotations.put( anno.getAnnotation(), anno);
				anno.setCreated( false );
				
				synchronized (NativeEnv.SyncObject) {
					nativeAddAnnotation(mMapRenderer, anno, anno.getAnnotation() );
				}
			}
			else
			{
				Logger.i( TAG, "[addAnnotation] -> Annotation has exist");		
			}
		}
		else
		{
			Logger.e( TAG, "[addAnnotation] -> Annotation handle is NULL");		
		}
	}
	
	public void removeAnnotation(Annotation anno)
	{
		// The handle is captured once and reused for the log, the registry removal and the native
		// call.
		long handle = anno.getAnnotation();

		Logger.i( TAG, "[removeAnnotation] -> annotation is " + anno + ", handle is " + handle);
		
		if ( handle != 0 )
		{
			// remove returns the registered object, so native removal runs only when this renderer
			// actually held the handle. anno is invalidated for every non-zero handle, including
			// when the handle was already removed or belongs to another renderer.
			Annotation value = mInternalAnnotations.remove( handle );
			anno.setInvalid();
			
			if ( value != null )
			{
				synchronized (NativeEnv.SyncObject) {
					// Native code receives the caller's anno, not the object found in the
					// registry; both are keyed by the same handle.
					nativeRemoveAnnotation(mMapRenderer, anno, handle );
				}
			}
			else
			{	
				Logger.e( TAG, "[removeAnnotation] -> Annotation has removed");
			}
		}
		else
		{
			Logger.e( TAG, "[removeAnnotation] -> Annotation has removed");
		}
	}
	
	public void removeAllAnnotations()
	{
		Logger.d( TAG, "[removeAllAnnotations] -> before"  );
		
		// Unlike removeAnnotation, the whole walk runs under the lock. Each entry is invalidated
		// and removed natively one at a time, and the registry is cleared afterwards. Iterating a
		// ConcurrentHashMap never throws ConcurrentModificationException.
		synchronized (NativeEnv.SyncObject) {
			Iterator<Entry<Long, Annotation>> itr = mInternalAnnotations.entrySet().iterator();
			while ( itr.hasNext() )
			{
				Entry<Long, Annotation> entry = itr.next();
			
				Annotation anno = entry.getValue();
				anno.setInvalid();
			
				nativeRemoveAnnotation(mMapRenderer, anno, entry.getKey() );
			}
		
			mInternalAnnotations.clear();
		}
		
		Logger.d( TAG, "[removeAllAnnotations] -> after"  );
	}
	
	/**将内部的Annotation释放， handle依然有效*/
	public void detachAnnotation(Annotation anno)
	{
		// Ends this renderer's ownership without destroying the item. The registry entry is
		// dropped, nativeDetachAnnotation receives the handle, and the wrapper is flagged as
		// created again with setCreated(true) while its handle stays valid.
		long handle = anno.getAnnotation();
		
		Logger.i( TAG, "[detachAnnotation] -> annotation is " + anno + ", handle is " + handle);
		
		if ( handle != 0 )
		{
			Annotation value = mInternalAnnotations.remove( handle );
			if ( value != null )
			{
				synchronized (NativeEnv.SyncObject) {
					nativeDetachAnnotation(mMapRenderer, handle );
				}
			}
			else
			{
				Logger.e( TAG, "[detachAnnotation] -> Annotation has removed or returned");
			}
			
			// This runs for any non-zero handle, even when the registry had no entry and no native
			// detach happened. detachOverlay, by contrast, flags the wrapper only after a
			// successful detach.
			anno.setCreated( true );
		}
		else
		{
			Logger.e( TAG, "[detachAnnotation] -> Annotation has removed");
		}
	}

	
	/**将sourceMapRenderer的annotations移动到目标mapRenderer*/
	public void moveAnnotations(MapRenderer sourceMapRenderer)
	{
		// Native annotations move first. Then this registry takes every entry of the source's
		// registry, and the source's is emptied, all under one lock, so locked calls never see one
		// side moved without the other. putAll overwrites an entry here when the same handle
		// already exists, keeping the source's object. Afterwards the source renderer no longer
		// resolves callbacks for the moved handles.
		synchronized (NativeEnv.SyncObject) {
			nativeMoveAnnotations(mMapRenderer, sourceMapRenderer.mMapRenderer);
			mInternalAnnotations.putAll(sourceMapRenderer.mInternalAnnotations);
			sourceMapRenderer.mInternalAnnotations.clear();
		}
	}
	
	/**将sourceMapRenderer的overlays移动到目标mapRenderer*/
	public void moveOverlays(MapRenderer sourceMapRenderer)
	{
		// Same steps as moveAnnotations, applied to overlays and their registries.
		synchronized (NativeEnv.SyncObject) {
			nativeMoveOverlays(mMapRenderer, sourceMapRenderer.mMapRenderer);
			mInternalOverlays.putAll(sourceMapRenderer.mInternalOverlays);
			sourceMapRenderer.mInternalOverlays.clear();
		}
	}
	
	/**选择某一个Annotation*/
	public void selectAnnotation(Annotation annotation)
	{	
		Logger.i( 2, TAG, "[selectAnnotation] -> annotation is " + annotation.getAnnotation());
		
		synchronized (NativeEnv.SyncObject) {
			// Selection goes by handle alone, even for an annotation never added to this renderer;
			// its selection callbacks reach the listener only if the handle is registered here.
			nativeSelectAnnotation(mMapRenderer, annotation.getAnnotation());
		}
	}
	
	public Annotation[] hitTestAnnotations(Point screenPos)
	{
		// Handles come back in native order and are mapped one to one. A handle missing from the
		// registry leaves null at that index, so the array always has the native hit count. For
		// example, if native returns {h1, h2} and only h1 is registered, the result is {anno1,
		// null}; no hits give an empty array. The lookups run after the lock is released.
		long[] handles = null;
		synchronized (NativeEnv.SyncObject) {
			handles = nativeHitTestAnnotations(mMapRenderer, screenPos.x, screenPos.y);
		}
		
		Annotation[] annos = new Annotation[ handles.length ];
		for (int i = 0; i < handles.length; i++)
		{
			annos[ i ] = mInternalAnnotations.get( handles[ i ] );
		}
		
		return annos;
	}
	
	/**添加Overlay，之后由MapRenderer管理其生命周期*/
	public void addOverlay(Overlay overlay)
	{
		// Follows the same rules as addAnnotation: the handle must be non-zero, the first
		// registration wins, and the registry entry and setCreated(false) come before the native
		// add.
		Logger.i( TAG, "[addOverlay] -> overlay is " + overlay + ", handle is " + overlay.getOverlay() );
		
		if ( overlay.getOverlay() != 0 )
		{
			if ( mInternalOverlays.get( overlay.getOverlay() ) == null )
			{
				mInternalOverlays.put(overlay.getOverlay(), overlay);
				overlay.setCreated( false );
				
				synchronized (NativeEnv.SyncObject) {
					nativeAddOverlay(mMapRenderer, overlay, overlay.getOverlay() );
				}
			}
			else
			{
				Logger.e( TAG, "[addOverlay] -> Overlay has exist");		
			}
		}
		else
		{
			Logger.e( TAG, "[addOverlay] -> Overlay handle is NULL");		
		}
	}
	
	/**将overlay插入到指定的位置*/
	public void insertOverlayAtIndex(Overlay overlay, int index)
	{
		// Registers the overlay exactly as addOverlay does, then inserts it at index in the native
		// overlay order; index is passed through without a range check here.
		Logger.i( 2, TAG, "[insertOverlayAtIndex] overlay is " + overlay.getOverlay() + ", index = " + index);
		
		if ( overlay.getOverlay() != 0 )
		{
			if ( mInternalOverlays.get( overlay.getOverlay() ) == null )
			{
				mInternalOverlays.put(overlay.getOverlay(), overlay);
				overlay.setCreated( false );

				synchronized (NativeEnv.SyncObject) {
					nativeInsertOverlayAtIndex(mMapRenderer, overlay, overlay.getOverlay(), index);
				}
			}
			else
			{
				Logger.e( TAG, "[insertOverlayAtIndex] -> Overlay has exist");		
			}
		}
		else
		{
			Logger.e( TAG, "[insertOverlayAtIndex] -> Overlay handle is NULL");		
		}
	}
	
	public void removeOverlay(Overlay overlay)
	{
		// Same flow as removeAnnotation: the wrapper is invalidated for every non-zero handle, and
		// native removal happens only when the registry held it.
		long handle = overlay.getOverlay();
		Logger.i( TAG, "[removeOverlay] -> overlay is " + overlay + ", handle is " + handle);
		
		if( handle != 0 )
		{
			Overlay value = mInternalOverlays.remove( handle );
			overlay.setInvalid();
			
			if ( value != null )
			{
				synchronized (NativeEnv.SyncObject) {
					nativeRemoveOverlay(mMapRenderer, overlay, handle );
				}
			}
			else
			{	
				Logger.e( TAG, "[removeOverlay] -> Overlay has removed!");
			}
		}
		else
		{
			Logger.e( TAG, "[removeOverlay] -> Overlay has removed!");
		}
	}
	
	public void removeAllOverlays()
	{
		Logger.d( TAG, "[removeAllOverlays] -> before"  );
		
		// Same locked walk as removeAllAnnotations: each overlay is invalidated and removed
		// natively, then the registry is cleared.
		synchronized (NativeEnv.SyncObject) {
			Iterator<Entry<Long, Overlay>> itr = mInternalOverlays.entrySet().iterator();
			while ( itr.hasNext() )
			{
				Entry<Long, Overlay> entry = itr.next();
			
				Overlay overlay = entry.getValue();
				overlay.setInvalid();
			
				nativeRemoveOverlay(mMapRenderer, overlay, entry.getKey() );
			}
		
			mInternalOverlays.clear();
		}
		
		Logger.d( TAG, "[removeAllOverlays] -> after"  );
	}
	
	/**将内部的overlay释放， handle依然有效*/
	public void detachOverlay(Overlay overlay)
	{
		// Like detachAnnotation, except that setCreated(true) is applied only when the handle was
		// registered here and the native detach ran.
		long handle = overlay.getOverlay(); 

		Logger.i( TAG, "[detachOverlay] -> overlay is " + overlay + ", handle is " + handle);
		
		if ( handle != 0 )
		{
			Overlay value = mInternalOverlays.remove( handle );
			if ( value != null )
			{
				synchronized (NativeEnv.SyncObject) {
					nativeDetachOverlay(mMapRenderer, handle);
				}
				overlay.setCreated( true );
			}
			else
			{
				Logger.e( TAG, "[detachOverlay] -> Overlay has removed or returned!");
			}
		}
		else
		{
			Logger.e( TAG, "[detachOverlay] -> Overlay has removed!");
		}
	}
	
	public void bringOverlayToTop(Overlay overlay)
	{
		// bringOverlayToTop, sendOverlayToBack and exchangeOverlayIndices address overlays by
		// handle only and do not consult the registry.
		Logger.i( TAG, "[bringOverlayToTop] -> overlay is " + overlay + ", handle is " + overlay.getOverlay() );
		
		synchronized (NativeEnv.SyncObject) {
			nativeBringOverlayToTop(mMapRenderer, overlay.getOverlay());
		}
	}
	
	public void sendOverlayToBack(Overlay overlay)
	{
		Logger.i( TAG, "[sendOverlayToBack] -> overlay is " + overlay + ", handle is " + overlay.getOverlay() );
		
		synchronized (NativeEnv.SyncObject) {
			nativeSendOverlayToBack(mMapRenderer, overlay.getOverlay());
		}
	}
	
	public void exchangeOverlayIndices(Overlay l, Overlay r)
	{
		Logger.i( 2, TAG, "[exchangeOverlayIndices] -> overlayL is " + l.getOverlay() + "overlayR is " + r.getOverlay());
		
		synchronized (NativeEnv.SyncObject) {
			nativeExchangeOverlayIndices(mMapRenderer, l.getOverlay(), r.getOverlay());
		}
	}
	
	/**恢复OpenGL渲染上下文*/
	public void restoreGLContext()
	{
		// Both GL-context methods only forward to native code under the lock; their paired debug
		// lines show when the locked call starts and when it returns.
		Logger.d( TAG, "[restoreGLContext] before"  );
		
		synchronized (NativeEnv.SyncObject) {
			nativeRestoreGLContext(mMapRenderer);
		}
		
		Logger.d( TAG, "[restoreGLContext] after"  );
	}
	
	/**在丢失RenderContext后做的处理*/
	public void onRenderContextLost()
	{
		Logger.d( TAG, "[onRenderContextLost] before"  );
		
		synchronized (NativeEnv.SyncObject) {
			nativeOnRenderContextLost(mMapRenderer);
		}
		
		Logger.d( TAG, "[onRenderContextLost] after"  );
	}
	
	/**重新加载*/
	public void reload()
	{
		Logger.d( TAG, "[reload] before" );
		
		synchronized (NativeEnv.SyncObject) {
			// reload follows the same pattern; clearCache and compactCache below differ only in
			// logging once instead of before and after.
			nativeReload(mMapRenderer);
		}
		
		Logger.d( TAG, "[reload] after"  );
	}
	
	/**清除缓存*/
	public void clearCache()
	{
		Logger.d( TAG, "[clearCache]" );
		
		synchronized (NativeEnv.SyncObject) {
			nativeClearCache( mMapRenderer );
		}
	}
	
	/**压缩缓存*/
	public void compactCache()
	{
		Logger.d( TAG, "[compactCache]" );
		
		synchronized (NativeEnv.SyncObject) {
			nativeCompactCache( mMapRenderer );
		}
	}
	
	/**显示/隐藏普通电子地图数据*/
	public void enableBasicMap(boolean enable)
	{
		// The map-layer switches below share one shape: enableX sends the flag to native code and
		// isX reads the current value back, each under the shared lock.
		Logger.i( TAG, "[enableBasicMap] " + enable );
		
		synchronized (NativeEnv.SyncObject) {
			nativeEnableBasicMap( mMapRenderer, enable );
		}
	}
	
	/**是否显示普通电子地图数据*/
	public boolean isBasicMapEnabled()
	{
		synchronized (NativeEnv.SyncObject) {
			boolean ret = nativeIsBasicMapEnabled( mMapRenderer );
			Logger.i( 2, TAG, "[isBasicMapEnabled] -> enable = " + ret );
			
			return ret;
		}
	}
	
	/**显示/隐藏卫星数据*/
	public void enableSatelliteMap(boolean enable)
	{
		Logger.i( TAG, "[enableSatelliteMap] -> enable = " + enable );
		
		synchronized (NativeEnv.SyncObject) {
			nativeEnableSatelliteMap( mMapRenderer, enable );
		}
	}
	
	public boolean isSatelliteMapEnabled()
	{
		synchronized (NativeEnv.SyncObject) {
			boolean ret = nativeIsSatelliteMapEnabled( mMapRenderer );
			Logger.i( 2, TAG, "[isSatelliteMapEnabled] -> enable = " + ret );
			
			return ret;
		}
	}
	
	/**显示/隐藏TMC数据*/
	public void enableTmc(boolean enable)
	{
		Logger.i( TAG, "[enableTmc] -> enable = " + enable );
		
		synchronized (NativeEnv.SyncObject) {
			nativeEnableTmc( mMapRenderer, enable );
		}
	}
	
	public boolean isTmcEnabled()
	{
		synchronized (NativeEnv.SyncObject) {
			boolean ret = nativeIsTmcEnabled( mMapRenderer );
			Logger.i( 2, TAG, "[isTmcEnabled] -> enable = " + ret );
			
			return ret;
		}
	}
	
	/**
	 * 设置自定义wmts图层参数
	 * @param layerIndex WMTS地图图层索引
	 * @param layerParam WMTS图层参数
	 * */
	public boolean setUserWmtsLayerParam(int layerIndex, UserWmtsLayerParam layerParam)
	{
		synchronized (NativeEnv.SyncObject)
		{
			boolean ret;
			// layerParam is flattened field by field. levelsWithData's x and y become levelFrom
			// and levelTo, and tileArgSequence fills the native argSeq parameter. urlFormat,
			// hosts, tileArgSequence and listener are passed as they are, nulls included. The
			// result and the whole parameter set, rendered through its toString, are logged while
			// the lock is still held.
			ret = nativeSetUserWmtsLayerParam( mMapRenderer, layerIndex, 
					layerParam.isGCJ02, 
					layerParam.candidateLevelMaxDiff, 
					layerParam.levelsWithData.x, 
					layerParam.levelsWithData.y, 
					layerParam.cacheLiftHour,
					layerParam.projection,
					layerParam.isOpaque,
					layerParam.useHighPrecisionColor,
					layerParam.urlFormat,
					layerParam.hosts,
					layerParam.tileArgSequence,
					layerParam.listener);
			
			Logger.d( TAG, "[setUserWmtsLayerParam] layerNo = " + layerIndex
					+ ", param is" + layerParam + ", ret = " + ret );
			return ret;
		}
	}
	
	/**
	 * 显示/隐藏自定义wmts图层
	 * @param layerIndex WMTS地图图层索引
	 * @param enable 是否显示
	 * */
	public void enableUserWmtsLayer(int layerIndex, boolean enable)
	{
		Logger.d( TAG, "[enableUserWmtsLayer] layerNo = " + layerIndex + ", enable = " + enable );
		
		synchronized (NativeEnv.SyncObject)
		{
			// layerIndex names the same layer slot that setUserWmtsLayerParam configures.
			nativeEnableUserWmtsLayer( mMapRenderer, layerIndex, enable );
		}
	}
	
	public boolean isUserWmtsLayerEnabled(int layerIndex)
	{
		synchronized (NativeEnv.SyncObject)
		{
			return nativeIsUserWmtsLayerEnabled( mMapRenderer, layerIndex );
		}
	}
	
	/**
	 * 清除自定义wmts图层缓存 
	 * @param layerIndex WMTS地图图层索引
	 * */
	public void clearUserWmtsLayerCache(int layerIndex)
	{
		Logger.d( TAG, "[clearUserWmtsLayerCache] layerNo = " + layerIndex);
		
		synchronized (NativeEnv.SyncObject)
		{
			nativeClearUserWmtsLayerCache( mMapRenderer, layerIndex );
		}
	}
	
	/**
	 * 设置配置项（单参数）
	 * */
	public void setConfigInt(int configType, int value)
	{
		Logger.d( TAG, "[setConfigInt] configType = " 
				+ configType + ", value = " + value);
		
		synchronized (NativeEnv.SyncObject)
		{
			// The two setConfigInt overloads reach different native functions: a single value goes
			// to nativeSetConfigInt and two values go to nativeSetConfigInt2. Boolean settings use
			// setConfigBoolean.
			nativeSetConfigInt( mMapRenderer, configType, value );
		}
	}
	
	/**
	 * 设置配置项（双参数）
	 * */
	public void setConfigInt(int configType, int value1, int value2)
	{
		Logger.d( TAG, "[setConfigInt] configType = " 
				+ configType + ", value1 = " + value1 + ", value2 = " + value2);
		
		synchronized (NativeEnv.SyncObject)
		{	
			nativeSetConfigInt2( mMapRenderer, configType, value1, value2 );
		}
	}
	
	/**
	 * 设置配置项（bool）
	 * */
	public void setConfigBoolean(int configType, boolean value)
	{
		Logger.d( TAG, "[setConfigBoolean] configType = " 
				+ configType + ", value " + value);
		
		synchronized (NativeEnv.SyncObject)
		{
			nativeSetConfigBoolean( mMapRenderer, configType, value );
		}
	}
	
	/**显示/隐藏自定义栅格数据*/
	public void enableUserRasterMap(boolean enable)
	{
		Logger.i( TAG, "[enableUserRasterMap] -> enable = " + enable );
		
		synchronized (NativeEnv.SyncObject) {
			nativeEnableUserRasterMap( mMapRenderer, enable );
		}
	}
	
	public boolean isUserRasterMapEnabled()
	{
		synchronized (NativeEnv.SyncObject) {
			boolean ret = nativeIsUserRasterMapEnabled( mMapRenderer );
			Logger.i( 2, TAG, "[isUserRasterMapEnabled] -> enable = " + ret );
			
			return ret;
		}
	}
	
	/**设置卫星地图图源*/
	public void setSatellitePicProvider(int provider)
	{
		Logger.i( 2, TAG, "[setSatellitePicProvider] -> provider = " + provider );
		
		synchronized (NativeEnv.SyncObject) {
			nativeSetSatellitePicProvider( mMapRenderer, provider );
		}
	}
	
	public int getSatellitePicProvider()
	{
		synchronized (NativeEnv.SyncObject) {
			int provider = nativeGetSatellitePicProvider( mMapRenderer );
			Logger.i( 2, TAG, "[getSatellitePicProvider] -> provider = " + provider );
			
			return provider;
		}
	}
	
	/**获取TMC刷新间隔*/
	public int getTmcRefreshInterval()
	{
		synchronized (NativeEnv.SyncObject) {
			int interval = nativeGetTmcRefreshInterval( mMapRenderer );
			Logger.i( 2, TAG, "[getTmcRefreshInterval] -> interval = " + interval );
			
			return interval;
		}
	}
	
	/**设置TMC刷新间隔*/
	public void setTmcRefreshInterval(int interval)
	{
		Logger.i( TAG, "[setTmcRefreshInterval] -> interval = " + interval );
		
		synchronized (NativeEnv.SyncObject) {
			nativeSetTmcRefreshInterval( mMapRenderer, interval );
		}
	}
	
	public void setDataMode(int mode)
	{
		Logger.i( TAG, "[setDataMode] -> mode = " + mode );
		
		synchronized (NativeEnv.SyncObject) {
			nativeSetDataMode( mMapRenderer, mode );
		}
	}
	
	public int getDataMode()
	{
		synchronized (NativeEnv.SyncObject) {
			int mode = nativeGetDataMode( mMapRenderer );
			Logger.i( TAG, "[getDataMode] -> mode = " + mode );
			return mode;
		}
	}
	
	/**显示/隐藏建筑物*/
	public void enableBuilding(boolean enable)
	{
		Logger.i( TAG, "[enableBuilding] -> enable = " + enable );
		
		synchronized (NativeEnv.SyncObject) {
			nativeEnableBuilding( mMapRenderer, enable );
		}
	}
	
	public boolean isBuildingEnabled()
	{
		synchronized (NativeEnv.SyncObject) {
			boolean ret = nativeIsBuildingEnabled( mMapRenderer );
			Logger.i( 2, TAG, "[isBuildingEnabled] -> enable = " + ret );
			
			return ret;
		}
	}
	
	/**获取渲染品质*/
	public int getRenderQuality()
	{
		synchronized (NativeEnv.SyncObject) {
			int quality = nativeGetRenderQuality( mMapRenderer );
			Logger.i( 2, TAG, "[getRenderQuality] -> quality = " + quality );
			
			return quality;
		}
	}
	
	/**设置渲染品质*/
	public void setRenderQuality(int quality)
	{
		Logger.i( 2, TAG, "[setRenderQuality] -> quality = " + quality );
		
		synchronized (NativeEnv.SyncObject) {
			nativeSetRenderQuality( mMapRenderer, quality );
		}
	}
	
	/**设置显示建筑物的最高缩放级别*/
	public void setHighestBuildingZoom(float level)
	{
		Logger.i( 2, TAG, "[setHighestBuildingZoom] -> zoomLevel = " + level);
		
		synchronized (NativeEnv.SyncObject) {
			nativeSetHighestBuildingZoom( mMapRenderer, level );
		}
	}
	
	/**获取显示建筑物的最高缩放级别*/
	public float getHighestBuildingZoom()
	{
		synchronized (NativeEnv.SyncObject) {
			float zoom = nativeGetHighestBuildingZoom( mMapRenderer );
			Logger.i( 2, TAG, "[getHighestBuildingZoom] -> zoomLevel = " + zoom );
			
			return zoom;
		}
	}

	/**获取包含坐标的userRaster*/
	public URasterData getUserRasterAreaAt(Point pos)
	{
		synchronized (NativeEnv.SyncObject) {
			// Only the method name is logged; neither the queried point nor the returned data
			// appears in the log.
			URasterData rasterData = nativeGetUserRasterAreaAt( mMapRenderer, pos.x, pos.y );
			Logger.i( 2, TAG, "[getUserRasterAreaAt]");
			
			return rasterData;
		}
	}
	
	/**设置当前自定义栅格楼层*/
	public void setCurrentUserRasterFloor(int floorNo)
	{
		Logger.i( 2, TAG, "[setCurrentUserRasterFloor] -> floorNo = " + floorNo );
		
		synchronized (NativeEnv.SyncObject) {
			nativeSetCurrentUserRasterFloor( mMapRenderer, floorNo );
		}
	}
	
	public int getCurrentUserRasterFloor()
	{
		synchronized (NativeEnv.SyncObject) {
			int floorNo = nativeGetCurrentUserRasterFloor( mMapRenderer );
			Logger.i( 2, TAG, "[getCurrentUserRasterFloor] -> floorNo = " + floorNo );
			
			return floorNo;
		}
	}
	
	/**进入/退出 室内模式
	 * @param enable true:进入 False:退出
	 * */
	public void enableIndoorMode(boolean enable)
	{
		// Logs only the method name, not whether indoor mode is being entered or left.
		Logger.i( TAG, "[enableIndoorMode]" );
		
		synchronized (NativeEnv.SyncObject) {
			nativeEnableIndoorMode( mMapRenderer, enable );
		}
	}
	
	/**当前是否处于室内模式
	 * @return true:处于室内模式 false：没处于室内模式
	 * */
	public boolean isIndoorModeEnabled()
	{
		synchronized (NativeEnv.SyncObject) {
			boolean ret = nativeIsIndoorModeEnabled( mMapRenderer );
			Logger.i( 2, TAG, "[isIndoorModeEnabled] -> enable = " + ret );
			
			return ret;
		}
	}
	
	/**高亮路网**/
	public void highlightTmc(boolean enable)
	{
		Logger.i( TAG, "[highlightTmc] enable " + enable );
		
		synchronized (NativeEnv.SyncObject) {
			nativeHighlightTmc( mMapRenderer, enable );
		}
	}
	
	/**是否高亮路网 **/
	public boolean isTmcHighlighted()
	{
		synchronized (NativeEnv.SyncObject) {
			boolean ret = nativeIsTmcHighlighted( mMapRenderer );
			Logger.i( TAG, "[isTmcHighlighted] enable " + ret );
			
			return ret;
		}
	}
	
	/**进入/退出全景状态
	 * */
	public void enablePanoramaMode(boolean enable) 
	{
		Logger.i( TAG, "[enablePanoramaMode] -> enable = " + enable );
		
		synchronized (NativeEnv.SyncObject) {
			nativeEnablePanoramaMode( mMapRenderer, enable );
		}
	}
	
	public boolean isPanoramaMode()
	{
		synchronized (NativeEnv.SyncObject) {
			boolean panoramaMode = nativeIsPanoramaMode( mMapRenderer );
			Logger.i( 2, TAG, "[isPanoramaMode] -> enable = " + panoramaMode );
			
			return panoramaMode;
		}
	}
	
	public void setPanoramaSite(String cityCode, String siteId, int faceHeading)
	{
		Logger.i( 2, TAG, "[setPanoramaSite] -> cityCode = "+ cityCode + ", siteId = " + siteId + ", faceHeading = " + faceHeading );
		
		synchronized (NativeEnv.SyncObject) {
			// The short form fills the remaining native arguments with fixed values: panorama x
			// and y of 0, zoom level 2.f and tilt 90.
			nativeSetPanoramaSite( mMapRenderer, cityCode, siteId, faceHeading,
									0, 0, 2.f, 90 );
		}
	}
	
	/**设置全景点
	 * @param zoomLevel 全景缩放级别
	 * @param tilt 全景默认是90
	 * */
	public void setPanoramaSite(String cityCode, String siteId, int determineHeading, Point xy, float zoomLevel, int tilt)
	{
		Logger.i( 2, TAG, "[setPanoramaSite]" );
		
		synchronized (NativeEnv.SyncObject) {
			// The full form passes xy's coordinates, zoomLevel and tilt unchanged.
			// determineHeading goes into the slot that the short form fills from faceHeading.
			nativeSetPanoramaSite( mMapRenderer, cityCode, siteId, determineHeading,
									xy.x, xy.y, zoomLevel, tilt );
		}
	}
	
	public void rotatePanorama(int deltaX, int deltaY)
	{
		Logger.i( 2, TAG, "[rotatePanorama] -> x = " + deltaX + ", y = " + deltaY );
		
		synchronized (NativeEnv.SyncObject) {
			nativeRotatePanorama( mMapRenderer, deltaX, deltaY );
		}
	}
	
	public void zoomInPanorama(float byTimes)
	{
		Logger.i( 2, TAG, "[zoomInPanorama] -> byTimes = " + byTimes );
		
		synchronized (NativeEnv.SyncObject) {
			// byTimes is sent to the native parameter named byLevel.
			nativeZoomInPanorama( mMapRenderer, byTimes );
		}
	}
	
	/**是否后台操作*/
	public void enableBackground(boolean enable)
	{
		Logger.i( TAG, "[enableBackground] -> enable = " + enable );
		
		synchronized (NativeEnv.SyncObject) {
			nativeEnableBackground( mMapRenderer, enable );
		}
	}
	
	/**当前是否后台执行*/
	public boolean isBackgroundEnabled()
	{
		synchronized (NativeEnv.SyncObject) {
			boolean backEnable = nativeIsBackgroundEnabled( mMapRenderer );
			Logger.i( 2, TAG, "[isBackgroundEnabled] -> enable = " + backEnable );
			
			return backEnable;
		}
	}
	
	/**
	 * 提交事务，整个过程将加锁
	 * @param object 临时附加对象
	 * */
	public void commitDrawTransaction(DrawTransaction transaction, Object object)
	{
		Logger.i( 2, TAG, "[commitDrawTransaction] called" );
		
		synchronized (NativeEnv.SyncObject) {
			// Runs the caller's transaction with this renderer and object while holding
			// NativeEnv.SyncObject, so the calls it makes run as one block that no other locked
			// call can interleave with. Java monitors are reentrant, so the transaction may call
			// this renderer's own methods, which lock the same object again, without deadlocking.
			transaction.doTransaction(this, object);
		}
	}
	
	public void commitDrawTransaction(DrawTransaction transaction)
	{
		Logger.i( 2, TAG, "[commitDrawTransaction] called" );
		
		synchronized (NativeEnv.SyncObject) {
			// Identical to the two-argument form with object set to null.
			transaction.doTransaction(this, null);
		}
	}
	/**注册自定义图片*/
	public static int registerCustomIcon(Bitmap bmp)
	{
		Logger.i( 2, TAG, "[RegisterCustomIconWithBuffer] called" );
		
		synchronized (NativeEnv.SyncObject) {
			// Static and independent of any renderer handle. The returned int id is what
			// unregisterCustomIcon takes to release the image, and the file overload below works
			// the same way from a path.
			return nativeRegisterCustomIconWithBuffer(bmp);
		}
	}
	
	/**注册自定义图片*/
	public static int registerCustomIcon(String icon)
	{
		Logger.i( 2, TAG, "[RegisterCustomIconWithFile] called" );
		
		synchronized (NativeEnv.SyncObject) {
			return nativeRegisterCustomIconWithFile(icon);
		}
	}
	
	/**销毁自定义图片*/
	public static void unregisterCustomIcon(int imgId)
	{
		Logger.i( 2, TAG, "[unregisterCustomIcon] called" );
		
		synchronized (NativeEnv.SyncObject) {
			nativeUnregisterCustomIcon(imgId);
		}
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		// Garbage-collection path: clearAll frees the native renderer if it is still alive, and
		// the finally block ensures Object.finalize runs even if clearAll throws. After an
		// explicit clearAll the handle is already 0, so this only logs.
		Logger.i( TAG, "[finalize]" );
		try {
			clearAll();
		} finally {
			super.finalize();
		}
	}
	
	//--------------------------------------------------------------------------
	
	private static native long nativeCreate(int left, int top, int right, int bottom, InternalListener listener);
	private static native void nativeDestroy(long mapRenderer);
	private static native void nativeSetDataUrlPrefix(long mapRenderer, int type, String url);
	
	private static native void nativeDraw(long mapRenderer);
	private static native void nativeDrawWithRefreshingPOI(long mapRenderer);
	private static native void nativeSwitchToBackground(long mapRenderer);
	private static native void nativeSwitchToForeground(long mapRenderer);
	private static native void nativeEnableCameraEvents(long mapRenderer, boolean enableOnCameraChanged, boolean enableOnNeedsDisplay);
	private static native boolean nativeLoadStyleSheet(long mapRenderer, String file);
	private static native boolean nativeSetStyleClass(long mapRenderer, String styleCls);
	private static native String nativeGetStyleClass(long mapRenderer);
	
	private static native void nativeSetViewport(long mapRenderer, int left, int top, int right, int bottom, boolean animation);
	private static native Rect nativeGetViewport(long mapRenderer);
	
	private static native void nativeSetWindowHeight(int windowHeight);
	
	private static native void nativePan(long mapRenderer, float x, float y);
	private static native void nativePanTo(long mapRenderer, float x, float y);
	private static native void nativeSetDpiFactor(long mapRenderer, float dpiFactor);
	private static native float nativeGetDpiFactor(long mapRenderer);
	private static native void nativeSetCenter(long mapRenderer, int x, int y, boolean isNds);
	/**
	 * Declared as Object because the concrete type depends on isNds: callers cast to Point for
	 * false and to NdsPoint for true. nativeGetWorldRect and nativeScreen2World follow the same
	 * pattern.
	 */
	private static native Object nativeGetCenter(long mapRenderer, boolean isNds);

	private static native void nativeSetBoundArea(long mapRenderer, int left, int top, int right, int bottom);	
	private static native Rect nativeGetBoundArea(long mapRenderer);

	private static native void nativeSetScale(long mapRenderer, float scale);
	private static native float nativeGetScale(long mapRenderer);
	private static native float nativeGetZoomLevel(long mapRenderer);
	private static native void nativeSetZoomLevel(long mapRenderer, float zoomLevel);
	private static native void nativeZoomIn(long mapRenderer, float byLevel);
	private static native void nativeZoomOut(long mapRenderer, float byLevel);
	private static native float nativeGetZoomLevelOf(int levelCase);
	private static native float nativeZoomLevel2Scale(float level);
	private static native void nativeSetZoomLevelRange(long mapRenderer, float minLevel, float maxLevel);
	private static native Vector2DF nativeGetZoomLevelRange(long mapRenderer);
	private static native void nativeSetZoomLevelAtPoint(long mapRenderer, float byLevel, int fixedPosX, int fixedPosY);

	private static native float nativeGetElevation(long mapRenderer);
	private static native void nativeSetElevation(long mapRenderer, float elevation);
	private static native float nativeGetHeading(long mapRenderer);
	private static native void nativeSetHeading(long mapRenderer, float heading);	
	private static native float nativeZoomLevel2MinElevation(long mapRenderer, float level);

	private static native void nativeFitWorldArea(long mapRenderer, int x1, int y1, int x2, int y2);
	private static native void nativeFitWorldAreaToRect(long mapRenderer, int x1, int y1, int x2, int y2, int left, int top, int right, int bottom, boolean useNds);
	
	private static native void nativeSetViewShift(long mapRenderer, float ratioBelowCenter);
	private static native float nativeGetViewShift(long mapRenderer);
	private static native void nativeSetViewShiftXY(long mapRenderer, float left, float top);
	private static native Vector2DF nativeGetViewShiftXY(long mapRenderer);
	
	private static native Object nativeGetWorldRect(long mapRenderer, boolean useNds);
	
	private static native MapState nativeGetMapState(long mapRenderer);
	private static native void nativeCopyMapState(long mapRenderer,long sourceMapRenderer);
	
	private static native void nativeSetMapState(long mapRenderer, int cx, int cy, float heading, float zoomLevel,
			float elevation, int left, int top, int right, int bottom, float viewShift);	
	
	private static native void nativeBeginAnimations(long mapRenderer);
	private static native void nativeCommitAnimations(long mapRenderer, int duration, int animationType);
	private static native void nativeCancelAnimations(long mapRenderer);
	private static native boolean nativeIsInAnimation(long mapRenderer);
	
	/**
	 * The coordinate arrays come before the id array here, the reverse of the public onTouch
	 * methods, which reorder the arrays when calling.
	 */
	private static native boolean nativeOnTouchDown(long mapRenderer, int count, int[] xs, int[] ys, int[] ids);
	private static native void nativeOnTouchMove(long mapRenderer, int count, int[] xs, int[] ys, int[] ids);
	private static native void nativeOnTouchUp(long mapRenderer, int count, int[] xs, int[] ys, int[] ids);
	private static native void nativeOnTouchCancelled(long mapRenderer, int count, int[] xs, int[] ys, int[] ids);
	private static native void nativeOnTap(long mapRenderer, float x, float y);
	private static native void nativeResetTouch(long mapRenderer);
	
	private static native void nativeOnTouchClicked(long mapRenderer, int x, int y);
	private static native void nativeOnTouchDoubleClicked(long mapRenderer, int x, int y);
	
	private static native void nativeEnableOptionalGesture(long mapRenderer, int gesture, boolean enable);
	private static native boolean nativeIsOptionalGestureEnabled(long mapRenderer, int gesture);
	
	private static native Object nativeScreen2World(long mapRenderer, float x, float y, boolean useNds);
	private static native PointF nativeWorld2screen(long mapRenderer, int x, int y, boolean useNds);
	
	private static native boolean nativeIsPointVisible(long mapRenderer, int x, int y, boolean useNds);
	private static native boolean nativeIsRectVisible(long mapRenderer, int x1, int y1, int x2, int y2, boolean useNds);
	
	private static native float nativeUnitWorld2Screen(long mapRenderer, float unit, boolean useNds);
	private static native float nativeUnitScreen2World(long mapRenderer, float unit, boolean useNds);
	private static native int nativeMeter2Pixel(long mapRenderer, int meters);
	
	private static native float nativeGetTraditionalMapScale(long mapRenderer);
	
	private static native void nativeAddAnnotation(long mapRenderer, Annotation anno, long annoHandle);
	private static native void nativeRemoveAnnotation(long mapRenderer, Annotation anno, long annoHandle);
	private static native void nativeMoveAnnotations(long mapRenderer, long sourceMapRenderer);
	private static native void nativeDetachAnnotation(long mapRenderer, long annoHandle);
	private static native void nativeSelectAnnotation(long mapRenderer, long annoHandle);
	private static native long[] nativeHitTestAnnotations(long mapRenderer, int x, int y);
	
	private static native void nativeAddOverlay(long mapRenderer, Overlay overlay, long overlayHandle);
	private static native void nativeInsertOverlayAtIndex(long mapRenderer, Overlay overlay, long overlayHandle, int index);
	private static native void nativeRemoveOverlay(long mapRenderer, Overlay overlay, long overlayHandle);
	private static native void nativeDetachOverlay(long mapRenderer, long overlayHandle);
	private static native void nativeMoveOverlays(long mapRenderer, long sourceMapRenderer);
	private static native void nativeBringOverlayToTop(long mapRenderer, long overlayHandle);
	private static native void nativeSendOverlayToBack(long mapRenderer, long overlayHandle);
	private static native void nativeExchangeOverlayIndices(long mapRenderer, long overlayHandleL, long overlayHandleR);
	
	private static native void nativeRestoreGLContext(long mapRenderer);	
	private static native void nativeOnRenderContextLost(long mapRenderer);
	private static native void nativeReload(long mapRenderer);
	private static native void nativeClearCache( long mapRenderer);
	
	private static native void nativeCompactCache(long mapRenderer);
	
	private static native void nativeEnableBasicMap(long mapRenderer, boolean enable);
	private static native boolean nativeIsBasicMapEnabled(long mapRenderer);
	private static native void nativeEnableSatelliteMap(long mapRenderer, boolean enable);
	private static native boolean nativeIsSatelliteMapEnabled(long mapRenderer);
	private static native void nativeEnableTmc(long mapRenderer, boolean enable);
	private static native boolean nativeIsTmcEnabled(long mapRenderer);
	/**
	 * The argument order must stay in step with the call built in setUserWmtsLayerParam, because
	 * several adjacent parameters share a type.
	 */
	private static native boolean nativeSetUserWmtsLayerParam(long mapRenderer, int layerNo, 
			boolean isGcj02, int candidateLevelMaxDiff, int levelFrom, int levelTo, int cacheLiftHour,
			int projection, boolean isOpaque, boolean highPrecision,
			String urlFormat, String hosts, String argSeq, WmtsTileUrlListener listener);
	private static native void nativeEnableUserWmtsLayer(long mapRenderer, int layerNo, boolean enable);
	private static native boolean nativeIsUserWmtsLayerEnabled(long mapRenderer, int layerNo);
	private static native void nativeClearUserWmtsLayerCache(long mapRenderer, int layerNo);
	private static native void nativeSetConfigInt(long mapRenderer, int configType, int value);
	private static native void nativeSetConfigInt2(long mapRenderer, int configType, int value1, int value2);
	private static native void nativeSetConfigBoolean(long mapRenderer, int configType, boolean value);
	private static native void nativeEnableUserRasterMap(long mapRenderer, boolean enable);
	private static native boolean nativeIsUserRasterMapEnabled(long mapRenderer);
	private static native void nativeSetSatellitePicProvider(long mapRenderer, int provider);
	private static native int nativeGetSatellitePicProvider(long mapRenderer);
	private static native int nativeGetTmcRefreshInterval(long mapRenderer);
	private static native void nativeSetTmcRefreshInterval(long mapRenderer, int interval);
	private static native void nativeSetDataMode(long mapRenderer, int mode);
	private static native int nativeGetDataMode(long mapRenderer);
	private static native void nativeEnableBuilding(long mapRenderer, boolean enable);
	private static native boolean nativeIsBuildingEnabled(long mapRenderer);
	private static native void nativeSetRenderQuality(long mapRenderer, int quality);
	private static native int nativeGetRenderQuality(long mapRenderer);
	private static native void nativeSetHighestBuildingZoom(long mapRenderer, float zoomLevel);
	private static native float nativeGetHighestBuildingZoom(long mapRenderer);
	private static native URasterData nativeGetUserRasterAreaAt(long mapRenderer, int x, int y);
	private static native void nativeSetCurrentUserRasterFloor(long mapRenderer, int floorNo);
	private static native int nativeGetCurrentUserRasterFloor(long mapRenderer);
	private static native void nativeEnableIndoorMode(long mapRenderer, boolean enable);
	private static native boolean nativeIsIndoorModeEnabled(long mapRenderer);
	private static native void nativeHighlightTmc(long mapRenderer, boolean enable);
	private static native boolean nativeIsTmcHighlighted(long mapRenderer);
	private static native void nativeEnablePanoramaMode(long mapRenderer, boolean enable);
	private static native boolean nativeIsPanoramaMode(long mapRenderer);
	private static native void nativeSetPanoramaSite(long mapRenderer, String cityCode, String siteId, int determineHeading,
			int panoramaX, int panoramaY, float zoomLevel, int tilt);
	private static native void nativeRotatePanorama(long mapRenderer, int deltaX, int deltaY);
	private static native void nativeZoomInPanorama(long mapRenderer, float byLevel);
	private static native void nativeEnableBackground(long mapRenderer, boolean enable);
	private static native boolean nativeIsBackgroundEnabled(long mapRenderer);
	private static native int nativeRegisterCustomIconWithBuffer(Bitmap bmp);
	private static native int nativeRegisterCustomIconWithFile(String icon);
	private static native void nativeUnregisterCustomIcon(int localId);
	
	/**
	 * Fills a UserWmtsLayerParam with native defaults; the no-argument constructor calls it
	 * directly, without taking NativeEnv.SyncObject.
	 */
	private static native void nativeSetDefaultUserWmtsLayerParam(UserWmtsLayerParam param);
	//--------------------------------------------------------------------------
	
	/**
	 * 绘制事务，在NativeEnv锁内执行
	 * */
	public static interface DrawTransaction
	{
		/**
		 * renderer is the MapRenderer that commitDrawTransaction was called on, and object is its
		 * extra argument, or null when the one-argument overload is used. The whole method runs
		 * under the NativeEnv lock.
		 */
		public void doTransaction(MapRenderer renderer, Object object);
	}
	
	/*
	私有回调接口，会有JNI封装，而Listener有MapRenderer自己进行转发
	*/
	private static interface InternalListener
	{
		/**
		 * Native code reports events here with raw handles and ints. The anonymous class built in
		 * the constructor is the implementation in this class, and it converts each event for the
		 * public Listener.
		 */
		public void onNeedsDisplay();
		
		public void onAnnotationClicked(long annotation, int touchUpType);
		public void onAnnotationSelected(long annotation);
		public void onAnnotationDeselected(long annotation);
		
		public void onOverlayClicked(long overlay, int touchUpType);
		public void onOverlaySelected(long overlay, int x, int y);
		public void onOverlayDeselected(long overlay);
		public void onOverlaySelectedNds(long overlay, int x, int y);
		
		public void onPoiSelected(String poi, int x, int y);
		public void onPoiDeselected(String poi, int x, int y);
		public void onPoiSelectedNds(String poi, int x, int y);
		public void onPoiDeselectedNds(String poi, int x, int y);
		
		public void onCameraChanged(int changedEvent);
		public void onCameraAnimationEnded();
		
		public void onGestureAnimationEvent(boolean started);

		public void onTileLoadingFinished();
		
		public void onLayerTilesLoaded(int[] tiles);
		
		public void onOnlineDataVersionChecked(boolean foundNewVersion);
		
		public void onUserRasterDataUpdated(int state);
	}
	
	//--------------------------------------------------------------------------
	
	/*
	MapRenderer的回调接口，回调参数的类型已被MapRenderer封装。
	*/
	public static interface Listener
	{
		/**
		 * Receives events already converted by the constructor's adapter: handles become
		 * registered Annotation or Overlay objects, and x,y pairs become Point or NdsPoint.
		 * Annotation and overlay events arrive only for handles this renderer has registered.
		 */
		public void onNeedsDisplay();
		
		public void onAnnotationClicked(Annotation annotation, int touchUpType);
		public void onAnnotationSelected(Annotation annotation);
		public void onAnnotationDeselected(Annotation annotation);
		
		public void onOverlayClicked(Overlay overlay, int touchUpType);
		public void onOverlaySelected(Overlay overlay, Point pos);
		public void onOverlaySelectedNds(Overlay overlay, NdsPoint pos);
		public void onOverlayDeselected(Overlay overlay);
		
		public void onPoiSelected(String poi, Point pos);
		public void onPoiDeselected(String poi, Point pos);
		public void onPoiSelectedNds(String poi, NdsPoint pos);
		public void onPoiDeselectedNds(String poi, NdsPoint pos);
		
		/**
		 * changedEvent is passed from native code unchanged. CameraSetting's codes are single
		 * bits, so a combination such as center plus heading is 0x01 | 0x04 = 0x05, and each part
		 * is tested with &.
		 */
		public void onCameraChanged(int changedEvent);
		
		public void onGestureAnimationEvent(boolean started);
		public void onCameraAnimationEnded();
		public void onTileLoadingFinished();
		public void onLayerTilesLoaded(int[] tiles);
		
		/**
		 * 联网更新的地图是否有新版本
		 * */
		public void onOnlineDataVersionChecked(boolean foundNewVersion);
		
		/**
		 * UserRaster数据集更新
		 * @see URasterState
		 * */
		public void onUserRasterDataUpdated(int state);
	}
	
	//--------------------------------------------------------------------------
	
	/**数据URL类型，用于setDataUrlPrefix*/
	public class UrlType
	{
		/**
		 * Consecutive codes 0 to 7, one for each kind of data source.
		 */
		public static final int basicMap = 0;
		public static final int tmcRoadShape = 1;
		public static final int model3d = 2;
		public static final int panorama = 3;
		public static final int tmcTraffic = 4;
		public static final int tmcProvinceList = 5;
		public static final int satellite = 6;
		public static final int userRaster = 7;
	}

	/**POI类型，可按位组合*/
	public class PoiType
	{
		/**
		 * Each type occupies one bit, so sets combine with |. For example, railwayStation |
		 * airport | dock = 1 | 2 | 4 = 7, and (mask & hospital) != 0 tests for hospitals. all is
		 * -1, which has every bit set in two's complement, so all | x stays -1 and all & x gives
		 * x.
		 */
		public static final int none = 0;
		public static final int railwayStation = 1;
		public static final int airport = 2;
		public static final int dock = 4;
		public static final int subwayStation = 8;
		public static final int community = 16;
		public static final int school = 32;
		public static final int hospital = 64;
		public static final int park = 128;
		public static final int hotel = 256;
		public static final int seeingSite = 512;
		public static final int toilet = 1024;
		public static final int gasStation = 2048;
		public static final int parkingLot = 4096;
		public static final int trafficLight = 8192;
		/**
		 * bank takes bit 15 (32768); bit 14 (16384) has no name in this class.
		 */
		public static final int bank = 32768;
		public static final int chinaPost = 65536;
		public static final int McDonald = 131072;
		public static final int KFC = 262144;
		public static final int subwayExit = 524288;
		/**
		 * The highest named bit, equal to 1 << 20.
		 */
		public static final int others = 1048576;
		public static final int all = -1;
	}

	/**
	 * Codes start at 1, so 0 matches neither constant.
	 */
	public static class CoordProjection
	{
		/**球面墨卡托*/
		public static final int webMercator = 1;
		/**经纬度*/
		public static final int lonLat = 2;
	}

	/**
	 * 图源URL提供接口
	 * */
	public static interface WmtsTileUrlListener {

		/**
		 * 监听回调：生成URL
		 * @param level 缩放级别
		 * @param row 行
		 * @param col 列
		 * */
		public String onFormTileUrl(int level, int col, int row);
	}
	
	/**
	 * Plain holder for one WMTS layer's settings, read field by field by setUserWmtsLayerParam.
	 * The two full constructors fill complementary URL sources. One sets listener and leaves
	 * urlFormat, hosts and tileArgSequence null; the other sets those three strings and leaves
	 * listener null. The no-argument constructor takes its values from native defaults instead.
	 */
	public static class UserWmtsLayerParam {
		/**是否火星坐标系*/
		public boolean isGCJ02;
		/**候选放大级别差值*/
		public int candidateLevelMaxDiff;
		/**有数据的级别范围*/
		public Vector2D levelsWithData;
		/**地图缓存寿命(小时单位)*/
		public int cacheLiftHour;
		/**地址格式*/
		public String urlFormat;
		/**服务器地址*/
		public String hosts;
		/**地址参数排序方式*/
		public String tileArgSequence;
		/**函数接口回调：生成URL*/
		public WmtsTileUrlListener listener;
		/**投影方式*/
		public int projection;
		/**是否不透明*/
		public boolean isOpaque;
		/**是否使用高精度颜色*/
		public boolean useHighPrecisionColor;
		
		/**
		 * Native code writes the default values into this new object; this happens without the
		 * NativeEnv lock.
		 */
		public UserWmtsLayerParam() {
			nativeSetDefaultUserWmtsLayerParam(this);
		}
		
		public UserWmtsLayerParam(boolean isGCJ02, int candidateLevelMaxDiff, Vector2D levelsWithData,
                int cacheLiftHour, int projection, boolean isOpaque, boolean useHighPrecisionColor,
                WmtsTileUrlListener listener) {
		    super();
            this.isGCJ02 = isGCJ02;
            this.candidateLevelMaxDiff = candidateLevelMaxDiff;
            this.levelsWithData = levelsWithData;
            this.cacheLiftHour = cacheLiftHour;
            this.listener = listener;
            this.projection = projection;
            this.isOpaque = isOpaque;
            this.useHighPrecisionColor = useHighPrecisionColor;
        }

        public UserWmtsLayerParam(boolean isGCJ02, int candidateLevelMaxDiff, Vector2D levelsWithData,
				int cacheLiftHour, int projection, boolean isOpaque, boolean useHighPrecisionColor,
				String urlFormat, String hosts, String tileArgSequence) {
			super();
			this.isGCJ02 = isGCJ02;
			this.candidateLevelMaxDiff = candidateLevelMaxDiff;
			this.levelsWithData = levelsWithData;
			this.cacheLiftHour = cacheLiftHour;
			this.projection = projection;
			this.isOpaque = isOpaque;
			this.urlFormat = urlFormat;
			this.hosts = hosts;
			this.tileArgSequence = tileArgSequence;
			this.useHighPrecisionColor = useHighPrecisionColor;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("UserWmtsLayerParam [isGCJ02=").append(isGCJ02)
					.append(", candidateLevelMaxDiff=").append(candidateLevelMaxDiff)
					.append(", levelsWithData=").append(levelsWithData)
					.append(", cacheLiftHour=").append(cacheLiftHour)
					.append(", listener=").append(listener)
					.append(", projection=").append(projection).append(", isOpaque=").append(isOpaque)
					.append(", useHighPrecisionColor=").append(useHighPrecisionColor)
					.append(", urlFormat=").append(urlFormat)
					.append(", hosts=").append(hosts)
					.append(", tileArgSequence=").append(tileArgSequence).append("]");
			return builder.toString();
		}

		/**
		 * Overwrites every field. levelsWithData becomes a new Vector2D(farLevelDiff,
		 * nearLevelDiff), and tileArgSequence takes the argument. urlFormat, hosts and listener
		 * are reset to null, so afterwards the object carries no URL format, hosts or listener.
		 */
		private void set(boolean isGCJ02, int candidateLevelMaxDiff, int farLevelDiff, 
			   int nearLevelDiff, int cacheLiftHour, int projection, boolean isOpaque,
			   boolean useHighPrecisionColor, String tileArgSequence) {

			this.isGCJ02 = isGCJ02;
			this.candidateLevelMaxDiff = candidateLevelMaxDiff;
			this.levelsWithData = new Vector2D(farLevelDiff, nearLevelDiff);
			this.cacheLiftHour = cacheLiftHour;
			this.projection = projection;
			this.isOpaque = isOpaque;
			this.useHighPrecisionColor = useHighPrecisionColor;
			this.urlFormat = null;
			this.hosts = null;
			this.tileArgSequence = tileArgSequence;
			this.listener = null;
		}
	}
	
	/**
	 * 触摸抬起的类型
	 * */
	public class TouchUpType
	{
		/*0:其他, 1：单击一次, 2：双击*/
		public static final int others = 0;
		public static final int singleClicked = 1;
		public static final int doubleClicked = 2;
	}
	
	/**气泡文字布局*/
	public static class TextAlignment
	{
		/*左对齐*/
		public static final int left = 2;
		/*右对齐*/
		public static final int right = 4;
		/*居中对齐*/
		public static final int center = 8;
	}
	
	public class TextSizeLevel
	{
		/**
		 * Each value equals the number in its name, from 10 to 20 in steps of 2.
		 */
		public static final int text10 = 10;
		public static final int text12 = 12;
		public static final int text14 = 14;
		public static final int text16 = 16;
		public static final int text18 = 18;
		public static final int text20 = 20;
	}
	
	/**回调类型
	**/
	public class CameraSetting
	{
		/**
		 * 修改了WorldCenter(cx, cy)
		 * @see #CameraSetting<br>
		 */
		public static final int worldCenter = 0x01;
		
		/**
		 * 修改了缩放级别
		 * @see #CameraSetting<br>
		 */
		public static final int scale = 0x02;
		
		/**
		 * 修改了heading
		 * @see #CameraSetting<br>
		 * */
		public static final int heading = 0x04;
		
		/**
		 * 修改了elevvation
		 * @see #CameraSetting<br>
		 * */
		public static final int elevation = 0x08;
		
		/**
		 * 修改了viewport
		 * @see #CameraSetting<br>
		 * */
		public static final int viewport = 0x010;
		
		/**
		 * 修改了viewshift
		 * @see #CameraSetting<br>
		 * */
		public static final int viewShift = 0x020;
		
		/**
		 * 修改了dpiFactor
		 * @see #CameraSetting<br>
		 * */
		public static final int DpiFactor = 0x040;
		
		/**
		 * 修改了zoomlevel
		 * @see #CameraSetting<br>
		 * */
		public static final int zoomLevel = 0x080;
	}
	
	/**
	 * Codes 0 to 5; the semicolon after the class body is an empty declaration and has no effect.
	 */
	public static class MapLayerType 
	{	
		/**基础地图*/
		public static final int BASIC = 0;
		/**交通层*/
		public static final int TMC = 1;
		/**卫星层*/
		public static final int SATELLITE = 2;
		/**必应底图*/
		public static final int SATELLITE_BING = 3;
		/**自定义栅格层*/ 
		public static final int USER_RASTER = 4;
		/**MCM地图层*/
		public static final int MCM = 5;
	};
	
	/**
	 * One user-raster area built from flat values: bounds, zoom and floor ranges, a floor count,
	 * the area name and per-floor names. Equality and hashing use only areaName, bounds and
	 * floorCount.
	 */
	public static class URasterArea
	{
		public Rect bounds;
		public Vector2D zoomLevelRange;
		public Vector2D floorRange;
		public int floorCount;
		public String areaName;
		public String[] floorNames;
		
		
		/**
		 * floorNames arrives as one ';'-separated string and is split, so "B1;F1;F2" becomes
		 * {"B1", "F1", "F2"}. String.split drops trailing empty entries, so "B1;F1;" also gives
		 * two names.
		 */
		private URasterArea(int left, int top, int right, int bottom,
				int zoomLevelFrom, int zoomLevelEnd, int floorFrom, int floorEnd,
				int floorCount, String areaName, String floorNames) 
		{
			this.bounds = new Rect(left, top, right, bottom);
			this.zoomLevelRange = new Vector2D(zoomLevelFrom, zoomLevelEnd);
			this.floorRange = new Vector2D(floorFrom, floorEnd);
			this.floorCount = floorCount;
			this.areaName = areaName;
			this.floorNames = floorNames.split(";");
		}

		/**
		 * floorNames is left out of the text; the other fields appear in declaration order.
		 */
		@Override
		public String toString()
		{
			StringBuilder builder = new StringBuilder();
			builder.append("URasterArea [bounds=").append(bounds)
					.append(", zoomLevelRange=").append(zoomLevelRange)
					.append(", floorRange=").append(floorRange)
					.append(", floorCount=").append(floorCount)
					.append(", areaName=").append(areaName)
					.append("]");
			return builder.toString();
		}

		/**
		 * Hashes exactly the fields that equals compares, in the usual 31-multiplier form, so
		 * equal areas always hash alike; the ranges and floorNames do not contribute. For example,
		 * two areas with the same name, bounds and floor count but different floorNames are equal
		 * and share a hash.
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + ((areaName == null) ? 0 : areaName.hashCode());
			result = prime * result + ((bounds == null) ? 0 : bounds.hashCode());
			result = prime * result + floorCount;
			return result;
		}

		/**
		 * The getClass comparison means a subclass instance never equals a URasterArea. A null
		 * areaName or bounds matches only null on the other side.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if ( this == obj )
				return true;
			if ( obj == null )
				return false;
			if ( getClass() != obj.getClass() )
				return false;
			URasterArea other = (URasterArea) obj;
			if ( areaName == null ) {
				if ( other.areaName != null )
					return false;
			} else if ( !areaName.equals(other.areaName) )
				return false;
			if ( bounds == null ) {
				if ( other.bounds != null )
					return false;
			} else if ( !bounds.equals(other.bounds) )
				return false;
			if ( floorCount != other.floorCount )
				return false;
			return true;
		}
		
	}
	
	public static class URasterState
	{
		public static final int none = 0;
		public static final int onlyOtherZoom = 1;
		public static final int bothSame = 2;
		public static final int bothDifferent = 3;
	}
	
	public static class URasterData
	{
		/**状态，参见URasterState*/
		public int state;
		/**区域内容的信息*/
		public URasterArea[] areas;
		
		/**
		 * Stores the given array itself without copying it, so later changes to that array are
		 * visible through areas.
		 */
		private URasterData(int state, URasterArea[] areas) {
			super();
			this.state = state;
			this.areas = areas;
		}
	}
	
	/**
	 * 返回一些特殊的级别
	 * */
	public static class LevelCase
	{
		/**室内地图最大级别*/
		public static final int maxIndoor = 0;
		/**普通地图最大级别*/
		public static final int maxMap = 1;
		/**国家级地图最大级别*/
		public static final int maxCountryMap = 2;
		/**世界地图最大级别*/
		public static final int maxWorldMap = 3;
		/**最大可调整级别*/
		public static final int highest = 4;
	}
	
	/*
	图片渲染模式
	*/
	public static class RenderMode
	{
		/**地图模式*/
		public static final int map = 0;
		/**导航模式*/
		public static final int navi = 1;
	}
	
	/*
	渲染质量
	*/
	public static class RenderQuality
	{
		/**低质量*/
		public static final int low = 1;
		/**中质量*/
		public static final int medium = 2;
		/**高质量*/
		public static final int high = 3;
	}
	
	/*
	设置、获取config项目类型
	*/
	public static class RenderConfig
	{
		/**图片最大尺寸（单参数）*/
		public static final int maxCustomIconSize = 1;
		/**注记避让动态排序（单参数）*/
		public static final int orderAnnotDynamically = 2;
		/**掉帧处理，掉帧间隔（单参数）*/
		public static final int annotationDropInterval = 5;
		/**掉帧处理，掉帧数（单参数）*/
		public static final int annotationDropFrameNum = 6;
		/**气泡文字对齐方式，参见TextAlignment*/
		public static final int calloutTextAlignmen = 7;
	}
	
	/**
	 * These are distinct codes rather than bit flags: doubleTouchesRotate (0x03) equals
	 * singleTouchZoom | doubleTouchesElevate. They are therefore passed one at a time to
	 * enableOptionalGesture and isOptionalGestureEnabled rather than combined.
	 */
	public static class OptionalGesture
	{
		/**单指缩放*/
		public static final int singleTouchZoom = 0x01;
		/**双指高程*/
		public static final int doubleTouchesElevate = 0x02;
		/**双指旋转*/
		public static final int doubleTouchesRotate = 0x03;
	}
	
	/**
	 * 动画类型
	 */
	public class Animation
	{
		/**线性插值*/
		public static final int linear = 0;
		/**飞跃*/
		public static final int flyOver = 1;
	}
	
	/**
	 * 图源 
	 * */
	public class SatellitePicProvider
	{
		/**
		 * Codes start at 1 with Default, so 0 names no provider.
		 */
		public static final int Default = 1;
		public static final int Bing = 2;
		public static final int Tianditu = 3;
		public static final int Gaode = 4;
	}
	
	/**
	 * 数据模式
	 * */
	public class DataMode
	{
		/**在线模式*/
		public static final int online = 0;
		/**离线模式*/
		public static final int offline = 1;
		
		/**混合模式*/
		public static final int both = 2;
	}
}
