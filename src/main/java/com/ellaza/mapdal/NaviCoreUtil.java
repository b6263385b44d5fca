package com.ellaza.mapdal;

public class NaviCoreUtil
{
	private static final double NDS_UNITS_PER_DEGREE = 4294967296.0 / 360.0;
	private static final double METERS_PER_DEGREE = 111319.49;

	/** A length in metres to NDS units. */
	public static float len2NdsLen(float meters)
	{
		// One metre is about 107.17 NDS units: 1 / 111319.49 × 11930464.7.
		return (float) (meters / METERS_PER_DEGREE * NDS_UNITS_PER_DEGREE);
	}
}
