/*
 * Base for native map elements whose appearance is chosen by a named style class. mHandle holds
 * the native address, or 0 when there is none. Each method makes its native call under
 * NativeEnv.SyncObject only when the handle is nonzero, and otherwise logs an error and returns
 * false or null.
 */
package com.ellaza.map;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

/**
 * 利用样式表设置地图元素的样式集合
 */
public abstract class StylizedObject {
	/**
	 * volatile, so a write on one thread is seen by reads on others without taking
	 * NativeEnv.SyncObject; the same holds for mHandle, which every method here reads outside the
	 * lock.
	 */
	protected volatile boolean mCreated = false;
	/**
	 * 本地对象地址
	 */
	protected volatile long mHandle = 0;
	
	private static final String TAG = "[StylizedObject]";
	
	/**
	 * 当前地图元素使用指定的样式
	 * @param styleClass 需要使用的样式名称
	 * @return true为设置成功, false为设置失败
	 */
	private static native boolean nativeSetStyleClass(long handle, String styleClass);
		
	/**
	 * 获取当前地图元素使用的样式名称
	 * @return 当前地图元素使用的样式名称
	 */
	private static native String nativeGetStyleClass(long handle);
	
	/**
	 * 设置当前地图元素使用指定的样式
	 * @param styleClass 需要使用的样式名称
	 * @return true为设置成功, false为设置失败
	 */
	
	public boolean setStyleClass(String styleClass) {
		boolean ret = false;
		if (mHandle != 0) {
			Logger.i(2,TAG, "[setStyleClass] -> styleClass = " + styleClass);
			synchronized (NativeEnv.SyncObject) {
				ret = nativeSetStyleClass(mHandle, styleClass);
			}
		}
		else {
			Logger.e(TAG, "[setStyleClass] -> Native object is NULL!");
		}
		return ret;
	}
	
	/**
	 * 恢复成默认的DEFAULT样式展示
	 * @return true设置成功  false设置失败
	 */
	public boolean setDefaultStyleClass() {
		boolean ret = false;
		if (mHandle != 0) {
			Logger.i(2,TAG, "[setDefaultStyleClass] -> styleClass = " + "DEFAULT");
			synchronized (NativeEnv.SyncObject) {
				// Same native call as setStyleClass, with the fixed name "DEFAULT".
				ret = nativeSetStyleClass(mHandle, "DEFAULT");
			}
		}
		else {
			Logger.e(TAG, "[setDefaultStyleClass] -> Native object is NULL!");
		}
		return ret;
	}
	
	/**
	 * 获取当前地图元素使用的样式名称
	 * @return 当前地图元素使用的样式名称
	 */
	
	public String getStyleClass() {
		String ret = null;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				ret = nativeGetStyleClass(mHandle);
			}
			Logger.i(2,TAG, "[getStyleClass] -> styleClass = " + ret);
		}
		else {
			Logger.e(TAG, "[getStyleClass] -> Native object is NULL!");
		}
		return ret;
	}
}
