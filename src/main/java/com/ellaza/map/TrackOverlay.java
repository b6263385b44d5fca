/*
 * Wraps a native layer that draws a track loaded from a file path, with an adjustable outline
 * colour and line width. The public constructor creates the native object from the path and marks
 * it created. Each accessor checks the inherited mHandle and makes its native call under
 * NativeEnv.SyncObject only when the handle is nonzero. With a zero handle, setters only log an
 * error, and getters log and return 0 or 0.0f.
 */
package com.ellaza.map;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

/**
 * 地图轨迹图层
 */
public class TrackOverlay extends Overlay {
	private static final String TAG = "[TrackOverlay]";
	
	/**
	 * 由底层创建轨迹图层
	 * @param trackPath 轨迹线源文件的路径
	 */
	private static native long nativeCreate(String trackPath);
	
	/**
	 * 设置轨迹线的轮廓颜色
	 * @param color Type:uint_32 轨迹线的轮廓颜色
	 */
	private static native void nativeSetOutlineColor(long handle, int color);
	
	/**
	 * 获取轨迹线的轮廓颜色
	 * @return 轨迹线的轮廓颜色
	 */
	private static native int nativeGetOutlineColor(long handle);
	
	/**
	 * 设置轨迹线的宽度
	 * @param width 轨迹线的宽度
	 */
	private static native void nativeSetWidth(long handle, float width);
	
	/**
	 * 获取轨迹线的宽度
	 * @return 轨迹线的宽度
	 */
	private static native float nativeGetWidth(long handle);
	
	/**
	 * Wraps an existing handle and, unlike the public constructor, leaves mCreated false.
	 */
	private TrackOverlay(long handle) {
		super(handle);
	}
	
	public TrackOverlay(String trackPath) {
		// The native address returned for the path becomes the handle; if it is 0, every accessor
		// below only logs an error.
		super(nativeCreate(trackPath));
		mCreated = true;
	}
	
	/**
	 * 设置轨迹线的轮廓颜色
	 * @param color Type:uint_32 轨迹线的轮廓颜色
	 */
	public void setOutlineColor(int color) {
		Logger.i(2,TAG, "[setOutlineColor] -> color = " + color);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetOutlineColor(mHandle, color);
			}
		}
		else {
			Logger.e(TAG, "[setOutlineColor] Native Object is NULL");
		}
	}
	
	/**
	 * 获取轨迹线的轮廓颜色
	 * @return 轨迹线的轮廓颜色
	 */
	public int getOutlineColor() {
		int ret = 0;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				ret = nativeGetOutlineColor(mHandle);
			}
		}
		else {
			Logger.e(TAG, "[getOutlineColor] Native Object is NULL");
		}
		Logger.i(2,TAG, "[getOutlineColor] -> color = " + ret);
		return ret;
	}
	
	/**
	 * 设置轨迹线的宽度
	 * @param width 轨迹线的宽度
	 */
	public void setWidth(float width) {
		Logger.i(2,TAG, "[setWidth] -> width = " + width);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetWidth(mHandle, width);
			}
		}
		else {
			Logger.e(TAG, "[setWidth] Native Object is NULL");
		}
	}
	
	/**
	 * 获取轨迹线的宽度
	 * @return 轨迹线的宽度
	 */
	public float getWidth() {
		float ret = 0.0f;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				ret = nativeGetWidth(mHandle);
			}
		}
		else {
			Logger.e(TAG, "[getWidth] Native Object is NULL");
		}
		// Logged after the branch, so the fallback value is recorded too.
		Logger.i(2,TAG, "[getWidth] -> width = " + ret);
		return ret;
	}
}
