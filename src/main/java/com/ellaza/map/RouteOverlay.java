/*
 * Wraps a native route-drawing layer built from a RouteBase and exposes its styling: line width,
 * outline colour, direction arrows with their colour and spacing, traffic colouring, draw style
 * and the colour of the passed part. The public constructor creates the native object from the
 * route's native value and marks it created. Each accessor checks the inherited mHandle and makes
 * its native call only when that handle is nonzero, while holding NativeEnv.SyncObject, the same
 * lock that StylizedObject and TrackOverlay take. With a zero handle, setters only log an error,
 * and getters log and return a fallback: 0, 0.0f, false or DrawStyle.normal.
 */
package com.ellaza.map;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.navi.RouteBase;

/**
 * 地图中的路线图层 <p>
 * RouteOverlay在地图上展示RouteBase中缓存的路线，可以进行路线显示样式设置，如显示的颜色和宽度<p>
 * 支持设置路线随车辆计算动态绘制，即车辆经过部分路线，该部分路线渐渐消失，直至车到终点消失不见
 */
public class RouteOverlay extends Overlay {
	/**
	 * Integer codes passed to setDrawStyle and returned by getDrawStyle; getDrawStyle falls back
	 * to normal when there is no native object.
	 */
	public static class DrawStyle {
		/**
		 * 正常显示路线，不支持路线随车辆逐渐消失
		 */
		public static final int normal = 0;
		/**
		 * 路线逐渐消失的方式
		 */
		public static final int dimPassedRoute = 1;
	}
	
	/**
	 * Prefix for every log line; the public constructor also appends it after the instance's
	 * string form.
	 */
	private static final String TAG = "[RouteOverlay]";
	
	/**
	 * 由底层创建新图层
	 * @param routeBase {@link com.ellaza.navi.RouteBase}
	 */
	private static native long nativeCreate(long routeBase);
	
	/**
	 * 设置路线的显示宽度
	 * @param width 路线显示的宽度，单位为像素
	 */
	private static native void nativeSetWidth(long handle, float width);
	
	/**
	 * 获取路线渲染栈的渲染路线显示宽度
	 * @return 路线显示的宽度，单位为像素
	 */
	private static native float nativeGetWidth(long handle);
	
	/**
	 * 设置路线的轮廓颜色
	 * @param color Type:uint_32 路线的轮廓颜色
	 */
	private static native void nativeSetOutlineColor(long handle, int color);
	
	/**
	 * 获取路线的轮廓颜色
	 * @return 路线的轮廓颜色
	 */
	private static native int nativeGetOutlineColor(long handle);
	
	/**
	 * 设置是否显示路线上的方向箭头
	 * @param enable 是否显示路线上的方向箭头，true为显示，false为不显示
	 */
	private static native void nativeEnableArrow(long handle, boolean enable);
	
	/**
	 * 获取路线方向箭头的显示状态
	 * @return {true:路线上显示方向箭头, false:路线上不显示方向箭头}
	 */
	private static native boolean nativeIsArrowEnabled(long handle);
	
	/**
	 * 设置方向箭头的颜色
	 * @param color Type:uint_32 方向箭头的颜色
	 */
	private static native void nativeSetArrowColor(long handle, int color);
	
	/**
	 * 获取方向箭头的颜色
	 * @return 方向箭头的颜色
	 */
	private static native int nativeGetArrowColor(long handle);
	
	/**
	 * 设置路线上方向箭头之间的间隔系数
	 * @param factor 路线上方向箭头之间的间隔系数
	 */
	private static native void nativeSetArrowIntervalFactor(long handle, float factor);
	
	/**
	 * 获取路线上方向箭头之间的间隔系数
	 * @return float 获取路线上方向箭头之间的间隔系数
	 */
	private static native float nativeGetArrowIntervalFactor(long handle);
	
	/**
	 * 设置是否使用路况颜色作为路线的显示颜色
	 * @param enable 是否使用路况颜色作为路线的显示颜色
	 */
	private static native void nativeEnableTmcColors(long handle, boolean enable);
	
	/**
	 * 获取是否使用路况颜色作为路线的显示颜色
	 * @return boolean 路线是否使用路况颜色作为显示颜色
	 */
	private static native boolean nativeIsTmcColorsEnabled(long handle);
	
	/**
	 * 设置路线的显示模式
	 * @param style 路线的显示模式, 重点预览模式({@link DrawStyle})
	 */
	private static native void nativeSetDrawStyle(long handle, int style);
	
	/**
	 * 获取路线的显示状态
	 * @return 路线的显示模式, 重点预览模式({@link DrawStyle})
	 */
	private static native int nativeGetDrawStyle(long handle);
	
	/**
	 * 设置重点预览状态下经过路线的颜色
	 * @param color 重点预览状态下经过路线的颜色
	 */
	private static native void nativeSetPassedColor(long handle, int color);
	
	/**
	 * 获取重点预览状态下经过路线的颜色
	 * @return 重点预览状态下经过路线的颜色
	 */
	private static native int nativeGetPassedColor(long handle);

	/**
	 * Wraps an existing native handle without setting mCreated, unlike the public constructor.
	 */
	private RouteOverlay(long handle) {
		super(handle);
	}
	
	/**
	 * 由底层路线构造
	 * @param routeBase 对应的路线
	 */
	public RouteOverlay(RouteBase routeBase) {
		// nativeCreate runs before the superclass constructor, so a null routeBase throws before
		// any object exists, and the returned native address becomes the handle.
		super(nativeCreate(routeBase.getRouteBase()));
		// Set only here, after super returns; the handle-only constructor leaves it false.
		mCreated = true;
		Logger.d(TAG, this + TAG + " routeBase is " + routeBase.getRouteBase());
	}
	
	/**
	 * 设置路线的显示宽度
	 * @param width 路线显示的宽度，单位为像素
	 */
	public void setWidth(float width) {
		Logger.i(2,TAG, "[setWidth] -> width = " + width);
		// A zero handle means there is no native layer, so the width is not applied and the call
		// only logs; the same guard appears in every accessor below.
		if(mHandle != 0) {
			// Native calls are serialised on the shared NativeEnv lock, so this call never runs at
			// the same time as another call that holds that lock.
			synchronized (NativeEnv.SyncObject) {
				nativeSetWidth(mHandle, width);
			}
		}
		else {
			Logger.e(TAG, "[setWidth] Native Object is NULL");
		}
	}
	
	/**
	 * 获取路线渲染栈的渲染路线显示宽度
	 * @return 路线显示的宽度，单位为像素
	 */
	public float getWidth() {
		// Fallback when no native object exists: a caller reads 0.0f, which cannot be told apart
		// from a real zero width.
		float ret = 0.0f;
		if(mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				ret = nativeGetWidth(mHandle);
			}
		}
		else {
			Logger.e(TAG, "[getWidth] Native Object is NULL");
		}
		// Logged after the branch, so the returned value is recorded even when it is the fallback.
		Logger.i(2,TAG, "[getWidth] -> width = " + ret);
		return ret;
	}
	
	/**
	 * 设置路线的轮廓颜色
	 * @param color Type:uint_32 路线的轮廓颜色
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
	 * 获取路线的轮廓颜色
	 * @return 路线的轮廓颜色
	 */
	public int getOutlineColor() {
		// Fallback colour 0 when the handle is zero; a caller cannot tell it apart from a colour
		// the native side reports as 0.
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
	 * 设置是否显示路线上的方向箭头
	 * @param enable 是否显示路线上的方向箭头，true为显示，false为不显示
	 */
	public void enableArrow(boolean enable) {
		Logger.i(2,TAG, "[enableArrow] -> enable = " + enable);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeEnableArrow(mHandle, enable);
			}
		}
		else {
			Logger.e(TAG, "[enableArrow] Native Object is NULL");
		}
	}
	
	/**
	 * 获取路线方向箭头的显示状态
	 * @return {true:路线上显示方向箭头, false:路线上不显示方向箭头}
	 */
	public boolean isArrowEnabled() {
		// False is returned both when arrows are off and when no native object exists; only the
		// error log tells the two apart.
		boolean ret = false;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				ret = nativeIsArrowEnabled(mHandle);
			}
		}
		else {
			Logger.e(TAG, "[isArrowEnabled] Native Object is NULL");
		}
		Logger.i(2,TAG, "[isArrowEnabled] -> enable = " + ret);
		return ret;
	}
	
	/**
	 * 设置方向箭头的颜色
	 * @param color Type:uint_32 方向箭头的颜色
	 */
	public void setArrowColor(int color) {
		Logger.i(2,TAG, "[setArrowColor] -> color = " + color);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetArrowColor(mHandle, color);
			}
		}
		else {
			Logger.e(TAG, "[setArrowColor] Native Object is NULL");
		}
	}
	
	/**
	 * 获取方向箭头的颜色
	 * @return 方向箭头的颜色
	 */
	public int getArrowColor() {
		int ret = 0;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				ret = nativeGetArrowColor(mHandle);
			}
		}
		else {
			Logger.e(TAG, "[getArrowColor] Native Object is NULL");
		}
		Logger.i(2,TAG, "[getArrowColor] -> color = " + ret);
		return ret;
	}
	
	/**
	 * 设置路线上方向箭头之间的间隔系数
	 * @param factor 路线上方向箭头之间的间隔系数
	 */
	public void setArrowIntervalFactor(float factor) {
		Logger.i(2,TAG, "[setArrowIntervalFactor] -> factor = " + factor);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetArrowIntervalFactor(mHandle, factor);
			}
		}
		else {
			Logger.e(TAG, "[setArrowIntervalFactor] Native Object is NULL");
		}
	}
	
	/**
	 * 获取路线上方向箭头之间的间隔系数
	 * @return float 获取路线上方向箭头之间的间隔系数
	 */
	public float getArrowIntervalFactor() {
		// Interval factor fallback of 0.0f when there is no native object.
		float ret = 0.0f;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				ret = nativeGetArrowIntervalFactor(mHandle);
			}
		}
		else {
			Logger.e(TAG, "[getArrowIntervalFactor] Native Object is NULL");
		}
		Logger.i(2,TAG, "[getArrowIntervalFactor] -> factor = " + ret);
		return ret;
	}
	
	/**
	 * 设置是否使用路况颜色作为路线的显示颜色
	 * @param enable 是否使用路况颜色作为路线的显示颜色
	 */
	public void enableTmcColors(boolean enable) {
		// Unlike the other setters, this log line uses the overload without a level and starts
		// with the instance's string form, which identifies the overlay that changed.
		Logger.i(TAG, this + "[enableTmcColors] -> enable = " + enable);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeEnableTmcColors(mHandle, enable);
			}
		}
		else {
			Logger.e(TAG, "[enableTmcColors] Native Object is NULL");
		}
	}
	
	/**
	 * 获取是否使用路况颜色作为路线的显示颜色
	 * @return boolean 路线是否使用路况颜色作为显示颜色
	 */
	public boolean isTmcColorsEnabled() {
		// Returns false with no native object, the same value as disabled traffic colouring.
		boolean ret = false;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				ret = nativeIsTmcColorsEnabled(mHandle);
			}
		}
		else {
			Logger.e(TAG, "[isTmcColorsEnabled] Native Object is NULL");
		}
		Logger.i(2,TAG, "[isTmcColorsEnabled] -> enable = " + ret);
		return ret;
	}
	
	/**
	 * 设置路线的显示模式
	 * @param style 路线的显示模式, 重点预览模式({@link DrawStyle})
	 */
	public void setDrawStyle(int style) {
		// The style is forwarded unchecked; only DrawStyle.normal (0) and DrawStyle.dimPassedRoute
		// (1) are defined here.
		Logger.i(2,TAG, "[setDrawStyle] -> style = " + style);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetDrawStyle(mHandle, style);
			}
		}
		else {
			Logger.e(TAG, "[setDrawStyle] Native Object is NULL");
		}
	}
	
	/**
	 * 获取路线的显示状态
	 * @return 路线的显示模式, 重点预览模式({@link DrawStyle})
	 */
	public int getDrawStyle() {
		// Defaults to DrawStyle.normal, so a missing native object reads as the plain style rather
		// than as an error value.
		int ret = DrawStyle.normal;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				ret = nativeGetDrawStyle(mHandle);
			}
		}
		else {
			Logger.e(TAG, "[getDrawStyle] Native Object is NULL");
		}
		Logger.i(2,TAG, "[getDrawStyle] -> style = " + ret);
		return ret;
	}
	
	/**
	 * 设置重点预览状态下经过路线的颜色
	 * @param color Type:uint_32 重点预览状态下经过路线的颜色
	 */
	public void setPassedColor(int color) {
		// Setting the passed colour does not change the draw style; call setDrawStyle separately
		// to switch styles.
		Logger.i(2,TAG, "[setPassedColor] -> color = " + color);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetPassedColor(mHandle, color);
			}
		}
		else {
			Logger.e(TAG, "[setPassedColor] Native Object is NULL");
		}
	}
	
	/**
	 * 获取重点预览状态下经过路线的颜色
	 * @return 重点预览状态下经过路线的颜色
	 */
	public int getPassedColor() {
		// Fallback colour 0 for a zero handle, logged before returning.
		int ret = 0;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				ret = nativeGetPassedColor(mHandle);
			}
		}
		else {
			Logger.e(TAG, "[getPassedColor] Native Object is NULL");
		}
		Logger.i(2,TAG, "[getPassedColor] -> color = " + ret);
		return ret;
	}
		
}
