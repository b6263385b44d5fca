/*
 * Builds a polygon overlay from an array of screen points or NDS points and exposes its
 * area/border style, border color, border width and border stroke style. Both public constructors
 * flatten the points into parallel x and y arrays and create the native object. They place it on
 * Layer.aboveBase through the inherited setLayer and only then mark it owned, so Overlay.finalize
 * destroys it. Getters and setters follow the base pattern: with a zero handle they log and skip,
 * otherwise they call native code under NativeEnv.SyncObject.
 */
package com.ellaza.map;

import android.graphics.Point;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NdsPoint;

/**
 * 多边形覆盖物类。
 * @remarks 
 * 继承自 Overlay 类。
 */
public class PolygonOverlay extends Overlay {
	private static final String TAG = "[PolygonOverlay]";
	
	/**
	 * 多边形样式枚举。
	 */	
	public class Style {
		/**
		 * 只有区域。
		 */
		public static final int areaOnly = 1;
		
		/**
		 * 只有边界线。
		 */		
		public static final int borderOnly 	= 2;
		
		/**
		 * 有区域有边界。
		 */		
		public static final int both = 3;
	}
	
	/**
	 * 返回多边形覆盖物的引用句柄。
	 * @param xs - 指定多边形X坐标点数组。
	 * @param ys - 指定多边形Y坐标点数组。
	 * @param isMapFrame - 如果该参数为 <i>true</i> 表示坐标系为NDS，否则为屏幕坐标系。
	 */	
	private static native long nativeCreate(int[] xs, int[] ys, boolean isMapFrame);
	private static native void nativeSetStyle(long handle, int style);
	private static native int nativeGetStyle(long handle);
	private static native void nativeSetBorderColor(long handle, int color);
	private static native int nativeGetBorderColor(long handle);
	private static native void nativeSetBorderWidth(long handle, float widthInPixel);
	private static native float nativeGetBorderWidth(long handle);
	private static native void nativeSetBorderStyle(long handle, int style);
	private static native int nativeGetBorderStyle(long handle);
	
	/**
	 * Copies the points into parallel arrays in order; for example, (10,20),(30,40) gives xs
	 * {10,30} and ys {20,40}. A null array or element throws NullPointerException before any
	 * native call. isMapFrame false marks the values as screen coordinates.
	 */
	private static long create(Point[] points) {
		int[] xs = new int[points.length];
		int[] ys = new int[points.length];
		for (int i = 0; i < points.length; i++) {
			xs[i] = points[i].x;
			ys[i] = points[i].y;
		}
		return nativeCreate(xs, ys, false);
	}
	
	/**
	 * Does the same flattening, but with isMapFrame true so the native side reads the values as
	 * NDS coordinates.
	 */
	private static long create(NdsPoint[] points) {
		int[] xs = new int[points.length];
		int[] ys = new int[points.length];
		for (int i = 0; i < points.length; i++) {
			xs[i] = points[i].x;
			ys[i] = points[i].y;
		}
		return nativeCreate(xs, ys, true);
	}	

	/**
	 * Wraps a handle without ownership; mCreated stays false, so finalize leaves the native object
	 * alive.
	 */
	private PolygonOverlay(long handle) {
		super(handle);
	}
	
	/**
	 * 根据指定的多边形屏幕坐标,创建一个多边形覆盖物。
	 * @param points - 指定多边形屏幕坐标点数组。
	 */
	public PolygonOverlay(Point[] points) {
		super(create(points));
		// Runs after super so setLayer sees the new handle; if creation returned 0, setLayer only
		// logs an error. mCreated is set last.
		setLayer(Layer.aboveBase);
		mCreated = true;
	}

	/**
	 * 根据指定的多边形NDS坐标,创建一个多边形覆盖物。
	 * @param points - 指定多边形NDS坐标点数组。
	 */ 	
	public PolygonOverlay(NdsPoint[] points) {
		super(create(points));
		setLayer(Layer.aboveBase);
		mCreated = true;
	}
	
	/**
	 * 设置多边形覆盖物样式。
	 * @param style - 样式标志。
	 */ 
	public void setStyle(int style) {
		Logger.i(2, TAG, "[setStyle] -> style = " + style);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetStyle(mHandle, style);
			}
		} else {
			Logger.e(TAG, "[setStyle] Native Object is NULL");
		}
	}

	/**
	 * 获取多边形覆盖物样式。
	 * @return 返回样式标志。
	 */ 	
	public int getStyle() {
		// The getters start from 0, so a zero handle returns 0 and logs it as the result.
		int style = 0;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				style = nativeGetStyle(mHandle);
			}
		} else {
			Logger.e(TAG, "[getStyle] Native Object is NULL");
		}
		Logger.i(2, TAG, "[getStyle] -> style = " + style);
		return style;
	}

	/**
	 * 设置多边形边界色。
	 * @param color - 边界颜色。
	 * @see Color
	 */ 	
	public void setBorderColor(int color) {
		// The color goes to native code unchanged; its format is the one getBorderColor returns.
		Logger.i(2, TAG, "[setBorderColor] -> color = " + color);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetBorderColor(mHandle, color);
			}
		} else {
			Logger.e(TAG, "[setBorderColor] Native Object is NULL");
		}
	}

	/**
	 * 获取多边形边界色。
	 * @return 返回边界颜色值。
	 * @see Color
	 */ 
	public int getBorderColor() {
		int color = 0;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				color = nativeGetBorderColor(mHandle);
			}
		} else {
			Logger.e(TAG, "[getBorderColor] Native Object is NULL");
		}
		Logger.i(2, TAG, "[getBorderColor] -> color = " + color);
		return color;
	}

	/**
	 * 设置多边形边界宽度。
	 * @param widthInPixel - 边界宽度，单位像素。
	 */ 
	public void setBorderWidth(float widthInPixel) {
		// The width is in pixels and is forwarded as given, with no range check on the Java side.
		Logger.i(2, TAG, "[setBorderWidth] -> widthInPixel = " + widthInPixel);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetBorderWidth(mHandle, widthInPixel);
			}
		} else {
			Logger.e(TAG, "[setBorderWidth] Native Object is NULL");
		}
	}
	
	/**
	 * 获取多边形边界宽度。
	 * @return 返回边界宽度，单位像素。
	 */ 
	public float getBorderWidth() {
		float widthInPixel = 0;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				widthInPixel = nativeGetBorderWidth(mHandle);
			}
		} else {
			Logger.e(TAG, "[getBorderWidth] Native Object is NULL");
		}
		Logger.i(2, TAG, "[getBorderWidth] -> widthInPixel = " + widthInPixel);
		return widthInPixel;
	}

	/** 
	 * 设置多边形边界样式。
	 * @param style - 样式标志。
	 * @see Overlay.StrokeStyle
	 */ 
	public void setBorderStyle(int style) {
		// Takes the same Overlay.StrokeStyle constants that PolylineOverlay uses for its lines.
		Logger.i(2, TAG, "[setBorderStyle] -> style = " + style);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetBorderStyle(mHandle, style);
			}
		} else {
			Logger.e(TAG, "[setBorderStyle] Native Object is NULL");
		}
	}
	
	/**
	 * 获取多边形边界样式。
	 * @return 返回样式标志。
	 * @see Overlay.StrokeStyle
	 */ 
	public int getBorderStyle() {
		int style = 0;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				style = nativeGetBorderStyle(mHandle);
			}
		} else {
			Logger.e(TAG, "[getBorderStyle] Native Object is NULL");
		}
		Logger.i(2, TAG, "[getBorderStyle] -> style = " + style);
		return style;
	}
}
