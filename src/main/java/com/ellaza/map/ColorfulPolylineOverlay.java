/*
 * Builds a native polyline whose segments take their colors from a palette, starting from either
 * Point or NdsPoint arrays. The two create helpers split the points into parallel x and y arrays.
 * They pass those, the ColorSpecifyParam fields and an isNds flag to one native constructor. The
 * handle goes to the PolylineOverlay constructor, and the instance is marked as created. After
 * construction, only the palette can be replaced or read back, under NativeEnv.SyncObject.
 */
package com.ellaza.map;

import android.graphics.Point;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NdsPoint;

public class ColorfulPolylineOverlay extends PolylineOverlay {
	private static final String TAG = "[ColorfulPolylineOverlay]";
	
	private native static long nativeCreate(int[] xs, int[] ys,
			byte[] colorIndices, int[] palette,
			int mergeMode, boolean closed, boolean isNds);
	private native static void nativeSetPallette(long handle, int[] pallette);
	private native static int[] nativeGetPallette(long handle);
	
	/**
	 * The helpers are static because they run inside super(...), before the instance exists. A
	 * null points array, null element or null colorSpecifyParam throws NullPointerException here.
	 */
	private static long create(Point[] points, ColorSpecifyParam colorSpecifyParam, boolean closed){
		int length = points.length;
		int[] xs = new int[length];
		int[] ys = new int[length];
		for(int i = 0; i < length; i++){
			xs[i] = points[i].x;
			ys[i] = points[i].y;
		}
		// Index array, palette and merge mode are passed with no length check against the point
		// count here.
		return nativeCreate(xs, ys, colorSpecifyParam.segColorIndices, colorSpecifyParam.pallette,
				colorSpecifyParam.mergeMode, closed, false);
	}
	
	private static long create(NdsPoint[] points, ColorSpecifyParam colorSpecifyParam, boolean closed){
		int length = points.length;
		int[] xs = new int[length];
		int[] ys = new int[length];
		for(int i = 0; i < length; i++){
			xs[i] = points[i].x;
			ys[i] = points[i].y;
		}
		// Same call as the Point helper except isNds is true.
		return nativeCreate(xs, ys, colorSpecifyParam.segColorIndices, colorSpecifyParam.pallette,
				colorSpecifyParam.mergeMode, closed, true);
	}
	
	/**
	 * 创建可设置颜色的线段，每个线段的颜色由 ColorSpecifyParam 中的
	 * segColorIndices 指定其在 pallette 中的索引.
	 * @param points 线段点集(屏幕坐标)
	 * @param colorSpecifyParam 颜色设置参数
	 * @param closed 是否闭合
	 */
	public ColorfulPolylineOverlay(Point[] points,
			ColorSpecifyParam colorSpecifyParam, boolean closed) {
		super(create(points, colorSpecifyParam, closed));
		mCreated = true;
	}
	
	/**
	 * 创建可设置颜色的线段，每个线段的颜色由 ColorSpecifyParam 中的
	 * segColorIndices 指定其在 pallette 中的索引.
	 * @param points 线段点集(nds坐标)
	 * @param colorSpecifyParam 颜色设置参数
	 * @param closed 是否闭合
	 */
	public ColorfulPolylineOverlay(NdsPoint[] points,
			ColorSpecifyParam colorSpecifyParam, boolean closed) {
		super(create(points, colorSpecifyParam, closed));
		mCreated = true;
	}
	
	/**
	 * 设置对象Pallette
	 * @param pallette
	 * 			调色板
	 */
	public void setPallette(int[] pallette){
		// pallette.length is read for the log before the handle check, so a null palette throws
		// even on an invalid handle.
		Logger.i(2, TAG, "[setPallette] -> pallette size is "+pallette.length);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetPallette(mHandle, pallette);
			}
		} else {
			Logger.e(TAG,"[setPallette] Native Object is NULL");
		}
	}
	
	/**
	 * 获取对象Pallette
	 * @return 调色板; 对象无效时为null
	 */
	public int[] getPallette(){
		int[] pallette = null;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				pallette = nativeGetPallette(mHandle);
			}
		} else {
			Logger.e(TAG,"[getPallette] Native Object is NULL");
		}
		// Guards the log against a null palette, which the invalid-handle path produces and a null
		// native result would too.
		Logger.i(2, TAG, "[getPallette] -> pallette size is "+(pallette != null ? pallette.length : 0));
		return pallette;
	}
}
