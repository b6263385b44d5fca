/*
 * Holds four public int edges in NDS units; toShortString prints them as [left,top][right,bottom]
 * with no spaces.
 */
package com.ellaza.mapdal;

/** A rect in NDS coordinates. */
public class NdsRect
{
	public int left;
	public int top;
	public int right;
	public int bottom;

	public NdsRect(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public String toShortString()
	{
		return "[" + left + "," + top + "][" + right + "," + bottom + "]";
	}
}
