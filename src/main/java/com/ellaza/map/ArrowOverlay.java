/*
 * Wraps a native arrow overlay, built either from an ArrowInfo's point data or from an array of
 * Point. The resulting handle goes to the Overlay constructor, and the instance is marked as
 * created. The width accessors check the inherited handle, call native code under
 * NativeEnv.SyncObject, and otherwise log an error.
 */
package com.ellaza.map;

import android.graphics.Point;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.navi.ArrowInfo;

public class ArrowOverlay extends Overlay {
	private static final String TAG = "[ArrowOverlay]";
	
	private native static long nativeCreate(long points, int pointNumber);
	private native static long nativeCreateWithPoints(int[] xs, int[] ys, boolean closed);
	private native static void nativeSetWidth(long handle, float widthInPixel);
	private native static float nativeGetWidth(long handle);

	public ArrowOverlay(ArrowInfo arrowInfo) {
		super(nativeCreate(arrowInfo.getPoints(), arrowInfo.getPointNumber()));
		mCreated = true;
	}
	
	public ArrowOverlay(Point[] points){
		super(create(points, false));
		mCreated = true;
	}
	
	public ArrowOverlay(Point[] points, boolean closed){
		super(create(points, closed));
		mCreated = true;
	}
	
	/**
	 * Splits points into parallel x and y arrays of equal length for the native call; a null
	 * element throws NullPointerException, and an empty array gives two zero-length arrays.
	 */
	private static long create(Point[] points, boolean closed){
		int length = points.length;
		int[] xs = new int[length];
		int[] ys = new int[length];
		for(int i = 0; i < length; i++){
			xs[i] = points[i].x;
			ys[i] = points[i].y;
		}
		return nativeCreateWithPoints(xs, ys, closed);
	}
	
	/**
	 * 设置箭头的宽度
	 * @param widthInPixel
	 * 			箭头宽度
	 */
	public void setWidth(float widthInPixel){
		Logger.i(2, TAG, "[setWidth] -> width = "+widthInPixel);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetWidth(mHandle, widthInPixel);
			}
		} else {
			Logger.e(TAG,"[setWidth] Native Object is NULL");
		}
	}
	
	/**
	 * 获取箭头的宽度
	 * @return
	 * 			箭头宽度
	 */
	public float getWidth(){
		// Stays 0 on an invalid handle, and the value is logged on either path.
		float width = 0;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				width = nativeGetWidth(mHandle);
			}
		} else {
			Logger.e(TAG,"[getWidth] Native Object is NULL");
		}
		Logger.i(2, TAG, "[getWidth] -> width = "+width);
		return width;
	}


}
