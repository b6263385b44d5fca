/*
 * Hosts a GLSurfaceView that draws one main MapRenderer and, when layout attributes ask for it, a
 * second small MapRenderer inside a sub-rectangle, plus optional zoom, compass and scale controls
 * as child views. Redraws are on demand: renderer callbacks set mNeedRefresh, a daemon timer
 * thread posts REFRESH to the main-thread handler about every 20 ms, and the handler then calls
 * requestRender so the GL thread runs onDrawFrame. Touches go to a GestureDetector and are also
 * forwarded raw to whichever renderer owns the touched point; the small one wins only when it is
 * visible, accepts events and contains the point. Screenshots hand a bitmap to the GL thread
 * through volatile fields and block on the bitmap's monitor until onDrawFrame fills it. Call
 * onResume and onPause with the host lifecycle, and onDestroy to stop the timer and release both
 * renderers.
 */
package com.ellaza.map;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ellaza.mapdal.DataCache;
import com.ellaza.mapdal.InitializationException;
import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NdsPoint;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * <p>
 * 地图显示控件<br>
 * 负责调用MapRenderer类中相应的函数，为方便应用程序使用，做了一些自己的封装，但内部调用的都是MapRenderer类中的函数。
 * <br>
 * 负责接收触摸消息并将它传递给MapRenderer。<br>
 * 负责渲染控件的创建。<br>
 * 负责请求MapRenderer刷新<br>
 * <p>
 * 使用方式：<br>
 * 在需要加载地图时，调用onResume方法。在不显示地图时，调用onPause方法 <br>
 * 在必须释放资源时，调用onDestroy方法
 */
public class MapView extends ViewGroup implements MapRenderer.Listener,
		GLSurfaceView.Renderer, View.OnTouchListener {

	private static final String TAG = "[MapView]";
	/**
	 * Asset path passed to loadStyleSheet for the small renderer only; no style sheet is loaded
	 * for the main renderer here.
	 */
	private static final String DEFAULT_SMALL_STYLE_FILE = "res/small_map3_style_sheet.json";

	private static final long ONDRAWFRAME_TIMEOUT = 100L;

	private static final int REFRESH = 0;

	/**
	 * IDLE has no case of its own in the handler, so it falls to the default branch, which runs
	 * cleanup; onSurfaceCreated posts it when renderer creation fails.
	 */
	private static final int IDLE = 1;

	/**
	 * Posted by notifyMainThread; see the handshake in MapViewHandler.
	 */
	private static final int NATIVE_CONDITION_LOCK = 2;

	/**
	 * Created with the no-argument Handler constructor in init, so it runs on the thread that
	 * built the view; it holds the view weakly, and messages that arrive after the view is
	 * collected are dropped.
	 */
	static class MapViewHandler extends Handler {

		private WeakReference<MapView> mMapView;

		public MapViewHandler(MapView mapView) {
			this.mMapView = new WeakReference<MapView>(mapView);
		}

		@Override
		public void handleMessage(Message msg) {
			MapView mapView = mMapView.get();
			if (mapView == null)
				return;
			switch (msg.what) {
			// REFRESH is posted by the timer thread about every 20 ms; it only renders when
			// mNeedRefresh was set.
			case REFRESH:
				mapView.refreshAtNeed();
				break;
			// Handshake over mMainThreadLock that only acts when mOnDrawFrame is set: it clears
			// that flag, queues a redraw if the frame timed out while no response was awaited,
			// clears the timeout flag, wakes every waiter, then parks this thread on the same lock
			// until another thread notifies it; wait releases the monitor so the woken thread can
			// enter it.
			case NATIVE_CONDITION_LOCK:
				Logger.i(2, TAG, "NATIVE_CONDITION_LOCK - mOnDrawFrame = " + mapView.mOnDrawFrame);
				synchronized (mapView.mMainThreadLock) {
					if (mapView.mOnDrawFrame) {
						mapView.mOnDrawFrame = false;
							if (!mapView.mWatingForResponse && mapView.mDrawFrameTimeout) {
								Logger.i(2, TAG, "NATIVE_CONDITION_LOCK this frame has been timeout!");
								mapView.mNeedRefresh = true;
							}
							Logger.i(2, TAG, "NATIVE_CONDITION_LOCK realhandleMessage - mOnDrawFrame = " + mapView.mOnDrawFrame);
							Logger.i(2, TAG, "NATIVE_CONDITION_LOCK Before - notifyAll");
							mapView.mDrawFrameTimeout = false;
							mapView.mMainThreadLock.notifyAll();
							Logger.i(2, TAG, "NATIVE_CONDITION_LOCK After - notifyAll");
							try {
								Logger.i(2, TAG, "NATIVE_CONDITION_LOCK Before - wait");
								mapView.mMainThreadLock.wait();
								Logger.i(2, TAG, "NATIVE_CONDITION_LOCK After - wait");
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					}
				}
				break;
			// IDLE, or any other code, tears the view down on this thread.
			default:
				mapView.cleanup();
				break;
			}
		}

	}

	/**
	 * Holds the view weakly, as MapViewHandler does, so a view left without onDestroy can still be
	 * collected and finalized; the thread ends then.
	 */
	static class MapTimerThread extends Thread {

		private WeakReference<MapView> mMapView;

		public MapTimerThread(MapView mapView) {
			this.mMapView = new WeakReference<MapView>(mapView);
		}

		@Override
		public void run() {
			MapView mapView = mMapView.get();
			// cleanup joins this thread after setting mNeedStop, so it waits for at most one 20 ms
			// sleep before the loop sees the flag.
			while (mapView != null && !mapView.mNeedStop) {
				// Not held while sleeping, so the view stays collectable.
				mapView = null;
				try {
					sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mapView = mMapView.get();
				if (mapView != null && !mapView.mNeedStop)
					mapView.mHandler.sendEmptyMessage(REFRESH);
			}
		}
	}

	/**
	 * Created in init and set to null by cleanup.
	 */
	private GLSurfaceView mGlSurfaceView = null;
	/**
	 * Created on the GL thread by onSurfaceCreated but also read on the main thread, for example
	 * in onTouch.
	 */
	private MapRenderer mMapRenderer = null;
	private MapRenderer mSmallMapRenderer = null;
	/**
	 * Small map rectangle in this view's pixel coordinates, used both as the small renderer's
	 * viewport and as the hit area that routes touches to it; all zero until set from attributes
	 * or setSmallViewport.
	 */
	private Rect mSmallViewport = new Rect(0, 0, 0, 0);

	/**
	 * Set from the smallViewEnableEvent attribute or enableSmallViewRespondEvent; read in every
	 * touch routing check.
	 */
	private volatile boolean mSmallMapRendererEnableRespondEvent = false;

	/**
	 * Fixed at construction from the smallView attribute; onSurfaceCreated creates the small
	 * renderer only when it is true.
	 */
	private boolean mNeedSmallMapRenderer = false;

	/**
	 * Gates both drawing the small map in onDrawFrame and routing touches to it.
	 */
	private volatile boolean mSmallMapRendererVisiable = false;

	/**
	 * 用于渲染刷新的标记
	 */
	private volatile boolean mNeedRefresh = false;

	/**
	 * 为false时，onNeedsDisplay不再请求刷新；通过enableRefresh设置
	 */
	private boolean mEnableRefresh = true;
	/**
	 * 是否同时刷新poi
	 */
	private boolean mEnableDrawWithRefreshPOI = false;

	/**
	 * Carries REFRESH, IDLE and NATIVE_CONDITION_LOCK plus the delayed single-tap runnable; null
	 * after cleanup.
	 */
	private Handler mHandler = null;

	private GestureDetector mGestureDetector;

	/**
	 * 标记触摸到标记
	 */
	private volatile boolean mIsPressOnAnnotation = false;
	
	/**
	 * 标记触摸到poi
	 */
	private volatile boolean mIsPressOnPoi = false;
	
	/**
	 * 标记长按
	 */
	private volatile boolean mLongPress = false;

	private Thread mTimerThread = null;

	/**
	 * Set once by cleanup and never cleared; it ends the timer loop and makes onTouch consume
	 * every event without handling it.
	 */
	private volatile boolean mNeedStop = false;

	private long mStartTime = 0;

	/**
	 * Reused store for glReadPixels; it grows only when a shot needs more than its capacity, and
	 * its backing array is handed straight to Bitmap.setPixels.
	 */
	private IntBuffer mPixelsBuffer = null;
	/**
	 * Soft, so the last snapshot bitmap can be reclaimed under memory pressure; screenShot
	 * recreates it when it was cleared or the requested size changes.
	 */
	private SoftReference<Bitmap> mSnapBitmapReference = null;

	/**
	 * Holds the flag from onGestureAnimationEvent; ACTION_UP reports onScrollFinished(true) only
	 * while it is false.
	 */
	private boolean mIsInFling = false;
	/**
	 * True from the first onScroll until a scroll end is reported, either on ACTION_UP or when a
	 * gesture animation ends without cancel.
	 */
	private boolean mIsGestureMove = false;
	/**
	 * Makes onScrollStarted fire once per touch sequence; ACTION_UP sets it back to true.
	 */
	private boolean mIsFirstScroll = true;
	/**
	 * Read from attributes before init, which creates the three controls only when it is true;
	 * onLayout positions them only when it is true.
	 */
	private boolean mUseBuiltInControl = false;
	/**
	 * Once false, onCameraChanged no longer makes the compass visible on heading changes.
	 */
	private boolean mEnableShowBuiltInControl = true;

	protected ZoomView zoomView = null;

	protected CompassView compassView = null;

	protected ScaleView scaleView = null;

	/**
	 * Monitor for the NATIVE_CONDITION_LOCK handshake between the handler and other threads.
	 */
	private Object mMainThreadLock = new Object();

	private volatile boolean mAndroidLockActivated = false;

	/**
	 * 主线程处理NATIVE_CONDITION_LOCK消息时，将该变量置为false
	 */
	private volatile boolean mOnDrawFrame = false;
	/**
	 * 当主线程处理完NATIVE_CONDITION_LOCK时，它将被转换为false；
	 */
	private volatile boolean mDrawFrameTimeout = false;

	/**
	 * While true, a timed-out frame does not queue a redraw during the handshake.
	 */
	private volatile boolean mWatingForResponse = false;

	// 用于截图
	private Bitmap mSnapShot = null;
	/**
	 * Set by tryScreenShot and read on the GL thread; onDrawFrame captures only while it is true.
	 */
	private volatile boolean mNeedSnapShot = false;
	/**
	 * Tracks onPause and onResume so tryScreenShot can resume the GL surface for one frame and
	 * pause it again.
	 */
	private volatile boolean mIsOnPause = false;
	/**
	 * Written on the GL thread by onDrawFrame and read by tryScreenShot after it wakes.
	 */
	private volatile boolean mSnapShotSucc = false;
	/**
	 * Capture rectangle already converted to GL's bottom-left origin by screenShot.
	 */
	private volatile Rect mSnapViewRect = null;

	/**
	 * Construction from code alone leaves built-in controls and the small map off, since both come
	 * only from attributes.
	 */
	public MapView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Attributes are read before init because init checks mUseBuiltInControl to decide whether to
	 * create the controls.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mUseBuiltInControl = attrs.getAttributeBooleanValue(null,
				"useBuiltInControl", false);
		this.initSmallView(attrs);
		init(context);
	}

	private MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mUseBuiltInControl = attrs.getAttributeBooleanValue(null,
				"useBuiltInControl", false);
		this.initSmallView(attrs);
		init(context);
	}

	/**
	 * Posts the handshake request and returns at once, without waiting for the main thread to run
	 * it.
	 */
	private final void notifyMainThread() {
		mHandler.sendEmptyMessage(NATIVE_CONDITION_LOCK);
	}

	/**
	 * With smallView false nothing else is read and the viewport stays all zero; otherwise each
	 * edge defaults to 0 and the small map starts visible.
	 */
	private final void initSmallView(AttributeSet attrs) {
		this.mNeedSmallMapRenderer = attrs.getAttributeBooleanValue(null,
				"smallView", false);
		if (this.mNeedSmallMapRenderer) {
			this.mSmallViewport.left = attrs.getAttributeIntValue(null,
					"smallViewLeft", 0);
			this.mSmallViewport.top = attrs.getAttributeIntValue(null,
					"smallViewTop", 0);
			this.mSmallViewport.right = attrs.getAttributeIntValue(null,
					"smallViewRight", 0);
			this.mSmallViewport.bottom = attrs.getAttributeIntValue(null,
					"smallViewBottom", 0);

			this.mSmallMapRendererEnableRespondEvent = attrs
					.getAttributeBooleanValue(null, "smallViewEnableEvent",
							false);

			this.mSmallMapRendererVisiable = true;
		}
	}

	/**
	 * The image paths in each array pair with options by index: normal, disabled, pressed. The
	 * controls are added after the GL surface, so they come later in child order.
	 */
	private void initBuiltInControl(Context context) {
		zoomView = new ZoomView(context);
		compassView = new CompassView(context);
		scaleView = new ScaleView(context);

		zoomView.setMapView(this);
		compassView.setMapView(this);
		scaleView.setMapView(this);

		String zoomout[] = new String[] { "navicore/res/zoomout.png",
				"navicore/res/zoomout_disable.png",
				"navicore/res/zoomout_pressed.png" };
		String zoomin[] = new String[] { "navicore/res/zoomin.png",
				"navicore/res/zoomin_disable.png",
				"navicore/res/zoomin_pressed.png" };
		int options[] = new int[] { ZoomView.Type.normal,
				ZoomView.Type.disabled, ZoomView.Type.pressed };

		zoomView.setZoomOutBackground(zoomout, options);
		zoomView.setZoomInBackground(zoomin, options);
		compassView.setBackground("navicore/res/compass.png");

		this.addView(zoomView);
		this.addView(compassView);
		this.addView(scaleView);
	}

	private final void init(Context context) {
		this.mGestureDetector = new GestureDetector(context,
				new GestureListener());

		// This subclass only logs around each surface and lifecycle callback; the behaviour is
		// GLSurfaceView's own.
		this.mGlSurfaceView = new GLSurfaceView(context) {

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				Logger.i(TAG, "surfaceChanged Begin");
				super.surfaceChanged(holder, format, width, height);
				Logger.i(TAG, "surfaceChanged End");
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Logger.i(TAG, "surfaceCreated Begin");
				super.surfaceCreated(holder);
				Logger.i(TAG, "surfaceCreated End");
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Logger.i(TAG, "surfaceDestroyed Begin");
				super.surfaceDestroyed(holder);
				Logger.i(TAG, "surfaceDestroyed End");
			}

			@Override
			public void onPause() {
				Logger.i(TAG, "onPause Begin");
				super.onPause();
				Logger.i(TAG, "onPause End");
			}

			@Override
			public void onResume() {
				Logger.i(TAG, "onResume Begin");
				super.onResume();
				Logger.i(TAG, "onResume End");
			}

			@Override
			public void queueEvent(Runnable r) {
				Logger.i(2, TAG, "queueEvent Begin");
				super.queueEvent(r);
				Logger.i(2, TAG, "queueEvent End");
			}

		};
		// With this view as renderer, onSurfaceCreated, onSurfaceChanged and onDrawFrame run on
		// the GL thread.
		this.mGlSurfaceView.setRenderer(this);
		// 仅在请求时渲染
		this.mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		this.setOnTouchListener(this);
		this.addView(this.mGlSurfaceView);

		if (this.mUseBuiltInControl)
			initBuiltInControl(context);

		// The handler must exist before the timer starts, because the thread's first tick sends
		// through mHandler.
		this.mHandler = new MapViewHandler(this);

		this.mTimerThread = new MapTimerThread(this);
		this.mTimerThread.setName("MapTimerDaemon");
		// Daemon, so a leftover timer never keeps the process from exiting.
		this.mTimerThread.setDaemon(true);
		this.mTimerThread.start();
	}

	/**
	 * Runs from onDestroy, from the IDLE message and from finalize. The timer is stopped and
	 * joined first so it cannot post after the queue is emptied; then pending messages, including
	 * a delayed single-tap runnable, are dropped, both renderers cleared and all children removed.
	 * A repeat call finds the thread ended and the fields null, so it only repeats removeAllViews.
	 */
	private final void cleanup() {
		this.mNeedStop = true;
		try {
			this.mTimerThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (this.mHandler != null) {
			this.mNeedRefresh = false;
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		if (this.mSmallMapRenderer != null) {
			this.mSmallMapRenderer.clearAll();
			this.mSmallMapRenderer = null;
		}
		if (this.mMapRenderer != null) {
			this.mMapRenderer.clearAll();
			this.mMapRenderer = null;
		}

		removeAllViews();
		mGlSurfaceView = null;
	}

	/**
	 * Runs on the main thread for each REFRESH; does nothing after cleanup because the surface is
	 * null by then.
	 */
	private final void refreshAtNeed() {
		if (this.mNeedRefresh && this.mGlSurfaceView != null) {
			// Cleared first, so a request made while this frame is drawn is kept for the next tick.
			this.mNeedRefresh = false;
			this.mGlSurfaceView.requestRender();
		}
	}

	/**
	 * 获取大地图的Render
	 * 
	 * @return
	 */
	public final MapRenderer getMapRenderer() {
		// Null before the first onSurfaceCreated, after a failed creation and after cleanup.
		return this.mMapRenderer;
	}

	/**
	 * 获取小地图的Render
	 * 
	 * @return
	 */
	public final MapRenderer getSmallMapRenderer() {
		// Also null whenever the smallView attribute was false.
		return this.mSmallMapRenderer;
	}

	/**
	 * 是否允许小地图响应触摸事件
	 * 
	 * @param enable
	 */
	public final void enableSmallViewRespondEvent(boolean enable) {
		this.mSmallMapRendererEnableRespondEvent = enable;
	}

	/**
	 * Returns a new Rect filled by getGlobalVisibleRect on each call.
	 */
	public final Rect getViewRect() {
		Rect rect = new Rect();
		this.getGlobalVisibleRect(rect);
		return rect;
	}

	/**
	 * 设置小地图是否可见
	 * 
	 * @param visibility
	 */
	public void setSmallViewVisiable(boolean visibility) {
		// No-op while there is no small renderer or the value is unchanged; otherwise flags a
		// redraw so the next timer tick shows or hides it.
		if (this.mSmallMapRenderer != null
				&& this.mSmallMapRendererVisiable != visibility) {
			this.mSmallMapRendererVisiable = visibility;
			this.mNeedRefresh = true;
		}
	}

	/**
	 * 设置小地图视角
	 * 
	 * @param viewport
	 */
	public void setSmallViewport(Rect viewport) {
		// Null is ignored; Rect.set copies the values, so later changes to the argument have no
		// effect here.
		if (viewport != null) {
			this.mSmallViewport.set(viewport);

			if (this.mSmallMapRenderer != null) {
				this.mSmallMapRenderer.setViewport(this.mSmallViewport, false);
			}
		}
	}

	/**
	 * 获取小地图的视角
	 * 
	 * @return
	 */
	public Rect getSmallViewport() {
		// Returns the field itself: changing it moves the touch hit area at once, but the renderer
		// viewport only on the next setSmallViewport or surface change.
		return this.mSmallViewport;
	}

	// -------------------------------------------------------------------------
	// Map Listener Callbacks 监听回调函数
	// -------------------------------------------------------------------------

	@Override
	public void onNeedsDisplay() {
		// Assigns rather than sets, so while refresh is disabled a callback also cancels a pending
		// request. The small renderer's listener sets mNeedRefresh directly and bypasses this
		// flag.
		this.mNeedRefresh = this.mEnableRefresh;
	}

	/**
	 * Hook for subclasses, called on the GL thread; returning null makes onSurfaceCreated fall
	 * back to a plain MapRenderer.
	 */
	protected MapRenderer createMapRenderer(Rect viewport,
			MapRenderer.Listener listener) {
		return null;
	}

	@Override
	public void onAnnotationClicked(Annotation annotation,
			int overlayDataIndex) {
		// Both arguments are ignored: annotations are found again by hit-testing the last
		// confirmed single-tap pixel, and only a non-empty result reaches onAnnotationsClicked.
		Annotation[] annotations = mMapRenderer.hitTestAnnotations(this.mLastSingleClickPos);
		if (annotations != null && annotations.length > 0) {
			this.onAnnotationsClicked(annotations);
		}
	}
	
	/**
	 * Empty hook for subclasses.
	 */
	public void onAnnotationsClicked(Annotation[] annotations) {
		
	}

	@Override
	public void onAnnotationSelected(Annotation annotation) {
		// Marks the press, so the next processSingleTouch reports clickOnSpace false and
		// onLongPress is suppressed.
		mIsPressOnAnnotation = true;
	}

	@Override
	public void onAnnotationDeselected(Annotation annotation) {
	}

	@Override
	public void onOverlayClicked(Overlay overlay, int overlayDataIndex) {
	}

	@Override
	public void onOverlaySelected(Overlay overlay, Point position) {
		// Overlays set the same flag as annotations.
		mIsPressOnAnnotation = true;
	}

	@Override
	public void onOverlayDeselected(Overlay overlay) {
	}

	@Override
	public void onOverlaySelectedNds(Overlay overlay,
			NdsPoint ndsPoint) {
	}

	@Override
	public void onPoiSelected(String poiKey, Point position) {
		Logger.d(TAG, "[onPoiSelected]");
		// Makes the next single click report clickOnSpace false; processSingleTouch clears it.
		mIsPressOnPoi = true;
	}

	@Override
	public void onPoiDeselected(String poiKey, Point position) {
	}

	@Override
	public void onPoiSelectedNds(String poiKey, NdsPoint ndsPoint) {
	}

	@Override
	public void onPoiDeselectedNds(String poiKey, NdsPoint ndsPoint) {
	}

	@Override
	public void onCameraChanged(int dirtyFlag) {

		// 朝向变化
		if ((dirtyFlag & MapRenderer.CameraSetting.heading) == MapRenderer.CameraSetting.heading) {
			if (this.compassView != null) {
				// The compass becomes visible on any heading change, unless
				// enableShowBuiltInControl(false) hid it.
				if (this.mEnableShowBuiltInControl && this.compassView.getVisibility() != View.VISIBLE) {
					this.compassView.setVisibility(View.VISIBLE);
				}
				this.compassView.updateHeading(this.mMapRenderer.getHeading());
			}
		}
		// 缩放级别变化
		if ((dirtyFlag & MapRenderer.CameraSetting.scale) == MapRenderer.CameraSetting.scale) {
			if (this.scaleView != null) {
				this.scaleView.updateScale(this.mMapRenderer.getZoomLevel());
			}
		}
		// The zoomLevel bit drives the zoom buttons while the scale bit drives the scale bar; both
		// read getZoomLevel.
		if ((dirtyFlag & MapRenderer.CameraSetting.zoomLevel) == MapRenderer.CameraSetting.zoomLevel) {
			if (this.zoomView != null) {
				this.zoomView.updateZoomLevel(this.mMapRenderer.getZoomLevel());
			}
		}
	}

	@Override
	public void onCameraAnimationEnded() {
		Logger.i(TAG, "[onCameraAnimationEnded]");
	}

	@Override
	public void onGestureAnimationEvent(boolean isCancel) {
		Logger.i(TAG, "[onGestureAnimationEvent] " + isCancel);
		// Stored as given; while true, ACTION_UP does not report a scroll end.
		this.mIsInFling = isCancel;
		// An animation that ends without cancel after a drag reports the scroll end with inmap
		// false; ACTION_UP reports it with true when no animation holds it back.
		if (!isCancel && this.mIsGestureMove) {
			onScrollFinished(false);
			this.mIsGestureMove = false;
		}
	}

	@Override
	public void onTileLoadingFinished() {

	}

	@Override
	public void onLayerTilesLoaded(int[] layers) {

	}

	@Override
	public void onOnlineDataVersionChecked(boolean isUpdate) {
		Logger.i(TAG, "[onOnlineDataVersionChecked] begin, upgrade = "
				+ isUpdate);
		// The version outcome is only logged; the old cache is dropped either way.
		DataCache.destroyOldCache();
		Logger.i(TAG, "[onOnlineDataVersionChecked] end");
	}

	@Override
	public void onUserRasterDataUpdated(int layerId) {

	}

	/**
	 * Hook; inmap is true when reported from ACTION_UP and false when reported at the end of a
	 * gesture animation.
	 */
	public void onScrollFinished(boolean inmap) {
		Logger.i(TAG, "[onScrollFinished] isScroll = " + inmap);
	}

	/**
	 * Hook called from the first onScroll of a touch sequence.
	 */
	public void onScrollStarted() {
		Logger.i(TAG, "[onScrollStarted]");
	}

	/**
	 * Hook fed by the small renderer's onCameraChanged.
	 */
	public void onSmallViewCameraChanged(int dirtyFlag) {
		Logger.i(2, TAG, "onSmallViewCameraChanged");
	}

	// -------------------------------------------------------------------------
	// Android System CallBack 安卓系统回调
	// -------------------------------------------------------------------------

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Logger.i(TAG, "surfaceChanged -> width: " + w + "; height: " + h);
	}

	/**
	 * Runs on the GL thread after requestRender. The main map is drawn before the small one,
	 * through the POI-refreshing path when enabled. A pending snapshot is read back from this same
	 * frame, and the waiter in tryScreenShot is notified in finally, so it wakes even when the
	 * capture throws, and then reads mSnapShotSucc as false.
	 */
	public void onDrawFrame(GL10 gl) {
		Logger.i(2, TAG, "Begin onDrawFrame My Lock");
		
		if(!this.mEnableDrawWithRefreshPOI) {
			if (this.mMapRenderer != null) {
				this.mMapRenderer.draw();
			}
			if (this.mSmallMapRendererVisiable && this.mSmallMapRenderer != null) {
				this.mSmallMapRenderer.draw();
			}
		} else {
			if (this.mMapRenderer != null) {
				this.mMapRenderer.drawWithRefreshingPOI();
			}
			if (this.mSmallMapRendererVisiable && this.mSmallMapRenderer != null) {
				this.mSmallMapRenderer.drawWithRefreshingPOI();
			}
		}
		if( this.mNeedSnapShot && this.mSnapShot != null ) {
			try {
				this.mSnapShotSucc = this.snapshot( gl , this.mSnapViewRect , this.mSnapShot, this.mPixelsBuffer ); 
			}catch (Exception e){
				e.printStackTrace();
			}finally {
				// 唤醒在tryScreenShot中等待的线程
				synchronized( this.mSnapShot ) {
					mSnapShot.notify();
				}
			}
		}
		Logger.i(2, TAG, "End onDrawFrame My Lock");
	}

	/**
	 * The main viewport always becomes the whole surface from 0,0; the small map keeps
	 * mSmallViewport.
	 */
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Logger.d(TAG, "[onSurfaceChanged] begin width: " + w + ", height: " + h);
		if (this.mMapRenderer != null) {
			this.mMapRenderer.setViewport(new Rect(0, 0, w, h));
		}
		if (this.mSmallMapRenderer != null) {
			this.mSmallMapRenderer.setViewport(this.mSmallViewport, false);
		}
		Logger.d(TAG, "[onSurfaceChanged] end");
	}

	/**
	 * Called on the GL thread for each new GL context. The first call builds the renderers; later
	 * calls, as after onPause drops the context, only ask the existing renderers to restore their
	 * GL state.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Logger.d(TAG, "[onSurfaceCreated] - Begin");

		if (this.mMapRenderer == null) {
			try {
				// Create MapRenderer
				this.mMapRenderer = this.createMapRenderer(new Rect(getLeft(),
						getTop(), getRight(), getBottom()), this);
				if (this.mMapRenderer == null) {
					this.mMapRenderer = new MapRenderer(new Rect(getLeft(),
							getTop(), getRight(), getBottom()), this);
				}
				if (this.mNeedSmallMapRenderer) {
					// The small renderer's listener ignores selection and click events; it only
					// turns onNeedsDisplay into a redraw request, whatever enableRefresh says, and
					// passes camera changes to onSmallViewCameraChanged.
					this.mSmallMapRenderer = new MapRenderer(
							this.mSmallViewport,
							new MapRenderer.Listener() {

								@Override
								public void onTileLoadingFinished() {
								}

								@Override
								public void onLayerTilesLoaded(int[] layerIds) {
								}

								@Override
								public void onPoiSelected(String poiKey,
										Point position) {
								}

								@Override
								public void onPoiDeselected(String poiKey,
										Point position) {
								}

								@Override
								public void onPoiSelectedNds(String poiKey,
										NdsPoint ndsPoint) {
								}

								@Override
								public void onPoiDeselectedNds(String poiKey,
										NdsPoint ndsPoint) {
								}

								@Override
								public void onNeedsDisplay() {
									mNeedRefresh = true;
								}

								@Override
								public void onGestureAnimationEvent(
										boolean actionCancel) {
								}

								@Override
								public void onCameraChanged(int dirtyFlag) {
									onSmallViewCameraChanged(dirtyFlag);
								}

								@Override
								public void onCameraAnimationEnded() {

								}

								@Override
								public void onAnnotationSelected(
										Annotation annotation) {

								}

								@Override
								public void onAnnotationDeselected(
										Annotation annotation) {

								}

								@Override
								public void onAnnotationClicked(
										Annotation annotation,
										int overlayDataIndex) {

								}

								@Override
								public void onOverlaySelected(Overlay overlay,
										Point position) {

								}

								@Override
								public void onOverlayDeselected(Overlay overlay) {

								}

								@Override
								public void onOverlaySelectedNds(
										Overlay overlay, NdsPoint ndsPoint) {

								}

								@Override
								public void onOverlayClicked(Overlay overlay,
										int overlayDataIndex) {

								}

								@Override
								public void onOnlineDataVersionChecked(
										boolean isUpdate) {

								}

								@Override
								public void onUserRasterDataUpdated(int layerId) {

								}
							});
					// The load result is only logged; a failed load does not stop start-up.
					boolean ret = this.mSmallMapRenderer
							.loadStyleSheet(DEFAULT_SMALL_STYLE_FILE);
					Logger.i(2, TAG,
							"Small view style sheet: "
									+ DEFAULT_SMALL_STYLE_FILE + " load " + ret);
				}
				
				// Syncs the scale bar and zoom buttons with the starting zoom level, only when
				// both exist.
				if (this.scaleView != null && this.zoomView != null) {
					float zoomLevel = this.mMapRenderer.getZoomLevel();
					this.scaleView.updateScale(zoomLevel);
					this.zoomView.updateZoomLevel(zoomLevel);
				}
			} catch (InitializationException ie) {
				// On failure both renderers are dropped and IDLE is posted, so cleanup runs on the
				// main thread rather than on this GL thread.
				Logger.e(TAG, "Error on initializing MapRenderer");
				Logger.e(TAG, ie.getMessage());
				ie.printStackTrace();
				this.mMapRenderer = null;
				this.mSmallMapRenderer = null;
				this.mHandler.sendEmptyMessage(IDLE);
			} catch (Exception e) {
				e.printStackTrace();
				this.mMapRenderer = null;
				this.mSmallMapRenderer = null;
				this.mHandler.sendEmptyMessage(IDLE);
			}
		} else {
			this.mMapRenderer.restoreGLContext();
			if (this.mSmallMapRenderer != null)
				this.mSmallMapRenderer.restoreGLContext();
		}

		Logger.d(TAG, "[onSurfaceCreated] - End");
	}

	// -------------------------------------------------------------------------
	// Controlling Backgrounding
	// -------------------------------------------------------------------------

	/**
	 * 在不显示地图时，调用该方法，以节省内存和CPU资源<br>
	 * 先暂停GLSurfaceView，再通知MapRenderer切换到后台、压缩缓存，并进行OnRenderContextLost操作
	 */
	public void onPause() {
		Logger.d(TAG, "[onPause] before");
		if (this.mGlSurfaceView != null)
			this.mGlSurfaceView.onPause();
		if (this.mMapRenderer != null) {
			this.mMapRenderer.switchToBackground();
			this.mMapRenderer.compactCache();
			this.mMapRenderer.onRenderContextLost();
		}
		if (this.mSmallMapRenderer != null) {
			this.mSmallMapRenderer.switchToBackground();
			this.mSmallMapRenderer.compactCache();
			this.mSmallMapRenderer.onRenderContextLost();
		}
		// Remembered so a screenshot taken while paused resumes the surface for just that frame.
		this.mIsOnPause = true;
		Logger.d(TAG, "[onPause] after");
	}

	/**
	 * 需要继续显示地图时，调用该方法<br>
	 * 先通知MapRenderer切换到前台，再恢复GLSurfaceView
	 */
	public void onResume() {
		Logger.d(TAG, "[onResume] before");
		if (this.mSmallMapRenderer != null) {
			this.mSmallMapRenderer.switchToForeground();
		}

		if (this.mMapRenderer != null) {
			this.mMapRenderer.switchToForeground();
		}
		if (this.mGlSurfaceView != null)
			this.mGlSurfaceView.onResume();
		this.mIsOnPause = false;
		Logger.d(TAG, "[onResume] after");
	}

	// -------------------------------------------------------------
	// Controlling Disposal
	// -------------------------------------------------------------

	/**
	 * 调用onDestroy释放掉本地资源
	 */
	public void onDestroy() {
		Logger.d(TAG, "[onDestroy] Begin cleanup native resource.");
		this.cleanup();
		Logger.d(TAG, "[onDestroy] End cleanup native resource.");
	}

	// -------------------------------------------------------------
	// Controlling Layout
	// -------------------------------------------------------------

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child gets the same measure specs as this view.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			this.getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Children are first laid out at the bounds this view received, which are in its parent's
		// coordinates; the GL surface and the controls are then placed again below.
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			this.getChildAt(i).layout(left, top, right, bottom);
		}

		float densityDpi = getResources().getDisplayMetrics().densityDpi;

		// The int cast applies to densityDpi before the multiply, so the expression is integer
		// math: at 480 dpi, 480 * 44 / 160 = 132.
		int ui_padding = (int) densityDpi * 44 / DisplayMetrics.DENSITY_DEFAULT;

		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		if (this.mGlSurfaceView != null) {
			mGlSurfaceView.measure(0, 0);
			mGlSurfaceView.layout(0, 0, this.getWidth(), this.getHeight());
		}
		if (this.zoomView != null && this.mUseBuiltInControl) {
			if (landscape) {
				if (zoomView.getOrientation() == LinearLayout.VERTICAL) {
					// Example at 480 dpi in landscape, with right 1920 and bottom 1080: left 1920
					// - 264 - 50 = 1606, top 1080 - 549 = 531, right 1920 - 132 - 50 = 1738,
					// bottom 1080.
					zoomView.layout(right - ui_padding * 2 - 50, bottom
							- (int) (183.0f * densityDpi / DisplayMetrics.DENSITY_DEFAULT), right
							- ui_padding - 50, bottom);
				} else {
					zoomView.layout(right - ui_padding * 2 - 300, bottom
							- (int) (124.0f * densityDpi / DisplayMetrics.DENSITY_DEFAULT), right
							- ui_padding - 50, bottom);
				}
			} else {
				if (zoomView.getOrientation() == LinearLayout.VERTICAL) {
					zoomView.layout(
							right - 300,
							bottom - (int) (183.0f * densityDpi / DisplayMetrics.DENSITY_DEFAULT),
							right - 40,
							bottom);
				} else {
					zoomView.layout(
							right - 300,
							bottom - (int) (124.0f * densityDpi / DisplayMetrics.DENSITY_DEFAULT),
							right - 40, bottom);
				}
			}
		}

		if (this.compassView != null && this.mUseBuiltInControl) {
			// Uses the size measured in onMeasure; the offset is in raw pixels and is not scaled
			// by density.
			int height = compassView.getMeasuredHeight();
			int width = compassView.getMeasuredWidth();
			compassView.layout(40, 120, 40 + width, 120 + height);
		}

		if (this.scaleView != null && this.mUseBuiltInControl) {
			// Only the right edge differs between orientations; the band is the same, for example
			// from 1080 - 225 to 1080 - 144 at 480 dpi.
			if (landscape) {
				scaleView.layout(
						right - 360,
						bottom - (int) (75.0f * densityDpi / DisplayMetrics.DENSITY_DEFAULT),
						right - ui_padding - 50,
						bottom - (int) (48.0f * densityDpi / DisplayMetrics.DENSITY_DEFAULT));
			} else {
				scaleView.layout(
						right - 360,
						bottom - (int) (75.0f * densityDpi / DisplayMetrics.DENSITY_DEFAULT),
						right - 40,
						bottom - (int) (48.0f * densityDpi / DisplayMetrics.DENSITY_DEFAULT));
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs cleanup on the finalizer thread for a view collected without onDestroy, which the
		// weak references in the handler and timer allow.
		Logger.d(TAG, "[finalize]");
		try {
			cleanup();
		} finally {
			super.finalize();
		}
	}

	// -------------------------------------------------------------
	// Buffers for touch events
	// -------------------------------------------------------------

	private int[] mTouchIds = new int[10];
	/**
	 * Together with mTouchIds, scratch arrays passed to the renderers with one slot per pointer;
	 * single-pointer events use slot 0 and pass a count of 1.
	 */
	private int[] mTouchXs = new int[10];
	private int[] mTouchYs = new int[10];

	/**
	 * Fed every event from onTouch; its callbacks report clicks, double taps and long presses,
	 * while onTouch forwards the raw touches.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public void onLongPress(MotionEvent e) {
			// Ignored for multi-touch, after an annotation or overlay press, and during a double
			// tap. Setting mLongPress makes ACTION_MOVE swallow moves and ACTION_UP report
			// onLongPressUp.
			if( e.getPointerCount() == 1 && !mIsPressOnAnnotation && !mDoubleTaped ) {
				mLongPress = true;
				Logger.d(TAG, "onLongPress");
				if(MapView.this.mMapRenderer != null) {
					Point pos = mMapRenderer.screen2World(new PointF(e.getX(0), e.getY(0)));
					onLongPressDown(pos);
				}
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			mIsGestureMove = true;
			if (mIsFirstScroll) {
				onScrollStarted();
			}
			mIsFirstScroll = false;
			// The base method returns false; the drag itself reaches the renderer through
			// onTouch's raw forwarding.
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// The zoom fires on the release and only within 200 ms (200,000,000 ns) of
			// onDoubleTap; the stored position is rounded by adding 0.5, so 100.6 becomes 101.
			// mDoubleTaped is cleared on every release seen here.
			if(e.getAction() == MotionEvent.ACTION_UP) {
				// 双击
				if( mMapRenderer != null ) {
					if( System.nanoTime() - mDoubleTapTime < 200000000L ) {
						mMapRenderer.onTouchDoubleClicked(new Point(
										(int) ( mDoubleTapPosX + 0.5f), (int) (mDoubleTapPosY + 0.5f)));
						Point pos = mMapRenderer.screen2World(new PointF(mDoubleTapPosX, mDoubleTapPosY));
						onDoubleClick(pos);
					}
				}
				mDoubleTaped = false;
			}
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Logger.d(TAG, "onDoubleTapEvent down");
				break;
			case MotionEvent.ACTION_UP:
				Logger.d(TAG, "onDoubleTapEvent up");
				break;
			case MotionEvent.ACTION_MOVE:
				Logger.d(TAG, "onDoubleTapEvent move");
				break;
			}
			return super.onDoubleTapEvent(e);
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Logger.d(TAG, "onDoubleTap");
			// Only records time and position; the zoom happens on release in onDoubleTapEvent, and
			// mDoubleTaped blocks onLongPress until then.
			mDoubleTapTime = System.nanoTime();
			mDoubleTapPosX = e.getX(0);
			mDoubleTapPosY = e.getY(0);
			mDoubleTaped = true;
			return true;
		}

		/**
		 * Reports the point in slot 0 to whichever renderer owns that pixel; clickOnSpace is true
		 * only when neither an annotation or overlay nor a POI was pressed since the last report.
		 * Both flags are cleared afterwards, so each press affects one click.
		 */
		private void processSingleTouch() {
			if( MapView.this.mSmallMapRenderer != null && MapView.this.mSmallMapRendererVisiable
					&& MapView.this.mSmallMapRendererEnableRespondEvent
					&& MapView.this.mSmallViewport.contains(mTouchXs[0], mTouchYs[0])) {
				PointF pos = new PointF(mTouchXs[0], mTouchYs[0]);
				
				boolean clickOnSpace = ( !mIsPressOnAnnotation && !mIsPressOnPoi );
				onSingleClick( mSmallMapRenderer.screen2World(pos), clickOnSpace );
				onSingleClickNds(mSmallMapRenderer.screen2WorldNds(pos), clickOnSpace);
				
			} else if (mMapRenderer != null) {
				
				PointF pos = new PointF(mTouchXs[0], mTouchYs[0]);
				boolean clickOnSpace = ( !mIsPressOnAnnotation && !mIsPressOnPoi );
				MapView.this.onSingleClick(	mMapRenderer.screen2World(pos), clickOnSpace );
				MapView.this.onSingleClickNds(mMapRenderer.screen2WorldNds(pos), clickOnSpace);
				
			}
			
			mIsPressOnPoi = mIsPressOnAnnotation = false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Logger.d(TAG, "onSingleTapConfirmed");
			mTouchIds[0] = e.getPointerId(0);
			mTouchXs[0] = (int) (e.getX(0) + 0.5f);
			mTouchYs[0] = (int) (e.getY(0) + 0.5f);
			// Kept for onAnnotationClicked, which hit-tests this pixel again.
			mLastSingleClickPos.set(mTouchXs[0], mTouchYs[0]);
			if (mMapRenderer != null) {
				MapView.this.mMapRenderer.onTouchClicked(mLastSingleClickPos);

				// 启用双击手势时，延迟处理单击
				if(mMapRenderer.isOptionalGestureEnabled(MapRenderer.OptionalGesture.singleTouchZoom)) {
					// The runnable reads slot 0 and the press flags when it runs, not when it is
					// posted.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							processSingleTouch();
						}
					}, 250);
				} else {
					processSingleTouch();
				}
			}
			return true;
		}
	}
	
	// 单击图面的像素点
	private Point mLastSingleClickPos = new Point();
	
	// 双击事件，放大地图的坐标点
	private long mDoubleTapTime = 0;
	
	/**
	 * Pixel position saved by onDoubleTap for the zoom on release.
	 */
	private float mDoubleTapPosX = 0;
	private float mDoubleTapPosY = 0;
	
	/**
	 * True from onDoubleTap until the next release seen by onDoubleTapEvent; suppresses
	 * onLongPress meanwhile.
	 */
	private boolean mDoubleTaped = false;

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Events are consumed but not handled before a renderer exists and after cleanup.
		if (this.mMapRenderer == null || this.mNeedStop) {
			Logger.e(TAG, "[onTouch] -> MapRenderer is null!");
			return true;
		}
		// The detector sees each event before the raw forwarding below.
		mGestureDetector.onTouchEvent(e);

		final int cnt = e.getPointerCount();
		final int action = e.getAction();
		final int actionCode = action & MotionEvent.ACTION_MASK;

		switch (actionCode) {
		// Starts a fresh touch on the owning renderer; the onTouchDown result records whether an
		// annotation was hit.
		case MotionEvent.ACTION_DOWN:
			mLongPress = false;
			Logger.d(TAG, "ACTION_DOWN");
			mTouchIds[0] = e.getPointerId(0);
			mTouchXs[0] = (int) (e.getX(0) + 0.5f);
			mTouchYs[0] = (int) (e.getY(0) + 0.5f);
			if (this.mSmallMapRenderer != null
					&& this.mSmallMapRendererVisiable
					&& this.mSmallMapRendererEnableRespondEvent
					&& this.mSmallViewport.contains(mTouchXs[0], mTouchYs[0])) {
				this.mSmallMapRenderer.resetTouch();
				this.mIsPressOnAnnotation = this.mSmallMapRenderer
						.onTouchDown(1, mTouchIds, mTouchXs, mTouchYs);
			} else if (this.mMapRenderer != null) {
				this.mMapRenderer.resetTouch();
				this.mIsPressOnAnnotation = this.mMapRenderer.onTouchDown(1,
						mTouchIds, mTouchXs, mTouchYs);
			}
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			// The pointer index sits in the action's second byte: action 0x0105 gives code 5
			// (ACTION_POINTER_DOWN) and index 1.
			int downIdx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

			Logger.d(TAG, "ACTION_POINTER_DOWN");

			// Only pointers at index 0 or 1 are forwarded, each as a single-pointer down in slot 0
			// without resetTouch; other indices fall through and return false.
			if (downIdx <= 1) {
				mTouchIds[0] = e.getPointerId(downIdx);
				mTouchXs[0] = (int) (e.getX(downIdx) + 0.5f);
				mTouchYs[0] = (int) (e.getY(downIdx) + 0.5f);
				if (this.mSmallMapRenderer != null
						&& this.mSmallMapRendererVisiable
						&& this.mSmallMapRendererEnableRespondEvent
						&& this.mSmallViewport.contains(mTouchXs[0],
								mTouchYs[0])) {
					this.mIsPressOnAnnotation = this.mSmallMapRenderer
							.onTouchDown(1, mTouchIds, mTouchXs, mTouchYs);
				} else if (this.mMapRenderer != null) {
					this.mIsPressOnAnnotation = this.mMapRenderer.onTouchDown(1,
							mTouchIds, mTouchXs, mTouchYs);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			Logger.d(TAG, "ACTION_UP");
			// The long-press end uses pointer 0's unrounded coordinates.
			if( this.mLongPress ) {
				onLongPressUp(mMapRenderer.screen2World(new PointF(e.getX(0), e.getY(0))));
			}
			mTouchIds[0] = e.getPointerId(0);
			mTouchXs[0] = (int) (e.getX(0) + 0.5f);
			mTouchYs[0] = (int) (e.getY(0) + 0.5f);
			if (this.mSmallMapRenderer != null
					&& this.mSmallMapRendererVisiable
					&& this.mSmallMapRendererEnableRespondEvent
					&& this.mSmallViewport.contains(mTouchXs[0], mTouchYs[0])) {
				this.mSmallMapRenderer.onTouchUp(1, mTouchIds, mTouchXs,
						mTouchYs);
			} else if (this.mMapRenderer != null) {
				this.mMapRenderer.onTouchUp(1, mTouchIds, mTouchXs, mTouchYs);
				// The scroll end is reported here only for the main map, and only when no gesture
				// animation holds it back.
				if (!this.mIsInFling && this.mIsGestureMove) {
					onScrollFinished(true);
					this.mIsGestureMove = false;
				}
			}
			this.mIsFirstScroll = true;
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			int upIdx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

			Logger.d(TAG, "ACTION_POINTER_UP");

			// Same index rule as for pointer downs.
			if (upIdx <= 1) {
				mTouchIds[0] = e.getPointerId(upIdx);
				mTouchXs[0] = (int) (e.getX(upIdx) + 0.5f);
				mTouchYs[0] = (int) (e.getY(upIdx) + 0.5f);
				if (this.mSmallMapRenderer != null
						&& this.mSmallMapRendererVisiable
						&& this.mSmallMapRendererEnableRespondEvent
						&& this.mSmallViewport.contains(mTouchXs[0],
								mTouchYs[0])) {
					this.mSmallMapRenderer.onTouchUp(1, mTouchIds, mTouchXs,
							mTouchYs);
				} else if (this.mMapRenderer != null) {
					this.mMapRenderer.onTouchUp(1, mTouchIds, mTouchXs, mTouchYs);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.d(TAG, "ACTION_MOVE");
			
			// Moves during a long press reach no renderer.
			if( mLongPress ) {
				return true;
			}

			for (int i = 0; i < cnt; ++i) {
				mTouchIds[i] = e.getPointerId(i);
				mTouchXs[i] = (int) (e.getX(i) + 0.5f);
				mTouchYs[i] = (int) (e.getY(i) + 0.5f);
			}

			// Dragging during a main-map animation cancels it and restarts the touch at pointer 0;
			// this move is not forwarded, even over the small map.
			if (this.mMapRenderer.isInAnimation()) {
				this.mMapRenderer.cancelAnimations();
				this.mMapRenderer.resetTouch();
				this.mMapRenderer.onTouchDown(1, mTouchIds, mTouchXs, mTouchYs);
				return true;
			}

			// Routing uses pointer 0 only; all cnt pointers then go to the chosen renderer.
			if (this.mSmallMapRenderer != null
					&& this.mSmallMapRendererVisiable
					&& this.mSmallMapRendererEnableRespondEvent
					&& this.mSmallViewport.contains(mTouchXs[0], mTouchYs[0])) {
				this.mSmallMapRenderer.onTouchMove(cnt, mTouchIds, mTouchXs,
						mTouchYs);
			} else if (this.mMapRenderer != null) {
				this.mMapRenderer.onTouchMove(cnt, mTouchIds, mTouchXs,
						mTouchYs);
			}

			return true;
		case MotionEvent.ACTION_CANCEL:
			Logger.d(TAG, "ACTION_CANCEL");
			// A cancel is passed on as an up of every current pointer, and the annotation press is
			// forgotten.
			for (int i = 0; i < cnt; ++i) {
				mTouchIds[i] = e.getPointerId(i);
				mTouchXs[i] = (int) (e.getX(i) + 0.5f);
				mTouchYs[i] = (int) (e.getY(i) + 0.5f);
			}
			if (this.mSmallMapRenderer != null
					&& this.mSmallMapRendererVisiable
					&& this.mSmallMapRendererEnableRespondEvent
					&& this.mSmallViewport.contains(mTouchXs[0], mTouchYs[0])) {
				this.mSmallMapRenderer.onTouchUp(cnt, mTouchIds, mTouchXs, mTouchYs);
			} else if (this.mMapRenderer != null) {
				this.mMapRenderer.onTouchUp(cnt, mTouchIds, mTouchXs, mTouchYs);
			}
			this.mIsPressOnAnnotation = false;
			return true;
		}

		// Pointer downs and ups beyond index 1, and any other action, return false.
		return false;
	}

	// -------------------------------------------------------------
	// Dynamics
	// -------------------------------------------------------------

	@Override
	public void setVisibility(int visibility) {
		// The GL surface receives the same visibility before this view does.
		if (this.mGlSurfaceView != null) {
			this.mGlSurfaceView.setVisibility(visibility);
		}
		super.setVisibility(visibility);
	}

	/**
	 * Hook called from ACTION_UP after a long press, with the world point from screen2World; the
	 * default only logs.
	 */
	public void onLongPressUp(Point position) {
		Logger.i(2, TAG, "Long Press Up: "
				+ position.toString());
	}

	/**
	 * Hook called from onLongPress with the world point of the press.
	 */
	public void onLongPressDown(Point position) {
		Logger.i(2, TAG, "Long Press Down: "
				+ position.toString());
	}

	/**
	 * Hook called after onTouchDoubleClicked, with the world point of the double tap.
	 */
	public void onDoubleClick(Point position) {
		Logger.i(2, TAG, "Double Click: "
				+ position.toString());
	}

	/**
	 * 单击事件回调方法
	 * 
	 * @param position
	 *            屏幕点对应的地理位置
	 * @param clickOnSpace
	 *            是否点在了地图空白处
	 */
	public void onSingleClick(Point position, boolean clickOnSpace) {
		Logger.d(2, TAG, "Single Click: "
				+ position.toString() + "; Space: " + clickOnSpace);
	}

	/**
	 * NDS单击事件回调方法
	 * 
	 * @param position
	 *            屏幕点对应的NDS坐标
	 * @param clickOnSpace
	 *            是否点在了地图空白处
	 */
	public void onSingleClickNds(NdsPoint position, boolean clickOnSpace) {
	}

	/**
	 * 是否开启刷新机制
	 * 
	 * @param enable
	 */
	protected void enableRefresh(boolean enable) {
		// Only onNeedsDisplay reads this; small-map and visibility redraw requests still go
		// through.
		this.mEnableRefresh = enable;
	}

	/**
	 * 是否开启同时刷新poi的机制
	 * 
	 * @param enable
	 */
	public void enableDrawWithRefreshingPOI(boolean enable) {
		// Read on the GL thread at each frame to choose draw or drawWithRefreshingPOI.
		this.mEnableDrawWithRefreshPOI = enable;
	}
	
	/**
	 * 是否显示内置控件
	 * 
	 * @param bShow
	 */
	public void enableShowBuiltInControl(boolean bShow) {
		// Ignored without built-in controls or when unchanged; otherwise all three controls are
		// hidden or shown together. Hiding uses INVISIBLE, so they keep their layout slots.
		if(this.mUseBuiltInControl && this.mEnableShowBuiltInControl != bShow) {
			this.mEnableShowBuiltInControl = bShow;
			if(!this.mEnableShowBuiltInControl) {
				if (this.zoomView != null) {
					this.zoomView.setVisibility(View.INVISIBLE);
				}
				if (this.compassView != null) {
					this.compassView.setVisibility(View.INVISIBLE);
				}
				if (this.scaleView != null) {
					this.scaleView.setVisibility(View.INVISIBLE);
				}
			} else {
				if (this.zoomView != null) {
					this.zoomView.setVisibility(View.VISIBLE);
				}
				if (this.compassView != null) {
					this.compassView.setVisibility(View.VISIBLE);
				}
				if (this.scaleView != null) {
					this.scaleView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	// UI Control 更新
	public ZoomView getZoomView() {
		return zoomView;
	}

	/**
	 * Only stores the reference: the view is not added as a child here, and onLayout positions it
	 * only when useBuiltInControl was set. The other two setters behave the same.
	 */
	public void setZoomView(ZoomView zoomView) {
		this.zoomView = zoomView;
	}

	public CompassView getCompassView() {
		return compassView;
	}

	public void setCompassView(CompassView compassView) {
		this.compassView = compassView;
	}

	public ScaleView getScaleView() {
		return scaleView;
	}

	public void setScaleView(ScaleView scaleView) {
		this.scaleView = scaleView;
	}

	// -------------------------------------------------------------
	// ScreenShot
	// -------------------------------------------------------------

	private boolean snapshot( GL10 gl , Rect srcRect , Bitmap dstBitmap , IntBuffer pixelsBuffer )  {
		long startTime = 0;
		
		boolean retValue = false;
		
		try {
			// False only when gl is null. Width and height come from the destination bitmap and x,
			// y from srcRect's left and top; true is returned only if the read and the conversion
			// finish without an exception.
			if (gl instanceof GL10) {
				int viewportW = dstBitmap.getWidth();
				int viewportH = dstBitmap.getHeight();
				pixelsBuffer.position(0);
				startTime = System.currentTimeMillis();
				gl.glReadPixels(srcRect.left , srcRect.top , viewportW, viewportH,
						GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelsBuffer);
				Logger.d(TAG, "glReadPixels: " + (System.currentTimeMillis() - startTime) + "(ms)" );
				
				this.convertPixelToBitmap(pixelsBuffer, dstBitmap);
				retValue = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retValue;
	}

	/**
	 * Works in place on the buffer's backing array, so the buffer must be array-backed, as
	 * IntBuffer.wrap makes it.
	 */
	protected void convertPixelToBitmap( IntBuffer pixelsBuffer , Bitmap bitmap) {
		long startTime = 0, endTime = 0;
		
		int viewportW = bitmap.getWidth();
		int viewportH = bitmap.getHeight();
		int viewportLen = viewportW * viewportH;

		// 颜色校正：交换R、B通道
		int colorRemain = viewportLen % 4;
		int colorLoopTimes = 0;
		int alignedLen = viewportLen / 4 * 4;
		int pixels[] = pixelsBuffer.array();
		startTime = endTime = System.currentTimeMillis();
		
		// Each pixel keeps the bytes under 0xFF00FF00 and swaps its lowest byte with its third:
		// 0x11223344 becomes 0x11443322. The masks also drop the sign bits that >> copies in. Four
		// pixels go per pass over the first alignedLen entries.
		for (int i = 0; i < alignedLen; i += 4, colorLoopTimes++) {
			pixels[i + 0] = (pixels[i + 0] & 0xFF00FF00)
					| ((pixels[i + 0] >> 16) & 0x000000FF)
					| ((pixels[i + 0] << 16) & 0x00FF0000);
			pixels[i + 1] = (pixels[i + 1] & 0xFF00FF00)
					| ((pixels[i + 1] >> 16) & 0x000000FF)
					| ((pixels[i + 1] << 16) & 0x00FF0000);
			pixels[i + 2] = (pixels[i + 2] & 0xFF00FF00)
					| ((pixels[i + 2] >> 16) & 0x000000FF)
					| ((pixels[i + 2] << 16) & 0x00FF0000);
			pixels[i + 3] = (pixels[i + 3] & 0xFF00FF00)
					| ((pixels[i + 3] >> 16) & 0x000000FF)
					| ((pixels[i + 3] << 16) & 0x00FF0000);
		}

		// 剩余的像素从末尾向前处理
		int last = viewportLen - 1;
		// The 1 to 3 pixels past alignedLen are done from the end backwards: with viewportLen 10,
		// alignedLen is 8, the remainder is 2, and indices 9 then 8 are converted.
		switch (colorRemain) {
		case 1:
			pixels[last] = (pixels[last] & 0xFF00FF00)
					| ((pixels[last] >> 16) & 0x000000FF)
					| ((pixels[last] << 16) & 0x00FF0000);
			break;
		case 2:
			pixels[last] = (pixels[last] & 0xFF00FF00)
					| ((pixels[last] >> 16) & 0x000000FF)
					| ((pixels[last] << 16) & 0x00FF0000);
			last -= 1;
			pixels[last] = (pixels[last] & 0xFF00FF00)
					| ((pixels[last] >> 16) & 0x000000FF)
					| ((pixels[last] << 16) & 0x00FF0000);
			break;
		case 3:
			pixels[last] = (pixels[last] & 0xFF00FF00)
					| ((pixels[last] >> 16) & 0x000000FF)
					| ((pixels[last] << 16) & 0x00FF0000);
			last -= 1;
			pixels[last] = (pixels[last] & 0xFF00FF00)
					| ((pixels[last] >> 16) & 0x000000FF)
					| ((pixels[last] << 16) & 0x00FF0000);
			last -= 1;
			pixels[last] = (pixels[last] & 0xFF00FF00)
					| ((pixels[last] >> 16) & 0x000000FF)
					| ((pixels[last] << 16) & 0x00FF0000);
			break;
		}
		endTime = System.currentTimeMillis();
		Logger.d(TAG, "Color convert: " + (endTime - startTime)	+ "(ms)" + ", loop times: " + colorLoopTimes);

		// The flip below starts at offset viewportLen - viewportW and uses stride -viewportW, so
		// for a 4x3 image bitmap rows 0, 1 and 2 come from indices 8, 4 and 0.
		startTime = System.currentTimeMillis();
		// 从最后一行开始写入，使图像上下翻转
		bitmap.setPixels(pixelsBuffer.array(), viewportLen - viewportW, -viewportW, 0, 0, viewportW, viewportH);
		endTime = System.currentTimeMillis();
		Logger.d(TAG,	"setPixels: " + (endTime - startTime) + "(ms)");
	}

	/**
	 * The calling thread blocks until the GL thread runs onDrawFrame with mNeedSnapShot set; while
	 * paused, the surface is resumed for that frame and paused again afterwards. Returns
	 * mSnapShotSucc as that frame left it, or false if anything here threw before then.
	 */
	private boolean tryScreenShot(Rect viewRect, Bitmap screenShot) {
		try {
			this.mSnapShot = screenShot;
			this.mSnapViewRect = viewRect;
			this.mSnapShotSucc = false;
			this.mNeedSnapShot = true;
			
			if( this.mIsOnPause ) {
				this.mGlSurfaceView.onResume();
			}
			
			// The frame is requested while holding the monitor, so its notify can only come once
			// this thread waits.
			synchronized( this.mSnapShot ) {
				this.mGlSurfaceView.requestRender();
				this.mSnapShot.wait();
			}

			if( this.mIsOnPause ) {
				this.mGlSurfaceView.onPause();
			}
			
			this.mNeedSnapShot = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.mSnapShotSucc;
	}

	private Bitmap screenShot(Rect viewRect) {
		if (this.mGlSurfaceView == null || this.mMapRenderer == null
				|| viewRect == null) {
			Logger.d(2, TAG,
					"[screenShot] -> GLSurfaceVIew , MapRenderer, or viewRect is null");
			return null;
		}

		long startTime = System.currentTimeMillis();
		Bitmap screenShot = null;

		try {
			int viewportW = viewRect.width();
			int viewportH = viewRect.height();

			Rect mapRectOnScreen = mMapRenderer.getViewport();

			// Flips viewRect vertically against the viewport height, since glReadPixels counts
			// rows from the bottom: with a height of 800, top 100 and bottom 300 become 500 and
			// 700.
			Rect snapViewRect = new Rect(viewRect.left,
					mapRectOnScreen.height() - viewRect.bottom, viewRect.right,
					mapRectOnScreen.height() - viewRect.top);

			// The cached bitmap is reused while still reachable and of the same size; otherwise a
			// new ARGB_8888 bitmap replaces it. The caller receives this cached bitmap, so the
			// next shot of the same size writes into it again.
			if (this.mSnapBitmapReference == null || this.mSnapBitmapReference.get() == null) {
				startTime = System.currentTimeMillis();
				this.mSnapBitmapReference = new SoftReference<Bitmap>(
					Bitmap.createBitmap( viewportW, viewportH, Bitmap.Config.ARGB_8888 ));
				Logger.d(TAG, "Create Bitmap: "
						+ (System.currentTimeMillis() - startTime) + "(ms)");
			}
			screenShot = this.mSnapBitmapReference.get();
			
			if (screenShot.getWidth() != viewportW || screenShot.getHeight() != viewportH) {
				screenShot = Bitmap.createBitmap(viewportW, viewportH, Bitmap.Config.ARGB_8888);
				this.mSnapBitmapReference = new SoftReference<Bitmap>(screenShot);
			}

			// The buffer only grows; the limit then exposes exactly width times height ints for
			// this shot.
			if (this.mPixelsBuffer == null || this.mPixelsBuffer.capacity() < viewportW * viewportH) {
				startTime = System.currentTimeMillis();
				this.mPixelsBuffer = IntBuffer.wrap(new int[viewportW * viewportH]);
				Logger.d(TAG, "Allocate Buffer: "
						+ (System.currentTimeMillis() - startTime) + "(ms)");
			}
			
			this.mPixelsBuffer.clear();
			this.mPixelsBuffer.limit(viewportW * viewportH);

			if (this.tryScreenShot(snapViewRect, screenShot)) {
				return screenShot;
			} else {
				Logger.w(TAG, "[screenShot] -> Error on shotting the screen!");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.d(TAG, "[screenShot] " + (System.currentTimeMillis() - startTime)
				+ "(ms)");
		// Reached only after an exception above, which is a failed shot.
		return null;
	}

	/**
	 * 地图截图
	 * 
	 * @return
	 */
	public Bitmap screenShot() {
		// Captures the whole main viewport; null before a renderer exists or after cleanup.
		if (this.mMapRenderer != null) {
			return this.screenShot(this.mMapRenderer.getViewport());
		} else {
			Logger.d(2, TAG,
					"[screenShot] -> MapRenderer is null");
		}
		return null;
	}

}
