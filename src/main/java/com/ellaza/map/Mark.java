package com.ellaza.map;

import android.graphics.Point;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NdsPoint;

/**
 * A mark is a map object with a title, subtitle, position, tag and an
 * optional callout, which can be clicked, hidden and selected.
 * 
 */
public abstract class Mark extends StylizedObject {

	/** log info */
	private static final String TAG = "[Mark]";

	/**
	 * Lets subclasses record whether this object created its native counterpart.
	 */
	protected void setCreated(boolean created) {
		mCreated = created;
	}

	/**
	 * Drops the native handle, so every later call on this mark becomes a logged no-op returning
	 * its default value.
	 */
	protected void setInvalid() {
		mHandle = 0;
	}

	/**
	 * Set title of mark.
	 * 
	 * @param title
	 *            Title.
	 */
	public void setTitle(String title) {
		if (mHandle != 0) {
			Logger.d(2, TAG, "[setTitle] -> title = " + title);
			synchronized (NativeEnv.SyncObject) {
				nativeSetTitle(mHandle, title);
			}
		} else {
			Logger.e(TAG, "[setTitle] -> Native Object is NULL!");
		}
	}

	/**
	 * Get title of mark.
	 * 
	 * @return Mark Title.
	 */
	public String getTitle() {
		String title = null;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				title = nativeGetTitle(mHandle);
			}
			Logger.d(2, TAG, "[getTitle] -> title = " + title);
			return title;
		} else {
			Logger.e(TAG, "[getTitle] -> Native Object is NULL!");
		}
		return title;
	}

	/**
	 * Set sub title of mark.
	 * 
	 * @param subtitle
	 *            Sub title.
	 */
	public void setSubtitle(String subtitle) {
		if (mHandle != 0) {
			Logger.d(2, TAG, "[setSubTitle] -> subtitle = " + subtitle);
			synchronized (NativeEnv.SyncObject) {
				nativeSetSubtitle(mHandle, subtitle);
			}
		} else {
			Logger.e(TAG, "[setSubtitle] -> Native Object is NULL!");
		}
	}

	/**
	 * Get sub title of mark.
	 * 
	 * @return Sub Title.
	 */
	public String getSubtitle() {
		String subtitle = null;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				subtitle = nativeGetSubtitle(mHandle);
			}
			Logger.d(2, TAG, "[getSubTitle] -> subtitle = " + subtitle);
			return subtitle;
		} else {
			Logger.e(TAG, "[getSubtitle] -> Native Object is NULL!");
		}
		return subtitle;
	}

	/**
	 * Set position of mark.
	 * 
	 * @param position
	 *            Position.
	 */
	public void setPosition(Point position) {
		if (mHandle != 0) {
			// position must be non-null. The false flag below selects graphic rather than NDS
			// coordinates.
			Logger.d(2, TAG, "[setPosition] -> point = " + position.toString());
			synchronized (NativeEnv.SyncObject) {
				nativeSetPosition(mHandle, position.x, position.y, false);
			}
		} else {
			Logger.e(TAG, "[setPosition] -> Native Object is NULL!");
		}
	}

	/**
	 * Get position of mark.
	 * 
	 * @return Position.
	 */
	public Point getPosition() {
		Point position = null;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				// The native call returns Object; with ndsBased false the result is cast to Point.
				position = (Point) nativeGetPosition(mHandle, false);
			}
			Logger.d(2, TAG, "[getPosition] -> point = " + position.toString());
			return position;
		} else {
			Logger.e(TAG, "[getPosition] -> Native Object is NULL!");
		}
		return position;
	}

	/**
	 * Set nds position of mark.
	 * 
	 * @param pos
	 *            Position.
	 */
	public void setPositionNds(NdsPoint pos) {
		if (mHandle != 0) {
			Logger.d(2, TAG, "[setPositionNds] -> ndsPoint = " + pos.toString());
			synchronized (NativeEnv.SyncObject) {
				// true marks x and y as NDS coordinates for the same native setter used by
				// setPosition.
				nativeSetPosition(mHandle, pos.x, pos.y, true);
			}
		} else {
			Logger.e(TAG, "[setPositionNds] -> Native Object is NULL!");
		}
	}

	/**
	 * Get nds position of mark.
	 * 
	 * @return Position.
	 */
	public NdsPoint getPositionNds() {
		NdsPoint pos = null;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				// With ndsBased true the same native getter yields an NdsPoint.
				pos = (NdsPoint) nativeGetPosition(mHandle, true);
			}
			Logger.d(2, TAG, "[getPositionNds] -> point = " + pos.toString());
			return pos;
		} else {
			Logger.e(TAG, "[getPositionNds] -> Native Object is NULL!");
		}
		return pos;
	}

	/**
	 * Set whether the mark is clickable.
	 * 
	 * @param clickable
	 *            Clickable flag.
	 */
	public void setClickable(boolean clickable) {
		if (mHandle != 0) {
			Logger.d(TAG, "[setClickable] -> clickable = " + clickable);
			synchronized (NativeEnv.SyncObject) {
				nativeSetClickable(mHandle, clickable);
			}
		} else {
			Logger.e(TAG, "[setClickable] -> Native Object is NULL!");
		}
	}

	/**
	 * Check whether the mark is clickable.
	 * 
	 * @return Clickable flag.
	 */
	public boolean isClickable() {
		boolean clickable = false;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				clickable = nativeIsClickable(mHandle);
			}
			Logger.d(2, TAG, "[isClickable] -> clickable = " + clickable);
			return clickable;
		} else {
			Logger.e(TAG, "[isClickable] -> Native Object is NULL!");
		}
		return clickable;
	}

	/**
	 * Set hidden attribute of mark.
	 * 
	 * @param hidden
	 *            Flag for hidden attribute.
	 */
	public void setHidden(boolean hidden) {
		if (mHandle != 0) {
			Logger.d(2, TAG, "[setHidden] -> hidden = " + hidden);
			synchronized (NativeEnv.SyncObject) {
				nativeSetHidden(mHandle, hidden);
			}
		} else {
			Logger.e(TAG, "[setHidden] -> Native Object is NULL!");
		}
	}

	/**
	 * Get hidden attribute of mark.
	 * 
	 * @return Flag for hidden attribute.
	 */
	public boolean isHidden() {
		boolean hidden = false;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				hidden = nativeIsHidden(mHandle);
			}
			Logger.d(2, TAG, "[isHidden] -> hidden = " + hidden);
			return hidden;
		} else {
			Logger.e(TAG, "[isHidden] -> Native Object is NULL!");
		}
		return hidden;
	}

	/**
	 * Set tag attribute of mark.
	 * 
	 * @param tag
	 *            Tag attribute.
	 */
	public void setTag(int tag) {
		if (mHandle != 0) {
			Logger.d(2, TAG, "[setTag] -> tag = " + tag);
			synchronized (NativeEnv.SyncObject) {
				nativeSetTag(mHandle, tag);
			}
		} else {
			Logger.e(TAG, "[setTag] -> Native Object is NULL!");
		}
	}

	/**
	 * Get tag attribute of mark.
	 * 
	 * @return Tag attribute.
	 */
	public int getTag() {
		// Returns -1 when no native object exists.
		int tag = -1;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				tag = nativeGetTag(mHandle);
			}
			Logger.d(2, TAG, "[getTag] -> tag = " + tag);
			return tag;
		} else {
			Logger.e(TAG, "[getTag] -> Native Object is NULL!");
		}
		return tag;
	}

	/**
	 * Check whether the mark has been selected.
	 * 
	 * @return Flag of selected.
	 */
	public boolean isSelected() {
		boolean selected = false;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				selected = nativeIsSelected(mHandle);
			}
			Logger.d(2, TAG, "[isSelected] -> selected = " + selected);
			return selected;
		} else {
			Logger.e(TAG, "[isSelected] -> Native Object is NULL!");
		}
		return selected;
	}

	/**
	 * Set whether to show the mark callout view.
	 * 
	 * @param show
	 *            Flag of showing callout.
	 */
	public void showCallout(boolean show) {
		if (mHandle != 0) {
			Logger.d(2, TAG, "[showCallout] -> show = " + show);
			synchronized (NativeEnv.SyncObject) {
				nativeShowCallout(mHandle, show);
			}
		} else {
			Logger.e(TAG, "[showCallout] -> Native Object is NULL!");
		}
	}

	/**
	 * Set callout style of the mark.
	 * 
	 * @param calloutStyle
	 *            Style to be set, see {@link CalloutStyle}.
	 * @see CalloutStyle
	 */
	public void setCalloutStyle(CalloutStyle calloutStyle) {
		if (mHandle != 0) {
			Logger.d(TAG, "[setCalloutStyle]");
			synchronized (NativeEnv.SyncObject) {
				// calloutStyle and its anchor must be non-null, since their fields are read
				// directly.
				nativeSetCalloutStyle(mHandle, calloutStyle.titleSize, calloutStyle.subtitleSize,
						calloutStyle.titleColor, calloutStyle.subtitleColor, calloutStyle.titleColorHighlighted,
						calloutStyle.subtitleColorHighlighted, calloutStyle.leftIcon, calloutStyle.rightIcon,
						calloutStyle.anchor.getX(), calloutStyle.anchor.getY());
			}
		} else {
			Logger.e(TAG, "[setCalloutStyle] -> Native Object is NULL!");
		}
	}

	/**
	 * Get callout style of the mark.
	 * 
	 * @return Style of callout, see {@link CalloutStyle}.
	 * @see CalloutStyle
	 */
	public CalloutStyle getCalloutStyle() {
		// Returns null when no native object exists.
		CalloutStyle calloutStyle = null;
		if (mHandle != 0) {
			Logger.d(TAG, "[getCalloutStyle]");
			synchronized (NativeEnv.SyncObject) {
				calloutStyle = nativeGetCalloutStyle(mHandle);
			}
		} else {
			Logger.e(TAG, "[getCalloutStyle] -> Native Object is NULL!");
		}
		return calloutStyle;
	}

	private static native void nativeSetTitle(long handle, String title);

	private static native String nativeGetTitle(long handle);

	private static native void nativeSetSubtitle(long handle, String subtitle);

	private static native String nativeGetSubtitle(long handle);

	private static native void nativeSetPosition(long handle, int lon, int lat, boolean ndsBased);

	/**
	 * The concrete result type depends on ndsBased: Point when false, NdsPoint when true.
	 */
	private static native Object nativeGetPosition(long handle, boolean ndsBased);

	private static native void nativeSetClickable(long handle, boolean clickable);

	private static native boolean nativeIsClickable(long handle);

	private static native void nativeSetHidden(long handle, boolean hidden);

	private static native boolean nativeIsHidden(long handle);

	private static native void nativeSetTag(long handle, int tag);

	private static native int nativeGetTag(long handle);

	private static native boolean nativeIsSelected(long handle);

	private static native void nativeShowCallout(long handle, boolean show);

	private static native void nativeSetCalloutStyle(long handle, int titleFontSize, int subTitleFontSize,
			int titleColor, int subTitleColor, int highlightedTitleColor, int highlightedSubTitleColor,
			int leftImageNumber, int rightImageNumber, float anchorX, float anchorY);

	private static native CalloutStyle nativeGetCalloutStyle(long handle);
}
