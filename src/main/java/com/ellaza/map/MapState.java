/*
 * Holds one snapshot of map view values as public mutable fields: world center, heading, zoom
 * level, elevation, viewport rectangle and view shift, set by the constructor and printed by
 * toString.
 */
package com.ellaza.map;

import android.graphics.Point;
import android.graphics.Rect;

public final class MapState {

    /**
     * World coordinate corresponding to the center of the viewport.
     */
    public Point worldCenter;

    public float heading;
    public float zoomLevel;
    public float elevation;

    public Rect viewport;

    public float viewShift;

    public MapState(int centerX, int centerY, float heading, float zoomLevel, float elevation, int left, int top,
            int right, int bottom, float viewShift) {

        // Flat int arguments become new Point and Rect objects here, so the state holds no object
        // passed in by the caller.
        worldCenter = new Point(centerX, centerY);

        this.heading = heading;
        this.zoomLevel = zoomLevel;
        this.elevation = elevation;
        // Rect takes left, top, right, bottom in that order; left 0, top 0, right 800, bottom 480
        // gives an 800 by 480 viewport.
        this.viewport = new Rect(left, top, right, bottom);

        this.viewShift = viewShift;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();

        buf.append("MapState").append(" [worldCenter=").append(worldCenter).append(", heading=").append(heading)
                .append(", zoomLevel=").append(zoomLevel).append(", elevation=").append(elevation).append(", viewport=")
                .append(viewport).append(", viewShift=").append(viewShift).append("]");

        return buf.toString();
    }

}
