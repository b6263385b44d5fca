/*
 * Serves as the base for map overlays whose state lives in a native object reached through the
 * inherited handle mHandle. Each public accessor checks for a nonzero handle and then calls its
 * native counterpart while holding NativeEnv.SyncObject, so native calls run one at a time. With a
 * zero handle it logs and returns 0 or null. Subclasses pass a handle from their own native create
 * call to the package-private constructor, then set mCreated to true so that finalize releases the
 * native object.
 */
package com.ellaza.map;

import android.graphics.Point;
import android.graphics.Rect;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NdsPoint;
import com.ellaza.mapdal.NdsRect;

/**
 * 覆盖物基类。所有覆盖物类从此类派生。
 */
public abstract class Overlay extends Mark {
	private static final String TAG = "[Overlay]";
	
	/**
	 * 图层枚举类 Layer。
	 */
	public class Layer {
		/**
		 * Layer values used by setLayer and getLayer; the polygon and polyline constructors place
		 * new overlays on aboveBase.
		 */
		public static final int aboveBase = 0;
		public static final int abovePoi = 2;
		public static final int aboveBuilding = 3;
		public static final int aboveAnnotation = 4;
	}
	
	/**
	 * 点线样式枚举类。
	 * @see PolylineOverlay
	 */
	public class StrokeStyle {
		/**
		 * 不透明实线。
		 */
		public static final int solid 		= 0;
		
		/**
		 * 不透明实线，线段端点平切。
		 */
		public static final int solidWithButt 	= 1;
		
		/**
		 * 10像素黑白相间线。一黑9白，一个循环10像素。
		 */
		public static final int l10 			= 2;
		
		/**
		 * 63像素黑白相间线。一黑62白，一个循环63像素。
		 */
		public static final int l63         	= 3;
		
		/**
		 * 火车轨道样。
		 */
		public static final int railway         = 4;
		
		/**
		 * 隧道样。
		 */
		public static final int tunnel          = 5;
		
		/**
		 * 导航轨迹。
		 */
		public static final int route           = 6;
		
		/**
		 * 31像素黑白相间线。一黑30白，一个循环31像素。
		 */
		public static final int l31           	= 7;
		
		/**
		 * 未知样式。
		 */
		public static final int unknown   	= 8;
	}
	
	/**
	 * Every native entry point takes the overlay handle first; for nativeHitTest and
	 * nativeGetBoundingBox, isMapFrame false means screen coordinates and true means NDS
	 * coordinates.
	 */
	private static native void nativeDestroy(long handle);
	private static native void nativeSetColor(long handle, int color);
	private static native int nativeGetColor(long handle);
	private static native int nativeGetLayer(long handle);
	private static native void nativeSetLayer(long handle, int layer);
	private static native int nativeGetIndex(long handle);
	private static native int nativeHitTest(long handle, int x, int y, Object grabbedPoint, boolean isMapFrame);
	private static native void nativeSetSelected(long handle, boolean isSelected);
	private static native Object nativeGetBoundingBox(long handle, boolean isMapFrame);
	
	/**
	 * Gives classes in this package the raw handle without a check; it reads 0 after finalize has
	 * run.
	 */
	long getOverlay() {
		return mHandle;
	}
	
	/**
	 * Wraps a handle without owning it: mCreated is false, so finalize will not destroy it unless
	 * a subclass constructor sets mCreated after this returns.
	 */
	Overlay(long handle) {
		mHandle = handle;
		mCreated = false;
	}
	
	/**
	 * 设置覆盖物颜色。
	 * @param color - 颜色值。
	 */
	public void setColor(int color) {
		if (mHandle != 0) {
			Logger.i(2, TAG, "[setColor] -> color = "+color);
			synchronized (NativeEnv.SyncObject) {
				nativeSetColor(mHandle, color);
			}
		} else {
			Logger.e(TAG, "[setColor] -> Native Object is null!");
		}
	}
	
	/**
	 * 获得覆盖物颜色。
	 * @return 返回颜色值。
	 */
	public int getColor() {
		if (mHandle != 0) {
			int color = 0;
			synchronized (NativeEnv.SyncObject) {
				color = nativeGetColor(mHandle);
			}		
			Logger.i(2, TAG, "[getColor] -> color = " + color);
			return color;
		}
		// A zero handle yields 0, which callers cannot tell apart from a real color of 0.
		Logger.e(TAG, "[getColor] -> Native Object is null!");
		return 0;
	}
	
	/**
	 * 获得覆盖物所在的图层。
	 * @return 返回图层值。
	 * @see Overlay.Layer
	 */
	public int getLayer() {
		if (mHandle != 0) {
			int layer = 0;
			synchronized (NativeEnv.SyncObject) {
				layer = nativeGetLayer(mHandle);
			}		
			Logger.i(2, TAG, "[getLayer] -> layer = " + layer);
			return layer;
		}
		Logger.e(TAG, "[getLayer] -> Native Object is null!");
		return 0;
	}
	
	/**
	 * 设置覆盖物图层。
	 * @param layer - 图层值。
	 */
	public void setLayer(int layer) {
		if (mHandle != 0) {
			Logger.i(2, TAG, "[setLayer] -> layer = "+layer);
			synchronized (NativeEnv.SyncObject) {
				nativeSetLayer(mHandle, layer);
			}
		} else {
			Logger.e(TAG, "[setLayer] -> Native Object is null!");
		}		
	}
	
	/**
	 * 获取覆盖物索引。
	 * @return 返回覆盖物索引。
	 */
	public int getIndex() {
		if (mHandle != 0) {
			int index = 0;
			synchronized (NativeEnv.SyncObject) {
				index = nativeGetIndex(mHandle);
			}
			Logger.i(2, TAG, "[getIndex] -> index = " + index);
			return index;
		}
		Logger.e(TAG, "[getIndex] -> Native Object is null!");		
		return 0;
	}

	/**
	 * 判断覆盖物是否与指定的屏幕点触碰。
	 * @param clickPoint - 指定需要判断的点。
	 * @param grabbedPoint - 返回被触碰的覆盖物中的点。
	 * @return 返回触碰测试结果。
	 */
	public int hitTest(Point clickPoint, Point grabbedPoint) {
		// clickPoint and grabbedPoint must be non-null because both are dereferenced for the log
		// line. grabbedPoint goes to native code as a plain Object and receives the touched point
		// in screen coordinates.
		if (mHandle != 0) {
			Logger.i(2, TAG, "[hitTest] -> clickPoint is " + clickPoint.toString() + ", grabbedPoint is " + grabbedPoint.toString());
			synchronized (NativeEnv.SyncObject) {
				return nativeHitTest(mHandle, clickPoint.x, clickPoint.y, grabbedPoint, false);
			}
		}
		Logger.e(TAG, "[hitTest] -> Native Object is null!");
		return 0;
	}
	
	/**
	 * 判断覆盖物是否与指定的点触碰，被触碰的点以NDS坐标返回。
	 * @param clickPoint - 指定需要判断的点。
	 * @param grabbedPoint - 返回被触碰的覆盖物中的点。
	 * @return 返回触碰测试结果。
	 */
	public int hitTestNds(Point clickPoint, NdsPoint grabbedPoint) {
		// Differs from hitTest only in passing isMapFrame true, so grabbedPoint receives NDS
		// coordinates.
		if (mHandle != 0) {
			Logger.i(2, TAG, "[hitTestNds] -> clickPoint is " + clickPoint.toString() + ", grabbedPoint is " + grabbedPoint.toString());
			synchronized (NativeEnv.SyncObject) {
				return nativeHitTest(mHandle, clickPoint.x, clickPoint.y, grabbedPoint, true);
			}
		}
		Logger.e(TAG, "[hitTestNds] -> Native Object is null!");
		return 0;
	}
	
	/**
	 * 设置覆盖物的高亮。
	 * @param highlight - 为true表示高亮覆盖物。
	 */	
	public void setSelected(boolean highlight) {
		if (mHandle != 0) {
			Logger.i(2, TAG, "[setSelected] -> selected = " + highlight);
			synchronized (NativeEnv.SyncObject) {
				nativeSetSelected(mHandle, highlight);
			}
		} else {
			Logger.e(TAG, "[setSelected] -> Native Object is NULL!");
		}
	}

	/**
	 * 获取覆盖物的最小边框。
	 * @return 返回覆盖物的最小边框。
	 */
	public Rect getBoundingBox() {
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				// The result is cast and then dereferenced for logging, so the native side must
				// return a non-null Rect here. A zero handle is logged at debug level and yields
				// null.
				Rect box = (Rect) nativeGetBoundingBox(mHandle, false);
				Logger.i(2, TAG, "[getBoundingBox] -> box is "+box.toShortString());
				return box;
			}
		} else {
			Logger.d(TAG, "[getBoundingBox] -> Native Object is null!");
			return null;
		}
	}
	
	/**
	 * 获取覆盖物的最小边框。
	 * @return 返回覆盖物NDS格式的最小边框。
	 */
	public NdsRect getBoundingBoxNds() {
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				// With isMapFrame true, the native side must return an NdsRect for this cast to
				// succeed.
				NdsRect box = (NdsRect) nativeGetBoundingBox(mHandle, true);
				Logger.i(2, TAG, "[getBoundingBoxNds] -> box is "+box.toShortString());
				return box;
			}
		} else {
			Logger.d(TAG, "[getBoundingBoxNds] -> Native Object is null!");
			return null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Only owned handles (mCreated true) are destroyed; borrowed ones are just cleared.
			// Zeroing mHandle sends later accessor calls down the null-handle path and makes a
			// repeat finalize do nothing.
			if (mHandle != 0) {
				if (mCreated) {
					Logger.i(2, TAG, "[finalize] -> handle = "+mHandle);
					synchronized (NativeEnv.SyncObject) {
						nativeDestroy(mHandle);
					}
					mCreated = false;
				}
				mHandle = 0;				
			}
		} finally {
			// Runs in finally, so the superclass finalizer still runs if nativeDestroy throws.
			super.finalize();
		}
	}
}
