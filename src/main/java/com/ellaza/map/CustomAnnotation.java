package com.ellaza.map;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NdsPoint;

/**
 * Custom Annotation is an annotation that shows a caller-supplied bitmap.
 * 
 */
public class CustomAnnotation extends Annotation {

	/** log info */
	private static final String TAG = "[CustomAnnotation]";

	/**
	 * Create a custom annotation object based on graphic coordinate system.
	 * 
	 * @param group
	 *            The group property of a custom annotation.
	 * @param point
	 *            The point where a custom annotation displayed.
	 * @param priority
	 *            The priority of a custom annotation.
	 * @param anchor
	 *            The anchor of a custom annotation.
	 * @param image
	 *            The image of a custom annotation.
	 */
	public CustomAnnotation(int group, Point point, int priority, Vector2DF anchor, Bitmap image) {
		// The point, anchor and image must be non-null, since their fields are read before the
		// native call. The last flag, false, means graphic coordinates.
		super(nativeCreate(group, point.x, point.y, priority, anchor.getX(), anchor.getY(), image, image.hasAlpha(),
				false));
		// Marks that this object created its native counterpart, unlike wrappers built from an
		// existing handle.
		mCreated = true;
	}

	/**
	 * Create a custom annotation object based on nds coordinate system.
	 * 
	 * @param group
	 *            The group property of custom annotation.
	 * @param ndsPoint
	 *            The nds point where a custom annotation displayed.
	 * @param priority
	 *            The priority of a custom annotation.
	 * @param anchor
	 *            The anchor of a custom annotation.
	 * @param image
	 *            The image of a custom annotation.
	 */
	public CustomAnnotation(int group, NdsPoint ndsPoint, int priority, Vector2DF anchor, Bitmap image) {
		// The flag true tells the native side that x and y are NDS coordinates.
		super(nativeCreate(group, ndsPoint.x, ndsPoint.y, priority, anchor.getX(), anchor.getY(), image,
				image.hasAlpha(), true));
		mCreated = true;
	}

	/**
	 * Set custom icon to custom annotation.
	 * 
	 * @param anchor
	 *            Anchor.
	 * @param image
	 *            Image.
	 */
	public void setCustomIcon(Vector2DF anchor, Bitmap image) {
		// A zero handle means no native object exists; the call is skipped and only logged.
		if (mHandle != 0) {
			// Every native call holds NativeEnv.SyncObject so access to the native map objects is
			// serialized across threads.
			synchronized (NativeEnv.SyncObject) {
				nativeSetCustomIcon(mHandle, anchor.getX(), anchor.getY(), image, image.hasAlpha());
			}
		} else {
			Logger.e(TAG, "[setCustomIcon] Native Object is NULL");
		}
	}

	private static native void nativeSetCustomIcon(long handle, float x, float y, Bitmap bmp, boolean hasAlpha);

	private static native long nativeCreate(int group, int x, int y, int priority, float anchorX, float anchorY,
			Bitmap image, boolean hasAlpha, boolean ndsBased);
}
