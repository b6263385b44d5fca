package com.ellaza.mapdal;

/** A point in NDS coordinates (2^32/360 units a degree). */
public class NdsPoint
{
	/**
	 * A full circle is 2^32 units, the whole int range.
	 */
	public int x;
	public int y;

	public NdsPoint(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString()
	{
		return "NdsPoint(" + x + ", " + y + ")";
	}
}
