/*
 * Wraps a native circle overlay whose center and radius are given either as non-NDS values
 * (android Point and plain floats) or as NDS values (NdsPoint). An isNds flag tells the native
 * functions which kind they receive. Both public constructors create the native circle, move it to
 * Layer.aboveBase, mark it owned and record the style as Style.both. The private constructor wraps
 * an existing handle without any of that. Most accessors check the inherited handle, call native
 * code under NativeEnv.SyncObject, and on a zero handle log an error and return a default; the
 * style is served from a Java-side copy instead.
 */
package com.ellaza.map;

import android.graphics.Point;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NaviCoreUtil;
import com.ellaza.mapdal.NdsPoint;

public class CircleOverlay extends Overlay {

	private static final String TAG = "[CircleOverlay]";

	/**
	 * 画圆对象的显示风格枚举描述.
	 */
	public class Style {
		/** 仅绘制内部区域 */
		public static final int areaOnly = 1;
		/** 仅绘制边框 */
		public static final int borderOnly = 2;
		/** 绘制边框而且填充内部区域 */
		public static final int both = 3;
	}

	/**
	 * Java-side copy of the style, which setStyle compares against. The public constructors set it
	 * to Style.both without a native call. The private constructor leaves it at 0, which is none
	 * of the Style values.
	 */
	private int mStyle;

	/**
	 * xyOrRange carries either the non-NDS radius or the converted NDS length, depending on isNds.
	 */
	private static native long nativeCreate(int x, int y, float xyOrRange,
			boolean isNds);

		private native static void nativeSetStyle(long handle, int style);

	private native static void nativeSetBorderColor(long handle, int color);
	private native static int nativeGetBorderColor(long handle);

	private native static void nativeSetBorderWidth(long handle, float widthInPixel);
	private native static float nativeGetBorderWidth(long handle);

	private native static void nativeSetRadius(long handle, float xyOrRange,
			boolean isNds);
	private native static float nativeGetRadius(long handle, boolean isNds);

	private native static void nativeSetCenter(long handle, int x, int y,
			boolean isNds);
	private native static Object nativeGetCenter(long handle, boolean isNds);
	
	private native static void nativeSetBorderStyle(long handle, int color);
	private native static int nativeGetBorderStyle(long handle);

	/**
	 * Wraps an existing handle without setting the layer, mCreated or mStyle.
	 */
	private CircleOverlay(long nativeObject) {
		super(nativeObject);
	}

	/**
	 * 创建圆形图元.
	 * 
	 * @param point
	 *            中心点的屏幕坐标
	 * @param radiusInPixel
	 *            半径(屏幕像素)
	 */
	public CircleOverlay(Point point, float radiusInPixel) {
		super(nativeCreate(point.x, point.y, radiusInPixel, false));
		// New circles go on the base layer before ownership is recorded.
		setLayer(Layer.aboveBase);
		mCreated = true;
		mStyle = Style.both;
	}

	/**
	 * 创建圆形图元.
	 * 
	 * @param center
	 *            中心点的nds坐标
	 * @param radiusInNds
	 *            半径,传入前会经 NaviCoreUtil.len2NdsLen 转换
	 */
	public CircleOverlay(NdsPoint center, float radiusInNds) {
		// Unlike setRadiusNds, which passes its value straight through, this converts the radius
		// with NaviCoreUtil.len2NdsLen before native creation.
		super(nativeCreate(center.x, center.y,
				NaviCoreUtil.len2NdsLen(radiusInNds), true));
		setLayer(Layer.aboveBase);
		mCreated = true;
		mStyle = Style.both;
	}

	/**
	 * 指定画圆的显示风格.
	 * 
	 * @param style
	 *            显示风格, {@link Style} 中的值
	 */
	public void setStyle(int style) {
		Logger.i(2, TAG, "[setStyle] -> style = " + style);
		if (mHandle != 0) {
			// Skips the native call when the style equals the cached value. For example, right
			// after construction mStyle is both (3), so setStyle(3) does nothing. mStyle is
			// updated only after the native call and only when the handle is valid.
			if (style != mStyle) {
				synchronized (NativeEnv.SyncObject) {
					nativeSetStyle(mHandle, style);
				}
				mStyle = style;
			}
		} else {
			Logger.e(TAG, "[setStyle] Native Object is NULL");
		}
	}

	/**
	 * 获取圆形的样式
	 * 
	 * @return
	 */
	public int getStyle() {
		// Reads the cache with no handle check, so it keeps returning the last value even after
		// the handle is zeroed.
		Logger.i(2, TAG, "[getStyle] -> style = " + mStyle);
		return mStyle;
	}

	/**
	 * 设置边框颜色
	 * 
	 * @param color
	 *            边框色彩
	 */
	public void setBorderColor(int color) {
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
	 * 获取边框的颜色
	 * @return
	 */
	public int getBorderColor(){
		// A zero handle yields color 0, and the value is logged on either path.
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
	 * 设置边框宽度
	 * 
	 * @param widthInPixel
	 *            像素.
	 */
	public void setBorderWidth(float widthInPixel) {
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
	 * 获取边框宽度
	 * 
	 * @return 边框宽度.
	 */
	public float getBorderWidth() {
		float width = 0f;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				width = nativeGetBorderWidth(mHandle);
			}
		} else {
			Logger.e(TAG, "[getBorderWidth] Native Object is NULL");
		}
		Logger.i(2, TAG, "[getBorderWidth] -> width = " + width);
		return width;
	}

	/**
	 * 设置画圆的半径(屏幕像素长度).
	 * 
	 * @param radiusInPixel
	 *            半径(像素).
	 */
	public void setRadius(float radiusInPixel) {
		Logger.i(2, TAG, "[setRadius] -> radius = " + radiusInPixel);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				// false selects the non-NDS interpretation; setRadiusNds calls the same native
				// function with true.
				nativeSetRadius(mHandle, radiusInPixel, false);
			}
		} else {
			Logger.e(TAG, "[setRadius] Native Object is NULL");
		}
	}

	/**
	 * 获取半径(屏幕像素长度)
	 * 
	 * @return Radius, 半径(像素).
	 */
	public float getRadius() {
		float radius = 0f;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				// Shares nativeGetRadius with getRadiusNds; only the isNds flag differs.
				radius = nativeGetRadius(mHandle, false);
			}
		} else {
			Logger.e(TAG, "[getRadius] Native Object is NULL");
		}
		Logger.i(2, TAG, "[getRadius] -> radius = " + radius);
		return radius;
	}

	/**
	 * 设置画圆半径(nds长度).
	 * 
	 * @param radiusInNds
	 *            半径(nds长度).
	 */
	public void setRadiusNds(float radiusInNds) {
		Logger.i(2, TAG, "[setRadiusNds] -> ndsRadius = " + radiusInNds);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetRadius(mHandle, radiusInNds, true);
			}
		} else {
			Logger.e(TAG, "[setRadiusNds] Native Object is NULL");
		}
	}

	/**
	 * 获取半径(nds长度).
	 * 
	 * @return 半径(nds长度).
	 */
	public float getRadiusNds() {
		float radius = 0f;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				radius = nativeGetRadius(mHandle, true);
			}
		} else {
			Logger.e(TAG, "[getRadiusNds] Native Object is NULL");
		}
		Logger.i(2, TAG, "[getRadiusNds] -> radius = " + radius);
		return radius;
	}

	/**
	 * 指定画圆中心点位置.
	 * 
	 * @param point
	 *            中心位置(地图坐标).
	 */
	public void setCenter(Point point) {
		// point.toString() runs before the handle check, so a null point throws even when the
		// handle is invalid.
		Logger.i(2, TAG, "[setCenter] -> center is " + point.toString());
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetCenter(mHandle, point.x, point.y, false);
			}
		} else {
			Logger.e(TAG, "[setCenter] Native Object is NULL");
		}
	}

	/**
	 * 获取画圆中心点位置.（地图坐标）
	 * 
	 * @return Center, 中心位置; 对象无效时为null
	 */
	public Point getCenter() {
		Point point = null;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				// The cast assumes a Point comes back when isNds is false; getCenterNds makes the
				// same call with true and casts to NdsPoint.
				point = (Point) nativeGetCenter(mHandle, false);
			}
		} else {
			Logger.e(TAG, "[getCenter] Native Object is NULL");
		}
		// String concatenation prints null for a missing point instead of throwing.
		Logger.i(2, TAG, "[getCenter] -> center is " + point);
		return point;
	}

	/**
	 * 指定画圆中心点位置.
	 * 
	 * @param pp
	 *            中心位置（nds坐标）.
	 */
	public void setCenterNds(NdsPoint pp) {
		// pp.toString() dereferences pp before the handle check, so null throws regardless of the
		// handle.
		Logger.i(2, TAG, "[setCenterNds] -> center is " + pp.toString());
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetCenter(mHandle, pp.x, pp.y, true);
			}
		} else {
			Logger.e(TAG, "[setCenterNds] Native Object is NULL");
		}
	}

	/**
	 * 获取画圆中心点位置.（nds坐标）
	 * 
	 * @return Center, 中心位置; 对象无效时为null
	 */
	public NdsPoint getCenterNds() {
		NdsPoint point = null;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				// A null from the native call passes through the cast and is returned as is.
				point = (NdsPoint) nativeGetCenter(mHandle, true);
			}
		} else {
			Logger.e(TAG, "[getCenterNds] Native Object is NULL");
		}
		Logger.i(2, TAG, "[getCenterNds] -> center is "
				+ point);
		return point;
	}
	
	/**
	 * 指定边框风格.
	 * 
	 * @param style
	 */
	public void setBorderStyle(int style) {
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
	 * 获取边框风格
	 * 
	 * @return 边框风格类型ID; 对象无效时为8
	 */
	public int getBorderStyle() {
		// Starts at StrokeStyle.unknown, so a zero handle returns 8 rather than 0.
		int style = StrokeStyle.unknown;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				style = nativeGetBorderStyle(mHandle);
			}
		} else {
			Logger.e(TAG, "[getBorderStyle] Native Object is NULL");
		}
		// Logged after the lock is released, whichever branch ran.
		Logger.i(2, TAG, "[getBorderStyle] -> style = " + style);
		return style;
	}
}
