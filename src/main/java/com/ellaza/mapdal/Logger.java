package com.ellaza.mapdal;

import android.util.Log;

/**
 * The library's log, forwarded to android.util.Log. The leading level of the three-argument
 * forms is the caller's verbosity level.
 */
public class Logger
{
	/**
	 * Each form passes the tag and message unchanged to the android.util.Log method of the same
	 * level.
	 */
	public static void i(String tag, String msg) { Log.i(tag, msg); }
	public static void d(String tag, String msg) { Log.d(tag, msg); }
	public static void w(String tag, String msg) { Log.w(tag, msg); }
	public static void e(String tag, String msg) { Log.e(tag, msg); }

	public static void i(int level, String tag, String msg) { Log.i(tag, msg); }
	public static void d(int level, String tag, String msg) { Log.d(tag, msg); }
}
