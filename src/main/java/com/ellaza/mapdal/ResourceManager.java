package com.ellaza.mapdal;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** The resources of the context that NativeEnv.init was given. */
public class ResourceManager
{
	/**
	 * NativeEnv.init must run first, because sContext is null until then.
	 */
	public static Resources getResources()
	{
		return NativeEnv.sContext.getResources();
	}

	public static Drawable getDrawable(int resId)
	{
		return NativeEnv.sContext.getDrawable(resId);
	}
}
