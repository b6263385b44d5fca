/*
 * Wraps a native map annotation (an icon with optional text placed at a map point) behind a long
 * handle kept in the inherited mHandle field. Each accessor first checks that the handle is
 * nonzero. It then calls the matching static native function while holding NativeEnv.SyncObject,
 * so native access from different threads is serialized on that shared lock. On a zero handle,
 * setters only log an error and getters return a fixed default. The public constructors create the
 * native object and mark it owned, while the package-private one adopts an existing handle without
 * ownership; freeNativeMemeory, also run from finalize, destroys only owned objects and then
 * zeroes the handle.
 */
package com.ellaza.map;

import android.graphics.Point;
import android.graphics.Rect;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NdsPoint;

/**
 * 地图对象,用于标记地图中关键点在地图窗口的位置与标注（文字或图标）
 *
 */
public class Annotation extends Mark {

	private static final String TAG = "[Annotation]";

	/**
	 * 地图注解热区域枚举值描述.
	 *
	 */
	public class Area {
		/** 无热区 */
		public static final int none = 0;
		/** 图标 */
		public static final int icon = 1;
		/** 左区域 */
		public static final int leftButton = 2;
		/** 中间区域 */
		public static final int middleButton = 3;
		/** 右区域 */
		public static final int rightButton = 4;
	}

	/***
	 * 创建标注对象，显示一个图标和文本.
	 * 
	 * @param iconId
	 *            图标资源ID
	 */
		private native static long nativeCreate(int iconId, int px, int py,
			int area, float vx, float vy, boolean isNds);

		/**
		 * Only freeNativeMemeory calls this, and only when mCreated is true.
		 */
		private native static void nativeDestroy(long handle);

	private native static void nativeSetZLevel(long handle, int level);
	private native static int nativeGetZLevel(long handle);

	/***
	 * 重新指定图标.
	 * 
	 * @param iconId
	 *            图标资源ID
	 */
	private native static void nativeSetIcon(long handle, int iconId, float vx,
			float vy);
	private native static int nativeGetIconId(long handle);

	/***
	 * 设置标注的文本，以及对齐.
	 * 
	 * @param text
	 *            指定文本
	 */
	private native static void nativeSetIconText(long handle, String text, int attr,
			float vx, float vy);
	private native static String nativeGetIconText(long handle);

	/**
	 * 设置标注的文本大小.
	 * 
	 * @param textSize
	 */
	private native static void nativeSetIconTextSize(long handle, int textSize);

	/***
	 * 测试标注在某个区域的命中. 查询标注在某个区域内点中的热区类别
	 */
	private native static int nativeHitTest(long handle, int left, int top,
			int right, int bottom);

	/***
	 * 指定标注为选中状态.
	 * 
	 * @param selected
	 */
	private native static void nativeSetSelected(long handle, boolean selected);

	/***
	 * 设置标注是否可拖动.
	 * 
	 * @param draggable
	 */
	private native static void nativeEnableDrop(long handle, boolean draggable);

	/***
	 * 查询标注本身是否可拖动.
	 * 
	 * @return 是否可拖动.
	 */
	private native static boolean nativeIsDropEnabled(long handle);

	/**
	 * Adopts a handle made elsewhere; with mCreated false, freeNativeMemeory only zeroes the
	 * reference and never destroys the native object.
	 */
	Annotation(long handle) {
		mHandle = handle;
		mCreated = false;
	}

	public Annotation(int iconId, Point pp, int area, Vector2DF vpos) {
		// isNds false marks pp's x and y as non-NDS coordinates; the NdsPoint constructor below
		// passes the same arguments with true.
		mHandle = nativeCreate(iconId, pp.x, pp.y, area, vpos.getX(), vpos.getY(), false);
		mCreated = true;
	}

	public Annotation(int iconId, NdsPoint np, int area, Vector2DF vpos) {
		mHandle = nativeCreate(iconId, np.x, np.y, area, vpos.getX(), vpos.getY(), true);
		mCreated = true;
	}

	/**
	 * Package-private access to the raw handle; it is 0 after freeNativeMemeory or if native
	 * creation returned 0.
	 */
	long getAnnotation() {
		return mHandle;
	}

	/**
	 * 更换图标，并重新指定图标的偏移.
	 * 
	 * @param iconId
	 *            图标资源ID
	 * @param vpos
	 *            图标的偏移(对齐)
	 */
	public void setIcon(int iconId, Vector2DF vpos) {
		if (mHandle != 0) {
			// vpos.toString() runs before the native call, so a null vpos throws
			// NullPointerException even when the handle is valid.
			Logger.i(2, TAG, "[setIcon] -> iconId = " + iconId
					+ ", vpos is " + vpos.toString());
			synchronized (NativeEnv.SyncObject) {
				nativeSetIcon(mHandle, iconId, vpos.getX(), vpos.getY());
			}
		} else {
			Logger.e(TAG, "[setIcon] -> Native Object is NULL!");
		}
	}

	/**
	 * 获取标注的图标id
	 * @return iconId
	 */
	public int getIconId(){
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				// Returning inside the synchronized block releases the lock on exit, so no local
				// copy is needed here.
				return nativeGetIconId(mHandle);
			}
		} else {
			Logger.e(TAG, "[getIconId] -> Native Object is NULL!");
			return 0;
		}
	}
	/**
	 * 设置标注Z序
	 * @param zLevel
	 */
	public void setZLevel(int zLevel) {
		if (mHandle != 0) {
			Logger.i(2, TAG, "[setZLevel] -> zLevel = " + zLevel);
			synchronized (NativeEnv.SyncObject) {
				nativeSetZLevel(mHandle, zLevel);
			}
		} else {
			Logger.e(TAG, "[setZLevel] -> Native Object is NULL!");
		}
	}
	
	/**
	 * 取相应标注的Z序
	 * @return zLevel
	 */
	public int getZLevel() {
		if (mHandle != 0) {
			int zLevel = 0;
			// Only the native call is held under the lock; the value is logged after the lock is
			// released.
			synchronized (NativeEnv.SyncObject) {
				zLevel = nativeGetZLevel(mHandle);
			}
			Logger.i(2, TAG, "[getZLevel] -> zLevel = " + zLevel);
			return zLevel;
		} else {
			Logger.e(TAG, "[getZLevel] -> Native Object is NULL!");
			return 0;
		}
	}

	/**
	 * 重新指定标注的文本，以及文本的对齐方式.
	 * 
	 * @param text
	 *            标注的文本
	 * @param vpos
	 *            文本的偏移(对齐)
	 */
	public void setIconText(String text, int attr, Vector2DF vpos) {
		// No log here, but vpos.getX() still dereferences vpos, so vpos must be non-null; attr is
		// passed through unchanged.
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetIconText(mHandle, text, attr, vpos.getX(),
						vpos.getY());
			}
		} else {
			Logger.e(TAG, "[setIconText] -> Native Object is NULL!");
		}
	}
	
	/**
	 * 获取标注的文本
	 * 
	 * @return   标注的文本 
	 */
	public String getIconText() {
		if (mHandle != 0) {
			String text = null;
			synchronized (NativeEnv.SyncObject) {
				text = nativeGetIconText(mHandle);
			}
			Logger.i(2, TAG, "[getIconText] -> icon text = " + text);
			return text;
		} else {
			Logger.e(TAG, "[getIconText] -> Native Object is NULL!");
			// Returns an empty string on this path, unlike the null that text starts with on the
			// valid path.
			return "";
		}
	}

	/**
	 * 指定标注文本大小.
	 * 
	 * @param textSize
	 *            文本大小
	 */
	public void setIconTextSize(int textSize) {
		if (mHandle != 0) {
			Logger.i(2, TAG, "[setIconTextSize] -> size = " + textSize);
			synchronized (NativeEnv.SyncObject) {
				nativeSetIconTextSize(mHandle, textSize);
			}
		} else {
			Logger.e(TAG, "[setIconTextSize] -> Native Object is NULL!");
		}
	}

	/**
	 * 测试标注在某个区域的命中:查询在某热区点中标注的区域类型.
	 * 
	 * @param clickArea
	 *            区域范围
	 * @return 命中结果, {@link Area} 中的值; 对象无效时返回0
	 */
	public int hitTest(Rect clickArea) {
		if (mHandle != 0) {
			Logger.i(2, TAG, "[hitTest] -> clickArea is " + clickArea.toString());
			synchronized (NativeEnv.SyncObject) {
				// Rect edges go in left, top, right, bottom order, matching nativeHitTest's
				// parameters.
				return nativeHitTest(mHandle, clickArea.left, clickArea.top, clickArea.right,clickArea.bottom);
			}
		} else {
			Logger.e(TAG, "[hitTest] -> Native Object is NULL!");
			// 0 equals Area.none, so an invalid annotation reports no hit.
			return 0;
		}
	}

	/**
	 * 指定标注为选中状态.
	 * 
	 * @param selected
	 *            选中状态
	 */
	public void setSelected(boolean selected) {
		if (mHandle != 0) {
			Logger.i(2, TAG, "[setSelected] -> selected = "
					+ selected);
			synchronized (NativeEnv.SyncObject) {
				nativeSetSelected(mHandle, selected);
			}
		} else {
			Logger.e(TAG, "[setSelected] -> Native Object is NULL!");
		}
	}

	/**
	 * 设置标注是否可拖动.
	 * 
	 * @param enable
	 *            可拖动
	 */
	public void enableDrop(boolean enable) {
		if (mHandle != 0) {
			Logger.i(2, TAG, "[enableDrop] -> enable = " + enable);
			synchronized (NativeEnv.SyncObject) {
				nativeEnableDrop(mHandle, enable);
			}
		} else {
			Logger.e(TAG, "[enableDrop] -> Native Object is NULL!");
		}
	}

	/**
	 * 查询标注本身是否可拖动.
	 * 
	 * @return 是否可拖动.
	 */
	public boolean isDropEnabled() {
		if (mHandle != 0) {
			boolean enable;
			synchronized (NativeEnv.SyncObject) {
				enable = nativeIsDropEnabled(mHandle);
			}
			Logger.i(2, TAG, "[isDropEnabled] -> enable = " + enable);
			return enable;
		} else {
			Logger.e(TAG, "[isDropEnabled] -> Native Object is NULL!");
			return false;
		}
	}

	/**
	 * 释放标注.
	 */
	public void freeNativeMemeory() {
		if (mHandle != 0) {
			// Native destroy happens at most once, because mCreated is cleared right after it. The
			// handle is zeroed whether or not this wrapper owned it, so a second call does
			// nothing.
			if (mCreated) {
				Logger.i(2, TAG, "[freeNativeMemory]");
				synchronized (NativeEnv.SyncObject) {
					nativeDestroy(mHandle);
				}
				mCreated = false;
			}
			mHandle = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		Logger.d(TAG, "[finalize]");
		// freeNativeMemeory runs first, and super.finalize still runs in finally if it throws.
		try {
			freeNativeMemeory();
		} finally {
			super.finalize();
		}
	}
}
