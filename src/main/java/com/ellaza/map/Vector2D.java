/*
 * A mutable pair of public ints whose toString formats both values with the default locale.
 */
package com.ellaza.map;

import java.util.Locale;

public final class Vector2D
{
	public int x;
	public int y;

	public Vector2D(int x, int y){
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString(){
		return String.format(Locale.getDefault(), "Vector2D (%d, %d)", x, y);
	}
}
