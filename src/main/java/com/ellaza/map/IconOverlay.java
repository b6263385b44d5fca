package com.ellaza.map;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

/**
 * An icon overlay is an overlay showing an image with a position, scale and
 * orientation angle.
 */
public class IconOverlay extends Overlay {

	/** log info */
	private static final String TAG = "[IconOverlay]";

	/**
	 * Wrap an existing native icon overlay.
	 * 
	 * @param handle
	 *            Native handle.
	 */
	private IconOverlay(long handle) {
		// Wraps a handle that already exists; mCreated is left unset because this object did not
		// create it.
		super(handle);
	}

	/**
	 * Get the icon overlay with a specified image file.
	 * 
	 * @param image
	 *            The image file path of icon overlay.
	 * @param isCenter
	 *            <em>true</em> if the icon overlay should by default have its
	 *            center at its position, <em>false</em> if it should
	 *            by default have its foothold at its position.
	 */
	public IconOverlay(String image, boolean isCenter) {
		// isCenter is passed to the native side as the flag that places the image's center, rather
		// than its foothold, at the position.
		super(nativeCreate(image, isCenter));
		mCreated = true;
	}

	/**
	 * Get the icon overlay with a bitmap image.
	 * 
	 * @param image
	 *            The image bitmap of icon overlay.
	 * @param isCenter
	 *            <em>true</em> if the icon overlay should by default have its
	 *            center at its position, <em>false</em> if it should
	 *            by default have its foothold at its position.
	 */
	public IconOverlay(Bitmap image, boolean isCenter) {
		// Same as the file-based constructor, but takes the pixels from a bitmap.
		super(nativeCreateWithBitmap(image, isCenter));
		mCreated = true;
	}

	@Override
	public void setPosition(Point position) {
		// position must be non-null because it is logged through toString before the handle check.
		Logger.i(2, TAG, "[setPosition] -> " + position.toString());
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				// x and y are passed as the native lon and lat arguments.
				nativeSetPosition(mHandle, position.x, position.y);
			}
		} else {
			Logger.e(TAG, "[setPosition] Native Object is NULL");
		}
	}

	@Override
	public Point getPosition() {
		// Returns null when no native object exists.
		Point position = null;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				position = nativeGetPosition(mHandle);
			}
		} else {
			Logger.e(TAG, "[getPosition] Native Object is NULL");
		}
		Logger.i(2, TAG, "[getPosition] -> " + position);
		return position;
	}

	/**
	 * Set icon overlay image from an image file path.
	 * 
	 * @param image
	 *            Image file path.
	 */
	public void setImage(String image) {
		Logger.i(2, TAG, "[setImage] -> imageFile path = " + image);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetImage(mHandle, image);
			}
		} else {
			Logger.e(TAG, "[setImage] Native Object is NULL");
		}
	}

	/**
	 * Marks the icon overlay as animated with a number of subimages and a
	 * flash pattern. The overlay image can be changed with
	 * {@link #setImage(String)}.
	 * 
	 * @param subimageCount
	 *            The number of sub-images in the animation cycle.
	 * @param flashPattern
	 *            A string representing the flashing pattern of animated icon
	 *            overlay.
	 */
	public void markAsAnimated(int subimageCount, String flashPattern) {
		// The subimage count and flash pattern are passed through unchecked; their interpretation
		// is left to the native side.
		Logger.i(2, TAG, "[markAsAnimated] -> subimageNumber = " + subimageCount + " flashPattern = " + flashPattern);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeMarkAsAnimated(mHandle, subimageCount, flashPattern);
			}
		} else {
			Logger.e(TAG, "[markAsAnimated] Native Object is NULL");
		}
	}

	/**
	 * Set scale factor of icon overlay.
	 * 
	 * @param scale
	 *            Scale factor.
	 */
	public void setScaleFactor(float scale) {
		Logger.i(2, TAG, "[setScaleFactor] -> scale = " + scale);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetScaleFactor(mHandle, scale);
			}
		} else {
			Logger.e(TAG, "[setScaleFactor] Native Object is NULL");
		}
	}

	/**
	 * Get scale factor of icon overlay.
	 * 
	 * @return Scale factor.
	 */
	public float getScaleFactor() {
		// Returns 0 when no native object exists, which cannot be told apart from a real scale of
		// 0.
		float scale = 0.0f;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				scale = nativeGetScaleFactor(mHandle);
			}
		} else {
			Logger.e(TAG, "[getScaleFactor] Native Object is NULL");
		}
		Logger.i(2, TAG, "[getScaleFactor] -> scale = " + scale);
		return scale;
	}

	/**
	 * Set orientation angle of icon overlay.
	 * 
	 * @param angle
	 *            Orientation angle.
	 */
	public void setOrientAngle(float angle) {
		Logger.i(2, TAG, "[setOrientAngle] -> oriAngle = " + angle);
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetOrientAngle(mHandle, angle);
			}
		} else {
			Logger.e(TAG, "[setOrientAngle] Native Object is NULL");
		}
	}

	/**
	 * Get orientation angle of icon overlay.
	 * 
	 * @return Orientation angle.
	 */
	public float getOrientAngle() {
		// Returns 0 when no native object exists.
		float angle = 0.0f;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				angle = nativeGetOrientAngle(mHandle);
			}
		} else {
			Logger.e(TAG, "[getOrientAngle] Native Object is NULL");
		}
		Logger.i(2, TAG, "[getOrientAngle] -> oriAngle = " + angle);
		return angle;
	}

	/**
	 * Set keeping icon size despite distance.
	 * 
	 * @param keep
	 *            <em>true</em> or <em>false</em>.
	 */
	public void keepSizeDespiteDistance(boolean keep) {
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeKeepSizeDespiteDistance(mHandle, keep);
			}
		} else {
			Logger.e(TAG, "[keepSizeDespiteDistance] Native Object is NULL");
		}
	}

	/**
	 * Get whether the icon overlay keeps icon size or not regardless of the
	 * distance.
	 * 
	 * @return <em>true</em> or <em>false</em>.
	 */
	public boolean isKeepSizeDespiteDistance() {
		// Returns false when no native object exists.
		boolean keep = false;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				keep = nativeIsKeepSizeDespiteDistance(mHandle);
			}
		} else {
			Logger.e(TAG, "[isKeepSizeDespiteDistance] Native Object is NULL");
		}
		return keep;
	}

	private static native long nativeCreate(String image, boolean ajustpos);

	private static native long nativeCreateWithBitmap(Bitmap image, boolean ajustpos);

	private static native void nativeSetImage(long handle, String imageFile);

	private static native void nativeMarkAsAnimated(long handle, int subimageNum, String animPat);

	private static native void nativeSetScaleFactor(long handle, float scale);

	private static native float nativeGetScaleFactor(long handle);

	private static native void nativeSetPosition(long handle, int lon, int lat);

	private static native Point nativeGetPosition(long handle);

	private static native void nativeSetOrientAngle(long handle, float oriAngle);

	private static native float nativeGetOrientAngle(long handle);

	private static native void nativeKeepSizeDespiteDistance(long handle, boolean keep);

	private static native boolean nativeIsKeepSizeDespiteDistance(long handle);
}
