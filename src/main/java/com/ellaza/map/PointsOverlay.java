package com.ellaza.map;

import android.graphics.Point;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

/**
 * 点覆盖物类。包括标注点和报警点。
 * @remarks 
 * 继承自 Overlay 类。
 */
public class PointsOverlay extends Overlay {
	/**
	 * Prefix that marks this class's entries in the log.
	 */
	private static final String TAG = "[PointsOverlay]";
	
	/**
	 * 根据指定的点类型、可见性参数和点间距、创建一个点覆盖物。
	 * @param type - 点类型。
	 * @param visible - 可见性标志。
	 * @param pointWidth - 点间距宽度，单位像素。
	 * @param pointHeight - 点间距高度，单位像素。
	 * @return 非0值表示点覆盖物的引用句柄。
	 */
	private static native long nativeCreate(int type, boolean visible, int pointWidth, int pointHeight, float width, float height);
	
	/**
	 * 向指定点覆盖物对象中添加点。
	 * @param handle - 指定覆盖物对象句柄。
	 * @param x - 指定点的X坐标。
	 * @param y - 指定点的Y坐标。
	 * @param imageIndex - 指定点的图像资源索引。
	 * @param value - 指定点的值。
	 */
	private static native void nativeAddPoint(long handle, int x, int y, int imageIndex, String value);
	
	/**
	 * 清空指定点覆盖物对象的点。
	 * @param handle - 指定覆盖物对象句柄。
	 */
	private static native void nativeClearPoints(long handle);
	
	/**
	 * 根据指定的点类型、可见性参数和点间距、创建一个点覆盖物。
	 * @param type - 点类型。
	 * @param visible - 可见性标志。
	 * @param pointWidth - 点间距宽度，单位像素。
	 * @param pointHeight - 点间距高度，单位像素。
	 */	
	public PointsOverlay(int type, boolean visible, int pointWidth, int pointHeight) {
		// Uses the full signed 16-bit range (-32768 and 32767) as the last two arguments, passed as
		// floats.
		super(nativeCreate(type, visible, pointWidth, pointHeight, Short.MIN_VALUE, Short.MAX_VALUE));
		// Marks the native object as owned, so Overlay.finalize destroys it.
		mCreated = true;
	}
	
	/**
	 * <i>构造函数</i>。
	 * @param type - 点类型。
	 * @param visible - 可见性标志。
	 * @param pointWidth - 点间距宽度，单位像素。
	 * @param pointHeight - 点间距高度，单位像素。
	 * @param minIndex - 点报警所设图片索引最小值。
	 * @param maxIndex - 点报警所设图片索引最大值。
	 */
	public PointsOverlay(int type, boolean visible, int pointWidth, int pointHeight, float minIndex, float maxIndex) {
		super(nativeCreate(type, visible, pointWidth, pointHeight, minIndex, maxIndex));
		mCreated = true;
	}	
	
	/**
	 * 向点覆盖物添加一个点。
	 * @param point - 指定坐标点。
	 * @param imageIndex - 指定点的图像资源索引。
	 * @param value - 指定点的标记。可以是速度或文字。
	 */
	public void addPoint(Point point, int imageIndex, String value) {
		if (mHandle != 0)	{
			synchronized (NativeEnv.SyncObject) {
				// The point must be non-null. value is passed to native code as given.
				nativeAddPoint(mHandle, point.x, point.y, imageIndex, value);
			}
		} else {
			Logger.e(TAG, "[addPoint] Native object is NULL");
		}
	}
	
	/**
	 * 向点覆盖物添加一组点。
	 * @param points - 指定多个坐标点数组。
	 * @param values - 指定对应点的标记数组。
	 * @param index - 指定点的图像资源索引。
	 */	
	public void addPoints(Point[] points, String[] values, int index) {
		if (mHandle != 0)	{
			synchronized (NativeEnv.SyncObject) {
				// values must have at least points.length entries. Every point gets the same image
				// index. The whole batch runs under one lock, so another thread's calls cannot
				// interleave with it.
				for (int i = 0; i < points.length; i++) {
					nativeAddPoint(mHandle, points[i].x, points[i].y, index, values[i]);
				}
			}
		} else {
			Logger.e(TAG, "[addPoints] Native object is NULL");
		}
	}
	
	/**
	 * 清空点覆盖物所有的点。
	 */
	public void clearPoints() {
		if (mHandle != 0) { 		
			synchronized (NativeEnv.SyncObject) {
				nativeClearPoints(mHandle);
			}
		} else {
			Logger.e(TAG, "[clearPoints] Native object is NULL");
		}
	}
}
