package com.ellaza.navi;

/** A turn arrow of the navigation side, handed in by the library's caller. */
public interface ArrowInfo
{
	/** The native point data of the arrow. */
	long getPoints();

	/**
	 * The number of points in the data that getPoints gives.
	 */
	int getPointNumber();
}
