/*
 * Builds a polyline overlay from screen points, NDS points, or an existing native object handle,
 * and exposes its stroke style, outline color and width. The point constructors flatten the
 * coordinates into parallel int arrays and forward hasSegmentInfo together with a flag that marks
 * screen or NDS coordinates. The handle constructor forwards its flag to
 * nativeCreateWithSegmentInfo. All three public constructors then place the overlay on
 * Layer.aboveBase and set mCreated, so Overlay.finalize destroys the returned native object.
 */
package com.ellaza.map;

import android.graphics.Point;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NdsPoint;

/**
 * 折线覆盖物类。
 * @remarks 
 * 继承自 Overlay 类。
 */
public class PolylineOverlay extends Overlay {
	private static final String TAG = "[PolylineOverlay]";
	
	/**
	 * hasSegmentInfo comes from the caller; isMapFrame is fixed by whichever create overload calls
	 * this.
	 */
	private static native long nativeCreate(int[] xs, int[] ys, boolean hasSegmentInfo, boolean isMapFrame);
	
	private static native long nativeCreateWithSegmentInfo(long objHandle, boolean hasSegmentInfo);
	
	/**
	 * Copies the points in order; for example, (5,7),(9,2) becomes xs {5,9} and ys {7,2}. A null
	 * array or element throws before the native call.
	 */
	private static long create(Point[] points, boolean hasSegmentInfo) {
		int[] xs = new int[points.length];
		int[] ys = new int[points.length];
		for (int i = 0; i < points.length; i++) {
			xs[i] = points[i].x;
			ys[i] = points[i].y;
		}
		return nativeCreate(xs, ys, hasSegmentInfo, false);		
	}
	
	/**
	 * Matches the screen overload except that it passes isMapFrame true.
	 */
	private static long create(NdsPoint[] points, boolean hasSegmentInfo) {
		int[] xs = new int[points.length];
		int[] ys = new int[points.length];
		for (int i = 0; i < points.length; i++) {
			xs[i] = points[i].x;
			ys[i] = points[i].y;
		}
		return nativeCreate(xs, ys, hasSegmentInfo, true);		
	}
	
	/**
	 * makeTransparent is passed as the native hasSegmentInfo argument, and objHandle is passed
	 * unchanged.
	 */
	private static long create(long objHandle, boolean makeTransparent){
		return nativeCreateWithSegmentInfo(objHandle, makeTransparent);
	}
	
	private static native void nativeSetStrokeStyle(long handle, int style);
	private static native int nativeGetStrokeStyle(long handle);
	private static native void nativeSetOutlineColor(long handle, int color);
	private static native int nativeGetOutlineColor(long handle);
	private static native void nativeSetWidth(long handle, float widthInPixel);
	private static native float nativeGetWidth(long handle);
	
	/**
	 * Protected so subclasses can wrap a handle they obtained; mCreated stays false unless the
	 * subclass sets it.
	 */
	protected PolylineOverlay(long handle) {
		super(handle);
	}
	
	/**
	 * <i>构造函数</i>。
	 * @param points- 指定折线屏幕坐标点数组。
	 * @param hasSegmentInfo- 如果该参数为 <i>true</i> 表示仅根据坐标点生成线段信息，否则为按照普通折线渲染。
	 */ 
	public PolylineOverlay(Point[] points, boolean hasSegmentInfo) {
		super(create(points, hasSegmentInfo));
		// Runs after super so setLayer sees the new handle; mCreated is set only after the layer
		// call.
		setLayer(Layer.aboveBase);
		mCreated = true;
	}
	
	/**
	 * <i>构造函数</i>。
	 * @param points- 指定折线NDS坐标点数组。
	 * @param hasSegmentInfo- 如果该参数为 <i>true</i> 表示仅根据坐标点生成线段信息，否则为按照普通折线渲染。
	 */ 	
	public PolylineOverlay(NdsPoint[] points, boolean hasSegmentInfo) {
		super(create(points, hasSegmentInfo));
		setLayer(Layer.aboveBase);
		mCreated = true;
	}
	
	/**
	 * <i>构造函数</i>。
	 * @param objHandle - 指定原型对象句柄。
	 * @param makeTransparent - 传给原生创建函数的标志。
	 */ 	
	public PolylineOverlay(long objHandle, boolean makeTransparent){
		// Setting mCreated later means finalize destroys whatever handle
		// nativeCreateWithSegmentInfo returned.
		super(create(objHandle,makeTransparent));
		setLayer(Layer.aboveBase);
		mCreated = true;
	}

	/**
	 * 设置线段样式。
	 * @param style- 线段样式标志。
	 * @see StrokeStyle
	 */ 
	public void setStrokeStyle(int style) {
		Logger.i(2, TAG, "[setStrokeStyle] -> style = " + style);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetStrokeStyle(mHandle, style);
			}
		} else {
			Logger.e(TAG, "[setStrokeStyle] Native Object is NULL");
		}
	}
	
	/**
	 * 获取线段样式。
	 * @return 返回线段样式值。
	 * @see StrokeStyle
	 */ 
	public int getStrokeStyle() {
		// A zero handle returns 0, the value of StrokeStyle.solid, and logs it like a real result.
		int style = 0;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				style = nativeGetStrokeStyle(mHandle);
			}
		} else {
			Logger.e(TAG, "[getStrokeStyle] Native Object is NULL");
		}
		Logger.i(2, TAG, "[getStrokeStyle] -> style = " + style);
		return style;
	}
	
	/**
	 * 设置带边框风格轨线的轮廓颜色。
	 * @param color- 边框颜色。
	 * @see Color
	 */ 	
	public void setOutlineColor(int color) {
		// The outline color applies to strokes that draw a border around the line.
		Logger.i(2, TAG, "[setOutlineColor] -> color = " + color);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetOutlineColor(mHandle, color);
			}
		} else {
			Logger.e(TAG, "[setOutlineColor] Native Object is NULL");
		}
	}
	
	/**
	 * 获取带边框风格轨线的轮廓颜色值。
	 * @return 返回颜色值。
	 * @see Color
	 */ 	
	public int getOutlineColor() {
		int color = 0;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				color = nativeGetOutlineColor(mHandle);
			}
		} else {
			Logger.e(TAG, "[getOutlineColor] Native Object is NULL");
		}
		Logger.i(2, TAG, "[getOutlineColor] -> color = " + color);
		return color;
	}
	
	/**
	 * 设置轨迹线段宽度。
	 * @param widthInPixel- 线段宽度，单位像素。
	 */ 	
	public void setWidth(float widthInPixel) {
		Logger.i(2, TAG, "[setWidth] -> width = " + widthInPixel);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetWidth(mHandle, widthInPixel);
			}
		} else {
			Logger.e(TAG, "[setWidth] Native Object is NULL");
		}
	}
	
	/**
	 * 获取轨迹线段宽度。
	 * @return 返回线段宽度，单位像素。
	 */ 	
	public float getWidth() {
		// The width is in pixels; 0 is returned when the handle is zero.
		float width = 0;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				width = nativeGetWidth(mHandle);
			}
		} else {
			Logger.e(TAG, "[getWidth] Native Object is NULL");
		}
		Logger.i(2, TAG, "[getWidth] -> width = " + width);
		return width;
	}
	
}
