/*
 * Records each renderer callback as a string in calls, in arrival order, so tests can assert on a
 * call by position or count how often it came. Annotation and overlay callbacks also keep their
 * object and points in the public last fields.
 */
package com.ellaza.map;

import android.graphics.Point;

import com.ellaza.mapdal.NdsPoint;

import java.util.ArrayList;
import java.util.List;

/** A MapRenderer.Listener that writes down each call, with its argument, as "name arg". */
public class RecordingListener implements MapRenderer.Listener
{
	/**
	 * Entries are the bare name when there is no argument, otherwise "name arg", for example
	 * "onOverlayClicked " followed by the click type.
	 */
	public final List<String> calls = new ArrayList<String>();
	/**
	 * Overwritten by every annotation and overlay callback except onOverlaySelectedNds.
	 */
	public Object lastObject;
	public Point lastPoint;
	public NdsPoint lastNdsPoint;

	/**
	 * A null argument leaves just the name, which is what lets count("onNeedsDisplay") match.
	 * Other arguments are appended through string concatenation.
	 */
	private void add(String name, Object arg)
	{
		calls.add(arg == null ? name : name + " " + arg);
	}

	/**
	 * Compares whole entries for equality, so a call that carries an argument matches only with
	 * its full "name arg" text.
	 */
	public int count(String call)
	{
		int n = 0;
		for (String c : calls)
			if (c.equals(call))
				n++;
		return n;
	}

	public void onNeedsDisplay() { add("onNeedsDisplay", null); }
	public void onAnnotationClicked(Annotation a, int type) { lastObject = a; add("onAnnotationClicked", type); }
	public void onAnnotationSelected(Annotation a) { lastObject = a; add("onAnnotationSelected", null); }
	public void onAnnotationDeselected(Annotation a) { lastObject = a; add("onAnnotationDeselected", null); }
	public void onOverlayClicked(Overlay o, int type) { lastObject = o; add("onOverlayClicked", type); }
	/**
	 * Only this callback sets lastPoint, and it holds the point exactly as the renderer passed it.
	 */
	public void onOverlaySelected(Overlay o, Point p) { lastObject = o; lastPoint = p; add("onOverlaySelected", null); }
	/**
	 * Leaves lastObject untouched, so it still holds what onOverlaySelected stored.
	 */
	public void onOverlaySelectedNds(Overlay o, NdsPoint p) { lastNdsPoint = p; add("onOverlaySelectedNds", null); }
	public void onOverlayDeselected(Overlay o) { lastObject = o; add("onOverlayDeselected", null); }
	public void onPoiSelected(String poi, Point pos) { add("onPoiSelected", poi); }
	public void onPoiDeselected(String poi, Point pos) { add("onPoiDeselected", poi); }
	public void onPoiSelectedNds(String poi, NdsPoint pos) { add("onPoiSelectedNds", poi); }
	public void onPoiDeselectedNds(String poi, NdsPoint pos) { add("onPoiDeselectedNds", poi); }
	/**
	 * Boxed ints and booleans are appended in their string form, such as "onGestureAnimationEvent
	 * true".
	 */
	public void onCameraChanged(int flags) { add("onCameraChanged", flags); }
	public void onGestureAnimationEvent(boolean started) { add("onGestureAnimationEvent", started); }
	public void onCameraAnimationEnded() { add("onCameraAnimationEnded", null); }
	public void onTileLoadingFinished() { add("onTileLoadingFinished", null); }
	/**
	 * The tile array is not recorded, only the name.
	 */
	public void onLayerTilesLoaded(int[] tiles) { add("onLayerTilesLoaded", null); }
	public void onOnlineDataVersionChecked(boolean found) { add("onOnlineDataVersionChecked", found); }
	public void onUserRasterDataUpdated(int state) { add("onUserRasterDataUpdated", state); }
}
