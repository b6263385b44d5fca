package com.ellaza.mapdal;

import android.content.Context;
import android.os.Looper;

/**
 * The native environment of the map engine: the lock held around every native call, and the
 * one-time start that loads the engine. The app calls init before it makes a MapView.
 */
public class NativeEnv
{
	private static final String TAG = "[NativeEnv]";

	/** Held around every call into the engine. */
	public static final Object SyncObject = new Object();

	/**
	 * Volatile so that isInited can read it without the lock.
	 */
	private static volatile boolean sInited = false;
	/**
	 * Stays -1 until init, so before init enforceMainThread refuses every thread.
	 */
	private static long sMainThreadId = -1;
	/** The context that init was given, read by ResourceManager. */
	static Context sContext = null;

	/**
	 * Loads the engine, keeps the context and records the main thread. Later calls do nothing.
	 */
	public static void init(Context context)
	{
		// The check and the load share the lock, so concurrent first calls load the library once.
		synchronized (SyncObject) {
			if ( sInited )
				return;
			System.loadLibrary("navicore");
			sContext = context;
			sMainThreadId = Looper.getMainLooper().getThread().getId();
			sInited = true;
		}
		// Reached only by the call that loaded the engine.
		Logger.i(TAG, "[init] -> engine loaded");
	}

	public static boolean isInited()
	{
		return sInited;
	}

	public static long getMainThreadId()
	{
		return sMainThreadId;
	}

	/** Refuses a call made off the main thread. */
	public static void enforceMainThread()
	{
		// Compares thread ids with the one recorded by init.
		if ( Thread.currentThread().getId() != sMainThreadId )
			throw new IllegalStateException("This call must be made on the main thread!");
	}
}
