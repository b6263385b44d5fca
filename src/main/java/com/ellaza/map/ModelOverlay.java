package com.ellaza.map;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

/**
 * 模型覆盖物类。
 * @remarks 
 * 继承自 Overlay 类。
 */
public class ModelOverlay extends Overlay {
	/**
	 * Prefix that marks this class's entries in the log.
	 */
	private static final String TAG = "[ModelOverlay]";
	
	/**
	 * 根据指定的模型文件名和模型可见性参数创建一个模型覆盖物。
	 * @param filename - 指定模型文件路径。
	 * @param visible - 指定模型是否可见。
	 * @return 非0值表示模型覆盖物的引用句柄。
	 */
	private static native long nativeCreate(String filename, boolean visible);
	
	/**
	 * 设置指定模型覆盖物对象的大小。
	 * @param handle - 指定覆盖物对象句柄。
	 * @param size - 指定模型覆盖物大小。
	 */
	private static native void nativeSetSize(long handle, int size);
	
	/**
	 * 获取指定模型覆盖物对象的大小。
	 * @param handle - 指定覆盖物对象句柄。
	 * @return 模型覆盖物大小。
	 */
	private static native int nativeGetSize(long handle);
	
	/**
	 * 设置指定模型覆盖物对象的朝向。
	 * @param handle - 指定覆盖物对象句柄。
	 * @param heading - 指定模型覆盖物朝向。
	 */
	private static native void nativeSetHeading(long handle, int heading);		
	
	/**
	 * 获取指定模型覆盖物对象的朝向。
	 * @param handle - 指定覆盖物对象句柄。
	 * @return 模型覆盖物朝向。
	 */
	private static native int nativeGetHeading(long handle);

	/**
	 * 设置指定模型覆盖物对象的缩放因子。
	 * @param handle - 指定覆盖物对象句柄。
	 * @param scaleFactor - 指定模型覆盖物缩放因子。
	 */	
	private static native void nativeSetScaleFactor(long handle, float scaleFactor);
	
	/**
	 * 获取指定模型覆盖物对象的缩放因子。
	 * @param handle - 指定覆盖物对象句柄。
	 * @return 模型覆盖物缩放因子。
	 */
	private static native float nativeGetScaleFactor(long handle);	
	
	/**
	 * Wraps an existing native handle without owning it. mCreated keeps the value Overlay sets, so
	 * finalize never destroys this handle.
	 */
	private ModelOverlay(long handle) {
		super(handle);
	}
	
	/**
	 * 根据指定的模型文件名和模型可见性参数创建一个模型覆盖物。
	 * @param filename - 指定模型文件路径。
	 * @param visible - 指定模型是否可见。
	 */
	public ModelOverlay(String filename, boolean visible) {
		// The handle is stored by the base constructor before mCreated is set, so the flag only
		// ever describes a handle that is already held.
		super(nativeCreate(filename, visible));
		// Marks the native object as owned here, so finalize destroys it. This is set even if
		// nativeCreate returned 0; finalize then skips the destroy because the handle is 0.
		mCreated = true;
	}
	
	/**
	 * 设置模型覆盖物的大小。
	 * @param size - 指定模型覆盖物大小。
	 */
	public void setSize(int size) {
		Logger.i(2, TAG, "[setSize] -> size = "+size);
		if (mHandle != 0) {
			// Every native call takes the shared NativeEnv.SyncObject lock, so calls from
			// different threads never reach the native side at the same time.
			synchronized (NativeEnv.SyncObject) {
				nativeSetSize(mHandle, size);
			}
		} else {
			Logger.e(TAG, "[setSize] Native object is NULL");
		}		
	}
	
	/**
	 * 获取模型覆盖物的大小。
	 * @return 模型覆盖物大小。
	 */
	public int getSize() {
		// Stays 0 when there is no native object. Callers cannot tell that case from a real size
		// of 0.
		int size = 0;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				size = nativeGetSize(mHandle);
			}			
		} else {
			Logger.e(TAG, "[getSize] Native object is NULL");
		}
		Logger.i(2, TAG, "[getSize] -> size = "+size);
		return size;
	}	
	
	/**
	 * 设置模型覆盖物的朝向。
	 * @param heading - 指定模型覆盖物朝向。
	 */	
	public void setHeading(int heading) {
		Logger.i(2, TAG, "[setHeading] -> heading = "+heading);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetHeading(mHandle, heading);
			}
		} else {
			Logger.e(TAG, "[setHeading] Native object is NULL");
		}		
	}	
	
	/**
	 * 获取模型覆盖物的朝向。
	 * @return 模型覆盖物的朝向。
	 */	
	public int getHeading() {
		// Stays 0 without a native object, the same value as a real heading of 0.
		int heading = 0;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				heading = nativeGetHeading(mHandle);
			}				
		} else {
			Logger.e(TAG, "[getHeading] Native object is NULL");
		}
		Logger.i(2, TAG, "[getHeading] -> heading = "+heading);
		return heading;
	}
	
	/**
	 * 设置模型覆盖物的缩放因子。
	 * @param scaleFactor - 指定模型覆盖物缩放因子。
	 */	
	public void setScaleFactor(float scaleFactor) {
		Logger.i(2, TAG, "[setScaleFactor] -> scaleFactor = "+scaleFactor);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetScaleFactor(mHandle, scaleFactor);
			}
		} else {
			Logger.e(TAG, "[setScaleFactor] Native object is NULL");
		}		
	}	
	
	/**
	 * 获取模型覆盖物的缩放因子。
	 * @return 模型覆盖物的缩放因子。
	 */	
	public float getScaleFactor() {
		// Stays 0.0 without a native object, the same value as a real scale factor of 0.
		float scaleFactor = 0;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				scaleFactor = nativeGetScaleFactor(mHandle);
			}				
		} else {
			Logger.e(TAG, "[getScaleFactor] Native object is NULL");
		}
		Logger.i(2, TAG, "[getScaleFactor] -> scaleFactor = "+scaleFactor);
		return scaleFactor;
	}	
}
